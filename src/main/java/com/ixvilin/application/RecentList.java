/*
 * Shows two lists, saved favourites and recent transactions, which are loaded from the local
 * MSakudb database and built one animated row at a time. onStart fills favlist and trxlist only
 * while they are empty, then each refresh method starts a chain in which every row's slide-in
 * animation, when it ends, adds the next row. Tapping a row expands its action panel, and the
 * shared textlayout/actionlayout fields make sure only one row is expanded across both lists. The
 * panel offers repeat, share and, for transactions, save-as-favourite. Repeating a transaction
 * opens the screen matching the menu type and closes this one.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.ConnectionActivity;

import java.util.ArrayList;

public class RecentList extends ConnectionActivity{
	/**
	 * textlayout and actionlayout are the text part and action part of the row that is currently
	 * expanded, or null when no row is expanded; both lists use the same pair, so expanding a row
	 * in one list collapses a row open in the other.
	 */
	private View textlayout=null,actionlayout=null,layoutshare=null;
	private EditRoboto addname=null;
	private View layoutfavorit=null;
	private ImageView imagefavorit=null;
	private LinearLayout listfav,listtrx;
	/**
	 * posfav is the index of the next favourite row to add; animlisten1 advances it and
	 * refreshfavlist resets it. postrx does the same for trxlist.
	 */
	private int posfav=0;
	private ArrayList<RecentFav> favlist=new ArrayList<RecentFav>();
	private int postrx=0;
	private ArrayList<RecentTrx> trxlist=new ArrayList<RecentTrx>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app =LayoutInflater.from(this).inflate(R.layout.listrecent, null);
		setContentView(this.app);
		// A touch reaches this listener only when no child view consumes it, and such a touch
		// closes the activity; returning false leaves the event unhandled.
		app.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
		    	RecentList.this.finish();
				return false;
		    }
		});
		layoutshare=findViewById(R.id.layoutshare);
		layoutshare.setOnTouchListener(new OnTouchListener() {
			// Returning true consumes the touch, so touching the share overlay hides it without
			// the event falling through to the root listener, which would finish the activity.
			public boolean onTouch(View v, MotionEvent event){
				layoutshare.setVisibility(View.GONE);
				return true;
		    }
		});
		LinearLayout labelfacebook = (LinearLayout) findViewById(R.id.labelfacebook);
		labelfacebook.setOnClickListener(new ConnectionActivity.OnClickFacebook());
		LinearLayout labeltwitter = (LinearLayout) findViewById(R.id.labeltwitter);
		labeltwitter.setOnClickListener(new ConnectionActivity.OnClickTwitter());
		LinearLayout labelshare = (LinearLayout) findViewById(R.id.labelshare);
		labelshare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Sharing happens only while the overlay is open; the text passed on is the tag
				// that a reshare button stored when it opened the overlay.
				if(layoutshare!=null && layoutshare.getVisibility()==View.VISIBLE){
					layoutshare.setVisibility(View.GONE);
					doShare((String)layoutshare.getTag());
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		
		// Loading only when the list is empty keeps the in-memory rows across later onStart calls,
		// so returning to the activity neither queries again nor duplicates rows.
		if(favlist.size()==0){
			MSakudb database=MSakudb.instance();
			database.openRead();
			// walk the category strings that purchases save favourites under
			for (int i : new int[] { R.string.hometopup, R.string.homepln, R.string.homepdam, R.string.homeother, R.string.homegame, R.string.homeflower, R.string.homefood, R.string.hometicket }) {
		    	Cursor cursor1=database.getfavouritebycategory(getResources().getString(i));
	    		while (cursor1.moveToNext()) {
	    			// Column 2 holds the menu id; a favourite with an empty id, or with an id that
	    			// matches no menu row, is skipped.
	    			String mid=cursor1.getString(2);
	    			if(mid.length()>0){
	    				Cursor cursor2=database.queryMenuByMid(mid);
		    			if (cursor2.moveToNext()) {
		    				RecentFav bound=new RecentFav();
		    				bound.name=cursor1.getString(0);
		    				bound.number=cursor1.getString(1);
		    				bound.favMenu = MenuParser.getMenu(cursor2);
		    				favlist.add(bound);
		    			}
		    			// cursor2 is closed whether or not it matched, before the next favourite
		    			// row is read.
		    			cursor2.close();
	    			}
	    		}
	    		cursor1.close();
	    	}
			database.close();
			// Called even when nothing was found, so the empty-list label is shown.
			refreshfavlist();
		}
		
		if(trxlist.size()==0){
			MSakudb database=MSakudb.instance();
			database.openRead();
			Cursor cursor1=database.getallrecent();
    		while (cursor1.moveToNext()) {
    			// In the recent rows, column 4 holds the menu id and columns 0-3, 5 and 6 fill the
    			// date, type, amount, share text, customer id and category.
    			String mid=cursor1.getString(4);
    			if(mid.length()>0){
    				Cursor cursor2=database.queryMenuByMid(mid);
	    			if (cursor2.moveToNext()) {
	    				RecentTrx bound=new RecentTrx();
	    				bound.trxDate=cursor1.getString(0);
	    				bound.trxType=cursor1.getString(1);
	    				bound.trxAmount=cursor1.getString(2);
	    				bound.trxShare=cursor1.getString(3);
	    				bound.trxMenu = MenuParser.getMenu(cursor2);
	    				bound.trxCustid=cursor1.getString(5);
	    				bound.trxCat=cursor1.getString(6);
	    				trxlist.add(bound);
	    			}
	    			cursor2.close();
    			}
    		}
    		cursor1.close();
			database.close();
			refreshtrxlist();
		}
		
		// The base onStart runs only after both lists have been loaded.
		super.onStart();
	}
	/**
	 * Collapses any expanded row, chooses between the scroll view and the empty label, removes
	 * existing rows and restarts the animation chain at index 0. Save calls it too, so the whole
	 * favourite list is rebuilt from favlist, not from the database.
	 */
	private void refreshfavlist(){
		textlayout=null;
		actionlayout=null;
		ScrollView mainscroll=(ScrollView)findViewById(R.id.mainscroll1);
		TextRoboto emptylist=(TextRoboto)findViewById(R.id.emptylist1);
		if(favlist.size()==0){
			mainscroll.setVisibility(View.GONE);
			emptylist.setVisibility(View.VISIBLE);
		}else{
			mainscroll.setVisibility(View.VISIBLE);
			emptylist.setVisibility(View.GONE);
		}
		listfav=(LinearLayout)findViewById(R.id.listscreen1);
		if(listfav.getChildCount()>0)
			listfav.removeAllViews();
		posfav=0;
		addToFavList();
	}
	
	/**
	 * Drives the one-row-at-a-time chain: with 3 favourites, row 0 animates, its end sets posfav
	 * to 1 and adds row 1, then row 2, and at posfav 3 addToFavList adds nothing and the chain
	 * stops.
	 */
	AnimationListener animlisten1=new AnimationListener() {public void onAnimationStart(Animation animation) {}
	public void onAnimationRepeat(Animation animation) {} public void onAnimationEnd(Animation animation) {
		posfav++;
		addToFavList();
	}};
	/**
	 * Adds only the row at posfav, and does nothing once posfav reaches the list size; listfav
	 * must already be set by refreshfavlist.
	 */
	private void addToFavList(){
		if(posfav<favlist.size()){
			final RecentFav bound= this.favlist.get(posfav);
		    View convertView=LayoutInflater.from(this).inflate(R.layout.layout_listrecent1, null);
		    // The entry rides on the view's tag so the click handler can read it back from the
		    // clicked view.
		    convertView.setTag(bound);
		    convertView.setOnClickListener(new OnClickListener() {
		    	public void onClick(View convertView) {
		    		RecentFav bound= (RecentFav) convertView.getTag();
		    		// Collapses the previously expanded row before this one becomes the expanded
		    		// row; tapping the row that is already open collapses it and opens it again,
		    		// so it stays open.
		    		if(textlayout!=null && actionlayout!=null){
		    			textlayout.setVisibility(View.VISIBLE);
		    			actionlayout.setVisibility(View.GONE);
		    		}
		    		textlayout = convertView.findViewById(R.id.textlayout);
					actionlayout = convertView.findViewById(R.id.actionlayout);
					actionlayout.setVisibility(View.VISIBLE);
					
					View retrx=actionlayout.findViewById(R.id.retrx);
					retrx.setTag(bound);
					retrx.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The row is collapsed and the fields cleared before
							// repeatTransaction, which starts another screen and finishes this
							// one.
							if(textlayout!=null && actionlayout!=null){
				    			textlayout.setVisibility(View.VISIBLE);
				    			actionlayout.setVisibility(View.GONE);
				    			textlayout=null;
				    			actionlayout=null;
				    		}
							RecentFav bound2 = (RecentFav)v.getTag();
							
							repeatTransaction(bound2.favMenu,bound2.number);
						}
					});
					View reshare=actionlayout.findViewById(R.id.reshare);
					reshare.setTag(bound);
					reshare.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(textlayout!=null && actionlayout!=null){
				    			textlayout.setVisibility(View.VISIBLE);
				    			actionlayout.setVisibility(View.GONE);
				    			textlayout=null;
				    			actionlayout=null;
				    		}
							RecentFav bound = (RecentFav)v.getTag();
							// Toggles the share overlay; when opening it, the share text built
							// from the menu name is stored as the overlay's tag for labelshare to
							// read.
							if(layoutshare.getVisibility()==View.GONE){
								layoutshare.setVisibility(View.VISIBLE);
								layoutshare.setTag(bound.favMenu.name+" via m-saku");
							}else{
								layoutshare.setVisibility(View.GONE);
							}
						}
					});
		    	}
		    });
		    TextRoboto name=(TextRoboto)convertView.findViewById(R.id.name);
		    TextRoboto number=(TextRoboto)convertView.findViewById(R.id.number);
		    
		    name.setText(bound.name);
		    number.setText(bound.number);
		    listfav.addView(convertView);
		    
		    // The listener on this animation adds the next row when this one finishes sliding in.
		    Animation anim=AnimationUtils.loadAnimation(RecentList.this, R.anim.view_inright);
			anim.setAnimationListener(animlisten1);
			convertView.startAnimation(anim);
		}
	}
	private void refreshtrxlist(){
		textlayout=null;
		actionlayout=null;
		ScrollView mainscroll=(ScrollView)findViewById(R.id.mainscroll2);
		TextRoboto emptylist=(TextRoboto)findViewById(R.id.emptylist2);
		if(trxlist.size()==0){
			mainscroll.setVisibility(View.GONE);
			emptylist.setVisibility(View.VISIBLE);
		}else{
			mainscroll.setVisibility(View.VISIBLE);
			emptylist.setVisibility(View.GONE);
		}
		listtrx=(LinearLayout)findViewById(R.id.listscreen2);
		if(listtrx.getChildCount()>0)
			listtrx.removeAllViews();
		postrx=0;
		addToTrxList();
	}
	AnimationListener animlisten2=new AnimationListener() {public void onAnimationStart(Animation animation) {}
		public void onAnimationRepeat(Animation animation) {} public void onAnimationEnd(Animation animation) {
			postrx++;
			addToTrxList();
	}};
	/**
	 * Works like addToFavList over trxlist, with animlisten2 advancing postrx; in addition,
	 * expanding a row offers saving it as a favourite.
	 */
	private void addToTrxList(){
		if(postrx<trxlist.size()){
			final RecentTrx bound= this.trxlist.get(postrx);
		    View convertView=LayoutInflater.from(this).inflate(R.layout.layout_listrecent2, null);
		    convertView.setTag(bound);
		    convertView.setOnClickListener(new OnClickListener() {
		    	public void onClick(View convertView) {
		    		RecentTrx bound= (RecentTrx) convertView.getTag();
		    		if(textlayout!=null && actionlayout!=null){
		    			textlayout.setVisibility(View.VISIBLE);
		    			actionlayout.setVisibility(View.GONE);
		    		}
		    		textlayout = convertView.findViewById(R.id.textlayout);
					actionlayout = convertView.findViewById(R.id.actionlayout);
					actionlayout.setVisibility(View.VISIBLE);
					
					View refav=actionlayout.findViewById(R.id.refav);
					// The database is checked every time the row is expanded, so a transaction
					// saved as a favourite since the last tap shows as saved.
					MSakudb database=MSakudb.instance();
					database.open();
					boolean exist=database.cekfavourite(bound.trxCustid,bound.trxCat);
					database.close();
					imagefavorit=(ImageView)actionlayout.findViewById(R.id.imgfavorit);
					// When the customer id and category are already a favourite, the icon shows as
					// saved and the button's listener is removed, so tapping it does nothing.
					if(exist){
						imagefavorit.setImageResource(R.drawable.ic_quick_fav);
						refav.setOnClickListener(null);
					}else{
						layoutfavorit=app.findViewById(R.id.layoutfavorit);
						addname=(EditRoboto)layoutfavorit.findViewById(R.id.favname);
						// The hint colour is reset to the inactive colour because an earlier save
						// with an empty name turned it red.
						addname.setHintTextColor(getResources().getColor(R.color.editbox_inact));
						refav.setTag(bound);
						refav.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if(textlayout!=null && actionlayout!=null){
					    			textlayout.setVisibility(View.VISIBLE);
					    			actionlayout.setVisibility(View.GONE);
					    			textlayout=null;
					    			actionlayout=null;
					    		}
								RecentTrx bound = (RecentTrx)v.getTag();
								
								layoutfavorit.setVisibility(View.VISIBLE);
								// The dialog's tag holds the transaction chosen most recently, and
								// the cancel and save listeners are set again on each open, so
								// save always reads that entry.
								layoutfavorit.setTag(bound);
								
								TombolRoboto cancel=(TombolRoboto)findViewById(R.id.cancel);
								cancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										layoutfavorit.setVisibility(View.GONE);
										hideKeyboard();
									}
								});
								
								
								TombolRoboto savebtn=(TombolRoboto)findViewById(R.id.save);
								savebtn.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										// With an empty name the hint turns red and the dialog
										// stays open.
										if(addname.length()==0){
											addname.setHintTextColor(Color.RED);
										}else{
											MSakudb database=MSakudb.instance();
											database.open();
											RecentTrx bound = (RecentTrx)layoutfavorit.getTag();
											// A result of 0 or more counts as success. The saved
											// icon is then set on imagefavorit, which belongs to
											// the row expanded last, and a matching RecentFav is
											// appended before the favourite list is rebuilt. The
											// dialog closes whether or not the insert succeeded.
											if(database.insertfavourite(addname.getText().toString(),bound.trxCustid,bound.trxAmount,bound.trxCat,bound.trxMenu.mid)>=0){
												imagefavorit.setImageResource(R.drawable.ic_quick_fav);
												imagefavorit.setOnClickListener(new OnClickListener() {
													public void onClick(View view) {}
												});
												RecentFav bound2=new RecentFav();
												bound2.name=addname.getText().toString();
												bound2.number=bound.trxCustid;
												bound2.favMenu=bound.trxMenu;
												favlist.add(bound2);
												refreshfavlist();
											}
											database.close();
											layoutfavorit.setVisibility(View.GONE);
											hideKeyboard();
										}
									}
								});
							}
						});
					}
					
					View retrx=actionlayout.findViewById(R.id.retrx);
					retrx.setTag(bound);
					retrx.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(textlayout!=null && actionlayout!=null){
				    			textlayout.setVisibility(View.VISIBLE);
				    			actionlayout.setVisibility(View.GONE);
				    			textlayout=null;
				    			actionlayout=null;
				    		}
							RecentTrx bound2 = (RecentTrx)v.getTag();
							// A repeat pre-fills the transaction's customer id, and a favourite's
							// repeat uses its number.
							repeatTransaction(bound2.trxMenu,bound2.trxCustid);
						}
					});
					View reshare=actionlayout.findViewById(R.id.reshare);
					reshare.setTag(bound);
					reshare.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(textlayout!=null && actionlayout!=null){
				    			textlayout.setVisibility(View.VISIBLE);
				    			actionlayout.setVisibility(View.GONE);
				    			textlayout=null;
				    			actionlayout=null;
				    		}
							RecentTrx bound = (RecentTrx)v.getTag();
							if(layoutshare.getVisibility()==View.GONE){
								layoutshare.setVisibility(View.VISIBLE);
								// The share text for a transaction comes from its stored share
								// column.
								layoutshare.setTag(bound.trxShare);
							}else{
								layoutshare.setVisibility(View.GONE);
							}
						}
					});
		    	}
		    });
		    TextRoboto date=(TextRoboto)convertView.findViewById(R.id.date);
		    TextRoboto title=(TextRoboto)convertView.findViewById(R.id.title);
		    TextRoboto price=(TextRoboto)convertView.findViewById(R.id.price);
		    
		    date.setText(bound.trxDate);
		    title.setText(bound.trxType);
		    price.setText(bound.trxAmount);
		    listtrx.addView(convertView);
		    
		    Animation anim=AnimationUtils.loadAnimation(RecentList.this, R.anim.view_inright);
			anim.setAnimationListener(animlisten2);
			convertView.startAnimation(anim);
		}
	}
	
	/**
	 * Stores cid in IxviLinApp.lastTrx, then sets the global header icon and title and picks a
	 * screen by menu type, passing the menu as the "menu" extra. For bill-payment menus the
	 * operator text refines the header: TYPE_PASCA_BAYAR with an operator containing "PDAM" gives
	 * head_water, homepdam and Pascabayar1. The activity finishes in every case, and no screen
	 * starts if the type matches none.
	 */
	private void repeatTransaction(MenuParser.Menu map,String cid){
		IxviLinApp.lastTrx.customer_id = cid;
		if(map.type==MenuParser.TYPE_TELCO_VOUCHER){
			IxviLinApp.imgid=R.drawable.head_phone;
			IxviLinApp.strid=R.string.hometopup;
			Intent i=new Intent(this,Telcopra1Activity.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type==MenuParser.TYPE_PASCA_BAYAR){
			if(map.operator.contains("PLN")){
				IxviLinApp.imgid=R.drawable.head_elec;
				IxviLinApp.strid=R.string.homepln;
			}else if(map.operator.contains("PDAM")){
				IxviLinApp.imgid=R.drawable.head_water;
				IxviLinApp.strid=R.string.homepdam;
			}else{
				IxviLinApp.imgid=R.drawable.head_other;
				IxviLinApp.strid=R.string.homeother;
			}
			Intent i=new Intent(this,Pascabayar1.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type==MenuParser.TYPE_OTHER_PAYMENT){
			IxviLinApp.imgid=R.drawable.head_other;
			IxviLinApp.strid=R.string.homeother;
			Intent i=new Intent(this,OtherPayment1.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type==MenuParser.TYPE_SCAN_PAYMENT){
			IxviLinApp.imgid=R.drawable.head_other;
			IxviLinApp.strid=R.string.homeother;
			Intent i=new Intent(this,ScanPayment1.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type==MenuParser.TYPE_TICKET_ORDER){
			IxviLinApp.imgid=R.drawable.head_ticket;
			IxviLinApp.strid=R.string.hometicket;
			Intent i=new Intent(this,ConcertActivity.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type==MenuParser.TYPE_GAME_VOUCHER){
			IxviLinApp.imgid=R.drawable.head_game;
			IxviLinApp.strid=R.string.homegame;
			Intent i=new Intent(this,Voucher1Activity.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type==MenuParser.TYPE_PRA_BAYAR){
			if(map.operator.contains("PLN")){
				IxviLinApp.imgid=R.drawable.head_elec;
				IxviLinApp.strid=R.string.homepln;
			}else{
				IxviLinApp.imgid=R.drawable.head_phone;
				IxviLinApp.strid=R.string.hometopup;
			}
			Intent i=new Intent(this,Prabayar1.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type==MenuParser.TYPE_ONLINE_SHOP){
			IxviLinApp.imgid=R.drawable.head_other;
			IxviLinApp.strid=R.string.homeother;
			Intent i=new Intent(this,OnlineShop2.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type==MenuParser.TYPE_INSURANCE){
			IxviLinApp.imgid=R.drawable.head_other;
			IxviLinApp.strid=R.string.homeother;
			Intent i=new Intent(this,Asuransi2.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type==MenuParser.TYPE_GIFT_ORDER){
			IxviLinApp.imgid=R.drawable.head_flower;
			IxviLinApp.strid=R.string.homeflower;
			Intent i=new Intent(this,Gift2.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type==MenuParser.TYPE_KUPON_PROMO){
			IxviLinApp.imgid=R.drawable.head_other;
			IxviLinApp.strid=R.string.homeother;
			Intent i=new Intent(this,Coupon1.class);
			i.putExtra("menu", map);
			startActivity(i);
		}
		this.finish();
	}
	/**
	 * Uses addname's window token, so addname must already be set; it is set together with
	 * layoutfavorit when a not-yet-saved transaction row is expanded, which is what all callers
	 * depend on.
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(addname.getWindowToken(), 0);
	}
	@Override
	public void onBackPressed() {
		// Back closes the innermost open element first, in this order: an expanded row, the share
		// overlay, the favourite dialog. Only when none is open does it leave the activity.
		if(textlayout!=null && actionlayout!=null){
			textlayout.setVisibility(View.VISIBLE);
			actionlayout.setVisibility(View.GONE);
			textlayout=null;
			actionlayout=null;
		}else if(layoutshare!=null && layoutshare.getVisibility()==View.VISIBLE){
			layoutshare.setVisibility(View.GONE);
		}else if(layoutfavorit!=null && layoutfavorit.getVisibility()==View.VISIBLE){
			layoutfavorit.setVisibility(View.GONE);
			hideKeyboard();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * number holds the customer id that repeatTransaction pre-fills.
	 */
	private class RecentFav{
		String name,number;
		MenuParser.Menu favMenu=null;
	}
	/**
	 * Fields mirror the getallrecent columns read in onStart, plus the menu found by its id.
	 */
	private class RecentTrx{
		String trxDate,trxType,trxAmount,trxCustid,trxCat,trxShare;
		MenuParser.Menu trxMenu=null;
	}
}
