/*
 * Collects a pickup point, an optional destination and a note, then submits either an immediate
 * taxi call (type 1001) or a scheduled one (type 1002). initData takes the starting coordinates
 * and text from whichever intent extra is present, and the radio group or setSchedule switches
 * between the two form layouts and sets type. A submission runs on a CallTaxiRequest thread that
 * reads shared fields (type, address, mPhone, mName, mUserSession, mPsw). That thread reports back
 * by starting a polling service, by opening the waiting screen, or by posting a code to MyHandler,
 * which closes the progress dialog and shows the outcome. The broadcast receiver, registered in
 * onResume and unregistered in onPause, turns service results into the same handler codes or into
 * the switch to the waiting screen.
 */
package com.galbetra.app.taxi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galbetra.androidapi.util.SharedPreUtil;
import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.RealTimeCallSearchRequestService;
import com.galbetra.app.taxi.SchduleCallSearchRequestService;
import com.galbetra.app.taxi.db.manager.CustomTaxiManager;
import com.galbetra.app.taxi.model.AddressInfo;
import com.galbetra.app.taxi.model.CallPrice;
import com.galbetra.app.taxi.model.CommPoi;
import com.galbetra.app.taxi.model.CustomTaxiStation;
import com.galbetra.app.taxi.model.Taxi;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.DialogUtils;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.LocationUtils;
import com.galbetra.app.taxi.utils.StringUtils;
import com.galbetra.app.taxi.utils.ToastUtil;
import com.galbetra.app.taxi.utils.Utils;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TaxiInfoActivity extends BaseActivity implements OnClickListener {
	private TextView tev_name;
	private RadioGroup radioGroup;
	private RadioButton radiobutton_1, radiobutton_2;
	private RadioButton radiobutton_start, radiobutton_end;
	private LinearLayout layout_realtime, layout_schedule;
	/**
	 * Static, so these hold the views of whichever instance last ran initialUI; other code reading
	 * them sees that instance's fields.
	 */
	public static EditText edt_startPlace, edt_endPlace;
	private EditText edt_time_remind;
	private TextView tev_schedule_time;
	private ImageView dateButton, editUserInfo;
	private EditText tev_startTaxiTab;
	private Button btn_realtime_ok, btn_schedule_ok;
	private ImageView realtimeStart, startPlaceToMap, endPlaceToMap;

	private EditText edt_note1, edt_note2;
	private TextView tev_realtime_count, tev_schedule_count;
	private TextView tv_realtime_payamount, tv_schedule_payamount;
	private CheckBox cb_saveComm,cb_saveCommSch;
	private CustomTaxiManager mCustomTaxiManager;

	private CustomTaxiStation mCustomTaxiStation;
	private RadioButton redioButton_set;
	/**
	 * Call mode: 1001 immediate, 1002 scheduled. It is written by the radio listener, setSchedule,
	 * initData and both CallTaxiRequest constructors, and read later by run, goWattingActivity,
	 * isCanCall and showUnLoginDialog.
	 */
	private int type;
	private String message;
	private ProgressDialog pdialog;
	/**
	 * The what values posted to MyHandler by worker threads and by the broadcast receiver;
	 * MyHandler's switch is the only consumer.
	 */
	public static final int MESSAGE_REQUEST_SUCCESS = 0x01;
	public static final int MESSAGE_REQUEST_FAILED = 0x02;
	public static final int MESSAGE_GEOCODE_FAILED = 0x04;
	public static final int MESSAGE_REQUEST_NOCAR = 0x05;
	public static final int MESSAGE_UNKNOW_STATUS = 0x06;
	public static final int MESSAGE_CANTRY_YES = 0x07;
	public static final int MESSAGE_CANTRY_NO = 0x08;
	public static final int MESSAGE_INFO_RECHARGE = 0x09;

	/**
	 * Written by the getCanTry thread when the trial request is refused, and shown by the
	 * MESSAGE_CANTRY_NO branch.
	 */
	String cantryResult;
	/**
	 * Pickup coordinates as received from the intent. CallTaxiRequest converts them through Utils,
	 * while AddcommPoiRequest and the end-point picker get them unchanged.
	 */
	private double lat, lon;
	/**
	 * Pickup text for immediate calls. It must be assigned before CallTaxiRequest.onStart, because
	 * run reads this field rather than a constructor argument.
	 */
	private String address;
	/**
	 * Server-supplied reason, written on the worker thread just before it posts
	 * MESSAGE_REQUEST_FAILED or MESSAGE_INFO_RECHARGE.
	 */
	private String failReson;
	/**
	 * requestId is the server's info[1]; it is passed to the polling service and to
	 * TaxiWaittingActivity.
	 */
	public static String submitTime,requestId;
	public static String startPlace,endPlace;
	public static String schedule_time;
	/**
	 * Reminder minutes as a digit string; "0" stands in when the field is empty, and the schedule
	 * submit checks then reject it.
	 */
	public static String remindTime;
	
	/**
	 * Caller identity. onResume fills these from the logged-in account and the application, and
	 * createInputDialog may overwrite mName and mPhone.
	 */
	public static String mName, mPhone, mPsw,mUserSession;
	 SimpleDateFormat format;
    /**
     * Single calendar shared by the default time in initData, the starting values of the date
     * picker and the result of the time picker.
     */
    Calendar dateAndTime =Calendar.getInstance(Locale.CHINA);
    private boolean isCall = false;
	public boolean isShowDialog = false;
	 
	/**
	 * Created during construction of the activity on the main thread, so it runs on the main
	 * looper. Worker threads post codes here and all resulting UI work happens in this method.
	 * Every message first closes the progress dialog opened by onStart or beforStart.
	 */
	public Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pdialog.isShowing() && pdialog != null) {
				pdialog.dismiss();
			}
			switch (msg.what) {

			case MESSAGE_REQUEST_SUCCESS: {
				Toast.makeText(TaxiInfoActivity.this, "提交成功", 900).show();
				break;
			}
			case MESSAGE_REQUEST_FAILED:
				if (failReson != null) {
					Toast.makeText(TaxiInfoActivity.this, failReson, 900).show();
				} else {
					Toast.makeText(TaxiInfoActivity.this, "网络繁忙，请稍后再试", 900).show();
				}
				break;
			case MESSAGE_GEOCODE_FAILED:
				Toast.makeText(TaxiInfoActivity.this, "获取失败", 900).show();
				break;
			// Stops the immediate-call polling service whatever the call mode; scheduled polling
			// is left running.
			case MESSAGE_REQUEST_NOCAR:
				Toast.makeText(TaxiInfoActivity.this, R.string.nocar, 900).show();
				Intent stopIntent = new Intent(context, RealTimeCallSearchRequestService.class);
				stopService(stopIntent);
				break;
			case MESSAGE_UNKNOW_STATUS: {
				Toast.makeText(context, "网络繁忙 稍后再试", 900).show();
				cancelService();
				break;
			}

			// The trial was granted, so the name/phone dialog opens and its confirm button places
			// an immediate call.
			case MESSAGE_CANTRY_YES:
				createInputDialog();
				break;
			case MESSAGE_CANTRY_NO:
				if (cantryResult != null) {
					Toast.makeText(context, cantryResult, 500).show();
				} else {
					Toast.makeText(context, "网络繁忙，请稍后再试", 500).show();
				}
			break;
	
			// Server status "0": shows the recharge dialog with the server's reason instead of a
			// toast.
			case MESSAGE_INFO_RECHARGE:
				initDialog(failReson);
			break;
			}

		}
	};

	String calltimes = SharedPreUtil.getStringValue(context, "callTimes", "");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxi_info);
		initialUI();
		initData();
		mCustomTaxiManager = new CustomTaxiManager(this);
		// Keeps the soft keyboard closed when the screen opens, even though it starts with
		// editable fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		initData();
		// Cleared so that a later broadcast can open the waiting screen again; goWattingActivity
		// sets it.
		isFinished = false;
		registerBoradcastReceiver();
		if (GetAccount.getAccount().getLogin()) {
			editUserInfo.setVisibility(View.VISIBLE);
			mName = GetAccount.getAccount().getLastName();
			tev_name.setText(GetAccount.getAccount().getLastName() + " - " + GetAccount.getAccount().getUid());
			mPhone = GetAccount.getAccount().getUid();
			mPsw=CrashApplication.getInstance().getPsw();
			mUserSession=CrashApplication.getInstance().getUserSession();
		} else {
			editUserInfo.setVisibility(View.GONE);
			tev_name.setText("您尚未登录");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with registerBoradcastReceiver in onResume, so the receiver is registered only
		// while the screen is in the foreground.
		unregisterReceiver(mBroadcastReceiver);
	}

	@SuppressLint("SimpleDateFormat")
	public void initialUI() {
	super.initialUI();
		tev_name = (TextView) findViewById(R.id.tev_name);
		editUserInfo = (ImageView) findViewById(R.id.edit_userinfo);
		editUserInfo.setOnClickListener(this);
		 if(!GetAccount.getAccount().getLogin()){
         	 editUserInfo.setVisibility(View.GONE);
         	 tev_name.setText("您尚未登录");
         }
		
		
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radiobutton_1 = (RadioButton) findViewById(R.id.radio_realtime);
		radiobutton_2 = (RadioButton) findViewById(R.id.radio_schedule);

		layout_realtime = (LinearLayout) findViewById(R.id.layout_realtime);
		layout_schedule = (LinearLayout) findViewById(R.id.layout_schedule);

		// 实时
		layout_schedule.setVisibility(View.GONE);
		tev_startTaxiTab = (EditText) findViewById(R.id.edv_startTaxiTab);
		edt_note1 = (EditText) findViewById(R.id.edt_note1);
		btn_realtime_ok = (Button) findViewById(R.id.btn_realtime_ok);
		tev_realtime_count = (TextView) findViewById(R.id.tev_realtime_count);
		cb_saveComm = (CheckBox) findViewById(R.id.radio_set);
		cb_saveCommSch = (CheckBox) findViewById(R.id.radio_schedu_start);
		tv_realtime_payamount = (TextView) this.findViewById(R.id.tv_realtime_payamount);

		// 定时
		edt_startPlace = (EditText) findViewById(R.id.edv_startPlace);
		edt_endPlace = (EditText) findViewById(R.id.edv_endPlace);
		tev_schedule_time = (TextView) findViewById(R.id.tev_schedule_time);
		edt_note2 = (EditText) findViewById(R.id.edt_note2);
		edt_time_remind = (EditText) findViewById(R.id.edt_time_remind);
		// Digit-only input, so the Integer.valueOf checks on submit receive digits or the "0"
		// default.
		edt_time_remind.setInputType(InputType.TYPE_CLASS_NUMBER);// 限制只能输入数字
		btn_schedule_ok = (Button) findViewById(R.id.btn_schedule_ok);
		tev_schedule_count = (TextView) findViewById(R.id.tev_schedule_count);
		tv_schedule_payamount = (TextView) this.findViewById(R.id.tv_schedule_payamount);
		radioGroup.setOnCheckedChangeListener(onCheckChange);
		// Built once and reused; CallTaxiRequest.onStart and getCanTry.beforStart show it, and
		// MyHandler dismisses it.
		pdialog = DialogUtils.buildProgressDialog(this, "请求中...");

		edt_startPlace.setOnClickListener(this);
		tev_startTaxiTab.setOnClickListener(this);
		btn_realtime_ok.setOnClickListener(this);
		btn_schedule_ok.setOnClickListener(this);
		edt_note1.addTextChangedListener(realtime_count);
		edt_note2.addTextChangedListener(schedule_count);

		dateButton = (ImageView) findViewById(R.id.set_date);

		realtimeStart = (ImageView) findViewById(R.id.img_startTaxiTab);
		startPlaceToMap = (ImageView) findViewById(R.id.img_startPlace);
		endPlaceToMap = (ImageView) findViewById(R.id.img_endPlace);

		dateButton.setOnClickListener(this);
		realtimeStart.setOnClickListener(this);
		startPlaceToMap.setOnClickListener(this);
		endPlaceToMap.setOnClickListener(this);
		// Minute-precision pattern shared by the schedule label, the submit-time window checks and
		// the reservation expiry check in setSchedule.
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
	
	
	/**
	 * Picks the pickup source by precedence: a non-empty startplace string, then the free bundle,
	 * then CustomTaxiStation, then comtaxi, then model_add. The first match supplies lat, lon and
	 * both start fields.
	 */
	public void initData() {
		Intent intent = getIntent();
		Bundle free = getIntent().getBundleExtra("free");
		mCustomTaxiStation = (CustomTaxiStation) intent.getSerializableExtra("CustomTaxiStation");
		CommPoi comTaxi = (CommPoi) intent.getSerializableExtra("comtaxi");
		AddressInfo add = (AddressInfo) intent.getSerializableExtra("model_add");
		String start = intent.getStringExtra("startplace");
		// This branch forces schedule mode and reads coordinates from the CustomTaxiStation extra
		// without a null check, so both extras must arrive together.
		if (start != null && !start.equals("")) {
			radiobutton_2.setChecked(true);
			type = 1002;
			lat = mCustomTaxiStation.getLat();
			lon = mCustomTaxiStation.getLon();
			layout_realtime.setVisibility(View.GONE);
			layout_schedule.setVisibility(View.VISIBLE);
			tev_startTaxiTab.setText(start);
			edt_startPlace.setText(start);
			edt_endPlace.setText(intent.getStringExtra("endplace"));
		} else if (free != null) {
			lat = free.getDouble("lat");
			lon = free.getDouble("lon");
			tev_startTaxiTab.setText(free.getString("name"));
			edt_startPlace.setText(free.getString("name"));
		} else if (mCustomTaxiStation != null) {
			lat = mCustomTaxiStation.getLat();
			lon = mCustomTaxiStation.getLon();
			tev_startTaxiTab.setText(mCustomTaxiStation.getName());
			edt_startPlace.setText(mCustomTaxiStation.getName());
		} else if (comTaxi != null) {
			lat = comTaxi.getLat();
			lon = comTaxi.getLon();
			tev_startTaxiTab.setText(comTaxi.getName());
			edt_startPlace.setText(comTaxi.getName());
		} else if (add != null) {
			// AddressInfo holds coordinates as text; Double.valueOf throws NumberFormatException
			// on non-numeric values.
			lat = Double.valueOf(add.getLat());
			lon = Double.valueOf(add.getLon());
			tev_startTaxiTab.setText(add.getName());
			edt_startPlace.setText(add.getName());
		}

		if (GetAccount.getAccount().getLastName() != null) {
			mName = GetAccount.getAccount().getLastName();
			mPhone = GetAccount.getAccount().getUid();
			tev_name.setText(mName + " - " + mPhone);
		}
		// An explicit type extra overrides the mode. 1002 goes through setSchedule, so an
		// unexpired reservation can still force immediate mode; -1 means the extra is absent.
		int temptype = getIntent().getIntExtra("type", -1);
		if (temptype != -1) {
			if (temptype == 1001) {
				type = temptype;
				layout_realtime.setVisibility(View.VISIBLE);
				layout_schedule.setVisibility(View.GONE);
			} else if (temptype == 1002) {
				setSchedule();
			}
		}

		// Defaults the schedule to now plus 70 minutes (4,200,000 ms). For example, at 10:00 the
		// label shows 11:10, which lies inside the 1 to 48 hour window checked on submit, with
		// margin for minute truncation.
		dateAndTime.setTimeInMillis(System.currentTimeMillis() + 70 * 60 * 1000);
		tev_schedule_time.setText(format.format(dateAndTime.getTime()));
		// Exact equality, so an intent carrying any additional flag does not open the dialog.
		if (intent.getFlags() == 12289) {
			createInputDialog();
		}
		initPrice();
	}

	/**
	 * Shows the per-call fee hints only for logged-in users. getPrice runs synchronously in the
	 * calling thread, and if it yields null the labels are left as they were.
	 */
	private void initPrice() {
		if (GetAccount.getAccount().getLogin()) {
			getPrice();
			if (price != null) {
				/*
				 * 实时电召信息费
				 */
				Float realtime = price.getRealtimePrice();
				// A zero fee hides the hint rather than showing a fee of 0.
				if (realtime != 0) {
					tv_realtime_payamount.setText("温馨提示：实时电召信息费为" + realtime + "元/次");
				} else {
					tv_realtime_payamount.setVisibility(View.GONE);
				}
				/*
				 * 预约电召信息费
				 */
				Float schedule = price.getSchedulePrice();
				if (schedule != 0) {
					tv_schedule_payamount.setText("温馨提示：预约电召信息费为" + schedule + "元/次");
				} else {
					tv_schedule_payamount.setVisibility(View.GONE);
				}
			}
		} else {
			tv_realtime_payamount.setVisibility(View.GONE);
			tv_schedule_payamount.setVisibility(View.GONE);
		}
	}

	/**
	 * Last result of getCallPrice; initPrice reads it only after a non-null check.
	 */
	CallPrice price;

	private void getPrice() {
		// Credentials come from the application instance, not from the mName and mPhone fields.
		String userSession = CrashApplication.getInstance().getUserSession();
		String uid = CrashApplication.getInstance().getAccount().getUid();
		String password = CrashApplication.getInstance().getAccount().getUserPsw();
		price = TaxiApiConnection.getCallPrice(userSession, uid, password);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.edit_userinfo:
			CrashApplication.getInstance().setModify(false);
			Intent intent = new Intent();
			intent.setClass(this, AccountUserInfoActivity.class);
			// Activity.RESULT_OK is -1, and a negative request code means no result is delivered
			// back to this activity.
			startActivityForResult(intent, Activity.RESULT_OK);
			break;

		case R.id.img_startTaxiTab:
			// Leaves for HomeActivity and finishes this screen, so the form contents are not kept.
			Intent intenttab = new Intent(context, HomeActivity.class);
			startActivity(intenttab);
			finish();
			break;
		case R.id.btn_realtime_ok:
			// 实时电召提交请求
			if (isCanCall()) {
				if (mName != null && !mName.equals("")) {
					if (mPhone != null && !mPhone.equals("")) {

						if (tev_startTaxiTab.getText().toString().length() == 0) {
							Toast.makeText(context, "召车点不能为空", 500).show();
						} else if (tev_startTaxiTab.getText().toString().length() > 21) {
							Toast.makeText(context, "位置信息不能超过21个字", 500).show();
						} else if (edt_note1.getText().toString().length() > 16) {
							Toast.makeText(context, "备注不能超过16个字", 500).show();
						} else {
							address = tev_startTaxiTab.getText().toString();
							// The address is stored in preferences before the request starts, so
							// it is saved even if the call fails; commit writes synchronously.
							editor.putString("last_call_address", address);
							editor.commit();
							// onStart, not start, is used so the progress dialog is shown;
							// MyHandler later dismisses it.
							new CallTaxiRequest(lat, lon, mPhone, mName).onStart();

							// Saving the common address runs as a separate thread whose outcome is
							// ignored, so it neither waits on nor affects the call.
							if (cb_saveComm.isChecked()==true) {
								new AddcommPoiRequest(mPhone, lat, lon, address).start();
							}
						}

					} else {
						Toast.makeText(context, "请输入手机号", 900).show();
					}
				} else {
					Toast.makeText(context, "请输入姓名", 900).show();
				}
			}
			break;
		case R.id.img_startPlace:
			Intent intentstart = new Intent(this, HomeActivity.class);
			intentstart.setFlags(4);
			intentstart.putExtra("endplace", edt_endPlace.getText().toString());
			startActivity(intentstart);
			break;
		case R.id.img_endPlace:
			Intent endIntentTab = new Intent(this, HomeActivity.class);
			// Sends the current pickup as a CustomTaxiStation with id -1 plus its text; initData's
			// first branch expects exactly this startplace and CustomTaxiStation pair when it is
			// launched with them.
			endIntentTab.putExtra("latlon", new CustomTaxiStation(-1, lat, lon, edt_startPlace.getText().toString()));
			endIntentTab.setFlags(3);
			endIntentTab.putExtra("startplace", edt_startPlace.getText().toString());
			startActivity(endIntentTab);
		break;
	case R.id.set_date:
		// The date picker starts from dateAndTime, and dateSetListener then opens the time picker.
		new DatePickerDialog(context, dateSetListener,

				dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),

				dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
		break;
	case R.id.btn_schedule_ok:// 预约提交请求
		if (isCanCall()) {
			// toString never returns null, so this test only requires a non-empty destination.
			if (edt_endPlace.getText().toString() != null && !edt_endPlace.getText().toString().equals("")) {
				String name = tev_name.getText().toString();
				// isCanCall has already required login, so the label holds the "name - uid" form
				// written by onResume or initData, and the split yields two parts.
				String[] phonenames = name.split(" - ");
				String phone = phonenames[1];
				String username = phonenames[0];
				if (username != null && !username.equals("") && phone != null && !phone.equals("")) {
					// The current time is formatted and parsed back so both times are truncated to
					// the minute before comparing.
					submitTime = format.format(new Date());
					schedule_time = tev_schedule_time.getText().toString();

					try {
						Date d1 = format.parse(submitTime);
						Date d2 = format.parse(schedule_time);
						// The gap must be at least 3,600,000 ms (1 hour) and at most 2,879 ×
						// 60,000 ms (47 h 59 min). Submitting at 10:00, 10:59 is rejected and
						// 11:00 accepted; two days later 09:59 is accepted and 10:00 rejected.
						if ((d2.getTime() - d1.getTime()) < 60 * 60 * 1000
								|| (d2.getTime() - d1.getTime()) > (48 * 60 - 1) * 60 * 1000) {
							Toast.makeText(context, "预约时间必须在1小时之后到48小时之内", 500).show();
							// Leaves the switch, so nothing is submitted.
							break;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

					
					// Accepted reminders are 1 to 60 minutes; an empty field becomes "0" and is
					// rejected by the second check.
					remindTime = edt_time_remind.length() == 0 ? "0" : edt_time_remind.getText().toString();
					if (Integer.valueOf(remindTime) > 60) {
						Toast.makeText(context, "提醒时间最多为60分钟", 500).show();
					} else if (Integer.valueOf(remindTime) == 0) {
						Toast.makeText(context, "提醒时间不能为0分钟", 500).show();
					} else {
						startPlace = edt_startPlace.getText().toString();
						endPlace = edt_endPlace.getText().toString();
						int i = startPlace.length() + endPlace.length();
					 if (startPlace.length() == 0) {
							Toast.makeText(context, "起点不能为空", 500).show();
						} else if(edt_note2.getText().length()>16)
						{
							Toast.makeText(context, "备注不能超过16个字", 500).show();	
						}else {
		
							// The scheduled request uses the phone and name parsed from the label,
							// while the address save below uses mPhone.
							new CallTaxiRequest(phone, username, schedule_time, lat, lon,
									startPlace, endPlace, remindTime).onStart();
							//判断是否保存常用地址
							if (cb_saveCommSch.isChecked()==true) {
								new AddcommPoiRequest(mPhone, lat, lon, startPlace).start();
								}
						}
					}

				} else {
					Toast.makeText(context, "请输入手机号及姓名", 900).show();
				}
			} else {

				ToastUtil.showToast(context, R.string.inputtoaddress);

			}
		}
		break;
		
	}
}

/**
 * Same flow as the immediate-call button branch, but it checks only the 21-character pickup limit,
 * not an empty pickup or the note length.
 */
protected void realtime() {
// 实时电召提交请求
if (isCanCall()) {
	if (mName != null && !mName.equals("")) {
		if (mPhone != null && !mPhone.equals("")) {

			if (tev_startTaxiTab.getText().toString().length() > 21) {
				Toast.makeText(context, "位置信息不能超过21个字", 500).show();
			} else {
				address = tev_startTaxiTab.getText().toString();
				editor.putString("last_call_address", address);
				editor.commit();
				new CallTaxiRequest(lat, lon, mPhone, mName).onStart();

				if (cb_saveComm.isChecked()==true) {
					new AddcommPoiRequest(mPhone, lat, lon, address).start();
				}
			}

		} else {
			Toast.makeText(context, "请输入手机号", 900).show();
		}
	} else {
		Toast.makeText(context, "请输入姓名", 900).show();
	}
}
}

/**
 * Differs from the button branch: the lower bound is 30 minutes, a zero reminder is allowed, there
 * is no empty-start check, and start plus end are limited to 14 characters combined.
 */
protected void schedule() {
// 预约提交请求
if (isCanCall()) {
	if (edt_endPlace.getText().toString() != null && !edt_endPlace.getText().toString().equals("")) {
		String name = tev_name.getText().toString();
		String[] phonenames = name.split(" - ");
		String phone = phonenames[1];
		String username = phonenames[0];
		if (username != null && !username.equals("") && phone != null && !phone.equals("")) {
			submitTime = format.format(new Date());
			schedule_time = tev_schedule_time.getText().toString();

			try {
				Date d1 = format.parse(submitTime);
				Date d2 = format.parse(schedule_time);
				// 30 × 60 × 1000 = 1,800,000 ms; submitting at 10:00, 10:29 is rejected and 10:30
				// accepted.
				if ((d2.getTime() - d1.getTime()) < 30 * 60 * 1000
						|| (d2.getTime() - d1.getTime()) > (48 * 60 - 1) * 60 * 1000) {
					Toast.makeText(context, "预约时间必须在30分钟之后到48小时之内", 500).show();
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			remindTime = edt_time_remind.length() == 0 ? "0" : edt_time_remind.getText().toString();
			if (Integer.valueOf(remindTime) > 60) {
				Toast.makeText(context, "提醒时间最多为60分钟", 500).show();
			} else {
				startPlace = edt_startPlace.getText().toString();
				endPlace = edt_endPlace.getText().toString();
				int j = startPlace.length() + endPlace.length();
				// For example, an 8-character start and a 7-character end give 15, which is
				// rejected.
				if (j > 14) {
					Toast.makeText(context, "起点和终点长度不能超过14个字", 500).show();
				} else {
					new CallTaxiRequest(phone, username, schedule_time, lat, lon,
							startPlace, endPlace, remindTime).onStart();
					//判断是否保存常用地址
					if (cb_saveCommSch.isChecked()==true ) {
						new AddcommPoiRequest(mPhone, lat, lon, startPlace).start();
						}
				}

			}
		} else {
			Toast.makeText(context, "请输入手机号及姓名", 900).show();
		}
	} else {
		ToastUtil.showToast(context, R.string.inputtoaddress);
	}
}
}

	/**
	 * 输入姓名和手机号后发起实时电召
	 */
	private void createInputDialog() {
	// Reached from the trial grant and from the launch flag check in initData. The phone must pass
	// StringUtils.isPhoneNumber and the name StringUtils.isChiness before mName and mPhone are
	// replaced and an immediate call starts.
	final Dialog dialog = new Dialog(context, R.style.THeme_Dialog_NoFrame);
	dialog.setContentView(R.layout.inputuerinfo);
	((TextView) dialog.findViewById(R.id.dialog_com_title)).setText("编辑信息");
	final EditText editname = (EditText) dialog.findViewById(R.id.editname);
	final EditText edit = (EditText) dialog.findViewById(R.id.editphone);
	if (mName != null) {
		editname.setText(mName);
		editname.setSelection(mName.length());
	}
	if (mPhone != null) {
		edit.setText(mPhone);
		edit.setSelection(mPhone.length());
	}
	Button sure = (Button) dialog.findViewById(R.id.btn_sure);
	Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
	sure.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = edit.getText().toString();
			String name = editname.getText().toString();
			if (!StringUtils.isPhoneNumber(phone)) {
				Toast.makeText(context, "请输入正确的手机号", 900).show();
			} else if (name != null && !name.equals("")) {
				if (!StringUtils.isChiness(name)) {
					Toast.makeText(context, "请输入中文", 900).show();
				} else {
					// Set before the thread starts, because run reads address for immediate calls.
					address = tev_startTaxiTab.getText().toString();
					mPhone = phone;
					mName = name;
					tev_name.setText(mName + " - " + mPhone);
					// The four-argument constructor sets type to 1001, so this always places an
					// immediate call whatever the selected tab.
					new CallTaxiRequest(lat, lon, mPhone, mName).onStart();
					dialog.dismiss();
				}
			} else {
				Toast.makeText(context, "请输入姓名", 900).show();
			}
		}
	});
	cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	});
	dialog.show();
}

