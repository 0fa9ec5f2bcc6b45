/*
 * Holds the logging switch that HttpCall reads before sending.
 */
package com.taptap.sdk.kit.internal.http

object HttpLogger {
    /** HEADERS logs each request's line and headers. */
    enum class HeaderMode { NONE, HEADERS }
}
