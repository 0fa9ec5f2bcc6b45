package com.taptap.sdk.core

import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.internal.utils.localize.TapLanguageInternal
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.json.JSONObject

/**
 * Options of TapTapSdk.init. properties is not serialized; a decoded instance has none.
 */
@Serializable
data class TapTapSdkOptions @JvmOverloads constructor(
    var clientId: String,
    var clientToken: String,
    var region: Int = 0,
    var channel: String? = null,
    var gameVersion: String? = null,
    var enableLog: Boolean = false,
    var oaidCert: String? = null,
    var preferredLanguage: TapLanguageInternal = TapLanguageInternal.AUTO,
    @Transient
    var properties: JSONObject? = null,
    var overrideBuiltInParameters: Boolean = false,
    var autoIAPEventEnabled: Boolean = false,
) : ITapTapOptionsInternal
