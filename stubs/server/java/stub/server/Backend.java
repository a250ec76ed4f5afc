// Backend stand-in: the app's JSON API, card token, T-Cash, chat HTTP and image URLs, answered from in-memory state.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

@SuppressWarnings("unchecked")
public class Backend implements HttpHandler {
	/** The key the app decodes the login token with (IxviLinApp.KEY). */
	static final String KEY = System.getProperty("ixvilin.tokenkey", "YOUR_TOKEN_KEY_HERE");
	/** The page prefix WebBrowser waits for after 3-D Secure. */
	static final String CALLBACK = "https://api.sandbox.veritrans.co.id/v2/token/callback/";

	public final String xmppHost = System.getProperty("ixvilin.xmpp.host", "localhost");
	public final int xmppPort = Integer.getInteger("ixvilin.xmpp.port", 5222);
	final String prosody = System.getProperty("ixvilin.prosody", "stubs/xmpp/prosody.cfg.lua");

	/** Session lifetime in seconds, sent as expired_session. */
	public int sessionSeconds = 1800;
	/** PROPERTIES answers 152 below minAppCode and 151 below latestAppCode. */
	public int minAppCode, latestAppCode;
	/** The token URL handed out at login asks for 3-D Secure. */
	public boolean secure3d;
	/** The last code "sent" (by mail or SMS) to an email, a phone or an e-cash user id. */
	public final Map<String, String> sent = new ConcurrentHashMap<String, String>();
	public final List<User> users = new ArrayList<User>();
	/** CS_EMAIL, MEMBER and LOG requests as received. */
	public final List<JSONObject> outbox = new ArrayList<JSONObject>();
	public final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
	public final Map<String, JSONObject> ecash = new HashMap<String, JSONObject>();

	final JSONObject data;
	final Map<String, JSONObject> menus = new LinkedHashMap<String, JSONObject>();
	final String menuHash;
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, Long> cardTokens = new HashMap<String, Long>();
	final Map<String, Order> tcash = new HashMap<String, Order>();
	final Map<String, Long> codeTime = new HashMap<String, Long>();
	final Random rnd = new Random();
	HttpServer server;
	/** Numbers orders and XMPP accounts ("u" + seq), apart from those of a stand-in started earlier. */
	int seq = (int) (System.currentTimeMillis() / 1000 % 100000) * 100;

	public static class User {
		public String email = "", phone = "", first = "", last = "", idcard = "", gender = "", birthdate = "";
		public String address1 = "", zip1 = "", address2 = "", zip2 = "", password = "", code = "", reset = "";
		public String hash, node, xmppPassword, token, nick = "", member = "";
		public boolean verified;
		public long wallet, updated = System.currentTimeMillis();
		public final Map<String, String> cards = new LinkedHashMap<String, String>(), ecash = new LinkedHashMap<String, String>();
		public final Map<String, Order> carts = new LinkedHashMap<String, Order>(), orders = new HashMap<String, Order>();
		public final List<Order> coupons = new ArrayList<Order>();
		public final List<JSONObject> history = new ArrayList<JSONObject>();

		public String name() {
			return nick.length() > 0 ? nick : (first + " " + last).trim();
		}
	}

	public static class Order {
		public String trxid, type = "", operator = "", customerid = "", customer = "", name = "", merchant = "", group = "";
		public String amount = "", skuid = "", clientKey = "", period = "", actionIndex = "1", info = "";
		public long total, due;
		public int quantity = 1;
		public boolean paid;
		public final JSONArray items = new JSONArray();
		final long created = System.currentTimeMillis();
		User user;
		JSONObject product;
	}

	static class Session {
		User user;
		long used = System.currentTimeMillis();
	}

	static class Fail extends RuntimeException {
		final int ec;

		Fail(int ec, String info) {
			super(info);
			this.ec = ec;
		}
	}

	record Product(JSONObject node, JSONObject data) {
	}

	public Backend() throws IOException {
		try (InputStreamReader in = new InputStreamReader(Backend.class.getResourceAsStream("/backend.json"), StandardCharsets.UTF_8)) {
			data = (JSONObject) new JSONParser().parse(in);
		} catch (org.json.simple.parser.ParseException e) {
			throw new IOException(e);
		}
		index((JSONArray) data.get("menus"));
		for (JSONObject n : menus.values())
			if (n.get("_ref") != null)
				for (Map.Entry<Object, Object> e : ((Map<Object, Object>) menus.get(n.get("_ref"))).entrySet())
					n.putIfAbsent(e.getKey(), e.getValue());
		menuHash = sha1(((JSONArray) data.get("menus")).toJSONString());
		for (Object o : (JSONArray) data.get("ecash"))
			ecash.put(s(((JSONObject) o).get("userid")), (JSONObject) o);
	}

	void index(JSONArray list) {
		for (Object o : list) {
			JSONObject n = (JSONObject) o;
			menus.put(s(n.get("id")), n);
			if (n.get("data") instanceof JSONArray && !"TOPUP".equals(n.get("type")))
				index((JSONArray) n.get("data"));
			if (n.get("_outlets") != null)
				for (Object ot : (JSONArray) n.get("_outlets"))
					index((JSONArray) ((JSONObject) ot).get("data"));
		}
	}

