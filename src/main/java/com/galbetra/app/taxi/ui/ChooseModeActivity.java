/*
 * Shows two mode buttons. In timed mode, a logged-in user's bookings are fetched on a background
 * thread before any screen opens. That thread stores the result in mBookRecord and posts one of
 * two message codes to mHandler. The handler runs on the main thread and opens either
 * TaxiScheduleCallActivity with the record or HomeActivity with type 1002.
 */
package com.galbetra.app.taxi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.BookCallRecord;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.ToastUtil;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

/**
 * Two entry modes, both opening HomeActivity with an int "type" extra: 1001 for R.id.real and 1002
 * for R.id.time (a logged-in user's booking not yet due opens TaxiScheduleCallActivity instead).
 * HomeActivity reads that value, so the numbers must stay in step with it.
 */
public class ChooseModeActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	
	/**
	 * Written by the getMySchedule thread before it posts MESSAGE_HAVE_SCHEDULE_YES, and read by
	 * the handler when that message arrives, so the message must be sent only after this
	 * assignment.
	 */
	BookCallRecord mBookRecord;
	
	/**
	 * Codes the lookup thread posts to mHandler; they must stay distinct and match the cases in
	 * handleMessage.
	 */
	public final int MESSAGE_HAVE_SCHEDULE_YES = 11;
	public final int MESSAGE_HAVE_SCHEDULE_NO = 12;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_mode);
		LinearLayout up = (LinearLayout)findViewById(R.id.real);
		up.setOnClickListener(this);
		LinearLayout down = (LinearLayout)findViewById(R.id.time);
		down.setOnClickListener(this);
		context = this;
	} 

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int type;
		switch(id){
		case R.id.real:
			 ToastUtil.showToast(context, R.string.getting_data);
			 type =1001;
			 
			 Intent intent = new Intent(ChooseModeActivity.this,HomeActivity.class);
			 intent.putExtra("type", type);
			 startActivity(intent);
			
		     break;
		case R.id.time:
			type = 1002;
			ToastUtil.showToast(context, R.string.getting_data);
			// Logged-in users get a network lookup first; the break leaves navigation to mHandler
			// once the thread reports back.
			if (GetAccount.getAccount().getLogin()) { // 已登录先查我的预约
				new getMySchedule(CrashApplication.getInstance().getUserSession(), GetAccount.getAccount().getUserPsw(), GetAccount.getAccount().getUid());
				break;
			}
			Intent intent1 = new Intent(ChooseModeActivity.this,HomeActivity.class);
			intent1.putExtra("type", type);
			startActivity(intent1);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * The constructor calls start() itself, so creating an instance is enough to run the lookup.
	 */
	class getMySchedule extends Thread{
		

		String userSession;
		String password;
		String uid;
		public getMySchedule(String userSession,String password,String uid ){
			this.userSession = userSession;
			this.password = password;
			this.uid = uid;
			start();
		}
		
		@Override
		public void run() {
			// Runs off the main thread; a null result falls through to the same HomeActivity type
			// 1002 path as a logged-out user.
			mBookRecord = TaxiApiConnection.getMySchedule(userSession,password,uid);
			if(mBookRecord != null){
				mHandler.sendEmptyMessage(MESSAGE_HAVE_SCHEDULE_YES);
					return;
			}else{
				
				mHandler.sendEmptyMessage(MESSAGE_HAVE_SCHEDULE_NO);
				return;
			}
		}
		
	}
	
	
	/**
	 * Created on the main thread, so handleMessage runs there and may start activities.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MESSAGE_HAVE_SCHEDULE_YES:
				
				Intent toMySchedule = new Intent(context,
		                TaxiScheduleCallActivity.class);
				toMySchedule.putExtra("model_booktaxirecord", mBookRecord);
				startActivity(toMySchedule);
				
				break;
			case MESSAGE_HAVE_SCHEDULE_NO:
				// Same value as the logged-out branch in onClick, so both routes open HomeActivity
				// identically.
				int type = 1002;
				Intent intent = new Intent(ChooseModeActivity.this,HomeActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
				break;
			}
		}
	};
	
}
