/*
 * Lays a screen's page between a sliding left menu and, on two layouts, a right menu inside a
 * horizontal scroll container, and supplies shared helpers for dialogs, progress, payment and
 * navigation. onCreate must run before showSideBarMenu, because it fixes IxviLinApp.SCREEN_WIDTH,
 * from which every menu width is taken. The menus open and close by animating the container's
 * scrollX, and leftmenuOut and rightmenuOut track which one is open. onStart hides both menus and
 * runs the cross-activity navigation check on IxviLinApp.showhome. Dialog helpers store up to
 * three values in params and launch a picker or message activity for a result; onActivityResult
 * then hands those values back through the OnOk and OnCancel hooks.
 */
package com.ixvilin.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.ixvilin.application.CartList;
import com.ixvilin.application.ConfirmDrop;
import com.ixvilin.application.ConfirmFav;
import com.ixvilin.application.ConfirmMap;
import com.ixvilin.application.ConfirmNom;
import com.ixvilin.application.HistoryList;
import com.ixvilin.application.HomeScreen;
import com.ixvilin.application.LocalScreen;
import com.ixvilin.application.LoginPage;
import com.ixvilin.application.IxviLinApp;
import com.ixvilin.application.MenuParser;
import com.ixvilin.application.MessageBox;
import com.ixvilin.application.MessagesActivity;
import com.ixvilin.application.MyAccountScreen;
import com.ixvilin.application.NewHome;
import com.ixvilin.application.PromoList;
import com.ixvilin.application.R;
import com.ixvilin.application.RegistrationAccountEdit;
import com.ixvilin.application.TelcopraGCM;
import com.ixvilin.application.WalletInfo;
import com.ixvilin.application.WalletTopup;
import com.ixvilin.application.ZoomScreen;
import com.ixvilin.application.service.XmppAddress;
import com.ixvilin.application.xmpp.smack.RosterEntry;
import com.ixvilin.layout.CustomView;
import com.ixvilin.layout.MyHorizontalScrollView;
import com.ixvilin.layout.RoundedWebImageView;
import com.ixvilin.layout.TextRoboto;
import com.yelp.android.webimageview.WebImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The empty public methods below are hooks: this class calls them at fixed points and does nothing
 * by default, so a subclass overrides only those it needs.
 */
public class LeftSideMenuActivity extends AnimActivity {

