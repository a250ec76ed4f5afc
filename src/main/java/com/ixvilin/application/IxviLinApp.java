/*
 * Sets up process-wide state when the app starts and exposes it through static fields and helpers
 * that other screens read and write. onCreate clears the cache directory, builds a two-thread
 * pausable executor over a bounded priority queue, registers a receiver that pauses and resumes
 * that executor with network availability, then loads the stored user profile into myContact,
 * switches the default locale to Indonesian and initialises the image loader and database. The
 * image URL getters depend on self, set in onCreate, to refill their prefixes from preferences
 * when they are empty. Other helpers normalise phone numbers, unpack an encrypted login token and
 * read connection settings from the database, while TrxData carries the last transaction between
 * screens.
 */
package com.ixvilin.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ixvilin.application.thread.PausableThreadPoolExecutor;
import com.ixvilin.application.thread.PriorityRunnable;
import com.ixvilin.application.util.SimpleCrypto;
import com.ixvilin.application.xmpp.smack.RosterEntry;
import com.ixvilin.db.MSakudb;
import com.yelp.android.webimageview.ImageLoader;

import java.io.File;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

public class IxviLinApp extends Application {
	public static final String KEY_IS_LOGIN = "logged";
	public static final String KEY_SESSION_EXPIRED = "session_expired";
	public static final String KEY_PHONEBOOK_HASH = "phonebookhash";//untuk sync kontak
	public static final String KEY_LAST_CHECK_ROSTER = "last_roster";
	public static final String CHATROOM_SERVICE = "id.inmess";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_STATUS = "status";
	public static final String KEY_IMAGE_URL = "image_url";
	public static final String KEY_AVATAR_LOCAL = "avatar_local";
	public static final String KEY_PORT = "port";
	public static final String KEY_HOST  = "host";
	public static final String KEY_XMPP_DOMAIN ="domain";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_BDAY = "bday";
	public static final String KEY_IDCARD = "idcard";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_NAME = "name";
	public static final String KEY_FNAME = "fname";
	public static final String KEY_LNAME = "lname";
	public static final String KEY_CONFIRMATION_CODE = "conf_code";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_PHONENUMBER = "phone";
	public static final String KEY_SESSION = "session";
	public static final String AUTO_ROSTER = "";
	
	public static final String APP_STR_ID = "strid";
	public static final String APP_IMG_ID = "imgid";
	public static final String PROMOPAYMENT_NOTIFY = "promopaymentreceived";
	public static final String CARTPAYMENT_NOTIFY = "cartpaymentreceived";
	
	/**
	 * Restored in onCreate from preferences under PROMOPAYMENT_NOTIFY and CARTPAYMENT_NOTIFY,
	 * defaulting to 0.
	 */
	public static int PROMOPAYMENT_COUNT = 0;
	public static int CARTPAYMENT_COUNT = 0;
	/**
	 * Restored in onCreate from preferences under APP_IMG_ID and APP_STR_ID, defaulting to the
	 * icon20 drawable and the app_name string.
	 */
	public static int imgid = 0;
	public static int strid = 0;
	
	public static final String OS = "ANDROID";
	private static final int DEFAULT_POOL_SIZE = 2;
	private static final String KEY = "YOUR_TOKEN_KEY_HERE";
	
	/**
	 * Created in onCreate and null before it runs; ConnectivityReciver pauses and resumes it.
	 */
	public static PausableThreadPoolExecutor executor;
	/**
	 * These three prefixes stay empty until setImageUrl receives a non-empty base URL.
	 */
	public static String IMAGE_URL = "";
	public static String IMAGE_SS = "";
	public static String IMAGE_ZOOM = "";
	public static int SCREEN_WIDTH = 0;
	public static final String TOKEN_URLVT = "token_url_vt"; 
	public static final String TOKEN_URLTC = "token_url_tc";
	public static float LATITUDE = 0.0f;
	public static float LONGITUDE = 0.0f;
	public static final String RT_GROUP_USERNAME = "701785068@inmess";
	
