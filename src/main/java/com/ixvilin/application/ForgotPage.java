/*
 * Walks the user through a password reset with one reused input field whose title, hint, length
 * limit and input type change with the step. Step 0 sends the email through Reset, and only a
 * successful reply moves on to the reset code. Steps 1 to 3 collect the code, the new password and
 * its repeat locally; only a matching pair is sent through Action, together with the email and
 * code. Both tasks run CheckRegistration off the main thread and read its error code in
 * onPostExecute, and OnOk ends the page when a dialog returns a numeric code.
 */
package com.ixvilin.application;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;
import com.ixvilin.utils.Util;

public class ForgotPage extends LeftSideMenuActivity
{
	/**
	 * Values gathered step by step and sent together by Action.
	 */
	private String email;
	private String password;
	private String code;

	private TextRoboto title;
	private RelativeLayout nextbtn;
	private TextRoboto nextbtntext;
	private EditRoboto input;

	// 0: email, 1: reset code, 2: new password, 3: repeat password
	private int step = 0;
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = LayoutInflater.from(this).inflate(R.layout.forgotpage, null);
		setStatusBarColor(app.findViewById(R.id.statusBarBackground), getResources().getColor(R.color.header_bg));
		setContentView(app);

		email = getIntent().getStringExtra("email");
		
		title = (TextRoboto) findViewById(R.id.pagetitle);
		input = (EditRoboto) findViewById(R.id.input);
		nextbtn = (RelativeLayout) findViewById(R.id.next);
		nextbtntext = (TextRoboto) findViewById(R.id.nexttext);
		
		step = 0;

		// The shared login-sync fields are emptied before this page sends any request.
		IxviLinApp.login_sync_hash = "";
        IxviLinApp.login_sync_phone = "";
        IxviLinApp.login_duplicate = "";
        
		title.setText(R.string.hint_email);
				
		// The email step allows at most 128 characters and starts with the caller's email, with
		// the cursor placed at the end.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(128) });
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		input.setHint(R.string.str_email);
		input.setText(email);
		input.setSelection(input.getText().length());
		
