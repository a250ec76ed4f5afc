/*
 * Offers a choice between adding a credit card and setting up e-cash, for a screen with no left
 * menu and only a cancel button to exit. A credit-card result of any kind, or an OK result for
 * request 2, sends the user to NewHome and clears the activity stack above it.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.LeftSideMenuActivity;

import java.util.List;

public class RegistrationCardOption extends LeftSideMenuActivity {
	private TombolRoboto btnCreditcard;
	private TombolRoboto btnecash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cek dari intent
		getIntent().getBooleanExtra("skip", false);

		app = LayoutInflater.from(this).inflate(R.layout.registrationpaymentoption, null);
		setContentView(app);

		setStatusBarColor(app.findViewById(R.id.statusBarBackground), getResources().getColor(R.color.header_bg));

		ImageButton imgleft = (ImageButton) app.findViewById(R.id.button_left_menu);
		imgleft.setVisibility(View.GONE);

		ImageButton exit = (ImageButton) app.findViewById(R.id.button_right_menu);

		exit.setImageResource(R.drawable.ic_cancel_white);

		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnCreditcard = (TombolRoboto) findViewById(R.id.btnCreditcard);

		// Opens RegistrationVisa for result with request code 10, so any return from it leads to
		// the home screen.
		btnCreditcard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(RegistrationCardOption.this, RegistrationVisa.class);
				intent.putExtra("skip", true);
				startActivityForResult(intent, 10);

			}
		});
		btnecash = (TombolRoboto) findViewById(R.id.btnecash);
		btnecash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MSakudb db = MSakudb.instance();
				List<MSakudb.Card> card = db.getAllEcash();
				// An existing e-cash card opens the balance screen instead of the setup screen;
				// both set the same string resource id in IxviLinApp.
				if (card.size() > 0) {
					IxviLinApp.strid = R.string.menu_setting;
					Intent i = new Intent(RegistrationCardOption.this, EcashSaldo.class);
					startActivity(i);

				} else {
					IxviLinApp.strid = R.string.menu_setting;
					Intent i = new Intent(RegistrationCardOption.this, Ecash.class);
					startActivity(i);
				}
			}
		});
	}
	/**
	 * The back key has no effect, so the cancel button or a result handler are the only ways out.
	 */
	@Override
	public void onBackPressed() {
	}

	private void openNewHomeScreen() {
		Intent i = new Intent(this, NewHome.class);
		// Closing all the Activities
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 goes home whatever the result code; request 2 goes home only on RESULT_OK and
		// returns without calling super.
		if (requestCode == 10) {
			openNewHomeScreen();
		} else if (requestCode == 2) {
			if(resultCode==RESULT_OK)
				openNewHomeScreen();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
