package com.taptap.sdk.core.internal.uitl

import com.taptap.sdk.kit.internal.TapTapKit
import log.Logger
import openlog.OpenlogClient
import registry.ServiceRegistry

/**
 * Core SDK 端上埋点工具类
 */
object OpenlogHelper {

    private const val LOG_TAG = "TapOpenlogHelper-core"

    // 通过 TapTapOpenlog 模块获取 Openlog 实例
    private val openlog: OpenlogClient? by lazy {
        val parameters = mapOf(
            "project" to "TapSDKCore",
            "projectVersion" to "4.3.12"
        )
        ServiceRegistry.getService("TapTapOpenlog")?.execute(
            TapTapKit.getContext(),
            "obtainOpenlog",
            parameters
        ) as? OpenlogClient
    }

    /**
     * 埋点。添加异常处理，防止业务阻塞
     *
     * @param action 操作步骤ID。
     * @param block 参数提供者。
     */
    fun record(action: String, block: () -> Map<String, String>) {
        // A throwing provider is logged and the action is still reported with an empty map.
        var map: Map<String, String> = HashMap()
        try {
            map = block()
        } catch (e: Exception) {
            Logger.error(LOG_TAG, throwable = e)
        }
        this.openlog?.logEvent(action, map)
    }

    /**
     * 获取参数并上报。参数为空时上报空 Map
     *
     * @param action 操作步骤ID。
     * @param supplier 参数提供者。
     */
    fun recordOrEmpty(action: String, supplier: (() -> Map<String, String>)? = null) {
        var map: Map<String, String> = HashMap()
        try {
            // A missing supplier and a failing one both report an empty map, through logModuleEvent.
            map = supplier?.invoke() ?: emptyMap()
        } catch (e: Exception) {
            Logger.error(LOG_TAG, throwable = e)
        }
        this.openlog?.logModuleEvent(action, map)
    }
}
