/*
 * Shows a confirmation page for a gift order and then runs its payment. onCreate reads the order
 * details from the launching intent and takes the unit price and delivery fee from the menu's
 * JSON. It computes the total and wires a voucher field that reprices the charge from the
 * voucher_code JSON. Payment runs in the Payor task, which branches on IxviLinApp.paymentType and
 * sends the result to a web page, a receipt, a login dialog or an error dialog. The Booked task
 * and checkBoxclicked rebook with a recurring mode, and the listeners and both tasks share total,
 * price_ori, trxid, voucher_code and recurring_mode.
 */
package com.ixvilin.application;

import android.annotation.TargetApi;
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
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gift4 extends LeftSideMenuActivity {

    private MenuParser.Menu menu;
    private TextRoboto txtTitle;
    private String clientkey;
    private TextRoboto txtName,txtEmail,txtPhone;
    private TextRoboto txtTo,txtFrom,txtSpeech,txtDate,txtTime,txtAddress,txtZip,txtCity,txtType,
            txtBillinfo,txtQuantity,txtMerchantPrice,txtOngkir,txtTotal,txtCC,txtOptName,txtWallet;
    private Switch btnWallet;
    private String namestr,mailstr,phonestr,tostr,fromstr,speechstr,time,date,address,zip,city,
            skuid,type_action,amount,trxid,voucher_code="",recurring_mode="",operatorid,operatoridrecurring="";
    /**
     * Total before any voucher; each voucher edit starts again from this value so discounts never
     * stack.
     */
    private String price_ori;
    /**
     * Id of the chosen delivery region, sent with the order submission.
     */
    private String idongkir;
    private LinearLayout linewallet;
    private EditRoboto txtVoucher;
    /**
     * Read by the voucher watcher to choose between the "wallet" and "creditcard" voucher lists;
     * it stays false until the switch is first turned off.
     */
    protected boolean pay_credit;
    LinearLayout ll;
    private String classticket,action_index;
    /**
     * total is derived as quantity*price+ongkir and may later be replaced by a voucher's
     * price_final.
     */
    public int quantity,price,total,ongkir;
    JSONObject extra;

    @TargetApi(16)
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      // The intent must carry a "menu" extra; menu supplies the class list, the delivery list,
	      // the name and the ids used for payment.
	      menu=(MenuParser.Menu) getIntent().getExtras().get("menu");
	      // pos indexes the item class in menu.classjson, and the delivery index read below
	      // indexes the region list in menu.caption.
	      int pos=getIntent().getIntExtra("pos",0);
	      quantity=getIntent().getIntExtra("qty",1);
	      trxid=getIntent().getStringExtra("trxid");
	      namestr=getIntent().getStringExtra("name");
	      mailstr=getIntent().getStringExtra("mail");
	      phonestr=getIntent().getStringExtra("phone");
	      tostr=getIntent().getStringExtra("to");
	      fromstr=getIntent().getStringExtra("fr");
	      speechstr=getIntent().getStringExtra("sp");
	      date=getIntent().getStringExtra("dt");
	      time=getIntent().getStringExtra("tm");
	      address=getIntent().getStringExtra("ad");
	      zip=getIntent().getStringExtra("zip");
	      int op=getIntent().getIntExtra("ongkir",0);
	      recurring_mode=getIntent().getStringExtra("recurring_mode");
	      voucher_code=getIntent().getStringExtra("voucher_code");
	      
	      showPageWithoutMenu(R.layout.giftconfirm);
	        ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
	        ((ImageView)tabBar.findViewById(R.id.imgheader)).setImageResource(R.drawable.head_confirm);
	        ((TextRoboto)tabBar.findViewById(R.id.titleheader)).setText(R.string.str_confirm);
	        txtTitle=(TextRoboto) app.findViewById(R.id.title);
	     	txtName=(TextRoboto) app.findViewById(R.id.txtName);
	     	txtEmail=(TextRoboto) app.findViewById(R.id.txtEmail);
	     	txtPhone=(TextRoboto) app.findViewById(R.id.txtPhone);
	     	txtTo=(TextRoboto) app.findViewById(R.id.txtTo);
	     	txtFrom=(TextRoboto) app.findViewById(R.id.txtFrom);
	     	txtSpeech=(TextRoboto) app.findViewById(R.id.txtSpeech);
	     	txtDate=(TextRoboto) app.findViewById(R.id.txtDate);
	     	txtTime=(TextRoboto) app.findViewById(R.id.txtTime);
	     	txtAddress=(TextRoboto) app.findViewById(R.id.txtAddress);
	     	txtZip=(TextRoboto) app.findViewById(R.id.txtZip);
	     	txtCity=(TextRoboto) app.findViewById(R.id.txtCity);
	     	txtType=(TextRoboto) app.findViewById(R.id.txtType);
	     	txtQuantity=(TextRoboto) app.findViewById(R.id.quantity);
	     	txtMerchantPrice=(TextRoboto) app.findViewById(R.id.merchantPrice);
	     	txtOngkir=(TextRoboto) app.findViewById(R.id.ongkir);
	     	txtTotal=(TextRoboto) app.findViewById(R.id.txtTotal);
	     	txtCC=(TextRoboto) app.findViewById(R.id.txtCC);
	     	txtOptName=(TextRoboto) app.findViewById(R.id.txtOptName);
	     	txtWallet=(TextRoboto) app.findViewById(R.id.txtwallet);
	     	btnWallet=(Switch) app.findViewById(R.id.btnwallet);
	     	linewallet=(LinearLayout) app.findViewById(R.id.idvoucher);
	      type_action=MenuParser.TYPES[12];
	      
	      // Every lookup here shares one catch, so a single failure resets all derived values,
	      // including ones already read. For example, a valid pos with a delivery index past the
	      // list end still leaves price at 0.
	      try {
	    	  JSONArray cls=new JSONArray(menu.classjson);
	          	JSONObject clsitem;

	          		clsitem = cls.getJSONObject(pos);
	          		price=clsitem.getInt("price");
	          		amount=clsitem.getString("amount");
	          		skuid=clsitem.getString("skuid");
	          		classticket=clsitem.getString("name");
              JSONArray cls1=new JSONArray(menu.caption);
              JSONObject clsi;
              // menu.caption is parsed as a JSON array of delivery regions, each with name, fee
              // and id.
              clsi = cls1.getJSONObject(op);
              city=clsi.getString("name");
              // A missing "fee" falls back to 0 instead of throwing, so a region without a fee
              // keeps the other values.
              ongkir=JSonUtil.getInt(clsi, "fee", 0);
	          		idongkir=clsi.getString("id");
	      	  } catch (JSONException e) {
	      		price=0;
	      		amount="";
	      		skuid="";
	      		classticket="-";
	      		city="";
	      		ongkir=0;
	      		idongkir="";
	      	  }
	      // Example: quantity 2, price 50000 and ongkir 15000 give a total of 115000.
	      total=(quantity*price) + ongkir;
	      price_ori=String.valueOf(total);
			txtTitle.setText(menu.name);
			txtName.setText(namestr);
			txtEmail.setText(mailstr);
			txtPhone.setText(phonestr);
			txtTo.setText(tostr);
			txtFrom.setText(fromstr);
			txtSpeech.setText(speechstr);
			// date arrives as yyyyMMdd and is shown as dd/MM/yyyy
			txtDate.setText(date.substring(6,8)+"/"+date.substring(4,6)+"/"+date.substring(0,4));
			// Appends ":00" to the time extra, so "14" is shown as "14:00".
			txtTime.setText(time+":00");
           txtAddress.setText(address);
			txtZip.setText(zip);
			txtCity.setText(city);
			txtType.setText(classticket);
	      	txtQuantity.setText(String.valueOf(quantity));
	      	txtMerchantPrice.setText(ConvertToRupiah(String.valueOf(price)));
            txtOngkir.setText(ConvertToRupiah(String.valueOf(ongkir)));
            txtTotal.setText(ConvertToRupiah(String.valueOf(total)));
            txtCC.setText(ConvertToRupiah(String.valueOf(total)));
            ll=(LinearLayout)app.findViewById(R.id.linelanganan);
            
            // The switch starts off and the voucher row hidden; the listener below is registered
            // later, so this initial state fires no handler.
            btnWallet.setSwitchMinWidth(20);
            btnWallet.setChecked(false);
    		linewallet.setVisibility(View.GONE);
            
            
            txtVoucher=(EditRoboto) app.findViewById(R.id.txtVoucher);
            final TextRoboto txtVoucherInfo=(TextRoboto) app.findViewById(R.id.txtVoucherInfo);
            // The hint starts in the inactive colour and turns red once the user types anything.
            txtVoucher.setHintTextColor(getResources().getColor(R.color.editbox_inact));

            txtVoucher.addTextChangedListener(new TextWatcher() {
     	  
         @Override
         public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        	 
         }
          
        @Override
         public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
          
        @Override
         public void afterTextChanged(Editable arg0) {
        	txtVoucher.setHintTextColor(0xFFff0000);
       	  try {
     		  // With no voucher_code data the watcher does nothing, and the displayed charge stays
     		  // unchanged.
     		  if(voucher_code!=null && !voucher_code.isEmpty()){
     				JSONObject cls=new JSONObject(voucher_code);
     				JSONObject clsitem;
     				// Resets to the undiscounted total before matching, so clearing or mistyping a
     				// code restores the full price.
     				total=Integer.valueOf(price_ori);
	      			txtCC.setText(ConvertToRupiah(total));
	      			txtVoucherInfo.setText("");
     				  
	      			String voucher_code_get;
     				// pay_credit is set false when the switch is turned on and true when it is
     				// turned off, so the "creditcard" list is used while the voucher row shows.
     				if(pay_credit){
     					voucher_code_get=cls.getString("wallet");
     				} else {
     					voucher_code_get=cls.getString("creditcard");
     				}
     				// The chosen key holds a JSON array serialized as a string, so it is parsed a
     				// second time.
     				JSONArray credit=new JSONArray(voucher_code_get);
	        		for(int c=0; c<credit.length(); c++){

	        			clsitem = credit.getJSONObject(c);
	        			// Codes match only by exact, case-sensitive equality; if several entries
	        			// match, the last one decides the total.
	        			if(txtVoucher.getText().toString().equals(clsitem.getString("code"))){
	        				txtVoucherInfo.setText(clsitem.getString("voucher_info"));
	        	      		// Example: a base total of 115000 and a matching entry with
	        	      		// price_final "100000" make total 100000, which is also the amount
	        	      		// later sent for card tokenization.
	        	      		total=Integer.valueOf(clsitem.getString("price_final"));
	        	      		txtCC.setText(ConvertToRupiah(total));
	        			}
	        		}
     			}
     	  } catch (JSONException e) {
                  e.printStackTrace();
           }
        }
   	});
          	  
          	  btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      			@Override
      			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      				if(isChecked) {
      					pay_credit=false;
      					linewallet.setVisibility(View.VISIBLE);
      					
      				} else {
      					// Clearing the voucher text fires afterTextChanged, which puts total back
      					// to price_ori.
      					pay_credit=true;
      					txtVoucher.setText("");
      					linewallet.setVisibility(View.GONE);
      					
      				}
      			}
      		});
      
            // Leaving the page sets the shared showhome flag to 2 before closing.
            TombolRoboto cancel=(TombolRoboto) findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	IxviLinApp.showhome=2;
                    Gift4.this.finish();
                }
            });
            
            TombolRoboto btnBuy=(TombolRoboto) findViewById(R.id.btnbuy);
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	DoPayment(false);    // the switch shows the voucher field; it does not pick the wallet
        		}
            });
	}
	
	/**
	 * Rebuilds the recurring-mode checkboxes in ll from recurring_mode and checks the box whose
	 * code equals tag. It clears ll first so that repeated calls, including the one from Booked
	 * after each rebooking, do not duplicate boxes.
	 */
	void checkBoxclicked(String tag){
        ll.removeAllViews();
  	  try {
  		  if(recurring_mode!=null && !recurring_mode.isEmpty()){
  		// recurring_mode is a JSON object whose "mode" field holds another JSON array string of
  		// {code, info} entries.
  		String mode_get=new JSONObject(recurring_mode).getString("mode");
  		JSONArray mode=new JSONArray(mode_get);
  		JSONObject clsitem;
  		for(int c=0; c<mode.length(); c++){
      		clsitem = mode.getJSONObject(c);
      		CheckBox scb=new CheckBox(getApplicationContext());
      		// tagid is captured final so the click listener can send this box's code to the
      		// booking task.
      		final String tagid=clsitem.getString("code");
      		scb.setTag(tagid);
      		scb.setText(clsitem.getString("info"));
      		scb.setTextColor(Color.BLACK);
      		if(tag.equals(tagid)){
      			scb.setChecked(true);
      		}
      		scb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	
                	boolean checked=((CheckBox) view).isChecked();
                	// Ticking a box rebooks with that box's code, while unticking rebooks with an
                	// empty mode. Both branches first redraw the list around the clicked tag.
                	if (checked) {
                        checkBoxclicked(view.getTag().toString());
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Gift4.this);
                        Booked bk=new Booked();
                		bk.execute(new String[]{"book", tagid, prefs.getString("session", "")});
                     } else {
                        checkBoxclicked(view.getTag().toString());
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Gift4.this);
                        Booked bk=new Booked();
                		bk.execute(new String[]{"book", "", prefs.getString("session", "")});
                     }
                }
            });
            ll.addView(scb);
      	}
  		  }
  	  } catch (JSONException e) {
  		  e.printStackTrace();
  	  }

	}
	
	@Override
	public void OnPaymentSelected() {    		
		// Requires a login first; after login, OnLogined starts the payment directly.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(!IxviLinApp.isLogin(prefs)) {
			ShowDialogLogin();
		} else {
			// Card payment (type 0) needs a registered card. Request code 10 brings control back
			// to onActivityResult, which starts the payment on success.
			if (IxviLinApp.paymentType==0) {
				if (!IxviLinApp.isVisaRegistered()) {
					Intent intent2 = new Intent(this, RegistrationVisa.class);
					startActivityForResult(intent2, 10);
				} else {
			        Payor payment=new Payor();
				    // Payor reads its arguments by position: "pay", an unused empty slot, the
				    // session, the card token URL and the getTokenv3 URL.
				    payment.execute("pay","",prefs.getString("session", ""),prefs.getString("token_url_vt", ""),prefs.getString("token_url_tc", ""));
				}
			} else {
		        Payor payment=new Payor();
			    payment.execute("pay","",prefs.getString("session", ""),prefs.getString("token_url_vt", ""),prefs.getString("token_url_tc", ""));
			}
		}
		// Records the menu id on the shared transaction whichever branch ran, including the
		// login-dialog branch.
		IxviLinApp.lastTrx.menuid  = menu.mid;
		super.OnPaymentSelected();
    }
	
	@Override
	public void onActivityResult(int RequestCode, int ResultCode, Intent Data) {
	    // Code 10 is the card registration started from OnPaymentSelected or from Payor; only
	    // RESULT_OK retries the payment, and every other result goes to the superclass.
	    if (RequestCode == 10 && ResultCode == RESULT_OK) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Payor payment=new Payor();
			payment.execute("pay","",prefs.getString("session", ""),prefs.getString("token_url_vt", ""),prefs.getString("token_url_tc", ""));
		} else {
			super.onActivityResult(RequestCode, ResultCode, Data);
		}
	}
	
	@Override
	public void OnLogined() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Starts payment straight away, without the card-registration check made in
		// OnPaymentSelected.
		Payor payment=new Payor();
	    payment.execute("pay","",prefs.getString("session", ""),prefs.getString("token_url_vt", ""),prefs.getString("token_url_tc", ""));
		super.OnLogined();
    }
	/**
	 * Rebooks the order with a recurring mode. doInBackground stores the chosen mode, and
	 * onPostExecute uses it to redraw the checkboxes and to set operatoridrecurring.
	 */
	class Booked extends AsyncTask<String, Integer,CheckRegistration > {
		String mode="";
		@Override
		  protected void onPostExecute(CheckRegistration booking) {
			HideProgressDialog();
        	// Only a successful reply with a transaction id replaces the billing, the voucher and
        	// recurring data and trxid; a success without an id changes nothing.
        	if(booking.getErrorCode()==0){
        		if(booking.getTrxId()!=null){
            		recurring_mode=booking.getRecurring_mode();
            		voucher_code=booking.getVoucher_code();
        			operatoridrecurring=mode;
        			// The new billing becomes both price and price_ori, so later voucher edits
        			// start from the rebooked amount.
        			price=Integer.valueOf(booking.getBilling());
        			price_ori=booking.getBilling();
        			txtMerchantPrice.setText(ConvertToRupiah(price_ori));
        			txtCC.setText(ConvertToRupiah(price_ori));
        			trxid=booking.getTrxId();
            	  	txtBillinfo.setText(booking.ErrorMessage());
            		checkBoxclicked(mode);
        		}
    		}else if(booking.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1||booking.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2){
        		ShowDialogLogin();
			}else{
				ShowDialogRespon(booking.ErrorMessage(),booking.getErrorCode());
        		Gift4.this.finish();
        	}
		}
		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}
		@Override
		protected CheckRegistration doInBackground(String... params) {
			CheckRegistration booker = new CheckRegistration(Gift4.this);
  		     String session = params[2];
      		// Appends the chosen mode code to operatorid to form the operator id sent with the
      		// booking; an empty mode leaves operatorid alone.
      		String newoperatorid=operatorid+params[1];
      		mode=params[1];
      		clientkey=booker.booking(session,"",type_action,phonestr,newoperatorid,amount,skuid,quantity,String.valueOf(menu.action_index),extra);
			return booker;
		}
	}
	/**
	 * Runs the payment for IxviLinApp.paymentType. Arguments are read by index: action, unused,
	 * session, card token URL, and the URL for getTokenv3.
	 */
	class Payor extends AsyncTask<String, Integer,CheckRegistration > {
		@Override
		protected void onPostExecute(CheckRegistration booking) {
			HideProgressDialog();
        	// Code 0 reaches here only when a further step in a web page is still needed, because
        	// the immediate-success paths of types 0 and 2 are promoted to code 4 in
        	// doInBackground.
        	if(booking.getErrorCode()==0){
        		if(booking.getOtpUrl()!=null){
            		if(IxviLinApp.paymentType == 1) {
            			try {
    		        		// The receipt data comes from the TrxResult JSON; if that fails to
    		        		// parse, it is filled from the menu name, the phone and the total
    		        		// instead.
    		        		JSONObject order=new JSONObject(booking.TrxResult());
    		        		IxviLinApp.lastTrx.setData("",IxvilinAPI.getdetailDate(),order.getString("trxid"),order.getString("type"),order.getString("paid_to"),namestr,"",String.valueOf(quantity),ConvertToRupiah(String.valueOf(total)),"","",order.getString("share_msg"));
    		        	} catch (JSONException e) {
    		        		IxviLinApp.lastTrx.setData("",IxvilinAPI.getdetailDate(),"",menu.name,phonestr,namestr,"",String.valueOf(quantity),ConvertToRupiah(String.valueOf(total)),"","","Pembelian "+menu.name+" via m-saku");
    		        	}
        				// The OTP page is opened with the token id and the home flag.
        				Intent i= new Intent(Gift4.this,WebBrowser.class);
                  	  	i.setData(Uri.parse(booking.getOtpUrl()));
                  	  	i.putExtra("token",booking.getTokenId());
                  	  	i.putExtra("home",1);
                  	    startActivity(i);
            		} else if (IxviLinApp.paymentType == 0) {
            	        // Type 0 reaches here when getTokenv2 did not return 4, so the submission
            	        // was skipped. The arguments are saved on lastTrx with the first stored
            	        // card and the new token, for use after the OTP page.
            	        List<MSakudb.Card> card = MSakudb.instance().getAllCard();
            	        if (card.size()>0) {
				        	JSONObject extra = null;
				        	try {
				        	 	extra = new JSONObject();
				        	 	extra.put("name",namestr);
				        	 	extra.put("email",mailstr);
				        	 	extra.put("phone",phonestr);
				        	 	
				        	 	extra.put("to",tostr);
				        	 	extra.put("from",fromstr);
				        	 	extra.put("speech",speechstr);
				        	 	extra.put("date",date);
				        	 	extra.put("time",time);
				        	 	
				        	 	extra.put("address",address);
				        	 	extra.put("zip_code",zip);
				        	} catch(JSONException e) {}
            	        	// Gift details are rebuilt into extra here because the one built in
            	        	// doInBackground is local to that method.
            	        	IxviLinApp.lastTrx.setSubmit(
            	        			MenuParser.TYPES[12],  IxviLinApp.getvalidmdn(phonestr), namestr, 
            	        			menu.operator, amount, idongkir,  skuid, trxid, quantity, card.get(0).hash, booking.getTokenId(), String.valueOf(menu.action_index), txtVoucher.getText().toString(), extra);
                    		Intent i= new Intent(Gift4.this,WebBrowser.class);
                    	  	i.setData(Uri.parse(booking.getOtpUrl()));
                    	  	i.putExtra("home",1);
                    	    startActivity(i);
            	        } else {
        					Intent intent2 = new Intent(Gift4.this, RegistrationVisa.class);
        					startActivityForResult(intent2, 10);
            	        }
            	        
            		}
			}
		}else if(booking.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1||booking.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2){
			ShowDialogLogin();
		}else if(booking.getErrorCode()==IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE){
			ShowDialogAddmoney(booking.ErrorMessage(),booking.getErrorCode());
		} else if(booking.getErrorCode()==4||booking.getErrorCode()==IxvilinAPI.ERROR_NO_PAYMENT){
				int statusstr;
				if(booking.getErrorCode()==4) statusstr = R.string.str_success; else statusstr = R.string.str_free;
	        	try {
		        	JSONObject order=new JSONObject(booking.TrxResult());
		        	IxviLinApp.lastTrx.setData(getResources().getString(statusstr),IxvilinAPI.getdetailDate(),order.getString("trxid"),order.getString("type"),order.getString("paid_to"),namestr,"",String.valueOf(quantity),ConvertToRupiah(String.valueOf(total)),"","",order.getString("share_msg"));
		    	} catch (JSONException e) {
		    		IxviLinApp.lastTrx.setData(getResources().getString(statusstr),IxvilinAPI.getdetailDate(),"",menu.name,phonestr,namestr,"",String.valueOf(quantity),ConvertToRupiah(String.valueOf(total)),"","","Pembelian "+menu.name+" via m-saku");
		    	}
	        	  	 Intent i= new Intent(Gift4.this,ReceiptPage.class);
	        	  	 i.putExtra("home",1);
	        	    startActivity(i);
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
		// payment carries the error code, token and URLs from each call, and onPostExecute reads
		// them to choose the next screen.
		CheckRegistration payment = new CheckRegistration(Gift4.this);
		     String session = params[2];
	        // For type 0, the first stored card is tokenized for the current total, which may be
	        // voucher-adjusted.
	        if(IxviLinApp.paymentType == 0) {
	        	List<MSakudb.Card> card = MSakudb.instance().getAllCard();
	        	if (card.size()>0) {
	        		payment.getTokenv2(params[3], menu.clientkey, card.get(0).number, String.valueOf(total));
        	    	// Code 4 from getTokenv2 means the order can be submitted at once. Any other
        	    	// code skips the submission and leaves onPostExecute to handle the OTP or the
        	    	// error.
        	    	if (payment.getErrorCode()==4) {
        	    		JSONObject extra = null;
    		        	try {
    		        	 	extra = new JSONObject();
    		        	 	extra.put("name",namestr);
    		        	 	extra.put("email",mailstr);
    		        	 	extra.put("phone",phonestr);
    		        	 	
    		        	 	extra.put("to",tostr);
    		        	 	extra.put("from",fromstr);
    		        	 	extra.put("speech",speechstr);
    		        	 	extra.put("date",date);
    		        	 	extra.put("time",time);
    		        	 	
    		        	 	extra.put("address",address);
    		        	 	extra.put("zip_code",zip);
    		        	} catch(JSONException e) {}
		        		payment.submit(session,"",MenuParser.TYPES[12], IxviLinApp.getvalidmdn(phonestr), menu.operator, amount, idongkir, skuid, trxid, quantity, card.get(0).hash, payment.getTokenId(), String.valueOf(menu.action_index), txtVoucher.getText().toString(), extra);
        	    		// Promotes a successful submission to 4 so onPostExecute takes the receipt
        	    		// path.
        	    		if(payment.getErrorCode()==0) payment.setErrorcode(4);
        	    	}
	        	} else {
					// With no stored card, registration opens with request code 10, and
					// onActivityResult reruns the payment when it returns RESULT_OK.
					Intent intent2 = new Intent(Gift4.this, RegistrationVisa.class);
					startActivityForResult(intent2, 10);
	        	}
	        } else if (IxviLinApp.paymentType == 1) {
	        	JSONObject extra = null;
	        	try {
		        	 	extra = new JSONObject();
		        	 	extra.put("name",namestr);
		        	 	extra.put("email",mailstr);
		        	 	extra.put("phone",phonestr);
		        	 	
		        	 	extra.put("to",tostr);
		        	 	extra.put("from",fromstr);
		        	 	extra.put("speech",speechstr);
		        	 	extra.put("date",date);
		        	 	extra.put("time",time);
		        	 	
		        	 	extra.put("address",address);
		        	 	extra.put("zip_code",zip);
		        	} catch(JSONException e) {}
	        	// Type 1 submits with no card hash and no token, and action index "2" instead of
	        	// the menu's own.
	        	payment.submit(session,"",MenuParser.TYPES[12], IxviLinApp.getvalidmdn(phonestr), menu.operator, amount, idongkir, skuid, trxid, quantity, "", "", "2", txtVoucher.getText().toString(), extra);
	        	// On a successful submission, getTokenv3 is called with the submission's token
	        	// data. The code stays 0, so onPostExecute opens the returned OTP URL.
	        	if(payment.getErrorCode()==0) payment.getTokenv3(params[4], payment.getTokenData());
	        } else if(IxviLinApp.paymentType == 2) {
	        	JSONObject extra = null;
	        	try {
		        	 	extra = new JSONObject();
		        	 	extra.put("name",namestr);
		        	 	extra.put("email",mailstr);
		        	 	extra.put("phone",phonestr);
		        	 	
		        	 	extra.put("to",tostr);
		        	 	extra.put("from",fromstr);
		        	 	extra.put("speech",speechstr);
		        	 	extra.put("date",date);
		        	 	extra.put("time",time);
		        	 	
		        	 	extra.put("address",address);
		        	 	extra.put("zip_code",zip);
		        	} catch(JSONException e) {}
	        	// Type 2 submits with action index "3", and a success is promoted to 4 so the
	        	// receipt is shown without a web step.
	        	payment.submit(session,"",MenuParser.TYPES[12], IxviLinApp.getvalidmdn(phonestr), menu.operator, amount, idongkir, skuid, trxid, quantity, "", "", "3", txtVoucher.getText().toString(), extra);
	        	if(payment.getErrorCode()==0) payment.setErrorcode(4);
	        }
			return payment;
		}
	}
}
