/*
 * Keeps the user's contact roster in memory maps, mirrors it to the RostersStore content provider,
 * and serves it to bound clients through the IRoster binder interface. Roster IQ packets from the
 * connection arrive in processPacket, which adds, updates or deletes entries, writes each change
 * to the provider and broadcasts the affected bare JIDs to registered IRosterCallback listeners.
 * processPresence handles presence packets passed to it: it updates entry status, answers
 * subscription requests according to the subscription mode, and asks HttpService for profiles,
 * whose replies reach onHttpResponse. Outgoing roster changes are queued on XmppWorker, and a
 * separate listener deletes the stored row when a reply carrying a remove packet ID arrives. The
 * entries map's monitor guards compound changes that span entries, unfiledEntries and groups.
 */
package com.ixvilin.application.xmpp.smack;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixvilin.application.IxviLinApp;
import com.ixvilin.application.provider.RostersStore;
import com.ixvilin.application.service.HttpService;
import com.ixvilin.application.service.IRoster;
import com.ixvilin.application.service.IRosterCallback;
import com.ixvilin.application.util.JSonUtil;
import com.ixvilin.application.xmpp.XmppWorker;
import com.ixvilin.application.xmpp.avatar.AvatarUpdate;
import com.ixvilin.application.xmpp.smack.provider.SubcribeMDNExtension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.Nick;
import org.json.simple.JSONObject;

public class RosterService extends IRoster.Stub implements PacketListener, HttpService.HttpListener {

	/**
	 * Prefix for the packet ID of remove requests; the contact's JID is appended in
	 * removeEntryPrivate, and RemoveRosterListener strips the prefix again to recover it.
	 */
	public static final String	PACKET_ID_REMOVE_ROSTER	= "rmvrst";
	/**
	 * Prefix for the packet ID of add requests; createEntry2 appends the contact's JID to it.
	 */
	private static final String PACKET_ID_ADD_ROSTER = "addrst";

	private final static String TAG = "RosterService";
	/**
	 * RosterPacket Subscription Mode
	 */
	public enum SubscriptionMode {
		/**
		 * Automatically accept all subscription requests.
		 */
		accept_all,
		/**
		 * Automatically reject all subscription request.
		 */
		reject_all,
		/**
		 * Subscription requests will be processed manually.
		 */
		manual
	}

	/**
	 * Binder callbacks from clients; a RemoteCallbackList allows only one broadcast at a time, so
	 * both fire methods synchronize on it around beginBroadcast and finishBroadcast.
	 */
	private RemoteCallbackList<IRosterCallback>	remoteCallbackList	= new RemoteCallbackList<IRosterCallback>();
	private XMPPConnection								connection;
	private SubscriptionMode								subscriptionMode;
	/**
	 * Groups keyed by group name; an entry with a non-empty group is added to the group of that
	 * name.
	 */
	private final Map<String, RosterGroup>			groups;
	/**
	 * Entries whose group is null or empty; processPacket reconciles membership against the group
	 * names of each roster item.
	 */
	private final List<RosterEntry>					unfiledEntries;
	/**
	 * Contacts keyed by bare JID; the map's monitor is also the lock for multi-step changes across
	 * the collections.
	 */
	private final Map<String, RosterEntry>			entries;
	/**
	 * Presence received for bare JIDs that are not yet roster entries; processPacket copies it
	 * into the entry it creates, and the map is cleared when the connection closes.
	 */
	private Map<String, StatusPresence>					presenceMap;
	/**
	 * Pending inbound subscription requests keyed by bare JID; it is a plain HashMap, so writes
	 * and snapshots synchronize on the map itself.
	 */
	private Map<String, RosterEntry>			subcribeRequest;
	private Context service;
	private HttpService httpService;
	private RemoveRosterListener removeRosterListener;
	/**
	 * Created once, on the first roster packet, and then queued on XmppWorker.
	 */
	private PendingTask vcardTask;

	/**
	 * Handles IQ replies whose packet ID starts with the remove prefix, as selected by the filter
	 * registered in the constructor, and deletes the matching provider row.
	 */
	private class RemoveRosterListener implements PacketListener {

		@Override
		public void processPacket(Packet packet) {
			// The length check requires at least one character after the prefix: an ID of
			// "rmvrstbob@host" yields "bob@host", while a bare "rmvrst" is ignored.
			if (packet.getPacketID() != null && packet.getPacketID().length() > PACKET_ID_REMOVE_ROSTER.length()) {
				String jid = packet.getPacketID().substring(PACKET_ID_REMOVE_ROSTER.length());
				connection.getContex().getContentResolver().delete(RostersStore.getRosterContentUri(jid), null, null);
			}
		}

	}

