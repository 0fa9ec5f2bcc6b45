/*
 * Wraps the TapTap SDK in static calls: init configures it, setUser and clearUser set or drop the
 * tracked user, and the two track methods log events. init is called from the jiuyou login-success
 * callback with channel 9.
 */
package gamesdk;

import android.content.Context;

import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapPurchasedEvent;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;

import org.json.JSONObject;

public class TapTapManager {
    public static void init(Context context, int channel) {
        String clientID = "YOUR_CLIENT_ID";
        String clientToken = "YOUR_CLIENT_TOKEN";
        // The channel int becomes its decimal string, so channel 9 is passed as "9".
        TapTapSdkOptions options = new TapTapSdkOptions(clientID, clientToken, 0, channel + "");
        TapTapSdk.init(context, options);
    }

    public static void setUser(String userId, String overSeaServer) {
        JSONObject extras = new JSONObject();
        // A failed put is only printed; setUserId still runs with whatever fields were added.
        try {
            extras.put("uid", userId);
            extras.put("server", overSeaServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TapTapEvent.setUserId(userId, extras);
    }


    public static void trackEvent(String eventName, String attrKey1, String attrV1, String attrKey2, String attrV2, String attrKey3, String attrV3) {
        JSONObject eventObj = new JSONObject();
        try {
            // An empty key skips its pair, so ("a","1","","x","b","2") logs {"a":"1","b":"2"}; a
            // failing put stops the remaining pairs, but the event is still logged.
            if (!"".equals(attrKey1)) {
                eventObj.put(attrKey1, attrV1);
            }
            if (!"".equals(attrKey2)) {
                eventObj.put(attrKey2, attrV2);
            }
            if (!"".equals(attrKey3)) {
                eventObj.put(attrKey3, attrV3);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        TapTapEvent.logEvent(eventName, eventObj);
    }

    public static void trackPurchasedEvent(String transactionId, String productName, int price) {
        JSONObject extras = new JSONObject();
        // Currency is fixed to CNY and the extras object is always empty.
        TapTapEvent.logPurchasedEvent(new TapTapPurchasedEvent(transactionId, productName, price, "CNY", "支付", extras));
    }

    public static void clearUser() {
        TapTapEvent.clearUser();
    }
}
