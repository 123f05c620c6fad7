/*
 * Shows, page by page in a pull-to-refresh list, the users who liked collection col_id, and opens
 * the space screen of a tapped user. AsyLoadData fetches the page held in the inherited page
 * counter and gives userFansList to DetaiTolLikedPersonAdapter. Page 1 replaces the list, and
 * later pages append to it. Each tap passes that row's author_type and author_id to
 * IntentUtil.forwardWitchSpaceActivity.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.DetaiTolLikedPersonAdapter;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetaiTolLikedPersonActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "UserFansActivity";

    private DesignerJsonService mDesignerJsonService;
    /**
     * Liked users gathered across loaded pages; the adapter is given this same list after every
     * load.
     */
    private ArrayList<JSONObject> userFansList;
    private DetaiTolLikedPersonAdapter mAdapter;
    /**
     * The collection whose likes are listed; it stays 0 when the intent has no extras or no such
     * key.
     */
    private int col_id;
    private int num;
    private UserJsonService mUserJsonService;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.user_fans);

        mDesignerJsonService = new DesignerJsonService(mActivity);
        mUserJsonService = new UserJsonService(mActivity);
        userFansList = new ArrayList<JSONObject>();

        initParams();
        initView();
        loadData();

    }

    private void initParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            col_id = bundle.getInt("col_id");
            num = bundle.getInt("num");
        }
    }

    private void initView() {
        setLeftBtnBg(R.drawable.back_selected, this);
        setCentreTextView("赞过的人");
        hideRightTextView();

        initPullView();
        setViewMode(PullToRefreshBase.Mode.BOTH);

        listview.setDivider(mActivity.getResources().getDrawable(R.drawable.heng_shu_line));
        listview.setDividerHeight(DisplayUtil.dipToPixel(0.65f));
        listview.setAdapter(mAdapter = new DetaiTolLikedPersonAdapter(mActivity));
        mAdapter.setImgLoad(mImgLoad);
        listview.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Every call starts a fetch of the current page; there is no skip flag like the one on the
        // comments screen.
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

    private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>> {

        @Override
        protected ArrayList<JSONObject> doInBackground(Void... params) {
            ArrayList<JSONObject> list_liked_users = mDesignerJsonService.getcollection_liked_users(
                    page, col_id);
            return list_liked_users;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> result) {
            super.onPostExecute(result);
            onRefreshComplete();
            LogUtil.d(TAG,
                    "loadData()==result is " + result + ",page is " + page + ",class_id is ");
            // An empty page 1 shows the no-data state and returns without clearing the list or
            // updating the adapter.
            if (1 == page) {
                if (result == null || result.size() <= 0) {
                    nodataStatus();
                    return;
                } else {
                    userFansList.clear();
                }
            }
            if (result != null && result.size() > 0) {
                LogUtil.d(TAG, "loadData()==result.size is " + result.size());
                hideLoad();

                // page advances only on a non-empty result. Example: a non-empty page 1 moves it
                // to 2, and an empty page 2 leaves it at 2 for the next load.
                page++;
                userFansList.addAll(result);
            }
            // This also runs after an empty later page, handing the adapter the unchanged list.
            mAdapter.setData(userFansList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (userFansList != null && userFansList.size() > 0) {
            // The adapter position is one ahead of the data index: position 1 reads the first
            // liked user.
            int index = position - 1;
            JSONObject item = userFansList.get(index);

            // optInt yields 0 when the key is missing or not a number, and those zeros are passed
            // on unchanged.
            int author_id = item.optInt("author_id");
            int author_type = item.optInt("author_type");
            IntentUtil.forwardWitchSpaceActivity(mActivity, author_type, author_id);
            
        }
    }

}
