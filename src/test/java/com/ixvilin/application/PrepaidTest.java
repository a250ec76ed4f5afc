/*
 * Buys a prepaid token from the home banner through to the receipt. First a user with a card, the
 * menus and a favourite number are stored. The test then types on the screen's keypad, is refused,
 * clears the field, fills it from the favourite and pays. key sends a down and up touch pair to a
 * keypad view instead of a click.
 */
package com.ixvilin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvilin.db.MSakudb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Backend;

/** Prepaid (PLN token) from the home screen's banner, up to the receipt. */
@RunWith(RobolectricTestRunner.class)
public class PrepaidTest {
	@Before
	public void setUp() {
		Host.device();
	}

	@Test
	public void prepaid() {
		Backend.User u = Users.withCard(Users.email("pln"));
		Users.menus();
		MSakudb db = MSakudb.instance();
		db.open();
		// This favourite is what the pick at index 0 below puts into the field.
		db.insertfavourite("Rumah", "14012345678", "0", RuntimeEnvironment.getApplication().getString(R.string.homepln), "");
		db.close();
		Prabayar1 p1 = Host.banner("2407");
		assertTrue(Host.texts(p1).contains("Beli token listrik PLN"));
		key(p1, R.id.key1);
		key(p1, R.id.key4);
		Host.click(p1, R.id.nextbutton);
		// The two keys typed make a number that is refused.
		assertTrue(Host.box(p1, R.id.ok).contains("Nomor yang dimasukkan tidak valid"));
		// A long press on delete empties the whole field, not just one digit.
		p1.findViewById(R.id.keyDEL).performLongClick();
		assertEquals("", Host.text(p1, R.id.idpln));
		Host.pick(p1, R.id.btnFavorit, 0);
		assertEquals("14012345678", Host.text(p1, R.id.idpln));
		Host.pick(p1, R.id.nextbutton, 1);
		Activity p2 = Host.next(p1);
		// All screen texts, joined, are the failure message, so a mismatch shows what was on
		// screen.
		assertTrue(String.join("|", Host.texts(p2)), Host.texts(p2).contains("Rp.51.500,-"));
		Host.click(p2, R.id.btnbuy);
		Activity r = Host.next(p2);
		assertEquals(ReceiptPage.class, r.getClass());
		assertEquals("Rp.51.500,-", Host.text(r, R.id.txtTotal));
		assertEquals("Token PLN Token 50.000", Host.text(r, R.id.txtType));
		assertEquals("14012345678", Host.text(r, R.id.txtPaid));
		assertEquals("Token PLN Token 50.000", u.history.get(0).get("title"));
	}

	/** A press on the screen's own keypad. */
	static void key(Activity a, int id) {
		View k = a.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, and the up comes 50 ms later at the same point (1,1),
		// so the view gets one short tap inside its bounds.
		k.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		k.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
