/*
 * Saves, restores and clears Facebook and Twitter session fields in two separate private
 * SharedPreferences files, named by FBKEY and TWKEY, which share key names such as TOKEN. Save
 * methods return the result of commit(). Restore methods copy stored values into the given session
 * object and return its isSessionValid(). Clear methods wipe the whole file for that service.
 */
package com.ixvilin.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
	private static final String TOKEN = "access_token";
	private static final String SECRET = "secret_token";	
	private static final String EXPIRES = "access_expires";
	private static final String USERID = "user_id"; 
	private static final String USERNAME = "user_name"; 
	private static final String FULLNAME = "full_name";
	private static final String FBKEY = "facebook-session";
	private static final String TWKEY = "twitter-session";
	
	public static boolean FBsave(Facebook session, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FBKEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, session.getAccessToken());
        editor.putLong(EXPIRES, session.getAccessExpires());
        // commit writes synchronously and returns false if the write fails.
        return editor.commit();
	}
	
	public static boolean FBrestore(Facebook session, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(FBKEY, Context.MODE_PRIVATE);
        session.setAccessToken(savedSession.getString(TOKEN, null));
        // Absent values come back as a null token and an expiry of -1.
        session.setAccessExpires(savedSession.getLong(EXPIRES, -1));
        return session.isSessionValid();
	}
	
	public static void FBclear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FBKEY, Context.MODE_PRIVATE).edit();
		// clear empties only this service's file; the other service's session is kept.
		editor.clear().commit();
	}
	
	public static boolean TWsave(TwObj session, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TWKEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, session.getAccessToken());
        editor.putString(SECRET, session.getSecretToken());
        editor.putString(USERID, session.getUserID());
        editor.putString(USERNAME, session.getUserName());
        editor.putString(FULLNAME, session.getFullName());
        // Returns whether all five fields were written.
        return editor.commit();
	}
	
	public static boolean TWrestore(TwObj session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(TWKEY, Context.MODE_PRIVATE);
		// Any field never saved is passed as null.
		session.setTwitterAttribute(savedSession.getString(TOKEN, null),
				savedSession.getString(SECRET, null),
				savedSession.getString(USERID, null),
				savedSession.getString(USERNAME, null),
				savedSession.getString(FULLNAME, null));
		return session.isSessionValid();
	}
	
	public static void TWclear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(TWKEY, Context.MODE_PRIVATE).edit();
		editor.clear().commit();
	}

}
