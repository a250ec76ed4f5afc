/*
 * Second gift screen: collects the recipient (to), the sender label (from) and the message text,
 * and hands them to Gift3c together with everything received from Gift3a. onCreate copies the
 * Intent extras into fields, shows the gift3b layout with its header and wires Cancel and Next.
 * Next does no validation, so empty fields go forward as empty strings.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.LeftSideMenuActivity;

public class Gift3b extends LeftSideMenuActivity {

	private MenuParser.Menu menu;
	private EditRoboto to;
	private EditRoboto from;
	private EditRoboto speech;
	private int quantity;
	private int position;
	private String trxid;
	private String namestr;
	private String mailstr;
	private String phonestr;
	private String recurring_mode  = "";
	private String voucher_code = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the keys Gift3a sends plus name, mail and phone; any absent string extra becomes
		// null and is forwarded as null.
		menu = (MenuParser.Menu)getIntent().getExtras().get("menu");
		quantity = getIntent().getIntExtra("qty",1);
		position = getIntent().getIntExtra("pos",0);
		trxid = getIntent().getStringExtra("trxid");
		namestr = getIntent().getStringExtra("name");
		mailstr = getIntent().getStringExtra("mail");
		phonestr = getIntent().getStringExtra("phone");
		
		recurring_mode = getIntent().getStringExtra("recurring_mode");
		voucher_code = getIntent().getStringExtra("voucher_code");
		
		showPageWithoutMenu(R.layout.gift3b);

		final ViewGroup header = (ViewGroup)app.findViewById(R.id.tabBar);
		final ImageView imgview = (ImageView)header.findViewById(R.id.imgheader);
		imgview.setImageResource(R.drawable.head_message);

		final TextRoboto titlehader = (TextRoboto)header.findViewById(R.id.titleheader);
		titlehader.setText(R.string.str_message);

		to				= (EditRoboto) 			findViewById(R.id.to);
		from			= (EditRoboto) 			findViewById(R.id.from);
		speech			= (EditRoboto) 			findViewById(R.id.speech);

		// CANCEL button
		final TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same Cancel handling as Gift3a: it sets the shared showhome value and closes
				// only this screen.
				IxviLinApp.showhome = 2;
				finish();
			}
		});

		// NEXT button
		final TombolRoboto nextbtn = (TombolRoboto)findViewById(R.id.nextbutton);
		nextbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tostr = to.getText().toString();
				String fromstr = from.getText().toString();
				String speechstr = speech.getText().toString();
				// Gift3c reads back the to, fr and sp keys. It also uses the "to" value as the
				// name under which it saves the delivery address as a favourite.
				Intent nextpage = new Intent(Gift3b.this, Gift3c.class);
				nextpage.putExtra("menu", menu);
				nextpage.putExtra("qty", quantity);
				nextpage.putExtra("pos", position);
				nextpage.putExtra("trxid", trxid);
				nextpage.putExtra("name", namestr);
				nextpage.putExtra("mail", mailstr);
				nextpage.putExtra("phone", phonestr);
				nextpage.putExtra("to", tostr);
				nextpage.putExtra("fr", fromstr);
				nextpage.putExtra("sp", speechstr);
				
				nextpage.putExtra("recurring_mode", recurring_mode);
				nextpage.putExtra("voucher_code", voucher_code);
				
				startActivity(nextpage);
			}
		});

	}
}
