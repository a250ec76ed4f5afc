package com.ixvilin.application;

import android.os.Bundle;
import android.widget.EditText;

/**
 * The chat screen of a room or contact (intent data: a muc://, mucs://, roster:// or rtg:// URI).
 * Opened from a favourite, it puts the favourite's type and customer id ("favtype",
 * "favcustomerid") in the input line, ready to send.
 */
public class ChatTopupActivity extends ChatActivity {

	@Override
	public void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		String customerid = getIntent().getStringExtra("favcustomerid");
		if (customerid != null)
			((EditText) findViewById(R.id.chat_input)).setText(getIntent().getStringExtra("favtype") + " " + customerid);
	}
}
