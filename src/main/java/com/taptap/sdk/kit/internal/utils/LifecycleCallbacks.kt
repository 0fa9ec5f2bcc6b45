package com.taptap.sdk.kit.internal.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * Every callback has an empty body, so implementers override only what they need. onBackground
 * and onForeground are extra hooks outside Application.ActivityLifecycleCallbacks.
 */
internal interface LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    fun onBackground(context: Context) {
    }

    fun onForeground(context: Context) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
