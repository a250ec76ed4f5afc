/*
 * Confirmation screen for a prepaid purchase. onCreate reads the menu, phone, option index, price
 * and amount from the intent, shows them, and sets a wallet/card switch whose state goes to
 * DoPayment when buy is pressed. Login, a RegistrationVisa result (request 10) and
 * OnPaymentSelected all start the Payor task with the same parameter array: index 2 is the
 * session, 3 is token_url_vt and 4 is token_url_tc. Payor branches on IxviLinApp.paymentType and
 * returns a CheckRegistration whose error code makes onPostExecute open a browser for an OTP URL,
 * open the receipt page or show a login or error dialog. Results are stored in the shared
 * IxviLinApp.lastTrx.
 */
package com.ixvilin.application;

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

public class Telcopra2Activity extends LeftSideMenuActivity{
	private TextRoboto txtTitle;
	private TextRoboto txtPhone;
	private TextRoboto txtOptName;
	private TextRoboto txtNominal;
	private TextRoboto txtMerchantPrice;
	private TextRoboto txtCC;
	private TextRoboto txtWallet;
	private Switch btnWallet;
	/**
	 * Product chosen on the previous screen; its submenu is indexed by curropt.
	 */
	private MenuParser.Menu menu; 
	/**
	 * Integer merchant price shown in whichever panel the switch selects, and sent as a string to
	 * getTokenv2.
	 */
	public int price;
	private String phonestr;
	/**
	 * Index into menu.submenu, or 0 if the extra is absent; it must be a valid index, or the
	 * submenu lookups throw.
	 */
	public int curropt;
	/**
	 * Nominal string, passed unchanged to every submit call.
	 */
	private String amount;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras with a "menu" entry, or this line fails before the layout
		// is shown.
		menu =(MenuParser.Menu) getIntent().getExtras().get("menu");
		showPageWithoutMenu(R.layout.telcopra2);
		
