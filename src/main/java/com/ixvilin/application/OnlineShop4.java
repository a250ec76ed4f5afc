/*
 * Shows a confirmation screen for an online-shop order and submits the purchase. onCreate reads
 * the buyer details, quantity, transaction id and the chosen class and shipping option from the
 * launching intent. It computes total as quantity times price plus the shipping fee and fills the
 * labels, and a switch assigns that total to the wallet or card label. Buy hands the switch state
 * to the inherited DoPayment; OnPaymentSelected, onActivityResult and OnLogined start the Payor
 * task. Payor submits in the background according to IxviLinApp.paymentType, then opens an OTP
 * browser page, a receipt or an error dialog, reading the fields that onCreate set.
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
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineShop4 extends LeftSideMenuActivity {
	/**
	 * Unit price taken from the selected class entry; it stays 0 when the JSON lookup fails.
	 */
	public int price;
	/**
	 * quantity defaults to 1 when the intent has no "qty"; total is computed once in onCreate and
	 * is never recomputed; ongkir is the fee of the chosen shipping option.
	 */
	public int quantity,total, ongkir;
	private TextRoboto txtSpeech,txtZip,txtPhone,txtTitle,txtType,txtWallet,txtCC,txtName,txtEmail,txtMerchantPrice,txtAddress,txtCity,txtQuantity,txtOngkir,txtTotal;
	private String classticket;
	private String amount, skuid;
	/**
	 * idongkir is the chosen shipping option's id, sent with every submit; trxid is passed through
	 * unchanged from the intent.
	 */
	private String namestr, mailstr, phonestr, speech, address, city, zip, idongkir, trxid;
	private MenuParser.Menu menu;
	private Switch btnWallet;
	  @Override
	public void onCreate(Bundle savedInstanceState) 
	    {
	     super.onCreate(savedInstanceState);
	     // The intent must carry a "menu" extra; its classjson, caption, name, operator,
	     // clientkey, action_index and mid are all read later.
	     menu=(MenuParser.Menu) getIntent().getExtras().get("menu");
	     // Index into the class array in menu.classjson; 0 when absent.
	     int pos = getIntent().getIntExtra("pos", 0);
	     quantity = getIntent().getIntExtra("qty", 1);
	     trxid = getIntent().getStringExtra("trxid");
	      
	     namestr = getIntent().getStringExtra("name");
	     mailstr = getIntent().getStringExtra("mail");
	     phonestr = getIntent().getStringExtra("phone");
	     speech = getIntent().getStringExtra("sp");
	     address = getIntent().getStringExtra("ad");
	     zip = getIntent().getStringExtra("zip");
	     // Index into the shipping options held in menu.caption; 0 when absent.
	     int op = getIntent().getIntExtra("ongkir", 0);
	     showPageWithoutMenu(R.layout.oshop4);
	     
	     ViewGroup selected = (ViewGroup) app.findViewById(R.id.tabBar);
    	 ImageView iv = (ImageView) selected.findViewById(R.id.imgheader);
      	 iv.setImageResource(R.drawable.head_confirm);
      	 TextRoboto title = (TextRoboto) selected.findViewById(R.id.titleheader);
      	 title.setText(R.string.str_confirm);
      	 
		txtTitle = (TextRoboto) app.findViewById(R.id.title);
		txtName = (TextRoboto) app.findViewById(R.id.txtName);
		txtEmail = (TextRoboto) app.findViewById(R.id.txtEmail);
		txtPhone = (TextRoboto) app.findViewById(R.id.txtPhone);
		txtSpeech = (TextRoboto) app.findViewById(R.id.txtSpeech);
		txtAddress = (TextRoboto) app.findViewById(R.id.txtAddress);
		txtZip = (TextRoboto) app.findViewById(R.id.txtZip);
		txtCity = (TextRoboto) app.findViewById(R.id.txtCity);
		txtType = (TextRoboto) app.findViewById(R.id.txtType);
		txtQuantity = (TextRoboto) app.findViewById(R.id.quantity);
		txtMerchantPrice = (TextRoboto) app.findViewById(R.id.merchantPrice);
		txtOngkir = (TextRoboto) app.findViewById(R.id.ongkir);
		txtTotal = (TextRoboto) app.findViewById(R.id.txtTotal);
		txtCC = (TextRoboto) app.findViewById(R.id.txtCC);
		txtWallet = (TextRoboto) app.findViewById(R.id.txtwallet);
		btnWallet = (Switch) app.findViewById(R.id.btnwallet);
		
		// Any JSONException in either lookup (malformed text, index out of range, missing key)
		// resets all seven derived values. A valid class entry with a bad shipping entry therefore
		// still shows price 0.
		try {
	    	 JSONArray cls = new JSONArray(menu.classjson);
		   	 JSONObject clsitem = cls.getJSONObject(pos);
		   	 price = clsitem.getInt("price");
		   	 amount = clsitem.getString("amount");
		   	 skuid = clsitem.getString("skuid");
		   	 classticket = clsitem.getString("name");
		   	 
		   	 // the caption holds the shipping options; "op" selects one
		   	 cls = new JSONArray(menu.caption);
		   	 clsitem = cls.getJSONObject(op);
		   	 city = clsitem.getString("name");
		   	 ongkir = JSonUtil.getInt(clsitem, "fee", 0);
		   	 idongkir = clsitem.getString("id");
		   	}
		   	catch (JSONException e) {
		   		price = 0; 
		   		amount = ""; 
		   		skuid = "";
		   		classticket = "-";
		   		city = "";
		   		ongkir = 0;
		   		idongkir = "";
		   	}
		
		// Plain int arithmetic, for example quantity 2, price 15000 and ongkir 9000 give
		// 2*15000+9000 = 39000.
		total=(quantity*price)+ongkir;
		txtTitle.setText(menu.name);
		txtName.setText(namestr);
		txtEmail.setText(mailstr);
		txtPhone.setText(phonestr);
		txtSpeech.setText(speech);
		txtAddress.setText(address);
		txtZip.setText(zip);
		txtCity.setText(city);
		txtType.setText(classticket);
		txtQuantity.setText(String.valueOf(quantity));
		txtMerchantPrice.setText(ConvertToRupiah(String.valueOf(price)));
		txtOngkir.setText(ConvertToRupiah(String.valueOf(ongkir)));
		txtTotal.setText(ConvertToRupiah(String.valueOf(total)));
		
		btnWallet.setSwitchMinWidth(IxviLinApp.SCREEN_WIDTH/3);
		// The whole total goes to one label and the other shows zero; the amount is never split
		// between wallet and card.
		btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					txtWallet.setTextColor(Color.WHITE);
					txtWallet.setText(ConvertToRupiah(String.valueOf(total)));	
					txtCC.setText("Rp.0,-");
				} else {
					txtWallet.setTextColor(Color.GRAY);
					txtWallet.setText("Rp.0,-");
					txtCC.setText(ConvertToRupiah(String.valueOf(total)));
				}
			}
			
		});
		// Sets the initial choice: a zero balance selects card, and any nonzero balance selects
		// wallet even if it is below the total. The label updates repeat what the listener does
		// when setChecked changes the state.
		if(IxviLinApp.walletbalance == 0){
			btnWallet.setChecked(false);
			txtWallet.setTextColor(Color.GRAY);
			txtWallet.setText("Rp.0,-");
			txtCC.setText(ConvertToRupiah(String.valueOf(total)));
		}	else {
			btnWallet.setChecked(true);
			txtWallet.setTextColor(Color.WHITE);
			txtWallet.setText(ConvertToRupiah(String.valueOf(total)));
			txtCC.setText("Rp.0,-");
		}
		
		TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				IxviLinApp.showhome = 2;
				finish();
			}
			
		});
		TombolRoboto btnBuy = (TombolRoboto) findViewById(R.id.btnbuy);		
		btnBuy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Passes whether the wallet was chosen, as the switch stands at the moment of the
				// tap.
				DoPayment(btnWallet.isChecked());
			}
			
		});
	    }
	  
	   /**
	    * Expects five params: [0] "pay", [1] "", [2] session, [3] the "token_url_vt" preference
	    * and [4] the "token_url_tc" preference. Only [2], [3] and [4] are read.
	    */
	   class Payor extends AsyncTask<String, Integer, CheckRegistration> 
	   {
	      @Override
	      protected void onPostExecute(CheckRegistration payment)
	      {
	    	  HideProgressDialog();
	    	  // Code 0 means the order needs a browser step. When there is no OTP URL, nothing
	    	  // further happens after the dialog is hidden.
	    	  if (payment.getErrorCode() == 0){
	    		  if (payment.getOtpUrl() != null){
	    			  // Card-type 1 flow: receipt data is taken from the server's trx result
	    			  // before the OTP page is opened with the token id.
	    			  if (IxviLinApp.paymentType == 1){
	    				  try {
	    					  JSONObject order = new JSONObject(payment.TrxResult());
								IxviLinApp.lastTrx.setData("", 
										IxvilinAPI.getdetailDate(), order.getString("trxid"), order.getString("type"), 
										order.getString("paid_to"), namestr, "", 
							  			String.valueOf(quantity), 
							  			ConvertToRupiah(String.valueOf(total)), 
							  			"", "", order.getString("share_msg"));
	    				  } catch (JSONException e){
	    					  // Fallback when the result is not valid JSON or lacks a key: the
	    					  // menu name, phone and a fixed share message are used instead.
	    					  IxviLinApp.lastTrx.setData("", 
		  								IxvilinAPI.getdetailDate(), "", menu.name, phonestr, namestr, "", 
	 							  		String.valueOf(quantity), 
	 							  		ConvertToRupiah(String.valueOf(total)), 
	 							  		"", "", "Pembelian "+menu.name+" via m-saku");
	    				  }
		  					Intent i = new Intent(OnlineShop4.this, WebBrowser.class);
								i.setData(Uri.parse(payment.getOtpUrl()));
								i.putExtra("token", payment.getTokenId());
								i.putExtra("home", 1);
								startActivity(i);
	    			  } else if (IxviLinApp.paymentType == 0){
	    				  // Reached when tokenization returned 0 instead of 4, so no submit
	    				  // happened in doInBackground. The submit arguments, using the first
	    				  // stored card's hash and the token id, are kept on lastTrx instead.
	    				  List<MSakudb.Card> card = MSakudb.instance().getAllCard();
	    		  			if (card.size() > 0){
	    		  				JSONObject extra=null;
				 		   		try {
									extra = new JSONObject();
									extra.put("name", namestr);
				 		   			extra.put("email", mailstr);
				 		   			extra.put("phone", phonestr);
				 		   			extra.put("speech", speech);
				 		   			extra.put("address", address);
				 		   			extra.put("zip_code", zip);
								} catch (JSONException e) {
								}
    							IxviLinApp.lastTrx.setSubmit(MenuParser.TYPES[10], IxviLinApp.getvalidmdn(phonestr), 
										namestr, menu.operator, amount, idongkir,
										skuid, trxid,
										quantity, card.get(0).hash, payment.getTokenId(),
										String.valueOf(menu.action_index),"",extra);
	    		  				
	    		  				Intent i = new Intent(OnlineShop4.this, WebBrowser.class);
								i.setData(Uri.parse(payment.getOtpUrl()));
								i.putExtra("home", 1);
								startActivity(i);
	    		  			} else {
	    		  				// Request code 10 is handled in onActivityResult, which reruns
	    		  				// Payor on success.
	    		  				Intent intent = new Intent(OnlineShop4.this, RegistrationVisa.class);
	    						startActivityForResult(intent,10);
	    		  			}
	    			  }
	    		  }
	    		  
	    	  } else if (payment.getErrorCode() == 4 || payment.getErrorCode() == IxvilinAPI.ERROR_NO_PAYMENT){
	    		  // payment finished without a browser step: show the receipt
	    		  int statusstr;
	    		  // Code 4 also comes from doInBackground, which turns a successful submit into 4
	    		  // for payment types 0 and 2.
	    		  if (payment.getErrorCode() == 4)
	    			  statusstr = R.string.str_success;
	    		  else  
	    			  statusstr = R.string.str_free;
	    		  try {
	    			  JSONObject order = new JSONObject(payment.TrxResult());
						IxviLinApp.lastTrx.setData(OnlineShop4.this.getResources().getString(statusstr), 
								IxvilinAPI.getdetailDate(), order.getString("trxid"), order.getString("type"), 
								order.getString("paid_to"), namestr, "", 
					  			String.valueOf(quantity), 
					  			ConvertToRupiah(String.valueOf(total)), 
					  			"", "", order.getString("share_msg"));
	    		  } catch (JSONException e){
	    			  IxviLinApp.lastTrx.setData(OnlineShop4.this.getResources().getString(statusstr), 
  								IxvilinAPI.getdetailDate(), "", menu.name, phonestr, namestr, "", 
						  		String.valueOf(quantity), 
						  		ConvertToRupiah(String.valueOf(total)), 
						  		"", "", "Pembelian "+menu.name+" via m-saku");
	    		  }
	    		  Intent i = new Intent(OnlineShop4.this, ReceiptPage.class);
	    		  i.putExtra("home", 1);
	    		  startActivity(i);
	    	  } else {
	    		  // After the login dialog, OnLogined starts a new Payor.
	    		  if (payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 ||
	    				  payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2)
	    		  {
	    			  ShowDialogLogin();
	    		  }
	    		  else if (payment.getErrorCode() == IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE)
				{
					// The error code is passed along with the message so the dialog can tell this
					// case apart.
					ShowDialogAddmoney(payment.ErrorMessage(),payment.getErrorCode());
				}
	    		else ShowDialogRespon(payment.ErrorMessage(),payment.getErrorCode());
	    	  }
	      }
	      
	      @Override
	      protected void onPreExecute()
	      {
	    	  ShowProgressDialog(getResources().getString(R.string.str_requesting));
	      }

	      @Override
	      protected CheckRegistration doInBackground(String... params)
	      {
	        
	    	  CheckRegistration payment = new CheckRegistration(OnlineShop4.this);
	    	  // Session token read from default SharedPreferences by the caller; it may be "" when
	    	  // unset.
	    	  String session = params[2];
	    	  if (IxviLinApp.paymentType == 0){
		    	  List<MSakudb.Card> card = MSakudb.instance().getAllCard();
		    	  if (card.size() > 0){
		    			// Tokenizes the first stored card for the total. Only code 4 proceeds to
		    			// submit, and any other code is returned as is to onPostExecute.
		    			payment.getTokenv2(params[3],menu.clientkey,card.get(0).number, String.valueOf(total));
		    			if (payment.getErrorCode() == 4){
		    				// The same six buyer fields are sent in every submit; a put failure is
		    				// ignored, so extra may be partly filled.
		    				JSONObject extra=null;
		    		   		try {
		    					extra = new JSONObject();
		    					extra.put("name", namestr);
		    		   			extra.put("email", mailstr);
		    		   			extra.put("phone", phonestr);
		    		   			extra.put("speech", speech);
		    		   			extra.put("address", address);
		    		   			extra.put("zip_code", zip);
		    				} catch (JSONException e) {
		    				}
			    		   		payment.submit(session,"",MenuParser.TYPES[10],
			    		   				IxviLinApp.getvalidmdn(phonestr), 
			    		   				menu.operator, amount, idongkir, skuid, trxid,
		    		  				 	quantity, card.get(0).hash, payment.getTokenId(),
		    		  				 	String.valueOf(menu.action_index),"",extra);
			    		   		// Mapping 0 to 4 sends onPostExecute straight to the receipt
			    		   		// branch.
			    		   		if (payment.getErrorCode() == 0)
			    		   			payment.setErrorcode(4);
		    			}
		    	  }	else {
		  				// With no stored card, registration is started from here and the untouched
		  				// payment object is returned.
		  				Intent intent = new Intent(OnlineShop4.this, RegistrationVisa.class);
						startActivityForResult(intent,10);
		  		  }
		      } else if (IxviLinApp.paymentType == 1){
		    	  	JSONObject extra=null;
		   			try {
		   				extra = new JSONObject();
	   					extra.put("name", namestr);
	   					extra.put("email", mailstr);
	   					extra.put("phone", phonestr);
	   					extra.put("speech", speech);
	   					extra.put("address", address);
		   				extra.put("zip_code", zip);
		   			} catch (JSONException e) {
					}
		   		   	// Type 1 submits with empty card hash and token and action "2". On success,
		   		   	// getTokenv3 uses the tc URL and the returned token data, and its error code
		   		   	// is what onPostExecute sees.
		   		   	payment.submit(session,"",MenuParser.TYPES[10],
		   				   			IxviLinApp.getvalidmdn(phonestr), 
		   				   			menu.operator, amount, idongkir, skuid, trxid,
        				   			quantity, "","",
        				   			"2","",extra);
		   		   	if (payment.getErrorCode() == 0){
		   		   		payment.getTokenv3(params[4], payment.getTokenData());
		   		   	}
	      	   } else if (IxviLinApp.paymentType == 2){
	      		  	// Stored before submitting, so lastTrx has the total whatever the result.
	      		  	IxviLinApp.lastTrx.totalprice = String.valueOf(total);
	      		  	JSONObject extra=null;
		   		   	try {
		    		   	extra = new JSONObject();
					extra.put("name", namestr);
		    		   	extra.put("email", mailstr);
		    		   	extra.put("phone", phonestr);
		   				extra.put("speech", speech);
		    		   	extra.put("address", address);
		    		   	extra.put("zip_code", zip);
				} catch (JSONException e) {
				}
		   		   	// Type 2 uses action "3"; a success is mapped to 4 like type 0.
		   		   	payment.submit(session,"",MenuParser.TYPES[10],
		   				   			IxviLinApp.getvalidmdn(phonestr), 
		   				   			menu.operator, amount, idongkir, skuid, trxid,
        				   			quantity, "","",
        				   			"3","",extra);
		   		   	if (payment.getErrorCode() == 0)
		   		   		payment.setErrorcode(4);
	      	   }
	    	  return payment;
	      }
	    }
	 
	  @Override
	  public void OnPaymentSelected(){
		   // Login state and every Payor parameter come from default SharedPreferences.
		   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OnlineShop4.this);
		  	if (!IxviLinApp.isLogin(prefs)){
		  		ShowDialogLogin();
		  	} else {
				// Type 0 needs a registered card before paying; otherwise registration runs first,
				// and its result returns through onActivityResult.
				if (IxviLinApp.paymentType == 0 && ! IxviLinApp.isVisaRegistered()){
					Intent intent = new Intent(OnlineShop4.this, RegistrationVisa.class);
					startActivityForResult(intent,10);
				} else{
					Payor payment = new Payor();
					payment.execute("pay","",prefs.getString("session", ""),prefs.getString("token_url_vt", ""),
							prefs.getString("token_url_tc", ""));
		  		}
		  	}
		  	// Runs on every branch, including the login dialog, and before the superclass handler.
		  	IxviLinApp.lastTrx.menuid = menu.mid;
		  	super.OnPaymentSelected();
		  }
	  
	  @Override
	  public void onActivityResult(int RequestCode,int ResultCode, Intent Data)
	  {
		  // Only a successful return from card registration (request 10) restarts the payment with
		  // fresh preference values; everything else goes to the superclass.
		  if (RequestCode == 10 && ResultCode == RESULT_OK){
			  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OnlineShop4.this);
			  Payor payment = new Payor();
			  payment.execute("pay","",prefs.getString("session", ""),prefs.getString("token_url_vt", ""),
						prefs.getString("token_url_tc", ""));
		  } else {
			  super.onActivityResult(RequestCode, ResultCode, Data);
		  }
			  
	  }
	  @Override
	  public void OnLogined(){
		  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OnlineShop4.this);
		  Payor payment = new Payor();
			payment.execute("pay","",prefs.getString("session", ""),prefs.getString("token_url_vt", ""),
					prefs.getString("token_url_tc", ""));
		  super.OnLogined();
	  }
}
