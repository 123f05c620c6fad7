/*
 * Hosts two child fragments, DesignersFg and WorkerFg, in a FragmentTabHost whose own tab widget
 * is hidden. Two custom TextView tabs handle switching and styling instead. A city button opens
 * CityActivity and passes the author type and the located city name. A broadcast receiver,
 * registered in initView and unregistered in onDestroy, turns city results and main-tab-change
 * broadcasts into Handler messages. handleMessage then updates the city label or switches the tab.
 * onResume applies GlobalFlag.pager_tab once when the user arrives from the main tab.
 */
package com.fenrato.fenrato.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.ui.activity.CityActivity;
import com.fenrato.fenrato.utils.GPSInfo;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.URLEncodUtil;

/**
 * 专家
 */
public class ExpertsFg extends BaseFragment implements View.OnClickListener ,android.os.Handler.Callback{
	private static final String TAG = "ExpertsFg";
	private FragmentTabHost mTabHost;
	private TabHost.TabSpec spec;
	// 当前真实位置
	private int now;
	// 下一个真实位置
	private int next;
	private String[] tags = new String[] { "zhuangxiuba", "taolunqu" };

	// tab的viewid
	private int[] tabsId = new int[] { R.id.designer_text, R.id.worker_text };

	private String cur_city_name;
	// 作者类型
	private int author_user_type;
	// 城市选择广播
	private CityReceiver mCityReceiver;

	// 城市显示
	private TextView city_name_text;
	//当前定位的城市
	private GPSInfo mGPSInfo;

	@Override
	protected void initView() {
		// onReceive is delivered on the main thread, so it can't run before mHandler is set on the
		// next line.
		registerReceiver();
		mHandler = new Handler(this);
		//---定位城市
		mGPSInfo = new GPSInfo(mActivity);
		initV();
	}

	@Override
	protected int setContentView() {
		return R.layout.experts_top_tab;
	}

