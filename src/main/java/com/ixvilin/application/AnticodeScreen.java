package com.ixvilin.application;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvilin.utils.LeftSideMenuActivity;

/**
 * The anticode page opened from the banner of the help list, shown in a WebView.
 */
public class AnticodeScreen extends LeftSideMenuActivity {
	static final String ANTICODE_URL = "http://www.wallet-app.example/anticode";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPageWithoutMenu(R.layout.anticode);

		WebView web = (WebView) app.findViewById(R.id.webview);
		web.setWebViewClient(new WebViewClient());
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(ANTICODE_URL);
	}
}
