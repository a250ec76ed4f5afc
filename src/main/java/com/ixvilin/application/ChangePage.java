/*
 * Runs a three-step password change on the login layout, reusing one input field: old password,
 * new password, then the repeat. redrawScreen relabels and clears the field for the current step.
 * Once the repeat matches and a network is available, Action sends the session, IMSI, stored cards
 * and both passwords. On success it logs in again with the stored email and the new password. A
 * successful reply shows a dialog tagged "0", and confirming it returns RESULT_OK and closes the
 * page. An invalid session shows the login dialog, and OnLogined resends the same passwords.
 */
package com.ixvilin.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;
import com.ixvilin.utils.Util;

import java.util.List;

public class ChangePage extends LeftSideMenuActivity {

	private TextRoboto title,btnNexttext;
	private EditRoboto input;
	/**
	 * Current step: 0 is the old password, 1 is the new password, and 2 is the repeat.
	 */
	private int step = 0;
	/**
	 * Kept across steps and reused when OnLogined resends the request.
	 */
	private String oldpwd = "",newpwd="";
	private RelativeLayout btnNext;
	
	private void redrawScreen(){
		// Only step 0 hides the length hint. Step 2 leaves it as step 1 set it, so it stays
		// visible.
		if(step == 0){
			title.setText(R.string.hint_password);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			input.setHint(R.string.old_password);
			input.setText("");
			
			TextRoboto text = (TextRoboto) findViewById(R.id.forgot);
			text.setVisibility(View.GONE);
			btnNexttext.setText(R.string.str_next);
		}else if(step == 1){
			title.setText(R.string.new_password);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			input.setHint(R.string.new_password_hint);
			input.setText("");
			
			TextRoboto text = (TextRoboto) findViewById(R.id.forgot);
			text.setVisibility(View.VISIBLE);
			btnNexttext.setText(R.string.str_next);
		}else{
			title.setText(R.string.hint_repeat_password);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			input.setHint(R.string.new_password_hint);
			input.setText("");
			
			btnNexttext.setText(R.string.str_save);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = LayoutInflater.from(this).inflate(R.layout.loginpage, null);
		setContentView(app);
		
		TextRoboto formtitle = (TextRoboto)findViewById(R.id.formtitle);
		formtitle.setText(R.string.menu_changepwd);
		
		title = (TextRoboto)findViewById(R.id.pagetitle);
		
		input = (EditRoboto) findViewById(R.id.pin);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// The colour only signals whether text is present; the click handler still handles
				// empty input itself by refocusing.
				if(input.getText().length() > 0)
					btnNexttext.setTextColor(getResources().getColor(R.color.greenblue_ft));
				else
					btnNexttext.setTextColor(getResources().getColor(R.color.greenblue_dis));
			}
		});
		
		TextRoboto option = (TextRoboto) findViewById(R.id.forgot);
		option.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
		option.setText(R.string.input_password_lenminmax);
		option.setTextSize(14);
		
		ImageView btnCancel = (ImageView) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btnNext = (RelativeLayout) findViewById(R.id.next);
		btnNexttext = (TextRoboto)findViewById(R.id.nexttext);
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(input.length() == 0){
					input.requestFocus();
				}else{
					if(step == 0){
						oldpwd = input.getText().toString().trim();
						
						// The current password is checked against IxviLinApp.password_account before
						// any network call.
						if(!IxviLinApp.password_account.equals(oldpwd)){
							input.requestFocus();
							ShowDialogRespon(getResources().getString(R.string.input_password_notmatch), 114);
						}else{
							step++;
							redrawScreen();
						}
					}else if(step == 1){
						newpwd = input.getText().toString().trim();
						
						// The length is measured after trimming, so "abc12" or "  abc12 " (5
						// characters) is rejected.
						if(newpwd.length() < 6){
							input.requestFocus();
							ShowDialogRespon(getResources().getString(R.string.input_password_minimum), 7);
						}else{
							step++;
							redrawScreen();
						}
					}else{
						String repeat = input.getText().toString().trim();
						
						if(!newpwd.equals(repeat)){
							input.requestFocus();
							ShowDialogRespon(getResources().getString(R.string.repeat_password_wrong), 7);
							// A wrong repeat goes back to step 1, so both the new password and its
							// repeat must be entered again.
							step--;
							redrawScreen();
						}else{
							if(haveNetworkConnection()){
								Action a = new Action();
								// The background task receives these as arg0[0] (old) and arg0[1]
								// (new).
								a.execute(oldpwd,newpwd);
							}else{
								ShowDialogRespon(getResources().getString(R.string.error_network), 1);
							}
						}
					}
				}
			}
		});
		
		step = 0;
		redrawScreen();
	}
	
	@Override
	public void OnLogined() {
		Action a = new Action();
		// Runs after a login prompted by an invalid-session reply, and resends the values stored
		// in oldpwd and newpwd.
		a.execute(oldpwd,newpwd);
		
		super.OnLogined();
	}
	
	@Override
	public void OnOk(String tag, String param1, String param2) {
		// Only a tag that parses to 0, as set on server success in onPostExecute, closes the page
		// with RESULT_OK.
		if(tag != null && tag.length() > 0 && Integer.parseInt(tag) == 0){
			setResult(RESULT_OK);
			finish();
		}
		
		super.OnOk(tag, param1, param2);
	}
	
	class Action extends AsyncTask<String, Integer, CheckRegistration>{

		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			
			if(result.getErrorCode() == 0){
				// The error code, here 0, is passed as the dialog tag, which OnOk uses to close
				// the page.
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode() , String.valueOf(result.getErrorCode()));
			}else if(result.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || result.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2){
				ShowDialogLogin();
			}else ShowDialogRespon(result.ErrorMessage(),result.getErrorCode());
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected CheckRegistration doInBackground(String... arg0) {
			CheckRegistration get = new CheckRegistration(ChangePage.this);
			
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ChangePage.this);
			
			final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			
			final MSakudb msk = MSakudb.instance();
			
			final List<MSakudb.Card> cards = msk.getAllCard();
			
			get.changePassword(sp.getString("session", ""), Util.getImsi(ChangePage.this, tm), arg0[0], arg0[1], cards);
			
			// The login with the new password runs on the same background thread. The task still
			// returns the password-change result, not the login result.
			if(get.getErrorCode() == 0){
				String email = sp.getString("email", "");
				new CheckRegistration(ChangePage.this).login(sp.getString("session", ""), Util.getImsi(ChangePage.this, tm), email, arg0[1]);
			}
			
			return get;
		}
		
	}
}
