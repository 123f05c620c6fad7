package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrato.fenrato.R;

/**
 * Checkable rows ({id, name}) for service ranges and work types. The activities toggle the row's
 * checkbox themselves and keep the choices, so only the name is bound here.
 */
public class RangeOfServiceAdapter extends MyBaseAdapter {

	public RangeOfServiceAdapter(Context con) {
		super(con);
	}

	/**
	 * No holder is kept, so the TextView is looked up on every bind. Only name is bound; the
	 * checkbox is not touched here.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.choose_decrated_style_item, null);
		}
		TextView textview = (TextView) convertView.findViewById(R.id.textview);
		textview.setText(dataList.get(position).optString("name"));
		return convertView;
	}
}
