/*
 * Shows one conversation, picked from the intent's data URI as a one-to-one chat, a group or a
 * multi-user room, and sends text, emoji and stickers to it through a bound chat service. When the
 * service connects, the activity gets the chat manager and opens or joins the conversation. It may
 * upload a photo chosen earlier in onActivityResult, then reloads the transcript into
 * mListMessages, which MessagesListAdapter draws. The onChat* callbacks add incoming messages,
 * receipts and room presence rows to that same list. A message whose first word is #topup or
 * #m-pay, with enough words after it, starts a payment screen instead of being listed. onPause
 * closes the conversation and drops the chat manager; if the service reports it is disconnected,
 * an HTTP login with the stored token saves a host and port and then reconnects.
 */
package com.ixvilin.application;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvilin.application.service.IChat;
import com.ixvilin.application.service.IChatGroup;
import com.ixvilin.application.service.IChatManager;
import com.ixvilin.application.service.IChatMulti;
import com.ixvilin.application.service.IHttpListener;
import com.ixvilin.application.service.IHttpService;
import com.ixvilin.application.service.IRoster;
import com.ixvilin.application.service.MessageParcel;
import com.ixvilin.application.service.XmppAddress;
import com.ixvilin.application.util.JSonUtil;
import com.ixvilin.application.view.SoftKeyboardListenerView;
import com.ixvilin.application.xmpp.smack.RosterEntry;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.yelp.android.webimageview.WebImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * The activity is its own service connection, the send-action listener for the input field and the
 * keyboard-visibility listener for the root layout.
 */
