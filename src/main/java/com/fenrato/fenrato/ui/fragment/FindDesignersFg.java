/*
 * Shows a paged, pull-to-refresh list of designers or workers for one zone, and forwards a tap to
 * UserHomeActivity with the tapped row's user_id. initView restores zone and author_type from the
 * arguments, builds both services, registers a broadcast receiver and starts the first load.
 * AsyLoadData fetches the current page off the main thread and appends the results, and a scroll
 * listener asks for the next page near the bottom. City-choice and tab-change broadcasts go
 * through mHandler to handleMessage, which replaces zone and resets to page 1; the receiver stays
 * registered until onDestroy.
 */
package com.fenrato.fenrato.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.net.service.WorkerJsonService;
import com.fenrato.fenrato.ui.activity.UserHomeActivity;
import com.fenrato.fenrato.ui.adapter.FindDesignersAdapter;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.URLEncodUtil;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FindDesignersFg extends BaseFragment implements AdapterView.OnItemClickListener,Handler.Callback {
	private final static String TAG ="FindDesignersFg";
	/**
	 * Rows from every loaded page in display order; cleared only when page 1 comes back non-empty.
	 */
	private ArrayList<JSONObject>  finddesignList;
	private FindDesignersAdapter mFindDesignersAdapter;
	private WorkerJsonService mWorkerJsonService;
	private DesignerJsonService mDesignerJsonService;
	/**
	 * Zone filter passed to both list services; handleMessage replaces it with a city_id or a
	 * decoded keyword.
	 */
	private String zone ="";
	/**
	 * Holds 1 while a scroll-triggered load is in flight, which blocks further scroll loads;
	 * onPostExecute sets it back to 0.
	 */
	private int start_req=0;
	private boolean isLoading =false;
	/**
	 * False until the first non-empty page arrives, so the first loadData passes false to
	 * setNeedLoad and later calls pass true.
	 */
	private boolean needLoading=false;
	private CityReceiver mCityReceiver;
	private Handler mHandler;
	private int author_type;

	public FindDesignersFg() {
	}

	/**
	 * 1:我要设计；
	 * 2:我要定制家具
	 */
	public FindDesignersFg(String zoneCode,int authorType) {
		super();
		this.zone=zoneCode;
		this.author_type=authorType;
		// 系统重建页面时用无参构造，参数从arguments中取回
		Bundle args=new Bundle();
		args.putString("zone", zoneCode);
		args.putInt("author_type", authorType);
		setArguments(args);
	}

	@Override
	protected void initView() {
		// Reading from the arguments covers both paths: the two-argument constructor and the
		// system's re-creation through the no-argument one.
		zone=getArguments().getString("zone");
		author_type=getArguments().getInt("author_type");
		mWorkerJsonService= new WorkerJsonService(mActivity);
		mDesignerJsonService =new DesignerJsonService(mActivity);
		finddesignList=new ArrayList<JSONObject>();
		mHandler =new Handler(this);
		registerReceiver();
		initV();
		loadData();
	}

	@Override
	protected int setContentView() {
		return R.layout.find_designer;
	}

	private void initV(){
		initPullView();
		setViewMode(PullToRefreshBase.Mode.BOTH);
		listview.setAdapter(mFindDesignersAdapter= new FindDesignersAdapter(mActivity,author_type));
		mFindDesignersAdapter.setImgLoad(mImgLoad);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisbleItem, int visibleItemCount, int totalItemCount) {
					// start_req is set to 1 before loadData, so the many onScroll calls during one
					// load start only one task.
					if(start_req!=1){
						int curCount=firstVisbleItem+visibleItemCount;
						int totalCount =mFindDesignersAdapter.getCount();
						LogUtil.d("onScroll", "totalCount== "+(totalCount)+",curCount is "+curCount); 
						// Loads the next page once the last visible row is within three of the
						// adapter count. For example, a count of 20 with rows 14..16 visible gives
						// curCount 17 >= 17. The curCount > 5 test stops a short list, such as 4
						// rows all on screen, from loading again at once.
						if(curCount >=(totalCount-3) && curCount > 5){
			            	start_req=1;
			            	loadData();
			            }	
					}
			}
		});
	
	}
	

	@Override
	protected void loadData() {
		super.loadData();
		mImgLoad.setNeedLoad(needLoading);
		new AsyLoadData().execute();
	}
	
	private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>>{

		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			isLoading=true;
			ArrayList<JSONObject> list =null;
			// author_type 2 lists workers, anything else designers
			if(author_type==2){
				 list = mWorkerJsonService.getFindWorkerList(page, "", zone);
			}else{
				 list = mDesignerJsonService.getFindDesignerList(page, "", zone);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> list) {
			super.onPostExecute(list);
			// Reset before any early return, so scroll paging is re-armed even after an empty
			// result.
			start_req=0;
			onRefreshComplete();
			// On page 1 a null or empty result shows the no-data state and keeps the old rows. A
			// non-empty result clears them, so a refresh replaces the list instead of appending to
			// it.
			if(1==page){
				if(list != null && list.size() >0){
					finddesignList.clear();
				}else{
					nodataStatus();
					return;
				}
			}
			if(list !=null && list.size() >0){
				hideLoading();
				// page advances only on a non-empty result, so an empty later page is asked for
				// again on the next scroll trigger.
				page++; 
				finddesignList.addAll(list);
				mImgLoad.setNeedLoad(needLoading=true);
				mFindDesignersAdapter.setData(finddesignList);
				mFindDesignersAdapter.notifyDataSetChanged();
			}
		}
			
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int idx, long id) {
		if(finddesignList!=null&&finddesignList.size()>0){
			// The adapter position is taken as one ahead of the list index, so position 1 opens
			// finddesignList entry 0.
			int index =idx-1;
			JSONObject jsonObject =finddesignList.get(index);
			// optInt gives 0 when user_id or like_status is absent.
			int author_id =jsonObject.optInt("user_id");
			int like_status =jsonObject.optInt("like_status");
			Bundle b = new Bundle();
			b.putInt("author_id", author_id);
			b.putInt("like_status", like_status);
			IntentUtil.activityForward(mActivity, UserHomeActivity.class, b, false);
		}
	}
	
	private class CityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "action is " + action);
			if ("com.fenrato.fenrato.choose.city.result.action".equals(action)) {
				String city_id= intent.getStringExtra("city_id");
				String city_name = intent.getStringExtra("city_name");
				// Both actions are re-posted to mHandler, so handleMessage does the work on the
				// handler's thread: 173 carries the chosen city and 3 carries the tab intent's
				// extras.
				Message msg = new Message();
				msg.what =173;
				Bundle b = new Bundle();
				b.putString("city_id", city_id);
				b.putString("city_name", city_name);
				msg.obj = b;
				mHandler.sendMessage(msg);
			} 
			else if ("com.fenrato.fenrato.main.tab.change.action".equals(action)) {//选中当前tab项刷新数据
				Bundle bundle=intent.getExtras();
				Message msg=new Message();
				msg.what=3;
				msg.obj=bundle;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	private void registerReceiver() {
	    mCityReceiver = new CityReceiver();
	    IntentFilter filter = new IntentFilter("com.fenrato.fenrato.choose.city.result.action");
	    filter.addAction("com.fenrato.fenrato.main.tab.change.action");
	    mContext.registerReceiver(mCityReceiver, filter);
	}
	
	private void unRegisterReceiver(){
	    // Nulling the field afterwards makes a second call do nothing.
	    if(mCityReceiver!=null)
	    mContext.unregisterReceiver(mCityReceiver);
	    mCityReceiver=null;
	}


	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 173:
			if(msg.obj!=null){
				Bundle bundle=(Bundle) msg.obj;
				// city_id becomes the new zone. This method does not call loadData itself; it only
				// resets page to 1 and puts the pull view into its refreshing state.
				zone=bundle.getString("city_id");
				page=1;
				pull_listview.setRefreshing(true);
			}
			break;
		case 3:
			if(msg.obj!=null){
				Bundle bundle=(Bundle) msg.obj;
				String newUri=bundle.getString("bannaer_forward_parms_key");
				// Only a value that passes StringUtil.checkStr and contains '%' is used. The text
				// after the last '/' is URL-decoded and becomes the zone; for example, 'a/b/x%20y'
				// yields params 'x%20y'.
				if(StringUtil.checkStr(newUri) && newUri.contains("%")){
					String params=newUri.substring(newUri.lastIndexOf("/")+1);
					String keyWords=URLEncodUtil.getDecodeStr(params);
					zone=keyWords;
					page=1;
					pull_listview.setRefreshing(true);
				}
			}
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in initView, which runs once per fragment.
		unRegisterReceiver();
	}
	
}
