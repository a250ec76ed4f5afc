/*
 * Shows the about screen: it inflates the layout, fills the version label from the installed
 * package info, and sets the footer text with clickable links. It fades the background in shortly
 * after start. Tapping the background or pressing the ok button closes the screen.
 */
package com.ixvilin.application;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.AnimActivity;

public class About extends AnimActivity {

	private View aboutbg = null;

	@Override
	protected void onStart() {
		// The fade is posted 200 ms later. aboutbg is assigned in onCreate, which runs before
		// onStart.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				DecelerateInterpolator intpolar = new DecelerateInterpolator();
				// Both calls configure the same view animator, so the decelerate curve shapes the
				// fade to 0.9 alpha over 500 ms.
				aboutbg.animate().setInterpolator(intpolar);
				aboutbg.animate().alpha(0.9f).setDuration(500);
			}
		}, 200);
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View app = LayoutInflater.from(this).inflate(R.layout.about, null);
		setContentView(app);
		aboutbg = app.findViewById(R.id.aboutbg);
		// Any touch on the background finishes the activity, and returning false leaves the event
		// unconsumed.
		aboutbg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				finish();
				return false;
			}
		});
		TextRoboto version = (TextRoboto) app.findViewById(R.id.aboutversion);
		TextRoboto about = (TextRoboto) app.findViewById(R.id.aboutfooter);
		PackageInfo pi;
		try {
			// If the package is not found, the version label keeps whatever text the layout gives
			// it.
			pi = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
			String text = "Version " + pi.versionName;
			version.setText(text);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The auto-link mask is applied when text is set, so it has to come before setText to
		// linkify the footer.
		about.setAutoLinkMask(Linkify.ALL);
		about.setLinksClickable(true);

		about.setText(IxviLinApp.about_ixvilin);
		TombolRoboto b = (TombolRoboto) app.findViewById(R.id.ok);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