		input.addTextChangedListener(new TextWatcher()
		{
			// Only recolours the button text as enabled or disabled. The button stays clickable,
			// and the click handler makes its own empty check.
			@Override
			public void afterTextChanged (Editable s){
				int fill = input.getText().length();
				if (fill > 0)
				{
					nextbtntext.setTextColor(getResources().getColor(R.color.greenblue_ft));
				}
				else
				{
					nextbtntext.setTextColor(getResources().getColor(R.color.greenblue_dis));
				}
			}
			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after){}
			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count){}
		});
		nextbtntext.setText(R.string.str_process);

		ImageButton btnCancel = (ImageButton) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				onBackPressed();
			}
		});

		nextbtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				// At every step an empty field just takes focus. This check uses the untrimmed
				// text while each step trims, so input of spaces alone passes here and reaches the
				// step as an empty string.
				if (input.length() == 0)
            	{
            		input.requestFocus();
            	}
            	else if (step == 0)
            	{
            		email = input.getText().toString().trim();
            		if (!isvalidEmail(email))
            		{
            			input.requestFocus();
            			ShowDialogRespon(getResources().getString(R.string.fill_valid_email), 7);
            		}
            		else
            		{
        				// The step advances in Reset.onPostExecute, not here, so a failed request
        				// leaves the user on the email step.
        				Reset task = new Reset();
                		task.execute();
            		}
            	}
            	else if (step == 1)
            	{
            		// The reset code is only stored here and is not sent until Action runs after
            		// step 3.
            		code = input.getText().toString().trim();
            		step++;
            		title.setText(R.string.new_password);
					input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
					input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					input.setHint(R.string.new_password_hint);
					input.setText("");
					nextbtntext.setText(R.string.str_next);
            	}
            	else if (step == 2)
            	{
            		password = input.getText().toString().trim();
            		// Together with the 16-character filter, this check means a password has 6 to
            		// 16 characters after trimming.
            		if (password.length() < 6)
            		{
            			input.requestFocus();
            			ShowDialogRespon(getResources().getString(R.string.input_password_minimum), 7);
            		}
            		else
            		{
	            		step++;
	            		title.setText(R.string.hint_repeat_password);
						input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
						input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						input.setHint(R.string.new_password_hint);
						input.setText("");
						nextbtntext.setText(R.string.str_process);
            		}
            	}
            	else if (step == 3)
            	{
            		String repeat = input.getText().toString().trim();
            		// A mismatch returns to step 2 with an empty field, so both entries must be
            		// typed again.
            		if (!password.equals(repeat))
            		{
            			input.requestFocus();
            			ShowDialogRespon(getResources().getString(R.string.repeat_password_wrong), 7);
                		step--;
                		title.setText(R.string.new_password);
    					input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16)  });
    					input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    					input.setHint(R.string.new_password_hint);
    					input.setText("");
    					nextbtntext.setText(R.string.str_next);
            		}
            		else
                	{
                		// Network availability is checked only before this final request; Reset is
                		// sent without this check.
                		if (haveNetworkConnection())
                		{
        					Action task = new Action();
                    		task.execute();
                		}
                		else
                		{
                			ShowDialogRespon(getResources().getString(R.string.error_network), 1);
                		}
                	}            		
            	}
			}
		});
	}
	
	@Override
	public void OnOk (String code, String first, String second)
	{
		// A non-empty code closes the page: "0" sets RESULT_OK and any other number sets
		// RESULT_CANCELED.
		if (code != null && code.length() > 0)
		{
			int icode = Integer.parseInt(code);
			if (icode == 0)
			{
				setResult(RESULT_OK);
			}
			else
			{
				setResult(RESULT_CANCELED);
			}
			finish();
		}
		super.OnOk(code, first, second);
	}

	class Reset extends AsyncTask<Void, Integer, CheckRegistration>
	{
		@Override
		protected void onPostExecute (CheckRegistration result)
		{
			HideProgressDialog();
			// Error code 0 moves on to the reset code step, with a 32-character limit, and shows
			// the returned message.
			if (result.getErrorCode() == 0)
			{
				step++;
        		title.setText(R.string.hint_reset_code);
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				input.setHint(R.string.hint_reset_code);
				input.setText("");
				nextbtntext.setText(R.string.str_next);
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
			}
			else if (result.getErrorCode() == IxvilinAPI.ERROR_MATCH_ROW_DATA)
			{
				// This error opens RegistrationList with the message as its title, under request
				// code 24.
				Intent i = new Intent(ForgotPage.this, RegistrationList.class);
				i.putExtra("title", result.ErrorMessage());
				startActivityForResult(i, 24);
			}
			else
			{
				// Unlike the two-argument dialogs, this one also carries the error code as text,
				// which is the form OnOk acts on.
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode(), String.valueOf(result.getErrorCode()));
			}
		}

		@Override
		protected void onPreExecute ()
		{
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected CheckRegistration doInBackground (Void... params)
		{
			// The request object itself is the task result, and onPostExecute reads its error code
			// and message.
			CheckRegistration request = new CheckRegistration(ForgotPage.this);
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			request.resetPassword(Util.getImsi(ForgotPage.this, tm), "", email);
			return request;
		}
	}

	class Action extends AsyncTask<Void, Integer, CheckRegistration>
	{
		@Override
		protected void onPostExecute (CheckRegistration result)
		{
			HideProgressDialog();
			if (result.getErrorCode() == 0)
			{
				// A successful change shows the message with code "0", which OnOk maps to
				// RESULT_OK.
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode(), String.valueOf(result.getErrorCode()));
			}
			else
			{
				// A failure returns to the reset code step, so the code and both passwords are
				// entered again before the next attempt.
				step = 1;
				title.setText(R.string.hint_reset_code);
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				input.setHint(R.string.hint_reset_code);
				input.setText("");
				nextbtntext.setText(R.string.str_next);
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
			}
		}

		@Override
		protected void onPreExecute ()
		{
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected CheckRegistration doInBackground (Void... params)
		{
			CheckRegistration request = new CheckRegistration(ForgotPage.this);
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Sends the IMSI together with the email, code and password from steps 0 to 2.
			request.forgotPassword(Util.getImsi(ForgotPage.this,tm), email, code, password);
			return request;
		}
	}
}
