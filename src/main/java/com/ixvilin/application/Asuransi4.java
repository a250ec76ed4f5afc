/*
 * Displays a confirmation page for an insurance purchase and then runs the payment. The chosen
 * plan and price come from the menu's class JSON, and the applicant, family and heir details come
 * from the launching Intent. A switch sends the whole price either to the wallet or to the other
 * payment side, and a terms checkbox must be ticked before DoPayment runs. The overridden hooks
 * OnPaymentSelected, onActivityResult and OnLogined each start a Payor task. Its doInBackground
 * submits the order through CheckRegistration according to IxviLinApp.paymentType, and its
 * onPostExecute opens a browser page, a receipt or a dialog depending on the error code, recording
 * results in the shared IxviLinApp.lastTrx.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.CheckRoboto;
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

public class Asuransi4 extends LeftSideMenuActivity{
    private Switch btnWallet;

    private TextRoboto txtTitle;

    private TextRoboto txtPlan;
	
	private TextRoboto txtMerchantPrice;

	private TextRoboto txtCC;
	
    private TextRoboto txtWallet;

    private TextRoboto txtName;
    
    private TextRoboto txtGender;
    
    private TextRoboto txtBday;
    
    private TextRoboto txtID;
    
    private TextRoboto txtEM;
    
    private TextRoboto txtPH;
    
    private TextRoboto txtSpouse;
    
    private TextRoboto txtChild1;
    
    private TextRoboto txtChild2;
    
    private TextRoboto txtChild3;
    
    private TextRoboto txtWaris1;
    
    private TextRoboto txtWaris2;
    
    private TextRoboto txtWaris3;
    
    private LinearLayout familyfield;
    
    private LinearLayout heirfield;
    
    private TextRoboto link;
    
    private CheckRoboto term;
    
	/**
	 * Price taken from the selected sub-class, or 0 when the menu JSON cannot be read; it is shown
	 * through ConvertToRupiah and sent as a string when requesting a card token.
	 */
	public int price;

    /**
     * Sub-class "amount", sent unchanged to submit and setSubmit.
     */
    private String amount;

    private String planstr;
    
    private String namestr;
    
    private String genderstr;
    
    private String bdaystr;
    
    private String emstr;
    
    private String idstr;
    
    private String phstr;
    
    private String spstr;
    
    private String chstr1;
    
    private String chstr2;
    
    private String chstr3;
    
    private String hrstr1;

    private String hrstr2;
    
    private String hrstr3;
    
    /**
     * Optional JSON object text from the Intent. The applicant fields are merged into it before
     * submission, and an empty or absent value starts from an empty object.
     */
    private String extstr;
    
    private MenuParser.Menu menu;
    
    private String skuid;
    
    private String trxid;

    /**
     * Bit flags from the class's "inputmode" that decide which optional sections are visible; 0
     * hides both.
     */
    private int mode = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching Intent must carry the menu under "menu", because its classjson, name, mid,
		// operator, clientkey and action_index are all read later.
		menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
		showPageWithoutMenu(R.layout.asuransi4);
		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_confirm);
		TextRoboto tmp = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		tmp.setText(R.string.str_confirm);
		
	    txtTitle = (TextRoboto)app.findViewById(R.id.title);
        
        txtPlan = (TextRoboto)app.findViewById(R.id.txtPlan);
        
        txtMerchantPrice = (TextRoboto)app.findViewById(R.id.merchantPrice);
        
		txtCC = (TextRoboto)app.findViewById(R.id.txtCC);
		
        txtWallet = (TextRoboto)app.findViewById(R.id.txtwallet);
        
        btnWallet = (Switch)app.findViewById(R.id.btnwallet);
		
        txtName = (TextRoboto)app.findViewById(R.id.txtName);

        txtGender = (TextRoboto)app.findViewById(R.id.txtGender);
        txtBday = (TextRoboto)app.findViewById(R.id.txtBday);
        txtID = (TextRoboto)app.findViewById(R.id.txtID);
        txtPH = (TextRoboto)app.findViewById(R.id.txtPH);
        txtEM = (TextRoboto)app.findViewById(R.id.txtEM);

        txtSpouse = (TextRoboto)app.findViewById(R.id.txtSpouse);
        txtChild1 = (TextRoboto)app.findViewById(R.id.txtChild1);
        txtChild2 = (TextRoboto)app.findViewById(R.id.txtChild2);
        txtChild3 = (TextRoboto)app.findViewById(R.id.txtChild3);

        txtWaris1 = (TextRoboto)app.findViewById(R.id.txtWaris1);
        txtWaris2 = (TextRoboto)app.findViewById(R.id.txtWaris2);
        txtWaris3 = (TextRoboto)app.findViewById(R.id.txtWaris3);
        
        familyfield = (LinearLayout)findViewById(R.id.familyfield);
        heirfield = (LinearLayout)findViewById(R.id.heirfield);
        term = (CheckRoboto)findViewById(R.id.term);
		
		link = (TextRoboto)findViewById(R.id.link);
        
		// pos1 picks an entry in the class array and pos2 an entry in that class's sub_class
		// array; both default to 0.
		int pos1 = getIntent().getIntExtra("pos1", 0);
		int pos2 = getIntent().getIntExtra("pos2", 0);
		trxid = getIntent().getStringExtra("trxid");
		namestr = getIntent().getStringExtra("name");
		genderstr = getIntent().getStringExtra("gender");
		bdaystr = getIntent().getStringExtra("bday");
		idstr = getIntent().getStringExtra("id");
		phstr = getIntent().getStringExtra("ph");
		emstr = getIntent().getStringExtra("em");
		spstr = getIntent().getStringExtra("sp");
		chstr1 = getIntent().getStringExtra("c1");
		chstr2 = getIntent().getStringExtra("c2");
		chstr3 = getIntent().getStringExtra("c3");
		hrstr1 = getIntent().getStringExtra("h1");
		hrstr2 = getIntent().getStringExtra("h2");
		hrstr3 = getIntent().getStringExtra("h3");
		extstr = getIntent().getStringExtra("extra");
        
        try {
			// classjson is a JSON array of classes, and sub_class is itself JSON array text. For
			// example, pos1=1 and pos2=0 takes price, amount and skuid from the first sub-item of
			// the second class.
			JSONArray cls1 = new JSONArray(menu.classjson);
			JSONObject clsitem1 = cls1.getJSONObject(pos1);
			planstr = clsitem1.getString("name");
			mode=JSonUtil.getInt(clsitem1, "inputmode", 0);
			JSONArray cls2 = new JSONArray(clsitem1.getString("sub_class"));
			JSONObject clsitem2 = cls2.getJSONObject(pos2);
			price = clsitem2.getInt("price");
			amount = clsitem2.getString("amount");
			skuid = clsitem2.getString("skuid");
		} catch (JSONException e) {
			// Any missing key or bad index resets all five values together, so a half-read plan
			// never mixes with defaults.
			price = 0;
			amount="";
			skuid="";
			planstr = "-";
			mode = 0;
		}
        
        txtTitle.setText(menu.name);
        txtPlan.setText(planstr);
        txtMerchantPrice.setText(ConvertToRupiah(String.valueOf(price)));
        btnWallet.setSwitchMinWidth(IxviLinApp.SCREEN_WIDTH/3);
		
		// There is no partial split: checked puts the full price on the wallet and shows 0 on the
		// card side, and unchecked does the reverse.
		btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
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

		// A zero wallet balance starts with the switch off. The texts are also set directly
		// because setChecked fires the listener only when the state actually changes, for example
		// setChecked(false) on a switch that is already off.
		if(IxviLinApp.walletbalance==0){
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
        
        txtName.setText(namestr);
        
        txtGender.setText(genderstr);
        
        // The birth date must be yyyyMMdd text of at least 8 characters, so "19900215" shows as
        // "15/02/1990"; shorter text throws StringIndexOutOfBoundsException.
        txtBday.setText(bdaystr.substring(6, 8)+"/"+bdaystr.substring(4, 6)+"/"+bdaystr.substring(0, 4));
        
        txtID.setText(idstr);
        
        txtPH.setText(phstr);
        
        txtEM.setText(emstr);

        txtSpouse.setText(spstr);
        txtChild1.setText(chstr1);
        txtChild2.setText(chstr2);
        txtChild3.setText(chstr3);

        txtWaris1.setText(hrstr1);
        txtWaris2.setText(hrstr2);
        txtWaris3.setText(hrstr3);
        
        // input mode bit 1 shows the family fields, bit 2 the heir fields
        int fmode = mode&1;
        if (fmode == 1) {
        	familyfield.setVisibility(View.VISIBLE);
		} else {
			familyfield.setVisibility(View.GONE);
		}
        // For example, inputmode 3 shows both sections and 2 shows only the heir section.
        fmode = mode&2;
        if (fmode == 2) {
        	heirfield.setVisibility(View.VISIBLE);
		} else {
			heirfield.setVisibility(View.GONE);
		}
       
        String yahooUrl = new String(getResources().getString(R.string.complete_term));
        
        // The whole terms label is underlined, and tapping it opens the fixed terms page with an
        // ACTION_VIEW Intent.
        SpannableString content = new SpannableString(yahooUrl);
        content.setSpan(new UnderlineSpan(), 0, yahooUrl.length(), 0);
        link.setText(content);
        link.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				  startActivity(new Intent(Intent.ACTION_VIEW, 
						    Uri.parse("http://203.0.113.10:8881/Misc/TC_FMC_Ind.html")));
			}
		});
        
        TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showhome is set before finish so that it is already in place when this screen
				// closes.
				IxviLinApp.showhome = 2;
				finish();
			}
		});
        
        TombolRoboto btnBuy = (TombolRoboto)findViewById(R.id.btnbuy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The purchase stays blocked until the terms box is ticked; 7 is passed as the
				// dialog's code.
				if(!term.isChecked()){
					term.requestFocus();
					ShowDialogRespon(getResources().getString(R.string.str_acceptterm),7);
					return;
				}
				// The wallet switch state is handed to the inherited DoPayment, which decides the
				// payment path.
				DoPayment(btnWallet.isChecked());
			}
		});
        
	}
	
	@Override
	public void OnPaymentSelected() {
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		// A logged-out user gets the login dialog. A logged-in user with paymentType 0 and no
		// registered card is sent to RegistrationVisa with request code 10, which onActivityResult
		// answers. Any other case starts Payor directly. In the params array, index 2 is the
		// session, 3 is token_url_vt and 4 is token_url_tc; indexes 0 and 1 are not read by
		// doInBackground.
		if (!IxviLinApp.isLogin(settings)) {
			ShowDialogLogin();
		} else {
			if(IxviLinApp.paymentType==0&&!IxviLinApp.isVisaRegistered()){
				Intent intent = new Intent(this, RegistrationVisa.class);
				startActivityForResult(intent, 10);
			}else{
				Payor payment = new Payor();
				payment.execute(new String[]{"pay",
						"",
						settings.getString("session", ""),
						settings.getString("token_url_vt", ""),
						settings.getString("token_url_tc", ""),
				});
			}
		}
		// The menu id is recorded on lastTrx in every branch, before the base handler runs.
		IxviLinApp.lastTrx.menuid = menu.mid;
		super.OnPaymentSelected();
	}
	
	@Override
	public void onActivityResult(int RequestCode,int ResultCode, Intent Data){
		// Only a successful return from request 10 retries the payment; every other result goes to
		// the base class.
		if(RequestCode==10&&ResultCode==RESULT_OK){
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			Payor payment = new Payor();
			payment.execute(new String[]{"pay",
					"",
					settings.getString("session", ""),
					settings.getString("token_url_vt", ""),
					settings.getString("token_url_tc", ""),
			});
		}else{
			super.onActivityResult(RequestCode, ResultCode, Data);
		}
	}
	
	@Override
	public void OnLogined() {
		// After login the payment is restarted at once; doInBackground itself handles the case
		// where no card is stored.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		Payor payment = new Payor();
		payment.execute(new String[]{"pay",
				"",
				settings.getString("session", ""),
				settings.getString("token_url_vt", ""),
				settings.getString("token_url_tc", ""),
		});
		super.OnLogined();
	}
	
	/**
	 * Runs the payment request off the UI thread and hands the CheckRegistration result, which
	 * carries the error code, token and OTP URL, back to the UI.
	 */
	class Payor extends AsyncTask<String, Integer, CheckRegistration>{
		
		@Override
		protected void onPostExecute(CheckRegistration payment) {
			HideProgressDialog();
			
			// Error code 0 only acts when an OTP URL is present; if there is none, nothing happens
			// beyond hiding the progress dialog. Type 1 records receipt data and opens WebBrowser
			// with the token. Type 0 with a stored card records the submission through setSubmit
			// and opens WebBrowser, and without a card it opens the registration screen.
			if (payment.getErrorCode()==0) {
				if(payment.getOtpUrl()!=null){
					if(IxviLinApp.paymentType == 1){
						String res = payment.TrxResult();
						String id="";
						String type="";
						String to ="";
						String msg ="";
						// If the result JSON lacks any of the four keys, the receipt falls back to
						// the menu name as type, idstr as the paid-to value and a generic share
						// message.
						try {
							JSONObject jRes = new JSONObject(res);
							id = jRes.getString("trxid");
							type = jRes.getString("type");
							to = jRes.getString("paid_to");

							msg = jRes.getString("share_msg");
							
							IxviLinApp.lastTrx.setData("",
									IxvilinAPI.getdetailDate(), id,
									type , to, namestr, "", "1", 
									ConvertToRupiah(String.valueOf(price)), "", "", msg);
						} catch (JSONException e) {
							IxviLinApp.lastTrx.setData("",
									IxvilinAPI.getdetailDate(), "", menu.name, idstr , namestr, "", "1", 
									ConvertToRupiah(String.valueOf(price)), "", "", "Pembelian "+menu.name+" via m-saku");
						}

						Intent i = new Intent(Asuransi4.this, WebBrowser.class);
						i.setData(Uri.parse(payment.getOtpUrl()));
						i.putExtra("token", payment.getTokenId());
						i.putExtra("home", 1);
						startActivity(i);	
					}else if(IxviLinApp.paymentType == 0){
						List<MSakudb.Card> card = MSakudb.instance().getAllCard();
						if(card.size()>0){
							// This builds the same extra object as doInBackground. A JSONException
							// is ignored, so extra may be partly filled, and org.json put with a
							// null value removes the key, so absent Intent strings simply leave
							// their keys out.
							JSONObject extra = null;
							try {
								if(extstr!=null&&extstr.length()>0){
									extra = new JSONObject(extstr);
								}else{
									extra = new JSONObject();
								}
								extra.put("name", namestr);
								extra.put("gender", genderstr);
								extra.put("birthdate", bdaystr);
								extra.put("idcard", idstr);
								extra.put("phone", phstr);
								extra.put("email", emstr);
								extra.put("spouse", spstr);
								extra.put("child1", chstr1);
								extra.put("child2", chstr2);
								extra.put("child3", chstr3);
								extra.put("heir1", hrstr1);
								extra.put("heir2", hrstr2);
								extra.put("heir3", hrstr3);
							} catch (JSONException e) {
							}
							// The first stored card's hash is used, matching the card whose number
							// was sent for the token.
							IxviLinApp.lastTrx.setSubmit(MenuParser.TYPES[11], idstr, namestr, menu.operator, amount, "", skuid, trxid, 1, card.get(0).hash, payment.getTokenId(), String.valueOf(menu.action_index), "", extra);
							Intent i = new Intent(Asuransi4.this, WebBrowser.class);
							i.setData(Uri.parse(payment.getOtpUrl()));
							i.putExtra("home", 1);
							startActivity(i);
						}else{
							Intent intent = new Intent(Asuransi4.this, RegistrationVisa.class);
							startActivityForResult(intent, 10);
						}	
					}
					
				}
			}else if(payment.getErrorCode()==4||payment.getErrorCode()==IxvilinAPI.ERROR_NO_PAYMENT){
				// Codes 4 and ERROR_NO_PAYMENT both count as completed; only the status text
				// differs, with success for 4 and free for no payment.
				int statusstr = R.string.str_success;
				if(payment.getErrorCode()==IxvilinAPI.ERROR_NO_PAYMENT){
					statusstr = R.string.str_free;
				}
				String res = payment.TrxResult();
				String id="";
				String type="";
				String to ="";
				String msg ="";
				try {
					JSONObject jRes = new JSONObject(res);
					id = jRes.getString("trxid");
					type = jRes.getString("type");
					to = jRes.getString("paid_to");

					msg = jRes.getString("share_msg");
					
					IxviLinApp.lastTrx.setData(getResources().getString(statusstr),
							IxvilinAPI.getdetailDate(), id,
							type , to, namestr, "", "1", 
							ConvertToRupiah(String.valueOf(price)), "", "", msg);
				} catch (JSONException e) {
					IxviLinApp.lastTrx.setData(getResources().getString(statusstr),
							IxvilinAPI.getdetailDate(), "", menu.name, idstr , namestr, "", "1", 
							ConvertToRupiah(String.valueOf(price)), "", "", "Pembelian "+menu.name+" via m-saku");
				}

				// A completed purchase always ends on the receipt page with home set to 1,
				// whichever parse branch filled lastTrx.
				Intent i = new Intent(Asuransi4.this, ReceiptPage.class);
				i.putExtra("home", 1);
				startActivity(i);
			}else if(payment.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1||payment.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2){
				// Either invalid-session code sends the user back to login instead of showing an
				// error.
				ShowDialogLogin();
			}else if(payment.getErrorCode()==IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE){
				// Low balance gets the add-money dialog, and every other code shows the server's
				// error message with its code.
				ShowDialogAddmoney(payment.ErrorMessage(), payment.getErrorCode());
			}else{
				ShowDialogRespon(payment.ErrorMessage(), payment.getErrorCode());
			}
		}



		@Override
		protected void onPreExecute() {
			// The progress dialog is shown before the background work and hidden first thing in
			// onPostExecute on every outcome.
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}



		@Override
		protected CheckRegistration doInBackground(String... params) {

			CheckRegistration payment = new CheckRegistration(Asuransi4.this);
			List<MSakudb.Card> card = MSakudb.instance().getAllCard();
			String session = params[2];
			// For type 0, a card token is requested for the first stored card's number and the
			// price. Only error code 4 from getTokenv2 leads to an immediate submit; with any
			// other code, such as 0 together with an OTP URL, the submission data is stored by
			// onPostExecute instead.
			if (IxviLinApp.paymentType == 0) {
				if(card.size()>0){
					payment.getTokenv2(params[3], menu.clientkey, card.get(0).number,	String.valueOf(price));
					if(payment.getErrorCode()==4){	
						JSONObject extra = null;
						try {
							if(extstr!=null&&extstr.length()>0){
								extra = new JSONObject(extstr);
							}else{
								extra = new JSONObject();
							}
							extra.put("name", namestr);
							extra.put("gender", genderstr);
							extra.put("birthdate", bdaystr);
							extra.put("idcard", idstr);
							extra.put("phone", phstr);
							extra.put("email", emstr);
							extra.put("spouse", spstr);
							extra.put("child1", chstr1);
							extra.put("child2", chstr2);
							extra.put("child3", chstr3);
							extra.put("heir1", hrstr1);
							extra.put("heir2", hrstr2);
							extra.put("heir3", hrstr3);
						} catch (JSONException e) {
						}
												
						// Type 0 passes the menu's action_index as text along with the card hash
						// and token, whereas types 1 and 2 send "2" and "3" in that position.
						payment.submit(session, "",  MenuParser.TYPES[11], idstr, menu.operator, amount ,"", skuid, trxid, 1, card.get(0).hash, payment.getTokenId(), String.valueOf(menu.action_index), "", extra);
						
						// A successful submit is rewritten to 4 so that onPostExecute shows the
						// receipt rather than taking the OTP branch.
						if (payment.getErrorCode() == 0){
							payment.setErrorcode(4);
						}
					}	
				}else{
					Intent intent = new Intent(Asuransi4.this, RegistrationVisa.class);
					startActivityForResult(intent, 10);
				}
			} else if (IxviLinApp.paymentType == 1) {
				JSONObject extra = null;
				try {
					if(extstr!=null&&extstr.length()>0){
						extra = new JSONObject(extstr);
					}else{
						extra = new JSONObject();
					}
					extra.put("name", namestr);
					extra.put("gender", genderstr);
					extra.put("birthdate", bdaystr);
					extra.put("idcard", idstr);
					extra.put("phone", phstr);
					extra.put("email", emstr);
					extra.put("spouse", spstr);
					extra.put("child1", chstr1);
					extra.put("child2", chstr2);
					extra.put("child3", chstr3);
					extra.put("heir1", hrstr1);
					extra.put("heir2", hrstr2);
					extra.put("heir3", hrstr3);
				} catch (JSONException e) {
				}
								
				// Type 1 submits first without a card hash or token, then fetches a token with
				// getTokenv3 using token_url_tc and the token data from the submit. The code left
				// by that call decides onPostExecute, where 0 with an OTP URL opens the browser.
				payment.submit(session, "",  MenuParser.TYPES[11], idstr, menu.operator, amount ,"", skuid, trxid, 1, "", "", "2", "", extra);
				
				if (payment.getErrorCode() == 0){
					payment.getTokenv3(params[4], payment.getTokenData());
				}

			} else if (IxviLinApp.paymentType==2) {
				// Type 2 stores the total price on lastTrx before submitting; a successful submit
				// is rewritten to 4 so that it ends on the receipt page.
				IxviLinApp.lastTrx.totalprice = String.valueOf(price);
				JSONObject extra = null;
				try {
					if(extstr!=null&&extstr.length()>0){
						extra = new JSONObject(extstr);
					}else{
						extra = new JSONObject();
					}
					extra.put("name", namestr);
					extra.put("gender", genderstr);
					extra.put("birthdate", bdaystr);
					extra.put("idcard", idstr);
					extra.put("phone", phstr);
					extra.put("email", emstr);
					extra.put("spouse", spstr);
					extra.put("child1", chstr1);
					extra.put("child2", chstr2);
					extra.put("child3", chstr3);
					extra.put("heir1", hrstr1);
					extra.put("heir2", hrstr2);
					extra.put("heir3", hrstr3);
				} catch (JSONException e) {
				}
												
				payment.submit(session, "",  MenuParser.TYPES[11], idstr, menu.operator, amount ,"", skuid, trxid, 1, "", "", "3", "", extra);
				
				if (payment.getErrorCode() == 0){
					payment.setErrorcode(4);
				}
			}
			return payment;
		}

	}
	
}
