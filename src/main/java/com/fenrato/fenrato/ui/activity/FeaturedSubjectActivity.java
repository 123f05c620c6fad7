/*
 * Shows one featured subject's collections as a paged list, loading each page on a background task
 * and appending it to a shared list that backs the adapter. onInit creates the services, reads the
 * subject id and title from the intent, sets up the list view, then calls loadData. The task
 * fetches a page and its like statuses, and onPostExecute does the rest. On page one it picks an
 * adapter from the response's type, then it appends the items and statuses and advances page.
 * Tapping a row opens AlbumColDetailActivity with that item's id and like data.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.BrowseJsonService;
import com.fenrato.fenrato.net.service.InspirationJsonService;
import com.fenrato.fenrato.net.service.LikeStatusJsonService;
import com.fenrato.fenrato.ui.adapter.BrowseAdapter;
import com.fenrato.fenrato.ui.adapter.PictureAlbumAdapter;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 专题页
 */
public class FeaturedSubjectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private InspirationJsonService mInspirationJsonService;
	private BrowseAdapter mBrowseAdapter;
	private BrowseJsonService mBrowseJsonService;
	/**
	 * Read from the "col_id" extra, and stays 0 when the intent carries no extras.
	 */
	private int subject_id;
	private String head_name;
	/**
	 * Holds items from every loaded page in load order; onItemClick indexes into it by row
	 * position.
	 */
	private ArrayList<JSONObject> featured_subject_list;
	private LikeStatusJsonService mLikeStatusJsonService;
	private JSONArray morelikestatusJSONArray, likestatusJSONArray;
	private PictureAlbumAdapter mPictureAlbumAdapter;
	/**
	 * Set from each response: 2 selects the album adapter and the "col_id" key on tap, and any
	 * other value selects the browse adapter and the "id" key.
	 */
	private int type;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.featured_subject);
		featured_subject_list = new ArrayList<JSONObject>();
		mInspirationJsonService = new InspirationJsonService(mActivity);
		mBrowseJsonService = new BrowseJsonService(mActivity);
		mLikeStatusJsonService = new LikeStatusJsonService(mActivity);
		likestatusJSONArray = new JSONArray();
		initParams();
		initView();
		loadData();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_normal, this);
		hideRightBtn();
		setListViewScrolListener();
		listview.setDividerHeight(DisplayUtil.dipToPixel(10));
		listview.setOnItemClickListener(this);
	}

	private void initParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			subject_id = bundle.getInt("col_id");
			head_name = bundle.getString("head_name");
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Switched off here and back on in onPostExecute, so it stays off while the request runs.
		mImgLoad.setNeedLoad(false);
		new AsyLoaddata("").execute();
	}

	private class AsyLoaddata extends MyAsyncTask {

		protected AsyLoaddata(String dialog_title) {
			super(dialog_title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			ArrayList<JSONObject> list = null;
			// Runs off the UI thread; head_name and type are written here and read later in
			// onPostExecute.
			JSONObject jsonObject = mBrowseJsonService.featured_subject(String.valueOf(subject_id), page);
			if (jsonObject != null) {
				head_name = jsonObject.optString("title");
				type = jsonObject.optInt("type");
				list = JSONUtil.arrayToList(jsonObject.optJSONArray("collections"));
			}
			// Like statuses are fetched for the same items, keyed by their "id" field, and kept in
			// a field for setLikeStatus.
			morelikestatusJSONArray = mLikeStatusJsonService.getCollections_like_status(list, "id");
			return list;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (StringUtil.checkStr(head_name)) {
				setCentreTextView(head_name);
			}
			// A new adapter is built and set when a first-page load completes, chosen by type: 2 gets
			// PictureAlbumAdapter, anything else BrowseAdapter.
			if (1 == page && 2 == type) {
				listview.setAdapter(mPictureAlbumAdapter = new PictureAlbumAdapter(mActivity));
				mPictureAlbumAdapter.setImgLoad(mImgLoad);
			} else if (1 == page) {
				listview.setAdapter(mBrowseAdapter = new BrowseAdapter(mActivity));
				mBrowseAdapter.setImgLoad(mImgLoad);
			}
			startReq = 0;
			mImgLoad.setNeedLoad(true);
			ArrayList<JSONObject> list = (ArrayList<JSONObject>) result;
			// Example: page 1 returns 10 items, so the list is cleared, refilled with 10, and page
			// becomes 2. Page 2 returns 8, giving 18 items and page 3. An empty later page leaves
			// page unchanged, so the next load asks for the same page again.
			if (list != null && list.size() > 0) {
				empty.setVisibility(View.GONE);
				if (1 == page) {
					featured_subject_list.clear();
				}
				page++;
				featured_subject_list.addAll(list);
				// Must come after the adapter is created above, because setLikeStatus calls the
				// adapter chosen by type.
				setLikeStatus();
				if (2 == type) {
					mPictureAlbumAdapter.setData(featured_subject_list);
					mPictureAlbumAdapter.notifyDataSetChanged();
				} else {
					mBrowseAdapter.setDataList(null, featured_subject_list);
					mBrowseAdapter.notifyDataSetChanged();
				}

			} else {
				if (1 == page) {
					ToastUtil.showToast(mActivity, 0, "请求错误", true);
					progressbar.setVisibility(View.GONE);
					loading_txt.setText("暂无数据，请稍后再试");
				} else {
					ToastUtil.showToast(mActivity, 0, "已无更多数据", true);
					empty.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Appends the latest page's statuses, read as ints, to the running array, then hands that
	 * array to the current adapter.
	 */
	private void setLikeStatus() {
		if (morelikestatusJSONArray != null && morelikestatusJSONArray.length() > 0) {
			for (int i = 0; i < morelikestatusJSONArray.length(); i++) {
				likestatusJSONArray.put(morelikestatusJSONArray.optInt(i));
			}
		}
		// likestatusJSONArray only grows, so entries from every loaded page stay in load
		// order; the adapter is handed the whole array.
		if (2 == type) {
			mPictureAlbumAdapter.setLikeStatus(likestatusJSONArray);
		} else {
			mBrowseAdapter.setLikeStatus(likestatusJSONArray);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long idview) {
		if (featured_subject_list.size() > 0) {
			JSONObject item = featured_subject_list.get(position);
			int col_id;

			if (2 == type) {
				col_id = item.optInt("col_id");
			} else {
				col_id = item.optInt("id");
			}
			// optInt yields 0 for a missing key, so absent like data is forwarded as 0.
			int like_status = item.optInt("like_status");
			int liked_count = item.optInt("liked_count");
			Bundle bundle = new Bundle();
			bundle.putInt("col_id", col_id);
			bundle.putInt("like_status", like_status);
			bundle.putInt("liked_count", liked_count);
			IntentUtil.activityForward(mActivity, AlbumColDetailActivity.class, bundle, false);
		}
	}
}
