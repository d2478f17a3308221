/*
 * Lists system notices from a local database that is topped up from the server. A worker thread
 * reads the stored notices, asks the server for those after the newest stored time, inserts any it
 * gets, and sends the full stored list to mHandler. The handler swaps that list into mData and
 * refreshes the adapter; tapping a row opens the detail screen with that Notice.
 */
package com.galbetra.app.taxi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.db.SystemNoticeDBHelper;
import com.galbetra.app.taxi.model.Notice;
import com.galbetra.app.taxi.net.TaxiApiConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统公告：取比本地最新一条更新的公告存入数据库，再列出全部
 */
public class SystemNoticeListActivity extends BaseActivity {
	/**
	 * The handler replaces this list rather than changing it, and only UI-thread code reads it:
	 * the adapter and the click listener.
	 */
	private List<Notice> mData = new ArrayList<Notice>();
	private NoticeAdapter mAdapter = new NoticeAdapter();
	private SystemNoticeDBHelper mDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notice_list);
		initialUI();
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(SystemNoticeListActivity.this, NoticeDetailActivity.class).putExtra("notice", mData.get(position)));
			}
		});
		mDb = new SystemNoticeDBHelper(this);
		pdialog.show();
		new Thread() {
			public void run() {
				List<Notice> stored = mDb.selectAll(); // 按时间倒序，第一条最新
				// With nothing stored, an empty string is sent instead of a time. A null reply,
				// like an empty one, skips the insert, so the list still shows what is stored.
				List<Notice> news = TaxiApiConnection.getNotices(stored.isEmpty() ? "" : stored.get(0).getTime());
				if (news != null && !news.isEmpty())
					mDb.insert(news);
				// Reading again after the insert includes the new notices, and passing the list as
				// the message object keeps mData on the UI thread.
				mHandler.obtainMessage(0, mDb.selectAll()).sendToTarget();
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (pdialog != null && pdialog.isShowing())
				pdialog.dismiss();
			mData = (List<Notice>) msg.obj;
			mAdapter.notifyDataSetChanged();
		}
	};

	private class NoticeAdapter extends BaseAdapter {
		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when convertView is given, so both texts are set every time.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.notice_listitem, null);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(mData.get(position).getTitle());
			((TextView) convertView.findViewById(R.id.tv_time)).setText(mData.get(position).getTime());
			return convertView;
		}
	}
}
