/*
 * Shows a two-page ViewPager under a pair of header labels and keeps each label's color and
 * underline image in step with the selected page. Header taps and page swipes both reach
 * control_navigate_state. onResume jumps to GlobalFlag.decratedbar_page_item when the banner flag
 * is set and clears that flag.
 */
package com.fenrato.fenrato.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.ui.adapter.DecorateNavigatePageAdapter;
import com.fenrato.fenrato.utils.LogUtil;

public class DecoratedBarFg extends BaseFragment implements View.OnClickListener {

	private final static String TAG = "CommunityFg";

	private TextView find_designer_text;
	private TextView browse_designer_text;
	private ViewPager viewpager;
	private DecorateNavigatePageAdapter mDecorateNavigatePageAdapter;
	private View find_designer_img;
	private View browse_designer_img;
	/**
	 * Page to show, 0 until onResume copies it from the global flag.
	 */
	private int pager_item_cur;

	@Override
	protected void initView() {
		initV();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (GlobalFlag.from_banner_to_decratedbar) {// 内容管理--美丽家banner跳转美丽家tab
			GlobalFlag.from_banner_to_decratedbar = false;
			// The flag is consumed here, so later resumes keep whatever page the user is on.
			pager_item_cur = GlobalFlag.decratedbar_page_item;
			setCurrentItem();
		}
	}

	@Override
	protected int setContentView() {
		return R.layout.decorated_bar;
	}

	private void initV() {

		find_designer_text = (TextView) findViewById(R.id.find_designer_text);
		browse_designer_text = (TextView) findViewById(R.id.browse_designer_text);
		find_designer_text.setText("装修中");
		browse_designer_text.setText("已晒家");

		find_designer_img = findViewById(R.id.find_designer_img);
		browse_designer_img = findViewById(R.id.browse_designer_img);

		findViewById(R.id.find_designer_ll).setOnClickListener(this);
		findViewById(R.id.browse_designer_ll).setOnClickListener(this);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		setCurrentItem();
		viewpager.setAdapter(mDecorateNavigatePageAdapter = new DecorateNavigatePageAdapter(getChildFragmentManager()));
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				control_navigate_state(position);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	private void setCurrentItem() {
		// With two pages, an offscreen limit of 1 keeps both pages alive while switching.
		viewpager.setOffscreenPageLimit(1);
		viewpager.setCurrentItem(pager_item_cur);
	}

	/**
	 * @see 美丽家文案控制（装修中、已晒家）
	 * @param position
	 */
	public void control_navigate_state(int position) {
		switch (position) {

		case 0:
			find_designer_text.setTextColor(mActivity.getResources().getColor(R.color.orange_color));
			browse_designer_text.setTextColor(mActivity.getResources().getColor(R.color.desc_text_color));
			find_designer_img.setVisibility(View.VISIBLE);
			browse_designer_img.setVisibility(View.INVISIBLE);
			break;
		case 1:
			find_designer_text.setTextColor(mActivity.getResources().getColor(R.color.desc_text_color));
			browse_designer_text.setTextColor(mActivity.getResources().getColor(R.color.orange_color));
			find_designer_img.setVisibility(View.INVISIBLE);
			browse_designer_img.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		LogUtil.d(TAG, "点击了~");

		switch (v.getId()) {
		case R.id.find_designer_ll:
			control_navigate_state(0);
			viewpager.setCurrentItem(0);
			break;
		case R.id.browse_designer_ll:
			// onPageSelected also calls control_navigate_state when the page changes, so a tap
			// updates the labels twice with the same result.
			viewpager.setCurrentItem(1);
			control_navigate_state(1);
			break;
		default:
			break;
		}
	}

}
