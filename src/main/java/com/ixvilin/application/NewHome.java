/*
 * Runs the app's home screen, which shows header banners, a fixed list of seven service chat
 * rooms, and a right-side panel of favourites and recent transactions. onCreate loads eight menu
 * rows from the local database and starts a background submenu request for each row whose refresh
 * interval has passed. It also asks for one location fix and sends the user to LoginPage when no
 * email is stored. onStart builds the banner pages once there are header menus. When the service
 * binds, onServiceConnected first logs in over HTTP if the connection is down, then calls
 * chatMenuCall to join the rooms and fill listChatHistory. That call is retried every 100 ms until
 * the chat manager exists. onChatMessage keeps the same list current, and updateLayout collapses
 * it into seven fixed slots that the adapter, item clicks and favourite clicks all index into.
 * Taps set the static IxviLinApp.imgid and IxviLinApp.strid before starting a flow activity, so
 * those values must be written before startActivity.
 */
package com.ixvilin.application;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import com.ixvilin.db.MSakudb.Card;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

@SuppressLint("SimpleDateFormat")
public class NewHome extends ConnectionActivity implements OnItemClickListener {
	private static final String TAG = "MessagesActivity";
	private LayoutInflater mInflater;
	private List<ChatItem> listChatHistory;
	private ListView chatlistView;
	private LinearLayout listfav;
	private LinearLayout listtrx;
	private View welcomeLayout;
	private final MessageListAdapter mAdapterChatList = new MessageListAdapter();
	/**
	 * Shared by every ChatItem; it formats stored times, which are in seconds and multiplied by
	 * 1000 first, as hour:minute in the device's default time zone.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
	private Map<String, String> namePrivateChat = new HashMap<String, String>();
	/**
	 * Counts disconnects reported with error 1; onXmppConnected resets it to zero.
	 */
	private int try_connect = 0;
	/**
	 * Null for the first reconnect screen; reconnect sets it to a fixed message, so every later
	 * screen shows that text.
	 */
	private String reconnect_msg;
	private IChatManager mChatManager;
	/**
	 * Set only by LoginListener after a successful HTTP login, so a later service bind does not
	 * log in again.
	 */
	private boolean httplogin = false;
	private DeleteListener deleteListener = new DeleteListener();
	private ChatItem selectedChatItem;
	private TombolRoboto cartbtn = null;
	private TextRoboto cartcnt = null;

	/**
	 * Indexes match MENUID, IMGID and STRID, eight entries each; a slot stays null when the
	 * database has no row for that id.
	 */
	private Menu[] objmenu = new Menu[8];
	/**
	 * Indexes match MENUIDCHAT and the slot order that updateLayout builds: topup 0, billpayment
	 * 1, school 2, ipl 3, food 4, travel 5, entertainment 6. getView reads caption and desc by the
	 * same index.
	 */
	private Menu[] objmenuchat = new Menu[7];

	private HeaderView layoutheader = null;
	ArrayList<Menu> myheader;
	private LinearLayout layoutgameflower = null;
	private LinearLayout layoutfoodother = null;
	/**
	 * Menu ids looked up in onCreate; when an id has no row, a placeholder row is inserted for it.
	 */
	private String[] MENUID = { "4_tab0", "6_tab1", "2009_tab2", "2499_tab3",
			"8_tab4", "54_tab5", "61_tab6", "7_tab7" };
	private String[] MENUIDCHAT = { "2521_chat0", "2523_chat1", "2525_chat2",
			"2527_chat3", "2529_chat4", "2531_chat5", "2533_chat6" };
	private int[] IMGID = { R.drawable.head_phone, R.drawable.head_elec,
			R.drawable.head_water, R.drawable.head_other, R.drawable.head_game,
			R.drawable.head_flower, R.drawable.head_food, R.drawable.head_ticket };
	/**
	 * Also serves as the list of favourite categories: onrightmenu reads favourites stored under
	 * each of these label strings.
	 */
	private int[] STRID = { R.string.hometopup, R.string.homepln,
			R.string.homepdam, R.string.homeother, R.string.homegame,
			R.string.homeflower, R.string.homefood, R.string.hometicket };

	private LocationManager locationManager = null;
	private LocationListener locationListener = null;
	/**
	 * The right-panel row whose action bar is expanded, shared by the favourite and transaction
	 * lists, so that only one row is expanded at a time; both are null when none is.
	 */
	private View textlayout = null;
	private View actionlayout = null;
	private View layoutshare = null;
	private ImageView imagefavorit = null;
	/**
	 * Counts favourites as they are loaded; refreshfavlist and the food category reset it to zero.
	 */
	private int posfav = 0;
	private ArrayList<RecentFav> favlist = new ArrayList<RecentFav>();
	/**
	 * Set true only at the end of a chatMenuCall that found the chat manager; menuRunnable stops
	 * rescheduling itself once it is set.
	 */
	private boolean releasehomemneu = false;
	/**
	 * Makes the header entrance animation run on the first onStart only, even if the banners are
	 * built again later.
	 */
	private boolean headeranimated = false;

	Handler menuHandler = new Handler();
	// Retries the chat menu setup until the chat manager becomes available
	Runnable menuRunnable = new Runnable() {
		public void run() {
			if (!releasehomemneu) {

				// Each pass retries the join and list build, then posts itself again 100 ms later.
				chatMenuCall();
				menuHandler.postDelayed(this, 100);
			} else {
				menuHandler.removeCallbacks(menuRunnable);
			}
		}
	};

	/**
	 * One favourite row. number is the stored customer id, which for topup may carry
	 * IxviLinApp.favseparator and a type after it. room is the category string that must prefix a
	 * chat room JID for a tap to start that room.
	 */
	private class RecentFav {
		String name;

		String number;

		String room;

		Menu favMenu = null;
	}

