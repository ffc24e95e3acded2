/*
 * Part of the server replacement (see JkbServer): the endpoints of the health tab: tips, tests, reports, records, goods, outlets (area C).
 * Per user: the free tests (scored as the app's AnalysisUtil scores the 66 answers), the face tests with their reports,
 * the uploaded photos. A face test or report starts once the shop's order for it is paid (see Shop: the order, Alipay's
 * notice, the zero pay). The doctor's side (review, answer, reject) is the public static methods a test calls.
 */
package jkb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.weltemex.health.bean.TestScore;
import com.weltemex.health.common.AnalysisUtil;


public class Health {

	public static class FreeTest {
		public String id, answers, type, createTime;
		final int order = newId();
	}

	/** A paid report upload on a face test: its order, photos and the doctor's verdict. */
	public static class Report {
		public String orderId, photoUid, notes2 = "", createTime;
		public List<String> unqualified = new ArrayList<String>();
		final int order = newId();
	}

	/** A paid face diagnosis; its status also follows its latest report (report_upload … report_answered). */
	public static class Test {
		public String id, orderId, answers, photoUid, status = "upload", constitution = "0", constitution2 = "0",
				notes = "", createDate, finishedDate = "";
		public final List<Report> reports = new ArrayList<Report>();
		final int order = newId();
	}

	public static class Records {
		public final List<FreeTest> free = new ArrayList<FreeTest>();
		public final List<Test> tests = new ArrayList<Test>();
		/** The latest result, "n" or "n,m" (constitution codes 1..9), or "" before any test. */
		public String constitution = "";
	}

	/** By user id. */
	public static final Map<String, Records> records = new ConcurrentHashMap<String, Records>();

	private static JkbServer server;
	private static int ids = 1;

	static void register(JkbServer s) throws Exception {
		server = s;
		s.route("/jkb/api/health/tips", Health::tips);
		s.userRoute("/jkb/api/health/freeTest", Health::freeTest);
		s.userRoute("/jkb/api/health/myhealth/freeTest", Health::queryFreeTest);
		s.userRoute("/jkb/api/health/queryHealthTest", Health::queryHealthTest);
		s.userRoute("/jkb/api/health/queryHealthTestById", Health::queryTestById);
		s.userRoute("/jkb/api/health/queryHealthTestReport", Health::queryReport);
		s.userRoute("/jkb/api/health/queryIfDoFaceTest", Health::ifDoFaceTest);
		s.userRoute("/jkb/api/health/updateHealthTest", Health::updateHealthTest);
		s.userRoute("/jkb/api/health/myhealth/allRecord", Health::allRecord);
		s.userRoute("/jkb/api/upload/add/pic", Health::upload);
		s.userRoute("/jkb/api/upload/add/report", Health::upload);
		s.route("/jkb/api/all/nearby", Health::nearby);
		s.route("/jkb/api/order/queryProductListByType", Health::productsByType);
		s.route("/jkb/api/order/productlist", Health::solarProducts);
		s.route("/jkb/api/order/productdetail", Health::productDetail);
		JSONArray offers = data().getJSONArray("offers");
		for (int i = 0; i < offers.length(); i++) {
			final JSONObject offer = offers.getJSONObject(i);
			s.route("/jkb/api/message/content/" + offer.getString("id"), call -> new JSONObject(offer.toString())
					.put("status", "ok").put("msg", ""));
		}
	}


	static JSONObject data() throws Exception {
		return server.seed.getJSONObject("health");
	}

	/** The user's records, with the face tests and reports of the shop's orders paid since the last look. */
	public static synchronized Records of(JkbServer.User user) throws Exception {
		Records r = records.get(user.id);
		if (r == null) {
			r = new Records();
			records.put(user.id, r);
		}
		for (Shop.Order order : Shop.get().ordersOf(user)) {
			if (order.status.equals("waiting_paid") || order.status.equals("canceled") || known(r, order.id)) {
				continue;
			}
			if (order.type.equals("face_diagnose")) {
				Test test = new Test();
				test.id = String.valueOf(test.order);
				test.orderId = order.id;
				test.answers = order.answers;
				test.photoUid = order.photoUid;
				test.createDate = order.createTime;
				r.tests.add(test);
			} else if (order.type.equals("test_report") && find(r, order.testId) != null) {
				Report report = new Report();
				report.orderId = order.id;
				report.photoUid = order.photoUid;
				report.createTime = order.createTime;
				find(r, order.testId).reports.add(report);
				find(r, order.testId).status = "report_upload";
			}
		}
		return r;
	}

