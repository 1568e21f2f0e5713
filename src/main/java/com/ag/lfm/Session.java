/*
 * Parses a session JSON object into static fields, so all Session instances share the values from
 * the latest parse.
 */
package com.ag.lfm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * セッションキーを保存
 * 数個のセッションパラメータを解析
 */

public class Session {
	public static String sessionkey;
	public static String username;
	public static int subscriber;

	public Session() {

	}

	public Session(JSONObject contentObject) throws JSONException {
		/**
		 * $lfmObject =
		 * {"session":{"name":"...","key":"...",
		 * "subscriber":"0"}}
		 */
		parse(contentObject.optJSONObject("session"));
	}

	private Session parse(JSONObject session) {
		// Absent keys yield an empty string, or zero for subscriber, rather than an exception.
		sessionkey = session.optString("key");
		username = session.optString("name");
		subscriber = session.optInt("subscriber");
		return this;
	}
}
