/*
 * Shows a paged grid of the albums that one author has liked. The author id and the like count
 * come from the intent extras. An AsyncTask fetches one page at a time for the current `page` and
 * author. Its results are appended to `userFansList`, and that list is handed to
 * `SpaceGridViewAdapter`. Pulling down resets `page` to 1 so the next result replaces the list,
 * pulling up requests the next page, and tapping a cell opens that album's detail screen.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.ui.adapter.SpaceGridViewAdapter;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserLikePicAlbumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static final String TAG = "UserFansActivity";
	private PullToRefreshGridView pull_refresh_grid;
	protected View mEmptyView, progressbar;
	protected TextView loading_txt;
	private DesignerJsonService mDesignerJsonService;
	private ArrayList<JSONObject> userFansList;
	/**
	 * Next page to request. It starts at 1, goes up only after a non-empty result, and is set back
	 * to 1 by pull-down.
	 */
	protected int page = 1;
	private SpaceGridViewAdapter mAdapter;
	/**
	 * Read from the extras and used only in the title, so it shows the number passed in, not the
	 * number of items loaded.
	 */
	private int num;//喜欢的画册数量
	private int screenWidth;
	/**
	 * Stays 0 when the extras lack "author_id".
	 */
	private int author_id;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.user_like_pic_album);
		mDesignerJsonService = new DesignerJsonService(mActivity);
		userFansList = new ArrayList<JSONObject>();
		//得到上个页面传递过来的参数
		initParams();
		//初始化控件
		initView();
		//加载数据
		loadData();
	}
	private void initParams() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			author_id = b.getInt("author_id", author_id);
			num = b.getInt("num");
		}
	}
	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("赞过的画册（" + num + "）");
		hideRightTextView();
		initPullGridView();
	}
	/**
	 * 初始化 GridView获取数据
	 */
	private void initPullGridView() {
		pull_refresh_grid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		GridView gridview = pull_refresh_grid.getRefreshableView();
		// 空布局
		pull_refresh_grid.setEmptyView(mEmptyView = findViewById(R.id.empty));
		// BOTH enables the pull-down and pull-up callbacks of OnRefreshListener2.
		pull_refresh_grid.setMode(PullToRefreshBase.Mode.BOTH);

		progressbar = mEmptyView.findViewById(R.id.progressbar);
		loading_txt = (TextView) mEmptyView.findViewById(R.id.loading_txt);

		showLoading(); // 数据加载中
		setRefreshListener(); // 事件监听
		// The adapter exists before loadData runs in onInit, so onPostExecute can always call it.
		gridview.setAdapter(mAdapter = new SpaceGridViewAdapter(mActivity));
		mAdapter.setImgLoad(mImgLoad);
		gridview.setOnItemClickListener(this);
	}
	/**
	 * 显示等待画面
	 */
	private void showLoading() {
		mEmptyView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.VISIBLE);
		loading_txt.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏等待画面
	 */
	private void hideLoading() {
		// 根据返回的结果，设置界面显示状态
		mEmptyView.setVisibility(View.GONE);
	}
	/**
	 * 下拉刷新,滑到底部时上拉刷新
	 */
	private void setRefreshListener() {
		pull_refresh_grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(
						mActivity.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 触发异步刷新
				page = 1;// 从框架处理 回归第一页
				loadData();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Uses the current page, which was already advanced after the last non-empty load.
				loadData();
			}
		});
	}
	/**
	 * Keeps the empty view visible but hides the spinner and shows an error message instead.
	 */
	private void errorLoading() {
		mEmptyView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		loading_txt.setVisibility(View.VISIBLE);
		loading_txt.setText("数据加载出错啦~");
	}
	/**
	 * 表示 refresh 与 loading 两步都操作结束了
	 */
	@Override
	protected void onRefreshComplete() {
		pull_refresh_grid.onRefreshComplete();
	}
	@Override
	protected void loadData() {
		super.loadData();
		// A new task is created for each call because an AsyncTask instance can be executed only
		// once.
		new AsyLoadData().execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg://返回按钮
			finish();
			break;
		}
	}
	
	//异步加载数据
	private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>> {
		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			// `page` is read on the background thread when the task runs, not when it is created.
			return mDesignerJsonService.getUser_home_liking_collections(page, author_id);
		}
		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			super.onPostExecute(result);
			// Stops the pull indicator whatever the result.
			onRefreshComplete();
			LogUtil.d(TAG,
					  "loadData()==result is " + result + ",page is "
					  + page + ",class_id is ");
			// Page 1 with a null or empty result shows the error state and returns, leaving the
			// list untouched and page at 1. A non-empty page 1 clears the list, appends the rows
			// and moves page to 2.
			if (1 == page) {
				if (result != null && result.size() > 0) {
					userFansList.clear();
				} else {
					errorLoading();
					return;
				}
			}
			// On later pages an empty result changes neither page nor the list, but the adapter is
			// still refreshed below.
			if (result != null && result.size() > 0) {
				LogUtil.d(TAG, "loadData()==result.size is " + result.size());
				hideLoading();
				page++;
				userFansList.addAll(result);
			}
			// The adapter receives the same list object each time, so it sees every appended page.
			mAdapter.setData(userFansList);
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (userFansList != null && userFansList.size() > 0) {
			// Position indexes userFansList directly. The guard above checks only that the list is
			// not empty.
			JSONObject obj = userFansList.get(position);
			int author_type = obj.optInt("author_type");
			int author_id = obj.optInt("author_id");
			int col_id = obj.optInt("col_id");
			IntentUtil.forwardWitchDetailActivity(mActivity, author_type, col_id);
		}
	}
}
