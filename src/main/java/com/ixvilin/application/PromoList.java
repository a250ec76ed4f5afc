/*
 * Shows the logged-in user's redeemable promo carts as a list whose rows slide in one after
 * another. When the activity starts, and when the header's right button is tapped,
 * RefreshPendingList checks login and runs a PaymentGateWay task. That task fetches carts in the
 * background, then fills the list, shows an empty message, asks for login or shows an error. Rows
 * are added in a chain: the end of each row's animation adds the next row, using the shared fields
 * carts, posmenu, curanim and list. A row's button opens PromoDetail for that cart.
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
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;

public class PromoList extends LeftSideMenuActivity{
	/**
	 * Holds the carts from the last successful fetch and stays null until then, so addToList may
	 * only run after onPostExecute has set it.
	 */
	private CheckRegistration.Cart[] carts=null;
	/**
	 * Index of the next cart to add; refreshlist sets it back to 0 before a new chain starts.
	 */
	private int posmenu=0;
	/**
	 * Animation of the row added last. The listener goes on only when the ending animation is this
	 * one, so a chain left over from an earlier refresh stops.
	 */
	private Animation curanim=null;
	private LinearLayout list=null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		showPageWithoutMenu(R.layout.listhistory);
		
		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
		ImageView header = (ImageView)tabBar.findViewById(R.id.imgheader);
		header.setImageResource(R.drawable.head_promo);
		TextRoboto title = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		title.setText(R.string.homegift);
		
		ImageButton rightimg = (ImageButton) tabBar.findViewById(R.id.button_right_menu);
		rightimg.setImageResource(R.drawable.ic_quick_repeat);
		rightimg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				RefreshPendingList(PromoList.this);
			}
	    });
		
		
	}
	
	@Override
	protected void onStart(){
		// Runs before super.onStart, so the list is fetched again each time the activity comes to
		// the foreground, for example when coming back from PromoDetail.
		RefreshPendingList(this);
		super.onStart();
	}
	
	@Override
	public void OnOk(String target, String caption, String msg){
		finish();
		super.OnOk(target, caption, msg);
	}
	
	/**
	 * With no login, the login dialog is shown and no request is sent. A new task is made on every
	 * call because an AsyncTask instance can execute only once.
	 */
	private void RefreshPendingList(Context ctx){
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ctx);
		if(!IxviLinApp.isLogin(setting)){
			ShowDialogLogin();
			return;
		}
		PaymentGateWay pay = new PaymentGateWay();
		pay.execute();
	}
	
	class PaymentGateWay extends AsyncTask<Void, Void, CheckRegistration>{

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}
		
		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			// Error code 0 means success: the carts are stored and the list is rebuilt, then the
			// cart count goes to IxviLinApp.PROMOPAYMENT_COUNT before updatePromoCount runs.
			if(result.getErrorCode()==0){
				carts = result.getCarts();
				refreshlist();
				IxviLinApp.PROMOPAYMENT_COUNT = carts.length;
				updatePromoCount();
			}else if(result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1 || result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2){
				ShowDialogLogin();
			}else if(result.getErrorCode()==IxvilinAPI.ERROR_DATA_NOT_FOUND1 || result.getErrorCode()==IxvilinAPI.ERROR_DATA_NOT_FOUND2){
				ScrollView mainscroll = (ScrollView)findViewById(R.id.mainscroll);
				mainscroll.setVisibility(View.GONE);
				TextRoboto emptylist = (TextRoboto)findViewById(R.id.emptylist);
				emptylist.setVisibility(View.VISIBLE);
				emptylist.setText(result.ErrorMessage());
				IxviLinApp.PROMOPAYMENT_COUNT = 0;
				updatePromoCount();
			}else{
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
			}
		}

		@Override
		protected CheckRegistration doInBackground(Void... params) {
			CheckRegistration result = new CheckRegistration(PromoList.this);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(PromoList.this);
			String session = settings.getString("session", "");
			// Sends a "REDEEM" request with the stored session ("" if none is saved);
			// onPostExecute reads the error code and carts from this object.
			result.cart(session, "REDEEM", MenuParser.TYPES[16], "", "", "", "", "", 0, "0", "", null);
			return result;
		}
		
	}
	
	private void refreshlist(){
		TextRoboto emptylist = (TextRoboto)findViewById(R.id.emptylist);
		emptylist.setVisibility(View.GONE);
		ScrollView mainscroll = (ScrollView)findViewById(R.id.mainscroll);
		mainscroll.setVisibility(View.VISIBLE);
		mainscroll.setBackgroundColor(getResources().getColor(R.color.white_background));
		list = (LinearLayout)findViewById(R.id.listscreen);
		// Clears the rows of an earlier fetch so that a refresh does not add them twice.
		if(list.getChildCount() > 0)
			(list).removeAllViews();
		
		posmenu=0;
		// With carts empty, no new animation is started, so curanim stays null and a still-running
		// animation from the old list cannot restart the chain.
		curanim=null;
		addToList();
	}
	
	private Animation.AnimationListener animlisten = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}
		public void onAnimationRepeat(Animation animation) {
		}
		public void onAnimationEnd(Animation animation) {
			if(animation!=curanim)
				return;
			// Example with 3 carts: row 0 is added by refreshlist, and the end of its animation
			// makes posmenu 1 and adds row 1. After row 2 ends, posmenu is 3, addToList adds
			// nothing and the chain stops.
			posmenu+=1;
			addToList();
		}
	};
	private void addToList(){
		if(posmenu<carts.length){
			final CheckRegistration.Cart cart = carts[posmenu];
			View convertView = LayoutInflater.from(this).inflate(R.layout.layout_listcart, null);
			TextRoboto txtName = (TextRoboto)convertView.findViewById(R.id.item_caption);
			TextRoboto txtAmount = (TextRoboto)convertView.findViewById(R.id.item_desc);
			TombolRoboto btnPay = (TombolRoboto)convertView.findViewById(R.id.btnpay);
			txtName.setText(cart.merchant);
			txtAmount.setText(cart.caption);
			btnPay.setText(R.string.str_redeem);
			
			// The cart is kept in the button's tag and read back from the clicked view in onClick.
			btnPay.setTag(cart);
			btnPay.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					CheckRegistration.Cart _cart = (CheckRegistration.Cart) v.getTag();
					Intent i = new Intent(PromoList.this, PromoDetail.class);
					i.putExtra("cart", _cart);
					i.putExtra("type", 2);//promo payment
					PromoList.this.startActivity(i);
				}
		    	
		    });
			
			list.addView(convertView);
			// Each row loads its own animation object, so the identity check against curanim in
			// the listener can tell this row's end from any other.
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_inright);
			animation.setAnimationListener(animlisten);
			curanim=animation;
			convertView.startAnimation(animation);
		
		}
	}
}
