/*
 * Shows the receipt for the transaction held in IxviLinApp.lastTrx and records it in the local
 * database as a recent entry. It also lets the user save the receipt as an image, add the paid
 * target as a favorite and share a message. All data is read from the shared lastTrx; when its
 * msgShare is empty, onCreate fills it with a default before the recent entry is written. The
 * share and favorite overlays are shown and hidden in place. onBackPressed closes a visible
 * overlay first, and only then leaves the page.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.ConnectionActivity;
import com.ixvilin.utils.Util;

import java.io.File;
import java.io.FileOutputStream;

public class ReceiptPage extends ConnectionActivity{
	private int showhome=1;
	private View layoutshare=null;
	private EditRoboto addname=null;//popup show when add to favorite
	private View layoutfavorit=null;
	private ImageView imagefavorit=null;
	private ImageView imagedownload=null;
	private ViewGroup tabBar=null;
	private TextRoboto titleheader=null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// With "home" set to 101, back returns a result carrying the order id. Any other value is
		// copied to IxviLinApp.showhome, with 1 stored as 0.
		showhome = getIntent().getIntExtra("home", 1);
		
		
		// The inflated root is kept in the inherited app field, and every view lookup below goes
		// through it.
		app = LayoutInflater.from(this).inflate(R.layout.payreceipt, null);
		setContentView(app);
		
		tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		titleheader.setText(R.string.str_receipt);
		
		TextRoboto txtStatus = (TextRoboto)app.findViewById(R.id.txtStatus);
		TextRoboto txtOrderid = (TextRoboto)app.findViewById(R.id.txtOrderid);
		TextRoboto txtType = (TextRoboto)app.findViewById(R.id.txtType);
		TextRoboto txtPaid = (TextRoboto)app.findViewById(R.id.txtPaid);
		TextRoboto txtNominal =(TextRoboto)app.findViewById(R.id.txtNominal);
		TextRoboto txtTotal =(TextRoboto)app.findViewById(R.id.txtTotal);
		
		txtStatus.setText(IxviLinApp.lastTrx.trxStatus+" "+getResources().getString(R.string.str_reqdate)+" "+IxviLinApp.lastTrx.trxReqDate);
		txtOrderid.setText(getResources().getString(R.string.str_orderid)+" "+IxviLinApp.lastTrx.trxOrderid);
		txtType.setText(IxviLinApp.lastTrx.trxType);
		txtPaid.setText(IxviLinApp.lastTrx.trxPaid);
		txtNominal.setText(IxviLinApp.lastTrx.trxAmount);
		txtTotal.setText(Util.ConvertToRupiah(this, IxviLinApp.lastTrx.totalprice));
		
		imagedownload = (ImageView)app.findViewById(R.id.imgdownload);
		imagedownload.setOnClickListener(new View.OnClickListener() {
			// The order id is read when the listener is created, and the image file is named after
			// it.
			private String idjpg = IxviLinApp.lastTrx.trxOrderid;
			public void onClick(final View v) {
				View content = findViewById(R.id.receipt);
				// Enabling the drawing cache lets getDrawingCache return a bitmap of the receipt
				// view; the finally block disables it again even when saving fails.
				content.setDrawingCacheEnabled(true);
				Bitmap _struk = content.getDrawingCache();
				// A file with this name that already exists is reused, and FileOutputStream
				// overwrites its contents.
				File file = new File("/sdcard/"+idjpg+".png");
			    try{ 
		        	//create Struk;
		        	if(!file.exists())
		        		file.createNewFile();
		        	
			        FileOutputStream ostream = new FileOutputStream(file);
			        try{
			        	// PNG is lossless, so Android ignores the quality value of 10.
			        	_struk.compress(Bitmap.CompressFormat.PNG, 10, ostream);
			        }finally{
			        	ostream.close();
			        }
			        content.invalidate();
			        
			        Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "image/*");
					startActivity(intent);
			        
			    } catch (Exception e) {
			    	e.printStackTrace();
			    	ShowDialogRespon(getResources().getString(R.string.invalidview_struk), 7);
			    	
			    } finally{
			    	content.setDrawingCacheEnabled(false);
			    }
			}
		});
		
		imagefavorit =(ImageView)app.findViewById(R.id.imgfavorit);
		// Favorites are offered only when msgShare has text; the icon shows whether trxPaid is
		// already saved for the current strid string.
		if(IxviLinApp.lastTrx.msgShare.length()>0){
			MSakudb db = MSakudb.instance();
			db.open();
			boolean resp = db.cekfavourite(IxviLinApp.lastTrx.trxPaid, getResources().getString(IxviLinApp.strid));
			db.close();
			if(resp){
				imagefavorit.setImageResource(R.drawable.ic_quick_fav);
			}else{
				layoutfavorit = app.findViewById(R.id.layoutfavorit);
				addname = (EditRoboto)layoutfavorit.findViewById(R.id.favname);
				addname.setHintTextColor(getResources().getColor(R.color.editbox_inact));
				
				imagefavorit.setImageResource(R.drawable.ic_quick_fav_inactive);
				imagefavorit.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						  layoutfavorit.setVisibility(View.VISIBLE);
						  // The cancel and save listeners are set again each time the popup opens,
						  // and each time they replace the earlier ones.
						  TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
						  cancel.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									layoutfavorit.setVisibility(View.GONE);
									hideKeyboard();
								}
							});
						  TombolRoboto savebtn = (TombolRoboto)findViewById(R.id.save);
						  savebtn.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									long a = -1;
									// An empty name turns the hint red and leaves the popup open.
									if(addname.length()==0){
										addname.setHintTextColor(Color.RED);
									}else{
										MSakudb db = MSakudb.instance();
										db.open();
										a = db.insertfavourite(addname.getText().toString(),IxviLinApp.lastTrx.trxPaid, IxviLinApp.lastTrx.amount, getResources().getString(IxviLinApp.strid),IxviLinApp.lastTrx.menuid);
										// A result of 0 or more counts as saved: the icon turns
										// active and its click does nothing from then on, so the
										// favorite cannot be added twice. On failure the popup
										// still closes.
										if(a>=0){
											imagefavorit.setImageResource(R.drawable.ic_quick_fav);
											imagefavorit.setOnClickListener(new View.OnClickListener() {
												public void onClick(View view) {
												}
											});
										}
										db.close();
										layoutfavorit.setVisibility(View.GONE);
										hideKeyboard();
									}
								}
							});
					}
			    });
			}
		}else{
			// The default message is also what insertrecent stores below.
			IxviLinApp.lastTrx.msgShare = getResources().getString(R.string.str_transaction)+" "+IxviLinApp.lastTrx.trxType;
			imagefavorit.setVisibility(View.GONE);
		}
		ImageView share = (ImageView)app.findViewById(R.id.imgshare);
		// With either failure prefix, sharing is hidden and layoutshare stays null, which the null
		// checks in labelshare and onBackPressed depend on.
		if(IxviLinApp.lastTrx.trxStatus.startsWith("Fail") || IxviLinApp.lastTrx.trxStatus.startsWith("Gagal")){
			share.setVisibility(View.GONE);
			layoutshare = null;
		}else{
			share.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					  if(layoutshare.getVisibility()==View.GONE){
						  layoutshare.setVisibility(View.VISIBLE);
					  }else{
						  layoutshare.setVisibility(View.GONE);
					  }
				}
			});
			layoutshare = app.findViewById(R.id.layoutshare);
			// Any touch on the overlay hides it and is consumed.
			layoutshare.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					layoutshare.setVisibility(View.GONE);
					return true;
				}
			});
			LinearLayout labelfacebook = (LinearLayout)app.findViewById(R.id.labelfacebook);
			labelfacebook.setOnClickListener(new OnClickFacebook());
			
			LinearLayout labeltwitter = (LinearLayout)app.findViewById(R.id.labeltwitter);
			labeltwitter.setOnClickListener(new OnClickTwitter());
			
			LinearLayout labelshare = (LinearLayout)app.findViewById(R.id.labelshare);
			labelshare.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					  // The message is shared only while the overlay is visible, and the overlay
					  // is hidden first.
					  if(layoutshare!=null && layoutshare.getVisibility()==View.VISIBLE){
						  layoutshare.setVisibility(View.GONE);
						  doShare(IxviLinApp.lastTrx.msgShare);
					  }
				}
			});
		}
		
		// Runs on every onCreate, after msgShare has its final value.
		MSakudb db = MSakudb.instance();
		db.open();
		db.insertrecent(IxviLinApp.lastTrx.trxReqDate, IxviLinApp.lastTrx.trxType,IxviLinApp.lastTrx.trxAmount , IxviLinApp.lastTrx.msgShare, IxviLinApp.lastTrx.menuid,IxviLinApp.lastTrx.trxPaid, getResources().getString(IxviLinApp.strid),IxviLinApp.lastTrx.trxOrderid,IxviLinApp.lastTrx.requestid);
		db.close();
	}
	
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// addname is set only when the favorite popup is built, and hideKeyboard is called only
		// from paths where that popup exists.
		imm.hideSoftInputFromWindow(addname.getWindowToken(), 0);
	}
	 
	@Override
	public void onBackPressed(){ 
		// This runs before the overlay checks, so even a back press that only closes an overlay
		// already updates IxviLinApp.showhome; for example, a "home" of 1 becomes 0.
		if(showhome!=101){
			IxviLinApp.showhome = showhome;
			if(IxviLinApp.showhome==1){
				IxviLinApp.showhome=0;
			}
		}
		if(layoutshare!=null && layoutshare.getVisibility()==View.VISIBLE)
			layoutshare.setVisibility(View.GONE);
		else if(layoutfavorit!=null && layoutfavorit.getVisibility()==View.VISIBLE){
			layoutfavorit.setVisibility(View.GONE);
			hideKeyboard();
		}else{
			// For 101 the caller gets result code 101 with a "msg" extra holding the "#struk#"
			// text and order id; then the activity finishes and super.onBackPressed also runs.
			if(showhome==101){
				Intent intent = new Intent();
				intent.putExtra("msg", "#struk#Bertikut transaksi pembelian anda : "+IxviLinApp.lastTrx.trxOrderid);
				setResult(101, intent);
				finish();
			}else{
				IxviLinApp.showhome = showhome;
				if(IxviLinApp.showhome==1){
					IxviLinApp.showhome=0;
				}
			}
			super.onBackPressed();
		}
	}
}
