/*
 * Builds the user agent from a fixed prefix plus the pairs the SDK adds, with adds and reads
 * sharing one lock so they never interleave.
 */
package com.taptap.sdk.kit.internal.utils

/** The SDK's user agent: "TapSDK-Android/4.3.12" then " key/value" for each pair added. */
object PlatformXUA {
    /**
     * Insertion-ordered, so pairs print in the order first added; re-adding a key replaces its
     * value in place.
     */
    private val pairs = LinkedHashMap<String, String>()

    @JvmStatic
    @Synchronized
    fun addUAInner(key: String, value: String) {
        pairs[key] = value
    }

    @JvmStatic
    @Synchronized
    fun getTrackUA(): String = "TapSDK-Android/4.3.12" + pairs.entries.joinToString("") { " ${it.key}/${it.value}" }

    @JvmStatic
    fun getTrackSDKArtifact(): String = "Android"
}
