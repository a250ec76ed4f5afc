/*
 * Static helpers over json-simple values that read a key or an index and return a default such as
 * null, "" or 0 when a value is missing or has the wrong type.
 */
package com.ixvilin.application.util;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class JSonUtil {
    public static JSONObject parseJson(String s) throws ParseException
	{
	    Object obj=JSONValue.parseWithException(s);
	    
	    // Valid JSON whose top level is not an object, such as an array, gives null; malformed
	    // text throws ParseException.
	    return (JSONObject)(obj instanceof JSONObject ? obj : null);
	}

	public static String getString(JSONObject json, String key) {
		Object o = json.get(key);
		// A missing key or JSON null gives ""; any other value uses toString, so the number 5
		// gives "5".
		return o == null ? "" : o.toString();
	 }
	  
	public static JSONObject getObject(JSONObject json, String key) {
		Object o = json.get(key);
		return o == null ? null : (JSONObject)(o instanceof JSONObject ? o : null);
	}
	  
	public static JSONArray getArray(JSONObject json, String key) {
		Object o = json.get(key);
		return o == null ? null : (JSONArray)(o instanceof JSONArray ? o : null);
	}
	  
	public static JSONObject getObjectFromArray(JSONArray json, int idx) {
		// JSONArray is a List, so an index outside the array throws instead of returning null.
		Object o = json.get(idx);
		return o == null ? null : (JSONObject)(o instanceof JSONObject ? o : null);
	} 
	
	public static int getInt(JSONObject json, String key) {
		int temp = 0;
		Object o = json.get(key);
		if (o != null) {
			if (o instanceof Number) {
				// json-simple parses integers as Long, and intValue keeps only the low 32 bits, so
				// 4294967297 gives 1 and 3.9 gives 3.
				temp = ((Number) o).intValue();
			} else if (o instanceof String) {
				try {
					// A string that doesn't parse, such as "12.5", leaves the result at 0.
					temp = Integer.parseInt(o.toString());
				} catch (NumberFormatException e) {
				}
			}
		}

		return temp;
	}
	
	public static long getLong(JSONObject json, String key) {
        long retval = 0;
        Object o = json.get(key);
        if (o != null) {
            if(o instanceof Number) {
                retval = ((Number)o).longValue();
            }
             else if (o instanceof String){
                try {
                    retval = Long.parseLong(o.toString());
                }
                catch (NumberFormatException ex) {

                }
            }
        }
        return retval;
    }
}
