/*
 * A pop-up list of choices. The rows from the "viewlist" extra slide in one at a time, and each
 * new row is added when the previous row's animation ends. Tapping a row returns its matching
 * "idlist" entry, with the phone number and type passed back and fixed "0" denom and price. idlist
 * needs at least as many entries as viewlist.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilin.layout.TextRoboto;

public class ConfirmArea extends ActivityWithService {
	private LinearLayout list;
	private String[] idlist, viewlist;
	private String phonenumber;
	private String type="";
	private int posmenu = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A color value of 0 is fully transparent, so the screen behind shows around the layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		idlist = 	getIntent().getStringArrayExtra("idlist");
		viewlist = 	getIntent().getStringArrayExtra("viewlist");
		type = 		getIntent().getStringExtra("type");
		phonenumber = getIntent().getStringExtra("phonenumber");
		setContentView(R.layout.confirmarea);
		
		ImageView button_exit = (ImageView)findViewById(R.id.button_exit);
		button_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfirmArea.this.finish();
			}
		});
		
		list = (LinearLayout)findViewById(R.id.listscreen);
		if( list.getChildCount() > 0 )
			list.removeAllViews();
		
		// The first row is added 200 ms after creation; posmenu is reset so the chain starts at
		// index 0.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				posmenu = 0;
				addToList();				
			}
		}, 200);
	}
	
	private Animation.AnimationListener animlisten = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Each finished animation moves to the next index, so rows appear in order and never
			// overlap.
			posmenu++;
			addToList();
		}
		
		@Override public void onAnimationRepeat(Animation animation) {}
		@Override public void onAnimationStart(Animation animation) {}
	};
	
	private void  addToList(){
		
		// The chain stops once posmenu reaches viewlist.length; an empty array shows no rows.
		if(posmenu < viewlist.length){
			View convertView = LayoutInflater.from(ConfirmArea.this).inflate(R.layout.layout_listitem, null);
			// The tag carries the id at the same index, for example idlist[2] for the third row,
			// and the click reads it back.
			convertView.setTag(idlist[posmenu]);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					String idslctd = (String)v.getTag();
					
					Intent intent = new Intent();
					intent.putExtra("idslctd", idslctd);
					intent.putExtra("phonenumber", phonenumber);
					intent.putExtra("denom", "0");
					intent.putExtra("price", "0");
					intent.putExtra("type", type);
					
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			
			TextRoboto menutext = (TextRoboto)convertView.findViewById(R.id.itemtext);
			menutext.setText(viewlist[posmenu]);
			list.addView(convertView);
			Animation animation = AnimationUtils.loadAnimation(ConfirmArea.this, R.anim.view_inright);  
			animation.setAnimationListener(animlisten);
			convertView.startAnimation(animation);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result is set to RESULT_CANCELED before closing, so back returns no choice.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
}
