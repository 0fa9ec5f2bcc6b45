/*
 * Covers the kit layer: the TapTapKit service's id, memory, user-agent and language commands, plus
 * the persistent store's batching and commit behaviour. It also covers HttpClient's signing,
 * compression and failure results. Each test starts the app under Robolectric, and the servers
 * rule records outgoing requests.
 */
package com.taptap.sdk.kit

import com.taptap.sdk.core.internal.event.TapEventBean
import com.taptap.sdk.kit.internal.http.HttpClient
import com.taptap.sdk.kit.internal.http.asCall
import com.taptap.sdk.kit.internal.http.call.HttpCall
import com.taptap.sdk.kit.internal.http.hanlder.BodyCompressor
import com.taptap.sdk.kit.internal.http.hanlder.RequestHandler
import com.taptap.sdk.kit.internal.identifier.DeviceIdentifier
import com.taptap.sdk.kit.internal.store.PersistentStore
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.kit.internal.utils.localize.LocaleChangeListener
import com.taptap.sdk.kit.internal.utils.localize.LocaleHelper
import com.taptap.sdk.kit.internal.utils.localize.TapLanguageInternal
import log.Logger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
class KitTest {
    @get:Rule
    val servers = TapServers()

    /**
     * Matches a whole message logged under the heartbeat's tag.
     */
    private fun heartbeatLog(text: String) = ShadowLog.getLogsForTag("TapHeartbeatSdk").any { it.msg == text }

    @Test
    fun kitServiceKeepsIdsMemoryAgentAndLanguage() {
        val activity = startApp()
        login()
        // Turned on so messages sent through Logger.d and Logger.i reach ShadowLog.
        Logger.setEnabled(true)
        val kit = ServiceRegistry.getService("TapTapKit")!!
        kit.execute(activity, "setOpenId", mapOf("openId" to "open-1"))
        assertEquals("open-1", DeviceIdentifier.getOpenId())
        assertTrue(heartbeatLog("login, openId = open-1"))
        // An empty openId is reported as a logout.
        kit.execute(activity, "setOpenId", mapOf("openId" to ""))
        assertTrue(heartbeatLog("logout"))
        kit.execute(activity, "setGameUserId", mapOf("gameUserId" to "player-7"))
        assertTrue(heartbeatLog("setGameUserId = player-7"))
        // dataMemoryPut returns Unit when it stores; an empty key gives null instead.
        assertEquals(Unit, kit.execute(activity, "dataMemoryPut", mapOf("key" to "k", "value" to "v")))
        assertEquals("v", kit.execute(activity, "dataMemoryGet", mapOf("key" to "k")))
        assertNull(kit.execute(activity, "dataMemoryPut", mapOf("key" to "", "value" to "v")))
        kit.execute(activity, "setUserAgent", mapOf("key" to "Game", "value" to "1.2"))
        // setUserAgent appends " Game/1.2" after the prefix and any earlier pairs.
        assertTrue(PlatformXUA.getTrackUA().endsWith(" Game/1.2"))
        val changes = mutableListOf<Pair<Boolean, TapLanguageInternal>>()
        LocaleHelper.addLanguageChangeListener(object : LocaleChangeListener {
            override fun onLocaleChanged(isFollowSystem: Boolean, currentLanguage: TapLanguageInternal) {
                changes += isFollowSystem to currentLanguage
            }
        })
        // "ja" matches JA, which is not AUTO, so the listener receives false together with JA.
        kit.execute(activity, "setPreferredLanguage", mapOf("language" to "ja"))
        assertEquals("ja", LocaleHelper.currentLocale().language)
        assertEquals(listOf(false to TapLanguageInternal.JA), changes)
    }

    @Test
    fun storeHandsOutBatchesOldestFirstAndKeepsThemUntilCommitted() {
        val activity = startApp()
        // Every store opens the same test_store name. count caps the items in a batch, and a byte
        // cap of 1 still yields one item, as the reopened store shows.
        fun store(count: Int, bytes: Long) = PersistentStore<TapEventBean>(activity, "test_store", count, bytes)
        fun names(batch: List<TapEventBean>) = batch.map { it.name }
        val store = store(3, 1_000_000)
        (1..5).forEach { store.add(TapEventBean("track", "e$it", JSONObject().put("i", it))) }
        assertEquals(listOf("e1", "e2", "e3"), names(store.readBatch()))
        // commit(true) keeps the batch, so the same three are read again; commit(false) then
        // removes them, leaving 2.
        store.commit(true)
        assertEquals(listOf("e1", "e2", "e3"), names(store.readBatch()))
        store.commit(false)
        assertEquals(2, store.size())
        // A new instance over the same name sees the two that remain, so stored items survive
        // reopening.
        val reopened = store(10, 1)
        assertEquals(listOf("e4"), names(reopened.readBatch()))
        reopened.commit(false)
        assertEquals(listOf("e5"), names(store(10, 1_000_000).readBatch()))
    }

    @Test
    fun httpClientSignsCompressesAndReportsTheAnswer() {
        startApp()
        val signer = object : RequestHandler {
            override fun signRequest(data: RequestHandler.RequestData) {
                data.headers["x-sign"] = "${data.method}:${data.rawContent.size}:${data.compressContent.size}"
            }
            override fun buildHeaders(moduleName: String, moduleVersion: String, method: String) =
                mutableMapOf("x-module" to "$moduleName/$moduleVersion")
            override fun getCommonParams() = mapOf("client_id" to "c 1")
        }
        val client = HttpClient.newBuilder("Mod", "1.0").baseUrl("https://e.tapdb.net/").signer(signer)
            .compressor(object : BodyCompressor {
                override fun compress(content: ByteArray) = content.reversedArray()
            }).build()
        val ok = HttpCall.Executor.execute(client.post("v2/batch", "application/json") { "abc".toByteArray() }.asCall())
        assertEquals("{}", ok.getOrThrow())
        val request = servers.requests.single { it.getHeader("x-module") == "Mod/1.0" }
        // The common parameter is added to the query, with its space encoded as +.
        assertEquals("/v2/batch?client_id=c+1", request.path)
        // The compressor reversed the bytes, so "abc" arrives as "cba".
        assertEquals("cba", request.body.readUtf8())
        assertEquals("application/json", request.getHeader("Content-Type"))
        assertEquals("Mod/1.0", request.getHeader("x-module"))
        // The signer saw the method POST and 3 bytes, both raw and compressed.
        assertEquals("POST:3:3", request.getHeader("x-sign"))
        servers.status = 503
        // A 503 answer comes back as a failure result, not an exception.
        assertTrue(HttpCall.Executor.execute(client.post("v2/batch") { ByteArray(0) }.asCall()).isFailure)
        val refused = HttpClient.newBuilder("Mod", "1.0").baseUrl("https://localhost:1/").build()
        // An unreachable host also yields a failure result rather than throwing.
        assertTrue(HttpCall.Executor.execute(refused.post("x") { ByteArray(0) }.asCall()).isFailure)
    }
}
