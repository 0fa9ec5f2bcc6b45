/*
 * Application subclass that only adds error-level log lines when its base context is attached and
 * when it is created, each next to the superclass call.
 */
package gamesdk.jiuyouSDK;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class GameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        Log.e("GameApplication", "attachBaseContext");
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("GameApplication", "onCreate");
    }


}
