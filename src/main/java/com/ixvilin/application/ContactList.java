/*
 * Lists roster contacts and pending friend requests taken from a bound roster service, with
 * accept, decline and delete actions on each row. When the service connects, onServiceConnected
 * builds groupContact from the roster, fills listContactFull (every loaded item) and listContact
 * (the rows on screen), and the adapter draws rows from listContact. Roster events and presence
 * changes then patch listContact in place and redraw. The search filter matches names in
 * listContactFull and replaces the content of listContact. Row buttons call the service binder to
 * answer a request or, after a confirm dialog, remove an entry.
 */
package com.ixvilin.application;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;
import com.ixvilin.application.service.IRoster;
import com.ixvilin.application.xmpp.smack.RosterEntry;
import com.yelp.android.webimageview.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class ContactList extends ActivityWithService implements AdapterView.OnItemClickListener {
	
	/**
	 * Boolean intent extra read into forresult in onCreate; when it is true, onServiceConnected
	 * skips loading subscription requests.
	 */
	public static final String KEY_RESULT = "forrresult";
	private static final String TAG = "ContactList";
	/**
	 * Key used in groupContact and in groups for pending requests, kept apart from the roster's
	 * own group names.
	 */
	private static final String SUBCRIBE_GROUP = "subribexxx";
	
	private final ContactListAdapter adapterContactList = new ContactListAdapter();
	
	private IRoster rosterService;
	private List<String> groups;
	/**
	 * Rows currently on screen; the filter clears and refills it, and roster events add to or
	 * patch it.
	 */
	private SortedList<ContactItem> listContact;
	/**
	 * Every loaded item, whatever the filter; it is assigned only in onServiceConnected, so
	 * resetContactList, getView and the filter need the service to have connected first.
	 */
	private ArrayList<ContactItem> listContactFull;
	private LayoutInflater mInflater;
	
	/**
	 * Maps a group name to its items; "group_all_contact" holds every roster entry and
	 * SUBCRIBE_GROUP the pending requests. The same ContactItem objects sit here and in both
	 * lists, so a field change made in onRosterEvent shows everywhere.
	 */
	private final Map<String, ArrayList<ContactItem>> groupContact = new HashMap<String, ArrayList<ContactItem>>(); 
	private final ComparatorContactList comparator = new ComparatorContactList();
	
	private final DeleteListener deleteListener = new DeleteListener();
	private ActionBar actionBar;

	private boolean searchOpen = false;
	/**
	 * -1 means no selected row; every list rebuild resets it.
	 */
	private int selectecIndex = -1;
	private boolean forresult = false;
	private View.OnClickListener buttonNotificationListener = new ButtonNotificationListener();
	
	int counterNewChat;
	
	@SuppressWarnings("deprecation")
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		getMenuInflater();

		try {
			if (binder != null) {
			     binder.isAuthenticated();
			}
		} catch (RemoteException e) {
			// do nothing
		}
		
		return true;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		item.getItemId();
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	     super.onCreateContextMenu(menu, v, menuInfo);
	     if (!forresult) {
	    	 
	     }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (selectecIndex != -1) {
			final ContactItem contact = listContact.get(selectecIndex);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		
		setContentView(R.layout.contactlist);
		// Read before the service connects, because onServiceConnected checks forresult.
		forresult = getIntent().getBooleanExtra(KEY_RESULT, false);
		
		mInflater = getLayoutInflater();
		selectecIndex = -1;
		listContact = new SortedList<ContactItem>();
		groups = new ArrayList<String>();
		
		ListView contactlist = (ListView) findViewById(R.id.contactlist);
		contactlist.setAdapter(adapterContactList);
		contactlist.setOnItemClickListener(this);
		
	}
	
	@Override
	protected void onStop() {
		if (rosterService != null) {
			rosterService = null;
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (rosterService != null) {
			rosterService = null;
		}
		super.onDestroy();
	}

	/**
	 * Appends the group's items to both lists without clearing them; the caller clears first. The
	 * group must already be a key in groupContact, because the loop needs a non-null list.
	 */
	private void resetContactList(final String group) {
		selectecIndex = -1;
		final List<ContactItem> contacts = groupContact.get(group);
		listContactFull.addAll(contacts);
		Log.v(TAG, "resetContactList:"+listContactFull.size());
		for (ContactItem c : contacts) {
			listContact.add(c);
		}
		if (listContact.size() == 0)
			findViewById(R.id.panel_no_friends);
		else
			findViewById(R.id.panel_no_friends);
		adapterContactList.notifyDataSetChanged();
	}
	
	/**
	 * Sends no redraw of its own; onServiceConnected calls resetContactList right after, and that
	 * call notifies the adapter.
	 */
	private void resetContactListSubcribe() {
		selectecIndex = -1;
		final List<ContactItem> contacts = groupContact.get(SUBCRIBE_GROUP);
		listContactFull.addAll(contacts);
		Log.v(TAG, "resetContactList:"+listContactFull.size());
		for (ContactItem c : contacts)
			listContact.add(c);
	}

	/**
	 * Linear search by jid over the shown rows only. It returns null when the jid is absent or
	 * filtered out of view.
	 */
	private ContactItem findContactByJid(final String jid) {
		ContactItem result = null;
		for (ContactItem contact : listContact) {
			if (contact.jid.equals(jid)) {
				result = contact;
				break;
			}
		}
		
		return result;
	}
	
	@Override
	protected void onRosterEvent(final int event, final List<String> jids) {
		// 1 = added, 2 = deleted, 3 = updated
		int count = 0;
		// Event 1 adds: for each jid the entry is fetched from the service, and contains() matches
		// on jid through ContactItem.equals. For example, two jids where one is already shown give
		// count 1 and a single redraw.
		if (event == 1) {
			if (rosterService != null) {
				for (String jid : jids) {
					RosterEntry r;
					try {
						r = rosterService.getRosterItem(jid);
					} catch (RemoteException e) {
						e.printStackTrace();
						// A failed lookup skips only that jid; the remaining jids are still
						// processed.
						continue;
					}
					Log.v(TAG, "onRosterAdded:"+r);
					if (r != null) {
						// The name is lower-cased to match the filter's lower-case names; an empty
						// name falls back to the jid's local part in the constructor.
						final ContactItem contact = new ContactItem(jid, r.getName().toLowerCase(), r.getStatus(),r.getAvatarUrl());
						if (!listContact.contains(contact)) {
							listContact.add(contact);
							count++;
						}
					}
				}
				Log.d(TAG, "onEntriesAdded:" + count);
				if (count > 0)
					adapterContactList.notifyDataSetChanged();
			}
		} else if (event == 2) {
			ContactItem c;
			for (String cToDelete : jids) {
				// Items not on screen come back as null from findContactByJid.
				c = findContactByJid(cToDelete);
				if (listContact.remove(c)) {
					listContact.remove(c);
					count++;
				}
			}
			if (count > 0)
				adapterContactList.notifyDataSetChanged();
		} else if (event == 3) {
			// Only shown contacts are refreshed from the roster, and the list is redrawn if any of
			// them is present.
			for (String cToDelete : jids) {
				final ContactItem c = findContactByJid(cToDelete);
				if (c != null) {
					if (rosterService != null) {
						try {
							final RosterEntry r = rosterService.getRosterItem(cToDelete);
							if (r != null) {
								final String n = r.getName();
								// An empty roster name falls back to the local part of the jid, so
								// "alice@host" becomes "alice", the same rule the constructor
								// uses.
								c.name = (n == null || n.length() == 0) ? StringUtils.parseName(cToDelete) : n.toLowerCase();
								c.status = r.getStatus();
								c.avatar = r.getAvatarUrl();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					// The count goes up even when the service is missing or the lookup fails, so
					// any shown contact in the event triggers a redraw.
					count++;
				}
			}
			if (count > 0)
				adapterContactList.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onRosterPresenceChanged(String jid, final int status, String statusMessage) {
		String from = StringUtils.parseBareAddress(jid);
		Log.d(TAG, "onPresenceChanged:" + from);
		// The int status is compared with the ordinal of Presence.Type.subscribe; presence of that
		// type causes no redraw.
		if (status == Presence.Type.subscribe.ordinal())
			return;
		// The row data is not changed here; the list is only redrawn, and only if the sender is
		// one of the shown rows.
		if (findContactByJid(from) != null)
			adapterContactList.notifyDataSetChanged();
	}

	/**
	 * Serves rows straight from listContact. The filter it hands out rebuilds that list.
	 */
	private class ContactListAdapter extends BaseAdapter implements Filterable {
		private final ContactFilter filter = new ContactFilter();
		
		@Override
		public int getCount() {
			return listContact.size();
		}

		@Override
		public Object getItem(int position) {
			return listContact.get(position);
		}

		@Override
		public long getItemId(int position) {
			// ContactItem overrides equals but not hashCode, so this id is the object's identity
			// hash, not a value derived from the jid.
			return (listContact.get(position)).hashCode();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Log.v(TAG,"resetContactList Yes:"+listContactFull.size());
			final ContactItem contact = listContact.get(position);
			
			if (view == null) {
				if (contact.status == 3) {
				}
			} else if (view.getTag().equals("c")) {
				if (contact.status == 3) {
				}
			} else if (contact.status != 3) {
			}
			
			// a new row is always inflated, recycled views are not reused
			view = mInflater.inflate(R.layout.chat_msg_row, null);
			view.setTag("c");

			TextView notificationTv = (TextView) view.findViewById(R.id.chatmessagename);
			notificationTv.setText(contact.name);
			
			WebImageView img = (WebImageView) view.findViewById(R.id.chatAvatar);
			img.setImageUrl(contact.avatar);

			if (contact.status == 3) {
				// a request: accept ("C" + jid) or decline (another first letter)
				((TextView) view.findViewById(R.id.chatmessagetext)).setText(R.string.want_to_add_as_friend);
				View accept = view.findViewById(R.id.acceptButton);
				accept.setVisibility(View.VISIBLE);
				// The tag is a one-letter prefix followed by the jid: "Cbob@host" accepts bob@host
				// and "Dbob@host" declines it. ButtonNotificationListener drops the first
				// character to recover the jid.
				accept.setTag("C" + contact.jid);
				accept.setOnClickListener(new ButtonNotificationListener());
				TextView deny = (TextView) view.findViewById(R.id.chatmessageButton);
				deny.setText(R.string.deny);
				deny.setTag("D" + contact.jid);
				deny.setOnClickListener(new ButtonNotificationListener());
			} else {
				View delete = view.findViewById(R.id.delete);
				delete.setVisibility(View.VISIBLE);
				// The bare jid, which DeleteListener reads back from the tag.
				delete.setTag(contact.jid);
				delete.setOnClickListener(new DeleteListener());
			}
			
			return view;
		}
		
		@Override
		public Filter getFilter() {
			return filter;
		}
	}
	
	/**
	 * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
	 * thread, so only publishResults touches listContact.
	 */
	private class ContactFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Log.d(TAG, "performFiltering:" + listContact.size() +","+ constraint );
			
			FilterResults fr = new FilterResults();
			// Rows with status 3 (requests) are excluded from the search, and the match is a
			// case-sensitive substring test against the lower-cased names. For example, "an"
			// matches "dan", while "An" matches nothing.
			if (constraint.length() > 0) {
				final List<ContactItem> result = new ArrayList<ContactItem>();

				for (ContactItem c : listContactFull) {
					if (c.status != 3 && c.name.contains(constraint))
						result.add(c);
				}
				fr.values = result;
				fr.count = result.size();
			} else {
				// Null values mean an empty query, which publishResults treats as "show every
				// loaded item again".
				fr.values = null;
				fr.count = 0;
			}

			return fr;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			Log.d(TAG, "publishResults");
			final List<ContactItem> contacts = (List<ContactItem>) results.values;
			
			listContact.clear();
			if (contacts == null) {
				listContact.addAll(listContactFull);
			} else {
				listContact.addAll(contacts);
			}
			adapterContactList.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		super.onServiceConnected(name, service);
		Log.v(TAG, "onServiceConnected");
		try {
			rosterService = binder.getRoster();
			if (rosterService != null) {
				List<String> tmpGroupList = rosterService.getGroupsName();
				Collections.sort(tmpGroupList);
				
				
				// The groups list starts with two fixed keys, followed by the roster's group names
				// in sorted order.
				groups.clear();
				groups.add("group_all_contact");
				groups.add(SUBCRIBE_GROUP);
				groups.addAll(tmpGroupList);
				listContactFull = new ArrayList<ContactItem>();
				listContact.clear();
				// rebuildGroupContacts clears groupContact, so it has to run before
				// rebuildSubribeContacts; in the other order the request group would be wiped out.
				rebuildGroupContacts(rosterService.getRosters(), tmpGroupList);
				if (!forresult) {
					List<RosterEntry> entry = rosterService.getSubcribeRequest();
					rebuildSubribeContacts(entry);
					// Requests are appended to both lists before the roster contacts are added by
					// the next call.
					resetContactListSubcribe();
				}
				resetContactList("group_all_contact");
				
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onServiceDisconnected(final ComponentName name) {
		Log.v(TAG, "onServiceDisconnected");
		if (rosterService != null) {
			rosterService = null;
		}
		super.onServiceDisconnected(name);
	}

	private static class ComparatorContactList implements Comparator<ContactItem> {
		@Override
		public int compare(ContactItem c1, ContactItem c2) {
			if (c1.status != c2.status) {
				if (Presence.Type.subscribe.equals(c1.status))
					return 1;
				if (Presence.Type.subscribe.equals(c2.status))
					return -1;
			}
			// Whenever neither status test returns, items are ordered by name.
			return c1.name.compareTo(c2.name);
		}
	}
	
	private class ButtonNotificationListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// The first character of the tag picks accept ("C") or decline; the rest of the tag is
			// the jid. Nothing is sent when binder is null.
			String action = v.getTag().toString();
			if (binder != null) {
				try {
					binder.responseRequestContact(action.substring(1), action.startsWith("C"));		

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class DeleteListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// This listener only asks for the removal through the service; it leaves listContact
			// untouched.
			final String jid = v.getTag().toString();
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        // Only the positive button removes the entry; the negative button just closes
			        // the dialog.
			        case DialogInterface.BUTTON_POSITIVE:
			            try {
							rosterService.removeEntry(jid);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            break;
			        }
			    }
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ContactList.this);
			builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
			    .setNegativeButton("No", dialogClickListener).show();
		}
	
	}
	
	private class OnItemClickGroupName implements AdapterView.OnItemClickListener {

		public OnItemClickGroupName() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}


	/**
	 * A shown row: jid, lower-cased display name, status (3 is drawn as a friend request) and
	 * avatar URL. Equality is by jid alone, and an item also equals a plain String holding its
	 * jid.
	 */
	private class ContactItem implements Comparable<ContactItem> {
		String jid;
		String name;
		int status;
		String avatar;
		
		public ContactItem(final String jid, final String name, final int status, final String avatar) {
			this.jid = jid;
			this.name = name;
			// An empty or null name is replaced by the jid's local part, so rows always have some
			// text.
			if (name == null || name.length() == 0)
				this.name = StringUtils.parseName(jid);
			this.status = status;
			this.avatar = avatar;
		}

		@Override
		public String toString() {
			return name.length() == 0 ? StringUtils.parseName(jid) : name;
		}

		@Override
		public boolean equals(Object o) {
			return this == o ? true : o instanceof ContactItem ? jid.equals(((ContactItem) o).jid)
			                                                   : o instanceof String ? jid.equals(o) : false;
		}

		@Override
		public int compareTo(ContactItem another) {
			// A null argument sorts before this item. Requests come ahead of other contacts: a
			// contact "amy" compared with a request "zed" gives 1. Two items of the same kind are
			// compared by name.
			return another == null || !(another instanceof ContactItem) ? 1
			                                                            : another.status == 3 && status != 3 ? 1
			                                                            : another.status != 3 && status == 3 ? -1
			                                                            		: name.compareTo(another.name);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * Replaces the request group with fresh items built from the service's list, with names
	 * lower-cased.
	 */
	private void rebuildSubribeContacts(final List<RosterEntry> contacts) {
		Log.v(TAG, "rebuildSubribeContacts:"+contacts.size());
		
		final ArrayList<ContactItem> all = new ArrayList<ContactItem>(contacts.size());
		ContactItem contact;
		for (RosterEntry c : contacts) {
			contact = new ContactItem(c.getUser(), c.getName().toLowerCase(), c.getStatus() , c.getAvatarUrl());
			all.add(contact);
		}
		groupContact.put(SUBCRIBE_GROUP, all);
	}

	/**
	 * Rebuilds groupContact from scratch. Each known group name is given an empty list first, so a
	 * contact's trimmed group (" friends " becomes "friends") can be looked up; that group must be
	 * one of groupNames, because add() needs an existing list.
	 */
	private void rebuildGroupContacts(final List<RosterEntry> contacts, final List<String> groupNames) {
		Log.v(TAG, "rebuildContacts:"+contacts.size());
		groupContact.clear();

		final ArrayList<ContactItem> all = new ArrayList<ContactItem>();
		final ArrayList<ContactItem> noGroups = new ArrayList<ContactItem>();
		ContactItem contact;
		String group;
		ArrayList<ContactItem> contactsByGroups;
		
		for (String groupName : groupNames) {
			groupContact.put(groupName, new ArrayList<ContactItem>());
		}
		
		for (RosterEntry c : contacts) {
			contact = new ContactItem(c.getUser(), c.getName().toLowerCase(), c.getStatus() , c.getAvatarUrl());
			all.add(contact);
			
			group = c.getGroup();
			if (group != null && (group = group.trim()).length() != 0) {
				contactsByGroups = groupContact.get(group);
	
				contactsByGroups.add(contact);
			} else
				noGroups.add(contact);	
		}
		// Every entry, grouped or not, also goes under "group_all_contact", which is what
		// resetContactList loads.
		groupContact.put("group_all_contact", all);
	}
}
