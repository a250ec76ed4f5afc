/*
 * Runs phone-number registration as an activity that returns its outcome to its caller. onStart
 * reads the saved phone number, IMSI and IMEI, or finishes early with an error message. Once the
 * service binds, it either confirms a saved code or asks the server to register the number. A
 * successful registration reply starts an SMS receiver and a 15-second timeout, and an incoming
 * code triggers confirmation. The confirmation reply stores the token and server address in
 * preferences and the database. The shared state field records how far the process has got.
 */
package com.ixvilin.application;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsMessage;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilin.application.service.IHttpListener;
import com.ixvilin.application.service.IHttpService;
import com.ixvilin.application.util.JSonUtil;
import com.ixvilin.db.MSakudb;

import org.jivesoftware.smack.util.StringUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class Registration extends ActivityWithService {
	private static final String TAG = "Registration";
	private static final String YOUR_CODE_TAG = "verification code (";
	private static final String YOUR_SMS_HAS_STRING = "inMess";
	/**
	 * Delay before the handler cancels the activity if no code SMS has arrived.
	 */
	private static final int SMS_TIMEOUT = 15000; // 15s

	private static final int REQUEST_REGISTRATION = 1;
	private static final int REQUEST_REGISTRATION_CONFIRM = 2;
	private static final int REQUEST_WAIT_SMS = 3;
	private static final int REQUEST_REGISTRATION_TIME_OUT = 4;

	public static final String REGISTRATION_SUCCESS = "registration"; 
	public static final String MESSAGE = "message"; 

	private TextView mLoginState;
	private Button mCancelBt;
	private String accountUser;
	private String imei;
	private String imsi;
	private IHttpService httpService;
	private HttpListenerRegister httpListener = new HttpListenerRegister();
	/**
	 * Holds one of the REQUEST_ constants and only moves forward. Anything above
	 * REQUEST_REGISTRATION means the server accepted the number, so cancel results then carry
	 * REGISTRATION_SUCCESS.
	 */
	private int state;
	/**
	 * Set just before the SMS receiver is registered, so onDestroy unregisters it only when it was
	 * actually registered.
	 */
	private boolean smsregistered = false;

	/**
	 * Acts as the SMS timeout: any delivered message cancels the activity, still flagging that
	 * registration had succeeded. The receiver clears it before it sends the confirmation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent();
			i.putExtra(REGISTRATION_SUCCESS, true);
			setResult(RESULT_CANCELED, i);
			finish();
		}
	};

	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bb = intent.getExtras();
				if (bb != null) {
					try {
						SmsMessage[] messages;
						Object[] pdus = (Object[]) bb.get("pdus");
						messages = new SmsMessage[pdus.length];
						for (int i = 0; i < messages.length; i++) {
							messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
							messages[i].getOriginatingAddress();
							String msg = messages[i].getMessageBody();
							// An SMS counts only if it contains the marker text and the code tag
							// at a position above zero. For example, "inMess: your verification
							// code (4821)" yields "4821". If there is no closing bracket, the rest
							// of the body is taken.
							int k = msg.indexOf(YOUR_SMS_HAS_STRING);
							if (k >= 0) {
								k = msg.indexOf(YOUR_CODE_TAG);
								if (k > 0) {
									k += YOUR_CODE_TAG.length();
									int l = msg.indexOf(")", k);
									if (l == -1)
										l = msg.length();
									String conf = msg.substring(k, l).trim();
									if (conf.length() > 0) {
										// onPause and onServiceDisconnected null the service, so a
										// code that arrives then cancels the activity instead of
										// being confirmed.
										if (httpService == null) {
											Intent i1 = new Intent();
											i1.putExtra(REGISTRATION_SUCCESS, true);
											Registration.this.setResult(RESULT_CANCELED, i1);
											finish();
										} else {
											state = REQUEST_REGISTRATION_CONFIRM;
											handler.removeCallbacksAndMessages(null);
											httpService.registrationConfirm(accountUser, conf,
													imei, imsi, httpListener);
										}
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_anim);
		mLoginState = (TextView) findViewById(R.id.loginanim_status_text);
		TextView number = (TextView) findViewById(R.id.loginanim_number);
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
		String pp = pre.getString("phone", "");
		number.setText(pp);
		mCancelBt = (Button) findViewById(R.id.loginanim_cancel_button);
		mCancelBt.setOnClickListener(new ClickListener());
	}

	/**
	 * Runs before the service can reply, so accountUser, imsi and imei are filled before
	 * onServiceConnected uses them. Each failed check finishes with its own MESSAGE key.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		accountUser = pre.getString("phone", "");
		if (accountUser.length() == 0) {
			Intent i = new Intent();
			i.putExtra(MESSAGE, "uknown");
			setResult(RESULT_CANCELED, i);
			finish();
		} else {
			if (!isNetworkConnected()) {
				Intent i = new Intent();
				i.putExtra(MESSAGE, "error_no_connection");
				setResult(RESULT_CANCELED, i);
				finish();
			} else {
				TelephonyManager td = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// A null subscriber ID is treated as no usable SIM card.
				imsi = td.getSubscriberId();
				if (imsi == null) {
					Intent i = new Intent();
					i.putExtra(MESSAGE, "error_sim_card");
					setResult(RESULT_CANCELED, i);
					finish();
				} else {
					imei = td.getDeviceId();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		if (httpService != null) {
			httpService = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (httpService != null) {
			httpService = null;
		}
		if (smsregistered) {
			unregisterReceiver(smsReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Returns true whenever an active network info object exists, without checking its connected
	 * state.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo a = conn.getActiveNetworkInfo();
		if (a == null)
			return false;
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    public void onBackPressed() {
    	Intent i = new Intent();
		// Tells the caller whether the server had already accepted the number before the user
		// backed out.
		if (state > REQUEST_REGISTRATION)
			i.putExtra(REGISTRATION_SUCCESS, true);
		setResult(RESULT_CANCELED, i);
		super.onBackPressed();
    }

	/**
	 * A non-empty conf_code preference skips the SMS step and confirms directly with the stored
	 * code. Otherwise a fresh registration request is sent.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);
		try {
			httpService = binder.getHttp();
			SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
			String code = pre.getString("conf_code", "");
			if (code.length() > 0) {
				state = REQUEST_REGISTRATION_CONFIRM;
				httpService.registrationConfirm(accountUser, code, imei, imsi, httpListener);
			} else {
				state = REQUEST_REGISTRATION;
				httpService.registration(accountUser, httpListener);
			}
		} catch (RemoteException e) {
			Intent i = new Intent();
			// If the first call fails, state is still at or below REQUEST_REGISTRATION, so the
			// success flag is normally absent.
			if (state > REQUEST_REGISTRATION)
				i.putExtra(REGISTRATION_SUCCESS, true);
			i.putExtra(MESSAGE, "error_internal_server_error");
			setResult(RESULT_CANCELED, i);
			finish();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		httpService = null;
		super.onServiceDisconnected(name);
	}

	/**
	 * Receives the service replies, dispatched by requestCode. These callbacks may arrive off the
	 * UI thread, so view changes are posted with runOnUiThread.
	 */
	private class HttpListenerRegister extends IHttpListener.Stub {

		@Override
		public void onHttpResponse(final int errorCode, int requestCode, String jo) throws RemoteException {
			Log.d(TAG, "response:" + jo);
			if (requestCode == REQUEST_REGISTRATION) {
				if (errorCode == 0) {
					IntentFilter filter = new IntentFilter();
					filter.addAction("android.provider.Telephony.SMS_RECEIVED");
					smsregistered = true;
					// Only broadcasters holding BROADCAST_SMS can deliver to this receiver. The
					// timeout is armed right after it, so a code must arrive within SMS_TIMEOUT.
					registerReceiver(smsReceiver, filter, android.Manifest.permission.BROADCAST_SMS, null);
					Message msg = Message.obtain();
					state = REQUEST_WAIT_SMS;
					handler.sendMessageDelayed(msg, SMS_TIMEOUT);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLoginState.setText("please_wait");
						}
					});
				} else {
					Intent i = new Intent();
					// Error code 100 is reported as a connection failure. Every other non-zero
					// code is reported as an internal server error.
					if (errorCode == 100)
						i.putExtra(MESSAGE, "error_connection_failed");
					else
						i.putExtra(MESSAGE, "error_internal_server_error");
					setResult(RESULT_CANCELED, i);
					finish();
				}
			} else if (requestCode == REQUEST_REGISTRATION_CONFIRM) {
				JSONObject json;
				try {
					json = JSonUtil.parseJson(jo);
				} catch (ParseException e1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder alt_bld = new AlertDialog.Builder(Registration.this);
							alt_bld.setTitle("Error");
							alt_bld.setMessage("Error occurs, please tried again");
							alt_bld.create().show();
						}
					});
					return;
				}
				int error_code = JSonUtil.getInt(json, "error_code");
				if (error_code == 0) {
					String token = JSonUtil.getString(json, "token");
					String host = JSonUtil.getString(json, "ip");
					int port = JSonUtil.getInt(json, "port");
					// A reply counts as a success only if the token and host are non-empty, the
					// port is positive, and the token decodes to user info. Otherwise error_code
					// becomes 199, which is reported as an internal server error.
					if (token.length() > 0 && host.length() > 0 && port > 0) {
						String[] dd = IxviLinApp.getUserInfoFromToken(token);
						if (dd != null) {
							SharedPreferences.Editor pre = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
							pre.putString("token", token);
							pre.putString("username", dd[0]);
							// The domain is the server part of the XMPP address taken from the
							// token.
							String domain = StringUtils.parseServer(dd[0]);
							pre.putString("domain", domain);
							pre.putString("host", host);
							pre.putInt("port", port);
							pre.commit();
							// The chat service reads its login from the token table, as after an account login.
							MSakudb db = MSakudb.instance();
							db.open();
							db.inserttoken(dd[0], token, host, String.valueOf(port));
							db.close();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Disables cancel so the user cannot override the RESULT_OK
									// that is about to be set.
									mCancelBt.setEnabled(false);
								}
							});
							setResult(RESULT_OK);
							finish();
							return;
						} else
							error_code = 199;
					} else
						error_code = 199;
				}
				Intent i = new Intent();
				if (error_code == 100)
					i.putExtra(MESSAGE, "error_connection_failed");
				else
					i.putExtra(MESSAGE, "error_internal_server_error");
				// Any confirmation failure still flags REGISTRATION_SUCCESS, because the number
				// was already registered by this point.
				i.putExtra(REGISTRATION_SUCCESS, true);
				setResult(RESULT_CANCELED, i);
				finish();
			}
		}
    }

	private class ClickListener implements
			android.view.View.OnClickListener {

		/**
		 * The cancel button returns a bare RESULT_CANCELED without the REGISTRATION_SUCCESS flag,
		 * whatever the current state.
		 */
		public void onClick(View v) {
			if (v == mCancelBt) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		}

	}
}
