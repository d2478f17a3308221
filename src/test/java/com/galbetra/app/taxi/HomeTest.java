/*
 * Tests the mode screen and the Home map. The home helper sets a GPS fix at LAT, LON before Home
 * starts and waits until the place field shows that point's geocoded text, so every test starts
 * from a located map. The tests cover the type each mode button passes and how Home acts on it.
 * They also cover centring, the station overlays, the car-count ticker, zoom, dragging and
 * recentring, and a teardown that leaves no receivers and no pending tasks. Further tests cover
 * the no-network dialog, the menu items, pressing back twice to exit, and adding and deleting a
 * custom station, including the refusals and a failing request.
 */
package com.galbetra.app.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.model.CustomTaxiStation;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.ui.ChooseModeActivity;
import com.galbetra.app.taxi.ui.HomeAccountActivity;
import com.galbetra.app.taxi.ui.HomeActivity;
import com.galbetra.app.taxi.ui.HomeSystemActivity;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Choose mode, the home map and a custom station on the map. */
public class HomeTest extends AppTest {
	// 4 of the server's 5 cars stand within 1 km of this point
	static final double LAT = 24.4781, LON = 118.0912;
	/**
	 * The coordinates with five decimals, for example 24.4781 becomes 24.47810.
	 */
	static final String PLACE = "24.47810,118.09120"; // the reverse geocode stand-in answers the coordinates

