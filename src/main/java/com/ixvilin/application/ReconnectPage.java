/*
 * Shows a full-screen message while the connection is down, using the "msg" extra when it is
 * longer than 5 characters and a default text otherwise. It closes when the header is tapped, when
 * back is pressed (with a cancelled result), or on its own after the two nested delays.
 */
package com.ixvilin.application;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvilin.layout.TextRoboto;

public class ReconnectPage extends ActivityWithService{
	Handler servicechatHandler = new Handler(); 

	Runnable servicechatRunnable = new Runnable() {
	    public void run() {
	        System.out.println("heloo service");
	        ReconnectPage.this.finish();
	    }
	};
	String msg="";
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
        setContentView(R.layout.reconnect);
    
        TextRoboto texttitle = (TextRoboto) findViewById(R.id.title);
        

        msg=getIntent().getStringExtra("msg");
        // A null message or one of 5 characters or fewer falls back to the built-in text.
        if(msg!=null && msg.length()>5){
        	texttitle.setText(msg);
        }else{
        	
        	texttitle.setText("Maaf koneksi terputus, mohon menunggu");
        }
        RelativeLayout button_exit = (RelativeLayout) findViewById(R.id.header);
        button_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReconnectPage.this.finish();
			}
		});
       
        ImageView view = (ImageView) findViewById(R.id.hdicon);
        
        final Handler handler = new Handler();
    	
    	// close the page after the delay plus a further wait
    	handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The inner post runs 5000 ms after the outer one fires at 2000 ms, so the page
				// closes about 7 seconds after onCreate.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ReconnectPage.this.finish();
					}
				}, 5000);
			}
        }, 2000);
    }
	
	@Override
	public void onBackPressed() {
		// The cancelled result is set before super.onBackPressed finishes the activity, so the
		// caller sees it.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
