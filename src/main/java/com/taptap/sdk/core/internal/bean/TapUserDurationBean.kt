/*
 * Pairs a user id with a Long duration for kotlinx.serialization.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without userId; a missing duration decodes as 0.
 */
@Serializable
data class TapUserDurationBean(
    @SerialName("userId")
    var userId: String,
    @SerialName("duration")
    var duration: Long = 0,
)