/**
 * 选择预约日期和时间
 */

DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
	// dateAndTime keeps the new date even if the time dialog is then cancelled; the label changes
	// only through updateLabel after a time is chosen.
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		dateAndTime.set(Calendar.YEAR, year);
		dateAndTime.set(Calendar.MONTH, monthOfYear);
		dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		new TimePickerDialog(context, timeSetListener, dateAndTime.get(Calendar.HOUR_OF_DAY),
				dateAndTime.get(Calendar.MINUTE), true).show();
	}
};
TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		dateAndTime.set(Calendar.MINUTE, minute);
		updateLabel();
	}
};

	/**
	 * Set by goWattingActivity and cleared in onResume, so repeated success broadcasts do not open
	 * the waiting screen twice.
	 */
	private boolean isFinished = false;

RadioGroup.OnCheckedChangeListener onCheckChange = new RadioGroup.OnCheckedChangeListener() {
	@SuppressWarnings("deprecation")
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The schedule tab goes through setSchedule, which may refuse the switch and re-check the
		// immediate tab.
		switch (checkedId) {
		case R.id.radio_realtime:
			type = 1001;
			layout_realtime.setVisibility(View.VISIBLE);
			layout_schedule.setVisibility(View.GONE);
			break;
		case R.id.radio_schedule:
			setSchedule();
			break;
		}

	}
};
	private TextWatcher realtime_count = new TextWatcher() {

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Remaining characters are 16 minus the length: 10 characters shows 6 left, and 19 shows
		// red text with 3 over. The limit matches the 16-character check on submit.
		if (16 - edt_note1.getText().length() >= 0) {
			tev_realtime_count.setTextColor(getResources().getColor(R.color.font_color));
			tev_realtime_count.setText("(剩余" + (16 - edt_note1.getText().length()) + "字)");
		} else {
			tev_realtime_count.setTextColor(Color.RED);
			tev_realtime_count.setText("(超出" + (edt_note1.getText().length() - 16) + "字)");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
};

private TextWatcher schedule_count = new TextWatcher() {
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Same 16-character counter for the schedule note, matching the schedule submit check.
		if (16 - edt_note2.getText().length() >= 0) {
			tev_schedule_count.setTextColor(getResources().getColor(R.color.font_color));
			tev_schedule_count.setText("(剩余" + (16 - edt_note2.getText().length()) + "字)");
		} else {
			tev_schedule_count.setTextColor(Color.RED);
			tev_schedule_count.setText("(超出" + (edt_note2.getText().length() - 16) + "字)");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
};
	private void updateLabel() {
	// Writes the picked date and time in the shared minute format that the submit check parses
	// back.
	tev_schedule_time.setText(format.format(dateAndTime.getTime()));

}

	/**
	 * 发起请求
	 */
	private class CallTaxiRequest extends Thread {
	private double lat, lon;
	private String phone, name, time, from, to, remindTime;

	/**
	 * 实时打车提交
	 */

	public CallTaxiRequest(double lat, double lon, String phone, String name) {
		super();
		// Coordinates go through the Utils conversion before sending, unlike the values given to
		// AddcommPoiRequest.
		this.lat = Utils.CorrectLatFromGoogleToGps((lat));
		this.lon = Utils.CorrectLonFromGoogleToGps(lon);

		type = 1001;

	}

	/**
	 * 预约打车提交
	 */
	public CallTaxiRequest(String phone, String name, String time, double lat,
			double lon, String from, String to, String reminTime) {
		super();
		this.lat = Utils.CorrectLatFromGoogleToGps(lat);
		this.lon = Utils.CorrectLonFromGoogleToGps(lon);
		this.phone = phone;
		this.name = name;
		this.time = time;
		this.from = from;
		this.to = to;
		type = 1002;
		this.remindTime = reminTime;

	}

	/**
	 * Must be called on the main thread, since it shows the progress dialog before starting the
	 * thread.
	 */
	public void onStart() {
		pdialog.show();
		start();
	}

	@Override
	public void run() {
		String latStr = Double.toString(lat);
		String lngStr = Double.toString(lon);

		String[] info = null;
		// The device position from LocationUtils is sent as index 0 and index 1 alongside the
		// pickup.
		double[] location = LocationUtils.getGpsInfoForDouble(TaxiInfoActivity.this);
		if (type == 1001) {
			info = TaxiApiConnection.realTimeCallRequest(mUserSession, latStr, lngStr, address, mPhone, mName,
					location[0], location[1], mPsw);
		} else if (type == 1002) {
			info = TaxiApiConnection.ScheduleCallRequest(mUserSession, phone, mPsw, name, time, lat, lon, from, to,
					remindTime, location[0], location[1]);
		}

		// Response layout: [0] status ("ok", "0" or other), [1] request id, [2] sub-status, [3]
		// message. A non-null [3] is required before any status is read.
		if (info != null && info[3] != null) {
			if (info[0].equals("ok")) {
				requestId = info[1];
				// Sub-status "0" hands the id to the polling service for the mode, "1" goes
				// straight to the waiting screen, and "4" reports no car.
				if (info[2].equals("0")) {
					if (info[1] != null) {
						Intent toService = new Intent();
						toService.putExtra("id", requestId);
						if (type == 1001) {
							toService.setClass(TaxiInfoActivity.this, RealTimeCallSearchRequestService.class);
						} else if (type == 1002) {
							toService.setClass(TaxiInfoActivity.this, SchduleCallSearchRequestService.class);
						}

						startService(toService);

					}

				} else if (info[2].equals("1")) {
					// Called from this worker thread; the success toast itself reaches the UI
					// through MyHandler.
					goWattingActivity();
				} else if (info[2].equals("4")) {
					MyHandler.sendEmptyMessage(MESSAGE_REQUEST_NOCAR);
				}

			} else if ((info[0].equals("0"))) {
				if (info[3] != null) {
					failReson = info[3];
					MyHandler.sendEmptyMessage(MESSAGE_INFO_RECHARGE);
				}
			} else {
				if (info[3] != null) {
					failReson = info[3];
				}
				MyHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
			}
		} else {
			if (info != null && info[3] != null) {
				failReson = info[3];
			}
			MyHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
		}

	}

}
	/**
	 * 添加常用地址
	 */
	class AddcommPoiRequest extends Thread {

	private String uid;
	private double lat, lon;
	private String name;

	public AddcommPoiRequest(String uid, double lat, double lon, String name) {
		super();
		this.uid = uid;
		this.lat = lat;
		this.lon = lon;
		this.name = name;
	}

	public void run() {
		TaxiApiConnection.addCommPoi(uid, lat, lon, name);
		
	}
}

	/**
	 * 切换到电召过程界面
	 */
	private void goWattingActivity() {
	// Opens TaxiWaittingActivity with the current type and requestId, then finishes this screen;
	// isFinished blocks later receiver calls. It is invoked from the worker thread and from the
	// receiver.
	MyHandler.sendEmptyMessage(MESSAGE_REQUEST_SUCCESS);
	Intent intent = new Intent();
	intent.setClass(this, TaxiWaittingActivity.class);
	intent.putExtra("type", type);
	intent.putExtra("id", requestId);
	startActivity(intent);
	isFinished = true;
	finish();
}

	@SuppressWarnings("deprecation")
	private void setSchedule() {
	// Logged-in users must wait for GetAccount's reservation check; if a reservation exists with a
	// time still ahead, the switch is refused. Logged-out users may open the form, and isCanCall
	// then blocks the submission.
	if (GetAccount.getAccount().getLogin()) {
		if (GetAccount.isFinishedCheckMyMeeting) {// 先判断是初始化完毕
			if (GetAccount.myMeeting == null) {// 没有未完成的预约则允许预约
				type = 1002;
				radiobutton_1.setChecked(false);
				radiobutton_2.setChecked(true);
				layout_realtime.setVisibility(View.GONE);
				layout_schedule.setVisibility(View.VISIBLE);
			} else {
				String schduleTime = GetAccount.myMeeting.getScheduleTime();
				try {
					Date d1 = format.parse(schduleTime);
					Date d2 = new Date();
					// A negative difference means the reservation time is still ahead. For
					// example, a reservation at 15:00 checked at 14:00 gives -3,600,000 and keeps
					// immediate mode.
					if ((d2.getTime() - d1.getTime()) < 0) {
						// Checking the immediate button fires onCheckChange, which sets type 1001
						// and shows the immediate layout.
						radiobutton_1.setChecked(true);
						radiobutton_2.setChecked(false);
						Toast.makeText(context, "您有一条未到期的预约召车", Toast.LENGTH_SHORT).show();
					} else {
						type = 1002;
						layout_realtime.setVisibility(View.GONE);
						layout_schedule.setVisibility(View.VISIBLE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else {// 未初始化完 直接让用户点实时
			radiobutton_1.setChecked(true);
			Toast.makeText(context, "正在初始化 请稍后", Toast.LENGTH_SHORT).show();
		}
	} else {// 未登录
		type = 1002;
		radiobutton_1.setChecked(false);
		radiobutton_2.setChecked(true);
		layout_realtime.setVisibility(View.GONE);
		layout_schedule.setVisibility(View.VISIBLE);
	}

}

	/**
	 * Maps service broadcasts to outcomes: result_1 or a Taxi status "1" opens the waiting screen,
	 * status "4" reports no car, and anything else, including request_fail, stops polling with a
	 * busy message.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("realTimeSearch_result_1")) {
			if (!isFinished) {
				goWattingActivity();
			}
		} else if (action.equals("realTimeSearch_result_4")) {
			MyHandler.sendEmptyMessage(MESSAGE_REQUEST_NOCAR);
		} else if (action.equals("schdule_request")) {
			Taxi taxi = (Taxi) intent.getSerializableExtra("model_taxi");
			if (taxi.getStatus().equals("1") && !isFinished) {
				goWattingActivity();
			} else if (taxi.getStatus().equals("4")) {
				MyHandler.sendEmptyMessage(MESSAGE_REQUEST_NOCAR);
			} else {
				MyHandler.sendEmptyMessage(MESSAGE_UNKNOW_STATUS);
			}
		} else if (action.equals("request_fail")) {
			MyHandler.sendEmptyMessage(MESSAGE_UNKNOW_STATUS);
		}
	}
};

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		// Must list every action handled in onReceive; registered in onResume and removed in
		// onPause.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("realTimeSearch_result_1");
		myIntentFilter.addAction("realTimeSearch_result_4");
		myIntentFilter.addAction("schdule_request");
		myIntentFilter.addAction("request_fail");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void cancelService() {
		// Stops only the immediate-call polling service.
		Intent intent = new Intent(context, RealTimeCallSearchRequestService.class);
		stopService(intent);
	}

	private boolean isCanCall() {
	// Logged-out users get the login choice dialog and are refused. Logged-in users are refused
	// only for an immediate call while GetAccount.isRealTimeCalling is set, so scheduled calls
	// pass.
	boolean isAllowCall = true;
	if (GetAccount.getAccount().getLogin()) {
		if (type == 1001 && GetAccount.isRealTimeCalling) {
			Toast.makeText(context, "您有尚未完成的召车", 500).show();
			isAllowCall = false;
		}
	} else {
		showUnLoginDialog();
		isAllowCall = false;
	}
	return isAllowCall;

}

	private void initDialog(final String failReson) {
	// Shows the server's reason with a recharge option. The recharge button opens AccountRechage
	// but leaves the dialog open; skip sets isShowDialog and closes it.
	final Dialog dialog = new Dialog(context, R.style.THeme_Dialog_NoFrame);
	dialog.setContentView(R.layout.recharge_dialog);
	dialog.setCanceledOnTouchOutside(true);
	
	TextView title = (TextView) dialog.findViewById(R.id.dialog_com_title);
	TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
	title.setText("提示");
	textView1.setText(failReson);
	isShowDialog=false;
	
	Button btn_recharge = (Button) dialog.findViewById(R.id.btn_recharge);
	Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
	btn_recharge.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			isShowDialog=false;
			Intent intent = new Intent(TaxiInfoActivity.this, AccountRechage.class);
			startActivity(intent);
		}
	});
	btn_skip.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			isShowDialog=true;
			dialog.dismiss();
		}
	});
	dialog.show();

}

	private void showUnLoginDialog() {
	// Offers login, registration, a trial call and dialing a number. The trial option is hidden in
	// schedule mode, and the dialog closes after any choice.
	final Dialog dialog = new Dialog(context, R.style.THeme_Dialog_NoFrame);
	dialog.setContentView(R.layout.nologin_dialog);
	dialog.setCanceledOnTouchOutside(true);
	RadioGroup rgp = (RadioGroup) dialog.findViewById(R.id.rgp_nologin);
	RadioButton tryBtn = (RadioButton) dialog.findViewById(R.id.checked_btn_unres);
	if (type == 1002) {
		tryBtn.setVisibility(View.GONE);
	}
	rgp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.checked_btn_login:
				startActivity(new Intent(context, AccountLoginActivity.class));
				break;
			case R.id.checked_btn_res:
				startActivity(new Intent(context, AccountRegistrationActivity.class));
					
				break;
			case R.id.checked_btn_unres:
				// The trial request identifies the device by the first element returned by
				// Utils.getDeviceId.
				String[] mac = Utils.getDeviceId(context);
				getCanTry canTry = new getCanTry(mac[0]);
				canTry.beforStart();
				break;
			case R.id.checked_btn_tel:
				Uri uri = Uri.parse("tel:5550100");
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
				break;

			}
			dialog.dismiss();

		}
	});
	dialog.show();
}

	/**
	 * Asks the server whether this device may place a trial call. "ok" posts MESSAGE_CANTRY_YES;
	 * otherwise the server's message in result[1], if any, goes into cantryResult for the toast.
	 */
	class getCanTry extends Thread {
		String mac = "";

		public getCanTry(String uid) {
			mac = uid;
		}

		/**
		 * Shows the progress dialog on the main thread before starting; MyHandler closes it when
		 * either outcome is posted.
		 */
		public void beforStart() {
			pdialog.show();
			start();
		}

		public void run() {
			String[] result = TaxiApiConnection.canTry(mac);
			if (result != null && result[0].equals("ok")) {
				MyHandler.sendEmptyMessage(MESSAGE_CANTRY_YES);

			} else {
				if (result != null && result[1] != null) {
					cantryResult = result[1];
				}
				MyHandler.sendEmptyMessage(MESSAGE_CANTRY_NO);
			}
		}
	}
}
