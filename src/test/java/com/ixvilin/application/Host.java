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
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilin.application.service.MessService;
import com.ixvilin.application.xmpp.XmppWorker;
import com.ixvilin.db.MSakudb;
import com.ixvilin.utils.UtilSN;
import com.yelp.android.webimageview.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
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
	/** The backend stand-in, in-process on a free port; none when a run points the app at a running one. Robolectric
	 *  loads this class again in each sandbox (a test of another graphics mode has its own), whose classes can't reach
	 *  another sandbox's stand-in: each starts its own and points the app's settings at it before the app reads them. */
	public static final Backend backend;
	static {
		try {
			backend = System.getProperty("ixvilin.url") == null || Boolean.getBoolean("ixvilin.sandbox") ? Backend.start(0) : null;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		if (backend != null) {
			System.setProperty("ixvilin.url", backend.url());
			System.setProperty("ixvilin.chat", backend.chatUrl());
			System.setProperty("ixvilin.sandbox", "true");
		}
	}

	/** IxviLinApp's statics of plain values as a new process has them, taken before the first test ran. */
	static final Map<Field, Object> FRESH = new HashMap<Field, Object>();
	static {
		for (Field f : IxviLinApp.class.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
			Object v = ReflectionHelpers.getStaticField(f);
			if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) FRESH.put(f, v);
		}
	}

	/** A fresh device, as after the app's process started: network, location providers and the chat service as the
	 *  device has them; the app's process-wide state (its database, social sessions, statics) anew. */
	public static void device() {
		Context c = RuntimeEnvironment.getApplication();
		for (long end = System.currentTimeMillis() + 10000; busy() && System.currentTimeMillis() < end; ) sleep(50); // an earlier test's work ends
		for (Map.Entry<Field, Object> e : FRESH.entrySet()) ReflectionHelpers.setStaticField(e.getKey(), e.getValue());
		IxviLinApp.lastTrx = new IxviLinApp.TrxData();
		ReflectionHelpers.setStaticField(MSakudb.class, "self", null);
		MSakudb.create(c);
		ReflectionHelpers.setStaticField(UtilSN.class, "facebook", null);
		ReflectionHelpers.setStaticField(UtilSN.class, "twitter", null);
		ReflectionHelpers.<LruCache<?, ?>>getStaticField(ImageLoader.class, "sMemory").evictAll();
		new File("/sdcard").mkdirs(); // the device's external storage, where ReceiptPage saves a receipt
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

	/** Runs the main looper and lets background work (the app's AsyncTasks) finish, until nothing moves for a while. */
	public static void settle() {
		for (int quiet = 0; quiet < 6; ) {
			boolean ran = !shadowOf(Looper.getMainLooper()).isIdle() || busy();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = ran ? 0 : quiet + 1;
			sleep(50);
		}
	}

	/** Whether an AsyncTask runs or waits to. */
	static boolean busy() {
		ThreadPoolExecutor p = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return p.getActiveCount() > 0 || !p.getQueue().isEmpty();
	}

	/** Lets time pass on the device (its clock runs, background work goes on) until the screen gets there. */
	public static void waitFor(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); sleep(50)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		settle();
	}

	/** A question to the chat service, false until it can answer. */
	public static boolean asked(Callable<Boolean> q) {
		try {
			return q.call();
		} catch (Exception e) {
			return false;
		}
	}

	/** Starts the screen that the given one started last (once it has), handing it the intent as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		try {
			if (shadowOf(from).peekNextStartedActivity() == null) waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		} catch (AssertionError e) {
			throw new AssertionError("no screen started by " + from.getClass().getSimpleName());
		}
		Intent i = shadowOf(from).getNextStartedActivity();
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

	/** The message box the screen opened: its texts, then the user's tap on the button, answered back. */
	public static String box(Activity a, int button) {
		Activity box = next(a);
		String t = String.join(" | ", texts(box));
		click(box, button);
		answer(a, box);
		return t;
	}

	/** Taps the view that opens a list (ConfirmDrop, ConfirmNom, ConfirmFav, ConfirmMap; none for 0), waits for its
	 *  rows to slide in, taps the row and hands the answer back. */
	public static void pick(Activity a, int view, int row) {
		if (view != 0) click(a, view);
		Activity list = next(a);
		ViewGroup rows = list.findViewById(R.id.listscreen);
		waitFor(() -> rows.getChildCount() > row);
		rows.getChildAt(row).performClick();
		answer(a, list);
	}

	/** Taps the side menu's entry at that position and returns what it started. */
	public static Intent menu(Activity a, int pos) {
		click(a, R.id.button_left_menu);
		ListView list = a.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		settle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Whether the list's rows have all slid in: each row's entry animation, once ended, adds the next. */
	public static boolean slidIn(ViewGroup list) {
		int n = list.getChildCount();
		Animation a = n == 0 ? null : list.getChildAt(n - 1).getAnimation();
		return n > 0 && (a == null || a.hasEnded());
	}

	/** The home screen as the login opens it, then its banner whose menu id starts with the prefix, followed. */
	public static <T extends Activity> T banner(String prefix) {
		return banner(start(NewHome.class, new Intent()), prefix);
	}

	/** Taps the home banner whose menu id starts with the prefix and follows it. */
	public static <T extends Activity> T banner(NewHome home, String prefix) {
		ViewGroup header = home.findViewById(R.id.viewflipperbanner);
		for (int i = 0; i < header.getChildCount(); i++) {
			View v = header.getChildAt(i);
			if (((MenuParser.Menu) v.getTag()).mid.startsWith(prefix + "_")) {
				v.performClick();
				settle();
				return next(home);
			}
		}
		throw new AssertionError("no banner " + prefix);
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
		return texts(w.getDecorView());
	}

	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	/** The text of the screen's view. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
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
