/*
 * Supplies the two inspiration pages to a state-saving pager, building a new fragment each time
 * one is requested.
 */
package com.fenrato.fenrato.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenrato.fenrato.ui.fragment.PictureAlbumFg;
import com.fenrato.fenrato.ui.fragment.PictureFg;

/**
 * 灵感: page 0 pictures (图片), page 1 albums (画册).
 */
public class InspirationPageAdapter extends FragmentStatePagerAdapter {

	public InspirationPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 is pictures; every other position, in practice 1, is albums.
		return position == 0 ? new PictureFg() : new PictureAlbumFg();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
