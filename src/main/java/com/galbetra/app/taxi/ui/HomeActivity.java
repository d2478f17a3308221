/*
 * Runs the home screen of a taxi app: a map whose center is the pickup point, a bubble over it for
 * calling a taxi or adding and deleting the user's saved pickup spots, a bottom menu panel, and a
 * rotating line that counts nearby empty cars. onCreate sets up the views, the map, the panel and
 * a broadcast receiver. Location fixes, map drags (touchLogic, then a delayed timer that posts to
 * mHandler) and taps on saved spots all recenter the map, move the last map overlay and
 * reverse-geocode a point; the answer arrives in onGetAddrResult and fills the shared field place.
 * AsyncTasks fetch, add and delete saved spots on a worker thread and rebuild the overlays on the
 * UI thread, which keeps the center marker as the last overlay so other methods can replace it by
 * index. The receiver reacts to results from the call services by opening the waiting screen or
 * stopping the services, and mHandler carries timer and receiver events onto the UI thread.
 */
package com.galbetra.app.taxi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.RealTimeCallSearchRequestService;
import com.galbetra.app.taxi.SchduleCallSearchRequestService;
import com.galbetra.app.taxi.animation.Panel;
import com.galbetra.app.taxi.model.CustomTaxiStation;
import com.galbetra.app.taxi.model.RealTimeCallRecord;
import com.galbetra.app.taxi.model.Taxi;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.net.UpdateManager;
import com.galbetra.app.taxi.net.connection.NoticeNetWork;
import com.galbetra.app.taxi.utils.DialogUtils;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.LocationUtils;
import com.galbetra.app.taxi.utils.StaticParams;
import com.galbetra.app.taxi.utils.ToastUtil;
import com.galbetra.app.taxi.utils.Utils;
import com.galbetra.app.taxi.utils.exception.CrashApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: HomeActivity
 * @Description: Apps home page
 */
