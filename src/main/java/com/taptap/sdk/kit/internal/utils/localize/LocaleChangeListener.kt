/*
 * Callback that setPreferredLanguage invokes with the new language and whether that language is
 * AUTO.
 */
package com.taptap.sdk.kit.internal.utils.localize

interface LocaleChangeListener {
    fun onLocaleChanged(isFollowSystem: Boolean, currentLanguage: TapLanguageInternal)
}
