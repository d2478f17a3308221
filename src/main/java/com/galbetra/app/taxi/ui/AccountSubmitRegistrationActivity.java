/*
 * Handles the second registration step. It takes the phone number from the intent and collects a
 * verification code, a Chinese name, the password twice and a sex choice. It validates these in
 * order and submits them on a background thread, which stores the server message in info and posts
 * a success or failure code to MyHandler on the UI thread. On success, the credentials are saved
 * through the inherited preferences editor. A LoginThread then logs in in the background while
 * HomeActivity opens at once, without waiting for that login to finish.
 */
package com.galbetra.app.taxi.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.DialogUtils;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.StringUtils;

public class AccountSubmitRegistrationActivity extends BaseActivity implements View.OnClickListener {
	private String uid;
	private EditText edt_name,edt_ver, edt_password, edt_replacepsw;
	private Button submit;
	private String mName, mPsw;
	/**
	 * Sex code sent to the server: 1 is male, 2 female and 3 undisclosed. 3 is also the value when
	 * the radio group is never touched.
	 */
	private int modify_sex = 3;
	private static final int MESSAGE_REG_SUCCESS = 7;
	private static final int MESSAGE_REG_FAILED = 8;
	private String info;
	private ProgressDialog pdialog;
	private RadioGroup radioGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submitresgistration);
		initialUI();
		// Only the "uid" extra is read from the intent.
		uid = getIntent().getStringExtra("uid");
	}

	public RadioGroup.OnCheckedChangeListener sexChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_male:
				modify_sex = 1;
				break;
			case R.id.radio_female:
				modify_sex = 2;
				break;
			case R.id.radio_secrecy:
				modify_sex = 3;
				break;
			default:
				break;
			}
		}
	};
	public Handler MyHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pdialog != null && pdialog.isShowing())
				pdialog.dismiss();
			switch (msg.what) {
			case MESSAGE_REG_SUCCESS:
				Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
				// Saves the number, password and name so they stay in the preferences after this
				// screen closes.
				editor.putString("share_uid", uid);
				editor.putString("share_psw", mPsw);
				editor.putString("share_name", mName);
				editor.commit();
				// 先登录
				LoginThread lt = new LoginThread(uid, mPsw);
				// The login runs at the same time as the launch of HomeActivity, and its result is
				// published only through GetAccount.
				lt.start();
				
				startActivity(new Intent(AccountSubmitRegistrationActivity.this, HomeActivity.class));
				finish();
				break;
			case MESSAGE_REG_FAILED:
				if (info != null)
				Toast.makeText(context, info, 800).show();
				else {
					Toast.makeText(context, "注册失败，请稍后再试",800).show();
				}
				break;
			}
		}
	};
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the number when an existing instance is handed a new intent instead of being
		// recreated.
		uid = intent.getStringExtra("uid");
	}

	public void initialUI() {
		super.initialUI();
		radioGroup = (RadioGroup) findViewById(R.id.changes);

		radioGroup.setOnCheckedChangeListener(sexChangeListener);
		edt_name = (EditText) findViewById(R.id.edt_getlastName);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_replacepsw = (EditText) findViewById(R.id.edt_repalcepsw);
		edt_ver = (EditText) findViewById(R.id.edt_verifiy);
		submit = (Button) findViewById(R.id.btn_reg);
		submit.setOnClickListener(this);
		pdialog = DialogUtils.buildProgressDialog(this, "发送请求中...");
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// context is refreshed here because the handler and the validation toasts use it.
		context = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg:
			mName = edt_name.getText().toString();
			String psw = edt_password.getText().toString();
			// mPsw first holds the confirmation entry so it can be compared with psw. Once the
			// length check passes, it is set to psw.
			mPsw = edt_replacepsw.getText().toString();
			String ver = edt_ver.getText().toString();
			if (ver == null || ver.equals("")) {
				Toast.makeText(context, "请输入验证码", 900).show();
				return;
			}
			if (mName == null || mName.equals("")) {
				Toast.makeText(context, "请输入姓名", 900).show();
				return;
			}
			if (!StringUtils.isChiness(mName)) {
				Toast.makeText(context, "请输入中文", 900).show();
				return;
			}
			if (psw == null || psw.equals("")){
				Toast.makeText(context, "请输入密码", 900).show();
				return;
			}
			if (!psw.equals(mPsw)) {
				Toast.makeText(context, "请输入相同的密码", 900).show();
				return;
			}
			// length()>5 means at least 6 characters, so "12345" is rejected and "123456" is
			// accepted.
			if (psw.length()>5) {
				mPsw = psw;
    		}else {
				Toast.makeText(context, "密码不得少于6位",Toast.LENGTH_SHORT).show();
				return;
			}
			// This is a further check by StringUtils.isLegal on the number and password. When it
			// returns false, no request is started.
			if (StringUtils.isLegal(uid, mPsw, this)) {
				new requestRegThread(uid, ver, mPsw, mName, modify_sex).onStart();
			}
			break;
		default:
			break;
		}
	}

	private class requestRegThread extends Thread {
		private String phone, psw, name, ver;
		private int sex;

		public requestRegThread(String phone, String verifiy, String psw, String name,
				int sex) {
			this.ver = verifiy;
			this.phone = phone;
			this.psw = psw;
			this.name = name;
			this.sex = sex;
		}

		public void onStart() {
			pdialog.show();
			this.start();
		}
		@Override
		public void run() {
			// Element 0 is read as the status, "ok" or "failed", and element 1 as the message. Any
			// other status posts no message.
			String[] result = TaxiApiConnection.regist(phone, ver, psw, name, sex);
			// A null result posts failure without updating info, so the handler shows either an
			// earlier message or its default text.
			if (result == null) {
				MyHandler.sendEmptyMessage(MESSAGE_REG_FAILED);
			}else if (result[0].equals("failed")) {
				info = result[1];
				MyHandler.sendEmptyMessage(MESSAGE_REG_FAILED);
			}else if(result[0].equals("ok")){
				info = result[1];
				MyHandler.sendEmptyMessage(MESSAGE_REG_SUCCESS);
			}
		}
	}


	class LoginThread extends Thread {
		private String uid;
		private String password;

		public LoginThread(String uid, String psw) {
			this.uid = uid;
			password = psw;
		}

		public void run() {
			Account account = TaxiApiConnection.login(uid, password); 
			
			// isFinishedCheckMyMeeting is set whether or not the login succeeded, so it only marks
			// that the attempt ended.
			if (account.getLogin()) {
				GetAccount.setAccount(account);
			}
			GetAccount.isFinishedCheckMyMeeting = true;
		}
	}
}
