/*
 * Native entry points for the heartbeat, called at app start and stop, on background and
 * foreground, on login and logout, and on config or parameter changes. Only onAppStarted reports a
 * result, and any call made before the native library is loaded fails with a link error.
 */
package com.taptap.sdk.heartbeat.internal

/**
 * JNI binding of the native heartbeat core, library "tapsdkcore" (loaded by TapHeartbeatSdk).
 * The String arguments are JSON text.
 */
object TapHeartbeatRemote {

    /**
     * Returns 0 when the heartbeat started.
     */
    @JvmStatic
    external fun onAppStarted(params: String): Int

    @JvmStatic
    external fun onAppStopped()

    @JvmStatic
    external fun onBackground()

    @JvmStatic
    external fun onForeground()

    @JvmStatic
    external fun onLogin(params: String)

    @JvmStatic
    external fun onLogout()

    @JvmStatic
    external fun setExtraParams(params: String)

    @JvmStatic
    external fun updateConfig(params: String)
}
