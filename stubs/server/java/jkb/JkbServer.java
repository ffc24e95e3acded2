/*
 * Replacement of the app's backend server (the "jkb" API) for the tests and the launcher; not the
 * real server. NanoHTTPD on 127.0.0.1, state in memory, catalogue data from seed.json. It takes each
 * request as the app's services build it and answers in the shape their parser() reads.
 */
package jkb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;

public class JkbServer extends NanoHTTPD {

	/** One endpoint: answers a JSONObject (sent as JSON) or a whole Response. */
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** One request as ApiClient sends it. */
	public static class Call {
		public String method, path, body;
		public byte[] raw;
		public Map<String, String> params, headers;

		public String header(String name) {
			return headers.get(name.toLowerCase());
		}

		public JSONObject json() throws Exception {
			return new JSONObject(body.trim().isEmpty() ? "{}" : body);
		}
	}

	/** One account; the app's Token header names it once logged in. */
	public static class User {
		public final String id = String.valueOf(100000 + ids++);
		public final String uid = UUID.randomUUID().toString();
		public String account, password, nickname, contact = "", pushDistance = "", token;
		public final JSONArray bindings = new JSONArray();
		/** A notice the user has not read yet. */
		public boolean newNotice;
	}

	private static int ids;
	private static JkbServer instance;

	/** Accounts by account name (phone, or type:openid of a sign-in service). */
	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	private final Map<String, User> tokens = new ConcurrentHashMap<String, User>();
	/** Uploaded photos by uid. */
	public final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();
	/** The KeyIds that security/init handed out. */
	public final Set<String> keyIds = ConcurrentHashMap.newKeySet();

	public final JSONObject seed;
	private final KeyPair keyPair;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();

	/** Starts the one server of this JVM and points the app's address setting at it. */
	public static synchronized JkbServer get() throws Exception {
		if (instance == null) {
			instance = new JkbServer();
			instance.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			instance.pictures(instance.seed, JkbServer.class.getResourceAsStream("picture.png").readAllBytes());
			System.setProperty("health.server", "127.0.0.1:" + instance.getListeningPort());
		}
		return instance;
	}

	private JkbServer() throws Exception {
		super("127.0.0.1", 0);
		InputStream in = JkbServer.class.getResourceAsStream("seed.json");
		seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
		route("/jkb/api/security/init", this::securityInit);
		route("/jkb/api/version/last", this::versionLast);
		Accounts.register(this);
		Home.register(this);
		Health.register(this);
		Fav.register(this);
		Shop.register(this);
		Consult.register(this);
	}

	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** An endpoint of the user the Token header names. */
	public interface UserHandler {
		Object handle(User user, Call call) throws Exception;
	}

	/** An endpoint that answers user_invalid when the Token header names nobody logged in. */
	public void userRoute(String path, UserHandler handler) {
		route(path, call -> {
			User user = user(call);
			return user == null ? userInvalid() : handler.handle(user, call);
		});
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getListeningPort();
	}

