package com.ixvilin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvilin.db.MSakudb;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stub.server.Backend;

/** The screens only the host starts, each started with an explicit intent carrying the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class HostScreensTest {
	@Before
	public void setUp() {
		Host.device();
	}

	@Test
	public void favourites() {
		// The controller is kept so the screen can be taken through stop and restart later, after
		// the new favourite is saved.
		ActivityController<Favourite> fc = Robolectric.buildActivity(Favourite.class, new Intent()).setup();
		Favourite f = fc.get();
		Host.click(f, R.id.button_right_menu);
		AddFavourite a = Host.next(f);
		Host.click(a, R.id.btnSave);
		// Host.box taps ok on the message box, hands its answer back and returns its texts joined
		// by " | ".
		assertTrue(Host.box(a, R.id.ok).contains(a.getString(R.string.form_empty_warning)));
		Host.type(a, R.id.favname, "Pulsa Ibu");
		Host.type(a, R.id.favnumber, "081234567890");
		Host.type(a, R.id.favamount, "50000");
		// Row 1 of the product list is picked. It later shows as "token listrik" after the number.
		Host.pick(a, R.id.listproduct, 1);
		Host.click(a, R.id.btnSave);
		assertTrue(a.isFinishing());
		// The saved entry is read only after Favourite comes back from stop and restart.
		fc.pause().stop().restart().start().resume();
		ViewGroup list = f.findViewById(R.id.listscreen);
		assertTrue(Host.texts(f).containsAll(List.of("Pulsa Ibu", "081234567890 - token listrik", "50000")));
		// Each row is looked up again by its text after every action, since the list may be
		// rebuilt. The row is tapped before its edit button is pressed.
		row(list, "Pulsa Ibu").performClick();
		row(list, "Pulsa Ibu").findViewById(R.id.favedit).performClick();
		Host.type(f, R.id.favamount, "75000");
		Host.click(f, R.id.save);
		assertTrue(Host.texts(row(list, "Pulsa Ibu")).containsAll(List.of("081234567890 - token listrik", "75000")));
		row(list, "Pulsa Ibu").performClick();
		row(list, "Pulsa Ibu").findViewById(R.id.favdelete).performClick();
		// Confirming with leftbtn deletes the favourite, so no row shows that name afterwards.
		Host.box(f, R.id.leftbtn);
		assertNull(row(list, "Pulsa Ibu"));
		// With the third category chosen, the add screen lists the travel keyword.
		Host.click(f, R.id.favcat3);
		Host.click(f, R.id.button_right_menu);
		assertTrue(Host.texts(Host.next(f)).contains(f.getString(R.string.keyword_travel)));
	}

	@Test
	public void recentList() {
		// Nothing goes through signIn here. The user and root menus are set up directly, and the
		// database is filled by hand.
		Users.loggedIn(Users.email("recent"));
		Users.menus();
		MSakudb db = MSakudb.instance();
		db.open();
		// as ReceiptPage leaves them after a PLN token purchase
		db.insertrecent("20250101120000", "Token PLN 20.000", "Rp.21.500,-", "Beli token PLN", "2407_plnprepaid", "532100456789", "Listrik PLN", "T1", "R1");
		// A favourite of the same menu id, so each panel has one row.
		db.insertfavourite("Rumah Ayah", "532100000001", "50000", "Listrik PLN", "2407_plnprepaid");
		db.close();
		RecentList r = Robolectric.buildActivity(RecentList.class, new Intent()).setup().get();
		ViewGroup favs = r.findViewById(R.id.listscreen1), trx = r.findViewById(R.id.listscreen2);
		// Both panels fill in the background, so the wait covers a row in each.
		Host.waitFor(() -> row(favs, "Rumah Ayah") != null && row(trx, "Token PLN 20.000") != null);
		row(trx, "Token PLN 20.000").performClick();
		row(trx, "Token PLN 20.000").findViewById(R.id.refav).performClick();
		// The first save, with no name, leaves layoutfavorit showing. The named save that follows
		// adds "Rumah Kakak".
		Host.click(r, R.id.save);
		assertEquals(View.VISIBLE, r.findViewById(R.id.layoutfavorit).getVisibility());
		Host.type(r, R.id.favname, "Rumah Kakak");
		Host.click(r, R.id.save);
		Host.waitFor(() -> row(favs, "Rumah Kakak") != null);
		row(favs, "Rumah Ayah").performClick();
		row(favs, "Rumah Ayah").findViewById(R.id.retrx).performClick();
		// retrx on the favourite starts the prepaid flow and closes RecentList. The favourite's
		// meter number shows in the new screen.
		Prabayar1 p = Host.next(r);
		assertTrue(r.isFinishing());
		assertTrue(Host.texts(p).contains("532100000001"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoTalk() throws Exception {
		PicTalk p = Host.start(PicTalk.class, new Intent());
		// Without this call the editor has no surface to draw on.
		surface(p.findViewById(R.id.imageEditor));
		Host.click(p, R.id.selectFromLibraryBtn);
		AlertDialog choose = (AlertDialog) Host.dialog();
		// The first choice starts the camera with an output Uri. The test writes a 120 by 90 JPEG
		// there and returns RESULT_OK, as a camera app would.
		choose.getListView().performItemClick(choose.getListView().getChildAt(0), 0, 0);
		Intent camera = shadowOf(p).getNextStartedActivity();
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", new File(shot.getPath()));
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		// An empty caption is entered first, then a real one, each through the dialog's EditText
		// and its positive button.
		for (String caption : new String[] { "", "Kucingku" }) {
			Host.click(p, R.id.captionButton);
			AlertDialog d = (AlertDialog) Host.dialog();
			find(d.getWindow().getDecorView(), EditText.class).setText(caption);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		Host.click(p, R.id.acceptButton);
		// Accept stores the picture in the background and finishes. A width of 120 shows that the
		// camera shot was kept at its size.
		Host.waitFor(p::isFinishing);
		Uri stored = shadowOf(p).getResultIntent().getData();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals(120, BitmapFactory.decodeFile(stored.getPath()).getWidth());
	}

	@Test
	public void addresses() {
		String email = Users.email("alamat");
		Users.loggedIn(email);
		RegistrationAccountAddress a = Host.start(RegistrationAccountAddress.class, new Intent());
		// The right button opens the form for a new address.
		Host.click(a, R.id.button_right_menu);
		Host.type(a, R.id.sbj, a.getString(R.string.str_home));
		Host.type(a, R.id.adr, "Jl. Melati 5");
		Host.click(a, R.id.save);
		// The save is refused with the empty-form warning while the zip is blank.
		assertTrue(Host.box(a, R.id.ok).contains(a.getString(R.string.form_empty_warning)));
		Host.type(a, R.id.zip, "12345");
		Host.click(a, R.id.save);
		assertTrue(Host.texts(a).containsAll(List.of("Rumah", "Jl. Melati 5", "12345")));
		a.onBackPressed();
		Backend.User u = Host.backend.user(email);
		Host.waitFor(() -> "Jl. Melati 5".equals(u.address1));
		assertEquals("12345", u.zip1);
	}

	@Test
	public void phoneVerification() {
		Users.menus();
		VerifyPhoneActivity v = Host.start(VerifyPhoneActivity.class, new Intent());
		String phone = "62819" + System.nanoTime() / 1000 % 10000000;
		Activity reg = register(v, phone);
		// Fifteen seconds of device time pass, letting the registration screen stop waiting for an
		// SMS before its answer goes back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		Host.answer(v, reg);
		VerifyPhoneActivityConfirmation conf = Host.next(v);
		assertTrue(Host.texts(conf).contains(phone));
		Host.type(conf, R.id.edit_confirmation, "0000");
		Host.click(conf, R.id.button_verify_ok);
		Host.waitFor(() -> Host.dialog() != null && Host.texts(Host.dialog().getWindow()).contains("error_confirmation"));
		Host.dialog().dismiss();
		Host.type(conf, R.id.edit_confirmation, Host.backend.sent.get(phone));
		Host.click(conf, R.id.button_verify_ok);
		NewProfileActivity prof = Host.next(conf);
		Host.type(prof, R.id.edit_name, "Budi Santoso");
		Host.click(prof, R.id.button_verify_ok);
		Host.waitFor(() -> shadowOf(prof).peekNextStartedActivity() != null);
		assertEquals("Budi Santoso", Host.backend.users.stream().filter(o -> o.phone.equals(phone)).findFirst().get().nick);
		MessagesActivity m = Host.next(prof);
		ListView rooms = m.findViewById(R.id.MessageslistView);
		// A new user's room list settles at four entries with no messages yet.
		Host.waitFor(() -> rooms.getAdapter().getCount() == 4);
		assertTrue(Host.texts(m).contains("Belum ada pesan"));
		Host.click(m, R.id.button_right_menu);
		assertTrue(Host.texts(m).containsAll(List.of(m.getString(R.string.menu_favorite), m.getString(R.string.menu_history))));
	}

	@Test
	public void smsCodeConfirmsAtOnce() throws Exception {
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a phone used by touch: no view holds focus
		Users.menus();
		VerifyPhoneActivity v = Host.start(VerifyPhoneActivity.class, new Intent());
		String phone = "62818" + System.nanoTime() / 1000 % 10000000;
		Activity reg = register(v, phone);
		// The code arrives in an SMS, and the registration screen finishes on its own. No
		// confirmation screen follows: the flow goes straight to messages.
		sms("inMess: your verification code (" + Host.backend.sent.get(phone) + ")");
		Host.waitFor(reg::isFinishing);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // the code's wait runs out
		Host.answer(v, reg);
		MessagesActivity m = Host.next(v);
		ListView rooms = m.findViewById(R.id.MessageslistView);
		Host.waitFor(() -> rooms.getAdapter().getCount() == 4);
	}

	@Test
	public void registrationCancelledStaysOnNumber() {
		VerifyPhoneActivity v = Host.start(VerifyPhoneActivity.class, new Intent());
		Host.type(v, R.id.edit_country_code, "62");
		Host.type(v, R.id.edit_phone_number, "8129");
		// A four-digit number keeps the send button disabled. The full number enables it.
		assertFalse(v.findViewById(R.id.button_verify_ok).isEnabled());
		Host.type(v, R.id.edit_phone_number, "81299990000");
		Host.click(v, R.id.button_verify_ok);
		Activity reg = Host.next(v);
		// The cancel is handed back to VerifyPhoneActivity, which stays open and starts nothing.
		Host.click(reg, R.id.loginanim_cancel_button);
		Host.answer(v, reg);
		assertFalse(v.isFinishing());
		assertNull(shadowOf(v).getNextStartedActivity());
	}

	@Test
	public void contacts() throws Exception {
		// Three users: teman asks to be a friend, rina is added from a second device, and kontak
		// is the user they both reach.
		Backend.User rina = Users.loggedIn(Users.email("rina")), friend = Users.loggedIn(Users.email("teman")), me = Users.loggedIn(Users.email("kontak"));
		Users.menus();
		NewHome home = Host.start(NewHome.class, new Intent());
		// binder calls throw until the chat service is ready. Host.asked turns that into false, so
		// the wait keeps polling.
		Host.waitFor(() -> Host.asked(() -> home.binder.isAuthenticated()));
		// The friend's connection, and a second device of kontak whose roster changes the server
		// passes on to the app.
		XMPPConnection other = client(friend, "hp"), tablet = client(me, "tablet");
		try {
			Presence ask = new Presence(Presence.Type.subscribe);
			ask.setTo(me.node + "@" + Host.backend.xmppHost);
			other.sendPacket(ask);
			// The app's roster holds the subscribe request before ContactList starts, so its list
			// has exactly that one entry.
			Host.waitFor(() -> Host.asked(() -> home.binder.getRoster().getSubcribeRequest().size() == 1));
			ContactList c = Host.start(ContactList.class, new Intent());
			ListView list = c.findViewById(R.id.contactlist);
			Host.waitFor(() -> list.getAdapter().getCount() == 1);
			assertTrue(Host.texts(c).containsAll(List.of("sinta dewi", c.getString(R.string.want_to_add_as_friend))));
			// accepted: on the server the friend now sees this user
			String mine = me.node + "@" + Host.backend.xmppHost, rinas = rina.node + "@" + Host.backend.xmppHost;
			row(list, "sinta dewi").findViewById(R.id.acceptButton).performClick();
			// Once the request is accepted, the friend's entry for this user has type to.
			Host.waitFor(() -> other.getRoster().getEntry(mine) != null && other.getRoster().getEntry(mine).getType() == RosterPacket.ItemType.to);
			// Adding rina from the tablet reaches the app only through the server, so the name
			// shows without any tap in the app.
			tablet.getRoster().createEntry(rinas, "Rina", null);
			Host.waitFor(() -> Host.texts(c).contains("rina"));
			// removed, once confirmed: gone from the user's roster on the server
			row(list, "rina").findViewById(R.id.delete).performClick();
			((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The removal, once confirmed, takes rina out of this user's roster as the tablet sees
			// it.
			Host.waitFor(() -> tablet.getRoster().getEntry(rinas) == null);
		} finally {
			// Both connections close even when an assertion fails.
			other.disconnect();
			tablet.disconnect();
		}
	}

	@Test
	public void pushedTopup() {
		Backend.User user = Users.withCard(Users.email("topup"));
		Intent i = new Intent().putExtra("title", "Pulsa 10rb").putExtra("phone", "081234567890").putExtra("optid", "TSEL")
				.putExtra("optname", "Telkomsel").putExtra("amount", "10000").putExtra("price", "11000")
				.putExtra("clientkey", "VT-client-ixv").putExtra("action", "1");
		// The screen shows the extras as they came, with 10000 shown as Rp.10.000,-.
		ConfirmActifity c = Host.start(ConfirmActifity.class, i);
		assertTrue(Host.texts(c).containsAll(List.of("Pulsa 10rb", "081234567890", "Telkomsel", "Rp.10.000,-", "Rp.11.000,-")));
		// on the wallet, the wallet's voucher applies; then back on the card, the card's
		Host.click(c, R.id.btnwallet);
		Host.type(c, R.id.txtVoucher, "MSAKU5");
		assertTrue(Host.texts(c).contains("Diskon 5% saldo m-saku"));
		Host.click(c, R.id.btnwallet);
		assertEquals("Rp.11.000,-", Host.text(c, R.id.txtCC));
		Host.type(c, R.id.txtVoucher, "HEMAT10");
		// HEMAT10 takes 10% off the card price: 11,000 − 1,100 = 9,900. An unknown code restores
		// the full price and shows no discount line.
		assertEquals("Rp.9.900,-", Host.text(c, R.id.txtCC));
		Host.type(c, R.id.txtVoucher, "SALAH");
		assertEquals("Rp.11.000,-", Host.text(c, R.id.txtCC));
		assertFalse(Host.texts(c).contains("Diskon 10% kartu kredit"));
		// The valid voucher is typed again before buying, so the purchase is charged 9,900.
		Host.type(c, R.id.txtVoucher, "HEMAT10");
		Host.click(c, R.id.btnbuy);
		ReceiptPage r = Host.next(c);
		// The receipt shows the phone with 62 in place of the leading 0.
		assertTrue(Host.texts(r).toString(), Host.texts(r).containsAll(List.of("Pulsa Telkomsel 10000", "6281234567890", "Rp.9.900,-")));
		assertEquals("9900", user.history.get(0).get("total")); // the voucher is sent: the server charges its price
	}

	@Test
	public void pickers() {
		// Every picker gets the same intent. Only the map picker also has a title, a search box
		// and a customerid in its answer.
		for (Class<? extends Activity> c : List.of(ConfirmOperator.class, ConfirmOperatorMenu.class, ConfirmArea.class, ConfirmMapBuilding.class)) {
			Intent i = new Intent().putExtra("idlist", new String[] { "0", "1", "2" }).putExtra("viewlist", new String[] { "Tower A", "Tower B", "Ruko C" })
					.putExtra("type", "FOOD_AREA").putExtra("phonenumber", "081234567890").putExtra("msg", "Pilih gedung");
			Activity p = Host.start(c, i);
			ViewGroup l = p.findViewById(R.id.listscreen);
			Host.waitFor(() -> l.getChildCount() == 3);
			if (p instanceof ConfirmMapBuilding) {
				assertEquals("Pilih gedung", Host.text(p, R.id.titleheader));
				// Searching "tower" keeps Tower A and Tower B, so matching ignores case. Row 1 is
				// Tower B whether or not the list was filtered.
				Host.type(p, R.id.search, "tower");
				assertEquals(2, l.getChildCount());
			}
			l.getChildAt(1).performClick();
			Intent picked = shadowOf(p).getResultIntent();
			assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
			// Each picker answers with the row's idlist value, 1 for the second row, and passes
			// type and phonenumber back. The class name labels a failing case.
			assertEquals(c.getSimpleName(), "1|FOOD_AREA|081234567890", picked.getStringExtra("idslctd") + "|" + picked.getStringExtra("type") + "|" + picked.getStringExtra("phonenumber"));
			if (p instanceof ConfirmMapBuilding)
				assertEquals("Tower B", picked.getStringExtra("customerid"));
		}
	}

	/** The number typed and sent for verification: the registration screen it opens, once the code is sent. */
	static Activity register(VerifyPhoneActivity v, String phone) {
		Host.type(v, R.id.edit_country_code, "62");
		// substring(2) drops the leading 62, which goes into the country code field.
		Host.type(v, R.id.edit_phone_number, phone.substring(2));
		Host.click(v, R.id.button_verify_ok);
		Activity reg = Host.next(v);
		Host.waitFor(() -> Host.backend.sent.get(phone) != null);
		return reg;
	}

	/** The phone network delivers an SMS (a GSM SMS-DELIVER PDU, UCS-2 text). */
	static void sms(String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] ud = text.getBytes("UTF-16BE");
		// The last header byte is the UTF-16 text's length in bytes, so it must fit in one byte.
		// For example, 30 characters give 60.
		pdu.write(new byte[] { 0, 4, 10, (byte) 0x91, 0x26, 0x18, 0x01, 0, 0, 0, 8, 0x52, 0x21, 0x61, 0x21, 0x43, 0, 0, (byte) ud.length });
		pdu.write(ud);
		// sent as the system sends it: only receivers that let BROADCAST_SMS holders in get it
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() }),
				Manifest.permission.BROADCAST_SMS);
		// settle lets the receiver run and its screen react before the caller checks.
		Host.settle();
	}

	/** Another device of that user, on the local Prosody. */
	static XMPPConnection client(Backend.User u, String resource) throws XMPPException {
		ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", 5222, Host.backend.xmppHost);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(cc);
		c.connect();
		// A distinct resource lets this login sit beside the app's own session of the same user.
		c.login(u.node, u.xmppPassword, resource);
		return c;
	}

	/** The window gives the surface view its surface, one that can be drawn on, as a device's does. */
	static void surface(SurfaceView v) {
		// The bitmap takes the view's laid-out size. lockCanvas returns a canvas on it, and every
		// other holder call returns null.
		Bitmap screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		SurfaceHolder h = (SurfaceHolder) Proxy.newProxyInstance(HostScreensTest.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(o, m, args) -> m.getName().equals("lockCanvas") ? new Canvas(screen) : null);
		// Only surfaceCreated is called on the view's callbacks.
		for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(h);
	}

	/** The row of the list that shows the text, or null. */
	static View row(ViewGroup list, String text) {
		// Returns the first child, in order, whose visible texts include the given text exactly.
		for (int i = 0; i < list.getChildCount(); i++)
			if (Host.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> cls) {
		// Searches depth first, the view itself and then each child's subtree in order. The first
		// match wins, and null means none.
		if (cls.isInstance(v)) return (T) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) return t;
		}
		return null;
	}
}
