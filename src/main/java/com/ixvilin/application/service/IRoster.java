/*
 * Defines a Binder interface for roster work (callbacks, entry lists, groups, single entries,
 * creating, removing, grouping and renaming entries) so a client in another process can call a
 * service that implements it. Stub is the service side: onTransact checks an interface token,
 * reads arguments from the incoming Parcel, calls the matching abstract method, then writes a
 * no-exception marker and any result. Proxy is the client side, writing the token and arguments in
 * the same order, calling transact with the matching code and reading the reply. Each transaction
 * code and its argument order must therefore stay identical in both halves.
 */
package com.ixvilin.application.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixvilin.application.xmpp.smack.RosterEntry;

import java.util.List;

public interface IRoster extends IInterface {
	static abstract class Stub extends Binder implements IRoster {
		/**
		 * Token written first by every Proxy call and checked by enforceInterface in onTransact;
		 * changing it on one side only makes every call fail that check.
		 */
		private static final String DESCRIPTOR = "com.ixvilin.application.service.IRoster";
		/**
		 * Codes are matched in onTransact, while Proxy passes the same numbers as literals, so
		 * renumbering a constant means changing its literal too.
		 */
		static final int TRANSACTION_addRosterCallback = 1;
		static final int TRANSACTION_removeRosterCallback = 2;
		static final int TRANSACTION_getRosters = 3;
		static final int TRANSACTION_getRostersByGroup = 4;
		static final int TRANSACTION_getSubcribeRequest = 5;
		static final int TRANSACTION_getGroupsName = 6;
		static final int TRANSACTION_getRosterItem = 7;
		static final int TRANSACTION_createEntry = 8;
		static final int TRANSACTION_removeEntry = 9;
		static final int TRANSACTION_addGroup = 10;
		static final int TRANSACTION_addToGroup = 11;
		static final int TRANSACTION_modifyRoster = 12;

		private static class Proxy implements IRoster {
			/**
			 * Binder of the remote object; every Proxy method goes through its transact.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public void addGroup(String group) throws RemoteException {
				// Both parcels come from the shared pool and are recycled in finally, even when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(IRoster.Stub.DESCRIPTOR);
					_data.writeString(group);
					// Flags 0 make this a two-way call that blocks until the service has written
					// its reply.
					this.mRemote.transact(10, _data, _reply, 0);
					// Rethrows here any exception the service wrote into the reply in place of
					// writeNoException.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void addRosterCallback(IRosterCallback cb)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(IRoster.Stub.DESCRIPTOR);
					// A null callback travels as a null binder, and Stub.asInterface turns it back
					// into null on the service side.
					_data
							.writeStrongBinder(cb != null ? cb.asBinder()
									: null);
					this.mRemote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public RosterEntry createEntry(String jid, String name,
					String group, String phone)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				RosterEntry _result;
				try {
					_data.writeInterfaceToken(IRoster.Stub.DESCRIPTOR);
					_data.writeString(jid);
					_data.writeString(name);
					_data.writeString(group);
					_data.writeString(phone);
					this.mRemote.transact(8, _data, _reply, 0);
					_reply.readException();
					// The service writes 1 before an entry and 0 for a null result, so this flag
					// decides whether an entry follows.
					if (_reply.readInt() != 0)
						_result = RosterEntry.CREATOR
								.createFromParcel(_reply);
					else
						_result = null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public List<RosterEntry> getRosters() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<RosterEntry> _result;
				try {
					_data.writeInterfaceToken(IRoster.Stub.DESCRIPTOR);
					this.mRemote.transact(3, _data, _reply, 0);
					_reply.readException();
					// Rebuilds the list with RosterEntry.CREATOR; a null list written by the
					// service comes back as null, not empty.
					_result = _reply.createTypedArrayList(RosterEntry.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public List<String> getGroupsName() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<String> _result;
				try {
					_data.writeInterfaceToken(IRoster.Stub.DESCRIPTOR);
					this.mRemote.transact(6, _data, _reply, 0);
					_reply.readException();
					// Reads what writeStringList produced on the service side; a null list stays
					// null.
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public List<RosterEntry> getRostersByGroup(String group)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<RosterEntry> _result;
				try {
					_data.writeInterfaceToken(IRoster.Stub.DESCRIPTOR);
					_data.writeString(group);
					this.mRemote.transact(4, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(RosterEntry.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public RosterEntry getRosterItem(String jid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				RosterEntry _result;
				try {
					_data.writeInterfaceToken(IRoster.Stub.DESCRIPTOR);
					_data.writeString(jid);
					this.mRemote.transact(7, _data, _reply, 0);
					_reply.readException();
					if (_reply.readInt() != 0)
						_result = RosterEntry.CREATOR
								.createFromParcel(_reply);
					else
						_result = null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public List<RosterEntry> getSubcribeRequest()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<RosterEntry> _result;
				try {
					_data.writeInterfaceToken(IRoster.Stub.DESCRIPTOR);
					this.mRemote.transact(5, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(RosterEntry.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Same token every call writes, so a caller can tell which interface this proxy
			 * speaks.
			 */
			public String getInterfaceDescriptor() {
				return IRoster.Stub.DESCRIPTOR;
			}

