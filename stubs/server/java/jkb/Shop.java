/*
 * Part of the server replacement (see JkbServer): the endpoints of the shop: products, orders, pay, sale codes, addresses, cards (area E).
 * Products, health services, ads, regions, banks and after-sale types come from seed.json; addresses, orders, cards
 * and sale codes live in memory. Sale codes and Alipay's payment notices come from a test's own call.
 */
package jkb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the shop's JSON endpoints from in-memory maps and the server's seed data; register sets
 * the single instance that get returns, and routes user paths through a wrapper that locks on that
 * instance. An order starts as waiting_paid (or waiting_ask_paid), and payment moves it to
 * have_paid or waiting_service, either through orderPay when a sale code covers the whole fee or
 * through alipayNotify. After that, operate moves it on or hides it. A sale code is held by one
 * unpaid order at a time: a newer order takes it and the older order's discount is removed. It
 * becomes used when its order is paid. One static counter numbers addresses, orders and cards,
 * each from its own base.
 */
public class Shop {

	/** A delivery address of a user. */
	public static class Address {
		public String id, name, phoneNumber, provinceCode, cityCode, districtCode, preAddress, detailAddress, isDefault;
	}

	/** An order: one product line (or one health service), its fees in fen, its state. */
	public static class Order {
		public String id, userId, type, status, productId, title, imageL, mobile, productStatus, createTime, modifiedTime;
		public String code = "", photoUid, answers, testId;
		public int quantity, productFee, shippingFee, totalFee;
		public boolean deleted, afterSale;
		public Address address;
	}

	/** A sale code worth amount yuan until validTime (yyyy-MM-dd); held by an unpaid order, used by a paid one. */
	public static class SaleCode {
		public String code, amount, validTime;
		public Order heldBy, usedBy;
	}

	/** A bound bank card. */
	public static class Card {
		public String id, number;
	}

	/** An after-sale request. */
	public static class AfterSale {
		public String orderId, typeId, mobile, reason;
	}

	private static Shop instance;
	private static int ids;

	private final JkbServer server;
	public final Map<String, List<Address>> addresses = new LinkedHashMap<String, List<Address>>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final Map<String, SaleCode> saleCodes = new LinkedHashMap<String, SaleCode>();
	public final Map<String, List<Card>> cards = new LinkedHashMap<String, List<Card>>();
	public final List<AfterSale> afterSales = new ArrayList<AfterSale>();
	/** The prescription waiting for a price, per user id (the shop's prescription row opens it). */
	public final Map<String, String> prescriptions = new LinkedHashMap<String, String>();

	private Shop(JkbServer server) {
		this.server = server;
	}

	/** The shop part of the one server of this JVM. */
	public static Shop get() throws Exception {
		JkbServer.get();
		return instance;
	}

	static void register(JkbServer server) {
		Shop shop = instance = new Shop(server);
		server.route("/jkb/api/message/last", shop::messages);
		server.route("/jkb/api/doctor/account/healthMAll", shop::healthMall);
		server.route("/jkb/api/baseRegion/allProvince", shop::allProvince);
		server.route("/jkb/api/baseRegion/cityOrDistrict", shop::cityOrDistrict);
		server.route("/jkb/api/card/cardbanktype", shop::bankTypes);
		shop.route("/jkb/api/order/listAddress", shop::listAddress);
		shop.route("/jkb/api/order/addAddress", shop::addAddress);
		shop.route("/jkb/api/order/modifyAddress", shop::modifyAddress);
		shop.route("/jkb/api/order/removeAddress", shop::removeAddress);
		shop.route("/jkb/api/order/calculate", shop::calculate);
		shop.route("/jkb/api/order/favourableCodecCheck", shop::checkCode);
		shop.route("/jkb/api/order/create", shop::create);
		shop.route("/jkb/api/order/orderPay", shop::orderPay);
		shop.route("/jkb/api/health/uploadHealthTestToOrder", shop::serviceOrder);
		shop.route("/jkb/api/order/list", shop::list);
		shop.route("/jkb/api/order/queryOrderDetail", shop::detail);
		shop.route("/jkb/api/order/operate/cancel", (user, call) -> shop.operate(user, call, "waiting_paid", "canceled"));
		shop.route("/jkb/api/order/operate/delete", (user, call) -> shop.operate(user, call, "canceled|trans_ok", "deleted"));
		shop.route("/jkb/api/order/operate/receive", (user, call) -> shop.operate(user, call, "have_sended", "trans_ok"));
		shop.route("/jkb/api/order/operate/completeService", (user, call) -> shop.operate(user, call, "confirm_service", "trans_ok"));
		shop.route("/jkb/api/order/customService", shop::customService);
		shop.route("/jkb/api/order/customService/save", shop::saveCustomService);
		shop.route("/jkb/api/card/queryCardList", shop::cardList);
		shop.route("/jkb/api/card/binding", shop::bind);
		shop.route("/jkb/api/card/unbinding", shop::unbind);
	}

