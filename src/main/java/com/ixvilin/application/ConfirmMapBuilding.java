/*
 * Lists building entries passed in by the caller and returns the one tapped, together with payment
 * fields for the next step. The rows come from the parallel "idlist" and "viewlist" string arrays,
 * with no database read. onStart begins the animated chain, where addToList adds a row and
 * animlisten adds the next after each slide-in. Typing filters the labels by substring, ignoring
 * case. A tap returns RESULT_OK with the row id, the passed phone number and type, zero denom and
 * price, and a customer id looked up from viewlist.
 */
package com.ixvilin.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;

public class ConfirmMapBuilding extends FragmentActivity
{
	private int posmenu = 0;

	private String type = "";
	private String phonenumber;

	/**
	 * viewlist holds the shown labels and idlist the matching ids, read at the same index. Both
	 * come from the launching intent.
	 */
	private String[] viewlist;
	private String[] idlist;
	private EditRoboto search = null;
	private LinearLayout list = null;

	private Animation.AnimationListener animlisten = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation)
		{
			posmenu++;
			addToList(true);
		}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	};

	@Override public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
        super.onBackPressed();
	}

	@Override public void finish()
	{
		super.finish();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);    			
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.overridePendingTransition(R.anim.activity_inright, R.anim.activity_out);

        super.onCreate(savedInstanceState);

		idlist = getIntent().getStringArrayExtra("idlist");
		viewlist = getIntent().getStringArrayExtra("viewlist");
		type = getIntent().getStringExtra("type");
		phonenumber = getIntent().getStringExtra("phonenumber");

		View app = LayoutInflater.from(this).inflate(R.layout.confirmmapbuilding, null);
		setContentView(app);

		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageButton btnSlide=(ImageButton)tabBar.findViewById(R.id.button_left_menu);
		btnSlide.setOnClickListener(new View.OnClickListener(){
		    
		    public void onClick(View v){
		    	onBackPressed();
		    }});

		ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
		if (type.startsWith("FOOD"))
			imgheader.setImageResource(R.drawable.ic_hd_food);
		else
			imgheader.setImageResource(R.drawable.ic_hd_bill);

		TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		titleheader.setText(getIntent().getStringExtra("msg"));

		search = (EditRoboto)app.findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s)
			{
				if (list.getChildCount() > 0)
					list.removeAllViews();

				posmenu = 0;
				// Lowercases the query and each label, then re-adds matching rows at once with no
				// animation.
				while(posmenu < viewlist.length) {
					if (search.getText().length() == 0)
						addToList(false);
					else {
						String keyword = search.getText().toString().toLowerCase();
						String listview = viewlist[posmenu].toLowerCase();
						if (listview.contains(keyword))
							addToList(false);
					}

					posmenu++;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
 		list = (LinearLayout)app.findViewById(R.id.listscreen);
    }

	protected void onStart()
	{
		super.onStart();

		// posmenu is neither reset nor the list cleared here. A first start begins at row 0. Once
		// the chain or a search has moved posmenu to the end, later starts add nothing and the
		// shown rows stay.
		addToList(true); 
	}

	private void addToList(boolean withanim)
	{
		if (posmenu < viewlist.length) {
			View convertView = LayoutInflater.from(this).inflate(R.layout.layout_listitem2, null);
			convertView.setTag(idlist[posmenu]);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View convertView)
				{
					String idslctd = (String)convertView.getTag();
					Intent intent = new Intent();
					intent.putExtra("idslctd", idslctd);
					intent.putExtra("phonenumber", phonenumber);
					// Denomination and price are fixed at "0" for this pick.
					intent.putExtra("denom", "0");
					intent.putExtra("price", "0");
					intent.putExtra("type", type);
					// The id must parse as an integer. A negative id sends an empty customer id.
					// Otherwise the id is an index into viewlist, so id "2" sends the label at
					// index 2.
					if (Integer.valueOf(idslctd) < 0)
						intent.putExtra("customerid", "");
					else
						intent.putExtra("customerid", viewlist[Integer.valueOf(idslctd)]);

					setResult(RESULT_OK, intent);
					finish();
				}
			});

			TextRoboto menutext = (TextRoboto) convertView.findViewById(R.id.itemtext);
			menutext.setText(viewlist[posmenu]);
			list.addView(convertView);

			if (withanim) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_inright);
				animation.setAnimationListener(animlisten);
				convertView.startAnimation(animation);
			}
		}
	}
}
