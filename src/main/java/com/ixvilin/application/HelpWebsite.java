/*
 * Shows the help FAQ page in a WebView inside the layout without the side menu, after switching
 * the shared header to the help image and the FAQ title.
 */
package com.ixvilin.application;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.utils.LeftSideMenuActivity;

/**
 * The FAQ page of the help menu, shown in a WebView.
 */
public class HelpWebsite extends LeftSideMenuActivity {
	static final String FAQ_URL = "http://www.wallet-app.example/faq";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPageWithoutMenu(R.layout.webbrowser);

		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		((ImageView) tabBar.findViewById(R.id.imgheader)).setImageResource(R.drawable.head_help);
		((TextRoboto) tabBar.findViewById(R.id.titleheader)).setText(R.string.menu_faq);

		WebView web = (WebView) app.findViewById(R.id.webview);
		// With a WebViewClient set, links tapped on the page load inside this WebView instead of
		// being handed to another app.
		web.setWebViewClient(new WebViewClient());
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(FAQ_URL);
	}
}
