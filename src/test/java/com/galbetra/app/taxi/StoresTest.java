/*
 * Exercises the app's local SQLite stores (custom stations, history and the bundled schedule
 * database), the XML and JSON parsers fed from in-memory streams, the balance and
 * unfinished-booking calls against the inherited local test server, and the failure reporting of
 * the share controller. Every test reads the same Robolectric application context, so each store
 * opens its database in that test's sandbox. The server-backed test has to log in first, because
 * the balance and booking calls take the session that login leaves in CrashApplication. The share
 * test only checks results after waiting, because its callbacks arrive asynchronously.
 */
package com.galbetra.app.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galbetra.app.taxi.db.HistoryTaxiDBHelper;
import com.galbetra.app.taxi.db.manager.CustomTaxiManager;
import com.galbetra.app.taxi.db.manager.HistoryTaxiManager;
import com.galbetra.app.taxi.db.manager.ScheduleTaxiManager;
import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.model.BookCallRecord;
import com.galbetra.app.taxi.model.CustomTaxiStation;
import com.galbetra.app.taxi.model.Notice;
import com.galbetra.app.taxi.model.RealTimeCallRecord;
import com.galbetra.app.taxi.model.UserMoney;
import com.galbetra.app.taxi.net.BaseNetwork;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.net.json.JSON;
import com.galbetra.app.taxi.net.xml.XMLReader;
import com.galbetra.app.taxi.utils.exception.CrashApplication;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.bean.m;
import com.umeng.socialize.controller.a.aa;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Local stores, parsers no screen calls yet, and the share tasks. */
public class StoresTest extends AppTest {
	/**
	 * Robolectric creates a fresh application for each test, so the databases written here start
	 * empty in every test method.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Encodes as UTF-8 so that the Chinese names in the fixtures reach the stream-reading parsers
	 * as the same bytes they were written with.
	 */
	private static InputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void localStores() throws Exception {
		CustomTaxiManager custom = new CustomTaxiManager(ctx);
		custom.saveCustomTaxi(new CustomTaxiStation(-1, 24.4805, 118.0899, "市民广场"));
		custom.saveCustomTaxi(new CustomTaxiStation(-1, 24.4781, 118.0912, "滨海公园东门"));
		// Same name as the first row but 0.0001 degrees off, so the next two asserts show that
		// rows are kept apart while the name list gives each name once, in first-seen order.
		custom.saveCustomTaxi(new CustomTaxiStation(-1, 24.4806, 118.0898, "市民广场"));
		assertEquals(3, custom.findAllCustomTaxi().size());
		assertEquals(List.of("市民广场", "滨海公园东门"), custom.findAllCustomTaxNamei());
		CustomTaxiStation park = custom.findCustomTaxiByName("滨海公园东门");
		// A tolerance of 1e-9 shows the coordinates come back as stored, with no rounding to fewer
		// decimals.
		assertEquals(24.4781, park.getLat(), 1e-9);
		assertEquals(118.0912, park.getLon(), 1e-9);
		// Deleting by id removes only the park row; the two rows named 市民广场 stay until the delete
		// by name below.
		custom.deleteItem(park.getId());
		assertNull(custom.findCustomTaxiByName("滨海公园东门"));
		custom.deleteItem("市民广场"); // every row of that name
		assertTrue(custom.findAllCustomTaxi().isEmpty());
		custom.saveCustomTaxi(new CustomTaxiStation(-1, 24.4, 118.1, "x"));
		custom.deleteAll();
		assertTrue(custom.findAllCustomTaxNamei().isEmpty());

		// history rows come from elsewhere; the manager reads and clears them
		SQLiteDatabase db = new HistoryTaxiDBHelper(ctx).getWritableDatabase();
		// Writes straight into the historytaxi table with the _lat, _lon and _name columns that
		// the manager reads back; the values are bound as arguments rather than pasted into the
		// SQL.
		db.execSQL("insert into historytaxi(_lat, _lon, _name) values(?, ?, ?)", new Object[] { 24.469, 118.112, "火车站南广场" });
		db.close();
		HistoryTaxiManager history = new HistoryTaxiManager(ctx);
		assertEquals(List.of("火车站南广场"), history.findAllHistoryTaxiName());
		assertEquals(118.112, history.findHistoryTaxiByName("火车站南广场").getLon(), 1e-9);
		assertEquals(1, history.findAllHistoryTaxi().size());
		history.deleteAllHistoryTaxi();
		assertTrue(history.findAllHistoryTaxi().isEmpty());

		// the bundled schedule stations are copied into place on first use
		ScheduleTaxiManager schedule = new ScheduleTaxiManager(ctx);
		// Checks that taxi.db is on disk right after the constructor, before any query is made.
		assertTrue(ctx.getDatabasePath("taxi.db").exists());
		// The expected order is the order in which the bundled data returns the three stations.
		assertEquals(List.of("火车站南广场", "会展中心北门", "市民广场"), schedule.findAllScheduleTaxiName());
		assertEquals(3, schedule.findAllScheduleTaxi().size());
		assertEquals(24.4905, schedule.findScheduleTaxiByName("会展中心北门").getLat(), 1e-9);
		// An unknown station name gives null rather than an exception.
		assertNull(schedule.findScheduleTaxiByName("无此站点"));
	}

