/*
 * Collects a user id and a six-digit PIN, checks them on the device, then sends them in the
 * background through CheckRegistration.ecashlogin together with the stored session and the SIM
 * identifier. Both values are read from the views when Sender is created, on the UI thread. When
 * the server answers 0, the same values go to EcashOtp with the forward-result flag and this
 * screen finishes. A session error opens the login dialog, and a successful login sends again from
 * OnLogined.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;
import com.ixvilin.utils.Util;

/**
 * E-cash link: the user id and the 6-digit PIN go to the server (ECASH/0), which sends an OTP;
 * EcashOtp takes it from there. A result the starter waits for is forwarded along that chain.
 */
public class Ecash extends LeftSideMenuActivity {
	/**
	 * Read by Sender's field initializers, so the request carries whatever these views hold at the
	 * moment Sender is built.
	 */
	private EditText input;
	private EditText pin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPageWithoutMenu(R.layout.ecash);

		// The shared header shows a text title here in place of its image.
		ViewGroup header = (ViewGroup) app.findViewById(R.id.tabBar);
		TextRoboto titleheader = (TextRoboto) header.findViewById(R.id.titleheader);
		ImageView imgheader = (ImageView) header.findViewById(R.id.imgheader);
		imgheader.setVisibility(View.GONE);
		titleheader.setVisibility(View.VISIBLE);
		titleheader.setText("E-cash");

		// Missing preferences show as empty text, giving just "Hi " when no first name is stored.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		((TextView) findViewById(R.id.lname)).setText("Hi " + sp.getString("fname", ""));
		((TextView) findViewById(R.id.lphone)).setText(sp.getString("phone", ""));

		input = (EditText) findViewById(R.id.input);
		input.setHint(R.string.enter_user_id);

		// The PIN is typed into a hidden field; the six boxes only show how many digits it holds.
		final EditText[] boxes = { (EditText) findViewById(R.id.pin_first_edittext),
				(EditText) findViewById(R.id.pin_second_edittext), (EditText) findViewById(R.id.pin_third_edittext),
				(EditText) findViewById(R.id.pin_forth_edittext), (EditText) findViewById(R.id.pin_fifth_edittext),
				(EditText) findViewById(R.id.pin_six_edittext) };
		pin = (EditText) findViewById(R.id.pin_hidden_edittext);
		// The cap equals the number of boxes, so the hidden field never holds more than six
		// characters, and the length check on submit only has to catch shorter input.
		pin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(boxes.length) });
		pin.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including deletions. With three digits typed, boxes 0 to
				// 2 show a dot and boxes 3 to 5 are cleared.
				for (int i = 0; i < boxes.length; i++)
					boxes[i].setText(i < s.length() ? "\u2022" : "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		findViewById(R.id.pin_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere on the row of boxes is passed on to the hidden field through
				// EcashOtp's shared helper.
				EcashOtp.setFocus(pin);
			}
		});

		TombolRoboto btnsubmit = (TombolRoboto) findViewById(R.id.btnsubmit);
		btnsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and only the first failure is reported: empty id, then
				// PIN length, then network.
				if (input.length() == 0) {
					input.requestFocus();
					ShowDialogRespon(getResources().getString(R.string.enter_user_id), 7);
				} else if (pin.length() != 6) {
					ShowDialogRespon("masukan 6 digit PIN", 7);
				} else if (haveNetworkConnection()) {
					new Sender().execute();
				} else {
					ShowDialogRespon(getResources().getString(R.string.error_network), 1);
				}
			}
		});
	}

	@Override
	public void OnLogined() {
		// Sends again with the current field values, before the parent class does its own handling
		// of the login.
		new Sender().execute();
		super.OnLogined();
	}

	/**
	 * ECASH/0 with the user id and PIN. 0 opens EcashOtp; 107/118 ask for login first; any
	 * other code shows the server message.
	 */
	class Sender extends AsyncTask<Void, Integer, CheckRegistration> {
		/**
		 * These initializers run when new Sender() is called on the UI thread, so doInBackground
		 * works on copies and never touches the views.
		 */
		private final String userid = input.getText().toString();
		private final String password = pin.getText().toString();

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_sending));
		}

		@Override
		protected CheckRegistration doInBackground(Void... arg) {
			// The CheckRegistration object is returned as the result, since after ecashlogin it
			// holds the error code and the server message. A missing session is sent as an empty
			// string.
			CheckRegistration get = new CheckRegistration(Ecash.this);
			TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String session = PreferenceManager.getDefaultSharedPreferences(Ecash.this).getString("session", "");
			get.ecashlogin(session, Util.getImsi(Ecash.this, tmgr), userid, password);
			return get;
		}

		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			if (result.getErrorCode() == 0) {
				Intent i = new Intent(Ecash.this, EcashOtp.class);
				i.putExtra("userid", userid);
				i.putExtra("password", password);
				// Together with finish, this flag passes the result that EcashOtp sets back to
				// whoever started this screen for a result.
				i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(i);
				finish();
			} else if (result.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || result.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2) {
				// Either session-error code asks for login, and OnLogined then repeats the
				// request.
				ShowDialogLogin();
			} else {
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
			}
		}
	}
}
