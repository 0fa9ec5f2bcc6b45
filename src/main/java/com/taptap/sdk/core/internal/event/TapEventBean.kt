/*
 * A queued event, kept as JSON text because org.json objects are not Java-serialisable. The getter
 * parses a fresh copy on each call, so edits to that copy never reach the stored event.
 */
package com.taptap.sdk.core.internal.event

import com.taptap.sdk.kit.internal.store.StoreBean
import org.json.JSONObject

/**
 * Keeps the event as JSON text, so the bean serialises; ordered by creation time.
 */
class TapEventBean(
    val type: String,
    val name: String?,
    properties: JSONObject,
) : StoreBean<TapEventBean> {

    private val json: String = properties.toString()
    private val createdAt: Long = System.currentTimeMillis()

    val properties: JSONObject
        get() = JSONObject(json)

    override fun compareTo(other: TapEventBean): Int {
        // Events made in the same millisecond compare as equal.
        return createdAt.compareTo(other.createdAt)
    }
}
