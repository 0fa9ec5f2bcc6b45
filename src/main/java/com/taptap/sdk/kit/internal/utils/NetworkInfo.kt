/*
 * Reports the device's current connection as short labels: getNetworkType names its transport,
 * getMobileType its cellular generation, and isNetworkAvailable only whether it is connected. All
 * three read the active NetworkInfo afresh through active() on every call, so nothing is cached
 * and each answer reflects the moment of the call. The NetworkInfo API is deprecated, which is why
 * the object suppresses deprecation warnings.
 */
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/** The active connection, read from ConnectivityManager. */
@Suppress("DEPRECATION")
object NetworkInfo {
    /** "wifi", "mobile", "ethernet", "other", or "none" when not connected. */
    @JvmStatic
    fun getNetworkType(context: Context): String {
        val info = active(context)
        return when {
            // Checked first, so a missing or not yet connected network reads as "none" before its
            // type is looked at.
            info == null || !info.isConnected -> "none"
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            info.type == ConnectivityManager.TYPE_MOBILE -> "mobile"
            info.type == ConnectivityManager.TYPE_ETHERNET -> "ethernet"
            else -> "other"
        }
    }

    /** "2G" to "5G" on a mobile connection, null otherwise or when unknown. */
    @JvmStatic
    fun getMobileType(context: Context): String? {
        val info = active(context)
        if (info == null || !info.isConnected || info.type != ConnectivityManager.TYPE_MOBILE) return null
        // Groups subtypes by generation. For example, NETWORK_TYPE_HSPAP falls in the 3G group,
        // and an unlisted subtype such as NETWORK_TYPE_UNKNOWN yields null.
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
            // IWLAN is counted with LTE as 4G.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4G"
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            else -> null
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean = active(context)?.isConnected == true

    /**
     * Looks up ConnectivityManager on each call; the result is null when no network is active.
     */
    private fun active(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
}
