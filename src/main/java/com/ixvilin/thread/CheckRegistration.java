/*
 * Builds, signs and posts JSON requests to the single endpoint Variable.URL for device
 * registration, account authentication, saved cards, e-cash, menus, streets, carts and payments,
 * then keeps each reply's outcome in instance fields. A request method assembles a JSONObject and
 * attaches a signature: either a SHA-1 hex digest over chosen field values in a fixed order, or
 * IxvilinAPI.getnerateSig over a list of keys. It then posts the object with IxvilinAPI.postJson.
 * The reply's "ec" and "info" land in errorcode and info, and any extra data goes to fields, to
 * static IxviLinApp state, to default SharedPreferences or to the MSakudb store. Callers invoke a
 * request method and then read getErrorCode, ErrorMessage and the other getters before the next
 * request overwrites them. The nested Cart and FieldItem types are Parcelable holders, and Cart is
 * also built here from reply JSON.
 */
package com.ixvilin.thread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.ixvilin.application.IxviLinApp;
import com.ixvilin.application.MenuParser;
import com.ixvilin.application.MenuParser.Menu;
import com.ixvilin.application.R;
import com.ixvilin.db.MSakudb;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.Util;
import com.ixvilin.utils.Variable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.util.encoders.Base64;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps the outcome of its most recent request in the fields below, so one object
 * serves a sequence of calls and its getters describe only the last one.
 */
public class CheckRegistration {
	/**
	 * Supplies the resources for error texts, the default SharedPreferences, the telephony and
	 * package services used by auth, and the context handed to each IxvilinAPI.postJson call.
	 */
	private Context context = null;
	
	/**
	 * -1 means no reply code has been read yet. The JSONException handlers test for this value, so
	 * a code already taken from a reply survives a later parse failure, and only an exchange that
	 * never produced "ec" becomes code 2.
	 */
	private int errorcode = -1;
	/**
	 * Message for the user; ErrorMessage returns it in preference to any code-based text whenever
	 * it is non-empty.
	 */
	private String info = "";
	/**
	 * Session string from the last reply that carried one; it stays null until such a reply
	 * arrives, since it has no initializer.
	 */
	private String session_result;
	/**
	 * Raw "order" text from submit, returned by TrxResult.
	 */
	private String order = "";
	/**
	 * Transaction id that booking reads from a successful reply; cart, inqmenu, booking and
	 * favorit clear it first.
	 */
	private String trx_id = "";
	private String otp_url = "";
	/**
	 * Final price text from the last successful booking; no other method resets it.
	 */
	private String billing = "";
	/**
	 * Voucher object from booking, kept as JSON text.
	 */
	private String voucher_code = "";
	/**
	 * Recurring-mode object from booking, kept as JSON text.
	 */
	private String recurring_mode = "";
	/**
	 * Menu hash from a getProperties call with actionIndex 0.
	 */
	private String hashmenu = "";
	/**
	 * Token from submit, getTokenv2 or getTokenv3.
	 */
	private String token_id = "";
	/**
	 * Text decoded from the Base64 "token_data" of a submit reply.
	 */
	private String token_data = "";
	/**
	 * Banner URL from getProperties with the density index appended.
	 */
	private String image_url = "";
	/**
	 * Null after a failed paymentGateway or cart call, or after a reply without "carts"; otherwise
	 * it holds the parsed lines.
	 */
	private ArrayList<Cart> carts;
	
	/**
	 * Keeps the given context. The catch blocks read their messages from its resources, so a null
	 * context turns any failure into a NullPointerException.
	 */
	public CheckRegistration(Context ctx){
		this.context = ctx;
	}
	