	/** An endpoint of a logged-in user; one request at a time. */
	private void route(String path, JkbServer.UserHandler handler) {
		server.userRoute(path, (user, call) -> {
			synchronized (this) {
				return handler.handle(user, call);
			}
		});
	}

	// ---- for tests (and the other parts of the replacement) ----

	/** Adds a sale code worth amount yuan, valid until validTime (yyyy-MM-dd). */
	public synchronized SaleCode addSaleCode(String code, String amount, String validTime) {
		SaleCode saleCode = new SaleCode();
		saleCode.code = code;
		saleCode.amount = amount;
		saleCode.validTime = validTime;
		saleCodes.put(code, saleCode);
		return saleCode;
	}

	/** Adds an order of quantity of the product in the given state, delivered to the user's default address. */
	public synchronized Order addOrder(JkbServer.User user, String productId, int quantity, String status) throws Exception {
		Address address = null;
		for (Address a : addressesOf(user)) {
			if (a.isDefault.equals("1")) {
				address = a;
			}
		}
		Order order = newOrder(user, "product", product(productId), quantity, address);
		order.status = status;
		return order;
	}

	/** The ask-price order of a doctor's prescription: its 10-yuan fee is paid before the pharmacy prices it. */
	public synchronized Order askPriceOrder(JkbServer.User user, String title) throws Exception {
		Order order = newOrder(user, "ask_price", new JSONObject().put("type", "ask_price").put("title", title)
				.put("mobile", "").put("price", 1000), 1, null);
		order.status = "waiting_ask_paid";
		return order;
	}

	/**
	 * Alipay's asynchronous notice of a paid trade (out_trade_no, total_fee in yuan), as its server would send it.
	 * A paid ask-price fee sends the order on to the pharmacy's pricing.
	 */
	public synchronized JSONObject alipayNotify(String outTradeNo, String totalFee) throws Exception {
		Order order = orders.get(outTradeNo);
		if (order == null || !order.status.matches("waiting_paid|waiting_ask_paid")) {
			return JkbServer.reply("fail", "订单不存在或已处理");
		}
		if (Math.round(Double.parseDouble(totalFee) * 100) != order.totalFee) {
			return JkbServer.reply("fail", "金额不符");
		}
		if (order.status.equals("waiting_ask_paid")) {
			order.status = "waiting_price_of_nuclear";
		} else {
			paid(order);
		}
		return JkbServer.reply("ok", "success");
	}

	public synchronized List<Order> ordersOf(JkbServer.User user) {
		List<Order> list = new ArrayList<Order>();
		for (Order order : orders.values()) {
			if (order.userId.equals(user.id) && !order.deleted) {
				list.add(order);
			}
		}
		return list;
	}

	public synchronized List<Address> addressesOf(JkbServer.User user) {
		List<Address> list = addresses.get(user.id);
		if (list == null) {
			addresses.put(user.id, list = new ArrayList<Address>());
		}
		return list;
	}

	public synchronized List<Card> cardsOf(JkbServer.User user) {
		List<Card> list = cards.get(user.id);
		if (list == null) {
			cards.put(user.id, list = new ArrayList<Card>());
		}
		return list;
	}

