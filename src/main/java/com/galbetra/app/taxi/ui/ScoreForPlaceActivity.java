/*
 * Lets the user rate how easily a taxi can be hailed at a place, then submits that rating. The
 * address, latitude and longitude arrive as intent extras. Each rating-bar change updates mScore
 * and a descriptive label. Submit shows the inherited progress dialog and runs SubmitPlaceScore on
 * a worker thread. That thread posts a result code to mHandler on the UI thread, which dismisses
 * the dialog, shows a toast and returns to HomeActivity. On success it first pushes the score into
 * HomeActivity.instance.
 */
package com.galbetra.app.taxi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.Utils;

public class ScoreForPlaceActivity extends BaseActivity implements View.OnClickListener {
	private String mAddress;
	private RatingBar mRb_place;
	private TextView mTv_score;
	private TextView mTv_address;
	private Button mBtn_submit;
	private String lon;
	private String lat;
	/**
	 * Defaults to 3, so submitting without touching the bar sends 3. The label stays empty until
	 * the rating first changes.
	 */
	private int mScore = 3;
	private static final int MESSAGE_SUBMIT_SUCCESS = 1;
	private static final int MESSAGE_SUBMIT_FAIL = 2;
	private static final int MESSAGE_NO_LOGIN = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.placescore);
		context = this;
		initialUI();
	}
	@Override
	public void initialUI() {
		super.initialUI();
		Intent intent = getIntent();
		mAddress = intent.getStringExtra("address");
		lat = intent.getStringExtra("lat");
		lon = intent.getStringExtra("lon");
		mRb_place = (RatingBar)findViewById(R.id.rb_place);
		mTv_score = (TextView)findViewById(R.id.tev_score);
		mTv_address = (TextView)findViewById(R.id.score_place);
		mBtn_submit = (Button)findViewById(R.id.btn_submitScore);
		mBtn_submit.setOnClickListener(this);
		mRb_place.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				Utils.printDebugInfo("rating1"+" = "+rating);
				// The cast truncates fractional ratings, for example 3.5 becomes 3.
				mScore = (int)rating;
				setText((int)rating,mTv_score);
			}
		});
		mTv_address.setText(mAddress);
	}
	private void setText(int rating, TextView tv) {
		String tmp = null;
		// Ratings outside 1 to 5, such as 0 when the bar is cleared, fall through to the default
		// label.
		switch (rating) {
		case 1:
			tmp = "根本就打不到车";
			break;
		case 2:
			tmp = "好长时间才能打到车";
			break;
		case 3:
			tmp = "过一会才能打到车";
			break;
		case 4:
			tmp = "很快就能打到车";
			break;
		case 5:
			tmp = "伸手就能打到车";
			break;
		default:
			tmp = "不知道";
			break;
		}
		tv.setText(tmp);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submitScore:
			new SubmitPlaceScore().doStart();
			break;

		default:
			break;
		}
	}
	
	class SubmitPlaceScore extends Thread{
		/**
		 * The dialog is shown on the UI thread before the worker starts, so mHandler always has a
		 * dialog to dismiss.
		 */
		public void doStart(){
			pdialog.show();
			start();
		}
		public void run() {
			// This runs off the UI thread. All UI work is routed through mHandler, and the address
			// itself is not sent.
			String tmp = TaxiApiConnection.submitPlaceScore(lat, lon, mScore);
			if (tmp!=null) {
				// Only the exact reply "ok" counts as success. Null or any other string is a
				// failure.
				if (tmp.equals("ok")) {
					mHandler.sendEmptyMessage(MESSAGE_SUBMIT_SUCCESS);
				}else {
					mHandler.sendEmptyMessage(MESSAGE_SUBMIT_FAIL);
				}
			}
			else {
				mHandler.sendEmptyMessage(MESSAGE_SUBMIT_FAIL);
			}
		}
	}
	
	/**
	 * The Handler is created during field initialisation on the UI thread, so handleMessage runs
	 * there and may touch views and toasts.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pdialog!=null&&pdialog.isShowing()) {
				pdialog.dismiss();
			}
			switch (msg.what) {
			case MESSAGE_SUBMIT_SUCCESS:
				Toast.makeText(context, "提交成功", 900).show();
				// HomeActivity.instance is a static reference. It must be set before a success
				// message arrives, or this line throws.
				HomeActivity.instance.setPlaceScore(mScore);
				gotoHomeActivity();
				break;
			case MESSAGE_SUBMIT_FAIL:
				Toast.makeText(context, "提交失败", 900).show();
				gotoHomeActivity();
				break;
			case MESSAGE_NO_LOGIN:
				Toast.makeText(context, "请先登录", 900).show();
				break;

			default:
				break;
			}
		}
		
	};
	/**
	 * finish() runs after startActivity, so the rating screen is removed from the back stack in
	 * both the success and the failure paths.
	 */
	private void gotoHomeActivity() {
		Intent intent = new Intent(ScoreForPlaceActivity.this,HomeActivity.class);
		startActivity(intent);
		finish();
	}

}
