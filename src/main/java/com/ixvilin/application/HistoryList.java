/*
 * Shows the user's transaction history. The first start with nothing loaded, or a tap on the
 * header's right button, checks the login and then runs a HistoryLoader; it fetches the list
 * through CheckRegistration on a worker thread, parses each JSON entry into a Cart and reports
 * back on the UI thread. On success the rows are rebuilt one at a time: each row is inflated,
 * added and animated, and the animation listener adds the next row when that animation ends, with
 * posmenu as the cursor and curanim marking the newest animation. Tapping a row copies its fields
 * into IxviLinApp.lastTrx and opens ReceiptPage.
 */
package com.ixvilin.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.ConnectionActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryList extends ConnectionActivity {
	
	/**
	 * Container for the history rows; refreshlist looks it up, so it must run before any addToList
	 * call.
	 */
	private LinearLayout list;
	/**
	 * Index of the next Cart to show; refreshlist resets it to 0 and the animation listener
	 * advances it.
	 */
	private int posmenu = 0;
	/**
	 * Stays null until a loader delivers a parsed list; onStart uses that null to decide whether
	 * to fetch.
	 */
	private ArrayList<Cart> carts = null;
	/**
	 * Newest row animation; the listener compares against it so that only the current chain
	 * advances.
	 */
	private Animation curanim = null;
	
	// Appends the next history row once the previous one has finished sliding in
	private Animation.AnimationListener animlisten = new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {
            }
        @Override public void onAnimationRepeat(Animation animation) {
            }
        @Override public void onAnimationEnd(Animation animation) {
        	// After refreshlist clears the rows and starts a new chain, an animation from the old
        	// chain can still end; without this check it would bump posmenu and skip or repeat
        	// rows.
        	if (animation != curanim)
        		return;
        	posmenu++;
        	addToList();
        }
    };
	

	
	/**
	 * Without a stored login it prompts to log in instead of fetching; otherwise it creates a new
	 * loader, as an AsyncTask instance can execute only once.
	 */
	private void RefreshHistory(Context ctx) {
		SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(ctx);
		if (!IxviLinApp.isLogin(prfs)) {
			ShowDialogLogin();
		} else {
			HistoryLoader mLoader = new HistoryLoader();
			mLoader.execute();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        showPageWithoutMenu(R.layout.listhistory);
        
        ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
        ImageView image = (ImageView) tabBar.findViewById(R.id.imgheader);
        image.setImageResource(R.drawable.ic_hd_history);
        
        TextRoboto tbar = (TextRoboto) tabBar.findViewById(R.id.titleheader);
        tbar.setText(R.string.menu_history);
        ImageButton rightimg = (ImageButton) tabBar.findViewById(R.id.button_right_menu);
        rightimg.setImageResource(R.drawable.ic_quick_repeat);
        rightimg.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		RefreshHistory(HistoryList.this);
        	 }
        });
        
    }
	
	@Override
	protected void onStart() {
		// Returning to this screen after a successful load does not fetch again; only while carts
		// is still null does start trigger a request.
		if (carts==null) {
			RefreshHistory(this);
		}
		super.onStart();
	}

	@Override
	public void OnOk(String title, String message, String reqcode) {
		// Closes this screen, then passes the dialog result on to the superclass handler.
		finish();
		super.OnOk(title, message, reqcode);
	}

	@Override
    public void onBackPressed() {
    
        super.onBackPressed();
    }
	
	/**
	 * Swaps the empty message for the scroll view, removes old rows and restarts the row chain at
	 * index 0 with no current animation.
	 */
	private void refreshlist() {
		
		TextRoboto emptylist = (TextRoboto) findViewById(R.id.emptylist);
  		emptylist.setVisibility(View.GONE);
		
		ScrollView mainscroll = (ScrollView) findViewById(R.id.mainscroll);
  		mainscroll.setVisibility(View.VISIBLE);
  		list = (LinearLayout) findViewById(R.id.listscreen);
  		if(list.getChildCount() > 0) {
  			list.removeAllViews();
  		}
  		
  		posmenu = 0;
  		curanim = null;
  		addToList();
	}
	
	/**
	 * The loaded field carries the parsed list from doInBackground to onPostExecute, where carts
	 * is replaced on the UI thread.
	 */
	class HistoryLoader extends AsyncTask<Void, Void, CheckRegistration> {

		private ArrayList<Cart> loaded = null;

		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
	   	}
		
		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			// When the request returned no JSON, loaded stays null and carts keeps its previous
			// rows.
			if (loaded!=null) {
				carts = loaded;
			}
			if (result.getErrorCode()==0) {
				refreshlist();
			} else if (result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1 || result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2) {
				ShowDialogLogin();
			}  else if (result.getErrorCode()==IxvilinAPI.ERROR_DATA_NOT_FOUND1 || result.getErrorCode()==IxvilinAPI.ERROR_DATA_NOT_FOUND2) {
	        	ScrollView mainscroll = (ScrollView) findViewById(R.id.mainscroll);
	        	mainscroll.setVisibility(View.GONE);
	        	TextRoboto emptylist = (TextRoboto) findViewById(R.id.emptylist);
	        	emptylist.setVisibility(View.VISIBLE);
	        	emptylist.setText(result.ErrorMessage());
			} else {
				ShowDialogRespon(result.ErrorMessage(),result.getErrorCode());    		
			}
		}

		@Override
		protected CheckRegistration doInBackground(Void... params) {
			SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(HistoryList.this);	
			CheckRegistration reglist = new CheckRegistration(HistoryList.this);
			// The session saved in preferences is sent with the request; a null result skips
			// parsing and the CheckRegistration error state is returned as is.
			JSONArray json = reglist.gettrxlist(myPref.getString("session", ""),"STATUS",2,"");
			if (json!=null) {
				// A fresh list is filled here and replaces carts on the UI thread, so a repeated
				// fetch replaces rows instead of adding to them.
				loaded = new ArrayList<Cart>();
				try {
					for (int i=0; i<json.length(); i++) {
						JSONObject language = json.getJSONObject(i);
						Cart usr = new Cart();
						usr.trxType = language.getString("title");
						usr.trxStatus = language.getString("info");
						usr.trxReqDate = language.getString("request_date");
						usr.trxOrderid = language.getString("trxid");
						usr.trxPaid = language.getString("paid_to");
						usr.trxName = language.getString("paid_name");
						usr.trxMMYY = language.getString("paid_priode");
						usr.trxQuantity = language.getString("quantity");
						usr.trxAmount = language.getString("total");
						usr.trxProcDate = language.getString("process_date");
						usr.trxToken = language.getString("paid_token");
						usr.trxScreen = language.getString("screen");
						usr.trxDenom = language.getString("denom");
						loaded.add(usr);
					}
				} catch (JSONException e) {
					// One missing key stops parsing and reports error 2. Rows parsed before it
					// still go to carts.
					reglist.setErrorcode(2);
					reglist.SetErrorMessage(getResources().getString(R.string.error_data));
				}
			}
			return reglist;
		}
	 }
	
	/**
	 * Adds the row for carts[posmenu] and does nothing once posmenu reaches the size, which ends
	 * the chain. With three carts, rows 0, 1 and 2 each appear after the previous one finishes
	 * sliding in, and at posmenu 3 nothing more is added.
	 */
	private void addToList() {
		if (posmenu <carts.size() ) {
			final Cart cartlist = carts.get(posmenu);
  			View convertView = LayoutInflater.from(this).inflate(R.layout.layout_listhistory, null);
  			convertView.setTag(cartlist);
  			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Cart carts = (Cart) v.getTag();
					// lastTrx is filled before ReceiptPage starts; the denomination is passed through
					// ConvertToRupiah, the total stays digits for the receipt to format.
					IxviLinApp.lastTrx.setData(carts.trxStatus, carts.trxReqDate, carts.trxOrderid, carts.trxType, carts.trxPaid, carts.trxName, carts.trxMMYY, carts.trxQuantity, ConvertToRupiah(carts.trxDenom), carts.trxProcDate, carts.trxToken, "");
  					IxviLinApp.lastTrx.trxScreen = carts.trxScreen;
  					IxviLinApp.lastTrx.totalprice = carts.trxAmount;
  					IxviLinApp.lastTrx.operator = carts.trxType;
					Intent rcpt = new Intent(HistoryList.this, ReceiptPage.class);
					rcpt.putExtra("home", 0);
					startActivity(rcpt);
				}
			});

			TextRoboto lbldate = (TextRoboto) convertView.findViewById(R.id.date);
			TextRoboto title = (TextRoboto) convertView.findViewById(R.id.title);
			TextRoboto nickname = (TextRoboto) convertView.findViewById(R.id.paidto);
			TextRoboto lblnumber = (TextRoboto) convertView.findViewById(R.id.price);
			// Date label is built from two slices of the process date, on two lines
			String mmyy = cartlist.trxProcDate.substring(8, 11).toUpperCase();
			mmyy += "\n  ";
			// The second line holds characters 5 and 6 of the process date, after a line break and
			// two spaces.
			mmyy += cartlist.trxProcDate.substring(5, 7);
			lbldate.setText(mmyy);
			title.setText(cartlist.trxType);
			nickname.setText(cartlist.trxPaid);
			lblnumber.setText(ConvertToRupiah(cartlist.trxAmount));

  			// The row is attached before its animation starts, and curanim is set first so the
  			// listener recognises this animation when it ends.
  			list.addView(convertView);	  
  			Animation menuanim = AnimationUtils.loadAnimation(this, R.anim.view_inright);
  			menuanim.setAnimationListener(animlisten);  
  			curanim = menuanim;
  			convertView.startAnimation(menuanim);

		}	
	}
	
	/**
	 * One history entry, holding each JSON field as a string without conversion.
	 */
	private class Cart {
		String trxType;
		String trxStatus;
		String trxReqDate;
		String trxOrderid;
		String trxPaid;
		String trxName;
		String trxMMYY;
		String trxQuantity;
		String trxAmount;
		String trxProcDate;
		String trxToken;
		String trxScreen;
		String trxDenom;
	}	
}
