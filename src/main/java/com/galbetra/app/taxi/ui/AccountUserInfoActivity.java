/*
 * Lets a logged-in user edit their surname and sex, or change their password, on one screen that
 * shows either the profile panel or the password panel, chosen by an application-wide modify flag.
 * onCreate fills the form from the GetAccount singleton. Each submit button validates its input on
 * the UI thread and then starts a worker thread that calls TaxiApiConnection. Each worker shows
 * the shared progress dialog and posts one of four message codes to myHandler, which shows the
 * result on the main thread. The password worker passes the server's message to the handler
 * through the resetPswInfo field, which it writes before sending.
 */
package com.galbetra.app.taxi.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.DialogUtils;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.StringUtils;
import com.galbetra.app.taxi.utils.Utils;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

public class AccountUserInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * sex and lastName hold the values loaded in initData. They are the baseline that the profile
	 * submit compares the edited values against.
	 */
	private int sex;
	private String lastName;
	private RadioButton radio_male, radio_female,radio_secrecy;
	private Button btn_submit, btn_pawmodify, btn_pas_modify_calcle,
			btn_pas_modify_submit;
	private EditText edt_lastName, edt_oldPaw, edt_newPaw, edt_doublePaw;
	private RadioGroup radioGroup;
	private LinearLayout emailLayout, ll_baseinfo, ll_pawmodify;
	private ProgressDialog pdialog;
	private String oldPassword, newPassword, newPassword2, resetPswInfo,
			email;
	/**
	 * Edited sex code, kept in step by sexChangeListener. sexChangeListener is registered in
	 * initialUI before initData checks a button, so that first check normally runs the listener
	 * too, and this value then starts out equal to the loaded sex.
	 */
	private int modify_sex = 3;
	private TextView tev_showInfo, tev_title,edt_email;
	private String modify_lastName;
	String newEmail;

	/**
	 * Codes the worker threads send to myHandler. Each code maps to one toast and one outcome.
	 */
	public static final int SUBMIT_INFO_SUCCESS = 0x1;
	public static final int SUBMIT_INFO_FAILED = 0x2;
	public static final int SUBMIT_PASSWORD_SUCCESS = 0x3;
	public static final int SUBMIT_PASSWORD_FAILED = 0x4;

	/**
	 * Built during construction on the main thread, so the workers reach the UI only through these
	 * messages. The dialog is dismissed first for every code. On info success, the account
	 * receives modify_lastName, modify_sex and newEmail, which onClick stored just before starting
	 * the worker, and the editor inherited from BaseActivity is committed before the screen
	 * closes.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
			}

			switch (msg.what) {
			case SUBMIT_INFO_SUCCESS:
				Toast.makeText(AccountUserInfoActivity.this, "修改成功", 900).show();
				GetAccount.getAccount().setLastName(modify_lastName);
				GetAccount.getAccount().setSex(modify_sex);
				GetAccount.getAccount().setEmail(newEmail);
				editor.commit();
				finish();
				break;
			case SUBMIT_INFO_FAILED:
				Toast.makeText(AccountUserInfoActivity.this, "提交失败", 900).show();
				break;
			case SUBMIT_PASSWORD_SUCCESS:
				Toast.makeText(AccountUserInfoActivity.this, resetPswInfo, 900).show();
				finish();
			break;
			case SUBMIT_PASSWORD_FAILED:
				Toast.makeText(AccountUserInfoActivity.this, resetPswInfo, 900).show();
				break;
			}

		}

	};

	/**
	 * initialUI has to run first, because initData and initPawModify use the views it looks up.
	 * buildPdialog has to run before any submit, because both workers call pdialog.show().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		initialUI();
		initData();
		buildPdialog();
		initPawModify();
	}

	@Override
	public void initialUI() {
		super.initialUI();

		tev_showInfo = (TextView) findViewById(R.id.tev_showInfo);
		edt_lastName = (EditText) findViewById(R.id.edt_getlastName);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radio_male = (RadioButton) findViewById(R.id.radio_male);
		radio_female = (RadioButton) findViewById(R.id.radio_female);
		radio_secrecy = (RadioButton) findViewById(R.id.radio_secrecy);
		btn_pawmodify = (Button) findViewById(R.id.btn_pawModify);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		ll_baseinfo = (LinearLayout) findViewById(R.id.base_info);
		ll_pawmodify = (LinearLayout) findViewById(R.id.pawmodify);

		emailLayout = (LinearLayout) findViewById(R.id.email);
		emailLayout.setVisibility(View.GONE);

		// 密码修改
		edt_oldPaw = (EditText) findViewById(R.id.edt_oldPaw);
		edt_newPaw = (EditText) findViewById(R.id.edt_newPaw);
		edt_email = (TextView) findViewById(R.id.edt_email);

		edt_doublePaw = (EditText) findViewById(R.id.edt_doublePaw);
		btn_pas_modify_submit = (Button) findViewById(R.id.btn_pas_modify_submit);
		btn_pas_modify_calcle = (Button) findViewById(R.id.btn_paw_modify_cancle);

		tev_title = (TextView) findViewById(R.id.title_userinfo);

		// 注册监听事件
		btn_pas_modify_submit.setOnClickListener(this);
		btn_pas_modify_calcle.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_pawmodify.setOnClickListener(this);

		radioGroup.setOnCheckedChangeListener(sexChangeListener);

		// This INVISIBLE state is only temporary: initPawModify at the end of onCreate sets the
		// panel to GONE or VISIBLE.
		ll_pawmodify.setVisibility(View.INVISIBLE);// 不可见但占位
	}

	/**
	 * Only runs if the account reports a login. The name is shown with the cursor at its end. Sex
	 * 1 checks male, 2 checks female, and any other value checks the third button. The email row
	 * appears only for a non-empty email. Without a login, the fields keep their layout defaults
	 * and lastName stays null.
	 */
	public void initData() {

		if (GetAccount.getAccount().getLogin()) {

			lastName = GetAccount.getAccount().getLastName();
			if (lastName!= null) {
				edt_lastName.setText(lastName);
				edt_lastName.setSelection(lastName.length());
			}
			sex = GetAccount.getAccount().getSex();
			if (sex == 1) {
				radio_male.setChecked(true);
			} else if(sex == 2) {
				radio_female.setChecked(true);
			} else
				radio_secrecy.setChecked(true);
			
			String email = GetAccount.getAccount().getEmail();
			if (email != null && !email.equals("")) {
				emailLayout.setVisibility(View.VISIBLE);
			edt_email.setText(email);
			}
		} else {
			Toast.makeText(AccountUserInfoActivity.this, "获取个人信息失败或登录超时", 900)
					.show();
		}
	}

	/**
	 * Maps the checked button's id to modify_sex (1, 2 or 3). Any other id leaves modify_sex
	 * unchanged.
	 */
	public RadioGroup.OnCheckedChangeListener sexChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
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
			}
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// isPasswordLegal shows its own toast when it rejects the input. The worker starts only if
		// a user session exists; otherwise the click has no visible effect.
		case R.id.btn_pas_modify_submit:// 密码修改提交
			oldPassword = edt_oldPaw.getText().toString();
			newPassword = edt_newPaw.getText().toString();
			newPassword2 = edt_doublePaw.getText().toString();

			// 校验新旧密码
			if (isPasswordLegal(oldPassword, newPassword, newPassword2)) {
				if (CrashApplication.getInstance().getUserSession() != null) {
					new modifyPasswordThrad(oldPassword, newPassword).doStart();
				}
			}
			break;
		case R.id.btn_paw_modify_cancle:// 取消密码修改
			finish(); // 退出当前界面
			break;
		// Sets the application-wide flag, then reruns initPawModify so the panels swap at once
		// without recreating the activity.
		case R.id.btn_pawModify:
			CrashApplication.getInstance().setModify(true);
			initPawModify();
			break;
		// The checks run in this order: network available, StringUtils.isUserInfoModify against
		// the loaded baseline, name not empty, name-and-sex pair changed, name passes
		// StringUtils.isChiness. The first failing check shows its toast, or the network dialog,
		// and nothing is sent.
		case R.id.btn_submit:// 个人资料提交
			if (Utils.getNetworkStatus(this)) {//判断网络状态
				modify_lastName = edt_lastName.getText().toString();
				newEmail = edt_email.getText().toString();
				if (StringUtils.isUserInfoModify(sex, modify_sex, lastName,
						modify_lastName)) {
					if (!modify_lastName.equals("")) {
						if (modify_lastName == lastName && modify_sex == sex) {
							Toast.makeText(AccountUserInfoActivity.this,
									"资料重复,请重新输入", 900).show();
						} else {
							if (StringUtils.isChiness(modify_lastName)) {
								new modifyInfoThread(modify_lastName, newEmail,modify_sex)
										.doStart();
							} else {
								Toast.makeText(AccountUserInfoActivity.this,
										"请输入汉字", 900).show();
							}
						}
					} else
						Toast.makeText(AccountUserInfoActivity.this, "请输入姓名",
								900).show();
				} else
					Toast.makeText(AccountUserInfoActivity.this, "您没有修改资料",
							900).show();
			} else {
				DialogUtils.setNetworkDialog(this);
			}
			break;
		default:
			break;
		}
	}

	// 根据状态位(是否被修改过标志)来调整修改密码ui
	private void initPawModify() {
		
		// The two panels exclude each other. The hidden one uses GONE, so it takes no space, and
		// the title switches with them.
		if (CrashApplication.getInstance().isModify()) {
			
			
			ll_pawmodify.setVisibility(View.VISIBLE);
			ll_baseinfo.setVisibility(View.GONE);
			tev_title.setText(R.string.title_paw_modify);
		} else {
			
			
			ll_pawmodify.setVisibility(View.GONE);
			ll_baseinfo.setVisibility(View.VISIBLE);
			tev_title.setText(R.string.title_userinfo);
		}
	}

	/**
	 * One dialog is shared by both workers, so password submits show this same message.
	 */
	public void buildPdialog() {
		pdialog = new ProgressDialog(this);
		pdialog.setMessage("资料提交中...");
	}

	/**
	 * Copies its inputs when constructed, so later edits to the fields do not change what is sent.
	 * run sends the password stored under the preference key "share_psw", the uid, the session,
	 * the name and the sex to resetInfo. Only the exact string "ok" counts as success; null or any
	 * other reply sends SUBMIT_INFO_FAILED.
	 */
	private class modifyInfoThread extends Thread {
		private String name, email;
		private int sex;

		public modifyInfoThread(String lastName, String emaild, int sexd) {
			this.name = lastName;
			this.sex = sexd;
			this.email = emaild;
		}

		/**
		 * Must be called on the UI thread. It shows the dialog before starting the thread, and
		 * myHandler dismisses it whatever the result.
		 */
		public void doStart() {
			pdialog.show();
			this.start();
		}

		@Override
		public void run() {
			
			//读出密码
			String psw = preference.getString("share_psw", null);
			String uid = GetAccount.getAccount().getUid();
			String userSession = CrashApplication.getInstance().getUserSession();
			String result = TaxiApiConnection.resetInfo(userSession, uid, name,sex, psw);
			if (result != null) {
				if (result.equals("ok")) {
					myHandler.sendEmptyMessage(SUBMIT_INFO_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(SUBMIT_INFO_FAILED);
				}
			} else {
				myHandler.sendEmptyMessage(SUBMIT_INFO_FAILED);
			}
		}
	}

	// 密码重置提交thread
	private class modifyPasswordThrad extends Thread {
		private String oldpassword, newpassword;

		public modifyPasswordThrad(String oldPaw, String newPaw) {
			this.oldpassword = oldPaw;
			this.newpassword = newPaw;
		}

		// 开始访问网络
		public void doStart() {
			
			pdialog.show();
			this.start();
		}

		/**
		 * resetPsw's array carries the status in [0] and the message to display in [1].
		 * resetPswInfo is assigned before the message is sent, so the handler reads the new text.
		 * A null result gets a fixed failure text instead.
		 */
		@Override
		public void run() {

			String uid = GetAccount.getAccount().getUid();
			String userSession = CrashApplication.getInstance().getUserSession();
			String[] result = TaxiApiConnection.resetPsw(userSession, uid,oldpassword, newpassword);
			
			if(result!=null){
			resetPswInfo = result[1];
				if (result[0].equals("ok")) {
					myHandler.sendEmptyMessage(SUBMIT_PASSWORD_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(SUBMIT_PASSWORD_FAILED);
				}
			} else {
				resetPswInfo = "提交失败";
				myHandler.sendEmptyMessage(SUBMIT_PASSWORD_FAILED);
			}
			super.run();
		}
	}

	// 判断新旧密码是否合法
	public boolean isPasswordLegal(String oldP, String newP1, String newP2) {
		// The checks run in this order: both new entries have at least 6 characters, the two
		// entries are equal, and the new password differs from the old one. For example, old
		// "abc123" with "abc123" typed twice passes the first two checks and fails the third. Only
		// the first failure's toast is shown.
		boolean legal = false;
		if (newP1.length() < 6 || newP2.length() < 6) {
			Toast.makeText(this, "密码不得少于6位", 900).show();
		} else {
			if (!newP1.equals(newP2)) {
				Toast.makeText(this, "请输入相同密码", 900).show();
			} else {
				if (oldP.equals(newP1)) {
					Toast.makeText(this, "新旧密码相同.", 900).show();
				} else {
					legal = true;
				}
			}
		}
		return legal;
	}

}
