package com.ixvilin.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Facebook and Twitter sessions (one of each, restored from SessionStore when first
 * asked for) and the reader of HTTP reply bodies.
 */
public class UtilSN {
	private static Facebook facebook = null;
	private static TwObj twitter = null;

	public static synchronized Facebook getFacebookhandle(Context context) {
		if (facebook == null) {
			facebook = new Facebook();
			SessionStore.FBrestore(facebook, context);
		}
		return facebook;
	}

	public static synchronized TwObj getTwitterhandle(Context context) {
		if (twitter == null) {
			twitter = new TwObj();
			SessionStore.TWrestore(twitter, context);
		}
		return twitter;
	}

	/**
	 * A Facebook answer as JSON ("true" gives {"value":true}); "false" or an answer holding
	 * error_code throws FacebookError with that code.
	 */
	public static JSONObject parseJsonFacebook(String response) throws FacebookError {
		if (response.equals("false"))
			throw new FacebookError("request failed", 0);
		if (response.equals("true"))
			response = "{\"value\":true}";
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("error_code"))
				throw new FacebookError(json.optString("error_msg"), json.optInt("error_code"));
			return json;
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage(), 0);
		}
	}

	/** Posts to the signed-in Facebook wall: the post id, or "false" without a session. */
	public static String shareOnFacebook(String title, String msg) {
		return facebook == null ? "false" : facebook.post(title, msg);
	}

	/** Posts a Twitter status: its id, or "false" without a session. */
	public static String shareOnTwitter(String title, String msg) {
		return twitter == null ? "false" : twitter.post(title, msg);
	}

	/**
	 * Reads the whole body as UTF-8 text. contentLength only sizes the buffer; -1 (unknown, e.g. a
	 * chunked reply) reads to the end of the stream all the same.
	 */
	public static String read(InputStream in, int contentLength) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 1024);
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
