/*
 * Loads the signed-in account's call history on a background task and lists each returned CommPoi
 * by name. Tapping a row opens TaxiInfoActivity with that entry. onCreate starts getRecord, whose
 * onPostExecute either reports no records or stores the result in mList and passes it to showView,
 * which builds a new CommCallAdapter. delRecord shares the progress dialog and mList: when the
 * server answers "ok" it removes the row at the given position and rebuilds the list through
 * showView. Both showView calls pass mList, so a clicked row position indexes the same list the
 * adapter shows.
 */
package com.galbetra.app.taxi.ui;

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

/**
 * 一般用户叫车记录列表
 *
 */
public class HistoryCallRecordActivity  extends ListActivity{

	Context mContext;
	TextView mTv_title;


    String uId;
    /**
     * Starts empty and is replaced by the server result rather than filled in place; delRecord
     * removes from whichever list is current.
     */
    List<CommPoi> mList =new ArrayList<CommPoi>();
    CommCallAdapter mCommCallAdapter;
    /**
     * Built in onCreate, but only delRecord's onPreExecute shows it; getRecord runs without it.
     */
    private ProgressDialog pdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comm_call_taxi);
        mContext=this;
        Intent intentt =getIntent();
        mTv_title = (TextView) findViewById(R.id.comm_title);
		mTv_title.setText(R.string.editplace3);

		// The "needTtile" extra defaults to false; unless it is true, the whole header holding the
		// back button is hidden.
		if(intentt.getBooleanExtra("needTtile", false)){
	        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener (){
				public void onClick(View v) {
					finish();
				}
	        });
        }else{
        	findViewById(R.id.needed_title).setVisibility(View.GONE);
        }
      //  查询是否有记录
        pdialog = DialogUtils.buildProgressDialog(this, "请求中...");
        // Queries with the current account's uid; the result comes back on the main thread in
        // getRecord.onPostExecute.
        new getRecord().execute(GetAccount.getAccount().getUid());

    }
    //显示列表
    public void showView(final List<CommPoi> list){
    	// A fresh adapter is made on every call, so after a deletion the list is redrawn from the
    	// shortened mList instead of through notifyDataSetChanged.
    	mCommCallAdapter = new CommCallAdapter(mContext,list,R.layout.comm_poi_listitem);
    	getListView().setAdapter(mCommCallAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(HistoryCallRecordActivity.this, TaxiInfoActivity.class);
				// arg2 is the clicked row position, used directly as an index into mList; putting
				// the CommPoi as an extra requires it to be Serializable or Parcelable.
				intent.putExtra("comtaxi", mList.get(arg2));
				startActivity(intent);
			}
        });
    }

    @Override
	public void onResume() {
		super.onResume();
		//Umeng
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		//Umeng
		MobclickAgent.onPause(this);
	}
	//后台查询记录
    class getRecord extends AsyncTask<String, Void, List<CommPoi>>{
        @Override
        protected List<CommPoi> doInBackground(String... params) {
        	return TaxiApiConnection.getHistoryPoi(params[0]);
        }

        @Override
        protected void onPostExecute(final List<CommPoi> result) {
            super.onPostExecute(result);
            // Null and an empty list are handled alike: a "no records" toast, the list's empty
            // view hidden and mList left as it was.
            if(result!=null){
            	 if(result.size()==0){
            		 Toast.makeText(mContext, "没有记录", Toast.LENGTH_SHORT).show(); 
            		 findViewById(android.R.id.empty).setVisibility(View.GONE);
            	 }else{
            	     mList=result;
                   showView(mList);
            	 }
            }else{
            	 Toast.makeText(mContext, "没有记录", Toast.LENGTH_SHORT).show();
            	 findViewById(android.R.id.empty).setVisibility(View.GONE);
            }
        }

    }
    /**
     * Deletes one record and expects two Integer params: params[0] is the server id sent to
     * delCommPoi and params[1] is the row position removed locally, so a call with a single param
     * fails in the background.
     */
    class delRecord extends AsyncTask<Integer, Void, String> {
    	int position;
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pdialog.show();
    	}
		@Override
		protected String doInBackground(Integer... params) {
			// Kept in a field because onPostExecute receives only the result string but still
			// needs the position.
			position=params[1];
			return TaxiApiConnection.delCommPoi(params[0]);
		}
		
        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            pdialog.dismiss();
            // Only the exact reply "ok" counts as success; null or any other string leaves mList
            // and the list unchanged.
            if(result!=null&&result.equals("ok")){
   			 Toast.makeText(HistoryCallRecordActivity.this, "删除成功", 900).show();
   			  mList.remove(position);
   			  showView(mList);
   		 }else{
   			 Toast.makeText(HistoryCallRecordActivity.this, "删除失败", 900).show();
   		 	}
        }
		
    	
    }
    /**
     * Binds a CommPoi list to rows of the given layout, showing only each name and hiding the
     * row's delete button.
     */
    class CommCallAdapter extends BaseAdapter{
		List<CommPoi> mList;
		Context mContext;
		int mResId;
		private LayoutInflater mInflater;
		public CommCallAdapter(Context context, List<CommPoi> list ,int resource) {
			mList=list;
			mContext=context;
			mInflater= LayoutInflater.from(mContext);
			mResId=resource;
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
			// The row id is CommPoi.getId(), which is what onItemClick receives as arg3.
			return mList.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
	            // Rows are inflated once and then recycled; the ViewHolder kept as the tag avoids
	            // repeated findViewById, and the delete button is hidden only at inflation because
	            // recycled rows keep that state.
	            if(convertView==null){
	            	viewHolder = new ViewHolder();
	            	convertView= mInflater.inflate(mResId, null);
	                viewHolder.poiName = (TextView) convertView.findViewById(R.id.comm_poi_name);
	                viewHolder.delete = (Button) convertView.findViewById(R.id.comm_poi_delete);
	                viewHolder.delete.setVisibility(View.GONE);
	                convertView.setTag(viewHolder);
	            }else {
	                viewHolder=(ViewHolder) convertView.getTag();
	            }
            viewHolder.poiName.setText(mList.get(position).getName());
			return convertView;
		}
		  public final class ViewHolder{  
			    TextView poiName;  
			    Button delete;  
			} 
	}
}
