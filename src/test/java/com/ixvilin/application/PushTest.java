/*
 * Robolectric tests of GCM pushes, from registration to the screen a push opens. push builds a
 * RECEIVE intent carrying from, title, message, type and an optional extra. deliver broadcasts it
 * with the package as category, settles, then lets run() execute the GCMIntentService start that
 * the receiver recorded, and returns whatever activity the app then started. run() must follow
 * every broadcast or registration, because Robolectric only queues service starts, and
 * notification() reads what the service posted. The tests check the device record on the backend,
 * the notification and dialog texts, the target screen for each push type, and that share-only and
 * foreign-sender pushes post nothing.
 */
package com.ixvilin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.ixvilin.utils.UtilSN;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Push: GCM registration reports its id; a push shows a notification and GCMNotification, which opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * A type-3 extra; its amount 10000 and price 11000 come back on the top-up screen as
	 * Rp.10.000,- and Rp.11.000,-.
	 */
	static final String TOPUP = "{\"product\":\"Pulsa 10rb\",\"customerid\":\"08123456789\",\"operatorid\":\"TSEL\","
			+ "\"operatorname\":\"Telkomsel\",\"amount\":\"10000\",\"price\":\"11000\",\"client_key\":\"ck\",\"action_index\":\"1\"}";
	/**
	 * A cart extra whose screen1 holds a JSON array as an escaped string; its merchant, Toko Roti,
	 * is what the PromoDetail cases read back from the parcelled Cart.
	 */
	static final String CART = "{\"id\":\"628120001\",\"groupcart\":\"G1\",\"merchant\":\"Toko Roti\",\"product\":\"Roti Tawar\",\"quantity\":1,"
			+ "\"price\":25000,\"total\":25000,\"type\":\"FOOD\",\"trxid\":\"T1\",\"screen1\":\"[{\\\"type\\\":\\\"0\\\",\\\"mandatory\\\":\\\"0\\\","
			+ "\\\"id\\\":\\\"\\\",\\\"label\\\":\\\"Toko Roti\\\",\\\"hint\\\":\\\"\\\",\\\"value\\\":\\\"\\\",\\\"extra\\\":\\\"\\\"}]\",\"screen2\":\"\"}";
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.device();
	}

	@Test
	public void pushOpensItsScreen() {
		Users.loggedIn(Users.email("push"));
		Host.start(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
		// Consumes the GCMIntentService start that the launch queued, so the registration id is
		// stored before it is read on the next line.
		run();
		String id = GCMRegistrar.getRegistrationId(app);
		// The backend must end up with a device whose action_index is "1" and whose register_id is
		// this device's id.
		Host.waitFor(() -> Host.backend.devices.values().stream().anyMatch(d -> "1".equals(d.get("action_index")) && id.equals(d.get("register_id"))));

		// The activity that deliver returns is the one the push started, and it is then brought up
		// as a real GCMNotification.
		Activity dialog = Host.start(GCMNotification.class, deliver(push("3", TOPUP, "YOUR_GCM_SENDER_ID")));
		assertEquals("Isi pulsa", notification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals(List.of("Isi pulsa", "Pulsa siap dibayar", "OK"), Host.texts(Host.dialog().getWindow()));
		Host.dialog().findViewById(R.id.ok).performClick();
		Activity topup = Host.next(dialog);
		assertTrue(Host.texts(topup).containsAll(List.of("Pulsa 10rb", "08123456789", "Telkomsel", "Rp.10.000,-", "Rp.11.000,-")));
	}

	@Test
	public void eachTypeOpensItsScreen() {
		// Each row holds a push type, its extra and the expected screen's class name. A malformed
		// extra ("{") still lands on NewHome. Type 4 or 5 with a cart goes to PromoDetail, with
		// type extra 2 or 1. Without a cart, type 4 goes to PromoList and type 5 to CartList.
		String[][] cases = { { "1", "", "NewHome" }, { "3", "{", "NewHome" }, { "4", CART, "PromoDetail" }, { "4", "", "PromoList" },
				{ "5", CART, "PromoDetail" }, { "5", "", "CartList" }, { "9", "", "NewHome" } };
		for (String[] c : cases) {
			Activity dialog = Host.start(GCMNotification.class, deliver(push(c[0], c[1], "YOUR_GCM_SENDER_ID")));
			// The intent saved in the notification's PendingIntent. Tapping the notification and
			// pressing OK in the dialog must both open the same screen.
			Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();
			Host.dialog().findViewById(R.id.ok).performClick();
			Intent ok = shadowOf(dialog).getNextStartedActivity();
			for (Intent i : new Intent[] { tapped, ok }) {
				// getShortClassName gives ".NewHome" for a class in the app's package, and
				// substring(1) drops the dot. The message c[0]+c[1] names the failing case.
				assertEquals(c[0] + c[1], c[2], i.getComponent().getShortClassName().substring(1));
				if (c[2].equals("PromoDetail")) {
					assertEquals(c[0].equals("4") ? 2 : 1, i.getIntExtra("type", 0));
					assertEquals("Toko Roti", ((com.ixvilin.thread.CheckRegistration.Cart) i.getParcelableExtra("cart")).merchant);
				}
			}
		}
		// two pushes left unread: each keeps its own notification
		deliver(push("1", "", "YOUR_GCM_SENDER_ID"));
		deliver(push("1", "", "YOUR_GCM_SENDER_ID"));
		assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
	}

	@Test
	public void shareOnlyPushAndForeignPushShowNothing() {
		SNSLogin sns = Host.start(SNSLogin.class, new Intent());
		// The Facebook view is tapped first, so that the type-2 share push has a handle to post
		// to.
		Host.click(sns, R.id.viewflipperfacebook);
		deliver(push("2", "{\"facebook\":\"1\"}", "YOUR_GCM_SENDER_ID"));
		deliver(push("1", "", "another-sender"));
		// Only the share push reaches Facebook, once, as "title: message". The push from another
		// sender adds nothing.
		assertEquals(List.of("Isi pulsa: Pulsa siap dibayar"), UtilSN.getFacebookhandle(app).getPosts());
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	static Intent push(String type, String extra, String from) {
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE");
		i.putExtra("from", from);
		i.putExtra("title", "Isi pulsa");
		i.putExtra("message", "Pulsa siap dibayar");
		i.putExtra("type", type);
		// An empty extra leaves the key out entirely, so the app sees no extra rather than an
		// empty one.
		if (!extra.isEmpty()) i.putExtra("extra", extra);
		return i;
	}

	/** The push service delivers the message to the app's receiver; returns the screen the app then starts, if any. */
	Intent deliver(Intent push) {
		// A GCM push carries the app's package as its category, which the receiver's intent filter
		// matches on.
		app.sendBroadcast(push.addCategory(app.getPackageName()));
		Host.settle();
		run();
		// Null when the push started no activity.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Runs the GCMIntentService start that the receiver asked for (Robolectric only records it) until it is done. */
	void run() {
		Intent svc;
		// Skips other recorded service starts. If no GCMIntentService start is queued,
		// getNextStartedService returns null and this line throws.
		do svc = shadowOf(app).getNextStartedService(); while (!svc.getComponent().getClassName().equals(GCMIntentService.class.getName()));
		// startCommand(0, 1) passes flags 0 and start id 1. IntentService hands the intent to its
		// worker looper, so the work is not done when this returns.
		GCMIntentService s = Robolectric.buildService(GCMIntentService.class, svc).create().startCommand(0, 1).get();
		// mServiceLooper is IntentService's private worker looper. Waiting until it is idle means
		// onHandleIntent has finished.
		Looper l = ReflectionHelpers.getField(s, "mServiceLooper");
		Host.waitFor(() -> shadowOf(l).isIdle());
	}

	Notification notification() {
		// The first notification posted. This throws when nothing has been posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
	}
}
