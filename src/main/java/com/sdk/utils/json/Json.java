package com.sdk.utils.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Json {
	/**
	 * Returns the map as JSON object text; numbers stay numbers.
	 */
	public static String converJson(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * Returns the top-level keys and values of a JSON object; text that is not one gives an empty
	 * map.
	 */
	public static Map<String, Object> json2Map(String json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Only the top level becomes a map; nested objects and arrays stay JSONObject and
				// JSONArray.
				map.put(key, obj.get(key));
			}
		} catch (JSONException e) {
			// Malformed text ends up here and gives the empty map, which callers cannot tell apart
			// from "{}".
			e.printStackTrace();
		}
		return map;
	}
}