	/**
	 * Starts in manual subscription mode and registers every listener at once, so roster pushes
	 * can reach processPacket as soon as the object exists.
	 */
	RosterService(XMPPConnection connection, Context service,HttpService httpservice) {
		subscriptionMode = SubscriptionMode.manual;
		removeRosterListener = new RemoveRosterListener();
		this.connection = connection;
		this.service = service;
		this.httpService = httpservice;
		groups = new ConcurrentHashMap<String, RosterGroup>();
		unfiledEntries = new CopyOnWriteArrayList<RosterEntry>();
		entries = new ConcurrentHashMap<String, RosterEntry>();
		presenceMap = new ConcurrentHashMap<String, StatusPresence>();
		// Listen for any roster packets.
		PacketFilter rosterFilter = new PacketTypeFilter(RosterPacket.class);
		// Every RosterPacket, whether a reply to reload or a server push, goes to processPacket.
		this.connection.addPacketListener(this, rosterFilter);

		PacketFilter presenceFilter = new PacketTypeFilter(Presence.class);
		subcribeRequest = new HashMap<String, RosterEntry>();
		// Only the two close callbacks act: they drop buffered presence and pending subscription
		// requests, because both describe a session that has ended.
		this.connection.addConnectionListener(new ConnectionListener() {
			@Override
			public void reconnectionSuccessful() {

			}

			@Override
			public void reconnectionFailed(Exception e) {

			}

			@Override
			public void reconnectingIn(int seconds) {

			}

			@Override
			public void connectionClosedOnError(Exception e) {
				setOfflinePresences();
			}

			@Override
			public void connectionClosed() {
				setOfflinePresences();
			}
		});
		// Only IQs whose packet ID begins with the remove prefix reach RemoveRosterListener.
		this.connection.addPacketListener(removeRosterListener, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof IQ && packet.getPacketID() != null && packet.getPacketID().startsWith(PACKET_ID_REMOVE_ROSTER);
			}
		});
	}

	@Override
	public void addRosterCallback(IRosterCallback callback) throws RemoteException {
		remoteCallbackList.register(callback);
	}

	@Override
	public void removeRosterCallback(IRosterCallback callback) throws RemoteException {
		remoteCallbackList.unregister(callback);
	}

	public SubscriptionMode getSubscriptionMode() {
		return subscriptionMode;
	}

	/**
	 * Sets the subscription mode which is used to determine what to do with
	 * RosterPacket subscription requests.
	 * 
	 * @param subscriptionMode
	 *            the subscription mode.
	 */
	public void setSubscriptionMode(SubscriptionMode subscriptionMode) {
		this.subscriptionMode = subscriptionMode;
	}

	/**
	 * Reloads the entire RosterPacket from the server. This is an asynchronous
	 * operation, which means the method will immediately return.
	 */
	public void reload() {
		Log.v(TAG, "reload");
		// An empty RosterPacket uses Smack's default IQ type GET, so it requests the whole roster;
		// the reply is handled later by processPacket.
		XmppWorker.getInstance().addQueueSendPacket(new RosterPacket());
	}
	
	/**
	 * Throws IllegalArgumentException on a duplicate name, so callers that may meet an existing
	 * group look it up with getGroup first.
	 */
	public RosterGroup createGroup(String name) {
		if (groups.containsKey(name)) {
			throw new IllegalArgumentException("Group with name " + name + " alread exists.");
		}
		RosterGroup group = new RosterGroup(name, connection);
		groups.put(name, group);
		return group;
	}

	@Override
	public RosterEntry createEntry(String user, String name, String group, String phone) throws RemoteException {
		return createEntry2(user, name, group, phone);
	}

	/**
	 * Registers the contact locally first, with status 9 and a provider row, and then queues a SET
	 * with the trimmed group name. If the user already exists, the existing entry is returned, its
	 * phone is overwritten, and the packet is still sent.
	 */
	public RosterEntry createEntry2(String user, String name, String groupName, String phone) {
		RosterEntry entry = createEntryLocal(user, name, groupName);
		entry.setPhone(phone);
		// Create and send roster entry creation packet.
		RosterPacket rosterPacket = new RosterPacket();
		rosterPacket.setType(IQ.Type.SET);
		RosterPacket.Item item = new RosterPacket.Item(user, name);
		if (groupName != null && groupName.trim().length() > 0) {
			item.addGroupName(groupName.trim());
		}
		rosterPacket.setPacketID(PACKET_ID_ADD_ROSTER+user);
		rosterPacket.addRosterItem(item);
		XmppWorker.getInstance().addQueueSendPacket(rosterPacket);
		return entry;
	}

	/**
	 * New entries start at status 9; processPacket sets confirmed entries to 0, and
	 * removeEntriesLocal purges those still at 9.
	 */
	private RosterEntry createEntryLocal(String user, String name, String groupName) {

		 boolean newinsert = false;
		RosterEntry entry;
		// The existence check and the insertion into entries, the unfiled list or a group are one
		// step under the entries lock, so two concurrent calls for the same user cannot both
		// insert it.
		synchronized (entries) {
			if (!this.entries.containsKey(user)) {
				entry = new RosterEntry(user, name, 9);
				entry.setGroup(groupName);
				entries.put(user, entry);
				if (entry.getGroup() == null || entry.getGroup().length() == 0) {
					unfiledEntries.add(entry);
				} else {
					RosterGroup group = getGroup(entry.getGroup());
					if (group == null) {
						group = createGroup(entry.getGroup());
						groups.put(entry.getGroup(), group);
					}
					group.addEntryLocal(entry);
				}
				newinsert = true;
			} else {
				entry = entries.get(user);
			}
		}
		// The provider insert runs outside the lock and only for a new entry; an existing user
		// writes nothing.
		if (newinsert)
			connection.getContex().getContentResolver().insert(RostersStore.Roster.CONTENT_URI, entry.getContentValues());
		return entry;
	}
	/**
	 * Rebuilds an entry from a provider row and files it into the in-memory maps without writing
	 * back, since the row already exists; if the user is already loaded, the existing object is
	 * returned.
	 */
	public RosterEntry createEntryLocal(Cursor c) {

		RosterEntry entry = RosterEntry.fromCursor(c);
		synchronized (entries) {
			if (!entries.containsKey(entry.getUser())) {				
				entries.put(entry.getUser(), entry);
				if (entry.getGroup() == null || entry.getGroup().length() == 0) {
					unfiledEntries.add(entry);
				} else {
					RosterGroup group = getGroup(entry.getGroup());
					if (group == null) {
						group = createGroup(entry.getGroup());
						groups.put(entry.getGroup(), group);
					}
					group.addEntryLocal(entry);
				}
			} else {
				entry = entries.get(entry.getUser());
			}
		}
		return entry;
	}

	/**
	 * Drops the entry from every in-memory collection, removes any group left with no entries, and
	 * then deletes its provider row.
	 */
	private void removeEntryLocal(RosterEntry entry) {
		synchronized (entries) {
			entries.remove(entry.getUser());
			if (unfiledEntries.contains(entry)) {
				unfiledEntries.remove(entry);
			}
			presenceMap.remove(entry.getUser());
			for (RosterGroup group : getGroups()) {
				group.removeEntryLocal(entry);
				if (group.getEntryCount() == 0) {
					groups.remove(group.getName());
				}
			}
		}
		connection.getContex().getContentResolver().delete(RostersStore.getRosterContentUri(entry.getUser()), null, null);
	}

	/**
	 * Purges every entry still at status 9, meaning it was never confirmed by a roster packet.
	 * Iterating entries.values() while removeEntryLocal deletes from it is allowed, because
	 * ConcurrentHashMap iterators are weakly consistent.
	 */
	public void removeEntriesLocal() {
		ArrayList<String> deletedEntries = new ArrayList<String>();
		synchronized (entries) {
			for (RosterEntry entry : entries.values()) {
				if (entry.getStatus() == 9) {
					removeEntryLocal(entry);
					deletedEntries.add(entry.getUser());
				}
			}
		}		
		for (String jid : deletedEntries) {
			Uri uri = RostersStore.getRosterContentUri(jid);
			connection.getContex().getContentResolver().delete(uri, null, null);

		}
		// Only deletions are announced; an empty list fires no onRosterDeleted.
		fireRosterChangedEvent(null, null, deletedEntries);
	}

	/**
	 * Returns false when the JID is not in the roster. Otherwise it queues a remove item tagged
	 * with the remove prefix plus the JID, sets status 10, the status getRosters filters out, and
	 * then drops the entry locally.
	 */
	private boolean removeEntryPrivate(String user) {

		RosterPacket packet = new RosterPacket();
		packet.setType(IQ.Type.SET);
		packet.setPacketID(PACKET_ID_REMOVE_ROSTER+user);
		RosterEntry entry;
		synchronized (entries) {
			entry = getEntry(user);
			if (entry == null) {
				return false;
			}
			RosterPacket.Item item = entry.toRosterItem();
			item.setItemType(RosterPacket.ItemType.remove);
			packet.addRosterItem(item);
			entry.setStatus(10, null);
			XmppWorker.getInstance().addQueueSendPacket(packet);
		}
		removeEntryLocal(entry);
		connection.getContex().getContentResolver().update(RostersStore.getRosterContentUri(entry.getUser()), entry.getContentValues(), null, null);
		return true;
	}

	/**
	 * Listeners are notified only when removeEntryPrivate actually found and removed the entry.
	 */
	private void removeEntry2(String user) {
		if (removeEntryPrivate(user)) {
			ArrayList<String> deletedEntries = new ArrayList<String>(1);
			deletedEntries.add(user);
			fireRosterChangedEvent(null, null, deletedEntries);
		}
	}
	@Override
	public void removeEntry(String user) throws RemoteException {
		removeEntry2(user);
	}

	/**
	 * When memory is empty, the roster is loaded from the provider into the maps; otherwise a
	 * snapshot of the in-memory entries is returned, so callers get a list they can change freely.
	 */
	@Override
	public List<RosterEntry> getRosters() {
		synchronized (entries) {
			ArrayList<RosterEntry> result;
			if (entries.isEmpty()) {
				ContentResolver resolver = connection.getContex().getContentResolver();
				// Skip entries that are marked as deleted.
				Cursor c = resolver.query(RostersStore.Roster.CONTENT_URI, null, "(flags & 255)!=10", null, null);
				result = new ArrayList<RosterEntry>(c.getCount());

				while (c.moveToNext()) {
					RosterEntry entry = createEntryLocal(c);
					result.add(entry);
				}
				c.close();

				boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

				if (isSDPresent) {
					for (RosterEntry entry : entries.values()) {
					}
				}

			} else {
				// Copies under the lock, so the list reflects one consistent moment.
				result = new ArrayList<RosterEntry>(entries.size());
				result.addAll(entries.values());
			}
			return result;
		}
	}

	/**
	 * Returns the number of entries in the roster that do not belong to a
	 * group.
	 * 
	 * @return the number of entries in the roster that don't have a group.
	 */
	public int getUnfiledEntryCount() {
		return unfiledEntries.size();
	}

	/**
	 * Returns a not-null collection of RosterEntry which do not belong to any
	 * groups.
	 * 
	 * @return the unfiled roster entries.
	 */
	public Collection<RosterEntry> getUnfiledEntries() {
		return Collections.unmodifiableList(unfiledEntries);
	}

	/**
	 * Returns true if the specified XMPP address is an entry in the roster.
	 * 
	 * @param user
	 *            the XMPP address of the user (eg "jsmith@example.com"). The
	 *            address could be in any valid format (e.g. "domain/resource",
	 *            "user@domain" or "user@domain/resource").
	 * @return true if the XMPP address is an entry in the roster.
	 */
	public boolean contains(String user) {
		return getEntry(user) != null;
	}

	/**
	 * Returns the roster group with the specified name, or <tt>null</tt> if the
	 * group doesn't exist.
	 * 
	 * @param name
	 *            the name of the group.
	 * @return the roster group with the specified name.
	 */
	public RosterGroup getGroup(String name) {
		return groups.get(name);
	}

	/**
	 * Returns the number of roster groups in the roster.
	 * 
	 * @return the number of roster groups in the roster.
	 */
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * An unmodiable colloection of all of the rosters that this user has
	 * defined.
	 * 
	 * @return a collection of rosters.
	 */
	public Collection<RosterGroup> getGroups() {
		return Collections.unmodifiableCollection(groups.values());
	}

	@Override
	public List<String> getGroupsName() {
		// Returns a copy of the names, so later group changes do not alter the caller's list.
		ArrayList<String> ret = new ArrayList<String>(groups.keySet().size());
		ret.addAll(groups.keySet());
		return ret;
	}

	public StatusPresence getPresence(String user) {
		// Presence is stored by bare address, so "a@b/phone" is looked up as "a@b".
		String key = StringUtils.parseBareAddress(user);
		return presenceMap.get(key);
	}

	void cleanup() {
	}

	/**
	 * Pending requests are cleared under their own lock because subcribeRequest is not a
	 * concurrent map.
	 */
	private void setOfflinePresences() {
		synchronized (subcribeRequest) {
			subcribeRequest.clear();
		}
		presenceMap.clear();
	}

	/**
	 * A null list skips its callback. onRosterAdded fires even for an empty non-null list, while
	 * updated and deleted need at least one element. A RemoteException from one client is logged
	 * and the loop continues with the rest.
	 */
	public void fireRosterChangedEvent(List<String> addedEntries,List<String>updatedEntries, List<String> deletedEntries) {
		synchronized (remoteCallbackList) {
			final int c = remoteCallbackList.beginBroadcast();
			for (int i = 0; i < c; ++i) {
				IRosterCallback callback = remoteCallbackList.getBroadcastItem(i);
				try {
					if (addedEntries != null)
						callback.onRosterAdded(addedEntries);
					if (updatedEntries != null && !updatedEntries.isEmpty())
						callback.onRosterUpdated(updatedEntries);
					if (deletedEntries != null && !deletedEntries.isEmpty())
						callback.onRosterDeleted(deletedEntries);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			remoteCallbackList.finishBroadcast();
		}
	}

	/**
	 * Returns the roster entry associated with a given XMPP address or
	 * <tt>null</tt> if the user is not an entry in the roster.
	 * 
	 * @param jid
	 *            the XMPP address of the user (eg "jsmith@example.com"). The
	 *            address could be in any valud format (e.g. "domain/resource",
	 *            "user@domain" or "user@domain/resoruce").
	 * @return the roster entry or <tt>null</tt> if it does not exist in the
	 *         roster.
	 */
	public RosterEntry getEntry(String jid) {
		// Strips any resource, so lookups with a full JID find the bare-JID key.
		if (jid == null) {
			return null;
		}
		String key = StringUtils.parseBareAddress(jid);
		synchronized (entries) {
			return entries.get(key);
		}
	}

	@Override
	public List<RosterEntry> getRostersByGroup(String groupName) throws RemoteException {
		return new ArrayList<RosterEntry>();
	}

	@Override
	public RosterEntry getRosterItem(String jid) throws RemoteException {
		return getEntry(jid);
	}

	@Override
	public void addGroup(String group) throws RemoteException {
		createGroup(group);
	}

	/**
	 * A blank group name is ignored, and an entry already in the named group is left as is.
	 * Otherwise the entry leaves its old group through RosterGroup.removeEntry and joins the
	 * target, which is created when missing; XMPP errors are logged without undoing either step.
	 */
	@Override
	public void addToGroup(String jid, String groupName) throws RemoteException {
		if (groupName == null || groupName.trim().length() == 0)
			return;
		groupName = groupName.trim();
		RosterEntry entry = getEntry(StringUtils.parseBareAddress(jid));
		if (entry != null) {
			String gg = entry.getGroup();
			if (gg != null && gg.length() > 0) {
				if (gg.equals(groupName))
					return;
				// Leave the current group first.
				RosterGroup g = groups.get(gg);
				if (g != null) {
					try {
						g.removeEntry(entry);
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}
			}
			RosterGroup g = groups.get(groupName);
			if (g == null) {
				g = new RosterGroup(groupName, connection);

				groups.put(groupName, g);
			}
			try {
				g.addEntry(entry);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A packet is sent and the row updated only when setName returns true; the SET carries the
	 * full item produced by toRosterItem.
	 */
	@Override
	public void modifyRoster(String jid, String alias) throws RemoteException {
		RosterEntry entry = getEntry(StringUtils.parseBareAddress(jid));
		if (entry != null) {
			if (entry.setName(alias)) {
				RosterPacket packet = new RosterPacket();
				packet.setType(IQ.Type.SET);
				packet.addRosterItem(entry.toRosterItem());
				XmppWorker.getInstance().addQueueSendPacket(packet);
				connection.getContex().getContentResolver().update(RostersStore.getRosterContentUri(entry.getUser()), entry.getContentValues(), null, null);
			}
		}
	}

	@Override
	public List<RosterEntry> getSubcribeRequest() throws RemoteException {
		// Snapshot taken under the lock, so clients never see the HashMap while it is being
		// changed.
		synchronized (subcribeRequest) {
			Collection<RosterEntry> es = subcribeRequest.values();
			ArrayList<RosterEntry> a = new ArrayList<RosterEntry>(es.size());
			a.addAll(es);
			return a;
		}
	}

	/**
	 * The presence type crosses the binder as its enum ordinal, together with the full sender
	 * address and the status text.
	 */
	private void fireRosterPresenceEvent(Presence presence) {
		synchronized (remoteCallbackList) {
			final int c = remoteCallbackList.beginBroadcast();
			for (int i = 0; i < c; ++i) {
				IRosterCallback callback = remoteCallbackList.getBroadcastItem(i);
				try {
					callback.onRosterPresenceChanged(presence.getFrom(), presence.getType().ordinal(), presence.getStatus());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			remoteCallbackList.finishBroadcast();
		}

	}

	@Override
	public void processPacket(Packet packet) {
		RosterPacket rosterPacket = (RosterPacket) packet;
		// Marks the roster as loaded for the connection's configuration whenever any roster packet
		// arrives.
		connection.getConfiguration().setRosterLoadedAtLogin(true);
		// Update the roster entries.
		List<String> addedEntries = new ArrayList<String>();
		List<String> updatedEntries = new ArrayList<String>();
		List<String> deletedEntries =  new ArrayList<String>();
		long startTime = System.currentTimeMillis();
		// The user's own bare JID; if it shows up in the roster it is removed like any other
		// deleted contact.
		String me = StringUtils.parseBareAddress(connection.getUser());
		Log.d("Roster","processPacket  Roster Start:");
		for (RosterPacket.Item item : rosterPacket.getRosterItems()) {
			RosterEntry entry;
			String key = StringUtils.parseBareAddress(item.getUser());
			// Only the first group of the item is used.
			String groupName = null;
			entry = getEntry(key);
			Set<String> gs = item.getGroupNames();
			// Only the first name the set's iterator returns is used, so for an item in several
			// groups the chosen group depends on the set's order.
			if (gs != null && !gs.isEmpty()) {
				Iterator<String> it = gs.iterator();
				groupName = it.next();
			}
			// Each item falls into one of four cases: the user's own JID, removed or pending
			// unsubscription, type none with no pending status, or any other subscription state.
			if (key.equals(me)) {
				if (removeEntryPrivate(key)) {
					deletedEntries.add(key);
				}
			} else if (RosterPacket.ItemType.remove.equals(item.getItemType()) || RosterPacket.ItemStatus.UNSUBSCRIPTION_PENDING.equals(item.getItemStatus())) {
				// The contact was removed from the roster.
				if (entry != null) {
					// Removed or unsubscribing contact: it is detached from its group and the
					// unfiled list, reported as deleted and its provider row removed.
					String g = entry.getGroup();
					if (g != null) {
						RosterGroup rg = groups.get(g);
						if (rg != null) {
							rg.removeEntryLocal(entry);
						}
					}
					if (unfiledEntries.contains(entry)) {
						unfiledEntries.remove(entry);
					}
				}
				// The key is reported even when no local entry exists, so clients holding a stale
				// copy still drop it.
				deletedEntries.add(key);
				Uri uri = RostersStore.getRosterContentUri(key);
				connection.getContex().getContentResolver().delete(uri, null, null);
				if (entry != null) {
					synchronized (entries) {
						entries.remove(item.getUser());
					}
				};
			} else if (RosterPacket.ItemType.none.equals(item.getItemType()) && item.getItemStatus() == null) {
				// Type none with no pending status: neither side is subscribed. Any pending
				// request is dropped, a known entry is deleted locally, and a new subscribe is
				// sent.
				synchronized (subcribeRequest) {
					subcribeRequest.remove(key);
				}
				if (entry != null) {
					String g = entry.getGroup();
					if (g != null) {
						RosterGroup rg = groups.get(g);
						if (rg != null) {
							rg.removeEntryLocal(entry);
						}
					}
					if (unfiledEntries.contains(entry)) {
						unfiledEntries.remove(entry);
					}
					deletedEntries.add(key);
					Uri uri = RostersStore.getRosterContentUri(entry.getUser());
					connection.getContex().getContentResolver().delete(uri, null, null);
					synchronized (entries) {
						entries.remove(item.getUser());
					}
				}
				// Request a subscription to the contact again.
				Presence presence = new Presence(Presence.Type.subscribe);
				// When a phone number is known, it travels in a SubcribeMDNExtension with the
				// subscribe, which lets the receiver's processPresence match it by phone.
				presence.setTo(item.getUser());
				if (entry != null && entry.getPhone() != null) {
					SubcribeMDNExtension ext = new SubcribeMDNExtension(entry.getPhone());
					presence.addExtension(ext);
				}
				XmppWorker.getInstance().addQueueSendPacket(presence);
				// If the entry existed and was not already at status 3, it is set to 3, written
				// back through the provider and listed as updated, so its key then appears in both
				// the deleted and updated lists.
				if (entry != null && entry.getStatus() != 3) {
					Uri uri = RostersStore.getRosterContentUri(entry.getUser());
					entry.setStatus(3, null);
					updatedEntries.add(key);
					connection.getContex().getContentResolver().update(uri, entry.getContentValues(), null, null);
				}

			} else {
				// Any other subscription state: the contact is kept, so any pending request for it
				// is dropped.
				synchronized (subcribeRequest) {
					subcribeRequest.remove(key);
				}
				// A new contact takes the presence buffered for it in presenceMap, if any, so an
				// earlier "available" is not lost.
				if (entry == null) {
					entry = createEntryLocal(item.getUser(), item.getName(), groupName);
					addedEntries.add(key);
					// update status
					StatusPresence st = presenceMap.get(key);
					if (st != null) {
						entry.setStatus(st.type, st.message);
					}
				} else {
					// update item
					boolean changed = false;
					if (!entry.getName().equals(item.getName())) {
						entry.setName(item.getName());
						changed = true;
					}
					String g = entry.getGroup();
					// TextUtils.equals treats two nulls as equal, so a contact that stays
					// ungrouped is not reported as moved.
					if (!TextUtils.equals(g, groupName)) {
						// remove from the group
						RosterGroup rg = g != null ? groups.get(g) : null;
						if (rg != null) {
							rg.removeEntryLocal(entry);
						}
						// Moving to no group puts the entry in the unfiled list; otherwise the
						// target group is looked up in groups, and the entry is added only when
						// that group exists.
						if (groupName == null) {
							unfiledEntries.add(entry);
						} else {
							rg = groups.get(groupName);
						}
						// set new group
						entry.setGroup(groupName);
						if (groupName != null && rg != null) {
							rg.addEntryLocal(entry);
						}
						changed = true;
					}
					if (changed) {
						Uri uri = RostersStore.getRosterContentUri(entry.getUser());
						updatedEntries.add(key);
						connection.getContex().getContentResolver().update(uri, entry.getContentValues(), null, null);
					}
				}
				// Status 0 confirms the entry, so removeEntriesLocal below keeps it.
				entry.setStatus(0);
				// Unfiled membership follows the item's raw group set: any group removes the entry
				// from the list, and none adds it once.
				if (!item.getGroupNames().isEmpty()) {
					unfiledEntries.remove(entry);
				} else {
					if (!unfiledEntries.contains(entry)) {
						unfiledEntries.add(entry);
					}
				}
			}
			// Remove this address
			presenceMap.remove(key);
		}
		Log.d("Roster","processPacket  Roster:" + addedEntries.size() + "," + updatedEntries.size());
		// Listeners hear about this packet's changes before removeEntriesLocal sends its separate
		// deletion event.
		fireRosterChangedEvent(addedEntries, updatedEntries, deletedEntries);
		
		// Every entry not set to 0 by this or an earlier packet, such as one created by
		// createEntry2 and not yet returned by the server, is removed here.
		removeEntriesLocal();
		// The vCard task is created and queued only once for this service; later roster packets
		// reuse the existing instance.
		if (vcardTask == null) {
			vcardTask = new PendingTask(connection, this);
			XmppWorker.getInstance().addRunnableQueue(12, 512, vcardTask);
		}
		if ((IxviLinApp.task_done&1) == 0 ) {
			
		}
	}
	public  void vcardFinis() {
	}

	/**
	 * Keys by bare JID and branches on the presence type: available, unavailable, subscribe,
	 * subscribed or unsubscribe. Other types are ignored.
	 */
	public void processPresence(Presence presence) {
		String key = StringUtils.parseBareAddress(presence.getFrom());
		RosterEntry entry = getEntry(key);
		// For a known contact, availability sets status 1 with the status text, and a changed
		// avatar hash or nickname triggers a profile fetch or an immediate update event.
		if (presence.getType() == Presence.Type.available) {
			if (entry != null) {
				entry.setStatus(1, presence.getStatus());
				AvatarUpdate avatar = (AvatarUpdate) presence.getExtension("x", "vcard-temp:x:update");
				if (avatar != null && avatar.getHash() != null && avatar.getHash().length() > 0) {
					// A profile is requested only when the advertised hash differs from the stored
					// avatar id; the HTTP reply is applied in onHttpResponse.
					if (!entry.getAvatarId().equals(avatar.getHash())) {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(service);
						// The profile request uses the "token" preference, or an empty string when
						// none is stored.
						String token = sp.getString("token", "");
						httpService.getProfile(StringUtils.parseName(key), token, this);
					}
				}
				Nick nick = (Nick) presence.getExtension("nick","http://jabber.org/protocol/nick");
				if (nick != null && nick.getName() != null) {
					// A new nickname is stored, persisted and announced as an update to this
					// single contact.
					if (!nick.getName().equals(entry.getName())) {
						entry.setName(nick.getName());
						connection.getContex().getContentResolver().update(RostersStore.getRosterContentUri(entry.getUser()), entry.getContentValues(), null, null);
						ArrayList<String> updatedEntries = new ArrayList<String>(1);
						updatedEntries.add(entry.getUser());
						fireRosterChangedEvent(null, updatedEntries, null);
					}
				}
			} else {
				// Add to presence map so that it will get added when processing
				// rosterpacket.
				StatusPresence presence1 = presenceMap.get(key);
				// Presence for an unknown sender is buffered so that processPacket can apply it
				// when the roster item arrives.
				StatusPresence userPresences = new StatusPresence(presence.getType(), presence.getStatus());
				presenceMap.put(key, userPresences);
			}
			fireRosterPresenceEvent(presence);
		} else if (presence.getType() == Presence.Type.unavailable) {

			// A known contact goes to status 0 and keeps its last message; for an unknown sender
			// the buffered presence is dropped.
			if (entry != null) {
				entry.setStatus(0, entry.getMessage());
			} else {
				// Remove the user's presence entry from the presence map.
				presenceMap.remove(key);
			}
			fireRosterPresenceEvent(presence);
		} else if (presence.getType() == Presence.Type.subscribe) {
			// accept_all and reject_all answer every subscribe at once; manual mode accepts known
			// contacts and otherwise decides by phone number.
			if (subscriptionMode == SubscriptionMode.accept_all) {
				// Accept all subscription requests.
				Presence response = new Presence(Presence.Type.subscribed);
				response.setTo(presence.getFrom());
				connection.sendPacket(response);
			} else if (subscriptionMode == SubscriptionMode.reject_all) {
				// Reject all subscription requests.
				Presence response = new Presence(Presence.Type.unsubscribed);
				response.setTo(presence.getFrom());
				connection.sendPacket(response);
			} else {
				if (entry != null) {
					Presence response = new Presence(Presence.Type.subscribed);
					response.setTo(presence.getFrom());
					connection.sendPacket(response);
				} else {
					// The sender's phone is cut to its last 8 characters: "15551234567" becomes
					// "51234567", which is then matched against the end of the user's own phone
					// number.
					SubcribeMDNExtension mdn = (SubcribeMDNExtension) presence.getExtension("x", "mocha:subcribe");
					String phone = null;
					if (mdn != null && !TextUtils.isEmpty(mdn.getPhone())) {
						phone = mdn.getPhone();
						if (phone.length() > 8) {
							phone = phone.substring(phone.length() - 8);
						}
					}
					// A phone match is accepted at once without listing a pending request, and the
					// sender's profile is fetched.
					if (phone != null && IxviLinApp.myContact.getPhone().endsWith(phone)) {
						Presence response = new Presence(Presence.Type.subscribed);
						response.setTo(presence.getFrom());
						synchronized (subcribeRequest) {
							subcribeRequest.remove(key);
						}
						connection.sendPacket(response);
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(service);
						String token = sp.getString("token", "");
						httpService.getProfile(StringUtils.parseName(key), token, this);
					} else {
						// Otherwise the request is recorded once with status 3; a repeated
						// subscribe from the same JID fetches no profile and notifies no listener.
						RosterEntry e = null;
						synchronized (subcribeRequest) {
							if (!subcribeRequest.containsKey(key)) {
								e = new RosterEntry(key, null, 3);
								subcribeRequest.put(key, e);
							}													
						}
						if (e != null) {
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(service);
							String token = sp.getString("token", "");
							httpService.getProfile(StringUtils.parseName(key), token, this);
							fireRosterPresenceEvent(presence);
						}
					}
				}
			}

		} else if (presence.getType() == Presence.Type.subscribed) {
			// When the contact accepts our request, its profile is fetched so that name and avatar
			// can be filled in.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(service);
			String token = sp.getString("token", "");
			httpService.getProfile(StringUtils.parseName(key), token, this);
		} else if (presence.getType() == Presence.Type.unsubscribe) {
			// An unsubscribe is answered with unsubscribed, and the contact is then removed both
			// locally and on the server.
			Presence response = new Presence(Presence.Type.unsubscribed);
			response.setTo(presence.getFrom());
			connection.sendPacket(response);
			removeEntry2(StringUtils.parseBareAddress(presence.getFrom()));
		}
	}

	public int getSubcribeRequestCount() {
		return subcribeRequest.size();
	}

	/**
	 * Buffered presence for a JID that is not yet in the roster: type is
	 * RosterEntry.STATUS_AVAILABLE for "available" and 0 for any other type, and a null message
	 * becomes "", while other messages are trimmed.
	 */
	public class StatusPresence {
		private int type;

		private String	message;

		public StatusPresence(Presence.Type type, String pMessage) {
			this.type = type == Presence.Type.available ? RosterEntry.STATUS_AVAILABLE : 0;
			this.message = (pMessage == null) ? "" : pMessage.trim();
		}

		/* Return the message field. */
		public String getMessage() {
			return this.message;
		}

		/* Return the type field. */
		public int getType() {
			return this.type;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	@Override
	public void onHttpResponse(JSONObject resp) {
		if (resp != null) {
			JSONObject json = JSonUtil.getObject(resp, "profile");
			if (json != null) {
				String uid = JSonUtil.getString(json, "uid");
				Log.v(TAG, "getProfile:" + json);
				String name = JSonUtil.getString(json, "name");
				String avatar = JSonUtil.getString(json, "pic");
				if (!TextUtils.isEmpty(uid)) {
					String jid = uid + "@" + connection.getServiceName();
					RosterEntry e = null;
					synchronized (subcribeRequest) {
						// A pending subscription request takes priority and is updated only in
						// memory, with no provider write and no event.
						e = subcribeRequest.get(jid);
						if (e != null) {
							e.setAvatar(avatar);
							e.setName(name);
						}
					}
					if (e == null) {
						String phone = JSonUtil.getString(json, "phone");
						boolean found = false;
						// Otherwise a roster entry gets the name, the avatar and, when non-empty,
						// the phone; the row is written and one update fired only when the entry
						// exists.
						synchronized (entries) {
							e = entries.get(jid);
							if (e != null) {
								e.setAvatar(avatar);
								e.setName(name);
								if (!TextUtils.isEmpty(phone))
									e.setPhone(phone);
								found = true;
							}
						}
						if (found) {
							connection.getContex().getContentResolver().update(RostersStore.getRosterContentUri(jid), e.getContentValues(), null, null);
							List<String> update = new ArrayList<String>(1);
							update.add(jid);
							fireRosterChangedEvent(null, update, null);
						}
					}
				}
			}
		}
	}
}
