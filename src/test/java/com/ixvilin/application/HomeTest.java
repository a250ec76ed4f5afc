package com.ixvilin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvilin.db.MSakudb;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.utils.UtilSN;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Home (J14), its side menu (J15) and its right panel (J16), after a login. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() {
		Host.device();
		freshDatabase();
	}

	/** The app's database is a process-wide singleton; a test's device starts with its own, empty one. */
	static void freshDatabase() {
		ReflectionHelpers.setStaticField(MSakudb.class, "self", null);
		MSakudb.create(RuntimeEnvironment.getApplication());
	}

	/** What the splash does before the login (PROPERTIES, session), then a fresh user logged in. */
	static String signIn(String who) {
		return signIn(who, false);
	}

	static String signIn(String who, boolean card) {
		CheckRegistration r = new CheckRegistration(RuntimeEnvironment.getApplication());
		r.getProperties(Robolectric.buildActivity(Activity.class).get(), 0, Users.imsi(), "", null, 1, "1.0", "", 0, 0, null, null);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("session", r.getSession()).putString("image_url", r.getImageUrl()).commit();
		IxviLinApp.setImageUrl(r.getImageUrl());
		String email = Users.email(who);
		if (card)
			Users.withCard(email);
		else
			Users.loggedIn(email);
		return email;
	}

	/** The root menus as the splash fetches them, then the home screen as the login opens it. */
	static NewHome openHome() {
		CheckRegistration r = new CheckRegistration(RuntimeEnvironment.getApplication());
		for (String m : new String[] { "2357_header", "2521_chat0", "2523_chat1", "2525_chat2", "2527_chat3", "2529_chat4", "2531_chat5", "2533_chat6" })
			r.inqRootMenu(m, Users.session());
		return Host.start(NewHome.class, new Intent());
	}

	/** Taps the home banner whose menu id starts with the prefix and opens what it starts. */
	static <T extends Activity> T banner(NewHome home, String prefix) {
		ViewGroup header = home.findViewById(R.id.viewflipperbanner);
		for (int i = 0; i < header.getChildCount(); i++) {
			View v = header.getChildAt(i);
			if (((MenuParser.Menu) v.getTag()).mid.startsWith(prefix + "_")) {
				v.performClick();
				Host.settle();
				return Host.next(home);
			}
		}
		throw new AssertionError("no banner " + prefix);
	}

	/** Lets the screen's clock run (delayed starts, row animations). */
	static void pass(long ms) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Host.settle();
	}

	static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		Host.collect(v, l);
		return l;
	}

	@Test
	public void home() {
		// signed out, before any menu was fetched, home sends the user to the login page
		ActivityController<NewHome> c = Robolectric.buildActivity(NewHome.class, new Intent()).setup();
		Host.settle();
		assertEquals(LoginPage.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.get().isFinishing());
		c.destroy();

		String email = signIn("home");
		CheckRegistration r = new CheckRegistration(RuntimeEnvironment.getApplication());
		// a voucher put in the cart as the coupon screen does; the next login counts the carts
		r.cart(Users.session(), "CART", "COUPON", "", "BUKUPINTAR", "1", "CP-BUKU", "BUKUPINTAR", 1, "1", "", null);
		assertEquals(r.ErrorMessage(), 0, r.getErrorCode());
		r.login(Users.session(), Users.imsi(), email, Users.PASSWORD);
		NewHome home = openHome();

		ViewGroup header = home.findViewById(R.id.viewflipperbanner);
		assertEquals(14, header.getChildCount());
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < header.getChildCount(); i++)
			titles.add(((android.widget.TextView) header.getChildAt(i).findViewById(R.id.banertitle)).getText().toString());
		assertTrue(titles.toString(), titles.contains("Token listrik") && titles.contains("Semua produk"));
		List<String> shown = Host.texts(home);
		// no room is joined before the chat connects: the welcome text stands in for the list
		assertTrue(shown.toString(), shown.contains(home.getString(R.string.new_user_desc)));
		assertEquals("1", text(home, R.id.count_notification));

		Host.click(home, R.id.button_notification);
		Activity carts = Host.next(home);
		pass(1000);
		assertTrue(Host.texts(carts).toString(), Host.texts(carts).contains("Toko Buku Pintar"));

		home.onBackPressed();
		Intent launcher = shadowOf(home).getNextStartedActivity();
		assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(!home.isFinishing());
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the side menu's entry at that position and returns what it started. */
	static Intent menu(Activity a, int pos) {
		Host.click(a, R.id.button_left_menu);
		ListView list = a.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		Host.settle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void sideMenu() {
		// signed out, the header offers the login
		Intent help = new Intent().putExtra("viewlist", new String[] { "a" }).putExtra("idlist", new int[] { 32 });
		LocalScreen local = Host.start(LocalScreen.class, help);
		Host.click(local, R.id.button_left_menu);
		assertEquals(local.getString(R.string.str_login), text(local, R.id.namemenuheader));
		Host.click(local, R.id.namemenuheader);
		assertEquals(LoginPage.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());

		signIn("menu");
		NewHome home = openHome();
		// Home on the home screen itself does nothing
		assertEquals(null, menu(home, 0));
		assertEquals("Sinta Dewi", text(home, R.id.namemenuheader));
		Host.click(home, R.id.namemenuheader);
		assertEquals(RegistrationAccountEdit.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Host.click(home, R.id.button_left_menu);
		assertEquals("Rp.0,-", text(home, R.id.balance));
		Host.click(home, R.id.balance);
		assertEquals(WalletInfo.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PromoList.class.getName(), menu(home, 3).getComponent().getClassName());
		Intent i = menu(home, 4);
		assertEquals(LocalScreen.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getStringArrayExtra("viewlist").length);
		assertEquals("market://details?id=com.ixvilin.application", menu(home, 5).getDataString());
		assertEquals(HistoryList.class.getName(), menu(home, 2).getComponent().getClassName());
		MyAccountScreen settings = Host.start(MyAccountScreen.class, menu(home, 1));
		// Home from another screen closes it and has the home screen come up
		menu(settings, 0);
		assertTrue(settings.isFinishing());
		assertEquals(1, IxviLinApp.showhome);
	}

	@Test
	public void rightPanel() {
		signIn("panel", true);
		NewHome home = openHome();
		Host.click(home, R.id.button_right_menu);
		assertEquals(View.VISIBLE, home.findViewById(R.id.emptylist1).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.emptylist2).getVisibility());
		Host.click(home, R.id.button_right_menu);

		// a school fee paid from its banner leaves a recent row
		Activity pay = banner(home, "2413");
		Host.type(pay, R.id.idpln, "778899");
		Host.type(pay, R.id.nominal, "150000");
		Host.click(pay, R.id.nextbutton);
		Activity confirm = Host.next(pay);
		Host.click(confirm, R.id.btnbuy);
		pass(1000);
		Host.next(confirm).onBackPressed();
		Host.click(home, R.id.button_right_menu);
		pass(1000);
		ViewGroup recent = home.findViewById(R.id.listscreen2);
		assertEquals(1, recent.getChildCount());
		assertTrue(texts(recent).toString(), texts(recent).contains("Rp.150.000,-"));

		// star it: it shows among the favourites, and still after the panel opens again
		recent.getChildAt(0).performClick();
		recent.getChildAt(0).findViewById(R.id.refav).performClick();
		Host.settle();
		Host.click(home, R.id.button_right_menu);
		Host.click(home, R.id.button_right_menu);
		pass(1000);
		ViewGroup favs = home.findViewById(R.id.listscreen1);
		assertEquals(texts(favs).toString(), 1, favs.getChildCount());
		assertTrue(texts(favs).toString(), texts(favs).contains("778899"));
		// starring it again stores nothing more
		recent.getChildAt(0).performClick();
		recent.getChildAt(0).findViewById(R.id.refav).performClick();
		Host.click(home, R.id.button_right_menu);
		Host.click(home, R.id.button_right_menu);
		pass(1000);
		assertEquals(1, favs.getChildCount());

		// share it through Facebook
		Host.click(home, R.id.labelfacebook);
		recent.getChildAt(0).performClick();
		recent.getChildAt(0).findViewById(R.id.reshare).performClick();
		Host.click(home, R.id.labelshare);
		pass(1000);
		List<String> posts = UtilSN.getFacebookhandle(home).getPosts();
		assertEquals("Saya baru saja membayar SD Harapan dengan m-saku", posts.get(posts.size() - 1));

		// repeat it: the flow opens with the customer id filled in
		recent.getChildAt(0).performClick();
		recent.getChildAt(0).findViewById(R.id.retrx).performClick();
		Host.settle();
		Activity again = Host.next(home);
		assertEquals(OtherPayment1.class, again.getClass());
		assertEquals("778899", text(again, R.id.idpln));
	}
}
