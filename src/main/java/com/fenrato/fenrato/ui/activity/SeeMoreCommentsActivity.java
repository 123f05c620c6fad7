/*
 * Shows the review list for one user. initParams reads the user id from the "author_id" extra, and
 * initView sets up the list and adapter. AsyLoadData then fetches the reviews off the main thread,
 * sets the title to the review count and passes the rows to bindViewData.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.WorkerJsonService;
import com.fenrato.fenrato.ui.adapter.SeeMoreCommentsAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Description: 查看更多评论
 */
public class SeeMoreCommentsActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView listview;
	private SeeMoreCommentsAdapter mAdapter;
	private WorkerJsonService mWorkerJsonService;
	/**
	 * Stays 0 when the intent carries no extras, and that 0 is still sent with the review request.
	 */
	private int user_id;
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.see_more_comments);
		mWorkerJsonService = new WorkerJsonService(mActivity);
		initParams();
		initView();
		initData();
	}
	
	private void initParams() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			user_id = b.getInt("author_id");
		}
	}
	
	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		hideRightTextView();
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(mAdapter = new SeeMoreCommentsAdapter(mActivity));
		// Gives the adapter the image loader held by BaseActivity before any data arrives.
		mAdapter.setImgLoad(mImgLoad);
	}
	
	private void initData() {
		new AsyLoadData("").execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			mActivity.finish();
			break;
		}
	}
	
	private class AsyLoadData extends MyAsyncTask {
		protected AsyLoadData(String message) {
			super(message);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return mWorkerJsonService.getUser_home_review_list(user_id);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result skips both the title and the adapter update. An empty list sets the
			// title to "0条评价" and leaves the list empty.
			ArrayList<JSONObject> list = (ArrayList<JSONObject>) result;
			if (list != null) {
				setCentreTextView(list.size() + "条评价");
				bindViewData(list);
			}
		}
		
	}
	
	public void bindViewData(ArrayList<JSONObject> list) {
		mAdapter.setData(list);
		mAdapter.notifyDataSetChanged();
	}
}
