/*
 * Shows one discussion category's topics in a pull-to-refresh list and fetches them page by page
 * on a background task. initView reads the category name and id back from the arguments, builds
 * the list, and starts the first load. Each AsyLoadData result is appended to topicListOfNavigate
 * and then pushed to the adapter. The scroll listener starts the next page when the user nears the
 * bottom, using start_req to block overlapping loads. onResume starts a refresh when GlobalFlag
 * asks for one, and tapping a row opens the topic's details screen.
 */
package com.fenrato.fenrato.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.ui.activity.DiscussingDetailsActivity;
import com.fenrato.fenrato.ui.adapter.DiscussAreaListAdapter;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 讨论区，子列表
 */
@SuppressLint("ValidFragment")
public class DiscussAreaListFg extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "DiscussAreaListFg";

	/**
	 * Holds every topic loaded so far, in page order; the adapter is given this same list after
	 * each successful load.
	 */
	private ArrayList<JSONObject> topicListOfNavigate; // 列表数据
	private DiscussAreaListAdapter mDiscussAreaListAdapter; // 讨论
	private CommunityJsonService mCommunityJsonService;
	/**
	 * Set to 1 when a scroll-triggered load starts and back to 0 when any load finishes, so only
	 * one auto-load runs at a time.
	 */
	int start_req = 0;
	public DiscussAreaListFg(){
	}

	/**
	 * Values are put both in fields and in the arguments because initView reads them again from
	 * the arguments.
	 */
	public DiscussAreaListFg(String name,int cate_id){
		super();
		this.class_id= cate_id;
		this.name = name;
		// 系统重建页面时用无参构造，参数从arguments中取回
		Bundle args = new Bundle();
		args.putString("name", name);
		args.putInt("class_id", cate_id);
		setArguments(args);
	}

	private String name;
	private int class_id;
	@Override
	protected void initView() {
		// Requires arguments to be set; a fragment made with the no-arg constructor and no
		// setArguments gets null here and throws.
		name = getArguments().getString("name");
		class_id = getArguments().getInt("class_id");
		topicListOfNavigate = new ArrayList<JSONObject>();
		initV();
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 是否刷新话题列表
		if (GlobalFlag.need_refresh_community_topic_list) {
			LogUtil.d(TAG, "onResume()");
			// Enters the refreshing state; the flag is cleared right away so one request gives one
			// refresh.
			pull_listview.setRefreshing(true);
			GlobalFlag.need_refresh_community_topic_list = false;
		}

	}

	@Override
	protected int setContentView() {
		return R.layout.common_pull_listview;
	}

	/**
	 * 初始化视图
	 */
	private void initV() {
		mCommunityJsonService = new CommunityJsonService(mActivity);
		initPullView();
		setViewMode(PullToRefreshBase.Mode.BOTH);
		listview.setAdapter(mDiscussAreaListAdapter = new DiscussAreaListAdapter(mActivity));
		mDiscussAreaListAdapter.setImgLoad(mImgLoad);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(start_req!=1){
					int curCount=firstVisibleItem+visibleItemCount;
					int totalCount=mDiscussAreaListAdapter.getCount();
					LogUtil.d("onScroll", "totalCount== "+totalCount+",curCount is "+curCount);
					//--拉到底部自动加载数据
					if(curCount>=totalCount-3 
							&& curCount>5){
						start_req = 1;
						loadData();
					}
					
				}
				
			}
		});
	}

	@Override
	protected void loadData() {
		super.loadData();
		LogUtil.d(TAG, "loadData()==page is " + page + ",class_id is " + class_id);
		// Image loading is paused while the page is fetched and turned back on only after a
		// non-empty result.
		mImgLoad.setNeedLoad(false);
		new AsyLoadData().execute();
	}
	

	/**
	 * 异步加载数据
	 */
	private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>>{

		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			// Runs off the UI thread and reads page and class_id as they are when the task runs.
			return mCommunityJsonService.getTopicListOfNavigate(page, class_id);
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			super.onPostExecute(result);
			onRefreshComplete();
			// Cleared on every result, including failures, so scrolling can trigger another
			// attempt.
			start_req = 0;
			
			LogUtil.d(TAG, "loadData()==result is " + result + ",page is " + page + ",class_id is " + class_id);
			// For the first page, an empty or null result shows the no-data state and keeps the
			// old rows; a non-empty result clears the list so a refresh replaces the rows instead
			// of appending to them.
			if (1 == page) {
				if (null == result || result.size() <= 0) {
					nodataStatus();
					return;
				}else{
					topicListOfNavigate.clear();
				}
			}

			if (null != result && result.size() > 0) {
				LogUtil.d(TAG, "loadData()==result.size is " + result.size());
				hideLoading();
				// The page advances only after a non-empty result, so a failed or empty later page
				// is requested again on the next scroll.
				page++;
				topicListOfNavigate.addAll(result);
				
				mImgLoad.setNeedLoad(true);
				mDiscussAreaListAdapter.setData(topicListOfNavigate);
				mDiscussAreaListAdapter.notifyDataSetChanged();
			}
		}
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(null != topicListOfNavigate && topicListOfNavigate.size()>0){
			// Subtracts 1 to turn the list position into a data index, which assumes there is
			// exactly one row above the data.
			JSONObject item = topicListOfNavigate.get(position - 1);
			LogUtil.d(TAG, "item is " + item);
			int topic_id = item.optInt("topic_id");
			int like_status=item.optInt("like_status");
			Bundle b = new Bundle();
			// The topic id is passed under the key "comment_id".
			b.putInt("comment_id", topic_id); // 话题id
			b.putInt("like_status", like_status);
			b.putString("topic_cate_name", name);
			IntentUtil.activityForward(mActivity, DiscussingDetailsActivity.class, b, false);
		}
		
	}
}
