/*
 * Shows a paged list of featured items with a banner header, loads each page in the background and
 * merges the current user's like flags into the adapter. initView creates the services and lists,
 * sets up the list and loads page 1. Scrolling near the end calls loadData again. AsyLoadData
 * fetches one page, resets banners and rows when page 1 returns items, then on the UI thread
 * appends the rows, advances page and appends that page's flags through setLikeStatus. On resume,
 * a global flag makes AsyGetLikeStatus refetch flags for every loaded row.
 */
package com.fenrato.fenrato.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.BrowseJsonService;
import com.fenrato.fenrato.net.service.LikeStatusJsonService;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.activity.FeaturedSubjectActivity;
import com.fenrato.fenrato.ui.adapter.BrowseAdapter;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.OriUrlParse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseFg extends BaseFragment implements AdapterView.OnItemClickListener{

	private final static String TAG = "BrowseFg";

	private BrowseAdapter mBrowseAdapter;
	private BrowseJsonService mBrowseJsonService;

	private ArrayList<JSONObject> bannerList;
	/**
	 * Every row loaded so far, in page order; cleared only when a page-1 fetch returns a non-empty
	 * list.
	 */
	private ArrayList<JSONObject> pageDataList;
	private LikeStatusJsonService mLikeStatusJsonService;
	/**
	 * Flags for the page just fetched, written by the background task and appended to
	 * likestatusJSONArray by setLikeStatus.
	 */
	private JSONArray morelikestatusJSONArray;
	/**
	 * Flags for all loaded rows; grows one page at a time and is replaced wholesale by
	 * AsyGetLikeStatus.
	 */
	private JSONArray likestatusJSONArray;
	private CheckBox checkbox;

	private OriUrlParse mOriUrlParse;

	@Override
	protected void initView() {
		isFirstLoading = true;
		// The services and lists must exist before loadData runs, because the load task reads all
		// of them.
		mBrowseJsonService = new BrowseJsonService(mActivity);
		mLikeStatusJsonService = new LikeStatusJsonService(mActivity);
		bannerList = new ArrayList<JSONObject>();
		pageDataList = new ArrayList<JSONObject>();
		likestatusJSONArray = new JSONArray();
		mOriUrlParse = new OriUrlParse(mActivity);

		initV();
		loadData();
	}

	@Override
	protected int setContentView() {
		return R.layout.browse;
	}

	private void initV() {
		hideLeftBtn();
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});

		initPullView();
		setViewMode(PullToRefreshBase.Mode.BOTH);
		setAdapterData();

		// Pages are 1-based; onPostExecute increments page after each non-empty result, so the
		// next load asks for the following page.
		page = 1;

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// start_req works as a guard: it is set to 1 when a scroll starts a load and reset
				// to 0 in onPostExecute, so further onScroll calls while a page is loading start
				// nothing.
				if (start_req != 1) {
					int curCount = firstVisibleItem + visibleItemCount;
					int totalCount = mBrowseAdapter.getCount();

					LogUtil.d("onScroll", "totalCount== " + totalCount + ",curCount is " + curCount + ",totalItemCount is " + totalItemCount + ",page is " + page + ",firstVisibleItem is "
							+ firstVisibleItem + ",visibleItemCount is " + visibleItemCount);

					// Example: with 20 adapter rows, a load starts once first visible + visible
					// count reaches 17. The curCount > 5 check keeps a short first screen from
					// firing it.
					if (curCount >= (totalCount - 3) && curCount > 5) {
						start_req = 1;
						loadData();
					}
				}
			}
		});

	}

	/**
	 * Creates the adapter, hands it the shared image loader and routes row taps to onItemClick.
	 */
	private void setAdapterData() {
		listview.setAdapter(mBrowseAdapter = new BrowseAdapter(mActivity));
		mBrowseAdapter.setImgLoad(mImgLoad);
		listview.setOnItemClickListener(this);
	};


	int start_req = 0;
	/**
	 * Stays true until the first non-empty page arrives; while true, an empty or failed result
	 * shows the no-data state.
	 */
	private boolean isFirstLoading = false;
	private boolean isLoading = false;

	@Override
	protected void loadData() {
		super.loadData();
		// Image loading is paused while a page is fetched and turned back on in onPostExecute.
		mImgLoad.setNeedLoad(false);
		new AsyLoadData().execute();

	}

	/**
	 * @see 获得当前登录用户是否喜欢列表的状态并合并到整个列表的状态中
	 */
	private void setLikeStatus() {
		// The flags are appended here; a page-1 refresh with items starts a new array first.
		if (morelikestatusJSONArray != null && morelikestatusJSONArray.length() > 0) {
			for (int i = 0; i < morelikestatusJSONArray.length(); i++) {
				likestatusJSONArray.put(morelikestatusJSONArray.optInt(i));
			}
			mBrowseAdapter.setLikeStatus(likestatusJSONArray);
		}
	}

	private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>> {

		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			isLoading = true;
			JSONObject jsonObject = mBrowseJsonService.getBrowseWithBannerList(page);
			// A null response returns null, which onPostExecute handles the same as an empty page.
			if (jsonObject == null) {
				return null;
			} else {
				JSONObject featured_banners2 = jsonObject.optJSONObject("featured_banners2");
				ArrayList<JSONObject> mList = getCollections(jsonObject);
				if (page == 1) {
					if (featured_banners2 != null) {
						JSONArray mBanner = featured_banners2.optJSONArray("banners");
						bannerList.clear();
						bannerList.addAll(JSONUtil.arrayToList(mBanner));
					}
					// Old rows and flags are dropped only when page 1 actually returns items, so a
					// failed or empty refresh keeps the current list.
					if (mList != null && mList.size() > 0) {
						if (1 == page) {
							pageDataList.clear();
							likestatusJSONArray = new JSONArray();
						}
					}
				}
				// Flags are requested for this page's rows by their id field; setLikeStatus
				// appends them after the earlier pages' flags.
				morelikestatusJSONArray = mLikeStatusJsonService.getCollections_like_status(mList, "id");
				return mList;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			super.onPostExecute(result);
			mImgLoad.setNeedLoad(true);
			// Clearing start_req here lets the next scroll near the end start another load.
			start_req = 0;
			isLoading = false;
			onRefreshComplete();
			LogUtil.d(TAG, "result is " + result);
			if (result != null && result.size() > 0) {
				isFirstLoading = false;
				// After page 1 succeeds, page becomes 2; an empty result leaves page unchanged, so
				// the next load retries the same page.
				page++;
				hideLoading();
				LogUtil.d(TAG, "刷新数据==" + "bannerList.size is " + bannerList.size() + ",pageDataList.size is " + pageDataList.size());
				pageDataList.addAll(result);
				// The rows are set before setLikeStatus, so the flags attach to the new list
				// before the single redraw.
				mBrowseAdapter.setDataList(bannerList, pageDataList);
				setLikeStatus();
				mBrowseAdapter.notifyDataSetChanged();
			} else {
				if (isFirstLoading) {
					nodataStatus();
				}
			}
		}
	}
	
	/**
	 * @see 获取收藏列表
	 * 
	 * @param jsonObject
	 * @return 列表，无featured_items时为null
	 */
	public ArrayList<JSONObject> getCollections(JSONObject jsonObject) {
		ArrayList<JSONObject> list = null;
		JSONObject featured_collections = jsonObject.optJSONObject("featured_items");
		if (featured_collections == null) {
			return null;
		}
		JSONArray collections = featured_collections.optJSONArray("items");
		list = JSONUtil.arrayToList(collections);
		return list;
	}

	/**
	 * @see 获取当前登录用户是否喜欢列表的状态
	 * 
	 */
	private class AsyGetLikeStatus extends AsyncTask<Void, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(Void... params) {
			return mLikeStatusJsonService.getCollections_like_status(pageDataList, "id");
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			if (result != null) {
				likestatusJSONArray = result;
				mBrowseAdapter.setLikeStatus(result);
				mBrowseAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (pageDataList != null && pageDataList.size() > 0) {
			int index = position - 2;// 多了个pagerview的偏移
			// Example: position 5 reads pageDataList[3].
			JSONObject item = pageDataList.get(index);
			LogUtil.d(TAG, "onItemClick==position is " + position + ",index is " + index);

			int col_id = item.optInt("id");
			int like_status = item.optInt("like_status");
			int liked_count = item.optInt("liked_count");
			String item_type = item.optString("item_type");

			Bundle b = new Bundle();
			b.putInt("col_id", col_id);
			b.putInt("like_status", like_status);
			b.putInt("liked_count", liked_count);

			// Subject items open FeaturedSubjectActivity with title and type. Page items pass
			// their uri to OriUrlParse with entrance "from_banner". Every other type opens
			// AlbumColDetailActivity with the id and like bundle.
			if ("subject".equals(item_type)) {
				String title = item.optString("title");
				int type = item.optInt("type");
				b.putString("head_name", title);
				b.putInt("type", type);
				IntentUtil.activityForward(mActivity, FeaturedSubjectActivity.class, b, false);
			} else if ("page".equals(item_type)) {
				String uri = item.optString("uri");
				String title = item.optString("title");
				mOriUrlParse.setEntranceWay("from_banner");
				mOriUrlParse.setTitle(title);
				mOriUrlParse.pareUrl(uri);
			} else {
				IntentUtil.activityForward(mActivity, AlbumColDetailActivity.class, b, false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (GlobalFlag.like_after_need_refresh_list) {
			// The flag is cleared before the refetch, so one like change triggers one refresh.
			GlobalFlag.like_after_need_refresh_list = false;
			new AsyGetLikeStatus().execute();
		}
	}

}
