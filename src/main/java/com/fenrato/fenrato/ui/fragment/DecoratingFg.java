package com.fenrato.fenrato.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.net.service.LikeStatusJsonService;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.adapter.DecoratingAdapter;
import com.fenrato.fenrato.utils.IntentUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 美丽家 page 0 "装修中": paged list of diary books (ba_diary_book_list), each with its latest
 * diary; a tap opens the book on its diary tab.
 */
public class DecoratingFg extends BaseFragment implements AdapterView.OnItemClickListener {

	private ArrayList<JSONObject> diaryBookList;
	private CommunityJsonService mCommunityJsonService;
	private LikeStatusJsonService mLikeStatusJsonService;
	private DecoratingAdapter mDecoratingAdapter;
	/** col_ids the user has liked, over all pages loaded. */
	private JSONArray likestatusJSONArray;
	private JSONArray morelikestatusJSONArray;
	/**
	 * 1 while a page request is in flight, 0 otherwise; this keeps scrolling from starting a
	 * second load.
	 */
	private int start_req = 0;

	@Override
	protected int setContentView() {
		return R.layout.browse_designer_work;
	}

	@Override
	protected void initView() {
		diaryBookList = new ArrayList<JSONObject>();
		likestatusJSONArray = new JSONArray();
		mCommunityJsonService = new CommunityJsonService(mActivity);
		mLikeStatusJsonService = new LikeStatusJsonService(mActivity);
		initPullView();
		setViewMode(PullToRefreshBase.Mode.BOTH);
		listview.setAdapter(mDecoratingAdapter = new DecoratingAdapter(mActivity));
		mDecoratingAdapter.setImgLoad(mImgLoad);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisbleItem, int visibleItemCount, int totalItemCount) {
				// Same prefetch rule as 已晒家: within three rows of the end, more than five shown.
				int curCount = firstVisbleItem + visibleItemCount;
				// Example: with 20 rows and rows 15 to 17 visible, 15 + 3 = 18 is at least 17 and
				// more than 5, so the next page is requested.
				if (start_req != 1 && curCount >= (mDecoratingAdapter.getCount() - 3) && curCount > 5) {
					start_req = 1;
					loadData();
				}
			}
		});
		loadData();
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Image loading is paused while the list changes and is turned back on in onPostExecute
		// when rows arrive.
		mImgLoad.setNeedLoad(false);
		new AsyLoadData().execute();
	}

	private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>> {
		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			// Runs off the main thread. The like status for the same rows, keyed by col_id, is
			// handed over through morelikestatusJSONArray.
			ArrayList<JSONObject> list = mCommunityJsonService.getDecoratingList(page);
			morelikestatusJSONArray = mLikeStatusJsonService.getCollections_like_status(list, "col_id");
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> list) {
			super.onPostExecute(list);
			onRefreshComplete();
			start_req = 0;
			// Page 1 is a refresh. An empty answer shows the no-data state without clearing
			// anything; otherwise the old rows and liked ids are dropped so the new ones replace
			// them.
			if (1 == page) {
				if (list == null || list.size() <= 0) {
					nodataStatus();
					return;
				}
				diaryBookList.clear();
				likestatusJSONArray = new JSONArray();
			}
			if (list != null && list.size() > 0) {
				hideLoading();
				// page advances only on a non-empty answer, so an empty later page is asked for
				// again next time.
				page++;
				diaryBookList.addAll(list);
				if (morelikestatusJSONArray != null) {
					for (int i = 0; i < morelikestatusJSONArray.length(); i++) {
						likestatusJSONArray.put(morelikestatusJSONArray.optInt(i));
					}
				}
				mImgLoad.setNeedLoad(true);
				mDecoratingAdapter.setLikeStatus(likestatusJSONArray);
				// The adapter gets this same list object, so later addAll calls show up after
				// notifyDataSetChanged.
				mDecoratingAdapter.setData(diaryBookList);
				mDecoratingAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int idx, long id) {
		if (diaryBookList.size() > 0) {
			// Position 0 is the pull-to-refresh header.
			JSONObject obj = diaryBookList.get(idx - 1);
			Bundle bundle = new Bundle();
			bundle.putInt("col_id", obj.optInt("col_id"));
			bundle.putInt("like_status", obj.optInt("like_status"));
			bundle.putInt("tabIndex", 1);
			IntentUtil.activityForward(mActivity, AlbumColDetailActivity.class, bundle, false);
		}
	}
}
