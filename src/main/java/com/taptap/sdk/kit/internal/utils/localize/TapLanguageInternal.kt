/*
 * Languages the SDK can be set to, each with the tag LocaleHelper matches against and turns into a
 * Locale.
 */
package com.taptap.sdk.kit.internal.utils.localize

/** The SDK's languages; AUTO follows the system's. */
enum class TapLanguageInternal(val language: String?) {
    AUTO(null),
    ZH_HANS("zh_Hans"),
    EN("en"),
    ZH_HANT("zh_Hant"),
    JA("ja"),
    KO("ko"),
}
