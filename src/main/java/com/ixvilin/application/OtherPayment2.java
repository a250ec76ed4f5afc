/*
 * Confirms a booked bill and pays it, showing the customer info, operator and price that
 * OtherPayment1 passed in. A switch moves the whole price between the wallet and card labels.
 * Payor does the payment, and its background work follows IxviLinApp.paymentType: type 0 gets a
 * card token and then submits, type 1 submits and then fetches a web token, and type 2 submits
 * directly. A finished payment comes back as error code 4 and leads to ReceiptPage, while code 0
 * with an OTP URL opens WebBrowser. Payor is started from OnPaymentSelected, from OnLogined, and
 * from onActivityResult once card registration returns with request code 10.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

/**
 * Confirmation screen. It needs the extras "menu", "custid", "trxid", "price" and "emsg", and it
 * pays according to IxviLinApp.paymentType.
 */
public class OtherPayment2 extends LeftSideMenuActivity {
	/**
	 * All four come from intent extras; price is both shown on screen and passed with the card
	 * number when a card token is requested.
	 */
	private String custid, trxid, price, emsg;
	private TextRoboto txtTitle;
	private TextRoboto txtOperator;
	private TextRoboto txtTagihan;
	private TextRoboto txtCC;
	private TextRoboto txtWallet;
	private TextRoboto txtinfopelanggan;
	/**
	 * Checked shows the full price on the wallet label and zero on the card label, unchecked the
	 * reverse; the buy button passes its state to DoPayment.
	 */
	private Switch btnWallet;
	private MenuParser.Menu menu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		menu = (MenuParser.Menu)getIntent().getExtras().get("menu");
		
