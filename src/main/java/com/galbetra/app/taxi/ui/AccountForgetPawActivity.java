/*
 * Two-step password reset screen. A valid phone number starts a worker thread that asks the server
 * for a code; on success the hidden code and new-password form is shown, and its submit starts a
 * second thread with the code and password. Both threads store the server's text in a field and
 * post a message code to MyHandler, which closes the progress dialog on the main thread, shows a
 * toast, and closes the screen after a successful reset.
 */
package com.galbetra.app.taxi.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.DialogUtils;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.StringUtils;

public class AccountForgetPawActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int MESSAGE_REQUEST_FAILED = 3;
	private static final int MESSAGE_REQUEST_SUCCESS = 4;
	/**
	 * Written by the request thread before its message is posted, then read by MyHandler.
	 */
	String info;
	private static final int MESSAGE_SUBMIT_FAILED = 5;
	private static final int MESSAGE_SUBMIT_SUCCESS = 6;
	String submitInfo;

	private Button btn_back;
	private EditText edt_uid;

	private Button btn_sendVerifiy;
	private EditText edt_verifiy;
	private EditText edt_newPaw;
	private EditText edt_replacePsw;
	private Button btn_submit_newPaw;

	private LinearLayout layout2;
	private ProgressDialog pdialog;

	/**
	 * Stays null until a code request passes the phone check.
	 */
	private String uid;
	private String verifiy;
	private String newpsw;
	private String replacePsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpaw);
		
		initUi();

	}

	public void initUi() {
		btn_back = (Button) findViewById(R.id.btn_back);
		edt_uid = (EditText) findViewById(R.id.edt_uid);
		setUid();
		btn_sendVerifiy = (Button) findViewById(R.id.btn_sendVerifiy);
		edt_verifiy = (EditText) findViewById(R.id.edt_input_verifiy);
		edt_newPaw = (EditText) findViewById(R.id.edt_new_paw);
		edt_replacePsw = (EditText) findViewById(R.id.edt_replace_paw);
		btn_submit_newPaw = (Button) findViewById(R.id.btn_submit_newPaw);

		layout2 = (LinearLayout) findViewById(R.id.layout_verifiy);
		
		pdialog = DialogUtils.buildProgressDialog(this, "请求中");

		btn_back.setOnClickListener(this);
		btn_sendVerifiy.setOnClickListener(this);
		btn_submit_newPaw.setOnClickListener(this);

		// The code and password form stays hidden until a code request succeeds.
		layout2.setVisibility(View.GONE);
	}
	
	private void setUid(){
		// Prefills the number field from the stored account when it has an id.
		String id = GetAccount.getAccount().getId();
		if(GetAccount.getAccount().getId() != null){
			edt_uid.setText(id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_sendVerifiy:
			// The submit step reuses this uid, so it holds the number from the last valid code request.
			String id = edt_uid.getText().toString();
			if (StringUtils.isPhoneNumber(id)) {
				uid = id;
				new requestVerifiyThread(uid).onStart();
			} else {
				Toast.makeText(this, "请输入正确的手机号码", 900).show();
			}

			break;

		case R.id.btn_submit_newPaw:
			verifiy = edt_verifiy.getText().toString();
			newpsw = edt_newPaw.getText().toString();
			replacePsw = edt_replacePsw.getText().toString();
			// Checks run in order: non-empty, both entries equal, then length above 5, so "abc12"
			// is refused and "abc123" accepted.
			if(newpsw != null && !newpsw.equals("")){
				if (newpsw.equals(replacePsw)) {
					if(replacePsw.length() > 5){
					new submitResetThread(uid, verifiy, replacePsw).onStart();
					}else{
						Toast.makeText(context, "密码不得少于6位", 900).show();
					}
				} else {
					Toast.makeText(this, "请输入相同的密码", 900)
							.show();
				}
			}else{
				Toast.makeText(this, "请输入密码", 900)
				.show();
			}
			
			break;

		case R.id.btn_back:
			finish();
			break;

		}
	}

	/**
	 * 申请验证码线程
	 * 
	 */
	private class requestVerifiyThread extends Thread {
		private String uid;

		public requestVerifiyThread(String uid) {
			this.uid = uid;
		}

		/**
		 * Shows the dialog on the calling thread before starting the worker; this is a plain
		 * method, not an override of Thread.start.
		 */
		public void onStart() {
			pdialog.show();
			this.start();
		}

		@Override
		public void run() {
			// A non-null result holds a status at index 0, where "ok" means success, and the
			// server's text at index 1; null means no reply, so a generic network message is used.
			String result[] = TaxiApiConnection.req_resetPsw(uid);
			if (result != null) {

				info = result[1];
				if (result[0].equals("ok")) {
					MyHandler.sendEmptyMessage(MESSAGE_REQUEST_SUCCESS);
				} else {
					MyHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
				}
			} else {
				info = "网络异常，请稍后再试";
				MyHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
			}
		}

	}

	/**
	 * 提交重置密码申请
	 * 
	 */
	private class submitResetThread extends Thread {
		private String uid;
		private String verifiy;
		private String newPass;

		public submitResetThread(String uid, String verifiy, String newPass) {
			this.uid = uid;
			this.verifiy = verifiy;
			this.newPass = newPass;
		}

		public void onStart() {
			pdialog.show();
			this.start();
		}

		@Override
		public void run() {
			String result[] = TaxiApiConnection.submit_resetPsw(uid, verifiy,
					newPass);
			if (result != null) {
				submitInfo = result[1];
				if (result[0].equals("ok")) {
					MyHandler.sendEmptyMessage(MESSAGE_SUBMIT_SUCCESS);
				} else {
					MyHandler.sendEmptyMessage(MESSAGE_SUBMIT_FAILED);
				}
			} else {
				// Left null so MyHandler falls back to the network error text.
				submitInfo = null;
				MyHandler.sendEmptyMessage(MESSAGE_SUBMIT_FAILED);
			}
		}

	}
	
	/**
	 * Created with the no-argument constructor during activity setup, so it binds to the main
	 * thread's looper and the workers' messages are handled there.
	 */
	public Handler MyHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message first dismisses the progress dialog shown by onStart.
			if (pdialog.isShowing() && pdialog != null) {
				pdialog.dismiss();
			}
			switch (msg.what) {

			case MESSAGE_REQUEST_SUCCESS:
				Toast.makeText(AccountForgetPawActivity.this, info, Toast.LENGTH_SHORT)
						.show();
				layout2.setVisibility(View.VISIBLE);// 表单显示出来
				edt_uid.setClickable(false);

				break;
			case MESSAGE_REQUEST_FAILED:
				Toast.makeText(AccountForgetPawActivity.this, info, Toast.LENGTH_SHORT)
						.show();
				break;

			case MESSAGE_SUBMIT_FAILED:
				if (!TextUtils.isEmpty(submitInfo)) {
					Toast.makeText(AccountForgetPawActivity.this, submitInfo,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AccountForgetPawActivity.this, "网络异常，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case MESSAGE_SUBMIT_SUCCESS:
				Toast.makeText(AccountForgetPawActivity.this, "重置密码成功",
						Toast.LENGTH_SHORT).show();
				// Only a successful reset leaves the screen; failures keep the form for another
				// try.
				finish();
				break;
			}

		};
	};
}
