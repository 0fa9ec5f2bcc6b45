/*
 * Public event API: user identity goes to both the event logger and the play-game tracker, plain
 * events go to the logger as TRACK events, and purchases go straight to immediate charge tracking.
 * In setUserId the user is set in both places before the login event is tracked. clearUser resets
 * both places.
 */
package com.taptap.sdk.core

import com.taptap.sdk.core.internal.event.EventType
import com.taptap.sdk.core.internal.event.PredefinedEvents
import com.taptap.sdk.core.internal.event.TapEventLogger
import com.taptap.sdk.core.internal.event.playgame.PlayGameTracker
import org.json.JSONObject

object TapTapEvent {

    /**
     * Sets the user of later events and logs a user_login event with the properties.
     */
    @JvmStatic
    fun setUserId(userId: String, properties: JSONObject?) {
        TapEventLogger.setUserId(userId)
        PlayGameTracker.setUserId(userId)
        PredefinedEvents.trackUserLogin(properties)
    }

    @JvmStatic
    fun clearUser() {
        TapEventLogger.clearUser()
        // The tracker has no clear call; null stands for no user.
        PlayGameTracker.setUserId(null)
    }

    @JvmStatic
    fun logEvent(eventName: String?, properties: JSONObject?) {
        TapEventLogger.logEvent(EventType.TRACK, eventName, false, properties)
    }

    @JvmStatic
    fun logPurchasedEvent(event: TapTapPurchasedEvent) {
        PredefinedEvents.trackChargeImmediately(event)
    }

    interface TapEventDynamicProperties {
        val dynamicProperties: JSONObject?
    }
}
