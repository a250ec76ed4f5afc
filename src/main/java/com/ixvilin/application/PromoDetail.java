/*
 * Builds a cart or promo checkout form from the JSON screen descriptions in a Cart, collects what
 * the user enters, and runs payments or cart-item actions through the Payor background task.
 * redrawscreen parses screen1 (index 0) or screen2 (index 1) into the field array and inflates one
 * row per field type. Dropdowns, date pickers, barcode scans and favourite pickers report back
 * through OnOk and onActivityResult. On submit the field values go into the extra JSON; when a
 * second screen exists, another PromoDetail opens with index 1 carrying extra, price, voucher and
 * wallet choice, otherwise DoPayment is called. The shared fieldclicked value tells Payor its job:
 * a non-negative index runs that row's stored action and reloads the cart, while -1 submits
 * payment according to IxviLinApp.paymentType.
 */
package com.ixvilin.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixvilin.db.MSakudb;
import com.ixvilin.db.MSakudb.Card;
import com.ixvilin.layout.CheckRoboto;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.CheckRegistration.Cart;
import com.ixvilin.thread.CheckRegistration.FieldItem;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;
import com.yelp.android.webimageview.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnFocusChangeListener so that every edit box built in redrawscreen reports its focus
 * to onFocusChange.
 */
