/*
 * Implements the IHttpService binder. login, registration and registrationConfirm each go through
 * request, which starts a new thread, posts "format=json" plus URL-encoded fields, and passes the
 * error code, request code and raw reply to the remote listener. getProfile also runs on a thread
 * of its own, but it parses the reply as JSON for a local listener. setProfile posts on the
 * caller's thread and discards the answer.
 */
package com.ixvilin.application.service;

import android.os.RemoteException;
import android.util.Log;

import com.ixvilin.application.util.JSonUtil;
import com.ixvilin.utils.UtilSN;
import com.ixvilin.utils.Variable;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * HTTP client of the chat server: chat login, phone registration and profiles. Requests are
 * form-encoded posts to Variable.CHAT_URL + "/rp/"; the answers come back on another thread.
 */
public class HttpService extends IHttpService.Stub {
	private static final String TAG = "HttpService";

	public static final int REQUEST_LOGIN = 0;
	public static final int REQUEST_REGISTRATION = 1;
	public static final int REQUEST_REGISTRATION_CONFIRM = 2;
	public static final int ERROR_CONNECTION = 100;

	public interface HttpListener {
		void onHttpResponse(JSONObject resp);
	}

	/**
	 * The service argument is not kept.
	 */
	public HttpService(MessService service) {
		super();
	}

	@Override
	public void login(String token, IHttpListener l) throws RemoteException {
		// The field begins with "&" because request puts "format=json" in front of it. A token "a
		// b" gives the body "format=json&token=a+b".
		request(REQUEST_LOGIN, "login.php", "&token=" + encode(token), l);
	}

	@Override
	public void registration(String phone, IHttpListener l) throws RemoteException {
		request(REQUEST_REGISTRATION, "register.php", "&phone=" + encode(phone), l);
	}

	@Override
	public void registrationConfirm(String phone, String code, String imei, String imsi, IHttpListener l)
			throws RemoteException {
		request(REQUEST_REGISTRATION_CONFIRM, "confirm.php", "&phone=" + encode(phone) + "&code=" + encode(code)
				+ "&imei=" + encode(imei) + "&imsi=" + encode(imsi), l);
	}

	/**
	 * Answers {"profile":{"uid","name","pic","phone"}}, or null when the request fails.
	 */
	public void getProfile(final String uid, final String token, final HttpListener l) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				try {
					json = postHttp(Variable.CHAT_URL + "/rp/profile.php",
							"format=json&uid=" + encode(uid) + "&token=" + encode(token));
				} catch (IOException e) {
					Log.e(TAG, "getProfile", e);
				}
				// The listener is called on the worker thread even when the request fails, in
				// which case it receives null; any UI work must be moved to the main thread.
				l.onHttpResponse(json);
			}
		}).start();
	}

	public void setProfile(String token, String nick) {
		try {
			// Blocks until the reply is read; a network failure is only logged.
			postHttp(Variable.CHAT_URL + "/rp/pprofile.php", "format=json&token=" + encode(token) + "&name=" + encode(nick));
		} catch (IOException e) {
			Log.e(TAG, "setProfile", e);
		}
	}

	/**
	 * Posts the form and answers the reply as JSON, or null when it is not a JSON object.
	 */
	public static JSONObject postHttp(String url, String form) throws IOException {
		try {
			// A reply that does not parse gives null, while an IOException reaches the caller.
			return JSonUtil.parseJson(post(url, form));
		} catch (ParseException e) {
			Log.e(TAG, "postHttp", e);
			return null;
		}
	}

	/**
	 * errorCode is 0 when the server answered, with its text as the response, and 100 when it could
	 * not be reached.
	 */
	private void request(final int requestCode, final String page, final String form, final IHttpListener l) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int errorCode = 0;
				String response = "";
				try {
					// On failure the response stays "" and errorCode becomes 100.
					response = post(Variable.CHAT_URL + "/rp/" + page, "format=json" + form);
				} catch (IOException e) {
					Log.e(TAG, page, e);
					errorCode = ERROR_CONNECTION;
				}
				try {
					// A RemoteException means the listener's process has gone away; it is only
					// logged.
					l.onHttpResponse(errorCode, requestCode, response);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static String post(String url, String form) throws IOException {
		HttpURLConnection urlc = (HttpURLConnection) new URL(url).openConnection();
		try {
			urlc.setRequestMethod("POST");
			urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlc.setDoOutput(true);
			// setDoOutput is needed before a request body can be written, and the body has to be
			// written and closed before the reply is read.
			OutputStream out = urlc.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			return UtilSN.read(urlc.getInputStream(), urlc.getContentLength());
		} finally {
			// Runs whether reading succeeds or throws, so the connection is always released.
			urlc.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			// A null value is sent as an empty field rather than the text "null". Every Java
			// platform must support UTF-8, so the exception branch cannot be reached in practice.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