	public static Bitmap roundedbmp = null;
	/**
	 * Assigned near the end of onCreate; the getIMAGE helpers use it to reach default preferences,
	 * so they need onCreate to have run.
	 */
	public static IxviLinApp self;
	public static int showhome = 0;
	public static int expire_session = 1000;
	/**
	 * isLogin treats an empty value as logged out, whatever the stored flag says.
	 */
	public static String password_account = "";
	public static long walletbalance = 0;
	public static long ecahsbalance = 0;
	public static final int PAYMENT_CARD = 0;
	public static final int PAYMENT_CASH = 1;
	public static final int PAYMENT_WALLET = 2;
	public static final int PAYMENT_ECASH = 3;
	public static boolean isAutenticate = false;
	public static RosterEntry myContact;
	
	public static String outletid = "";
	public static String streetid = "";
	public static String favseparator = " - ";
	public static String zipseparator = " | ";
	
	public static String call_center = "+62210000000";
	public static String about_ixvilin = "copyright ©2013\nPT Contoh Sejahtera\nhttp://www.wallet-app.example";
	public static String user_agent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1700.107 Safari/537.36";
	
	public static int paymentType = PAYMENT_CARD;
	
	public static final int TASK_PHONEBOOKSYNCH = 1;
	public static final int TASK_GET_RTGROUP = 2;
	
	public static int task_done = 0;
	public static int maximum_group = 30;
	public static String login_duplicate = "";
	
	public static String login_sync_hash = "";
	public static String login_sync_phone = "";
	
    @Override
    public void onCreate() {
        super.onCreate();
        deleteCache(this);
        // Holds up to 16 waiting tasks before trimming (see BoundPriorityBlockingQueue), starts
        // with room for 24, and orders tasks by COMPARE.
        BoundPriorityBlockingQueue queue = new BoundPriorityBlockingQueue<PriorityRunnable>(16, 24, COMPARE);
        // Core and maximum sizes are both 2, so at most two tasks run at once and every other task
        // waits in the priority queue.
        executor = new PausableThreadPoolExecutor(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE, 300, TimeUnit.MILLISECONDS, queue);
        executor.setThreadFactory(new ThreadFactory() {
            private final AtomicInteger COUNTER = new AtomicInteger();
           
			@Override
			public Thread newThread(final Runnable r) {
			    Runnable priorityRunnable = new Runnable() {
			        @Override
			        public void run() {
			            // Process.setThreadPriority changes the calling thread, so it is called
			            // inside run on the new thread rather than in newThread.
			            android.os.Process.setThreadPriority(-1);
			            r.run();
			        }
			    };
			    Thread thread = new Thread(priorityRunnable);
			    // Daemon threads do not keep the process alive, and the counter gives each thread
			    // a distinct name.
			    thread.setDaemon(true);
			    thread.setName("ImageLoader-" + COUNTER.incrementAndGet());
			    return thread;
			}
        });
        registerReceiver(new ConnectivityReciver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String username = sp.getString(KEY_USERNAME,"");
        Log.v("IxviLinApp","username:"+username);
        if(username != null)
        {
        	// When no domain is stored, or it differs from the server part of the username, it is
        	// replaced; for example "user@host" stores "host".
        	String domain = sp.getString(KEY_XMPP_DOMAIN, null);
        	String domain_user = StringUtils.parseServer(username);
        	if(TextUtils.isEmpty(domain) || !domain.equals(domain_user)){
        		SharedPreferences.Editor edit = sp.edit();
        		edit.putString(KEY_XMPP_DOMAIN, domain_user);
        		edit.commit();
        	}
        }
        
        String email = sp.getString(KEY_EMAIL,"");
        String phone = sp.getString(KEY_PHONE,"");
        String name = sp.getString(KEY_FNAME,"")+" "+sp.getString(KEY_LNAME,"");

        // With fname "A", lname "B", email "e" and phone "p" this stores "A B|e|p" under KEY_NAME,
        // overwriting any previous value.
        String lginname = name + "|"+email+"|"+phone;
        sp.edit().putString(KEY_NAME, lginname).commit();
        // KEY_NAME was written just above, so the parseName fallback is not used here.
        myContact = new RosterEntry(username, sp.getString(KEY_NAME, StringUtils.parseName(username)), 0);
        myContact.setMessage(sp.getString(KEY_STATUS,""));
        myContact.setAvatar(sp.getString(KEY_AVATAR,""));
        myContact.setPhone(sp.getString(KEY_PHONE, ""));
		self = this;
        
		// The language code "in" selects Indonesian, and the application resources are updated so
		// string lookups use it.
		Locale locale = new Locale("in");
		Locale.setDefault(locale);
		Configuration config = getApplicationContext().getResources().getConfiguration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
	    ImageLoader.initialize(this,null);
	    // MSakudb.create must run before any MSakudb.instance() caller, such as isVisaRegistered
	    // or xmppProp.
	    MSakudb.create(getApplicationContext());
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    IxviLinApp.imgid = prefs.getInt(IxviLinApp.APP_IMG_ID, R.drawable.icon20);
	    IxviLinApp.strid = prefs.getInt(IxviLinApp.APP_STR_ID, R.string.app_name);
	    IxviLinApp.PROMOPAYMENT_COUNT = prefs.getInt(IxviLinApp.PROMOPAYMENT_NOTIFY, 0);
	    IxviLinApp.CARTPAYMENT_COUNT = prefs.getInt(IxviLinApp.CARTPAYMENT_NOTIFY, 0);
	    
	    // An empty stored value leaves the image prefixes empty, and the getters retry the load
	    // later.
	    IxviLinApp.setImageUrl(prefs.getString(KEY_IMAGE_URL, ""));
    }

    /**
     * Pauses the executor when the broadcast reports no connectivity and resumes it on any other
     * connectivity change.
     */
    public class ConnectivityReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    executor.pause();
                } else {
                    executor.resume();
                }
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    
    /**
     * Logged in needs all three: the stored flag, a non-empty in-memory password, and a session
     * expiry time (ms) not yet passed; a missing expiry reads as 0 and fails.
     */
    public static boolean isLogin(SharedPreferences prefs){
    	return prefs.getBoolean(KEY_IS_LOGIN, false) && 
    			password_account.length() > 0 &&
    			prefs.getLong(KEY_SESSION_EXPIRED, 0) >= System.currentTimeMillis();
    }
    
