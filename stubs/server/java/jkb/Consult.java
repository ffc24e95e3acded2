/*
 * Part of the server replacement (see JkbServer): the endpoints of consults: doctors, chat, price consult, messages, push (area F).
 * Doctors and their types come from seed.json ("consult"); conversations, prescriptions, notices and push bindings are kept
 * per user in memory. The doctors' side (another program) and the push cloud are the public static methods a test calls:
 * doctorReply and prescribe add a doctor's message (a prescription's ask-price order is one of the shop's orders),
 * notice a system notice; each push to a bound phone waits for the push service (takePushes).
 */
package jkb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import jkb.JkbServer.Call;
import jkb.JkbServer.User;

public class Consult {

	/** One user's conversation with one doctor. */
	public static class Conversation {
		public final String woid = String.valueOf(9000 + conversations.size() + 1);
		public User user;
		public JSONObject doctor;
		public final JSONArray messages = new JSONArray();
		public int unread;
		public boolean online;
	}

	private static JkbServer server;
	/** Conversations by woid. */
	public static final Map<String, Conversation> conversations = new HashMap<String, Conversation>();
	/** Prescriptions by id: the ask-price order of one user. */
	public static final Map<String, JSONObject> prescriptions = new HashMap<String, JSONObject>();
	/** Push bindings by user id: {"channelId","userId"} as the phone's push service gave them. */
	public static final Map<String, JSONObject> bindings = new HashMap<String, JSONObject>();
	/** Notices by user id, newest first (User.newNotice: some not read yet). */
	private static final Map<String, JSONArray> notices = new HashMap<String, JSONArray>();
	/** Pushes handed to the push service, oldest first: {"channelId","userId","message"}. */
	private static final List<JSONObject> pushes = new ArrayList<JSONObject>();

	static void register(JkbServer s) {
		server = s;
		s.userRoute("/jkb/api/doctor/account/getContactDoctors", Consult::contactDoctors);
		s.userRoute("/jkb/api/doctor/account/userGoToChartPage", Consult::chatPage);
		s.userRoute("/jkb/api/doctor/account/sendToDoctor", Consult::sendToDoctor);
		s.userRoute("/jkb/api/doctor/account/userChangeOnline", Consult::changeOnline);
		s.userRoute("/jkb/api/doctor/account/dortorInfo", Consult::doctorInfo);
		s.userRoute("/jkb/api/doctor/account/askPriceInfo", Consult::askPriceInfo);
		s.userRoute("/jkb/api/doctor/account/updateChannlAndUserIdByUser", Consult::bind);
		s.userRoute("/jkb/api/inner/msg/sysMSg", Consult::sysMessages);
	}

	private static JSONObject ok() throws Exception {
		return JkbServer.reply("ok", "");
	}

	private static int param(Call call, String name, int def) {
		try {
			return Integer.parseInt(call.params.get(name));
		} catch (Exception e) {
			return def;
		}
	}

	private static JSONArray doctors() throws Exception {
		return server.seed.getJSONObject("consult").getJSONArray("doctors");
	}

	private static JSONObject doctor(String key, String value) throws Exception {
		for (int i = 0; i < doctors().length(); i++) {
			if (doctors().getJSONObject(i).getString(key).equals(value)) {
				return doctors().getJSONObject(i);
			}
		}
		return null;
	}

	private static Conversation conversation(User user, String bindId) {
		for (Conversation c : conversations.values()) {
			if (c.user == user && c.doctor.optString("bindId").equals(bindId)) {
				return c;
			}
		}
		return null;
	}

	/** The doctors of a type ("null": all), a page of them with this user's conversation and unread count. */
	private static synchronized Object contactDoctors(User user, Call call) throws Exception {
		String type = call.params.get("type");
		JSONArray all = new JSONArray();
		for (int i = 0; i < doctors().length(); i++) {
			JSONObject d = doctors().getJSONObject(i);
			if (type == null || type.equals("null") || d.getString("typeId").equals(type)) {
				all.put(d);
			}
		}
		int size = Math.max(1, param(call, "pageSize", 20));
		int from = (Math.max(1, param(call, "pageNo", 1)) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(from + size, all.length()); i++) {
			JSONObject d = all.getJSONObject(i);
			Conversation c = conversation(user, d.getString("bindId"));
			page.put(new JSONObject().put("id", d.get("id")).put("bindId", d.get("bindId")).put("name", d.get("name"))
					.put("image", d.get("image")).put("tag", d.get("tag")).put("introduction", d.get("introduction"))
					.put("num", String.valueOf(c == null ? 0 : c.unread)).put("woid", c == null ? "0" : c.woid));
		}
		return ok().put("pages", String.valueOf((all.length() + size - 1) / size)).put("chartContactDoctor", page)
				.put("peopleClassificationManager", server.seed.getJSONObject("consult").getJSONArray("types"));
	}

