/*
 * Tests menu browsing on a simulated device: before each test, setUp prepares the host. browse
 * signs in, opens the home screen and clicks banners and directory rows, and started reads which
 * activity each click opened. row reads one stored menu back from the local database by its full
 * mid, so tests can check what parsing or fetching wrote. The other tests start HomeScreen or a
 * flow screen with that Menu as the "rootmenu" or "menu" extra, then read the rows again to see
 * what changed.
 */
package com.ixvilin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;

import com.ixvilin.application.MenuParser.Menu;
import com.ixvilin.db.MSakudb;
import com.ixvilin.thread.CheckRegistration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Browsing the menus: banners and directories, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Before
	public void setUp() {
		Host.device();
	}

	/**
	 * Returns the class of the next activity that a started, or null when none was started. The
	 * shadow hands out each started intent once, so each call consumes the start it reports.
	 */
	static Class<?> started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		try {
			// A name that does not resolve becomes an unchecked exception, so callers need no
			// throws clause.
			return i == null ? null : Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void browse() {
		HomeTest.signIn("menu");
		NewHome home = HomeTest.openHome();
		// each banner opens the screen of its type
		Map<String, Class<?>> want = new LinkedHashMap<String, Class<?>>();
		// Keys are only the first four characters of a banner's mid, so a mid such as "2405_x"
		// matches "2405". LinkedHashMap keeps insertion order, so the failure message lists what
		// is left in order.
		want.put("2405", Asuransi1.class);
		want.put("2407", Prabayar1.class);
		want.put("2409", Coupon1.class);
		want.put("2411", Food1.class);
		want.put("2413", OtherPayment1.class);
		want.put("2415", ScanPayment1.class);
		want.put("2421", HomeScreen.class);
		want.put("2423", Ecash.class);
		want.put("2425", HomeScreen.class);
		want.put("2427", ChatTopupActivity.class);
		ViewGroup header = home.findViewById(R.id.viewflipperbanner);
		// Banners whose prefix is not in the map are skipped. Each matched prefix is removed after
		// its click, so a second banner with the same prefix is skipped too.
		for (int i = 0; i < header.getChildCount(); i++) {
			String mid = ((Menu) header.getChildAt(i).getTag()).mid;
			if (!want.containsKey(mid.substring(0, 4)))
				continue;
			header.getChildAt(i).performClick();
			Host.settle();
			// The full mid is the failure message, so a wrong screen names its banner. remove
			// returns the expected class and drops the prefix in one step.
			assertEquals(mid, want.remove(mid.substring(0, 4)), started(home));
		}
		// Anything left is a prefix for which no banner was found, and the map's text names them.
		assertTrue(want.toString(), want.isEmpty());

		// the directory banner lists its children, and each child opens its flow
		HomeScreen dir = Host.banner(home, "2417");
		ViewGroup rows = dir.findViewById(R.id.listscreen);
		// Children are counted only after waitFor sees slidIn true for the list, so rows that are
		// added late are not missed.
		Host.waitFor(() -> Host.slidIn(rows));
		List<String> got = new ArrayList<String>();
		// Each row's tag is its Menu. Every entry pairs the row name with the simple name of the
		// screen its click starts, in list order, so both order and content are checked. For
		// example, the first row must be "Pulsa" opening Telcopra1Activity.
		for (int i = 0; i < rows.getChildCount(); i++) {
			rows.getChildAt(i).performClick();
			Host.settle();
			got.add(((Menu) rows.getChildAt(i).getTag()).name + " " + started(dir).getSimpleName());
		}
		assertEquals("[Pulsa Telcopra1Activity, PLN Pascabayar Pascabayar1, PDAM Jakarta Pascabayar1, Voucher game Voucher1Activity, "
				+ "Konser Jazz TicketActivity, Power bank OnlineShop1, Voucher buku Coupon1, Kupon bioskop Coupon1, IPL Griya Asri OtherPayment1, Buket mawar Gift1, Kemeja batik OnlineShop1]",
				got.toString());
		// Back has to finish the directory, not just leave it on screen.
		dir.onBackPressed();
		assertTrue(dir.isFinishing());

		// the live directory fetches its children from the server, and shows each once
		HomeScreen live = Host.banner(home, "2419");
		ViewGroup liveRows = live.findViewById(R.id.listscreen);
		Host.waitFor(() -> Host.slidIn(liveRows));
		// Exactly one row means the fetched child was not added twice.
		assertEquals(1, liveRows.getChildCount());
		assertTrue(Host.texts(live).contains("Kereta Jakarta-Bandung"));
		liveRows.getChildAt(0).performClick();
		assertEquals(TicketActivity.class, started(live));
	}

	/**
	 * Only the first matching row is read, and null is returned when the cursor is empty. The
	 * cursor and the database are closed before returning.
	 */
	static Menu row(String mid) {
		MSakudb db = MSakudb.instance();
		db.openRead();
		Cursor c = db.queryMenuByMid(mid);
		Menu m = c.moveToNext() ? MenuParser.getMenu(c) : null;
		c.close();
		db.close();
		return m;
	}

	@Test
	public void liveDirectoryIsFetchedWhenStale() {
		// The root-menu inquiry runs first because the "2419_promo" row read next depends on what
		// it stores.
		new CheckRegistration(RuntimeEnvironment.getApplication()).inqRootMenu("2357_header", "");
		Menu before = row("2419_promo");
		// payment "0" is the state the test treats as never fetched. After the screen opens, it
		// must differ.
		assertEquals("0", before.payment);
		Host.start(HomeScreen.class, new Intent().putExtra("rootmenu", before));
		Menu fetched = row("2419_promo");
		assertNotEquals("0", fetched.payment);
		// 3600 matches the hour named below if counted in seconds.
		assertEquals(3600, fetched.action_index);
		// fresh for an hour: opened again, it is not fetched
		Host.start(HomeScreen.class, new Intent().putExtra("rootmenu", fetched));
		// An unchanged payment shows that the second start did not fetch and rewrite the row.
		assertEquals(fetched.payment, row("2419_promo").payment);
	}

	@Test
	public void failedFetchWithNothingCachedShowsTheServersMessage() {
		MSakudb db = MSakudb.instance();
		db.open();
		// This row has nothing cached under it, so opening it must fetch, and that fetch fails.
		db.insertMenu(0, "9901_gone", "Lama", "", "", 13, "", "", "", "", 0, "", "", "", "", "0");
		db.close();
		HomeScreen s = Host.start(HomeScreen.class, new Intent().putExtra("rootmenu", row("9901_gone")));
		// The toast is the server's message followed by an error-code tag. With no cache to fall
		// back on, the list stays empty.
		assertEquals("Menu tidak ditemukan\n<ec:103>", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewGroup) s.findViewById(R.id.listscreen)).getChildCount());
	}

	@Test
	public void menusParseByType() throws Exception {
		// The array holds one entry per menu type. org.json accepts the unquoted keys and single
		// quotes. The last entry nests a child under a live directory so its parent link can be
		// checked.
		JSONArray a = new JSONArray("[{id:'7101_pulsa', name:'Pulsa', caption:'c', description:'d', type:'TOPUP', data:[{name:'XL', action:'SUBMIT', "
				+ "client_key:'k', denom:[{amount:'10000'}]}]},"
				+ "{id:'7102_gift', name:'Gift', caption:'c', description:'d', type:'GIFT', data:{action:'INQUIRY', class:[], client_key:'k', "
				+ "discount:'5', price_base:'9', destination:[{name:'Jakarta'}]}},"
				+ "{id:'7103_pln', name:'PLN', caption:'c', description:'d', type:'TOPUP_INQUIRY', data:{action:'INQUIRY', class:[]}},"
				+ "{id:'7104_other', name:'Other', caption:'c', description:'d', type:'OTHER_PAYMENT', data:{action:'INQUIRY'}},"
				+ "{id:'7105_call', name:'Call', caption:'c', description:'d', type:'CALL', data:{number:'14045'}},"
				+ "{id:'7106_pg', name:'PG', caption:'c', description:'d', type:'PAYMENT_GATEWAY'},"
				+ "{id:'7107_dir', name:'Dir', caption:'c', description:'d', type:'LIVE_DIRECTORY', data:["
				+ "{id:'7108_bill', name:'Bill', caption:'c', description:'d', type:'BILL_PAYMENT', data:{action:'INQUIRY'}}]}]");
		MSakudb db = MSakudb.instance();
		db.open();
		// Entries are stored under parent 0, the same value getMenusList reads below.
		MenuParser.parseSubMenu(db, 0, a);
		db.close();
		Menu topup = row("7101_pulsa");
		// For TOPUP, each data entry becomes a submenu, and its denom array is kept as classjson
		// text.
		assertEquals("[{\"amount\":\"10000\"}]", topup.submenu.get(0).classjson);
		assertEquals("XL", topup.submenu.get(0).name);
		// For GIFT, the destination array is stored in caption, replacing the "c" that was given.
		assertEquals("[{\"name\":\"Jakarta\"}]", row("7102_gift").caption);
		// a gift with no classes opens on the one "no list" entry
		Activity gift = Host.start(Gift2.class, new Intent().putExtra("menu", row("7102_gift")));
		assertTrue(Host.texts(gift).contains(gift.getString(R.string.str_nolist)));
		// amount depends on type: "0" for TOPUP_INQUIRY and BILL_PAYMENT, and "1" for
		// OTHER_PAYMENT.
		assertEquals("0", row("7103_pln").amount);
		assertEquals("1", row("7104_other").amount);
		assertEquals("0", row("7108_bill").amount);
		// A CALL entry keeps its number as its action.
		assertEquals("14045", row("7105_call").action);
		Menu dir = row("7107_dir");
		// A freshly parsed live directory gets 600, not the 3600 seen after a fetch in
		// liveDirectoryIsFetchedWhenStale.
		assertEquals(600, dir.action_index);
		// The nested child links to the directory's row id, not to its mid.
		assertEquals(dir.id, row("7108_bill").parent);
		// the payment gateway is kept but never listed
		db.openRead();
		List<String> listed = new ArrayList<String>();
		for (Menu m : MenuParser.getMenusList(db, 0))
			listed.add(m.mid);
		db.close();
		// The listed mids are the failure message.
		assertTrue(listed.toString(), listed.contains("7101_pulsa") && listed.contains("7107_dir") && !listed.contains("7106_pg"));
	}
}