    /**
     * True when the database returns at least one card row; isEcashRegistered does the same over
     * the e-cash rows.
     */
    public static boolean isVisaRegistered(){
    	List<MSakudb.Card> card = MSakudb.instance().getAllCard();
        if(card == null || card.isEmpty() || card.size()<=0) return false;
        return true;
    }
    
    public static boolean isEcashRegistered(){
    	List<MSakudb.Card> card = MSakudb.instance().getAllEcash();
        if(card == null || card.isEmpty() || card.size()<=0) return false;
        return true;
    }
    
    /**
     * Adds the 62 prefix after stripping leading zeros, so "0812" becomes "62812" and "62812" is
     * returned unchanged; number must not be null.
     */
    public static String getvalidmdn(String number)
	{
		String validmdn = number;
		if(!validmdn.startsWith("62")){
			while(validmdn.startsWith("0")) validmdn=validmdn.substring(1);
            validmdn = "62"+validmdn;
		}
		
		return validmdn;
	}
	
	/**
	 * Lazily rebuilds all three prefixes from preferences when this one is empty, then appends id.
	 */
	public static String getIMAGEURL(String id){
		if(IMAGE_URL.length()<=0) setImageUrl(PreferenceManager.getDefaultSharedPreferences(self).getString(KEY_IMAGE_URL, ""));
		return IMAGE_URL+id;
	}
	
	public static String getIMAGESS(String id){
		if(IMAGE_SS.length()<=0) setImageUrl(PreferenceManager.getDefaultSharedPreferences(self).getString(KEY_IMAGE_URL, ""));
		return IMAGE_SS+id;
	}
	
	public static String getIMAGEZOOM(String id){
		if(IMAGE_ZOOM.length()<=0) setImageUrl(PreferenceManager.getDefaultSharedPreferences(self).getString(KEY_IMAGE_URL, ""));
		return IMAGE_ZOOM+id;
	}
	
