/*
 * An Android activity that shows one level of a menu tree at a time as rows in a scroll view,
 * reading each level's children from the local MSakudb database and moving down into submenus or
 * back up by parent id. onStart decides what to load first from the menu passed in the "rootmenu"
 * extra, and setMenuList clears the screen and stores the new level in parentmenu. loadMenuList
 * then adds the rows one by one through the shared posmenu index, either directly or from
 * animation end callbacks. Background tasks fetch submenus and streets and send cart orders, and
 * their results lead back into setMenuList or a dialog. Food rows keep a quantity each in
 * foodlist, which Booked reads when the order is sent.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;
import com.yelp.android.webimageview.WebImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenBKP extends LeftSideMenuActivity {
	/**
	 * Index into menulist of the next item loadMenuList will add; setMenuList resets it to 0
	 * before each load, and it is advanced once per row (twice for a two-item food grid row).
	 */
	private int posmenu = 0;
	/**
	 * Children of parentmenu as returned by MenuParser.getMenusList; null or empty means nothing
	 * is shown, which for type 13 menus forces a server refresh.
	 */
	private ArrayList<MenuParser.Menu> menulist;
	/**
	 * Created on the UI thread, so the delayed first-row load in setMenuList runs on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Menu this screen was opened with; comparing its mid prefix with parentmenu's tells whether
	 * the top level is showing.
	 */
	private MenuParser.Menu rootmenu = null;
	/**
	 * Level whose children are on screen; it stays null until the first setMenuList, so onStart
	 * uses null to tell a first start from a return to the activity.
	 */
	private MenuParser.Menu parentmenu = null;
	private ScrollView mainscroll = null;
	private LinearLayout listview = null;
	/**
	 * One entry per type 14 row on screen, cleared by every setMenuList; a non-empty list marks
	 * the current level as a food order form.
	 */
	private ArrayList<FoodItem> foodlist = new ArrayList<FoodItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        showSideBarMenu(R.layout.mainscreen);
		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(IxviLinApp.imgid);
		TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		titleheader.setText(IxviLinApp.strid);
		// The starting menu must be passed under the "rootmenu" extra; if it is null, onStart
		// finishes the activity.
		rootmenu = (MenuParser.Menu)getIntent().getExtras().get("rootmenu");
		
		// At the top level (same mid prefix as the root) the header button opens the side menu,
		// unless the header image is head_promo; at deeper levels it acts as back.
		btnSlide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEqualsMID(rootmenu.mid, parentmenu.mid) && (IxviLinApp.imgid != R.drawable.head_promo))
					toggleLeftMenu();
				else onBackPressed();
			}
		});
		// Kept in fields because setMenuList and loadMenuList reuse these two views on every level
		// change.
		mainscroll = (ScrollView)app.findViewById(R.id.mainscroll);
		listview = (LinearLayout)app.findViewById(R.id.listscreen);
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // First start: build the root level according to its type. Types other than 15, 3 and 13,
	    // or a null root, close the screen.
	    if (parentmenu == null) {
			if (rootmenu == null) finish();
			else if (rootmenu.type == 15) {
				MSakudb database = MSakudb.instance();
				database.open();
				database.deleteSubMenu(rootmenu.id);
				setMenuList(rootmenu, database, true, true);
				database.close();			
				
				IxviLinApp.outletid = "";
				IxviLinApp.streetid = "";
				if (rootmenu.caption != null && rootmenu.caption.length() > 0 && 
					rootmenu.desc != null && rootmenu.desc.length() > 0)
					ShowDialogResponDetail(rootmenu.caption, rootmenu.desc, 8, String.valueOf(8), rootmenu.caption);
				else OnOk(String.valueOf(rootmenu.type), rootmenu.mid, null);
			}
			else if(rootmenu.type == 3) {
    			MSakudb database = MSakudb.instance();
    			database.openRead();
    			setMenuList(rootmenu, database, true, true);
    			database.close();
			}
			else if(rootmenu.type == 13) {
    			MSakudb database = MSakudb.instance();
    			database.openRead();
    			setMenuList(rootmenu, database, true, true);
    			database.close();

    			// The payment field is parsed here as the time of the last fetch in milliseconds;
    			// a value shorter than two characters counts as 0, so the cache is always seen as
    			// stale. Example: with action_index 300, a refresh runs once more than 300000 ms
    			// have passed.
    			long l = (rootmenu.payment != null && rootmenu.payment.length() >= 2) ? Long.valueOf(rootmenu.payment).longValue(): 0;
    			// refresh from the server when nothing is cached or the cache is older than action_index seconds
    			if (menulist == null || menulist.isEmpty() ||
    				(System.currentTimeMillis() - l) > rootmenu.action_index*1000) {
    		        GetSubMenu sub = new GetSubMenu();
    		        sub.execute(rootmenu);
        		}
			}
			else finish();
		}
		else {
			// Returning from another screen with rows already shown only refreshes the header
			// icon, since PROMOPAYMENT_COUNT may have changed; an empty level is reloaded without
			// animation.
			if (menulist != null && !menulist.isEmpty()) {
				if (isEqualsMID(rootmenu.mid, parentmenu.mid) && (IxviLinApp.imgid != R.drawable.head_promo)) {
					if  (IxviLinApp.PROMOPAYMENT_COUNT > 0) btnSlide.setImageResource(R.drawable.ic_head_menunotif);
					else btnSlide.setImageResource(R.drawable.ic_head_menu);	
				} else
					btnSlide.setImageResource(R.drawable.ic_head_chevron);
			}
			else {
				MSakudb database = MSakudb.instance();
				database.openRead();
				setMenuList(parentmenu, database, false, false);
				database.close();
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Leaves the activity at the top level; otherwise it loads the parent row of the current
		// level. If the current level has no parent (0), no row is found, or the parent is type 1
		// or 2, m stays null and setMenuList finishes the activity.
		if (isEqualsMID(rootmenu.mid, parentmenu.mid)) super.onBackPressed();
		else {
			MSakudb database = MSakudb.instance();
			database.openRead();
	    	MenuParser.Menu m = null;
			if (parentmenu.parent != 0) {
				Cursor c = database.queryMenuRoot(parentmenu.parent);
				if (c.moveToNext()) {
					m = MenuParser.getMenu(c);
					if (m.type == 1 || m.type == 2) m = null;
				}
				c.close();
			}
			setMenuList(m, database, false, false);
			database.close();
		}
	}
	@Override
	public void OnCancel() {
		onBackPressed();
		super.OnCancel();
	}
	@Override
	public void OnOk(String type, String mid, String extra) {
		if (type == null || type.length() <=0 || mid == null || mid.length() <=0) {
			onBackPressed();
		}
		else if (Integer.parseInt(type) == 15) {
			IxviLinApp.outletid = mid;
			GetStreet gs = new GetStreet();
			gs.execute();
		}
		else if (Integer.parseInt(type) == 0) {
			if (foodlist.size() > 0) {
				IxviLinApp.showhome = 3;
				finish();
			}
			else {
				IxviLinApp.streetid = mid;
				MSakudb db = MSakudb.instance();
				db.openRead();
				// Column 1 of the street cursor holds a JSON array of objects with st_id and
				// ot_id. The outlet id is replaced by the ot_id of the entry whose st_id matches
				// the chosen street.
				Cursor c = db.getstreets(IxviLinApp.outletid);
				if (c.moveToNext()) {
					try {
						// A parse error is ignored, so outletid keeps the value set in the type 15
						// branch.
						JSONArray cls = new JSONArray(c.getString(1));
						for (int i=0; i<cls.length(); i++) {
							JSONObject clsitem = cls.getJSONObject(i);
							String ids = JSonUtil.getString(clsitem, "st_id", "");
							if (ids.equals(IxviLinApp.streetid)) {
								IxviLinApp.outletid = JSonUtil.getString(clsitem, "ot_id", "");
				    			break;			
							}
						}
					} catch (JSONException e) {}
				}
				c.close();
				db.close();
		        // With outlet and street set, the current level's submenu is fetched again from
		        // the server.
		        GetSubMenu sub = new GetSubMenu();
		        sub.execute(parentmenu);
			}
		}
		else if (Integer.parseInt(type) == 8) {
			onBackPressed();
		}
		super.OnOk(type, mid, extra);
	}
	/**
	 * Compares only the part of each mid before the first underscore, so "4_tab0" and "4_x" are
	 * equal. Both arguments must be non-null.
	 */
	private boolean isEqualsMID(String mid1, String mid2) {
		String[] split1 = mid1.split("_");
		String[] split2 = mid2.split("_");
		return(split1[0].equals(split2[0]));
	}
	/**
	 * A null parent closes the screen. Otherwise the children are loaded, and the header icon and
	 * background are chosen from whether the level is the top one. The button bar is hidden,
	 * foodlist and the old rows are cleared, and row loading starts. parentmenu is set before
	 * loadMenuList runs because loadMenuList reads it. An empty child list leaves the screen
	 * blank.
	 */
	private void setMenuList(MenuParser.Menu parent, MSakudb database, boolean withanim, boolean withdelay) {
    	if (parent == null) finish();
    	else {
    		menulist = MenuParser.getMenusList(database, parent.id);
        	if (isEqualsMID(rootmenu.mid, parent.mid) && (IxviLinApp.imgid != R.drawable.head_promo)) {
        		if  (IxviLinApp.PROMOPAYMENT_COUNT > 0) btnSlide.setImageResource(R.drawable.ic_head_menunotif);
				else btnSlide.setImageResource(R.drawable.ic_head_menu);	
        	} else
        		btnSlide.setImageResource(R.drawable.ic_head_chevron);
					    	
        	parentmenu = parent;
        	if (isEqualsMID(rootmenu.mid, parentmenu.mid) && (IxviLinApp.imgid != R.drawable.head_promo) && (IxviLinApp.imgid != R.drawable.head_food))
        		mainscroll.setBackgroundResource(R.drawable.bg_main);    
        	else if (isEqualsMID(rootmenu.mid, parentmenu.mid) && IxviLinApp.imgid == R.drawable.head_food)
        		mainscroll.setBackgroundResource(R.drawable.bg_main);    
        	else mainscroll.setBackgroundColor(Color.WHITE);    
        	// The button bar is hidden here so that loadMenuList shows it again only when a type
        	// 14 row is added.
        	LinearLayout lbtnscreen = (LinearLayout)app.findViewById(R.id.buttonscreen);
			lbtnscreen.setVisibility(View.GONE);
        	foodlist.clear();
        	listview.setPadding(0, 0, 0, 0);
    		if (listview.getChildCount() > 0) listview.removeAllViews();
	    	if (menulist != null && !menulist.isEmpty()) {
	    		// Scrolls to the top so that a new level does not open at the old level's scroll
	    		// position.
	    		mainscroll.fullScroll(View.FOCUS_UP);
				if (withanim) {
					if (withdelay) {
						// The 200 ms delay applies only to the first row of a level opened from
						// onStart; later rows follow each other's animations.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								posmenu = 0;
								loadMenuList(true);
							}
						} , 200);
					}
					else {
						posmenu = 0;
						loadMenuList(true);
					}
				}
				else {
					posmenu = 0;
					loadMenuList(false);
				}
	    	}
    	}
	}
	/**
	 * Adds the row for menulist[posmenu] and then continues. Without animation it calls itself for
	 * the next index, so the call depth grows with the list size. With animation animlisten
	 * continues once the row has slid in. It stops when posmenu reaches the list size.
	 */
	private void loadMenuList(boolean withanim) {
		if (posmenu < menulist.size()) {
			MenuParser.Menu map = menulist.get(posmenu);
	    	LayoutInflater li = LayoutInflater.from(this);
	    	View convertView = null;
	    	
	    	// At the top level with the head_food header, items are laid out two per row.
	    	// Positions 0 to 2 get caption "Tutup" and a fixed desc, and later ones get an empty
	    	// caption. This writes into the shared Menu objects, so later clicks see the changed
	    	// values.
	    	if (isEqualsMID(rootmenu.mid, parentmenu.mid) && (IxviLinApp.imgid == R.drawable.head_food)) {
		    	convertView = li.inflate(R.layout.layout_listscreen3, null);
		    	if (posmenu > 2) map.caption = "";
		    	else {
		    		map.caption = "Tutup";
		    		map.desc = "Pemesanan dibuka dari jam 00.00 sampai jam 08.00";
		    	} 
	    		View itemView = convertView.findViewById(R.id.layout1);
	    		itemView.setTag(map);
	    		itemView.setOnClickListener(new MenuClickListener());
	    		WebImageView image = (WebImageView)itemView.findViewById(R.id.imageScreen1);
	    		image.setSavePermanently(true);
	    		image.setImageUrl(IxviLinApp.getIMAGESS(map.mid));
	    		TextRoboto menutext = (TextRoboto)itemView.findViewById(R.id.screenCaption1);
	    		menutext.setText(map.name);
	    		menutext = (TextRoboto)itemView.findViewById(R.id.openclose1);
	    		// A captioned tile gets the dark overlay and shows its caption; any other tile
	    		// gets the light overlay and no label.
	    		if (map.caption != null && map.caption.length() > 0) {
	    			LinearLayout translayout = (LinearLayout)itemView.findViewById(R.id.translayout1);
	    			translayout.setBackgroundColor(getResources().getColor(R.color.darktrans));
	        		menutext.setText(map.caption);
	    		}
	    		else { 
	    			LinearLayout translayout = (LinearLayout)itemView.findViewById(R.id.translayout1);
	    			translayout.setBackgroundColor(getResources().getColor(R.color.lighttrans));
	    			menutext.setVisibility(View.GONE);
	    		}
	    		
	    		// each row holds two items
	    		if (posmenu+1 < menulist.size()) {
	    			posmenu++;
	    			map = menulist.get(posmenu);
			    	if (posmenu > 2) map.caption = "";
			    	else {
			    		map.caption = "Tutup";
			    		map.desc = "Pemesanan dibuka dari jam 00.00 sampai jam 08.00";
			    	} 
		    		itemView = convertView.findViewById(R.id.layout2);
		    		itemView.setTag(map);
		    		itemView.setOnClickListener(new MenuClickListener());
		    		image = (WebImageView)itemView.findViewById(R.id.imageScreen2);
		    		image.setSavePermanently(true);
		    		image.setImageUrl(IxviLinApp.getIMAGESS(map.mid));
		    		menutext = (TextRoboto)itemView.findViewById(R.id.screenCaption2);
		    		menutext.setText(map.name);
		    		menutext = (TextRoboto)itemView.findViewById(R.id.openclose2);
		    		if (map.caption != null && map.caption.length() > 0) {
		    			LinearLayout translayout = (LinearLayout)itemView.findViewById(R.id.translayout2);
		    			translayout.setBackgroundColor(getResources().getColor(R.color.darktrans));
		        		menutext.setText(map.caption);		    			
		    		}
		    		else {
		    			LinearLayout translayout = (LinearLayout)itemView.findViewById(R.id.translayout2);
		    			translayout.setBackgroundColor(getResources().getColor(R.color.lighttrans));
		    			menutext.setVisibility(View.GONE);
		    		}
	    		}
	    		else {
		    		itemView = convertView.findViewById(R.id.layout2);
		    		itemView.setVisibility(View.GONE);
	    		}
	    	}
	    	else if (isEqualsMID(rootmenu.mid, "4_tab0")) {
		    	convertView = li.inflate(R.layout.layout_listitem, null);
	    		convertView.setTag(map);
	    		convertView.setOnClickListener(new MenuClickListener());
	    		TextRoboto menutext = (TextRoboto)convertView.findViewById(R.id.itemtext);
	    		menutext.setText(map.name);
	    	}
	    	else if (map.type != 3 && map.type != 13) {
	    		// Type 14 is an orderable food item: a row showing name, price, a struck-through
	    		// base price, and plus and minus quantity buttons.
	    		if (map.type == 14) {
			    	convertView = li.inflate(R.layout.layout_listscreen4, null);
		    		convertView.setTag(map);
		    		convertView.setOnClickListener(new MenuClickListener());
		    		TextRoboto menutext = (TextRoboto)convertView.findViewById(R.id.screenCaption);
		    		TextRoboto menucaption = (TextRoboto)convertView.findViewById(R.id.screenDescription);
		    		menutext.setText(map.name);
		    		menutext = (TextRoboto)convertView.findViewById(R.id.price);
		    		menutext.setText(ConvertToRupiah(map.price));
		    		menutext.setVisibility(View.VISIBLE);
		    		
		    		// The base price is struck through only when it is non-empty, not "0" and
		    		// different from price. Example: price "15000" and baseprice "20000" show
		    		// 20000 crossed out under the price.
		    		if (map.baseprice.length() > 0 && !map.baseprice.equals("0") && !map.baseprice.equals(map.price)) {
			    		String coret = ConvertToRupiah(map.baseprice);
						SpannableString content = new SpannableString(coret);
						content.setSpan(new StrikethroughSpan(), 0, coret.length(),
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						menucaption.setVisibility(View.VISIBLE);
			    		menucaption.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
						menucaption.setText(content);
		    		}
		    		else menucaption.setVisibility(View.GONE);
		    		
		    		// Links the menu item to its quantity label; both buttons carry it as their
		    		// tag, so one listener class serves every row.
		    		FoodItem fi = new FoodItem();
		    		fi.menu = map;
		    		fi.quantity = 0;
		    		fi.qtext = (TextRoboto)convertView.findViewById(R.id.quantity);
		    		foodlist.add(fi);
		    		
		    		ImageButton plusbtn = (ImageButton)convertView.findViewById(R.id.plusbutton);
		    		plusbtn.setTag(fi);
		    		plusbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FoodItem fi = (FoodItem)v.getTag();
							fi.quantity++;
							fi.qtext.setText(String.valueOf(fi.quantity));
						}
		    		});
		    		
		    		ImageButton minbtn = (ImageButton)convertView.findViewById(R.id.minusbutton);
		    		minbtn.setTag(fi);
		    		minbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FoodItem fi = (FoodItem)v.getTag();
							fi.quantity--;
							// Quantity never goes below 0.
							if (fi.quantity < 0) fi.quantity = 0;
							fi.qtext.setText(String.valueOf(fi.quantity));
						}
		    		});
		    		
		    		LinearLayout lbtnscreen = (LinearLayout)app.findViewById(R.id.buttonscreen);
		    		// The check against GONE wires the Cancel and Next buttons once per level,
		    		// since setMenuList hides the bar. The bottom padding of 100 keeps the last
		    		// row clear of the bar.
		    		if (lbtnscreen.getVisibility() == View.GONE) {
		    			lbtnscreen.setVisibility(View.VISIBLE);
		    			listview.setPadding(0, 0, 0, 100);
		    			TombolRoboto cancel = (TombolRoboto)lbtnscreen.findViewById(R.id.cancel);
		    			cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onBackPressed();
							}
		    			});
		    			TombolRoboto nextbtn = (TombolRoboto)lbtnscreen.findViewById(R.id.nextbutton);
		    			nextbtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Next sums all quantities and does nothing when the total is 0.
								// Without a network connection it shows an error. When the user is
								// not logged in it shows the login dialog, and OnLogined then
								// sends the order.
								int quantity = 0;
								for (int q=0; q<foodlist.size(); q++) {
									FoodItem fi = foodlist.get(q);
									quantity += fi.quantity;
								}
								
								if (quantity > 0) {
									if (haveNetworkConnection()) {
								        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeScreenBKP.this);
								        if (!IxviLinApp.isLogin(prefs)) ShowDialogLogin();
								        else {
											Booked bk = new Booked();
									        bk.execute();
								        }
									}
									else ShowDialogRespon(HomeScreenBKP.this.getResources().getString(R.string.error_network), 1);
								}
							}
		    			});
		    		}
	    		}
	    		else {
			    	convertView = li.inflate(R.layout.layout_listscreen2, null);
		    		convertView.setTag(map);
		    		convertView.setOnClickListener(new MenuClickListener());
		    		WebImageView image = (WebImageView)convertView.findViewById(R.id.imageScreen);
		    		TextRoboto menutext = (TextRoboto)convertView.findViewById(R.id.screenCaption);
		    		TextRoboto menucaption = (TextRoboto)convertView.findViewById(R.id.screenDescription);
		    		image.setSavePermanently(true);
		    		image.setImageUrl(IxviLinApp.getIMAGEURL(map.mid));
		    		menutext.setText(map.name);
		    		// Types 10, 12 and 16 show a price in place of the caption.
		    		if (map.type != 10 && 
		    			map.type != 12 && map.type != 16) {
		    			menucaption.setVisibility(View.VISIBLE);
		    			menucaption.setText(map.caption);
		    		}
		    		else {		    		
			    		menutext = (TextRoboto)convertView.findViewById(R.id.price);
			    		menutext.setText(ConvertToRupiah(map.price));
			    		menutext.setVisibility(View.VISIBLE);
			    		
			    		if (map.baseprice.length() > 0 && !map.baseprice.equals("0") && !map.baseprice.equals(map.price)) {
				    		String coret = ConvertToRupiah(map.baseprice);
							SpannableString content = new SpannableString(coret);
							content.setSpan(new StrikethroughSpan(), 0, coret.length(),
									Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							menucaption.setVisibility(View.VISIBLE);
				    		menucaption.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
							menucaption.setText(content);
			    		}
			    		else menucaption.setVisibility(View.GONE);
		    		}
	    		}
	    	}
	    	else {
		    	// Types 3 and 13 are folder menus and always use the image row layout. Clicking
		    	// one opens its children on this screen.
		    	convertView = li.inflate(R.layout.layout_listscreen2, null);
	    		convertView.setTag(map);
	    		convertView.setOnClickListener(new MenuClickListener());
	    		WebImageView image = (WebImageView)convertView.findViewById(R.id.imageScreen);
	    		TextRoboto menutext = (TextRoboto)convertView.findViewById(R.id.screenCaption);
	    		TextRoboto menucaption = (TextRoboto)convertView.findViewById(R.id.screenDescription);
	    		image.setSavePermanently(true);
	    		image.setImageUrl(IxviLinApp.getIMAGEURL(map.mid));
	    		menutext.setText(map.name);
	    		if (map.type != 10 && 
	    			map.type != 12 && map.type != 16) {
	    			menucaption.setVisibility(View.VISIBLE);
	    			menucaption.setText(map.caption);
	    		}
	    		else {		    		
		    		menutext = (TextRoboto)convertView.findViewById(R.id.price);
		    		menutext.setText(ConvertToRupiah(map.price));
		    		menutext.setVisibility(View.VISIBLE);
		    		
		    		if (map.baseprice.length() > 0 && !map.baseprice.equals("0")  && !map.baseprice.equals(map.price)) {
			    		String coret = ConvertToRupiah(map.baseprice);
			    		SpannableString content = new SpannableString(coret);
			    		content.setSpan(new StrikethroughSpan(), 0, coret.length(),
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			    		menucaption.setVisibility(View.VISIBLE);
			    		menucaption.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			    		menucaption.setText(content);
		    		}
		    		else menucaption.setVisibility(View.GONE);
	    		}
	    	}
	    	
	    	listview.addView(convertView);
	    	// With animation, the next row is added only when this one's slide-in animation ends,
	    	// so rows appear one after another.
	    	if (withanim) {
		    	Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_inright);
			    animation.setAnimationListener(animlisten);
			    convertView.startAnimation(animation);
	    	}
	    	else {
				posmenu++;
				loadMenuList(false);
	    	}
		}
	}
	// adds the next item once the current one has finished animating in
	private Animation.AnimationListener animlisten = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
			posmenu++;
			loadMenuList(true);
        }
        public void onAnimationRepeat(Animation animation) {}
        public void onAnimationStart(Animation animation) {}
    };
    
    @Override
    public void OnLogined() {
		// After a login prompted by Next, the order is sent when a food form is on screen.
		if (foodlist.size()>0) {
			Booked bk = new Booked();
	        bk.execute();
		}
		super.OnLogined();
	}
    
    /**
     * Routes a row click by menu type. Most types open another activity with the item as the
     * "menu" extra. Types 3 and 13 open their children on this screen without the start delay.
     * Types 1, 4 and any unlisted type do nothing.
     */
    private class MenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View convertView) {
			MenuParser.Menu map = (MenuParser.Menu)convertView.getTag();
			if (map.type == 8) {
				Intent i = new Intent(HomeScreenBKP.this, Telcopra1Activity.class);
				i.putExtra("menu", map);
				startActivity(i);
			}
			else if (map.type == 9) {
				Intent i = new Intent(HomeScreenBKP.this, Pascabayar1.class);
				i.putExtra("menu", map);
				startActivity(i);
			}
			else if (map.type == 17) {
				Intent i = new Intent(HomeScreenBKP.this, OtherPayment1.class);
				i.putExtra("menu", map);
				startActivity(i);
			}
			else if (map.type == 18) {
				Intent i = new Intent(HomeScreenBKP.this, ScanPayment1.class);
				i.putExtra("menu", map);
				startActivity(i);
			}
			else if (map.type == 1);
			else if (map.type == 3) {
    			MSakudb database = MSakudb.instance();
    			database.openRead();
    			setMenuList(map, database, true, false);
    			database.close();
			}
			else if (map.type == 4);
			else if (map.type == 6) {
				Intent i = new Intent(HomeScreenBKP.this, TicketActivity.class);
				i.putExtra("menu", map);
				startActivity(i);
			}
			else if (map.type == 5) {
				Intent i = new Intent(HomeScreenBKP.this, Voucher1Activity.class);
				i.putExtra("menu", map);
				startActivity(i);
			}
			else if (map.type == 7) {
				Intent i = new Intent(HomeScreenBKP.this, Prabayar1.class);
				i.putExtra("menu", map);
				startActivity(i);
			}
			else if (map.type == 10) {
				Intent i = new Intent(HomeScreenBKP.this, OnlineShop1.class);
				i.putExtra("menu", map);
				startActivity(i);
			}
			else if (map.type == 11) {
				Intent i = new Intent(HomeScreenBKP.this, Asuransi1.class);
				i.putExtra("menu", map);
				startActivity(i);
			}
			else if (map.type == 12) {
				Intent i = new Intent(HomeScreenBKP.this, Gift1.class);
				i.putExtra("menu", map);
				startActivity(i);
			}
			else if(map.type == 13) {
    			MSakudb database = MSakudb.instance();
    			database.openRead();
    			setMenuList(map, database, true, false);
    			database.close();

    			// Same staleness test as in onStart: the payment field is read as the last fetch
    			// time and compared against action_index seconds.
    			long l = (map.payment != null && map.payment.length() >= 2) ? Long.valueOf(map.payment).longValue(): 0;
    			// refresh from the server when nothing is cached or the cache is older than action_index seconds
    			if (menulist == null || menulist.isEmpty() ||
    				(System.currentTimeMillis() - l) > map.action_index*1000) {
    		        GetSubMenu sub = new GetSubMenu();
    		        sub.execute(map);
        		}
			}
			else if (map.type == 14) {
				Intent i = new Intent(HomeScreenBKP.this, Food1.class);
				i.putExtra("menu", map);
				startActivity(i);
			}
			else if (map.type == 16) {
				Intent i = new Intent(HomeScreenBKP.this, Coupon1.class);
				i.putExtra("menu", map);
				startActivity(i);
			}
			else if (map.type == 15){
				// Repeats the type 15 root handling from onStart for a clicked item: clears its
				// stored submenu, resets outlet and street, then shows a dialog or calls OnOk.
				MSakudb database = MSakudb.instance();
    			database.open();
    			database.deleteSubMenu(map.id);
    			setMenuList (map, database, true, false);
    			database.close();			
				
				IxviLinApp.outletid = "";
				IxviLinApp.streetid = "";
				if (map.caption != null && map.caption.length() > 0 && 
					map.desc != null && map.desc.length() > 0)
					ShowDialogResponDetail(map.caption, map.desc, 8, String.valueOf(8), map.caption);
				else OnOk(String.valueOf(map.type), map.mid, null);
			}
		}
    }
    
	/**
	 * Fetches a menu's children from the server while the progress bar shows. inqSubMenu returns
	 * the menu to use, and a null result skips the update.
	 */
	class GetSubMenu extends AsyncTask<MenuParser.Menu, Void, CheckRegistration> {
		private MenuParser.Menu parent = null;
		private ProgressBar pbar = null;
		protected void onPreExecute() {
			pbar = (ProgressBar) app.findViewById(R.id.progress_bar);
			pbar.setVisibility(View.VISIBLE);
		}
		protected CheckRegistration doInBackground(MenuParser.Menu... params) {
			parent = params[0];
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeScreenBKP.this);
			CheckRegistration get = new CheckRegistration(HomeScreenBKP.this);
			parent = get.inqSubMenu(parent, prefs.getString("session", ""));
			return(get);
		}
		protected void onPostExecute(CheckRegistration get) {
			pbar.setVisibility(View.GONE);
			// The result is applied only if the screen still shows the same mid prefix, so a late
			// reply does not replace a level the user has left.
			if (parent != null && parentmenu != null && 
				isEqualsMID(parent.mid, parentmenu.mid)) {
				if (get.getErrorCode() == 0) {
		    		MSakudb database = MSakudb.instance();
		    		database.openRead();
		    		// Rows animate in only when the level was empty before the fetch; a refresh of
		    		// rows already on screen redraws them without animation.
		    		setMenuList (parent, database, 
		    				     (menulist == null || menulist.isEmpty()), false);
		    		database.close();
				}
				else {
					// The error toast appears only when there is nothing cached to show; otherwise
					// the stale rows stay without comment.
					if (menulist == null || menulist.isEmpty())
						Toast.makeText(HomeScreenBKP.this, get.ErrorMessage()+"\n<ec:"+get.getErrorCode()+">", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Loads the streets of IxviLinApp.outletid. On success the response message is passed to
	 * ShowMapList.
	 */
	class GetStreet extends AsyncTask<Void, Void, CheckRegistration> {
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_loading));
		}
		/**
		 * Sends the session token from default shared preferences, or an empty string if none is
		 * saved.
		 */
		protected CheckRegistration doInBackground(Void... params) {
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeScreenBKP.this);
			CheckRegistration get = new CheckRegistration(HomeScreenBKP.this);
			get.inqStreet(IxviLinApp.outletid, prefs.getString("session", ""));
	        return(get);
		}
		protected void onPostExecute(CheckRegistration get) {
			HideProgressDialog();
			if (get.getErrorCode() == 0) ShowMapList(String.valueOf(0), IxviLinApp.outletid, get.ErrorMessage());
			else ShowDialogRespon(get.ErrorMessage(), get.getErrorCode());
		}
	} 
	
	/**
	 * Submits every food item with a quantity above zero and action "CART", reading amount, skuid
	 * and groupcart from the first entry of its classjson, and stops at the first item that fails.
	 * Outlet and street are sent in extra.
	 */
	class Booked extends AsyncTask<String, Integer, CheckRegistration> {
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}
		protected CheckRegistration doInBackground(String... args) {
			// The extra object is built before the loop and shared by every cart call; a
			// JSONException leaves it partly filled.
			JSONObject extra = null;
	    	try {
	    		extra = new JSONObject();
	    		extra.put("speech", "");
	    		extra.put("outlet_id", IxviLinApp.outletid);
	    		extra.put("street_id", IxviLinApp.streetid);
	    	} catch (JSONException e) {
	    	}
			CheckRegistration booker = new CheckRegistration(HomeScreenBKP.this);
			// Starts as error 2 with the data error message, so the task reports failure when no
			// item has quantity above zero with action "CART" and cart is never called.
			booker.setErrorcode(2);
			booker.SetErrorMessage(getResources().getString(R.string.error_data));
		  	for (int q=0; q<foodlist.size(); q++) {
		  		FoodItem fi = foodlist.get(q);
		  		// Items with quantity 0 or any other action are skipped; action must be non-null.
		  		if (fi.quantity > 0 && fi.menu.action.equals("CART")) {
		  			try {
						JSONArray cls = new JSONArray(fi.menu.classjson);
		  				// Only the first element of the item's classjson array is used; a missing
		  				// key throws and ends the loop with error 2.
		  				JSONObject clsitem = cls.getJSONObject(0);
				        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeScreenBKP.this);
				        booker.cart(prefs.getString("session", ""),
				        			"CART",
								  	MenuParser.TYPES[14], 
								  	"",
									fi.menu.operator,
									clsitem.getString("amount"),
									clsitem.getString("skuid"),
									clsitem.getString("groupcart"),
									fi.quantity, 
									String.valueOf(fi.menu.action_index), 
									"",
									extra);
				        // The loop stops at the first failed cart call, so the items sent before
				        // it stay in the cart.
				        if (booker.getErrorCode() != 0) break;
		  				
					} catch (JSONException e) {
						booker.setErrorcode(2);
						booker.SetErrorMessage(getResources().getString(R.string.error_data));
						break;
					}
		  		}
		  	}
			return(booker);
		}
		protected void onPostExecute(CheckRegistration booking) {
			HideProgressDialog();
			if (booking.getErrorCode() == 0) {
				// On success, a cart count of 0 is raised to 1 so that updateCartCount refreshes
				// the badge, then a dialog offers to view the cart or order more.
				if (IxviLinApp.CARTPAYMENT_COUNT == 0) {
					IxviLinApp.CARTPAYMENT_COUNT = 1;
					updateCartCount();
				}
				ShowDialogConfirm("Sukses", booking.ErrorMessage(), R.string.view_cart, R.string.order_more, String.valueOf(booking.getErrorCode()), "cart");
			}
			else if (booking.getErrorCode() == 107 ||
					booking.getErrorCode() == 118) {
				ShowDialogLogin();
			}
			else ShowDialogRespon(booking.ErrorMessage(), booking.getErrorCode());
		}
	}

	/**
	 * Holds the state of one food row: the menu item, the chosen quantity starting at 0, and the
	 * label that shows it.
	 */
	private class FoodItem {
		MenuParser.Menu menu;
		int quantity;
		TextRoboto qtext;
	}
}
