/*
 * Tests the booking call (type 1002) from start to end against the test server. The test logs in
 * on the login screen, fills the booking form on the call screen, and runs
 * SchduleCallSearchRequestService itself from the intents the app records. It then follows the
 * waiting and booked-car screens, fires the reminder alarm, and reopens the booking from the
 * notification and from the mode screen. Robolectric only records startService calls, so every
 * recorded start is passed to one ServiceController with a rising startId. A second test checks
 * the form's refusal toasts and what the screens do when nothing is booked.
 */
package com.galbetra.app.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galbetra.app.taxi.ui.AccountLoginActivity;
import com.galbetra.app.taxi.ui.ChooseModeActivity;
import com.galbetra.app.taxi.ui.HomeActivity;
import com.galbetra.app.taxi.ui.TaxiInfoActivity;
import com.galbetra.app.taxi.ui.TaxiScheduleCallActivity;
import com.galbetra.app.taxi.ui.TaxiWaittingActivity;
import com.galbetra.app.taxi.utils.GetAccount;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookedCallTest extends AppTest {
	/**
	 * The server is new for each test, so this account is registered again every time.
	 */
	static final String PHONE = "13900000002", PSW = "secret2";


	/** Logs in on the login screen, which also looks up a pending booking. */
	void loginScreen() {
		// The account is registered through the API but logged in through the screen, so the
		// screen's own lookup of a pending booking runs too.
		register(PHONE, PSW);
		AccountLoginActivity login = show(AccountLoginActivity.class, null);
		((EditText) login.findViewById(R.id.edt_login_uid)).setText(PHONE);
		((EditText) login.findViewById(R.id.edt_login_password)).setText(PSW);
		click(login, R.id.btn_login);
		// The test also waits for the lookup flag, so later steps see the lookup's result and not
		// a lookup still under way.
		assertTrue(waitFor(() -> login.isFinishing() && GetAccount.isFinishedCheckMyMeeting));
	}




	@Test
	public void restartedWithoutIntentStops() { // the system restarts the sticky service after its process was killed
		// Only created and never started, so the call below is the first start and has no intent
		// to read a booking from.
		SchduleCallSearchRequestService s = Robolectric.buildService(SchduleCallSearchRequestService.class).create().get();
		// A null intent is what the system passes to a sticky service it restarts, and the service
		// has to stop itself then.
		s.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void bookingToCarReminderAndMyBooking() throws Exception {
		loginScreen();
		// Type 1002 is the booking mode, which shows the booking form on the call screen.
		TaxiInfoActivity info = callScreen(1002);
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_schedule).getVisibility());
		((EditText) info.findViewById(R.id.edv_endPlace)).setText("火车站");
		click(info, R.id.btn_schedule_ok);
		Intent[] svc = new Intent[1];
		// Submitting the form records a service start. The test creates and starts the service
		// itself with that intent, as startId 1.
		assertTrue(waitFor(() -> (svc[0] = shadowOf(app()).getNextStartedService()) != null));
		ServiceController<SchduleCallSearchRequestService> service = Robolectric.buildService(SchduleCallSearchRequestService.class, svc[0])
				.create().startCommand(0, 1);
		// The waiting screen follows, and then gone drops the finished call screen's receivers, so
		// its broadcasts no longer reach that screen.
		TaxiWaittingActivity wait = follow(info, TaxiWaittingActivity.class);
		gone(info);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The waiting screen starts the service again. The running controller receives the new
		// intent as startId 2, as the system delivers a repeated start to a running service.
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
		// a car is assigned at the next search
		TaxiScheduleCallActivity booked = follow(wait, TaxiScheduleCallActivity.class);
		// The app asks the service to stop once a car is assigned. destroy then runs onDestroy,
		// which the system would call after the stop.
		assertEquals(SchduleCallSearchRequestService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals("闽D·T1005", text(booked, R.id.tev_taxi_number));
		assertEquals("车辆状态:在途", text(booked, R.id.tev_taxi_status));
		assertEquals("终点：火车站", text(booked, R.id.tev_taxi_end));
		click(booked, R.id.btn_back); // back during the countdown: no call is placed
		// Destroys the screen after back, so any countdown still pending belongs to a destroyed
		// screen.
		getInstrumentation().callActivityOnDestroy(booked);
		// Four seconds of looper time is longer than the auto-dial countdown, so a call left
		// pending would have been started by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(null, shadowOf(booked).getNextStartedActivity());
		// the reminder goes off 10 minutes before the booked time
		String time = TaxiInfoActivity.schedule_time;
		ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The reminder fires 10 minutes, that is 600000 ms, before the booked time. A booking for
		// 14:30 gives a trigger at 14:20.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() - 600000, alarm.getTriggerAtMs());
		// Sends the alarm's PendingIntent directly, so no clock has to be moved forward.
		alarm.operation.send();
		assertTrue(toastShown("您预约的出租车即将到达，请做好准备"));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder is expected to be the only notification, and its content intent opens the
		// booking screen.
		Intent mine = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// "my booking", opened from the reminder
		TaxiScheduleCallActivity my = show(TaxiScheduleCallActivity.class, mine);
		// The booking screen loads the booking from the server in the background, so the test
		// waits for the car number to appear.
		assertTrue(waitFor(() -> text(my, R.id.tev_taxi_number).equals("闽D·T1005")));
		assertEquals("起点：市民广场", text(my, R.id.tev_taxi_start));
		assertEquals("预约时间：" + time, text(my, R.id.tev_taxi_schedule_time));
		// and from the mode screen
		ChooseModeActivity mode = show(ChooseModeActivity.class, null);
		click(mode, R.id.time);
		TaxiScheduleCallActivity my2 = follow(mode, TaxiScheduleCallActivity.class);
		assertEquals("终点：火车站", text(my2, R.id.tev_taxi_end));
		// a second booking is refused while this one is pending
		assertTrue(waitFor(() -> GetAccount.isFinishedCheckMyMeeting && GetAccount.myMeeting != null));
		TaxiInfoActivity again = callScreen(1002);
		assertEquals("您有一条未到期的预约召车", ShadowToast.getTextOfLatestToast());
		// The form stays hidden, so no second booking can be submitted.
		assertEquals(View.GONE, again.findViewById(R.id.layout_schedule).getVisibility());
	}

	@Test
	public void bookingRulesAndNoBooking() {
		loginScreen();
		TaxiInfoActivity info = callScreen(1002);
		// With the destination empty, that check is expected before the reminder and time checks.
		click(info, R.id.btn_schedule_ok);
		assertEquals("请输入目的地", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.edv_endPlace)).setText("火车站");
		EditText remind = info.findViewById(R.id.edt_time_remind);
		// The reminder minutes must lie between 1 and 60. Here 0 and 61 are refused, and an empty
		// field is refused with the same message as 0.
		remind.setText("0");
		click(info, R.id.btn_schedule_ok);
		assertEquals("提醒时间不能为0分钟", ShadowToast.getTextOfLatestToast());
		remind.setText("61");
		click(info, R.id.btn_schedule_ok);
		assertEquals("提醒时间最多为60分钟", ShadowToast.getTextOfLatestToast());
		remind.setText("");
		click(info, R.id.btn_schedule_ok);
		assertEquals("提醒时间不能为0分钟", ShadowToast.getTextOfLatestToast());
		// A valid reminder value, so the next refusal can only come from the booked time.
		remind.setText("10");
		// pick a time only half an hour ahead
		Calendar soon = Calendar.getInstance();
		// Thirty minutes ahead lies outside the allowed window of 1 to 48 hours from now.
		soon.add(Calendar.MINUTE, 30);
		click(info, R.id.set_date);
		// The date button shows a date picker. Confirming it opens a time picker, and each of them
		// is the newest dialog when it is read.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(soon.get(Calendar.YEAR), soon.get(Calendar.MONTH), soon.get(Calendar.DAY_OF_MONTH));
		click(date.getButton(DialogInterface.BUTTON_POSITIVE));
		TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
		clock.updateTime(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
		click(clock.getButton(DialogInterface.BUTTON_POSITIVE));
		click(info, R.id.btn_schedule_ok);
		assertEquals("预约时间必须在1小时之后到48小时之内", ShadowToast.getTextOfLatestToast());
		// No service start was recorded, which shows the refused form sent nothing.
		assertEquals(null, shadowOf(app()).getNextStartedService()); // nothing was booked
		// no booking yet: "my booking" says so, and the mode screen goes on to the map
		show(TaxiScheduleCallActivity.class, new Intent());
		assertTrue(toastShown("没有预约召车"));
		ChooseModeActivity mode = show(ChooseModeActivity.class, null);
		click(mode, R.id.time);
		// When nothing is booked, the mode screen goes on to Home in booking mode.
		assertEquals(1002, next(mode, HomeActivity.class).getIntExtra("type", 0));
	}
}
