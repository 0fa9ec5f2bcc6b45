/*
 * Sends an HttpRequest as one blocking POST over HttpURLConnection, so it must run off Android's
 * main thread. The client's signer supplies query parameters and headers and signs the request
 * last, and the compressor shrinks the body. Every error, a non-2xx status included, comes back as
 * a failed Result instead of being thrown.
 */
package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.http.HttpLogger
import com.taptap.sdk.kit.internal.http.HttpRequest
import com.taptap.sdk.kit.internal.http.hanlder.RequestHandler
import log.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** A request ready to run with Executor. */
class HttpCall internal constructor(internal val request: HttpRequest) {

    object Executor {
        private const val TAG = "TapHttp"
        private const val TIMEOUT_MS = 15_000

        /** Sends the call: success with the body of a 2xx answer, failure otherwise; retried once if the client says so. */
        @JvmStatic
        fun execute(call: HttpCall): Result<String> {
            val result = send(call.request)
            // At most two attempts; the second result is returned whatever it is.
            return if (result.isFailure && call.request.client.retryOnFailure) send(call.request) else result
        }

        private fun send(request: HttpRequest): Result<String> = runCatching {
            val client = request.client
            val signer = client.signer
            val query = signer?.getCommonParams().orEmpty().entries
                .joinToString("&") { "${encode(it.key)}=${encode(it.value)}" }
            // Exactly one slash joins the two parts: base "a/" and path "/b" give "a/b". An empty
            // query adds no question mark.
            val url = client.baseUrl.trimEnd('/') + "/" + request.path.trimStart('/') +
                (if (query.isEmpty()) "" else "?$query")
            val headers = signer?.buildHeaders(client.moduleName, client.moduleVersion, "POST") ?: mutableMapOf()
            val raw = request.body()
            // The signer sees both the raw and the compressed bytes; only the compressed bytes are
            // sent.
            val compressed = client.compressor?.compress(raw) ?: raw
            val data = RequestHandler.RequestData(url, "POST", headers, raw, compressed)
            // Signing runs before logging and sending, so any headers it adds are both logged and
            // sent.
            signer?.signRequest(data)
            if (client.logLevel == HttpLogger.HeaderMode.HEADERS) {
                Logger.d(TAG, "POST ${data.url}\n" + data.headers.entries.joinToString("\n") { "${it.key}: ${it.value}" })
            }
            val connection = URL(data.url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.setRequestProperty("Content-Type", request.contentType)
                // Set after Content-Type, so a signer header with the same name replaces it.
                data.headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
                connection.outputStream.use { it.write(data.compressContent) }
                val code = connection.responseCode
                // runCatching turns this IOException into a failed Result.
                if (code !in 200..299) throw IOException("HTTP $code from ${data.url}")
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }

        private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")
    }
}
