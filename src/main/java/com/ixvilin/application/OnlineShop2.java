/*
 * Shows one shop item with its price classes, lets the user pick a class and a quantity, then adds
 * it to the cart, books it, or goes straight to the customer-details screen, depending on
 * menu.action. onCreate parses the item's class list into parallel arrays indexed by sppos. The
 * dropdown result arrives in OnOk and the plus/minus buttons change quantity; both refresh the
 * total through updatetext. The next button and OnLogined share the same three-way branch, and the
 * Booked task sends the request and reacts to the server's error code.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineShop2 extends LeftSideMenuActivity {

	private MenuParser.Menu menu;
	private TextRoboto qtext, ttext, spinnertxt;
	private ImageButton spinnerbtn;
	/**
	 * sppos is the selected class and indexes every array below; the minus button keeps quantity
	 * at 1 or more.
	 */
	private int quantity,totalprice,sppos=0;
	/**
	 * classprice, classamount, skuid, cartid and splist are parallel arrays of equal length, with
	 * one entry per class, filled in onCreate.
	 */
	private int[] classprice;
	private String[] classamount,splist=null;
	private String[] skuid,cartid;
	
	/**
	 * Recomputes the total from the selected class: quantity 3 with classprice[sppos] 15000 gives
	 * totalprice 45000, shown through ConvertToRupiah.
	 */
	private void updatetext()
	{
		qtext.setText(String.valueOf(quantity));
		totalprice=quantity*classprice[sppos];
		ttext.setText(ConvertToRupiah(String.valueOf(totalprice)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		menu = (MenuParser.Menu)getIntent().getExtras().get("menu");
		showPageWithoutMenu(R.layout.oshop2);
		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(IxviLinApp.imgid);
		TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		titleheader.setText(IxviLinApp.strid);
		TextRoboto price1 = (TextRoboto)findViewById(R.id.price1);
		price1.setText(menu.name);
		TextRoboto price2 = (TextRoboto)findViewById(R.id.price2);
		price2.setText(ConvertToRupiah(menu.price));
		TextRoboto price3 = (TextRoboto)findViewById(R.id.price3);
		// The base price is struck through only when it is non-empty, not "0" and different from
		// the selling price, e.g. price "50000" with baseprice "75000"; otherwise that field is
		// hidden.
		if(menu.baseprice.length()>0 && !menu.baseprice.equals("0") && !menu.baseprice.equals(menu.price))
		{
			String coret = ConvertToRupiah(menu.baseprice);
			SpannableString content = new SpannableString(coret);
			content.setSpan(new StrikethroughSpan(), 0, coret.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			price3.setVisibility(View.VISIBLE);
			price3.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			price3.setText(content);
		}
		else
		{
			price2.setTextColor(Color.WHITE);
			price3.setVisibility(View.GONE);
		}
		sppos=0;
		try {
			JSONArray cls = new JSONArray(menu.classjson);
			// An empty array is sent into the catch block so the single placeholder class is used
			// instead of zero-length arrays.
			if(cls.length()==0) throw new JSONException("empty class list");
			classprice = new int[cls.length()];
			classamount = new String[cls.length()];
			skuid = new String[cls.length()];
			cartid = new String[cls.length()];
			splist = new String[cls.length()];
			for(int c=0; c<cls.length(); c++)
			{
				JSONObject item = cls.getJSONObject(c);
				// price, amount, skuid and name are required; a missing or mistyped one throws and
				// discards every class parsed so far.
				classprice[c] = item.getInt("price");
				classamount[c] = item.getString("amount");
				skuid[c] = item.getString("skuid");
				// groupcart is optional and defaults to an empty string.
				cartid[c] = JSonUtil.getString(item, "groupcart","");
				splist[c] = item.getString("name");
			}
		} catch (JSONException e) {
			// Any parse error or empty list leaves one placeholder class priced 0, so index 0 stays valid and
			// the total shows 0.
			classprice = new int[1];
			classamount = new String[1];
			skuid = new String[1];
			cartid = new String[1];
			splist = new String[1];
			classprice[0] = 0;
			classamount[0] = "";
			skuid[0] = "";
			cartid[0] = "";
			splist[0] = getResources().getString(R.string.str_nolist);
		}
		spinnertxt = (TextRoboto)findViewById(R.id.spinnertxt);
		spinnertxt.setText(splist[sppos]);
		// Both the text and the arrow open the same list tagged "D"; OnOk matches that tag and
		// reads the chosen index.
		spinnertxt.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				ShowDropdownList("D",IxviLinApp.imgid,getResources().getString(R.string.str_type),splist);
			}});
		spinnerbtn = (ImageButton)findViewById(R.id.spinnerbtn);
		spinnerbtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				ShowDropdownList("D",IxviLinApp.imgid,getResources().getString(R.string.str_type),splist);
			}});
		qtext = (TextRoboto)findViewById(R.id.quantity);
		ttext = (TextRoboto)findViewById(R.id.total);
		quantity = 1;
		updatetext();
		ImageButton plusbtn = (ImageButton)findViewById(R.id.plusbutton);
		plusbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				quantity++;
				updatetext();
			}});
		ImageButton minbtn = (ImageButton)findViewById(R.id.minusbutton);
		minbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				quantity--;
				if(quantity<1)quantity=1;
				updatetext();
			}});
		TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IxviLinApp.showhome=2;
				finish();
			}});
		TombolRoboto nextbtn = (TombolRoboto)findViewById(R.id.nextbutton);
		if(menu.action.equals("CART"))nextbtn.setText(R.string.add_to_cart);
		nextbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(quantity>0){
					if(haveNetworkConnection()) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OnlineShop2.this);
		            	// Without a login only the login dialog is shown and nothing is sent;
		            	// OnLogined later runs the same branch.
		            	if(!IxviLinApp.isLogin(prefs))ShowDialogLogin();
						else if(menu.action.equals("CART")) {
							Booked bk = new Booked();
		    				bk.execute();
		            	}
						else if(menu.action.equals("SUBMIT")) {
							Intent i = new Intent(OnlineShop2.this,OnlineShop3a.class);
							i.putExtra("menu", menu);
							i.putExtra("qty", quantity);
							i.putExtra("pos", sppos);
							i.putExtra("trxid", "");
							startActivity(i);
		            	}
						else {
							Booked bk = new Booked();
		    				bk.execute();
		            	}
		            }
		            else {
		            	ShowDialogRespon(getResources().getString(R.string.error_network),1);
		            }
				}
		    }});
	}

	@Override
	public void OnLogined()
	{
		if(menu.action.equals("CART")) {
			Booked bk = new Booked();
			bk.execute();
    	}
		else if(menu.action.equals("SUBMIT")) {
			Intent i = new Intent(OnlineShop2.this,OnlineShop3a.class);
			i.putExtra("menu", menu);
			i.putExtra("qty", quantity);
			i.putExtra("pos", sppos);
			i.putExtra("trxid", "");
			startActivity(i);
    	}
		else {
			Booked bk = new Booked();
			bk.execute();
    	}
		super.OnLogined();
	}

	@Override
	public void OnOk(String s, String custid, String s2) {
		// A null or empty tag does nothing here but is still passed to the superclass.
		if(s==null || s.length()<=0);
		else if(s.equalsIgnoreCase("D")) {
			// For the class dropdown, custid holds the picked row's index as a string, e.g. "2"
			// selects the third class and recomputes the total.
			sppos=Integer.valueOf(custid);
			spinnertxt.setText(splist[sppos]);
			updatetext();
		}
		else if(Integer.parseInt(s)==0) {
			IxviLinApp.showhome=3;
			finish();
		}
		super.OnOk(s, custid, s2);
	}

	@Override
	public void OnCancel() {
		IxviLinApp.showhome=2;
		finish();
		super.OnCancel();
	}
	
	/**
	 * Sends the cart or booking request in the background behind a progress dialog; quantity and
	 * sppos are read when doInBackground runs.
	 */
	class Booked extends AsyncTask<String, Integer, CheckRegistration> {

        @Override
		protected void onPostExecute(CheckRegistration booking) {
        	HideProgressDialog();
			if(booking.getErrorCode()==0) {
				if(menu.action.equals("CART")){
					// The cart counter is raised only from 0 to 1 here; later additions leave it
					// unchanged.
					if(IxviLinApp.CARTPAYMENT_COUNT==0) {
						IxviLinApp.CARTPAYMENT_COUNT=1;
						updateCartCount();
					}
					// The dialog's tag is the error code, which in this branch is "0".
					ShowDialogConfirm("Sukses", booking.ErrorMessage(), R.string.view_cart, R.string.order_more,String.valueOf(booking.getErrorCode()));
				}
				else if(booking.getTrxId()!=null){
					Intent i = new Intent(OnlineShop2.this,OnlineShop3a.class);
					i.putExtra("menu", menu);
					i.putExtra("qty", quantity);
					i.putExtra("pos", sppos);
					i.putExtra("trxid", booking.getTrxId());
					startActivity(i);
				}
			}
			else if(booking.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1||booking.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2)ShowDialogLogin();
			else ShowDialogRespon(booking.ErrorMessage(),booking.getErrorCode());
        }

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected CheckRegistration doInBackground(String... args) {
			CheckRegistration booker = new CheckRegistration(OnlineShop2.this);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OnlineShop2.this);
		    // The location object carries empty outlet_id and street_id; a put failure is ignored
		    // and the object is still sent.
		    JSONObject json=null;
		    try{
		    	json = new JSONObject();
		        json.put("outlet_id","");
		        json.put("street_id","");
		    } catch(JSONException e){}
			// The request uses the stored session (empty if none) and the selected class's amount
			// and skuid; only the cart call also sends cartid.
			if(menu.action.equals("CART"))booker.cart(prefs.getString("session", ""), "CART", MenuParser.TYPES[10], 
		    		"", menu.operator, classamount[sppos], skuid[sppos], cartid[sppos], quantity, String.valueOf(menu.action_index), "", json);
			else booker.booking(prefs.getString("session", ""), "", MenuParser.TYPES[10], 
		    	"", menu.operator, classamount[sppos], skuid[sppos], quantity, String.valueOf(menu.action_index), json);
			return booker;
		}
	}
}
