/*
 * Shows a purchase for confirmation and pays for it. Purchase details come from the launching
 * intent. Booked runs once on creation and again after login, and stores the voucher JSON in
 * voucher_code; the voucher watcher needs it before any code can match. The switch picks wallet
 * (on) or another way (off), and the watcher and the switch both change price, which Payor later
 * charges. OnPaymentSelected stores the typed voucher on IxviLinApp.lastTrx before Payor runs, and
 * Payor's path depends on IxviLinApp.paymentType.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmActifity extends LeftSideMenuActivity {
	private TextRoboto txtTitle;
	private TextRoboto txtPhone;
	private TextRoboto txtOptName;
	private TextRoboto txtNominal;
	private TextRoboto txtMerchantPrice;
	private TextRoboto txtCC;
	private TextRoboto txtWallet;
	private Switch btnWallet;
	
	/**
	 * Filled from intent extras in onCreate and read by both background tasks; price is the amount
	 * charged, and a matching voucher changes it.
	 */
	private String requestid;
	private String title;
	private String phonestr;
	private String clientkey;
	private String operatorid;
	private String operatorname;
	private String price;
	private String price_ori;
	private String amount;
	private String type_action;
	private String action_index;
	/**
	 * JSON text from the booking reply; while it is empty the voucher watcher does nothing.
	 */
	private String voucher_code ="";
	
	/**
	 * Written only by the switch listener: true when the switch is off.
	 */
	protected boolean pay_credit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPageWithoutMenu(R.layout.telcopra2);
        ViewGroup view = (ViewGroup) app.findViewById(R.id.tabBar);        
		ImageView header = (ImageView) view.findViewById(R.id.imgheader);
		header.setImageResource(R.drawable.head_security);
		
		txtTitle = (TextRoboto) app.findViewById(R.id.title);        
		txtPhone = (TextRoboto) app.findViewById(R.id.txtPhone);        
		txtOptName = (TextRoboto) app.findViewById(R.id.txtOptName);   
		txtNominal = (TextRoboto) app.findViewById(R.id.txtNominal);
		txtMerchantPrice = (TextRoboto) app.findViewById(R.id.merchantPrice);
		txtCC = (TextRoboto) app.findViewById(R.id.txtCC);
		txtWallet = (TextRoboto) app.findViewById(R.id.txtwallet);

        btnWallet = (Switch)app.findViewById(R.id.btnwallet);
        
        requestid = 		getIntent().getStringExtra("requestid");
        title = 		getIntent().getStringExtra("title");
        phonestr = 		getIntent().getStringExtra("phone");
        operatorid =    getIntent().getStringExtra("optid");
        operatorname =  getIntent().getStringExtra("optname");
        amount = 		getIntent().getStringExtra("amount");
        price = 		getIntent().getStringExtra("price");
        // Read from the same "price" extra, so it starts equal to price; every voucher edit resets
        // price to this value.
        price_ori = 	getIntent().getStringExtra("price");
        clientkey = 	getIntent().getStringExtra("clientkey");
        
        action_index = getIntent().getStringExtra("action");
        
        // Both values go into the booking request; action_index is replaced by "1", so the
        // "action" extra read above is not used afterwards.
        type_action = MenuParser.TYPES[8];
        action_index = "1";
        
	        // The booking runs in the background, so voucher_code is set only later, in
	        // Booked.onPostExecute on the UI thread.
	        Booked bk = new Booked();
			bk.execute(new String[]{"book","",PreferenceManager.getDefaultSharedPreferences(this).getString("session", "")});
		
        txtTitle.setText(title);
        txtPhone.setText(phonestr);        
        txtOptName.setText(operatorname);
        txtNominal.setText(ConvertToRupiah(amount));
        
        txtMerchantPrice.setText(ConvertToRupiah(price_ori));
        
        btnWallet.setSwitchMinWidth(IxviLinApp.SCREEN_WIDTH/3);
        final EditRoboto txtVoucher = (EditRoboto) app.findViewById(R.id.txtVoucher);
        final TextRoboto txtVoucherInfo = (TextRoboto) app.findViewById(R.id.txtVoucherInfo);
        txtVoucher.setHintTextColor(getResources().getColor(R.color.editbox_inact));
        
        txtVoucher.addTextChangedListener(new TextWatcher() {
			// Every edit resets price to price_ori before matching. A code that matched earlier
			// therefore stops applying once the text changes. Only an exact match shows a
			// voucher's info and discounted price in txtVoucherInfo and txtCC.
			public void afterTextChanged(Editable s) {
				txtVoucher.setHintTextColor(Color.RED);
										
				try {
					if(!voucher_code.equals(""))
					{
				        // voucher_code is expected to be an object whose "wallet" and "creditcard"
				        // entries are themselves JSON array text.
				        JSONObject cls = new JSONObject(voucher_code);
				        price = price_ori;
				        txtVoucherInfo.setText("");
				        txtCC.setText(btnWallet.isChecked() ? "Rp.0,-" : ConvertToRupiah(price));
				        
				        String voucher_code_get;
				        
				        // With the switch on (wallet), codes come from the "wallet" entry. Otherwise
				        // they come from "creditcard".
				        if(btnWallet.isChecked())	voucher_code_get = cls.getString("wallet");
				        else 				voucher_code_get = cls.getString("creditcard");
				        
						JSONArray credit = new JSONArray(voucher_code_get);
						// The loop does not stop at a match, so if several entries share a code
						// the last one sets price. Example: entries [{code "A1", price_final
						// "9000"}]; typing "A1" sets price to "9000", and typing one more
						// character resets it to price_ori.
						for (int c = 0; c < credit.length (); ++ c) {
				            JSONObject clsitem = credit.getJSONObject (c);
				            if(txtVoucher.getText().toString().equals(clsitem.getString("code"))){
				            	txtVoucherInfo.setText(clsitem.getString("voucher_info"));
				            	
				            	price = clsitem.getString("price_final");
				            	// This sets the discounted price in txtCC whichever way is chosen;
				            	// the switch listener overwrites it afterwards when the switch is
				            	// on.
				            	txtCC.setText(ConvertToRupiah(price));
				            }
						}
					}
				} catch (JSONException e) {
					// A missing key or bad JSON ends matching here, and price keeps the value it
					// had at that moment (price_ori or an earlier match).
					e.printStackTrace();
				}
				
				
				
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}					
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}	
		});
		
        btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A typed code is matched again against the list of the way now chosen.
				if (txtVoucher.length() > 0)
					txtVoucher.setText(txtVoucher.getText());
				// setText above runs the watcher at once, so this branch runs after it and decides
				// what txtCC finally shows.
				if(isChecked){
					pay_credit = false;
					txtWallet.setTextColor(Color.WHITE);
					txtCC.setText("Rp.0,-");
				}else{
					pay_credit = true;
					txtWallet.setTextColor(Color.GRAY);
					// price may already be the voucher's price_final from the watcher.
					txtCC.setText(ConvertToRupiah(String.valueOf(price)));
				}
			}
		});
        
        
        // The listener is attached before this, so if setChecked changes the switch state the
        // listener also runs. A zero wallet balance starts with the switch off and shows the full
        // price.
        if( IxviLinApp.walletbalance == 0 ){
        	btnWallet.setChecked(false);
        	txtWallet.setTextColor(Color.GRAY);
			txtCC.setText(ConvertToRupiah(String.valueOf(price)));
        }else{
        	btnWallet.setChecked(true);
        	txtWallet.setTextColor(Color.WHITE);
        	txtCC.setText("Rp.0,-");
        }
        		
        TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				IxviLinApp.showhome = 2;
				ConfirmActifity.this.finish();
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
	
	/**
	 * Three outcomes: not logged in shows the login dialog; paymentType 0 without a registered
	 * Visa opens registration with request code 10, and onActivityResult continues from there;
	 * otherwise Payor runs. The superclass method is called in every case.
	 */
	@Override
	public void OnPaymentSelected(){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	if(!IxviLinApp.isLogin(prefs))
			ShowDialogLogin();
		else {
			// Payor submits IxviLinApp.lastTrx.voucher_code, so the typed voucher is stored first.
			IxviLinApp.lastTrx.setVoucher_code(((EditRoboto) app.findViewById(R.id.txtVoucher)).getText().toString());
			if( IxviLinApp.paymentType == 0 && !IxviLinApp.isVisaRegistered() ){
				Intent intent2 = new Intent(ConfirmActifity.this,RegistrationVisa.class);
				startActivityForResult(intent2, 10);			
			}else{
				Payor payment = new Payor();
				// doInBackground reads only index 2 (session), 3 (used for paymentType 0) and 4
				// (used for paymentType 1).
				payment.execute(new String[]{"pay",
						"",
						prefs.getString("session",""),
						prefs.getString("token_url_vt",""),
						prefs.getString("token_url_tc","")
						});
			}
		}		
		super.OnPaymentSelected();
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is used by every registration launch in this class; only RESULT_OK
        // retries the payment, with the same parameters as OnPaymentSelected.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Payor payment = new Payor();
			payment.execute(new String[]{"pay",
					"",
					prefs.getString("session",""),
					prefs.getString("token_url_vt",""),
					prefs.getString("token_url_tc","")
					});
		}else
			super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void OnLogined() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The booking is repeated with the new session, so voucher_code is refreshed after login.
		Booked bk = new Booked();
		bk.execute(new String[]{"book","",prefs.getString("session", "")});		
		super.OnLogined();	
	}
	
	/**
	 * Books the purchase through CheckRegistration, using the fields set in onCreate and the
	 * session passed at index 2 of the parameters.
	 */
	class Booked extends AsyncTask<String, Integer, CheckRegistration>{

		@Override
		protected void onPostExecute(CheckRegistration booking) {
			HideProgressDialog();
			// voucher_code is replaced only on error code 0 with a transaction id; in every other
			// case it keeps its earlier value.
			if(booking.getErrorCode() == 0){
				if(booking.getTrxId() != null){
					voucher_code = booking.getVoucher_code();
				}
			}else if( booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2 ){			
				ShowDialogLogin();
			}else{
				ShowDialogRespon(booking.ErrorMessage(),booking.getErrorCode());			
			}
		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}
		
		@Override
		protected CheckRegistration doInBackground(String... params) {
			CheckRegistration booker = new CheckRegistration(ConfirmActifity.this);
			String session = params[2];
			
			// Positional arguments: the session, the fixed type_action, the phone, operator and
			// amount, a quantity of 1 and action_index; the rest are empty or null.
			booker.booking(	session,
					 		"",
					 		type_action,
							phonestr,
							operatorid,
							amount,
							"",
							1,
							String.valueOf(action_index),
					 		null);
			
			return booker;
		}		
	}
	
	/**
	 * Pays for the purchase in the background, then routes the result to the OTP browser, the
	 * receipt page or a dialog.
	 */
	class Payor extends AsyncTask<String, Integer, CheckRegistration>{

		@Override
		protected void onPostExecute(CheckRegistration payment) {
			HideProgressDialog();
			int statusstr;
			// requestid is stored on lastTrx before any branch, so every outcome carries it.
			IxviLinApp.lastTrx.setRequestid(requestid);
			if(payment.getErrorCode() == 0){
				// Error code 0 with no OTP URL only hides the progress dialog.
				if(payment.getOtpUrl() != null){
					
					// paymentType 1: the receipt data comes from the TrxResult JSON; if parsing
					// fails, title and the raw phone string are used instead. The browser then
					// gets the OTP URL, the token id and home = 1.
					if(IxviLinApp.paymentType == 1){
						try {
							JSONObject order = new JSONObject(payment.TrxResult());
							IxviLinApp.lastTrx.setData("", 
									IxvilinAPI.getdetailDate(), 
									order.getString("trxid"), 
									order.getString("type"), 
									order.getString("paid_to"), 
									"",
									"",
									"1",
									ConvertToRupiah(String.valueOf(price)),
									"",
									"",
									order.getString("share_msg")
									);
							IxviLinApp.lastTrx.setRequestid(requestid);
						} catch ( JSONException e) {
							IxviLinApp.lastTrx.setData(	"", 
									IxvilinAPI.getdetailDate(), 
									"", 
									title, 
									phonestr, 
									"",
									"",
									"1",
									ConvertToRupiah(price),
									"",
									"",
									"Pembelian "+title+" via m-saku"
									);
							IxviLinApp.lastTrx.setRequestid(requestid);
						}
						
						Intent i = new Intent(ConfirmActifity.this,WebBrowser.class);
						i.setData(Uri.parse(payment.getOtpUrl()));
						i.putExtra("token", payment.getTokenId());
						i.putExtra("home", 1);
						startActivity(i);
					}else if(IxviLinApp.paymentType == 0){
								
						// paymentType 0 reaches this point only when the token step returned code
						// 0, so the submit was not sent yet. Its arguments are stored on lastTrx
						// with the first card's hash, and the browser opens without a token extra.
						// With no stored card, registration is opened instead.
						List<MSakudb.Card> card = MSakudb.instance().getAllCard();
						if(card.size()>0){
							IxviLinApp.lastTrx.setSubmit(	MenuParser.TYPES[8], 
									IxviLinApp.getvalidmdn(phonestr), 
									"",
									operatorid,
									amount, 
									"",
									"", 
									"", 
									1, 
									card.get(0).hash,
									payment.getTokenId(),
									action_index,
									IxviLinApp.lastTrx.voucher_code,
									null);
							Intent i = new Intent(ConfirmActifity.this,WebBrowser.class);
							i.setData(Uri.parse(payment.getOtpUrl()));
							i.putExtra("home", 1);
							startActivity(i);	
						}else{
							Intent intent2 = new Intent(ConfirmActifity.this,RegistrationVisa.class);
							startActivityForResult(intent2, 10);
						}
					}
				}
			}else if(payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2 ){
				ShowDialogLogin();
			}else if(payment.getErrorCode() == 4 || payment.getErrorCode() == IxvilinAPI.ERROR_NO_PAYMENT){
				if(payment.getErrorCode() == 4)
					statusstr = R.string.str_success;
				else
					statusstr = R.string.str_free;
				
				try {
					JSONObject order = new JSONObject(payment.TrxResult());
					IxviLinApp.lastTrx.setData(	getResources().getString(statusstr), 
							IxvilinAPI.getdetailDate(), 
							order.getString("trxid"), 
							order.getString("type"), 
							order.getString("paid_to"), 
							"",
							"",
							"1",
							ConvertToRupiah(price),
							"",
							"",
							order.getString("share_msg")
							);
				} catch ( JSONException e) {
					// Fallback when TrxResult is not the expected JSON; unlike the paymentType 1
					// fallback, the phone is passed through getvalidmdn.
					IxviLinApp.lastTrx.setData(	getResources().getString(statusstr), 
							IxvilinAPI.getdetailDate(), 
							"", 
							title, 
							IxviLinApp.getvalidmdn(phonestr), 
							"",
							"",
							"1",
							ConvertToRupiah(price),
							"",
							"",
							"Pembelian "+title+" via m-saku"
							);			
				}
				
				Intent i = new Intent(ConfirmActifity.this,ReceiptPage.class);
				i.putExtra("home", 1);
				startActivity(i);
			}else{
				// A low balance gets the add-money dialog; every other code gets the generic
				// response dialog.
				if(payment.getErrorCode() == IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE )
					ShowDialogAddmoney(payment.ErrorMessage(),payment.getErrorCode());			
				else			
					ShowDialogRespon(payment.ErrorMessage(),payment.getErrorCode());
			}			
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}
		
		@Override
		protected CheckRegistration doInBackground(String... params) {
			CheckRegistration payment = new CheckRegistration(ConfirmActifity.this);
			String session = params[2];
			
			if(IxviLinApp.paymentType == 0){
				List<MSakudb.Card> card = MSakudb.instance().getAllCard();
				if(card.size()>0){
					// The token is requested with params[3], clientkey, the first stored card's
					// number and price, which already includes any voucher discount.
					payment.getTokenv2(	params[3],
											clientkey, 
											card.get(0).number, 
											price
											);	
					// Only code 4 from the token step leads to the submit; any other code,
					// including 0 with an OTP URL, goes to onPostExecute unchanged.
					if(payment.getErrorCode() == 4){
						
						payment.submit(	session, 
								"",
								MenuParser.TYPES[8], 
								IxviLinApp.getvalidmdn(phonestr), 
								operatorid,
								amount, 
								"",
								"", 
								"", 
								1, 
								card.get(0).hash,
								payment.getTokenId(),
								action_index,
								IxviLinApp.lastTrx.voucher_code,
								null);					
							
  					// Turning success into 4 sends onPostExecute to the receipt page.
  					if(payment.getErrorCode() == 0)	payment.setErrorcode(4);
				}	
				}else{
					Intent intent2 = new Intent(ConfirmActifity.this,RegistrationVisa.class);
					startActivityForResult(intent2, 10);
				}
			}else if(IxviLinApp.paymentType == 1){
				// Submitted with action "2" and no card hash or token; getTokenv3 then uses
				// params[4] and the token data from the submit, and its code decides the outcome.
				payment.submit(	session, 
						"",
						MenuParser.TYPES[8],
						IxviLinApp.getvalidmdn(phonestr),
						operatorid,
						amount, 
						"",
						"", 
						"", 
						1, 
						"",
						"",
						"2",
						IxviLinApp.lastTrx.voucher_code,
						null);
				if(payment.getErrorCode() == 0)
					payment.getTokenv3(params[4], payment.getTokenData());
			}else if(IxviLinApp.paymentType == 2){
				// Only this path copies price to lastTrx.totalprice before submitting with action
				// "3".
				IxviLinApp.lastTrx.totalprice = price;
				payment.submit(	session, 
						"",
						MenuParser.TYPES[8], 
						IxviLinApp.getvalidmdn(phonestr),
						operatorid,
						amount, 
						"",
						"", 
						"", 
						1, 
						"",
						"",
						"3",
						IxviLinApp.lastTrx.voucher_code,
						null);
				if(payment.getErrorCode() == 0)
					payment.setErrorcode(4);
			}
			return payment;
		}
		
	}
}
