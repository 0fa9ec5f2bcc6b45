/*
 * Tests SDK modules that are looked up by name in ServiceRegistry and driven only through
 * execute(activity, method, parameters). The tests check the modules' answers, their log lines and
 * what they upload to the TapServers rule. Before each test, start() starts the app and logs in.
 * Uploaded log batches are checked by undoing their wire format: logsIn decompresses a body with
 * LZ4, decodes it as a protobuf TapLogGroup and turns each log into a key/value map, and
 * openlogRequests keeps the uploads that carry a given action.
 */
package com.taptap.sdk.modules

import com.taptap.sdk.core.internal.event.TapEventLogger
import com.taptap.sdk.gid.internal.TapGidService
import com.taptap.sdk.kit.internal.identifier.DeviceIdentifier
import com.taptap.sdk.openlog.internal.bean.TapLog
import com.taptap.sdk.openlog.internal.bean.TapLogGroup
import com.taptap.sdk.openlog.internal.log.TapLogStoreBean
import com.taptap.sdk.openlog.internal.log.TapSDKCoreLogReporter
import gamesdk.TapTapManager
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.protobuf.ProtoBuf
import log.Logger
import net.jpountz.lz4.LZ4Factory
import okhttp3.mockwebserver.RecordedRequest
import openlog.OpenlogClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import registry.ServiceRegistry
import services.GidCallback
import testsupport.TapServers
import testsupport.login
import testsupport.startApp
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class ModulesTest {
    @get:Rule
    val servers = TapServers()
    /**
     * Lazy so that startApp runs in start(), which JUnit calls only after the servers rule has
     * started the mock server and installed its TLS trust; a plain initializer would run earlier,
     * at construction.
     */
    private val activity by lazy { startApp() }

    @Before
    fun start() {
        // Reading the property forces the lazy start, which has to happen before login() drives
        // BridgeUtil.
        activity
        login()
    }

    @Test
    fun gidIsKeptCalledBackOnceAndCarriedByEvents() {
        val gid = ServiceRegistry.getService("TapTapGid")!!
        val value = gid.execute(activity, "getGid", emptyMap()) as String
        // Once obtained, the gid stays fixed: a second getGid and DeviceIdentifier.getGid() both
        // give the same string.
        assertEquals(value, gid.execute(activity, "getGid", emptyMap()))
        assertEquals(value, DeviceIdentifier.getGid())
        val calls = mutableListOf<Pair<Int, String?>>()
        val callback = object : GidCallback {
            override fun onResult(code: Int, result: String?) { calls += code to result }
        }
        // The same callback is registered twice, yet exactly one call, code 3 with the gid, is
        // expected by the time register returns, so a repeat registration is not answered again.
        repeat(2) { gid.execute(activity, "registerCallback", mapOf("callback" to callback)) }
        assertEquals(listOf(3 to value), calls)
        gid.execute(activity, "unregisterCallback", mapOf("callback" to callback))
        assertTrue(callback !in TapGidService.callbacks)
        // The six empty strings fill the other arguments. flush() sends the queued event, and
        // servers.event waits up to 30 seconds for a posted with_gid event whose properties carry
        // the gid.
        TapTapManager.trackEvent("with_gid", "", "", "", "", "", "")
        TapEventLogger.flush()
        assertEquals(value, servers.event("with_gid").getJSONObject("properties").getString("gid"))
    }

    @Test
    fun heartbeatStartsStopsAndDropsRepeatedLogins() {
        // Switched on because the last assertion compares the lines logged under TapHeartbeatSdk.
        Logger.setEnabled(true)
        val heartbeat = ServiceRegistry.getService("TapTapHeartbeat")!!
        fun run(method: String, vararg parameters: Pair<String, Any?>) = heartbeat.execute(activity, method, mapOf(*parameters))
        assertEquals("true", run("isStart"))
        run("enable", "enable" to false)
        assertEquals("false", run("isStart"))
        run("enable", "enable" to true)
        assertEquals("true", run("isStart"))
        run("login", "openId" to "o1")
        // A repeat of the current openId and an empty openId are each rejected, with a line naming
        // the current openId o1, instead of a second login line.
        run("login", "openId" to "o1")
        run("login", "openId" to "")
        run("logout")
        run("setExtraParams", "extraParams" to "{\"a\":1}")
        run("setGaid", "gaid" to "ga")
        run("setOaid", "oaid" to null)
        run("setGameUserId", "gameUserId" to "p1")
        // Drops the lines from the enable calls and any beginning with st, leaving the other
        // calls' lines in call order.
        val logs = ShadowLog.getLogsForTag("TapHeartbeatSdk").map { it.msg }.filter { !it.startsWith("TapHeartbeat enable") && !it.startsWith("st") }
        assertEquals(
            listOf("login, openId = o1", "openId 非法或者与当前一致 currentOpenId = o1 , openId = o1",
                "openId 非法或者与当前一致 currentOpenId = o1 , openId = ", "logout", "setExtraParams = {\"a\":1}",
                "setGAID = ga", "setOAID = null", "setGameUserId = p1"), logs)
    }

    /**
     * The body is cloned because reading a buffer consumes it, and later polls and the MD5 check
     * read it again. The fast LZ4 decompressor needs the exact original length, taken from
     * x-log-bodyrawsize. If a key repeats within a log, associate keeps the last value.
     */
    private fun logsIn(request: RecordedRequest): List<Map<String, String?>> {
        val raw = LZ4Factory.fastestJavaInstance().fastDecompressor()
            .decompress(request.body.clone().readByteArray(), request.getHeader("x-log-bodyrawsize")!!.toInt())
        return ProtoBuf.decodeFromByteArray<TapLogGroup>(raw).logs.map { log -> log.content.associate { it.key to it.value } }
    }

    /**
     * Re-reads every recorded request on each call, so it can sit inside waitFor and catch uploads
     * that arrive later.
     */
    private fun openlogRequests(action: String) = servers.requests.filter {
        it.path!!.startsWith("/putrecords/tapsdk") && logsIn(it).any { log -> log["action"] == action }
    }

    @Test
    fun openlogClientUploadsSignedCompressedProtobufLogs() {
        val openlog = ServiceRegistry.getService("TapTapOpenlog")!!
        val client = openlog.execute(activity, "obtainOpenlog", mapOf("project" to "TapSDKCore", "projectVersion" to "4.3.12")) as OpenlogClient
        client.logEvent("my_action", mapOf("k" to "v"))
        TapSDKCoreLogReporter.flush()
        waitFor { openlogRequests("my_action").isNotEmpty() }
        val request = openlogRequests("my_action").first()
        assertEquals("/putrecords/tapsdk?client_id=YOUR_CLIENT_ID", request.path)
        val log = logsIn(request).first { it["action"] == "my_action" }
        assertEquals(listOf("TapSDKCore", "4.3.12", "v"), listOf(log["project"], log["version"], log["k"]))
        val body = request.body.clone().readByteArray()
        // Uppercase hex MD5 of the compressed body as sent. %02X on a Byte always gives two
        // digits, so -1 becomes FF.
        val md5 = MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02X".format(it) }
        assertEquals(md5, request.getHeader("Content-MD5"))
        // The signed header block: every x-log header, sorted by name, written as name:value and
        // joined by newlines.
        val tags = request.headers.names().filter { it.startsWith("x-log") }.sorted().joinToString("\n") { "$it:${request.getHeader(it)}" }
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("YOUR_CLIENT_TOKEN".toByteArray(), "HmacSHA1")) }
        // The string to sign holds the method, MD5, content type, header block and the path
        // without its query, one per line. It is signed with HMAC-SHA1 under the client token and
        // Base64-encoded.
        val sign = Base64.getEncoder().encodeToString(mac.doFinal("POST\n$md5\napplication/x-protobuf\n$tags\n/putrecords/tapsdk".toByteArray()))
        assertEquals("LOG YOUR_CLIENT_ID:$sign", request.getHeader("Authorization"))
        assertEquals("application/x-protobuf", request.getHeader("Content-Type"))
    }

    @Test
    fun openlogKeepsFailedLogsAndRefusesUnknownProjects() {
        val openlog = ServiceRegistry.getService("TapTapOpenlog")!!
        // An unknown project, an empty projectVersion and a missing project each give null instead
        // of a client.
        for (parameters in listOf(mapOf("project" to "Other", "projectVersion" to "1"), mapOf("project" to "TapSDKCore", "projectVersion" to ""), mapOf("projectVersion" to "1"))) {
            assertNull(openlog.execute(activity, "obtainOpenlog", parameters))
        }
        val bean = TapLogStoreBean("kept_action", 1L, "u1", TapLog())
        // Two beans that differ only in log collapse to one HashSet entry, so equality and hashing
        // do not depend on log.
        assertEquals(1, hashSetOf(bean, bean.copy(log = TapLog(time = 2))).size)
        // Every upload now fails with 500. After switching back to 200, a second request carrying
        // kept_action must arrive, so the failed log was kept and sent again.
        servers.status = 500
        OpenlogClient("TapSDKCore", "4.3.12").logModuleEvent("kept_action", emptyMap())
        TapSDKCoreLogReporter.flush()
        waitFor { openlogRequests("kept_action").isNotEmpty() }
        servers.status = 200
        TapSDKCoreLogReporter.flush()
        waitFor { openlogRequests("kept_action").size >= 2 }
    }
}
