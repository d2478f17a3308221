/*
 * Shows a fixed agreement text by reusing the about-us layout: the title and main text are
 * replaced and the support view is hidden.
 */
package com.galbetra.app.taxi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbetra.app.taxi.R;

/**
 * 用户协议（借用 about_us 布局的标题和滚动文字）
 */
public class SystemAgreementActivity extends BaseActivity {
	private static final String AGREEMENT = "用户协议\n\n"
			+ "1. 本软件为乘客提供出租车电召服务，用户须使用本人手机号注册并保证信息真实。\n"
			+ "2. 召车成功后请按约定时间、地点候车；频繁取消召车将影响您的召车信用度。\n"
			+ "3. 召车可能收取信息费，费用从账户余额中扣除，请在召车前确认。\n"
			+ "4. 我们仅为提供召车服务使用您的位置和联系方式，不向无关第三方提供。\n"
			+ "5. 因网络、车辆等原因未能召到车辆的，本软件不承担责任。\n"
			+ "6. 使用本软件即表示您同意本协议。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		initialUI();
		((TextView) findViewById(R.id.title)).setText("用户协议");
		((TextView) findViewById(R.id.textView1)).setText(AGREEMENT);
		// about_us must contain title, textView1 and support views, or these lookups fail with a
		// NullPointerException.
		findViewById(R.id.support).setVisibility(View.GONE);
	}
}
