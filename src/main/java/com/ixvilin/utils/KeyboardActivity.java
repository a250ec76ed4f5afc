/*
 * Base activity that lets either a numeric on-screen keypad or the system keyboard type into one
 * of three EditRoboto fields. keystep picks the target: 1 means editbox1, 2 means editbox2, and
 * any other value means editbox. openCustomKeyboard wires the ten digit keys and the delete key,
 * then disables the target field so only the keypad changes it. openNativeKeyboard hides the
 * keypad view, re-enables the field and shows the soft keyboard. usecustomkeyboard records which
 * mode is active and is read by onStart.
 */
package com.ixvilin.utils;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.ixvilin.application.R;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TombolRoboto;

public class KeyboardActivity extends LeftSideMenuActivity {

	protected EditRoboto editbox;
	protected EditRoboto editbox1;//for multkeypad on editbox1-field
	protected EditRoboto editbox2;//for keypad on editbox2-field
	protected int keystep=0;
	/**
	 * Chooses the delete key images: true uses the blue set, false the white set.
	 */
	protected boolean iswhitekeyboard = true;
	protected boolean usecustomkeyboard = true;

	@Override
	protected void onStart()
	{
		// editbox is used without a null check, so a subclass must assign it before onStart;
		// editbox1 and editbox2 may stay null.
		if(usecustomkeyboard)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editbox.getWindowToken(), 0);
			if (editbox1 != null) imm.hideSoftInputFromWindow(editbox1.getWindowToken(), 0);
			if (editbox2 != null) imm.hideSoftInputFromWindow(editbox2.getWindowToken(), 0);
		}

		super.onStart();
	}

	protected void openNativeKeyboard()
	{
		findViewById(R.id.keyboard).setVisibility(View.GONE);

		if(keystep ==1)
		{
			editbox1.setClickable(true);
			editbox1.setEnabled(true);
			editbox1.setFocusable(true);
			editbox1.setFocusableInTouchMode(true);

			editbox1.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editbox1, 0);
		}
		else if(keystep ==2)
		{
			editbox2.setClickable(true);
			editbox2.setEnabled(true);
			editbox2.setFocusable(true);
			editbox2.setFocusableInTouchMode(true);

			editbox2.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editbox2, 0);
		}
		else
		{
			editbox.setClickable(true);
			editbox.setEnabled(true);
			editbox.setFocusable(true);
			editbox.setFocusableInTouchMode(true);

			editbox.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editbox, 0);
		}



		// Lets onStart leave the soft keyboard alone from now on.
		usecustomkeyboard = false;
	}

	protected void openCustomKeyboard()
	{

		// Each of these ids must resolve in the current layout; a null entry would throw in the
		// loop below.
		TombolRoboto[] key = new TombolRoboto[] {
				(TombolRoboto) findViewById(R.id.key0),
				(TombolRoboto) findViewById(R.id.key1),
				(TombolRoboto) findViewById(R.id.key2),
				(TombolRoboto) findViewById(R.id.key3),
				(TombolRoboto) findViewById(R.id.key4),
				(TombolRoboto) findViewById(R.id.key5),
				(TombolRoboto) findViewById(R.id.key6),
				(TombolRoboto) findViewById(R.id.key7),
				(TombolRoboto) findViewById(R.id.key8),
				(TombolRoboto) findViewById(R.id.key9),
		};

		for(int i=0; i<key.length; i++){
			key[i].setOnTouchListener(onkeypress);
		}

		ImageButton DEL = (ImageButton) findViewById(R.id.keyDEL);
		DEL.setOnTouchListener(ondelpress);
		DEL.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Vibrate for 50 milliseconds
				Vibrator vlibrate=(Vibrator) getSystemService(VIBRATOR_SERVICE);
				// A long press on delete clears the whole target field after a 50 ms buzz.
				vlibrate.vibrate(50);

				if(keystep ==1)
				{
					editbox1.setText("");
				}
				else if(keystep ==2)
				{
					editbox2.setText("");
				}
				else
				{
					editbox.setText("");
				}


				return false;
			}
		});

		if(keystep ==1)
		{
			editbox1.setClickable(false);
			editbox1.setEnabled(false);
			editbox1.setFocusable(false);
			// usecustomkeyboard is set in every branch, so onStart hides the soft keyboard again.
			usecustomkeyboard = true;
		}
		else if(keystep ==2)
		{
			editbox2.setClickable(false);
			editbox2.setEnabled(false);
			editbox2.setFocusable(false);
			usecustomkeyboard = true;
		}
		else
		{
			editbox.setClickable(false);
			editbox.setEnabled(false);
			editbox.setFocusable(false);
			usecustomkeyboard = true;
		}
	}

	/**
	 * Grows the digit while pressed and types it only on ACTION_UP, so a cancelled touch types
	 * nothing.
	 */
	private View.OnTouchListener onkeypress = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			TombolRoboto btn = (TombolRoboto) view;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btn.setTextSize(44.0f);
				break;

			case MotionEvent.ACTION_UP:
				btn.setTextSize(24.0f);
				if (keystep == 1){
					editbox1.append(btn.getText().toString());

				}
				else if (keystep == 2){
					editbox2.append(btn.getText().toString());
				}
				else{
					editbox.append(btn.getText().toString());
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				btn.setTextSize(24.0f);
				break;
			}

			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}
	};

	/**
	 * Swaps in the pressed image on ACTION_DOWN and restores it on ACTION_UP or ACTION_CANCEL;
	 * only ACTION_UP deletes the last character.
	 */
	private View.OnTouchListener ondelpress = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			ImageButton btn = (ImageButton) view;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(iswhitekeyboard)
					btn.setImageResource(R.drawable.key_blue_del_press);
				else
					btn.setImageResource(R.drawable.key_white_del_press);
				break;

			case MotionEvent.ACTION_UP:
				if(iswhitekeyboard)
					btn.setImageResource(R.drawable.key_blue_del);
				else
					btn.setImageResource(R.drawable.key_white_del);

				// Remove the last character of the active field
				if(keystep ==1)
				{

					// After a long-press clear, this check stops the following ACTION_UP from
					// deleting from an empty field.
					if (editbox1.length()>0){
						String txt = editbox1.getText().toString();
						txt = txt.substring(0, txt.length()-1);
						editbox1.setText(txt);
					}
				}
				else if(keystep ==2)
				{
					if (editbox2.length()>0){
						String txt = editbox2.getText().toString();
						txt = txt.substring(0, txt.length()-1);
						editbox2.setText(txt);
					}
				}
				else
				{
					if (editbox.length()>0){
						String txt = editbox.getText().toString();
						txt = txt.substring(0, txt.length()-1);
						editbox.setText(txt);
					}
				}


				break;

			case MotionEvent.ACTION_CANCEL:
				if(iswhitekeyboard)
					btn.setImageResource(R.drawable.key_blue_del);
				else
					btn.setImageResource(R.drawable.key_white_del);
				break;

			default:
				break;
			}

			// Not consuming the touch lets the view detect the long press that clears the field.
			return false;
		}
	};


}
