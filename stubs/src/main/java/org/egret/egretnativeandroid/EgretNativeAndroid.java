/*
 * Stand-in for the Egret Native runtime's Android side. The engine and the game's scripts are not
 * here, so each message handed to the game is written to the log as one line: name and value.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;

public class EgretNativeAndroid {
	public static final String TAG = "EgretNativeAndroid";

	public EgretNativeAndroid(Context context) {
	}

	public void callExternalInterface(String functionName, String value) {
		Log.i(TAG, functionName + " " + value);
	}
}
