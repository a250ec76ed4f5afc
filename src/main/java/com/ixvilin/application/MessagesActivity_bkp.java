/*
 * Shows a list of conversations backed by a bound chat service: personal chats, multi-user rooms,
 * groups read from a content provider, and whitelisted contacts stored as JSON in shared
 * preferences. onServiceConnected rebuilds listChatHistory from the service. onChatMessage updates
 * or adds one row per incoming message. LoginListener handles the answer to an HTTP login started
 * while the service is disconnected: it saves server and profile data, then refills the list from
 * the whitelist. Most changes go through updateLayout, which sorts the list newest first and
 * toggles the welcome view, and through notifyDataSetChanged on MessageListAdapter, which renders
 * ChatItem rows.
 */
package com.ixvilin.application;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.ixvilin.layout.TextRoboto;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.ParseException;

public class MessagesActivity_bkp extends ActivityWithService implements AdapterView.OnItemClickListener {
	private static final String TAG = "MessagesActivity";
	/**
	 * Formats times as hours and minutes only; ChatItem multiplies its second-based dates by 1000
	 * before formatting them with this shared instance.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
	private TextRoboto titleheader;
	/**
	 * The single backing list for the adapter, the context menu, click handling and deletion.
	 * Positions from the ListView index straight into it, so each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<ChatItem> listChatHistory;
	private final MessageListAdapter mAdapterChatList = new MessageListAdapter();

	private ListView chatlistView;
	private IChatManager mChatManager;
	private LayoutInflater mInflater;
	private ChatItem selectedChatItem;
	/**
	 * Maps a private chat's JID to the title shown in its context menu header.
	 */
	private Map<String, String> namePrivateChat = new HashMap<String, String>();
	/**
	 * Counts disconnects reported with error 1; reset to zero when XMPP connects.
	 */
	private int try_connect = 0;
	/**
	 * Set once a login response has succeeded, so later service connections skip the HTTP login.
	 */
	private boolean httplogin = false;
	private DeleteListener deleteListener = new DeleteListener();
	private View welcomeLayout;
	/**
	 * Whitelisted contacts parsed from preferences; rebuilt on each parse and appended to
	 * listChatHistory.
	 */
	private ArrayList<ChatItem> contacts = null;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		showPageWithoutMenu(R.layout.messages);
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		((ImageView) tabBar.findViewById(R.id.imgheader))
				.setImageResource(R.drawable.ic_head_notif);
		titleheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
		titleheader.setText("m-saku chat");
		welcomeLayout = findViewById(R.id.welcomeLayoutView);
		mInflater = getLayoutInflater();
		// Starting with an empty list makes updateLayout show the welcome view until a later path
		// fills the list.
		listChatHistory = new ArrayList<ChatItem>();
		chatlistView = (ListView) findViewById(R.id.MessageslistView);
		chatlistView.setOnItemClickListener(this);
		chatlistView.setAdapter(mAdapterChatList);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(chatlistView);
		updateLayout();
		startService(SERVICE_INTENT);
	}

	@Override
	protected void onStart() {
		Log.v(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sorts listChatHistory in place by descending date and hides the welcome view, or shows the
	 * welcome view when the list is empty. The adapter shows the new order on its next
	 * notifyDataSetChanged.
	 */
	private void updateLayout() {
		if (listChatHistory.size() > 0) {
			welcomeLayout.setVisibility(View.GONE);
			// newest chats first
			Collections.sort(listChatHistory, new Comparator<ChatItem>() {
				@Override
				public int compare(ChatItem lhs, ChatItem rhs) {
					// Worked case: items dated 100 and 200 compare to 200 - 100 = 100, which is
					// positive, so the item dated 200 comes first.
					return (int) (rhs.getDate() - lhs.getDate());
				}
			});
		} else {
			welcomeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only the chat list gets a menu. The long-pressed row is kept in selectedChatItem and
		// titles the header: private items use the name stored in namePrivateChat under their JID,
		// others use their own name.
		if (v.getId() == R.id.MessageslistView) {
			super.onCreateContextMenu(menu, v, menuInfo);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			this.selectedChatItem = (ChatItem) listChatHistory
					.get(info.position);
			Log.v(TAG, "pesan onCreateContextMenu :");
			if (this.selectedChatItem != null) {
				if (this.selectedChatItem.isPrivate()) {
					menu.setHeaderTitle(namePrivateChat.get(selectedChatItem
							.getJID()));
				} else {
					menu.setHeaderTitle(this.selectedChatItem.getName());
				}

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		if (binder != null) {
			// Dropping the chat manager and clearing both collections keeps stale rows from
			// showing. The list is filled again by onServiceConnected, the login response or
			// incoming messages.
			mChatManager = null;
		}
		listChatHistory.clear();
		namePrivateChat.clear();
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "onPause");

		// Same reset as in onStop, done already when the activity loses the foreground.
		if (binder != null) {
			mChatManager = null;
		}
		listChatHistory.clear();
		namePrivateChat.clear();
		super.onPause();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// Forwards the URI returned by the launched activity to ChatActivity; other result codes
		// are ignored.
		if (resultCode == RESULT_OK) {
			Log.v(TAG, "onActivityResult:" + data.getData());

			Intent i = new Intent(this, ChatActivity.class);
			i.setData(data.getData());
			startActivity(i);
		}
	}

	@Override
	public void onServiceConnected(ComponentName who, IBinder iservice) {

		super.onServiceConnected(who, iservice);
		try {

			IRoster roster = binder.getRoster();
			// When the service is disconnected, an HTTP login with the saved token starts unless
			// one already succeeded, and its answer arrives in LoginListener. When the service is
			// authenticated, the header's tag is set to the saved status, defaulting to Available.
			if (binder.isDisconnected()) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(this);
				String token = sp.getString("token", "");
				IHttpService http = binder.getHttp();
				if (!httplogin)
					http.login(token, new LoginListener());

			} else if (binder.isAuthenticated()) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(this);
				String status = sp.getString("status", null);
				if (TextUtils.isEmpty(status)) {
					titleheader.setTag("Available");
				} else {
					titleheader.setTag(status);
				}
			}
			if (roster != null) {
				roster.getRosters();
			}

			// The list is cleared, then filled in a fixed order: open personal chats, open rooms,
			// groups from the RTGroup provider, and whitelisted contacts last. updateLayout later
			// re-sorts it by date.
			listChatHistory.clear();
			mChatManager = binder.getChat();
			if (mChatManager != null) {

				List<String> list = mChatManager.getOpenChat();
				ChatItem ci;
				// Each open chat becomes a roster-based item when the roster knows the JID,
				// otherwise a plain one named after the JID's local part. Both kinds are flagged
				// PERSONAL and PRIVATE.
				for (String c : list) {
					RosterEntry r = null;
					if (roster != null) {
						r = roster.getRosterItem(c);
					}
					if (r != null) {
						ci = new ChatItem(r);
					} else {
						ci = new ChatItem(c);
					}
					Log.v(TAG, "chats:" + c + "," + r + "," + ci.getType());
					IChat chat = mChatManager.getChat(c, false);

					MessageParcel msg = chat.getLastMessage();
					// Type 5 and type 6 messages show fixed labels instead of their body. An item
					// without a last message keeps date 0 and no preview.
					if (msg != null) {
						if (msg.getType() == 5) {
							ci.setLastMessage("File transfer");
						} else if (msg.getType() == 6) {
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
				for (String c : mChatManager.getOpenRooms()) {
					IChatMulti chat = mChatManager.getChatMulti(c);

					if (chat != null) {
						MessageParcel msg = chat.getLastMessage();
						if (msg != null) {
							ci = new ChatItem(c, chat.getRoomName(), msg
									.getBody(), msg.getTime());
						} else {

							ci = new ChatItem(c, chat.getRoomName(), "", 0);

						}

						// Overwrites the PERSONAL|PRIVATE flag set by the constructor. For
						// example, a private room gets 2|4 = 6, so getType returns 2 and
						// getContactUri builds a mucs URI.
						ci.flag = ChatItem.MULTI;
						ci.flag |= chat.isPrivate() ? ChatItem.PRIVATE : 0;
						listChatHistory.add(ci);
					}
				}

				Log.d(TAG, "onServiceConnected:muc:" + listChatHistory.size());
				Cursor c = this.getContentResolver().query(
						RostersStore.RTGroup.CONTENT_URI, null, null, null,
						null);
				while (c.moveToNext()) {
					String id = c.getString(c.getColumnIndex("sid"));
					String nm = c.getString(c.getColumnIndex("name"));
					// Group rows have no preview, date 0 and only the GROUP flag, so they are not
					// private and open as rtg URIs.
					ci = new ChatItem(id, nm, "", 0);
					ci.flag = ChatItem.GROUP;
					listChatHistory.add(ci);
				}
				c.close();

				Log.d(TAG, "onServiceConnected:group:" + listChatHistory.size());
			}
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			// whitelisted contacts are kept as a JSON array under the empty key
			String rosteradd = sp.getString("", "");
			// Values of ten characters or fewer are skipped. A malformed array, or an entry
			// missing any of the four keys, throws JSONException; the catch below stops the
			// rebuild, but the list is still refreshed.
			if (rosteradd.length() > 10) {
				JSONArray array = new JSONArray(rosteradd);
				contacts = new ArrayList<ChatItem>(array.length());
				for (int i = 0; i < array.length(); i++) {
					JSONObject j = array.getJSONObject(i);
					String u_pin = j.getString("pin");
					String u_name = j.getString("name");
					j.getString("group");
					String u_desc = j.getString("desc");
					// Whitelist contacts get date 10, so after sorting they come after any chat
					// with a later timestamp.
					ChatItem chatdef = new ChatItem(u_pin, u_name, u_desc, 10);
					contacts.add(chatdef);
					Log.v(TAG, "createEntry:" + u_pin + ",," + u_name + ","
							+ u_desc);
				}
				listChatHistory.addAll(contacts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "onServiceConnected:" + listChatHistory.size() + ","
				+ mChatManager);
		// Posted to the UI thread because adapter and view changes belong there. Any exception
		// above is only printed, so the list shows whatever was added before it.
		runOnUiThread(new Runnable() {
			public void run() {
				mAdapterChatList.notifyDataSetChanged();
				updateLayout();
			}
		});
	}

	@Override
	public void onServiceDisconnected(ComponentName who) {
		// Releases the chat manager reference when the service goes away.
		if (binder != null && mChatManager != null) {
			mChatManager = null;
		}
		super.onServiceDisconnected(who);
	}

	/**
	 * Created once per inflated row and stored as the row's tag. swipeButtons attaches to the row
	 * root a swipe listener whose left and right callbacks both return false.
	 */
	public static final class TransactionAddDropViewHolder {
		private View rootView = null;

		private View deleteButton = null;

		private OnSwipeTouchListener swipeListener;

		public TransactionAddDropViewHolder(View view) {
			rootView = view;

			swipeListener = new OnSwipeTouchListener(view.getContext()) {
				public boolean onSwipeRight() {
					return false;
				}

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
	 * One instance is shared by every row's delete view, and the ChatItem comes from the tag set
	 * in getView. On Yes, the item is removed by identity, since ChatItem keeps Object's equals.
	 * The service is then asked to leave it by type: GROUP through rtLeave, MULTI through
	 * leaveMUC, anything else through leaveChat. No only closes the dialog.
	 */
	private final class DeleteListener implements View.OnClickListener {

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
							} else if (room.getType() == ChatItem.MULTI)

								mChatManager.leaveMUC(room.JID);
							else

								mChatManager.leaveChat(room.JID);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}
			};

			new AlertDialog.Builder(MessagesActivity_bkp.this)
					.setMessage("Are you sure to end chat?")
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener).show();

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		ChatItem c = (ChatItem) listChatHistory.get(pos);

		Intent i = new Intent(this, ChatActivity.class);
		i.setData(c.getContactUri());
		startActivity(i);
	}

	/**
	 * The HTTP login answer may arrive off the UI thread, so dialogs and list changes are posted
	 * with runOnUiThread. A nonzero errorCode, unparsable JSON or a nonzero error_code each show
	 * an error dialog and stop. Success saves host, port, avatar, joined name and whitelist, marks
	 * the login done, and connects the service if it is still disconnected.
	 */
	class LoginListener extends IHttpListener.Stub {

		@Override
		public void onHttpResponse(int errorCode, int requestCode, String resp)
				throws RemoteException {
			Log.d(TAG, "resp:" + errorCode + "," + resp);
			if (errorCode == 0) {
				final org.json.simple.JSONObject json;
				try {
					json = JSonUtil.parseJson(resp);
				} catch (ParseException e) {
					Log.e(TAG, "parse failed", e);
					runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MessagesActivity_bkp.this);
							builder.setTitle("Error");

							builder.setMessage("Couldn't connect");
							builder.create().show();
						}
					});
					return;
				}

				int errcode = JSonUtil.getInt(json, "error_code");
				if (errcode != 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MessagesActivity_bkp.this);
							builder.setTitle("Error");

							builder.setMessage("System Error");
							builder.create().show();
						}
					});
					return;

				}

				String ip = json.get("ip").toString();
				int port = Integer.parseInt(json.get("port").toString());
				Log.v(TAG, "checkservie:" + ip + ":" + port);
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(MessagesActivity_bkp.this);
				sp.getString("token", "");
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("host", ip);
				edit.putInt("port", port);

				String email = sp.getString("email", "");
				String phone = sp.getString("phone", "");
				String name = sp.getString("fname", "") + " "
						+ sp.getString("lname", "");
				// Name parts are joined with bars, as in "First Last|email|phone". With the space
				// and two bars the string is never empty, so myContact always receives it.
				String lginname = name + "|" + email + "|" + phone;
				if (lginname.length() > 0) {
					IxviLinApp.myContact.setName(lginname);
				}
				String avatar = JSonUtil.getString(json, "avatar_url");
				Log.v(TAG, "avatar:" + avatar);
				IxviLinApp.myContact.setAvatar(avatar);
				edit.putString("avatar", avatar);
				edit.putString("name", lginname);
				// Stores the whitelist under the same preference key onServiceConnected reads, so
				// both paths parse the same array.
				edit.putString("", JSonUtil.getString(json, "whitelist_user"));
				// commit writes synchronously, so the runnable below reads the new whitelist.
				edit.commit();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MessagesActivity_bkp.this);
				        String rosteradd = sp.getString("", "");
						try {
							// The array is parsed before the list is cleared, so invalid JSON
							// leaves the current rows in place. With a binder, the list is
							// replaced by the whitelist contacts alone; without one, it is left
							// empty.
							JSONArray array = new JSONArray(rosteradd);
							listChatHistory.clear();
							contacts = new ArrayList<ChatItem>(array.length());
							if (binder != null) {

								try {
									binder.getRoster();
									for (int i = 0; i < array.length(); i++) {
										JSONObject j = array.getJSONObject(i);
										String u_pin = j.getString("pin");
										String u_name = j.getString("name");
										j.getString("group");
										String u_desc = j.getString("desc");
										ChatItem chatdef = new ChatItem(u_pin, u_name, u_desc, 10);
										contacts.add(chatdef);
										Log.v(TAG, "createEntry:" + u_pin + ",,"
												+ u_name + "," + u_desc);
									}
									listChatHistory.addAll(contacts);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								
							}
							   
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mAdapterChatList.notifyDataSetChanged();
						updateLayout();
						
					}
					});
				
				// Set only on the success path, so after an error response a later service
				// connection tries the login again.
				httplogin = true;
				if (binder != null) {

					if (binder.isDisconnected()) {
						if (!binder.connect()) {
							// a failed connect attempt is ignored here
						}

					}

				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MessagesActivity_bkp.this);
						builder.setTitle("Error");

						builder.setMessage("Couldn't connect");
						builder.create().show();
					}
				});
			}
		}
	}

	@Override
	protected void onXmppConnected() {
		// A successful connection resets the retry counter.
		try_connect = 0;
		Log.v(TAG, "xmpp connect :");
	}

	@Override
	protected void onXmppDisConnected(int error) {
		Log.v(TAG, "xmpp disconected:" + error);
		// Error 1 counts a retry and shows a connection error. Error 2 asks the user to clear the
		// app's data. Any other code only changes the header text.
		if (error == 1) {
			try_connect++;
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MessagesActivity_bkp.this);
			builder.setTitle("Error");

			builder.setMessage("Couldn't connect");
			builder.create().show();

		} else if (error == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MessagesActivity_bkp.this);
			builder.setTitle("Error");

			builder.setMessage("Error occures please reset data application by using Setting>Manage Application>[Application name] and than touch clear data");
			builder.create().show();

		} else {
			titleheader.setText("disconnected");
		}
	}

	@Override
	protected void onChatMessage(MessageParcel message) {
		super.onChatMessage(message);
		Log.d(TAG, "processMessage.onChatMessage:" + message.getBody());
		String from;
		// For type 3 the sender is cut at the first colon, so "room:user" gives "room". Other
		// types use Smack's bare address, so "user@host/res" gives "user@host".
		if (message.getType() == 3) {

			int i = message.getFrom().indexOf(':');
			if (i > 0) {
				from = message.getFrom().substring(0, i);
			} else {
				from = message.getFrom();
			}
		} else {
			from = StringUtils.parseBareAddress(message.getFrom());
		}

		ChatItem ci = null;
		try {
			IRoster roster = binder.getRoster();
			// Linear search by exact JID; the first matching row is reused, so a sender already
			// listed keeps a single row.
			for (int i = 0; i < listChatHistory.size(); i++) {
				if (listChatHistory.get(i).getJID().equals(from)) {
					ci = listChatHistory.get(i);
					break;
				}
			}
			// Unknown senders get a new row. Type 2 builds it from the named room if the manager
			// has that room. Other types except 3 use the roster entry or the bare JID. A type 3
			// message from an unknown sender adds nothing, and the method returns below.
			if (ci == null) {
				if (message.getType() == 2) {
					IChatMulti chat = mChatManager.getChatMulti(from);
					if (chat != null) {

						ci = new ChatItem(from, chat.getRoomName(), message
								.getBody(), message.getTime());
					}
				} else if (message.getType() != 3) {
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
		if (ci == null) {
			return;
		}
		// Marks the row unread and moves its date forward, so updateLayout's sort brings it to the
		// top.
		ci.setHasNew(true);
		ci.setDate(message.getTime());
		if (message.getType() == 5) {
			ci.setLastMessage("file transfer ");
		} else if (message.getType() == 6) {
			ci.setLastMessage("Sticker");
		} else {
			ci.setLastMessage(message.getBody());
		}
		updateLayout();
		mAdapterChatList.notifyDataSetChanged();
	}

	/**
	 * One row of the chat list. flag packs the type (PERSONAL 1, MULTI 2, GROUP 3) with PRIVATE 4
	 * and HAS_NEW 8. For example, a private room with new messages has flag 2|4|8 = 14, which
	 * gives getType 2 and makes both isPrivate and hasNew true.
	 */
	private static class ChatItem {
		final static int PERSONAL = 1;
		final static int MULTI = 2;
		final static int GROUP = 3;
		final static int PRIVATE = 4;
		final static int HAS_NEW = 8;

		private String JID;
		private String avatar;
		private String name, lastmessage;
		private String lastDate;;
		private long date;
		// low two bits hold the chat type, higher bits PRIVATE and HAS_NEW
		private int flag;
		

		/**
		 * Takes the type straight from the address, so it has to fit in two bits for getType to
		 * return it unchanged.
		 */
		public ChatItem(XmppAddress c) {
			this.JID = c.getJid();
			this.name = c.getName();
			this.flag = c.getType();
			this.flag |= c.isPrivate() ? PRIVATE : 0;
			this.avatar = "";
		}

		/**
		 * Named after the JID's local part through Smack's parseName, so "user@host" gives "user".
		 * Such an item has no avatar, date or time text until setDate.
		 */
		public ChatItem(String JID) {
			this.JID = JID;
			this.name = StringUtils.parseName(JID);
			this.flag = PERSONAL;
			this.flag |= PRIVATE;

		}

		/**
		 * Always flagged PERSONAL|PRIVATE; callers that build rooms or groups overwrite flag
		 * afterwards.
		 */
		public ChatItem(String JID, String name, String lastmessage, long date) {
			this.JID = JID;
			this.name = name;
			this.date = date;
			// date is in seconds, so 60 becomes 60000 ms and is formatted as hours and minutes in
			// the device's time zone.
			this.lastDate = dateFormat.format(new Date(1000 * date));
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
			return (flag & HAS_NEW) == HAS_NEW;
		}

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

		public void setDate(long d) {
			this.date = d;
			this.lastDate = dateFormat.format(new Date(date * 1000));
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
			return flag & 0x03;
		}

		public boolean isPrivate() {
			return (flag & PRIVATE) == PRIVATE;
		}

		/**
		 * The scheme follows the type: mucs for private rooms, muc for other rooms, rtg for
		 * groups, roster otherwise. A non-empty name is URL-encoded after a slash, so "First Last"
		 * becomes "First+Last".
		 */
		public Uri getContactUri() {
			StringBuffer uri = new StringBuffer();
			if (getType() == 2) {
				if (isPrivate())
					uri.append("mucs");
				else
					uri.append("muc");
			} else if (getType() == 3) {
				uri.append("rtg");
			} else {
				uri.append("roster");
			}
			uri.append("://");
			uri.append(this.JID);
			if (name != null && name.length() > 0) {
				uri.append('/');
				try {
					uri.append(URLEncoder.encode(this.name, "utf-8"));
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

		@Override
		public long getItemId(int position) {
			// Ids are the items' hash codes, so the same ChatItem keeps its id after the list is
			// re-sorted. A position past the end is used as its own id.
			return position < listChatHistory.size() ? ((ChatItem) listChatHistory
					.get(position)).hashCode() : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			TransactionAddDropViewHolder h = null;
			// Rows are recycled: a fresh view gets a new holder as its tag, and a recycled view
			// reuses its holder.
			if (view == null) {
				view = mInflater.inflate(R.layout.messagesrow, null);
				TransactionAddDropViewHolder tt = new TransactionAddDropViewHolder(
						view);
				view.setTag(tt);
				h = tt;
			} else {
				h = (TransactionAddDropViewHolder) view.getTag();
			}
			h.swipeButtons();
			TextView vname = (TextView) view.findViewById(R.id.name);
			TextView subtext = (TextView) view
					.findViewById(R.id.messagesRowSubTextView);
			TextView date = (TextView) view.findViewById(R.id.date);
			WebImageView avatar = (WebImageView) view.findViewById(R.id.avatar);
			TextView icon = (TextView) view.findViewById(R.id.text_newcount);
			ChatItem curChat = (ChatItem) listChatHistory.get(position);
			if (curChat != null) {
				// The delete view stays hidden but carries its ChatItem, so DeleteListener can
				// tell which chat to end.
				View vd = view.findViewById(R.id.delete);
				vd.setVisibility(View.GONE);
				vd.setTag(curChat);
				vd.setOnClickListener(deleteListener);

				String name = curChat.getName();
				date.setText(curChat.getDateString());
				if (name == null || name.length() == 0)
					vname.setText(StringUtils.parseName(curChat.getJID()));
				else
					vname.setText(name);

				// Only MULTI rows use the group placeholder while the avatar loads; GROUP rows get
				// the default one.
				if (curChat.getType() == ChatItem.MULTI)
					avatar.setLoadingDrawable(R.drawable.ic_group);
				else
					avatar.setLoadingDrawable(R.drawable.ic_default);

				avatar.setImageUrl(curChat.getAvatar());

				// Only PERSONAL rows show an unread badge and the emoji-rendered last message. The
				// badge always reads "1" because ChatItem keeps only a new-message flag, not a
				// count.
				if (curChat.getType() == ChatItem.PERSONAL) {
					Log.v(TAG, "xmpp PERSONAL :");

					if (curChat.hasNew()) {
						vname.setTypeface(null, Typeface.BOLD_ITALIC);
						icon.setVisibility(View.VISIBLE);
						icon.setText("1");
					} else {
						vname.setTypeface(null, Typeface.NORMAL);
						icon.setVisibility(View.GONE);
					}
					String lm = "";
					if (curChat.getLastMessage() != null)
						lm = curChat.getLastMessage();
					Spannable sp = EmojiUtil.getSmiledText(
							getApplicationContext(), lm);
					curChat.getDate();

					subtext.setText(sp, TextView.BufferType.SPANNABLE);
				} else {
					// Other types show a fixed subtitle and never a badge.
					subtext.setText("group chat..");

					icon.setVisibility(View.GONE);
					vname.setTypeface(null, Typeface.NORMAL);

				}
			}

			return view;
		}

	}
}
