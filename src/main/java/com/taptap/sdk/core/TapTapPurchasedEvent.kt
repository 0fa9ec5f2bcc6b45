/*
 * Data for one purchase, passed to logPurchasedEvent or to automatic purchase tracking.
 */
package com.taptap.sdk.core

import org.json.JSONObject

class TapTapPurchasedEvent(
    val orderId: String,
    val productName: String,
    val amount: Long,
    val currencyType: String,
    val paymentMethod: String,
    val properties: JSONObject?,
)
