/*
 * Shows the waiting screen after a real-time taxi call and follows the call until the meter is
 * down or the user gives up. onCreate fills the taxi details from the Taxi in the starting intent
 * and registers a receiver for four actions. The receiver stores the newest Taxi and order id and
 * passes a message code to myhander, which updates the status text and stops
 * RealTimeCallSearchRequestService when the meter is down or after twenty minutes of waiting. The
 * first in-transit report also starts a four-second countdown that ends by calling the taxi's SIM
 * number. When the user comes back from that call, onResume opens a confirm dialog, and its answer
 * is sent through TaxiApiConnection.accept on a background thread.
 */
package com.galbetra.app.taxi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.RealTimeCallSearchRequestService;
import com.galbetra.app.taxi.model.Taxi;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于等待实时叫车的界面
 */
public class TaxiRealtimeCallActivity extends BaseActivity implements
        View.OnClickListener {
    private Button btn_cancel_taxi, btn_not_get_call;
    private TextView tev_user, tev_taxi_company, tev_taxi_number,
            tev_taxi_status, tev_taxi_position, tev_taxi_place,goto_map;
    private LinearLayout size,remider;
    /**
     * Static, so it outlives this activity and is replaced by every result broadcast; the call
     * step, setTaxiInfo and the map screen all read whatever was stored last.
     */
    private static Taxi taxi;
    private SharedPreferences sharedp;
    private TextView tell;
    private String began, end;
    private ProgressBar pdialog;
    /**
     * Set to true only on the countdown's last step, just before the call is started; onResume
     * uses it to show the confirm dialog once, and Dialog() clears it.
     */
    private boolean isCall = false;
    private ImageView img_ecard;
    private SharedPreferences.Editor editor;
    String uid, userSession, password,acceptInfo;
    private String orderId;
    private CountDownTimer countdown;
    int i = 1;
    private int count = 5;

    /**
     * Codes sent from the receiver to myhander; the values only need to differ from one another.
     */
    private static final int MESSAGE_REQUEST_SUCCESS_2 = 1;
    private static final int MESSAGE_REQUEST_SUCCESS_4 = 4;
    private static final int MESSAGE_REQUEST_FAILED = 2;
    private static final int MESSAGE_REQUEST_NOCAR = 5;
    private String id;
    /**
     * Static, so it stays set across instances in the process; nothing in this class sets it back
     * to false, so the twenty-minute dialog appears at most once from here.
     */
    public static boolean isShowDialog = false;// 判断是否显示到达的dailog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxi_realtime_call);
        initialUI();
        taxi = (Taxi) getIntent().getSerializableExtra("model_taxi");
        if (taxi != null) {
            setTaxiInfo();
        }
        registerBoradcastReceiver();//广播监听
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The waiting start time is kept as a formatted string, then parsed back for the
        // twenty-minute check, so it has whole-second precision.
        began = sdf.format(new Date());
    }

    /**
     * 注册广播监听
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("realTimeSearch_result_4");
        myIntentFilter.addAction("realTimeSearch_result_2");
        myIntentFilter.addAction("loading");   //加载
        myIntentFilter.addAction("request_fail"); //请求出错
        // 注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver2, myIntentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver2, myIntentFilter);
        }
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver mBroadcastReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while another window has focus, such as the dialer or a
            // dialog, are dropped rather than queued, so the screen only updates on the next
            // broadcast after focus returns.
            if (!TaxiRealtimeCallActivity.this
                    .hasWindowFocus())
                return;
            String action = intent.getAction();
            if (action.equals("realTimeSearch_result_2")) {
                taxi = (Taxi) intent.getSerializableExtra("model_taxi");
                orderId = taxi.getId();
                myhander.sendEmptyMessage(MESSAGE_REQUEST_SUCCESS_2);
            } else if (action
                    .equals("realTimeSearch_result_4")) {
                taxi = (Taxi) intent.getSerializableExtra("model_taxi");
                // A car count of zero means no free car was found: the FAILED message shows a
                // toast and closes the screen, and orderId keeps its old value.
                if (taxi.getCarNums() > 0) {
                    orderId = taxi.getId();
                    myhander.sendEmptyMessage(MESSAGE_REQUEST_SUCCESS_4);
                } else {
                    myhander.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
                }
            } else if (action.equals("loading")) { // 加载进度
                pdialog.setVisibility(View.VISIBLE);
            } else if (action.equals("request_fail")) { // 请求出错
                pdialog.setVisibility(View.GONE);
                Toast.makeText(context, "网络繁忙 稍后再试", Toast.LENGTH_SHORT).show();
            }


        }
    };

    /**
     * Created while the activity is being constructed on the main thread, so messages are handled
     * on the main thread and may touch views. The three flags belong to this handler, so each
     * countdown step runs at most once for each activity, even if several timers are started.
     */
    private Handler myhander = new Handler() {
        public Boolean IsOne = false;
        public Boolean IsTwo = false;
        public Boolean IsThree = false;

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any result message hides the progress bar that a "loading" broadcast made visible.
            if (pdialog != null && pdialog.getVisibility() == View.VISIBLE) {//隐藏加载进度
                pdialog.setVisibility(View.GONE);
            }
            switch (msg.what) {
                case MESSAGE_REQUEST_SUCCESS_2://车辆在途
                    if (!CrashApplication.getInstance().isCalled()) {
                        countdown = new shutdownTimer(4000, 1000).start();//显示拨号界面
                    }
                    setTaxiInfo();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    end = sdf.format(new Date());
                    try {
                        // Integer minutes between start and now, for example 10:00:00 to 10:20:05
                        // is 1,205,000 ms / 60,000 = 20, which triggers the dialog, while 10:19:59
                        // gives 19 and does not.
                        if (((sdf.parse(end).getTime() - sdf.parse(began)
                                .getTime()) / (1000 * 60) >= 20 && !isShowDialog)) {
                            isShowDialog = true;
                            Intent intent = new Intent(context,
                                    RealTimeCallSearchRequestService.class);
                            // Polling stops before the twenty-minute dialog is created, so no
                            // further results arrive while it is open.
                            stopService(intent);
                            new IfTakeTaxiDialog(context, orderId,
                                    taxi.getCarNum());//等待满20分钟时弹出该dialog
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Meter down: the search service is stopped and the called flag is cleared, so a
                // later in-transit report would start a new countdown.
                case MESSAGE_REQUEST_SUCCESS_4://司机已压表
                    tev_taxi_status.setText("车辆状态: 司机已压表 ");
                    Intent intent = new Intent(context,
                            RealTimeCallSearchRequestService.class);
                    stopService(intent);
                    CrashApplication.getInstance().setCalled(false);
                    break;
                case MESSAGE_REQUEST_FAILED://附近无空闲车辆
                    Toast.makeText(TaxiRealtimeCallActivity.this,
                            "抱歉，附近无空闲车辆", 900).show();
                    // No free car, so the waiting screen is closed without stopping the service or
                    // clearing GetAccount.isRealTimeCalling.
                    finish();
                    break;
                default:
                    break;
            }
        }

        // With 4000 ms and 1000 ms ticks, the remaining time is divided by 1000 with integer
        // division, so a tick at 2999 ms counts as second 2. The Is flags keep a step from
        // repeating when two ticks land in the same second.
        class shutdownTimer extends CountDownTimer {
            public shutdownTimer(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            /**
             * Nothing happens at the end, because the call is started on the tick where one second
             * is left.
             */
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished / 1000 == 3) {//界面显示拨打电话的标志
                    if (!IsOne) {
                        IsOne = true;
                        size.setVisibility(View.GONE);
                        tell.setVisibility(View.VISIBLE);
                    }
                }
                else if (millisUntilFinished / 1000 == 2) {//界面消除拨出电话的标志
                    if (!IsTwo) {
                        IsTwo = true;
                        tell.setVisibility(View.GONE);
                        Toast.makeText(context, "拨打电话后请继续查看车辆行驶轨迹和方向", Toast.LENGTH_SHORT).show();
                    }
                }
                else if (millisUntilFinished / 1000 == 1) {
                    if (!IsThree) {
                        IsThree = true;
                        isCall = true;

                        // ACTION_CALL places the call directly, without the dialer's confirmation
                        // step that ACTION_DIAL has at btn_notget.
                        Uri uri = Uri.parse("tel:" + taxi.getSimNum());
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                        // Marks the call as made, so further in-transit reports update the details
                        // without starting another countdown.
                        CrashApplication.getInstance().setCalled(true);
                    }
                }
            }
        }
    };

    /**
     * 设置出租车信息
     */
    private void setTaxiInfo() {
        // 公司名称
        if (taxi.getCompany() != null) {
            // Each field is written only when its source is not null, so a missing value leaves
            // the text that was there before.
            tev_taxi_company.setText(taxi.getCompany().getName());
        }
        // 车牌号码
        if (taxi.getCarNum() != null) {
            tev_taxi_number.setText(taxi.getCarNum());
        }
        //乘车人姓名-手机号码
        if (GetAccount.getAccount().getLastName() != null
                && GetAccount.getAccount().getUid() != null) {
            tev_user.setText(GetAccount.getAccount().getLastName() + " - "
                    + GetAccount.getAccount().getUid());
        } else {
            // When the account lacks a name or uid, the passenger line falls back to the static
            // name and phone kept by TaxiInfoActivity.
            tev_user.setText(TaxiInfoActivity.mName + " - "
                    + TaxiInfoActivity.mPhone);
        }
        //出租车状态：在途
        tev_taxi_status.setText("车辆状态: 在途 ");
        // 当前位置的具体地址
        if (taxi.getLastGps() != null) {
            tev_taxi_position.setText("车辆位置:" + taxi.getLastGps().getAddress());
        }
    }

    @Override
    public void initialUI() {
        super.initialUI();
        // The back view uses this activity's onClick, which starts HomeActivity without finishing
        // this screen.
        back.setOnClickListener(this);
        size = (LinearLayout) findViewById(R.id.size);
        remider = (LinearLayout) findViewById(R.id.remider);
        tell = (TextView) findViewById(R.id.tell);
        tev_user = (TextView) findViewById(R.id.tev_user);
        tev_taxi_company = (TextView) findViewById(R.id.tev_taxi_company);
        tev_taxi_number = (TextView) findViewById(R.id.tev_taxi_number);
        tev_taxi_place = (TextView) findViewById(R.id.tev_taxi_place);//叫车的位置
        tev_taxi_status = (TextView) findViewById(R.id.tev_taxi_status);
        tev_taxi_position = (TextView) findViewById(R.id.tev_taxi_positon);
        btn_cancel_taxi = (Button) findViewById(R.id.btn_cancel);
        btn_not_get_call = (Button) findViewById(R.id.btn_notget);
        btn_not_get_call.setOnClickListener(this);
        pdialog = (ProgressBar) findViewById(R.id.ProgressBar);
        //TextView中显示叫车信息
        String lastCall = preference.getString("last_call_address", "未知");
        tev_taxi_place.setText("召车点：" + lastCall);

        /**
         * 查看车辆行驶方向按钮
         */
        goto_map = (TextView) findViewById(R.id.tev_goto_mapview);
        goto_map.setText(Html
                .fromHtml("<u>查看车辆行驶方向及线路</u>"));
        goto_map.setOnClickListener(this);
        // The map link stays hidden until the user answers the post-call dialog (see Dialog()).
        goto_map.setVisibility(View.GONE);

        sharedp = getSharedPreferences("mypreferences", MODE_PRIVATE);
        editor = sharedp.edit();


        btn_cancel_taxi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                new AlertDialog.Builder(TaxiRealtimeCallActivity.this)
                        .setTitle("温馨提示")
                        .setMessage(
                                "您确定取消本次召车吗？如果确认，您需要在五分钟之后才能进行下一次召车，如果您频繁取消召车，将会影响您的召车信用度.")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // commit writes the cancel time at once, before the service is
                                // stopped and the screen is left for HomeActivity.
                                editor.putLong("last_realtime_taxi_cancel_time",
                                        System.currentTimeMillis()).commit();
                                cancelService();
                                startActivity(new Intent(context, HomeActivity.class));
                                finish();
                            }
                        }).setNegativeButton(R.string.cancle, null).show();
            }
        });
    }

    /**
     * 停止实时叫车搜索服务
     */
    private void cancelService() {
        // The app-wide calling flag is cleared before the service stops; stopService just returns
        // false if the service is not running.
        GetAccount.isRealTimeCalling = false;
        Intent intent = new Intent(this,
                RealTimeCallSearchRequestService.class);
        stopService(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tev_goto_mapview:// 查看车辆行驶方向
                goMapViewActivity();
                break;
            case R.id.btn_notget:// 打开拨号界面
                // ACTION_DIAL only opens the dialer with the number filled in, and the user must
                // press call; the search is stopped and the screen closed right away.
                Uri uri = Uri.parse("tel:5550000");
                Intent intent_sender = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent_sender);
                cancelService();
                finish();
                break;
            case R.id.btn_back: // 返回
                startActivity(new Intent(context, HomeActivity.class));
                break;
            default:
                break;
        }
    }

    public void goMapViewActivity() {
        // The app-wide list is cleared before the map opens, and the taxi stored last is passed as
        // the "model_taxi" extra.
        CrashApplication.getInstance().clearList();
        Intent intent = new Intent(this, MapViewActivity.class);
        intent.putExtra("model_taxi", taxi);
        startActivity(intent);
    }

    protected void onResume() {// 重写onResume()，以便呼叫出后返回时,提醒使用者按下确认按钮或取消按钮
        super.onResume();
        // isCall is true only after the automatic call, so returning from the dialer shows the
        // confirm dialog and swaps the reminder view for the size view.
        if (isCall) {
            remider.setVisibility(View.GONE);
            size.setVisibility(View.VISIBLE);
            Dialog();//显示提醒Dialog
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdown != null) {
            countdown.cancel();
        }
        // Pairs with the registration made in every onCreate, so each destroyed instance
        // unregisters exactly its own receiver.
        unregisterReceiver(mBroadcastReceiver2);
    }

    /**
     * 当自动拨打电话回退到本界面则弹出该Dialog
     */
    private void Dialog() {
        // Cleared first, so a later onResume does not show this dialog again.
        isCall = false;
        final Dialog dialog = new Dialog(context,R.style.THeme_Dialog_NoFrame);
        dialog.setContentView(R.layout.taxicall_dialog);
        ((TextView)dialog.findViewById(R.id.dialog_com_title)).setText("提示");
        Button sure = (Button) dialog.findViewById(R.id.btn_sure);
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);

        // The credentials are read on the main thread into fields, and the worker threads below
        // then read those fields.
        uid = GetAccount.getAccount().getUid();
        userSession = CrashApplication.getInstance().getUserSession();
        password = GetAccount.getAccount().getUserPsw();
        sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                new Thread() {
                    public void run() {

                        // The confirm and cancel buttons call accept with the same arguments
                        // except the last one, 1 here and 2 on cancel; the result is not used.
                        TaxiApiConnection.accept(userSession, uid,
                                password, taxi.getId(), 1, 1);

                        super.run();
                    }
                }.start();
                goto_map.setVisibility(View.VISIBLE);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new Thread() {//点击了取消
                    public void run() {
                        TaxiApiConnection.accept(userSession, uid,
                                password, taxi.getId(), 1, 2);
                        super.run();
                    }
                }.start();
                // Cancel also stops the search and closes the screen, after the answer has been
                // handed to a worker thread.
                goto_map.setVisibility(View.VISIBLE);
                cancelService();
                finish();
            }
        });
        dialog.show();
    }


    /*
	 * 拦截返回键
	 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed, so the screen is left only through the cancel,
        // not-get or back controls, or when the no-car case finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
