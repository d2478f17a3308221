// Stand-in of the app's backend server: a small in-memory HTTP server answering the paths the app calls.
package taxiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

public class TaxiServer implements HttpHandler {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	// 须带有效 userSession 的接口
	static final Set<String> SESSION = Set.of("edit_userinfo", "reset_psw", "GetUserMoney", "InitializeMyZone", "RealtimeCallRequest",
			"ScheduleCallRequest", "RealtimeCallSearch", "ScheduleCallSearch", "DriverIsAcceptSubmit", "RealtimeCallScore",
			"RealtimeCallLogSearch", "ScheduleCallLogSearch", "UncompletedRealtimeCall", "UnTothetimedScheduleCall");

	static class Car { String CarNum, Company, Color, Simnum; double Lat, Lon; transient Order order; }
	static class Station { int Id; String Name; double Lat, Lon; transient String uid; transient int kind; } // kind 1 自定义, 2 常用
	static class User { String phone, name, psw; int sex; float balance; }
	static class Order {
		int Id, OrderId, CenterScore, DriverScore, SystemScore;
		String OrderStatus = "0", CarNum = "", CompanyName = "", Address, FromAddress, ToAddress, ScheduleTime, RemindTime,
				CreatedOn, CreatedBy, IdelCars = "0", Memo = "", PayAmount;
		double Lat, Lon;
		transient int st, left;
		transient String uid;
		transient boolean book, hidden;
		transient Car car;
		void set(int s) { st = s; OrderStatus = "" + s; }
		String place() { return book ? FromAddress : Address; }
	}
	static class Data { List<Car> cars; List<Station> stations; List<Map<String, String>> notices, feedbackTypes; Map<String, String> version; }

	HttpServer http;
	Data data;
	final Random rnd = new Random();
	final Map<String, User> users = new HashMap<>();
	final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>(), sms = new HashMap<>();
	final List<Station> stations = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<double[]> poiScores = new ArrayList<>();
	final List<String> feedback = new ArrayList<>(), runLog = new ArrayList<>();
	int nextId = 1;
	float infoFee;

	public static TaxiServer start(int port) {
		TaxiServer s = new TaxiServer();
		try (FileReader r = new FileReader("stubs/taxiserver/data.json", StandardCharsets.UTF_8)) {
			s.data = GSON.fromJson(r, Data.class);
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.http.createContext("/", s);
		s.http.start();
		System.out.println("TaxiServer on port " + s.getPort());
		return s;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8612);
		Thread.currentThread().join();
	}

	public int getPort() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	/** 测试用：收到的运行记录（每条是请求参数） */
	public synchronized List<String> runLog() { return new ArrayList<>(runLog); }

	/** 测试用：收到的反馈（类型: 内容） */
	public synchronized List<String> feedback() { return new ArrayList<>(feedback); }

	/** 测试用：短信替身最近发给该手机的验证码 */
	public synchronized String smsCode(String phone) { return sms.get(phone); }

	/** 测试用：实时与预约的信息费（默认 0） */
	public synchronized void setInfoFee(float fee) { infoFee = fee; }

