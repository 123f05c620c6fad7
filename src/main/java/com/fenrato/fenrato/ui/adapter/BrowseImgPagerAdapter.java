/*
 * Feeds a ViewPager with one XiangceImgFg per page, built from the JSON object at the page's index
 * and the screen size given to setWH. getCount stays 0 until setData supplies the array.
 */
package com.fenrato.fenrato.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenrato.fenrato.ui.fragment.XiangceImgFg;
import com.fenrato.fenrato.utils.LogUtil;

import org.json.JSONArray;

public class BrowseImgPagerAdapter extends FragmentStatePagerAdapter {

	/** 屏幕的宽和高 */
	private int screenWidth, screenHeight;
	/** 点击的当前的图片在集合中的索引，可能为负数 */
	private int cur_pic_index;
	/** 图片集合 */
	private JSONArray array;

	public BrowseImgPagerAdapter(FragmentManager fm, int cur_pic_index) {
		super(fm);
		this.cur_pic_index = cur_pic_index;
	}

	public void setWH(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public void setData(JSONArray array) {
		this.array = array;
	}

	@Override
	public XiangceImgFg getItem(int arg0) {
		LogUtil.d("cur_pic_index", "arg0 is " + arg0);
		// Only the first call uses the tapped index. For example, with cur_pic_index 4, a request
		// for page 0 builds picture 4, and every later call uses arg0 as given.
		if (cur_pic_index >= 0) {
			arg0 = cur_pic_index;
			cur_pic_index = -1;// 改为负数，保证ViewPager切换的时候不会再去读取该值
		}
		XiangceImgFg xiangceImgFg = new XiangceImgFg(array.optJSONObject(arg0),
				screenWidth, screenHeight);
		return xiangceImgFg;
	}

	@Override
	public int getCount() {
		return array != null ? array.length() : 0;
	}

}
