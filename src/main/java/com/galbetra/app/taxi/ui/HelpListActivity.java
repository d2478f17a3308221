/*
 * Shows a list of help topics, reusing the taxi_nearby layout. Titles come from R.array.helplist.
 * Tapping row n opens SystemWebViewActivity with entry n of R.array.helpurllist, so both arrays
 * must stay in the same order, with at least as many URLs as titles.
 */
package com.galbetra.app.taxi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbetra.app.taxi.R;

public class HelpListActivity extends BaseActivity{
	private ListView list;
	private TextView mTv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxi_nearby);
		initialUI();
	}
	@Override
	public void initialUI() {
		super.initialUI();
		mTv_title = (TextView) findViewById(R.id.title);
		mTv_title.setText("使用帮助");
		list = (ListView) findViewById(R.id.nearby);
		list.setAdapter(new NearByAdapter(this, getResources().getStringArray(R.array.helplist)));
		list.setOnItemClickListener(listViewListener);
		// Loaded after the listener is attached; this is fine because taps can only arrive after
		// onCreate returns.
		urls = getResources().getStringArray(R.array.helpurllist);
	}
	public class NearByAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private String[] mData;
		
		public NearByAdapter(Context c, String[] data){
			mInflater = LayoutInflater.from(c);
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.length;
		}

		@Override
		public Object getItem(int position) {
			return mData[position];
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.simple_listview_item, null);
				holder.tev_place = (TextView)convertView.findViewById(R.id.tev_place);
				holder.imv_right = (ImageView)convertView.findViewById(R.id.imv_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tev_place.setText(mData[position]);
			// The arrow is set on every bind, recycled rows included; a non-clickable image leaves
			// the tap to the list row.
			holder.imv_right.setBackgroundResource(R.drawable.system_menu_arrow);
			holder.imv_right.setClickable(false);
			return convertView;
		}
		public final class ViewHolder{
			public TextView tev_place;
			public ImageView imv_right;
		}
	}
	private String[] urls;
	private AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent i = new Intent(HelpListActivity.this, SystemWebViewActivity.class);
			// The receiving activity must read this exact key string.
			i.putExtra("com.galbetra.app.taxi,url", urls[arg2]);
			i.putExtra("webview_title", getString(R.string.title_help));
			startActivity(i);
		}
	};
}
