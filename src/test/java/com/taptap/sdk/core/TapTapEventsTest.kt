/*
 * Exercises event tracking end to end after a login: tagging by game user, batching and retry in
 * the event queue, and user versus device property events. It also covers property merging,
 * validation, and the core service's option parsing and purchase tracking. Every test reads the
 * events that the servers rule captured from the batch endpoint.
 */
package com.taptap.sdk.core

import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.core.internal.event.EventType
import com.taptap.sdk.core.internal.event.PredefinedEvents
import com.taptap.sdk.core.internal.event.TapEventBean
import com.taptap.sdk.core.internal.event.TapEventLogger
import com.taptap.sdk.core.internal.event.TapEventQueue
import com.taptap.sdk.kit.internal.exception.TapSdkException
import gamesdk.TapTapManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import registry.ServiceRegistry
import testsupport.TapServers
import testsupport.login
import testsupport.startApp

@RunWith(RobolectricTestRunner::class)
class TapTapEventsTest {
    @get:Rule
    val servers = TapServers()

    @Before
    fun start() {
        startApp()
        login()
    }

    /**
     * Runs block on the queue's own executor and waits for it, so the test sees queue state after
     * the work without racing the queue's thread.
     */
    private fun onQueue(block: () -> Unit) = TapEventQueue.executor.submit(block).get()

    /**
     * Lists the event names of each batch request in order; the body is cloned, so reading it
     * leaves the recorded request intact.
     */
    private fun batchNames() = servers.requests.filter { it.path == "/v2/batch" }.map { request ->
        JSONObject(request.body.clone().readUtf8()).getJSONArray("data").let { data ->
            (0 until data.length()).map { data.getJSONObject(it).optString("name") }
        }
    }

    @Test
    fun gameUserJobsTagTheirEvents() {
        // Setting a user logs a user_login event that carries the id, with the server as a
        // property.
        TapTapManager.setUser("u1", "s1")
        // The arguments are key-value pairs; the pair with an empty key is dropped, so only k1 and
        // k3 arrive.
        TapTapManager.trackEvent("level_up", "k1", "v1", "", "v2", "k3", "v3")
        // A purchase is tracked with the fixed currency and payment values asserted below.
        TapTapManager.trackPurchasedEvent("O1", "gem", 6)
        TapTapManager.clearUser()
        // After clearUser, events carry no user_id.
        TapTapManager.trackEvent("after_clear", "", "", "", "", "", "")
        TapEventLogger.flush()
        val login = servers.event { it.optString("name") == "user_login" && it.optString("user_id") == "u1" }
        assertEquals("u1", login.getString("user_id"))
        assertEquals("s1", login.getJSONObject("properties").getString("server"))
        val levelUp = servers.event("level_up")
        assertEquals("u1", levelUp.getString("user_id"))
        val properties = levelUp.getJSONObject("properties")
        assertEquals(listOf("v1", "v3"), listOf(properties.getString("k1"), properties.getString("k3")))
        assertFalse(properties.has(""))
        val charge = servers.event { it.optJSONObject("properties")?.optString("order_id") == "O1" }.getJSONObject("properties")
        assertEquals(listOf("O1", "gem", 6, "CNY", "支付"), listOf("order_id", "product", "amount", "currency_type", "payment").map(charge::get))
        assertFalse(servers.event("after_clear").has("user_id"))
    }

    @Test
    fun fiftyPendingEventsGoOutAtOnceAndAFailedPostKeepsThem() {
        // Empties whatever login queued, so the batches below hold only this test's events.
        onQueue { TapEventQueue.flush() }
        servers.status = 500
        // While the server answers 500, the post fails and "kept" stays queued.
        onQueue { TapEventQueue.enqueue(TapEventBean("track", "kept", JSONObject().put("name", "kept"))); TapEventQueue.flush() }
        assertEquals(listOf("kept"), batchNames().last())
        servers.status = 200
        // The 49 added to "kept" make 50 pending, which sends a batch with no flush call; the
        // retried "kept" comes first.
        onQueue { repeat(49) { TapEventQueue.enqueue(TapEventBean("track", "bulk", JSONObject().put("name", "bulk"))) } }
        assertEquals(listOf("kept") + List(49) { "bulk" }, batchNames().last())
    }

