/*
 * Runs the home screen activity. It shows eight fixed menu tiles backed by rows in the local
 * MSakudb database, a swiping header of promotional menus, and a right side panel listing saved
 * favourites and recent transactions read from the same database. Each tap on a tile, header page
 * or panel action writes header image and title ids into static fields of IxviLinApp, then starts
 * the matching flow activity with the Menu as an extra. Panel rows are added one at a time, each
 * row's slide-in animation ending by adding the next. textlayout and actionlayout track the single
 * expanded row, which both lists and the back key share. A location fix starts a background task
 * that sends device properties through CheckRegistration.
 */
package com.ixvilin.application;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gcm.GCMRegistrar;
import com.ixvilin.application.MenuParser.Menu;
import com.ixvilin.application.service.XmppAddress;
import com.ixvilin.application.xmpp.smack.RosterEntry;
import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.HeaderView;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.utils.ConnectionActivity;
import com.ixvilin.utils.Util;
import com.yelp.android.webimageview.WebImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.util.StringUtils;

public class NewHome_bkp extends ConnectionActivity {

	/**
	 * Shared by every ChatItem to turn a time into a 24-hour hour:minute string in the default
	 * time zone.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

	private TombolRoboto cartbtn = null;
	private TextRoboto cartcnt = null;
	/**
	 * Slot i belongs to MENUID[i], IMGID[i], STRID[i] and layoutmenu[i]. onCreate fills it, and it
	 * stays null when the database has no row for that mid.
	 */
	private Menu[] objmenu = new Menu[8];
	private HeaderView layoutheader = null;
	/**
	 * Index order is 0 topup, 1 pln, 2 pdam, 3 other, 4 game, 5 flower, 6 food, 7 ticket. Tiles 4
	 * and 5 sit inside layoutgameflower and tiles 6 and 7 inside layoutfoodother, so those two
	 * containers are what gets offset and animated.
	 */
	private LinearLayout[] layoutmenu = new LinearLayout[8];
	private LinearLayout layoutgameflower = null;
	private LinearLayout layoutfoodother = null;
	/**
	 * Set once onStart has scheduled the entrance animation, so later starts with an empty header
	 * do not slide the views again.
	 */
	private boolean headeranimated = false;

	/**
	 * Menu ids looked up for the tiles. The order must match IMGID, STRID and layoutmenu, because
	 * the tile click handler indexes all of them with the same tile position.
	 */
	private String[] MENUID = { "4_tab0", "6_tab1", "2009_tab2", "2277_tab3", "8_tab4", "54_tab5",
			"61_tab6", "7_tab7" };
	/**
	 * Header image chosen for each tile, stored in IxviLinApp.imgid before the tile's screen
	 * starts.
	 */
	private int[] IMGID = { R.drawable.head_phone, R.drawable.head_elec, R.drawable.head_water,
			R.drawable.head_other, R.drawable.head_game, R.drawable.head_flower,
			R.drawable.head_food, R.drawable.head_ticket };
	/**
	 * Header title chosen for each tile, stored in IxviLinApp.strid alongside IMGID.
	 */
	private int[] STRID = { R.string.hometopup, R.string.homepln, R.string.homepdam, R.string.homeother, R.string.homegame,
			R.string.homeflower, R.string.homefood, R.string.hometicket };

	private LocationManager locationManager = null;
	private LocationListener locationListener = null;

	private LinearLayout listfav = null;
	private LinearLayout listtrx = null;
	/**
	 * textlayout and actionlayout are the two halves of the one row currently expanded in either
	 * panel list. Both are null when no row is expanded. Clicks, list rebuilds and the back key
	 * reset them.
	 */
	private View textlayout = null;
	private View actionlayout = null;
	/**
	 * Share overlay inside the right menu. It is looked up on the first panel opening, and its tag
	 * holds the text handed to doShare.
	 */
	private View layoutshare = null;
	/**
	 * Favourite star of the most recently expanded transaction row, updated after a successful
	 * favourite insert.
	 */
	private ImageView imagefavorit = null;

	/**
	 * posfav and postrx are the index of the next row each list will add. The refresh methods
	 * reset them to 0 and the animation listeners advance them.
	 */
	private int posfav = 0;
	private ArrayList<RecentFav> favlist = new ArrayList<RecentFav>();
	private int postrx = 0;
	private ArrayList<RecentTrx> trxlist = new ArrayList<RecentTrx>();

