/*
 * Dialog shown after a phone call to ask whether the user got a taxi for an order; it opens as
 * soon as it is constructed. Either answer clears GetAccount.isRealTimeCalling, reports the
 * outcome for mOrderId through SubmitNetWork with ret_type "1" for yes or "2" for no, and
 * dismisses the dialog. "Yes" then opens DialogFeedBack with the order id and car number. "No"
 * returns to HomeActivity, opens the dialer and submits a fixed score from a background thread.
 */
package com.galbetra.app.taxi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.net.connection.SubmitNetWork;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.StaticParams;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

/**
 *用户点击“电话召车后选择“是否打到车的”页面
 *
 */
public class IfTakeTaxiDialog implements View.OnClickListener, StaticParams {

	private Context mContext;
	private Dialog dialog;
	private String mOrderId;
	private String mCarNum;
	private SubmitNetWork submitNet;
	private String ret_type;
	private String uid;
	private String userSession;
	private String psw;
	private String Id;

	/**
	 * Constructing the object shows the dialog at once; there is no separate show call.
	 */
	public IfTakeTaxiDialog(Context ctx, String orderId, String carNum) {
		mContext = ctx;
		mOrderId = orderId;
		mCarNum = carNum;

		showDialog();
	}

	private void showDialog() {
		dialog = new Dialog(mContext, R.style.THeme_Dialog_NoFrame);
		dialog.setContentView(R.layout.dialog_if_take_car);
		dialog.setCanceledOnTouchOutside(true);
		Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes) ;
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
		btn_yes.setOnClickListener(this);
		btn_no.setOnClickListener(this);
		// The system-alert window type lets the dialog appear when mContext is not an activity,
		// and it requires the SYSTEM_ALERT_WINDOW permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Cleared before the switch, so any click ends the real-time calling state.
		GetAccount.isRealTimeCalling = false;
		switch (v.getId()) {
			case R.id.btn_no://没打到车
				Intent intent_tell = new Intent(mContext, HomeActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an activity.
				intent_tell.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent_tell);

				// ret_type = 2没打到车
				ret_type = "2";
				submitNet = new SubmitNetWork(mContext,mOrderId, ret_type,false);
				submitNet.getData();
                Uri uri = Uri.parse("tel:5320000");
                Intent intent2 = new Intent(Intent.ACTION_DIAL, uri);
			    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    mContext.startActivity(intent2);
				// The score request runs on a plain thread to stay off the main thread; it reads
				// uid, session and password when it runs and sends the fixed values 5, 0, 5 for
				// this order.
				new Thread(){
					public void run() {
						uid = GetAccount.getAccount().getUid();
						userSession = CrashApplication.getInstance().getUserSession();
						psw = GetAccount.getAccount().getUserPsw();
						TaxiApiConnection.submitScore(userSession, uid, psw, mOrderId,5,0,5);
					};
				}.start();
				break;
			case R.id.btn_yes://打到车了
				ret_type = "1";
				submitNet = new SubmitNetWork(mContext,mOrderId, ret_type,false);
				submitNet.getData();
				Intent intent = new Intent(mContext, DialogFeedBack.class);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.putExtra("orderId", mOrderId);
			    intent.putExtra("taxiCarNum", mCarNum);
			    mContext.startActivity(intent);
				break;
			default:
				break;
		}
		// Dismissed after either branch, and also after a click on any other view id.
		dialog.dismiss();
	}
}
