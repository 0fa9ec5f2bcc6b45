/*
 * Keeps a running tally of device play time and per-user play time in one bean, which is loaded
 * lazily from private SharedPreferences on first use and written back as JSON. Callers add
 * durations to the bean in memory and then call saveBean. Unless forced, saveBean writes at most
 * once per 30-second window, while both reset methods zero their part of the bean and always force
 * a write. getBean hands out the same live object that the add and reset methods change.
 */
package com.taptap.sdk.core.internal.event.playgame

import android.content.Context
import android.content.SharedPreferences
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.core.internal.bean.TapPlayGameDurationBean
import com.taptap.sdk.core.internal.bean.TapUserDurationBean
import com.taptap.sdk.kit.internal.json.JsonHolder
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import log.Logger

internal class PlayGameDurationStore {
    private val prefs: SharedPreferences by lazy {
        TapTapSdkInner.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Time of the last write. Because it starts at 0, the first unforced saveBean always writes.
     */
    private var lastSyncTime = 0L

    private val tapPlayGameDurationBean: TapPlayGameDurationBean by lazy {
        // A missing key reads as an empty string and a corrupt stored string fails to decode.
        // parseBean returns null in both cases, so a fresh default bean is used.
        parseBean(prefs.getString(BEAN_KEY, "").orEmpty())
            ?: TapPlayGameDurationBean()
    }

    init {
        Logger.d(LOG_TAG, "playGameDurationBean = $tapPlayGameDurationBean")
    }

    fun addUserDuration(userId: String, duration: Long) {
        // Only the first entry whose userId matches gets the added time. An unknown id appends a
        // new entry holding this duration.
        val existing = tapPlayGameDurationBean.userDuration.find { it.userId == userId }
        if (existing != null) {
            existing.duration += duration
        } else {
            tapPlayGameDurationBean.userDuration.add(TapUserDurationBean(userId, duration))
        }
    }

    fun resetDeviceDuration() {
        Logger.d(LOG_TAG, "resetDeviceStore")
        tapPlayGameDurationBean.deviceDuration = 0L
        saveBean(force = true)
    }

    fun resetUserDuration() {
        Logger.d(LOG_TAG, "resetUserStore")
        tapPlayGameDurationBean.userDuration.clear()
        saveBean(force = true)
    }

    fun saveBean(force: Boolean = false) {
        val now = System.currentTimeMillis()
        // With the 30,000 ms interval, a save at t=0 writes, one at t=20,000 is skipped, and one
        // at t=31,000 writes and moves lastSyncTime to 31,000.
        if (force || now - lastSyncTime > SYNC_INTERVAL_MS) {
            prefs.edit()
                .putString(BEAN_KEY, buildBeanString())
                .apply()
            lastSyncTime = now
            Logger.d(LOG_TAG, "syncBean = $tapPlayGameDurationBean")
        }
    }

    fun addPlayDuration(duration: Long) {
        tapPlayGameDurationBean.deviceDuration += duration
    }

    fun getBean(): TapPlayGameDurationBean {
        return tapPlayGameDurationBean
    }

    private fun parseBean(content: String): TapPlayGameDurationBean? {
        return if (content.isEmpty()) {
            null
        } else {
            try {
                JsonHolder.json.decodeFromString<TapPlayGameDurationBean>(content)
            } catch (e: Exception) {
                Logger.error("TapJson", throwable = e)
                null
            }
        }
    }

    // Returns null when serialization fails, so the stored value is cleared
    private fun buildBeanString(): String? = try {
        JsonHolder.json.encodeToString(tapPlayGameDurationBean)
    } catch (e: Exception) {
        Logger.error("TapJson", throwable = e)
        null
    }

    companion object {
        private const val LOG_TAG = "TapPlayGameDurationStore"
        private const val PREFS_NAME = "com.taptap.sdk.PlayGameDurationStore"
        private const val BEAN_KEY = "sp_key_play_game_duration_bean"
        /**
         * 3,000 × 10 gives 30,000 ms between unforced writes.
         */
        private const val SYNC_INTERVAL_MS = 3_000L * 10
    }
}
