/*
 * A confirmation and payment screen: it reads the denomination at the "pos" index from
 * menu.classjson, shows the customer text, operator, nominal and price, and lets a wallet switch
 * decide which side the price is shown on. OnPaymentSelected, a base-class callback, checks login
 * and card registration before it runs the Payor task. OnLogined, and an OK result from
 * RegistrationVisa with request 10, run Payor again. Payor's doInBackground branches on
 * IxviLinApp.paymentType 0, 1 or 2, and onPostExecute turns the result code into an OTP web page,
 * a receipt or an error dialog. IxviLinApp.lastTrx is filled here for the screens that follow.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prabayar2 extends LeftSideMenuActivity {
	/**
	 * The "price" of the chosen class item, 0 when parsing fails; it is used for display and for
	 * the card token request.
	 */
	public int price;
	/**
	 * The "amount" string of the chosen class item; it is sent as the nominal in every submit
	 * call.
	 */
	private String amount;
	private MenuParser.Menu menu;
	private TextRoboto txtTitle;
	private TextRoboto txtinfopelanggan;
	private TextRoboto txtOperator;
	private TextRoboto txtNominal;
	private TextRoboto txtMerchantPrice;
	private TextRoboto txtCC;
	private Switch btnWallet;
	private TextRoboto txtWallet;
	/**
	 * The trxid from booking; it is empty for "SUBMIT" menus, which skip booking.
	 */
	private String trxid;
	private String idplnstr;
	private String emsg;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = (MenuParser.Menu)getIntent().getExtras().get("menu");
		showPageWithoutMenu(R.layout.plnpra2);
        
        ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
        ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
        imgheader.setImageResource(R.drawable.head_confirm);
        TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
        titleheader.setText(R.string.str_confirm);
        
		txtTitle = (TextRoboto)app.findViewById(R.id.title);
		txtinfopelanggan = (TextRoboto)app.findViewById(R.id.txtinfoPLN);
		txtOperator = (TextRoboto)app.findViewById(R.id.txtOperator);
		txtNominal = (TextRoboto)app.findViewById(R.id.txtNominal);
	    txtMerchantPrice = (TextRoboto)app.findViewById(R.id.merchantPrice);
	    txtCC = (TextRoboto)app.findViewById(R.id.txtCC);
	    txtWallet = (TextRoboto)app.findViewById(R.id.txtwallet);
	    btnWallet  = (Switch)app.findViewById(R.id.btnwallet);

		int pos = getIntent().getIntExtra("pos", 0);
		trxid = getIntent().getStringExtra("trxid");
		idplnstr = getIntent().getStringExtra("idpln");
		emsg = getIntent().getStringExtra("emsg");
		// Server messages use <br> for breaks, and these become newlines for the text view.
		emsg = emsg.replaceAll("<br>", "\n");
		// A missing "pos" extra defaults to 0; any JSON error, including an index out of range or
		// a missing key, leaves price 0 and amount "".
		try {
		  	JSONArray cls = new JSONArray(menu.classjson);
		  	JSONObject clsitem = cls.getJSONObject(pos);
			price = clsitem.getInt("price");
			amount = clsitem.getString("amount");
		} catch (JSONException e) {
			price = 0;
			amount = "";
		}

		txtTitle.setText(menu.name);
		txtinfopelanggan.setText(emsg);
		txtOperator.setText(menu.operator);
		txtNominal.setText(ConvertToRupiah(String.valueOf(amount)));
	    txtMerchantPrice.setText(ConvertToRupiah(String.valueOf(price)));
	    
	    btnWallet.setSwitchMinWidth(IxviLinApp.SCREEN_WIDTH/3);
	    // With the switch on, the whole price is shown under the wallet and the card gets Rp.0;
	    // with it off, the reverse. For example, price 50000 gives ConvertToRupiah("50000") on one
	    // side.
	    btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	    	@Override
	    	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	    		if(isChecked){
	    			txtWallet.setTextColor(0xffffffff);
	    			txtWallet.setText(ConvertToRupiah(String.valueOf(price)));
	    			txtCC.setText("Rp.0,-");
	    		}else {
	    			txtWallet.setTextColor(0xff888888);
	    			txtWallet.setText("Rp.0,-");
	    			txtCC.setText(ConvertToRupiah(String.valueOf(price)));
	    		}
	    	}
		});
	    	
		// A zero wallet balance starts the switch off; any other balance starts it on. The labels
		// are set here as well, because setChecked does not fire the listener when the state is
		// unchanged.
		if (IxviLinApp.walletbalance == 0){
			btnWallet.setChecked(false);
			txtWallet.setTextColor(0xff888888);
			txtWallet.setText("Rp.0,-");
			txtCC.setText(ConvertToRupiah(String.valueOf(price)));
		}else {
			btnWallet.setChecked(true);
			txtWallet.setTextColor(0xffffffff);
			txtWallet.setText(ConvertToRupiah(String.valueOf(price)));
			txtCC.setText("Rp.0,-");
		}
		
		TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IxviLinApp.showhome = 2;
				finish();
			}
		});
		
		TombolRoboto btnBuy = (TombolRoboto)findViewById(R.id.btnbuy);
		btnBuy.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The switch state decides whether the payment uses the wallet.
				DoPayment(btnWallet.isChecked());
			}
		});
	}
	
	@Override
	public void OnPaymentSelected()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if (!IxviLinApp.isLogin(prefs)) {
			ShowDialogLogin();
		} else if (IxviLinApp.paymentType == 0 && !IxviLinApp.isVisaRegistered()) {
			Intent intent2 = new Intent(Prabayar2.this,RegistrationVisa.class);
			startActivityForResult(intent2, 10);
		}
		else {
			Payor pay = new Payor();
			pay.execute("pay", "", prefs.getString("session", ""), prefs.getString("token_url_vt", ""), prefs.getString("token_url_tc", ""));
		}
		// The menu id is recorded on every branch, even when only a dialog was opened.
		IxviLinApp.lastTrx.menuid = menu.mid;
		super.OnPaymentSelected();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, and any non-OK result, go to the base class.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Payor pay = new Payor();
			pay.execute("pay", "", prefs.getString("session", ""), prefs.getString("token_url_vt", ""), prefs.getString("token_url_tc", ""));
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void OnLogined()
	{
		// Resumes payment after login by running Payor at once; for type 0 the card check then
		// happens inside doInBackground.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		Payor pay = new Payor();
		pay.execute("pay", "", prefs.getString("session", ""), prefs.getString("token_url_vt", ""), prefs.getString("token_url_tc", ""));
		super.OnLogined();
	}
	// Inner Class (Asyntask)

	@SuppressWarnings("hiding")
	class Payor extends AsyncTask<String,Integer,CheckRegistration>{
		
		/**
		 * Params are read by position: [2] session, [3] the token_url_vt address for card tokens,
		 * [4] the token_url_tc address for type 1 tokens.
		 */
		@Override
		protected void onPostExecute(CheckRegistration payment){
			HideProgressDialog();
			// Code 0 with an OTP URL means verification in the browser. Type 1 records lastTrx
			// from the TrxResult JSON, or from the menu name and customer id if parsing fails, and
			// opens WebBrowser with the token. Type 0 stores the submit data with the first card's
			// hash, or opens card registration if no card exists.
			if(payment.getErrorCode() == 0){
				if(payment.getOtpUrl()!=null){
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
									 				 order.getString("share_msg"));
						} catch (JSONException e) {
							IxviLinApp.lastTrx.setData("", 
									 IxvilinAPI.getdetailDate(), 
									 "",
									 menu.name,
									 idplnstr,
									 "",
									 "",
									 "1",
									 ConvertToRupiah(String.valueOf(price)), 
									 "",
									 "", 
									 "Pembelian " + menu.name + " via m-saku");
						}
						Intent i = new Intent(Prabayar2.this, WebBrowser.class);
						i.setData(Uri.parse(payment.getOtpUrl()));
			            i.putExtra("token", payment.getTokenId());
			            i.putExtra("home",1);
			            startActivity(i);
					} else if (IxviLinApp.paymentType == 0) {
						List<MSakudb.Card> card = MSakudb.instance().getAllCard();
						if(card.size()>0 ){
							IxviLinApp.lastTrx.setSubmit(MenuParser.TYPES[7], idplnstr, "", menu.operator, amount, "", "", trxid, 1, card.get(0).hash, payment.getTokenId(), String.valueOf(menu.action_index), "", null);
							Intent i = new Intent(Prabayar2.this,WebBrowser.class);
							i.setData(Uri.parse(payment.getOtpUrl()));
				            i.putExtra("home", 1);
				            startActivity(i);
						}else {
			        		Intent intent2 = new Intent(Prabayar2.this,RegistrationVisa.class);
			        		startActivityForResult(intent2, 10);
						}
					}
				}
			}else {
	        	// Code 4, set by doInBackground after a successful submit for types 0 and 2, or
	        	// no-payment-needed, goes to the receipt with a success or free status label.
	        	if(payment.getErrorCode() == 4 || payment.getErrorCode() == IxvilinAPI.ERROR_NO_PAYMENT){
					int statusstr = (payment.getErrorCode() == 4) ? R.string.str_success : R.string.str_free;
					try {
						JSONObject order = new JSONObject(payment.TrxResult());
						IxviLinApp.lastTrx.setData(getResources().getString(statusstr), 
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
										 order.getString("share_msg"));
					} catch (JSONException e) {
						IxviLinApp.lastTrx.setData(getResources().getString(statusstr), 
												 IxvilinAPI.getdetailDate(), 
												 "",
												 menu.name,
												 idplnstr,
												 "",
												 "",
												 "1",
												 ConvertToRupiah(String.valueOf(price)), 
												 "",
												 "", 
												 "Pembelian " + menu.name + " via m-saku");
					}
					Intent i = new Intent(Prabayar2.this, ReceiptPage.class);
					i.putExtra("home", 1);
					startActivity(i);
				} else
					if (payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2 ) ShowDialogLogin();
					else if (payment.getErrorCode() == IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE) ShowDialogAddmoney(payment.ErrorMessage(), payment.getErrorCode());
					else ShowDialogRespon(payment.ErrorMessage(), payment.getErrorCode());
			}
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}
		
		@Override
		protected CheckRegistration doInBackground(String... params) {
			CheckRegistration payment = new CheckRegistration(Prabayar2.this);
      		String session = params[2];
      		// Type 0 gets a card token for the first card and the price. Submit runs only when the
      		// token call returns 4, and a submit result of 0 is turned into 4 so the receipt is
      		// shown. Any other token result, such as 0 with an OTP URL, goes to onPostExecute
      		// unchanged.
      		if (IxviLinApp.paymentType == 0) {
				List<MSakudb.Card> card = MSakudb.instance().getAllCard();
				if (card.size()>0 ){
					String cardnum = card.get(0).number;
					payment.getTokenv2(params[3], menu.clientkey, cardnum, String.valueOf(price));
					if(payment.getErrorCode() == 4){
						payment.submit(session, "", MenuParser.TYPES[7], idplnstr, menu.operator, amount, "", "", trxid, 1, card.get(0).hash, payment.getTokenId(), String.valueOf(menu.action_index), "", null);
						if (payment.getErrorCode() == 0) payment.setErrorcode(4);
					}
				}else {
	        		Intent intent2 = new Intent(Prabayar2.this,RegistrationVisa.class);
	        		startActivityForResult(intent2, 10);
				}
      		} else if (IxviLinApp.paymentType == 1) {
				// Type 1 submits with action index "2" and, on success, fetches a second token
				// from params[4] using the submit's token data.
				payment.submit(session, "", MenuParser.TYPES[7], idplnstr, menu.operator, amount, "", "", trxid, 1, "", "", "2", "", null);
				if (payment.getErrorCode() == 0) payment.getTokenv3(params[4], payment.getTokenData());
      		} else if (IxviLinApp.paymentType == 2) {
				// Type 2 stores the total price for later screens, submits with action index "3",
				// and turns success into 4 for the receipt path.
				IxviLinApp.lastTrx.totalprice = String.valueOf(price);
				payment.submit(session, "", MenuParser.TYPES[7], idplnstr, menu.operator, amount, "", "", trxid, 1, "", "", "3", "", null);
				if (payment.getErrorCode() == 0) payment.setErrorcode(4);
      		}
			return payment;
		}
	}
}
