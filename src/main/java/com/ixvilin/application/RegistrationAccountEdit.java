/*
 * Shows the signed-in user's profile for editing and sends the changes to the server. Fields are
 * filled from default SharedPreferences in onCreate. The submit button checks the input, copies it
 * into the fname/lname/idcard/gender/bday fields and starts RegistrationSender. That task reads
 * the home and office addresses from MSakudb, posts everything with CheckRegistration and, on
 * success, writes the new values back to the preferences. Dialog callbacks (OnOk, OnLogined) and
 * the gallery result (onActivityResult) feed the gender choice, a retry after re-login and a new
 * avatar path into the same shared fields.
 */
package com.ixvilin.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.RoundedWebImageView;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;

/**
 * Focus changes are routed here so the soft-keyboard handler knows which field must stay visible
 * above the submit button.
 */
public class RegistrationAccountEdit extends LeftSideMenuActivity implements OnFocusChangeListener{
	
	private EditRoboto txtIDcard;
	private TombolRoboto genSpin; 
	private EditRoboto txtDate;
	private EditRoboto txtMonth;
	private EditRoboto txtYear;
	private EditRoboto txtPhone;
	private EditRoboto txtEmail;
	/**
	 * Index into genlist: 0 is male and 1 is female; it is turned into "Male"/"Female" on submit.
	 */
	private int genpos=0;
	
	
	private ScrollView mainscroll;
	private View focusedView;
	private TombolRoboto btnSubmit;
	private RoundedWebImageView imgmenuheader;
	private TextRoboto namemenuheader;
	
	/**
	 * Path of the avatar image; a gallery pick replaces it, and back-press or a success
	 * confirmation saves it to preferences.
	 */
	private String avatar;
	
