/*
 * Robolectric tests that drive the account screens end to end against the test server provided by
 * AppTest. Each test opens an activity, types into fields, clicks, and checks toasts, whether the
 * screen finishes, GetAccount, and the "mypreferences" SharedPreferences. Asynchronous replies are
 * awaited with waitFor instead of assumed after a click. What the server stored is confirmed by
 * calling TaxiApiConnection directly.
 */
package com.galbetra.app.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.model.CallPrice;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.ui.AccountForgetPawActivity;
import com.galbetra.app.taxi.ui.AccountLoginActivity;
import com.galbetra.app.taxi.ui.AccountRechage;
import com.galbetra.app.taxi.ui.AccountRegistrationActivity;
import com.galbetra.app.taxi.ui.AccountSubmitRegistrationActivity;
import com.galbetra.app.taxi.ui.AccountUserInfoActivity;
import com.galbetra.app.taxi.ui.HomeAccountActivity;
import com.galbetra.app.taxi.ui.HomeSystemActivity;
import com.galbetra.app.taxi.ui.MyAccountActivity;
import com.galbetra.app.taxi.ui.TaxiInfoActivity;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in/out, register, reset password, user info, my account, recharge, trial. */
public class AccountTest extends AppTest {
	/**
	 * Fits the StringUtils.isPhoneNumber pattern (a 1 followed by ten digits), so it passes the
	 * form checks.
	 */
	static final String PHONE = "13800138000";

	/**
	 * Casts to EditText, so the id must name one.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * The same preferences file that LocationUtils reads the last position from; the saved login
	 * lives under share_uid and share_psw.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
	}

	static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Log in from the account menu, the account is kept for auto-login and the menu closes; log out there. */
	@Test
	public void loginRemembersAccountThenLogout() throws InterruptedException {
		register(PHONE, "secret1");
		HomeAccountActivity menu = show(HomeAccountActivity.class, null);
		assertTrue(visible(menu, R.id.layout_login));
		click(menu, R.id.btn_login);
		// getNextStartedActivity removes the intent from the queue, so it is kept and reused both
		// to open the login screen and to deliver its result back.
		Intent toLogin = shadowOf(menu).getNextStartedActivity();
		AccountLoginActivity login = show(AccountLoginActivity.class, toLogin);
		type(login, R.id.edt_login_uid, PHONE);
		type(login, R.id.edt_login_password, "secret1");
		click(login, R.id.btn_login);
		// Login finishes asynchronously, so the test waits for the screen to finish before
		// checking the toast and the account.
		assertTrue(waitFor(login::isFinishing));
		assertTrue(toastShown(login.getString(R.string.loginsuccess)));
		assertTrue(GetAccount.getAccount().getLogin());
		assertEquals("张三", GetAccount.getAccount().getLastName());
		assertEquals(PHONE, prefs().getString("share_uid", null));
		assertEquals("secret1", prefs().getString("share_psw", null));
		// Robolectric does not route activity results on its own; the menu closes only after it is
		// given the login screen's result.
		shadowOf(menu).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertTrue(menu.isFinishing());

		menu = show(HomeAccountActivity.class, null);
		assertTrue(visible(menu, R.id.layout_unlogin));
		click(menu, R.id.btn_unlogin);
		assertTrue(toastShown("注销成功"));
		assertFalse(GetAccount.getAccount().getLogin());
		assertNull(GetAccount.getAccount().getUid());
		assertTrue(visible(menu, R.id.layout_login));
		// Logout clears the saved password but keeps the number; restart then shows that no
		// automatic login happens without the password.
		assertNull(prefs().getString("share_psw", null));
		assertEquals(PHONE, prefs().getString("share_uid", null));
		restart();
		assertFalse(GetAccount.getAccount().getLogin());
	}

