/*
 * Checks the app's start path: the splash under Robolectric, the guide pager on first run, the
 * saved-account login that start-up performs, and the crash handler. splash builds the launcher
 * and waits until it finishes itself, so its next started activity is settled. startWithSaved
 * writes credentials where the login screen keeps them and calls restart. The tests then read the
 * account and application state that login left behind, and the run log the test server recorded.
 */
package com.galbetra.app.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ViewFlipper;

import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.ui.ViewPagerActivity;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Start (splash, guide, auto-login, resumed call, run log) and the crash handler. */
public class StartTest extends AppTest {

	private BeforeLogin splash() {
		BeforeLogin s = Robolectric.buildActivity(BeforeLogin.class).setup().get();
		// The splash finishes itself once it has chosen the next screen; waiting for that makes
		// the started intent readable.
		assertTrue(waitFor(s::isFinishing));
		return s;
	}

	@Test
	public void firstRunShowsGuideThenLaterRunsGoStraightToModes() {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
		Intent guide = shadowOf(splash()).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), guide.getComponent().getClassName());
		// Exactly one run-log entry is expected from this first start.
		assertTrue(waitFor(() -> server.runLog().size() == 1));
		assertTrue(server.runLog().get(0).contains("mt=2")); // 46001 is carrier 2

		ViewPagerActivity pager = show(ViewPagerActivity.class, guide);
		ViewFlipper pages = pager.findViewById(R.id.viewpager);
		// Each tap on the flipper advances one page; counting from index 1 checks every page after
		// the first, so n pages take n-1 taps before the use button.
		for (int i = 1; i < pages.getChildCount(); i++) {
			click(pager, R.id.viewpager);
			assertEquals(i, pages.getDisplayedChild());
		}
		click(pager, R.id.btn_use);
		assertEquals(".ui.ChooseModeActivity", nextScreen(pager));
		assertTrue(pager.isFinishing());

		// A second start goes straight to mode choice, unlike the first.
		assertEquals(".ui.ChooseModeActivity", nextScreen(splash()));
	}

	/** Saves the credentials as the login screen does, starts the app() (the splash's onCreate) and lets its login end. */
	private void startWithSaved(String phone, String psw) throws InterruptedException {
		// commit, unlike apply, writes synchronously, so restart already sees the saved account.
		app().getSharedPreferences("mypreferences", 0).edit().putString("share_uid", phone).putString("share_psw", psw).commit();
		restart();
	}

	@Test
	public void savedAccountLogsInAndResumesUnfinishedCall() throws Exception {
		login("13900000001", "secret");
		String[] call = TaxiApiConnection.realTimeCallRequest(CrashApplication.getInstance().getUserSession(),
				"24.4805", "118.0899", "市民广场", "13900000001", "张三", 24.4805, 118.0899, "secret");
		startWithSaved("13900000001", "secret");
		// Because this account has an unfinished real-time call, start-up launches the search
		// service with that call's id.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(RealTimeCallSearchRequestService.class.getName(), service.getComponent().getClassName());
		assertEquals(call[1], service.getStringExtra("id"));
		assertEquals("13900000001", GetAccount.getAccount().getUid());
		assertEquals("secret", CrashApplication.getInstance().getPsw());
		assertTrue(waitFor(() -> GetAccount.isFinishedCheckMyMeeting));
	}

	@Test
	public void savedAccountWithoutCallOrWithWrongPassword() throws Exception {
		register("13900000002", "secret");
		// A wrong saved password makes the start-up login fail, and the account stays logged out.
		startWithSaved("13900000002", "wrong");
		assertFalse(GetAccount.getAccount().getLogin());

		startWithSaved("13900000002", "secret");
		assertTrue(GetAccount.getAccount().getLogin());
		assertTrue(waitFor(() -> GetAccount.isFinishedCheckMyMeeting));
		// This account has no open call, so no search service is started.
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void crashIsReportedToFileAndHandedOn() throws Exception {
		List<Throwable> handedOn = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			// Running onCreate again installs the app's handler on top of the test's lambda, which
			// then receives the throwable.
			CrashApplication.getInstance().onCreate(); // the handler takes the one in place as the next
			RuntimeException boom = new RuntimeException("boom in worker");
			Thread t = new Thread(() -> {
				throw boom;
			}, "worker-1");
			t.start();
			t.join();
			// The very same exception object must reach the previous handler.
			assertSame(boom, handedOn.get(0));
			File[] reports = new File(app().getFilesDir(), "crash").listFiles();
			// One crash gives one report file in the crash folder under the app's files dir; the
			// report names the thread and carries the message.
			assertEquals(1, reports.length);
			String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
			assertTrue(report.contains("thread=worker-1"));
			assertTrue(report.contains("boom in worker"));
		} finally {
			// Clearing the default handler and running onCreate again leaves the app's handler
			// with no previous one, so later tests no longer feed this list.
			Thread.setDefaultUncaughtExceptionHandler(null);
			CrashApplication.getInstance().onCreate();
		}
	}
}
