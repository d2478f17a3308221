/*
 * Polls the server every five seconds for the state of one scheduled order, given as the "id"
 * extra. The session, phone and password are captured once per start from CrashApplication. Each
 * poll broadcasts "loading", then sends any result that has a status as "schdule_request" with the
 * taxi attached. A null result or status broadcasts "request_fail" and cancels the timer.
 */
package com.galbetra.app.taxi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galbetra.app.taxi.model.Taxi;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.StaticParams;
import com.galbetra.app.taxi.utils.Utils;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 预约召车到达信息查询
 */
public class SchduleCallSearchRequestService extends Service implements StaticParams 
{	
	private String userSession;
	private String phone;
	private String password;
	private String mRequestId;

	private long RefreshTime = 5000;
	private Timer timer;
	private RefreshTask cTask;

	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Utils.printDebugInfo("Schdulesevice调用onstart");
		if (intent == null) { // 进程被杀后系统重启服务，原请求已丢失
			stopSelf();
			return;
		}
		mRequestId = intent.getStringExtra("id");
		// These credentials are a snapshot. Changes made in CrashApplication after this start are
		// not seen by later polls.
		userSession = CrashApplication.getInstance().getUserSession();
		phone = CrashApplication.getInstance().getAccount().getUid();
		password = CrashApplication.getInstance().getPsw();
		autoRefreh();
	}
	
    private void autoRefreh() {
        if (cTask == null) {
            cTask = new RefreshTask();
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(cTask, 0, RefreshTime);
        }
    }
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
        	Intent mIntent = new Intent("loading");
			sendBroadcast(mIntent);
			
			Taxi mTaxi = TaxiApiConnection.ScheduleCallSearch(userSession, phone,
					password, mRequestId);
        	if (mTaxi != null && mTaxi.getStatus() != null) {
    			// Every status is forwarded unfiltered, so the receiver must interpret its value.
    			Intent mIntent1 = new Intent("schdule_request");
				mIntent1.putExtra("model_taxi", mTaxi);
				sendBroadcast(mIntent1);
			} else {
				Intent mIntent1 = new Intent("request_fail");
				sendBroadcast(mIntent1);
				// Ends polling only. The nulled fields let a later onStart build a fresh Timer and
				// task through autoRefreh.
				stopTimerTask();
			}
        }
    }
    private void stopTimerTask() {
        if (cTask != null) {
            cTask.cancel();
        }
        cTask = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }
    
    public void onDestroy() {
		super.onDestroy();
		// Cancels the timer so no poll runs after the service is gone.
		stopTimerTask();
	}

}