	/** Login errors: empty fields and a wrong password keep the screen open, logged out. */
	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		register(PHONE, "secret1");
		AccountLoginActivity login = show(AccountLoginActivity.class, null);
		// Fields are checked in order: the number first, then the password, then the server, and
		// each click shows only the first failing reason.
		click(login, R.id.btn_login);
		assertTrue(toastShown(login.getString(R.string.inputphone)));
		type(login, R.id.edt_login_uid, PHONE);
		click(login, R.id.btn_login);
		assertTrue(toastShown("请输入密码"));
		type(login, R.id.edt_login_password, "wrong12");
		click(login, R.id.btn_login);
		assertTrue(toastShown("手机号或密码错误"));
		assertFalse(login.isFinishing());
		assertFalse(GetAccount.getAccount().getLogin());
	}

	/** Request a code, submit name, sex, password and code, then logged in and on to the home map. */
	@Test
	public void registerThenLoggedIn() {
		AccountRegistrationActivity reg = show(AccountRegistrationActivity.class, null);
		type(reg, R.id.edt_uid, PHONE);
		click(reg, R.id.btn_sendVerifiy);
		// The code request goes to the server, and the next screen starts only after the reply;
		// that screen carries the number as "uid".
		assertTrue(waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null));
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(PHONE, next.getStringExtra("uid"));

		AccountSubmitRegistrationActivity submit = show(AccountSubmitRegistrationActivity.class, next);
		// smsCode returns the code the test server issued for this number.
		type(submit, R.id.edt_verifiy, server.smsCode(PHONE));
		type(submit, R.id.edt_getlastName, "李四");
		submit.findViewById(R.id.radio_female).performClick();
		type(submit, R.id.edt_password, "secret1");
		type(submit, R.id.edt_repalcepsw, "secret1");
		click(submit, R.id.btn_reg);
		assertTrue(toastShown("注册成功"));
		assertEquals(".ui.HomeActivity", nextScreen(submit));
		assertTrue(waitFor(() -> GetAccount.getAccount().getLogin()));
		assertEquals("李四", GetAccount.getAccount().getLastName());
		// The female radio button is stored as sex 2.
		assertEquals(2, GetAccount.getAccount().getSex());
		assertEquals(PHONE, prefs().getString("share_uid", null));
	}

	/** Registration errors: bad phone, taken phone, empty code, non-Chinese name, mismatched or short password, wrong code. */
	@Test
	public void registrationRefusesBadInput() {
		AccountRegistrationActivity reg = show(AccountRegistrationActivity.class, null);
		type(reg, R.id.edt_uid, "12345");
		click(reg, R.id.btn_sendVerifiy);
		assertTrue(toastShown("手机格式错误"));
		// The number is registered after the screen is open, and asking again then reports it as
		// taken.
		register("13900139000", "secret1");
		type(reg, R.id.edt_uid, "13900139000");
		click(reg, R.id.btn_sendVerifiy);
		assertTrue(toastShown("该手机号已注册"));

		// A code request is sent directly so that the submit screen has an issued code to check
		// against.
		TaxiApiConnection.req_regist(PHONE, 0);
		AccountSubmitRegistrationActivity submit = show(AccountSubmitRegistrationActivity.class,
				new Intent().putExtra("uid", PHONE));
		click(submit, R.id.btn_reg);
		assertTrue(toastShown("请输入验证码"));
		// The expected messages show the submit order: code present, name in Chinese, passwords
		// equal, password length, and last the server's code check.
		type(submit, R.id.edt_verifiy, "1");
		type(submit, R.id.edt_getlastName, "Li");
		click(submit, R.id.btn_reg);
		assertTrue(toastShown("请输入中文"));
		type(submit, R.id.edt_getlastName, "李四");
		type(submit, R.id.edt_password, "secret1");
		type(submit, R.id.edt_repalcepsw, "secret2");
		click(submit, R.id.btn_reg);
		assertTrue(toastShown("请输入相同的密码"));
		type(submit, R.id.edt_password, "12345");
		type(submit, R.id.edt_repalcepsw, "12345");
		click(submit, R.id.btn_reg);
		assertTrue(toastShown("密码不得少于6位"));
		type(submit, R.id.edt_password, "secret1");
		type(submit, R.id.edt_repalcepsw, "secret1");
		click(submit, R.id.btn_reg);
		assertTrue(toastShown("验证码错误"));
		assertFalse(submit.isFinishing());
		assertFalse(GetAccount.getAccount().getLogin());
	}

	/** Reset a forgotten password with a code; a wrong code, mismatch and short password are refused first. */
	@Test
	public void resetForgottenPassword() {
		register(PHONE, "secret1");
		AccountForgetPawActivity forget = show(AccountForgetPawActivity.class, null);
		// A three-digit number fails the local format check, so no request is sent.
		type(forget, R.id.edt_uid, "138");
		click(forget, R.id.btn_sendVerifiy);
		assertTrue(toastShown("请输入正确的手机号码"));
		type(forget, R.id.edt_uid, PHONE);
		click(forget, R.id.btn_sendVerifiy);
		// The verification section appears only after the server answers the code request.
		assertTrue(waitFor(() -> visible(forget, R.id.layout_verifiy)));

		type(forget, R.id.edt_new_paw, "newpass1");
		type(forget, R.id.edt_replace_paw, "newpass2");
		click(forget, R.id.btn_submit_newPaw);
		assertTrue(toastShown("请输入相同的密码"));
		type(forget, R.id.edt_new_paw, "short");
		type(forget, R.id.edt_replace_paw, "short");
		click(forget, R.id.btn_submit_newPaw);
		assertTrue(toastShown("密码不得少于6位"));
		type(forget, R.id.edt_new_paw, "newpass1");
		type(forget, R.id.edt_replace_paw, "newpass1");
		// Local checks (equal and long enough) must pass before the wrong code reaches the server.
		type(forget, R.id.edt_input_verifiy, "0");
		click(forget, R.id.btn_submit_newPaw);
		assertTrue(toastShown("验证码错误"));
		assertFalse(forget.isFinishing());

		type(forget, R.id.edt_input_verifiy, server.smsCode(PHONE));
		click(forget, R.id.btn_submit_newPaw);
		assertTrue(toastShown("重置密码成功"));
		assertTrue(forget.isFinishing());
		// Confirms on the server that the old password no longer logs in.
		assertFalse(TaxiApiConnection.login(PHONE, "secret1").getLogin());
		assertTrue(TaxiApiConnection.login(PHONE, "newpass1").getLogin());
	}

	/** Edit name and sex, then change the password; the server keeps both. */
	@Test
	public void editInfoAndChangePassword() {
		login(PHONE, "secret1");
		AccountUserInfoActivity info = show(AccountUserInfoActivity.class, null);
		assertEquals("张三", text(info, R.id.edt_getlastName));
		click(info, R.id.btn_submit);
		// Submitting an unchanged name and sex is refused locally.
		assertTrue(toastShown("您没有修改资料"));
		type(info, R.id.edt_getlastName, "Wang");
		click(info, R.id.btn_submit);
		assertTrue(toastShown("请输入汉字"));
		type(info, R.id.edt_getlastName, "王五");
		info.findViewById(R.id.radio_female).performClick();
		click(info, R.id.btn_submit);
		assertTrue(toastShown("修改成功"));
		assertTrue(info.isFinishing());
		assertEquals("王五", GetAccount.getAccount().getLastName());
		Account again = TaxiApiConnection.login(PHONE, "secret1");
		assertEquals("王五", again.getLastName());
		assertEquals(2, again.getSex());

		MyAccountActivity my = show(MyAccountActivity.class, null);
		click(my, R.id.btn_modify);
		AccountUserInfoActivity psw = follow(my, AccountUserInfoActivity.class);
		assertTrue(visible(psw, R.id.pawmodify));
		type(psw, R.id.edt_oldPaw, "secret1");
		type(psw, R.id.edt_newPaw, "secret1");
		type(psw, R.id.edt_doublePaw, "secret1");
		click(psw, R.id.btn_pas_modify_submit);
		// Password checks run in this order: new equals old, confirmation mismatch, then the
		// server rejecting the old password.
		assertTrue(toastShown("新旧密码相同."));
		type(psw, R.id.edt_doublePaw, "secret9");
		type(psw, R.id.edt_newPaw, "secret2");
		click(psw, R.id.btn_pas_modify_submit);
		assertTrue(toastShown("请输入相同密码"));
		type(psw, R.id.edt_doublePaw, "secret2");
		type(psw, R.id.edt_oldPaw, "wrongold");
		click(psw, R.id.btn_pas_modify_submit);
		assertTrue(toastShown("原密码错误"));
		type(psw, R.id.edt_oldPaw, "secret1");
		click(psw, R.id.btn_pas_modify_submit);
		assertTrue(toastShown("密码修改成功"));
		assertTrue(psw.isFinishing());
		assertTrue(TaxiApiConnection.login(PHONE, "secret2").getLogin());

		// after the password form, the account menu and the call screen open the user info
		HomeAccountActivity menu = show(HomeAccountActivity.class, null);
		click(menu, R.id.btn_info);
		assertTrue(visible(follow(menu, AccountUserInfoActivity.class), R.id.base_info));
		// Clicking modify again before the later launches checks that the menu and the call screen
		// still open the basic info form, not the password form.
		click(my, R.id.btn_modify);
		TaxiInfoActivity call = callScreen(1001);
		click(call, R.id.edit_userinfo);
		assertTrue(visible(follow(call, AccountUserInfoActivity.class), R.id.base_info));
	}

	/** Password reset and user info with the server unreachable: each request closes its progress dialog with a message. */
	@Test
	public void resetAndInfoReportNetworkFailure() {
		login(PHONE, "secret1");
		// Set only after logging in, so a session exists but every later request fails to connect.
		System.setProperty("taxi.server", "http://127.0.0.1:1/"); // nothing listens there
		AccountForgetPawActivity forget = show(AccountForgetPawActivity.class, null);
		type(forget, R.id.edt_uid, PHONE);
		// The code request fails, yet the new-password fields are still filled and submitted, so
		// the submit path's network error is checked as well.
		failsWith(forget, R.id.btn_sendVerifiy, "网络异常，请稍后再试");
		type(forget, R.id.edt_new_paw, "newpass1");
		type(forget, R.id.edt_replace_paw, "newpass1");
		failsWith(forget, R.id.btn_submit_newPaw, "网络异常，请稍后再试");
		AccountUserInfoActivity info = show(AccountUserInfoActivity.class, null);
		type(info, R.id.edt_getlastName, "王五");
		failsWith(info, R.id.btn_submit, "提交失败");
		click(info, R.id.btn_pawModify);
		type(info, R.id.edt_oldPaw, "secret1");
		type(info, R.id.edt_newPaw, "secret2");
		type(info, R.id.edt_doublePaw, "secret2");
		failsWith(info, R.id.btn_pas_modify_submit, "提交失败");
	}

	static void failsWith(Activity a, int button, String message) {
		// Clears earlier toasts so that an identical earlier message cannot satisfy the check; the
		// latest dialog is then expected to be the request's progress dialog, now closed.
		ShadowToast.reset();
		click(a, button);
		assertTrue(toastShown(message));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** My account shows score, balance and name, keeps the prices; its menus; the settings menu; log out. */
	@Test
	public void myAccountAndMenus() {
		// This fee becomes both the real-time price and the scheduled price asserted below.
		server.setInfoFee(2);
		login(PHONE, "secret1");
		// Saves credentials so that logging out below has a password to clear.
		prefs().edit().putString("share_uid", PHONE).putString("share_psw", "secret1").commit();
		MyAccountActivity my = show(MyAccountActivity.class, null);
		// Name, balance and score appear only once the price reply arrives, hence the wait.
		assertTrue(waitFor(() -> "张三先生".equals(text(my, R.id.tv_name)))); // shown with the price reply
		assertEquals("0元", text(my, R.id.tv_money));
		assertEquals("0分", text(my, R.id.tv_score));
		CallPrice price = CrashApplication.getInstance().getCallPrice();
		assertEquals(2f, price.getRealtimePrice(), 0);
		assertEquals(2f, price.getSchedulePrice(), 0);
		click(my, R.id.btn_recharge);
		assertEquals(".ui.AccountRechage", nextScreen(my));
		click(my, R.id.btn_rec);
		assertEquals(".ui.CallTaxiHistoryRecordActivity", nextScreen(my));
		click(my, R.id.btn_unlogin);
		assertTrue(toastShown("注销成功"));
		assertFalse(GetAccount.getAccount().getLogin());
		assertNull(prefs().getString("share_psw", null));

		HomeAccountActivity menu = show(HomeAccountActivity.class, null);
		assertTrue(visible(menu, R.id.layout_login));
		click(menu, R.id.btn_info);
		assertTrue(toastShown(menu.getString(R.string.nologin_pleaselogin)));
		assertEquals(".ui.AccountLoginActivity", nextScreen(menu));

		HomeSystemActivity sys = show(HomeSystemActivity.class, null);
		assertTrue(visible(sys, R.id.btn_login));
		click(sys, R.id.btn_login);
		Intent toLogin = shadowOf(sys).getNextStartedActivity();
		// The login intent from the settings menu carries an INTENT_FROM extra, which is compared
		// with a literal value.
		assertEquals(8198, toLogin.getIntExtra("INTENT_FROM", 0));
		click(sys, R.id.btn_notice);
		assertEquals(".ui.SystemNoticeListActivity", nextScreen(sys));
	}

	/** An amount that is not a number is refused; the recharge order goes out, billing answers unpaid and the balance stays. */
	@Test
	public void rechargeStaysUnpaid() {
		login(PHONE, "secret1");
		AccountRechage pay = show(AccountRechage.class, null);
		type(pay, R.id.ed_money, "."); // the decimal field takes it; refused as no amount, nothing sent
		click(pay, R.id.btn_recharge);
		assertTrue(toastShown("请输入充值金额"));
		// A locally refused amount never opens the progress dialog.
		assertFalse(pay.pdialog.isShowing());
		type(pay, R.id.ed_money, "50");
		click(pay, R.id.btn_recharge);
		assertTrue(toastShown("充值未完成：订单未支付，余额未变"));
		assertEquals("充值未完成：订单未支付，余额未变", text(pay, R.id.tv_payamount));
		// An unpaid reply leaves no stored Alipay order.
		assertNull(CrashApplication.getInstance().getAlipayOrder());
		Account a = GetAccount.getAccount();
		// Reads the balance from the server with the current session and the account's stored
		// credentials.
		CallPrice p = TaxiApiConnection.getCallPrice(CrashApplication.getInstance().getUserSession(), a.getUid(), a.getUserPsw());
		assertEquals(0f, p.getRemainingSum(), 0);
	}

	/** Calling while logged out offers the no-login dialog; the trial check is refused. */
	@Test
	public void trialWithoutRegisteringIsRefused() {
		// Opened while logged out, so the call button brings up the no-login dialog.
		TaxiInfoActivity info = show(TaxiInfoActivity.class, new Intent().putExtra("type", 1001));
		click(info, R.id.btn_realtime_ok);
		Dialog noLogin = ShadowDialog.getLatestDialog();
		assertTrue(noLogin.isShowing());
		// The trial option asks the server, which refuses, and the dialog closes.
		noLogin.findViewById(R.id.checked_btn_unres).performClick();
		assertTrue(toastShown("试用名额已满，请注册后使用"));
		assertFalse(noLogin.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no call-input dialog for a trial
	}
}
