package com.ixvilin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilin.layout.EditRoboto;
import com.ixvilin.utils.UtilSN;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** History, the receipt and zooming a picture. */
@RunWith(RobolectricTestRunner.class)
public class HistoryReceiptTest {
	@Before
	public void setUp() {
		Host.device();
	}

	/** Pays a school fee from its home banner and returns the receipt shown. */
	static Activity paySchool(NewHome home) {
		// The banner whose menu id starts with 2413_ opens the payment form. Here idpln holds the
		// customer id and nominal the amount, which later show as 778899 and Rp.150.000,-.
		Activity pay = Host.banner(home, "2413");
		Host.type(pay, R.id.idpln, "778899");
		Host.type(pay, R.id.nominal, "150000");
		Host.click(pay, R.id.nextbutton);
		Activity confirm = Host.next(pay);
		Host.click(confirm, R.id.btnbuy);
		// Returns the receipt the buy button started, left open so callers can press back or use
		// its buttons.
		return Host.next(confirm);
	}

	@Test
	public void history() {
		HomeTest.signIn("history", true);
		NewHome home = HomeTest.openHome();
		// Back from the receipt returns to home before the side menu is tapped.
		paySchool(home).onBackPressed();
		HistoryList h = Host.start(HistoryList.class, Host.menu(home, 2));
		ViewGroup rows = h.findViewById(R.id.listscreen);
		Host.waitFor(() -> Host.slidIn(rows));
		assertEquals(1, rows.getChildCount());
		List<String> row = Host.texts(rows.getChildAt(0));
		// Element 0 of the row is skipped. Elements 1 to 3 are name, customer id and total: 150000
		// is shown as Rp.150.000,-, with a dot every three digits.
		assertEquals("[SD Harapan, 778899, Rp.150.000,-]", row.subList(1, 4).toString());
		rows.getChildAt(0).performClick();
		Activity receipt = Host.next(h);
		assertEquals("SD Harapan", Host.text(receipt, R.id.txtType));
		assertEquals("778899", Host.text(receipt, R.id.txtPaid));
		assertEquals("Rp.150.000,-", Host.text(receipt, R.id.txtTotal));
	}

	@Test
	public void receipt() {
		HomeTest.signIn("receipt", true);
		NewHome home = HomeTest.openHome();
		Activity receipt = paySchool(home);
		String order = IxviLinApp.lastTrx.trxOrderid;
		assertTrue(Host.texts(receipt).toString(), Host.texts(receipt).contains("No. Pesanan " + order));

		// saved as a picture, then shown by the gallery
		Host.click(receipt, R.id.imgdownload);
		Intent view = shadowOf(receipt).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		// The picture is named after the order id under /sdcard, which Host.device creates before
		// each test.
		assertTrue(new File("/sdcard/" + order + ".png").length() > 0);

		// a favourite needs a name
		Host.click(receipt, R.id.imgfavorit);
		// Saving with an empty name leaves the favourite panel open and turns the name's hint red.
		// Only a named save closes it.
		Host.click(receipt, R.id.save);
		assertEquals(Color.RED, ((EditRoboto) receipt.findViewById(R.id.favname)).getCurrentHintTextColor());
		assertEquals(View.VISIBLE, receipt.findViewById(R.id.layoutfavorit).getVisibility());
		Host.type(receipt, R.id.favname, "Sekolah Adik");
		Host.click(receipt, R.id.save);
		assertEquals(View.GONE, receipt.findViewById(R.id.layoutfavorit).getVisibility());

		// shared through Twitter
		Host.click(receipt, R.id.imgshare);
		// The service label is chosen before share. The post is made in the background, hence the
		// wait on the handle's posts.
		Host.click(receipt, R.id.labeltwitter);
		Host.click(receipt, R.id.labelshare);
		Host.waitFor(() -> !UtilSN.getTwitterhandle(receipt).getPosts().isEmpty());
		assertEquals(List.of("Saya baru saja membayar SD Harapan dengan m-saku"), UtilSN.getTwitterhandle(receipt).getPosts());

		// the favourite and the recent row show on the home screen's right panel
		receipt.onBackPressed();
		// The right panel lists favourites in listscreen1 and recent transactions in listscreen2.
		Host.click(home, R.id.button_right_menu);
		assertEquals("[Sekolah Adik, 778899]", Host.texts(home.findViewById(R.id.listscreen1)).toString());
		assertTrue(Host.texts(home.findViewById(R.id.listscreen2)).contains("Rp.150.000,-"));
	}

	@Test
	public void emptyListsSaySo() {
		HomeTest.signIn("empty");
		// each list shows the server's word for "nothing here" in place of its rows
		java.util.Map<Class<? extends Activity>, String> says = new java.util.LinkedHashMap<Class<? extends Activity>, String>();
		says.put(HistoryList.class, "Belum ada transaksi");
		says.put(CartList.class, "Keranjang belanja Anda kosong");
		says.put(PromoList.class, "Anda belum memiliki kupon");
		for (java.util.Map.Entry<Class<? extends Activity>, String> e : says.entrySet()) {
			// Each list starts from an empty intent. A hidden mainscroll and a filled emptylist
			// show that no rows came back.
			Activity a = Host.start(e.getKey(), new Intent());
			assertEquals(View.GONE, a.findViewById(R.id.mainscroll).getVisibility());
			assertEquals(e.getValue(), Host.text(a, R.id.emptylist));
		}
	}

	@Test
	public void zoom() {
		HomeTest.signIn("zoom");
		NewHome home = HomeTest.openHome();
		// The 2409 banner opens a screen with its own picture flipper. Tapping its first picture
		// starts ZoomScreen.
		Activity coupon = Host.banner(home, "2409");
		ViewGroup header = coupon.findViewById(R.id.viewflipperbanner);
		header.getChildAt(0).performClick();
		Activity zoom = Host.next(coupon);
		assertEquals(ZoomScreen.class, zoom.getClass());
		final ImageView image = zoom.findViewById(R.id.imageScreen);
		// The image loads in the background, so the wait holds until the view has a bitmap. Only
		// then does a tap finish the zoom screen.
		Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		image.performClick();
		assertTrue(zoom.isFinishing());
	}
}
