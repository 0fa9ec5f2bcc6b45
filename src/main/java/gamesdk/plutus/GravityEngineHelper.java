/*
 * Forwards the game's analytics calls to GravityEngineSDK.getInstance(), adding only the event
 * names and property layout for the registration and payment events. Every method looks the SDK up
 * again through sdk(), so this helper holds no state of its own. Dry-run and user-property calls
 * pass their arguments through unchanged.
 */
package gamesdk.plutus;

import cn.gravity.android.DryRunBody;
import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;
import cn.gravity.android.QueryDryRunInfoCallback;
import cn.gravity.android.SendDryRunResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared helper that hands the game's Gravity Engine calls on to the Gravity SDK.
 */
public class GravityEngineHelper {
    private static final GravityEngineHelper mInstance = new GravityEngineHelper();

    public static GravityEngineHelper getInstance() {
        return mInstance;
    }

    private GravityEngineSDK sdk() {
        return GravityEngineSDK.getInstance();
    }

    public void initialize(String token, String accountId, String deviceId, String key, InitializeCallback callback, boolean debug) {
        sdk().initialize(token, accountId, deviceId, key, callback, debug);
    }

    public void trackRegisterEvent() {
        // Registration is tracked with an empty property object.
        sdk().track("$AppRegister", new JSONObject());
    }

    /**
     * Tracks "$PayEvent" and returns the event as JSON text:
     * {"event":"$PayEvent","properties":{...}}.
     */
    public String trackPayEvent(int amount, String orderId, String productId, String productType, String currencyType) {
        // A JSONException from put is rethrown unchecked, so Java callers need no checked
        // handling.
        try {
            JSONObject properties = new JSONObject();
            properties.put("$pay_amount", amount);
            properties.put("$pay_type", currencyType);
            properties.put("$order_id", orderId);
            properties.put("$pay_reason", productType);
            properties.put("$pay_method", productId);
            // The event is tracked before the returned text is built, so a caller receives the
            // text only after the SDK has the event.
            sdk().track("$PayEvent", properties);
            JSONObject event = new JSONObject();
            event.put("event", "$PayEvent");
            // The tracked properties object itself is nested here, so the text carries exactly the
            // tracked values; for example, amount 6 appears as "$pay_amount":6.
            event.put("properties", properties);
            return event.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both dry-run calls hand over body and callback unchanged; their results arrive only through
     * the callback.
     */
    public void queryDryRunInfo(DryRunBody body, QueryDryRunInfoCallback callback) {
        sdk().queryDryRunInfo(body, callback);
    }

    public void sendDryRunResult(DryRunBody body, SendDryRunResultCallback callback) {
        sdk().sendDryRunResult(body, callback);
    }

    public void user_set(JSONObject properties) {
        sdk().userSet(properties);
    }
}
