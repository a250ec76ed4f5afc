/*
 * Shows one ViewFlipper per social network whose displayed child follows whether the user is
 * signed in to that network. A tap calls the inherited login or logout for that network, and the
 * matching success or completion callback flips the view. Two boolean flags mirror each flipper so
 * onStart can match a flipper to the sign-in state without flipping it twice.
 */
package com.ixvilin.application;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.utils.ConnectionActivity;

public class SNSLogin extends ConnectionActivity {
	
	Animation animFlipInForeward;
	Animation animFlipOutForeward;
	Animation animFlipInBackward;
	Animation animFlipOutBackward;
	
	private ViewFlipper flipfacebook;
	private ViewFlipper fliptwitter;
	
	/**
	 * Each flag is inverted on every swipe of its flipper, so it is true after an odd number of
	 * flips.
	 */
	private boolean FBIMAGE_ON = false;
	private boolean TWIMAGE_ON = false;
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		showPageWithoutMenu(R.layout.snssetting);
		
		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(R.drawable.head_socmed);
        TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		titleheader.setText(R.string.menu_socialnetwork);
		
		animFlipInForeward = AnimationUtils.loadAnimation(this, R.anim.flipin);   
		animFlipOutForeward = AnimationUtils.loadAnimation(this, R.anim.flipout);
		animFlipInBackward = AnimationUtils.loadAnimation(this, R.anim.flipin_reverse);   
		animFlipOutBackward = AnimationUtils.loadAnimation(this, R.anim.flipout_reverse);
		
		flipfacebook = (ViewFlipper)app.findViewById(R.id.viewflipperfacebook);
		fliptwitter = (ViewFlipper)app.findViewById(R.id.viewflippertwitter);
		
		flipfacebook.setOnClickListener(new OnFBClicked());
		fliptwitter.setOnClickListener(new OnTWClicked());
		
	}
	
	@Override
	protected void onStart() {
		
		// A flipper is advanced only when its account is signed in and its flag is still false:
		// the first start flips it once and sets the flag, and later starts leave it alone.
		if(IsFacebookSigned())
		{
			if(!FBIMAGE_ON)
				SwipeFacebook();
		}
		
		if(IsTwitterSigned())
		{
			if(!TWIMAGE_ON)
				SwipeTwitter();
		}
		
		super.onStart();
	}
	
	private void SwipeFacebook()
	{
		// Facebook uses the reverse flip animations and Twitter the forward ones; each swipe sets
		// them again before showNext.
		flipfacebook.setInAnimation(animFlipInBackward);   
		flipfacebook.setOutAnimation(animFlipOutBackward);
		flipfacebook.showNext();
		
		FBIMAGE_ON = !FBIMAGE_ON;
		
	}
	
	private void SwipeTwitter()
	{
		fliptwitter.setInAnimation(animFlipInForeward);   
		fliptwitter.setOutAnimation(animFlipOutForeward);
		fliptwitter.showNext();
		
		TWIMAGE_ON = !TWIMAGE_ON;
	}
	
	public class OnFBClicked implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			if(IsFacebookSigned())
			{
				LogoutFacebook();
			}
			else
				LoginFacebook();
		}		
	}
	
	public class OnTWClicked implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {
			if(IsTwitterSigned())
			{
				LogoutTwitter();
			}
			else
				LoginTwitter();
		}
	}

	@Override
	public void OnFBLoginSuccess() {
		SwipeFacebook();
		
		super.OnFBLoginSuccess();
	}

	@Override
	public void OnTWLoginSuccess() {
		
		super.OnTWLoginSuccess();
		// The swipe is posted through mHandler instead of run inline, so the flipper change runs
		// on that handler's thread rather than on the thread delivering this callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				SwipeTwitter();
			}
		});	
	}

	@Override
	public void OnFBLogoutComplete() {
		// Logout flips the same flipper that login flipped, and the flag toggles back with it.
		SwipeFacebook();
		super.OnFBLogoutComplete();
	}

	@Override
	public void OnTWLogoutComplete() {
		SwipeTwitter();
		super.OnTWLogoutComplete();
	}
	
	
}
