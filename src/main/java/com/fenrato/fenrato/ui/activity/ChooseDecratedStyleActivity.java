/*
 * Shows a list of decoration styles fetched in the background, lets the user tick up to five of
 * them, and returns the picks to the caller. Styles passed in as a comma-separated "fieldvalue"
 * extra are pre-ticked once the list arrives. Tick state lives in checkBoxState, keyed by list
 * position and shared with the adapter; onInit creates it before the load task's onPostExecute
 * fills it. Confirming joins the ticked names and values into two comma-separated extras and
 * finishes with result code 9.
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
import com.fenrato.fenrato.ui.adapter.ChooseDecratedStyleAdapter;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @功能描述 ：选择装修风格
 * 
 */
public class ChooseDecratedStyleActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private static final String TAG = "ChooseDecratedStyleActivity";

	private ListView listview;
	private CommunityJsonService mCommunityJsonService;
	private ChooseDecratedStyleAdapter mAdapter;
	/**
	 * Maps a list position to whether that row is ticked; positions index into decratedStylesList,
	 * so both must come from the same load.
	 */
	private HashMap<Integer, Boolean> checkBoxState;
	private ArrayList<JSONObject> decratedStylesList;

	private String fieldvalue; // 之前选择的风格（中文）
	/**
	 * Names split from the incoming fieldvalue; stays null when the extra is missing or fails
	 * StringUtil.checkStr, in which case nothing is pre-ticked.
	 */
	private String[] style_name;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.choose_decrated_style);
		checkBoxState = new HashMap<Integer, Boolean>();
		mCommunityJsonService = new CommunityJsonService(mActivity);
		
		fieldvalue = getIntent().getStringExtra("fieldvalue");
		if(StringUtil.checkStr(fieldvalue)){
			style_name = fieldvalue.split(",");
		}
		initView();
		loadData();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("选择装修风格");
		setRightTextView("确定", this);

		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(mAdapter = new ChooseDecratedStyleAdapter(mActivity));
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void loadData() {
		super.loadData();
		// The fetch runs off the UI thread; decratedStylesList stays null until onPostExecute, so
		// clicks and confirm before then do nothing.
		new AsyLoadData("").execute();
	}
	
	/**
	 * 设置选中状态
	 * @param isCheck
	 */
	private void checbocState(int maxLen,boolean isCheck){
		if (decratedStylesList != null && decratedStylesList.size() > 0) {
			for(int i=0;i<decratedStylesList.size();i++){
				// Every row first gets the given default, then is set to true if its name exactly
				// equals one of the incoming style names; e.g. fieldvalue "Modern,Nordic" ticks
				// just the rows named Modern and Nordic.
				checkBoxState.put(i, isCheck);
				
				// 将之前的一些风格也勾上
				String name = decratedStylesList.get(i).optString("name");
				if(style_name != null && style_name.length > 0){
					for(int j=0;j<style_name.length;j++){
						if(name.equals(style_name[j])){
							checkBoxState.put(i, true);
							fieldvalue = "";//有了之前的风格值就置空
						}
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		LogUtil.d(TAG,"onItemClick()=="); 
		if (decratedStylesList != null && decratedStylesList.size() > 0) {
			CheckBox checkbox = (CheckBox) arg1.findViewById(R.id.checkbox);
			// A tick is refused only when the row is currently unticked and five rows are already
			// ticked; unticking is always allowed, which frees a slot.
			if(!checkbox.isChecked() && !canSelect()){ //选中要控制个数
				checkbox.setChecked(false);
				ToastUtil.showToast(mActivity, 0, "您最多只能选择5种风格", true);
			}else{
				// Toggles the tapped row's view and mirrors the new state into the map, so the
				// adapter draws it the same way when rows are recycled.
				checkbox.setChecked(!checkbox.isChecked());
				checkBoxState.put(position, checkbox.isChecked());
				mAdapter.setCheckBoxMap(checkBoxState);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Counts map entries set to true and returns false once there are five, so a sixth tick is
	 * blocked.
	 */
	private boolean canSelect(){
		int x = 0;
		for (Map.Entry<Integer, Boolean> map : checkBoxState.entrySet()) {
			int key = map.getKey();
			boolean value = map.getValue();
			if(value){
				x++;
			}
		}
		return x<5 ? true : false;
	}
	
	// 确定后将筛选条件传回去
	private void confirmData(){
		if(decratedStylesList!=null && decratedStylesList.size()>0){
			StringBuilder name_sb = new StringBuilder();
			StringBuilder value_sb = new StringBuilder();
			// Entries set to false add nothing; each ticked key is used as an index into
			// decratedStylesList.
			for (Map.Entry<Integer, Boolean> map : checkBoxState.entrySet()) {
				int key = map.getKey();
				boolean value = map.getValue();
				if(value){
					JSONObject item = decratedStylesList.get(key);
					String item_name = item.optString("name");
					String item_value = item.optString("value");
					
					name_sb.append(item_name + ",");
					value_sb.append(item_value + ",");
					
				}
			}
			// An empty builder means no row was ticked; the screen stays open with a prompt.
			if(name_sb.length() <= 0){
				ToastUtil.showToast(mActivity, 0, "您还未选择任意装修风格~", true);
			}else{
				// Drops the trailing separator, e.g. "Modern,Nordic," becomes "Modern,Nordic";
				// both strings are built in the same loop, so their positions line up.
				name_sb = name_sb.deleteCharAt(name_sb.lastIndexOf(","));
				value_sb = value_sb.deleteCharAt(value_sb.lastIndexOf(","));
				Intent intent = new Intent(mActivity, MyDecratedDemandActivity.class);
				intent.putExtra("fieldvalue",name_sb.toString());
				intent.putExtra("fieldvalue_id", value_sb.toString());
				mActivity.setResult(9, intent);
				mActivity.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightText:
			confirmData();
			break;
		}

	}

	private class AsyLoadData extends MyAsyncTask {

		protected AsyLoadData(String id) {
			super(id);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			return mCommunityJsonService.getConfig_styles();
		}

		@Override
		protected void onPostExecute(Object resultList) {
			super.onPostExecute(resultList);
			if (resultList != null) {
				// Stores the list before checbocState runs, since that method reads
				// decratedStylesList; a null result leaves the list unfilled.
				mAdapter.setData(decratedStylesList = ((ArrayList<JSONObject>) resultList));
				// Passes false, so every row starts unticked except those matching the incoming
				// names.
				checbocState(-1, false);
				mAdapter.setCheckBoxMap(checkBoxState);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

}
