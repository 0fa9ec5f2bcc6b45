/*
 * Reads device and app facts straight from Android on each call: build constants, display size,
 * storage and memory, telephony data and two environment checks. Only the IMEI read is wrapped, so
 * a missing permission gives null there instead of an exception. isSandbox splits the files path
 * on "/data/": "/data/user/0/p/files" gives two parts and false, while a path holding a second
 * "/data/" gives three parts and true. isCloud reads the sticky battery broadcast without
 * registering a receiver. No broadcast gives false, and only an explicit EXTRA_PRESENT of false
 * gives true.
 */
package com.taptap.sdk.kit.internal.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import com.taptap.sdk.kit.internal.TapTapKit

/** Device facts read from Android's APIs; sizes in bytes. */
object DeviceInfo {
    @JvmStatic
    fun getDeviceBrand(): String = Build.BRAND

    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL

    /** Width and height of the display, in pixels. */
    @JvmStatic
    fun getDeviceSize(context: Context): IntArray =
        context.resources.displayMetrics.let { intArrayOf(it.widthPixels, it.heightPixels) }

    @JvmStatic
    fun getSystemVersion(): String = Build.VERSION.RELEASE

    /** The mobile network operator's name. */
    @JvmStatic
    fun getProvider(context: Context): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName

    /**
     * versionName may be null when the manifest sets none.
     */
    @JvmStatic
    fun getAppVersion(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Long {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // longVersionCode exists from API 28; older devices fall back to the int versionCode.
        return if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
    }

    /** The primary ABI, e.g. arm64-v8a. */
    @JvmStatic
    fun getCpu(): String? = Build.SUPPORTED_ABIS.firstOrNull()

    /**
     * All supported ABIs, comma-separated, with the preferred ABI first.
     */
    @JvmStatic
    fun getCpuAbis(): String = Build.SUPPORTED_ABIS.joinToString(",")

    /** Free internal storage. */
    @JvmStatic
    fun getRom(): Long = StatFs(Environment.getDataDirectory().path).availableBytes

    /** Free memory. */
    @JvmStatic
    fun getRam(context: Context): Long = memoryInfo(context).availMem

    /**
     * Total size of the volume holding filesDir, whereas getRom reads the free space of the data
     * directory.
     */
    @JvmStatic
    fun getTotalRom(context: Context): Long = StatFs(context.filesDir.path).totalBytes

    @JvmStatic
    fun getTotalRam(context: Context): Long = memoryInfo(context).totalMem

    @JvmStatic
    fun getHardware(): String = Build.HARDWARE

    @JvmStatic
    fun getOsType(): String = "Android"

    /** The IMEI, null where the app may not read it. */
    @JvmStatic
    fun getDeviceId1(context: Context): String? = runCatching {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.imei
    }.getOrNull()

    /** True when the app runs inside another app's container: its files dir nests a second data dir. */
    @JvmStatic
    fun isSandbox(): Boolean = TapTapKit.getContext().filesDir.path.split("/data/").size > 2

    /** True on a device with no battery, as cloud-gaming machines are. */
    @JvmStatic
    fun isCloud(): Boolean = TapTapKit.getContext()
        .registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        ?.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true) == false

    private fun memoryInfo(context: Context): ActivityManager.MemoryInfo {
        // Each call takes a fresh snapshot, so getRam and getTotalRam may read different moments.
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return info
    }
}
