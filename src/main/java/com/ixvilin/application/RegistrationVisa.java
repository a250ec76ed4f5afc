/*
 * Builds its own content view from the card form. The next button checks card number, expiry and
 * CVV, then network and login, and reports only the first check that fails. When all pass, Sender
 * calls CheckRegistration.addCard in the background with the session, the account password and the
 * card details. On success the server message is shown in a box tagged "0", whose OK sets
 * RESULT_OK through OnOk. A session error opens login, and OnLogined presses next again.
 */
package com.ixvilin.application;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;
import com.ixvilin.utils.Util;

import java.util.Calendar;

/**
 * Credit card registration: card number, expiry (MM/YY) and CVV are checked here, then stored by
 * the server (CARD/0) and locally by addCard. RESULT_OK once the card is stored.
 */
public class RegistrationVisa extends LeftSideMenuActivity {
	private EditRoboto input;
	private EditRoboto expire;
	private EditRoboto cvv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated form is stored in app, the field the other screens use to find their views,
		// and the status-bar background is tinted with the header colour.
		app = LayoutInflater.from(this).inflate(R.layout.registrationformvisa, null);
		setContentView(app);
		setStatusBarColor(app.findViewById(R.id.statusBarBackground), getResources().getColor(R.color.header_bg));

		((TextRoboto) findViewById(R.id.pagetitle)).setText(R.string.str_visacard_number);
		input = (EditRoboto) findViewById(R.id.input);
		input.setHint(R.string.str_visacard_hint);
		expire = (EditRoboto) findViewById(R.id.input_expire);
		expire.setHint(R.string.str_mmyy);
		cvv = (EditRoboto) findViewById(R.id.input_cvv);
		cvv.setHint(R.string.str_cvv_hint);

		ImageView btnCancel = (ImageView) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextRoboto) findViewById(R.id.nexttext)).setText(R.string.str_submit);
		RelativeLayout next = (RelativeLayout) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The slash is removed and exactly four digits are required; otherwise month and
				// year stay 0, and the month check below rejects the input. For example "07/27"
				// becomes "0727", giving month 7 and year 2027.
				String exp = expire.getText().toString().replace("/", "");
				int month = exp.matches("\\d{4}") ? Integer.parseInt(exp.substring(0, 2)) : 0;
				int year = exp.matches("\\d{4}") ? 2000 + Integer.parseInt(exp.substring(2)) : 0;
				Calendar now = Calendar.getInstance();
				// Spaces are removed here in the same way Sender removes them, so the number that
				// is checked is the number that is sent.
				if (!Util.isValidVisaNumber(input.getText().toString().replace(" ", ""))) {
					input.requestFocus();
					ShowDialogRespon(getResources().getString(R.string.str_notvalid_visacard), 7);
				} else if (month < 1 || month > 12) {
					expire.requestFocus();
					ShowDialogRespon(getResources().getString(R.string.str_notvalid_expired), 7);
				} else if (year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
					expire.requestFocus();
					ShowDialogRespon(getResources().getString(R.string.str_card_expired), 7);
				} else if (!cvv.getText().toString().matches("\\d{3,4}")) {
					cvv.requestFocus();
					ShowDialogRespon(getResources().getString(R.string.str_notvalid_vcc), 7);
				} else if (!haveNetworkConnection()) {
					ShowDialogRespon(getResources().getString(R.string.error_network), 1);
				} else if (!IxviLinApp.isLogin(PreferenceManager.getDefaultSharedPreferences(RegistrationVisa.this))) {
					ShowDialogLogin();
				} else {
					// The month is padded to two digits (7 becomes "07") and the year is sent in
					// full, for example "2027"; these arrive as expiry[0] and expiry[1].
					new Sender().execute(String.format("%02d", month), String.valueOf(year));
				}
			}
		});
	}

	@Override
	public void OnLogined() {
		// Clicking next again runs every check once more on the current fields before anything is
		// sent.
		findViewById(R.id.next).performClick();
		super.OnLogined();
	}

	/**
	 * Only the box shown after a stored card is tagged "0"; its OK returns to the caller.
	 */
	@Override
	public void OnOk(String text1, String text2, String idslctd) {
		// Any other dialog's OK is ignored, so error boxes leave the form open.
		if (text1.equals("0")) {
			setResult(RESULT_OK);
			finish();
		}
	}

	class Sender extends AsyncTask<String, Integer, CheckRegistration> {
		/**
		 * Captured on the UI thread when Sender is constructed, with spaces already removed.
		 */
		private final String number = input.getText().toString().replace(" ", "");
		private final String code = cvv.getText().toString();

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_sending));
		}

		@Override
		protected CheckRegistration doInBackground(String... expiry) {
			CheckRegistration sender = new CheckRegistration(RegistrationVisa.this);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RegistrationVisa.this);
			TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// The first six digits of the number go as a separate argument, and the empty strings
			// fill the parameters of addCard that this form does not collect.
			sender.addCard(sp.getString(IxviLinApp.KEY_SESSION, ""), IxviLinApp.password_account, number.substring(0, 6),
					sp.getString("fname", ""), sp.getString("lname", ""), number, expiry[0], expiry[1],
					"", "", "", "", "", code, Util.getImsi(RegistrationVisa.this, tmgr));
			return sender;
		}

		@Override
		protected void onPostExecute(CheckRegistration sender) {
			HideProgressDialog();
			if (sender.getErrorCode() == 0) {
				// The tag "0" is what makes OnOk close the screen when this box is confirmed.
				ShowDialogRespon(sender.ErrorMessage(), 0, "0");
			} else if (sender.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || sender.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2) {
				ShowDialogLogin();
			} else {
				ShowDialogRespon(sender.ErrorMessage(), sender.getErrorCode());
			}
		}
	}
}