	/**
	 * Gives the scroll container each child's size by index: 0 is the left menu, 1 the page, 2 the
	 * right menu. With SCREEN_WIDTH 720 the left menu gets 504 px and the right menu 576 px, while
	 * the page keeps the width and height passed in.
	 */
	private class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		@Override
		public void onGlobalLayout() {
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			if (idx == 0) {
				// leftmenu width = 70%
				dims[0] = (int) (IxviLinApp.SCREEN_WIDTH * 0.7f);
				dims[1] = h;
			} else if (idx == 1) {
				dims[0] = w;
				dims[1] = h;
			} else if (idx == 2) {
				// rightmenu width = 80%
				dims[0] = (int) (IxviLinApp.SCREEN_WIDTH * 0.8f);
				dims[1] = h;
			} else {
				// Any further index keeps its passed size, like the page.
				dims[0] = w;
				dims[1] = h;
			}
		}
	}

	/**
	 * Lets the page close whichever menu is open when it is touched, checking the left menu first;
	 * it returns true only when it closed one.
	 */
	private class TouchCallback implements CustomView.TouchEventCallback {
		@Override
		public boolean onIgnoreEvent() {
			if (isShowLeftMenu()) {
				hideLeftMenu();
				return true;
			} else if (isShowRightMenu()) {
				hideRightMenu();
				return true;
			}
			return false;
		}

	}

	/**
	 * One row of the left menu: imgid is a drawable id, index one of the LEFTMENU_ ids and text a
	 * string id. Zero in both imgid and text marks a blank spacer row.
	 */
	class MenuItem {
		int imgid = 0;
		int index = 0;
		int text = 0;

		public MenuItem(int imgid, int index, int text) {
			this.imgid = imgid;
			this.index = index;
			this.text = text;
		}
	}

	/**
	 * Backs the left menu's ListView with leftmenuList, so that list must be filled before this
	 * adapter is attached.
	 */
	private class MenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MenuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return leftmenuList.size();
		}

		@Override
		public Object getItem(int position) {
			return leftmenuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so each branch below sets all three section visibilities; a
			// reused view then never keeps the shape of the row it showed before.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_listmenu, null);
			}

			View menuspace = convertView.findViewById(R.id.menuspace);
			View menuatas = convertView.findViewById(R.id.menuatas);
			View menubawah = convertView.findViewById(R.id.menubawah);

			MenuItem item = leftmenuList.get(position);
			// Spacer row, used by the LEFTMENU_END entry.
			if (item.imgid == 0 && item.text == 0) {
				menuspace.setVisibility(View.VISIBLE);
				menuatas.setVisibility(View.GONE);
				menubawah.setVisibility(View.GONE);

			} else if (item.imgid == 0) {
				// Text-only row, shown in the upper section.
				menuspace.setVisibility(View.GONE);
				menuatas.setVisibility(View.VISIBLE);
				menubawah.setVisibility(View.GONE);

				TextRoboto menutext = (TextRoboto) convertView.findViewById(R.id.textmenu1);
				menutext.setText(item.text);

				ImageView notifmenu = (ImageView) convertView.findViewById(R.id.notifmenu);
				// The badge shows only on the promo row and only while PROMOPAYMENT_COUNT is above
				// zero. The count is read as each row is drawn, so a new count appears once the
				// list redraws.
				if (item.index == LEFTMENU_PROMO && IxviLinApp.PROMOPAYMENT_COUNT > 0)
					notifmenu.setVisibility(View.VISIBLE);
				else
					notifmenu.setVisibility(View.GONE);

			} else {
				// Icon row, shown in the lower section with both image and text.
				menuspace.setVisibility(View.GONE);
				menuatas.setVisibility(View.GONE);
				menubawah.setVisibility(View.VISIBLE);

				ImageView imgmenu = (ImageView) convertView.findViewById(R.id.imgmenu);
				imgmenu.setImageResource(item.imgid);

				TextRoboto menutext = (TextRoboto) convertView.findViewById(R.id.textmenu2);
				menutext.setText(item.text);
			}

			return convertView;
		}
	}

	private class MenuListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A row can only be clicked while the menu is open, so this toggle closes it before
			// the chosen action runs.
			toggleLeftMenu();
			MenuItem item = leftmenuList.get(position);
			// Home starts nothing itself: it sets showhome to 1 and finishes, and isShowhome in
			// the activity uncovered below carries the request on to NewHome.
			if (item.index == LEFTMENU_HOME) {
				if (!(LeftSideMenuActivity.this instanceof NewHome)) {
					IxviLinApp.showhome = 1;
					LeftSideMenuActivity.this.finish();
				}
			} else if (item.index == LEFTMENU_SETTING) {
				// Each entry skips its launch when the current screen is already the target, so
				// choosing it again does not stack a second copy.
				if (!(LeftSideMenuActivity.this instanceof MyAccountScreen)) {
					Intent i = new Intent(LeftSideMenuActivity.this, MyAccountScreen.class);
					startActivity(i);
				}
			} else if (item.index == LEFTMENU_HISTORY) {
				if (!(LeftSideMenuActivity.this instanceof HistoryList)) {
					Intent i = new Intent(LeftSideMenuActivity.this, HistoryList.class);
					startActivity(i);
				}
			} else if (item.index == LEFTMENU_PROMO) {
				if (!(LeftSideMenuActivity.this instanceof PromoList)) {
					// strid is set to the homeother string before PromoList starts, as isShowhome
					// also does for that screen.
					IxviLinApp.strid = R.string.homeother;
					Intent i = new Intent(LeftSideMenuActivity.this, PromoList.class);
					startActivity(i);
				}
			}

			else if (item.index == LEFTMENU_HELP) {
				if (!(LeftSideMenuActivity.this instanceof LocalScreen)) {
					Resources res = getResources();
					// viewlist and idlist are parallel: LocalScreen gets the about, contact and
					// FAQ labels in the same order as HELP_ABOUT, HELP_CONTACT and HELP_FAQ.
					String[] viewlist = { res.getString(R.string.menu_about), res.getString(R.string.menu_contactus), res.getString(R.string.menu_faq) };
					Intent i = new Intent(LeftSideMenuActivity.this, LocalScreen.class);
					i.putExtra("viewlist", viewlist);
					int[] idlist = { HELP_ABOUT, HELP_CONTACT, HELP_FAQ };
					i.putExtra("idlist", idlist);
					startActivity(i);
				}
			} else if (item.index == LEFTMENU_SHARE) {
				String url;
				if ("ANDROID".equals("ANDROID")) {
					// Opens the app's store page through the market scheme. If no installed app
					// handles that scheme, the ActivityNotFoundException leads to the same page at
					// the web store address.
					url = "market://details?id=com.ixvilin.application";
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException anfe) {
						url = "http://play.google.com/store/apps/details?id=com.ixvilin.application";
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				} else {
					url = "http://appworld.blackberry.com/webstore/content/17818092/?lang=en&countrycode=ID";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		}
	}

	/**
	 * Shared formatter for ChatItem times, as 24-hour hours and minutes in the device's default
	 * time zone.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

	/**
	 * A chat entry whose flag packs kind and state into bits. The low two bits hold the type
	 * (PERSONAL 1, MULTI 2, GROUP 3), the 4 bit marks private and the 8 bit marks a new message.
	 */
	private static class ChatItem {
		static final int GROUP = 3;
		static final int HAS_NEW = 8;
		static final int MULTI = 2;
		static final int PERSONAL = 1;
		static final int PRIVATE = 4;

		private long date;
		private int flag;

		private String JID;

		private String name;

		private String lastmessage;
		private String avatar;

		private String lastDate;

		public ChatItem(XmppAddress c) {
			JID = c.getJid();
			name = c.getName();
			// The address type fills the low bits and PRIVATE is added on top, so a private multi
			// chat ends with flag 2 | 4 = 6.
			flag = c.getType();
			flag |= c.isPrivate() ? PRIVATE : 0;
			avatar = "";
		}

		public ChatItem(String JID) {
			this.JID = JID;
			// The display name is the user part of the JID as Smack's parseName extracts it;
			// avatar and date stay unset.
			this.name = StringUtils.parseName(JID);
			this.flag = PERSONAL;
			this.flag |= PRIVATE;
		}

		public ChatItem(String JID, String name, String message, long timest) {
			this.JID = JID;
			this.name = name;
			this.date = timest;
			// timest is in seconds, so it is multiplied by 1000 for Date; 3600 formats as 01:00
			// when the default zone is UTC.
			this.lastDate = dateFormat.format(new Date(timest * 1000));
			lastmessage = message;
			// 0x05 is PERSONAL | PRIVATE, that is 1 | 4.
			this.flag = 0x05;
		}

		public ChatItem(RosterEntry r) {
			this.JID = r.getUser();
			this.name = r.getName();
			this.flag = PERSONAL;
			this.flag |= PRIVATE;

			this.avatar = r.getAvatarUrl();
		}

		public boolean hasNew() {
			return (flag & HAS_NEW) == HAS_NEW;
		}

		/**
		 * Only the HAS_NEW bit changes; the type and private bits keep their values.
		 */
		public void setHasNew(boolean b) {
			if (b)
				flag |= HAS_NEW;
			else
				flag &= ~(HAS_NEW);
		}

		public void setLastMessage(String m) {
			lastmessage = m;
		}

		public String getLastMessage() {
			return lastmessage;

		}

		public void setDate(long d) {
			date = d;
			// Stores seconds and rebuilds the HH:mm text from them, so getDate and getDateString
			// stay in step.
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

		/**
		 * Masks off the PRIVATE and HAS_NEW bits, leaving a value from 0 to 3.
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

			// With a null or empty name the URI ends at the JID, with no trailing slash.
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
			return date;
		}
	}

	/**
	 * The HELP_ values are the ids passed to LocalScreen with the help labels.
	 * INQUIRY_RESULT_TOCHAT and SUBMIT_RESULT_TOCHAT are request codes that onActivityResult maps
	 * to OnOk or OnCancel.
	 */
	protected static final int HELP_CONTACT = 31;

	protected static final int HELP_FAQ = 30;

	protected static final int HELP_ABOUT = 32;

	protected static final int SCAN_CARD = 99;

	protected static final int INQUIRY_RESULT_TOCHAT = 100;

	protected static final int SUBMIT_RESULT_TOCHAT = 101;

	/**
	 * Request codes for startActivityForResult. onActivityResult branches on LOGIN_ACCOUNT,
	 * REGISTER_VISA, COMBO_LIST and DROPDOWN_LIST; a code with no branch goes to the superclass.
	 */
	protected final int LOGIN_ACCOUNT = 2;

	protected final int EDIT_ACCOUNT = 3;

	protected final int UNREG_ACCOUNT = 4;

	protected final int DELETE_ADDRESS = 5;

	protected final int CHANGE_PASSWORD = 6;

	protected final int FORGOT_PASSWORD = 7;

	protected final int COMBO_LIST = 8;

	protected final int DELETE_FAVORITE = 9;

	protected final int REGISTER_VISA = 10;

	protected final int REGISTER_ECASH = 23;

	protected final int SYCN_ACCOUNT = 24;

	protected final int DELETE_CARD = 11;

	protected final int DROPDOWN_LIST = 12;

	protected final int RECCONNECT = 13;

	protected final int DELETE_ECASH = 14;

	protected final int PICK_CONTACT = 20;

	protected final int PICK_DATE = 21;

	protected final int PICK_IMAGE = 22;

	/**
	 * The page view inflated from the subclass layout. Every lookup of page widgets goes through
	 * it, so showSideBarMenu or showPageWithoutMenu must set it before those lookups run.
	 */
	protected View app = null;

	/**
	 * Created on the first ShowProgressDialog call and reused by later ones.
	 */
	private ProgressDialog mpDlg = null;

	/**
	 * The header's left button. showSideBarMenu makes it open the left menu; showPageWithoutMenu
	 * makes it go back.
	 */
	protected ImageButton btnSlide = null;

	/**
	 * Ids kept in MenuItem.index. The click listener and the adapter compare against these ids,
	 * never against the row position.
	 */
	private final int LEFTMENU_HOME = 1;

	private final int LEFTMENU_SETTING = 2;

	private final int LEFTMENU_HISTORY = 3;

	private final int LEFTMENU_PROMO = 4;

	private final int LEFTMENU_HELP = 5;

	private final int LEFTMENU_SHARE = 6;

	/**
	 * Marks the blank trailing spacer row added on the newhome and messages layouts.
	 */
	private final int LEFTMENU_END = 7;

	/**
	 * Three slots filled when a dialog or picker is launched and passed to OnOk when its result
	 * arrives. A list picker's chosen id replaces slot 1.
	 */
	private String[] params = new String[3];

	/**
	 * Horizontal container holding the menus and the page; null until showSideBarMenu runs.
	 */
	private MyHorizontalScrollView scrollView = null;

	private View leftmenu = null;

	/**
	 * True while the left menu is open. It flips as soon as the scroll animation starts, not when
	 * the animation ends.
	 */
	private boolean leftmenuOut = false;

	/**
	 * Built in showSideBarMenu; the adapter and the click listener index into it by list position.
	 */
	private ArrayList<MenuItem> leftmenuList = null;

	/**
	 * Right-hand panel inflated from listrecent, only for the newhome and messages layouts.
	 */
	protected View rightmenu = null;

	private boolean rightmenuOut = false;

	/**
	 * Opens the profile editor for EDIT_ACCOUNT unless the current screen already is that editor.
	 * onActivityResult has no branch for this code, so its result goes to the superclass.
	 */
	protected View.OnClickListener openProfile = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!(LeftSideMenuActivity.this instanceof RegistrationAccountEdit)) {
				Intent intent = new Intent(LeftSideMenuActivity.this, RegistrationAccountEdit.class);
				startActivityForResult(intent, EDIT_ACCOUNT);
			}
		}
	};

	/**
	 * Attached to the left menu header when no one is logged in.
	 */
	protected View.OnClickListener userLogin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShowDialogLogin();
		}
	};

	public LeftSideMenuActivity() {
	}

	/**
	 * Animates the container's scrollX to targetx over 400 ms with deceleration. It returns at
	 * once, so callers update their open flags without waiting for the motion to finish.
	 */
	private void SCROLLTO(int targetx) {
		final ObjectAnimator xTranslate = ObjectAnimator.ofInt(scrollView, "scrollX", targetx);
		AnimatorSet animators = new AnimatorSet();
		animators.setInterpolator(new DecelerateInterpolator());
		animators.setDuration(400);
		animators.play(xTranslate);
		animators.start();
	}

	/**
	 * Scroll position 0 shows the whole left menu and the menu's width shows the page, because the
	 * menu sits left of the page. The menu is made visible first because onStart sets it GONE.
	 * With SCREEN_WIDTH 720, opening scrolls to 0 and closing scrolls to 504.
	 */
	protected void toggleLeftMenu() {
		int leftmenuWidth = (int) (IxviLinApp.SCREEN_WIDTH * 0.7f);
		leftmenu.setVisibility(View.VISIBLE);
		int targetx = !leftmenuOut ? 0 : leftmenuWidth;
		SCROLLTO(targetx);
		leftmenuOut = !leftmenuOut;
		// The hook receives the new state.
		onleftmenu(leftmenuOut);
		// The header is refreshed on every opening, so it reflects login or profile changes made
		// since the last one.
		if (leftmenuOut) {

			RoundedWebImageView imgmenuheader = (RoundedWebImageView) leftmenu.findViewById(R.id.imgmenuheader);
			TextRoboto namemenuheader = (TextRoboto) leftmenu.findViewById(R.id.namemenuheader);
			TextRoboto phonemenuheader = (TextRoboto) leftmenu.findViewById(R.id.phonemenuheader);
			LinearLayout walletlayout = (LinearLayout) leftmenu.findViewById(R.id.walletlayout);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String email = prefs.getString("email", "");
			// A non-empty saved email counts as logged in: the header shows the profile and the
			// wallet balance. Otherwise it shows an underlined login link and hides the wallet.
			if (email.length() > 0) {

				imgmenuheader.setImageUrl("");

				// The rounded avatar is cached app-wide. When there is no cached copy, it is built
				// from the file under "avatar_local" 200 ms later. The result is kept in
				// IxviLinApp.roundedbmp so later openings can reuse it.
				if (IxviLinApp.roundedbmp != null) {
					imgmenuheader.setImageBitmap(IxviLinApp.roundedbmp);
				} else {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LeftSideMenuActivity.this);
							String filePath = prefs.getString("avatar_local", "");
							RoundedWebImageView imgmenuheader = (RoundedWebImageView) leftmenu.findViewById(R.id.imgmenuheader);
							IxviLinApp.roundedbmp = imgmenuheader.getNewImageBitmap(filePath);
						}
					}, 200);
				}

				imgmenuheader.setOnClickListener(openProfile);

				// The name is first and last name joined by one space, so with neither saved it
				// shows a single space.
				namemenuheader.setText(prefs.getString("fname", "") + " " + prefs.getString("lname", ""));
				namemenuheader.setOnClickListener(openProfile);
				phonemenuheader.setText(prefs.getString("phone", ""));
				phonemenuheader.setOnClickListener(openProfile);

				RelativeLayout relwallet = (RelativeLayout) leftmenu.findViewById(R.id.relwallet);
				relwallet.setVisibility(View.GONE);
				walletlayout.setVisibility(View.VISIBLE);
				TextRoboto balancetext = (TextRoboto) leftmenu.findViewById(R.id.balance);
				// GetRupiah shows a zero balance as a fixed string and formats any other amount
				// through Util.
				balancetext.setText(GetRupiah(IxviLinApp.walletbalance));
				balancetext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Tapping the balance closes the menu first, then opens WalletInfo.
						toggleLeftMenu();
						IxviLinApp.strid = R.string.homeother;
						Intent i = new Intent(LeftSideMenuActivity.this, WalletInfo.class);
						startActivity(i);
					}
				});

			} else {
				// Avatar, name and phone all start login through ShowDialogLogin; its result comes
				// back to onActivityResult as LOGIN_ACCOUNT.
				imgmenuheader.setImageUrl("");
				imgmenuheader.setOnClickListener(userLogin);
				String txt = new String(getResources().getString(R.string.str_login));
				SpannableString content = new SpannableString(txt);
				content.setSpan(new UnderlineSpan(), 0, txt.length(), 0);
				namemenuheader.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				namemenuheader.setText(content);
				namemenuheader.setOnClickListener(userLogin);
				phonemenuheader.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				phonemenuheader.setText("");
				phonemenuheader.setOnClickListener(userLogin);

				walletlayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The page begins at the left menu's width when that menu is visible and at 0 when it is GONE,
	 * so opening adds the right menu's width to that offset. With SCREEN_WIDTH 720 and the left
	 * menu visible, opening scrolls to 504 + 576 = 1080 and closing scrolls back to 504.
	 */
	protected void toggleRightMenu() {
		int targetx = 0;
		if (leftmenu != null && leftmenu.getVisibility() == View.VISIBLE)
			targetx = (int) (IxviLinApp.SCREEN_WIDTH * 0.7f);
		int rightWidth = (int) (IxviLinApp.SCREEN_WIDTH * 0.8f);
		rightmenu.setVisibility(View.VISIBLE);
		if (!rightmenuOut)
			targetx += rightWidth;
		SCROLLTO(targetx);
		rightmenuOut = !rightmenuOut;
		onrightmenu(rightmenuOut);
	}

	/**
	 * Hooks called with the new state right after each toggle; empty here.
	 */
	public void onleftmenu(Boolean isopen) {

	}

	public void onrightmenu(Boolean isopen) {

	}

	private boolean isShowLeftMenu() {
		return leftmenuOut;
	}

	private boolean isShowRightMenu() {
		return rightmenuOut;
	}

	/**
	 * Forces the flag to true so the toggle always takes its closing path, whatever the flag held
	 * before.
	 */
	private void hideLeftMenu() {
		leftmenuOut = true;
		toggleLeftMenu();
	}

	private void hideRightMenu() {
		rightmenuOut = true;
		toggleRightMenu();
	}

	// ***** Listen Keyboard
	public void OnSoftKeyboardShow() {

	}

	/**
	 * Must run after app is set. Each layout pass compares the root view's height with the page's
	 * height, and a gap above 100 px counts as the soft keyboard being shown. For example, 1920 -
	 * 1100 = 820 calls OnSoftKeyboardShow. The check runs on every layout pass, so the hook can
	 * fire many times while the keyboard stays up.
	 */
	protected void addSoftKeyboardListener() {

		app.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				int heightDiff = app.getRootView().getHeight() - app.getHeight();
				if (heightDiff > 100) { // if more than 100 pixels, means soft
					// keyboard poped up.
					OnSoftKeyboardShow();
				}

			}
		});
	}

	/**
	 * From API 19 the status bar is made translucent so the page draws beneath it. statusBar, a
	 * placeholder view in the layout, is then sized to the system status bar height and painted
	 * with color. Below API 19 nothing changes.
	 */
	public void setStatusBarColor(View statusBar, int color) {
		if (Build.VERSION.SDK_INT >= 19) {
			Window w = getWindow();
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getActionBarHeight();
			int statusBarHeight = getStatusBarHeight();
			statusBar.getLayoutParams().height = statusBarHeight;
			statusBar.setBackgroundColor(color);
		}
	}

	/**
	 * Resolves the theme's actionBarSize to pixels; returns 0 when the theme does not define it.
	 */
	public int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name; returns 0 when the resource is
	 * not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Needs IxviLinApp.SCREEN_WIDTH from onCreate. The layout's root must be a CustomView holding
	 * statusBarBackground and a tabBar with button_left_menu; newhome and messages also need
	 * button_right_menu. The page goes into the scroll container with the left menu before it and,
	 * on those two layouts, the right menu after it.
	 */
	protected void showSideBarMenu(int layout) {
		LayoutInflater inflater = LayoutInflater.from(this);
		scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.leftmenu, null);

		setContentView(scrollView);

		CustomView v = (CustomView) inflater.inflate(layout, null);
		// Touches on the page close an open menu through TouchCallback.
		v.setCallback(new TouchCallback());
		app = v;

		setStatusBarColor(app.findViewById(R.id.statusBarBackground), getResources().getColor(R.color.header_bg));

		ViewGroup mainLayout = (ViewGroup) app.findViewById(R.id.tabBar);
		btnSlide = (ImageButton) mainLayout.findViewById(R.id.button_left_menu);

		// The menu button shows its notification variant while promo payments are counted; onStart
		// repeats this check when the screen comes back.
		if (IxviLinApp.PROMOPAYMENT_COUNT > 0)
			btnSlide.setImageResource(R.drawable.ic_head_menunotif);
		else
			btnSlide.setImageResource(R.drawable.ic_head_menu);

		btnSlide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleLeftMenu();
			}

		});

		// Row order here is the on-screen order. The first four rows have no icon and use the
		// text-only style.
		leftmenuList = new ArrayList<MenuItem>();
		leftmenuList.clear();
		leftmenuList.add(new MenuItem(0, LEFTMENU_HOME, R.string.menu_home));
		leftmenuList.add(new MenuItem(0, LEFTMENU_SETTING, R.string.menu_setting));
		leftmenuList.add(new MenuItem(0, LEFTMENU_HISTORY, R.string.menu_history));
		leftmenuList.add(new MenuItem(0, LEFTMENU_PROMO, R.string.homegift));
		leftmenuList.add(new MenuItem(R.drawable.ic_questionmark, LEFTMENU_HELP, R.string.menu_help));
		leftmenuList.add(new MenuItem(R.drawable.ic_mood_share_ixvilin, LEFTMENU_SHARE, R.string.menu_rateapp));

		// Only these two layouts get a right menu and the blank trailing row.
		if (layout == R.layout.newhome || layout == R.layout.messages) {
			leftmenuList.add(new MenuItem(0, LEFTMENU_END, 0));
			ImageButton button_right_menu = (ImageButton) app.findViewById(R.id.button_right_menu);

			button_right_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					toggleRightMenu();
				}
			});

			View leftMenu = leftmenu = inflater.inflate(R.layout.horz_scroll_menu, null);
			ListView list = (ListView) leftmenu.findViewById((R.id.list));

			list.setAdapter(new MenuAdapter(this));
			list.setOnItemClickListener(new MenuListClickListener());

			View rightMenu = rightmenu = inflater.inflate(R.layout.listrecent, null);

			// Child order must match the indexes SizeCallbackForMenu sizes: 0 left menu, 1 page, 2
			// right menu.
			final View[] children = new View[] { leftMenu, app, rightMenu };

			// Scroll to app (view[1]) when layout finished.
			int scrollToViewIdx = 1;
			scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu());

		} else {
			View leftMenu = leftmenu = inflater.inflate(R.layout.horz_scroll_menu, null);
			ListView list = (ListView) leftmenu.findViewById((R.id.list));
			list.setAdapter(new MenuAdapter(this));
			list.setOnItemClickListener(new MenuListClickListener());

			final View[] children = new View[] { leftMenu, app };

			// Scroll to app (view[1]) when layout finished.
			int scrollToViewIdx = 1;
			scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu());

		}

	}

	/**
	 * Results are dispatched by request code, and each handled case returns before the superclass
	 * call. Unknown codes, and results a branch does not handle, reach super.onActivityResult at
	 * the end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A box opened by ShowDialogRespon leads to OnOk however it was closed.
		if (requestCode == INQUIRY_RESULT_TOCHAT) {
			OnOk(params[0], params[1], params[2]);
			return;
		}
		// 102 is the code ShowDialogDelete uses and is handled like a confirm: RESULT_OK calls
		// OnOk, anything else calls OnCancel.
		if (requestCode == SUBMIT_RESULT_TOCHAT || requestCode == 102) {
			if (resultCode == RESULT_OK)
				OnOk(params[0], params[1], params[2]);
			else
				OnCancel();
			return;
		}
		// A successful card registration is consumed here; any other result falls through the
		// later checks to the superclass.
		if (requestCode == REGISTER_VISA) {
			if (resultCode == RESULT_OK)
				return;

		}
		if (requestCode == LOGIN_ACCOUNT) {
			// After a successful login MessagesActivity finishes, while other screens get
			// OnLogined.
			if (resultCode == RESULT_OK) {
				if (this instanceof MessagesActivity) {
					finish();
				} else {
					OnLogined();
				}
				return;
			}
			// Leaving the login screen without success closes every screen except NewHome, which
			// stays and falls through to the superclass.
			if (!(this instanceof NewHome)) {
				finish();
				return;
			}
		}

		if (requestCode == COMBO_LIST) {
			if (resultCode == RESULT_OK) {
				// The picked id replaces params[1], so data must carry the idslctd extra when the
				// result is OK.
				params[1] = data.getStringExtra("idslctd");
				OnOk(params[0], params[1], params[2]);
			} else
				OnCancel();
			return;
		}

		// Only a successful pick is handled; a cancelled dropdown reaches the superclass and
		// OnCancel is not called.
		if (requestCode == DROPDOWN_LIST) {
			if (resultCode == RESULT_OK) {
				params[1] = data.getStringExtra("idslctd");
				OnOk(params[0], params[1], params[2]);
				return;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Measured once, while still 0, and set to the shorter display side, so a 1280 by 720
		// screen gives 720 in either orientation; every menu width derives from it.
		if (IxviLinApp.SCREEN_WIDTH == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			dm = getResources().getDisplayMetrics();

			if (dm.widthPixels > dm.heightPixels)
				IxviLinApp.SCREEN_WIDTH = dm.heightPixels;
			else
				IxviLinApp.SCREEN_WIDTH = dm.widthPixels;
		}
	}

	/**
	 * IxviLinApp.showhome carries a navigation request down the back stack. Each activity checks it
	 * in onStart and either handles it or finishes so the one below can.
	 */
	private void isShowhome() {
		// Codes 1 and 2 bring NewHome forward. CLEAR_TOP with SINGLE_TOP removes the screens above
		// an existing NewHome rather than stacking a new one.
		if (IxviLinApp.showhome == 1 || IxviLinApp.showhome == 2) {
			if (this instanceof NewHome) {

				IxviLinApp.showhome = 0;

			} else {
				IxviLinApp.showhome = 0;
				Intent i = new Intent(this, NewHome.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
		} else if (IxviLinApp.showhome == 3) {
			// Code 3 unwinds until CartList is on top. CartList itself clears the code, NewHome or
			// HomeScreen open CartList, and any other screen finishes so the one below checks
			// next.
			if (this instanceof CartList) {
				IxviLinApp.showhome = 0;
				IxviLinApp.strid = R.string.homefood;
			} else if (this instanceof NewHome || this instanceof HomeScreen) {

				IxviLinApp.showhome = 0;
				IxviLinApp.strid = R.string.homefood;
				Intent i = new Intent(this, CartList.class);
				startActivity(i);
			} else
				finish();
		} else if (IxviLinApp.showhome == 4) {
			// Code 4 works the same way for PromoList.
			if (this instanceof PromoList) {
				IxviLinApp.showhome = 0;
				IxviLinApp.strid = R.string.homeother;
			} else if (this instanceof NewHome || this instanceof HomeScreen) {

				IxviLinApp.showhome = 0;
				IxviLinApp.strid = R.string.homeother;
				Intent i = new Intent(this, PromoList.class);
				startActivity(i);
			} else
				finish();
		} else if (IxviLinApp.showhome == 5) {
			// Code 5 finishes every screen, and WalletTopup also switches the code to 6 so that a
			// WalletInfo below it finishes and clears it. With WalletInfo, WalletTopup and one
			// more screen stacked, all three close.
			if (this instanceof WalletTopup) {
				IxviLinApp.showhome = 6;
				finish();
			} else
				finish();
		} else if (IxviLinApp.showhome == 6) {
			// Under code 6 only WalletInfo acts; other screens leave the code unchanged.
			if (this instanceof WalletInfo) {
				IxviLinApp.showhome = 0;
				finish();
			}
		} else {

			// Any other value, including 0, is reset to 0.
			IxviLinApp.showhome = 0;

		}

	}

	/**
	 * Stores the counter under its preference key; commit writes before returning.
	 */
	public void updatePromoCount() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("promopaymentreceived", IxviLinApp.PROMOPAYMENT_COUNT);
		editor.commit();
	}

	public void updateCartCount() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("cartpaymentreceived", IxviLinApp.CARTPAYMENT_COUNT);
		editor.commit();
	}

	/**
	 * The showhome check runs first. Both menus are then set GONE and their flags cleared, so a
	 * screen always comes back with its menus closed.
	 */
	@Override
	protected void onStart() {
		isShowhome();

		if (leftmenu != null) {
			leftmenu.setVisibility(View.GONE);
			// btnSlide is set together with leftmenu in showSideBarMenu, so it is non-null here.
			if (IxviLinApp.PROMOPAYMENT_COUNT > 0)
				btnSlide.setImageResource(R.drawable.ic_head_menunotif);
			else
				btnSlide.setImageResource(R.drawable.ic_head_menu);

		}
		if (rightmenu != null) {
			rightmenu.setVisibility(View.GONE);
		}
		leftmenuOut = false;
		rightmenuOut = false;
		super.onStart();

	}

	/**
	 * Back closes an open menu first. Only when both menus are closed does it report
	 * RESULT_CANCELED and leave.
	 */
	@Override
	public void onBackPressed() {
		if (isShowLeftMenu()) {
			hideLeftMenu();
		} else if (isShowRightMenu()) {
			hideRightMenu();

		} else {
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}

	// **** VALIDASI EMAIL
	public boolean isvalidEmail(String email) {
		// Null, or fewer than five characters, fails early, so "a@b" is rejected before the
		// pattern runs; anything longer must match Android's EMAIL_ADDRESS pattern in full.
		if (email == null)
			return false;
		else if (email.length() < 5)
			return false;
		else
			return Patterns.EMAIL_ADDRESS.matcher(email).matches();

	}

	// **** Tanpa LeftMenu
	public void showPageWithoutMenu(int layout) {
		// Shows layout as the whole content, with no scroll container or menus. leftmenu stays
		// null, so onStart skips its menu reset, and the left header button acts as back.
		LayoutInflater inflater = LayoutInflater.from(this);
		app = inflater.inflate(layout, null);
		setStatusBarColor(app.findViewById(R.id.statusBarBackground), getResources().getColor(R.color.header_bg));
		setContentView(app);
		ViewGroup mainLayout = (ViewGroup) app.findViewById(R.id.tabBar);
		btnSlide = (ImageButton) mainLayout.findViewById(R.id.button_left_menu);

		btnSlide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Adds one banner page for map.mid to the page's ViewFlipper. A discount badge appears only
	 * for the six listed types with a discount that is neither empty nor "0"; "15" shows as 15%
	 * and off on two lines. map.discount must not be null.
	 */
	public void showHeaderScreen(MenuParser.Menu map, Context ctx) {
		ViewFlipper flip = (ViewFlipper) app.findViewById(R.id.viewflipperbanner);
		RelativeLayout convertView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_headerscreen, null);
		WebImageView image = (WebImageView) convertView.findViewById(R.id.imageScreen);
		image.setImageUrl(IxviLinApp.getIMAGESS(map.mid));

		if ((map.type == MenuParser.TYPE_ONLINE_SHOP || map.type == MenuParser.TYPE_GIFT_ORDER || map.type == MenuParser.TYPE_INSURANCE || map.type == MenuParser.TYPE_FOOD_ORDER || map.type == MenuParser.TYPE_KUPON_PROMO || map.type == MenuParser.TYPE_TICKET_ORDER) && map.discount.length() > 0 && !map.discount.equals("0")) {
			TextRoboto discount = (TextRoboto) convertView.findViewById(R.id.discount);
			discount.setText(map.discount + "%\noff");
			discount.setVisibility(View.VISIBLE);

		}
		flip.addView(convertView);
	}

	/**
	 * Builds the same banner as showHeaderScreen, plus the zoom label and a click that opens
	 * ZoomScreen. mid is stored as the view's tag and read back on click, so each page opens its
	 * own image.
	 */
	public void showHeaderZoomable(final MenuParser.Menu map, Context ctx) {
		ViewFlipper flip = (ViewFlipper) app.findViewById(R.id.viewflipperbanner);
		RelativeLayout convertView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_headerscreen, null);
		WebImageView image = (WebImageView) convertView.findViewById(R.id.imageScreen);
		TextRoboto txtzoom = (TextRoboto) convertView.findViewById(R.id.zoom);
		convertView.setTag(map.mid);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View imgview) {
				String mid = (String) imgview.getTag();
				Intent i = new Intent(LeftSideMenuActivity.this, ZoomScreen.class);
				i.putExtra("urlid", mid);
				startActivity(i);
			}
		});

		image.setImageUrl(IxviLinApp.getIMAGESS(map.mid));
		txtzoom.setVisibility(View.VISIBLE);

		if ((map.type == MenuParser.TYPE_ONLINE_SHOP || map.type == MenuParser.TYPE_GIFT_ORDER || map.type == MenuParser.TYPE_INSURANCE || map.type == MenuParser.TYPE_FOOD_ORDER || map.type == MenuParser.TYPE_KUPON_PROMO || map.type == MenuParser.TYPE_TICKET_ORDER) && map.discount.length() > 0 && !map.discount.equals("0")) {
			TextRoboto discount = (TextRoboto) convertView.findViewById(R.id.discount);
			discount.setText(map.discount + "%\noff");
			discount.setVisibility(View.VISIBLE);

		}
		flip.addView(convertView);
	}

	/**
	 * Zero gives a fixed string; any other amount, negatives included, goes through
	 * ConvertToRupiah.
	 */
	public String GetRupiah(long denom) {
		return denom == 0 ? "Rp.0,-" : ConvertToRupiah(denom);
	}

	public String ConvertToRupiah(String denom) {
		return Util.ConvertToRupiah(this, denom);
	}

	public String ConvertToRupiah(long number) {
		return Util.ConvertToRupiah(this, number);
	}

	// **** WAJIB DI OVERRIDE
	public void OnLogined() {
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses a LoginPage already in the task; its result arrives as
	 * LOGIN_ACCOUNT.
	 */
	public void ShowDialogLogin() {
		Intent i = new Intent(this, LoginPage.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(i, LOGIN_ACCOUNT);
	}

	/**
	 * Receives the three params values saved when the dialog or picker was launched, in slot
	 * order.
	 */
	public void OnOk(String text1, String text2, String idslctd) {
	}

	public void OnCancel() {
	}

	/**
	 * Each picker saves a marker in params[0] and clears the other slots; OnOk later gets that
	 * marker with the picked id in params[1]. The dropdown, favourite and nominal pickers use
	 * DROPDOWN_LIST, so cancelling them calls nothing, while the map picker uses COMBO_LIST and
	 * calls OnCancel.
	 */
	public void ShowDropdownList(String idredir, int imgid, String title, String[] viewlist) {
		params[0] = idredir;
		params[1] = "";
		params[2] = "";
		Intent i = new Intent(this, ConfirmDrop.class);
		i.putExtra("img", imgid);
		i.putExtra("msg", title);
		i.putExtra("viewlist", viewlist);
		startActivityForResult(i, DROPDOWN_LIST);
	}

	public void ShowFavoritList(String title) {
		// The marker "F" reaches OnOk as text1; ShowNominalList uses "N" the same way.
		params[0] = "F";
		params[1] = "";
		params[2] = "";
		Intent i = new Intent(this, ConfirmFav.class);
		i.putExtra("cat", title);
		startActivityForResult(i, DROPDOWN_LIST);
	}

	public void ShowMapList(String idredir, String OutletID, String title) {
		params[0] = idredir;
		params[1] = "";
		params[2] = "";
		Intent i = new Intent(this, ConfirmMap.class);
		i.putExtra("oid", OutletID);
		i.putExtra("msg", title);
		i.putExtra("type", MenuParser.TYPES[15]);	// outlets and streets belong to the food directory
		startActivityForResult(i, COMBO_LIST);
	}

	public void ShowNominalList(String[] idlist, String[] viewlist) {
		params[0] = "N";
		params[1] = "";
		params[2] = "";
		Intent i = new Intent(this, ConfirmNom.class);
		i.putExtra("idlist", idlist);
		i.putExtra("viewlist", viewlist);
		i.putExtra("type", "TOPUP");
		startActivityForResult(i, DROPDOWN_LIST);
	}

	/**
	 * Opened for INQUIRY_RESULT_TOCHAT, so OnOk runs with the passed values whenever the box
	 * closes.
	 */
	public void ShowDialogRespon(String message, int ec, String... arg) {
		ShowDialogResponDetail("", message, ec, arg);
	}

	public void ShowDialogResponDetail(String title, String message, int ec, String... arg) {
		params[0] = "";
		params[1] = "";
		params[2] = "";
		// Up to three values fill params in order and the remaining slots stay empty; a fourth
		// would overrun the three slots.
		if (arg != null)
			for (int i = 0; i < arg.length; i++)
				params[i] = arg[i];
		Intent i = new Intent(this, MessageBox.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("ec", ec);
		i.putExtra("title", title);
		i.putExtra("msg", message);
		i.putExtra("type", 100);
		startActivityForResult(i, INQUIRY_RESULT_TOCHAT);
	}

	// ****************** Semua dengan Plus Cancel

	public void ShowDialogConfirm(String title, String message, int leftstr, int rightstr, String... arg) {
		// Fills params the same way as ShowDialogResponDetail. The result returns under
		// SUBMIT_RESULT_TOCHAT: RESULT_OK gives OnOk and anything else gives OnCancel.
		params[0] = "";
		params[1] = "";
		params[2] = "";
		if (arg != null)
			for (int i = 0; i < arg.length; i++)
				params[i] = arg[i];
		Intent i = new Intent(this, MessageBox.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("title", title);
		i.putExtra("msg", message);
		i.putExtra("leftstr", leftstr);
		i.putExtra("rightstr", rightstr);
		i.putExtra("type", 101);
		startActivityForResult(i, SUBMIT_RESULT_TOCHAT);
	}

	/**
	 * Works like ShowDialogConfirm, except the box gets type 102 and the request code is 102,
	 * which onActivityResult handles like SUBMIT_RESULT_TOCHAT.
	 */
	public void ShowDialogDelete(String title, String message, int leftstr, int rightstr, String... arg) {
		params[0] = "";
		params[1] = "";
		params[2] = "";
		if (arg != null)
			for (int i = 0; i < arg.length; i++)
				params[i] = arg[i];
		Intent i = new Intent(this, MessageBox.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("title", title);
		i.putExtra("msg", message);
		i.putExtra("leftstr", leftstr);
		i.putExtra("rightstr", rightstr);
		i.putExtra("type", 102);
		startActivityForResult(i, 102);
	}

	/**
	 * Kept in its own method so the API 11 constructor is reached only through the version check
	 * in ShowProgressDialog.
	 */
	@TargetApi(11)
	private ProgressDialog createprogressholo() {
		return new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
	}

	/**
	 * Reuses one dialog and only updates its message. The user cannot cancel it, so
	 * HideProgressDialog must be called to close it.
	 */
	public void ShowProgressDialog(String msg) {

		if (mpDlg == null) {
			if (Build.VERSION.SDK_INT >= 11) {
				mpDlg = createprogressholo();
			} else {
				mpDlg = new ProgressDialog(this);
			}
		}

		mpDlg.setIndeterminate(true);
		mpDlg.setCancelable(false);
		mpDlg.setMessage(msg);

		mpDlg.show();
	}

	/**
	 * Dismisses only while the activity is still alive. isDestroyed does not exist below API 17,
	 * so isFinishing is checked there instead.
	 */
	public void HideProgressDialog() {

		boolean b = false;

		if (Build.VERSION.SDK_INT < 17) {
			b = !isFinishing();
		} else {
			b = !isDestroyed();
		}

		if (b && (mpDlg != null) && (mpDlg.isShowing()))
			mpDlg.dismiss();
	}

	/**
	 * Dismissing here keeps a showing dialog from outliving the activity's window.
	 */
	@Override
	protected void onDestroy() {

		if (mpDlg != null && mpDlg.isShowing())
			mpDlg.dismiss();

		super.onDestroy();
	}

	/**
	 * Sets the payment type, then runs OnPaymentSelected only when a network is connected.
	 * Otherwise it shows the network error with ec 1 and nothing else happens.
	 */
	public void DoPayment(boolean ispromo) {
		// The wallet switch's choice (TelcopraGCM keeps the one its extras gave)
		if (!(this instanceof TelcopraGCM)) IxviLinApp.paymentType = ispromo ? IxviLinApp.PAYMENT_WALLET : IxviLinApp.PAYMENT_CARD;
		if (haveNetworkConnection()) {
			OnPaymentSelected();
		} else {
			ShowDialogRespon(getResources().getString(R.string.error_network), 1);
		}
	}

	/**
	 * Hook reached from DoPayment once a connection is confirmed; empty here.
	 */
	public void OnPaymentSelected() {// **** WAJIB DI OVERRIDE

	}

	/**
	 * Does nothing when already on WalletInfo; otherwise opens WalletInfo with the message and
	 * code as extras.
	 */
	public void ShowDialogAddmoney(String message, int ec) {
		if (!(this instanceof WalletInfo)) {
			Intent i = new Intent(this, WalletInfo.class);
			i.putExtra("emsg", message);
			i.putExtra("ec", ec);
			startActivity(i);
		}
	}

	/**
	 * True when any reported network of type WIFI or MOBILE is connected; networks of every other
	 * type are ignored.
	 */
	public boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}
}
