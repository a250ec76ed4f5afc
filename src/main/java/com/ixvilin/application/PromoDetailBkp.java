/*
 * Shows one screen of a cart or promo checkout as a form built from a JSON array of field
 * descriptors, then checks the entries and either opens a second screen or starts payment.
 * onCreate reads the Cart and screen index from the Intent, and redrawscreen turns cart.screen1 or
 * cart.screen2 into the field array, whose field[i].view every later handler reads. fieldclicked
 * is shared state: the dropdown, favourite, scan, date and delete handlers set it before their
 * callbacks arrive, and submit resets it to -1. That value tells the Payor task whether to update
 * the cart or to pay. Payor sends its requests off the UI thread, and onPostExecute redraws, opens
 * another page or shows a dialog depending on the returned error code.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import com.google.zxing.client.android.IntentIntegrator;
import com.google.zxing.client.android.IntentResult;
import com.ixvilin.db.MSakudb;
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
 * Implements OnFocusChangeListener so that each edit box it creates reports focus to
 * onFocusChange, which feeds the keyboard scrolling in OnSoftKeyboardShow.
 */
public class PromoDetailBkp extends LeftSideMenuActivity implements OnFocusChangeListener {
	/**
	 * Type 10 field whose id and extra JSON are compared at submit; it is passed on to the next
	 * screen and to later pages through the Intent.
	 */
	private FieldItem barcodeitem;
	private Cart cart;
	/**
	 * One entry per element of the current screen's JSON array, rebuilt by each redrawscreen; an
	 * empty array is set when the screen is empty or fails to parse, so loops over it then do
	 * nothing.
	 */
	private FieldItem field[];
	/**
	 * 0 shows cart.screen1 with the wallet panel possible; any other value shows cart.screen2.
	 */
	private int index = 0;
	/**
	 * DETAIL_CART or DETAIL_PROMO; it picks the header image and title and decides which payment
	 * counter is decremented after a completed payment.
	 */
	private int type = 0;
	/**
	 * Collected form values keyed by field id, rebuilt on each submit from the previous screen's
	 * values and sent with the payment request.
	 */
	private JSONObject extra = null;
	/**
	 * Above zero together with index 0, back navigation returns to NewHome instead of only
	 * closing.
	 */
	private int showhome = 0;
	private TombolRoboto btnSubmit;
	private ScrollView mainscroll;
	/**
	 * Last view that gained focus, read when the soft keyboard appears.
	 */
	private View focusedView;
	/**
	 * Position in field of the control whose dialog, scan or delete is in progress, or -1 when the
	 * submit button started the action.
	 */
	private int fieldclicked = -1;
	/**
	 * Wallet choice inherited from the previous screen, used whenever this screen has no wallet
	 * switch.
	 */
	private boolean wallet = false;
	private Switch btnWallet = null;
	private TextRoboto txtWallet = null;
	private TextRoboto txtCC = null;
	private View ordertitle;
	/**
	 * Header image views added to rootscreen rather than to the list, tracked so each redraw can
	 * detach them; clearing the list alone leaves them in place.
	 */
	private final List<View> headerviews = new ArrayList<View>();
	public static final int DETAIL_CART = 1;
	public static final int DETAIL_PROMO = 2;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only focus gains are recorded, so focusedView keeps the last field that had focus even
		// after it loses it.
		if (hasFocus)
			focusedView = v;
	}

	@Override
	public void OnSoftKeyboardShow() {
		// If the focused field's bottom plus 55 lies below the top of the submit button, the
		// scroll view moves up by the overlap. For example, a field at y=600 with height 50 and
		// the button at y=680 gives 600+50+55-680 = 25 pixels of scroll; a field at y=500 gives no
		// scroll.
		if (focusedView != null) {
			int[] loc1 = { 0, 0 };
			focusedView.getLocationOnScreen(loc1);
			int[] loc2 = { 0, 0 };
			btnSubmit.getLocationOnScreen(loc2);
			if ((loc1[1] + focusedView.getHeight() + 55) > loc2[1]) {
				int delta = (loc1[1] + focusedView.getHeight() + 55) - loc2[1];
				mainscroll.smoothScrollBy(0, delta);
			}
		}
		super.OnSoftKeyboardShow();
	}

	/**
	 * Rebuilds the form for the current screen: it picks screen1 or screen2 by index, clears old
	 * rows and header views, creates one view per JSON element according to its type, and keeps
	 * the input view in field[i].view for submit, OnOk and onActivityResult.
	 */
	private void redrawscreen() {
		String screen;
		if (index == 0)
			screen = cart.screen1;
		else
			screen = cart.screen2;
		// An empty or missing screen leaves nothing to show; field is made non-null first because
		// onBackPressed loops over it.
		if ((screen == null) || (screen.length() == 0)) {
			if (field == null)
				field = new FieldItem[0];
			onBackPressed();
			return;
		}
		// Rows are removed so that a redraw after a cart update doesn't add a second copy of every
		// row.
		LinearLayout list = (LinearLayout) app.findViewById(R.id.listscreen);
		if (list.getChildCount() > 0)
			list.removeAllViews();
		// Header views sit in rootscreen, so they are detached one by one through their own
		// parent.
		for (View hv : headerviews)
			if (hv.getParent() != null)
				((ViewGroup) hv.getParent()).removeView(hv);
		headerviews.clear();
		// Reset so the first type 6 row of this redraw adds a fresh order title.
		ordertitle = null;
		LayoutInflater li = LayoutInflater.from(this);
		// The merchant name, when present, becomes the first row above all fields.
		if ((cart.merchant != null) && (cart.merchant.length() > 0)) {
			View convertView = li.inflate(R.layout.layout_pagetitle, null);
			TextRoboto txtTitle = (TextRoboto) convertView.findViewById(R.id.title);
			txtTitle.setText(cart.merchant);
			list.addView(convertView);
		}
		JSONArray obj;
		try {
			// Each element becomes a FieldItem read with defaults: type "0", mandatory "0" and
			// empty strings for id, label, hint, value and extra; type and mandatory are compared
			// as numbers below.
			obj = new JSONArray(screen);
			field = new FieldItem[obj.length()];
			for (int i = 0; i < obj.length(); i++) {
				JSONObject item = obj.getJSONObject(i);
				field[i] = new FieldItem(JSonUtil.getString(item, "type", "0"), JSonUtil.getString(item, "mandatory", "0"), JSonUtil.getString(item, "id", ""), JSonUtil.getString(item, "label", ""),
						JSonUtil.getString(item, "hint", ""), JSonUtil.getString(item, "value", ""), JSonUtil.getString(item, "extra", ""));
				// A type 2 edit box labelled Address in any case becomes type 13, which adds a
				// favourites button and saves the entry on submit.
				if (field[i].type == 2)
					if (field[i].label.equalsIgnoreCase("Address"))
						field[i].type = 13;
				// Type 0 is a title row showing the label when it has one, otherwise the value.
				if (field[i].type == 0) {
					View convertView = li.inflate(R.layout.layout_texttitle, null);
					if ((field[i].label != null) && (field[i].label.length() > 0)) {
						TextRoboto label = (TextRoboto) convertView.findViewById(R.id.label);
						label.setVisibility(View.VISIBLE);
						label.setText(field[i].label);
					} else {
						TextRoboto value = (TextRoboto) convertView.findViewById(R.id.value);
						value.setVisibility(View.VISIBLE);
						value.setText(field[i].value);
					}
					list.addView(convertView);
				} else if (field[i].type == 1) {
					// Type 1 is a read-only label and value row; submit sends its stored value.
					View convertView = li.inflate(R.layout.layout_textview, null);
					TextRoboto label = (TextRoboto) convertView.findViewById(R.id.label);
					TextRoboto value = (TextRoboto) convertView.findViewById(R.id.value);
					label.setText(field[i].label);
					value.setText(field[i].value);
					list.addView(convertView);
				} else if (field[i].type == 2) {
					// Type 2 is an edit box prefilled with value; submit reads its current text
					// and checks it against mandatory.
					View convertView = li.inflate(R.layout.layout_editbox, null);
					TextRoboto label = (TextRoboto) convertView.findViewById(R.id.label);
					EditRoboto value = (EditRoboto) convertView.findViewById(R.id.value);
					value.setHintTextColor(getResources().getColor(R.color.editbox_inact));
					label.setText(field[i].label);
					value.setHint(field[i].hint);
					value.setText(field[i].value);
					value.setOnFocusChangeListener(this);
					field[i].view = value;
					list.addView(convertView);
				} else if (field[i].type == 3) {
					// Type 3 is a dropdown whose options come from value, a JSON array of name and
					// value objects. Tag key_0 holds the chosen position as a string, starting at
					// "0", key_1 the names and key_2 the values; OnOk updates key_0 and submit
					// sends val at that position. The array needs at least one option, since
					// name[0] is shown at once.
					final int position = i;
					JSONArray vs = new JSONArray(field[i].value);
					final String[] name = new String[vs.length()];
					final String[] val = new String[vs.length()];
					for (int j = 0; j < vs.length(); j++) {
						JSONObject v = vs.getJSONObject(j);
						name[j] = JSonUtil.getString(v, "name", "");
						val[j] = JSonUtil.getString(v, "value", "");
					}
					View convertView = li.inflate(R.layout.layout_spinner, null);
					TextRoboto label = (TextRoboto) convertView.findViewById(R.id.label);
					label.setText(field[i].label);
					TextRoboto spinnertxt = (TextRoboto) convertView.findViewById(R.id.spinnertxt);
					spinnertxt.setText(name[0]);
					spinnertxt.setTag(R.string.key_0, "0");
					spinnertxt.setTag(R.string.key_1, name);
					spinnertxt.setTag(R.string.key_2, val);
					// The text and the arrow button open the same list; fieldclicked records which
					// field OnOk must update when kind "D" returns.
					spinnertxt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] name = (String[]) v.getTag(R.string.key_1);
							fieldclicked = position;
							ShowDropdownList("D", (type == 1) ? R.drawable.head_cart : R.drawable.head_promo, field[fieldclicked].label, name);
						}
					});
					ImageButton spinnerbtn = (ImageButton) convertView.findViewById(R.id.spinnerbtn);
					spinnerbtn.setTag(R.string.key_1, name);
					spinnerbtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] name = (String[]) v.getTag(R.string.key_1);
							fieldclicked = position;
							ShowDropdownList("D", (type == 1) ? R.drawable.head_cart : R.drawable.head_promo, field[fieldclicked].label, name);
						}
					});
					field[i].view = spinnertxt;
					list.addView(convertView);
				} else if (field[i].type == 4) {
					// Type 4 is a date picker. The text and the button both start CalendarView
					// with request code 21, passing the current value and the field position as
					// "tag", which onActivityResult uses to write the chosen date back.
					final int position = i;
					View convertView = li.inflate(R.layout.layout_calendar, null);
					TextRoboto label = (TextRoboto) convertView.findViewById(R.id.label);
					TextRoboto value = (TextRoboto) convertView.findViewById(R.id.value);
					TombolRoboto btnDate = (TombolRoboto) convertView.findViewById(R.id.btnDate);
					label.setText(field[i].label);
					// Dates are kept as at least 8 characters, year-month-day as digits. Chars 0-4
					// are the year, 4-6 the month and 6-8 the day, shown as day/month/year.
					// Shorter values take the first 8 characters of IxvilinAPI.getDate().
					if ((field[i].value == null) || (field[i].value.length() < 8)) {
						String now = IxvilinAPI.getDate();
						field[i].value = now.substring(0, 8);
					}
					value.setTag(field[i].value);
					// For example, a value of 12345678 is shown as 78/56/1234.
					value.setText(field[i].value.substring(6, 8) + "/" + field[i].value.substring(4, 6) + "/" + field[i].value.substring(0, 4));
					value.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PromoDetailBkp.this, CalendarView.class);
							intent.putExtra("date", field[position].value);
							intent.putExtra("tag", position);
							startActivityForResult(intent, 21);
						}
					});
					btnDate.setTag(field[i].value);
					btnDate.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PromoDetailBkp.this, CalendarView.class);
							intent.putExtra("date", field[position].value);
							intent.putExtra("tag", position);
							startActivityForResult(intent, 21);
						}
					});
					field[i].view = value;
					list.addView(convertView);
				} else if (field[i].type == 5) {
					// Type 5 is a header image placed in rootscreen outside the list, so it is
					// also added to headerviews. Tapping it opens ZoomScreen with value as
					// "urlid"; the same value selects the image shown.
					LinearLayout root = (LinearLayout) app.findViewById(R.id.rootscreen);
					RelativeLayout convertView = (RelativeLayout) li.inflate(R.layout.layout_headerscreen, null);
					WebImageView image = (WebImageView) convertView.findViewById(R.id.imageScreen);
					TextRoboto txtzoom = (TextRoboto) convertView.findViewById(R.id.zoom);
					convertView.setTag(field[i].value);
					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View imgview) {
							String mid = (String) imgview.getTag();
							Intent i = new Intent(PromoDetailBkp.this, ZoomScreen.class);
							i.putExtra("urlid", mid);
							startActivity(i);
						}
					});
					image.setImageUrl(IxviLinApp.getIMAGESS(field[i].value));
					txtzoom.setVisibility(View.VISIBLE);
					// A label other than empty or "0" is shown as a badge; a label of 20 shows
					// "20%" above "off".
					if ((field[i].label != null) && (field[i].label.length() > 0) && (!field[i].label.equals("0"))) {
						TextRoboto discount = (TextRoboto) convertView.findViewById(R.id.discount);
						discount.setText(field[i].label + "%\noff");
						discount.setVisibility(View.VISIBLE);
					}
					// mandatory is reused here as the child index in rootscreen where the header
					// goes.
					root.addView(convertView, field[i].mandatory);
					headerviews.add(convertView);
				} else if (field[i].type == 6) {
					// Type 6 is an order line with a delete button; the first such row in a redraw
					// adds the title row above it. Delete records the position and, when online
					// and logged in, runs Payor, whose cart branch reads its action from this
					// field's extra JSON; without a login the login dialog appears and OnLogined
					// runs Payor afterwards.
					if (ordertitle == null) {
						ordertitle = li.inflate(R.layout.layout_texttitle, null);
						TextRoboto label = (TextRoboto) ordertitle.findViewById(R.id.label);
						label.setVisibility(View.VISIBLE);
						label.setText("Pesanan");
						list.addView(ordertitle);
					}
					final int position = i;
					View convertView = li.inflate(R.layout.layout_button, null);
					TextRoboto label = (TextRoboto) convertView.findViewById(R.id.label);
					TextRoboto value = (TextRoboto) convertView.findViewById(R.id.value);
					TombolRoboto btnDelete = (TombolRoboto) convertView.findViewById(R.id.btnDelete);
					label.setText(field[i].label);
					value.setText(field[i].value);
					btnDelete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							fieldclicked = position;
							if (haveNetworkConnection()) {
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PromoDetailBkp.this);
								if (!IxviLinApp.isLogin(prefs))
									ShowDialogLogin();
								else {
									Payor payment = new Payor();
									payment.execute();
								}
							} else
								ShowDialogRespon(getResources().getString(R.string.error_network), 1);
						}
					});
					field[i].view = value;
					list.addView(convertView);
				} else if (field[i].type == 7) {
					// Type 7 is a dropdown paired with an edit box that starts with the first
					// option's value. key_3 links the dropdown to the box so OnOk can fill or
					// unlock it and submit can read it; submit sends the box text, not the
					// dropdown position.
					final int position = i;
					JSONArray vs = new JSONArray(field[i].value);
					final String[] name = new String[vs.length()];
					final String[] val = new String[vs.length()];
					for (int j = 0; j < vs.length(); j++) {
						JSONObject v = vs.getJSONObject(j);
						name[j] = JSonUtil.getString(v, "name", "");
						val[j] = JSonUtil.getString(v, "value", "");
					}
					View convertView = li.inflate(R.layout.layout_editspinner, null);
					TextRoboto label = (TextRoboto) convertView.findViewById(R.id.label);
					label.setText(field[i].label);
					EditRoboto value = (EditRoboto) convertView.findViewById(R.id.value);
					value.setHintTextColor(getResources().getColor(R.color.editbox_inact));
					value.setHint(field[i].hint);
					value.setText(val[0]);
					value.setOnFocusChangeListener(this);
					TextRoboto spinnertxt = (TextRoboto) convertView.findViewById(R.id.spinnertxt);
					spinnertxt.setText(name[0]);
					spinnertxt.setTag(R.string.key_0, "0");
					spinnertxt.setTag(R.string.key_1, name);
					spinnertxt.setTag(R.string.key_2, val);
					spinnertxt.setTag(R.string.key_3, value);
					spinnertxt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] name = (String[]) v.getTag(R.string.key_1);
							fieldclicked = position;
							ShowDropdownList("D", (type == 1) ? R.drawable.head_cart : R.drawable.head_promo, field[fieldclicked].label, name);
						}
					});
					ImageButton spinnerbtn = (ImageButton) convertView.findViewById(R.id.spinnerbtn);
					spinnerbtn.setTag(R.string.key_1, name);
					spinnerbtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] name = (String[]) v.getTag(R.string.key_1);
							fieldclicked = position;
							ShowDropdownList("D", (type == 1) ? R.drawable.head_cart : R.drawable.head_promo, field[fieldclicked].label, name);
						}
					});
					field[i].view = spinnertxt;
					list.addView(convertView);
				} else if (field[i].type == 8) {
					// Types 8 and 9 are read-only rows like type 1 with their own layouts; submit
					// sends their stored value.
					View convertView = li.inflate(R.layout.layout_textright, null);
					TextRoboto label = (TextRoboto) convertView.findViewById(R.id.label);
					TextRoboto value = (TextRoboto) convertView.findViewById(R.id.value);
					label.setText(field[i].label);
					value.setText(field[i].value);
					list.addView(convertView);
				} else if (field[i].type == 9) {
					View convertView = li.inflate(R.layout.layout_textrightbold, null);
					TextRoboto label = (TextRoboto) convertView.findViewById(R.id.label);
					TextRoboto value = (TextRoboto) convertView.findViewById(R.id.value);
					label.setText(field[i].label);
					value.setText(field[i].value);
					list.addView(convertView);
				} else if (field[i].type == 10) {
					// Type 10 is a code entry with a scan button. The last type 10 field on the
					// screen becomes barcodeitem, replacing any passed in the Intent. The scan
					// starts through IntentIntegrator and its result comes back in
					// onActivityResult, which fills field[fieldclicked].
					barcodeitem = field[i];
					final int position = i;
					View convertView = li.inflate(R.layout.layout_scanbox, null);
					TextRoboto label1 = (TextRoboto) convertView.findViewById(R.id.label1);
					TombolRoboto btnScan = (TombolRoboto) convertView.findViewById(R.id.btnScan);
					TextRoboto label2 = (TextRoboto) convertView.findViewById(R.id.label2);
					EditRoboto value = (EditRoboto) convertView.findViewById(R.id.value);
					value.setHintTextColor(getResources().getColor(R.color.editbox_inact));
					label1.setText(field[i].label);
					btnScan.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							fieldclicked = position;
							IntentIntegrator scanIntegrator = new IntentIntegrator(PromoDetailBkp.this);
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
					// Type 11 is a yes/no pair of check boxes, each holding the other in its tag.
					// Checking one makes it unclickable and unchecks and re-enables the other, so
					// once chosen exactly one stays checked. A value of "Y" in any case starts
					// with yes checked; anything else starts with no checked.
					View convertView = li.inflate(R.layout.asuransiqueitem, null);
					TextRoboto label = (TextRoboto) convertView.findViewById(R.id.label);
					label.setText(field[i].label);
					CheckRoboto checkyes = (CheckRoboto) convertView.findViewById(R.id.checkyes);
					CheckRoboto checkno = (CheckRoboto) convertView.findViewById(R.id.checkno);
					checkyes.setTag(checkno);
					checkyes.setChecked((field[i].value.equalsIgnoreCase("Y")));
					checkyes.setClickable(!(field[i].value.equalsIgnoreCase("Y")));
					checkyes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							CheckRoboto checkyes = (CheckRoboto) buttonView;
							if (checkyes.isChecked()) {
								checkyes.setClickable(false);
								CheckRoboto checkno = (CheckRoboto) checkyes.getTag();
								checkno.setClickable(true);
								checkno.setChecked(false);
							}
						}
					});
					checkno.setTag(checkyes);
					checkno.setChecked(!(field[i].value.equalsIgnoreCase("Y")));
					checkno.setClickable((field[i].value.equalsIgnoreCase("Y")));
					checkno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
				} else if (field[i].type == 12) {

				} else if (field[i].type == 13) {
					// Type 13 is an edit box with a favourites button; ShowFavoritList opens the
					// saved addresses and OnOk with kind "F" writes the chosen entry into this
					// box.
					final int position = i;
					View convertView = li.inflate(R.layout.layout_editfavorit, null);
					TextRoboto label = (TextRoboto) convertView.findViewById(R.id.label);
					EditRoboto value = (EditRoboto) convertView.findViewById(R.id.value);
					value.setHintTextColor(getResources().getColor(R.color.editbox_inact));
					ImageButton btnFavorit = (ImageButton) convertView.findViewById(R.id.btnFavorit);
					btnFavorit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							fieldclicked = position;
							ShowFavoritList(getResources().getString(R.string.str_address));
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
		} catch (JSONException e) {
			// Malformed JSON, including a type 3 or 7 value that isn't an array, leaves no usable
			// fields, so the screen is closed.
			field = new FieldItem[0];
			onBackPressed();
			return;
		}
		// The wallet panel appears only on the first screen of a cart with a positive total, the
		// same test that picks promodetail1 in onCreate. It is inflated once and reused on later
		// redraws, since its three references stay set.
		if ((index == 0) && (cart.total > 0)) {
			if ((btnWallet == null) && (txtWallet == null) && (txtCC == null)) {
				LinearLayout root = (LinearLayout) app.findViewById(R.id.rootscreen);
				View convertView = li.inflate(R.layout.layout_wallet, null);
				btnWallet = (Switch) convertView.findViewById(R.id.btnwallet);
				txtWallet = (TextRoboto) convertView.findViewById(R.id.txtwallet);
				txtCC = (TextRoboto) convertView.findViewById(R.id.txtCC);
				root.addView(convertView, root.getChildCount());
			}
			btnWallet.setSwitchMinWidth(IxviLinApp.SCREEN_WIDTH / 3);
			// Checked puts the whole total on the wallet line and Rp.0 on the txtCC line;
			// unchecked does the reverse.
			btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						txtWallet.setTextColor(Color.WHITE);
						txtWallet.setText(ConvertToRupiah(String.valueOf(cart.total)));
						txtCC.setText("Rp.0,-");
					} else {
						txtWallet.setTextColor(Color.GRAY);
						txtWallet.setText("Rp.0,-");
						txtCC.setText(ConvertToRupiah(String.valueOf(cart.total)));
					}
				}
			});
			// A zero wallet balance starts the switch off, any other balance on. The texts are set
			// here too, because setChecked only calls the listener when the state actually
			// changes.
			if (IxviLinApp.walletbalance == 0) {
				btnWallet.setChecked(false);
				txtWallet.setTextColor(Color.GRAY);
				txtWallet.setText("Rp.0,-");
				txtCC.setText(ConvertToRupiah(String.valueOf(cart.total)));
			} else {
				btnWallet.setChecked(true);
				txtWallet.setTextColor(Color.WHITE);
				txtWallet.setText(ConvertToRupiah(String.valueOf(cart.total)));
				txtCC.setText("Rp.0,-");
			}
		}
	}

	/**
	 * Handles dialog results: kind "F" carries a favourite entry and kind "D" a chosen dropdown
	 * position as a decimal string. Both are ignored when fieldclicked is outside field or the
	 * result is empty.
	 */
	@Override
	public void OnOk(String kind, String result, String extra) {
		if ((kind != null) && (kind.length() > 0) && (result != null) && (result.length() > 0)) {
			if (kind.equalsIgnoreCase("F")) {
				// The entry starts 3 characters after the start of the separator; with the
				// separator at index 2, the text from index 5 is used.
				if (result.indexOf(IxviLinApp.favseparator) >= 0) {
					String data = result.substring(result.indexOf(IxviLinApp.favseparator) + 3);
					if ((fieldclicked >= 0) && (fieldclicked < field.length))
						((EditRoboto) field[fieldclicked].view).setText(data);
				}
			}
			// The new position goes into key_0 so submit and a later dropdown read the matching
			// value.
			if (kind.equalsIgnoreCase("D"))
				if ((fieldclicked >= 0) && (fieldclicked < field.length)) {
					int sppos = Integer.valueOf(result).intValue();
					TextRoboto spinnertxt = (TextRoboto) field[fieldclicked].view;
					spinnertxt.setTag(R.string.key_0, result);
					String[] name = (String[]) spinnertxt.getTag(R.string.key_1);
					spinnertxt.setText(name[sppos]);
					EditRoboto value = (EditRoboto) spinnertxt.getTag(R.string.key_3);
					// Only type 7 stores an edit box in key_3. A non-empty option value is written
					// into the box and locked; an empty one unlocks the box and focuses it for
					// typing.
					if (value != null) {
						String[] val = (String[]) spinnertxt.getTag(R.string.key_2);
						value.setText(val[sppos]);
						if (val[sppos].length() > 0) {
							value.setClickable(false);
							value.setEnabled(false);
							value.setFocusable(false);
						} else {
							value.setClickable(true);
							value.setEnabled(true);
							value.setFocusable(true);
							value.setFocusableInTouchMode(true);
							value.requestFocus();
						}
					}
				}
		}
		super.OnOk(kind, result, extra);
	}

	/**
	 * Reads the cart and screen settings from the Intent before picking a layout, since the layout
	 * depends on index and cart.total.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Intent must carry a "cart" extra, since cart.total and the screens are read straight
		// away.
		cart = (Cart) getIntent().getExtras().get("cart");
		index = getIntent().getIntExtra("index", 0);
		type = getIntent().getIntExtra("type", DETAIL_CART);
		String jstr = getIntent().getStringExtra("extra");
		showhome = getIntent().getIntExtra("home", 0);
		barcodeitem = (FieldItem) getIntent().getExtras().get("barcode");
		wallet = getIntent().getBooleanExtra("wallet", false);
		// promodetail1 is used only when redrawscreen will add the wallet panel.
		showPageWithoutMenu((index == 0) && (cart.total > 0) ? R.layout.promodetail1 : R.layout.promodetail2);
		addSoftKeyboardListener();
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource((type == 1) ? R.drawable.head_cart : R.drawable.head_promo);
		TextRoboto titleheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		titleheader.setText((type == 1) ? R.string.homecart : R.string.homegift);

		// redrawscreen may already call onBackPressed here when the screen is empty or invalid;
		// mainscroll and btnSubmit are looked up afterwards.
		redrawscreen();
		focusedView = null;
		mainscroll = (ScrollView) findViewById(R.id.mainscroll);
		// cancel
		TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel sets IxviLinApp.showhome to 3 for a cart and 4 for a promo, then closes.
				IxviLinApp.showhome = (type == DETAIL_CART) ? 3 : 4;
				finish();
			}
		});
		// submit
		btnSubmit = (TombolRoboto) findViewById(R.id.btnsubmit);
		// A screen2 longer than 4 characters means a second screen follows, so the button reads
		// next instead of process; the same test decides at submit whether to open it.
		if ((index == 0) && (cart.screen2 != null) && (cart.screen2.length() > 4))
			btnSubmit.setText(R.string.str_next);
		else
			btnSubmit.setText(R.string.str_process);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting fieldclicked to -1 makes any later Payor run take the payment branch.
				fieldclicked = -1;
				boolean empty = false;
				try {
					// extra starts from the values collected on the previous screen, or empty on
					// the first, so the last screen sends the fields of both.
					if ((jstr != null) && (jstr.length() > 0)) {
						extra = new JSONObject(jstr);
					} else
						extra = new JSONObject();
					for (int i = 0; i < field.length; i++) {
						// A type 12 field stops submission and shows its value as a message.
						if (field[i].type == 12) {
							ShowDialogRespon(field[i].value, 7);
							return;
						} else if ((field[i].id != null) && (field[i].id.length() > 0)) {
							// Read-only types send their stored value; editable types send their
							// current text, and an empty mandatory one turns its hint red and sets
							// empty, so every missing field is marked before one warning.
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
								String posstr = (String) spinnertxt.getTag(R.string.key_0);
								String[] val = (String[]) spinnertxt.getTag(R.string.key_2);
								int pos = Integer.valueOf(posstr).intValue();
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
								// Sends "Y" if yes is checked, "N" if no is checked; neither
								// checked sends nothing and counts as missing when mandatory.
								CheckRoboto checkyes = (CheckRoboto) field[i].view;
								CheckRoboto checkno = (CheckRoboto) checkyes.getTag();
								String answer;
								if (checkyes.isChecked())
									answer = "Y";
								else if (checkno.isChecked())
									answer = "N";
								else
									answer = "";
								if (answer.length() > 0) {
									extra.put(field[i].id, answer);
								} else if (field[i].mandatory == 1) {
									empty = true;
								}
							} else if (field[i].type == 12) {

							} else if (field[i].type == 13) {
								// A non-empty address is also inserted into the favourites store,
								// opened and closed around the insert; this happens inside the
								// loop, so it is saved even if the empty or code check stops
								// submission later.
								String input = ((EditRoboto) field[i].view).getText().toString();
								if (input.length() > 0) {
									extra.put(field[i].id, input);
									MSakudb db = MSakudb.instance();
									db.open();
									db.insertfavourite("", input, "0", getResources().getString(R.string.str_address), "");
									db.close();
								} else if (field[i].mandatory == 1) {
									empty = true;
									((EditRoboto) field[i].view).setHintTextColor(Color.RED);
								}
							}
						}
					}
					// The warning comes only after the loop, so all missing fields are already
					// marked red.
					if (empty) {
						ShowDialogRespon(getResources().getString(R.string.form_empty_warning), 7);
						return;
					}
					// The code entered under barcodeitem.id must equal the value under the same
					// key in barcodeitem.extra; extra that isn't valid JSON reaches the catch
					// below and shows the same message.
					if (barcodeitem != null) {
						String scancode = JSonUtil.getString(extra, barcodeitem.id, "");
						JSONObject extserver = new JSONObject(barcodeitem.extra);
						String servercode = JSonUtil.getString(extserver, barcodeitem.id, "");
						if (!scancode.equals(servercode)) {
							ShowDialogRespon(getResources().getString(R.string.fill_valid_code), 7);
							return;
						}
					}
				} catch (JSONException e) {
					ShowDialogRespon(getResources().getString(R.string.fill_valid_code), 7);
					return;
				}
				// With a second screen, a new instance of this activity starts at index 1 carrying
				// the cart, the collected extra, barcodeitem and the wallet choice; otherwise
				// DoPayment is called with that choice.
				if ((index == 0) && (cart.screen2 != null) && (cart.screen2.length() > 4)) {
					Intent i = new Intent(PromoDetailBkp.this, PromoDetailBkp.class);
					i.putExtra("cart", cart);
					i.putExtra("index", 1);
					i.putExtra("type", type);
					i.putExtra("extra", extra.toString());
					i.putExtra("barcode", barcodeitem);
					i.putExtra("wallet", ((btnWallet == null) ? wallet : btnWallet.isChecked()));
					PromoDetailBkp.this.startActivity(i);
				} else
					DoPayment(((btnWallet == null) ? wallet : btnWallet.isChecked()));
			}
		});
	}

	/**
	 * Without a login the login dialog appears. Payment type 0 with no registered card opens
	 * RegistrationVisa with request code 10, whose OK result runs Payor from onActivityResult; any
	 * other case runs Payor at once.
	 */
	@Override
	public void OnPaymentSelected() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!IxviLinApp.isLogin(prefs))
			ShowDialogLogin();
		else {
			if ((IxviLinApp.paymentType == 0) && (!IxviLinApp.isVisaRegistered())) {
				Intent intent = new Intent(PromoDetailBkp.this, RegistrationVisa.class);
				startActivityForResult(intent, 10);
			} else {
				Payor payment = new Payor();
				payment.execute();
			}
		}
		super.OnPaymentSelected();
	}

	/**
	 * From the first screen opened with home set, it returns to NewHome, clearing the activities
	 * above it; otherwise it hides the keyboard for each editable field of types 2, 7, 10 and 13.
	 * super.onBackPressed runs in both cases.
	 */
	@Override
	public void onBackPressed() {
		if ((showhome > 0) && (index == 0)) {
			Intent i = new Intent(PromoDetailBkp.this, NewHome.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		} else {
			for (int i = 0; i < field.length; i++) {
				if (field[i].type == 2) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((EditRoboto) field[i].view).getWindowToken(), 0);
				} else if (field[i].type == 7) {
					EditRoboto value = (EditRoboto) ((TextRoboto) field[i].view).getTag(R.string.key_3);
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(value.getWindowToken(), 0);
				} else if (field[i].type == 10) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((EditRoboto) field[i].view).getWindowToken(), 0);
				} else if (field[i].type == 13) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((EditRoboto) field[i].view).getWindowToken(), 0);
				}
			}
		}
		super.onBackPressed();
	}

	/**
	 * Scanner results are checked first; a non-null scan result is handled fully here and super
	 * isn't called. An empty scan leaves the field unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// retrieve scan result
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scanningResult != null) {
			String scanContent = scanningResult.getContents();
			if ((fieldclicked >= 0) && (fieldclicked < field.length))
				if ((scanContent != null) && (scanContent.length() > 0))
					((EditRoboto) field[fieldclicked].view).setText(scanContent);
		} else {
			// Request 10 is card registration; success runs Payor and returns without calling
			// super.
			if (requestCode == 10) {
				if (resultCode == RESULT_OK) {
					Payor payment = new Payor();
					payment.execute();
					return;
				}
			} else if (requestCode == 21) {
				// Request 21 is the calendar; the returned "tag" selects the field, and the date,
				// in the same eight-digit form, replaces its value and its shown text.
				if (resultCode == RESULT_OK) {
					int pos = data.getIntExtra("tag", -1);
					if ((pos >= 0) && (pos < field.length)) {
						field[pos].value = data.getStringExtra("date");
						((TextRoboto) field[pos].view).setText(field[pos].value.substring(6, 8) + "/" + field[pos].value.substring(4, 6) + "/" + field[pos].value.substring(0, 4));
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Repeats the action that needed the login; fieldclicked still decides between a cart update
	 * and a payment.
	 */
	@Override
	public void OnLogined() {
		Payor payment = new Payor();
		payment.execute();
		super.OnLogined();
	}

	/**
	 * doInBackground runs either a cart update for field[fieldclicked] or a payment chosen by
	 * IxviLinApp.paymentType, and onPostExecute routes on the returned error code.
	 */
	class Payor extends AsyncTask<String, Integer, CheckRegistration> {
		@Override
		protected void onPostExecute(CheckRegistration payment) {
			HideProgressDialog();
			if (payment.getErrorCode() == 0) {
				if (fieldclicked >= 0) {
					Cart[] carts = payment.getCarts();
					if ((carts == null) || (carts.length == 0))
						onBackPressed();
					else {
						cart = carts[0];
						redrawscreen();
					}
				} else {
					// After a payment, code 0 with a URL from getOtpUrl opens WebBrowser on it.
					// Type 1 first records the transaction in lastTrx and decrements the matching
					// payment counter; type 0 records the submit data with the first stored card,
					// or opens card registration when none is stored.
					if (payment.getOtpUrl() != null) {
						if (IxviLinApp.paymentType == 1) {
							if (type == DETAIL_CART)
								IxviLinApp.CARTPAYMENT_COUNT--;
							else
								IxviLinApp.PROMOPAYMENT_COUNT--;
							try {
								// trxid, type, paid_to and share_msg come from the TrxResult JSON;
								// if any is missing, the cart's own fields fill lastTrx with an
								// empty transaction id.
								JSONObject order = new JSONObject(payment.TrxResult());
								IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(), order.getString("trxid"), order.getString("type"), order.getString("paid_to"), cart.identitas1, "", String
										.valueOf(cart.quantity), ConvertToRupiah(cart.total), "", "", order.getString("share_msg"));
							} catch (JSONException e) {
								IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(), "", cart.product, cart.identitas2, cart.identitas1, "", String.valueOf(cart.quantity), ConvertToRupiah(cart.total), "",
										"", cart.product + " via m-saku");
							}
							Intent i = new Intent(PromoDetailBkp.this, WebBrowser.class);
							i.setData(Uri.parse(payment.getOtpUrl()));
							i.putExtra("token", payment.getTokenId());
							i.putExtra("home", 1);
							i.putExtra("cart", cart);
							i.putExtra("barcode", barcodeitem);
							PromoDetailBkp.this.startActivity(i);
						} else if (IxviLinApp.paymentType == 0) {
							List<MSakudb.Card> card = MSakudb.instance().getAllCard();
							if (card.size() > 0) {
								IxviLinApp.lastTrx.setSubmit(cart.type, cart.custid, cart.identitas1, cart.operator, cart.amount, cart.destid, cart.skuid, cart.trxid, cart.quantity, card.get(0).hash,
										payment.getTokenId(), String.valueOf(cart.action_index), "", extra);
								Intent i = new Intent(PromoDetailBkp.this, WebBrowser.class);
								i.setData(Uri.parse(payment.getOtpUrl()));
								i.putExtra("home", 1);
								i.putExtra("cart", cart);
								i.putExtra("barcode", barcodeitem);
								PromoDetailBkp.this.startActivity(i);
							} else {
								Intent intent = new Intent(PromoDetailBkp.this, RegistrationVisa.class);
								startActivityForResult(intent, 10);
							}
						}
					}
				}
			} else if ((payment.getErrorCode() == 153) || (payment.getErrorCode() == 4)) {
				// Codes 153 and 4 count as completed; doInBackground maps a successful card submit
				// to one of them and a type 2 submit to 4. Code 4 shows str_success and 153 shows
				// str_free.
				int statusstr;
				if (payment.getErrorCode() == 4)
					statusstr = R.string.str_success;
				else
					statusstr = R.string.str_free;
				if (type == DETAIL_CART)
					IxviLinApp.CARTPAYMENT_COUNT--;
				else
					IxviLinApp.PROMOPAYMENT_COUNT--;
				// With a code field the Validation page follows; otherwise lastTrx is filled and
				// the receipt page opens.
				if (barcodeitem != null) {
					Intent i = new Intent(PromoDetailBkp.this, Validation.class);
					i.putExtra("validate", true);
					i.putExtra("home", 1);
					i.putExtra("cart", cart);
					i.putExtra("barcode", barcodeitem);
					PromoDetailBkp.this.startActivity(i);
				} else {
					try {
						JSONObject order = new JSONObject(payment.TrxResult());
						IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(), order.getString("trxid"), order.getString("type"), order.getString("paid_to"), cart.identitas1,
								"", String.valueOf(cart.quantity), ConvertToRupiah(cart.total), "", "", order.getString("share_msg"));
					} catch (JSONException e) {
						IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(), "", cart.product, cart.identitas2, cart.identitas1, "", String.valueOf(cart.quantity),
								ConvertToRupiah(cart.total), "", "", cart.product + " via m-saku");
					}
					Intent i = new Intent(PromoDetailBkp.this, ReceiptPage.class);
					i.putExtra("home", 1);
					PromoDetailBkp.this.startActivity(i);
				}
			} else if ((payment.getErrorCode() == 107) || (payment.getErrorCode() == 118))
				ShowDialogLogin();
			else if ((payment.getErrorCode() == 103) || (payment.getErrorCode() == 121)) {
				// Codes 103 and 121 after a cart update also reload the cart from the response;
				// after a payment they do nothing.
				if (fieldclicked >= 0) {
					Cart[] carts = payment.getCarts();
					if ((carts == null) || (carts.length == 0))
						onBackPressed();
					else {
						cart = carts[0];
						redrawscreen();
					}
				}
			} else if (payment.getErrorCode() == 138)
				ShowDialogAddmoney(payment.ErrorMessage(), payment.getErrorCode());
			else
				ShowDialogRespon(payment.ErrorMessage(), payment.getErrorCode());
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		/**
		 * Calls CheckRegistration in sequence on the worker thread, running each later step only
		 * when the previous one left code 0 or the code expected next.
		 */
		@Override
		protected CheckRegistration doInBackground(String... args) {
			CheckRegistration payment = new CheckRegistration(PromoDetailBkp.this);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PromoDetailBkp.this);
			// Action parameters come from the clicked field's extra JSON, with quantity "0" and
			// action_index "2" by default; a parse error keeps the defaults. After a successful
			// action, a second call with "CART" and index "3" fetches the cart that onPostExecute
			// redraws.
			if (fieldclicked >= 0) {
				String action = "";
				String operator = "";
				String amount = "";
				String skuid = "";
				String quantity = "0";
				String actionindex = "2";
				String trxid = "";
				JSONObject ext = null;
				if ((field[fieldclicked].extra != null) && (field[fieldclicked].extra.length() > 0)) {
					try {
						JSONObject value = new JSONObject(field[fieldclicked].extra);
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
				payment.cart(prefs.getString("session", ""), action, cart.type, cart.custid, operator, amount, skuid, cart.cartid, Integer.valueOf(quantity), actionindex, trxid, ext);
				if (payment.getErrorCode() == 0) {
					payment.cart(prefs.getString("session", ""), "CART", cart.type, cart.custid, cart.operator, cart.amount, cart.skuid, cart.cartid, cart.quantity, "3", cart.trxid, null);
				}
			} else {
				// Type 0 requests a token for the first stored card and the total, then submits
				// with the card hash and token; a successful submit is turned back into the
				// token's code, 153 or 4, so onPostExecute treats it as completed.
				if (IxviLinApp.paymentType == 0) {
					List<MSakudb.Card> card = MSakudb.instance().getAllCard();
					if (card.size() > 0) {
						payment.getTokenv2(prefs.getString("token_url_vt", ""), cart.clientkey, card.get(0).number, String.valueOf(cart.total));
						if (payment.getErrorCode() == 153) {
							payment.submit(prefs.getString("session", ""), "", cart.type, cart.custid, cart.operator, cart.amount, cart.destid, cart.skuid, cart.trxid, cart.quantity, card.get(0).hash,
									payment.getTokenId(), String.valueOf(cart.action_index), "", extra);
							if (payment.getErrorCode() == 0)
								payment.setErrorcode(153);
						} else if (payment.getErrorCode() == 4) {
							payment.submit(prefs.getString("session", ""), "", cart.type, cart.custid, cart.operator, cart.amount, cart.destid, cart.skuid, cart.trxid, cart.quantity, card.get(0).hash,
									payment.getTokenId(), String.valueOf(cart.action_index), "", extra);
							if (payment.getErrorCode() == 0)
								payment.setErrorcode(4);
						}
					} else {
						Intent intent = new Intent(PromoDetailBkp.this, RegistrationVisa.class);
						startActivityForResult(intent, 10);
					}
				} else if (IxviLinApp.paymentType == 1) {
					// Type 1 submits with action index "2" and, on success, requests a token from
					// the token_url_tc preference with the submit's token data; onPostExecute then
					// opens the URL from getOtpUrl when one is present.
					payment.submit(prefs.getString("session", ""), "", cart.type, cart.custid, cart.operator, cart.amount, cart.destid, cart.skuid, cart.trxid, cart.quantity, "", "", "2", "", extra);
					if (payment.getErrorCode() == 0)
						payment.getTokenv3(prefs.getString("token_url_tc", ""), payment.getTokenData());
				} else if (IxviLinApp.paymentType == 2) {
					// Type 2 submits with action index "3" and maps success to 4, so the result is
					// shown as completed.
					payment.submit(prefs.getString("session", ""), "", cart.type, cart.custid, cart.operator, cart.amount, cart.destid, cart.skuid, cart.trxid, cart.quantity, "", "", "3", "", extra);
					if (payment.getErrorCode() == 0)
						payment.setErrorcode(4);
				}
			}
			return payment;
		}
	}
}
