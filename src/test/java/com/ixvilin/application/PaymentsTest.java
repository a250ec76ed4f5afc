/*
 * Drives each payment flow from its first screen to the receipt against a stub backend. setUp
 * prepares the device, registers a user with a card and loads the menus. Each test then types or
 * picks input, checks the flow's validation, and hands the confirm screen to receipt. open finds
 * the stored menu row by id prefix and starts the flow's activity with it as the "menu" extra.
 * menu and open are static, so PayWaysTest reuses them. The user field is shared so receipt can
 * match the order number against the backend's first history entry.
 */
package com.ixvilin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ixvilin.application.MenuParser.Menu;
import com.ixvilin.db.MSakudb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Backend;

/** Postpaid bill, phone credit, other payment, scan to pay, game voucher, each up to the receipt,
 *  started with the extra that HomeScreen puts for the leaf's type. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
	/**
	 * Replaced in setUp before every test, so history holds only that test's orders.
	 */
	Backend.User user;

	@Before
	public void setUp() {
		Host.device();
		user = Users.withCard(Users.email("pay"));
		// Every test starts its flow from a stored menu row, so the menus are loaded here.
		Users.menus();
	}

	@Test
	public void bill() {
		Activity p1 = open("2433", Pascabayar1.class);
		Host.type(p1, R.id.idpln, "512345678999");
		Host.click(p1, R.id.nextbutton);
		// The first number is unknown to the backend, so a dialog with this text appears and no
		// screen opens. The same field is then retyped.
		assertTrue(Host.box(p1, R.id.ok).contains("Nomor pelanggan 512345678999 tidak ditemukan"));
		Host.type(p1, R.id.idpln, "512345678901");
		Host.click(p1, R.id.nextbutton);
		Activity p2 = Host.next(p1);
		assertTrue(Host.text(p2, R.id.txtinfoCust).contains("BUDI SANTOSO"));
		// Amounts are shown as "Rp." with dot thousands and a trailing ",-". For example, 187500
		// becomes "Rp.187.500,-".
		assertEquals("Rp.187.500,-", Host.text(p2, R.id.txtBilling));
		receipt(p2, "Rp.187.500,-");
	}

	@Test
	public void credit() {
		Activity t1 = open("2431", Telcopra1Activity.class);
		Host.type(t1, R.id.telp, "08991234567");
		Host.click(t1, R.id.nextbutton);
		// An unrecognised number leaves the operator label at "invalid operator" and opens a
		// dialog, which is dismissed before going on.
		assertEquals("invalid operator", Host.text(t1, R.id.operator));
		Host.box(t1, R.id.ok);
		Host.click(t1, R.id.btnFavorit);
		Host.click(t1, R.id.mynumber);
		// The stored phone is shown in local form: its first two characters are dropped and "0" is
		// put in front.
		assertEquals("0" + user.phone.substring(2), Host.text(t1, R.id.telp));
		assertEquals("Telkomsel", Host.text(t1, R.id.operator));
		Host.pick(t1, R.id.nextbutton, 1);
		Activity t2 = Host.next(t1);
		assertEquals("Rp.26.000,-", Host.text(t2, R.id.merchantPrice));
		// The receipt shows the full stored phone, not the local form that was in the field.
		assertEquals(user.phone, Host.text(receipt(t2, "Rp.26.000,-"), R.id.txtPaid));
	}

	@Test
	public void other() {
		Activity o1 = open("2413", OtherPayment1.class);
		Host.type(o1, R.id.idpln, "NIS 2201");
		Host.click(o1, R.id.nextbutton);
		// With no amount entered, Next turns the amount hint red and starts nothing.
		assertEquals(Color.RED, ((TextView) o1.findViewById(R.id.nominal)).getCurrentHintTextColor());
		assertNull(shadowOf(o1).getNextStartedActivity());
		Host.type(o1, R.id.nominal, "350000");
		Host.click(o1, R.id.nextbutton);
		receipt(Host.next(o1), "Rp.350.000,-");
	}

	@Test
	public void scan() {
		// A scanner activity answering the SCAN action in the default category is registered, so
		// the scan button's intent resolves in the test's package manager.
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
		IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
		scan.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, scan);
		Activity s1 = open("2415", ScanPayment1.class);
		Host.click(s1, R.id.nextbutton);
		// Next with nothing scanned opens no screen.
		assertNull(shadowOf(s1).getNextStartedActivity());
		Host.click(s1, R.id.btnScan);
		Intent asked = shadowOf(s1).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", asked.getAction());
		// The scan comes back as an activity result, and its SCAN_RESULT text fills the customer
		// field.
		shadowOf(s1).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-IXV-0002").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		assertEquals("QR-IXV-0002", Host.text(s1, R.id.idpln));
		Host.click(s1, R.id.nextbutton);
		Activity s2 = Host.next(s1);
		assertTrue(Host.text(s2, R.id.txtinfoCust).contains("PARKIR PLAZA LT 3"));
		receipt(s2, "Rp.8.000,-");
	}

	@Test
	public void voucher() {
		// With session_expired zeroed, the test expects a login prompt after Next, which
		// logInAgain answers.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("session_expired", 0).commit();
		Activity v1 = open("2437", Voucher1Activity.class);
		Host.pick(v1, R.id.spinnertxt, 1);
		// The total shown is 500 above the 50.000 face value named on the next screen.
		assertEquals("Rp.50.500,-", Host.text(v1, R.id.total));
		Host.click(v1, R.id.nextbutton);
		Users.logInAgain(v1);
		Activity v2 = Host.next(v1);
		assertEquals("Game On 50.000", Host.text(v2, R.id.txtNominal));
		receipt(v2, "Rp.50.500,-");
	}

	/** Pays by card on the confirm screen and checks the receipt's total and the order the backend keeps. */
	Activity receipt(Activity confirm, String total) {
		Host.click(confirm, R.id.btnbuy);
		Activity r = Host.next(confirm);
		assertEquals(ReceiptPage.class, r.getClass());
		assertEquals(total, Host.text(r, R.id.txtTotal));
		// The order number must equal the trxid of the backend's first history entry. Each test
		// makes one order for a fresh user, so that entry is this payment.
		assertEquals("No. Pesanan " + user.history.get(0).get("trxid"), Host.text(r, R.id.txtOrderid));
		return r;
	}

	/** The menu row with this id prefix, as the database holds it after the menus are fetched. */
	static Menu menu(String prefix) {
		MSakudb db = MSakudb.instance();
		db.openRead();
		// The prefix is queried with "_x" appended, and the first row returned is used. An empty
		// result throws here.
		Menu m = MenuParser.getMenusListMid(db, prefix + "_x").get(0);
		db.close();
		return m;
	}

	/** Starts the flow's first screen with the extra that HomeScreen puts. */
	static <T extends Activity> T open(String prefix, Class<T> cls) {
		return Host.start(cls, new Intent().putExtra("menu", menu(prefix)));
	}
}
