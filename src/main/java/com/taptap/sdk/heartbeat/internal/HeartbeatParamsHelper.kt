/*
 * Assembles the JSON start-up configuration for the heartbeat module from SDK settings and device
 * and app information. getHeartbeatParams fills the top-level fields: region, logging, version,
 * data directory, environment, user agent and client credentials. It nests the object built by
 * buildCommonParams under the "common" key. As a side effect it creates the tapsdk directory under
 * the app's files directory, so a call may touch disk.
 */
package com.taptap.sdk.heartbeat.internal

import android.content.Context
import com.taptap.sdk.kit.internal.identifier.DeviceIdentifier
import com.taptap.sdk.kit.internal.utils.DeviceInfo
import com.taptap.sdk.kit.internal.utils.NetworkInfo
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.kit.internal.utils.localize.LocaleHelper
import org.json.JSONObject
import java.io.File
import java.util.TimeZone

internal object HeartbeatParamsHelper {
    private const val TAG = "TapHeartbeatParamsHelper"
    private const val SDK_DIR_NAME = "tapsdk"
    private const val ENV_LOCAL = "local"
    private const val ENV_SANDBOX = "sandbox"
    private const val ENV_CLOUD = "cloud"
    private const val PN_NAME = "TapSDK"

    /**
     * 构建 heartbeat 启动所需的点参
     *
     * @param context 上下文
     * @return 启动参数 JSON
     */
    @JvmStatic
    fun getHeartbeatParams(context: Context): JSONObject {
        val params = JSONObject()

        params.put("region", TapHeartbeatSdk.regionType)
        params.put("log_to_console", 0) // if log to console
        params.put("log_level", 1)
        params.put("platform", "Android")

        params.put("tapsdk_version", "4.3.12")
        params.put("tapsdk_artifact", PlatformXUA.getTrackSDKArtifact())

        // The directory is created before its path is reported, so the receiver normally gets a
        // path that exists; if the directory is already there, nothing is done.
        val dataDir = File(context.filesDir, SDK_DIR_NAME)
        if (dataDir.exists().not()) {
            dataDir.mkdirs()
        }

        params.put("data_dir", dataDir.absolutePath) // local sdk data directory

        // Sandbox is checked first, so a device that reports both sandbox and cloud is labelled
        // "sandbox"; when it reports neither, the value falls back to "local".
        val env =
            if (DeviceInfo.isSandbox()) ENV_SANDBOX else if (DeviceInfo.isCloud()) ENV_CLOUD else ENV_LOCAL
        params.put("env", env)

        params.put("ua", PlatformXUA.getTrackUA())

        // The values TapHeartbeatSdk holds at the moment of the call are copied into the JSON, so
        // later changes to them do not reach an object that was already built.
        val clientId = TapHeartbeatSdk.clientId
        val clientToken = TapHeartbeatSdk.clientToken
        params.put("client_id", clientId)
        params.put("client_token", clientToken)

        params.put("common", buildCommonParams(context))

        return params
    }

    /**
     * 构建附加公参
     *
     * @param context 上下文
     * @return 公参 JSON
     */
    @JvmStatic
    private fun buildCommonParams(context: Context): JSONObject {
        val commonParams = JSONObject()

        commonParams.put("pn", PN_NAME)
        // Numeric values such as this version code and the memory and storage figures below are
        // sent as strings through toString().
        commonParams.put("app_version_code", DeviceInfo.getVersionCode(context).toString())
        commonParams.put("app_version", DeviceInfo.getAppVersion(context))
        commonParams.put("app_package_name", context.packageName)

        commonParams.put("install_uuid", DeviceIdentifier.getInstallUuid())
        commonParams.put("device_id", DeviceIdentifier.getDeviceId(context))
        commonParams.put("android_id", DeviceIdentifier.getAndroidId(context))

        commonParams.put("dv", DeviceInfo.getDeviceBrand())
        commonParams.put("md", DeviceInfo.getDeviceModel())
        commonParams.put("hardware", DeviceInfo.getHardware())
        commonParams.put("cpu", DeviceInfo.getCpu())
        commonParams.put("cpu_abis", DeviceInfo.getCpuAbis())

        commonParams.put("network_type", NetworkInfo.getNetworkType(context))
        commonParams.put("mobile_type", NetworkInfo.getMobileType(context))

        commonParams.put("os", DeviceInfo.getOsType())
        commonParams.put("sv", DeviceInfo.getSystemVersion())
        // The result is read as an array of at least two elements: index 0 becomes width and index
        // 1 becomes height, both as strings.
        val size = DeviceInfo.getDeviceSize(context)
        commonParams.put("width", size[0].toString())
        commonParams.put("height", size[1].toString())
        commonParams.put("timezone", TimeZone.getDefault().id)

        commonParams.put("rom", DeviceInfo.getRom().toString())
        commonParams.put("ram", DeviceInfo.getRam(context).toString())
        commonParams.put("total_rom", DeviceInfo.getTotalRom(context).toString())
        commonParams.put("total_ram", DeviceInfo.getTotalRam(context).toString())

        commonParams.put("sdk_locale", LocaleHelper.currentLocale().language)

        return commonParams
    }
}
