/*
 * Shows a searchable list of streets for one outlet and returns the tapped street's id to the
 * caller. onCreate reads the type, the outlet id and the header text from the Intent, then wires
 * up the search box. onStart loads three parallel street arrays once from the local database.
 * After a 200 ms delay it starts a chain in which each row's slide-in animation, when it ends,
 * adds the next row. posmenu is the shared index for both that chain and the search filter.
 * Tapping a row sets RESULT_OK with extra "idslctd" and finishes; back sets RESULT_CANCELED.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.utils.JSonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmMapBuildingBkp extends FragmentActivity {
	
	/**
	 * Index into the street arrays of the next row to add. Both the animation chain and the search
	 * filter set and advance it.
	 */
	private int posmenu = 0;
	private String type, outletid = "";
	/**
	 * idstreet, namestreet and namelocation are filled together in onStart, so entry i of each
	 * describes the same street.
	 */
	private String[] idstreet = null;
	private String[] namestreet = null;
	private String[] namelocation = null;
	private EditRoboto search = null;
	private LinearLayout list = null;

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed(), which finishes the activity, so the caller receives a
		// cancel result.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Hides any keyboard opened by the search box, whichever way the activity finishes: a row
		// tap or back.
		InputMethodManager imm = (InputMethodManager) getSystemService( Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.overridePendingTransition(R.anim.activity_inright, R.anim.activity_out);
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra("type");
		outletid = getIntent().getStringExtra("oid");
		String msg = getIntent().getStringExtra("msg");
		View app = LayoutInflater.from(this).inflate(R.layout.confirmmapbuilding, null);
		setContentView(app);
		
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		ImageButton btnSlide = (ImageButton) tabBar.findViewById(R.id.button_left_menu);
		btnSlide.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
		// Any type starting with "FOOD" gets the food header icon; every other value gets the bill
		// icon.
		if (type.startsWith("FOOD")) {
			imgheader.setImageResource(R.drawable.ic_hd_food);
		} else {
			imgheader.setImageResource(R.drawable.ic_hd_bill);
		}
		
		TextRoboto titleheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		titleheader.setText(msg);
		
		search = (EditRoboto) app.findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (list.getChildCount() > 0) list.removeAllViews();
				
				// Rebuild the list with the streets whose name contains the search text
				posmenu = 0;
				// Unlike onStart, this loop adds every matching row at once without animation, so
				// the loop itself advances posmenu. Matching is case-insensitive: typing "JAL"
				// keeps a street named "jalan raya".
				while(posmenu < namestreet.length) {
					// An empty search box puts every street back in the list.
					if (search.getText().length() == 0) {
						addToList(false);	
					} else {
						String keyword = search.getText().toString().toLowerCase();
						String streetName = namestreet[posmenu].toLowerCase();
						if (streetName.contains(keyword))
							addToList(false);	
					}
					posmenu++;
				}
			}
		});
		
		list = (LinearLayout) app.findViewById(R.id.listscreen);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Streets are loaded only on the first onStart; later starts reuse the arrays and only
		// rebuild the rows.
		if (idstreet == null || namestreet == null) {
			MSakudb db = MSakudb.instance();
			db.openRead();
			// Only the first cursor row is read. Its column 1 holds a JSON array of objects with
			// keys st_id, st_name and st_location, and a missing key becomes "" through the
			// default passed to JSonUtil.getString.
			Cursor cursor = db.getstreets(outletid);
			if (cursor.moveToNext()) {
				try {
					JSONArray streets = new JSONArray(cursor.getString(1));
					idstreet = new String[streets.length()];
					namestreet = new String[streets.length()];
					namelocation = new String[streets.length()];
					
					for(int i=0; i < streets.length(); i++) {
						JSONObject street = streets.getJSONObject(i);
						idstreet[i] = JSonUtil.getString(street, "st_id", "");
						namestreet[i] = JSonUtil.getString(street, "st_name", "");
						namelocation[i] = JSonUtil.getString(street, "st_location", "");
					}
				}catch (JSONException e) {
					// Unparsable JSON falls back to a single row showing the "no list" string with
					// an empty id, so tapping it returns "" as idslctd.
					idstreet = new String[1];
					namestreet = new String[1];
					namelocation = new String[1];
					idstreet[0] = "";
					namestreet[0] = getResources().getString(R.string.str_nolist); 
				}
			} else {
				// When the outlet has no database row, the list gets the same single placeholder
				// row.
				idstreet = new String[1];
				namestreet = new String[1];
				namelocation = new String[1];
				idstreet[0] = "";
				namestreet[0] = getResources().getString(R.string.str_nolist);
				namelocation[0] = "";
			}
			cursor.close();
			db.close();
		}
		
		// Removes rows left from an earlier start before the chain re-adds them from index 0.
		if (list.getChildCount() > 0) list.removeAllViews();
		
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() { 
			@Override 
			public void run() {
				// posmenu is reset inside the runnable, at the moment the chain starts, not when
				// it is scheduled.
				posmenu = 0;
				addToList(true);
			}
		}, 200);
	}
	
	/**
	 * Adds the row at posmenu only if that index is in range, which is how the animated chain
	 * stops. With withanim true, the animation listener increments posmenu and calls this again.
	 * For three streets, rows 0, 1 and 2 appear one after another and the fourth call adds
	 * nothing.
	 */
	private void addToList(boolean withanim) {
		if (posmenu < namestreet.length) {
			View convertView = LayoutInflater.from(this).inflate(R.layout.layout_listitem2, null);
			// The street id travels with the row as its tag, because posmenu has moved on by the
			// time a row is tapped.
			convertView.setTag(idstreet[posmenu]);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String idslctd = (String) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("idslctd", idslctd);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			
			TextRoboto menutext = (TextRoboto) convertView.findViewById(R.id.itemtext);
			menutext.setText(namestreet[posmenu]);
			
			TextRoboto menutextlocation = (TextRoboto) convertView.findViewById(R.id.itemtextlocation);
			menutextlocation.setText(namelocation[posmenu]);
			
			list.addView(convertView);
			if (withanim) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_inright);
				animation.setAnimationListener(animlisten);
				convertView.startAnimation(animation);
			}
		}
	}

	// Each finished slide-in animation adds the next row
	private AnimationListener animlisten = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			posmenu++;
			addToList(true);
		}
		
	};
}
