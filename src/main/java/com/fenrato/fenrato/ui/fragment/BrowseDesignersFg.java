/*
 * Shows a paged list of work collections for one zone, fetched from the worker service when
 * author_type is 2 and from the designer service otherwise. initView reads zone and author_type
 * from the arguments, builds the pull list, registers a broadcast receiver and loads page 1.
 * loadData runs AsyLoadData: its background step fetches one page plus like statuses, and
 * onPostExecute merges them into the adapter and advances page. Pull gestures and a near-bottom
 * scroll call loadData; broadcasts reach handleMessage, which changes zone, resets page to 1 and
 * puts the list into its refreshing state.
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
import com.fenrato.fenrato.net.service.LikeStatusJsonService;
import com.fenrato.fenrato.net.service.WorkerJsonService;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.adapter.BrowseDesignersWorkAdapter;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.URLEncodUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 设计作品集合列表显示
 */
@SuppressLint("ValidFragment")
public class BrowseDesignersFg extends BaseFragment implements AdapterView.OnItemClickListener,Handler.Callback{
    private final static String TAG = "BrowseDesignersFg";
	    
    private String zone="";
    private BrowseDesignersWorkAdapter mBrowseDesignersWorkAdapter;
    private ArrayList<JSONObject> browseDesignersWorkList;
    
	private DesignerJsonService mDesignerJsonService;
	private WorkerJsonService mWorkerJsonService;
	private LikeStatusJsonService mLikeStatusJsonService;
	
	private Handler mHandler;
    private CityReceiver mCityReceiver;
    
    /**
     * Written by the background task and read on the UI thread in onPostExecute through
     * setLikeStatus.
     */
    private JSONArray morelikestatusJSONArray;
    /**
     * Accumulates statuses across pages in list order; replaced by an empty array when page 1 is
     * reloaded.
     */
    private JSONArray likestatusJSONArray;
    
    /**
     * Set to 1 when a scroll triggers a load and back to 0 in onPostExecute, so scrolling does not
     * start overlapping requests.
     */
    int start_req=0;
    private int author_type;
    
    /**
     * Used by the system when recreating the fragment; the arguments saved by the other
     * constructor are restored with it.
     */
    public BrowseDesignersFg(){
    }

    public BrowseDesignersFg(String branchId,int author_type){
    	this.zone=branchId;
    	this.author_type=author_type;
    	// 系统重建页面时用无参构造，参数从arguments中取回
    	Bundle args=new Bundle();
    	args.putString("zone", branchId);
    	args.putInt("author_type", author_type);
    	setArguments(args);
    }
 
	@Override
	protected void initView() {
	    // getArguments returns null when none were set, so an instance made with the no-arg
	    // constructor and no setArguments call fails here.
	    zone=getArguments().getString("zone");
	    author_type=getArguments().getInt("author_type");
	    browseDesignersWorkList=new ArrayList<JSONObject>();
	    mLikeStatusJsonService=new LikeStatusJsonService(mActivity);
	    likestatusJSONArray=new JSONArray();
	    
	    // This handler sends messages to handleMessage on the thread that builds it; it hides the
	    // base class's handler of the same name.
	    mHandler=new Handler(this);
	    registerReceiver();
		initV();
		page=1;
		loadData();
	}
	
	@Override
	protected int setContentView() {
		return R.layout.browse_designer_work;
	}

