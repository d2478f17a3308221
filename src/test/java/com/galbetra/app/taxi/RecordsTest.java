/*
 * Drives the call-record screens end to end against the test server. It places a real-time call
 * and a booking through the app's own network calls, and follow waits until each reaches a given
 * status. It then opens the record host and checks each tab's list and detail screen. tab takes
 * the intent a tab holds from the tab host's shadow and starts that screen. openFirst waits for
 * the single row, checks it against the followed Taxi, clicks it and starts the detail the click
 * asked for. Both tests log in first, because session() reads the session that login leaves in the
 * application.
 */
package com.galbetra.app.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galbetra.app.taxi.model.CustomTaxiStation;
import com.galbetra.app.taxi.model.Taxi;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.ui.BookingCallTaxiRecordActivity;
import com.galbetra.app.taxi.ui.CallTaxiHistoryRecordActivity;
import com.galbetra.app.taxi.ui.RealTimeCallTaxiRecordActivity;
import com.galbetra.app.taxi.ui.TaxiRecordDetailActivity;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Call records (real-time and booked tabs) and the record detail. */
public class RecordsTest extends AppTest {
	/**
	 * The account both tests log in with; the same phone and password go into every request and
	 * search here, so they must match the login.
	 */
	static final String PHONE = "13900000001", PSW = "abc123";


	static String session() {
		return CrashApplication.getInstance().getUserSession();
	}

	/** Polls the order through the app's own search call until it reaches the status. */
	static Taxi follow(boolean book, String id, String status) {
		Taxi t = null;
		// Runs at most ten searches and stops as soon as the status matches; t starts null, so the
		// first pass always searches. If ten tries end without the status the assert below fails,
		// and if every search returned null, t.getStatus() throws instead.
		for (int i = 0; i < 10 && (t == null || !status.equals(t.getStatus())); i++)
			t = book ? TaxiApiConnection.ScheduleCallSearch(session(), PHONE, PSW, id)
					: TaxiApiConnection.realTimeCallSearch(session(), PHONE, PSW, id);
		assertEquals(status, t.getStatus());
		return t;
	}

	/** The tab's screen, started with the intent the tab holds. */
	<T extends Activity> T tab(CallTaxiHistoryRecordActivity host, int label, Class<T> cls) {
		// The shadow looks tabs up by tag, and the tag is the label's string, so label must be the
		// same resource the host used to build the tab.
		TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(host.getTabHost())).getSpecByTag(host.getString(label));
		Intent i = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		// Checks that the tab really targets cls before starting it, so a tab wired to another
		// screen fails here.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return show(cls, i);
	}

	/** Waits for the list's first row and opens it; returns the detail screen. */
	TaxiRecordDetailActivity openFirst(ListActivity list, String company, String carNum) {
		ListView lv = list.getListView();
		// Exactly one row is expected, since the account has placed a single order of each kind by
		// this point.
		assertTrue(waitFor(() -> lv.getChildCount() == 1));
		View row = lv.getChildAt(0);
		assertEquals(company, ((TextView) row.findViewById(R.id.tv_company)).getText().toString());
		assertEquals(carNum, ((TextView) row.findViewById(R.id.tv_carnum)).getText().toString());
		// The item click makes the list start the detail; that intent is read from the list's
		// shadow and launched with show.
		shadowOf(lv).performItemClick(0);
		return show(TaxiRecordDetailActivity.class, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void recordsOfBothKindsListAndOpenDetail() {
		login(PHONE, PSW);
		// Element 1 of the returned array is used as the order id, which both follow and
		// submitScore need.
		String rid = TaxiApiConnection.realTimeCallRequest(session(), "24.4805", "118.0899", "市民广场", PHONE, "张三",
				24.48, 118.09, PSW)[1];
		// The real-time order is followed to status 4 before it is scored; the booking below is
		// followed only to status 2.
		Taxi real = follow(false, rid, "4");
		// Scores 4, 5 and 3 come back on the detail screen as the texts of tev_syestm, tev_driver
		// and tev_callservice, in that order.
		assertEquals("ok", TaxiApiConnection.submitScore(session(), PHONE, PSW, rid, 4, 5, 3));
		// The ride time is 7200000 ms (two hours) ahead, formatted to the minute so it matches the
		// detail's ride-time text exactly.
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 7200000));
		String bid = TaxiApiConnection.ScheduleCallRequest(session(), PHONE, PSW, "张三", when, 24.4781, 118.0912,
				"滨海公园东门", "火车站南广场", "10", 24.48, 118.09)[1];
		Taxi booked = follow(true, bid, "2");

		CallTaxiHistoryRecordActivity host = show(CallTaxiHistoryRecordActivity.class, new Intent());
		// The real-time tab must be the one shown first.
		assertEquals(host.getString(R.string.real_time_calltaxi), host.getTabHost().getCurrentTabTag());

		RealTimeCallTaxiRecordActivity rt = tab(host, R.string.real_time_calltaxi, RealTimeCallTaxiRecordActivity.class);
		TaxiRecordDetailActivity d = openFirst(rt, real.getCompany().getName(), real.getCarNum());
		assertEquals("实时召车", text(d, R.id.detail_title));
		assertEquals("召车位置：市民广场", text(d, R.id.startplace));
		assertEquals(real.getCarNum(), text(d, R.id.tev_taxi_number));
		assertEquals("好", text(d, R.id.tev_syestm));
		assertEquals("非常好", text(d, R.id.tev_driver));
		assertEquals("一般", text(d, R.id.tev_callservice));
		// A real-time record has no end place, so that field is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.endplace).getVisibility());
		click(d, R.id.startplace); // call again from here
		Intent again = shadowOf(d).getNextStartedActivity();
		// Tapping the start place passes the place on as a CustomTaxiStation extra, carrying the
		// name used in the call request.
		assertEquals("市民广场", ((CustomTaxiStation) again.getSerializableExtra("CustomTaxiStation")).getName());

		BookingCallTaxiRecordActivity bk = tab(host, R.string.book_calltaxi, BookingCallTaxiRecordActivity.class);
		d = openFirst(bk, booked.getCompany().getName(), booked.getCarNum());
		assertEquals("预约召车", text(d, R.id.detail_title));
		// Bookings carry no score, so the score section is hidden; the remind value "10" from the
		// request shows as minutes.
		assertEquals(View.GONE, d.findViewById(R.id.score_layout).getVisibility());
		assertEquals("起点：滨海公园东门", text(d, R.id.startplace));
		assertEquals("终点：火车站南广场", text(d, R.id.endplace));
		assertEquals("乘车时间：" + when, text(d, R.id.scheduletime));
		assertEquals("提醒时间：10分钟", text(d, R.id.remindtime));
	}

	@Test
	public void noRecordsShowsToastOnBothTabs() {
		login(PHONE, PSW);
		for (Class<? extends ListActivity> cls : java.util.List.of(RealTimeCallTaxiRecordActivity.class,
				BookingCallTaxiRecordActivity.class)) {
			// The toast shadow is reset on each pass so that a toast from the previous screen
			// cannot satisfy the check.
			ShadowToast.reset();
			ListActivity a = show(cls, new Intent());
			assertTrue(toastShown("没有记录"));
			// With no records the screen only toasts: the list's empty view stays hidden and the
			// list holds no items.
			assertEquals(View.GONE, a.findViewById(android.R.id.empty).getVisibility());
			assertEquals(0, a.getListView().getCount());
		}
	}
}
