/*
 * Registers the kit's own module through the AutoService annotation. On init it sets up locale
 * handling from the region type and preferred language. On execute it maps a method name to an
 * identifier, store, user-agent or language update. Sign-in changes are also passed to the service
 * registered as TapTapHeartbeat, if there is one. Unknown method names and rejected parameters
 * fall through to a null result.
 */
package com.taptap.sdk.kit.internal.service

import android.content.Context

import com.google.auto.service.AutoService
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.identifier.DeviceIdentifier
import com.taptap.sdk.kit.internal.store.DataMemoryStore
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.kit.internal.utils.localize.LocaleHelper

import log.Logger

import registry.ServiceRegistry

@AutoService(ITapAutoService::class)
internal class TapKitService : ITapAutoService {

    /**
     * Callers must pass these exact names to execute, since the when block matches them by plain
     * string equality.
     */
    companion object {
        private const val openIdMethod = "setOpenId"
        private const val gameUserIdMethod = "setGameUserId"
        private const val dataMemoryPutMethod = "dataMemoryPut"
        private const val dataMemoryGetMethod = "dataMemoryGet"
        private const val setUserAgentMethod = "setUserAgent"
        private const val setPreferredLanguageMethod = "setPreferredLanguage"
    }

    override val moduleName = "TapTapKit"
    override fun init(
        context: Context,
        baseOptions: TapTapSdkBaseOptions,
        options: ITapTapOptionsInternal?
    ): Boolean {
        // The client token is masked so it does not end up in the log
        Logger.log(
            "TapTapService-${moduleName}", "Service start init : clientId = ${baseOptions.clientId}," +
                    " clientToken = *** , regionType =" +
                    " ${baseOptions.regionType} , preferredLanguage = ${baseOptions.preferredLanguage} , options = $options"
        )
        // LocaleHelper gets the region and the language here; the setPreferredLanguage method of
        // execute can pass a new language later.
        LocaleHelper.initialize(
            baseOptions.regionType,
            baseOptions.preferredLanguage
        )
        return true
    }

    /**
     * Always returns null, so this module reads no options from a string.
     */
    override fun parseOptionFromString(optionString: String): ITapTapOptionsInternal? {
        return null
    }

    override fun execute(
        context: Context,
        methodName: String,
        parameters: Map<String, Any?>
    ): Any? {
        Logger.log(
            "TapTapService-${moduleName}",
            "execute methodName = $methodName, parameters = $parameters"
        )
        // Parameters are read with safe casts, so a value of the wrong type is handled like a
        // missing one, as null.
        when (methodName) {
            openIdMethod -> {
                val openId = parameters["openId"] as? String
                DeviceIdentifier.setOpenId(openId)
                // A null or empty openId counts as a logout, sent with no parameters; otherwise
                // login is sent with the id, e.g. "abc" gives login with openId=abc. The safe call
                // skips both when no heartbeat service is registered.
                if (openId.isNullOrEmpty()) {
                    ServiceRegistry.getService("TapTapHeartbeat")
                        ?.execute(TapTapKit.getContext(), "logout", emptyMap<String, Any?>())
                } else {
                    ServiceRegistry.getService("TapTapHeartbeat")?.execute(
                        TapTapKit.getContext(),
                        "login",
                        mapOf("openId" to openId)
                    )
                }
            }

            gameUserIdMethod -> {
                val gameUserId = parameters["gameUserId"] as? String
                // Unlike openId, a null game user id is still stored and forwarded to the
                // heartbeat service under the same method name.
                DeviceIdentifier.setGameUserId(gameUserId)
                ServiceRegistry.getService("TapTapHeartbeat")?.execute(
                    TapTapKit.getContext(), gameUserIdMethod, mapOf("gameUserId" to gameUserId)
                )
            }

            dataMemoryPutMethod -> {
                val key = parameters["key"] as? String
                val value = parameters["value"] as? String
                // A null value is still stored; Unit is returned only after a put, so a missing or
                // empty key shows up as null.
                if (!key.isNullOrEmpty()) {
                    DataMemoryStore.put(key, value)
                    return Unit
                }
            }

            dataMemoryGetMethod -> {
                val key = parameters["key"] as? String
                // A missing or empty key yields null without touching the store.
                if (!key.isNullOrEmpty()) {
                    return DataMemoryStore.get(key)
                }
            }

            setUserAgentMethod -> {
                val key = parameters["key"] as? String
                val value = parameters["value"] as? String
                // Both key and value must be non-empty; the result is null either way.
                if (!key.isNullOrEmpty() && !value.isNullOrEmpty()) {
                    PlatformXUA.addUAInner(key, value)
                }
            }

            setPreferredLanguageMethod -> {
                val preferredLanguage = parameters["language"] as? String
                // Only null is rejected; an empty string is passed on.
                if (preferredLanguage != null) {
                    LocaleHelper.setPreferredLanguage(preferredLanguage)
                }
            }
        }
        return null
    }
}
