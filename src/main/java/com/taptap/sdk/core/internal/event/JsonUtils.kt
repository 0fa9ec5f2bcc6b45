package com.taptap.sdk.core.internal.event

import org.json.JSONObject

/**
 * new 一个 JSONObject 对象并将该对象添加入本 JSONObject 对象，若已存在则直接返回
 *
 * @param key 待添加对象的键值
 * @return 返回 new 出的或者已存在的 JSONObject 对象
 */
internal fun JSONObject.getOrCreateJsonObject(key: String): JSONObject {
    // An existing value that is not a JSONObject throws instead of being replaced.
    return if (has(key)) {
        get(key).let {
            if (it is JSONObject) {
                it
            } else {
                throw Exception("This JSONObject contains a key whose value is not of the JSONObject type")
            }
        }
    } else {
        JSONObject().also { put(key, it) }
    }
}

/**
 * 合并 [source] 到此 JSONObject 对象中，对于相同key的情况可通过 [overwrite] 决策是否覆盖
 * @param source 源 JSONObject（被合并方）
 * @param overwrite 覆写标志
 */
internal fun JSONObject.mergeJson(source: JSONObject?, overwrite: Boolean = false) {
    if (source == null) {
        return
    }
    // If copying fails partway, the keys already copied stay in place and the error is only
    // printed.
    try {
        source.keys().forEach {
            val value = source.get(it)
            if (has(it)) {
                // 当 key 存在时，overwrite 为 true 时才允许
                if (overwrite) putSafely(it, value)
            } else {
                putSafely(it, value)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

internal fun JSONObject.putSafely(key: String?, value: Any?) {
    // Null or empty keys are ignored. A null value removes the key, as JSONObject.put does.
    if (key.isNullOrEmpty()) {
        return
    }
    put(key, value)
}
