/*
 * Checks a six-digit e-cash OTP for the user id and password passed in the starting Intent. On
 * submit the OTP is RSA-encrypted into code, and a Verify task sends it with the session token and
 * the device IMSI. On success it opens EcashSaldo for the same user id and finishes itself,
 * forwarding its result so that EcashSaldo's setResult reaches the activity that started this one.
 * Reset requests a fresh verification through CheckRegistration and only shows the server's
 * response.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.utils.LeftSideMenuActivity;
import com.ixvilin.utils.RSAEncryptor;
import com.ixvilin.utils.Util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EcashOtp extends LeftSideMenuActivity {

	private MenuParser.Menu menu;
	private EditText input;	
	/**
	 * userid and password are set once in onCreate from Intent extras. code is filled on the UI
	 * thread before Verify starts, and Verify's background thread then reads it.
	 */
	String userid,password,code;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPageWithoutMenu(R.layout.ecash_token);		
		password = getIntent().getStringExtra("password");
		userid = getIntent().getStringExtra("userid");
		init();
	}
	
	
    /**
     * Closes the soft keyboard using the field's window token; a null field is ignored.
     */
    public void hideSoftKeyboard(EditText editText){
        if(editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
    
    private void init(){
		TextView lname=(TextView)findViewById(R.id.lname);  
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EcashOtp.this);	
		// Empty strings are used when no name was saved, which gives a plain "Hi " greeting.
		String fname = sp.getString("fname", "");
		String phone = sp.getString("phone", "");
		lname.setText("Hi "+fname);
		
		input=(EditText)findViewById(R.id.input);

		ViewGroup header = (ViewGroup)app.findViewById(R.id.tabBar);
		TextRoboto titleheader = (TextRoboto)header.findViewById(R.id.titleheader);
		ImageView imgheader = (ImageView)header.findViewById(R.id.imgheader);
		imgheader.setVisibility(View.GONE);
		titleheader.setVisibility(View.VISIBLE);
		titleheader.setText("E-cash OTP");
		
		
	    TombolRoboto btnsubmit=(TombolRoboto)findViewById(R.id.btnsubmit);
	    btnsubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check counts characters only; for example "12345" (five characters) shows
				// the warning and sends nothing.
				if(input.length()!=6)
				{
					ShowDialogRespon("masukan 6 digit OTP ", 7);
				}
				else{
					try {
						// The plain OTP is never sent; only the encrypted form in code reaches
						// Verify.
						code = RSAEncryptor.encryptEcash(input.getText().toString());
					} catch (NoSuchPaddingException e) {
						e.printStackTrace();
					} catch (InvalidKeySpecException e) {
						e.printStackTrace();
					} catch (InvalidKeyException e) {
						e.printStackTrace();
					} catch (IllegalBlockSizeException e) {
						e.printStackTrace();
					} catch (BadPaddingException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					
					
					// The network check comes after encryption, so code is already set when Verify
					// reads it.
					if (haveNetworkConnection()) {
						Verify task = new Verify();
						task.execute();
					} else{
						ShowDialogRespon(getResources().getString(R.string.error_network), 1);
					}
				}
				
			}
		});
	    
		ImageButton btnexit=(ImageButton)findViewById(R.id.button_exit);
	    btnexit.setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		EcashOtp.this.finish();
	    		
	    	}
	    });
				
		
	}
    /**
     * Uses setBackground from API 16 upward and the deprecated setBackgroundDrawable on older
     * devices; a null view or drawable does nothing.
     */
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

        // Making the field focusable in touch mode is what lets requestFocus succeed while the
        // user is touching the screen.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        
    }
    
    /**
     * Asks the input method to show the keyboard for the field; a null field does nothing.
     */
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
     * Sends the encrypted OTP for verification, then either moves on to the balance screen or
     * shows the server's error.
     */
    class Verify extends AsyncTask<Void, Integer, CheckRegistration> {

		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			if (result.getErrorCode()==0){
				InputMethodManager imm = (InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before this activity finishes, so it does not stay open
				// over the next screen.
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				Intent i=new Intent(EcashOtp.this,EcashSaldo.class);
				i.putExtra("userid", userid);
				// FORWARD_RESULT passes the result request on to EcashSaldo, so EcashSaldo's
				// RESULT_OK from its pay button reaches whoever started EcashOtp.
				i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(i);
				// Finishing here takes the OTP screen off the back stack, so Back from the balance
				// screen skips it.
				finish();

			}else{
		        ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
		    }		
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_sending));		
		}

		@Override
		protected CheckRegistration doInBackground(Void... arg) {
			final CheckRegistration ver = new CheckRegistration(EcashOtp.this);
	 		TelephonyManager tmgr 	 = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	 		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EcashOtp.this);
			String token = sp.getString("session", "") ;
			// The call sends the stored session token, the device IMSI from Util.getImsi, and the
			// user id, password and encrypted code kept on this activity.
			ver.ecashsendEcashVerification(token,Util.getImsi(EcashOtp.this, tmgr),userid,password,code);

			return ver;
		}

    }
    /**
     * Asks the server to issue a new verification for userid and shows whatever message comes
     * back, whether it succeeds or fails.
     */
    class Reset extends AsyncTask<Void, Integer, CheckRegistration> {

		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());		
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));		
		}

		@Override
		protected CheckRegistration doInBackground(Void... arg) {
			final CheckRegistration get = new CheckRegistration(EcashOtp.this);
			TelephonyManager tmgr 	 = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EcashOtp.this);
			String token = sp.getString("session", "") ;
			get.ecashrequestVerification(token,Util.getImsi(EcashOtp.this, tmgr),userid);
			

			return get;
		}

    }




}
