// Stand-in for Gravity Engine's SDK client (an ad service; not rebuilt). It records what it is
// given in public lists and answers every callback's success at once. queryDryRunInfo answers with
// dryRunList, empty unless a test fills it.
package cn.gravity.android;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GravityEngineSDK {
    private static final GravityEngineSDK INSTANCE = new GravityEngineSDK();

    /** Each entry: token, accountId, deviceId, key, debug. */
    public final List<List<Object>> initializations = new CopyOnWriteArrayList<>();
    /** Each entry: event name to properties. */
    public final List<Map.Entry<String, JSONObject>> tracked = new CopyOnWriteArrayList<>();
    public final List<JSONObject> userSets = new CopyOnWriteArrayList<>();
    public final List<DryRunBody> dryRunQueries = new CopyOnWriteArrayList<>();
    public final List<DryRunBody> dryRunResults = new CopyOnWriteArrayList<>();
    public final JSONArray dryRunList = new JSONArray();

    public static GravityEngineSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(String token, String accountId, String deviceId, String key, InitializeCallback callback, boolean debug) {
        initializations.add(Arrays.<Object>asList(token, accountId, deviceId, key, debug));
        callback.onSuccess(new JSONObject(), new JSONObject());
    }

    public void track(String eventName, JSONObject properties) {
        tracked.add(new AbstractMap.SimpleImmutableEntry<>(eventName, properties));
    }

    public void userSet(JSONObject properties) {
        userSets.add(properties);
    }

    public void queryDryRunInfo(DryRunBody body, QueryDryRunInfoCallback callback) {
        dryRunQueries.add(body);
        callback.onSuccess(dryRunList);
    }

    public void sendDryRunResult(DryRunBody body, SendDryRunResultCallback callback) {
        dryRunResults.add(body);
        callback.onSuccess();
    }
}
