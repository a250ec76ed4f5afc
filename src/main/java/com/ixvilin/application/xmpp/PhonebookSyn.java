/*
 * Syncs the device's phone contacts with a chat server as a step machine whose run method is
 * re-queued on XmppWorker until it returns to idle. The first step hashes every phone number with
 * MD5 and compares the result with the hash kept in default shared preferences; if they match it
 * goes idle, otherwise it opens the contacts cursor and a local SQLite table of numbers already
 * sent. Each later run checks up to 32 cleaned numbers, posts the unsent ones to the server, and
 * adds the contacts the server returns to the roster. The step, cursor, database, pending hash and
 * failure flag are instance state shared across runs.
 */
package com.ixvilin.application.xmpp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.ixvilin.application.util.JSonUtil;
import com.ixvilin.application.xmpp.smack.RosterService;
import com.ixvilin.utils.Variable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class PhonebookSyn implements Runnable{
	final private static String TAG="PhonebookSyn";
	private static final int STEP_NONE = 0;
	private static final int STEP_INIT = 1;
	private static final int STEP_LOAD_INIT = 2;
	private static final int STEP_LOAD_ITERATE = 3;
	/**
	 * Only startSynch moves this out of STEP_NONE; run advances it and puts it back to STEP_NONE
	 * when a pass ends.
	 */
	private int step=STEP_NONE;
	private Context service;
	private RosterService roster;
	
	
	public PhonebookSyn(RosterService roster, Context service) {
		this.service = service;
		this.roster = roster;
		
		Log.v(TAG, "start");
		dbhelper = new PhonebookDB(service);
		Log.v(TAG, "end");
	}
	
	
	/**
	 * A call made while a pass is under way is ignored, because the step is then not STEP_NONE.
	 */
	public synchronized void startSynch()
	{
		Log.v(TAG, "startSynch:"+step);
		if (step==STEP_NONE)
		{
			step = STEP_INIT;
    		XmppWorker.getInstance().addRunnableQueue(9, 0, 30000, this);
		}
	}
	
	private PhonebookDB dbhelper;
	private Cursor cursor;
	private SQLiteDatabase db;
	private String pendingHash;
	private boolean loadFailed;
	
	
	public void run()
	{
		Log.d(TAG, "run:"+step);
		if(step == STEP_LOAD_ITERATE)
		{
			// p counts numbers with a usable cleaned form, whether new or already sent, so one run
			// checks at most pmax of them.
			int p = 0; //process
			int pmax=32;
			int dnFieldColumnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int nameFieldColumnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			// A one-element array is reused as the selection arguments for the lookup below.
			String[] dnArray = new String[] {""};
			ArrayList<ContactItem> synchNums = new ArrayList<PhonebookSyn.ContactItem>(pmax);
			while (p<pmax && cursor.moveToNext()) {
		        dnArray[0] = cursor.getString(dnFieldColumnIndex);
		        dnArray[0] = cleanNumber(dnArray[0]);
		        if (dnArray[0] != null) {
		        
			        // No matching row means this number has not yet been accepted by the server.
			        Cursor qcur = db.query(TABLE, null, PhonebookDB.NUMBER+"=?", dnArray, null,null,null);
			        
			        if (qcur.getCount()==0)
			        {
			        	String name = cursor.getString(nameFieldColumnIndex);
			        	qcur.close();
			        	ContactItem ci = new ContactItem();
			        	ci.dn = dnArray[0];
			        	// The email field carries the display name here; synch later uses it as
			        	// the roster username.
			        	ci.email = name;
			        	synchNums.add(ci);
			        }
			        else qcur.close();
			        p++;
		        }
		    }
			
			// No request is sent when every number in the batch was already known.
			if (synchNums.size()>0) {
				SharedPreferences settings =
		                PreferenceManager.getDefaultSharedPreferences(service);
		        String token = settings.getString("token", "");
		        
		        synch(synchNums,token);
			}
			// The pass ends once the loop has reached or passed the last row; an empty cursor also
			// counts as past the end.
			if (cursor.isLast() || cursor.isAfterLast()) {
				cursor.close();
		        db.close();
		        // The new hash is stored only when no batch failed, so a failed pass is repeated
		        // from the start on the next sync.
		        if (!loadFailed) {
		        	SharedPreferences.Editor editor =
		        			PreferenceManager.getDefaultSharedPreferences(service).edit();
		        	editor.putString("phonebookhash", pendingHash);
		        	editor.commit();
		        }
		        step = STEP_NONE;
			}
			else 
			{
	    		XmppWorker.getInstance().addRunnableQueue(9, 0, 30000, this);
			}
			
		}
		else if(step == STEP_LOAD_INIT)
		{
			// This cursor and the writable database stay open across runs until the pass ends.
			cursor = service.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
	        db = dbhelper.getWritableDatabase();
	        step = STEP_LOAD_ITERATE;
    		XmppWorker.getInstance().addRunnableQueue(9, 0, 30000, this);
		}
		else if(step == STEP_INIT)
		{
			cursor = service.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
			int p = 0; //process
			MessageDigest md;
			try {
				// If MD5 is unavailable, run returns without re-queueing and the step stays
				// STEP_INIT.
				md = MessageDigest.getInstance("md5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return;
			}
		    int dnFieldColumnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
		    
		    while (cursor.moveToNext()) {
		        String dn = cursor.getString(dnFieldColumnIndex);
		        // Row order affects the digest, so a reordered phonebook also counts as a change.
		        md.update(dn.getBytes());
		        p++;
		        Log.d("PhonebookSynch", "number:"+dn);
		    }
		    
		    cursor.close();
		    
		    SharedPreferences settings =
	                PreferenceManager.getDefaultSharedPreferences(service);
			
			String hash=settings.getString("phonebookhash", "");
			String newhash = toByte(md.digest());
			Log.d(TAG,"hash:"+hash+","+newhash);
			
			// An empty stored hash, as on the first sync, always forces a full load.
			if (hash.length()!=0 && newhash.equalsIgnoreCase(hash)) {
				step=STEP_NONE;
			}
			else {
				pendingHash = newhash;
				loadFailed = false;
				step = STEP_LOAD_INIT;
			}
			// The run is queued in both branches; with STEP_NONE the next run does nothing.
			XmppWorker.getInstance().addRunnableQueue(9, 0, 30000, this);
		}	
	}
	
	/**
	 * Renders each byte as two lowercase hex digits: -1 becomes 255 and then "ff", and 10 becomes
	 * "a", padded to "0a". An MD5 digest therefore gives 32 characters.
	 */
	static String toByte(byte[] b)
	{
		StringBuffer hexString = new StringBuffer(b.length*2);
	    for (int i = 0; i < b.length; i++) {
	            String tmp = Integer.toHexString(0xFF & b[i]);
	              if (tmp.length() == 1) {
	                hexString.append('0');
	              }
	              hexString.append(tmp);
	    }
	    return hexString.toString();
	}
	
	/**
	 * Returns null for strings shorter than 5; otherwise drops one leading '+' and removes every
	 * '-', '(', ')' and space. For example, "+1 (555) 123-4567" becomes "15551234567". Length is
	 * checked before stripping, so "(1)-2" yields "12".
	 */
	static String cleanNumber(String s)
	{
		String n1;
		if (s.length()<5) n1 = null;
		else {
			n1 = s;	
			if (n1.startsWith("+")) n1 = n1.substring(1);
			if (n1.startsWith("0")) ;
			if (n1.indexOf('-')>=0) n1 = n1.replace("-", "");
			if (n1.indexOf('(')>=0) n1 = n1.replace("(", "");
			if (n1.indexOf(')')>=0) n1 = n1.replace(")", "");
			if (n1.indexOf(' ')>=0) n1 = n1.replace(" ", "");
		}
		return n1;
	}
	
	/**
	 * This is an exact string match, so server numbers must come back in the same cleaned form.
	 */
	public static boolean isnumberqual(String n1,String n2)
	{
		return n1.equals(n2);
	}
	
	private class ContactItem {
		public String dn;
		String pin;
		String email;
	}
	
	static final private String TABLE = "phonebook";
	
	/**
	 * Holds the numbers the server has already accepted; the index serves the per-number lookup in
	 * run. An upgrade drops the table, so every number is sent again.
	 */
	private class PhonebookDB extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "phonebook.db";
		
		private static final String NUMBER = "pnumber";

		public PhonebookDB(Context context) {
		    super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
	
		@Override
		public void onCreate(SQLiteDatabase db) {
		    db.execSQL("CREATE TABLE "+TABLE+" (_id INTEGER PRIMARY KEY, "+
		    		PhonebookDB.NUMBER+" TEXT);");
		    db.execSQL("CREATE INDEX "+TABLE+"Index ON "+TABLE+"("+PhonebookDB.NUMBER+");");
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+TABLE);
			onCreate(db);
		}
	}
	
	
	/**
	 * This restarts a sync, or is ignored while one is running.
	 */
	public void onChange(boolean selfChange) {
		startSynch();
	}
	
	// Result: 0 - OK, 100 - I/O error, 101 - response parse error, else the server's error_code
	private int synch(ArrayList<ContactItem> nums, String token) {
		
		// Numbers are joined with a trailing comma, for example
		// "format=json&p=123456,789012,&token=abc".
		StringBuffer postData = new StringBuffer();
		
		postData.append("format=json&p=");
		for (ContactItem ci : nums) {
			postData.append(ci.dn);
			postData.append(',');
		}
		postData.append("&token=");
			// If encoding throws, the token value is left empty.
			try {
				postData.append(URLEncoder.encode(token, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
			}
		
		Log.d(TAG,"synch:"+postData);
		
		URL u;
		
		try {
			u = new URL(Variable.CHAT_URL+"/rp/sp.php");
		} catch (MalformedURLException e) {
			// This early return does not set loadFailed.
			return -1;
		}
		
		Log.d(TAG,"url:"+u);
		InputStreamReader response = null;
		int result =0;
		HttpURLConnection urlc=null;
		ArrayList<ContactItem> respnums = null;
		try {
		    urlc = (HttpURLConnection) u.openConnection();

		    //Set the request method to "POST"
		    urlc.setRequestMethod("POST");
		    //Set request headers
		    urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		    urlc.setRequestProperty("Accept", "*/*");
		    urlc.setRequestProperty("Content-Length", String.valueOf(postData
					.length()));
		    urlc.setDoOutput(true);

		    OutputStream outStream = urlc.getOutputStream();
		    byte[] b = postData.toString().getBytes();
			outStream.write(b);

		    response = new InputStreamReader(urlc
					.getInputStream());
		    
		    Object a;
			try {
				a = JSONValue.parseWithException(response);

				Log.v(TAG,"obj:"+a);
				if (a instanceof JSONObject) {
					JSONObject obj = (JSONObject) a;
					
					// An error_code of 0 means success; any other value becomes the result and no
					// contacts are read.
					int code = JSonUtil.getInt(obj, "error_code");
					Log.v(TAG,"error_code:"+code);
					if (code==0) {
						JSONArray contactarray = JSonUtil.getArray(obj, "contact");
						Log.v(TAG,"contact:"+contactarray);
						if (contactarray != null) {
							respnums = new ArrayList<ContactItem>(contactarray.size());
							for (int i=0;i<contactarray.size(); i++) {
								a = contactarray.get(i);
								if (a instanceof JSONObject) {
									JSONObject entry = (JSONObject) a;
									String pin = JSonUtil.getString(entry, "pin");
									String dn = JSonUtil.getString(entry, "msisdn");
									// Entries missing either pin or msisdn are skipped.
									if (!TextUtils.isEmpty(pin) && !TextUtils.isEmpty(dn)) {
										ContactItem ci = new ContactItem();
										ci.pin = pin;
										ci.dn = dn;
										ci.email = JSonUtil.getString(entry, "email");
										respnums.add(ci);
									}
								}
								
							}
						}
					}
					else result = code;
				}
				else result = 101;
			} catch(IOException e) {
				e.printStackTrace();
				result = 100;
			} catch (ParseException e) {
				e.printStackTrace();
				result = 101;
			}
		    
		} catch (IOException e) {
			e.printStackTrace();
			result = 100;
		} finally {
		    // Close the connection
			if (response != null) try {
				response.close();
			} catch (IOException e) {}
			if (urlc != null) urlc.disconnect();
		}
		Log.d(TAG,"end:"+u);
		
		// Only a batch the server accepted is recorded and left out of later batches.
		if (result == 0) {
			// Every number sent is recorded, not only those the server returned.
			for (ContactItem ci : nums) {
				ContentValues values = new ContentValues();
				values.put(PhonebookDB.NUMBER, ci.dn);
				db.insert(TABLE, null, values);
			}
		}
		else loadFailed = true;

		int count = 0;
		if (respnums != null && respnums.size()>0) {
			
			for (ContactItem respci : respnums) {
				
				// An entry is created only for pins not already in the roster. The username is the
				// display name of the sent number equal to msisdn, and stays empty if none
				// matches.
				if (!roster.contains(respci.pin)) {
					String username = "";
					for (ContactItem ci : nums) {
						if (isnumberqual(ci.dn,respci.dn)) {
							username = ci.email;
							break;
						}
					}
					roster.createEntry2(respci.pin, username, null, respci.dn);
				}
			}
			count = respnums.size();
		}
		
		// Returns the number of server contacts, which is 0 after any failure; run ignores the
		// value.
		return count;
		
	}
}
