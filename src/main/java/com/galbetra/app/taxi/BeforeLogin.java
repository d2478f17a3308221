/*
 * Splash screen that shows an animated logo, then after three seconds opens ViewPagerActivity on
 * the first launch and ChooseModeActivity on later ones, then closes itself. In parallel, onCreate
 * reports device details with a carrier code to the server. If a user id and password are stored,
 * it also runs LoginThread. On a successful login, LoginThread stores the account in GetAccount
 * and the password in CrashApplication. It then starts RealTimeCallSearchRequestService for any
 * uncompleted real-time order, and a separate thread fills GetAccount.myMeeting with the user's
 * pending scheduled call.
 */
package com.galbetra.app.taxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.galbetra.app.taxi.animation.FadeInAnimation;
import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.model.RealTimeCallRecord;
import com.galbetra.app.taxi.net.API;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.ui.ChooseModeActivity;
import com.galbetra.app.taxi.ui.ViewPagerActivity;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.StaticParams;
import com.galbetra.app.taxi.utils.Utils;
import com.galbetra.app.taxi.utils.exception.CrashApplication;
import com.umeng.analytics.MobclickAgent;

public class BeforeLogin extends Activity implements API, StaticParams{

	private ImageView logo;
	/**
	 * Static so the anonymous device-info thread can read it. It is set to the application context
	 * in onCreate, before that thread starts.
	 */
	public static Context context;
	public SharedPreferences sharedp;
	public SharedPreferences.Editor editor;
	public double latitude;
	public double longitude;
	/**
	 * Guards against a second navigation thread, because onStart runs again each time the activity
	 * becomes visible after being stopped.
	 */
	private boolean leaving;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.beforelogin);
		context = getApplicationContext();
		// One private preferences file holds both the first-launch flag and the stored credentials
		// that auto-login reads.
		sharedp = getSharedPreferences("mypreferences",
				Activity.MODE_PRIVATE);
		editor = sharedp.edit();
		initUI();
		/** 用于自动登录 */
		String uid = sharedp.getString("share_uid", null);
		String password = sharedp.getString("share_psw", null);
		// Auto-login runs only when both values were stored. Navigation in onStart happens either
		// way.
		if(uid != null && password != null){
			new LoginThread(uid, password).start();
		}
		
		new Thread(){
			public void run() {
				// Only info[1] is translated, through getSimNetworkId. The other three entries go
				// to runLog unchanged.
				String[] info = Utils.getDeviceId(context);
				int simNetworkId = getSimNetworkId(info[1]); 
				TaxiApiConnection.runLog(info[0], simNetworkId, info[2], info[3]);
			}
		}.start();

	}
	
	/**
	 * 为记录手机的网络运营商而写的  方法
	 */
	private int getSimNetworkId(String _info){
		// 3 is the fallback for null or any unlisted code. For example, "46001" gives 2, "46002"
		// gives 0, and "12345" gives 3.
		int ret = 3;
		if(_info != null){
			if(_info.equals("46000") || _info.equals("46002")){
				ret = 0;
			}else if(_info.equals("46001")){
				ret = 2;
			}else if(_info.equals("46003")){
				ret = 1;
			}
		}
		return ret;
	}
	
	
	
	public void initUI() {
		logo = (ImageView) findViewById(R.id.logo);
	}

	private void startAnimation() {
		FadeInAnimation anim = new FadeInAnimation(logo);
		anim.addAnimation(R.drawable.loading, 300, 3);
		anim.showAnimation();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Restarts the logo animation on every onStart, including return visits where the early
		// return below skips navigation.
		startAnimation();
		if (leaving) // 再次回到本页时，跳转线程已在运行
			return;
		leaving = true;

		new Thread() {
			public void run() {
				try {
					// Because navigation sits in finally, an interrupted sleep still leads to the
					// next screen, just sooner.
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// The flag defaults to true, so a fresh install sees ViewPagerActivity. The
					// flag is cleared and committed before that start, so every later launch goes
					// to ChooseModeActivity.
					boolean isFirst = sharedp.getBoolean("isfirst", true);
					if (isFirst) {
						editor.putBoolean("isfirst", false);
						editor.commit();
						Intent intent = new Intent(BeforeLogin.this,
								ViewPagerActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(BeforeLogin.this,
								ChooseModeActivity.class);
						startActivity(intent);
					}
					// Removes the splash screen from the back stack once the next screen is
					// started.
					finish();
				}
			}
		}.start();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is ever shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns false without calling super, so Activity's own onKeyDown handling never runs for
		// any key on this screen.
		return false;
	}
	
	@Override  
    public void onResume() {  
            super.onResume();  
            MobclickAgent.onResume(this);  
    }  
    @Override  
    public void onPause() {  
            super.onPause();  
            MobclickAgent.onPause(this);  
    }
	class LoginThread extends Thread {
		private String uid;
		private String password;

		public LoginThread(String uid, String psw) {
			this.uid = uid;
			this.password = psw;
		}

		public void run() {
			final Account account = TaxiApiConnection.login(uid, password);
			
			// Success needs both a non-null account and getLogin() returning true. On failure
			// nothing is stored and no follow-up checks run.
			if (account != null && account.getLogin()) { // 登录成功
				GetAccount.setAccount(account);
				CrashApplication.getInstance().setPsw(password);
				new Thread(){
					public void run() {
					};
				}.start();
				
				RealTimeCallRecord record = TaxiApiConnection.getUncompletedRealTimeCall(CrashApplication.getInstance().getUserSession(), account.getUid(), account.getUserPsw());
				// An order id of 0 is treated the same as no record: no uncompleted real-time
				// call.
				if(record != null && record.getOrderId() != 0){//有未完成实时召车
					Intent mIntent = new Intent();
					mIntent.setClass(BeforeLogin.this, RealTimeCallSearchRequestService.class);
					String id = Integer.valueOf(record.getOrderId()).toString();
					// The service reads this "id" extra as the order id it polls for.
					mIntent.putExtra("id", id);
					startService(mIntent);
				}else{
					Utils.printDebugInfo("没有未完成实时召车");
				}
				
				/* 判断是否有未到预约时间的召车 */
				new Thread(){
					public void run() {
						GetAccount.myMeeting = TaxiApiConnection.getMySchedule(CrashApplication.getInstance().getUserSession(), account.getUserPsw(), account.getUid());
						// Set even when the result is null, so readers can tell "checked, none
						// found" from "check still running".
						GetAccount.isFinishedCheckMyMeeting = true;
						if(GetAccount.myMeeting != null){
							Utils.printDebugInfo("有未到时间的预约召车"+GetAccount.myMeeting.getScheduleTime());
						}else{
							Utils.printDebugInfo("没有未到时间的预约召车");
						}
					};
				}.start();
			}
		}
	}
}
