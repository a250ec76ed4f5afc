/*
 * Runs the app's launch screen: a tall scrolling splash whose scroll position shows the stage,
 * with step recording that stage (0 splash, 1 login panel, 2 login requested, 3 home). onCreate
 * sizes the panels, scrolls to the bottom and starts push registration. onStart checks the SIM and
 * shows a per-version licence dialog once, then SplashReturn checks network and location before
 * PropertiesAsynch registers the device with the server and refreshes cached menus. Results come
 * back through onPostExecute and onActivityResult, which scroll up to the login panel with a
 * staged fade-in, open a store page or location settings, or end the activity. errorcode is shared
 * state telling onActivityResult which dialog it is answering.
 */
package com.ixvilin.application;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gcm.GCMRegistrar;
import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.LockableScrollView;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.Util;
import com.ixvilin.utils.Variable;

public class SplashScreen extends Activity{
	/**
	 * Request code for LoginPage; onActivityResult tests the same value as the literal 2, and
	 * onStart's step 2 branch also passes 2 directly.
	 */
	private final int LOGIN_ACCOUNT = 2;
	
	/**
	 * Sender passed to GCMRegistrar.register when no stored registration id exists.
	 */
	private final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Code of the dialog last opened, set by ShowDialogConfirm, ShowDialogRespon and
	 * onPostExecute; onActivityResult reads it to decide what the dialog's answer means.
	 */
	private int errorcode = 0;
	/**
	 * Stored push registration id, sent to the server by doInBackground; it stays empty for this
	 * run when registration has to be requested.
	 */
	private String REG_ID = "";
	/**
	 * Remembers licence acceptance for this activity instance, so later onStart calls skip the
	 * preferences lookup and the dialog.
	 */
	private boolean hasBeenShown = false;
	/**
	 * 0 means the splash at the bottom, 1 the login panel, 2 login requested after scrolling to
	 * the top, 3 open home; onStart and the scroll end handler both branch on it.
	 */
	private int step = 0;
	
