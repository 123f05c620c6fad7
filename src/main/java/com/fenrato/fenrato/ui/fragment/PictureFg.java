/*
 * Shows a paged grid of pictures in a pull-to-refresh GridView, loading each page on an AsyncTask
 * that fetches the picture list and its like statuses for the current page and tags. The page
 * counter, the start_req busy flag, the tags filter, pictureWallList and likestatusJSONArray are
 * state shared by the listeners, the Handler and the task. Pull-down resets to page 1, while
 * pull-up and scrolling near the end request the next page only when start_req is 0. Category and
 * tab-change broadcasts are relayed through the Handler, which sets tags and starts a page-1
 * refresh. Item clicks hand the list and state to a detail activity, and onResume takes them back
 * from GlobalFlag when asked to.
 */
package com.fenrato.fenrato.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.InspirationJsonService;
import com.fenrato.fenrato.net.service.LikeStatusJsonService;
import com.fenrato.fenrato.ui.activity.PictureWallDetailActivity;
import com.fenrato.fenrato.ui.adapter.PictureWallAdapter;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.URLEncodUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作品图片
 *
 */
public class PictureFg extends BaseFragment implements Handler.Callback, AdapterView.OnItemClickListener {
    private static final String TAG = "PictureAlbumFg";
    private PullToRefreshGridView pull_refresh_grid;
    private GridView gridview;
    private PictureWallAdapter mAdapter;
    private Handler mHandler;
    private Receiver mReceiver;
    private int screenWidth;
    private String tags = "";
    /**
     * Next page to request; onPostExecute increments it after each non-empty result, and a value
     * of 1 means the result replaces the list instead of being appended.
     */
    protected int page = 1;
    private ArrayList<JSONObject> pictureWallList;
    private InspirationJsonService mInspirationJsonService;
    private LikeStatusJsonService mLikeStatusJsonService;
    /**
     * Like statuses for every loaded picture, appended batch by batch in the same order as
     * pictureWallList, and rebuilt whenever page 1 succeeds.
     */
    private JSONArray likestatusJSONArray;
    /**
     * Written by the background task with the statuses of the latest batch only, then merged into
     * likestatusJSONArray on the main thread.
     */
    private JSONArray morelikestatusJSONArray;
    protected View mEmptyView, progressbar;
    protected TextView loading_txt;
    /**
     * Busy flag: 1 while a load is in flight, which blocks pull-up and scroll-triggered loads;
     * onPostExecute sets it back to 0.
     */
    private int start_req = 0;
    private AsyLoadData mLoadTask;

    public PictureFg() {

    }

    @Override
    protected void initView() {
        // The receiver and Handler exist before any view work, and the lists are created before
        // initV builds the adapter that reads them.
        registerReceiver();
        mHandler = new Handler(this);
        mInspirationJsonService = new InspirationJsonService(mActivity);
        mLikeStatusJsonService = new LikeStatusJsonService(mActivity);
        pictureWallList = new ArrayList<JSONObject>();
        likestatusJSONArray = new JSONArray();
        initV();
        page = 1;
        // Runs before loadData so that the very first request already uses the banner's tags and
        // page 1.
        first_refresh_ori();
        loadData();
    }

    @Override
    protected int setContentView() {
        return R.layout.picture;
    }


    private void initV() {
        pull_refresh_grid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        gridview = pull_refresh_grid.getRefreshableView();
        mEmptyView = findViewById(R.id.empty);
        pull_refresh_grid.setEmptyView(mEmptyView);
        pull_refresh_grid.setMode(PullToRefreshBase.Mode.BOTH);
        progressbar = mEmptyView.findViewById(R.id.progressbar);
        loading_txt = (TextView) mEmptyView.findViewById(R.id.loading_txt);
        showLoading();
        setRefreshListener();
        gridview.setAdapter(mAdapter = new PictureWallAdapter(mActivity));
        mAdapter.setViewRoot(findViewById(R.id.root));
        mAdapter.setImgLoad(mImgLoad);
        gridview.setOnItemClickListener(this);
        setOnScrollListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume()==GlobalFlag.inspiration_pics_index is " + GlobalFlag.inspiration_pics_index);
        if (GlobalFlag.need_refresh_inspiration_pics) {
            LogUtil.d(TAG, "onResume()===");
            GlobalFlag.need_refresh_inspiration_pics = false;
            page = GlobalFlag.inspiration_pics_page;
            likestatusJSONArray = GlobalFlag.pics_likestatus_Array;
            mAdapter.setLikeStatus(likestatusJSONArray);
            pictureWallList = mContext.getPictureWallList();
            mAdapter.setData(pictureWallList);
            mAdapter.notifyDataSetChanged();
            // setSelection then jumps straight to the index, so the grid ends on the picture that
            // was open in the detail screen.
            gridview.smoothScrollToPosition(GlobalFlag.inspiration_pics_index, 200);
            gridview.setSelection(GlobalFlag.inspiration_pics_index);
        }
    }