	/**
	 * These five fields are set by the submit click before the task starts, and are read by the
	 * background thread in doInBackground.
	 */
	private String fname;
	private String lname;
	private String idcard;
	private String gender;
	private String bday;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			// Losing focus does not clear the reference, so the last focused field is kept until
			// another one gains focus.
			focusedView = v;
			
		}
		
	}
	
	
	@Override
	public void OnSoftKeyboardShow(){
		
		
		
		if(focusedView!=null){
			int[] location = { 0, 0 };
			focusedView.getLocationOnScreen(location);
			
			int[] locationbuy={0,0};
			btnSubmit.getLocationOnScreen(locationbuy);

			// Scrolls only when the field's bottom edge plus a 55 px margin lies below the submit
			// button's top. For example, a field at y=600 with height 50 against a button at y=680
			// gives 600+50+55-680 = 25 px of scroll.
			if(location[1]+focusedView.getHeight()+55>locationbuy[1]){
					int heightact=(location[1]+focusedView.getHeight()+55) - locationbuy[1];
					mainscroll.smoothScrollBy(0, heightact);
					
				
			}
			
		}
		super.OnSoftKeyboardShow();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showPageWithoutMenu(R.layout.registrationformedit);
		
		addSoftKeyboardListener();
		app.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Any touch on the page closes the inline name editor and the keyboard; returning
				// false lets the touch still reach the views below.
				layouteditname.setVisibility(View.GONE);
				hideKeyboard();
				return false;
			}
		});
		ViewGroup tabBar=(ViewGroup) app.findViewById(R.id.tabBar);
		ImageView imgheader=(ImageView) tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_edit);
		
		TextRoboto titleheader=(TextRoboto) tabBar.findViewById(R.id.titleheader);
		titleheader.setText(R.string.menu_editprofile);
		
		final SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		
		avatar=prefs.getString("avatar","");
		
		
		imgmenuheader=(RoundedWebImageView) findViewById(R.id.imgmenuheader);
		imgmenuheader.setImageUrl("");
		// The rounded avatar bitmap is cached in IxviLinApp and reused; it is built from the
		// stored avatar path only when no copy exists yet.
		if(IxviLinApp.roundedbmp!=null){
			imgmenuheader.setImageBitmap(IxviLinApp.roundedbmp);
			
		}else
		{
			IxviLinApp.roundedbmp=imgmenuheader.getNewImageBitmap(avatar);
		}
		
		imgmenuheader.setOnClickListener(new ChangeAvatar());
		
		
		
		
		namemenuheader=(TextRoboto) findViewById(R.id.namemenuheader);
		txtIDcard=(EditRoboto) findViewById(R.id.idcard);
		genSpin=(TombolRoboto) findViewById(R.id.spinner);
		txtDate=(EditRoboto) findViewById(R.id.txtdate);
		txtMonth=(EditRoboto) findViewById(R.id.txtmonth);
		txtYear=(EditRoboto) findViewById(R.id.txtyear);
		txtPhone=(EditRoboto)findViewById(R.id.txtPhoneNumber);
		txtEmail=(EditRoboto)findViewById(R.id.txtEmail);
		
		layouteditname=findViewById(R.id.layouteditname);
		
		editname=(EditRoboto) layouteditname.findViewById(R.id.editname);
		editname.setHintTextColor(getResources().getColor(R.color.editbox_inact));
		
		namemenuheader.setText(prefs.getString("fname", "")+" "+prefs.getString("lname", ""));
		namemenuheader.setOnClickListener(editfullname);
		
		ImageView imgedit=(ImageView) findViewById(R.id.imgedit);
		imgedit.setOnClickListener(editfullname);
		
		txtIDcard.setText(prefs.getString("idcard", ""));
		txtIDcard.setOnFocusChangeListener(this);
		
		// Stored gender is "Male" or "Female", so any value starting with "F" selects index 1; a
		// missing value defaults to "M" and index 0.
		genpos=(prefs.getString("gender", "M").startsWith("F"))?1:0;
		genlist=new String[2];
		genlist[0]=getResources().getString(R.string.str_male);
		genlist[1]=getResources().getString(R.string.str_female);
		
		genSpin.setText(genlist[genpos]);
		
		genSpin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The "D" type tag comes back in OnOk, where the chosen index updates genpos.
				ShowDropdownList("D", R.drawable.head_edit, getResources().getString(R.string.str_gender), genlist);
			}
		});
		
		String bd=prefs.getString("bday", "");
		// Birthday is stored as yyyymmdd, so only an 8-character value is split; for example,
		// "19900315" gives day 15, month 03, year 1990.
		if(bd.length()==8){
			txtDate.setText( bd.substring(6,8));
			txtMonth.setText(bd.substring(4,6));
			txtYear.setText(bd.substring(0,4));
		}
		
		txtDate.setOnFocusChangeListener(this);
		txtMonth.setOnFocusChangeListener(this);
		txtYear.setOnFocusChangeListener(this);
		txtDate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Moves focus on automatically once two digits are typed, so the date can be
				// entered day, then month, then year without tapping.
				if(txtDate.getText().length()==2)
					txtMonth.requestFocus();
			}
		});
		txtMonth.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(txtMonth.getText().length()==2)
					txtYear.requestFocus();
			}
		});
		
		txtPhone.setText(prefs.getString("phone", ""));
		// Phone and email are shown read-only; the values actually sent are read from preferences
		// in doInBackground, not from these fields.
		txtPhone.setClickable(false);
		txtPhone.setEnabled(false);
		txtPhone.setFocusable(false);
		
		txtEmail.setText(prefs.getString("email", ""));
		txtEmail.setClickable(false);
		txtEmail.setEnabled(false);
		txtEmail.setFocusable(false);
		
		mainscroll=(ScrollView) findViewById(R.id.mainscroll);
		focusedView=null;
		
		btnSubmit=(TombolRoboto) findViewById(R.id.submit);
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
				fname=namemenuheader.getText().toString().trim();
				// Splits at the first space, so "Ann Lee Smith" becomes first name "Ann" and last
				// name "Lee Smith"; a name with no space gets an empty last name.
				int space=fname.indexOf(" ");
				if(space>0){
					lname=fname.substring(space+1);
					fname=fname.substring(0,space);
					
				}else
					lname="";
				idcard=txtIDcard.getText().toString().trim();
				gender=(genpos==0)?"Male":"Female";
				
				String yy=txtYear.getText().toString().trim();
				String mm=txtMonth.getText().toString().trim();
				String dd=txtDate.getText().toString().trim();
				// Concatenated as yyyymmdd, the same layout onCreate splits; all three parts empty
				// give an empty birthday.
				bday=yy+mm+dd;
				// Both hints turn red together, whichever of the two fields is empty.
				if(txtPhone.length()==0 || txtEmail.length()==0){
					txtPhone.setHintTextColor(Color.RED);
					txtEmail.setHintTextColor(Color.RED);
					ShowDialogRespon(getResources().getString(R.string.form_empty_warning), 7);
					
				}else if(((dd.length()>0) || (mm.length()>0) || (yy.length()>0)) && ((dd.length()!=2) || (mm.length()!=2) || (yy.length()!=4 ) || (Integer.parseInt(dd)<1 || Integer.parseInt(dd)>31) || (Integer.parseInt(mm)<1 || Integer.parseInt(mm)>12) || (Integer.parseInt(yy)<1900 || Integer.parseInt(yy)>2014))){
					ShowDialogRespon(getResources().getString(R.string.fill_valid_bday), 7);
				}else{
					
					if(haveNetworkConnection()){
						RegistrationSender auth=new RegistrationSender();
						auth.execute();
						
						
					}else{
						ShowDialogRespon(getResources().getString(R.string.error_network), 1);
						
					}
					
				}
				
			}
		});

	}
	/**
	 * Runs the profile update off the UI thread. It is started from submit and again from
	 * OnLogined after a re-login.
	 */
	class RegistrationSender extends AsyncTask<String, Integer, CheckRegistration>{

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
			
		}
		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			if(result.getErrorCode()==0){
				// Success passes the error code as its string extra; the dialog's confirmation is
				// expected to come back through OnOk.
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode(),String.valueOf(result.getErrorCode()));
			}
			else if(result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1 || result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2){
				// An expired session opens the login dialog; a successful login reaches OnLogined,
				// which sends the update again with the new session.
				ShowDialogLogin();
			}
			else
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
			
		}
		@Override
		protected CheckRegistration doInBackground(String... arg) {
			
			String home="";
			String office="";
			String ziphome="";
			String zipoffice="";
			// The database is opened for reading only for the address lookup and is closed before
			// the network call.
			MSakudb db=MSakudb.instance();
			db.openRead();
			Cursor c=db.getfavouritebycategory(getResources().getString(R.string.str_address));
			// Only the favourites named home and office are used. For each, the text before
			// IxviLinApp.zipseparator is the address, and the zip code is the digits kept from three
			// characters past the separator's start. If several rows share a name, the last one
			// wins.
			while(c.moveToNext()){
				String name=c.getString(0);
				if(name.equals(getResources().getString(R.string.str_home))){
					String number=c.getString(1);
					home=number.substring(0,number.indexOf(IxviLinApp.zipseparator));
					ziphome = number.substring(number.indexOf(IxviLinApp.zipseparator)+3).replaceAll("[^0-9]","");
				}else if(name.equals(getResources().getString(R.string.str_office))){
					String number=c.getString(1);
					office=number.substring(0,number.indexOf(IxviLinApp.zipseparator));
					zipoffice = number.substring(number.indexOf(IxviLinApp.zipseparator)+3).replaceAll("[^0-9]","");
				}
			}
			c.close();
			db.close();
			
			// Session, phone and email are taken from preferences rather than the screen.
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(RegistrationAccountEdit.this);
			
			String session=prefs.getString("session", "");
			String phone=prefs.getString("phone", "");
			String email=prefs.getString("email", "");
			
			CheckRegistration auth=new CheckRegistration(RegistrationAccountEdit.this);
			auth.updateBiodata(session, fname, lname, idcard, gender, email, phone, home, office, bday,ziphome,zipoffice);
			// Preferences are updated only on success, so a failed request leaves the stored
			// profile unchanged for the next visit.
			if(auth.getErrorCode()==0){
				Editor edit=prefs.edit();
				edit.putString("fname", fname);
				edit.putString("lname", lname);
				edit.putString("idcard", idcard);
				edit.putString("gender", gender);
				edit.putString("bday", bday);
				edit.commit();
				
			}
			return auth;
			
		}
		
	}
	private View layouteditname=null;
	private EditRoboto editname=null;
	
	
	private void hideKeyboard() {
	  InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	  // Any view's window token identifies this window, so editname works even when another field
	  // has focus.
	  inputManager.hideSoftInputFromWindow(editname.getWindowToken(), 0);
	}
	
	private String[] genlist=null;
	
	
	@Override
	public void OnOk(String type, String value, String extra) {
		if(type!=null && type.length()>0){
			// "D" is the gender dropdown tag, and value is the chosen index into genlist.
			if(type.equalsIgnoreCase("D")){
				genpos=Integer.valueOf(value);
				genSpin.setText(genlist[genpos]);
			}else if(Integer.parseInt(type)==0){
				IxviLinApp.roundedbmp=imgmenuheader.getNewImageBitmap(avatar);
				SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
				Editor edit=prefs.edit();
				edit.putString("avatar_local", avatar);
				edit.commit();
				
				setResult(RESULT_OK);
				finish();	
			}
		}
		
		super.OnOk(type, value, extra);
	}
	
	/**
	 * Opens the inline name editor, prefilled with the header name and the cursor at the end. The
	 * cancel and save listeners are attached again on each open.
	 */
	private View.OnClickListener editfullname =new View.OnClickListener() {
		

		@Override
		public void onClick(View v) {
			layouteditname.setVisibility(View.VISIBLE);
			editname.setText(namemenuheader.getText().toString());
			editname.setSelection(editname.getText().length());
			editname.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editname, 0);
			TombolRoboto cancel=(TombolRoboto) findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					layouteditname.setVisibility(View.GONE);
					hideKeyboard();
				}
			});
			TombolRoboto savebtn=(TombolRoboto) findViewById(R.id.save);
			savebtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty name is refused by turning the hint red; otherwise the trimmed text
					// replaces the header name, which submit later splits.
					if(editname.length()==0)
						editname.setHintTextColor(Color.RED);
					else{
						namemenuheader.setText(editname.getText().toString().trim());
						layouteditname.setVisibility(View.GONE);
						hideKeyboard();
					}
				}
			});
		}
	};
	@Override
	public void onBackPressed() {
		
		// Back first closes the open name editor; only a second press leaves the screen.
		if((layouteditname!=null) && (layouteditname.getVisibility()==View.VISIBLE)){
			layouteditname.setVisibility(View.GONE);
			hideKeyboard();
		}else{
			// Leaving rebuilds the cached bitmap and saves the current avatar path, including a
			// newly picked one that was never submitted.
			IxviLinApp.roundedbmp=imgmenuheader.getNewImageBitmap(avatar);
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
			Editor edit=prefs.edit();
			edit.putString("avatar",  avatar);
			edit.commit();
			 
			
			super.onBackPressed();
		}
	}
	
	private class ChangeAvatar implements  OnClickListener{

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 22 ties the gallery pick to the handler in onActivityResult.
			startActivityForResult(intent , 22);

			
		}
		
	}
	@Override
	public void OnLogined() {
		RegistrationSender auth=new RegistrationSender();
		auth.execute();
		
		
		
		super.OnLogined();
	}
	
	@Override
	protected void onActivityResult(int RequestCode, int ResultCode, Intent Data) {
		if (RequestCode == 22) {
			// -1 is the value of RESULT_OK.
			if ((ResultCode == -1) && (Data != null)) {
				Uri selectedImage = Data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// The file path comes from the media DATA column; an empty cursor yields null.
					final String filePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
					cursor.close();

					String res= imgmenuheader.setNewImageBitmap(filePath);
					// An empty string from setNewImageBitmap counts as success and adopts the
					// path; any other text is shown in a toast and the old avatar is kept.
					if(res.length()==0){
						avatar=filePath;
						
						
					}else{
						Toast.makeText(getApplicationContext(), "fail load "+filePath+"\n"+res, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		super.onActivityResult(RequestCode, ResultCode, Data);
	}

}
