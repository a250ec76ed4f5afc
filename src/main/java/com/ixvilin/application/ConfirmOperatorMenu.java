/*
 * Presents a list of caller-supplied labels and hands back the id behind the one the user taps.
 * The ids and labels arrive in the Intent as parallel arrays, together with a type and phone
 * number that are copied into the result unchanged. Rows are revealed one by one: a 200 ms delayed
 * start adds row 0, and each row's animation end increments posmenu and adds the next. Selecting a
 * row finishes with RESULT_OK, and back finishes with RESULT_CANCELED.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.utils.AnimActivity;

public class ConfirmOperatorMenu extends AnimActivity {
	
	private int posmenu = 0;
	/**
	 * Entry i is the id returned when the row labeled viewlist[i] is tapped.
	 */
	private String[] idlist;
	private String[] viewlist;
	private LinearLayout list;
	private String type = "";
	private String phonenumber;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested ahead of setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Colour 0 is fully transparent, so only the inflated layout is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		idlist = getIntent().getStringArrayExtra("idlist");
		viewlist = getIntent().getStringArrayExtra("viewlist");
		type =getIntent().getStringExtra("type");
		phonenumber = getIntent().getStringExtra("phonenumber");
		setContentView(R.layout.confirmnom);
			
		list = (LinearLayout) findViewById(R.id.listscreen);
		if (list.getChildCount() > 0) {
			list.removeAllViews();
		}
		
		
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() { 
			@Override 
			public void run() {
				posmenu = 0;
				addToList();
			}
		}, 200);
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
			addToList();
		}
		
	};
	
	private void addToList() {
		// The bound check is the chain's only stop. For an empty viewlist, the first call adds
		// nothing and no animation ever starts.
		if (posmenu < viewlist.length) {
			View convertView = LayoutInflater.from(this).inflate(R.layout.layout_listitem, null);
			// Tagging the row with its id lets the click handler work without posmenu, which keeps
			// advancing as rows are added.
			convertView.setTag(idlist[posmenu]);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String idslctd = (String) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("idslctd", idslctd);
					intent.putExtra("phonenumber", phonenumber);
					// Fixed at "0" here; the caller tells rows apart only by idslctd.
					intent.putExtra("denom", "0");
					intent.putExtra("price", "0");
					intent.putExtra("type", type);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			
			TextRoboto menutext = (TextRoboto) convertView.findViewById(R.id.itemtext);
			menutext.setText(viewlist[posmenu]);
			
			list.addView(convertView);
			
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_inright);
			animation.setAnimationListener(animlisten);
			convertView.startAnimation(animation);
		}
	}
	
		@Override
		public void onBackPressed() {
			// Cancel is recorded first, so the caller does not see a stale or missing result.
			setResult(Activity.RESULT_CANCELED);
			super.onBackPressed();
		}
}
