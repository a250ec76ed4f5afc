interface com.ixvilin.application.service.IRoster;
parcelable com.ixvilin.application.service.MessageParcel;
parcelable com.ixvilin.application.service.XmppAddress;
parcelable com.ixvilin.application.service.ChatRoom;
parcelable com.ixvilin.application.xmpp.smack.RosterEntry;