	public static Backend start(int port) throws IOException {
		Backend b = new Backend();
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b);
		b.server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		b.server.start();
		return b;
	}

	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in listening on http://127.0.0.1:" + b.port() + "/ (-Dixvilin.url=" + b.url() + " -Dixvilin.chat=" + b.chatUrl() + ")");
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return chatUrl() + "/v3/request.php";
	}

	public String chatUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** The newest account registered under this email. */
	public synchronized User user(String email) {
		List<User> l = byEmail(email);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath(), base = "http://" + x.getRequestHeaders().getFirst("Host");
			Map<String, String> q = form(x.getRequestURI().getRawQuery());
			String type = s(x.getRequestHeaders().getFirst("Content-Type"));
			String body = new String(x.getRequestBody().readAllBytes(), type.toLowerCase().contains("iso-8859-1") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
			if (path.endsWith(".jpg") || path.endsWith(".png") || path.startsWith("/img")) {
				send(x, 200, "image/png", png(path + x.getRequestURI().getRawQuery()));
			} else if (path.startsWith("/token")) {
				send(x, 200, "application/json", json(token(q, base)));
			} else if (path.startsWith("/3ds")) {
				// The page asks for nothing and forwards to the Veritrans callback after one
				// second, so every 3-D Secure check here passes, while a real 3-D Secure page
				// makes the cardholder authenticate first.
				String to = CALLBACK + q.get("token_id");
				send(x, 200, "text/html", ("<html><head><meta http-equiv=\"refresh\" content=\"1;url=" + to + "\"></head><body>3-D Secure <a href=\""
						+ to + "\">OK</a></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/tcash")) {
				q.putAll(form(body));
				tcash(x, path, q, base);
			} else if (path.startsWith("/rp/")) {
				if (body.startsWith("{"))
					for (Map.Entry<Object, Object> e : ((Map<Object, Object>) new JSONParser().parse(body)).entrySet())
						q.put(s(e.getKey()), s(e.getValue()));
				else
					q.putAll(form(body));
				send(x, 200, "application/json", json(chat(path.substring(path.lastIndexOf('/') + 1), q)));
			} else {
				send(x, 200, "application/json", json(api((JSONObject) new JSONParser().parse(body), base)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	synchronized JSONObject api(JSONObject r, String base) {
		String action = s(r.get("action")), idx = s(r.get("action_index"));
		try {
			if (action.equals("PROPERTIES"))
				return properties(r, idx, base);
			if (action.equals("SUB_MENU"))
				return subMenu(r);
			if (action.equals("STREET"))
				return street(r);
			if (action.equals("LOG")) {
				outbox.add(r);
				return ok("");
			}
			User u = null;
			if (!action.equals("AUTH") || Set.of("1", "2", "4", "5").contains(idx)) {
				Session s = sessions.get(s(r.get("session")));
				if (s == null || s.user == null || System.currentTimeMillis() - s.used > sessionSeconds * 1000L)
					return err(107, "Sesi Anda telah berakhir, silakan login kembali");
				s.used = System.currentTimeMillis();
				u = s.user;
			}
			switch (action) {
			case "AUTH":
				return auth(r, idx, u, base);
			case "CARD":
				return card(r, idx, u);
			case "ECASH":
				return ecash(r, idx, u);
			case "INQUIRY":
				return inquiry(r, u);
			case "SUBMIT":
				return submit(r, u, base);
			case "CART":
			case "REDEEM":
				return cart(r, action, idx, u, base);
			case "STATUS":
				if (u.history.isEmpty())
					return err(103, "Belum ada transaksi");
				return put(ok(""), "cart", list(u.history));
			case "WALLET":
				return put(put(ok(""), "account", obj("balance", u.wallet)), "operator", data.get("wallet"));
			case "CS_EMAIL":
				outbox.add(r);
				return ok("Pesan Anda telah dikirim ke layanan pelanggan");
			case "MEMBER":
				outbox.add(r);
				u.member = f(r, "extra", "phone");
				return ok("Pendaftaran member berhasil");
			default:
				return err(103, "Permintaan tidak dikenal: " + action);
			}
		} catch (Fail e) {
			return err(e.ec, e.getMessage());
		}
	}

	JSONObject properties(JSONObject r, String idx, String base) {
		devices.put(f(r, "handset_id"), r);
		if (!idx.equals("0"))
			return ok("");
		int code = (int) num(r.get("app_code"));
		JSONObject o = code < minAppCode ? err(152, "Versi aplikasi ini tidak didukung lagi, silakan perbarui")
				: code < latestAppCode ? err(151, "Versi baru tersedia") : ok("");
		put(o, "session", newSession(null));
		put(o, "hash_menu", menuHash);
		put(o, "expired_session", sessionSeconds);
		put(o, "image_url", base + "/img");
		return put(o, "extra", obj("about", data.get("about"), "callcenter", data.get("callcenter"), "useragent", "IXVILIN (1.0)"));
	}

	JSONObject subMenu(JSONObject r) {
		JSONObject n = menus.get(f(r, "parent_id"));
		if (n == null)
			return err(103, "Menu tidak ditemukan");
		JSONObject m = (JSONObject) clean(n);
		if (n.get("_outlets") != null) {
			JSONArray food = new JSONArray();
			for (Object ot : (JSONArray) n.get("_outlets"))
				if (f(r, "outlet_id").equals(((JSONObject) ot).get("ot_id")))
					food = (JSONArray) clean(((JSONObject) ot).get("data"));
			m.put("data", food);
		} else if (!(m.get("data") instanceof JSONArray)) {
			m.put("data", new JSONArray());
		}
		JSONArray l = list(Arrays.asList(m));
		return put(put(ok(""), "menus", l), "hash", sha1(l.toJSONString()));
	}

	JSONObject street(JSONObject r) {
		JSONObject n = menus.get(f(r, "parent_id"));
		if (n == null || n.get("_outlets") == null)
			return err(103, "Lokasi tidak ditemukan");
		JSONArray streets = new JSONArray();
		for (Object ot : (JSONArray) n.get("_outlets"))
			for (Object st : (JSONArray) ((JSONObject) ot).get("streets")) {
				JSONObject s = (JSONObject) clean(st);
				s.put("st_id", s.get("id"));
				s.put("ot_id", ((JSONObject) ot).get("ot_id"));
				streets.add(s);
			}
		return put(ok(""), "streets", streets);
	}

	JSONObject auth(JSONObject r, String idx, User u, String base) {
		String email = f(r, "email"), cur = f(r, "password", "current"), n1 = f(r, "password", "new1"), n2 = f(r, "password", "new2");
		List<User> l = byEmail(email);
		switch (idx) {
		case "0":
			if (email.isEmpty() || f(r, "phone").isEmpty() || n1.isEmpty())
				return err(101, "Data pendaftaran belum lengkap");
			for (User o : l)
				if (o.phone.equals(f(r, "phone")))
					return err(105, "Email " + email + " sudah terdaftar");
			u = new User();
			u.email = email;
			profile(u, r);
			u.password = n1;
			u.node = "u" + (++seq);
			u.hash = sha1(u.node + email).substring(0, 12);
			u.xmppPassword = hex(6);
			u.token = xmppToken(u);
			u.code = code(email);
			users.add(u);
			xmppAccount(u);
			return tokenUrls(put(ok("Kode verifikasi telah dikirim ke " + email), "session", newSession(u)), base);
		case "9":
			for (User o : l)
				if (!o.verified)
					o.code = code(email);
			return l.isEmpty() ? err(103, "Email " + email + " tidak terdaftar") : ok("Kode verifikasi telah dikirim ke " + email);
		case "10":
			for (User o : l)
				if (o.code.length() > 0 && o.code.equals(cur)) {
					o.verified = true;
					o.code = "";
					return ok("Akun Anda telah aktif");
				}
			return err(101, "Kode verifikasi salah");
		case "33":
		case "8":
			l = pick(l, r);
			if (l.isEmpty())
				return err(103, "Email " + email + " tidak terdaftar");
			if (l.size() > 1) {
				JSONArray rows = new JSONArray();
				for (User o : l)
					rows.add(obj("hash", o.hash, "phone", o.phone));
				return put(err(158, "Pilih akun Anda"), "matchrow", rows);
			}
			u = l.get(0);
			if (idx.equals("8")) {
				u.reset = code(email);
				return ok("Kode reset password telah dikirim ke " + email);
			}
			if (!u.password.equals(cur))
				return err(114, "Password salah");
			return login(u.verified ? ok("") : err(156, "Akun belum diverifikasi, masukkan kode yang dikirim ke " + email), u, base);
		case "7":
			for (User o : l)
				if (o.reset.length() > 0 && o.reset.equals(cur)) {
					if (n1.isEmpty() || !n1.equals(n2))
						return err(114, "Password baru tidak sama");
					o.password = n1;
					o.reset = "";
					return ok("Password Anda telah diubah");
				}
			return err(101, "Kode reset salah");
		case "1":
			profile(u, r);
			if (email.length() > 0)
				u.email = email;
			return ok("Data Anda telah disimpan");
		case "2":
			if (!u.password.equals(cur))
				return err(114, "Password lama salah");
			if (n1.isEmpty() || !n1.equals(n2))
				return err(114, "Password baru tidak sama");
			u.password = n1;
			for (Object c : (JSONArray) r.get("cards"))
				u.cards.replace(s(((JSONObject) c).get("hash")), s(((JSONObject) c).get("card")));
			sessions.remove(f(r, "session"));
			return put(ok("Password Anda telah diubah"), "session", newSession(u));
		case "4":
			sessions.remove(f(r, "session"));
			return ok("");
		case "5":
			if (!u.password.equals(cur))
				return err(114, "Password salah");
			users.remove(u);
			for (Session s : sessions.values())
				if (s.user == u)
					s.user = null;
			return ok("Akun Anda telah dihapus");
		default:
			return err(103, "Permintaan tidak dikenal");
		}
	}

	void profile(User u, JSONObject r) {
		String[] v = { f(r, "phone"), f(r, "name", "first"), f(r, "name", "last"), f(r, f(r, "idcard").isEmpty() ? "userid" : "idcard"), f(r, "gender"), f(r, "birthdate"),
				f(r, "address1"), f(r, "zip_code1"), f(r, "address2"), f(r, "zip_code2") };
		String[] old = { u.phone, u.first, u.last, u.idcard, u.gender, u.birthdate, u.address1, u.zip1, u.address2, u.zip2 };
		for (int i = 0; i < v.length; i++)
			if (v[i].isEmpty())
				v[i] = old[i];
		u.phone = v[0]; u.first = v[1]; u.last = v[2]; u.idcard = v[3]; u.gender = v[4]; u.birthdate = v[5];
		u.address1 = v[6]; u.zip1 = v[7]; u.address2 = v[8]; u.zip2 = v[9];
		u.updated = System.currentTimeMillis();
	}

	List<User> pick(List<User> l, JSONObject r) {
		String hash = f(r, "accountsync", "hash");
		List<User> p = new ArrayList<User>();
		for (User o : l)
			if (hash.isEmpty() || hash.equals(o.hash))
				p.add(o);
		return p;
	}

	JSONObject login(JSONObject o, User u, String base) {
		put(o, "session", newSession(u));
		put(o, "cart", obj("count", u.carts.size()));
		put(o, "biodata", obj("email", u.email, "phone", u.phone, "idcard", u.idcard, "gender", u.gender, "birthdate", u.birthdate,
				"name", obj("first", u.first, "last", u.last), "address1", u.address1, "address2", u.address2, "zip_code1", u.zip1, "zip_code2", u.zip2));
		put(o, "token", u.token);
		put(o, "ip", xmppHost);
		put(o, "port", xmppPort);
		put(o, "whitelist_user", ((JSONArray) data.get("whitelist_user")).toJSONString());
		put(o, "ecash", rows(u.ecash));
		put(o, "cards", rows(u.cards));
		return tokenUrls(o, base);
	}

	JSONObject tokenUrls(JSONObject o, String base) {
		put(o, "token_url", base + "/token?secure=" + secure3d);
		return put(o, "token_url_tcash", base + "/tcash/token?");
	}

	JSONObject card(JSONObject r, String idx, User u) {
		if (!u.password.equals(f(r, "password", "current")))
			return err(114, "Password salah");
		String hash = f(r, "hash"), cc = f(r, "card", "cc");
		if (idx.equals("0")) {
			String[] c = decryptCC(cc);
			if (c == null || !luhn(c[0]))
				return err(101, "Data kartu tidak valid");
			hash = sha1(u.node + cc).substring(0, 16);
			u.cards.put(hash, cc);
			return put(ok("Kartu Anda telah terdaftar"), "hash", hash);
		}
		if (hash.isEmpty())
			u.cards.clear();
		else if (u.cards.remove(hash) == null)
			return err(103, "Kartu tidak ditemukan");
		return ok("Kartu Anda telah dihapus");
	}

	JSONObject ecash(JSONObject r, String idx, User u) {
		String id = f(r, "userid"), pw = f(r, "password", "current");
		JSONObject acc = ecash.get(id);
		String hash = null;
		for (Map.Entry<String, String> e : u.ecash.entrySet())
			if (e.getValue().equals(id))
				hash = e.getKey();
		switch (idx) {
		case "0":
		case "1":
			if (acc == null)
				return err(101, "User ID e-cash tidak dikenal");
			if (idx.equals("1") && f(r, "password", "new1").isEmpty()) {
				code(id);
				return ok("Kode OTP telah dikirim ulang ke " + id);
			}
			if (!pw.equals(acc.get("password")))
				return err(101, "Password e-cash salah");
			if (idx.equals("0")) {
				code(id);
				return ok("Kode OTP telah dikirim ke " + id);
			}
			if (sent.remove(id) == null)
				return err(101, "Kode OTP belum dikirim");
			if (hash == null)
				u.ecash.put(sha1(u.node + id).substring(0, 16), id);
			return put(put(ok("e-cash Anda telah terhubung"), "ecash", rows(u.ecash)), "account", obj("balance", acc.get("balance")));
		case "3":
			return hash == null ? err(157, "e-cash belum terhubung") : put(ok(""), "account", obj("balance", acc.get("balance")));
		case "4":
			if (hash == null)
				return err(157, "e-cash belum terhubung");
			u.ecash.remove(hash);
			return ok("e-cash Anda telah diputus");
		default:
			return err(103, "Permintaan tidak dikenal");
		}
	}

	JSONObject inquiry(JSONObject r, User u) {
		Order o = order(u, r);
		u.orders.put(o.trxid, o);
		JSONObject res = put(put(ok(o.info), "order", obj("trxid", o.trxid, "price_final", String.valueOf(o.total), "client_key", o.clientKey)),
				"voucher_code", vouchers(o.total));
		return o.type.equals("GIFT") ? put(res, "recurring_mode", obj("mode", data.get("recurring_mode"))) : res;
	}

	/** Prices the product of an INQUIRY, SUBMIT or CART request from the menu data. */
	Order order(User u, JSONObject r) {
		Order o = new Order();
		o.user = u;
		o.trxid = new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + (++seq);
		o.type = f(r, "type");
		o.operator = f(r, "operator");
		o.customerid = f(r, "customerid");
		o.amount = f(r, "amount");
		o.skuid = f(r, "skuid");
		o.quantity = Math.max(1, (int) num(r.get("quantity")));
		o.actionIndex = f(r, "action_index");
		o.customer = u.name();
		List<Product> ps = products(o.type, o.operator.isEmpty() ? operatorOf(o.type, o.customerid) : o.operator);
		Product p = ps.isEmpty() ? null : ps.get(0);
		JSONObject entry = null, bill = null;
		for (Product c : ps)
			for (Object e : classes(c))
				if (entry == null && (o.skuid.isEmpty() ? o.amount.equals(s(((JSONObject) e).get("amount"))) : o.skuid.equals(((JSONObject) e).get("skuid")))) {
					p = c;
					entry = (JSONObject) e;
				}
		if (p != null) {
			o.product = p.data();
			o.name = (p.node().get("name") + " " + (p.data() != p.node() ? s(p.data().get("name")) : "")).trim();
			o.merchant = p.node().get("_merchant") != null ? s(p.node().get("_merchant")) : o.name;
			o.clientKey = s(p.data().get("client_key"));
			if (!classes(p).isEmpty() && entry == null)
				throw new Fail(103, "Produk atau nominal tidak tersedia");
			JSONObject bills = (JSONObject) p.node().get("_bills");
			if (bills != null && (bill = (JSONObject) bills.get(o.customerid)) == null)
				throw new Fail(103, "Nomor pelanggan " + o.customerid + " tidak ditemukan");
		}
		if (entry != null) {
			o.total = num(entry.get("price")) * o.quantity;
			String label = s(entry.get(entry.get("name") != null ? "name" : entry.get("denom") != null ? "denom" : "amount"));
			o.name = o.name.equals(label) ? label : (o.name + " " + label).trim();
		} else if (bill != null && bill.get("amount") != null) {
			o.total = num(bill.get("amount"));
			o.period = s(bill.get("period"));
		} else if (num(o.amount) > 0 && o.customerid.length() > 0) {
			o.total = num(o.amount) * o.quantity;
		} else if (cardTokens.get(f(r, "card", "token")) != null && o.customerid.length() > 0) {
			o.total = cardTokens.get(f(r, "card", "token")); // a bill the chat bot posted (#m-pay): the amount charged
		} else {
			throw new Fail(103, "Produk tidak ditemukan");
		}
		if (bill != null)
			o.customer = s(bill.get("name"));
		o.info = "Nama: " + o.customer + "<br>ID pelanggan: " + o.customerid + "<br>Produk: " + o.name
				+ (o.period.isEmpty() ? "" : "<br>Periode: " + o.period) + "<br>Total: " + rupiah(o.total);
		return o;
	}

	/** The operator whose number prefixes the phone has (a top-up from the chat bot names none). */
	String operatorOf(String type, String phone) {
		for (JSONObject n : menus.values())
			if (type.equals(n.get("type")) && n.get("data") instanceof JSONArray)
				for (Object d : (JSONArray) n.get("data"))
					for (Object p : ((JSONObject) d).get("prefix") instanceof JSONArray ? (JSONArray) ((JSONObject) d).get("prefix") : new JSONArray())
						if (phone.startsWith(s(p)))
							return s(((JSONObject) d).get("operator"));
		return "";
	}

	/** The products of this type whose operator starts the request's operator, the longest operator first. */
	List<Product> products(String type, String op) {
		JSONObject w = (JSONObject) data.get("wallet");
		List<Product> l = new ArrayList<Product>();
		if (type.equals(w.get("type")))
			l.add(new Product(w, w));
		for (JSONObject n : menus.values())
			if (type.equals(n.get("type")) && n.get("data") != null)
				for (Object d : n.get("data") instanceof JSONArray ? (JSONArray) n.get("data") : Arrays.asList(n.get("data"))) {
					String nop = s(((JSONObject) d).get("operator"));
					if (nop.length() > 0 && op.startsWith(nop))
						l.add(new Product(n, (JSONObject) d));
				}
		l.sort((a, b) -> s(b.data().get("operator")).length() - s(a.data().get("operator")).length());
		return l;
	}

	JSONArray classes(Product p) {
		JSONArray c = (JSONArray) p.data().get(p.data().get("denom") != null ? "denom" : "class");
		JSONArray flat = new JSONArray();
		for (Object o : c == null ? new JSONArray() : c)
			if (((JSONObject) o).get("sub_class") != null)
				flat.addAll((JSONArray) ((JSONObject) o).get("sub_class"));
			else
				flat.add(o);
		return flat;
	}

	JSONObject vouchers(long price) {
		JSONObject v = obj("creditcard", new JSONArray(), "wallet", new JSONArray());
		for (Object o : (JSONArray) data.get("vouchers")) {
			JSONObject d = (JSONObject) o;
			((JSONArray) v.get(d.get("via"))).add(obj("code", d.get("code"), "voucher_info", d.get("voucher_info"),
					"price_final", String.valueOf(price * (100 - num(d.get("percent"))) / 100)));
		}
		return v;
	}

	JSONObject submit(JSONObject r, User u, String base) {
		String trxid = f(r, "trxid"), idx = f(r, "action_index"), hash = f(r, "card", "hash");
		Order o = trxid.isEmpty() ? order(u, r) : u.orders.get(trxid);
		if (o == null)
			return err(103, "Transaksi " + trxid + " tidak ditemukan");
		if (o.paid)
			return err(104, "Transaksi " + trxid + " sudah dibayar");
		u.orders.put(o.trxid, o);
		long due = o.total;
		// a voucher charges the price_final that the inquiry quoted for it (vouchers(o.total))
		JSONObject voucher = null;
		for (Object v : (JSONArray) data.get("vouchers"))
			if (f(r, "voucher_code").equals(((JSONObject) v).get("code")))
				voucher = (JSONObject) v;
		if (voucher != null)
			due = due * (100 - num(voucher.get("percent"))) / 100;
		else if (o.product != null && o.product.get("destination") != null)
			for (Object d : (JSONArray) o.product.get("destination"))
				if (f(r, "destinationid").equals(((JSONObject) d).get("id")))
					due += num(((JSONObject) d).get("fee"));
		JSONObject receipt = obj("trxid", o.trxid, "type", o.name, "paid_to", o.customerid.isEmpty() ? u.phone : o.customerid,
				"share_msg", "Saya baru saja membayar " + o.name + " dengan m-saku");
		if (due > 0 && idx.equals("2")) {
			String t = hex(8);
			o.due = due;
			tcash.put(t, o);
			String td = obj("trxid", o.trxid, "amount", due).toJSONString();
			return put(put(ok("Masukkan kode OTP T-Cash"),
					"token_data", Base64.getEncoder().encodeToString(td.getBytes(StandardCharsets.UTF_8))), "order", receipt);
		}
		if (due > 0 && idx.equals("3")) {
			JSONObject acc = ecash.get(u.ecash.get(hash));
			long balance = acc != null ? num(acc.get("balance")) : u.wallet;
			if (balance < due)
				return err(138, "Saldo " + (acc != null ? "e-cash" : "m-saku") + " Anda tidak cukup");
			if (acc != null)
				acc.put("balance", balance - due);
			else
				u.wallet -= due;
		} else if (due > 0) {
			if (!u.cards.containsKey(hash))
				return err(103, "Kartu tidak terdaftar");
			if (cardTokens.remove(f(r, "card", "token")) == null)
				return err(3, "Token kartu tidak valid");
		}
		pay(o, due);
		return put(ok("Pembayaran berhasil"), "order", receipt);
	}

	void pay(Order o, long due) {
		User u = o.user;
		o.paid = true;
		o.due = due;
		if (o.type.equals(((JSONObject) data.get("wallet")).get("type")))
			u.wallet += num(o.amount);
		u.carts.values().remove(o);
		u.coupons.remove(o);
		SimpleDateFormat d = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
		String token = o.type.equals("TOPUP_INQUIRY") ? String.format("%020d", Long.parseLong(sha1(o.trxid).substring(0, 15), 16)) : "";
		u.history.add(0, obj("title", o.name, "info", "Sukses", "request_date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.created)),
				"trxid", o.trxid, "paid_to", o.customerid.isEmpty() ? u.phone : o.customerid, "paid_name", o.customer, "paid_priode", o.period,
				"quantity", String.valueOf(o.quantity), "total", String.valueOf(due), "process_date", d.format(new Date()), "paid_token", token,
				"screen", "", "denom", num(o.amount) > 0 ? o.amount : String.valueOf(o.total)));
	}

	JSONObject cart(JSONObject r, String action, String idx, User u, String base) {
		boolean redeem = action.equals("REDEEM");
		String group = f(r, "groupcart");
		Order g = redeem ? null : u.carts.get(group);
		for (Order c : redeem ? u.coupons : List.<Order>of())
			if (c.group.equals(group) || c.trxid.equals(f(r, "trxid")))
				g = c;
		if (idx.equals("0") || idx.equals("3")) {
			List<Order> l = idx.equals("3") ? (g == null ? List.<Order>of() : List.of(g)) : redeem ? u.coupons : new ArrayList<Order>(u.carts.values());
			if (l.isEmpty())
				return err(103, redeem ? "Anda belum memiliki kupon" : "Keranjang belanja Anda kosong");
			JSONArray carts = new JSONArray();
			for (Order c : l)
				carts.add(cartJson(c, base));
			return put(ok(""), "carts", carts);
		}
		if (idx.equals("2") && !redeem) {
			if (g == null)
				return err(103, "Keranjang belanja Anda kosong");
			g.items.removeIf(i -> f(r, "skuid").equals(((JSONObject) i).get("skuid")));
			total(g);
			if (g.items.isEmpty())
				u.carts.remove(g.group);
			return ok("Pesanan telah dihapus");
		}
		Order line = order(u, r);
		String name = line.name;
		if (redeem) {
			if (g != null)
				return err(104, "Kupon ini sudah Anda miliki");
			line.group = group;
			u.coupons.add(line);
			u.orders.put(line.trxid, line);
			return ok("Kupon telah disimpan, lihat di daftar kupon Anda");
		}
		if (g == null) {
			g = line;
			g.group = group.isEmpty() ? line.operator : group;
			g.name = g.merchant;
			g.items.clear();
			u.carts.put(g.group, g);
			u.orders.put(g.trxid, g);
		}
		JSONObject item = null;
		for (Object i : g.items)
			if (line.skuid.equals(((JSONObject) i).get("skuid")))
				item = (JSONObject) i;
		if (item == null)
			g.items.add(item = obj("name", name, "skuid", line.skuid, "amount", line.amount, "operator", line.operator,
					"price", line.total / line.quantity, "quantity", 0L));
		item.put("quantity", num(item.get("quantity")) + line.quantity);
		total(g);
		return ok(name + " telah masuk keranjang " + g.merchant);
	}

	void total(Order g) {
		g.total = 0;
		g.quantity = 0;
		for (Object i : g.items) {
			g.total += num(((JSONObject) i).get("price")) * num(((JSONObject) i).get("quantity"));
			g.quantity += (int) num(((JSONObject) i).get("quantity"));
		}
	}

	JSONObject cartJson(Order c, String base) {
		User u = c.user;
		JSONArray s1 = list(Arrays.asList(field("0", "0", "", c.merchant, "", "", "")));
		JSONArray s2 = new JSONArray();
		StringBuilder product = new StringBuilder(c.items.isEmpty() ? c.name : "");
		if (c.items.isEmpty()) {
			s1.add(field("9", "0", "", "", "", c.name, ""));
			s1.add(field("1", "0", "", "Harga", "", rupiah(c.total), ""));
			s1.add(field("10", "0", "merchant_code", "Kode kasir", "Scan kode kasir", "",
					obj("barcode_id", c.trxid, "barcode_img", base + "/img?category=BARCODE&id=" + c.trxid, "merchant_code", "KASIR-" + c.operator).toJSONString()));
		} else {
			for (Object o : c.items) {
				JSONObject i = (JSONObject) o;
				product.append(product.length() > 0 ? ", " : "").append(i.get("name"));
				s1.add(field("6", "0", s(i.get("skuid")), i.get("quantity") + " x " + i.get("name"), "", rupiah(num(i.get("price")) * num(i.get("quantity"))),
						obj("action", "CART", "action_index", "2", "operator", i.get("operator"), "amount", i.get("amount"), "skuid", i.get("skuid"),
								"quantity", "0", "trxid", c.trxid).toJSONString()));
			}
			s1.add(field("1", "0", "", "Total", "", rupiah(c.total), ""));
			s2.add(field("2", "1", "address", "Address", "Alamat pengiriman", u.address1, ""));
			s2.add(field("2", "0", "speech", "Catatan", "Catatan untuk penjual", "", ""));
		}
		return obj("id", u.phone, "groupcart", c.group, "amount", c.amount, "merchant", c.merchant, "product", product.toString(),
				"quantity", c.quantity, "price", c.total, "total", c.total, "action_index", c.actionIndex, "caption", c.name, "description", c.info,
				"operator", c.operator, "client_key", c.clientKey, "type", c.type, "destinationid", "", "skuid", c.skuid, "trxid", c.trxid,
				"receiver1", u.name(), "receiver2", u.phone, "receiver3", u.email, "screen1", s1.toJSONString(),
				"screen2", s2.isEmpty() ? "" : s2.toJSONString(), "payment", "0", "voucher_code", vouchers(c.total).toJSONString());
	}

	static JSONObject field(String type, String mandatory, String id, String label, String hint, String value, String extra) {
		return obj("type", type, "mandatory", mandatory, "id", id, "label", label, "hint", hint, "value", value, "extra", extra);
	}

	JSONObject token(Map<String, String> q, String base) {
		String n = s(q.get("card_number")), cvv = s(q.get("card_cvv"));
		long m = num(q.get("card_exp_month")), y = num(q.get("card_exp_year")), amount = num(q.get("gross_amount"));
		y = y < 100 ? y + 2000 : y;
		Calendar now = Calendar.getInstance();
		// Any non-empty client_key is taken and no bank is asked: a number that passes Luhn, with
		// an expiry no earlier than this month and a 3- or 4-digit CVV, always gets a token, while
		// Veritrans refuses a client key it does not know.
		String bad = !luhn(n) ? "card_number" : m < 1 || m > 12 ? "card_exp_month"
				: y * 12 + m < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1 ? "card_exp_year"
				: !cvv.matches("\\d{3,4}") ? "card_cvv" : s(q.get("client_key")).isEmpty() ? "client_key" : amount <= 0 ? "gross_amount" : null;
		if (bad != null)
			return obj("status_code", "400", "status_message", "Validation error: " + bad + " is invalid");
		synchronized (this) {
			String t = n.substring(0, 6) + "-" + n.substring(n.length() - 4) + "-" + hex(8);
			cardTokens.put(t, amount);
			JSONObject o = obj("status_code", "200", "status_message", "OK, success request new token", "token_id", t);
			return "true".equals(q.get("secure")) ? put(o, "redirect_url", base + "/3ds?token_id=" + t) : o;
		}
	}

	void tcash(HttpExchange x, String path, Map<String, String> q, String base) throws Exception {
		if (path.endsWith("/token")) {
			String trxid = s(((JSONObject) new JSONParser().parse(new String(Base64.getDecoder().decode(s(q.get("token_data"))), StandardCharsets.UTF_8))).get("trxid"));
			JSONObject o = obj("status_code", "404", "status_message", "Transaksi " + trxid + " tidak ditemukan");
			synchronized (this) {
				for (Map.Entry<String, Order> e : tcash.entrySet())
					if (e.getValue().trxid.equals(trxid))
						o = obj("status_code", "200", "status_message", "OK", "token_id", e.getKey(), "redirect_url", base + "/tcash/otp");
			}
			send(x, 200, "application/json", json(o));
		} else if (path.endsWith("/otp")) {
			boolean paid = false;
			synchronized (this) {
				Order o = tcash.remove(s(q.get("message")));
				if (o != null && !o.paid) {
					pay(o, o.due);
					paid = true;
				}
			}
			x.getResponseHeaders().set("Location", base + (paid ? "/tcash/a.php" : "/tcash/b.php"));
			send(x, 302, "text/html", new byte[0]);
		} else {
			send(x, 200, "text/html", ("<html><body>T-Cash: pembayaran " + (path.endsWith("a.php") ? "berhasil" : "gagal") + "</body></html>")
					.getBytes(StandardCharsets.UTF_8));
		}
	}

	synchronized JSONObject chat(String name, Map<String, String> p) {
		User u = null;
		for (User o : users)
			if (name.equals("profile.php") ? o.node.equals(p.get("uid")) : o.token.equals(p.get("token")))
				u = o;
		switch (name) {
		case "login.php":
			if (u == null)
				return obj("error_code", 1L);
			return obj("error_code", 0L, "ip", xmppHost, "port", xmppPort, "avatar_url", "/rp/avatar/" + u.node,
					"whitelist_user", ((JSONArray) data.get("whitelist_user")).toJSONString());
		case "profile.php":
			if (u == null)
				return obj("error_code", 2L);
			return obj("error_code", 0L, "profile", obj("uid", u.node, "name", u.name(), "pic", "/rp/avatar/" + u.node, "phone", u.phone));
		case "pprofile.php":
			if (u == null)
				return obj("error_code", 1L);
			u.nick = s(p.get("name"));
			u.updated = System.currentTimeMillis();
			return obj("error_code", 0L, "name", u.name());
		case "roster.php":
			JSONArray roster = new JSONArray();
			for (User o : users)
				if (o.updated > num(p.get("ts")))
					roster.add(obj("uid", o.node, "name", o.name(), "pic", "/rp/avatar/" + o.node));
			return obj("error_code", 0L, "ts", System.currentTimeMillis(), "roster", roster);
		case "sp.php":
			JSONArray contact = new JSONArray();
			for (String n : s(p.get("p")).split(","))
				for (User o : users)
					if (n.length() > 0 && msisdn(n).equals(msisdn(o.phone)))
						contact.add(obj("pin", o.node, "msisdn", o.phone, "email", o.email));
			return obj("error_code", 0L, "contact", contact);
		case "register.php":
			if (msisdn(s(p.get("phone"))).length() < 6)
				return obj("error_code", 3L);
			code(s(p.get("phone")));
			return obj("error_code", 0L);
		case "confirm.php":
			String phone = s(p.get("phone")), c = sent.get(phone);
			if (c == null || !c.equals(p.get("code")))
				return obj("error_code", 8L);
			if (System.currentTimeMillis() - codeTime.get(phone) > 600000)
				return obj("error_code", 9L);
			sent.remove(phone);
			for (User o : users)
				if (msisdn(o.phone).equals(msisdn(phone)))
					u = o;
			if (u == null) {
				u = new User();
				u.phone = phone;
				u.node = "u" + (++seq);
				u.hash = sha1(u.node).substring(0, 12);
				u.xmppPassword = hex(6);
				u.token = xmppToken(u);
				users.add(u);
				xmppAccount(u);
			}
			return obj("error_code", 0L, "token", u.token, "ip", xmppHost, "port", xmppPort, "name", u.name(), "avatar", "/rp/avatar/" + u.node);
		default:
			return obj("error_code", 404L);
		}
	}

	/** Creates the user's account on the local Prosody. */
	void xmppAccount(User u) {
		try {
			Process p = new ProcessBuilder("prosodyctl", "--config", prosody, "register", u.node, xmppHost, u.xmppPassword).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0)
				System.err.println("prosodyctl register " + u.node + ": " + out);
		} catch (IOException | InterruptedException e) {
			System.err.println("prosodyctl register " + u.node + ": " + e);
		}
	}

	/** The login token: Base64 of AES/ECB/PKCS5 (key: first 16 bytes of SHA-256 of KEY) over "jid|password" and 16 random bytes. */
	String xmppToken(User u) {
		try {
			byte[] text = (u.node + "@" + xmppHost + "|" + u.xmppPassword).getBytes(StandardCharsets.UTF_8), tail = new byte[16];
			rnd.nextBytes(tail);
			byte[] plain = Arrays.copyOf(text, text.length + 16);
			System.arraycopy(tail, 0, plain, text.length, 16);
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(StandardCharsets.UTF_8)), 16), "AES"));
			return Base64.getEncoder().encodeToString(c.doFinal(plain));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Issues a fresh 6-digit code to an email, phone or e-cash id; tests read it from sent, a person from the output. */
	String code(String to) {
		String c = String.format("%06d", rnd.nextInt(1000000));
		sent.put(to, c);
		codeTime.put(to, System.currentTimeMillis());
		System.out.println("backend: code " + c + " sent to " + to);
		return c;
	}

	String newSession(User u) {
		String id = hex(16);
		Session s = new Session();
		s.user = u;
		sessions.put(id, s);
		return id;
	}

	List<User> byEmail(String email) {
		List<User> l = new ArrayList<User>();
		for (User u : users)
			if (u.email.equalsIgnoreCase(email) && email.length() > 0)
				l.add(u);
		return l;
	}

	static JSONArray rows(Map<String, String> m) {
		JSONArray a = new JSONArray();
		for (Map.Entry<String, String> e : m.entrySet())
			a.add(obj("hash", e.getKey(), "card", e.getValue()));
		return a;
	}

	/** Inverse of the app's cryptCC: each value as its 3-digit length and the value. */
	static String[] decryptCC(String s) {
		String[] r = new String[4];
		try {
			for (int i = 0, p = 0; i < 4; i++) {
				int n = Integer.parseInt(s.substring(p, p + 3));
				r[i] = s.substring(p + 3, p + 3 + n);
				p += 3 + n;
			}
			return r;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static boolean luhn(String n) {
		if (!n.matches("\\d{12,19}"))
			return false;
		int sum = 0;
		for (int i = n.length() - 1, k = 0; i >= 0; i--, k++) {
			int d = n.charAt(i) - '0';
			sum += k % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return sum % 10 == 0;
	}

	static String msisdn(String phone) {
		String d = phone.replaceAll("[^0-9]", "");
		return d.startsWith("62") ? d.substring(2) : d.startsWith("0") ? d.substring(1) : d;
	}

	static String rupiah(long n) {
		return String.format(Locale.US, "Rp %,d", n).replace(',', '.');
	}

	/** A deep copy without the stand-in's own keys (those starting with "_"). */
	static Object clean(Object o) {
		if (o instanceof JSONObject) {
			JSONObject c = new JSONObject();
			for (Map.Entry<Object, Object> e : ((Map<Object, Object>) o).entrySet())
				if (!s(e.getKey()).startsWith("_"))
					c.put(e.getKey(), clean(e.getValue()));
			return c;
		}
		if (o instanceof JSONArray) {
			JSONArray c = new JSONArray();
			for (Object i : (JSONArray) o)
				c.add(clean(i));
			return c;
		}
		return o;
	}

	/**
	 * Each image URL, barcode ones included, gets a 16 by 16 square of one colour picked from the
	 * hash of its path and query, so the same URL always shows the same colour, and unlike a real
	 * barcode the square encodes nothing.
	 */
	static byte[] png(String key) throws IOException {
		java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
		int rgb = java.awt.Color.HSBtoRGB((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f);
		for (int i = 0; i < 256; i++)
			im.setRGB(i % 16, i / 16, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null)
			for (String kv : s.split("&"))
				if (kv.length() > 0) {
					int i = kv.indexOf('=');
					m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
		return m;
	}

	/** JSON text in ASCII: the app's readers do not agree on a charset. */
	static byte[] json(JSONObject o) {
		StringBuilder b = new StringBuilder();
		for (char c : o.toJSONString().toCharArray())
			b.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put(kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject put(JSONObject o, String k, Object v) {
		o.put(k, v);
		return o;
	}

	static JSONArray list(List<?> l) {
		JSONArray a = new JSONArray();
		a.addAll(l);
		return a;
	}

	static JSONObject ok(String info) {
		return obj("ec", 0L, "info", info);
	}

	static JSONObject err(int ec, String info) {
		return obj("ec", (long) ec, "info", info);
	}

	static String s(Object o) {
		return o == null ? "" : o.toString();
	}

	/** A field of the request, or of an object inside it. */
	static String f(JSONObject r, String... path) {
		Object o = r;
		for (String k : path)
			o = o instanceof JSONObject ? ((JSONObject) o).get(k) : null;
		return s(o);
	}

	static long num(Object o) {
		try {
			return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(s(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	static String sha1(String s) {
		try {
			StringBuilder h = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
				h.append(String.format("%02x", x));
			return h.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