	/** Home started as a mode button starts it, the device being at LAT, LON; returns once the place is shown. */
	private HomeActivity home(Intent modeIntent) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		// The fix gets the current time as its timestamp.
		fix.setTime(new Date().getTime());
		// Set before the screen starts, so Home finds the position when it first looks.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		HomeActivity home = show(HomeActivity.class, modeIntent);
		// Returning only once the place text is shown means the location lookup and the geocode
		// have both finished.
		assertTrue(waitFor(() -> PLACE.equals(text(home, R.id.editplace))));
		return home;
	}

	private HomeActivity home() {
		// Defaults to the real-time mode.
		return home(new Intent(app(), HomeActivity.class).putExtra("type", 1001));
	}

	private AlertDialog shownAlert(int titleId) {
		// The title is read through the shadow, because AlertDialog has no title getter. Only
		// showing alerts count, and null means none matched.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && app().getString(titleId).equals(shadowOf((AlertDialog) d).getTitle()))
				return (AlertDialog) d;
		return null;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same and the meta state is 0, which is enough for the
		// map's touch handling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static int[] centreE6(MapView map) {
		// The centre in microdegrees, which is the unit the map's GeoPoint uses.
		return new int[] { map.getMapCenter().getLatitudeE6(), map.getMapCenter().getLongitudeE6() };
	}

	@Test
	public void modesOpenHomeWithTheirType() {
		ChooseModeActivity modes = show(ChooseModeActivity.class, null);
		click(modes, R.id.real);
		// The real-time button shows a loading toast before it starts Home.
		assertTrue(toastShown(app().getString(R.string.getting_data)));
		Intent real = shadowOf(modes).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), real.getComponent().getClassName());
		assertEquals(1001, real.getIntExtra("type", 0));
		click(modes, R.id.time);
		Intent booked = shadowOf(modes).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), booked.getComponent().getClassName());
		assertEquals(1002, booked.getIntExtra("type", 0));

		// Home acts on the type: real-time calls here at once, booking asks for an account first
		HomeActivity home = home(real);
		// In real-time mode the call button opens the call screen at once, even though AppTest
		// left the account logged out.
		click(home, R.id.img_call);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(".ui.TaxiInfoActivity", call.getComponent().getShortClassName());
		assertEquals(1001, call.getIntExtra("type", 0));
		home = home(booked);
		// In booking mode the same button needs an account, so with none it shows a toast and
		// opens the login screen.
		click(home, R.id.img_call);
		assertTrue(toastShown(app().getString(R.string.nologin_pleaselogin)));
		assertEquals(".ui.AccountLoginActivity", nextScreen(home));
	}


	@Test
	public void mapShowsPlaceStationsCarsAndZooms() {
		// The test logs in before Home starts, so the station lookup runs for this account.
		Account me = login("13900000022", "secret");
		// The first station is 0.0009 degrees of latitude from LAT, about 100 m. The second is
		// 0.0209 degrees away, about 2.3 km, which lies outside the 1 km radius the map draws.
		TaxiApiConnection.addCustom(me.getUid(), "东门北侧", "24.4790", "118.0912"); // 100 m away: drawn
		TaxiApiConnection.addCustom(me.getUid(), "远处", "24.4990", "118.0912"); // 2 km away: not drawn
		HomeActivity home = home();
		MapView map = home.findViewById(R.id.webview_map);
		// Converted to integer microdegrees the same way, so the comparison with the map centre is
		// exact.
		int[] here = { (int) (LAT * 1e6), (int) (LON * 1e6) };
		assertEquals(here[0], centreE6(map)[0]);
		assertEquals(here[1], centreE6(map)[1]);
		// Two overlays means the station overlay has been added before the centre marker, and a
		// size of 1 shows that only the near station was drawn.
		assertTrue(waitFor(() -> map.getOverlays().size() == 2)); // the stations, then the centre marker
		assertEquals(1, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());

		click(home, R.id.put); // opens the bottom panel with the ticker
		TextSwitcher ticker = home.findViewById(R.id.textswitcher);
		assertTrue(waitFor(() -> {
			// Each poll moves the looper 5 s ahead, so every poll turns the ticker once until the
			// car count is shown.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the ticker turns every 5 s
			return "附近一公里內有4辆车".equals(((TextView) ticker.getCurrentView()).getText().toString());
		}));

		click(home, R.id.map_up);
		// The map starts at level 14: one step up gives 15, and two steps down give 13.
		assertEquals(15, map.getZoomLevel());
		click(home, R.id.map_down);
		click(home, R.id.map_down);
		assertEquals(13, map.getZoomLevel());

		// A 100 px drag to the left, which moves the centre's longitude.
		touch(map, MotionEvent.ACTION_DOWN, 160, 200); // drag the map aside
		touch(map, MotionEvent.ACTION_MOVE, 60, 200);
		touch(map, MotionEvent.ACTION_UP, 60, 200);
		assertNotEquals(here[1], centreE6(map)[1]);
		// Refresh puts the centre back on the GPS fix.
		click(home, R.id.imv_refresh);
		assertEquals(here[1], centreE6(map)[1]);
	}

	/** Destroyed (finished or turned), Home leaves no receiver registered and no ticker running. */
	@Test
	public void destroyedHomeLeavesNoReceiverNorTicker() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		// The screen is taken through the full teardown, as finishing or turning the device would
		// do.
		c.pause().stop().destroy();
		assertTrue(receivers(HomeActivity.class).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Ten seconds after destroy, a next task time of zero means nothing is left scheduled on
		// the main looper, so the ticker has stopped reposting.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void dialogsMenusAndBackTwiceToExit() {
		// With no active network, Home shows its no-network alert when it starts.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HomeActivity home = home();
		shownAlert(R.string.no_network_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog button was clicked directly, so the looper is drained here to run the click.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

		click(home, R.id.put);
		// The first menu item shows a chooser, and its item 1 dials a fixed number.
		click(home, R.id.rl_menu_1);
		shadowOf(shownAlert(R.string.please_choose)).clickOnItem(1);
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550123", dial.getDataString());

		click(home, R.id.put);
		click(home, R.id.rl_menu_2);
		// Not finishing right after being shown means the account and system screens stay open for
		// a logged-out user.
		assertFalse(show(HomeAccountActivity.class, shadowOf(home).getNextStartedActivity()).isFinishing());
		click(home, R.id.put);
		click(home, R.id.rl_menu_3);
		assertFalse(show(HomeSystemActivity.class, shadowOf(home).getNextStartedActivity()).isFinishing());

		// The first back press, down and up, only warns with the exit toast.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(toastShown(app().getString(R.string.exit)));
		assertFalse(home.isFinishing());
		// The second press is only a key-down, so Home acts on the down event. It finishes and
		// kills its own process.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void addTapAndDeleteCustomStation() {
		Account me = login("13900000023", "secret");
		HomeActivity home = home();
		MapView map = home.findViewById(R.id.webview_map);
		// The add button opens a name dialog, filled in with the current place text.
		click(home, R.id.img_add_taxiStation);
		Dialog name = shownDialogWith(R.id.addressEdit);
		EditText edit = name.findViewById(R.id.addressEdit);
		assertEquals(PLACE, edit.getText().toString()); // offered as the name
		edit.setText("公司门口");
		name.findViewById(R.id.btn_sure).performClick();
		assertTrue(toastShown(app().getString(R.string.add_success)));
		// Read back from the server: exactly one station, with the given name, at the fix to
		// within 1e-6 degrees.
		List<CustomTaxiStation> mine = TaxiApiConnection.getNearByCustom(me.getUid(), "" + LAT, "" + LON);
		assertEquals(1, mine.size());
		assertEquals("公司门口", mine.get(0).getName());
		assertEquals(LAT, mine.get(0).getLat(), 1e-6);
		assertEquals(LON, mine.get(0).getLon(), 1e-6);
		// The station overlay is added once the new station has been drawn.
		assertTrue(waitFor(() -> map.getOverlays().size() == 2));

		// The projection turns the station's point into screen pixels, and the tap lands 5 px
		// above that point.
		Point p = map.getProjection().toPixels(new GeoPoint((int) (LAT * 1e6), (int) (LON * 1e6)), new Point());
		touch(map, MotionEvent.ACTION_DOWN, p.x, p.y - 5); // tap the station's marker
		touch(map, MotionEvent.ACTION_UP, p.x, p.y - 5);
		// Tapping the marker selects the station, which shows the delete button.
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_del_taxiStation).getVisibility());
		click(home, R.id.img_del_taxiStation);
		shownDialogWith(R.id.btn_sure).findViewById(R.id.btn_sure).performClick();
		assertTrue(toastShown(app().getString(R.string.del_success)));
		assertTrue(TaxiApiConnection.getNearByCustom(me.getUid(), "" + LAT, "" + LON).isEmpty());
		// Back to the centre marker alone once the station has been removed.
		assertTrue(waitFor(() -> map.getOverlays().size() == 1));
	}

	@Test
	public void addingStationNeedsAccountAndName() {
		HomeActivity home = home();
		// Without an account, adding is refused before any dialog is shown.
		click(home, R.id.img_add_taxiStation);
		assertTrue(toastShown(app().getString(R.string.nologin_pleaselogin)));
		// The login screen is started for a result, so Home can go on after the login.
		assertEquals(4097, shadowOf(home).getNextStartedActivityForResult().requestCode);
		assertNull(shownDialogWith(R.id.addressEdit));

		// The test logs in while Home stays open. The next click then shows the name dialog,
		// without Home being restarted.
		Account me = login("13900000024", "secret");
		click(home, R.id.img_add_taxiStation);
		Dialog name = shownDialogWith(R.id.addressEdit);
		((EditText) name.findViewById(R.id.addressEdit)).setText("");
		// An empty name is refused. The dialog stays open and nothing reaches the server.
		name.findViewById(R.id.btn_sure).performClick();
		assertTrue(toastShown(app().getString(R.string.notempty)));
		assertTrue(name.isShowing());
		assertTrue(TaxiApiConnection.getNearByCustom(me.getUid(), "" + LAT, "" + LON).isEmpty());
		// Nothing answers on port 1, so the request fails and the app reports the failure with a
		// toast.
		System.setProperty("taxi.server", "http://127.0.0.1:1/"); // no reply: the add fails, and says so
		((EditText) name.findViewById(R.id.addressEdit)).setText("公司门口");
		name.findViewById(R.id.btn_sure).performClick();
		assertTrue(toastShown(app().getString(R.string.add_fail)));
	}
}
