/*
 * Keeps the credentials and region that openlog reporting reads, all set together by init. Before
 * init runs, reporting reads as disabled and the getters return empty strings.
 */
package com.taptap.sdk.openlog.internal

/**
 * Credentials and collector of openlog. Reporting is enabled once init has run.
 */
object OpenLogConfig {
    private var clientId = ""
    private var clientToken = ""
    private var region = 0

    @Volatile
    private var initialized = false

    fun init(clientId: String, clientToken: String, region: Int) {
        this.clientId = clientId
        this.clientToken = clientToken
        this.region = region
        initialized = true
    }

    fun isReportEnabled(): Boolean {
        return initialized
    }

    fun getAccessKeyId(): String {
        return clientId
    }

    fun getAccessKeySecret(): String {
        return clientToken
    }

    /**
     * Region 1 selects one collector host; every other value, including the default 0, selects the
     * other.
     */
    fun getBaseUrl(): String {
        return if (region == 1) {
            "https://openlog.ap-sg.tapapis.com/"
        } else {
            "https://openlog.tapapis.cn/"
        }
    }
}
