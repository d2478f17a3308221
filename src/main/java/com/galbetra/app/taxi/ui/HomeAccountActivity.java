/*
 * Account screen that switches between a signed-out set of buttons and a signed-in set, and sends
 * each button to its activity. initialUI reads the shared account from GetAccount and calls
 * setList; onResume repeats this, so the layout follows a login done on another screen. Buttons
 * that need a session check getLogin first and otherwise go through gotoLogin. Logout stops the
 * real-time search service if a call is running, clears the account fields, the saved password and
 * the unfinished-call check flags, then redraws the signed-out layout inline.
 */
package com.galbetra.app.taxi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.RealTimeCallSearchRequestService;
import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

/**
 * 主界面-我的服务-账号管理
 * 
 * 
 */

public class HomeAccountActivity extends BaseActivity implements View.OnClickListener{
	public Button btn_login,	 //登录 
				  btn_reg, 		 //注册
				  btn_info,		 //基本资料
				  btn_comm,		 //我的常用poi
				  btn_rec,	  	 //查询记录
				  btn_unlogin	 //注销登录
				  ;
	private Button btn_commmy;
	/**
	 * Cached account, refreshed in initialUI and onResume; several click cases read
	 * GetAccount.getAccount() directly instead.
	 */
	public Account user;
	private View layout_unlogin;
	private View layout_login;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeaccount);
		initialUI();
		// initialUI must run first, because initialListener dereferences the buttons it looks up.
		initialListener();
	}
	
	//各个按钮的监听
	private void initialListener(){
		btn_login.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		btn_info.setOnClickListener(this);
		btn_comm.setOnClickListener(this);
		btn_commmy.setOnClickListener(this);
		btn_rec.setOnClickListener(this);
		// back, and editor used at logout, are inherited from BaseActivity; super.initialUI() runs
		// before either is used here.
		back.setOnClickListener(this);
		btn_unlogin.setOnClickListener(this);
	}

	//初始化
	@Override
	public void initialUI() {
		super.initialUI();
		user =GetAccount.getAccount();
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_info = (Button) findViewById(R.id.btn_info);
		btn_comm = (Button) findViewById(R.id.btn_comm);
		btn_commmy = (Button) findViewById(R.id.btn_commmy);
		btn_rec = (Button) findViewById(R.id.btn_rec);
		btn_unlogin = (Button) findViewById(R.id.btn_unlogin);
		layout_unlogin=findViewById(R.id.layout_unlogin);
		layout_login=findViewById(R.id.layout_login);
		setList(GetAccount.getAccount().getLogin());
	}

	//设置页面的显示列表
	public void setList(boolean isLogin){
		// Signed in hides layout_login and shows layout_unlogin; signed out does the reverse and
		// moves btn_rec to the bottom background and btn_reg to the middle one.
		if(isLogin){
			layout_login.setVisibility(View.GONE);
			layout_unlogin.setVisibility(View.VISIBLE);
			// Padding is read before and written back after setBackgroundResource, because setting
			// a background drawable can replace the view's padding with the drawable's own;
			// btn_reg also receives btn_rec's padding values.
			int bottom=btn_rec.getPaddingBottom();
			int top=btn_rec.getPaddingTop();
			int left=btn_rec.getPaddingLeft();
			int right=btn_rec.getPaddingRight();
			btn_rec.setBackgroundResource(R.drawable.button_middle);
			btn_rec.setPadding(left, top, right,bottom);
			btn_reg.setBackgroundResource(R.drawable.button_top);
			btn_reg.setPadding(left, top, right,bottom);
		}else{
			layout_unlogin.setVisibility(View.GONE);
			layout_login.setVisibility(View.VISIBLE);
			int bottom=btn_rec.getPaddingBottom();
			int top=btn_rec.getPaddingTop();
			int left=btn_rec.getPaddingLeft();
			int right=btn_rec.getPaddingRight();
			btn_rec.setBackgroundResource(R.drawable.button_bottom);
			btn_rec.setPadding(left, top, right,bottom);
			btn_reg.setBackgroundResource(R.drawable.button_middle);
			btn_reg.setPadding(left, top, right,bottom);
		}
	}
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_login:
			if(!user.getLogin()){
				Intent login=new Intent(this, AccountLoginActivity.class);
				// Request code 1000 with INTENT_FROM 8198; onActivityResult ignores the request
				// code and acts only on the result code.
				login.putExtra("INTENT_FROM", 8198);
				startActivityForResult(login, 1000);
			}else{
				Toast.makeText(this, "当前已登录账号:"+user.getUid(), 900).show();
			}
			break;
		case R.id.btn_reg:
			startActivity(new Intent(this, AccountRegistrationActivity.class));
			break;
		case R.id.btn_rec:
			if(GetAccount.getAccount().getLogin()) {
                startActivity(new Intent(this, CallTaxiHistoryRecordActivity.class));
            } else {
                gotoLogin();
            }
			break;
		case R.id.btn_info:
			if(!user.getLogin()){
				gotoLogin();
			}else{
				// The modify flag on the application instance is reset to false before the profile
				// screen opens.
				CrashApplication.getInstance().setModify(false);
				startActivity(new Intent(this, AccountUserInfoActivity.class));
			}
			break;
		case R.id.btn_commmy://定时预约
            if(GetAccount.getAccount().getLogin()) {
                Intent intent1 = new Intent(this, CommCallRecordActivity.class);
                // setFlags replaces all intent flags with the raw value 2; btn_comm below uses 1,
                // and that value is the only difference between the two launches.
                intent1.setFlags(2);
                intent1.putExtra("needTtile", true);
                startActivity(intent1);
            } else {
                gotoLogin();
            }
			break;
		case R.id.btn_comm:
            if(GetAccount.getAccount().getLogin()){
            Intent intent3 = new Intent(this, CommCallRecordActivity.class);
            intent3.setFlags(1);
            intent3.putExtra("needTtile", true);
            startActivity(intent3);
            } else {
                gotoLogin();
            }
			break;
		case R.id.btn_unlogin:
			// 处理未完成的单子，执行用户注销
			if(GetAccount.isRealTimeCalling) {
				GetAccount.isRealTimeCalling = false;
				Intent intent = new Intent(this, RealTimeCallSearchRequestService.class);
				stopService(intent);
			}
			// Resets the shared account object in place; sex goes back to 1 rather than to null.
			GetAccount.getAccount().setLogin(false);
			GetAccount.getAccount().setId(null);
			GetAccount.getAccount().setEmail(null);
			GetAccount.getAccount().setSex(1);
			GetAccount.getAccount().setUid(null);
			GetAccount.getAccount().setLastName(null);
			// Removes only the saved password key from preferences and commits synchronously;
			// other stored values stay.
			editor.remove("share_psw").commit();
			// Both flags are reset, so the checks for uncompleted real-time and scheduled calls
			// are not counted as done for the next login.
			GetAccount.isFinishedCheckUncompletedRealTimeCall = false;
			GetAccount.isFinishedCheckUncompletedScheduleCall = false;
			// Repeats the signed-out branch of setList inline, padding step included.
			layout_unlogin.setVisibility(View.GONE);
			layout_login.setVisibility(View.VISIBLE);
			int bottom=btn_rec.getPaddingBottom();
			int top=btn_rec.getPaddingTop();
			int left=btn_rec.getPaddingLeft();
			int right=btn_rec.getPaddingRight();
			btn_rec.setBackgroundResource(R.drawable.button_bottom);
			btn_rec.setPadding(left, top, right,bottom);
			btn_reg.setBackgroundResource(R.drawable.button_middle);
			btn_reg.setPadding(left, top, right,bottom);
			Toast.makeText(context, "注销成功", 500).show();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

    private void gotoLogin() {
        Toast.makeText(context, R.string.nologin_pleaselogin, Toast.LENGTH_SHORT).show();
        Intent login=new Intent(this, AccountLoginActivity.class);
        startActivity(login);
    }

    @Override
	protected void onResume() {
		super.onResume();
		user=GetAccount.getAccount();
		setList(user.getLogin());
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10001 closes this screen; every other result leaves it open.
        switch (resultCode) {
            case 10001:
                HomeAccountActivity.this.finish();
                break;
            default:
                break;
        }
    }
}
