package com.hxy.bt.qipa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sdk.SDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the game's part: launches MainActivity under Robolectric and makes the game's calls on
 * SDKMgr; the log lines show what reaches the SDK and the game.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void play() {
		// Robolectric captures Log calls; sending them to standard output makes the SDK and game
		// messages visible in the run.
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(MainActivity.class).setup();
		SDKMgr sdk = SDKMgr.getInstance();
		sdk.initSDK("{\"SDKParam\":\"\"}", true);
		// Init answers through a task posted to the main looper, so it must run before the login
		// state is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("getLoginReturn: " + SDKMgr.getLoginReturn());
		System.out.println("postInfoToPf: " + SDKMgr.postInfoToPf("{\"datatype\":1,\"roleid\":\"r1\",\"rolename\":\"hero\",\"servid\":\"1\",\"servname\":\"s1\",\"level\":\"10\",\"createtime\":\"0\",\"sex\":\"1\"}"));
		sdk.pay("{\"amount\":600,\"callbackinfo\":\"cb-1\",\"notifyurl\":\"http://localhost/notify\",\"cporderid\":\"o-1\",\"sign\":\"s\",\"productname\":\"60 gems\"}");
		sdk.logout();
		System.out.println("getLoginReturn: " + SDKMgr.getLoginReturn());
		sdk.exitSDK();
	}
}
