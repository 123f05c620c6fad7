/*
 * Shows a paged list of the users that one user follows, with follow-status data for each page.
 * loadData starts AsyLoadData, which fetches one following page for author_id and then requests
 * status for all user ids on it. onPostExecute adds the page to userFansList, advances page and
 * gives the rows and status to the adapter. A first page clears the previous rows, and an empty
 * first page shows the no-data state.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.UserFansFollowingAdapter;
import com.fenrato.fenrato.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 关注
 */
@SuppressWarnings("unchecked")
public class UserFollowingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private UserFansFollowingAdapter mAdapter;
	private DesignerJsonService mDesignerJsonService;
	private UserJsonService mUserJsonService;
	/**
	 * Holds the followed users from every page loaded so far, even though it is named after fans.
	 */
	private ArrayList<JSONObject> userFansList;
	/**
	 * author_id picks whose following list is fetched, and num only appears in the title. Both
	 * default to 0 when no extras arrive.
	 */
	private int author_id, num;
	/**
	 * Replaced with each non-empty page's status, so it covers the latest page's ids only.
	 */
	private JSONArray usersFollowStatusList;
	private static final String TAG = "UserFollowingActivity";
	private StringBuilder sb;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.user_fans);
		mDesignerJsonService = new DesignerJsonService(mActivity);
		userFansList = new ArrayList<JSONObject>();
		mUserJsonService = new UserJsonService(mActivity);
		initParams();
		initView();
		loadData();
	}
	
	private void initParams() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			author_id = b.getInt("author_id");
			num = b.getInt("num");
		}
	}
	
	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("关注（" + num + "）");
		hideRightTextView();
		
		initPullView();
		setViewMode(PullToRefreshBase.Mode.BOTH);
		listview.setDivider(mActivity.getResources().getDrawable(R.drawable.heng_shu_line));
		// Converts a 0.65 dip divider height to pixels.
		listview.setDividerHeight(DisplayUtil.dipToPixel(0.65f));
		listview.setAdapter(mAdapter = new UserFansFollowingAdapter(mActivity));
		mAdapter.setImgLoad(mImgLoad);
		listview.setOnItemClickListener(this);
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		new AsyLoadData().execute();
	}
	
	private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>> {
		
		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			ArrayList<JSONObject> list = mDesignerJsonService.getUser_home_following_list(page, author_id);
			
			if (list != null) {
				sb = new StringBuilder();
				// Builds a comma list of the page's ids. For example, ids 5, 9 and 21 give
				// "5,9,21,", and after the final comma is removed "5,9,21" goes to
				// getUsers_follow_status.
				for (int i = 0; i < list.size(); i++) {
					int userId = list.get(i).optInt("user_id");
					sb.append(userId + ",");
				}
				LogUtil.d(TAG, "getUsers_follow_status()==sb.toString()=" + sb.toString());
				// No rows means no ids, and then the status request is not made.
				if (sb.length() > 0) {
					sb = sb.deleteCharAt(sb.lastIndexOf(","));
					
					usersFollowStatusList = mUserJsonService.getUsers_follow_status(sb.toString());
				}
				return list;
			}
			
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			super.onPostExecute(result);
			onRefreshComplete();
			LogUtil.d(TAG, "loadData()==" + "result is " + result + ",page is " + page + ",class_id is " + "");
			// When page is 1, an empty result ends in the no-data state before the adapter is
			// touched, and a non-empty one clears the old rows.
			if (1 == page) {
				if (result == null || result.size() <= 0) {
					nodataStatus();
					return;
				} else {
					userFansList.clear();
				}
			}
			// page increases by one only for a non-empty page, so an empty result leaves the next
			// request on the same page number.
			if (result != null && result.size() > 0) {
				LogUtil.d(TAG, "loadData()==" + "result.size is " + result.size());
				hideLoad();
				page++;
				userFansList.addAll(result);
			}
			// Runs whenever the first-page early return did not, so the adapter is refreshed with
			// the accumulated rows each time.
			mAdapter.setStatusData(usersFollowStatusList);
			mAdapter.setData(userFansList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// 列表头部占用一个位置
		position = position - 1;
		if (userFansList == null || userFansList.size() <= 0) {
			return;
		}
		JSONObject object = userFansList.get(position);
	}
}
