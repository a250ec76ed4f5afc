/*
 * Product detail screen for a ticket menu. It shows the menu's name, caption and description, then
 * builds three aligned text columns from the JSON array in menu.classjson: class names, prices and
 * struck-through base prices. The next button passes the same menu on to ConcertActivity.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketActivity extends LeftSideMenuActivity{

	private MenuParser.Menu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu =(MenuParser.Menu) getIntent().getExtras().get("menu");
		showPageWithoutMenu(R.layout.ticket1);
		showHeaderZoomable(menu, this);
		ViewGroup tabBar =(ViewGroup) app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_ticket);
		TextRoboto hometitle = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		hometitle.setText(R.string.hometicket);
		
		TextRoboto price1 = (TextRoboto) findViewById(R.id.price1);
		price1.setText(menu.name);
		TextRoboto price2 = (TextRoboto) findViewById(R.id.price2);
		price2.setText(menu.caption);
		TextRoboto desc = (TextRoboto) findViewById(R.id.subtitle);
		desc.setText(menu.desc);
		
		// Counts the classes that show a base price; only when it is above zero is the third
		// column shown.
		int coretcount = 0;
		String text1 = getResources().getString(R.string.str_ticket);
		String text2= "";
		String text3 = "";
		TextRoboto detail1 = (TextRoboto) findViewById(R.id.detail1);
		TextRoboto detail2 = (TextRoboto) findViewById(R.id.detail2);
		TextRoboto detail3 = (TextRoboto) findViewById(R.id.detail3);
		try {
			JSONArray cls = new JSONArray(menu.classjson);
			// Each class adds one line to every column, blank if need be, so row n lines up across
			// the columns below the header line in text1. For example,
			// [{name:"VIP",price:"500000",price_base:"750000"},{name:"Reg",price:"200000"}] gives
			// a third column of "\n"+ConvertToRupiah("750000")+"\n" and a count of 1.
			for (int c = 0; c < cls.length(); c++){
				JSONObject clsitem = cls.getJSONObject(c);
				String price = clsitem.getString("price");
				// A missing price_base falls back to the price itself, so it counts as equal and
				// is not shown.
				String baseprice = JSonUtil.getString(clsitem, "price_base",price);
				text1 += "\n";
				text1 += clsitem.getString("name");
				text2 += "\n";
				text2 += ConvertToRupiah(price);
				text3 += "\n";
				// The base price is shown only if it is not empty, not "0" and not equal to the
				// price.
				if ((baseprice.length()>0) && (!baseprice.equals("0")) && (!baseprice.equals(price))) {
					text3 += ConvertToRupiah(baseprice);
					coretcount++;
				} 
			}
		} catch (JSONException e) {
			
		}

		detail1.setText(text1);
		detail2.setText(text2);
		
		if (coretcount > 0){
			SpannableString SpanString = new SpannableString(text3);
			// The strike span covers the whole of text3, blank rows included; when any class is
			// discounted, the current prices turn green.
			SpanString.setSpan(new StrikethroughSpan(),0,text3.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			detail3.setVisibility(View.VISIBLE);
			detail3.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			detail2.setTextColor(getResources().getColor(R.color.greenblue_ft));
			detail3.setText(SpanString);
		} else {
			detail3.setVisibility(View.GONE);
		}
		
		TombolRoboto order = (TombolRoboto) findViewById(R.id.nextbutton);
		order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TicketActivity.this, ConcertActivity.class);
				i.putExtra("menu", menu);
				startActivity(i);
			}
		});
	}

}
