// Stand-in for Gravity Engine's QueryDryRunInfoCallback (the ad service is not rebuilt).
package cn.gravity.android;

import org.json.JSONArray;

public interface QueryDryRunInfoCallback {
    void onSuccess(JSONArray postList);

    void onFailed(String message);
}
