/*
 * Drives the settings screen, HomeSystemActivity, through Robolectric: help topics open a web
 * page, notices are fetched, shown and stored in SQLite, feedback is submitted with a type loaded
 * asynchronously, an update is offered and its package handed to the installer, and the agreement
 * and about pages open. Each flow opens a screen with the inherited show or click, follows the
 * intent it started, and then checks views, toasts, dialogs or what the inherited server recorded.
 * Because the network work happens off the main thread, the results are waited for. Tests that
 * need no server set the taxi.server system property to port 1 on the local host, where nothing
 * listens.
 */
package com.galbetra.app.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.galbetra.app.taxi.db.SystemNoticeDBHelper;
import com.galbetra.app.taxi.ui.HelpListActivity;
import com.galbetra.app.taxi.ui.HomeSystemActivity;
import com.galbetra.app.taxi.ui.NoticeDetailActivity;
import com.galbetra.app.taxi.ui.SystemFeedbackActivity;
import com.galbetra.app.taxi.ui.SystemNoticeListActivity;
import com.galbetra.app.taxi.ui.SystemWebViewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's help, notices, feedback, update, agreement and about us. */
public class SystemTest extends AppTest {


	/**
	 * Builds the row view through the adapter and calls the list's item-click listener directly,
	 * so no layout or touch event is needed; the position is also passed as the row id.
	 */
	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void helpTopicOpensItsPage() {
		HomeSystemActivity system = show(HomeSystemActivity.class, null);
		click(system, R.id.btn_help);
		HelpListActivity help = follow(system, HelpListActivity.class);
		ListView list = help.findViewById(R.id.nearby);
		// Five help topics are listed.
		assertEquals(5, list.getAdapter().getCount());
		tapRow(list, 2);
		SystemWebViewActivity page = follow(help, SystemWebViewActivity.class);
		assertEquals("使用帮助", text(page, R.id.tev_title));
		// The page loaded for row 2 is entry 2 of R.array.helpurllist, so a row's position indexes
		// that array directly.
		String url = help.getResources().getStringArray(R.array.helpurllist)[2];
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		click(page, R.id.btn_back);
		assertTrue(page.isFinishing());
	}

	@Test
	public void noticesAreStoredShownAndFetchedOnlyWhenNewer() {
		HomeSystemActivity system = show(HomeSystemActivity.class, null);
		click(system, R.id.btn_notice);
		SystemNoticeListActivity notices = follow(system, SystemNoticeListActivity.class);
		ListView list = notices.findViewById(android.R.id.list);
		// The notices arrive asynchronously from the server, so the list starts empty and the test
		// waits for both rows.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		tapRow(list, 0); // newest first
		NoticeDetailActivity detail = follow(notices, NoticeDetailActivity.class);
		assertEquals("春节服务安排", text(detail, R.id.tev_detail_title));
		// The time is shown exactly as the server's string, with no reformatting.
		assertEquals("2024-02-01 09:00:00", text(detail, R.id.tev_detail_time));
		assertTrue(text(detail, R.id.tev_detail_content).startsWith("春节期间"));

		// a second visit asks only for notices after the newest stored one: nothing is stored twice
		SystemNoticeListActivity again = show(SystemNoticeListActivity.class, null);
		ListView list2 = again.findViewById(android.R.id.list);
		// Waiting for pdialog to close as well makes sure the second fetch has finished before the
		// stored rows are counted.
		assertTrue(waitFor(() -> list2.getAdapter().getCount() == 2 && !again.pdialog.isShowing()));
		List<?> stored = new SystemNoticeDBHelper(again).selectAll();
		assertEquals(2, stored.size());
	}

