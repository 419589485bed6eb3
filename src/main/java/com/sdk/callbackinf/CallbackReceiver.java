/*
 * Turns SDK events into JSON messages for the game, each sent through
 * MainActivity.callExternalInterface under a result name with a "type" and a string "code" of "0"
 * or "-1". Init failure and login outcomes are also stored in AjaxWait under "loginRet" as maps
 * with an Integer code, which SDKMgr reads back. Login success and logout also set or clear
 * SDKMgr's sid.
 */
package com.sdk.callbackinf;

import android.util.Log;

import com.hxy.bt.qipa.MainActivity;
import com.sdk.SDKMgr;
import com.sdk.jni.JniMgr;
import com.sdk.utils.AjaxWait;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackReceiver {
	private void callExternalInterface(String functionName, String value) {
		MainActivity.callExternalInterface(functionName, value);
	}

	public void onAuthenticateInfo(int status, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "authenticate");
			json.put("code", "0");
			json.put("retCode", "retCode");
			json.put("msg", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty data value means exit was confirmed, so the native activity is also closed; "1"
	 * only notifies the game.
	 */
	public void onExit(String data) {
		Log.d("dong:_", "退出 成功........." + "::" + data);
		callExternalInterface("SDKExitResult", data);
		if ("".equals(data)) {
			JniMgr.exitActivity(); // 退出本地Activity
		}
	}

	public void onExitCanceled(String data) {
		Log.d("dong:_", "取消退出，选择继续游戏........." + "::" + data);
	}

	public void onInitFailed(String message) {
		Map<String, Object> loginRet = new HashMap<String, Object>();
		loginRet.put("code", Integer.valueOf(-1));
		loginRet.put("msg", message);
		// Stored with Integer code -1, so isInitOK is false and getLoginReturn returns this
		// message instead of the -2 default.
		AjaxWait.getInstance().received("loginRet", loginRet);

		JSONObject json = new JSONObject();
		try {
			json.put("type", "init");
			json.put("code", "-1");
			json.put("msg", "初始化失败");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callExternalInterface("SDKInitResult", json.toString());
	}

	public void onInitSucc() {
		Log.d("dong:_", "初始化成功........." );
		JSONObject json = new JSONObject();
		try {
			json.put("type", "init");
			json.put("code", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callExternalInterface("SDKInitResult", json.toString());
	}

	public void onLoginFailed(String data) {
		Log.d("dong:_", "登录失败........." + "::" + data);
		Map<String, Object> loginRet = new HashMap<String, Object>();
		loginRet.put("code", Integer.valueOf(-1));
		loginRet.put("msg", data);
		AjaxWait.getInstance().received("loginRet", loginRet);

		JSONObject json = new JSONObject();
		try {
			json.put("type", "login");
			json.put("code", "-1");
			json.put("msg", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callExternalInterface("SDKLoginResult", json.toString());
	}

	public void onLoginSucc(SFOnlineUser user) {
		String productCode = "";
		String channelId = "";
		String channelUserId = "";
		String token = "";

		try {
			// UTF-8 is a charset every Java runtime must support, so the catch is not reached in
			// practice.
			productCode = URLEncoder.encode(user.getProductCode(), "utf-8");
			channelId = URLEncoder.encode(user.getChannelId(), "utf-8");
			channelUserId = URLEncoder.encode(user.getChannelUserId(), "utf-8");
			token = URLEncoder.encode(user.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The encoded token becomes the sid, so isUserInvalid returns 0 until logout.
		SDKMgr.getInstance().setSid(token);
		Map<String, Object> loginRet = new HashMap<String, Object>();
		// This Integer code 0 is what isInitOK checks; the same four values also reach the game
		// under "token".
		loginRet.put("code", 0);
		loginRet.put("sdk", channelId);
		loginRet.put("app", productCode);
		loginRet.put("uin", channelUserId);
		loginRet.put("sess", token);

		AjaxWait.getInstance().received("loginRet", loginRet);

		JSONObject json = new JSONObject();
		try {
			json.put("sdk", channelId);
			json.put("app", productCode);
			json.put("uin", channelUserId);
			json.put("sess", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject content = new JSONObject();
		try {
			content.put("type", "login");
			content.put("code", "0");
			// token holds JSON text rather than a nested object, so the game parses it a second
			// time.
			content.put("token", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callExternalInterface("SDKLoginResult", content.toString());
	}

	public void onLogoutFailed() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "logout");
			json.put("code", "-1");
			json.put("msg", "注销失败");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callExternalInterface("SDKLogoutResult", json.toString());
	}

	public void onLogoutSucc() {
		// Clearing the sid makes isUserInvalid return -1.
		SDKMgr.getInstance().setSid(null);
		JSONObject json = new JSONObject();
		try {
			json.put("type", "logout");
			json.put("code", "0");
			json.put("msg", "注销成功");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callExternalInterface("SDKLogoutResult", json.toString());
	}

	/***
	 * 支付失败
	 * 
	 * @param err
	 *            错误原因
	 */
	public void onPayFailed(String err) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "pay");
			json.put("code", "-1");
			json.put("err", err);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callExternalInterface("SDKPayResult", json.toString());
	}

	/***
	 * 支付成功
	 */
	public void onPaySuccess(String orderInfo) {
		// The game receives only type and code here.
		JSONObject json = new JSONObject();
		try {
			json.put("type", "pay");
			json.put("code", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callExternalInterface("SDKPayResult", json.toString());
	}
}
