/*
 * Supplies the tag, upload path and collector base URL that LogReporter needs for TapSDKCore logs.
 * The base URL is read from OpenLogConfig on every call, so it follows the region given to init.
 */
package com.taptap.sdk.openlog.internal.log

import com.taptap.sdk.openlog.internal.OpenLogConfig

/**
 * The reporter of the TapSDKCore project; one for the process.
 */
object TapSDKCoreLogReporter : LogReporter() {

    override fun getLogTag(): String {
        return "TapOpenlog_TapSDKCore"
    }

    override fun getBaseUrl(): String {
        return OpenLogConfig.getBaseUrl()
    }

    override fun getUploadPath(): String {
        return "putrecords/tapsdk"
    }
}
