/*
 * Shows the signed-in user's real-time taxi call records as a tappable list. onCreate reads the
 * uid, session and password, then starts the getRecord task, which fetches page 1 with up to 50
 * records off the UI thread. onPostExecute either shows a "no records" toast or stores the records
 * in mRecordList and calls showView. showView binds RealTimeAdapter to that list and opens
 * TaxiRecordDetailActivity with the tapped record. The adapter and the click handler must read the
 * same list, so that a row position maps to the right record.
 */
package com.galbetra.app.taxi.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.RealTimeCallRecord;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.StaticParams;
import com.galbetra.app.taxi.utils.exception.CrashApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RealTimeCallTaxiRecordActivity extends ListActivity implements StaticParams{
	/**
	 * Starts empty and is replaced by the fetched list in onPostExecute. The click listener looks
	 * up the record at the tapped position here, so it must hold the same list the adapter
	 * displays.
	 */
	List<RealTimeCallRecord> mRecordList = new ArrayList<RealTimeCallRecord>();
	Context mContext;
	RealTimeAdapter mRealTimeAdapter;
	String uId;
	String userSession;
	String password;
	/**
	 * Passed to every fetch. Neither value changes anywhere shown, so only the first 50 records
	 * are ever requested.
	 */
	int	pageSize = 50;
	int pageIndex = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtime_taxicall_record);
		mContext = this;
		uId = GetAccount.getAccount().getUid();
		userSession = CrashApplication.getInstance().getUserSession();
		password = CrashApplication.getInstance().getAccount().getUserPsw();
		// Only the uid is checked. Session and password are passed on as read. Without a uid no
		// fetch runs, a login toast is shown, and the list stays empty.
		if (uId != null) {
			// The order must match doInBackground's params: session is params[0], uid is params[1]
			// and password is params[2].
			new getRecord().execute(userSession,uId,password);
		} else {
			Toast.makeText(RealTimeCallTaxiRecordActivity.this, "请先登录",
					900).show();
		}			
	}
		
	/**
	 * Called from onPostExecute only with a non-empty list, so position indexes in the click
	 * listener always fall inside mRecordList.
	 */
	public void showView(List<RealTimeCallRecord> result) {
		mRealTimeAdapter = new RealTimeAdapter(mContext, result,
				R.layout.record_taxicall_listitem);
		getListView().setAdapter(mRealTimeAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(RealTimeCallTaxiRecordActivity.this,
						TaxiRecordDetailActivity.class);
				// putExtra accepts the record object, so RealTimeCallRecord is Serializable or
				// Parcelable, and the detail screen reads it back under this key.
				intent.putExtra("model_realtaxirecord",
						mRecordList.get(position));
				startActivity(intent);
			}

		});

	}
	@Override
	public void onResume() {
	    super.onResume();
	    // The Umeng calls track how long the screen is in use. Each onResume must be paired with
	    // the onPause below.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	/**
	 * Adapter over the list it is given. It holds no copy, so the rows always reflect that list
	 * object.
	 */
	class RealTimeAdapter extends BaseAdapter {
		Context mContext;
		List<RealTimeCallRecord> mList;
		int mResId;
		private LayoutInflater  mInflater;

		public RealTimeAdapter(Context context, List<RealTimeCallRecord> mList,
				int resId) {
			this.mList = mList;
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mResId = resId;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the record's own id rather than its position.
			return mList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each row view is inflated only once. Its child TextViews are cached in a ViewHolder
			// stored as the view's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(mResId, null);
				viewHolder.company = (TextView) convertView
						.findViewById(R.id.tv_company);
				viewHolder.carNum = (TextView) convertView
						.findViewById(R.id.tv_carnum);
				viewHolder.startPlace = (TextView) convertView
						.findViewById(R.id.tv_start_place);
				viewHolder.endPlace = (TextView) convertView
						.findViewById(R.id.tv_end_place);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.payamount = (TextView) convertView
						.findViewById(R.id.tv_payamount);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.company.setText(mList.get(position).getCompanyName());
			viewHolder.carNum.setText(mList.get(position).getCarNum());
			viewHolder.startPlace
					.setText(getString(R.string.place_tag)
							+ "\t" + mList.get(position).getAddress());
			// The end-place field in the shared row layout is always hidden here. Only the pickup
			// address is shown for real-time calls.
			viewHolder.endPlace.setVisibility(View.GONE);
			viewHolder.time.setText(getString(R.string.real_time_tag)
					+ "\t" + mList.get(position).getCreatedOn());
			// Example: a pay amount of 25 renders as the payamount_tag text, a tab, then "25元".
			viewHolder.payamount.setText(getString(R.string.payamount_tag)
					+ "\t" + mList.get(position).getPayAmount() + "元");
			return convertView;
		}

		public final class ViewHolder {
			TextView company;
			TextView carNum;
			TextView startPlace;
			TextView endPlace;
			TextView time;
			TextView payamount;
		}
	}
	
	/**
	 * Loads one batch of records off the UI thread. pageSize (50) and pageIndex (1) are
	 * passed as the last two arguments.
	 */
	class getRecord extends AsyncTask<String, Void, List<RealTimeCallRecord>>{

		@Override
		protected List<RealTimeCallRecord> doInBackground(
				String... params) {
			return TaxiApiConnection.getRealTimeCallRecord(params[0], params[1], params[2], pageSize, pageIndex);
		}

		@Override
		protected void onPostExecute(List<RealTimeCallRecord> result) {
			super.onPostExecute(result);
			// A null result and an empty result end the same way: a toast, the empty view hidden,
			// and no adapter set.
			if(null != result){
				if(result.size()==0){
					Toast.makeText(mContext, "没有记录", Toast.LENGTH_SHORT)
					.show();
					findViewById(android.R.id.empty).setVisibility(View.GONE);
				}else{
					// mRecordList is assigned before showView, so the adapter and the click
					// listener share this exact list.
					mRecordList = result;
					showView(mRecordList);
				}
			}else {
				findViewById(android.R.id.empty).setVisibility(View.GONE);
				Toast.makeText(mContext, "没有记录", Toast.LENGTH_SHORT)
						.show();
			}
			
		}
		
	}
	
}
