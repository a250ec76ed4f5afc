package com.ixvilin.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixvilin.application.service.MessageParcel;
import com.ixvilin.application.xmpp.smack.Chat;
import com.ixvilin.db.MSakudb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.Backend;

/** Chat rooms, chat and chat payments against the local Prosody (stubs/xmpp/servers start). The
 *  rooms' bot is the company's server side: here the test's own Smack client in the room. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	static final String[] ROOMS = { "topup", "billpayment", "school", "ipl", "food", "travel", "entertainment" };
	final List<XMPPConnection> clients = new ArrayList<XMPPConnection>();
	Backend.User user;

	@Before
	public void setUp() {
		Host.device();
	}

	@After
	public void tearDown() {
		for (XMPPConnection c : clients) c.disconnect();
	}

	/** A fresh user logged in, with the menus the start fetches, on the home screen once its seven rooms are joined. */
	NewHome home() {
		user = Users.withCard(Users.email("chat"));
		Users.menus();
		NewHome h = Host.start(NewHome.class, new Intent());
		Host.waitFor(() -> Host.asked(() -> {
			int joined = 0;
			for (String r : ROOMS) joined += h.binder.getChat().getChatMulti(room(h, r)).getState() == 4 ? 1 : 0;
			return joined == 7;
		}));
		return h;
	}

	static String room(Context a, String prefix) {
		return prefix + "_" + PreferenceManager.getDefaultSharedPreferences(a).getString("phone", "") + "@chat.example";
	}

	XMPPConnection client(String node, String password, String resource) throws Exception {
		ConnectionConfiguration cc = new ConnectionConfiguration("localhost", 5222);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(cc);
		c.connect();
		clients.add(c);
		c.login(node, password, resource);
		return c;
	}

	/** The room's bot: its own account on Prosody, joined as nick. */
	MultiUserChat bot(String room, String nick) throws Exception {
		String node = "bot" + System.nanoTime();
		assertEquals(0, new ProcessBuilder("prosodyctl", "--config", "stubs/xmpp/prosody.cfg.lua", "register", node, "localhost", "pw")
				.inheritIO().start().waitFor());
		MultiUserChat m = new MultiUserChat(client(node, "pw", nick), room);
		m.join(nick);
		return m;
	}

	/** The next line the user says in the room, as the bot gets it. */
	static String said(MultiUserChat bot) {
		for (Message m; (m = bot.nextMessage(5000)) != null; )
			if (m.getBody() != null && !m.getFrom().endsWith("/bot")) return m.getBody();
		return null;
	}

	static List<String> row(ListView l, int i) {
		return Host.texts(l.getAdapter().getView(i, null, l));
	}

	/** Taps the room's row on the home screen and opens the chat it starts. */
	static ChatTopupActivity open(NewHome h, int row) {
		ListView l = h.findViewById(R.id.MessageslistView);
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		ChatTopupActivity c = Host.next(h);
		Host.waitFor(() -> Host.texts(c).size() > 0);
		return c;
	}

	@Test
	public void rooms() throws Exception {
		NewHome h = home();
		ListView l = h.findViewById(R.id.MessageslistView);
		// seven slots in a fixed order (a room that has a header banner leaves its slot empty)
		assertEquals(7, l.getAdapter().getCount());
		assertEquals("Top up", row(l, 0).get(0));
		assertEquals("Bayar Tagihan", row(l, 1).get(0));
		assertEquals("Pembayaran Sekolah", row(l, 2).get(0));
		assertEquals("Entertainment", row(l, 6).get(0));
		// a bill favourite opens the bill room
		MSakudb db = MSakudb.instance();
		db.open();
		db.insertfavourite("Rumah Ayah", "532100000001 - Listrik PLN", "", h.getString(R.string.chatbillpayment), "");
		db.close();
		Host.click(h, R.id.button_right_menu);
		((ViewGroup) h.findViewById(R.id.listscreen1)).getChildAt(0).performClick();
		assertEquals("Bayar Tagihan", Host.texts(Host.next(h)).get(0));
		Host.click(h, R.id.button_right_menu);
		// a line in a room marks its row as new
		bot(room(h, "topup"), "bot").sendMessage("Halo");
		Host.waitFor(() -> l.getAdapter().getView(0, null, l).findViewById(R.id.text_newcount).getVisibility() == View.VISIBLE);
		// the user's account logs in elsewhere with the app's resource: this session drops
		client(user.node, user.xmppPassword, "ringtalk");
		assertEquals(List.of("Maaf koneksi terputus, mohon menunggu"), Host.texts(Host.next(h)));
		// opening a room logs in again
		open(h, 0);
		Host.waitFor(() -> Host.asked(() -> h.binder.isAuthenticated()));
		assertNull(Host.dialog());
	}

	/** Another occupant kicked from a room leaves the user in it. */
	@Test
	public void otherKicked() throws Exception {
		user = Users.withCard(Users.email("chat"));
		Users.menus();
		String topup = room(org.robolectric.RuntimeEnvironment.getApplication(), "topup");
		MultiUserChat owner = bot(topup, "bot"); // in first: the room's owner
		bot(topup, "guest");
		NewHome h = Host.start(NewHome.class, new Intent());
		Host.waitFor(() -> Host.asked(() -> h.binder.getChat().getChatMembers(topup).size() == 2));
		owner.kickParticipant("guest", "");
		Host.waitFor(() -> Host.asked(() -> h.binder.getChat().getChatMembers(topup).size() == 1));
		assertEquals(4, h.binder.getChat().getChatMulti(topup).getState());
	}

	@Test
	public void chat() throws Exception {
		NewHome h = home();
		MultiUserChat bot = bot(room(h, "topup"), "bot");
		bot.sendMessage("Halo <E1> ada yang bisa dibantu?");
		Host.waitFor(() -> Host.asked(() -> h.binder.getChat().getChatMulti(room(h, "topup")).getNewMessageCount() == 1));
		ChatTopupActivity c = open(h, 0);
		assertEquals("Top up", Host.texts(c).get(0));
		// the bot's line, its smiley drawn as a picture
		TextView line = (TextView) c.findViewById(R.id.chat_messages).findViewById(R.id.chatmessagetext);
		assertEquals("Halo <E1> ada yang bisa dibantu?", line.getText().toString());
		assertEquals(1, ((Spanned) line.getText()).getSpans(0, line.length(), ImageSpan.class).length);
		// an empty line is not sent; a line is, and the room hands it back as the user's own
		Host.click(c, R.id.chat_send_message);
		Host.type(c, R.id.chat_input, "Beli pulsa <E2>");
		Host.click(c, R.id.chat_send_message);
		assertEquals("Beli pulsa <E2>", said(bot));
		Host.waitFor(() -> Host.texts(c).contains("Beli pulsa <E2>"));
		List<String> t = Host.texts(c);
		assertEquals("Saya", t.get(t.indexOf("Beli pulsa <E2>") - 1));
	}

	@Test
	public void payByChat() throws Exception {
		NewHome h = home();
		MultiUserChat bot = bot(room(h, "topup"), "bot");
		ChatTopupActivity c = open(h, 0);
		bot.sendMessage("#topup Pulsa 08123456789 Telkomsel 10000 11000");
		TelcopraGCM t = Host.next(c);
		Host.waitFor(() -> Host.texts(t).contains("Rp.11.000,-")); // booked: the operator's price for 10.000
		((Switch) t.findViewById(R.id.btnwallet)).setChecked(true);
		Host.type(t, R.id.txtVoucher, "HEMAT1");
		assertTrue(Host.texts(t).contains("Rp.11.000,-"));
		Host.type(t, R.id.txtVoucher, "HEMAT10");
		assertTrue(Host.texts(t).contains("Rp.9.900,-"));
		Host.click(t, R.id.btnbuy);
		List<String> receipt = Host.texts(Host.next(t));
		assertTrue(receipt.toString(), receipt.containsAll(List.of("Struk", "Pulsa Telkomsel 10000", "08123456789", "Rp.9.900,-")));
		assertEquals("9900", user.history.get(0).get("total")); // the card is charged the voucher's price
		bot.sendMessage("#m-pay SPP 1234567 SDHARAPAN 350000");
		OtherPaymentGCM o = Host.next(c);
		Host.click(o, R.id.btnbuy);
		receipt = Host.texts(Host.next(o));
		assertTrue(receipt.toString(), receipt.containsAll(List.of("Struk", "SD Harapan", "1234567", "Rp.350.000,-")));
	}

	/** The room's lines as the chat screen reads them: a payment line opens its screen, other lines show. */
	@Test
	public void chatLines() {
		String room = "topup_628120001@chat.example";
		ChatTopupActivity c = Host.start(ChatTopupActivity.class, new Intent().setData(Uri.parse("mucs://" + room + "/Top+up")));
		c.onChatMessage(line(room, "#topup Pulsa 08123456789 Telkomsel 10000")); // a word short
		c.onChatMessage(line("food_628120001@chat.example", "#m-pay SPP 1234567 SDHARAPAN 350000")); // another room
		Host.settle();
		assertNull(shadowOf(c).peekNextStartedActivity());
		assertTrue(Host.texts(c).contains("#topup Pulsa 08123456789 Telkomsel 10000"));
		assertFalse(Host.texts(c).toString().contains("#m-pay"));
		// a long line stays in the room's history, and so do the lines after it
		File f = new File(c.getFilesDir(), "history");
		Chat.saveHistory(f, List.of(line(room, "x".repeat(1000)), line(room, "Halo")), true);
		ArrayList<MessageParcel> kept = new ArrayList<MessageParcel>();
		Chat.loadHistory(f, kept, 0);
		assertEquals(2, kept.size());
		assertEquals(room + "/bot", kept.get(1).getFrom()); // a room's line keeps its sender
	}

	static MessageParcel line(String room, String body) {
		MessageParcel m = new MessageParcel(room + "/bot", 2);
		m.setBody(body);
		return m;
	}

	/** A chat login the server refuses, then an XMPP login it refuses: each says so on the home screen. */
	@Test
	public void refusedLogins() throws Exception {
		user = Users.loggedIn(Users.email("chat"));
		android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
		String token = p.getString("token", "");
		p.edit().putString("token", "x" + token).commit();
		Host.start(NewHome.class, new Intent());
		Host.waitFor(() -> Host.dialog() != null);
		assertTrue(Host.texts(Host.dialog().getWindow()).contains("System Error"));
		Host.dialog().dismiss();
		p.edit().putString("token", token).commit();
		assertEquals(0, new ProcessBuilder("prosodyctl", "--config", "stubs/xmpp/prosody.cfg.lua", "register", user.node, "localhost", "other")
				.inheritIO().start().waitFor());
		Host.start(NewHome.class, new Intent());
		Host.waitFor(() -> Host.dialog() != null);
		assertTrue(Host.texts(Host.dialog().getWindow()).toString().contains("reset data"));
	}
}
