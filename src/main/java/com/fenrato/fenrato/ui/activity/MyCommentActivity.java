/*
 * Lists the current user's comments page by page. onInit sets up the pull-to-refresh list
 * inherited from BaseActivity and starts loading page 1. Each loadData runs a task that calls
 * UserJsonService.getMy_comments with the shared page counter. On the UI thread, page 1 then
 * replaces myMessagesList, later pages are appended, and the adapter is refreshed. Tapping a row
 * opens the detail screen that matches the commented item's type.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.MyCommentAdapter;
import com.fenrato.fenrato.utils.IntentUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyCommentActivity extends BaseActivity implements
		View.OnClickListener , AdapterView.OnItemClickListener{

    private MyCommentAdapter mMyCommentAdapter;
    private UserJsonService mUserJsonService;
    private ArrayList<JSONObject> myMessagesList;
    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.my_messages);
        mUserJsonService = new UserJsonService(mActivity);
        myMessagesList = new ArrayList<JSONObject>();
        initView();
        page = 1;
        loadData();
    }
    
    private void initView() {
        setLeftBtnBg(R.drawable.back_selected, this);
        setCentreTextView("我发表的评论");
        hideRightTextView();
        initPullView();
        setViewMode(PullToRefreshBase.Mode.BOTH);
        listview.setAdapter(mMyCommentAdapter = new MyCommentAdapter(mActivity));
        listview.setOnItemClickListener(this);
        mMyCommentAdapter.setImgLoad(mImgLoad);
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
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long viewid) {
        if (myMessagesList != null && myMessagesList.size() > 0) {
            // Row positions run one ahead of the data list, so row 1 maps to element 0.
            position -=1;
            JSONObject item = myMessagesList.get(position);
            int item_type = item.optInt("item_type");
            int id = item.optInt("item_id");
            Bundle bundle = new Bundle();
            // item_type picks the target: 1 opens a photo with from_mycomment set, 2 opens an
            // album by col_id, and 5 opens a diary; any other type opens nothing.
            if (item_type == 1) {
                bundle.putInt("photo_id", id);
                bundle.putBoolean("from_mycomment", true);

                IntentUtil.activityForward(mActivity, PictureWallDetailActivity.class,
                        bundle, false);
            } else if (item_type == 2) {
                 bundle.putInt("col_id", id);
                 IntentUtil.activityForward(mActivity, AlbumColDetailActivity.class,
                 bundle, false);
            } else if (item_type == 5) {
                // 装修日记
                 bundle.putInt("diary_id", id);
                 IntentUtil.activityForward(mActivity, DecratedDialaryDetailActivity.class,
                 bundle, false);
            }
            
        }
        
    }
    /*** 数据加载 获取我的评论 */
    private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>> {

        @Override
        protected ArrayList<JSONObject> doInBackground(Void... params) {
            // Runs off the UI thread and reads page as it stands when the task starts.
            return mUserJsonService.getMy_comments(page);
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> result) {
            super.onPostExecute(result);
            onRefreshComplete();
            // An empty first page switches to the no-data state and leaves the list as it was; a
            // non-empty first page discards the old rows.
            if (1 == page) {
                if (result == null || result.size() <= 0) {
                    nodataStatus();
                    return;
                } else {
                    myMessagesList.clear();
                }
            }
            if (result != null && result.size() > 0) {
                hideLoad();
                // page only advances on a non-empty result, so a failed pull-up asks for the same
                // page again.
                page++;
                myMessagesList.addAll(result);
            }

            mMyCommentAdapter.setData(myMessagesList);
            mMyCommentAdapter.notifyDataSetChanged();
        }

    }
}
