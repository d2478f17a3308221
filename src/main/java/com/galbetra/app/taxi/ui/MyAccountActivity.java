/*
 * Account screen that shows score, balance, and name with a sex icon, and routes buttons to record
 * lists, history, recharge, profile view or edit, and logout. The score and balance come from
 * getPriceAysncTask, which is launched from initUi and again from every onResume, so it runs twice
 * when the screen is first created. Record screens open only when the account reports it is logged
 * in; otherwise the user is sent to login. Logout stops any real-time call service, clears account
 * fields and the saved password, and closes the screen.
 */
package com.galbetra.app.taxi.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.RealTimeCallSearchRequestService;
import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.model.CallPrice;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btn_modify,btn_back,btn_rec,btn_comm,btn_commmy,btn_recharge,btn_unlogin;
	private ImageView img_userInfo,img_sex;	
	private TextView tv_money,tv_score,tv_name,tv_phone,tv_realtime,tv_bookcall;
	/**
	 * Written on the background thread and read in onPostExecute; it stays null until a fetch
	 * returns a price.
	 */
	CallPrice callPrice;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.myaccount);
		
		initUi();
	}
	
	private void initUi(){
	    tv_score = (TextView) findViewById(R.id.tv_score);
	    tv_name = (TextView) findViewById(R.id.tv_name);
	    tv_money = (TextView) findViewById(R.id.tv_money);
	    img_sex = (ImageView) findViewById(R.id.img_sex);
		btn_modify = (Button) findViewById(R.id.btn_modify);
		btn_modify.setOnClickListener(this);	
		btn_rec = (Button) findViewById(R.id.btn_rec);
		btn_rec.setOnClickListener(this);
		btn_comm = (Button) findViewById(R.id.btn_comm);
		btn_comm.setOnClickListener(this);
		btn_commmy = (Button) findViewById(R.id.btn_commmy);
		btn_commmy.setOnClickListener(this);
		btn_unlogin = (Button) findViewById(R.id.btn_unlogin);
		btn_unlogin.setOnClickListener(this);
		img_userInfo = (ImageView) findViewById(R.id.img_userInfo);
		img_userInfo.setOnClickListener(this);	
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		btn_recharge.setOnClickListener(this);	
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);	
		
		new getPriceAysncTask().execute();
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.btn_unlogin:
			// The service is stopped only while a real-time call is flagged, and the flag is
			// cleared first.
			if(GetAccount.isRealTimeCalling){
				GetAccount.isRealTimeCalling=false;
				Intent intent_rt = new Intent(this,RealTimeCallSearchRequestService.class);
				stopService(intent_rt);
			}
			GetAccount.getAccount().setLogin(false);				
			
			GetAccount.getAccount().setId(null);
			GetAccount.getAccount().setEmail(null);
			// Sex is reset to 1, which the name display treats as male.
			GetAccount.getAccount().setSex(1);
			GetAccount.getAccount().setUid(null);
			GetAccount.getAccount().setLastName(null);
			// Removes the saved password key; commit writes it synchronously.
			editor.remove("share_psw").commit();
			
			// Reset so the checks for unfinished calls run again after the next login.
			GetAccount.isFinishedCheckUncompletedRealTimeCall = false;
			GetAccount.isFinishedCheckUncompletedScheduleCall = false;
			Toast.makeText(context, "注销成功", 500).show();
			finish();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_commmy:
			if(GetAccount.getAccount().getLogin()){
				Intent intent_commmy = new Intent(this,CommCallRecordActivity.class);
				// Intent flag 2 here versus 1 for btn_comm is the only difference between the two
				// launches of the record screen.
				intent_commmy.setFlags(2);
				intent_commmy.putExtra("needTtile", true);
				startActivity(intent_commmy);	
			}else{
				gotoLogin();
			}			
			break;
		case R.id.btn_comm:
			if(GetAccount.getAccount().getLogin()){
				Intent intent_comm = new Intent(this,CommCallRecordActivity.class);
				intent_comm.setFlags(1);
				intent_comm.putExtra("needTtile", true);
				startActivity(intent_comm);
			}else{
				gotoLogin();
			}			
			break;
		case R.id.btn_rec:
			if(GetAccount.getAccount().getLogin()){
				Intent intent_rec = new Intent(this,CallTaxiHistoryRecordActivity.class);
				startActivity(intent_rec);
			}else{
				gotoLogin();
			}		
			break;
		case R.id.img_userInfo:
			// The same profile activity is opened with modify off for viewing and on for editing.
			CrashApplication.getInstance().setModify(false);
			Intent intent_userInfo = new Intent(this, AccountUserInfoActivity.class);
			startActivity(intent_userInfo);
			break;
		case R.id.btn_recharge:
			Intent intent_recharge = new Intent(this, AccountRechage.class);
			startActivity(intent_recharge);
			break;
		case R.id.btn_modify:
			CrashApplication.getInstance().setModify(true);
			Intent intent_modify = new Intent(this, AccountUserInfoActivity.class);
			startActivity(intent_modify);
			break;
		default:
			break;
		}
	}
	private void gotoLogin() {
		Toast.makeText(context, R.string.nologin_pleaselogin, Toast.LENGTH_SHORT).show();
		Intent login = new Intent(this, AccountLoginActivity.class);
		startActivity(login);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches again each time the screen comes to the foreground.
		new getPriceAysncTask().execute();
	}
		
	 private class getPriceAysncTask extends AsyncTask<Object, Object, Object> {
	        @Override
	        protected Object doInBackground(Object... params) {
	        	// Session, uid and password are read from the application object on the background
	        	// thread.
	        	String userSession = CrashApplication.getInstance().getUserSession();	        	
	        	String uid = CrashApplication.getInstance().getAccount().getUid();
	        	String password = CrashApplication.getInstance().getAccount().getUserPsw();
	        	callPrice = TaxiApiConnection.getCallPrice(userSession,uid,password);
				return null;	            
	        }
	        @Override
	        protected void onPostExecute(Object result) {	        	
	        	super.onPostExecute(result);
	        	Account account=CrashApplication.getInstance().getAccount();
	        	if (callPrice != null) {	    				
					// Values are suffixed with the units 分 and 元. A balance whose float value is
					// zero always shows as "0元", whatever its own string form.
					tv_score.setText((callPrice.getScore()==0 ? "0分" : callPrice.getScore()  + "分"));
					tv_money.setText((callPrice.getRemainingSum().floatValue()==0 ? "0元" : callPrice.getRemainingSum()  + "元"));															
	    		}
	        	if(account!=null){
	        		String name=account.getLastName();
	        		if(name!=null){
	        			// Sex 1 appends 先生 with the male icon, 2 appends 女士 with the female icon,
	        			// and any other value keeps the plain name with the secrecy icon; nothing
	        			// changes when the last name is null.
	        			int sex=account.getSex();
						if(sex == 1){
							name = name+"先生";
							img_sex.setBackgroundResource(R.drawable.male);
						}else if(sex == 2){
							name = name+"女士";	
							img_sex.setBackgroundResource(R.drawable.female);
						}else{
							name = name;
							img_sex.setBackgroundResource(R.drawable.secrecy);
						}	        			
	        			tv_name.setText(name);
	        		}	        		
	        	}
	        };
	    }
}
