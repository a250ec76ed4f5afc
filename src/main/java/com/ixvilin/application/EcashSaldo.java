/*
 * Shows the e-cash balance for the first stored e-cash card and offers ways to unregister it or to
 * return to a payment. The screen first shows the cached IxviLinApp.ecahsbalance and then starts
 * an Action task to ask the server for that card's balance. Unreg sends the card number shown on
 * screen, and success sends the user back to the Ecash screen. Both tasks send the user to the
 * Ecash screen when the server reports an invalid e-cash session. The pay button, shown unless the
 * active menu is settings, returns RESULT_OK to the activity that asked for a result.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;
import com.ixvilin.utils.Util;

import java.util.List;

public class EcashSaldo extends LeftSideMenuActivity {

	private MenuParser.Menu menu;
	private TextRoboto input;	
	/**
	 * userid is the card number used by both tasks. It stays null when no e-cash card is stored.
	 */
	String userid,balance;
	private TextRoboto tvsaldo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPageWithoutMenu(R.layout.ecash_saldo);		
	
		
		init();
	}
	
	
    public void hideSoftKeyboard(EditText editText){
        if(editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
    
    private void init(){
		input=(TextRoboto)findViewById(R.id.input);
		tvsaldo=(TextRoboto)findViewById(R.id.tvSaldo);
		// The cached balance is shown at once, so something is on screen while the balance request
		// is still running.
		tvsaldo.setText(Util.ConvertToRupiah2(EcashSaldo.this, String.valueOf(IxviLinApp.ecahsbalance)));
		
	   	// Only the first stored card is used, even when MSakudb holds more than one.
	   	List<MSakudb.Card> cards = MSakudb.instance().getAllEcash();
		if (cards.size()>0){
			input.setText(cards.get(0).number);
			userid=cards.get(0).number;
			if (haveNetworkConnection()) {
				Action task = new Action();
				task.execute();
			} else{
				ShowDialogRespon(getResources().getString(R.string.error_network), 1);
			}
		}else{

	        // With no stored card, no balance request is made and input stays empty, so the
	        // unregister button does nothing.
	        ShowDialogRespon(getResources().getString(R.string.error_data), 1);

		}
	    TombolRoboto btnsubmit=(TombolRoboto)findViewById(R.id.btnsubmit);
	    btnsubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty card field ends the click silently, with no dialog.
				if(input.length()<1)
				{
					return;
				}
				// Takes the number from the label, which init filled from the first stored card.
				userid=input.getText().toString();
				if (haveNetworkConnection()) {
				Unreg task = new Unreg();
				task.execute();
				} else{
					ShowDialogRespon(getResources().getString(R.string.error_network), 1);
				}
			}
		}); 
	    
		// The pay button is hidden when reached from the settings menu, so there the screen only
		// shows or unregisters the card.
		if(IxviLinApp.strid!=(R.string.menu_setting))
		{
		TombolRoboto btnpay=(TombolRoboto)findViewById(R.id.btnpay);
		btnpay.setVisibility(View.VISIBLE);
		btnpay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_OK goes back to the activity that started EcashOtp, because EcashOtp
				// forwarded its result request here.
				setResult(RESULT_OK);
				finish();
				
			}
		});
		}
				
		
	}
    @SuppressWarnings("deprecation")
	public void setViewBackground(View view, Drawable background) {

        if (view == null || background == null) {
            return;
        }
            
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(background);
        }
        else {
            view.setBackgroundDrawable(background);
        }
        
    }    
    public static void setFocus(EditText editText) {
        
        if (editText == null) {
            return;
        }

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        
    }
    
    public void showSoftKeyboard(EditText editText){
        if(editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
    }    
	private void setFocusedPinBackground(EditText editText) {

	}

	private void setDefaultPinBackground(EditText editText) {

	}
	


    /**
     * Asks the server for the balance of userid and redraws the amount from
     * IxviLinApp.ecahsbalance when the reply succeeds.
     */
    class Action extends AsyncTask<Void, Integer, CheckRegistration> {

		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			if (result.getErrorCode()==0){
				InputMethodManager imm = (InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				// The amount is formatted again by Util.ConvertToRupiah2 from the shared
				// IxviLinApp.ecahsbalance field, not from anything this task returns.
				tvsaldo.setText(Util.ConvertToRupiah2(EcashSaldo.this, String.valueOf(IxviLinApp.ecahsbalance)));
			}else if(result.getErrorCode()==IxvilinAPI.ERROR_USER_NOTVERIFIED){
		        ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
		    }else if (result.getErrorCode()==IxvilinAPI.ERROR_INVALID_ECASH_SESSION){
		    	Intent i=new Intent(EcashSaldo.this,Ecash.class);
				startActivity(i);
				finish();
		    }else{
		        ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
		    }		


		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_connecting));		
		}

		@Override
		protected CheckRegistration doInBackground(Void... arg) {
			final CheckRegistration get = new CheckRegistration(EcashSaldo.this);
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EcashSaldo.this);
			TelephonyManager tmgr 	 = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			String token = sp.getString("session", "") ;
			get.ecashbalance(token,Util.getImsi(EcashSaldo.this, tmgr),userid);
			return get;
		}

    }

    /**
     * Unregisters the card in userid. Success and an invalid e-cash session both lead back to the
     * Ecash screen; other errors are shown in a dialog.
     */
    class Unreg extends AsyncTask<Void, Integer, CheckRegistration> {

		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			if (result.getErrorCode()==0){
				InputMethodManager imm = (InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before this screen is closed and replaced by the Ecash
				// screen.
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				Intent i=new Intent(EcashSaldo.this,Ecash.class);
				startActivity(i);
				finish();

			}else if(result.getErrorCode()==IxvilinAPI.ERROR_USER_NOTVERIFIED){
		        ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
		    }else if (result.getErrorCode()==IxvilinAPI.ERROR_INVALID_ECASH_SESSION){
		    	Intent i=new Intent(EcashSaldo.this,Ecash.class);
				startActivity(i);
				finish();
		    }else{
		        ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
		    }		
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_connecting));		
		}

		@Override
		protected CheckRegistration doInBackground(Void... arg) {
			final CheckRegistration get = new CheckRegistration(EcashSaldo.this);
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EcashSaldo.this);
	 		TelephonyManager tmgr 	 = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

			String token = sp.getString("session", "") ;
			get.ecashunreg(token,Util.getImsi(EcashSaldo.this, tmgr),userid);

			return get;
		}

    }





}
