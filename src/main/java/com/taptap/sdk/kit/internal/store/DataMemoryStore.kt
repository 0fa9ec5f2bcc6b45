/*
 * Process-wide string map, locked on each call; get returns null both for absent keys and for
 * stored nulls.
 */
package com.taptap.sdk.kit.internal.store

/** Strings kept in memory for the process's life. */
object DataMemoryStore {
    private val values = HashMap<String, String?>()

    @JvmStatic
    @Synchronized
    fun put(key: String, value: String?) {
        values[key] = value
    }

    @JvmStatic
    @Synchronized
    fun get(key: String): String? = values[key]
}
