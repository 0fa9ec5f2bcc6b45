/*
 * Checks that gatekeeper switches from the server turn the heartbeat and auto events off, and that
 * a later config lacking auto_event turns it back on. It also checks that achievement URLs are
 * read by type, with a missing type falling back to the url entry. Once a config without them is
 * fetched, the lookup yields null.
 */
package com.taptap.sdk.core

import com.taptap.sdk.core.internal.SdkConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import registry.ServiceRegistry
import testsupport.TapServers
import testsupport.login
import testsupport.startApp
import testsupport.waitFor

/** Alone in its class: it switches TapTap's auto events and heartbeat off and on. */
@RunWith(RobolectricTestRunner::class)
class GatekeeperTest {
    @get:Rule
    val servers = TapServers()

    @Test
    fun gatekeeperSwitchesAreKeptAndAppliedAndAbsentOnesCountAsOn() {
        val activity = startApp()
        // Set before login so the config fetched at start-up carries both switches off; "other" is
        // an extra key.
        servers.gatekeeper = """{"switch":{"auto_event":false,"heartbeat":false},"url":{"achievement":{"webview":"w","uri":"u","url":"l"}},"other":1}"""
        login()
        val heartbeat = ServiceRegistry.getService("TapTapHeartbeat")!!
        val isStart = { heartbeat.execute(activity, "isStart", emptyMap()) }
        // The heartbeat stops asynchronously, so its state is polled.
        waitFor { isStart() == "false" }
        assertFalse(SdkConfigManager.isAutoEventEnabled)
        val core = ServiceRegistry.getService("TapTapCore")!!
        // The null type yields "l", the same value as url.
        assertEquals(listOf("w", "u", "l", "l"), listOf("webview", "uri", "url", null).map {
            core.execute(activity, "getAchievementUrl", mapOf("type" to it))
        })
        servers.gatekeeper = """{"switch":{"heartbeat":true}}"""
        // Fetching again replaces the earlier config: auto_event is now absent and counts as on,
        // and the achievement URLs are gone.
        SdkConfigManager.initialize(activity)
        waitFor { isStart() == "true" }
        assertEquals(true, SdkConfigManager.isAutoEventEnabled)
        assertEquals(null, core.execute(activity, "getAchievementUrl", mapOf("type" to "webview")))
    }
}
