/*
 * Lists saved favourites for one of four categories, lets the user switch category, and lets any
 * row be expanded to edit or delete it. Each category view carries its category string as its tag;
 * refreshlist marks the chosen one in viewselected, queries MSakudb for that category and rebuilds
 * the rows through createlistfromitem. Expanding a row stores its text and action layouts in
 * textlayout and actionlayout, so the next expand, a button press or a back press can collapse it.
 * Editing fills the layouteditfavorit overlay and tags it with the row's FavItem, which the save
 * button reads back. Deleting goes through a confirmation dialog whose answer reaches OnOk with
 * code 9.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.LeftSideMenuActivity;

public class Favourite extends LeftSideMenuActivity
{
	private View viewcat1;
	/**
	 * Views of the single expanded row. Both are set together on expand and nulled together on
	 * collapse or list rebuild, and onBackPressed treats both being non-null as a row being open.
	 */
	private View textlayout = null;
	private View actionlayout = null;
	/**
	 * Chosen category view, whose tag is the category string used for queries, updates, new
	 * entries and delete dialogs. It is first set in onStart, so any later click that reads its
	 * tag finds it set.
	 */
	private View viewselected = null;
	private EditRoboto editname = null;
	private EditRoboto editnumb = null;
	private EditRoboto editamount = null;
	/**
	 * Edit overlay; while it is open, its tag holds the FavItem being edited.
	 */
	private View layouteditfavorit = null;
	
	@Override
	public void onCreate (Bundle savedinstance)
	{
		super.onCreate(savedinstance);
		showPageWithoutMenu(R.layout.favourite);		
		ViewGroup v = (ViewGroup) app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView) v.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.ic_hd_favorite);
		TextRoboto title = (TextRoboto) v.findViewById(R.id.titleheader);
		title.setText(R.string.menu_favorite);
		ImageButton leftimg = (ImageButton) v.findViewById(R.id.button_left_menu);
		leftimg.setVisibility(View.GONE);
		ImageButton rightimg = (ImageButton) v.findViewById(R.id.button_right_menu);
		rightimg.setImageResource(R.drawable.ic_add);
		rightimg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				Intent i = new Intent(Favourite.this, AddFavourite.class);
				// The add screen learns the selected category through the "kategori" extra.
				i.putExtra("kategori", viewselected.getTag().toString());
				startActivity(i);
			}
		});

		// refreshlist compares view tags against these same string resources, so the tags and
		// those comparisons must use the same strings.
		View viewcat = app.findViewById(R.id.favcat1);
		viewcat.setTag(getResources().getString(R.string.chattopup));
		viewcat.setOnClickListener(new OnCategoryClicked());
		
		viewcat = app.findViewById(R.id.favcat2);
		viewcat.setTag(getResources().getString(R.string.chatbillpayment));
		viewcat.setOnClickListener(new OnCategoryClicked());

		viewcat = app.findViewById(R.id.favcat3);
		viewcat.setTag(getResources().getString(R.string.chattravel));
		viewcat.setOnClickListener(new OnCategoryClicked());

		viewcat = app.findViewById(R.id.favcat4);
		viewcat.setTag(getResources().getString(R.string.chatfood));
		viewcat.setOnClickListener(new OnCategoryClicked());
		
		layouteditfavorit = app.findViewById(R.id.layouteditfavorit);
		
		editname = (EditRoboto) layouteditfavorit.findViewById(R.id.favname);
		editname.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		
		editnumb = (EditRoboto) layouteditfavorit.findViewById(R.id.favnumber);
		editnumb.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		
		editamount = (EditRoboto) layouteditfavorit.findViewById(R.id.favamount);
		editamount.setHintTextColor(getResources().getColor(R.color.editbox_inact));

		TombolRoboto cancel = (TombolRoboto) layouteditfavorit.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				layouteditfavorit.setVisibility(View.GONE);
				hideKeyboard();
			}
		});

		TombolRoboto savebtn = (TombolRoboto) layouteditfavorit.findViewById(R.id.save);
		savebtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				// Name and number are required and amount is optional. On failure both hints turn
				// red, dialog code 7 is shown and the overlay stays open.
				if (editname.length() == 0 || editnumb.length() == 0)
				{
					editname.setHintTextColor(Color.RED);
					editnumb.setHintTextColor(Color.RED);
					ShowDialogRespon(getResources().getString(R.string.form_empty_warning), 7);
				}
				else
				{
					// The FavItem tagged on the overlay by the edit button supplies the original
					// name, number and menuid. These are passed after the new name and number, so
					// the update receives both the old and the edited values; the amount text is
					// passed twice.
					FavItem selitem = (FavItem) layouteditfavorit.getTag();

					MSakudb Db = MSakudb.instance();
					Db.open();
					Db.updatefavourite(
							editname.getText().toString(),
							editnumb.getText().toString(),
							selitem.name,
							selitem.number,
							editamount.getText().toString(),
							editamount.getText().toString(),
							(String) viewselected.getTag(),
							selitem.menuid
						);
					Db.close();

					// Rebuilding the current category makes the row show the saved values.
					refreshlist(viewselected);
					layouteditfavorit.setVisibility(View.GONE);
					hideKeyboard();
				}
			}
		});
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Every start, including a return from the add screen, shows the first category again and
		// closes the edit overlay.
		View viewcat = app.findViewById(R.id.favcat1);
		refreshlist(viewcat);
		layouteditfavorit.setVisibility(View.GONE);
		hideKeyboard();
	}

	private void refreshlist (View view)
	{
		// The old rows are about to be removed, so any stored expanded-row views would be
		// detached. Clearing them keeps onBackPressed from collapsing a row that no longer exists.
		textlayout = null;
		actionlayout = null;

		// On the first call viewselected is null and only the new choice is styled. On later calls
		// the previous category gets the blue background before the new one turns white.
		if (viewselected != null)
		{
			if (getResources().getString(R.string.chattopup).equals(viewselected.getTag()))
			{
				viewselected.setBackground(getResources().getDrawable(R.drawable.ic_smallphonewhite));
			}
			else if (getResources().getString(R.string.chatbillpayment).equals(viewselected.getTag()))
			{
				viewselected.setBackground(getResources().getDrawable(R.drawable.ic_smallbill));
			}
			else if (getResources().getString(R.string.chattravel).equals(viewselected.getTag()))
			{
				viewselected.setBackground(getResources().getDrawable(R.drawable.ic_smalltravel));
			}
			else if (getResources().getString(R.string.chatfood).equals(viewselected.getTag()))
			{
				viewselected.setBackground(getResources().getDrawable(R.drawable.ic_smallfood));
			}
			viewselected.setBackgroundColor(getResources().getColor(R.color.blue_background));
		}

		viewselected = view;
		viewselected.setBackgroundColor(getResources().getColor(R.color.white_background));

		MSakudb Db = MSakudb.instance();
		Db.openRead();

		// createlistfromitem reads columns 0 to 3 of whichever row the cursor is on.
		Cursor c = Db.getfavouritebycategory((String) viewselected.getTag());
		View contentpage = app.findViewById(R.id.contentpage);

		TextRoboto emptylist = (TextRoboto) findViewById(R.id.emptylist);
		LinearLayout list = (LinearLayout) app.findViewById(R.id.listscreen);

		if (list.getChildCount() > 0)
		{
			list.removeAllViews();
		}

		// This first moveToNext chooses between the list and the empty message and adds the first
		// row. The loop below then continues from the second row, so with three rows one is added
		// here and two in the loop.
		if (c.moveToNext())
		{
			contentpage.setVisibility(View.VISIBLE);
			emptylist.setVisibility(View.GONE);
			list.addView(createlistfromitem(c));
		}
		else
		{
			contentpage.setVisibility(View.GONE);
			emptylist.setVisibility(View.VISIBLE);
			emptylist.setText(R.string.str_nolist);
		}

		while (c.moveToNext())
		{
			list.addView(createlistfromitem(c));
		}
		// The cursor and database are closed only after every row has been copied into a FavItem.
		c.close();
		Db.close();
	}

	/**
	 * Runs after each close of the edit overlay, through the window tokens of the name and number
	 * fields.
	 */
	private void hideKeyboard ()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editname.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editnumb.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed ()
	{
		// Back closes one layer at a time: first the edit overlay, then an expanded row's actions,
		// and only then the normal back behaviour.
		if (layouteditfavorit.getVisibility() == View.VISIBLE)
		{
			layouteditfavorit.setVisibility(View.GONE);
		}
		else
		{
			if (textlayout != null && actionlayout != null)
			{
				textlayout.setVisibility(View.VISIBLE);
				actionlayout.setVisibility(View.GONE);
				textlayout = null;
				actionlayout = null;
			}
			else
			{
				super.onBackPressed();
			}
		}
	}

	@Override
	public void OnOk (String code, String first, String second)
	{
		if (code != null && code.length() > 0)
		{
			// Codes must be numeric because parseInt throws otherwise. Only 9, the delete
			// confirmation, is acted on here, and the superclass still receives every code.
			int icode = Integer.parseInt(code);
			if (icode == 9)
			{
				MSakudb Db = MSakudb.instance();
				Db.open();
				// The arguments pass straight through from the dialog. The delete dialog built in
				// createlistfromitem is given the item number and the selected category after its
				// code.
				Db.deletefavourite(
						first,
						second
					);
				Db.close();
				refreshlist(viewselected);
			}
		}
		super.OnOk(code, first, second);
	}

	/**
	 * Holder for one favourite row, kept as a view tag so that click handlers can read the row's
	 * values without another query.
	 */
	private class FavItem
	{
		String name;
		String number;
		String amount;
		String menuid;
	}
	
	private View createlistfromitem(Cursor c)
	{
		FavItem item = new FavItem();
		// Column order is name, number, menuid, amount, which differs from the field order.
		item.name = c.getString(0);
		item.number = c.getString(1);
		item.menuid = c.getString(2);
		item.amount = c.getString(3);

		// Inflated with no parent; refreshlist adds it to the list.
		View v = LayoutInflater.from(this).inflate(R.layout.favouritelist, null);
		v.setTag(item);
		v.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				FavItem item = (FavItem) v.getTag();

				// Only one row is expanded at a time: the previous one is collapsed before this
				// row's layouts are recorded and its actions shown.
				if (textlayout != null && actionlayout != null)
				{
					textlayout.setVisibility(View.VISIBLE);
					actionlayout.setVisibility(View.GONE);
				}
				textlayout = v.findViewById(R.id.textlayout);
				actionlayout = v.findViewById(R.id.actionlayout);
				actionlayout.setVisibility(View.VISIBLE);

				// Delete and edit listeners are attached again on every expand, each tagged with
				// this row's item.
				View fdel = actionlayout.findViewById(R.id.favdelete);
				fdel.setTag(item);
				fdel.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick (View v)
					{
						// The row is collapsed and cleared before the dialog or overlay appears.
						if (textlayout != null && actionlayout != null)
						{
							textlayout.setVisibility(View.VISIBLE);
							actionlayout.setVisibility(View.GONE);
							textlayout = null;
							actionlayout = null;
						}

						// For example, name Home and number 12345 give a message of a line break,
						// Home, a line break and 12345.
						String msg = "";

						FavItem item = (FavItem) v.getTag();
						msg = msg + "\n" + item.name;
						msg = msg + "\n" + item.number;

						// The code "9" is the value OnOk matches to perform the delete.
						ShowDialogDelete(
								getResources().getString(R.string.str_deletefavorite), msg,
								R.string.str_ok, R.string.str_cancel, String.valueOf(9), item.number, (String) viewselected.getTag()
						);
					}
				});

				View fedit = actionlayout.findViewById(R.id.favedit);
				fedit.setTag(item);
				fedit.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick (View v)
					{
						if (textlayout != null && actionlayout != null)
						{
							textlayout.setVisibility(View.VISIBLE);
							actionlayout.setVisibility(View.GONE);
							textlayout = null;
							actionlayout = null;
						}

						FavItem item = (FavItem) v.getTag();

						// Tagging the overlay lets the save button recover the original values
						// after the fields have been changed.
						layouteditfavorit.setTag(item);
						layouteditfavorit.setVisibility(View.VISIBLE);

						editname.setText(item.name);
						editnumb.setText(item.number);
						editamount.setText(item.amount);
					}
				});
			}
		});

		TextRoboto name = (TextRoboto) v.findViewById(R.id.name);
		TextRoboto number = (TextRoboto) v.findViewById(R.id.number);
		TextRoboto amount = (TextRoboto) v.findViewById(R.id.amount);

		name.setText(item.name);
		number.setText(item.number);
		amount.setText(item.amount);

		return v;
	}

	/**
	 * One handler shared by all four category views: it shows the tapped category and discards any
	 * open edit.
	 */
	private class OnCategoryClicked implements OnClickListener
	{
		@Override
		public void onClick (View view)
		{
			refreshlist(view);
			layouteditfavorit.setVisibility(View.GONE);
			hideKeyboard();
		}
	}
}
