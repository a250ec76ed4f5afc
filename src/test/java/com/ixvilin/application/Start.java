package com.ixvilin.application;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The program's start (README): the app's Application and its launcher activity under Robolectric, as the host
 *  starts them; prints the licence the user agrees to, then the screen it lands on. Not a test: run it with -Dtest=Start. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Host.device();
		Activity a = Host.start(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
		if (Host.dialog() != null) {
			System.out.println("licence: " + Host.texts(Host.dialog().getWindow()).get(0).split("\n")[0] + " ... (the user agrees)");
			Host.dialog().findViewById(R.id.ok).performClick();
		}
		for (int i = 0; i < 40 && Shadows.shadowOf(a).getNextStartedActivity() == null; i++) Host.settle();
		System.out.println("screen: " + a.getClass().getName() + "\ntexts: " + Host.texts(a));
	}
}
