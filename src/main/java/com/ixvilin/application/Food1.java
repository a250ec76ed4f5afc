/*
 * Shows the details of one food menu entry passed in the "menu" intent extra, with the header set
 * to the food section. The current price is always shown. The base price appears struck through
 * and in italics only when it is non-empty, not "0" and different from the current price. The next
 * button is hidden, so the page is view-only.
 */
package com.ixvilin.application;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.LeftSideMenuActivity;

public class Food1 extends LeftSideMenuActivity
{
	private MenuParser.Menu menu;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The starting intent must carry extras with a MenuParser.Menu under "menu".
		menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
		showPageWithoutMenu(R.layout.oshop1);
		showHeaderZoomable(menu, this);
		ViewGroup vg = (ViewGroup) app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView) vg.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_food);
		TextRoboto title = (TextRoboto) vg.findViewById(R.id.titleheader);
		title.setText(R.string.homefood);

		TextRoboto price1 = (TextRoboto) findViewById(R.id.price1);
		price1.setText(menu.name);

		TextRoboto price2 = (TextRoboto) findViewById(R.id.price2);
		price2.setText(ConvertToRupiah(menu.price));

		TextRoboto price3 = (TextRoboto) findViewById(R.id.price3);
		// For example, price "15000" with baseprice "20000" shows both, with the second struck
		// through. A baseprice of "", "0" or "15000" hides it and turns the current price white.
		if (menu.baseprice.length() > 0 && !menu.baseprice.equals("0") && !menu.baseprice.equals(menu.price))
		{
			String coret = ConvertToRupiah(menu.baseprice);
			SpannableString content = new SpannableString(coret);
			// The span covers the whole formatted string, from 0 to its length.
			content.setSpan(new StrikethroughSpan(), 0, coret.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			price3.setVisibility(View.VISIBLE);
			price3.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			price3.setText(content);
		}
		else
		{
			price2.setTextColor(Color.WHITE);
			price3.setVisibility(View.GONE);
		}

		TextRoboto desc = (TextRoboto) findViewById(R.id.subtitle);
		desc.setText(menu.desc);

		TombolRoboto nextbutton = (TombolRoboto) findViewById(R.id.nextbutton);
		nextbutton.setVisibility(View.GONE);
	}
}
