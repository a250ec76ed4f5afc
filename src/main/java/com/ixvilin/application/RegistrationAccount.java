/*
 * Runs a one-screen registration wizard. A single title and a single text field are reused, and
 * the step counter 0–6 picks which value the Next button stores and how the field is set up next:
 * first name, last name, password, repeated password, phone number, email, then verification code.
 * At step 5 the collected fields are sent on a background task, and success moves to step 6, where
 * Next submits the code and the secondary link asks for it again. A correct code opens the
 * card-option screen and starts a login with the stored email and password. Later tasks read
 * fields filled by earlier steps, so the steps must run in order.
 */
package com.ixvilin.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;
import com.ixvilin.utils.Util;

public class RegistrationAccount extends LeftSideMenuActivity {
	private TextRoboto title;
	private TextRoboto option;
	private TextRoboto nextbtntext;
	private EditRoboto input;
	private RelativeLayout nextbtn;
	/**
	 * Wizard position from 0 (first name) to 6 (verification code); it changes only through the
	 * Next handler and RegistrationSender's success path.
	 */
	private int step = 0;
	/**
	 * These values persist across steps and are read later on background threads by
	 * RegistrationSender, Action, Reset and Login.
	 */
	private String fname;
	private String lname;
	private String email;
	private String phonenumber;
	private String password;
	private String code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = LayoutInflater.from(this).inflate(R.layout.registrationform,
				null);
		setContentView(this.app);
		setStatusBarColor(app.findViewById(R.id.statusBarBackground),
				this.getResources().getColor(R.color.header_bg));
		title = (TextRoboto) findViewById(R.id.pagetitle);
		input = (EditRoboto) findViewById(R.id.input);
		option = (TextRoboto) findViewById(R.id.backlogin);
		nextbtn = (RelativeLayout) findViewById(R.id.next);
		nextbtntext = (TextRoboto) findViewById(R.id.nexttext);
		title.setText(R.string.hint_firstname);
		// Step 0 starts with a 64-character first-name field; each later step swaps the filter,
		// input type, hint and text in the same way.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(64) });
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setHint(R.string.str_firstname);
		input.setText("");
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Only recolours the Next label as a cue; the click handler does its own emptiness
				// check and does not rely on this.
				if (input.getText().length() > 0) {
					nextbtntext.setTextColor(getResources().getColor(
							R.color.greenblue_ft));
				} else {
					nextbtntext.setTextColor(getResources().getColor(
							R.color.greenblue_dis));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		option.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the verification step this link resends the code
				if (step == 6) {
					Reset reset = new Reset();
					reset.execute();
				} else {
					// Outside step 6 the link opens the login page under request code 2, which
					// onActivityResult handles.
					Intent i = new Intent(RegistrationAccount.this,
							LoginPage.class);
					startActivityForResult(i, 2);
				}
			}

		});
		ImageView btnCancel = (ImageView) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
		nextbtntext.setText(R.string.str_next);
		nextbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Last name (step 1) may be left empty
				if (input.length() == 0 && step != 1) {
					// An empty field leaves step unchanged and just refocuses the input.
					input.requestFocus();
				} else {
					if (step == 0) {
						// The emptiness check uses the untrimmed length, so input of only spaces
						// passes and is stored trimmed as an empty string.
						fname = input.getText().toString().trim();
						step++;
						title.setText(R.string.str_lastname_input);
						input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								64) });
						input.setInputType(InputType.TYPE_CLASS_TEXT);
						input.setHint(R.string.str_lastname_hint);
						input.setText("");
					} else if (step == 1) {
						lname = input.getText().toString().trim();
						step++;
						title.setText(R.string.hint_password);
						// The 16-character limit together with the 6-character minimum checked at
						// step 2 allows passwords of 6 to 16 characters.
						input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								16) });
						input.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						input.setHint(R.string.new_password_hint);
						input.setText("");
					} else if (step == 2) {
						password = input.getText().toString().trim();
						// For example, "abc12" (5 characters) shows the minimum-length dialog and
						// the wizard stays at step 2.
						if (password.length() < 6) {
							input.requestFocus();
							ShowDialogRespon(getResources().getString(
									R.string.input_password_minimum), 7);
						} else {
							step++;
							title
									.setText(R.string.hint_repeat_password);
							input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									16) });
							input.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							input.setHint(R.string.new_password_hint);
							input.setText("");
						}
					} else if (step == 3) {
						String repeat = input.getText().toString().trim();
						// On a mismatch such as "secret1" against "secret2", the wizard drops back
						// to step 2, so both password entries must be typed again.
						if (!password.equals(repeat)) {
							input.requestFocus();
							ShowDialogRespon(getResources().getString(
									R.string.repeat_password_wrong), 7);
							step--;
							title.setText(R.string.hint_password);
							input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									16) });
							input.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							input.setHint(R.string.new_password_hint);
							input.setText("");
						} else {
							step++;
							title.setText(R.string.hint_phonenumber);
							input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									14) });
							input.setInputType(InputType.TYPE_CLASS_PHONE);
							input.setHint(R.string.str_phonenumber);
							input.setText("");
						}
					} else if (step == 4) {
						phonenumber = input.getText().toString().trim();
						// Numbers shorter than 8 characters are rejected and the wizard stays at
						// step 4.
						if (phonenumber.length() < 8) {
							input.requestFocus();
							ShowDialogRespon(getResources().getString(
									R.string.input_validcustid), 7);
						} else {
							// Convert to international format without leading '+'
							if (phonenumber.startsWith("0")) {
								// For example, "081234567890" becomes "6281234567890", and
								// "+6281234567890" loses only its plus. The zero check runs first,
								// so a number starting with "+" is never given the prefix.
								phonenumber = "62"
										+ phonenumber.substring(1);
							}
							if (phonenumber.startsWith("+")) {
								phonenumber = phonenumber.substring(1);
							}
							step++;
							title.setText(R.string.hint_email);
							input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									128) });
							input.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
							input.setHint(R.string.str_email);
							input.setText("");
							// The label changes because the next tap at step 5 submits the
							// registration, not just the next field.
							nextbtntext.setText(R.string.str_process);
						}
					} else if (step == 5) {
						email = input.getText().toString().trim();
						if (!isvalidEmail(email)) {
							input.requestFocus();
							ShowDialogRespon(getResources().getString(
									R.string.fill_valid_email), 7);
						} else {
							// The step does not advance here; only RegistrationSender's success
							// moves to step 6, so a failed request leaves the user on the email
							// step to retry.
							if (haveNetworkConnection()) {
								RegistrationSender sender = new RegistrationSender();
								sender.execute();
							} else {
								ShowDialogRespon(getResources().getString(
										R.string.error_network), 1);
							}
						}
					} else if (step == 6) {
						// An empty code never reaches this point, because the check at the top of
						// the handler rejects it at every step except 1.
						code = input.getText().toString().trim();
						if (haveNetworkConnection()) {
							Action action = new Action();
							action.execute();
						} else {
							ShowDialogRespon(getResources().getString(
									R.string.error_network), 1);
						}
					}
				}
			}
		});
	}

	/**
	 * Sends the collected profile on a background thread and, if the server accepts it, moves the
	 * wizard on to the verification-code step.
	 */
	class RegistrationSender extends AsyncTask<Void, Integer, CheckRegistration> {

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(RegistrationAccount.this.getResources()
					.getString(R.string.str_requesting));
		}

		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			// An error code of 0 means success. The response dialog below is shown in both cases,
			// carrying the server message and code.
			if (result.getErrorCode() == 0) {
				step++;
				title.setText(R.string.hint_verification_code);
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						50) });
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				input.setHint(R.string.hint_verification_code);
				input.setText("");
				nextbtntext.setText(R.string.str_send);
				// Relabels the secondary link to match its step-6 behaviour, where it runs Reset
				// instead of opening the login page.
				option.setText(R.string.resend_verification_code);
			}
			ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
		}

		@Override
		protected CheckRegistration doInBackground(Void... params) {
			// Reads any stored session from the default shared preferences and falls back to an
			// empty string when there is none.
			String session = PreferenceManager.getDefaultSharedPreferences(
					RegistrationAccount.this).getString("session", "");
			TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			CheckRegistration auth = new CheckRegistration(
					RegistrationAccount.this);
			auth.createBiodata(session, Util.getImsi(
					RegistrationAccount.this, tMgr), fname, lname, email,
					phonenumber, "", "", "YOUR_APP_KEY", "r",password);
			return auth;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A return from the card-option screen finishes this activity with RESULT_OK whatever
		// result code it sent back.
		if (requestCode == 10) {
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == 2) {
			// A successful login started from the wizard's link skips the rest of registration and
			// goes straight to the home screen.
			if (resultCode == RESULT_OK) {
				openNewHomeScreen();
				return;
			} else {
				// A cancelled login returns to the wizard at the step it shows.
				return;
			}
		}
		// Request codes other than 2 and 10 are passed to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openNewHomeScreen() {
		Intent i = new Intent(RegistrationAccount.this, NewHome.class);
		// With these flags, an existing NewHome in the task is brought forward with the activities
		// above it cleared rather than creating a new one. finish then removes this screen as
		// well.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}

	/**
	 * Submits the device identifier, the stored email and the entered code, then reacts to the
	 * server's verdict.
	 */
	class Action extends AsyncTask<Void, Integer, CheckRegistration> {

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(RegistrationAccount.this.getResources()
					.getString(R.string.str_sending));
		}

		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			if (result.getErrorCode() == 0) {
				// Opens the card-option screen under request code 10 and starts Login right away,
				// so both run together. Whichever finishes first ends this activity with
				// RESULT_OK.
				Intent intent = new Intent(RegistrationAccount.this,
						RegistrationCardOption.class);
				intent.putExtra("skip", true);
				startActivityForResult(intent, 10);
				Login lg = new Login();
				lg.execute();
			} else {
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
			}
		}

		@Override
		protected CheckRegistration doInBackground(Void... arg) {
			CheckRegistration get = new CheckRegistration(
					RegistrationAccount.this);
			TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			get.sendVerification(
					Util.getImsi(RegistrationAccount.this, tMgr), email, code);
			return get;
		}
	}

	/**
	 * Asks the server to send the verification code again to the stored email, and shows the
	 * response whether or not it succeeded.
	 */
	class Reset extends AsyncTask<Void, Integer, CheckRegistration> {

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(RegistrationAccount.this.getResources()
					.getString(R.string.str_requesting));
		}

		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
		}

		@Override
		protected CheckRegistration doInBackground(Void... arg) {
			CheckRegistration get = new CheckRegistration(
					RegistrationAccount.this);
			TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			get.requestVerification(Util
					.getImsi(RegistrationAccount.this, tMgr), email);
			return get;
		}
	}

	/**
	 * Logs in with the email and password entered during the wizard, using the same stored session
	 * lookup as RegistrationSender.
	 */
	class Login extends AsyncTask<Void, Integer, CheckRegistration> {

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(RegistrationAccount.this.getResources()
					.getString(R.string.str_connecting));
		}

		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			if (result.getErrorCode() == 0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before finishing, so it does not stay open over the
				// screen beneath.
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				setResult(RESULT_OK);
				finish();
			} else if (result.getErrorCode() == IxvilinAPI.ERROR_USER_NOTVERIFIED) {
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
			} else {
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
			}
		}

		@Override
		protected CheckRegistration doInBackground(Void... arg) {
			CheckRegistration get = new CheckRegistration(
					RegistrationAccount.this);
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(RegistrationAccount.this);
			TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			get.login(preferences.getString("session", ""), Util.getImsi(
					RegistrationAccount.this, tMgr), email, password);
			return get;
		}
	}
}
