/*
 * Logs a user in with phone number and password. The button handler checks both fields, shows the
 * progress dialog and starts LoginThread, which calls the server off the UI thread and reports to
 * mHandler. On success the handler closes the dialog, saves the credentials and finishes; on
 * failure it shows a toast. mUid, mPsw and mAccount are written on one thread and read on the
 * other, in the order fixed by the message send.
 */
package com.galbetra.app.taxi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

/**
 * 账号登录。从 HomeAccount/HomeSystem 进入时 INTENT_FROM 为 8198，登录成功回 10001 让其关闭
 */
public class AccountLoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText edt_uid, edt_psw;
	private String mUid, mPsw;
	private Account mAccount;
	private static final int MESSAGE_LOGIN_SUCCESS = 1;
	private static final int MESSAGE_LOGIN_FAILED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initialUI();
	}

	@Override
	public void initialUI() {
		super.initialUI();
		edt_uid = (EditText) findViewById(R.id.edt_login_uid);
		edt_psw = (EditText) findViewById(R.id.edt_login_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.forget_password).setOnClickListener(this);
		findViewById(R.id.newUser).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// The phone number is trimmed, but the password is taken exactly as typed, so spaces
			// in it count.
			mUid = edt_uid.getText().toString().trim();
			mPsw = edt_psw.getText().toString();
			if (mUid.equals("")) {
				Toast.makeText(this, R.string.inputphone, Toast.LENGTH_SHORT).show();
				return;
			}
			if (mPsw.equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Dismissed by mHandler on both outcomes.
			pdialog.show();
			new LoginThread().start();
			break;
		case R.id.forget_password:
			startActivity(new Intent(this, AccountForgetPawActivity.class));
			break;
		case R.id.newUser:
			startActivity(new Intent(this, AccountRegistrationActivity.class));
			break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (pdialog != null && pdialog.isShowing())
				pdialog.dismiss();
			switch (msg.what) {
			case MESSAGE_LOGIN_SUCCESS:
				Toast.makeText(AccountLoginActivity.this, R.string.loginsuccess, Toast.LENGTH_SHORT).show();
				// 自动登录用（BeforeLogin 读取明文密码）
				editor.putString("share_uid", mUid);
				editor.putString("share_psw", mPsw);
				editor.commit();
				if (getIntent().getIntExtra("INTENT_FROM", 0) == 8198)
					setResult(10001);
				finish();
				break;
			case MESSAGE_LOGIN_FAILED:
				// mAccount is null when login returned nothing, which is treated as a network
				// failure; otherwise the server's failure text is shown, or a generic one if it
				// sent none.
				String info = mAccount == null ? "登录失败，请检查网络" : mAccount.getFailInfo();
				Toast.makeText(AccountLoginActivity.this, info != null ? info : "登录失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	class LoginThread extends Thread {
		public void run() {
			final Account account = TaxiApiConnection.login(mUid, mPsw);
			if (account != null && account.getLogin()) {
				GetAccount.setAccount(account);
				CrashApplication.getInstance().setPsw(mPsw);
				// The flag stays false from before the success message until the schedule query
				// below has stored its result in myMeeting, so it marks that query as still in
				// progress while the UI has already moved on.
				GetAccount.isFinishedCheckMyMeeting = false;
				// Success is reported before the schedule query, so the screen closes without
				// waiting for it.
				mHandler.sendEmptyMessage(MESSAGE_LOGIN_SUCCESS);
				/* 判断是否有未到预约时间的召车 */
				GetAccount.myMeeting = TaxiApiConnection.getMySchedule(CrashApplication.getInstance().getUserSession(), account.getUserPsw(), account.getUid());
				GetAccount.isFinishedCheckMyMeeting = true;
			} else {
				mAccount = account;
				mHandler.sendEmptyMessage(MESSAGE_LOGIN_FAILED);
			}
		}
	}
}
