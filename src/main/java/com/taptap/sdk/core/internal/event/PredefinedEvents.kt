/*
 * Builds the SDK's predefined analytics events and passes each one to TapEventLogger.logEvent,
 * along with an EventType and, for TRACK events, an event name. Durations arrive in milliseconds
 * and are cut to whole seconds before logging; a duration under one second is not logged. The
 * charge methods write the order fields into the purchase's own properties object when it has one.
 * The user_* methods call TapEventLogger.requireUser before logging, while the device_* methods
 * log directly.
 */
package com.taptap.sdk.core.internal.event

import com.taptap.sdk.core.TapTapPurchasedEvent
import com.taptap.sdk.core.internal.bean.TapUserDurationBean
import org.json.JSONObject

object PredefinedEvents {
    private const val TAG = "TapPredefinedEvents"

    /**
     * track 链上报游戏时长事件
     */
    @JvmStatic
    fun trackPlayDuration(timeSpent: Long) {
        // Integer division truncates toward zero: 1_999 ms gives 1, and 999 ms gives 0, so nothing
        // is logged. A negative input is also dropped by the check below.
        val duration = timeSpent / 1_000
        if (duration > 0) {
            JSONObject().also { timeSpentBody ->
                timeSpentBody.put("duration", duration)
                TapEventLogger.logEvent(EventType.TRACK, "device_play_game", true, timeSpentBody)
            }
        }
    }

    /**
     * track 链上报充值事件
     */
    @JvmStatic
    fun trackChargeImmediately(purchasedEvent: TapTapPurchasedEvent) {
        // When the event already has properties, the order fields are written into that same
        // object rather than into a copy. Otherwise they go into a new empty object.
        val properties = purchasedEvent.properties ?: JSONObject()
        properties.putSafely("order_id", purchasedEvent.orderId)
        properties.putSafely("product", purchasedEvent.productName)
        properties.putSafely("amount", purchasedEvent.amount)
        properties.putSafely("currency_type", purchasedEvent.currencyType)
        properties.putSafely("payment", purchasedEvent.paymentMethod)
        // This is identical to trackPurchase and trackCharge except that it passes false, not
        // true, as the fourth logEvent argument.
        TapEventLogger.logEvent(EventType.TRACK, "charge", false, properties)
    }

    /**
     * track 链上报各个用户上号时长事件
     */
    @JvmStatic
    fun trackUserDurations(userDurations: List<TapUserDurationBean>?) {
        // A null list logs nothing. Each user with at least one full second logs its own play_game
        // event under that user's userId.
        userDurations?.forEach {
            // Each user's value is truncated to seconds independently, so a user with 999 ms is
            // skipped even if other users are logged.
            val duration = it.duration / 1_000
            if (duration > 0) {
                val timeSpentBody = JSONObject()
                timeSpentBody.put("duration", duration)
                TapEventLogger.logEvent(EventType.TRACK, "play_game", true, timeSpentBody, it.userId)
            }
        }
    }

    /**
     * user_add 改变用户数值
     */
    @JvmStatic
    fun trackUserAdd(properties: JSONObject?) {
        // requireUser runs first and receives the operation name. The user_* methods pass their
        // properties through unchanged, including null.
        TapEventLogger.requireUser("userAdd")
        TapEventLogger.logEvent(EventType.USER_ADD, null, false, properties)
    }

    /**
     * user_initialise 用户首次赋值
     */
    @JvmStatic
    fun trackUserInitialise(properties: JSONObject?) {
        TapEventLogger.requireUser("userInitialise")
        TapEventLogger.logEvent(EventType.USER_INITIALISE, null, false, properties)
    }

    /**
     * user_update 用户更新
     */
    @JvmStatic
    fun trackUserUpdate(properties: JSONObject?) {
        TapEventLogger.requireUser("userUpdate")
        TapEventLogger.logEvent(EventType.USER_UPDATE, null, false, properties)
    }

    /**
     * track 链上报充值事件
     */
    fun trackPurchase(purchasedEvent: TapTapPurchasedEvent) {
        val properties = purchasedEvent.properties ?: JSONObject()
        properties.putSafely("order_id", purchasedEvent.orderId)
        properties.putSafely("product", purchasedEvent.productName)
        properties.putSafely("amount", purchasedEvent.amount)
        properties.putSafely("currency_type", purchasedEvent.currencyType)
        properties.putSafely("payment", purchasedEvent.paymentMethod)
        // The body matches trackCharge. Neither method is @JvmStatic, so Java callers must reach
        // them through PredefinedEvents.INSTANCE.
        TapEventLogger.logEvent(EventType.TRACK, "charge", true, properties)
    }

    /**
     * track 链上报充值事件
     */
    fun trackCharge(purchasedEvent: TapTapPurchasedEvent) {
        val properties = purchasedEvent.properties ?: JSONObject()
        properties.putSafely("order_id", purchasedEvent.orderId)
        properties.putSafely("product", purchasedEvent.productName)
        properties.putSafely("amount", purchasedEvent.amount)
        properties.putSafely("currency_type", purchasedEvent.currencyType)
        properties.putSafely("payment", purchasedEvent.paymentMethod)
        TapEventLogger.logEvent(EventType.TRACK, "charge", true, properties)
    }

    /**
     * device_add 改变设备数值
     */
    @JvmStatic
    fun trackDeviceAdd(properties: JSONObject?) {
        // Device-level events pass a null event name. The EventType alone distinguishes add,
        // initialise and update.
        TapEventLogger.logEvent(EventType.DEVICE_ADD, null, false, properties)
    }

    /**
     * device_initialise 设备首次赋值
     */
    @JvmStatic
    fun trackDeviceInitialise(properties: JSONObject?) {
        TapEventLogger.logEvent(EventType.DEVICE_INITIALISE, null, false, properties)
    }

    /**
     * device_update 设备更新
     */
    @JvmStatic
    fun trackDeviceUpdate(properties: JSONObject?) {
        TapEventLogger.logEvent(EventType.DEVICE_UPDATE, null, false, properties)
    }

    /**
     * track 链上报设备登录事件
     */
    @JvmStatic
    fun trackDeviceLogin(properties: JSONObject?) {
        // The login events are TRACK events with fixed names. The caller's properties, which may
        // be null, are passed on without changes.
        TapEventLogger.logEvent(EventType.TRACK,"device_login", true, properties)
    }

    /**
     * track 链上报用户登录事件
     */
    @JvmStatic
    fun trackUserLogin(properties: JSONObject?) {
        TapEventLogger.logEvent(EventType.TRACK,"user_login", true, properties)
    }
}
