/*
 * Fetches contact names and avatars from the chat server's HTTP roster endpoint, then sends XMPP
 * roster-remove requests for contacts stored as removed, running as a self-requeuing Runnable.
 * Each run() does one step of a small state machine held in task: the constructor sets the vCard
 * step, which runs once and then switches to the removal step. The removal step sends one remove
 * request per run from the removeRequest list. When the list is empty, or the connection is not
 * authenticated, roster.vcardFinis() is called and the task stops.
 */
package com.ixvilin.application.xmpp.smack;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvilin.application.provider.RostersStore;
import com.ixvilin.application.service.HttpService;
import com.ixvilin.application.util.JSonUtil;
import com.ixvilin.application.xmpp.XmppWorker;
import com.ixvilin.utils.Variable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.VCard;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PendingTask implements Runnable {

	private static final String TAG = "PendingTask";

	public static final int TASK_NONE = 0;
	public static final int TASK_SEND_CHAT = 1;
	public static final int TASK_VCARD = 2;
	public static final int TASK_SEND_REMOVE_ROSTER = 3;

	private XMPPConnection connection;
	private RosterService roster;
	/**
	 * Current step; starts at TASK_VCARD and run() moves it to TASK_SEND_REMOVE_ROSTER and finally
	 * TASK_NONE.
	 */
	private int task;
	/**
	 * Jids still awaiting a remove request: loaded once from the content provider, drained from
	 * the end one per run, and reset to null when the removal step finishes.
	 */
	private ArrayList<String> removeRequest;

	public PendingTask(XMPPConnection connection, RosterService roster) {
		this.connection = connection;
		this.roster = roster;
		task = TASK_VCARD;
	}

	/**
	 * Posts the saved timestamp and token to the roster endpoint and copies the returned name and
	 * picture onto matching roster entries. Returns false in every path, which makes run() advance
	 * to the removal step.
	 */
	private boolean vcardTask() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(connection.getContex());
		String token = prefs.getString("token", null);
		String domain = prefs.getString("domain", "");
		long last_roster = prefs.getLong("last_roster", 0);
		StringBuilder poststr = new StringBuilder();
		// Body looks like format=json&ts=0&token=abc on first use, with the token URL-encoded and
		// an empty value when none is saved.
		poststr.append("format=json&ts=").append(last_roster).append("&token=");
		try {
			poststr.append(URLEncoder.encode(token == null ? "" : token, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		try {
			JSONObject json = HttpService.postHttp(Variable.CHAT_URL+"/rp/roster.php",
					poststr.toString());
			Log.v(TAG, "json:" + json);
			if (json != null && json.toString() != "null") {
				JSONArray array = null;
				long ts = JSonUtil.getLong(json, "ts");
				// Only a positive ts is stored, so a missing or zero ts keeps the earlier value
				// for the next request.
				if (ts > 0) {
					SharedPreferences.Editor edit = prefs.edit();
					edit.putLong("last_roster", ts);
					edit.commit();
				}
				array = JSonUtil.getArray(json, "roster");
				if (array != null) {
					int i = 0;
					String jid = null;
					int flag = 0;
					Log.d(TAG, "GetVCard.run()" + "flag:" + flag + "," + jid);
					ArrayList<String> vcard = new ArrayList<String>();
					for (i = 0; i < array.size(); i++) {
						json = JSonUtil.getObjectFromArray(array, i);
						if (json == null) {
							continue;
						}
						jid = JSonUtil.getString(json, "uid");
						if (jid == null) {
							continue;
						}
						jid = jid + '@' + domain;
						RosterEntry entry = roster.getEntry(jid);
						Log.d(TAG, "entry:" + entry);
						// Only contacts already known to the roster service are updated; unknown
						// uids are skipped.
						if (entry == null) {
							continue;
						}
						String name = JSonUtil.getString(json, "name");
						String pic = JSonUtil.getString(json, "pic");
						entry.setName(name);
						entry.setAvatar(pic);
						entry.setHasVcard(true);
						vcard.add(jid);
						// Persists the entry, including the has-vcard flag just set, to its row in
						// the roster content provider.
						int ret = connection
								.getContex()
								.getContentResolver()
								.update(RostersStore.getRosterContentUri(jid),
										entry.getContentValues(), null, null);
						Log.d(TAG, "run.count.ret:" + ret);

					}
					// One change event for the whole batch, fired only when at least one entry was
					// updated.
					if (vcard.size() > 0) {
						roster.fireRosterChangedEvent(
								new ArrayList<String>(), vcard, null);
					}
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "roster:", e);
		}
		return false;
	}

	@Override
	public void run() {
		Log.d(TAG, "GetVCard.run()");
		// Anything other than an authenticated connection with a pending task ends the work
		// through vcardFinis().
		if (connection.isAuthenticated() && task != TASK_NONE) {
			boolean needrunagain = false;

			if (task == TASK_VCARD) {
				needrunagain = vcardTask();
				if (!needrunagain) {
					// Forces another run so the removal step starts on the next pass.
					needrunagain = true;
					task = TASK_SEND_REMOVE_ROSTER;
				}
			} else if (task == TASK_SEND_REMOVE_ROSTER) {
				needrunagain = removeRoster();
				// No more removals to send: finish and clear state so later runs do nothing.
				if(!needrunagain){
					roster.vcardFinis();
					removeRequest = null;
					task = TASK_NONE;
				}
			}
			if (needrunagain) {
				XmppWorker.getInstance().addRunnableQueue(
						12, 1000, this);
			}
		} else {
			roster.vcardFinis();
		}
	}

	private boolean removeRoster() {
		String jid = null;
		int count = 0;
		// The provider is queried only on the first removal pass; later passes reuse the list.
		if (removeRequest == null) {
			// load the jids of all entries marked as removed
			Cursor cursor = connection.getContex().getContentResolver()
					.query(RostersStore.Roster.CONTENT_URI, new String[] { "jid" },
							"(flags & 255)==" + RosterEntry.STATUS_REMOVED,
							null, null);
			if (cursor != null) {
				count = cursor.getCount();
				if (count == 0) {
					cursor.close();
					Log.d(TAG, "GetVCard.run().end");
					return false;
				}
				removeRequest = new ArrayList<String>(cursor.getCount());
				while (cursor.moveToNext()) {
					jid = cursor.getString(cursor
							.getColumnIndexOrThrow("jid"));
					removeRequest.add(jid);
				}
				cursor.close();
			}
		}
		if (removeRequest != null && removeRequest.size() > 0) {
			// Taking the last element keeps each removal from shifting the list.
			jid = removeRequest.get(removeRequest.size()-1);
			removeRequest.remove(removeRequest.size()-1);
			RosterPacket packet = new RosterPacket();
			packet.setType(IQ.Type.SET);
			// Each request gets an id built from the fixed prefix plus the jid.
			packet.setPacketID(RosterService.PACKET_ID_REMOVE_ROSTER+jid);
			RosterPacket.Item item = new RosterPacket.Item(jid, null);
			item.setItemType(RosterPacket.ItemType.remove);
			packet.addRosterItem(item);
			this.connection.sendPacket(packet);
			return true;
		}
		return false;
	}

	/**
	 * Sends a vCard request to the given jid, or with no recipient when null, and blocks up to
	 * Smack's reply timeout; returns null if no reply arrives.
	 */
	private VCard getVcard(String _jid) throws IllegalStateException {
		IQ iq = new IQ() {
			public String getChildElementXML() {
				return "<vCard xmlns='vcard-temp'/>";
			}
		};

		iq.setFrom(connection.getUser());
		if (_jid != null) {
			iq.setTo(_jid);
		}
		iq.setPacketID(Packet.nextID());
		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		connection.sendPacket(iq);
		VCard result = (VCard) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());
		collector.cancel();

		return result;
	}
}
