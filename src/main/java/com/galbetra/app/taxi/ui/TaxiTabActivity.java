/*
 * Hosts three tabs, each running its own activity, and draws a highlight image over the selected
 * tab header that slides between headers when one is clicked. onCreate adds the tabs, then initUI
 * wires the header text views and places the highlight in the header layout chosen by the
 * intent_flag extra. The first click replaces that image with a copy in the root layout at the
 * same position. Later clicks animate the copy sideways relative to where it was first placed.
 * current, startLeft, firstLeft and select_width are shared by these steps and must stay in step.
 */
package com.galbetra.app.taxi.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galbetra.app.taxi.R;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("deprecation")
public class TaxiTabActivity extends TabActivity implements View.OnClickListener {

	private TabHost tabHost;
	private Intent intent;
	private TextView tab_edit, tab_often, tab_history;

	/**
	 * startLeft is the highlight's current translation away from firstLeft, the x where the moved
	 * copy was first placed; each animation starts from the previous end so the slide never jumps
	 * back.
	 */
	private int startLeft, select_width, select_height, firstLeft;
	/**
	 * Holds the 1-based tab index only inside initIntent; from then on it holds the R.id of the
	 * selected header text view, which replace and onClick switch on.
	 */
	private int current = 1;// 默认第一项被选中
	private static final String[] TAG = { "Taxi_edit", "Taxi_often", "Taxi_history" };

	private ImageView first;
	/**
	 * Set once the highlight has been moved into root_layout, so replace runs only on the first
	 * click.
	 */
	private boolean isAdd = false;
	private RelativeLayout.LayoutParams rl;

