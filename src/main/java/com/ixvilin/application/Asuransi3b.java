/*
 * Second step of the insurance flow, shown when inputmode bit 1 is set: collects the spouse's and
 * up to three children's names. onCreate copies the personal details and routing extras from the
 * intent and reads "inputmode" from the menu's classjson entry at pos1. On submit, only the spouse
 * field is required. The chosen next screen receives the earlier details plus sp and c1 to c3.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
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

public class Asuransi3b extends LeftSideMenuActivity implements OnFocusChangeListener {

	private EditRoboto spouse, child1, child2, child3;
	private TombolRoboto btnSubmit;
	private ScrollView mainscroll;
	private View focusedView;
	private Menu menu;
	/**
	 * Values from the personal details step, forwarded unchanged.
	 */
	private String namestr, genderstr,bdaystr,idstr,phstr,emstr,trxid;
	private int pos1, pos2;
	private int mode=0;
	
	@Override
	public void onFocusChange(View v, boolean b) {
		if(b){
			focusedView=v;
		}
	}

	@Override
	public void OnSoftKeyboardShow() {

		// Same rule as the first step: the focused field's bottom plus 55 pixels must stay above
		// the submit button's top.
		if(focusedView!=null){
			int[] coordinates1={0,0}; focusedView.getLocationOnScreen(coordinates1);
			int[] coordinates2={0,0}; btnSubmit.getLocationOnScreen(coordinates2);
			if(coordinates1[1]+focusedView.getHeight()+55>coordinates2[1]){
				int scrolly=coordinates1[1]+focusedView.getHeight()+55-coordinates2[1];
				mainscroll.smoothScrollBy(0, scrolly);
			}
		}
		
		super.OnSoftKeyboardShow();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
  		menu=(Menu)this.getIntent().getExtras().get("menu");
		pos1=this.getIntent().getIntExtra("pos1", 0);
		pos2=this.getIntent().getIntExtra("pos2", 0);
		trxid=this.getIntent().getStringExtra("trxid");
		namestr=this.getIntent().getStringExtra("name");
		genderstr=this.getIntent().getStringExtra("gender");
		bdaystr=this.getIntent().getStringExtra("bday");
		idstr=this.getIntent().getStringExtra("id");
		phstr=this.getIntent().getStringExtra("ph");
		emstr=this.getIntent().getStringExtra("em");

		showPageWithoutMenu(R.layout.asuransi3b);
		addSoftKeyboardListener();
	    ViewGroup tabBar=(ViewGroup) app.findViewById(R.id.tabBar);
		((ImageView)tabBar.findViewById(R.id.imgheader)).setImageResource(R.drawable.head_edit);
		((TextRoboto)tabBar.findViewById(R.id.titleheader)).setText(R.string.str_family);
		
		spouse=(EditRoboto) findViewById(R.id.spouse);
		child1=(EditRoboto) findViewById(R.id.child1);
		child2=(EditRoboto) findViewById(R.id.child2);
		child3=(EditRoboto) findViewById(R.id.child3);
		
		spouse.setOnFocusChangeListener((OnFocusChangeListener) this);
		child1.setOnFocusChangeListener((OnFocusChangeListener) this);
		child2.setOnFocusChangeListener((OnFocusChangeListener) this);
		child3.setOnFocusChangeListener((OnFocusChangeListener) this);
		
    	// Recomputed from the same menu entry because the previous step does not pass the mode; on
    	// error it falls back to 0.
    	try{
    		JSONArray ja=new JSONArray(menu.classjson);
    		JSONObject jo=ja.getJSONObject(pos1);
    		mode=JSonUtil.getInt(jo, "inputmode", 0);
		} catch (JSONException e) {
			mode=0;
		}

    	TombolRoboto cancel=(TombolRoboto) findViewById(R.id.cancel);
    	cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IxviLinApp.showhome=2;
				finish();
			}
		});
		
		focusedView=null;
    	mainscroll=(ScrollView) findViewById(R.id.mainscroll);
    	
		btnSubmit=(TombolRoboto) findViewById(R.id.nextbutton);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i;
				String spousestr=spouse.getText().toString();
				String child1str=child1.getText().toString();
				String child2str=child2.getText().toString();
				String child3str=child3.getText().toString();
				
				// Children may be left empty and are then sent as empty strings.
				if (spouse.length()==0) {
					spouse.setHintTextColor(0xFFFF0000);
					ShowDialogRespon(getResources().getString(R.string.form_empty_warning),7);
				}
				else {
					// Bit 1 is not tested here because it led to this screen; bit 2 takes priority
					// over baseprice, and Asuransi3c gets no h extras.
					if ((mode&2)==2) {
						i = new Intent(Asuransi3b.this, Asuransi3c.class);
	  				} else if (menu.baseprice!=null&&menu.baseprice.length()>4) {
						i= new Intent(Asuransi3b.this, AsuransiQuestion.class);
	  					i.putExtra("h1", "");
	  					i.putExtra("h2", "");
	  					i.putExtra("h3", "");
					} else {
	  					i= new Intent(Asuransi3b.this, Asuransi4.class);
	  					i.putExtra("h1", "");
	  					i.putExtra("h2", "");
	  					i.putExtra("h3", "");
	  					i.putExtra("extra", "");
					}
  					// Extras every target screen receives, family names included.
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
  					i.putExtra("sp", spousestr);
  					i.putExtra("c1", child1str);
  					i.putExtra("c2", child2str);
  					i.putExtra("c3", child3str);
  					startActivity(i);
				}
			}
		});
	}
}
