// Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine is not rebuilt): only runOnGLThread,
// which runs each runnable on one "GL" thread, started on first use.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stub posts to its own HandlerThread, not the engine's GL render thread.
 */
public class Cocos2dxHelper {
    private static Handler glHandler;

    public static synchronized void runOnGLThread(Runnable runnable) {
        if (glHandler == null) {
            HandlerThread thread = new HandlerThread("GLThread");
            thread.start();
            glHandler = new Handler(thread.getLooper());
        }
        glHandler.post(runnable);
    }
}
