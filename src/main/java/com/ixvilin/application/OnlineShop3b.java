/*
 * Takes an optional free-text message and passes it as "sp" to OnlineShop3c, together with every
 * extra received from OnlineShop3a.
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

public class OnlineShop3b extends LeftSideMenuActivity {
	
	private MenuParser.Menu menu;
	private String trxid,namestr,mailstr,phonestr;
	private EditRoboto speech;
	private int quantity,position;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		menu = (MenuParser.Menu)getIntent().getExtras().get("menu");
		// Missing qty and pos default to 1 and 0, matching the previous screen's defaults.
		quantity = getIntent().getIntExtra("qty", 1);
		position = getIntent().getIntExtra("pos", 0);
		trxid = getIntent().getStringExtra("trxid");
		// name, mail and phone were validated on the previous screen and are only carried through
		// here.
		namestr = getIntent().getStringExtra("name");
		mailstr = getIntent().getStringExtra("mail");
		phonestr = getIntent().getStringExtra("phone");
		showPageWithoutMenu(R.layout.oshop3b);
		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_message);
		TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		titleheader.setText(R.string.str_message);
		speech = (EditRoboto)findViewById(R.id.speech);
		TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancel uses the same showhome value 2 as the earlier screens before closing.
				IxviLinApp.showhome=2;
				finish();
			}});
		TombolRoboto nextbtn = (TombolRoboto)findViewById(R.id.nextbutton);
		nextbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The message is not validated, so an empty one is forwarded as an empty string.
				String speechstr = speech.getText().toString();
				Intent i = new Intent(OnlineShop3b.this,OnlineShop3c.class);
				i.putExtra("menu", menu);
				i.putExtra("qty", quantity);
				i.putExtra("pos", position);
				i.putExtra("trxid", trxid);
				i.putExtra("name", namestr);
				i.putExtra("mail", mailstr);
				i.putExtra("phone", phonestr);
				i.putExtra("sp", speechstr);
				startActivity(i);
		    }});
	}
}
