/*
 * Serializable record of one device duration, -1 when absent, plus a list of per-user durations.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.Serializable

@Serializable
data class TapPlayGameDurationBean(
    var deviceDuration: Long = -1,
    var userDuration: MutableList<TapUserDurationBean> = mutableListOf()

)