	@Test
	public void feedbackIsSentWithTheChosenType() throws Exception {
		HomeSystemActivity system = show(HomeSystemActivity.class, null);
		click(system, R.id.btn_feedback);
		SystemFeedbackActivity feedback = follow(system, SystemFeedbackActivity.class);
		Spinner types = feedback.findViewById(R.id.type_feedback);
		// The type adapter is set only once the asynchronous fetch of the types has finished.
		assertTrue(waitFor(() -> types.getAdapter() != null));
		assertEquals("服务投诉", types.getAdapter().getItem(1));
		types.setSelection(1);
		((EditText) feedback.findViewById(R.id.edt_message)).setText("司机很准时");
		click(feedback, R.id.btn_feedback_submit);
		assertTrue(toastShown("提交成功"));
		assertTrue(feedback.isFinishing());
		// The server records the type value sent with the text; for the second spinner entry that
		// value is 2, not the position 1.
		assertEquals(List.of("2: 司机很准时"), server.feedback());
	}

	@Test
	public void feedbackRefusals() throws Exception { // empty text, types or submit failing
		SystemFeedbackActivity feedback = show(SystemFeedbackActivity.class, null);
		Spinner types = feedback.findViewById(R.id.type_feedback);
		assertTrue(waitFor(() -> types.getAdapter() != null));
		// Empty text is refused with a toast before any request is made.
		click(feedback, R.id.btn_feedback_submit);
		assertTrue(toastShown("请输入反馈消息."));

		// The new address applies to the requests made after it, as the next submit, which fails,
		// shows.
		System.setProperty("taxi.server", "http://127.0.0.1:1/"); // no server any more
		((EditText) feedback.findViewById(R.id.edt_message)).setText("司机很准时");
		click(feedback, R.id.btn_feedback_submit);
		assertTrue(toastShown("提交失败"));
		// After a failed submit the screen stays open, so the user can retry with the same text.
		assertFalse(feedback.isFinishing());

		// This screen is opened while no server answers, so its fetch of the types fails and the
		// spinner never gets entries.
		SystemFeedbackActivity noTypes = show(SystemFeedbackActivity.class, null);
		((EditText) noTypes.findViewById(R.id.edt_message)).setText("司机很准时");
		assertTrue(waitFor(() -> { // the user retries until the failed type fetch has ended
			click(noTypes, R.id.btn_feedback_submit);
			return "获取下拉列表失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
		}));
		// None of the three refused submits reached the server.
		assertTrue(server.feedback().isEmpty());
	}


	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		HomeSystemActivity system = show(HomeSystemActivity.class, null);
		click(system, R.id.btn_update);
		// The update check runs asynchronously; the offer dialog appears only once the server has
		// reported a newer version.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否下载安装？", shadowOf(offer).getMessage().toString());
		// Accepting the offer starts the download, which ends in an install intent.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> shadowOf(system).peekNextStartedActivity() != null));
		Intent install = shadowOf(system).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is a file URI, so its path is the downloaded package on disk, and its
		// bytes should match what the server served.
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		assertEquals("taxi package 1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void updateCheckWithoutServerSaysSo() {
		System.setProperty("taxi.server", "http://127.0.0.1:1/");
		HomeSystemActivity system = show(HomeSystemActivity.class, null);
		click(system, R.id.btn_update);
		// Without a server the check ends in a toast and never opens the offer dialog, as the next
		// line confirms.
		assertTrue(toastShown("网络异常，请稍后再试"));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void agreementAndAboutUs() {
		HomeSystemActivity system = show(HomeSystemActivity.class, null);
		click(system, R.id.btn_agreement);
		Activity agreement = follow(system, com.galbetra.app.taxi.ui.SystemAgreementActivity.class);
		assertEquals("用户协议", text(agreement, R.id.title));
		assertTrue(text(agreement, R.id.textView1).contains("同意本协议"));
		click(system, R.id.btn_aboutUs);
		Activity about = follow(system, com.galbetra.app.taxi.ui.AboutUsActivity.class);
		assertTrue(text(about, R.id.textView1).contains("版本：1.0"));
		// Back closes the settings screen itself, not only the pages opened from it.
		click(system, R.id.btn_back);
		assertTrue(system.isFinishing());
	}
}
