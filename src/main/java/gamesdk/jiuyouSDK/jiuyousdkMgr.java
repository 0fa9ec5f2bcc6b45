/*
 * Lazily created singleton that connects the game script to the UC game SDK. init must run first:
 * it stores the activity every later call uses and registers an event receiver with the SDK.
 * Login, Logout, Exit and Pay post their SDK calls to the UI thread, while setUserInfo submits
 * role data on the caller's thread. The receiver forwards SDK callbacks to the script as
 * JavaScript strings through BridgeUtil.callJs, and login success also starts TapTap tracking.
 */
package gamesdk.jiuyouSDK;

import android.app.Activity;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import gamesdk.BridgeUtil;
import gamesdk.TapTapManager;

public class jiuyousdkMgr {
    private static String TAG = "jiuyousdkMgr";
    /**
     * Set only by init and read by every SDK call and by the TapTap init after login; it stays
     * null until init runs.
     */
    private Activity activity;
    //SDK调用核心类
    UCGameSdk sdk = UCGameSdk.defaultSdk();
    private static jiuyousdkMgr mInstance;
    boolean isLandscape = false;
    /**
     * Replaced on each setUserInfo call with a fresh map of the latest submitted role.
     */
    SDKParams roleInfo;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static jiuyousdkMgr getInstance() {
        if (mInstance == null) {
            mInstance = new jiuyousdkMgr();
        }
        return mInstance;
    }