	/**
	 * One recent transaction, filled from getallrecent columns: 0 date, 1 type, 2 amount, 3 share
	 * text, 5 customer id, 6 category. trxMenu is the menu row whose mid is in column 4.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The side-bar layout must be installed first, because the cart and header views below are
		// looked up through app.
		showSideBarMenu(R.layout.messages);

		cartcnt = (TextRoboto) app.findViewById(R.id.count_notification);
		cartbtn = (TombolRoboto) app.findViewById(R.id.button_notification);
		cartbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The cart screen reads this label id, so it is set before the activity starts.
				IxviLinApp.strid = R.string.homefood;
				Intent intent = new Intent(NewHome.this, CartList.class);
				startActivity(intent);
			}
		});

		layoutheader = (HeaderView) app.findViewById(R.id.viewflipperbanner);
		// Starts the header 30 px lower; the first onStart animates it up by 30 px, back to its
		// layout position.
		layoutheader.setY(layoutheader.getY() + 30);

		welcomeLayout = findViewById(R.id.welcomeLayoutView);

		mInflater = getLayoutInflater();
		// Must exist before updateLayout, which shows the welcome view while the list is empty.
		listChatHistory = new ArrayList<ChatItem>();

		chatlistView = (ListView) findViewById(R.id.MessageslistView);
		chatlistView.setOnItemClickListener(this);
		chatlistView.setAdapter(mAdapterChatList);
		registerForContextMenu(chatlistView);

		updateLayout();

		MSakudb database = MSakudb.instance();
		database.open();
		Cursor c;

		for (int i = 0; i < 8; i++) {
			c = database.queryMenuByMid(MENUID[i]);
			// Only the first matching row is used.
			if (c.moveToNext())
				objmenu[i] = MenuParser.getMenu(c);
			c.close();
			// With no row, a placeholder is inserted under this mid. objmenu[i] stays null, so the
			// staleness test below uses lastrequest 0 and interval 0 and always passes, and the
			// re-query hands the placeholder to GetSubMenu.
			if (objmenu[i] == null) {
				database.insertMenu(Long.valueOf(0), MENUID[i], "", "", "",
						13, "", "", "", "", 0, "", "", "",
						"", "0");
			}

			// payment holds the time of the last submenu request
			long lastrequest = 0;
			if (objmenu[i] != null) {
				if (objmenu[i].payment != null
						&& objmenu[i].payment.length() >= 2)
					lastrequest = Long.valueOf(objmenu[i].payment);
			}
			// action_index is the refresh interval in seconds. For example, 3600 gives 3,600,000
			// ms, so a request goes out only if the last one is more than an hour old.
			long l = (objmenu[i] == null) ? 0 : objmenu[i].action_index * 1000;
			if (System.currentTimeMillis() - lastrequest > l) {
				// Re-reads the row just before the request so the task gets the current record,
				// including a placeholder inserted above.
				Cursor cn = database.queryMenuByMid(MENUID[i]);
				if (cn.moveToNext())
					objmenu[i] = MenuParser.getMenu(cn);
				cn.close();

				// One background task per stale menu; its result is not read back here.
				GetSubMenu sub = new GetSubMenu();
				sub.execute(objmenu[i]);
			}
		}
		database.close();

		database.open();

		// Chat menu rows are only read; missing ones stay null, and getView then shows built-in
		// labels.
		for (int i = 0; i < 7; i++) {
			c = database.queryMenuByMid(MENUIDCHAT[i]);
			if (c.moveToNext())
				objmenuchat[i] = MenuParser.getMenu(c);
			c.close();
		}

		database.close();

		locationListener = new GetLocationListener();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Both providers feed the same listener, which unregisters itself after its first
		// callback, so whichever provider reports first wins.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				0, 0, locationListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
				0, locationListener);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(NewHome.this);
		String token = prefs.getString("email", "");
		// An empty stored email means no login, so the screen is replaced by LoginPage after the
		// setup above has already run.
		if (token.length() < 1) {
			Intent intent = new Intent(NewHome.this, LoginPage.class);
			startActivity(intent);
			finish();

		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Clears shared selection state left by earlier flows; repeatTransaction sets customer_id
		// again just before it starts a flow.
		IxviLinApp.outletid = "";
		IxviLinApp.streetid = "";
		IxviLinApp.lastTrx.menuid = "";
		IxviLinApp.lastTrx.customer_id = "";

		// The cart button and its badge show only while the static cart count is positive.
		if (IxviLinApp.CARTPAYMENT_COUNT > 0) {
			cartbtn.setVisibility(View.VISIBLE);
			cartcnt.setVisibility(View.VISIBLE);
			cartcnt.setText(String.valueOf(IxviLinApp.CARTPAYMENT_COUNT));
		} else {
			cartbtn.setVisibility(View.GONE);
			cartcnt.setVisibility(View.GONE);
		}

		// Banners are built while the header is still empty, so the header menus are read again
		// on every start until some exist. The entrance animation runs only once.
		if (layoutheader.getChildCount() == 0) {

			final Handler mHandler = new Handler();
			// Delayed 200 ms so the animation starts after the first layout pass.
			if (!headeranimated) mHandler.postDelayed(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					DecelerateInterpolator intpolar = new DecelerateInterpolator();
					layoutheader.animate().setInterpolator(intpolar);

					// Moves the header up the 30 px added in onCreate over 1.5 s while alpha fades
					// to 1 over 0.5 s, both decelerating.
					layoutheader.animate().translationYBy(-30).setDuration(1500);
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

	/**
	 * Reads the header menus into myheader and adds one banner page per menu to layoutheader. Each
	 * page's tag is its Menu, which HeaderClickListener uses to route the tap. If no header menus
	 * exist, nothing is added, and onStart tries again on the next start.
	 */
	private void setMenuHeader() {
		MSakudb database = MSakudb.instance();
		database.open();
		myheader = MenuParser.getMenusHeader(database);

		database.close();
		if (myheader != null && !myheader.isEmpty()) {
			for (int pos = 0; pos < myheader.size(); pos++) {
				Menu map = myheader.get(pos);

				LayoutInflater li = LayoutInflater.from(this);
				RelativeLayout convertView = (RelativeLayout) li.inflate(
						R.layout.layout_headerscreen, null);

				WebImageView image = (WebImageView) convertView
						.findViewById(R.id.imageScreen);
				TextRoboto banertitle = (TextRoboto) convertView
						.findViewById(R.id.banertitle);
				banertitle.setText(map.caption);
				TextRoboto banerdesc = (TextRoboto) convertView
						.findViewById(R.id.banerdesc);
				banerdesc.setText(map.desc);
				LinearLayout selector = (LinearLayout) convertView
						.findViewById(R.id.selector);
				convertView.setTag(map);
				convertView.setOnClickListener(new HeaderClickListener());
				// Keeps the downloaded banner image on disk; the URL is derived from the menu mid.
				image.setSavePermanently(true);
				image.setImageUrl(IxviLinApp.getIMAGESS(map.mid));

				// The discount badge is shown only for these shop-like types and only when
				// discount is non-empty and not "0". For example, "15" renders as "15%" above
				// "off".
				if (map.type == MenuParser.TYPE_ONLINE_SHOP
						|| map.type == MenuParser.TYPE_GIFT_ORDER
						|| map.type == MenuParser.TYPE_INSURANCE
						|| map.type == MenuParser.TYPE_FOOD_ORDER
						|| map.type == MenuParser.TYPE_KUPON_PROMO
						|| map.type == MenuParser.TYPE_TICKET_ORDER) {
					if (map.discount.length() > 0
							&& !map.discount.equals("0")) {
						TextRoboto discount = (TextRoboto) convertView
								.findViewById(R.id.discount);

						discount.setText(map.discount + "%" + "\noff");
						discount.setVisibility(View.VISIBLE);
					}
				}

				// Page indicator dots, the current banner highlighted
				if (myheader.size() > 1) {

					selector.setVisibility(View.VISIBLE);
					// Each page carries its own row of dots, one per page, with the dot at the
					// page's own index highlighted. With three banners, the second page shows
					// inactive, yellow, inactive.
					for (int c = 0; c < myheader.size(); c++) {
						ImageView img = new ImageView(this);

						if (c == pos) {
							img.setImageResource(R.drawable.ic_yellowswipe);
						} else {
							img.setImageResource(R.drawable.page_inactive);
						}
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(
								metrics);
						// The dots are a fixed 30 by 30 pixels with 5 px padding, whatever the
						// screen density.
						int width = 30;
						int height = 30;
						LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
								width, height);
						img.setLayoutParams(parms);
						img.requestLayout();
						img.setPadding(5, 5, 5, 5);
						selector.addView(img);
					}
				} else {
					selector.setVisibility(View.GONE);

				}
				layoutheader.addView(convertView);
			}
		}
	}

	@SuppressLint("CommitPrefEdits")
	private void saveImageStrId() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(NewHome.this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("imgid", IxviLinApp.imgid);
		edit.putInt("strid", IxviLinApp.strid);
		edit.commit();
	}

	/**
	 * Routes a banner tap by the Menu type. Telco voucher, pasca bayar, ticket order, game voucher
	 * and the default call-order case join a per-user chat room and open ChatTopupActivity on it.
	 * The other types start a flow activity with the Menu passed as the "menu" or "rootmenu"
	 * extra.
	 */
	private class HeaderClickListener implements View.OnClickListener {
		@Override
		public void onClick(View convertView) {
			// Every banner tap uses the promo header image, whatever its type.
			IxviLinApp.imgid = R.drawable.head_promo;
			Menu map = (Menu) convertView
					.getTag();
			if (map.type == MenuParser.TYPE_TELCO_VOUCHER) {
				SharedPreferences mSharedPref = PreferenceManager
						.getDefaultSharedPreferences(NewHome.this);
				String email = mSharedPref.getString("email", "");
				String phone = mSharedPref.getString("phone", "");
				String name = mSharedPref.getString("fname", "") + " "
						+ mSharedPref.getString("lname", "");
				// The room nickname is "first last|email|phone". For example, first name A, last
				// name B, email a@x and phone 0812 give "A B|a@x|0812".
				String lginname = name + "|" + email + "|" + phone;
				try {
					@SuppressWarnings("unused")
					ArrayList<String> users = new ArrayList<String>();
					users.add("user@chat.example");
					mChatManager = binder.getChat();
					// toLowerCase applies only to the domain literal, because the call binds to
					// it; the phone part is used as stored.
					String roomname = "topup_" + phone + "@chat.example".toLowerCase();
					// When the chat manager is not ready, the join is skipped but the chat screen
					// still opens.
					if (mChatManager != null)
						mChatManager.joinMUC(roomname, map.name,
							lginname, true);

					ChatItem chatdef = new ChatItem(roomname,
							map.name, "", (long) 10);
					chatdef.flag = 2;
					Intent intent = new Intent(NewHome.this,
							ChatTopupActivity.class);
					intent.setData(chatdef.getContactUri());
					startActivity(intent);

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (map.type == MenuParser.TYPE_PASCA_BAYAR) {
				SharedPreferences mSharedPref = PreferenceManager
						.getDefaultSharedPreferences(NewHome.this);
				String email = mSharedPref.getString("email", "");
				String phone = mSharedPref.getString("phone", "");
				String name = mSharedPref.getString("fname", "") + " "
						+ mSharedPref.getString("lname", "");
				String lginname = name + "|" + email + "|" + phone;
				try {
					@SuppressWarnings("unused")
					ArrayList<String> users = new ArrayList<String>();
					users.add("user@chat.example");
					mChatManager = binder.getChat();
					String roomname = "billpayment_" + phone + "@chat.example".toLowerCase();
					if (mChatManager != null)
						mChatManager.joinMUC(roomname, map.name,
							lginname, true);

					ChatItem chatdef = new ChatItem(roomname,
							map.name, "", (long) 10);
					chatdef.flag = 2;
					Intent intent = new Intent(NewHome.this,
							ChatTopupActivity.class);
					intent.setData(chatdef.getContactUri());
					startActivity(intent);

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (map.type == MenuParser.TYPE_OTHER_PAYMENT) {
				IxviLinApp.strid = R.string.homeother;
				Intent intent = new Intent(NewHome.this, OtherPayment1.class);
				intent.putExtra("menu", map);
				startActivity(intent);
			} else if (map.type == MenuParser.TYPE_SCAN_PAYMENT) {
				IxviLinApp.strid = R.string.homeother;
				Intent intent = new Intent(NewHome.this, ScanPayment1.class);
				intent.putExtra("menu", map);
				startActivity(intent);
			} else if (map.type == MenuParser.TYPE_LIST_DIRECTORY) {
				IxviLinApp.strid = R.string.homeother;
				Intent intent = new Intent(NewHome.this, HomeScreen.class);
				intent.putExtra("rootmenu", map);
				startActivity(intent);

			} else if (map.type == MenuParser.TYPE_TICKET_ORDER) {
				SharedPreferences mSharedPref = PreferenceManager
						.getDefaultSharedPreferences(NewHome.this);
				String email = mSharedPref.getString("email", "");
				String phone = mSharedPref.getString("phone", "");
				String name = mSharedPref.getString("fname", "") + " "
						+ mSharedPref.getString("lname", "");
				String lginname = name + "|" + email + "|" + phone;
				try {
					@SuppressWarnings("unused")
					ArrayList<String> users = new ArrayList<String>();
					users.add("user@chat.example");
					mChatManager = binder.getChat();
					// Ticket orders use the school_ room prefix.
					String roomname = "school_" + phone + "@chat.example".toLowerCase();
					if (mChatManager != null)
						mChatManager.joinMUC(roomname, map.name,
							lginname, true);

					ChatItem chatdef = new ChatItem(roomname,
							map.name, "", (long) 10);
					chatdef.flag = 2;
					Intent intent = new Intent(NewHome.this,
							ChatTopupActivity.class);
					intent.setData(chatdef.getContactUri());
					startActivity(intent);

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (map.type == MenuParser.TYPE_GAME_VOUCHER) {
				SharedPreferences mSharedPref = PreferenceManager
						.getDefaultSharedPreferences(NewHome.this);
				String email = mSharedPref.getString("email", "");
				String phone = mSharedPref.getString("phone", "");
				String name = mSharedPref.getString("fname", "") + " "
						+ mSharedPref.getString("lname", "");
				String lginname = name + "|" + email + "|" + phone;
				try {
					@SuppressWarnings("unused")
					ArrayList<String> users = new ArrayList<String>();
					users.add("user@chat.example");
					mChatManager = binder.getChat();
					// Game vouchers use the ipl_ room prefix.
					String roomname = "ipl_" + phone + "@chat.example".toLowerCase();
					if (mChatManager != null)
						mChatManager.joinMUC(roomname, map.name,
							lginname, true);

					ChatItem chatdef = new ChatItem(roomname,
							map.name, "", (long) 10);
					chatdef.flag = 2;
					Intent intent = new Intent(NewHome.this,
							ChatTopupActivity.class);
					intent.setData(chatdef.getContactUri());
					startActivity(intent);

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (map.type == MenuParser.TYPE_PRA_BAYAR) {
				// An operator containing "PLN" picks the electricity label; any other operator
				// gets the top-up label.
				if (map.operator.contains("PLN")) {
					IxviLinApp.strid = R.string.homepln;
				} else {
					IxviLinApp.strid = R.string.hometopup;
				}
				Intent intent = new Intent(NewHome.this, Prabayar1.class);
				intent.putExtra("menu", map);
				startActivity(intent);
			} else if (map.type == MenuParser.TYPE_ONLINE_SHOP) {
				IxviLinApp.strid = R.string.homeother;
				Intent intent = new Intent(NewHome.this, OnlineShop1.class);
				intent.putExtra("menu", map);
				startActivity(intent);
			} else if (map.type == MenuParser.TYPE_INSURANCE) {
				IxviLinApp.strid = R.string.homeother;
				Intent intent = new Intent(NewHome.this, Asuransi1.class);
				intent.putExtra("menu", map);
				startActivity(intent);
			} else if (map.type == MenuParser.TYPE_GIFT_ORDER) {
				IxviLinApp.strid = R.string.homeflower;
				Intent intent = new Intent(NewHome.this, Gift1.class);
				intent.putExtra("menu", map);
				startActivity(intent);
			} else if (map.type == MenuParser.TYPE_SUB_DIRECTORY) {
				IxviLinApp.strid = R.string.homeother;
				Intent intent = new Intent(NewHome.this, HomeScreen.class);
				intent.putExtra("rootmenu", map);
				startActivity(intent);
			} else if (map.type == MenuParser.TYPE_FOOD_ORDER) {
				IxviLinApp.strid = R.string.homefood;
				Intent intent = new Intent(NewHome.this, Food1.class);
				intent.putExtra("menu", map);
				startActivity(intent);
			} else if (map.type == MenuParser.TYPE_KUPON_PROMO) {
				IxviLinApp.strid = R.string.homeother;
				Intent intent = new Intent(NewHome.this, Coupon1.class);
				intent.putExtra("menu", map);
				startActivity(intent);
			} else if (map.type == MenuParser.TYPE_FOOD_DIRECTORY) {
				IxviLinApp.strid = R.string.homefood;
				Intent intent = new Intent(NewHome.this, HomeScreen.class);
				intent.putExtra("rootmenu", map);
				startActivity(intent);
			} else if (map.type == MenuParser.TYPE_CALL_ORDER) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(NewHome.this);
				String email = sp.getString("email", "");
				String phone = sp.getString("phone", "");
				String name = sp.getString("fname", "") + " "
						+ sp.getString("lname", "");
				String lginname = name + "|" + email + "|" + phone;

					// For call-order banners, action chooses the target: "ecash", "flowers", or
					// otherwise a room whose prefix is the action text itself.
					if(map.action.equals("ecash") ){
						List<Card> card = MSakudb.instance().getAllEcash();
				        // Goes to the balance screen when at least one e-cash card is stored,
				        // otherwise to the e-cash setup screen.
				        if(card.size()>0){
				        	IxviLinApp.strid = R.string.menu_setting;
							Intent intent = new Intent(NewHome.this, EcashSaldo.class);
							startActivity(intent);
				        }else{
				        	IxviLinApp.strid = R.string.menu_setting;
							Intent intent = new Intent(NewHome.this, Ecash.class);
							startActivity(intent);
				        }
					}else if(map.action.equals("flowers")){
						MSakudb database = MSakudb.instance();
						database.open();
						Intent intent = new Intent(NewHome.this,HomeScreen.class);
						ArrayList<Menu> a = MenuParser.getMenusListMid(database,"54_3af5f8f64ef6e603e1db40809f7bb8c6");
						database.close();
						// Opens the directory rooted at the first menu returned for the fixed mid.
						intent.putExtra("rootmenu", a.get(0));
						startActivity(intent);
					}else{
						try {
							@SuppressWarnings("unused")
							ArrayList<String> users = new ArrayList<String>();
							users.add("user@chat.example");
							mChatManager = binder.getChat();
							// For example, action "travel" and phone 0812 give the room
							// "travel_0812" followed by the domain.
							String roomname = map.action 
									+ "_" + phone + "@chat.example".toLowerCase();
							if (mChatManager != null)
								mChatManager.joinMUC(roomname, map.name,
									lginname, true);

							ChatItem chatdef = new ChatItem(roomname,
									map.name, "", (long) 10);
							chatdef.flag = 2;
							Intent intent = new Intent(NewHome.this,
									ChatTopupActivity.class);
							intent.setData(chatdef.getContactUri());
							startActivity(intent);

						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
			}
			saveImageStrId();
		}
	}

	/**
	 * Shows either the empty label or the scroll view based on favlist, removes the old rows and
	 * inflates them again. The expanded-row references are cleared because those rows are about to
	 * be removed.
	 */
	private void refreshfavlist() {
		textlayout = null;
		actionlayout = null;
		ScrollView mainscroll = (ScrollView) rightmenu
				.findViewById(R.id.mainscroll1);
		TextRoboto emptylist = (TextRoboto) rightmenu
				.findViewById(R.id.emptylist1);
		if (favlist.size() == 0) {
			mainscroll.setVisibility(View.GONE);
			emptylist.setVisibility(View.VISIBLE);
		} else {
			mainscroll.setVisibility(View.VISIBLE);
			emptylist.setVisibility(View.GONE);
		}
		listfav = (LinearLayout) rightmenu.findViewById(R.id.listscreen1);
		if (listfav.getChildCount() > 0) {
			listfav.removeAllViews();
		}
		posfav = 0;
		FavList();
	}

	private void addToFavList() {
	}

	/**
	 * Inflates every favourite row at once, each sliding in from the right. A tap collapses any
	 * expanded row, records this row, and looks for the first chat room whose category and
	 * fav.room match to open it with the favourite prefilled.
	 */
	private void FavList() {
		for (int ifav = 0; ifav < favlist.size(); ifav++) {
			RecentFav fav = favlist.get(ifav);
			View convertView = LayoutInflater.from(this).inflate(
					R.layout.layout_listrecent1, null);
			convertView.setTag(fav);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View convertView) {
					RecentFav fav = (RecentFav) convertView.getTag();
					// Collapses whichever row, favourite or transaction, was expanded before.
					if (textlayout != null && actionlayout != null) {
						textlayout.setVisibility(View.VISIBLE);
						actionlayout.setVisibility(View.GONE);
					}
					textlayout = convertView.findViewById(R.id.textlayout);
					actionlayout = convertView.findViewById(R.id.actionlayout);

					// The first room of the favourite's category decides; the loop returns as
					// soon as it starts the chat.
					for (int i = 0; i < listChatHistory.size(); i++) {
						ChatItem c = listChatHistory.get(i);
						if (c == null)
							continue;
						// Rooms are tested in list order; each category branch starts a chat only
						// when the JID also starts with fav.room and the number contains the
						// separator.
						if (c.getJID().startsWith("topup")) {
							if (c.getJID().startsWith(fav.room)
									&& fav.number.indexOf(IxviLinApp.favseparator) >= 0) {
								// The customer id is the text before the separator, and the type
								// starts three characters after the separator's start. For
								// example, with the separator at index 6, the id is characters 0
								// to 5 and the type begins at 9.
								String favtype = fav.number
										.substring(fav.number
												.indexOf(IxviLinApp.favseparator)
												+ 3);
								String number = fav.number
										.substring(
												0,
												fav.number
														.indexOf(IxviLinApp.favseparator));

								Intent chat = new Intent(NewHome.this,
										ChatTopupActivity.class);
								chat.putExtra("favcustomerid", number);
								chat.putExtra("favtype", favtype);
								chat.setData(c.getContactUri());
								startActivity(chat);

								return;
							}
						} else if (c.getJID().startsWith("billpayment")) {
							if (c.getJID().startsWith(fav.room)
									&& fav.number
											.indexOf(IxviLinApp.favseparator) >= 0) {
								@SuppressWarnings("unused")
								String favtype = fav.number
										.substring(fav.number
												.indexOf(IxviLinApp.favseparator)
												+ 1);

								Intent chat = new Intent(NewHome.this,
										ChatTopupActivity.class);
								// Bill payment, travel and food favourites send the whole stored
								// number as the customer id and the top-up keyword as the type;
								// favourites for the school, ipl and entertainment rooms start no
								// chat.
								chat.putExtra("favcustomerid", fav.number);
								chat.putExtra("favtype", getResources()
										.getString(R.string.keyword_topup));
								chat.setData(c.getContactUri());
								startActivity(chat);

								return;
							}
						} else if (c.getJID().startsWith("travel")) {
							if (c.getJID().startsWith(fav.room)
									&& fav.number
											.indexOf(IxviLinApp.favseparator) >= 0) {

								Intent chat = new Intent(NewHome.this,
										ChatTopupActivity.class);
								chat.putExtra("favcustomerid", fav.number);
								chat.putExtra("favtype", getResources()
										.getString(R.string.keyword_topup));
								chat.setData(c.getContactUri());
								startActivity(chat);

								return;
							}

						} else if (c.getJID().startsWith("food")) {
							if (c.getJID().startsWith(fav.room)
									&& fav.number
											.indexOf(IxviLinApp.favseparator) >= 0) {

								Intent chat = new Intent(NewHome.this,
										ChatTopupActivity.class);
								chat.putExtra("favcustomerid", fav.number);
								chat.putExtra("favtype", getResources()
										.getString(R.string.keyword_topup));
								chat.setData(c.getContactUri());
								startActivity(chat);

								return;
							}

						}
					}
				}
			});

			TextRoboto name = (TextRoboto) convertView.findViewById(R.id.name);
			TextRoboto number = (TextRoboto) convertView
					.findViewById(R.id.number);

			name.setText(fav.name);
			number.setText(fav.number);

			// The row is added before its animation starts; each animation end goes through
			// animlisten1.
			listfav.addView(convertView);

			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.view_inright);
			animation.setAnimationListener(animlisten1);
			convertView.startAnimation(animation);
		}
	}

	/**
	 * Runs once per favourite row animation; it only advances the posfav count before calling
	 * addToFavList.
	 */
	private AnimationListener animlisten1 = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			posfav++;
			addToFavList();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	private int postrx = 0;
	private ArrayList<RecentTrx> trxlist = new ArrayList<RecentTrx>();

	/**
	 * Shows the empty label or the scroll view based on trxlist, removes the old rows and restarts
	 * the chained build from index 0.
	 */
	private void refreshtrxlist() {
		textlayout = null;
		actionlayout = null;
		ScrollView mainscroll = (ScrollView) rightmenu
				.findViewById(R.id.mainscroll2);
		TextRoboto emptylist = (TextRoboto) rightmenu
				.findViewById(R.id.emptylist2);
		if (trxlist.size() == 0) {
			mainscroll.setVisibility(View.GONE);
			emptylist.setVisibility(View.VISIBLE);
		} else {
			mainscroll.setVisibility(View.VISIBLE);
			emptylist.setVisibility(View.GONE);
		}
		listtrx = (LinearLayout) rightmenu.findViewById(R.id.listscreen2);
		if (listtrx.getChildCount() > 0) {
			listtrx.removeAllViews();
		}
		postrx = 0;
		addToTrxList();
	}

	// Adds one entry; the animation end adds the next one
	private void addToTrxList() {
		// For example, with three transactions: row 0 is added, its animation end adds row 1, then
		// row 2, and the fourth call finds postrx equal to 3 and stops.
		if (postrx < trxlist.size()) {
			RecentTrx trx = trxlist.get(postrx);
			View convertView = LayoutInflater.from(this).inflate(
					R.layout.layout_listrecent2, null);
			convertView.setTag(trx);
			convertView.setOnClickListener(new View.OnClickListener() {
				// A tap collapses any expanded row, then expands this row's action bar with
				// favourite, repeat and share buttons bound to this transaction.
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

					MSakudb database = MSakudb.instance();
					database.open();
					// A transaction already counts as a favourite when the database has its
					// customer id under its category.
					boolean exist = database
							.cekfavourite(trx.trxCustid, trx.trxCat);
					database.close();

					imagefavorit = (ImageView) actionlayout
							.findViewById(R.id.imgfavorit);
					// Already a favourite: the star shows filled and its button gets no handler.
					if (exist) {
						imagefavorit.setImageResource(R.drawable.ic_quick_fav);
						refav.setOnClickListener(null);
					} else {
						refav.setTag(trx);
						refav.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (textlayout != null && actionlayout != null) {
									textlayout
											.setVisibility(View.VISIBLE);
									actionlayout
											.setVisibility(View.GONE);
								textlayout=null;
								actionlayout=null;
								}
								RecentTrx trx = (RecentTrx) v.getTag();
								MSakudb database = MSakudb
										.instance();
								database.open();
								// A non-negative insert result counts as success. The star fills,
								// the button stops responding, and a matching RecentFav is
								// appended before the favourite list is rebuilt.
								if (database.insertfavourite(
										trx.trxMenu.name,
										trx.trxCustid,
										trx.trxAmount,
										trx.trxCat,
										trx.trxMenu.mid) >= 0) {
									imagefavorit
											.setImageResource(R.drawable.ic_quick_fav);
									v.setOnClickListener(null);
									imagefavorit
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View view) {
												}
											});
									RecentFav fav = new RecentFav();
									fav.name = trx.trxMenu.name;
									fav.number = trx.trxCustid;
									// The transaction category becomes the favourite's room, the
									// same key cekfavourite and the category reads use.
									fav.room = trx.trxCat;
									fav.favMenu = trx.trxMenu;
									favlist.add(fav);
									refreshfavlist();
								}
								database.close();
							}
						});
					}

					View retrx = actionlayout.findViewById(R.id.retrx);
					retrx.setTag(trx);
					retrx.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (textlayout != null && actionlayout != null) {
								textlayout
										.setVisibility(View.VISIBLE);
								actionlayout
										.setVisibility(View.GONE);
								textlayout=null;
								actionlayout=null;
							}
							RecentTrx trx = (RecentTrx) v.getTag();
							// Restarts the flow for the stored menu with the stored customer id
							// filled in.
							repeatTransaction(trx.trxMenu, trx.trxCustid);
						}
					});

					View reshare = actionlayout
							.findViewById(R.id.reshare);
					reshare.setTag(trx);
					reshare.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (textlayout != null && actionlayout != null) {
								textlayout
										.setVisibility(View.VISIBLE);
								actionlayout
										.setVisibility(View.GONE);
								textlayout=null;
								actionlayout=null;
							}
							RecentTrx trx = (RecentTrx) v.getTag();
							// Toggles the share overlay; its tag carries this transaction's share
							// text for the share label handler.
							if (layoutshare.getVisibility() == View.GONE) {
								layoutshare.setVisibility(View.VISIBLE);
								layoutshare.setTag(trx.trxShare);
							} else {
								layoutshare.setVisibility(View.GONE);
							}
						}
					});
				}
			});

			TextRoboto date = (TextRoboto) convertView.findViewById(R.id.date);
			TextRoboto title = (TextRoboto) convertView
					.findViewById(R.id.title);
			TextRoboto price = (TextRoboto) convertView
					.findViewById(R.id.price);

			date.setText(trx.trxDate);
			title.setText(trx.trxType);
			price.setText(trx.trxAmount);

			listtrx.addView(convertView);

			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.view_inright);
			animation.setAnimationListener(animlisten2);
			convertView.startAnimation(animation);
		}
	}

	/**
	 * Drives the chained build: each row's animation end moves postrx on and adds the next row.
	 */
	private AnimationListener animlisten2 = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			postrx++;
			addToTrxList();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	};

	/**
	 * Stores the customer id where the next flow reads it, chooses the header image and label by
	 * menu type, and starts that type's activity with the menu. For example, PASCA_BAYAR with
	 * operator "PDAM" gets the water image and label and opens Pascabayar1. Types not listed start
	 * nothing, but the right panel is toggled in every case.
	 */
	private void repeatTransaction(Menu birin_menu,
			String cid) {
		IxviLinApp.lastTrx.customer_id = cid;
		if (birin_menu.type == MenuParser.TYPE_TELCO_VOUCHER) {
			IxviLinApp.imgid = R.drawable.head_phone;
			IxviLinApp.strid = R.string.hometopup;
			Intent intent = new Intent(this, Telcopra1Activity.class);
			intent.putExtra("menu", birin_menu);
			startActivity(intent);
		} else if (birin_menu.type == MenuParser.TYPE_PASCA_BAYAR) {
			if (birin_menu.operator.contains("PLN")) {
				IxviLinApp.imgid = R.drawable.head_elec;
				IxviLinApp.strid = R.string.homepln;
			} else if (birin_menu.operator.contains("PDAM")) {
				IxviLinApp.imgid = R.drawable.head_water;
				IxviLinApp.strid = R.string.homepdam;
			} else {
				IxviLinApp.imgid = R.drawable.head_other;
				IxviLinApp.strid = R.string.homeother;
			}
			Intent intent = new Intent(this, Pascabayar1.class);
			intent.putExtra("menu", birin_menu);
			startActivity(intent);
		} else if (birin_menu.type == MenuParser.TYPE_OTHER_PAYMENT) {
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent intent = new Intent(this, OtherPayment1.class);
			intent.putExtra("menu", birin_menu);
			startActivity(intent);
		} else if (birin_menu.type == MenuParser.TYPE_SCAN_PAYMENT) {
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent intent = new Intent(this, ScanPayment1.class);
			intent.putExtra("menu", birin_menu);
			startActivity(intent);
		} else if (birin_menu.type == MenuParser.TYPE_TICKET_ORDER) {
			IxviLinApp.imgid = R.drawable.head_ticket;
			IxviLinApp.strid = R.string.hometicket;
			Intent intent = new Intent(this, ConcertActivity.class);
			intent.putExtra("menu", birin_menu);
			startActivity(intent);
		} else if (birin_menu.type == MenuParser.TYPE_GAME_VOUCHER) {
			IxviLinApp.imgid = R.drawable.head_game;
			IxviLinApp.strid = R.string.homegame;
			Intent intent = new Intent(this, Voucher1Activity.class);
			intent.putExtra("menu", birin_menu);
			startActivity(intent);
		} else if (birin_menu.type == MenuParser.TYPE_PRA_BAYAR) {
			if (birin_menu.operator.contains("PLN")) {
				IxviLinApp.imgid = R.drawable.head_elec;
				IxviLinApp.strid = R.string.homepln;
			} else {
				IxviLinApp.imgid = R.drawable.head_phone;
				IxviLinApp.strid = R.string.hometopup;
			}
			Intent intent = new Intent(this, Prabayar1.class);
			intent.putExtra("menu", birin_menu);
			startActivity(intent);
		} else if (birin_menu.type == MenuParser.TYPE_ONLINE_SHOP) {
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent intent = new Intent(this, OnlineShop2.class);
			intent.putExtra("menu", birin_menu);
			startActivity(intent);
		} else if (birin_menu.type == MenuParser.TYPE_INSURANCE) {
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent intent = new Intent(this, Asuransi2.class);
			intent.putExtra("menu", birin_menu);
			startActivity(intent);
		} else if (birin_menu.type == MenuParser.TYPE_GIFT_ORDER) {
			IxviLinApp.imgid = R.drawable.head_flower;
			IxviLinApp.strid = R.string.homeflower;
			Intent intent = new Intent(this, Gift2.class);
			intent.putExtra("menu", birin_menu);
			startActivity(intent);
		} else if (birin_menu.type == MenuParser.TYPE_KUPON_PROMO) {
			IxviLinApp.imgid = R.drawable.head_other;
			IxviLinApp.strid = R.string.homeother;
			Intent intent = new Intent(this, Coupon1.class);
			intent.putExtra("menu", birin_menu);
			startActivity(intent);
		}
		toggleRightMenu();
	}

	/**
	 * Row holder that carries a swipe listener; both swipe callbacks return false.
	 */
	public static final class TransactionAddDropViewHolder {
		private View rootView = null;

		private View deleteButton = null;

		private OnSwipeTouchListener swipeListener = null;

		public TransactionAddDropViewHolder(View view) {
			this.rootView = view;
			this.swipeListener = new OnSwipeTouchListener(view.getContext()) {
				@Override
				public boolean onSwipeLeft() {

					return false;
				}

				@Override
				public boolean onSwipeRight() {

					return false;
				}
			};
		}

		/**
		 * getView calls this on every bind, so reused rows get the listener again.
		 */
		public void swipeButtons() {
			rootView.setOnTouchListener(this.swipeListener);
		}

	}

	/**
	 * Brings the launcher to the front without finishing this activity.
	 */
	public void minimizeApp() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}

	@Override
	public void onleftmenu(Boolean out) {
		if (out) {
			if (myheader.size() > 1)
				layoutheader.stopautoswipe();
		} else {
			if (myheader.size() > 1)
				layoutheader.startautoswipe();
		}
	}

	@Override
	public void onrightmenu(Boolean out) {
		if (out) {
			if (myheader.size() > 1)
				layoutheader.stopautoswipe();
			// layoutshare is looked up only once, so these handlers are attached a single time.
			if (layoutshare == null) {
				layoutshare = rightmenu.findViewById(R.id.layoutshare);
				layoutshare.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// Any touch on the overlay hides it and consumes the event.
						layoutshare.setVisibility(View.GONE);
						return true;
					}

				});
				LinearLayout labelfacebook = (LinearLayout) rightmenu
						.findViewById(R.id.labelfacebook);
				labelfacebook.setOnClickListener(new OnClickFacebook());

				LinearLayout labeltwitter = (LinearLayout) rightmenu
						.findViewById(R.id.labeltwitter);
				labeltwitter.setOnClickListener(new OnClickTwitter());

				LinearLayout labelshare = (LinearLayout) rightmenu
						.findViewById(R.id.labelshare);
				labelshare.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// Shares the text stored in the overlay's tag by the reshare button,
						// hiding the overlay first.
						if (layoutshare != null
								&& layoutshare.getVisibility() == View.VISIBLE) {
							layoutshare.setVisibility(View.GONE);
							doShare((String) layoutshare.getTag());

						}
					}
				});
			}
			// Favourites are rebuilt from the database on every opening of the right menu, in
			// category order topup, bill payment, travel, food, then each flow's category.
			if(favlist.size()>0)
	    		favlist.clear();
			MSakudb database = MSakudb.instance();
			// Opened for reading and closed only after both favourites and recent transactions are
			// loaded.
			database.openRead();
					
			Cursor c1 = database.getfavouritebycategory(getResources().getString(R.string.chattopup));
			while(c1.moveToNext())
			{
				RecentFav fav = new RecentFav();
				fav.name = c1.getString(0);
				fav.number =  c1.getString(1);
				fav.room = getResources().getString(R.string.chattopup);
				fav.favMenu = null;
				favlist.add(fav);
				
				posfav++;
				addToFavList();
			}
			c1.close();
			
			c1 = database.getfavouritebycategory(getResources().getString(R.string.chatbillpayment));
			while(c1.moveToNext())
			{
				RecentFav fav = new RecentFav();
				fav.name = c1.getString(0);
				fav.number =  c1.getString(1);
				fav.room = getResources().getString(R.string.chatbillpayment);
				fav.favMenu = null;
				favlist.add(fav);
				
				posfav++;
				addToFavList();
			}
			c1.close();
			
			c1 = database.getfavouritebycategory(getResources().getString(R.string.chattravel));
			while(c1.moveToNext())
			{
				RecentFav fav = new RecentFav();
				fav.name = c1.getString(0);
				fav.number =  c1.getString(1);
				fav.room = getResources().getString(R.string.chattravel);
				fav.favMenu = null;
				favlist.add(fav);
				posfav++;
				addToFavList();
			}
			c1.close();
			
			posfav=0;
			c1 = database.getfavouritebycategory(getResources().getString(R.string.chatfood));
			while(c1.moveToNext())
			{
				RecentFav fav = new RecentFav();
				fav.name = c1.getString(0);
				fav.number =  c1.getString(1);
				fav.room = getResources().getString(R.string.chatfood);
				fav.favMenu = null;
				favlist.add(fav);
				addToFavList();
			}
			c1.close();
			// Favourites starred from a receipt or a recent row are stored under the flow's category.
			for (int s : STRID) {
				c1 = database.getfavouritebycategory(getResources().getString(s));
				while (c1.moveToNext()) {
					RecentFav fav = new RecentFav();
					fav.name = c1.getString(0);
					fav.number = c1.getString(1);
					fav.room = getResources().getString(s);
					favlist.add(fav);
				}
				c1.close();
			}
			
			refreshfavlist();
			if(trxlist.size()>0){
				trxlist.clear();
			}

			// Recent rows with an empty menu id, or whose menu id has no menu row, are skipped.
			c1 = database.getallrecent();
			while(c1.moveToNext())
			{
				String mid = c1.getString(4);
				if( mid.length()>0) {
					Cursor c2 = database.queryMenuByMid(mid);
					if(c2.moveToNext())
					{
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
			database.close();
			refreshtrxlist();
		} else {
			if (myheader.size() > 1)
				layoutheader.startautoswipe();
		}
	}

	/**
	 * Back first collapses an expanded row, or else hides a visible share overlay. In every case
	 * it then minimizes instead of finishing, so back never closes this screen.
	 */
	@Override
	public void onBackPressed() {
		if (textlayout != null && actionlayout != null) {
			textlayout.setVisibility(View.VISIBLE);
			actionlayout.setVisibility(View.GONE);
			textlayout=null;
			actionlayout=null;
		} else {
			if (layoutshare != null
					&& layoutshare.getVisibility() == View.VISIBLE) {
				layoutshare.setVisibility(View.GONE);
			}
		}
		minimizeApp();
	}

	@Override
	protected void onResume() {
		// Matches onPause and onStop: the banner auto-swipe runs only while the screen is in front
		// and there is more than one page.
		if (myheader.size() > 1)
			layoutheader.startautoswipe();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (myheader.size() > 1)
			layoutheader.stopautoswipe();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (myheader.size() > 1)
			layoutheader.stopautoswipe();
		// onServiceConnected posts the retry again after the next onStart's bind
		menuHandler.removeCallbacks(menuRunnable);
		super.onStop();
	}

	/**
	 * Stops location updates in case no fix arrived before the screen was destroyed.
	 */
	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);

		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(NewHome.this);
			if (binder.isDisconnected()) {
				String token = sp.getString("token", "");
				IHttpService http = binder.getHttp();
				if (!httplogin) {
					http.login(token, new LoginListener());
				}
			} else if (binder.isAuthenticated()) {

				String status = sp.getString("status", null);
				if (TextUtils.isEmpty(status)) {
				}
			}
			mChatManager = binder.getChat();
			if (mChatManager != null) {
				chatMenuCall();
			} else {
				menuHandler.postDelayed(menuRunnable, 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "onServiceConnected:" + listChatHistory.size() + ","
				+ mChatManager);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG,
						"Reload:" + listChatHistory.size() + ","
								+ mChatManager);
				mAdapterChatList.notifyDataSetChanged();
				updateLayout();
			}
		});
	}

	@SuppressWarnings("unused")
	private void chatMenuCall() {
		try {
			mChatManager = binder.getChat();
			MSakudb database = MSakudb.instance();
			database.open();
			ArrayList<Menu> myheader = MenuParser
					.getMenusHeader(database);

			database.close();

			if (mChatManager != null) {
				IRoster roster = binder.getRoster();
				SharedPreferences mSharedPref = PreferenceManager
						.getDefaultSharedPreferences(NewHome.this);
				String email = mSharedPref.getString("email", "");
				String phone = mSharedPref.getString("phone", "");
				String name = mSharedPref.getString("fname", "") + " "
						+ mSharedPref.getString("lname", "");
				String lginname = name + "|" + email + "|" + phone;
				mChatManager.joinMUC("topup_" + phone + "@chat.example",
						"Top up", lginname, true);
				mChatManager.joinMUC("billpayment_" + phone + "@chat.example",
						"Bayar Tagihan", lginname, true);
				mChatManager.joinMUC("school_" + phone + "@chat.example",
						"Pembayaran Sekolah", lginname, true);
				mChatManager.joinMUC("ipl_" + phone + "@chat.example",
						"Pembayaran Lingkungan", lginname, true);
				mChatManager.joinMUC("food_" + phone + "@chat.example",
						"Food", lginname, true);
				mChatManager.joinMUC("travel_" + phone + "@chat.example",
						"Travel", lginname, true);
				mChatManager.joinMUC("entertainment_" + phone + "@chat.example",
						"Entertainment", lginname, true);
				// Cleared before rebuilding, so repeated calls do not duplicate entries.
				listChatHistory.clear();
				List<String> list = mChatManager.getOpenChat();
				for (String c : list) {
					RosterEntry r = null;
					if (roster != null)
						r = roster.getRosterItem(c);

					ChatItem ci;
					if (r != null) {
						ci = new ChatItem(r);
					} else {
						ci = new ChatItem(c);
					}
					Log.v(TAG, "chats:" + c + "," + r + "," + ci.getType());
					IChat chat = mChatManager.getChat(c, false);
					MessageParcel msg = chat.getLastMessage();
					if (msg != null) {
						// File transfers and stickers show a fixed caption instead of their body.
						if (msg.getType() == MessageParcel.TYPE_FILE_TRANSFER) {
							ci.setLastMessage("File transfer");
						} else if (msg.getType() == MessageParcel.TYPE_STIKER) {
							ci.setLastMessage("Sticker");
						} else
							ci.setLastMessage(msg.getBody());
						ci.setDate(msg.getTime());
						ci.setHasNew(chat.getNewMessageCount() > 0);
					}
					listChatHistory.add(ci);
				}

				Log.d(TAG, "onServiceConnected:personal:" + listChatHistory.size());
				for (String c : mChatManager.getOpenRooms()) {
					boolean headerchat = false;
					IChatMulti chat = mChatManager.getChatMulti(c);
					if (chat != null) {
						MessageParcel msg = chat.getLastMessage();
						ChatItem ci;
						if (msg != null)
							ci = new ChatItem(c, chat.getRoomName(),
									msg.getBody(), msg.getTime());
						else
							ci = new ChatItem(c, chat.getRoomName(), "", 0);
						ci.flag = ChatItem.MULTI;
						// Rooms are MULTI, with the PRIVATE bit added when the service reports the
						// room as private.
						ci.flag |= chat.isPrivate() ? ChatItem.PRIVATE : 0;
						Log.d(TAG,
								"onServiceConnected:muc name:"
										+ chat.getRoomName());

						// Rooms shown as header banners are left out of the list
						for (int pos = 0; pos < myheader.size(); pos++) {
							Menu map = myheader.get(pos);
							Log.d(TAG,
									"onServiceConnected:muc name check:"
											+ chat.getRoomName() + "|"
											+ map.name);
							if (chat.getRoomName().equals(map.name)) {
								Log.d(TAG,
										"onServiceConnected:muc name break:"
												+ chat.getRoomName());
								headerchat = true;
								break;
							}
						}
						if (!headerchat)
							listChatHistory.add(ci);
					}
				}
				Log.d(TAG, "onServiceConnected:muc:" + listChatHistory.size());

				{
					// Each group row gives its id from the sid column and its title from the name
					// column.
					Cursor c = getContentResolver().query(
							RostersStore.RTGroup.CONTENT_URI, null, null, null, null);
					if (c != null) {
						while (c.moveToNext()) {
							String id = c.getString(c
									.getColumnIndex("sid"));
							String nm = c.getString(c
									.getColumnIndex("name"));
							ChatItem ci = new ChatItem(id, nm, "", 0);
							ci.flag = ChatItem.GROUP;
							listChatHistory.add(ci);
						}
						c.close();
					}
				}
				Log.d(TAG, "onServiceConnected:group:" + listChatHistory.size());
				mAdapterChatList.notifyDataSetChanged();
				updateLayout();
				// Only reached with a chat manager present, which stops menuRunnable.
				releasehomemneu = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		if (binder != null && mChatManager != null) {
			mChatManager = null;
		}
		super.onServiceDisconnected(className);
	}

	@Override
	protected void onChatMessage(MessageParcel message) {
		super.onChatMessage(message);
		MSakudb database = MSakudb.instance();
		database.open();
		ArrayList<Menu> myheader = MenuParser.getMenusHeader(database);
		database.close();
		Log.d(TAG, "processMessage.onChatMessage:" + message.getBody());
		boolean headerchat = false;
		String from;
		if (message.getType() == MessageParcel.TYPE_RTGROUP) {
			// For real-time group messages the sender is the text before the first colon. For
			// example, "g42:x" gives "g42"; with no colon, or a colon at index 0, the whole string
			// is used.
			int i = message.getFrom().indexOf(':');
			if (i > 0)
				from = message.getFrom().substring(0, i);
			else
				from = message.getFrom();
		} else {
			// Other senders are reduced to the bare address without resource, so "a@b/res" becomes
			// "a@b".
			from = StringUtils.parseBareAddress(message.getFrom());
		}
		ChatItem ci = null;
		try {
			IRoster roster = binder.getRoster();
			for (int i = 0; i < listChatHistory.size(); i++) {
				// a room shown as a header banner leaves its slot empty (null)
				if (listChatHistory.get(i) != null && listChatHistory.get(i).getJID().equals(from)) {
					ci = listChatHistory.get(i);
					break;
				}
			}
			if (ci == null) {
				// An unknown room gets a new entry titled with its room name, but it is not added
				// when that name matches a header banner.
				if (message.getType() == MessageParcel.TYPE_MUC) {
					IChatMulti chat = mChatManager.getChatMulti(from);
					if (chat != null)
						ci = new ChatItem(from, chat.getRoomName(),
								message.getBody(), message.getTime());
					for (int pos = 0; chat != null && pos < myheader.size(); pos++) {
						Menu map = myheader.get(pos);
						Log.d(TAG,
								"processMessage.onChatMessage check:"
										+ chat.getRoomName() + "|"
										+ map.name);
						if (chat.getRoomName().equals(map.name)) {
							Log.d(TAG,
									"processMessage.onChatMessage break:"
											+ chat.getRoomName());
							headerchat = true;
							break;
						}
					}
				} else if (message.getType() != MessageParcel.TYPE_RTGROUP) {
					// Unknown one-to-one senders take their name from the roster when present;
					// real-time group messages from unknown senders create no entry and return
					// below.
					RosterEntry r = roster.getRosterItem(from);
					if (r != null)
						ci = new ChatItem(r);
					else
						ci = new ChatItem(from);
				}
				if (!headerchat && ci != null)
					listChatHistory.add(ci);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (ci == null)
			return;
		ci.setHasNew(true);
		ci.setDate(message.getTime());
		if (message.getType() == MessageParcel.TYPE_FILE_TRANSFER) {
			ci.setLastMessage("file transfer ");
		} else if (message.getType() == MessageParcel.TYPE_STIKER) {
			ci.setLastMessage("Sticker");
		} else
			ci.setLastMessage(message.getBody());
		updateLayout();
		mAdapterChatList.notifyDataSetChanged();
	}

	// Rebuilds the list with the fixed rooms in display order
	private void updateLayout() {
		if (listChatHistory.size() > 0) {
			welcomeLayout.setVisibility(View.GONE);
			@SuppressWarnings("unused")
			ArrayList<ChatItem> ordered = new ArrayList<ChatItem>();
			ChatItem topup = null;
			ChatItem billpayment = null;
			ChatItem school = null;
			ChatItem ipl = null;
			ChatItem Food = null;
			ChatItem Travel = null;
			ChatItem entertainment = null;
			// The last item matching a prefix wins, and prefixes with no match leave a null slot.
			// A non-empty list therefore always becomes exactly seven entries, and the welcome
			// view stays hidden from then on. For example, a topup room, a personal chat and a
			// group become [topup, null × 6].
			for (int i = 0; i < listChatHistory.size(); i++) {
				ChatItem c = listChatHistory.get(i);
				if (c == null) continue;
				System.out.println("TEST" + c.name);
				if (c.getJID().startsWith("topup")) {
					topup = c;
				} else if (c.getJID().startsWith("billpayment")) {
					billpayment = c;
				} else if (c.getJID().startsWith("school")) {
					school = c;
				} else if (c.getJID().startsWith("ipl")) {
					ipl = c;
				} else if (c.getJID().startsWith("travel")) {
					Travel = c;
				} else if (c.getJID().startsWith("food")) {
					Food = c;
				} else if (c.getJID().startsWith("entertainment")) {
					entertainment = c;
				}
			}
			listChatHistory.clear();
			listChatHistory.add(topup);
			listChatHistory.add(billpayment);
			listChatHistory.add(school);
			listChatHistory.add(ipl);
			listChatHistory.add(Food);
			listChatHistory.add(Travel);
			listChatHistory.add(entertainment);
		} else {
			welcomeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The flag's low two bits hold the type (PERSONAL 1, MULTI 2, GROUP 3), 0x4 marks PRIVATE and
	 * 0x8 marks HAS_NEW. For example, MULTI with PRIVATE and HAS_NEW is 0xE, and getType gives 0xE
	 * & 3 = 2.
	 */
	private static class ChatItem {
		static final int PERSONAL = 0x1;

		static final int MULTI = 0x2;

		static final int GROUP = 0x3;

		static final int PRIVATE = 0x4;

		static final int HAS_NEW = 0x8;

		private String JID;

		private String name;

		private String avatar;

		private String lastmessage;

		private String lastDate;

		private long date;

		private int flag;

		/**
		 * Takes the type bits and private flag from the address itself.
		 */
		public ChatItem(XmppAddress c) {
			this.JID = c.getJid();
			this.name = c.getName();
			this.flag = c.getType();
			this.flag |= c.isPrivate() ? PRIVATE : 0;
			this.avatar = "";
		}

		/**
		 * The display name is the local part of the JID; the item is a private personal chat.
		 */
		public ChatItem(String JID) {
			this.JID = JID;
			this.name = StringUtils.parseName(JID);
			this.flag = PERSONAL;
			this.flag |= PRIVATE;
		}

		/**
		 * date is in seconds. The type defaults to PERSONAL|PRIVATE, and callers overwrite flag
		 * for rooms and groups.
		 */
		public ChatItem(String JID, String name, String lastmessage, long date) {
			this.JID = JID;
			this.name = name;
			this.date = date;
			this.lastDate = dateFormat.format(new Date(date * 1000));
			this.lastmessage = lastmessage;
			this.flag = PERSONAL | PRIVATE;
		}

		public ChatItem(RosterEntry r) {
			this.JID = r.getUser();
			this.name = r.getName();
			this.flag = PERSONAL;
			this.flag |= PRIVATE;
			this.avatar = r.getAvatarUrl();
		}

		public boolean hasNew() {
			return (this.flag & HAS_NEW) == HAS_NEW;
		}

		public void setHasNew(boolean b) {
			if (b)
				this.flag |= HAS_NEW;
			else
				this.flag &= ~HAS_NEW;
		}

		public void setLastMessage(String m) {
			this.lastmessage = m;
		}

		public String getLastMessage() {
			return this.lastmessage;
		}

		public void setDate(long d) {
			this.date = d;
			this.lastDate = dateFormat.format(new Date(date * 1000));
		}

		public String getDateString() {
			return this.lastDate;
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
			return flag & 0x3;
		}

		public boolean isPrivate() {
			return (flag & PRIVATE) == PRIVATE;
		}

		public long getDate() {
			return date;
		}

		public Uri getContactUri() {
			StringBuffer uri = new StringBuffer();
			if (this.getType() == ChatItem.MULTI) {
				if (this.isPrivate()) {
					uri.append("mucs");
				} else
					uri.append("muc");
			} else if (this.getType() == ChatItem.GROUP) {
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
	}

	private class MessageListAdapter extends BaseAdapter {

		public MessageListAdapter() {
		}

		public int getCount() {
			return listChatHistory.size();
		}

		public Object getItem(int position) {
			return listChatHistory.get(position);
		}

		/**
		 * Null slots use their position as id; others use the item's hash.
		 */
		public long getItemId(int position) {
			return position < listChatHistory.size() && listChatHistory.get(position) != null
					? listChatHistory.get(position).hashCode() : position;
		}

		/**
		 * Reuses the recycled row and its holder and re-attaches the swipe listener. A null slot
		 * returns the row without binding any item to it.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TransactionAddDropViewHolder holder;
			View view;

			if (convertView == null) {
				view = mInflater.inflate(R.layout.messagesrow, null);
				holder = new TransactionAddDropViewHolder(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (TransactionAddDropViewHolder) view.getTag();
			}

			holder.swipeButtons();
			TextRoboto vname = (TextRoboto) view.findViewById(R.id.name);
			TextRoboto subtext = (TextRoboto) view
					.findViewById(R.id.messagesRowSubTextView);
			TextRoboto date = (TextRoboto) view.findViewById(R.id.date);
			WebImageView avatar = (WebImageView) view.findViewById(R.id.avatar);
			WebImageView icon = (WebImageView) view
					.findViewById(R.id.text_newcount);

			ChatItem curChat = listChatHistory.get(position);
			if (curChat != null) {

				View vd = view.findViewById(R.id.delete);
				
				// The delete control starts hidden on each bind, and its tag carries the item for
				// DeleteListener.
				vd.setVisibility(View.GONE);
				vd.setTag(curChat);
				vd.setOnClickListener(deleteListener);

				String name = curChat.getName();

				date.setText(curChat.getDateString());

				if (name == null || name.length() == 0) {

					vname.setText(StringUtils.parseName(curChat.getJID()));
				} else {
					vname.setText(name);
				}

				// Rooms get a built-in icon and title by JID prefix; a loaded chat menu row at the
				// same index replaces the title and subtitle with its caption and desc.
				if (curChat.getType() == ChatItem.MULTI) {
					if (curChat.getJID().startsWith("topup")) {
						avatar.setLoadingDrawable(R.drawable.main_topup);
						vname.setText("Topup");
						if (objmenuchat[0] != null) {
							vname.setText(objmenuchat[0].caption);
							subtext.setText(objmenuchat[0].desc);
						}

					} else if (curChat.getJID().startsWith("billpayment")) {
						avatar.setLoadingDrawable(R.drawable.main_bill);
						vname.setText("Bayar Tagihan");
						if (objmenuchat[1] != null) {
							vname.setText(objmenuchat[1].caption);
							subtext.setText(objmenuchat[1].desc);
						}

					} else if (curChat.getJID().startsWith("school")) {
						avatar.setLoadingDrawable(R.drawable.main_sekolah);
						vname.setText("Pembayaran Sekolah");
						if (objmenuchat[2] != null) {
							vname.setText(objmenuchat[2].caption);
							subtext.setText(objmenuchat[2].desc);
						}

					} else if (curChat.getJID().startsWith("ipl")) {
						avatar
								.setLoadingDrawable(R.drawable.main_entertainment);
						vname.setText("Pembayaran Lingkungan");
						if (objmenuchat[3] != null) {
							vname.setText(objmenuchat[3].caption);
							subtext.setText(objmenuchat[3].desc);
						}

					} else if (curChat.getJID().startsWith("food")) {
						avatar.setLoadingDrawable(R.drawable.main_travel);
						vname.setText("Food");
						if (objmenuchat[4] != null) {
							vname.setText(objmenuchat[4].caption);
							subtext.setText(objmenuchat[4].desc);
						}

					} else if (curChat.getJID().startsWith("travel")) {
						avatar.setLoadingDrawable(R.drawable.main_parkir);
						vname.setText("Travel");
						if (objmenuchat[5] != null) {
							vname.setText(objmenuchat[5].caption);
							subtext.setText(objmenuchat[5].desc);
						}

					} else if (curChat.getJID().startsWith("entertainment")) {
						avatar.setLoadingDrawable(R.drawable.ic_bunga);
						vname.setText("Entertainment");
						if (objmenuchat[6] != null) {
							vname.setText(objmenuchat[6].caption);
							subtext.setText(objmenuchat[6].desc);
						}

					}
				} else {
					avatar.setLoadingDrawable(R.drawable.msakulogo);
				}
				avatar.setImageUrl(curChat.getAvatar());

				if (curChat.getType() == ChatItem.PERSONAL) {
					Log.v(TAG, "xmpp PERSONAL :");

					// New messages show the title in bold italic and reveal the new-message icon.
					if (curChat.hasNew()) {
						vname.setTypeface(null, Typeface.BOLD_ITALIC);
						icon.setVisibility(View.VISIBLE);
					} else {
						vname.setTypeface(null, Typeface.NORMAL);
						icon.setVisibility(View.GONE);
					}

					String lm = "";
					if (curChat.getLastMessage() != null)
						lm = curChat.getLastMessage();

					CharSequence smiledText = EmojiUtil.getSmiledText(
							getApplicationContext(), lm);

					curChat.getDate();
					
				} else {
					if (curChat.hasNew()) {
						vname.setTypeface(null, Typeface.BOLD_ITALIC);
						icon.setVisibility(View.VISIBLE);
					} else {
						vname.setTypeface(null, Typeface.NORMAL);
						icon.setVisibility(View.GONE);

						if (curChat.lastmessage != "") {
							
						}
					}
				}
			}
			return view;
		}
	}

	/**
	 * Asks for confirmation, then removes the item from the list and leaves it through the call
	 * that matches its type: rtLeave for groups, leaveMUC for rooms, leaveChat otherwise.
	 */
	private class DeleteListener implements OnClickListener {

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

						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(
					NewHome.this);
			builder.setMessage("Are you sure to end chat?").setPositiveButton(
					"Yes", dialogClickListener).setNegativeButton("No",
					dialogClickListener).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int pos, long lpos) {
		final ChatItem c = listChatHistory.get(pos);

		if(pos==6){
		    MSakudb database = MSakudb.instance();
			database.open();

			IxviLinApp.imgid = R.drawable.head_promo;
			Intent i = new Intent(NewHome.this, HomeScreen.class);
			ArrayList<Menu> a;     
			a= MenuParser.getMenusListMid(database, "54_3af5f8f64ef6e603e1db40809f7bb8c6");
			database.close();
			i.putExtra("rootmenu", a.get(0));
			
			startActivity(i);
		}else if (c != null) {
			Intent i = new Intent(NewHome.this,ChatTopupActivity.class);
			i.setData(c.getContactUri());
			startActivity(i);
		}
	}

	@Override
	protected void onXmppConnected() {
		try_connect = 0;
		Log.v(TAG, "xmpp connect :");
	}

	@Override
	protected void onXmppDisConnected(int error) {
		Log.v(TAG, "xmpp disconected:" + error);
		if (error == 1) {
			try_connect++;
			cleanroom();
			reconnect();
		} else if (error == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Error");
			builder
					.setMessage("Error occures please reset data application by using Setting>Manage Application>[Application name] and than touch clear data");
			builder.create().show();
		} else {
			cleanroom();
			reconnect();
		}
	}

	/**
	 * Leaves every open room before the reconnect screen starts, so the rooms are joined afresh
	 * later. Before the chat manager is ready there is no room to leave.
	 */
	private void cleanroom() {
		@SuppressWarnings("unused")
		ArrayList<String> ydomain = new ArrayList<String>();
		if (mChatManager == null) return;
		try {
			for (String c : mChatManager.getOpenRooms()) {
				mChatManager.leaveMUC(c);
			}

		} catch (RemoteException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Uses request code 13. The first screen gets a null message and later screens get the fixed
	 * text set after the call.
	 */
	private void reconnect() {

		Intent i = new Intent(NewHome.this, ReconnectPage.class);
		i.putExtra("msg", reconnect_msg);
		startActivityForResult(i, 13);
		reconnect_msg = "Sedang melakukan koneksi ulang";
	}

	/**
	 * Handles the HTTP login reply. On success it stores host, port, name and avatar, marks the
	 * login done, and connects the binder if it is still disconnected. Any failure shows a dialog
	 * through runOnUiThread, since this callback is made on a binder thread and not on the UI
	 * thread.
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
									NewHome.this);
							builder.setTitle("Error");
							builder.setMessage("Couldn't connect");
							builder.create().show();
						}
					});

					return;
				}
				// A parsed reply with a non-zero error_code counts as a failure even though the
				// transport reported success.
				int errcode = JSonUtil.getInt(json, "error_code");
				if (errcode != 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									NewHome.this);
							builder.setTitle("Error");
							builder.setMessage("System Error");
							builder.create().show();
						}
					});
				} else {
					String ip = json.get("ip").toString();
					// The port arrives as JSON and is parsed from its text form.
					int port = Integer.parseInt(json.get("port").toString());
					Log.v(TAG, "checkservie:" + ip + ":" + port);
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(NewHome.this);
					@SuppressWarnings("unused")
					String token = sp.getString("token", "");
					Editor edit = sp.edit();
					edit.putString("host", ip);
					edit.putInt("port", port);

					String email = sp.getString("email", "");
					String phone = sp.getString("phone", "");
					String name = sp.getString("fname", "") + " "
							+ sp.getString("lname", "");
					String lginname = name + "|" + email + "|" + phone;
					if (lginname.length() > 0) {
						IxviLinApp.myContact
								.setName(lginname);
					}

					String avatar = JSonUtil.getString(json, "avatar_url");
					Log.v(TAG, "avatar:" + avatar);
					IxviLinApp.myContact.setAvatar(avatar);
					edit.putString("avatar", avatar);
					edit.putString("name", lginname);
					edit.putString(
							"",
							JSonUtil.getString(json, "whitelist_user"));
					edit.commit();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SharedPreferences pref = PreferenceManager
									.getDefaultSharedPreferences(NewHome.this);
							pref.getString("", "");
						}
					});
					httplogin = true;
					if (binder != null) {
						if (binder.isDisconnected()) {
							if (binder.connect()) {

							}
						}
					}
				}
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								NewHome.this);
						builder.setTitle("Error");
						builder.setMessage("Couldn't connect");
						builder.create().show();
					}
				});
			}
		}

	}

	/**
	 * Collects the package version, the GCM registration id, device identifiers, cell location and
	 * the last stored coordinates in the background, then sends them through
	 * CheckRegistration.getProperties.
	 */
	class PropertiesAsynch extends
	AsyncTask<Void, Void, CheckRegistration> {

		private String REG_ID = "";

		@Override
		protected CheckRegistration doInBackground(Void... params) {

			PackageInfo pi = null;
			CheckRegistration get = new CheckRegistration(NewHome.this);
			TelephonyManager telephonyManager = (TelephonyManager) NewHome.this
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				pi = NewHome.this.getPackageManager().getPackageInfo(
						NewHome.this.getPackageName(),
						PackageManager.GET_ACTIVITIES);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			if ("ANDROID".equals("ANDROID")) {
				REG_ID = GCMRegistrar.getRegistrationId(getApplicationContext());
			} 
			get.getProperties(null, 1,
					Util.getImsi(NewHome.this, telephonyManager),
					Util.getImei(telephonyManager),
					telephonyManager.getCellLocation(),
					pi != null ? pi.versionCode : 0,
							pi != null ? pi.versionName : "0", REG_ID,
									IxviLinApp.LATITUDE, IxviLinApp.LONGITUDE, null, null);

			return get;
		}

	}

	/**
	 * Requests the submenu for one menu with the stored session in the background; onPostExecute
	 * leaves the result unused on the UI thread.
	 */
	class GetSubMenu extends
	AsyncTask<Menu, Void, CheckRegistration> {

		private Menu parent = null;
		private Menu parentmenu;

		@Override
		protected CheckRegistration doInBackground(Menu... params) {

			parent = params[0];
		
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(NewHome.this);
			CheckRegistration get = new CheckRegistration(NewHome.this);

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

	private class GetLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				IxviLinApp.LATITUDE = (float) location.getLatitude();
				IxviLinApp.LONGITUDE = (float) location.getLongitude();
				PropertiesAsynch getprop = new PropertiesAsynch();
				getprop.execute();
			}
			// One location fix is enough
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

}
