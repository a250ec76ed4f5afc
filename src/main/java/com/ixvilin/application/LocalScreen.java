/*
 * Shows a help menu whose captions and ids arrive in the launching intent as "viewlist" and
 * "idlist". Rows slide in one at a time, starting 200 ms after onCreate, and each animation's end
 * appends the next row. position is the cursor and is set to -1 once the chain runs past the last
 * caption. Tapping a row opens HelpWebsite, CustomerService or About for ids 30, 31 and 32, and
 * the header link opens AnticodeScreen.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.utils.LeftSideMenuActivity;

public class LocalScreen extends LeftSideMenuActivity {
	private LinearLayout list;
	/**
	 * Parallel to viewlist: the same index gives a row's caption and its id, so it needs at least
	 * as many entries.
	 */
	private int[] idlist;
	/**
	 * -1 means no row chain is running.
	 */
	private int position = -1;
	private String[] viewlist;
	private Handler mHandler = new Handler();
	
	// Appends the next menu row once the previous one has finished sliding in
	private Animation.AnimationListener animlisten = new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {
        	
            }
        @Override public void onAnimationRepeat(Animation animation) {
            }
        @Override public void onAnimationEnd(Animation animation) {
        	
        	position++;
        	addToList();
        }
        
    };
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        showSideBarMenu(R.layout.localscreen);
        
        viewlist = getIntent().getStringArrayExtra("viewlist");
        idlist = getIntent().getIntArrayExtra("idlist");
        
        ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
        ImageView image = (ImageView) tabBar.findViewById(R.id.imgheader);
        image.setImageResource(R.drawable.head_help);
        
        TextRoboto tbar = (TextRoboto) tabBar.findViewById(R.id.titleheader);
        tbar.setText(R.string.menu_help);
        ImageButton link = (ImageButton) app.findViewById(R.id.link);
        link.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent help = new Intent(LocalScreen.this, AnticodeScreen.class);
    			startActivity(help);   		
        	 }
        });

        list = (LinearLayout) app.findViewById(R.id.listscreen);
  		if(list.getChildCount() > 0) {
  			list.removeAllViews();
  		}
        // The first row is added 200 ms after creation; later rows follow through the animation
        // listener.
        mHandler.postDelayed(new Runnable() {
		    public void run() {
		    	position = 0;
		    	addToList();
		    }
		}, 200);
    }
    
    private void addToList() {
    	
    	// Past the last caption the chain stops and the cursor returns to -1.
    	if (position < 0 || position >= viewlist.length) {
    		
    		position = -1;
    	} else {
    		
	    	View convertView = LayoutInflater.from(this).inflate(R.layout.layout_listscreen1, null);
	    	int animwait = (viewlist.length - position) * 128 / viewlist.length;
	    	// The id is stored as a string tag and parsed back to an integer when the row is
	    	// tapped.
	    	convertView.setTag(String.valueOf(idlist[position]));
	    	convertView.setOnClickListener(new OnClickItem());
	
	    	TextRoboto menutext = (TextRoboto) convertView.findViewById(R.id.screenCaption);
	    	menutext.setText(viewlist[position]);
	  		list.addView(convertView);	  
	  		Animation menuanim = AnimationUtils.loadAnimation(this, R.anim.view_inright);
	  		menuanim.setAnimationListener(animlisten);  
	  		convertView.startAnimation(menuanim);
			}
    }
    
	private class OnClickItem implements View.OnClickListener {
		public void onClick(View v) {
			String idslctd = (String) v.getTag();

			// Ids other than 30, 31 and 32 open nothing.
			if (Integer.valueOf(idslctd) == 30) {
				Intent about = new Intent(LocalScreen.this, HelpWebsite.class);
				startActivity(about);
			} else if (Integer.valueOf(idslctd) == 31) {
				Intent about = new Intent(LocalScreen.this, CustomerService.class);
				startActivity(about);
			} else if (Integer.valueOf(idslctd) == 32) {
				Intent about = new Intent(LocalScreen.this, About.class);
				startActivity(about);
			}
		}
	}
}
