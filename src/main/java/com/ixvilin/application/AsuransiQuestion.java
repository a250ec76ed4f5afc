/*
 * Shows a yes/no questionnaire built from the JSON array in menu.baseprice, with one row per item
 * and a Yes/No checkbox pair that behaves like a radio pair. The field array matches each row's id
 * and mandatory flag to its Yes checkbox, and that box's tag holds the No box, so the next button
 * can read every answer later. On next, the answers are collected into a JSON object keyed by item
 * id and sent with all received intent extras to Asuransi4. Cancel sets IxviLinApp.showhome to 2
 * and closes the page.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilin.layout.CheckRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsuransiQuestion extends LeftSideMenuActivity {

	/**
	 * One entry per parsed JSON item, at the same index as its row; each entry's view holds that
	 * row's Yes checkbox.
	 */
	private CheckRegistration.FieldItem[] field;
	private MenuParser.Menu menu;
	private String trxid;
	/**
	 * Customer values from the previous screen, held only so they can be passed on unchanged to
	 * Asuransi4.
	 */
	private String namestr,genderstr,bdaystr,idstr,phstr,emstr,spstr,chstr1,chstr2,chstr3,hrstr1,hrstr2,hrstr3;
	private int pos1,pos2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
		pos1 = getIntent().getIntExtra("pos1", 0);
		pos2 = getIntent().getIntExtra("pos2", 0);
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
		hrstr1 = getIntent().getStringExtra("h1");
		hrstr2 = getIntent().getStringExtra("h2");
		hrstr3 = getIntent().getStringExtra("h3");
		
		showPageWithoutMenu(R.layout.asuransiquestion);
		
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		
		ImageView im = (ImageView) tabBar.findViewById(R.id.imgheader);
		im.setImageResource(R.drawable.head_confirm);
		
		TextRoboto titleheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		titleheader.setText(R.string.str_confirm);
		
		LinearLayout list = (LinearLayout) findViewById(R.id.listscreen);
		
		try {
			// If parsing fails partway, the rows added so far stay on screen, and later slots of
			// field remain null, which the next button skips.
			JSONArray obj = new JSONArray(menu.baseprice);
			
			field = new CheckRegistration.FieldItem[obj.length()];
			
			for(int i = 0; i < obj.length(); i++){
				JSONObject item = obj.getJSONObject(i);
				
				// The mandatory flag defaults to "0" and id, label and value default to empty
				// strings when the keys are missing.
				field[i] = new CheckRegistration.FieldItem("11",
						JSonUtil.getString(item, "mandatory","0"),
						JSonUtil.getString(item, "id", ""),
						JSonUtil.getString(item, "label", ""),"",
						JSonUtil.getString(item, "value", ""),"");
				
				LayoutInflater li = LayoutInflater.from(this);
				View convertView = li.inflate(R.layout.asuransiqueitem, null);
				
				TextRoboto label = (TextRoboto) convertView.findViewById(R.id.label);
				label.setText(field[i].label);
				
				CheckRoboto checkyes = (CheckRoboto) convertView.findViewById(R.id.checkyes);
				CheckRoboto checkno = (CheckRoboto) convertView.findViewById(R.id.checkno);
			
				// Each box carries its partner in its tag, so the listeners and the next button
				// can reach the other box without any extra fields.
				checkyes.setTag(checkno);
				
				// A stored value of "Y" in any case checks Yes, and any other value checks No, so
				// each row starts with exactly one box checked. The checked box is made
				// unclickable so a tap cannot clear it. For example, value "" gives No checked,
				// and only Yes can be tapped.
				checkyes.setChecked(field[i].value.equalsIgnoreCase("Y"));
				checkyes.setClickable(!field[i].value.equalsIgnoreCase("Y"));
				// When Yes becomes checked, it locks itself, unlocks No and clears it. Clearing No
				// fires No's listener with isChecked false, so that listener does nothing and the
				// two listeners do not loop.
				checkyes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						CheckRoboto checkyes = (CheckRoboto)arg0;
						
						if(checkyes.isChecked()){
							checkyes.setClickable(false);
							CheckRoboto checkno = (CheckRoboto)checkyes.getTag();
							checkno.setClickable(true);
							checkno.setChecked(false);
						}
					}
				});
				
				checkno.setTag(checkyes);
				
				checkno.setChecked(!field[i].value.equalsIgnoreCase("Y"));
				checkno.setClickable(field[i].value.equalsIgnoreCase("Y"));
				checkno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						CheckRoboto checkno = (CheckRoboto)arg0;
						if(checkno.isChecked()){
							checkno.setClickable(false);
							CheckRoboto checkyes = (CheckRoboto)checkno.getTag();
							checkyes.setClickable(true);
							checkyes.setChecked(false);
						}
					}
				});
				// Only the Yes box is stored here; the No box is reached through its tag.
				field[i].view = checkyes;
				
				list.addView(convertView);
			}
		} catch (JSONException e) {
			
		}
		
		TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IxviLinApp.showhome = 2;
				finish();
			}
		});
		
		TombolRoboto order = (TombolRoboto) findViewById(R.id.nextbutton);
		order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				JSONObject extra = null;
				
				boolean empty = false;
				
				try {
					extra = new JSONObject();
					
					// Items with an empty or missing id are skipped and never reach extra. An
					// answer is "Y" when Yes is checked and "N" when No is checked.
					for(int i = 0; field != null && i < field.length; i++){
						if(field[i] != null && field[i].id != null && field[i].id.length() > 0){
							CheckRoboto checkyes = (CheckRoboto)field[i].view;
							CheckRoboto checkno = (CheckRoboto)checkyes.getTag();
							
							String answer = "";
							
							if(checkyes.isChecked())
								answer = "Y";
							else if(checkno.isChecked())
								answer = "N";
							
							// Since setup and the listeners keep one box checked, an empty answer,
							// and so the mandatory warning, only arises if neither box is checked.
							if(answer.length() > 0)
								extra.put(field[i].id, answer);
							else if(field[i].mandatory == 1)
								empty = true;
						}
					}
					
					// One unanswered mandatory item keeps the user on this page and shows the
					// warning with code 7.
					if(empty){
						ShowDialogRespon(getResources().getString(R.string.form_empty_warning), 7);
						return;
					}
					
				} catch (JSONException e) {
					
				}
				
				Intent i = new Intent(AsuransiQuestion.this, Asuransi4.class);
				i.putExtra("menu", menu);
				i.putExtra("pos1", pos1);
				i.putExtra("pos2", pos2);
				i.putExtra("trxid", trxid);
				i.putExtra("name", namestr);
				i.putExtra("gender", genderstr);
				i.putExtra("bday",bdaystr);
				i.putExtra("id", idstr);
				i.putExtra("ph", phstr);
				i.putExtra("em", emstr);
				i.putExtra("sp", spstr);
				i.putExtra("c1", chstr1);
				i.putExtra("c2", chstr2);
				i.putExtra("c3", chstr3);
				i.putExtra("h1", hrstr1);
				i.putExtra("h2", hrstr2);
				i.putExtra("h3", hrstr3);
				// If a put throws, extra still holds the answers added before the failure and is
				// forwarded.
				i.putExtra("extra", extra != null ? extra.toString() : "");
				startActivity(i);
			}
		});
	}
}
