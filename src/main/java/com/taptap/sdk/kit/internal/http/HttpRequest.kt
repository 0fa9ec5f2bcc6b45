/*
 * A request description plus asCall, which wraps it for HttpCall.Executor; sending happens only
 * there.
 */
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.http.call.HttpCall

/** One request of an HttpClient, not yet sent. */
class HttpRequest internal constructor(
    internal val client: HttpClient,
    internal val path: String,
    internal val contentType: String,
    internal val body: () -> ByteArray,
)

fun HttpRequest.asCall(): HttpCall = HttpCall(this)
