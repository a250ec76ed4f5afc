package com.ixvilin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.utils.UtilSN;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Home, its side menu and its right panel, after a login. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() {
		Host.device();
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
		Users.menus();
		return Host.start(NewHome.class, new Intent());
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
		Users.menus();
		ActivityController<NewHome> homeScreen = Robolectric.buildActivity(NewHome.class, new Intent()).setup();
		Host.settle();
		NewHome home = homeScreen.get();

		ViewGroup header = home.findViewById(R.id.viewflipperbanner);
		assertEquals(12, header.getChildCount());
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < header.getChildCount(); i++)
			titles.add(((android.widget.TextView) header.getChildAt(i).findViewById(R.id.banertitle)).getText().toString());
		assertTrue(titles.toString(), titles.contains("Token listrik") && titles.contains("Semua produk"));
		List<String> shown = Host.texts(home);
		// no room is joined before the chat connects: the welcome text stands in for the list
		assertTrue(shown.toString(), shown.contains(home.getString(R.string.new_user_desc)));
		assertEquals("1", Host.text(home, R.id.count_notification));

		// once the chat's rooms are listed (the travel room stands as a banner instead), to the carts and back
		ListView rooms = home.findViewById(R.id.MessageslistView);
		Host.waitFor(() -> rooms.getAdapter().getCount() == 7);
		Host.click(home, R.id.button_notification);
		homeScreen.pause().stop();
		Activity carts = Host.next(home);
		Host.waitFor(() -> Host.texts(carts).contains("Toko Buku Pintar"));
		carts.finish();
		homeScreen.restart().resume();
		Host.settle();
		assertEquals(7, rooms.getAdapter().getCount());

		home.onBackPressed();
		Intent launcher = shadowOf(home).getNextStartedActivity();
		assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(!home.isFinishing());
	}

	@Test
	public void sideMenu() {
		// signed out, the header offers the login
		Intent help = new Intent().putExtra("viewlist", new String[] { "a" }).putExtra("idlist", new int[] { 32 });
		LocalScreen local = Host.start(LocalScreen.class, help);
		Host.click(local, R.id.button_left_menu);
		assertEquals(local.getString(R.string.str_login), Host.text(local, R.id.namemenuheader));
		Host.click(local, R.id.namemenuheader);
		assertEquals(LoginPage.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());

		signIn("menu");
		NewHome home = openHome();
		// Home on the home screen itself does nothing
		assertEquals(null, Host.menu(home, 0));
		assertEquals("Sinta Dewi", Host.text(home, R.id.namemenuheader));
		Host.click(home, R.id.namemenuheader);
		assertEquals(RegistrationAccountEdit.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Host.click(home, R.id.button_left_menu);
		assertEquals("Rp.0,-", Host.text(home, R.id.balance));
		Host.click(home, R.id.balance);
		assertEquals(WalletInfo.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PromoList.class.getName(), Host.menu(home, 3).getComponent().getClassName());
		Intent i = Host.menu(home, 4);
		assertEquals(LocalScreen.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getStringArrayExtra("viewlist").length);
		assertEquals("market://details?id=com.ixvilin.application", Host.menu(home, 5).getDataString());
		assertEquals(HistoryList.class.getName(), Host.menu(home, 2).getComponent().getClassName());
		MyAccountScreen settings = Host.start(MyAccountScreen.class, Host.menu(home, 1));
		// Home from another screen closes it and has the home screen come up
		Host.menu(settings, 0);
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
		HistoryReceiptTest.paySchool(home).onBackPressed();
		Host.click(home, R.id.button_right_menu);
		ViewGroup recent = home.findViewById(R.id.listscreen2);
		assertEquals(1, recent.getChildCount());
		assertTrue(Host.texts(recent).toString(), Host.texts(recent).contains("Rp.150.000,-"));

		// star it: it shows among the favourites, and still after the panel opens again
		recent.getChildAt(0).performClick();
		recent.getChildAt(0).findViewById(R.id.refav).performClick();
		Host.settle();
		ViewGroup favs = home.findViewById(R.id.listscreen1);
		assertTrue(Host.texts(favs).toString(), Host.texts(favs).contains("SD Harapan")); // named by its menu
		// tapping it beside the rooms opens none of them: it is no room's favourite
		ListView rooms = home.findViewById(R.id.MessageslistView);
		Host.waitFor(() -> rooms.getAdapter().getCount() == 7 && rooms.getAdapter().getItem(0) != null);
		favs.getChildAt(0).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		recent.getChildAt(0).performClick();
		recent.getChildAt(0).findViewById(R.id.refav).performClick();
		assertEquals(1, favs.getChildCount());
		Host.click(home, R.id.button_right_menu);
		Host.click(home, R.id.button_right_menu);
		assertEquals(Host.texts(favs).toString(), 1, favs.getChildCount());
		assertTrue(Host.texts(favs).toString(), Host.texts(favs).contains("778899"));
		// starring it again stores nothing more
		recent.getChildAt(0).performClick();
		recent.getChildAt(0).findViewById(R.id.refav).performClick();
		Host.click(home, R.id.button_right_menu);
		Host.click(home, R.id.button_right_menu);
		assertEquals(1, favs.getChildCount());

		// share it through Facebook
		Host.click(home, R.id.labelfacebook);
		recent.getChildAt(0).performClick();
		recent.getChildAt(0).findViewById(R.id.reshare).performClick();
		Host.click(home, R.id.labelshare);
		Host.waitFor(() -> !UtilSN.getFacebookhandle(home).getPosts().isEmpty());
		assertEquals(List.of("Saya baru saja membayar SD Harapan dengan m-saku"), UtilSN.getFacebookhandle(home).getPosts());

		// repeat it: the flow opens with the customer id filled in
		recent.getChildAt(0).performClick();
		recent.getChildAt(0).findViewById(R.id.retrx).performClick();
		Host.settle();
		Activity again = Host.next(home);
		assertEquals(OtherPayment1.class, again.getClass());
		assertEquals("778899", Host.text(again, R.id.idpln));
	}
}
