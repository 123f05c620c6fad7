/*
 * Lists the user's private-message threads page by page in a pull-to-refresh list and opens a
 * thread's conversation when a row is tapped. loadData starts AsyLoadData, which fetches the
 * current page in the background; on page 1 the list is cleared or the no-data state is shown, and
 * each non-empty page is appended before page advances.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.MyPrivateLetterAdapter;
import com.fenrato.fenrato.utils.IntentUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyPrivateLetterActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener
{
	
	private UserJsonService mUserJsonService ;
	private MyPrivateLetterAdapter mMyPrivateLetterAdapter;
	private ArrayList<JSONObject> mMyPrivateLetterList ;
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.my_messages);
		mUserJsonService = new UserJsonService(mActivity);
		mMyPrivateLetterList = new ArrayList<JSONObject>() ;
		initView();
		// Starting at page 1 makes the first result clear the list or show the no-data state.
		page = 1 ;
		loadData();
	}
	
	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("我的私信");
		hideRightTextView();
		
		initPullView() ;
		setViewMode(PullToRefreshBase.Mode.BOTH);
		listview.setAdapter(mMyPrivateLetterAdapter = new MyPrivateLetterAdapter(mActivity));
		mMyPrivateLetterAdapter.setImgLoad(mImgLoad);
		listview.setOnItemClickListener(this);
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		new AsyLoadData().execute();
	}
	
	
	private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject>>
	{
		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			return mUserJsonService.getMyPrivateLetter(page);
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			super.onPostExecute(result);
			onRefreshComplete();//刷新完成 
			// Page 1 with no rows shows the no-data state and leaves the list as it was; page 1
			// with rows clears the old ones first.
			if(1 == page)
			{
				if(result == null || result.size()<=0)
				{
					nodataStatus();
					return ;
				}
				mMyPrivateLetterList.clear();
			}
			if(result != null && result.size()>0)
			{
				hideLoad();
				// Advances only after a non-empty page, so after page 1 returns 10 rows the next
				// load asks for page 2, while an empty page is requested again next time.
				page++;
				mMyPrivateLetterList.addAll(result);
			}
			mMyPrivateLetterAdapter.setData(mMyPrivateLetterList);
			mMyPrivateLetterAdapter.notifyDataSetChanged();
		}
		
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
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(mMyPrivateLetterList != null && mMyPrivateLetterList.size() >0)
		{
			// Assumes one row sits in the list ahead of the first data row, so list position 1
			// maps to index 0.
			int index = position-1 ;
			JSONObject obj = mMyPrivateLetterList.get(index);
			String rel_user_face = obj.optString("rel_user_face") ;
			int rel_user_id = obj.optInt("rel_user_id");
			String rel_user_nick = obj.optString("rel_user_nick");
			Bundle bundle = new Bundle();
			bundle.putInt("rel_user_id", rel_user_id);
			bundle.putString("rel_user_nick", rel_user_nick);
			bundle.putString("rel_user_face", rel_user_face);
			// isSend is not put in the bundle, so the conversation reads it as false and skips its
			// send-permission check.
			IntentUtil.activityForward(mActivity, MyPrivateConversationActivity.class, bundle, false);
		}
	}
			
}
