/*
 * Serves roster contacts, chat groups, group members, sticker packs and sticker items from one
 * SQLite database through the content-provider interface. Each call first maps its URI to an
 * integer code with URI_MATCHER. A switch on that code picks the table and, for URIs that end in a
 * key, adds an equality filter on the key taken from path segment 1. DatabaseHelper, created in
 * onCreate, is the handle every operation opens the database through, and it builds the five
 * tables on first open. Successful writes call notifyChange on the request URI, and query
 * registers the same URI on its cursor.
 */
package com.ixvilin.application.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.ixvilin.application.provider.RostersStore.Member;
import com.ixvilin.application.provider.RostersStore.RTGroup;
import com.ixvilin.application.provider.RostersStore.Roster;
import com.ixvilin.application.provider.RostersStore.Sticker;
import com.ixvilin.application.provider.RostersStore.StickerItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class RostersProvider extends ContentProvider {

    private static final String LOG_TAG = "RostersProvider";
    private static final String TAG = "RostersProvider";

    private static final String DATABASE_NAME = "rosters.db";
    /**
     * Raising this value makes DatabaseHelper.onUpgrade run, which drops and recreates every
     * table.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "rosters";
    private static final String TABLE_NAME_GROUPS = "groups";
    private static final String TABLE_NAME_MEMBERS = "members";
    private static final String TABLE_NAME_STICKERS = "stickers";
    private static final String TABLE_NAME_STICKERITEM = "stikeritems";

    static final String AUTHORITY = "ringtalk";

    /**
     * Codes returned by URI_MATCHER. Every switch in this class branches on them, and a URI
     * matching none of them reaches a default branch that throws IllegalArgumentException.
     */
    private static final int SEARCH = 1;
    private static final int ROSTERS = 2;
    private static final int ROSTER_ID = 3;
    private static final int RTGROUPS = 4;
    private static final int RTGROUPS_ID = 5;
    private static final int GROUPS_MEMBER_ID = 6;

    private static final int STIKER = 7;
    private static final int STIKER_ID = 8;

    private static final int STIKERITEM = 9;
    private static final int STIKERITEM_ID = 10;
    private static final int STIKERITEM_BY_ID = 11;



    private static final UriMatcher URI_MATCHER;
    private static final HashMap<String, String> SUGGESTION_PROJECTION_MAP;
    static
    {
        // NO_MATCH makes match() return -1 for unregistered paths, which falls through to each
        // switch's default branch.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        
        // Suggestion lookups are accepted with or without a trailing term; query uses the last
        // path segment as the search term.
        URI_MATCHER.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH);
        URI_MATCHER.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH);

        // Each '*' accepts one path segment, which the handlers read back as
        // uri.getPathSegments().get(1); for example rst/abc selects the roster rows whose jid is
        // abc.
        URI_MATCHER.addURI(AUTHORITY, "rst", ROSTERS);
        URI_MATCHER.addURI(AUTHORITY, "rst/*", ROSTER_ID);
        
        URI_MATCHER.addURI(AUTHORITY, "grp", RTGROUPS);
        URI_MATCHER.addURI(AUTHORITY, "grp/*", RTGROUPS_ID);
        
        // Members are addressed only per group: the segment after mbr is the group's sid, and no
        // plain mbr list URI is registered.
        URI_MATCHER.addURI(AUTHORITY, "mbr/*", GROUPS_MEMBER_ID);
        
        // Both stiker and stickers map to the same list code, and stickers/<sid> targets one pack
        // by its sid column.
        URI_MATCHER.addURI(AUTHORITY, "stiker", STIKER);
        URI_MATCHER.addURI(AUTHORITY, "stickers/*", STIKER_ID);
        URI_MATCHER.addURI(AUTHORITY, "stickers", STIKER);

        // stickeritems/<sid> selects items by their sid column, while stickeritem/<siid> selects
        // by the siid column.
        URI_MATCHER.addURI(AUTHORITY, "stickeritems/", STIKERITEM);
        URI_MATCHER.addURI(AUTHORITY, "stickeritems/*", STIKERITEM_ID);
        URI_MATCHER.addURI(AUTHORITY, "stickeritem/*", STIKERITEM_BY_ID);
       
        // Standard suggestion columns (for the suggestion URIs).
        SUGGESTION_PROJECTION_MAP = new HashMap<String, String>();
        // Search results expose the roster name and _id under the column names the search
        // framework reads, through SQL aliases that the query builder applies.
        SUGGESTION_PROJECTION_MAP.put(SearchManager.SUGGEST_COLUMN_TEXT_1,
                Roster.NAME + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1);

        SUGGESTION_PROJECTION_MAP.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                Roster._ID + " AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        
        SUGGESTION_PROJECTION_MAP.put(Roster._ID, Roster._ID);
    }
    
    /**
     * Created in onCreate; query, insert, delete and update all obtain their database from it, so
     * they all work on the same rosters.db file.
     */
    private SQLiteOpenHelper mOpenHelper;
    
    private File avatarPath = null;
    private File imagePath = null;
    
    /**
     * Returning true reports a successful start; the helper opens the database lazily, on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public boolean onCreate()
    {
        mOpenHelper = new DatabaseHelper(getContext());
        Log.d(LOG_TAG, "onCreate:");
        return true;
    }
    
    /**
     * Builds a SQLiteQueryBuilder for the matched table and adds a key filter for item URIs, then
     * runs the caller's projection, selection and sort order against it. The builder ANDs the key
     * filter with the caller's selection, so a selection can narrow an item URI further.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder)
    {
        SQLiteQueryBuilder qb;
        
        int validatedURI = URI_MATCHER.match(uri);
        switch (validatedURI) {
            case SEARCH:
            {
                qb = new SQLiteQueryBuilder();
                qb.setTables(TABLE_NAME);
                // The term is wrapped in % on both sides so it matches anywhere in the name.
                // appendWhereEscapeString quotes it, so the term o'neil becomes name LIKE
                // '%o''neil%'.
                final String query = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(query))
                {
                    qb.appendWhere(Roster.NAME + " LIKE ");
                    qb.appendWhereEscapeString('%' + query + '%');
                }
                // With this map the builder translates requested column names through it, and a
                // null projection returns the three mapped columns.
                qb.setProjectionMap(SUGGESTION_PROJECTION_MAP);
                break;
            }
            case ROSTERS:
            {
                qb = new SQLiteQueryBuilder();
                qb.setTables(TABLE_NAME);
                break;
            }
            case ROSTER_ID:
            {
                qb = new SQLiteQueryBuilder();
                qb.setTables(TABLE_NAME);
                qb.appendWhere("jid=");
                // The path key is appended as a quoted literal, so it needs no selection argument
                // and does not shift the caller's ? placeholders.
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            }
            case RTGROUPS:
            {
                qb = new SQLiteQueryBuilder();
                qb.setTables(TABLE_NAME_GROUPS);
                break;
            }
            case RTGROUPS_ID:
            {
                qb = new SQLiteQueryBuilder();
                qb.setTables(TABLE_NAME_GROUPS);
                qb.appendWhere("sid=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            }
            case GROUPS_MEMBER_ID:
            {
                qb = new SQLiteQueryBuilder();
                qb.setTables(TABLE_NAME_MEMBERS);
                qb.appendWhere("sid=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            }
            case STIKER:
            {
                qb = new SQLiteQueryBuilder();
                qb.setTables(TABLE_NAME_STICKERS);
                break;
            }
            case STIKER_ID:
            {
                qb = new SQLiteQueryBuilder();
                qb.setTables(TABLE_NAME_STICKERS);
                qb.appendWhere("sid=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            }
            case STIKERITEM:
            {
                qb = new SQLiteQueryBuilder();
                qb.setTables(TABLE_NAME_STICKERITEM);
                break;
            }
            case STIKERITEM_ID:
            {
                qb = new SQLiteQueryBuilder();
                qb.setTables(TABLE_NAME_STICKERITEM);
                qb.appendWhere("sid=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            }
            case STIKERITEM_BY_ID:
            {
                qb = new SQLiteQueryBuilder();
                qb.setTables(TABLE_NAME_STICKERITEM);
                qb.appendWhere("siid=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // An empty sort string becomes null, which leaves the query without an ORDER BY clause.
        String orderBy = null;
        if (!TextUtils.isEmpty(sortOrder))
            orderBy = sortOrder;

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Registering the request URI lets observers of this cursor be told when insert, delete or
        // update call notifyChange on that URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Only the roster list and roster item URIs have MIME types; every other code, including
     * groups and stickers, throws here.
     */
    @Override
    public String getType(Uri uri)
    {
        int validatedURI = URI_MATCHER.match(uri);
        switch (validatedURI) {
            case ROSTERS:
                return "vnd.android.cursor.dir/vnd.com.jas.provider.roster";
            case ROSTER_ID:
                return "vnd.android.cursor.item/vnd.com.jas.provider.roster";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
    
    /**
     * Inserts one row into the table picked by the URI and returns that table's CONTENT_URI with
     * the new SQLite row id appended. SQLiteDatabase.insert returns -1 on error, which fails the
     * rowId > 0 check and raises SQLException. As a result, every branch either assigns resultUri
     * or throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues)
    {
    	if (initialValues == null)
    		throw new IllegalArgumentException("No content values " + uri);

    	Uri resultUri;
    	int valitedUri = URI_MATCHER.match(uri);
    	switch (valitedUri) {
    		case ROSTERS:
    		case ROSTER_ID:
    		{
    			// Roster.NAME is passed as the null-column hack, so an empty ContentValues still
    			// inserts a row, with a null name.
    			long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_NAME,
                                Roster.NAME, initialValues);
                if (rowId > 0)
                {
                    resultUri = ContentUris.withAppendedId(Roster.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                else
                    throw new SQLException("Failed to insert row into " + uri);
    			break;
    		}
    		case RTGROUPS:
    		case RTGROUPS_ID:
    		{
    			long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_NAME_GROUPS, "", initialValues);
                if (rowId > 0)
                {
                    resultUri = ContentUris.withAppendedId(RTGroup.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                else
                    throw new SQLException("Failed to insert row into " + uri);
    			break;
    		}
    		case GROUPS_MEMBER_ID:
    		{
    			// The values are copied before sid is added, so the caller's ContentValues is left
    			// unchanged. The group's sid comes from the last path segment; for example, mbr/g7
    			// stores sid g7.
    			ContentValues values = new ContentValues(initialValues);
    			values.put(RostersStore.Member.SID, uri.getLastPathSegment());
    			long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_NAME_MEMBERS, "", values);
                if (rowId > 0)
                {
                    resultUri = ContentUris.withAppendedId(RostersStore.RTGroup.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                else
                    throw new SQLException("Failed to insert row into " + uri);
    			break;
    		}
    		case STIKER:
    		case STIKER_ID:
    		{
    			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    			// getAsInteger yields null when sid is absent or cannot be read as an integer. The
    			// list URI then rejects the insert, while stickers/<sid> fills sid from the path.
    			Integer sid = initialValues.getAsInteger(Sticker.SID);
    			if (valitedUri == STIKER)
    			{
    				if (sid == null)
    					throw new SQLException("No sitkers id " + uri);
    			}
    			else
    			{
    				// Unlike the member branch, this writes the key into the caller's own
    				// ContentValues object.
    				if (sid == null)
    					initialValues.put(Sticker.SID, uri.getPathSegments().get(1));
    			}
    			long rowId = db.insert(TABLE_NAME_STICKERS, "", initialValues);
                if (rowId > 0)
                {
                    resultUri = ContentUris.withAppendedId(Sticker.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                else
                    throw new SQLException("Failed to insert row into " + uri);
    			break;
    		}
    		case STIKERITEM:
    		case STIKERITEM_BY_ID:
    		{
    			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    			// Only stickeritem/<siid> fills siid from the path when it is missing. A plain
    			// stickeritems insert stores the values as given, and stickeritems/<sid> has no
    			// insert branch, so it throws.
    			if (valitedUri == STIKERITEM_BY_ID)
    			{
    				Integer siid = initialValues.getAsInteger(StickerItem.SSID);
    				if (siid == null)
    					initialValues.put(StickerItem.SSID, uri.getPathSegments().get(1));
    			}
    			long rowId = db.insert(TABLE_NAME_STICKERITEM, "", initialValues);
                if (rowId > 0)
                {
                    resultUri = ContentUris.withAppendedId(StickerItem.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                else
                    throw new SQLException("Failed to insert row into " + uri);
    			break;
    		}
    		
    		default:
    			throw new IllegalArgumentException("Unknown URI " + uri);
    	}
    	
    	return resultUri;
    }
    
    /** Deletes the directory together with its contents */
    static public boolean deleteDir(File dir)
    {
    	// Returns false for a null directory or when any deletion fails. Children are removed
    	// depth-first, and the first failing child aborts the walk, leaving its siblings and the
    	// directory in place.
    	boolean result = false;
        if (dir != null)
        {
        	if (dir.isDirectory())
        	{
        		// Delete the children first, stop on the first failure
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++)
                	if (!deleteDir(new File(dir, children[i])))
                		return false;
        	}
            result = dir.delete();
        }
        return result;
    }
    
    /**
     * Deletes the rows of table that match both the caller's selection and field = value. The
     * value is bound last, after any caller arguments, so the placeholders line up. For example,
     * selection flags=? with args [1], field jid and value abc gives (flags=?) AND jid=? with [1,
     * abc]; an empty selection gives jid=? with [abc].
     */
    private int delete(String table, String selection, String[] selectionArgs, String field, String value)
    {
    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    	
    	String[] whereArgs;
    	int where = 0;
    	// whereArgs always keeps one spare slot, at index where, for value; where stays 0 when the
    	// caller passed no arguments.
    	if (selectionArgs == null || selectionArgs.length == 0)
    	{
    		whereArgs = new String[1];
    	}
    	else
    	{
    		where = selectionArgs.length;
    		whereArgs = new String[where + 1];
    		System.arraycopy(selectionArgs, 0, whereArgs, 0, where);
    	}
    	
    	String newWhere;
    	// The caller's selection is parenthesised so an OR inside it cannot escape the added key
    	// condition.
    	if (TextUtils.isEmpty(selection))
    		newWhere = field + "=?";
    	else
    		newWhere = "(" + selection + ") AND " + field + "=?";
    	
    	Log.v(TAG, "delete:" + newWhere);
    	
    	whereArgs[where] = value;
    	return db.delete(table, newWhere, whereArgs);
    }
    
    /**
     * Deletes the rows for the matched URI and returns the count from the main table only; rows
     * removed by the cascades below are not added to it.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
    	int count;

        int validatedURI = URI_MATCHER.match(uri);
        switch (validatedURI) {
            case ROSTERS:
                count = mOpenHelper.getWritableDatabase().delete(TABLE_NAME, selection, selectionArgs);
                break;
            case ROSTER_ID:
            	count = delete(TABLE_NAME, selection, selectionArgs, Roster.JID, uri.getPathSegments().get(1));
                break;
            case RTGROUPS_ID:
            {
            	// Deleting a group also removes its members. The recursive call goes through
            	// GROUPS_MEMBER_ID with the same sid, deletes the member rows and notifies the
            	// member URI before this call notifies the group URI.
            	String sid = uri.getPathSegments().get(1);
            	count = delete(TABLE_NAME_GROUPS, selection, selectionArgs, Member.SID, sid);
            	// Deleting group member
         	   Uri memberUri = Uri.withAppendedPath(Member.CONTENT_URI, 
         			   												uri.getPathSegments().get(1));
         	   delete(memberUri, null, null);
            	break;
            }
            case GROUPS_MEMBER_ID:
            {
            	String sid = uri.getPathSegments().get(1);
            	count = delete(TABLE_NAME_MEMBERS, selection, selectionArgs, Sticker.SID, sid);
            	break;
            }
            case STIKER:
            {
            	// Deleting through the sticker list URI then removes every sticker item, whatever
            	// the selection was, because the recursive call matches STIKERITEM with no
            	// selection.
            	count = mOpenHelper.getWritableDatabase().delete(TABLE_NAME_STICKERS, selection, selectionArgs);
            	// Deleting sticker items
            	delete(StickerItem.CONTENT_URI, null, null);
            	break;
            }
            case STIKER_ID:
            {
            	String id = uri.getPathSegments().get(1);
            	// Next, the items whose sid equals this pack's sid are removed through the
            	// stickeritems list URI, with the id passed as a bound argument.
            	count = delete(TABLE_NAME_STICKERS, selection, selectionArgs, Sticker.SID, id);
            	// Deleting sticker items by id
            	String[] selection_args = {id};
            	delete(StickerItem.CONTENT_URI, StickerItem.SID + "=?", selection_args);
            	break;
            }
            case STIKERITEM:
            {
            	count = mOpenHelper.getWritableDatabase().delete(TABLE_NAME_STICKERITEM, selection, selectionArgs);
            	break;
            }
            case STIKERITEM_ID:
            {
            	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            	String id = uri.getPathSegments().get(1);
            	count = delete(TABLE_NAME_STICKERITEM, selection, selectionArgs, StickerItem.SID, id);
            	break;
            }
            case STIKERITEM_BY_ID:
            {
            	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            	String id = uri.getPathSegments().get(1);
            	count = delete(TABLE_NAME_STICKERITEM, selection, selectionArgs, StickerItem.SSID, id);
            	break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // This notifies even when no row was deleted, whereas update notifies only for a positive
        // count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Only roster and sticker URIs are updatable; group and member URIs throw. The item branches
     * ignore the caller's selection and arguments and filter only on the key from the path.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count;
        int validatedURI = URI_MATCHER.match(uri);
        switch (validatedURI) {
            case ROSTERS:
                count = mOpenHelper.getWritableDatabase().update(TABLE_NAME, values, 
                                                                                selection, selectionArgs);
                break;
            case ROSTER_ID:
            {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                String jid = uri.getPathSegments().get(1);
                // For example, rst/abc updates the rows whose jid is abc; the jid is bound as an
                // argument rather than quoted into the SQL.
                count = db.update(TABLE_NAME, values, Roster.JID + "=?", 
                                new String[] {jid});
                break;
            }
            case STIKER:
            {
            	count = mOpenHelper.getWritableDatabase().update(TABLE_NAME_STICKERS, values, 
						selection, selectionArgs);
            	break;
            }
            case STIKER_ID:
            {
            	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                String id = uri.getPathSegments().get(1);
                count = db.update(TABLE_NAME_STICKERS, values, Sticker.SID + "=?", 
                                new String[] {id});
                break;
            }
            case STIKERITEM:
            {
            	count = mOpenHelper.getWritableDatabase().update(TABLE_NAME_STICKERITEM, values, 
						selection, selectionArgs);
            	break;
            }
            case STIKERITEM_ID:
            {
            	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                String id = uri.getPathSegments().get(1);
                // stickeritems/<sid> updates every item of the pack with that sid, not a single
                // item.
                count = db.update(TABLE_NAME_STICKERITEM, values, StickerItem.SID + "=?", 
                                new String[] {id});
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified only when at least one row changed.
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
    
    /** Return mode value for opening file */
    public static int modeToMode(Uri uri, String modeString) throws FileNotFoundException
    {
    	int modeBits;
    	// Translates a mode string of the form openFile accepts into ParcelFileDescriptor flags.
    	// For example, wa gives write-only, create and append, so writes go to the end of an
    	// existing file or into a new one.
    	if ("r".equals(modeString))
    	{
    		modeBits = ParcelFileDescriptor.MODE_READ_ONLY;
    	}
    	else if ("w".equals(modeString) || "wt".equals(modeString))
    	{
    		// w and wt both truncate, so an existing file's contents are discarded on open.
    		modeBits = ParcelFileDescriptor.MODE_WRITE_ONLY
    		|ParcelFileDescriptor.MODE_CREATE
    		|ParcelFileDescriptor.MODE_TRUNCATE;
    	}
    	else if ("wa".equals(modeString))
    	{
    		modeBits = ParcelFileDescriptor.MODE_WRITE_ONLY
    		|ParcelFileDescriptor.MODE_CREATE
    		|ParcelFileDescriptor.MODE_APPEND;
    	}
    	else if ("rw".equals(modeString))
    	{
    		// rw creates the file if needed but keeps the existing contents, unlike rwt below.
    		modeBits = ParcelFileDescriptor.MODE_READ_WRITE
    		|ParcelFileDescriptor.MODE_CREATE;
    	}
    	else if ("rwt".equals(modeString))
    	{
    		modeBits = ParcelFileDescriptor.MODE_READ_WRITE
    		|ParcelFileDescriptor.MODE_CREATE
    		|ParcelFileDescriptor.MODE_TRUNCATE;
    	}
    	else
    	{
    		// Any other string, including null, is rejected with the exception type that openFile
    		// declares.
    		throw new FileNotFoundException("Bad mode for " + uri + ": " + modeString);
    	}
    	
    	return modeBits;
    }
    
    /**
     * Opens rosters.db at DATABASE_VERSION. SQLiteOpenHelper calls onCreate the first time the
     * file is created and onUpgrade when the stored version is lower.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Column names come from RostersStore, but query also uses the literal names jid, sid
            // and siid, so these constants must keep those values.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Roster._ID + " INTEGER PRIMARY KEY, "
                    + Roster.FLAGS + " INTEGER, "
                    + Roster.LAST_MODIFIED + " INTEGER, "
                    + Roster.JID + " TEXT, "
                    + Roster.NAME + " TEXT, "
                    + Roster.GROUP + " TEXT, "
                    + Roster.STATUS + " TEXT, "
                    + Roster.AVATAR + " TEXT);");
            // Roster rows are indexed on name and on jid, the column that roster item URIs filter
            // on.
            db.execSQL("CREATE INDEX rosterIndexName ON " + TABLE_NAME + "(" + Roster.NAME +  ");");
            db.execSQL("CREATE INDEX jidIndexName ON " + TABLE_NAME + "(" + Roster.JID +  ");");
            // RTGroups table
            db.execSQL("CREATE TABLE " + TABLE_NAME_GROUPS + " ("
            		+ BaseColumns._ID + " INTEGER PRIMARY KEY, "
                    + RTGroup.FLAGS + " INTEGER, "
                    + RTGroup.SID + " TEXT, "
                    + RTGroup.NAME + " TEXT, "
        	        + RTGroup.AVATAR + " TEXT);");
            db.execSQL("CREATE INDEX groupsIndexSID ON " + TABLE_NAME_GROUPS + "(" + RTGroup.SID +  ");");
            // RTGroups members
            db.execSQL("CREATE TABLE " + TABLE_NAME_MEMBERS + " ("
            		+ BaseColumns._ID + " INTEGER PRIMARY KEY, "
            		+ Member.FLAGS + " INTEGER, "
            		+ Member.SID + " TEXT, "
            		+ Member.JID + " TEXT) ");
            // Stickers
            db.execSQL("CREATE TABLE " + TABLE_NAME_STICKERS + "(" 
            		+ BaseColumns._ID + " INTEGER PRIMARY KEY, "
            		+ Sticker.FLAGS + " INTEGER, "
            		+ Sticker.SID + " INTEGER, "
            		+ Sticker.PRICE + " INTEGER, "
            		+ Sticker.NAME + " TEXT, "
            		+ Sticker.HASH + " TEXT, "
            		+ Sticker.THUMB + " TEXT)");
            // Sticker packs and sticker items are both indexed on sid, the column that the
            // stickers/<sid> and stickeritems/<sid> URIs filter and cascade on.
            db.execSQL("CREATE INDEX stikerIndexName ON " + TABLE_NAME_STICKERS + "(" + Sticker.SID +  ");");
            // Sticker Items
            db.execSQL("CREATE TABLE " + TABLE_NAME_STICKERITEM + "(" 
            		+ BaseColumns._ID + " INTEGER PRIMARY KEY, "
            		+ StickerItem.SSID + " INTEGER, "
            		+ StickerItem.SID + " INTEGER, "
            		+ StickerItem.NAME + " TEXT, "
            		+ StickerItem.URL + " TEXT)");
            db.execSQL("CREATE INDEX stikeritemIndexName ON " + TABLE_NAME_STICKERITEM + "(" + StickerItem.SID +  ");");
           
        }
        
        /**
         * Any version change discards all data: all five tables are dropped, and onCreate rebuilds
         * them empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_GROUPS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MEMBERS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_STICKERS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_STICKERITEM);
            onCreate(db);
        }
    }
}
