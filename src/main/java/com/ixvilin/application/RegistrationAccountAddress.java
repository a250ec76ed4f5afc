/*
 * Shows, as a screen without the side menu, the user's saved addresses, which are kept as
 * favourites in the local database under the address category, and lets the user add, edit and
 * delete them through an inline form. Each entry is stored as one string: address, then
 * IxviLinApp.zipseparator, then zip. refreshlist rebuilds both the visible rows and adlist from
 * the database, and RegistrationSender later reads adlist to send the Home and Office addresses
 * with the profile. Deletes go through a confirmation dialog whose OnOk callback removes the row
 * and calls refreshlist again. SwipeDetector slides a row's main view sideways to expose delete or
 * edit controls.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.utils.LeftSideMenuActivity;

import java.util.ArrayList;

public class RegistrationAccountAddress extends LeftSideMenuActivity {

	private View textlayout = null;
	private View actionlayout = null;
	private EditRoboto editsubj = null;
	private EditRoboto editaddr = null;
	private EditRoboto editcity = null;
	private EditRoboto editprovince = null;
	private EditRoboto editzip = null;
	private View layouteditaddress = null;
	private ArrayList<AddressItem> adlist=new ArrayList<AddressItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPageWithoutMenu(R.layout.addressform);

		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		((ImageView) tabBar.findViewById(R.id.imgheader)).setImageResource(R.drawable.ic_hd_address);
		((TextRoboto) tabBar.findViewById(R.id.titleheader)).setVisibility(View.GONE);
		ImageButton rightimg = (ImageButton) tabBar.findViewById(R.id.button_right_menu);
		rightimg.setImageResource(R.drawable.ic_add);
		// This listener reads layouteditaddress and the edit fields, which are only assigned
		// further down; that works because it runs on a click, after onCreate has finished.
		rightimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any row whose action controls are open is first returned to its text view, the
				// same way onBackPressed does it.
				if (textlayout != null && actionlayout != null) {
					textlayout.setVisibility(View.VISIBLE);
					actionlayout.setVisibility(View.GONE);
					textlayout = null;
					actionlayout = null;
				}
				// A fresh item with empty name and number marks the form as a new entry; the save
				// handler passes these empty values as the previous name and number.
				AddressItem sitem=new AddressItem();
				sitem.name="";
				sitem.number="";
				layouteditaddress.setTag(sitem);
				layouteditaddress.setVisibility(View.VISIBLE);
				editsubj.setText("");
				editsubj.setClickable(true);
				editsubj.setEnabled(true);
				editsubj.setFocusable(true);
				editsubj.setFocusableInTouchMode(true);
				editaddr.setText("");
				editcity.setText("");
				editprovince.setText("");
				editzip.setText("");
			}
		});
		TombolRoboto btnsubmit = (TombolRoboto) findViewById(R.id.submit);
		layouteditaddress = app.findViewById(R.id.layouteditaddress);
		editsubj = (EditRoboto) layouteditaddress.findViewById(R.id.sbj);
		editaddr = (EditRoboto) layouteditaddress.findViewById(R.id.adr);
		editaddr.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		editcity = (EditRoboto) layouteditaddress.findViewById(R.id.city);
		editcity.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		editprovince = (EditRoboto) layouteditaddress.findViewById(R.id.province);
		editprovince.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		editzip = (EditRoboto) layouteditaddress.findViewById(R.id.zip);
		editzip.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		TombolRoboto btncnl = (TombolRoboto) layouteditaddress.findViewById(R.id.cancel);
		btncnl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				layouteditaddress.setVisibility(View.GONE);
				hideKeyboard();
			}
		});
		TombolRoboto btnsave = (TombolRoboto) layouteditaddress.findViewById(R.id.save);
		btnsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only subject, address and zip are required, but all five hints turn red so the
				// form looks uniformly flagged.
				if (editsubj.length() == 0 || editaddr.length()==0 || editzip.length()==0) {
					editsubj.setHintTextColor(Color.RED);
					editaddr.setHintTextColor(Color.RED);
					editcity.setHintTextColor(Color.RED);
					editprovince.setHintTextColor(Color.RED);
					editzip.setHintTextColor(Color.RED);
					ShowDialogRespon(getResources().getString(R.string.form_empty_warning),7);
					return;
				}
				// The tag is either the empty item from the add button or the row item from the
				// edit button, so updatefavourite gets the entry's previous name and number next
				// to the new values. City and province are not part of the stored string.
				AddressItem sitem=(AddressItem)layouteditaddress.getTag();
				MSakudb mdb = MSakudb.instance();
				mdb.open();
				mdb.updatefavourite(editsubj.getText().toString(), editaddr.getText().toString()+IxviLinApp.zipseparator+editzip.getText().toString(), sitem.name, sitem.number, "0", "0",getResources().getString(R.string.str_address),"");
				mdb.close();
				// Rebuilding the list also refreshes adlist, which the back-press sender reads.
				refreshlist();
				layouteditaddress.setVisibility(View.GONE);
				hideKeyboard();
			}
		});		
		refreshlist();
	}

	/**
	 * Clears the rows and adlist, then reads one row per cursor record, with column 0 as the label
	 * and column 1 as the combined address string. Each item is attached as a tag to its delete
	 * and edit areas, so their shared listeners know which entry was tapped. An empty cursor
	 * leaves the list and adlist empty.
	 */
	private void refreshlist() {
		textlayout=null;
		actionlayout=null;
		LinearLayout linear = (LinearLayout) app.findViewById(R.id.listscreen);
		if (linear.getChildCount() > 0) linear.removeAllViews();
		adlist.clear();
		LayoutInflater li = LayoutInflater.from(this);
		MSakudb mdb = MSakudb.instance();
		mdb.openRead();
		Cursor crs = mdb.getfavouritebycategory(getResources().getString(R.string.str_address));
		while (crs.moveToNext()) {
			AddressItem ortem = new AddressItem();
			ortem.name = crs.getString(0);
			ortem.number = crs.getString(1);
			View view = li.inflate(R.layout.addressitem, null);
			view.setTag(ortem);	
			
			RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.adrdelete);
			lay.setTag(ortem);
			lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View a) {					
					AddressItem citem=(AddressItem) a.getTag();
					String msg = getResources().getString(R.string.confirm_delete);
					msg += "\n" + citem.name;
					msg += "\n" + citem.number;
					// The dialog is given code 5, the entry's number and the address category, the
					// same values OnOk's code-5 branch uses to delete the row.
					ShowDialogDelete(getResources().getString(R.string.str_deleteaddress), msg, R.string.str_ok,R.string.str_cancel, String.valueOf(5), citem.number, getResources().getString(R.string.str_address));				
				}
			});
			lay = (RelativeLayout) view.findViewById(R.id.adredit);
			lay.setTag(ortem);
			lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View a) {					
					AddressItem citem=(AddressItem) a.getTag();
					layouteditaddress.setTag(citem);
					layouteditaddress.setVisibility(View.VISIBLE);
					editsubj.setText(citem.name);
					// Home and Office labels are locked so they cannot be renamed;
					// RegistrationSender finds those two entries by exact label match.
					if (citem.name.equals(getResources().getString(R.string.str_home)) || citem.name.equals(getResources().getString(R.string.str_office))) {
						editsubj.setClickable(false);
						editsubj.setEnabled(false);
						editsubj.setFocusable(false);	
					} else {
						editsubj.setClickable(true);
						editsubj.setEnabled(true);
						editsubj.setFocusable(true);
						editsubj.setFocusableInTouchMode(true);
						editsubj.setSelection(editsubj.getText().length());
					}	
					// Entries are stored as address, then IxviLinApp.zipseparator, then zip. Every
					// stored entry must contain the separator, because indexOf would return -1 and
					// substring would throw.
					String address=citem.number.substring(0,citem.number.indexOf(IxviLinApp.zipseparator));
					// The +3 skips past the separator, so it assumes the separator is three
					// characters long; non-digits are then stripped, e.g. "12 345" becomes
					// "12345".
					String postalcode=citem.number.substring(citem.number.indexOf(IxviLinApp.zipseparator) + 3).replaceAll("[^0-9]","");
					editaddr.setText(address);
					editzip.setText(postalcode);
				}
			});
			String address=ortem.number.substring(0,ortem.number.indexOf(IxviLinApp.zipseparator));
			// Same split as in the edit handler; the zip shown in the row keeps only digits.
			String postalcode=ortem.number.substring(ortem.number.indexOf(IxviLinApp.zipseparator) + 3);
			postalcode=postalcode.replaceAll("[^0-9]","");

			TextRoboto text = (TextRoboto) view.findViewById(R.id.txtTitle);
			text.setText(ortem.name);
			text = (TextRoboto) view.findViewById(R.id.txtAdr);
			
			// The 30-character filter leaves room for the 24 kept characters plus " ....", 29
			// characters in all.
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(30);
			text.setFilters(FilterArray);
			
			// show the address on one line, shortened to 24 characters
			String oneline = address.replaceAll("(\\r|\\n|\\r\\n)+", "");
			// For example, a 40-character address shows its first 24 characters followed by "
			// ....", while a 24-character one is shown whole.
			if(oneline.length() > 24) 
				text.setText(oneline.substring(0, 24)+ " ....");
			else  text.setText(oneline);
			
			text = (TextRoboto) view.findViewById(R.id.txtZip);
			text.setText(postalcode);

			linear.addView(view);
			adlist.add(ortem);
		}
		crs.close();
		mdb.close();
	}
	
	/**
	 * Each field's window token is passed, so the keyboard is hidden whichever of them had focus.
	 */
	private void hideKeyboard(){
    	InputMethodManager imm = (InputMethodManager)  getSystemService(Service.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(editsubj.getWindowToken(), 0);
    	imm.hideSoftInputFromWindow(editaddr.getWindowToken(), 0);
    	imm.hideSoftInputFromWindow(editzip.getWindowToken(), 0);
    }
		
	@Override
	public void onBackPressed() {
		if (layouteditaddress.getVisibility() == View.VISIBLE) {
			layouteditaddress.setVisibility(View.GONE);
			hideKeyboard();
		} else if (textlayout != null && actionlayout != null) {
			textlayout.setVisibility(View.VISIBLE);
			actionlayout.setVisibility(View.GONE);
			textlayout = null;
			actionlayout = null;
		} else {		
			if(haveNetworkConnection()){
				RegistrationSender rsd=new RegistrationSender();
				rsd.execute();
			}
			super.onBackPressed();
		}
	}
	
	@Override
	public void OnOk(String code, String trxid, String from) {
		// A non-numeric, non-empty code makes Integer.parseInt throw NumberFormatException. Code 0
		// returns RESULT_OK to the caller and finishes; code 5 is the delete confirmation.
		if (code != null && code.length()>0 && Integer.parseInt(code)==0) {
			setResult(Activity.RESULT_OK);
			finish();
		} else if (code != null && code.length()>0 && Integer.parseInt(code)==5) {
			MSakudb mdb = MSakudb.instance();
			mdb.open();
			mdb.deletefavourite(trxid,from); //number, category
			mdb.close();
			refreshlist();
		}
		// The parent handler runs for every code, after the local handling.
		super.OnOk(code, trxid, from);
	}
	
	/**
	 * Uploads the stored profile plus the Home and Office addresses. The result is not inspected;
	 * onPostExecute only hides the progress dialog.
	 */
	class RegistrationSender extends AsyncTask<String, Integer, CheckRegistration> {
		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_saving));
		}

		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
		}

		@Override
		protected CheckRegistration doInBackground(String... params) {
			String session,phonenumber,fname,lname,idcard,gender,bday,email,ziphome,zipoffice;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RegistrationAccountAddress.this);
			session=prefs.getString("session", "");
			phonenumber = prefs.getString("phone", "");
			fname = prefs.getString("fname", "");
			lname = prefs.getString("lname", "");
			idcard = prefs.getString("idcard", "");
			gender = prefs.getString("gender", "");
			bday = prefs.getString("bday", "");
			email = prefs.getString("email", "");
			// Normalises the phone number to an international form without a plus sign, e.g.
			// "0812…" becomes "62812…" and "+62812…" becomes "62812…".
			if (phonenumber.startsWith("0")) {
				phonenumber = "62" + phonenumber.substring(1);
			}
			if (phonenumber.startsWith("+")) {
				phonenumber = phonenumber.substring(1);
			}
			String home="",office="";
			ziphome="";
			zipoffice="";
			// If several entries carry the same label, the last one in adlist wins. Labels that
			// are neither Home nor Office are skipped, and a missing one leaves its address and
			// zip empty.
			for(int a=0;a<adlist.size();a++){
				AddressItem akk=adlist.get(a);
				if(akk.name.equals(getResources().getString(R.string.str_home))){
					home=akk.number.substring(0,akk.number.indexOf(IxviLinApp.zipseparator));
					// Unlike the displayed zip, this value is sent as stored, without stripping
					// non-digits.
					ziphome=akk.number.substring(akk.number.indexOf(IxviLinApp.zipseparator) + 3);
				}else if(akk.name.equals(getResources().getString(R.string.str_office))){
					office=akk.number.substring(0,akk.number.indexOf(IxviLinApp.zipseparator));
					zipoffice=akk.number.substring(akk.number.indexOf(IxviLinApp.zipseparator) + 3);
				}
			}
			CheckRegistration cregs = new CheckRegistration(RegistrationAccountAddress.this);
			cregs.updateBiodata(session, fname, lname, idcard, gender, email, phonenumber, home, office, bday, ziphome, zipoffice);
			return cregs;
		}
	}

	/**
	 * name is the label shown as the row title; number holds the combined address-and-zip string.
	 */
	private class AddressItem {
		String name = "", number = "";
		String amount = "";
	}
	
	/**
	 * Holds the views of one swipeable row: mainView is moved through its margins, and imgedel and
	 * imgedit are switched clickable depending on which side is exposed.
	 */
	public static class RegisterObjectHolder {
		public LinearLayout mainView;
		public RelativeLayout shareView ;
		public RelativeLayout deleteView;
		public ImageView imgedel ;
		public ImageView imgedit ;
	}
	
	/**
	 * Tracks a horizontal drag on a row. The row follows the finger while it moves, then on
	 * release snaps right, back to centre, or left, depending on how far it travelled.
	 */
	public class SwipeDetector implements View.OnTouchListener {
		    private int MIN_DISTANCE = 150;
		    private int MIN_LOCK_DISTANCE = 30; //disallow motion intercept
		    private boolean motionInterceptDisallowed = false;
		    private float downX, upX;
		    RegisterObjectHolder holder;
		    
		    
		    /**
		     * screen() is called here so the thresholds match the display width before any touch
		     * arrives.
		     */
		    public SwipeDetector(RegisterObjectHolder h) {
		    	holder=h;
		    	screen();
			}
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
		        float kill=event.getX()-downX ;
		        System.out.println("kill"+kill);
		        switch(event.getAction()) {
		        case MotionEvent.ACTION_DOWN: {
		            downX = event.getX();
		            return true;
		        }
		        case MotionEvent.ACTION_MOVE: {
		            upX = event.getX();
		            // The view is offset by the negated delta, so it follows the finger; dragging
		            // 80 px right gives deltaX -80, and swipe(80) sets a left margin of 80 and a
		            // right margin of -80.
		            float deltaX = downX - upX;
		            //horizontal movement detected, lock it
		            if(Math.abs(deltaX) > MIN_LOCK_DISTANCE
		                && !motionInterceptDisallowed) {
		                motionInterceptDisallowed = true;
		            }
		            //animate swipe action
		            swipe( (int)-deltaX);
		            return true;
		        }
		        case MotionEvent.ACTION_UP: {
		            upX = event.getX();
		            // With MIN_DISTANCE 150, a drag of +200 snaps right and enables delete, +100
		            // or -100 returns to centre, and -200 snaps left and enables edit. Exactly
		            // +150 is neither greater nor smaller, so it falls into the left snap.
		            float deltaX = upX - downX;
		            System.out.println("CHECK"+deltaX);
		            //long distance swipe, so let's finish the action for user
		            if(deltaX > MIN_DISTANCE ){
		            	System.out.println("swip1"+deltaX);
		            	swipe(MIN_DISTANCE);
		            	holder.imgedel.setClickable(true);
		            	holder.imgedit.setClickable(false);
		            }
		            //short swipe, so move the item back to the center
		            else if (Math.abs(deltaX) < MIN_DISTANCE ){
		            	System.out.println("swipcenter"+deltaX);
		            	swipecenter(0);
		            	holder.imgedel.setClickable(false);
		            	holder.imgedit.setClickable(false);
		            }
		            else {
		            	System.out.println("swip2"+deltaX);
		            	swipe2(MIN_DISTANCE);
		            	holder.imgedel.setClickable(false);
		            	holder.imgedit.setClickable(true);
	            	
		            }
		            //set the listener free
		            motionInterceptDisallowed = false;
		            return true;
		        }
		        case MotionEvent.ACTION_CANCEL: {
		            // A cancelled gesture is not consumed and the row keeps its current margins.
		            return false;
		        }
		        }
		        return true;
		    }
			private void swipe(int distance){
		    View animationView= holder.mainView;
		    RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) animationView.getLayoutParams();
	
		    // Opposite margins shift the view right by distance without changing its width.
		    params.rightMargin= -distance;
		    params.leftMargin = distance;
	
		    animationView.setLayoutParams(params);
			}
			private void swipecenter(int distance){
			    View animationView= holder.mainView;
			    RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) animationView.getLayoutParams();
		
			    params.rightMargin= distance;
			    params.leftMargin = distance;
		
			    animationView.setLayoutParams(params);
				}
			private void swipe2(int distance){
			    View animationView= holder.mainView;
			    RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) animationView.getLayoutParams();
		
			    params.rightMargin= distance;
			    params.leftMargin = -distance;
		
			    animationView.setLayoutParams(params);
				}

			/**
			 * Displays narrower than 500 px use a 150 px snap threshold, wider ones 300 px; the
			 * lock distance stays 30 px in both cases.
			 */
			public void screen(){
				Display display=getWindowManager().getDefaultDisplay();
				Point size=new Point();
				display.getSize(size);
				int width=size.x;
				int height=size.y;
				if(width < 500){
					MIN_DISTANCE = 150;
					MIN_LOCK_DISTANCE = 30;
				}else{
					MIN_DISTANCE = 300;
					MIN_LOCK_DISTANCE = 30;
				}
			}
			
		}
	
	


}
