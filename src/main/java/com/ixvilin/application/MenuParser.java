/*
 * Turns a server-supplied JSON menu tree into database rows and reads those rows back as Menu
 * objects. parseMenuJSon starts parseSubMenu at parent 0. Each entry is mapped to a type index,
 * its type-specific fields are extracted, and the row is inserted. The id returned by insertMenu
 * becomes the parent of any children, so the tree is stored depth-first with each parent written
 * before its children. The getMenus methods query rows through MSakudb and build Menu objects with
 * getMenu, which depends on a fixed column order. Menu is Parcelable, so a whole subtree can be
 * passed between Android components.
 */
package com.ixvilin.application;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixvilin.db.MSakudb;
import com.ixvilin.utils.JSonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuParser {
	
	/**
	 * Each constant is the index of its wire name in TYPES, so the two must stay in the same
	 * order; for example TYPE_TELCO_VOUCHER is 8 and TYPES[8] is "TOPUP".
	 */
	public static final int TYPE_NULL = 0;
	public static final int TYPE_PENDING_PAYMENT = 1;
	public static final int TYPE_PROMO_DIRECTORY = 2;
	public static final int TYPE_LIST_DIRECTORY = 3;
	public static final int TYPE_CALL_ORDER = 4;
	public static final int TYPE_GAME_VOUCHER = 5;
	public static final int TYPE_TICKET_ORDER = 6;
	public static final int TYPE_PRA_BAYAR = 7;
	public static final int TYPE_TELCO_VOUCHER = 8;
	public static final int TYPE_PASCA_BAYAR = 9;
	public static final int TYPE_ONLINE_SHOP = 10;
	public static final int TYPE_INSURANCE = 11;
	public static final int TYPE_GIFT_ORDER = 12;
	public static final int TYPE_SUB_DIRECTORY = 13;
	public static final int TYPE_FOOD_ORDER = 14;
	public static final int TYPE_FOOD_DIRECTORY = 15;
	public static final int TYPE_KUPON_PROMO = 16;
	public static final int TYPE_OTHER_PAYMENT = 17;
	public static final int TYPE_SCAN_PAYMENT = 18;
	
	/**
	 * Wire names as they arrive in each entry's "type" field, placed so that each index equals the
	 * matching TYPE_ constant.
	 */
	public static final String[] TYPES = {"", "PAYMENT_GATEWAY", "HEADER", "DIRECTORY", "CALL", "GAME_VOUCHER", "TICKET", "TOPUP_INQUIRY", "TOPUP", "BILL_PAYMENT", "ONLINE_SHOP", "INSURANCE", "GIFT", "LIVE_DIRECTORY", "FOOD", "FOOD_DIRECTORY", "COUPON", "OTHER_PAYMENT", "SCAN_PAYMENT"};
	
	/**
	 * Inserts every entry of array under parent and recurses into directory entries. Keys read
	 * directly with getString are required, such as id, name, caption, description, type and
	 * several data keys in each branch. A missing one throws JSONException, which leaves this call
	 * and every outer recursive call. Entries already inserted stay in the database and the
	 * remaining ones are skipped.
	 */
	public static void parseSubMenu(MSakudb db, long parent, JSONArray array) throws JSONException
	{
		for (int i=0; i<array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			String mid = obj.getString("id");
			String name = obj.getString("name");
			String caption = obj.getString("caption");
			String desc = obj.getString("description");
			String stype = obj.getString("type");
			
			String payment = JSonUtil.getString(obj, "payment", "0");
			
			// Fields a branch does not set stay as empty strings and 0, so stored values are ""
			// rather than null. A type name not found in TYPES leaves type at 0 and falls through
			// to the final else branch.
			int type = 0, action_index = 0;
			String price="", amount="", action="", operator="", discount = "", classjson="", clientkey="", baseprice = "";
			
			// map the type name to its index in TYPES
			for (int t=0; t<TYPES.length; t++)
				if (TYPES[t].equals(stype))
				{
					type = t;
					break;
				}
			// For "TOPUP" the data value is kept unparsed as text in classjson; getMenu later
			// reads it back as a JSONArray of denomination options.
			if (type==TYPE_TELCO_VOUCHER)
			{
				if (obj.has("data"))
				{
					classjson = obj.getString("data");
				}
			} else if (type==TYPE_INSURANCE) {
				if (obj.has("data"))
				{
					JSONObject data = obj.getJSONObject("data");
					action = data.getString("action");
					operator = JSonUtil.getString(data, "operator", "");
					action_index = JSonUtil.getInt(data, "action_index", 0);
					classjson = data.getString("class");
					clientkey = data.getString("client_key");
					discount = data.getString("discount");
					baseprice = JSonUtil.getString(data, "mq", "");
				}
			} else if (type==TYPE_ONLINE_SHOP || type==TYPE_GIFT_ORDER) {
				if (obj.has("data"))
				{
					JSONObject data = obj.getJSONObject("data");
					action = data.getString("action");
					operator = JSonUtil.getString(data, "operator", "");
					action_index = JSonUtil.getInt(data, "action_index", 0);
					classjson = data.getString("class");
					clientkey = data.getString("client_key");
					price = JSonUtil.getString(data, "price", "");
					discount = data.getString("discount");
					baseprice = data.getString("price_base");
					caption = data.getString("destination");
				}
			} else if (type==TYPE_FOOD_ORDER || type==TYPE_KUPON_PROMO) {
				if (obj.has("data"))
				{
					JSONObject data = obj.getJSONObject("data");
					action = data.getString("action");
					operator = JSonUtil.getString(data, "operator", "");
					action_index = JSonUtil.getInt(data, "action_index", 0);
					classjson = data.getString("class");
					clientkey = data.getString("client_key");
					price = JSonUtil.getString(data, "price", "");
					discount = data.getString("discount");
					baseprice = data.getString("price_base");
				}
			} else if (type==TYPE_GAME_VOUCHER || type==TYPE_TICKET_ORDER) {
				if (obj.has("data"))
				{
					JSONObject data = obj.getJSONObject("data");
					action = data.getString("action");
					operator = JSonUtil.getString(data, "operator", "");
					action_index = JSonUtil.getInt(data, "action_index", 0);
					classjson = data.getString("class");
					clientkey = JSonUtil.getString(data, "client_key", "");
					discount = JSonUtil.getString(data, "discount", "");
				}
			} else if (type == TYPE_PRA_BAYAR) {
				if (obj.has("data"))
				{
					JSONObject data = obj.getJSONObject("data");
					action = data.getString("action");
					operator = JSonUtil.getString(data, "operator", "");
					action_index = JSonUtil.getInt(data, "action_index", 0);
					classjson = data.getString("class");
					clientkey = JSonUtil.getString(data, "client_key", "");
					discount = JSonUtil.getString(data, "discount", "");
					amount = JSonUtil.getString(data, "keypad", "0");
				}
			} else if (type == TYPE_PASCA_BAYAR || type == TYPE_OTHER_PAYMENT || type == TYPE_SCAN_PAYMENT) {
				if (obj.has("data"))
				{
					JSONObject data = obj.getJSONObject("data");
					action = data.getString("action");
					operator = JSonUtil.getString(data, "operator", "");
					action_index = JSonUtil.getInt(data, "action_index", 0);
					classjson = JSonUtil.getString(data, "class", "");
					clientkey = JSonUtil.getString(data, "client_key", "");
					// OTHER_PAYMENT defaults keypad to "1", while bill and scan payments default
					// it to "0"; the value is stored in the amount column.
					if (type == TYPE_OTHER_PAYMENT)
						amount = JSonUtil.getString(data, "keypad", "1");
					else amount = JSonUtil.getString(data, "keypad", "0");
				}
			} else if (type == TYPE_FOOD_DIRECTORY) {
				if (obj.has("data"))
				{
					JSONObject data = obj.getJSONObject("data");
					// A food directory carries only its outlet, which is kept in the operator
					// column.
					operator = data.getString("outlet");
				}
			} else {
				// Remaining types, including directories and unrecognised names, take amount,
				// price, operator and client_key from the entry itself rather than from data.
				amount = JSonUtil.getString(obj, "amount", "");
				price = JSonUtil.getString(obj, "price", "");
				operator = JSonUtil.getString(obj, "operator", "");
				clientkey = JSonUtil.getString(obj, "client_key", "");
				// Directory types are excluded because their data is the array of children, which
				// getJSONObject would reject. For other types data holds either an action with its
				// index, or a number that is stored as the action.
				if (type != TYPE_LIST_DIRECTORY && type != TYPE_PROMO_DIRECTORY && type != TYPE_SUB_DIRECTORY && obj.has("data"))
				{
					JSONObject data = obj.getJSONObject("data");
					if (data.has("action"))
					{
						action = data.getString("action");
						action_index = JSonUtil.getInt(data, "action_index", 0);
					} else if (data.has("number")) {
						action = data.getString("number");
					} 
				}
				
				if (type == TYPE_SUB_DIRECTORY)
				{
					// A live directory stores expired_submenu in the action_index column, using
					// 600 when the key is absent.
					action_index = JSonUtil.getInt(obj, "expired_submenu", 600);
				}
			}
			
			System.out.println("CheckRegistration.parseSubMenu():"+parent+","+name+","+stype+","+type+","+mid);
			// The returned row id is the parent passed to the recursive call below, which links
			// the children to this row.
			long id = db.insertMenu(parent, mid, name, caption, desc, type, operator, amount, price, action, action_index, classjson, clientkey, baseprice, discount, payment);
			
			// directory types carry their children in "data"
			if (type == TYPE_LIST_DIRECTORY || type == TYPE_PROMO_DIRECTORY || type == TYPE_SUB_DIRECTORY)
			{
				if (obj.has("data"))
					parseSubMenu(db, id, obj.getJSONArray("data"));
			}
		}
	}
	
	/**
	 * Top-level entries are stored with parent 0.
	 */
	public static void parseMenuJSon(MSakudb db, JSONArray arraybanners) throws JSONException {
		parseSubMenu(db, 0, arraybanners);
	}
	
	/**
	 * Builds a Menu from the current cursor row. Columns 0 to 17 must arrive in exactly this order
	 * from the MSakudb queries used here. For a TOPUP row the classjson text is expanded into
	 * submenu entries: each array element becomes a Menu whose id is its array position, with
	 * parent set to this row's id and type 0. name, operator, action, action_index, denom (stored
	 * in classjson) and client_key are copied over. If the text is not a JSON array, or an element
	 * lacks a required key, submenu becomes null instead of a partial list. For other types
	 * submenu stays the empty list created by Menu(0).
	 */
	public static Menu getMenu(Cursor c) {
		Menu m = new Menu(0);
		m.id = c.getLong(0);
		m.flag = c.getInt(1);
		m.mid = c.getString(2);
		m.name = c.getString(3);
		m.type = c.getInt(4);
		m.operator = c.getString(5);
		m.amount = c.getString(6);
		m.price = c.getString(7);
		m.action = c.getString(8);
		m.action_index = c.getInt(9);
		m.desc = c.getString(10);
		m.caption = c.getString(11);
		m.classjson = c.getString(12);
		m.clientkey = c.getString(13);
		m.parent = c.getLong(14);
		m.baseprice = c.getString(15);
		m.discount = c.getString(16);
		m.payment = c.getString(17);
		if (m.type == TYPE_TELCO_VOUCHER)
		{
			try {
				JSONArray data = new JSONArray(m.classjson);
				m.submenu = new ArrayList<Menu>(data.length());
				for (int opt=0; opt<data.length(); opt++) {
					JSONObject obj = data.getJSONObject(opt);
					Menu mopt = new Menu(0);
					m.submenu.add(mopt);
					mopt.parent = m.id;
					mopt.id = opt;
					mopt.flag = 0;
					mopt.mid = "";
					mopt.name = obj.getString("name");
					mopt.type = 0;
					mopt.operator = JSonUtil.getString(obj, "operator", "");
					mopt.amount = "";
					mopt.price = "";
					mopt.action = obj.getString("action");
					mopt.action_index = JSonUtil.getInt(obj, "action_index", 0);
					mopt.desc = "";
					mopt.caption = "";
					mopt.classjson = obj.getString("denom");
					mopt.clientkey = obj.getString("client_key");
					mopt.baseprice = "";
					mopt.discount = "";
					mopt.payment = "";
				}
			} catch (JSONException e) {
				m.submenu = null;
			}
		}
		return m;
	}
	
	/**
	 * Returns the children of the first PROMO_DIRECTORY row, or an empty list when there is none.
	 * The cursor is closed on both paths.
	 */
	public static ArrayList<Menu> getMenusHeader(MSakudb db) {
		ArrayList<Menu> menus = new ArrayList<Menu>();
		// Column 0 of the first matching row is used as the directory's id; any further matching
		// rows are ignored.
		Cursor c = db.getMenuId(TYPE_PROMO_DIRECTORY);
		if (c.moveToNext())
		{
			long parent = c.getLong(0);
			c.close();
			menus = new ArrayList<Menu>();
			c = db.queryMenuList(parent);
			while (c.moveToNext())
				menus.add(MenuParser.getMenu(c));
			c.close();
		} else c.close();
		return menus;
	}
	
	/**
	 * Returns the rows under parent in query order, leaving out pending-payment and
	 * promo-directory rows; an empty cursor gives an empty list.
	 */
	public static ArrayList<Menu> getMenusList(MSakudb db, long parent) {
		Cursor c = db.queryMenuList(parent);
		ArrayList<Menu> menus = new ArrayList<Menu>();
		while (c.moveToNext()) {
			Menu menu = MenuParser.getMenu(c);
			if (menu.type != TYPE_PENDING_PAYMENT && menu.type != TYPE_PROMO_DIRECTORY)
			{
				menus.add(menu);
			}
		}
		c.close();
		return menus;
	}
	
	
	/**
	 * Same filter as getMenusList, but rows are selected by queryMenuByMid with a mid string.
	 */
	public static ArrayList<Menu> getMenusListMid(MSakudb db, String parent) {
		Cursor c = db.queryMenuByMid(parent);
		ArrayList<Menu> menus = new ArrayList<Menu>();
		while (c.moveToNext())
		{
			Menu menu = MenuParser.getMenu(c);
			if (menu.type != TYPE_PENDING_PAYMENT && menu.type != TYPE_PROMO_DIRECTORY)
			{
				menus.add(menu);
			}
		}
		c.close();
		return menus;
	}
	
	/**
	 * In-memory form of one stored menu row. submenu holds the TOPUP options built by getMenu, or
	 * the children restored from a Parcel.
	 */
	public static class Menu implements Parcelable
	{
		public long id;
		public int flag;
		public String mid;
		public int type;
		public String name;
		public String desc;
		public String amount;
		public String operator;
		public String price, discount, baseprice, payment;
		public String action;
		public int action_index;
		public String caption;
		public String classjson;
		public String clientkey;
		/**
		 * Package-private, and null after a failed TOPUP parse; writeToParcel writes a count of 0
		 * in that case.
		 */
		ArrayList<Menu> submenu;
		public long parent;
		
		/**
		 * length is only the initial capacity; the list starts empty.
		 */
		public Menu(int length)
		{
			submenu  = new ArrayList<Menu>(length);
		}

		/**
		 * Reads fields in the exact order writeToParcel writes them. It then reads the child count
		 * and that many nested Menus, recursively, from the same Parcel. A null submenu, written
		 * as count 0, comes back as an empty list rather than null.
		 */
		public Menu(Parcel in) {
			id = in.readLong();
			// type travels as a single byte, which is enough for every TYPE_ value from 0 to 18.
			type = in.readByte();
			flag = in.readInt();
			mid = in.readString();
			name = in.readString();
			operator = in.readString();
			amount = in.readString();
			price = in.readString();
			action = in.readString();
			action_index = in.readInt();
			desc = in.readString();
			caption = in.readString();
			classjson = in.readString();
			clientkey = in.readString();
			baseprice = in.readString();
			discount = in.readString();
			payment = in.readString();
			int len = in.readInt();
			submenu = new ArrayList<Menu>(len != 0 ? len : 1);
			while (len > 0)
			{
				submenu.add(new Menu(in));
				len--;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(id);
			dest.writeByte((byte)type);
			dest.writeInt(flag);
			dest.writeString(mid);
			dest.writeString(name);
			dest.writeString(operator);
			dest.writeString(amount);
			dest.writeString(price);
			dest.writeString(action);
			dest.writeInt(action_index);
			dest.writeString(desc);
			dest.writeString(caption);
			dest.writeString(classjson);
			dest.writeString(clientkey);
			dest.writeString(baseprice);
			dest.writeString(discount);
			dest.writeString(payment);
			// Children are written inline after the count, depth-first, matching the recursive
			// read in Menu(Parcel).
			dest.writeInt(submenu != null ? submenu.size() : 0);
			if (submenu != null)
				for (Menu c : submenu)
					c.writeToParcel(dest, flags);
		}
		
		public static final Parcelable.Creator<Menu> CREATOR = new Parcelable.Creator<Menu>()
				{

					@Override
					public Menu createFromParcel(Parcel source) {
						return new Menu(source);
					}

					@Override
					public Menu[] newArray(int size) {
						return new Menu[size];
					}
			
				};
	}
}
