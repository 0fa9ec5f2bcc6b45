/*
 * Starts AppActivity as Android would, then checks that its application is GameApplication and
 * that BridgeUtil.shortToost shows its toast once the main looper runs.
 */
package org.cocos2dx.javascript

import gamesdk.BridgeUtil
import gamesdk.jiuyouSDK.GameApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testsupport.startApp

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsTheGameAndBindsTheBridge() {
        val activity = startApp()
        assertTrue(activity.application is GameApplication)
        BridgeUtil.shortToost("hello")
        ShadowLooper.idleMainLooper()
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
    }
}
