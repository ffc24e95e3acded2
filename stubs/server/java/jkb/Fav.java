/*
 * Part of the server replacement (see JkbServer): the endpoints of the fav tab: activities, cities, store finders, rebates (area D).
 */
package jkb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;


public class Fav {

	/** Rebate records by id, as the reviewers see them (status, refuseReason may be set by a review). */
	public static final Map<String, JSONObject> rebates = new ConcurrentHashMap<String, JSONObject>();
	/** Contact-the-doctor requests: "<user id>:<number>", oldest first. */
	public static final List<String> contactRequests = new CopyOnWriteArrayList<String>();

	private static final Map<String, String> photoOwners = new ConcurrentHashMap<String, String>();
	private static int rebateIds = 1;

	static void register(JkbServer server) {
		JSONObject fav = server.seed.optJSONObject("fav");
		server.route("/jkb/api/baseinfo/byname", call -> cityId(fav, call));
		server.route("/jkb/api/baseinfo/cities", call -> cities(fav, call));
		server.userRoute("/jkb/api/baseinfo/districts", (user, call) -> districts(fav, server, call));
		server.route("/jkb/api/message/zuihui", call -> activities(fav, call));
		for (String kind : new String[] { "store", "doctor", "care" }) {
			server.userRoute("/jkb/api/" + kind + "/nearby", (user, call) -> stores(fav, server, call, kind, "nearby"));
			server.userRoute("/jkb/api/" + kind + "/byword", (user, call) -> stores(fav, server, call, kind, "byword"));
			server.userRoute("/jkb/api/" + kind + "/bydistrict", (user, call) -> stores(fav, server, call, kind, "bydistrict"));
		}
		server.userRoute("/jkb/api/upload/add/pos", (user, call) -> uploadPos(server, user, call));
		server.userRoute("/jkb/api/rebate/addRecord", (user, call) -> addRebate(fav, server, user, call));
		server.userRoute("/jkb/api/rebate/list", (user, call) -> rebateList(server, user, call));
		server.userRoute("/jkb/api/rebate/detail", (user, call) -> rebateDetail(server, user, call));
		server.userRoute("/jkb/api/health/contact", (user, call) -> contactDoctor(server, user, call));
	}

	private static String bare(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	/** The id of the city with that name ("南京" or "南京市"), "0" when none. */
	private static Object cityId(JSONObject fav, JkbServer.Call call) throws Exception {
		String name = bare(String.valueOf(call.params.get("name")));
		JSONArray cities = fav.getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			if (bare(cities.getJSONObject(i).getString("name")).equals(name)) {
				return JkbServer.reply("ok", cities.getJSONObject(i).getString("id"));
			}
		}
		return JkbServer.reply("ok", "0");
	}

