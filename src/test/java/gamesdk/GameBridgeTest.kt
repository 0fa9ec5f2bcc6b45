/*
 * Calls BridgeUtil's static functions as the game's JS side would, then checks where each call
 * lands. That can be the UCGameSdk and GravityEngineSDK stubs (through their public record lists),
 * the JS side (jsCalls), event uploads to TapServers, Robolectric's toast and dialog shadows,
 * PermissionUtil or the share_data preferences. The stub singletons' lists are never cleared here,
 * so checks read .last() or compare counts taken before the call. Each test gets a freshly started
 * AppActivity, and only tests that need a session call login().
 */
package gamesdk

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_PHONE_STATE
import android.app.AlertDialog
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.provider.Settings
import cn.gravity.android.DryRunAction
import cn.gravity.android.GravityEngineSDK
import cn.gundam.sdk.shell.open.OrderInfo
import cn.uc.gamesdk.UCGameSdk
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.core.internal.event.TapEventLogger
import com.tencent.bugly.crashreport.CrashReport
import gamesdk.launch.SPUtil
import org.cocos2dx.javascript.AppActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testsupport.TapServers
import testsupport.jsCalls
import testsupport.login
import testsupport.startApp
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class GameBridgeTest {
    @get:Rule
    val servers = TapServers()
    private lateinit var activity: AppActivity
    private val uc = UCGameSdk.defaultSdk()
    private val gravity = GravityEngineSDK.getInstance()

    @Before
    fun start() {
        activity = startApp()
    }

    @Test
    fun loginSendsTheSessionToJsAndStartsTapTap() {
        val call = login()
        // The third quoted value is the session id, which the UCGameSdk stub's login makes as a
        // random UUID, hence 36 hex-and-dash characters. The call itself is the failure message.
        assertTrue(call, Regex("cc.onJiuYouLoginSuccess\\('9game','','[0-9a-f-]{36}','9',''\\)").matches(call))
        assertTrue(TapTapSdkInner.isInitialized())
        assertEquals("9", TapTapSdkInner.getSdkOptions().channel)
    }

    @Test
    fun logoutAndAccountEventsReachJs() {
        // Expected in order: QCLogout's logout, then the switch for event 23 carrying sid2, then
        // the logout for event 15. The test waits for all three because JS calls may only land
        // once the main looper runs.
        BridgeUtil.QCLogout()
        uc.deliver(23, "sid2")
        uc.deliver(15)
        waitFor { jsCalls().size >= 3 }
        assertEquals(
            listOf(
                "cc.onJiuYouLogOutSuccess()",
                "cc.onJiuYouSwitchAccountSuccess('9game','','sid2','9')",
                "cc.onJiuYouLogOutSuccess()"
            ), jsCalls()
        )
    }

    @Test
    fun payHandsTheOrderToUcWhichAnswersUnpaid() {
        // Positions map to order keys: 1 cpOrderId, 2 sign, 3 accountId, 4 notifyUrl, 5
        // callbackInfo, 6 amount. The bridge adds signType MD5, and "role" and "ext" are not in
        // the order.
        BridgeUtil.QCPay("A1", "sig", "acc", "https://notify", "cb", "6", "role", "ext")
        assertEquals(
            mapOf(
                "cpOrderId" to "A1", "sign" to "sig", "accountId" to "acc", "notifyUrl" to "https://notify",
                "callbackInfo" to "cb", "amount" to "6", "signType" to "MD5"
            ), uc.orders.last()
        )
        // No order callback is logged while the order stays unpaid. Event 7 with an OrderInfo
        // produces one, where the float 6f prints as 6.0.
        val orderLog = { ShadowLog.getLogsForTag("jiuyousdkMgr").any { it.msg.contains("callback orderInfo") } }
        assertFalse(orderLog())
        uc.deliver(7, OrderInfo("A1", 6f, 1, "alipay"))
        assertTrue(ShadowLog.getLogsForTag("jiuyousdkMgr").any {
            it.msg.endsWith("'orderId':'A1''orderAmount':'6.0''payWay':'1''payWayName':'alipay'")
        })
    }

    @Test
    fun roleDataAndExitReachUc() {
        // By position: 1 "k" becomes zoneId, 2 "n" zoneName, 3 "sid" roleName, 4 "sname" roleId
        // and 6 "d" roleLevel; the rest are not sent.
        BridgeUtil.QCSetUserInfo("k", "n", "sid", "sname", "lvl", "d", "v", "vip", "x", "g", "gid", "ct", "lt", true)
        assertEquals(
            mapOf("zoneName" to "n", "roleName" to "sid", "roleId" to "sname", "zoneId" to "k", "roleLevel" to "d"),
            uc.roleData.last()
        )
        val exits = uc.exitCount
        BridgeUtil.QCExit()
        assertEquals(exits + 1, uc.exitCount)
    }

    @Test
    fun gravityInitRegisterAndLevel() {
        // initGe puts a fixed token ahead of its three arguments and passes debug as true.
        BridgeUtil.initGe("acc", "dev", "key")
        assertEquals(listOf("YOUR_GRAVITY_ACCESS_TOKEN", "acc", "dev", "key", true), gravity.initializations.last())
        BridgeUtil.geRegister()
        assertEquals("\$AppRegister", gravity.tracked.last().key)
        BridgeUtil.GeLevel("12")
        // GeLevel keeps the level as the string "12". The backslash only escapes Kotlin's $
        // template.
        assertEquals("12", gravity.userSets.last().getString("\$level"))
    }

    @Test
    fun gePayTracksTheChargeAndThePayDryRun() {
        login()
        // With one entry in dryRunList, the stub's query answers with it. A result carrying the
        // same pay event, compared after re-parsing, with action PAY is then expected.
        gravity.dryRunList.put(JSONObject())
        BridgeUtil.GePay("6", "O1", "P1", "gem", "CNY")
        val pay = gravity.tracked.last()
        assertEquals("\$PayEvent", pay.key)
        assertEquals(6, pay.value.getInt("\$pay_amount"))
        assertEquals(JSONObject(gravity.dryRunQueries.last().payEvent).toString(), JSONObject(gravity.dryRunResults.last().payEvent).toString())
        assertEquals(DryRunAction.PAY, gravity.dryRunResults.last().action)
        TapEventLogger.flush()
        // The same purchase is also uploaded as a charge event, with amount as the number 6 and
        // the currency kept.
        val charge = servers.event("charge").getJSONObject("properties")
        assertEquals(6, charge.getInt("amount"))
        assertEquals("CNY", charge.getString("currency_type"))
    }

    @Test
    fun gePayRefusesADecimalAmountBeforeTrackingAnything() {
        val tracked = gravity.tracked.size
        // "6.00" fails integer parsing, and it fails before any track call, so nothing is
        // recorded.
        val result = runCatching { BridgeUtil.GePay("6.00", "O1", "P1", "gem", "CNY") }
        assertTrue(result.exceptionOrNull() is NumberFormatException)
        assertEquals(tracked, gravity.tracked.size)
    }

    @Test
    fun buglyGetsTheUserAndTheException() {
        BridgeUtil.setUserID("server-1")
        assertEquals("server-1", CrashReport.getUserId())
        BridgeUtil.postException(4, "TypeError", "boom", "at main.js:1")
        assertTrue(ShadowLog.getLogsForTag("postException").any { it.msg.contains("boom") })
    }

    @Test
    fun uiHelpersAndDeviceInfo() {
        BridgeUtil.callJs("cc.ping()")
        waitFor { jsCalls().contains("cc.ping()") }
        // The toast appears only after the main looper is idled.
        BridgeUtil.longToost("long")
        ShadowLooper.idleMainLooper()
        assertEquals("long", ShadowToast.getTextOfLatestToast())
        BridgeUtil.hint("careful")
        assertEquals("careful", shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message)
        assertTrue(BridgeUtil.getStatusBarHeight() > 0)
        assertEquals("ab", BridgeUtil.replaceBlank(" a b\n"))
        assertEquals("", BridgeUtil.replaceBlank(null))
        // GetDeviceInfo is pipe-separated. After dropping its first field it gives the model, the
        // ANDROID_ID set here and an empty last field.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        assertEquals(listOf(Build.MODEL, "a1b2", ""), BridgeUtil.GetDeviceInfo().split("|").drop(1))
    }

    /**
     * Records each answer as text, in the order PermissionUtil calls them.
     */
    private class Answers : IPermissionRes {
        val seen = mutableListOf<String>()
        override fun AllGranted() { seen += "all granted" }
        override fun AllDenied() { seen += "all denied" }
        override fun Granted(permission: String) { seen += "granted $permission" }
        override fun Denied(permission: String) { seen += "denied $permission" }
    }

    @Test
    fun permissionAnswersReachTheHandler() {
        val perms = arrayOf(CAMERA, READ_PHONE_STATE)
        // Each round starts its own activity so that lastRequestedPermission is that round's
        // request, then feeds the results back with request code 1.
        fun ask(vararg results: Int): List<String> {
            val answers = Answers()
            val activity = startApp()
            PermissionUtil.getInstance().requestPermission(activity, perms, answers)
            assertEquals(perms.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
            activity.onRequestPermissionsResult(1, perms, results)
            return answers.seen
        }
        // Mixed answers give only per-permission calls; all-granted or all-denied add the matching
        // summary after them.
        assertEquals(listOf("granted $CAMERA", "denied $READ_PHONE_STATE"), ask(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertEquals(listOf("granted $CAMERA", "granted $READ_PHONE_STATE", "all granted"), ask(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals(listOf("denied $CAMERA", "denied $READ_PHONE_STATE", "all denied"), ask(PERMISSION_DENIED, PERMISSION_DENIED))
        val none = Answers()
        // An empty request answers "all granted" at once, without any result callback.
        PermissionUtil.getInstance().requestPermission(activity, arrayOf(), none)
        assertEquals(listOf("all granted"), none.seen)
    }

    @Test
    fun prefsKeepEachTypeInShareData() {
        SPUtil.put(activity, "s", "text")
        SPUtil.put(activity, "i", 5)
        SPUtil.put(activity, "b", true)
        SPUtil.put(activity, "f", 1.5f)
        SPUtil.put(activity, "l", 7L)
        // A StringBuilder is stored as its text, read back as "other".
        SPUtil.put(activity, "o", StringBuilder("other"))
        assertEquals(listOf("text", 5, true, 1.5f, 7L, "other"),
            listOf(SPUtil.get(activity, "s", ""), SPUtil.get(activity, "i", 0), SPUtil.get(activity, "b", false),
                SPUtil.get(activity, "f", 0f), SPUtil.get(activity, "l", 0L), SPUtil.get(activity, "o", "")))
        assertEquals("default", SPUtil.get(activity, "missing", "default"))
        // A null default gives null even for a stored key, and a String default on an int value
        // throws ClassCastException.
        assertNull(SPUtil.get(activity, "s", null))
        assertTrue(runCatching { SPUtil.get(activity, "i", "x") }.exceptionOrNull() is ClassCastException)
        assertEquals(6, activity.getSharedPreferences("share_data", 0).all.size)
        SPUtil.remove(activity, "s")
        assertFalse(SPUtil.contains(activity, "s"))
        assertEquals(5, SPUtil.getAll(activity).size)
        SPUtil.clear(activity)
        assertTrue(SPUtil.getAll(activity).isEmpty())
    }

    @Test
    fun deviceUtilReadsAssetsAndSystemFacts() {
        val util = DevicesUtil.getInstance()
        // Each line comes back followed by "\n", and the line of non-ASCII é characters must
        // survive decoding intact. A missing asset gives "".
        assertEquals("asset text\n" + "é".repeat(27) + "\n", DevicesUtil.readAsset(activity, "sample.txt"))
        assertEquals("", DevicesUtil.readAsset(activity, "missing.txt"))
        assertEquals(java.util.Locale.getDefault().language, util.systemLanguage)
        assertEquals(Build.VERSION.RELEASE, util.systemVersion)
        assertEquals(Build.MODEL, util.systemModel)
    }
}
