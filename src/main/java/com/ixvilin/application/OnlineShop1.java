/*
 * Shows the product detail page for the menu item passed in the "menu" extra: name, current price,
 * description and, when it differs, a struck-through base price. The order button passes the same
 * item on to OnlineShop2.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.LeftSideMenuActivity;

public class OnlineShop1 extends LeftSideMenuActivity {
	private MenuParser.Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		// Requires the starting intent to carry the item under "menu"; the item is kept in the
		// field so the order button can forward it.
		menu = (MenuParser.Menu)b.get("menu");

		showPageWithoutMenu(R.layout.oshop1);
		showHeaderZoomable(menu, this);
		ViewGroup header=(ViewGroup)app.findViewById(R.id.tabBar);
 		ImageView imgheader = (ImageView)header.findViewById(R.id.imgheader);
 		// The icon and title come from IxviLinApp.imgid and strid, set by the screen that opened
 		// this one.
 		imgheader.setImageResource(IxviLinApp.imgid);
 		TextRoboto titleheader = (TextRoboto)header.findViewById(R.id.titleheader);
 		titleheader.setText(IxviLinApp.strid);

 		TextRoboto price1 = (TextRoboto)findViewById(R.id.price1);
 		price1.setText(menu.name);

 		TextRoboto price2 = (TextRoboto)findViewById(R.id.price2);
 		price2.setText(ConvertToRupiah(menu.price));

 		TextRoboto price3 = (TextRoboto)findViewById(R.id.price3);
 		// The base price is shown only when it is non-empty, not "0" and a different string from
 		// the price. For example, price "15000" with baseprice "20000" shows the struck-out base
 		// price, while baseprice "15000" hides it and turns the price text white.
 		if (menu.baseprice.length()>0 && !menu.baseprice.equals("0") && !menu.baseprice.equals(menu.price) ) {
			String coret = ConvertToRupiah(menu.baseprice);
			SpannableString content = new SpannableString(coret);
			content.setSpan(new StrikethroughSpan(), 0, coret.length(), 34);
			price3.setVisibility(View.VISIBLE);
			price3.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			price3.setText(content);
		} else {
			price2.setTextColor(0xffffffff);
			price3.setVisibility(View.GONE);
		}

 		TextRoboto desc = (TextRoboto)findViewById(R.id.subtitle);
 		desc.setText(menu.desc);

 		TombolRoboto order = (TombolRoboto)findViewById(R.id.nextbutton);
 		order.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(OnlineShop1.this, OnlineShop2.class);
						// Forwards the same item under the same key, so OnlineShop2 reads it the
						// way this screen did.
						i.putExtra("menu",menu);
						startActivity(i);
					}
				});
    }
}
