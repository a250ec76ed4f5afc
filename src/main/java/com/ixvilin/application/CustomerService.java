/*
 * Builds a contact-us screen that lets a logged-in user send a subject and message to the backend,
 * or dial the call-center number directly. The send button checks the form, the network connection
 * and the login state before starting a Sender task. Sender reads the sbj and msg fields on a
 * background thread and reports the outcome in a dialog. If the session is not logged in or has
 * expired, the login dialog is shown, and OnLogined sends the same text again once login succeeds.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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

/**
 * Contact-us screen. Sends a subject and message through Sender, or calls IxviLinApp.call_center
 * directly.
 */
public class CustomerService extends LeftSideMenuActivity{

	EditRoboto subject;
	EditRoboto message;
	/**
	 * Snapshot of the form text, taken on each click. Sender and OnLogined read these fields
	 * rather than the views, so the text survives the fields being cleared and the login
	 * round-trip.
	 */
	String sbj,msg;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		showPageWithoutMenu(R.layout.customerservice);
		
		ViewGroup header = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView)header.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_help);
		TextRoboto titleheader = (TextRoboto)header.findViewById(R.id.titleheader);
		titleheader.setText(R.string.menu_contactus);

		subject = (EditRoboto) findViewById(R.id.subject);
		subject.setHintTextColor(this.getResources().getColor(R.color.editbox_inact));
		
		message = (EditRoboto) findViewById(R.id.message);
		message.setHintTextColor(this.getResources().getColor(R.color.editbox_inact));
				
		TombolRoboto button = (TombolRoboto) findViewById(R.id.btnSend);
		button.setOnClickListener(new View.OnClickListener() {			 
			@Override
			public void onClick(View v) {
				// Captured before the login check so that, if the login dialog is shown instead,
				// OnLogined can still send what was typed.
				sbj = subject.getText().toString();
				msg = message.getText().toString();
				// Both fields only need to be non-empty; a subject made only of spaces passes.
				if (subject.length()>0 && message.length()>0){
					if (haveNetworkConnection()) {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CustomerService.this);
						if (!IxviLinApp.isLogin(sp)){
							ShowDialogLogin();													
						}else{
							CustomerService.Sender	task = new CustomerService.Sender();
							// Only the third and fourth arguments (session token and email) are
							// read by doInBackground.
							task.execute("send", "", sp.getString("session", ""),sp.getString("email", ""));
							// The fields are cleared so the hints show again. This does not affect
							// the request already queued, which uses sbj and msg.
							subject.setText("");
							message.setText("");
						}					
					} else
						ShowDialogRespon(getResources().getString(R.string.error_network), 1);
				}else{
					// The hints stay red for the rest of this screen's life; onCreate is the only
					// place that sets the inactive colour.
					subject.setHintTextColor(Color.RED);
					message.setHintTextColor(Color.RED);
					ShowDialogRespon(getResources().getString(R.string.form_empty_warning),7);	
				}			
				
			}
		});
		
		TombolRoboto buttoncall = (TombolRoboto) findViewById(R.id.btnCall);
		buttoncall.setOnClickListener(new View.OnClickListener() {			 
			@Override
			public void onClick(View v) {
				try 
				{   
				
					final Intent intent = new Intent(Intent.ACTION_CALL);      
					// The number is used as stored in IxviLinApp.call_center, with no formatting
					// or checks.
					intent.setData(Uri.parse("tel:" + IxviLinApp.call_center));      
					startActivity(intent);
				    
				} catch (Exception e) {
				    // A failure to start the call, such as a missing dialer or a refused
				    // permission, is only logged and the user sees nothing.
				    Log.e("m-saku", "Failed to invoke call", e);
				}			
		
			}
		});

	}
	

	/**
	 * Runs the send request off the UI thread, with a progress dialog open between onPreExecute
	 * and onPostExecute.
	 */
	class Sender extends AsyncTask<String, Integer, CheckRegistration> {

		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			
			// Success (code 0) still goes through ShowDialogRespon so the server's message is
			// shown.
			if (result.getErrorCode()==0){
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
				
			}
			else if(result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1||result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2){
				// An expired or invalid session reopens the login dialog, which ends in OnLogined
				// resending the message.
				ShowDialogLogin();
			}
			else{
				ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
			}
			}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_sending));
		}

		@Override
		protected CheckRegistration doInBackground(String... arg) {
			final CheckRegistration sender = new CheckRegistration(CustomerService.this);
			String  token 	 = arg[2];
			String  email 	 = arg[3];
			JSONObject tmp = null;
	    	try {
	    		tmp = new JSONObject();	    		
	    		tmp.put("email_subject", sbj);
	    		tmp.put("email_body", msg);	    		
	    	} catch (JSONException e) { 	    	 
	    	}

			// The request's outcome is kept inside the CheckRegistration object, which
			// onPostExecute reads back through getErrorCode and ErrorMessage.
			sender.sending(token,email,tmp);
			
			return sender;
		}
	}
	@Override
	public void OnLogined() {
		// Re-reads the session from preferences, because login has just replaced it, and resends
		// the last captured sbj and msg.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CustomerService.this);		
		CustomerService.Sender	task = new CustomerService.Sender();
		task.execute( "send", "", sp.getString("session", ""),sp.getString("email", ""));
		super.OnLogined();
	}
	
}
