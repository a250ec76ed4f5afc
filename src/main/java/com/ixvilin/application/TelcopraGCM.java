/*
 * Shows a confirmation page for a purchase passed in through Intent extras, books it with the
 * server, then pays it and finishes with a result code for the caller. onCreate reads the extras,
 * fills the labels and starts a Booked task. Booked's result stores the transaction id, billed
 * price, voucher list and recurring modes in fields that the voucher watcher, checkBoxclicked and
 * Payor then read. Picking a recurring mode re-runs Booked with that mode's code appended to the
 * operator id. Payor submits the payment in the background, and its onPostExecute routes by error
 * code to an OTP web page, a receipt, a login or registration screen, or an error dialog;
 * registration screens come back through onActivityResult, which retries Payor.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields filled from the Intent in onCreate and from the booking result are shared by the voucher
 * watcher, checkBoxclicked, Booked and Payor, all of which run against this one activity instance.
 */
public class TelcopraGCM extends ActivityWithService {

	/**
	 * Numeric service type from the "type" extra; the values 9 and 17 switch the page from a
	 * nominal row to bill info.
	 */
	private int type;
	private int payment_type;
	/**
	 * price is the payable amount sent for the card token; the voucher watcher resets it to
	 * price_ori and may replace it with a voucher's price_final.
	 */
	private String phonestr, operatorname, operatorid, amount, price, action;
	/**
	 * voucher_code and recurring_mode hold JSON text from the booking and stay empty until a
	 * booking succeeds; operatoridrecurring is the booked mode code, appended to operatorid when
	 * submitting.
	 */
	private String operatoridrecurring="", voucher_code="", recurring_mode="", clientkey, jextra;
	/**
	 * type_action first holds the digits of the "type" extra, then the matching MenuParser.TYPES
	 * entry; trxid comes from the booking and is sent with the payment.
	 */
	private String price_ori, action_index, requestid, type_action, title, trxid="";
	private TextRoboto txtTitle, txtPhone, txtOptName, txtNominal, txtMerchantPrice, txtCC, 
					   txtBillinfo, lpaymenttype;
	private EditRoboto txtVoucher;
	private LinearLayout linewallet, ll;
	/**
	 * Starts false and is false while the switch is checked; it picks which voucher list the
	 * watcher searches.
	 */
	protected boolean pay_credit;
	private Switch btnWallet;
	/**
	 * Sent with every booking; stays null if the "extra" text fails to parse.
	 */
	JSONObject extra;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		showPageWithoutMenu(R.layout.telcopra2);
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		ImageView header = (ImageView) tabBar.findViewById(R.id.imgheader);
		header.setImageResource(R.drawable.head_security);
		txtTitle = (TextRoboto) app.findViewById(R.id.title);
		txtPhone = (TextRoboto) app.findViewById(R.id.txtPhone);
		txtOptName = (TextRoboto) app.findViewById(R.id.txtOptName);
		txtNominal = (TextRoboto) app.findViewById(R.id.txtNominal);
		txtBillinfo = (TextRoboto) app.findViewById(R.id.txtBillinfo);
		LinearLayout layoutbillinfo = (LinearLayout) app.findViewById(R.id.layoutbillinfo);
		LinearLayout relnominal = (LinearLayout) app.findViewById(R.id.relnominal);
		txtMerchantPrice = (TextRoboto) app.findViewById(R.id.merchantPrice);
		txtCC = (TextRoboto) app.findViewById(R.id.txtCC);
		linewallet = (LinearLayout) app.findViewById(R.id.idvoucher);
		btnWallet = (Switch) app.findViewById(R.id.btnwallet);
		lpaymenttype = (TextRoboto) app.findViewById(R.id.lpaymenttype);
		
		requestid = getIntent().getStringExtra("requestid");
		title = getIntent().getStringExtra("title");
		phonestr = getIntent().getStringExtra("phone");
		operatorid = getIntent().getStringExtra("optid");
		operatorname = getIntent().getStringExtra("optname");
		amount = getIntent().getStringExtra("amount");
		price = getIntent().getStringExtra("price");
		price_ori = getIntent().getStringExtra("price");
		clientkey = getIntent().getStringExtra("clientkey");
		type_action = getIntent().getStringExtra("type");
		// The "type" extra must be numeric digits, or Integer.valueOf throws NumberFormatException
		// and onCreate aborts.
		type = Integer.valueOf(type_action);
		action_index = getIntent().getStringExtra("action_index");
		action = getIntent().getStringExtra("action");
		jextra = getIntent().getStringExtra("extra");
		

