/*
 * Shared base of every module. initializeClient stores the application context, starts activity
 * tracking once and calls init on each registered service. Later code reaches the context through
 * getContext, which throws until initializeClient has run.
 */
package com.taptap.sdk.kit.internal

import android.content.Context
import android.content.pm.PackageManager
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException
import com.taptap.sdk.kit.internal.utils.AppLifecycleMonitor
import registry.ServiceRegistry

object TapTapKit {
    @Volatile
    private var context: Context? = null

    /** Keeps the application context, starts the lifecycle monitor and inits every service. */
    @JvmStatic
    fun initializeClient(context: Context, baseOptions: TapTapSdkBaseOptions, vararg options: ITapTapOptionsInternal) {
        val appContext = context.applicationContext
        this.context = appContext
        // Receives the caller's context rather than appContext, so an Activity passed to init
        // counts as already started.
        AppLifecycleMonitor.start(context)
        // Each service receives only the first options object, or null when none is passed.
        ServiceRegistry.services.forEach { it.init(appContext, baseOptions, options.firstOrNull()) }
    }

    @JvmStatic
    fun getContext(): Context {
        return context ?: throw TapSdkNotInitializedException("TapTapKit has not been initialized, call TapTapSdk.init first.")
    }

    /** True when the app's meta-data "com.taptap.sdk.rnd" is true (TapTap's R&D environment). */
    @JvmStatic
    fun isRND(): Boolean {
        val ctx = context ?: return false
        val info = ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
        // Missing meta-data, or a missing key, reads as false.
        return info.metaData?.getBoolean("com.taptap.sdk.rnd") ?: false
    }
}