	/** The cities of a province code, or all of them for "all". */
	private static Object cities(JSONObject fav, JkbServer.Call call) throws Exception {
		String code = call.params.get("provinceCode");
		JSONArray all = fav.getJSONArray("cities");
		JSONArray cities = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if ("all".equals(code) || all.getJSONObject(i).getString("provinceCode").equals(code)) {
				cities.put(all.getJSONObject(i));
			}
		}
		return JkbServer.reply("ok", "").put("cities", cities);
	}

	private static Object districts(JSONObject fav, JkbServer server, JkbServer.Call call) throws Exception {
		String cityId = call.params.get("cityid");
		JSONArray all = fav.getJSONArray("districts");
		JSONArray districts = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("cityId").equals(cityId)) {
				districts.put(all.getJSONObject(i));
			}
		}
		return JkbServer.reply("ok", "").put("cities", cityId).put("districts", districts);
	}

	/** The carousel or the popular list: the activities for every city and those of the asked city ("adaptation"), at most count. */
	private static Object activities(JSONObject fav, JkbServer.Call call) throws Exception {
		String cityId = call.params.get("cityid");
		int count = Integer.parseInt(call.params.get("count"));
		JSONArray all = fav.getJSONArray("activities");
		JSONArray messages = new JSONArray();
		for (int i = 0; i < all.length() && messages.length() < count; i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.getString("kind").equals(call.params.get("type"))
					&& (a.getString("cityId").isEmpty() || a.getString("cityId").equals(cityId))) {
				messages.put(a);
			}
		}
		return JkbServer.reply("ok", "").put("messages", messages);
	}

	/** Metres between two points, rounded down. */
	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) (6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** Every word of the keyword is in the name, address or summary. */
	private static boolean hasWords(JSONObject s, String words) throws Exception {
		String text = s.getString("name") + " " + s.getString("address") + " " + s.getString("summary");
		for (String word : words.trim().split("\\s+")) {
			if (!text.contains(word)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stores, doctors or care shops of the city. nearby: by distance from lat/lnt, skipping lastcount rows.
	 * byword (name, address or summary hold every word) and bydistrict: by id after lastid. A keyword with
	 * no match answers "recommend" with the city's others. Each row has d, its distance in whole metres.
	 */
	private static Object stores(JSONObject fav, JkbServer server, JkbServer.Call call, String kind, String mode) throws Exception {
		Map<String, String> p = call.params;
		double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lnt"));
		int count = Integer.parseInt(p.get("count"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<JSONObject> others = new ArrayList<JSONObject>();
		JSONArray all = fav.getJSONArray("stores");
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = new JSONObject(all.getJSONObject(i).toString());
			if (!s.getString("kind").equals(kind) || !s.getString("cityId").equals(p.get("cityid"))) {
				continue;
			}
			s.put("d", String.valueOf(distance(lat, lng, s.getDouble("latitude"), s.getDouble("longitude"))));
			String words = p.get("words");
			boolean match = mode.equals("nearby")
					|| mode.equals("bydistrict") && s.getString("districtId").equals(p.get("districtid"))
					|| mode.equals("byword") && hasWords(s, words);
			(match ? rows : others).add(s);
		}
		String status = "ok";
		if (mode.equals("byword") && rows.isEmpty()) {
			status = "recommend";
			rows = others;
		}
		int merchants = rows.size();
		if (mode.equals("nearby")) {
			rows.sort((a, b) -> Integer.parseInt(a.optString("d")) - Integer.parseInt(b.optString("d")));
			int from = Math.min(rows.size(), Integer.parseInt(p.get("lastcount")));
			rows = rows.subList(from, rows.size());
		} else {
			long lastId = Long.parseLong(p.get("lastid"));
			rows.removeIf(s -> Long.parseLong(s.optString("id")) <= lastId);
			rows.sort((a, b) -> Long.compare(Long.parseLong(a.optString("id")), Long.parseLong(b.optString("id"))));
		}
		JSONArray page = new JSONArray();
		for (int i = 0; i < rows.size() && i < count; i++) {
			page.put(rows.get(i));
		}
		String last = page.length() == 0 ? "" : page.getJSONObject(page.length() - 1).getString("id");
		return JkbServer.reply(status, status.equals("ok") ? "" : "没有找到相关门店，为您推荐以下门店")
				.put("merchants", merchants).put("last", last).put("stores", page);
	}

	/** A receipt photo (the raw JPEG body); served back under /upload/<first two>/<uid> and /jkb/upload/... */
	private static Object uploadPos(JkbServer server, JkbServer.User user, JkbServer.Call call) throws Exception {
		if (call.raw.length == 0) {
			return JkbServer.reply("error", "上传的文件为空");
		}
		String uid = server.photo(call.raw);
		photoOwners.put(uid, user.id);
		return JkbServer.reply("ok", uid);
	}

	private static Object addRebate(JSONObject fav, JkbServer server, JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject body = call.json();
		String photoUid = body.optString("photoUid");
		if (!user.id.equals(photoOwners.get(photoUid))) {
			return JkbServer.reply("error", "照片不存在");
		}
		String id = String.valueOf(rebateIds++);
		rebates.put(id, new JSONObject().put("id", id).put("userId", user.id).put("status", "waiting_check")
				.put("phone", body.optString("phone")).put("photouid", photoUid).put("refuseReason", "")
				.put("consultPhone", fav.getString("consultPhone"))
				.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return JkbServer.reply("ok", "");
	}

	/** The user's rebate records, newest first. */
	private static Object rebateList(JkbServer server, JkbServer.User user, JkbServer.Call call) throws Exception {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject r : rebates.values()) {
			if (r.getString("userId").equals(user.id)) {
				mine.add(r);
			}
		}
		mine.sort((a, b) -> Integer.parseInt(b.optString("id")) - Integer.parseInt(a.optString("id")));
		return JkbServer.reply("ok", "").put("rebate", new JSONArray(mine));
	}

	private static Object rebateDetail(JkbServer server, JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject r = rebates.get(String.valueOf(call.params.get("id")));
		if (r == null || !r.getString("userId").equals(user.id)) {
			return JkbServer.reply("error", "返利记录不存在");
		}
		return JkbServer.reply("ok", "").put("rebate", r);
	}

	/** The user asks a doctor to call back on the number; kept for the doctors (and a test) to read. */
	private static Object contactDoctor(JkbServer server, JkbServer.User user, JkbServer.Call call) throws Exception {
		contactRequests.add(user.id + ":" + call.json().optString("number"));
		return JkbServer.reply("ok", "已通知医生，请保持电话畅通");
	}
}
