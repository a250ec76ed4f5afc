/*
 * Builds the account settings menu as a vertical list, one row at a time, from a fixed table of
 * titles. A single position counter drives the build: each added row either recurses at once or
 * waits for its slide-in animation to finish before adding the next row. Either the add-card or
 * the delete-card row is skipped, depending on whether a card is registered. Tapping a row opens
 * the matching screen. Logout first asks for confirmation, then runs a background request and
 * clears the stored profile, cards and recent records.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.utils.LeftSideMenuActivity;
import com.ixvilin.utils.Util;

import java.util.List;

public class MyAccountScreen extends LeftSideMenuActivity {
	/**
	 * These values are both row positions and indexes into MYACCOUNT_TITLE, so each value must
	 * match its title's place in the array; for example, ACCOUNT_ADDCARD=2 picks menu_addcard at
	 * index 2.
	 */
	private static final int ACCOUNT_CREDITS=4;
	private static final int ACCOUNT_ADDCARD=2;
	private static final int ACCOUNT_DELETECARD=3;
	private static final int ACCOUNT_INVITEFRIEND=6;
	private static final int ACCOUNT_UNREG=8;
	private static final int ACCOUNT_SOCIALMEDIA=5;
	private static final int ACCOUNT_EDITPROFILE=0;
	private static final int ACCOUNT_EDITPASSWORD=1;
	private static final int ACCOUNT_LOGOUT=7;
    /**
     * Equals the length of MYACCOUNT_TITLE; addToList stops building rows once position reaches
     * it.
     */
    private static final int ACCOUNT_COUNT=9;
	private static final int[] MYACCOUNT_TITLE={R.string.menu_editprofile, R.string.menu_changepwd, R.string.menu_addcard,R.string.menu_deletecard,R.string.menu_credits,
		R.string.menu_socialnetwork,R.string.menu_member,R.string.menu_logout,R.string.menu_unreg};	
	private LinearLayout list;
	private Handler mHandler;

	/**
	 * Index of the next row to add, shared by refreshlist, addToList and animlisten; -1 means no
	 * build is in progress.
	 */
	private int position=-1; 
    public MyAccountScreen() {
    	list=null;
    	mHandler=new Handler();
	}
    /**
     * Zeroes the cart and promo counters and updates their badges, removes the listed profile keys
     * from the default preferences, deletes stored cards and recent records, then rebuilds the
     * list without animation so the card rows reflect the deleted cards.
     */
    private void DoLogout()
    {
		IxviLinApp.CARTPAYMENT_COUNT=0;
		updateCartCount();
		IxviLinApp.PROMOPAYMENT_COUNT=0;
		updatePromoCount();

    	IxviLinApp.password_account="";
    	SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor=prefs.edit();
		editor.remove("logged");
		editor.remove("email");
		editor.remove("fname");
		editor.remove("lname");
		editor.remove("idcard");
		editor.remove("gender");
		editor.remove("bday");
		editor.remove("phone");
		editor.commit();
		
		MSakudb db = MSakudb.instance();
		db.deleteCards();
		db.deleteallrecent();
		position=-1;
		refreshlist(false,false);

    }
    /**
     * Looks up the list container on every call, then starts the build at row 0, either at once or
     * after a 200 ms delay. Only the animated path can be delayed.
     */
    public void refreshlist(boolean withanim, boolean withdelay)
    {
    	list=(LinearLayout)app.findViewById(R.id.listscreen);
    	if(withanim)
    	{
			if(withdelay)
			{
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() { 
						position=0;
						addToList(true);
					} 
				} ,200);
			}
			else
			{
				position=0;
				addToList(true);
			}
    	}
    	else
    	{
    		position=0;
    		addToList(false);
    	}
    }
    /**
     * Adds the row at position, then either recurses to the next row (no animation) or lets
     * animlisten continue after the slide-in ends. A position of 0 clears the old rows first, so
     * any rebuild starts from an empty list.
     */
    private void addToList(boolean withanim) {
    	if (position == 0 && list.getChildCount() > 0) {
    		list.removeAllViews();
    	}
    	if (position >= 0 && position < ACCOUNT_COUNT) {
    		// Add-card and delete-card are mutually exclusive: with a card registered, row 2 is
    		// skipped and row 3 is shown; without one, row 3 is skipped.
    		if (position==ACCOUNT_ADDCARD && IxviLinApp.isVisaRegistered()) {
    			position ++;
    			addToList(withanim);
    		} else if (position==ACCOUNT_DELETECARD && !IxviLinApp.isVisaRegistered()) {
    			position ++;
    			addToList(withanim);
    		} else {
        		LayoutInflater inflater = LayoutInflater.from(this);
        		View convertView = inflater.inflate(R.layout.layout_listscreen1, null);
        		int i=(ACCOUNT_COUNT-position)*128/(ACCOUNT_COUNT);
        		// The position is stored as a string so OnClickItem can parse it back to choose
        		// the action.
        		convertView.setTag(String.valueOf(position));
        		convertView.setOnClickListener(new OnClickItem());
        		TextRoboto menutext = (TextRoboto)convertView.findViewById(R.id.screenCaption);
        		menutext.setText(getResources().getString(MYACCOUNT_TITLE[position])); 
        		list.addView(convertView);
    			if(withanim)
    			{
	    			Animation animation=AnimationUtils.loadAnimation(this, R.anim.view_inright);
	    			animation.setAnimationListener(animlisten);
	    			convertView.startAnimation(animation);    				    				
    			}
    			else
    			{
    				// Without animation, the whole list is built inside this one call through
    				// recursion, nine levels deep at most.
    				position ++;
    				addToList(false);
    			}
    		}
    	} else {
        	// Marks the build as finished once every row from 0 to 8 has been handled.
        	position=-1;
    	}
    }
    // Adds the next menu item once the current item's animation finishes
    private Animation.AnimationListener animlisten = new Animation.AnimationListener() { 
    	public void onAnimationStart(Animation animation) { 
    	} 
    	public void onAnimationEnd(Animation animation) { 
    		// Chains the next row off the previous row's animation, so rows appear one after
    		// another until addToList sets position to -1.
    		position++;
    		addToList(true);
    	} 
    	public void onAnimationRepeat(Animation animation) { 
    	} 
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the side-menu page with the settings layout, then puts the settings icon and
        // title in the shared header.
        showSideBarMenu(R.layout.settingscreen);
		ViewGroup header=(ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView)header.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.ic_hd_setting);		
		TextRoboto titleheader = (TextRoboto)header.findViewById(R.id.titleheader);
    	titleheader.setText(R.string.menu_setting);
    } 

    @Override
    protected void onStart()
    {
    	// A logged-out user gets the login dialog instead of the menu. The first start (list still
    	// null) slides the rows in after a delay, while later starts rebuild the list instantly.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	if(!IxviLinApp.isLogin(prefs))
    		ShowDialogLogin();
    	else
    	{
    		if(list==null)
    			refreshlist(true,true);
    		else
    			refreshlist(false,false);
    	}
    	super.onStart();
    }
    @Override
    public void onActivityResult(int RequestCode, int ResultCode, Intent Data)
    {
    	// Codes 3, 10 and 11 are the edit-profile, add-card and delete-card screens started by
    	// OnClickItem; a successful return rebuilds the list so the card row matches the new
    	// state.
    	if(RequestCode==3 ||  RequestCode== 10 || RequestCode== 11)
    	{
    		if(ResultCode==Activity.RESULT_OK)
    		{
    			refreshlist(false,false);
    		    return;
    		}
    	}
    	else if(RequestCode==4)
    	{
    		if(ResultCode==Activity.RESULT_OK)
    		{
    			finish();
    			return;
    		}
    	}
    	super.onActivityResult(RequestCode,ResultCode,Data); 
    }
	@Override
	public void OnOk(String code, String title, String message) 
	{ 
		// Code 4, or ACCOUNT_LOGOUT (7) sent by Logout through ShowDialogRespon, closes this
		// screen once the user acknowledges the response dialog.
		if(code!=null && code.length()>0)
		{
			if( Integer.parseInt(code)== 4)
				finish();
			else if(Integer.parseInt(code)== ACCOUNT_LOGOUT)
				finish();	
		}
		super.OnOk(code, title, message);
	}
    /**
     * Runs the logout: a progress dialog is shown before the request, the server call runs in the
     * background, and local data is cleared on the UI thread afterwards.
     */
    class Logout extends AsyncTask<Void, Integer, CheckRegistration> {
    	@Override
    	protected void onPostExecute(CheckRegistration result) {
    		DoLogout();
    		HideProgressDialog();
    		ShowDialogRespon("Logged out",0,String.valueOf(ACCOUNT_LOGOUT));
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		ShowProgressDialog(getResources().getString(R.string.str_requesting));
    	}
    	
    	@Override        
    	protected CheckRegistration doInBackground(Void... test) {

    		CheckRegistration get=new CheckRegistration(MyAccountScreen.this);
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyAccountScreen.this);
    		TelephonyManager phoneMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    		// Reads the session and email while they are still stored, before DoLogout removes the
    		// email in onPostExecute.
    		get.logout(prefs.getString("session", ""), Util.getImsi(MyAccountScreen.this, phoneMgr), prefs.getString("email", ""));
    		return get;
    	}
    }	    
    /**
     * Dispatches a row tap by the position stored in the row's tag. The local position shadows the
     * field, so a tap never disturbs an ongoing list build.
     */
    private class OnClickItem implements View.OnClickListener
    {
    	public void onClick(View convertView)
		{
    		String pos=((String)convertView.getTag());
    		int position=Integer.valueOf(pos);
			if(position==ACCOUNT_EDITPROFILE)
			{
				Intent intent=new Intent(MyAccountScreen.this,RegistrationAccountEdit.class);
				startActivityForResult(intent,3);
			}
			else if(position==ACCOUNT_EDITPASSWORD)
			{
				Intent intent=new Intent(MyAccountScreen.this,ChangePage.class);
				startActivityForResult(intent,6);
			}
			else if(position == ACCOUNT_SOCIALMEDIA)
			{
				Intent i1 = new Intent(MyAccountScreen.this,SNSLogin.class);
				startActivity(i1);
			}
			else if(position == ACCOUNT_ADDCARD)
			{
				Intent intent=new Intent(MyAccountScreen.this,RegistrationVisa.class);
				startActivityForResult(intent,10);
			}
			else if(position == ACCOUNT_DELETECARD)
			{
				Intent intent=new Intent(MyAccountScreen.this,ConfirmPage.class);
				intent.putExtra("id", 11);
				startActivityForResult(intent,11);
			}
			else if(position==ACCOUNT_CREDITS)
			{
				// Opens the balance screen when at least one e-cash card is stored and the e-cash
				// setup screen otherwise; both set the header title for the opened screen.
				List<MSakudb.Card> temp=MSakudb.instance().getAllEcash();
				if(temp.size()>0)
				{
					IxviLinApp.strid = R.string.menu_setting;
					Intent i1 = new Intent(MyAccountScreen.this,EcashSaldo.class);
					startActivity(i1);
				}
				else
				{
					IxviLinApp.strid = R.string.menu_setting;
					Intent i1 = new Intent(MyAccountScreen.this,Ecash.class);
					startActivity(i1);
				}
			}
			else if(position == ACCOUNT_INVITEFRIEND)
			{
				Intent i1 = new Intent(MyAccountScreen.this,Member.class);
				startActivity(i1);
			}
			else if(position==ACCOUNT_LOGOUT)
			{
				// Logout goes through the confirmation dialog below rather than running directly.
				CustomDialogClass out = new CustomDialogClass(MyAccountScreen.this); 
				out.show();
			}
			else if(position ==ACCOUNT_UNREG)
			{
				Intent intent=new Intent(MyAccountScreen.this,ConfirmPage.class);
				intent.putExtra("id", 4);
				startActivityForResult(intent,4);
			}
    	}
    }
	/**
	 * Confirmation dialog shown before logout, using a custom layout with no window title; btn_del
	 * is the confirm button.
	 */
	public class CustomDialogClass extends Dialog implements android.view.View.OnClickListener {

		public Activity c;
		public Dialog d;
		public Button yes,no;
		public TextRoboto title,message;
		
		public CustomDialogClass(Activity a) {
			super(a);
			this.c = a;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.alert_dialog);
			title = (TextRoboto)findViewById(R.id.title);
			message = (TextRoboto)findViewById(R.id.message);
			yes = (Button)findViewById(R.id.btn_del);
			yes.setText("Ya");
			yes.setOnClickListener(this);
			no = (Button)findViewById(R.id.btn_cancel);
			no.setText("Tidak");
			no.setOnClickListener(this);
			title.setText("Keluar");
			message.setText("apakah anda yakin akan keluar dari aplikasi?");
		}
		@Override
		public void onClick(View v) {
			// Confirm starts the Logout task and opens LoginPage right away, without waiting for
			// the task. The dialog is dismissed after any button.
			switch (v.getId()) {
			case R.id.btn_cancel:
				dismiss();
				break;
			case R.id.btn_del:
				               
				Logout logout = new Logout();
				logout.execute();
				Intent intent = new Intent(MyAccountScreen.this,LoginPage.class);
				startActivity(intent);
				break;
			default:
				break;
			}
			dismiss();
		}
	}
}
