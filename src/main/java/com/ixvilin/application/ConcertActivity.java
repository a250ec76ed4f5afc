/*
 * Shows a screen where the user picks a class for the Menu passed in the "menu" extra, sets a
 * quantity, sees the total and books it. onCreate parses menu.classjson into the parallel arrays
 * classprice, classamount and splist, all indexed by sppos. The dropdown result comes back through
 * OnOk, which moves sppos. The plus and minus buttons change quantity. The next button checks the
 * network and login, then runs Booked. Booked calls CheckRegistration.booking off the UI thread
 * and, on success, opens Concert2Activity with the menu, quantity, position and transaction id.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcertActivity extends LeftSideMenuActivity {
	private TextRoboto qtext;
	private TextRoboto ttext;
	private int quantity;
	private int totalprice;
	private int sppos = 0;
	private int[] classprice;
	/**
	 * splist holds the dropdown labels; entry i describes the same class as classprice[i] and
	 * classamount[i].
	 */
	private String[] splist = null;
	private String[] classamount;	
	private TextRoboto spinnertxt;
	private ImageButton spinnerbtn;
	private MenuParser.Menu menu;

	/**
	 * Needs classprice filled and sppos in range, so it runs only after parsing. With quantity 3
	 * and a class price of 50000, totalprice is 150000, and that number is formatted with
	 * ConvertToRupiah.
	 */
	private void updatetext() {
		qtext.setText(String.valueOf(quantity));
		totalprice = quantity * classprice[sppos];
		ttext.setText(ConvertToRupiah(String.valueOf(totalprice)));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        menu = (MenuParser.Menu) data.get("menu");
        
		showPageWithoutMenu(R.layout.ticket2);      
		ViewGroup btg_bar_main = (ViewGroup) this.app.findViewById(R.id.tabBar);
	    ((ImageView) btg_bar_main.findViewById(R.id.imgheader)).setImageResource(R.drawable.head_ticket);
	    ((TextRoboto) btg_bar_main.findViewById(R.id.titleheader)).setText(R.string.hometicket);

	    TextRoboto price1	= (TextRoboto) findViewById(R.id.price1);
	    price1.setText(menu.name);

		TextRoboto price2	= (TextRoboto) findViewById(R.id.price2);
	    price2.setText(menu.caption);
		
	    sppos = 0;
	    try
		{
			// Each element must have an int "price" plus "amount" and "name" strings. Any missing
			// key throws a JSONException, and the catch block then replaces the whole list, not
			// just the bad entry.
			JSONArray obj = new JSONArray(menu.classjson);
			if (obj.length() == 0) throw new JSONException("empty class list");
			classprice = new int[obj.length()];
			classamount = new  String[obj.length()];
			splist = new String[obj.length()];
			for (int i = 0; i < obj.length(); i++) {
				JSONObject item = obj.getJSONObject(i);

				classprice[i] = item.getInt("price");
				classamount[i] = item.getString("amount");
				// The label shows the class name followed by its formatted price, so the dropdown
				// shows the price before selection.
				splist[i] = item.getString("name") + " " + ConvertToRupiah(String.valueOf(classprice[i]));			
			}
		}catch (JSONException e) {
			// If parsing fails or the list is empty, a single zero-priced placeholder keeps sppos 0 valid for splist
			// and classprice.
			classprice = new int[1];
			classamount = new  String[1];
			splist = new String[1];
			
			classprice[0] = 0;
			classamount[0]= "";
			splist[0] = getResources().getString(R.string.str_nolist);			
		}

		spinnertxt = (TextRoboto) findViewById(R.id.spinnertxt);
		spinnertxt.setText(splist[sppos]);		
		spinnertxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The "D" tag identifies this dropdown so OnOk can tell its result apart from
				// other dialogs.
				ShowDropdownList("D",R.drawable.head_ticket,getResources().getString(R.string.str_class),splist);
			}
		});		
		spinnerbtn = (ImageButton) findViewById(R.id.spinnerbtn);
		spinnerbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ShowDropdownList("D",R.drawable.head_ticket,getResources().getString(R.string.str_class),splist);
			}
		});

	    qtext = (TextRoboto) findViewById(R.id.quantity);
		ttext = (TextRoboto) findViewById(R.id.total);
		// Quantity starts at 1, and the minus button clamps it there, so the total never drops
		// below one unit price.
		quantity = 1;
		updatetext();
		ImageButton plusbtn = (ImageButton) findViewById(R.id.plusbutton);
		plusbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quantity++;
				updatetext();
			}
		});

		ImageButton minbtn = (ImageButton) findViewById(R.id.minusbutton);
		minbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quantity--;
				if(quantity < 1) quantity = 1;
				updatetext();
			}
		});

		TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				IxviLinApp.showhome = 2;
				finish();
			}
		});

		TombolRoboto nextbtn = (TombolRoboto) findViewById(R.id.nextbutton);
		nextbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (quantity > 0) {
					if(haveNetworkConnection()) {
			    		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ConcertActivity.this);
			    		// When there is no login, booking is deferred: the login dialog is shown
			    		// and OnLogined starts the same Booked task once login succeeds.
			    		if(!IxviLinApp.isLogin(sharedPrefs)) {
			    			ShowDialogLogin();
			    		}else {
			    			Booked bk = new Booked();
			    			bk.execute("book","",sharedPrefs.getString("session", ""));	
			    		}
					}else ShowDialogRespon(getResources().getString(R.string.error_network), 1);
				}
			}
		});
	}
	
	public void OnOk(String arg0, String arg1, String arg2) {
		if ((arg0 != null) && (arg0.length() > 0) && (arg1 != null) && (arg1.length() > 0)) {
			if (arg0.equalsIgnoreCase("D")) {
				// arg1 carries the chosen row index as text. A non-numeric value would throw
				// NumberFormatException here.
				sppos = Integer.valueOf(arg1).intValue();
				spinnertxt.setText(splist[sppos]);
				updatetext();
			}
		}
		super.OnOk(arg0,arg1,arg2);
	}
	
	/**
	 * Resumes the booking that the next button could not start before login, using the session now
	 * stored in preferences.
	 */
	public void OnLogined() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Booked bk = new Booked();
		bk.execute("book","",sharedPrefs.getString("session", ""));	
		super.OnLogined();
	}

	/**
	 * Only the third parameter, the session, is read; the first two are passed but ignored by
	 * doInBackground.
	 */
	class Booked extends AsyncTask<String, Integer, CheckRegistration> {
		@Override
		protected void onPostExecute(CheckRegistration booking) {
			HideProgressDialog();
			// Error code 0 without a transaction id only hides the progress dialog. Either
			// invalid-session code asks the user to log in again, and any other code shows the
			// server message.
			if (booking.getErrorCode() == 0) {
				if(booking.getTrxId() != null) {
					Intent intent = new Intent(ConcertActivity.this, Concert2Activity.class);
	   				intent.putExtra("menu", menu);
	    			intent.putExtra("qty", quantity);
	    			intent.putExtra("pos", sppos);
	    			intent.putExtra("trxid", booking.getTrxId());
					startActivity(intent);		
				}	
			}else if(booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2) {
				ShowDialogLogin();	
			}else ShowDialogRespon(booking.ErrorMessage(), booking.getErrorCode());
		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected CheckRegistration doInBackground(String... params) {
			String session = params[2];
			
			CheckRegistration booker = new CheckRegistration(ConcertActivity.this);
			// quantity and sppos are read when the task runs, not when it was created. If parsing
			// failed, classamount[0] is the empty placeholder string.
			booker.booking(session,"",MenuParser.TYPES[6],"",menu.operator,classamount[sppos],"",quantity,String.valueOf(menu.action_index),null);		
			return booker;
		}
	}
}
