/*
 * Runs the game's native start-up in onCreate and routes permission results to PermissionUtil. The
 * order is fixed: the bridge gets the activity first, then crash reporting, then jiuyousdkMgr,
 * with the UC SDK's initSdk last. A failed initSdk is only logged, so the activity still comes up.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import gamesdk.BridgeUtil;
import gamesdk.PermissionUtil;
import gamesdk.bugly.BuglyAgent;
import gamesdk.jiuyouSDK.UCSdkConfig;
import gamesdk.jiuyouSDK.jiuyousdkMgr;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's one activity. jiuyousdkMgr registers its receiver before the UC SDK starts, so it
 * gets the init event.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, as Android requires of an onCreate override.
        super.onCreate(savedInstanceState);
        BridgeUtil.init(this);
        BuglyAgent.initSDK(this, "YOUR_BUGLY_APP_ID");
        jiuyousdkMgr.getInstance().init(this);

        SDKParams params = new SDKParams();
        // The game id from UCSdkConfig is the only parameter passed to initSdk.
        params.put("gameId", UCSdkConfig.gameId);
        try {
            UCGameSdk.defaultSdk().initSdk(this, params);
        } catch (AliLackActivityException e) {
            Log.e(TAG, "UC SDK init failed", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity's own handling runs first, then PermissionUtil receives the same request
        // code and results.
        PermissionUtil.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
