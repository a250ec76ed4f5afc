/*
 * Represents an XMPP address as a jid, a display name and a packed type whose low two bits hold
 * PERSONAL, MUC or GROUP and whose value-4 bit marks a private address. Instances cross Android
 * components in two ways. Through a Parcel, the packed type, jid and name are written and read in
 * that order. Through a Uri, toUri picks the scheme from the type and puts the URL-encoded name in
 * the path, and fromUri maps the scheme back and decodes the name. When no name is given, the
 * non-Parcel constructors and fromUri use the name part that Smack's StringUtils.parseName takes
 * from the jid.
 */
package com.ixvilin.application.service;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.jivesoftware.smack.util.StringUtils;

public class XmppAddress implements Parcelable {

    private String jid;
    private String name;
    /**
     * Packed value: bits 0-1 hold the kind and bit value 4 the private flag, so a private MUC is 2
     * | 4 = 6.
     */
    private int type;

    final static public int PERSONAL = 1;
    final static public int MUC = 2;
    final static public int GROUP = 3;


    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Tests only the private bit, so a stored type of 6 gives true.
     */
    public boolean isPrivate() {
        return (type  & 4) == 4;
    }

    /**
     * Masks off the private bit, so 6 & 3 = 2, which is MUC.
     */
    public int getType() {
        return type & 3;
    }

    public static final Parcelable.Creator<XmppAddress> CREATOR
            = new Parcelable.Creator<XmppAddress>() {
        public XmppAddress createFromParcel(Parcel in) {
            return new XmppAddress(in);
        }

        public XmppAddress[] newArray(int size) {
            return new XmppAddress[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel writes them, and swapping one order
     * without the other mixes up jid and name; the byte keeps the private bit because packed
     * values stay below 8.
     */
    public XmppAddress(Parcel parcel) {
        type = parcel.readByte();
        jid = parcel.readString();
        name = parcel.readString();
    }

    public XmppAddress(String jid) {
        this(PERSONAL, false, jid, StringUtils.parseName(jid));
    }

    public XmppAddress(String jid, String name) {
        this(PERSONAL, false, jid, name);
    }

    public XmppAddress(int type, String jid, String name) {
        this(type, false, jid, name);
    }

    /**
     * Values above 3 are cut to their low two bits before the flag is added, so type 5 becomes
     * PERSONAL.
     */
    public XmppAddress(int type, boolean isprivate, String jid, String name) {
        this.type = type & 3;
        this.type |= isprivate ? 4:0;
        this.jid = jid;
        if(name == null) {
            this.name = StringUtils.parseName(jid);
        }
        else {
            this.name = name;
        }
    }

    private XmppAddress(Uri data) {
        jid = data.getAuthority();
        // "mucs" yields 6, a private MUC; any other unknown scheme, including the "roster" that
        // toUri writes, yields PERSONAL.
        if(data.getScheme().equals("mucs")) {
            type = 6;
        }
        else if(data.getScheme().equals("muc")) {
            type = MUC;
        }
        else if(data.getScheme().equals("rtg")) {
            type = GROUP;
        }
        else {
            type = PERSONAL;
        }
        name = data.getEncodedPath();
        if(name != null) {
            // Keeps only the last path segment, so "/My%20Room" gives "My%20Room" before decoding.
            name = name.substring(name.lastIndexOf('/') + 1);
        }
        if(name == null || name.length() == 0) {
            name = StringUtils.parseName(jid);
        }
        else {
            try {
                name = URLDecoder.decode(name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link PARCELABLE_WRITE_RETURN_VALUE}.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) type);
        dest.writeString(jid);
        dest.writeString(name);
    }

    public Uri toUri() {
        StringBuffer sb = new StringBuffer();
        // The private bit only changes the scheme for MUC, so a private PERSONAL or GROUP address
        // comes back from fromUri without it.
        int t = type & 3;
        if(t == MUC) {
            if( (type & 4) == 4) {
                sb.append("mucs");
            }
            else {
                sb.append("muc");
            }

        }
        else if(t == GROUP) {
            sb.append("rtg");
        }
        else {
            sb.append("roster");
        }

        sb.append("://");
        sb.append(jid);
        if(name != null  && name.length() > 0) {
            sb.append('/');
            try {
                // URLEncoder turns spaces into '+', and URLDecoder in the Uri constructor turns
                // them back into spaces.
                sb.append(URLEncoder.encode(name,"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return Uri.parse(sb.toString());
    }

    public static XmppAddress fromUri(Uri data) {
        // A null Uri gives null rather than an exception.
        if(data == null)
            return null;
        else
           return new XmppAddress(data);
    }

}
