package com.ixvilin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Switch;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Backend;

/** The ways to pay that every confirm screen offers, here on the postpaid bill's (Pascabayar2). */
@RunWith(RobolectricTestRunner.class)
public class PayWaysTest {
	@Before
	public void setUp() {
		Host.device();
	}

	/** Card through the 3-D Secure page: WebBrowser shows it until the processor's callback URL, then submits. */
	@Test
	public void secure3d() throws Exception {
		Host.backend.secure3d = true;
		Backend.User u;
		try {
			u = user("tds");
		} finally {
			Host.backend.secure3d = false;
		}
		Activity web = pay(bill("512345678901"), false);
		WebView v = web.findViewById(R.id.webview);
		String page = new String(new URL(shadowOf(v).getLastLoadedUrl()).openStream().readAllBytes());
		String callback = page.replaceAll("(?s).*url=([^\"]*)\".*", "$1");
		assertTrue(callback, callback.startsWith("https://api.sandbox.veritrans.co.id/v2/token/callback/"));
		shadowOf(v).getWebViewClient().onPageFinished(v, callback);
		Host.settle();
		Activity r = Host.next(web);
		assertEquals("Rp.187.500,-", Host.text(r, R.id.txtTotal));
		assertEquals("187500", u.history.get(0).get("total"));
	}

	/** The wallet switch pays from the wallet; beyond the balance (138) the wallet's top-up screen opens. */
	@Test
	public void wallet() {
		Backend.User u = user("wal");
		u.wallet = 200000;
		Activity r = pay(bill("512345678901"), true);
		assertEquals("Rp.187.500,-", Host.text(r, R.id.txtTotal));
		assertEquals(12500, u.wallet);
		Activity w = pay(bill("512345678902"), true);
		assertEquals(WalletInfo.class, w.getClass());
		assertTrue(Host.texts(w).contains("Rp.12.500,-"));
		assertEquals(12500, u.wallet);
	}

	/** Nothing to pay (153): the receipt says free. */
	@Test
	public void free() {
		user("free");
		Activity r = pay(bill("512345678903"), false);
		assertTrue(Host.text(r, R.id.txtStatus).startsWith("Gratis"));
		assertEquals("Gratis", Host.text(r, R.id.txtTotal));
	}

	/** An expired session (107) asks for the login, then the payment goes on. */
	@Test
	public void login() {
		Backend.User u = user("sesi");
		Activity p2 = bill("512345678901");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("session", "kedaluwarsa").commit();
		Host.click(p2, R.id.btnbuy);
		Users.logInAgain(p2);
		assertEquals(ReceiptPage.class, Host.next(p2).getClass());
		assertEquals(1, u.history.size());
	}

	static Backend.User user(String who) {
		Backend.User u = Users.withCard(Users.email(who));
		Users.menus();
		return u;
	}

	/** The postpaid bill's confirm screen for this customer, reached through Pascabayar1. */
	static Activity bill(String customer) {
		Activity p1 = PaymentsTest.open("2433", Pascabayar1.class);
		Host.type(p1, R.id.idpln, customer);
		Host.click(p1, R.id.nextbutton);
		return Host.next(p1);
	}

	/** Sets the wallet switch, taps Buy and follows the screen that opens. */
	static Activity pay(Activity confirm, boolean wallet) {
		((Switch) confirm.findViewById(R.id.btnwallet)).setChecked(wallet);
		Host.click(confirm, R.id.btnbuy);
		return Host.next(confirm);
	}
}
