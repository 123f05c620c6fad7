/*
 * Lets the user pick one diary to link to the hot spot given by col_id. Diaries load page by page
 * in the background through UserJsonService. Tapping a row records its diary_id and marks that row
 * selected in the adapter. "保存" returns the id with result code 21 and closes the activity. Paging
 * state such as page, along with listview, swipe_refresh_layout and empty, are inherited fields
 * that AsyLoadData reads and advances.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.CollectionDiariesAdapter;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 收藏新日记 选择菜单
 *
 */
public class CollectionDiariesActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{	
	
	/** debug调试 TAG **/
	private final static String TAG="CollectionDiariesActivity";
	
	/** 选中的日记Id **/
	private int diary_id; 
	
	/** 热点ID **/
	private int col_id;
	
	/**
	 * Accumulates every loaded page; it is cleared only when page 1 returns data.
	 */
	private ArrayList<JSONObject> collection_diaries;
	
	private CollectionDiariesAdapter mAdapter;
	
	private UserJsonService mUserJsonService;
	
	@Override
	protected void onInit(Bundle savedInstanceState)
	{
		super.onInit(savedInstanceState);
		setContentView(R.layout.collection_diaries);
		collection_diaries=new ArrayList<JSONObject>();
		mUserJsonService=new UserJsonService(mActivity);
		initParams();
		initView();
		// page must be 1 before the first load, so a non-empty reply replaces the list and an
		// empty reply closes the activity.
		page = 1;
		loadData();
	}
	
	
	/**
	 * 初始化参数
	 */
	private void initParams()
	{
		// The id defaults to 0 when the extra is missing and is sent as a string with each page
		// request.
		col_id=getIntent().getIntExtra("col_id", 0);
	}


	private void initView() 
	{
		setLeftBtnBg(R.drawable.back_normal, this);
		setCentreTextView("关联日记");
		setRightTextView("保存", this);
		refresh_NB();
		setListViewScrolListener();
		listview.setAdapter(mAdapter=new CollectionDiariesAdapter(mActivity));
		listview.setDividerHeight(DisplayUtil.dipToPixel(10));
		mAdapter.setImgLoad(mImgLoad);
		listview.setOnItemClickListener(this);
	}
	
	@Override
	protected void loadData()
	{
		super.loadData();
		swipe_refresh_layout.setRefreshing(false);
		new AsyLoadData().execute();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightText:// 保存
			Intent intent=new Intent();
			// Sent as a string; it is "0" when no row was tapped.
			intent.putExtra("diary_id", diary_id+"");
			mActivity.setResult(21, intent);
			mActivity.finish();
			break;
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		LogUtil.d(TAG, "onItemClick()=="+"position is "+position);
		if(collection_diaries!=null&&collection_diaries.size()>0)
		{
			// The row position is used directly as the index into collection_diaries.
			diary_id=collection_diaries.get(position).optInt("diary_id");
			mAdapter.setSelection(position);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class AsyLoadData extends AsyncTask<Void, Void, ArrayList<JSONObject> >
	{
		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params)
		{
			return mUserJsonService.collection_diaries(col_id+"", page);
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result)
		{
			super.onPostExecute(result);
			swipe_refresh_layout.setRefreshing(false);
			startReq=0;
			if(result!=null&&result.size()>0)
			{
				empty.setVisibility(View.GONE);
				// Page 1 replaces earlier data; each later non-empty page is appended and advances
				// page by one.
				if(1==page)
				{
					collection_diaries.clear();
				}
				page = page + 1;
				collection_diaries.addAll(result);
				mAdapter.setData(collection_diaries);
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				// An empty first page means there is nothing to link, so the activity closes; an
				// empty later page only reports that there is no more data, and page is not
				// advanced.
				if(1==page)
				{
					ToastUtil.showToast(mActivity, 0, "您还未有可关联的日记", true);
					progressbar.setVisibility(View.GONE);
					loading_txt.setText("暂无数据，请稍后再试");
					mActivity.finish();
				}
				else
				{
					ToastUtil.showToast(mActivity, 0, "已无更多数据", true);
					empty.setVisibility(View.GONE);
				}
			}
		}
	}
}
