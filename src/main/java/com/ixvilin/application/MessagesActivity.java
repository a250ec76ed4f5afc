/*
 * Runs the home screen, which shows a promotional banner header, a list of open chats and a
 * right-hand menu of saved favourites and recent transactions. onStart builds the banners from the
 * local database the first time the header is empty. onServiceConnected logs in over HTTP when the
 * chat service is disconnected, joins four per-user rooms and rebuilds listChatHistory from open
 * chats, rooms and stored groups. onChatMessage then updates that list, and MessageListAdapter
 * draws it. Opening the right menu reloads favourites and transactions from the database, and each
 * row's slide-in animation adds the next row. The first location fix is stored in IxviLinApp and
 * sent with device properties from a background task.
 */
package com.ixvilin.application;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.ixvilin.application.MenuParser.Menu;
import com.ixvilin.application.provider.RostersStore;
import com.ixvilin.application.service.IChat;
import com.ixvilin.application.service.IChatManager;
import com.ixvilin.application.service.IChatMulti;
import com.ixvilin.application.service.IHttpListener;
import com.ixvilin.application.service.IHttpService;
import com.ixvilin.application.service.IRoster;
import com.ixvilin.application.service.MessageParcel;
import com.ixvilin.application.service.XmppAddress;
import com.ixvilin.application.util.JSonUtil;
import com.ixvilin.application.view.OnSwipeTouchListener;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * Uses members it does not declare, such as binder, app, rightmenu, showSideBarMenu,
 * toggleRightMenu, doShare and restartbinderauto, so they are inherited. Besides handling its own
 * list clicks, it overrides that parent's service, XMPP and side-menu callbacks.
 */
