/*
 * Part of the server replacement (see JkbServer): the endpoints of accounts, profiles and health profiles (area A).
 */
package jkb;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import com.weltemex.health.ctl.DataBaseJiaMi;

import fi.iki.elonen.NanoHTTPD;

public class Accounts {

	/** The SMS codes "sent": phone → {type, code}. */
	private static final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
	/** Health profiles (userHealth) by user id. */
	private static final Map<String, JSONObject> profiles = new ConcurrentHashMap<String, JSONObject>();
	/** The bytes of every installation package under /jkb/download/, made at start. */
	private static final byte[] apk = new byte[20000];
	private static final Random random = new Random();

	static void register(JkbServer server) {
		// The package bytes are random and made once per start, so a download gets the advertised
		// length and content type but not a working Android package, unlike the real server, which
		// serves the actual installer.
		random.nextBytes(apk);
		server.route("/jkb/download/", call -> download(server, call));
		server.route("/jkb/api/account/codejiami", call -> sendCode(server, call));
		server.route("/jkb/api/account/register", call -> register(server, call));
		server.route("/jkb/api/account/reset", call -> reset(server, call));
		server.route("/jkb/api/account/login", call -> login(server, call));
		server.route("/jkb/api/account/login3rd", call -> login3rd(server, call));
		server.userRoute("/jkb/api/account/logout", (user, call) -> logout(server, user, call));
		server.userRoute("/jkb/api/account/update", Accounts::update);
		server.userRoute("/jkb/api/account/change", (user, call) -> change(server, user, call));
		server.userRoute("/jkb/api/account/binding3rd", (user, call) -> bind(server, user, call));
		server.userRoute("/jkb/api/account/unbind3rd", Accounts::unbind);
		server.userRoute("/jkb/api/health/queryHealth", Accounts::queryHealth);
		server.userRoute("/jkb/api/health/saveHealth", Accounts::saveHealth);
		server.userRoute("/jkb/api/health/updateHealth", Accounts::saveHealth);
	}


	/** The last SMS code sent to the phone, or null. */
	public static String smsCode(String phone) {
		String[] sent = codes.get(phone);
		return sent == null ? null : sent[1];
	}

	/** The user's health profile, or null. */
	public static JSONObject profile(JkbServer.User user) {
		return profiles.get(user.id);
	}

	/** The user who signed in with, or bound, this sign-in service's account; or null. */
	public static JkbServer.User byBinding(JkbServer server, String type, String openid) throws Exception {
		for (JkbServer.User user : server.users.values()) {
			for (int i = 0; i < user.bindings.length(); i++) {
				JSONObject b = user.bindings.getJSONObject(i);
				if (type.equals(b.optString("type")) && openid.equals(b.optString("openid"))) {
					return user;
				}
			}
		}
		return null;
	}

