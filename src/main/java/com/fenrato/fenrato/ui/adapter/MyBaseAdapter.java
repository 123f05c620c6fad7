package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnerel.download.ImageLoad;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base of the JSON list adapters: holds the context, inflater, the rows (by reference, may be null)
 * and the image loader. Subclasses supply getView.
 */
public class MyBaseAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ArrayList<JSONObject> dataList;
	protected ImageLoad mImgLoad;

	public MyBaseAdapter(Context con) {
		mContext = con;
		mInflater = LayoutInflater.from(con);
	}

	/**
	 * Keeps the caller's list object itself, not a copy; call notifyDataSetChanged after changing
	 * it.
	 */
	public void setData(ArrayList<JSONObject> dataList) {
		this.dataList = dataList;
	}

	public void setImgLoad(ImageLoad imgLoad) {
		mImgLoad = imgLoad;
	}

	@Override
	public int getCount() {
		// No data yet counts as zero rows, so getView is never asked for a row of a null list.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Placeholder for subclasses that bind nothing: a reused or empty View.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(mContext);
	}
}