	/**
	 * Builds the three prefixes from one base URL; "u" gives "u&category=ICON&id=",
	 * "u&category=SS&id=" and "u&category=ZOOM&id=". Empty input keeps the old prefixes.
	 */
	public static void setImageUrl(String image_url)
	{
		if(TextUtils.isEmpty(image_url)) return;
		
		int s = image_url.length();
		StringBuffer buffer = new StringBuffer(image_url);
		buffer.append("&category=ICON");
		buffer.append("&id=");
		IMAGE_URL = buffer.toString();
		// Truncates back to the base length s, so the next category is appended to the bare URL
		// and not after the previous suffix.
		buffer.delete(s,buffer.length());
		
		buffer.append("&category=SS");
		buffer.append("&id=");
		IMAGE_SS = buffer.toString();
		buffer.delete(s,buffer.length());
		
		buffer.append("&category=ZOOM");
		buffer.append("&id=");
		IMAGE_ZOOM = buffer.toString();
	}
	
	/**
	 * Returns the four columns of the last row from gettoken; with no rows all four entries stay
	 * empty strings.
	 */
	public static String[] xmppProp() {
		String[] ret = {new String(""),new String(""),new String(""),new String("")};
    	MSakudb db = MSakudb.instance();
        db.open();Cursor c = db.gettoken();
        while(c.moveToNext()){
        	 ret[0] = c.getString(0);ret[1] = c.getString(1);ret[2] = c.getString(2);ret[3] = c.getString(3);
        }
        c.close();
        db.close();
        return ret;
    }  
    
    /**
     * Base64-decodes the token, decrypts it with KEY, and splits the result at the first '|' into
     * username and password, returning null at any failed step.
     */
    public static String[] getUserInfoFromToken(String token)
	{
    	MSakudb db = MSakudb.instance();
        db.openRead();
        db.getallrecent();
        db.close();
        
        String[] ret = new String[2];
		// Tokens that are null or shorter than 8 characters are rejected before decoding.
		if(token == null || token.length() < 8){
			return null;
		}
		//cari passwordnya. 
		byte[]b = null;try{
			b = Base64.decode(token,Base64.DEFAULT);
		}catch(Exception e){
			return null;
		}
		
		byte[] compressed = null; 
		try {
			compressed = SimpleCrypto.decrypt(IxviLinApp.KEY,b);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		int x = 0;
		while(x < compressed.length)
		{
			if(compressed[x] == '|') break;
			x++;
			
		}
		// x is 0 for an empty username and reaches the length when no '|' exists; both return
		// null.
		if(x == 0 || x >= compressed.length) return null;
		
		// The last 16 bytes are not part of the password; for "ab|pw" plus 16 bytes, length 21 and
		// x=2 give a password of 21-2-1-16=2 bytes, "pw".
		if(compressed.length - x - 1 - 16 < 0) return null;//password belum lengkap.
		ret[0] = new String(compressed, 0, x);
		ret[1] = new String(compressed, x+1, compressed.length - x - 1 - 16);
		return ret;
	}
    
    /**
     * Builds a camera capture intent that asks the camera to write the picture to f.
     */
    public static Intent getTakePickIntent(Uri f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, f);
        return intent;
    }
    
