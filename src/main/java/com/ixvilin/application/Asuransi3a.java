/*
 * Collects the insured person's name, ID card, gender, birth date, phone and email, and passes
 * them as intent extras to the next step of an insurance flow. onCreate reads the menu, positions
 * and transaction id from the launching intent, takes "inputmode" from the menu's classjson entry
 * at pos1, and wires the form. UpdateData then either fills and locks the fields from the saved
 * profile or clears them for free input. Dropdown and dialog results come back through OnOk, and a
 * return from profile editing reruns UpdateData through onActivityResult. On submit the fields are
 * checked and the inputmode bits pick the next screen.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ixvilin.application.MenuParser.Menu;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Asuransi3a extends LeftSideMenuActivity implements OnFocusChangeListener {

	private EditRoboto name, idcard, txtDate, txtMonth, txtYear, phone, email;
	private TombolRoboto genSpin, btnSubmit;
	private TextRoboto inputtxt;
	private ImageButton inputbtn;
	private ScrollView mainscroll;
	/**
	 * Last form field that gained focus; OnSoftKeyboardShow scrolls so this field is not hidden
	 * behind the submit button.
	 */
	private View focusedView;
	private Menu menu;
	private int pos1, pos2;
	private String trxid;
	/**
	 * Bit flags from the menu entry: value 1 routes to Asuransi3b, value 2 to Asuransi3c, value 4
	 * shows the profile/other selector; stays 0 when the JSON cannot be read.
	 */
	private int mode=0;
	
	@Override
	public void onFocusChange(View v, boolean b) {
		if(b){
			focusedView=v;
		}
	}

	@Override
	public void OnSoftKeyboardShow() {

		if(focusedView!=null){
			// Example: field top at y=600, height 50, submit top at y=680 gives 600+50+55=705>680,
			// so the view scrolls up by 25 pixels, leaving a 55 pixel gap between the field bottom
			// and the button.
			int[] coordinates1={0,0}; focusedView.getLocationOnScreen(coordinates1);
			int[] coordinates2={0,0}; btnSubmit.getLocationOnScreen(coordinates2);
			if(coordinates1[1]+focusedView.getHeight()+55>coordinates2[1]){
				int scrolly=coordinates1[1]+focusedView.getHeight()+55-coordinates2[1];
				mainscroll.smoothScrollBy(0, scrolly);
			}
		}
		
		super.OnSoftKeyboardShow();
	}

	/**
	 * Index into splist: 0 loads from the profile, 1 is other input.
	 */
	private int sppos=0;
	private String splist[]=null;
	/**
	 * Index into genlist: 0 is male, 1 is female.
	 */
	private int genpos=0;
	private String genlist[]=null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
  		menu=(Menu)this.getIntent().getExtras().get("menu");
		// pos1 selects the classjson entry read below; pos2 and trxid are only passed on to the
		// next screen.
		pos1=this.getIntent().getIntExtra("pos1", 0);
		pos2=this.getIntent().getIntExtra("pos2", 0);
		trxid=this.getIntent().getStringExtra("trxid");

		showPageWithoutMenu(R.layout.asuransi3a);
		addSoftKeyboardListener();
	    ViewGroup tabBar=(ViewGroup) app.findViewById(R.id.tabBar);
		((ImageView)tabBar.findViewById(R.id.imgheader)).setImageResource(R.drawable.head_edit);
		((TextRoboto)tabBar.findViewById(R.id.titleheader)).setText(R.string.str_personal);
		
		View inputspin=findViewById(R.id.inputspinner);
		name=(EditRoboto) findViewById(R.id.name);
		idcard=(EditRoboto) findViewById(R.id.idcard);
		genSpin=(TombolRoboto) findViewById(R.id.genderspinner);
		txtDate=(EditRoboto) findViewById(R.id.txtdate);
		txtMonth=(EditRoboto) findViewById(R.id.txtmonth);
		txtYear=(EditRoboto) findViewById(R.id.txtyear);
		phone=(EditRoboto) findViewById(R.id.txtPhoneNumber);
		email=(EditRoboto) findViewById(R.id.txtEmail);
		
		name.setOnFocusChangeListener((OnFocusChangeListener) this);
		idcard.setOnFocusChangeListener((OnFocusChangeListener) this);
		txtDate.setOnFocusChangeListener((OnFocusChangeListener) this);
		txtMonth.setOnFocusChangeListener((OnFocusChangeListener) this);
		txtYear.setOnFocusChangeListener((OnFocusChangeListener) this);
		phone.setOnFocusChangeListener((OnFocusChangeListener) this);
		email.setOnFocusChangeListener((OnFocusChangeListener) this);
		
    	// A JSON error, including pos1 beyond the array, leaves mode at 0, so no selector is shown
    	// and routing depends on baseprice alone.
    	try{
    		JSONArray ja=new JSONArray(menu.classjson);
    		JSONObject jo=ja.getJSONObject(pos1);
    		mode=JSonUtil.getInt(jo, "inputmode", 0);
		} catch (JSONException e) {
			mode=0;
		}

    	// bit 4 of inputmode lets the user choose between profile data and other input
    	if((mode&4)==4){
    		// The selector starts on other input, so the form opens empty and editable; sppos must
    		// be set before UpdateData runs.
    		sppos=1;
    		splist=new String[2];
    		splist[0]=getResources().getString(R.string.str_input)+ " "+getResources().getString(R.string.str_fromprofile);
    		splist[1]=getResources().getString(R.string.str_input)+ " "+getResources().getString(R.string.str_other);
			inputspin.setVisibility(View.VISIBLE);
			inputtxt=(TextRoboto) findViewById(R.id.inputtxt);
			inputtxt.setText(splist[sppos]);
			inputtxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The "D1" tag returns as the id in OnOk, with the chosen index in the
					// signature.
					ShowDropdownList("D1", R.drawable.head_edit,getResources().getString(R.string.str_input), splist);
				}
			});
			inputbtn=(ImageButton) findViewById(R.id.inputbtn);
			inputbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShowDropdownList("D1", R.drawable.head_edit,getResources().getString(R.string.str_input), splist);
				}
			});
		} else {
			inputspin.setVisibility(View.GONE);
		}
    	
    	genpos=0;
    	genlist=new String[2];
    	genlist[0]=getResources().getString(R.string.str_male);
    	genlist[1]=getResources().getString(R.string.str_female);
    	genSpin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
    			ShowDropdownList("D2", R.drawable.head_edit,getResources().getString(R.string.str_gender), genlist);
			}
		});
    	
    	// Moves focus to the month field once exactly two day digits are typed; the month watcher
    	// does the same for the year.
    	txtDate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
		    	if(txtDate.getText().length()==2){
		    		txtMonth.requestFocus();
		    	}
			}
		});
		
		txtMonth.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
		    	if(txtMonth.getText().length()==2){
		    		txtYear.requestFocus();
		    	}
			}
		});
		
		// Runs only after genlist is built, because UpdateData indexes genlist with genpos.
		UpdateData();
    	
    	TombolRoboto cancel=(TombolRoboto) findViewById(R.id.cancel);
    	cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IxviLinApp.showhome=2;
				finish();
			}
		});
		
		// Cleared after setup, so a focus gained while the form was being built does not drive
		// keyboard scrolling.
		focusedView=null;
    	mainscroll=(ScrollView) findViewById(R.id.mainscroll);
    	
		btnSubmit=(TombolRoboto) findViewById(R.id.nextbutton);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i;
				String namestr=name.getText().toString();
				// Sends the fixed English value, not the localized label shown on the button.
				String genderstr=(genpos==0)?"Male":"Female";
				String yy=txtYear.getText().toString().trim();
				String mm=txtMonth.getText().toString().trim();
				String dd=txtDate.getText().toString().trim();
				// Builds yyyymmdd, e.g. "02", "03", "1990" gives "19900302", the same layout
				// UpdateData reads from the profile.
				String bdaystr=yy+mm+dd;
				String idstr=idcard.getText().toString();
				String phstr=phone.getText().toString();
				String emstr=email.getText().toString();
				
				// All seven fields must be non-empty before any other check runs; otherwise every
				// hint turns red and a warning is shown.
				if (name.length()!=0&&
						idcard.length()!=0&&
						phone.length()!=0&&
						email.length()!=0&&
						txtDate.length()!=0&&
						txtMonth.length()!=0&&
						txtYear.length()!=0) {
					
					// Checks run in order: phone of at least 7 characters, then email format, then
					// birth date; only the first failure is reported.
					if (phone.length()<7) {
						phone.requestFocus();
						ShowDialogRespon(getResources().getString(R.string.input_validcustid),7);
					} 
					else if (!isvalidEmail(email.getText().toString())) {
						email.requestFocus();
						ShowDialogRespon(getResources().getString(R.string.fill_valid_email),7);
					}
					else if(!(dd.length()==2&&
							mm.length()==2&&yy.length()==4&&
							Integer.parseInt(dd)>=1&&Integer.parseInt(dd)<=31&&
							Integer.parseInt(mm)>=1&&Integer.parseInt(mm)<=12&&
							Integer.parseInt(yy)>=1900&&Integer.parseInt(yy)<=2014)
							){
						ShowDialogRespon(getResources().getString(R.string.fill_valid_bday),7);
					}
					else {
	  					// Bit 1 is tested first, so mode 3 goes to Asuransi3b; the empty extras
	  					// stand for steps this route skips.
	  					if ((mode&1)==1) {
	  						i = new Intent(Asuransi3a.this, Asuransi3b.class);
	  					} else if ((mode&2)==2) {
	  						i = new Intent(Asuransi3a.this, Asuransi3c.class);
	  	  					i.putExtra("sp", "");
	  	  					i.putExtra("c1", "");
	  	  					i.putExtra("c2", "");
	  	  					i.putExtra("c3", "");
	
		  				} else if (menu.baseprice!=null&&menu.baseprice.length()>4) {
							i= new Intent(Asuransi3a.this, AsuransiQuestion.class);
		  					i.putExtra("sp", "");
		  					i.putExtra("c1", "");
		  					i.putExtra("c2", "");
		  					i.putExtra("c3", "");
		  					i.putExtra("h1", "");
		  					i.putExtra("h2", "");
		  					i.putExtra("h3", "");
						} else {
		  					i= new Intent(Asuransi3a.this, Asuransi4.class);
		  					i.putExtra("sp", "");
		  					i.putExtra("c1", "");
		  					i.putExtra("c2", "");
		  					i.putExtra("c3", "");
		  					i.putExtra("h1", "");
		  					i.putExtra("h2", "");
		  					i.putExtra("h3", "");
		  					i.putExtra("extra", "");
		  				}
	  					// Extras every target screen receives.
	  					i.putExtra("menu", menu);
	  					i.putExtra("pos1", pos1);
	  					i.putExtra("pos2", pos2);
	  					i.putExtra("trxid", trxid);
	  					i.putExtra("name", namestr);
	  					i.putExtra("gender", genderstr);
	  					i.putExtra("bday", bdaystr);
	  					i.putExtra("id", idstr);
	  					i.putExtra("ph", phstr);
	  					i.putExtra("em", emstr);
	  					startActivity(i);
					}
				} else{
					// 0xFFFF0000 is opaque red.
					name.setHintTextColor(0xFFFF0000);
					idcard.setHintTextColor(0xFFFF0000);
					phone.setHintTextColor(0xFFFF0000);
					email.setHintTextColor(0xFFFF0000);
					txtYear.setHintTextColor(0xFFFF0000);
					txtMonth.setHintTextColor(0xFFFF0000);
					txtDate.setHintTextColor(0xFFFF0000);
					ShowDialogRespon(getResources().getString(R.string.form_empty_warning),7);
				}
				
			}
		});
	}

	// fills the form from the saved profile, or clears it for other input
	private void UpdateData()
	{
		int rg;
		// Without the selector, rg is always 0, so the form always loads from the profile.
		rg=((mode&4)==4)?sppos:0;
		if(rg==0){			
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			
			// The birth date must be exactly 8 characters because it is split at 4 and 6 below;
			// lname is not required.
			if (settings.getString("fname", "").length() > 0&&
					settings.getString("gender", "").length() > 0&&
					settings.getString("bday", "").length() == 8&&
					settings.getString("idcard", "").length() > 0&&
					settings.getString("phone", "").length() > 0&&
					settings.getString("email", "").length() > 0) 
			{
				// The last name is appended after a space, so an empty lname leaves a trailing
				// space.
				name.setText(settings.getString("fname", "")+" "+settings.getString("lname", ""));
				idcard.setText(settings.getString("idcard", ""));
				
				// Any gender starting with "F" selects female; everything else selects male.
				genpos=(settings.getString("gender", "M").startsWith("F"))?1:0;
				genSpin.setText(genlist[genpos]);

				String bd=settings.getString("bday", "");
				txtYear.setText(bd.substring(0, 4));
				txtMonth.setText(bd.substring(4, 6));
				txtDate.setText(bd.substring(6, 8));
				
				phone.setText(settings.getString("phone", ""));
				email.setText(settings.getString("email", ""));
				
				// Profile data is shown read-only; the user has to edit the profile to change it.
				name.setClickable(false);name.setEnabled(false);name.setFocusable(false);
				genSpin.setClickable(false);genSpin.setEnabled(false);genSpin.setFocusable(false);
				txtYear.setClickable(false);txtYear.setEnabled(false);txtYear.setFocusable(false);
				txtMonth.setClickable(false);txtMonth.setEnabled(false);txtMonth.setFocusable(false);
				txtDate.setClickable(false);txtDate.setEnabled(false);txtDate.setFocusable(false);
				idcard.setClickable(false);idcard.setEnabled(false);idcard.setFocusable(false);
				phone.setClickable(false);phone.setEnabled(false);phone.setFocusable(false);
				email.setClickable(false);email.setEnabled(false);email.setFocusable(false);
				
			} else {
				// The id "3" returns in OnOk and opens profile editing.
				ShowDialogConfirm(getResources().getString(R.string.menu_editprofile),
						getResources().getString(R.string.complete_profile),
						R.string.str_ok, R.string.str_cancel, String.valueOf(3));
			}
		} else {
			name.setText("");
			idcard.setText("");
			// Keeps the current gender choice instead of resetting it.
			genSpin.setText(genlist[genpos]);
			txtDate.setText("");
			txtMonth.setText("");
			txtYear.setText("");
			phone.setText("");
			email.setText("");

			// setFocusable(false) also turns off focus in touch mode, so both have to be restored
			// here for the text fields. The gender button stays unfocusable in touch mode.
			name.setClickable(true);name.setEnabled(true);name.setFocusable(true);name.setFocusableInTouchMode(true);
			genSpin.setClickable(true);genSpin.setEnabled(true);genSpin.setFocusable(true);genSpin.setFocusableInTouchMode(false);
			txtDate.setClickable(true);txtDate.setEnabled(true);txtDate.setFocusable(true);txtDate.setFocusableInTouchMode(true);
			txtMonth.setClickable(true);txtMonth.setEnabled(true);txtMonth.setFocusable(true);txtMonth.setFocusableInTouchMode(true);
			txtYear.setClickable(true);txtYear.setEnabled(true);txtYear.setFocusable(true);txtYear.setFocusableInTouchMode(true);
			idcard.setClickable(true);idcard.setEnabled(true);idcard.setFocusable(true);idcard.setFocusableInTouchMode(true);
			phone.setClickable(true);phone.setEnabled(true);phone.setFocusable(true);phone.setFocusableInTouchMode(true);
			email.setClickable(true);email.setEnabled(true);email.setFocusable(true);email.setFocusableInTouchMode(true);
		}
	}

	@Override
	public void OnOk(String id, String signature, String ts) {
		int position;
		if(id!=null&&id.length()>0){
			if(id.equalsIgnoreCase("D1")){
				// Choosing an input source reloads the form, filling it from the profile or
				// clearing it.
				sppos=Integer.valueOf(signature);
				inputtxt.setText(splist[sppos]);
				UpdateData();
			}
			else if(id.equalsIgnoreCase("D2")){
				genpos=Integer.valueOf(signature); genSpin.setText(genlist[genpos]);
			}
			else {
				// Any other id is parsed as a number; 3 comes from the incomplete-profile prompt.
				position = Integer.parseInt(id);
				if (position == 3) {
					Intent intent = new Intent(this,RegistrationAccountEdit.class);
					// Request code 3 is matched in onActivityResult.
					startActivityForResult(intent, 3);
				}
			}
		}
		super.OnOk(id, signature, ts);
	}
	@Override
	public void OnCancel() {
		// OnCancel carries no id, so every cancel reported here closes the screen, including the
		// incomplete-profile prompt.
		finish();
		super.OnCancel();
	}
	@Override
	public void onActivityResult(int RequestCode, int ResultCode, Intent Data) {
		// Rereads the profile whatever the result code, so a still incomplete profile brings the
		// prompt back.
		if (RequestCode == 3) {
			UpdateData();
		}
		super.onActivityResult(RequestCode, ResultCode, Data);
	}

}