public class HomeActivity extends MapActivity implements OnClickListener, OnTouchListener, StaticParams,
		OnCheckedChangeListener, MKSearchListener {
	/**
	 * Starts as this activity. checkNetWork replaces it with the parent activity when this screen
	 * is hosted inside another one, so later dialogs, toasts and intents use that parent.
	 */
	private Context context;
	private ImageView arrow;
	private ImageButton map_refresh, map_nearby;
	private Button btn_rec, btn_account, btn_help;
	private Button btn_mymeet;
	private MapView mapview;
	private Button replace;
	private TextView txv_editplace, popView_call;
	private ImageView popView_add, popView_del;
	/**
	 * Marquee text inside bar; MESSAGE_TAXI_SUCCESS_2 fills it with the company name and car
	 * number of the taxi that is en route.
	 */
	private AlwaysMarqueeTextView scrollText;
	private ProgressDialog pdialog;
	private LinearLayout bar;
	/**
	 * Pending one-shot refresh scheduled after a map drag. touchLogic and OverItemCustom.onTap
	 * cancel it and null it, so the next drag creates a fresh Timer.
	 */
	private Timer mTimer;
	/**
	 * Reverse geocoder. initMapView registers this activity as its listener, so every
	 * reverseGeocode result comes back through onGetAddrResult.
	 */
	private MKSearch mMKSearch;
	/**
	 * Last Taxi taken from a call-service broadcast; mHandler reads it later to build the en-route
	 * text.
	 */
	private Taxi taxi;
	RealTimeCallRecord unCompletedRealTime;
	int TextIdx;

	/**
	 * place holds the latest reverse-geocoded address, cut after the city marker. It is the
	 * default name for a new saved spot and is passed on to TaxiInfoActivity and TaxiEditActivity.
	 * delCustomId is the id of the saved spot tapped last and is what the delete confirmation
	 * sends.
	 */
	private String id, orderId, place, delCustomId;

	/**
	 * Saved spots near the map center. LoadNearByData and AddCustomStationData replace it with a
	 * whole new list from worker threads instead of editing it in place.
	 */
	private List<CustomTaxiStation> custom = new ArrayList<CustomTaxiStation>();

	/**
	 * Built with bounds in SetMarker, which must run before any MapCenterMarker or OverItemCustom
	 * is constructed.
	 */
	private Drawable Location_marker, taxi_marker, selected_marker,
			custom_marker, custom_marker_red, custom_marker_del;
	private MapController mapController;
	private ImageView zuobiao;

	private ImageView popView_middleLine;

	private ImageView map_up, map_down;
	/**
	 * Delay in milliseconds before IntentTask first fetches the nearby empty-car info.
	 */
	private int WAIT_TIME = 3000;

	BMapManager mBMapMan = null;
	public LocationListener mLocationListener = null;
	List<GeoPoint> list = new ArrayList<GeoPoint>();
	private boolean isFirstPoint = false;
	private Handler handler = new Handler();

	private View mPopView;

	/**
	 * Set on ACTION_DOWN; touchLogic compares it with the release time to tell a drag from a tap.
	 */
	private long mClickTime; // 手指点击屏幕时间　　

	/**
	 * Message codes handled by mHandler; timer threads and the broadcast receiver send them to
	 * reach the UI thread.
	 */
	public static final int MESSAGE_GET_NEAR_DATA = 1;
	public static final int MESSAGE_ADDCUSTOM_FAILED = 3;
	public static final int MESSAGE_ADDCUSTOM_SUCCESS = 4;
	public static final int MESSAGE_REFRESH = 5;
	public static final int MESSAGE_TAXI_SUCCESS_4 = 6;
	public static final int MESSAGE_TAXI_SUCCESS_2 = 7;
	public static final int MESSAGE_TAXI_FAIL = 8;
	public static final int MESSAGE_HAVE_UNCOMPLE_REALTIME = 9;
	public static final int MESSAGE_HAVE_UNCOMPLE_SCHDULE = 10;
	private Panel bottomPanel;
	private LinearLayout put;

	/**
	 * The zoom buttons keep it between 3 and 20.
	 */
	private int rank = 14;// 地图缩放级别（与 initMapView 设的 14 级一致）

	// 获取当前地图中心点
	private double[] getMapcenterForDouble() {
		// Map centers are integer microdegrees, so dividing by 1e6 gives degrees; for example
		// 39915000 becomes 39.915. The array is ordered latitude, then longitude.
		double lat = mapview.getMapCenter().getLatitudeE6() / 1e6;
		double lng = mapview.getMapCenter().getLongitudeE6() / 1e6;
		double[] latlng = { lat, lng };
		return latlng;

	}

	public Location nowBestLocation;// 定位最佳位置

	private GeoPoint mypoint;// 自身位置
	private String startPlace;// 出发地
	private String endPlace;// 目的地
	private boolean isStartPlace; // 出发地点
	private boolean isEndPlace;// 目的地点

	/**
	 * Converts degrees back to microdegrees by truncation, so 39.9151237 becomes 39915123. The
	 * lookup is asynchronous and its result updates place in onGetAddrResult.
	 */
	private void getGeoInfo(double lat, double lng) {
		// 逆地址编码

		mMKSearch.reverseGeocode(new GeoPoint((int) (lat * 1e6),
				(int) (lng * 1e6)));

	}

	/**
	 * Replaces context with the parent activity when there is one, then shows the network-settings
	 * dialog if Utils reports no connection.
	 */
	private void checkNetWork() {
		if (getParent() != null) {
			context = getParent();
		}
		if (!Utils.getNetworkStatus(context)) {
			DialogUtils.setNetworkDialog(context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		getIntent().getStringExtra("id");
		context = this;
		// Adds this activity to the shared list that exit() finishes; onDestroy removes it again.
		BaseActivity.activityList.add(this);
		// initUi must come first: it finds mapview and sets sharedPre, and initMapView and the tip
		// check below both use them.
		initUi();

		initMapView(); // 初始化地图
		initPanel();// 初始化我和菜单
		registerBoradcastReceiver();
		instance = this;
		new UpdateManager(context, true);
		// Falls back to 1001 when the extra is absent. The first call from the bubble uses it, and
		// 1002 there requires a login but skips the distance check.
		fromType = getIntent().getIntExtra("type", 1001);
		// The tip appears on every launch until the user presses cancel in createTipDialog, which
		// stores false under this key.
		if (sharedPre.getBoolean("isShowTip", true)) {
			createTipDialog();
		}
	}

	@Override
	protected void onResume() {
		// Location updates resume here and stop again in onPause, so fixes only move the map while
		// the screen is visible.
		mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		if (mBMapMan != null) {
			mBMapMan.start();
			super.initMapActivity(mBMapMan);
			MobclickAgent.onResume(this);
		}

		super.onResume();
		checkNetWork();

		// The banner for an active real-time call follows the global flag, which the broadcast
		// receiver sets and clears.
		if (GetAccount.isRealTimeCalling) {
			bar.setVisibility(View.VISIBLE);
		} else {
			bar.setVisibility(View.GONE);
		}
		// Reloads the saved spots around the current center every time the screen comes back.
		new LoadNearByData().execute();
	}

	@Override
	protected void onPause() {
		// Besides stopping location and the map, this clears the start and destination state set
		// by onNewIntent, so a later call tap is not routed as a stale start or destination pick.
		mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
		isStartPlace = false;
		isEndPlace = false;
		startPlace = "";
		endPlace = "";
		taxiInfolatlon = null;
		MobclickAgent.onPause(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// The intent flags act as a mode code and are compared exactly. 4 means the user is
		// picking a start point and the destination is already known; 3 means picking a
		// destination, with the start place and its station already known. Any other value changes
		// nothing. The flags set here decide which branch img_call takes, until onPause resets
		// them.
		int from = intent.getFlags();
		if (from == 4) {
			// 出发地点
			isStartPlace = true;
			endPlace = intent.getStringExtra("endplace");

		} else if (from == 3) {
			// 目的地
			isEndPlace = true;
			startPlace = intent.getStringExtra("startplace");
			taxiInfolatlon = (CustomTaxiStation) intent
					.getSerializableExtra("latlon");

		}
	}

	/**
	 * Finds the views and wires their listeners. It also starts the first nearby-car fetch and the
	 * rotating count text.
	 */
	public void initUi() {
		btn_account = (Button) findViewById(R.id.btn_account);
		btn_account.setOnClickListener(this);
		btn_help = (Button) findViewById(R.id.btn_help);
		btn_help.setOnClickListener(this);

		btn_rec = (Button) findViewById(R.id.btn_rec);

		arrow = (ImageView) findViewById(R.id.arrow);
		put = (LinearLayout) findViewById(R.id.put);
		put.setOnClickListener(this);

		replace = (Button) findViewById(R.id.replace);
		replace.setOnClickListener(this);
		switcher_layout = (RelativeLayout) findViewById(R.id.switcher_layout);
		bg = (RelativeLayout) findViewById(R.id.bg);
		txv_editplace = (TextView) findViewById(R.id.editplace);
		mapview = (MapView) findViewById(R.id.webview_map);
		map_refresh = (ImageButton) findViewById(R.id.imv_refresh);
		map_nearby = (ImageButton) findViewById(R.id.imv_nearby);

		bottomPanel = (Panel) findViewById(R.id.bottomPanel);
		// Static, so other code can reach the same preferences through this class once this has
		// run.
		sharedPre = getSharedPreferences("mypreferences", MODE_PRIVATE);

		zuobiao = (ImageView) findViewById(R.id.zuobiao);
		// Crosshair image that touchLogic shows only while a finger is on the map.
		zuobiao.setVisibility(View.GONE);

		map_refresh.setOnClickListener(this);
		map_nearby.setOnClickListener(this);
		txv_editplace.setOnClickListener(this);
		btn_rec.setOnClickListener(this);
		// Map touches go to onTouch, which runs touchLogic before the map handles them.
		mapview.setOnTouchListener(this);// 设置触控监听

		pdialog = DialogUtils.buildProgressDialog(this, "提交中...");

		bar = (LinearLayout) findViewById(R.id.bar);
		bar.setVisibility(View.GONE);
		bar.setOnClickListener(this);
		scrollText = (AlwaysMarqueeTextView) findViewById(R.id.scrolltext);
		intmap();

		doTimer();
		initTextSwitch();
	}

	private void intmap() {
		map_up = (ImageView) findViewById(R.id.map_up);
		map_down = (ImageView) findViewById(R.id.map_down);
		// 图片点击监听
		map_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds one to the current level and caps it at 20; at level 20, pressing up
				// computes 21, which is capped, so setZoom(20) leaves the map unchanged.
				rank = mapview.getZoomLevel() + 1;
				if (rank > 20) {
					rank = 20;
					mapController.setZoom(rank);
				} else {
					mapController.setZoom(rank);
				}

			}
		});
		map_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subtracts one and floors at 3; at level 3, pressing down computes 2, which is
				// raised back to 3.
				rank = mapview.getZoomLevel() - 1;
				if (rank < 3) {
					rank = 3;
					mapController.setZoom(rank);
				} else {
					mapController.setZoom(rank);
				}
			}
		});
	}

	/**
	 * Each call creates a new one-shot Timer that runs IntentTask on its own thread after
	 * WAIT_TIME; the replace button calls it again to refresh the car count.
	 */
	private void doTimer() {
		IntentTask cTask = new IntentTask();
		Timer timer = new Timer();
		timer.schedule(cTask, WAIT_TIME); // 启动线程
	}

	/**
	 * 滚动显示附近空车数量
	 */
	private void initTextSwitch() {
		// The factory builds the TextViews the switcher alternates between with the enter and exit
		// animations. runRunable is posted at once and then repeats itself.
		mTextSwitcher = (TextSwitcher) findViewById(R.id.textswitcher);
		mTextSwitcher.setInAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.text_enter));

		mTextSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.text_exit));
		mTextSwitcher.setFactory(new ViewFactory() {
			@Override
			public View makeView() {
				TextView t = new TextView(HomeActivity.this);
				t.setTextSize(16);
				t.setTextColor(Color.rgb(0x42, 0x42, 0x42));
				t.setSingleLine(true);
				return t;
			}
		});
		handler.post(runRunable);
	}

	public void initMapView() {
		// The map manager is shared through the application object. It must be started before
		// initMapActivity binds this activity to it.
		mBMapMan = CrashApplication.getInstance().getManager();
		mBMapMan.start();

		super.initMapActivity(mBMapMan);

		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapMan, this);
		mapview.setDrawOverlayWhenZooming(true);
		mapController = mapview.getController();
		// Centers on the position LocationUtils returns until a real fix arrives through the
		// listener.
		mapController.setCenter(LocationUtils.getGpsInfo(context));
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Takes a fix only when LocationUtils judges it better than nowBestLocation. It
				// then saves the time and coordinates to preferences, centers on the fix, shows
				// the add-spot bubble, moves the center marker there and reverse-geocodes the
				// point.
				if (location != null) {
					if (location != null) {
						boolean better = LocationUtils.isBetterLocation(
								location, nowBestLocation);
						if (better) {
							nowBestLocation = location;
							SharedPreferences.Editor edit = (context
									.getSharedPreferences("mypreferences",
											context.MODE_PRIVATE)).edit();
							edit.putString("last_start_time",
									Utils.getLocFullTime());
							edit.putString(
									"last_location_latitude",
									String.valueOf(nowBestLocation
											.getLatitude()));
							edit.putString(
									"last_location_longitude",
									String.valueOf(nowBestLocation
											.getLongitude()));
							edit.commit();

							mypoint = new GeoPoint(
									(int) (location.getLatitude() * 1e6),
									(int) (location.getLongitude() * 1e6));

							mapController.setCenter(mypoint);
							// 显示可添加热点的气泡
							ShowPopWindow(mapview.getMapCenter(), 1);

							// Replacing index size-1 swaps out the center marker rather than
							// stacking a new overlay. This needs the overlay list to be non-empty,
							// and initMapView ensures that before onResume registers this
							// listener.
							mapview.getOverlays().set(
									mapview.getOverlays().size() - 1,
									new MapCenterMarker(Location_marker,
											mypoint));
							getGeoInfo(location.getLatitude(),
									location.getLongitude());
						}

					}

				}
			}
		};
		mapController.setZoom(14);

		// Must precede the next line, because MapCenterMarker uses Location_marker, which
		// SetMarker creates.
		SetMarker();
		mapview.getOverlays().add(
				new MapCenterMarker(Location_marker, mapview.getMapCenter()));
		mapController.setZoom(mapview.getZoomLevel());

		// Loads saved spots and reverse-geocodes the starting center, so the address field fills
		// before any fix arrives.
		new LoadNearByData().execute();
		double[] latlng = getMapcenterForDouble();
		getGeoInfo(latlng[0], latlng[1]);
	}

	/**
	 * All four menu rows in the bottom panel are handled by the shared onClick.
	 */
	public void initPanel() {
		View menu1 = findViewById(R.id.rl_menu_1);
		View menu2 = findViewById(R.id.rl_menu_2);
		View menu3 = findViewById(R.id.rl_menu_3);
		View menu4 = findViewById(R.id.rl_menu_4);

		menu1.setOnClickListener(this);
		menu2.setOnClickListener(this);
		menu3.setOnClickListener(this);
		menu4.setOnClickListener(this);
	}

	/**
	 * 设置Marker等位置显示的图片及弹出层 Layout相关参数见 {@link MapView.LayoutParams}
	 **/
	public void SetMarker() {
		// 弹出窗口初始化
		mPopView = View.inflate(this, R.layout.pop_location_marker, null);
		// The bubble is added with no geo point and stays hidden; ShowPopWindow later anchors it
		// to a point and shows it.
		mPopView.setFocusable(true);

		mapview.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		// 标记
		popView_call = (TextView) mPopView.findViewById(R.id.img_call);
		popView_add = (ImageView) mPopView.findViewById(R.id.img_add_taxiStation);
		popView_middleLine = (ImageView) mPopView.findViewById(R.id.img_line);
		popView_del = (ImageView) mPopView.findViewById(R.id.img_del_taxiStation);
		popView_add.setOnClickListener(this);
		popView_call.setOnClickListener(this);
		popView_del.setOnClickListener(this);
		mPopView.setVisibility(View.GONE);
		Location_marker = getResources().getDrawable(
				R.drawable.da_marker_red);
		// Each marker gets bounds at its natural size, and the overlays then shift them with
		// boundCenterBottom so the image's bottom center sits on the point.
		Location_marker.setBounds(0, 0, Location_marker.getIntrinsicWidth(),
				Location_marker.getIntrinsicHeight());

		taxi_marker = getResources().getDrawable(R.drawable.taxi_blue);
		taxi_marker.setBounds(0, 0, taxi_marker.getIntrinsicWidth(),
				taxi_marker.getIntrinsicHeight());

		selected_marker = getResources().getDrawable(R.drawable.taxi_red);
		selected_marker.setBounds(0, 0, selected_marker.getIntrinsicWidth(),
				selected_marker.getIntrinsicHeight());

		custom_marker = getResources().getDrawable(R.drawable.pop_right);
		custom_marker.setBounds(0, 0, custom_marker.getIntrinsicWidth(),
				custom_marker.getIntrinsicHeight());

		custom_marker_red = getResources().getDrawable(
				R.drawable.custom_marker_red);
		custom_marker_red.setBounds(0, 0,
				custom_marker_red.getIntrinsicWidth(),
				custom_marker_red.getIntrinsicHeight());

		custom_marker_del = getResources().getDrawable(
				R.drawable.pop_right_del);
		custom_marker_del.setBounds(0, 0,
				custom_marker_del.getIntrinsicWidth(),
				custom_marker_del.getIntrinsicHeight());

	}

	/**
	 * Back goes to the double-press exit check; this method does nothing with other keys.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键，连按两次退出程序
			press2TimesToExit();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 地图头部气泡弹出层
	 * 
	 * @param point
	 *            弹出坐标点
	 * @param type
	 *            0 只显示召车，1 可添加热点，2 可删除热点
	 */
	public void ShowPopWindow(GeoPoint point, int type) {
		// Moves the bubble to the point after a round trip through the current projection, then
		// picks the buttons by type. Any type other than 0, 1 or 2 keeps the earlier button
		// visibility and only shows the bubble. The call button is never hidden here.
		MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView
				.getLayoutParams();
		Point xpoint = new Point();
		mapview.getProjection().toPixels(point, xpoint);
		GeoPoint geoPoint = mapview.getProjection().fromPixels(xpoint.x, xpoint.y);

		geoLP.point = geoPoint;
		mapview.updateViewLayout(mPopView, geoLP);

		if (type == 0) {
			popView_del.setVisibility(View.GONE);
			popView_middleLine.setVisibility(View.GONE);
			popView_add.setVisibility(View.GONE);
		} else if (type == 1) {
			popView_del.setVisibility(View.GONE);
			popView_middleLine.setVisibility(View.VISIBLE);
			popView_add.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			popView_del.setVisibility(View.VISIBLE);
			popView_middleLine.setVisibility(View.VISIBLE);
			popView_add.setVisibility(View.GONE);
		}
		mPopView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * Choices for dialog 0; the handler ignores which one is picked and opens the dialer with the
	 * same number.
	 */
	private final String[] phone_call_select_item = new String[] { "咨询", "召车",
			"投诉", "失物招领" };
	/**
	 * Choices for dialog 1; the handler maps them by index to login, registration,
	 * TaxiInfoActivity and the dialer.
	 */
	private final String[] noLogin_select_item = new String[] { "登录", "免费注册",
			"免注册体验（3次）", "如需多辆车请拨打人工服务热线:5550123" };

	/**
	 * Builds the dialog for showDialog ids 0 and 1; for any other id it returns an empty alert.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			builder.setTitle(getString(R.string.please_choose));
			builder.setSingleChoiceItems(phone_call_select_item, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("tel:5550123");
							Intent intent = new Intent(Intent.ACTION_DIAL,
									uri);
							startActivity(intent);
						}
					});
			break;
		case 1:
			builder.setTitle(getString(R.string.please_choose));
			builder.setSingleChoiceItems(noLogin_select_item, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								startActivity(new Intent(context,
										AccountLoginActivity.class));
								break;
							case 1:
								startActivity(new Intent(context,
										AccountRegistrationActivity.class));
								break;
							case 2:
								Intent intent2 = new Intent(context,
										TaxiInfoActivity.class);
								intent2.setFlags(12289);
								startActivity(intent2);
								break;
							case 3:
								Uri uri = Uri.parse("tel:5550123");
								Intent intent = new Intent(Intent.ACTION_DIAL,
										uri);
								startActivity(intent);
								break;
							default:
								break;
							}
						}
					});
			break;
		}
		return builder.create();
	}

	/**
	 * 添加自定义热点
	 */
	private void createInputDialog() {
		// Pre-filled with the current place. An empty entry shows a toast and keeps the dialog
		// open; otherwise AddCustomStationData saves the text as the spot name at the map center.
		final Dialog dialog = new Dialog(context,
				R.style.THeme_Dialog_NoFrame);
		dialog.setContentView(R.layout.inputaddress);
		TextView t = (TextView) dialog.findViewById(R.id.dialog_com_title);
		t.setText(R.string.home_title_notice);
		final EditText edit = (EditText) dialog.findViewById(R.id.addressEdit);
		Button sure = (Button) dialog.findViewById(R.id.btn_sure);
		Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		edit.setText(place);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = edit.getText().toString();
				if (address == null || address.equals("")) {
					ToastUtil.showToast(context, R.string.notempty);
				} else {
					new AddCustomStationData().execute(address);
					dialog.dismiss();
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
	 * Sure only closes the tip, so it shows again on the next launch; cancel stores isShowTip
	 * false first.
	 */
	private void createTipDialog() {
		final Dialog dialog = new Dialog(context,
				R.style.THeme_Dialog_NoFrame);
		dialog.setContentView(R.layout.home_tip_dialog);
		TextView t = (TextView) dialog.findViewById(R.id.dialog_com_title);
		t.setText("提示");
		Button sure = (Button) dialog.findViewById(R.id.btn_sure);
		Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor edit = sharedPre.edit();
				edit.putBoolean("isShowTip", false);
				edit.commit();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Holds whichever dialog is open: the activity picker from editplace or the delete
	 * confirmation. Both report back to this activity, which dismisses the dialog through this
	 * field.
	 */
	Dialog dialog;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio choice in the picker dialog to a screen; the two CommCallRecordActivity
		// choices differ only in their flags, 1 or 2.
		if (group.getId() == R.id.rgp_select_activity) {
			switch (checkedId) {
			case R.id.checked_btn_input:
				Intent intent4 = new Intent(context, TaxiEditActivity.class);
				intent4.putExtra("place", place);
				startActivity(intent4);
				break;
			case R.id.checked_btn_comm:
				Intent intent = new Intent(context,
						CommCallRecordActivity.class);
				intent.setFlags(1);
				intent.putExtra("needTtile", true);
				startActivity(intent);
				break;
			case R.id.checked_btn_history:
				Intent intent2 = new Intent(context,
						HistoryCallRecordActivity.class);
				intent2.putExtra("needTtile", true);
				startActivity(intent2);
				break;
			case R.id.checked_btn_custom:
				Intent intent3 = new Intent(context,
						CommCallRecordActivity.class);
				intent3.setFlags(2);
				intent3.putExtra("needTtile", true);
				startActivity(intent3);
				break;
			}
		}
		dialog.dismiss();
	}

	/**
	 * Stays true until the first call from the bubble actually opens TaxiInfoActivity; that first
	 * call follows the fromType rules, and every later one needs a login and a short enough
	 * distance.
	 */
	private boolean isFirst = true;
	/**
	 * Tracks whether the put toggle last opened the switcher area, so the next tap on it reverses
	 * that.
	 */
	private boolean isPut = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These ids come from dialogs built with this activity as their listener; sure deletes the
		// spot in delCustomId.
		case R.id.btn_sure:
			new DelCustomStationData().execute(delCustomId);
			dialog.dismiss();
			break;
		case R.id.btn_cancel:
			dialog.dismiss();
			break;
		case R.id.btn_help:
			startActivity(new Intent(context, HelpListActivity.class));
			break;
		case R.id.editplace:
			// Resets the put toggle to its collapsed look. Logged-in users then pick a destination
			// screen in the radio dialog, and others go straight to TaxiEditActivity with the
			// current place.
			bottomPanel.setOpen(bottomPanel.isOpen(), true);
			switcher_layout.setVisibility(View.GONE);
			put.setVisibility(View.VISIBLE);
			bg.setVisibility(View.VISIBLE);
			arrow.setBackgroundResource(R.drawable.put_up);
			isPut = false;
			if (GetAccount.getAccount().getLogin()) {
				dialog = DialogUtils.RadioGroupDialog(
						context,
						R.layout.selectactivity_dialog,
						R.id.rgp_select_activity, this);
			} else {
				Intent toEditPlace = new Intent(context, TaxiEditActivity.class);
				toEditPlace.putExtra("place", place);
				startActivity(toEditPlace);
			}
			break;
		case R.id.btn_rec:
			if (GetAccount.getAccount().getLogin()) {
				startActivity(new Intent(this, CallTaxiHistoryRecordActivity.class));
			} else {
				Toast.makeText(context, R.string.nologin_pleaselogin,
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context,AccountLoginActivity.class));
			}
			break;
		case R.id.btn_account:
			if (GetAccount.getAccount().getLogin()) {
				startActivity(new Intent(context, MyAccountActivity.class));
			} else {
				Toast.makeText(context, R.string.nologin_pleaselogin,
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, AccountLoginActivity.class));
			}
			break;
		case R.id.bar:
			startActivity(new Intent(this, TaxiRealtimeCallActivity.class));
			break;
		case R.id.imv_refresh:
			GeoPoint p = LocationUtils.getGpsInfo(this);
			mapController.setCenter(p);
			new LoadNearByData().execute();
			break;
		case R.id.imv_nearby:
			startActivity(new Intent(this, TaxiNearbyActivity.class));
			break;
		case R.id.put:
			// Flips between the expanded state (switcher shown, background hidden) and the
			// collapsed one, toggling the panel and the arrow image to match.
			if (!isPut) {
				switcher_layout.setVisibility(View.VISIBLE);
				bottomPanel.setOpen(!bottomPanel.isOpen(), true);
				bg.setVisibility(View.GONE);
				arrow.setBackgroundResource(R.drawable.put_down);
				isPut = true;
			} else {
				switcher_layout.setVisibility(View.GONE);
				bg.setVisibility(View.VISIBLE);
				bottomPanel.setOpen(!bottomPanel.isOpen(), true);
				arrow.setBackgroundResource(R.drawable.put_up);
				isPut = false;
			}
			break;
		case R.id.replace:
			// Runs IntentTask again to refresh the nearby empty-car count.
			doTimer();
			break;
		case R.id.rl_menu_1:
			showDialog(0);
			bottomPanel.setOpen(!bottomPanel.isOpen(), true);
			switcher_layout.setVisibility(View.GONE);
			put.setVisibility(View.VISIBLE);
			bg.setVisibility(View.VISIBLE);
			arrow.setBackgroundResource(R.drawable.put_up);
			isPut = false;
			break;
		case R.id.rl_menu_2:
			startActivity(new Intent(this, HomeAccountActivity.class));
			bottomPanel.setOpen(!bottomPanel.isOpen(), true);
			switcher_layout.setVisibility(View.GONE);
			put.setVisibility(View.VISIBLE);
			bg.setVisibility(View.VISIBLE);
			arrow.setBackgroundResource(R.drawable.put_up);
			isPut = false;
			break;
		case R.id.rl_menu_3:
			startActivity(new Intent(this, HomeSystemActivity.class));
			bottomPanel.setOpen(!bottomPanel.isOpen(), true);
			switcher_layout.setVisibility(View.GONE);
			put.setVisibility(View.VISIBLE);
			bg.setVisibility(View.VISIBLE);
			arrow.setBackgroundResource(R.drawable.put_up);
			isPut = false;
			break;
		case R.id.rl_menu_4:
			exit();
			bottomPanel.setOpen(!bottomPanel.isOpen(), true);
			break;
		case R.id.img_call:
			// 判断是出发地点还是目的地点
			if (isStartPlace) {
				// 出发地点
				Intent toStartPlace = new Intent(this, TaxiInfoActivity.class);
				// 重新定义CustomTaxiStation对象
				GeoPoint newcenter = mapview.getMapCenter();
				toStartPlace.putExtra("CustomTaxiStation",
						new CustomTaxiStation(-1, newcenter.getLatitudeE6()
								/ 1e6, newcenter.getLongitudeE6() / 1e6, place));
				toStartPlace.putExtra("startplace", place);
				toStartPlace.putExtra("endplace", endPlace);
				startActivity(toStartPlace);
			} else if (isEndPlace) {
				Intent toStartPlace = new Intent(this, TaxiInfoActivity.class);
				toStartPlace.putExtra("CustomTaxiStation",
						taxiInfolatlon);
				toStartPlace.putExtra("startplace", startPlace);
				toStartPlace.putExtra("endplace", place);
				startActivity(toStartPlace);
			} else {
				GeoPoint p1 = mapview.getMapCenter();
				double distance = 0.0;
				Intent i = null;
				// Distance from the map center to the current position, in whatever unit
				// LocationUtils uses; 2000 is the limit below.
				distance = LocationUtils.getDistance(p1,
						LocationUtils.getGpsInfo(context));
				i = new Intent(this, TaxiInfoActivity.class);

				// Example: a user who is not logged in, with fromType 1001 and a distance of 500,
				// may call on the first press and the type extra is added. A second press, once
				// isFirst is false, sends the same user to login. With fromType 1002, the first
				// press needs a login but no distance check.
				if (isFirst) {
					if (fromType == 1002) {
						if (!GetAccount.getAccount().getLogin()) {
							Toast.makeText(context,
									R.string.nologin_pleaselogin,
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(context,
									AccountLoginActivity.class));
							return;
						}
						i.putExtra("type", fromType);
					} else if (distance > 2000) {
						Toast.makeText(context, R.string.cannot_call,
								Toast.LENGTH_SHORT).show();
						return;

					} else {
						i.putExtra("type", fromType);
					}

				}
				if (!isFirst && !GetAccount.getAccount().getLogin()) {
					Toast.makeText(context, R.string.nologin_pleaselogin,
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, AccountLoginActivity.class));
					return;
				}
				if (!isFirst && distance > 2000) {
					Toast.makeText(context, R.string.cannot_call,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Without a chosen saved spot, a new station with id -1 is built from the map
				// center and place.
				CustomTaxiStation cts = null;
				if (cust == null) {
					Utils.printDebugInfo("cust null");
					cts = new CustomTaxiStation(-1, p1.getLatitudeE6() / 1e6,
							p1.getLongitudeE6() / 1e6, place);
				} else {
					Utils.printDebugInfo("cust is not null");
					cts = cust;
				}
				i.putExtra("CustomTaxiStation", cts);
				startActivity(i);
				// Cleared only after the screen is launched; the early returns above leave it
				// true.
				isFirst = false;
			}

			break;
		case R.id.img_add_taxiStation:
			// Adding a spot needs a login; logged-in users get the name dialog.
			if (!GetAccount.getAccount().getLogin()) {
				Toast.makeText(context, R.string.nologin_pleaselogin,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, AccountLoginActivity.class);
				intent.putExtra("INTENT_FROM", 8199);
				startActivityForResult(intent, 4097);
			} else {
				createInputDialog();
			}
			break;
		case R.id.img_del_taxiStation:
			dialog = DialogUtils.delconFirmDialog(context, this);
			break;
		}
	}

	/**
	 * Returns longitude first, then latitude, the order LoadPoiScore expects in its parameters.
	 */
	private String[] GeoPointToString(GeoPoint p) {
		String[] result = new String[2];
		result[0] = Double.toString(p.getLongitudeE6() / 1e6); // 经度
		result[1] = Double.toString(p.getLatitudeE6() / 1e6); // 纬度
		return result;
	}

	public void setPlaceScore(Integer result) {
		if (this.isFinishing() || mapview == null) {
			return;
		}
		mapview.getOverlays();

	}

	/**
	 * Takes {longitude, latitude} and passes latitude first to getPlaceScore.
	 */
	class LoadPoiScore extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			int result = TaxiApiConnection.getPlaceScore(params[1], params[0]);
			return result;
		}

		@Override
		public void onPostExecute(Integer result) {
			setPlaceScore(result);
		}

	}

	// 得到从地图上面选择的自定义热点地点
	CustomTaxiStation cust;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touchLogic(event);
		return super.onTouchEvent(event);
	}

	// 这个就是地图上面的中间点
	public class MapCenterMarker extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;

		public MapCenterMarker(Drawable marker, GeoPoint p) {
			super(boundCenterBottom(marker));
			this.marker = marker;
			GeoList.add(0, new OverlayItem(p, "P1", "point1"));
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, false);
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		@Override
		public int size() {
			return GeoList.size();
		}
	}

	// 显示自定义热点
	class OverItemCustom extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		/**
		 * Keeps the list that existed when this overlay was built. Reloads assign a new list to
		 * custom rather than clearing the old one, so onTap's index still matches the items built
		 * here.
		 */
		private List<CustomTaxiStation> stations = custom; // 本图层各项取自的列表；重新加载时 custom 被替换

		public OverItemCustom(Drawable marker) {
			super(boundCenterBottom(marker));
			this.marker = marker;
			// If anything fails here, the items added so far are kept and the overlay is still
			// populated.
			try {
				Iterator<CustomTaxiStation> iter = stations.iterator();
				while (iter.hasNext()) {
					CustomTaxiStation taxi = iter.next();
					double lat = taxi.getLat(); // 取得第i个地点的纬度
					double lon = taxi.getLon(); // 取得第i个地点的经度
					GeoPoint p1 = new GeoPoint((int) (lat * 1e6),
							(int) (lon * 1e6));
					GeoList.add(new OverlayItem(p1, taxi.getName(), ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			populate();

		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, false);
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		/**
		 * Cancels any pending drag refresh so it won't move the marker back to the center. It then
		 * requests the spot's score, puts the red marker on it, shows the bubble with delete,
		 * reverse-geocodes the spot, remembers its id for deletion and pans there. It always
		 * returns true, so the tap counts as handled.
		 */
		@Override
		protected boolean onTap(int i) {
			if (null != mTimer) {
				mTimer.cancel();
				// 置为空，下次抬起手指时重新创建定时任务
				mTimer = null;
			}
			if (stations != null && stations.size() > 0) {
				double point_lat = stations.get(i).getLat();
				double point_lon = stations.get(i).getLon();
				String[] poi = new String[] { Double.toString(point_lon),
						Double.toString(point_lat) };
				new LoadPoiScore().execute(poi);

				GeoPoint p1 = new GeoPoint((int) (point_lat * 1e6),
						(int) (point_lon * 1e6));
				mapview.getOverlays().set(mapview.getOverlays().size() - 1,
						new MapCenterMarker(custom_marker_red, p1));
				ShowPopWindow(p1, 2);

				getGeoInfo(point_lat, point_lon);

				delCustomId = Integer.toString(stations.get(i).getId());

				mapController.animateTo(p1);

			}
			Utils.printDebugInfo("热点ontap(i) return true");
			return true;
		}

	}

	/**
	 * A release more than 200 ms after the press counts as a drag. For example, a press at t=1000
	 * and a release at t=1350 give 350 ms, so a refresh is posted about 500 ms later; a release at
	 * t=1150 is a tap and nothing is scheduled. The refresh goes through mHandler because the
	 * timer thread cannot touch views.
	 */
	private void touchLogic(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			zuobiao.setVisibility(View.VISIBLE);
			mClickTime = System.currentTimeMillis(); // 记录当前时间
			if (null != mTimer) { // 取消上一次尚未执行的定时任务
				mTimer.cancel();
				// 置为空，下次抬起手指时重新创建定时任务
				mTimer = null;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			zuobiao.setVisibility(View.GONE);
			if (System.currentTimeMillis() - mClickTime > 200) {// 按下超过200毫秒视为拖动地图，
																// 延时刷新中心点数据
				cust = null;
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(MESSAGE_GET_NEAR_DATA);
					}
				}, 500);
				Utils.printDebugInfo("非点击事件");
			} else {
				Utils.printDebugInfo("点击事件");
			}
		}
	}

	/**
	 * Listens for the call services' result actions; onDestroy unregisters the receiver.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("realTimeSearch_result_2");
		myIntentFilter.addAction("realTimeSearch_result_4");
		myIntentFilter.addAction("realTimeSearch_result_1");
		myIntentFilter.addAction("schdule_request");
		myIntentFilter.addAction("user_cancel");

		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	// 接收召车服务的结果广播
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while another window has focus are ignored here.
			if (HomeActivity.this.hasWindowFocus()) {
				String action = intent.getAction(); // 得到广播中得到的Action
				// result_1 marks a real-time call as active and opens the waiting screen for that
				// taxi.
				if (action.equals("realTimeSearch_result_1")) {
					GetAccount.isRealTimeCalling = true;
					taxi = (Taxi) intent.getSerializableExtra("model_taxi");
					Intent intent2 = new Intent();
					intent2.setClass(HomeActivity.this,
							TaxiWaittingActivity.class);
					intent2.putExtra("type", 1001);
					intent2.putExtra("id", taxi.getId());
					intent2.setFlags(3);
					startActivity(intent2);
				} else if (action.equals("realTimeSearch_result_4")) {
					taxi = (Taxi) intent.getSerializableExtra("model_taxi");
					if (taxi.getCarNums() > 0) {
						orderId = taxi.getId();
						mHandler.sendEmptyMessage(MESSAGE_TAXI_SUCCESS_4);
					} else {
						mHandler.sendEmptyMessage(MESSAGE_TAXI_FAIL);
					}
					GetAccount.isRealTimeCalling = false;
					if (bar.getVisibility() != View.GONE) {
						bar.setVisibility(View.GONE);
					}
					Intent stopIntent = new Intent(context,
							RealTimeCallSearchRequestService.class);
					stopService(stopIntent);

				} else if (action.equals("realTimeSearch_result_2")) {
					GetAccount.isRealTimeCalling = true;
					taxi = (Taxi) intent.getSerializableExtra("model_taxi");
					mHandler.sendEmptyMessage(MESSAGE_TAXI_SUCCESS_2);
				} else if (action.equals("schdule_request")) {
					taxi = (Taxi) intent.getSerializableExtra("model_taxi");
					if (taxi.getStatus().equals("1")) {
						Intent intent2 = new Intent();
						intent2.setClass(HomeActivity.this,
								TaxiWaittingActivity.class);
						intent2.putExtra("type", 1002);
						intent2.putExtra("id", taxi.getId());
						intent2.setFlags(3);
						startActivity(intent2);
					} else {
						Intent stopIntent = new Intent(HomeActivity.this,
								SchduleCallSearchRequestService.class);
						stopService(stopIntent);
					}

				}
			}
		}
	};

	// 处理界面更新消息
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first closes the progress dialog, whichever task opened it.
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			switch (msg.what) {
			// After a drag, the center marker and add bubble move to the new center. Spots and
			// score reload only when the center is at least 3000 away from the last reload point,
			// or from the GPS position before the first one. A 1200 drag only updates the address;
			// a 3500 drag also reloads and records the new reference point.
			case MESSAGE_GET_NEAR_DATA:
				mapview.getOverlays().set(mapview.getOverlays().size() - 1,
						new MapCenterMarker(Location_marker,
								mapview.getMapCenter()));
				ShowPopWindow(mapview.getMapCenter(), 1);
				mapController.animateTo(mapview.getMapCenter());
				GeoPoint p = mapview.getMapCenter();
				GeoPoint lastpoint = null;
				if (lastGeoPoint != null) {
					lastpoint = lastGeoPoint;
				}else{
					lastpoint = LocationUtils.getGpsInfo(context);
				}
				if (LocationUtils.getDistance(p, lastpoint) >= 3000) {
					// Copies the coordinates into a new GeoPoint instead of keeping a reference to
					// the map's center object.
					lastGeoPoint = new GeoPoint(p.getLatitudeE6(),
							p.getLongitudeE6());
					String[] pi = GeoPointToString(p);

					new LoadNearByData().execute();
					new LoadPoiScore().execute(pi);

				}
				double[] latlng = getMapcenterForDouble();
				getGeoInfo(latlng[0], latlng[1]);

				break;
			case MESSAGE_ADDCUSTOM_FAILED:
				Toast.makeText(HomeActivity.this, "添加失败", 900).show();

				break;
			case MESSAGE_ADDCUSTOM_SUCCESS:

				break;
			case MESSAGE_REFRESH:
				txv_editplace.setText(place);
				break;
			case MESSAGE_TAXI_SUCCESS_4:
				Intent stopIntent = new Intent(context,
						RealTimeCallSearchRequestService.class);
				stopService(stopIntent);
				break;
			case MESSAGE_TAXI_SUCCESS_2:
				if (bar.getVisibility() != View.VISIBLE) {
					bar.setVisibility(View.VISIBLE);
				}
				// The text is built only when every part is present; otherwise the banner keeps
				// its old text.
				if (taxi != null && taxi.getCompany() != null
						&& taxi.getCompany().getName() != null
						&& taxi.getCarNum() != null) {
					String content = taxi.getCompany().getName() + " "
							+ taxi.getCarNum() + " " + "车辆状态:在途";
					scrollText.setText(content);
				}
				break;

			case MESSAGE_TAXI_FAIL:
				break;

			case MESSAGE_HAVE_UNCOMPLE_REALTIME:
				break;

			case MESSAGE_HAVE_UNCOMPLE_SCHDULE:

				break;
			default:
				break;
			}
		}
	};

	// 重新获取地图中心附近的自定义热点并刷新地图标记
	class LoadNearByData extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs on a worker thread. A non-empty list is first swapped for an empty one, so without
		 * a uid no stale spots remain; with a uid the server's list for the current center
		 * replaces it.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			if (custom != null && custom.size() > 0) {
				custom = new ArrayList<CustomTaxiStation>();
			}
			GeoPoint p = mapview.getMapCenter();
			String lng = Double.toString(p.getLongitudeE6() / 1e6);
			String lat = Double.toString(p.getLatitudeE6() / 1e6);

			if (GetAccount.getAccount().getUid() != null)
				custom = TaxiApiConnection.getNearByCustom(GetAccount
						.getAccount().getUid(), lat, lng);

			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			if (HomeActivity.this.isFinishing() || mapview == null
					|| mapview.getOverlays() == null) {
				return;
			}
			// Rebuilds the overlays from scratch: the spots overlay only if there are spots, then
			// the center marker last, so later set(size-1) calls replace it.
			mapview.getOverlays().clear();
			if (custom != null && custom.size() > 0) {
				mapview.getOverlays().add(new OverItemCustom(custom_marker));
			}
			ShowPopWindow(mapview.getMapCenter(), 1);
			mapview.getOverlays().add(
					new MapCenterMarker(Location_marker, mapview.getMapCenter()));
			mapController.animateTo(mapview.getMapCenter());

		}
	}

	/**
	 * addCustom returns an array whose first element is "ok" on success and whose second, on
	 * failure, is a message to show.
	 */
	class AddCustomStationData extends AsyncTask<String, Void, Void> {
		String[] result;
		GeoPoint point;

		@Override
		public void onPreExecute() {
			pdialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			point = mapview.getMapCenter();
			String lng = Double.toString(point.getLongitudeE6() / 1e6);
			String lat = Double.toString(point.getLatitudeE6() / 1e6);

			result = TaxiApiConnection.addCustom(GetAccount.getAccount()
					.getUid(), params[0], lat, lng);
			// Fetches the refreshed spot list on the worker thread, only after a successful add
			// for a known uid.
			if (result != null && "ok".equals(result[0]) && GetAccount.getAccount().getUid() != null) {
				custom = TaxiApiConnection.getNearByCustom(GetAccount
						.getAccount().getUid(), lat, lng);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			pdialog.dismiss();
			if (result != null && result[0] != null) {
				if (result[0].equals("ok")) {
					ToastUtil.showToast(context, R.string.add_success);
					// Marks the new spot in red with the delete bubble. The LoadNearByData started
					// below rebuilds the overlays when it finishes, which puts back the default
					// center marker and the add bubble.
					mapview.getOverlays().set(mapview.getOverlays().size() - 1,
							new MapCenterMarker(custom_marker_red, mapview
									.getMapCenter()));
					ShowPopWindow(mapview.getMapCenter(), 2);
					mapController.setZoom(mapview.getZoomLevel());

					if (custom != null) {
						new LoadNearByData().execute();
					}

				} else if (result[1] != null) {
					Toast.makeText(context, result[1], Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				ToastUtil.showToast(context, R.string.add_fail);
			}
		}
	}

	class DelCustomStationData extends AsyncTask<String, Void, Void> {
		String result;

		@Override
		public void onPreExecute() {
			pdialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			result = TaxiApiConnection.delCustom(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			pdialog.dismiss();
			// Only the exact reply "ok" counts as success and triggers a reload of the nearby
			// spots.
			if ("ok".equals(result)) {
				Toast.makeText(context, R.string.del_success, 500).show();
				new LoadNearByData().execute();
			} else {
				Toast.makeText(context, R.string.del_fail, 500).show();
			}
		}
	}

	/**
	 * Converts degrees to radians; 180 gives π.
	 */
	private static double rad(double x) {
		return x * Math.PI / 180;

	}

	// 显示附近车辆信息
	private TextSwitcher mTextSwitcher;

	/**
	 * Created by IntentTask on a timer thread and read by runRunable on the UI thread; null until
	 * that first task runs.
	 */
	private NoticeNetWork noticeNet;

	/**
	 * Shows the nearby empty-car count, or 0 when there is no data, and always reposts itself 5 s
	 * later, even after an exception. While noticeNet is still null, the exception is caught and
	 * only the repost happens. onDestroy stops the loop.
	 */
	private Runnable runRunable = new Runnable() {
		@Override
		public void run() {
			try {
				if (noticeNet.getData() != null
						&& noticeNet.getData().getEmptyCarNumber() != null) {
					mTextSwitcher.setText("附近一公里內有"
							+ noticeNet.getData().getEmptyCarNumber() + "辆车");
				} else {
					mTextSwitcher.setText("附近一公里內有0辆车");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.postDelayed(runRunable, 5000);// 多长时间一次
		}
	};

	/**
	 * Ends the rotating car-count loop when run.
	 */
	private Runnable endRunable = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(runRunable);
		}
	};

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Set in onCreate to the most recently created home screen.
	 */
	public static HomeActivity instance;

	private boolean isFirstTimeShowPlace;
	/**
	 * Center of the last drag-triggered reload; null until the first one, when the GPS position is
	 * used instead.
	 */
	private GeoPoint lastGeoPoint;

	public static SharedPreferences sharedPre;

	private int fromType;

	public static final boolean isDebug = true;

	private long exitTime = 0;
	private RelativeLayout bg;
	private RelativeLayout switcher_layout;

	public static String ACTION_VIEW = "action_view";

	public static double longitude, latitude;

	/**
	 * Earth's equatorial radius in kilometres.
	 */
	public static double EARTH_RADIUS = 6378.137;

	/**
	 * exitTime starts at 0, so the first press always shows the hint. Example: a press at 10000 ms
	 * shows the hint; a press at 11500 ms is within 2000 ms and exits; a press at 12500 ms instead
	 * shows the hint again and restarts the window.
	 */
	public void press2TimesToExit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtil.showToast(context, R.string.exit);
			exitTime = System.currentTimeMillis();
		} else {
			exit();
		}
	}

	/**
	 * Finishes every tracked activity, then ends the whole process.
	 */
	private void exit() {
		ToastUtil.cancelToast();
		for (Activity activity : BaseActivity.activityList) {
			activity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onDestroy() {
		// Undoes what onCreate and initUi started: the receiver, the text loop and this entry in
		// the activity list.
		unregisterReceiver(mBroadcastReceiver);
		handler.removeCallbacks(runRunable);
		super.onDestroy();
		BaseActivity.activityList.remove(this);
	}

	/**
	 * Start station received in onNewIntent while a destination is being picked; onPause clears
	 * it.
	 */
	CustomTaxiStation taxiInfolatlon;

	@Override
	public void onGetAddrResult(MKAddrInfo result, int iError) {
		// Keeps the text after the first city character; with none, indexOf gives -1 and the whole
		// address is kept. The error code is not checked, and a null result leaves the old place
		// in place.
		if (result != null) {
			String fullAddr = result.strAddr;
			int idext = fullAddr.indexOf("市");
			place = fullAddr.substring(idext + 1);
			txv_editplace.setText(place);
		}

	}

	/**
	 * The remaining MKSearchListener callbacks do nothing here, because this screen only runs
	 * reverse geocoding.
	 */
	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int iError) {
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int iError) {
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int iError) {
	}

	@Override
	public void onGetRGCShareUrlResult(String arg0, int arg1) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult result, int arg1) {

	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
	}

	/**
	 * Runs on a Timer thread: it reads the current map center and builds the NoticeNetWork that
	 * runRunable reads. Any exception is printed and the previous noticeNet is kept.
	 */
	private class IntentTask extends java.util.TimerTask {
		public void run() {
			try {
				double lat = mapview.getMapCenter().getLatitudeE6() / 1e6;
				double lng = mapview.getMapCenter().getLongitudeE6() / 1e6;
				noticeNet = new NoticeNetWork(context, lng, lat, false);
				noticeNet.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
