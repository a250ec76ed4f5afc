/*
 * Collects a customer id and an amount for one payment menu entry, books the transaction on a
 * background task, and on success opens OtherPayment2 with the booking result. onCreate reads the
 * menu from the intent extras, prefills the id from the last transaction and wires the favourite,
 * cancel and next buttons. The next button checks both fields, the network and the login state
 * before it runs Booked. OnLogined runs the same booking with the stored session. Booked reads
 * idplnnumber and nominalnumber, which the next button copies from the fields just before it
 * starts the task.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.ixvilin.utils.LeftSideMenuActivity;

public class OtherPayment1 extends LeftSideMenuActivity {
	/**
	 * The values actually sent by doInBackground; they are refreshed from the two fields only when
	 * the next button passes its checks.
	 */
	private String idplnnumber = "";
	private String nominalnumber = "";
	private EditRoboto idpln, nominal;
	/**
	 * Holds the "menu" extra; its name, desc, amount, operator and action_index shape both the
	 * screen and the booking request.
	 */
	private MenuParser.Menu menu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		menu = (MenuParser.Menu)getIntent().getExtras().get("menu");
		
		showPageWithoutMenu(R.layout.otherpayment1);
		// Prefills the id with the customer id of the last transaction, so a repeat payment needs
		// no retyping.
		idplnnumber = IxviLinApp.lastTrx.customer_id;
		
		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(IxviLinApp.imgid);
		TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		titleheader.setText(IxviLinApp.strid);
		
		TextRoboto title = (TextRoboto) findViewById(R.id.idtitle);
		title.setText(menu.name);
		
		idpln = (EditRoboto) findViewById(R.id.idpln);
		idpln.setText(idplnnumber);
		idpln.setHint(menu.desc);
		// An amount flag of "1" allows free text and any other value gives a numeric keyboard;
		// OnOk uses the same flag to decide whether favourites are stripped to digits.
		if(menu.amount.equals("1")){
			idpln.setInputType(InputType.TYPE_CLASS_TEXT);
		}else {
			idpln.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// Sets the inactive hint colour, which the next button replaces with red when the field is
		// empty.
		idpln.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		
		nominal = (EditRoboto) findViewById(R.id.nominal);
		nominal.setText(nominalnumber);
		nominal.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		
		ImageButton btnFavorit = (ImageButton) this.findViewById(R.id.btnFavorit);
		btnFavorit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				ShowFavoritList(getResources().getString(IxviLinApp.strid));
			}
		});

		TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// showhome is set before finish so whatever runs next can read which home view to
				// show.
				IxviLinApp.showhome = 2;
				finish();
			}
		});
		
		TombolRoboto nextbtn = (TombolRoboto) findViewById(R.id.nextbutton);
		nextbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is checked first, so when both fields are empty only the id field gets
				// focus and a red hint.
				if(idpln.length() == 0){
					idpln.requestFocus();
					idpln.setHintTextColor(Color.RED);
				}else if(nominal.length() == 0){
					nominal.requestFocus();
					nominal.setHintTextColor(Color.RED);
				}else{
					idplnnumber = idpln.getText().toString();
					nominalnumber = nominal.getText().toString();
					
					if(haveNetworkConnection()){ 
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OtherPayment1.this);
						if(IxviLinApp.isLogin(prefs)){
							Booked bk = new Booked();
							// Of the three parameters only index 2, the session, is read in
							// doInBackground; a missing session is sent as an empty string.
							bk.execute("book","",prefs.getString("session", ""));
						}else{
							ShowDialogLogin();
						}
					}else{
						ShowDialogRespon(getResources().getString(R.string.error_network),1);
					}
				}
			}
		});
	}
	
	@Override
	public void OnOk(String type,String value, String extra) {
		// Only a case-insensitive "F" result with a non-empty value fills the id field; every
		// result, handled or not, still goes to the base class.
		if(type != null && type.length()>0 && value != null && value.length()>0 && type.equalsIgnoreCase("F")){
			int index = value.indexOf(IxviLinApp.favseparator);
			if(index >= 0){
				// Takes the text three characters past the start of the separator; if the
				// separator starts at index 5, the number begins at index 8.
				String number = value.substring(index+3);
				// In numeric mode a picked "0812-345" becomes "0812345"; if nothing is left, the
				// field keeps its old text.
				if(!menu.amount.equals("1")) number = number.replaceAll("[^0-9]", ""); 
				if(number.length() > 0) {
					idpln.setText(number);
					// Moves the cursor to the end of the inserted number.
					idpln.setSelection(idpln.getText().length());
				}
			}
		}
		super.OnOk(type, value, extra);
	}
	
	@Override
	public void OnLogined() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OtherPayment1.this);
		Booked bk = new Booked();
		bk.execute("book","",prefs.getString("session", ""));
		super.OnLogined();
	}
	
	class Booked extends AsyncTask<String, Integer, CheckRegistration> {
		/**
		 * Error code 0 with a transaction id opens the confirmation screen, while either
		 * invalid-session code asks for a login and any other code shows the server message. Code
		 * 0 with no transaction id only closes the progress dialog.
		 */
		protected void onPostExecute(CheckRegistration booking) {
			HideProgressDialog();
			if(booking.getErrorCode() == 0){
				if(booking.getTrxId() != null){
					Intent i = new Intent(OtherPayment1.this, OtherPayment2.class);
					i.putExtra("menu", menu);
					i.putExtra("custid", idplnnumber);
					i.putExtra("trxid", booking.getTrxId());
					i.putExtra("price", booking.getBilling());
					i.putExtra("emsg", booking.ErrorMessage());
					startActivity(i);
				}
			}else if(booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2 ){
				ShowDialogLogin();
			}else {
				ShowDialogRespon(booking.ErrorMessage(),booking.getErrorCode());
			}
		}

		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		protected CheckRegistration doInBackground(String... params) {
			CheckRegistration booker = new CheckRegistration(OtherPayment1.this);
			String session = params[2];
			// Books with type TYPES[17], the entered id and amount, the menu operator and action
			// index; onPostExecute reads the result through the getters of the returned object.
			booker.booking(session,"",MenuParser.TYPES[17],idplnnumber,menu.operator,nominalnumber,"",1,String.valueOf(menu.action_index),null);
			return booker;
		}
	}
	
}
