/*
 * Shows a tree of menus stored in the local database as a scrolling list, one level at a time, and
 * lets the user drill down, go back up, or leave for a per-type screen. setMenuList loads the
 * children of a parent into menulist, resets the screen, and hands off to loadMenuList, which
 * renders rows one by one by index. For directories cached from the server, GetSubMenu refreshes
 * the children when they are missing or stale. Food-order rows keep quantities in foodlist, which
 * Booked sends as cart entries. Outlet and street choices flow through OnOk and GetStreet into
 * shared static fields on IxviLinApp.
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
import android.text.Spannable;
import android.text.SpannableString;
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

import com.ixvilin.application.MenuParser.Menu;
import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.JSonUtil;
import com.ixvilin.utils.LeftSideMenuActivity;
import com.yelp.android.webimageview.WebImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: HomeScreen
 * @Description: Screen Menus
 */
public class HomeScreen extends LeftSideMenuActivity {

	/**
	 * Children of parentmenu as read by setMenuList; loadMenuList renders them in order using
	 * posmenu as the cursor.
	 */
	private ArrayList<Menu> menulist;
	/**
	 * Index of the next row loadMenuList will render; advanced by the animation listener or by the
	 * non-animated recursion, and advanced once more inside the two-per-row food grid.
	 */
	private int posmenu = 0;
	/**
	 * Runs the delayed first render; setMenuList clears its pending callbacks before loading a new
	 * list.
	 */
	private Handler mHandler = new Handler();
	/**
	 * rootmenu comes from the "rootmenu" intent extra and never changes; parentmenu is the menu
	 * whose children are on screen, null until the first setMenuList. Comparing the two with
	 * isEqualsMID decides top-level layout, header icon and back behaviour.
	 */
	private Menu rootmenu = null, parentmenu = null;
	private ScrollView mainscroll = null;
	private LinearLayout listview = null;
	/**
	 * One entry per food-order row currently rendered; cleared on every setMenuList so only the
	 * visible list counts toward an order.
	 */
	private ArrayList<FoodItem> foodlist = new ArrayList<FoodItem>();

	/**
	 * Binds a menu entry to its chosen quantity and the text view showing it, so the plus and
	 * minus handlers can update both from the button's tag alone.
	 */
	private class FoodItem {
		Menu menu;
		int quantity;
		TextRoboto qtext;
	}

