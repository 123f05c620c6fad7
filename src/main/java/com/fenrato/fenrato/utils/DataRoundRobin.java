package com.fenrato.fenrato.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenrato.fenrato.R;

/**
 * 轮播：定时翻页，并按当前页高亮指示点（pointGroup里的img_scroll_point_item）
 */
public class DataRoundRobin implements ViewPager.OnPageChangeListener, Runnable {

	private static final long DELAY = 3000;
	private ViewPager mPager;
	private LinearLayout mPointGroup;
	private int mCount;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public DataRoundRobin(Activity activity, int count, ViewPager pager, LinearLayout pointGroup) {
		mPager = pager;
		mPointGroup = pointGroup;
		mCount = count;
		// 同一个pager重复绑定时停掉旧的定时器
		Object old = pager.getTag(R.id.viewpager);
		if (old instanceof DataRoundRobin) {
			((DataRoundRobin) old).mHandler.removeCallbacks((DataRoundRobin) old);
		}
		// The tag lets a later binding find and stop this timer.
		pager.setTag(R.id.viewpager, this);
		pointGroup.removeAllViews();
		for (int i = 0; i < count; i++) {
			pointGroup.addView(LayoutInflater.from(activity).inflate(R.layout.img_scroll_point_item, pointGroup, false));
		}
		// Replaces any page listener set earlier on this pager.
		pager.setOnPageChangeListener(this);
		showPoint(pager.getCurrentItem());
		// The first turn comes 3 seconds after binding, then every 3 seconds.
		mHandler.postDelayed(this, DELAY);
	}

	@Override
	public void run() {
		// pager已从界面移除则停止
		if (mPager.getWindowToken() == null) {
			return;
		}
		mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
		mHandler.postDelayed(this, DELAY);
	}

	private void showPoint(int position) {
		for (int i = 0; i < mPointGroup.getChildCount(); i++) {
			// Pages past the dots wrap by modulo: with 4 dots, page 6 lights dot 2.
			mPointGroup.getChildAt(i).findViewById(R.id.pointimageview).setSelected(i == position % mCount);
		}
	}

	@Override
	public void onPageSelected(int position) {
		showPoint(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
