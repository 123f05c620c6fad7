/*
 * Lets the user tick service-scope entries from a server list and returns the choice to the screen
 * that opened it. onInit sets up the list, and AsyLoadData fetches the entries in the background
 * and fills the adapter. Each row tap flips that row's checkbox and records the new state twice,
 * under the row's id in checkedMaps1 and under its name in checkedMaps2. Tapping the right title
 * text runs commit, which joins the ticked keys into comma-separated strings; backResult then
 * returns them as extras and closes the screen.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.ui.adapter.RangeOfServiceAdapter;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 服务范围
 */
public class RangeOfServiceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private RangeOfServiceAdapter mAdapter;
	private CommunityJsonService mCommunityJsonService;
	/**
	 * Holds the rows from the last load. onItemClick indexes it by list position, so it has to
	 * match what the adapter shows.
	 */
	private ArrayList<JSONObject> list;
	/**
	 * Both maps keep the checkbox state from each row's latest tap, so a row that was ticked and
	 * then unticked stays in the map with the value false.
	 */
	private HashMap<String, Boolean> checkedMaps1, checkedMaps2;
	private String pro_services, pro_servicesName;
	private ListView listview;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.range_of_service);
		mCommunityJsonService = new CommunityJsonService(mActivity);
		checkedMaps1 = new HashMap<String, Boolean>();
		checkedMaps2 = new HashMap<String, Boolean>();
		initView();
		initData();
	}
	
	private void initData() {
		new AsyLoadData("").execute();
	}
	
	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("服务范围");
		setRightTextView("确定", this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(mAdapter = new RangeOfServiceAdapter(mActivity));
		listview.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
			
		case R.id.rightText:
			commit();
			break;
		}
	}
	
	private void commit() {
		// Only tests whether any row has been tapped. Entries set back to false still leave the
		// map non-empty, and in that case commit returns empty strings.
		if (!checkedMaps1.isEmpty()) {
			boolean getKey1;
			String key1;
			StringBuilder sb1 = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			// Collects the keys whose latest state is true, each followed by a comma. For example,
			// ids 3 and 7 give "3,7,", in HashMap iteration order.
			for (Map.Entry<String, Boolean> map : checkedMaps1.entrySet()) {
				key1 = map.getKey();
				getKey1 = map.getValue();
				if (getKey1 == true) {
					sb1.append(key1 + ",");
				}
			}
			
			for (Map.Entry<String, Boolean> map : checkedMaps2.entrySet()) {
				key1 = map.getKey();
				getKey1 = map.getValue();
				if (getKey1 == true) {
					sb2.append(key1 + ",");
				}
			}
			
			// Removes the trailing comma, so "3,7," becomes "3,7". The length check stops
			// lastIndexOf from returning -1 on an empty builder.
			if (sb1.length() > 0)
				sb1 = sb1.deleteCharAt(sb1.lastIndexOf(","));
			if (sb2.length() > 0)
				sb2 = sb2.deleteCharAt(sb2.lastIndexOf(","));
			
			pro_services = sb1.toString();
			pro_servicesName = sb2.toString();
			
			backResult();
		} else {
			ToastUtil.showToast(mActivity, 0, "请先选择服务范围", true);
		}
	}
	
	private class AsyLoadData extends MyAsyncTask {
		protected AsyLoadData(String message) {
			super(message);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// The first call runs with setNeedCach(true). Only when it yields null or an empty
			// list is the same call repeated with setNeedCach(false).
			mCommunityJsonService.setNeedCach(true);
			list = mCommunityJsonService.getDesignerProservice();
			if (list == null || list.size() <= 0) {
				mCommunityJsonService.setNeedCach(false);
				list = mCommunityJsonService.getDesignerProservice();
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Reads the outer field that doInBackground set rather than the result argument. A
			// null or empty load leaves the adapter as it was.
			if (RangeOfServiceActivity.this.list != null && RangeOfServiceActivity.this.list.size() > 0) {
				mAdapter.setData(RangeOfServiceActivity.this.list);
				mAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// Uses position directly as an index into list, so rows and positions must line up one to
		// one.
		if (list != null && list.size() > 0) {
			JSONObject obj = list.get(position);
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			// Toggles the row's checkbox by hand, and the toggled state is the value stored in
			// both maps.
			checkbox.setChecked(!checkbox.isChecked());
			checkedMaps1.put(obj.optString("id"), checkbox.isChecked());
			checkedMaps2.put(obj.optString("name"), checkbox.isChecked());
		}
	}
	
	// 返回请求的数据
	private void backResult() {
		Intent intent = new Intent();
		intent.putExtra("pro_services", pro_services);
		intent.putExtra("pro_servicesName", pro_servicesName);
		// Returns both strings with result code 15 and closes, so the starting activity receives
		// them in its result callback.
		mActivity.setResult(15, intent);
		mActivity.finish();
	}
	
}
