package testsupport

import android.os.Looper
import gamesdk.BridgeUtil
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.cocos2dx.javascript.AppActivity
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Starts the program as Android does: AppActivity from the manifest. */
fun startApp(): AppActivity = Robolectric.buildActivity(AppActivity::class.java).setup().get()

/** Logs in through the bridge as the JS does, and waits for the login's JS call. */
fun login(): String {
    BridgeUtil.QCLogin()
    // If a matching call is already logged, the wait ends at once. last() then returns the newest
    // such call.
    waitFor { jsCalls().any { it.startsWith("cc.onJiuYouLoginSuccess") } }
    return jsCalls().last { it.startsWith("cc.onJiuYouLoginSuccess") }
}

/** Runs the main looper until [done] holds; fails after [seconds]. */
fun waitFor(seconds: Int = 30, done: () -> Boolean) {
    // A Long so the product cannot overflow an Int; 30 seconds gives a deadline 30000 ms ahead.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        // done() is tested before the deadline, so a condition that holds late still passes.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Runs tasks posted to the main looper, which Robolectric otherwise leaves queued. The
        // sleep gives background threads such as HTTP clients time to work.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** What the JS side received through Cocos2dxJavascriptJavaBridge.evalString. */
fun jsCalls(): List<String> = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").map { it.msg }

/** TapTap's servers on this machine: HTTPS on 127.0.0.1:443 for the hosts in src/test/resources/hosts. */
class TapServers : ExternalResource() {
    val server = MockWebServer()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    @Volatile var status = 200
    @Volatile var gatekeeper = "{}"
    private var previous: SSLSocketFactory? = null

    override fun before() {
        // Takes the second space-separated field of each line, so a line "A B" gives B; lines
        // without one are skipped.
        val hosts = javaClass.getResource("/hosts")!!.readText().lines().mapNotNull { it.split(" ").getOrNull(1) }
        val cert = HeldCertificate.Builder().apply { hosts.forEach { addSubjectAlternativeName(it) } }.build()
        // One certificate lists every host as a subject alternative name, so any of them passes
        // hostname checks.
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val body = if (request.path!!.contains("gatekeeper")) gatekeeper else "{}"
                return MockResponse().setResponseCode(status).setBody(body)
            }
        }
        // Port 443 is the default HTTPS port, so clients using plain https URLs reach this server.
        server.start(InetAddress.getByName("127.0.0.1"), 443)
        val trust = HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate).build()
        val context = SSLContext.getInstance("TLS")
        context.init(arrayOf(trust.keyManager), arrayOf(trust.trustManager), null)
        // The previous factory is kept so after() can restore it once the server is shut down.
        previous = HttpsURLConnection.getDefaultSSLSocketFactory()
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
    }

    override fun after() {
        server.shutdown()
        HttpsURLConnection.setDefaultSSLSocketFactory(previous)
    }

    /** The requests whose path starts with [path], waiting up to [seconds] for at least [count]. */
    fun to(path: String, count: Int = 1, seconds: Int = 30): List<RecordedRequest> {
        waitFor(seconds) { requests.count { it.path!!.startsWith(path) } >= count }
        return requests.filter { it.path!!.startsWith(path) }
    }

    /** Every event posted to the collector so far. */
    fun events(): List<JSONObject> = requests.filter { it.path == "/v2/batch" }.flatMap {
        // Clones the body so it stays readable, then flattens the data array of every batch into
        // one list.
        JSONObject(it.body.clone().readUtf8()).getJSONArray("data").let { a -> (0 until a.length()).map(a::getJSONObject) }
    }

    /** Waits for the first posted event that [matches]. */
    fun event(seconds: Int = 30, matches: (JSONObject) -> Boolean): JSONObject {
        // Re-reads all requests each time, so an earlier matching event from the same test is
        // returned first.
        waitFor(seconds) { events().any(matches) }
        return events().first(matches)
    }

    fun event(name: String): JSONObject = event { it.optString("name") == name }
}