	private static Object download(JkbServer server, JkbServer.Call call) throws Exception {
		JSONArray versions = server.seed.getJSONArray("versions");
		for (int i = 0; i < versions.length(); i++) {
			if (call.path.equals(versions.getJSONObject(i).getString("url"))) {
				return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
						"application/vnd.android.package-archive", new ByteArrayInputStream(apk), apk.length);
			}
		}
		return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
	}

	/** GetVerifCodeService's values, DES/ECB hex with the app's DataBaseJiaMi key. */
	private static String des(String hex) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DataBaseJiaMi.KEY.getBytes("UTF-8"), "DES"));
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(cipher.doFinal(data), "UTF-8");
	}

	private static Object sendCode(JkbServer server, JkbServer.Call call) throws Exception {
		String phone = des(call.params.get("account"));
		String type = des(call.params.get("type"));
		if (!des(call.params.get("secret")).equals(des(call.params.get("token")) + "," + phone)) {
			return JkbServer.reply("error", "请求无效");
		}
		boolean exists = server.users.containsKey(phone);
		if ("register".equals(type) && exists) {
			return JkbServer.reply("error", "该手机号已注册");
		}
		if ("reset".equals(type) && !exists) {
			return JkbServer.reply("error", "该手机号未注册");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, new String[] { type, code });
		// The code is only printed to standard output and kept in codes; no SMS is sent, unlike a
		// real verification service, so the code is read back through smsCode.
		System.out.println("[短信] " + phone + " 验证码 " + code);
		return JkbServer.reply("ok", "验证码已发送，请注意查收");
	}

	/** Takes the code once; false if it is not the one sent to the phone for this type. */
	private static boolean useCode(String type, String phone, String code) {
		String[] sent = codes.get(phone);
		if (sent == null || !sent[0].equals(type) || !sent[1].equals(code)) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	private static Object register(JkbServer server, JkbServer.Call call) throws Exception {
		JSONObject body = new JSONObject(server.decrypt(call.body));
		String phone = body.getString("userName");
		if (server.users.containsKey(phone)) {
			return JkbServer.reply("error", "该手机号已注册");
		}
		if (!useCode("register", phone, body.getString("verifyCode"))) {
			return JkbServer.reply("error", "验证码错误");
		}
		String nickname = call.params.get("nickname");
		JkbServer.User user = server.addUser(phone, body.getString("password"),
				nickname == null || nickname.isEmpty() ? "用户" + phone.substring(phone.length() - 4) : nickname);
		return JkbServer.reply("ok", "注册成功").put("uid", user.uid);
	}

	private static Object reset(JkbServer server, JkbServer.Call call) throws Exception {
		JSONObject body = new JSONObject(server.decrypt(call.body));
		JkbServer.User user = server.users.get(body.getString("account"));
		if (user == null) {
			return JkbServer.reply("error", "该手机号未注册");
		}
		if (!useCode("reset", user.account, body.getString("verifyCode"))) {
			return JkbServer.reply("error", "验证码错误");
		}
		user.password = body.getString("newPassword");
		return JkbServer.reply("ok", "密码重置成功，请重新登录").put("uid", user.uid).put("key", server.publicKey());
	}

	/** The body of a login, or null when the key it was sent with is not (or no longer) this user's. */
	private static JSONObject loginBody(JkbServer server, JkbServer.Call call) {
		try {
			return new JSONObject(server.decrypt(call.body));
		} catch (Exception e) {
			return null;
		}
	}

	/** A key from security/init (KeyId), or the uid the user's key was tied to (Uid). */
	private static boolean keyValid(JkbServer server, JkbServer.Call call, JkbServer.User user) {
		String keyId = call.header("KeyId");
		return keyId != null && server.keyIds.contains(keyId) || user.uid.equals(call.header("Uid"));
	}

	private static JSONObject loggedIn(JkbServer server, JkbServer.User user) throws Exception {
		JSONArray bindings = new JSONArray();
		if (!user.account.contains(":")) {
			bindings.put(new JSONObject().put("type", "mobile").put("name", user.account).put("avatar", ""));
		}
		for (int i = 0; i < user.bindings.length(); i++) {
			bindings.put(user.bindings.get(i));
		}
		JSONObject reply = JkbServer.reply("ok", "登录成功").put("key", server.publicKey()).put("token", server.login(user))
				.put("uid", user.uid).put("userId", user.id).put("name", user.nickname).put("avatar", "")
				.put("contact", user.contact).put("bindings", bindings);
		if (!user.pushDistance.isEmpty()) {
			reply.put("pushDistance", user.pushDistance);
		}
		return reply;
	}

	private static Object login(JkbServer server, JkbServer.Call call) throws Exception {
		JSONObject body = loginBody(server, call);
		if (body == null) {
			return JkbServer.reply("reset", "密钥已失效");
		}
		JkbServer.User user = server.users.get(body.getString("account"));
		if (user == null) {
			return JkbServer.reply("error", "账号不存在");
		}
		if (!keyValid(server, call, user)) {
			return JkbServer.reply("reset", "密钥已失效");
		}
		if (!user.password.equals(body.getString("password"))) {
			return JkbServer.reply("error", "密码错误");
		}
		return loggedIn(server, user);
	}

	/** Signs in with a sign-in service's account: the user who bound it, else its own account (made on first use). */
	private static Object login3rd(JkbServer server, JkbServer.Call call) throws Exception {
		JSONObject body = loginBody(server, call);
		if (body == null) {
			return JkbServer.reply("reset", "密钥已失效");
		}
		String type = body.getString("type");
		String openid = body.getString("openid");
		if (body.optString("access_token").isEmpty()) {
			return JkbServer.reply("error", "授权无效");
		}
		JkbServer.User user = byBinding(server, type, openid);
		if (user == null) {
			String name = ("sina".equals(type) ? "微博用户" : "QQ用户") + openid.substring(Math.max(0, openid.length() - 4));
			user = server.addUser(type + ":" + openid, "", name);
			user.bindings.put(new JSONObject().put("type", type).put("name", name).put("avatar", "").put("openid", openid));
		}
		if (!keyValid(server, call, user)) {
			return JkbServer.reply("reset", "密钥已失效");
		}
		return loggedIn(server, user);
	}

	private static Object logout(JkbServer server, JkbServer.User user, JkbServer.Call call) throws Exception {
		server.logout(user);
		return JkbServer.reply("ok", "退出成功");
	}

	private static Object update(JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject body = call.json();
		user.nickname = body.optString("nickname", user.nickname);
		user.contact = body.optString("contact", user.contact);
		user.pushDistance = body.optString("pushDistance", user.pushDistance);
		return JkbServer.reply("ok", "修改成功");
	}

	private static Object change(JkbServer server, JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject body = new JSONObject(server.decrypt(call.body));
		if (!user.password.equals(body.getString("oldPassword"))) {
			return JkbServer.reply("error", "原密码错误");
		}
		user.password = body.getString("newPassword");
		return JkbServer.reply("ok", "密码修改成功");
	}

	private static Object bind(JkbServer server, JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject body = new JSONObject(server.decrypt(call.body));
		String type = body.getString("type");
		String openid = body.getString("openid");
		if (server.users.containsKey(type + ":" + openid)) {
			return JkbServer.reply("error", "sina".equals(type) ? "该微博账号已作为单独用户存在，请重新绑定" : "该QQ账号已作为单独用户存在，请重新绑定");
		}
		if (byBinding(server, type, openid) != null) {
			return JkbServer.reply("error", "该账号已被其他用户绑定");
		}
		dropBinding(user, type);
		String name = ("sina".equals(type) ? "微博用户" : "QQ用户") + openid.substring(Math.max(0, openid.length() - 4));
		user.bindings.put(new JSONObject().put("type", type).put("name", name).put("avatar", "").put("openid", openid));
		return JkbServer.reply("ok", "绑定成功").put("name", name);
	}

	/** Drops the user's binding of the type; false if there was none. */
	private static boolean dropBinding(JkbServer.User user, String type) throws Exception {
		for (int i = 0; i < user.bindings.length(); i++) {
			if (type.equals(user.bindings.getJSONObject(i).optString("type"))) {
				user.bindings.remove(i);
				return true;
			}
		}
		return false;
	}

	private static Object unbind(JkbServer.User user, JkbServer.Call call) throws Exception {
		String type = call.json().optString("type");
		if (user.account.startsWith(type + ":")) {
			return JkbServer.reply("error", "第三方账号登录，不能解除绑定");
		}
		if (!dropBinding(user, type)) {
			return JkbServer.reply("error", "尚未绑定该账号");
		}
		return JkbServer.reply("ok", "解除绑定成功");
	}

	/**
	 * The profile as saved (empty before the first save), with what the home tab works out of it:
	 * heat per step from the weight (60 kg when none is saved), a week's goal of 70000 steps in heat,
	 * the age from the year of birth.
	 */
	private static Object queryHealth(JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject profile = profiles.get(user.id);
		JSONObject out = profile == null ? new JSONObject().put("userId", user.id) : new JSONObject(profile.toString());
		double scale = Math.round(out.optDouble("weight", 60) * 6) / 10000.0;
		out.put("scale", String.valueOf(scale)).put("target", String.valueOf(Math.round(70000 * scale)));
		String birthday = out.optString("birthday");
		out.put("healthAge", birthday.matches("\\d{4}") ? String.valueOf(LocalDate.now().getYear() - Integer.parseInt(birthday)) : "");
		return JkbServer.reply("ok", "").put("userHealth", out);
	}

	/** saveHealth (first time) and updateHealth: the fields sent replace the stored ones. */
	private static Object saveHealth(JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject profile = profiles.get(user.id);
		if (profile == null) {
			profile = new JSONObject().put("userId", user.id).put("constitution", "").put("constitution2", "").put("testMethod", "");
		}
		JSONObject body = call.json();
		for (String key : new String[] { "weight", "gender", "height", "birthday", "constitution" }) {
			if (body.has(key)) {
				profile.put(key, body.get(key).toString());
			}
		}
		profiles.put(user.id, profile);
		return JkbServer.reply("ok", "保存成功");
	}
}
