/*
 * Part of the server replacement (see JkbServer): the endpoints of the main frame, home, analysis and sport tabs (area B).
 * Steps are kept as the app uploads them: per user, day and device the day's count, the latest upload winning.
 */
package jkb;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class Home {

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static JkbServer server;
	/** user -> day (yyyyMMdd) -> device -> steps */
	private static final Map<JkbServer.User, Map<String, Map<String, Integer>>> steps = new ConcurrentHashMap<>();

	static void register(JkbServer s) {
		server = s;
		s.userRoute("/jkb/api/health/uploadMotion", Home::uploadMotion);
		s.userRoute("/jkb/api/health/queryTotal", Home::queryTotal);
		s.userRoute("/jkb/api/health/queryRange", Home::queryRange);
		s.userRoute("/jkb/api/health/defeat", Home::defeat);
		s.userRoute("/jkb/api/inner/msg/getIsHaveNewMsg", Home::isHaveNewMsg);
	}

	/** The steps of one day, all devices together. */
	static int day(JkbServer.User user, LocalDate day) {
		Map<String, Integer> devices = steps.getOrDefault(user, Map.of()).get(day.format(DAY));
		return devices == null ? 0 : devices.values().stream().mapToInt(Integer::intValue).sum();
	}

	static int sum(JkbServer.User user, LocalDate from, LocalDate to) {
		int total = 0;
		for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
			total += day(user, d);
		}
		return total;
	}

	/** First day of the period: 1 this week (from Monday), 2 the last 30 days, 3 the last six months. */
	static LocalDate start(int unit) {
		LocalDate today = LocalDate.now();
		if (unit == 2) {
			return today.minusDays(29);
		} else if (unit == 3) {
			return today.minusMonths(5).withDayOfMonth(1);
		}
		return today.with(DayOfWeek.MONDAY);
	}

	private static Object uploadMotion(JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONArray rows = new JSONArray(call.body);
		Map<String, Map<String, Integer>> days = steps.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			days.computeIfAbsent(row.getString("time"), d -> new ConcurrentHashMap<>())
					.put(row.getString("deviceId"), Integer.parseInt(row.getString("data")));
		}
		return JkbServer.reply("ok", "");
	}

	private static Object queryTotal(JkbServer.User user, JkbServer.Call call) throws Exception {
		LocalDate from = start(call.json().getInt("unit")), today = LocalDate.now();
		int total = sum(user, from, today);
		int days = (int) (today.toEpochDay() - from.toEpochDay()) + 1;
		return JkbServer.reply("ok", "").put("total", String.valueOf(total))
				.put("average", String.valueOf(total / days)).put("days", String.valueOf(days));
	}

	/** Unit 1: each day of the last seven, this week among them; 2: the last 30 days in six 5-day parts; 3: the last six months. */
	private static Object queryRange(JkbServer.User user, JkbServer.Call call) throws Exception {
		int unit = call.json().getInt("unit");
		LocalDate today = LocalDate.now(), from = start(unit);
		JSONArray data = new JSONArray();
		if (unit == 1) {
			for (LocalDate d = today.minusDays(6); !d.isAfter(today); d = d.plusDays(1)) {
				data.put(point(d.format(DAY), day(user, d)));
			}
		} else {
			for (int i = 0; i < 6; i++) {
				LocalDate a = unit == 2 ? from.plusDays(5 * i) : from.plusMonths(i);
				LocalDate b = unit == 2 ? a.plusDays(4) : a.plusMonths(1).minusDays(1);
				String label = unit == 2 ? a.getMonthValue() + "/" + a.getDayOfMonth() : a.getMonthValue() + "月";
				data.put(point(label, sum(user, a, b.isAfter(today) ? today : b)));
			}
		}
		return JkbServer.reply("ok", "").put("motionData", data);
	}

	private static JSONObject point(String time, int steps) throws Exception {
		return new JSONObject().put("time", time).put("data", String.valueOf(steps));
	}

	/** The share of the other users who walked less than this one this week, in percent. */
	private static Object defeat(JkbServer.User user, JkbServer.Call call) throws Exception {
		LocalDate from = start(1), today = LocalDate.now();
		int mine = sum(user, from, today), others = 0, beaten = 0;
		for (JkbServer.User other : server.users.values()) {
			if (other != user) {
				others++;
				beaten += sum(other, from, today) < mine ? 1 : 0;
			}
		}
		return JkbServer.reply("ok", String.valueOf(others == 0 ? 0 : beaten * 100 / others));
	}

	private static Object isHaveNewMsg(JkbServer.User user, JkbServer.Call call) throws Exception {
		return JkbServer.reply("ok", "").put("isNew", user.newNotice ? "1" : "0");
	}
}
