/*
 * Collects up to three heir names as one step of a multi-screen form, carrying forward the person
 * and family fields it receives in the launching Intent. onCreate reads those extras and the
 * "inputmode" of the selected class entry from the menu's class JSON. When bit 1 of that mode is
 * set, it shows a picker whose choice, returned through OnOk, prefills the first heir field from
 * the spouse or child names. Submitting requires the first heir field to be non-empty, then
 * forwards every received extra plus the three heir strings to a next screen chosen by the menu's
 * base price. Focus tracking and the soft-keyboard callback scroll the focused field so it stays
 * above the submit button.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class Asuransi3c extends LeftSideMenuActivity implements View.OnFocusChangeListener{

	private ImageButton inputbtn;
	private String trxid;
	private TextRoboto inputtxt;
	/**
	 * Index into splist for the current picker choice; it is set to 4 (the "other" entry) when the
	 * picker is shown.
	 */
	private int sppos = 0;
	private String[] splist = null;
	
	private EditRoboto heir1,heir2,heir3;

	private MenuParser.Menu menu;
	private int pos1;
	private int pos2;
	/**
	 * Bit flags read from "inputmode"; only bit 1 is tested, so 1 or 3 shows the picker and 0 or 2
	 * hides it.
	 */
	private int mode=0;
	
	private String namestr, bdaystr, idstr, phstr;
	private String emstr, spstr, chstr1, chstr2, chstr3;
	private String genderstr;
	
	/**
	 * Last view to gain focus; only the three heir fields register this listener, so it holds one
	 * of them or null.
	 */
	private View focusedView;
	private ScrollView mainscroll;
	private TombolRoboto btnSubmit;

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus){
			focusedView = view;
		}  
	}
	
	@Override
	public void OnSoftKeyboardShow() {
		if (focusedView != null) {
			int viewloc[] = { 0, 0 };
			focusedView.getLocationOnScreen(viewloc);
			int btnloc[] = { 0, 0 };
			btnSubmit.getLocationOnScreen(btnloc);
			// Example: a field at y=900 with height 60 gives 900+60+55=1015; with the button at
			// y=980 this scrolls by 35 px, so the field's bottom plus a 55 px margin lines up with
			// the button's top.
			if (viewloc[1] + focusedView.getHeight() + 55 > btnloc[1]) {
				int scr =viewloc[1] + focusedView.getHeight() + 55 - btnloc[1];  
				mainscroll.smoothScrollBy(0,scr);
			}
		}
		super.OnSoftKeyboardShow();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The launching Intent must carry the menu object; pos1 selects which class entry's input
		// mode is read below.
		menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
		pos1 = getIntent().getIntExtra("pos1",0);
		pos2 = getIntent().getIntExtra("pos2",0);	
		trxid = getIntent().getStringExtra("trxid");
		
		namestr = getIntent().getStringExtra("name");
		genderstr = getIntent().getStringExtra("gender");
		bdaystr = getIntent().getStringExtra("bday");
		idstr = getIntent().getStringExtra("id");
		phstr = getIntent().getStringExtra("ph");
		emstr = getIntent().getStringExtra("em");
		spstr = getIntent().getStringExtra("sp");
		chstr1 = getIntent().getStringExtra("c1");
		chstr2 = getIntent().getStringExtra("c2");
		chstr3 = getIntent().getStringExtra("c3");
		
		

		showPageWithoutMenu(R.layout.asuransi3c);
		addSoftKeyboardListener();

		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		ImageView ico = (ImageView)tabBar.findViewById(R.id.imgheader);
		ico.setImageResource(R.drawable.head_edit);
		TextRoboto title = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		title.setText(R.string.str_heir);
				
		View heirspin = findViewById(R.id.heirspinner); 
		
		heir1 = (EditRoboto)findViewById(R.id.heir1);
		heir2 = (EditRoboto)findViewById(R.id.heir2);
		heir3 = (EditRoboto)findViewById(R.id.heir3);
		heir1.setOnFocusChangeListener(this);
		heir2.setOnFocusChangeListener(this);
		heir3.setOnFocusChangeListener(this);
		
		// A parse failure, or a pos1 outside the array, throws JSONException and falls back to
		// mode 0, which hides the picker.
		try {
			JSONArray cls = new JSONArray(menu.classjson);
			mode = JSonUtil.getInt(cls.getJSONObject(pos1), "inputmode", 0);
		} catch (JSONException e) {
			mode = 0;
		}
		
		if((mode&1)==1) // spinner
		{	
			// Starts on "other", which matches the empty first heir field before any choice is
			// made.
			sppos=4;
			splist = new String[5];
			splist[0] = getResources().getString(R.string.str_input)+" "+getResources().getString(R.string.str_spouse);
			splist[1] = getResources().getString(R.string.str_input)+" "+getResources().getString(R.string.str_children)+" 1";
			splist[2] = getResources().getString(R.string.str_input)+" "+getResources().getString(R.string.str_children)+" 2";
			splist[3] = getResources().getString(R.string.str_input)+" "+getResources().getString(R.string.str_children)+" 3";
			splist[4] = getResources().getString(R.string.str_input)+" "+getResources().getString(R.string.str_other);				
			heirspin.setVisibility(View.VISIBLE);
			
			inputtxt = (TextRoboto)findViewById(R.id.inputtxt);
			inputtxt.setText(splist[sppos]);
			inputtxt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The label and the button open the same dropdown under key "D"; the chosen
					// index comes back through OnOk.
					ShowDropdownList("D",R.drawable.head_edit, getResources().getString(R.string.str_input),splist);
				}
			});
			
			inputbtn = (ImageButton)findViewById(R.id.inputbtn);
			inputbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ShowDropdownList("D",R.drawable.head_edit, getResources().getString(R.string.str_input),splist);
				}
			});
			
		}
		else
		{	
			heirspin.setVisibility(View.GONE);
		}				
		
		TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
			
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IxviLinApp.showhome=2;
				finish();
			}
		});		
		
		focusedView = null;
		mainscroll = (ScrollView) findViewById(R.id.mainscroll);
		btnSubmit = (TombolRoboto) findViewById(R.id.nextbutton);		
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String heir1str = heir1.getText().toString();
				String heir2str = heir2.getText().toString();
				String heir3str = heir3.getText().toString();
				
				// Only the first heir is required; the second and third may be empty and are still
				// forwarded as empty strings.
				if (heir1.length() == 0) {
					heir1.setHintTextColor(Color.RED);
					ShowDialogRespon(getResources().getString(R.string.form_empty_warning),7);
				}else{
					Intent i;
					// A base price longer than four characters, such as "10000", leads to
					// AsuransiQuestion; a null price or one like "1000" leads to Asuransi4 with an
					// empty "extra".
					if(menu.baseprice!=null&&menu.baseprice.length()>4)
					{	
						i = new Intent(Asuransi3c.this, AsuransiQuestion.class);
					}
					else
					{	
						i = new Intent(Asuransi3c.this, Asuransi4.class);
						i.putExtra("extra", "");
					}
					// Every extra read in onCreate is passed on unchanged, so the next screen gets
					// the same keys plus h1 to h3.
					i.putExtra("menu", menu);
					i.putExtra("pos1",pos1);
					i.putExtra("pos2",pos2);
					i.putExtra("trxid", trxid);				
					i.putExtra("name",namestr);
					i.putExtra("gender",genderstr);
					i.putExtra("bday", bdaystr);
					i.putExtra("id", idstr);
					i.putExtra("ph",phstr);
					i.putExtra("em", emstr);
					i.putExtra("sp", spstr);
					i.putExtra("c1",chstr1);
					i.putExtra("c2",chstr2);
					i.putExtra("c3",chstr3);
					i.putExtra("h1",heir1str);
					i.putExtra("h2",heir2str);
					i.putExtra("h3",heir3str);
					startActivity(i);
				}	
			}
		});
	
	}
	
	@Override
	public void OnOk(String keys, String position, String message) {
		// Handles only the dropdown opened here (key "D"); the position string is the chosen index
		// into splist.
		if (keys!=null&&keys.length()>0&&position!=null&&position.length()>0 ) {			
			if (keys.equalsIgnoreCase("D")) {
				sppos=Integer.valueOf(position);
				inputtxt.setText(splist[sppos]);
				// Example: position "2" sets the label to the second-child entry and copies c2
				// into the first heir field.
				if(sppos==0)
				{
					heir1.setText(spstr);
				}	
				else if(sppos==1)
				{
					heir1.setText(chstr1);
				}	
				else if(sppos==2)
				{
					heir1.setText(chstr2);
				}	
				else if(sppos==3)
				{
					heir1.setText(chstr3);
				}					
				else
				{	
					// Index 4, "other", clears the field for manual entry.
					heir1.setText("");
				}
			}    			    		    		
		}
		
		// Always delegates afterwards, so the base class still sees every dialog result, including
		// the "D" key.
		super.OnOk(keys, position,message);
	}
	
}
