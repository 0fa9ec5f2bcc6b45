/*
 * Registers a module named "TapTapHeartbeat" as an ITapAutoService that passes setup and
 * string-named calls on to TapHeartbeatSdk. init hands the context and options to
 * TapHeartbeatSdk.initialize. execute picks a branch by methodName, reads that branch's value from
 * the parameter map with a safe cast, and calls the matching SDK method. Most branches reply with
 * one fixed confirmation string, isStart replies with the running state as text, and unknown names
 * reply null.
 */
package com.taptap.sdk.heartbeat.internal.service

import android.content.Context

import com.google.auto.service.AutoService
import com.taptap.sdk.heartbeat.internal.TapHeartbeatSdk
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.service.ITapAutoService

/**
 * TapHeartbeat 框架服务
 */
@AutoService(ITapAutoService::class)
class TapHeartbeatService : ITapAutoService {
    companion object {
        private const val TAG = "TapHeartbeatService"
        /**
         * Returned by every recognised branch except isStart, even when the expected parameter was
         * missing or had the wrong type.
         */
        private const val EXECUTED_MESSAGE = "TapHeartbeatService executed"

        // 方法名常量
        private const val METHOD_SET_GAME_USER_ID = "setGameUserId"
        private const val METHOD_SET_OAID = "setOaid"
        private const val METHOD_SET_GAID = "setGaid"
        private const val METHOD_ENABLE = "enable"
        private const val METHOD_IS_START ="isStart"
        private const val METHOD_LOGIN = "login"
        private const val METHOD_LOGOUT = "logout"
        private const val METHOD_SET_EXTRA_PARAMS = "setExtraParams"
    }

    override val moduleName = "TapTapHeartbeat"
    override fun init(
        context: Context,
        baseOptions: TapTapSdkBaseOptions,
        options: ITapTapOptionsInternal?
    ) : Boolean{
        // Runs the interface's base init before the SDK is initialized; its result is ignored and
        // this method always returns true.
        super.init(context, baseOptions, options)

        TapHeartbeatSdk.initialize(context, baseOptions, options)

        return true
    }

    override fun parseOptionFromString(optionString: String): ITapTapOptionsInternal? {
        // 不解析任何配置，直接返回 null
        return null
    }

    override fun execute(context: Context, methodName: String, parameters: Map<String, Any?>): Any? {
        super.execute(context, methodName, parameters)

        return when(methodName) {
            METHOD_ENABLE -> {
                // A missing key or a non-Boolean value leaves the state unchanged, so enable =
                // "true" (a String) does nothing.
                val enable = parameters["enable"] as? Boolean
                if (enable != null) {
                    TapHeartbeatSdk.setEnabled(enable)
                }
                EXECUTED_MESSAGE
            }
            METHOD_SET_EXTRA_PARAMS -> {
                val extraParams = parameters["extraParams"] as? String
                if (extraParams != null) {
                    TapHeartbeatSdk.setExtraParams(extraParams)
                }
                EXECUTED_MESSAGE
            }
            METHOD_LOGOUT -> {
                TapHeartbeatSdk.logout()
                EXECUTED_MESSAGE
            }
            METHOD_LOGIN -> {
                // Unlike enable, a missing or non-String openId is still passed to login as null.
                val openId = parameters["openId"] as? String
                TapHeartbeatSdk.login(openId)
                EXECUTED_MESSAGE
            }
            METHOD_IS_START -> {
                val state = TapHeartbeatSdk.isRunning()
                // Gives "true" or "false" as a String, not a Boolean.
                state.toString()
            }
            METHOD_SET_GAID -> {
                // A missing or non-String value is passed on as null; the oaid and gameUserId
                // branches do the same.
                val gaid = parameters["gaid"] as? String
                TapHeartbeatSdk.setGaid(gaid)
                EXECUTED_MESSAGE
            }
            METHOD_SET_OAID -> {
                val oaid = parameters["oaid"] as? String
                TapHeartbeatSdk.setOaid(oaid)
                EXECUTED_MESSAGE
            }
            METHOD_SET_GAME_USER_ID -> {
                val gameUserId = parameters["gameUserId"] as? String
                TapHeartbeatSdk.setGameUserId(gameUserId)
                EXECUTED_MESSAGE
            }
            else -> {
                // Unknown method names return null, which callers can tell apart from
                // EXECUTED_MESSAGE.
                null
            }
        }
    }
}