	@Test
	public void xmlReader() {
		// getResultStatus reads the text of a root element named Response with a capital R, unlike
		// the lowercase response of the replies below.
		assertEquals("ok", XMLReader.getResultStatus(in("<Response>ok</Response>")));
		String reply = "<response><status>ok</status><info>谢谢</info></response>";
		assertEquals("ok", XMLReader.getResultFeedback(in(reply)));
		assertEquals("ok", XMLReader.getEditInfoResult(in(reply)));
		// Without a status element the two readers differ: getResultFeedback gives null, but
		// getEditInfoResult gives an empty string, so callers of each have to test for a different
		// value.
		assertNull(XMLReader.getResultFeedback(in("<response><info>x</info></response>")));
		assertEquals("", XMLReader.getEditInfoResult(in("<response><info>x</info></response>")));

		// A status of true sets the login flag and fills the name and sex from userinfo; the type
		// element is present but nothing checks it.
		Account user = XMLReader.getAccountInfo(in("<response><status>true</status>"
				+ "<userinfo><user>张三</user><sex>1</sex><type>2</type></userinfo></response>"));
		assertTrue(user.getLogin());
		assertEquals("张三", user.getLastName());
		assertEquals(1, user.getSex());
		// With a status of false the userinfo element is still present, yet the name stays null,
		// so these fields are only read on a successful reply.
		Account refused = XMLReader.getAccountInfo(in("<response><status>false</status>"
				+ "<userinfo><user>张三</user></userinfo></response>"));
		assertFalse(refused.getLogin());
		assertNull(refused.getLastName());
	}

	@Test
	public void jsonParsers() {
		// Each array entry wraps its station in a second object that is also keyed poi; the id,
		// lat and lon inside it become the CustomTaxiStation fields.
		List<CustomTaxiStation> poi = JSON.getRequestPoi(in("{\"poi\":[{\"poi\":{\"id\":7,\"lat\":24.48,\"lon\":118.09}}]}"));
		assertEquals(1, poi.size());
		assertEquals(7, poi.get(0).getId());
		assertEquals(118.09, poi.get(0).getLon(), 1e-9);

		// The notices are fetched over HTTP from the inherited local server, so this also covers
		// BaseNetwork's GET and its handing of the body to the parser.
		List<Notice> notices = JSON.getNoticeList(BaseNetwork.openNetContentGET("http://127.0.0.1:" + server.getPort() + "/sys/get_new_notice.json"));
		assertEquals(2, notices.size());
		assertEquals("电召服务开通", notices.get(0).getTitle());

		String one = "{\"Response\":{\"Status\":\"ok\",\"ArrayOfPOI\":{\"POI\":{\"Name\":\"市民广场\",\"Lat\":24.48,\"Lon\":118.09}}}}";
		assertEquals("市民广场", JSON.getHotTaxiStation(in(one)).get(0).getName()); // one hot spot comes as an object
		// Even with Status ok, a session and an account, this reply yields getLogin() false, so
		// this parser does not set the flag from these fields.
		assertFalse(JSON.getLoginResult(in("{\"Response\":{\"Status\":\"ok\",\"UserSession\":\"s\",\"Account\":{\"PhoneNO\":\"1\"}}}")).getLogin());

		assertEquals("思明区湖滨南路", JSON.getGeo(in("{\"Response\":\"思明区湖滨南路\"}")));
		// When Response is an object rather than a string, getGeo gives an empty string rather
		// than null.
		assertEquals("", JSON.getGeo(in("{\"Response\":{\"Status\":\"ok\"}}")));

		// Unlike the other parsers, getRealTimeFromJson takes the JSON as a String instead of a
		// stream.
		List<RealTimeCallRecord> records = JSON.getRealTimeFromJson(
				"{\"Response\":{\"Records\":[{\"Id\":3,\"OrderId\":3,\"CarNum\":\"闽D·T1001\",\"Address\":\"市民广场\"}]}}");
		assertEquals("市民广场", records.get(0).getAddress());
		assertEquals(3, records.get(0).getOrderId());
		// A Response with no Records gives an empty list, not null.
		assertTrue(JSON.getRealTimeFromJson("{\"Response\":{}}").isEmpty());
	}

