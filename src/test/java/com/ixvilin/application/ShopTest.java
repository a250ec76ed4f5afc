/*
 * Robolectric walkthroughs of the purchase flows opened from home-screen banners. Each test starts
 * with login(), which gives a fresh user with a card and fetched menus. It then opens a banner by
 * menu id through Host.banner and steps through the wizard with Host.click on next plus Host.next.
 * Along the way it checks validation boxes, the confirm-page totals, the receipt and the backend's
 * history or wallet. row, date and back carry out the recurring gestures: tapping a named list
 * row, picking a calendar day, and returning to the screens underneath once one closes.
 */
package com.ixvilin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixvilin.application.MenuParser.Menu;
import com.ixvilin.thread.CheckRegistration;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** From the home screen's banners: concert ticket, insurance, gift, online shop, coupon, food. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	@Before
	public void setUp() {
		Host.device();
	}

	/** A fresh user, logged in with a card (Users), and the menus that the start fetches. */
	static String login() {
		// A new address per test keeps one test's orders, carts and coupons out of another's.
		String email = Users.email("shop");
		Users.withCard(email);
		// Must follow the login, because the menu fetch sends the session that the login stored.
		Users.menus();
		return email;
	}

	/** Taps the row of a menu list (HomeScreen) whose menu has this name, once the rows have slid in, and follows it. */
	static <T extends Activity> T row(Activity list, String name) {
		ViewGroup rows = list.findViewById(R.id.listscreen);
		// Rows are only clickable once the slide-in animation ends. Rows whose tag is not a Menu,
		// such as headers, are skipped, and the first row with a matching name is used.
		Host.waitFor(() -> Host.slidIn(rows));
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i).getTag() instanceof Menu && ((Menu) rows.getChildAt(i).getTag()).name.equals(name)) {
				rows.getChildAt(i).performClick();
				// Lets the click's work finish before Host.next reads the activity it started.
				Host.settle();
				return Host.next(list);
			}
		// Listing the screen's texts shows which names were available.
		throw new AssertionError("no row " + name + " in " + Host.texts(list));
	}

	/** Picks the last day of the month shown, moved by the arrow button (CalendarView). */
	static void date(Activity a, int id, int arrow) {
		Host.click(a, id);
		Activity cal = Host.next(a);
		// The arrow is R.id.previous or R.id.next, so the day picked falls one month back or one
		// month ahead. grid.getCount() - 1 is the grid's last cell.
		Host.click(cal, arrow);
		GridView grid = cal.findViewById(R.id.gridview);
		grid.performItemClick(null, grid.getCount() - 1, 0);
		// Passes the calendar's result back to the form that opened it.
		Host.answer(a, cal);
	}

	/** The screens below the one that just closed come to the front again, top first, as Android brings them back;
	 *  returns the first that stays. */
	static Activity back(Activity... below) {
		for (Activity a : below) {
			// Robolectric does not resume the activity below when the top one finishes, so its
			// onRestart and onStart are called here by reflection. A screen that closes itself
			// while restarting is passed over and the next one down is tried.
			ReflectionHelpers.callInstanceMethod(a, "onRestart");
			ReflectionHelpers.callInstanceMethod(a, "onStart");
			Host.settle();
			if (!a.isFinishing())
				return a;
		}
		throw new AssertionError("every screen closed");
	}

	/** The backend's record of the user's paid orders, as text. */
	static String history(String email) {
		// The tests search this text for JSON pairs such as "total":"1500000".
		return Host.backend.user(email).history.toString();
	}

	@Test
	public void concert() {
		String email = login();
		// Banner 2417 opens the HomeScreen list that also holds the gift, shop and coupon rows.
		Activity ticket = row(Host.banner("2417"), "Konser Jazz");
		assertTrue(Host.texts(ticket).toString().contains("VIP"));
		Host.click(ticket, R.id.nextbutton);
		Activity concert = Host.next(ticket);
		Host.pick(concert, R.id.spinnertxt, 1);
		Host.click(concert, R.id.plusbutton);
		// After picking VIP, plus raises the quantity to 2 (the confirm page shows "2"), so
		// Rp.1.500.000,- is 750.000 per ticket.
		assertTrue(Host.texts(concert).toString(), Host.texts(concert).contains("Rp.1.500.000,-"));
		Host.click(concert, R.id.nextbutton);
		Activity buyer = Host.next(concert);
		Host.type(buyer, R.id.idcard, "3171010101900001");
		// A four-digit phone number is refused with input_validcustid, and the twelve-digit one is
		// accepted.
		Host.type(buyer, R.id.telp, "0812");
		Host.click(buyer, R.id.nextbutton);
		assertTrue(Host.box(buyer, R.id.ok).contains(buyer.getString(R.string.input_validcustid)));
		Host.type(buyer, R.id.telp, "081234567890");
		Host.click(buyer, R.id.nextbutton);
		Activity confirm = Host.next(buyer);
		assertTrue(Host.texts(confirm).containsAll(List.of("VIP", "2", "081234567890", "Rp.1.500.000,-")));
		Host.click(confirm, R.id.btnbuy);
		Activity receipt = Host.next(confirm);
		assertTrue(Host.texts(receipt).toString(), receipt instanceof ReceiptPage && Host.texts(receipt).contains("Konser Jazz VIP"));
		// The backend stores the paid total as a string.
		assertTrue(history(email).contains("\"total\":\"1500000\""));
	}

	@Test
	public void insurance() {
		String email = login();
		// Gives the backend the profile (Sinta Dewi, born 19900101), while the preferences hold
		// the idcard, gender and birthday that the insured screen shows.
		new CheckRegistration(RuntimeEnvironment.getApplication()).updateBiodata(Users.session(), "Sinta", "Dewi", "3171010101900001", "F",
				email, "", "", "", "19900101", "", "");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("idcard", "3171010101900001")
				.putString("gender", "F").putString("bday", "19900101").commit();
		Activity a1 = Host.banner("2405");
		Host.click(a1, R.id.nextbutton);
		Activity plan = Host.next(a1);
		Host.pick(plan, R.id.spinnertxt, 1);
		Host.click(plan, R.id.nextbutton);
		Activity insured = Host.next(plan);
		assertTrue(Host.texts(insured).containsAll(List.of("Sinta Dewi", "1990", "3171010101900001")));
		Host.click(insured, R.id.nextbutton);
		Activity family = Host.next(insured);
		Host.click(family, R.id.nextbutton);
		// Pressing next with the spouse and child empty is refused with form_empty_warning.
		assertTrue(Host.box(family, R.id.ok).contains(family.getString(R.string.form_empty_warning)));
		Host.type(family, R.id.spouse, "Budi Santoso");
		Host.type(family, R.id.child1, "Rina");
		Host.click(family, R.id.nextbutton);
		Activity questions = Host.next(family);
		assertTrue(Host.texts(questions).contains("Apakah Anda merokok?"));
		Host.click(questions, R.id.checkyes);
		Host.click(questions, R.id.nextbutton);
		Activity confirm = Host.next(questions);
		assertTrue(Host.texts(confirm).containsAll(List.of("Keluarga", "Rp.300.000,-", "Budi Santoso", "Rina")));
		Host.click(confirm, R.id.btnbuy);
		// Buying before ticking R.id.term is refused with str_acceptterm. After the tick, the same
		// button goes on to the receipt.
		assertTrue(Host.box(confirm, R.id.ok).contains(confirm.getString(R.string.str_acceptterm)));
		Host.click(confirm, R.id.term);
		Host.click(confirm, R.id.btnbuy);
		Activity receipt = Host.next(confirm);
		assertTrue(Host.texts(receipt).toString(), receipt instanceof ReceiptPage && Host.texts(receipt).contains("Asuransi Keluarga 1 tahun"));
	}

	/** A plan with heirs (inputmode 2) goes from the insured straight to the heirs, and the first heir is required. */
	@Test
	public void insurancePlanWithHeirs() {
		login();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("idcard", "3171")
				.putString("gender", "M").putString("bday", "19850703").commit();
		Activity a1 = Host.banner("2405");
		Host.click(a1, R.id.nextbutton);
		Activity plan = Host.next(a1);
		// Option 2 is the plan with heirs.
		Host.pick(plan, R.id.spinnertxt, 2);
		Host.click(plan, R.id.nextbutton);
		Activity insured = Host.next(plan);
		Host.click(insured, R.id.nextbutton);
		Activity heirs = Host.next(insured);
		// The family screen is skipped here, and the heirs screen comes straight after the
		// insured.
		assertTrue(heirs instanceof Asuransi3c);
		Host.click(heirs, R.id.nextbutton);
		assertTrue(Host.box(heirs, R.id.ok).contains(heirs.getString(R.string.form_empty_warning)));
		Host.type(heirs, R.id.heir1, "Rina");
		Host.click(heirs, R.id.nextbutton);
		assertTrue(Host.next(heirs) instanceof AsuransiQuestion);
	}

	@Test
	public void gift() {
		String email = login();
		Activity gift1 = row(Host.banner("2417"), "Buket mawar");
		Host.click(gift1, R.id.nextbutton);
		Activity gift2 = Host.next(gift1);
		Host.pick(gift2, R.id.spinnertxt, 1);
		Host.click(gift2, R.id.plusbutton);
		// Picking option 1, Parsel buah, and pressing plus shows Rp.1.000.000,-.
		assertTrue(Host.texts(gift2).containsAll(List.of("Parsel buah", "Rp.1.000.000,-")));
		Host.click(gift2, R.id.nextbutton);
		Activity buyer = Host.next(gift2);
		Host.click(buyer, R.id.nextbutton);
		Activity card = Host.next(buyer);
		Host.type(card, R.id.to, "Ibu Ani");
		Host.type(card, R.id.from, "Sinta");
		Host.type(card, R.id.speech, "Selamat ulang tahun");
		Host.click(card, R.id.nextbutton);
		Activity ship = Host.next(card);
		// The first pick, a month back on txtDate, leaves the form refusing next with
		// fill_valid_datetime. After the second pick, a month ahead on btnDate, it goes through.
		date(ship, R.id.txtDate, R.id.previous);
		Host.pick(ship, R.id.citytxt, 1);
		Host.type(ship, R.id.address, "Jl. Melati 5");
		Host.type(ship, R.id.txtZip, "40115");
		Host.click(ship, R.id.nextbutton);
		assertTrue(Host.box(ship, R.id.ok).contains(ship.getString(R.string.fill_valid_datetime)));
		date(ship, R.id.btnDate, R.id.next);
		Host.click(ship, R.id.nextbutton);
		Activity confirm = Host.next(ship);
		// Delivery to Bandung adds Rp.40.000,-: 1.000.000 + 40.000 = 1.040.000.
		assertTrue(Host.texts(confirm).containsAll(List.of("Bandung", "Rp.40.000,-", "Rp.1.040.000,-", "Ibu Ani", "Jl. Melati 5")));
		Host.click(confirm, R.id.btnwallet);
		Host.type(confirm, R.id.txtVoucher, "HEMAT10");
		// The voucher's quote, Rp.900.000,-, is the 1.000.000 of goods less 10%.
		assertTrue(Host.texts(confirm).containsAll(List.of("Rp.900.000,-", "Diskon 10% kartu kredit")));
		Host.click(confirm, R.id.btnbuy);
		Activity receipt = Host.next(confirm);
		assertTrue(Host.texts(receipt).toString(), receipt instanceof ReceiptPage && Host.texts(receipt).containsAll(List.of("Buket mawar Parsel buah", "Rp.900.000,-")));
		// paid by card, the voucher sent: the price that the voucher quoted
		assertTrue(history(email).contains("\"total\":\"900000\""));
	}

	@Test
	public void onlineShop() {
		String email = login();
		NewHome home = Host.start(NewHome.class, new Intent());
		HomeScreen all = Host.banner(home, "2417");
		Activity shop1 = row(all, "Kemeja batik");
		Host.click(shop1, R.id.nextbutton);
		Activity shop2 = Host.next(shop1);
		Host.click(shop2, R.id.plusbutton);
		// With one press of plus the batik shirt totals Rp.550.000,-, and the next button reads
		// add_to_cart instead of going to checkout.
		assertTrue(Host.texts(shop2).containsAll(List.of("Rp.550.000,-", shop2.getString(R.string.add_to_cart))));
		Host.click(shop2, R.id.nextbutton);
		assertTrue(Host.box(shop2, R.id.leftbtn).contains("masuk keranjang Batikku"));
		// Adding to the cart closes the flow, so the screens below are brought back until one
		// stays, and that one opens CartList.
		Activity cart = Host.next(back(shop1, all, home));
		assertTrue(cart instanceof CartList);
		// The cart's rows arrive after it opens, so the test waits for the merchant and its total.
		Host.waitFor(() -> Host.texts(cart).containsAll(List.of("Batikku", "Rp.550.000,-")));

		shop1 = row(Host.banner(home, "2417"), "Power bank");
		Host.click(shop1, R.id.nextbutton);
		shop2 = Host.next(shop1);
		Host.click(shop2, R.id.nextbutton);
		Activity buyer = Host.next(shop2);
		Host.click(buyer, R.id.nextbutton);
		Activity note = Host.next(buyer);
		Host.type(note, R.id.speech, "Bungkus kado");
		Host.click(note, R.id.nextbutton);
		Activity ship = Host.next(note);
		Host.type(ship, R.id.address, "Jl. Kenanga 7");
		Host.type(ship, R.id.txtZip, "101");
		Host.click(ship, R.id.nextbutton);
		// A three-digit postcode is refused with str_notvalid_poscode, and 10110 is accepted.
		assertTrue(Host.box(ship, R.id.ok).contains(ship.getString(R.string.str_notvalid_poscode)));
		Host.type(ship, R.id.txtZip, "10110");
		Host.click(ship, R.id.nextbutton);
		Activity confirm = Host.next(ship);
		// Shipping of Rp.10.000,- brings the total to Rp.209.000,-, so the goods cost 199.000.
		assertTrue(Host.texts(confirm).containsAll(List.of("Bungkus kado", "Rp.10.000,-", "Rp.209.000,-")));
		// paid from the wallet: the receipt's total is this payment's
		Host.backend.user(email).wallet = 300000;
		Activity receipt = PayWaysTest.pay(confirm, true);
		assertTrue(Host.texts(receipt).toString(), receipt instanceof ReceiptPage && Host.texts(receipt).contains("Power bank Power bank hitam"));
		assertEquals("Rp.209.000,-", Host.text(receipt, R.id.txtTotal));
		// 300000 in the wallet less the 209000 payment leaves 91000.
		assertEquals(91000, Host.backend.user(email).wallet);
	}

	@Test
	public void coupon() {
		String email = login();
		NewHome home = Host.start(NewHome.class, new Intent());
		Activity coupon = Host.banner(home, "2409");
		Host.click(coupon, R.id.nextbutton);
		assertTrue(Host.box(coupon, R.id.leftbtn).contains("Kupon telah disimpan"));
		// Saving the coupon ends that screen. Back on home, the next screen is PromoList, which
		// lists the saved coupon.
		Activity promos = Host.next(back(home));
		assertTrue(promos instanceof PromoList);
		Host.waitFor(() -> Host.texts(promos).contains("Kopi Kita"));

		coupon = Host.banner(home, "2409");
		Host.click(coupon, R.id.nextbutton);
		// A second save of the same coupon is refused.
		assertTrue(Host.box(coupon, R.id.ok).contains("Kupon ini sudah Anda miliki"));

		HomeScreen all = Host.banner(home, "2417");
		coupon = row(all, "Voucher buku");
		Host.click(coupon, R.id.nextbutton);
		assertTrue(Host.box(coupon, R.id.rightbtn).contains("masuk keranjang Toko Buku Pintar"));
		// This voucher goes into the cart under the key BUKUPINTAR instead of being saved, and its
		// screen closes itself.
		assertTrue(coupon.isFinishing() && Host.backend.user(email).carts.containsKey("BUKUPINTAR"));

		coupon = row(all, "Kupon bioskop");
		Host.click(coupon, R.id.nextbutton);
		assertTrue(Host.box(coupon, R.id.ok).contains("Rp 35.000"));
	}

	@Test
	public void food() {
		login();
		NewHome home = Host.start(NewHome.class, new Intent());
		HomeScreen resto = Host.banner(home, "2421");
		Host.pick(resto, 0, 1);
		Host.waitFor(() -> Host.texts(resto).containsAll(List.of("Sate ayam", "Rp.30.000,-")));
		Host.click(resto, R.id.nextbutton);
		// Next with no quantity chosen starts nothing.
		assertTrue("nothing ordered yet", Shadows.shadowOf(resto).peekNextStartedActivity() == null);
		ViewGroup rows = resto.findViewById(R.id.listscreen);
		rows.getChildAt(0).performClick();
		Host.settle();
		// Tapping a row opens the dish's Food1 detail page. The list itself stays open under it.
		Activity item = Host.next(resto);
		assertTrue(item instanceof Food1 && Host.texts(item).contains("10 tusuk sate ayam"));
		rows.getChildAt(0).findViewById(R.id.plusbutton).performClick();
		// Two presses of plus on the first row give 2 × 30.000, which is the Rp.60.000,- that the
		// cart shows.
		rows.getChildAt(0).findViewById(R.id.plusbutton).performClick();
		Host.click(resto, R.id.nextbutton);
		assertTrue(Host.box(resto, R.id.leftbtn).contains("masuk keranjang Resto Nusantara Thamrin"));
		Activity cart = Host.next(back(home));
		Host.waitFor(() -> Host.texts(cart).containsAll(List.of("Resto Nusantara Thamrin", "Rp.60.000,-")));
	}

	/** A booking the server refuses for an ended session (107) asks for the login, then books and goes on. */
	@Test
	public void endedSessionAsksLoginThenBooks() {
		login();
		Activity ticket = row(Host.banner("2417"), "Konser Jazz");
		Host.click(ticket, R.id.nextbutton);
		Activity concert = Host.next(ticket);
		// The booking sent by the next click uses this stored session.
		PreferenceManager.getDefaultSharedPreferences(concert).edit().putString("session", "ended").commit();
		Host.click(concert, R.id.nextbutton);
		// Answers the login page back to the concert screen, which then carries on to
		// Concert2Activity.
		Users.logInAgain(concert);
		assertTrue(Host.next(concert) instanceof Concert2Activity);
	}
}