public class PromoDetail extends LeftSideMenuActivity implements
		View.OnFocusChangeListener {
	/**
	 * Which screen of the cart is shown: 0 renders cart.screen1 and may carry the wallet and
	 * voucher block, 1 renders cart.screen2. Read from the "index" extra.
	 */
	private int index = 0;
	/**
	 * DETAIL_CART or DETAIL_PROMO; chooses the header image and title, the home tab set on cancel,
	 * the dropdown header and which payment counter is decremented.
	 */
	private int type = 0;
	private Cart cart;
	/**
	 * Values gathered on submit, seeded from the previous screen's "extra" string so that the
	 * second screen sends the answers of both screens.
	 */
	private JSONObject extra = null;
	/**
	 * From the "home" extra; when positive on the first screen, back goes to NewHome instead of
	 * the previous activity.
	 */
	private int showhome = 0;
	private int discount = 0;
	/**
	 * price starts as cart.total (again after a reload), or the price passed from the first screen,
	 * and changes only when a voucher code matches. price_ori keeps the
	 * total.
	 */
	private int price = 0;
	/**
	 * Reset target for price: every voucher edit restores price from here before looking for a
	 * match, and a cart reload in Payor sets both fields.
	 */
	private int price_ori = 0;
	/**
	 * Parsed rows of the current screen, indexed the same way as fieldclicked and the calendar's
	 * "tag" extra; rebuilt on every redraw.
	 */
	private FieldItem[] field;
	/**
	 * Scan field whose entry must equal the code in its own extra JSON before submit goes on; set
	 * from the "barcode" extra or by a type 10 row.
	 */
	private FieldItem barcodeitem;
	/**
	 * Index of the row whose control was used last, or -1 after submit; OnOk, onActivityResult and
	 * Payor all read it, and Payor treats -1 as a payment request.
	 */
	private int fieldclicked = -1;
	/**
	 * Wallet choice forwarded from the first screen; used only when this screen has no wallet
	 * switch.
	 */
	private boolean wallet = false;
	/**
	 * Typed voucher text, sent with submit and forwarded to the second screen whether or not it
	 * matched a code.
	 */
	private String voucher_code = "";
	/**
	 * These wallet and voucher views are inflated once by redrawscreen and reused when a cart
	 * reload redraws the form.
	 */
	private Switch btnWallet = null;
	private EditRoboto txtVoucher = null;
	private TextRoboto txtCC = null;
	private LinearLayout linewallet = null;
	private ScrollView mainscroll;
	private TombolRoboto btnSubmit;
	/**
	 * View that gained focus last; OnSoftKeyboardShow scrolls so that it stays above the submit
	 * button.
	 */
	private View focusedView;
	/**
	 * "Pesanan" title row, created at most once per redraw, before the first type 6 row.
	 */
	private View ordertitle;
	/**
	 * Header image rows live in rootscreen rather than in the scrolling list, so they are kept
	 * here for the next redraw to remove.
	 */
	private List<View> headers = new ArrayList<View>();
	public static final int DETAIL_CART = 1;
	public static final int DETAIL_PROMO = 2;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus is recorded; losing focus keeps the last value.
		if (hasFocus)
			focusedView = v;

	}

	@Override
	public void OnSoftKeyboardShow() {
		if (focusedView != null) {
			int[] xy1 = { 0, 0 };

			focusedView.getLocationOnScreen(xy1);
			int[] xy2 = { 0, 0 };
			btnSubmit.getLocationOnScreen(xy2);

			// Scrolls when the focused view's bottom plus a 55 pixel margin falls below the top of
			// the submit button, and scrolls by exactly the overlap. Example: view top 900, height
			// 60, button top 980 gives 900 + 60 + 55 = 1015, so the scroll view moves up 35
			// pixels.
			if ((xy1[1] + focusedView.getHeight() + 55) > xy2[1]) {
				int diff = (xy1[1] + focusedView.getHeight() + 55) - xy2[1];
				mainscroll.smoothScrollBy(0, diff);
			}
		}

		super.OnSoftKeyboardShow();
	}

	/**
	 * Rebuilds every row for the current screen from scratch. onCreate calls it, and Payor calls
	 * it again after a cart reload, so it first clears earlier rows and headers and then reuses
	 * the wallet views.
	 */
	private void redrawscreen() {
		String screen;
		if (index == 0)
			screen = cart.screen1;
		else
			screen = cart.screen2;

		// With no screen description there is nothing to show. field is made an empty array first
		// because onBackPressed loops over it.
		if (screen == null || screen.length() == 0) {
			if (field == null)
				field = new FieldItem[0];
			onBackPressed();
			return;
		}

		LinearLayout list = (LinearLayout) app.findViewById(R.id.listscreen);
		if (list.getChildCount() > 0)
			list.removeAllViews();

		// Header rows sit in rootscreen, outside listscreen, so they are removed one by one using
		// the headers list.
		LinearLayout headerroot = (LinearLayout) app.findViewById(R.id.rootscreen);
		for (View header : headers)
			headerroot.removeView(header);
		headers.clear();

		// Reset so that the first type 6 row of this pass adds a fresh order title.
		ordertitle = null;

		LayoutInflater li = LayoutInflater.from(this);
		if (cart.merchant != null && cart.merchant.length() > 0) {
			View convertView = li.inflate(R.layout.layout_pagetitle, null);

			TextRoboto txtTitle = (TextRoboto) convertView
					.findViewById(R.id.title);

			txtTitle.setText(cart.merchant);

			list.addView(convertView);
		}

		try {
			JSONArray obj = new JSONArray(screen);

			// Each JSON object yields a FieldItem from type, mandatory, id, label, hint, value and
			// extra, with "0" or an empty string for any missing key.
			field = new FieldItem[obj.length()];
			for (int i = 0; i < obj.length(); i++) {
				JSONObject item = obj.getJSONObject(i);

				field[i] = new FieldItem(JSonUtil.getString(item, "type", "0"),
						JSonUtil.getString(item, "mandatory", "0"),
						JSonUtil.getString(item, "id", ""),
						JSonUtil.getString(item, "label", ""),
						JSonUtil.getString(item, "hint", ""),
						JSonUtil.getString(item, "value", ""),
						JSonUtil.getString(item, "extra", ""));

				// address edit boxes get the favourite picker
				if (field[i].type == 2
						&& field[i].label.equalsIgnoreCase("Address"))
					field[i].type = 13;

				// Type 0: a title row that shows the label when there is one and the value
				// otherwise.
				if (field[i].type == 0) {
					View convertView = li.inflate(R.layout.layout_texttitle,
							null);

					if (field[i].label != null && field[i].label.length() > 0) {
						TextRoboto label = (TextRoboto) convertView
								.findViewById(R.id.label);
						label.setVisibility(View.VISIBLE);
						label.setText(field[i].label);
					} else {
						TextRoboto value = (TextRoboto) convertView
								.findViewById(R.id.value);
						value.setVisibility(View.VISIBLE);
						value.setText(field[i].value);
					}

					list.addView(convertView);
				} else if (field[i].type == 1) {
					// Type 1: a read-only label and value; submit copies field.value, not the
					// view.
					View convertView = li.inflate(R.layout.layout_textview,
							null);

					TextRoboto label = (TextRoboto) convertView
							.findViewById(R.id.label);
					TextRoboto value = (TextRoboto) convertView
							.findViewById(R.id.value);

					label.setText(field[i].label);
					value.setText(field[i].value);

					list.addView(convertView);
				} else if (field[i].type == 2) {
					// Type 2: a free text box kept in field.view, so that submit can read the
					// typed text and check mandatory fields.
					View convertView = li.inflate(R.layout.layout_editbox, null);

					TextRoboto label = (TextRoboto) convertView
							.findViewById(R.id.label);
					EditRoboto value = (EditRoboto) convertView
							.findViewById(R.id.value);

					value.setHintTextColor(getResources().getColor(
							R.color.editbox_inact));
					label.setText(field[i].label);
					value.setHint(field[i].hint);
					value.setText(field[i].value);
					value.setOnFocusChangeListener(this);

					field[i].view = value;
					list.addView(convertView);
				} else if (field[i].type == 3) {
					final int position = i;
					// Type 3: a dropdown whose value holds a JSON array of objects with name and
					// value; the names are shown and the matching value is sent. The array needs
					// at least one entry, because name[0] is shown first.
					JSONArray vs = new JSONArray(field[i].value);

					String name[] = new String[vs.length()];
					String val[] = new String[vs.length()];

					for (int j = 0; j < vs.length(); j++) {
						JSONObject v = vs.getJSONObject(j);

						name[j] = JSonUtil.getString(v, "name", "");
						val[j] = JSonUtil.getString(v, "value", "");
					}

					View convertView = li
							.inflate(R.layout.layout_spinner, null);

					TextRoboto label = (TextRoboto) convertView
							.findViewById(R.id.label);
					label.setText(field[i].label);

					final TextRoboto spinnertxt = (TextRoboto) convertView
							.findViewById(R.id.spinnertxt);
					spinnertxt.setText(name[0]);
					// Tag key_0 holds the selected index as a string, starting at "0", key_1 the
					// names and key_2 the values; OnOk updates key_0 and the text.
					spinnertxt.setTag(R.string.key_0, "0");
					spinnertxt.setTag(R.string.key_1, name);
					spinnertxt.setTag(R.string.key_2, val);
					spinnertxt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String name[] = (String[]) spinnertxt.getTag(R.string.key_1);
							
							// The text and the arrow button both record this row and open the same
							// list; the chosen index comes back through OnOk with type "D".
							fieldclicked = position;

							ShowDropdownList(
									"D",
									(type == DETAIL_CART ? R.drawable.head_cart
											: R.drawable.head_promo),
									field[fieldclicked].label, name);
						}
					});

					ImageButton spinnerbtn = (ImageButton) convertView
							.findViewById(R.id.spinnerbtn);
					spinnerbtn.setTag(R.string.key_1, name);
					spinnerbtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String name[] = (String[]) v.getTag(R.string.key_1);
							
							fieldclicked = position;

							ShowDropdownList(
									"D",
									(type == DETAIL_CART ? R.drawable.head_cart
											: R.drawable.head_promo),
									field[fieldclicked].label, name);
						}
					});

					field[i].view = spinnertxt;
					list.addView(convertView);
				} else if (field[i].type == 4) {
					final int position = i;
					View convertView = li.inflate(R.layout.layout_calendar,
							null);

					TextRoboto label = (TextRoboto) convertView
							.findViewById(R.id.label);
					TextRoboto value = (TextRoboto) convertView
							.findViewById(R.id.value);
					TombolRoboto btnDate = (TombolRoboto) convertView
							.findViewById(R.id.btnDate);

					label.setText(field[i].label);

					// Dates are kept as yyyyMMdd. A value shorter than eight characters is
					// replaced by the first eight characters of IxvilinAPI.getDate().
					if (field[i].value == null || field[i].value.length() < 8) {
						String now = IxvilinAPI.getDate();
						field[i].value = now.substring(0, 8);
					}

					value.setTag(field[i].value);
					// Shown as day/month/year from the yyyyMMdd value: characters 6 to 8, then 4
					// to 6, then 0 to 4.
					value.setText(field[i].value.substring(6, 8)
							+ "/"
							+ field[i].value.substring(4, 6)
							+ "/"
							+ field[i].value.substring(0, 4));
					// Opens CalendarView with request code 21, passing the current date and this
					// row's position as "tag"; onActivityResult writes the returned date back into
					// the same field.
					value.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent i = new Intent(PromoDetail.this,
									CalendarView.class);
							i.putExtra("date", field[position].value);
							i.putExtra("tag", position);
							startActivityForResult(i, 21);
						}
					});
					btnDate.setTag(field[i].value);
					btnDate.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent i = new Intent(PromoDetail.this,
									CalendarView.class);
							i.putExtra("date", field[position].value);
							i.putExtra("tag", position);
							startActivityForResult(i, 21);
						}
					});

					field[i].view = value;
					list.addView(convertView);
				} else if (field[i].type == 5) {
					// Type 5: a header image placed in rootscreen at the position given by the
					// mandatory value rather than in the list, and tracked in headers.
					LinearLayout root = (LinearLayout) app
							.findViewById(R.id.rootscreen);

					RelativeLayout convertView = (RelativeLayout) li.inflate(
							R.layout.layout_headerscreen, null);

					WebImageView image = (WebImageView) convertView
							.findViewById(R.id.imageScreen);
					TextRoboto txtzoom = (TextRoboto) convertView
							.findViewById(R.id.zoom);

					// A tap opens ZoomScreen with the field value as "urlid", the same value that
					// builds the image URL.
					convertView.setTag(field[i].value);
					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View imgview) {
							String mid = (String) imgview.getTag();
							Intent i;

							i = new Intent(PromoDetail.this, ZoomScreen.class);
							i.putExtra("urlid", mid);
							startActivity(i);
						}
					});
					image.setImageUrl(IxviLinApp.getIMAGESS(field[i].value));

					txtzoom.setVisibility(View.VISIBLE);

					// A label other than empty or "0" shows as a percentage badge; for example,
					// label 20 gives "20%" above "off".
					if (field[i].label != null && field[i].label.length() > 0
							&& !field[i].label.equals("0")) {
						TextRoboto discount = (TextRoboto) convertView
								.findViewById(R.id.discount);
						discount.setText(field[i].label + "%\noff");
						discount.setVisibility(View.VISIBLE);
					}

					root.addView(convertView, field[i].mandatory);
					headers.add(convertView);
				} else if (field[i].type == 6) {
					// Type 6: an order line with a delete button; the first one in a pass adds a
					// single "Pesanan" title above it.
					if (ordertitle == null) {
						ordertitle = li.inflate(R.layout.layout_texttitle, null);
						TextRoboto label = (TextRoboto) ordertitle.findViewById(R.id.label);
						label.setVisibility(View.VISIBLE);
						label.setText("Pesanan");
						
						list.addView(ordertitle);
					}
					
					final int position = i;
					View convertView = li.inflate(R.layout.layout_button, null);

					TextRoboto label = (TextRoboto) convertView
							.findViewById(R.id.label);
					TextRoboto value = (TextRoboto) convertView
							.findViewById(R.id.value);
					TombolRoboto btnDelete = (TombolRoboto) convertView
							.findViewById(R.id.btnDelete);

					label.setText(field[i].label);
					value.setText(field[i].value);
					btnDelete.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Delete marks this row in fieldclicked and runs Payor, which sends
							// the action from this field's extra and then reloads the cart.
							// Without a network it shows an error; without a login it asks for
							// one, and OnLogined then resumes the same request.
							fieldclicked = position;

							if (haveNetworkConnection()) {
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PromoDetail.this);

								if (!IxviLinApp.isLogin(prefs)) {
									ShowDialogLogin();
								} else {
									Payor payment = new Payor();
									payment.execute();
								}
							} else
								ShowDialogRespon(getResources().getString(
										R.string.error_network), 1);
						}
					});

					field[i].view = value;
					list.addView(convertView);
				} else if (field[i].type == 7) {
					final int position = i;
					// Type 7: like type 3, but the chosen value also fills an edit box stored
					// under tag key_3. OnOk locks the box when the value is non-empty and unlocks
					// it for typing when it is empty.
					JSONArray vs = new JSONArray(field[i].value);

					String name[] = new String[vs.length()];
					String val[] = new String[vs.length()];

					for (int j = 0; j < vs.length(); j++) {
						JSONObject v = vs.getJSONObject(j);

						name[j] = JSonUtil.getString(v, "name", "");
						val[j] = JSonUtil.getString(v, "value", "");
					}

					View convertView = li.inflate(R.layout.layout_editspinner,
							null);

					TextRoboto label = (TextRoboto) convertView
							.findViewById(R.id.label);
					label.setText(field[i].label);

					EditRoboto value = (EditRoboto) convertView
							.findViewById(R.id.value);
					value.setHintTextColor(getResources().getColor(
							R.color.editbox_inact));
					value.setHint(field[i].hint);
					value.setText(val[0]);
					value.setOnFocusChangeListener(this);

					final TextRoboto spinnertxt = (TextRoboto) convertView
							.findViewById(R.id.spinnertxt);
					spinnertxt.setText(name[0]);
					spinnertxt.setTag(R.string.key_0, "0");
					spinnertxt.setTag(R.string.key_1, name);
					spinnertxt.setTag(R.string.key_2, val);
					spinnertxt.setTag(R.string.key_3, value);
					spinnertxt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String name[] = (String[]) spinnertxt.getTag(R.string.key_1);
							
							fieldclicked = position;

							ShowDropdownList(
									"D",
									(type == DETAIL_CART ? R.drawable.head_cart
											: R.drawable.head_promo),
									field[fieldclicked].label, name);
						}
					});

					ImageButton spinnerbtn = (ImageButton) convertView
							.findViewById(R.id.spinnerbtn);
					spinnerbtn.setTag(R.string.key_1, name);
					spinnerbtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String name[] = (String[]) v.getTag(R.string.key_1);
							
							fieldclicked = position;

							ShowDropdownList(
									"D",
									(type == DETAIL_CART ? R.drawable.head_cart
											: R.drawable.head_promo),
									field[fieldclicked].label, name);
						}
					});

					field[i].view = spinnertxt;
					list.addView(convertView);
				} else if (field[i].type == 8) {
					// Types 8 and 9 are read-only label and value rows that differ only in layout;
					// submit copies field.value.
					View convertView = li.inflate(R.layout.layout_textright,
							null);

					TextRoboto label = (TextRoboto) convertView
							.findViewById(R.id.label);
					TextRoboto value = (TextRoboto) convertView
							.findViewById(R.id.value);

					label.setText(field[i].label);
					value.setText(field[i].value);

					list.addView(convertView);
				} else if (field[i].type == 9) {
					View convertView = li.inflate(
							R.layout.layout_textrightbold, null);

					TextRoboto label = (TextRoboto) convertView
							.findViewById(R.id.label);
					TextRoboto value = (TextRoboto) convertView
							.findViewById(R.id.value);

					label.setText(field[i].label);
					value.setText(field[i].value);

					list.addView(convertView);
				} else if (field[i].type == 10) {
					// Type 10: a scan box that registers this field as barcodeitem, so that submit
					// checks the entry against its extra.
					barcodeitem = field[i];
					final int position = i;
					View convertView = li.inflate(R.layout.layout_scanbox, null);

					TextRoboto label1 = (TextRoboto) convertView
							.findViewById(R.id.label1);
					TombolRoboto btnScan = (TombolRoboto) convertView
							.findViewById(R.id.btnScan);
					TextRoboto label2 = (TextRoboto) convertView
							.findViewById(R.id.label2);
					EditRoboto value = (EditRoboto) convertView
							.findViewById(R.id.value);

					value.setHintTextColor(getResources().getColor(
							R.color.editbox_inact));
					label1.setText(field[i].label);
					btnScan.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// fieldclicked tells onActivityResult which edit box receives the
							// scanned text.
							fieldclicked = position;

							IntentIntegrator scanIntegrator = new IntentIntegrator(
									PromoDetail.this);
							scanIntegrator.initiateScan();
						}
					});
					label2.setText(field[i].hint);
					value.setHint("");
					value.setText(field[i].value);
					value.setOnFocusChangeListener(this);

					field[i].view = value;
					list.addView(convertView);
				} else if (field[i].type == 11) {
					// Type 11: a yes/no pair in which each box is tagged with the other. A value
					// of "Y" starts on yes; anything else starts on no.
					View convertView = li
							.inflate(R.layout.asuransiqueitem, null);

					TextRoboto label = (TextRoboto) convertView
							.findViewById(R.id.label);
					label.setText(field[i].label);

					CheckRoboto checkyes = (CheckRoboto) convertView
							.findViewById(R.id.checkyes);
					CheckRoboto checkno = (CheckRoboto) convertView
							.findViewById(R.id.checkno);

					checkyes.setTag(checkno);
					checkyes.setChecked(field[i].value.equalsIgnoreCase("Y"));
					checkyes.setClickable(!field[i].value
							.equalsIgnoreCase("Y"));
					checkyes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							CheckRoboto checkyes = (CheckRoboto) buttonView;
							
							// Checking one side makes it unclickable and unchecks and enables the
							// other, so one box stays checked and the answer changes only by
							// tapping the unchecked box.
							if (checkyes.isChecked()) {
								checkyes.setClickable(false);

								CheckRoboto checkno = (CheckRoboto) checkyes.getTag();
								
								checkno.setClickable(true);
								checkno.setChecked(false);
							}
						}
					});

					checkno.setTag(checkyes);
					checkno.setChecked(!field[i].value.equalsIgnoreCase("Y"));
					checkno.setClickable(field[i].value.equalsIgnoreCase("Y"));
					checkno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							CheckRoboto checkno = (CheckRoboto) buttonView;
							
							if (checkno.isChecked()) {
								checkno.setClickable(false);

								CheckRoboto checkyes = (CheckRoboto) checkno.getTag();
								
								checkyes.setClickable(true);
								checkyes.setChecked(false);
							}
						}
					});

					field[i].view = checkyes;
					list.addView(convertView);
				} else if (field[i].type == 13) {
					// Type 13: an address box (also reached from a type 2 row labelled Address)
					// with a favourites button. The pick arrives in OnOk with type "F", and submit
					// saves any non-empty entry as a favourite.
					final int position = i;
					View convertView = li.inflate(R.layout.layout_editfavorit,
							null);

					TextRoboto label = (TextRoboto) convertView
							.findViewById(R.id.label);
					EditRoboto value = (EditRoboto) convertView
							.findViewById(R.id.value);

					value.setHintTextColor(getResources().getColor(
							R.color.editbox_inact));

					ImageButton btnFavorit = (ImageButton) convertView
							.findViewById(R.id.btnFavorit);
					btnFavorit.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							fieldclicked = position;

							ShowFavoritList(getResources().getString(
									R.string.str_address));
						}
					});

					label.setText(field[i].label);
					value.setHint(field[i].hint);
					value.setText(field[i].value);
					value.setOnFocusChangeListener(this);

					field[i].view = value;
					list.addView(convertView);
				}
			}

		} catch (JSONException e1) {
			field = new FieldItem[0];
			onBackPressed();
			return;
		}

		// The wallet and voucher block is built only on the first screen with a positive total,
		// the same condition that chose promodetail1 in onCreate.
		if (index == 0 && cart.total > 0) {
			// The views are inflated once and appended at the end of rootscreen; later redraws
			// reuse them.
			if (btnWallet == null && txtCC == null && linewallet == null
					&& txtVoucher == null) {
				LinearLayout root = (LinearLayout) app
						.findViewById(R.id.rootscreen);

				View convertView = li.inflate(R.layout.layout_wallet, null);

				btnWallet = (Switch) convertView
						.findViewById(R.id.btnwallet);
				txtCC = (TextRoboto) convertView
						.findViewById(R.id.txtCC);

				linewallet = (LinearLayout) convertView
						.findViewById(R.id.idvoucher);

				txtVoucher = (EditRoboto) convertView
						.findViewById(R.id.txtVoucher);

				root.addView(convertView, root.getChildCount());
			}

			btnWallet.setSwitchMinWidth(20);
			btnWallet.setChecked(false);

			final TextRoboto txtVoucherInfo = (TextRoboto) app
					.findViewById(R.id.txtVoucherInfo);

			txtVoucher.setHintTextColor(getResources().getColor(
					R.color.editbox_inact));
			txtVoucher.setText("");
			linewallet.setVisibility(View.GONE);

			txtVoucher.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {

					txtVoucher.setHintTextColor(Color.RED);

					try {

						// cart.voucher_code is JSON whose "creditcard" key holds an array of
						// objects with code, voucher_info and price_final. Strings of two
						// characters or fewer, such as "{}", are skipped.
						if (cart.voucher_code.length() > 2) {

							JSONObject cls = new JSONObject(cart.voucher_code);

							// Every edit first restores price to price_ori and shows it; an exact
							// code match then sets price, and discount too, to that entry's
							// price_final. Example: total 100000 and a code matching an entry with
							// price_final "75000" make price 75000, and txtCC shows it.
							price = price_ori;

							txtCC.setText(ConvertToRupiah(price));
							txtVoucherInfo.setText("");

							String voucher_code_get = cls.getString("creditcard");

							discount = 0;

							// The typed text is kept even when nothing matches and is sent as
							// voucher_code.
							voucher_code = txtVoucher.getText().toString();
							JSONArray credit = new JSONArray(voucher_code_get);

							for (int c = 0; c < credit.length(); c++) {
								JSONObject clsitem = credit.getJSONObject(c);

								if (txtVoucher.getText().toString()
										.equals(clsitem.getString("code"))) {
									txtVoucherInfo.setText(clsitem
											.getString("voucher_info"));

									txtCC.setText(ConvertToRupiah(clsitem
											.getString("price_final")));
									discount = Integer.valueOf(clsitem
											.getString("price_final"));
									price = Integer.valueOf(clsitem
											.getString("price_final"));

								}
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}
			});

			btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// Both states clear the voucher text, which fires the watcher and restores the
					// original price; only the visibility of the voucher line differs.
					if (isChecked) {
						txtVoucherInfo.setText("");
						txtVoucher.setText("");
						linewallet.setVisibility(View.VISIBLE);
					} else {
						txtVoucher.setText("");
						txtVoucherInfo.setText("");
						linewallet.setVisibility(View.GONE);
					}
				}
			});

			// A zero wallet balance starts with the switch off and shows the full total. Otherwise
			// the switch starts on, which also shows the voucher line through its listener, and
			// the card amount reads "Rp.0,-".
			if (IxviLinApp.walletbalance == 0) {
				btnWallet.setChecked(false);
				txtCC.setText(ConvertToRupiah(String.valueOf(cart.total)));
			} else {
				btnWallet.setChecked(true);
				txtCC.setText("Rp.0,-");
			}

		}
	}

	/**
	 * Receives picks from the shared dialogs: "F" is a favourite entry and "D" is a dropdown
	 * index. Both need a non-empty type and value and a fieldclicked inside field; super.OnOk runs
	 * in every case.
	 */
	@Override
	public void OnOk(String type, String value, String message) {
		if (type != null && type.length() > 0 && value != null
				&& value.length() > 0) {
			if (type.equalsIgnoreCase("F")
					&& value.indexOf(IxviLinApp.favseparator) >= 0) {
				// Keeps the text after the separator, starting three characters past where
				// favseparator begins.
				String data = value.substring(value
						.indexOf(IxviLinApp.favseparator) + 3);

				if (fieldclicked >= 0 && fieldclicked < field.length) {
					((EditRoboto) field[fieldclicked].view).setText(data);
				}
			}

			if (type.equalsIgnoreCase("D")) {
				if (fieldclicked >= 0 && fieldclicked < field.length) {
					// value is the chosen index as a decimal string. It is saved in key_0 so that
					// submit can read the matching entry from key_2.
					int sppos = Integer.valueOf(value);

					TextRoboto spinnertxt = (TextRoboto) field[fieldclicked].view;
					spinnertxt.setTag(R.string.key_0, value);

					String name[] = (String[]) spinnertxt.getTag(R.string.key_1);
					
					spinnertxt.setText(name[sppos]);

					// Only type 7 rows set key_3, so for type 3 this is null and only the text
					// changes.
					EditRoboto editValue = (EditRoboto) spinnertxt.getTag(R.string.key_3);
					
					if (editValue != null) {
						String val[] = (String[]) spinnertxt.getTag(R.string.key_2);
						editValue.setText(val[sppos]);

						// A fixed value locks the box; an empty value unlocks it and moves focus
						// there for typing.
						if (val[sppos].length() > 0) {
							editValue.setClickable(false);
							editValue.setEnabled(false);
							editValue.setFocusable(false);
						} else {
							editValue.setClickable(true);
							editValue.setEnabled(true);
							editValue.setFocusable(true);
							editValue.setFocusableInTouchMode(true);
							editValue.requestFocus();
						}
					}
				}
			}
		}

		super.OnOk(type, value, message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry "cart"; index defaults to 0 and type to DETAIL_CART.
		cart = (Cart) getIntent().getExtras().get("cart");
		index = getIntent().getIntExtra("index", 0);
		type = getIntent().getIntExtra("type", DETAIL_CART);
		final String jstr = getIntent().getStringExtra("extra");
		showhome = getIntent().getIntExtra("home", 0);
		barcodeitem = (FieldItem) getIntent().getExtras().get("barcode");
		wallet = getIntent().getBooleanExtra("wallet", false);

		showPageWithoutMenu((index == 0 && cart.total > 0) ? R.layout.promodetail1
				: R.layout.promodetail2);

		// price_ori takes the cart total. price takes the forwarded "price" extra on the second
		// screen and falls back to the total.
		price_ori = cart.total;
		price = getIntent().getIntExtra("price", cart.total);
		if (getIntent().hasExtra("voucher"))
			voucher_code = getIntent().getStringExtra("voucher");

		addSoftKeyboardListener();

		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);

		ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
		imgheader
				.setImageResource((type == DETAIL_CART ? R.drawable.head_cart
						: R.drawable.head_promo));

		TextRoboto titleheader = (TextRoboto) tabBar
				.findViewById(R.id.titleheader);
		titleheader.setText((type == DETAIL_CART ? R.string.homecart
				: R.string.homegift));

		redrawscreen();

		focusedView = null;

		mainscroll = (ScrollView) findViewById(R.id.mainscroll);

		TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tells the home screen which tab to open: 3 for carts, 4 for promos.
				IxviLinApp.showhome = (type == DETAIL_CART ? 3 : 4);

				finish();
			}
		});

		btnSubmit = (TombolRoboto) findViewById(R.id.btnsubmit);
		// A second screen counts only if its description is longer than four characters; the same
		// test at submit decides between opening screen 2 and paying.
		if (index == 0 && (cart.screen2 != null && cart.screen2.length() > 4))
			btnSubmit.setText(R.string.str_next);
		else
			btnSubmit.setText(R.string.str_process);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// -1 marks any Payor run that follows as a payment rather than a row action.
				fieldclicked = -1;

				boolean empty = false;
				try {
					// extra is rebuilt from the previous screen's string on each press, so values
					// from a failed attempt are not carried over.
					if (jstr != null && jstr.length() > 0)
						extra = new JSONObject(jstr);
					else
						extra = new JSONObject();

					// Only fields with a non-empty id are sent. Editable types send the typed text
					// and flag an empty mandatory field by turning its hint red; the other types
					// send field.value.
					for (int i = 0; i < field.length; i++) {
						// A type 12 field stops submission at once and shows its value as the
						// message.
						if(field[i].type == 12){
							ShowDialogRespon(field[i].value, 7);
							return;
						}else if (field[i].id != null && field[i].id.length() > 0) {
							if (field[i].type == 0) {
								extra.put(field[i].id, field[i].value);
							} else if (field[i].type == 1) {
								extra.put(field[i].id, field[i].value);
							} else if (field[i].type == 2) {
								String input = ((EditRoboto) field[i].view).getText().toString();
								
								if (input.length() > 0) {
									extra.put(field[i].id, input);
								} else if (field[i].mandatory == 1) {
									empty = true;
									((EditRoboto) field[i].view).setHintTextColor(Color.RED);
								}
							} else if (field[i].type == 3) {
								TextRoboto spinnertxt = (TextRoboto) field[i].view;
								
								// key_0 holds the selected index, "0" until OnOk changes it.
								String posstr = (String) spinnertxt.getTag(R.string.key_0);
								String val[] = (String[]) spinnertxt.getTag(R.string.key_2);

								int pos = Integer.valueOf(posstr);
								extra.put(field[i].id, val[pos]);
							} else if (field[i].type == 4) {
								extra.put(field[i].id, field[i].value);
							} else if (field[i].type == 5) {
								extra.put(field[i].id, field[i].value);
							} else if (field[i].type == 6) {
								extra.put(field[i].id, field[i].value);
							} else if (field[i].type == 7) {
								TextRoboto spinnertxt = (TextRoboto) field[i].view;
								EditRoboto value = (EditRoboto) spinnertxt.getTag(R.string.key_3);
								
								String input = value.getText().toString();

								if (input.length() > 0) {
									extra.put(field[i].id, input);
								} else if (field[i].mandatory == 1) {
									empty = true;
									value.setHintTextColor(Color.RED);
								}
							} else if (field[i].type == 8) {
								extra.put(field[i].id, field[i].value);
							} else if (field[i].type == 9) {
								extra.put(field[i].id, field[i].value);
							} else if (field[i].type == 10) {
								String input = ((EditRoboto) field[i].view).getText().toString();
								
								if (input.length() > 0) {
									extra.put(field[i].id, input);
								} else if (field[i].mandatory == 1) {
									empty = true;
									((EditRoboto) field[i].view).setHintTextColor(Color.RED);
								}
							} else if (field[i].type == 11) {
								CheckRoboto checkyes = (CheckRoboto) field[i].view;
								CheckRoboto checkno = ((CheckRoboto) checkyes.getTag());
								
								String answer = "";
								
								if (checkyes.isChecked())
									answer = "Y";
								else if (checkno.isChecked())
									answer = "N";
								
								if (answer.length() > 0) {
									extra.put(field[i].id, answer);
								} else if (field[i].mandatory == 1) {
									empty = true;
								}
							} else if (field[i].type == 13) {
								String input = ((EditRoboto) field[i].view)
										.getText().toString();
								if (input.length() > 0) {
									extra.put(field[i].id, input);

									// Each non-empty address is stored as a favourite in the
									// address category before the payment starts.
									MSakudb db = MSakudb.instance();
									db.open();
									db.insertfavourite(
											"",
											input,
											"0",
											getResources().getString(
													R.string.str_address), "");
									db.close();
								} else if (field[i].mandatory == 1) {
									empty = true;
									((EditRoboto) field[i].view)
											.setHintTextColor(Color.RED);
								}
							}
						}
					}

					// Any empty mandatory field stops here with one warning; otherwise the scan
					// field, if any, must match.
					if (empty) {
						ShowDialogRespon(
								getResources().getString(
										R.string.form_empty_warning), 7);
						return;
					} else if (barcodeitem != null) {
						// The entered code under barcodeitem.id must equal the value under the
						// same id in barcodeitem.extra. A missing key gives an empty string on
						// that side, and unreadable extra JSON reaches the catch with the same
						// message.
						String scancode = JSonUtil.getString(extra,
								barcodeitem.id, "");

						JSONObject extserver = new JSONObject(
								barcodeitem.extra);
						String servercode = JSonUtil.getString(extserver,
								barcodeitem.id, "");

						if (!scancode.equals(servercode)) {
							ShowDialogRespon(getResources().getString(
									R.string.fill_valid_code), 7);
							return;
						}
					}
				} catch (JSONException e) {
					ShowDialogRespon(getResources().getString(
							R.string.fill_valid_code), 7);
					return;
				}

				// Screen 2 receives the cart, the collected extra, the barcode item, the voucher
				// text, the discounted price and the wallet choice, which comes from the switch
				// when there is one.
				if (index == 0 && cart.screen2 != null
						&& cart.screen2.length() > 4) {
					Intent i = new Intent(PromoDetail.this, PromoDetail.class);
					i.putExtra("cart", cart);
					i.putExtra("index", 1);
					i.putExtra("type", type);
					i.putExtra("extra", extra.toString());
					i.putExtra("barcode", barcodeitem);
					i.putExtra("voucher", voucher_code);
					i.putExtra("price", price);
					i.putExtra("wallet",
							(btnWallet == null ? wallet : btnWallet
									.isChecked()));
					startActivity(i);
				} else
					DoPayment(btnWallet == null ? wallet : false);
			}
		});
	}

	/**
	 * Payment entry point: the user must be logged in first. A card payment (paymentType 0) also
	 * needs a registered card, so the user goes to RegistrationVisa with request 10, and
	 * onActivityResult resumes Payor when that returns OK.
	 */
	@Override
	public void OnPaymentSelected() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (!IxviLinApp.isLogin(prefs)) {
			ShowDialogLogin();
		} else if (IxviLinApp.paymentType == 0 && !IxviLinApp.isVisaRegistered()) {
			Intent intent = new Intent(this, RegistrationVisa.class);
			startActivityForResult(intent, 10);
		} else {
			Payor payment = new Payor();
			payment.execute();
		}

		super.OnPaymentSelected();
	}

	@Override
	public void onBackPressed() {
		// From a first screen opened with "home", back returns to NewHome and clears the
		// activities above it; in every case super.onBackPressed still runs.
		if (showhome > 0 && index == 0) {
			Intent i = new Intent(this, NewHome.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		} else {
			// Hides the keyboard for each editable row; a type 7 row finds its edit box through
			// key_3.
			for (int i = 0; i < field.length; i++) {
				if (field[i].type == 2) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							((EditRoboto) field[i].view).getWindowToken(), 0);
				} else if (field[i].type == 7) {
					TextRoboto spinnertxt = (TextRoboto) field[i].view;
					EditRoboto value = (EditRoboto) spinnertxt.getTag(R.string.key_3);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(value.getWindowToken(), 0);
				} else if (field[i].type == 10) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							((EditRoboto) field[i].view).getWindowToken(), 0);
				} else if (field[i].type == 13) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							((EditRoboto) field[i].view).getWindowToken(), 0);
				}
			}
		}

		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int RequestCode, int ResultCode, Intent Data) {
		// IntentIntegrator parses only its own scan result; any other request returns null and
		// goes to the else branch.
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(
				RequestCode, ResultCode, Data);

		if (scanningResult != null) {
			String scanContent = scanningResult.getContents();

			// The scanned text goes into the box of the row that started the scan. Scan results
			// skip super.onActivityResult.
			if (fieldclicked >= 0 && fieldclicked < field.length
					&& scanContent != null && scanContent.length() > 0)
				((EditRoboto) field[fieldclicked].view).setText(scanContent);
		} else {
			// Code 10 with RESULT_OK means card registration finished, so the payment starts
			// again.
			if (RequestCode == 10) {
				if (ResultCode == RESULT_OK) {
					Payor payment = new Payor();
					payment.execute();
					return;
				}
			} else if (RequestCode == 21 && ResultCode == RESULT_OK) {
				// The calendar returns "date" as yyyyMMdd and the row index in "tag"; the date is
				// then shown as day/month/year.
				int pos = Data.getIntExtra("tag", -1);

				if (pos >= 0 && pos < field.length) {
					field[pos].value = Data.getStringExtra("date");

					((TextRoboto) field[pos].view).setText(field[pos].value
							.substring(6, 8)
							+ "/"
							+ field[pos].value.substring(4, 6)
							+ "/"
							+ field[pos].value.substring(0, 4));
				}
			}

			super.onActivityResult(RequestCode, ResultCode, Data);
		}
	}

	@Override
	public void OnLogined() {
		// After login the pending request runs again; fieldclicked still decides whether it is a
		// row action or a payment.
		Payor payment = new Payor();
		payment.execute();

		super.OnLogined();
	}

	/**
	 * Does the network work in doInBackground and routes the CheckRegistration result in
	 * onPostExecute. A new instance is made for each run, since an AsyncTask executes only once.
	 */
	class Payor extends AsyncTask<String, Integer, CheckRegistration> {
		@Override
		protected void onPostExecute(CheckRegistration payment) {
			HideProgressDialog();

			// 4 means paid and ERROR_NO_PAYMENT means there is nothing to pay; both end the
			// payment and decrement the matching counter.
			if (payment.getErrorCode() == 4
					|| payment.getErrorCode() == IxvilinAPI.ERROR_NO_PAYMENT) {
				int statusstr;

				if (payment.getErrorCode() == 4)
					statusstr = R.string.str_success;
				else
					statusstr = R.string.str_free;

				if (type == DETAIL_CART)
					IxviLinApp.CARTPAYMENT_COUNT--;
				else
					IxviLinApp.PROMOPAYMENT_COUNT--;

				// A checkout with a scan field goes to Validation. Otherwise the receipt is filled
				// from TrxResult (trxid, type, paid_to, share_msg), or from cart fields with an
				// empty trxid when that JSON cannot be read.
				if (barcodeitem != null) {
					Intent i = new Intent(PromoDetail.this, Validation.class);
					i.putExtra("validate", true);
					i.putExtra("home", 1);
					i.putExtra("cart", cart);
					i.putExtra("barcode", barcodeitem);
					startActivity(i);
				} else {
					try {
						JSONObject order = new JSONObject(payment.TrxResult());
						IxviLinApp.lastTrx.setData(
								getResources().getString(statusstr),
								IxvilinAPI.getdetailDate(),
								order.getString("trxid"),
								order.getString("type"),
								order.getString("paid_to"), cart.identitas1, "",
								String.valueOf(cart.quantity),
								ConvertToRupiah(price), "", "",
								order.getString("share_msg"));

					} catch (JSONException e) {
						IxviLinApp.lastTrx.setData(getResources().getString(statusstr),
								IxvilinAPI.getdetailDate(), "", cart.product,
								cart.identitas2, cart.identitas1, "",
								String.valueOf(cart.quantity),
								ConvertToRupiah(price), "", "", cart.product
										+ " via m-saku");
					}

					Intent i = new Intent(PromoDetail.this,
							ReceiptPage.class);
					i.putExtra("home", 1);
					startActivity(i);
				}
			} else if (payment.getErrorCode() == 0) {
				// Code 0 after a row action: the first returned cart replaces the current one,
				// both prices reset to its total and the form is redrawn; no carts means going
				// back.
				if (fieldclicked >= 0) {
					Cart[] carts = payment.getCarts();
					if (carts == null || carts.length == 0)
						onBackPressed();
					else {
						cart = carts[0];
						price = price_ori = cart.total;

						redrawscreen();
					}
				} else if (payment.getOtpUrl() != null) {
					if (IxviLinApp.paymentType == 1) {

						if (type == DETAIL_CART)
							IxviLinApp.CARTPAYMENT_COUNT--;
						else
							IxviLinApp.PROMOPAYMENT_COUNT--;

						Intent i;

						try {
							JSONObject order = new JSONObject(
									payment.TrxResult());
							IxviLinApp.lastTrx.setData("", IxvilinAPI
											.getdetailDate(), order
											.getString("trxid"), order
											.getString("type"), order
											.getString("paid_to"),
									cart.identitas1, "",
									String.valueOf(cart.quantity),
									ConvertToRupiah(price), "", "",
									order.getString("share_msg"));
							
						} catch (JSONException e) {
							IxviLinApp.lastTrx.setData("", IxvilinAPI
									.getdetailDate(), "", cart.product,
									cart.identitas2, cart.identitas1, "",
									String.valueOf(cart.quantity),
									ConvertToRupiah(price), "", "", cart.product
											+ " via m-saku");
						}

						i = new Intent(PromoDetail.this, WebBrowser.class);
						i.setData(Uri.parse(payment.getOtpUrl()));
						i.putExtra("token", payment.getTokenId());
						i.putExtra("home", 1);
						i.putExtra("cart", cart);
						i.putExtra("barcode", barcodeitem);
						startActivity(i);
					} else if (IxviLinApp.paymentType == 0) {
						List<Card> card = MSakudb.instance().getAllCard();
						if (card.size() > 0) {
							Intent i;

							IxviLinApp.lastTrx.setSubmit(cart.type, cart.custid, cart.identitas1,
									cart.operator, cart.amount, cart.destid,
									cart.skuid, cart.trxid, cart.quantity,
									card.get(0).hash, payment.getTokenId(),
									String.valueOf(cart.action_index),
									voucher_code, extra);

							i = new Intent(PromoDetail.this, WebBrowser.class);
							i.setData(Uri.parse(payment.getOtpUrl()));
							i.putExtra("home", 1);
							i.putExtra("cart", cart);
							i.putExtra("barcode", barcodeitem);
							startActivity(i);
						} else {
							Intent intent = new Intent(PromoDetail.this,
									RegistrationVisa.class);
							startActivityForResult(intent, 10);
						}
					}
				}
			} else {
				// Session errors ask for login. Data-not-found after a row action reloads as code
				// 0 does. Low balance offers to add money; anything else shows the message with
				// its code.
				if ((payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1)
						|| (payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2)) {
					ShowDialogLogin();
				} else if ((payment.getErrorCode() == IxvilinAPI.ERROR_DATA_NOT_FOUND1)
						|| (payment.getErrorCode() == IxvilinAPI.ERROR_DATA_NOT_FOUND2)) {
					if (fieldclicked >= 0) {
						Cart[] carts = payment.getCarts();
						if (carts == null || carts.length == 0)
							onBackPressed();
						else {
							cart = carts[0];
							price = price_ori = cart.total;

							redrawscreen();
						}
					}
				} else if(payment.getErrorCode() == IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE){
                    ShowDialogAddmoney(payment.ErrorMessage(), payment.getErrorCode());
				}else {
					ShowDialogRespon(payment.ErrorMessage(),
							payment.getErrorCode());
				}
			}
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected CheckRegistration doInBackground(String... args) {
			CheckRegistration payment = new CheckRegistration(PromoDetail.this);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PromoDetail.this);

			// Row action: the parameters come from the clicked field's extra JSON, with quantity
			// "0" and action_index "2" as defaults when the JSON or a key is missing or
			// unreadable; its nested "extra" object is sent as it is.
			if (fieldclicked >= 0) {
				String action = "", operator = "", amount = "", skuid = "", quantity = "0", actionindex = "2", trxid = "";
				JSONObject ext = null;

				if (field[fieldclicked].extra != null
						&& field[fieldclicked].extra.length() > 0) {
					try {
						JSONObject value = new JSONObject(
								field[fieldclicked].extra);

						action = JSonUtil.getString(value, "action", "");
						operator = JSonUtil.getString(value, "operator", "");
						amount = JSonUtil.getString(value, "amount", "");
						skuid = JSonUtil.getString(value, "skuid", "");
						quantity = JSonUtil.getString(value, "quantity", "0");
						actionindex = JSonUtil.getString(value, "action_index", "2");
						trxid = JSonUtil.getString(value, "trxid", "");
						if (value.has("extra"))
							ext = value.getJSONObject("extra");
					} catch (JSONException e) {

					}
				}

				payment.cart(prefs.getString("session", ""), action,
						cart.type, cart.custid, operator, amount, skuid,
						cart.cartid, Integer.valueOf(quantity), actionindex,
						trxid, ext);
				// On success, a second call with action "CART" and index "3", using the cart's own
				// fields, fetches the current carts that onPostExecute redraws from.
				if (payment.getErrorCode() == 0) {
					payment.cart(prefs.getString("session", ""), "CART",
							cart.type, cart.custid, cart.operator, cart.amount,
							cart.skuid, cart.cartid, cart.quantity, "3",
							cart.trxid, null);
				}
			} else {
				// paymentType 0: the first stored card is tokenised for price. When the token call
				// returns ERROR_NO_PAYMENT or 4, the transaction is submitted with the card hash
				// and token, and a successful submit (0) is turned back into that code so
				// onPostExecute shows free or success. Any other code, including 0, is returned
				// unchanged.
				if (IxviLinApp.paymentType == 0) {
					List<Card> card = MSakudb.instance().getAllCard();
					if (card.size() > 0) {
						payment.getTokenv2(prefs.getString("token_url_vt", ""),
								cart.clientkey, card.get(0).number,
								String.valueOf(price));

						if (payment.getErrorCode() == IxvilinAPI.ERROR_NO_PAYMENT) {
							payment.submit(prefs.getString("session", ""), "",
									cart.type, cart.custid, cart.operator,
									cart.amount, cart.destid, cart.skuid,
									cart.trxid, cart.quantity, card.get(0).hash,
									payment.getTokenId(), String.valueOf(cart.action_index),
									voucher_code, extra);

							if (payment.getErrorCode() == 0)
								payment.setErrorcode(IxvilinAPI.ERROR_NO_PAYMENT);
						} else if (payment.getErrorCode() == 4) {
							payment.submit(prefs.getString("session", ""), "",
									cart.type, cart.custid, cart.operator,
									cart.amount, cart.destid, cart.skuid,
									cart.trxid, cart.quantity, card.get(0).hash,
									payment.getTokenId(), String.valueOf(cart.action_index),
									voucher_code, extra);

							if (payment.getErrorCode() == 0)
								payment.setErrorcode(4);
						}
					} else {
						Intent intent = new Intent(PromoDetail.this,
								RegistrationVisa.class);
						startActivityForResult(intent, 10);
					}
				} else if (IxviLinApp.paymentType == 1) {
					// paymentType 1: submits with action index "2", then on success requests the
					// token from token_url_tc using the submit's token data; onPostExecute then
					// expects an OTP URL.
					payment.submit(prefs.getString("session", ""), "",
							cart.type, cart.custid, cart.operator, cart.amount,
							cart.destid, cart.skuid, cart.trxid, cart.quantity,
							"", "", "2", voucher_code, extra);

					if (payment.getErrorCode() == 0)
						payment.getTokenv3(
								prefs.getString("token_url_tc", ""),
								payment.getTokenData());
				} else if (IxviLinApp.paymentType == 2) {
					// paymentType 2: records price for the receipt, submits with action index "3",
					// and maps success to 4 so that onPostExecute shows the receipt.
					IxviLinApp.lastTrx.totalprice = String.valueOf(price);
					payment.submit(prefs.getString("session", ""), "",
							cart.type, cart.custid, cart.operator, cart.amount,
							cart.destid, cart.skuid, cart.trxid, cart.quantity,
							"", "", "3", voucher_code, extra);

					if (payment.getErrorCode() == 0)
						payment.setErrorcode(4);
				}
			}

			return payment;
		}
	}
}
