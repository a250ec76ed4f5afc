package com.ixvilin.application;

import android.os.Bundle;
import android.view.View;

import com.ixvilin.utils.AnimActivity;
import com.yelp.android.webimageview.WebImageView;

/**
 * Shows the large (ZOOM) image of the menu item in the "urlid" extra; a tap closes it.
 */
public class ZoomScreen extends AnimActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoomimage);
		WebImageView image = (WebImageView) findViewById(R.id.imageScreen);
		image.setImageUrl(IxviLinApp.getIMAGEZOOM(getIntent().getStringExtra("urlid")));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
