/*
 * Pages in, through InspirationJsonService, the albums linked to the photo_id passed in the extras
 * and shows them in a pull-to-refresh list; tapping a row opens its author's space. onInit reads
 * the id, sets up the list via BaseActivity's initPullView, then loadData starts AsyLoadData for
 * the inherited page counter. Each non-empty result is appended and advances page, so later loads
 * fetch the next page.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.InspirationJsonService;
import com.fenrato.fenrato.ui.adapter.PictureColMoreAdapter;
import com.fenrato.fenrato.utils.IntentUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 查看跟多相册
 *
 */
public class PictureColMoreActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private PictureColMoreAdapter mPictureColMoreAdapter;
	private ArrayList<JSONObject> mPictureColMoreList;
	private InspirationJsonService mInspirationJsonService;
	private int photo_id;
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.picture_col_more);
		mInspirationJsonService = new InspirationJsonService(mActivity);
		mPictureColMoreList = new ArrayList<JSONObject>();
		initParams();
		initView();
		loadData();
	}
	
	private void initParams() {
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// Without extras photo_id stays 0 and is still sent with each request.
			photo_id = b.getInt("photo_id");
		}
	}
	
	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("收入画册");
		hideRightTextView();
		
		initPullView();
		setViewMode(PullToRefreshBase.Mode.BOTH);
		listview.setAdapter(mPictureColMoreAdapter = new PictureColMoreAdapter(mActivity));
		listview.setDividerHeight(0);//把cell间的距离设为0
		mPictureColMoreAdapter.setImgLoad(mImgLoad);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void loadData() {
		// The base loadData runs before the fetch starts.
		super.loadData();
		new AsyLoadData().execute();
	}
	
	private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>> {

		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			return mInspirationJsonService.getPicturesColMoreList(page, photo_id);
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			super.onPostExecute(result);
			onRefreshComplete();
			
			// An empty first page shows the no-data state and returns, leaving any old rows; a
			// non-empty first page replaces the list.
			if (1 == page) {
				if (result == null || result.size() <= 0) {
					nodataStatus();
					return ;
				}
				mPictureColMoreList.clear();
			}
			
			// A later empty page counts as the end of data; page does not move, so the next pull
			// asks for the same page again.
			if (result == null || result.size() <= 0) {
				//如果已经获取到数据，还是 上拉刷新数据，但是第二页为空时，当作正确状态即可
			}else {
				hideLoad();
				// For example a first page of 10 rows leaves 10 items and page at 2.
				page++;
				mPictureColMoreList.addAll(result);//追加数据
			}
			mPictureColMoreAdapter.setData(mPictureColMoreList);
			mPictureColMoreAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mPictureColMoreList != null && mPictureColMoreList.size() > 0) {
			// Offset by one for the pull-to-refresh list's header row, so the first album arrives
			// at position 1.
			JSONObject item = mPictureColMoreList.get(position-1);
			int author_id = item.optInt("author_id");
			int author_type  = item.optInt("author_type");
			
			// Missing author fields become 0 through optInt and are forwarded as they are.
			IntentUtil.forwardWitchSpaceActivity(mActivity, author_type, author_id);
		}
		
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

	
}
