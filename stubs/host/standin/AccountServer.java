package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the online account (sign-in) service that the account screens post to (LoginActivity,
 * RegisterActivity, ForgotPasswordActivity, MyAccountActivity, BindDeviceToServerActivity). A plain
 * HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver): JSON POST bodies in, {"code":...} out.
 * It keeps accounts (email -> MD5 password), sessions and the gateways bound to each account in memory.
 * The app reaches it through the preference Constants.SP_WEB_SERVER set to baseUrl().
 * Session calls carry "Cookie: gosessionid=TOKEN"; a missing or unknown token gets code "9999".
 * Run by hand: java -cp target/test-classes:ANDROID_ALL_JAR standin.AccountServer [PORT]
 */
public class AccountServer {

	/** A gateway bound to an account */
	public static class Binding {
		public final int id;
		public final String dcode, name, email;

		Binding(int id, String dcode, String name, String email) {
			this.id = id;
			this.dcode = dcode;
			this.name = name;
			this.email = email;
		}
	}

	private final Map<String, String> accounts = new HashMap<>(); // email -> MD5 password
	private final Map<String, String> sessions = new HashMap<>(); // token -> email
	private final List<Binding> bindings = new ArrayList<>();
	private final List<String> sentEmails = new ArrayList<>();
	private int nextId = 1;
	private HttpServer server;

	public AccountServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Seeds an account, as if it had registered */
	public synchronized void addAccount(String email, String md5Password) {
		accounts.put(email, md5Password);
	}

	/** Seeds a gateway bound to an account, as if bound from another phone */
	public synchronized Binding addBinding(String email, String dcode, String name) {
		Binding b = new Binding(nextId++, dcode, name, email);
		bindings.add(b);
		return b;
	}

	public synchronized String passwordOf(String email) {
		return accounts.get(email);
	}

	public synchronized List<Binding> bindingsOf(String email) {
		List<Binding> list = new ArrayList<>();
		for (Binding b : bindings) if (b.email.equals(email)) list.add(b);
		return list;
	}

	public synchronized List<String> sentEmails() {
		return new ArrayList<>(sentEmails);
	}

	private void handle(HttpExchange ex) throws IOException {
		JSONObject reply;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject req = new JSONObject(body.isEmpty() ? "{}" : body);
			String path = ex.getRequestURI().getPath();
			reply = answer(path.substring(path.lastIndexOf('/') + 1), req, token(ex.getRequestHeaders().get("Cookie")));
		} catch (JSONException e) {
			reply = code("1000"); // bad request
		}
		byte[] out = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** gosessionid from the Cookie header lines (xUtils sends its own, empty, line before the app's) */
	private static String token(List<String> cookies) {
		if (cookies == null) return null;
		for (String part : String.join(";", cookies).split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals("gosessionid")) return kv[1];
		}
		return null;
	}

	private static JSONObject code(String code) {
		return new JSONObject(Map.of("code", code));
	}

	private synchronized JSONObject answer(String call, JSONObject req, String token) throws JSONException {
		String email = req.optString("email", "");
		switch (call) {
		case "register":
			if (email.isEmpty() || req.optString("password").isEmpty()) return code("1001");
			if (accounts.containsKey(email)) return code("1002"); // already registered
			accounts.put(email, req.getString("password"));
			return code("0");
		case "login":
			String pwd = accounts.get(email);
			if (pwd == null || !pwd.equalsIgnoreCase(req.optString("password"))) return code("1003");
			String t = UUID.randomUUID().toString().replace("-", "");
			sessions.put(t, email);
			return code("0").put("data", new JSONObject().put("gosessionid", t));
		case "sendEmail":
			if (!accounts.containsKey(email)) return code("1004"); // no such account
			sentEmails.add(email);
			return code("0");
		}
		String user = token == null ? null : sessions.get(token);
		switch (call) {
		case "devicesByEmail":
			if (user == null) return code("9999");
			if (!user.equals(email)) return code("1005");
			JSONArray list = new JSONArray();
			for (Binding b : bindingsOf(user))
				list.put(new JSONObject().put("id", b.id).put("dcode", b.dcode).put("name", b.name));
			return code("0").put("data", new JSONObject().put("deviceList", list));
		case "bindDevice":
			if (user == null) return code("9999");
			String dcode = req.optString("dcode", "");
			if (!user.equals(email) || dcode.isEmpty()) return code("1005");
			for (Binding b : bindings) if (b.dcode.equals(dcode)) return code("1006"); // already bound
			Binding b = addBinding(user, dcode, req.optString("name", ""));
			return code("0").put("data", new JSONObject().put("id", b.id));
		case "rebindDevice":
			if (user == null) return code("9999");
			int id = req.optInt("id", -1);
			for (int i = 0; i < bindings.size(); i++) {
				if (bindings.get(i).id == id && bindings.get(i).email.equals(user)) {
					bindings.remove(i);
					return code("0");
				}
			}
			return code("1007"); // no such binding on this account
		}
		return null;
	}

	public static void main(String[] args) throws IOException {
		AccountServer s = new AccountServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("account server at " + s.baseUrl());
	}
}