public class ChatActivity extends ActivityWithService implements ServiceConnection, TextView.OnEditorActionListener,
SoftKeyboardListenerView.KeyboardListener{
	private static final String TAG = "ChatActivity";
	/**
	 * Gates sendMessage. It is true at creation for group and one-to-one chats. A multi-user room
	 * sets it only in onServiceConnected, from the room state, and onChatStatus updates it later.
	 */
	private boolean active = false;
	/**
	 * Parsed from the intent data. Its type chooses the personal, group or room branch in nearly
	 * every method, and its jid filters incoming callbacks.
	 */
	private XmppAddress room;
	/**
	 * Roster entry of the peer in a one-to-one chat. Rows use its avatar and name; it is set to
	 * null for a multi-user room.
	 */
	private RosterEntry roster;
	
	private View mSendButton;
	private ProgressBar progressBar; 
	/**
	 * Own nickname in a multi-user room. A sender's resource is compared with it to mark rows as
	 * our own.
	 */
	private String mynick;
	/**
	 * Intent extra key that holds the addresses to invite after a private room is joined.
	 */
	public static final String INPUT_KEY = "invite";
	
	private ListView mMessagesListView;
	private EditRoboto mInputField;
	
	private AttachmentButtonListener attachmentButtonListener = new AttachmentButtonListener();
	
	/**
	 * Backing list of the message adapter. Reloads, incoming messages, sends, stickers and the
	 * cancel button all change it, and each change is followed by notifyDataSetChanged.
	 */
	private final List<MessageLite> mListMessages = new ArrayList<MessageLite>();
	
	private MessagesListAdapter mMessagesListAdapter = new MessagesListAdapter();
	/**
	 * True while the emoji panel is showing. The smiley button toggles it, and onKeyboard clears
	 * it when the soft keyboard appears.
	 */
	private boolean smileyopen = false;
	
	private final EmojiListAdapter mEmojiAdapter = new EmojiListAdapter();
	private final EmojiItemClick mEmojiOnClick = new EmojiItemClick();
	private StikerItemClick stikerOnClick = new StikerItemClick();
	/**
	 * Keys into EmojiUtil.emojiMap. EmojiListAdapter lists them and EmojiItemClick inserts them
	 * into the input field.
	 */
	private List<String> emoji;
	private ViewStub stub;
	private boolean inputEmoji = false;
	/**
	 * Set when the service connects and refreshed on every send. disconect sets it back to null,
	 * so code that uses it checks for null first.
	 */
	private IChatManager mChatManager;
	
	/**
	 * Time in epoch seconds of the last composing event sent. Starting at 0 lets the first
	 * keystroke always send one.
	 */
	private long last_composing = 0;
	/**
	 * Created in onCreate and onResume, then cancelled and cleared in onPause. A cancelled Timer
	 * cannot schedule again, so each resume needs a fresh one.
	 */
	private Timer timer;
	/**
	 * Set once the HTTP login succeeds, so later service connections do not log in again.
	 */
	private boolean httplogin = false;
	@Override
	public void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		
		// Starting the service, and not only binding to it, keeps it running on its own after this
		// activity unbinds.
		startService(SERVICE_INTENT);
		Log.v(TAG, "onCreate:"+getIntent().getData());
		room = XmppAddress.fromUri(getIntent().getData());
		
		showPageWithoutMenu(R.layout.chat);
		// A multi-user room stays inactive here until onServiceConnected reads its state.
		if (room.getType() == XmppAddress.GROUP){
			active = true;
		}else if (room.getType() != XmppAddress.MUC){
			active = true;
		}
		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageView tabImage = (ImageView)tabBar.findViewById(R.id.imgheader);
		tabImage.setImageResource(R.drawable.ic_head_notif);
		
		TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		titleheader.setText(room.getName());
		SoftKeyboardListenerView view = ((SoftKeyboardListenerView) findViewById(R.id.main_layout));
		view.setListener(this);
		
		mMessagesListView = (ListView)findViewById(R.id.chat_messages);
		mMessagesListView.setAdapter(mMessagesListAdapter);
		
		mInputField = (EditRoboto)findViewById(R.id.chat_input);
		mInputField.setOnEditorActionListener(this);
		mInputField.requestFocus();
		// The edit flag flips on every afterTextChanged call, so the composing check runs only on
		// every second change.
		mInputField.addTextChangedListener(new TextWatcher() {
			boolean edit= false;
			@Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	  
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start,
	                int count, int after) {

	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	        	if (!edit){
	        		edit = true;
	        		if (smileyopen ) {
	        		}
	        	}else{
	        		edit = false;
	        		// notify the peer that we are typing, at most once every 30 seconds
	        		if (room.getType() == XmppAddress.PERSONAL && mChatManager!=null){	
	        			// Sends at most one event per 30 seconds. For example, with last_composing
	        			// at 1000, a change at 1025 sends nothing and a change at 1031 sends one
	        			// and stores 1031.
	        			long now = System.currentTimeMillis()/1000;
	        			if ( (now - last_composing)>30){
		        			try {
								// A null chat skips the event, and last_composing then keeps its
								// old value so the next change tries again.
								IChat mChat = mChatManager.getChat(room.getJid(), false);
		        				if (mChat!=null){
									mChat.sendEventCompose();
									last_composing = now;
		        				}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
	        			}
	        		}
	        	}

	        }
	    });
		
		stub = (ViewStub)findViewById(R.id.stub_emoji);
		// The stub is inflated at once so the panel's child views, such as the sticker container
		// below, can be found. It is then hidden until the smiley button opens it.
		stub.inflate();
		stub.setVisibility(View.GONE);

		ViewGroup tabContiner = (ViewGroup)findViewById(R.id.owned_stickers_continer);
		SmileyTabListener tabListener = new SmileyTabListener();
		LayoutInflater inflater = getLayoutInflater(); 
		View tabButton = inflater.inflate(R.layout.emoji_tab_button, null);
		findViewById(R.id.smileyButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!smileyopen){
					// Hides the keyboard before showing the panel so the two do not share the
					// screen. onKeyboard does the reverse when the keyboard returns.
					InputMethodManager imm = (InputMethodManager)getSystemService(
				            Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mInputField.getWindowToken(), 0);
					
					stub.setVisibility(View.VISIBLE);
					
					smileyopen = true;

				}else{
					stub.setVisibility(View.GONE);
					smileyopen = false;
				}
			}
		});			

		mSendButton = findViewById(R.id.chat_send_message);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		timer = new Timer();
		
	}
	
	private boolean isContainEmoji(String newText) {
		// matches() needs the whole string to match, so this is true only when newText is exactly
		// "<>".
		Pattern pat = Pattern.compile("<>");
		Matcher match=pat.matcher(newText);
		return match.matches();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (timer == null)
			timer = new Timer();
		if (room == null){
			Intent i = getIntent();
			if (i!=null){
				room = XmppAddress.fromUri(i.getData());
			}
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		Log.v(TAG, "onPause:");
		// Marks the conversation closed and drops the chat manager. Cancelling the Timer throws
		// away any composing tasks still pending.
		disconect();
		timer.cancel();
		timer = null;
		composing.cancel();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
	    super.onStop();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls return the new intent. room is read from it again only in
		// onResume, and only when room is null.
		setIntent(intent);
	}
	@Override
	protected void onSaveInstanceState( final Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);	
		getMenuInflater();
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the three photo request codes, the result is only stored in mCurrentPhotoFile. The
		// upload happens when the service connects, in the one-to-one branch of
		// onServiceConnected.
		if (requestCode == PHOTO_PICKED_WITH_DATA 
			|| requestCode == PHOTO_PICKED_WITH_DATA_GALERY
			|| requestCode == PHOTO_PICTALK) 
		{
			if (resultCode == RESULT_OK ) { 
								
				if( requestCode == PHOTO_PICKED_WITH_DATA_GALERY ){
					Uri _uri = data.getData();				
					if(_uri != null)
					{
						
						// Turns the gallery's content URI into a file path through the MediaStore
						// DATA column, reading the first row.
						Cursor cursor = getContentResolver().query(_uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);					
						cursor.moveToFirst();
						
						mCurrentPhotoFile = new File(cursor.getString(0));
						
						cursor.close();
					}
				}else if (requestCode == PHOTO_PICTALK){
					Uri _uri = data.getData();
					// For this request code the returned URI's path is used directly as a file
					// path.
					mCurrentPhotoFile = new File(_uri.getPath());
				}
			} else {
				// Any result other than OK clears the pending photo, so nothing is uploaded.
				mCurrentPhotoFile = null;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * The quoted IMG is kept as literal text, followed by date and time digits down to the second
	 * and ".jpg". Two calls within the same second return the same name.
	 */
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}	
	
	/**
	 * The camera app writes the full-size image to f instead of returning a thumbnail.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	

	
	/**
	 * Requires a non-null mChatManager; it is only called after onServiceConnected has checked
	 * that. The transcript comes from the chat object that matches the room type. setSelection
	 * scrolls to the last row, which is -1 when the list is empty.
	 */
	private void reloadMessages() throws RemoteException {
		mListMessages.clear();
		List<MessageLite> msgList = null;
		if (room.getType() == XmppAddress.GROUP){
			IChatGroup mChat = mChatManager.getChatGroup(room.getJid());
			if (mChat!=null)
				msgList = decodeChat("", mChat.getMessages());
		}else if (room.getType() == XmppAddress.MUC){
			IChatMulti mChat = mChatManager.getChatMulti(room.getJid());
			if (mChat!=null)
				msgList = decodeMultiChat(mChat.getMessages(),mChat.getNick());
		}else{
			IChat mChat = mChatManager.getChat(room.getJid(),true);
			if (mChat!=null)
				msgList = decodeChat(room.getJid(), mChat.getMessages());
		}
		Log.d(TAG, "playRegisteredTranscript:"+msgList);
		if (msgList != null){
			mListMessages.addAll(msgList);
			mMessagesListAdapter.notifyDataSetChanged();
		}
		mMessagesListView.setSelection(mMessagesListView.getCount()-1);
	}
	
	/**
	 * decode chat message from xmpp
	 * @param participant
	 * @param messages
	 * @return List MessageLite
	 */
	private List<MessageLite> decodeChat(String participant, List<MessageParcel> messages) {
		
		ArrayList<MessageLite> list = new ArrayList<MessageLite>(messages.size());
		String me = IxviLinApp.myContact.getUser();
		for (Iterator<MessageParcel> i = messages.iterator(); i.hasNext(); ) { 
			MessageParcel msg = i.next();
			if (msg!=null && (msg.getBody()!=null)){
				String from = StringUtils.parseBareAddress(msg.getFrom());
				
				Log.d(TAG, "decodeChat: from:"+from+",me:"+me);
				boolean fromme = ((from == null)  || from.equals(me));
				MessageLite msglite = new MessageLite("", msg.getBody(), msg.getId(), fromme);
				msglite.date = msg.getDate();
				msglite.state = (short)msg.getState();
				msglite.type = (short)msg.getType();
				msglite.localurl = msg.getLocalUrl();
				msglite.url = msg.getUrl();
				list.add(msglite);
			}
		}
		
		return list;
	}
	
	/**
	 * decode chat from muc
	 * @param messages
	 * @param mynick
	 * @return
	 */
	private List<MessageLite> decodeMultiChat(List<MessageParcel> messages, String mynick) {
		
		ArrayList<MessageLite> list = new ArrayList<MessageLite>(messages.size());
		for (Iterator<MessageParcel> i = messages.iterator(); i.hasNext(); ) { 
			MessageParcel msg = i.next();
			String name = StringUtils.parseResource (msg.getFrom());
			Log.d(TAG, "decodeMultiChat:"+name+","+mynick);
			boolean fromme = false;
			if (name.equals(mynick)){
				fromme = true;
				name = "";
			}else{
				try {
					name = URLDecoder.decode(name, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (IllegalArgumentException e){
					name = StringUtils.unescapeNode(name); 
				}
			}
			MessageLite msglite = new MessageLite(name, msg.getBody(), msg.getId(), fromme);
			msglite.date = msg.getDate();
			msglite.type = (short)msg.getType();
			list.add(msglite);
		}
		
		return list;
	}
	
	@Override
	public void onServiceConnected(ComponentName comp, IBinder service) {
		super.onServiceConnected(comp, service);
		
		try {
			// The token is read from default preferences. LoginListener stores the server address
			// and then asks the binder to connect.
			if (binder.isDisconnected()){
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				String token = sp.getString("token", "");
				IHttpService http = binder.getHttp();
				if (!httplogin)
					http.login(token, new LoginListener());
			}else if (binder.isAuthenticated()){
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				settings.getString("status", null);
			}
			mChatManager = binder.getChat();
			if (mChatManager != null) {
												
				if (room.getType() == XmppAddress.GROUP){
					IChatGroup mChat = mChatManager.getChatGroup(room.getJid());
					if (mChat!=null){
						Log.v(TAG, "onServiceConnected.name:"+room.getName());
						mChat.setOpen(true);
					}
				}else if (room.getType() == XmppAddress.MUC){
					IChatMulti mChat = mChatManager.getChatMulti(room.getJid());
					// Joins only if the service has no chat for this jid yet. A private room gets
					// the chat_empty string as its name, and the invite list from the intent is
					// sent right after joining.
					if (mChat==null){
						Log.v(TAG, "onServiceConnected.name:"+room.getName());
						mChat = mChatManager.joinMUC(room.getJid(), 
										room.isPrivate()?
												getString(R.string.chat_empty)
												:room.getName(), 
										IxviLinApp.myContact.getName(), 
										room.isPrivate());
						if (room.isPrivate()){
							Intent intent = getIntent();
							ArrayList<String> invite = intent.getStringArrayListExtra(INPUT_KEY);
							if (invite != null){
								mChat.inviteMUC(invite);
							}
						}
					}
					// The room's jid is replaced with the joined chat's jid, because every later
					// callback compares against room.getJid().
					room.setJid(mChat.getJid());
					// The room is marked open only when its state is not 1 and it has a non-empty
					// subject.
					if (mChat.getState() != 1){
						if (mChat.getSubject()!=null && mChat.getSubject().length()>0){
							mChat.setOpen(true);
						}
					}
					mynick = mChat.getNick();
					roster = null;
					// Sending is allowed in a room only while its state is 4.
					active = (mChat.getState() == 4);
				}else{
					IChat mChat = mChatManager.getChat(room.getJid(), true);
					// The picked photo is uploaded with the stored token and then cleared, so a
					// later reconnect does not send it again. The progress panel stays visible
					// until our own file-transfer message arrives in onChatMessage.
					if (mCurrentPhotoFile!=null){
						// upload the picked photo and show the progress panel
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
						String tokken = sp.getString("token", "");
						mChat.sendFile("",
										mCurrentPhotoFile.getAbsolutePath(), tokken);
						mCurrentPhotoFile = null;
						LinearLayout layput = (LinearLayout)findViewById(R.id.progressBar_panel);
						layput.setVisibility(View.VISIBLE);
						
						progressBar = (ProgressBar)findViewById(R.id.progressBar_send);
					}
					
					
						
					mChat.setOpen(true);
					IRoster rosterService = binder.getRoster();
					roster = rosterService.getRosterItem(room.getJid());
				}
				// The transcript reloads after the conversation has been opened.
				updateContactInformations();
				updateContactStatusIcon();
				reloadMessages();
			}
		} catch (RemoteException e) {
			Log.e(TAG, "onServiceConnected failed", e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName comp) {
		Log.v(TAG, "onServiceDisconnected:"+mChatManager);
		disconect();
	}
	
	/**
	 * Marks the current conversation closed with the service and sets mChatManager to null. If the
	 * manager is already null, it does nothing. In a one-to-one chat it also refreshes the roster
	 * entry.
	 */
	private void disconect(){
		if (mChatManager != null) {
			Log.v(TAG, "onServiceDisconnected.s:"+mListMessages.size());
			try {
				if (room.getType() == XmppAddress.GROUP){
					IChatGroup mChat = mChatManager.getChatGroup(room.getJid());
					if (mChat!=null){
						mChat.setOpen(false);
					}
				}else if (room.getType() == XmppAddress.MUC){
					IChatMulti mChat = mChatManager.getChatMulti(room.getJid());
					if (mChat!=null){
						mChat.setOpen(false);
					}
				}else{
					IChat mChat = mChatManager.getChat(room.getJid(),true);
					mChat.setOpen(false);
					IRoster rosterService = binder.getRoster();
					roster = rosterService.getRosterItem(room.getJid());
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mChatManager = null;
		}
	}
	@Override
	protected void onChatMessage(MessageParcel msg) {
		
		// sender may be "group:jid"
		int i = msg.getFrom().indexOf(':');
		String originalform = msg.getFrom();
		String originaljid = null;
		if (i > 0){
			originaljid = originalform.substring(i+1);
			originalform = originalform.substring(0, i);			
		}else{
			originalform = StringUtils.parseBareAddress(originalform);
		}
		if (room.getJid().equals(originalform)
				|| originalform.equals(IxviLinApp.myContact.getUser())){
			String fromBareJid = (originaljid!=null)? originaljid:originalform;
			// Error messages and messages with no body are not listed, but the adapter is still
			// notified below.
			if (msg.getType() != MessageParcel.TYPE_ERROR && msg.getBody()!=null) 
			{
				boolean fromme=false;
				String name = "";
				if (room.getType() == XmppAddress.MUC){
					name  = StringUtils.parseResource (msg.getFrom());
					if (name.equals(mynick)){
						fromme = true;
						
						name = "";
					}else if (name.length()==0){
						name = room.getName();
					}else{	
						try {
							name = URLDecoder.decode(name, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}catch (IllegalArgumentException e){
							name = StringUtils.unescapeNode(name); 
						}
					}
				}else{
					// In one-to-one and group chats a row is our own when the real sender, taken
					// after the colon if there is one, equals our own bare user.
					if (fromBareJid.equals(StringUtils.parseBareAddress(IxviLinApp.myContact.getUser()))){
						fromme = true;
					}
				}
				MessageLite msg2 = new MessageLite(name, msg.getBody(), msg.getId(), fromme);
				msg2.date = msg.getDate();
				msg2.type = (short)msg.getType(); 
				Log.d(TAG, "processMessage:"+msg.getType());
				// File transfers are stored as type 5, which getView draws as a thumbnail with a
				// view or download button. Our own transfer arriving also hides the upload
				// progress panel.
				if (msg.getType() == MessageParcel.TYPE_FILE_TRANSFER){
					msg2.url  = msg.getUrl();
					msg2.localurl = msg.getLocalUrl();
					msg2.type = 5;
					
					if (fromme){
						LinearLayout layput = (LinearLayout)findViewById(R.id.progressBar_panel);
						layput.setVisibility(View.GONE);
					}
				}
				// Splits on single spaces. "#topup T P N 10 11" needs at least six words and maps
				// them to title, phone, optname, amount and price. "#m-pay" needs at least five
				// words and takes price from the fifth. These messages start an activity and are
				// not added to the list.
				String[] parts = msg.getBody().split(" ");
				System.out.println(parts[0]);
				if (parts[0].equals("#topup") && parts.length > 5){
					String title = parts[1];
					String phone = parts[2];
					String optid = "";
					String optname = parts[3];
					String amount = parts[4];
					String price = parts[5];
					String clientkey = "YOUR_CLIENT_KEY";
					String action = "SUBMIT";
					String payment = "0";
					
					Intent in = new Intent(this,TelcopraGCM.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					in.putExtra("title", title);
					in.putExtra("phone", phone);
					in.putExtra("optid", optid);
					in.putExtra("optname", optname);
					in.putExtra("amount", amount);
					in.putExtra("price", price);
					in.putExtra("clientkey", clientkey);
					in.putExtra("action", action);
					// The #topup branch passes payment_type as an int parsed from the payment
					// string, while the #m-pay branch passes payment as a String.
					in.putExtra("payment_type", Integer.parseInt(payment));
					in.putExtra("type", "8");
					in.putExtra("action_index", "1");
					
					startActivity(in);
				}else if (parts[0].equals("#m-pay") && parts.length > 4){
					String title = parts[1];
					String phone = parts[2];
					String optid = "";
					String optname = parts[3];
					String amount = "0";
					String price = parts[4];
					String clientkey = "YOUR_CLIENT_KEY";
					String action = "SUBMIT";
					String payment = "0";
					
					Intent in = new Intent(this,OtherPaymentGCM.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					in.putExtra("title", title);
					in.putExtra("phone", phone);
					in.putExtra("optid", optid);
					in.putExtra("optname", optname);
					in.putExtra("amount", amount);
					in.putExtra("price", price);
					in.putExtra("clientkey", clientkey);
					in.putExtra("action", action);
					in.putExtra("payment", payment);
					in.putExtra("emsg", msg.getBody());
					in.putExtra("custid", phone);
					in.putExtra("trxid", ""); // the line names no transaction: the server prices it
				
					
					startActivity(in);
				}else{
					mListMessages.add(msg2);
					mMessagesListAdapter.notifyDataSetChanged();
				}
				
			}
			mMessagesListAdapter.notifyDataSetChanged();
			if (room.getType() == XmppAddress.PERSONAL){
			}
		}
	}
	
	
	
	@Override
	protected void onChatEvent(String from, String iid, int itype) {
		String fromBareJid = StringUtils.parseBareAddress(from);
		if (room.getType() == XmppAddress.PERSONAL &&
			room.getJid().equals(fromBareJid)){
			// event 8 is "composing", others update the state of a sent message
			if (itype == 8){
				timer.schedule(new TimerTaskComposing(), 10000);
			}else{
				for (MessageLite msg:mListMessages){
					if ( (msg.id!=null) && (msg.id.length()>0) && msg.id.equals(iid)){
						msg.state = (short)itype;
						mMessagesListAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	@Override
	protected void onChatSubject(String room, String subject) {
		// The parameter hides the field, so the room address is reached through this.room.
		if (this.room.getJid().equals(room)){
		}
	}
	@Override
	protected void onChatStatus(String roomjid, int istate) {
		Log.v(TAG, "onChatStatus:"+roomjid);
		if (room.getJid().equals(roomjid)){
			if (istate == Presence.Type.unavailable.ordinal()){
				active = false;
			}else{
				IChatMulti mChat = null;
				try {
					mChat = mChatManager.getChatMulti(room.getJid());
					if (mChat != null){
						active = true;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	protected void onChatMemberStatus(String jid,
						String nick, int istate) {
		if (room.getJid().equals(jid)){
			if (istate == Presence.Type.error.ordinal()){
				MessageParcel message = new MessageParcel(room.getJid());
				message.setType(4);
				message.setFrom(room.getJid());
				message.setBody(getString(R.string.chat_error_join));
				onChatMessage(message);
			}else if (room.getType() == XmppAddress.MUC){
				if (room.isPrivate()){
					IChatMulti mChat = null;
					try {
						mChat = mChatManager.getChatMulti(room.getJid());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if (nick!=null){
					MessageParcel message = new MessageParcel(room.getJid());
					message.setType(7);
					message.setFrom(room.getJid());
					StringBuffer buf = new StringBuffer(nick);
					buf.append(' ');
					if (istate == Presence.Type.unavailable.ordinal()){
						buf.append(getString(R.string.chat_left));
					}else{
						buf.append(getString(R.string.chat_join));
					}
					message.setBody(buf.toString());
					onChatMessage(message);
				}
			}
		}
	}
	
	private void updateContactInformations() {
		room.getName();
	}

	private void updateContactStatusIcon() {
	}
		
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if ((v == mInputField) && (actionId == EditorInfo.IME_ACTION_SEND)) {
			sendMessage();
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing unless the chat is active and the text is non-empty. The chat manager is
	 * fetched again from the binder on every send. In a one-to-one chat the id is the low 24 bits
	 * of the current millisecond time, from 0 to 16777215, and onChatEvent matches receipts
	 * against it.
	 */
	private void sendMessage() {
		String inputContent = mInputField.getText().toString();
		Log.v(TAG, "sendMessage:"+inputContent);
		// add the new message to be send to the list in the UI
		if(active && !"".equals(inputContent)) {
			
			
			try {
				mChatManager = binder.getChat();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			// A bare "#topup" is never sent. In a one-to-one chat it is only added locally as our
			// own row, which getView draws with the top-up layout and a cancel button.
			if (inputContent.equals("#topup")){
				if (mChatManager != null){
					String id = "";
					if (room.getType() == XmppAddress.PERSONAL){
						id = ""+ (System.currentTimeMillis() & 0x00000000FFFFFFL);
					}
					
					if (room.getType() != XmppAddress.GROUP && 
						room.getType() != XmppAddress.MUC) 
					{
						String self = getString(R.string.chat_self);
						MessageLite msgLite = new MessageLite(self, inputContent, id, true);
						DateFormat df = DateFormat.getTimeInstance(SimpleDateFormat.SHORT);
						msgLite.date = System.currentTimeMillis()/1000;
						mListMessages.add(msgLite);
					}
					mMessagesListAdapter.notifyDataSetChanged();
					mInputField.setText(null);
				}
			}else{
			
				if (mChatManager != null){
					String id = "";
					if (room.getType() == XmppAddress.PERSONAL){
						id = ""+ (System.currentTimeMillis() & 0x00000000FFFFFFL);
					}
					try {
						// Only one-to-one chats append the sent message locally. Group and room
						// messages show up only if they come back through onChatMessage.
						if (room.getType() == XmppAddress.GROUP){
							IChatGroup chat = mChatManager.getChatGroup(room.getJid());
							if (chat != null)
								chat.sendMessage(inputContent);
						}else if (room.getType() == XmppAddress.MUC){
							IChatMulti chat = mChatManager.getChatMulti(room.getJid());
							chat.sendMessage(inputContent);
						}else{
							IChat mChat = mChatManager.getChat(room.getJid(),true);
							mChat.sendMessage(id, inputContent);
							String self = getString(R.string.chat_self);
							MessageLite msgLite = new MessageLite(self, inputContent, id, true);
							DateFormat df = DateFormat.getTimeInstance(SimpleDateFormat.SHORT);
							msgLite.date = System.currentTimeMillis()/1000;
							mListMessages.add(msgLite);
						}
					} catch (RemoteException e) {
						Log.e(TAG, "send failed", e);
					}
					// The adapter refresh and clearing of the input run even after a
					// RemoteException, so text that failed to send is cleared too.
					mMessagesListAdapter.notifyDataSetChanged();
					mInputField.setText(null);
				}
			}
		}
		
	}
	
	/**
	 * The button's tag holds either a local file path or a remote URL, as set in getView. Only
	 * paths that do not start with "http" open in an image viewer; remote URLs do nothing here.
	 */
	private class AttachmentButtonListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			String localurl = v.getTag().toString();
			if (localurl != null){
				if (!localurl.startsWith("http")){
					Intent i = new Intent();
					i.setAction(android.content.Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(new File(localurl)), "image/*");
					startActivity(i);
				}
			}
		}
	}
	
	
	/**
	 * Receives the HTTP login result through the service's listener interface. Dialogs are posted
	 * with runOnUiThread because the callback may arrive off the main thread.
	 */
	class LoginListener extends IHttpListener.Stub {
		
		@Override
		public void onHttpResponse(int errorCode, int requestCode, String resp) throws RemoteException {
			Log.d(TAG, "resp:"+errorCode+","+resp);
			// errorCode 0 means the request itself went through. The JSON error_code must then
			// also be 0 to count as success.
			if (errorCode == 0){
				JSONObject json;
				try {
					json = JSonUtil.parseJson(resp);
				} catch (ParseException e1) {
					Log.e(TAG, "parse failed", e1);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
							builder.setTitle("Error");
							builder.setMessage("Couldn't connect");
							builder.create().show();
						}
					});
					return;
				}
				int errcode = JSonUtil.getInt(json, "error_code");
				
				if (errcode != 0){
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
							builder.setTitle("Error");
							builder.setMessage("System Error");
							builder.create().show();
						}
					});
				}else{
					// The server address and port from the response are saved as the "host" and
					// "port" preferences before the binder is asked to connect.
					String ip = json.get("ip").toString();
					int port = Integer.parseInt(json.get("port").toString());
					Log.v(TAG, "checkservie:"+ip+":"+port);
	
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ChatActivity.this);
					sp.getString("token", "");
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("host", ip);
					edit.putInt("port", port);

					String email = sp.getString("email", "");
					String phone = sp.getString("phone", "");
					String name = sp.getString("fname", "")+" "+sp.getString("lname", "");
					// The login name joins the first and last name, email and phone with "|", in
					// the form "first last|email|phone".
					String lginname = name+"|"+email+"|"+phone;
					if (lginname.length() > 0)
						IxviLinApp.myContact.setName(lginname);
					
					// set avatar
					String avatar = JSonUtil.getString(json, "avatar_url");
					Log.v(TAG, "avatar:"+avatar);
					IxviLinApp.myContact.setAvatar(avatar);
					edit.putString("avatar", avatar);
					edit.putString("name", lginname);
					edit.putString("", JSonUtil.getString(json, "whitelist_user"));
					edit.commit();
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ChatActivity.this);
							sp.getString("", "");
						}
					});
					
					// Set before connecting, so a service reconnection does not start a second
					// login.
					httplogin = true;
					if (binder != null){
						if (binder.isDisconnected()){
							if (!binder.connect()){
							}
						}
					}
				}
				
			}else{
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
						builder.setTitle("Error");
						builder.setMessage("Couldn't connect");
						builder.create().show();
					}
				});
			}
		}
	}
	

	/**
	 * Request codes used by onActivityResult: 1 is the camera, 2 is the gallery, and 3 is a picker
	 * whose URI path is a file path.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 1;  
	private static final int PHOTO_PICKED_WITH_DATA_GALERY = 2;
	private static final int PHOTO_PICTALK = 3;	
	private static final int SELECT_PHOTO_DLG = 0; 
	
	/**
	 * Target edge length when attachment thumbnails are downsampled in message rows.
	 */
	private static final int REQUIRED_SIZE_AVATAR = 64;
	
	public static final File PHOTO_DIR = new File(
									Environment.getExternalStorageDirectory()
									+ "/DCIM/Camera");
	
	/**
	 * Photo waiting to be uploaded. It is set in onActivityResult and used, then cleared, in
	 * onServiceConnected.
	 */
	private File mCurrentPhotoFile;

	
	/**
	 * Decodes in two passes: first only the bounds, then a power-of-two inSampleSize. Example:
	 * 1000x800 with a maximum of 64 halves to 500x400, 250x200 and 125x100, then stops because 62
	 * is below 64, so scale is 8. Returns null on an IOException.
	 */
	public static Bitmap decodeFile(File f, int maximum_size){
		Bitmap b = null;
		try {
			// decode image size only
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
 
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			int scale = 1;
			
		    while (width_tmp/2 >= maximum_size && height_tmp/2 >= maximum_size){
		    	width_tmp /= 2;
		    	height_tmp /= 2;
		    	scale *= 2;
		    }

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();			
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
	
	    } catch (IOException e) {
	    }
		 
		return b;
	}

	
	/**
	 * Packed ARGB colour ints for sender names in group rows, picked by the hash of the name.
	 */
	private static final int[] COLORS = new int[]{-5848077,
												  -7744590,
												  -1073005,
												  -3097359,
												  -1138026,
												  -82577};

	
	/**
	 * One list row. getView draws type 4 as an error, 5 as a file, 6 as a sticker and 7 as an
	 * event. States 1, 2 and 4 show as S, D and R. A null id becomes an empty string and other ids
	 * are trimmed.
	 */
	class MessageLite {
		public String name,body,id;
		public long date;
		public short type,state;
		public boolean fromme;
		public String url,localurl;
		
		public MessageLite(String name, String body, String id, boolean fromme){
			this.name = name;
			this.body = body; 
			this.id = id==null? "":id.trim();
			this.fromme = fromme;
		}
	}
	
	private class MessagesListAdapter extends BaseAdapter {
		
		public MessagesListAdapter(){
		
		}
		
		@Override
		public int getCount() {
			return mListMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mListMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageLite msg = mListMessages.get(position);
			
			LayoutInflater inflater = getLayoutInflater();
			int convertViewLayoutId;
			if (msg.fromme) {
				if (msg.body.equals("#topup"))
					convertViewLayoutId = R.layout.chat_msg_row_topup;
				else 
					convertViewLayoutId = R.layout.chat_msg_row_me;
			} else {
				if (msg.type == 7)
					convertViewLayoutId = R.layout.chat_msg_row_event;
				else if (msg.fromme)
					convertViewLayoutId = R.layout.chat_msg_row_me;
				else convertViewLayoutId = R.layout.chat_msg_row;
			}
			View sv;
			
			// the view's tag holds the layout id it was inflated from
			if ((convertView==null) || (convertView.getTag() == null) || 
				!(convertView.getTag() instanceof Integer) 
				|| 
			   (Integer)convertView.getTag() != convertViewLayoutId)
			{
				sv = inflater.inflate(convertViewLayoutId, null);
				sv.setTag(Integer.valueOf(convertViewLayoutId));
			}else{
				sv = convertView;
			}

			// A received file shows View once a local copy exists and Download otherwise. The
			// thumbnail is decoded from disk on every bind. The button's tag gets the local path
			// or the remote URL for AttachmentButtonListener.
			if (msg.type == 5){
				Button button = (Button)sv.findViewById(R.id.chatmessageButton);
				if (!msg.fromme){
					if (msg.localurl != null && msg.localurl.length() > 0)
						button.setText(R.string.chat_view); 
					else
						button.setText(R.string.chat_download);
				}else{
					button.setText(R.string.chat_view);
				}
				String localurl = msg.localurl;
				Log.d(TAG, "getView:localurl:"+localurl);
				ImageView img = (ImageView)sv.findViewById(R.id.chatmessageImage);
				if (localurl != null && localurl.length()>0){
					Bitmap bm = decodeFile(new File(localurl), REQUIRED_SIZE_AVATAR);
					img.setImageBitmap(bm);
					button.setTag(localurl);
				}else{
					button.setTag(msg.url);
					img.setImageResource(R.drawable.ic_call);
						
				}
	

				button.setOnClickListener(attachmentButtonListener);			

			}else if (msg.type == 6){
				WebImageView img = (WebImageView)sv.findViewById(R.id.chatmessageImage);
				// A sticker row's body holds the sticker URL, and ".png" is appended when loading
				// it.
				img.setImageUrl(msg.body+".png");
			}else{
				if (msg.type == 7){
					TextRoboto msgText = (TextRoboto)sv.findViewById(R.id.chatmessagetext);
					msgText.setText(msg.body);
					// Event rows return early, with no avatar, name, status or receipt.
					return sv;
				}else {
					Spannable sp = EmojiUtil.getSmiledText(getApplicationContext(), msg.body);
					TextRoboto msgText = (TextRoboto)sv.findViewById(R.id.chatmessagetext);
					msgText.setText(sp,TextView.BufferType.SPANNABLE);
					registerForContextMenu(msgText);
				}
			}
						
			WebImageView avatar = (WebImageView)sv.findViewById(R.id.chatAvatar);
			
			TextRoboto msgName = (TextRoboto)sv.findViewById(R.id.chatmessagename);
			if (room.getType() == XmppAddress.PERSONAL) {
				if (msg.fromme){
						avatar.setImageUrl(IxviLinApp.myContact.getAvatarUrl());
						msgName.setText(R.string.chat_self);
				}else if( roster != null){
					avatar.setImageUrl(roster.getAvatarUrl());
					msgName.setText(roster.getName());
				}else{
					msgName.setText(room.getName());
				}
			} else {
				if (msg.fromme){
					msgName.setText(R.string.chat_self);
					msgName.setTextColor(0xff333333);
				}else{
					// Math.abs is applied after the remainder, so a negative hash still gives an
					// index from 0 to 5.
					int col = COLORS[Math.abs(msg.name.hashCode() % COLORS.length)];
					msgName.setText(msg.name);
					msgName.setTextColor(col);
				}	
			
				avatar.setVisibility(View.GONE);
			}
			msgName.setError(null);
			TextRoboto msgDate = (TextRoboto)sv.findViewById(R.id.chatmessagedate);
			msgDate.setText("");	
			// Error rows replace the sender name with the error text and mark it with setError.
			// The setError(null) above clears that mark when the view is recycled.
			if (msg.type == 4){
				String err = getString(R.string.chat_error);
				msgName.setText(err);
				msgName.setTextColor(Color.BLACK);
				msgName.setError(err);
			}
			if (msg.fromme){
				// Rooms hide the delivery status. Other chats show S, D or R for states 1, 2 and
				// 4, and any other state keeps whatever text the recycled view had.
				TextRoboto tStatus = (TextRoboto)sv.findViewById(R.id.chatStatus);
				if (room.getType() == XmppAddress.MUC){
					tStatus.setVisibility(View.GONE);
				}
				else{	
					tStatus.setVisibility(View.VISIBLE);
					if (msg.state == 2){
						tStatus.setText("D");
					}
					else if (msg.state == 4){
						tStatus.setText("R");
					}
					else if (msg.state == 1){
						tStatus.setText("S");
					}
				}				
			}
							
			// report incoming messages as displayed once
			if ((room.getType() == XmppAddress.PERSONAL) 
				&& (!msg.fromme) && msg.id.length()>0
				 && (msg.state&4)!=4
			){
				
				try {
					if (mChatManager != null ){
						
						IChat mChat = mChatManager.getChat(room.getJid(), false);
						if (mChat!=null)
							mChat.sendEventDisplay(msg.id);
						// The state becomes 4 even when the chat lookup returns null, so this row
						// never retries the receipt.
						msg.state = 4; 
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
				
			if (msg.fromme && msg.body.equals("#topup")){
				
				// Each bind attaches a new listener that holds this row's current position.
				TombolRoboto tmbol = (TombolRoboto)sv.findViewById(R.id.cancel);
				CancelButon cancelListener = new CancelButon(position);
				tmbol.setOnClickListener(cancelListener);
			}
			
			return sv;
		}
		
	}
	/**
	 * Removes the row at the position captured when it was bound. Because every change rebinds the
	 * visible rows, the stored position stays current.
	 */
	private class CancelButon implements View.OnClickListener {
		int position=0;
		private CancelButon(int position){
			this.position = position;
		}		
		@Override
		public void onClick(View v) {		
			mListMessages.remove(position);
			mMessagesListAdapter.notifyDataSetChanged();
		}
	}
			
	private class SmileyTabListener 
					implements  View.OnClickListener
	{
			@Override
			public void onClick(View v) {
			  }
	}
	
	private class StickerItem {
		String name,url;
		public StickerItem(String url, String name){
			this.name = name;
			this.url = url;
		}
	}
	
	private class EmojiListAdapter extends BaseAdapter {

		public EmojiListAdapter(){
			
		}
		
		@Override
		public int getCount() {
			return emoji.size();
		}

		@Override
		public Object getItem(int position) {
			return emoji.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the hash of the emoji key.
			return emoji.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View v = convertView;
			if (convertView==null)
				v = inflater.inflate(R.layout.emoji_item, null);
			ImageView e  = (ImageView)v.findViewById(R.id.emojiImageView);
			String key = emoji.get(position);
			// The key must exist in EmojiUtil.emojiMap, because the Integer result is unboxed.
			int image_id = EmojiUtil.emojiMap.get(key);
			e.setImageResource(image_id);
			return v;
		}
		
	}
	
	private class EmojiItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos,
				long lpos) {
			// insert the emoji at the cursor position
			String s = emoji.get(pos);
			// Rebuilds the whole text with setText. For example, "abcd" with the cursor at 2 and
			// ":)" chosen becomes "ab:)cd".
			int cursorPosition=mInputField.getSelectionStart();
			CharSequence enteredText=mInputField.getText().toString();
			CharSequence starttoCursor=enteredText.subSequence(0,cursorPosition);
			CharSequence cursortoEnd=enteredText.subSequence(cursorPosition, enteredText.length());
			mInputField.setText(starttoCursor+s+cursortoEnd);
		}
	}
	
	private class StikerItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos,
				long lpos) {
			// Only views tagged with a StickerItem send anything. Group and room chats ignore
			// sticker clicks.
			Object tag = v.getTag();
			if ( tag!=null && tag instanceof StickerItem ){
				StickerItem st = (StickerItem)tag;
				
				
				String id = "";
				if (room.getType() == XmppAddress.PERSONAL){
					id = ""+ (System.currentTimeMillis() & 0x00000000FFFFFFL);
				}
				
				if (room.getType() != XmppAddress.GROUP && 
					room.getType() != XmppAddress.MUC) 
				{
					try {
						IChat mChat = mChatManager.getChat(room.getJid(),true);
						mChat.sendSticker(id, st.url, st.name);
						
						String self = getString(R.string.chat_self);
						// The local row stores the sticker URL as its body with type 6, which
						// getView loads with ".png" appended.
						MessageLite msgLite = new MessageLite(self,  st.url, id, true);
						msgLite.type = 6;
						msgLite.date = System.currentTimeMillis()/1000;
						mListMessages.add(msgLite);
						mMessagesListAdapter.notifyDataSetChanged();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				
			}
		}
		
		
	}
	
	@Override
	public void onKeyboard(boolean hidden) {
		if (!hidden){
			stub.setVisibility(View.GONE);
			smileyopen = false; 
		}
	}
	
	/**
	 * onPause cancels this instance. onChatEvent schedules new instances of the same class on the
	 * timer.
	 */
	private TimerTaskComposing composing = new TimerTaskComposing();
	/**
	 * Runs on the Timer's background thread and posts its work to the UI thread through
	 * runOnUiThread.
	 */
	private class TimerTaskComposing extends TimerTask {

		@Override
		public void run() {
			runOnUiThread( new Runnable(){

				@Override
				public void run() {
				}
			});
		}
	}

}
