package com.taptap.sdk.kit

/** The options every module gets at init. */
class TapTapSdkBaseOptions(
    val clientId: String,
    val clientToken: String,
    val regionType: Int,
    val preferredLanguage: String?,
)
