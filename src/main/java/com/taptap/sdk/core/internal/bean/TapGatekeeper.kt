/*
 * Serializable shape of the gatekeeper answer; every field is nullable with a null default, so a
 * partial or empty object still decodes.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.Serializable

/**
 * The gatekeeper's answer: {"switch":{...},"url":{"achievement":{...}}}. Absent keys stay null.
 */
@Serializable
data class TapGatekeeper(
    var switch: TapGatekeeperSwitch? = null,
    var url: TapGatekeeperUrl? = null,
)

@Serializable
data class TapGatekeeperUrl(
    var achievement: TapGatekeeperAchievement? = null,
)

@Serializable
data class TapGatekeeperAchievement(
    var webview: String? = null,
    var uri: String? = null,
    var url: String? = null,
)
