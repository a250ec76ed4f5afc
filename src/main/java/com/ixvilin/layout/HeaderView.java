/*
 * Flips through a ViewFlipper's children automatically every two seconds once startautoswipe runs,
 * and also on horizontal swipes caught in onInterceptTouchEvent. One self-reposting Runnable on a
 * Handler drives the automatic flips, and stopautoswipe removes it. A touch down pauses the cycle.
 * The matching up or cancel may flip a page, then resumes the cycle only if startautoswipe had
 * been called before.
 */
package com.ixvilin.layout;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewFlipper;

import com.ixvilin.application.R;
import com.yelp.android.webimageview.WebImageView;

public class HeaderView extends ViewFlipper{
	 
    private static final long DELAY_AUTOSWAP = 2 * 1000;
    
    private Handler handler = null;
    private Runnable runnable = null;
    private Animation rightin1,rightin2;
	private Animation fadeout;

    
    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    	DecelerateInterpolator intpolar = new DecelerateInterpolator();
      
    	this.rightin1 = AnimationUtils.loadAnimation(context, R.anim.header_inright1);
    	this.rightin1.setInterpolator(intpolar);
    	
    	this.rightin2 = AnimationUtils.loadAnimation(context, R.anim.header_inright2);
    	this.rightin2.setInterpolator(intpolar);
    	
    	this.fadeout = AnimationUtils.loadAnimation(context, R.anim.fade_out);
    	this.fadeout.setInterpolator(intpolar);
    	
    	// Each incoming child starts a second slide-in on its imageTrans view, so every child
    	// needs a WebImageView with that id or the cast or lookup fails.
    	rightin1.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				WebImageView trans=(WebImageView) getCurrentView().findViewById(R.id.imageTrans);
				trans.startAnimation(rightin2);
			}
    		
    	});     
    }

    public void startautoswipe() {
        // A no-argument Handler binds to the calling thread's looper, so this must run on a looper
        // thread such as the UI thread.
        if (handler == null) {
            handler = new Handler();
        }
        
        if (runnable == null) {
            runnable = new Runnable() {
                public void run() {
                    showNext();
                    handler.postDelayed(runnable, DELAY_AUTOSWAP);
                }
            };
        }
    	setInAnimation(this.rightin1);
    	setOutAnimation(this.fadeout);
        // Each call posts one more callback, so the touch code resumes only after the
        // stopautoswipe made on the down event.
        handler.postDelayed(runnable, DELAY_AUTOSWAP);
    }

    

    public void stopautoswipe() {
    	// With the animations cleared, swipe flips happen unanimated until startautoswipe sets
    	// them again.
    	setInAnimation(null);
    	setOutAnimation(null);
        if (runnable != null) {
        	handler.removeCallbacks(runnable);
        }
    }


    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    
    private float downX = 0, upX = 0;
    private static final float MIN_DISTANCE =30;
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	int ev = event.getAction();
     	if(ev == MotionEvent.ACTION_DOWN) {
     		downX = event.getX();
     		stopautoswipe();
    	}else if(ev == MotionEvent.ACTION_UP || ev == MotionEvent.ACTION_CANCEL) {
    		upX = event.getX();
            // Example: a down at 200 and an up at 150 give 50, which is above 30, so the next
            // child shows. A down at 100 and an up at 160 give -60 and show the previous child. A
            // travel of 20 flips nothing.
            float deltaX = downX - upX;
            if (Math.abs(deltaX) > MIN_DISTANCE)
            {
                // left or right
                if (deltaX < 0) {
                	showPrevious();
                	
                    
                }else if (deltaX > 0){
                	showNext();
                	
                }
                if (runnable != null) {
                	startautoswipe();	
                }
                // Returning true intercepts the gesture so children receive a cancel instead of
                // the up.
                return true;
            }
            if (runnable != null) {
            	startautoswipe();	
            }
    	}
        return super.onInterceptTouchEvent(event);
    }
}
