/*
 * Collects a country code and phone number and enables the next button only once both look usable.
 * The joined number is saved under "phone" in the default shared preferences, and Registration is
 * started for a result. Any stored "conf_code" is removed each time the screen is created. The
 * result decides where the user goes next: a successful registration opens MessagesActivity, a
 * pending one opens VerifyPhoneActivityConfirmation, and anything else shows the returned message
 * in a dialog.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

public class VerifyPhoneActivity extends Activity implements View.OnClickListener, TextWatcher {

	private static final String TAG = VerifyPhoneActivity.class.getSimpleName();
	private EditText countrycode;
	private EditText phonenumber;
	private Button mNextButton;
	private ProgressDialog dialog;
	/**
	 * Holds the last country code plus number. It is updated only while the number field is
	 * non-empty, so clearing that field keeps the previous value. For example, "62" and "8123"
	 * give "628123".
	 */
	private String phone;
	private Spinner spinner;
	private static final int REGISTRATION_REQUEST_CODE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_phone);

		countrycode = (EditText) findViewById(R.id.edit_country_code);
		phonenumber = (EditText) findViewById(R.id.edit_phone_number);
		mNextButton = (Button) findViewById(R.id.button_verify_ok);
		addItemsOnSpinner();
	    addListenerOnSpinnerItemSelection();	
		countrycode = (EditText) findViewById(R.id.edit_country_code);

		mNextButton.setOnClickListener(this);
		countrycode.addTextChangedListener(this);
		phonenumber.addTextChangedListener(this);
		// Stays disabled until afterTextChanged sees a non-empty code and a number of at least
		// five characters.
		mNextButton.setEnabled(false);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = settings.edit();
		// Drops any confirmation code left over from an earlier attempt. commit writes it before
		// onCreate returns.
		edit.remove("conf_code");
	
		edit.commit();
	}

	 public void addItemsOnSpinner() {
	    }
	
	 public void addListenerOnSpinnerItemSelection() {
		  }
	 
	 public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		 
		 public void onItemSelected(AdapterView<?> parent, 
			View view, int pos,long id) {
		 }

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	 
	 } 


	 
	@Override
	protected void onStart() {
		super.onStart();
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// phone is null until text has been typed, so an early call ends in the "empty" toast.
		if (!TextUtils.isEmpty(phone)) {
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit = settings.edit();
			// VerifyPhoneActivityConfirmation reads this key both to display the number and to
			// send it with the confirmation code.
			edit.putString("phone", phone);
			edit.commit();
			// The request code is 0, and onActivityResult does not check requestCode.
			startActivityForResult(new Intent(this, Registration.class), 0);

		} else {
			Toast.makeText(this, "empty", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * An action bar action whose performAction delegates to onClick. The view it passes is not
	 * inspected there.
	 */
	private class SubmitButton implements ActionBar.Action {
		public int getDrawable() {
			return R.drawable.ic_head_notif;
		}

		public void performAction(View view) {
			onClick(view);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String code = countrycode.getText().toString().trim();
		String num = phonenumber.getText().toString().trim();
		if (num.length() > 0) {
			phone = code + num;
		}
		
		// Example: code "62" with number "81234" (five characters) enables the button, while
		// "8123" disables it. phone is still updated either way.
		mNextButton.setEnabled(code.length() > 0 && num.length() > 4);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (Activity.RESULT_OK == resultCode) {
			startActivity(new Intent(this, MessagesActivity.class));
			finish();
		} else {
			// A non-OK result whose "registration" extra is true means a confirmation code is
			// still needed, so the confirmation screen replaces this one.
			if (data.getBooleanExtra("registration", false)) {
				startActivity(new Intent(this, VerifyPhoneActivityConfirmation.class));
				finish();
			} else {
				String msg = data.getStringExtra("message");
				
				// Without a "message" extra nothing is shown and this screen stays open.
				if (msg != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("regist");
					builder.setMessage(msg);
					builder.create().show();
					return;
				}
            }
		
        }
    }
	

}