	private TabHost.TabSpec tabSpec;
	private TabHost.TabSpec tempSpec;
	private RelativeLayout root_layout, layout1, layout2, layout3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.taxi_tab);

		tabHost = getTabHost();

		tabSpec = iniTabs(TaxiEditActivity.class, TAG[0], R.string.tab_edit);
		tabHost.addTab(tabSpec);

		tabSpec = iniTabs(CommCallRecordActivity.class, TAG[1], R.string.tab_often);
		tabHost.addTab(tabSpec);

		tabSpec = iniTabs(HistoryCallRecordActivity.class, TAG[2], R.string.tab_history);
		tabHost.addTab(tabSpec);

		initUI();

	}

	/**
	 * Each tab's indicator is an inflated taxi_tab_item view titled from titleId, and its content
	 * is an intent launching switchclass; each call overwrites the intent and tempSpec fields.
	 */
	public TabHost.TabSpec iniTabs(Class<?> switchclass, String tag, int titleId) {
		intent = new Intent(this, switchclass);
		View tabView = LayoutInflater.from(this).inflate(R.layout.taxi_tab_item, null);
		TextView tabTextView = (TextView) tabView.findViewById(R.id.tab_text);
		tabTextView.setText(getString(titleId));
		tempSpec = tabHost.newTabSpec(tag);
		tempSpec.setIndicator(tabView);
		tempSpec.setContent(intent);
		return tempSpec;
	}

	private void initUI() {
		root_layout = (RelativeLayout) findViewById(R.id.tab_root);
		layout1 = (RelativeLayout) findViewById(R.id.tab1);
		layout2 = (RelativeLayout) findViewById(R.id.tab2);
		layout3 = (RelativeLayout) findViewById(R.id.tab3);

		tab_edit = (TextView) findViewById(R.id.tab_edit);
		tab_often = (TextView) findViewById(R.id.tab_often);
		tab_history = (TextView) findViewById(R.id.tab_history);

		tab_history.setOnClickListener(this);
		tab_edit.setOnClickListener(this);
		tab_often.setOnClickListener(this);

		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Centres the highlight inside whichever header layout initIntent adds it to.
		rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		first = new ImageView(this);
		first.setTag("first");
		first.setImageResource(R.drawable.topbar_select);

		initIntent();
	}

	public void initIntent() {
		// intent_flag must be 1 to 3, because current - 1 indexes TAG; a missing extra selects the
		// first tab.
		current = getIntent().getIntExtra("intent_flag", 1);
		tabHost.setCurrentTabByTag(TAG[current - 1]);
		switch (current) {
		case 1:
			layout1.addView(first, rl);
			current = R.id.tab_edit;
			break;
		case 2:
			layout2.addView(first, rl);
			current = R.id.tab_often;
			break;
		case 3:
			layout3.addView(first, rl);
			current = R.id.tab_history;
			break;
		}
	}

	private void replace() {
		switch (current) {
		case R.id.tab_edit:
			changeTop(layout1);
			break;
		case R.id.tab_often:
			changeTop(layout2);
			break;
		case R.id.tab_history:
			changeTop(layout3);
			break;
		}
	}

	private void changeTop(RelativeLayout relativeLayout) {

		// Runs at click time, after layout, so the old image's size and position are real. Its
		// left and top are added to its parent layout's offsets to get coordinates in root_layout.
		// For example, parent left 200 plus image left 30 gives leftMargin 230, which also becomes
		// firstLeft. A copy tagged move is added there with the same size, and the original is
		// removed.
		ImageView old = (ImageView) relativeLayout.findViewWithTag("first");
		select_width = old.getWidth();
		select_height = old.getHeight();
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(select_width,
				select_height);

		int left = old.getLeft();
		rl.leftMargin = ((RelativeLayout) old.getParent()).getLeft() + left;
		int top = old.getTop();
		rl.topMargin = ((RelativeLayout) old.getParent()).getTop() + top;

		int left1 = old.getLeft();
		firstLeft = ((RelativeLayout) old.getParent()).getLeft() + left1;

		ImageView iv = new ImageView(this);
		iv.setTag("move");
		iv.setImageResource(R.drawable.topbar_select);

		root_layout.addView(iv, rl);

		relativeLayout.removeView(old);
	}

	@Override
	public void onClick(View v) {
		if (!isAdd) {
			replace();
			isAdd = true;
		}
		// Found by tag on every click; it exists only because replace added it above.
		ImageView top_select = (ImageView) root_layout.findViewWithTag("move");
		int endLeft = 0;
		boolean run = false;

		switch (v.getId()) {
		case R.id.tab_edit:
			tabHost.setCurrentTabByTag(TAG[0]);

			// Clicking the tab that is already selected only reselects it; run stays false, so
			// nothing animates.
			if (current == R.id.tab_edit) {
			} else {
				// The target centres the highlight under the clicked header. For example, parent
				// left 0, text left 20 and width 100 give a centre of 70, and a 60-wide highlight
				// gives endLeft 40.
				int tabLeft = ((RelativeLayout) tab_edit.getParent()).getLeft()
						+ tab_edit.getLeft() + tab_edit.getWidth() / 2;

				endLeft = tabLeft - select_width / 2;
				current = R.id.tab_edit;
				run = true;
			}

			break;

		case R.id.tab_often:
			tabHost.setCurrentTabByTag(TAG[1]);

			if (current == R.id.tab_often) {

			} else {

				int tabLeft = ((RelativeLayout) tab_often.getParent()).getLeft()
						+ tab_often.getLeft() + tab_often.getWidth() / 2;
				endLeft = tabLeft - select_width / 2;
				current = R.id.tab_often;
				run = true;
			}
			break;
		case R.id.tab_history:

			tabHost.setCurrentTabByTag(TAG[2]);

			if (current == R.id.tab_history) {
			} else {
				int tabLeft = ((RelativeLayout) tab_history.getParent()).getLeft()
						+ tab_history.getLeft() + tab_history.getWidth() / 2;
				endLeft = tabLeft - select_width / 2;
				current = R.id.tab_history;
				run = true;
			}
			break;

		}
		// Translation is measured from firstLeft: with firstLeft 230 and endLeft 40 the slide runs
		// from startLeft to -190, and -190 becomes the next start. setFillAfter keeps the image
		// drawn there, since the view itself never moves.
		if (run) {
			TranslateAnimation animation = new TranslateAnimation(startLeft, endLeft
					- firstLeft, 0, 0);
			startLeft = endLeft - firstLeft;
			animation.setDuration(400);
			animation.setFillAfter(true);
			top_select.bringToFront();
			top_select.startAnimation(animation);
		}

	}

	public void onResume() {
		super.onResume();
		// Analytics sessions are reported in matching onResume and onPause calls.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
