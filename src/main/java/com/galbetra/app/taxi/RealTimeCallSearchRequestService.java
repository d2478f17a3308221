/*
 * Polls the server every five seconds for the state of one real-time order, whose id arrives as
 * the "id" extra. Each poll broadcasts "loading" and queries with the session, phone and password
 * held by CrashApplication. It then broadcasts by status: "1" gives realTimeSearch_result_1 and
 * "2" gives realTimeSearch_result_2. "4" clears the application list, broadcasts
 * realTimeSearch_result_4 with the order id, and signals the main-thread handler, which stops the
 * service and shows IfTakeTaxiDialog. Any other status clears the list, broadcasts request_fail
 * and stops the service. onDestroy cancels the timer and clears GetAccount.isRealTimeCalling.
 */
package com.galbetra.app.taxi;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galbetra.app.taxi.model.Taxi;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.ui.IfTakeTaxiDialog;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.StaticParams;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 查询实时叫车到达信息
 */
public class RealTimeCallSearchRequestService extends Service implements
		StaticParams {
	private String mRequestId;
	Taxi mTaxi;
	private final static int MESSAGE_REQUEST_SUCCESS_4 = 1;
	/**
	 * Polling period in milliseconds, used both as the Timer period and implicitly as the gap
	 * between broadcasts.
	 */
	private long RefreshTime = 5000;
	private Timer timer;
	private RefreshTask cTask;
	int i = 0;
	/**
	 * Created when the service is constructed on the main thread, so handleMessage runs there
	 * instead of on the Timer thread.
	 */
	private Handler myhander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_REQUEST_SUCCESS_4:
				// stopSelf leads to onDestroy, which cancels the timer, so polling ends once a car
				// is found.
				stopSelf();
				// The dialog is shown only when the result carries both a taxi id and a car
				// number.
				if (mTaxi.getId() != null && mTaxi.getCarNum() != null) {
					new IfTakeTaxiDialog(RealTimeCallSearchRequestService.this,
							mTaxi.getId(), mTaxi.getCarNum());
				}
				break;
			}
		}
		
	};
	public IBinder onBind(Intent arg0) {
		return null;
	}
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start only replaces the order id. autoRefreh finds the timer already set, so
		// the running task simply polls the new id.
		mRequestId = intent.getStringExtra("id");
		autoRefreh();
		// Not sticky: if the process is killed, the service is not recreated without a new start,
		// and polling ends with it.
		return START_NOT_STICKY;
	}
	
    private void autoRefreh() {
        if (cTask == null) {
            cTask = new RefreshTask();
        }
        if (timer == null) {
            timer = new Timer();
            // First run is immediate, then every RefreshTime milliseconds.
            timer.schedule(cTask, 0, RefreshTime);
        }
    }
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
        	mTaxi = null;
        	Intent mIntent = new Intent("loading");
			sendBroadcast(mIntent);
			
			String userSession = CrashApplication.getInstance().getUserSession();
			String phone = CrashApplication.getInstance().getAccount().getUid();
			String password = CrashApplication.getInstance().getPsw();
			
			mTaxi = TaxiApiConnection.realTimeCallSearch(userSession, phone, password, mRequestId);
			
        	if (mTaxi != null && mTaxi.getStatus() != null) {
        		if(mTaxi.getStatus().equals("1")){
        			Intent mIntent1 = new Intent("realTimeSearch_result_1");
					mIntent1.putExtra("model_taxi", mTaxi);
					sendBroadcast(mIntent1);
        		}
        		else if(mTaxi.getStatus().equals("4")){
        			//召到车
        			CrashApplication.getInstance().clearList();
        			Intent mIntent1 = new Intent("realTimeSearch_result_4");
					mIntent1.putExtra("model_taxi", mTaxi);
					mIntent1.putExtra("orderId", mRequestId);
					// The handler is signalled before the broadcast. The dialog and the service
					// stop are queued on the main thread while the broadcast goes out from this
					// thread.
					myhander.sendEmptyMessage(MESSAGE_REQUEST_SUCCESS_4);
					sendBroadcast(mIntent1);
        		}
        		else if(mTaxi.getStatus().equals("2")){
        			Intent mIntent1 = new Intent("realTimeSearch_result_2");
					mIntent1.putExtra("model_taxi", mTaxi);
					sendBroadcast(mIntent1);
        		}else{
					CrashApplication.getInstance().clearList();
					Intent mIntent1 = new Intent("request_fail");
					sendBroadcast(mIntent1);
					stopSelf();
				}
			} else {
				autoRefreh();
			}
        }
    }
    
    /**
     * Both fields are nulled because a cancelled TimerTask or Timer cannot be scheduled again, so
     * the next autoRefreh must build new ones.
     */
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
		stopTimerTask();
		// Cleared on every destroy path: car found, failure status, or an external stop.
		GetAccount.isRealTimeCalling = false;
	}

}
