/*
 * Receives GCM push messages, turns each one into a status-bar notification plus an immediate
 * in-app dialog, and reports the device's registration details. onRegistered stores the
 * registration ID and starts PropertiesAsynch, which gathers device and app details off the main
 * thread. onMessage checks the sender and the required fields. generateNotification then picks a
 * destination activity from the numeric type and calls showNotifiction, which posts the
 * notification and starts GCMNotification. The static GCM_ID counter is shared by every
 * notification and dialog created in this process.
 */
package com.ixvilin.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.Util;
import com.ixvilin.utils.UtilSN;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService{
	/**
	 * Passed to the base class as the sender to register with, and compared against each message's
	 * "from" extra so that only pushes from this sender are handled.
	 */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Static, so the count keeps rising across service instances within one process. It serves as
	 * the notification ID, the PendingIntent request code and the "gcmid" handed to
	 * GCMNotification.
	 */
	private static int GCM_ID = 1;
	private String REG_ID = "";
	
	public GCMIntentService() {
        super(SENDER_ID);
    }
	
	@Override
    protected void onRegistered(Context context, String registrationId) {
        Log.v("GCMBaseIntentService", "Device registered: regId = " + registrationId);
        // Kept on the instance because PropertiesAsynch reads REG_ID when its background step
        // runs, not when the task is created.
        REG_ID = registrationId;
        
        PropertiesAsynch getprop = new PropertiesAsynch();
		getprop.execute(context);
    }

	@Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.v("GCMBaseIntentService", "Device unregistered");
    }
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.v("GCMBaseIntentService", "Received message. Extras: " + intent.getExtras());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.getString("from").equals(SENDER_ID)) {
				String title = extras.getString("title");
				String message = extras.getString("message");
				String itype = extras.getString("type");
				String ijson = extras.getString("extra");
				
				// Title, message and type are required. A missing extra becomes an empty string,
				// which generateNotification cannot parse as JSON, so types 3 to 5 fall back to
				// their default screens and type 2 shares nothing.
				if (title != null && message != null && itype != null) {
					if (ijson == null) ijson = "";
					generateNotification(context, title, message, itype, ijson);
				}
			}
		}
	}
	
	@Override
    protected void onDeletedMessages(Context context, int total) {
	   	Log.v("GCMBaseIntentService", "Received deleted messages notification");
    }

	@Override
    public void onError(Context context, String errorId) {
        Log.v("GCMBaseIntentService", "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
    	Log.v("GCMBaseIntentService", "Received recoverable error: " + errorId);
        // Returning the base class's answer keeps its default decision on whether to retry.
        return super.onRecoverableError(context, errorId);
    }
    
    class PropertiesAsynch extends AsyncTask<Context, Void, CheckRegistration > 
	{		
	    @Override
	    protected void onPostExecute(CheckRegistration get) {
			Log.v("GCMBaseIntentService", "SEND register id to server result" + get.getErrorCode());
	    }
		
		@Override
		protected CheckRegistration  doInBackground(Context... params) {
		   CheckRegistration get = new CheckRegistration(params[0]);
		   // Called on the enclosing service, so the TelephonyManager comes from the service's own
		   // context rather than params[0].
		   TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		   
		   // If the package lookup fails, pi stays null and the report carries version code 0 and
		   // version name "0".
		   PackageInfo pi=null;
		   try {
		      pi = params[0].getPackageManager().getPackageInfo(params[0].getPackageName(),PackageManager.GET_ACTIVITIES);
		   } catch (PackageManager.NameNotFoundException e) {
		      e.printStackTrace();
		   }
		   // Twelve arguments: the first, eleventh and twelfth are null and the second is 1; IMSI,
		   // IMEI, cell location, app version, REG_ID and the app-wide latitude and longitude fill
		   // the rest.
		   get.getProperties(null, 1, Util.getImsi(params[0],manager), Util.getImei(manager), manager.getCellLocation()
				   , pi != null ? pi.versionCode : 0, pi != null ? pi.versionName : "0", REG_ID, IxviLinApp.LATITUDE, IxviLinApp.LONGITUDE
				   , null, null);
		   return get;
		}
	}
    
	/**
	 * Any failure while playing the default notification sound is printed and ignored, so the
	 * notification is still posted and the dialog still starts.
	 */
	private void showNotifiction(Context context, Intent intent, String title, String message, String type, String json) {
    	try {
        	Uri notification = RingtoneManager
        	        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        	Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
        	        notification);
        	r.play();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        
        // GCM_ID as the request code gives each notification its own PendingIntent, so an earlier
        // notification keeps its own push's extras.
        PendingIntent pendintent = PendingIntent.getActivity(context, GCM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon20) // icon
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title).setContentText(message).setContentIntent(pendintent).build(); // text that will be displayed as the statusbar message
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // Auto cancel: removes the notification once the user clicks on it
        notificationManager.notify(GCM_ID, notification); // Unique ID, so that you can update this particular notification later
        
        // The intent parameter is reused for the dialog only after it has been wrapped in the
        // PendingIntent above. The dialog receives the raw type and extra JSON and works out its
        // destination again. FLAG_ACTIVITY_NEW_TASK is needed because a service has no task of its
        // own to start an activity in.
        intent = new Intent(context, GCMNotification.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("gcmid", GCM_ID);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("type", type);
        intent.putExtra("extra", json);
        context.startActivity(intent);
        // Incrementing only after all three uses keeps the notification, its PendingIntent and the
        // dialog's "gcmid" on one number, so the dialog can cancel exactly this notification; the
        // first push uses 1, the next 2.
        GCM_ID++;
    }
    
    /**
     * Type 1 and any unlisted number open NewHome. Type 3 opens TelcopraGCM, and types 4 and 5
     * open PromoDetail with a cart. Type 2 only shares, and it leaves intent null, so no
     * notification or dialog appears. itype must be a decimal integer string.
     */
    private void generateNotification(Context context, String title, String message, String itype, String json) {
    	int tp = Integer.valueOf(itype).intValue();
    	Intent intent = null;
    	if (tp == 1) {
    		intent = new Intent(context, NewHome.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	} else 
    	if (tp == 2) {
    		try {
    			JSONObject jobj = new JSONObject(json);
    			String FB = JSonUtil.getString(jobj, "facebook", "0");
    			String TW = JSonUtil.getString(jobj, "twitter", "0");
    			
    			// A network is shared only when its flag is exactly "1", and a missing key reads
    			// as "0". For example, {"facebook":"1"} shares to Facebook only.
    			if (FB.equals("1")) {
    				UtilSN.shareOnFacebook(title, message);
    			}
    			
    			if (TW.equals("1")) {
    				UtilSN.shareOnTwitter(title, message);
    			}
    			
    		} catch (JSONException je) {
    		}
    	} else 
    	if (tp == 3) {
    		try {
    			JSONObject jobj = new JSONObject(json);
    			// The product name falls back to the push title, and payment falls back to 0.
    			String name = JSonUtil.getString(jobj, "product", title);
    			String phone = JSonUtil.getString(jobj, "customerid", "");
    			String optid = JSonUtil.getString(jobj, "operatorid", "");
    			String optname = JSonUtil.getString(jobj, "operatorname", "");
    			String amount = JSonUtil.getString(jobj, "amount", "");
    			String price = JSonUtil.getString(jobj, "price", "");
    			String clientkey = JSonUtil.getString(jobj, "client_key", "");
    			String action = JSonUtil.getString(jobj, "action_index", "");
    			int payment = JSonUtil.getInt(jobj, "payment", 0);
    			
    			intent = new Intent(context, TelcopraGCM.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.putExtra("title", name);
    			intent.putExtra("phone", phone);
    			intent.putExtra("optid", optid);
    			intent.putExtra("optname", optname);
    			intent.putExtra("amount", amount);
    			intent.putExtra("price", price);
    			intent.putExtra("clientkey", clientkey);
    			intent.putExtra("action", action);
    			intent.putExtra("payment_type", payment);
    			// The destination always receives "type" as "8", and the action index is sent
    			// under both "action" and "action_index".
    			intent.putExtra("type", "8");
    			intent.putExtra("action_index", action);
    		} catch (JSONException je) {
    			intent = new Intent(context, NewHome.class);
    		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		}
    	} else 
    	if (tp == 4) {
    		// The counter and home label change before parsing, so they are updated even when the
    		// JSON is invalid and PromoList opens instead.
    		IxviLinApp.PROMOPAYMENT_COUNT++;
    		IxviLinApp.strid = R.string.homeother;
    		try {
    			JSONObject jobj = new JSONObject(json);
    			CheckRegistration.Cart cart = CheckRegistration.Cart.fromJson(jobj);
    			intent = new Intent(context, PromoDetail.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.putExtra("cart", cart);
    		    intent.putExtra("home", 1);
    		    intent.putExtra("type", 2);
    		} catch (JSONException je) {
    			intent = new Intent(context, PromoList.class);
    		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		}
    	} else 
        if (tp == 5) {
        	// Mirrors type 4 but uses the cart counter, the food label, PromoDetail type 1 and
        	// CartList as the fallback.
        	IxviLinApp.CARTPAYMENT_COUNT++;
    		IxviLinApp.strid = R.string.homefood;
		    try {
    			JSONObject jobj = new JSONObject(json);
    			CheckRegistration.Cart cart = CheckRegistration.Cart.fromJson(jobj);
    			intent = new Intent(context, PromoDetail.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.putExtra("cart", cart);
    		    intent.putExtra("home", 1);
    		    intent.putExtra("type", 1);
		    } catch (JSONException je) {
		    	intent = new Intent(context, CartList.class);
        	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    }
        } else {
        	intent = new Intent(context, NewHome.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    	
    	if (intent != null) {
    		showNotifiction(context, intent, title, message, itype, json);
    	}
    }
}
