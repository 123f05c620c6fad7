/*
 * Supplies one DiscussAreaListFg page per tab object. The pages are built in the constructor from
 * each tab's name and value, and the same instances are returned by position.
 */
package com.fenrato.fenrato.ui.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnerel.download.ImageLoad;
import com.fenrato.fenrato.ui.fragment.DiscussAreaListFg;

import java.util.ArrayList;

import org.json.JSONObject;

public class DiscussionAreaPageAdapter extends FragmentStatePagerAdapter{

	private Activity mActivity;
	private int width;
	private ArrayList<JSONObject> tabList;
	private ArrayList<DiscussAreaListFg> discussAreaFgList = new ArrayList<DiscussAreaListFg>();
	private ImageLoad mImageLoad;
	
	public DiscussionAreaPageAdapter(FragmentManager fm,
			ArrayList<JSONObject> tabList) {
		super(fm);
		
		this.tabList = tabList;
		
		// Pages are created up front, so the page count is the tab list size at construction time.
		// Later changes to tabList add no pages.
		for (int i = 0; i < tabList.size(); i++) {

			JSONObject obj = tabList.get(i);

			// A missing value gives 0, and a missing name gives an empty string.
			int value = obj.optInt("value");

			String name = obj.optString("name");
			
			
			DiscussAreaListFg fragment = new DiscussAreaListFg(name,value);
			
			
			discussAreaFgList.add(fragment);
		}
	}

	@Override
	public DiscussAreaListFg getItem(int position) {

	
		// Returns the prebuilt instance rather than creating a new fragment on each call.
		return 	discussAreaFgList.get(position);
		
	}

	@Override
	public int getCount() {
		return discussAreaFgList.size();
	}

}
