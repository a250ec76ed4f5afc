/*
 * Shows one gift product passed in as the "menu" extra: flower header, name, current price, an
 * optional struck-through original price and description. The next button hands the same menu on
 * to Gift2 for ordering.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.graphics.Color;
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
import com.ixvilin.utils.LeftSideMenuActivity;

public class Gift1 extends LeftSideMenuActivity
{
	private MenuParser.Menu menu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
      super.onCreate(savedInstanceState);
      // The launching intent must carry a MenuParser.Menu under "menu"; every view below reads
      // from it.
      menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
      
      showPageWithoutMenu(R.layout.oshop1);
      
      showHeaderZoomable(menu, this);
      
	  ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
	  ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
	  imgheader.setImageResource(R.drawable.head_flower);
	  
	  TextRoboto txtheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
	  txtheader.setText(R.string.homeflower);
	  
	  TextRoboto txtprice1 = (TextRoboto) findViewById(R.id.price1);
	  txtprice1.setText(menu.name);
	  
	  TextRoboto txtprice2 = (TextRoboto) findViewById(R.id.price2);
	  txtprice2.setText(ConvertToRupiah(menu.price));
	  
	  TextRoboto txtprice3 = (TextRoboto) findViewById(R.id.price3);
	  // show the struck-through base price only when it differs from the current price
	  if (menu.baseprice.length() > 0 && !menu.baseprice.equals("0") && !menu.baseprice.equals(menu.price)) {
		  // For example, baseprice "150000" with price "120000" is shown here struck through in
		  // italics. A baseprice that is empty, "0" or equal to price hides this line and turns
		  // the current price white instead.
		  String coret = ConvertToRupiah(menu.baseprice);
	      SpannableString content = new SpannableString(coret);
		  // The span covers the whole formatted string, from index 0 to its length.
		  content.setSpan(new StrikethroughSpan(), 0, coret.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		  txtprice3.setVisibility(View.VISIBLE);
	      txtprice3.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
		  txtprice3.setText(content);
	  } else {
		  txtprice2.setTextColor(Color.WHITE);
		  txtprice3.setVisibility(View.GONE);
	  }
	  
	  TextRoboto desc = (TextRoboto) findViewById(R.id.subtitle);
	  desc.setText(menu.desc);
	  
	  TombolRoboto nextbtn = (TombolRoboto) findViewById(R.id.nextbutton);
	  nextbtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Gift2 receives the same Menu object under the same "menu" key it is read from here.
			Intent intent = new Intent(Gift1.this, Gift2.class);
			intent.putExtra("menu", menu);
			startActivity(intent);
		}
	  });
	}
}
