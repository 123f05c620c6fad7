/*
 * Shows a paged list of one user's discussion topics, identified by the author_id extra, and opens
 * a topic's details on tap. AsyLoadData fetches the current value of the inherited page counter in
 * the background and appends the rows to moreDisscussList, which the adapter displays.
 * Pull-to-refresh resets page to 1 so the next result replaces the list, and scrolling near the
 * end requests the next page. startReq keeps scroll events from starting a second page load while
 * one is running.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.ui.adapter.MoreDisscussAdapter;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MoreDisscussActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private static final String TAG = "MoreDisscussActivity";
	private DesignerJsonService mDesignerJsonService;
	private SwipeRefreshLayout swipe_refresh_layout;
	private View emptyView,empty,progressbar;
	private TextView loading_txt;
	private ListView listview;
	private MoreDisscussAdapter mAdapter;
	private ArrayList<JSONObject> moreDisscussList;
	/**
	 * user_id stays 0 when the activity is started without extras. startReq is 1 while a
	 * scroll-triggered load is running and 0 otherwise.
	 */
	private int user_id,startReq = 0;
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.more_disscuss);
		mDesignerJsonService = new DesignerJsonService(mActivity);
		moreDisscussList = new ArrayList<JSONObject>();
		initParams();
		initView();
		loadData();
	}
	
	private void initParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			user_id = bundle.getInt("author_id");
		}
	}
	
	private void initView() {
		// 主体部分 头
		setLeftBtnBg(R.drawable.back_normal, this);
		setCentreTextView("更多讨论");
		hideRightBtn();
		
		refresh_NB();
		setListViewScrolListener();
		listview.setAdapter(mAdapter = new MoreDisscussAdapter(mActivity));
		mAdapter.setImgLoad(mImgLoad);
		listview.setOnItemClickListener(this);
	}
	
	@Override
	protected void refresh_NB() {
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorScheme(R.color.refresh_green_color,
				R.color.refresh_orange_color, R.color.refresh_brown_color,
				R.color.refresh_sky_blue_color);
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					public void onRefresh() {
						// Setting page to 1 makes onPostExecute clear the list before adding, so a
						// refresh replaces the rows rather than appending them.
						page = 1;
						loadData();
					}
				});
	}
	
	@Override
	protected void setListViewScrolListener() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setEmptyView(emptyView = mInflater.inflate(R.layout.loading_layout, null));
		((ViewGroup) swipe_refresh_layout.getParent()).addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		empty = emptyView.findViewById(R.id.empty);
		progressbar = emptyView.findViewById(R.id.progressbar);
		loading_txt = (TextView) emptyView.findViewById(R.id.loading_txt);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
					LogUtil.d(TAG, "onScroll()==firstVisibleItem is "+firstVisibleItem+",visibleItemCount is "+visibleItemCount+",totalItemCount is "+totalItemCount);
					// Example: first 5, visible 4 and total 12 give 12 >= 12, so the next page
					// loads. Lists of fewer than 10 rows never page.
					if (((firstVisibleItem + visibleItemCount+3) >= totalItemCount)  // 下滑到倒数第3,就加载下一页
							&& totalItemCount >= 10) {
						
						// Without this guard, each scroll callback near the end would start
						// another AsyncTask for the same page.
						if (startReq != 1) {
							startReq = 1;
							LogUtil.d(TAG, "分页加载==page is "+page);
							loadData();
						}
					}
				}
			});
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		new AsyLoadData().execute(); 
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position indexes moreDisscussList directly, and the row's "id" is passed as comment_id
		// to the details screen.
		if(moreDisscussList.size()>0){
			int topic_id = moreDisscussList.get(position).optInt("id");
			Bundle bundle = new Bundle();//详情页面
			bundle.putInt("comment_id", topic_id);
			IntentUtil.activityForward(mActivity, DiscussingDetailsActivity.class, bundle,false);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){ 
		case R.id.leftImg:
			this.finish();
			break;
		}
	}
	
	private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>>{
		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			// page is read on the background thread, which is when the request is made. It only
			// advances in onPostExecute.
			ArrayList<JSONObject> list = mDesignerJsonService.user_topic_list(String.valueOf(user_id),page);
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<JSONObject> list) {
			super.onPostExecute(list);
			swipe_refresh_layout.setRefreshing(false);
			// Cleared on both success and empty results, so a failed page can be requested again
			// by scrolling.
			startReq = 0;// 置为0 可以继续下拉“分页”
			if(list!=null&&list.size()>0){
				empty.setVisibility(View.GONE);
				if(1==page){
					moreDisscussList.clear();
				}
				// page advances only when rows arrive, so an empty response retries the same page
				// next time.
				page++;
				moreDisscussList.addAll(list);
				mAdapter.setData(moreDisscussList);
				mAdapter.notifyDataSetChanged();
			}else{
				// An empty first page shows the message in the empty view, while an empty later
				// page only shows a toast and keeps the loaded rows.
				if(1==page){
					ToastUtil.showToast(mActivity, 0,"请求错误", true);
					progressbar.setVisibility(View.GONE);
					loading_txt.setText("暂无数据，请稍后再试");
				}else{
					ToastUtil.showToast(mActivity, 0,"已无更多数据", true);
					empty.setVisibility(View.GONE);
				}
			}
		}
	}
	
}
