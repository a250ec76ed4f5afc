/*
 * Collects a customer number, typed or read from a barcode scan, and books a payment for the menu
 * item passed in the launching intent. Submit checks the field, the network and the login, then
 * runs a Booked task; a result carrying a transaction id opens ScanPayment2 with the menu,
 * customer number, transaction id, billing amount and message. With no login the login dialog is
 * shown, and OnLogined starts the same booking. The focus listener and the soft-keyboard hook
 * together scroll the form so the focused field stays above the submit button.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;

public class ScanPayment1 extends LeftSideMenuActivity implements View.OnFocusChangeListener {
	private EditRoboto idpln;
	private TombolRoboto btnSubmit;
	private String idplnnumber = "";

	/**
	 * Set by onFocusChange to the last view that gained focus; read when the soft keyboard
	 * appears.
	 */
	private View focusedView;
	private ScrollView mainscroll;
	private MenuParser.Menu menu;
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			focusedView = v;
	}
	
	@Override
	public void OnSoftKeyboardShow() {
		if (focusedView != null)
		{
			int[] location = { 0, 0 };
			focusedView.getLocationOnScreen(location);
			
			int[] location2 = { 0, 0 };
			btnSubmit.getLocationOnScreen(location2);

			// Scrolls by how far the focused field's bottom plus a 55-pixel margin lies below the
			// top of the submit button. For example, a field at y=600 with height 80 and a button
			// at y=700 gives 600+80+55-700 = 35 pixels; if the result is not positive, nothing
			// moves.
			if (location[1] + focusedView.getHeight() + 55 > location2[1])
			{
				int delta = location[1] + focusedView.getHeight() + 55 - location2[1];
				mainscroll.smoothScrollBy(0, delta);
			}
		}
		super.OnSoftKeyboardShow();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry a "menu" extra; its name, desc, amount, operator and action_index
		// are read later, including by the background booking.
		menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
		
		showPageWithoutMenu(R.layout.scanpayment1);
		addSoftKeyboardListener();
		
		idplnnumber = IxviLinApp.lastTrx.customer_id;
		
		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(IxviLinApp.imgid);
        TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		titleheader.setText(IxviLinApp.strid);
		
		TextRoboto title = (TextRoboto)findViewById(R.id.idtitle);
		title.setText(menu.name);
		
		TombolRoboto btnScan = (TombolRoboto)findViewById(R.id.btnScan);
		btnScan.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				IntentIntegrator scanIntegrator = new IntentIntegrator(ScanPayment1.this);
			    scanIntegrator.initiateScan();
			}
		});
		
		idpln = (EditRoboto) findViewById(R.id.idpln);
		idpln.setText(idplnnumber);
		idpln.setHint(menu.desc);
		
		// A menu amount of "1" allows free text; any other value, including an empty one, limits
		// the keyboard to digits.
		if (menu.amount.equals("1"))
			idpln.setInputType(InputType.TYPE_CLASS_TEXT);
		else
			idpln.setInputType(InputType.TYPE_CLASS_NUMBER);
		idpln.setOnFocusChangeListener(this);
		idpln.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		
		TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IxviLinApp.showhome = 2;
				finish();
			}
		});
		
		focusedView = null;
		mainscroll = (ScrollView) findViewById(R.id.mainscroll);
		btnSubmit = (TombolRoboto) findViewById(R.id.nextbutton);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty field is not submitted: focus moves to it and its hint turns red.
				// Otherwise idplnnumber takes the field text here, and that value is what the
				// booking task sends.
				if (idpln.length() == 0) {
					idpln.requestFocus();
					idpln.setHintTextColor(Color.RED);
				}
				else {
					idplnnumber = idpln.getText().toString();
					if (haveNetworkConnection()) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScanPayment1.this);
						
						// Without a stored login the login dialog is shown, and OnLogined then
						// runs the booking with the stored session.
						if (!IxviLinApp.isLogin(prefs)) ShowDialogLogin();
						else {
							Booked bk = new Booked();
							bk.execute("book", "", prefs.getString("session", ""));	
						}	
					}
					else {
						ShowDialogRespon(getResources().getString(R.string.error_network), 1);
					}
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int RequestCode, int ResultCode, Intent Data) {
		// The ZXing parser returns null for results that are not from its scan, and those go to
		// the superclass; a cancelled or empty scan leaves the field unchanged.
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(RequestCode, ResultCode, Data);
		if (scanningResult != null) {
			String scanContent = scanningResult.getContents();
			if (scanContent != null && scanContent.length() > 0) {
				idpln.setText(scanContent);
			}
		}
		else {
			super.onActivityResult(RequestCode, ResultCode, Data);
		}
	}
	
	@Override
	public void OnLogined() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		Booked bk = new Booked();
		bk.execute("book", "", prefs.getString("session", ""));		
		
		super.OnLogined();
	}
	
	/**
	 * Only params[2], the session, is used; the first two arguments are ignored. The booking call
	 * runs on the background thread, and the same CheckRegistration is handed to onPostExecute.
	 */
	class Booked extends AsyncTask<String, Integer, CheckRegistration> {
		@Override
		protected CheckRegistration doInBackground(String... params) {
			
			CheckRegistration booker = new CheckRegistration(ScanPayment1.this);
			
			String session = params[2];
			booker.booking(session, "", MenuParser.TYPES[18], idplnnumber, menu.operator, "", "", 1, String.valueOf(menu.action_index), null);
			
			return booker;
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected void onPostExecute(CheckRegistration booking) {
			HideProgressDialog();
			// Code 0 moves to ScanPayment2 only when a transaction id came back; 0 without one
			// just closes the progress dialog. Either invalid-session code reopens the login
			// dialog, and other codes show the server message with its code.
			if (booking.getErrorCode() == 0)
			{
				if (booking.getTrxId() != null)
				{
					Intent i;
					i = new Intent(ScanPayment1.this, ScanPayment2.class);
					i.putExtra("menu", menu);
	         	  	i.putExtra("custid", idplnnumber);
	         	  	i.putExtra("trxid", booking.getTrxId());
	         	  	i.putExtra("price", booking.getBilling());
	         	  	i.putExtra("emsg", booking.ErrorMessage());
					startActivity(i);
				}
			}
			else if (booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2)
				ShowDialogLogin();
			else
				ShowDialogRespon(booking.ErrorMessage(), booking.getErrorCode());
		}
	}
}