	/**
	 * End of animation for parse menu with animation
	 */
	private Animation.AnimationListener animlisten = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// Chains the animated render: when one row finishes sliding in, the next row is built, so
		// rows appear one after another rather than all at once.
		@Override
		public void onAnimationEnd(Animation animation) {
			posmenu++;
			loadMenuList(true);
		}
	};

	/**
	 * Routes a tapped row by the type of the Menu stored in its tag by loadMenuList: most types
	 * open their own activity with the menu as the "menu" extra, while directory types redraw this
	 * screen in place.
	 */
	private class MenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View convertView) {
			Menu map = (Menu) convertView.getTag();
			if (map.type == MenuParser.TYPE_TELCO_VOUCHER) {
				Intent i = new Intent(HomeScreen.this, Telcopra1Activity.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_PASCA_BAYAR) {
				Intent i = new Intent(HomeScreen.this, Pascabayar1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_OTHER_PAYMENT) {
				Intent i = new Intent(HomeScreen.this, OtherPayment1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_SCAN_PAYMENT) {
				Intent i = new Intent(HomeScreen.this, ScanPayment1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_PENDING_PAYMENT) {
			} else if (map.type == MenuParser.TYPE_LIST_DIRECTORY) {
				// A list directory is shown from the local database only, with no server request.
				MSakudb database = MSakudb.instance();
				database.openRead();
				setMenuList(map, database, true, false);
				database.close();
			} else if (map.type == MenuParser.TYPE_CALL_ORDER) {
			} else if (map.type == MenuParser.TYPE_TICKET_ORDER) {
				Intent i = new Intent(HomeScreen.this, TicketActivity.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_GAME_VOUCHER) {
				Intent i = new Intent(HomeScreen.this, Voucher1Activity.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_PRA_BAYAR) {
				Intent i = new Intent(HomeScreen.this, Prabayar1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_ONLINE_SHOP) {
				Intent i = new Intent(HomeScreen.this, OnlineShop1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_INSURANCE) {
				Intent i = new Intent(HomeScreen.this, Asuransi1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_GIFT_ORDER) {
				Intent i = new Intent(HomeScreen.this, Gift1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_SUB_DIRECTORY) {
				MSakudb database = MSakudb.instance();
				database.openRead();
				setMenuList(map, database, true, false);
				database.close();
				// The payment field holds the time in milliseconds of the last fetch, and
				// action_index is the lifetime in seconds. For example, with action_index 300 the
				// children are fetched again once more than 300000 ms have passed; a payment
				// string shorter than 2 characters counts as time 0, so the entry is treated as
				// stale.
				long l = 0;
				if (map.payment != null && map.payment.length() >= 2) {
					l = Long.valueOf(map.payment);
				}
				// menulist now holds the cached children just loaded by setMenuList, so an empty
				// cache also triggers a fetch.
				if (menulist == null
						|| menulist.isEmpty()
						|| System.currentTimeMillis() - l > map.action_index * 1000) {
					GetSubMenu sub = new GetSubMenu();
					sub.execute(map);
				}
			} else if (map.type == MenuParser.TYPE_FOOD_ORDER) {
				Intent i = new Intent(HomeScreen.this, Food1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_KUPON_PROMO) {
				Intent i = new Intent(HomeScreen.this, Coupon1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_FOOD_DIRECTORY) {
				MSakudb database = MSakudb.instance();
				// Opened with open() rather than openRead() because deleteSubMenu writes to the
				// database before the children are re-read.
				database.open();
				database.deleteSubMenu(map.id);
				setMenuList(map, database, true, false);
				database.close();
				// Outlet and street selections from an earlier visit are cleared before a new
				// choice starts through OnOk and GetStreet.
				IxviLinApp.outletid = "";
				IxviLinApp.streetid = "";
				// caption and desc may have been set by loadMenuList's food grid; when both are
				// present, a dialog is shown with code 8, the same code OnOk maps to going back.
				if (map.caption != null && map.caption.length() > 0
						&& map.desc != null && map.desc.length() > 0) {
					ShowDialogResponDetail(map.caption, map.desc, 8, String.valueOf(8), map.caption);
				} else {
					OnOk(String.valueOf(map.type), map.mid, null);					
				}
			}
		}

	}

	/**
	 * Builds the view for menulist[posmenu], picking the layout from context in this order: top
	 * level (same first mid segment as the root) with the normal header, top level with the food
	 * header as a two-cell grid, the "4_tab0" root as a plain text list, directory rows,
	 * food-order rows with a quantity stepper, and everything else. It then appends the view and
	 * continues with the next index. It returns when posmenu reaches the list size. Without
	 * animation it recurses once per row.
	 */
	private void loadMenuList(boolean withanim) {
		if (posmenu < menulist.size()) {
			Menu map = menulist.get(posmenu);
			View convertView = null;
			LayoutInflater li = LayoutInflater.from(this);
			// Main menu
			if (isEqualsMID(rootmenu.mid, parentmenu.mid)
					&& IxviLinApp.imgid != R.drawable.head_promo
					&& IxviLinApp.imgid != R.drawable.head_food) {
				convertView = li.inflate(R.layout.layout_listscreen2, null);
				// Alpha fading down the list: with 4 rows, posmenu 0..3 gives 128, 96, 64 and 32;
				// shifted into the top byte of a black ARGB colour, each row is lighter than the
				// one above.
				int clrbg = (menulist.size() - posmenu) * 128 / menulist.size(); 
				convertView.setTag(map);
				convertView.setOnClickListener(new MenuClickListener());
				convertView.setBackgroundColor(clrbg << 24);
				TextRoboto menutext = (TextRoboto) convertView
						.findViewById(R.id.screenCaption);
				menutext.setText(map.name);
		// Open close restaurant, two per row
			} else if (isEqualsMID(rootmenu.mid, parentmenu.mid)
					&& IxviLinApp.imgid == R.drawable.head_food) {
				convertView = li.inflate(R.layout.layout_listscreen2, null);
				// The first three entries (indexes 0 to 2) are labelled "Tutup" with an
				// opening-hours text and the rest get an empty caption. This changes the shared
				// Menu object, which MenuClickListener's food-directory branch reads to choose
				// between the dialog and OnOk.
				if(posmenu > 2) {
					map.caption = ""; 
				} else {
					map.caption = "Tutup";
					map.desc = "Pemesanan dibuka dari jam 00.00 sampai jam 08.00";
				}
				View itemView = convertView.findViewById(R.id.layout1);
				itemView.setTag(map);
				itemView.setOnClickListener(new MenuClickListener());
				WebImageView image = (WebImageView) itemView
						.findViewById(R.id.imageScreen1);
				image.setSavePermanently(true);
				image.setImageUrl(IxviLinApp.getIMAGESS(map.mid));
				
				TextRoboto menutext = (TextRoboto) itemView
						.findViewById(R.id.screenCaption1);
				menutext.setText(map.name);
				
				TextRoboto marker = (TextRoboto) itemView.findViewById(R.id.openclose1);
				// A non-empty caption darkens the cell and shows the label; otherwise the cell is
				// light and the label is hidden.
				if(map.caption != null && map.caption.length() > 0) {
					LinearLayout translayout = (LinearLayout) itemView.findViewById(R.id.translayout1);
					translayout.setBackgroundColor(getResources().getColor(R.color.darktrans));
					marker.setText(map.caption);
				} else {
					LinearLayout translayout = (LinearLayout) itemView.findViewById(R.id.translayout1);
					translayout.setBackgroundColor(getResources().getColor(R.color.lighttrans));
					marker.setVisibility(View.GONE);
				}
				
				// The second cell takes the following entry by advancing posmenu here, and the
				// caller's usual increment then moves past both. For example, with 3 entries, row
				// one holds indexes 0 and 1 and row two holds index 2 with its second cell hidden.
				if(posmenu+1 < menulist.size()) {
					posmenu++;
					map = menulist.get(posmenu);
					// Uses the already advanced index, so in the second row the entry at index 2
					// is marked closed and the one at index 3 is open.
					if(posmenu > 2) {
						map.caption = "";
					} else {
						map.caption = "Tutup";
						map.desc = "Pemesanan dibuka dari jam 00.00 sampai jam 08.00";
					}
					itemView = convertView.findViewById(R.id.layout2);
					itemView.setTag(map);
					itemView
							.setOnClickListener(new MenuClickListener());
					WebImageView image1 = (WebImageView) itemView
							.findViewById(R.id.imageScreen2);
					image1.setSavePermanently(true);
					image1.setImageUrl(IxviLinApp.getIMAGESS(map.mid));
					
					TextRoboto menutext1 = (TextRoboto) itemView
							.findViewById(R.id.screenCaption2);
					menutext1.setText(map.name);
					
					marker = (TextRoboto) itemView.findViewById(R.id.openclose2);
					if(map.caption != null && map.caption.length() > 0) {
						LinearLayout translayout = (LinearLayout) itemView.findViewById(R.id.translayout2);
						translayout.setBackgroundColor(getResources().getColor(R.color.darktrans));
						marker.setText(map.caption);
					} else {
						LinearLayout translayout = (LinearLayout) itemView.findViewById(R.id.translayout2);
						translayout.setBackgroundColor(getResources().getColor(R.color.lighttrans));
						marker.setVisibility(View.GONE);
					}
				} else {
					itemView = convertView.findViewById(R.id.layout2);
					itemView.setVisibility(View.GONE);
				}
				
			} else if (isEqualsMID(rootmenu.mid, "4_tab0")) {
				convertView = li.inflate(R.layout.layout_listitem, null);
				convertView.setTag(map);
				convertView.setOnClickListener(new MenuClickListener());
				TextRoboto menutext = (TextRoboto) convertView
						.findViewById(R.id.itemtext);
				menutext.setText(map.name);
			} else if (map.type == MenuParser.TYPE_LIST_DIRECTORY
					|| map.type == MenuParser.TYPE_SUB_DIRECTORY) {
				convertView = li.inflate(R.layout.layout_listscreen2, null);
				convertView.setTag(map);
				convertView.setOnClickListener(new MenuClickListener());
				WebImageView image = (WebImageView) convertView
						.findViewById(R.id.imageScreen);
				TextRoboto menutext = (TextRoboto) convertView
						.findViewById(R.id.screenCaption);
				TextRoboto menucaption = (TextRoboto) convertView
						.findViewById(R.id.screenDescription);
				image.setSavePermanently(true);
				image.setImageUrl(IxviLinApp.getIMAGEURL(map.mid));
				menutext.setText(map.name);
				if (map.type == MenuParser.TYPE_ONLINE_SHOP
						|| map.type == MenuParser.TYPE_GIFT_ORDER
						|| map.type == MenuParser.TYPE_KUPON_PROMO) {
					TextRoboto price = (TextRoboto) convertView
							.findViewById(R.id.price);
					price.setText(ConvertToRupiah(map.price));
					price.setVisibility(View.VISIBLE);
					// A struck-through italic old price appears only when baseprice is non-empty,
					// not "0" and differs from price. For example, price "15000" with baseprice
					// "20000" shows 20000 struck out below the price, both formatted by
					// ConvertToRupiah.
					if (map.baseprice.length() > 0
							&& !map.baseprice.equals("0")
							&& !map.baseprice.equals(map.price)) {
						String coret = ConvertToRupiah(map.baseprice);
						SpannableString content = new SpannableString(coret);
						content.setSpan(new StrikethroughSpan(), 0,
								coret.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						menucaption.setVisibility(View.VISIBLE);
						menucaption.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
						menucaption.setText(content);
					} else {
						menucaption.setVisibility(View.GONE);
					}
				} else {
					menucaption.setVisibility(View.VISIBLE);
					menucaption.setText(map.caption);
				}
			} else if (map.type == MenuParser.TYPE_FOOD_ORDER) {
				convertView = li.inflate(R.layout.layout_listscreen4, null);
				convertView.setTag(map);
				convertView.setOnClickListener(new MenuClickListener());
				TextRoboto menutext = (TextRoboto) convertView
						.findViewById(R.id.screenCaption);
				TextRoboto menucaption = (TextRoboto) convertView
						.findViewById(R.id.screenDescription);
				menutext.setText(map.name);
				TextRoboto price = (TextRoboto) convertView
						.findViewById(R.id.price);
				price.setText(ConvertToRupiah(map.price));
				price.setVisibility(View.VISIBLE);
				if (map.baseprice.length() > 0 && !map.baseprice.equals("0")
						&& !map.baseprice.equals(map.price)) {
					String coret = ConvertToRupiah(map.baseprice);
					SpannableString content = new SpannableString(coret);
					content.setSpan(new StrikethroughSpan(), 0, coret.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					menucaption.setVisibility(View.VISIBLE);
					menucaption.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
					menucaption.setText(content);
				} else {
					menucaption.setVisibility(View.GONE);
				}
				
				// The row's FoodItem is shared through the button tags, so each stepper changes
				// only its own row's quantity.
				FoodItem fi = new FoodItem();
				fi.menu = map;
				fi.quantity = 0;
				fi.qtext = (TextRoboto) convertView
						.findViewById(R.id.quantity);
				foodlist.add(fi);
				ImageButton plusbtn = (ImageButton) convertView
						.findViewById(R.id.plusbutton);
				plusbtn.setTag(fi);
				plusbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FoodItem fi = (FoodItem) v.getTag();
						fi.quantity++;
						fi.qtext.setText(String.valueOf(fi.quantity));
					}
				});
				ImageButton minbtn = (ImageButton) convertView
						.findViewById(R.id.minusbutton);
				minbtn.setTag(fi);
				minbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FoodItem fi = (FoodItem) v.getTag();
						fi.quantity--;
						// Quantity is clamped so it never goes below zero.
						if(fi.quantity < 0) fi.quantity = 0;
						fi.qtext.setText(String.valueOf(fi.quantity));
					}
				});
				// The bottom button bar is wired only for the first food row of a list, while it
				// is still hidden; setMenuList hides it again and resets the 100 px bottom padding
				// added here.
				LinearLayout buttonscreen = (LinearLayout) app
						.findViewById(R.id.buttonscreen);
				if (buttonscreen.getVisibility() == View.GONE) {
					buttonscreen.setVisibility(View.VISIBLE);
					listview.setPadding(0, 0, 0, 100);
					TombolRoboto cancel = (TombolRoboto) buttonscreen
							.findViewById(R.id.cancel);
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
					TombolRoboto nextbtn = (TombolRoboto) buttonscreen
							.findViewById(R.id.nextbutton);
					nextbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Adds up every row's quantity; with a total of zero the tap does
							// nothing. Otherwise it needs a network connection and a logged-in
							// user; if login is missing, OnLogined later starts the same
							// submission.
							int quantity=0;
							for(int q=0;q<foodlist.size();q++) {
								FoodItem fi = foodlist.get(q);
								quantity += fi.quantity;
							}
							if(quantity > 0) {
								if (haveNetworkConnection()) {
									SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeScreen.this);
									if (!IxviLinApp.isLogin(prefs)) {
										ShowDialogLogin();
									} else {
										Booked bk = new Booked();
										bk.execute();
									}
								} else {
									ShowDialogRespon(getResources().getString(R.string.error_network), 1);
								}								
							}
						}
					});
				}
			} else {
				convertView = li.inflate(R.layout.layout_listscreen2, null);
				convertView.setTag(map);
				convertView.setOnClickListener(new MenuClickListener());
				WebImageView image = (WebImageView) convertView
						.findViewById(R.id.imageScreen);
				TextRoboto menutext = (TextRoboto) convertView
						.findViewById(R.id.screenCaption);
				TextRoboto menucaption = (TextRoboto) convertView
						.findViewById(R.id.screenDescription);
				image.setSavePermanently(true);
				image.setImageUrl(IxviLinApp.getIMAGEURL(map.mid));
				menutext.setText(map.name);
				if (map.type == MenuParser.TYPE_ONLINE_SHOP
						|| map.type == MenuParser.TYPE_GIFT_ORDER
						|| map.type == MenuParser.TYPE_KUPON_PROMO) {
					TextRoboto price = (TextRoboto) convertView
							.findViewById(R.id.price);
					price.setText(ConvertToRupiah(map.price));
					price.setVisibility(View.VISIBLE);
					if (map.baseprice.length() > 0
							&& !map.baseprice.equals("0")
							&& !map.baseprice.equals(map.price)) {
						String coret = ConvertToRupiah(map.baseprice);
						SpannableString content = new SpannableString(coret);
						content.setSpan(new StrikethroughSpan(), 0,
								coret.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						menucaption.setVisibility(View.VISIBLE);
						menucaption.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
						menucaption.setText(content);
					} else {
						menucaption.setVisibility(View.GONE);
					}
				} else {
					menucaption.setVisibility(View.VISIBLE);
					menucaption.setText(map.caption);
				}
			}
			// The view is attached before the animation starts so that it is on screen while it
			// slides in.
			listview.addView(convertView);
			if (withanim) {
				// Animation for parse menu
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.view_inright);
				animation.setAnimationListener(animlisten);
				convertView.startAnimation(animation);
			} else {
				// Non-animated path: recursion depth equals the number of remaining rows.
				posmenu++;
				loadMenuList(false);
			}
		}
	}

	/**
	 * Makes parent the current level and redraws it. A null parent closes the activity, which is
	 * how onBackPressed leaves when there is no usable ancestor. withanim picks the staggered
	 * render and withdelay postpones its start by 200 ms.
	 */
	private void setMenuList(Menu parent, MSakudb database,
			boolean withanim, boolean withdelay) {
		if (parent == null) {
			finish();
			return;
		}
		// a list set now replaces one whose delayed start is still pending
		mHandler.removeCallbacksAndMessages(null);
		// Reads the children before parentmenu changes, so the icon test below uses the incoming
		// parent.
		menulist = MenuParser.getMenusList(database, parent.id);
		// At top level, except under the promo header, the header button shows the menu icon, or
		// its notification variant when PROMOPAYMENT_COUNT is above zero. Elsewhere it shows a
		// back chevron. The button's click handler in onCreate makes the same test.
		if (isEqualsMID(rootmenu.mid, parent.mid)
				&& IxviLinApp.imgid != R.drawable.head_promo) {
			if (IxviLinApp.PROMOPAYMENT_COUNT > 0) {
				btnSlide.setImageResource(R.drawable.ic_head_menunotif);
			} else {
				btnSlide.setImageResource(R.drawable.ic_head_menu);
			}
		} else {
			btnSlide.setImageResource(R.drawable.ic_head_chevron);
		}
		// parentmenu must be set before loadMenuList runs, because its layout choice compares
		// against it.
		parentmenu = parent;
		// Both top-level cases use bg_main; every deeper level gets a plain white background.
		if (isEqualsMID(rootmenu.mid, parentmenu.mid)
				&& IxviLinApp.imgid != R.drawable.head_promo
				&& IxviLinApp.imgid != R.drawable.head_food) {
			mainscroll.setBackgroundResource(R.drawable.bg_main);
		} else if(isEqualsMID(rootmenu.mid, parentmenu.mid)
				&& IxviLinApp.imgid == R.drawable.head_food) {
			mainscroll.setBackgroundResource(R.drawable.bg_main);
		} else {
			mainscroll.setBackgroundColor(Color.WHITE);
		}
		
		LinearLayout buttonscreen = (LinearLayout) app
				.findViewById(R.id.buttonscreen);
		buttonscreen.setVisibility(View.GONE);
		// Dropping the old FoodItems keeps rows that are no longer on screen out of the order
		// total and out of Booked.
		foodlist.clear();
		listview.setPadding(0, 0, 0, 0);
		if (listview.getChildCount() > 0) {
			listview.removeAllViews();
		}
		// An empty list leaves the screen blank; the caller may still start GetSubMenu to fill it.
		if (menulist != null && !menulist.isEmpty()) {
			mainscroll.fullScroll(View.FOCUS_UP);
			if (withanim) {
				if (withdelay) {
					mHandler.postDelayed(new Runnable() {
						public void run() {
							posmenu = 0;
							loadMenuList(true);
						}
					}, 200);
				} else {
					posmenu = 0;
					loadMenuList(true);
				}
			} else {
				posmenu = 0;
				loadMenuList(false);
			}
		}
	}

	/**
	 * Fetches a directory's children from the server with the stored "session" preference, showing
	 * the progress bar meanwhile, then redraws the list from the database.
	 */
	class GetSubMenu extends AsyncTask<Menu, Void, CheckRegistration> {
		private Menu parent = null;
		private ProgressBar pbar = null;

		@Override
		protected void onPreExecute() {
			pbar = (ProgressBar) app.findViewById(R.id.progress_bar);
			pbar.setVisibility(View.VISIBLE);
		}

		protected CheckRegistration doInBackground(Menu... params) {
			parent = params[0];
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(HomeScreen.this);
			CheckRegistration get = new CheckRegistration(HomeScreen.this);
			// parent is replaced by what inqSubMenu returns; a null result makes onPostExecute
			// skip the update.
			parent = get.inqSubMenu(parent, prefs.getString("session", ""));
			return get;
		}

		protected void onPostExecute(CheckRegistration get) {
			pbar.setVisibility(View.GONE);
			// Applies the result only if the user is still under the same menu. isEqualsMID
			// compares just the text before the first underscore, so "001_01" and "001_05" count
			// as the same.
			if (parent != null && parentmenu != null
					&& isEqualsMID(parent.mid, parentmenu.mid)) {
				if (get.getErrorCode() == 0) {
					MSakudb database = MSakudb.instance();
					database.openRead();
					// Animates only if nothing was shown before the fetch, so a list already drawn
					// from the cache is redrawn without replaying the slide-in.
					setMenuList(parent, database, menulist == null
							|| menulist.isEmpty(), false);
					database.close();
				} else {
					// When a cached list is already on screen, a failed refresh is silent; only an
					// empty screen gets the error toast with its code.
					if (menulist == null || menulist.isEmpty()) {
						Toast.makeText(
								HomeScreen.this,
								get.ErrorMessage() + "\n<ec:"
										+ get.getErrorCode() + ">",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Sends each food row with a positive quantity and action "CART" to the cart service, one call
	 * per row, and returns the last result.
	 */
	class Booked extends AsyncTask<String, Integer, CheckRegistration> {
		@Override
		protected CheckRegistration doInBackground(String... args) {			
			// The outlet and street chosen through OnOk go with every cart call as extra JSON.
			JSONObject extra = null;
			try {
				extra = new JSONObject();
				extra.put("speech", "");
				extra.put("outlet_id", IxviLinApp.outletid);
				extra.put("street_id", IxviLinApp.streetid);
			} catch (JSONException e) {	}

			CheckRegistration booker = new CheckRegistration(HomeScreen.this);
			// Starts as error 2 so that, if no row qualifies, the caller sees the error_data
			// message rather than success.
			booker.setErrorcode(2);
			booker.SetErrorMessage(getResources().getString(R.string.error_data));
			
			for(int q=0;q<foodlist.size();q++) {
				FoodItem fi = foodlist.get(q);
				if (fi.quantity > 0) {
					if (fi.menu.action.equals("CART")) {
						try {
							// Cart details come from the first object of the item's classjson
							// array: amount, skuid and groupcart.
							JSONArray cls = new JSONArray(fi.menu.classjson);
							JSONObject clsitem = cls.getJSONObject(0);
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeScreen.this);
							booker.cart(prefs.getString("session", ""),
									"CART", MenuParser.TYPES[14], "", fi.menu.operator, 
									clsitem.getString("amount"),
									clsitem.getString("skuid"), 
									clsitem.getString("groupcart"),
									fi.quantity, String.valueOf(fi.menu.action_index), "", extra);							
							// Stops at the first failed call; rows sent before it stay in the
							// cart.
							if (booker.getErrorCode() != 0) break;
						} catch (JSONException e) {
							booker.setErrorcode(2);
							booker.SetErrorMessage(getResources().getString(R.string.error_data));
							break;
						}
					}
				}
			}
			return booker;
		}

		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_requesting));
		}

		@Override
		protected void onPostExecute(CheckRegistration booking) {
			HideProgressDialog();
			if (booking.getErrorCode() == 0) {
				// The cart badge is raised from 0 to 1 on the first success; a non-zero count is
				// left as is.
				if (IxviLinApp.CARTPAYMENT_COUNT == 0) {
					IxviLinApp.CARTPAYMENT_COUNT = 1;
					updateCartCount();
				}
				ShowDialogConfirm("Sukses", booking.ErrorMessage(), R.string.view_cart, R.string.order_more, String.valueOf(booking.getErrorCode()), "cart");
			} else if (booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1
					|| booking.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2) {
				ShowDialogLogin();
			} else {
				ShowDialogRespon(booking.ErrorMessage(), booking.getErrorCode());
			}
		}
	}	
	
	/**
	 * Resubmits the pending order after a login started from the next button or a session error.
	 * Any food rows on screen trigger it; if every quantity is zero, Booked reports the error_data
	 * message.
	 */
	@Override
	public void OnLogined() {
		if (foodlist.size() > 0) {
			Booked bk = new Booked();
			bk.execute();
		}
		super.OnLogined();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// First start: the root's type decides how the first level loads, and each load is delayed
		// by 200 ms before animating. Root types other than the three directories close the
		// screen.
		if (parentmenu == null) {
			if (rootmenu == null) {
				finish();
			} else {
				if (rootmenu.type == MenuParser.TYPE_FOOD_DIRECTORY) {
					MSakudb database = MSakudb.instance();
					database.open();
					database.deleteSubMenu(rootmenu.id);
					setMenuList(rootmenu, database, true, true);
					database.close();
					IxviLinApp.outletid = "";
					IxviLinApp.streetid = "";
					if (rootmenu.caption != null && rootmenu.caption.length() > 0
							&& rootmenu.desc != null && rootmenu.desc.length() > 0) {
						ShowDialogResponDetail(rootmenu.caption, rootmenu.desc, 8, String.valueOf(8), rootmenu.caption);
					} else {
						OnOk(String.valueOf(rootmenu.type), rootmenu.mid, null);					
					}
				} else if (rootmenu.type == MenuParser.TYPE_LIST_DIRECTORY) {
					MSakudb database = MSakudb.instance();
					database.openRead();
					setMenuList(rootmenu, database, true, true);
					database.close();
				} else if (rootmenu.type == MenuParser.TYPE_SUB_DIRECTORY) {
					MSakudb database = MSakudb.instance();
					database.openRead();
					setMenuList(rootmenu, database, true, true);
					database.close();
					long l = 0;
					if (rootmenu.payment != null && rootmenu.payment.length() >= 2) {
						l = Long.valueOf(rootmenu.payment);
					}
					if (menulist == null
							|| menulist.isEmpty()
							|| System.currentTimeMillis() - l > rootmenu.action_index * 1000) {
						GetSubMenu sub = new GetSubMenu();
						sub.execute(rootmenu);
					}
				} else {
					finish();
				}
			}
		} else {
			// Returning to the screen: a list already on screen is kept and only the header icon
			// is refreshed, because PROMOPAYMENT_COUNT may have changed meanwhile. An empty list
			// is reloaded without animation.
			if (menulist != null && !menulist.isEmpty()) {
				if (isEqualsMID(rootmenu.mid, parentmenu.mid)
						&& IxviLinApp.imgid != R.drawable.head_promo) {
					if (IxviLinApp.PROMOPAYMENT_COUNT > 0) {
						btnSlide.setImageResource(R.drawable.ic_head_menunotif);
					} else {
						btnSlide.setImageResource(R.drawable.ic_head_menu);
					}
				} else {
					btnSlide.setImageResource(R.drawable.ic_head_chevron);
				}
			} else {
				MSakudb database = MSakudb.instance();
				database.openRead();
				setMenuList(parentmenu, database, false, false);
				database.close();
			}
		}
	}

	/**
	 * Sets up the side-menu layout and header from IxviLinApp.imgid and strid; imgid also steers
	 * the layout choices in setMenuList and loadMenuList.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showSideBarMenu(R.layout.mainscreen);
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
		imgheader.setImageResource(IxviLinApp.imgid);
		TextRoboto titleheader = (TextRoboto) tabBar
				.findViewById(R.id.titleheader);
		titleheader.setText(IxviLinApp.strid);
		// rootmenu must be set here, before onStart reads it.
		rootmenu = (Menu) getIntent().getExtras().get("rootmenu");
		btnSlide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same top-level test as setMenuList's icon choice, so the menu icon
				// toggles the side menu and the chevron goes back.
				if (isEqualsMID(rootmenu.mid, parentmenu.mid)
						&& IxviLinApp.imgid != R.drawable.head_promo) {
					toggleLeftMenu();
				} else {
					onBackPressed();
				}
			}
		});
		mainscroll = (ScrollView) app.findViewById(R.id.mainscroll);
		listview = (LinearLayout) app.findViewById(R.id.listscreen);
	}

	/**
	 * At top level the activity closes normally. Deeper, it redraws the parent of the current
	 * level, found by id with queryMenuRoot. A parent id of 0, no matching row, or a parent of
	 * pending-payment or promo-directory type leaves m null, and setMenuList then closes the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		if (isEqualsMID(rootmenu.mid, parentmenu.mid)) {
			super.onBackPressed();
		} else {
			MSakudb database = MSakudb.instance();
			database.openRead();
			Menu m = null;
			if (parentmenu.parent != 0) {
				Cursor c = database.queryMenuRoot(parentmenu.parent);
				if (c.moveToNext()) {
					m = MenuParser.getMenu(c);
					if (m.type == MenuParser.TYPE_PENDING_PAYMENT
							|| m.type == MenuParser.TYPE_PROMO_DIRECTORY) {
						m = null;
					}
				}
				// Closed in every case where a query ran, including when no row matched.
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
		if (type != null && type.length() > 0 && mid != null && mid.length() > 0) {
			if (Integer.parseInt(type) == 15) {
				IxviLinApp.outletid = mid;
				GetStreet gs = new GetStreet();
				gs.execute();
			} else if (Integer.parseInt(type) == 0) {
				if (foodlist.size() > 0) {
					IxviLinApp.showhome = 3;
					finish();
				} else {
					// Stores the street id, then looks up the outlet's street list in the database
					// (a JSON array in column 1) to find the entry whose st_id matches and take
					// its ot_id as the outlet. If nothing matches, the outlet id is unchanged. It
					// then refetches the current level's children for the chosen street.
					IxviLinApp.streetid = mid;
					MSakudb db = MSakudb.instance();
					db.openRead();
					Cursor c = db.getstreets(IxviLinApp.outletid);
					if (c.moveToNext()) {
						try {
							JSONArray cls = new JSONArray(c.getString(1));
							for (int i = 0; i < cls.length(); i++) {
								JSONObject clsitem = cls.getJSONObject(i);
								String ids = JSonUtil.getString(clsitem, "st_id", "");
								if (ids.equals(IxviLinApp.streetid)) {
									IxviLinApp.outletid = JSonUtil.getString(clsitem, "ot_id", "");
									break;
								}
							}
						} catch (JSONException e) { }
					}
					c.close();
					db.close();
					GetSubMenu sub = new GetSubMenu();
					sub.execute(parentmenu);
				}
			} else if((Integer.parseInt(type) == 8)) {
				onBackPressed();
			}
		} else {
			onBackPressed();
		}
		super.OnOk(type, mid, extra);
	}

	/**
	 * Loads the streets of IxviLinApp.outletid behind a progress dialog and, on success, shows
	 * them with ShowMapList.
	 */
	class GetStreet extends AsyncTask<Void, Void, CheckRegistration> {
		@Override
		protected void onPreExecute() {
			ShowProgressDialog(getResources().getString(R.string.str_loading));
		}

		protected CheckRegistration doInBackground(Void... params) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(HomeScreen.this);
			CheckRegistration get = new CheckRegistration(HomeScreen.this);
			get.inqStreet(IxviLinApp.outletid, prefs.getString("session", ""));
			return get;
		}

		protected void onPostExecute(CheckRegistration get) {
			HideProgressDialog();
			if (get.getErrorCode() == 0) {
				// Type "0" is the code OnOk treats as a street selection; on success the text
				// returned by ErrorMessage is passed as the list content.
				ShowMapList(String.valueOf(0), IxviLinApp.outletid, get.ErrorMessage());
			} else {
				ShowDialogRespon(get.ErrorMessage(), get.getErrorCode());
			}
		}
	}

	/**
	 * mid menu (001_01_002) parent = 001
	 * 
	 * @Title: isEqualsMID
	 * @Description: check parent and root
	 */
	private boolean isEqualsMID(String mid1, String mid2) {
		// Compares only the first "_"-separated segment: "001_01_002" and "001" are equal, and a
		// mid with no underscore is compared whole.
		String[] split1 = mid1.split("_");
		String[] split2 = mid2.split("_");
		return split1[0].equals(split2[0]);
	}
}
