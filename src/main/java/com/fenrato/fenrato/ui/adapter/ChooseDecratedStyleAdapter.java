/*
 * Lists decoration styles by name, each with a checkbox whose state comes from a
 * position-to-Boolean map owned by the caller. The map is held by reference, and the adapter never
 * writes to it, so changes the caller makes show on the next getView.
 */
package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrato.fenrato.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Decoration styles ({name, value}) with a checkbox drawn from the activity's position map.
 */
public class ChooseDecratedStyleAdapter extends MyBaseAdapter {

	private HashMap<Integer, Boolean> checkBoxMap;

	public ChooseDecratedStyleAdapter(Context con) {
		super(con);
	}

	public void setCheckBoxMap(HashMap<Integer, Boolean> checkBoxMap) {
		this.checkBoxMap = checkBoxMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choose_decrated_style_item, null);
			vh.textview = (TextView) convertView.findViewById(R.id.textview);
			vh.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		JSONObject item = dataList.get(position);
		vh.textview.setText(item.optString("name"));
		// Recycled rows are always reset: a missing map or entry means unchecked, so {0:true}
		// checks only row 0.
		Boolean checked = checkBoxMap == null ? null : checkBoxMap.get(position);
		vh.checkbox.setChecked(checked != null && checked);
		return convertView;
	}

	static final class ViewHolder {
		TextView textview;
		CheckBox checkbox;
	}
}