		showPageWithoutMenu(R.layout.otherpayment2);
		
		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_confirm);
		TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		titleheader.setText(R.string.str_confirm);
		
		txtTitle = (TextRoboto)app.findViewById(R.id.title);
		txtinfopelanggan = (TextRoboto)app.findViewById(R.id.txtinfoCust); 
		txtOperator = (TextRoboto)app.findViewById(R.id.txtBillOpt);
		txtTagihan = (TextRoboto)app.findViewById(R.id.txtBilling);
		txtCC = (TextRoboto)app.findViewById(R.id.txtCC);
		txtWallet = (TextRoboto)app.findViewById(R.id.txtwallet);
		btnWallet = (Switch)app.findViewById(R.id.btnwallet);
		
		custid = getIntent().getStringExtra("custid");
		trxid = getIntent().getStringExtra("trxid");
		price = getIntent().getStringExtra("price");
		emsg = getIntent().getStringExtra("emsg");
		// Turns "<br>" markers into newlines so the message reads as plain multi-line text.
		emsg = emsg.replaceAll("<br>", "\n");
		
		txtTitle.setText(menu.name);
		txtinfopelanggan.setText(emsg);
		txtOperator.setText(menu.operator);
		txtTagihan.setText(ConvertToRupiah(price));
		// Widens the switch to a third of the screen width.
		btnWallet.setSwitchMinWidth(IxviLinApp.SCREEN_WIDTH/3);
		btnWallet.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					txtWallet.setTextColor(Color.WHITE);
					txtWallet.setText(ConvertToRupiah(String.valueOf(price)));				
					txtCC.setText("Rp.0,-");
				}else{
					txtWallet.setTextColor(Color.GRAY);
					txtWallet.setText("Rp.0,-");				
					txtCC.setText(ConvertToRupiah(String.valueOf(price)));
				}
			}
		});
		// setChecked calls the listener only when the state actually changes, so both labels are
		// also set here directly to make sure they match the first state.
		if(IxviLinApp.walletbalance == 0){
			btnWallet.setChecked(false);
			txtWallet.setTextColor(Color.GRAY);
			txtWallet.setText("Rp.0,-");				
			txtCC.setText(ConvertToRupiah(String.valueOf(price)));
		}else {
			btnWallet.setChecked(true);
			txtWallet.setTextColor(Color.WHITE);
			txtWallet.setText(ConvertToRupiah(String.valueOf(price)));				
			txtCC.setText("Rp.0,-");
		}
		
		
		TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				IxviLinApp.showhome = 2;
				finish();
			}
		});
		
		TombolRoboto btnBuy = (TombolRoboto)findViewById(R.id.btnbuy);
		btnBuy.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DoPayment(btnWallet.isChecked());
			}
		});
	}

	@Override
	public void OnPaymentSelected() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OtherPayment2.this);
		if(IxviLinApp.isLogin(prefs)){
			// Type 0 with no registered card opens card registration under request code 10 instead
			// of paying; onActivityResult continues from there.
			if(IxviLinApp.paymentType == 0 && !IxviLinApp.isVisaRegistered()){	
				Intent intent = new Intent(this, RegistrationVisa.class);
				startActivityForResult(intent, 10);
			}else{
				Payor payment = new Payor();
				// Index 2 is the session, index 3 is the URL for getTokenv2 and index 4 is the URL
				// for getTokenv3; indexes 0 and 1 are not read.
				payment.execute("pay","",prefs.getString("session", ""),prefs.getString("token_url_vt", ""),prefs.getString("token_url_tc", ""));
			}
		}else{
			ShowDialogLogin();
		}
		// menuid is recorded on every call, whether payment started or a login was requested.
		IxviLinApp.lastTrx.menuid=menu.mid;
		super.OnPaymentSelected();
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 10 with RESULT_OK starts payment; any other result goes on to the base
		// class.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OtherPayment2.this);
			Payor payment = new Payor();
			payment.execute("pay","",prefs.getString("session", ""),prefs.getString("token_url_vt", ""),prefs.getString("token_url_tc", ""));
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void OnLogined() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OtherPayment2.this);
		Payor payment = new Payor();
		payment.execute("pay","",prefs.getString("session", ""),prefs.getString("token_url_vt", ""),prefs.getString("token_url_tc", ""));
		super.OnLogined();
	}

	class Payor extends AsyncTask<String, Integer, CheckRegistration> {
		/**
		 * Code 0 leads to a web page, 4 or ERROR_NO_PAYMENT to the receipt, and the session,
		 * balance and other codes to their own dialogs.
		 */
		protected void onPostExecute(CheckRegistration payment) {
			HideProgressDialog();
			if(payment.getErrorCode() == 0){
				// Code 0 without an OTP URL, or with a payment type other than 0 or 1, only closes
				// the progress dialog.
				if(payment.getOtpUrl() != null){
					if(IxviLinApp.paymentType == 1){
						try{
							// Expects JSON with trxid, type, paid_to and share_msg; bad JSON or a
							// missing key falls back to the menu name, custid and an empty
							// transaction id.
							JSONObject order = new JSONObject(payment.TrxResult());
							IxviLinApp.lastTrx.setData(""
									,IxvilinAPI.getdetailDate()
									,order.getString("trxid")
									,order.getString("type")
									,order.getString("paid_to")
									,"","","1"
									,ConvertToRupiah(price)
									,"","",order.getString("share_msg"));
						}catch (JSONException e) {
							IxviLinApp.lastTrx.setData(""
									,IxvilinAPI.getdetailDate()
									,""
									,menu.name
									,custid, "","","1"
									,ConvertToRupiah(price)
									,"","","Pembayaran "+menu.name+" via m-saku");
						}
						
						Intent i = new Intent(OtherPayment2.this, WebBrowser.class);
						i.setData(Uri.parse(payment.getOtpUrl()));
						i.putExtra("token", payment.getTokenId());
						i.putExtra("home", 1);
						startActivity(i);
					}else if(IxviLinApp.paymentType == 0){
						// Type 0 reaches here when the token step did not return 4; the first
						// stored card's hash and the token are saved in lastTrx before the OTP
						// page opens, and with no card the user is sent to registration.
						List<MSakudb.Card> card = MSakudb.instance().getAllCard();
						if(card.size() > 0){
							IxviLinApp.lastTrx.setSubmit(MenuParser.TYPES[17],
							custid, "",menu.operator,"","","",trxid,1,
							card.get(0).hash,payment.getTokenId(),String.valueOf(menu.action_index),"", null);
							
							Intent i = new Intent(OtherPayment2.this, WebBrowser.class);
							i.setData(Uri.parse(payment.getOtpUrl()));
							i.putExtra("home", 1);
							startActivity(i);
						}else{	
							Intent intent = new Intent(OtherPayment2.this, RegistrationVisa.class);
							startActivityForResult(intent, 10);
						}
					}
				}
			}else if(payment.getErrorCode() == 4 || payment.getErrorCode() == IxvilinAPI.ERROR_NO_PAYMENT){
				int statusstr;  
				if(payment.getErrorCode() == 4){
					statusstr = R.string.str_success;
				}else {
					statusstr = R.string.str_free;
				}
				try{
					JSONObject order = new JSONObject(payment.TrxResult());
					IxviLinApp.lastTrx.setData(getResources().getString(statusstr)
							,IxvilinAPI.getdetailDate()
							,order.getString("trxid")
							,order.getString("type")
							,order.getString("paid_to")
							,"","","1"
							,ConvertToRupiah(price)
							,"","",order.getString("share_msg"));
				}catch (JSONException e) {
					IxviLinApp.lastTrx.setData(getResources().getString(statusstr)
							,IxvilinAPI.getdetailDate()
							,""
							,menu.name
							,custid, "","","1"
							,ConvertToRupiah(price)
							,"","","Pembayaran "+menu.name+" via m-saku");
				}
				
				Intent i = new Intent(OtherPayment2.this, ReceiptPage.class);
				i.putExtra("home", 1);
				startActivity(i);
			}else if(payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2 ){
				ShowDialogLogin();
			}else if(payment.getErrorCode() == IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE){
				ShowDialogAddmoney(payment.ErrorMessage(),payment.getErrorCode());
			}else {
				ShowDialogRespon(payment.ErrorMessage(),payment.getErrorCode());
			}
		}
		
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}
		
		protected CheckRegistration doInBackground(String... params) {
			CheckRegistration payment = new CheckRegistration(OtherPayment2.this);
			String session = params[2];
			// The token request returns 4 on success, which is the only case that submits; any
			// other code, such as 0 with an OTP URL, is handled in onPostExecute.
			if(IxviLinApp.paymentType == 0){ //Visa card payment
				List<MSakudb.Card> card = MSakudb.instance().getAllCard();
				if(card.size() > 0){
					payment.getTokenv2(params[3], menu.clientkey, card.get(0).number, price);
					if(payment.getErrorCode() == 4){
						payment.submit(session, "", MenuParser.TYPES[17],
								custid,menu.operator,"","","",trxid,1,
								card.get(0).hash,payment.getTokenId(),String.valueOf(menu.action_index),"", null);
						if(payment.getErrorCode() == 0){
							// A successful submit returns 0, which is changed to 4 so
							// onPostExecute shows the receipt rather than looking for an OTP URL.
							payment.setErrorcode(4);
						}
					}
				}else {	
					Intent intent = new Intent(OtherPayment2.this, RegistrationVisa.class);
					startActivityForResult(intent, 10);
				}
			}else if(IxviLinApp.paymentType == 1){ //payment confirmed through a web page
				// Type 1 submits with action "2" and no card data, then fetches the web token from
				// the token data the submit returned.
				payment.submit(session, "", MenuParser.TYPES[17],
                        custid,menu.operator,"","","",trxid,1,"","","2","", null);
				if(payment.getErrorCode() == 0){
					payment.getTokenv3(params[4], payment.getTokenData());
				}
			}else if(IxviLinApp.paymentType == 2){ //direct payment
				// Stores the price in lastTrx before the direct submit with action "3".
				IxviLinApp.lastTrx.totalprice = String.valueOf(price);
				payment.submit(session, "", MenuParser.TYPES[17],
                        custid,menu.operator,"","","",trxid,1,"","","3","", null);
				if(payment.getErrorCode() == 0){
					// Changes 0 to 4 as in type 0, so a direct payment goes straight to the
					// receipt.
					payment.setErrorcode(4);
				}
			}			
			return payment;
		}
	}
}
