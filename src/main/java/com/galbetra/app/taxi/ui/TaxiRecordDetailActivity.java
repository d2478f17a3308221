/*
 * Shows the details of one past taxi call, which is either a real-time call or a booked call, read
 * from the launching intent's extras. initialUI looks up every view and picks the title from the
 * intent flags. It then fills the screen from whichever record is present, hiding the fields a
 * real-time call lacks and seeding the three rating bars from any nonzero scores. Tapping a
 * real-time call's address opens TaxiInfoActivity at that spot. The help button opens the phone
 * dialer.
 */
package com.galbetra.app.taxi.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.BookCallRecord;
import com.galbetra.app.taxi.model.CustomTaxiStation;
import com.galbetra.app.taxi.model.RealTimeCallRecord;

public class TaxiRecordDetailActivity extends BaseActivity implements
		OnClickListener {
	private TextView mTv_startPlace, mTv_endPlace, mTv_submitTime;
	private TextView mTv_successnumber, mTv_surplusmoney, mTv_deduction;
	private TextView mTv_sys, mTv_driver, mTv_callService;
	private TextView mTv_title, mTv_scheduleTime, mTv_remindTime;
	private TextView mTv_taxiCompany, mTv_carNum;
	private RatingBar mRb_sys, mRb_driver, mRb_callService;
	/**
	 * Only one record is expected. If both extras arrive, the real-time record wins because it is
	 * checked first; if neither arrives, only the title is set.
	 */
	private RealTimeCallRecord mRealCallRecord;
	private BookCallRecord mBookCallRecord;
	private View mScoreLayout;

	/**
	 * Each score starts at 5 and is replaced only by a record's nonzero score. A zero score keeps
	 * this default and leaves its rating bar and label as the layout defines them.
	 */
	private int mSysScore = 5;
	private int mDriverScore = 5;
	private int mCenterScore = 5;
	private Button mBtn_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxirecordetail);
		context = TaxiRecordDetailActivity.this;
		initialUI();
	}

	@Override
	public void initialUI() {
		super.initialUI();

		Intent intent = getIntent();
		mRealCallRecord = (RealTimeCallRecord) intent
				.getSerializableExtra("model_realtaxirecord");
		mBookCallRecord = (BookCallRecord) intent
				.getSerializableExtra("model_booktaxirecord");

		mRb_sys = (RatingBar) findViewById(R.id.rb_system);
		mRb_driver = (RatingBar) findViewById(R.id.rb_driver);
		mRb_callService = (RatingBar) findViewById(R.id.rb_callservice);
		mTv_startPlace = (TextView) findViewById(R.id.startplace);
		mTv_endPlace = (TextView) findViewById(R.id.endplace);
		mTv_submitTime = (TextView) findViewById(R.id.submittime);
		mTv_successnumber = (TextView) findViewById(R.id.successnumber);
		mTv_surplusmoney = (TextView) findViewById(R.id.surplusmoney);
		mTv_deduction = (TextView) findViewById(R.id.deduction);
		mTv_sys = (TextView) findViewById(R.id.tev_syestm);
		mTv_driver = (TextView) findViewById(R.id.tev_driver);
		mTv_callService = (TextView) findViewById(R.id.tev_callservice);
		mTv_title = (TextView) findViewById(R.id.detail_title);
		mTv_scheduleTime = (TextView) findViewById(R.id.scheduletime);
		mTv_taxiCompany = (TextView) findViewById(R.id.tev_taxi_company);
		mTv_carNum = (TextView) findViewById(R.id.tev_taxi_number);
		mTv_remindTime = (TextView) findViewById(R.id.remindtime);
		mBtn_tel = (Button) findViewById(R.id.btn_forhelp);
		mBtn_tel.setOnClickListener(this);
		mScoreLayout = findViewById(R.id.score_layout);

		// This compares the whole flag word for equality, not one bit. Any extra flag set on the
		// intent makes the screen fall through to the real-time title with the score section
		// shown.
		if (getIntent().getFlags() == 12291) {
			mTv_title.setText("预约召车");
			mScoreLayout.setVisibility(View.GONE);
		} else {
			mTv_title.setText("实时召车");
		}

		if (mRealCallRecord != null) {
			// A real-time call has no destination, schedule or reminder, so those rows are removed
			// from layout rather than left blank.
			mTv_endPlace.setVisibility(View.GONE);
			mTv_scheduleTime.setVisibility(View.GONE);
			mTv_remindTime.setVisibility(View.GONE);
			// Html.fromHtml underlines the address so it reads as tappable. The listener below
			// builds a CustomTaxiStation with id -1 from the record's coordinates and address.
			mTv_startPlace.setText(Html.fromHtml("<u>召车位置："+mRealCallRecord.getAddress()+"</u>"));
			mTv_startPlace.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(TaxiRecordDetailActivity.this, TaxiInfoActivity.class);
					CustomTaxiStation cts = new CustomTaxiStation(-1, mRealCallRecord.getLat(), mRealCallRecord.getLon(), mRealCallRecord.getAddress());
					i.putExtra("CustomTaxiStation", cts);
					startActivity(i);
				}
			});
			mTv_submitTime.setText("召车时间：" + mRealCallRecord.getCreatedOn());
			mTv_taxiCompany.setText(mRealCallRecord.getCompanyName());
			mTv_carNum.setText(mRealCallRecord.getCarNum());
			// Zero is treated as "not rated", so the bar, the field and the label are updated only
			// for a score of 1 or more.
			if (mRealCallRecord.getSystemScore() != 0) {
				mSysScore = mRealCallRecord.getSystemScore();
				mRb_sys.setRating(mSysScore);
				setText(mRealCallRecord.getSystemScore(), mTv_sys);
			}
			if (mRealCallRecord.getDriverScore() != 0) {
				mDriverScore = mRealCallRecord.getDriverScore();
				mRb_driver.setRating(mDriverScore);
				setText(mRealCallRecord.getDriverScore(), mTv_driver);
			}
			if (mRealCallRecord.getCenterScore() != 0) {
				mCenterScore = mRealCallRecord.getCenterScore();
				mRb_callService.setRating(mCenterScore);
				setText(mRealCallRecord.getCenterScore(), mTv_callService);
			}

		} else if (mBookCallRecord != null) {
			mTv_startPlace.setText("起点：" + mBookCallRecord.getFromAddress());
			mTv_endPlace.setText("终点：" + mBookCallRecord.getToAddress());
			mTv_scheduleTime.setText("乘车时间：" + mBookCallRecord.getScheduleTime());
			mTv_submitTime.setText("提交时间：" + mBookCallRecord.getCreatedOn());
			// The reminder value is shown as minutes; for example, 10 becomes the reminder label
			// followed by "10分钟".
			mTv_remindTime.setText("提醒时间：" + mBookCallRecord.getRemindTime() + "分钟");
			mTv_taxiCompany.setText(mBookCallRecord.getCompanyName());
			mTv_carNum.setText(mBookCallRecord.getCarNum());
			if (mBookCallRecord.getSystemScore() != 0) {
				mSysScore = mBookCallRecord.getSystemScore();
				mRb_sys.setRating(mSysScore);
				setText(mBookCallRecord.getSystemScore(), mTv_sys);
			}
			if (mBookCallRecord.getDriverScore() != 0) {
				mDriverScore = mBookCallRecord.getDriverScore();
				mRb_driver.setRating(mDriverScore);
				setText(mBookCallRecord.getDriverScore(), mTv_driver);
			}
			if (mBookCallRecord.getCenterScore() != 0) {
				mCenterScore = mBookCallRecord.getCenterScore();
				mRb_callService.setRating(mCenterScore);
				setText(mBookCallRecord.getCenterScore(), mTv_callService);
			}
		}

	}

	/**
	 * 给字段赋值
	 */
	private void setText(int score, TextView tv) {
		// Maps 0 through 5 to wording from worst to best. Any other value, such as 7 or -1, gets
		// the unrated label. Both callers pass only nonzero scores.
		String str;
		switch (score) {
		case 0:
			str = "极度不满意";
			break;
		case 1:
			str = "不太满意";
			break;
		case 2:
			str = "还行";
			break;
		case 3:
			str = "一般";
			break;
		case 4:
			str = "好";
			break;
		case 5:
			str = "非常好";
			break;
		default:
			str = "未评分";
			break;
		}
		tv.setText(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forhelp:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// press call.
			Uri uri = Uri.parse("tel:5550000");  
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);  
			startActivity(intent);  
			break;
		}
	}
	
}