    @Test
    fun userPropertyEventsNeedAUserAndDevicePropertyEventsDoNot() {
        // With no user set, each user_* call throws TapSdkException, while the device call below
        // succeeds.
        TapTapManager.clearUser()
        val properties = JSONObject().put("coins", 5)
        for (track in listOf(PredefinedEvents::trackUserAdd, PredefinedEvents::trackUserInitialise, PredefinedEvents::trackUserUpdate)) {
            assertTrue(runCatching { track(properties) }.exceptionOrNull() is TapSdkException)
        }
        PredefinedEvents.trackDeviceAdd(properties)
        TapTapManager.setUser("u2", "s")
        // sdk_version is a built-in name, yet on user_update the given value survives.
        PredefinedEvents.trackUserUpdate(JSONObject().put("sdk_version", "mine"))
        TapEventLogger.flush()
        val device = servers.event { it.getString("type") == "device_add" }
        assertEquals(5, device.getJSONObject("properties").getInt("coins"))
        val user = servers.event { it.getString("type") == "user_update" }
        assertEquals("u2", user.getString("user_id"))
        assertEquals("mine", user.getJSONObject("properties").getString("sdk_version"))
    }

    @Test
    fun propertiesMergeInOrderAndReplaceBuiltInsOnlyWhenAsked() {
        // Three layers each set c: common, then dynamic, then the call's own. The later layer
        // wins, so a ends as common, b as dynamic and c as call.
        TapEventLogger.addCommonProperties(JSONObject().put("a", "common").put("b", "common").put("c", "common"))
        TapEventLogger.registerDynamicProperties(object : TapTapEvent.TapEventDynamicProperties {
            override val dynamicProperties = JSONObject().put("b", "dynamic").put("c", "dynamic")
        })
        val mine = JSONObject().put("c", "call").put("timestamp", 1)
        TapTapEvent.logEvent("merged", mine)
        TapEventLogger.flush()
        val merged = servers.event("merged").getJSONObject("properties")
        assertEquals(listOf("common", "dynamic", "call"), listOf("a", "b", "c").map(merged::getString))
        // timestamp is built in, so the caller's 1 is replaced unless overrideBuiltInParameters is
        // on.
        assertNotEquals(1L, merged.getLong("timestamp"))
        TapTapSdkInner.getSdkOptions().overrideBuiltInParameters = true
        TapTapEvent.logEvent("overridden", mine)
        TapEventLogger.flush()
        assertEquals(1L, servers.event("overridden").getJSONObject("properties").getLong("timestamp"))
        // Global state is restored so later tests see the defaults.
        TapTapSdkInner.getSdkOptions().overrideBuiltInParameters = false
        TapEventLogger.registerDynamicProperties(null)
        TapEventLogger.clearAllCommonProperties()
    }

    @Test
    fun badNamesAndPropertiesDropTheEventWithALoggedError() {
        // An empty name, a plain Any() property value, and a device update with such a value are
        // each dropped, and each logs one error.
        TapTapEvent.logEvent("", null)
        TapTapEvent.logEvent("bad_value", JSONObject().put("x", Any()))
        TapEventLogger.logEvent(EventType.DEVICE_UPDATE, null, false, JSONObject().put("y", Any()))
        TapTapEvent.logEvent("good", null)
        TapEventLogger.flush()
        servers.event("good")
        assertTrue(servers.events().none { it.optString("name") == "bad_value" || it.getString("type") == "device_update" })
        // The errors are logged asynchronously, so the count of 3 is polled.
        testsupport.waitFor { ShadowLog.getLogsForTag("TapEventLogger").count { it.type == android.util.Log.ERROR } == 3 }
    }

    @Test
    fun coreServiceParsesOptionsAndTracksPurchases() {
        val core = ServiceRegistry.getService("TapTapCore")!!
        // Unknown keys such as extra are ignored.
        val options = core.parseOptionFromString("""{"clientId":"c","clientToken":"t","region":1,"extra":0}""") as TapTapSdkOptions
        assertEquals(listOf("c", "t", 1), listOf(options.clientId, options.clientToken, options.region))
        // Blank or malformed text parses to null rather than throwing.
        assertEquals(null, core.parseOptionFromString(" "))
        assertEquals(null, core.parseOptionFromString("{bad"))
        val purchase = TapTapPurchasedEvent("O2", "pack", 30, "USD", "card", null)
        // The purchase goes through the service's execute, which returns null, and the event is
        // marked as automatically logged.
        assertEquals(null, core.execute(TapTapSdkInner.getApplicationContext(), "trackPaymentPurchase", mapOf("purchase" to purchase)))
        TapEventLogger.flush()
        val charge = servers.event { it.optJSONObject("properties")?.optString("order_id") == "O2" }.getJSONObject("properties")
        assertEquals(listOf("O2", 30, "USD", true), listOf("order_id", "amount", "currency_type", "is_automatically_log").map(charge::get))
    }
}