		payment_type = getIntent().getIntExtra("payment_type", 0);
		// Only 0 means credit card. Any other value is labelled E-cash but kept as it is in
		// IxviLinApp.paymentType, which selects the branch in OnPaymentSelected and Payor.
		if(payment_type == 0) { IxviLinApp.paymentType = 0; lpaymenttype.setText("Credit Card"); }
		else { IxviLinApp.paymentType = payment_type; lpaymenttype.setText("E-cash"); }
		
		// A missing or empty "extra" becomes an empty JSON object, so the booking still gets an
		// object to send.
		if(jextra == null || jextra.isEmpty()) { extra = new JSONObject(); }
		else {
			try { extra = new JSONObject(jextra); } 
			catch (JSONException e) { e.printStackTrace();  } 
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TelcopraGCM.this);
		
		// Types 9 and 17 show bill info instead of a nominal; that text is filled from the
		// booking's message once Booked succeeds.
		if(type == 9 || type == 17) {
			relnominal.setVisibility(View.GONE);
			layoutbillinfo.setVisibility(View.VISIBLE);
		}
		
		// type_action now refers to the array element itself, so Payor's == comparison with
		// MenuParser.TYPES[8] matches exactly when type is 8.
		type_action = MenuParser.TYPES[Integer.valueOf(type_action)];
		Booked bk = new Booked();
		// The first booking sends an empty mode, so the operator id goes out unchanged.
		bk.execute(new String[] { "book", "", prefs.getString("session", "") });
		
		txtTitle.setText(title);
		txtPhone.setText(phonestr);
		txtOptName.setText(operatorname);
		
		// amount must also be numeric; a zero amount is shown as its raw text rather than
		// converted.
		int nominal = Integer.valueOf(amount);
		if(nominal != 0) {
			txtNominal.setText(ConvertToRupiah(amount));
		} else {
			txtNominal.setText(amount);
		}
		
		txtMerchantPrice.setText("-");
	
