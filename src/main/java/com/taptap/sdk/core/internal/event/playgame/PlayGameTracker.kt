/*
 * Measures how long the app stays in the foreground, both in total and for each signed-in user,
 * and reports both through PredefinedEvents. Lifecycle callbacks and the public setters only post
 * messages to a dedicated HandlerThread. PlayGameHandler then sets start timestamps, folds elapsed
 * time into PlayGameDurationStore every 3 seconds while ticking, and reports and resets the stored
 * totals on going to background or changing user. initialize creates the store and registers the
 * lifecycle listener; before it runs, every store call is skipped through null-safe access.
 */
package com.taptap.sdk.core.internal.event.playgame

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.support.annotation.WorkerThread
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.core.internal.ThreadAssert
import com.taptap.sdk.core.internal.event.PredefinedEvents
import com.taptap.sdk.core.internal.uitl.OpenlogHelper
import com.taptap.sdk.kit.internal.utils.AppLifecycleMonitor
import com.taptap.sdk.kit.internal.utils.LifecycleCallbacks
import com.taptap.sdk.kit.internal.utils.NetworkInfo
import log.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 游戏时长统计
 */
internal object PlayGameTracker {

    private const val TAG = "TapEventPlayGameTracker"
    private const val MSG_TICK = 0x11
    private const val MSG_FOREGROUND = 0x12
    private const val MSG_BACKGROUND = 0x13
    private const val MSG_USER_CHANGED = 0x14
    private const val KEY_TIME = "time"
    private const val KEY_USER_ID = "userId"
    private const val KEY_ONLY_USER = "only_user"

    private const val TICK_INTERVAL_MS = 3_000L

    /**
     * The thread starts the first time handler is used and is never quit. Its single looper
     * handles messages in the order they were posted, so timestamp updates, recording and
     * reporting never overlap.
     */
    private val handler: PlayGameHandler by lazy {
        HandlerThread("TapEventPlayGameTask").run {
            start()
            PlayGameHandler(looper)
        }
    }

    /**
     * Ensures the store and the listener are created only once, even if initialize is called from
     * several threads.
     */
    private val inited = AtomicBoolean(false)
    private val foreground = AtomicBoolean(false)

    /**
     * A value of -1 means no interval is being timed. A foreground message sets it only while it
     * is negative, so a repeated foreground message does not restart the interval.
     */
    @Volatile
    private var foregroundStartTime = -1L
    private var currentUserId: String? = null
    private var store: PlayGameDurationStore? = null

    @Volatile
    private var userStartTime = -1L

    fun initialize() {

        // compareAndSet lets only the first caller continue, and every later call returns at once.
        if (!inited.compareAndSet(false, true)) {
            return
        }

        Logger.d(TAG, "initialize start")

        store = PlayGameDurationStore()
        AppLifecycleMonitor.addCallback(lifecycleListener)

        // Posts a start time for an app that is already in the foreground when initialize runs. No
        // tick is scheduled here, so periodic recording starts with the next foreground callback
        // or setForeground(true).
        if (AppLifecycleMonitor.isForeground()) {
            postForegroundTime()
        }

        Logger.d(TAG, "initialize end")
    }

    fun setForeground(isForeground: Boolean) {

        foreground.set(isForeground)

        if (isForeground) {
            // Posting the current id without onlyUser makes the handler record the time so far and
            // report both user and device durations.
            postUserChange(currentUserId)
            scheduleTick()

        } else {
            // 记录时长并上报
            postBackgroundTime()
            // Pending ticks are dropped. The background message posted just before still records
            // the final stretch.
            handler.removeMessages(MSG_TICK)
        }
    }

    fun setUserId(newUserId: String?) {

        val sameUserId = newUserId == currentUserId
        // Only a real change of id posts a message. Because onlyUser is true, the handler reports
        // user time but leaves device time to keep accumulating.
        if (!sameUserId) {
            postUserChange(newUserId, true)
        }

        currentUserId = newUserId

        // Restarts the user interval at this moment. Clearing the id leaves the old start time,
        // but recordDuration credits nothing while the id is null or empty.
        if (!newUserId.isNullOrEmpty()) {
            userStartTime = System.currentTimeMillis()
        }
    }

    private fun handleAppOnBackground() {
        Logger.d(TAG, "handleAppOnBackground")
        postBackgroundTime()
        handler.removeMessages(MSG_TICK)
    }

    private fun handleAppOnForeground() {
        Logger.d(TAG, "handleAppOnForeground")
        postForegroundTime()
        scheduleTick()
    }

    private fun postForegroundTime() {
        handler.obtainMessage().let {
            it.what = MSG_FOREGROUND
            it.data = Bundle().apply {
                putLong(KEY_TIME, System.currentTimeMillis())
            }
            handler.sendMessage(it)
        }
    }

    private fun postBackgroundTime() {
        handler.obtainMessage().let {
            it.what = MSG_BACKGROUND
            it.data = Bundle().apply {
                putLong(KEY_TIME, System.currentTimeMillis())
            }
            handler.sendMessage(it)
        }
    }

