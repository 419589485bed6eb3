package com.sdk.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the latest SDK result under a key. SDK results arrive on the UI thread while the game may
 * ask from its own, so access is synchronized; nothing blocks.
 */
public class AjaxWait {
	/**
	 * Created eagerly, so getInstance needs no locking and every caller shares one map.
	 */
	private static final AjaxWait sInstance = new AjaxWait();
	private final Map<String, Object> _responses = Collections.synchronizedMap(new HashMap<String, Object>());

	public static AjaxWait getInstance() {
		return sInstance;
	}

	public void received(String key, Object value) {
		// A later result under the same key replaces the earlier one.
		_responses.put(key, value);
	}

	/**
	 * Returns the stored result, or null when nothing is stored under the key.
	 */
	public Object getResponse(String key) {
		return _responses.get(key);
	}

	public void remove(String key) {
		_responses.remove(key);
	}
}
