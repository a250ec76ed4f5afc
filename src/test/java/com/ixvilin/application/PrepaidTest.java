package com.ixvilin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvilin.application.MenuParser.Menu;
import com.ixvilin.db.MSakudb;
import com.ixvilin.thread.CheckRegistration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Backend;

/** J22 prepaid (PLN token) from the home screen's banner, up to the receipt. */
@RunWith(RobolectricTestRunner.class)
public class PrepaidTest {
	@Before
	public void setUp() {
		Host.device();
	}

	@Test
	public void prepaid() {
		Backend.User u = Users.withCard(Users.email("pln"));
		menus();
		MSakudb db = MSakudb.instance();
		db.open();
		db.insertfavourite("Rumah", "14012345678", "0", RuntimeEnvironment.getApplication().getString(R.string.homepln), "");
		db.close();
		Prabayar1 p1 = banner("2407");
		assertTrue(Host.texts(p1).contains("Beli token listrik PLN"));
		key(p1, R.id.key1);
		key(p1, R.id.key4);
		Host.click(p1, R.id.nextbutton);
		Activity box = Host.next(p1);
		assertTrue(Host.texts(box).contains("Nomor yang dimasukkan tidak valid"));
		Host.answer(p1, box);
		p1.findViewById(R.id.keyDEL).performLongClick();
		assertEquals("", text(p1, R.id.idpln));
		Host.click(p1, R.id.btnFavorit);
		Activity fav = pick(p1, 0);
		Host.answer(p1, fav);
		assertEquals("14012345678", text(p1, R.id.idpln));
		Host.click(p1, R.id.nextbutton);
		Host.answer(p1, pick(p1, 1));
		Activity p2 = Host.next(p1);
		assertTrue(String.join("|", Host.texts(p2)), Host.texts(p2).contains("Rp.51.500,-"));
		Host.click(p2, R.id.btnbuy);
		Activity r = Host.next(p2);
		assertEquals(ReceiptPage.class, r.getClass());
		assertEquals("Rp.51.500,-", text(r, R.id.txtTotal));
		assertEquals("TOPUP_INQUIRY", text(r, R.id.txtType));
		assertEquals("14012345678", text(r, R.id.txtPaid));
		assertEquals("Token PLN Token 50.000", u.history.get(0).get("title"));
	}

	/** The menus as SplashScreen fetches them. */
	static void menus() {
		for (String mid : new String[] { "2357_header", "2521_chat0", "2523_chat1", "2525_chat2", "2527_chat3", "2529_chat4", "2531_chat5", "2533_chat6" })
			new CheckRegistration(RuntimeEnvironment.getApplication()).inqRootMenu(mid,
					PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("session", ""));
	}

	/** Taps the home screen's banner whose menu id starts with the prefix, and follows it. */
	static <T extends Activity> T banner(String prefix) {
		NewHome home = Host.start(NewHome.class, new Intent());
		ViewGroup header = home.findViewById(R.id.viewflipperbanner);
		for (int i = 0; i < header.getChildCount(); i++) {
			View v = header.getChildAt(i);
			if (((Menu) v.getTag()).mid.startsWith(prefix + "_")) {
				v.performClick();
				Host.settle();
				return Host.next(home);
			}
		}
		throw new AssertionError("no banner " + prefix);
	}

	/** Follows the list the screen opened (ConfirmNom, ConfirmFav, ConfirmDrop), lets its rows slide in, taps one. */
	static Activity pick(Activity from, int row) {
		Activity list = Host.next(from);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		Host.settle();
		((ViewGroup) list.findViewById(R.id.listscreen)).getChildAt(row).performClick();
		return list;
	}

	/** A press on the screen's own keypad. */
	static void key(Activity a, int id) {
		View k = a.findViewById(id);
		long t = SystemClock.uptimeMillis();
		k.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		k.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
