/*
 * Confirms a booked bill payment and carries it out. onCreate shows the menu, customer message and
 * bill from ScanPayment1's extras, and a switch moves the whole price between the wallet line and
 * the card line. OnPaymentSelected, OnLogined and a successful card registration result each start
 * a Payor task whose steps depend on IxviLinApp.paymentType: a card token then submit for 0,
 * submit then a second token request for 1, a plain submit for 2. onPostExecute records the
 * transaction in IxviLinApp.lastTrx and opens either a web page with the returned OTP URL or the
 * receipt page.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanPayment2 extends LeftSideMenuActivity {
	private TextRoboto txtTitle;
	private TextRoboto txtOperator;
	private TextRoboto txtTagihan;
	private TextRoboto txtWallet;
	private TextRoboto txtCC;
	private TextRoboto txtinfopelanggan;

	private Switch btnWallet;
	
	/**
	 * price stays a string and is only formatted through ConvertToRupiah for display.
	 */
	private String custid;
	private String price;
	private String trxid;
	private String emsg;
	
	private MenuParser.Menu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
		
		showPageWithoutMenu(R.layout.scanpayment2);
		
		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_confirm);
        TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		titleheader.setText(R.string.str_confirm);
		
		txtTitle = (TextRoboto) app.findViewById(R.id.title);
		txtinfopelanggan = (TextRoboto)app.findViewById(R.id.txtinfoCust);
		txtOperator = (TextRoboto) app.findViewById(R.id.txtBillOpt);
		txtTagihan = (TextRoboto) app.findViewById(R.id.txtBilling);
		
		txtCC = (TextRoboto) app.findViewById(R.id.txtCC);
		txtWallet = (TextRoboto) app.findViewById(R.id.txtwallet);
		btnWallet = (Switch) app.findViewById(R.id.btnwallet);
		
		custid = getIntent().getStringExtra("custid");
		trxid = getIntent().getStringExtra("trxid");
		price = getIntent().getStringExtra("price");
		emsg = getIntent().getStringExtra("emsg");
		// Server line breaks in the message become newlines so the text view shows separate lines.
		emsg = emsg.replaceAll("<br>", "\n");
		
		txtTitle.setText(menu.name);
		txtinfopelanggan.setText(emsg);
		txtOperator.setText(menu.operator);
		txtTagihan.setText(ConvertToRupiah(price));
		
		btnWallet.setSwitchMinWidth(IxviLinApp.SCREEN_WIDTH/3);
		// Checked shows the full price on the wallet line in white with the card line at Rp.0,-;
		// unchecked does the reverse with the wallet line grey.
		btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    		if (isChecked) {
	    			txtWallet.setTextColor(Color.WHITE);
	    			txtWallet.setText( ConvertToRupiah(String.valueOf(price)) );
	    			txtCC.setText("Rp.0,-");
	    		}
	    		else {
	    			txtWallet.setTextColor(Color.GRAY);
	    			txtWallet.setText( "Rp.0,-" );
	    			txtCC.setText(ConvertToRupiah(String.valueOf(price)));
	    		}
			}
		});
		
		// The labels are also set here because setChecked does not fire the listener when the
		// switch already has that state. A zero wallet balance starts on the card; any other
		// balance starts on the wallet.
		if (IxviLinApp.walletbalance == 0) {
			btnWallet.setChecked(false);
			txtWallet.setTextColor(Color.GRAY);
			txtWallet.setText("Rp.0,-");
			txtCC.setText(ConvertToRupiah(String.valueOf(price)));
		}
		else {
			btnWallet.setChecked(true);
			txtWallet.setTextColor(Color.WHITE);
			txtWallet.setText(ConvertToRupiah(String.valueOf(price)));
			txtCC.setText("Rp.0,-");
		}
		
		TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IxviLinApp.showhome = 2;
				finish();
			}
		});
		
		TombolRoboto btnBuy = (TombolRoboto) findViewById(R.id.btnbuy);
		btnBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DoPayment(btnWallet.isChecked());
			}
			
		});

	}

	@Override
	public void OnPaymentSelected() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Without a login, OnLogined starts the payment after the login dialog. For paymentType 0
		// with no registered card, registration opens with request code 10, and its OK result
		// starts the payment in onActivityResult.
		if (!IxviLinApp.isLogin(prefs)) {
			ShowDialogLogin();
		}
		else {
			if (IxviLinApp.paymentType == 0 && !IxviLinApp.isVisaRegistered()) {
				Intent intent = new Intent(this,RegistrationVisa.class);
				startActivityForResult(intent,10);
			}
			else {
				Payor payment = new Payor();
				payment.execute("pay", "",
								prefs.getString("session", ""), 
								prefs.getString("token_url_vt", ""),
								prefs.getString("token_url_tc", ""));
			}
		}
		IxviLinApp.lastTrx.menuid = menu.mid;
		super.OnPaymentSelected();
	}
	
	@Override
	public void onActivityResult(int RequestCode , int ResultCode , Intent Data ) {
		// Only request code 10 with RESULT_OK starts the payment; a cancelled registration and any
		// other result go to the superclass.
		if(RequestCode == 10 && ResultCode == Activity.RESULT_OK) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Payor payment = new Payor();
			payment.execute("pay", "",
							prefs.getString("session", ""), 
							prefs.getString("token_url_vt", ""),
							prefs.getString("token_url_tc", ""));
		}
		else super.onActivityResult(RequestCode, ResultCode, Data);
	}
	
	@Override
	public void OnLogined() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		Payor payment = new Payor();
		payment.execute("pay", "",
						prefs.getString("session", ""), 
						prefs.getString("token_url_vt", ""),
						prefs.getString("token_url_tc", ""));
		
		super.OnLogined();
	}
		
	/**
	 * params[2] is the session, params[3] the token URL for the card flow and params[4] the one
	 * for flow 1; the first two are unused. The returned error code picks the branch in
	 * onPostExecute, where 4 leads to the receipt.
	 */
	class Payor extends AsyncTask<String, Integer, CheckRegistration> {
		@Override
		protected CheckRegistration doInBackground(String... params) {
			CheckRegistration payment = new CheckRegistration(ScanPayment2.this);
			String session = params[2];
			
			if (IxviLinApp.paymentType == 0) { //VISA
				List<MSakudb.Card> card = MSakudb.instance().getAllCard();
				if (card.size() > 0) {
					// Only the first stored card is used. A token code of 4 leads to submit with
					// that card's hash and token id, and a submit result of 0 becomes 4. Any other
					// token code is returned unchanged, so 0 with an OTP URL sends the user to the
					// web page.
					payment.getTokenv2( params[3], menu.clientkey, card.get(0).number, price );
					if (payment.getErrorCode() == 4) {
			        	  payment.submit(session, "", MenuParser.TYPES[18], custid, menu.operator, "", "", "", trxid, 1, card.get(0).hash, payment.getTokenId(), String.valueOf(menu.action_index), "", null);
						  if (payment.getErrorCode() == 0) payment.setErrorcode(4);
					}
				}
				else {
					Intent intent = new Intent(ScanPayment2.this,RegistrationVisa.class);
					startActivityForResult(intent,10);
				}
			}
			else if (IxviLinApp.paymentType == 1) {
				// Flow 1 submits with action "2" and requests the second token from the token data
				// only when submit returns 0; the code after that request decides the next screen.
				payment.submit(session, "", MenuParser.TYPES[18], custid, menu.operator, "", "", "", trxid, 1, "", "", "2", "", null);
				if (payment.getErrorCode() == 0) {
           		  payment.getTokenv3( params[4], payment.getTokenData() );
				}
			}
			else if (IxviLinApp.paymentType == 2) {
				// Flow 2 stores the price in lastTrx, then submits with action "3"; a 0 from
				// submit becomes 4.
				IxviLinApp.lastTrx.totalprice = String.valueOf(price);
				payment.submit(session, "", MenuParser.TYPES[18], custid, menu.operator, "", "", "", trxid, 1, "", "", "3", "", null);
				if (payment.getErrorCode() == 0) payment.setErrorcode(4);
			}
			
			return payment;
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected void onPostExecute(CheckRegistration payment) {
			HideProgressDialog();
			// Code 0 without an OTP URL does nothing. Flow 1 records the transaction now and
			// passes the token id to the browser; the card flow saves the submit arguments with
			// setSubmit and opens the browser without a token.
			if (payment.getErrorCode() == 0) {
					if (payment.getOtpUrl() != null) {
				  		if (IxviLinApp.paymentType == 1) {
				  			try {
								// Fields come from the JSON in TrxResult; if a key is missing or
								// the text is not JSON, the record uses the menu name, customer id
								// and a fixed share message with an empty transaction id.
								JSONObject order = new JSONObject(payment.TrxResult());
								IxviLinApp.lastTrx.setData("",
														 IxvilinAPI.getdetailDate(),
														 order.getString("trxid"),
														 order.getString("type"),
														 order.getString("paid_to"),
														 "","",
														 "1",
														 ConvertToRupiah(price),
														 "","",
														 order.getString("share_msg") );
							} catch (JSONException e) {
								IxviLinApp.lastTrx.setData("",
														 IxvilinAPI.getdetailDate(),
														 "",
														 menu.name,
														 custid,
														 "","",
														 "1",
														 ConvertToRupiah(price),
														 "","",
														 "Pembayaran "+menu.name+" via m-saku");
							}
				  			
							Intent i;
							i = new Intent(ScanPayment2.this, WebBrowser.class);
		        			i.setData(Uri.parse(payment.getOtpUrl()));
		        			i.putExtra("token", payment.getTokenId());
		        			i.putExtra("home", 1);
		        			startActivity(i);
				  		}
				  		else if (IxviLinApp.paymentType == 0) {
							// The card list is read again here; if it is empty, registration opens
							// instead of the browser.
							List<MSakudb.Card> card = MSakudb.instance().getAllCard();
							if (card.size() > 0) {
								IxviLinApp.lastTrx.setSubmit(MenuParser.TYPES[18], 
														   custid, 
														   "", 
														   menu.operator, 
														   "","",
														   "",
														   trxid, 
														   1, 
														   card.get(0).hash, 
														   payment.getTokenId(), 
														   String.valueOf(menu.action_index), 
														   "", 
														   null);
								
								Intent i;
								i = new Intent(ScanPayment2.this, WebBrowser.class);
			        			i.setData(Uri.parse(payment.getOtpUrl()));
			        			i.putExtra("home", 1);
			        			startActivity(i);
							}
							else {
								Intent intent = new Intent(ScanPayment2.this,RegistrationVisa.class);
								startActivityForResult(intent,10);
							}
				  		}
				  	}
			  }
			  else if (payment.getErrorCode() == 4 || payment.getErrorCode() == IxvilinAPI.ERROR_NO_PAYMENT) {
				  // Code 4 is labelled success and ERROR_NO_PAYMENT free; both record the
				  // transaction the same way and open ReceiptPage.
				  int statusstr;
				  if (payment.getErrorCode() == 4)
					  statusstr = R.string.str_success;
				  else
					  statusstr = R.string.str_free;
				  try {
					JSONObject order = new JSONObject(payment.TrxResult());
					IxviLinApp.lastTrx.setData(getResources().getString(statusstr),
											 IxvilinAPI.getdetailDate(),
											 order.getString("trxid"),
											 order.getString("type"),
											 order.getString("paid_to"),
											 "","",
											 "1",
											 ConvertToRupiah(price),
											 "",
											 "",
											 order.getString("share_msg"));
				} catch (JSONException e) {
					IxviLinApp.lastTrx.setData(getResources().getString(statusstr),
											 IxvilinAPI.getdetailDate(),
											 "",
											 menu.name,
											 custid,
											 "","",
											 "1",
											 ConvertToRupiah(price),
											 "",
											 "",
											 "Pembayaran "+menu.name+" via m-saku");
				}
				  Intent i;
				  i = new Intent(ScanPayment2.this, ReceiptPage.class);
				  i.putExtra("home", 1);
				  startActivity(i);
			  }
			  else if (payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2)
					ShowDialogLogin();
			  else if (payment.getErrorCode() == IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE) {
				  ShowDialogAddmoney(payment.ErrorMessage(), payment.getErrorCode());
			  }
			  else ShowDialogRespon(payment.ErrorMessage(), payment.getErrorCode());
		}
	}
}
