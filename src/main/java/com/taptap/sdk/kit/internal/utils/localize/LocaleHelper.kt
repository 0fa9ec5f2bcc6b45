/*
 * Keeps the SDK's current language and derives a Locale from it. initialize sets it silently,
 * while setPreferredLanguage sets it and then notifies every registered listener. The language is
 * volatile, so readers on other threads see the latest setting.
 */
package com.taptap.sdk.kit.internal.utils.localize

import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/** The SDK's language; a null or unknown one is AUTO, which follows Locale.getDefault(). */
object LocaleHelper {
    @Volatile
    private var language = TapLanguageInternal.AUTO
    /**
     * Copy-on-write, so a listener can be added while setPreferredLanguage is iterating.
     */
    private val listeners = CopyOnWriteArrayList<LocaleChangeListener>()

    @JvmStatic
    fun initialize(regionType: Int, preferredLanguage: String?) {
        language = find(preferredLanguage)
    }

    /** Changes the language and tells every listener. */
    @JvmStatic
    fun setPreferredLanguage(language: String) {
        val current = find(language)
        this.language = current
        listeners.forEach { it.onLocaleChanged(current == TapLanguageInternal.AUTO, current) }
    }

    @JvmStatic
    fun currentLocale(): Locale =
        language.language?.let { Locale.forLanguageTag(it.replace('_', '-')) } ?: Locale.getDefault()

    @JvmStatic
    fun addLanguageChangeListener(listener: LocaleChangeListener) {
        listeners.add(listener)
    }

    /**
     * Matches case-insensitively, so "JA" finds JA. Null input matches AUTO's null tag, and
     * unmatched input also yields AUTO.
     */
    private fun find(language: String?): TapLanguageInternal =
        TapLanguageInternal.entries.firstOrNull { it.language.equals(language, ignoreCase = true) }
            ?: TapLanguageInternal.AUTO
}
