/*
 * Single access point for device and user identifiers. The install UUID and the device id are
 * random UUIDs made on first use and kept in one preferences file under separate keys. Hardware
 * ids come from Android and read as null where the app may not read them. OAID and GAID always
 * answer null, and their query callbacks run at once on the caller's thread.
 */
package com.taptap.sdk.kit.internal.identifier

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.taptap.sdk.kit.internal.TapTapKit
import registry.ServiceRegistry
import java.util.UUID

/** The advertising id that Google Play services give. */
class GaidInfo(private val id: String?) {
    fun getId(): String? = id
}

/** Device ids; no OAID or GAID provider exists here, so those answer null. */
object DeviceIdentifier {
    private const val PREFS_NAME = "com.taptap.sdk.DeviceIdentifier"

    @Volatile
    private var oaidCert: String? = null

    @Volatile
    private var openId: String? = null

    @Volatile
    private var gameUserId: String? = null

    @JvmStatic
    fun getInstallUuid(): String = keptUuid(TapTapKit.getContext(), "install_uuid")

    @JvmStatic
    fun getDeviceId(context: Context): String = keptUuid(context, "device_id")

    @JvmStatic
    fun getAndroidId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /** The hardware serial, null where the app may not read it. */
    @JvmStatic
    fun getDeviceId5(context: Context): String? = runCatching { Build.getSerial() }.getOrNull()

    @JvmStatic
    fun getOaid(): String? = null

    @JvmStatic
    fun queryOaid(callback: (String?) -> Unit) {
        callback(null)
    }

    @JvmStatic
    fun getGaidInfo(): GaidInfo? = null

    @JvmStatic
    fun queryGaid(callback: (GaidInfo?) -> Unit) {
        callback(null)
    }

    @JvmStatic
    fun setOaidCert(cert: String?) {
        oaidCert = cert
    }

    @JvmStatic
    fun getOpenId(): String? = openId

    @JvmStatic
    fun setOpenId(openId: String?) {
        this.openId = openId
    }

    @JvmStatic
    fun setGameUserId(gameUserId: String?) {
        this.gameUserId = gameUserId
    }

    @JvmStatic
    fun getGid(): String? {
        // Null when no TapTapGid service is registered or when the service returns anything other
        // than a String; throws before init.
        return ServiceRegistry.getService("TapTapGid")
            ?.execute(TapTapKit.getContext(), "getGid", emptyMap()) as? String
    }

    /** A UUID made on first call and kept in SharedPreferences. */
    @Synchronized
    private fun keptUuid(context: Context, key: String): String {
        // Synchronized, so two first calls for one key cannot store two different UUIDs; unlike
        // the GID, these UUIDs keep their dashes.
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(key, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(key, it).apply() }
    }
}
