/*
 * Shows the caller a list of saved favourites for the category passed in the "cat" extra and
 * returns the one tapped. onStart reads the rows from MSakudb into viewlist, then after a short
 * delay addToList and animlisten draw one row per finished slide-in animation. Typing in the
 * search field rebuilds the list at once, without animation, keeping entries that contain the
 * typed text regardless of case. A tap sets RESULT_OK with the row's full entry in "idslctd". Back
 * sets RESULT_CANCELED.
 */
package com.ixvilin.application;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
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

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.utils.AnimActivity;

import java.util.ArrayList;

public class ConfirmFav extends AnimActivity
{
	/**
	 * Index into viewlist of the row being added. The animated chain and the search rebuild both
	 * advance it.
	 */
	private int posmenu = 0;

	private String category = "";
	/**
	 * Each entry is column 0, IxviLinApp.favseparator and column 1 joined, or a single "no list"
	 * string when the category has no rows. It stays null until the first onStart.
	 */
	private ArrayList<String> viewlist = null;
	private EditRoboto search = null;
	private LinearLayout list = null;

	/**
	 * Each finished slide-in moves to the next entry and adds it with animation. The chain stops
	 * once addToList finds posmenu past the end.
	 */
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

	/**
	 * Hides the soft keyboard opened by the search field, for both a picked row and a back press.
	 */
	@Override public void finish()
	{
		super.finish();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);    			
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		category = getIntent().getStringExtra("cat");

		View app = LayoutInflater.from(this).inflate(R.layout.confirmfav, null);
		setContentView(app);

		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageButton btnSlide=(ImageButton)tabBar.findViewById(R.id.button_left_menu);
		btnSlide.setOnClickListener(new View.OnClickListener(){
		   
		    public void onClick(View v){
		    	onBackPressed();
		    }});

		ImageView tmp = (ImageView)tabBar.findViewById(R.id.imgheader);
		tmp.setImageResource(R.drawable.head_fav);

		TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		if (category.equalsIgnoreCase(getResources().getString(R.string.str_address)))
			titleheader.setText("Buku alamat");
		else
			titleheader.setText(R.string.str_list);

		search = (EditRoboto)app.findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s)
			{
				// Clears the list and walks every entry from index 0. An empty query keeps all of
				// them; otherwise both sides are lowercased, so "ab" matches "xABy".
				if (list.getChildCount() > 0)
					list.removeAllViews();

				posmenu = 0;
				while(posmenu < viewlist.size()) {
					if (search.getText().length() == 0)
						addToList(false);
					else {
						String keyword = search.getText().toString().toLowerCase();
						String listview = viewlist.get(posmenu).toLowerCase();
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

		// The database is read only on the first start, so returning to this screen reuses the
		// cached list.
		if (viewlist == null) {
			viewlist = new ArrayList<String>();

			MSakudb db = MSakudb.instance();
			db.openRead();

			Cursor c = db.getfavouritebycategory(category);
			// The first row is handled apart so that an empty cursor yields the placeholder; the
			// loop below then adds the remaining rows.
			if (c.moveToNext())
				viewlist.add(c.getString(0) + IxviLinApp.favseparator + c.getString(1));
			else
				viewlist.add(getResources().getString(R.string.str_nolist));

			while(c.moveToNext())
				viewlist.add(c.getString(0) + IxviLinApp.favseparator + c.getString(1));

			c.close();
			db.close();
		}

		if (list.getChildCount() > 0)
			list.removeAllViews();

		// The list is cleared first and the first row is added after 200 ms. Its animation starts
		// the chain that adds the rest.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				posmenu = 0;
				addToList(true);
			}
		}, 200);
	}

	/**
	 * Adds the row at posmenu, or does nothing when posmenu is past the end. Only animated rows
	 * start the next step through animlisten.
	 */
	private void addToList(boolean withanim)
	{
		if (posmenu < viewlist.size()) {
			View convertView = LayoutInflater.from(this).inflate(R.layout.layout_listitem, null);
			// The full joined entry, not the displayed text, is what the caller gets back as
			// "idslctd".
			convertView.setTag(viewlist.get(posmenu));
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View convertView)
				{
					String idslctd = (String)convertView.getTag();
					Intent intent = new Intent();
					intent.putExtra("idslctd", idslctd);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

			String text;
			// For the address category only the part before the separator is shown; for example,
			// an entry "A" + separator + "B" displays "A".
			if (category.equalsIgnoreCase(getResources().getString(R.string.str_address))) {
				text = viewlist.get(posmenu);
				// the "no list" placeholder has no separator
				int sep = text.indexOf(IxviLinApp.favseparator);
				if (sep >= 0)
					text = text.substring(0, sep);
			} else
				text = viewlist.get(posmenu);

			TextRoboto menutext = (TextRoboto) convertView.findViewById(R.id.itemtext);
			menutext.setText(text);
			list.addView(convertView);

			if (withanim) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_inright);
				animation.setAnimationListener(animlisten);
				convertView.startAnimation(animation);
			}
		}
	}
}
