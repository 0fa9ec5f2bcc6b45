/*
 * Registers one activity-lifecycle listener on the Application and passes each callback on to
 * every registered LifecycleCallbacks. It also keeps a set of started activities and turns a
 * change in whether that set is empty into onForeground or onBackground. Moving between the app's
 * own activities therefore raises neither.
 */
package com.taptap.sdk.kit.internal.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Forwards the Application's activity callbacks; onBackground when the last started activity
 * stops, onForeground when one starts again.
 */
object AppLifecycleMonitor {
    /**
     * Copy-on-write, so adding or removing a callback during a dispatch leaves the iteration in
     * progress unchanged.
     */
    private val callbacks = CopyOnWriteArrayList<LifecycleCallbacks>()
    /** Identity hashes of the started activities. */
    private val started = HashSet<Int>()
    private var registered = false

    /** Registers once; an unfinished activity given here counts as started. */
    @JvmStatic
    @Synchronized
    fun start(context: Context) {
        if (registered) return
        registered = true
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(listener)
        if (context is Activity && !context.isFinishing) started.add(System.identityHashCode(context))
    }

    internal fun addCallback(callback: LifecycleCallbacks) {
        callbacks.add(callback)
    }

    internal fun removeCallback(callback: LifecycleCallbacks) {
        callbacks.remove(callback)
    }

    @JvmStatic
    @Synchronized
    fun isForeground(): Boolean = started.isNotEmpty()

    @Synchronized
    private fun change(activity: Activity, start: Boolean): Boolean {
        val id = System.identityHashCode(activity)
        // True only on an edge: the first start from empty, or the last stop to empty. A repeated
        // start or an unknown stop changes nothing. Example: A starts (foreground), B starts, A
        // stops, B stops (background).
        return if (start) started.add(id) && started.size == 1 else started.remove(id) && started.isEmpty()
    }

    private val listener = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
            callbacks.forEach { it.onActivityCreated(activity, savedInstanceState) }

        override fun onActivityStarted(activity: Activity) {
            callbacks.forEach { it.onActivityStarted(activity) }
            // change is locked, but the callbacks are called outside the lock.
            if (change(activity, true)) callbacks.forEach { it.onForeground(activity) }
        }

        override fun onActivityResumed(activity: Activity) = callbacks.forEach { it.onActivityResumed(activity) }

        override fun onActivityPaused(activity: Activity) = callbacks.forEach { it.onActivityPaused(activity) }

        override fun onActivityStopped(activity: Activity) {
            callbacks.forEach { it.onActivityStopped(activity) }
            // An activity started before start() and not passed in is unknown here, so its stop
            // never raises onBackground.
            if (change(activity, false)) callbacks.forEach { it.onBackground(activity) }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) =
            callbacks.forEach { it.onActivitySaveInstanceState(activity, outState) }

        override fun onActivityDestroyed(activity: Activity) = callbacks.forEach { it.onActivityDestroyed(activity) }
    }
}
