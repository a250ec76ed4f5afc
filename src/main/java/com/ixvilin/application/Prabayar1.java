/*
 * Takes a customer id for the chosen menu and shows the denominations parsed from menu.classjson.
 * Once one is picked, it opens Prabayar2 directly when the menu action is "SUBMIT"; otherwise it
 * first books a transaction in the background and passes the returned trxid on. OnOk gets both the
 * favorite pick ("F") and the denomination pick ("N"), and OnLogined repeats the same branch after
 * a successful login. The click handler, OnOk and the Booked task share idplnnumber, position and
 * classamount, so position must be set before Booked runs.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.KeyboardActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prabayar1 extends KeyboardActivity{
	private MenuParser.Menu menu;
	/**
	 * Starts from IxviLinApp.lastTrx.customer_id and is replaced with the edit box text once Next
	 * passes validation; it then goes to Prabayar2 and to the booking call.
	 */
	private String idplnnumber = "";
	/**
	 * Index of the chosen denomination: reset to -1 before each list is shown, set from the "N"
	 * value in OnOk, and used by Booked to index classamount.
	 */
	private int position = -1;
	/**
	 * nomid, nomstr and classamount are parallel arrays built on the first valid Next from
	 * menu.classjson (index as text, "denom" label, "amount"); the null check keeps them for later
	 * clicks.
	 */
	private String[] nomid=null;
	private String[] nomstr=null;
	private String[] classamount=null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = (MenuParser.Menu)getIntent().getExtras().get("menu");
        showPageWithoutMenu(R.layout.plnpra1);
        
        idplnnumber = IxviLinApp.lastTrx.customer_id;
        
        ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
	 	ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
	 	imgheader.setImageResource(IxviLinApp.imgid);
	 	TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
	 	titleheader.setText(IxviLinApp.strid);
               
        TextRoboto title = (TextRoboto)findViewById(R.id.idtitle);
        title.setText(menu.desc);
        
        editbox = (EditRoboto)findViewById(R.id.idpln);
        editbox.setText(idplnnumber);
        // A menu.amount of "1" gives free text with the system keyboard; any other value gives
        // numeric input with the custom keyboard.
        if (menu.amount.equals("1")) editbox.setInputType(InputType.TYPE_CLASS_TEXT);
        else editbox.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (menu.amount.equals("1")) openNativeKeyboard();
        else openCustomKeyboard();
        editbox.setHintTextColor(getResources().getColor(R.color.editbox_inact));

        ImageButton btnFavorit = (ImageButton)findViewById(R.id.btnFavorit);
        btnFavorit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowFavoritList(Prabayar1.this.getResources().getString(IxviLinApp.strid));
			}
		});
        
        TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IxviLinApp.showhome = 2;
				finish();
			}
		});

		TombolRoboto nextbtn = (TombolRoboto)findViewById(R.id.nextbutton);
		nextbtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Empty input keeps the user on the field and turns the hint red instead of
				// showing a dialog.
				if(editbox.length() == 0){
					editbox.requestFocus();
					editbox.setHintTextColor(0xffff0000);
				}else {
					// Ids shorter than 5 characters are rejected: "1234" shows the invalid-id
					// dialog, "12345" moves on to the list.
					if(editbox.length()<5)
						ShowDialogRespon(getResources().getString(R.string.input_validcustid), 7);
					else {
						idplnnumber = editbox.getText().toString();
						if (nomid==null || nomstr==null || classamount==null) {
							try {
							  	JSONArray cls = new JSONArray(menu.classjson);
							  	nomid = new String[cls.length()];
							  	nomstr = new String[cls.length()];
							  	classamount = new String[cls.length()];
							  	for (int c=0; c<cls.length(); c++) {
							  		JSONObject clsitem = cls.getJSONObject(c);
							  		nomid[c] = String.valueOf(c);
							  		nomstr[c] = clsitem.getString("denom");
							  		classamount[c] = clsitem.getString("amount");
							  	}
							} catch (JSONException e) {
							  	nomid = new String[1];
							  	nomid[0] = "-1";
							  	nomstr = new String[1];
							  	nomstr[0] = getResources().getString(R.string.str_nolist);
							  	classamount = new String[1];
							  	classamount[0] = "";
							}
						}
						position = -1;
						ShowNominalList(nomid, nomstr);
					}
				}
			}
		});
    }
	
	@Override
	public void OnOk(String type, String value, String extra)
	{
		if (type != null && type.length() > 0 && 
			value != null && value.length() > 0) {
			
			// The number starts 3 characters after the separator, so the separator is taken to be
			// 3 characters long; numeric menus then keep digits only, e.g. a tail of "5123-45"
			// becomes "512345".
			if (type.equalsIgnoreCase("F") && value.indexOf(IxviLinApp.favseparator) >= 0) {
				String number = value.substring(value.indexOf(IxviLinApp.favseparator)+3);
				if (! menu.amount.equals("1")) {
					number = number.replaceAll("[^0-9]", ""); //number only
				}
				if (number.length() > 0) {
					editbox.setText(number);
					editbox.setSelection(editbox.getText().length());
				}
			} else if (type.equalsIgnoreCase("N")) {
				position = Integer.valueOf(value);
				// No network shows an error dialog; no login opens the login dialog, and OnLogined
				// later resumes with the stored position.
				if (position >= 0) {
					if (haveNetworkConnection())
					{
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						if (!IxviLinApp.isLogin(prefs))  ShowDialogLogin();
						else {
			           		// "SUBMIT" menus skip booking and pass an empty trxid; any other
			           		// action books first, with the stored session as params[2].
			           		if (menu.action.equals("SUBMIT")) {
			           			Intent i = new Intent(Prabayar1.this, Prabayar2.class);
			           			i.putExtra("menu", menu);
			           			i.putExtra("pos", position);
			           			i.putExtra("trxid", "");
			           			i.putExtra("idpln", idplnnumber);
			           			i.putExtra("emsg", menu.desc + " " + idplnnumber);
				      			startActivity(i);
			           		} else {
			           			Booked bk = new Booked();
				      			bk.execute("book", "", prefs.getString("session", ""));
			           		}
						}
					} else
						ShowDialogRespon(getResources().getString(R.string.error_network), 1);
				}
			}
		}
		// The base handler runs after every call, whether or not the input was used here.
		super.OnOk(type, value, extra);
	}
	
	/**
	 * Continues the pending choice after login, using the position and idplnnumber kept from OnOk.
	 */
	@Override
	public void OnLogined()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if (menu.action.equals("SUBMIT")) {
			Intent i = new Intent(Prabayar1.this, Prabayar2.class);
			i.putExtra("menu", menu);
			i.putExtra("pos", position);
			i.putExtra("trxid", "");
			i.putExtra("idpln", idplnnumber);
			i.putExtra("emsg", menu.desc + " " + idplnnumber);
      		startActivity(i);
   		} else {
   			Booked bk = new Booked();
      		bk.execute("book", "", prefs.getString("session", ""));
   		}
		super.OnLogined();
	}

	/**
	 * Runs the booking request off the UI thread; onPreExecute shows the progress dialog and
	 * onPostExecute hides it before acting on the result.
	 */
	class Booked extends AsyncTask<String, Integer, CheckRegistration>{

		@Override
		protected void onPostExecute(CheckRegistration booking) {
			HideProgressDialog();
			// Success with a non-null trxid opens Prabayar2, with the server message as emsg;
			// success without a trxid does nothing. Session error codes reopen login, which leads
			// back through OnLogined.
			if(booking.getErrorCode() == 0){	
				if(booking.getTrxId() != null){
					Intent i = new Intent(Prabayar1.this, Prabayar2.class);
					i.putExtra("menu", menu);
					i.putExtra("pos", position);
					i.putExtra("trxid", booking.getTrxId());
					i.putExtra("idpln", idplnnumber);
					i.putExtra("emsg", booking.ErrorMessage());
					startActivity(i);
				}
			}else  
				if(booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2 )  ShowDialogLogin();
				else ShowDialogRespon(booking.ErrorMessage(), booking.getErrorCode());
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}
		
		@Override
		protected CheckRegistration doInBackground(String... params) {
			CheckRegistration booker = new CheckRegistration(Prabayar1.this);
      		String session = params[2];
            // Only params[2] is read; the amount sent is classamount[position], the "amount" of
            // the chosen denomination.
            booker.booking(session, "", MenuParser.TYPES[7], idplnnumber, menu.operator, classamount[position], "", 1, String.valueOf(menu.action_index), null);
			return booker;
		}
	}
}
