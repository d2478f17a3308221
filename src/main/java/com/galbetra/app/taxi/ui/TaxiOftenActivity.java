/*
 * Shows the signed-in account's common pickup points as a list. onCreate fetches them by uid on a
 * background thread. Back on the UI thread, it appends each CommPoi to mPois and a map holding its
 * name under "title" to mData, then notifies the adapter. OftenAdapter reads only mData. Tapping a
 * row toasts its title, and the row's delete icon asks for confirmation before removing it from
 * mData.
 */
package com.galbetra.app.taxi.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.CommPoi;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.DialogUtils;
import com.galbetra.app.taxi.utils.GetAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 出租车——常用地址
 */
public class TaxiOftenActivity extends BaseActivity {
	private Context mContext;
	private ListView lv_often;
	/**
	 * Row data for the adapter; each map holds one "title" key and is changed only on the UI
	 * thread.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Loaded CommPoi objects in the same order as mData at load time.
	 */
	private List<CommPoi> mPois = new ArrayList<CommPoi>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxi_history);
		mContext = this;
		initUi();
		initListView();
		new Thread() { // 常用叫车点
			public void run() {
				// Network call made off the main thread; a null result leaves the list empty with
				// no message shown.
				final List<CommPoi> pois = TaxiApiConnection.getCommPoi(GetAccount.getAccount().getUid());
				// The lists are changed and the adapter notified on the UI thread, as ListView
				// expects adapter data changes there.
				if (pois != null) runOnUiThread(new Runnable() {
					public void run() {
						for (CommPoi poi : pois) {
							mPois.add(poi);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("title", poi.getName());
							mData.add(item);
						}
						((BaseAdapter) lv_often.getAdapter()).notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	public void initUi() {
		lv_often = (ListView) findViewById(R.id.list);
	}

	public void initListView() {
		// The adapter is set before the data arrives; it starts empty because getCount returns
		// mData.size().
		lv_often.setAdapter(new OftenAdapter(this));
		lv_often.setItemsCanFocus(false);
		lv_often.setOnItemClickListener(listViewListener);
	}

	private AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes mData directly because rows map one to one onto it.
			Map<String, Object> item = mData.get(position);
			Toast.makeText(
					getApplicationContext(),
					"点击了" + view.getId() + item.get("title"),
					Toast.LENGTH_LONG).show();
		}
	};

	private class OftenAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public OftenAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read mData themselves, so nothing is returned here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the holder kept in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.simple_listview_item,
						null);
				holder.tev_place = (TextView) convertView
						.findViewById(R.id.tev_place);

				holder.imv_right = (ImageView) convertView
						.findViewById(R.id.imv_right);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tev_place.setText(mData.get(position).get("title").toString());

			holder.imv_right.setBackgroundResource(R.drawable.list_delete);
			holder.imv_right.setClickable(true);
			// A new listener is bound on every call and captures this row's position, so a
			// recycled view acts on the row it currently shows.
			holder.imv_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The removal happens only inside the listener passed here, after the user
					// confirms.
					DialogUtils.askDialog(mContext,
							R.string.dialog_tip, R.string.delete_content,
							R.drawable.tip_icon,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(
											TaxiOftenActivity.this,
											"删除"
													+ mData.get(position).get(
															"title").toString(),
											Toast.LENGTH_LONG).show();
									
									// Later rows shift up one index; for example, deleting row 1
									// of 3 makes the old row 2 into row 1, and
									// notifyDataSetChanged rebinds its listener with the new
									// position.
									mData.remove(position);
									OftenAdapter.this.notifyDataSetChanged();

								}
							}, null);
				}
			});

			return convertView;

		}

		public final class ViewHolder {

			public TextView tev_place;
			public ImageView imv_right;

		}

	}

}
