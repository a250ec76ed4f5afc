package com.ixvilin.application;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixvilin.utils.LeftSideMenuActivity;

/**
 * The anticode page opened from the banner of the help list, shown in a WebView with a progress
 * bar while it loads.
 */
public class AnticodeScreen extends LeftSideMenuActivity {
	static final String ANTICODE_URL = "http://www.wallet-app.example/anticode";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPageWithoutMenu(R.layout.anticode);

		final ProgressBar progress = (ProgressBar) app.findViewById(R.id.progress_bar);
		WebView web = (WebView) app.findViewById(R.id.webview);
		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(ANTICODE_URL);
	}
}
