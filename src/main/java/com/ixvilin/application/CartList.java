/*
 * Lists the logged-in user's payment carts, fetched from the server on every onStart and on each
 * tap of the header's right button. The fetch runs in the PaymentGateWay AsyncTask. Success stores
 * the carts, rebuilds the list and updates the shared cart count. A data-not-found code shows the
 * server message with a count of zero, and an invalid session opens the login dialog. Rows appear
 * one at a time: the end of each row's slide-in animation adds the next row, chained through
 * posmenu and currentAnim.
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

public class CartList extends LeftSideMenuActivity {

	/**
	 * Stays null until the first successful fetch; addToList is only reached after it is set.
	 */
	private CheckRegistration.Cart[] carts = null;
	private LinearLayout list;
	/**
	 * Index of the next cart to add to the list.
	 */
	private int posmenu = 0; 
	/**
	 * The animation of the row added last; only its end event continues the chain.
	 */
	private Animation currentAnim = null;

	private void RefreshPendingList(Context ctx){
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);

		// Without a login, no request is made and the login dialog is shown instead.
		if(!IxviLinApp.isLogin(sp) ){
			ShowDialogLogin();
		}else{
			PaymentGateWay pay = new PaymentGateWay();

			pay.execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPageWithoutMenu(R.layout.listhistory);
		
		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
		
		ImageView im = (ImageView) tabBar.findViewById(R.id.imgheader);
		im.setImageResource(R.drawable.head_cart);
		
		TextRoboto txt = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		txt.setText(R.string.homecart);
		
		ImageButton rightimg = (ImageButton) tabBar.findViewById(R.id.button_right_menu);
		rightimg.setImageResource(R.drawable.ic_quick_repeat);
		rightimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				RefreshPendingList(CartList.this);
			}
		});
	}

	@Override
	protected void onStart() {

		// The refetch runs before super.onStart, so each return to this screen reloads the carts.
		RefreshPendingList(CartList.this);
		
		super.onStart();
	}
	
	@Override
	public void OnOk(String tag, String param1, String param2) {
		// Any OK from a dialog on this screen closes it.
		finish();
		super.OnOk(tag, param1, param2);
	}

	private void refreshlist(){
		TextRoboto emptytext = (TextRoboto)findViewById(R.id.emptylist);
		emptytext.setVisibility(View.GONE);
		
		ScrollView mainscroll = (ScrollView) findViewById(R.id.mainscroll);
		mainscroll.setVisibility(View.VISIBLE);
		mainscroll.setBackgroundColor(getResources().getColor(R.color.white_background));
		
		list = (LinearLayout) findViewById(R.id.listscreen);
		
		// Clearing currentAnim makes end events from a chain still running from an earlier rebuild
		// be ignored, so two chains never add rows at once.
		currentAnim = null;
		if(list.getChildCount() > 0){
			list.removeAllViews();
		}
		
		posmenu = 0; 
		addToList();
	}
	
	private void addToList(){
		
		// With three carts, rows are added at posmenu 0, 1 and 2, and the fourth call stops; an
		// empty array adds nothing.
		if(posmenu < carts.length){
			final CheckRegistration.Cart cart = carts[posmenu];

			LayoutInflater li = LayoutInflater.from(this);
			View convertView = li.inflate(R.layout.layout_listcart, null);

			TextRoboto txtName = (TextRoboto) convertView.findViewById(R.id.item_caption);
			TextRoboto txtAmount = (TextRoboto)convertView.findViewById(R.id.item_desc);
			TombolRoboto btnPay = (TombolRoboto)convertView.findViewById(R.id.btnpay);
			
			txtName.setText(cart.merchant);
			txtAmount.setText(ConvertToRupiah(cart.total));
			btnPay.setText(R.string.str_pay);
			// The cart is kept on the button so the click handler opens PromoDetail with the row's
			// own cart and type 1.
			btnPay.setTag(cart);
			btnPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckRegistration.Cart cart = (CheckRegistration.Cart)v.getTag();
					
					Intent i = new Intent(CartList.this, PromoDetail.class);
					i.putExtra("cart", cart);
					i.putExtra("type", 1);
					startActivity(i);
				}
			});
			
			list.addView(convertView);
			
			Animation an = AnimationUtils.loadAnimation(this, R.anim.view_inright);
			an.setAnimationListener(animlisten);
			currentAnim = an;
			
			convertView.startAnimation(an);
		}
	}
	
	private Animation.AnimationListener animlisten = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {
			
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			
			// Ignores animations that are not the latest one, such as those from a list that was
			// rebuilt.
			if(arg0 != currentAnim){
				return;
			}
			posmenu++;
			
			addToList();
		}
	};
	
	class PaymentGateWay extends AsyncTask<Void, Void, CheckRegistration> {

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected void onPostExecute(CheckRegistration get) {

			HideProgressDialog();

			if(get.getErrorCode() == 0){
				carts = get.getCarts();
				
				refreshlist();
				
				// The shared cart count is set to the number of carts returned.
				IxviLinApp.CARTPAYMENT_COUNT = carts.length;
				updateCartCount();
				
			}else if(get.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || get.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2){
				ShowDialogLogin();
			}else if(get.getErrorCode() == IxvilinAPI.ERROR_DATA_NOT_FOUND1 || get.getErrorCode() == IxvilinAPI.ERROR_DATA_NOT_FOUND2){
				ScrollView mainscroll = (ScrollView) findViewById(R.id.mainscroll);
				mainscroll.setVisibility(View.GONE);
				
				TextRoboto emptylist = (TextRoboto)findViewById(R.id.emptylist);
				emptylist.setVisibility(View.VISIBLE);
				emptylist.setText(get.ErrorMessage());
				
				IxviLinApp.CARTPAYMENT_COUNT = 0;
				updateCartCount();
			}else
				ShowDialogRespon(get.ErrorMessage(), get.getErrorCode());

		}

		@Override
		protected CheckRegistration doInBackground(Void... params) {

			CheckRegistration get = new CheckRegistration(CartList.this);

			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CartList.this);

			// Asks for the "CART" list using the stored session, with the remaining arguments left
			// blank or zero.
			get.cart(sp.getString("session", ""), "CART", "", "", "", "", "", "", 0, "0" , "", null);

			return get;
		}
	
	}
}
