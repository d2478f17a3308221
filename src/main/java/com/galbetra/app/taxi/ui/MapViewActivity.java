/*
 * Shows a Baidu map that tracks one taxi. It draws a red line through the GeoPoints kept in a list
 * on the application object, a device-position icon, and a car icon coloured by the taxi's colour
 * at the newest point. Taxi data arrives from the launching intent's "model_taxi" extra in onStart
 * and from the "realTimeSearch_result_2/3/4" broadcasts. The receiver stores the taxi and posts
 * message codes to mHandler, which updates the map, stops the search service or closes the screen.
 * The receiver is registered in onCreate and unregistered in onDestroy; the map manager is started
 * in onResume and stopped in onPause.
 */
package com.galbetra.app.taxi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.RealTimeCallSearchRequestService;
import com.galbetra.app.taxi.model.Taxi;
import com.galbetra.app.taxi.utils.LocationUtils;
import com.galbetra.app.taxi.utils.StaticParams;
import com.galbetra.app.taxi.utils.Utils;
import com.galbetra.app.taxi.utils.exception.CrashApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MapViewActivity extends MapActivity implements
		View.OnClickListener, View.OnTouchListener, StaticParams {
	private MapView mapview;
	private Drawable taxi_marker, selected_marker, custom_marker, Location_marker,
			custom_marker_red, custom_marker_del;
	private GeoPoint mypoint;
	/**
	 * Assigned to the newest instance in onCreate so other code can reach the live map screen.
	 */
	public static MapViewActivity instance=null;
	public static String ACTION_VIEW="action_view";
	private LinearLayout bar;
	public static boolean isShowPOI=false;
	/**
	 * Map zoom level; starts at 15 and is replaced by initRank with a value from 13 to 18.
	 */
	private int rank = 15;
	private AlwaysMarqueeTextView scrollText;
	/**
	 * Car colour for the overlay icon; taken from the first taxi whose colour is read while this
	 * is still null, and never changed after that.
	 */
	private String mTaxiColor;
	private MapController mapController;
	private Context context;
	private String id;
	private String orderId;
	private Taxi taxi;
	/**
	 * Taxi position (mLat1/mLon1) and device position (mLat2/mLon2), in degrees, filled by
	 * initRank.
	 */
	private double mLat1;
	private double mLon1;
	private double mLat2;
	private double mLon2;
	/**
	 * The "what" codes the broadcast receiver posts and mHandler switches on.
	 */
	public final static int MESSAGE_REFRESH = 5;
	public final static int MESSAGE_TAXI_SUCCESS_4 = 6;
	public final static int MESSAGE_TAXI_SUCCESS_2 = 7;
	public final static int MESSAGE_TAXI_FAIL = 8;

	/**
	 * Taken from the application object in initMapView; started on resume and stopped on pause.
	 */
	BMapManager mBMapMan = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		String ID = getIntent().getStringExtra("id");
		// A missing extra becomes the empty string, so id is never null.
		if (ID == null) {
			this.id = "";
		} else {
			this.id = ID;
		}
		context = this;
		// initUi must come first, because initMapView uses the mapview it looks up.
		initUi();
		initMapView();
		MapViewActivity.instance=this;
		// Paired with unregisterReceiver in onDestroy.
		registerBoradcastReceiver();
		BaseActivity.activityList.add(this);
	}
	protected void onStart() {
		super.onStart();
		// Read again on every start, so each return to this screen appends another point for the
		// same taxi to the shared track list.
		taxi = (Taxi) getIntent().getSerializableExtra("model_taxi");
		if (taxi != null) {
			setTaxiInfo();
		}
	}

	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver3);
		super.onDestroy();
		BaseActivity.activityList.remove(this);
	}

	protected void onPause() {
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Required by MapActivity; false reports that no route is being shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void initUi() {
		mapview = (MapView) findViewById(R.id.webview_map);
		bar = (LinearLayout) findViewById(R.id.bar);
		bar.setOnClickListener(MapViewActivity.this);
		scrollText = (AlwaysMarqueeTextView) findViewById(R.id.scrolltext);
	}

	public void initMapView() {
		mBMapMan = CrashApplication.getInstance().getManager();
		// The map activity must be bound to the manager before the controller is used.
		super.initMapActivity(mBMapMan);
		mapview.setBuiltInZoomControls(true);
		mapController = mapview.getController();
		GeoPoint p =LocationUtils.getGpsInfo(this);
		mapController.setCenter(p);
		mapController.setZoom(rank);
		SetMarker();
		// Clearing first leaves exactly one MyOverlay on the map.
		mapview.getOverlays().clear();
		mapview.getOverlays().add((new MyOverlay()));
		mapController.setZoom(mapview.getZoomLevel());
	}

	class MyOverlay extends Overlay {
		public MyOverlay() {
		}

		/**
		 * Runs on every redraw. It projects each GeoPoint to screen pixels and builds one path
		 * through them. Both bitmaps are decoded from resources on each call.
		 */
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			Paint paint = new Paint();
			paint.setColor(Color.RED);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(6);
			Projection projection = mapView.getProjection();
			Point p1 = new Point();
			Path path = new Path();
			// Points appended by setTaxiInfo; when the list is null or empty, nothing is drawn.
			List<GeoPoint>list = CrashApplication.getInstance()
					.getList();
			if(list != null && list.size() > 0 ){
				for (int i = 0; i < list.size(); i++) {
					GeoPoint geoPoint = list.get(i);
					// p1 is reused for each point, so it holds only the current point's pixels.
					projection
					.toPixels(geoPoint, p1);
					// At the first point the device icon goes 30 px above the device position, not
					// at the list point, and the path starts at the point itself.
					if(i==0){
						GeoPoint humenpPoint =LocationUtils.getGpsInfo(MapViewActivity.this);
						Point p2 = new Point();
						projection
								.toPixels(humenpPoint, p2);
						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sp);
						canvas.drawBitmap(bmp, p2.x,
								p2.y - 30, null);
						path.moveTo(p1.x, p1.y);
					}else{
						path.lineTo(p1.x, p1.y);
					}
					// The newest point gets the car icon, offset by (-10, -20). With a single
					// point, both branches run for i = 0 and the path holds only a moveTo, so no
					// line shows.
					if(i==list.size()-1){
						Bitmap bmpDest = BitmapFactory.decodeResource(getResources(), getCarIcon(mTaxiColor));
						canvas.drawBitmap(bmpDest, p1.x - 10,
								p1.y - 20, null);
					}
				}
				// Drawn after the icons, so the line lies over them.
				canvas.drawPath(path, paint);
			}
		}
	}

	/**
	 * setBounds gives each drawable its intrinsic size at the origin; a drawable with empty bounds
	 * draws nothing.
	 */
	public void SetMarker() {
		Location_marker = getResources().getDrawable(R.drawable.da_marker_red);
		Location_marker.setBounds(0, 0,
				Location_marker.getIntrinsicWidth(), Location_marker
				.getIntrinsicHeight());
		taxi_marker = getResources().getDrawable(
				R.drawable.taxi_blue);
		taxi_marker.setBounds(0, 0, taxi_marker
				.getIntrinsicWidth(), taxi_marker
				.getIntrinsicHeight());
		selected_marker = getResources().getDrawable(
				R.drawable.taxi_red);
		selected_marker.setBounds(0, 0, selected_marker
				.getIntrinsicWidth(), selected_marker
				.getIntrinsicHeight());
		custom_marker = getResources().getDrawable(R.drawable.pop_right);
		custom_marker.setBounds(0, 0, custom_marker
				.getIntrinsicWidth(), custom_marker
				.getIntrinsicHeight());
		custom_marker_red = getResources().getDrawable(R.drawable.custom_marker_red);
		custom_marker_red.setBounds(0, 0, custom_marker_red
				.getIntrinsicWidth(), custom_marker_red
				.getIntrinsicHeight());
		custom_marker_del = getResources().getDrawable(R.drawable.pop_right_del);
		custom_marker_del.setBounds(0, 0, custom_marker_del
				.getIntrinsicWidth(), custom_marker_del
				.getIntrinsicHeight());

	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	// 设置车辆信息
	private void setTaxiInfo() {
		if (taxi.getLastGps() != null) {
			double lat = taxi.getLastGps().getLat();
			double lng = taxi.getLastGps().getLon();
			// Degrees become integer microdegrees, e.g. 31.2304 becomes 31230400. The point is
			// then converted from WGS-84 to Baidu coordinates.
			GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			geoPoint = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(geoPoint));
			// Appending to the shared list extends the drawn track; the overlay is rebuilt so it
			// redraws.
			CrashApplication.getInstance().getList().add(geoPoint);
			mapview.getOverlays().clear();
			Overlay myOverlay = new MyOverlay();
			mapview.getOverlays().add(myOverlay);
			mapController.animateTo(geoPoint);
		} else {
			Utils.printDebugInfo("没取到车辆经纬度");
		}
		//设置车辆颜色
		if (mTaxiColor == null) {
			mTaxiColor = taxi.getColor();
		}
		//标题栏信息
		if (taxi.getCompany() != null && taxi.getCarNum() != null
				&& taxi.getLastGps() != null) {
			scrollText.setText(taxi.getCompany().getName() + " "
					+ taxi.getCarNum() + " " + taxi.getLastGps().getAddress());
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("realTimeSearch_result_4");
		myIntentFilter.addAction("realTimeSearch_result_2");
		myIntentFilter.addAction("realTimeSearch_result_3");

		// 注册广播
		registerReceiver(mBroadcastReceiver3, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver3 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 接收到2执行
			if (action.equals("realTimeSearch_result_2")) {
				taxi = (Taxi) intent.getSerializableExtra("model_taxi");
				mHandler.sendEmptyMessage(MESSAGE_TAXI_SUCCESS_2);
			}
			// 接收到4执行
			if (action.equals("realTimeSearch_result_4")) {
				taxi = (Taxi) intent.getSerializableExtra("model_taxi");
				if (taxi.getCarNums() > 0) {
					orderId = taxi.getId();
					mHandler.sendEmptyMessage(MESSAGE_TAXI_SUCCESS_4);
				} else {
					mHandler.sendEmptyMessage(MESSAGE_TAXI_FAIL);
				}
			}
			//接受到3计算调整地图显示级别
			if (action.equals("realTimeSearch_result_3") && taxi != null && taxi.getLastGps() != null) {
				initRank();
			}
		}
		// Great-circle distance in metres using an Earth radius of 6378137 m. A larger n picks a
		// wider zoom: n >= 685 gives 13, and below 38 gives 18.
		private void initRank(){
			// Device position comes back in microdegrees and is divided by 1E6 to get degrees.
			GeoPoint p=LocationUtils.getGpsInfo(MapViewActivity.this);
			mLat2= p.getLatitudeE6() / 1E6;
			mLon2= p.getLongitudeE6() / 1E6;
			mLat1 = taxi.getLastGps().getLat();
			mLon1 = taxi.getLastGps().getLon();
			double r = 6378137;
			double d1 = Math.toRadians(Math.abs(mLat1-mLat2));
			double d2 = Math.toRadians(Math.abs(mLon1-mLon2));
			// Haversine term: sin²(dLat/2) + cos(lat1)·cos(lat2)·sin²(dLon/2); taking the absolute
			// differences has no effect because the sines are squared.
			double m = Math.pow(Math.sin(d1 / 2), 2)+   
			Math.cos(Math.toRadians(mLat1))*Math.cos(Math.toRadians(mLat2)) *Math.pow(Math.sin(d2 / 2), 2)   ;
			double m2 = Math.sqrt(m);
			double n = 2 * r *Math.asin(m2);
			// Example: 0.001° of latitude apart at the same longitude gives d1 ≈ 1.745e-5 rad, m2
			// ≈ 8.73e-6 and n ≈ 111 m, which falls in 92..170 and gives zoom 16.
			if(n>=685){
				rank=13;
			}else if(363<=n&&n<685){
				rank=14;
			}else if(170<=n&&n<363){
				rank=15;
			}else if(92<=n&&n<170){
				rank=16;
			}else if(38<=n&&n<92){
				rank=17;
			}else{
				rank=18;
			}   
			mapController.setZoom(rank);
		}
	};

	/**
	 * Created as a field of the activity, so its messages are handled on the main thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TAXI_SUCCESS_4:
				// Status "4" stops the real-time search service; other statuses leave it running.
				if (taxi.getStatus().equals("4")) {
					Intent intent = new Intent(context,
							RealTimeCallSearchRequestService.class);
					stopService(intent);
				}
				break;
			case MESSAGE_TAXI_SUCCESS_2:
				// No update once the activity is finishing.
				if (isFinishing()) {
				} else {
					setTaxiInfo();
				}
				break;
			case MESSAGE_TAXI_FAIL:
				// Shows a "no free cars nearby" toast and closes the map.
				Toast.makeText(MapViewActivity.this, "抱歉，附近无空闲车辆",900).show();
				finish();
				break;
			}
		}
	};

	// 设置车辆颜色
	public int getCarIcon(String color) {
		int i = R.drawable.blue;
		if (color != null) {
			if (color.equals("绿色")) {
				i = R.drawable.green;
			} else if (color.equals("黄色")) {
				i = R.drawable.yellow;
			} else if (color.equals("蓝色")) {
				// 蓝色使用默认图标
			} else if (color.equals("紫色")) {
				i = R.drawable.violet;
			} else if (color.equals("粉紫色")) {
				i = R.drawable.pink;
			} else {
				Utils.printDebugInfo("没有获取到车辆颜色 默认蓝色");
			}
		} else {
			Utils.printDebugInfo("没有获取到车辆颜色 默认蓝色");
		}
		return i;
	}
}