	private void initV() {
		mWorkerJsonService=new WorkerJsonService(mActivity);
		mDesignerJsonService=new DesignerJsonService(mActivity);
		initPullView();
		setViewMode(PullToRefreshBase.Mode.BOTH);
		listview.setAdapter(mBrowseDesignersWorkAdapter=new BrowseDesignersWorkAdapter(mActivity,author_type));
		mBrowseDesignersWorkAdapter.setImgLoad(mImgLoad);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			  @Override
		        public void onScrollStateChanged(AbsListView view, int scrollState) {
		            
		        }
		         
		        @Override
		        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		            /*下面这三个参数要特别注意
		            *firstVisibleItem:当前能看见的第一个列表项ID（从0开始）
		            *visibleItemCount:当前能看见的列表项个数（小半个也算）
		            *totalItemCount:列表项共数
		            */
		            //判断是否滚到最后一行
		            if(start_req!=1){
		            	 // Example: first visible 12 and 5 rows visible give curCount 17; with 20
		            	 // items, 17 >= 17 and 17 > 5, so the next page is requested.
		            	 int curCount= firstVisibleItem+visibleItemCount;
			                int totalCount=mBrowseDesignersWorkAdapter.getCount();
			                LogUtil.d("onScroll", "totalCount== "+totalCount+",curCount is "+curCount+",totalItemCount is "+totalItemCount);
			                if (curCount>=totalCount-3&&curCount>5) {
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
		LogUtil.d(TAG, "BrowseDesignersFg==loadData()"+"==page"+page);
		// Image loading is paused while a page loads and resumed in onPostExecute.
		mImgLoad.setNeedLoad(false);
		new AsyLoadData().execute();
	}
	
	private void setLikeStatus(){
		// Statuses are appended in fetch order, so their positions match the items appended to
		// browseDesignersWorkList for the same page.
		if(morelikestatusJSONArray!=null&&morelikestatusJSONArray.length()>0){
			for(int i=0;i<morelikestatusJSONArray.length();i++){
				likestatusJSONArray.put(morelikestatusJSONArray.optInt(i));
			}
			mBrowseDesignersWorkAdapter.setLikeStatus(likestatusJSONArray);
		}
	}
	
    private class AsyLoadData extends AsyncTask<Void,Void,ArrayList<JSONObject>>{
		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			ArrayList<JSONObject> mlist=null;
			// 2：工人作品，其余为设计师作品
			if(author_type==2){
				mlist=mWorkerJsonService.getWorkerWorkList(page,zone);
			}else{
				mlist=mDesignerJsonService.getDesignerWorkList(page,zone);
			}
			
			// Looks up like statuses for the fetched items, using each item's "id" field.
			morelikestatusJSONArray=mLikeStatusJsonService.getCollections_like_status(mlist,"id");
			return mlist;
		}
		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			super.onPostExecute(result); 
			start_req=0;
			mImgLoad.setNeedLoad(true);
			onRefreshComplete();
			// On page 1 an empty or null result shows the no-data text and keeps the current list;
			// a non-empty one clears the old items and statuses before they are appended.
			if(1==page){
				if(result!=null&&result.size()>0){
				}else{
					nodataStatus();
					return;
				}
				browseDesignersWorkList.clear();
				likestatusJSONArray=new JSONArray();
			}
			// An empty later page changes nothing and leaves page as it was, so the next load
			// requests the same page again.
			if(result!=null&&result.size()>0){
				hideLoading();
				page++;
				browseDesignersWorkList.addAll(result);
				setLikeStatus();
				mBrowseDesignersWorkAdapter.setData(browseDesignersWorkList);
				mBrowseDesignersWorkAdapter.notifyDataSetChanged();
			}
		}
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(!(browseDesignersWorkList!=null&&browseDesignersWorkList.size()>0)){
			return;
		}
		// Row positions run one ahead of the data list, so position 1 maps to item 0.
		int index=position-1;
		JSONObject jsonObject=browseDesignersWorkList.get(index);
		int col_id=jsonObject.optInt("id");
		// The like status sent to the detail screen is read from the item's own JSON, not from
		// likestatusJSONArray.
		int like_status=jsonObject.optInt("like_status");    
		Bundle b=new Bundle();
		b.putInt("col_id", col_id);
		b.putInt("like_status", like_status);
		IntentUtil.activityForward(mActivity, AlbumColDetailActivity.class,b, false);
	}
	
	private void registerReceiver() {
    	mCityReceiver =new CityReceiver();
    	// One receiver handles both city selection and main-tab changes.
    	IntentFilter filter=new IntentFilter("com.fenrato.fenrato.choose.city.result.action");
    	filter.addAction("com.fenrato.fenrato.main.tab.change.action");
    	// Registered on the application context, so it outlives the view. onDestroy
    	// unregisters it.
    	mContext.registerReceiver(mCityReceiver, filter);
	}
    
    private void unRegisterReceiver() {
    	if(mCityReceiver!=null){
    		mContext.unregisterReceiver(mCityReceiver);
    	}
    	// Cleared so a second call does not unregister again.
    	mCityReceiver=null;
	}
    private class CityReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "action is " + action);
			
			if ("com.fenrato.fenrato.choose.city.result.action".equals(action)) {
				String city_id=intent.getStringExtra("city_id");
				String city_name=intent.getStringExtra("city_name");
				//用户选了城市
				Message msg=new Message();
				// 174 marks a city change and 3 a tab change; handleMessage switches on these
				// values.
				msg.what=174;
				Bundle b=new Bundle();
				b.putString("city_id", city_id);
				b.putString("city_name", city_name);
				msg.obj=b;
				mHandler.sendMessage(msg);
			} else {
				if("com.fenrato.fenrato.main.tab.change.action".equals(action)){
					Bundle bundle=intent.getExtras();
					//TAB栏切换
					Message msg=new Message();
					msg.what=3;
					msg.obj=bundle;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 3:
			//Tab标签栏切换
			Bundle b=(Bundle) msg.obj;
			if(b!=null){
				String newUri=b.getString("bannaer_forward_parms_key");
				if(StringUtil.checkStr(newUri)&&newUri.contains("%")){
					// Takes the text after the last "/" in the forwarded URI, e.g. "a/b/x%41"
					// gives "x%41", decodes it with URLEncodUtil and uses the result as zone; URIs
					// without "%" are ignored.
					String params=newUri.substring(newUri.lastIndexOf("/")+1);
					String keyWords=URLEncodUtil.getDecodeStr(params);
					zone=keyWords;
					page=1;
					pull_listview.setRefreshing(true);
				}
			}
			break;
		case 174:
			//用户切换了城市
			Bundle bundle=(Bundle) msg.obj;
			if(bundle!=null){
				zone=bundle.getString("city_id");
				page=1;
				pull_listview.setRefreshing(true);
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler run its own handleMessage too after this callback.
		return false;
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Unregisters from the application context here because the receiver outlives the view.
    	unRegisterReceiver();
    }
}