    private fun scheduleTick() {
        // Removing before posting keeps at most one tick pending, so repeated foreground signals
        // do not speed up the tick rate.
        handler.removeMessages(MSG_TICK)
        handler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL_MS)
    }

    /**
     * onlyUser defaults to false, so callers that omit it ask for both reports.
     */
    private fun postUserChange(userId: String?, onlyUser: Boolean = false) {
        handler.obtainMessage().let {
            it.what = MSG_USER_CHANGED
            it.data = Bundle().apply {
                putString(KEY_USER_ID, userId)
                putBoolean(KEY_ONLY_USER, onlyUser)
            }
            handler.sendMessage(it)
        }
    }

    /**
     * Each timer that credits time also moves its start to now, so the next call counts only the
     * new stretch. For example, a start of 10,000 with now at 13,000 adds 3,000 ms and moves the
     * start to 13,000. A start of -1 or a difference that is not positive adds nothing.
     */
    @WorkerThread
    private fun recordDuration(userId: String?) {
        ThreadAssert.checkWorkerThread()

        val currentTime = System.currentTimeMillis()

        val foregroundDuration = currentTime - foregroundStartTime
        if (foregroundStartTime > 0 && foregroundDuration > 0) {
            foregroundStartTime = currentTime
            store?.addPlayDuration(foregroundDuration)
        }

        val userPlayDuration = currentTime - userStartTime
        if (!userId.isNullOrEmpty() && userStartTime > 0 && userPlayDuration > 0) {
            userStartTime = currentTime
            store?.addUserDuration(userId, userPlayDuration)
        }

        // 需要持久化
        store?.saveBean()
    }

    /**
     * When a network is available, the device total is tracked and then zeroed with a forced
     * write. When offline, the total is kept and force-saved so it can be reported at the next
     * background or user change.
     */
    @WorkerThread
    private fun reportDeviceDuration() {
        ThreadAssert.checkWorkerThread()
        if (NetworkInfo.isNetworkAvailable(TapTapSdkInner.getApplicationContext())) {
            val durationTime = store?.getBean()?.deviceDuration ?: 0L
            PredefinedEvents.trackPlayDuration(durationTime)
            store?.resetDeviceDuration()
        } else {
            store?.saveBean(force = true)
        }
    }

    /**
     * Follows the same pattern for the per-user list: the whole list is reported and cleared, or
     * it is kept and force-saved when offline.
     */
    @WorkerThread
    private fun reportUserDuration() {
        ThreadAssert.checkWorkerThread()
        if (NetworkInfo.isNetworkAvailable(TapTapSdkInner.getApplicationContext())) {
            val userDuration = store?.getBean()?.userDuration
            PredefinedEvents.trackUserDurations(userDuration)
            store?.resetUserDuration()
        } else {
            store?.saveBean(force = true)
        }
    }

    /**
     * Only onBackground and onForeground add behaviour. The other overrides just call the
     * interface defaults.
     */
    private val lifecycleListener = object : LifecycleCallbacks {

        override fun onBackground(context: Context) {
            super.onBackground(context)
            OpenlogHelper.recordOrEmpty("event__background")
            handleAppOnBackground()
        }

        override fun onForeground(context: Context) {
            super.onForeground(context)
            OpenlogHelper.recordOrEmpty("event__foreground")
            handleAppOnForeground()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            super.onActivityCreated(activity, savedInstanceState)
        }

        override fun onActivityDestroyed(activity: Activity) {
            super.onActivityDestroyed(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            super.onActivityPaused(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            super.onActivitySaveInstanceState(activity, outState)
        }

        override fun onActivityStarted(activity: Activity) {
            super.onActivityStarted(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            super.onActivityStopped(activity)
        }
    }

    private class PlayGameHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {

                // The tick posts itself again, so recording repeats every 3 seconds until a
                // background call removes it.
                MSG_TICK -> {
                    recordDuration(currentUserId) // 记录
                    sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL_MS)
                }

                MSG_FOREGROUND -> {
                    // 首次进入前台，初始化时间
                    if (foregroundStartTime < 0) {
                        // Uses the time stamped when the message was posted, not when it is
                        // handled.
                        foregroundStartTime = msg.data.getLong(KEY_TIME, -1L)
                    }

                    // 同上，初始化时间
                    if (!currentUserId.isNullOrEmpty() && userStartTime < 0) {
                        userStartTime = msg.data.getLong(KEY_TIME, -1L)
                    }
                }

                MSG_BACKGROUND -> {
                    // 记录时间并上报
                    recordDuration(currentUserId)
                    // The device report comes before the user report. Both use totals that already
                    // include the stretch recorded just above.
                    reportDeviceDuration()
                    reportUserDuration()
                    // 重置计时
                    foregroundStartTime = -1L
                    userStartTime = -1L
                }

                MSG_USER_CHANGED -> {
                    // 记录时间并上报
                    recordDuration(msg.data.getString(KEY_USER_ID))
                    reportUserDuration()
                    // For messages from setUserId only the user report runs, and device time keeps
                    // accumulating until the next background.
                    if (!msg.data.getBoolean(KEY_ONLY_USER, false)) {
                        reportDeviceDuration()
                    }
                }
            }
        }
    }
}
