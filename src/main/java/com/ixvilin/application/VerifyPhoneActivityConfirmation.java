/*
 * Finishes a phone registration by sending the typed confirmation code, with the stored number and
 * the device and subscriber ids, through the inherited binder's IHttpService. HttpListener
 * receives the reply as JSON. When the reply carries a token, host, positive port and a token that
 * IxviLinApp can decode, the login data is written to the default preferences and to the MSakudb
 * token table, and NewProfileActivity opens. Any other outcome shows a dialog whose text is picked
 * from the error code. Both the resend and the change controls return to VerifyPhoneActivity,
 * which clears the stored "conf_code".
 */
package com.ixvilin.application;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilin.application.service.IHttpListener;
import com.ixvilin.application.service.IHttpService;
import com.ixvilin.application.util.JSonUtil;
import com.ixvilin.db.MSakudb;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class VerifyPhoneActivityConfirmation extends ActivityWithService implements View.OnClickListener,
		TextWatcher {
	private static final String TAG = "VerifyPhoneActivityConfirmation";
	private TextView phonenumber;
	private EditText confirmationcode;
	private Button submit;
	private TextView resend;
	private TextView change;
	/**
	 * Shared between onClick, which shows it once the request is sent, and HttpListener, which
	 * dismisses it and sets it to null.
	 */
	ProgressDialog dialog;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_phone_confirmation);
		phonenumber = (TextView) findViewById(R.id.text_phone_number);
		confirmationcode = (EditText) findViewById(R.id.edit_confirmation);
		submit = (Button) findViewById(R.id.button_verify_ok);
		submit.setOnClickListener(this);
		confirmationcode.addTextChangedListener(this);
		submit.setEnabled(false);
		resend = (TextView) findViewById(R.id.button_resend);
		resend.setOnClickListener(this);
		change = (TextView) findViewById(R.id.button_phone_change);
		change.setOnClickListener(this);
		
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Written by VerifyPhoneActivity before Registration starts. If the key is missing, the
		// field shows an empty string.
		phonenumber.setText(settings.getString("phone", ""));
	}

	/**
	 * Callback passed with each registrationConfirm call. Its dialogs are posted through
	 * runOnUiThread rather than built inside the callback.
	 */
	private class HttpListener extends IHttpListener.Stub {

		@Override
		public void onHttpResponse(int errorCode, int reqCode, String response)
				throws RemoteException {
			
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			// A zero here only means the request itself got a response. The server's own result is
			// read next, into the same variable.
			if (0 == errorCode) {
				Log.v(TAG, "response received");
				
				JSONObject obj = null;
				try {
					obj = JSonUtil.parseJson(response);
				} catch (ParseException e) {
					// A reply that is not valid JSON shows this generic alert and returns, so the
					// error-code mapping below is skipped.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(VerifyPhoneActivityConfirmation.this);
							builder.setTitle("Error");
							builder.setMessage("Error occurs, please tried again");
							builder.create().show();
						}
					});
					return;
				}
				
				// Overwrites errorCode with the server's error_code, so the mapping below reflects
				// the server's answer. If the transport code was non-zero, that transport code is
				// mapped instead.
				errorCode = JSonUtil.getInt(obj, "error_code");
				if (0 == errorCode) {
					String token = JSonUtil.getString(obj, "token");
				
					String host = JSonUtil.getString(obj, "ip");
					int port = JSonUtil.getInt(obj, "port");
					Log.v(TAG, "host:" + host + ":" + port);
					// All three values must be present. Otherwise execution falls through with
					// errorCode still 0, which maps to "error_internal_server_error".
					if (0 < token.length() && 0 < host.length() && 0 < port) {
						Log.v(TAG, "token received");
						String userinfo[] = IxviLinApp.getUserInfoFromToken(token);
						// A token that cannot be decoded ends the callback silently. The progress
						// dialog is already gone and no alert is shown.
						if (null == userinfo) {
							return;
						}
						String name = JSonUtil.getString(obj, "name");
						String avatar_url = JSonUtil.getString(obj, "avatar");
						
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(VerifyPhoneActivityConfirmation.this);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("token", token);
						editor.putString("username", userinfo[0]);
						// name and avatar are written only when the reply has them, so earlier
						// stored values survive otherwise.
						if (!TextUtils.isEmpty(name)) {
							editor.putString("name", name);
						}
						if (!TextUtils.isEmpty(avatar_url)) {
							editor.putString("avatar", avatar_url);
						}
						editor.putString("host", host);
						editor.putInt("port", port);
						editor.commit();
						// The chat service reads its login from the token table, as after an account login.
						MSakudb db = MSakudb.instance();
						// The database is opened just for this insert and closed right after.
						db.open();
						db.inserttoken(userinfo[0], token, host, String.valueOf(port));
						db.close();
						
						startActivity(new Intent(VerifyPhoneActivityConfirmation.this,
								NewProfileActivity.class));

						// Finishing removes the confirmation screen, so going back from the
						// profile screen does not return here.
						finish();
						return;
                    }
                }
			}

			final String message;
			
			// Example: error_code 8 shows "error_confirmation" and 9 shows
			// "error_confirmation_expire". Every other code, including 0 with missing fields,
			// shows "error_internal_server_error".
			if (8 == errorCode) {
				message = "error_confirmation";
			} else if (9 == errorCode) {
				message = "error_confirmation_expire";
			} else {
				message = "error_internal_server_error";
			}
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(VerifyPhoneActivityConfirmation.this);
					builder.setTitle("Confirmation");
					builder.setMessage(message);
					builder.create().show();
				}
			});
			
			
		}
	};

	@Override
	public void onClick(View v) {
		Log.v(TAG, "onClick");
		if (v == submit) {
			String code = confirmationcode.getText().toString();
			// Nothing happens if the code is empty or the service binder is not bound yet.
			if (0 < code.length() && null != binder) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				String mobileno =  settings.getString("phone", "");
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	            String simSerialNumber = tm.getSubscriberId() ;
	            
	            // Without a subscriber id, for example when no SIM is present, no request is sent
	            // and only a toast is shown.
	            if (TextUtils.isEmpty(simSerialNumber))
	            {
	            	Toast.makeText(this, "error_sim_card",  Toast.LENGTH_LONG).show();
	            	return;
	            }
	            
				try {
					IHttpService http = binder.getHttp();
					http.registrationConfirm(mobileno, code,
							tm.getDeviceId(), simSerialNumber,
							new HttpListener());

					dialog = ProgressDialog.show(this, "Confirmation",
							"please_wait", true);
				} catch (RemoteException e) {
					Log.e(TAG, "onClick", e);
					e.printStackTrace();
				}
			}
		}else
			if (v == resend) {
				startActivity(new Intent(this, VerifyPhoneActivity.class));
				finish();
			}else
				if (v == change) {
					startActivity(new Intent(this, VerifyPhoneActivity.class));
					finish();
				}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String code = confirmationcode.getText().toString();
		// Any non-empty code enables submit. Length is checked again in onClick before sending.
		submit.setEnabled(code.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	
}
