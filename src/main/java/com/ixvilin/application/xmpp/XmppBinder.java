/*
 * Android binder that hands an XMPP client to the app's other components through the IMessBinder
 * interface. initConnection builds the connection lazily, using stored preferences and IxviLinApp
 * properties, and starts the XmppWorker queue. connect then queues the connect and login on that
 * worker, and most later sends (presence, avatar) are queued there too. Login results and
 * connection loss are broadcast to the IXmppCallback objects registered through addCallback.
 * Incoming presence is routed to ChatService or RosterService. Status, nick and avatar go out as
 * presence extensions and a PEP pubsub item.
 */
package com.ixvilin.application.xmpp;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvilin.application.IxviLinApp;
import com.ixvilin.application.service.HttpService;
import com.ixvilin.application.service.IChatManager;
import com.ixvilin.application.service.IHttpService;
import com.ixvilin.application.service.IMessBinder;
import com.ixvilin.application.service.IRoster;
import com.ixvilin.application.service.IXmppCallback;
import com.ixvilin.application.service.MessService;
import com.ixvilin.application.xmpp.avatar.AvatarUpdate;
import com.ixvilin.application.xmpp.packet.MessageOobProvider;
import com.ixvilin.application.xmpp.packet.PEPAvatarItem;
import com.ixvilin.application.xmpp.smack.ChatService;
import com.ixvilin.application.xmpp.smack.RosterService;
import com.ixvilin.application.xmpp.smack.XMPPConnection;
import com.ixvilin.application.xmpp.smack.provider.MUCInitialPresenceProvider;
import com.ixvilin.application.xmpp.smack.provider.StickerProvider;
import com.ixvilin.application.xmpp.smack.provider.SubribeMDNProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XmppAuthenticationException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.packet.Nick;
import org.jivesoftware.smackx.packet.PEPPubSub;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.search.UserSearch;

public class XmppBinder extends IMessBinder.Stub implements ConnectionListener {

	/**
	 * Code passed to onXmppDisConnected when the queued connect task catches an XMPPException that
	 * is not caught as XmppAuthenticationException first.
	 */
	public static final int ERROR_CONNECTION = 1;
	/**
	 * Code passed to onXmppDisConnected when login throws XmppAuthenticationException.
	 */
	public static final int ERROR_AUTHENTICATION = 2;
	/**
	 * Code sent for every closed connection, whether it closed normally or on error, because
	 * connectionClosed delegates to connectionClosedOnError.
	 */
	public static final int ERROR_UNKNOWN = 99;

	private static final String TAG = XmppBinder.class.getSimpleName();
	
	private XMPPConnection facebook;

	/**
	 * Remote listeners that are told about connects, disconnects and notification counts. Every
	 * broadcast runs inside synchronized(callbackList), so one thread's
	 * beginBroadcast/finishBroadcast pair cannot overlap another's. RemoteCallbackList does not
	 * allow a new beginBroadcast while a broadcast is still open.
	 */
	private RemoteCallbackList<IXmppCallback> callbackList = new RemoteCallbackList<IXmppCallback>();
	private ChatService chatService;
	/**
	 * Null until initConnection builds it and again after disconnect, which is how the next
	 * connect knows to build a fresh connection. Most getters check it for null.
	 */
	private XMPPConnection connection;
	private String password;
	private PresenceListener presenceListener = new PresenceListener();
	
	private NotificationManager mNotificationManager;
	private MessService mService;
	/**
	 * Set from IxviLinApp.xmppProp() and then overwritten by getUserInfoFromToken when that
	 * returns non-null. The connect task reads it, along with password, at login time.
	 */
	private String username;
	/**
	 * Worker started for each new connection. The rest of the class reaches it through the static
	 * XmppWorker.getInstance() rather than this field.
	 */
	private XmppWorker worker;
	private HttpService httpService;
		
	public XmppBinder(final MessService service) {
		super();
		
		httpService = new HttpService(service);
		
		mService = service;
	}

