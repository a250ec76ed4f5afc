/*
 * Handles the app's HTTP calls to its server. getString fetches a URL by GET and returns the body
 * as text. postJson sends a JSON object by POST and returns a JSONObject, putting a small status
 * object in its place when the request fails. Each call builds its own Apache HttpClient with a
 * single-connection manager, so calls share no client or connection. The error constants supply
 * the codes written into those failure results, getDate and getdetailDate format the current time
 * through shared formatters, and getnerateSig hashes chosen request fields with SHA-1 to make a
 * signature string.
 */
package com.ixvilin.thread;

import android.content.Context;
import android.util.Log;

import com.ixvilin.application.IxviLinApp;
import com.ixvilin.application.R;

import com.ixvilin.utils.Util;
import com.ixvilin.utils.UtilSN;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class IxvilinAPI {

	/**
	 * Of these codes, this class writes only ERROR_CONNECTION and ERROR_TIMEOUT into the failure
	 * results it builds.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_CONNECTION = 1;
	public static final int ERROR_JSON_PARSER = 2;
	public static final int ERROR_GET_TOKEN = 3;
	public static final int ERROR_NO_OTP = 4;
	public static final int ERROR_ENCRYPTION = 5;
	public static final int ERROR_TIMEOUT = 6;
	public static final int ERROR_INPUTDATA = 7;
	public static final int ERROR_MERCHANT_NOTAVAILABLE = 8;
	public static final int ERROR_NEWAPP_AVAILABLE = 151;
	public static final int ERROR_NEED_UPDATEAPP = 152;
	public static final int ERROR_DATA_NOT_FOUND1 = 103;
	public static final int ERROR_INVALID_ECASH_SESSION = 157;
	public static final int ERROR_DATA_NOT_FOUND2 = 121;
	public static final int ERROR_INVALID_SESSION1 = 107;
	public static final int ERROR_INVALID_SESSION2 = 118;
	public static final int ERROR_PASSWORD_NOTMATCH = 114;
	public static final int ERROR_NOT_ENOUGH_BALANCE = 138;
	public static final int ERROR_MATCH_ROW_DATA = 158;
	public static final int ERROR_USER_NOTVERIFIED = 156;
	public static final int ERROR_NO_PAYMENT = 153;
	
	/**
	 * SimpleDateFormat is not thread-safe, so these shared instances are only used inside the
	 * synchronized getters below; dateFormat gives 14 digits (year, month, day, hour, minute,
	 * second) with no separators, and dateFormat2 uses the default locale for day and month names.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private static SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss");
	
	public static final String ACTION_AUTH = "AUTH";
	public static final String ACTION_CART = "CART";
	public static final String ACTION_INQMENU = "INQ_PRODUCT";
	public static final String ACTION_INQUIRY = "INQUIRY";
	public static final String ACTION_PAYMENT = "PAYMENT_GATEWAY";
	public static final String ACTION_SUBMIT = "SUBMIT";
	public static final String ACTION_FAVORIT = "FAVORIT";
	public static final String ACTION_EMAIL = "CS_EMAIL";
	public static final String ACTION_MEMBER = "MEMBER";
	public static final String ACTION_REDEEM = "REDEEM";
	public static final String ACTION_ECASH = "ECASH";
	
	private static final String TAG = "IxvilinAPI";
	
	/**
	 * Returns the body as text on HTTP 200; other outcomes become a JSON-shaped string whose
	 * status_message carries a code, e.g. a 404 reply gives "HTTP 404", an IOException "HTTP 1"
	 * and a null response "HTTP 6".
	 */
	public static String getString( String url ) {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register( new Scheme("http", PlainSocketFactory.getSocketFactory(), 80 ) );
		schemeRegistry.register( new Scheme( "https", SSLSocketFactory.getSocketFactory(), 443 ) );
		
		final HttpParams params = new BasicHttpParams();
		params.setParameter( ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
		params.setParameter( ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean( 30 ) );
		params.setParameter( CoreProtocolPNames.USE_EXPECT_CONTINUE, false );
		HttpProtocolParams.setVersion( params, HttpVersion.HTTP_1_1);
		
		final ClientConnectionManager cm = new SingleClientConnManager( params, schemeRegistry );
		HttpClient client = new DefaultHttpClient( cm, params );	
		HttpGet get = new HttpGet( url );
		// GET requests carry the app-wide user agent from IxviLinApp, while postJson sends a fixed
		// one.
		get.setHeader("User-Agent", IxviLinApp.user_agent );
		
		// Default result, also returned when execution ends in ClientProtocolException, since that
		// handler leaves output unchanged.
		String output = "{\"status_code\":\"HTTP\",\"status_message\":\"HTTP "+ ERROR_TIMEOUT +"\"}";
		try {
		       HttpResponse response = client.execute(get);
		       if( response != null ) {
		    	   int statusCode = response.getStatusLine().getStatusCode(); 
		    	   if( statusCode == HttpStatus.SC_OK ) {
		    		   InputStream is = response.getEntity().getContent();
		    		   // getContentLength is -1 when the server sends no length, and that value is
		    		   // passed to UtilSN.read as it is.
		    		   output = UtilSN.read( is, (int)response.getEntity().getContentLength() );
		    	   }
		    	   else {
		    		   output = "{\"status_code\":\"HTTP\",\"status_message\":\"HTTP "+statusCode+"\"}";
		    	   }
		       }
		       else {
		    	   output = "{\"status_code\":\"HTTP\",\"status_message\":\"HTTP "+ ERROR_TIMEOUT +"\"}";
		       }
		}
		catch( UnsupportedEncodingException e ){
			if( e != null ) {
				output = "UnsupportedEncodingException "+e.getMessage();
			}
			else {
				output = "UnsupportedEncodingException";
			}
		} 
		catch( ClientProtocolException e ){
		} 
		catch( IOException e ){
			output = "{\"status_code\":\"HTTP\",\"status_message\":\"HTTP "+ ERROR_CONNECTION +"\"}";
		}
		
		return output;
	}
	
	/**
	 * On HTTP 200 the body is parsed and returned, and invalid JSON throws JSONException to the
	 * caller. Every other outcome returns an object with status "0", an ec code and info text from
	 * act's resources, so act must not be null. For example, a 500 reply gives ec "500".
	 */
	public static JSONObject postJson( Context act , String url, JSONObject request ) throws JSONException {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register( new Scheme("http", PlainSocketFactory.getSocketFactory(), 80 ) );
		schemeRegistry.register( new Scheme( "https", SSLSocketFactory.getSocketFactory(), 443 ) );
		
		final HttpParams params = new BasicHttpParams();
		params.setParameter( ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
		params.setParameter( ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean( 30 ) );
		// With Expect: 100-continue off, the body is sent at once instead of after the server's
		// interim response.
		params.setParameter( CoreProtocolPNames.USE_EXPECT_CONTINUE, false );
		HttpProtocolParams.setVersion( params, HttpVersion.HTTP_1_1);
		
		final ClientConnectionManager cm = new SingleClientConnManager( params, schemeRegistry );
		HttpClient client = new DefaultHttpClient( cm, params );	
		String output = null;
		
		HttpPost post = new HttpPost( url );
		 try {
			 String strq = request.toString();
			 Log.v(TAG, "input:"+strq );
			 // StringEntity(String) encodes with ISO-8859-1 by default, which matches the charset
			 // declared in the Content-Type header below.
			 StringEntity s = new StringEntity( strq );
		     post.setEntity(s);
			 post.setHeader("User-Agent", "IXVILIN (1.0)" );
			 post.setHeader("Content-Type", "application/json; charset=ISO-8859-1");
			 post.setHeader("Accept", "*/*");
			 
		    HttpResponse response = client.execute( post );
		    if( response != null ) {
		    	int statusCode = response.getStatusLine().getStatusCode(); 
		    	Log.v(TAG, "HTTP status code "+statusCode );
		    	if( statusCode == HttpStatus.SC_OK ) {
		    		InputStream is = response.getEntity().getContent();
		    		output = UtilSN.read( is, (int)response.getEntity().getContentLength() );
		    		return new JSONObject( output );
		    	}
		    	else {
		    		JSONObject rjson = new JSONObject();
		    		rjson.put("status", "0");
		    		rjson.put("ec", String.valueOf( statusCode ));
		    		rjson.put("info", act.getResources().getString( R.string.error_http ) );
		    		return rjson;
		    	}
		    }
		    else {
	    		JSONObject rjson = new JSONObject();
	    		rjson.put("status", "0");
	    		rjson.put("ec", String.valueOf( ERROR_TIMEOUT ));
	    		rjson.put("info", act.getResources().getString( R.string.error_http ) );
	    		return rjson;
		    }
		} 
		catch( UnsupportedEncodingException e1 ) {
			e1.printStackTrace();
		} 
		catch( ClientProtocolException e1 ) {
			e1.printStackTrace();
    		JSONObject rjson = new JSONObject();
    		rjson.put("status", "0");
    		rjson.put("ec", String.valueOf( ERROR_TIMEOUT ));
    		rjson.put("info", act.getResources().getString( R.string.error_http ) );
    		return rjson;
		} 
		catch( IOException e1 ) {
			e1.printStackTrace();
		}
		JSONObject ret = new JSONObject();
		ret.put("status", "0");
		ret.put("ec", String.valueOf( ERROR_CONNECTION ));
		ret.put("info", act.getResources().getString( R.string.error_network ) );
		return ret;
	}
	
	/**
	 * Both static synchronized getters lock the class, so the two formatters are never used by two
	 * threads at once.
	 */
	public static synchronized String getDate() {
		return dateFormat.format(new Date());
	}
	public static synchronized String getdetailDate() {
		return dateFormat2.format(new Date());
	}
	
	/**
	 * Feeds the values for the keys in str to SHA-1 in the order given, skipping absent keys,
	 * using the platform default charset. The digest is then passed to Util.toHex over its full
	 * length. Values are joined with no separator, so "ab","c" hashes the same as "a","bc".
	 */
	public static String getnerateSig( JSONObject request, String[] str ) throws JSONException, NoSuchAlgorithmException {
		MessageDigest sha = MessageDigest.getInstance( "SHA1" );
		for( String k : str ) {
			if( request.has( k ) ) {
				String v = request.getString( k );
				if( v != null ) {
					sha.update( v.getBytes() );
					Log.v(TAG, k+"='"+v+"'" );
				}
			}
		}
		byte[] diggest = sha.digest();
		return Util.toHex( diggest, 0, diggest.length );
	}
}
