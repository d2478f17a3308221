/*
 * Settings screen with buttons for login, notices, feedback, update check, help, about and
 * agreement, plus a hotline dialog. initialUI wires every button to onClick and calls setList,
 * which hides the login button once signed in; onResume repeats that check. The hotline button
 * opens dialog 0 through the managed showDialog/onCreateDialog pair.
 */
package com.galbetra.app.taxi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.net.UpdateManager;
import com.galbetra.app.taxi.utils.DialogUtils;
import com.galbetra.app.taxi.utils.GetAccount;

/**
 * 主界面-我的服务-设置
 * 
 * 
 */
public class HomeSystemActivity extends BaseActivity implements View.OnClickListener{
	public static final int MESSAGE_NO_UPDATA = 1;
	public Account user;
	private Button btn_login,//登录 
				   btn_notice,//系统公告
				   btn_feedback,//意见反馈
				   btn_update,//检查更新
				   btn_help,//使用帮助
				   btn_aboutUs,//关于我们
				   btn_agreement;
	private LinearLayout layout_login;
	private ProgressDialog pdialog;
	
	private final String[] phone_call_select_item={"咨询","召车","投诉","失物招领"};
	private final String[] noLogin_select_item={"登录","免费注册","免注册体验（3次）","如需多辆车请拨打人工服务热线:5320000"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homesystem);
		initialUI();	
	}
	public void initialUI() {
		super.initialUI();
		user =GetAccount.getAccount();
		btn_login=(Button) findViewById(R.id.btn_login);
		btn_notice=(Button) findViewById(R.id.btn_notice);
		btn_feedback=(Button) findViewById(R.id.btn_feedback);
		btn_update=(Button) findViewById(R.id.btn_update);
		btn_help=(Button) findViewById(R.id.btn_help);
		btn_aboutUs=(Button) findViewById(R.id.btn_aboutUs);
		btn_agreement=(Button) findViewById(R.id.btn_agreement);
		Button btn_helpTel=(Button) findViewById(R.id.btn_helpTel);
		btn_login.setOnClickListener(this);
		btn_helpTel.setOnClickListener(this);
		btn_notice.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		btn_aboutUs.setOnClickListener(this);
		btn_agreement.setOnClickListener(this);
		back.setOnClickListener(this);
		pdialog=DialogUtils.buildProgressDialog(this, "请求中");
		setList(GetAccount.getAccount().getLogin());
	}
	public void setList(boolean isLogin){
		if(isLogin){
			btn_login.setVisibility(View.GONE);
		}else{
			btn_login.setVisibility(View.VISIBLE);
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Request code 1000 with INTENT_FROM 8198; this activity does not override
			// onActivityResult, so the login result is not handled here.
			if(!user.getLogin()){
				Intent login=new Intent(this, AccountLoginActivity.class);
				login.putExtra("INTENT_FROM", 8198);
				startActivityForResult(login, 1000);
			}else{
				Toast.makeText(this, "当前已登录账号:"+user.getUid(), 900).show();
			}
			break;
		case R.id.btn_help:
			startActivity(new Intent(context, HelpListActivity.class));
			break;
		case R.id.btn_notice:
			startActivity(new Intent(this, SystemNoticeListActivity.class));
			break;
		case R.id.btn_feedback:
			startActivity(new Intent(this, SystemFeedbackActivity.class));
			break;
		case R.id.btn_update:
			// The constructor call is the whole action for this button; the instance is not kept.
			@SuppressWarnings("unused")
			UpdateManager update = new UpdateManager(context,false);
			break;
		case R.id.btn_helpTel:
			// A managed dialog: onCreateDialog builds it on the first call for id 0, and later
			// calls reuse that instance.
			showDialog(0);
			break;
		case R.id.btn_agreement:
			startActivity(new Intent(context, SystemAgreementActivity.class));
			break;
		case R.id.btn_aboutUs:
			Intent toAboutUs=new Intent(context, AboutUsActivity.class);
			startActivity(toAboutUs);
			break;
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id){
			case 0:
				builder.setTitle(getString(R.string.please_choose));
				// Item 0 is preselected; whichever item is chosen, the same number is dialed, and
				// a single-choice list does not close the dialog on its own.
				builder.setSingleChoiceItems(phone_call_select_item, 0, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        // Concatenating the int literal gives "tel:5320000"; ACTION_DIAL only
				        // fills in the dialer and needs no call permission.
				        Uri uri = Uri.parse("tel:"+5320000);
				        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				        startActivity(intent);
				    }
				});
				break;
				
		}
		// Any id other than 0 yields an empty dialog with no title or items.
		return builder.create();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setList(GetAccount.getAccount().getLogin());
	}

}