    private void first_refresh_ori() {
        if (GlobalFlag.from_banner) {
            page = 1;
            // Marks a load as pending so scroll callbacks during the first layout cannot start a
            // second request before this one returns.
            start_req = 1;
            tags = GlobalFlag.tags;
            if (StringUtil.checkStr(tags) && tags.contains("%")) {
                // Tags containing '%' are taken as URL-encoded and decoded before use.
                tags = URLEncodUtil.getDecodeStr(tags);
                page = 1;
            }
            // Cleared so the banner tags are consumed only once.
            GlobalFlag.from_banner = false;
        }
    }

    @Override
    protected void onRefreshComplete() {
        pull_refresh_grid.onRefreshComplete();
    }

    private void setRefreshListener() {
        pull_refresh_grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(PictureFg.this.mActivity.getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (PictureFg.this.mLoadTask != null) {
                    // cancel(false) does not interrupt the running fetch, but AsyncTask then skips
                    // that task's onPostExecute, so its stale result is never merged into the new
                    // list.
                    PictureFg.this.mLoadTask.cancel(false);
                }
                PictureFg.this.page = 1;
                PictureFg.this.start_req = 1;
                PictureFg.this.loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Ignored while a load is running; the pending task's onPostExecute clears the
                // flag.
                if (PictureFg.this.start_req == 1) {
                    return;
                }
                PictureFg.this.start_req = 1;
                PictureFg.this.loadData();
            }

        });
    }

    protected void setOnScrollListener() {
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (PictureFg.this.start_req == 1) {
                    return;
                }
                // Example: with 20 items, firstVisibleItem 12 and 6 visible, curCount is 18, which
                // is at least 16 and above 6, so the next page loads.
                int curCount = firstVisibleItem + visibleItemCount;
                // The adapter count is used instead of the callback's total, so the threshold
                // follows the data actually shown.
                totalItemCount = PictureFg.this.mAdapter.getCount();
                LogUtil.d("onScroll", "totalCount== " + totalItemCount + ",curCount is " + curCount + ",firstVisibleItem is " + firstVisibleItem + ",visibleItemCount is " + visibleItemCount + ",page is " + PictureFg.this.page);
                // Requiring curCount above 6 keeps an empty or nearly empty grid from firing: with
                // no items, curCount 0 passes the first test against -4 but fails this one.
                if (curCount >= totalItemCount - 4 && curCount > 6) {
                    PictureFg.this.start_req = 1;
                    PictureFg.this.loadData();
                }
            }
        });
    }

    private void showLoading() {
        mEmptyView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.VISIBLE);
        loading_txt.setVisibility(View.VISIBLE);
    }

    private void hideLoad() {
        mEmptyView.setVisibility(View.GONE);
    }

    private void errorLoading() {
        mEmptyView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        loading_txt.setVisibility(View.VISIBLE);
        loading_txt.setText("数据加载出错啦~");
    }

    @Override
    protected void loadData() {
        super.loadData();
        LogUtil.d(TAG, "loadData()==tags is " + tags);
        // Image loading is paused while a page loads. onPostExecute turns it back on when the
        // load returns.
        mImgLoad.setNeedLoad(false);
        mLoadTask = new AsyLoadData();
        mLoadTask.execute();
    }

    private void setLikeStatus() {
        // The guard skips both a null and an empty batch, so the adapter still gets the existing
        // array.
        if (morelikestatusJSONArray != null && morelikestatusJSONArray.length() > 0) {
            for (int i = 0; i < morelikestatusJSONArray.length(); i++) {
                likestatusJSONArray.put(morelikestatusJSONArray.optInt(i));
            }
        }
        mAdapter.setLikeStatus(likestatusJSONArray);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    public void bindViewData() {
        if (pictureWallList == null || pictureWallList.size() <= 0) {


        }
    }

    /**
     * The receiver is registered on the activity in initView and unregistered in onDestroy.
     * This pairs it with the fragment's lifecycle, so it still listens after the view is rebuilt.
     */
    private void registerReceiver() {
        mReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenrato.fenrato.inspiration.cate_result.action");
        intentFilter.addAction("com.fenrato.fenrato.main.tab.change.action");
        mActivity.registerReceiver(mReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                String value = (String) msg.obj;
                LogUtil.d(TAG, "刷新画册界面==value is " + value);
                // Only a non-empty category value starts a refresh; setRefreshing() fires the
                // pull-down listener, which resets page and start_req and calls loadData.
                if (StringUtil.checkStr(value)) {
                    page = 1;
                    tags = value;
                    pull_refresh_grid.setRefreshing();
                }
                break;
            case 3://banner forward to inspiration
                Bundle b = (Bundle) msg.obj;
                if (b != null) {
                    String newUri = b.getString("bannaer_forward_parms_key");
                    if (StringUtil.checkStr(newUri)) {
                        // Keeps the text after the last '/', for example ".../inspiration/abc"
                        // gives "abc"; with no '/', lastIndexOf returns -1 and the whole string is
                        // kept.
                        String params = newUri.substring(newUri.lastIndexOf("/") + 1);
                        if (StringUtil.checkStr(params)) {
                            tags = params;
                            if (params.contains("%")) {
                                tags = URLEncodUtil.getDecodeStr(params);
                            }
                            page = 1;
                            pull_refresh_grid.setRefreshing();
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, and for a plain
        // Handler that does nothing.
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "onItemClick()==position is " + position);
        if (pictureWallList != null && pictureWallList.size() > 0) {
            // The full list is handed over so the detail screen can page through it; onResume
            // reads it back through mContext.
            mContext.setPictureWallList(pictureWallList);
            JSONObject jsonObject;
            // The grid position is used directly as the index into pictureWallList.
            jsonObject = pictureWallList.get(position);
            int like_status = jsonObject.optInt("like_status");
            int photo_id = jsonObject.optInt("photo_id");
            Bundle b = new Bundle();
            b.putInt("pic_wall_index", position);
            b.putInt("photo_id", photo_id);
            b.putInt("page", page);
            b.putInt("like_status", like_status);
            b.putString("tags", tags);
            if (likestatusJSONArray != null && likestatusJSONArray.length() > 0) {
                // The statuses go as a JSON string because a Bundle cannot hold a JSONArray, and
                // they are left out when the array is empty.
                b.putString("likestatusArray", likestatusJSONArray.toString());
            }
            IntentUtil.activityForward(mActivity, PictureWallDetailActivity.class, b, false);
        }

    }


    private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>> {

        @Override
        protected ArrayList<JSONObject> doInBackground(Void... params) {
            // Runs off the main thread and uses the page and tags values current at that moment,
            // so changes made after execute() starts are not seen by this call.
            ArrayList<JSONObject> list = mInspirationJsonService.getPicturesList(page, tags);
            morelikestatusJSONArray = mLikeStatusJsonService.getPhotos_like_status(list, "photo_id");
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> result) {
            super.onPostExecute(result);
            // Cleared first so that scrolling can trigger the next page even when this result is
            // empty.
            start_req = 0;
            mImgLoad.setNeedLoad(true);
            onRefreshComplete();
            // On page 1 the old list is cleared only when new data arrived; a failed or empty
            // refresh leaves it in place and shows the error text instead.
            if (1 == page) {
                if (result != null && result.size() > 0) {
                    pictureWallList.clear();//设置新的分类之后再清空list
                    likestatusJSONArray = new JSONArray();
                } else {
                    errorLoading();
                    return;
                }
            }

            // An empty result on a later page changes nothing and leaves page unchanged, so the
            // next scroll near the end requests the same page again.
            if (result != null && result.size() > 0) {
                hideLoad();
                page++;
                pictureWallList.addAll(result);
                // Called after addAll, so the new statuses are appended in step with the pictures
                // just added.
                setLikeStatus();
                mAdapter.setData(pictureWallList);
                mImgLoad.setNeedLoad(true);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "onReceive()==action is " + action);
            // Both actions are turned into Messages for mHandler so the handling code runs on the
            // thread whose looper the Handler was built on in initView.
            if ("com.fenrato.fenrato.inspiration.cate_result.action".equals(action)) {
                String value = intent.getStringExtra("inspiration_cate_value");
                LogUtil.d(TAG, "onReceive()==value is " + value);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = value;
                mHandler.sendMessage(msg);
            } else if ("com.fenrato.fenrato.main.tab.change.action".equals(action)) {
                Bundle bundle = intent.getExtras();
                Message msg = new Message();
                msg.what = 3;
                msg.obj = bundle;
                mHandler.sendMessage(msg);
            }
        }
    }


}
