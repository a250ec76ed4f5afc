/*
 * Lets the user pick a gift variant and quantity and then place the order. onCreate shows the
 * product as Gift1 does, parses menu.classjson into parallel arrays indexed by sppos, and wires
 * the dropdown, plus, minus, cancel and order controls. updatetext keeps the quantity and total in
 * step. Ordering needs a network connection and a login. When menu.action is "SUBMIT" it goes
 * straight to Gift3a; otherwise the Booked task books the item first and passes the returned
 * transaction ID on. OnLogined resumes the same routing after a login succeeds.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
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

public class Gift2 extends LeftSideMenuActivity
{
	private MenuParser.Menu menu;
	private TextRoboto spinnertxt;
	private ImageButton spinnerbtn;
	private TextRoboto qtext;
	private TextRoboto ttext;
	private int quantity;
	private int totalprice;
	/**
	 * skuid, classamount, classprice and splist run in parallel: entry i of each describes variant
	 * i, and sppos selects the current one.
	 */
	private String[] skuid;
	private String[] classamount;
	private int[] classprice;
	private int sppos = 0;
	private String[] splist = null;
	
	private void updatetext() {
		qtext.setText(""+quantity);
		// Recomputed from the selected variant's unit price; for example, quantity 3 with
		// classprice 25000 gives 75000.
		totalprice = quantity * classprice[sppos];
		ttext.setText(ConvertToRupiah(String.valueOf(totalprice)));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
      super.onCreate(savedInstanceState);
      menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
      
      showPageWithoutMenu(R.layout.oshop2);
      
	  ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
	  ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
	  imgheader.setImageResource(R.drawable.head_flower);
	  
	  TextRoboto txtheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
	  txtheader.setText(R.string.homeflower);
	  
	  TextRoboto txtprice1 = (TextRoboto) findViewById(R.id.price1);
	  txtprice1.setText(menu.name);
	  
	  TextRoboto txtprice2 = (TextRoboto) findViewById(R.id.price2);
	  txtprice2.setText(ConvertToRupiah(menu.price));
	  
	  TextRoboto txtprice3 = (TextRoboto) findViewById(R.id.price3);
	  // show the struck-through base price only when it differs from the current price
	  if (menu.baseprice.length() > 0 && !menu.baseprice.equals("0") && !menu.baseprice.equals(menu.price)) {
		  String coret = ConvertToRupiah(menu.baseprice);
		  SpannableString content = new SpannableString(coret);
		  content.setSpan(new StrikethroughSpan(), 0, coret.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		  txtprice3.setVisibility(View.VISIBLE);
		  txtprice3.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
		  txtprice3.setText(content);
	  } else {
		  txtprice2.setTextColor(Color.WHITE);
		  txtprice3.setVisibility(View.GONE);
	  }
	  
	  // Reset before parsing so the index is valid for whichever list is built below.
	  sppos = 0;
	  try {
		 JSONArray cls = new JSONArray(menu.classjson);
		 // An empty array is treated like malformed JSON, so the page always has at least one
		 // entry to show.
		 if (cls.length() == 0) throw new JSONException("empty class list");
	     classprice = new int[cls.length()];
	     classamount = new String[cls.length()];
	     skuid = new String[cls.length()];
		 splist = new String[cls.length()];
		 
		 for (int c = 0; c < cls.length(); c++) {
	 	     JSONObject clsitem = cls.getJSONObject(c);
	 	     classprice[c] = clsitem.getInt("price");
	 	     classamount[c] = clsitem.getString("amount");
	 	     skuid[c] = clsitem.getString("skuid");
	 	     splist[c] = clsitem.getString("name");
	 	  }
	  } catch (JSONException e) {
		  // Any failure, including one bad entry, replaces the whole list with a single
		  // placeholder priced 0 and labelled with the "no list" string.
		  classprice = new int[1];
		  classamount = new String[1];
		  skuid = new String[1];
		  splist = new String[1];
		  
		  classprice[0] = 0;
		  classamount[0] = "";
		  skuid[0] = "";
		  splist[0] = getResources().getString(R.string.str_nolist);
	  }
	  
	  spinnertxt = (TextRoboto) findViewById(R.id.spinnertxt);
	  spinnertxt.setText(splist[sppos]);
	  spinnertxt.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The "D" tag identifies this list when the chosen row comes back through OnOk.
			ShowDropdownList("D", R.drawable.head_flower, getResources().getString(R.string.str_type), splist);
		}
	  });
	  
	  spinnerbtn = (ImageButton) findViewById(R.id.spinnerbtn);
	  spinnerbtn.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
		     ShowDropdownList("D", R.drawable.head_flower, getResources().getString(R.string.str_type), splist);
	      }
	  });
	    
	  qtext = (TextRoboto)findViewById(R.id.quantity);
	  ttext = (TextRoboto)findViewById(R.id.total);
	  quantity = 1;
	  updatetext();
	  
	  ImageButton plusbtn = (ImageButton)findViewById(R.id.plusbutton);
	  plusbtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			quantity = quantity + 1;
			updatetext();
		}
	  });
	  
	  ImageButton minbtn = (ImageButton)findViewById(R.id.minusbutton);
	  minbtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			quantity = quantity - 1;
			// Clamped, so pressing minus at 1 leaves the quantity at 1.
			if (quantity < 1) quantity = 1;
			updatetext();
		}
	  });
	  
	  TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
	  cancel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			IxviLinApp.showhome = 2;
			finish();
		}
	  });
	  
	  TombolRoboto nextbtn = (TombolRoboto) findViewById(R.id.nextbutton);
	  nextbtn.setText(R.string.str_order);
	  nextbtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (quantity > 0) {
				if (haveNetworkConnection()) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Gift2.this);
					if (!IxviLinApp.isLogin(prefs)) {
						ShowDialogLogin();
					} else {
						// SUBMIT orders go to Gift3a with an empty trxid. Any other action books
						// first through Booked.
						if (menu.action.equals("SUBMIT")) {
							Intent intent = new Intent(Gift2.this, Gift3a.class);
							intent.putExtra("menu", menu);
							intent.putExtra("qty", quantity);
							intent.putExtra("pos", sppos);
							intent.putExtra("trxid", "");
							startActivity(intent);
						} else {
							Booked bk = new Booked();
							// doInBackground reads only the third parameter, the saved session,
							// which is empty if none is stored.
							bk.execute("book", "", prefs.getString("session", ""));
						}
					}
				} else {
					ShowDialogRespon(getResources().getString(R.string.error_network), 1);
				}
			}
		}
	  });
	}
	
	/**
	 * Books the selected variant in the background and routes on the result. Error code 0 with a
	 * transaction ID opens Gift3a with that ID, the recurring mode and the voucher code. Either
	 * invalid-session code brings up the login dialog, and any other code is shown to the user.
	 * Error code 0 without a transaction ID only hides the progress dialog.
	 */
	class Booked extends AsyncTask<String, Integer, CheckRegistration > 
	{		
      @Override
	  protected void onPostExecute(CheckRegistration booking) {
    	HideProgressDialog();
		if (booking.getErrorCode() == 0) {
			if (booking.getTrxId() != null) {
				Intent intent = new Intent(Gift2.this, Gift3a.class);
				intent.putExtra("menu", menu);
				intent.putExtra("qty", quantity);
				intent.putExtra("pos", sppos);
				intent.putExtra("trxid", booking.getTrxId());
				intent.putExtra("recurring_mode", booking.getRecurring_mode());
				intent.putExtra("voucher_code", booking.getVoucher_code());
				startActivity(intent);
			}
		} else if (booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2) {
	        ShowDialogLogin();
		} else {
	        ShowDialogRespon(booking.ErrorMessage(), booking.getErrorCode());
		}  
	  }
	
      @Override
	  protected void onPreExecute() {
		ShowProgressDialog(getResources().getString(R.string.str_requesting));
	  }
      
	  @Override
	  protected CheckRegistration doInBackground(String... params) {
       CheckRegistration booker = new CheckRegistration(Gift2.this);
       String session = params[2];
       
       // sppos and quantity are read when this background step runs, so the booked variant is the
       // one selected at that moment.
       booker.booking(session, "", MenuParser.TYPES[12], "", menu.operator, classamount[sppos]
    		   , skuid[sppos], quantity, String.valueOf(menu.action_index), null);
       return booker;
	  }
	}

	@Override
	public void OnOk(String arg0, String arg1, String arg2) {
		if (arg0 != null && arg0.length() > 0) {
	 	   if (arg1 != null && arg1.length() > 0) {
			  if (arg0.equalsIgnoreCase("D")) {
				    // arg1 is the chosen row's index as a string; for example, "2" selects the
				    // third variant and recomputes the total at its price. Other tags reach the
				    // base class unchanged.
				    sppos = Integer.valueOf(arg1).intValue();
		            spinnertxt.setText(splist[sppos]);
		            updatetext();
			  } 
	       }
	    }
		super.OnOk(arg0, arg1, arg2);
	}

	@Override
	public void OnLogined() {
		// Continues the order the user started before being asked to log in, using the same
		// routing as the order button.
		if (menu.action.equals("SUBMIT")) {
			Intent intent = new Intent(Gift2.this, Gift3a.class);
			intent.putExtra("menu", menu);
			intent.putExtra("qty", quantity);
			intent.putExtra("pos", sppos);
			intent.putExtra("trxid", "");
			startActivity(intent);
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Gift2.this);
			Booked bk = new Booked();
			bk.execute("book", "", prefs.getString("session", ""));
		}
		
		super.OnLogined();
	}
}
