package com.ixvilin.application;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.ixvilin.db.MSakudb;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.utils.Util;

import org.robolectric.RuntimeEnvironment;

import stub.server.Backend;

/** Fresh users for tests, made by the calls that the sign-up, login and card screens make. */
public class Users {
	public static final String PASSWORD = "rahasia1";
	/** A card number that passes the Luhn check. */
	public static final String CARD = "4811111111111114";
	static int seq;

	/** An email address that no other test uses. */
	public static synchronized String email(String who) {
		return who + System.nanoTime() % 1000000000 + "x" + (seq++) + "@mail.example";
	}

	/** A phone number that no other test uses, as the sign-up sends it (62...). */
	public static synchronized String phone() {
		return "62812" + (System.nanoTime() / 1000 % 10000000) + (seq++ % 10);
	}

	/** The root menus fetched again (SUB_MENU) as SplashScreen does on a new menu hash: home's banners and chat rooms. */
	public static void menus() {
		MSakudb db = MSakudb.instance();
		db.open();
		db.deleteMenu();
		db.close();
		CheckRegistration r = new CheckRegistration(app());
		for (String mid : new String[] { "2357_header", "2521_chat0", "2523_chat1", "2525_chat2", "2527_chat3", "2529_chat4", "2531_chat5", "2533_chat6" })
			r.inqRootMenu(mid, session());
	}

	/** Signs up (AUTH/0), verifies with the code sent (AUTH/10) and logs in (AUTH/33) as RegistrationAccount does:
	 *  prefs, IxviLinApp and the database are then as after a real login. Returns the backend's record. */
	public static Backend.User loggedIn(String email) {
		signedUp(email);
		CheckRegistration r = new CheckRegistration(app());
		r.sendVerification(imsi(), email, Host.backend.sent.get(email));
		assertEquals(r.ErrorMessage(), 0, r.getErrorCode());
		r = new CheckRegistration(app());
		r.login(session(), imsi(), email, PASSWORD);
		assertEquals(r.ErrorMessage(), 0, r.getErrorCode());
		return Host.backend.user(email);
	}

	/** Signed up (AUTH/0) but not yet verified, as the sign-up wizard leaves the app at its code step. */
	public static Backend.User signedUp(String email) {
		CheckRegistration r = new CheckRegistration(app());
		r.createBiodata(session(), imsi(), "Sinta", "Dewi", email, phone(), "", "", "YOUR_APP_KEY", "r", PASSWORD);
		assertEquals(r.ErrorMessage(), 0, r.getErrorCode());
		return Host.backend.user(email);
	}

	/** Signed up and verified (AUTH/0, AUTH/10) elsewhere: this app holds nothing of the user and is signed out. */
	public static Backend.User registered(String email, String phone) {
		CheckRegistration r = new CheckRegistration(app());
		r.createBiodata(session(), imsi(), "Sinta", "Dewi", email, phone, "", "", "YOUR_APP_KEY", "r", PASSWORD);
		assertEquals(r.ErrorMessage(), 0, r.getErrorCode());
		r.sendVerification(imsi(), email, Host.backend.sent.get(email));
		assertEquals(r.ErrorMessage(), 0, r.getErrorCode());
		PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
		IxviLinApp.password_account = "";
		return Host.backend.user(email);
	}

	/** loggedIn, plus a card stored as RegistrationVisa stores it (CARD/0, then the local card table). */
	public static Backend.User withCard(String email) {
		Backend.User u = loggedIn(email);
		CheckRegistration r = new CheckRegistration(app());
		r.addCard(session(), IxviLinApp.password_account, CARD.substring(0, 6), "Sinta", "Dewi", CARD, "12", "2030",
				"", "", "", "", "", "123", imsi());
		assertEquals(r.ErrorMessage(), 0, r.getErrorCode());
		return u;
	}

	/** The login page that the screen opened for an ended session: the password typed, the login answered back. */
	public static void logInAgain(Activity screen) {
		Activity login = Host.next(screen);
		assertEquals(LoginPage.class, login.getClass());
		Host.type(login, R.id.pin, PASSWORD);
		Host.click(login, R.id.next);
		Host.waitFor(login::isFinishing);
		Host.answer(screen, login);
	}

	static String session() {
		return PreferenceManager.getDefaultSharedPreferences(app()).getString("session", "");
	}

	static String imsi() {
		return Util.getImsi(app(), (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