	/**
	 * Does the same setup as initConnection but skips its connection == null check, so each call
	 * builds a new connection and worker. It also registers presenceListener right away, before
	 * the chat history is loaded.
	 */
	private boolean initnewConnection()
	{
		Log.v(TAG, "onCreate: cobaini");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mService);
		// Only checked for emptiness. An empty stored token makes the method return false before
		// anything is built. Otherwise the value is replaced by the token from xmppProp().
		String token = sp.getString("token", "");
		String host = sp.getString("host","");
		if(token.length() == 0) return false;
		int port = sp.getInt("port", 5222);
		String serviceName = "";
		// Both operands are the same interned literal, so this branch always runs and host, port
		// and username come from IxviLinApp.xmppProp(). The stored token only decides the early
		// return above.
		if(serviceName == "")
		{
			String[] mProp = IxviLinApp.xmppProp();
			token = mProp[0];
			username = mProp[1];
			host = mProp[2];
			port = Integer.valueOf(mProp[3]);
		}
		else
		{
			token = PreferenceManager.getDefaultSharedPreferences(mService).getString("token", "");
		}
		Log.v(TAG, "onCreate: TOKEN"+(token != null && token.length() > 0));
		Log.v(TAG, "onCreate: SERVICE"+mService);
		Log.v(TAG, "onCreate: HOST"+host);
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		config.setSendPresence(false);
		config.setCompressionEnabled(false);
		config.setReconnectionAllowed(true);
		System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
		config.setDebuggerEnabled(false);
	
		// Providers have to be registered before the connection starts parsing packets.
		// PresenceListener casts the results of getExtension to these registered types.
		initProviders();
		connection = new XMPPConnection(config, mService, httpService);
		connection.addConnectionListener(this);
	
		worker = XmppWorker.createInstance(connection.getConnection());
		worker.start();
	
		// params[0] is used as the login user and params[1] as the password. When the result is
		// null, the username from xmppProp() stays and password keeps its previous value.
		String[] params = IxviLinApp.getUserInfoFromToken(token);
		Log.v(TAG,"params:"+params);
		if(params != null)
		{
			username = params[0];
			password = params[1];
		}
		Log.v(TAG,"params:"+username);
		connection.initRoster();
	
		chatService = new ChatService(mService, connection);
	
		connection.addPacketListener(presenceListener, new PacketTypeFilter(Presence.class));
	
		chatService.initChatHistory();
		
