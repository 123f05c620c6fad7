/*
 * Shows one author's albums as a paged grid. onInit reads author_id from the intent, builds the
 * pull-to-refresh grid and starts the first load. Each loadData runs an AsyncTask that fetches the
 * current page from InspirationJsonService in the background. On the UI thread the task then
 * merges the rows into moreInspirationPicList and passes that list to the adapter. The refresh
 * listener and the task share the page counter: pulling down resets it to 1 so the list is
 * replaced, while pulling up keeps it so the next page is appended.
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
import com.fenrato.fenrato.net.service.InspirationJsonService;
import com.fenrato.fenrato.ui.adapter.SpaceGridViewAdapter;
import com.fenrato.fenrato.utils.IntentUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MoreInspirationPicAlbumActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Stays 0 when the launching intent carries no extras.
	 */
	private int author_id;
	private InspirationJsonService mInspirationJsonService;
	private ArrayList<JSONObject> moreInspirationPicList;
	private PullToRefreshGridView pull_refresh_grid;
	private SpaceGridViewAdapter mAdapter;
    protected View progressbar;
    protected TextView loading_txt;
	protected View mEmptyView;
	/**
	 * Next page to request; it starts at 1 and only advances after a non-empty response.
	 */
	protected int page = 1;
	private int screenWidth;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.more_inspiration_pic_album);
		moreInspirationPicList = new ArrayList<JSONObject>();
		mInspirationJsonService = new InspirationJsonService(mActivity);
		initParams();
		initView();
		page = 1;
		loadData();
	}

	private void initParams() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			author_id = b.getInt("author_id");
		}
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("画册");
		hideRightTextView();
		initPullGridView();

	}

	private void initPullGridView() {
		pull_refresh_grid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		GridView gridview = pull_refresh_grid.getRefreshableView();
        // The empty view is assigned here because the spinner and text lookups below search inside
        // it.
        pull_refresh_grid.setEmptyView(mEmptyView = findViewById(R.id.empty));
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page.
        pull_refresh_grid.setMode(PullToRefreshBase.Mode.BOTH);
        progressbar = mEmptyView.findViewById(R.id.progressbar);
        loading_txt = (TextView) mEmptyView.findViewById(R.id.loading_txt);
        showLoading();
        setRefreshListener();

		gridview.setAdapter(mAdapter = new SpaceGridViewAdapter(mActivity));
		mAdapter.setImgLoad(mImgLoad);
		gridview.setOnItemClickListener(this);
	}

    @Override
    protected void onRefreshComplete() {
        // Stops the pull indicator; onPostExecute calls this first so it stops whatever the
        // result.
        pull_refresh_grid.onRefreshComplete();
    }

    private void setRefreshListener() {
        pull_refresh_grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(mActivity.getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 1;
                loadData();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Leaves page unchanged, so the task requests the page after the last one loaded.
                loadData();
            }
        });
        
    }
    private void hideLoading() {
        mEmptyView.setVisibility(View.GONE);
    }

    private void showLoading() {
        mEmptyView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.VISIBLE);
        loading_txt.setVisibility(View.VISIBLE);
    }
    /**
     * Hides the spinner but keeps the text, which is replaced by the load-failure message.
     */
    private void errorLoading() {
        mEmptyView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        loading_txt.setVisibility(View.VISIBLE);
        loading_txt.setText("数据加载出错啦~");
    }
	@Override
    protected void loadData() {
        super.loadData();
        new AsyLoadaData().execute();
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			mActivity.finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (moreInspirationPicList != null && moreInspirationPicList.size() > 0) {
			// Grid positions index the list directly; a missing col_id yields 0.
			int col_id = moreInspirationPicList.get(position).optInt("col_id");
			Bundle b = new Bundle();
			b.putInt("col_id", col_id);
			IntentUtil
					.activityForward(mActivity, AlbumColDetailActivity.class, b, false);
		}
	}

	private class AsyLoadaData extends AsyncTask<Void, Void, ArrayList<JSONObject>> {

		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			return mInspirationJsonService.getUser_home_ideabook_list(author_id, page);
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			super.onPostExecute(result);
            onRefreshComplete();
            // On page 1 a null or empty result shows the error state and returns, keeping whatever
            // was already listed; a non-empty result clears the list, so a pull-down replaces the
            // rows rather than appending them.
            if (1 == page) {
                if (result == null || result.size() <= 0) {
                    errorLoading();
                    return;
                } else {
                    moreInspirationPicList.clear();
                }
            }
			if (result != null && result.size() > 0) {
			    hideLoading();
                // Example: page 1 returns 12 rows, the list holds 12 and page becomes 2; a later
                // empty pull-up leaves page at 2, so the next pull-up retries that page.
                page++;
				moreInspirationPicList.addAll(result);
			}
			mAdapter.setData(moreInspirationPicList);
			mAdapter.notifyDataSetChanged();
		}

	}
}
