/*
 * Typed readers over org.json values. getObject, getArray and getObjectFromArray return null when
 * the value has another type, getInt and getString fall back to a caller's default, and getLong
 * yields 0 for values it cannot read as a number.
 */
package com.ixvilin.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSonUtil {	
	 public static JSONObject getObject(JSONObject json, String key) throws JSONException {
		    // org.json's get throws JSONException for a missing key, so callers see an exception
		    // there rather than null.
		    Object obj = json.get(key);
		    if (obj == null) {
		      return null;
		    }
		    if (obj instanceof JSONObject) {
		      return (JSONObject) obj;
		    } else {
		      return null;
		    }
	}
	 
	  public static JSONArray getArray(JSONObject json, String key) throws JSONException {
		    Object obj = json.get(key);
		    if (obj == null) {
		      return null;
		    }
		    if (obj instanceof JSONArray) {
		      return (JSONArray) obj;
		    } else {
		      return null;
		    }
		  }
	  
	  public static JSONObject getObjectFromArray(JSONArray json, int idx) throws JSONException {
		    Object obj = json.get(idx);
		    if (obj == null) {
		      return null;
		    }
		    if (obj instanceof JSONObject) {
		      return (JSONObject) obj;
		    } else {
		      return null;
		    }
		  }

		  public static int getInt(JSONObject json, String key, int deft_value) {
		    int c=deft_value;
		    // Checked before get, so a missing key returns the default instead of throwing.
		    if(!json.has(key)) {
		    	return deft_value;
		    }
		    try {
		      Object obj = json.get(key);
		      if(obj==null) {
		    	  return deft_value;
		      }
		      if (obj instanceof Number) {
		        // Fractions are truncated: 3.9 gives 3.
		        c = ((Number) obj).intValue();
		      } else if (obj instanceof String) {
		        try {
		          // An unparseable string such as "12a", or a value of any other type, leaves the
		          // default.
		          c = Integer.parseInt(obj.toString());
		        } catch (NumberFormatException e) {
		        }
		      }
		    } catch (JSONException e) {
		    	return deft_value;
		    }
		    return c;
		  }
		  
		  public static long getLong(JSONObject json, String key) throws JSONException {
		    // There is no has() check here, so a missing key throws.
		    Object obj = json.get(key);
		    long c=0;
		    if(obj==null) return c;
		    if (obj instanceof Number) {
		      c = ((Number) obj).longValue();
		    } else if (obj instanceof String) {
		      try {
		        c = Long.parseLong(obj.toString());
		      } catch (NumberFormatException e) {
		      }
		    }
		    return c;
		  }
		  
		  public static String getString(JSONObject json, String key, String def) {
			  String s;
			  try {
				  // A missing key lands in the catch and yields def.
				  s = json.getString(key);
			  } catch (JSONException e) {
				  s = def;
			  }
			  return s;
		  }
}
