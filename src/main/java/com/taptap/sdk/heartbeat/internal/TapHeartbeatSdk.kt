/*
 * Wraps the native heartbeat module behind a singleton whose calls all do nothing until a one-time
 * setup has loaded the native library. initialize copies the client options, builds the JSON
 * heartbeat parameters, and adds the device open id to them. Once the load succeeds, it also
 * registers locale and GID listeners. setEnabled starts or stops the heartbeat on each change of
 * state, and starting also registers a lifecycle callback that reports background and foreground
 * changes. Login, logout and the set* methods send small JSON fragments to the native side, and
 * three atomic flags hold the shared state.
 */
package com.taptap.sdk.heartbeat.internal

import android.content.Context
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.identifier.DeviceIdentifier
import com.taptap.sdk.kit.internal.utils.AppLifecycleMonitor
import com.taptap.sdk.kit.internal.utils.LifecycleCallbacks
import com.taptap.sdk.kit.internal.utils.localize.LocaleChangeListener
import com.taptap.sdk.kit.internal.utils.localize.LocaleHelper
import com.taptap.sdk.kit.internal.utils.localize.TapLanguageInternal
import com.taptap.sdk.heartbeat.internal.util.HeartbeatEventLogger
import java.util.concurrent.atomic.AtomicBoolean
import log.Logger
import org.json.JSONObject
import services.GidCallback
import registry.ServiceRegistry

object TapHeartbeatSdk {
    private const val logTag = "TapHeartbeatSdk"
    /**
     * Set only after loadLibrary succeeds, so a failed native load leaves every public method
     * returning early and isRunning returning false.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * True only after onAppStarted has returned 0, which is separate from enabled, the state last
     * requested through setEnabled.
     */
    private val started = AtomicBoolean(false)
    private val enabled = AtomicBoolean(false)

    var clientId = ""
    var clientToken = ""
    var regionType = 0
    private var openId: String? = null
    /**
     * Replaced in initialize and sent whole to onAppStarted, including any open_id placed under
     * its "common" object.
     */
    private var heartbeatParams = JSONObject()

    private val lifecycleCallback = LifecycleCallback()

    @JvmStatic
    internal fun initialize(
        context: Context,
        baseOptions: TapTapSdkBaseOptions,
        internalOptions: ITapTapOptionsInternal?
    ) {
        // Only a successful load sets the flag, so a call after a failed load repeats the whole
        // setup, including rebuilding heartbeatParams.
        if (initialized.get()) {
            return
        }
        Logger.d(logTag, "initialize start")
        // 基础信息
        clientId = baseOptions.clientId
        clientToken = baseOptions.clientToken
        // RND 环境下使用区域类型 2
        regionType = if (TapTapKit.isRND()) 2 else baseOptions.regionType

        // 初始化心跳参数
        heartbeatParams = HeartbeatParamsHelper.getHeartbeatParams(context)
        // openId
        DeviceIdentifier.getOpenId()?.let {
            openId = it
            // optJSONObject yields null when "common" is absent or not an object, and then open_id
            // is left out of the params while openId is still stored.
            heartbeatParams.optJSONObject("common")?.also { jsonObject ->
                jsonObject.put("open_id", it)
            }
        }
        Logger.d(logTag, "init heartbeatParams =\n$heartbeatParams")

        try {
            // 加载 native 模块
            System.loadLibrary("tapsdkcore")
            Logger.d(logTag, "initialize end")
            // The listener and GID registrations below run only when this line is reached, because
            // the catch block returns.
            initialized.set(true)
        } catch (throwable: Throwable) {
            // throwable.message may be null, and toString then records the text "null" in the
            // event.
            HeartbeatEventLogger.logHeartbeatEvent(
                "init_throwable",
                mapOf("throwable" to throwable.message.toString())
            )
            Logger.error(logTag, "initialize failure", throwable)
            return
        }

        // 语言设置同步
        LocaleHelper.addLanguageChangeListener(object : LocaleChangeListener {
            override fun onLocaleChanged(
                isFollowSystem: Boolean,
                currentLanguage: TapLanguageInternal,
            ) {
                // Sends only the changed field as a partial config, such as
                // {"common":{"sdk_locale":"en"}}. The value is read from LocaleHelper rather than
                // from the currentLanguage argument.
                JSONObject().also {
                    it.put("common", JSONObject().also { jsonObject ->
                        jsonObject.put("sdk_locale", LocaleHelper.currentLocale().language)
                    })
                    TapHeartbeatRemote.updateConfig(it.toString())
                }
            }
        })

        // GID 同步
        ServiceRegistry.getService("TapTapGid")?.also {
            // Each GID result, null included, goes to setGid, which sends "" for null.
            it.execute(TapTapKit.getContext(), "registerCallback", mapOf("callback" to object : GidCallback {
                override fun onResult(code: Int, result: String?) {
                    Logger.d(logTag, "onResult code = $code, result = $result")
                    setGid(result)
                }
            }))
        }
        // Reached only after the native load above succeeded, so a GID known now is forwarded.
        DeviceIdentifier.getGid()?.let {
            setGid(it)
        }
    }

