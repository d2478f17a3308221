/*
 * Exercises the station screens: the saved common stations, custom stations and call history
 * lists, the edit-place search, the nearby list with its place score, and the taxi tab host. Data
 * is put on the test server directly through TaxiApiConnection. A screen is shown, and its rows
 * are read only after waitFor sees them laid out. Clicks that open screens are followed to the
 * screen they start. fromHome reaches the lists through the home map's edit-place chooser.
 * pickThenDelete checks that picking a row fills the call screen's start place and that a
 * confirmed delete empties the list.
 */
package com.galbetra.app.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galbetra.app.taxi.model.CommPoi;
import com.galbetra.app.taxi.model.CustomTaxiStation;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.ui.CommCallRecordActivity;
import com.galbetra.app.taxi.ui.HistoryCallRecordActivity;
import com.galbetra.app.taxi.ui.HomeActivity;
import com.galbetra.app.taxi.ui.ScoreForPlaceActivity;
import com.galbetra.app.taxi.ui.TaxiEditActivity;
import com.galbetra.app.taxi.ui.TaxiInfoActivity;
import com.galbetra.app.taxi.ui.TaxiNearbyActivity;
import com.galbetra.app.taxi.ui.TaxiOftenActivity;
import com.galbetra.app.taxi.ui.TaxiTabActivity;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Common, custom and history stations, edit place, nearby and place score, the taxi tabs. */
public class StationsTest extends AppTest {
	/**
	 * Stations are read and added on the server by phone, so every add, read and check here uses
	 * this same phone.
	 */
	static final String PHONE = "13900000002", PSW = "abc123";


	/** The screen the home map's "edit place" chooser opens for the given choice (logged in). */
	<T extends Activity> T fromHome(int choice, Class<T> cls) {
		HomeActivity home = show(HomeActivity.class, new Intent());
		click(home, R.id.editplace);
		// The chooser dialog is found by the choice's view id, and that same view is clicked, so
		// choice selects both the dialog and the option.
		shownDialogWith(choice).findViewById(choice).performClick();
		return follow(home, cls);
	}

	static View row(ListActivity a, int i) {
		ListView lv = a.getListView();
		// Waits until the row at index i is laid out; a list with fewer rows fails the assert.
		assertTrue(waitFor(() -> lv.getChildCount() > i));
		return lv.getChildAt(i);
	}