    public void Exit() {
        MLog("jiuyou sdk 退出");
        // The SDK call is posted to the UI thread. A not-initialised exception is logged and a
        // missing-activity one swallowed, so the request then does nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().exit(activity, null);
                } catch (AliNotInitException e) {
                    MLog("AliNotInitException" + e.getMessage());
                } catch (AliLackActivityException e) {
                }
            }
        });
    }

    public void Login() {
        MLog("jiuyou sdk 登录");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returns nothing used here; results reach the game through the receiver
                    // registered in init.
                    sdk.login(activity, null);
                } catch (AliNotInitException e) {
                    MLog("AliNotInitException" + e.getMessage());
                } catch (AliLackActivityException e) {
                }
            }
        });

    }

    public void Logout() {
        MLog("jiuyou sdk 注销");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().logout(activity, null);
                } catch (AliNotInitException e) {
                    MLog("AliNotInitException" + e.getMessage());
                } catch (AliLackActivityException e) {
                }
            }
        });
    }

    public void Pay(String cpOrderId, String sign, String accountId, String notifyUrl, String callbackInfo, String amount, String signType, String serverId) {
        MLog(" sdk 支付");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new parameter map is built per request, on the UI thread, from the arguments;
                // the signType entry is the literal "MD5".
                SDKParams orderInfo = new SDKParams();
                orderInfo.put("cpOrderId", cpOrderId);
                orderInfo.put("sign", sign);
                orderInfo.put("accountId", accountId);
                orderInfo.put("notifyUrl", notifyUrl);
                orderInfo.put("callbackInfo", callbackInfo);
                orderInfo.put("amount", amount);
                orderInfo.put("signType", "MD5");

                MLog("orderInfo " + orderInfo.toString());

                // UC充值接口
                try {
                    sdk.pay(activity, orderInfo);
                } catch (IllegalArgumentException e) {
                    MLog("IllegalArgumentException " + e.getMessage());

                } catch (AliNotInitException e) {
                    MLog("AliNotInitException" + e.getMessage());
                } catch (AliLackActivityException e) {
                }
            }
        });

    }

    public void init(Activity activity) {
        MLog("JiuyousdkMgr init");
        // Stores the activity that later SDK calls and callbacks read, then registers the receiver
        // so SDK events start arriving.
        this.activity = activity;
        ListenNotify();
    }

    public void setUserInfo(Boolean isCreate,
                            String serverId, String serverName,
                            String roleName, String roleId,
                            String roleCTime,
                            String roleLevel,
                            String roleLevelChangeTime,
                            String roleUPDateTime,
                            String vip,
                            String husband,
                            String power,
                            String powerLevel,
                            String rank) {
        MLog("jiuyou sdk 上传角色信息，是否创建新角色:" + isCreate);
        // Only the zone id and name and the role name, id and level go into the submitted map;
        // isCreate appears only in the log line.
        roleInfo = new SDKParams();
        roleInfo.put("zoneName", serverName);
        roleInfo.put("roleName", roleName);
        roleInfo.put("roleId", roleId);
        roleInfo.put("zoneId", serverId);
        roleInfo.put("roleLevel", roleLevel);

        try {
            // Unlike Login or Pay, this call is not posted to the UI thread, so it runs on
            // whichever thread called setUserInfo.
            UCGameSdk.defaultSdk().submitRoleData(activity, roleInfo);
        } catch (IllegalArgumentException e) {
            MLog("IllegalArgumentException " + e.getMessage());
        } catch (AliNotInitException e) {
            MLog("AliNotInitException" + e.getMessage());
        } catch (AliLackActivityException e) {
        }
    }

    public void UploadNode(String nodePoint, String extraInfo) {

    }

    public String GetDeviceID() {
        return "";
    }

    /**
     * Handlers are matched to SDK events by the numbers in their Subscribe annotations.
     */
    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitEvent() {
        }

        /**
         * 用户登录回调
         */
        @Subscribe(event = 4)
        private void onLoginSuccess(final String sid) {
            // Sends five quoted arguments: the fixed tag "9game", an empty string, the session id,
            // channel 9 and the channel from BridgeUtil, e.g. sid s1 gives
            // cc.onJiuYouLoginSuccess('9game','','s1','9',...).
            BridgeUtil.callJs(String.format("cc.onJiuYouLoginSuccess('%s','%s','%s','%s','%s')",
                    "9game", "", sid, GetChannelType(), BridgeUtil.getLTChannel()));
            int channel = GetChannelType();
            // TapTap tracking is configured only here, after a successful login, using the same
            // channel 9 as the script call.
            TapTapManager.init(activity, channel);
            Log.i("tapdb channel is ", channel + "");
        }

        /**
         * 用户切换回调。该回调表示已切换到新用户账号
         */
        @Subscribe(event = 23)
        private void onSwitchAccountSuccess(String sid) {
            // Same format as login success but with four arguments, without the BridgeUtil
            // channel.
            BridgeUtil.callJs(String.format("cc.onJiuYouSwitchAccountSuccess('%s','%s','%s','%s')",
                    "9game", "", sid, GetChannelType()));
        }


        /**
         * 用户登出回调
         */
        @Subscribe(event = 15)
        private void onAccountLogOut() {
            // This and the logout-success handler call the same script function, so the script
            // cannot tell them apart.
            BridgeUtil.callJs("cc.onJiuYouLogOutSuccess()");
        }

        /**
         * 注销成功回调
         */
        @Subscribe(event = 13)
        private void onLogOutSuccess() {
            BridgeUtil.callJs("cc.onJiuYouLogOutSuccess()");
        }

        @Subscribe(event = 5)
        private void onDataEvent(String event) {
        }

        /**
         * 订单回调
         */
        @Subscribe(event = 7)
        private void onOrderCallback(OrderInfo orderInfo) {
            // A null order is ignored; otherwise the four fields are logged and nothing is sent to
            // the script.
            if (orderInfo != null) {
                StringBuilder sb = new StringBuilder();
                // Fields are appended back to back, e.g. orderId A1 and amount 6 give
                // 'orderId':'A1''orderAmount':'6' before the payment fields.
                sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));

                MLog("\u6b64\u5904\u4e3a\u8ba2\u5355\u2f63\u6210\u56de\u8c03\uff0c\u5ba2\u6237\u7aef\u2f46\u2f40\u4ed8\u6210\u529f\u56de\u8c03\uff0c\u8ba2\u5355\u662f\u5426 \u6210\u529f\u4ee5\u670d\u52a1\u7aef\u56de\u8c03\u4e3a\u51c6: callback orderInfo = " + sb);
            }
        }
    };

    //9 九游
    private int GetChannelType() {
        // The value feeds both the script callbacks and the TapTap channel.
        return 9;
    }

    private void ListenNotify() {
        // 注册事件接收器
        sdk.registerSDKEventReceiver(eventReceiver);
    }

    private void MLog(String message) {
        // Every message goes out at error level under one tag with an "MLog: " prefix.
        Log.e(TAG, "MLog: " + message);
    }
}
