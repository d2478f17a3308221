/*
 * Shows real-time and booked taxi call records as two tabs of a TabActivity, real-time first, each
 * tab running its own activity through an Intent. The back button finishes the host. Resume and
 * pause are forwarded to MobclickAgent.
 */
package com.galbetra.app.taxi.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.galbetra.app.taxi.R;
import com.umeng.analytics.MobclickAgent;

public class CallTaxiHistoryRecordActivity extends TabActivity {
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_taxi_history);
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		final TabHost tabHost = getTabHost();
		addTab(tabHost, RealTimeCallTaxiRecordActivity.class,
				R.string.real_time_calltaxi);
		addTab(tabHost, BookingCallTaxiRecordActivity.class,
				R.string.book_calltaxi);
	}

	/**
	 * The tab's tag is its label string, so the two labels must differ for the tags to be
	 * distinct. The indicator is the custom view from createTab.
	 */
	private void addTab(TabHost tabHost, Class<?> clazz, int textResid) {
		final Intent intent = new Intent(this, clazz);
		tabHost.addTab(tabHost.newTabSpec(getString(textResid))
				.setIndicator(createTab(textResid)).setContent(intent));
	}

	/**
	 * Inflated without a parent; the TabHost attaches it when the tab is added.
	 */
	private View createTab(int resid) {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.taxi_call_history_tabwidge, null);
		TextView textView = (TextView) layout.findViewById(R.id.tab_text);
		textView.setText(resid);
		return layout;
	}

	// 友盟统计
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
}
