/*
 * Stand-in for CChat's chat backend, which can't be had here: a small working server, in memory,
 * on 127.0.0.1 ports 80 and 443 (443 with the certificate in the key store given as the first
 * argument). It answers every URL the app calls. What the real backend would hand to the push
 * service (a message or a read receipt for a receiver) is logged instead, one line each:
 *   PUSH <receiver's device id> <the extras as JSON>
 * and every call is logged as: CALL <path> <its fields>.
 *
 * Run it with: java stubs/server/ChatBackendStub.java target/stub/keystore.p12
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ChatBackendStub {

	static final String[] USER_FIELDS = { "username", "firstname", "lastname", "email_id",
			"phone_num", "device_id", "user_imageurl", "user_location" };

	/** Registered users by user name, each as its fields. */
	static final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
	/** Uploaded files by folder ("upload" or "shared_file") and name. */
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	static int nextUserId = 1;

	public static void main(String[] args) throws Exception {
		HttpServer http;
		HttpsServer https;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		} catch (BindException e) {
			System.out.println("ChatBackendStub: a server already listens on port 80 or 443");
			return;
		}
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[0])) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", ChatBackendStub::handle);
			server.setExecutor(Executors.newFixedThreadPool(4));
			server.start();
		}
		System.out.println("ChatBackendStub: listening on 127.0.0.1:80 and 127.0.0.1:443");
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (exchange.getRequestMethod().equals("GET")) {
				String[] parts = path.split("/");
				byte[] file = parts.length == 3 ? files.get(parts[1] + "/" + parts[2]) : null;
				reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
				return;
			}
			Map<String, String> fields = new LinkedHashMap<>();
			Map<String, byte[]> uploads = new LinkedHashMap<>();
			readBody(exchange, fields, uploads);
			log("CALL " + path + " " + fields + (uploads.isEmpty() ? "" : " files=" + uploads.keySet()));
			String answer = answer(path.substring(path.lastIndexOf('/') + 1), fields, uploads);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			reply(exchange, answer == null ? 404 : 200,
					(answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(exchange, 500, new byte[0]);
		}
	}

	static synchronized String answer(String name, Map<String, String> f,
			Map<String, byte[]> uploads) {
		switch (name) {
		case "userregistration.php": {
			String username = f.getOrDefault("username", "");
			if (username.isEmpty() || users.containsKey(username) || userByPhone(f.get("phone_num")) != null) {
				return error("User is already registered.");
			}
			Map<String, String> user = new LinkedHashMap<>();
			user.put("user_id", "" + nextUserId++);
			for (String field : USER_FIELDS) {
				user.put(field, f.getOrDefault(field, ""));
			}
			user.put("password", f.getOrDefault("password", ""));
			users.put(username, user);
			return ok(user);
		}
		case "login.php": {
			Map<String, String> user = users.get(f.getOrDefault("username", ""));
			if (user == null || !user.get("password").equals(f.get("password"))) {
				return error("Invalid user name or password.");
			}
			String deviceId = f.get("device_id");
			if (deviceId != null && !deviceId.isEmpty() && !deviceId.equals("null")) {
				user.put("device_id", deviceId);
			}
			return ok(user);
		}
		case "logout.php":
			return users.containsKey(f.getOrDefault("username", "")) ? ok(null) : error("Unknown user.");
		case "send_email.php": {
			String email = f.getOrDefault("email", "");
			for (Map<String, String> user : users.values()) {
				if (!email.isEmpty() && user.get("email_id").equalsIgnoreCase(email)) {
					return "{\"code\":\"OK\",\"message\":" + quote("Your password has been sent to " + email + ".") + "}";
				}
			}
			return error("No user is registered with " + email + ".");
		}
		case "find_friends.php": {
			List<Map<String, String>> found = new ArrayList<>();
			for (String phone : f.getOrDefault("phoneNumbers", "").split(",")) {
				Map<String, String> user = userByPhone(phone);
				if (user != null && !phone.equals(f.get("user_phone_num")) && !found.contains(user)) {
					found.add(user);
				}
			}
			return friends(found);
		}
		case "search_cchat_friends.php": {
			String query = f.getOrDefault("phoneNumbers", "");
			Map<String, String> user = userByNameOrPhone(query);
			if (user == null || user.get("phone_num").equals(f.get("user_phone_num"))) {
				return error("No user found.");
			}
			List<Map<String, String>> found = new ArrayList<>();
			found.add(user);
			return friends(found);
		}
		case "notify_searchedfriend.php":
			return "{\"success\":" + (userByPhone(f.get("phoneNumbers")) != null ? 1 : 0) + "}";
		case "k3dSendNotification.php":
			return sendMessage(f, uploads);
		case "k3dReadNotification.php": {
			Map<String, String> reader = users.get(f.getOrDefault("myUserName", ""));
			List<Map<String, String>> receivers = resolve(f.getOrDefault("receiverNames", ""));
			if (reader == null || receivers == null) {
				return "{\"success\":0}";
			}
			for (Map<String, String> receiver : receivers) {
				Map<String, String> extras = new LinkedHashMap<>();
				extras.put("isRead", "true");
				extras.put("sender", reader.get("username"));
				extras.put("messageId", f.get("messageId"));
				extras.put("message", f.get("message"));
				extras.put("latitudes", f.get("latitudes"));
				extras.put("longitudes", f.get("longitudes"));
				push(receiver, extras);
			}
			return "{\"success\":1}";
		}
		case "updateprofile_receive.php": {
			Map<String, String> user = users.get(f.getOrDefault("username", ""));
			if (user == null) {
				return error("Unknown user.");
			}
			for (String field : new String[] { "firstname", "lastname", "email_id", "user_location", "password" }) {
				if (f.containsKey(field)) {
					user.put(field, f.get(field));
				}
			}
			byte[] photo = uploads.get("user_imageurl");
			if (photo != null) {
				String fileName = store("upload", user.get("username") + ".jpg", photo);
				user.put("user_imageurl", fileName);
			}
			return ok(user);
		}
		default:
			return null;
		}
	}

	/**
	 * A message for each receiver, in the send form (myUserName, receiverNames, replierUserName)
	 * or the resend form (myPhoneNum, receiverPhoneNum, replierPhoneNum). Receivers may be given
	 * by user name or phone number. In a group each receiver's sender is the other members.
	 */
	static String sendMessage(Map<String, String> f, Map<String, byte[]> uploads) {
		boolean resend = f.containsKey("receiverPhoneNum");
		List<Map<String, String>> receivers = resolve(f.getOrDefault(resend ? "receiverPhoneNum" : "receiverNames", ""));
		Map<String, String> replier = resend ? userByPhone(f.get("replierPhoneNum")) : users.get(f.get("replierUserName"));
		if (receivers == null || receivers.isEmpty() || replier == null) {
			return "{\"success\":0}";
		}
		String sharedFile = "";
		byte[] file = uploads.get("shared_file");
		if (file != null) {
			sharedFile = store("shared_file", f.get("shared_file"), file);
		}
		for (Map<String, String> receiver : receivers) {
			String sender;
			if (receivers.size() > 1) {
				Set<String> others = new LinkedHashSet<>();
				for (Map<String, String> member : receivers) {
					others.add(member.get("username"));
				}
				others.add(replier.get("username"));
				others.remove(receiver.get("username"));
				sender = String.join(",", others);
			} else {
				sender = replier.get("username");
			}
			Map<String, String> extras = new LinkedHashMap<>();
			extras.put("sender", sender);
			extras.put("message", f.getOrDefault("message", ""));
			extras.put("messageId", f.getOrDefault("messageId", ""));
			extras.put("replierUserName", replier.get("username"));
			extras.put("groupId", f.getOrDefault("groupId", ""));
			extras.put("fileType", f.getOrDefault("fileType", ""));
			extras.put("shared_file", sharedFile);
			extras.put("latitudes", f.getOrDefault("latitudes", "NIL"));
			extras.put("longitudes", f.getOrDefault("longitudes", "NIL"));
			push(receiver, extras);
		}
		return "{\"success\":1}";
	}

	static String store(String folder, String name, byte[] data) {
		String stored = System.currentTimeMillis() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(folder + "/" + stored, data);
		return stored;
	}

	/** Users for a comma-separated list of user names or phone numbers; null if one is unknown. */
	static List<Map<String, String>> resolve(String names) {
		List<Map<String, String>> found = new ArrayList<>();
		for (String name : names.split(",")) {
			Map<String, String> user = userByNameOrPhone(name);
			if (user == null) {
				return null;
			}
			found.add(user);
		}
		return found;
	}

	static Map<String, String> userByNameOrPhone(String nameOrPhone) {
		return users.containsKey(nameOrPhone) ? users.get(nameOrPhone) : userByPhone(nameOrPhone);
	}

	static Map<String, String> userByPhone(String phone) {
		for (Map<String, String> user : users.values()) {
			if (phone != null && !phone.isEmpty() && user.get("phone_num").equals(phone)) {
				return user;
			}
		}
		return null;
	}

	static void push(Map<String, String> receiver, Map<String, String> extras) {
		log("PUSH " + receiver.get("device_id") + " " + json(extras));
	}

	static synchronized void log(String line) {
		System.out.println(line);
		System.out.flush();
	}

	static String ok(Map<String, String> user) {
		StringBuilder out = new StringBuilder("{\"code\":\"OK\"");
		if (user != null) {
			out.append(",\"user_id\":").append(user.get("user_id"));
			for (String field : USER_FIELDS) {
				out.append(",").append(quote(field)).append(":").append(quote(user.get(field)));
			}
		}
		return out.append("}").toString();
	}

	static String friends(List<Map<String, String>> found) {
		StringBuilder out = new StringBuilder("{\"code\":\"OK\",\"friendslist\":[");
		for (int i = 0; i < found.size(); i++) {
			out.append(i > 0 ? "," : "").append(ok(found.get(i)).replace("{\"code\":\"OK\",", "{"));
		}
		return out.append("]}").toString();
	}

	static String error(String message) {
		return "{\"code\":\"error\",\"success\":0,\"message\":" + quote(message) + "}";
	}

	static String json(Map<String, String> map) {
		StringBuilder out = new StringBuilder("{");
		for (Map.Entry<String, String> entry : map.entrySet()) {
			out.append(out.length() > 1 ? "," : "").append(quote(entry.getKey())).append(":")
					.append(quote(entry.getValue()));
		}
		return out.append("}").toString();
	}

	static String quote(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder out = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	/**
	 * Reads a form-encoded or multipart/form-data body into fields and uploaded files; an
	 * uploaded file's name stands in the fields under its field name.
	 */
	static void readBody(HttpExchange exchange, Map<String, String> fields, Map<String, byte[]> uploads)
			throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, boundary, 0);
			while (start >= 0) {
				int headerStart = start + boundary.length + 2;
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
				int next = indexOf(body, boundary, headerStart);
				if (headerEnd < 0 || next < 0) {
					break;
				}
				String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
				String name = between(headers, "name=\"", "\"");
				byte[] value = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
				if (headers.contains("filename=\"")) {
					uploads.put(name, value);
					fields.put(name, between(headers, "filename=\"", "\""));
				} else {
					fields.put(name, new String(value, StandardCharsets.UTF_8));
				}
				start = next;
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
	}

	static String between(String text, String before, String after) {
		int start = text.indexOf(before) + before.length();
		return text.substring(start, text.indexOf(after, start));
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
