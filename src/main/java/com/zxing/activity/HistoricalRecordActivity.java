/*
 * Shows the scan history stored by ScanDao in a list, loading it on a background AsyncTask and
 * showing an empty layout when there are no records. Tapping a row broadcasts that row's content
 * text under ACTION and RESULT_KEY; a long press deletes that record by its id on a worker thread
 * and then reloads; the clear button deletes all records on a worker thread while emptying the
 * list at once. The activity and its adapter share one list object, so changes to mList reach the
 * screen only after notifyDataSetChanged.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ericssonlabs.R;
import com.zxing.sqlite.ScanDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoricalRecordActivity extends Activity{
	private static final String TAG =HistoricalRecordActivity.class.getSimpleName();
	/**
	 * The receiver must listen for this action and read the result under RESULT_KEY.
	 */
	private static final String  ACTION = "com.app.intent.action.scanCodeReceiver";
	private static final String RESULT_KEY = "resultString";
	//页面控件定义
	private  ImageView iv_scan_historical_back;
	private  ListView scan_historical_record_lv;
	private  TextView tv_scan_clean_historical_data;
	/**
	 * Same list object the adapter reads, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private  List<HashMap<String, String>> mList;
	private  MyAdapter mMyAdapter;
	private LayoutInflater inflater;
	private LinearLayout layNull;
	
	private static String PID = "pid";
	/**
	 * Key names used both to match a name=value segment in scanned text and as the keys of the map
	 * parseData returns.
	 */
	private static String TITLE = "name";
	private static String CONTENT= "content";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView, findViews, initDatas and setListener must keep this order, since each
		// later step uses the views found by the earlier ones.
		super.onCreate(savedInstanceState);
		//设置页面视图
		setContentView(R.layout.scan_historical_record);
		//查找页面控件
		findViews();
		//初始化控件数据
		initDatas();
		//设置控件监听
		setListener();
	}

	//查找控件
	private void findViews() {
		iv_scan_historical_back = (ImageView) findViewById(R.id.iv_scan_historical_back);
		scan_historical_record_lv = (ListView) findViewById(R.id.scan_historical_record_lv);
		tv_scan_clean_historical_data =(TextView) findViewById(R.id.tv_scan_clean_historical_data);
	}

	//初始化
	private void initDatas(){
		mList = new ArrayList<HashMap<String, String>>();
		mMyAdapter = new MyAdapter(this, mList);
		scan_historical_record_lv.setAdapter(mMyAdapter);
		inflater = LayoutInflater.from(this);
		layNull = (LinearLayout) inflater.inflate(R.layout.item_listview_scan_historical_record_null, null);
		((ViewGroup) scan_historical_record_lv.getParent()).addView(layNull);
		// The empty layout is first added to the list's parent so it is part of the screen;
		// setEmptyView then shows it whenever the adapter is empty.
		scan_historical_record_lv.setEmptyView(layNull);
		getDatas();
	}
	
	private void setListener(){
        //返回事件监听
		iv_scan_historical_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//清空全部历史记录数据
		tv_scan_clean_historical_data.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The database delete runs on a worker thread and is not awaited, so the list
				// empties right away whatever the outcome of the delete.
				cleanToDB_All();
				mList.clear();
				mMyAdapter.notifyDataSetChanged();
			}
		});
	}
	
	//获取数据
	private void getDatas() {
		new AsyncTask<Void, Void, List<HashMap<String, String>>>(){

			@Override
			protected void onPostExecute(List<HashMap<String, String>> result) {
				// Each load replaces the whole list with the current database contents, on the main thread.
				mList.clear();
				mList.addAll(result);
				if(mList!=null && mList.size()>0){
					scan_historical_record_lv.setVisibility(View.VISIBLE);
					layNull.setVisibility(View.GONE);
					mMyAdapter.notifyDataSetChanged();
				}else{
					scan_historical_record_lv.setVisibility(View.GONE);
					layNull.setVisibility(View.VISIBLE);
				}
				super.onPostExecute(result);
			}

			@Override
			protected List<HashMap<String, String>> doInBackground(Void... params) {
				// Runs off the main thread; onPostExecute calls addAll on the result, so queryAll
				// must not return null.
				return ScanDao.getInstance(HistoricalRecordActivity.this).queryAll();
			}
		}.execute();
	}
	
	//发送扫描结果
	private void sendScanResult(String resultString){
		Intent intent = new Intent();
		intent.setAction(ACTION);
		intent.putExtra(RESULT_KEY, resultString);
		// Any receiver registered for ACTION gets the text under RESULT_KEY; this activity stays
		// open afterwards.
		getApplication().sendBroadcast(intent);
	}
	
	//清空全部历史记录
	private void cleanToDB_All(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ScanDao.getInstance(HistoricalRecordActivity.this).deleteAll();
			}
		}).start();
	}

	//删除历史记录中的一条数据
	private void cleanToDB(final String id){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ScanDao.getInstance(HistoricalRecordActivity.this).delete(id);
				// Reloads only after the delete has finished on this thread, so the list shows the
				// database without the removed record.
				getDatas();
			}
		}).start();
	}

	
	class MyAdapter extends BaseAdapter{
		private List<HashMap<String, String>> mHRList;
		private Context mContext;
		public MyAdapter(Context context,List<HashMap<String, String>> list){
			mContext = context;
			mHRList = list;
		}
		
		@Override
		public int getCount() {
			return mHRList.size();
		}

		@Override
		public Object getItem(int position) {
			return mHRList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id; record ids are read from the row's text
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_scan_historical_record, null);
				viewHolder = new ViewHolder();
				viewHolder.lay 		 					= (RelativeLayout) convertView.findViewById(R.id.lay_scan_historical_record);
				viewHolder.tv_scan_id 					= (TextView) convertView.findViewById(R.id.tv_scan_id);
				viewHolder.tv_scan_title 				=	(TextView) convertView.findViewById(R.id.tv_scan_title);
				viewHolder.tv_scan_content 			=	(TextView) convertView.findViewById(R.id.tv_scan_content);
				viewHolder.iv_scan_arrow_next 	=	(ImageView) convertView.findViewById(R.id.iv_scan_arrow_next);
				viewHolder.tv_scan_date 				=	(TextView) convertView.findViewById(R.id.tv_scan_date);
				convertView.setTag(viewHolder);
				// Listeners are attached once per inflated row and read the holder's text views at
				// click time, so a recycled row acts on whatever record it shows now.
				setListener(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = mHRList.get(position);
			// Each stored field is matched by key; keys other than the three ScanDao field names
			// are only logged.
			for(String key : map.keySet()){
				Log.i(TAG, ">>>wls key= "+ key + " and value= "+ map.get(key));
				
				
				if(ScanDao.FIELD_ID.equals(key)){
					viewHolder.tv_scan_id.setText(map.get(key));
				}else if(ScanDao.FIELD_CONTENT.equals(key)){
					String str= map.get(key);
					// A reused row keeps no text of its last record, and a record without a name
					// still shows and sends its own content.
					viewHolder.tv_scan_title.setText("");
					viewHolder.tv_scan_content.setText(str);
					//解析
					Map<String, String> resultMap = parseData(str);
					for(String k : resultMap.keySet()){
						if(TITLE.equals(k)){
							String name= resultMap.get(k);
							viewHolder.tv_scan_title.setText(name);
						}else if(CONTENT.equals(k)){
							String content = resultMap.get(k);
							viewHolder.tv_scan_content.setText(content);
						}
					}
				}else if(ScanDao.FIELD_DATE.equals(key)){
					viewHolder.tv_scan_date.setText(map.get(key));
				}
			}
			return convertView;
		}
		
		private void setListener(final ViewHolder viewHolder){
			viewHolder.lay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends the shown content, which is the full stored string in every parseData
					// outcome, since CONTENT is always mapped to the unparsed text.
					String str = viewHolder.tv_scan_content.getText().toString();
					sendScanResult(str);
				}
			});
			viewHolder.lay.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					// The record id comes from the row's id text view, which is set from FIELD_ID
					// when the row is filled.
					String id = viewHolder.tv_scan_id.getText().toString();
					cleanToDB(id);
					return true;
				}
			});
		}
		
		
		class ViewHolder{
			private RelativeLayout lay; 
			public 	TextView tv_scan_id;
			public	TextView tv_scan_title;
			public TextView tv_scan_content;
			public	ImageView iv_scan_arrow_next;
			public TextView tv_scan_date;
		}
		
		/**
		 * 解析处理来自{@code Zxing}接口返回的二维码扫描数据
		 */
		private Map<String,String> parseData(String str){
			Map<String, String> map  = new HashMap<String, String>();
			if(str!=null && !"".equals(str)){
				// Text containing type anywhere is treated as name=value pairs joined by &; for
				// example type=1&name=Shop gives the title Shop and the whole text as content.
				if(str.contains("type")){
					String[] data = str.split("&");
					for(String s : data){
						// Stops at the first segment starting with name, so later segments are
						// never read; name=a=b splits into three parts and yields an empty map, as
						// does type text with no such segment.
						if(s.startsWith(TITLE)){
							String[] temp = s.split("=");
							if(temp!=null && temp.length==2){
								map.put(TITLE, temp[1]);
								map.put(CONTENT, str);
							}
							return map;
						}
					}
				}else{
					// Text without type gets a fixed label as its title and itself as its content.
					map.put(TITLE, "链接");
					map.put(CONTENT, str);
				}
			}
			return map;
		}
	}
	
}
