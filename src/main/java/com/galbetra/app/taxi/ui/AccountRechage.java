/*
 * Takes an amount and, on a worker thread, requests a recharge order for the signed-in user, then
 * shows the outcome both in tv_result and as a toast. A returned order is reported as unpaid and a
 * null one as a network failure.
 */
package com.galbetra.app.taxi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.AlipayOrder;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.GetAccount;

/**
 * 账户充值：提交充值订单；没有支付客户端，订单不会付款，余额不变
 */
public class AccountRechage extends BaseActivity implements View.OnClickListener {
	private EditText ed_money;
	private TextView tv_result;
	private static final int MESSAGE_UNPAID = 1;
	private static final int MESSAGE_FAILED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		initialUI();
		ed_money = (EditText) findViewById(R.id.ed_money);
		tv_result = (TextView) findViewById(R.id.tv_payamount);
		findViewById(R.id.btn_recharge).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final Float money;
		try {
			// An empty or non-numeric entry makes Float.valueOf throw, which is reported as a
			// missing amount; "12.5" becomes 12.5.
			money = Float.valueOf(ed_money.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
			return;
		}
		pdialog.show();
		new Thread() {
			public void run() {
				// GetAccount.getAccount() must hold a signed-in account here, because its uid and
				// password are read without a null check.
				AlipayOrder order = TaxiApiConnection.getAlipay(GetAccount.getAccount().getUid(),
						GetAccount.getAccount().getUserPsw(), money);
				mHandler.sendEmptyMessage(order == null ? MESSAGE_FAILED : MESSAGE_UNPAID);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (pdialog != null && pdialog.isShowing())
				pdialog.dismiss();
			String text = msg.what == MESSAGE_UNPAID ? "充值未完成：订单未支付，余额未变" : "充值请求失败，请检查网络";
			tv_result.setText(text);
			Toast.makeText(AccountRechage.this, text, Toast.LENGTH_SHORT).show();
		}
	};
}
