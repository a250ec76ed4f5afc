/*
 * Insurance product page. It reads a MenuParser.Menu from the intent extra "menu", shows its name,
 * caption and description, and builds a plan-and-price table from menu.classjson. detail1 holds a
 * header, the class names and the padded sub-plan names with prices. detail3 is a parallel column
 * of struck-through base prices, shown only when some sub-plan has a differing base price. The
 * next button forwards the same menu to Asuransi2.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.graphics.Paint;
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

public class Asuransi1 extends LeftSideMenuActivity {
	private MenuParser.Menu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
		showPageWithoutMenu(R.layout.asuransi1);
		showHeaderScreen(menu, this);
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_insurance);

		TextRoboto titleheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		titleheader.setText(R.string.homeinsurance);

		TextRoboto price1 = (TextRoboto) findViewById(R.id.price1);
		price1.setText(menu.name);
		TextRoboto price2 = (TextRoboto) findViewById(R.id.price2);
		price2.setText(menu.caption);
		TextRoboto desc = (TextRoboto) findViewById(R.id.subtitle);
		desc.setText(menu.desc);

		String txt = "Premi " + getResources().getString(R.string.str_plan);
		// txt2 gets one newline for every line added to txt after the header, so each base price
		// sits on the same row as its plan.
		String txt2 = "";
		// Counts the sub-plans whose base price is shown, which decides whether detail3 is
		// visible.
		int coretcount = 0;
		TextRoboto detail1 = (TextRoboto) findViewById(R.id.detail1);
		TextRoboto detail3 = (TextRoboto) findViewById(R.id.detail3);

		// The width is in pixels as measured by detail1's paint, the same paint that draws the
		// text.
		float maxW = 120.0f;
		Paint paint = detail1.getPaint();
		try {
			JSONArray json = new JSONArray(menu.classjson);
			for (int i = 0; i < json.length(); i++) {
				JSONObject item = json.getJSONObject(i);
				txt += "\n";
				txt += item.getString("name");

				txt2 += "\n";
				JSONArray jsub = new JSONArray(item.getString("sub_class"));
				System.out.println("SubClass" + jsub.toString());
				for (int j = 0; j < jsub.length(); j++) {
					JSONObject sitem = jsub.getJSONObject(j);

					String name = sitem.getString("name");
					String price = sitem.getString("price");
					// A missing price_base falls back to the price itself, so that row shows no
					// base price.
					String baseprice = JSonUtil.getString(sitem, "price_base", price);
					// pad or trim the plan name to a fixed pixel width so prices line up
					float cw = paint.measureText(name);
					// Spaces are added until the width first reaches 120 px, then characters are
					// trimmed until it is at most 120 px. A 150 px name skips padding and is only
					// trimmed.
					while (cw < maxW) {
						name = name + " ";
						cw = paint.measureText(name);
					}
					while (cw > maxW) {
						name = name.substring(0, name.length() - 1);
						cw = paint.measureText(name);
					}
					txt += "\n\t";
					txt += name;
					txt += "\t";
					String currency = ConvertToRupiah(price);
					txt += currency;

					txt2 += "\n";
					// The base price is hidden when it is empty, "0" or equal to the price. A
					// price of 50000 with a base of 75000 shows 75000 struck through on that row.
					if (baseprice.length() == 0 || baseprice.equals("0") || baseprice.equals(price)) {
					}
					else {
						String currency2 = ConvertToRupiah(baseprice);
						txt2 += currency2;
						coretcount++;
					}
				}
			}
		} catch (JSONException e) {
		}
		detail1.setText(txt);
		if (coretcount > 0) {
			SpannableString spanString = new SpannableString(txt2);
			// The strike covers all of txt2, since that column only ever holds base prices.
			spanString.setSpan(new StrikethroughSpan(), 0, txt2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			detail3.setVisibility(View.VISIBLE);
			detail3.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			detail3.setText(spanString);
		}
		else {
			detail3.setVisibility(View.GONE);
		}

		TombolRoboto btn = (TombolRoboto) findViewById(R.id.nextbutton);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				Intent nextpage1 = new Intent(Asuransi1.this, Asuransi2.class);
				// The same menu object goes to the next step.
				nextpage1.putExtra("menu", menu);
				startActivity(nextpage1);
			};
		});

	}

}
