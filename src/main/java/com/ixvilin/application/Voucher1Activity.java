/*
 * First step of buying a voucher for a menu entry. menu.classjson is parsed into parallel arrays
 * of price, amount and label, and the chosen entry's price is shown in rupiah. A dropdown of type
 * "D" changes the selection through OnOk. The next button needs a network connection and a
 * logged-in user. For action "SUBMIT" it opens Voucher2Activity directly with an empty trxid;
 * otherwise the Booked task books on the server and passes the returned trxid. OnLogined repeats
 * the same branch after the login dialog succeeds.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Voucher1Activity extends LeftSideMenuActivity{
	/**
	 * splist, classprice and classamount always have the same length and are all indexed by sppos.
	 * After onCreate they each hold at least one entry.
	 */
	private String[] splist=null;
	private int sppos=0,classprice[];
	private String classamount[];
	private TombolRoboto cancel,nextbtn;
	private TextRoboto ttext,spinnertxt;
	private MenuParser.Menu menu;
	private ImageButton spinnerbtn;
	
	/**
	 * Example: with classprice {10000, 20000} and sppos 1, the text becomes
	 * ConvertToRupiah("20000").
	 */
	private void updatetext(){
		int tot=classprice[sppos];
		String ttotal=ConvertToRupiah(String.valueOf(tot));	
		ttext.setText(ttotal);
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry a "menu" extra, because its fields are read throughout
        // this screen.
        menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
        showPageWithoutMenu(R.layout.voucher1);
        showHeaderScreen(menu,this);
        ViewGroup tab=(ViewGroup)app.findViewById(R.id.tabBar);
        ImageView headerimage = (ImageView) tab.findViewById(R.id.imgheader);
        headerimage.setImageResource(R.drawable.head_game);
        TextRoboto titleheader = (TextRoboto) tab.findViewById(R.id.titleheader);
        titleheader.setText(R.string.homegame);
        TextRoboto price1 = (TextRoboto)findViewById(R.id.price1);
        price1.setText(menu.name);
        TextRoboto subtitle = (TextRoboto) findViewById(R.id.subtitle);
        // The description is shown only when it is longer than one character.
        if(menu.desc!=null && menu.desc.length()>1){
        	subtitle.setVisibility(View.VISIBLE);
        	subtitle.setText(menu.desc);
        }else subtitle.setVisibility(View.GONE);
        
        sppos=0;
        try {
			// Expects an array of objects, each with an int "price", a string "amount" and a
			// string "denom", e.g. [{"price":10000,"amount":"10","denom":"10K"}]. One bad entry
			// discards every entry already parsed.
			JSONArray cls=new JSONArray(menu.classjson);
			if(cls.length()==0) throw new JSONException("empty class list");
			classprice=new int[cls.length()];
			classamount=new String[cls.length()];
			splist=new String[cls.length()];
			for(int c=0;c<cls.length();c++){
				JSONObject clsitem = cls.getJSONObject(c);
				classprice[c]=clsitem.getInt("price");
				classamount[c]=clsitem.getString("amount");
				splist[c]=clsitem.getString("denom");
			}
			
		} catch (JSONException e1) {
			// On any parse error or an empty list there is one placeholder entry with price 0 and
			// the "no list" label, so index 0 exists.
			classprice=new int[1];
			classamount=new String[1];
			splist=new String[1];
			classprice[0]=0;
			classamount[0]="";
			splist[0]=this.getResources().getString(R.string.str_nolist);
		}
       
        spinnertxt = (TextRoboto)findViewById(R.id.spinnertxt);
        spinnertxt.setText(splist[sppos]);
        spinnertxt.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// The type "D" is the tag OnOk checks. It then reads the returned value as an
    			// index into splist.
    			ShowDropdownList("D", R.drawable.head_game, getResources().getString(R.string.str_nominal), splist);
     		}
    	});
        spinnerbtn = (ImageButton)findViewById(R.id.spinnerbtn);
        spinnerbtn.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			ShowDropdownList("D", R.drawable.head_game, getResources().getString(R.string.str_nominal), splist);
     		}
    	});
        
        ttext = (TextRoboto)findViewById(R.id.total);
        updatetext();
        
        cancel = (TombolRoboto) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			IxviLinApp.showhome=2;
    			finish();
     		}
    	});
        
        nextbtn = (TombolRoboto) findViewById(R.id.nextbutton);
        nextbtn.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			if(haveNetworkConnection()){
    				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Voucher1Activity.this);
    				// A user who is not logged in gets the login dialog. OnLogined then continues
    				// with the same choice.
    				if(!IxviLinApp.isLogin(settings))ShowDialogLogin();
    				else{
    					// "SUBMIT" skips booking, so Voucher2Activity receives an empty trxid.
    					if(menu.action.equals("SUBMIT")){
        					Intent selInfo = new Intent(Voucher1Activity.this, Voucher2Activity.class);
        					selInfo.putExtra("menu", menu);
        					selInfo.putExtra("pos", sppos);
        					selInfo.putExtra("trxid", "");
        					selInfo.putExtra("phone", settings.getString("phone", ""));
        					startActivity(selInfo);
        				}else{
        					Booked bk=new Booked();
        					// Parameters are "book", an empty string and the session.
        					// doInBackground reads only the third.
        					bk.execute("book","",settings.getString("session", ""));
        				}
    				}
    				
    			}else ShowDialogRespon(Voucher1Activity.this.getResources().getString(R.string.error_network), 1);
     		}
    	});
    }
	@Override
	public void OnOk(String type, String value, String extra) {
		if(type!=null && type.length()>0 && value!=null && value.length()>0){
			if(type.equalsIgnoreCase("D")){
				// value must be a decimal index within splist. A non-numeric value makes
				// Integer.valueOf throw.
				sppos = Integer.valueOf(value);
				spinnertxt.setText(splist[sppos]);
				updatetext();
			}
		}
		// The superclass is called for every type, not just "D".
		super.OnOk(type, value, extra);
	}	
	@Override
  	public void OnLogined() {
  		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Voucher1Activity.this);
		if(menu.action.equals("SUBMIT")){
			Intent selInfo = new Intent(Voucher1Activity.this, Voucher2Activity.class);
			selInfo.putExtra("menu", menu);
			selInfo.putExtra("pos", sppos);
			selInfo.putExtra("trxid", "");
			selInfo.putExtra("phone", settings.getString("phone", ""));
			startActivity(selInfo);
		}else{
			Booked bk=new Booked();
			bk.execute("book","",settings.getString("session",""));
		}
  		super.OnLogined();
  	}
	class Booked extends AsyncTask<String, Integer, CheckRegistration>{
		@Override
		protected void onPostExecute(CheckRegistration result) {
			HideProgressDialog();
			if(result.getErrorCode()==0){
				if(result.getTrxId()!=null){
					String trxid = result.getTrxId();
	 				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Voucher1Activity.this);
					Intent selInfo = new Intent(Voucher1Activity.this, Voucher2Activity.class);
					selInfo.putExtra("menu", menu);
					selInfo.putExtra("pos", sppos);
					selInfo.putExtra("trxid", trxid);
					selInfo.putExtra("phone", settings.getString("phone", ""));
					startActivity(selInfo);
                }
			}else{
				// 107 and 118 mean the user has to log in again
				if(result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1 || result.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2){
					ShowDialogLogin();
				}else ShowDialogRespon(result.ErrorMessage(),result.getErrorCode());
			}
		}

		
		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		
		@Override
		protected CheckRegistration doInBackground(String... param) {
			CheckRegistration cb = new CheckRegistration(Voucher1Activity.this);
			
			String session = param[2];
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Voucher1Activity.this);
			// classamount[sppos] is read when the task runs, so it uses whatever selection is
			// current at that moment.
			cb.booking(session, "", MenuParser.TYPES[5], settings.getString("phone", ""), menu.operator, classamount[sppos],  "", 1, String.valueOf(menu.action_index), null);
			return cb;
		}
		
	}
	
}
