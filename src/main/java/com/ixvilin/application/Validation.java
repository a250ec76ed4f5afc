/*
 * Coupon receipt screen. onCreate reads the validate flag, return target, cart and barcode extras,
 * then shows the merchant name, barcode id and barcode image, whose id and image come from JSON in
 * the barcode field's extra. While lastTrx has not been validated, the Validate task resubmits it
 * once. Failure clears the flag, so a later press of the button or a login tries again.
 * onBackPressed hands the return target to IxviLinApp.showhome.
 */
package com.ixvilin.application;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;
import com.yelp.android.webimageview.WebImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the coupon barcode from the "barcode" extra. Pressing the button reveals the details and,
 * if the transaction has not yet been validated, resubmits IxviLinApp.lastTrx.
 */
public class Validation extends LeftSideMenuActivity {

	/**
	 * Set to true in doInBackground before the submit, so a task started while another runs
	 * returns null and sends nothing.
	 */
	private Boolean validate =false;
	private CheckRegistration.Cart cart;
	private CheckRegistration.FieldItem barcodeitem;
	private int showhome = 1;
	private LinearLayout coupondetail;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPageWithoutMenu(R.layout.validation);
		btnSlide.setBackgroundResource(R.drawable.ic_head_close_white);
		
		ViewGroup tabBar =(ViewGroup) app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_complete);
		TextRoboto hometitle = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		hometitle.setText(R.string.str_receipt);
		
		validate = getIntent().getBooleanExtra("validate", false);
		// Copied into IxviLinApp.showhome when back is pressed.
		showhome = getIntent().getIntExtra("home", 1);
		cart =(CheckRegistration.Cart) getIntent().getExtras().get("cart");
		barcodeitem = (CheckRegistration.FieldItem)getIntent().getExtras().get("barcode");
		coupondetail = (LinearLayout)app.findViewById(R.id.coupondetail);
		TombolRoboto ok = (TombolRoboto)app.findViewById(R.id.fingerbtn);
		ok.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				// Details show only while the button is held: DOWN shows them, UP hides them, and
				// other actions leave them unchanged. Returning false lets the button handle the
				// event as well.
				int ev =  mEvent.getAction() ;
				if (ev ==  MotionEvent.ACTION_DOWN) {
					coupondetail.setVisibility(View.VISIBLE);
					if (!validate){
						Validate item = new Validate();
						item.execute(new String[] {});
					} 
				} else if ((ev ==  MotionEvent.ACTION_UP) ){
					coupondetail.setVisibility(View.GONE);
						                      
				}
				return false;
			}
		});
		TextRoboto couponname = (TextRoboto)app.findViewById(R.id.couponname);
		// Without a cart or merchant, the layout's own text stays.
		if ((cart!=null) && (cart.merchant != null)){
			couponname.setText(cart.merchant);
		}
		String bid ="";
		String url ="";
		// A missing barcode field or bad JSON leaves both the code text and the image URL empty.
		if (barcodeitem!=null){
			try {
				JSONObject extra = new JSONObject(barcodeitem.extra);
				bid = JSonUtil.getString(extra, "barcode_id", "");
				url= JSonUtil.getString(extra, "barcode_img","");
			} catch (JSONException e) {
				
			}
		}
		TextRoboto couponcode = (TextRoboto)app.findViewById(R.id.couponcode);
		couponcode.setText(bid);

		WebImageView couponimg = (WebImageView)app.findViewById(R.id.couponimg);
		couponimg.setImageUrl(url);
		// The image is stretched to the screen width minus 20 and a third of the width minus 20:
		// on a 1080-wide screen that is 1060 by 340.
		couponimg.setMinimumHeight(IxviLinApp.SCREEN_WIDTH/3-20);
		couponimg.setMaxHeight(IxviLinApp.SCREEN_WIDTH/3-20);		
		couponimg.setMinimumWidth(IxviLinApp.SCREEN_WIDTH-20);
		couponimg.setMaxWidth(IxviLinApp.SCREEN_WIDTH-20);
		couponimg.setScaleType(ImageView.ScaleType.FIT_XY);
		// Validation starts as soon as the screen opens; the touch handler starts it again only
		// after a failed attempt has cleared the flag.
		if (!validate){
			Validate item = new Validate();
			item.execute(new String[] {});
		} 
	}
	
	class Validate extends AsyncTask<String, Integer, CheckRegistration>{
		// Do the long-running work in here
		@Override
		protected CheckRegistration doInBackground(String... params) {
			// null means a validation was already under way or done; onPostExecute ignores it.
			CheckRegistration data = null;
			if (!validate) {
				validate = true;
	            data = new CheckRegistration(Validation.this);
	            SharedPreferences	prefs = PreferenceManager.getDefaultSharedPreferences(Validation.this);
				// resubmit the last transaction
	            data.submit(prefs.getString("session",""), "", IxviLinApp.lastTrx.type, IxviLinApp.lastTrx.customer_id,
						IxviLinApp.lastTrx.operator, IxviLinApp.lastTrx.amount,IxviLinApp.lastTrx.idongkir,IxviLinApp.lastTrx.skuid, 
						IxviLinApp.lastTrx.trx_id, IxviLinApp.lastTrx.quantity,IxviLinApp.lastTrx.card_hash, IxviLinApp.lastTrx.card_token,
						IxviLinApp.lastTrx.action_index,IxviLinApp.lastTrx.voucher_code, IxviLinApp.lastTrx.extra);
			} 
			return data;
		}

		// This is called when doInBackground() is finished
		@Override
		protected void onPostExecute(CheckRegistration result) {
			if (result != null){
				// Success or ERROR_NO_PAYMENT keeps the flag set; a session error clears it and
				// asks for login, and any other error clears it so the next press retries.
				if ((result.getErrorCode()==0) || (result.getErrorCode()==IxvilinAPI.ERROR_NO_PAYMENT)){//submit
							validate = true;
				} else if ((result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1) || (result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2)) {         //token expired        
					validate = false;
					ShowDialogLogin();           
				}  else {
					validate = false;
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		IxviLinApp.showhome = showhome;
		super.onBackPressed();
	}	
	@Override
	public void OnLogined() {
		// After login, validation reruns only if it has not succeeded yet.
		if (!validate){
			Validate item = new Validate();
			item.execute(new String[] {});
		} 				
		super.OnLogined();
	}	
}