	public void handle(HttpExchange ex) throws IOException {
		// 原样读取请求路径："//call/..." 这类路径不能交给 URI 解析
		String raw = ex.getRequestURI().toString();
		int q = raw.indexOf('?');
		String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/");
		String type = "application/json; charset=UTF-8";
		byte[] body;
		if (path.startsWith("/download/")) {
			type = "application/vnd.android.package-archive";
			// The body is only a short text sent under the package content type. It is not an
			// installable package as a real update download would be.
			body = ("taxi package " + data.version.get("Version")).getBytes(StandardCharsets.UTF_8);
		} else {
			Object r;
			try {
				Map<String, String> p = new HashMap<>();
				if (q >= 0)
					for (String kv : raw.substring(q + 1).split("&")) {
						int e = kv.indexOf('=');
						if (e > 0)
							p.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
					}
				r = answer(path, p, ex.getRequestHeaders().getFirst("Host"));
			} catch (RuntimeException e) {
				r = res("failed", "参数错误");
			}
			body = r == null ? null : GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			try (OutputStream os = ex.getResponseBody()) { os.write(body); }
		ex.close();
	}

	synchronized Object answer(String path, Map<String, String> p, String host) {
		String sid = p.get("userSession"), uid = p.get("uid");
		User su = users.get(sessions.get(sid)), u = users.get(uid);
		if (su == null) sid = null;
		if (su == null && SESSION.contains(path.replaceAll(".*/|\\.json", "")))
			return res("failed", "登录已过期，请重新登录");
		Order o = find(p.get("id"));
		if (o != null && su != null && !o.uid.equals(su.phone)) o = null;
		switch (path) {
		// ---- 账户
		case "/user/req_regist.json":
			if (u != null) return res("failed", "该手机号已注册");
			sendCode(uid);
			return res("ok", "验证码已发送，请注意查收");
		case "/user/RequestRetrievePassword.json":
			if (u == null) return res("failed", "该手机号未注册");
			sendCode(uid);
			return res("ok", "验证码已发送，请注意查收");
		case "/user/regist.json":
			if (u != null) return res("failed", "该手机号已注册");
			if (!checkCode(uid, p.get("validateCode"))) return res("failed", "验证码错误");
			u = new User();
			u.phone = uid;
			u.name = p.get("name");
			u.sex = Integer.parseInt(p.get("sex"));
			u.psw = p.get("password");
			users.put(uid, u);
			return res("ok", "注册成功");
		case "/user/RetrievePassword.json":
			if (u == null || !checkCode(uid, p.get("validateCode"))) return res("failed", "验证码错误");
			u.psw = p.get("password");
			return res("ok", "密码已重置，请重新登录");
		case "/user/login.json":
			if (u == null || !u.psw.equals(p.get("password"))) return res("failed", "手机号或密码错误");
			sid = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
			sessions.put(sid, uid);
			return res("ok", "登录成功", "UserSession", sid, "Account", m("PhoneNO", u.phone, "Name", u.name, "Sex", "" + u.sex,
					"UserPsw", u.psw, "UserTypeId", "0", "Score", "" + score(u), "TotalAmount", "" + u.balance,
					"AvailableAmount", "" + u.balance, "GiftAmount", "0", "GiftCount", "0",
					"RealtimePrice", "" + (int) infoFee, "SchedulePrice", "" + (int) infoFee));
		case "/user/edit_userinfo.json":
			su.name = p.get("name");
			su.sex = Integer.parseInt(p.get("sex"));
			return res("ok", "修改成功", "UserSession", sid);
		case "/user/reset_psw.json":
			if (!su.psw.equals(p.get("oldPassword"))) return res("failed", "原密码错误");
			su.psw = p.get("newPassword");
			return res("ok", "密码修改成功", "UserSession", sid);
		case "/user/GetUserMoney.json":
			return res("ok", "", "UserSession", sid, "Money", m("Score", "" + score(su), "TotalAmount", "" + su.balance,
					"AvailableAmount", "" + su.balance, "GiftAmount", "0", "GiftCount", "0"));
		case "/combo/InitializeMyZone.json":
			return res("ok", "", "UserSession", sid, "Result", m("RemainingSum", "" + su.balance, "Score", "" + score(su),
					"RealtimePrice", "" + infoFee, "SchedulePrice", "" + infoFee));
		case "/user/AlipayRecharge.json": // 计费替身：从不支付，也不给订单信息
			return res("failed", "支付服务暂未开通，充值未完成");
		case "/sys/freeUse.json": // 试用检查：一律拒绝
			return res("failed", "试用名额已满，请注册后使用");
		// ---- 站点
		case "/loc/UserdefinedStationAdd.json":
		case "/loc/IncommonuseStationAdd.json": {
			Station s = new Station();
			s.Id = nextId++;
			s.uid = uid;
			s.kind = path.contains("Userdefined") ? 1 : 2;
			s.Name = p.get("name");
			s.Lat = Double.parseDouble(p.get("lat"));
			s.Lon = Double.parseDouble(p.get("lon"));
			stations.add(s);
			return res("ok", "添加成功");
		}
		case "/loc/UserdefinedStationDelete.json":
		case "/loc/IncommonuseStationDelete.json": {
			int kind = path.contains("Userdefined") ? 1 : 2;
			String id = p.get("id");
			if (stations.removeIf(s -> s.kind == kind && String.valueOf(s.Id).equals(id))) return res("ok", "删除成功");
			// 历史站点也经此删除（其 Id 是订单号）：隐藏该用户同一地点的叫车记录
			Order h = kind == 2 ? find(id) : null;
			if (h == null) return res("failed", "删除失败");
			for (Order y : orders)
				if (y.uid.equals(h.uid) && Objects.equals(y.place(), h.place())) y.hidden = true;
			return res("ok", "删除成功");
		}
		case "/loc/UserdefinedStationSearch.json": {
			List<Station> l = new ArrayList<>();
			for (Station s : mine(uid, 1))
				if (dist(s.Lat, s.Lon, d(p, "lat"), d(p, "lon")) <= d(p, "distance")) l.add(s);
			return pois(l);
		}
		case "/loc/UserdefinedStationList.json":
			return pois(mine(uid, 1));
		case "/loc/IncommonuseStationSearch.json":
			return pois(mine(uid, 2));
		case "/loc/HistoryStationSearch.json": {
			Map<String, Station> l = new LinkedHashMap<>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				Order x = orders.get(i);
				if (x.uid.equals(uid) && !x.hidden && x.place() != null && !l.containsKey(x.place())) {
					Station s = new Station();
					s.Id = x.Id;
					s.Name = x.place();
					s.Lat = x.Lat;
					s.Lon = x.Lon;
					l.put(s.Name, s);
				}
			}
			return pois(new ArrayList<>(l.values()));
		}
		case "/loc/poi.json": {
			String[] a = p.get("around").split(",");
			List<Station> l = new ArrayList<>();
			for (Station s : allStations())
				if (dist(s.Lat, s.Lon, Double.parseDouble(a[1]), Double.parseDouble(a[0])) <= Double.parseDouble(a[2])) l.add(s);
			return res("ok", "", "ArrayOfPOI", m("POI", l));
		}
		case "/loc/PoiScoreAdd.json":
			poiScores.add(new double[] { d(p, "lat"), d(p, "lon"), d(p, "score") });
			return res("ok", "评分成功");
		case "/loc/PoiScoreSearch.json": {
			double sum = 0;
			int n = 0;
			for (double[] s : poiScores)
				if (dist(s[0], s[1], d(p, "lat"), d(p, "lon")) <= 200) { sum += s[2]; n++; }
			return n == 0 ? res("ok", "暂无评分") : res("ok", "", "PoiScore", m("Score", "" + Math.round(sum / n)));
		}
		case "/loc/codeAddr.json": {
			Map<String, Object> l = new LinkedHashMap<>();
			for (Station s : allStations())
				if (s.Name.contains(p.get("addr")) && !l.containsKey(s.Name))
					l.put(s.Name, m("Name", s.Name, "Lat", "" + s.Lat, "Lon", "" + s.Lon));
			return m("root", l.isEmpty() ? m() : m("detail", new ArrayList<>(l.values())));
		}
		// ---- 叫车
		case "/call/RealtimeCallRequest.json":
		case "/call/ScheduleCallRequest.json": {
			boolean book = path.contains("Schedule");
			if (infoFee > su.balance)
				return res("0", "您的余额不足，本次" + (book ? "预约" : "实时") + "电召需信息费" + infoFee + "元，请先充值", "UserSession", sid);
			su.balance -= infoFee;
			o = new Order();
			o.Id = o.OrderId = nextId++;
			o.uid = su.phone;
			o.book = book;
			o.CreatedBy = p.get("name");
			o.CreatedOn = now("yyyy-MM-dd HH:mm:ss");
			o.PayAmount = "" + infoFee;
			o.Lat = d(p, "lat");
			o.Lon = d(p, "lon");
			o.Address = book ? p.get("from") : p.get("address");
			o.FromAddress = p.get("from");
			o.ToAddress = p.get("to");
			o.ScheduleTime = p.get("time");
			o.RemindTime = p.get("remindTime");
			orders.add(o);
			return res("ok", "召车请求已提交", "UserSession", sid, "Order", m("Id", "" + o.Id, "Status", "0"));
		}
		case "/call/RealtimeCallSearch.json":
		case "/call/ScheduleCallSearch.json": {
			if (o == null || o.book != path.contains("Schedule")) return res("failed", "订单不存在", "UserSession", sid);
			String info = advance(o);
			Map<String, Object> v = m("Total_count", o.car == null ? "0" : "1");
			if (o.car != null)
				v.put("Vehicle", m("Carnum", o.car.CarNum, "Color", o.car.Color, "Simnum", o.car.Simnum, "Company", m("Name", o.car.Company),
						"Last_gps", m("Lat", o.car.Lat, "Lon", o.car.Lon, "Address", "距上车点约" + meters(o) + "米")));
			return res("ok", info, "UserSession", sid, "Order", m("Id", "" + o.Id, "Status", o.OrderStatus, "Vehicles", v));
		}
		case "/call/RealtimeCallCancel.json":
			if (o == null || o.st >= 3) return res("failed", "订单已结束，无法取消");
			cancel(o);
			return res("ok", "召车已取消");
		case "/call/DriverIsAcceptSubmit.json":
			if (o == null) return res("failed", "订单不存在", "UserSession", sid);
			if (!"1".equals(p.get("acceptType"))) {
				if (o.st < 3) cancel(o);
				return res("ok", "已取消本次召车", "UserSession", sid);
			}
			o.Memo = "乘客已确认";
			return res("ok", "已确认，请等候车辆", "UserSession", sid);
		case "/call/RealtimeCallScore.json":
			if (o == null) return res("failed", "订单不存在", "UserSession", sid);
			o.SystemScore = Integer.parseInt(p.get("systemScore"));
			o.DriverScore = Integer.parseInt(p.get("driverScore"));
			o.CenterScore = Integer.parseInt(p.get("centerScore"));
			return res("ok", "评价成功", "UserSession", sid);
		case "/call/PassengerCallResultSubmit.json":
			if (o == null) return m("success", 0, "message", "订单不存在", "Response", m("Status", "failed", "Info", "订单不存在"));
			o.Memo = "1".equals(p.get("ret_type")) ? "乘客已上车" : "乘客未上车";
			return m("success", 1, "message", "", "Response", m("Status", "ok", "Info", "提交成功"));
		case "/call/EmptyCarNumberSearch.json": {
			int n = 0;
			for (Car c : data.cars)
				if (c.order == null && dist(c.Lat, c.Lon, d(p, "lat"), d(p, "lon")) <= 1000) n++;
			return m("success", 1, "message", "", "Response", m("Status", "ok", "EmptyCarNumber", "" + n));
		}
		case "/call/RealtimeCallLogSearch.json":
		case "/call/ScheduleCallLogSearch.json": {
			String tag = path.contains("Schedule") ? "ScheduleCallLog" : "RealtimeCallLog";
			List<Order> l = new ArrayList<>();
			for (int i = orders.size() - 1; i >= 0; i--)
				if (orders.get(i).uid.equals(su.phone) && orders.get(i).book == tag.startsWith("S")) l.add(orders.get(i));
			int size = Integer.parseInt(p.get("pageSize")), from = Math.min(l.size(), (Integer.parseInt(p.get("pageIndex")) - 1) * size);
			return res("ok", "", "UserSession", sid, "ArrayOf" + tag, m(tag, l.subList(from, Math.min(l.size(), from + size))));
		}
		case "/call/UncompletedRealtimeCall.json":
			return res("ok", "", "UserSession", sid, "RealtimeCallLog", one(su.phone, false, x -> x.st < 3));
		case "/call/UncompletedScheduleCall.json": // 尚未派到车的预约
			return res("ok", "", "ScheduleCallLog", one(uid, true, x -> x.st < 2));
		case "/call/UnTothetimedScheduleCall.json": // 未到预约时间的预约
			String t = now("yyyy-MM-dd HH:mm");
			return res("ok", "", "UserSession", sid, "ScheduleCallLog",
					one(su.phone, true, x -> x.st < 3 && x.ScheduleTime != null && x.ScheduleTime.compareTo(t) > 0));
		// ---- 系统
		case "/sys/get_new_notice.json": {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> n : data.notices)
				if (p.get("date") == null || n.get("Time").compareTo(p.get("date")) > 0) l.add(n);
			return res("ok", "", "ArrayOfSys_Msg", m("Sys_Msg", l));
		}
		case "/sys/FeedbackType.json":
			return res("ok", "", "ArrayOfSys_Feedback_Type", m("Sys_Feedback_Type", data.feedbackTypes));
		case "/sys/feedback.json":
			feedback.add(p.get("type") + ": " + p.get("content"));
			System.out.println("feedback " + feedback.get(feedback.size() - 1));
			return res("ok", "感谢您的反馈");
		case "/sys/user_logger.json":
			runLog.add(p.toString());
			System.out.println("run log " + p);
			return res("ok", "已记录");
		case "/sys/updateVersion.json":
			return res("ok", "", "Sys_Version", m("Version", data.version.get("Version"), "Url", "http://" + host + "/download/" + data.version.get("File")));
		}
		return null;
	}

	/** 每次查询推进订单：0 -> 1（选车，等待司机响应）-> 2（车辆在途，逐次靠近）-> 4（到达）；无车则 4 且无车辆 */
	String advance(Order o) {
		if (o.st == 0 && o.book) {
			o.set(1);
		} else if (o.st == 0 || o.st == 1 && o.book) {
			Car best = null;
			int free = 0;
			for (Car c : data.cars)
				if (o.book || c.order == null) { // 预约派车不占用车辆
					free++;
					if (best == null || dist(c.Lat, c.Lon, o.Lat, o.Lon) < dist(best.Lat, best.Lon, o.Lat, o.Lon)) best = c;
				}
			o.IdelCars = "" + free;
			if (best == null) {
				o.set(4);
			} else {
				o.car = best;
				o.CarNum = best.CarNum;
				o.CompanyName = best.Company;
				if (!o.book) best.order = o;
				o.set(o.book ? 2 : 1);
			}
		} else if (o.st == 1) {
			o.set(2);
			o.left = 3;
		}
		// Car movement is simulated rather than taken from live GPS. Each realtime query moves the
		// car by the remaining gap divided by left. With left = 3 it moves a third of the way,
		// then half of what is left, then the rest, and on that third query the order reaches 4
		// and the car is freed.
		if (o.st == 2 && !o.book && o.left > 0) { // 车辆向上车点移动，第三步到达
			o.car.Lat += (o.Lat - o.car.Lat) / o.left;
			o.car.Lon += (o.Lon - o.car.Lon) / o.left;
			if (--o.left == 0) {
				o.set(4);
				o.car.order = null;
			}
		}
		if (o.st == 3) return "召车已取消";
		if (o.car == null) return o.st == 4 ? "附近暂无空闲车辆" : "正在等待司机响应";
		if (o.st == 1) return "已为您找到车辆" + o.CarNum + "，正在等待司机响应";
		if (o.st == 4) return "车辆" + o.CarNum + "已到达上车地点";
		return o.book ? "已为您安排车辆" + o.CarNum : "车辆" + o.CarNum + "正在赶来，距您约" + meters(o) + "米";
	}

	void cancel(Order o) {
		if (o.car != null && o.car.order == o) o.car.order = null;
		o.set(3);
	}

	int score(User u) {
		int n = 0;
		for (Order x : orders)
			if (x.uid.equals(u.phone) && x.st == 4 && x.car != null) n++;
		return n;
	}

	long meters(Order o) { return Math.round(dist(o.car.Lat, o.car.Lon, o.Lat, o.Lon)); }

	void sendCode(String phone) {
		// The code is only printed and kept in codes and sms, where smsCode can read it. It is not
		// sent as a text message, as a real verification service would send it.
		String code = String.valueOf(1000 + rnd.nextInt(999000));
		codes.put(phone, code);
		sms.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
	}

	boolean checkCode(String phone, String code) {
		return code != null && code.equals(codes.get(phone)) && codes.remove(phone) != null;
	}

	List<Station> mine(String uid, int kind) {
		List<Station> l = new ArrayList<>();
		for (Station s : stations)
			if (s.kind == kind && s.uid.equals(uid)) l.add(s);
		return l;
	}

	List<Station> allStations() {
		List<Station> l = new ArrayList<>(data.stations);
		l.addAll(stations);
		return l;
	}

	Order one(String uid, boolean book, java.util.function.Predicate<Order> f) {
		Order r = null;
		for (Order x : orders)
			if (x.uid.equals(uid) && x.book == book && f.test(x)) r = x;
		return r;
	}

	Order find(String id) {
		for (Order x : orders)
			if (String.valueOf(x.Id).equals(id)) return x;
		return null;
	}

	static Object pois(List<Station> l) { return res("ok", "", "POIs", m("POI", l)); }

	/** {"Response": {"Status": s, "Info": i, 其余键值}}，值为 null 的键省略 */
	static Map<String, Object> res(String status, String info, Object... kv) {
		Map<String, Object> r = m("Status", status, "Info", info);
		r.putAll(m(kv));
		return m("Response", r);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static double d(Map<String, String> p, String k) { return Double.parseDouble(p.get(k)); }

	static double dist(double lat1, double lon1, double lat2, double lon2) {
		double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)), y = Math.toRadians(lat2 - lat1);
		return 6371000 * Math.sqrt(x * x + y * y);
	}

	static String now(String f) { return new SimpleDateFormat(f).format(new Date()); }
}
