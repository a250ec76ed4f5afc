/*
 * Form for saving a favourite, made of a name, a number, an optional amount and a product keyword.
 * The intent extra "kategori" picks the keyword list. The product button opens dropdown "D", and
 * the chosen index comes back through OnOk into catpos. Save checks the required fields, writes
 * one row to MSakudb and finishes, and finish hides the keyboard first.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.LeftSideMenuActivity;

public class AddFavourite extends LeftSideMenuActivity {

	/**
	 * Read from the intent extra and stored unchanged as the category argument of the insert.
	 */
	private String kategori;
	private EditRoboto favname, favnumber, favamount;
	private TombolRoboto listproduct;
	/**
	 * Index of the selected keyword in catlist; it is updated only by OnOk for dropdown "D".
	 */
	private int catpos = 0;
	private String catlist[] = null;

	@Override
	public void onCreate(Bundle SavedInstance) {
		super.onCreate(SavedInstance);
		showPageWithoutMenu(R.layout.addfavourite);

		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.ic_hd_favorite);

		TextRoboto titleheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		titleheader.setText(R.string.str_addfavorite);

		Intent i = getIntent();
		kategori = i.getStringExtra("kategori");

		favname = (EditRoboto) findViewById(R.id.favname);
		favnumber = (EditRoboto) findViewById(R.id.favnumber);
		favamount = (EditRoboto) findViewById(R.id.favamount);

		catpos = 0;
		// catlist is filled for the topup, billpayment, food and travel prefixes. catpos indexes
		// into it, starting at the first entry.
		if (kategori.toLowerCase().startsWith("topup")) {
			catlist = new String[3];
			catlist[0] = getResources().getString(R.string.keyword_topup);
			catlist[1] = getResources().getString(R.string.keyword_pln_token);
			catlist[2] = getResources().getString(R.string.keyword_game_voucher);
		}
		else if (kategori.toLowerCase().startsWith("billpayment")) {
			// Matching lowercases the extra and tests the prefix, so "BillPayment" and
			// "billpayment2" both get this six-keyword list.
			catlist = new String[6];
			catlist[0] = getResources().getString(R.string.keyword_telkom);
			catlist[1] = getResources().getString(R.string.keyword_internet);
			catlist[2] = getResources().getString(R.string.keyword_pln);
			catlist[3] = getResources().getString(R.string.keyword_pdam);
			catlist[4] = getResources().getString(R.string.keyword_insurance);
			catlist[5] = getResources().getString(R.string.keyword_school);
		}
		else if (kategori.toLowerCase().startsWith("food")) {
			catlist = new String[] { getResources().getString(R.string.keyword_food) };
		}
		else if (kategori.toLowerCase().startsWith("travel")) {
			catlist = new String[] { getResources().getString(R.string.keyword_travel) };
		}

		listproduct = (TombolRoboto) findViewById(R.id.listproduct);
		listproduct.setText(catlist[catpos]);
		listproduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "D" is the tag OnOk checks, so the user's pick returns there as a string
				// index into catlist.
				ShowDropdownList("D", R.drawable.head_fav, getResources().getString(R.string.str_category), catlist);
			}
		});

		TombolRoboto btnSave = (TombolRoboto) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name and the number are required, and the amount may be empty. Both
				// hints turn red even when only one field is empty.
				if (favname.length() == 0 || favnumber.length() == 0) {
					favname.setHintTextColor(Color.RED);
					favnumber.setHintTextColor(Color.RED);
					ShowDialogRespon(getResources().getString(R.string.form_empty_warning), 7);
				}
				else {
					// The database is opened and closed around this single insert.
					MSakudb db = MSakudb.instance();
					db.open();
					// The category is appended to the number after IxviLinApp.favseparator, so one
					// stored value holds both parts.
					db.insertfavourite(favname.getText().toString(),
							favnumber.getText().toString() + IxviLinApp.favseparator + catlist[catpos], favamount.getText()
									.toString(), kategori, "");
					db.close();
					finish();
				}
			}
		});

	}

	@Override
	public void finish() {
		// Both editable fields lose the soft keyboard before closing, whether finish comes from a
		// save or from elsewhere.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(favname.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(favnumber.getWindowToken(), 0);
		super.finish();
	}

	@Override
	public void OnOk(String type, String pos, String strPIN) {
		// Only a non-empty pos for type "D" changes the selection. For example, pos "2" on the
		// topup list selects the game voucher keyword. Every result is still passed on to super.
		if (pos != null && pos.length() > 0) {
			if (type != null && type.length() > 0 && type.equalsIgnoreCase("D")) {
				catpos = Integer.valueOf(pos);
				listproduct.setText(catlist[catpos]);
			}
		}
		super.OnOk(type, pos, strPIN);
	}
}
