// Stand-in for Gravity Engine's InitializeCallback (the ad service is not rebuilt).
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {
    void onFailed(String message, JSONObject extra);

    void onSuccess(JSONObject remotePropertiesConfig, JSONObject samplingConfig);
}
