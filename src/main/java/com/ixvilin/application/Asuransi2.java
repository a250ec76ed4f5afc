/*
 * Lets the user pick an insurance plan and one of its sub classes from the menu's class JSON,
 * shows the chosen price, and moves on to Asuransi3a. onCreate parses the JSON into parallel
 * arrays indexed [plan][sub class]. Two dropdowns tagged D1 and D2 report back through OnOk, which
 * updates sppos, debetpos and the total. The next button, or OnLogined after a login dialog, opens
 * Asuransi3a at once with an empty trxid when the menu action is SUBMIT. For any other action it
 * first runs Booked, which books the selected item and passes the returned transaction id along.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Asuransi2 extends LeftSideMenuActivity {
	/**
	 * These arrays run parallel with debet: each row is one plan and each column one sub class, so
	 * [sppos][debetpos] selects the same entry in all four.
	 */
	private String[][] classamount, skuid;
	private int[][] classprice;

	/**
	 * Runs the booking off the UI thread. execute must get the session token as its third
	 * argument; the first two are not read here.
	 */
	class Booked extends AsyncTask<String, Integer, CheckRegistration> {

		@Override
		protected void onPostExecute(CheckRegistration booking) {
			HideProgressDialog();
			// On success the next screen opens only when a transaction id came back; with a null
			// id the task ends with no message. sppos and debetpos are read as they are when the
			// task finishes, not when it started.
			if (booking.getErrorCode() == 0) {
				if(booking.getTrxId() != null) {
					Intent i = new Intent(Asuransi2.this, Asuransi3a.class);
					i.putExtra("menu", menu);
					i.putExtra("pos1", sppos);
					i.putExtra("pos2", debetpos);
					i.putExtra("trxid", booking.getTrxId());
					startActivity(i);
				}
			} else {
					// 107 and 118 mean the session is no longer valid
					if ((booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1)
							|| (booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2)) {
						ShowDialogLogin();
					} else {
						ShowDialogRespon(booking.ErrorMessage(), booking.getErrorCode());
					}
				}
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected CheckRegistration doInBackground(String... params) {
			CheckRegistration booker = new CheckRegistration(Asuransi2.this);
			String session = params[2];
			// The amount and skuid come from the same [sppos][debetpos] cell whose price
			// updatetext shows as the total.
			booker.booking(session, "", MenuParser.TYPES[11], "", menu.operator, classamount[sppos][debetpos], skuid[sppos][debetpos], 1, String.valueOf(menu.action_index), null);
			return booker;
		}

	}

	private MenuParser.Menu menu;

	private int sppos = 0;
	private String[] splist = null;

	private int debetpos = 0;
	private String[] debetlist = null;

	private String[][] debet;

	private ImageButton spinnerbtn;

	private ImageButton debetbtn;
	private TextRoboto spinnertxt;
	private TextRoboto debettxt;
	private TextRoboto ttext;

	private void updatetext() {
		// The int price is turned into a string before formatting, so the placeholder entry shows
		// 0.
		int totalprice = classprice[sppos][debetpos];
		ttext.setText(ConvertToRupiah(String.valueOf(totalprice)));
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
		showPageWithoutMenu(R.layout.asuransi2);

		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);

		ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_insurance);
		TextRoboto titleheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		titleheader.setText(R.string.homeinsurance);

		TextRoboto price1 = (TextRoboto) findViewById(R.id.price1);
		price1.setText(menu.name);

		TextRoboto price2 = (TextRoboto) findViewById(R.id.price2);
		price2.setText(menu.caption);

		sppos = 0;
		try {
			JSONArray cls1 = new JSONArray(menu.classjson);
			// An empty plan list goes to the same fallback as malformed JSON.
			if (cls1.length() == 0) {
				throw new JSONException("no class");
			}
			splist = new String[cls1.length()];
			debet = new String[cls1.length()][];
			classprice = new int[cls1.length()][];
			classamount = new String[cls1.length()][];
			skuid = new String[cls1.length()][];
			for (int i = 0; i < cls1.length(); i++) {
				JSONObject clsitem1 = cls1.getJSONObject(i);
				splist[i] = clsitem1.getString("name");

				JSONArray cls2 = new JSONArray(clsitem1.getString("sub_class"));
				// A plan with no sub classes still gets one slot, filled below with the str_nolist
				// placeholder and price 0. When sub classes exist, the loop overwrites that slot
				// with entry 0.
				int n = Math.max(cls2.length(), 1);
				debet[i] = new String[n];
				classprice[i] = new int[n];
				classamount[i] = new String[n];
				skuid[i] = new String[n];
				debet[i][0] = getResources().getString(R.string.str_nolist);
				classprice[i][0] = 0;
				classamount[i][0] = "";
				skuid[i][0] = "";
				for (int j = 0; j < cls2.length(); j++) {
					JSONObject clsitem2 = cls2.getJSONObject(j);
					debet[i][j] = clsitem2.getString("name");
					classprice[i][j] = clsitem2.getInt("price");
					classamount[i][j] = clsitem2.getString("amount");
					skuid[i][j] = clsitem2.getString("skuid");
				}
			}
		} catch (JSONException e) {
			// Any parse error replaces every array with a single placeholder plan and sub class,
			// even if some plans were already read. This keeps the indices 0,0 used below valid.
			debet = new String[1][1];
			classprice = new int[1][1];
			classamount = new String[1][1];
			skuid = new String[1][1];
			splist = new String[1];
			debet[0][0] = getResources().getString(R.string.str_nolist);
			classprice[0][0] = 0;
			classamount[0][0] = "";
			skuid[0][0] = "";
			splist[0] = getResources().getString(R.string.str_nolist);
		}

		spinnertxt = (TextRoboto) findViewById(R.id.spinnertxt);
		spinnertxt.setText(splist[sppos]);
		spinnertxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowDropdownList("D1", R.drawable.head_insurance, getResources().getString(R.string.str_plan), splist);
			}

		});
		spinnerbtn = (ImageButton) findViewById(R.id.spinnerbtn);
		spinnerbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDropdownList("D1", R.drawable.head_insurance, getResources().getString(R.string.str_plan), splist);
			}
		});

		debetpos = 0;
		// debetlist always points at the current plan's row, so the D2 dropdown lists only that
		// plan's sub classes.
		debetlist = debet[sppos];
		debettxt = (TextRoboto) findViewById(R.id.debettxt);
		debettxt.setText(debetlist[debetpos]);
		debettxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowDropdownList("D2", R.drawable.head_insurance, getResources().getString(R.string.str_debet), debetlist);
			}

		});
		debetbtn = (ImageButton) findViewById(R.id.debetbtn);
		debetbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowDropdownList("D2", R.drawable.head_insurance, getResources().getString(R.string.str_debet), debetlist);
			}
		});

		ttext = (TextRoboto) findViewById(R.id.total);
		updatetext();

		TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IxviLinApp.showhome = 2;
				finish();
			}
		});
		TombolRoboto nextbtn = (TombolRoboto) findViewById(R.id.nextbutton);
		nextbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (haveNetworkConnection()) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Asuransi2.this);
					if (!IxviLinApp.isLogin(prefs)) {
						ShowDialogLogin();
					} else {
						// SUBMIT skips booking and opens the next screen with an empty trxid; any
						// other action books first through Booked.
						if (menu.action.equals("SUBMIT")) {
							Intent i = new Intent(Asuransi2.this, Asuransi3a.class);
							i.putExtra("menu", menu);
							i.putExtra("pos1", sppos);
							i.putExtra("pos2", debetpos);
							i.putExtra("trxid", "");
							startActivity(i);
						} else {
							Booked bk = new Booked();
							bk.execute("book", "", prefs.getString("session", ""));
						}
					}
				} else {
					ShowDialogRespon(getResources().getString(R.string.error_network), 1);
				}
			}
		});
	}

	@Override
	public void OnOk(String tag, String value, String message) {
		// A null or empty tag or value leaves the selection unchanged, but the call is still
		// passed to the superclass.
		if (tag != null && tag.length() > 0 && value != null && value.length() > 0) {
			if (tag.equalsIgnoreCase("D1")) {
				// The value is the chosen index into splist; Integer.valueOf throws on non-numeric
				// text.
				sppos = Integer.valueOf(value);
				spinnertxt.setText(splist[sppos]);
				// The sub class index resets to 0 because the new plan may have fewer entries. For
				// example, debetpos 2 from a plan with three sub classes would be out of range for
				// a plan with one.
				debetpos = 0;
				debetlist = debet[sppos];
				debettxt.setText(debetlist[debetpos]);
				updatetext();
			} else if (tag.equalsIgnoreCase("D2")) {
				debetpos = Integer.valueOf(value);
				debettxt.setText(debetlist[debetpos]);
				updatetext();
			}
		}
		super.OnOk(tag, value, message);
	}

	@Override
	public void OnLogined() {
		// Resumes the next-button action once a login dialog succeeds, using the same SUBMIT
		// split.
		if (menu.action.equals("SUBMIT")) {
			Intent i = new Intent(this, Asuransi3a.class);
			i.putExtra("menu", menu);
			i.putExtra("pos1", sppos);
			i.putExtra("pos2", debetpos);
			i.putExtra("trxid", "");
			startActivity(i);
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Booked bk = new Booked();
			bk.execute("book", "", prefs.getString("session", ""));
		}
		super.OnLogined();
	}
}
