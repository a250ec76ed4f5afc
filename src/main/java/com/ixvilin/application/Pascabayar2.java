/*
 * Confirmation screen for a bill payment: it reads a menu entry, customer id, transaction id,
 * price and an info message from the launching intent, then shows them. A switch moves the full
 * price between the wallet and the card. The Buy button hands the switch state to DoPayment, and
 * the Payor task submits the payment in the way set by IxviLinApp.paymentType. Payor's result then
 * leads to a browser OTP page, a receipt, a login dialog, an add-money dialog or an error dialog.
 * After a login, or after card registration returns with request code 10, the same task runs again
 * with the session and token URLs stored in the default shared preferences.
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

public class Pascabayar2 extends LeftSideMenuActivity{

	private TextRoboto txtTitle;
	private TextRoboto txtinfopelanggan;
	private TextRoboto txtOperator;
	private TextRoboto txtTagihan;
	
	private TextRoboto txtCC;
	private TextRoboto txtWallet;
	private Switch btnWallet;
	
	private String custid;
	private String trxid;
	private String emsg;
	private String price;
	
	/**
	 * Menu entry passed under the "menu" extra; its name, operator, clientkey, action_index and
	 * mid feed the labels, the submit calls and lastTrx.
	 */
	private MenuParser.Menu menu;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras with a "menu" entry; a missing extras bundle
		// throws here.
		menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
		
		showPageWithoutMenu(R.layout.pascabayar2);
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		ImageView img = (ImageView) tabBar.findViewById(R.id.imgheader);
		img.setImageResource(R.drawable.head_confirm);
		TextRoboto txt = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		txt.setText(R.string.str_confirm);
		
		txtTitle = (TextRoboto) app.findViewById(R.id.title);
		
		txtinfopelanggan = (TextRoboto) app.findViewById(R.id.txtinfoCust);
		txtOperator = (TextRoboto) app.findViewById(R.id.txtBillOpt);
		txtTagihan = (TextRoboto) app.findViewById(R.id.txtBilling);
		
		txtCC = (TextRoboto) app.findViewById(R.id.txtCC);
		txtWallet = (TextRoboto) app.findViewById(R.id.txtwallet);
		btnWallet = (Switch) app.findViewById(R.id.btnwallet);
		
		custid = getIntent().getStringExtra("custid");
		trxid = getIntent().getStringExtra("trxid");
		price = getIntent().getStringExtra("price");
		emsg = getIntent().getStringExtra("emsg");
		// The "emsg" extra must be non-null; HTML breaks become newlines for the plain text view,
		// so "Name: A<br>Bill: B" shows as two lines.
		emsg = emsg.replaceAll("<br>", "\n");
		
		txtTitle.setText(menu.name);
		txtinfopelanggan.setText(emsg);
		txtOperator.setText(menu.operator);
		txtTagihan.setText(ConvertToRupiah(price));
		
		btnWallet.setSwitchMinWidth(IxviLinApp.SCREEN_WIDTH / 3);
		// The full price goes to exactly one side: checked puts it on the wallet line and shows
		// Rp.0,- for the card, unchecked does the reverse.
		btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
		
		// The starting side comes from the cached wallet balance, where zero means card. The texts
		// are also set here because setChecked only fires the listener when the state actually
		// changes.
		if(IxviLinApp.walletbalance == 0){
			btnWallet.setChecked(false);
			txtWallet.setTextColor(Color.GRAY);
			txtWallet.setText("Rp.0,-");
			txtCC.setText(ConvertToRupiah(String.valueOf(price)));
		}else{
			btnWallet.setChecked(true);
			txtWallet.setTextColor(Color.WHITE);
			txtWallet.setText(ConvertToRupiah(String.valueOf(price)));
			txtCC.setText("Rp.0,-");
		}
		
		TombolRoboto btnCancel = (TombolRoboto) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the app-wide showhome flag to 2 before closing this screen.
				IxviLinApp.showhome=2;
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
	
	/**
	 * Expected params: [2] session, [3] URL for getTokenv2, [4] URL for getTokenv3. Indexes 0 and
	 * 1 are not read here. The branch taken depends on IxviLinApp.paymentType.
	 */
	class Payor extends AsyncTask<String, Integer, CheckRegistration> {
        @Override
        protected CheckRegistration doInBackground(String... params) {
        	// One CheckRegistration carries the error code, token, OTP URL and transaction JSON
        	// through every step; onPostExecute decides what to do from its final error code.
        	CheckRegistration paymentResult = new CheckRegistration(Pascabayar2.this);
            String session = params[2]; 
            
            // Card flow. Take a token for the first stored card, and if getTokenv2 reports 4,
            // submit with that card's hash and the token. A successful submit (0) is rewritten to
            // 4, so onPostExecute goes straight to the receipt instead of the OTP branch.
            if(IxviLinApp.paymentType == 0){
            	//visa card
            	List<MSakudb.Card> cardlist = MSakudb.instance().getAllCard();
                if(cardlist.size()>0){
                	paymentResult.getTokenv2(params[3], menu.clientkey,cardlist.get(0).number,price);
                    if(paymentResult.getErrorCode() == 4){
                		paymentResult.submit(session, "", MenuParser.TYPES[9], custid,
        						menu.operator, "", "", "", trxid, 1, cardlist.get(0).hash, paymentResult.getTokenId(), String.valueOf(menu.action_index),"", null);
                		if(paymentResult.getErrorCode() == 0){
                			paymentResult.setErrorcode(4);
    					}
                	}
                }else{
                	// With no stored card, card registration opens with request code 10, and
                	// onActivityResult retries the payment on RESULT_OK.
                	Intent intent = new Intent(Pascabayar2.this, RegistrationVisa.class);
                    startActivityForResult(intent, 10);
                }
            }else if(IxviLinApp.paymentType == 1){
            	// Submits with action "2" and no card data; only on success does it fetch a token
            	// from the params[4] URL using the token data the submit returned.
            	paymentResult.submit(session, "", MenuParser.TYPES[9], custid,
						menu.operator, "", "", "", trxid, 1, "", "", "2","", null);
            	if(paymentResult.getErrorCode() == 0){
        			paymentResult.getTokenv3(params[4], paymentResult.getTokenData());
        		}
            }else if(IxviLinApp.paymentType == 2){
            	// The total price is recorded on lastTrx before submitting with action "3"; a
            	// successful submit is mapped to 4 so the receipt shows directly.
            	IxviLinApp.lastTrx.totalprice = String.valueOf(price);
            	paymentResult.submit(session, "", MenuParser.TYPES[9], custid,
						menu.operator, "", "", "", trxid, 1, "", "", "3","", null);
            	if(paymentResult.getErrorCode() == 0){
        			paymentResult.setErrorcode(4);
        		}
            }
            // For a paymentType other than 0, 1 or 2, the fresh result is returned unchanged.
            return paymentResult;
        }
        
        @Override
        protected void onPreExecute() {
        	ShowProgressDialog(getResources().getString(R.string.str_requesting));
        }

        @Override
        protected void onPostExecute(CheckRegistration result) {
        	HideProgressDialog();
        	// Code 0 means a browser step is still pending; without an OTP URL the screen stays as
        	// it is.
        	if(result.getErrorCode() == 0){
        		if(result.getOtpUrl() == null){
    				return;
    			}
        		if(IxviLinApp.paymentType == 1){
        			try {
        				// The receipt data comes from the transaction JSON. If any of trxid, type,
        				// paid_to or share_msg is missing, local menu, customer and price values
        				// are used instead.
        				JSONObject payInfo = new JSONObject(result.TrxResult());
        				
        				IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(),
        						payInfo.getString("trxid"), payInfo.getString("type"), payInfo.getString("paid_to"), "", "", "1",
								ConvertToRupiah(price), "", "", payInfo.getString("share_msg"));
        			} catch (JSONException e) {
        				IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(),
        						"", menu.name, custid, "", "", "1",
								ConvertToRupiah(price), "", "", "Pembayaran "+menu.name+" via m-saku");
    				}
					Intent intent = new Intent(Pascabayar2.this, WebBrowser.class);
	                intent.setData(Uri.parse(result.getOtpUrl()));
	                intent.putExtra("token", result.getTokenId());
	                intent.putExtra("home", 1);
	                startActivity(intent);
				}else if(IxviLinApp.paymentType == 0){
					List<MSakudb.Card> cardlist = MSakudb.instance().getAllCard();
	                if(cardlist.size()>0){
	                	// The card submit parameters are saved on lastTrx with the token before
	                	// the OTP page opens.
	                	IxviLinApp.lastTrx.setSubmit(MenuParser.TYPES[9], custid, "",
	    						menu.operator, "", "", "", trxid, 1, cardlist.get(0).hash,
	    						result.getTokenId(), String.valueOf(menu.action_index),"", null);
	    				Intent intent = new Intent(Pascabayar2.this, WebBrowser.class);
	    	            intent.setData(Uri.parse(result.getOtpUrl()));
	    	            intent.putExtra("home", 1);
	    	            startActivity(intent);
	                }else{
	                	Intent intent = new Intent(Pascabayar2.this, RegistrationVisa.class);
	                    startActivityForResult(intent, 10);
	                }
				}
            }else if(result.getErrorCode() == 4 || result.getErrorCode() == IxvilinAPI.ERROR_NO_PAYMENT){
            	int statusstr;
    			
        		if(result.getErrorCode() == 4){
        			statusstr = R.string.str_success;
        		}else{
        			statusstr = R.string.str_free;
        		}
            	try {
    				JSONObject payInfo = new JSONObject(result.TrxResult());
    				
    				IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(),
    						payInfo.getString("trxid"), payInfo.getString("type"), payInfo.getString("paid_to"), "", "", "1",
							ConvertToRupiah(price), "", "", payInfo.getString("share_msg"));
    			} catch (JSONException e) {
    				IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(),
    						"", menu.name, custid, "", "", "1",
							ConvertToRupiah(price), "", "", "Pembayaran "+menu.name+" via m-saku");
				}
				Intent intent = new Intent(Pascabayar2.this, ReceiptPage.class);
                intent.putExtra("home", 1);
                startActivity(intent);
            }else if(result.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || result.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2){
                ShowDialogLogin();
			}
            else if(result.getErrorCode() == IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE){//addmoney wallet
            	ShowDialogAddmoney(result.ErrorMessage(), result.getErrorCode());
            }else{
            	ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
            }
        }
	}
	
	@Override
	public void OnPaymentSelected(){
		// Payment needs a login first. Card payment also needs a registered card, otherwise
		// registration opens. Otherwise Payor runs with "pay", "", session, token_url_vt and
		// token_url_tc, which lines up with params[2] to params[4].
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Pascabayar2.this);
		if(!IxviLinApp.isLogin(preferences)){
			ShowDialogLogin();
		}else{
			if(IxviLinApp.paymentType == 0 && !IxviLinApp.isVisaRegistered()){
				Intent intent = new Intent(Pascabayar2.this, RegistrationVisa.class);
                startActivityForResult(intent, 10);
            }else{
            	Payor payment = new Payor();
    			payment.execute("pay", "", preferences.getString("session", ""), preferences.getString("token_url_vt", ""),
    					preferences.getString("token_url_tc", ""));
            }			
		}
		// The menu id is set on lastTrx in every branch, before the base handler runs.
		IxviLinApp.lastTrx.menuid = menu.mid;
		super.OnPaymentSelected();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 returning RESULT_OK means a card was registered, so the payment is retried;
		// any other result goes to the base class.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Pascabayar2.this);
        	Payor payment = new Payor();
			payment.execute("pay", "", preferences.getString("session", ""), preferences.getString("token_url_vt", ""),
					preferences.getString("token_url_tc", ""));
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	@Override
	public void OnLogined(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Pascabayar2.this);
		// After a successful login the payment runs again with the fresh session.
		Payor payment = new Payor();
		payment.execute("pay", "", preferences.getString("session", ""), preferences.getString("token_url_vt", ""),
				preferences.getString("token_url_tc", ""));
		super.OnLogined();
	}
	
}
