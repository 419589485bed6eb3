package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hxy.bt.qipa.MainActivity;
import com.sdk.callbackinf.CallbackReceiver;
import com.sdk.utils.AjaxWait;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKMgrTest {
	private static final String EMPTY = "{\"SDKParam\":\"\"}";
	/**
	 * The exact line the game gets on a successful init: message name, one space, then JSON whose
	 * code is the string "0".
	 */
	private static final String INIT_OK = "SDKInitResult {\"type\":\"init\",\"code\":\"0\"}";
	private static final String PAY = "{\"amount\":600,\"callbackinfo\":\"cb-1\",\"notifyurl\":\"http://localhost/notify\",\"cporderid\":\"o-1\",\"sign\":\"s\",\"productname\":\"60 gems\"}";
	private MainActivity activity;
	private SDKMgr sdk;

	@Before
	public void launch() {
		// SDKMgr, AjaxWait and the SDK stand-in keep static state from test to test.
		SDKMgr.sIsInitSDK = 0;
		SDKMgr.sIsInvoked = false;
		SFOnlineHelper.sFail = false;
		SFOnlineHelper.sPaid = false;
		// Clears the AjaxWait entry that an earlier test's login may have left.
		AjaxWait.getInstance().remove("loginRet");
		SDKMgr.getInstance().setSid(null);
		// MainActivity.onCreate binds itself to SDKMgr, so building the activity after the resets
		// makes this test's calls act on this activity.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		sdk = SDKMgr.getInstance();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		List<String> msgs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	private static List<String> game() {
		return logs(EgretNativeAndroid.TAG);
	}

	private static String last(List<String> msgs) {
		return msgs.get(msgs.size() - 1);
	}

	/** The JSON value of the game's last message, which must have the given name. */
	private static JSONObject lastResult(String name) throws Exception {
		// The limit of 2 keeps any spaces in the value: INIT_OK splits into "SDKInitResult" and
		// the whole JSON text.
		String[] msg = last(game()).split(" ", 2);
		assertEquals(name, msg[0]);
		return new JSONObject(msg[1]);
	}

	private static int code(String json) throws Exception {
		return new JSONObject(json).getInt("code");
	}

	/**
	 * With invoke true, init is followed by a login, so after idle() the game has an init result
	 * and then a login result.
	 */
	private void initAndLogin() {
		sdk.initSDK(EMPTY, true);
		idle();
	}

	@Test
	public void startBindsActivitySendsNothingAndExitActivityClosesIt() {
		idle();
		assertTrue(game().isEmpty());
		sdk.exitActivity();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void initWithEmptySDKParamReportsSuccessOnly() {
		sdk.initSDK(EMPTY, false);
		idle();
		assertEquals(Arrays.asList(INIT_OK), game());
	}

	@Test
	public void initWithJsonSDKParamAndInvokeLogsIn() throws Exception {
		// SDKParam here is JSON text escaped inside a string. The test expects exactly two
		// messages: init, then login.
		sdk.initSDK("{\"SDKParam\":\"{\\\"appId\\\":\\\"1\\\"}\"}", true);
		idle();
		assertEquals(INIT_OK, game().get(0));
		assertEquals("0", lastResult("SDKLoginResult").getString("code"));
		assertEquals(2, game().size());
	}

	@Test
	public void initFailureIsReportedStoredAndRetried() throws Exception {
		SFOnlineHelper.sFail = true;
		sdk.initSDK(EMPTY, true);
		idle();
		assertEquals(Arrays.asList("SDKInitResult {\"type\":\"init\",\"code\":\"-1\",\"msg\":\"初始化失败\"}"), game());
		assertEquals(-1, code(SDKMgr.getLoginReturn()));
		SFOnlineHelper.sFail = false;
		sdk.initSDK(EMPTY, false);
		idle();
		assertEquals(INIT_OK, last(game()));
	}

	@Test
	public void initIgnoresBadJsonAndCallsWhileRunning() {
		// Text that is not JSON and an object without SDKParam send nothing. A second init call
		// made before idle() adds nothing, so only one INIT_OK appears.
		sdk.initSDK("not json", false);
		sdk.initSDK("{}", false);
		idle();
		assertTrue(game().isEmpty());
		sdk.initSDK(EMPTY, false);
		sdk.initSDK(EMPTY, false);
		idle();
		assertEquals(Arrays.asList(INIT_OK), game());
	}

	@Test
	public void loginSendsEncodedTokenAndRepeatedInitLogsInAgain() throws Exception {
		initAndLogin();
		JSONObject res = lastResult("SDKLoginResult");
		assertEquals("login", res.getString("type"));
		JSONObject token = new JSONObject(res.getString("token"));
		assertEquals("com.hxy.bt.qipa", token.getString("app"));
		assertEquals("local", token.getString("sdk"));
		assertEquals("player%40local", token.getString("uin"));
		assertEquals(sdk.getSid(), token.getString("sess"));
		sdk.initSDK(EMPTY, false);
		assertNotEquals(token.getString("sess"), new JSONObject(lastResult("SDKLoginResult").getString("token")).getString("sess"));
	}

	@Test
	public void loginFailureSendsReason() throws Exception {
		sdk.initSDK(EMPTY, false);
		idle();
		// Set after init, so only the login fails.
		SFOnlineHelper.sFail = true;
		sdk.login();
		assertEquals("{\"type\":\"login\",\"code\":\"-1\",\"msg\":\"login failed\"}", lastResult("SDKLoginResult").toString());
		assertEquals(-1, code(SDKMgr.getLoginReturn()));
	}

	@Test
	public void loginStateBeforeAndAfterLogin() throws Exception {
		// Before any login: code -2 with a fixed message, init not OK, isUserInvalid -1 and a null
		// sid.
		JSONObject none = new JSONObject(SDKMgr.getLoginReturn());
		assertEquals(-2, none.getInt("code"));
		assertEquals("获取数据失败", none.getString("msg"));
		assertFalse(SDKMgr.isInitOK());
		assertEquals(-1, sdk.isUserInvalid());
		assertNull(sdk.getSid());
		initAndLogin();
		JSONObject ret = new JSONObject(SDKMgr.getLoginReturn());
		assertEquals(0, ret.getInt("code"));
		assertEquals("player%40local", ret.getString("uin"));
		assertEquals(sdk.getSid(), ret.getString("sess"));
		assertTrue(SDKMgr.isInitOK());
		assertEquals(0, sdk.isUserInvalid());
	}

	@Test
	public void sdkLogoutIsReportedAndLogoutClearsLoginAtOnce() throws Exception {
		String loggedOut = "SDKLogoutResult {\"type\":\"logout\",\"code\":\"0\",\"msg\":\"注销成功\"}";
		initAndLogin();
		// Acts as the SDK's own logout callback. logout() below must clear the login result at
		// once (code -2) and send the same message.
		sdk.onLogout(null);
		assertEquals(loggedOut, last(game()));
		assertNull(sdk.getSid());
		sdk.login();
		sdk.logout();
		assertEquals(-2, code(SDKMgr.getLoginReturn()));
		assertEquals(loggedOut, last(game()));
		assertNull(sdk.getSid());
	}

	private static String role(int datatype, String sex) {
		return "{\"datatype\":" + datatype + ",\"roleid\":\"r1\",\"rolename\":\"n\",\"servid\":\"9\",\"servname\":\"s9\",\"level\":\"5\",\"createtime\":\"100\",\"sex\":\"" + sex
				+ "\",\"changetime\":\"200\",\"remain\":\"7\",\"vip\":\"2\",\"partyname\":\"p\",\"professionid\":\"3\",\"profession\":\"mage\",\"power\":\"99\",\"balanceid\":\"1\",\"balancename\":\"gold\",\"balancenum\":\"8\"}";
	}

	@Test
	public void roleEventsReachSdkWithGenderAsText() throws Exception {
		assertEquals(0, code(SDKMgr.postInfoToPf(role(1, "1"))));
		SDKMgr.postInfoToPf(role(2, "2"));
		SDKMgr.postInfoToPf(role(4, "0"));
		// Datatype 1, 2 and 4 map to enterServer, createrole and levelup. Sex "1", "2" and "0"
		// become 男, 女 and 无. The loop also checks renamed keys, such as servid to zoneId and
		// changetime to roleLevelMTime.
		String[][] expected = { { "enterServer", "男" }, { "createrole", "女" }, { "levelup", "无" } };
		List<String> calls = logs(SFOnlineHelper.TAG);
		assertEquals(3, calls.size());
		for (int i = 0; i < 3; i++) {
			// A limit of 3 keeps the JSON value whole.
			String[] call = calls.get(i).split(" ", 3);
			assertEquals("setData", call[0]);
			assertEquals(expected[i][0], call[1]);
			JSONObject data = new JSONObject(call[2]);
			assertEquals(expected[i][1], data.getString("gender"));
			assertEquals("r1", data.getString("roleId"));
			assertEquals("9", data.getString("zoneId"));
			assertEquals("200", data.getString("roleLevelMTime"));
			assertEquals("8", data.getString("balanceNum"));
		}
	}

	@Test
	public void roleDataDefaultsToSetRoleDataAndBadJsonIsAnError() throws Exception {
		// Datatype 3, and a JSON with no datatype, both go to setRoleData with role id, name,
		// level, zone id and zone name in that order. The second expected line has empty id, name
		// and zone name and "1" for level and zone id.
		SDKMgr.postInfoToPf(role(3, "1"));
		SDKMgr.postInfoToPf("{\"roleid\":\"r2\"}");
		assertEquals(Arrays.asList("setRoleData r1 n 5 9 s9", "setRoleData   1 1 "), logs(SFOnlineHelper.TAG));
		// Text that is not JSON gives code -2 and msg "err".
		JSONObject bad = new JSONObject(SDKMgr.postInfoToPf("{"));
		assertEquals(-2, bad.getInt("code"));
		assertEquals("err", bad.getString("msg"));
	}

	@Test
	public void payReachesSdkAndGameLearnsItIsUnpaid() throws Exception {
		sdk.pay(PAY);
		assertEquals(Arrays.asList("pay 600 60 gems 1 cb-1 http://localhost/notify"), logs(SFOnlineHelper.TAG));
		JSONObject res = lastResult("SDKPayResult");
		assertEquals("pay", res.getString("type"));
		assertEquals("-1", res.getString("code"));
		assertEquals("unpaid", res.getString("err"));
		// Text that is not JSON reaches neither the SDK nor the game, so both counts stay at one.
		sdk.pay("not json");
		assertEquals(1, logs(SFOnlineHelper.TAG).size());
		assertEquals(1, game().size());
	}

	@Test
	public void paidOrderSendsCodeZero() {
		SFOnlineHelper.sPaid = true;
		sdk.pay(PAY);
		assertEquals("SDKPayResult {\"type\":\"pay\",\"code\":\"0\"}", last(game()));
	}

	@Test
	public void exitFinishesActivityOnlyWhenSdkExitConfirms() {
		new CallbackReceiver().onExit("1");
		assertEquals("SDKExitResult 1", last(game()));
		assertFalse(activity.isFinishing());
		sdk.exitSDK();
		assertEquals("SDKExitResult ", last(game()));
		assertTrue(activity.isFinishing());
	}
}
