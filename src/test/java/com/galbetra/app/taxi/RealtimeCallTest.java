/*
 * Tests the real-time call (type 1001). The flow runs from the request on the call screen, through
 * RealTimeCallSearchRequestService polling the server, the waiting screen and the car-en-route
 * screen with its auto-dial countdown, to the arrival question, the rating screen and the record
 * kept at the server. The helpers runService, waiting and enRoute follow the app's own intents and
 * pass every service start to one ServiceController. gone drops the receivers of screens that have
 * finished. Other tests set up server state directly through TaxiApiConnection, by advancing,
 * cancelling or using up orders. They then check how the service and screens react: no free car, a
 * fee above the balance, cancelling, and both timeouts.
 */
package com.galbetra.app.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.galbetra.app.taxi.model.LastGps;
import com.galbetra.app.taxi.model.RealTimeCallRecord;
import com.galbetra.app.taxi.model.Taxi;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.ui.DialogFeedBack;
import com.galbetra.app.taxi.ui.HomeActivity;
import com.galbetra.app.taxi.ui.MapViewActivity;
import com.galbetra.app.taxi.ui.TaxiInfoActivity;
import com.galbetra.app.taxi.ui.TaxiRealtimeCallActivity;
import com.galbetra.app.taxi.ui.TaxiWaittingActivity;
import com.galbetra.app.taxi.utils.LocationUtils;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RealtimeCallTest extends AppTest {
	/**
	 * The server is new for each test, so this account is registered again every time.
	 */
	static final String PHONE = "13900000001", PSW = "secret1";



	/** Waits for the service the app started and runs it as the system would. */
	ServiceController<RealTimeCallSearchRequestService> runService() {
		Intent[] svc = new Intent[1];
		// Robolectric only records the start, so the service is created and started here with the
		// recorded intent, as startId 1.
		assertTrue(waitFor(() -> (svc[0] = shadowOf(app()).getNextStartedService()) != null));
		return Robolectric.buildService(RealTimeCallSearchRequestService.class, svc[0]).create().startCommand(0, 1);
	}


	@Test
	public void realtimeCallFromRequestToRating() {
		login(PHONE, PSW);
		// Logged in through the API before the call screen opens, so the request is placed for
		// this account.
		TaxiInfoActivity info = callScreen(1001);
		click(info, R.id.btn_realtime_ok);
		ServiceController<RealTimeCallSearchRequestService> service = runService();
		// Returns the controller, so the test can later pause and resume the en-route screen.
		ActivityController<TaxiRealtimeCallActivity> cc = enRoute(info, service);
		TaxiRealtimeCallActivity call = cc.get();
		assertEquals("闽D·T1005", text(call, R.id.tev_taxi_number));
		assertEquals("海湾出租汽车公司", text(call, R.id.tev_taxi_company));
		assertEquals("召车点：市民广场", text(call, R.id.tev_taxi_place));
		// Waits for the next position report and the countdown, then returns the number in the
		// ACTION_CALL intent.
		assertEquals("tel:13800001005", dialled(call));
		// Pausing and resuming stands for the return from the phone call. A dialog is expected
		// after it, and its sure button is pressed next.
		cc.pause().resume(); // back from the phone call
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
		click(call, R.id.tev_goto_mapview);
		Intent toMap = next(call, MapViewActivity.class);
		// Built without show, so the map screen gets no focus change.
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, toMap).setup().get();
		assertEquals(1, CrashApplication.getInstance().getList().size());
		// Only the prefix is checked, because the distance in metres changes with every poll the
		// service makes.
		assertTrue(text(map, R.id.scrolltext).startsWith("海湾出租汽车公司 闽D·T1005 距上车点约")); // metres depend on the ticks run
		// car arrives: the service stops itself and asks whether the ride was taken
		assertTrue(waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
		service.destroy();
		assertEquals("车辆状态: 司机已压表 ", text(call, R.id.tev_taxi_status));
		// Yes means the ride was taken, which leads to the rating screen.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
		Intent toRate = next(call, DialogFeedBack.class);
		DialogFeedBack rate = show(DialogFeedBack.class, toRate);
		((RatingBar) rate.findViewById(R.id.rb_sys_service_quality)).setRating(3);
		((RatingBar) rate.findViewById(R.id.rb_driver_service_quality)).setRating(4);
		click(rate, R.id.btn_ok);
		assertTrue(toastShown("提交成功"));
		// next removes Home's intent, so a second empty read shows that Home is started only once.
		next(rate, HomeActivity.class);
		assertEquals(null, shadowOf(rate).getNextStartedActivity()); // home once, after the reply
		// The scores come back from the server's record, which shows the rating was sent rather
		// than only shown.
		List<RealTimeCallRecord> log = TaxiApiConnection.getRealTimeCallRecord(CrashApplication.getInstance().getUserSession(), PHONE, PSW, 10, 1);
		assertEquals(3, log.get(0).getSystemScore());
		assertEquals(4, log.get(0).getDriverScore());
		assertEquals(5, log.get(0).getCenterScore());
	}

	/** A result-3 broadcast zooms the map to the car's distance; a map without the car's position ignores it. */
	@Test
	public void mapZoomsToTheCarsDistance() {
		// A map opened with no car passed in, used as the control for the broadcast below.
		MapViewActivity bare = Robolectric.buildActivity(MapViewActivity.class).setup().get();
		LastGps gps = new LastGps();
		// 0.001 degrees of latitude is about 111 m, which puts the car just north of the device's
		// position.
		gps.setLat(LocationUtils.getGpsInfo(app()).getLatitudeE6() / 1e6 + 0.001); // about 111 m north
		gps.setLon(LocationUtils.getGpsInfo(app()).getLongitudeE6() / 1e6);
		Taxi taxi = new Taxi();
		taxi.setLastGps(gps);
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, new Intent().putExtra("model_taxi", taxi)).setup().get();
		// The broadcast reaches both maps. Only the one that knows the car's position zooms, to
		// 16, while the bare map stays at 15.
		app().sendBroadcast(new Intent("realTimeSearch_result_3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(16, ((MapView) map.findViewById(R.id.webview_map)).getZoomLevel());
		assertEquals(15, ((MapView) bare.findViewById(R.id.webview_map)).getZoomLevel());
	}

	@Test
	public void carArrivedButNotTaken() {
		login(PHONE, PSW);
		String session = CrashApplication.getInstance().getUserSession();
		// Element 1 of the reply is the order id, which the service needs to poll.
		String id = TaxiApiConnection.realTimeCallRequest(session, "24.48", "118.09", "市民广场", PHONE, "张三", 24.48, 118.09, PSW)[1];
		// Three searches move the car forward, so the service's first search finds it at the
		// pickup.
		for (int k = 0; k < 3; k++) // the car is one search away from the pickup
			TaxiApiConnection.realTimeCallSearch(session, PHONE, PSW, id);
		ServiceController<RealTimeCallSearchRequestService> service = Robolectric.buildService(RealTimeCallSearchRequestService.class,
				new Intent().putExtra("id", id)).create().startCommand(0, 1);
		assertTrue(waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
		service.destroy();
		// No means the ride was not taken. The app then starts the dialer and Home, in that order,
		// read one after the other below.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_no));
		assertEquals("tel:5320000", shadowOf(app()).getNextStartedActivity().getDataString()); // the dialer, over Home
		assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// The scores are sent in the background, so the test polls the record until they arrive.
		assertTrue(waitFor(() -> TaxiApiConnection.getRealTimeCallRecord(session, PHONE, PSW, 10, 1).get(0).getCenterScore() == 5));
		RealTimeCallRecord r = TaxiApiConnection.getRealTimeCallRecord(session, PHONE, PSW, 10, 1).get(0);
		assertEquals(5, r.getSystemScore());
		assertEquals(0, r.getDriverScore());
	}

	@Test
	public void failedCallStopsPolling() {
		login(PHONE, PSW);
		String id = TaxiApiConnection.realTimeCallRequest(CrashApplication.getInstance().getUserSession(), "24.48", "118.09", "市民广场",
				PHONE, "张三", 24.48, 118.09, PSW)[1];
		// Cancelled before the service starts, so its first search sees a finished order and
		// stops.
		TaxiApiConnection.cancelRealTimeCall(id); // status 3: neither waiting, en route nor arrived
		ServiceController<RealTimeCallSearchRequestService> service = Robolectric.buildService(RealTimeCallSearchRequestService.class,
				new Intent().putExtra("id", id)).create().startCommand(0, 1);
		assertTrue(waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
		service.destroy();
	}

	@Test
	public void noFreeCarShowsNocar() {
		// Another account's five requests, each searched once, take all five cars.
		login("13900000009", PSW); // other passengers take all five cars
		for (int k = 0; k < 5; k++) {
			String id = TaxiApiConnection.realTimeCallRequest(CrashApplication.getInstance().getUserSession(), "24.48", "118.09", "市民广场",
					"13900000009", "李四", 24.48, 118.09, PSW)[1];
			TaxiApiConnection.realTimeCallSearch(CrashApplication.getInstance().getUserSession(), "13900000009", PSW, id);
		}
		// Logging in again replaces the account and session that the app holds statically.
		login(PHONE, PSW);
		TaxiInfoActivity info = callScreen(1001);
		click(info, R.id.btn_realtime_ok);
		ServiceController<RealTimeCallSearchRequestService> service = runService();
		assertTrue(toastShown(info.getString(R.string.nocar)));
		assertTrue(waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
		service.destroy();
		// No ride took place, so no dialog asks whether one was taken.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.btn_yes) != null)); // nothing to confirm
	}

	@Test
	public void feeAboveBalanceOffersRecharge() {
		login(PHONE, PSW);
		// A fee above what a new account holds, so the request is refused for lack of money.
		server.setInfoFee(5);
		TaxiInfoActivity info = callScreen(1001);
		assertEquals("温馨提示：实时电召信息费为5.0元/次", text(info, R.id.tv_realtime_payamount));
		click(info, R.id.btn_realtime_ok);
		// The balance check runs in the background, so the test waits for the recharge dialog.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_recharge) != null));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您的余额不足，本次实时电召需信息费5.0元，请先充值", ((TextView) d.findViewById(R.id.textView1)).getText().toString());
		click(d.findViewById(R.id.btn_recharge));
		assertEquals(".ui.AccountRechage", nextScreen(info));
		// Pausing unregisters the call screen's receiver, and resuming registers exactly one
		// again.
		getInstrumentation().callActivityOnPause(info); // the recharge screen over it
		assertEquals(0, receivers(TaxiInfoActivity.class).size());
		getInstrumentation().callActivityOnResume(info); // and back
		assertEquals(1, receivers(TaxiInfoActivity.class).size());
		// The refused request never started the search service.
		assertEquals(null, shadowOf(app()).getNextStartedService()); // no call was placed
	}

	@Test
	public void cancelWhileWaitingAndAfterDial() throws InterruptedException {
		login(PHONE, PSW);
		// cancel on the waiting screen
		TaxiInfoActivity info = callScreen(1001);
		click(info, R.id.btn_realtime_ok);
		ServiceController<RealTimeCallSearchRequestService> service = runService();
		TaxiWaittingActivity wait = waiting(info, service);
		String id = wait.getIntent().getStringExtra("id");
		// performClick works on a hidden view, so the cancel path can still be driven.
		click(wait, R.id.btn_cancle_taxi); // the screen keeps this button hidden (see its initUi)
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		gone(wait);
		// the cancel request first: a status read is a search, which would move the order on
		joinThreads(TaxiWaittingActivity.CancelTaxiCallThread.class.getName());
		assertEquals("3", status(id));
		assertEquals(RealTimeCallSearchRequestService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Sixty seconds is past the waiting timeout. No stop is recorded, which shows the finished
		// waiting screen does not report the timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // no timeout reported for the cancelled call
		assertEquals(null, shadowOf(app()).getNextStoppedService());
		// a new call: after the auto-dial the passenger declines
		info = callScreen(1001);
		click(info, R.id.btn_realtime_ok);
		service = runService();
		ActivityController<TaxiRealtimeCallActivity> cc = enRoute(info, service);
		String id2 = cc.get().getIntent().getStringExtra("id");
		dialled(cc.get());
		cc.pause().resume();
		// Declining after the dial finishes the screen. The cancel is sent from one of the
		// screen's own threads.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
		assertTrue(cc.get().isFinishing());
		cc.destroy();
		assertEquals(0, receivers(TaxiRealtimeCallActivity.class).size());
		// The "$" prefix catches the screen's nested thread classes, so the cancel has reached the
		// server before its status is read.
		joinThreads(TaxiRealtimeCallActivity.class.getName() + "$");
		assertEquals("3", status(id2));
		service.destroy();
	}

	@Test
	public void waitingGivesUpAfterAMinute() {
		login(PHONE, PSW);
		TaxiInfoActivity info = callScreen(1001);
		click(info, R.id.btn_realtime_ok);
		ServiceController<RealTimeCallSearchRequestService> service = runService();
		TaxiWaittingActivity wait = waiting(info, service);
		// Sixty seconds of looper time reaches the waiting timeout. The screen shows a toast,
		// finishes and asks the service to stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(wait.getString(R.string.overtime), ShadowToast.getTextOfLatestToast());
		assertTrue(wait.isFinishing());
		assertEquals(RealTimeCallSearchRequestService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	@Test
	public void stillEnRouteAfterTwentyMinutesAsksIfTaken() {
		login(PHONE, PSW);
		TaxiInfoActivity info = callScreen(1001);
		click(info, R.id.btn_realtime_ok);
		ServiceController<RealTimeCallSearchRequestService> service = runService();
		TaxiRealtimeCallActivity call = enRoute(info, service).get();
		// A start 21 minutes back passes the 20-minute limit. If now is 12:30:00, "began" becomes
		// 12:09:00.
		ReflectionHelpers.setField(call, "began", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - 21 * 60000));
		// The limit is only checked when a position report arrives, so the test waits for the
		// dialog.
		assertTrue(waitFor(() -> shownDialogWith(R.id.btn_yes) != null)); // at the next position report
		assertEquals("车辆状态: 在途 ", text(call, R.id.tev_taxi_status));
		assertEquals(RealTimeCallSearchRequestService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		click(shownDialogWith(R.id.btn_yes).findViewById(R.id.btn_yes));
		// The rating screen gets the same order id, under the name "orderId".
		assertEquals(call.getIntent().getStringExtra("id"), next(call, DialogFeedBack.class).getStringExtra("orderId"));
		service.destroy();
	}

	TaxiWaittingActivity waiting(TaxiInfoActivity info, ServiceController<RealTimeCallSearchRequestService> service) {
		Intent toWait = next(info, TaxiWaittingActivity.class);
		TaxiWaittingActivity wait = show(TaxiWaittingActivity.class, toWait);
		gone(info);
		// The waiting screen starts the service again, and the running controller receives that
		// intent as startId 2.
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2); // the waiting screen starts it again
		return wait;
	}

	/** Request placed: waiting screen, then the car-en-route screen once a car is on its way. */
	ActivityController<TaxiRealtimeCallActivity> enRoute(TaxiInfoActivity info, ServiceController<RealTimeCallSearchRequestService> service) {
		TaxiWaittingActivity wait = waiting(info, service);
		Intent toCall = next(wait, TaxiRealtimeCallActivity.class);
		gone(wait);
		// Built without show, so the caller keeps the controller for pause, resume and destroy.
		return Robolectric.buildActivity(TaxiRealtimeCallActivity.class, toCall).setup().windowFocusChanged(true);
	}

	/** The next position report starts the auto-dial countdown; returns the number called. */
	String dialled(TaxiRealtimeCallActivity call) {
		// A change in the position text marks the next report, which is what starts the countdown.
		String at = text(call, R.id.tev_taxi_positon);
		assertTrue(waitFor(() -> !text(call, R.id.tev_taxi_positon).equals(at)));
		// Four seconds of looper time runs the countdown up to the call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent d = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, d.getAction());
		return d.getDataString();
	}


	String status(String id) {
		// This reads the status by searching, which also moves the order on, so call it only when
		// that no longer matters.
		return TaxiApiConnection.realTimeCallSearch(CrashApplication.getInstance().getUserSession(), PHONE, PSW, id).getStatus();
	}
}