	/**
	 * Reads the header menus and inflates one page per menu into the HeaderView. Each page gets
	 * its own row of page dots with the dot at its own index active. For example, with three menus
	 * page 0 shows active, inactive, inactive and page 1 shows inactive, active, inactive. With a
	 * single menu the dots are hidden. Nothing is added when the list is null or empty.
	 */
	private void setMenuHeader() {

		MSakudb db = MSakudb.instance();
		db.open();
		ArrayList<Menu> myheader = MenuParser.getMenusHeader(db);
		// The database is closed before any views are built because the menus are already held in
		// memory.
		db.close();

		if (myheader != null && !myheader.isEmpty()) {
			int pos = 0;
			for (Menu map : myheader) {
				RelativeLayout convertView = (RelativeLayout) LayoutInflater.from(this).inflate(
						R.layout.layout_headerscreen, null);
				WebImageView image = (WebImageView) convertView.findViewById(R.id.imageScreen);
				WebImageView trans = (WebImageView) convertView.findViewById(R.id.imageTrans);
				LinearLayout selector = (LinearLayout) convertView.findViewById(R.id.selector);
				// The Menu is kept as the page tag so HeaderClickListener can read it back on tap.
				convertView.setTag(map);
				convertView.setOnClickListener(new HeaderClickListener());

				image.setSavePermanently(true);
				image.setImageUrl(IxviLinApp.getIMAGESS(map.mid));
				trans.setVisibility(View.VISIBLE);
				trans.setSavePermanently(true);
				// The overlay image URL is cleared and a bundled drawable is shown in its place.
				trans.setImageUrl("");
				trans.setImageResource(R.drawable.test);
				// A discount badge appears only for types 6, 10, 11, 12, 14 and 16, and only when
				// the discount is non-empty and not "0". A discount of "15" shows as "15%" over
				// "off".
				if ((map.type == 10 || map.type == 12 || map.type == 11 || map.type == 14
						|| map.type == 16 || map.type == 6) && map.discount.length() > 0
						&& !map.discount.equals("0")) {
					TextRoboto discount = (TextRoboto) convertView.findViewById(R.id.discount);
					discount.setText(map.discount + "%\noff");
					discount.setVisibility(View.VISIBLE);
				}

				// Dots are only worth showing when there is more than one page.
				if (myheader.size() > 1) {
					selector.setVisibility(View.VISIBLE);
					for (int c = 0; c < myheader.size(); c++) {
						ImageView img = new ImageView(this);
						img.setPadding(4, 4, 4, 4);
						if (c == pos) {
							img.setImageResource(R.drawable.page_active);
						} else {
							img.setImageResource(R.drawable.page_inactive);
						}
						selector.addView(img);
					}
				} else {
					selector.setVisibility(View.GONE);
				}

				layoutheader.addView(convertView);
				pos++;
			}
		}
	}

