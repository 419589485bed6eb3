/*
 * Stand-in for the channel SDK's helper: no channel sign-in or billing service is reached. Init
 * answers on the main thread, login signs in a local user with a new token each time, role data
 * and payments are written to the log, and billing answers unpaid.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class SFOnlineHelper {
	public static final String TAG = "SFOnlineHelper";
	/** Set only by a test: init answers "fail" and login fails. */
	public static boolean sFail = false;
	/** Set only by a test: a payment succeeds. */
	public static boolean sPaid = false;
	private static SFOnlineLoginListener sLoginListener = null;

	public static void onCreate(Activity activity, final SFOnlineInitListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sFail) {
					listener.onResponse("fail", "init failed");
				} else {
					listener.onResponse("success", "init ok");
				}
			}
		});
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		sLoginListener = listener;
	}

	public static void login(Activity activity, Object customParams) {
		if (sFail) {
			sLoginListener.onLoginFailed("login failed", customParams);
		} else {
			SFOnlineUser user = new SFOnlineUser(activity.getPackageName(), "local", "player@local", UUID.randomUUID().toString());
			sLoginListener.onLoginSuccess(user, customParams);
		}
	}

	public static void logout(Activity activity, Object customParams) {
		sLoginListener.onLogout(customParams);
	}

	public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
		Log.i(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
	}

	public static void setData(Activity activity, String key, String value) {
		Log.i(TAG, "setData " + key + " " + value);
	}

	/** Stands for the exit dialog with the player confirming. */
	public static void exit(Activity activity, SFOnlineExitListener listener) {
		listener.onSDKExit(true);
	}

	public static void pay(Activity activity, int amount, String productName, int count, String callbackInfo, String callbackUrl, SFOnlinePayResultListener listener) {
		Log.i(TAG, "pay " + amount + " " + productName + " " + count + " " + callbackInfo + " " + callbackUrl);
		String orderId = UUID.randomUUID().toString();
		listener.onOderNo(orderId);
		if (sPaid) {
			listener.onSuccess(orderId);
		} else {
			listener.onFailed("unpaid");
		}
	}
}
