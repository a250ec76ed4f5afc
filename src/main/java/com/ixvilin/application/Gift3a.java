/*
 * First of the gift screens that run Gift3a, then Gift3b, Gift3c and Gift4: it collects the
 * sender's name, email and phone and passes them forward. onCreate reads the menu, quantity,
 * position, transaction id, recurring mode and voucher code from the launching Intent. It then
 * shows the gift3a layout without the side menu, pre-fills the fields from default shared
 * preferences and wires Cancel and Next. Next validates the fields and starts Gift3b only when
 * every check passes, forwarding all received extras plus name, mail and phone.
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

public class Gift3a extends LeftSideMenuActivity {

	private MenuParser.Menu menu;
	private EditRoboto name;
	private EditRoboto email;
	private EditRoboto phone;
	private int quantity;
	private int position;
	private String trxid;
	private String recurring_mode  = "";
	private String voucher_code = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras() must be non-null or this throws; the menu object is not read here, only
		// forwarded to Gift3b.
		menu = (MenuParser.Menu)getIntent().getExtras().get("menu");
		// Defaults of 1 and 0 apply when the launcher omits qty or pos.
		quantity = getIntent().getIntExtra("qty",1);
		position = getIntent().getIntExtra("pos",0);
		trxid = getIntent().getStringExtra("trxid");
		
		// When these extras are absent, getStringExtra returns null, which replaces the ""
		// initialisers and is forwarded as null.
		recurring_mode = getIntent().getStringExtra("recurring_mode");
		voucher_code = getIntent().getStringExtra("voucher_code");
		
		showPageWithoutMenu(R.layout.gift3a);

		// The header is looked up through app rather than through this activity's own content.
		final ViewGroup header = (ViewGroup)app.findViewById(R.id.tabBar);
		final ImageView imgview = (ImageView)header.findViewById(R.id.imgheader);
		imgview.setImageResource(R.drawable.head_edit);

		final TextRoboto titlehader = (TextRoboto)header.findViewById(R.id.titleheader);
		titlehader.setText(R.string.str_personal);

		name				= (EditRoboto) 			findViewById(R.id.name);
		email				= (EditRoboto) 			findViewById(R.id.email);
		phone				= (EditRoboto) 			findViewById(R.id.telp);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The full name is stored as first and last name joined by a space. With neither stored,
		// the trimmed field is empty, so the empty-field check below catches it.
		name.setText((prefs.getString("fname", "") + " " + prefs.getString("lname", "")).trim());
		// Puts the cursor after the pre-filled name.
		name.setSelection(name.getText().length());
		email.setText(prefs.getString("email", ""));
		phone.setText(prefs.getString("phone", ""));;

		// CANCEL button
		final TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the shared static IxviLinApp.showhome before closing this screen.
				IxviLinApp.showhome = 2;
				finish();
			}
		});

		// NEXT button
		final TombolRoboto nextbtn = (TombolRoboto)findViewById(R.id.nextbutton);
		nextbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first failure is reported: an empty field, then a phone shorter than 7
				// characters, then an email rejected by isvalidEmail. For example, name "A", phone
				// "12345" and a valid email stop at the phone check. All three hints turn red even
				// if only one field is empty.
				if (  name.length() == 0
						||phone.length() == 0
						||email.length() == 0) {
					name.setHintTextColor(Color.RED);
					phone.setHintTextColor(Color.RED);
					email.setHintTextColor(Color.RED);
					ShowDialogRespon(getResources().getString(R.string.form_empty_warning), 7);
				}
				else if (phone.length() < 7) {
					phone.requestFocus();
					ShowDialogRespon(getResources().getString(R.string.input_validcustid), 7);
				}
				else if(!isvalidEmail(email.getText().toString())) {
					email.requestFocus();
					ShowDialogRespon(getResources().getString(R.string.fill_valid_email), 7);
				}
				else {
					// save
					String namestr = name.getText().toString();
					String mailstr = email.getText().toString();
					String phonestr = phone.getText().toString();
					// Received extras keep their keys so Gift3b can read and pass them on
					// unchanged.
					Intent nextpage = new Intent(Gift3a.this, Gift3b.class);
					nextpage.putExtra("menu", menu);
					nextpage.putExtra("qty", quantity);
					nextpage.putExtra("pos", position);
					nextpage.putExtra("trxid", trxid);
					
					nextpage.putExtra("recurring_mode", recurring_mode);
					nextpage.putExtra("voucher_code", voucher_code);

					nextpage.putExtra("name", namestr);
					nextpage.putExtra("mail", mailstr);
					nextpage.putExtra("phone", phonestr);
					startActivity(nextpage);
				}
			}
		});

	}
}