	/** The history of a conversation, oldest first; the user is in the chat now, its unread count is cleared. */
	private static synchronized Object chatPage(User user, Call call) throws Exception {
		String woid = call.params.get("woid");
		if ("0".equals(woid)) {
			return ok().put("chartMessage", new JSONArray());
		}
		Conversation c = conversations.get(woid);
		if (c == null || c.user != user) {
			return JkbServer.reply("error", "会话不存在");
		}
		c.online = true;
		c.unread = 0;
		return ok().put("chartMessage", c.messages);
	}

	/** A user's message (text in the query, a photo as the raw body); the first one opens the conversation, the user is in it. */
	private static synchronized Object sendToDoctor(User user, Call call) throws Exception {
		String woid = call.params.get("woid");
		Conversation c;
		if (woid == null || woid.equals("0")) {
			JSONObject doctor = doctor("bindId", String.valueOf(call.params.get("doctorId")));
			if (doctor == null) {
				return JkbServer.reply("error", "没有该医生");
			}
			c = conversation(user, doctor.getString("bindId"));
		} else {
			c = conversations.get(woid);
			if (c == null || c.user != user) {
				return JkbServer.reply("error", "会话不存在");
			}
		}
		String type = "1".equals(call.params.get("type")) ? "1" : "0";
		String content = call.params.get("content");
		if (type.equals("1")) {
			if (call.raw.length == 0) {
				return JkbServer.reply("error", "图片不能为空");
			}
			content = photo(call.raw);
		} else if (content == null || content.trim().isEmpty()) {
			return JkbServer.reply("error", "发送的消息内容不能为空");
		}
		if (c == null) {
			c = new Conversation();
			c.user = user;
			c.doctor = doctor("bindId", call.params.get("doctorId"));
			conversations.put(c.woid, c);
		}
		c.online = true;
		c.messages.put(new JSONObject().put("fromName", user.nickname).put("imageDoctor", c.doctor.getString("image"))
				.put("createTime", String.valueOf(System.currentTimeMillis())).put("content", content).put("direction", "S")
				.put("productId", "").put("msgType", type));
		return ok().put("woid", c.woid);
	}

	/** Keeps a photo; answers its address. */
	private static String photo(byte[] bytes) {
		String id = server.photo(bytes);
		return server.baseUrl() + "/jkb/upload/" + id.substring(0, 2) + "/" + id;
	}

	/** The user left the chat: later doctor messages count as unread. */
	private static synchronized Object changeOnline(User user, Call call) throws Exception {
		Conversation c = conversations.get(call.json().optString("woid"));
		if (c != null && c.user == user) {
			c.online = false;
		}
		return ok();
	}

	private static synchronized Object doctorInfo(User user, Call call) throws Exception {
		JSONObject d = doctor("id", String.valueOf(call.params.get("id")));
		if (d == null) {
			return JkbServer.reply("error", "没有该医生");
		}
		String typeName = "";
		JSONArray types = server.seed.getJSONObject("consult").getJSONArray("types");
		for (int i = 0; i < types.length(); i++) {
			if (types.getJSONObject(i).getString("id").equals(d.getString("typeId"))) {
				typeName = types.getJSONObject(i).getString("typeName");
			}
		}
		return ok().put("name", d.get("name")).put("id", d.get("id")).put("image", d.get("image")).put("tag", d.get("tag"))
				.put("introduction", d.get("introduction")).put("showStatus", d.get("showStatus"))
				.put("typeName", typeName).put("typeId", d.get("typeId"));
	}

