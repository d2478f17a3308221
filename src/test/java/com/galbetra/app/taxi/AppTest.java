package com.galbetra.app.taxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import taxiserver.TaxiServer;

/** Base of the app's tests: the server replacement on a free port, with taxi.server pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected TaxiServer server;

	@Before
	public void startServer() {
		server = TaxiServer.start(0);
		System.setProperty("taxi.server", "http://127.0.0.1:" + server.getPort() + "/");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GetAccount.setAccount(new Account()); // static: each test starts logged out, as a fresh run does
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Registers a user at the server through the app's own calls, as AccountRegistration does. */
	protected void register(String phone, String psw) {
		TaxiApiConnection.req_regist(phone, 1);
		TaxiApiConnection.regist(phone, server.smsCode(phone), psw, "张三", 1);
	}

	/** Registers and logs in as the login screen does. */
	protected Account login(String phone, String psw) {
		register(phone, psw);
		Account account = TaxiApiConnection.login(phone, psw);
		GetAccount.setAccount(account);
		CrashApplication.getInstance().setPsw(psw);
		return account;
	}

	/** Starts a screen resumed and focused, as a device shows it. */
	protected <T extends Activity> T show(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().windowFocusChanged(true).get();
	}

	/** Lets worker threads run and delivers their posts until the condition holds (or 10 s pass). */
	protected static boolean waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	protected static boolean toastShown(String text) {
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest dialog on screen that holds the view. */
	protected static Dialog shownDialogWith(int viewId) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null)
				return shown.get(i);
		return null;
	}

	/** The next screen the given one started, or null. */
	protected static String nextScreen(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName();
	}
}
