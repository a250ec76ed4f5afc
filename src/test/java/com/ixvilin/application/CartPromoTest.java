/*
 * Exercises the cart and kept coupons end to end under Robolectric. put() seeds the backend
 * through the same CheckRegistration call the shop screens use. The tests then open CartList or
 * PromoList and pay or redeem on PromoDetail. cart() follows a food order through an item
 * deletion, a voucher, a required address form and a wallet payment. promo() feeds a cashier code
 * through a stubbed scanner to reach Validation. Both check the screens and the backend user's
 * carts, coupons, wallet and history afterwards.
 */
package com.ixvilin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Switch;

import com.ixvilin.thread.CheckRegistration;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cart and the coupons kept: CartList and PromoList, each row paid or redeemed on PromoDetail. */
@RunWith(RobolectricTestRunner.class)
public class CartPromoTest {
	@Before
	public void setUp() {
		Host.device();
	}

	/** Puts a product into the cart (CART) or keeps a coupon (REDEEM), as the shop screens send it. */
	static void put(String action, String type, String operator, String skuid, String group, int qty) throws Exception {
		// Calls cart() directly with the current session and a blank outlet and street, so the
		// test needs no shop screen.
		CheckRegistration r = new CheckRegistration(RuntimeEnvironment.getApplication());
		r.cart(Users.session(), action, type, "", operator, "1", skuid, group, qty, "1", "",
				new JSONObject().put("outlet_id", "").put("street_id", ""));
		// A nonzero error code fails the test with the server's message.
		assertEquals(r.ErrorMessage(), 0, r.getErrorCode());
	}

	/** The fields the form shows, in order. */
	static java.util.List<android.widget.EditText> edits(android.view.View v) {
		// Walks the tree depth-first, so index 0 is the first field in layout order.
		java.util.List<android.widget.EditText> l = new java.util.ArrayList<android.widget.EditText>();
		if (v instanceof android.widget.EditText)
			l.add((android.widget.EditText) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				l.addAll(edits(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	@Test
	public void cart() throws Exception {
		String email = Users.email("cart");
		Users.withCard(email);
		// Two FD-NG and one FD-ET from the same restaurant; the list totals Rp.55.000.
		put("CART", "FOOD", "RESTO01", "FD-NG", "RESTO01", 2);
		put("CART", "FOOD", "RESTO01", "FD-ET", "RESTO01", 1);
		Activity carts = Host.start(CartList.class, new Intent());
		Host.waitFor(() -> Host.texts(carts).containsAll(List.of("Resto Nusantara Sudirman", "Rp.55.000,-")));
		Host.click(carts, R.id.btnpay);
		PromoDetail detail = Host.next(carts);
		assertTrue(Host.texts(detail).containsAll(List.of("2 x Nasi goreng", "1 x Es teh manis", "Rp 55.000")));
		// Deleting leaves only the tea at Rp 5.000, so the two nasi goreng made up the other
		// 50.000.
		Host.click(detail, R.id.btnDelete);
		assertTrue(Host.texts(detail).containsAll(List.of("1 x Es teh manis", "Rp 5.000")));
		assertFalse(Host.texts(detail).contains("2 x Nasi goreng"));
		// paid from the wallet: the receipt's total is this payment's
		Host.backend.user(email).wallet = 20000;
		((Switch) detail.findViewById(R.id.btnwallet)).setChecked(true);
		Host.type(detail, R.id.txtVoucher, "HEMAT10"); // the discount goes on to the second screen
		Host.click(detail, R.id.btnsubmit);
		PromoDetail form = Host.next(detail);
		// Submitting the address form empty shows the form-empty warning.
		Host.click(form, R.id.btnsubmit);
		assertTrue(Host.box(form, R.id.ok).contains(form.getString(R.string.form_empty_warning)));
		edits(form.findViewById(R.id.listscreen)).get(0).setText("Jl. Sudirman 10");
		Host.click(form, R.id.btnsubmit);
		Activity receipt = Host.next(form);
		assertTrue(Host.texts(receipt).toString(), receipt instanceof ReceiptPage && Host.texts(receipt).contains("Resto Nusantara Sudirman"));
		// The HEMAT10 voucher takes 10% off 5.000, giving 4.500.
		assertEquals("Rp.4.500,-", Host.text(receipt, R.id.txtTotal));
		assertTrue(Host.backend.user(email).carts.isEmpty());
		// 20000 in the wallet minus the 4500 paid leaves 15500.
		assertEquals(15500, Host.backend.user(email).wallet);
	}

	@Test
	public void promo() throws Exception {
		String email = Users.email("promo");
		Users.withCard(email);
		// Keeps one KOPIKITA coupon for the user.
		put("REDEEM", "COUPON", "KOPIKITA", "CP-KOPI", "KOPIKITA", 1);
		Users.menus();
		NewHome home = Host.start(NewHome.class, new Intent());
		// Opens PromoList with the intent for the home screen's menu item at index 3.
		Activity promos = Host.start(PromoList.class, Host.menu(home, 3));
		Host.waitFor(() -> Host.texts(promos).contains("Kopi Kita"));
		Host.click(promos, R.id.btnpay);
		PromoDetail detail = Host.next(promos);
		// A typed code that the backend does not accept gets the fill-valid-code message.
		edits(detail.findViewById(R.id.listscreen)).get(0).setText("KASIR-123");
		Host.click(detail, R.id.btnsubmit);
		assertTrue(Host.box(detail, R.id.ok).contains(detail.getString(R.string.fill_valid_code)));
		// the scanner app, installed, reads the cashier's code
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		// Without a registered activity and intent filter, the scan intent would not resolve to
		// any activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, filter);
		Host.click(detail, R.id.btnScan);
		// Takes the intent PromoDetail started for a result and answers it with the cashier code.
		Intent scan = shadowOf(detail).peekNextStartedActivityForResult().intent;
		shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "KASIR-KOPIKITA"));
		// Lets the result reach PromoDetail before submitting.
		Host.settle();
		Host.click(detail, R.id.btnsubmit);
		Activity valid = Host.next(detail);
		assertTrue(valid instanceof Validation && Host.texts(valid).contains("Kopi Kita"));
		// The redemption's transaction id is the first entry in the user's history.
		String trxid = Host.backend.user(email).history.get(0).get("trxid").toString();
		// Pressing the finger button reveals the transaction id on Validation.
		valid.findViewById(R.id.fingerbtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(Host.texts(valid).contains(trxid));
		assertTrue(Host.backend.user(email).coupons.isEmpty());
	}
}
