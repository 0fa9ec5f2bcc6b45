/*
 * Drives the real activity into the background and checks that device and user play time are
 * uploaded, and that the stored durations are then reset.
 */
package com.taptap.sdk.core

import com.taptap.sdk.core.internal.event.TapEventLogger
import gamesdk.TapTapManager
import org.cocos2dx.javascript.AppActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.TapServers
import testsupport.login
import testsupport.waitFor

/** Alone in its class: play time follows the Application that TapTap starts with. */
@RunWith(RobolectricTestRunner::class)
class PlayTimeTest {
    @get:Rule
    val servers = TapServers()

    @Test
    fun goingToTheBackgroundLogsDeviceAndUserPlayTimeAndResetsTheStore() {
        // setup runs the activity through its full create-to-resume lifecycle.
        val controller = Robolectric.buildActivity(AppActivity::class.java).setup()
        login()
        TapTapManager.setUser("player", "s1")
        // Sleeps just under three seconds, so both durations can reach the asserted minimum of 2.
        Thread.sleep(2_900)
        // Pausing and stopping the only activity sends the app to the background, which starts the
        // play-time logging.
        controller.pause().stop()
        val prefs = controller.get().applicationContext.getSharedPreferences("com.taptap.sdk.PlayGameDurationStore", 0)
        // Flushes on every poll, since the events may still be queued when the first check runs,
        // and waits for play_game, the user event.
        waitFor { TapEventLogger.flush(); servers.events().any { it.optString("name") == "play_game" } }
        val device = servers.event("device_play_game")
        assertTrue(device.getJSONObject("properties").getLong("duration") >= 2)
        val user = servers.event("play_game")
        assertEquals("player", user.getString("user_id"))
        assertTrue(user.getJSONObject("properties").getLong("duration") >= 2)
        // After the upload, the store keeps a zeroed device duration and no user entries; a
        // missing userDuration array counts as empty.
        val kept = JSONObject(prefs.getString("sp_key_play_game_duration_bean", "")!!)
        assertEquals(0, kept.getLong("deviceDuration"))
        assertTrue(kept.optJSONArray("userDuration")?.length() ?: 0 == 0)
    }
}
