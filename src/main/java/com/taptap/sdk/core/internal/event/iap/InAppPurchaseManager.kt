/*
 * Gate for purchases reported automatically: off by default and switched by setEnable from any
 * thread through an atomic flag. A call made while disabled drops the purchase instead of queueing
 * it.
 */
package com.taptap.sdk.core.internal.event.iap

import com.taptap.sdk.core.TapTapPurchasedEvent
import com.taptap.sdk.core.internal.event.PredefinedEvents
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Automatic purchase tracking: a purchase handed over is logged only while enabled.
 */
object InAppPurchaseManager {
    private val enabled = AtomicBoolean(false)

    fun setEnable(enable: Boolean) {
        enabled.set(enable)
    }

    fun trackPurchase(event: TapTapPurchasedEvent) {
        if (enabled.get()) {
            PredefinedEvents.trackPurchase(event)
        }
    }
}
