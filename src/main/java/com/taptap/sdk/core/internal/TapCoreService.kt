/*
 * Exposes the core module through the ITapAutoService contract; AutoService generates the
 * ServiceLoader entry that lists this class. It turns a JSON options string into TapTapSdkOptions.
 * Through execute it handles two string-named commands: recording a purchase event, or returning
 * one achievement link from SdkConfigManager's gate-keeper config.
 */
package com.taptap.sdk.core.internal

import android.content.Context
import com.google.auto.service.AutoService
import com.taptap.sdk.core.TapTapPurchasedEvent
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.core.internal.event.PredefinedEvents
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.internal.json.JsonHolder
import com.taptap.sdk.kit.internal.service.ITapAutoService
import kotlinx.serialization.decodeFromString
import log.Logger

@AutoService(ITapAutoService::class)
class TapCoreService : ITapAutoService {
    companion object {
        private const val TRACK_PAYMENT_PURCHASE_METHOD = "trackPaymentPurchase"
        private const val GET_ACHIEVEMENT_URL_METHOD = "getAchievementUrl"
    }

    override val moduleName: String
        get() = "TapTapCore"

    /**
     * Blank or empty input gives null without parsing. Malformed JSON is logged under the TapJson
     * tag and also gives null, so callers get null rather than an exception.
     */
    override fun parseOptionFromString(optionString: String): ITapTapOptionsInternal? {
        if (optionString.isBlank()) {
            return null
        }

        var result: ITapTapOptionsInternal? = null
        if (optionString.isNotEmpty()) {
            try {
                result = JsonHolder.json.decodeFromString<TapTapSdkOptions>(optionString)
            } catch (e: Exception) {
                Logger.error("TapJson", throwable = e)
            }
        }
        return result
    }

    override fun execute(
        context: Context,
        methodName: String,
        parameters: Map<String, Any?>
    ): Any? {
        // The base implementation runs first and its return value is discarded.
        super.execute(context, methodName, parameters)
        when {
            // Nothing is recorded unless the purchase entry holds a TapTapPurchasedEvent, and this
            // branch always returns null.
            methodName == TRACK_PAYMENT_PURCHASE_METHOD -> {
                (parameters["purchase"] as? TapTapPurchasedEvent)?.let {
                    PredefinedEvents.trackCharge(it)
                }
            }

            methodName == GET_ACHIEVEMENT_URL_METHOD -> {
                val type = parameters["type"]
                // Any type other than "webview" or "uri", including a missing or non-string one,
                // falls back to url. A missing url or achievement section gives null.
                return when {
                    type == "webview" -> {
                        SdkConfigManager.gateKeeper.url?.achievement?.webview
                    }

                    type == "uri" -> {
                        SdkConfigManager.gateKeeper.url?.achievement?.uri
                    }

                    else -> {
                        SdkConfigManager.gateKeeper.url?.achievement?.url
                    }
                }
            }
        }
        return null
    }
}
