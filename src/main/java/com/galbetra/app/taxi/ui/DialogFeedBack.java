/*
 * Collects three star ratings after a ride and submits them. Each RatingBar updates its score
 * field and a text label through setText. OK submits on a SubmitScore thread behind a progress
 * dialog; the result is posted to mHandler, which shows a toast and returns to HomeActivity. Skip
 * sets isPass, starts the same submission without waiting, and goes home at once. The help button
 * opens the dialer and then goes home.
 */
package com.galbetra.app.taxi.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.DialogUtils;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.Utils;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

public class DialogFeedBack extends Activity implements View.OnClickListener {

	RatingBar rb_sysServiceQuality;
	RatingBar rb_driverServiceQuality;
	RatingBar rb_centerAnswerQuality;

	TextView tv_change1;
	TextView tv_change2;
	TextView tv_change3;
	TextView tv_taxiCarNum;
	Button btn_foHelp;
	Button btn_ok;
	Button btn_pass;

	String carNum;
	String uid;
	String psw;

	/**
	 * When true, SubmitScore shows no progress dialog and posts no message, so mHandler never runs
	 * and the caller must navigate itself.
	 */
	private boolean isPass;

	String userSession;

	String orderId;

	private static final int MESSAGE_SUBMIT_SUCCESS = 0x01;
	private static final int MESSAGE_SUBMIT_FAIL = 0x02;
	
	private ProgressDialog pdialog;

	/**
	 * Each score starts at 5, so submitting without touching a bar sends top marks for it.
	 */
	int sysScore = 5;
	int driverScore = 5;
	int centerScore = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_feedback);
		Intent intent = getIntent();
		carNum = intent.getStringExtra("taxiCarNum");
		orderId = intent.getStringExtra("orderId");
		uid = GetAccount.getAccount().getUid();
		userSession = CrashApplication.getInstance().getUserSession();
		psw = GetAccount.getAccount().getUserPsw();
		initView();
		
		rb_sysServiceQuality
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						Utils.printDebugInfo("rating1 = " + rating);
						// The float is truncated; a rating of 3.5 becomes 3, shown as "一般".
						sysScore = (int) rating;
						setText(sysScore, tv_change1);

					}
				});
		rb_driverServiceQuality
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						Utils.printDebugInfo("rating2 = " + rating);
						driverScore = (int) rating;
						setText(driverScore, tv_change2);
					}
				});
		rb_centerAnswerQuality
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						Utils.printDebugInfo("rating3 = " + rating);
						centerScore = (int) rating;
						setText(centerScore, tv_change3);
					}
				});
		pdialog = DialogUtils.buildProgressDialog(this,"发送请求中...");
	}

	private void initView() {
		btn_foHelp = (Button) findViewById(R.id.btn_forhelp);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_pass = (Button) findViewById(R.id.btn_pass);
		tv_change1 = (TextView) findViewById(R.id.tv_change1);
		tv_change2 = (TextView) findViewById(R.id.tv_change2);
		tv_change3 = (TextView) findViewById(R.id.tv_change3);
		tv_taxiCarNum = (TextView) findViewById(R.id.tv_taxicarnum);
		rb_sysServiceQuality = (RatingBar) findViewById(R.id.rb_sys_service_quality);
		rb_driverServiceQuality = (RatingBar) findViewById(R.id.rb_driver_service_quality);
		rb_centerAnswerQuality = (RatingBar) findViewById(R.id.rb_center_answer_quality);

		btn_foHelp.setOnClickListener(this);
		btn_pass.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		tv_taxiCarNum
				.setText("请您对本次召车进行评价，服务车辆（" + carNum + "）。如有需要，"
						+ "请您进行电话求助，我们将竭诚为您服务。");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Submission runs on its own thread; the result handler then returns home.
			new SubmitScore().dostart();
			break;
		case R.id.btn_forhelp:
			// ACTION_DIAL only fills in the dialer and places no call.
			Uri uri = Uri.parse("tel:" + "5550100");
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			gotoHomeActivity();
			break;
		case R.id.btn_pass:
			// Set before dostart so the new thread reads it as true and posts nothing.
			isPass = true;
			new SubmitScore().dostart();
			gotoHomeActivity();
			break;
		default:
			break;

		}
	}

	private void gotoHomeActivity() {
		Intent intent = new Intent(DialogFeedBack.this, HomeActivity.class);
		startActivity(intent);
		// finish() drops this screen; every exit path (handler, skip, help) ends here.
		finish();
	}

	/**
	 * @param value
	 *            ratingbar返回的值
	 * @param tv
	 *            需要改变对应星的文字提示
	 */
	private void setText(int value, TextView tv) {
		// Any value outside 0 to 5 falls to the default label; for example, driverScore 4 shows
		// "好".
		String text;
		switch (value) {
		case 0:
			text = "极度不满意";
			break;
		case 1:
			text = "不太满意";
			break;
		case 2:
			text = "还行";
			break;
		case 3:
			text = "一般";
			break;
		case 4:
			text = "好";
			break;
		case 5:
			text = "非常好";
			break;
		default:
			text = "不知道";
			break;
		}
		tv.setText(text);
	}

	class SubmitScore extends Thread {
		/**
		 * The dialog is shown here on the calling main thread, before start(), because run()
		 * executes on the worker.
		 */
		public void dostart(){
			if(!isPass){
				pdialog.show();
			}

			start();
		}
		@Override
		public void run() {
			// Scores are read when the thread runs, so they are the values at the moment of the
			// click.
			String result = TaxiApiConnection.submitScore(userSession, uid, psw,
					orderId, sysScore, driverScore, centerScore);
			if(!isPass){
			if (result != null) {
				if (result.equals("ok")) {
					mHandler.sendEmptyMessage(MESSAGE_SUBMIT_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(MESSAGE_SUBMIT_FAIL);
				}
			} else {
				mHandler.sendEmptyMessage(MESSAGE_SUBMIT_FAIL);
			}
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissal is skipped once the activity is finishing or the dialog is not showing,
			// and any exception from dismiss is ignored.
			if (DialogFeedBack.this != null && !DialogFeedBack.this.isFinishing()
					&& pdialog != null && pdialog.isShowing()) {
				try {
					pdialog.dismiss();
				} catch (Exception e) {
				}
			}

			switch (msg.what) {
			case MESSAGE_SUBMIT_SUCCESS:
				Toast.makeText(DialogFeedBack.this, "提交成功", 900).show();
				break;
			case MESSAGE_SUBMIT_FAIL:
				Toast.makeText(DialogFeedBack.this, "提交失败", 900).show();
				break;
			}
			// Success and failure both end by returning home.
			gotoHomeActivity();
		}
	};

	/**
	 * Never calls super, so no key press, Back included, reaches Activity's default handling that
	 * would close this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
