/*
 * Serializable pair of nullable on/off flags; a key missing from the input leaves its flag null.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TapGatekeeperSwitch(
    @SerialName("auto_event")
    var autoEvent: Boolean? = null,
    var heartbeat: Boolean? = null,
)
