/*
 * Checks that AppLifecycleMonitor tracks foreground state as the activity moves to the background
 * and back, and tells its callbacks in order. It also checks that the heartbeat logs onBackground
 * and onForeground.
 */
package com.taptap.sdk.kit

import android.content.Context
import com.taptap.sdk.kit.internal.utils.AppLifecycleMonitor
import com.taptap.sdk.kit.internal.utils.LifecycleCallbacks
import log.Logger
import org.cocos2dx.javascript.AppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import testsupport.login

/** Alone in its class: the monitor is bound to the Application that TapTap starts with. */
@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    @Test
    fun monitorReportsBackgroundAndForegroundToItsCallbacksAndTheHeartbeat() {
        val controller = Robolectric.buildActivity(AppActivity::class.java).setup()
        login()
        // Turned on so messages sent through Logger.d and Logger.i reach ShadowLog for the check
        // at the end.
        Logger.setEnabled(true)
        assertTrue(AppLifecycleMonitor.isForeground())
        val seen = mutableListOf<String>()
        AppLifecycleMonitor.addCallback(object : LifecycleCallbacks {
            override fun onBackground(context: Context) { seen += "background" }
            override fun onForeground(context: Context) { seen += "foreground" }
            // Only three callbacks are overridden; the rest keep their defaults.
            override fun onActivityPaused(activity: android.app.Activity) { seen += "paused" }
        })
        // Pausing reports paused, and stopping the only activity reports background.
        controller.pause().stop()
        assertFalse(AppLifecycleMonitor.isForeground())
        controller.start().resume()
        assertTrue(AppLifecycleMonitor.isForeground())
        // The order shows paused arriving before background, and resuming adding foreground once.
        assertEquals(listOf("paused", "background", "foreground"), seen)
        val heartbeat = ShadowLog.getLogsForTag("TapHeartbeatSdk").map { it.msg }
        // Only messages starting with "on" are compared, so other heartbeat logs are ignored.
        assertEquals(listOf("onBackground", "onForeground"), heartbeat.filter { it.startsWith("on") })
    }
}
