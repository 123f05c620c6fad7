/*
 * Shows a paged list of picture albums filtered by tags and loads the next page in the background
 * as the user nears the end of the list. Each AsyLoadData fetch gets the album rows for page and
 * tags plus a like-status array for their col_id values, and onPostExecute appends both in step,
 * replacing them when page is 1. Category-result and tab-change broadcasts pass through mHandler,
 * which resets page to 1, sets new tags and starts the pull refresh. start_req latches
 * scroll-driven loading, and GlobalFlag carries banner tags in and a like-status refresh request
 * on resume.
 */
package com.fenrato.fenrato.ui.fragment;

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

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.InspirationJsonService;
import com.fenrato.fenrato.net.service.LikeStatusJsonService;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.adapter.PictureAlbumAdapter;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.URLEncodUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureAlbumFg extends BaseFragment implements AdapterView.OnItemClickListener,
		Handler.Callback{
	private final  static String TAG="PictureAlbumFg";
	private PictureAlbumAdapter mPictureAlbumAdapter;
	private InspirationJsonService mInspirationJsonService;
	private LikeStatusJsonService mLikeStatusJsonService;
	private Receiver mReceiver;
	private Handler mHandler;
	/**
	 * Filter sent with every page request; it is replaced by category results, banner tags and
	 * tab-change links, and decoded when it contains %.
	 */
	private String tags="";
	/**
	 * Holds 1 while a scroll-started fetch is pending or the first banner refresh is due; onScroll
	 * starts no load while it is 1, and onPostExecute sets it back to 0.
	 */
	private int start_req=0;
	private ArrayList<JSONObject> pictureAlbumList;
	private boolean isLoading=false;
	/**
	 * Like statuses for every row in pictureAlbumList, aligned with it by index;
	 * morelikestatusJSONArray holds only the batch from the latest page fetch.
	 */
	private JSONArray likestatusJSONArray;
	private JSONArray morelikestatusJSONArray;
	@Override
	protected void initView() {
		registerReceiver();
		mHandler=new Handler(this);
		mInspirationJsonService=new InspirationJsonService(mActivity);
		mLikeStatusJsonService=new LikeStatusJsonService(mActivity);
		pictureAlbumList=new ArrayList<JSONObject>();
		likestatusJSONArray=new JSONArray();
		initV();
		// Runs before loadData so the first request already uses the banner tags and page 1.
		first_refresh_ori();
		loadData();
	}
	
	@Override
	protected int setContentView() {
		return R.layout.picture_album;
	}

	private void initV() {
		initPullView();
		listview.setAdapter(mPictureAlbumAdapter=new PictureAlbumAdapter(mActivity));
		mPictureAlbumAdapter.setImgLoad(mImgLoad);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With 20 rows, firstVisibleItem 14 and 4 visible, curCount 18 reaches 20-3=17 and
				// exceeds 5, so the next page loads; the curCount>5 check stops a short first
				// screen from loading more at once.
				if(start_req!=1){
					int curCount=firstVisibleItem+visibleItemCount;
					int totalCount=mPictureAlbumAdapter.getCount();
					LogUtil.d("onScroll", "totalCount== "+totalCount+",curCount is "+curCount);
					if(curCount >= (totalCount-3) && (curCount>5)){
						// Set before loadData so the scroll events that follow queue no second
						// request.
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
		// Image loading is paused during a fetch and resumed when the fetch finishes, whether
		// or not rows arrive.
		mImgLoad.setNeedLoad(false);
		new AsyLoadData().execute();
	}
	private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>>{
		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			isLoading=true;
			// page and tags are read on the background thread when the task runs, not when it was
			// created.
			ArrayList<JSONObject> list=mInspirationJsonService.getPictureAlbumList(page, tags);
			morelikestatusJSONArray = mLikeStatusJsonService.getCollections_like_status(list, "col_id");
			return list;
		}
		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			super.onPostExecute(result);
			isLoading=false;
			// Clears the latch for empty and non-empty results alike; since page only advances
			// when rows arrive, an empty later page lets scrolling request the same page again.
			start_req=0;
			onRefreshComplete();
			mImgLoad.setNeedLoad(true);
			// An empty first page shows the no-data state and returns before clearing, leaving
			// pictureAlbumList and the adapter as they were; a non-empty first page replaces both
			// the rows and the statuses.
			if(1==page){
				if(null==result||result.size()<=0){
					nodataStatus();
					return;
				}else{
					pictureAlbumList.clear();
					likestatusJSONArray=new JSONArray();
				}
			}
			if(null!=result&&result.size()>0){
				hideLoading();
				// page moves past the page just shown, for example from 1 to 2, only when rows
				// arrived.
				page++;
				pictureAlbumList.addAll(result);
				mImgLoad.setNeedLoad(true);
				// Runs after addAll, so statuses and rows grow together for the same batch.
				setLikeStatus();
				mPictureAlbumAdapter.setData(pictureAlbumList);
				mPictureAlbumAdapter.notifyDataSetChanged();
			}
		}
	}
	private void setLikeStatus() {
		if (null != morelikestatusJSONArray
				&& morelikestatusJSONArray.length() > 0) {
			for (int i = 0; i < morelikestatusJSONArray.length(); i++) {
				// Statuses are appended in page order and must line up index by index with
				// pictureAlbumList; the page-1 reset clears both the list and this array.
				likestatusJSONArray.put(morelikestatusJSONArray.optInt(i));
			}
			mPictureAlbumAdapter.setLikeStatus(likestatusJSONArray);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(null!=pictureAlbumList&&pictureAlbumList.size()>0){
			// Row positions are one ahead of list indices, so row 1 opens album 0.
			int index=position-1;
			JSONObject jsonObject=pictureAlbumList.get(index);
			int col_id=jsonObject.optInt("col_id");
			// optInt yields 0 when the album JSON has no like_status.
			int like_status=jsonObject.optInt("like_status");
			Bundle b=new Bundle();
			b.putInt("col_id", col_id);
			b.putInt("like_status", like_status);
			IntentUtil.activityForward(mActivity, AlbumColDetailActivity.class, b, false);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	private void registerReceiver(){
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fenrato.fenrato.inspiration.cate_result.action");
		intentFilter.addAction("com.fenrato.fenrato.main.tab.change.action");
		mActivity.registerReceiver(mReceiver,intentFilter);
	}

	private void unRegisterReceiver(){
		if(mReceiver != null){
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;			
		}
	}
	
	
	private class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "onReceive()==action is "+action);
			// The category choice travels in the inspiration_cate_value extra and becomes message
			// 2; tab changes become message 3 carrying the whole extras Bundle.
			if("com.fenrato.fenrato.inspiration.cate_result.action".equals(action)){
				String value=intent.getStringExtra("inspiration_cate_value");
				LogUtil.d(TAG, "onReceive()==value is "+value);
				Message msg=new Message();
				msg.what=2;
				msg.obj=value;
				mHandler.sendMessage(msg);
			}else if("com.fenrato.fenrato.main.tab.change.action".equals(action)){
				Bundle bundle=intent.getExtras();
				Message msg=new Message();
				msg.what=3;
				msg.obj=bundle;
				mHandler.sendMessage(msg);
			}
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2://刷新画册界面
			String value=(String)msg.obj;
			LogUtil.d(TAG, "刷新画册界面==value is "+value);
			if(StringUtil.checkStr(value)){
				// page is reset before setRefreshing, so the refresh fetches the first page for
				// the new tags and onPostExecute replaces the list; empty values are ignored.
				page=1;
				tags=value;
				pull_listview.setRefreshing();
			}
			break; 
		case 3://按跳转链接中的标签刷新
			Bundle b=(Bundle)msg.obj;
			if(null!=b){
				String newUri=b.getString("bannaer_forward_parms_key");
				LogUtil.d(TAG, "newUri is "+newUri);
				if(StringUtil.checkStr(newUri)){
					// Any non-empty last segment becomes the tags, for example a%20b from
					// .../photos/a%20b, and it is decoded only when it contains %.
					String params = newUri.substring(newUri.lastIndexOf("/")+1);
					if(StringUtil.checkStr(params)){
						tags=params;
						if(params.contains("%")){
							tags=URLEncodUtil.getDecodeStr(params);
						}
						page=1;
						pull_listview.setRefreshing();
					}
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(GlobalFlag.like_after_need_refresh_list){
			// The flag is cleared before the fetch, so each raise triggers one refresh.
			GlobalFlag.like_after_need_refresh_list=false;
			new AsyGetLikeStatus().execute();
		}
	}
	
	private class AsyGetLikeStatus extends AsyncTask<Void, Void, JSONArray>{
		@Override
		protected JSONArray doInBackground(Void... params) {
			// Statuses for the whole list are fetched again and replace the adapter's array and
			// likestatusJSONArray.
			return mLikeStatusJsonService.getCollections_like_status(pictureAlbumList, "col_id");
		}
		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			// A null result keeps likestatusJSONArray but is still passed to the adapter.
			if(null!=result){
				likestatusJSONArray=result;
			}
			mPictureAlbumAdapter.setLikeStatus(result);
			mPictureAlbumAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 从banner跳转过来时按其标签首次刷新列表..
	 */
	private void first_refresh_ori(){
		if(GlobalFlag.from_banner){
			page=1;
			start_req=1;//防止列表滚动到底部时自动加载第二页..
			tags=GlobalFlag.tags;
			// Only tags containing % are decoded; others are kept exactly as copied from
			// GlobalFlag.
			if(StringUtil.checkStr(tags)&&tags.contains("%")){
				tags=URLEncodUtil.getDecodeStr(tags);
				page=1;
			}
			// Clearing the flag consumes the banner hand-off; InspirationFg.onResume acts only
			// while it is still set.
			GlobalFlag.from_banner=false;
		}
	}
	
}
