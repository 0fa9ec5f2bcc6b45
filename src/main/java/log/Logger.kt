/*
 * Wraps android.util.Log behind one switch: d and i are dropped until setEnabled(true), while w,
 * info, log and error always print. The switch is volatile, so a change made on one thread is seen
 * by callers on others.
 */
package log

import android.util.Log

/** The SDK's log over android.util.Log: d and i print only while enabled, the rest always. */
object Logger {
    @Volatile
    private var enabled = false

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (enabled) Log.d(tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        if (enabled) Log.i(tag, msg)
    }

    @JvmStatic
    fun w(tag: String = "TapTapSdk", message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun log(tag: String = "TapTapSdk", message: String) {
        Log.i(tag, message)
    }

    /**
     * A null message is logged as an empty string, so error can be called with only a throwable.
     */
    @JvmStatic
    fun error(tag: String, message: String? = null, throwable: Throwable? = null) {
        Log.e(tag, message.orEmpty(), throwable)
    }
}
