/*
 * Fills a caller-supplied JSONObject with device, system, network, app, channel and identifier
 * values read from DeviceInfo, NetworkInfo, BrandInfo, DeviceIdentifier and the SDK options. Each
 * value is written through putSafely, so keys already in the object are replaced. Options are read
 * through getSdkOptionsOrThrow, so the SDK must already hold its options when this runs. In the
 * code shown, TapEventLogger.initialize calls it once to build the general parameters that every
 * track event copies.
 */
package com.taptap.sdk.core.internal.event

import android.content.Context
import android.os.Build
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.kit.internal.identifier.DeviceIdentifier
import com.taptap.sdk.kit.internal.utils.BrandInfo
import com.taptap.sdk.kit.internal.utils.DeviceInfo
import com.taptap.sdk.kit.internal.utils.NetworkInfo
import java.util.Locale
import org.json.JSONObject

internal object CommonParameters {

    fun fillCommonParameters(context: Context, parameter: JSONObject) {
        // 平台
        parameter.putSafely("os", "Android")
        // 设备品牌
        parameter.putSafely("dv", DeviceInfo.getDeviceBrand())
        // 设备型号
        parameter.putSafely("md", DeviceInfo.getDeviceModel())
        // With org.json, putting a null value removes the key instead of storing null, so any
        // getter here that returns null leaves its field out of the object.
        parameter.putSafely("install_uuid", DeviceIdentifier.getInstallUuid())
        // 手机屏幕分辨率 width height
        DeviceInfo.getDeviceSize(context).apply {
            parameter.putSafely("width", this[0])
            parameter.putSafely("height", this[1])
        }
        // 系统版本
        parameter.putSafely("sv", DeviceInfo.getSystemVersion())
        // 运营商
        parameter.putSafely("provider", DeviceInfo.getProvider(context))
        // 游戏版本，未设置时使用应用版本
        val gameVersion = TapTapSdkInner.getSdkOptionsOrThrow().gameVersion
        // A null or empty gameVersion falls back to the app version from DeviceInfo, so an empty
        // string never reaches app_version.
        if (gameVersion.isNullOrEmpty()) {
            parameter.putSafely("app_version", DeviceInfo.getAppVersion(context))
        } else {
            parameter.putSafely("app_version", gameVersion)
        }
        // SDK 版本号（游戏集成的 TapSDK 版本）
        parameter.putSafely("sdk_version", "4.3.12")
        // 网络连接状态
        parameter.putSafely("network_type", NetworkInfo.getNetworkType(context))
        parameter.putSafely("mobile_type", NetworkInfo.getMobileType(context))
        parameter.putSafely("cpu", DeviceInfo.getCpu())
        parameter.putSafely("rom", DeviceInfo.getRom())
        parameter.putSafely("ram", DeviceInfo.getRam(context))
        parameter.putSafely("total_rom", DeviceInfo.getTotalRom(context))
        parameter.putSafely("total_ram", DeviceInfo.getTotalRam(context))
        parameter.putSafely("hardWare", DeviceInfo.getHardware())
        parameter.putSafely("lang_system", Locale.getDefault().language)
        parameter.putSafely("os_type", DeviceInfo.getOsType())
        // Both values are derived from the same Build.BRAND string, which is passed to the
        // BrandInfo helpers.
        BrandInfo.apply {
            Build.BRAND.let {
                parameter.putSafely("mos", getMobileOs(it))
                parameter.putSafely("mosv", getMobileOsVersion(it))
            }
        }

        parameter.putSafely("device_id5", DeviceIdentifier.getDeviceId5(context))
        // 渠道
        parameter.putSafely("channel", TapTapSdkInner.getSdkOptionsOrThrow().channel)
        parameter.putSafely("device_id1", DeviceInfo.getDeviceId1(context))
        parameter.putSafely("android_id", DeviceIdentifier.getAndroidId(context))
    }

}
