/*
 * Drives three account flows of the app under Robolectric, each for a fresh logged-in user:
 * registering a card from Settings, topping up the wallet from the home screen's balance, and
 * linking then unlinking e-cash. Each test walks the screens with Host helpers. It checks both
 * what each screen shows and the user's state kept in Host.backend. card() fills the registration
 * form that the first two flows share, and setUp prepares the device before every test.
 */
package com.ixvilin.application;

import static com.ixvilin.application.AccountTest.row;
import static com.ixvilin.application.AccountTest.settings;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register a card, the wallet and its top-up, the e-cash link. */
@RunWith(RobolectricTestRunner.class)
public class CardWalletTest {
	@Before
	public void setUp() {
		Host.device();
	}

	/** Types the card and taps submit. */
	static void card(RegistrationVisa v, String number, String expiry, String cvv) {
		Host.type(v, R.id.input, number);
		Host.type(v, R.id.input_expire, expiry);
		Host.type(v, R.id.input_cvv, cvv);
		Host.click(v, R.id.next);
	}

	@Test
	public void registerCard() {
		String email = Users.email("kartu");
		Users.loggedIn(email);
		MyAccountScreen m = settings();
		row(m, R.string.menu_addcard);
		RegistrationVisa v = Host.next(m);
		// Each of the next four submits changes one field from the accepted set (Users.CARD,
		// "12/30", "123"), so every dialog names a single rule; this first number is refused as
		// not a valid card.
		card(v, "4811111111111115", "12/30", "123");
		assertTrue(Host.box(v, R.id.ok).contains(v.getString(R.string.str_notvalid_visacard)));
		// Month 13 is out of range, which gets the not-valid expiry message rather than the
		// expired one.
		card(v, Users.CARD, "13/30", "123");
		assertTrue(Host.box(v, R.id.ok).contains(v.getString(R.string.str_notvalid_expired)));
		// "01/20" is a well-formed date that has already passed, so it gets the card-expired
		// message.
		card(v, Users.CARD, "01/20", "123");
		assertTrue(Host.box(v, R.id.ok).contains(v.getString(R.string.str_card_expired)));
		// A two-digit CVV is rejected.
		card(v, Users.CARD, "12/30", "12");
		assertTrue(Host.box(v, R.id.ok).contains(v.getString(R.string.str_notvalid_vcc)));
		card(v, Users.CARD, "12/30", "123");
		assertTrue(Host.box(v, R.id.ok).contains("Kartu Anda telah terdaftar"));
		// Hands the registration result back to Settings; only then does its menu offer deleting
		// the card instead of adding one.
		Host.answer(m, v);
		assertTrue(IxviLinApp.isVisaRegistered());
		assertEquals(1, Host.backend.user(email).cards.size());
		assertTrue(Host.texts(m).contains(m.getString(R.string.menu_deletecard)));
	}

	/** The wallet's top-up of Rp 50.000 paid with the stored card, up to its receipt. */
	static ReceiptPage topUp() {
		// Assumes a card is already stored, so buying goes straight to the receipt without the
		// registration screen.
		WalletInfo w = Host.start(WalletInfo.class, new Intent());
		Host.pick(w, R.id.addmoney, 0);
		WalletTopup t = Host.next(w);
		Host.click(t, R.id.btnbuy);
		return Host.next(t);
	}

	@Test
	public void walletTopUp() {
		String email = Users.email("dompet");
		Users.loggedIn(email);
		Users.menus();
		NewHome home = Host.start(NewHome.class, new Intent());
		Host.click(home, R.id.button_left_menu);
		Host.click(home, R.id.balance);
		WalletInfo w = Host.next(home);
		// A new user's wallet starts at zero.
		assertTrue(Host.texts(w).contains(w.GetRupiah(0)));
		Host.pick(w, R.id.addmoney, 0);
		WalletTopup t = Host.next(w);
		Host.click(t, R.id.btnbuy);
		// With no card stored, buying first opens card registration; answering it returns to the
		// top-up, which then continues to the receipt.
		RegistrationVisa v = Host.next(t);
		card(v, Users.CARD, "12/30", "123");
		Host.box(v, R.id.ok);
		Host.answer(t, v);
		ReceiptPage r = Host.next(t);
		assertTrue(Host.texts(r).contains(r.getString(R.string.str_orderid) + " " + IxviLinApp.lastTrx.trxOrderid));
		// 0 plus the first top-up choice of Rp 50.000 gives 50000.
		assertEquals(50000, Host.backend.user(email).wallet);
		// A fresh WalletInfo reads the balance again, so this checks the stored value rather than
		// the screen shown earlier.
		WalletInfo again = Host.start(WalletInfo.class, new Intent());
		assertTrue(Host.texts(again).contains(again.GetRupiah(50000)));
	}

	@Test
	public void ecash() {
		String email = Users.email("ecash");
		Users.loggedIn(email);
		MyAccountScreen m = settings();
		row(m, R.string.menu_credits);
		Ecash e = Host.next(m);
		Host.type(e, R.id.input, "0811000001");
		// PIN "123457" is wrong and gets the e-cash password error; "123456" below is accepted.
		Host.type(e, R.id.pin_hidden_edittext, "123457");
		Host.click(e, R.id.btnsubmit);
		assertTrue(Host.box(e, R.id.ok).contains("Password e-cash salah"));
		Host.type(e, R.id.pin_hidden_edittext, "123456");
		Host.click(e, R.id.btnsubmit);
		// Ecash finishes before the OTP screen is taken, so the next activity is read only after
		// that.
		Host.waitFor(e::isFinishing);
		EcashOtp o = Host.next(e);
		// Five digits are refused; the form wants six.
		Host.type(o, R.id.input, "12345");
		Host.click(o, R.id.btnsubmit);
		assertTrue(Host.box(o, R.id.ok).contains("masukan 6 digit OTP"));
		// Uses the OTP the backend recorded as sent to this phone number.
		Host.type(o, R.id.input, Host.backend.sent.get("0811000001"));
		Host.click(o, R.id.btnsubmit);
		Host.waitFor(o::isFinishing);
		EcashSaldo s = Host.next(o);
		// The linked account shows its number and a balance of 250000 in rupiah format.
		assertTrue(Host.texts(s).containsAll(java.util.List.of("0811000001", com.ixvilin.utils.Util.ConvertToRupiah2(s, "250000"))));
		assertTrue(IxviLinApp.isEcashRegistered());
		// Submitting on the balance screen unlinks e-cash and sends the user back to Ecash.
		Host.click(s, R.id.btnsubmit);
		Host.waitFor(s::isFinishing);
		assertEquals(Ecash.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Host.backend.user(email).ecash.isEmpty());
		// unlinked in the app too: Settings' e-cash asks for the link again
		m = settings();
		row(m, R.string.menu_credits);
		assertEquals(Ecash.class, Host.next(m).getClass());
	}
}
