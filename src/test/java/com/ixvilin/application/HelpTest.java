package com.ixvilin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help: the side menu's help list, About, Contact us, FAQ and Anticode. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	@Before
	public void setUp() {
		Host.device();
	}

	@Test
	public void help() {
		HomeTest.signIn("help");
		NewHome home = HomeTest.openHome();
		// Host.menu taps position 4 and returns the intent it started, which carries the
		// three-entry viewlist. Host.start then builds LocalScreen from that intent.
		LocalScreen local = Host.start(LocalScreen.class, Host.menu(home, 4));
		ViewGroup rows = local.findViewById(R.id.listscreen);
		// Rows are added one by one as each entry animation ends, so texts read earlier would give
		// a shorter list.
		Host.waitFor(() -> Host.slidIn(rows));
		assertEquals("[Tentang, Hubungi Kami, FAQ]", Host.texts(rows).toString());

		// Every row is tapped on the same LocalScreen. Host.next consumes the started intent each
		// time, so each tap's intent is read on its own.
		rows.getChildAt(0).performClick();
		Activity about = Host.next(local);
		// the version, and the text the server gave at start
		assertTrue(Host.texts(about).toString(), Host.texts(about).contains("Version 1.0"));
		assertTrue(Host.texts(about).toString(), Host.texts(about).get(2).startsWith("copyright (c)2013\nPT Contoh Sejahtera"));

		rows.getChildAt(1).performClick();
		Activity contact = Host.next(local);
		// Sending with both fields blank opens a message box instead of sending, and the box's
		// intent carries the warning and the ec code.
		Host.click(contact, R.id.btnSend);
		Intent box = shadowOf(contact).getNextStartedActivity();
		// sent empty, the form asks to be filled
		assertEquals(contact.getString(R.string.form_empty_warning), box.getStringExtra("msg"));
		assertEquals(7, box.getIntExtra("ec", 0));
		Host.type(contact, R.id.subject, "Saldo");
		Host.type(contact, R.id.message, "Saldo saya belum bertambah");
		Host.click(contact, R.id.btnSend);
		box = shadowOf(contact).getNextStartedActivity();
		assertEquals("Pesan Anda telah dikirim ke layanan pelanggan", box.getStringExtra("msg"));
		JSONObject mail = (JSONObject) Host.backend.outbox.get(Host.backend.outbox.size() - 1).get("extra");
		assertEquals("Saldo", mail.get("email_subject"));
		assertEquals("Saldo saya belum bertambah", mail.get("email_body"));
		// the sent form is empty again: sending it asks to be filled
		Host.click(contact, R.id.btnSend);
		assertEquals(7, shadowOf(contact).getNextStartedActivity().getIntExtra("ec", 0));
		Host.click(contact, R.id.btnCall);
		Intent call = shadowOf(contact).getNextStartedActivity();
		// The call button hands the dial to the system as ACTION_CALL with a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+62215550100", call.getDataString());

		rows.getChildAt(2).performClick();
		Activity faq = Host.next(local);
		assertEquals(HelpWebsite.FAQ_URL, shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl());

		// The Anticode link sits on LocalScreen itself, not among its rows.
		Host.click(local, R.id.link);
		Activity anti = Host.next(local);
		assertEquals(AnticodeScreen.ANTICODE_URL, shadowOf((WebView) anti.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
