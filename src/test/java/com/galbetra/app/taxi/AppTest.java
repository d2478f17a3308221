/*
 * Base class for the app's Robolectric tests. Before every test it starts a TaxiServer, points the
 * app's server address at it, marks external storage as mounted and resets the shared account to
 * logged out. The helpers then drive the app the way a user and the system would. They register
 * and log in through TaxiApiConnection, show screens resumed and focused, and click views and
 * drain the main looper. They poll with waitFor until background work shows, follow each intent a
 * screen starts to the next screen, and unregister the receivers that finished screens leave
 * behind.
 */
package com.galbetra.app.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.model.CustomTaxiStation;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.ui.TaxiInfoActivity;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import taxiserver.TaxiServer;

/** Base of the app's tests: the server replacement on a free port, with taxi.server pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set again in startServer before every test and stopped after it, so each test sees a server
	 * with no accounts or orders from earlier tests.
	 */
	protected TaxiServer server;

	@Before
	public void startServer() {
		// Port 0 lets the server choose a free port, so the address below has to be built from
		// getPort after the start.
		server = TaxiServer.start(0);
		// The app reads its server from this property, so a test may point it somewhere else, as
		// HomeTest does to make a request fail, without affecting later tests.
		System.setProperty("taxi.server", "http://127.0.0.1:" + server.getPort() + "/");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// GetAccount holds the account statically across tests, so it has to be reset here.
		GetAccount.setAccount(new Account()); // static: each test starts logged out, as a fresh run does
	}

	@After
	public void stopServer() {
		// @After runs even when the test fails, so the port is always released.
		server.stop();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers a user at the server through the app's own calls, as AccountRegistration does. */
	protected void register(String phone, String psw) {
		// The code the server issued is read straight from it with smsCode, so regist gets the
		// same code a user would type from the message.
		TaxiApiConnection.req_regist(phone, 1);
		TaxiApiConnection.regist(phone, server.smsCode(phone), psw, "张三", 1);
	}

	/** Registers and logs in as the login screen does. */
	protected Account login(String phone, String psw) {
		register(phone, psw);
		Account account = TaxiApiConnection.login(phone, psw);
		// The account and password are stored where the app keeps them, so screens act as logged
		// in without going through the login screen.
		GetAccount.setAccount(account);
		CrashApplication.getInstance().setPsw(psw);
		return account;
	}

	/** Starts the app again (the splash's onCreate) and lets its auto-login end. */
	protected static void restart() throws InterruptedException {
		GetAccount.setAccount(new Account());
		// Cleared together with the account, so the splash redoes its booking lookup as it would
		// on a cold start.
		GetAccount.isFinishedCheckMyMeeting = false;
		Robolectric.buildActivity(BeforeLogin.class).create();
		// Returns only after the auto-login thread has ended, so its result is in place when the
		// caller goes on.
		joinThreads(BeforeLogin.LoginThread.class.getName());
	}

	/** Waits for the app's running threads whose class name starts with the given one. */
	protected static void joinThreads(String classPrefix) throws InterruptedException {
		// Takes a snapshot of the live threads and matches the thread object's class, so only
		// Thread subclasses named under the prefix are waited for. A plain Thread running a
		// Runnable never matches, and threads started after the snapshot are not joined.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(classPrefix))
				t.join();
	}

	/** Starts a screen resumed and focused, as a device shows it. */
	protected <T extends Activity> T show(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// setup runs create, start, postCreate, resume and visible. The focus change is then
		// delivered as a device would deliver it.
		return c.setup().windowFocusChanged(true).get();
	}

	/** Lets worker threads run and delivers their posts until the condition holds (or 10 s pass). */
	protected static boolean waitFor(BooleanSupplier cond) {
		// The deadline is wall-clock time. The loop always checks the condition at least once
		// before it looks at the deadline.
		long end = System.currentTimeMillis() + 10000;
		do {
			// Runs every task posted to the main looper so far, including the posts from worker
			// threads, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				// The short sleep gives worker threads real time to reach the server and post
				// their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Interruption ends the wait as a failure, and the caller's assertTrue then
				// reports it.
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	protected static boolean toastShown(String text) {
		// Only the latest toast counts. A matching toast that is followed by another one before a
		// poll is missed.
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity a, int id) {
		// Throws if the view is missing or is not a TextView, which shows up as a test error.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected static void click(View v) {
		v.performClick();
		// Drains what the click posted to the main looper. Work it hands to other threads is not
		// waited for, which is what waitFor is for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest dialog on screen that holds the view. */
	protected static Dialog shownDialogWith(int viewId) {
		// Dismissed dialogs stay in this list, so each one is checked for isShowing. The search
		// runs from the newest, and null means no showing dialog holds the view.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null)
				return shown.get(i);
		return null;
	}

	/** Waits for the next screen the given one starts, and checks its class. */
	protected static Intent next(Activity a, Class<?> cls) {
		// A one-element array, because the lambda cannot assign a local variable but the intent it
		// fetches is needed after the wait.
		Intent[] n = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started screen in order.
		assertTrue(waitFor(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals(cls.getName(), n[0].getComponent().getClassName());
		return n[0];
	}

	/** Shows the next screen the given one starts, as the system would. */
	protected <T extends Activity> T follow(Activity from, Class<T> cls) {
		return show(cls, next(from, cls));
	}

	/** A finished screen is destroyed soon after; Android then drops the receivers it left registered. */
	protected static void gone(Activity a) {
		assertTrue(a.isFinishing());
		// Only receivers of the screen's own nested classes are removed, matched by name in
		// receivers, and only for a screen that is finishing.
		for (BroadcastReceiver r : receivers(a.getClass()))
			app().unregisterReceiver(r);
	}

	/** The receivers that the screen's own classes have left registered. */
	protected static List<BroadcastReceiver> receivers(Class<?> screen) {
		List<BroadcastReceiver> found = new ArrayList<>();
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers())
			if (w.broadcastReceiver.getClass().getName().startsWith(screen.getName() + "$"))
				found.add(w.broadcastReceiver);
		return found;
	}

	/** The call screen as Home opens it at a station, for a real-time call (1001) or a booking (1002). */
	protected TaxiInfoActivity callScreen(int type) {
		// The station is passed under the same extra name Home uses, so the call screen gets the
		// coordinates and the place name it expects.
		Intent i = new Intent(app(), TaxiInfoActivity.class).putExtra("type", type)
				.putExtra("CustomTaxiStation", new CustomTaxiStation(-1, 24.4805, 118.0899, "市民广场"));
		return show(TaxiInfoActivity.class, i);
	}

	/** The next screen the given one started, or null. */
	protected static String nextScreen(Activity a) {
		// Removes the intent it reads, like next. It returns null for an intent with no component,
		// such as a dial or settings action.
		Intent i = shadowOf(a).getNextStartedActivity();
		// The short class name is relative to the app's package, for example
		// ".ui.AccountLoginActivity".
		return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName();
	}
}
