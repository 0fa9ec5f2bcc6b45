/*
 * Holds the SDK's process-wide state: the application context, the options, and a flag that turns
 * true only once initialize has finished every step. initialize validates the credentials, hands
 * them to TapTapKit, and starts the event logger and SdkConfigManager. It then applies the
 * auto-event and heartbeat switches, records a device-login event and flushes; later calls return
 * early. The getters and check methods throw until the state they need exists.
 */
package com.taptap.sdk.core.internal

import android.content.Context
import android.support.annotation.Keep
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.core.internal.event.PredefinedEvents
import com.taptap.sdk.core.internal.event.TapEventLogger
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.exception.TapSdkException
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException
import com.taptap.sdk.kit.internal.identifier.DeviceIdentifier
import java.util.concurrent.atomic.AtomicBoolean
import log.Logger
import registry.ServiceRegistry

internal object TapTapSdkInner {
    private const val TAG = "TapTapSdkInner"

    /**
     * It is set last in initialize, so a call that throws midway leaves it false and a later call
     * runs every step again.
     */
    private val initialized = AtomicBoolean(false)
    private lateinit var applicationContext: Context
    private lateinit var sdkOptions: TapTapSdkOptions

    @Keep
    @JvmStatic
    fun isInitialized(): Boolean {
        return initialized.get()
    }

    @JvmStatic
    fun getApplicationContext(): Context {
        if (!this::applicationContext.isInitialized) {
            throw TapSdkNotInitializedException("The SDK has not been initialized, make sure to call TapTapSdk.Init() first.")
        }
        return applicationContext
    }

    @JvmStatic
    fun getSdkOptions(): TapTapSdkOptions {
        if (!this::sdkOptions.isInitialized) {
            throw TapSdkNotInitializedException("The SDK has not been initialized, make sure to call TapTapSdk.Init() first.")
        }
        return sdkOptions
    }

    @JvmStatic
    @Synchronized
    fun initialize(
        applicationContext: Context,
        sdkOptions: TapTapSdkOptions,
        vararg options: ITapTapOptionsInternal
    ) {
        if (initialized.get()) {
            return
        }

        Logger.info("TapTapSdk", "initialize start\nTapTapSdkOptions = $sdkOptions}")

        // Stores the application-level context of whatever Context was passed, not the passed
        // object itself.
        this.applicationContext = applicationContext.applicationContext

        // Options are stored before the checks below. If clientId or clientToken is empty,
        // getSdkOptions still returns them while isInitialized stays false.
        setSdkOptions(sdkOptions)

        if (sdkOptions.clientId.isEmpty()) {
            throw TapSdkException("A valid TapTap clientId must be not null or empty in init")
        }
        if (sdkOptions.clientToken.isEmpty()) {
            throw TapSdkException("A valid TapTap clientToken must be not null or empty in init")
        }

        Logger.setEnabled(sdkOptions.enableLog)
        DeviceIdentifier.setOaidCert(sdkOptions.oaidCert)

        TapTapKit.initializeClient(
            applicationContext,
            TapTapSdkBaseOptions(
                sdkOptions.clientId,
                sdkOptions.clientToken,
                sdkOptions.region,
                sdkOptions.preferredLanguage.language
            ),
            *options
        )

        TapEventLogger.initialize(this.applicationContext)

        // SdkConfigManager is set up before its auto-event and heartbeat flags are read below.
        SdkConfigManager.initialize(this.applicationContext)

        TapEventLogger.setAutoEventEnable(SdkConfigManager.isAutoEventEnabled)

        // The heartbeat module is looked up by name, and the call is skipped when none is
        // registered.
        ServiceRegistry.getService("TapTapHeartbeat")?.execute(
            this.applicationContext,
            "enable",
            mapOf("enable" to SdkConfigManager.isHeartbeatEnable)
        )

        // Stores the same two steps so that, whenever SdkConfigManager runs this action, they are
        // applied again with its current flag values.
        SdkConfigManager.setInitHeartbeatAction {
            TapEventLogger.setAutoEventEnable(SdkConfigManager.isAutoEventEnabled)
            ServiceRegistry.getService("TapTapHeartbeat")?.execute(
                this.applicationContext,
                "enable",
                mapOf("enable" to SdkConfigManager.isHeartbeatEnable)
            )
        }

        PredefinedEvents.trackDeviceLogin(getSdkOptionsOrThrow().properties)

        TapEventLogger.flush()
        initialized.set(true)
        Logger.log(message = "TapTapSdk Initialize Success")
    }

    /**
     * Reads the lateinit field with no isInitialized check, so before setSdkOptions runs Kotlin
     * throws UninitializedPropertyAccessException instead of TapSdkNotInitializedException.
     */
    internal fun getSdkOptionsOrThrow(): TapTapSdkOptions {
        return sdkOptions
    }

    fun checkInitialized() {
        if (!this.isInitialized()) {
            throw TapSdkNotInitializedException("The TapTapSdk has not been initialized successfully, Please call TapTapSdk.init to initialize and then call")
        }
    }

    fun checkUserSet() {
        // A null or empty user id from TapEventLogger counts as not set.
        if (TapEventLogger.getUserId().isNullOrEmpty()) {
            throw TapSdkException("TapTapEvent setUser method not called, please call setUser method first")
        }
    }

    internal fun setSdkOptions(sdkOptions: TapTapSdkOptions) {
        this.sdkOptions = sdkOptions
    }
}
