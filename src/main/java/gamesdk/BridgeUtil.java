/*
 * Static bridge between the Cocos JavaScript layer and native SDKs, with calls that flow both
 * ways. Script calls come in through these static methods and are passed on to the Gravity,
 * TapTap, Bugly and jiuyou managers, or to Android toasts and dialogs. Native code sends results
 * back to script through callJs. The activity stored by init is shared state: the toast and dialog
 * methods skip their work while it is null, and the status-bar and device-info methods read it
 * without a check.
 */
package gamesdk;

import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import cn.gravity.android.DryRunAction;
import cn.gravity.android.DryRunBody;
import cn.gravity.android.InitializeCallback;
import cn.gravity.android.QueryDryRunInfoCallback;
import cn.gravity.android.SendDryRunResultCallback;

import gamesdk.bugly.BuglyAgent;
import gamesdk.jiuyouSDK.jiuyousdkMgr;
import gamesdk.plutus.GravityEngineHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @prop Java to Js, Js to Java
 */
public class BridgeUtil
{
	/**
	 * Set by init; until then the status-bar and device-info methods cannot run.
	 */
	private static AppActivity app = null;
	private static String TAG = "BridgeUtil";
    public static void init(AppActivity activity) {
		app = activity;
	}

	public static void sendEvent(String eventName, String key, String value) {
	}

	public static void TestLog(String androidLog, String content) {

		Log.e(androidLog, "TestLog: " + content);
	}


	/**
	 * Starts the Gravity engine with the given account, device and key; both callbacks only log
	 * the outcome.
	 */
	public static void initGe(String accountId, String deviceId, String key) {
		GravityEngineHelper.getInstance().initialize("YOUR_GRAVITY_ACCESS_TOKEN", accountId, deviceId, key, new InitializeCallback() {

			@Override
			public void onFailed(String message, JSONObject extra) {
				Log.d(TAG, "initialize failed " + message);
			}


			@Override
			public void onSuccess(JSONObject remotePropertiesConfig, JSONObject samplingConfig) {
				Log.d(TAG, "initialize success");
			}
		}, true);

	}

	public static void accountReg(String account, String extra) {
	}


	public static void geRegister() {
		GravityEngineHelper.getInstance().trackRegisterEvent();
	}

