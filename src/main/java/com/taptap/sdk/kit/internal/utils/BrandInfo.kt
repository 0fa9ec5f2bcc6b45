/*
 * Maps Build.BRAND, case-insensitively, to a vendor skin name and reads the skin's version from a
 * system property. Brands outside the table give null for both.
 */
package com.taptap.sdk.kit.internal.utils

/** The vendor's Android skin and its version, from system properties; null when unknown. */
object BrandInfo {
    /** Brand (lower case) to the skin's name and the property holding its version. */
    private val skins = mapOf(
        "huawei" to ("EMUI" to "ro.build.version.emui"),
        "honor" to ("MagicOS" to "ro.build.version.magic"),
        "xiaomi" to ("MIUI" to "ro.miui.ui.version.name"),
        "redmi" to ("MIUI" to "ro.miui.ui.version.name"),
        "oppo" to ("ColorOS" to "ro.build.version.opporom"),
        "vivo" to ("OriginOS" to "ro.vivo.os.version"),
        "meizu" to ("Flyme" to "ro.build.display.id"),
    )

    @JvmStatic
    fun getMobileOs(brand: String): String? = skins[brand.lowercase()]?.first

    @JvmStatic
    fun getMobileOsVersion(brand: String): String? =
        skins[brand.lowercase()]?.let { systemProperty(it.second) }?.ifEmpty { null }

    private fun systemProperty(name: String): String? = runCatching {
        // Calls the hidden SystemProperties.get through reflection; any failure gives null.
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, name) as String?
    }.getOrNull()
}