		ViewGroup tabBar =(ViewGroup) app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_confirm);
		TextRoboto hometitle = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		hometitle.setText(R.string.str_confirm);
		
				
		txtTitle = (TextRoboto) app.findViewById(R.id.title);  
		txtPhone = (TextRoboto) app.findViewById(R.id.txtPhone);  
		txtOptName = (TextRoboto) app.findViewById(R.id.txtOptName);
		txtNominal = (TextRoboto) app.findViewById(R.id.txtNominal); 
		txtMerchantPrice = (TextRoboto) app.findViewById(R.id.merchantPrice);  
		txtCC = (TextRoboto) app.findViewById(R.id.txtCC);  
		txtWallet = (TextRoboto) app.findViewById(R.id.txtwallet);  
		btnWallet = (Switch) app.findViewById(R.id.btnwallet);
		phonestr = getIntent().getStringExtra("phone");
		curropt = getIntent().getIntExtra("opt", 0);
		price = getIntent().getIntExtra("price", 0);
		amount = getIntent().getStringExtra("amount");
		txtTitle.setText(menu.name);
		txtPhone.setText(phonestr);
		txtOptName.setText(menu.submenu.get(curropt).name);
		txtNominal.setText(ConvertToRupiah(amount));
		txtMerchantPrice.setText(ConvertToRupiah(String.valueOf(price)));
		
		btnWallet.setSwitchMinWidth(IxviLinApp.SCREEN_WIDTH/3);
		// The whole price sits on one side: with price 25000 and the switch on, the wallet shows
		// ConvertToRupiah("25000") and the card shows "Rp.0,-"; turning it off swaps them.
		btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					txtWallet.setTextColor(Color.WHITE);
					
					txtWallet.setText(ConvertToRupiah(String.valueOf(price)));
					txtCC.setText("Rp.0,-");
				} else {

					txtWallet.setTextColor(Color.GRAY);
					

					txtWallet.setText("Rp.0,-");
					txtCC.setText(ConvertToRupiah(String.valueOf(price)));
				}
				
			}
			
		});
		// A zero wallet balance preselects the card and any other balance preselects the wallet;
		// the texts are set here as well because setChecked fires the listener only when the state
		// changes, and an unchecked switch set to false fires nothing.
		if (IxviLinApp.walletbalance==0){
			btnWallet.setChecked(false);
			txtWallet.setTextColor(Color.GRAY);			
			txtWallet.setText("Rp.0,-");
			txtCC.setText(ConvertToRupiah(String.valueOf(price)));
		} else {
			btnWallet.setChecked(true);
			txtWallet.setTextColor(Color.WHITE);			
			txtWallet.setText(ConvertToRupiah(String.valueOf(price))); 
			txtCC.setText("Rp.0,-");
		} 
		
		TombolRoboto btncancel = (TombolRoboto) findViewById(R.id.cancel);
		btncancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IxviLinApp.showhome = 2;
				finish();
			}
		});;
		TombolRoboto btnok = (TombolRoboto) findViewById(R.id.btnbuy);
		btnok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DoPayment(btnWallet.isChecked());
			}
		});;		
	}
	@Override
	public void OnPaymentSelected() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!IxviLinApp.isLogin(prefs)){
			ShowDialogLogin();
		} else {
			if ((IxviLinApp.paymentType==0) && (!IxviLinApp.isVisaRegistered())){
				Intent i = new Intent(this, RegistrationVisa.class);
				startActivityForResult(i,10);
			} else {
				Payor item = new Payor();
				item.execute(new String[] {"pay", "", prefs.getString("session",""), 
						prefs.getString("token_url_vt",""), prefs.getString("token_url_tc","")});
			}
		}	
		// The menu id is stored on every branch, even when payment waits for login or
		// registration.
		IxviLinApp.lastTrx.menuid = menu.mid;
		super.OnPaymentSelected();
	}	
	@Override
	public void onActivityResult(int RequestCode, int ResultCode, Intent Data){
		// Only a successful return from RegistrationVisa resumes the payment; any other request or
		// result goes to the base class.
		if ((RequestCode==10) && (ResultCode == RESULT_OK)){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Payor item = new Payor();
			item.execute(new String[] {"pay", "", prefs.getString("session",""), 
					prefs.getString("token_url_vt",""), prefs.getString("token_url_tc","")});
		} else {
			super.onActivityResult(RequestCode, ResultCode, Data);
		}
	}	
	@Override
	public void OnLogined() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Payor item = new Payor();
		item.execute(new String[] {"pay", "", prefs.getString("session",""), 
				prefs.getString("token_url_vt",""), prefs.getString("token_url_tc","")});
		super.OnLogined();
	}	
	
	/**
	 * Error code 4 is used here to mean "payment done, show the receipt", and code 0 to mean
	 * "submitted, continue at the OTP URL".
	 */
	class Payor extends AsyncTask<String, Integer, CheckRegistration>{
		// Do the long-running work in here
		@Override
		protected CheckRegistration doInBackground(String... params) {
			CheckRegistration data = new CheckRegistration(Telcopra2Activity.this);
			String session = params[2];
			// Card payment: a token is requested for the first stored card. Only a token result of
			// 4 leads to an immediate submit with the card hash and token id, and a submit result
			// of 0 is rewritten to 4 so onPostExecute goes to the receipt. A token result of 0 is
			// left as is, so onPostExecute sends the user to the OTP URL.
			if (IxviLinApp.paymentType == 0){
				List<MSakudb.Card> cards = MSakudb.instance().getAllCard();
				if (cards.size()>0){
					data.getTokenv2(params[3], 
							menu.submenu.get(curropt).clientkey,
							cards.get(0).number,
							String.valueOf(Telcopra2Activity.this.price));
					if (data.getErrorCode()==4){
						data.submit(session, "", MenuParser.TYPES[8],
								IxviLinApp.getvalidmdn(phonestr),
								menu.submenu.get(curropt).operator,
								amount, "","","", 1,
								cards.get(0).hash, data.getTokenId(), 
								String.valueOf(menu.submenu.get(curropt).action_index),"", null);
						if (data.getErrorCode()==0){
							data.setErrorcode(4);
						}
					}
				} else {
					Intent i = new Intent(Telcopra2Activity.this, RegistrationVisa.class);
					startActivityForResult(i,10);				
				}
				
			} else if (IxviLinApp.paymentType ==1){
				data.submit(session, "", MenuParser.TYPES[8],
						IxviLinApp.getvalidmdn(phonestr),
						menu.submenu.get(curropt).operator,
						amount, "","","", 1, "", "",
						"2","", null);
				if (data.getErrorCode()==0){
					data.getTokenv3(params[4], 
							data.getTokenData()
						);
				}
			} else if (IxviLinApp.paymentType ==2){
				// The total price is stored before the submit, which uses action index "3"; a
				// result of 0 becomes 4, so this type never reaches the OTP branch.
				IxviLinApp.lastTrx.totalprice = String.valueOf(price);
				data.submit(session, "", MenuParser.TYPES[8],
						IxviLinApp.getvalidmdn(phonestr),
						menu.submenu.get(curropt).operator,
						amount, "","","", 1, "", "",
						"3","", null);
				if (data.getErrorCode()==0){
					data.setErrorcode(4);
				}
			}
			// Any other paymentType returns the object without any call made on it.
			return data;
		}

		// This is called when doInBackground() is finished
		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			// Code 0 acts only when an OTP URL is present; without one, only the progress dialog
			// is hidden.
			if (result.getErrorCode()==0){//submit
					if (result.getOtpUrl()!=null){
						if (IxviLinApp.paymentType ==1){	
							try {
								// The record's status stays empty because payment is not yet
								// confirmed; if the JSON cannot be parsed, a fallback record is
								// built from the menu name and phone.
								JSONObject data = new JSONObject(result.TrxResult());
								IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(), data.getString("trxid"), 
										data.getString("type"), data.getString("paid_to"), "", "", "1",
										ConvertToRupiah(String.valueOf(price)),
										"","", data.getString("share_msg"));
							} catch (JSONException e) {
								IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(), "", menu.name, phonestr, "", "", "1", ConvertToRupiah(String.valueOf(price)), 
										"", "", "Pembelian "+menu.name +" via m-saku");	
							}
							Intent i = new Intent(Telcopra2Activity.this, WebBrowser.class) ;
							i.setData(Uri.parse(result.getOtpUrl()));
							// Only this branch passes the token id to the browser.
							i.putExtra("token", result.getTokenId());
							i.putExtra("home", 1);
							startActivity(i);	
						} else if (IxviLinApp.paymentType ==0){
							List<MSakudb.Card> cards = MSakudb.instance().getAllCard();
							if (cards.size()>0){		
								// The card submit arguments are stored in lastTrx, the same fields
								// that Validation's task later resubmits.
								IxviLinApp.lastTrx.setSubmit(MenuParser.TYPES[8], IxviLinApp.getvalidmdn(phonestr), "", 
										menu.submenu.get(curropt).operator,amount, "", "","", 1,
										cards.get(0).hash, result.getTokenId(), 
										String.valueOf(menu.submenu.get(curropt).action_index),"", null);
								Intent i = new Intent(Telcopra2Activity.this, WebBrowser.class) ;
								i.setData(Uri.parse(result.getOtpUrl()));
								i.putExtra("home", 1);
								startActivity(i);
							} else {
								Intent i = new Intent(Telcopra2Activity.this, RegistrationVisa.class);
								startActivityForResult(i,10);		
							}
						} 
					} 
			} else if ((result.getErrorCode()==4) || (result.getErrorCode()==IxvilinAPI.ERROR_NO_PAYMENT)){//success
				// Code 4 shows the success text and ERROR_NO_PAYMENT shows the free text; the
				// initial value only satisfies the compiler.
				int statusstr =R.string.str_success;
				if (result.getErrorCode()==4){
					statusstr =R.string.str_success;
				} else {
					statusstr =R.string.str_free;
				}
				try {
					JSONObject data = new JSONObject(result.TrxResult());
					IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(), 
							data.getString("trxid"), data.getString("type"), data.getString("paid_to"), "", "", "1", 
							ConvertToRupiah(price),"","", data.getString("share_msg"));
				} catch (JSONException e) {
					IxviLinApp.lastTrx.setData( getResources().getString(statusstr), IxvilinAPI.getdetailDate(), "", menu.name, IxviLinApp.getvalidmdn(phonestr), "", "", "1", ConvertToRupiah(price), "", "", "Pembelian "+menu.name +" via m-saku");	
				}	
				Intent i = new Intent(Telcopra2Activity.this, ReceiptPage.class) ;
				i.putExtra("home", 1);
				startActivity(i);					
			}else if ((result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1) || (result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2)) {         //token expired        
				// After the login dialog, OnLogined reruns the payment.
				ShowDialogLogin();           
			}  else if (result.getErrorCode()==IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE) {         //offer to add money          
				ShowDialogAddmoney(result.ErrorMessage(), result.getErrorCode());          
			}else {
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());          
			}
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}
	}	
}