	// ---- catalogue ----

	private JSONObject find(String key, String field, String value) throws Exception {
		JSONArray array = server.seed.getJSONArray(key);
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).optString(field).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject product(String id) throws Exception {
		return find("products", "id", id);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private Object messages(JkbServer.Call call) throws Exception {
		JSONArray all = server.seed.getJSONArray("activities"), list = new JSONArray();
		int lastId = Integer.parseInt(call.params.getOrDefault("lastid", "0"));
		int count = Integer.parseInt(call.params.getOrDefault("count", "10"));
		for (int i = 0; i < all.length() && list.length() < count; i++) {
			JSONObject m = all.getJSONObject(i);
			if (m.getString("type").equals(call.params.get("type")) && (lastId == 0 || m.getInt("id") < lastId)) {
				list.put(m);
			}
		}
		return JkbServer.reply("ok", "").put("messages", list);
	}

	private synchronized Object healthMall(JkbServer.Call call) throws Exception {
		JSONArray all = server.seed.getJSONArray("products"), page = new JSONArray();
		int pageNo = Integer.parseInt(call.params.get("pageNo")), pageSize = Integer.parseInt(call.params.get("pageSize"));
		for (int i = (pageNo - 1) * pageSize; i < Math.min(all.length(), pageNo * pageSize); i++) {
			JSONObject p = all.getJSONObject(i);
			page.put(new JSONObject().put("id", p.get("id")).put("title", p.get("title")).put("imageL", p.get("imageL"))
					.put("price", p.get("price")));
		}
		JkbServer.User user = server.user(call);
		String prescription = user == null ? null : prescriptions.get(user.id);
		return JkbServer.reply("ok", "").put("pages", String.valueOf((all.length() + pageSize - 1) / pageSize))
				.put("flg", prescription == null ? "0" : "1").put("pretionId", prescription == null ? "" : prescription)
				.put("product", page);
	}

	private Object allProvince(JkbServer.Call call) throws Exception {
		return JkbServer.reply("ok", "").put("baseRegions", regions("parentId", "1"));
	}

	private Object cityOrDistrict(JkbServer.Call call) throws Exception {
		JSONObject parent = find("regions", "regionCode", call.params.get("regionCode"));
		if (parent == null) {
			return JkbServer.reply("error", "地区不存在");
		}
		return JkbServer.reply("ok", "").put("baseRegions", regions("parentId", parent.getString("regionId")));
	}

	private JSONArray regions(String field, String value) throws Exception {
		JSONArray all = server.seed.getJSONArray("regions"), list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString(field).equals(value)) {
				list.put(all.getJSONObject(i));
			}
		}
		return list;
	}

	// ---- addresses ----

	private Object listAddress(JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (Address a : addressesOf(user)) {
			list.put(json(a));
		}
		return JkbServer.reply("ok", "").put("address", list);
	}

	private static JSONObject json(Address a) throws Exception {
		return new JSONObject().put("id", a.id).put("name", a.name).put("phoneNumber", a.phoneNumber)
				.put("provinceCode", a.provinceCode).put("cityCode", a.cityCode).put("districtCode", a.districtCode)
				.put("preAddress", a.preAddress).put("detailAddress", a.detailAddress).put("isDefault", a.isDefault);
	}

	private Object addAddress(JkbServer.User user, JkbServer.Call call) throws Exception {
		Address a = new Address();
		a.id = String.valueOf(500000 + ++ids);
		String error = fill(a, call.json(), user);
		if (error != null) {
			return JkbServer.reply("error", error);
		}
		addressesOf(user).add(a);
		return JkbServer.reply("ok", a.id);
	}

	private Object modifyAddress(JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject body = call.json();
		Address a = address(user, body.optString("id"));
		if (a == null) {
			return JkbServer.reply("error", "收货地址不存在");
		}
		String error = fill(a, body, user);
		return error != null ? JkbServer.reply("error", error) : JkbServer.reply("ok", "修改成功");
	}

	private Object removeAddress(JkbServer.User user, JkbServer.Call call) throws Exception {
		Address a = address(user, call.json().optString("id"));
		if (a == null) {
			return JkbServer.reply("error", "收货地址不存在");
		}
		addressesOf(user).remove(a);
		return JkbServer.reply("ok", "删除成功");
	}

	private Address address(JkbServer.User user, String id) {
		for (Address a : addressesOf(user)) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Checks and takes the fields; preAddress is built from the region codes (a city or district that does not lie
	 * in the region above it is left out). The first address, or one marked default, is the only default.
	 */
	private String fill(Address a, JSONObject body, JkbServer.User user) throws Exception {
		JSONObject province = find("regions", "regionCode", body.optString("provinceCode"));
		if (body.optString("name").trim().isEmpty() || body.optString("detailAddress").trim().isEmpty()) {
			return "请填写完整的收货信息";
		}
		if (!body.optString("phoneNumber").matches("^1[34578]\\d{9}$")) {
			return "手机号码格式不正确";
		}
		if (province == null || !province.getString("parentId").equals("1")) {
			return "请选择所在地区";
		}
		String preAddress = province.getString("regionName");
		JSONObject city = find("regions", "regionCode", body.optString("cityCode"));
		if (city != null && city.getString("parentId").equals(province.getString("regionId"))) {
			preAddress += city.getString("regionName");
			JSONObject district = find("regions", "regionCode", body.optString("districtCode"));
			if (district != null && district.getString("parentId").equals(city.getString("regionId"))) {
				preAddress += district.getString("regionName");
			}
		}
		a.name = body.getString("name").trim();
		a.phoneNumber = body.getString("phoneNumber");
		a.provinceCode = body.optString("provinceCode");
		a.cityCode = body.optString("cityCode");
		a.districtCode = body.optString("districtCode");
		a.preAddress = preAddress;
		a.detailAddress = body.getString("detailAddress").trim();
		boolean hasDefault = false;
		for (Address other : addressesOf(user)) {
			hasDefault |= other != a && "1".equals(other.isDefault);
		}
		a.isDefault = body.optString("isDefault").equals("1") || !hasDefault && !addressesOf(user).contains(a) ? "1" : "0";
		if (a.isDefault.equals("1")) {
			for (Address other : addressesOf(user)) {
				other.isDefault = other == a ? "1" : "0";
			}
		}
		return null;
	}

	// ---- prices, sale codes and orders ----

	private Object calculate(JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject body = call.json();
		Object checked = checkLine(user, body);
		if (checked instanceof JSONObject) {
			return checked;
		}
		Order o = (Order) checked;
		return JkbServer.reply("ok", "").put("productFee", String.valueOf(o.productFee))
				.put("shippingFee", String.valueOf(o.shippingFee)).put("totalFee", String.valueOf(o.productFee + o.shippingFee));
	}

	/** The priced (unsaved) order line of a calculate or create body, or the error reply. */
	private Object checkLine(JkbServer.User user, JSONObject body) throws Exception {
		Address address = address(user, body.optString("addressId"));
		if (address == null) {
			return JkbServer.reply("error", "请选择收货地址");
		}
		JSONObject item = body.getJSONArray("item").getJSONObject(0);
		JSONObject product = product(item.optString("productId"));
		if (product == null || !product.getString("status").equals("valid")) {
			return JkbServer.reply("error", "该商品已下架");
		}
		int quantity = item.optInt("quantity");
		if (quantity < 1 || quantity > product.getInt("stock")) {
			return JkbServer.reply("error", "库存不足");
		}
		Order o = new Order();
		o.quantity = quantity;
		o.productFee = product.getInt("price") * quantity;
		o.shippingFee = product.getInt("shippingFee");
		o.address = address;
		return o;
	}

	/** The status the code's check answers for this user: valid, not_exist, invalid, suspend or overdue. */
	private String codeStatus(JkbServer.User user, String code) {
		SaleCode saleCode = saleCodes.get(code);
		if (saleCode == null) {
			return "not_exist";
		} else if (saleCode.usedBy != null) {
			return "invalid";
		} else if (saleCode.validTime.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
			return "overdue";
		} else if (saleCode.heldBy != null && !saleCode.heldBy.userId.equals(user.id)) {
			return "suspend";
		}
		return "valid";
	}

	private static final Map<String, String> CODE_MSG = Map.of("valid", "可以使用", "not_exist", "该优惠码不存在",
			"invalid", "该优惠码已被使用过", "suspend", "该优惠码正在被他人使用", "overdue", "该优惠码已过期");

	private Object checkCode(JkbServer.User user, JkbServer.Call call) throws Exception {
		String code = call.json().optString("code");
		String status = codeStatus(user, code);
		JSONObject reply = JkbServer.reply(status, CODE_MSG.get(status));
		SaleCode saleCode = saleCodes.get(code);
		if (saleCode != null) {
			reply.put("amount", saleCode.amount).put("validTime", saleCode.validTime);
		}
		return reply;
	}

	private Order newOrder(JkbServer.User user, String type, JSONObject product, int quantity, Address address) throws Exception {
		Order o = new Order();
		o.id = String.valueOf(20140000 + ++ids);
		o.userId = user.id;
		o.type = type;
		o.status = "waiting_paid";
		o.productId = product.getString(product.has("id") ? "id" : "type");
		o.title = product.getString("title");
		o.imageL = product.optString("imageL");
		o.mobile = product.getString("mobile");
		o.productStatus = product.optString("status", "valid");
		o.quantity = quantity;
		o.productFee = product.getInt("price") * quantity;
		o.shippingFee = product.optInt("shippingFee");
		o.totalFee = o.productFee + o.shippingFee;
		o.address = address;
		o.createTime = o.modifiedTime = now();
		orders.put(o.id, o);
		return o;
	}

	/** The error reply for a sale code the user can not use now; null for none or a valid one. */
	private JSONObject codeRefused(JkbServer.User user, String code) throws Exception {
		String status = code.isEmpty() ? "valid" : codeStatus(user, code);
		return status.equals("valid") ? null : JkbServer.reply("error", CODE_MSG.get(status));
	}

	/** Takes the (valid) sale code off the order's fee (its amount is in yuan) and holds it for the order; an earlier unpaid order of the user loses it. */
	private void useCode(Order order, String code) {
		SaleCode saleCode = saleCodes.get(code);
		if (saleCode == null) {
			return;
		}
		if (saleCode.heldBy != null) {
			saleCode.heldBy.code = "";
			saleCode.heldBy.totalFee = saleCode.heldBy.productFee + saleCode.heldBy.shippingFee;
		}
		saleCode.heldBy = order;
		order.code = code;
		order.totalFee = Math.max(0, order.totalFee - (int) Math.round(Double.parseDouble(saleCode.amount) * 100));
	}

	private Object create(JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject body = call.json();
		Object checked = checkLine(user, body);
		if (checked instanceof JSONObject) {
			return checked;
		}
		if (!body.optString("type").equals("product") || !body.optString("payMethod").equals("alipay")) {
			return JkbServer.reply("error", "不支持的订单类型");
		}
		JSONObject refused = codeRefused(user, body.optString("favourableCode"));
		if (refused != null) {
			return refused;
		}
		JSONObject item = body.getJSONArray("item").getJSONObject(0);
		Order o = newOrder(user, "product", product(item.getString("productId")), item.getInt("quantity"), ((Order) checked).address);
		useCode(o, body.optString("favourableCode"));
		return JkbServer.reply("ok", "下单成功").put("order", new JSONObject().put("id", o.id)
				.put("totalFee", String.valueOf(o.totalFee)).put("shippingFee", String.valueOf(o.shippingFee)));
	}

	/** The order of a paid face diagnosis or report analysis (the health service of its type, priced from the data). */
	private Object serviceOrder(JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject body = call.json();
		JSONObject service = find("services", "type", body.optString("type"));
		if (service == null) {
			return JkbServer.reply("error", "不支持的服务类型");
		}
		if (body.optString("photoUid").isEmpty()) {
			return JkbServer.reply("error", "请先上传照片");
		}
		JSONObject refused = codeRefused(user, body.optString("code"));
		if (refused != null) {
			return refused;
		}
		Order o = newOrder(user, service.getString("type"), service, 1, null);
		o.photoUid = body.optString("photoUid");
		o.answers = body.optString("answers");
		o.testId = body.optString("testId");
		useCode(o, body.optString("code"));
		JSONObject reply = JkbServer.reply("ok", "").put("orderId", o.id).put("amount", String.valueOf(o.totalFee));
		return body.has("testId") ? reply.put("testId", o.testId) : reply;
	}

	/** A paid order waits for the shop: a product to be sent, a service to be given. */
	private void paid(Order order) {
		order.status = order.type.equals("product") ? "have_paid" : "waiting_service";
		order.modifiedTime = now();
		SaleCode saleCode = saleCodes.get(order.code);
		if (saleCode != null) {
			saleCode.usedBy = order;
			saleCode.heldBy = null;
		}
	}

	/** Pays an order the sale code covers in full; anything left to pay goes through Alipay. */
	private Object orderPay(JkbServer.User user, JkbServer.Call call) throws Exception {
		Order order = orders.get(call.json().optString("orderId"));
		if (order == null || !order.userId.equals(user.id) || !order.status.equals("waiting_paid")) {
			return JkbServer.reply("error", "订单不存在或已支付");
		}
		if (order.totalFee > 0) {
			return JkbServer.reply("error", "订单还需支付" + order.totalFee / 100.0 + "元");
		}
		paid(order);
		return JkbServer.reply("ok", "支付成功");
	}

	/** Moves an order from one of the states in from (a|b) to to; "deleted" hides it. */
	private Object operate(JkbServer.User user, JkbServer.Call call, String from, String to) throws Exception {
		Order order = orders.get(call.json().optString("orderId"));
		if (order == null || order.deleted || !order.userId.equals(user.id)) {
			return JkbServer.reply("error", "订单不存在");
		}
		if (!order.status.matches(from)) {
			return JkbServer.reply("error", "订单当前状态不能进行该操作");
		}
		if (to.equals("deleted")) {
			order.deleted = true;
		} else {
			order.status = to;
		}
		order.modifiedTime = now();
		SaleCode saleCode = saleCodes.get(order.code);
		if (to.equals("canceled") && saleCode != null && saleCode.heldBy == order) {
			saleCode.heldBy = null;
		}
		return JkbServer.reply("ok", "操作成功");
	}

	private JSONObject json(Order o, boolean detail) throws Exception {
		JSONObject item = new JSONObject().put("id", o.id + "01").put("orderId", o.id).put("productId", o.productId)
				.put("imageL", o.imageL).put("mobile", o.mobile).put("productTitle", o.title)
				.put("productStatus", o.productStatus).put("quantity", String.valueOf(o.quantity))
				.put("totalFee", String.valueOf(o.productFee));
		JSONObject json = new JSONObject().put("id", o.id).put("totalFee", String.valueOf(o.totalFee))
				.put("shippingFee", String.valueOf(o.shippingFee)).put("status", o.status).put("userId", o.userId)
				.put("orderType", o.type).put("payMethod", "alipay").put("shippingAddress", o.address == null ? "" : o.address.id)
				.put("createTime", o.createTime).put("modifiedTime", o.modifiedTime)
				.put("orderItems", new JSONArray().put(item));
		if (!detail) {
			return json.put("address", o.address == null ? "" : o.address.preAddress + o.address.detailAddress);
		}
		if (o.address != null) {
			json.put("address", json(o.address));
		}
		SaleCode saleCode = saleCodes.get(o.code);
		if (saleCode != null) {
			json.put("favourableCodes", new JSONArray().put(new JSONObject().put("code", saleCode.code)
					.put("status", saleCode.usedBy == o ? "used" : "hold").put("amount", saleCode.amount)
					.put("validTime", saleCode.validTime).put("useTime", saleCode.usedBy == o ? o.modifiedTime : "")));
		}
		return json;
	}

	private Object list(JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONArray list = new JSONArray();
		List<Order> mine = ordersOf(user);
		for (int i = mine.size() - 1; i >= 0; i--) {
			list.put(json(mine.get(i), false));
		}
		return JkbServer.reply("ok", "").put("order", list);
	}

	private Object detail(JkbServer.User user, JkbServer.Call call) throws Exception {
		Order order = orders.get(call.params.get("orderId"));
		if (order == null || order.deleted || !order.userId.equals(user.id)) {
			return JkbServer.reply("error", "订单不存在");
		}
		return JkbServer.reply("ok", "").put("order", json(order, true));
	}

	/** After-sale is open once, for an order whose trade is done. */
	private Object afterSaleRefused(JkbServer.User user, Order order) throws Exception {
		if (order == null || order.deleted || !order.userId.equals(user.id)) {
			return JkbServer.reply("error", "订单不存在");
		} else if (!order.status.equals("trans_ok")) {
			return JkbServer.reply("error", "交易完成后才能申请售后");
		} else if (order.afterSale) {
			return JkbServer.reply("error", "该订单已申请过售后");
		}
		return null;
	}

	private Object customService(JkbServer.User user, JkbServer.Call call) throws Exception {
		Object refused = afterSaleRefused(user, orders.get(call.json().optString("orderId")));
		return refused != null ? refused
				: JkbServer.reply("ok", "").put("customServiceType", server.seed.getJSONArray("customServiceTypes"));
	}

	private Object saveCustomService(JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject body = call.json();
		Order order = orders.get(body.optString("orderId"));
		Object refused = afterSaleRefused(user, order);
		if (refused != null) {
			return refused;
		}
		if (find("customServiceTypes", "id", body.optString("typeId")) == null || body.optString("mobile").isEmpty()) {
			return JkbServer.reply("error", "请选择售后类型并填写联系电话");
		}
		AfterSale afterSale = new AfterSale();
		afterSale.orderId = order.id;
		afterSale.typeId = body.getString("typeId");
		afterSale.mobile = body.getString("mobile");
		afterSale.reason = body.optString("reason");
		afterSales.add(afterSale);
		order.afterSale = true;
		return JkbServer.reply("ok", "申请已提交");
	}

	// ---- bank cards ----

	private Object cardList(JkbServer.User user, JkbServer.Call call) throws Exception {
		if (cardsOf(user).isEmpty()) {
			return JkbServer.reply("no_record", "");
		}
		JSONArray list = new JSONArray();
		for (Card card : cardsOf(user)) {
			list.put(new JSONObject().put("id", card.id).put("number", card.number));
		}
		return JkbServer.reply("ok", "").put("cards", list);
	}

	private Object bankTypes(JkbServer.Call call) throws Exception {
		return JkbServer.reply("ok", "").put("cardBankType", server.seed.getJSONArray("banks"));
	}

	private Object bind(JkbServer.User user, JkbServer.Call call) throws Exception {
		JSONObject body = call.json();
		String number = body.optString("number");
		if (!number.matches("\\d{16,29}")) {
			return JkbServer.reply("error", "请输入正确的银行卡号");
		}
		if (find("banks", "bankCode", body.optString("bankCode")) == null) {
			return JkbServer.reply("error", "请选择银行");
		}
		for (Card card : cardsOf(user)) {
			if (card.number.equals(number)) {
				return JkbServer.reply("error", "该卡已绑定过");
			}
		}
		Card card = new Card();
		card.id = String.valueOf(700000 + ++ids);
		card.number = number;
		cardsOf(user).add(card);
		return JkbServer.reply("ok", "绑定成功");
	}

	private Object unbind(JkbServer.User user, JkbServer.Call call) throws Exception {
		String id = call.json().optString("id");
		for (Card card : cardsOf(user)) {
			if (card.id.equals(id)) {
				cardsOf(user).remove(card);
				return JkbServer.reply("ok", "解除绑定成功");
			}
		}
		return JkbServer.reply("error", "银行卡不存在");
	}
}
