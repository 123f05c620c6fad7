/*
 * Shows the follow-activity feed page by page, reusing the my_messages layout and the
 * pull-to-refresh list from BaseActivity. loadData starts a task that fetches the current page
 * from UserJsonService.getMy_follow_activity. On the UI thread, page 1 replaces myConcernedList,
 * later pages are appended, and the adapter is given the whole list again.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.MyConcernedAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyConcernedActivity extends BaseActivity implements
		View.OnClickListener , AdapterView.OnItemClickListener{

    private MyConcernedAdapter mMyConcernedAdapter;
    private UserJsonService mUserJsonService;
    private ArrayList<JSONObject> myConcernedList;
    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.my_messages);
        mUserJsonService = new UserJsonService(mActivity);
        myConcernedList = new ArrayList<JSONObject>();
        initView();
        page = 1;
        loadData();
    }
    
    private void initView() {
        setLeftBtnBg(R.drawable.back_selected, this);
        setCentreTextView("关注动态");
        hideRightTextView();
        initPullView();
        setViewMode(PullToRefreshBase.Mode.BOTH);
        listview.setAdapter(mMyConcernedAdapter = new MyConcernedAdapter(mActivity));
        mMyConcernedAdapter.setImgLoad(mImgLoad);
        listview.setOnItemClickListener(this);
    }
    @Override
    protected void loadData() {
        super.loadData();
        new AsyLoadData().execute();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (myConcernedList != null && myConcernedList.size() > 0) {
            // Row positions run one ahead of list indexes, so the tapped row is shifted down by
            // one before the lookup.
            position -=1;
            JSONObject item = myConcernedList.get(position);
        }
    }
    /*** 数据加载 获取关注动态 */
    private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>> {

        @Override
        protected ArrayList<JSONObject> doInBackground(Void... params) {
            // Reads page when the task starts; onInit sets it to 1 before the first load.
            return mUserJsonService.getMy_follow_activity(page);
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> result) {
            super.onPostExecute(result);
            onRefreshComplete();
            // A null or empty first page shows the no-data state and returns without touching the
            // list; otherwise page 1 replaces all earlier rows.
            if (1 == page) {
                if (result == null || result.size() <= 0) {
                    nodataStatus();
                    return;
                } else {
                    myConcernedList.clear();
                }
            }
            if (result != null && result.size() > 0) {
                hideLoad();
                // Example: two 10-row pages leave 20 rows and page at 3; an empty third page keeps
                // page at 3.
                page++;
                myConcernedList.addAll(result);
            }

            mMyConcernedAdapter.setData(myConcernedList);
            mMyConcernedAdapter.notifyDataSetChanged();
        }

    }
}
