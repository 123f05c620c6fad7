/*
 * Lists the comments on one photo, with pull-to-refresh from both ends. Each load fetches comment
 * page `page` for photo_id through TopicJsonService in the background. A non-empty page 1 replaces
 * the list, later pages append, and page advances only after a non-empty result. The adapter is
 * re-given the full list after each load.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.TopicJsonService;
import com.fenrato.fenrato.ui.adapter.CommentMoreAdapter;
import com.fenrato.fenrato.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 1.用户------评论更多 activity(带下拉刷新，上拉加载更多功能)
 */
public class CommentMoreActivity extends BaseActivity implements View.OnClickListener
{	
	/** debug调试 **/
	private final static String TAG="CommentMoreActivity";
	
	/** 话题评论列表 **/
	private ArrayList<JSONObject> commentMoreList;
	
	private int photo_id;// 必要参数
	
	private CommentMoreAdapter mAdapter;
	
	/** 类似于模型层 **/
	private TopicJsonService mTopicJsonService;
	
	@Override
	protected void onInit(Bundle savedInstanceState) 
	{
		super.onInit(savedInstanceState);
		setContentView(R.layout.comment_more);
		mTopicJsonService=new TopicJsonService(mActivity);
		commentMoreList=new ArrayList<JSONObject>();
		initParams();
		initView();
		loadData();// 加载初始网络数据
	}
	
	
	/**
     * 初始化参数
     */
	private void initParams() {
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			// photo_id stays 0 when the extras are missing, and it is still sent with each
			// request.
			photo_id = b.getInt("photo_id");
		}
	}


	/**
     * 初始化视图
     */
	private void initView() {
		// 头部
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("评论");
		hideRightTextView();
		initPullView();
		// BOTH enables pull-down and pull-up, and both gestures end in loadData.
		setViewMode(PullToRefreshBase.Mode.BOTH);// 支持上拉，下拉 刷新
		listview.setDivider(mActivity.getResources().getDrawable(
				R.drawable.heng_shu_line));
		listview.setDividerHeight(DisplayUtil.dipToPixel(0.65f));
		listview.setAdapter(mAdapter=new CommentMoreAdapter(mActivity));
		mAdapter.setImgLoad(mImgLoad);
	}


	@Override
    public void onClick(View v) 
    {
    	switch (v.getId())
    	{
    	case R.id.leftImg:// 返回键
			mActivity.finish();
    		break;
		default:
			break;
		}
    }
	
	@Override
	protected void loadData() 
	{
		super.loadData();
		new AsyLoadData().execute();
	}
	
	private class AsyLoadData extends AsyncTask<Void, Void,ArrayList<JSONObject> >
	{
		/**  从服务器获取数据 **/
		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) 
		{
			return mTopicJsonService.getPhotoComments(photo_id, page);
		}

		/**
		 * result服务器返回后UI需要做出的改变
		 */
		@Override
		protected void onPostExecute(ArrayList<JSONObject> result)
		{
			super.onPostExecute(result);
			// The pull indicator is stopped on every reply, including empty or failed ones.
			onRefreshComplete();
			if(1==page)// 首页
			{
				// An empty or null first page switches to the no-data state and returns before the
				// adapter is touched.
				if(result==null||result.size()<=0)
				{
					nodataStatus();// 无数据
					return;
				}
				else 
				{
					commentMoreList.clear();
				}
			}
			// An empty later page leaves the list and page unchanged, so the next pull requests
			// the same page again.
			if(result!=null&&result.size()>0)// 首页或者其他页
			{ 
				LogUtil.d(TAG, "loadData()=="+"result.size is "+result.size());
				hideLoad();
				page = page + 1;
				commentMoreList.addAll(result);
			}
			mAdapter.setData(commentMoreList);
			mAdapter.notifyDataSetChanged();
		}
	}
}
