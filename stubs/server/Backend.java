/*
 * Stand-in for the app's own backend (the .php paths of Util.Url), which cannot be had here: an
 * HTTPS server on loopback that keeps its state in memory. Its certificate (backend.p12, for
 * 127.0.0.1) is self-signed: the tests and the start trust it as a phone trusts the real server's.
 * Each path reads the form fields that JSONObjects and Controller post and answers
 * {"success":1,...} or {"success":0}.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend implements HttpHandler {

	private static final char[] PASSWORD = "backend-stand-in".toCharArray();
	private final HttpServer http;
	/** registered phone number -> GCM registration id */
	private final Map<String, String> users = new HashMap<>();
	/** messages not yet fetched: from, to, text, time */
	private final List<String[]> messages = new ArrayList<>();
	/** user -> (contact phone -> contact name) */
	private final Map<String, Map<String, String>> contacts = new HashMap<>();
	/** deleted number -> (number of who deleted it -> the name they had for it) */
	private final Map<String, Map<String, String>> deletedBy = new HashMap<>();

	public Backend(int port) throws IOException {
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		try {
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(certificate(), PASSWORD);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		http = https;
		http.createContext("/", this);
		http.start();
	}

	/** The server's key and its self-signed certificate (alias "backend") */
	public static KeyStore certificate() throws IOException, GeneralSecurityException {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(Backend.class.getResourceAsStream("backend.p12"), PASSWORD);
		return store;
	}

	/** host:port, the value of the app's server setting */
	public String address() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** the id a registered number gave, "" when it gave none, null when it is not registered */
	public synchronized String registrationId(String phone) {
		return users.get(phone);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (exchange.getRequestURI().getRawQuery() != null) {
			form += "&" + exchange.getRequestURI().getRawQuery();
		}
		Map<String, String> params = new HashMap<>();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		JSONObject answer;
		try {
			answer = answer(exchange.getRequestURI().getPath(), params);
		} catch (JSONException e) {
			answer = new JSONObject();
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The answer to one path, null for a path the app's server does not have. */
	private JSONObject answer(String path, Map<String, String> p) throws JSONException {
		JSONObject ok = new JSONObject().put("success", 1);
		JSONObject fail = new JSONObject().put("success", 0);
		String from = p.getOrDefault("From_Number", "");
		switch (path) {
		case "/register.php": {
			String phone = p.getOrDefault("phone_number", "");
			if (phone.isEmpty()) {
				return fail;
			}
			if (p.containsKey("regId") || !users.containsKey(phone)) {
				users.put(phone, p.getOrDefault("regId", ""));
			}
			return ok;
		}
		case "/SaveMessage.php": {
			JSONArray a = array(p, "json_pending_message_object");
			for (int i = 0; i < a.length(); i++) {
				JSONObject m = a.getJSONObject(i);
				messages.add(new String[] { m.getString("FromPhoneNumber"), m.getString("ToPhoneNumber"),
						m.getString("Message"), m.getString("MessageTime") });
			}
			return a.length() == 0 ? fail : ok;
		}
		case "/GetMessage.php": {
			String phone = p.getOrDefault("registered_phone_number", "");
			JSONArray out = new JSONArray();
			for (String[] m : new ArrayList<>(messages)) {
				if (m[1].equals(phone)) {
					out.put(new JSONObject().put("FromPhoneNumber", m[0]).put("ToPhoneNumber", m[1])
							.put("Message", m[2]).put("Time", m[3]));
					messages.remove(m);
				}
			}
			return out.length() == 0 ? fail : ok.put("Messages", out);
		}
		case "/SyncContact.php": {
			JSONArray a = array(p, "json_contact_sync_object");
			Map<String, String> own = contacts.computeIfAbsent(p.getOrDefault("registered_phone_number", ""),
					k -> new LinkedHashMap<>());
			for (int i = 0; i < a.length(); i++) {
				own.put(a.getJSONObject(i).getString("PhoneNumber"), a.getJSONObject(i).getString("Name"));
			}
			return a.length() == 0 ? fail : ok;
		}
		case "/SyncAppUsers.php": {
			// answered as the list that goes inside IN ( ... ) of the client's SQL
			StringBuilder list = new StringBuilder();
			for (String phone : p.getOrDefault("phones", "").split("<>")) {
				if (users.containsKey(phone)) {
					list.append(list.length() == 0 ? "" : ",").append('\'').append(phone.replace("'", "''")).append('\'');
				}
			}
			return list.length() == 0 ? fail : ok.put("phones", list.toString());
		}
		case "/DeleteContact.php": {
			JSONArray a = array(p, "json_contact_Delete_object");
			if (a.length() == 0 || from.isEmpty()) {
				return fail;
			}
			for (int i = 0; i < a.length(); i++) {
				deletedBy.computeIfAbsent(a.getJSONObject(i).getString("PhoneNumber"), k -> new LinkedHashMap<>())
						.put(from, a.getJSONObject(i).getString("Name"));
			}
			return ok;
		}
		case "/GetDeletedContact.php": {
			Map<String, String> who = deletedBy.remove(p.getOrDefault("From_number", ""));
			if (who == null) {
				return fail;
			}
			JSONArray out = new JSONArray();
			for (Map.Entry<String, String> e : who.entrySet()) {
				out.put(new JSONObject().put("FromPhoneNumber", e.getKey()).put("Message", e.getValue()));
			}
			return ok.put("DeletedContacts", out);
		}
		case "/DeleteMessage.php": {
			JSONArray a = array(p, "json_delete_message_object");
			if (a.length() == 0 || from.isEmpty()) {
				return fail;
			}
			for (int i = 0; i < a.length(); i++) {
				String other = a.getJSONObject(i).getString("PhoneNumber");
				String text = a.getJSONObject(i).getString("Message");
				messages.removeIf(m -> m[2].equals(text) && (m[0].equals(from) && m[1].equals(other)
						|| m[0].equals(other) && m[1].equals(from)));
			}
			return ok;
		}
		default:
			return null;
		}
	}

	private static JSONArray array(Map<String, String> p, String key) throws JSONException {
		return new JSONArray(p.getOrDefault(key, "[]"));
	}
}
