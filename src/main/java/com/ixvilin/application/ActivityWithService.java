/*
 * A base activity that binds to the messaging service and relays its chat, roster and connection
 * callbacks to empty protected hooks that subclasses override. onStart binds when needconnect is
 * set and no binding is held. onStop unbinds, and the unbindService override first removes the
 * three callback stubs while the binder is still known. Each stub method is called on a binder
 * thread and reposts its arguments with runOnUiThread, so every hook runs on the main thread.
 */
package com.ixvilin.application;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ixvilin.application.service.ChatRoom;
import com.ixvilin.application.service.IChat;
import com.ixvilin.application.service.IChatCallback;
import com.ixvilin.application.service.IChatManager;
import com.ixvilin.application.service.IMessBinder;
import com.ixvilin.application.service.IRoster;
import com.ixvilin.application.service.IRosterCallback;
import com.ixvilin.application.service.IXmppCallback;
import com.ixvilin.application.service.MessageParcel;
import com.ixvilin.utils.LeftSideMenuActivity;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;

public class ActivityWithService extends LeftSideMenuActivity implements ServiceConnection {
	/**
	 * These event codes are the first argument RosterCallback passes to onRosterEvent, one for
	 * each roster list callback.
	 */
	public final static int ROSTER_EVENT_ADDED = 1;
	public final static int ROSTER_EVENT_DELETED = 2;
	public final static int ROSTER_EVENT_UPDATED = 3;
	/**
	 * An explicit component intent for MessService, shared by every bind and rebind in this class.
	 */
	protected final static Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.ixvilin.application", "com.ixvilin.application.service.MessService"));
	}
	/**
	 * Set in onServiceConnected and cleared by onStop and onServiceDisconnected, so code that
	 * reads it must allow for null.
	 */
	protected IMessBinder binder;
	/**
	 * needconnect stays true unless a subclass calls the two-argument onCreate, so screens that
	 * use the plain onCreate still bind.
	 */
	private boolean needconnect = true, needretry = true;

	protected ChatCallback chatCallback = new ChatCallback();
	private XmppCallback xmppCallback = new XmppCallback();
	private RosterCallback rosterCallback = new RosterCallback();

	/**
	 * Call this instead of onCreate(Bundle) to choose whether the screen binds; it must run before
	 * onStart reads the flag.
	 */
	public void onCreate(Bundle savedInstanceState, boolean needconnect) {
		super.onCreate(savedInstanceState);
		this.needconnect = needconnect;
	}

	/**
	 * This flag keeps onStart from binding twice and keeps onStop from unbinding a connection this
	 * activity does not hold.
	 */
	private boolean binded;

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("ActivityWithService", "ActivityWithService onStart");
		if (needconnect) {
			if (!binded) {
				Log.v("ActivityWithService", "ActivityWithService onStart-needconnect");
				bindService(SERVICE_INTENT, this, Context.BIND_AUTO_CREATE);
				binded = true;
			}
		}
	}

	/**
	 * Walks every running service and returns true on the first whose class name equals the given
	 * class's name, printing each name it checks.
	 */
	protected boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			System.out.println("SERVICE" + service.service.getClassName());
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("ActivityWithService", "ActivityWithService onStop");
		if (binded) {
			unbindService(this);
			binded = false;
		}
		// Clearing the binder after unbinding means a callback that arrives late sees null and
		// skips registration.
		binder = null;

	}

	/**
	 * Callbacks are removed before the real unbind so the service stops calling into this screen.
	 * A RemoteException is printed and the unbind still goes ahead. A manager that is null gets no
	 * removal.
	 */
	@Override
	public void unbindService(ServiceConnection conn) {
		Log.v("ActivityWithService", "ActivityWithService unbindService");
		if (binder != null) {
			try {
				Log.v("ActivityWithService", "ActivityWithService unbindService not null");
				IChatManager chatManager = binder.getChat();
				if (chatManager != null) {
					chatManager.removeCallback(chatCallback);
				}
				IRoster roster = binder.getRoster();
				if (roster != null) {
					roster.removeRosterCallback(rosterCallback);
				}
				binder.removeCallback(xmppCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		super.unbindService(conn);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// xmppCallback is registered first. Chat and roster callbacks are added here when the
		// service already has those managers, else once it connects (xmppCallback.onXmppConnected).
		binder = IMessBinder.Stub.asInterface(service);

		try {
			Log.v("ActivityWithService", "ActivityWithService onServiceConnected");
			binder.addCallback(xmppCallback);

			IChatManager chatManager = binder.getChat();
			if (chatManager != null) {
				chatManager.addCallback(chatCallback);
			}
			IRoster roster = binder.getRoster();
			if (roster != null) {
				roster.addRosterCallback(rosterCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unbinding here also removes the callbacks. The fresh bind leads to onServiceConnected, which
	 * registers them again.
	 */
	public void restartbinderauto() {
		unbindService(this);
		bindService(SERVICE_INTENT, this, Context.BIND_AUTO_CREATE);
		binded = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Resetting binded lets the next onStart bind again.
		binder = null;
		binded = false;
		Log.v("ActivityWithService", "ActivityWithService onServiceDisconnected");
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	public void onBackPressed() {
		Log.v("ActivityWithService", "ActivityWithService onServiceDisconnected");
		super.onBackPressed();
	}

	/**
	 * The default only prints the message body; subclasses override it to display messages.
	 */
	protected void onChatMessage(MessageParcel msg) {
		System.out.println("ActivityWithService processMessage.ChatCallback.t:" + msg.getBody());
	}

	protected void onChatSubject(String room, String subject) {
	}

	/**
	 * Each method copies its arguments into finals and hops to the UI thread before calling the
	 * matching activity hook.
	 */
	private class ChatCallback extends IChatCallback.Stub {
		public void onChatMessage(final MessageParcel msg) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					System.out.println("processMessage.ChatCallback.onChatMessage:" + msg.getBody());
					ActivityWithService.this.onChatMessage(msg);
				}
			});
		}

		public void onChatSubject(final String room, final String subject) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					ActivityWithService.this.onChatSubject(room, subject);
				}
			});
		}

		@Override
		public void onChatStatus(final String room, final int status) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					ActivityWithService.this.onChatStatus(room, status);
				}
			});
		}

		@Override
		public void onChatEvent(final String jid, final String msg, final int evt) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					ActivityWithService.this.onChatEvent(jid, msg, evt);
				}
			});
		}

		@Override
		public void onChatMemberStatus(final String room, final String nick, final int status) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					ActivityWithService.this.onChatMemberStatus(room, nick, status);
				}
			});
		}

		@Override
		public void transferFileProgress(final IChat chat, final int progress) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					ActivityWithService.this.transferFileProgress(chat, progress);
				}
			});
		}

		@Override
		public void transferFileResult(final String room, final int error_code) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					ActivityWithService.this.transferFileResult(room, error_code);
				}
			});
		}

		@Override
		public void onChatRoomList(final List<ChatRoom> list) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					ActivityWithService.this.onChatRoomList(list);
				}
			});
		}

		@Override
		public void onRtGroupEvent(int group, String msg, String jid) throws RemoteException {
		}
	}

	protected void onXmppConnected() {
		System.out.println("ActivityWithService onXmppConnected");
	}

	protected void onXmppDisConnected(int code) {
	}

	protected void onChatStatus(String jid, int state) {
	}

	protected void onRosterEvent(int event, List<String> jids) {
	}

	protected void onRosterPresenceChanged(String jid, int show, String status) {
	}

	protected void onChatRoomList(List<ChatRoom> list) {
	}

	protected void onChatMemberStatus(String room, String nick, int status) {
	}

	protected void transferFileResult(final String room, final int error_code) {
	}

	protected void transferFileProgress(final IChat chat, final int progress) {
	}

	protected void onChatEvent(String jid, String msg, int evt) {
	}

	/**
	 * The three list callbacks are mapped onto the one onRosterEvent hook, distinguished by the
	 * ROSTER_EVENT codes.
	 */
	private class RosterCallback extends IRosterCallback.Stub {
		@Override
		public void onRosterAdded(final List<String> jids) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					ActivityWithService.this.onRosterEvent(ROSTER_EVENT_ADDED, jids);
				}
			});
		}

		@Override
		public void onRosterDeleted(final List<String> jids) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					ActivityWithService.this.onRosterEvent(ROSTER_EVENT_DELETED, jids);
				}
			});
		}

		@Override
		public void onRosterUpdated(final List<String> jids) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					ActivityWithService.this.onRosterEvent(ROSTER_EVENT_UPDATED, jids);
				}
			});
		}

		@Override
		public void onRosterPresenceChanged(final String jid, final int show, final String status) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					if (show == Presence.Type.subscribe.ordinal()) {

					} else if (show == Presence.Type.subscribed.ordinal()) {

					}
					// Every presence change reaches the hook, whatever the show value is.
					ActivityWithService.this.onRosterPresenceChanged(jid, show, status);
				}
			});
		}
	}

	private class XmppCallback extends IXmppCallback.Stub {

		@Override
		public void onXmppConnected() throws RemoteException {
			// A screen bound before the login gets the chat and roster managers only now.
			IMessBinder b = binder;
			// Registration runs on the binder thread before posting to the UI. The binder is read
			// once into b so that onStop clearing the field cannot null it between the check and
			// the call.
			if (b != null && b.getChat() != null) b.getChat().addCallback(chatCallback);
			if (b != null && b.getRoster() != null) b.getRoster().addRosterCallback(rosterCallback);
			runOnUiThread(new Runnable() {
				public void run() {
					ActivityWithService.this.onXmppConnected();
				}
			});
		}

		@Override
		public void onXmppDisConnected(final int code) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					ActivityWithService.this.onXmppDisConnected(code);
				}
			});
		}

		/**
		 * Generic XMPP events are ignored and no hook receives them.
		 */
		@Override
		public void onXmppEvent(int evt) throws RemoteException {
		}

		@Override
		public void onXmppNotification(int trxstatus, int chatstatus) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});

		}
	}
}
