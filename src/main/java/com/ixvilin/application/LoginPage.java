/*
 * Runs a login screen that walks the user through up to three steps held in step: 0 asks for the
 * email, 1 for the password, and 2 for a verification code. The next button and the option link
 * both branch on step, and redrawScreen relabels the one shared input field to match, so every
 * change to step is followed by redrawScreen. Network work runs in the Reset, Verify and Action
 * AsyncTasks, which read the email, password and code fields set just before execute and report
 * through CheckRegistration's error code. A successful login or verification sets RESULT_OK and
 * finishes the activity.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvilin.application.util.LocalHelper;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;
import com.ixvilin.utils.Util;

public class LoginPage extends LeftSideMenuActivity  {

	private EditRoboto input;
	private TextRoboto formtitle;
	private TextRoboto title;
	private ImageView imgseditemail;
	/**
	 * Current step: 0 is email, 1 is password, and any other value is the code-verification step;
	 * onCreate starts at 1 when an email is saved in preferences.
	 */
	private int step=0;
	/**
	 * True while the password is shown in plain text; flipped on each tap of the showpass icon.
	 */
	private boolean ishowpass;
	private TextRoboto option;
	private ImageView showpass;
	private TextRoboto btnNexttext;
	private RelativeLayout btnNext;
	
	/**
	 * Filled from the input at step 0 or from the saved "email" preference, and read by all three
	 * background tasks.
	 */
	private String email="";
	private String password="";
	private String code="";
	
	/**
	 * Sets the header, title, hint, option link and button text for the current step and clears
	 * the input; it never changes step itself.
	 */
	private void redrawScreen(){		
		
		if(step==0){
			formtitle.setText(R.string.str_login);
			title.setText(R.string.hint_email);
			showpass.setVisibility(View.GONE);
			input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			
			option.setText(R.string.notyetregister);
			input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			input.setHint(R.string.str_email);
			input.setText("");
			btnNexttext.setText(R.string.str_next);
			imgseditemail.setVisibility(View.GONE);
			// Going back to the email step drops any pending sync hash and phone held on IxviLinApp.
			IxviLinApp.login_sync_hash="";
			IxviLinApp.login_sync_phone="";
		} else if(step==1){
			// The header prefers the saved first and last name and falls back to the email only
			// when both are empty, e.g. fname "X" and lname "" still gives the name form, "X "
			// with a trailing space.
			SharedPreferences sharedPrefs=PreferenceManager.getDefaultSharedPreferences(this);
			String fname = sharedPrefs.getString("fname", "");
			String lname = sharedPrefs.getString("lname", "");
			
	    	if (fname.length() == 0 && lname.length() == 0) {	    		
	    		formtitle.setText(getResources().getString(R.string.str_loginas) + " " + email);
	    	}
	    	else
	    		formtitle.setText(getResources().getString(R.string.str_loginas) + " " + fname +" "+ lname);
			
			title.setText(R.string.hint_password);
			option.setText(R.string.forgot_password);
			
			input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			input.setHint(R.string.str_password);
			input.setText("");
			btnNexttext.setText(R.string.str_login);
			showpass.setVisibility(View.VISIBLE);
			imgseditemail.setVisibility(View.VISIBLE);
		} else { //for code verification
			// Same header rule as step 1; the edit-email and show-password icons are not touched
			// here, so they keep the visibility step 1 gave them.
			SharedPreferences sharedPrefs=PreferenceManager.getDefaultSharedPreferences(this);
			String fname = sharedPrefs.getString("fname", "");
			String lname = sharedPrefs.getString("lname", "");
			
	    	if (fname.length() == 0 && lname.length() == 0) {	    		
	    		formtitle.setText(getResources().getString(R.string.str_loginas) + " " + email);
	    	}
	    	else
	    		formtitle.setText(getResources().getString(R.string.str_loginas) + " " + fname +" "+ lname);
	    	title.setText(R.string.hint_verification_code);
			option.setText(R.string.resend_verification_code);
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			input.setHint(R.string.hint_verification_code);
			input.setText("");
			btnNexttext.setText(R.string.str_send);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalHelper.onCreate(this, "in");
		app = LayoutInflater.from(this).inflate(R.layout.loginpage, null);
        setStatusBarColor(app.findViewById(R.id.statusBarBackground),getResources().getColor(R.color.header_bg));
		setContentView(app);
		formtitle=findViewById(R.id.formtitle);
		
		title=findViewById(R.id.pagetitle);
		input=findViewById(R.id.pin);
		// Only recolours the button text to hint whether it will act; the click handler does its
		// own empty check.
		input.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					if(input.getText().length()>0) 
						btnNexttext.setTextColor(getResources().getColor(R.color.greenblue_ft));											
					else
						btnNexttext.setTextColor(getResources().getColor(R.color.greenblue_dis));
					
				}
		});
		showpass=findViewById(R.id.imgshowpassword);
		showpass.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(ishowpass==true){
					ishowpass=false;
					input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					ishowpass=true;
					input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);										
				}
				
			}
		});
		
		imgseditemail=findViewById(R.id.imgseditemail);
		imgseditemail.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Returns to the email step; redrawScreen then clears the input and the
					// pending sync values.
					step=0;
					
					redrawScreen();
				}
		});
		
		option=findViewById(R.id.forgot);
		option.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// The link's meaning depends on step: registration at 0, forgot-password at 1 with
				// the email passed along under request code 7, and a resend of the verification
				// code otherwise.
				if(step==0){
					Intent i=new Intent(LoginPage.this,RegistrationAccount.class);
					startActivityForResult(i,1);
				}else if(step==1){
					Intent i=new Intent(LoginPage.this,ForgotPage.class);
					i.putExtra("email", email);
					startActivityForResult(i,7);															
				}else {
					Reset reset=new Reset();
					reset.execute();
				}
				
			}
		});
		
		ImageView btnCancel=findViewById(R.id.cancel);		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		btnNext=findViewById(R.id.next);
		btnNexttext=findViewById(R.id.nexttext);
		btnNext.setOnClickListener(new OnClickListener() {							
				
				public void onClick(View v) {
					// The empty check runs before step is examined, so an empty password or code
					// also gets the fill_valid_email message.
					if(input.length()==0){
						input.requestFocus();
						ShowDialogRespon(getResources().getString(R.string.fill_valid_email), 7);
					}else{
							if(step==0){
								
								email=input.getText().toString().trim();
								if(!isvalidEmail(email)){
									input.requestFocus();
									ShowDialogRespon(getResources().getString(R.string.fill_valid_email1), 7);							
								}else{
									// Only a valid email advances; the field email keeps it for
									// the password step and the tasks.
									step++;
									
									redrawScreen();														
								}
							}
							else if(step==1)
							{
								// The password is trimmed, so leading or trailing spaces in it are
								// not sent.
								password=input.getText().toString().trim();							
														
								// Without a connection no task starts and step stays where it is.
								if(haveNetworkConnection()){
									Action action=new Action();
									action.execute();
								}else{
									ShowDialogRespon(getResources().getString(R.string.error_network), 1);
								}
							}
							else
							{
								code=input.getText().toString().trim();														
								if(haveNetworkConnection()){
									Verify verify=new Verify();
									verify.execute();
								}else{
									ShowDialogRespon(getResources().getString(R.string.error_network), 1);
								}
							}
					}
					
				}
		});
				
		// A saved email skips the email step; with none, step stays 0.
		SharedPreferences sharedPrefs=PreferenceManager.getDefaultSharedPreferences(this);
		email=sharedPrefs.getString("email", "");
		if(email.length()>0){
			step=1;
		}
		redrawScreen();
		
	}
	
	/**
	 * Matches the literal 1 used when launching RegistrationAccount.
	 */
	protected static final int REGISTER_ACCOUNT = 1;
	
	/**
	 * A successful registration closes this screen with RESULT_OK as well. RESULT_OK replies from
	 * forgot-password (7) or RegistrationList (24) are consumed without reaching super; every
	 * other result falls through to super.
	 */
	public void onActivityResult(int RequestCode, int ResultCode, Intent Data) {
		if( REGISTER_ACCOUNT==RequestCode ){ 
			if (ResultCode == Activity.RESULT_OK) {
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(),0);
				setResult(RESULT_OK);
				finish();
				return;
			}			
		}
		else if(RequestCode==7){
			if(ResultCode == Activity.RESULT_OK)
				return;
		}else if(RequestCode==24){
			if(ResultCode == Activity.RESULT_OK)
				return;
		}
		super.onActivityResult(RequestCode, ResultCode, Data);
	}
	
	/**
	 * Asks for a new verification code for the current email and always shows the returned message
	 * and code in a dialog, leaving step unchanged.
	 */
	class Reset extends AsyncTask<Void, Integer,CheckRegistration> {		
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
		protected CheckRegistration doInBackground(Void... params) {		
			CheckRegistration get = new CheckRegistration(LoginPage.this);
			
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The value from Util.getImsi is passed to the request as its imei argument.
			String imei = Util.getImsi(LoginPage.this,tm);
			get.requestVerification(imei,email);
			
			return get;
		}
		
	}	
	
	/**
	 * Sends the typed code; error code 0 hides the keyboard and closes the screen with RESULT_OK,
	 * while any other code shows the message and keeps step 2 so the code can be entered again.
	 */
	class Verify extends AsyncTask<Void, Integer,CheckRegistration> {		
		@Override
		protected void onPostExecute(CheckRegistration result) {			
			HideProgressDialog();	
			if(result.getErrorCode()==0)
			{				
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(),0);
				setResult(RESULT_OK);
				finish();
			}
			else
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
		}
		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_sending));
		}
		@Override
		protected CheckRegistration doInBackground(Void... params) {		
			CheckRegistration get = new CheckRegistration(LoginPage.this);
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = Util.getImsi(LoginPage.this,tm);
			get.sendVerification(imei,email,code);
			return get;
		}
		
	}	
	
	
	/**
	 * Logs in with the email and password. Error code 0 closes the screen. 156 moves to the code
	 * step. 158 opens RegistrationList with the message as its title and leaves the step and
	 * IxviLinApp values unchanged. Any other code returns to the email step.
	 */
	class Action extends AsyncTask<Void, Integer,CheckRegistration> {		
		@Override
		protected void onPostExecute(CheckRegistration result) {			
			HideProgressDialog();
						
			if(result.getErrorCode()==0)
			{					
					InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(),0);
					setResult(RESULT_OK);
					finish();
					// finish() only schedules the close, so these clears still run after it.
					IxviLinApp.login_sync_hash="";
					IxviLinApp.login_sync_phone="";
					IxviLinApp.login_duplicate="";					
			} else if(result.getErrorCode()==IxvilinAPI.ERROR_USER_NOTVERIFIED) {
				IxviLinApp.login_sync_hash="";
				IxviLinApp.login_sync_phone="";
				IxviLinApp.login_duplicate="";
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
				// The dialog is shown first and the form is then redrawn beneath it for code
				// entry.
				step=2;
				redrawScreen();
			} else if (result.getErrorCode()==IxvilinAPI.ERROR_MATCH_ROW_DATA){							
				Intent i=new Intent(LoginPage.this,RegistrationList.class);
				i.putExtra("title", result.ErrorMessage());
				// Under request code 24 a RESULT_OK reply is swallowed in onActivityResult, so the
				// password step stays on screen.
				startActivityForResult(i,24);
			}
			else
			{	 
				IxviLinApp.login_sync_hash="";
				IxviLinApp.login_sync_phone="";
				IxviLinApp.login_duplicate="";
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
				step=0;
				
				redrawScreen();
			}			
		}
		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_connecting));
		}
		@Override
		protected CheckRegistration doInBackground(Void... params) {
			
			CheckRegistration get = new CheckRegistration(LoginPage.this);
			SharedPreferences sharedPrefs=PreferenceManager.getDefaultSharedPreferences(LoginPage.this);
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = Util.getImsi(LoginPage.this,tm);
			// A missing session preference is sent as an empty string.
			get.login(sharedPrefs.getString("session", ""),imei,email, password);
			
			return get;
		}
		
	}	
	
}
