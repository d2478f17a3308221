/*
 * Handles the first step of phone registration. The user enters a mobile number, plus an email
 * when the number's prefix is not in the china_mobile list. The number is checked against a regex,
 * and a background thread asks the server to send a verification code. The worker thread saves the
 * reply in the shared fields info, phone and mEmail, then posts a message code to MyHandler.
 * MyHandler dismisses the progress dialog and either shows the error or opens
 * AccountSubmitRegistrationActivity with the number and email. A TextWatcher on the number field
 * shows or hides the email row as the user types.
 */
package com.galbetra.app.taxi.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.net.API;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.DialogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountRegistrationActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_back,btn_sendVerifiy,btn_reg;
	private EditText edt_uid,edt_email;
	private static final int MESSAGE_SENDVERIFIY_FAILED = 3;
	private static final int MESSAGE_SENDVERIFIY_SUCCESS = 4;
	private static final int MESSAGE_VERIFIY_ERROR = 5;
	private static final int MESSAGE_ID_FORMET_ERROR = 6;
	private static final int MESSAGE_REG_SUCCESS = 7;
	private static final int MESSAGE_REG_FAILED = 8;
	/**
	 * requestRegThread writes these before it posts to MyHandler, and the handler reads them. When
	 * the request returns null, info is not updated, so it may still hold an earlier reply or be
	 * null.
	 */
	private String info,phone;
	private LinearLayout ll_getVerifiy,email;
	private ProgressDialog pdialog;
	private String mEmail;
	String uid_sta;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views. Every message first dismisses the progress dialog shown by
	 * requestRegThread.onStart.
	 */
	public Handler MyHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pdialog != null && pdialog.isShowing())
				pdialog.dismiss();
			
			switch (msg.what) {
			case MESSAGE_SENDVERIFIY_FAILED:
				if (info != null)
					Toast.makeText(AccountRegistrationActivity.this, info, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(AccountRegistrationActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
		        btn_sendVerifiy.setText(R.string.text_getverifiy);
				break;
			case MESSAGE_SENDVERIFIY_SUCCESS:
				Toast.makeText(AccountRegistrationActivity.this, info, Toast.LENGTH_LONG).show();
				// Passes the number and email the server accepted to the next step under the
				// extras "uid" and "intent_email".
				Intent intent = new Intent(context, AccountSubmitRegistrationActivity.class);
				intent.putExtra("uid", phone);
				intent.putExtra("intent_email", mEmail);
				startActivity(intent);
				break;
			case MESSAGE_VERIFIY_ERROR:
				Toast.makeText(AccountRegistrationActivity.this, "验证码格式错误.", Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_REG_SUCCESS:
				Toast.makeText(AccountRegistrationActivity.this, "注册成功.", Toast.LENGTH_LONG).show();
				finish();
				break;
			case MESSAGE_REG_FAILED:
				Toast.makeText(AccountRegistrationActivity.this, "注册失败.", Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_ID_FORMET_ERROR:
				Toast.makeText(AccountRegistrationActivity.this, "号码格式错误", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resgistration);
		initialUI();
	}
	@Override
	public void initialUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_sendVerifiy = (Button) findViewById(R.id.btn_sendVerifiy);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		edt_uid = (EditText) findViewById(R.id.edt_uid);
		edt_uid.addTextChangedListener(watcher);
		edt_email = (EditText) findViewById(R.id.edt_email);
		// Both rows start hidden, and only the TextWatcher ever reveals the email row.
		ll_getVerifiy = (LinearLayout)findViewById(R.id.getVerifiy);
		ll_getVerifiy.setVisibility(View.GONE);
		email = (LinearLayout) findViewById(R.id.email);
		email.setVisibility(View.GONE);
		btn_back.setOnClickListener(this);
		btn_sendVerifiy.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		pdialog = DialogUtils.buildProgressDialog(this, "发送请求中...");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		    finish();
			break;
		case R.id.btn_sendVerifiy:
			String tmp_uid = edt_uid.getText().toString();
			String tmp_email = edt_email.getText().toString();
	        // The whole string must match: a 13x, 14x, 15x (other than 154) or 18x prefix followed
	        // by exactly eight digits, 11 characters in all. For example, 13812345678 passes,
	        // while 12345678901 fails on its prefix.
	        Pattern p = Pattern
	               .compile("^((13[0-9])|(14[4,5,7])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
	        Matcher m = p.matcher(tmp_uid);
	        System.out.print(m.matches());  
	        if (m.matches()) {
	        	
	        	// onStart is called rather than start so that the progress dialog is shown on the
	        	// UI thread before the worker begins.
	        	new requestRegThread(tmp_uid, tmp_email).onStart();
	        } else {
	        	Toast.makeText(this, "手机格式错误",900).show();
	        }
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the verification-code request off the UI thread. Results reach the UI only through the
	 * shared fields and MyHandler.
	 */
	private class requestRegThread extends Thread implements API{
		private String uid;
		private String email;
		int userTypeId = 0;
		public requestRegThread(String phone, String email) {
			this.uid = phone;
			this.email = email;
		}
		public void onStart() {
			pdialog.show();
			this.start();
		}

		@Override
		public void run() {
			// userTypeId is always 0 here. Element 0 of the result is read as the status ("ok" on
			// success) and element 1 as the message.
			String[] result = TaxiApiConnection.req_regist(uid, userTypeId);
			if (result == null) {
				MyHandler.sendEmptyMessage(MESSAGE_SENDVERIFIY_FAILED);
			}else {
				if (result[0].equals("ok")) {
					// The fields are set before the message is sent, so the handler sees them when
					// it builds the next screen's intent.
					info = result[1];
					phone = uid;
					mEmail = email;
					MyHandler.sendEmptyMessage(MESSAGE_SENDVERIFIY_SUCCESS);
				}else {
					info = result[1];
					MyHandler.sendEmptyMessage(MESSAGE_SENDVERIFIY_FAILED);
				}
			}
		}

	}
	private boolean isNeedEmail = false;
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			//判断是否是手机
			//判断中国移动手机号
			if (s.length() == 11) {
				// The first three digits, e.g. "138" from 13812345678, are compared with each
				// entry of the china_mobile array. A match hides the email row and clears
				// isNeedEmail; no match shows it and sets the flag.
				String currentNum = s.subSequence(0, 3).toString();
				String[] chinaMobileNums = getResources().getStringArray(R.array.china_mobile);
				for (String num : chinaMobileNums) {
					if (num.equals(currentNum)) {
						if (email.getVisibility() == View.VISIBLE) {
							email.setVisibility(View.GONE);
						}
						isNeedEmail = false;
						return;
					}
				}
				if (email.getVisibility() == View.GONE) {
					email.setVisibility(View.VISIBLE);
				}
				isNeedEmail = true;
			}
		}
	};
}