	/**
	 * Registers the device with a PROPERTIES request that carries identifiers, handset data, the
	 * GSM cell, coordinates, language and optional social profiles. Only when actionIndex is 0
	 * does the reply also fill the session, the menu hash, the session lifetime, the sized banner
	 * URL and the about, call-centre and user-agent statics. Other indexes set only errorcode and
	 * info.
	 */
	public void getProperties(Activity act, int actionIndex, String imsi, String imei, CellLocation location, int appVersion, String appVer, String regId, float lat, float lng, JSONObject facebook, JSONObject twitter){
		info = "";
		errorcode = -1;
		
		// Handset id from Util.getAndroidID; it is sent as handset_id and is one of the signed
		// keys.
		String phid = Util.getAndroidID(context);
		
		// Cell id and area code stay 0 unless the phone reports a GSM cell, so a missing or
		// non-GSM location still sends "0" for both.
		int cid = 0, lac = 0;
		
		if (location != null && location instanceof GsmCellLocation) {
			GsmCellLocation gsmLoc = (GsmCellLocation) location;
			cid = gsmLoc.getCid();
			lac = gsmLoc.getLac();
		}
		
		try{
			JSONObject o = new JSONObject();
			o.put("date", IxvilinAPI.getDate());
			o.put("action", "PROPERTIES");
			o.put("action_index", String.valueOf(actionIndex));
			o.put("imsi", imsi);
			o.put("imei", imei);
			o.put("handset_id", phid);
			o.put("app_version", appVer);
			o.put("app_code", String.valueOf(appVersion));
			o.put("os", "ANDROID");
			o.put("os_version", android.os.Build.VERSION.RELEASE);
			o.put("handset_version", Build.MODEL);
			o.put("manufacture", Build.MANUFACTURER);
			o.put("cid", String.valueOf(cid));
			o.put("lac", String.valueOf(lac));
			o.put("register_id", regId);
			o.put("lat", String.valueOf(lat));
			o.put("lon", String.valueOf(lng));
			o.put("lang", getLanguage());
			// A null profile is sent as an empty string rather than left out, so both keys are
			// always in the body.
			o.put("facebook", facebook == null ? "" : facebook);
			o.put("twitter", twitter == null ? "" : twitter);
			
			// Keys whose values getnerateSig signs. facebook and twitter are in the body but not
			// in this list, so they take no part in the signature.
			String[] params = new String[] {
				"date", "action", "action_index", "imsi", "imei", "handset_id",
				"app_version", "app_code", "os", "os_version", "handset_version",
				"manufacture", "cid", "lac", "register_id", "lat", "lon",
				"lang"
			};

			// The signature is added after every listed key holds its final value; changing a
			// listed value after this line would leave the signature out of step with the body.
			o.put("signature", IxvilinAPI.getnerateSig(o, params));
			
			JSONObject j = IxvilinAPI.postJson(context, Variable.URL, o);
			
			// ec falls back to -1 when absent, which leaves the JSONException handler free to
			// replace it with 2.
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");	
			
			if(actionIndex == 0){
				// getString throws when "session" is missing. By then errorcode holds the reply
				// code, so the catch below keeps that code and info unless ec itself was absent.
				session_result = j.getString("session");	
				hashmenu = j.getString("hash_menu");
				// Session lifetime in seconds, 600 when absent; expireSession multiplies it by
				// 1000 to build an absolute expiry.
				IxviLinApp.expire_session = JSonUtil.getInt(j, "expired_session", 600);

				// The banner size depends on the screen density, so without an Activity image_url
				// keeps its previous value.
				if (act != null) {
					image_url = JSonUtil.getString(j, "image_url", "");
					if(!TextUtils.isEmpty(image_url)){
						StringBuffer croppedImageUrl = new StringBuffer(image_url);
						croppedImageUrl.append("?index=");

						// Maps density to an index suffix: high density (240 dpi) gives
						// "?index=1", medium and low give "?index=0", and any other density, such
						// as 320 or 480, gives "?index=2". Example: "banner.png" on a 160 dpi
						// screen becomes "banner.png?index=0".
						int density = act.getResources().getDisplayMetrics().densityDpi;
						switch (density) {
							case DisplayMetrics.DENSITY_HIGH:
								croppedImageUrl.append(1);
								break;
							case DisplayMetrics.DENSITY_MEDIUM:
							case DisplayMetrics.DENSITY_LOW:
								croppedImageUrl.append(0);
								break;
							default:
								croppedImageUrl.append(2);
								break;
						}
						image_url = croppedImageUrl.toString();
					}
				}
				
				// The extra block is optional; when it is present, each of the three statics falls
				// back to its built-in default if its own key is missing.
				if (j.has("extra")) {
					JSONObject e = j.getJSONObject("extra");
					
					IxviLinApp.about_ixvilin = JSonUtil.getString(e, "about", "copyright \u00a92013\nPT Example Company\nhttp://www.wallet.example");
					IxviLinApp.call_center = JSonUtil.getString(e, "callcenter", "+62215550100");
					IxviLinApp.user_agent = JSonUtil.getString(e, "useragent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1700.107 Safari/537.36");
				}
			}
		} catch (JSONException e1) {
			// Only a failure before any reply code was read becomes code 2; a reply that parsed ec
			// but lacked a later key keeps the server's code and info.
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			// Code 5 marks an unavailable digest algorithm and replaces whatever code was set.
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Sends AUTH with action_index 5, the session and the current password, with both new-password
	 * fields empty, and takes a new session if the reply carries one. The SHA-1 signature covers
	 * session, date, action, index, current password and the two empty new-password values, in
	 * that order.
	 */
	@SuppressLint("SimpleDateFormat")
	public void unreg(String session, String password)
	{
		info = "";
		errorcode = -1;
		
		try
		{
			int action_index 	= 5;
			String date 		= IxvilinAPI.getDate();
			String action 		= "AUTH";
			String password1 	= "";
			String password2 	= "";
			
			JSONObject o = new JSONObject();
			o.put("date", date);
			o.put("action", action);
			o.put("action_index", action_index);
			o.put("session", session);
			
			JSONObject p = new JSONObject();
			p.put("current", password);
			p.put("new1", password1);
			p.put("new2", password2);
			o.put("password", p);
			
			// Each update appends raw bytes with no separator, so the digest depends on the exact
			// order below; the index is hashed as the string "5", not as the int.
			MessageDigest sh1 = MessageDigest.getInstance("SHA1");
			sh1.update(session.getBytes());
			sh1.update(date.getBytes());
			sh1.update(action.getBytes());
			sh1.update(String.valueOf(action_index).getBytes());
			sh1.update(password.getBytes());
			sh1.update(password1.getBytes());
			sh1.update(password2.getBytes());
			
			o.put("signature", Util.toHex(sh1.digest()));
		
			JSONObject j = IxvilinAPI.postJson(context, Variable.URL, o);
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");	
			
			// The session is optional in this reply; without it session_result keeps its earlier
			// value.
			if(j.has("session")){
				session_result = j.getString("session");	
			}
		}
		catch (JSONException e)
		{
			if (errorcode == -1)
			{
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		}
		catch (NoSuchAlgorithmException nsae)
		{
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}
	
	/**
	 * Reads key as an int. A JSON number is accepted and truncated by intValue (3.9 gives 3), and
	 * a decimal string is parsed ("42" gives 42). A missing key, a non-numeric string or any other
	 * value type, such as a boolean, yields def.
	 */
	public static int getInt(JSONObject j, String key, int def) {
		try {
		     Object v = j.get(key);
		     if (v instanceof Number)
		     	return ((Number) v).intValue();
		     else if (v instanceof String)
		    	 return Integer.parseInt((String) v);
		} catch (JSONException e) {
		} catch (NumberFormatException e) {
		}
		return def;	
	}
	
	/**
	 * Fetches the children of menuid with an empty hash, stores them through
	 * MenuParser.parseMenuJSon and reads back the row whose mid equals menuid. Returns that Menu,
	 * or null when the reply fails, has no menus, or the lookup finds no row. It clears info but
	 * not errorcode, and its JSONException handler sets code 2 whatever code was read.
	 */
	@SuppressLint("SimpleDateFormat")
	public Menu inqRootMenu(String menuid, String session) {
		System.out.println("CheckRegistration.inqRootMenu()");
		info = "";
		
		// The database is opened before the request and closed both on the success return and on
		// the fall-through at the end; a new exit path must close it too.
		MSakudb db = MSakudb.instance();
		db.open();
		
		Menu ret = null;
		try {
			String date 		= IxvilinAPI.getDate();
			String action 		= "SUB_MENU";
			int action_index	= 0;

			JSONObject o = new JSONObject();
			o.put("session", session);
			o.put("date", date);
			o.put("action", action);
			o.put("action_index", action_index);
			o.put("lang", getLanguage());
			o.put("parent_id", menuid);
			// Sent empty here, while inqSubMenu sends the menu's stored classjson; either value is
			// part of the signature.
			o.put("hash", "");
			// Street and outlet ids come from application-wide statics, and both are signed.
			o.put("street_id", IxviLinApp.streetid);
			o.put("outlet_id", IxviLinApp.outletid);
			
			String[] params = new String[] {
				"session", "date", "action", "action_index", "lang", 
				"parent_id", "hash", "street_id", "outlet_id"
			};

			o.put("signature", IxvilinAPI.getnerateSig(o, params));
			
			o = IxvilinAPI.postJson(context, Variable.URL, o);
			
			errorcode = JSonUtil.getInt(o, "ec", -1);
			info = JSonUtil.getString(o, "info", "");
			
			if (errorcode == 0 && o.has("menus")) {
				// The menus are written to the database first, so the cursor query below sees the
				// rows just parsed.
				MenuParser.parseMenuJSon(db, o.getJSONArray("menus"));

				Cursor cursor = db.queryMenuByMid(menuid);
				
				// Only the first matching row is used; further rows with the same mid are ignored.
				if (cursor.moveToNext()) {
					ret = MenuParser.getMenu(cursor);
				}
				
				cursor.close();
				db.close(); 
				return ret;
			}
		} catch (JSONException e) {
			errorcode = 2;
			info = context.getResources().getString(R.string.error_data);
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
		
		db.close();
				
		return ret;
	}
	
	/**
	 * Refreshes the children of menu m. It sends m.mid and m.classjson, and on success it replaces
	 * the stored children, updates m in memory and in the database, and parses the new children
	 * under m.id. The same m is returned whether or not the refresh worked, so callers check
	 * getErrorCode to know whether it changed.
	 */
	@SuppressLint("SimpleDateFormat")
	public Menu inqSubMenu(Menu m, String session) {
		System.out.println("CheckRegistration.inqSubMenu()");
		info 		= "";
		errorcode	= -1;
		
		MSakudb db = MSakudb.instance();
		db.open();
		
		try {
			String date 		= IxvilinAPI.getDate();
			String action 		= "SUB_MENU";
			int action_index	= 0;

			JSONObject o = new JSONObject();
			o.put("session", session);
			o.put("date", date);
			o.put("action", action);
			o.put("action_index", action_index);
			o.put("lang", getLanguage());
			o.put("parent_id", m.mid);
			o.put("hash", m.classjson);
			o.put("street_id", IxviLinApp.streetid);
			o.put("outlet_id", IxviLinApp.outletid);
			
			String[] params = new String[] {
				"session", "date", "action", "action_index", "lang", 
				"parent_id", "hash", "street_id", "outlet_id"
			};

			o.put("signature", IxvilinAPI.getnerateSig(o, params));
			
			o = IxvilinAPI.postJson(context, Variable.URL, o);
			
			errorcode = JSonUtil.getInt(o, "ec", -1);
			info = JSonUtil.getString(o, "info", "");
			
			if (errorcode == 0 && o.has("menus")) {
				// Old children are deleted before the new ones are parsed, so after success the
				// store holds only the reply's list.
				db.deleteSubMenu(m.id);
				// The reply's hash becomes the menu's classjson, which the next call sends back as
				// "hash".
				m.classjson = o.getString("hash");
				// payment is reused here to hold the refresh time in milliseconds since the epoch,
				// as a string.
				m.payment = String.valueOf(System.currentTimeMillis());
				
				JSONArray menu = o.getJSONArray("menus");
				// Only the first element of "menus" is used; an empty array throws JSONException
				// from getJSONObject(0).
				JSONObject jo = menu.getJSONObject(0);
				
				// For sub-directories, action_index is reused as the child lifetime in seconds:
				// expired_submenu, or 600 when that value is missing, zero or negative. Example: a
				// reply value of -5 stores 600.
				if (m.type == MenuParser.TYPE_SUB_DIRECTORY) {
					m.action_index = JSonUtil.getInt(jo, "expired_submenu", 600);
					m.action_index = m.action_index > 0 ? m.action_index : 600;
				}
				
				// Writes every field of m back, including the new classjson, refresh time and
				// lifetime, before the children are inserted.
				db.updateMenu(m.id, 
						m.parent, 
						m.mid, 
						m.name, 
						m.caption, 
						m.desc, 
						m.type, 
						m.operator,
						m.amount,
						m.price,
						m.action,
						m.action_index,
						m.classjson,
						m.clientkey,
						m.baseprice,
						m.discount,
						m.payment
						);		
				
				// Children come from the first menu's "data" array and are stored under m.id.
				MenuParser.parseSubMenu(db, m.id, jo.getJSONArray("data"));
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
		
		db.close();
				
		return m;
	}

	/**
	 * Requests STREET with action_index 1 for menuid. On success with a "streets" key, it replaces
	 * the stored streets for that menu with the raw JSON text. The database is opened only on that
	 * success path.
	 */
	@SuppressLint("SimpleDateFormat")
	public void inqStreet(String menuid, String session) {
		System.out.println("CheckRegistration.inqStreet()");
		info = "";
		errorcode = -1;

		try {
			String date 		= IxvilinAPI.getDate();
			String action 		= "STREET";
			int action_index	= 1;
			
			JSONObject o = new JSONObject();
			o.put("session", session);
			o.put("date", date);
			o.put("action", action);
			o.put("action_index", action_index);
			o.put("parent_id", menuid);
			o.put("hash", "");
			
			String[] params = new String[] {
				"session", "date", "action", "action_index", "parent_id", "hash"
			};
			
			o.put("signature", IxvilinAPI.getnerateSig(o, params));
			
			JSONObject j = IxvilinAPI.postJson(context, Variable.URL, o);
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
			
			if(errorcode == 0 && j.has("streets")){
				MSakudb db = MSakudb.instance();
				db.open();
				
				// Deleting before inserting keeps exactly one stored street list per menuid.
				db.deletestreets(menuid);
				db.insertstreets(menuid, j.getString("streets"));
				
				db.close();
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Same request as inqStreet with a type value added to the body. The signed key list is still
	 * the same six keys, so type is sent unsigned.
	 */
	@SuppressLint("SimpleDateFormat")
	public void inqStreet2(String menuid, String type, String session) {
		System.out.println("CheckRegistration.inqStreet()");
		info = "";
		errorcode = -1;

		try {
			String date 		= IxvilinAPI.getDate();
			String action 		= "STREET";
			int action_index	= 1;
			
			JSONObject o = new JSONObject();
			o.put("session", session);
			o.put("date", date);
			o.put("action", action);
			o.put("action_index", action_index);
			o.put("parent_id", menuid);
			o.put("type", type);
			o.put("hash", "");
			
			String[] params = new String[] {
				"session", "date", "action", "action_index", "parent_id", "hash"
			};
			
			o.put("signature", IxvilinAPI.getnerateSig(o, params));
			
			o = IxvilinAPI.postJson(context, Variable.URL, o);
			
			errorcode = JSonUtil.getInt(o, "ec", -1);
			info = JSonUtil.getString(o, "info", "");
			
			if(errorcode == 0 && o.has("streets")){
				MSakudb db = MSakudb.instance();
				db.open();
				
				db.deletestreets(menuid);
				db.insertstreets(menuid, o.getString("streets"));
				
				db.close();
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Same flow as inqStreet but with action_index 0. The result is stored under menuid in the
	 * same streets table and replaces any list kept there.
	 */
	@SuppressLint("SimpleDateFormat")
	public void inqArea(String menuid, String session) {
		System.out.println("CheckRegistration.inqStreet()");
		info = "";
		errorcode = -1;

		try {
			String date 		= IxvilinAPI.getDate();
			String action 		= "STREET";
			int action_index	= 0;
			
			JSONObject o = new JSONObject();
			o.put("session", session);
			o.put("date", date);
			o.put("action", action);
			o.put("action_index", action_index);
			o.put("parent_id", menuid);
			o.put("hash", "");
			
			String[] params = new String[] {
				"session", "date", "action", "action_index", "parent_id", "hash"
			};
			
			o.put("signature", IxvilinAPI.getnerateSig(o, params));
			
			o = IxvilinAPI.postJson(context, Variable.URL, o);
			
			errorcode = JSonUtil.getInt(o, "ec", -1);
			info = JSonUtil.getString(o, "info", "");
			
			if(errorcode == 0 && o.has("streets")){
				MSakudb db = MSakudb.instance();
				db.open();
				
				db.deletestreets(menuid);
				db.insertstreets(menuid, o.getString("streets"));
				
				db.close();
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Same as inqStreet2 but with action_index 2; type is sent but is not among the signed keys.
	 */
	@SuppressLint("SimpleDateFormat")
	public void inqStreet3(String menuid, String type, String session) {
		System.out.println("CheckRegistration.inqStreet()");
		info = "";
		errorcode = -1;

		try {
			String date 		= IxvilinAPI.getDate();
			String action 		= "STREET";
			int action_index	= 2;
			
			JSONObject o = new JSONObject();
			o.put("session", session);
			o.put("date", date);
			o.put("action", action);
			o.put("action_index", action_index);
			o.put("parent_id", menuid);
			o.put("type", type);
			o.put("hash", "");
			
			String[] params = new String[] {
				"session", "date", "action", "action_index", "parent_id", "hash"
			};
			
			o.put("signature", IxvilinAPI.getnerateSig(o, params));
			
			o = IxvilinAPI.postJson(context, Variable.URL, o);
			
			errorcode = JSonUtil.getInt(o, "ec", -1);
			info = JSonUtil.getString(o, "info", "");
			
			if(errorcode == 0 && o.has("streets")){
				MSakudb db = MSakudb.instance();
				db.open();
				
				db.deletestreets(menuid);
				db.insertstreets(menuid, o.getString("streets"));
				
				db.close();
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Packs the four card values into one string, each preceded by its length as three zero-padded
	 * digits. Example: cc "1234", month "7", year "99", cvv "123" gives "0041234" + "0017" +
	 * "00299" + "003123", that is "0041234001700299003123". Each value must be under 1000
	 * characters for decrpytCC to read it back, and a null value throws.
	 */
	@SuppressWarnings("boxing")
	private static String cryptCC(String cc, String month, String year,
			String cvv) {
		// The capacity is the four value lengths plus 12 for the four three-digit prefixes.
		StringBuffer buf = new StringBuffer(cc.length() + 12 + month.length()
				+ year.length() + cvv.length());

		// Lengths 0 to 9 get two zeros and 10 to 99 get one, so 7 becomes "007" and 42 becomes
		// "042".
		if (cc.length() < 10)
			buf.append("00");
		else if (cc.length() < 100)
			buf.append("0");
		buf.append(String.valueOf(cc.length()));
		buf.append(cc);

		if (month.length() < 10)
			buf.append("00");
		else if (month.length() < 100)
			buf.append("0");
		buf.append(String.valueOf(month.length()));
		buf.append(month);

		if (year.length() < 10)
			buf.append("00");
		else if (year.length() < 100)
			buf.append("0");
		buf.append(String.valueOf(year.length()));
		buf.append(year);

		if (cvv.length() < 10)
			buf.append("00");
		else if (cvv.length() < 100)
			buf.append("0");
		buf.append(String.valueOf(cvv.length()));
		buf.append(cvv);

		return buf.toString();
	}

	/**
	 * Reverses cryptCC by repeatedly reading a three-digit length and then that many characters,
	 * filling at most four slots. Example: "0041234001700299003123" yields {"1234", "7", "99",
	 * "123"}. Slots stay null when the data runs out early, so "" returns four nulls. A non-digit
	 * prefix or a length past the end throws NumberFormatException or
	 * StringIndexOutOfBoundsException, which this method does not catch.
	 */
	public static String[] decrpytCC(String data) {
		String[] ret = new String[4];
		int i = 0, len, j = 0;
		
		while (i < 4 && j < data.length()) 
		{
			String s = data.substring(j, j + 3);
			j += 3;
			// Integer.valueOf accepts leading zeros, so "004" gives 4.
			len = Integer.valueOf(s);
			s = data.substring(j, j + len);
			j += len;
			ret[i++] = s;
		}
		
		return ret;
	}

	/**
	 * Same length-prefixed reading as decrpytCC, limited to the first field. Data after that field
	 * is ignored, and empty input returns an array holding one null.
	 */
	public static String[] decrpytEcash(String data) {
		String[] ret = new String[1];
		int i = 0, j = 0, len;
		
		while (i < 1 && j < data.length()) 
		{
			String s = data.substring(j, j + 3);
			j += 3;
			len = Integer.valueOf(s);
			s = data.substring(j, j + len);
			j += len;
			ret[i++] = s;
		}
		
		return ret;
	}

	/**
	 * Removes a saved card on the server by sending CARD with action_index 1, its hash and the
	 * account password; every other card field is sent empty. The local card table is not touched
	 * here.
	 */
	@SuppressWarnings("boxing")
	public void deleteCard(String session, String password, String hashcc) {
		info = "";

		try {
			JSONObject j = card(session, password, "", 1, hashcc, 
				"", "", "", "", "", "", "", "");
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Encodes the card with cryptCC and registers it with CARD action_index 0. On success it
	 * replaces all locally stored cards with this one, under the hash the server returns.
	 */
	@SuppressWarnings("boxing")
	public void addCard(String session, String password, String binnumber,
			String fname, String lname, String number, String exp_month,
			String exp_year, String address1, String address2, String city,
			String state, String zipcode, String cvv, String imsi) {
		info = "";

		try {
			// The same encoded string is sent as "cc" and also stored locally, so changePassword
			// and getTokenv2 can decode it later with decrpytCC.
			String cc = cryptCC(number, exp_month, exp_year, cvv);
			
			JSONObject j = card(session, password, binnumber, 0, "", fname, lname,
				cc, address1, address2, city, state, zipcode);
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");	
			
			if (errorcode == 0) {
				MSakudb db = MSakudb.instance();
				// Existing cards are deleted first, so the store keeps a single card after a
				// successful add.
				db.deleteCards();
				db.insertCard(j.getString("hash"), cc);
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Builds and posts the CARD request shared by addCard and deleteCard, and returns the raw
	 * reply. It first resets info and sets errorcode to -1, which lets the callers' JSONException
	 * handlers tell whether ec was read. Every string argument must be non-null, because each one
	 * is hashed with getBytes.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	private JSONObject card(String session, String password, String binnumber,
			int action_index, String hashcc, String fname, String lname,
			String cc, String address1, String address2, String city,
			String state, String zipcode) throws JSONException,
			NoSuchAlgorithmException {
		info = "";
		errorcode = -1;
		JSONObject j = null;

		String date = IxvilinAPI.getDate();
		String action = "CARD";

		JSONObject o = new JSONObject();
		o.put("session", session);
		o.put("date", date);
		o.put("action", action);
		o.put("action_index", action_index);
		o.put("hash", hashcc);

		// Body nesting: card holds name{first,last}, cc, bin_number and
		// address{address1,address2,city,state,zip_code}; the password goes in password.current.
		JSONObject n = new JSONObject();
		n.put("first", fname);
		n.put("last", lname);

		JSONObject c = new JSONObject();
		c.put("name", n);
		c.put("cc", cc);
		c.put("bin_number", binnumber);

		JSONObject a = new JSONObject();
		a.put("address1", address1);
		a.put("address2", address2);
		a.put("city", city);
		a.put("state", state);
		a.put("zip_code", zipcode);
		c.put("address", a);
		o.put("card", c);

		JSONObject p = new JSONObject();
		p.put("current", password);
		o.put("password", p);

		// The digest follows its own order, which differs from the body order: the hash comes
		// right after the password, and the bin number after cc. Changing the order changes the
		// hex signature.
		MessageDigest sh1 = MessageDigest.getInstance("SHA1");
		sh1.update(session.getBytes());
		sh1.update(date.getBytes());
		sh1.update(action.getBytes());
		sh1.update(String.valueOf(action_index).getBytes());
		sh1.update(password.getBytes());
		sh1.update(hashcc.getBytes());
		sh1.update(fname.getBytes());
		sh1.update(lname.getBytes());
		sh1.update(cc.getBytes());
		sh1.update(binnumber.getBytes());
		sh1.update(address1.getBytes());
		sh1.update(address2.getBytes());
		sh1.update(city.getBytes());
		sh1.update(state.getBytes());
		sh1.update(zipcode.getBytes());

		byte[] bytes = sh1.digest();
		o.put("signature", Util.toHex(bytes, 0, bytes.length));

		j = IxvilinAPI.postJson(context, Variable.URL, o);

		return j;
	}

	/**
	 * Sends profile changes as AUTH action_index 1 through auth. The session is passed, but imsi
	 * and every password, secret and card field are empty. Local preferences are not updated here.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public void updateBiodata(String session, String fname, String lname,
			String idcard, String gender, String email, String phone,
			String address1, String address2, String birthday, String zippcode1, String zippcode2) {
		try {
			JSONObject j = auth(session, "", 1, fname, lname, idcard, gender,
					email, phone, address1, address2, birthday, "", "", "",
					"", "", "", null, zippcode1, zippcode2);
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Checks oldpass against the password cached in IxviLinApp before any network call; a mismatch
	 * sets ERROR_PASSWORD_NOTMATCH with its message and sends nothing. Otherwise each stored card
	 * is decoded and re-encoded into a cards array, and AUTH action_index 2 carries oldpass and
	 * newpass. The reply's session is then read into session_result.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public void changePassword(String session, String imsi, String oldpass,
			String newpass, List<MSakudb.Card> list) {
		try {
			// equals is called on the cached value, so that static must be non-null when this
			// runs.
			if (!IxviLinApp.password_account.equals(oldpass)) {
				errorcode = IxvilinAPI.ERROR_PASSWORD_NOTMATCH;
				info = context.getResources().getString(
						R.string.input_password_notmatch);
			} else {
				JSONArray cards = new JSONArray();
				if (list.size() > 0) {
					for (MSakudb.Card i : list) {
						JSONObject jo = new JSONObject();
						jo.put("hash", i.hash);
						// Decoding and re-encoding in the same format returns the stored string
						// for a well-formed entry. An entry with fewer than four fields leaves
						// nulls that make cryptCC throw NullPointerException.
						String[] temp = decrpytCC(i.number);
						String cc = cryptCC(temp[0], temp[1], temp[2], temp[3]);
						jo.put("card", cc);
						cards.put(jo);
					}
				}

				// newpass fills both new1 and new2.
				JSONObject j = auth(session, "", 2, "", "", "", "", "", "", "",
						"", "", "", oldpass, newpass, newpass, "", "", cards, "", "");
				
				errorcode = JSonUtil.getInt(j, "ec", -1);
				info = JSonUtil.getString(j, "info", "");
				// A reply without "session" throws here after errorcode is set, so the server's
				// code survives in the catch.
				session_result = j.getString("session");

			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Submits a verification signature with AUTH action_index 10, keyed by imsi and email and
	 * without a session. The signature string travels in the password.current slot. On success the
	 * "logged" preference becomes true.
	 */
	@SuppressLint("SimpleDateFormat")
	public void sendVerification(String imsi, String email, String signature) {
		info = "";

		try {
			JSONObject j = auth("", imsi, 10, "", "", "", "", email, "", "", "",
					"", "", signature, "", "", "", "", null, "", "");
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
			
			if (errorcode == 0) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("logged", Boolean.valueOf(true));
				edit.commit();
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Requests a verification with AUTH action_index 9, using only imsi and email; the reply sets
	 * only errorcode and info.
	 */
	@SuppressLint("SimpleDateFormat")
	public void requestVerification(String imsi, String email) {
		info = "";

		try {
			JSONObject j = auth("", imsi, 9, "", "", "", "", email, "", "", "",
					"", "", "", "", "", "", "", null, "", "");
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Sends ECASH action_index 1 with the email in the password.current slot and the signature in
	 * password.new1. On success the local e-cash list is rebuilt from the reply's "ecash" array of
	 * hash and card pairs.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public void ecashsendEcashVerification(String session, String imsi,
			String userid, String email, String signature) 
	{
		info = "";

		try {
			JSONObject j = ecash(session, imsi, 1, userid, email, signature, "");
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
			
			if (errorcode == 0) {
				MSakudb db = MSakudb.instance();
				// Rows are deleted before the reply's entries are inserted, so the store mirrors
				// the reply.
				db.deleteEcash();
				JSONArray cards = j.getJSONArray("ecash");
				for (int i = 0; i < cards.length(); i++) {
					JSONObject jo = cards.getJSONObject(i);
					db.insertEcash(jo.getString("hash"), jo.getString("card"));
				}
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Sends ECASH with action_index 1 and empty password fields. ecash also refreshes the e-cash
	 * balance static when the reply has an account.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public void ecashrequestVerification(String session, String imsi,
			String userid) {
		info = "";

		try {
			JSONObject j = ecash(session, imsi, 1, userid, "", "", "");
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Sets a new password with AUTH action_index 7. The verification signature goes in as the
	 * current password and newpass fills both new slots. On success the cached account password
	 * becomes newpass.
	 */
	@SuppressLint("SimpleDateFormat")
	public void forgotPassword(String imsi, String email, String signature,
			String newpass) {
		info = "";

		try {
			JSONObject j = auth("", imsi, 7, "", "", "", "", email, "", "", "",
					"", "", signature, newpass, newpass, "", "", null, "", "");
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
			
			if (errorcode == 0) {
				IxviLinApp.password_account = newpass;
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Sends AUTH action_index 8 with imsi, email and phone. When the server reports
	 * ERROR_MATCH_ROW_DATA, the "matchrow" array is stored as JSON text in
	 * IxviLinApp.login_duplicate.
	 */
	@SuppressLint("SimpleDateFormat")
	public void resetPassword(String imsi, String phone, String email) {
		info = "";

		try {
			JSONObject j = auth("", imsi, 8, "", "", "", "", email, phone, "",
					"", "", "", "", "", "", "", "", null, "", "");
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
			
			if (errorcode == IxvilinAPI.ERROR_MATCH_ROW_DATA) {
				JSONArray j2 = j.getJSONArray("matchrow");
				IxviLinApp.login_duplicate = j2.toString();

				for (int x = 0; x < j2.length(); x++) {
					JSONObject j1 = j2.getJSONObject(x);
				}
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Registers a new account with AUTH action_index 0. The idcard argument goes into auth's bio
	 * slot, so it is sent as "userid" while the body's "idcard" stays empty. The password fills
	 * both new slots, next to the secret-question hash and answer. On success it caches the
	 * password and session and writes the profile preferences, marking the user as not yet logged.
	 */
	@SuppressLint("SimpleDateFormat")
	public void createBiodata(String session, String imsi, String fname,
			String lname, String email, String phone, String birthday,
			String idcard, String secret, String answer, String password) {
		try {
			JSONObject j = auth(session, imsi, 0, fname, lname, "", "", email,
					phone, "", "", birthday, idcard, "", password, password,
					secret, answer, null, "", "");
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
			
			if (errorcode == 0) {
				IxviLinApp.password_account = password;
				session_result = j.getString("session");

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor e = prefs.edit();
				// logged is false after registration; sendVerification sets it to true, and so
				// does a login that returns code 0.
				e.putBoolean("logged", false);
				e.putString("email", email);
				e.putString("fname", fname);
				e.putString("lname", lname);
				e.putString("phone", phone);
				// The idcard, gender and birthday preferences are cleared rather than filled from
				// the arguments.
				e.putString("idcard", "");
				e.putString("gender", "");
				e.putString("bday", "");
				e.putString("session", session_result);
				// Absolute expiry in milliseconds from expireSession, based on
				// IxviLinApp.expire_session as it stands at this moment.
				e.putLong("session_expired", expireSession());
				// Both token URLs are optional; when a key is missing, the old preference value
				// stays.
				if(j.has("token_url")){
					e.putString("token_url_vt", j.getString("token_url"));
				}
				if(j.has("token_url_tcash")){
					e.putString("token_url_tc", j.getString("token_url_tcash"));
				}	
				e.commit();
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}
	
	/**
	 * Signs in with AUTH action_index 33 and the password in password.current. Code 0 and
	 * ERROR_USER_NOTVERIFIED both sync the account: password, session, cart count, profile, chat
	 * token, favourites, e-cash and cards. "logged" is true only for code 0. ERROR_MATCH_ROW_DATA
	 * instead stores the "matchrow" array in IxviLinApp.login_duplicate.
	 */
	@SuppressLint("SimpleDateFormat")
	public void login(String session, String imsi, String email, String password) {
		try {
			JSONObject j = auth(session, imsi, 33, "", "", "", "", email, "", "",
					"", "", "", password, "", "", "", "", null, "", "");
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
			
			if (errorcode == 0 || errorcode == IxvilinAPI.ERROR_USER_NOTVERIFIED) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// The password and session are cached before the required keys below are read. A
				// reply missing one of those keys keeps these two values but loses the uncommitted
				// preference edits.
				IxviLinApp.password_account = password;
				session_result = j.getString("session");
				
				JSONObject cart = j.getJSONObject("cart");
				
				IxviLinApp.CARTPAYMENT_COUNT = JSonUtil.getInt(cart, "count", 0);
				
				SharedPreferences.Editor edit = prefs.edit();
				// Example: code 0 stores true; ERROR_USER_NOTVERIFIED stores false while the rest
				// is still saved.
				edit.putBoolean("logged", errorcode == 0);
				
				// biodata and its name object are required; getString throws on any missing field,
				// which ends the sync before the commit.
				JSONObject biodata = j.getJSONObject("biodata");
				
				edit.putString("email", biodata.getString("email"));
				edit.putString("phone", biodata.getString("phone"));
				edit.putString("idcard", biodata.getString("idcard"));
				edit.putString("gender", biodata.getString("gender"));
				edit.putString("bday", biodata.getString("birthdate"));
				
				JSONObject name = biodata.getJSONObject("name");
				
				edit.putString("fname", name.getString("first"));
				edit.putString("lname", name.getString("last"));
				edit.putString("session", session_result);
				edit.putLong("session_expired", expireSession());
				
				if(j.has("token_url")){
					edit.putString("token_url_vt", j.getString("token_url"));
				}
				if(j.has("token_url_tcash")){
					edit.putString("token_url_tc", j.getString("token_url_tcash"));
				}
				// token, ip and port are required keys even when empty. The chat login data is
				// saved only when token and host are non-empty, port is positive and the token
				// decodes to user data.
				String token = j.getString("token");
				String host = j.getString("ip");
				int port = j.getInt("port");
				
				if (token.length() > 0 && host.length() > 0 && port > 0) {
					String[] data = IxviLinApp.getUserInfoFromToken(token);
					if (data != null) {
						edit.putString("token", token);
						edit.putString("username", data[0]);
						// Smack's parseServer takes the server part of the XMPP address held in
						// data[0].
						String domain = StringUtils.parseServer(data[0]);
						edit.putString("domain", domain);
						
						edit.putString("host", host);
						edit.putInt("port", port);
						edit.putString("", j.getString("whitelist_user"));
						
						MSakudb db = MSakudb.instance();
						db.openRead();
						db.inserttoken(data[0], token, host, String.valueOf(port));
						db.close();
					}
				}
				
				// Preferences are committed before the database sync, so a failure in the
				// favourites, e-cash or cards section leaves the saved profile in place.
				edit.commit();
				
				MSakudb db = MSakudb.instance();
				db.open();
				
				// The home and office favourites store the address, then IxviLinApp.zipseparator,
				// then the zip code, which defaults to an empty string.
				db.insertfavourite(context.getResources().getString(R.string.str_home), biodata.getString("address1") + IxviLinApp.zipseparator + JSonUtil.getString(biodata, "zip_code1", ""), "0", context.getResources().getString(R.string.str_address), "");
				db.insertfavourite(context.getResources().getString(R.string.str_office), biodata.getString("address2") + IxviLinApp.zipseparator + JSonUtil.getString(biodata, "zip_code2", ""), "0", context.getResources().getString(R.string.str_address), "");
				
				db.close();
				db.deleteEcash();
				
				// E-cash rows and then card rows are each deleted and rebuilt from the reply, so
				// the local lists match what the server returned.
				JSONArray ecash = j.getJSONArray("ecash");
				
				for (int i = 0; i < ecash.length(); i++) {
					JSONObject jo = ecash.getJSONObject(i);
					db.insertEcash(jo.getString("hash"), jo.getString("card"));
				}
				
				db.deleteCards();
				
				JSONArray cards = j.getJSONArray("cards");

				for (int i = 0; i < cards.length(); i++) {
					JSONObject jo = cards.getJSONObject(i);
					db.insertCard(jo.getString("hash"), jo.getString("card"));
				}
			} else if (errorcode == IxvilinAPI.ERROR_MATCH_ROW_DATA) {
				JSONArray j2 = j.getJSONArray("matchrow");
				IxviLinApp.login_duplicate = j2.toString();

				for (int x = 0; x < j2.length(); x++) {
					JSONObject j1 = j2.getJSONObject(x);
				}
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}
	
	/**
	 * Queries ECASH action_index 3. ecash stores the balance into IxviLinApp.ecahsbalance when the
	 * reply has an "account" object; this method records only errorcode and info.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public void ecashbalance(String session, String imsi, String userid) {
		try {
			JSONObject j = ecash(session, imsi, 3, userid, "", "", "");
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
			
			if (errorcode == 0) {
			} else if (errorcode == IxvilinAPI.ERROR_USER_NOTVERIFIED) {
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}

	/**
	 * Unregisters the e-cash account with ECASH action_index 4, and deletes the local e-cash rows
	 * only when the code is 0.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public void ecashunreg(String session, String imsi, String userid) 
	{
		try {
			JSONObject j = ecash(session, imsi, 4, userid, "", "", "");
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
			
			if (errorcode == 0) 
			{
				MSakudb.instance().deleteEcash();
			} else if (errorcode == IxvilinAPI.ERROR_USER_NOTVERIFIED) 
			{
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}
	
	/**
	 * Logs into e-cash with ECASH action_index 0, with the password in password.current. Apart
	 * from the balance update inside ecash, only errorcode and info change.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public void ecashlogin(String session, String imsi, String userid, String password) 
	{
		try {
			JSONObject j = ecash(session, imsi, 0, userid, password, "", "");
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
			
			if (errorcode == 0) 
			{
				
			} else if (errorcode == IxvilinAPI.ERROR_USER_NOTVERIFIED) 
			{
				
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}
	
	/**
	 * Sends AUTH action_index 4 with session, imsi and email; no local state is cleared here.
	 */
	@SuppressLint("SimpleDateFormat")
	public void logout(String session, String imsi, String email) 
	{
		try {
			JSONObject j = auth(session, imsi, 4, "", "", "", "", email, "", "",
					"", "", "", "", "", "", "", "", null, "", "");
			
			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}
	

	/**
	 * Builds and posts the AUTH request used by the account methods; they differ only in
	 * action_index and in which fields they fill. Besides the named fields, it always attaches a
	 * properties block describing the device and an accountsync hash. Every String argument must
	 * be non-null since each is hashed; only cards may be null, and it is then sent as an empty
	 * array.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	private JSONObject auth(String session, String imsi, int action_index,
			String fname, String lname, String idcard, String gender,
			String email, String phone, String address1, String address2,
			String birthday, String bio, String oldpassword, String newpassword,
			String newpassword2, String secret, String answer,
			JSONArray cards, String zipcode1, String zipcode2)
			throws JSONException, NoSuchAlgorithmException {
		info = "";
		errorcode = -1;
		JSONObject j = null;

		String date = IxvilinAPI.getDate();

		JSONObject o = new JSONObject();
		o.put("session", session);
		o.put("imsi", imsi);
		o.put("date", date);
		o.put("action", "AUTH");
		o.put("action_index", action_index);

		JSONObject n = new JSONObject();
		n.put("first", fname);
		n.put("last", lname);
		o.put("name", n);

		o.put("idcard", idcard);
		o.put("gender", gender);
		o.put("email", email);
		o.put("phone", phone);
		o.put("address1", address1);
		o.put("address2", address2);
		o.put("zip_code1", zipcode1);
		o.put("zip_code2", zipcode2);
		// The bio argument is sent under the key "userid".
		o.put("userid", bio);
		o.put("birthdate", birthday);

		JSONObject p = new JSONObject();
		p.put("current", oldpassword);
		p.put("new1", newpassword);
		p.put("new2", newpassword2);
		o.put("password", p);

		JSONObject s = new JSONObject();
		s.put("hash", secret);
		s.put("answer", answer);
		o.put("secret_question", s);

		o.put("cards", cards == null ? new JSONArray() : cards);

		String REG_ID = "";
		PackageInfo mPackageInfo = null;
		// The telephony service supplies both the IMEI and the cell location used below.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		try {
			// If the package lookup fails, app_version and app_code fall back to "0".
			mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
		// GCM registration id, an empty string when the device has no registration.
		REG_ID = GCMRegistrar.getRegistrationId(context.getApplicationContext());
	
		String phid = Util.getAndroidID(context);
		
		int cid = 0, lac = 0;

	    CellLocation location = tm.getCellLocation();
				
		if (location != null && location instanceof GsmCellLocation) {
			GsmCellLocation gsmLoc = (GsmCellLocation) location;
			cid = gsmLoc.getCid();
			lac = gsmLoc.getLac();
		}

		// Same device fields as getProperties, except that coordinates come from IxviLinApp
		// statics and the social profiles are always empty. This block is not part of the
		// signature.
		JSONObject prop = new JSONObject();
		prop.put("imsi", imsi);
		prop.put("imei", Util.getImei(tm));
		prop.put("handset_id", phid);
		prop.put("app_version", mPackageInfo != null ? mPackageInfo.versionName : "0");
		prop.put("app_code", String.valueOf(mPackageInfo != null ? mPackageInfo.versionCode : "0"));
		prop.put("os", "ANDROID");
		prop.put("os_version", android.os.Build.VERSION.RELEASE);
		prop.put("handset_version", Build.MODEL);
		prop.put("manufacture", Build.MANUFACTURER);
		prop.put("cid", String.valueOf(cid));
		prop.put("lac", String.valueOf(lac));
		prop.put("register_id", REG_ID);
		prop.put("lat", String.valueOf(IxviLinApp.LATITUDE));
		prop.put("lon", String.valueOf(IxviLinApp.LONGITUDE));
		prop.put("lang", getLanguage());
		prop.put("facebook", "");
		prop.put("twitter", "");

		o.put("properties", prop);
		
		JSONObject o1 = new JSONObject();
		// Sent under accountsync.hash and not included in the signature.
		o1.put("hash", IxviLinApp.login_sync_hash);
		o.put("accountsync", o1);

		// Digest order: session, date, "AUTH", index, names, birthday, email, bio, phone, the
		// three passwords, secret, answer, imsi, addresses, idcard, gender, zip codes. This order
		// differs from the body order and must stay fixed for the signature to keep its value.
		MessageDigest sh1 = MessageDigest.getInstance("SHA1");
		sh1.update(session.getBytes());
		sh1.update(date.getBytes());
		sh1.update("AUTH".getBytes());
		sh1.update(String.valueOf(action_index).getBytes());
		sh1.update(fname.getBytes());
		sh1.update(lname.getBytes());
		sh1.update(birthday.getBytes());
		sh1.update(email.getBytes());
		sh1.update(bio.getBytes());
		sh1.update(phone.getBytes());
		sh1.update(oldpassword.getBytes());
		sh1.update(newpassword.getBytes());
		sh1.update(newpassword2.getBytes());
		sh1.update(secret.getBytes());
		sh1.update(answer.getBytes());
		sh1.update(imsi.getBytes());
		sh1.update(address1.getBytes());
		sh1.update(address2.getBytes());
		sh1.update(idcard.getBytes());
		sh1.update(gender.getBytes());
		sh1.update(zipcode1.getBytes());
		sh1.update(zipcode2.getBytes());

		byte[] bytes = sh1.digest();
		o.put("signature", Util.toHex(bytes, 0, bytes.length));

		j = IxvilinAPI.postJson(context, Variable.URL, o);

		return j;
	}

	/**
	 * Builds, signs and posts the ECASH request shared by the e-cash methods, and returns the
	 * reply. Whenever the reply has an "account" object, its balance is stored in
	 * IxviLinApp.ecahsbalance before returning, whatever the code.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	private JSONObject ecash(String session, String imsi, int action_index,
			String userid, String password, String password1, String password2)
			throws JSONException, NoSuchAlgorithmException {
		info = "";
		errorcode = -1;
		JSONObject j = null;

		String date = IxvilinAPI.getDate();

		JSONObject o = new JSONObject();
		o.put("session", session);
		o.put("date", date);
		o.put("action", "ECASH");
		o.put("action_index", action_index);
		o.put("userid", userid);

		JSONObject p = new JSONObject();
		p.put("current", password);
		p.put("new1", password1);
		p.put("new2", password2);
		o.put("password", p);
		o.put("imsi", imsi);

		// Signed in body order with imsi last; a null argument throws NullPointerException at
		// getBytes.
		MessageDigest sh1 = MessageDigest.getInstance("SHA1");
		sh1.update(session.getBytes());
		sh1.update(date.getBytes());
		sh1.update("ECASH".getBytes());
		sh1.update(String.valueOf(action_index).getBytes());
		sh1.update(userid.getBytes());
		sh1.update(password.getBytes());
		sh1.update(password1.getBytes());
		sh1.update(password2.getBytes());
		sh1.update(imsi.getBytes());

		byte[] bytes = sh1.digest();
		o.put("signature", Util.toHex(bytes, 0, bytes.length));

		j = IxvilinAPI.postJson(context, Variable.URL, o);

		if(j.has("account")){
			JSONObject account = j.getJSONObject("account");
			IxviLinApp.ecahsbalance = JSonUtil.getLong(account, "balance"); 
		}
		
		return j;
	}

	/**
	 * Requests PAYMENT_GATEWAY action_index 0 with an empty password. On code 0 with a "carts"
	 * key, it rebuilds the carts list from the reply. carts is set to null first, so getCarts
	 * returns null after any failure.
	 */
	@SuppressLint("SimpleDateFormat")
	public void paymentGateway(String session){
		info 		= "";
		errorcode 	= -1;
		carts = null;
		
		int action_index	= 0;
		String date 		= IxvilinAPI.getDate();
		String action 		= "PAYMENT_GATEWAY";
		
		JSONObject o = new JSONObject();
		
		try {
			o.put("session", session);
			o.put("date", date);
			o.put("action", action);
			o.put("action_index", action_index);
			
			JSONObject p = new JSONObject();
			p.put("current", "");
			o.put("password", p);
			
			MessageDigest sh1 = MessageDigest.getInstance("SHA1");
			sh1.update(session.getBytes());
			sh1.update(date.getBytes());
			sh1.update(action.getBytes());
			sh1.update(String.valueOf(action_index).getBytes());
			// Hashing the empty password adds no bytes, so the signature equals one over session,
			// date, action and index alone.
			sh1.update("".getBytes());
			
			byte[] bytes = sh1.digest();
			o.put("signature", Util.toHex(bytes, 0, bytes.length));
			
			o = IxvilinAPI.postJson(context, Variable.URL, o);
		
			errorcode = JSonUtil.getInt(o, "ec", -1);
			info = JSonUtil.getString(o, "info", "");
			
			if(errorcode == 0 && o.has("carts")){
				JSONArray jcarts = o.getJSONArray("carts");
				
				// Cart.fromJson fills missing keys with defaults, so within this loop only an
				// element that is not a JSON object throws.
				carts = new ArrayList<Cart>(jcarts.length());
				
				for(int i=0; i<jcarts.length(); ++i){
					JSONObject jo = jcarts.getJSONObject(i);
					Cart c = Cart.fromJson(jo);
					carts.add(c);
				}
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
	}
	
	/**
	 * Copies the list into an array. Both a null list and an empty one return null, never an empty
	 * array.
	 */
	public Cart[] getCarts(){
		if(carts == null || carts.size() <= 0){
			return null;
		} else {
			Cart[] ret = new Cart[carts.size()];
			int i=0;
			for(Cart j:carts){
				ret[i++] = j;
			}
			return ret;
		}
	}
	
	/**
	 * Submits a transaction with the SUBMIT action. It clears order, otp_url, token_id and
	 * token_data, then sends the payment card hash and token with the purchase details. It stores
	 * whichever of order, otp_url, token and token_data the reply includes, whatever the code. It
	 * always returns 0, so the outcome is read from getErrorCode and the getters.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public int submit(String session, String password, String type, 
			String customerid, String operator,	String amount, String destinationid,
			String skuid, String trxid, int quantity,
			String cc, String token, String action_index, String vc, JSONObject extra){
		info 		= "";
		errorcode 	= -1;
		order 		= "";
		otp_url 	= "";
		token_id	= "";
		token_data  = "";
		
		try {
			String date = IxvilinAPI.getDate();
			String action = "SUBMIT";
		
			JSONObject o = new JSONObject();
			o.put("session", session);
			o.put("date", date);
			o.put("action", action);
			// action_index arrives as a string and is hashed as given, so "1" and "01" give
			// different signatures.
			o.put("action_index", action_index);

			JSONObject p = new JSONObject();
			p.put("current", password);
			o.put("password", p);

			o.put("type", type);
			o.put("operator", operator);
			o.put("customerid", customerid);
			o.put("amount", amount);
			o.put("trxid", trxid);
			o.put("quantity", quantity);
			
			JSONObject crypt = new JSONObject();
			crypt.put("hash", cc);
			crypt.put("token", token);
			o.put("card", crypt);
			o.put("skuid", skuid);
			o.put("destinationid", destinationid);
			// voucher_code and extra are sent but are not part of the signature.
			o.put("voucher_code", vc);
			o.put("extra", extra == null ? "" : extra);
			
			// Every hashed argument must be non-null, including cc and token, which sit in the
			// card object of the body.
			MessageDigest sh1 = MessageDigest.getInstance("SHA1");
			sh1.update(session.getBytes());
			sh1.update(date.getBytes());
			sh1.update(action.getBytes());
			sh1.update(action_index.getBytes());
			sh1.update(password.getBytes());
			sh1.update(type.getBytes());
			sh1.update(operator.getBytes());
			sh1.update(customerid.getBytes());
			sh1.update(amount.getBytes());
			sh1.update(trxid.getBytes());
			sh1.update(String.valueOf(quantity).getBytes());
			sh1.update(cc.getBytes());
			sh1.update(token.getBytes());
			sh1.update(skuid.getBytes());
			sh1.update(destinationid.getBytes());
			
			byte[] bytes = sh1.digest();
			o.put("signature", Util.toHex(bytes, 0, bytes.length));
			o = IxvilinAPI.postJson (context, Variable.URL, o);
		
			errorcode = JSonUtil.getInt(o, "ec", -1);
			info = JSonUtil.getString(o, "info", "");
			
			// These keys are read whatever the code, so a failed submit can still fill order.
			if(o.has("order")){
				order = o.getString("order");
			}

			if(o.has("otp_url")){
				otp_url = o.getString("otp_url");
			}

			if(o.has("token")){
				token_id = o.getString("token");
			}

			if(o.has("token_data")){
				String tkdt = o.getString("token_data");
				if(tkdt != null && tkdt.length() > 0){
					// token_data arrives Base64-encoded and is decoded into text with the platform
					// default charset; an empty value leaves token_data empty.
					byte[] b64 = Base64.decode(tkdt);
					token_data = new String(b64);
				}
			}								
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
		
		return 0;
	}

	/**
	 * Sends CS_EMAIL with the given email and an optional extra object. Only session, date,
	 * action, index and email are signed, and the method always returns 0.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public int sending(String session, String email, JSONObject extra){
		info 		= "";
		errorcode 	= -1;
		
		try {
			String action_index = "0";
			String date = IxvilinAPI.getDate();
			String action = "CS_EMAIL";
		
			JSONObject o = new JSONObject();
			o.put("session", session);
			o.put("date", date);
			o.put("action", action);
			o.put("action_index", action_index);

			o.put("email", email);
			o.put("extra", extra == null ? "" : extra);
			
			MessageDigest sh1 = MessageDigest.getInstance("SHA1");
			sh1.update(session.getBytes());
			sh1.update(date.getBytes());
			sh1.update(action.getBytes());
			sh1.update(action_index.getBytes());
			sh1.update(email.getBytes());
			
			byte[] bytes = sh1.digest();
			o.put("signature", Util.toHex(bytes, 0, bytes.length));
			o = IxvilinAPI.postJson (context, Variable.URL, o);
		
			errorcode = JSonUtil.getInt(o, "ec", -1);
			info = JSonUtil.getString(o, "info", "");
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
		
		return 0;
	}

	/**
	 * Sends MEMBER with an optional extra object. The signature covers session, date, action and
	 * index only, and the return value is always 0.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public int member(String session, JSONObject extra){
		info 		= "";
		errorcode 	= -1;
		
		try {
			String action_index = "0";
			String date = IxvilinAPI.getDate();
			String action = "MEMBER";
		
			JSONObject o = new JSONObject();
			o.put("session", session);
			o.put("date", date);
			o.put("action", action);
			o.put("action_index", action_index);
			o.put("extra", extra == null ? "" : extra);
			
			MessageDigest sh1 = MessageDigest.getInstance("SHA1");
			sh1.update(session.getBytes());
			sh1.update(date.getBytes());
			sh1.update(action.getBytes());
			sh1.update(action_index.getBytes());
			
			byte[] bytes = sh1.digest();
			o.put("signature", Util.toHex(bytes, 0, bytes.length));
			o = IxvilinAPI.postJson (context, Variable.URL, o);
		
			errorcode = JSonUtil.getInt(o, "ec", -1);
			info = JSonUtil.getString(o, "info", "");
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
		
		return 0;
	}

	/**
	 * Sends a cart operation whose action name and index the caller chooses, with the purchase
	 * details and group cart id. On code 0 with a "carts" key, it rebuilds carts from the reply.
	 * It resets trx_id and carts, and returns 0 in every case.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public int cart(String session, String action, String type, 
			String customerid, String operator,	String amount, String skuid, 
			String groupcart, int quantity, String action_index, String trxid, JSONObject extra){
		info 		= "";
		errorcode 	= -1;
		trx_id = "";
		carts = null;
		
		try {
			// The password is always empty here, yet it still takes its slot in the body and in
			// the digest.
			String password			= "";
			String date 			= IxvilinAPI.getDate();
			
			JSONObject o = new JSONObject();
			o.put("session", session);
			o.put("date", date);
			o.put("action", action);
			o.put("action_index", action_index);

			JSONObject p = new JSONObject();
			p.put("current", password);
			o.put("password", p);

			o.put("type", type);
			o.put("operator", operator);
			o.put("customerid", customerid);
			o.put("amount", amount);
			o.put("trxid", trxid);
			o.put("quantity", quantity);
			o.put("skuid", skuid);
			o.put("groupcart", groupcart);
			o.put("extra", extra == null ? "" : extra);

			MessageDigest sh1 = MessageDigest.getInstance("SHA1");
			sh1.update(session.getBytes());
			sh1.update(date.getBytes());
			sh1.update(action.getBytes());
			sh1.update(action_index.getBytes());
			sh1.update(password.getBytes());
			sh1.update(type.getBytes());
			sh1.update(operator.getBytes());
			sh1.update(customerid.getBytes());
			sh1.update(amount.getBytes());
			sh1.update(trxid.getBytes());
			sh1.update(String.valueOf(quantity).getBytes());
			sh1.update(skuid.getBytes());
			sh1.update(groupcart.getBytes());
			
			byte[] bytes = sh1.digest();
			o.put("signature", Util.toHex(bytes, 0, bytes.length));
			o = IxvilinAPI.postJson (context, Variable.URL, o);
		
			errorcode = JSonUtil.getInt(o, "ec", -1);
			info = JSonUtil.getString(o, "info", "");
			
			if(errorcode == 0 && o.has("carts")){
				JSONArray jcarts = o.getJSONArray("carts");
				
				carts = new ArrayList<Cart>(jcarts.length());
				
				for(int i=0; i<jcarts.length(); ++i){
					JSONObject jo = jcarts.getJSONObject(i);
					Cart c = Cart.fromJson(jo);
					carts.add(c);
				}
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
		
		return 0;
	}
	
	/**
	 * Queries products for a type and customer with action INQ_PRODUCT and fixed values: index
	 * "0", quantity 1, and empty operator, trxid, skuid and extra. Returns the reply's "data"
	 * array on code 0, otherwise null.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public JSONArray inqmenu(String session, String password, String type, 
			String customerid){
		info 		= "";
		errorcode 	= -1;
		trx_id = "";
		
		try {
			String action_index 	= "0";
			String date 			= IxvilinAPI.getDate();
			String action	 		= "INQ_PRODUCT";
			String trxid			= "";
			String msisdn 			= "";
			String operator 		= "";
			String skuid 			= "";
			String extra 			= "";
			int quantity 			= 1;
			
			JSONObject o = new JSONObject();
			o.put("session", session);
			o.put("date", date);
			o.put("action", action);
			o.put("action_index", action_index);

			JSONObject p = new JSONObject();
			p.put("current", password);
			o.put("password", p);

			o.put("type", type);
			o.put("operator", operator);
			o.put("customerid", customerid);
			// The empty msisdn local is what goes out as "amount" and into the digest.
			o.put("amount", msisdn);
			o.put("trxid", trxid);
			o.put("quantity", quantity);
			o.put("skuid", skuid);
			o.put("extra", extra);

			// the signature is computed with the INQUIRY action name
			MessageDigest sh1 = MessageDigest.getInstance("SHA1");
			sh1.update(session.getBytes());
			sh1.update(date.getBytes());
			sh1.update("INQUIRY".getBytes());
			sh1.update(action_index.getBytes());
			sh1.update(password.getBytes());
			sh1.update(type.getBytes());
			sh1.update(operator.getBytes());
			sh1.update(customerid.getBytes());
			sh1.update(msisdn.getBytes());
			sh1.update(trxid.getBytes());
			sh1.update(String.valueOf(quantity).getBytes());
			sh1.update(skuid.getBytes());
			
			byte[] bytes = sh1.digest();
			o.put("signature", Util.toHex(bytes, 0, bytes.length));
			o = IxvilinAPI.postJson (context, Variable.URL, o);
		
			errorcode = JSonUtil.getInt(o, "ec", -1);
			info = JSonUtil.getString(o, "info", "");	
			
			if (errorcode == 0) {
				JSONArray l = o.getJSONArray("data");

				return l;
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
		
		return null;
	}
	
	/**
	 * Places an INQUIRY for a purchase. On code 0 it reads the order's trxid and final price and
	 * the optional voucher and recurring-mode objects, then returns the order's client key, ""
	 * when absent. Any failure returns an empty string.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public String booking(String session, String password, String type, 
			String customerid, String operator,	String amount, String skuid, 
			int quantity, String action_index, JSONObject extra){
		info 		= "";
		errorcode 	= -1;
		// trx_id is cleared here and then sent and signed as "trxid", so the request carries an
		// empty transaction id.
		trx_id = "";
		
		try {
			String date 			= IxvilinAPI.getDate();
			
			JSONObject o = new JSONObject();
			o.put("session", session);
			o.put("date", date);
			o.put("action", "INQUIRY");
			o.put("action_index", action_index);

			JSONObject p = new JSONObject();
			p.put("current", password);
			o.put("password", p);

			o.put("type", type);
			o.put("operator", operator);
			o.put("customerid", customerid);
			o.put("amount", amount);
			o.put("trxid", trx_id);
			o.put("quantity", quantity);
			o.put("skuid", skuid);
			// payment_type comes from IxviLinApp.paymentType and is not signed.
			o.put("payment_type", IxviLinApp.paymentType);
			o.put("extra", extra == null ? "" : extra);
			
			MessageDigest sh1 = MessageDigest.getInstance("SHA1");
			sh1.update(session.getBytes());
			sh1.update(date.getBytes());
			sh1.update("INQUIRY".getBytes());
			sh1.update(action_index.getBytes());
			sh1.update(password.getBytes());
			sh1.update(type.getBytes());
			sh1.update(operator.getBytes());
			sh1.update(customerid.getBytes());
			sh1.update(amount.getBytes());
			sh1.update(trx_id.getBytes());
			sh1.update(String.valueOf(quantity).getBytes());
			sh1.update(skuid.getBytes());
			
			byte[] bytes = sh1.digest();
			o.put("signature", Util.toHex(bytes, 0, bytes.length));
			o = IxvilinAPI.postJson (context, Variable.URL, o);
		
			errorcode = JSonUtil.getInt(o, "ec", -1);
			info = JSonUtil.getString(o, "info", "");		
			
			// voucher_code is cleared on each call but recurring_mode is not, so a reply without
			// "recurring_mode" leaves the previous value in place.
			voucher_code = "";

			if (errorcode == 0) {
				JSONObject j = o.getJSONObject("order");
				trx_id = j.getString("trxid");
				// price_final is read with getString, so a numeric JSON value comes back as its
				// text form.
				billing = j.getString("price_final");
				
				String clientKey = JSonUtil.getString(j, "client_key", "");
				if (o.has("voucher_code")) {
					JSONObject jvc = o.getJSONObject("voucher_code");
					
					if (jvc.has("creditcard")) {
					}
					
					// The whole voucher object is kept as JSON text.
					voucher_code = jvc.toString();
				
					System.out.println("VOUCHER: " + voucher_code);
				}
				
				if (o.has("recurring_mode")) {
					JSONObject jrecurring_mode = o.getJSONObject("recurring_mode");

					
					recurring_mode = jrecurring_mode.toString();
					
					System.out.println("RECURRING : " + recurring_mode);
				
				}
				
				return clientKey;
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
		
		return "";
	}
	
	/**
	 * Sends FAVORIT with type, operator and msisdn, the last under "amount". Returns the reply's
	 * "data" array on code 0, or null otherwise.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public JSONArray favorit(String session, String type, String operator,
			String msisdn, String action_index, JSONObject extra){
		info 		= "";
		errorcode 	= -1;
		trx_id = "";
		
		try {
			String date 			= IxvilinAPI.getDate();
			String action 			= "FAVORIT";
			
			JSONObject o = new JSONObject();
			o.put("session", session);
			o.put("date", date);
			o.put("action", action);
			o.put("action_index", action_index);
			o.put("type", type);
			o.put("operator", operator);
			o.put("amount", msisdn);
			o.put("extra", extra == null ? "" : extra);
			
			MessageDigest sh1 = MessageDigest.getInstance("SHA1");
			sh1.update(session.getBytes());
			sh1.update(date.getBytes());
			sh1.update(action.getBytes());
			sh1.update(action_index.getBytes());
			sh1.update(type.getBytes());
			sh1.update(operator.getBytes());
			sh1.update(msisdn.getBytes());
			
			byte[] bytes = sh1.digest();
			o.put("signature", Util.toHex(bytes, 0, bytes.length));
			o = IxvilinAPI.postJson (context, Variable.URL, o);
		
			errorcode = JSonUtil.getInt(o, "ec", -1);
			info = JSonUtil.getString(o, "info", "");	
			
			if (errorcode == 0) {
				JSONArray l = o.getJSONArray("data");

				return l;
			}
		} catch (JSONException e) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
		
		return null;
	}
	 
	/**
	 * Posts a caller-named action with a trxid, signed by getnerateSig over five keys. Returns the
	 * reply's "cart" array on code 0, otherwise null.
	 */
	@SuppressLint("SimpleDateFormat")
	public JSONArray gettrxlist(String session, String action, int action_index, String trxid){
		info 		= "";
		errorcode 	= -1;

		try
		{
			
			String date 		= IxvilinAPI.getDate();			
			JSONObject j = new JSONObject();
			j.put("session", session);
			j.put("date", date);
			j.put("action", action);
			j.put("action_index", action_index);		
		
			j.put("trxid", trxid);	
			
			String[] params = new String[] {
				"session", "date", "action", "action_index", "trxid"
			};

			j.put("signature", IxvilinAPI.getnerateSig(j, params));
			
			j = IxvilinAPI.postJson(context, Variable.URL, j);

			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");	
			
			if (errorcode == 0) {
				return j.getJSONArray("cart");
			}
		} catch (JSONException e1) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
		
		return null;
	}
	
	/**
	 * Same request and result as gettrxlist.
	 */
	@SuppressLint("SimpleDateFormat")
	public JSONArray gettrxlist2(String session, String action, int action_index, String trxid){
		info 		= "";
		errorcode 	= -1;

		try
		{
			
			String date 		= IxvilinAPI.getDate();			
			JSONObject j = new JSONObject();
			j.put("session", session);
			j.put("date", date);
			j.put("action", action);
			j.put("action_index", action_index);		
		
			j.put("trxid", trxid);	
			
			String[] params = new String[] {
				"session", "date", "action", "action_index", "trxid"
			};

			j.put("signature", IxvilinAPI.getnerateSig(j, params));
			
			j = IxvilinAPI.postJson(context, Variable.URL, j);

			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");	
			
			if (errorcode == 0) {
				return j.getJSONArray("cart");
			}
		} catch (JSONException e1) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
		
		return null;
	}
	
	/**
	 * Posts a caller-named action with an empty password and trxid. It stores any account balance
	 * in IxviLinApp.walletbalance whatever the code, and returns the reply's "operator" object
	 * when present, else null.
	 */
	@SuppressLint("SimpleDateFormat")
	public JSONObject getwalletinfo(String session, String action, int action_index){
		info 		= "";
		errorcode 	= -1;

		try
		{
			
			String date 		= IxvilinAPI.getDate();			
			JSONObject j = new JSONObject();
			j.put("session", session);
			j.put("date", date);
			j.put("action", action);
			j.put("action_index", action_index);		
		
			JSONObject p = new JSONObject();
			p.put("current", "");
			j.put("password", p);		
		
			j.put("trxid", "");	
			
			// password, a nested object, is among the signed keys here, unlike the other
			// getnerateSig calls in this class.
			String[] params = new String[] {
				"session", "date", "action", "action_index", "password","trxid"
			};

			j.put("signature", IxvilinAPI.getnerateSig(j, params));
			
			j = IxvilinAPI.postJson(context, Variable.URL, j);

			errorcode = JSonUtil.getInt(j, "ec", -1);
			info = JSonUtil.getString(j, "info", "");	
			
			if(j.has("account")){
				JSONObject account = j.getJSONObject("account");
				IxviLinApp.walletbalance = JSonUtil.getLong(account, "balance"); 
			}
			
			if(j.has("operator")){
				return j.getJSONObject("operator");
			}
			
			
		} catch (JSONException e1) {
			if (errorcode == -1) {
				errorcode = 2;
				info = context.getResources().getString(R.string.error_data);
			}
		} catch (NoSuchAlgorithmException nsae) {
			errorcode = 5;
			info = context.getResources().getString(R.string.error_data);
		}
		
		return null;
	}
	
	/**
	 * Obtains a card token with a GET to a payment URL carrying the amount, the decoded card
	 * fields and the client key. The amount is recorded in IxviLinApp.lastTrx.totalprice before
	 * any check. Results go to token_id and otp_url. The success branches return at once, while
	 * the failure paths after the request continue to sendErrorCode with the raw response.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public void getTokenv2(String url, String key, String crypt, String gross_amount) 
	{
		info = "";
		errorcode = -1;
		token_id = "";
		otp_url = "";
		order = "";
		IxviLinApp.lastTrx.totalprice = gross_amount; 
		
		// A null, empty or zero amount means nothing to pay: the code becomes ERROR_NO_PAYMENT
		// with the free message and no request is sent. Example: "0" stops here and "1500"
		// continues; a non-numeric amount throws NumberFormatException.
		if (gross_amount == null || gross_amount.length() <= 0 || 
			Integer.valueOf(gross_amount) == 0) {
			errorcode = IxvilinAPI.ERROR_NO_PAYMENT;
			info = context.getResources().getString(R.string.str_free);
			return;
		}

		// crypt must be a cryptCC string, such as the one addCard stores; decrpytCC leaves null
		// slots for fields the string lacks.
		String[] cc = decrpytCC(crypt);
	
		if (cc == null) {
			errorcode = IxvilinAPI.ERROR_ENCRYPTION;
			info = context.getResources().getString(R.string.fail_get_token);
			info += "\n[decrypt error]";
			return;
		}
		
		// Parameters are appended with "&", so url must already carry a query part.
		StringBuffer strurl = new StringBuffer(url);
				
		strurl.append("&gross_amount=");
		strurl.append(gross_amount);
		strurl.append("&card_number=");
		// Card fields are encoded with Util.VT_URLEncode, while the amount and key are appended as
		// given.
		strurl.append(Util.VT_URLEncode(cc[0]));
		strurl.append("&card_exp_month=");
		strurl.append(Util.VT_URLEncode(cc[1]));
		strurl.append("&card_exp_year=");
		strurl.append(Util.VT_URLEncode(cc[2]));
		strurl.append("&card_cvv=");
		strurl.append(Util.VT_URLEncode(cc[3]));
		strurl.append("&client_key=");
		strurl.append(key);
		
		// Only the base url is printed, not the appended card data.
		System.out.println("Payment.getToken():" + url);
		
		String ret = IxvilinAPI.getString(strurl.toString());
		try{
		      JSONObject j = new JSONObject(ret);
		      String st = JSonUtil.getString(j, "status_code", "");
		      // Outcomes for status 200: token_id with redirect_url gives ERROR_NONE with both
		      // stored, token_id alone gives ERROR_NO_OTP, and neither gives ERROR_GET_TOKEN with
		      // markers naming the missing keys.
		      if (st.equals("200")) {
		    	  if (j.has("token_id") && j.has("redirect_url")) {
		    		  errorcode = IxvilinAPI.ERROR_NONE;
		    		  token_id = j.getString("token_id");
		    		  otp_url = j.getString("redirect_url");
		    		  return;
		    	} else if (j.has("token_id")) {
		    		  errorcode = IxvilinAPI.ERROR_NO_OTP;
		    		  token_id = j.getString("token_id");
		    		  return;
		    	} else {
		  		      errorcode = IxvilinAPI.ERROR_GET_TOKEN;
				      info = context.getResources().getString(R.string.fail_get_token);
					  
			      	  if (!j.has("token_id")) 
			      		  info += "\n[token_id null]";
			      	  if (!j.has("redirect_url")) 
			      		  info += "\n[redirect_url null]";
		    	}
		      } else {
		    	  // Any other status gives ERROR_CONNECTION when it begins with "HTTP" and
		    	  // ERROR_GET_TOKEN otherwise, with the status_message appended in brackets.
		    	  errorcode = st.startsWith("HTTP") ? IxvilinAPI.ERROR_CONNECTION : IxvilinAPI.ERROR_GET_TOKEN;
				  info = context.getResources().getString(R.string.fail_get_token);
				  info += "\n[" + JSonUtil.getString(j, "status_message", "") + "]";
		      }
	    }
	    catch (JSONException ej)
		{
			// A response that is not JSON gives ERROR_JSON_PARSER.
			errorcode = IxvilinAPI.ERROR_JSON_PARSER;
    		info = context.getResources().getString(R.string.fail_get_token);
			info += "\n[" + context.getResources().getString(R.string.error_data) + "]";
		} 
				
		// Reached only on failures, since the two success branches return first.
		sendErrorCode(ret);
	}
	
	/**
	 * Requests a token by appending token_data, the Base64 of gross_amount then URL-encoded, to
	 * url. Status "200" with both token_id and redirect_url sets code 0 and stores both. Otherwise
	 * the code is 1 for an "HTTP..." status, 3 for any other status and 2 for a non-JSON reply,
	 * and the raw response is reported through sendErrorCode. It leaves order untouched and does
	 * not check the amount.
	 */
	@SuppressWarnings("boxing")
	@SuppressLint("SimpleDateFormat")
	public void getTokenv3(String url, String gross_amount) 
	{
		info = "";
		errorcode = -1;
		token_id = "";
		otp_url = "";
		
		StringBuffer strurl = new StringBuffer(url);
		
		strurl.append("&token_data=");
		// Example: "1500" encodes to "MTUwMA==", and the "=" padding is then URL-encoded.
		strurl.append(Util.VT_URLEncode(new String(Base64.encode(gross_amount.getBytes()))));
		
		String ret = IxvilinAPI.getString(strurl.toString());
		try{
		      JSONObject j = new JSONObject(ret);
		      String st = JSonUtil.getString(j, "status_code", "");
		      if (st.equals("200") && j.has("token_id") && j.has("redirect_url")) {
		    	  errorcode = 0;
		    	  token_id = j.getString("token_id");
		    	  otp_url = j.getString("redirect_url");
		    	  return;
		      }
		      errorcode = st.startsWith("HTTP") ? 1 : 3;
		      info = context.getResources().getString(R.string.fail_get_token);
		      info += "\n[" + JSonUtil.getString(j, "status_message", "") + "]";
	    }
	    catch (JSONException ej)
		{
			errorcode = 2;
    		info = context.getResources().getString(R.string.fail_get_token);
			info += "\n[" + context.getResources().getString(R.string.error_data) + "]";
		} 
				
		sendErrorCode(ret);
	}
	
	/**
	 * Reports a raw response to the server as a LOG request. The message is Base64-encoded and
	 * sent with the email, names, phone and session that login or createBiodata saved in default
	 * preferences, or empty strings when they are absent. The reply is discarded and failures are
	 * only printed, so reporting never changes errorcode or info.
	 */
	@SuppressLint("SimpleDateFormat")
	private void sendErrorCode(String message){
		try{
			byte[] b = message.getBytes();
			
			byte[] b64 = Base64.encode(b);
			String s64 = new String(b64);
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String email = prefs.getString("email", "");
			String fname = prefs.getString("fname", "");
			String lname = prefs.getString("lname", "");
			String phone = prefs.getString("phone", "");
			String session = prefs.getString("session", "");
			
			String date = IxvilinAPI.getDate();			
			String action = "LOG";
			String action_index = "0";
			JSONObject j = new JSONObject();
			j.put("session", session);
			j.put("date", date);
			j.put("action", action);
			j.put("action_index", action_index);
			
			j.put("message", s64);
			j.put("email", email);
			j.put("first", fname);
			j.put("last", lname);
			j.put("phone", phone);
			
			// All nine values are signed in body order; the encoded message is hashed, not the raw
			// one.
			MessageDigest sh1 = MessageDigest.getInstance("SHA1");
			
			sh1.update(session.getBytes());
			sh1.update(date.getBytes());
			sh1.update(action.getBytes());
			sh1.update(action_index.getBytes());
			
			sh1.update(s64.getBytes());
			sh1.update(email.getBytes());
			sh1.update(fname.getBytes());
			sh1.update(lname.getBytes());
			sh1.update(phone.getBytes());
			
			byte[] bytes = sh1.digest();
			j.put("signature", Util.toHex(bytes, 0, bytes.length));
			
			j = IxvilinAPI.postJson(context, Variable.URL, j);
		}
		catch (JSONException e1) 
		{
			System.out.println("REPORT JSONException");
			e1.printStackTrace();
		}
		catch (NoSuchAlgorithmException nsae) 
		{
			System.out.println("REPORT NoSuchAlgorithmException");
			nsae.printStackTrace();
		}
	}
	
	public String getTokenId(){return token_id;}
	public String getTokenData(){return token_data;}
	public String getOtpUrl(){return otp_url;}
	public String getTrxId(){return trx_id;}
	public String getBilling(){return billing;}
	public String getImageUrl(){return image_url;}
	public String getSession(){return session_result;}
	/**
	 * Three-letter ISO 639 code of the default locale, for example "eng" for English; several
	 * requests send it as "lang".
	 */
	private String getLanguage(){return Locale.getDefault().getISO3Language();}
	/**
	 * Overwrites the stored code; ErrorMessage maps the new code when info is empty.
	 */
	public void setErrorcode(int ec) {errorcode = ec;}
	
	public String getVoucher_code(){
		return voucher_code;
	}
	
	public String getRecurring_mode(){
		return recurring_mode;
	}
	
	public int getErrorCode() {
		return errorcode;
	}
	
	public String getHashMenu() {
		return hashmenu;
	}
	
	/**
	 * Replaces info, which ErrorMessage returns in preference to any code-based text.
	 */
	public void SetErrorMessage(String msg) {
		info = msg;
	} 
	
	/**
	 * Returns info when it is non-empty. Otherwise it maps the code: 1 to the network message, 2
	 * to the data message, 6 or anything above 200 to the HTTP message, and other codes, including
	 * 0, -1 and 5, to an empty string. Example: code 404 with empty info gives the HTTP message.
	 */
	public String ErrorMessage() {
		return info != null && info.length() > 0 ? info :
				errorcode == 1 ? context.getResources().getString(R.string.error_network) :
					errorcode == 2 ? context.getResources().getString(R.string.error_data) :
						errorcode == 6 ? context.getResources().getString(R.string.error_http) :
							errorcode > 200 ? context.getResources().getString(R.string.error_http) :
								"";
	}
	
	/**
	 * Raw order text from the last submit, empty after a submit whose reply had none.
	 */
	public String TrxResult(){
		return order;
	}
	
	/**
	 * Absolute session expiry in milliseconds: the lifetime in seconds from
	 * IxviLinApp.expire_session, multiplied in a long so large values do not overflow int, plus
	 * the current time. Example: 600 gives now plus 600000.
	 */
	@SuppressWarnings("boxing")
	public long expireSession() {
		long t = IxviLinApp.expire_session;
		t *= 1000;
		t += System.currentTimeMillis();
		
		return t;
	}
		
	/**
	 * Cart line from a payment or cart reply, built by fromJson and passed between components as a
	 * Parcelable.
	 */
	public static class Cart implements Parcelable {
		public String custid;
		public String cartid;
		public String amount;
		public String merchant;
		public String product;
		public int quantity;
		public int price;
		public int total;
		public int action_index;
		public String caption;
		public String desc;
		public String operator;
		public String clientkey;
		public String type;
		public String destid;
		public String skuid;
		public String trxid;
		/**
		 * identitas1 to identitas3 hold the reply's receiver1 to receiver3 values.
		 */
		public String identitas1;
		public String identitas2;
		public String identitas3;
		public String screen1;
		public String screen2;
		public String payment;
		public String voucher_code;
		
		
		public Cart(){
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes every field in a fixed order that the Cart(Parcel) constructor reads back in the
		 * same order; adding or moving a field means changing both.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(custid);
			dest.writeString(cartid);
			dest.writeString(amount);
			dest.writeString(merchant);
			dest.writeString(product);
			dest.writeInt(quantity);
			dest.writeInt(price);
			dest.writeInt(total);
			dest.writeInt(action_index);
			dest.writeString(caption);
			dest.writeString(desc);
			dest.writeString(operator);
			dest.writeString(clientkey);
			dest.writeString(type);
			dest.writeString(destid);
			dest.writeString(skuid);
			dest.writeString(trxid);
			dest.writeString(identitas1);
			dest.writeString(identitas2);
			dest.writeString(identitas3);
			dest.writeString(screen1);
			dest.writeString(screen2);
			dest.writeString(payment);
			dest.writeString(voucher_code);
		}
		
		public Cart(Parcel src){
			custid = src.readString();
			cartid = src.readString();
			amount = src.readString();
			merchant = src.readString();
			product = src.readString();
			quantity = src.readInt();
			price = src.readInt();
			total = src.readInt();
			action_index = src.readInt();
			caption = src.readString();
			desc = src.readString();
			operator = src.readString();
			clientkey = src.readString();
			type = src.readString();
			destid = src.readString();
			skuid = src.readString();
			trxid = src.readString();
			identitas1 = src.readString();
			identitas2 = src.readString();
			identitas3 = src.readString();
			screen1 = src.readString();
			screen2 = src.readString();
			payment = src.readString();
			voucher_code = src.readString();
		}
		
		/**
		 * Rebuilds a Cart from a parcel through the Parcel constructor, and newArray supplies
		 * typed arrays for the platform.
		 */
		public static final Parcelable.Creator<Cart> CREATOR
		    = new Parcelable.Creator<Cart>() {
		public Cart createFromParcel(Parcel in) {
		    return new Cart(in);
		}

		public Cart[] newArray(int size) {
		    return new Cart[size];
		}
		};
		
		/**
		 * Maps reply keys to fields with defaults: a missing string becomes "", a missing number 0
		 * and a missing payment "0". Some keys differ from the field names: id goes to custid,
		 * groupcart to cartid, description to desc, destinationid to destid and receiverN to
		 * identitasN.
		 */
		public static Cart fromJson(JSONObject j) throws JSONException{
			Cart r = new Cart();
			r.custid =  JSonUtil.getString(j, "id", "");
			r.cartid =  JSonUtil.getString(j, "groupcart", "");
			r.amount =  JSonUtil.getString(j, "amount", "");
			r.merchant =  JSonUtil.getString(j, "merchant", "");
			r.product =  JSonUtil.getString(j, "product", "");
			r.quantity =  JSonUtil.getInt(j, "quantity", 0);
			r.price =  JSonUtil.getInt(j, "price", 0);
			r.total =  JSonUtil.getInt(j, "total", 0);
			r.action_index =  JSonUtil.getInt(j, "action_index", 0);
			r.caption =  JSonUtil.getString(j, "caption", "");
			r.desc =  JSonUtil.getString(j, "description", "");
			r.operator =  JSonUtil.getString(j, "operator", "");
			r.clientkey =  JSonUtil.getString(j, "client_key", "");
			r.type =  JSonUtil.getString(j, "type", "");
			r.destid =  JSonUtil.getString(j, "destinationid", "");
			r.skuid =  JSonUtil.getString(j, "skuid", "");
			r.trxid =  JSonUtil.getString(j, "trxid", "");
			r.identitas1 =  JSonUtil.getString(j, "receiver1", "");
			r.identitas2 =  JSonUtil.getString(j, "receiver2", "");
			r.identitas3 =  JSonUtil.getString(j, "receiver3", "");
			r.screen1 =  JSonUtil.getString(j, "screen1", "");
			r.screen2 =  JSonUtil.getString(j, "screen2", "");
			r.payment =  JSonUtil.getString(j, "payment", "0");
			r.voucher_code =  JSonUtil.getString(j, "voucher_code", "");
			
			return r;
		}

	}
	
	/**
	 * Parcelable description of one input field: a numeric type and mandatory flag, id, label,
	 * hint, value and extra text, plus the View that shows it.
	 */
	public static class FieldItem implements Parcelable {
		public int type;
		public int mandatory;
		public String id;
		public String label;
		public String hint;
		public String value;
		public String extra;
		public View   view;
		
		/**
		 * type and mandatory are parsed with Integer.valueOf, so a null or non-numeric string
		 * throws NumberFormatException.
		 */
		public FieldItem(String type, String mandatory, String id, String label, String hint, String value, String extra){
			this.type = Integer.valueOf(type);
			this.mandatory = Integer.valueOf(mandatory);
			this.id = id;
			this.label = label;
			this.hint = hint;
			this.value = value;
			this.extra = extra;
			this.view = null;
		}
		
		/**
		 * view is not parceled, so after unparceling it is null.
		 */
		public FieldItem(Parcel src){
			this.type = src.readInt();
			this.mandatory = src.readInt();
			this.id = src.readString();
			this.label = src.readString();
			this.hint = src.readString();
			this.value = src.readString();
			this.extra = src.readString();
			this.view = null;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order matches the Parcel constructor's read order; view is left out.
			dest.writeInt(type);
			dest.writeInt(mandatory);
			dest.writeString(id);
			dest.writeString(label);
			dest.writeString(hint);
			dest.writeString(value);
			dest.writeString(extra);
		}
		
		public static final Parcelable.Creator<FieldItem> CREATOR
	    = new Parcelable.Creator<FieldItem>() {
	public FieldItem createFromParcel(Parcel in) {
	    return new FieldItem(in);
	}
	
	public FieldItem[] newArray(int size) {
	    return new FieldItem[size];
	}
	};
 
	}
}
