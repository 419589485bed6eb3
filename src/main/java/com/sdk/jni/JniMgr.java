package com.sdk.jni;

import com.sdk.SDKMgr;

public class JniMgr {
	/**
	 * Finishes the native activity that SDKMgr is bound to.
	 */
	public static void exitActivity() {
		// Goes through the shared SDKMgr instance, the one MainActivity binds in onCreate.
		SDKMgr.getInstance().exitActivity();
	}
}