	@Override
	public Response serve(IHTTPSession session) {
		Handler handler = routes.get(session.getUri());
		if (handler == null) {
			// a folder's route ("/jkb/download/") answers for the files under it
			handler = routes.get(session.getUri().substring(0, session.getUri().lastIndexOf('/') + 1));
		}
		if (handler == null) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
		}
		try {
			Call call = new Call();
			call.method = session.getMethod().name();
			call.path = session.getUri();
			call.headers = session.getHeaders();
			call.params = session.getParms();
			String length = call.headers.get("content-length");
			call.raw = session.getInputStream().readNBytes(length == null ? 0 : Integer.parseInt(length));
			call.body = new String(call.raw, "UTF-8");
			Object answer = handler.handle(call);
			if (answer instanceof Response) {
				return (Response) answer;
			}
			return newFixedLengthResponse(Response.Status.OK, "application/json;charset=utf-8", answer.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	/** Adds an account; password is the HmacSha1 text the app sends. */
	public User addUser(String account, String password, String nickname) {
		User user = new User();
		user.account = account;
		user.password = password;
		user.nickname = nickname;
		users.put(account, user);
		return user;
	}

	/** Gives the user a new token; the old one no longer works. */
	public String login(User user) {
		if (user.token != null) {
			tokens.remove(user.token);
		}
		user.token = UUID.randomUUID().toString();
		tokens.put(user.token, user);
		return user.token;
	}

	public void logout(User user) {
		tokens.remove(user.token);
		user.token = null;
	}

	/** The user the Token header names, or null. */
	public User user(Call call) {
		String token = call.header("Token");
		return token == null ? null : tokens.get(token);
	}

	public static JSONObject userInvalid() throws Exception {
		return reply("user_invalid", "您的账号已在其他地方登陆");
	}

	/** Keeps an uploaded photo and serves it under /upload/<first two characters>/<uid> (also below /jkb); answers its uid. */
	public String photo(byte[] bytes) {
		String uid = UUID.randomUUID().toString().replace("-", "");
		photos.put(uid, bytes);
		upload(uid.substring(0, 2) + "/" + uid, "image/jpeg", bytes);
		return uid;
	}

	/** Serves the bytes under /upload/<path> and /jkb/upload/<path>. */
	private void upload(String path, String mime, byte[] bytes) {
		Handler handler = call -> newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(bytes), bytes.length);
		route("/upload/" + path, handler);
		route("/jkb/upload/" + path, handler);
	}

	/**
	 * Serves the placeholder picture at each picture path of the seed, below / and below /jkb. A path below
	 * /jkb/upload/ is answered as a whole URL on this server (the app loads it as it is); one below /upload/
	 * stays as it is (the app puts its HOST before it).
	 */
	private void pictures(Object node, byte[] picture) throws Exception {
		if (node instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) node).length(); i++) {
				pictures(((JSONArray) node).get(i), picture);
			}
		} else if (node instanceof JSONObject) {
			JSONObject object = (JSONObject) node;
			JSONArray names = object.names();
			for (int i = 0; names != null && i < names.length(); i++) {
				Object value = object.get(names.getString(i));
				if (value instanceof String && ((String) value).matches("(/jkb)?/upload/.+")) {
					upload(((String) value).replaceFirst("^(/jkb)?/upload/", ""), "image/png", picture);
					if (((String) value).startsWith("/jkb/")) {
						object.put(names.getString(i), baseUrl() + value);
					}
				} else {
					pictures(value, picture);
				}
			}
		}
	}

	/** {"status":status,"msg":msg} */
	public static JSONObject reply(String status, String msg) throws Exception {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	/** Decrypts a body the app's SecurityUtils encrypted: 172-character Base64 blocks, joined. */
	public String decrypt(String body) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < body.length(); i += 172) {
			byte[] block = Base64.getDecoder().decode(body.substring(i, Math.min(i + 172, body.length())));
			sb.append(new String(cipher.doFinal(block), "UTF-8"));
		}
		return sb.toString();
	}

	public String publicKey() {
		return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
	}

	private Object securityInit(Call call) throws Exception {
		Response response = newFixedLengthResponse(Response.Status.OK, "application/json;charset=utf-8",
				reply("ok", publicKey()).toString());
		String keyId = UUID.randomUUID().toString();
		keyIds.add(keyId);
		response.addHeader("KeyId", keyId);
		return response;
	}

	/** The newest version of the asked app in the data; its url made absolute on this server. */
	private Object versionLast(Call call) throws Exception {
		JSONObject newest = null;
		JSONArray versions = seed.getJSONArray("versions");
		for (int i = 0; i < versions.length(); i++) {
			JSONObject v = versions.getJSONObject(i);
			if (v.getString("appid").equals(call.params.get("appid"))
					&& (newest == null || v.getInt("versionCode") > newest.getInt("versionCode"))) {
				newest = v;
			}
		}
		if (newest == null) {
			return reply("error", "没有该应用的版本");
		}
		return new JSONObject(newest.toString()).put("status", "ok").put("msg", "")
				.put("url", baseUrl() + newest.getString("url"));
	}
}
