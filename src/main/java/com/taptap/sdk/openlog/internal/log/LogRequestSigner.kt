/*
 * Signs outgoing log requests by adding an HMAC-SHA1 "Authorization" header computed over the body
 * MD5, the sorted x-log headers and the URL path. The x-log headers that buildHeaders returns only
 * enter the signature if they are in data.headers before signRequest runs.
 */
package com.taptap.sdk.openlog.internal.log

import com.taptap.sdk.kit.internal.http.HmacSigner
import com.taptap.sdk.kit.internal.http.hanlder.RequestHandler
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.openlog.internal.OpenLogConfig
import java.net.URL
import java.security.MessageDigest

internal class LogRequestSigner : RequestHandler {

    override fun signRequest(data: RequestHandler.RequestData) {
        val path = URL(data.url).path
        // The hash covers the compressed body, while x-log-bodyrawsize reports the uncompressed
        // size.
        val hash = MessageDigest.getInstance("MD5").digest(data.compressContent)
        // Uppercase hex with two digits per byte, so byte 0x0a becomes "0A".
        val md5 = hash.joinToString("") { "%02X".format(it) }
        data.headers["Content-MD5"] = md5
        data.headers["x-log-bodyrawsize"] = "${data.rawContent.size}"
        // Runs after x-log-bodyrawsize is set, so that header is always among the signed tags.
        val tags = data.headers.keys
            .filter { it.startsWith("x-log") }
            .sortedBy { it }
            .joinToString("\n") { key -> "$key:${data.headers[key]}" }
        // String to sign: method, body MD5, content type, sorted x-log headers and request path
        val content = "${data.method}\n$md5\napplication/x-protobuf\n$tags\n$path"
        val sign = HmacSigner.sign(OpenLogConfig.getAccessKeySecret(), content, "HmacSHA1")
        data.headers["Authorization"] = "LOG ${OpenLogConfig.getAccessKeyId()}:${sign}"
    }

    override fun buildHeaders(
        moduleName: String,
        moduleVersion: String,
        method: String,
    ): MutableMap<String, String> {
        // Only POST gets default headers; every other method gets an empty map.
        return when (method) {
            "POST" -> mutableMapOf(
                "User-Agent" to PlatformXUA.getTrackUA(),
                "Accept" to "*/*",
                "x-log-apiversion" to "0.6.0",
                "x-log-compresstype" to "lz4",
                "x-log-signaturemethod" to "hmac-sha1",
                "x-log-timestamp" to "${System.currentTimeMillis()}",
            )

            "GET" -> mutableMapOf()
            else -> mutableMapOf()
        }
    }

    override fun getCommonParams(): Map<String, String> {
        return mutableMapOf(
            "client_id" to OpenLogConfig.getAccessKeyId(),
        )
    }
}
