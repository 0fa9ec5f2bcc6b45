/*
 * HttpCall calls getCommonParams for the query and buildHeaders for the first headers. It calls
 * signRequest last, after compression and before logging and sending.
 */
package com.taptap.sdk.kit.internal.http.hanlder

/** Gives a client's headers and query parameters, and signs each request. */
interface RequestHandler {
    fun signRequest(data: RequestData)

    /**
     * Must return a mutable map, because signing adds to it.
     */
    fun buildHeaders(moduleName: String, moduleVersion: String, method: String): MutableMap<String, String>

    fun getCommonParams(): Map<String, String>

    /** The request as sent: headers may still be added while signing. */
    class RequestData(
        val url: String,
        val method: String,
        val headers: MutableMap<String, String>,
        val rawContent: ByteArray,
        val compressContent: ByteArray,
    )
}