	/** A prescription of this user: its ask-price order and its herbs. */
	private static synchronized Object askPriceInfo(User user, Call call) throws Exception {
		JSONObject p = prescriptions.get(String.valueOf(call.params.get("productId")));
		if (p == null || !p.getString("userId").equals(user.id)) {
			return JkbServer.reply("error", "没有该处方");
		}
		JSONArray detail = new JSONArray();
		JSONArray items = p.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			detail.put(new JSONObject(items.getJSONObject(i).toString()).put("productId", p.get("id"))
					.put("createTime", p.get("createTime")));
		}
		JSONObject product = new JSONObject();
		for (String key : new String[] { "id", "orderId", "title", "price", "detail", "number" }) {
			product.put(key, p.get(key));
		}
		product.put("orderStatus", Shop.get().orders.get(p.getString("orderId")).status);
		return ok().put("product", product).put("pDetail", detail);
	}

	/** The phone's push ids; pushes for this user go to its channel. */
	private static synchronized Object bind(User user, Call call) throws Exception {
		JSONObject body = call.json();
		if (body.optString("channelId").isEmpty() || body.optString("userId").isEmpty()) {
			return JkbServer.reply("error", "推送绑定信息不完整");
		}
		bindings.put(user.id, new JSONObject().put("channelId", body.getString("channelId")).put("userId", body.getString("userId")));
		return ok();
	}

	/** The user's notices, a page at a time, newest first; reading the first page marks them read. */
	private static synchronized Object sysMessages(User user, Call call) throws Exception {
		JSONArray all = notices.containsKey(user.id) ? notices.get(user.id) : new JSONArray();
		int size = Math.max(1, param(call, "pageSize", 10));
		int pageNo = Math.max(1, param(call, "pageNo", 1));
		JSONArray page = new JSONArray();
		for (int i = (pageNo - 1) * size; i < Math.min(pageNo * size, all.length()); i++) {
			page.put(all.get(i));
		}
		if (pageNo == 1) {
			user.newNotice = false;
		}
		return ok().put("pages", String.valueOf((all.length() + size - 1) / size)).put("sysMessage", page);
	}

	/** The push service takes the pushes waiting for it, oldest first. */
	public static synchronized List<JSONObject> takePushes() {
		List<JSONObject> taken = new ArrayList<JSONObject>(pushes);
		pushes.clear();
		return taken;
	}

	/** Sends a push to the user's bound phone, if it is bound. */
	private static void push(User user, JSONObject message) throws Exception {
		JSONObject b = bindings.get(user.id);
		if (b != null) {
			pushes.add(new JSONObject(b.toString()).put("message", message.toString()));
		}
	}

	/** The doctors' side: the doctor of the conversation answers; a prescription link carries its productId. */
	public static synchronized JSONObject doctorReply(String woid, String content, String productId) throws Exception {
		Conversation c = conversations.get(woid);
		JSONObject message = new JSONObject().put("fromName", c.doctor.getString("name"))
				.put("imageDoctor", c.doctor.getString("image")).put("createTime", String.valueOf(System.currentTimeMillis()))
				.put("content", content).put("direction", "N").put("productId", productId).put("msgType", "0");
		c.messages.put(message);
		if (!c.online) {
			c.unread++;
		}
		push(c.user, new JSONObject(message.toString()).put("woid", woid));
		return message;
	}

	/**
	 * The doctors' side: the doctor writes a prescription ({"name","weight"} items) into the conversation; the user
	 * pays the ask-price fee for it before the pharmacy prices it. Answers the prescription's id.
	 */
	public static synchronized String prescribe(String woid, JSONArray items, String detail, String number) throws Exception {
		Conversation c = conversations.get(woid);
		String id = String.valueOf(7000 + prescriptions.size() + 1);
		String title = c.doctor.getString("name") + "的处方";
		prescriptions.put(id, new JSONObject().put("id", id).put("userId", c.user.id).put("orderId", Shop.get().askPriceOrder(c.user, title).id)
				.put("title", title).put("price", "10.00").put("detail", detail).put("number", number).put("items", items)
				.put("createTime", String.valueOf(System.currentTimeMillis())));
		Shop.get().prescriptions.put(c.user.id, id);
		doctorReply(woid, "您好，我的药方已经配好了，点击我的药方就能看到了", id);
		return id;
	}

	/** A system notice to the user, pushed to the bound phone as a notice (no woid). */
	public static synchronized void notice(User user, String title, String content) throws Exception {
		if (!notices.containsKey(user.id)) {
			notices.put(user.id, new JSONArray());
		}
		JSONObject n = new JSONObject().put("title", title).put("sendTime", String.valueOf(System.currentTimeMillis()))
				.put("content", content);
		JSONArray list = notices.get(user.id);
		for (int i = list.length(); i > 0; i--) {
			list.put(i, list.get(i - 1));
		}
		list.put(0, n);
		user.newNotice = true;
		push(user, new JSONObject().put("title", title).put("description", content));
	}
}