	/**
	 * The amount must be a plain integer string: a value such as "6.00" makes parseInt throw
	 * before any tracking call runs.
	 */
	public static void GePay(String amount,String orderId, String productId, String productType, String currencyType) {
		int parsedAmount = Integer.parseInt(amount);
		TapTapManager.trackPurchasedEvent(productId,orderId,parsedAmount);
		// The string returned for the pay event is reused for both the dry-run query and the
		// dry-run result, so it must be final for the callbacks to read it.
		final String payEvent = GravityEngineHelper.getInstance().trackPayEvent(parsedAmount, orderId, productId, productType, currencyType);


		DryRunBody body = new DryRunBody("YOUR_GRAVITY_ACCESS_TOKEN",payEvent);
		GravityEngineHelper.getInstance().queryDryRunInfo(body, new QueryDryRunInfoCallback() {

			@Override
			public void onSuccess(JSONArray postList) {
				Log.d(TAG, "dry run post list is" + postList.toString());
				// If the first entry has no integer postback_value, the error is printed and the
				// result is still sent.
				if (postList.length() > 0) {
					try {
						postList.getJSONObject(0).getInt("postback_value");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A new body is built here so that its action can be set to PAY before it is sent.
				DryRunBody body = new DryRunBody("YOUR_GRAVITY_ACCESS_TOKEN",payEvent);
				body.setAction(DryRunAction.PAY);
				GravityEngineHelper.getInstance().sendDryRunResult(body, new SendDryRunResultCallback() {

					@Override
					public void onSuccess() {
						Log.d(TAG, "sendDryRunResult success");
					}

					@Override
					public void onFailed(String message) {
						Log.d(TAG, "sendDryRunResult failed");
					}
				});
			}

			@Override
			public void onFailed(String message) {

				Log.d(TAG,"query dry run failed");
			}
		});
	}

	/**
	 * Sets the player's "$level" user property as a string, not a number; put can throw
	 * JSONException, which is passed to the caller.
	 */
	public static void GeLevel(String playerLevel) throws JSONException {
		JSONObject geLevel = new JSONObject();
		geLevel.put("$level",playerLevel);
		GravityEngineHelper.getInstance().user_set(geLevel);
	}

	public static void setUserID(String serverID) {
		BuglyAgent.setUserId(serverID);

	}

	/**
	 * Posts the script to the Cocos GL thread to be evaluated; an exception thrown there is
	 * printed and does not reach the caller.
	 */
	public static void callJs(final String script) {
		Log.i(TAG, "java to js:" + script);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					Cocos2dxJavascriptJavaBridge.evalString(script);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @prop 获取状态栏高度
	 * @return 状态栏高度数据
	 */
	public static int getStatusBarHeight() {
        // getIdentifier returns 0 when the resource is missing, and getDimensionPixelSize then
        // throws Resources.NotFoundException.
        Resources resources = app.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }


    /**
     * These three getters return fixed values and read no configuration.
     */
    public static String getLTChannel() {
        return "";
    }

    public static String getIsLeTang() {
        return "0";
    }

    public static String getIsPingCe() {
        return "0";
    }
	public static void postException(int type,String errorName, String errorMessage, String errorStack) {
        
		Log.e("postException", "postException: "+errorMessage );
        BuglyAgent.postException(type,errorName,errorMessage,errorStack);
        
	}

    
    public static void shortToost(final String content) {
        if(app == null){
            return;
        }
		// The toast is posted to the UI thread so that this method can be called from any thread,
		// such as the GL thread.
		app.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(app, content, Toast.LENGTH_SHORT).show();
				}
			});
	}
    public static void longToost(final String content) {
		Log.e(TAG, "longToost->: "+content);
        if(app == null){
            return;
        }
		app.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(app, content, Toast.LENGTH_LONG).show();
				}
			});
	}
	public static void hint(final String content){
		Log.e(TAG, "hint->: "+content);
        if(app == null){
            return;
        }
        // Unlike the toasts, the dialog is built and shown on the calling thread, not posted
        // through runOnUiThread.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(app).setTitle("tips").setMessage(content)
            .setPositiveButton("confirn", null);
        builder.show();
	}

    public static String replaceBlank(String src) {
		String dest = "";
		if (src != null) {
			// The \s* branch matches every run of whitespace, so replaceAll removes all of it; for
			// example " a b\n" becomes "ab", and null input gives "".
			Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
			Matcher matcher = pattern.matcher(src);
			dest = matcher.replaceAll("");
		}
		return dest;
	}
	public static String GetDeviceInfo(){
		// getIp may return null, which String.format prints as "null".
		String ipAddress = DevicesUtil.getInstance().getIp(app);
		String[] info = new String[4];
		info[0] = ipAddress;
		info[1] = DevicesUtil.getInstance().getSystemModel();
		info[2] = DevicesUtil.getInstance().getDeviceID(app);
		info[3] = "";
		return String.format("%s|%s|%s|%s",info[0],info[1],info[2],info[3]);
	}

	public static void QCSetUserInfo(String key, String name, String serverId, String serverName, String roleLevel,
                                     String diamondCount, String voucherCount, String vipLevel,
                                     String extraInfo, String guildName, String guildId, String roleCreateTime,
                                     String roleLevelTime, boolean isCreate) {
		Log.i(TAG, "提交用户信息");
		// isCreate moves from the last argument to the first in the forwarded call; all other
		// fields keep their order as strings.
		jiuyousdkMgr.getInstance().setUserInfo(isCreate, key, name, serverId, serverName, roleLevel, diamondCount,
                voucherCount, vipLevel, extraInfo, guildName, guildId, roleCreateTime, roleLevelTime);
	}


	public static void QCLogin() {
		Log.i(TAG, "js to java：SDKLogin");

		jiuyousdkMgr.getInstance().Login();
	}

	public static void QCPay(String orderID, String productId, String productName, String productCount, String defaultPriceCent,
                             String money, String roleID, String extensionInfo) {
		Log.i(TAG, "java to js->QCPay->" + "orderId:" + orderID + "  goodsId:" + productId + "  goodsName:" + productName + "  goodsCount:" + productCount
            + "  price:" + defaultPriceCent + "  amount:" + money + "  goodsDes:" + roleID + "  extraParams:" + extensionInfo);
		// Only a NumberFormatException from Pay is caught and printed; any other exception reaches
		// the caller.
		try {
			jiuyousdkMgr.getInstance().Pay(
                orderID,//厂商订单号
				productId, //商品id
				productName,   //商品名称
				productCount, //购买商品数量
				defaultPriceCent,//单价
				money,//总价
				roleID, //商品描述
				extensionInfo);//透传字段
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public static void QCExit() {
		Log.i(TAG, "js to java：SDKExit");
		jiuyousdkMgr.getInstance().Exit();
	}

	public static void QCLogout(){
		Log.i(TAG, "js to java：SDKLogout");
		jiuyousdkMgr.getInstance().Logout();
	}
}
