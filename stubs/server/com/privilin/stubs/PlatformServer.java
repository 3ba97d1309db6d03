/*
 * Stand-in for the platform's sign-in and billing server (the "ac.php" actions), which is not
 * available here. It replaces that server for the tests and the example game, which start it
 * in-process: a plain HTTP server on 127.0.0.1 that checks each request's signature, keeps accounts
 * (password, token, coin balance, secure level) and orders in memory, deducts coins, credits a
 * verified recharge once, and answers with the DESede-encrypted, Base64 JSON the client expects.
 * Orders stay unpaid, and balances, update and notice data stay at their defaults, unless a test's
 * own call sets them.
 */
package com.privilin.stubs;

import com.privilin.loginplugin.security.signing.RequestSigner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class PlatformServer {
	private static final String SESSION_INVALID = "长时间未操作或已异地登录。";

	private static final class Account {
		String password;
		String token;
		double balance;
		int secureLevel;
	}

	private static final class Order {
		String id;
		String uid;
		String userOrderId;
		double money;
		boolean paid;
		boolean recharge;
		boolean credited;
	}

	private final HttpServer server;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final List<String> actions = new ArrayList<String>();
	private int orderCount;
	private boolean ordersPaid;
	private boolean updateExists, forceUpdate, testMode;
	private String version = "", apkUrl = "", webUrl = "", title = "", ltitle = "";

	private PlatformServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ac.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				byte[] body = encrypt(answer(form)).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}

	public static PlatformServer start() {
		try {
			PlatformServer platform = new PlatformServer();
			platform.server.start();
			return platform;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addAccount(String uid, String password) {
		Account account = new Account();
		account.password = password;
		accounts.put(uid, account);
	}

	public synchronized void setBalance(String uid, double balance) {
		accounts.get(uid).balance = balance;
	}

	public synchronized double balance(String uid) {
		return accounts.get(uid).balance;
	}

	public synchronized void setSecureLevel(String uid, int level) {
		accounts.get(uid).secureLevel = level;
	}

	/** Ends the user's session: the token they hold is no longer accepted. */
	public synchronized void invalidateToken(String uid) {
		accounts.get(uid).token = null;
	}

	/** While true, every order (existing or new) is paid; a paid order stays paid. */
	public synchronized void setOrdersPaid(boolean paid) {
		ordersPaid = paid;
		if (paid) {
			for (Order order : orders.values()) {
				order.paid = true;
			}
		}
	}

	public synchronized void setUpdate(String version, boolean force, boolean testMode, String apkUrl,
			String webUrl) {
		this.updateExists = true;
		this.version = version;
		this.forceUpdate = force;
		this.testMode = testMode;
		this.apkUrl = apkUrl;
		this.webUrl = webUrl;
	}

	public synchronized void setNotice(String title, String ltitle) {
		this.title = title;
		this.ltitle = ltitle;
	}

	public synchronized List<String> actions() {
		return new ArrayList<String>(actions);
	}

	private synchronized String answer(String form) {
		String action = null;
		List<NameValuePair> signed = new ArrayList<NameValuePair>();
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (name.equals("a")) {
				action = value;
			} else {
				signed.add(new BasicNameValuePair(name, value));
			}
		}
		if (action != null) {
			actions.add(action);
		}
		// the signature is the last signed pair and covers the pairs before it
		int last = signed.size() - 1;
		if (last < 0 || !signed.get(last).getValue().equals(RequestSigner.signature(signed.subList(0, last)))) {
			return reply(1001, "签名校验失败", null);
		}
		Map<String, String> fields = new HashMap<String, String>();
		for (NameValuePair pair : signed.subList(0, last)) {
			fields.put(pair.getName(), pair.getValue());
		}
		try {
			return handle(action == null ? "" : action, fields);
		} catch (RuntimeException e) {
			return reply(1002, "服务器异常", null);
		}
	}

	private String handle(String action, Map<String, String> f) {
		if (action.equals("login")) {
			Account account = accounts.get(f.get("us"));
			if (account == null || !account.password.equals(f.get("pw"))) {
				return reply(1001, "账号或密码错误", null);
			}
			account.token = UUID.randomUUID().toString().replace("-", "");
			return userAnswer(f.get("us"), account);
		} else if (action.equals("getactivity")) {
			return ok(json("title", title, "ltitle", ltitle));
		} else if (action.equals("checkapp")) {
			return ok(json("status", "1"));
		} else if (action.equals("checkupdate")) {
			return ok(json("isDataExsit", updateExists, "isForceUpdate", forceUpdate, "isTestMode", testMode,
					"version", version, "app_webview_url", webUrl, "clientData", apkUrl));
		} else if (action.equals("gtorder")) {
			return orderAnswer(orders.get(f.get("ef")));
		}
		// the other actions belong to a signed-in user: {uid key, token key}
		String[] keys = userKeys(action);
		if (keys == null) {
			return reply(1002, "未知的操作", null);
		}
		String uid = f.get(keys[0]);
		Account account = accounts.get(uid);
		boolean valid = account != null && account.token != null && account.token.equals(f.get(keys[1]));
		if (action.equals("logout")) {
			if (valid) {
				account.token = null;
			}
			return reply(1000, "成功", null);
		}
		if (!valid) {
			return reply(1003, SESSION_INVALID, null);
		}
		if (action.equals("tlogin")) {
			return userAnswer(uid, account);
		} else if (action.equals("userinfo")) {
			return ok(json("uid", uid, "money", account.balance, "secure", account.secureLevel));
		} else if (action.equals("checktoken")) {
			return ok(json("uid", uid));
		} else if (action.equals("dorder")) {
			Order order = newOrder(uid, Double.parseDouble(f.get("mm")), false);
			order.userOrderId = f.get("cc");
			return ok(json("orderid", order.id));
		} else if (action.equals("corder")) {
			Order order = newOrder(uid, Double.parseDouble(f.get("gl")), true);
			return ok(json("orderid", order.id, "money", order.money));
		} else if (action.equals("order_verify")) {
			Order order = orders.get(f.get("cq"));
			boolean paid = order != null && order.uid.equals(uid) && order.paid;
			if (paid && order.recharge && !order.credited) {
				account.balance += order.money;
				order.credited = true;
			}
			return ok(json("verify", paid ? 1 : 0, "money", account.balance));
		} else if (action.equals("gtdorder")) {
			return orderAnswer(userOrder(uid, f.get("mn")));
		}
		// xorder_consume: pay with coins
		if (!account.password.equals(f.get("hn"))) {
			return reply(1001, "支付密码错误", json("result", "5"));
		}
		double coins = Double.parseDouble(f.get("xz"));
		if (account.balance < coins) {
			return reply(1001, "余额不足", json("result", "2"));
		}
		account.balance -= coins;
		return ok(json("money", String.format(Locale.US, "%.2f", account.balance)));
	}

	private static String[] userKeys(String action) {
		switch (action) {
		case "tlogin":
		case "logout":
		case "checktoken":
		case "userinfo":
			return new String[] { "ui", "tk" };
		case "dorder":
			return new String[] { "yx", "zc" };
		case "corder":
			return new String[] { "fb", "gx" };
		case "order_verify":
			return new String[] { "xml", "fj" };
		case "gtdorder":
			return new String[] { "yx", "tk" };
		case "xorder_consume":
			return new String[] { "gx", "tk" };
		default:
			return null;
		}
	}

	/** The user's newest order with that game order number (dorder's cc), which gtdorder asks by. */
	private Order userOrder(String uid, String userOrderId) {
		Order found = null;
		for (Order order : orders.values()) {
			if (uid.equals(order.uid) && order.userOrderId != null && order.userOrderId.equals(userOrderId)) {
				found = order;
			}
		}
		return found;
	}

	private Order newOrder(String uid, double money, boolean recharge) {
		Order order = new Order();
		order.id = String.valueOf(100000 + (++orderCount));
		order.uid = uid;
		order.money = money;
		order.recharge = recharge;
		order.paid = ordersPaid;
		orders.put(order.id, order);
		return order;
	}

	private static String userAnswer(String uid, Account account) {
		return ok(json("uid", uid, "token", account.token, "money", account.balance, "secure",
				account.secureLevel));
	}

	private static String orderAnswer(Order order) {
		if (order == null) {
			return reply(1001, "订单不存在", null);
		}
		return ok(json("orderid", order.id, "money", String.format(Locale.US, "%.2f", order.money), "status",
				order.paid ? "1" : "0"));
	}

	private static String ok(String data) {
		return reply(1000, "成功", data);
	}

	private static String reply(int code, String message, String data) {
		return "{\"code\":" + code + ",\"message\":" + quote(message) + (data == null ? "" : ",\"data\":" + data)
				+ "}";
	}

	/** A JSON object from name, value pairs; strings are quoted, numbers and booleans written as they are. */
	private static String json(Object... pairs) {
		StringBuilder text = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			if (i > 0) {
				text.append(',');
			}
			Object value = pairs[i + 1];
			text.append(quote((String) pairs[i])).append(':')
					.append(value instanceof String ? quote((String) value) : String.valueOf(value));
		}
		return text.append('}').toString();
	}

	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				quoted.append('\\').append(c);
			} else if (c < 0x20) {
				quoted.append(String.format("\\u%04x", (int) c));
			} else {
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}

	private static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(RequestSigner.DESEDE_KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
