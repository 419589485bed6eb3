/*
 * Singleton bridge between the game and the SFOnlineHelper channel SDK. setCurrentActivity must
 * run first, since it stores the activity and the CallbackReceiver that every other call and SDK
 * listener relies on. initSDK drives the static sIsInitSDK state (0 not started or failed, 2
 * pending, 1 done) and uses sIsInvoked to hold a login request until init succeeds. SDK results
 * come back through listeners into CallbackReceiver, which stores the login result in AjaxWait
 * under "loginRet"; getLoginReturn, isInitOK and onLogout read that entry. login, logout, pay and
 * exit are posted to the UI thread, and postInfoToPf forwards role data parsed from JSON.
 */
package com.sdk;

import android.app.Activity;
import android.util.Log;

import com.sdk.callbackinf.CallbackReceiver;
import com.sdk.utils.AjaxWait;
import com.sdk.utils.PropertiesUtil;
import com.sdk.utils.json.Json;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKMgr implements SFOnlineLoginListener {
	private final static String TAG = "JNI_ZWUCGameSdk";
	/**
	 * Created in setCurrentActivity; every listener and exit path dereferences it, so those must
	 * not run before that method.
	 */
	private CallbackReceiver _sReceiverCallback = null;
	/**
	 * Static activity passed to every SDK call and used for all runOnUiThread posts.
	 */
	private static Activity _gameActivity = null;
	private static SDKMgr sInstance = null;
	private static SFOnlineUser _user = null;
	private String _sid = null;
	/**
	 * Init state: 0 means not started or failed, 2 means onCreate was issued and its listener has
	 * not answered, 1 means init succeeded.
	 */
	protected static int sIsInitSDK = 0;
	/**
	 * Set when a caller asks for login while init is pending; the init listener clears it and
	 * calls login once.
	 */
	protected static boolean sIsInvoked = false;

	private SDKMgr() {
	}

	/**
	 * Lazy and unsynchronized, so the first call should come from a single thread; the same
	 * instance is registered as the SDK login listener.
	 */
	public static SDKMgr getInstance() {
		if (sInstance == null) {
			sInstance = new SDKMgr();
		}
		return sInstance;
	}

	/**
	 * Returns the stored login result as JSON, or a code -2 object when nothing is stored, e.g.
	 * before any login result arrives or after logout removed it.
	 */
	public static String getLoginReturn() {
		Map<String, Object> resp = (Map) AjaxWait.getInstance().getResponse("loginRet");
		if (resp == null) {
			resp = new HashMap<String, Object>();
			resp.put("code", Integer.valueOf(-2));
			resp.put("msg", "获取数据失败");
			return Json.converJson(resp);
		} else {
			return Json.converJson(resp);
		}
	}

	/**
	 * True only when a stored result exists with Integer code 0, which only onLoginSucc stores;
	 * failure results carry -1.
	 */
	public static boolean isInitOK() {
		Map<String, Object> loginRet = (Map) AjaxWait.getInstance().getResponse("loginRet");
		if (loginRet != null && ((Integer) loginRet.get("code")).intValue() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * datatype 3 goes to setRoleData; 1, 2 and 4 send a JSON bundle as enterServer, createrole or
	 * levelup; any other datatype sends nothing but still returns code 0.
	 */
	public static String postInfoToPf(String paramJson) {
		Map<String, Object> ret = new HashMap<String, Object>();
		String roleid = "";
		String rolename = "";
		String servid = "1";
		String servname = "";
		String level = "1";
		String createtime = "0";
		String power = "0";
		String balanceid = "0";
		String balancename = "";
		String balancenum = "0";

		int datatype = 3;

		JSONObject parmObj = null;
		try {
			parmObj = new JSONObject(paramJson);
		} catch (JSONException e1) {
			ret.put("code", Integer.valueOf(-2));
			ret.put("msg", "err");
			return Json.converJson(ret);
		}
		// Reads stop at the first missing or malformed key, and that key and every later one keep
		// their defaults; e.g. JSON without "datatype" leaves datatype 3 and all role fields at
		// default, so it is handled as a role-data update.
		try {
			datatype = parmObj.getInt("datatype");
			roleid = parmObj.getString("roleid");
			rolename = parmObj.getString("rolename");
			servid = parmObj.getString("servid");
			servname = parmObj.getString("servname");
			level = parmObj.getString("level");
			createtime = parmObj.getString("createtime");
		} catch (JSONException e1) {
		}

		if (datatype == 3) {
			SFOnlineHelper.setRoleData(_gameActivity, roleid, rolename, level, servid, servname);
			ret.put("code", Integer.valueOf(0));
			ret.put("msg", "账号有效");
		} else {
			String sex = "0";
			String balance = "0";
			String vip = "1";
			String partyname = "";
			String rolelevelmtime = "";
			String professionid = "0";
			String profession = "";

			// Same stop-at-first-missing-key rule: if "changetime" is absent, sex is read but
			// every later field keeps its default.
			try {
				sex = parmObj.getString("sex");
				rolelevelmtime = parmObj.getString("changetime");
				balance = parmObj.getString("remain");
				vip = parmObj.getString("vip");
				partyname = parmObj.getString("partyname");
				professionid = parmObj.getString("professionid");
				profession = parmObj.getString("profession");
				power = parmObj.getString("power");
				balanceid = parmObj.getString("balanceid");
				balancename = parmObj.getString("balancename");
				balancenum = parmObj.getString("balancenum");
			} catch (JSONException e1) {
			}

			// Gender codes "0", "1" and "2" become text labels; any other value passes through
			// unchanged.
			if (sex.equals("0")) {
				sex = "无";
			} else if (sex.equals("1")) {
				sex = "男";
			} else if (sex.equals("2")) {
				sex = "女";
			}

			// The input keys "changetime" and "remain" are sent as roleLevelMTime and balance.
			JSONObject json = new JSONObject();
			try {
				json.put("roleId", roleid);
				json.put("roleName", rolename);
				json.put("roleLevel", level);
				json.put("zoneId", servid);
				json.put("zoneName", servname);
				json.put("balance", balance);
				json.put("vip", vip);
				json.put("partyName", partyname);
				json.put("roleCTime", createtime);
				json.put("roleLevelMTime", rolelevelmtime);
				json.put("professionId", professionid);
				json.put("profession", profession);
				json.put("gender", sex);
				json.put("Power", power);
				json.put("balanceId", balanceid);
				json.put("balanceName", balancename);
				json.put("balanceNum", balancenum);

				if (datatype == 2) {
					// 创建角色
					SFOnlineHelper.setData(_gameActivity, "createrole", json.toString());
				} else if (datatype == 4) {
					// 角色升级
					SFOnlineHelper.setData(_gameActivity, "levelup", json.toString());
				} else if (datatype == 1) {
					// 进入游戏
					SFOnlineHelper.setData(_gameActivity, "enterServer", json.toString());
				}

				ret.put("code", Integer.valueOf(0));
				ret.put("msg", "账号有效");
			} catch (JSONException e) {
				e.printStackTrace();
				ret.put("code", Integer.valueOf(-1));
				ret.put("msg", "err");
			}
		}

		return Json.converJson(ret);
	}

	public void exitActivity() {
		if (null != _gameActivity) {
			_gameActivity.finish();
		}
	}

	/**
	 * onExit("") is reported when the SDK confirms exit, and onExit("1") when it reports no exit
	 * UI of its own; a declined exit (exit false) reports nothing.
	 */
	public void exitSDK() {
		Log.d(TAG, "exitSDK calling...");
		SFOnlineExitListener exitListener = new SFOnlineExitListener() {
			@Override
			public void onSDKExit(boolean exit) {
				if (exit) {
					_sReceiverCallback.onExit("");
				}
			}

			@Override
			public void onNoExiterProvide() {
				_sReceiverCallback.onExit("1");
			}
		};

		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				SFOnlineHelper.exit(_gameActivity, exitListener);
			}
		});
	}

	public String getSid() {
		Log.d(TAG, "getSid calling...");
		return _sid;
	}

	public void initSDK(String paramJson, boolean isInvoke) {
		JSONObject parmObj = null;
		String SdkParam = "";
		try {
			parmObj = new JSONObject(paramJson);
			SdkParam = parmObj.getString("SDKParam");
		} catch (JSONException e1) {
			// An empty or non-JSON paramJson, or one without "SDKParam", returns here with the
			// init state unchanged.
			return;
		}

		@SuppressWarnings("unused")
		HashMap<String, Object> sdkParamMap = new HashMap<String, Object>();
		try {
			if (SdkParam == null || "".equals(SdkParam)) {
				InputStream is = _gameActivity.getAssets().open("config.properties");
				sdkParamMap = new HashMap(PropertiesUtil.getProperties(is));
			} else {
				sdkParamMap = (HashMap<String, Object>) Json.json2Map(SdkParam);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After a successful init, another call only starts login; otherwise isInvoke is
		// remembered for the init listener, and while state is 2 onCreate is not issued again.
		if (sIsInitSDK == 1) {
			login();
		} else {
			sIsInvoked = isInvoke;
			if (sIsInitSDK != 2) {
				sIsInitSDK = 2;
				/** 初始化 */
				SFOnlineInitListener initListener = new SFOnlineInitListener() {
					@Override
					public void onResponse(String status, String message) {
						// A status other than "success" or "fail" leaves the state at 2, which
						// blocks further onCreate calls.
						if (status.equalsIgnoreCase("success")) {
							sIsInitSDK = 1;
							_sReceiverCallback.onInitSucc();

							if (sIsInvoked) {
								sIsInvoked = false;
								login();
							}
						} else if (status.equalsIgnoreCase("fail")) {
							sIsInitSDK = 0;
							_sReceiverCallback.onInitFailed(message);
						}
					}
				};

				SFOnlineHelper.onCreate(_gameActivity, initListener);
				// Routes login results to onLoginSuccess, onLoginFailed and onLogout of this
				// singleton.
				SFOnlineHelper.setLoginListener(_gameActivity, getInstance());
			}
		}
	}

	/**
	 * Returns 0 while a non-empty sid is held (the encoded token from login, cleared on logout),
	 * otherwise -1.
	 */
	public int isUserInvalid() {
		if (getSid() != null && !"".equals(getSid())) {
			return 0;
		} else {
			return -1;
		}
	}

	public void login() {
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SFOnlineHelper.login(_gameActivity, "Login");
			}
		});
	}

	public void logout() {
		Log.d(TAG, "logout calling...");
		// Removing the stored result before the SDK logs out makes getLoginReturn report -2 from
		// now on.
		AjaxWait.getInstance().remove("loginRet");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SFOnlineHelper.logout(_gameActivity, "LoginOut");
			}
		});
	}

	@Override
	public void onLoginFailed(String reason, Object customParams) {
		_sReceiverCallback.onLoginFailed(reason);
	}

	@Override
	public void onLoginSuccess(SFOnlineUser user, Object customParams) {
		_user = user;
		_sReceiverCallback.onLoginSucc(user);
	}

	@Override
	public void onLogout(Object customParams) {
		// Logout is reported while a successful login result or its sid is stored (logout removes
		// the result first); the stored result is removed with it.
		if (isInitOK() || isUserInvalid() == 0) {
			AjaxWait.getInstance().remove("loginRet");
			_sReceiverCallback.onLogoutSucc();
		}
	}

	/**
	 * Parsing runs on the UI thread; invalid JSON ends the call with no callback to the game.
	 */
	public void pay(final String sParamJson) {
		SFOnlinePayResultListener mPayResultListener = new SFOnlinePayResultListener() {
			@Override
			public void onFailed(String reason) {
				Log.i(TAG, "onFailed:" + reason);
				_sReceiverCallback.onPayFailed(reason);
			}

			@Override
			public void onOderNo(String orderId) {
				Log.i(TAG, "onOderNo:" + orderId);
			}

			@Override
			public void onSuccess(String orderId) {
				Log.i(TAG, "onSuccess:" + orderId);
				_sReceiverCallback.onPaySuccess(orderId);
			}
		};

		Log.d(TAG, "pay calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				JSONObject parmObj = null;
				try {
					parmObj = new JSONObject(sParamJson);
				} catch (JSONException e1) {
					return;
				}
				int amount = 0;
				String callbackinfo = "";

				String callbackurl = "";
				String productname = "";
				// Reads stop at the first missing key; e.g. without "sign", amount, callbackinfo
				// and callbackurl are set but productname stays empty, and the pay call still goes
				// ahead, with amount 0 if "amount" itself is missing.
				try {
					amount = parmObj.getInt("amount");
					callbackinfo = parmObj.getString("callbackinfo");

					callbackurl = parmObj.getString("notifyurl");
					parmObj.getString("cporderid");
					parmObj.getString("sign");
					productname = parmObj.getString("productname");
				} catch (JSONException e1) {
				}

				SFOnlineHelper.pay(_gameActivity, amount, productname, 1, callbackinfo, callbackurl, mPayResultListener);
			}
		});
	}

	/**
	 * Each call replaces the receiver, so listeners created earlier report through the new one.
	 */
	public void setCurrentActivity(Activity activity) {
		_gameActivity = activity;
		_sReceiverCallback = new CallbackReceiver();

		initSDK("", false);
	}

	/**
	 * Set by CallbackReceiver to the URL-encoded login token, and to null on logout.
	 */
	public void setSid(String sid) {
		_sid = sid;
	}
}
