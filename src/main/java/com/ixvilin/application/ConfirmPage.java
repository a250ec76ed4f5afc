/*
 * Confirms, with the account password, either deleting the stored card or unregistering the
 * account; the intent extra "id" chooses which (11 or 4), and that value sets the title, button
 * text and dialog text. Submit checks the network and opens a confirmation dialog. Its confirm
 * button starts an Action task, which calls CheckRegistration with the saved session and the typed
 * password. On success the task clears the matching local data. OnLogined and OnOk react to
 * callbacks from the base activity, resending the action after a login or closing the screen on a
 * success code.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;

import java.util.List;

public class ConfirmPage extends LeftSideMenuActivity {

	private EditRoboto txtPassword;

	private RelativeLayout btnSubmit;

	private TextRoboto btnSubmitText;

	/**
	 * Holds 11 for delete card or 4 for unregister; any other value leaves the title, submit text
	 * and tipeAlert unset.
	 */
	private int typepage;

	/**
	 * tipeAlert is "delete", "unreg" or null, and picks the dialog's text; password keeps the
	 * trimmed entry read when the dialog's confirm button is pressed.
	 */
	private String password, tipeAlert;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra gives 0, which matches neither branch below.
		typepage = getIntent().getIntExtra("id", 0);

		LayoutInflater mInflater = LayoutInflater.from(this);
		// The login layout is reused, with its pin field as the password box and its next button
		// as submit.
		app = mInflater.inflate(R.layout.loginpage, null);
		setContentView(app);
		TextRoboto formtitle = (TextRoboto) findViewById(R.id.formtitle);
		btnSubmit = (RelativeLayout) findViewById(R.id.next);
		btnSubmitText = (TextRoboto) findViewById(R.id.nexttext);

		if (typepage == 11) {
			// delete card
			tipeAlert = "delete";
			formtitle.setText(R.string.menu_deletecard);
			btnSubmitText.setText(R.string.delete_card);
		}
		if (typepage == 4) {
			// unregister account setting
			tipeAlert = "unreg";
			formtitle.setText(R.string.menu_unreg);
			btnSubmitText.setText(R.string.unreg_account);
		}

		txtPassword = (EditRoboto) findViewById(R.id.pin);
		txtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// Only the colour changes, active with at least one character and disabled when
				// empty; the submit button stays clickable either way.
				if (txtPassword.getText().length() > 0) {
					btnSubmitText.setTextColor(getResources().getColor(
							R.color.greenblue_ft));
				} else {
					btnSubmitText.setTextColor(getResources().getColor(
							R.color.greenblue_dis));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

		});

		TextRoboto forgotPwd = (TextRoboto) findViewById(R.id.forgot);
		forgotPwd.setText(R.string.forgot_password);
		forgotPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences setting = PreferenceManager
						.getDefaultSharedPreferences(ConfirmPage.this);
				Intent mIntent = new Intent(ConfirmPage.this, ForgotPage.class);
				// Sends the saved email, or an empty string when none is stored; request code 7 is
				// the one onActivityResult consumes.
				mIntent.putExtra("email", setting.getString("email", ""));
				startActivityForResult(mIntent, 7);
			}
		});

		ImageButton btnCancel = (ImageButton) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a connection the dialog never opens and an error response is shown
				// instead.
				if (! haveNetworkConnection()) {
					ShowDialogRespon(getResources().getString(R.string.error_network), 1);
					return;
				}

				// The dialog, not this click, starts the request, so the password is read only
				// when its confirm button is pressed.
				CustomDialogClass custom_dialog = new CustomDialogClass(
						ConfirmPage.this, tipeAlert);
				custom_dialog.show();

			}
		});

	}

	@Override
	public void onActivityResult(int RequestCode, int ResultCode, Intent Data) {
		// a successful return from the forgot-password page is consumed here
		if (RequestCode != 7 || ResultCode != RESULT_OK) {
			super.onActivityResult(RequestCode, ResultCode, Data);
		}
	}

	@Override
	public void OnOk(String code, String message, String data) {

		if (code != null && code.length() > 0) {
			// Only a code of 0 closes the screen with RESULT_OK; the base handler still runs for
			// every code, including a null or empty one.
			int error = Integer.parseInt(code);
			if (error == 0) {// success
				setResult(RESULT_OK);
				finish();
			}
		}

		super.OnOk(code, message, data);
	}

	@Override
	public void OnLogined() {
		// After a login the pending action is resent with whatever password is in the field; an
		// empty field sends nothing, and the base handler runs in both cases.
		String password = txtPassword.getText().toString().trim();
		if (password.length() > 0) {

			if (typepage == 11) {
				Action action = new Action();
				action.execute("delete", password);
			}
			if (typepage == 4) {
				Action action = new Action();
				action.execute("unreg", password);

			}
		}
		super.OnLogined();
	}

	public class CustomDialogClass extends Dialog implements
			android.view.View.OnClickListener {

		public Activity c;
		public Dialog d;
		public Button yes;
		public Button no;
		public TextRoboto message;
		public TextRoboto title;
		/**
		 * Chooses one of two text sets; for any other value the buttons keep their layout text and
		 * get no click listener.
		 */
		public String tipealert;

		public CustomDialogClass(Activity a, String tipeAlert) {
			super(a);
			this.c = a;
			this.tipealert = tipeAlert;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, as window features cannot be requested once content
			// is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.alert_dialog);

			title = (TextRoboto) findViewById(R.id.title);
			message = (TextRoboto) findViewById(R.id.message);

			if (tipealert == "delete") {
				title.setText(R.string.title_deletecard);
				message.setText(R.string.message_deletecard);

				yes = (Button) findViewById(R.id.btn_del);
				yes.setOnClickListener(this);
				yes.setText(R.string.Delete);
				no = (Button) findViewById(R.id.btn_cancel);
				no.setOnClickListener(this);
				no.setText(R.string.Cancel);
			}
			if (tipealert == "unreg") {
				title.setText(R.string.title_unreg);
				message.setText(R.string.message_unreg);

				yes = (Button) findViewById(R.id.btn_del);
				yes.setText(R.string.str_yes);
				yes.setOnClickListener(this);
				
				no = (Button) findViewById(R.id.btn_cancel);
				no.setText(R.string.str_no);
				no.setOnClickListener(this);
			}

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Confirm re-reads and trims the password; an empty entry returns before dismiss(), so
			// the dialog stays open and focus moves to the field.
			case R.id.btn_del:
				// field check
				password = txtPassword.getText().toString().trim();

				if (password.length() == 0) {
					txtPassword.requestFocus();
					return;
				}

				// Only the branch that matches typepage starts an Action, and its first argument
				// tells doInBackground which call to make.
				if (typepage == 11) {
					Action action = new Action();
					action.execute("delete", password);
					Intent mainscreen = new Intent(ConfirmPage.this,
							MyAccountScreen.class);
				}
				if (typepage == 4) {
					Action action = new Action();
					action.execute("unreg", password);
					Intent mainscreen = new Intent(ConfirmPage.this,
							RegistrationAccount.class);
				}
				break;
			case R.id.btn_cancel:

				// Cancelling opens the account screen, then falls through to dismiss().
				Intent mainscreen = new Intent(ConfirmPage.this,
						MyAccountScreen.class);
				startActivity(mainscreen);
				break;
			default:
				break;

			}
			dismiss();

		}
	}

	/**
	 * Runs one request off the UI thread with a progress dialog around it; iactio records which
	 * action ran so onPostExecute knows what to clear locally.
	 */
	class Action extends AsyncTask<String, Integer, CheckRegistration> {
		/**
		 * Stays -1 when the action id matches neither literal, in which case no call is made and
		 * the request object is returned as built.
		 */
		int iactio = -1;

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected CheckRegistration doInBackground(String... f_url) {
			CheckRegistration get = new CheckRegistration(ConfirmPage.this);

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(ConfirmPage.this);
			// An empty string is sent when no session is saved.
			String session = pref.getString("session", "");
			String action_id = f_url[0]; // action id
			String password = f_url[1]; // password

			if ("delete".equals(action_id)) {
				iactio = 11; // delete card
				MSakudb db = MSakudb.instance();
				List<MSakudb.Card> cards = db.getAllCard();
				// Only the first stored card's hash is sent; with no cards an empty hash goes
				// instead.
				if (cards != null && !cards.isEmpty() && cards.size() > 0) {
					MSakudb.Card card = cards.get(0);
					get.deleteCard(session, password, card.hash);
				} else {
					get.deleteCard(session, password, "");
				}
			} else if ("unreg".equals(action_id)) {
				iactio = 4; // unreg account
				get.unreg(session, password);
			}
			return get;
		}

		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			// Only error code 0 clears local state, so a failed request leaves cards and profile
			// untouched.
			if (result.getErrorCode() == 0) {
				if (iactio == 11) {// & delete card
					MSakudb db = MSakudb.instance();
					db.deleteCards();

				} else if (iactio == 4) { // & unreg account
					// Reset Cart
					IxviLinApp.CARTPAYMENT_COUNT = 0;
					// The cart and promo counters are zeroed before their badges are refreshed, so
					// the badges show the reset values.
					updateCartCount();
					// Reset Promo
					IxviLinApp.PROMOPAYMENT_COUNT = 0;
					updatePromoCount();
					// reset registered
					IxviLinApp.password_account = "";
					SharedPreferences setting = PreferenceManager
							.getDefaultSharedPreferences(ConfirmPage.this);
					SharedPreferences.Editor edit = setting.edit();
					// Drops the login flag and the stored profile fields; commit() writes them
					// synchronously before the cards are cleared.
					edit.remove("logged");
					edit.remove("email");
					edit.remove("fname");
					edit.remove("lname");
					edit.remove("idcard");
					edit.remove("gender");
					edit.remove("bday");
					edit.remove("phone");

					edit.commit();
					// Delete Card
					MSakudb db = MSakudb.instance();
					List<MSakudb.Card> lstcard = db.getAllCard();
					if (lstcard != null && !lstcard.isEmpty()
							&& lstcard.size() > 0) {
						db.deleteCards();
					}
				}

				// OnOk treats a code string of "0" as success and finishes this screen with
				// RESULT_OK.
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode(),
						String.valueOf(result.getErrorCode()));

			} else {// Fail
				// Either invalid-session code opens the login dialog; OnLogined then resends the
				// action using the password still in the field.
				if (result.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1
						|| result.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2) {// need login
					ShowDialogLogin();
				} else {
					ShowDialogRespon(result.ErrorMessage(),
							result.getErrorCode());
				}
			}
		}

	}
}
