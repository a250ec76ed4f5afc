/*
 * Sends a phone number and/or email address to the server through a screen with two input fields.
 * The send button validates the fields, checks the network and login state, and then starts a
 * Sender task; if the user is not logged in, a login dialog appears and OnLogined repeats the send
 * after a successful login. Sender shows a progress dialog, normalises the phone number and posts
 * both values with the stored session through CheckRegistration.member, then reports the outcome
 * or asks for login again when the session is rejected.
 */
package com.ixvilin.application;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Member extends LeftSideMenuActivity {
	EditRoboto telp;
	EditRoboto mail;

	@Override
	public void onCreate(Bundle SavedInstance) {
		super.onCreate(SavedInstance);
		showPageWithoutMenu(R.layout.member);
		
		// The header lives in the activity's tab bar, reached through app, and gets this screen's
		// icon and title.
		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imghead = ((ImageView)tabBar.findViewById(R.id.imgheader));
		imghead.setImageResource(R.drawable.head_socmed);
		TextRoboto txthead = ((TextRoboto)tabBar.findViewById(R.id.titleheader));
		txthead.setText(R.string.menu_member);
		
		telp = (EditRoboto)findViewById(R.id.telp);
		mail = (EditRoboto)findViewById(R.id.email);
		TombolRoboto send = (TombolRoboto)findViewById(R.id.btnSend);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens when both fields are empty; either one alone may be blank.
				if(telp.length()==0 && mail.length()==0) return;
				// A phone entry of 1 to 6 characters is rejected; the email is checked only when
				// non-empty.
				if(telp.length() > 0 && telp.length() < 7){
					telp.requestFocus();
					ShowDialogRespon(getResources().getString(R.string.input_validcustid),7);
				}else if(mail.length() > 0 && !isvalidEmail(mail.getText().toString())){
					mail.requestFocus();
					ShowDialogRespon(getResources().getString(R.string.fill_valid_email),7);
				}else if(haveNetworkConnection())
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Member.this);
					// When not logged in, only the login dialog appears, and OnLogined performs
					// the send afterwards.
					if(!IxviLinApp.isLogin(prefs)) ShowDialogLogin();
					else{
						String phstr = telp.getText().toString();
						String emstr = mail.getText().toString();
						
						Sender bk = new Sender();
				   		bk.execute(new String[]{ "send","" ,phstr, emstr});
					}
				}
				else ShowDialogRespon(getResources().getString(R.string.error_network),1);
			}
			
		});
	}
	
	/**
	 * Reads the fields again at login time, so it sends whatever they contain then.
	 */
	@Override
	public void OnLogined() {
		
		String phstr = telp.getText().toString();
		String emstr = mail.getText().toString();
		
		Sender bk = new Sender();
   		bk.execute(new String[]{ "send","" ,phstr, emstr});
		
		super.OnLogined();
	}
	
	/**
	 * Only params[2] (phone) and params[3] (email) are read; the task runs off the UI thread and
	 * reports back on it.
	 */
	class Sender extends AsyncTask<String, Integer, CheckRegistration>
	{
		@Override
		protected void onPostExecute(CheckRegistration sender) {
			HideProgressDialog();
			if(sender.getErrorCode()==0)
			{
				// Fields are cleared once the request has succeeded, so the hints show again.
				telp.setText("");
				mail.setText("");
				ShowDialogRespon(sender.ErrorMessage(),sender.getErrorCode());
			}else if(sender.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || sender.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2){

				ShowDialogLogin();
			} 
			else ShowDialogRespon(sender.ErrorMessage(),sender.getErrorCode());

		}
		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_sending));
		}
	
		@Override
		protected CheckRegistration doInBackground(String... params) {
			CheckRegistration sender = new CheckRegistration(Member.this);
			String session = PreferenceManager.getDefaultSharedPreferences(Member.this).getString(IxviLinApp.KEY_SESSION, "");
			String phstr = params[2];
			String emstr = params[3];
			// "0812" becomes "62812" and "+62812" becomes "62812"; other input is sent unchanged.
			if(phstr.startsWith("0")) phstr = "62"+phstr.substring(1);
			if(phstr.startsWith("+")) phstr = phstr.substring(1);
			JSONObject extra = null;
			try {
				extra = new JSONObject();
				extra.put(IxviLinApp.KEY_PHONE,phstr);
				extra.put(IxviLinApp.KEY_EMAIL,emstr);
			} catch (JSONException e) { }

			// The returned sender carries the error code and message that onPostExecute reads.
			sender.member(session, extra);
			return sender;
		}
	}

}
