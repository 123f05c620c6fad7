package com.fenrato.fenrato.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Looping banner pager: a very large page count, page i shows view i % size. With few views a
 * view may still sit in a neighbouring slot, so it is moved rather than added twice.
 */
public class CyclePageAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public CyclePageAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// With 0 or 1 views there is no looping. Otherwise the count is effectively endless.
		return views.size() <= 1 ? views.size() : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 views, position 7 shows view 1.
		View view = views.get(position % views.size());
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			// A view can have only one parent, so it is detached before being added here.
			parent.removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// With 3 views or fewer a view can already be reused by a page added before this one is
		// destroyed (one offscreen page each side), so it is left in place; instantiateItem moves it.
		View view = (View) object;
		if (view.getParent() == container && views.size() > 3) {
			container.removeView(view);
		}
	}
}
