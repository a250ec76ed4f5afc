/*
 * Keeps one SQLite database in a single shared instance. It stores card and ecash hashes, one
 * server token, a menu tree, one tagged general value, favourites, streets per outlet, the last
 * message of each chat room and recent transactions. A fair semaphore with one permit guards the
 * shared db field: open and openRead acquire it, and close releases it. The card, ecash,
 * deleteallrecent and delete-all methods open and close the database themselves. Every other
 * method uses db as it stands, so the caller must call open or openRead before it, read any
 * returned cursor, and then call close.
 */
package com.ixvilin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class MSakudb {
	private final Context context;
	/**
	 * Built on the first call to create and reused after that; instance() gives null until then.
	 */
	private static MSakudb self = null;

	private static String DATABASE_NAME = "ixvilin.db";
	/**
	 * Raising this number makes onUpgrade drop every table and build it again, so all stored rows
	 * are lost.
	 */
	private static final int DATABASE_VERSION = 15;

	// ///////////// DATABASE /////////////
	private static String TABLE_TOKEN = "tbltoken";
	/**
	 * Card rows live in the table named here, with columns hash and desc.
	 */
	private static String TABLE_CARD = "tblhash";
	private static String TABLE_ECASH = "tblecash";

	private static String KEY_HASH = "hash";
	private static String KEY_ECASHHASH = "ecashhash";

	private static String TABLE_MENU = "tblmenu";
	private static String TABLE_GENERAL = "tblgeneral";
	private static String TABLE_FAVOURITE = "tblfavourite";
	private static String FAVNAME = "name";
	private static String FAVNUMBER = "number";
	private static String FAVAMOUNT = "amount";
	private static String FAVCAT = "category";
	private static String FAVMID = "menuid";

	private static String TABLE_ROOMMSG = "tbllastmsgroom";
	private static String ROOM_MSG = "msg";
	private static String ROOM_NAME = "room";
	private static String ROOM_DATE = "date";
	private static String ROOM_STATUS = "status";

	private static String TABLE_STREET = "tblstreet";
	private static String OUTLETID = "outletid";
	private static String STREETS = "streets";

	private static String TABLE_RECENT = "tblrecent";
	private static String TRXREQUESTID = "trxrequestid";
	private static String TRXDATE = "trxdate";
	private static String TRXTYPE = "trxtype";
	private static String TRXAMNT = "trxamnt";
	private static String TRXSHAR = "trxshar";
	private static String TRXMNTP = "trxmntp";
	private static String TRXCUST = "trxcust";
	private static String TRXTRXID = "trxtrxid";
	private static String TRXCATEGORY = "trxcategory";

	/**
	 * db is replaced on each open or openRead and shared by every method until close, so only the
	 * thread that holds the semaphore may touch it.
	 */
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	/**
	 * One permit and no reentrancy: a thread that calls open again before close blocks forever,
	 * and that includes calling a self-opening method such as insertCard.
	 */
	private Semaphore semaphore = new Semaphore(1, true);

	private MSakudb(Context ctx) {
		context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Each index is created after its table, because an index on a missing table fails;
		 * menuindex on parent serves the parent lookups in queryMenuList and deleteSubMenu.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DATABASETOKEN);
			db.execSQL(DATABASECARD_CREATE);
			db.execSQL(DATABASECARD_INDEX);
			db.execSQL(DATABASECASH_CREATE);
			db.execSQL(DATABASECASH_INDEX);
			db.execSQL(DATABASEMENU_CREATE);
			db.execSQL(DATABASEGENERAL_CREATE);
			db.execSQL(DATABASEFAVOURITE);
			db.execSQL(DATABASESTREET);
			db.execSQL(DATABASEROOMMSG);
			db.execSQL(DATABASERECENT);
			db.execSQL("CREATE INDEX menuindex ON tblmenu(parent);");
		}

		/**
		 * Does no migration: it drops all nine tables whatever oldVersion is, then recreates them
		 * through onCreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOKEN);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARD);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ECASH);
			db.execSQL("DROP INDEX IF EXISTS hashindex");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MENU);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_GENERAL);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_STREET);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROOMMSG);
			onCreate(db);
		}
	}

	// create instance
	public static MSakudb create(Context ctx) {
		// Only the first ctx is kept; later calls return the same instance and ignore their
		// argument.
		if (self == null)
			self = new MSakudb(ctx);
		return self;
	}

	public static MSakudb instance() {
		return self;
	}

	// ---opens the database---
	public MSakudb open() throws SQLException {
		// On interrupt it still waits for the permit without interruption, so close can release a
		// permit it really holds; it then sets the interrupt flag again for the caller to see.
		try {
			semaphore.acquire();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			semaphore.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
		// The first call here can run onCreate or onUpgrade before returning.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public MSakudb openRead() throws SQLException {
		try {
			semaphore.acquire();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			semaphore.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
		db = DBHelper.getReadableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// Must match exactly one earlier open or openRead, because each release adds back the
		// single permit.
		db.close();
		semaphore.release();
	}

	// TABLE_CARD
	// ----- insert a card unless its hash is already stored; returns its row id-----
	public long insertCard(final String hash, final String number) {
		// Looks the hash up first, so a hash is stored once: two calls with the same hash return
		// the same row id, and the second call leaves desc unchanged. An insert that fails returns
		// -1.
		long ret;
		this.open();
		Cursor c = db.query(TABLE_CARD, new String[] { "ROWID" }, "hash=?",
				new String[] { hash }, null, null, null);
		// The cursor is closed and the permit released on both branches, before the method
		// returns.
		if (c.moveToNext()) {
			ret = c.getLong(0);
			c.close();
			close();
		} else {
			c.close();
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_HASH, hash);
			initialValues.put("desc", number);
			ret = db.insert(TABLE_CARD, null, initialValues);
			close();
		}
		return ret;
	}

	// TABLE_ECASH
	// ----- insert an ecash entry unless its hash is already stored; returns its row id-----
	public long insertEcash(final String hash, final String number) {
		// Works like insertCard, but keyed on the ecashhash column of the ecash table.
		long ret;
		this.open();
		Cursor c = db.query(TABLE_ECASH, new String[] { "ROWID" }, "ecashhash=?",
				new String[] { hash }, null, null, null);
		if (c.moveToNext()) {
			ret = c.getLong(0);
			c.close();
			close();
		} else {
			c.close();
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_ECASHHASH, hash);
			initialValues.put("desc", number);
			ret = db.insert(TABLE_ECASH, null, initialValues);
			close();
		}
		return ret;
	}

	// ---deletes all ecash entries---
	public void deleteEcash() {
		open();
		this.db.delete(TABLE_ECASH, null, null);
		close();
	}

	// ---deletes all cards---
	public void deleteCards() {
		open();
		this.db.delete(TABLE_CARD, null, null);
		close();
	}

	/**
	 * Used for both card and ecash rows; number holds the desc column.
	 */
	public static class Card {
		public String hash;
		public String number;
	}

	// ---retrieves all stored cards---
	public List<Card> getAllCard() {
		// Returns an empty list, never null, when the table is empty; rows come in no set order
		// since the query has no ORDER BY.
		final List<Card> list = new ArrayList<Card>();
		openRead();
		Cursor c = db.query(TABLE_CARD, new String[] { KEY_HASH, "desc" }, null, null, null, null, null);
		while (c.moveToNext()) {
			final Card card = new Card();
			card.hash = c.getString(0);
			card.number = c.getString(1);
			list.add(card);
		}
		c.close();
		close();
		return list;
	}

	// ---retrieves all stored ecash entries---
	public List<Card> getAllEcash() {
		final List<Card> list = new ArrayList<Card>();
		openRead();
		Cursor c = db.query(TABLE_ECASH, new String[] { KEY_ECASHHASH, "desc" }, null, null, null, null, null);
		while (c.moveToNext()) {
			final Card card = new Card();
			card.hash = c.getString(0);
			card.number = c.getString(1);
			list.add(card);
		}
		c.close();
		close();
		return list;
	}

	// ----- delete a card from the database-----
	public boolean removeCard(String hash) {
		// Removes every row with this hash; true if at least one went.
		this.open();
		int deleted = db.delete(TABLE_CARD, "hash=?", new String[] { hash });
		close();
		return deleted > 0;
	}

	// TABLE_GENERAL
	private String GENERALDATA = "generaldata";
	private String GENERALTAG = "generaltag";

	/**
	 * Clears the whole table, not only the IXVILIN row, so it holds at most this one entry. Needs
	 * the database opened by the caller.
	 */
	public long setHashmenu(String hash) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(GENERALDATA, hash);
		initialValues.put(GENERALTAG, "IXVILIN");
		// The delete runs before the insert so that getHashmenu finds only the value just written.
		db.delete(TABLE_GENERAL, null, null);
		return db.insert(TABLE_GENERAL, null, initialValues);
	}

	// ---retrieves the stored menu hash---
	public String getHashmenu() {
		// Needs the database opened by the caller; gives an empty string when no IXVILIN row
		// exists.
		String hash = "";
		Cursor c = db.query(true, TABLE_GENERAL, new String[] { GENERALDATA },
				GENERALTAG + "=?", new String[] { "IXVILIN" }, null, null, null,
				null);
		if (c.moveToNext()) {
			hash = c.getString(0);
		}
		c.close();
		return hash;
	}

	// Favourite
	// ----- insert a favourite, or update it if number and category exist-----
	public long insertfavourite(String name, String number, String amount,
			String category, String mid) {
		// The return value depends on the path: an update gives the count of rows changed, and an
		// insert gives the new row id. With one existing match, for example, it returns 1, not the
		// row id.
		boolean exist = cekfavourite(number, category);
		ContentValues initialValues = new ContentValues();
		initialValues.put(FAVNAME, name);
		initialValues.put(FAVNUMBER, number);
		initialValues.put(FAVAMOUNT, amount);
		initialValues.put(FAVCAT, category);
		initialValues.put(FAVMID, mid);
		return exist ? db.update(TABLE_FAVOURITE, initialValues,
				FAVNUMBER + "=? AND " + FAVCAT + "=?", new String[] { number,
						category }) : db.insert(TABLE_FAVOURITE, null,
				initialValues);
	}

	// ----- update the favourite with the old number, or insert it if missing-----
	public long updatefavourite(String name, String number, String namelama,
			String numberlama, String amount, String amountlama,
			String category, String mid) {
		// Looks the row up by the old number, numberlama, in category, so the number itself can
		// change. If no row matches, a new row with the new number is inserted. As in
		// insertfavourite, it returns a row count on update and a row id on insert.
		boolean exist = cekfavourite(numberlama, category);
		ContentValues initialValues = new ContentValues();
		initialValues.put(FAVNAME, name);
		initialValues.put(FAVNUMBER, number);
		initialValues.put(FAVAMOUNT, amount);
		initialValues.put(FAVCAT, category);
		initialValues.put(FAVMID, mid);
		return exist ? db.update(TABLE_FAVOURITE, initialValues,
				FAVNUMBER + "=? AND " + FAVCAT + "=?", new String[] {
						numberlama, category }) : db.insert(TABLE_FAVOURITE,
				null, initialValues);
	}

	/**
	 * Needs an open database; the caller owns the cursor and must close it before close() is
	 * called. DISTINCT merges rows that are identical in the four columns returned.
	 */
	public Cursor getfavouritebycategory(String category) throws SQLException {
		Cursor mCursor = db.query(true, TABLE_FAVOURITE, new String[] {
				FAVNAME, FAVNUMBER, FAVMID, FAVAMOUNT }, FAVCAT + "=?",
				new String[] { category }, null, null, null, null);
		return mCursor;
	}

	/**
	 * Uses !=, so it returns the favourites of every category except the one given.
	 */
	public Cursor getfavouritebycategoryLike(String category)
			throws SQLException {
		Cursor mCursor = db.query(true, TABLE_FAVOURITE, new String[] {
				FAVNAME, FAVNUMBER, FAVMID, FAVAMOUNT }, FAVCAT + "!=?",
				new String[] { category }, null, null, null, null);
		return mCursor;
	}

	/**
	 * A favourite is identified by its number and category together, the same pair that
	 * insertfavourite and deletefavourite match on.
	 */
	public boolean cekfavourite(String number, String category) {
		boolean isexisted = false;
		Cursor c = db.query(true, TABLE_FAVOURITE, new String[] { FAVNAME },
				FAVNUMBER + "=? AND " + FAVCAT + "=?", new String[] { number,
						category }, null, null, null, null);
		if (c != null) {
			isexisted = c.moveToNext();
			c.close();
		}
		return isexisted;
	}

	public boolean deletefavourite(String number, String category) {
		return db.delete(TABLE_FAVOURITE, FAVNUMBER + "=? AND " + FAVCAT + "=?",
				new String[] { number, category }) > 0;
	}

	// ----- insert a recent transaction into the database-----
	public long insertrecent(String trxdate, String trxtype, String trxamnt,
			String trxshar, String trxmntp, String trxcust, String trxcategory,
			String trxtrxid, final String requestid) {
		// Every column is NOT NULL, so a null argument fails the insert and the method returns -1.
		ContentValues initialValues = new ContentValues();
		initialValues.put(TRXDATE, trxdate);
		initialValues.put(TRXTYPE, trxtype);
		initialValues.put(TRXAMNT, trxamnt);
		initialValues.put(TRXSHAR, trxshar);
		initialValues.put(TRXMNTP, trxmntp);
		initialValues.put(TRXCUST, trxcust);
		initialValues.put(TRXCATEGORY, trxcategory);
		initialValues.put(TRXTRXID, trxtrxid);
		initialValues.put(TRXREQUESTID, requestid);
		return db.insert(TABLE_RECENT, null, initialValues);
	}

	/**
	 * trxdate is text, so the DESC sort compares strings; newest comes first only when the string
	 * order of the stored dates matches time order.
	 */
	public Cursor getallrecent() {
		return db.query(TABLE_RECENT, new String[] { TRXDATE, TRXTYPE,
				TRXAMNT, TRXSHAR, TRXMNTP, TRXCUST, TRXCATEGORY, TRXREQUESTID, TRXTRXID },
				null, null, null, null, TRXDATE + " DESC");
	}

	/**
	 * Filters on the request id column, not on a date.
	 */
	public Cursor getrecentbydateID(String id) {
		return db.query(true, TABLE_RECENT, new String[] { TRXREQUESTID, TRXTRXID},
				TRXREQUESTID + "=?", new String[] { id }, null, null, null, null);
	}

	/* ----------------------------------- ROOM MESSAGE ---------------------- */
	public Cursor getrecentmsgbydateID(String id) {
		// Looks the message up by room name; the caller closes the cursor.
		return db
				.query(true, TABLE_ROOMMSG, new String[] { ROOM_DATE,
						ROOM_STATUS, ROOM_MSG }, ROOM_NAME + "=?",
						new String[] { id }, null, null, null, null);
	}

	// ----- insert the last message of a room, or update it if the room exists-----
	public long insertroommsg(String room, String date, String msg, String status) {
		// cekroom is checked first so each room keeps one row; the return value mixes a row count
		// (update) and a row id (insert), as in insertfavourite.
		boolean exist = cekroom(room);
		ContentValues initialValues = new ContentValues();
		initialValues.put(ROOM_NAME, room);
		initialValues.put(ROOM_DATE, date);
		initialValues.put(ROOM_MSG, msg);
		initialValues.put(ROOM_STATUS, status);
		return exist ? db.update(TABLE_ROOMMSG, initialValues,
				ROOM_NAME + "=?", new String[] { room }) : db.insert(
				TABLE_ROOMMSG, null, initialValues);
	}

	public boolean cekroom(String room) {
		boolean isexisted = false;
		Cursor c = db.query(true, TABLE_ROOMMSG, new String[] { ROOM_NAME },
				ROOM_NAME + "=?", new String[] { room }, null, null, null, null);
		if (c != null) {
			isexisted = c.moveToNext();
			c.close();
		}
		return isexisted;
	}

	/**
	 * Opens and closes the database itself, so it must not be called while open is held.
	 */
	public void deleteallrecent() {
		open();
		this.db.delete(TABLE_RECENT, null, null);
		close();
	}

	/* ---------------------------------------TABLE_STREET----------------------*/
	// ----- insert streets for an outlet; returns -2 if the outlet already exists-----
	public long insertstreets(String outlet, String streets) {
		// An existing outlet keeps its old streets; -2 tells this case apart from insert's -1
		// failure. To replace the streets, call deletestreets first.
		boolean exist = false;
		Cursor c = getstreets(outlet);
		if (c != null) {
			exist = c.moveToNext();
			c.close();
		}

		if (!exist) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(OUTLETID, outlet);
			initialValues.put(STREETS, streets);
			return db.insert(TABLE_STREET, null, initialValues);
		} else {
			return -2;
		}
	}

	public Cursor getstreets(String outlet) throws SQLException {
		Cursor mCursor = db.query(true, TABLE_STREET, new String[] { OUTLETID,
				STREETS }, OUTLETID + "=?", new String[] { outlet }, null,
				null, null, null);
		return mCursor;
	}

	public boolean deletestreets(String outlet) {
		return db.delete(TABLE_STREET, OUTLETID + "=?", new String[] { outlet }) > 0;
	}

	/* ---------------------------------------MENU----------------------*/

	public void deleteSubMenu(long id) {
		// Removes only the direct children of row id; rows below those children stay.
		db.delete(TABLE_MENU, "parent=?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * Keeps the part of mid before its first underscore and escapes the underscore. For "12_3" the
	 * pattern is 12\_%, which matches "12_3" and "12_x" but not "123_4". A mid with no underscore
	 * makes substring throw StringIndexOutOfBoundsException.
	 */
	public void deleteMid(String mid) {
		String splitid = mid.substring(0, mid.indexOf("_"));
		splitid += "\\_%";
		db.delete(TABLE_MENU, "mid LIKE ? ESCAPE ?", new String[] { splitid, "\\" });
	}

	public void deleteMenu() {
		// An empty where clause applies no filter, so every menu row is deleted.
		db.delete(TABLE_MENU, "", null);
	}

	/**
	 * Finds the row by its implicit ROWID; payment goes into the skuid column, and flag is not
	 * written.
	 */
	public void updateMenu(long id, long parent, String mid, String name,
			String caption, String desc, int type, String operator,
			String amount, String price, String action, int actionIndex, String classjson
			,String clientkey, String baseprice, String discount, String payment) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("parent", parent);
		initialValues.put("mid", mid);
		initialValues.put("name", name);
		initialValues.put("type", type);
		initialValues.put("caption", caption);
		initialValues.put("desc", desc);
		initialValues.put("operator", operator);
		initialValues.put("amount", amount);
		initialValues.put("price", price);
		initialValues.put("action", action);
		initialValues.put("action_index", actionIndex);
		initialValues.put("classjson", classjson);
		initialValues.put("clientkey", clientkey);
		initialValues.put("baseprice", baseprice);
		initialValues.put("discount", discount);
		initialValues.put("skuid", payment);
		db.update(TABLE_MENU, initialValues, "ROWID=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * flag is not set, so new rows get NULL there; parent holds the ROWID of the parent row, as
	 * queryMenuRoot and deleteSubMenu read it.
	 */
	public long insertMenu(long parent, String mid, String name, String caption,
			String desc, int type, String operator, String amount, String price,
			String action, int actionIndex, String classjson
			,String clientkey, String baseprice, String discount, String payment) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("parent", parent);
		initialValues.put("mid", mid);
		initialValues.put("name", name);
		initialValues.put("type", type);
		initialValues.put("caption", caption);
		initialValues.put("desc", desc);
		initialValues.put("operator", operator);
		initialValues.put("amount", amount);
		initialValues.put("price", price);
		initialValues.put("action", action);
		initialValues.put("action_index", actionIndex);
		initialValues.put("classjson", classjson);
		initialValues.put("clientkey", clientkey);
		initialValues.put("baseprice", baseprice);
		initialValues.put("discount", discount);
		initialValues.put("skuid", payment);
		return db.insert(TABLE_MENU, null, initialValues);
	}

	/**
	 * Returns the ROWID of every menu row whose type equals type.
	 */
	public Cursor getMenuId(int type) {
		return db.query(TABLE_MENU, new String[] { "ROWID" }, "type=?",
				new String[] { String.valueOf(type) }, null, null, null);
	}

	/**
	 * The column order here sets the cursor's column indexes; it is the same in queryMenuRoot and
	 * queryMenuByMid, so a change must be made in all three.
	 */
	public Cursor queryMenuList(long parent) {
		return db.query(TABLE_MENU, new String[] { "ROWID", "flag", "mid",
				"name", "type", "operator", "amount", "price", "action",
				"action_index", "desc", "caption", "classjson", "clientkey", "parent", "baseprice", "discount", "skuid"}, "parent=?",
				new String[] { String.valueOf(parent) }, null, null, null);
	}

	public Cursor queryMenuRoot(long id) {
		return db.query(TABLE_MENU, new String[] { "ROWID", "flag", "mid",
				"name", "type", "operator", "amount", "price", "action",
				"action_index", "desc", "caption", "classjson", "clientkey", "parent", "baseprice", "discount", "skuid" }, "ROWID=?",
				new String[] { String.valueOf(id) }, null, null, null);
	}

	/**
	 * Uses the same underscore prefix match as deleteMid, with the same exception when mid has no
	 * underscore.
	 */
	public Cursor queryMenuByMid(String mid) {
		String splitid = mid.substring(0, mid.indexOf("_"));
		splitid += "\\_%";
		return db.query(TABLE_MENU, new String[] { "ROWID", "flag", "mid",
				"name", "type", "operator", "amount", "price", "action",
				"action_index", "desc", "caption", "classjson", "clientkey", "parent", "baseprice", "discount", "skuid" },
				"mid LIKE ? ESCAPE ?", new String[] { splitid, "\\" }, null, null, null);
	}

	/**
	 * Reads only whether a first row exists, so it does not count the whole table.
	 */
	public boolean ismenuEmpty() {
		Cursor c = db.query(TABLE_MENU, new String[] { "ROWID" }, null, null,
				null, null, null);
		boolean exist = c.moveToNext();
		c.close();
		return !exist;
	}

	// ---deletes all tokens---
	public void deletetoken() {
		// Needs the database opened by the caller, like inserttoken, which calls it.
		this.db.delete(TABLE_TOKEN, null, null);
	}

	public Cursor gettoken() {

		// Rows whose token is an empty string are skipped; a NULL token is skipped too, since NULL
		// != '' is not true in SQL.
		Cursor c = db.query(TABLE_TOKEN, new String[] { "token", "name",
				"host", "port" }, "token!=?", new String[] { "" }, null, null,
				null);
		return c;
	}

	// ---replaces the stored token---
	public long inserttoken(String kode, String pass, String host, String port) {
		// Deleting first leaves at most one token row; kode is stored in name and pass in token.
		deletetoken();
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", kode);
		initialValues.put("token", pass);
		initialValues.put("host", host);
		initialValues.put("port", port);
		return db.insert(TABLE_TOKEN, null, initialValues);
	}

	// DATABASE DATABASETOKEN
	private static final String DATABASETOKEN = "create table tbltoken (token text,host text, port text,name text);";

	// DATABASE CARD
	private static final String DATABASECARD_CREATE = "create table tblhash (hash text, desc text);";

	/**
	 * Speeds the hash=? lookups in insertCard and removeCard.
	 */
	private static final String DATABASECARD_INDEX = "CREATE INDEX hashindex ON tblhash(hash);";

	// DATABASE ECASH
	private static final String DATABASECASH_CREATE = "create table tblecash (ecashhash text, desc text);";

	/**
	 * Speeds the ecashhash=? lookup in insertEcash.
	 */
	private static final String DATABASECASH_INDEX = "CREATE INDEX ecashhashindex ON tblecash(ecashhash);";

	// DATABASE MENU
	private static final String DATABASEMENU_CREATE = "create table tblmenu (flag integer, parent integer, mid text, name text, type integer, operator text, amount text, price text, action text, action_index integer, desc text, caption text, classjson text, clientkey text, baseprice text, discount text, skuid text);";

	// DATABASE FAV
	private static final String DATABASEFAVOURITE = "create table tblfavourite (id integer primary key autoincrement, name text not null, number text not null, amount text not null ,category text not null, menuid text not null);";

	// DATABASE GENERAL
	private static final String DATABASEGENERAL_CREATE = "create table tblgeneral (id integer primary key autoincrement, generaldata text not null, generaltag text not null);";

	// DATABASE STREET
	private static final String DATABASESTREET = "create table tblstreet (id integer primary key autoincrement, outletid text not null, streets text not null);";

	// DATABASE ROOM MSG
	private static final String DATABASEROOMMSG = "create table tbllastmsgroom (id integer primary key autoincrement, msg text not null, room text not null, date text not null, status integer);";

	// DATABASE RECENT
	private static final String DATABASERECENT = "create table tblrecent (id integer primary key autoincrement, trxdate text not null, trxtype text not null, trxamnt text not null, trxshar text not null, trxmntp text not null, trxcust text not null, trxcategory text not null, trxtrxid text not null,trxrequestid text not null);";

}
