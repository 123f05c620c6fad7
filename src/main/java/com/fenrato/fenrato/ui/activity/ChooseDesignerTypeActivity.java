/*
 * Loads the designer work types in the background and lets the user pick one, returning its id and
 * name with result code 11. Each tap first unticks every checkbox view tapped so far, then toggles
 * the tapped row, so at most one box shows ticked. The last row ticked is held in checkedId and
 * checkedName, which the confirm button reads; with no name held it shows a prompt and stays open.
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
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择设计师主要类型
 * 
 */
public class ChooseDesignerTypeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private CommunityJsonService mCommunityJsonService;
	private ListView listview;
	private RangeOfServiceAdapter mAdapter;
	private ArrayList<JSONObject> list;
	/**
	 * Per item id, the state left after that item's last tap.
	 */
	private HashMap<String, Boolean> checkedMaps;
	/**
	 * Checkbox views already tapped, keyed by item id, so singleChecked can untick them before the
	 * next toggle.
	 */
	private HashMap<String, CheckBox> checkboxMaps;
	private String checkedId;
	private String checkedName;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.choose_designer_type);
		mCommunityJsonService = new CommunityJsonService(mActivity);
		checkedMaps = new HashMap<String, Boolean>();
		checkboxMaps = new HashMap<String, CheckBox>();
		initView();
		initData();
	}

	private void initData() {
		new AsyLoadData("").execute();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("选择工作类型");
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
		backResult();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View convertView, int position,
			long id) {
		if (list != null && list.size() > 0) {
			// Because all tracked boxes are unticked first, tapping an already ticked row unticks
			// and then re-ticks it, leaving it ticked; tapping another row moves the tick there.
			singleChecked();
			JSONObject obj = list.get(position);
			CheckBox checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			checkbox.setChecked(!checkbox.isChecked());
			String itemid = obj.optString("id");
			String name = obj.optString("name");
			checkedMaps.put(itemid, checkbox.isChecked());
			checkboxMaps.put(itemid, checkbox);
			// The held id and name change only when the tap ends with the box ticked.
			if (checkbox.isChecked()) {
				checkedId = itemid;
				checkedName = name;
			}
		}
	}

	private void singleChecked() {
		if (!checkboxMaps.isEmpty()) {
			for (Map.Entry<String, CheckBox> map : checkboxMaps.entrySet()) {
				String key = map.getKey();
				CheckBox value = map.getValue();
				value.setChecked(false);
			}
		}
	}

	private void backResult() {
		// checkedName is null until a row has been ticked, so confirming before any pick only
		// shows the prompt.
		if (!StringUtil.checkStr(checkedName)) {
			ToastUtil.showToast(mActivity, 0, "请选择工作类型", true);
		} else {
			Intent intent = new Intent();
			intent.putExtra("checkedId", checkedId);
			intent.putExtra("checkedName", checkedName);
			mActivity.setResult(11, intent);
			mActivity.finish();
		}

	}

	private class AsyLoadData extends MyAsyncTask {

		protected AsyLoadData(String id) {
			super(id);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			// Tries the cached copy first; if that yields null or an empty list, asks again with
			// caching turned off.
			mCommunityJsonService.setNeedCach(true);
			list = mCommunityJsonService.getDesignerProWorkType();
			if(list==null || list.size()<=0){
				mCommunityJsonService.setNeedCach(false);
				list = mCommunityJsonService.getDesignerProWorkType();
			}
			return list;
		}

		@Override
		protected void onPostExecute(Object resultList) {
			super.onPostExecute(resultList);
			// Reads the list field written in doInBackground rather than the result argument; both
			// hold the same reference.
			if (null != list && list.size() > 0) {
				mAdapter.setData(list);
				mAdapter.notifyDataSetChanged();
			}
		}

	}
}