	static boolean known(Records r, String orderId) {
		for (Test test : r.tests) {
			if (test.orderId.equals(orderId)) {
				return true;
			}
			for (Report report : test.reports) {
				if (report.orderId.equals(orderId)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Ids of the free tests, face tests and reports; their order is the order of creation. */
	static synchronized int newId() {
		return ids++;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The user's latest paid face test, or null. */
	public static Test current(JkbServer.User user) throws Exception {
		List<Test> tests = of(user).tests;
		return tests.isEmpty() ? null : tests.get(tests.size() - 1);
	}

	static Report lastReport(Test test) {
		return test.reports.isEmpty() ? null : test.reports.get(test.reports.size() - 1);
	}

	/** The 66 answers scored as AnalysisUtil.getConstitution does: "n" or "n,m"; null if they are not 66 codes 1..5. */
	static String score(String answers) {
		String[] codes = answers.split(",");
		if (codes.length != 66) {
			return null;
		}
		Map<Integer, TestScore> scores = new HashMap<Integer, TestScore>();
		for (int i = 0; i < codes.length; i++) {
			if (!codes[i].matches("[1-5]")) {
				return null;
			}
			TestScore score = new TestScore();
			score.setAnswer(Integer.parseInt(codes[i]));
			scores.put(i, score);
		}
		List<Integer> type = AnalysisUtil.getConstitution(scores);
		return type.size() == 2 ? type.get(0) + "," + type.get(1) : String.valueOf(type.get(0));
	}

	/** The latest result ("n" or "n,m") is the user's constitution, also in the health profile once there is one. */
	static void constitution(JkbServer.User user, String type) throws Exception {
		of(user).constitution = type;
		JSONObject profile = Accounts.profile(user);
		if (profile != null) {
			String[] codes = type.split(",");
			profile.put("constitution", codes[0]).put("constitution2", codes.length > 1 ? codes[1] : "0");
		}
	}

	// ---- the doctor's side, for tests ----

	/** The doctor takes the current photo or report up: upload → censored, report_upload → report_censored. */
	public static void censor(JkbServer.User user) throws Exception {
		Test test = current(user);
		test.status = test.status.startsWith("report") ? "report_censored" : "censored";
	}

	/** The doctor rejects the face photo. */
	public static void rejectPhoto(JkbServer.User user) throws Exception {
		current(user).status = "unqualified";
	}

	/** The doctor's diagnosis: constitution codes (c2 0 for none) and advice; it becomes the user's constitution. */
	public static void answer(JkbServer.User user, int c1, int c2, String notes) throws Exception {
		Test test = current(user);
		test.status = "answered";
		test.constitution = String.valueOf(c1);
		test.constitution2 = String.valueOf(c2);
		test.notes = notes;
		test.finishedDate = now();
		constitution(user, c2 == 0 ? test.constitution : c1 + "," + c2);
	}

	/** The doctor's verdict on the latest report: advice, or the rejected photo uids. */
	public static void answerReport(JkbServer.User user, String notes2, String... rejected) throws Exception {
		Test test = current(user);
		Report report = lastReport(test);
		report.unqualified = new ArrayList<String>(Arrays.asList(rejected));
		report.notes2 = notes2;
		test.status = rejected.length > 0 ? "report_unqualified" : "report_answered";
	}

	// ---- endpoints ----

	static Object tips(JkbServer.Call call) throws Exception {
		JSONArray terms = data().getJSONArray("solarTerms");
		String today = new SimpleDateFormat("MM-dd").format(new Date());
		JSONObject term = terms.getJSONObject(terms.length() - 1);
		for (int i = 0; i < terms.length(); i++) {
			if (terms.getJSONObject(i).getString("from").compareTo(today) <= 0) {
				term = terms.getJSONObject(i);
			}
		}
		JkbServer.User user = server.user(call);
		String tip = "";
		if (user != null && !of(user).constitution.isEmpty()) {
			tip = data().getJSONArray("constitutionTips").getString(
					Integer.parseInt(of(user).constitution.split(",")[0]) - 1);
		}
		return JkbServer.reply("ok", "").put("solarName", term.getString("name")).put("solarTips", term.getString("tips"))
				.put("picUrl", term.getString("picUrl")).put("constitutionTips", tip);
	}

	static Object freeTest(JkbServer.User user, JkbServer.Call call) throws Exception {
		String answers = call.json().optString("answers");
		String type = score(answers);
		if (type == null) {
			return JkbServer.reply("error", "请回答全部66道题");
		}
		Records r = of(user);
		FreeTest test = new FreeTest();
		test.id = String.valueOf(test.order);
		test.answers = answers;
		test.type = type;
		test.createTime = now();
		r.free.add(test);
		constitution(user, type);
		return JkbServer.reply("ok", "").put("type", type);
	}

	/** id "0" is the latest free test. */
	static Object queryFreeTest(JkbServer.User user, JkbServer.Call call) throws Exception {
		List<FreeTest> free = of(user).free;
		String id = call.params.get("id");
		FreeTest found = null;
		for (FreeTest test : free) {
			if (test.id.equals(id) || "0".equals(id)) {
				found = test;
			}
		}
		if (found == null) {
			return free.isEmpty() ? JkbServer.reply("no_record", "您还没有做过免费测试") : JkbServer.reply("error", "没有该测试记录");
		}
		return JkbServer.reply("ok", "").put("answers", found.answers).put("type", found.type);
	}

	/**
	 * The shared test shape of queryHealthTest, queryHealthTestById and queryHealthTestReport: the face photo, or with
	 * pages the report's photos.
	 */
	static JSONObject testReply(Test test, String status, Report report, boolean pages) throws Exception {
		JSONObject t = new JSONObject().put("id", test.id).put("orderId", test.orderId).put("answers", test.answers)
				.put("testType", "B").put("photoUid", pages ? report.photoUid : test.photoUid)
				.put("constitution", test.constitution).put("notes", test.notes)
				.put("notes2", report == null ? "" : report.notes2).put("createDate", test.createDate)
				.put("finishedDate", test.finishedDate).put("status", status);
		if (!test.constitution2.equals("0")) {
			t.put("constitution2", test.constitution2);
		}
		JSONObject reply = JkbServer.reply(status, "").put("test", t);
		if (report != null) {
			reply.put("unqualified", new JSONArray(report.unqualified));
		}
		return reply;
	}

	static Object queryHealthTest(JkbServer.User user, JkbServer.Call call) throws Exception {
		Test test = current(user);
		if (test == null) {
			return JkbServer.reply("not_exist", "您还没有做过医师面诊");
		}
		boolean reviewing = test.status.equals("report_upload") || test.status.equals("report_censored");
		return testReply(test, test.status, lastReport(test), false).put("canTestAgain", reviewing ? "no" : "yes");
	}

	static Test find(Records r, String id) {
		for (Test test : r.tests) {
			if (test.id.equals(id)) {
				return test;
			}
		}
		return null;
	}

	static Object queryTestById(JkbServer.User user, JkbServer.Call call) throws Exception {
		Test test = find(of(user), call.params.get("id"));
		return test == null ? JkbServer.reply("not_exist", "没有该面诊记录") : testReply(test, test.status, lastReport(test), false);
	}

	/** One report of a face test; orderId "null" is the latest. */
	static Object queryReport(JkbServer.User user, JkbServer.Call call) throws Exception {
		Test test = find(of(user), call.params.get("id"));
		Report report = test == null ? null : lastReport(test);
		if (test != null) {
			for (Report r : test.reports) {
				if (r.orderId.equals(call.params.get("orderId"))) {
					report = r;
				}
			}
		}
		if (report == null) {
			return JkbServer.reply("not_exist", "没有该体检报告");
		}
		// an earlier report than the latest one is finished; the test's status is its latest report's
		String status = report == lastReport(test) ? test.status
				: report.unqualified.isEmpty() ? "report_answered" : "report_unqualified";
		return testReply(test, status, report, true);
	}

	/** ok with the test id once a face test has been answered: reports go with it. */
	static Object ifDoFaceTest(JkbServer.User user, JkbServer.Call call) throws Exception {
		Test test = current(user);
		if (test == null || !(test.status.equals("answered") || test.status.startsWith("report"))) {
			return JkbServer.reply("error", "请先完成医师面诊");
		}
		return JkbServer.reply("ok", test.id);
	}

	/** New photos after a rejection: "upload" with the face photo, "report_upload" with the report pages. */
	static Object updateHealthTest(JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject body = call.json();
		Test test = current(user);
		String status = body.optString("status");
		if (test != null && status.equals("upload") && test.status.equals("unqualified")) {
			test.photoUid = body.optString("photoUid");
		} else if (test != null && status.equals("report_upload") && test.status.equals("report_unqualified")) {
			Report report = lastReport(test);
			List<String> kept = new ArrayList<String>(Arrays.asList(report.photoUid.split(",")));
			kept.removeAll(report.unqualified);
			kept.addAll(Arrays.asList(body.optString("photoUid").split(",")));
			report.photoUid = String.join(",", kept);
			report.unqualified.clear();
		} else {
			return JkbServer.reply("error", "当前状态不能重新上传");
		}
		test.status = status;
		return JkbServer.reply("ok", "");
	}

	/** Newest first: free tests, paid face tests and paid reports. */
	static Object allRecord(JkbServer.User user, JkbServer.Call call) throws Exception {
		Map<Integer, JSONObject> rows = new java.util.TreeMap<Integer, JSONObject>(java.util.Collections.reverseOrder());
		for (FreeTest test : of(user).free) {
			rows.put(test.order, new JSONObject().put("id", test.id).put("orderId", "").put("type", "freeTest")
					.put("createTime", test.createTime));
		}
		for (Test test : of(user).tests) {
			rows.put(test.order, new JSONObject().put("id", test.id).put("orderId", test.orderId)
					.put("type", "face_diagnose").put("createTime", test.createDate));
			for (Report report : test.reports) {
				rows.put(report.order, new JSONObject().put("id", test.id).put("orderId", report.orderId)
						.put("type", "test_report").put("createTime", report.createTime));
			}
		}
		return JkbServer.reply("ok", "").put("myhealthCommons", new JSONArray(rows.values()));
	}

	/** The raw bytes of a photo; served back under /upload/<first two characters>/<uid>. */
	static Object upload(JkbServer.User user, JkbServer.Call call) throws Exception {
		if (call.raw.length == 0) {
			return JkbServer.reply("error", "上传的文件为空");
		}
		return JkbServer.reply("ok", server.photo(call.raw));
	}

	/** The shop's products (seed "products") that pass the filter, as the product lists send them. */
	static JSONObject products(java.util.function.Predicate<JSONObject> filter) throws Exception {
		JSONArray all = server.seed.getJSONArray("products"), list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (filter.test(all.getJSONObject(i))) {
				list.put(all.getJSONObject(i));
			}
		}
		return JkbServer.reply("ok", "").put("products", list);
	}

	/** The valid products of a category: 1 tea, 2 incense and oils, 4 exercise. */
	static Object productsByType(JkbServer.Call call) throws Exception {
		return products(p -> p.optString("status").equals("valid") && p.optString("type").equals(call.params.get("type")));
	}

	/** The products recommended for the season (health data "solarProducts"). */
	static Object solarProducts(JkbServer.Call call) throws Exception {
		String ids = data().getJSONArray("solarProducts").toString();
		return products(p -> ids.contains("\"" + p.optString("id") + "\""));
	}

	static Object productDetail(JkbServer.Call call) throws Exception {
		return products(p -> p.optString("id").equals(call.params.get("id")));
	}

	/** Business outlets of a city (cityid -1: all), nearest first, paged by offset. */
	static Object nearby(JkbServer.Call call) throws Exception {
		final double lat = parse(call.params.get("lat")), lng = parse(call.params.get("lnt"));
		String city = call.params.get("cityid");
		List<JSONObject> stores = new ArrayList<JSONObject>();
		JSONArray outlets = data().getJSONArray("outlets");
		for (int i = 0; i < outlets.length(); i++) {
			JSONObject store = new JSONObject(outlets.getJSONObject(i).toString());
			if (city.equals("-1") || store.getString("cityId").equals(city)) {
				store.put("d", String.valueOf(Math.round(distance(lat, lng, store.getDouble("latitude"),
						store.getDouble("longitude")))));
				stores.add(store);
			}
		}
		stores.sort((a, b) -> Long.compare(a.optLong("d"), b.optLong("d")));
		int from = Math.min(Integer.parseInt(call.params.get("lastcount")), stores.size());
		int to = Math.min(from + Integer.parseInt(call.params.get("count")), stores.size());
		return JkbServer.reply("ok", "").put("stores", new JSONArray(stores.subList(from, to)));
	}

	static double parse(String number) {
		return number == null || number.isEmpty() ? 0 : Double.parseDouble(number);
	}

	/** Metres between two points (equirectangular; the outlets are within a city). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double y = Math.toRadians(lat2 - lat1);
		return Math.sqrt(x * x + y * y) * 6371000;
	}
}
