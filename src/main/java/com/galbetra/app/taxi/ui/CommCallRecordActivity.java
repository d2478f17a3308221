/*
 * Lists a user's saved places, loaded by getRecord from one of two server lists chosen by mFlag.
 * mFlag also picks the matching delete endpoint in delRecord. Tapping a row opens
 * TaxiInfoActivity. A row's delete button records its index in mDelPosition and shows a
 * confirmation dialog whose buttons call back into this activity's onClick. Confirming runs
 * delRecord, which removes the entry from mList and rebuilds the adapter on success.
 */
package com.galbetra.app.taxi.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.CommPoi;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.DialogUtils;
import com.galbetra.app.taxi.utils.GetAccount;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommCallRecordActivity extends ListActivity implements View.OnClickListener{
	Context mContext;
	private TextView mTv_title;
	/**
	 * Read from Intent.getFlags() rather than an extra; 1 selects the common-call list and
	 * endpoints, any other value the custom list.
	 */
	private int mFlag;
	Dialog delDialog;
	String uId;
	/**
	 * Set by a row's delete button before the dialog appears and read when btn_sure is clicked, so
	 * it always refers to the row last asked about.
	 */
	private int mDelPosition;
	private ProgressDialog pdialog;
	
	List<CommPoi> mList= new ArrayList<CommPoi>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_call_taxi);
		mContext = this;
		mTv_title = (TextView)findViewById(R.id.comm_title);
		Intent intent = getIntent();
		mFlag = intent.getFlags();
		if(mFlag == 1){
			mTv_title.setText(R.string.title_comm_taxicall);
		}else{
			mTv_title.setText(R.string.title_custom_comm);
		}
		// Callers must use this exact key spelling; without it the title bar is hidden and no back
		// button is wired.
		boolean needed = intent.getBooleanExtra("needTtile",false);
		if(needed){
			findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			findViewById(R.id.needed_title).setVisibility(View.GONE);
		}
		pdialog = DialogUtils.buildProgressDialog(this,"请求中...");
		// The user id travels as params[0] of doInBackground.
		new getRecord().execute(GetAccount.getAccount().getUid());
	}
	public void showView(List<CommPoi> result){
		// A fresh adapter is built on each call, both after loading and after each successful
		// delete.
		mCommCallAdapter = new CommCallAdapter(mContext, result, R.layout.comm_poi_listitem);
		getListView().setAdapter(mCommCallAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// btn_sure and btn_cancel belong to the dialog from DialogUtils.delconFirmDialog, which
		// gets this activity as its listener; the item id and row index go to delRecord as two
		// Integer params.
		case R.id.btn_sure:
			//删除
			new delRecord().execute(mList.get(mDelPosition).getId(),mDelPosition);
			delDialog.dismiss();
			break;
		case R.id.btn_cancel:
			delDialog.dismiss();
			break;
		default:
			break;
		}
	}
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
	class getRecord extends AsyncTask<String, Void, List<CommPoi>>{

		@Override
		protected List<CommPoi> doInBackground(String... params) {
			if(mFlag == 1){
				return TaxiApiConnection.getCommPoi(params[0]);
			}else{
				return TaxiApiConnection.getMyCommPoi(params[0]);
			}
		}

		@Override
		protected void onPostExecute(List<CommPoi> result) {
			super.onPostExecute(result);
			// Null and empty results are treated alike: a "no records" toast, the empty view
			// hidden, and mList left as before.
			if(result != null){
				if(result.size() == 0){
					Toast.makeText(mContext, "没有记录", Toast.LENGTH_SHORT).show();
					findViewById(android.R.id.empty).setVisibility(View.GONE);
				}else{
					// From here mList and the adapter's list are the same object, so a removal in
					// delRecord is seen by the adapter.
					mList = result;
					showView(mList);
				}
			}else{
				findViewById(android.R.id.empty).setVisibility(View.GONE);
				Toast.makeText(mContext, "没有记录", Toast.LENGTH_SHORT).show();
			}
		}
	
	}
	CommCallAdapter mCommCallAdapter;
	class CommCallAdapter extends BaseAdapter{
		List<CommPoi> mList;
		Context mContext;
		int mResId;
		private LayoutInflater mInflater;
		public CommCallAdapter(Context context,List<CommPoi> list,int resouce) {
			mList = list;
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mResId = resouce;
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
			// The CommPoi id doubles as the row id and is the value sent to the delete endpoints.
			return mList.get(position).getId();
		}

		public final class ViewHolder{
			TextView poiName;
			Button delete;
			RelativeLayout comm_poi;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(mResId, null);
				viewHolder.poiName= (TextView)convertView.findViewById(R.id.comm_poi_name); 
				viewHolder.delete= (Button)convertView.findViewById(R.id.comm_poi_delete);
				viewHolder.comm_poi =(RelativeLayout)convertView.findViewById(R.id.comm_poi);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.poiName.setText(mList.get(position).getName());
			viewHolder.comm_poi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommCallRecordActivity.this,TaxiInfoActivity.class);
					intent.putExtra("comtaxi", mList.get(position));
					startActivity(intent);
				}
			});
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDelPosition = position;
					delDialog = DialogUtils.delconFirmDialog(CommCallRecordActivity.this, CommCallRecordActivity.this);
				}
			});
			return convertView;
		}
		
	}
	/**
	 * params[0] is the item id and params[1] the row index; the index is kept in a field for
	 * onPostExecute.
	 */
	class delRecord extends AsyncTask<Integer, Void, String>{

		int position;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			position = params[1]; 
			// The same mFlag that chose the list chooses the delete call; the custom endpoint
			// takes the id as a string.
			if(mFlag == 1){
				return TaxiApiConnection.delCommPoi(params[0]);
			}else{
				return TaxiApiConnection.delCustom(params[0]+"");
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pdialog.dismiss();
			// Only the exact reply "ok" counts as success; after removal, showView rebuilds the
			// list, and an emptied list hides the empty view.
			if(result != null && result.equals("ok")){
				Toast.makeText(CommCallRecordActivity.this, "删除成功", 900).show();
				mList.remove(position);
				showView(mList);
				if (mList.size() == 0) {
					findViewById(android.R.id.empty).setVisibility(View.GONE);
				}
			}else{
				Toast.makeText(CommCallRecordActivity.this, "删除失败", 900).show();
			}
		} 
	}
}
