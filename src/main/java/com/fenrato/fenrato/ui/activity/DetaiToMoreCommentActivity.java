/*
 * Lists the comments on collection col_id page by page in a pull-to-refresh list and lets the user
 * reply to a tapped comment through a PopuComment popup. Launch extras give col_id, num and
 * comment_type. With comment_type 1 the screen prepares a comment popup for the collection and
 * skips the first fetch. AsyLoadData fetches the page held in the inherited page counter, replaces
 * the list on page 1 and appends on later pages. It advances page only when rows come back.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.DetaiToMoreCommentAdapter;
import com.fenrato.fenrato.ui.view.PopuComment;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetaiToMoreCommentActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "UserFansActivity";

    private DesignerJsonService mDesignerJsonService;
    /**
     * Comments gathered across loaded pages; the list is cleared only when a non-empty page 1
     * arrives.
     */
    private ArrayList<JSONObject> userFansList;
    private DetaiToMoreCommentAdapter mAdapter;
    private int col_id;
    private int num;
    private UserJsonService mUserJsonService;
    /**
     * Reply popup, created on the first item tap and then reused with new parameters on every tap.
     */
    private PopuComment mPopuComment;
    private EditText input_content;
    private View root;
    private int comment_type; // 0是默认，1时进入页面即设置评论弹窗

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
            comment_type = bundle.getInt("comment_type");
        }
    }

    private void initView() {
        setLeftBtnBg(R.drawable.back_selected, this);
        setCentreTextView("评论");
        hideRightTextView();

        initPullView();
        setViewMode(PullToRefreshBase.Mode.BOTH);

        View comment_ll = findViewById(R.id.comment_ll);
        // The comment bar in the user_fans layout is made visible here;
        // DetaiTolLikedPersonActivity uses the same layout without doing so.
        comment_ll.setVisibility(View.VISIBLE);
        ImageView head_img = (ImageView) findViewById(R.id.head_img);

        mImgLoad.loadImg(head_img, UserData.user_head, R.drawable.head_pic_default);
        input_content = (EditText) findViewById(R.id.input_content);
        root = findViewById(R.id.root);

        // This popup is built and given its listener but is not stored in mPopuComment, so item
        // taps use a separate instance.
        if (comment_type == 1) {
            PopuComment popuComment = new PopuComment(mActivity, root);
            popuComment.setParams("", col_id + "", "1", String.valueOf(1), "0", "", input_content );
            popuComment.setPopuResultListener(new PopuComment.PopuResultListener() {

                @Override
                public void onPopuResultListener(String result) {
                    // On a non-empty result the screen finishes. loadData still runs afterwards,
                    // and because comment_type is 0 by then, it starts a fetch.
                    if (StringUtil.checkStr(result)) {// 评论成功了，返回到上个页面
                        finish();
                        loadData(); // 刷新。
                    }
                }
            });
        }

        listview.setDivider(mActivity.getResources().getDrawable(R.drawable.heng_shu_line));
        listview.setDividerHeight(DisplayUtil.dipToPixel(0.65f));
        listview.setAdapter(mAdapter = new DetaiToMoreCommentAdapter(mActivity));
        mAdapter.setImgLoad(mImgLoad);
        listview.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The first call with comment_type 1 only hides the loading view and clears the flag, so
        // no comments load at that point; every later call fetches.
        if (comment_type == 1) {
            hideLoad();
            comment_type = 0;
        } else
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
            // Reads page when the task runs; onPostExecute advances it.
            return mDesignerJsonService.getCollection_comments(page, col_id);
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> result) {
            super.onPostExecute(result);
            onRefreshComplete();
            LogUtil.d(TAG,
                    "loadData()==result is " + result + ",page is " + page + ",class_id is ");
            // An empty page 1 shows the no-data state and returns before the adapter is touched,
            // leaving any earlier rows in userFansList.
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

                // page advances only on a non-empty result. Example: page 1 returns 10 rows, so
                // page becomes 2; an empty page 2 leaves it at 2, and the next load asks for page
                // 2 again.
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
            // The adapter position is one ahead of the data index: position 3 reads
            // userFansList[2].
            int index = position - 1;
            JSONObject item = userFansList.get(index);

            String item_id = item.optString("item_id");
            String author_id = item.optString("author_id");
            String author_nick = item.optString("author_nick");
            if (mPopuComment == null) {
                mPopuComment = new PopuComment(mActivity, findViewById(R.id.root));
            }
            // The reply goes to item_id with type "2", under the tapped comment.
            mPopuComment.setParams(author_nick, item_id, "2", author_id, item.optString("comment_id"),
                    "", input_content);
            mPopuComment.setPullRefreshListview(pull_listview);
            mPopuComment.showPopu();
        }
    }

}