	static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}


	static String startPlace(TaxiInfoActivity info) {
		return text(info, R.id.edv_startTaxiTab);
	}

	/** Picks the first row, then deletes it through the confirm dialog. */
	void pickThenDelete(CommCallRecordActivity list, String name) {
		View r = row(list, 0);
		assertEquals(name, rowText(r, R.id.comm_poi_name));
		// Picking opens the call screen while the list stays open, so the delete button on the
		// same row can still be pressed afterwards.
		r.findViewById(R.id.comm_poi).performClick();
		assertEquals(name, startPlace(follow(list, TaxiInfoActivity.class)));
		r.findViewById(R.id.comm_poi_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(toastShown("删除成功"));
		// The list must end empty, which holds because each caller puts a single station on the
		// server.
		assertEquals(0, list.getListView().getCount());
	}

	@Test
	public void commonStationSavedWhenCallingThenListedPickedDeleted() {
		login(PHONE, PSW);
		Intent call = new Intent().putExtra("type", 1001)
				.putExtra("CustomTaxiStation", new CustomTaxiStation(-1, 24.4805, 118.0899, "市民广场"));
		TaxiInfoActivity info = show(TaxiInfoActivity.class, call);
		((CheckBox) info.findViewById(R.id.radio_set)).setChecked(true);
		// With radio_set checked, confirming the call also saves the place as a common station;
		// the save shows up on the server later, hence the wait.
		click(info, R.id.btn_realtime_ok);
		assertTrue(waitFor(() -> TaxiApiConnection.getCommPoi(PHONE).size() == 1));

		CommCallRecordActivity list = fromHome(R.id.checked_btn_comm, CommCallRecordActivity.class);
		assertEquals(list.getString(R.string.title_comm_taxicall), text(list, R.id.comm_title));
		pickThenDelete(list, "市民广场");
		assertTrue(TaxiApiConnection.getCommPoi(PHONE).isEmpty());
	}

	@Test
	public void customStationsListedPickedDeleted() {
		login(PHONE, PSW);
		TaxiApiConnection.addCustom(PHONE, "我家楼下", "24.4800", "118.0900");
		CommCallRecordActivity list = fromHome(R.id.checked_btn_custom, CommCallRecordActivity.class);
		assertEquals(list.getString(R.string.title_custom_comm), text(list, R.id.comm_title));
		pickThenDelete(list, "我家楼下");
		assertTrue(TaxiApiConnection.getMyCommPoi(PHONE).isEmpty());
	}

	@Test
	public void stationListEmptyCancelAndFailedDelete() {
		login(PHONE, PSW);
		Intent comm = new Intent().setFlags(1).putExtra("needTtile", true); // as MyAccountActivity opens it
		CommCallRecordActivity empty = show(CommCallRecordActivity.class, comm);
		// With no stations the list only toasts and keeps its empty view hidden.
		assertTrue(toastShown("没有记录"));
		assertEquals(View.GONE, empty.findViewById(android.R.id.empty).getVisibility());

		TaxiApiConnection.addCommPoi(PHONE, 24.48, 118.09, "公司门口");
		CommCallRecordActivity list = show(CommCallRecordActivity.class, comm);
		View r = row(list, 0);
		r.findViewById(R.id.comm_poi_delete).performClick();
		// Cancel leaves the station on the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertEquals(1, TaxiApiConnection.getCommPoi(PHONE).size());
		// removed meanwhile elsewhere: the server refuses, the row stays
		TaxiApiConnection.delCommPoi(TaxiApiConnection.getCommPoi(PHONE).get(0).getId());
		// The row was laid out before the server-side delete, so it still offers its delete
		// button.
		r.findViewById(R.id.comm_poi_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(toastShown("删除失败"));
		assertEquals(1, list.getListView().getCount());
	}

	@Test
	public void historyStationsListedAndPicked() {
		login(PHONE, PSW);
		// A real-time call from this place is what puts it into the history list.
		TaxiApiConnection.realTimeCallRequest(CrashApplication.getInstance().getUserSession(), "24.469", "118.112",
				"火车站南广场", PHONE, "张三", 24.48, 118.09, PSW);
		HistoryCallRecordActivity list = fromHome(R.id.checked_btn_history, HistoryCallRecordActivity.class);
		assertEquals(list.getString(R.string.editplace3), text(list, R.id.comm_title));
		View r = row(list, 0);
		assertEquals("火车站南广场", rowText(r, R.id.comm_poi_name));
		// History rows cannot be deleted, so their delete button is hidden.
		assertEquals(View.GONE, r.findViewById(R.id.comm_poi_delete).getVisibility());
		shadowOf(list.getListView()).performItemClick(0);
		Intent pick = shadowOf(list).getNextStartedActivity();
		// The item click passes the place as a CommPoi under "comtaxi", with the latitude sent in
		// the call request, 24.469.
		CommPoi poi = (CommPoi) pick.getSerializableExtra("comtaxi");
		assertEquals(24.469, poi.getLat(), 1e-9);
		assertEquals("火车站南广场", startPlace(show(TaxiInfoActivity.class, pick)));
	}

	TaxiEditActivity edit(String place) {
		// Shows the edit screen, types the place and presses OK; the result comes later as a
		// chooser dialog, a started screen or a toast, which each test waits for.
		TaxiEditActivity a = show(TaxiEditActivity.class, new Intent());
		((EditText) a.findViewById(R.id.place)).setText(place);
		click(a, R.id.btn_edit_ok);
		return a;
	}

	@Test
	public void editPlaceSearchWithChooser() {
		TaxiEditActivity a = edit("厦门广场"); // 市民广场, 火车站南广场
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rgp_result) != null));
		RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.rgp_result);
		// Two matches give a chooser with one radio button each; choosing the second opens the
		// call screen with that place.
		assertEquals(2, group.getChildCount());
		assertEquals("火车站南广场", ((TextView) group.getChildAt(1)).getText().toString());
		group.getChildAt(1).performClick();
		TaxiInfoActivity info = follow(a, TaxiInfoActivity.class);
		assertEquals("火车站南广场", startPlace(info));
	}

	@Test
	public void editPlaceOneMatchNoMatchEmptyAndVoice() {
		TaxiEditActivity a = edit("火车站");
		// A single match skips the chooser and opens the call screen directly.
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		assertEquals("火车站南广场", startPlace(follow(a, TaxiInfoActivity.class)));

		edit("天安门");
		assertTrue(toastShown("未找到地址"));
		// An empty entry is refused with a prompt toast.
		edit("");
		assertTrue(toastShown("请输入地址"));

		// The field is prefilled from the place extra, yet it ends empty once voice input returns
		// nothing.
		TaxiEditActivity v = show(TaxiEditActivity.class, new Intent().putExtra("place", "市民广场"));
		click(v, R.id.im_icon_isr); // the recogniser ends with no result
		assertEquals("", text(v, R.id.place));
	}

	@Test
	public void nearbyStationsAndPlaceScore() {
		HomeActivity home = show(HomeActivity.class, new Intent());
		click(home, R.id.imv_nearby);
		TaxiNearbyActivity nearby = follow(home, TaxiNearbyActivity.class);
		ListView lv = nearby.findViewById(R.id.nearby);
		assertTrue(waitFor(() -> lv.getChildCount() == 2)); // 市民广场, 滨海公园东门 within 500 m
		shadowOf(lv).performItemClick(0);
		assertEquals("市民广场", startPlace(follow(nearby, TaxiInfoActivity.class)));

		assertEquals(3, TaxiApiConnection.getPlaceScore("24.4805", "118.0899")); // no score yet
		lv.getChildAt(0).findViewById(R.id.imv_right).performClick();
		ScoreForPlaceActivity score = follow(nearby, ScoreForPlaceActivity.class);
		assertEquals("市民广场", text(score, R.id.score_place));
		((RatingBar) score.findViewById(R.id.rb_place)).setRating(5);
		// Setting 5 stars updates the caption at once, before anything is submitted.
		assertEquals("伸手就能打到车", text(score, R.id.tev_score));
		click(score, R.id.btn_submitScore);
		assertTrue(toastShown("提交成功"));
		// After submitting, the score screen goes on to the home screen.
		assertEquals(".ui.HomeActivity", nextScreen(score));
		assertEquals(5, TaxiApiConnection.getPlaceScore("24.4805", "118.0899"));
	}

	@Test
	public void placeScoreFailsWithoutServer() {
		ScoreForPlaceActivity score = show(ScoreForPlaceActivity.class, new Intent()
				.putExtra("address", "市民广场").putExtra("lat", "24.4805").putExtra("lon", "118.0899"));
		// With the server stopped the submit fails, yet the screen still goes on to home.
		server.stop();
		click(score, R.id.btn_submitScore);
		assertTrue(toastShown("提交失败"));
		assertEquals(".ui.HomeActivity", nextScreen(score));
	}

	@Test
	public void taxiTabsAndOftenStations() {
		// With this intent_flag the host opens on the history tab.
		TaxiTabActivity tabs = show(TaxiTabActivity.class, new Intent().putExtra("intent_flag", 3));
		ShadowTabHost host = Shadow.extract(tabs.getTabHost());
		assertEquals("Taxi_history", tabs.getTabHost().getCurrentTabTag());
		// Each tab tag must hold an intent for the matching screen class.
		String[][] want = { { "Taxi_edit", TaxiEditActivity.class.getName() },
				{ "Taxi_often", CommCallRecordActivity.class.getName() },
				{ "Taxi_history", HistoryCallRecordActivity.class.getName() } };
		for (String[] w : want) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(w[0]));
			assertEquals(w[1], spec.getContentAsIntent().getComponent().getClassName());
		}
		// The tab_often and tab_edit views switch the host's current tab.
		click(tabs, R.id.tab_often);
		assertEquals("Taxi_often", tabs.getTabHost().getCurrentTabTag());
		click(tabs, R.id.tab_edit);
		assertEquals("Taxi_edit", tabs.getTabHost().getCurrentTabTag());

		login(PHONE, PSW);
		TaxiApiConnection.addCommPoi(PHONE, 24.48, 118.09, "公司门口");
		TaxiApiConnection.addCommPoi(PHONE, 24.47, 118.11, "火车站南广场");
		TaxiOftenActivity often = show(TaxiOftenActivity.class, new Intent());
		ListView lv = often.findViewById(R.id.list);
		// Rows come back in the order the stations were added.
		assertTrue(waitFor(() -> lv.getChildCount() == 2));
		assertEquals("公司门口", rowText(lv.getChildAt(0), R.id.tev_place));
		shadowOf(lv).performItemClick(1);
		// A row tap only shows a toast, which ends with the place name.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("火车站南广场"));
		lv.getChildAt(0).findViewById(R.id.imv_right).performClick();
		// The right icon on a row asks for confirmation in an AlertDialog; its positive button
		// deletes that station, and the list reloads to the one station left.
		Dialog ask = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toastShown("删除公司门口"));
		assertTrue(waitFor(() -> lv.getCount() == 1));
		assertEquals("火车站南广场", rowText(lv.getChildAt(0), R.id.tev_place));
	}
}
