// Stand-in for the Facebook Android SDK's Facebook session: a plain sign-in service that grants the session the user accepts.
package com.ixvilin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Facebook {

	/** How long a granted session lasts: 60 days. */
	private static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;

	private String mAccessToken;
	private long mAccessExpires;
	private final List<String> mPosts = new ArrayList<String>();

	/**
	 * The user accepts the permissions: the service grants a token with its expiry time, and the
	 * listener gets them as "access_token" and "expires_in" (seconds).
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAccessToken = UUID.randomUUID().toString();
		mAccessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(SESSION_LENGTH / 1000));
		listener.onComplete(values);
	}

	/** Sign-in here finishes inside authorize, so no activity result belongs to it. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Ends the session: "true" when there was one; without a session the service answers with
	 * error 101 in JSON.
	 */
	public String logout(Context context) {
		if (!isSessionValid()) {
			return "{\"error_code\":101,\"error_msg\":\"No session\"}";
		}
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	/** Posts to the user's wall: the new post's id, or "false" without a session. */
	public synchronized String post(String title, String message) {
		if (!isSessionValid()) {
			return "false";
		}
		mPosts.add(title.length() == 0 ? message : title + ": " + message);
		return String.valueOf(mPosts.size());
	}

	/** What was posted, oldest first. */
	public synchronized List<String> getPosts() {
		return new ArrayList<String>(mPosts);
	}

	/** A session is valid while it has a token that has not expired; expiry 0 means never. */
	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
