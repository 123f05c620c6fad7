/*
 * Supplies one PictureWallDetailFg page per JSON entry of a list to a FragmentStatePagerAdapter,
 * and gives every fragment the same from_mycomment flag. getItem keeps built fragments in a map
 * keyed by page index, and destroyItem drops the entry, so each cached fragment lasts until the
 * pager destroys its page.
 */
package com.fenrato.fenrato.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.fenrato.fenrato.ui.fragment.PictureWallDetailFg;
import com.fenrato.fenrato.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PictureWallDetailPageAdapter extends FragmentStatePagerAdapter{
	private ArrayList<JSONObject> list;
	private final static String TAG = "PictureWallDetailPageAdapter"; 
	private HashMap<Integer, PictureWallDetailFg> map;
	private boolean from_mycomment;
	public PictureWallDetailPageAdapter(FragmentManager supportFragmentManager,
			ArrayList<JSONObject> list,boolean from_mycomment) {
		super(supportFragmentManager);
		// The list is kept by reference, so entries added to it later count in getCount once the
		// pager is notified of the change.
		this.list = list;
		map = new HashMap<Integer, PictureWallDetailFg>();
		this.from_mycomment = from_mycomment;
	}

	@Override
	public PictureWallDetailFg getItem(int index) {
		LogUtil.d(TAG,"index is "+index);
		PictureWallDetailFg fg;
		// Fragments are cached by index while their page is live; destroyItem removes the entry,
		// so a destroyed page is rebuilt from the current list entry.
		if(map.containsKey(index)){
			fg = map.get(index);
		}else{
			JSONObject jsonObject = list.get(index);
			fg = new PictureWallDetailFg(jsonObject,from_mycomment);
			map.put(index, fg);
		}
		return fg;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages.
		return list==null?0:list.size();
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Runs after the base class has removed the fragment, and uses the same position key that
		// getItem stored it under.
		map.remove(position);
	}
	

}
