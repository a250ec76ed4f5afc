/*
 * Collects the delivery address, postal code and destination city for an online-shop order, then
 * hands the whole order to the next form. The order details arrive as intent extras. The city
 * names and their shipping fees are parsed from a JSON array held in the menu's caption. They go
 * into two parallel arrays, both indexed by citypos. Choices from the city dropdown and the
 * favourite-address list come back through OnOk, which refills the fields. Submitting validates
 * the fields, saves the address as a favourite and starts OnlineShop4 with the original extras
 * plus address, zip and city index.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineShop3c extends LeftSideMenuActivity implements View.OnFocusChangeListener{

	/**
	 * Last edit box that gained focus. It is null until the user focuses a field, and
	 * OnSoftKeyboardShow uses it to decide how far to scroll.
	 */
	private View focusedView;
	private TextRoboto ongkir;
	private TextRoboto citytxt;
	private ImageButton citybtn;
	private int citypos = 0;
	/**
	 * Shipping fee per city, parallel to citylist: entry c of both arrays comes from the same JSON
	 * object, so one citypos selects both the name and its fee.
	 */
	private int[] classongkir;
	private String[] citylist = null;
	private EditRoboto address,zip;
	private MenuParser.Menu menu;
	private int quantity,position;
	private String trxid,namestr,mailstr,phonestr,speechstr;
	private TombolRoboto btnSubmit;
	private ScrollView mainscroll;
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus does not clear the field, so it keeps pointing at the most recently focused
		// box.
		if(hasFocus) focusedView = v;
	}
	
	@Override
	public void OnSoftKeyboardShow() {
		if(focusedView!=null) {
			
			int lastedittexty[] = {0,0};
			focusedView.getLocationOnScreen(lastedittexty);
			
			int nextbtnpos[] = {0,0};
			btnSubmit.getLocationOnScreen(nextbtnpos);
			
			// Scroll so the focused field stays above the submit button
			if(lastedittexty[1]+focusedView.getHeight()+55>nextbtnpos[1]) {
				// For example, a field at screen y 600 with height 50 and the button at y 640
				// gives 600+50+55-640 = 65 pixels of scroll; the extra 55 keeps a gap above the
				// button.
				int dist = lastedittexty[1]+focusedView.getHeight()+55-nextbtnpos[1];
				mainscroll.smoothScrollBy(0, dist);
			}
		}
		super.OnSoftKeyboardShow();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        menu = (MenuParser.Menu)getIntent().getExtras().get("menu");
        // With no extras, quantity defaults to 1 and position to 0.
        quantity = getIntent().getIntExtra("qty",1);
        position = getIntent().getIntExtra("pos",0);
        trxid = getIntent().getStringExtra("trxid");
        
        //Data Pengiriman
        namestr = getIntent().getStringExtra("name");
        mailstr = getIntent().getStringExtra("mail");
        phonestr = getIntent().getStringExtra("phone");
        speechstr = getIntent().getStringExtra("sp");
        
        showPageWithoutMenu(R.layout.oshop3c);
        addSoftKeyboardListener();
        
        ViewGroup header = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView)header.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_delivery);
		
		TextRoboto titlehead = (TextRoboto)header.findViewById(R.id.titleheader);
		titlehead.setText(R.string.str_shipping);
		
		//Alamat dan Zip Code
		address = (EditRoboto)findViewById(R.id.address);
		zip = (EditRoboto)findViewById(R.id.txtZip);
		address.setText("");
		address.setOnFocusChangeListener(this);
		address.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		zip.setText("");
		zip.setOnFocusChangeListener(this);
		zip.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		
		ImageButton btnFavorit = (ImageButton)findViewById(R.id.btnFavorit);
		btnFavorit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				ShowFavoritList(getResources().getString(R.string.str_address));		
						
			}
		});
		
		
		
		/*Location*/
        //Define city popup
        citypos = 0;
        try {
        	JSONArray cls = new JSONArray(menu.caption);
        	// An empty array is handled as a parse failure, so the catch block builds a one-entry
        	// list and index 0 always exists for the city label and fee below.
        	if(cls.length()==0) throw new JSONException("empty city list");
        	classongkir = new int[cls.length()];
        	citylist = new String[cls.length()];
        	for(int c=0;c<cls.length();c++) {
        		JSONObject clsitem = cls.getJSONObject(c);
        		// getInt is given 0 as its fallback, while getString throws on a missing name and
        		// sends the whole list to the catch block.
        		classongkir[c] = JSonUtil.getInt(clsitem,"fee", 0);
        		citylist[c] = clsitem.getString("name");
        	}
        }
        catch(JSONException e) {
        	// Both arrays are rebuilt from scratch, so any cities parsed before the failure are
        	// dropped in favour of the single no-list entry with a zero fee.
        	classongkir = new int[1];
        	citylist = new String[1];
        	classongkir[0] = 0;
        	citylist[0] = getResources().getString(R.string.str_nolist);
        	
        }
        
        citytxt = (TextRoboto)findViewById(R.id.citytxt);
        citytxt.setText(citylist[citypos]);
        citytxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Show City Selection Dialog
				ShowDropdownList("D", R.drawable.head_delivery, 
						getResources().getString(R.string.str_city), citylist);
			}
		});
        citybtn = (ImageButton)findViewById(R.id.citybtn);
        citybtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Show City Selection Dialog
				ShowDropdownList("D", R.drawable.head_delivery, 
						getResources().getString(R.string.str_city), citylist);
			}
		});
        
        //Nilai Ongkos Kirim
        ongkir = (TextRoboto)findViewById(R.id.ongkir);
        ongkir.setText(ConvertToRupiah(String.valueOf(classongkir[citypos])));
		
		//Cancel Button
		TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				IxviLinApp.showhome = 2;
				finish();
			}
		});
		
		focusedView = null;
		mainscroll = (ScrollView)findViewById(R.id.mainscroll);
		btnSubmit = (TombolRoboto)findViewById(R.id.nextbutton);
        btnSubmit.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Both fields are required; if either is empty, both hints turn red together. A
				// zip shorter than five characters keeps the form open and refocuses the zip box.
				if(address.length()!=0 && zip.length()!=0) {
					if(zip.length()<5) {
						zip.requestFocus();
						ShowDialogRespon(getResources().getString(R.string.str_notvalid_poscode), 7);
					}
					else {
						final String addressstr = address.getText().toString();
						final String zipstr = zip.getText().toString();
						
						//Simpan Data Alamat ke Favorit
						MSakudb db = MSakudb.instance();
				        db.open();
				        // Address and zip are stored as one string joined by zipseparator, under
				        // the same category passed to ShowFavoritList, so OnOk can split a chosen
				        // favourite back into its two fields.
				        db.insertfavourite(namestr, addressstr+IxviLinApp.zipseparator+zipstr, "0", 
				        		getResources().getString(R.string.str_address), "");
				        db.close();	
				        
				        //Move to next form
				        Intent i = new Intent(OnlineShop3c.this, OnlineShop4.class);
				        i.putExtra("menu", menu);
				        i.putExtra("qty", quantity);  
				        i.putExtra("pos", position);
				        i.putExtra("trxid", trxid);
				        i.putExtra("name", namestr);  
				        i.putExtra("mail", mailstr);
				        i.putExtra("phone", phonestr);
				        i.putExtra("sp", speechstr);
				        i.putExtra("ad", addressstr);
				        i.putExtra("zip", zipstr);
				        // Sends the index into the city list, not the fee, so the next form
				        // receives a position rather than an amount.
				        i.putExtra("ongkir", citypos);
				        startActivity(i);
					}
				}
				else {
					address.setHintTextColor(Color.RED);
					zip.setHintTextColor(Color.RED);
					ShowDialogRespon(getResources().getString(R.string.form_empty_warning), 7);		
				}
			}
		});        		
		
	}
	
	@Override
	public void OnOk(String id, String respon, String other) {
		if(id!=null && id.length()>0 && respon!=null && respon.length()>0) {
			// Expected response: some leading text, favseparator, the address, zipseparator, then
			// the postal code. Each +3 steps past a separator three characters wide.
			if(id.equalsIgnoreCase("F") && respon.indexOf(IxviLinApp.favseparator)>=0 ) {
				String data = respon.substring(
							respon.indexOf(IxviLinApp.favseparator)+3);
						
				String adr = data.substring(0, data.indexOf(IxviLinApp.zipseparator));
						
				String pos = data.substring(data.indexOf(IxviLinApp.zipseparator)+3); 
				// Keeps only digits, so any spacing or punctuation stored around the postal code
				// is dropped before it fills the zip box.
				pos = pos.replaceAll("[^0-9]", "");
				
				address.setText(adr);
				address.setSelection(address.getText().length());
				zip.setText(pos);
			}
			else if(id.equalsIgnoreCase("D")) {
				// The response is the dropdown's selected position as decimal text; it then
				// selects both the city name and its fee.
				citypos = Integer.valueOf(respon);
				citytxt.setText(citylist[citypos]);
				ongkir.setText(ConvertToRupiah(String.valueOf(classongkir[citypos])));
			}
		}
		// Runs after local handling, so the base class still sees every response, including ids
		// this screen ignores.
		super.OnOk(id, respon, other);
	}
	
}
