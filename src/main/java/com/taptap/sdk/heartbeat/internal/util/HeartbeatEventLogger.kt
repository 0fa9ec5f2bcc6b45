package com.taptap.sdk.heartbeat.internal.util

import com.taptap.sdk.kit.internal.TapTapKit

import openlog.OpenlogClient
import registry.ServiceRegistry

/**
 * Heartbeat 专用事件日志工具类
 * 基于 OpenlogClient 的专门封装，提供便捷的事件上报接口
 */
internal object HeartbeatEventLogger {

    /**
     * Openlog 客户端，首次使用时通过 TapTapOpenlog 服务获取
     */
    private val openlog: OpenlogClient? by lazy {
        val service = ServiceRegistry.getService("TapTapOpenlog")
        val logMap = mapOf(
            "project" to "TapSDKCore",
            "projectVersion" to "4.3.12"
        )
        // Resolved only once; if the service is absent or returns no OpenlogClient, this stays
        // null and every log call is silently dropped.
        service?.execute(TapTapKit.getContext(), "obtainOpenlog", logMap) as? OpenlogClient
    }

    /**
     * 上报通用事件
     * @param action 事件名称
     * @param properties 事件属性
     */
    fun logEvent(action: String, properties: Map<String, String> = emptyMap()) {
        openlog?.logEvent(action, properties)
    }

    /**
     * 上报 Heartbeat 相关事件
     * @param action 事件名称，会自动添加 "heartbeat__" 前缀
     * @param properties 事件属性
     */
    fun logHeartbeatEvent(action: String, properties: Map<String, String> = emptyMap()) {
        // For example, action "start" is sent as module event "heartbeat__start".
        openlog?.logModuleEvent("heartbeat__$action", properties)
    }
}
