/*
 * Collects the buyer's name, email and phone, prefilled from stored preferences, and after
 * validation forwards them to OnlineShop3b together with the order extras it received (menu, qty,
 * pos, trxid). Cancel sets showhome to 2 and closes the screen.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.LeftSideMenuActivity;

public class OnlineShop3a extends LeftSideMenuActivity {

	private MenuParser.Menu menu;
	private String trxid;
	private EditRoboto name, email, phone;
	private int quantity,position;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		menu = (MenuParser.Menu)getIntent().getExtras().get("menu");
		// qty and pos fall back to 1 and 0 when absent; trxid is empty when OnlineShop2 skipped
		// booking, or holds the server's id after a booking.
		quantity = getIntent().getIntExtra("qty", 1);
		position = getIntent().getIntExtra("pos", 0);
		trxid = getIntent().getStringExtra("trxid");
		showPageWithoutMenu(R.layout.oshop3a);
		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_edit);
		TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		titleheader.setText(R.string.str_personal);
		name = (EditRoboto)findViewById(R.id.name);
		email = (EditRoboto)findViewById(R.id.email);
		phone = (EditRoboto)findViewById(R.id.telp);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With no stored names this stays empty, so the check below still requires a name.
		name.setText((prefs.getString("fname", "") + " " + prefs.getString("lname", "")).trim());
		// Puts the cursor after the prefilled name.
		name.setSelection(name.getText().length());
		email.setText(prefs.getString("email", ""));
		phone.setText(prefs.getString("phone", ""));
		TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IxviLinApp.showhome=2;
				finish();
			}});
		TombolRoboto nextbtn = (TombolRoboto)findViewById(R.id.nextbutton);
		nextbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// All three fields must be non-empty first; otherwise every field's hint turns
				// red, not just the empty one.
				if(name.length()!=0 && phone.length()!=0 && email.length()!=0){
					// The phone needs at least 7 characters, so "081234" (6) is rejected and
					// focused.
					if(phone.length()<7){
						phone.requestFocus();
						ShowDialogRespon(getResources().getString(R.string.input_validcustid),7);
					}
					else if(!isvalidEmail(email.getText().toString())) {
						email.requestFocus();
						ShowDialogRespon(getResources().getString(R.string.fill_valid_email),7);
					}
					else {
						// Values are forwarded as typed, without trimming and without being saved
						// back to preferences.
						String namestr = name.getText().toString();
						String mailstr = email.getText().toString();
						String phonestr = phone.getText().toString();
						Intent i = new Intent(OnlineShop3a.this,OnlineShop3b.class);
						i.putExtra("menu", menu);
						i.putExtra("qty", quantity);
						i.putExtra("pos", position);
						i.putExtra("trxid", trxid);
						i.putExtra("name", namestr);
						i.putExtra("mail", mailstr);
						i.putExtra("phone", phonestr);
						startActivity(i);
					}
				}
				else {
					name.setHintTextColor(Color.RED);
					phone.setHintTextColor(Color.RED);
					email.setHintTextColor(Color.RED);
					ShowDialogRespon(getResources().getString(R.string.form_empty_warning),7);
				}
		    }});
	}
}