    /**
     * Called only from setEnabled(true), so it needs both a finished setup and an enabled
     * heartbeat.
     */
    private fun startHeartbeat() {
        if (!initialized.get()) {
            return
        }
        if (!enabled.get()) {
            return
        }
        if (started.get()) {
            return
        }
        // The callback is registered even when onAppStarted returns non-zero. In that case the
        // first foreground event retries the start through onForeground.
        AppLifecycleMonitor.addCallback(lifecycleCallback)
        // Any non-zero code leaves started false, so isRunning reports false until a foreground
        // event succeeds.
        val code = TapHeartbeatRemote.onAppStarted(heartbeatParams.toString())
        if (code == 0) {
            started.set(true)
        }
        Logger.d(logTag, "start = $started , heartbeatParams = \n$heartbeatParams")
    }

    /**
     * The callback is removed before onAppStopped, so no lifecycle event reaches the native side
     * after the stop.
     */
    private fun stopHeartbeat() {
        if (!initialized.get()) {
            return
        }
        AppLifecycleMonitor.removeCallback(lifecycleCallback)
        TapHeartbeatRemote.onAppStopped()
        started.set(false)
        Logger.d(logTag, "stop")
    }

    fun setEnabled(enable: Boolean) {
        if (!initialized.get()) {
            return
        }
        // Only changes of state act. For example, calling setEnabled(true) twice calls
        // startHeartbeat once, so a failed start is retried only through onForeground and not by
        // calling again.
        if (enabled.get() == enable) {
            return
        }
        Logger.d(logTag, "TapHeartbeat enable = $enable")
        enabled.set(enable)
        if (enable) {
            startHeartbeat()
        } else {
            stopHeartbeat()
        }
    }

    fun isRunning(): Boolean {
        if (!initialized.get()) {
            return false
        }
        return started.get()
    }

    private class LifecycleCallback : LifecycleCallbacks {
        override fun onBackground(context: Context) {
            super.onBackground(context)
            // Checks enabled as well, so no event is forwarded once the heartbeat has been
            // disabled.
            if (!initialized.get() || !enabled.get()) {
                return
            }
            // 进入后台
            Logger.d(logTag, "onBackground")
            TapHeartbeatRemote.onBackground()
        }

        override fun onForeground(context: Context) {
            super.onForeground(context)
            if (!initialized.get() || !enabled.get()) {
                return
            }
            // A start that failed in startHeartbeat is retried here, and started is set once it
            // succeeds, so later returns to the foreground send only onForeground.
            if (started.get()) {
                // 回到前台
                Logger.d(logTag, "onForeground")
                TapHeartbeatRemote.onForeground()
            } else {
                // 首次回到前台
                Logger.d(logTag, "onAppStarted")
                val code = TapHeartbeatRemote.onAppStarted(heartbeatParams.toString())
                if (code == 0) {
                    started.set(true)
                }
                // Sent even when onAppStarted returned non-zero, so the native side sees the
                // foreground event either way.
                TapHeartbeatRemote.onForeground()
            }
        }
    }

    fun login(openId: String?) {
        if (!initialized.get()) {
            return
        }
        // The open id stored by initialize counts too, so logging in with the device's own open id
        // sends nothing, and neither does a second login("a").
        if (openId.isNullOrEmpty() || this.openId == openId) {
            Logger.d(logTag, "openId 非法或者与当前一致 currentOpenId = ${this.openId} , openId = $openId")
            return
        }
        this.openId = openId
        Logger.d(logTag, "login, openId = $openId")
        JSONObject().also {
            it.put("open_id", openId)
            TapHeartbeatRemote.onLogin(it.toString())
        }
    }

    fun logout() {
        if (!initialized.get()) {
            return
        }
        // Clearing the id lets the next login with the same id reach onLogin again.
        openId = null
        Logger.d(logTag, "logout")
        TapHeartbeatRemote.onLogout()
    }

    fun setExtraParams(extraParams: String) {
        if (!initialized.get()) {
            return
        }
        Logger.d(logTag, "setExtraParams = $extraParams")
        // The string is forwarded unchanged, while the setters below each send a one-key JSON
        // object through the same call.
        TapHeartbeatRemote.setExtraParams(extraParams)
    }

    fun setGaid(gaid: String?) {
        if (!initialized.get()) {
            return
        }
        Logger.d(logTag, "setGAID = $gaid")
        JSONObject().also {
            // A null value becomes an empty string, so setGaid(null) sends {"gaid":""}.
            it.put("gaid", gaid ?: "")
            TapHeartbeatRemote.setExtraParams(it.toString())
        }
    }

    fun setGameUserId(gameUserId: String?) {
        if (!initialized.get()) {
            return
        }
        Logger.d(logTag, "setGameUserId = $gameUserId")
        JSONObject().also {
            it.put("game_user_id", gameUserId ?: "")
            TapHeartbeatRemote.setExtraParams(it.toString())
        }
    }

    /**
     * Public, and also called by the GID callback and at the end of initialize.
     */
    fun setGid(gid: String?) {
        if (!initialized.get()) {
            return
        }
        Logger.d(logTag, "setGid = $gid")
        JSONObject().also {
            it.put("gid", gid ?: "")
            TapHeartbeatRemote.setExtraParams(it.toString())
        }
    }

    fun setOaid(oaid: String?) {
        if (!initialized.get()) {
            return
        }
        Logger.d(logTag, "setOAID = $oaid")
        JSONObject().also {
            it.put("oaid", oaid ?: "")
            TapHeartbeatRemote.setExtraParams(it.toString())
        }
    }
}