		return true;
	}
	
	/**
	 * Builds the connection, worker, roster and chat service only when none exists yet, so
	 * repeated calls are cheap. It returns false only when no connection exists and the stored
	 * token is empty. The presence listener is not registered here; the connect task adds it after
	 * login.
	 */
	private boolean initConnection()
	{
		Log.v(TAG, "onCreate: coba");
		if(connection ==null)
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mService);
			String token = sp.getString("token", "");
			String host = sp.getString("host","");
			if(token.length() == 0) return false;
			int port = sp.getInt("port", 5222);
			String serviceName = "";
			// Same literal comparison as in initnewConnection, so xmppProp() supplies the settings
			// here as well.
			if(serviceName == "")
			{
				String[] mProp = IxviLinApp.xmppProp();
				token = mProp[0];
				username = mProp[1];
				host = mProp[2];
				port = Integer.valueOf(mProp[3]);
			}
			else
			{
				token = PreferenceManager.getDefaultSharedPreferences(mService).getString("token", "");
			}
			Log.v(TAG, "onCreate: TOKEN"+(token != null && token.length() > 0));
			Log.v(TAG, "onCreate: SERVICE"+mService);
			Log.v(TAG, "onCreate: HOST"+host);
			ConnectionConfiguration config = new ConnectionConfiguration(host, port);
			config.setSendPresence(false);
			config.setCompressionEnabled(false);
			config.setReconnectionAllowed(true);
			System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
			config.setDebuggerEnabled(false);
		
			initProviders();
			connection = new XMPPConnection(config, mService, httpService);
			connection.addConnectionListener(this);
		
			// The worker wraps the underlying Smack connection and must be running before connect
			// queues its login task or setStatus2 queues packets.
			worker = XmppWorker.createInstance(connection.getConnection());
			worker.start();
		
			String[] params = IxviLinApp.getUserInfoFromToken(token);
			Log.v(TAG,"params:"+params);
			if(params != null)
			{
				username = params[0];
				password = params[1];
			}
			Log.v(TAG,"params:"+username);
			connection.initRoster();
			chatService = new ChatService(mService, connection);
			chatService.initChatHistory();
		}
		
		return true;
	}
	
	/**
	 * Adds entries to the process-wide ProviderManager singleton, so they apply to every
	 * connection, not just this binder's. Several providers share the element name "x" and are
	 * told apart only by namespace. For example, muc#user presence parses to MUCUser while plain
	 * muc parses to MUCInitialPresenceProvider.
	 */
	private void initProviders() {
		ProviderManager pp = ProviderManager.getInstance();
		pp.addExtensionProvider("nick", "http://jabber.org/protocol/nick", new Nick.Provider());
		pp.addExtensionProvider("x", "vcard-temp:x:update", new AvatarUpdate.Provider());

		pp.addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());
		pp.addExtensionProvider("x", "jabber:x:oob", new MessageOobProvider());
		pp.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());

		pp.addExtensionProvider("x", "http://jabber.org/protocol/muc", new MUCInitialPresenceProvider());
		pp.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());

		pp.addExtensionProvider("x", "mocha:sticker", new StickerProvider());
		pp.addExtensionProvider("x", "mocha:subcribe", new SubribeMDNProvider());

		pp.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());

		pp.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());
	}

	@Override
	public void addCallback(IXmppCallback callback) throws RemoteException {
		callbackList.register(callback);
	}

	@Override
	public void removeCallback(IXmppCallback callback) throws RemoteException {
		callbackList.unregister(callback);
	}

	@Override
	public boolean connect() throws RemoteException {
		boolean added = false;
		// The first call builds the connection if needed. The second finds it already built and
		// simply returns true.
		initConnection();
		if(initConnection())
		{
			Log.v(TAG,"connect:"+connection.isAuthenticated()+","+connection.isConnected());
			if(connection.isAuthenticated()) added = true;
			else if(connection.isConnected()) added = true;
			else
			{
				XmppWorker.getInstance().addRunnableQueue(0, 2304,
						new Runnable() {

					@Override
					public void run() {
						try {
							Log.v(TAG,"connect:"+username);
							// Tears down any half-open socket first, so connect() starts from a
							// clean state.
							connection.disconnect();
							connection.connect();
							Log.v(TAG,"connected");
							connection.addConnectionListener(XmppBinder.this);
							// Uses the credentials gathered in initConnection and logs in with the
							// fixed resource "ringtalk".
							connection.login(username, password, "ringtalk");
							connection.getRoster().reload();
							// Resends presence with the last saved status so contacts see this
							// client as available after each login.
							XmppBinder.this.setStatus2(0, PreferenceManager.getDefaultSharedPreferences(mService).getString("status", ""));
							synchronized (XmppBinder.this.callbackList) {
							int count = XmppBinder.this.callbackList.beginBroadcast();
							// Set before listeners are told, so a callback that reads
							// IxviLinApp.isAutenticate already sees true.
							IxviLinApp.isAutenticate=true;
							for (int i = 0; i < count; i++) {
								try {
									XmppBinder.this.callbackList.getBroadcastItem(i).onXmppConnected();
								} catch (RemoteException re) {
									re.printStackTrace();
								}
							}
							XmppBinder.this.callbackList.finishBroadcast();
							}
							// Added only after a successful login. If login fails, presence
							// packets are not routed through this listener.
							connection.addPacketListener(presenceListener, new PacketTypeFilter(Presence.class));
						} catch (XmppAuthenticationException e) {
							synchronized (XmppBinder.this.callbackList) {
							int count = XmppBinder.this.callbackList.beginBroadcast();
							Log.e(TAG, "connnect failed:"+e.getMessage());
							for (int i = 0; i < count; i++) {
								IXmppCallback callback = XmppBinder.this.callbackList.getBroadcastItem(i);
								try {
									callback.onXmppDisConnected(ERROR_AUTHENTICATION);
								} catch (RemoteException re) {
									re.printStackTrace();
								}
							}
							XmppBinder.this.callbackList.finishBroadcast();
							}
						} catch (XMPPException e) {
							synchronized (XmppBinder.this.callbackList) {
							int count = XmppBinder.this.callbackList.beginBroadcast();
							Log.e(TAG, "connnect failed:"+e.getMessage());
							for (int i = 0; i < count; i++) {
								IXmppCallback callback = XmppBinder.this.callbackList.getBroadcastItem(i);
								try {
									callback.onXmppDisConnected(ERROR_CONNECTION);
								} catch (RemoteException re) {
									re.printStackTrace();
								}
							}
							XmppBinder.this.callbackList.finishBroadcast();
							}
							e.printStackTrace();
						}
					}
				});
				
				added = true;
			}
		}
		
		return added;
	}
	
	@Override
	public void disconnect() throws RemoteException {
		System.out.println("DISKONEK");
		if (connection != null) {
			connection.disconnect();
			if (worker != null) {
				XmppWorker.getInstance().stop();
				worker = null;
			}
			connection = null;
		}
	}

	@Override
	public void setStatus(int mode, String status) throws RemoteException {
		setStatus2(mode, status);
	}
	
	/**
	 * Builds an available presence. The status is trimmed and set only if non-blank, the nick
	 * comes from the "name" preference, and an AvatarUpdate is always attached, even when the
	 * stored avatar id is empty. The packet is queued on the worker, not sent directly. The
	 * trimmed status (or null) is saved under "status" so later logins can resend it.
	 */
	public void setStatus2(int mode, String status) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mService);
		Presence presence = new Presence(Presence.Type.available);
		if (status != null) {
			status = status.trim();
			if (status.length() > 0)
				presence.setStatus(status);
		}
		
		String nick = sp.getString("name", "");
		if (nick.length() > 0) {
			Nick nickPresence = new Nick(nick);
			presence.addExtension(nickPresence);
		}
		
		String avatarId = sp.getString("avatar", "");
		AvatarUpdate avatarUpdate = new AvatarUpdate(avatarId);
		presence.addExtension(avatarUpdate);
		XmppWorker.getInstance().addQueueSendPacket(presence);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("status", status);
		edit.commit();
	}

	@Override
	public void setAvatar(final String path) throws RemoteException {
		// The image decoding and hashing run on the worker thread, not on the binder thread that
		// called in. The result code is not passed back to the caller.
		XmppWorker.getInstance().addRunnableQueue(new Runnable() {
			
			@Override
			public void run() {
				publishAvatar(path);
			}
		});
	}

	/**
	 * Returns 0 after queuing the avatar, 1 if the file cannot be decoded or read, and 2 if SHA-1
	 * is unavailable. The SHA-1 hex of the final bytes becomes the PEP item id sent with those
	 * bytes.
	 */
	private int publishAvatar(String path)
	{
		int error_code = 1;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds=true;
		// With inJustDecodeBounds set, only the width and height are filled in. A zero size means
		// BitmapFactory could not read the file.
		BitmapFactory.decodeFile(path, opt);
		if (opt.outHeight == 0 || opt.outWidth == 0) return error_code;
		MessageDigest md;
		try 
		{
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
			return 2;
		}
		byte[] rawBitData;
		// An image of at most 64x64 is sent as the file's raw bytes in whatever format it is
		// stored. Anything larger is re-encoded as a 64x64 PNG.
		if (opt.outHeight <= 64 && opt.outWidth <= 64) 
		{
			File bitmapFile = new File(path);
			rawBitData = new byte[(int)bitmapFile.length()];
			FileInputStream fs = null;
			try 
			{
				fs = new FileInputStream(bitmapFile);
				fs.read(rawBitData);
				error_code = 0;
			} catch (FileNotFoundException e1) 
			{
				e1.printStackTrace();
				return 1;
			} catch (IOException e) 
			{
				e.printStackTrace();
				return 1;
			}
			finally
			{
				if (fs!=null) 
				{
					try {
						fs.close();
					} catch (IOException ne) {
					}
				}
			}
		}
		else
		{
			// Downsample larger images, then scale them to 64x64
			BitmapFactory.Options scpopt = new BitmapFactory.Options();

			// Integer division gives a rough downsample factor. For example, 300x200 gives width 4
			// and height 3, so inSampleSize is 4 and the image decodes to about 75x50 before
			// scaling. For 100x40 the factors are 1 and 0, so inSampleSize is 1.
			opt.outHeight /= 64;
			opt.outWidth /= 64;

			scpopt.inSampleSize = opt.outHeight>opt.outWidth?opt.outHeight:opt.outWidth;
			Bitmap bitAvatar = BitmapFactory.decodeFile(path, scpopt);
			// Scales to exactly 64x64 whatever the source proportions, so non-square images are
			// stretched.
			bitAvatar = Bitmap.createScaledBitmap(bitAvatar, 64, 64, false);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitAvatar.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
			rawBitData = bos.toByteArray();
			error_code = 0;
		}
		String sha1hex = StringUtils.encodeHex(md.digest(rawBitData));
		PEPAvatarItem avatarItem = new PEPAvatarItem(sha1hex, rawBitData);
		PEPPubSub pubsub = new PEPPubSub(avatarItem);
		XmppWorker.getInstance().addQueueSendPacket(pubsub);
		return error_code;
	}
	
	@Override
	public IHttpService getHttp() throws RemoteException {
		return httpService;
	}
	
	@Override
	public IRoster getRoster() throws RemoteException {
		// Null when there is no connection. RosterService is returned as an IRoster binder.
		return connection == null ? null : connection.getRoster();
	}
	
	/**
	 * Same lookup as getRoster but typed as RosterService, for in-process callers.
	 */
	public RosterService getRoster2() {
		return connection == null ? null : connection.getRoster();
	}

	@Override
	public boolean isAuthenticated() throws RemoteException {
		return connection == null ? false : connection.isAuthenticated();
	}

	@Override
	public boolean isConnected() throws RemoteException {
		return connection == null ? false : connection.isConnected();
	}

	/**
	 * True when there is no connection, or when one exists but is neither authenticated nor
	 * connected. This is the exact opposite of connect's "already up" test.
	 */
	@Override
	public boolean isDisconnected() throws RemoteException {
		boolean disconnected = true;
		if (connection != null) {
			if (connection.isAuthenticated())
				disconnected = false;
			else if (connection.isConnected())
				disconnected = false;
		}
		return disconnected;
	}

	@Override
	public void connectionClosed() {
		connectionClosedOnError(null);
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		IxviLinApp.isAutenticate = false;
		synchronized (callbackList) {
		int count = callbackList.beginBroadcast();
		for (int i = 0; i < count; i++) {
			IXmppCallback callback = callbackList.getBroadcastItem(i);
			try {
				callback.onXmppDisConnected(ERROR_UNKNOWN);
			} catch (RemoteException re) {
				re.printStackTrace();
			}
		}
		callbackList.finishBroadcast();
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		
	}

	@Override
	public void reconnectionFailed(Exception e) {
		
	}

	@Override
	public void reconnectionSuccessful() {
		
	}
	
	/**
	 * Routes each presence by its first matching extension. MUC user info goes to the chat
	 * service, an initial MUC presence goes to processPresenceInitial, and anything else goes to
	 * the roster.
	 */
	private class PresenceListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {

			Presence presence = (Presence) packet;
			MUCUser mucUser = (MUCUser) packet.getExtension("x", "http://jabber.org/protocol/muc#user");

			if (mucUser != null) {
				chatService.processPresence(presence, mucUser);
			} else {
				MUCInitialPresenceProvider mucprovider = (MUCInitialPresenceProvider) packet.getExtension("x", "http://jabber.org/protocol/muc");
				if (mucprovider != null) {
					chatService.processPresenceInitial(presence, mucprovider);
				} else {
					RosterService rosterService = connection.getRoster();
					rosterService.processPresence(presence);
				}
			}
		}
	}

	@Override
	public String getXmppService() throws RemoteException {
		// Returns an empty string when there is no connection, so callers never get null here.
		return connection == null ? "" : connection.getServiceName();
	}

	@Override
	public IChatManager getChat() throws RemoteException {
		return chatService;
	}

	@Override
	public int[] getNotifications() throws RemoteException {
		int[] notif = new int[2];
		
		if (chatService != null) {
			notif[0] = chatService.getIncomingMessages();
		} else {
			notif[0] = 0;
		}

		if (connection != null && connection.getRoster() != null) {
			notif[1] = connection.getRoster().getSubcribeRequestCount();
		} else {
			notif[1] = 0;
		}

		return notif;
	}

	public void notifyNotificationChanged() {
		int[] notif = null;
		try {
			notif = getNotifications();
		} catch (RemoteException re) {
		}
    	synchronized (callbackList) {
    	int count = callbackList.beginBroadcast();
        for (int i = 0; i < count; i++) {
            IXmppCallback callback = callbackList.getBroadcastItem(i);
            try {
                // The argument order is reversed relative to the array: the subscription count
                // (notif[1]) comes first, then the message count (notif[0]).
                callback.onXmppNotification(notif[1], notif[0]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    	}
	}

	@Override
	public void responseRequestContact(String jid, boolean accept) throws RemoteException {
		if (connection == null) return;
		Presence p;
		if (accept) {
			p = new Presence(Presence.Type.subscribed);
		} else {
			p = new Presence(Presence.Type.unsubscribed);
		}
		p.setTo(jid);
		connection.sendPacket(p);
	}

	@Override
	public void setVcard(String nick, final String avatar) throws RemoteException {
		if (nick != null) nick = nick.trim();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mService);

		String token = sp.getString("token", "");
		// Sends the trimmed nick with the stored token through httpService on the calling thread,
		// before the worker task below is queued.
		httpService.setProfile(token, nick);

		XmppWorker.getInstance().addRunnableQueue(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mService);
				SharedPreferences.Editor edit = sp.edit();
				// Stores the name from IxviLinApp.myContact rather than the nick argument, then
				// resends presence so contacts get the new nick.
				edit.putString("name", IxviLinApp.myContact.getName());
				edit.commit();
				// Runs on the worker thread already, so publishAvatar is called directly here
				// rather than queued through setAvatar.
				publishAvatar(avatar);
				// Sends presence with the saved status so the nick stored just above goes out to
				// contacts.
				setStatus2(0, sp.getString("status", ""));
			}
		});
	}
	
}
