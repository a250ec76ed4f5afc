// Stand-in for the app's Twitter sign-in wrapper: a plain sign-in service that grants the session the user accepts.
package com.ixvilin.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TwObj {

	private String mAccessToken;
	private String mSecretToken;
	private String mUserId;
	private String mUserName;
	private String mFullName;
	private final List<String> mPosts = new ArrayList<String>();

	/**
	 * The user accepts the app: the service grants a token and a secret for the user's account,
	 * and the listener gets them with the account's id and screen name.
	 */
	public void authorize(Activity activity, DialogListener listener) {
		String userId = String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE));
		setTwitterAttribute(UUID.randomUUID().toString(), UUID.randomUUID().toString(), userId, "user" + userId, "User " + userId);
		Bundle values = new Bundle();
		values.putString("oauth_token", mAccessToken);
		values.putString("oauth_token_secret", mSecretToken);
		values.putString("user_id", mUserId);
		values.putString("screen_name", mUserName);
		listener.onComplete(values);
	}

	/** Ends the session: "true" when there was one, else "false". */
	public String logout(Context context) throws IOException {
		if (!isSessionValid()) {
			return "false";
		}
		setTwitterAttribute(null, null, null, null, null);
		return "true";
	}

	/** Posts a status: the new status' id, or "false" without a session. */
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

	public boolean isSessionValid() {
		return mAccessToken != null && mSecretToken != null;
	}

	public void setTwitterAttribute(String token, String secret, String userId, String userName, String fullName) {
		mAccessToken = token;
		mSecretToken = secret;
		mUserId = userId;
		mUserName = userName;
		mFullName = fullName;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getSecretToken() {
		return mSecretToken;
	}

	public String getUserID() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getFullName() {
		return mFullName;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onTwError(TwError e);

		void onError(DialogError e);

		void onCancel();
	}
}
