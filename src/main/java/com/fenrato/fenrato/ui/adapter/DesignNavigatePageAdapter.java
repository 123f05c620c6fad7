/*
 * Pages between two designer fragments, finding on page 0 and browsing on page 1. Both are built
 * with the zone and author type given to the constructor.
 */
package com.fenrato.fenrato.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.fenrato.fenrato.ui.fragment.BaseFragment;
import com.fenrato.fenrato.ui.fragment.BrowseDesignersFg;
import com.fenrato.fenrato.ui.fragment.FindDesignersFg;
import com.fenrato.fenrato.utils.LogUtil;

public class DesignNavigatePageAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = "DesignNavigatePageAdapter";
	
	/** 区域参数 */
	private String zone;
	/** 作者类型 */
	private int author_type;

	public DesignNavigatePageAdapter(FragmentManager fm, String zone, int author_type) {
		super(fm);
		this.zone = zone;
		this.author_type = author_type;
	}

	@Override
	public Fragment getItem(int arg0) {
		LogUtil.d(TAG, "arg0 is " + arg0);
		BaseFragment fg = null;
		// getCount is 2, so the pager only asks for positions 0 and 1, and the null from the
		// default branch is never reached.
		switch (arg0) {
		case 0:
			fg = new FindDesignersFg(zone, author_type);
			break;
		case 1:
			fg = new BrowseDesignersFg(zone, author_type);
			break;

		default:
			break;
		}
		return fg;
	}

	@Override
	public int getCount() {
		return 2;
	}
	
	/**
	 * Only delegates, so the pager keeps the usual state-saving behaviour when a page is removed.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

}
