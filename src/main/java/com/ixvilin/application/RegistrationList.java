/*
 * Lists the phone accounts held in IxviLinApp.login_duplicate so the user can choose one, and
 * returns RESULT_OK once a row is tapped. The choice is passed back through the IxviLinApp fields
 * login_sync_hash and login_sync_phone. The list is rebuilt on each onStart. With no network the
 * screen closes with RESULT_CANCELED and a "message" extra.
 */
package com.ixvilin.application;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixvilin.layout.TextRoboto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationList extends ActivityWithService {
	
	
	
	private LinearLayout list;
	
	TextRoboto title ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 setContentView(R.layout.listrowuser);
	 String titleex = getIntent().getStringExtra("title");
	 title=(TextRoboto) findViewById(R.id.title);
	 title.setText(titleex);
	}

	@Override
	protected void onStart() {
	 super.onStart();
	 // The check runs on every start, so coming back to this screen offline also cancels it.
	 if(!isNetworkConnected()){
		 Intent i=new Intent();
		 i.putExtra("message", "error_no_connection");
		 setResult(RESULT_CANCELED, i);
		 finish();
	 }
	 else{
		 refreshlist();
	 }
	}

	private boolean isNetworkConnected() {
	 ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
	 NetworkInfo ni = cm.getActiveNetworkInfo(); 
	 // Any active network entry counts as connected here.
	 if (ni == null) { 
	  // There are no active networks.
	  return false;
	 }
	 return true;
	}

	

	private void refreshlist(){
		
		TextRoboto emptylist = (TextRoboto) findViewById(R.id.emptylist);
		emptylist.setVisibility(View.GONE);
		
		
		ScrollView mainscroll=(ScrollView) findViewById(R.id.mainscroll);
		mainscroll.setVisibility(View.VISIBLE);
		
		
		list = (LinearLayout) findViewById(R.id.listscreen);
		
		// Old rows are cleared first so that repeated starts do not duplicate the list.
		if(list.getChildCount()>0)
		{
			list.removeAllViews();
		}
		
		posmenu=0;
		addToList();
	}

	private int posmenu=0;
	private void addToList(){
		
		
		
			// The field holds a JSON array of objects with "hash" and "phone" keys; an empty
			// string leaves the list blank.
			if(IxviLinApp.login_duplicate.length() > 0){
				
								
				try {
					
					JSONArray phone=new JSONArray(IxviLinApp.login_duplicate);
					
					
					for (int i = 0; i < phone.length(); i++) {
				     	
				     	JSONObject c=phone.getJSONObject(i);
				     	
				     	
				     	
						View convertView=LayoutInflater.from(this).inflate(R.layout.layout_listuserrow, null);
						
						// The row's tag carries the hash that a tap will pass back.
						convertView.setTag(c.getString("hash"));
						
						convertView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// The chosen hash and phone are handed back through IxviLinApp
								// fields, not the result intent.
								IxviLinApp.login_sync_hash=view.getTag().toString();
								
								
								TextRoboto title=(TextRoboto) view.findViewById(R.id.title);
								IxviLinApp.login_sync_phone=title.getText().toString();
								
								
								setResult(RESULT_OK);
								finish();
							}
						});
						
						TextRoboto title=(TextRoboto) convertView.findViewById(R.id.title);
						title.setText(c.getString("phone"));
						
						list.addView(convertView);
						
					}
				} catch (JSONException e) {
					// A parse error stops adding rows, but rows added before it stay on screen.
					e.printStackTrace();
				}
					
			}
			
			
		
		
		
	
		
	}

}
