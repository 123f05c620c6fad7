/*
 * Shows the user's messages in a pull-to-refresh list, loading them page by page through
 * UserJsonService. onInit sets page to 1 and calls loadData, which starts AsyLoadData. Each
 * non-empty result is appended to myMessagesList and advances page, while a result for page 1
 * first clears the list so a refresh replaces it. An empty first page shows the no-data state
 * instead.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.MyMessagesAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**我的消息列表*/
public class MyMessagesActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private MyMessagesAdapter mMyMessagesAdapter;
	private ArrayList<JSONObject> myMessagesList;
	private UserJsonService mUserJsonService;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.my_messages);
		mUserJsonService = new UserJsonService(mActivity);
		myMessagesList = new ArrayList<JSONObject>();
		initView();
		// page must be 1 before the first load so that the result replaces the list rather than
		// appending to it.
		page = 1;
		loadData();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("我的消息");
		hideRightTextView();
		initPullView();
		setViewMode(PullToRefreshBase.Mode.BOTH);
		mMyMessagesAdapter = new MyMessagesAdapter(mActivity);
		listview.setAdapter(mMyMessagesAdapter);
		mMyMessagesAdapter.setImgLoad(mImgLoad);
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (myMessagesList != null && myMessagesList.size() > 0) {
			// Subtracting one maps list position 1 to the first message.
			JSONObject messagesObj = myMessagesList.get(position - 1);
			int topic_id = messagesObj.optInt("topic_id");
            Bundle bundle = new Bundle();
            bundle.putInt("comment_id", topic_id);
		}
	}

	 private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>> {
	        @Override
	        protected ArrayList<JSONObject> doInBackground(Void... params) {
	            return mUserJsonService.getMyMessage(page);
	        }
	        @Override
	        protected void onPostExecute(ArrayList<JSONObject> result) {
	            super.onPostExecute(result);
	            // The refresh indicator is stopped for every result, including null.
	            onRefreshComplete();
	            if(1 == page){
	        		// An empty first page returns before clearing, so the earlier items and the
	        		// adapter stay untouched.
	        		if(result == null || result.size() <= 0){
	        			nodataStatus();
	        			return;
	        		}
	        		myMessagesList.clear();
	        	}

	        	if(result != null && result.size() > 0){
	    			hideLoad();
	    			// page advances only after a non-empty result, so an empty later page leaves
	    			// it unchanged and the next pull requests the same page again.
	    			page++;
	    			myMessagesList.addAll(result);
	    		}
	        	mMyMessagesAdapter.setData(myMessagesList);
	        	mMyMessagesAdapter.notifyDataSetChanged();
	        }
	    }

}
