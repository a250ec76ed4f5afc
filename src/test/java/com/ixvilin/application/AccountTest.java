/*
 * Drives the account screens end to end under Robolectric against the Backend stub held by Host.
 * Each test seeds a user through Users, then starts or reaches activities with Host and types into
 * inputs and taps buttons. It then checks dialog text, activity results, the default preferences
 * and the user stored in the stub. The helpers welcome, settings, row, step and confirm walk the
 * shared navigation, so every test reaches its screen the same way.
 */
package com.ixvilin.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.UtilSN;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Backend;

/** Sign up, log in, passwords, profile, log out, invite, social sign-in, close the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		Host.device();
	}

	static SharedPreferences prefs() {
		// The preferences where login state, email, phone and avatar_local are checked.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Types into the screen's one input and taps its next button. */
	static void step(Activity a, int input, String text) {
		Host.type(a, input, text);
		// Tests call this again and again with the same input id, because each wizard page reuses
		// the one field.
		Host.click(a, R.id.next);
	}

	/** The launcher up to the welcome screen, the licence agreed. */
	static SplashScreen welcome() {
		SplashScreen s = StartTest.launch();
		// The licence dialog may or may not be showing. When it is, its ok button is tapped and
		// the loop settled before waiting.
		if (Host.dialog() != null) {
			Host.dialog().findViewById(R.id.ok).performClick();
			Host.settle();
		}
		// A click listener on the login button marks the welcome screen as ready for the next tap.
		Host.waitFor(() -> s.findViewById(R.id.login).hasOnClickListeners());
		return s;
	}

	/** Settings (MyAccountScreen), once its rows have slid in. */
	static MyAccountScreen settings() {
		MyAccountScreen m = Host.start(MyAccountScreen.class, new Intent());
		// The list counts as ready only once all eight rows exist. A tap made earlier could miss a
		// row that has not slid in yet.
		Host.waitFor(() -> ((ViewGroup) m.findViewById(R.id.listscreen)).getChildCount() == 8);
		return m;
	}

	/** Taps the settings row with this title. */
	static void row(Activity m, int title) {
		ViewGroup l = m.findViewById(R.id.listscreen);
		// Rows are matched by caption text resolved from the string id, so their order does not
		// matter. The test fails if no caption matches.
		for (int i = 0; i < l.getChildCount(); i++)
			if (((TextView) l.getChildAt(i).findViewById(R.id.screenCaption)).getText().toString().equals(m.getString(title))) {
				l.getChildAt(i).performClick();
				Host.settle();
				return;
			}
		fail("no row " + m.getString(title));
	}

	@Test
	public void signUp() {
		String email = Users.email("daftar");
		SplashScreen s = welcome();
		Host.click(s, R.id.skip);
		RegistrationAccount r = Host.next(s);
		step(r, R.id.input, "Budi");
		step(r, R.id.input, "Santoso");
		// A repeat password that doesn't match must raise the repeat_password_wrong box. The
		// wizard then asks for password and repeat again, so the same password is typed twice
		// more.
		step(r, R.id.input, "rahasia1");
		step(r, R.id.input, "rahasia2");
		assertTrue(Host.box(r, R.id.ok).contains(r.getString(R.string.repeat_password_wrong)));
		step(r, R.id.input, "rahasia1");
		step(r, R.id.input, "rahasia1");
		step(r, R.id.input, "081234567890");
		step(r, R.id.input, email);
		assertTrue(Host.box(r, R.id.ok).contains("Kode verifikasi telah dikirim"));
		// The first code is kept. backlogin on the code page asks for a resend, and the new code
		// must differ from the first.
		String first = Host.backend.sent.get(email);
		Host.click(r, R.id.backlogin);
		assertTrue(Host.box(r, R.id.ok).contains("Kode verifikasi telah dikirim"));
		assertNotEquals(first, Host.backend.sent.get(email));
		// The stale first code must be refused with an error-code box. Only the latest code
		// finishes the sign-up.
		step(r, R.id.input, first);
		assertTrue(Host.box(r, R.id.ok).contains("<ec:101>"));
		step(r, R.id.input, Host.backend.sent.get(email));
		Host.waitFor(() -> r.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		assertTrue(IxviLinApp.isLogin(prefs()));
		Backend.User u = Host.backend.user(email);
		assertTrue(u.verified);
		// The phone typed with a leading 0 is stored with 62 in its place, so 081234567890 becomes
		// 6281234567890.
		assertEquals("6281234567890", u.phone);
		// The finished wizard asks for the card option screen. The test starts it from that
		// intent, picks credit card and cancels the card form, after which the home screen must be
		// started.
		Intent i = shadowOf(r).getNextStartedActivityForResult().intent;
		RegistrationCardOption o = Host.start(RegistrationCardOption.class, i);
		Host.click(o, R.id.btnCreditcard);
		RegistrationVisa v = Host.next(o);
		Host.click(v, R.id.cancel);
		Host.answer(o, v);
		assertEquals(NewHome.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logIn() {
		String email = Users.email("masuk");
		Users.registered(email, Users.phone());
		SplashScreen s = welcome();
		Host.click(s, R.id.login);
		LoginPage l = Host.next(s);
		// Email and password share the pin field. A malformed address raises fill_valid_email1 and
		// an empty password raises fill_valid_email. A wrong password shows the server's message,
		// and the page then asks for the email again.
		step(l, R.id.pin, "sinta@");
		assertTrue(Host.box(l, R.id.ok).contains(l.getString(R.string.fill_valid_email1)));
		step(l, R.id.pin, email);
		step(l, R.id.pin, "");
		assertTrue(Host.box(l, R.id.ok).contains(l.getString(R.string.fill_valid_email)));
		step(l, R.id.pin, "salah123");
		assertTrue(Host.box(l, R.id.ok).contains("Password salah"));
		step(l, R.id.pin, email);
		step(l, R.id.pin, Users.PASSWORD);
		Host.waitFor(l::isFinishing);
		// Host.answer hands the login page's result back to the splash screen, which then opens
		// the home screen.
		Host.answer(s, l);
		NewHome home = Host.next(s);
		Host.click(home, R.id.button_left_menu);
		// The left menu must show the seeded user's full name.
		assertTrue(Host.texts(home).contains("Sinta Dewi"));
	}

	@Test
	public void logInUnverifiedAsksForCode() {
		String email = Users.email("belum");
		Users.signedUp(email);
		LoginPage l = Host.start(LoginPage.class, new Intent());
		// Only the password is typed here. The reply's error-code box must switch the page title
		// to the verification-code hint, and the emailed code then ends the login.
		step(l, R.id.pin, Users.PASSWORD);
		assertTrue(Host.box(l, R.id.ok).contains("<ec:156>"));
		assertEquals(l.getString(R.string.hint_verification_code), Host.text(l, R.id.pagetitle));
		step(l, R.id.pin, Host.backend.sent.get(email));
		Host.waitFor(l::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
		assertTrue(Host.backend.user(email).verified);
	}

	@Test
	public void logInPicksOneOfSeveralAccounts() {
		String email = Users.email("ganda"), second = Users.phone();
		// Two accounts share one email with different phones. After the password, the app must
		// list both rows.
		Users.registered(email, Users.phone());
		Users.registered(email, second);
		LoginPage l = Host.start(LoginPage.class, new Intent());
		step(l, R.id.pin, email);
		step(l, R.id.pin, Users.PASSWORD);
		RegistrationList list = Host.next(l);
		ViewGroup rows = list.findViewById(R.id.listscreen);
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(1).performClick();
		Host.answer(l, list);
		// Picking a row returns to the login page, and next must be tapped again to finish with
		// the chosen account, whose phone must land in preferences.
		Host.click(l, R.id.next);
		Host.waitFor(l::isFinishing);
		assertEquals(second, prefs().getString("phone", ""));
	}

	@Test
	public void forgotPassword() {
		String email = Users.email("lupa");
		Users.registered(email, Users.phone());
		LoginPage l = Host.start(LoginPage.class, new Intent());
		step(l, R.id.pin, email);
		Host.click(l, R.id.forgot);
		ForgotPage f = Host.next(l);
		// next at once requests a reset code for the email typed on the login page.
		Host.click(f, R.id.next);
		assertTrue(Host.box(f, R.id.ok).contains("Kode reset password telah dikirim"));
		// A wrong code is only rejected after both new passwords are typed, so the whole
		// three-step run is repeated with the real code.
		step(f, R.id.input, "000000");
		step(f, R.id.input, "baru1234");
		step(f, R.id.input, "baru1234");
		assertTrue(Host.box(f, R.id.ok).contains("Kode reset salah"));
		step(f, R.id.input, Host.backend.sent.get(email));
		step(f, R.id.input, "baru1234");
		step(f, R.id.input, "baru1234");
		assertTrue(Host.box(f, R.id.ok).contains("Password Anda telah diubah"));
		assertTrue(f.isFinishing());
		// ForgotPage finishes on success, and the login page goes back to its password step, where
		// the new password must work.
		Host.answer(l, f);
		step(l, R.id.pin, "baru1234");
		Host.waitFor(l::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
	}

	@Test
	public void changePassword() {
		String email = Users.email("ganti");
		Users.loggedIn(email);
		MyAccountScreen m = settings();
		row(m, R.string.menu_changepwd);
		ChangePage c = Host.next(m);
		step(c, R.id.pin, "salah123");
		// A wrong current password is refused with the server's error-code box, and the page stays
		// on that step.
		assertTrue(Host.box(c, R.id.ok).contains("<ec:114>"));
		step(c, R.id.pin, Users.PASSWORD);
		step(c, R.id.pin, "ganti456");
		step(c, R.id.pin, "ganti456");
		// The success box is dismissed without checking its text. Success is judged by the page
		// finishing and the password stored in the stub.
		Host.box(c, R.id.ok);
		assertTrue(c.isFinishing());
		assertEquals("ganti456", Host.backend.user(email).password);
		// The session survives the change, but a fresh login with the old password must now fail.
		assertTrue(IxviLinApp.isLogin(prefs()));
		LoginPage l = Host.start(LoginPage.class, new Intent());
		step(l, R.id.pin, Users.PASSWORD);
		assertTrue(Host.box(l, R.id.ok).contains("Password salah"));
	}

	@Test
	public void logOut() {
		Users.loggedIn(Users.email("keluar"));
		Users.menus();
		NewHome home = Host.start(NewHome.class, new Intent());
		// The home screen's menu gives the intent that opens settings. Users.menus seeds those
		// entries beforehand.
		MyAccountScreen m = Host.start(MyAccountScreen.class, Host.menu(home, 1));
		Host.waitFor(() -> ((ViewGroup) m.findViewById(R.id.listscreen)).getChildCount() == 8);
		row(m, R.string.menu_logout);
		// btn_del confirms the logout dialog.
		Host.dialog().findViewById(R.id.btn_del).performClick();
		Host.settle();
		assertTrue(Host.box(m, R.id.ok).contains("Logged out"));
		assertTrue(m.isFinishing());
		assertFalse(IxviLinApp.isLogin(prefs()));
		// Logout must clear the login state and the stored email, then open the login page at its
		// email step.
		assertEquals("", prefs().getString("email", ""));
		LoginPage l = Host.next(m);
		assertEquals(l.getString(R.string.hint_email), Host.text(l, R.id.pagetitle));
	}

	/** The gallery as the device has it: the picked picture's file in MediaStore's DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * The field is static because Robolectric builds the provider itself, so the test sets the
		 * value before building it.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void editProfile() throws Exception {
		String email = Users.email("profil");
		Users.loggedIn(email);
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "foto.png");
		// An 80x80 PNG is written into the app's files folder for the gallery stub to point at.
		ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "png", photo);
		Gallery.path = photo.getPath();
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(Gallery.class).create(media);
		MyAccountScreen m = settings();
		row(m, R.string.menu_editprofile);
		RegistrationAccountEdit e = Host.next(m);
		Host.click(e, R.id.imgedit);
		// The full name is typed once, and save must split it after the first word, with the rest
		// becoming the last name, as the final assertion checks.
		Host.type(e, R.id.editname, "Rina Ayu Lestari");
		Host.click(e, R.id.save);
		Host.type(e, R.id.idcard, "3171234567890001");
		Host.pick(e, R.id.spinner, 1);
		Host.type(e, R.id.txtdate, "15");
		// Month 13 must be rejected with fill_valid_bday. After that only the month is corrected
		// to 02.
		Host.type(e, R.id.txtmonth, "13");
		Host.type(e, R.id.txtyear, "1990");
		Host.click(e, R.id.submit);
		assertTrue(Host.box(e, R.id.ok).contains(e.getString(R.string.fill_valid_bday)));
		Host.type(e, R.id.txtmonth, "02");
		Host.click(e, R.id.imgmenuheader);
		Intent pick = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The header image starts an ACTION_PICK. Its result is the pick's data URI with 7
		// appended, which the Gallery stub resolves to the PNG's path.
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
		Host.click(e, R.id.submit);
		assertTrue(Host.box(e, R.id.ok).contains("Data Anda telah disimpan"));
		assertTrue(e.isFinishing());
		Backend.User u = Host.backend.user(email);
		// The birthdate is stored as year, month and day digits, so day 15, month 02 and year 1990
		// give 19900215. Spinner position 1 is stored as Female.
		assertEquals("Rina|Ayu Lestari|3171234567890001|Female|19900215", u.first + "|" + u.last + "|" + u.idcard + "|" + u.gender + "|" + u.birthdate);
		assertEquals(photo.getPath(), prefs().getString("avatar_local", ""));
		RegistrationAccountEdit again = Host.start(RegistrationAccountEdit.class, new Intent());
		// A fresh edit screen must show the saved values again, with the date split back into its
		// three fields.
		assertTrue(Host.texts(again).containsAll(List.of("Rina Ayu Lestari", "3171234567890001", "15", "02", "1990", e.getString(R.string.str_female))));
	}

	@Test
	public void inviteFriend() {
		String email = Users.email("ajak");
		Users.loggedIn(email);
		MyAccountScreen m = settings();
		row(m, R.string.menu_member);
		Member b = Host.next(m);
		Host.type(b, R.id.telp, "08129");
		Host.click(b, R.id.btnSend);
		// A five-digit number must be refused with input_validcustid.
		assertTrue(Host.box(b, R.id.ok).contains(b.getString(R.string.input_validcustid)));
		Host.type(b, R.id.telp, "081298765432");
		Host.type(b, R.id.email, "teman@mail.example");
		Host.click(b, R.id.btnSend);
		assertTrue(Host.box(b, R.id.ok).contains("Pendaftaran member berhasil"));
		// The member number is stored with 62 in place of its leading 0, as in sign-up.
		assertEquals("6281298765432", Host.backend.user(email).member);
	}

	/** Settings, the row, then ConfirmPage's password and its confirm dialog. */
	static ConfirmPage confirm(MyAccountScreen m, int row, String password) {
		row(m, row);
		ConfirmPage c = Host.next(m);
		Host.type(c, R.id.pin, password);
		Host.click(c, R.id.next);
		// The dialog is confirmed whether or not the password is right. The caller then reads the
		// box to learn the outcome.
		Host.dialog().findViewById(R.id.btn_del).performClick();
		Host.settle();
		return c;
	}

	@Test
	public void deleteCard() {
		String email = Users.email("hapuskartu");
		Users.withCard(email);
		MyAccountScreen m = settings();
		ConfirmPage c = confirm(m, R.string.menu_deletecard, "salah123");
		assertTrue(Host.box(c, R.id.ok).contains("Password salah"));
		// After a wrong password the page stays open, so the password is retyped, next tapped and
		// the dialog confirmed again by hand.
		Host.type(c, R.id.pin, Users.PASSWORD);
		Host.click(c, R.id.next);
		Host.dialog().findViewById(R.id.btn_del).performClick();
		Host.settle();
		assertTrue(Host.box(c, R.id.ok).contains("Kartu Anda telah dihapus"));
		Host.answer(m, c);
		assertTrue(Host.backend.user(email).cards.isEmpty());
		// The card's removal must clear the local card flag and turn the settings row into the
		// add-card entry.
		assertFalse(IxviLinApp.isVisaRegistered());
		assertTrue(Host.texts(m).contains(m.getString(R.string.menu_addcard)));
	}

	@Test
	public void closeAccount() {
		String email = Users.email("tutup");
		Users.withCard(email);
		MyAccountScreen m = settings();
		ConfirmPage c = confirm(m, R.string.menu_unreg, "");
		// With an empty password a dialog must still be showing after confirm. The password is
		// typed behind it and that dialog confirmed.
		assertNotNull(Host.dialog());
		Host.type(c, R.id.pin, Users.PASSWORD);
		Host.dialog().findViewById(R.id.btn_del).performClick();
		Host.settle();
		assertTrue(Host.box(c, R.id.ok).contains("Akun Anda telah dihapus"));
		Host.answer(m, c);
		assertTrue(m.isFinishing());
		// Closing the account must remove the user from the stub entirely and clear the stored
		// email.
		assertNull(Host.backend.user(email));
		assertEquals("", prefs().getString("email", ""));
		assertFalse(IxviLinApp.isVisaRegistered());
	}

	@Test
	public void socialSignInAndShare() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Users.withCard(Users.email("sosmed"));
		MyAccountScreen m = settings();
		row(m, R.string.menu_socialnetwork);
		SNSLogin sns = Host.next(m);
		ViewFlipper fb = sns.findViewById(R.id.viewflipperfacebook), tw = sns.findViewById(R.id.viewflippertwitter);
		fb.performClick();
		tw.performClick();
		Host.settle();
		// After the taps each flipper must show its second child.
		assertEquals(1, fb.getDisplayedChild());
		assertEquals(1, tw.getDisplayedChild());
		String twid = UtilSN.getTwitterhandle(c).getUserID();
		// The Twitter user id must reach the stub in at least one device record.
		assertTrue(Host.backend.devices.values().stream().anyMatch(r -> String.valueOf(r.get("twitter")).contains(twid)));
		ReceiptPage r = CardWalletTest.topUp();
		Host.click(r, R.id.imgshare);
		Host.click(r, R.id.labelfacebook);
		Host.click(r, R.id.labeltwitter);
		Host.click(r, R.id.labelshare);
		Host.waitFor(() -> !UtilSN.getTwitterhandle(c).getPosts().isEmpty() && !UtilSN.getFacebookhandle(c).getPosts().isEmpty());
		// Sharing the top-up receipt to both must post the transaction's share message exactly
		// once on each handle.
		assertEquals(List.of(IxviLinApp.lastTrx.msgShare), UtilSN.getFacebookhandle(c).getPosts());
		assertEquals(List.of(IxviLinApp.lastTrx.msgShare), UtilSN.getTwitterhandle(c).getPosts());
	}

	@Test
	public void signUpBackFromCancelledLoginKeepsTheWizard() {
		RegistrationAccount r = Host.start(RegistrationAccount.class, new Intent());
		Host.click(r, R.id.backlogin);
		LoginPage l = Host.next(r);
		Host.click(l, R.id.cancel);
		Host.answer(r, l);
		// Cancelling a login opened from sign-up must leave the wizard open at its first step.
		// After one name, the title must ask for the last name.
		assertFalse(r.isFinishing());
		step(r, R.id.input, "Budi");
		assertEquals(r.getString(R.string.str_lastname_input), Host.text(r, R.id.pagetitle));
	}

	@Test
	public void expiredServerSessionAsksLoginThenGoesOn() {
		String email = Users.email("sesi");
		Users.loggedIn(email);
		ChangePage c = Host.start(ChangePage.class, new Intent());
		step(c, R.id.pin, Users.PASSWORD);
		step(c, R.id.pin, "ganti789");
		int lifetime = Host.backend.sessionSeconds;
		// A session lifetime of 0 makes the stub expire the session on the next request, so the
		// last step must open a login page. The finally block restores the lifetime for later
		// tests.
		Host.backend.sessionSeconds = 0;
		try {
			step(c, R.id.pin, "ganti789");
			Host.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		} finally {
			Host.backend.sessionSeconds = lifetime;
		}
		// After logging in again, the pending change goes through without retyping, and the new
		// password is stored.
		Users.logInAgain(c);
		Host.box(c, R.id.ok);
		assertTrue(c.isFinishing());
		assertEquals("ganti789", Host.backend.user(email).password);
	}

	@Test
	public void expiredLocalSessionAsksLoginAndCancelCloses() {
		Users.loggedIn(Users.email("kedaluwarsa"));
		// A session_expired time one millisecond in the past makes the local session count as
		// expired when the wallet screen starts.
		prefs().edit().putLong("session_expired", System.currentTimeMillis() - 1).commit();
		WalletInfo w = Host.start(WalletInfo.class, new Intent());
		LoginPage l = Host.next(w);
		Host.click(l, R.id.cancel);
		Host.answer(w, l);
		// Cancelling that login must close the screen that asked for it.
		assertTrue(w.isFinishing());
	}

	@Test
	public void replyWithoutCodeIsNoSuccess() throws Exception {
		// With no ec key, getInt returns the supplied default -1.
		assertEquals(-1, JSonUtil.getInt(new JSONObject("{\"info\":\"\"}"), "ec", -1));
	}
}
