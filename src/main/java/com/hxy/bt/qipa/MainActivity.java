package com.hxy.bt.qipa;

import android.app.Activity;
import android.os.Bundle;

import com.sdk.SDKMgr;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * The game's launcher activity: starts the engine bridge and binds SDKMgr to itself; SDK results
 * reach the game through callExternalInterface.
 */
public class MainActivity extends Activity {
	/**
	 * Static so that callExternalInterface can reach it; it stays null until onCreate runs, and
	 * earlier calls throw NullPointerException.
	 */
	private static EgretNativeAndroid nativeAndroid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nativeAndroid = new EgretNativeAndroid(this);
		SDKMgr.getInstance().setCurrentActivity(this);
	}

	public static void callExternalInterface(String functionName, String value) {
		nativeAndroid.callExternalInterface(functionName, value);
	}
}
