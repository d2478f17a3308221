/*
 * Lists the user's booked taxi calls. onCreate reads the uid, session and stored password, and if
 * there is a uid it runs getRecord to fetch one page off the UI thread. onPostExecute either hides
 * the empty view and shows a toast, or stores the rows in mRecordList and binds them through
 * showView and RecordAdapter. Tapping a row opens TaxiRecordDetailActivity with that record. The
 * resume and pause callbacks report to MobclickAgent.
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
import com.galbetra.app.taxi.model.BookCallRecord;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.StaticParams;
import com.galbetra.app.taxi.utils.Utils;
import com.galbetra.app.taxi.utils.exception.CrashApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BookingCallTaxiRecordActivity extends ListActivity implements
		StaticParams {

	Context mContext;
	RecordAdapter mRecordAdapter;
	List<BookCallRecord> mRecordList = new ArrayList<BookCallRecord>();
	/**
	 * Both values are sent unchanged with the request, so the fetch asks for page 1 with up to 50
	 * records.
	 */
	int pageSize = 50;
	int pageIndex = 1;
	String uId, password, userSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.book_taxicall_record);
		mContext = this;
		uId = GetAccount.getAccount().getUid();

		userSession = CrashApplication.getInstance().getUserSession();

		password = CrashApplication.getInstance().getAccount().getUserPsw();
		// Without a uid no request is made, so the list and its empty view stay as the layout
		// defines them.
		if (uId != null) {
			new getRecord()
					.execute(userSession, uId, password);
		} else {
			Toast.makeText(this, "请先登录", 900).show();
		}

	}

	//友盟统计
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

	/**
	 * Called with mRecordList itself, so the adapter and the click listener index the same list
	 * and a row position maps to its record. putExtra accepts the record only because
	 * BookCallRecord is Serializable or Parcelable.
	 */
	public void showView(List<BookCallRecord> result) {
		mRecordAdapter = new RecordAdapter(mContext, result,
				R.layout.record_taxicall_listitem);
		getListView().setAdapter(mRecordAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BookingCallTaxiRecordActivity.this,
						TaxiRecordDetailActivity.class);
				intent.addFlags(12291);
				intent.putExtra("model_booktaxirecord", mRecordList.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * The params arrive in execute's order (session, uid, password), and page size and index are
	 * read from the activity's fields.
	 */
	class getRecord extends AsyncTask<String, Void, List<BookCallRecord>> {

		@Override
		protected List<BookCallRecord> doInBackground(String... params) {
			return TaxiApiConnection.getBookCallRecord(params[0], params[1],
					params[2], pageSize, pageIndex);
		}

		@Override
		protected void onPostExecute(List<BookCallRecord> result) {
			super.onPostExecute(result);
			// An empty result and a null result both hide android.R.id.empty and show the
			// no-records toast. Only a non-empty result replaces mRecordList and builds the
			// adapter.
			if (result != null) {
				if (result.size() == 0) {
					Toast.makeText(mContext, "没有记录", Toast.LENGTH_SHORT).show();
					findViewById(android.R.id.empty).setVisibility(View.GONE);
					return;
				} else {
					mRecordList = result;
					showView(mRecordList);
				}
			} else {
				findViewById(android.R.id.empty).setVisibility(View.GONE);
				Toast.makeText(mContext, "没有记录", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Logs every record's fields through Utils.printDebugInfo, framed by separator lines.
	 */
	public void printResult(List<BookCallRecord> mList) {
		Utils.printDebugInfo("--------------------------------------------");
		for (BookCallRecord realTimeCallRecord : mList) {
			Utils.printDebugInfo("realTimeCallRecord getId-->"
					+ realTimeCallRecord.getId());
			Utils.printDebugInfo("realTimeCallRecord getOrderId-->"
					+ realTimeCallRecord.getOrderId());
			Utils.printDebugInfo("realTimeCallRecord getOrderStatus-->"
					+ realTimeCallRecord.getOrderStatus());
			Utils.printDebugInfo("realTimeCallRecord CreatedBy-->"
					+ realTimeCallRecord.getCreatedBy());
			Utils.printDebugInfo("realTimeCallRecord CreatedOn-->"
					+ realTimeCallRecord.getCreatedOn());
			Utils.printDebugInfo("realTimeCallRecord Memo-->"
					+ realTimeCallRecord.getMemo());
			Utils.printDebugInfo("realTimeCallRecord IdelCars-->"
					+ realTimeCallRecord.getIdelCars());
			Utils.printDebugInfo("realTimeCallRecord CompanyName-->"
					+ realTimeCallRecord.getCompanyName());
			Utils.printDebugInfo("realTimeCallRecord CarNum-->"
					+ realTimeCallRecord.getCarNum());
		}
		Utils.printDebugInfo("--------------------------------------------");

	}

	class RecordAdapter extends BaseAdapter {

		List<BookCallRecord> mList;
		Context mContext;
		private LayoutInflater mInflater;
		int mResId;

		public RecordAdapter(Context context, List<BookCallRecord> list,
				int resId) {
			this.mList = list;
			this.mContext = context;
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

		/**
		 * The row id is the record's getId(), so onItemClick's id argument equals that value.
		 */
		@Override
		public long getItemId(int position) {
			return mList.get(position).getId();
		}

		/**
		 * The six TextViews are inflated and looked up only when convertView is null, and are kept
		 * in a tagged ViewHolder that recycled rows reuse. Each text is a resource label, a tab,
		 * then the value; the amount also gets "元", for example label + "\t" + 25 + "元".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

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
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			viewHolder.company.setText(mList.get(position).getCompanyName());
			viewHolder.carNum.setText(mList.get(position).getCarNum());
			viewHolder.startPlace.setText(getString(R.string.start_place_tag)
					+ "\t" + mList.get(position).getFromAddress());
			viewHolder.endPlace.setText(getString(R.string.end_place_tag)
					+ "\t" + mList.get(position).getToAddress());

			viewHolder.time.setText(getString(R.string.book_time_tag) + "\t"
					+ mList.get(position).getScheduleTime());

			viewHolder.payamount.setText(getString(R.string.payamount_tag)
					+ "\t" + mList.get(position).getPayAmount() + "元");

			return convertView;
		}

		public final class ViewHolder {
			TextView company, carNum, startPlace, endPlace;
			TextView time, payamount;
		}

	}

}
