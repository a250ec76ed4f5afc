package com.ixvilin.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilin.application.service.MessService;
import com.ixvilin.application.xmpp.XmppWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stub.server.Backend;

/** The Android host's part for runs and tests: the backend stand-in, a connected network, location providers on,
 *  MessService bound to its binder; and a user's hands: start, type, click, follow the next screen, read it. */
public class Host {
	/** The backend stand-in, in-process on a free port; none when a run points the app at a running one. */
	public static final Backend backend;
	static {
		try {
			backend = System.getProperty("ixvilin.url") == null ? Backend.start(0) : null;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		if (backend != null) {
			System.setProperty("ixvilin.url", backend.url());
			System.setProperty("ixvilin.chat", backend.chatUrl());
		}
	}

	/** Network, location providers and the chat service, as the device has them. */
	public static void device() {
		Context c = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(ni);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		for (NetworkInfo n : cm.getAllNetworkInfo())
			ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("510109876543210");
		shadowOf(tm).setDeviceId("358240051111110");
		Settings.Secure.putString(c.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED,
				LocationManager.GPS_PROVIDER + "," + LocationManager.NETWORK_PROVIDER);
		XmppWorker.destroy(); // the chat worker is one a process: an earlier test's goes, as with the app's process
		sleep(100);
		IBinder binder = Robolectric.buildService(MessService.class).create().get().onBind(new Intent());
		ComponentName service = new ComponentName(c.getPackageName(), MessService.class.getName());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent().setComponent(service), service, binder);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		settle();
		return c.get();
	}

	/** Runs the main looper and lets background work finish, until nothing moves for a while. */
	public static void settle() {
		for (int quiet = 0; quiet < 6; ) {
			boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = ran ? 0 : quiet + 1;
			sleep(50);
		}
	}

	public static void waitFor(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); sleep(50)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
	}

	/** Starts the screen that the given one started last, handing it the intent as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) throw new AssertionError("no screen started by " + from.getClass().getSimpleName());
		try {
			return start((Class<T>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Hands a started-for-result screen's answer back to its starter. */
	public static void answer(Activity starter, Activity answered) {
		answered.finish();
		shadowOf(starter).receiveResult(answered.getIntent(),
				shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
		settle();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
		v.performClick();
		settle();
	}

	/** The texts that the screen shows, in layout order. */
	public static List<String> texts(Activity a) {
		return texts(a.getWindow());
	}

	public static List<String> texts(Window w) {
		List<String> out = new ArrayList<String>();
		collect(w.getDecorView(), out);
		return out;
	}

	/** The dialog on top, if one shows. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
