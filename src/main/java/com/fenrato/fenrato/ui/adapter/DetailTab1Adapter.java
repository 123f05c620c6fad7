/*
 * Lists collections on a detail tab, each row with a picture, remark text, save count and comment
 * count. The first row can also carry an introduction text set through setColSummary. getView
 * recycles rows through a ViewHolder, and bindViewData fills a row from the JSON object at its
 * position, logging the values it reads.
 */
package com.fenrato.fenrato.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONObject;

public class DetailTab1Adapter extends MyBaseAdapter {

	private static final String TAG = "DetailTab1Adapter";
	private int showW;
    private String col_summary;
	public DetailTab1Adapter(Context con) {
		super(con);
        //屏幕宽减去两侧边距
		showW = ScreenUtil.getWidth((Activity) con) - DisplayUtil.dipToPixel(10) * 2;
	}

	/** 介绍栏的文字，显示在第一行 */
	public void setColSummary(String col_summary) {
		this.col_summary = col_summary;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.detail_tab1_listview_item,null);
			vh.title_text=(TextView)convertView.findViewById(R.id.title_text);
			vh.desc_text = (TextView) convertView.findViewById(R.id.desc_text);
			vh.collect_num_text = (TextView) convertView.findViewById(R.id.collect_num_text);
			vh.comment_num_text = (TextView) convertView.findViewById(R.id.comment_num_text);
			vh.img              = (RecyclingImageView)convertView.findViewById(R.id.img);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		bindViewData(position,vh);
		return convertView;
	}

	/**
	 * Public, but it needs a holder made by getView. It sets the title's visibility on every call
	 * so that a recycled first row does not carry the introduction into later positions.
	 */
	public void bindViewData(int position, ViewHolder vh) {
		JSONObject obj   = dataList.get(position);
		LogUtil.d(TAG, "bindViewData==obj is " + obj);
		//位置0的时候,只显示介绍栏(col_summary)，否则不显示
		if(position==0){
			// An empty or missing summary hides the title even on the first row.
			if(StringUtil.checkStr(col_summary)){
				vh.title_text.setVisibility(View.VISIBLE);
				vh.title_text.setText(col_summary);
			}else{
				vh.title_text.setVisibility(View.GONE);
			}
		}else{
			vh.title_text.setVisibility(View.GONE);
		}
		//顺序大图片链接,收藏数量,评论数量,作者昵称,名称,备注
		String  pic   = obj.optString("pic");
		// optInt gives 0 for a missing count, so the row then shows "0".
		int col_count = obj.optInt("col_count");
		int comment_count = obj.optInt("comment_count");
		String author_nick = obj.optString("author_nick");
		String col_name    = obj.optString("col_name");
		String col_remark  = obj.optString("col_remark");
		
		LogUtil.d(TAG, "绑定数据==pic is "+pic+",col_count is "+col_count +
				",comment_count is "+comment_count+",author_nick is "+
				author_nick + ",col_name is "+col_name+",col_remark is "+col_remark);
		
		// optString gives an empty string for a missing remark, so the text is cleared rather than
		// left over from a recycled row.
		vh.desc_text.setText(col_remark+"");
		vh.collect_num_text.setText(col_count + "");
		vh.comment_num_text.setText(comment_count + "");
		mImgLoad.loadImg(vh.img , pic, 0);
	}

	/**
	 * Unlike the other holders here, this one is not static, so each instance keeps a reference to
	 * the adapter.
	 */
	final class ViewHolder {
		TextView title_text;//介绍栏
		TextView desc_text;
		TextView collect_num_text;
		TextView comment_num_text;
		RecyclingImageView img;
	}
}