		btnWallet.setSwitchMinWidth(20);
		// The switch starts off with the voucher row hidden; pay_credit keeps its default false
		// until the switch is first toggled.
		btnWallet.setChecked(false);
		linewallet.setVisibility(View.GONE);
		txtVoucher = (EditRoboto) app.findViewById(R.id.txtVoucher);
		final TextRoboto txtVoucherInfo = (TextRoboto) app.findViewById(R.id.txtVoucherInfo);
		txtVoucher.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		
		txtVoucher.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Every edit restarts from price_ori, then scans the chosen voucher list; a code that
            // matches sets the info text and price_final, and the last match wins. Example:
            // price_ori 50000 and a typed code whose entry has price_final 45000 leaves price at
            // 45000 and shows it in txtCC; no match leaves 50000 and an empty info line.
            public void afterTextChanged(Editable s) 
            { 
            	txtVoucher.setHintTextColor(Color.RED);
            	try {
            		
            		// Skipped until Booked has stored the voucher JSON.
            		if(voucher_code != ""){
            			JSONObject cls = new JSONObject(voucher_code);
            			price = price_ori;
            			txtCC.setText(ConvertToRupiah(price));
            			txtVoucherInfo.setText("");
                		String voucher_code_get;
                		// "wallet" is read when pay_credit is true, "creditcard" otherwise,
                		// including before the switch is touched; each key holds an array encoded
                		// as text, hence the second parse.
                		if(pay_credit){
                			voucher_code_get = cls.getString("wallet");
                		} else {
                			voucher_code_get = cls.getString("creditcard");
                		}
            			
            			JSONArray credit = new JSONArray(voucher_code_get);
                		for(int c=0; c<credit.length();c++){
                			JSONObject clsitem = credit.getJSONObject(c);
                			if(txtVoucher.getText().toString().equals(clsitem.getString("code"))){
                				txtVoucherInfo.setText(clsitem.getString("voucher_info"));
                				price = clsitem.getString("price_final");
                				txtCC.setText(ConvertToRupiah(price));
                			}
                		}	
            		}            		
            	} catch (JSONException e) { e.printStackTrace(); }
            }
        });
		
		
		btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking shows the voucher entry; unchecking clears the text first, which fires
                // the watcher and puts price back to price_ori, then hides the row.
                if(isChecked)
                {
                    pay_credit = false;
                    linewallet.setVisibility(View.VISIBLE);
                }
                else{
                	pay_credit = true;
                	txtVoucher.setText("");
                	linewallet.setVisibility(View.GONE);
                }
            }
        });
		
		// A nonzero wallet balance shows zero here instead of the price; a successful booking
		// later overwrites txtCC with the billed price.
		if(IxviLinApp.walletbalance == 0) {
			txtCC.setText(ConvertToRupiah(String.valueOf(price)));
		} else {
			txtCC.setText("Rp.0,-");
		}
		
		TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
		// Cancel ends the activity with result 100 and the message "cancel".
		cancel.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { cancel(""); } });
		
		
		ll = (LinearLayout) app.findViewById(R.id.linelanganan);
		TombolRoboto btnBuy = (TombolRoboto) findViewById(R.id.btnbuy);
		btnBuy.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
																		  // E-cash asks for confirmation first, and the
																		  // dialog's yes button calls the same
																		  // DoPayment(false) as the other types.
																		  if(IxviLinApp.paymentType == 3) {
																			  String tipeAlert = "ecash";
																			  CustomDialogClass custom_dialog = new CustomDialogClass(TelcopraGCM.this, tipeAlert);
																			  custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
																			  custom_dialog.show();
																		  } else { DoPayment(false); } } });
	}
	
	/**
	 * Confirmation dialog whose texts depend on tipealert; both buttons use the dialog itself as
	 * click listener.
	 */
	public class CustomDialogClass extends Dialog implements android.view.View.OnClickListener {

	    public Activity c;
	    public TextRoboto title, message;
	    public Button yes, no;
	    public Dialog d;
	    public String tipealert;
	    
	    public CustomDialogClass(Activity activity, String tipeAlert) {
	        super(activity);
	        this.c = activity;
	        this.tipealert = tipeAlert;
	    }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.alert_dialog);
	        title = (TextRoboto) findViewById(R.id.title);
	        message = (TextRoboto) findViewById(R.id.message);
	        
	        // onCreate passes the literal "ecash", and equal string literals share one interned
	        // instance, so this reference comparison matches it.
	        if(tipealert == "ecash") {
	        	title.setText("Konfirmasi pembayaran");
		        message.setText(R.string.message_pay_ecash);
	        		        
		        yes = (Button) findViewById(R.id.btn_del);
		        yes.setOnClickListener((android.view.View.OnClickListener) CustomDialogClass.this);
		        yes.setText(R.string.str_yes);
		        no = (Button) findViewById(R.id.btn_cancel);
		        no.setOnClickListener((android.view.View.OnClickListener) CustomDialogClass.this);
		        no.setText(R.string.Cancel);
	        }
	        
	        if(tipealert == "creditcard") {
	        	title.setText("Konfirmasi pembayaran Credit Card");
		        message.setText(R.string.message_pay_creditcard);
		        
		        yes = (Button) findViewById(R.id.btn_del);
		        yes.setText(R.string.str_yes);
		        yes.setOnClickListener((android.view.View.OnClickListener) CustomDialogClass.this);
		        
		        no = (Button) findViewById(R.id.btn_cancel);
		        no.setText(R.string.str_no);
		        no.setOnClickListener((android.view.View.OnClickListener) CustomDialogClass.this);
	        }
	    }

	    @Override
	    public void onClick(View v) {
	        // Only the yes button (btn_del) starts the payment; any click closes the dialog.
	        switch (v.getId()) {
	        case R.id.btn_del:
	        	DoPayment(false);
	            break;
	        default:
	            break;
	        }
	        dismiss();
	    }
	}
	
	/**
	 * Rebuilds ll with one checkbox per entry of the recurring "mode" array and checks the entry
	 * whose code equals tag, so each click redraws the group with at most the matching entries
	 * checked.
	 */
	void checkBoxclicked(String tag) {
		
		ll.removeAllViews();

		try {
			// ll is cleared even when no booking has stored recurring_mode yet, leaving the group
			// empty.
			if(recurring_mode != ""){
				String mode_get = new JSONObject(recurring_mode).getString("mode");
				
				// The "mode" value is itself array text, so it is parsed a second time.
				JSONArray mode = new JSONArray(mode_get);
				for(int c=0; c<mode.length();c++){
					JSONObject clsitem = mode.getJSONObject(c);
					CheckBox scb = new CheckBox(getApplicationContext());
					final String tagid = clsitem.getString("code");
					scb.setTag(tagid);
					scb.setText(clsitem.getString("info"));
					scb.setTextColor(Color.BLACK);
					
					if(tag.equals(tagid)){
						scb.setChecked(true);
					}
					
					// Checking a box redraws with it selected and re-books with its code as mode.
					// Unchecking redraws with the same tag, so the box shows checked again until
					// the booking sent with an empty mode returns and Booked redraws from that
					// empty mode.
					scb.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
					        if(((CheckBox)v).isChecked()) {
					        	checkBoxclicked(v.getTag().toString());
					        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TelcopraGCM.this);
					        	Booked bk = new Booked();
								bk.execute(new String[] { "book", tagid, prefs.getString("session", "") });
					        } else { 
					        	checkBoxclicked(v.getTag().toString());
					        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TelcopraGCM.this);
								Booked bk = new Booked();
								bk.execute(new String[] { "book", "", prefs.getString("session", "") });
					        }
					    }
					});
					
					ll.addView(scb);	
				}
			} 
		} catch (JSONException e) { e.printStackTrace(); } 
	}
	
	/**
	 * params[1] is the recurring mode code to append and params[2] the session.
	 */
	class Booked extends AsyncTask<String, Integer, CheckRegistration>{

		/**
		 * Keeps the mode sent so onPostExecute can record it; AsyncTask makes fields written in
		 * doInBackground visible in onPostExecute.
		 */
		String mode = "";
		
		@Override
		protected void onPostExecute(CheckRegistration booking) {
			HideProgressDialog();
			// Only a success that carries a transaction id updates state; code 0 without one
			// changes nothing.
			if(booking.getErrorCode() == 0){
				if(booking.getTrxId() != null){
					recurring_mode = booking.getRecurring_mode();
					voucher_code = booking.getVoucher_code();
					// Recording the booked mode keeps the payment's operator id equal to the one
					// booked, operatorid plus mode.
					operatoridrecurring = mode;
					// Both prices reset to the new billing, dropping any voucher price until the
					// voucher text changes again.
					price = booking.getBilling();
					price_ori = booking.getBilling();
					txtMerchantPrice.setText(ConvertToRupiah(price_ori));
					txtCC.setText(ConvertToRupiah(price_ori));
					trxid = booking.getTrxId();
					// On success the response message doubles as the bill info text.
					txtBillinfo.setText(booking.ErrorMessage());
					checkBoxclicked(mode);
				}
			} else if (booking.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1 || booking.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2) {
				ShowDialogLogin();
			} else {
				ShowDialogRespon(booking.ErrorMessage(), booking.getErrorCode());
				// Any other error ends the activity with result 100 and the message followed by
				// the code, e.g. "Invalid number" with code 12 gives "Invalid number12".
				TelcopraGCM.this.cancel(booking.ErrorMessage().toString() + booking.getErrorCode());
				finish();
			}
		}

		@Override
		protected void onPreExecute() { ShowProgressDialog(getResources().getString(R.string.str_requesting)); }

		@Override
		protected CheckRegistration doInBackground(String... params) {
			CheckRegistration booker = new CheckRegistration(TelcopraGCM.this);
			String session = params[2];
			// Example: operatorid "TS10" and mode "M1" are booked as "TS10M1". The booking's
			// return replaces clientkey, which Payor's card token request uses.
			String newoperatorid = operatorid + params[1] ;
			mode =  params[1];
			clientkey = booker.booking(session, "", type_action, phonestr, newoperatorid, amount, "", 1, String.valueOf(action_index), extra);
			return booker;
		}
		
	}
	
	@Override
	public void OnPaymentSelected() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TelcopraGCM.this);
    	if(!IxviLinApp.isLogin(prefs)){ ShowDialogLogin(); }
		else if(IxviLinApp.paymentType == 0 && !IxviLinApp.isVisaRegistered()){
			Intent intent2 = new Intent(this, RegistrationVisa.class);
			startActivityForResult(intent2, 10);
		} else if(IxviLinApp.paymentType == 3 && !IxviLinApp.isEcashRegistered()) {
			Intent intent2 = new Intent(this, Ecash.class);
			startActivityForResult(intent2, 23);
		} else { 
			// Payor submits IxviLinApp.lastTrx.voucher_code, so the typed voucher must be stored
			// before it runs.
			IxviLinApp.lastTrx.setVoucher_code(txtVoucher.getText().toString());
					IxviLinApp.strid = R.string.str_pay;
		    Payor payment = new Payor();
			// Payor reads index 2 as the session and index 3 as the URL for the card token
			// request.
			payment.execute(new String[] { "pay", "", prefs.getString("session", ""), prefs.getString("token_url_vt", ""), prefs.getString("token_url_tc", "") });
		}
		super.OnPaymentSelected();
	} 
	
	class Payor extends AsyncTask<String, Integer, CheckRegistration>{

		@Override
		protected void onPostExecute(CheckRegistration payment) {
			HideProgressDialog();
			IxviLinApp.lastTrx.setRequestid(requestid);
			String customerid;
			// For type 8, numbers starting with 999 or 841 are kept as typed and others go through
			// getvalidmdn; doInBackground applies getvalidmdn to every type 8 number.
			if(type_action == MenuParser.TYPES[8]) {
				if(!phonestr.startsWith("999") && !phonestr.startsWith("841")) {
					customerid = IxviLinApp.getvalidmdn(phonestr);
				} else {
					customerid = phonestr;
				}
			} else {
				customerid = phonestr;
			}
			
			// The code 0 branches act only when getOtpUrl() is non-null.
			if(payment.getErrorCode() == 0){
				if(payment.getOtpUrl() != null){
					// Payment type 1 builds receipt data from the TrxResult JSON, falling back to
					// title and phone if it fails to parse, then opens the OTP page with the token
					// without waiting for a result.
					if(IxviLinApp.paymentType == 1){
						try {
							JSONObject order = new JSONObject(payment.TrxResult());
							IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(), order.getString("trxid"), order.getString("type"), 
									order.getString("paid_to"), "", "", "1", ConvertToRupiah(String.valueOf(price)), 
									"", "", order.getString("share_msg"));
							IxviLinApp.lastTrx.setRequestid(requestid);
						} catch (JSONException e) {
							IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(), "", title, phonestr, "", "", "1", ConvertToRupiah(price), 
									"", "", "Pembelian " + title + " via m-saku");
							IxviLinApp.lastTrx.setRequestid(requestid);
						}
			            Intent i = new Intent(TelcopraGCM.this, WebBrowser.class); 
			            i.setData(Uri.parse(payment.getOtpUrl()));
			            i.putExtra("token", payment.getTokenId());
			            i.putExtra("home", 101);
			            startActivity(i);
					} else if(IxviLinApp.paymentType == 0) {
						List<MSakudb.Card> card = MSakudb.instance().getAllCard();
						if(card.size() > 0) {
				        	IxviLinApp.lastTrx.setSubmit(type_action, customerid, "", operatorid + operatoridrecurring, amount, "", 
				    				"", trxid, 1, card.get(0).hash, payment.getTokenId(), action_index, 
				    				txtVoucher.getText().toString(), null);
				        	Intent i = new Intent(TelcopraGCM.this, WebBrowser.class); 
				            i.setData(Uri.parse(payment.getOtpUrl()));
				            i.putExtra("home", 101);
				            startActivityForResult(i, 101);
				        } else { 
				        	Intent intent2 = new Intent(TelcopraGCM.this, RegistrationVisa.class);
							startActivityForResult(intent2, 10); 
						}
						
					} else if(IxviLinApp.paymentType == 3) {
						List<MSakudb.Card> card = MSakudb.instance().getAllEcash();
						if(card.size() > 0) {
				        	IxviLinApp.lastTrx.setSubmit(type_action, customerid, "", operatorid + operatoridrecurring, amount, "", 
				    				"", trxid, 1, card.get(0).hash, payment.getTokenId(), action_index, 
				    				txtVoucher.getText().toString(), null);
				        	// Inside this code 0 branch the check always picks str_success.
				        	int statusstr = R.string.str_fail;
							if(payment.getErrorCode() == 0) { statusstr = R.string.str_success; } else { statusstr = R.string.str_fail; }
							
							// totalprice must be set before setData, which formats it for the
							// receipt.
							IxviLinApp.lastTrx.totalprice = price;
							
							try {
								JSONObject order = new JSONObject(payment.TrxResult());
								IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(), 
									order.getString("trxid"), order.getString("type"), order.getString("paid_to"), IxviLinApp.lastTrx.customer_name, 
									"", String.valueOf(IxviLinApp.lastTrx.quantity), Util.ConvertToRupiah(TelcopraGCM.this, IxviLinApp.lastTrx.totalprice), 
									"", "", order.getString("share_msg"));
							} catch (JSONException e) {
								IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(), 
										"", IxviLinApp.lastTrx.type, IxviLinApp.lastTrx.customer_id, IxviLinApp.lastTrx.customer_name, 
										"", String.valueOf(IxviLinApp.lastTrx.quantity), Util.ConvertToRupiah(TelcopraGCM.this, IxviLinApp.lastTrx.totalprice), 
										"", "", "Pembelian " + IxviLinApp.lastTrx.type + " via m-saku");
							}
				            
				            Intent i = new Intent(TelcopraGCM.this, ReceiptPage.class); 
							i.putExtra("home", true);
				            startActivity(i);
				        } else { 
				        	IxviLinApp.strid = R.string.str_pay;
				        	Intent intent2 = new Intent(TelcopraGCM.this, Ecash.class);
							startActivityForResult(intent2, 23); 
						}
						
					}
		            
		        } 
			} else if(payment.getErrorCode()==4 || payment.getErrorCode()==IxvilinAPI.ERROR_NO_PAYMENT) { 
				int statusstr = R.string.str_free;
				if(payment.getErrorCode()==4){ statusstr = R.string.str_success; } else { statusstr = R.string.str_free; }
				try {
					JSONObject order = new JSONObject(payment.TrxResult());
					IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(), 
							order.getString("trxid"), order.getString("type"), order.getString("paid_to"), "", 
							"", "1", ConvertToRupiah(price), "", "", order.getString("share_msg"));
				} catch (JSONException e) {
					IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(), 
							"", title, IxviLinApp.getvalidmdn(phonestr), "", "", "1", ConvertToRupiah(price), 
							"", "", "Pembelian " + title + " via m-saku");
				}
	            Intent i = new Intent(TelcopraGCM.this, ReceiptPage.class); 
				i.putExtra("home", 101);
	            startActivity(i);
			} else if(payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_ECASH_SESSION) {
				IxviLinApp.strid = R.string.str_pay;
	        	Intent intent2 = new Intent(TelcopraGCM.this, Ecash.class);
				startActivityForResult(intent2, 23); 
			} else if (payment.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1 || payment.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2) {
				ShowDialogLogin();
			} else if (payment.getErrorCode()==IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE){
				if(IxviLinApp.paymentType == 3) {
					ShowDialogRespon(payment.ErrorMessage(), payment.getErrorCode());
				} else { ShowDialogAddmoney(payment.ErrorMessage(), payment.getErrorCode()); }
			} else { ShowDialogRespon(payment.ErrorMessage(), payment.getErrorCode()); }
		}

		@Override
		protected void onPreExecute() { ShowProgressDialog(getResources().getString(R.string.str_requesting)); }

		@Override
		protected CheckRegistration doInBackground(String... params) {
			// Code 4 serves as the submitted marker: the card, type 1 and type 2 branches turn a
			// submit result of 0 into 4, while the e-cash branch keeps submit's code as returned.
			CheckRegistration payment = new CheckRegistration(TelcopraGCM.this);
			String session = params[2];
			String customerid;
			if(type_action == MenuParser.TYPES[8]) {
				customerid = IxviLinApp.getvalidmdn(phonestr);
			} else {
				customerid = phonestr;
			}
			// The card path first requests a token from params[3] with clientkey, the first card's
			// number and the current price; only a token result of 4 leads to submit with the card
			// hash and token id, and any other result is returned unchanged to onPostExecute.
			if(IxviLinApp.paymentType == 0) {
				List<MSakudb.Card> card = MSakudb.instance().getAllCard();
				if(card.size() > 0) {
					payment.getTokenv2(params[3], clientkey, card.get(0).number, price);
					if(payment.getErrorCode()==4){
						payment.submit(session, "", type_action, customerid, operatorid + operatoridrecurring, amount, "", 
								"", trxid, 1, card.get(0).hash, payment.getTokenId(), action_index, IxviLinApp.lastTrx.voucher_code, null);
						if(payment.getErrorCode()==0){
							payment.setErrorcode(4);
						}
					}
		        } else { 
		        	Intent intent2 = new Intent(TelcopraGCM.this, RegistrationVisa.class);
					startActivityForResult(intent2, 10); 
				}
			} else if(IxviLinApp.paymentType == 1) {
				payment.submit(session, "", type_action, customerid, operatorid + operatoridrecurring, amount, "", 
	    				"", trxid, 1, "", "", "2", "", null);
	    		if(payment.getErrorCode()==0){ payment.setErrorcode(4); }
			} else if(IxviLinApp.paymentType == 2) {
				payment.submit(session, "", type_action, customerid, operatorid + operatoridrecurring, amount, "", 
	    				"", trxid, 1, "", "", "3", IxviLinApp.lastTrx.voucher_code, null);
	    		if(payment.getErrorCode()==0){ payment.setErrorcode(4); }
			} else if(IxviLinApp.paymentType == 3) {
				List<MSakudb.Card> card = MSakudb.instance().getAllEcash();
				if(card.size() > 0) {
					// Setting 4 first makes the next check pass, so submit runs whenever a stored
					// e-cash entry exists; no token is requested on this path.
					payment.setErrorcode(4);
					if(payment.getErrorCode()==4){
						payment.submit(session, "", type_action, customerid, operatorid + operatoridrecurring, amount, "", 
								"", trxid, 1, card.get(0).hash, payment.getTokenId(), "3", IxviLinApp.lastTrx.voucher_code, null); }
				} else { 
					IxviLinApp.strid = R.string.str_pay;
		        	Intent intent2 = new Intent(TelcopraGCM.this, Ecash.class);
					startActivityForResult(intent2, 23);  
				}
			}
			
			return payment;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Requests 10 and 23 with RESULT_OK rerun Payor and return without calling super; request
		// 101 ends the activity through payresult whatever its result code.
		if(requestCode == 10){
			if(resultCode == RESULT_OK){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TelcopraGCM.this);
				Payor payment = new Payor();
				payment.execute(new String[] { "pay", "", prefs.getString("session", ""), prefs.getString("token_url_vt", ""), prefs.getString("token_url_tc", "") });
				return;
			}
		} else if(requestCode == 23) {
			if(resultCode == RESULT_OK){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TelcopraGCM.this);
				Payor payment = new Payor();
				payment.execute(new String[] { "pay", "", prefs.getString("session", ""), prefs.getString("token_url_vt", ""), prefs.getString("token_url_tc", "") });
				return;
			}
		} else if(requestCode == 101){ payresult(""); }
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	public void onBackPressed() {
		// cancel sets result 100 and finishes before the default back handling runs.
		cancel("");
		super.onBackPressed();
	}
	
	/**
	 * Finishes with result 101; the callers here pass the literal "", which is interned, so the
	 * reference comparison swaps it for "payment".
	 */
	public void payresult(String msg){
		Intent intent = new Intent();
		intent.putExtra("msg", (msg=="")?"payment":msg);
		setResult(101, intent);
		finish();
	}
	
	/**
	 * Finishes with result 100; an empty literal becomes "cancel", while a message built at
	 * runtime, as from Booked, is kept as given.
	 */
	public void cancel(String msg){
		Intent intent = new Intent();
		intent.putExtra("msg", (msg=="")?"cancel":msg);
		setResult(100, intent);
		finish();
	}

	@Override
	public void OnLogined() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TelcopraGCM.this);
		Booked bk = new Booked();
		bk.execute(new String[] { "book", "", prefs.getString("session", "") });
		super.OnLogined();
	}
	
}
