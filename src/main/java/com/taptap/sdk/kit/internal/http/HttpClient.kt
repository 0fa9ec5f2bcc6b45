/*
 * Per-module HTTP settings, built once through a fluent Builder and then used to make requests.
 * post only captures the path, the content type and a body lambda. Nothing is sent until the
 * request becomes an HttpCall run by HttpCall.Executor. The client does not change after build.
 */
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.http.hanlder.BodyCompressor
import com.taptap.sdk.kit.internal.http.hanlder.RequestHandler

/** A module's HTTP client: base URL, optional signer and compressor; built with newBuilder. */
class HttpClient internal constructor(
    internal val moduleName: String,
    internal val moduleVersion: String,
    internal val baseUrl: String,
    internal val signer: RequestHandler?,
    internal val compressor: BodyCompressor?,
    internal val logLevel: HttpLogger.HeaderMode,
    internal val retryOnFailure: Boolean,
) {
    /** A POST of body() to baseUrl/path; run it with asCall() and HttpCall.Executor. */
    fun post(path: String, contentType: String = "application/x-protobuf", body: () -> ByteArray): HttpRequest {
        // The body lambda is stored here, not called, so it runs again on every send, including a
        // retry.
        return HttpRequest(this, path, contentType, body)
    }

    class Builder internal constructor(private val moduleName: String, private val moduleVersion: String) {
        /**
         * Defaults: empty base URL, no signer or compressor, no header logging, no retry.
         */
        private var baseUrl = ""
        private var signer: RequestHandler? = null
        private var compressor: BodyCompressor? = null
        private var logLevel = HttpLogger.HeaderMode.NONE
        private var retryOnFailure = false

        /**
         * Each setter returns this builder, so calls chain.
         */
        fun baseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }

        fun signer(signer: RequestHandler) = apply { this.signer = signer }

        fun compressor(compressor: BodyCompressor) = apply { this.compressor = compressor }

        fun logLevel(logLevel: HttpLogger.HeaderMode) = apply { this.logLevel = logLevel }

        fun retryOnFailure(retryOnFailure: Boolean) = apply { this.retryOnFailure = retryOnFailure }

        fun build() = HttpClient(moduleName, moduleVersion, baseUrl, signer, compressor, logLevel, retryOnFailure)
    }

    companion object {
        @JvmStatic
        fun newBuilder(moduleName: String, moduleVersion: String): Builder = Builder(moduleName, moduleVersion)
    }
}