			public void modifyRoster(String jid, String newNickname)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(IRoster.Stub.DESCRIPTOR);
					_data.writeString(jid);
					_data.writeString(newNickname);
					this.mRemote.transact(12, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void removeEntry(String jid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(IRoster.Stub.DESCRIPTOR);
					_data.writeString(jid);
					this.mRemote.transact(9, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void removeRosterCallback(IRosterCallback cb)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(IRoster.Stub.DESCRIPTOR);
					_data
							.writeStrongBinder(cb != null ? cb.asBinder()
									: null);
					this.mRemote.transact(2, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			/**
			 * Code 11; jid is written before group, the order in which onTransact reads them back.
			 */
			@Override
			public void addToGroup(String jid, String group)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(IRoster.Stub.DESCRIPTOR);
					_data.writeString(jid);
					_data.writeString(group);
					this.mRemote.transact(11, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		public Stub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface in asInterface can
			// hand it back directly inside the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IRoster asInterface(IBinder obj) {
			// A null binder yields null rather than a Proxy.
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// In the service's own process the binder is this Stub itself, so calls skip parceling
			// entirely.
			if (iin != null && iin instanceof IRoster) {
				return (IRoster) iin;
			}
			// Otherwise the binder lives in another process and each call is wrapped by the Proxy.
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// Standard IBinder query, answered with the descriptor and, unlike the other cases,
			// without a token check.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_addRosterCallback:
				// Throws SecurityException when the caller's token differs from DESCRIPTOR, before
				// any argument is read.
				data.enforceInterface(DESCRIPTOR);
				IRosterCallback _arg0 = IRosterCallback.Stub.asInterface(data
						.readStrongBinder());
				addRosterCallback(_arg0);
				reply.writeNoException();
				return true;
			case TRANSACTION_removeRosterCallback:
				data.enforceInterface(DESCRIPTOR);
				IRosterCallback _arg0_1 = IRosterCallback.Stub.asInterface(data
						.readStrongBinder());
				removeRosterCallback(_arg0_1);
				reply.writeNoException();
				return true;
			case TRANSACTION_getRosters:
				data.enforceInterface(DESCRIPTOR);
				List<RosterEntry> _result = getRosters();
				// The no-exception marker must precede the result because the proxy calls
				// readException before reading the list.
				reply.writeNoException();
				reply.writeTypedList(_result);
				return true;
			case TRANSACTION_getRostersByGroup:
				data.enforceInterface(DESCRIPTOR);
				String _arg0_2 = data.readString();
				List<RosterEntry> _result_1 = getRostersByGroup(_arg0_2);
				reply.writeNoException();
				reply.writeTypedList(_result_1);
				return true;
			case TRANSACTION_getSubcribeRequest:
				data.enforceInterface(DESCRIPTOR);
				List<RosterEntry> _result_2 = getSubcribeRequest();
				reply.writeNoException();
				reply.writeTypedList(_result_2);
				return true;
			case TRANSACTION_getGroupsName:
				data.enforceInterface(DESCRIPTOR);
				List<String> _result_3 = getGroupsName();
				reply.writeNoException();
				reply.writeStringList(_result_3);
				return true;
			case TRANSACTION_getRosterItem:
				data.enforceInterface(DESCRIPTOR);
				String _arg0_3 = data.readString();
				RosterEntry _result_4 = getRosterItem(_arg0_3);
				reply.writeNoException();
				// Writes the 1 or 0 presence flag the proxy tests before reading an entry.
				if (_result_4 != null) {
					reply.writeInt(1);
					// Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the entry as a
					// return value.
					_result_4.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			case TRANSACTION_createEntry:
				data.enforceInterface(DESCRIPTOR);
				// Four strings read in the proxy's write order: jid, name, group, phone.
				String _arg0_4 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				String _arg3 = data.readString();
				RosterEntry _result_5 = createEntry(_arg0_4, _arg1, _arg2,
						_arg3);
				reply.writeNoException();
				if (_result_5 != null) {
					reply.writeInt(1);
					_result_5.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			case TRANSACTION_removeEntry:
				data.enforceInterface(DESCRIPTOR);
				String _arg0_5 = data.readString();
				removeEntry(_arg0_5);
				reply.writeNoException();
				return true;
			case TRANSACTION_addGroup:
				data.enforceInterface(DESCRIPTOR);
				String _arg0_6 = data.readString();
				addGroup(_arg0_6);
				reply.writeNoException();
				return true;
			case TRANSACTION_addToGroup:
				data.enforceInterface(DESCRIPTOR);
				String _arg0_7 = data.readString();
				String _arg1_0 = data.readString();
				addToGroup(_arg0_7, _arg1_0);
				reply.writeNoException();
				return true;
			case TRANSACTION_modifyRoster:
				data.enforceInterface(DESCRIPTOR);
				String _arg0_8 = data.readString();
				String _arg1_1 = data.readString();
				modifyRoster(_arg0_8, _arg1_1);
				reply.writeNoException();
				return true;
			}
			// Codes not handled above go to Binder, which returns false for codes it does not
			// know.
			return super.onTransact(code, data, reply, flags);
		}
	}

	void addGroup(String group) throws RemoteException;

	void addRosterCallback(IRosterCallback cb) throws RemoteException;
	
	public void addToGroup(String jid, String group)throws RemoteException;

	/**
	 * A null result is sent as a 0 flag and arrives as null on the proxy side.
	 */
	RosterEntry createEntry(String jid, String name, String group,
			String phone) throws RemoteException;

	List<String> getGroupsName() throws RemoteException;

	List<RosterEntry> getRosters() throws RemoteException;

	List<RosterEntry> getRostersByGroup(String group) throws RemoteException;

	RosterEntry getRosterItem(String jid) throws RemoteException;

	List<RosterEntry> getSubcribeRequest() throws RemoteException;

	void modifyRoster(String jid, String newNickname) throws RemoteException;

	void removeEntry(String jid) throws RemoteException;

	void removeRosterCallback(IRosterCallback cb) throws RemoteException;
}
