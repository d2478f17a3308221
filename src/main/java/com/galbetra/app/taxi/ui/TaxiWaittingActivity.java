/*
 * Shows a waiting screen after a taxi call is placed, either a real-time call (type 1001) or a
 * scheduled call (type 1002). onCreate starts the matching background service, registers a
 * receiver for that service's broadcasts, and starts a 60-second timer that stops the service and
 * finishes if no result arrives. The receiver turns broadcasts into Handler messages, so success,
 * failure and cancellation are handled on the main thread. There the service is stopped and the
 * screen either opens the call activity or finishes. The Taxi carried by the broadcasts is kept in
 * mTaxi and passed on to the next screen.
 */
package com.galbetra.app.taxi.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.RealTimeCallSearchRequestService;
import com.galbetra.app.taxi.SchduleCallSearchRequestService;
import com.galbetra.app.taxi.model.Taxi;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.ToastUtil;
import com.galbetra.app.taxi.utils.Utils;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TaxiWaittingActivity extends BaseActivity implements View.OnClickListener {

	private ProgressBar pdialog;
	private Button btn_cancle_taxi;
	private TextView mTv_title;
 
	private String id;// order_id
	private int type;
	private SharedPreferences sharedp;
	private SharedPreferences.Editor editor;
	/**
	 * Latest Taxi taken from a broadcast extra; every broadcast overwrites it, with null when the
	 * extra is absent.
	 */
	private Taxi mTaxi;
	// 倒计时
	private int count = 5;

	public static final int MESSAGE_FEFRESH_UI = 0X01;// 刷新一秒
	public static final int MESSAGE_START_COUNTDOWN = 0X02;// 开始倒计时
	public static final int MESSAGE_END_COUNTDOWN = 0X03;// 结束倒计时
	public static final int MESSAGE_CANCEL_FAILED = 0X05;// 取消叫车失败
	public static final int MESSAGE_CANCEL_SUCCESS = 0X06;// 取消叫车成功
	public static final int MESSAGE_REALTIMECALL_SUCCESS = 0X07;// 实时叫车成功
	public static final int MESSAGE_REALTIMECALL_FAIL = 0X08;// 实时叫车失败
	public static final int MESSAGE_REALTIMECALL_WATTING = 0X09;// 实时叫车等待
	public static final int MESSAGE_SCHEDULE_SUCCESS = 0X0A;
	public static final int MESSAGE_SCHEDULE_FAIL = 0X0B;

	shutdownTimer countToCancelTimer;
	/**
	 * Every outcome funnels through here so view changes and finish run on the main thread. Both
	 * cancel messages cancel the timer, record the cancel time in milliseconds, stop only the
	 * real-time service and finish.
	 */
	private Handler MyHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_CANCEL_FAILED:
				// 与取消成功同样处理
			case MESSAGE_CANCEL_SUCCESS:
				countToCancelTimer.cancel();
				editor.putLong("last_realtime_taxi_cancel_time", System.currentTimeMillis()).commit();
				Intent intent2 = new Intent(TaxiWaittingActivity.this, RealTimeCallSearchRequestService.class);
				stopService(intent2);
				finish();
				break;
			case MESSAGE_FEFRESH_UI:
				// At zero the button becomes clickable with plain text; otherwise the remaining
				// seconds are appended, so count 3 shows 取消召车(3秒).
				if (count == 0) {
					btn_cancle_taxi.setText("取消召车");
					btn_cancle_taxi.setClickable(true);
				} else {
					btn_cancle_taxi.setText("取消召车(" + count + "秒)");
				}
				break;
			case MESSAGE_REALTIMECALL_SUCCESS:// 网络请求叫车成功-->此处跳转页面，传递数据过去
			case MESSAGE_SCHEDULE_SUCCESS:
				goTaxiCall();
				break;
			case MESSAGE_REALTIMECALL_WATTING:
				pdialog.setVisibility(View.GONE);
				break;
			case MESSAGE_REALTIMECALL_FAIL:
				pdialog.setVisibility(View.GONE);
				Intent intent = new Intent(TaxiWaittingActivity.this, RealTimeCallSearchRequestService.class);
				stopService(intent);
				finish();
				break;
			case MESSAGE_SCHEDULE_FAIL:
				pdialog.setVisibility(View.GONE);
				Intent intent1 = new Intent(TaxiWaittingActivity.this, SchduleCallSearchRequestService.class);
				stopService(intent1);
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer and the receiver are both set up at the end of onCreate, so onCreate must have
		// completed before this runs.
		countToCancelTimer.cancel();
		unregisterReceiver(mBroadcastReceiver2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxi_waitting);
		Intent i = getIntent();
		if (id == null) {
			id = i.getStringExtra("id");
		}
		Utils.printDebugInfo("watting_orderid->" + id);

		type = i.getIntExtra("type", -1);

		initUi();
		initData();
		// Intents whose flags equal exactly 3 skip starting the service; the receiver and the
		// timer are set up either way.
		if (i.getFlags() != 3) {
			// 负责发送请求和广播
			gotoService();
		} else {
			Utils.printDebugInfo("从地图页面跳转不启动service");
		}
		// 接收广播的receiver
		registerBoradcastReceiver();
		// 60000 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish has an
		// effect.
		countToCancelTimer = new shutdownTimer(60000, 1000);
		countToCancelTimer.start();
	}

	public void initUi() {
		btn_cancle_taxi = (Button) findViewById(R.id.btn_cancle_taxi);
		btn_cancle_taxi.setOnClickListener(this);
		btn_cancle_taxi.setVisibility(View.GONE);// 隐藏取消叫车按钮
		mTv_title = (TextView) findViewById(R.id.tev_title);
		pdialog = (ProgressBar) findViewById(R.id.ProgressBar);
		pdialog.setVisibility(View.GONE);
		sharedp = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
		editor = sharedp.edit();
	}

	public void initData() {
	}

	// 启动后台service请求叫车状态，并通过广播通知界面更新
	private void gotoService() {
		Intent toService = new Intent();
		/* 如果是实时叫车跳转到RealTimeCallSearchRequestService */
		if (type == 1001) {
			toService.setClass(this, RealTimeCallSearchRequestService.class);
		} else if (type == 1002) {
			toService.setClass(this, SchduleCallSearchRequestService.class);
		}
		// The service receives the same id and type extras this activity was started with.
		toService.putExtra("id", id);
		toService.putExtra("type", type);
		startService(toService);
	}

	// 实时叫车成功或预约叫车成功后跳转
	private synchronized void goTaxiCall() {
		pdialog.setVisibility(View.GONE);
		Intent i = new Intent();
		i.putExtra("id", id);
		// For a real-time call only the timer is cancelled before the call screen opens. For a
		// scheduled call the schedule service is also stopped, and a reminder alarm is set.
		if (type == 1001) {
			i.putExtra("model_taxi", mTaxi);
			i.setClass(this, TaxiRealtimeCallActivity.class);
			countToCancelTimer.cancel();
		} else if (type == 1002) {
			countToCancelTimer.cancel();

			/* 关掉外呼Service */
			Intent intent11 = new Intent(this, SchduleCallSearchRequestService.class);
			stopService(intent11);

			Intent intent2 = new Intent(context, CallAlarm.class);
			// Request code 0 with an equal intent yields the same PendingIntent each time, so a
			// new set replaces the earlier reminder alarm instead of adding one.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent2, 0);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d1 = null;
			try {
				d1 = format.parse(TaxiInfoActivity.schedule_time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			dateAndTime.setTime(d1);
			// The reminder falls remindTime minutes before schedule_time. Calendar is lenient, so
			// a negative minute borrows from the hour: 10:05 with remindTime 15 sets minute -10,
			// giving 09:50.
			dateAndTime.set(Calendar.MINUTE, dateAndTime.get(Calendar.MINUTE) - Integer.valueOf(TaxiInfoActivity.remindTime));
			// RTC_WAKEUP fires at that wall-clock time even if the device is asleep.
			am.set(AlarmManager.RTC_WAKEUP, dateAndTime.getTimeInMillis(), sender); // 设置一个PendingIntent对象，发送广播
			i.setClass(this, TaxiScheduleCallActivity.class);
			i.putExtra("model_taxi", mTaxi);
			// Refreshes GetAccount.myMeeting off the main thread; isFinishedCheckMyMeeting stays
			// false while the request runs, so readers can tell the value is not ready yet.
			new Thread() {
				public void run() {
					// 再检查预约叫车。。
					GetAccount.isFinishedCheckMyMeeting = false;
					GetAccount.myMeeting = TaxiApiConnection.getMySchedule(
							CrashApplication.getInstance().getUserSession(), GetAccount
									.getAccount().getUserPsw(), GetAccount.getAccount().getUid());
					GetAccount.isFinishedCheckMyMeeting = true;
					if (GetAccount.myMeeting != null) {
						Utils.printDebugInfo("有未到时间的预约召车" + GetAccount.myMeeting.getScheduleTime());
					} else {
						Utils.printDebugInfo("没有未到时间的预约召车");
					}
				}
			}.start();
		}
		// Both branches end here: the next screen opens and this one finishes, so the timer and
		// receiver are released in onDestroy.
		startActivity(i);
		finish();
	}

	/**
	 * 定义一个CountDownTimer用于计算时间
	 */
	class shutdownTimer extends CountDownTimer {

		public shutdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// On timeout the service for this call type is stopped; for any other type the screen
			// just finishes.
			if (TaxiWaittingActivity.this.type == 1002) {
				ToastUtil.showToast(TaxiWaittingActivity.context,R.string.overtime);
				Intent intent2 = new Intent(TaxiWaittingActivity.this, SchduleCallSearchRequestService.class);
				stopService(intent2);
			} else if (TaxiWaittingActivity.this.type == 1001) {
				ToastUtil.showToast(TaxiWaittingActivity.context, R.string.overtime);
				Intent intent3 = new Intent(TaxiWaittingActivity.this, RealTimeCallSearchRequestService.class);
				stopService(intent3);
			}
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// nothing to do
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle_taxi:
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage(
							"您确定取消本次召车吗？如果确认，您需要在五分钟之后才能进行下一次召车，如果您频繁取消召车，将会影响您的召车信用度.")
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The cancel message is sent before the network request starts, so the
							// screen finishes without waiting for the server's reply. The request
							// then runs on its own thread.
							MyHander.sendEmptyMessage(MESSAGE_CANCEL_SUCCESS);
							new CancelTaxiCallThread().start();
						}

					}).setNegativeButton(R.string.cancle, null);
			dialog.show();
			break;
		default:
			break;
		}
	}

	// 取消叫车的线程
	public class CancelTaxiCallThread extends Thread {
		@Override
		public void run() {
			// Uses the order id read in onCreate; the result of the call is not used.
			TaxiApiConnection.cancelRealTimeCall(id);
		}

	}

	// 模拟倒计时
	public class CountdownThread extends Thread {
		@Override
		public void run() {
			count = 5;
			while (count >= 0) {
				MyHander.sendEmptyMessage(MESSAGE_FEFRESH_UI);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so Activity's default key handling,
		// including the back key, does not run while waiting.
		return false;
	}

	private BroadcastReceiver mBroadcastReceiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while this window lacks focus, for example while the cancel
			// dialog is shown, are dropped rather than handled later.
			if (!TaxiWaittingActivity.this.hasWindowFocus())
				return;
			String action = intent.getAction();

			if (action.equals("loading")) { // 寻求稍候
				pdialog.setVisibility(View.VISIBLE);

			} else if (action.equals("realTimeSearch_result_1")) { // 等待司机响应
				Toast.makeText(context, "正在等待司机响应(最长时间1分钟)", 200).show();
				pdialog.setVisibility(View.GONE);

			}
			// Read for every action, so each broadcast replaces mTaxi; the title shows its message
			// when one is present.
			mTaxi = (Taxi) intent.getSerializableExtra("model_taxi");
			if (mTaxi != null) {
				mTv_title.setText(mTaxi.getMsg());
			}

			if (action.equals("realTimeSearch_result_2")) { // 寻求成功
				MyHander.sendEmptyMessage(MESSAGE_REALTIMECALL_SUCCESS);

			} else if (action.equals("realTimeSearch_result_4")) { // 寻求失败
				MyHander.sendEmptyMessage(MESSAGE_REALTIMECALL_FAIL);

			} else if (action.equals("schdule_request")) {
				// This branch needs the broadcast to carry a Taxi with a status. Status 4 or 2
				// counts as success only when at least one car is reported, otherwise as failure.
				// Status 1 keeps waiting.
				if (mTaxi.getStatus().equals("4") || mTaxi.getStatus().equals("2")) {
					if (mTaxi.getCarNums() > 0) {
						MyHander.sendEmptyMessage(MESSAGE_SCHEDULE_SUCCESS);
					} else {
						MyHander.sendEmptyMessage(MESSAGE_SCHEDULE_FAIL);
					}
				} else if (mTaxi.getStatus().equals("1")) {
					Toast.makeText(context, "正在等待司机响应(最长时间1分钟)", Toast.LENGTH_SHORT).show();
					pdialog.setVisibility(View.GONE);
				}
			} else if (action.equals("request_fail")) {
				// Clears the shared real-time flag before closing; no service is stopped on this
				// path.
				GetAccount.isRealTimeCalling = false;
				finish();
			}
		}

	};

	public void registerBoradcastReceiver() {
		// These actions must match the ones tested in onReceive; the receiver is unregistered in
		// onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("realTimeSearch_result_4");
		myIntentFilter.addAction("realTimeSearch_result_2");
		myIntentFilter.addAction("realTimeSearch_result_1");
		myIntentFilter.addAction("loading");
		myIntentFilter.addAction("schdule_request");
		myIntentFilter.addAction("request_fail");
		// 注册广播
		registerReceiver(mBroadcastReceiver2, myIntentFilter);
	}
}
