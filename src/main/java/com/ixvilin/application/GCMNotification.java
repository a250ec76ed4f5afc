/*
 * Shows a pushed message as a dialog and, when the user taps OK, opens the screen its type points
 * to and removes the matching notification. onCreate copies gcmid, title, message, type and extra
 * from the launching intent. onStart builds and shows the dialog, and its OK button dismisses it
 * and calls OnOk. onStop dismisses any dialog still showing, and a later onStart builds a fresh
 * one.
 */
package com.ixvilin.application;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.utils.AnimActivity;
import com.ixvilin.utils.JSonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotification extends AnimActivity {
	private int gcmid = 0;
	private String title = "";
	private String message = "";
	private String type = "";
	private String extra = "";
	private Dialog shownDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   // Defaults to 0 when the launching intent carries no "gcmid".
	   gcmid = getIntent().getIntExtra("gcmid", 0);
	   title = getIntent().getStringExtra("title");
	   message = getIntent().getStringExtra("message");
	   type = getIntent().getStringExtra("type");
	   extra = getIntent().getStringExtra("extra");
      super.onCreate(savedInstanceState);
	}

	/**
	 * Repeats the type-to-destination mapping of GCMIntentService.generateNotification. The
	 * differences are that type 2 opens nothing and types 4 and 5 set only IxviLinApp.strid,
	 * without touching the payment counters. type must parse as an integer.
	 */
	public void OnOk() {
		Intent intent = null;
		int tp = Integer.valueOf(type).intValue();
    	if (tp == 1) {
    		intent = new Intent(GCMNotification.this, NewHome.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	} else 
    	if (tp == 2) {
    		// facebook
    	} else 
    	if (tp == 3) {
    		try {
    			JSONObject jobj = new JSONObject(extra);
    			String name = JSonUtil.getString(jobj, "product", title);
    			String phone = JSonUtil.getString(jobj, "customerid", "");
    			String optid = JSonUtil.getString(jobj, "operatorid", "");
    			String optname = JSonUtil.getString(jobj, "operatorname", "");
    			String amount = JSonUtil.getString(jobj, "amount", "");
    			String price = JSonUtil.getString(jobj, "price", "");
    			String clientkey = JSonUtil.getString(jobj, "client_key", "");
    			String action = JSonUtil.getString(jobj, "action_index", "");
    			int payment = JSonUtil.getInt(jobj, "payment", 0);
    			
    			intent = new Intent(GCMNotification.this, TelcopraGCM.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.putExtra("title", name);
    			intent.putExtra("phone", phone);
    			intent.putExtra("optid", optid);
    			intent.putExtra("optname", optname);
    			intent.putExtra("amount", amount);
    			intent.putExtra("price", price);
    			intent.putExtra("clientkey", clientkey);
    			intent.putExtra("action", action);
    			intent.putExtra("payment_type", payment);
    			intent.putExtra("type", "8");
    			intent.putExtra("action_index", action);
    		} catch (JSONException je) {
    			intent = new Intent(GCMNotification.this, NewHome.class);
    		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		}
    	} else 
    	if (tp == 4) {
    		IxviLinApp.strid = R.string.homeother;
  		    try {
    			JSONObject jobj = new JSONObject(extra);
  			    CheckRegistration.Cart cart = CheckRegistration.Cart.fromJson(jobj);
  			    intent = new Intent(GCMNotification.this, PromoDetail.class);
  			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.putExtra("cart", cart);
   		        intent.putExtra("home", 1);
    		    intent.putExtra("type", 2);
  		    } catch (JSONException je) {
  			    intent = new Intent(GCMNotification.this, PromoList.class);
  		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		    }
    	} else 
        if (tp == 5) {
	    	IxviLinApp.strid = R.string.homefood;
	    	try {
	    		JSONObject jobj = new JSONObject(extra);
	    		CheckRegistration.Cart cart = CheckRegistration.Cart.fromJson(jobj);
	    		intent = new Intent(GCMNotification.this, PromoDetail.class);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		intent.putExtra("cart", cart);
	    		intent.putExtra("home", 1);
	    	    intent.putExtra("type", 1);
	    	} catch (JSONException je) {
	    		intent = new Intent(GCMNotification.this, CartList.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	}
        } else {
        	intent = new Intent(GCMNotification.this, NewHome.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
		
		NotificationManager notificationManager = (NotificationManager) GCMNotification.this.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is cancelled whichever branch ran. With type 2, intent stays null, so
		// this activity simply closes.
		notificationManager.cancel(gcmid);
        finish();
		if (intent != null) startActivity(intent);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.infomessage);
        // Only the OK button runs OnOk. Cancelling by touching outside or pressing back just
        // closes the dialog, leaving the notification and this activity in place.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        
        TextRoboto t1 = (TextRoboto) dialog.findViewById(R.id.title);
        t1.setText(title);
        
        TextRoboto t2 = (TextRoboto) dialog.findViewById(R.id.message);
        t2.setText(message);
        
        TombolRoboto b = (TombolRoboto) dialog.findViewById(R.id.ok);
        b.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				OnOk();
			}
		});
        dialog.show();
        // Kept so that onStop can dismiss the dialog. onStart runs each time the activity returns
        // to the foreground, so each visit gets a new dialog.
        shownDialog = dialog;
	}

	@Override
	protected void onStop() {
		// Dismissing here keeps the dialog window from outliving the visible activity. Clearing
		// the field stops a later onStop from dismissing the same dialog twice.
		if (shownDialog != null) {
			shownDialog.dismiss();
			shownDialog = null;
		}
		super.onStop();
	}
}
