/*
 * Hosts a payment page in a WebView and turns its outcome into the next screen. onCreate reads the
 * target Uri, home flag, optional token, cart and barcode item from the intent, builds the layout,
 * then onWebReady either POSTs the token or loads the URL with a custom user agent.
 * MyWebViewClient sends each page start through isRequestBegin, which for payment types 1 and 3
 * spots result pages by their ending, and each finished page through onRequestEnd, which for type
 * 0 starts the Payor task when a token callback URL appears. Payor submits the transaction from
 * the shared IxviLinApp.lastTrx, sends the user to log in on session errors, and routes the result
 * to validation, the receipt or an error box. The submited flag stops a second submission while
 * one is pending.
 */
package com.ixvilin.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.Util;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBrowser extends Activity
{
	/**
	 * Page to open, taken from the intent's data; both the POST and GET paths of onWebReady load
	 * it.
	 */
	private Uri url;
	/**
	 * Passed to the next screens under "home" and copied to IxviLinApp.showhome on Back; defaults
	 * to 1 when the intent lacks it.
	 */
	private int showhome=1;
	/**
	 * When non-empty, the page is opened by POST with the token in the body instead of a plain
	 * GET.
	 */
	private String tokenid="";
	/**
	 * Set before starting Payor so a repeated callback page or login result does not submit twice;
	 * cleared only on the session error path.
	 */
	private Boolean submited=false;
	private CheckRegistration.Cart cart=null;
	/**
	 * When non-null, every routing step goes to Validation with cart and barcode instead of
	 * ReceiptPage.
	 */
	private CheckRegistration.FieldItem barcodeitem=null;

	private WebView highView=null;
	private View app;
	/**
	 * Request code for LoginPage; onActivityResult retries the submission when it returns
	 * RESULT_OK.
	 */
	protected static final int LOGIN_ACCOUNT = 5;

	/**
	 * Shared by page loads and Payor; created lazily and set back to null only when dismissed
	 * while showing.
	 */
	private ProgressDialog mpDlg=null;
	/**
	 * Allows a single automatic reload for the whole life of the activity.
	 */
	private boolean reloaded=false;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private ProgressDialog createprogressholo()
	{
		// The themed constructor needs API 11, hence the TargetApi marker and the version check in
		// ShowProgressDialog.
		return new ProgressDialog(this,android.app.AlertDialog.THEME_HOLO_LIGHT);
	}

	public void ShowProgressDialog(String message)
	{
		// An existing dialog is reused, so a second call only swaps the message; it is not
		// cancelable, so the user cannot dismiss it mid-load.
		if(mpDlg==null)
		{
			if (Build.VERSION.SDK_INT >= 11)
				mpDlg = createprogressholo();
			else
				mpDlg = new ProgressDialog(this);
		}
		mpDlg.setIndeterminate(true);
		mpDlg.setCancelable(false);
		mpDlg.setMessage(message);
	    mpDlg.show();
	}

	public void HideProgressDialog()
	{
		boolean value=false;
		// Dismisses only while the activity is alive: isDestroyed needs API 17, so older versions
		// fall back to isFinishing.
		if (Build.VERSION.SDK_INT >= 17)
			value = !isDestroyed();
		else
			value=!isFinishing();

		if(value && mpDlg!= null)
	    {
			// A dialog that exists but is not showing is kept and reused by the next
			// ShowProgressDialog.
			if (mpDlg.isShowing())
			{
				mpDlg.dismiss();
				mpDlg=null;
			}
	    }
	}

	// Returns false when the page is a payment result page (a.php = success, b.php = failure) and has been handled here.
	private boolean isRequestBegin(String url) {
		// Only types 1 and 3 look for result pages; for any other type every page proceeds and the
		// method returns true.
		if(IxviLinApp.paymentType==1)
		{
			System.out.println("WebBrowser.isRequestBegin():"+url);

			// Example: a URL ending in a.php records the success string in lastTrx, one ending in
			// b.php the failure string; both leave this screen.
			if (url.endsWith("a.php") || url.endsWith("b.php")) 
			{
				if (highView != null)
					highView.stopLoading();

				if (url.endsWith("a.php"))				
					IxviLinApp.lastTrx.trxStatus = getResources().getString(R.string.str_success);
				else
					IxviLinApp.lastTrx.trxStatus = getResources().getString(R.string.str_fail);


				// Barcode flows go to Validation with validate=true, cart and barcode item;
				// otherwise ReceiptPage opens. onActivityResult and Payor route the same way.
				if (barcodeitem!=null)
				{
					Intent intent = new Intent(WebBrowser.this, Validation.class);
					intent.putExtra("validate", true);
					intent.putExtra("home", showhome);
					intent.putExtra("cart",cart);
					intent.putExtra("barcode",barcodeitem);
					startActivity(intent);			
				}
				else
				{
					Intent intent = new Intent(WebBrowser.this, ReceiptPage.class);
					intent.putExtra("home", showhome);
					startActivity(intent);
				}
				// Finishing drops the browser from the back stack, and returning false keeps
				// onPageStarted from showing the loading dialog.
				finish();
				return false;
			}
		}
		else if(IxviLinApp.paymentType==3)
		{
			System.out.println("WebBrowser.isRequestBegin():"+url);
			if (url.endsWith("a.php") || url.endsWith("b.php")) 
			{
				if(highView!=null)
				highView.stopLoading();
				if (url.endsWith("a.php"))
					IxviLinApp.lastTrx.trxStatus = getResources().getString(R.string.str_success);
				else
					IxviLinApp.lastTrx.trxStatus = getResources().getString(R.string.str_fail);


				if(barcodeitem!=null)
				{
					Intent intent = new Intent(WebBrowser.this, Validation.class);
					intent.putExtra("validate", true);
					intent.putExtra("home", showhome);
					intent.putExtra("cart",cart);
					intent.putExtra("barcode",barcodeitem);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(WebBrowser.this, ReceiptPage.class);
					intent.putExtra("home", showhome);
					startActivity(intent);
				}
				finish();
				return false;
			}
		}
		return true;
	}

	private void onRequestEnd(String url) {
		// Only type 0 submits from here: a finished page on either of the two token callback
		// prefixes starts Payor.
		if(IxviLinApp.paymentType==0)
		{
			System.out.println("WebBrowser.onRequestEnd():"+url);
			if (url.startsWith("https://api.sandbox.veritrans.co.id/v2/token/callback/")||url.startsWith("https://api.veritrans.co.id/v2/token/callback/")) 
			{
				// Lets only the first callback page start Payor until the flag is cleared.
				if(!submited)
				{
					submited=true;
					Payor payment = new Payor();
					payment.execute();
				}
			}
		}
	}

	/**
	 * Inflates the layout into app, makes the tab bar's left button act as Back and sets a fixed
	 * header image and title.
	 */
	private void showPageWithoutMenu(int r) {
		app= LayoutInflater.from(this).inflate(r, null);
		setContentView(app);				

		ViewGroup tabBar=(ViewGroup)app.findViewById(R.id.tabBar);
		ImageButton btnslide=(ImageButton)tabBar.findViewById(R.id.button_left_menu);
		btnslide.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_security);

		TextRoboto textheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		textheader.setText(R.string.homeotp);
	}

	/**
	 * Must run after showPageWithoutMenu, since it looks up the WebView inside app.
	 */
	private void onWebReady() {
		System.out.println("WebBrowser.onWebReady():"+url.toString());
		highView=(WebView)app.findViewById(R.id.webview);
		highView.setWebViewClient(new MyWebViewClient());
		highView.setPadding(0, 0, 0, 0);			
		highView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		WebSettings webSettings = highView.getSettings();
		// Wide viewport with overview mode fits the page width to the screen; built-in zoom lets
		// the user enlarge it.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);			
		// A null token, possible when the intent has no "token" extra, takes the GET path like an
		// empty one. Example: token abc gives the UTF-8 body message=abc. The custom user agent is
		// set only on the GET path.
		if (tokenid!=null && tokenid.length()>0)
		{
			byte[] post = EncodingUtils.getBytes("message="+tokenid, "UTF-8");
			System.out.println("TCASH "+post);
			highView.postUrl(url.toString(), post);
		}
		else
		{
			webSettings.setUserAgentString(IxviLinApp.user_agent);
			highView.loadUrl(url.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		overridePendingTransition (R.anim.activity_inright, R.anim.activity_out);
		super.onCreate(savedInstanceState);
		url=getIntent().getData();
		showhome=getIntent().getIntExtra("home",1);
		tokenid=getIntent().getStringExtra("token");
		submited=false;					
		// Cart and barcode item come from the extras; either may be null.
		cart=(CheckRegistration.Cart)getIntent().getExtras().get("cart");
		barcodeitem=(CheckRegistration.FieldItem)getIntent().getExtras().get("barcode");
		// The layout must exist before onWebReady looks up the WebView.
		showPageWithoutMenu(R.layout.webbrowser);
		onWebReady();
	}

	@Override
	public void onBackPressed() {
		// Publishes the home flag to app-wide state before the previous screen resumes.
		IxviLinApp.showhome = showhome;
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Clears history and cache so the visited payment pages are dropped when the screen
		// closes.
		highView.clearHistory();
	    highView.clearCache(true);	  	    
	    // Same dismissal as HideProgressDialog but without the alive check.
	    if(mpDlg!= null)
	    {
	    	if (mpDlg.isShowing())
	    	{
	    		mpDlg.dismiss();
	    		mpDlg=null;
			}	    	
	    }

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login the submission restarts unless one is pending; a cancelled
		// login backs out of the browser.
		if (requestCode==LOGIN_ACCOUNT)
		{
			if (resultCode==Activity.RESULT_OK)
			{
				if(!submited)
				{
					submited=true;
					Payor payment = new Payor();
					payment.execute();
				}
			}
			else
			{
				onBackPressed();
			}

		}
		else if(requestCode==100)
		{
			if(barcodeitem!=null)
			{
				Intent intent = new Intent(WebBrowser.this, Validation.class);
				intent.putExtra("validate", true);
				intent.putExtra("home", showhome);
				intent.putExtra("cart",cart);
				intent.putExtra("barcode",barcodeitem);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(WebBrowser.this, ReceiptPage.class);
				intent.putExtra("home", showhome);
				startActivity(intent);
			}
			finish();
			return;
		}
		else
		    super.onActivityResult(requestCode, resultCode, data);		
	}

	/**
	 * Shows the code and message in MessageBox with type 100 and an empty title, then waits for
	 * its result under request code 100.
	 */
	private void ShowDialogRespon(String Message,int Code)
	{
		Intent intent = new Intent(WebBrowser.this, MessageBox.class);
		intent.putExtra("ec", Code);
		intent.putExtra("title", "");
		intent.putExtra("msg", Message);
		intent.putExtra("type",100);
		startActivityForResult(intent,100);
	}

	/**
	 * Runs the submission off the UI thread: onPreExecute shows the requesting dialog,
	 * doInBackground calls submit, onPostExecute picks the next screen.
	 */
	class Payor extends AsyncTask<Void, Integer, CheckRegistration> 
	{		

		@Override
		protected void onPostExecute(CheckRegistration payment) {
			HideProgressDialog();
			// Session or token no longer valid: log in again before submitting
			if(payment.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1 || payment.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2)
			{
				// Cleared so the LOGIN_ACCOUNT result can start a new Payor.
				submited=false;
				Intent intent=new Intent(WebBrowser.this, LoginPage.class);
				startActivityForResult(intent,LOGIN_ACCOUNT);
				return;
			}

			int statusstr;
			// Status is success only for error code 0; every other code is failure.
			if(payment.getErrorCode()==0)
				statusstr=R.string.str_success;
			else
				statusstr=R.string.str_fail;

			try {
				// Fills lastTrx from the result's trxid, type, paid_to and share_msg; if parsing
				// fails or a key is missing, it keeps the existing type, uses customer_id as
				// paid-to, leaves the trx id empty and builds a share message from the type.
				JSONObject trx = new JSONObject(payment.TrxResult());
				IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(),trx.getString("trxid"),trx.getString("type"),trx.getString("paid_to"),IxviLinApp.lastTrx.customer_name, "", String.valueOf(IxviLinApp.lastTrx.quantity), Util.ConvertToRupiah(WebBrowser.this,IxviLinApp.lastTrx.totalprice), "", "", trx.getString("share_msg"));
			} catch (JSONException e) {
				IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(),"",IxviLinApp.lastTrx.type,IxviLinApp.lastTrx.customer_id,IxviLinApp.lastTrx.customer_name, "", String.valueOf(IxviLinApp.lastTrx.quantity), Util.ConvertToRupiah(WebBrowser.this,IxviLinApp.lastTrx.totalprice), "", "", "Pembelian "+IxviLinApp.lastTrx.type+" via m-saku");
			}

			// Success routes straight on; any other code shows the error box, whose return in
			// onActivityResult routes the same way.
			if(payment.getErrorCode()==0)
			{
				if(barcodeitem!=null)
				{
					Intent intent = new Intent(WebBrowser.this, Validation.class);
					intent.putExtra("validate", true);
					intent.putExtra("home", showhome);
					intent.putExtra("cart",cart);
					intent.putExtra("barcode",barcodeitem);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(WebBrowser.this, ReceiptPage.class);
					intent.putExtra("home", showhome);
					startActivity(intent);
				}
				finish();
			}
			else
				ShowDialogRespon(payment.ErrorMessage(),payment.getErrorCode());	
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected CheckRegistration doInBackground(Void... arg0) {
			CheckRegistration payment = new CheckRegistration(WebBrowser.this); 	
			// Session comes from default preferences under "session", empty when absent.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WebBrowser.this);	
			// Every transaction field is read from the shared IxviLinApp.lastTrx; the second
			// argument is passed empty.
			payment.submit(prefs.getString("session", ""),"", IxviLinApp.lastTrx.type, IxviLinApp.lastTrx.customer_id, IxviLinApp.lastTrx.operator, IxviLinApp.lastTrx.amount,IxviLinApp.lastTrx.idongkir,IxviLinApp.lastTrx.skuid, IxviLinApp.lastTrx.trx_id, IxviLinApp.lastTrx.quantity, IxviLinApp.lastTrx.card_hash, IxviLinApp.lastTrx.card_token,IxviLinApp.lastTrx.action_index,IxviLinApp.lastTrx.voucher_code,IxviLinApp.lastTrx.extra);
			return payment;
		}

	}
	

	private class MyWebViewClient extends WebViewClient
	{
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon)
	    {
	    	// When isRequestBegin has handled a result page, neither the loading dialog nor the
	    	// default start handling runs.
	    	if(isRequestBegin(url))
	    	{
	    		ShowProgressDialog(getResources().getString(R.string.str_loading));
	    		super.onPageStarted(view, url, favicon);
	    	}
	    }

	    @Override
	    public void onReceivedError(WebView view,int errorCode, String description, String failingUrl) 
	    {
	    	super.onReceivedError(view, errorCode, description, failingUrl);
	    	HideProgressDialog();
	        // -6 and -8 are WebViewClient.ERROR_CONNECT and ERROR_TIMEOUT; only the first such
	        // error reloads, later ones leave the error page.
	        if ((errorCode == -6 || errorCode==-8) && !reloaded)
	        {
	        	reloaded=true;
	        	highView.reload();
	        }	        
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    {
			// Keeps the default, so links load in this WebView and each passes through
			// onPageStarted.
			return super.shouldOverrideUrlLoading(view, url);
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) 
	    {
	    	super.onPageFinished(view, url);
	    	// Hiding first matters: execute runs onPreExecute at once, so hiding afterwards would
	    	// dismiss Payor's requesting dialog.
	    	HideProgressDialog();	    	
	    	onRequestEnd(url);
	    }

	    @Override
	    public void onLoadResource(WebView view, String url)
	    {
	    	 super.onLoadResource(view, url);	    	 			        
	    }

	    @Override
	    public void onFormResubmission (WebView view, Message dontResend, Message resend)
	    {		        
			super.onFormResubmission(view, dontResend, resend);			
	    }		   	
	}

}
