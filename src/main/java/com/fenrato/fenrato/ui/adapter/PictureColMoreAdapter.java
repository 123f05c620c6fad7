/*
 * Binds album entries for a list of further albums. getView reuses rows whose tag is this
 * ViewHolder, and bindviewData fills a cover image, the author's face, a nickname and the album
 * name from the JSON item. Tapping the cover opens a detail screen chosen from the item's
 * author_type and col_id.
 */
package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONObject;

public class PictureColMoreAdapter extends MyBaseAdapter{
	private final static String TAG = "BrowseAdapter";

	public PictureColMoreAdapter(Context con) {
		super(con);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return dataList==null?0:dataList.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A recycled view is reused only when its tag is this adapter's holder; any other view is
		// replaced by a freshly inflated row.
		if(convertView!=null&&convertView.getTag() instanceof ViewHolder){
			vh = (ViewHolder) convertView.getTag();
		}else{
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pic_collect_viewgroup_item, null);
			vh.img = (RecyclingImageView) convertView.findViewById(R.id.img);
			vh.head_img = (CircularImage) convertView.findViewById(R.id.head_img);
			vh.text1 = (TextView) convertView.findViewById(R.id.text1);
			vh.text2 = (TextView) convertView.findViewById(R.id.text2);
			convertView.setTag(vh);
		}
		bindviewData(vh, position);
		return convertView;
	}
	
	static final class ViewHolder{
		// 图片
		RecyclingImageView img;
		
		CircularImage head_img;
		// 作者昵称
		TextView text1;
		
		// 图集名称
		TextView text2;
		
	}

	private void bindviewData(ViewHolder vh, int position) {
		final JSONObject item = (JSONObject) dataList.get(position);
				
		String col_cover = item.optString("col_cover");
		String col_name = item.optString("col_name");
		String author_nick = item.optString("author_nick");
		String author_face = item.optString("author_face");
		String add_time = item.optString("add_time");
		
		// Both images get the square default drawable as their placeholder, including the author
		// face.
		mImgLoad.loadImg(vh.head_img, author_face, R.drawable.default_fangkuai_pic);
		mImgLoad.loadImg(vh.img, col_cover, R.drawable.default_fangkuai_pic);
		// Empty nicknames or names clear the previous text of a recycled row.
		if(StringUtil.checkStr(author_nick)){
			vh.text1.setText(author_nick);
		}else{
			vh.text1.setText("");
		}
		if(StringUtil.checkStr(col_name)){
			vh.text2.setText(col_name);
		}else{
			vh.text2.setText("");
		}
		
		vh.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ids are read from the item at tap time, so the click follows the item bound to
				// this row.
				int col_id = item.optInt("col_id");
				int author_type = item.optInt("author_type");
				IntentUtil.forwardWitchDetailActivity(mContext, author_type, col_id);
			}
		});

	}

}
