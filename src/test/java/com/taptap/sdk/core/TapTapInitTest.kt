/*
 * Checks that init rejects options with an empty client id or token. It then checks that login
 * starts the SDK and uploads a device_login event with the expected identity, device properties
 * and JSON content type.
 */
package com.taptap.sdk.core

import android.os.Build
import com.taptap.sdk.kit.internal.exception.TapSdkException
import com.taptap.sdk.kit.internal.identifier.DeviceIdentifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.TapServers
import testsupport.login
import testsupport.startApp

/** Alone in its class: the options are checked only before TapTap's first start. */
@RunWith(RobolectricTestRunner::class)
class TapTapInitTest {
    @get:Rule
    val servers = TapServers()

    @Test
    fun loginStartsTapTapWhichUploadsTheDeviceLogin() {
        val activity = startApp()
        // Each option set has one empty field, and both must throw TapSdkException.
        for (options in listOf(TapTapSdkOptions("", "token"), TapTapSdkOptions("id", ""))) {
            assertTrue(runCatching { TapTapSdk.init(activity, options) }.exceptionOrNull() is TapSdkException)
        }
        login()
        val event = servers.event("device_login")
        assertEquals("track", event.getString("type"))
        assertEquals("YOUR_CLIENT_ID", event.getString("client_id"))
        assertEquals(DeviceIdentifier.getDeviceId(activity), event.getString("device_id"))
        val properties = event.getJSONObject("properties")
        assertEquals("9", properties.getString("channel"))
        assertEquals("Android", properties.getString("os"))
        assertEquals("4.3.12", properties.getString("sdk_version"))
        assertEquals(Build.MODEL, properties.getString("md"))
        // event_index 1 shows device_login is the first event counted.
        assertEquals(1, properties.getLong("event_index"))
        assertTrue(properties.getBoolean("is_automatically_log"))
        // Batches are posted with a JSON content type.
        assertEquals("application/json", servers.to("/v2/batch").first().getHeader("Content-Type"))
    }
}
