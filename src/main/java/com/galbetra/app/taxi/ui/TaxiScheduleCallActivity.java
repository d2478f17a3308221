/*
 * Shows a booked taxi call and, for a freshly booked taxi, rings it automatically. setView picks
 * one of three sources in order. A Taxi extra uses TaxiInfoActivity's static fields and starts a
 * four-second countdown through mHandler. A BookCallRecord extra fills the view directly and makes
 * back return to HomeActivity. With neither extra, a getMySchedule thread fetches the user's
 * booking and posts the result to mHandler. After the countdown places the call, onResume shows a
 * dialog whose buttons report the outcome to the server on a worker thread.
 */
package com.galbetra.app.taxi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.SchduleCallSearchRequestService;
import com.galbetra.app.taxi.model.BookCallRecord;
import com.galbetra.app.taxi.model.Taxi;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

public class TaxiScheduleCallActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * These are the what-codes handled by mHandler. Success starts the countdown, and the two
	 * schedule codes report the background lookup.
	 */
	public final int MESSAGE_REQUEST_SUCCESS_2 = 2;
	public final int MESSAGE_HAVE_SCHEDULE_YES = 11;
	public final int MESSAGE_HAVE_SCHEDULE_NO = 12;
	String acceptInfo;
	private View mLoadingView;
	private View mContentLayout;
	private TextView taxi_company, taxi_number, taxi_start, taxi_end,
			taxi_time, taxi_status, tev_user, taxi_remind_time,taxi_position;
	private TextView tell,taxi_submit_time;
	private Button btn_not_get_taxi;
	private Taxi mTaxi;
	private BookCallRecord mBookRecord;
	/**
	 * Set only when a BookCallRecord extra drives the screen. It makes back open HomeActivity with
	 * type 1002 instead of just finishing.
	 */
	private boolean isFromChoose;
	private Context mContext;
	
	private SharedPreferences sharedp;
	
	private SharedPreferences.Editor editor;

	private ProgressBar pdialog; // 加载画面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxi_schedule_call);

		mContext = TaxiScheduleCallActivity.this;
		initialUI();
		initData();
		setView();

	}

	@Override
	public void initialUI() {
		mLoadingView = findViewById(R.id.loadingbar);
		mContentLayout = findViewById(R.id.content_layout);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		tell = (TextView) findViewById(R.id.tell);
		tev_user = (TextView) findViewById(R.id.tev_user);
		taxi_company = (TextView) findViewById(R.id.tev_taxi_company);
		taxi_number = (TextView) findViewById(R.id.tev_taxi_number);
		taxi_start = (TextView) findViewById(R.id.tev_taxi_start);
		taxi_end = (TextView) findViewById(R.id.tev_taxi_end);
		taxi_time = (TextView) findViewById(R.id.tev_taxi_schedule_time);
		taxi_submit_time = (TextView) findViewById(R.id.tev_taxi_submit_time);
		taxi_status = (TextView) findViewById(R.id.tev_taxi_status);
		taxi_remind_time = (TextView) findViewById(R.id.tev_taxi_remind_time);
		taxi_position = (TextView) findViewById(R.id.tev_taxi_positon);
		pdialog = (ProgressBar) findViewById(R.id.ProgressBar);
		pdialog.setVisibility(View.VISIBLE);
		
		btn_not_get_taxi = (Button) findViewById(R.id.btn_not_get_call);
		// These preferences supply "share_uid" for the schedule lookup and store the cancel
		// timestamp written by ShowBackDialog.
		sharedp = getSharedPreferences("mypreferences", MODE_PRIVATE);
		editor = sharedp.edit();
		btn_not_get_taxi.setOnClickListener(this);
	}

	private void initData() {
		mTaxi = (Taxi) getIntent().getSerializableExtra("model_taxi");
		mBookRecord = (BookCallRecord) getIntent().getSerializableExtra(
				"model_booktaxirecord");
	}

	private void setView() {
		// 设置用户显示名字
		if (GetAccount.getAccount().getLastName() != null
				&& GetAccount.getAccount().getUid() != null) {
			tev_user.setText(GetAccount.getAccount().getLastName() + " - "
					+ GetAccount.getAccount().getUid());
		}

		if (mTaxi != null) {
			mLoadingView.setVisibility(View.GONE);
			if (mTaxi.getCompany() != null && mTaxi.getCarNum() != null) {
				taxi_company.setText(mTaxi.getCompany().getName());
				taxi_number.setText(mTaxi.getCarNum());
			}
			
			// getStatus must be non-null here. Both branches send the same message, so the
			// countdown starts whatever the status is; only the status text differs.
			if (mTaxi.getStatus().equals("2")) {
				taxi_status.setText("车辆状态:在途");
				mHandler.sendEmptyMessage(MESSAGE_REQUEST_SUCCESS_2);
			} else
			{
				taxi_status.setText("车辆状态:未知");
				mHandler.sendEmptyMessage(MESSAGE_REQUEST_SUCCESS_2);
			}

			// These values come from static fields of TaxiInfoActivity, not from this intent, so
			// each row is filled only if that screen has set it.
			if (TaxiInfoActivity.startPlace != null) {
				taxi_start.setText("起点：" + TaxiInfoActivity.startPlace);
			}

			if (TaxiInfoActivity.endPlace != null) {
				taxi_end.setText("终点：" + TaxiInfoActivity.endPlace);
			}

			if (TaxiInfoActivity.schedule_time != null) {
				taxi_time.setText("预约时间：" + TaxiInfoActivity.schedule_time);
			}

			if (TaxiInfoActivity.submitTime != null) {
				taxi_submit_time.setText("提交时间：" + TaxiInfoActivity.submitTime);
			}
		} else if (mBookRecord != null) { // 从预约召车列表过来并且有预约订单
			isFromChoose = true;
			setBookView();
		} else { // 没有传入数据，查询我的预约
			// The content stays hidden until mHandler receives MESSAGE_HAVE_SCHEDULE_YES and
			// setBookView makes it visible.
			mContentLayout.setVisibility(View.GONE);
			String uid = sharedp.getString("share_uid", null);
			String userSession = CrashApplication.getInstance().getUserSession();
			CrashApplication.getInstance().getAccount().getUid();
			String psw = CrashApplication.getInstance().getAccount().getUserPsw();
			// Without a saved uid no lookup runs, so the loading view is hidden here and a failure
			// toast is shown.
			if (uid != null) {
				new getMySchedule(userSession, psw, uid);
			} else {
				mLoadingView.setVisibility(View.GONE);
				Toast.makeText(mContext, "获取账户失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Both callers run on the main thread. When reached from mHandler, mBookRecord was assigned by
	 * the worker thread before the message was posted.
	 */
	private void setBookView() {
		taxi_company.setText(mBookRecord.getCompanyName());
		taxi_number.setText(mBookRecord.getCarNum());
		taxi_status.setText("车辆状态:未知");
		taxi_start.setText("起点：" + mBookRecord.getFromAddress());
		taxi_end.setText("终点：" + mBookRecord.getToAddress());
		taxi_time.setText("预约时间：" + mBookRecord.getScheduleTime());
		taxi_submit_time.setText("提交时间："+mBookRecord.getCreatedOn());
		mContentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_not_get_call:
			Uri uri = Uri.parse("tel:5550000");  
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);  
			startActivity(intent);  
			break;
		case R.id.btn_back:
			if (isFromChoose) {
				int type = 1002;
				Intent intent2 = new Intent(this, HomeActivity.class);
				intent2.putExtra("type", type);
				startActivity(intent2);
			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * Confirming stores the current time under "last_realtime_taxi_cancel_time" and then finishes;
	 * the negative button only closes the dialog.
	 */
	public void ShowBackDialog() {
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage(
						"您确定取消本次召车吗？如果确认，您需要在五分钟之后才能进行下一次召车，如果您频繁取消召车，将会影响您的召车信用度.")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								editor.putLong("last_realtime_taxi_cancel_time",
										System.currentTimeMillis()).commit();
								finish();

							}
						}).setNegativeButton(R.string.cancle, null).show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// isCall becomes true only after the countdown has launched the call, so the outcome
		// dialog appears on the first resume after the call. Dialog() clears the flag, so the
		// dialog shows only once.
		if (isCall) {
			pdialog.setVisibility(View.GONE);
			Dialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks, so no automatic call is placed after this screen is
		// destroyed mid-countdown.
		if (countdown != null) {
			countdown.cancel();
		}
	}

	/**
	 * The handler is created with the activity on the main thread, so worker threads can post here
	 * to touch views. Every message hides the loading view before its case runs.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			mLoadingView.setVisibility(View.GONE);

			switch (msg.what) {

			case MESSAGE_REQUEST_SUCCESS_2: // 开始倒计时
				// The timer runs 4000 ms with one tick per second, and the reference is kept so
				// onDestroy can cancel it.
				countdown = new shutdownTimer(4000, 1000).start();
				break;
			case MESSAGE_HAVE_SCHEDULE_YES: // 有预约
				CrashApplication.getInstance().setCalled(false);
				setBookView();
				break;
			case MESSAGE_HAVE_SCHEDULE_NO: // 无预约
				CrashApplication.getInstance().setCalled(false);
				Toast.makeText(mContext, "没有预约召车", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}

		};
	};

	/**
	 * onFinish does nothing; all the work happens in onTick as the remaining whole seconds fall.
	 */
	class shutdownTimer extends CountDownTimer {
		public shutdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division buckets the remaining milliseconds into whole seconds; for example,
			// 3400 gives 3 and 2999 gives 2. The three flags make each step run once, even if two
			// ticks land in the same bucket.
			if (millisUntilFinished / 1000 == 3) {
				if (!IsOne) {
					IsOne = true;
					tell.setVisibility(View.VISIBLE);
				}

			} else if (millisUntilFinished / 1000 == 2) {
				if (!IsTwo) {
					IsTwo = true;
					tell.setVisibility(View.GONE);
				}
			} else if (millisUntilFinished / 1000 == 1) {
				if (!IsThree) {
					IsThree = true;
					// isCall is set before the call starts, so the onResume that follows returning
					// from the call opens the outcome dialog.
					isCall = true;
					CrashApplication.getInstance().setCalled(true);
					// ACTION_CALL rings the number straight away, using the taxi's SIM number when
					// there is one and the fixed number otherwise.
					if (mTaxi.getSimNum() != null) {
						Uri uri = Uri.parse("tel:" + mTaxi.getSimNum());
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(intent);
					} else {
						Uri uri = Uri.parse("tel:" + "15500000000");
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(intent);
					}
					CrashApplication.getInstance().setCalled(true);
				}
			}
		}
	}

	/**
	 * One-shot guards for the three countdown steps; they are never reset, so a second countdown
	 * on the same instance would not repeat them.
	 */
	public Boolean IsOne = false;
	public Boolean IsTwo = false;
	public Boolean IsThree = false;
	private boolean isCall = false;
	private CountDownTimer countdown;
	int i = 1;

	private void Dialog() {
		isCall = false;
		final Dialog dialog = new Dialog(context, R.style.THeme_Dialog_NoFrame);
		dialog.setContentView(R.layout.taxicall_dialog);
		TextView title = (TextView) dialog
				.findViewById(R.id.dialog_com_title);
		title.setText("提示");

		Button sure = (Button) dialog.findViewById(R.id.btn_sure);
		Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		// The credentials are copied into fields before the listeners run, because the worker
		// threads below read these fields, not locals.
		uid = GetAccount.getAccount().getUid();
		userSession = CrashApplication.getInstance().getUserSession();
		password = GetAccount.getAccount().getUserPsw();
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new Thread() {
					public void run() {
						// Reports the accept with last argument 1 on a background thread, because
						// a network call cannot run on the main thread. The dialog is closed
						// first, and the screen stays open.
						TaxiApiConnection.accept(userSession, uid,
								password, mTaxi.getId(), 2, 1);
					}
				}.start();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						// Reports last argument 2, then stops the search service and closes this
						// screen without waiting for the request to finish.
						TaxiApiConnection.accept(userSession, uid,
								password, mTaxi.getId(), 2, 2);
					}
				}.start();
				cancelService();	
				finish();
			}
		});
		dialog.show();

	}

	String userSession;
	String password;
	String uid;

	private void cancelService() {
		Intent intent = new Intent(this, SchduleCallSearchRequestService.class);
		stopService(intent);
	}

	/**
	 * 获取我的预约
	 */
	class getMySchedule extends Thread {
		String userSession;
		String psw;
		String uid;

		/**
		 * The constructor starts the thread itself, so creating the object is enough to run the
		 * lookup.
		 */
		public getMySchedule(String userSession, String psw, String uid) {
			this.userSession = userSession;
			this.psw = psw;
			this.uid = uid;
			this.start();
		}

		@Override
		public void run() {
			// The result is written to the activity's field from this worker thread. The handler
			// message then moves the view update onto the main thread.
			mBookRecord = TaxiApiConnection.getMySchedule(userSession, psw, uid);

			if (mBookRecord != null) {
				mHandler.sendEmptyMessage(MESSAGE_HAVE_SCHEDULE_YES);
			} else {
				mHandler.sendEmptyMessage(MESSAGE_HAVE_SCHEDULE_NO);
			}
		}
	}
}
