/*
 * Third gift screen: collects the delivery date, hour, city (which sets the shipping fee), address
 * and postal code. It rejects a date and hour in the past, saves the address as a favourite and
 * starts Gift4. onCreate seeds the date and hour from IxvilinAPI.getDate(), builds the hour list
 * and the city and fee lists, and wires the pickers. Results come back through OnOk (dropdowns
 * "D1" and "D2", favourite "F") and through onActivityResult (calendar), which update sppos,
 * citypos and date, the state that Next reads. onFocusChange records the focused field so that
 * OnSoftKeyboardShow can scroll it clear of the Next button.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gift3c extends LeftSideMenuActivity implements OnFocusChangeListener {

	private TextRoboto txtDate;
	private ImageButton btnDate;
	private EditRoboto address;
	private EditRoboto zip;
	/**
	 * Last view that gained focus; losing focus does not clear it.
	 */
	private View focusedView;
	private TombolRoboto btnSubmit;
	private ScrollView mainscroll;
	private MenuParser.Menu menu;
	private int quantity;
	private int position;
	/**
	 * Index into splist of the chosen hour label.
	 */
	private int sppos = 0;
	private String[] splist = null;
	/**
	 * Index shared by citylist and classongkir, which are always built with the same length.
	 */
	private int citypos = 0;
	private String[] citylist = null;
	/**
	 * Shipping fee per city, parallel to citylist.
	 */
	private int[] classongkir;
	private TextRoboto ongkir;
	private String trxid;
	private String tostr;
	private String namestr;
	private String mailstr;
	private String phonestr;
	private String fromstr;
	private String speechstr;
	private TextRoboto timetxt;
	private ImageButton timebtn;
	private TextRoboto citytxt;
	private ImageButton citybtn;
	/**
	 * Delivery date as year, month and day digits (yyyyMMdd), as sliced in onCreate, in the Next
	 * check and in onActivityResult.
	 */
	private String date;
	private String recurring_mode  = "";
	private String voucher_code = "";

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		focusedView = (hasFocus)?v:focusedView;
	}

	@Override
	public void OnSoftKeyboardShow() {
		if (focusedView != null) {
			int[] locv = { 0, 0 };
			focusedView.getLocationOnScreen(locv);
			int[] locv2 = { 0, 0 };
			btnSubmit.getLocationOnScreen(locv2);

			// Scrolls only if the field's bottom plus a 55-pixel margin reaches past the top of
			// Next. For example, a field at y=800 with height 60 and Next at y=880 gives 915 >
			// 880, so the view scrolls by 35.
			if (locv[1] + focusedView.getHeight() + 55 > locv2[1]) {
				int ic = locv[1] + focusedView.getHeight() + 55;
				int iscroll = ic - locv2[1];
				mainscroll.smoothScrollBy(0, iscroll);
			}
		}
		super.OnSoftKeyboardShow();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		menu = (MenuParser.Menu)getIntent().getExtras().get("menu");
		quantity = getIntent().getIntExtra("qty",1);
		position = getIntent().getIntExtra("pos",0);
		trxid = getIntent().getStringExtra("trxid");
		namestr = getIntent().getStringExtra("name");
		mailstr = getIntent().getStringExtra("mail");
		phonestr = getIntent().getStringExtra("phone");
		tostr = getIntent().getStringExtra("to");
		fromstr = getIntent().getStringExtra("fr");
		speechstr = getIntent().getStringExtra("sp");
		
		recurring_mode = getIntent().getStringExtra("recurring_mode");
		voucher_code = getIntent().getStringExtra("voucher_code");
		
		showPageWithoutMenu(R.layout.gift3c);

		// Enables the keyboard callbacks that reach OnSoftKeyboardShow.
		addSoftKeyboardListener();

		final ViewGroup header = (ViewGroup)app.findViewById(R.id.tabBar);
		final ImageView imgview = (ImageView)header.findViewById(R.id.imgheader);
		imgview.setImageResource(R.drawable.head_delivery);

		final TextRoboto titlehader = (TextRoboto)header.findViewById(R.id.titleheader);
		titlehader.setText(R.string.str_shipping);

		txtDate				= (TextRoboto)			findViewById(R.id.txtDate);
		btnDate 			= (ImageButton)			findViewById(R.id.btnDate);
		address 			= (EditRoboto)			findViewById(R.id.address);
		zip 				= (EditRoboto)			findViewById(R.id.txtZip);

		// getDate() is sliced as at least ten digits: the first eight give the default date, shown
		// as day/month/year, and digits 8 to 10 give the hour.
		String now = IxvilinAPI.getDate();
		date = now.substring(0, 8);
		txtDate.setText(date.substring(6, 8) + "/" + date.substring(4, 6) + "/" + date.substring(0, 4));

		txtDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Gift3c.this, CalendarView.class);
				intent.putExtra("date", date);
				startActivityForResult(intent, 21);
			}
		});

		btnDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Gift3c.this, CalendarView.class);
				intent.putExtra("date", date);
				startActivityForResult(intent, 21);
			}
		});

		// The current hour is used directly as the slot index, capped at 17, the last of 18 slots.
		// Hour 9 selects index 9 ("15:00"); hour 20 is capped to 17 ("23:00").
		int nt = Integer.valueOf(now.substring(8, 10));
		if (nt > 17) {
			nt = 17;
		}
		sppos = nt;
		splist = new String[18];
		// Builds 18 labels from 06:00 to 23:00, zero-padding one-digit hours: i=0 gives "06:00"
		// and i=4 gives "10:00".
		for (int i = 0; i < 18; i++) {
			splist[i] = String.valueOf(i+6);
			splist[i] = (splist[i].length() == 2)?splist[i]:"0"+splist[i];
			splist[i] += ":00";
		}

		timetxt = (TextRoboto)findViewById(R.id.timetxt);
		timetxt.setText(splist[sppos]);
		timetxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag "D1" is the type OnOk matches to take the chosen hour index.
				ShowDropdownList("D1", R.drawable.head_delivery, getResources().getString(R.string.str_time), splist);
			}
		});

		timebtn	= (ImageButton)	findViewById(R.id.timebtn);
		timebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDropdownList("D1", R.drawable.head_delivery, getResources().getString(R.string.str_time), splist);
			}
		});


		address.setText("");
		// Focus reports feed focusedView for keyboard scrolling.
		address.setOnFocusChangeListener(this);
		address.setHintTextColor(getResources().getColor(R.color.editbox_inact));

		zip.setText("");
		zip.setOnFocusChangeListener(this);
		zip.setHintTextColor(getResources().getColor(R.color.editbox_inact));

		ImageButton btnFavorit = (ImageButton)findViewById(R.id.btnFavorit);
		btnFavorit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowFavoritList(getResources().getString(R.string.str_address));
			}
		});

		// menu.caption is expected to be a JSON array of objects with "name" and an optional "fee"
		// (default 0). Any JSON error, including a missing name, or an empty list falls back to a
		// single zero-fee entry.
		citypos = 0;
		try {
			JSONArray cls = new JSONArray(menu.caption);
			// Throwing here sends an empty array to the same single-entry fallback as malformed
			// JSON.
			if (cls.length() == 0) throw new JSONException("empty city list");
			classongkir = new int[cls.length()];
			citylist = new String[cls.length()];
			for (int c = 0; c < cls.length(); c++) {
				JSONObject clsitem = cls.getJSONObject(c);
				classongkir[c] = JSonUtil.getInt(clsitem, "fee", 0);
				citylist[c] = clsitem.getString("name");
			}
		}
		catch (JSONException ex) {
			classongkir = new int[1];
			citylist = new String[1];
			classongkir[0] = 0;
			citylist[0] = getResources().getString(R.string.str_nolist);
		}

		citytxt = (TextRoboto)findViewById(R.id.citytxt);
		// citypos is 0 and both lists hold at least one entry, so the first city and its fee
		// always exist here.
		citytxt.setText(citylist[citypos]);
		citytxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDropdownList("D2", R.drawable.head_delivery, getResources().getString(R.string.str_city), citylist);
			}
		});

		citybtn	= (ImageButton)	findViewById(R.id.citybtn);
		citybtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDropdownList("D2", R.drawable.head_delivery, getResources().getString(R.string.str_city), citylist);
			}
		});

		ongkir = (TextRoboto)findViewById(R.id.ongkir);
		// OnOk "D2" refreshes this fee whenever the city changes.
		ongkir.setText(ConvertToRupiah(String.valueOf(classongkir[citypos])));

		//CANCEL BUTTON
		final TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IxviLinApp.showhome = 2;
				finish();
			}
		});

		// While this is null, OnSoftKeyboardShow skips scrolling, so btnSubmit and mainscroll are
		// not touched before the first field gains focus.
		focusedView = null;
		mainscroll = (ScrollView) findViewById(R.id.mainscroll);

		// NEXT BUTTON
		btnSubmit = (TombolRoboto)findViewById(R.id.nextbutton);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order of checks: empty date, address or zip; then a zip shorter than 5
				// characters; then a date and hour in the past.
				if (date.length() == 0 || address.length() == 0 || zip.length() == 0) {
					address.setHintTextColor(Color.RED);
					zip.setHintTextColor(Color.RED);
					ShowDialogRespon(getResources().getString(R.string.form_empty_warning), 7);
				}
				else if (zip.length() < 5) {
					zip.requestFocus();
					ShowDialogRespon(getResources().getString(R.string.str_notvalid_poscode), 7);
				}
				else {
					String addressstr = address.getText().toString();
					String zipstr = zip.getText().toString();
					// Keeps the two-digit hour, e.g. "14:00" becomes "14", which is also sent to
					// Gift4 as tm.
					String time = splist[sppos];
					time = time.substring(0, 2);
					int cyy = Integer.parseInt(date.substring(0, 4));
					int cmm = Integer.parseInt(date.substring(4, 6));
					int cdd = Integer.parseInt(date.substring(6, 8));
					int chh = Integer.parseInt(time);

					String now = IxvilinAPI.getDate();
					int nyy = Integer.parseInt(now.substring(0, 4));
					int nmm = Integer.parseInt(now.substring(4, 6));
					int ndd = Integer.parseInt(now.substring(6, 8));
					int nhh = Integer.parseInt(now.substring(8, 10));
					// Compares year, then month, day and hour, and rejects anything earlier than
					// now. On the current day the current hour is allowed: at hour 14, "14:00"
					// passes and "13:00" fails. Each rejection returns before the favourite is
					// saved or Gift4 starts.
					if (cyy > nyy) {
						// do nothing;
					}
					else if (cyy == nyy) {
						if (cmm > nmm) {
							// do nothing;
						}
						else if (cmm == nmm) {
							if (cdd > ndd) {
								// do nothing;
							}
							else if (cdd == ndd) {
								if (chh >= nhh) {
									// do nothing;
								}
								else {
									// date not valid
									ShowDialogRespon(getResources().getString(R.string.fill_valid_datetime), 7);
									return;
								}
							}
							else {
								// date not valid
								ShowDialogRespon(getResources().getString(R.string.fill_valid_datetime), 7);
								return;
							}
						}
						else {
							// date not valid
							ShowDialogRespon(getResources().getString(R.string.fill_valid_datetime), 7);
							return;
						}
					}
					else {
						// date not valid
						ShowDialogRespon(getResources().getString(R.string.fill_valid_datetime), 7);
						return;
					}
					
					//insert favourite
					MSakudb db = MSakudb.instance();
					db.open();
					// Stores address and zip joined by IxviLinApp.zipseparator under the recipient
					// name. The "F" branch in OnOk splits them apart again.
					db.insertfavourite(tostr, addressstr + IxviLinApp.zipseparator + zipstr, "0", getResources().getString(R.string.str_address),"");
					db.close();

					
					// GO to NEXT PAGE
					Intent nextpage = new Intent(Gift3c.this, Gift4.class);
					nextpage.putExtra("menu", menu);
					nextpage.putExtra("qty", quantity);
					nextpage.putExtra("pos", position);
					nextpage.putExtra("trxid", trxid);
					nextpage.putExtra("name", namestr);
					nextpage.putExtra("mail", mailstr);
					nextpage.putExtra("phone", phonestr);
					nextpage.putExtra("to", tostr);
					nextpage.putExtra("fr", fromstr);
					nextpage.putExtra("sp", speechstr);
					nextpage.putExtra("dt", date);
					nextpage.putExtra("tm", time);
					nextpage.putExtra("ad", addressstr);
					nextpage.putExtra("zip", zipstr);
					// ongkir carries the city index citypos, not the fee amount.
					nextpage.putExtra("ongkir", citypos);
					nextpage.putExtra("recurring_mode", recurring_mode);
					nextpage.putExtra("voucher_code", voucher_code);
					
					startActivity(nextpage);
				}
			}
		});
	}

	@Override
	public void OnOk(String type, String value, String arg) {
		// Acts only on a non-empty type and value; super.OnOk runs either way.
		if (type != null && type.length() > 0) {
			if (value != null && value.length() > 0) {
				if (type.equalsIgnoreCase("D1")) {
					// value is the chosen index as text; a non-numeric value makes Integer.valueOf
					// throw NumberFormatException.
					sppos = Integer.valueOf(value);
					timetxt.setText(splist[sppos]);
				}
				else if (type.equalsIgnoreCase("D2")) {
					// The city label and fee are updated together so they stay in step with
					// citypos.
					citypos = Integer.valueOf(value);
					citytxt.setText(citylist[citypos]);
					ongkir.setText(ConvertToRupiah(String.valueOf(classongkir[citypos])));
				}
				else if (type.equalsIgnoreCase("F")) {
					// Takes the text after the first favseparator, splits it at the first
					// zipseparator, and skips 3 characters after each separator. Non-digits are
					// stripped from the zip part.
					if (value.indexOf(IxviLinApp.favseparator) >= 0) {
						String data = value.substring(value.indexOf(IxviLinApp.favseparator)+3);
						String adr = data.substring(0, data.indexOf(IxviLinApp.zipseparator));
						String pos = data.substring(data.indexOf(IxviLinApp.zipseparator)+3);
						pos = pos.replaceAll("[^0-9]", "");
						address.setText(adr);
						address.setSelection(address.getText().length());
						zip.setText(pos);
					}
				}
			}
		}
		super.OnOk(type, value, arg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 21 is the request code both date triggers use. Only a RESULT_OK result replaces date,
		// which must again be yyyyMMdd for the slicing below.
		if(requestCode==21) {
			if (resultCode == RESULT_OK) {
				date = data.getStringExtra("date");
				txtDate.setText(date.substring(6, 8) + "/" + date.substring(4, 6) + "/" + date.substring(0, 4));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
