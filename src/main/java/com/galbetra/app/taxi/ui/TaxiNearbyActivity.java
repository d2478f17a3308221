/*
 * Lists taxi stations near the device. onCreate shows the inherited progress dialog and starts a
 * worker thread. The thread reads a position through LocationUtils, asks TaxiApiConnection for
 * nearby points and posts the reply to mHandler. The handler closes the dialog and then either
 * toasts that nothing is near or swaps the reply into mData and refreshes the adapter. Tapping a
 * row opens TaxiInfoActivity with that station's coordinates and name in a "free" bundle, and the
 * arrow icon in each row opens ScoreForPlaceActivity for the same place.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.HotTaxiStation;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近站点：当前位置 500 米内的热点，点击去召车，右侧图标去给该地点打分
 */
public class TaxiNearbyActivity extends BaseActivity {
	private ListView list;
	/**
	 * Replaced as a whole by the handler rather than edited in place. It starts empty, so the list
	 * shows no rows until a non-empty reply arrives.
	 */
	private List<HotTaxiStation> mData = new ArrayList<HotTaxiStation>();
	private NearbyAdapter mAdapter = new NearbyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxi_nearby);
		initialUI();
		pdialog.show();
		new Thread() {
			public void run() {
				double[] gps = LocationUtils.getGpsInfoForDouble(TaxiNearbyActivity.this);
				// The array is {latitude, longitude}, so longitude (index 1) is passed first and
				// latitude second. The message code 0 is never read by the handler.
				mHandler.obtainMessage(0, TaxiApiConnection.getNearByPoi(String.valueOf(gps[1]), String.valueOf(gps[0]))).sendToTarget();
			}
		}.start();
	}

	@Override
	public void initialUI() {
		super.initialUI();
		((TextView) findViewById(R.id.title)).setText("附近站点");
		list = (ListView) findViewById(R.id.nearby);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mData directly, which holds because getCount reads the same
				// list.
				HotTaxiStation poi = mData.get(position);
				Bundle free = new Bundle();
				free.putDouble("lat", poi.getLat());
				free.putDouble("lon", poi.getLon());
				free.putString("name", poi.getName());
				startActivity(new Intent(TaxiNearbyActivity.this, TaxiInfoActivity.class).putExtra("free", free));
			}
		});
	}

	/**
	 * Built by the no-argument constructor while the activity is being constructed on the main
	 * thread, so it runs on the main looper. This is what lets handleMessage touch views although
	 * the message comes from the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (pdialog != null && pdialog.isShowing())
				pdialog.dismiss();
			// A null reply and an empty list end in the same toast and leave any earlier rows
			// showing.
			if (msg.obj == null || ((List<HotTaxiStation>) msg.obj).isEmpty()) {
				Toast.makeText(TaxiNearbyActivity.this, "附近没有站点", Toast.LENGTH_SHORT).show();
				return;
			}
			mData = (List<HotTaxiStation>) msg.obj;
			mAdapter.notifyDataSetChanged();
		}
	};

	private class NearbyAdapter extends BaseAdapter {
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
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.simple_listview_item, null);
			final HotTaxiStation poi = mData.get(position);
			((TextView) convertView.findViewById(R.id.tev_place)).setText(poi.getName());
			ImageView right = (ImageView) convertView.findViewById(R.id.imv_right);
			right.setBackgroundResource(R.drawable.system_menu_arrow);
			right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(TaxiNearbyActivity.this, ScoreForPlaceActivity.class);
					i.putExtra("address", poi.getName());
					// Coordinates go out as strings here, unlike the doubles in the bundle used by
					// a row tap.
					i.putExtra("lat", String.valueOf(poi.getLat()));
					i.putExtra("lon", String.valueOf(poi.getLon()));
					startActivity(i);
				}
			});
			return convertView;
		}
	}
}
