/*
 * Shows a single menu item passed in the "menu" intent extra: its name, price, an optional
 * struck-through base price and its description. Its class JSON is parsed into parallel price,
 * amount, sku and cart-id arrays. When the device is online and the user is logged in, the order
 * button starts the Booked task, which sends a cart request for the "REDEEM" and "CART" actions or
 * a booking request for any other action, always using the first class entry. If the user is not
 * logged in, a login dialog is shown and OnLogined starts the same task afterwards. OnOk finishes
 * the screen on result code 0 and sets IxviLinApp.showhome according to the action.
 */
package com.ixvilin.application;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupon1 extends LeftSideMenuActivity {
	
	private MenuParser.Menu menu;
	private int[] classprice;
	private String[] classamount;
	private String[] skuid;
	private String[] cartid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extra must be present and be a MenuParser.Menu; the rest of the screen reads it.
		menu = (MenuParser.Menu) this.getIntent().getExtras().get("menu");
		
		showPageWithoutMenu(R.layout.oshop1);
		showHeaderZoomable(menu, this);
		// ambil header tabbar
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
		// The header image and title come from static fields on IxviLinApp, not from the menu
		// item.
		imgheader.setImageResource(IxviLinApp.imgid);
		
		TextRoboto titleheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		titleheader.setText(IxviLinApp.strid);
		
		TextRoboto price1 = (TextRoboto) findViewById(R.id.price1);
		price1.setText(menu.name);
			
		TextRoboto price2 = (TextRoboto) findViewById(R.id.price2);
		price2.setText(ConvertToRupiah(menu.price));	

		try {
			// Each class object needs price (an int), amount, skuid, groupcart and name. An empty
			// array or any missing key jumps to the catch block, which replaces all the arrays,
			// even half-filled ones, with a single placeholder entry, so index 0 is always
			// readable in Booked. For example,
			// [{"price":5000,"amount":"1","skuid":"A","groupcart":"G","name":"x"}] gives
			// classprice[0] = 5000 and skuid[0] = "A".
			JSONArray cls = new JSONArray(menu.classjson);
			if (cls.length() == 0)
				throw new JSONException("empty class list");
			classprice = new int[cls.length()];
			classamount  = new String[cls.length()];
			skuid  = new String[cls.length()];
			cartid  = new String[cls.length()];
			
			String[] classticket = new String[cls.length()];
			
			for(int c = 0; c < cls.length(); c++)
			{
					JSONObject clsitem = cls.getJSONObject(c);
					classprice[c] = clsitem.getInt("price");
					classamount[c] = clsitem.getString("amount");
					skuid[c] = clsitem.getString("skuid");
					cartid[c] = clsitem.getString("groupcart");
					classticket[c] = clsitem.getString("name");
			}
			
		} catch (JSONException e) {
			classprice = new int[1];
			classamount  = new String[1];
			skuid  = new String[1];
			cartid  = new String[1];
			String[] nolist = new String[1];
			classprice[0] = 0;
			classamount[0] = "";
			skuid[0] = "";
			cartid[0] = "";
			nolist[0]= getResources().getString(R.string.str_nolist);
		}
		
		TextRoboto price3 = (TextRoboto) findViewById(R.id.price3);
		// The old price is struck through only when baseprice is non-empty, is not "0", and
		// differs from price; the values are compared as raw values, not as numbers.
		if (menu.baseprice.length() > 0 && !menu.baseprice.equals("0") && !menu.baseprice.equals(menu.price)) {
			String coret = ConvertToRupiah(menu.baseprice);
			SpannableString content = new SpannableString(coret);
			content.setSpan(new StrikethroughSpan(), 0, coret.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			
			price3.setVisibility(View.VISIBLE);
			price3.setTypeface( Typeface.DEFAULT, Typeface.ITALIC);
			price3.setText(content);
		} else {
			price2.setTextColor(Color.WHITE);
			price3.setVisibility(View.GONE);
		}
		
		TextRoboto desc = (TextRoboto) findViewById(R.id.subtitle);
		desc.setText(menu.desc);

		TombolRoboto order = (TombolRoboto) findViewById(R.id.nextbutton);
		// Any action other than an exact "REDEEM" or "CART" gets the buy label.
		if (menu.action.equals("REDEEM"))
			order.setText(R.string.add_to_coupon);
		else if (menu.action.equals("CART"))
			order.setText(R.string.add_to_cart);
		else
			order.setText(R.string.str_buy);
		order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check comes first, then the login check.
				if (haveNetworkConnection()) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Coupon1.this);
					if (!IxviLinApp.isLogin(prefs))
						ShowDialogLogin();
					else {
						// All three branches start the same task, because Booked itself branches
						// on menu.action.
						if (menu.action.equals("REDEEM")) {
							Booked bk = new Booked();
							bk.execute();
						}
						else if (menu.action.equals("CART")) {
							Booked bk = new Booked();
							bk.execute();
						}
						else {
							Booked bk = new Booked();
							bk.execute();
						}
					}
				} else
					ShowDialogRespon(getResources().getString(R.string.error_network), 1);
			}
		});
	}
	
	@Override
	public void OnLogined() {
		if (menu.action.equals("REDEEM")) {
			Booked bk = new Booked();
			bk.execute();
		}
		else if (menu.action.equals("CART")) {
			Booked bk = new Booked();
			bk.execute();
		}
		else {
			Booked bk = new Booked();
			bk.execute();
		}
		
		super.OnLogined();
	}

	@Override
	public void OnOk(String code, String data, String extra) {
		if (code != null && code.length() > 0) {
			// A non-numeric code makes parseInt throw. On code 0, showhome becomes 4 for "REDEEM"
			// or 3 for "CART", stays as it is for other actions, and the screen finishes.
			if (Integer.parseInt(code) == 0) {
				if (menu.action.equals("REDEEM")) {
					IxviLinApp.showhome = 4;
				}
				else if (menu.action.equals("CART")) {
					IxviLinApp.showhome = 3;
				}
				
				finish();
			}
		}
		
		super.OnOk(code, data, extra);
	}

	@Override
	public void OnCancel() {
		IxviLinApp.showhome = 2;
		finish();
		super.OnCancel();
	}


	/**
	 * onPreExecute shows a progress dialog, doInBackground sends the request off the UI thread and
	 * returns the CheckRegistration, and onPostExecute reads its error code and message on the UI
	 * thread.
	 */
	class Booked extends AsyncTask<String, Integer, CheckRegistration> {

		@Override
		protected void onPostExecute(CheckRegistration booking) {
			HideProgressDialog();
			if (booking.getErrorCode() == 0) {
				if (menu.action.equals("REDEEM")) {
					// The counter is raised to 1 only when it is 0, and only then is
					// updatePromoCount called; a nonzero count is left as it is.
					if (IxviLinApp.PROMOPAYMENT_COUNT == 0) {
						IxviLinApp.PROMOPAYMENT_COUNT = 1;
						updatePromoCount();
					}
					
					ShowDialogConfirm("Sukses", booking.ErrorMessage(), R.string.view_coupon, R.string.coupon_more, String.valueOf(booking.getErrorCode()));
				} else if (menu.action.equals("CART")) {
					if (IxviLinApp.CARTPAYMENT_COUNT == 0) {
						IxviLinApp.CARTPAYMENT_COUNT = 1;
						updateCartCount();
					}

					ShowDialogConfirm("Sukses", booking.ErrorMessage(), R.string.view_cart, R.string.order_more, String.valueOf(booking.getErrorCode()));
				} else
					ShowDialogRespon(booking.ErrorMessage(),booking.getErrorCode());	
			
			} else if (booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1
					|| booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2) {
				ShowDialogLogin();
			} else {
				
					ShowDialogRespon(booking.ErrorMessage(),booking.getErrorCode());	
				
			}
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected CheckRegistration doInBackground(String... args) {
			CheckRegistration booker = new CheckRegistration(Coupon1.this);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Coupon1.this);

			JSONObject extra = null; 
			
			try {
				// extra is assigned before the puts, so if a put throws, a partly filled object is
				// sent rather than null.
				extra = new JSONObject();
				
				extra.put("outlet_id", IxviLinApp.outletid);
				extra.put("street_id", IxviLinApp.streetid);
			} catch (JSONException e) {
			}
		
			
			// Only the first class entry is sent, with quantity 1; a missing session is sent as an
			// empty string.
			if (menu.action.equals("REDEEM")) {
				booker.cart(prefs.getString("session", ""), "REDEEM",
						 MenuParser.TYPES[16], "",
						 menu.operator,  classamount[0],  skuid[0],
						 cartid[0], 1,   String.valueOf(menu.action_index),"",extra);
			} else if (menu.action.equals("CART")) {
				booker.cart(prefs.getString("session", ""), "CART",
						MenuParser.TYPES[16], "",
						 menu.operator,  classamount[0],  skuid[0],
						 cartid[0], 1,   String.valueOf(menu.action_index),"",extra);
			} else {
				booker.booking(prefs.getString("session", ""), "",
						MenuParser.TYPES[16], "",
						menu.operator, classamount[0],
						skuid[0], 1, String.valueOf(menu.action_index),extra);
			}

			return booker;
		}
	}

}
