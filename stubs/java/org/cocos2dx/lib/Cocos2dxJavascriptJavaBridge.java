// Stand-in for the Cocos2d-x engine's JS bridge (the engine is not rebuilt): evalString only logs
// the script it is given; no JS is run.
package org.cocos2dx.lib;

import android.util.Log;

/**
 * Logs instead of running the script, unlike Cocos2d-x.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String script) {
        Log.d("Cocos2dxJavascriptJavaBridge", script);
        return 0;
    }
}
