/*
 * A pop-up list that returns the index of the tapped row. Rows from the "viewlist" extra slide in
 * one at a time, each added when the previous row's animation ends. A tap sets RESULT_OK with
 * "idslctd" as the row's position in text and closes; back sets RESULT_CANCELED.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.utils.AnimActivity;

public class ConfirmDrop extends AnimActivity {
	private LinearLayout list;
	private String[] viewlist;
	private int posmenu = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The header icon and title change only when the "img" extra differs from IxviLinApp.imgid.
		// Otherwise the layout's defaults stay and msg is not shown.
		int img = 	getIntent().getIntExtra("img",IxviLinApp.imgid);			
		String msg = 	getIntent().getStringExtra("msg");
		viewlist = 	getIntent().getStringArrayExtra("viewlist");
		
		setContentView(R.layout.confirmnom);
		if(img != IxviLinApp.imgid){
			ImageView hdicon = (ImageView)findViewById(R.id.hdicon);
			hdicon.setImageResource(img);
			TextRoboto title = (TextRoboto)findViewById(R.id.title);
			title.setText(msg);
		}
				
		list = (LinearLayout)findViewById(R.id.listscreen);
		if( list.getChildCount() > 0 )
			list.removeAllViews();
		
		Handler mHandler = new Handler();
		// posmenu is reset and the first row is added after 200 ms.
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
			// Advancing here ties each new row to the end of the previous row's animation.
			posmenu++;
			addToList();
		}
		
		@Override public void onAnimationRepeat(Animation animation) {}
		@Override public void onAnimationStart(Animation animation) {}
	};
	
	private void  addToList(){
		
		// An empty viewlist adds no rows.
		if(posmenu < viewlist.length){
			View convertView = LayoutInflater.from(ConfirmDrop.this).inflate(R.layout.layout_listitem, null);
			// The tag is the row position as text, for example "2" for the third row, and it is
			// returned unchanged as "idslctd".
			convertView.setTag(String.valueOf(posmenu));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					String idslctd = (String)v.getTag();
					
					Intent intent = new Intent();
					intent.putExtra("idslctd", idslctd);
					
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			
			TextRoboto menutext = (TextRoboto)convertView.findViewById(R.id.itemtext);
			menutext.setText(viewlist[posmenu]);
			list.addView(convertView);
			
			Animation animation = AnimationUtils.loadAnimation(ConfirmDrop.this, R.anim.view_inright);  
			animation.setAnimationListener(animlisten);
			convertView.startAnimation(animation);
		}
	}
	
	@Override
	public void onBackPressed() {
		// No intent is attached, so the caller gets RESULT_CANCELED with no selection.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
}