    /**
     * Any exception while deleting is swallowed, so startup continues even if the cache cannot be
     * cleared.
     */
    public static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			deleteDir(dir);
		} catch (Exception e) {
		}
	}
    
    /**
     * Deletes depth first and stops at the first child that fails, returning false; null or a path
     * that is neither file nor directory also gives false.
     */
    public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
			// A directory can only be deleted once its children are gone, so this runs after the
			// loop.
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}
    
    /**
     * Ascending by getPriority, so the task with the smallest value sits at the head and is taken
     * first.
     */
    private static final Comparator<PriorityRunnable> COMPARE = new Comparator<PriorityRunnable>() {
        @Override
        public int compare(PriorityRunnable object1, PriorityRunnable object2) {
            return object1.getPriority() - object2.getPriority();
        }
    };
    
    /**
     * Priority queue that trims itself once an offer pushes it past mMaxSize.
     */
    private static final class BoundPriorityBlockingQueue<T> extends PriorityBlockingQueue<T> {
        private final int mMaxSize;

        public BoundPriorityBlockingQueue(int maxSize, int initialCapacity, Comparator<? super T> comparator) {
            super(initialCapacity, comparator);
            mMaxSize = maxSize;
        }

        @Override
        public boolean offer(T e) {
            boolean rtVal = super.offer(e);
            // With mMaxSize 16, the 17th element triggers the trim: the 8 head elements in
            // comparator order are kept and the other 9, possibly including e, are removed.
            if (size() > mMaxSize) {
                // when over the limit, keep only the first half of the allowed items and drop the rest
                LinkedList<T> copy = new LinkedList<T>();
                drainTo(copy, mMaxSize / 2);
                super.clear();
                super.addAll(copy);
            }
            // Reports the result of the underlying offer even when the trim has just removed e.
            return rtVal;
        }
    }

	/**
	 * Holds the parameters of a transaction request, set by setSubmit, and the fields of its
	 * result, set by setData; both setters store "" for any null string.
	 */
	public static class TrxData {
		public TrxData(){}
		
		public String menuid = "";
		public String totalprice = "0";
		int quantity = 0;
		JSONObject extra = null;
		
		String type = "";
		String customer_id = "";
		String customer_name = "";
		String operator = "";
		String amount = "";
		String idongkir = "";
		String skuid = "";
		String trx_id = "";
		String card_hash = "";
		String card_token = "";
		String action_index = "";
		String requestid = "";
		String voucher_code = "";
		
		String trxStatus = "";
		String trxReqDate = "";
		String trxOrderid = "";
		String trxType = "";
		String trxPaid = "";
		String trxName = "";
		String trxMMYY = "";
		String trxQuantity = "";
		String trxAmount = "";
		String trxProcDate = "";
		String trxToken = "";
		String msgShare = "";
		String trxScreen = "";
		
		/**
		 * quantity and extra are stored as given, so extra may stay null.
		 */
		public void setSubmit(
				String _type,
				String _customer_id,
				String _customer_name,
				String _operator,
				String _amount,
				String _idongkir,
				String _skuid,
				String _trx_id,
				int _quantity,
				String _card_hash,
				String _card_token,
				String _action_index,
				String _voucher_code,
				JSONObject _extra
		)
		{
			quantity = _quantity;
			extra = _extra;
			
			type = (_type==null)?"":_type;
			customer_id = (_customer_id==null)?"":_customer_id;
			customer_name = (_customer_name==null)?"":_customer_name;
			operator = (_operator==null)?"":_operator;
			amount = (_amount==null)?"":_amount;
			idongkir = (_idongkir==null)?"":_idongkir;
			skuid = (_skuid==null)?"":_skuid;
			trx_id = (_trx_id==null)?"":_trx_id;
			card_hash = (_card_hash==null)?"":_card_hash;
			card_token = (_card_token==null)?"":_card_token;
			action_index = (_action_index!=null)?_action_index:"";
			action_index = (_action_index==null)?"":_action_index;
			voucher_code = (_voucher_code==null)?"":_voucher_code;
		}
		
		/**
		 * Also resets trxScreen to an empty string on every call.
		 */
		public void setData(
				String inStatus, String inReqDate, String inOrderid, String inType, 
				String inPaid, String inName, String inMMYY, String inQuantity, 
				String inAmount, String inProcDate, String inToken, String inShare
		)
		{
			trxStatus = (inStatus==null)?"":inStatus;
			trxReqDate = (inReqDate==null)?"":inReqDate;
			trxOrderid = (inOrderid==null)?"":inOrderid;
			trxType = (inType==null)?"":inType;
			trxPaid = (inPaid==null)?"":inPaid;
			trxName = (inName==null)?"":inName;
			trxMMYY = (inMMYY==null)?"":inMMYY;
			trxQuantity = (inQuantity==null)?"":inQuantity;
			trxAmount = (inAmount==null)?"":inAmount;
			trxProcDate = (inProcDate==null)?"":inProcDate;
			trxToken = (inToken==null)?"":inToken;
			msgShare = (inShare==null)?"":inShare;
			trxScreen = "";
		}
		
		public void setRequestid(String strrequestid)
		{
			requestid = (strrequestid==null)?"":strrequestid;
		}
		
		public void setVoucher_code(String strvoucher_code)
		{
			voucher_code = (strvoucher_code==null)?"":strvoucher_code;
		}		
	}
	
	/**
	 * Single shared instance, so each new setSubmit or setData call overwrites the previous
	 * transaction.
	 */
	public static TrxData lastTrx = new TrxData();

}