	/**
	 * Full screen height in pixels; every scroll target and tolerance check below is a multiple of
	 * it.
	 */
	private int screenheight = 0;
	private Handler mHandler 	= new Handler();
	private LockableScrollView mainscroll = null;
	/**
	 * Single-use layout listener; its posted runnable removes whatever listener this field holds
	 * at that moment, so the field must point at the attached listener.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener listenerscroll = null;
	
	private RelativeLayout rlsplash;
	
	private DecelerateInterpolator intpolar = new DecelerateInterpolator();
	
	@SuppressWarnings("deprecation")
	@SuppressLint("CommitPrefEdits") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splashanim);
		step = 0;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// SCREEN_WIDTH gets the shorter side, so it is the same in portrait and landscape; e.g.
		// 1920 by 1080 gives 1080.
		if(dm.widthPixels>dm.heightPixels) IxviLinApp.SCREEN_WIDTH = dm.heightPixels;
		else IxviLinApp.SCREEN_WIDTH = dm.widthPixels;
		
		screenheight = dm.heightPixels;
		mainscroll = (LockableScrollView) findViewById(R.id.mainscroll);
		rlsplash=(RelativeLayout) findViewById(R.id.layoutsplash);
		
		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.layout1);
		ViewGroup.LayoutParams params1 = rl1.getLayoutParams();
		// Panels are sized from screen height: on a 1000 px screen they are 2300, 700 and 1000 px
		// tall, and onStart treats about 3000 px as the bottom and 2000 px as the login panel.
		params1.height = (int) (2.3f * dm.heightPixels);
		params1.width = dm.widthPixels;
		RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.layout2);
		ViewGroup.LayoutParams params2 = rl2.getLayoutParams();
		params2.height = (int) (0.7f * dm.heightPixels);
		params2.width = dm.widthPixels;
		RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.layout3);
		ViewGroup.LayoutParams params3 = rl3.getLayoutParams();
		params3.height = dm.heightPixels;
		params3.width = dm.widthPixels;
		
		// Posting from the layout callback lets the scroll happen after the panels are measured at
		// their new heights; removing the listener afterwards makes it act once, and the step
		// check stops it jumping down once the flow has moved on.
		listenerscroll = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				mainscroll.post(new Runnable()
				{
					public void run()
					{
						if(step==0) mainscroll.fullScroll(ScrollView.FOCUS_DOWN);
						if (Build.VERSION.SDK_INT >= 16) mainscroll.getViewTreeObserver().removeOnGlobalLayoutListener(listenerscroll);
			            else mainscroll.getViewTreeObserver().removeGlobalOnLayoutListener(listenerscroll);
					}
				});
			}
		};
		mainscroll.getViewTreeObserver().addOnGlobalLayoutListener(listenerscroll);

		// Registration runs in a posted task so it starts after onCreate returns; an empty stored
		// id triggers the device and manifest checks and a new registration request, otherwise the
		// existing id is only logged.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if("ANDROID".equals("ANDROID"))
				{
					REG_ID = GCMRegistrar.getRegistrationId(getApplicationContext());
					if (TextUtils.isEmpty(REG_ID)||REG_ID.equals("")) {
						GCMRegistrar.checkDevice(getApplicationContext());
						GCMRegistrar.checkManifest(getApplicationContext());
						GCMRegistrar.register(getApplicationContext(), SENDER_ID);
					} else Log.v("IXVILIN-GCM", "REG_ID="+REG_ID);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Paired with the registrar use started in onCreate, done before the activity's own
		// teardown.
		if("ANDROID".equals("ANDROID")) GCMRegistrar.onDestroy(getApplicationContext());
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on first launch and again on each return from another activity, so each
		// step decides how to restore the screen or continue.
		if(step==0)
		{
			// Re-scrolls to the bottom if not within 20 px of it. The old listener is removed
			// before the field is replaced, because its runnable removes the listener the field
			// names and would otherwise leave itself attached.
			if(mainscroll.getScrollY()<(screenheight*3)-20)
			{
				if (Build.VERSION.SDK_INT >= 16) mainscroll.getViewTreeObserver().removeOnGlobalLayoutListener(listenerscroll);
	            else mainscroll.getViewTreeObserver().removeGlobalOnLayoutListener(listenerscroll);
				listenerscroll = new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout()
					{
						 mainscroll.post(new Runnable()
						{
							public void run()
							{
								if(step==0) mainscroll.fullScroll(ScrollView.FOCUS_DOWN);
								if (Build.VERSION.SDK_INT >= 16) mainscroll.getViewTreeObserver().removeOnGlobalLayoutListener(listenerscroll);
					            else mainscroll.getViewTreeObserver().removeGlobalOnLayoutListener(listenerscroll);
							}
						});
					}
				};
				mainscroll.getViewTreeObserver().addOnGlobalLayoutListener(listenerscroll);
			}
			mHandler.post(new Runnable() {
				@SuppressLint("CommitPrefEdits")
				public void run() {
					// step can change between posting and running, for example when a result has
					// already moved the flow on, so it is checked again here.
					if(step!=0) return;
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// A device with no readable subscriber identity gets an error dialog with code
					// 7, and returning from it ends the activity.
					if (Util.getImsi(SplashScreen.this,tm) == null) {
						ShowDialogRespon(getResources().getString(R.string.no_simcard), 7);
					}
					else {
						if(!hasBeenShown)
						{
							// Acceptance is keyed per versionCode, e.g. eulastatus_12, so each new
							// version asks again; if the package lookup fails the key has no
							// number.
							String versionCodeKey = "eulastatus_";
							PackageInfo packageInfo;
							try {
								packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
								versionCodeKey += packageInfo.versionCode;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							
							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
							hasBeenShown = pref.getBoolean(versionCodeKey, false);
							// The logged preference is cleared on each pass through this check,
							// before the licence state is acted on.
							pref.edit().remove("logged").commit();
							
							if (!hasBeenShown) {
								final Dialog dialog = new Dialog(SplashScreen.this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								SplashScreen.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
								dialog.setContentView(R.layout.eulamessage);
								dialog.setCancelable(false);
								TextRoboto t = (TextRoboto)dialog.findViewById(R.id.message);
								t.setText(getResources().getString(R.string.str_license)+"\n\n"+Variable.getDisclaimer());
								TombolRoboto bok = (TombolRoboto)dialog.findViewById(R.id.ok);
								// The key travels on the button's tag so the click handler writes
								// acceptance under the same key that was read.
								bok.setTag(versionCodeKey);
								bok.setText(R.string.str_agree);
								bok.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										hasBeenShown = true;
										SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
										SharedPreferences.Editor editor = pref.edit();
										editor.putBoolean((String) v.getTag(), true);
										editor.commit();
										
										dialog.dismiss();
										
										// Accepting continues into the network and location
										// checks; disagreeing below ends the activity without
										// recording anything.
										SplashReturn();
									}
								});
								TombolRoboto bcancel = (TombolRoboto)dialog.findViewById(R.id.cancel);
								bcancel.setText(R.string.str_disagree);
								bcancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										finish();
									}
								});
								dialog.show();
							} 
							else SplashReturn();
						}
						else SplashReturn();
					}
				}
			});
		}
		else if(step==1)
		{
			// Back on the login panel, any scroll more than 20 px from twice the screen height,
			// e.g. outside 1980 to 2020 on a 1000 px screen, is corrected after the next layout
			// pass.
			if(mainscroll.getScrollY()<(screenheight*2)-20 || mainscroll.getScrollY()>(screenheight*2)+20)
			{
				listenerscroll = new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						mainscroll.post(new Runnable()
						{
							@SuppressWarnings("deprecation")
							public void run()
							{
								if(step==1) mainscroll.scrollTo(0, screenheight*2);
								
								if (Build.VERSION.SDK_INT >= 16) mainscroll.getViewTreeObserver().removeOnGlobalLayoutListener(listenerscroll);
					            else mainscroll.getViewTreeObserver().removeGlobalOnLayoutListener(listenerscroll);
							}
						});
					}
				};
				mainscroll.getViewTreeObserver().addOnGlobalLayoutListener(listenerscroll);
			}
		}
		else if(step==2)
		{
			// step is set to 1 before login opens so that, if login is cancelled, the next onStart
			// puts the screen back on the login panel.
			Intent i = new Intent(SplashScreen.this,LoginPage.class);
			step = 1;
			startActivityForResult(i,2);
		}
		else if(step==3) openNewHomeScreen();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void SCROLLTO(int y, long duration)
	{
		// Animates the scroll view's scrollY property to y with deceleration; the end listener
		// then continues the flow according to step, so callers set step before calling.
		ObjectAnimator yTranslate = ObjectAnimator.ofInt(mainscroll,"scrollY",y);
		AnimatorSet animators = new AnimatorSet();
		animators.setInterpolator(intpolar);
		animators.setDuration(duration);
		animators.play(yTranslate);
		animators.addListener(new Animator.AnimatorListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi") @Override
			public void onAnimationEnd(Animator arg0)
			{
				// step 3 opens home, and step 2 is the login button's scroll to the top, after
				// which LoginPage opens with step reset to 1.
				if(step==3) openNewHomeScreen();
				else if(step==2)
				{
					Intent i = new Intent(SplashScreen.this,LoginPage.class);
					step = 1;
					startActivityForResult(i,LOGIN_ACCOUNT);
				}
				else if(step==1)
				{
					// Step 1 is the login panel reveal, chained by listeners: the image animation
					// drives the background and title, while welcome, then personal, then the
					// line, buttons and registration link fade in one after another.
					ImageView imgwhite = (ImageView) findViewById(R.id.imgwhite);
					imgwhite.setAlpha(1.0f);
					Animation animation = AnimationUtils.loadAnimation(SplashScreen.this, R.anim.view_indown);
					imgwhite.startAnimation(animation);
					// Alpha is already 1, so this 500 ms animation changes nothing on screen and
					// serves to fire the start and end callbacks.
					imgwhite.animate().alpha(1.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
						
						@Override public void onAnimationStart(Animator arg0)
						{
							rlsplash.animate().setInterpolator(intpolar);
							rlsplash.animate().alpha(1.0f).setDuration(1000);
							rlsplash.setBackground(getResources().getDrawable(R.drawable.bg_login2));
						}
						@Override public void onAnimationRepeat(Animator arg0) {}
						@Override public void onAnimationEnd(Animator arg0)
						{
							TextRoboto ixvilin = (TextRoboto) findViewById(R.id.ixvilin);
							ixvilin.animate().setInterpolator(intpolar);
							ixvilin.animate().alpha(1.0f).setDuration(1000);
						}
						@Override public void onAnimationCancel(Animator arg0) {}
					});
					
					final TextRoboto welcome = (TextRoboto) findViewById(R.id.welcome);
					welcome.animate().setInterpolator(intpolar);
					welcome.animate().alpha(1.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
						@Override public void onAnimationStart(Animator animation) {}
						@Override public void onAnimationEnd(Animator animation)
						{
							TextRoboto personal = (TextRoboto) findViewById(R.id.personal);
							personal.animate().setInterpolator(intpolar);
							personal.animate().alpha(1.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
								@Override public void onAnimationStart(Animator animation) {}
								@SuppressWarnings("deprecation")
								@Override public void onAnimationEnd(Animator animation)
								{
									View linewhite = findViewById(R.id.linewhite);
									linewhite.animate().setInterpolator(intpolar);
									linewhite.animate().alpha(1.0f).setDuration(1000);
									
									TombolRoboto login= (TombolRoboto) findViewById(R.id.login);
									login.animate().setInterpolator(intpolar);
									login.animate().alpha(1.0f).setDuration(1000);
									// Login sets step 2 and scrolls back to the top, whose end
									// handler opens LoginPage.
									login.setOnClickListener(new View.OnClickListener() {
										@Override public void onClick(View v) {
											step = 2;
											SCROLLTO(0, 1000);
										}
									});
									
									TombolRoboto skip= (TombolRoboto) findViewById(R.id.skip);
									String text = new String(getResources().getString(R.string.str_registration));
									SpannableString content = new SpannableString(text);
									// The whole registration label is underlined so the button
									// with a clear background reads as a link.
									content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
									skip.setText(content);
									skip.setBackgroundColor(getResources().getColor(R.color.clear));
									skip.animate().setInterpolator(intpolar);
									skip.animate().alpha(1.0f).setDuration(1000);
									skip.setOnClickListener(new View.OnClickListener() {
										@Override public void onClick(View arg0) {
											// Registration replaces this screen and finishes it
											// rather than waiting for a result.
											Intent i = new Intent(SplashScreen.this,RegistrationAccount.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(i);
											finish();
										}
									});
								}
								@Override public void onAnimationCancel(Animator animation) {}
								@Override public void onAnimationRepeat(Animator animation) {}
							});
						}
						@Override public void onAnimationCancel(Animator animation) {}
						@Override public void onAnimationRepeat(Animator animation) {}
					});
				}
				else if(step==0) {}
			}
			@Override public void onAnimationCancel(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
			@Override public void onAnimationStart(Animator animation) {}
		});
		animators.start();
	}
	
	/**
	 * True if any network of type WIFI or MOBILE reports connected; other types are ignored and an
	 * empty list gives false.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if(ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected()) haveConnectedWifi = true;
			if(ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected()) haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}
	
	private void openNewHomeScreen() {
		Intent i = new Intent(this, NewHome.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		// Finishing removes the splash, so going back from home does not return to it.
		finish();
	}
	
	/**
	 * Continues after the licence: no network shows an error with code 1 that ends the activity on
	 * return; with network, enabled GPS or network location starts the server check, otherwise a
	 * confirm with code 0 offers location settings.
	 */
	private void SplashReturn() {
		if (haveNetworkConnection()) {
			
			String locationProviders = android.provider.Settings.Secure.getString(getContentResolver(),
		    		android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		    // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of enabled providers, so a
		    // substring test finds gps or network.
		    if (locationProviders.contains(LocationManager.GPS_PROVIDER) ||
		    		locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
		    	PropertiesAsynch getprop = new PropertiesAsynch();
				getprop.execute();
		    } else {
		    	ShowDialogConfirm(getResources().getString(R.string.str_activate),
						getResources().getString(R.string.location_access),
						R.string.str_activate, R.string.str_skip,0);	
		    }
		}
		else ShowDialogRespon(getResources().getString(R.string.error_network), 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login result: success opens home; anything else keeps step 1, so onStart re-centres the
		// login panel.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) openNewHomeScreen();
			else step = 1;
		}
		else if (requestCode == 100) {
			// Response dialogs always end the activity, first opening the store listing when the
			// code was ERROR_NEED_UPDATEAPP.
			if(errorcode==IxvilinAPI.ERROR_NEED_UPDATEAPP)
			{
				if("ANDROID".equals("ANDROID"))
				{
					// The market scheme is tried first; if no activity handles it, the same
					// listing opens as a web page.
					try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixvilin.application")));
					} catch (ActivityNotFoundException anfe) {
					    Intent viewIntent = new Intent("android.intent.action.VIEW",
					    		Uri.parse("http://play.google.com/store/apps/details?id=com.ixvilin.application"));
					    startActivity(viewIntent);
					}
				}
				else //blackberry
				{
					Intent i = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("http://appworld.blackberry.com/webstore/content/17818092/?lang=en&countrycode=ID"));
					startActivity(i);
				}
			}
			finish();
		}
		else if (requestCode == 101) {
			// Confirm dialogs share request code 101; errorcode tells an update offer apart from
			// the location prompt, which uses code 0.
			if(errorcode==IxvilinAPI.ERROR_NEWAPP_AVAILABLE)
			{
				if(resultCode == Activity.RESULT_OK){
					if("ANDROID".equals("ANDROID"))
					{
						try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixvilin.application")));
						} catch (ActivityNotFoundException anfe) {
						    Intent viewIntent = new Intent("android.intent.action.VIEW",
						    		Uri.parse("http://play.google.com/store/apps/details?id=com.ixvilin.application"));
						    startActivity(viewIntent);
						}
					}
					else //blackberry
					{
						Intent i = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse("http://appworld.blackberry.com/webstore/content/17818092/?lang=en&countrycode=ID"));
						startActivity(i);
					}
					finish();
				}
				else
				{
					// Skipping the update continues as a successful check would, scrolling to the
					// login panel.
					step = 1;
					SCROLLTO(screenheight * 2, 1000);
				}
			}
			else
			{
				// Agreeing opens location settings with step still 0, so the next onStart passes
				// the licence check and runs SplashReturn again, re-testing the providers;
				// declining runs the server check without a fresh fix.
				if (resultCode == Activity.RESULT_OK) {
			    	startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			    }
				else
				{
					PropertiesAsynch getprop = new PropertiesAsynch();
					getprop.execute();
				}
			}
		}
		else super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Server check off the main thread: doInBackground gathers location, identity and version,
	 * calls the registration service and refreshes menus; onPostExecute on the main thread turns
	 * the error code into the next step.
	 */
	class PropertiesAsynch extends AsyncTask<Void, Void, CheckRegistration> {
		@Override
		protected void onPostExecute(CheckRegistration get) {
			// 0 moves to the login panel at twice the screen height; ERROR_NEWAPP_AVAILABLE asks
			// whether to update; any other code shows the server message and ends the activity on
			// return.
			errorcode = get.getErrorCode();
			if(errorcode==0)
			{
				step = 1;
				SCROLLTO(screenheight * 2, 1000);
			}
			else if(errorcode==IxvilinAPI.ERROR_NEWAPP_AVAILABLE) {
				ShowDialogConfirm(getResources().getString(R.string.str_update),
						get.ErrorMessage(),
						R.string.str_update, R.string.str_skip, errorcode);
			}else ShowDialogRespon(get.ErrorMessage(),errorcode);
		}
		@SuppressLint("CommitPrefEdits")
		@SuppressWarnings("deprecation")
		@Override
		protected CheckRegistration doInBackground(Void... params) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// GPS is tried first and the network provider second. If both have no last fix, the
			// previous IxviLinApp coordinates are sent unchanged.
			if(location != null)
        	{
    			IxviLinApp.LATITUDE = (float)location.getLatitude();
	        	IxviLinApp.LONGITUDE = (float)location.getLongitude();
        	}
        	else
        	{
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(location != null)
				{
					IxviLinApp.LATITUDE = (float)location.getLatitude();
		        	IxviLinApp.LONGITUDE = (float)location.getLongitude();
				}
        	}
			CheckRegistration get = new CheckRegistration(SplashScreen.this);
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// Defaults of 0 and "0" are sent if the package cannot be looked up.
			int versionCode = 0;
			String versionString = "0";
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
				versionCode = packageInfo.versionCode;
				versionString = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			get.getProperties(SplashScreen.this, 0, Util.getImsi(SplashScreen.this, tm),
					Util.getImei(tm), tm.getCellLocation(), versionCode,
					versionString, REG_ID, IxviLinApp.LATITUDE, IxviLinApp.LONGITUDE, null, null);
			
			// Session and image URL are stored on every run, before the error code is looked at.
			SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("session", get.getSession());
			editor.putString("image_url", get.getImageUrl());
			editor.commit();
			IxviLinApp.setImageUrl(get.getImageUrl());
			// The menu sync runs on success, or on an optional update (151).
			if(get.getErrorCode()==0 || get.getErrorCode()==IxvilinAPI.ERROR_NEWAPP_AVAILABLE)
			{
				// The new hash is written only after every menu request has been made, so if this
				// block stops before that point the hashes differ again on the next launch and the
				// sync repeats.
				MSakudb db = MSakudb.instance();
				db.open();
				String database_menu = db.getHashmenu();
				String server_menu = get.getHashMenu();
				db.close();
				
				// menu hash changed on the server: drop cached menus and fetch them again
				if(!database_menu.equals(server_menu)) {
					db.open();
					// The seven deleted chat entries match the chat roots fetched again below; the
					// header root is only fetched.
					db.deleteMenu();
					db.deleteSubMenu(0L);
					db.deleteMid("2521_chat0");
					db.deleteMid("2523_chat1");
					db.deleteMid("2525_chat2");
					db.deleteMid("2527_chat3");
					db.deleteMid("2529_chat4");
					db.deleteMid("2531_chat5");
					db.deleteMid("2533_chat6");
					db.close();
					
					// The session used here is the one committed just above from this same check. The
					// sync has its own request so that the check's code and message stay for the prompt.
					CheckRegistration menu = new CheckRegistration(SplashScreen.this);
					menu.inqRootMenu("2357_header",pref.getString("session",""));
					menu.inqRootMenu("2521_chat0",pref.getString("session",""));
					menu.inqRootMenu("2523_chat1",pref.getString("session",""));
					menu.inqRootMenu("2525_chat2",pref.getString("session",""));
					menu.inqRootMenu("2527_chat3",pref.getString("session",""));
					menu.inqRootMenu("2529_chat4",pref.getString("session",""));
					menu.inqRootMenu("2531_chat5",pref.getString("session",""));
					menu.inqRootMenu("2533_chat6",pref.getString("session",""));
					
					db.open();
					db.setHashmenu(server_menu);
					db.close();
				}
			}
			return get;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void ShowDialogConfirm(String Title, String Message, int leftstr, int rightstr,int Code) {
		// Stores Code so onActivityResult can tell what the confirm answers; request and type 101
		// route the answer to that branch, and the two button labels go as resource ids.
		errorcode = Code;
		Intent i = new Intent(SplashScreen.this,MessageBox.class);
		i.putExtra("msg", Message);
		i.putExtra("title", Title);
		i.putExtra("leftstr", leftstr);
		i.putExtra("rightstr", rightstr);
		i.putExtra("type", 101);
		startActivityForResult(i,101);
	}
	
	@SuppressWarnings("deprecation")
	private void ShowDialogRespon(String Message, int Code) {
		// Code goes both into errorcode and to MessageBox as ec; request 100 means
		// onActivityResult finishes the activity on return.
		errorcode = Code;
		Intent i = new Intent(SplashScreen.this,MessageBox.class);
		i.putExtra("ec", Code);
		i.putExtra("msg", Message);
		i.putExtra("type", 100);
		startActivityForResult(i,100);
	}
}
