/*
 * Shows a full-screen message, confirmation or delete prompt built from Intent extras, and reports
 * the user's choice to the caller through the activity result. onCreate reads "ec", "msg" and
 * "type" and colours the panel by type and error code. It then wires the buttons for that type.
 * The OK button or the left button returns RESULT_OK; the right button or a touch on the
 * background returns RESULT_CANCELED.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;

public class MessageBox extends Activity {
	
	/**
	 * Values for the "type" extra; MESSAGE_BOX is used when the extra is absent.
	 */
	public static final int MESSAGE_BOX = 100;
	public static final int CONFIRM_BOX = 101;
	public static final int DELETE_BOX = 102;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Sets the enter and exit animations from R.anim for the transition into this activity.
		overridePendingTransition(R.anim.activity_indown, R.anim.activity_out);
		super.onCreate(savedInstanceState);
		int errorCode = getIntent().getIntExtra("ec", 0);
		final String messageText = getIntent().getStringExtra("msg");
		int boxType = getIntent().getIntExtra("type", MESSAGE_BOX);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View app = inflater.inflate(R.layout.errormessage, null);
		setContentView(app);
		
		// A touch on the root view dismisses the box with RESULT_CANCELED, whatever the box type.
		app.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				return false;
			}
		});
		
		LinearLayout layout = (LinearLayout) app.findViewById(R.id.layout);
		ImageView image = (ImageView)app.findViewById(R.id.image);
		
		TextRoboto title = (TextRoboto)app.findViewById(R.id.title);
		TextRoboto message = (TextRoboto)app.findViewById(R.id.message);
		message.setText(messageText);
		TextRoboto code = (TextRoboto)app.findViewById(R.id.code);
		
		// DELETE_BOX is always red with the code line hidden. Otherwise ec 0 gives the green
		// success look, and any other value gives the red failure look with the code, for example
		// ec 5 shows "<ec:5>".
		if (boxType == DELETE_BOX) {
			layout.setBackgroundColor(getResources().getColor(R.color.red));
			image.setImageResource(R.drawable.favdel);
			code.setVisibility(View.GONE);
		} else
		if (errorCode == 0)
		{
			layout.setBackgroundColor(getResources().getColor(R.color.green));
			image.setImageResource(R.drawable.notif_success);
			code.setVisibility(View.GONE);
		} else {
			layout.setBackgroundColor(getResources().getColor(R.color.red));
			image.setImageResource(R.drawable.notif_fail);
			code.setText("<ec:"+errorCode+">");
		}
		
		TombolRoboto button = (TombolRoboto)app.findViewById(R.id.ok);
		LinearLayout confirmbutton = (LinearLayout)app.findViewById(R.id.confirmbutton); 
		
		// A type value outside the three constants matches none of these branches. The title then
		// stays as in the layout, no button gets a listener, and only a background touch closes
		// the box.
		if (boxType == MESSAGE_BOX) {
			String Title = getIntent().getStringExtra("title");
			// With no title extra, the title follows ec: "Sukses" for 0, "Error" for any other
			// value.
			if (Title == null || Title.length() <= 0)
				if (errorCode == 0)
					Title = "Sukses";
				else
					Title = "Error";
			title.setText(Title);
			
			// The message is set again after the link mask because the mask takes effect when text
			// is set; this makes URLs, email addresses, phone numbers and map addresses clickable.
			message.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
			message.setLinksClickable(true);
			message.setText(messageText);
			
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			});
			confirmbutton.setVisibility(View.GONE);
		}
		else if ( boxType == CONFIRM_BOX) {
			String Title = getIntent().getStringExtra("title");
			if (Title == null || Title.length() <= 0)
				Title = "Info";
			title.setText(Title);
			
			button.setVisibility(View.GONE);
			
			confirmbutton.setBackgroundColor(getResources().getColor(R.color.green));
			// leftstr and rightstr are string resource ids; when the value is 0 or the extra is
			// absent, the button keeps its layout text.
			int leftstr = getIntent().getIntExtra("leftstr", 0);
			TombolRoboto leftbtn = (TombolRoboto)app.findViewById(R.id.leftbtn);
			if (leftstr > 0)
				leftbtn.setText(leftstr);
			leftbtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			});
			int rightstr = getIntent().getIntExtra("rightstr", 0);
			TombolRoboto rightbtn = (TombolRoboto)app.findViewById(R.id.rightbtn);
			if (rightstr > 0)
				rightbtn.setText(rightstr);
			rightbtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
		} else if (boxType == DELETE_BOX) {
			// Same two-button handling as CONFIRM_BOX, with a red button bar instead of green.
			String Title = getIntent().getStringExtra("title");
			if (Title == null || Title.length() <= 0)
				Title = "Info";
			title.setText(Title);
			button.setVisibility(View.GONE);
			
			confirmbutton.setBackgroundColor(getResources().getColor(R.color.red));
			int leftstr = getIntent().getIntExtra("leftstr", 0);
			TombolRoboto leftbtn = (TombolRoboto)app.findViewById(R.id.leftbtn);
			if (leftstr > 0)
				leftbtn.setText(leftstr);
			leftbtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			});
			int rightstr = getIntent().getIntExtra("rightstr", 0);
			TombolRoboto rightbtn = (TombolRoboto)app.findViewById(R.id.rightbtn);
			if (rightstr > 0)
				rightbtn.setText(rightstr);
			rightbtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
		}
	}
}
