/*
 * Base activity that lets a screen share messages to Facebook and Twitter. onCreate starts the
 * service and gets both network handles. Each network has a 0/1 share flag. When the user is
 * signed in, the click listeners toggle it; otherwise they start a login whose success turns
 * sharing on. doShare posts a message from a background task to whichever networks are flagged. A
 * Twitter login also sends the Twitter id and name, with device and app details, through
 * CheckRegistration.
 */
package com.ixvilin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;
import com.ixvilin.application.ActivityWithService;
import com.ixvilin.application.IxviLinApp;
import com.ixvilin.application.R;
import com.ixvilin.thread.CheckRegistration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConnectionActivity  extends ActivityWithService {
	
	/**
	 * 1 means doShare posts to that network and 0 means it skips it; in this class only the
	 * Share...On/Off methods set them.
	 */
	protected int SHAREFB_FLAG = 0;
	protected int SHARETW_FLAG = 0;

	private Facebook mFacebook;
	private TwObj mTwitter;
	/**
	 * Created with the activity, so it posts to the thread that built it; OnTWLoginSuccess uses it
	 * for the icon update.
	 */
	protected Handler mHandler = new Handler();
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		startService( SERVICE_INTENT );
		mFacebook = UtilSN.getFacebookhandle( this );
		mTwitter = UtilSN.getTwitterhandle( this );
		
	}
	@Override
	public void onActivityResult( int RequestCode, int ResultCode, Intent Data ){
			super.onActivityResult( RequestCode, ResultCode, Data );
			// Forwarding the result lets the Facebook SDK finish an authorize flow started by
			// LoginFacebook; mFacebook must already be set by onCreate.
			mFacebook.authorizeCallback( RequestCode, ResultCode, Data );
	}
	
	// Facebook Sharing Methods
	protected void ShareFacebookOn(){
		ImageView imgfacebook = ( ImageView ) app.findViewById(R.id.imgfacebook);
		// A missing icon view is skipped, but the flag is still set.
		if (imgfacebook != null){
			imgfacebook.setImageResource(R.drawable.iconfbon);
		}
		SHAREFB_FLAG = 1;
	}
	protected void ShareFacebookOff(){
		ImageView imgfacebook = ( ImageView ) app.findViewById(R.id.imgfacebook);
		if (imgfacebook != null){
			imgfacebook.setImageResource(R.drawable.iconfboff);
		}
		SHAREFB_FLAG = 0;
	}
	protected void ShareTwitterOn(){
		ImageView imgtwitter = ( ImageView ) app.findViewById(R.id.imgtwitter);
		if (imgtwitter != null){
			imgtwitter.setImageResource(R.drawable.icontwon);
		}

		SHARETW_FLAG = 1;
	}
	protected void ShareTwitterOff(){
		ImageView imgtwitter = ( ImageView ) app.findViewById(R.id.imgtwitter);
		if (imgtwitter != null){
			imgtwitter.setImageResource(R.drawable.icontwoff);
		}
		SHARETW_FLAG = 0;
	}
	
	public class OnClickFacebook implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Signed in: toggle the share flag. Not signed in: start login, whose success callback
			// turns sharing on.
			if( IsFacebookSigned() ){
				if( SHAREFB_FLAG == 1 ){
					ShareFacebookOff();
				}else{
					ShareFacebookOn();
				}
			}else{
				LoginFacebook();
			}
		}
	}
	
	public class OnClickTwitter implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if( IsTwitterSigned() ){
				if( SHARETW_FLAG == 1 ){
					ShareTwitterOff();
				}else{
					ShareTwitterOn();
				}
			}else{
				LoginTwitter();
			}
		}
	}
	
	public void LoginFacebook(){
		String [] perms = new String [] { "publish_stream", "read_stream"};
		mFacebook.authorize( ConnectionActivity.this, perms, new mFBLoginDialogListener() );
	}
	
	public void LoginTwitter(){
		mTwitter.authorize( ConnectionActivity.this, new mTWLoginDialogListener() );
	}
	
	private class mFBLoginDialogListener implements Facebook.DialogListener {

		@Override
		public void onComplete( Bundle values ) {
			Log.d( "FACEBOOK", "Login On Complete" );
			Log.d( "FACEBOOK", "Access Expires : "+mFacebook.getAccessExpires());
			OnFBLoginSuccess();
		}

		
		@Override
		public void onFacebookError( FacebookError e ) {
			Log.d( "FACEBOOK", "Facebook Error"+e.getMessage() );
		}
		@Override
		public void onError( DialogError e ) {
			Log.d( "FACEBOOK", "Error "+e.getMessage() );
		}
		@Override
		public void onCancel() {
			Log.d( "FACEBOOK", "Cancel " );
		}
	}
	
	private class mTWLoginDialogListener implements TwObj.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			Log.d( "TWITTER", "Login On Complete" );
			OnTWLoginSuccess();
		}
		@Override
		public void onTwError(TwError e) {
			Log.e( "TWITTER", "onTwitterError called for TwitterDialog", new Exception(e));
		}
		@Override
		public void onError(DialogError e) {
			Log.e( "TWITTER", "onError called for TwitterDialog", new Exception(e));
		}
		@Override
		public void onCancel() {
			Log.e( "TWITTER", "onCancel" );
		}
		
	}
	
	/**
	 * The session is saved before sharing is turned on.
	 */
	public void OnFBLoginSuccess(){
		SessionStore.FBsave( mFacebook, ConnectionActivity.this );
		ShareFacebookOn();
	}
	
	public void OnTWLoginSuccess(){
		SessionStore.TWsave( mTwitter, ConnectionActivity.this );
		// The icon change goes through mHandler so it runs on the handler's thread rather than the
		// one delivering the login callback.
		mHandler.post( new Runnable(){				 
	        public void run() {
	       	ShareTwitterOn();
	        }
	    } );
		PropertiesAsynch getprop = new PropertiesAsynch();
		// The Facebook id and name are sent as empty strings; only the Twitter id and name fill
		// positions 2 and 3, which PropertiesAsynch reads.
		getprop.execute( new String[] { "", "", mTwitter.getUserID( ), mTwitter.getUserName( ) } );
	}
	
	public void OnFBLogoutComplete(){
		ShareFacebookOff();
	}
	
	public void OnTWLogoutComplete(){
		ShareTwitterOff();
	}
	
	public boolean IsFacebookSigned(){
		return mFacebook.isSessionValid();
	}
	
	public boolean IsTwitterSigned(){
		return mTwitter.isSessionValid();
	}
	
	public void LogoutFacebook(){
		ShowProgressDialog("Facebook logging out...");
		// Logout and session clearing run on this thread, using a fresh handle from UtilSN rather
		// than mFacebook; the two sleeps delay hiding the dialog by about 1.1 seconds.
		new Thread() {
			  @Override 
			  public void run() {
				try {
					Thread.sleep( 100 );
					doFBLogout(UtilSN.getFacebookhandle(ConnectionActivity.this));
					SessionStore.FBclear( ConnectionActivity.this );
					Thread.sleep( 1000 );
					HideProgressDialog();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	           
			  }
			}.start();
		// Runs at once on the calling thread, so the icon and flag switch off before the logout
		// thread has finished.
		OnFBLogoutComplete();
	}

	/**
	 * Returns true only when the first logout call answers "true" and the next two calls both end
	 * in FacebookError code 101. Any other path, including a Throwable from any call, returns
	 * false.
	 */
	public boolean doFBLogout( Facebook mFacebook ) {
		boolean loggedOut = false;
		try {
			if( mFacebook.logout(this).equals("true") ) {
				try{
					UtilSN.parseJsonFacebook(mFacebook.logout(this)) ;
				}
				catch (FacebookError e) {
					if( e.getErrorCode( )== 101 ){
						try {
							UtilSN.parseJsonFacebook( mFacebook.logout( this )) ;
						} catch (FacebookError e1) {
							if( e1.getErrorCode() == 101 ){
								loggedOut = true;
							}
						}
					}
				}
			}
		} 
		catch ( Throwable e ) {
			e.printStackTrace();	
		}
		return loggedOut;
	}
	
	public void LogoutTwitter(){
		ShowProgressDialog("Twitter logging out...");
		new Thread() {
			  @Override 
			  public void run() {
				try {
					Thread.sleep( 100 );
					doTWLogout(UtilSN.getTwitterhandle(ConnectionActivity.this));
					SessionStore.TWclear( ConnectionActivity.this );
					Thread.sleep( 1000 );
					HideProgressDialog();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	           
			  }
			}.start();
		// As with Facebook, the icon and flag switch off before the worker thread completes.
		OnTWLogoutComplete();
	}
	
	/**
	 * True when the reply is non-empty and not "false", the same rule AsyncTwitterRunner uses; the
	 * caught I/O exceptions leave it false.
	 */
	public boolean doTWLogout(TwObj mTwitter) {
		boolean loggedOut = false;
		try {
			String response = mTwitter.logout( this );
			if( (response.length() == 0 ) || (response.equals( "false" )) ){
			}
			else {
				loggedOut = true;
			}
	} 
		catch (FileNotFoundException e) { 
	} 
		catch (MalformedURLException e) { 
	} 
		catch (IOException e) { 
	} 
		return loggedOut;
	}
	
	public void doShare( String msg ){
		// Nothing is started when neither flag is set, so no progress dialog appears.
		if( (SHAREFB_FLAG == 1) || (SHARETW_FLAG == 1) ){
		    ShareSosmed share = new ShareSosmed();
		    share.execute( new String [] { msg } );
		}
	}
	
	
	
	class ShareSosmed extends AsyncTask<String,Void,String> {
		  
		@Override
		protected void onPreExecute() {
			String title = "";
			// The dialog title names the flagged networks, e.g. both flags set gives "Facebook &
			// Twitter" above the connecting text.
			if( (SHAREFB_FLAG == 1) && (SHARETW_FLAG == 1) ){
				title = "Facebook & Twitter\n";
			}else if( SHAREFB_FLAG == 1 ){
				title = "Facebook\n";
			}else if( SHARETW_FLAG == 1 ){
				title = "Twitter\n";
			}
			ShowProgressDialog(title+getResources().getString(R.string.str_connecting));
		}

		@Override
		protected String doInBackground( String... arg ) {
			// The flags are read again here, and one line is appended per network, e.g. "Facebook
			// <result>\nTwitter <result>\n"; both networks get the same arg[0].
			String result = "";
			if( SHAREFB_FLAG == 1 ){
	    		result += "Facebook ";
	    		result += UtilSN.shareOnFacebook( "", arg[0] );
	    		result += "\n";
			}
			if( SHARETW_FLAG == 1 ){ 
	    		result += "Twitter ";
	    		result += UtilSN.shareOnTwitter( "", arg[0] );
	    		result += "\n";
			}
			return result;
		}

		@Override
		protected void onPostExecute( String result ) {
			// The dialog is hidden whatever the result; a non-empty result is only logged.
			HideProgressDialog();
			if( (result != null) && (result.length()>0) ){
				Log.v( "SHARE",result );
				
			}
		}
	}
	
	
	/**
	 * Expects four args in this order: Facebook id, Facebook name, Twitter id, Twitter name.
	 */
	class PropertiesAsynch extends AsyncTask<String,Void,CheckRegistration> {
		private String REG_ID = "";
		
		@Override
		protected CheckRegistration doInBackground( String... arg ) {
			JSONObject fb = null;
			try {
				fb = new JSONObject();
				fb.put( "id",  arg[0] );
				fb.put( "name",  arg[1] );
			} catch ( JSONException e ) {}
			
			JSONObject tw = null;
			try {
				tw = new JSONObject();
				tw.put( "id",  arg[2] );
				tw.put( "name",  arg[3] );
			} catch ( JSONException e ) {}
			
			PackageInfo pi = null;
			CheckRegistration get = new CheckRegistration( ConnectionActivity.this );
			TelephonyManager telephonyManager = ( TelephonyManager )getSystemService( Context.TELEPHONY_SERVICE );
			try {
				// If the package lookup fails, pi stays null, and version code 0 and name "0" are
				// sent instead.
				pi = getPackageManager().getPackageInfo( getPackageName(), PackageManager.GET_ACTIVITIES );
			} catch ( PackageManager.NameNotFoundException e ) {
				e.printStackTrace();
			}
			// This literal comparison always holds, so REG_ID is always read from GCMRegistrar.
			if( "ANDROID".equals( "ANDROID" ) ) {
				REG_ID = GCMRegistrar.getRegistrationId( getApplicationContext() );
			}
			
			// The first two arguments are fixed as null and 2, followed by the IMSI, IMEI, cell
			// location, app version, registration id, app-wide coordinates and the two social JSON
			// objects.
			get.getProperties( null, 2, Util.getImsi( ConnectionActivity.this, telephonyManager ), 
					Util.getImei( telephonyManager ), telephonyManager.getCellLocation(), 
					 (pi != null)? pi.versionCode:0, (pi != null)? pi.versionName:"0",REG_ID,
					 IxviLinApp.LATITUDE, IxviLinApp.LONGITUDE, fb, tw );	
			
			return get;
		}
		
	}
}
