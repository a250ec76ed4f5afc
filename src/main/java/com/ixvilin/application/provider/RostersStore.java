/*
 * Defines the column names, flag values and content URIs that clients and RostersProvider share
 * for the five tables of rosters.db, one nested class per table. Every CONTENT_URI is built from
 * RostersProvider.AUTHORITY, so its path must match a pattern the provider registers. Two helpers
 * build a roster entry's URI and a group row's values.
 */
package com.ixvilin.application.provider;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ixvilin.application.xmpp.smack.RTGroupEntry;

public abstract class RostersStore
{
    static final String LOG_TAG = "RostersStore";

    public static Uri getRosterContentUri(String jid)
    {
    	return Roster.CONTENT_URI.buildUpon().appendPath(jid).build();
    }
    
    public static ContentValues rtGroupContent(RTGroupEntry groupEntry)
    {
    	// _id is left unset so SQLite assigns it on insert, and flags is FLAG_IS_ADMIN (1) when
    	// the entry reports admin, otherwise 0.
    	ContentValues values = new ContentValues();
    	values.put(RTGroup.SID, groupEntry.getId());
        values.put(RTGroup.NAME, groupEntry.getName());
        values.put(RTGroup.FLAGS, groupEntry.isAdmin() ? RTGroup.FLAG_IS_ADMIN : 0);
        values.put(RTGroup.AVATAR, groupEntry.getAvatar());
        return values;
    }
    
    /** Roster table columns */
    public static class Roster implements BaseColumns 
    {
        public static final String FLAGS = "flags";
        public static final String LAST_MODIFIED = "last_modified";
        public static final String JID = "jid";
        public static final String NAME = "name";
        public static final String GROUP = "groups";
        public static final String STATUS = "status";
        public static final String AVATAR = "avatar";
    
        private final static int FLAG_HAS_VCARD = 1;
        
        /**
         * Matches the provider's roster list code; appending a jid gives the item form.
         */
        public static final Uri CONTENT_URI = 
                                Uri.parse("content://" + RostersProvider.AUTHORITY + "/rst");
    }
    
    /** RTGroup table columns */
    public static class RTGroup implements BaseColumns
    {
        public static final String FLAGS = "flags";
        public static final String SID = "sid";
        public static final String NAME = "name";
        public static final String AVATAR = "avatar";
    	
    	public static final int FLAG_IS_ADMIN = 1;
    	
    	public static final Uri CONTENT_URI = 
        					Uri.parse("content://" + RostersProvider.AUTHORITY + "/grp");
    }
    
    /** Group members table */
    public static class Member implements BaseColumns
    {
    	public static final String FLAGS = "flags";
        public static final String SID = "sid";
        public static final String JID = "jid";
    	
    	public static final int FLAG_IS_ADMIN = 1;
    	
    	/**
    	 * The provider has no list form for this URI, so a group sid must be appended, as the
    	 * provider's group delete does.
    	 */
    	public static final Uri CONTENT_URI = 
        					Uri.parse("content://" + RostersProvider.AUTHORITY + "/mbr");
    }
    
    /** Sticker's table */
    public static class Sticker implements BaseColumns
    {
    	public static final String FLAGS = "flags";
    	public static final String SID = "sid";
    	public static final String PRICE = "price";
    	public static final String NAME = "name";
    	public static final String HASH = "hash";
    	public static final String THUMB = "thumb";
    	
    	/** Sticker data downloaded */
    	public static final int FLAG_DOWNLOADED  = 1;
    	public static final int FLAG_NON_FREE    = 2;
    	
    	public static final Uri CONTENT_URI = 
        					Uri.parse("content://" + RostersProvider.AUTHORITY + "/stickers");
    }
    
    /** Sticker's item table */
    public static class StickerItem implements BaseColumns
    {
    	/**
    	 * SSID names the siid column, which stickeritem/<siid> URIs filter on; SID links an item
    	 * to its sticker pack.
    	 */
    	public static final String SSID = "siid";
    	public static final String SID = "sid";
    	public static final String NAME = "name";
    	public static final String URL = "url";
    	
    	public static final Uri CONTENT_URI = 
					Uri.parse("content://" + RostersProvider.AUTHORITY + "/stickeritems");
    	/**
    	 * A siid segment must be appended to match the provider's single-item pattern.
    	 */
    	public static final Uri CONTENT_URI_ITEM = 
    				Uri.parse("content://" + RostersProvider.AUTHORITY + "/stickeritem");
    }
}