	/**
	 * Writes the current IxviLinApp imgid and strid into the default preferences under "imgid" and
	 * "strid". commit writes them out before returning.
	 */
	private void saveImageStrId() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("imgid", IxviLinApp.imgid);
		edit.putInt("strid", IxviLinApp.strid);
		edit.commit();
	}

	/**
	 * Auto swipe of the header pauses while the left menu is out and resumes when it closes.
	 */
	@Override
	public void onleftmenu(Boolean out) {
		if (out) {
			layoutheader.stopautoswipe();
		} else {
			layoutheader.startautoswipe();
		}
	}

	/**
	 * Opening the right panel stops the header swipe, wires the share overlay on first use, and
	 * reloads both panel lists from the database on every opening. Closing the panel resumes the
	 * swipe.
	 */
	@Override
	public void onrightmenu(Boolean out) {
		if (out) {
			layoutheader.stopautoswipe();

			// Guarded by the null check, so the overlay and its three labels get listeners only
			// once per activity.
			if (layoutshare == null) {
				layoutshare = rightmenu.findViewById(R.id.layoutshare);
				layoutshare.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						// Any touch on the overlay hides it and consumes the event.
						layoutshare.setVisibility(View.GONE);
						return true;
					}
				});
				LinearLayout labelfacebook = (LinearLayout) rightmenu.findViewById(R.id.labelfacebook);
				labelfacebook.setOnClickListener(new OnClickFacebook());
				LinearLayout labeltwitter = (LinearLayout) rightmenu.findViewById(R.id.labeltwitter);
				labeltwitter.setOnClickListener(new OnClickTwitter());
				LinearLayout labelshare = (LinearLayout) rightmenu.findViewById(R.id.labelshare);
				labelshare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Sharing happens only while the overlay is visible. The text is whatever
						// a reshare handler last put in its tag.
						if (layoutshare != null) {
							if (layoutshare.getVisibility() == View.VISIBLE) {
								layoutshare.setVisibility(View.GONE);
								doShare((String) layoutshare.getTag());
							}
						}
					}
				});
			}

			// Cleared first so that reopening the panel does not duplicate favourites.
			if (favlist.size() > 0)
				favlist.clear();
			MSakudb db = MSakudb.instance();
			db.openRead();
			// Walks every string resource id from hometopup to ticket_fav_label inclusive and uses
			// each string's text as a favourite category. This depends on the ids of those strings
			// forming one consecutive range in R.
			for (int i = R.string.hometopup; i <= R.string.ticket_fav_label; i++) {
				Cursor c1 = db.getfavouritebycategory(getResources().getString(i));
				while (c1.moveToNext()) {
					// Column 2 holds the menu id. A favourite is skipped when the id is empty or
					// when no menu row matches it.
					String mid = c1.getString(2);
					if (mid.length() > 0) {
						Cursor c2 = db.queryMenuByMid(mid);
						if (c2.moveToNext()) {
							RecentFav fav = new RecentFav();
							// Columns 0 and 1 hold the display name and the customer number.
							fav.name = c1.getString(0);
							fav.number = c1.getString(1);
							fav.favMenu = MenuParser.getMenu(c2);
							favlist.add(fav);
						}
						c2.close();
					}
				}
				c1.close();
			}
			refreshfavlist();

			if (trxlist.size() > 0)
				trxlist.clear();
			// Recent rows are read by position: 0 date, 1 type label, 2 amount, 3 share text, 4
			// menu id, 5 customer id, 6 category. Rows with an empty or unknown menu id are
			// dropped.
			Cursor c1 = db.getallrecent();
			while (c1.moveToNext()) {
				String mid = c1.getString(4);
				if (mid.length() > 0) {
					Cursor c2 = db.queryMenuByMid(mid);
					if (c2.moveToNext()) {
						RecentTrx trx = new RecentTrx();
						trx.trxDate = c1.getString(0);
						trx.trxType = c1.getString(1);
						trx.trxAmount = c1.getString(2);
						trx.trxShare = c1.getString(3);
						trx.trxMenu = MenuParser.getMenu(c2);
						trx.trxCustid = c1.getString(5);
						trx.trxCat = c1.getString(6);
						trxlist.add(trx);
					}
					c2.close();
				}
			}
			c1.close();
			db.close();
			refreshtrxlist();
		} else {
			layoutheader.startautoswipe();
		}
	}

	/**
	 * Rebuilds the favourite list view from favlist. It switches between the scroll area and the
	 * empty label, removes the old rows, and restarts the add-one-row chain at index 0.
	 */
	private void refreshfavlist() {
		// The expanded row is forgotten because its views are about to be removed from the list.
		textlayout = null;
		actionlayout = null;
		ScrollView mainscroll = (ScrollView) rightmenu.findViewById(R.id.mainscroll1);
		TextRoboto emptylist = (TextRoboto) rightmenu.findViewById(R.id.emptylist1);
		if (favlist.size() == 0) {
			mainscroll.setVisibility(View.GONE);
			emptylist.setVisibility(View.VISIBLE);
		} else {
			mainscroll.setVisibility(View.VISIBLE);
			emptylist.setVisibility(View.GONE);
		}
		listfav = (LinearLayout) rightmenu.findViewById(R.id.listscreen1);
		if (listfav.getChildCount() > 0)
			listfav.removeAllViews();
		posfav = 0;
		addToFavList();
	}

	/**
	 * When a favourite row finishes sliding in, this listener advances posfav and adds the next
	 * row, so rows appear one after another.
	 */
	private Animation.AnimationListener animlisten1 = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			posfav++;
			addToFavList();
		}
	};

	/**
	 * Adds the row at posfav only and starts its slide-in animation. Once posfav reaches
	 * favlist.size() it does nothing, which ends the chain. With three favourites, rows 0, 1 and 2
	 * are added on successive animation ends, and the call at posfav 3 is a no-op.
	 */
	private void addToFavList() {
		if (posfav < favlist.size()) {
			RecentFav fav = favlist.get(posfav);
			View convertView = LayoutInflater.from(this).inflate(R.layout.layout_listrecent1, null);
			convertView.setTag(fav);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View convertView) {
					RecentFav fav = (RecentFav) convertView.getTag();

					// Collapses whichever row was expanded before, in either list, so that only
					// one row shows its actions at a time.
					if (textlayout != null && actionlayout != null) {
						textlayout.setVisibility(View.VISIBLE);
						actionlayout.setVisibility(View.GONE);
					}
					// The clicked row becomes the expanded row. Its action buttons are rebound on
					// every expand.
					textlayout = convertView.findViewById(R.id.textlayout);
					actionlayout = convertView.findViewById(R.id.actionlayout);
					actionlayout.setVisibility(View.VISIBLE);

					View retrx = actionlayout.findViewById(R.id.retrx);
					retrx.setTag(fav);
					retrx.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each action first collapses the expanded row and clears the shared
							// references, so the back key afterwards acts on the share overlay or
							// the activity.
							if (textlayout != null && actionlayout != null) {
								textlayout.setVisibility(View.VISIBLE);
								actionlayout.setVisibility(View.GONE);
								textlayout = null;
								actionlayout = null;
							}

							RecentFav fav = (RecentFav) v.getTag();
							// The favourite's saved number is reused as the customer id of the new
							// transaction.
							repeatTransaction(fav.favMenu, fav.number);
						}
					});
					View reshare = actionlayout.findViewById(R.id.reshare);
					reshare.setTag(fav);
					reshare.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (textlayout != null && actionlayout != null) {
								textlayout.setVisibility(View.VISIBLE);
								actionlayout.setVisibility(View.GONE);
								textlayout = null;
								actionlayout = null;
							}

							RecentFav fav = (RecentFav) v.getTag();
							// Toggles the share overlay. When it opens, the share text becomes the
							// menu name followed by " via m-saku".
							if (layoutshare.getVisibility() == View.GONE) {
								layoutshare.setVisibility(View.VISIBLE);
								layoutshare.setTag(fav.favMenu.name + " via m-saku");
							} else {
								layoutshare.setVisibility(View.GONE);
							}
						}
					});
				}
			});
			TextRoboto name = (TextRoboto) convertView.findViewById(R.id.name);
			TextRoboto number = (TextRoboto) convertView.findViewById(R.id.number);
			name.setText(fav.name);
			number.setText(fav.number);

			listfav.addView(convertView);

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_inright);
			animation.setAnimationListener(animlisten1);
			convertView.startAnimation(animation);
		}
	}

	/**
	 * Rebuilds the transaction list view from trxlist in the same way refreshfavlist does: toggle
	 * the empty label, clear the rows, restart the chain at index 0.
	 */
	private void refreshtrxlist() {
		textlayout = null;
		actionlayout = null;
		ScrollView mainscroll = (ScrollView) rightmenu.findViewById(R.id.mainscroll2);
		TextRoboto emptylist = (TextRoboto) rightmenu.findViewById(R.id.emptylist2);
		if (trxlist.size() == 0) {
			mainscroll.setVisibility(View.GONE);
			emptylist.setVisibility(View.VISIBLE);
		} else {
			mainscroll.setVisibility(View.VISIBLE);
			emptylist.setVisibility(View.GONE);
		}

		listtrx = (LinearLayout) rightmenu.findViewById(R.id.listscreen2);
		if (listtrx.getChildCount() > 0)
			listtrx.removeAllViews();
		postrx = 0;
		addToTrxList();
	}

	/**
	 * When a transaction row finishes sliding in, this listener advances postrx and adds the next
	 * row.
	 */
	private Animation.AnimationListener animlisten2 = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			postrx++;
			addToTrxList();
		}
	};

	/**
	 * Adds the row at postrx only and animates it in. It does nothing once postrx reaches
	 * trxlist.size().
	 */
	private void addToTrxList() {
		if (postrx < trxlist.size()) {
			RecentTrx trx = trxlist.get(postrx);
			View convertView = LayoutInflater.from(this).inflate(R.layout.layout_listrecent2, null);
			convertView.setTag(trx);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View convertView) {
					RecentTrx trx = (RecentTrx) convertView.getTag();

					if (textlayout != null && actionlayout != null) {
						textlayout.setVisibility(View.VISIBLE);
						actionlayout.setVisibility(View.GONE);
					}
					textlayout = convertView.findViewById(R.id.textlayout);
					actionlayout = convertView.findViewById(R.id.actionlayout);
					actionlayout.setVisibility(View.VISIBLE);

					View refav = actionlayout.findViewById(R.id.refav);
					// Whether the transaction is already a favourite is checked against the
					// database on each expand, by customer id and category.
					MSakudb db = MSakudb.instance();
					db.open();
					boolean exist = db.cekfavourite(trx.trxCustid, trx.trxCat);
					db.close();
					imagefavorit = (ImageView) actionlayout.findViewById(R.id.imgfavorit);
					// An existing favourite shows the filled star, and the favourite action gets
					// no listener.
					if (exist) {
						imagefavorit.setImageResource(R.drawable.ic_quick_fav);
						refav.setOnClickListener(null);
					} else {
						refav.setTag(trx);
						refav.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (textlayout != null && actionlayout != null) {
									textlayout.setVisibility(View.VISIBLE);
									actionlayout.setVisibility(View.GONE);
									textlayout = null;
									actionlayout = null;
								}

								RecentTrx trx = (RecentTrx) v.getTag();
								MSakudb db = MSakudb.instance();
								db.open();
								// A result of zero or more counts as a successful insert. The new
								// favourite is appended to favlist in memory, and the favourite
								// list is rebuilt without rereading the database.
								if (db.insertfavourite(trx.trxMenu.name, trx.trxCustid,
										trx.trxAmount, trx.trxCat, trx.trxMenu.mid) >= 0) {
									imagefavorit.setImageResource(R.drawable.ic_quick_fav);
									// A do-nothing listener is placed on the star itself.
									imagefavorit.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
										}
									});
									RecentFav fav = new RecentFav();
									fav.name = trx.trxMenu.name;
									fav.number = trx.trxCustid;
									fav.favMenu = trx.trxMenu;
									favlist.add(fav);
									refreshfavlist();
								}
								db.close();
							}
						});
					}
					View retrx = actionlayout.findViewById(R.id.retrx);
					retrx.setTag(trx);
					retrx.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (textlayout != null && actionlayout != null) {
								textlayout.setVisibility(View.VISIBLE);
								actionlayout.setVisibility(View.GONE);
								textlayout = null;
								actionlayout = null;
							}

							RecentTrx trx = (RecentTrx) v.getTag();
							repeatTransaction(trx.trxMenu, trx.trxCustid);
						}
					});
					View reshare = actionlayout.findViewById(R.id.reshare);
					reshare.setTag(trx);
					reshare.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (textlayout != null && actionlayout != null) {
								textlayout.setVisibility(View.VISIBLE);
								actionlayout.setVisibility(View.GONE);
								textlayout = null;
								actionlayout = null;
							}

							RecentTrx trx = (RecentTrx) v.getTag();
							if (layoutshare.getVisibility() == View.GONE) {
								layoutshare.setVisibility(View.VISIBLE);
								// The share text comes straight from the transaction's stored
								// share column.
								layoutshare.setTag(trx.trxShare);
							} else {
								layoutshare.setVisibility(View.GONE);
							}
						}
					});
				}
			});
			TextRoboto date = (TextRoboto) convertView.findViewById(R.id.date);
			TextRoboto title = (TextRoboto) convertView.findViewById(R.id.title);
			TextRoboto price = (TextRoboto) convertView.findViewById(R.id.price);
			date.setText(trx.trxDate);
			title.setText(trx.trxType);
			price.setText(trx.trxAmount);

			listtrx.addView(convertView);

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_inright);
			animation.setAnimationListener(animlisten2);
			convertView.startAnimation(animation);
		}
	}

	/**
	 * Reopens the flow for a saved menu with the given customer id. It sets the header image and
	 * title first because the next screen reads them from IxviLinApp.
	 */
	private void repeatTransaction(Menu map, String cid) {
		// Stored before the next screen starts so that it opens with this customer id filled in.
		IxviLinApp.lastTrx.customer_id = cid;
		// Types not matched below start no screen, but the right panel is still toggled at the
		// end.
		if (map.type == 8) {
			IxviLinApp.imgid = R.drawable.head_phone;
			IxviLinApp.strid = R.string.hometopup;
			Intent i = new Intent(NewHome_bkp.this, Telcopra1Activity.class);
			i.putExtra("menu", map);
			startActivity(i);
		} else if (map.type == 9) {
			// Operator names are matched by substring, and PLN is checked before PDAM.
			if (map.operator.contains("PLN")) {
				IxviLinApp.imgid = R.drawable.head_elec;
				IxviLinApp.strid = R.string.homepln;
			}
			else if (map.operator.contains("PDAM")) {
				IxviLinApp.imgid = R.drawable.head_water;
				IxviLinApp.strid = R.string.homepdam;
			} else {
				IxviLinApp.imgid = R.drawable.head_other;
				IxviLinApp.strid = R.string.homeother;
			}
			Intent i = new Intent(NewHome_bkp.this, Pascabayar1.class);
			i.putExtra("menu", map);
			startActivity(i);
		} else if (map.type == 17) {
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent i = new Intent(NewHome_bkp.this, OtherPayment1.class);
			i.putExtra("menu", map);
			startActivity(i);
		} else if (map.type == 18) {
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent i = new Intent(NewHome_bkp.this, ScanPayment1.class);
			i.putExtra("menu", map);
			startActivity(i);
		} else if (map.type == 6) {
			IxviLinApp.imgid = R.drawable.head_ticket;
			IxviLinApp.strid = R.string.hometicket;
			Intent i = new Intent(NewHome_bkp.this, ConcertActivity.class);
			i.putExtra("menu", map);
			startActivity(i);
		} else if (map.type == 5) {
			IxviLinApp.imgid = R.drawable.head_game;
			IxviLinApp.strid = R.string.homegame;
			Intent i = new Intent(NewHome_bkp.this, Voucher1Activity.class);
			i.putExtra("menu", map);
			startActivity(i);
		} else if (map.type == 7) {
			if (map.operator.contains("PLN")) {
				IxviLinApp.imgid = R.drawable.head_elec;
				IxviLinApp.strid = R.string.homepln;
			}
			else {
				IxviLinApp.imgid = R.drawable.head_phone;
				IxviLinApp.strid = R.string.hometopup;
			}

			Intent i = new Intent(NewHome_bkp.this, Prabayar1.class);
			i.putExtra("menu", map);
			startActivity(i);
		} else if (map.type == 10) {
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent i = new Intent(NewHome_bkp.this, OnlineShop2.class);
			i.putExtra("menu", map);
			startActivity(i);
		} else if (map.type == 11) {
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent i = new Intent(NewHome_bkp.this, Asuransi2.class);
			i.putExtra("menu", map);
			startActivity(i);
		} else if (map.type == 12) {
			IxviLinApp.imgid = R.drawable.head_flower;
			IxviLinApp.strid = R.string.homeflower;
			Intent i = new Intent(NewHome_bkp.this, Gift2.class);
			i.putExtra("menu", map);
			startActivity(i);
		} else if (map.type == 16) {
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent i = new Intent(NewHome_bkp.this, Coupon1.class);
			i.putExtra("menu", map);
			startActivity(i);
		}
		// Runs after every branch, so the panel toggles even when no screen started.
		toggleRightMenu();
	}

	/**
	 * Back handling in order: first collapse an expanded panel row, then hide the share overlay,
	 * and only then fall back to the default behaviour.
	 */
	@Override
	public void onBackPressed() {
		if (textlayout != null && actionlayout != null) {
			textlayout.setVisibility(View.VISIBLE);
			actionlayout.setVisibility(View.GONE);
			textlayout = null;
			actionlayout = null;
		} else if (layoutshare != null && layoutshare.getVisibility() == View.VISIBLE) {
			layoutshare.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sidebar layout is set first. Every later lookup goes through app, which holds the
		// inflated content.
		showSideBarMenu(R.layout.newhome);

		cartcnt = (TextRoboto) app.findViewById(R.id.count_notification);
		cartbtn = (TombolRoboto) app.findViewById(R.id.button_notification);
		// Only visible when the cart count is above zero (see onStart). Only the title id is set
		// before the cart list opens.
		cartbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IxviLinApp.strid = R.string.homefood;
				Intent i = new Intent(NewHome_bkp.this, CartList.class);
				startActivity(i);
			}
		});

		layoutheader = (HeaderView) app.findViewById(R.id.viewflipperbanner);
		// Each block starts lower by a staggered offset: 30 for the header, then 60, 90, 120 and
		// 150 for tiles 0 to 3, then 180 and 210 for the two tile pairs. onStart's animation moves
		// each back by exactly the same amount.
		layoutheader.setY(layoutheader.getY() + 30);
		layoutmenu[0] = (LinearLayout) app.findViewById(R.id.topup);
		layoutmenu[0].setY(layoutmenu[0].getY() + 60);
		layoutmenu[1] = (LinearLayout) app.findViewById(R.id.pln);
		layoutmenu[1].setY(layoutmenu[1].getY() + 90);
		layoutmenu[2] = (LinearLayout) app.findViewById(R.id.pdam);
		layoutmenu[2].setY(layoutmenu[2].getY() + 120);
		layoutmenu[3] = (LinearLayout) app.findViewById(R.id.other);
		layoutmenu[3].setY(layoutmenu[3].getY() + 150);
		layoutmenu[4] = (LinearLayout) app.findViewById(R.id.game);
		layoutmenu[5] = (LinearLayout) app.findViewById(R.id.flower);
		layoutgameflower = (LinearLayout) app.findViewById(R.id.gameflower);
		layoutgameflower.setY(layoutgameflower.getY() + 180);
		layoutmenu[6] = (LinearLayout) app.findViewById(R.id.food);
		layoutmenu[7] = (LinearLayout) app.findViewById(R.id.ticket);
		layoutfoodother = (LinearLayout) app.findViewById(R.id.foodticket);
		layoutfoodother.setY(layoutfoodother.getY() + 210);

		MSakudb database = MSakudb.instance();
		database.open();
		// Loads each tile's menu. When no row exists, a placeholder row of type 13 with empty
		// fields is inserted, while objmenu[i] stays null for this session until a tap reloads it.
		for (int i = 0; i < 8; i++) {
			Cursor c = database.queryMenuByMid(MENUID[i]);
			if (c.moveToNext()) {
				objmenu[i] = MenuParser.getMenu(c);
			}
			c.close();
			if (objmenu[i] == null)
				database.insertMenu(0, MENUID[i], "", "", "", 13, "", "", "", "", 0, "",
						"", "", "", "0");

			// The tile index is stored as a string tag and parsed back inside the shared listener.
			layoutmenu[i].setTag(String.valueOf(i));
			layoutmenu[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View convertView) {
					String pos = (String) convertView.getTag();
					int idx = Integer.valueOf(pos);
					// Tile 0 starts a background sub-menu request and opens the chat screen. Every
					// other tile opens HomeScreen with its menu as "rootmenu".
					if (idx == 0) {
						GetSubMenu sub = new GetSubMenu();
						sub.execute(objmenu[idx]);
						// payment is read as a millisecond timestamp of the last request when it
						// has at least two characters, and action_index as an expiry in seconds.
						// Once the expiry has passed, the menu is reread from the database. For
						// example, payment "1000000" with action_index 60 gives an expiry of
						// 60000, so the reread happens once now minus 1000000 exceeds 60000. A
						// null menu gives 0 and 0, so it is always reread. A non-numeric payment
						// of two or more characters makes Long.valueOf throw
						// NumberFormatException.
						long lastrequest = (objmenu[idx] == null || objmenu[idx].payment == null || objmenu[idx].payment
								.length() < 2) ? 0
								: Long.valueOf(objmenu[idx].payment);
						long exprequest = (objmenu[idx] == null) ? 0 : objmenu[idx].action_index * 1000;
						if ((System.currentTimeMillis() - lastrequest) > exprequest) {
							MSakudb database = MSakudb.instance();
							database.open();
							Cursor c = database.queryMenuByMid(MENUID[idx]);
							if (c.moveToNext())
								objmenu[idx] = MenuParser.getMenu(c);
							c.close();
							database.close();
						}

						IxviLinApp.imgid = IMGID[idx];
						IxviLinApp.strid = STRID[idx];
						ChatItem chatdef = new ChatItem("100000001@chat.example", "Chat+m-saku", "CHAT TEST",
								10);
						Intent intent = new Intent(NewHome_bkp.this, ChatTopupActivity.class);
						intent.setData(chatdef.getContactUri());
						startActivity(intent);
						// The chosen header ids are persisted after the screen starts, as they are
						// for the other tiles.
						saveImageStrId();
					} else {
						long lastrequest = (objmenu[idx] == null || objmenu[idx].payment == null || objmenu[idx].payment
								.length() < 2) ? 0
								: Long.valueOf(objmenu[idx].payment);
						long exprequest = (objmenu[idx] == null) ? 0 : objmenu[idx].action_index * 1000;
						if ((System.currentTimeMillis() - lastrequest) > exprequest) {
							MSakudb database = MSakudb.instance();
							database.open();
							Cursor c = database.queryMenuByMid(MENUID[idx]);
							if (c.moveToNext())
								objmenu[idx] = MenuParser.getMenu(c);
							c.close();
							database.close();
						}

						IxviLinApp.imgid = IMGID[idx];
						IxviLinApp.strid = STRID[idx];
						Intent i = new Intent(NewHome_bkp.this, HomeScreen.class);
						i.putExtra("rootmenu", objmenu[idx]);
						startActivity(i);
						saveImageStrId();
					}
				}
			});
		}
		database.close();

		// Updates are requested from both the network and GPS providers with no minimum time or
		// distance. The listener removes itself after its first callback.
		locationListener = new GetLocationListener();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
				locationListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}

	@Override
	protected void onStart() {
		// Each time the screen becomes visible, the per-flow fields on IxviLinApp are reset so
		// that a new flow begins without an outlet, street, menu or customer from the last one.
		super.onStart();

		IxviLinApp.outletid = "";
		IxviLinApp.streetid = "";
		IxviLinApp.lastTrx.menuid = "";
		IxviLinApp.lastTrx.customer_id = "";

		// The cart button and its count appear only when there are pending cart payments.
		if (IxviLinApp.CARTPAYMENT_COUNT > 0) {
			cartbtn.setVisibility(View.VISIBLE);
			cartcnt.setVisibility(View.VISIBLE);
			cartcnt.setText(String.valueOf(IxviLinApp.CARTPAYMENT_COUNT));
		} else {
			cartbtn.setVisibility(View.GONE);
			cartcnt.setVisibility(View.GONE);
		}

		// Header pages are built while the header is still empty, so the header menus are read
		// again on every start until some exist. The entrance animation runs only once.
		if (layoutheader.getChildCount() == 0) {
			Handler mHandler = new Handler();
			// The animation is delayed 200 ms and slides every block back up by its onCreate
			// offset over 1500 ms. At the same time it fades each block to full opacity over 500
			// ms.
			if (!headeranimated) mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DecelerateInterpolator intpolar = new DecelerateInterpolator();
					layoutheader.animate().setInterpolator(intpolar);
					layoutheader.animate().translationYBy(-30).setDuration(1500);
					layoutmenu[0].animate().setInterpolator(intpolar);
					layoutmenu[0].animate().translationYBy(-60).setDuration(1500);
					layoutmenu[1].animate().setInterpolator(intpolar);
					layoutmenu[1].animate().translationYBy(-90).setDuration(1500);
					layoutmenu[2].animate().setInterpolator(intpolar);
					layoutmenu[2].animate().translationYBy(-120).setDuration(1500);
					layoutmenu[3].animate().setInterpolator(intpolar);
					layoutmenu[3].animate().translationYBy(-150).setDuration(1500);
					layoutgameflower.animate().setInterpolator(intpolar);
					layoutgameflower.animate().translationYBy(-180).setDuration(1500);
					layoutfoodother.animate().setInterpolator(intpolar);
					layoutfoodother.animate().translationYBy(-210).setDuration(1500);
					for (View v : new View[] { layoutheader, layoutmenu[0], layoutmenu[1], layoutmenu[2],
							layoutmenu[3], layoutgameflower, layoutfoodother }) {
						ObjectAnimator fade = ObjectAnimator.ofFloat(v, "alpha", 1);
						fade.setInterpolator(intpolar);
						fade.setDuration(500);
						fade.start();
					}
				}
			}, 200L);
			// Set as soon as the animation is scheduled, before it runs, so a quick restart cannot
			// schedule it twice.
			headeranimated = true;

			setMenuHeader();
		}
	}

	@Override
	protected void onResume() {
		// Header swiping runs only while the activity is in the foreground. onPause and onStop
		// stop it again.
		layoutheader.startautoswipe();
		super.onResume();
	}

	@Override
	protected void onPause() {
		layoutheader.stopautoswipe();
		super.onPause();
	}

	@Override
	protected void onStop() {
		layoutheader.stopautoswipe();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener in case no location callback ever arrived to remove it.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * Opens the flow for a tapped header page. The header image is always the promo image, and the
	 * title depends on the menu type. Types 1 and 4, and any type not listed, start nothing, but
	 * the ids are still saved. Compared with repeatTransaction, type 6 opens TicketActivity, types
	 * 10 to 12 open the first screens of their flows, and type 16 opens Coupon1 in both.
	 */
	private class HeaderClickListener implements View.OnClickListener {
		@Override
		public void onClick(View convertView) {
			IxviLinApp.imgid = R.drawable.head_promo;
			Menu map = (Menu) convertView.getTag();

			if (map.type == 8) {
				IxviLinApp.strid = R.string.hometopup;
				Intent i = new Intent(NewHome_bkp.this, Telcopra1Activity.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == 9) {
				if (map.operator.contains("PLN")) {
					IxviLinApp.strid = R.string.homepln;
				}
				else if (map.operator.contains("PDAM")) {
					IxviLinApp.strid = R.string.homepdam;
				} else {
					IxviLinApp.strid = R.string.homeother;
				}
				Intent i = new Intent(NewHome_bkp.this, Pascabayar1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == 17) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(NewHome_bkp.this, OtherPayment1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == 18) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(NewHome_bkp.this, ScanPayment1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == 1) {
				// no screen is opened for this type
			} else if (map.type == 3) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(NewHome_bkp.this, HomeScreen.class);
				i.putExtra("rootmenu", map);
				startActivity(i);
			} else if (map.type == 4) {
				// no screen is opened for this type
			} else if (map.type == 6) {
				IxviLinApp.strid = R.string.hometicket;
				Intent i = new Intent(NewHome_bkp.this, TicketActivity.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == 5) {
				IxviLinApp.strid = R.string.homegame;
				Intent i = new Intent(NewHome_bkp.this, Voucher1Activity.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == 7) {
				if (map.operator.contains("PLN")) {
					IxviLinApp.strid = R.string.homepln;
				} else {
					IxviLinApp.strid = R.string.hometopup;
				}
				Intent i = new Intent(NewHome_bkp.this, Prabayar1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == 10) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(NewHome_bkp.this, OnlineShop1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == 11) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(NewHome_bkp.this, Asuransi1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == 12) {
				IxviLinApp.strid = R.string.homeflower;
				Intent i = new Intent(NewHome_bkp.this, Gift1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == 13) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(NewHome_bkp.this, HomeScreen.class);
				i.putExtra("rootmenu", map);
				startActivity(i);
			} else if (map.type == 14) {
				IxviLinApp.strid = R.string.homefood;
				Intent i = new Intent(NewHome_bkp.this, Food1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == 16) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(NewHome_bkp.this, Coupon1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == 15) {
				IxviLinApp.strid = R.string.homefood;
				Intent i = new Intent(NewHome_bkp.this, HomeScreen.class);
				i.putExtra("rootmenu", map);
				startActivity(i);
			}
			saveImageStrId();
		}
	}

	private class GetLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				IxviLinApp.LATITUDE = (float) location.getLatitude();
				IxviLinApp.LONGITUDE = (float) location.getLongitude();
				PropertiesAsynch getprop = new PropertiesAsynch();
				getprop.execute();
			}
			locationManager.removeUpdates(locationListener);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Requests the sub-menu of the given menu in the background, using the saved "session"
	 * preference or an empty string when none is saved. The returned menu is kept in parent, and
	 * onPostExecute does nothing with the result.
	 */
	class GetSubMenu extends AsyncTask<Menu, Void, CheckRegistration> {

		private Menu parentmenu;
		private Menu parent = null;

		@Override
		protected CheckRegistration doInBackground(Menu... params) {
			parent = params[0];
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(NewHome_bkp.this);
			CheckRegistration get = new CheckRegistration(NewHome_bkp.this);
			parent = get.inqSubMenu(parent, prefs.getString("session", ""));
			return get;
		}

		@Override
		protected void onPostExecute(CheckRegistration get) {
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Gathers the package version, IMSI, IMEI, cell location, the GCM registration id and the last
	 * stored coordinates, then passes them to CheckRegistration.getProperties. When package info
	 * cannot be read, it sends version code 0 and version name "0".
	 */
	class PropertiesAsynch extends AsyncTask<Void, Void, CheckRegistration> {

		private String REG_ID = "";

		@Override
		protected CheckRegistration doInBackground(Void... params) {
			PackageInfo pi = null;
			CheckRegistration get = new CheckRegistration(NewHome_bkp.this);
			final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			try {
				pi = getPackageManager().getPackageInfo(getPackageName(), 1);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if ("ANDROID".equals("ANDROID")) {
				REG_ID = GCMRegistrar.getRegistrationId(getApplicationContext());
			}
			get.getProperties(null, 1, Util.getImsi(NewHome_bkp.this, telephonyManager),
					Util.getImei(telephonyManager), telephonyManager.getCellLocation(),
					(pi != null ? pi.versionCode : 0), (pi != null ? pi.versionName : "0"), REG_ID,
					IxviLinApp.LATITUDE, IxviLinApp.LONGITUDE, null, null);
			return get;
		}
	}

	/**
	 * One favourite as loaded from the database: display name, customer number and the menu it
	 * belongs to.
	 */
	private class RecentFav {
		String name;
		String number;
		Menu favMenu = null;
	}

	/**
	 * One recent transaction. trxShare is the text offered for sharing, and trxCustid with trxCat
	 * identify it when it is checked or saved as a favourite.
	 */
	private class RecentTrx {
		String trxDate;
		String trxType;
		String trxAmount;
		String trxShare;
		Menu trxMenu = null;
		String trxCustid;
		String trxCat;
	}

	/**
	 * flag packs the chat type into its low two bits (PERSONAL 1, MULTI 2, GROUP 3), with PRIVATE
	 * 4 and HAS_NEW 8 as separate bits. For example, PERSONAL | PRIVATE is 5: getType returns 1
	 * and isPrivate returns true.
	 */
	private static class ChatItem {
		static final int MULTI = 2;
		static final int PERSONAL = 1;
		static final int GROUP = 3;
		static final int PRIVATE = 4;
		static final int HAS_NEW = 8;

		private String JID;
		private String name;
		private int flag;
		private String lastmessage;
		private String lastDate;
		private long date;
		private String avatar;

		/**
		 * The address type is ORed into flag as given, then the private bit is added when the
		 * address is private.
		 */
		public ChatItem(XmppAddress c) {
			JID = c.getJid();
			name = c.getName();
			flag = c.getType();
			flag |= (c.isPrivate() ? PRIVATE : 0);
			avatar = "";
		}

		/**
		 * The display name is Smack's parseName of the JID, which is the part before the '@'.
		 */
		public ChatItem(String JID) {
			this.JID = JID;
			name = StringUtils.parseName(JID);
			flag = PERSONAL;
			flag |= PRIVATE;
		}

		/**
		 * date is in seconds and is multiplied by 1000 to get the milliseconds Date expects. The
		 * formatted hour:minute string is cached in lastDate.
		 */
		public ChatItem(String JID, String name, String lastmessage, long date) {
			this.JID = JID;
			this.name = name;
			this.date = date;
			lastDate = dateFormat.format(new Date(date * 1000));
			this.lastmessage = lastmessage;

			flag = PERSONAL | PRIVATE;
		}

		/**
		 * The avatar comes from the roster entry. The item is always personal and private.
		 */
		public ChatItem(RosterEntry r) {
			JID = r.getUser();
			name = r.getName();
			flag = PERSONAL | PRIVATE;
			avatar = r.getAvatarUrl();
		}

		public boolean hasNew() {
			// Checks only the HAS_NEW bit and leaves the type and private bits as they are.
			return (flag & HAS_NEW) == HAS_NEW;
		}

		public void setHasNew(boolean b) {
			// Sets or clears the HAS_NEW bit without touching the other bits.
			if (b)
				flag |= HAS_NEW;
			else
				flag &= ~HAS_NEW;
		}

		public void setLastMessage(String m) {
			lastmessage = m;
		}

		public String getLastMessage() {
			return lastmessage;
		}

		public void setDate(long d) {
			// Recomputes the cached display string so it stays in step with date, which is in
			// seconds.
			date = d;
			lastDate = dateFormat.format(new Date(date * 1000));
		}

		public String getDateString() {
			return lastDate;
		}

		public String getJID() {
			return JID;
		}

		public String getName() {
			return name;
		}

		public String getAvatar() {
			return avatar;
		}

		public int getType() {
			// Masks the two type bits. 0 means no type, and getContactUri treats it like PERSONAL.
			return (flag & 3);
		}

		public boolean isPrivate() {
			return (flag & PRIVATE) == PRIVATE;
		}

		/**
		 * The scheme follows the type: "mucs" for a private MULTI item, "muc" for a public one,
		 * "rtg" for GROUP, and "roster" for anything else. Then comes "://", the JID, and a
		 * URL-encoded name after '/'. The '/' and name are left out when the name is null or
		 * empty.
		 */
		public Uri getContactUri() {
			StringBuffer uri = new StringBuffer();
			if (getType() == MULTI) {
				if (isPrivate())
					uri.append("mucs");
				else
					uri.append("muc");
			} else if (getType() == GROUP) {
				uri.append("rtg");
			} else {
				uri.append("roster");
			}

			uri.append("://");
			uri.append(JID);

			if (name != null && name.length() > 0) {
				uri.append('/');
				// UTF-8 is always supported by the platform, so the catch is not expected to run.
				// If it did, the URI would end in a bare '/'.
				try {
					uri.append(URLEncoder.encode(name, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			return Uri.parse(uri.toString());
		}

		public long getDate() {
			return date;
		}
	}
}