	@Test
	public void moneyAndUnfinishedBookingFromServer() {
		// The inherited login leaves the session in CrashApplication, which the next line reads.
		login("13900000001", "secret1");
		String session = CrashApplication.getInstance().getUserSession();
		UserMoney money = TaxiApiConnection.getUserMoney(session, "13900000001", "secret1");
		assertSame(money, CrashApplication.getInstance().getUserMoney()); // stored only when fully read
		// Java evaluates the arguments left to right, so this compares the balance already stored
		// with the result of a call made with an unknown session.
		assertNotSame(CrashApplication.getInstance().getUserMoney(), TaxiApiConnection.getUserMoney("expired", "13900000001", "secret1"));

		// Before any booking is made the server reports no unfinished scheduled call, and the
		// result is null.
		assertNull(TaxiApiConnection.getUncompletedSchduleCall("13900000001"));
		// The session is read again from the application, not taken from the local variable above.
		TaxiApiConnection.ScheduleCallRequest(CrashApplication.getInstance().getUserSession(), "13900000001", "secret1", "张三",
				"2030-01-01 08:00", 24.469, 118.112, "火车站南广场", "会展中心北门", "30", 24.47, 118.11);
		// The booking made just above is now the unfinished one; the start address and the time
		// come back exactly as they were sent.
		BookCallRecord booking = TaxiApiConnection.getUncompletedSchduleCall("13900000001");
		assertEquals("火车站南广场", booking.getFromAddress());
		assertEquals("2030-01-01 08:00", booking.getScheduleTime());
	}

	@Test
	public void shareTasksReportNothingShared() {
		aa controller = new aa();
		List<String> events = new ArrayList<>();
		controller.runClient(ctx, new SocializeListeners.SocializeClientListener() {
			public void onStart() { events.add("start"); }
			public void onComplete(int code, SocializeEntity e) { events.add("client " + code); }
		});
		// One target, named sms, is given for the comment.
		controller.postComment(ctx, new UMComment(), new m[] { new m("sms", "") }, new SocializeListeners.MulStatusListener() {
			public void onStart() { events.add("start"); }
			public void onComplete(com.umeng.socialize.bean.MultiStatus s, int code, SocializeEntity e) { events.add("comment " + code); }
		});
		SocializeListeners.SnsPostListener post = new SocializeListeners.SnsPostListener() {
			public void onStart() { events.add("start"); }
			public void onComplete(SHARE_MEDIA media, int code, SocializeEntity e) { events.add("share " + media + " " + code); }
		};
		controller.postShare(ctx, "sms", "", new UMShareMsg(), post);
		// A platform name that matches no SHARE_MEDIA reaches the listener as null, which gives
		// the "share null -104" event below.
		controller.postShare(ctx, "nowhere", "", new UMShareMsg(), post);
		// Each of the four calls adds a start event and a completion event, giving eight; the
		// callbacks are asynchronous, hence the wait.
		assertTrue(waitFor(() -> events.size() == 8));
		// Every task reports onStart exactly once before it fails.
		assertEquals(4, events.stream().filter("start"::equals).count());
		assertTrue(events.containsAll(List.of("client -104", "comment -104", "share SMS -104", "share null -104")));
		// One failure is recorded per task, and it is keyed by media and code, as the two expected
		// strings show.
		assertEquals(4, controller.failures.size());
		assertTrue(controller.failures.containsAll(List.of("null:-104", "SMS:-104")));
	}
}
