// Stand-in for the GCM client library's GCMRegistrar: the device registers with a local stand-in of the push service.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS = "gcm";
	private static final String KEY_REG_ID = "registration_id";

	private GCMRegistrar() {
	}

	/** Every device here can receive pushes. */
	public static void checkDevice(Context context) {
	}

	/** The receiver and service are declared in the app's manifest. */
	public static void checkManifest(Context context) {
	}

	/**
	 * The push service grants a new registration id and hands it to the app the way it hands a
	 * push: an intent for GCMBroadcastReceiver, which passes it on to the app's GCMIntentService.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		new GCMBroadcastReceiver().onReceive(context, intent);
	}

	/** The id stored when the service got its registration, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, regId).commit();
	}

	public static void onDestroy(Context context) {
	}
}
