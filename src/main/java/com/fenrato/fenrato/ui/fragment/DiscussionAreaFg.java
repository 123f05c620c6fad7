/*
 * Loads the list of discussion categories in the background and builds a scrolling tab strip with
 * one tab per category, plus a ViewPager with one page per category. A loading overlay is shown
 * while the categories are fetched. If the fetch returns null, the overlay turns into a
 * tap-to-retry view that calls initData again. Once loaded, tabs and pages stay in sync in both
 * directions: tapping a tab sets the pager's current item, and a page change calls setTabSelect,
 * which highlights the tab and scrolls it toward the centre of the screen.
 */
package com.fenrato.fenrato.ui.fragment;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.ui.adapter.DiscussionAreaPageAdapter;
import com.fenrato.fenrato.utils.ScreenUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 分类的父列表
 */
public class DiscussionAreaFg extends BaseFragment implements View.OnClickListener {
	// 分类信息
	private ArrayList<JSONObject> tabList;
	private ViewPager mPager;
	// 导航tab视图
	private ArrayList<View> tabViews;

	// 导航控件
	private LinearLayout navigate_tab_ll;
	private HorizontalScrollView navigate_hscrollView;
	// 当前手机屏幕的宽带
	private int mScreenWidth = 0;

	// loading
	private View empty;
	private View progressBar;
	private TextView loadTextView;
	private CommunityJsonService mCommunityJsonService;
	
	@Override
	protected void initView() {

		// Must be created before initData, because the background task uses it.
		mCommunityJsonService = new CommunityJsonService(mActivity);
		initV();
		initData();
	}

	@Override
	protected int setContentView() {
		return R.layout.discussion_area;
	}

	private void initV() {
		mScreenWidth = ScreenUtil.getWidth(mActivity);
		navigate_hscrollView = (HorizontalScrollView) findViewById(R.id.navigate_hscrollView);

		empty = findViewById(R.id.empty);
		progressBar = findViewById(R.id.progressbar);
		loadTextView = (TextView) findViewById(R.id.loading_txt);
	}

	private void initData() {
		new AsyloadData().execute();
	}

	/**
	 * 隐藏数据加载loading
	 */
	private void hideLoadingg() {
		empty.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		loadTextView.setVisibility(View.GONE);
	}

	private void showLoading() {
		empty.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		loadTextView.setVisibility(View.VISIBLE);
		loadTextView.setText(R.string.on_load);
		// Removes the retry listener so the overlay can't start a second load while one is
		// running.
		empty.setOnClickListener(null);
	}

	private void showAgainLoad() {
		showLoading();
		progressBar.setVisibility(View.GONE);
		loadTextView.setText(R.string.load_data_fail_try_again_after);
		// Makes the overlay clickable; onClick sends a click on R.id.empty back to initData.
		empty.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty:
			initData();
			break;
		default:
			break;
		}
	}

	private void initNavigateTab() {
		// A null list means the fetch failed; onPostExecute only calls this method when the list
		// is not null.
		if (null == tabList ) {
			return;
		}
		navigate_tab_ll = (LinearLayout) findViewById(R.id.navigate_tab_ll);
		tabViews = new ArrayList<View>();
		JSONObject obj = null;
		for (int i = 0; i < tabList.size(); i++) {
			obj = tabList.get(i);
			View view = mInflater.inflate(R.layout.navigate_tab_item, null);
			TextView tab_item_textView = (TextView) view.findViewById(R.id.tab_item_textView);
			tab_item_textView.setText(obj.optString("name"));
			navigate_tab_ll.addView(view);
			// Each listener keeps its own index, so tab i always opens page i.
			view.setOnClickListener(new MyOnClickListener(i));
			tabViews.add(view);
		}
		// Skipped for an empty list, because setTabSelect would call tabViews.get(0) and throw.
		if (!tabList.isEmpty()) {
			setTabSelect(0);
		}
		initViewPager();
	}

	/**
	 * 选中tab，并将其滚动到屏幕中间
	 * 
	 * @param tab_postion
	 */
	private void selectTab(int tab_postion) {
		for (int i = 0; i < navigate_tab_ll.getChildCount(); i++) {
			View checkView = navigate_tab_ll.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Centres the tab. For example, left 600, width 120 and screen width 720 give 600 + 60
			// - 360 = 300.
			int newScrollX = left + width / 2 - mScreenWidth / 2;
			navigate_hscrollView.smoothScrollTo(newScrollX, 0);
		}
		// Exactly one child, the one at tab_postion, ends up selected.
		for (int j = 0; j < navigate_tab_ll.getChildCount(); j++) {
			View checkView = navigate_tab_ll.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		// 设置缓存页面数
		mPager.setOffscreenPageLimit(1);
		mPager.setAdapter(new DiscussionAreaPageAdapter(getChildFragmentManager(), tabList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(0);
	}

	// 设置选中tab的字体状态，以及imageview是否显示
	private void setTabSelect(int position) {
		// First clears the highlight and hides the indicator image on every tab, then marks only
		// the tab at position.
		for (int i = 0; i < tabList.size(); i++) {
			View view = tabViews.get(i);
			TextView tab_item_textView = (TextView) view.findViewById(R.id.tab_item_textView);
			tab_item_textView.setSelected(false);
			ImageView tab_item_imageView = (ImageView) view.findViewById(R.id.tab_item_imageView);
			tab_item_imageView.setVisibility(View.GONE);
		}
		View view = tabViews.get(position);
		TextView tab_item_textView = (TextView) view.findViewById(R.id.tab_item_textView);
		tab_item_textView.setSelected(true);
		ImageView tab_item_imageView = (ImageView) view.findViewById(R.id.tab_item_imageView);
		tab_item_imageView.setVisibility(View.VISIBLE);
		selectTab(position);
	}

	private class AsyloadData extends AsyncTask<Void, Void, Void> {

		/**
		 * The constructor runs on the thread that creates the task, so the overlay appears before
		 * the fetch starts.
		 */
		AsyloadData() {
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Written here off the UI thread and then read in onPostExecute on the UI thread.
			tabList = mCommunityJsonService.getTopicNavigateList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (null == tabList) {
				showAgainLoad();
			} else {
				initNavigateTab();
				hideLoadingg();
			}
		}
	}

	/**
	 * 顶部菜单listener，切换到对应页
	 */
	public class MyOnClickListener implements View.OnClickListener {

		public MyOnClickListener(int i) {
			index = i;
		}

		private int index = 0;

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);

		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Keeps the tab strip in step when the user swipes between pages.
		 */
		public void onPageSelected(int position) {
			setTabSelect(position);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}
}
