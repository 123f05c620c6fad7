/*
 * Supplies the two fragments of the decoration pager, creating a new one each time the state
 * adapter asks.
 */
package com.fenrato.fenrato.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenrato.fenrato.ui.fragment.DecoratingFg;
import com.fenrato.fenrato.ui.fragment.HasBeenDryingHouseFg;

/**
 * 美丽家: page 0 装修中 (diary books), page 1 已晒家 (show-home collections).
 */
public class DecorateNavigatePageAdapter extends FragmentStatePagerAdapter {

	public DecorateNavigatePageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Every position except 0 yields HasBeenDryingHouseFg, so adding a page means changing
		// both this and getCount.
		return position == 0 ? new DecoratingFg() : new HasBeenDryingHouseFg();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
