/*
 * Holds the jid taken from one row of a room-search result and carries it between components as a
 * Parcelable. The single string is written to the parcel and read back in the same order.
 */
package com.ixvilin.application.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

import org.jivesoftware.smackx.ReportedData;

/**
 * A room found by the room search: the jid from one row of the search result.
 */
public class ChatRoom implements Parcelable {

	private String jid;

	public ChatRoom(ReportedData.Row row) {
		Iterator<?> values = row.getValues("jid");
		// Only the first value of the jid column is kept. A row without that column gives a null
		// jid, and writeString and readString keep it null through the parcel.
		jid = values != null && values.hasNext() ? String.valueOf(values.next()) : null;
	}

	public ChatRoom(Parcel parcel) {
		jid = parcel.readString();
	}

	public String getJid() {
		return jid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(jid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ChatRoom> CREATOR = new Parcelable.Creator<ChatRoom>() {
		public ChatRoom createFromParcel(Parcel source) {
			return new ChatRoom(source);
		}

		public ChatRoom[] newArray(int size) {
			return new ChatRoom[size];
		}
	};
}