	private void initV() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call.
		mTabHost.setup(mActivity, getChildFragmentManager(), R.id.realtabcontent);
		spec = mTabHost.newTabSpec(tags[0]).setIndicator("");
		mTabHost.addTab(spec, DesignersFg.class, null);
		spec = mTabHost.newTabSpec(tags[1]).setIndicator("");
		mTabHost.addTab(spec, WorkerFg.class, null);
		mTabHost.setCurrentTab(now);
		// The built-in tab widget is hidden; the designer and worker TextViews handle switching
		// instead.
		mTabHost.getTabWidget().setVisibility(View.GONE);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				now = mTabHost.getCurrentTab();
			}
		});
		initTabState();
		findViewById(R.id.choose_city).setOnClickListener(this);
		city_name_text = (TextView)findViewById(R.id.city_name_text);
	}

	@Override
	public void onResume() {
		super.onResume();
		//---是否跳转过来
		if(GlobalFlag.from_maintab){
			GlobalFlag.from_maintab = false;
			//--1-工人，其他-设计师
			now= GlobalFlag.pager_tab;
			TextView designer_text = (TextView) findViewById(R.id.designer_text);
			TextView worker_text = (TextView) findViewById(R.id.worker_text);
			if(1==now){
				worker_text.setSelected(true);
				designer_text.setSelected(false);
				worker_text.setTextColor(mActivity.getResources().getColor(R.color.white));
				designer_text.setTextColor(mActivity.getResources().getColor(R.color.orange_color));
			}else{
				worker_text.setSelected(false);
				designer_text.setSelected(true);
				worker_text.setTextColor(mActivity.getResources().getColor(R.color.orange_color));
				designer_text.setTextColor(mActivity.getResources().getColor(R.color.white));
			}
			// Switching tabs also fires the listener, which stores the same value in now again.
			mTabHost.setCurrentTab(now);
		}
	}
	
	/**
	 * 初始化tab选中状态
	 */
	private void initTabState() {
		View view = findViewById(R.id.main_radio);
		for (int i = 0; i < tabsId.length; i++) {
			TextView tab = (TextView) view.findViewById(tabsId[i]);
			if (i == 0) {
				tab.setSelected(true);
			} else {
				tab.setSelected(false);
			}
			// The tag holds the tab's index, which setTab reads back to decide what to select.
			tab.setTag(i);
			tab.setOnClickListener(this);
		}
	}

	/**
	 * 设置当前tab
	 * 
	 * @param v
	 *            设置设计师or工人
	 */
	private void setTab(View v) {
		// A null view falls back to index 0 and leaves the visible tab unchanged.
		int i = 0;
		if (null!= v) {
			i = (Integer) v.getTag();
		}
		LogUtil.d(TAG, "setTab()==i is " + i + ",now is " + now);
		TextView tab1 = (TextView) findViewById(tabsId[i]);
		TextView tab2 = (TextView) findViewById(tabsId[now]);
		// Example: now 0 and a tap on the worker tab (i 1) select the worker tab in white and
		// clear the designer tab to orange. When i equals now, tab1 and tab2 are the same view, so
		// the later tab2 calls win and it stays selected and white.
		if (i != now) {
			tab1.setSelected(true);
			tab2.setSelected(false);
			tab1.setTextColor(mActivity.getResources().getColor(R.color.white));
			tab2.setTextColor(mActivity.getResources().getColor(R.color.orange_color));
		} else {
			tab1.setSelected(false);
			tab2.setSelected(true);
			tab1.setTextColor(mActivity.getResources().getColor(R.color.orange_color));
			tab2.setTextColor(mActivity.getResources().getColor(R.color.white));
		}
		if (i == 1) {
			author_user_type = 2;
		} else {
			author_user_type = 1;
		}
		// Only a real click changes the tab; the listener then updates now.
		if (null != v) {
			mTabHost.setCurrentTab(i);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_city:
			Bundle b = new Bundle();
			// Uses the same mapping as setTab: the worker tab gives 2 and the designer tab gives
			// 1.
			b.putInt("author_user_type", now == 1 ? 2 : 1);
			//--将当前定位的城市传到 城市选择页面
			b.putString("cur_city_name", mGPSInfo.getCurCityNAme());
			IntentUtil.activityForward(mActivity, CityActivity.class, b, false);
			break;
		default:
			// Only the two tab TextViews and the city button have this fragment as their click
			// listener.
			setTab(v);
			break;
		}
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		mCityReceiver = new CityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenrato.fenrato.choose.city.result.action");
		filter.addAction("com.fenrato.fenrato.main.tab.change.action");
		// Registered with mContext and removed in onDestroy; the two must stay paired or the
		// receiver leaks.
		mContext.registerReceiver(mCityReceiver, filter);
	}

	/**
	 * 注销广播
	 */
	private void unRegisterReceiver() {
		// The field is nulled afterwards, so a second call does nothing.
		if (null != mCityReceiver) {
			mContext.unregisterReceiver(mCityReceiver);
		}
		mCityReceiver = null;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
		// Stops the location listener created in initView.
		mGPSInfo.stopListener();
	}


	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		
		// Sent by the receiver for a main-tab-change broadcast: it forces the designer tab and, if
		// the forward string contains '%', shows the decoded text after its last '/' as the city
		// name.
		case 2:
			
			Bundle b = (Bundle)msg.obj;
			if(null != b){
				String newUri = b.getString("bannaer_forward_parms_key");
				if(StringUtil.checkStr(newUri)){
					mTabHost.setCurrentTab(0);
					if(newUri.contains("%")){
						String params = newUri.substring(newUri.lastIndexOf("/")+1);
						city_name_text.setText(URLEncodUtil.getDecodeStr(params)+"");
					}
				}
			}
			
			break;
		// Sent by the receiver when a new city was chosen: it records and shows the name.
		case 111:
				Bundle bundle = (Bundle)msg.obj;
				if(null != bundle){
					mGPSInfo.setTextView(null);
					String city_name = bundle.getString("city_name");
					// Stored so the receiver can ignore a later broadcast for the same city.
					cur_city_name = city_name+"";
					city_name_text.setText(cur_city_name);
				}
			break;
		}
		return false;
	}
	
	/**
	 * 选择城市广播
	 */
	private class CityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG+"onReceive", "action is " + action);
			if("com.fenrato.fenrato.choose.city.result.action".equals(action)){
				String city_id = intent.getStringExtra("city_id");
				String city_name = intent.getStringExtra("city_name");

				// Posts a message only for a non-empty name that differs from the current one, so
				// picking the same city again changes nothing.
				if(StringUtil.checkStr(city_name) && !city_name.equals(cur_city_name)){
					//---不相等，说明有改变
					Message msg = new Message();
					msg.what = 111;
					Bundle b = new Bundle();
					b.putString("city_id", city_id);
					b.putString("city_name", city_name);
					msg.obj = b;
					mHandler.sendMessage(msg);
				}
			}else if("com.fenrato.fenrato.main.tab.change.action".equals(action)){
				//--首页跳转，切换tab
				Bundle bundle = intent.getExtras();
				Message msg = new Message();
				msg.what = 2;
				msg.obj = bundle;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	
	
}
