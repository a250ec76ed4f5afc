/*
 * Lets the user enter a phone number for a top-up, detects the operator from the number's prefix,
 * shows that operator's nominal amounts, and opens Telcopra2Activity with the chosen price and
 * amount. onCreate parses the per-operator price, amount and prefix tables from the menu JSON into
 * parallel arrays that share the operator index curropt. The number can be typed, filled from the
 * saved own number, chosen from the favorite list, or picked from contacts, and each of these
 * except typing is normalized by getstandarnumber. A pick from the nominal list comes back through
 * OnOk, and OnLogined repeats the same launch once a required login completes.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.KeyboardActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Telcopra1Activity extends KeyboardActivity
{
	/**
	 * Comes from the "menu" intent extra; each submenu entry is one operator, and its index
	 * matches the first index of the topup arrays.
	 */
	private MenuParser.Menu menu;
	private LinearLayout layouttelco;
	private TextRoboto opttext;
	/**
	 * Index of the detected operator in menu.submenu and the topup arrays, or -1 when no prefix
	 * matched.
	 */
	private int curropt = -1;
	private String phonenumber = "";
	/**
	 * Index of the chosen nominal within topupamount[curropt], set from OnOk; -1 until one is
	 * chosen.
	 */
	private int position = -1;
	
	/**
	 * Jagged arrays indexed [operator][item]; price and amount come from each submenu's classjson,
	 * and prefixes come from the same-index entry of menu.classjson; all three are nulled together
	 * if any parse fails.
	 */
	private int topupprice[][];
	private String topupamount[][];	// pulsa amount
	private String topupprefix[][];
	
	private void updateoperator()
	{
		if (curropt >= 0)
		{
			String curop = menu.submenu.get(curropt).name;
			opttext.setText(curop);
		}
		else
		{
			opttext.setText("");
		}
	}
	
	/**
	 * Strips non-digits, drops a leading 62 country code and adds a leading 0, e.g. "+62 812-345"
	 * becomes "62812345", then "812345", then "0812345"; null or digit-less input gives "".
	 */
	private String getstandarnumber(String phonenumber)
	{
		String mdn;
		if (phonenumber == null)
			return "";
		
		mdn = phonenumber.replaceAll("[^0-9]", "");
		if (mdn.startsWith("62"))
			mdn = mdn.substring(2);
		if (mdn.length() <= 0)
			return "";
		if (mdn.startsWith("0") != true)
			mdn = "0" + mdn;
		
		return mdn;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        menu = (MenuParser.Menu) bundle.get("menu");

		showPageWithoutMenu(R.layout.telcopra1);
		
		// Prefilled from the last transaction and written to the edit box only at the end of
		// onCreate, after the prefix tables and watcher exist.
		phonenumber = IxviLinApp.lastTrx.customer_id;
		
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_phone);

		TextRoboto titleheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);		
		titleheader.setText(R.string.hometopup);
		
		TextRoboto title = (TextRoboto) findViewById(R.id.idtitle);
		title.setText(R.string.hint_enterphoneformat);

		editbox = (EditRoboto) findViewById(R.id.telp);
		opttext = (TextRoboto) findViewById(R.id.operator);

		openCustomKeyboard();
		editbox.setOnTouchListener(new View.OnTouchListener() {
		   @Override
		        public boolean onTouch(View v, MotionEvent event) 
		   {
		            // Returning true consumes the touch, so only focusability changes here.
		            editbox.setFocusable(true);
		            return true;
		      }
		});
		
		layouttelco = (LinearLayout) findViewById(R.id.layouttelco);
		layouttelco.setOnTouchListener(new View.OnTouchListener() {
			   @Override
			        public boolean onTouch(View v, MotionEvent event) 
			   {
					        // Tapping the source overlay hides it; the button below shows it
					        // again.
					        layouttelco.setVisibility(View.GONE);
			            return true;
			      }
			});
		
		ImageButton buttonfav = (ImageButton) findViewById(R.id.btnFavorit);
		buttonfav.setOnClickListener(new View.OnClickListener()
    			{
    				public void onClick(View v)
    				{
    					layouttelco.setVisibility(View.VISIBLE);
    				}
    			});
		
		try {
			int i, optcount;
			optcount = menu.submenu.size();
			JSONArray data = new JSONArray(menu.classjson);
			topupprice = new int[optcount][];
			topupamount = new String[optcount][];
			topupprefix = new String[optcount][];
			for (i = 0; i < optcount; i++)
			{
				JSONArray cj2 = new JSONArray(menu.submenu.get(i).classjson);
				topupprice[i] = new int[cj2.length()];
				topupamount[i] = new String[cj2.length()];
				for (int c = 0; c < cj2.length(); c++) 
				{
				    JSONObject itm = cj2.getJSONObject(c);
				    topupprice[i][c] = itm.getInt("price");
				    topupamount[i][c] = itm.getString("amount");
				}
				
				// getJSONObject throws JSONException if menu.classjson has fewer entries than
				// submenu, which lands in the catch below.
				JSONObject obj = data.getJSONObject(i);
				cj2 = obj.getJSONArray("prefix");
				topupprefix[i] = new String[cj2.length()];
				for (int c = 0; c < cj2.length(); c++) 
				{
				    topupprefix[i][c] = cj2.getString(c);
				}
			}
		} catch (JSONException e) {
			// With all tables null the watcher never sets curropt, so the next button reports an
			// invalid operator.
			topupprice = null;
			topupamount = null;
			topupprefix = null;
		}

		editbox.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		// pick the operator whose prefix matches the typed number
		editbox.addTextChangedListener(new TextWatcher()
		{
			// Compares the raw text, not a normalized number; operators are scanned in submenu
			// order and the first prefix hit wins, e.g. with "0812" under operator 0 and "081"
			// under operator 1, "08123" selects 0; no hit resets curropt to -1.
			public void afterTextChanged(Editable s)
			{
				int i;
				phonenumber = editbox.getText().toString();
				if (topupprefix != null)
				{
					int newopt = -1;
					for (i = 0; i < menu.submenu.size(); i ++)
					{
						int len = topupprefix[i].length;
						for (int n = 0; n < len; n ++)
						{
							if (phonenumber.startsWith(topupprefix[i][n]))
							{
								newopt = i;
								break;
							}
						}
						if (newopt != -1)
						{
							break;
						}
					}
					curropt = newopt;
					updateoperator();
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

		TextRoboto mynumber = (TextRoboto) findViewById(R.id.mynumber);
		mynumber.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Uses the "phone" preference, or "" when unset, which leaves the box empty.
				String mn = PreferenceManager.getDefaultSharedPreferences(Telcopra1Activity.this).getString("phone", "");
				editbox.setText(getstandarnumber(mn));
				editbox.setSelection(editbox.getText().length());
				layouttelco.setVisibility(View.GONE);
			}
		});
			
		TextRoboto favorit = (TextRoboto) findViewById(R.id.favorit);
		favorit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					ShowFavoritList(getResources().getString(R.string.hometopup));
					layouttelco.setVisibility(View.GONE);
				}
			});
			
		TextRoboto phonebook = (TextRoboto) findViewById(R.id.phonebook);
		phonebook.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK,android.provider.ContactsContract.Contacts.CONTENT_URI);
				    // Request code 20 is the one onActivityResult handles.
				    startActivityForResult(intent, 20);
				    layouttelco.setVisibility(View.GONE);
				}
			});
		
		TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener()
    			{
    				@Override
    				public void onClick(View v)
    				{
						IxviLinApp.showhome = 2;
    					finish();
    				}
    			});

		TombolRoboto nextbtn = (TombolRoboto) findViewById(R.id.nextbutton);
		nextbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in order: empty shows a red hint, fewer than 7 characters shows a
				// dialog (e.g. "08123"), no detected operator shows a dialog, and only then is the
				// nominal list built.
				if (editbox.length() == 0)
				{
					editbox.requestFocus();
					editbox.setHintTextColor(Color.RED);
				}
				else if (editbox.length() < 7)
				{
					String resp = getResources().getString(R.string.input_validcustid);
					ShowDialogRespon(resp, 7);
				}
				else if (curropt < 0)
				{
					opttext.setText("invalid operator");
					String resp = getResources().getString(R.string.input_validcustid);
					ShowDialogRespon(resp, 7);
				}
				else
				{
					phonenumber = editbox.getText().toString();
					String nomid[], nomstr[];
					if (topupamount != null)
					{						
						nomid = new String[topupamount[curropt].length];
						nomstr = new String[topupamount[curropt].length];
						for (int i = 0; i < topupamount[curropt].length; i++)
						{
							// Each id is the item's index as text; it returns as arg2 of OnOk with
							// "N" and becomes position.
							nomid[i] = String.valueOf(i);
							nomstr[i] = ConvertToRupiah(topupamount[curropt][i]);
						}
					}
					else
					{
						nomid = new String[1];
						nomstr = new String[1];						
						nomid[0] = "-1";
						nomstr[0] = getResources().getString(R.string.str_nolist);
					}
					
					position = -1;
					ShowNominalList(nomid, nomstr);					
				}
			}
		});
		
		// Setting the text fires the watcher, so the prefilled number immediately selects an
		// operator.
		editbox.setText(getstandarnumber(phonenumber));
		editbox.setSelection(editbox.getText().length());
	}

	/**
	 * Back first closes the source overlay if it is showing, and only leaves the screen when it is
	 * hidden.
	 */
	public void onBackPressed()
	{
		if (layouttelco != null)
		{
			if (layouttelco.getVisibility() == View.VISIBLE)
			{
				layouttelco.setVisibility(View.GONE);
			}
			else
			{
				super.onBackPressed();
			}
		}
		else
		{
			super.onBackPressed();
		}
		return;
	}
	
	/**
	 * "F" takes a favorite entry containing the separator and keeps only its digits; "N" parses
	 * the nominal index, where a negative value such as "-1" does nothing and a non-numeric value
	 * throws. The base handler runs in every case.
	 */
	public void OnOk(String arg1, String arg2, String arg3)
	{
		if ((arg1 != null) && 
				(arg1.length() > 0))
		{
			if ((arg2 != null) && 
				(arg2.length() > 0))
			{
				if((arg1.equalsIgnoreCase("F")) &&
						(arg2.indexOf(IxviLinApp.favseparator) >=0))
				{
						editbox.setText(getstandarnumber(arg2));
					editbox.setSelection(editbox.getText().length());
				}
				else if(arg1.equalsIgnoreCase("N"))
				{
					position = Integer.valueOf(arg2);
					if (position >= 0)
					{
						if(haveNetworkConnection()) 
						{
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Telcopra1Activity.this);
							// When not logged in, the login dialog is shown and OnLogined later
							// launches with the curropt and position stored here.
							if (IxviLinApp.isLogin(sp) == false)
							{
								ShowDialogLogin();
							}
							else
							{
								Intent i = new Intent(this, Telcopra2Activity.class);
								i.putExtra("menu", menu);
								i.putExtra("phone", phonenumber);
								i.putExtra("opt", curropt);
								i.putExtra("price", topupprice[curropt][position]);
								i.putExtra("amount", topupamount[curropt][position]);
								startActivity(i);
							}
						}
						else
						{
							ShowDialogRespon(getResources().getString(R.string.error_network), 1);
						} 
					}
				}
			}
		}
		super.OnOk(arg1, arg2, arg3);
	}	

	/**
	 * Handles the contact picker started with request code 20; other results go to the base class.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if ((requestCode == 20) && 
			(resultCode == RESULT_OK))
		{
			Uri contactData = intent.getData();
			Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
			if (cursor.moveToFirst())
			{
				String contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

				String hasPhone = cursor.getString(cursor.getColumnIndex("has_phone_number"));

				// has_phone_number is read as text and parsed; zero or less means the contact has
				// no number.
				int jumlahnomor = Integer.parseInt(hasPhone);

				if (jumlahnomor <= 0)
				{
					ShowDialogRespon(getResources().getString(R.string.str_nophone), 7);
				}
				else
				{
					Cursor phones = getContentResolver().query(
													ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
													"contact_id = ?", 
													new String[] { contactId }, null);
					// Takes the first number of at least 4 characters and stops; shorter or null
					// numbers are skipped.
					while (phones.moveToNext())
					{
						String phoneNumber;
						phoneNumber = phones.getString(phones.getColumnIndex("data1"));
						
						if ((phoneNumber != null) && 
							(phoneNumber.length() >= 4))
						{
							editbox.setText(getstandarnumber(phoneNumber));
							editbox.setSelection(editbox.getText().length());
							break;
						}
					}
					phones.close();
				}
			}
			cursor.close();
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	/**
	 * Repeats the launch from OnOk and relies on curropt and position still holding the values set
	 * before the login dialog.
	 */
	public void OnLogined() 
	{
		Intent i = new Intent(this, Telcopra2Activity.class);
		i.putExtra("menu", menu);
		i.putExtra("phone", phonenumber);
		i.putExtra("opt", curropt);
		i.putExtra("price", topupprice[curropt][position]);
		i.putExtra("amount", topupamount[curropt][position]);
		startActivity(i);
		
		super.OnLogined();
	}
}
