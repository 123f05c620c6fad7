/*
 * Shows a paged, pull-to-refresh list of collection items from CommunityJsonService alongside an
 * array of like statuses, and forwards a tap to AlbumColDetailActivity. AsyLoadData fetches a page
 * and that page's like statuses in one background pass. onPostExecute then appends the rows, and
 * setLikeStatus appends the statuses to likestatusJSONArray, which is handed to the adapter.
 * onResume fetches statuses again for the whole list when GlobalFlag.like_after_need_refresh_list
 * is set. A scroll listener requests the next page near the bottom.
 */
package com.fenrato.fenrato.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.net.service.LikeStatusJsonService;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.adapter.BrowseDesignersWorkAdapter;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HasBeenDryingHouseFg extends BaseFragment implements AdapterView.OnItemClickListener {
 
	private  ArrayList<JSONObject> browseDesignersWorkList;
	private CommunityJsonService mCommunityJsonService;
	private BrowseDesignersWorkAdapter mBrowseDesignersWorkAdapter;
	private int start_req=0;
	private LikeStatusJsonService mLikeStatusJsonService;
	/**
	 * Statuses for the most recently fetched page, written in doInBackground and read by
	 * setLikeStatus from onPostExecute.
	 */
	private JSONArray morelikestatusJSONArray;
	/**
	 * Statuses for every loaded row in list order; replaced by an empty array when page 1 reloads.
	 */
	private JSONArray likestatusJSONArray;

	@Override
	protected void initView() {
		browseDesignersWorkList =new ArrayList<JSONObject>();
		mLikeStatusJsonService =new LikeStatusJsonService(mActivity);
		likestatusJSONArray =new JSONArray();
		initV();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (GlobalFlag.like_after_need_refresh_list) {
			// The flag is cleared before the fetch, so one raised flag leads to one status
			// refresh.
			GlobalFlag.like_after_need_refresh_list=false;
			new AsyGetLikeStatus().execute();
		}
	}
	
	private class AsyGetLikeStatus extends AsyncTask<Void, Void, JSONArray>{

		@Override
		protected JSONArray doInBackground(Void... params) {
			// Asks for statuses for every row now in browseDesignersWorkList, passing "id" as the
			// field name.
			return mLikeStatusJsonService.getCollections_like_status(browseDesignersWorkList,"id");
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			if (result != null) {
				// A null result keeps the previous accumulated array, yet the adapter is still
				// given the raw result.
				likestatusJSONArray = result;
			}
			mBrowseDesignersWorkAdapter.setLikeStatus(result);
			mBrowseDesignersWorkAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	protected int setContentView() {
		return R.layout.browse_designer_work;
	}
	
	private void initV(){
		mCommunityJsonService =new CommunityJsonService(mActivity);
		initPullView();
		// loadData starts before the adapter is assigned below. This works because onPostExecute
		// runs on the main thread only after initV has returned.
		loadData();
		setViewMode(PullToRefreshBase.Mode.BOTH);
		listview.setAdapter(mBrowseDesignersWorkAdapter= new BrowseDesignersWorkAdapter(mActivity, 0));
		mBrowseDesignersWorkAdapter.setType(0);
		mBrowseDesignersWorkAdapter.setImgLoad(mImgLoad);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisbleItem, int visibleItemCount, int totalItemCount) {
					if(start_req!=1){
						int curCount=firstVisbleItem+visibleItemCount;
						int totalCount =mBrowseDesignersWorkAdapter.getCount();
						LogUtil.d("onScroll", "totalCount== "+(totalCount)+",curCount is "+curCount); 
						// Loads the next page once the last visible row is within three of the
						// adapter count. For example, a count of 20 with rows 14..16 visible gives
						// curCount 17 >= 17, while curCount > 5 keeps a short list from chaining
						// loads.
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
		// Image loading is turned off for the fetch and turned back on in onPostExecute once rows
		// are added.
		mImgLoad.setNeedLoad(false);
		new AsyLoadData().execute();
	}
	
	private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>>{
		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			ArrayList<JSONObject> list =null;
			list =mCommunityJsonService.getHasBeenDryingHouseList(page);
			// Statuses are fetched in the same pass, so each page arrives with its own statuses.
			morelikestatusJSONArray=mLikeStatusJsonService.getCollections_like_status(list, "id");
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> list) {
			super.onPostExecute(list);
			onRefreshComplete();
			start_req=0;
			// Page 1 with no rows shows the no-data state and keeps the old data. Otherwise rows
			// and statuses are both reset here, so the two stay index-aligned as pages are
			// appended.
			if(1==page){
				if(list != null && list.size() >0){
					
				}else{
					nodataStatus();
					return;
				}
				browseDesignersWorkList.clear();
				likestatusJSONArray = new JSONArray();
			}
			if(list !=null && list.size() >0){
				hideLoading();
				// page advances only on a non-empty result, so an empty later page is requested
				// again on the next scroll.
				page++;
				browseDesignersWorkList.addAll(list);
				mImgLoad.setNeedLoad(true);
				setLikeStatus();
				mBrowseDesignersWorkAdapter.setData(browseDesignersWorkList);
				mBrowseDesignersWorkAdapter.notifyDataSetChanged();
			}
		}
			
	}
	
	private void setLikeStatus(){
		if(morelikestatusJSONArray!=null && morelikestatusJSONArray.length()>0){
			// Each status is appended as an int, in step with the rows just added; a null or empty
			// page result appends nothing and leaves the adapter's status array unchanged.
			for (int i = 0; i < morelikestatusJSONArray.length(); i++) {
				likestatusJSONArray.put(morelikestatusJSONArray.optInt(i));
			}
			mBrowseDesignersWorkAdapter.setLikeStatus(likestatusJSONArray);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int idx, long id) {
		if(browseDesignersWorkList!=null && browseDesignersWorkList.size()>0){
			// The adapter position is taken as one ahead of the list index, so position 1 opens
			// entry 0.
			int index=idx-1;
			JSONObject obj=browseDesignersWorkList.get(index);
			int col_id=obj.optInt("id");
			// like_status is read from the row's own JSON, not from likestatusJSONArray; optInt
			// gives 0 when it is absent.
			int like_status = obj.optInt("like_status");
			Bundle bundle=new Bundle();
			bundle.putInt("col_id", col_id);
			bundle.putInt("like_status", like_status);
			IntentUtil.activityForward(mActivity, AlbumColDetailActivity.class, bundle, false);
		}
	}
}
