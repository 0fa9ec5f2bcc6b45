/*
 * Keeps the gatekeeper config that turns auto events and heartbeat on or off. initialize first
 * loads the last saved answer, so the switches reflect the previous run at once. It then asks the
 * gatekeeper on a single background thread; a good answer replaces the config, is saved for the
 * next start and runs the heartbeat action. Until then, or if the request fails, the saved or
 * default config stays in force; the default has every switch null and therefore on.
 */
package com.taptap.sdk.core.internal

import android.content.Context
import android.content.SharedPreferences
import com.taptap.sdk.core.internal.bean.TapGatekeeper
import com.taptap.sdk.kit.internal.http.HttpClient
import com.taptap.sdk.kit.internal.http.asCall
import com.taptap.sdk.kit.internal.http.call.HttpCall
import com.taptap.sdk.kit.internal.json.JsonHolder
import java.util.concurrent.Executors
import kotlinx.serialization.decodeFromString
import log.Logger
import org.json.JSONObject

/**
 * Holds the gatekeeper config: the one kept on the device at first, then the one the gatekeeper
 * answers.
 */
object SdkConfigManager {
    private const val TAG = "SdkConfigManager"
    private const val PREFS_NAME = "tapsdk_core_config"
    private const val KEY_GATEKEEPER = "gatekeeper"
    private const val GATEKEEPER_PATH = "sdk-core/v1/gatekeeper"

    /**
     * One thread, so fetches queued by repeated initialize calls run one after another.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private var initHeartbeatAction: (() -> Unit)? = null
    private var freshReceived = false

    @Volatile
    var gateKeeper = TapGatekeeper()
        private set

    // A switch left null counts as on.
    val isAutoEventEnabled: Boolean
        get() = gateKeeper.switch?.autoEvent != false

    val isHeartbeatEnable: Boolean
        get() = gateKeeper.switch?.heartbeat != false

    fun initialize(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.getString(KEY_GATEKEEPER, null)?.let { text -> decode(text)?.let { gateKeeper = it } }
        executor.execute { fetchGatekeeper(prefs) }
    }

    /**
     * The action runs each time a fresh config arrives; set after one already arrived, it runs at
     * once.
     */
    @Synchronized
    fun setInitHeartbeatAction(action: () -> Unit) {
        initHeartbeatAction = action
        // The flag and the action are read and written under the same lock as applyFresh. An
        // action set once, before or after the first answer, therefore runs once for it: either
        // here on the caller's thread or in applyFresh on the fetch thread.
        if (freshReceived) {
            action()
        }
    }

    @Synchronized
    private fun applyFresh(fresh: TapGatekeeper) {
        gateKeeper = fresh
        freshReceived = true
        initHeartbeatAction?.invoke()
    }

    private fun fetchGatekeeper(prefs: SharedPreferences) {
        try {
            val options = TapTapSdkInner.getSdkOptionsOrThrow()
            val baseUrl = if (options.region == 1) {
                "https://tapsdk.ap-sg.tapapis.com/"
            } else {
                "https://tapsdk.tapapis.cn/"
            }
            val client = HttpClient.newBuilder("TapSDKCore", "4.3.12").baseUrl(baseUrl).build()
            val body = JSONObject()
                .put("client_id", options.clientId)
                .put("platform", "Android")
                .put("sdk_version", "4.3.12")
                .toString()
                .toByteArray()
            val result = HttpCall.Executor.execute(client.post(GATEKEEPER_PATH, "application/json") { body }.asCall())
            val text = result.getOrThrow()
            // Only text that decodes is saved, so an answer that cannot be decoded never replaces
            // the stored config.
            val fresh = decode(text) ?: return
            prefs.edit().putString(KEY_GATEKEEPER, text).apply()
            applyFresh(fresh)
        } catch (e: Exception) {
            Logger.error(TAG, "gatekeeper request failure", e)
        }
    }

    private fun decode(text: String): TapGatekeeper? {
        return try {
            JsonHolder.json.decodeFromString<TapGatekeeper>(text)
        } catch (e: Exception) {
            Logger.error(TAG, "gatekeeper decode failure", e)
            null
        }
    }
}
