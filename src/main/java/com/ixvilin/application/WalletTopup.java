/*
 * Shows a confirmation screen for a wallet credit top-up and then runs its payment. onCreate reads
 * the top-up details from a JSON intent extra and the chosen price class into fields. The Payor
 * task reads those fields both in the background and again when it finishes. A payment starts on
 * one of three paths: OnPaymentSelected, an OK result from card registration in onActivityResult,
 * or OnLogined after a login. Payor's error code then picks the next screen: a web page for a URL
 * step, a receipt, a login prompt or an error dialog.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletTopup extends LeftSideMenuActivity {
	private String type;
	private String operator;
	private String clientkey;
	/**
	 * Sent as a string to submit only on the card path (paymentType 0); the other path passes the
	 * fixed value "2" in that position.
	 */
	private int action_index = 0;
	private int classprice = 0;
	private String classamount = "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String json = getIntent().getStringExtra("json");
		// A missing "pos" extra falls back to 0, so the first entry of the "class" array is used.
		int position = getIntent().getIntExtra("pos", 0);
		
		showPageWithoutMenu(R.layout.addmoney);
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_confirm);
		TextRoboto titleheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		titleheader.setText(R.string.str_confirm);
		TextRoboto txtTitle = (TextRoboto) app.findViewById(R.id.title);
		TextRoboto txtPhone = (TextRoboto) app.findViewById(R.id.txtPhone);
		TextRoboto txtOptName = (TextRoboto) app.findViewById(R.id.txtOptName);
		TextRoboto txtNominal = (TextRoboto) app.findViewById(R.id.txtNominal);
		TextRoboto txtMerchantPrice = (TextRoboto) app.findViewById(R.id.merchantPrice);
		TextRoboto txtCC = (TextRoboto) app.findViewById(R.id.txtCC);
		// A malformed JSON string, a missing "class" array or a position outside that array throws
		// JSONException, which resets every field. The screen then shows an empty operator and
		// zero prices instead of crashing.
		try {
			JSONObject walletjson = new JSONObject(json);
			type = JSonUtil.getString(walletjson, "type", "");
			operator = JSonUtil.getString(walletjson, "operator", "");
			clientkey = JSonUtil.getString(walletjson, "client_key", "");
			action_index = JSonUtil.getInt(walletjson, "action_index", 0);
			
			JSONArray array = walletjson.getJSONArray("class");
			JSONObject clsitem = array.getJSONObject(position);
			classprice = clsitem.getInt("price");
			classamount = clsitem.getString("amount");
		}catch (JSONException e) {		
			type = "";
			operator = "";
			clientkey = "";
			action_index = 0;
			classprice = 0;
			classamount = "";
		}
	
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		txtTitle.setText("Topup Kredit m-saku");
		txtPhone.setText(prefs.getString("email", ""));
		txtOptName.setText(operator);
		// The nominal comes from the class "amount", while both price views below show the class
		// "price".
		txtNominal.setText(this.ConvertToRupiah(classamount));
		txtMerchantPrice.setText(this.ConvertToRupiah(classprice));
		txtCC.setText(this.ConvertToRupiah(classprice));
		
		TombolRoboto cancel = (TombolRoboto) this.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IxviLinApp.showhome = 6;
				finish();
			}
		});	
		
		TombolRoboto btnBuy = (TombolRoboto) this.findViewById(R.id.btnbuy);
		btnBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DoPayment(false);
			}
		});	
	}
	
	/**
	 * When the user is not logged in, only the login dialog is shown; OnLogined starts the payment
	 * later. For card payments (type 0) with no registered card, RegistrationVisa opens under
	 * request code 10. Otherwise Payor runs with arguments: 0 "pay", 1 empty, 2 session, 3
	 * token_url_vt, 4 token_url_tc. doInBackground reads only indexes 2 to 4. The super call runs
	 * on every branch.
	 */
	public void OnPaymentSelected() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!IxviLinApp.isLogin(prefs)) {
			ShowDialogLogin();
		}
		else {
			if (IxviLinApp.paymentType == 0 && !IxviLinApp.isVisaRegistered()) {
				Intent intent = new Intent(WalletTopup.this, RegistrationVisa.class);
				startActivityForResult(intent, 10);
			}
			else {
				Payor payment = new Payor();
				payment.execute("pay", "", prefs.getString("session", ""), prefs.getString("token_url_vt", ""), prefs.getString("token_url_tc", ""));
			}
		}
		super.OnPaymentSelected();
	}
	
	public void onActivityResult(int RequestCode, int ResultCode, Intent Data)
	{    
		// Only request 10 with RESULT_OK, a finished card registration, starts a payment. A
		// cancelled registration and any other request go to the superclass.
		if (RequestCode == 10 && ResultCode == Activity.RESULT_OK) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Payor payment = new Payor();
			payment.execute("pay", "", prefs.getString("session", ""), prefs.getString("token_url_vt", ""), prefs.getString("token_url_tc", ""));
		}
		else {
			super.onActivityResult(RequestCode, ResultCode, Data);
		}
	}
	
	public void OnLogined() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Payor payment = new Payor();
		payment.execute("pay", "", prefs.getString("session", ""), prefs.getString("token_url_vt", ""), prefs.getString("token_url_tc", ""));
		super.OnLogined();
	}		
	
	class Payor extends AsyncTask<String, Integer, CheckRegistration> {
		/**
		 * Card path (type 0): the first stored card gets a token through getTokenv2, with the
		 * price sent as a string. An error code of 4 from that step allows the submit. A submit
		 * that returns 0 is changed back to 4, so onPostExecute takes the receipt branch. Example:
		 * token sets 4, submit sets 0, code becomes 4, receipt. A nonzero submit code is kept.
		 * Type 1 submits first and fetches a token with cmd[4] only on success. Any other type
		 * returns the task object unchanged.
		 */
		protected CheckRegistration doInBackground(String... cmd) {		
			CheckRegistration payment = new CheckRegistration(WalletTopup.this);
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WalletTopup.this);
			final String session = cmd[2];
		
			if (IxviLinApp.paymentType == 0) {
				List<MSakudb.Card> card = MSakudb.instance().getAllCard();
				if (card.size() > 0) {
					payment.getTokenv2(cmd[3], clientkey, card.get(0).number,  String.valueOf(classprice));
					if (payment.getErrorCode() == 4) {
						payment.submit(session, "", type, IxviLinApp.getvalidmdn(prefs.getString("phone", "")), operator, classamount, "", "", "", 1, card.get(0).hash, payment.getTokenId(), String.valueOf(action_index), "", null);
						if (payment.getErrorCode()  == 0)
							payment.setErrorcode(4);
					}
				}
				else {
					Intent intent = new Intent(WalletTopup.this, RegistrationVisa.class);
					startActivityForResult(intent, 10);
				}
			}
			else if (IxviLinApp.paymentType == 1) {
				payment.submit(session, "", type, IxviLinApp.getvalidmdn(prefs.getString("phone", "")), operator, classamount, "", "", "", 1, "", "", "2", "", null);
				if (payment.getErrorCode()  == 0)
					payment.getTokenv3(cmd[4], payment.getTokenData());
			}
			return payment;
		}
		
		protected void onPostExecute(CheckRegistration payment) {
			HideProgressDialog();
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WalletTopup.this);
			// Code 0 with a null OTP URL only hides the progress dialog and does nothing else.
			if (payment.getErrorCode() == 0) {
		        if (payment.getOtpUrl() != null) {
		        	if (IxviLinApp.paymentType == 1) {
		        		try {
		        			// lastTrx gets an empty status here. If TrxResult is not valid JSON,
		        			// fixed texts are used and the phone number fills the paid_to
		        			// position. The token id travels to WebBrowser only on this path.
		        			JSONObject order = new JSONObject(payment.TrxResult());
			            	IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(), order.getString("trxid"), order.getString("type"), order.getString("paid_to"), "", "", "1",  ConvertToRupiah(classprice), "", "", order.getString("share_msg"));	            	
		        		} catch (JSONException e) {
		        			IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(), "", "Topup Kredit m-saku", IxviLinApp.getvalidmdn(prefs.getString("phone", "")), "", "", "1",  ConvertToRupiah(classprice), "", "", "Pembelian Topup Kredit m-saku");
		        		}
						Intent i = new Intent(WalletTopup.this, WebBrowser.class);
		            	i.setData(Uri.parse(payment.getOtpUrl()));
		            	i.putExtra("token", payment.getTokenId());
		            	i.putExtra("home", 5);
		            	startActivity(i);
		        	}
		        	else if (IxviLinApp.paymentType == 0) {
			            // The card path saves the submit parameters through setSubmit, not receipt
			            // data. An empty card list sends the user to registration again under
			            // request code 10.
			            List<MSakudb.Card> card = MSakudb.instance().getAllCard();
			            if (card.size() > 0) {	
				            IxviLinApp.lastTrx.setSubmit(type, IxviLinApp.getvalidmdn(prefs.getString("phone", "")), "", operator, classamount, "", "", "", 1, card.get(0).hash, payment.getTokenId(), String.valueOf(action_index), "", null);	            			
							Intent i = new Intent(WalletTopup.this, WebBrowser.class);
			            	i.setData(Uri.parse(payment.getOtpUrl()));
			            	i.putExtra("home", 5);
			            	startActivity(i);
			            }
			            else {
			            	Intent intent = new Intent(WalletTopup.this, RegistrationVisa.class);
							startActivityForResult(intent, 10);
			            }

		        	}
		        }			
			}
			else if (payment.getErrorCode() == 4 || payment.getErrorCode() == IxvilinAPI.ERROR_NO_PAYMENT) {
				// Code 4 gives the success text and ERROR_NO_PAYMENT gives the free text, so the
				// initial value is always overwritten.
				int statusstr = R.string.str_success;
				if (payment.getErrorCode() == 4)
					statusstr = R.string.str_success;
				else
					statusstr = R.string.str_free;
        		// Same parse-with-fallback as the web path, but with the status text filled in,
        		// followed by the receipt page.
        		try {
        			JSONObject order = new JSONObject(payment.TrxResult());
        			IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(), order.getString("trxid"), order.getString("type"), order.getString("paid_to"), "", "", "1",  ConvertToRupiah(classprice), "", "", order.getString("share_msg"));	            	
        		} catch (JSONException e) {
        			IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(), "", "Topup Kredit m-saku", IxviLinApp.getvalidmdn(prefs.getString("phone", "")), "", "", "1",  ConvertToRupiah(classprice), "", "", "Pembelian Topup Kredit m-saku");
        		}
				Intent i = new Intent(WalletTopup.this, ReceiptPage.class);
	            i.putExtra("home", 5);
	            startActivity(i);
			}
			else if (payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2) { //Login required again
				// After a login, OnLogined runs a new Payor, so the payment is retried
				// automatically.
				ShowDialogLogin();
			}
			else {
				// Any other code, including a nonzero submit failure kept from the card path,
				// shows the server message with its code.
				ShowDialogRespon(payment.ErrorMessage(), payment.getErrorCode());
			}
		}

		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, and onPostExecute hides the dialog
			// before its first step.
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}
	}
}
