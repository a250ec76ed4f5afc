/*
 * Lets the user pick one entry from a list supplied by the caller and returns it as an activity
 * result. The Intent supplies parallel arrays: idlist holds the values returned and viewlist the
 * labels shown. It also supplies a type that selects the header icon and title, and a phone number
 * that is echoed back. 200 ms after onCreate the rows are added one at a time, each row's slide-in
 * animation adding the next when it ends. A tap returns RESULT_OK with idslctd, phonenumber, type,
 * and denom and price set to "0"; back or the exit button closes the screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilin.layout.TextRoboto;

public class ConfirmNom extends ActivityWithService {
	
	/**
	 * Index of the next row to add. After the delayed start, only the animation listener advances
	 * it.
	 */
	private int posmenu = 0;
	/**
	 * Must be at least as long as viewlist, since the row count comes from viewlist and each row
	 * reads idlist at the same index.
	 */
	private String[] idlist;
	private String[] viewlist;
	private LinearLayout list;
	private String type = "";
	private String phonenumber;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Called before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A color of 0 is fully transparent, so the screen beneath shows around the dialog layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		idlist = getIntent().getStringArrayExtra("idlist");
		viewlist = getIntent().getStringArrayExtra("viewlist");
		type =getIntent().getStringExtra("type");
		phonenumber = getIntent().getStringExtra("phonenumber");

		setContentView(R.layout.confirmnom);
		TextRoboto texttitle =(TextRoboto)findViewById(R.id.title);
		
		ImageView button_exit = (ImageView) findViewById(R.id.button_exit);
		button_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView img=(ImageView) findViewById(R.id.hdicon);
		// type may be a named prefix or a numeric code in string form. The string "5" takes the
		// GAME branch and "8" the TOPUP branch. "9", "15", the two other-payment types and
		// "PAYMENT_TYPE" each get their own branch, and anything else gets the bill icon with an
		// empty title.
		if (type.startsWith("GAME") || type.equals(String.valueOf(5))) {
			img.setImageResource(R.drawable.hd_gameblue);
			if(type.equals("GAME_VOUCHER_SUB")){
				texttitle.setText("Choose Game Voucher");
			}
			else{
				texttitle.setText("Choose Nominal");
			}
		} else {
			if (type.startsWith("TOPUP") || type.equals(String.valueOf(8))) {
				if(type.equals("TOPUP_INTER_COUNTRY")){
					texttitle.setText("Choose Country");
				}else if(type.equals("TOPUP_INTER_CARIER")){
					texttitle.setText("Choose Carier");
				}else{
				texttitle.setText("Choose Nominal");}
				img.setImageResource(R.drawable.hd_phoneblue);
			} else if (type.equals(String.valueOf(9))) {
				img.setImageResource(R.drawable.ic_bill_small_blue);
				texttitle.setText("Choose Operator Service");
			} else if (type.equals(String.valueOf(15))) {
				img.setImageResource(R.drawable.ic_bill_small_blue);
				texttitle.setText("");
			} else if (type.equals("TYPE_OTHER_PAYMENT_BUILDING") || type.equals("TYPE_OTHER_PAYMENT_AREA")) {
				if(type.equals("TYPE_OTHER_PAYMENT_BUILDING")){
					texttitle.setText("Choose Building");
				}else if(type.equals("TYPE_OTHER_PAYMENT_AREA")){
					texttitle.setText("Choose Area");
				}
			} else if (type.equals("PAYMENT_TYPE")) {
				texttitle.setText("Choose Payment Method");
				img.setImageResource(R.drawable.ic_card);
			} else {
				img.setImageResource(R.drawable.ic_bill_small_blue);
				texttitle.setText("");
			}
		}
		
		list = (LinearLayout) findViewById(R.id.listscreen);
		if (list.getChildCount() > 0) {
			list.removeAllViews();
		}
				
		Handler mHandler = new Handler();
		// The first row appears 200 ms after onCreate. With an empty viewlist, addToList adds
		// nothing and the list stays empty.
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
		// Ends the chain once posmenu reaches viewlist.length. For two entries, calls with posmenu
		// 0 and 1 add rows and the call with 2 adds nothing.
		if (posmenu < viewlist.length) {
			View convertView = LayoutInflater.from(this).inflate(R.layout.layout_listitem, null);
			// The row keeps its id as its tag, because posmenu has already advanced past it by the
			// time it is tapped.
			convertView.setTag(idlist[posmenu]);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String idslctd = (String) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("idslctd", idslctd);
					intent.putExtra("phonenumber", phonenumber);
					// denom and price are always "0" from this screen; only idslctd differs
					// between rows.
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
		// Set before super.onBackPressed() finishes the activity, so the caller receives a cancel
		// result.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
}
