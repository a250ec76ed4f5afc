/*
 * Base activity that locks each subclass to portrait and picks its entry and exit animations by
 * concrete subclass before the platform onCreate runs. The checks run in order and the first
 * matching type wins; a subclass not listed uses activity_inright.
 */
package com.ixvilin.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ixvilin.application.About;
import com.ixvilin.application.LoginPage;
import com.ixvilin.application.NewHome;
import com.ixvilin.application.R;
import com.ixvilin.application.ReceiptPage;
import com.ixvilin.application.WalletInfo;
import com.ixvilin.application.ZoomScreen;

public class AnimActivity extends Activity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		
		if ( this  instanceof NewHome || this  instanceof LoginPage)
			overridePendingTransition(R.anim.activity_infade, R.anim.activity_out);
		else if(this instanceof ReceiptPage)
			overridePendingTransition(R.anim.activity_inup, R.anim.activity_outdown);
		else if(this instanceof WalletInfo)
			overridePendingTransition(R.anim.activity_inup, R.anim.activity_out);
		else if(this instanceof ZoomScreen || this instanceof About)
		{
			overridePendingTransition(R.anim.activity_inup, R.anim.activity_out);
		
		}
		else 
			overridePendingTransition(R.anim.activity_inright, R.anim.activity_out);
		
		// Called last, after orientation and transition are set.
		super.onCreate( savedInstanceState );
	}
}
