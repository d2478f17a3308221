/*
 * First-run guide. Tapping the flipper moves forward one page, while both the use button and the
 * close icon open ChooseModeActivity and finish this screen, so Back does not return to the guide.
 */
package com.galbetra.app.taxi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.galbetra.app.taxi.R;

/**
 * 首次运行的引导页（BeforeLogin 已记下 isfirst）：点击翻页，开始使用或关闭进入选择模式
 */
public class ViewPagerActivity extends Activity implements View.OnClickListener {
	private ViewFlipper mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager);
		mPager = (ViewFlipper) findViewById(R.id.viewpager);
		mPager.setOnClickListener(this);
		findViewById(R.id.btn_use).setOnClickListener(this);
		findViewById(R.id.im_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mPager) {
			// With three pages, taps on pages 0 and 1 advance and a tap on page 2 does nothing, so
			// showNext never wraps to the start.
			if (mPager.getDisplayedChild() < mPager.getChildCount() - 1)
				mPager.showNext();
			return;
		}
		startActivity(new Intent(this, ChooseModeActivity.class));
		finish();
	}
}
