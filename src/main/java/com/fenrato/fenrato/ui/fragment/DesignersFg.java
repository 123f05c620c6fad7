/*
 * Hosts a two-page ViewPager of designer content, with two tab headers whose text colour and
 * marker image follow the selected page. Header taps and swipes both go through
 * control_navigate_state, and a one-shot GlobalFlag lets another screen choose the starting page
 * on resume. A broadcast receiver is registered in initView and removed in onDestroy. It passes
 * the chosen city through mHandler into city_id and city_name.
 */
package com.fenrato.fenrato.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.ui.adapter.DesignNavigatePageAdapter;
import com.fenrato.fenrato.utils.LogUtil;

/**
 * 专家 tab 0, the designer twin of WorkerFg: find designers (page 0) and browse their works
 * (page 1), author type 1.
 */
public class DesignersFg extends BaseFragment implements View.OnClickListener, Handler.Callback {
	private final static String TAG = "DesignersFg";
	private ViewPager viewpager;
	private View find_designer_img, browse_designer_img;
	private TextView find_designer_text, browse_designer_text;
	/**
	 * Stays empty until a city broadcast arrives; whatever it holds at initV time is the value
	 * given to the adapter.
	 */
	private String city_id = "";
	private String city_name = "";
	private CityReceiver mCityReceiver;
	/**
	 * Page to show; it is 0 unless onResume copied GlobalFlag.pager_item_cur.
	 */
	private int pager_item_cur;

	@Override
	protected void initView() {
		// Registered before the views exist; onDestroy undoes it through unRegisterReceiver.
		registerReceiver();
		// CityReceiver posts to this handler, and this fragment is its callback, so handleMessage
		// receives the city messages.
		mHandler = new Handler(this);
		initV();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set by MainTabActivity for "pros" links; page 1 for "works" links. Applied once.
		if (GlobalFlag.from_maintab_of_designer) {
			GlobalFlag.from_maintab_of_designer = false;
			pager_item_cur = GlobalFlag.pager_item_cur;
			LogUtil.d(TAG, "onResume()==pager_item_cur is " + pager_item_cur);
			setCurrentItem();
		}
	}

	private void setCurrentItem() {
		// Keeps one page on each side of the current one alive, so with two pages neither is torn
		// down when switching.
		viewpager.setOffscreenPageLimit(1);
		viewpager.setCurrentItem(pager_item_cur);
	}

	@Override
	protected int setContentView() {
		return R.layout.designers;
	}

	private void initV() {
		find_designer_text = (TextView) findViewById(R.id.find_designer_text);
		browse_designer_text = (TextView) findViewById(R.id.browse_designer_text);
		find_designer_text.setText("找设计师");
		browse_designer_text.setText("看设计作品");
		find_designer_img = findViewById(R.id.find_designer_img);
		browse_designer_img = findViewById(R.id.browse_designer_img);
		findViewById(R.id.find_designer_ll).setOnClickListener(this);
		findViewById(R.id.browse_designer_ll).setOnClickListener(this);
		hideRightText();

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter receives city_id's value once, as a String; city ids stored later by
		// handleMessage are not passed to it.
		viewpager.setAdapter(new DesignNavigatePageAdapter(
				getChildFragmentManager(), city_id + "", 1));
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swipes and setCurrentItem calls land here, keeping the headers in step with the
				// page.
				control_navigate_state(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});
		// Applies pager_item_cur right after setup, which is 0 on first creation unless onResume
		// already set it.
		setCurrentItem();
	}

	public void control_navigate_state(int position) {
		// Only 0 and 1 are handled, and any other position leaves the headers as they are; 0
		// colours find_designer_text with orange_color and shows only its marker image.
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

	private void registerReceiver() {
		mCityReceiver = new CityReceiver();
		mContext.registerReceiver(mCityReceiver, new IntentFilter("com.fenrato.fenrato.choose.city.result.action"));
	}

	private void unRegisterReceiver() {
		// Nulling the field makes a second call do nothing; unregistering the same receiver twice
		// would throw IllegalArgumentException.
		if (mCityReceiver != null) mContext.unregisterReceiver(mCityReceiver);
		mCityReceiver = null;
	}

	private class CityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards the extras as a Bundle with what 111, the only code handleMessage acts on;
			// missing extras arrive as null strings.
			Message msg = new Message();
			msg.what = 111;
			Bundle b = new Bundle();
			b.putString("city_id", intent.getStringExtra("city_id"));
			b.putString("city_name", intent.getStringExtra("city_name"));
			msg.obj = b;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 111) {
			Bundle b = (Bundle) msg.obj;
			city_id = b.getString("city_id");
			city_name = b.getString("city_name");
		}
		// Returning false lets the Handler's own handleMessage run as well, after the fields are
		// set.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case styles the headers directly and moves the pager; the order of the two calls
		// differs, but the end state is the same.
		case R.id.find_designer_ll:
			control_navigate_state(0);
			viewpager.setCurrentItem(0);
			break;
		case R.id.browse_designer_ll:
			viewpager.setCurrentItem(1);
			control_navigate_state(1);
			break;
		}
	}
}
