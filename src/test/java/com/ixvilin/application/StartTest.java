/*
 * Robolectric tests of the launcher, from the licence dialog to the welcome screen. After the
 * licence is accepted, the start stores a session, syncs the menu tables into MSakudb and wires
 * the login button. The version codes that Host.backend reports decide whether an optional or a
 * required update prompt appears. A required update, a declined licence or a missing network each
 * leave SplashScreen finishing.
 */
package com.ixvilin.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvilin.db.MSakudb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher, the licence, PROPERTIES and the menu sync, the welcome screen; update prompts; no network. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		Host.device();
	}

	@After
	public void tearDown() {
		// Host.backend is shared between tests, so the version codes set by the update tests are
		// reset to 0 after every test.
		Host.backend.minAppCode = Host.backend.latestAppCode = 0;
	}

	static SplashScreen launch() {
		return Host.start(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void start() {
		SplashScreen s = launch();
		// The licence's first text starts with str_license.
		assertTrue(Host.texts(Host.dialog().getWindow()).get(0).startsWith(s.getString(R.string.str_license)));
		Host.dialog().findViewById(R.id.ok).performClick();
		Host.settle();
		// A click listener on the login button marks the end of the asynchronous start.
		Host.waitFor(() -> s.findViewById(R.id.login).hasOnClickListeners());
		assertTrue(Host.texts(s).containsAll(java.util.List.of("Selamat datang", "Masuk", "Daftar")));
		assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(s).getString("session", "").isEmpty());
		MSakudb db = MSakudb.instance();
		db.open();
		assertFalse(db.getHashmenu().isEmpty());
		// The menu hash is stored and the header menu 2357_header has rows, so the menu sync has
		// run.
		assertTrue(db.queryMenuByMid("2357_header").getCount() > 0);
		db.close();
		s.findViewById(R.id.login).performClick();
		Host.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals(LoginPage.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// the licence is asked once per version
		launch();
		assertNull(Host.dialog());
		// a start with a stored profile knows the user by the name that the chat rooms use
		android.preference.PreferenceManager.getDefaultSharedPreferences(s).edit().putString("fname", "Budi").putString("lname", "Santoso")
				.putString("email", "budi@example.com").putString("phone", "08120001").commit();
		RuntimeEnvironment.getApplication().onCreate();
		// Application.onCreate rebuilds myContact from the stored profile as "first
		// last|email|phone".
		assertEquals("Budi Santoso|budi@example.com|08120001", IxviLinApp.myContact.getName());
	}

	@Test
	public void disagreeCloses() {
		SplashScreen s = launch();
		Host.dialog().findViewById(R.id.cancel).performClick();
		Host.settle();
		assertTrue(s.isFinishing());
	}

	@Test
	public void optionalUpdateSkipsToWelcomeWithMenus() {
		// A newer latest version, with the minimum left at 0, only gives a prompt. The start still
		// reaches the welcome screen and syncs the menus.
		Host.backend.latestAppCode = 2;
		SplashScreen s = launch();
		Host.dialog().findViewById(R.id.ok).performClick();
		Host.settle();
		assertTrue(Host.box(s, R.id.rightbtn).contains("Versi baru tersedia"));
		Host.waitFor(() -> s.findViewById(R.id.login).hasOnClickListeners());
		MSakudb db = MSakudb.instance();
		db.open();
		assertFalse(db.getHashmenu().isEmpty());
		db.close();
	}

	@Test
	public void requiredUpdateOpensStore() {
		Host.backend.minAppCode = 2;
		SplashScreen s = launch();
		Host.dialog().findViewById(R.id.ok).performClick();
		Host.settle();
		assertTrue(Host.box(s, R.id.ok).contains("<ec:152>"));
		assertTrue(shadowOf(s).getNextStartedActivity().getData().toString().startsWith("market://"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network is marked disconnected before the launch, so the start stops with
		// error_network.
		for (NetworkInfo n : cm.getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		SplashScreen s = launch();
		Host.dialog().findViewById(R.id.ok).performClick();
		Host.settle();
		assertTrue(Host.box(s, R.id.ok).contains(s.getString(R.string.error_network)));
		assertTrue(s.isFinishing());
	}
}
