/*
 * Checks of thread and arguments that fail fast with TapSdkException instead of returning a
 * result.
 */
package com.taptap.sdk.core.internal

import android.os.Looper
import com.taptap.sdk.kit.internal.exception.TapSdkException
import org.json.JSONArray
import org.json.JSONObject

object ThreadAssert {

    fun checkWorkerThread() {
        // isCurrentThread is true only on the UI thread, so any background thread passes.
        if (Looper.getMainLooper().isCurrentThread) {
            throw TapSdkException("This method must not be called on the main thread")
        }
    }

    fun checkEventName(eventName: String?) {
        if (eventName.isNullOrEmpty()) {
            throw TapSdkException("The event name must not be null or empty")
        }
    }

    /**
     * Null properties pass; every value must be a String, Number, Boolean, JSONObject or
     * JSONArray.
     */
    fun checkProperties(message: String, properties: JSONObject?) {
        // A JSONObject.NULL value matches none of the allowed types and throws; the exception
        // carries the caller's message and does not name the key.
        properties?.keys()?.forEach { key ->
            val value = properties.get(key)
            if (value !is String && value !is Number && value !is Boolean &&
                value !is JSONObject && value !is JSONArray
            ) {
                throw TapSdkException(message)
            }
        }
    }
}