public class MessagesActivity extends ConnectionActivity implements
		OnItemClickListener {
	private static final String TAG = "MessagesActivity";

	/**
	 * Shared by every ChatItem to format last-message times as hours and minutes. ChatItem
	 * multiplies its stored seconds by 1000 before formatting.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

	private ListView chatlistView;
	/**
	 * Reads listChatHistory directly. Any change to that list has to be followed by
	 * notifyDataSetChanged on the UI thread, or the ListView shows stale rows.
	 */
	private final MessageListAdapter mAdapterChatList = new MessageListAdapter();
	/**
	 * Looked up by JID only to title the context menu of private chat items.
	 */
	private Map<String, String> namePrivateChat = new HashMap<String, String>();

	private LayoutInflater mInflater;
	private ChatItem selectedChatItem;

	/**
	 * Visible only while listChatHistory is empty, as decided in updateLayout.
	 */
	private View welcomeLayout;

	/**
	 * Set in onServiceConnected and set to null on pause, stop and service disconnect.
	 * onChatMessage and DeleteListener call through it.
	 */
	private IChatManager mChatManager;

	/**
	 * Sole backing list of the chat adapter. It is rebuilt in onServiceConnected, appended in
	 * onChatMessage and shortened in DeleteListener, and updateLayout keeps it sorted newest
	 * first.
	 */
	private List<ChatItem> listChatHistory;

	/**
	 * Containers in the right menu that receive the favourite rows and the transaction rows. They
	 * are looked up again on every refresh.
	 */
	private LinearLayout listfav;
	private LinearLayout listtrx;

	/**
	 * Counts disconnects reported with error 1 and is reset to zero when XMPP connects.
	 */
	private int try_connect = 0;

	/**
	 * Becomes true after a successful HTTP login reply, so later service connections do not log in
	 * again.
	 */
	private boolean httplogin = false;
	/**
	 * Makes sure the header slide-in is posted at most once per activity instance, even when
	 * banner loading is retried on a later start.
	 */
	private boolean headeranimated = false;

	/**
	 * One listener serves every row's delete button. The row's ChatItem reaches it through the
	 * button's tag.
	 */
	private DeleteListener deleteListener = new DeleteListener();
	private ArrayList<ChatItem> contacts = null;
	
	private TombolRoboto cartbtn = null;
	private TextRoboto cartcnt = null;

	private Menu[] objmenu = new Menu[8];
	private HeaderView layoutheader = null;
	private LinearLayout layoutgameflower = null;
	private LinearLayout layoutfoodother = null;

	/**
	 * MENUID, IMGID and STRID each hold eight entries in the same order. For example, index 4
	 * pairs "8_tab4" with head_game and homegame.
	 */
	private String[] MENUID = new String[] {
			"4_tab0",
			"6_tab1",
			"2009_tab2",
			"2277_tab3",
			"8_tab4",
			"54_tab5",
			"61_tab6",
			"7_tab7" };
	
	private int[] IMGID = new int[] {
			R.drawable.head_phone,
			R.drawable.head_elec,
			R.drawable.head_water,
			R.drawable.head_other,
			R.drawable.head_game,
			R.drawable.head_flower,
			R.drawable.head_food,
			R.drawable.head_ticket };
	
	private int[] STRID = new int[] {
			R.string.hometopup,
			R.string.homepln,
			R.string.homepdam,
			R.string.homeother,
			R.string.homegame,
			R.string.homeflower,
			R.string.homefood,
			R.string.hometicket };

	/**
	 * Registered for both network and GPS updates in updateheaderbaner. Updates are removed after
	 * the first fix and again in onDestroy.
	 */
	private LocationManager locationManager = null;
	private LocationListener locationListener = null;

	/**
	 * Text part and action panel of the one right-menu row whose actions are open, or null when
	 * none is open. Opening a row closes the previous one, and onBackPressed closes it first.
	 */
	private View textlayout = null;
	private View actionlayout = null;
	
	/**
	 * Index of the next favourite row to add. It is reset to 0 by refreshfavlist and advanced by
	 * animlisten1.
	 */
	private int posfav = 0;
	private ArrayList<RecentFav> favlist = new ArrayList<RecentFav>();
	/**
	 * Index of the next transaction row to add, managed in the same way by refreshtrxlist and
	 * animlisten2.
	 */
	private int postrx = 0;
	private ArrayList<RecentTrx> trxlist = new ArrayList<RecentTrx>();

	/**
	 * Chains favourite rows: when one row's slide-in ends, the next is added. With three
	 * favourites, three animations run one after another and posfav ends at 3.
	 */
	private Animation.AnimationListener animlisten1 = new Animation.AnimationListener(){
		@Override
		public void onAnimationEnd(Animation arg0) {
			posfav++;
			addToFavList();
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	};

	/**
	 * Same chaining for transaction rows, driven by postrx.
	 */
	private Animation.AnimationListener animlisten2 = new Animation.AnimationListener(){
		@Override
		public void onAnimationEnd(Animation arg0) {
			postrx++;
			addToTrxList();
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	};

	/**
	 * Builds one banner view per header menu read from the database and adds it to layoutheader.
	 * With no header menus, nothing is added, so onStart tries again on the next start.
	 */
	private void setMenuHeader() {
		// set image banner
		MSakudb db = MSakudb.instance();
		// The database is opened only for this read and closed before any view work.
		db.open();
		final ArrayList<Menu> myheader = MenuParser
				.getMenusHeader(db);
		db.close();
		if (myheader != null && !myheader.isEmpty()) {
			for (int pos = 0; pos < myheader.size(); pos++) {
				final Menu map = (myheader
						.get(pos));

				RelativeLayout convertView = (RelativeLayout) LayoutInflater
						.from(this).inflate(R.layout.layout_headerscreen, null);
				WebImageView image = (WebImageView) convertView
						.findViewById(R.id.imageScreen);
				LinearLayout selector = (LinearLayout) convertView
						.findViewById(R.id.selector);
				// The Menu in the tag is what HeaderClickListener reads to decide which screen to
				// open.
				convertView.setTag(map);

				convertView.setOnClickListener(new HeaderClickListener());

				image.setSavePermanently(true);

				// The banner image URL comes from the app class and is keyed by the menu id.
				image.setImageUrl(IxviLinApp.getIMAGESS(map.mid));

				// A discount badge appears only for the shop, gift, insurance, food, coupon and
				// ticket types, and only when the discount is non-empty and not "0". A discount of
				// "15" shows as "15%" over "off".
				if ((map.type == MenuParser.TYPE_ONLINE_SHOP || map.type == MenuParser.TYPE_GIFT_ORDER
						 || map.type == MenuParser.TYPE_INSURANCE
						|| map.type == MenuParser.TYPE_FOOD_ORDER
						|| map.type == MenuParser.TYPE_KUPON_PROMO || map.type == MenuParser.TYPE_TICKET_ORDER)
						&& map.discount.length() > 0
						&& !map.discount.equals("0")) {
					TextRoboto discount = (TextRoboto) convertView
							.findViewById(R.id.discount);
					discount.setText(map.discount + "%\noff");
					discount.setVisibility(View.VISIBLE);
				}

				// Page dots are drawn only when there are at least two banners. Each banner gets
				// its own full row of dots, with the dot at its own position active; with three
				// banners, the second shows inactive, active, inactive.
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

				// A new listener replaces the header's touch listener on every pass, so the
				// listener from the final banner is the one that stays. Both swipe callbacks
				// return false.
				OnSwipeTouchListener swipeListener = new OnSwipeTouchListener(
						layoutheader.getContext()) {
					@Override
					public boolean onSwipeRight() {
						return false;
					}

					@Override
					public boolean onSwipeLeft() {
						return false;
					}
				};

				layoutheader.setOnTouchListener(swipeListener);
			}
		}
	}
	
	/**
	 * Writes the global header image and title ids to the default preferences. commit writes
	 * synchronously on the calling thread.
	 */
	private void saveImageStrId() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("imgid", IxviLinApp.imgid);
		edit.putInt("strid", IxviLinApp.strid);
		edit.commit();
	}

	/**
	 * Banner auto-swiping pauses while the left menu is out and resumes when it closes.
	 */
	@Override
	public void onleftmenu(Boolean out) {
		if(out){
			layoutheader.stopautoswipe();
		}else{
			layoutheader.startautoswipe();
		}
	}

	private View layoutshare = null;
	private ImageView imagefavorit = null;
	/**
	 * On opening, stops banner swiping, wires the share panel the first time, and reloads
	 * favourites and recent transactions from the database on every opening. On closing, it only
	 * resumes swiping.
	 */
	@Override
	public void onrightmenu(Boolean out) {
		if(out){
			layoutheader.stopautoswipe();

			// Listener wiring happens only once, because layoutshare stays non-null afterwards.
			if(layoutshare == null){
				layoutshare = rightmenu.findViewById(R.id.layoutshare);
				// Any touch on the share overlay hides it and consumes the event, so it does not
				// reach views underneath.
				layoutshare.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						layoutshare.setVisibility(View.GONE);
						return true;
					}
				});
				LinearLayout labelfacebook = (LinearLayout)rightmenu.findViewById(R.id.labelfacebook);
				labelfacebook.setOnClickListener(new OnClickFacebook());
				LinearLayout labeltwitter = (LinearLayout)rightmenu.findViewById(R.id.labeltwitter);
				labeltwitter.setOnClickListener(new OnClickTwitter());
				LinearLayout labelshare = (LinearLayout)rightmenu.findViewById(R.id.labelshare);
				labelshare.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Acts only while the panel is shown. It shares the text a reshare button
						// left in the panel's tag.
						if(layoutshare != null && layoutshare.getVisibility() == View.VISIBLE){
							layoutshare.setVisibility(View.GONE);
							String jdata = (String)layoutshare.getTag();
							doShare(jdata);
						}
					}
				});
			}
			
			//set favorite data
			if(favlist.size()>0) favlist.clear();
			// One read-only connection serves both the favourites loop and the transactions loop
			// and is closed after both.
			MSakudb db = MSakudb.instance();
			db.openRead();
			// Each category string that purchases save favourites under is used as a favourite
			// category name.
			for(int i : new int[] { R.string.hometopup, R.string.homepln, R.string.homepdam, R.string.homeother, R.string.homegame, R.string.homeflower, R.string.homefood, R.string.hometicket }){
				// Favourite cursor columns are 0 name, 1 number, 2 menu id. Rows with an empty
				// menu id, or an id that matches no stored menu, are skipped.
				Cursor c1 = db.getfavouritebycategory(getResources().getString(i));
				while(c1.moveToNext()){
					String mid = c1.getString(2);
					if(mid.length()>0){
						Cursor c2 = db.queryMenuByMid(mid);
						if (c2.moveToNext()) {
							final RecentFav fav = new RecentFav();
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

			//set transaction data
			if(trxlist.size()>0) trxlist.clear();
			// Recent cursor columns are 0 date, 1 type, 2 amount, 3 share text, 4 menu id, 5
			// customer id, 6 category. The same skipping rule as for favourites applies to column
			// 4.
			Cursor c1 = db.getallrecent();
			while(c1.moveToNext()){
				String mid = c1.getString(4);
				if(mid.length()>0){
					Cursor c2 = db.queryMenuByMid(mid);
					if (c2.moveToNext()) {
						final RecentTrx trx = new RecentTrx();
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
		}else{
			layoutheader.startautoswipe();
		}
	}

	/**
	 * Clears any open action row, switches between the scroll list and the empty label, empties
	 * the container and starts the animated chain from index 0.
	 */
	private void refreshfavlist(){
		textlayout = null;
		actionlayout = null;
		ScrollView mainscroll = (ScrollView) rightmenu.findViewById(R.id.mainscroll1);
		TextRoboto emptylist = (TextRoboto) rightmenu.findViewById(R.id.emptylist1);
		if(favlist.size()==0){
			mainscroll.setVisibility(View.GONE);
			emptylist.setVisibility(View.VISIBLE);
		}else{
			mainscroll.setVisibility(View.VISIBLE);
			emptylist.setVisibility(View.GONE);
		}
		listfav = (LinearLayout) rightmenu.findViewById(R.id.listscreen1);
		if(listfav.getChildCount()>0) listfav.removeAllViews();
		posfav = 0;
		addToFavList();
	}
	
	/**
	 * Adds only the row at posfav. animlisten1 adds the next one when this row's animation ends.
	 * The chain stops once posfav reaches the list size, so an empty list adds nothing.
	 */
	private void addToFavList(){
		if(posfav<favlist.size()){
			final RecentFav fav = favlist.get(posfav);
			View convertView = LayoutInflater.from(this).inflate(R.layout.layout_listrecent1, null);
			convertView.setTag(fav);
			
			// Tapping a row closes any other open action panel, opens this one and binds its
			// buttons to the favourite held in the row's tag.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View convertView) {
					final RecentFav fav = (RecentFav)convertView.getTag();

					if(textlayout != null && actionlayout != null){
						textlayout.setVisibility(View.VISIBLE);
						actionlayout.setVisibility(View.GONE);
					}
					textlayout = convertView.findViewById(R.id.textlayout);
					actionlayout = convertView.findViewById(R.id.actionlayout);
					actionlayout.setVisibility(View.VISIBLE);

					View retrx = actionlayout.findViewById(R.id.retrx);
					retrx.setTag(fav);
					retrx.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closes the panel and clears both references before acting, so
							// onBackPressed finds nothing open.
							if(textlayout != null && actionlayout != null){
								textlayout.setVisibility(View.VISIBLE);
								actionlayout.setVisibility(View.GONE);
								textlayout = null;
								actionlayout = null;
							}
							
							RecentFav fav = (RecentFav)v.getTag();
							repeatTransaction(fav.favMenu,fav.number);
						}
					});

					View reshare = actionlayout.findViewById(R.id.reshare);
					reshare.setTag(fav);
					reshare.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(textlayout != null && actionlayout != null){
								textlayout.setVisibility(View.VISIBLE);
								actionlayout.setVisibility(View.GONE);
								textlayout = null;
								actionlayout = null;
							}

							RecentFav fav = (RecentFav)v.getTag();
							// Toggles the share panel. When showing it, stores the menu name with
							// a fixed suffix as the text to share.
							if(layoutshare.getVisibility()==View.GONE){
								layoutshare.setVisibility(View.VISIBLE);
								layoutshare.setTag(fav.favMenu.name+" via m-saku");
							}else{
								layoutshare.setVisibility(View.GONE);
							}
						}
					});
				}
			});

			TextRoboto name = (TextRoboto)convertView.findViewById(R.id.name);
			TextRoboto number = (TextRoboto)convertView.findViewById(R.id.number);
			name.setText(fav.name);
			number.setText(fav.number);

			listfav.addView(convertView);

			// Each row slides in with its own animation, and its end callback drives the chain.
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_inright);
	    	animation.setAnimationListener(animlisten1);
	    	convertView.startAnimation(animation);
		}
	}

	/**
	 * Same reset and restart as refreshfavlist, but for the transaction list and postrx.
	 */
	private void refreshtrxlist(){
		textlayout = null;
		actionlayout = null;
		ScrollView mainscroll = (ScrollView) rightmenu.findViewById(R.id.mainscroll2);
		TextRoboto emptylist = (TextRoboto) rightmenu.findViewById(R.id.emptylist2);
		if(trxlist.size()==0){
			mainscroll.setVisibility(View.GONE);
			emptylist.setVisibility(View.VISIBLE);
		}else{
			mainscroll.setVisibility(View.VISIBLE);
			emptylist.setVisibility(View.GONE);
		}
		listtrx = (LinearLayout) rightmenu.findViewById(R.id.listscreen2);
		if(listtrx.getChildCount()>0) listtrx.removeAllViews();
		postrx = 0;
		addToTrxList();
	}

	/**
	 * Adds the transaction row at postrx. animlisten2 then adds the following one.
	 */
	private void addToTrxList(){
		if(postrx<trxlist.size()){
			final RecentTrx trx = trxlist.get(postrx);
			View convertView = LayoutInflater.from(this).inflate(R.layout.layout_listrecent2, null);
			convertView.setTag(trx);

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View convertView) {
					final RecentTrx trx = (RecentTrx)convertView.getTag();

					if(textlayout != null && actionlayout != null){
						textlayout.setVisibility(View.VISIBLE);
						actionlayout.setVisibility(View.GONE);
					}
					textlayout = convertView.findViewById(R.id.textlayout);
					actionlayout = convertView.findViewById(R.id.actionlayout);
					actionlayout.setVisibility(View.VISIBLE);

					// A short database session checks whether this customer id and category are
					// already a favourite. If so, the icon shows as filled and the add button gets
					// no listener.
					View refav = actionlayout.findViewById(R.id.refav);
					MSakudb db = MSakudb.instance();
					db.open();
					boolean exist = db.cekfavourite(trx.trxCustid, trx.trxCat);
					db.close();
					imagefavorit = (ImageView)actionlayout.findViewById(R.id.imgfavorit);
					if(exist){
						imagefavorit.setImageResource(R.drawable.ic_quick_fav);
						refav.setOnClickListener(null);
					}else{
						refav.setTag(trx);
						refav.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(textlayout != null && actionlayout != null){
									textlayout.setVisibility(View.VISIBLE);
									actionlayout.setVisibility(View.GONE);
									textlayout = null;
									actionlayout = null;
								}

								RecentTrx trx = (RecentTrx)v.getTag();
								MSakudb db = MSakudb.instance();
								db.open();
								// Any row id of 0 or more counts as a successful insert. The new
								// favourite is then appended to favlist and the favourite list is
								// rebuilt, so it shows at once without reopening the menu.
								long id = db.insertfavourite(trx.trxMenu.name, trx.trxCustid, trx.trxAmount, trx.trxCat, trx.trxMenu.mid);
								if(id>=0){
									imagefavorit.setImageResource(R.drawable.ic_quick_fav);
									imagefavorit.setOnClickListener(new OnClickListener() {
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
								// The connection stays open through the favourite refresh and is
								// closed only at the end of the click.
								db.close();
							}
						});
					}

					View retrx = actionlayout.findViewById(R.id.retrx);
					retrx.setTag(trx);
					retrx.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(textlayout != null && actionlayout != null){
								textlayout.setVisibility(View.VISIBLE);
								actionlayout.setVisibility(View.GONE);
								textlayout = null;
								actionlayout = null;
							}
							
							RecentTrx trx = (RecentTrx)v.getTag();
							repeatTransaction(trx.trxMenu,trx.trxCustid);
						}
					});

					View reshare = actionlayout.findViewById(R.id.reshare);
					reshare.setTag(trx);
					reshare.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(textlayout != null && actionlayout != null){
								textlayout.setVisibility(View.VISIBLE);
								actionlayout.setVisibility(View.GONE);
								textlayout = null;
								actionlayout = null;
							}

							RecentTrx trx = (RecentTrx)v.getTag();
							if(layoutshare.getVisibility()==View.GONE){
								layoutshare.setVisibility(View.VISIBLE);
								// The text to share comes straight from the stored share column of
								// the recent transaction.
								layoutshare.setTag(trx.trxShare);
							}else{
								layoutshare.setVisibility(View.GONE);
							}
						}
					});
				}
			});

			TextRoboto date = (TextRoboto)convertView.findViewById(R.id.date);
			TextRoboto title = (TextRoboto)convertView.findViewById(R.id.title);
			TextRoboto price = (TextRoboto)convertView.findViewById(R.id.price);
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
	 * Stores the customer id for the next screen. It then sets the global header image and title
	 * and opens the screen for the menu type, with the menu as extra "menu". For example, a
	 * TYPE_PASCA_BAYAR menu whose operator contains "PDAM" but not "PLN" gets head_water and
	 * homepdam and opens Pascabayar1. Types not listed open nothing, but the right menu is still
	 * toggled.
	 */
	private void repeatTransaction(Menu map, String cid){
		IxviLinApp.lastTrx.customer_id = cid;
		if(map.type == MenuParser.TYPE_TELCO_VOUCHER){
			IxviLinApp.imgid = R.drawable.head_phone;
			IxviLinApp.strid = R.string.hometopup;
			Intent i = new Intent(this, Telcopra1Activity.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type == MenuParser.TYPE_PASCA_BAYAR){
			// "PLN" is tested first, so an operator string containing both "PLN" and "PDAM" is
			// treated as electricity.
			if(map.operator.contains("PLN")){
				IxviLinApp.imgid = R.drawable.head_elec;
				IxviLinApp.strid = R.string.homepln;
			}else if(map.operator.contains("PDAM")) {
				IxviLinApp.imgid = R.drawable.head_water;
				IxviLinApp.strid = R.string.homepdam;
			}else{
				IxviLinApp.imgid = R.drawable.head_other;
				IxviLinApp.strid = R.string.homeother;
			}
			Intent i = new Intent(this, Pascabayar1.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type == MenuParser.TYPE_OTHER_PAYMENT){
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent i = new Intent(this, OtherPayment1.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type == MenuParser.TYPE_SCAN_PAYMENT){
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent i = new Intent(this, ScanPayment1.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type == MenuParser.TYPE_TICKET_ORDER){
			IxviLinApp.imgid = R.drawable.head_ticket;
			IxviLinApp.strid = R.string.hometicket;
			Intent i = new Intent(this, ConcertActivity.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type == MenuParser.TYPE_GAME_VOUCHER){
			IxviLinApp.imgid = R.drawable.head_game;
			IxviLinApp.strid = R.string.homegame;
			Intent i = new Intent(this, Voucher1Activity.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type == MenuParser.TYPE_PRA_BAYAR){
			if(map.operator.contains("PLN")){
				IxviLinApp.imgid = R.drawable.head_elec;
				IxviLinApp.strid = R.string.homepln;
			}else{
				IxviLinApp.imgid = R.drawable.head_phone;
				IxviLinApp.strid = R.string.hometopup;
			}
			Intent i = new Intent(this, Prabayar1.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type == MenuParser.TYPE_ONLINE_SHOP){
			IxviLinApp.imgid= R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent i = new Intent(this, OnlineShop2.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type == MenuParser.TYPE_INSURANCE){
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent i = new Intent(this, Asuransi2.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type == MenuParser.TYPE_GIFT_ORDER){
			IxviLinApp.imgid = R.drawable.head_flower;
			IxviLinApp.strid = R.string.homeflower;
			Intent i = new Intent(this, Gift2.class);
			i.putExtra("menu", map);
			startActivity(i);
		}else if(map.type == MenuParser.TYPE_KUPON_PROMO){
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent i = new Intent(this, Coupon1.class);
			i.putExtra("menu", map);
			startActivity(i);
		}
		// Toggled after every branch, including when no screen was started.
		toggleRightMenu();
	}
	
	/**
	 * Back closes things in layers: first an open row action panel, then a visible share panel,
	 * and only when neither is open does it leave the activity.
	 */
	@Override
	public void onBackPressed(){
		if(textlayout != null && actionlayout != null){
			textlayout.setVisibility(View.VISIBLE);
			actionlayout.setVisibility(View.GONE);
			textlayout = null;
			actionlayout = null;
		}else if(layoutshare != null && layoutshare.getVisibility() == View.VISIBLE){
			layoutshare.setVisibility(View.GONE);
		}else {
			super.onBackPressed();
		}
	}

	/**
	 * showSideBarMenu inflates the messages layout into the side-bar frame. The header and cart
	 * views come from the inherited app view, not from this content view.
	 */
	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);

		showSideBarMenu(R.layout.messages);

		layoutheader = (HeaderView) app.findViewById(R.id.viewflipperbanner);
		
		cartcnt = (TextRoboto)app.findViewById(R.id.count_notification);
		cartbtn = (TombolRoboto)app.findViewById(R.id.button_notification);
		
		// The cart button sets the food title and opens the cart list. updateheaderbaner attaches
		// the same listener again.
		cartbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IxviLinApp.strid = R.string.homefood;
				Intent i = new Intent(MessagesActivity.this, CartList.class);
				startActivity(i);
			}
		});

		welcomeLayout = findViewById(R.id.welcomeLayoutView);
		mInflater = getLayoutInflater();
		listChatHistory = new ArrayList<ChatItem>();

		chatlistView = (ListView) findViewById(R.id.MessageslistView);

		// This activity handles taps itself, and the list's long-press context menu is handled in
		// onCreateContextMenu.
		chatlistView.setOnItemClickListener(this);
		chatlistView.setAdapter(this.mAdapterChatList);
		registerForContextMenu(chatlistView);

		// The list is still empty here, so the welcome view shows until chats are loaded.
		updateLayout();
		updateheaderbaner();
	}

	/**
	 * Rebinds the cart button and header and lowers the header by 30 pixels, which the slide-in in
	 * onStart moves back. It then asks both location providers for updates with no minimum time or
	 * distance.
	 */
	private void updateheaderbaner(){
		cartcnt = (TextRoboto)app.findViewById(R.id.count_notification);
		cartbtn = (TombolRoboto)app.findViewById(R.id.button_notification);
		cartbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IxviLinApp.strid = R.string.homefood;
				Intent i = new Intent(MessagesActivity.this, CartList.class);
				startActivity(i);
			}
		});
		
		layoutheader = (HeaderView) app.findViewById(R.id.viewflipperbanner);
		layoutheader.setY(layoutheader.getY() + 30);

		locationListener = new GetLocationListener();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Both registrations use the same listener, so the first fix from either provider removes
		// both.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}

	@Override
	protected void onStart() {
		Log.v(TAG, "onStart");
		super.onStart();

		// Clears per-transaction globals each time this screen becomes visible, so a later
		// purchase starts without the previous outlet, street, menu or customer.
		IxviLinApp.outletid = "";
		IxviLinApp.streetid = "";
		IxviLinApp.lastTrx.menuid = "";
		IxviLinApp.lastTrx.customer_id = "";
		
		// With a count of 2, the cart button and a badge reading "2" are shown. With zero, both
		// are hidden.
		if (IxviLinApp.CARTPAYMENT_COUNT > 0) {

			cartbtn.setVisibility(View.VISIBLE);
			cartcnt.setVisibility(View.VISIBLE);
			cartcnt.setText(String.valueOf(IxviLinApp.CARTPAYMENT_COUNT));
		} else {

			cartbtn.setVisibility(View.GONE);
			cartcnt.setVisibility(View.GONE);
		}
		
		// Banners are built while the header has no children, so the header menus are read again
		// on every start until some exist, but the slide-in runs only once. The header moves up 30
		// pixels over 1.5 s and fades in after a 200 ms delay.
		if (layoutheader.getChildCount() == 0) {
			final Handler mHandler = new Handler();
			if (!headeranimated) mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DecelerateInterpolator intpolar = new DecelerateInterpolator();
					layoutheader.animate().setInterpolator(intpolar);
					layoutheader.animate().translationYBy(-30)
							.setDuration(1500);
					// A single target value animates alpha from the header's current value up to
					// 1.0 over 500 ms, alongside the 1.5 s upward move.
					ObjectAnimator fade = ObjectAnimator.ofFloat(layoutheader, "alpha", 1.0f);
					fade.setInterpolator(intpolar);
					fade.setDuration(500);
					fade.start();
				}
			}, 200);
			headeranimated = true;

			setMenuHeader();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sorts listChatHistory by date, newest first, and toggles the welcome view. It does not
	 * notify the adapter, so callers do that. Dates 100 and 250 order the 250 item first, and
	 * items with no message keep date 0 and sink to the bottom.
	 */
	private void updateLayout() {
		if (listChatHistory.size() > 0) {
			welcomeLayout.setVisibility(View.GONE);
			Collections.sort(listChatHistory, new Comparator<ChatItem>() {
				@Override
				public int compare(ChatItem lhs, ChatItem rhs) {
					return (int) (rhs.getDate() - lhs.getDate());
				}
			});
		} else {
			welcomeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles only the chat list. It records the long-pressed item and titles the menu from
	 * namePrivateChat for private items, or from the item name otherwise.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.MessageslistView) {
			super.onCreateContextMenu(menu, v, menuInfo);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			selectedChatItem = listChatHistory.get(info.position);
			Log.v(TAG, "pesan onCreateContextMenu :");

			if (selectedChatItem != null) {
				if (selectedChatItem.isPrivate()) {
					menu.setHeaderTitle(namePrivateChat.get(selectedChatItem
							.getJID()));
				} else
					menu.setHeaderTitle(selectedChatItem.getName());
			}
		}
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		// The chat manager is dropped whenever a binder exists. It is fetched again only in
		// onServiceConnected.
		if (binder != null) {
			mChatManager = null;
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "onPause");
		if (binder != null) {
			mChatManager = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates registered in updateheaderbaner, in case no fix arrived to remove
		// them earlier.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the request code, opens the chat screen for the returned URI.
		if (resultCode == RESULT_OK) {
			Log.v(TAG, "onActivityResult:" + data.getData());
			Intent i = new Intent(this, ChatTopupActivity.class);
			i.setData(data.getData());
			startActivity(i);
		}
	}

	/**
	 * Runs each time the chat service binds, including after restartbinderauto. It rebuilds the
	 * chat list from scratch and then refreshes the UI.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		super.onServiceConnected(name, service);

		try {
			IRoster roster = binder.getRoster();
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(MessagesActivity.this);
			// While the chat service is disconnected, a single HTTP login with the stored token is
			// made. LoginListener then asks the binder to connect.
			if (binder.isDisconnected()) {
				String token = sp.getString("token", "");
				IHttpService http = binder.getHttp();
				if (!httplogin) {
					http.login(token, new LoginListener());
				}
			} else {
				if (binder.isAuthenticated()) {
					String status = sp.getString("status", null);
					if (TextUtils.isEmpty(status)) {

					}
				}
			}

			mChatManager = binder.getChat();
			String phone = sp.getString("phone", "");
			mChatManager.joinMUC("topup_" + phone + "@id.inmess", "Top up",
					phone, false);
			mChatManager.joinMUC("billpayment_" + phone + "@id.inmess",
					"Bill payment", phone, false);
			mChatManager.joinMUC("food_" + phone + "@id.inmess", "Food", phone,
					false);
			mChatManager.joinMUC("travel_" + phone + "@id.inmess", "Travel",
					phone, false);

			if (mChatManager != null) {
				// Rebuilt in three passes: open personal chats, then open rooms, then stored
				// groups.
				listChatHistory.clear();

				List<String> list = mChatManager.getOpenChat();
				for (String c : list) {
					RosterEntry r = null;
					if (roster != null)
						r = roster.getRosterItem(c);

					ChatItem ci;
					// A roster entry supplies the display name and avatar. Without one, the name
					// is the local part of the JID.
					if (r != null) {
						ci = new ChatItem(r);
					} else {
						ci = new ChatItem(c);
					}
					Log.v(TAG, "chats:" + c + "," + r + "," + ci.getType());

					IChat chat = mChatManager.getChat(c, false);
					MessageParcel msg = chat.getLastMessage();
					// File transfers and stickers appear as fixed labels instead of their body. A
					// chat with no last message keeps date 0 and no unread mark.
					if (msg != null) {
						if (msg.getType() == MessageParcel.TYPE_FILE_TRANSFER) {
							ci.setLastMessage("File transfer");
						} else if (msg.getType() == MessageParcel.TYPE_STIKER) {
							ci.setLastMessage("Sticker");
						} else {
							ci.setLastMessage(msg.getBody());
						}
						ci.setDate(msg.getTime());
						ci.setHasNew(chat.getNewMessageCount() > 0);
					}

					listChatHistory.add(ci);

				}
				Log.d(TAG, "onServiceConnected:personal:"
						+ listChatHistory.size());
				list = mChatManager.getOpenRooms();
				for (String c : list) {
					IChatMulti chat = mChatManager.getChatMulti(c);
					if (chat != null) {
						ChatItem ci;
						MessageParcel msg = chat.getLastMessage();
						if (msg != null) {
							ci = new ChatItem(c, chat.getRoomName(),
									msg.getBody(), msg.getTime(), 0);
						} else {
							ci = new ChatItem(c, chat.getRoomName(), "", 0, 0);
						}
						// Room items get their type rewritten to MULTI, plus the private bit when
						// the room reports itself private.
						ci.flag = ChatItem.MULTI;
						ci.flag |= chat.isPrivate() ? ChatItem.PRIVATE : 0;
						listChatHistory.add(ci);
					}
				}
				Log.d(TAG, "onServiceConnected:muc:" + listChatHistory.size());
				// Group items come from the roster group table's sid and name columns and carry no
				// message and date 0.
				Cursor c = this.getContentResolver().query(
						RostersStore.RTGroup.CONTENT_URI, null, null, null,
						null);
				while (c.moveToNext()) {
					String id = c.getString(c
							.getColumnIndex("sid"));
					String nm = c.getString(c
							.getColumnIndex("name"));

					ChatItem ci = new ChatItem(id, nm, "", 0, 0);
					ci.flag = ChatItem.GROUP;
					listChatHistory.add(ci);
				}
				c.close();
				Log.d(TAG, "onServiceConnected:group:" + listChatHistory.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "onServiceConnected:" + listChatHistory.size() + ","
				+ mChatManager);
		// Refreshing the adapter and sorting run on the UI thread, as ListView requires.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MessagesActivity.this.mAdapterChatList.notifyDataSetChanged();
				MessagesActivity.this.updateLayout();
			}
		});
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

		// Drops the manager reference when the service goes away, so later calls do not reach a
		// dead binder.
		if (binder != null && mChatManager != null) {
			mChatManager = null;
		}
		super.onServiceDisconnected(name);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int pos, long lpos) {

		// Opens the chat screen addressed by the item's contact URI, whose scheme encodes the chat
		// type.
		ChatItem c = listChatHistory.get(pos);
		Intent i = new Intent(this, ChatTopupActivity.class);
		i.setData(c.getContactUri());
		startActivity(i);
	}

	@Override
	protected void onXmppConnected() {
		// A successful connection resets the failure counter.
		this.try_connect = 0;
		Log.v(TAG, "xmpp connect :");
		// Binds again so that onServiceConnected joins the rooms and lists them now that the chat
		// service is logged in.
		restartbinderauto();
	}

	@Override
	protected void onXmppDisConnected(int error) {
		Log.v(TAG, "xmpp disconected:" + error);
		// Error 1 counts a failed attempt and shows a connect error. Error 2 tells the user to
		// clear the application data. Other codes show nothing.
		if (error == 1) {
			try_connect++;
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MessagesActivity.this);
			builder.setTitle("Error");
			builder.setMessage("Couldn't connect");
			AlertDialog dialog = builder.create();
			dialog.show();
		} else if (error == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MessagesActivity.this);
			builder.setTitle("Error");
			builder.setMessage("Error occures please reset data application by using Setting>Manage Application>[Application name] and than touch clear data");
			AlertDialog dialog = builder.create();
			dialog.show();

		}
	}

	/**
	 * Marks the sender's list entry as unread with the new time and summary, creating the entry
	 * when possible, then re-sorts so it moves to the top.
	 */
	@Override
	protected void onChatMessage(MessageParcel message) {
		super.onChatMessage(message);

		Log.d(TAG,
				"processMessage.onChatMessage:" + message.getBody());
		String from;
		if (message.getType() == MessageParcel.TYPE_RTGROUP) {
			// For group messages, the key is the text before the first colon, so "g42:alice" gives
			// "g42". A colon at index 0 or no colon keeps the whole sender string.
			int i = message.getFrom().indexOf(':');
			if (i > 0) {
				from = message.getFrom().substring(0, i);
			} else {
				from = message.getFrom();
			}
		} else {
			// Other senders are reduced to the bare address, so "a@host/res" becomes "a@host",
			// which matches the JIDs stored in the list.
			from = StringUtils.parseBareAddress(message.getFrom());
		}
		ChatItem ci = null;
		try {
			IRoster roster = binder.getRoster();
			// Linear search by JID. The first match is updated in place.
			for (int i = 0; i < listChatHistory.size(); i++) {
				if (listChatHistory.get(i).getJID().equals(from)) {
					ci = listChatHistory.get(i);
					break;
				}
			}
			if (ci == null) {
				// An unknown room is added only when the manager still has it. Unknown group
				// senders never create an entry. Any other sender becomes a personal entry from
				// the roster, or from the bare JID.
				if (message.getType() == MessageParcel.TYPE_MUC) {
					IChatMulti chat = mChatManager.getChatMulti(from);
					if (chat != null) {
						ci = new ChatItem(from, chat.getRoomName(),
								message.getBody(), message.getTime(), 0);
					}
				} else if (message.getType() != MessageParcel.TYPE_RTGROUP) {
					RosterEntry r = roster.getRosterItem(from);
					if (r != null) {
						ci = new ChatItem(r);
					} else {
						ci = new ChatItem(from);
					}
				}
				if (ci != null) {
					listChatHistory.add(ci);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// no known or creatable chat entry for this sender
		if (ci == null) {
			return;
		}

		ci.setHasNew(true);
		ci.setDate(message.getTime());
		if (message.getType() == MessageParcel.TYPE_FILE_TRANSFER) {
			ci.setLastMessage("file transfer ");
		} else if (message.getType() == MessageParcel.TYPE_STIKER) {
			ci.setLastMessage("Sticker");
		} else {
			ci.setLastMessage(message.getBody());
		}

		// Sorting before notifying shows the updated chat at its new top position in one redraw.
		this.updateLayout();
		mAdapterChatList.notifyDataSetChanged();

	}

	/**
	 * Calls inqSubMenu with the menu passed to execute and the stored session. The returned menu
	 * replaces parent, and onPostExecute takes no action on the result.
	 */
	class GetSubMenu extends AsyncTask<Menu, Void, CheckRegistration> {

		private Menu parent = null;
		private Menu parentmenu;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected CheckRegistration doInBackground(Menu... params) {

			parent = params[0];
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(MessagesActivity.this);
			CheckRegistration get = new CheckRegistration(MessagesActivity.this);
			parent = get.inqSubMenu(parent, prefs.getString("session", ""));
			return get;
		}

		@Override
		protected void onPostExecute(CheckRegistration get) {

		}

	}

	/**
	 * On a background thread, reports device details through CheckRegistration: IMSI, IMEI, cell
	 * location, version code and name, the push registration id and the last stored latitude and
	 * longitude. When the package lookup fails, the version falls back to 0 and "0".
	 */
	class PropertiesAsynch extends AsyncTask<Void, Void, CheckRegistration> {
		private String REG_ID = "";

		@Override
		protected CheckRegistration doInBackground(Void... params) {

			PackageInfo pi = null;
			CheckRegistration get = new CheckRegistration(MessagesActivity.this);
			TelephonyManager telephonyManager = (TelephonyManager) MessagesActivity.this
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				pi = MessagesActivity.this.getPackageManager().getPackageInfo(
						MessagesActivity.this.getPackageName(),
						PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if ("ANDROID".equals("ANDROID")) {
				REG_ID = GCMRegistrar.getRegistrationId(MessagesActivity.this
						.getApplicationContext());
			}

			get.getProperties(null, 1, Util.getImsi(MessagesActivity.this,
					telephonyManager), Util.getImei(telephonyManager),
					telephonyManager.getCellLocation(), pi != null ? pi.versionCode
							: 0, pi != null ? pi.versionName : "0", REG_ID,
					IxviLinApp.LATITUDE, IxviLinApp.LONGITUDE, null, null);

			return get;
		}
	}

	/**
	 * Handles a single update. A non-null fix is stored as float latitude and longitude and starts
	 * the properties upload, and updates are removed even when the location is null.
	 */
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
	 * Opens the screen for a tapped banner's menu type. The header image is always head_promo, and
	 * only the title varies. Directory types open HomeScreen with the menu as "rootmenu"; for
	 * example, TYPE_FOOD_DIRECTORY sets the food title. Pending payment and call order open
	 * nothing.
	 */
	private class HeaderClickListener implements View.OnClickListener {
		@Override
		public void onClick(View convertView) {
			
			IxviLinApp.imgid = R.drawable.head_promo;
			Menu map = (Menu) convertView.getTag();
			if (map.type == MenuParser.TYPE_TELCO_VOUCHER) {
				IxviLinApp.strid = R.string.hometopup;
				Intent i = new Intent(MessagesActivity.this,
						Telcopra1Activity.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_PASCA_BAYAR) {
				if (map.operator.contains("PLN")) {
					IxviLinApp.strid = R.string.homepln;
				} else if (map.operator.contains("PDAM")) {
					IxviLinApp.strid = R.string.homepdam;
				} else {
					IxviLinApp.strid = R.string.homeother;
				}
				Intent i = new Intent(MessagesActivity.this,
						Pascabayar1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_OTHER_PAYMENT) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(MessagesActivity.this,
						OtherPayment1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_SCAN_PAYMENT) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(MessagesActivity.this,
						ScanPayment1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_PENDING_PAYMENT) {
				// nothing to open for this type
			} else if (map.type == MenuParser.TYPE_LIST_DIRECTORY) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(MessagesActivity.this,
						HomeScreen.class);
				i.putExtra("rootmenu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_CALL_ORDER) {
				// nothing to open for this type
			} else if (map.type == MenuParser.TYPE_TICKET_ORDER) {
				IxviLinApp.strid = R.string.hometicket;
				Intent i = new Intent(MessagesActivity.this,
						TicketActivity.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_GAME_VOUCHER) {
				IxviLinApp.strid = R.string.homegame;
				Intent i = new Intent(MessagesActivity.this,
						Voucher1Activity.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_PRA_BAYAR) {
				if (map.operator.contains("PLN")) {
					IxviLinApp.strid = R.string.homepln;
				} else {
					IxviLinApp.strid = R.string.hometopup;
				}
				Intent i = new Intent(MessagesActivity.this,
						Prabayar1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_ONLINE_SHOP) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(MessagesActivity.this,
						OnlineShop1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_INSURANCE) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(MessagesActivity.this,
						Asuransi1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_GIFT_ORDER) {
				IxviLinApp.strid = R.string.homeflower;
				Intent i = new Intent(MessagesActivity.this,
						Gift1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_SUB_DIRECTORY) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(MessagesActivity.this,
						HomeScreen.class);
				i.putExtra("rootmenu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_FOOD_ORDER) {
				IxviLinApp.strid = R.string.homefood;
				Intent i = new Intent(MessagesActivity.this,
						Food1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_KUPON_PROMO) {
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(MessagesActivity.this,
						Coupon1.class);
				i.putExtra("menu", map);
				startActivity(i);
			} else if (map.type == MenuParser.TYPE_FOOD_DIRECTORY) {
				IxviLinApp.strid = R.string.homefood;
				Intent i = new Intent(MessagesActivity.this,
						HomeScreen.class);
				i.putExtra("rootmenu", map);
				startActivity(i);
			}

			// The image and title ids are saved after every tap, including types that open no
			// screen.
			saveImageStrId();
		}
	}

	/**
	 * Row holder created once per inflated chat row. It keeps the root view and one swipe
	 * listener, whose callbacks both return false, and swipeButtons attaches that listener again
	 * on each bind.
	 */
	public final static class TransactionAddDropViewHolder {

		private View rootView = null;
		private View deleteButton = null;

		private OnSwipeTouchListener swipeListener;

		public TransactionAddDropViewHolder(View view) {
			rootView = view;

			swipeListener = new OnSwipeTouchListener(view.getContext()) {
				@Override
				public boolean onSwipeRight() {
					return false;
				}

				@Override
				public boolean onSwipeLeft() {
					return false;
				}
			};

		}

		public void swipeButtons() {
			rootView.setOnTouchListener(swipeListener);
		}
	}

	/**
	 * Asks for confirmation, then removes the chat from the list and leaves it on the service.
	 * Groups use rtLeave, rooms use leaveMUC, and everything else uses leaveChat. The list entry
	 * goes first, so it stays removed even if the remote call throws.
	 */
	private class DeleteListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final ChatItem room = (ChatItem) v.getTag();
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						try {
							int i = listChatHistory.indexOf(room);
							if (i >= 0) {
								listChatHistory.remove(i);
								mAdapterChatList.notifyDataSetChanged();
							}
							if (room.getType() == ChatItem.GROUP) {
								mChatManager.rtLeave(room.JID);
							} else if (room.getType() == ChatItem.MULTI) {
								mChatManager.leaveMUC(room.JID);
							} else {
								mChatManager.leaveChat(room.JID);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						// No button clicked
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(
					MessagesActivity.this);
			builder.setMessage("Are you sure to end chat?")
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener).show();

		}

	}

	/**
	 * Handles the HTTP login reply, which may arrive off the UI thread, so every dialog is posted
	 * with runOnUiThread. A non-zero transport code, unparsable JSON and a non-zero error_code
	 * each end with an error dialog.
	 */
	class LoginListener extends IHttpListener.Stub {
		@Override
		public void onHttpResponse(int errorCode, int requestCode, String resp)
				throws RemoteException {
			Log.d(TAG, "resp:" + errorCode + "," + resp);
			if (errorCode == 0) {
				JSONObject json;
				try {
					json = JSonUtil.parseJson(resp);
				} catch (ParseException e) {
					Log.e(TAG, "parse failed", e);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MessagesActivity.this);
							builder.setTitle("Error");
							builder.setMessage("Couldn't connect");
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					});
					return;
				}
				int errcode = JSonUtil.getInt(json, "error_code");
				if (errcode != 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MessagesActivity.this);
							builder.setTitle("Error");
							builder.setMessage("System Error");
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					});
				} else {
					String ip = json.get("ip").toString();
					// The reply's port has to be a decimal integer string, because
					// Integer.parseInt throws on anything else.
					int port = Integer.parseInt(json.get("port").toString());
					Log.v(TAG, "checkservie:" + ip + ":" + port);
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(MessagesActivity.this);
					String token = sp.getString("token", "");
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("host", ip);
					edit.putInt("port", port);
					String email = sp.getString("email", "");
					String phone = sp.getString("phone", "");
					// The stored display name is "first last|email|phone". Names "A" and "B" with
					// email "e" and phone "p" give "A B|e|p".
					String name = sp.getString("fname", "") + " "
							+ sp.getString("lname", "");
					String lginname = name + "|" + email + "|" + phone;
					if (lginname.length() > 0) {
						IxviLinApp.myContact.setName(lginname);
					}

					String avatar = JSonUtil.getString(json, "avatar_url");
					Log.v(TAG, "avatar:" + avatar);
					IxviLinApp.myContact.setAvatar(avatar);
					edit.putString("avatar", avatar);
					edit.putString("name", lginname);
					// whitelist
					edit.putString("",
							JSonUtil.getString(json, "whitelist_user"));
					edit.commit();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(MessagesActivity.this);
							String white = sp.getString("", "");
						}
					});
					// Set only on success, so a failed login is retried on the next service
					// connection.
					httplogin = true;
					if (binder != null && binder.isDisconnected()) {
						if (!binder.connect()) {

						}
					}
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MessagesActivity.this);
						builder.setTitle("Error");
						builder.setMessage("Couldn't connect");
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});
			}
		}

	}

	/**
	 * Packs the chat kind and state into flag. The low two bits hold the type (1 personal, 2 room,
	 * 3 group), bit 4 is private and bit 8 is unread. Room, private and unread together give 14,
	 * and 14 & 3 gives type 2.
	 */
	private static class ChatItem {

		static final int PERSONAL = 1;
		static final int MULTI = 2;
		static final int GROUP = 3;
		static final int PRIVATE = 4;
		static final int HAS_NEW = 8;

		private String JID;

		private String name;

		private int flag;

		private long date;
		private int type;
		private String lastDate;
		private String avatar;
		private String lastmessage;

		/**
		 * Builds a personal private item whose name is the JID's local part, so "bob@host" gives
		 * "bob".
		 */
		public ChatItem(String JID) {
			this.JID = JID;
			this.name = StringUtils.parseName(JID);
			flag = PERSONAL;
			flag |= PRIVATE;
		}

		/**
		 * The type argument goes into the type field, not flag. Flag starts as personal and
		 * private, and callers overwrite it for rooms and groups. The date is in seconds and is
		 * formatted at once.
		 */
		public ChatItem(String JID, String roomname, String msg, long date,
				int type) {
			this.JID = JID;
			this.name = roomname;
			this.date = date;
			this.type = type;
			this.lastDate = dateFormat.format(new Date(date * 1000));

			this.lastmessage = msg;
			flag = PERSONAL;
			flag |= PRIVATE;
		}

		/**
		 * Takes the display name and avatar from the roster entry and marks the item as personal
		 * and private.
		 */
		public ChatItem(RosterEntry r) {
			this.JID = r.getUser();
			this.name = r.getName();
			flag = PERSONAL;
			flag |= PRIVATE;
			this.avatar = r.getAvatarUrl();
		}

		/**
		 * Copies the type straight from the address into flag and adds the private bit when the
		 * address is private.
		 */
		public ChatItem(XmppAddress c) {
			JID = c.getJid();

			name = c.getName();
			flag = c.getType();
			flag |= c.isPrivate() ? PRIVATE : 0;
			avatar = "";
		}

		public boolean hasNew() {
			return (flag & HAS_NEW) == HAS_NEW;
		}

		/**
		 * Sets or clears only the unread bit, leaving the type and private bits as they are.
		 */
		public void setHasNew(boolean b) {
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

		/**
		 * Keeps lastDate in step with date. Seconds are multiplied by 1000, so 3600 formats as one
		 * hour past the epoch in the device time zone.
		 */
		public void setDate(long d) {
			this.date = d;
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
			return this.avatar;
		}

		/**
		 * Masks off the private and unread bits, leaving 1, 2 or 3 for the type.
		 */
		public int getType() {
			return flag & 0x03;
		}

		public boolean isPrivate() {
			return (flag & PRIVATE) == PRIVATE;
		}

		public Uri getContactUri() {
			StringBuffer uri = new StringBuffer();
			if (getType() == MULTI) {
				if (isPrivate()) {
					uri.append("mucs");
				} else {
					uri.append("muc");
				}
			} else if (getType() == GROUP) {
				uri.append("rtg");
			} else {
				uri.append("roster");
			}

			uri.append("://");
			uri.append(JID);
			if (name != null && name.length() > 0) {
				uri.append('/');
				try {
					uri.append(URLEncoder.encode(name, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			return Uri.parse(uri.toString());
		}

		public long getDate() {
			return this.date;
		}

	}

	/**
	 * Draws listChatHistory rows. It holds no data of its own, so every change to the list must be
	 * followed by a notify.
	 */
	private class MessageListAdapter extends BaseAdapter {
		public MessageListAdapter() {
		}

		@Override
		public int getCount() {

			return listChatHistory.size();
		}

		@Override
		public Object getItem(int position) {
			return listChatHistory.get(position);
		}

		/**
		 * Uses the item's hash code as its id, and falls back to the position when asked beyond
		 * the list's end.
		 */
		@Override
		public long getItemId(int position) {
			return position < listChatHistory.size() ? listChatHistory.get(
					position).hashCode() : (long) position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			TransactionAddDropViewHolder holder;
			// Recycled rows reuse the holder kept in the view tag, and new rows are inflated and
			// given one.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.messagesrow, null);
				holder = new TransactionAddDropViewHolder(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (TransactionAddDropViewHolder) view.getTag();
			}

			// Add swipe listeners
			holder.swipeButtons();

			TextRoboto vname = (TextRoboto) view.findViewById(R.id.name);
			TextRoboto subtext = (TextRoboto) view
					.findViewById(R.id.messagesRowSubTextView);
			TextRoboto date = (TextRoboto) view.findViewById(R.id.date);
			WebImageView avatar = (WebImageView) view
					.findViewById(R.id.avatar);
			WebImageView icon = (WebImageView) view
					.findViewById(R.id.text_newcount);

			ChatItem curChat = listChatHistory.get(position);

			if (curChat != null) {
				// The delete button is hidden on each bind and carries the row's item, which
				// DeleteListener reads back.
				View vd = view.findViewById(R.id.delete);
				vd.setVisibility(View.GONE);
				vd.setTag(curChat);
				vd.setOnClickListener(deleteListener);

				String name = curChat.getName();
				date.setText(curChat.getDateString());

				// An empty or missing name falls back to the JID's local part.
				if (name == null || name.length() == 0) {

					vname.setText(StringUtils.parseName(curChat.getJID()));
				} else {
					vname.setText(name);
				}
				// Room avatars are chosen by JID prefix, matching the four rooms joined in
				// onServiceConnected. Rooms with other prefixes set no loading drawable here.
				if (curChat.getType() == ChatItem.MULTI) {
					if (curChat.getJID().startsWith("topup")) {
						avatar.setLoadingDrawable(R.drawable.main_topup);
					} else if (curChat.getJID().startsWith("billpayment")) {
						avatar.setLoadingDrawable(R.drawable.main_bill);
					} else if (curChat.getJID().startsWith("food")) {
						avatar.setLoadingDrawable(R.drawable.main_food);
					} else if (curChat.getJID().startsWith("travel")) {
						avatar.setLoadingDrawable(R.drawable.main_travel);
					}
				} else {
					avatar.setLoadingDrawable(R.drawable.msakulogo);
				}

				avatar.setImageUrl(curChat.getAvatar());

				// Personal chats show an unread row in bold italic with the new-message icon. The
				// last message, or "" when none, is converted to emoji spans before display.
				if (curChat.getType() == ChatItem.PERSONAL) {
					Log.v(TAG, "xmpp PERSONAL :");

					if (curChat.hasNew()) {
						vname.setTypeface(null, Typeface.BOLD_ITALIC);
						icon.setVisibility(View.VISIBLE);

					} else {
						vname.setTypeface(null, Typeface.NORMAL);
						icon.setVisibility(View.GONE);

					}
					String lm = "";
					if (curChat.getLastMessage() != null) {
						lm = curChat.getLastMessage();
					}
					Spannable sp = EmojiUtil.getSmiledText(
							getApplicationContext(), lm);
					subtext.setText(sp, TextView.BufferType.SPANNABLE);

				} else {
					if (curChat.hasNew()) {

						vname.setTypeface(null, Typeface.BOLD_ITALIC);
						icon.setVisibility(View.VISIBLE);
						subtext.setText(curChat.lastmessage);
					} else {
						vname.setTypeface(null, Typeface.NORMAL);
						icon.setVisibility(View.GONE);

						if ("".equals(curChat.lastmessage)) {
							subtext.setText(R.string.groupchat_default);
						} else {
							subtext.setText(curChat.lastmessage);
						}
					}

				}
			}

			return view;
		}
	}

	/**
	 * One favourite shown in the right menu: saved name, customer number and the stored menu used
	 * to repeat it.
	 */
	private class RecentFav {
		String name;
		String number;
		public Menu favMenu = null;
	}

	/**
	 * One recent transaction: display date, type and amount, the text to share, the stored menu,
	 * and the customer id and category used for favourite checks.
	 */
	private class RecentTrx {
		String trxDate;
		String trxType;
		String trxAmount;
		String trxShare;
		public Menu trxMenu = null;
		String trxCustid;
		String trxCat;
	}

}
