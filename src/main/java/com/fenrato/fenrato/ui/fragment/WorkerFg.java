/*
 * A two-page fragment that pairs a ViewPager with two tappable header items. The active header
 * item gets orange text and a visible indicator image. Swipes reach control_navigate_state through
 * onPageSelected, and header taps call it directly and move the pager. onResume jumps to the page
 * stored in GlobalFlag.pager_item_cur when GlobalFlag.from_maintab_of_worker is set. City
 * broadcasts pass from CityReceiver to handleMessage as message 111, which stores the chosen city
 * id and name in fields.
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

public class WorkerFg extends BaseFragment implements
		View.OnClickListener, Handler.Callback {
	private final static String TAG = "WorkerFg";
	private ViewPager viewpager;
	private View find_designer_img, browse_designer_img;
	private DesignNavigatePageAdapter mDesignNavigatePageAdapter;
	/**
	 * Starts as an empty string, so the adapter built in initV receives "" unless a city was
	 * stored before the view was created.
	 */
	private String city_id = "";
	private CityReceiver mCityReceiver;
	private String city_name = "";
	private TextView city_name_text;
	private TextView find_designer_text, browse_designer_text;
	/**
	 * Defaults to 0, so the setCurrentItem call in initV opens the first page until onResume
	 * copies a value from GlobalFlag.
	 */
	private int pager_item_cur;

	@Override
	protected void initView() {
		// Registered here, once per fragment, and unregistered in onDestroy.
		registerReceiver();
		// The inherited mHandler is bound to the Looper of the thread running initView, and
		// passing this routes each message to handleMessage below.
		mHandler = new Handler(this);
		initV();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume()==");
		// The flag is cleared before it is used, so the jump happens once per request and not on
		// every later resume.
		if (GlobalFlag.from_maintab_of_worker) {
			GlobalFlag.from_maintab_of_worker = false;
			pager_item_cur = GlobalFlag.pager_item_cur;
			LogUtil.d(TAG, "onResume()==pager_item_cur is " + pager_item_cur);
			setCurrentItem();
		}
	}
	
	private void setCurrentItem() {
		// A limit of 1 keeps one page on each side alive, so with two pages neither is torn down
		// while switching.
		viewpager.setOffscreenPageLimit(1);
		viewpager.setCurrentItem(pager_item_cur);
	}

	@Override
	protected int setContentView() {
		return R.layout.designers;
	}

	/**
	 * The text views and indicator images are looked up first because control_navigate_state,
	 * which the listener and clicks call, dereferences them.
	 */
	private void initV() {
		find_designer_text = (TextView) findViewById(R.id.find_designer_text);
		browse_designer_text = (TextView) findViewById(R.id.browse_designer_text);
		find_designer_text.setText("找工长");
		browse_designer_text.setText("看施工项目");
		find_designer_img = findViewById(R.id.find_designer_img);
		browse_designer_img = findViewById(R.id.browse_designer_img);
		// item 2个
		findViewById(R.id.find_designer_ll).setOnClickListener(this);
		findViewById(R.id.browse_designer_ll).setOnClickListener(this);
		hideRightText();

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter uses the child fragment manager, so its pages are nested in this fragment,
		// and the count 2 matches the two header items.
		viewpager
				.setAdapter(mDesignNavigatePageAdapter = new DesignNavigatePageAdapter(
						getChildFragmentManager(), city_id + "", 2));
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				control_navigate_state(position);
			}

			@Override
			public void onPageScrolled(int

			arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}

		});
		setCurrentItem();
	}

	/**
	 * Only positions 0 and 1 change anything; any other value leaves the header as it was. For
	 * example, position 1 turns the browse text orange and the find text grey, and shows only the
	 * browse indicator.
	 */
	public void control_navigate_state(int position) {
		switch (position) {
		case 0:
			find_designer_text.setTextColor(mActivity.getResources().getColor(
					R.color.orange_color));
			browse_designer_text.setTextColor(mActivity.getResources().getColor(
					R.color.desc_text_color));
			find_designer_img.setVisibility(View.VISIBLE);
			browse_designer_img.setVisibility(View.INVISIBLE);
			break;
		case 1:
			find_designer_text.setTextColor(mActivity.getResources().getColor(
					R.color.desc_text_color));
			browse_designer_text.setTextColor(mActivity.getResources().getColor(
					R.color.orange_color));
			find_designer_img.setVisibility(View.INVISIBLE);
			browse_designer_img.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void registerReceiver() {
		mCityReceiver = new CityReceiver();
		IntentFilter filter = new IntentFilter(
				"com.fenrato.fenrato.choose.city.result.action");
		// Registered on mContext rather than the fragment, so it must be unregistered explicitly
		// or it outlives the fragment.
		mContext.registerReceiver(mCityReceiver, filter);
	}

	private void unRegisterReceiver() {
		// Nulling the field turns a second call into a no-op, which avoids the
		// IllegalArgumentException that unregistering an unknown receiver throws.
		if (mCityReceiver != null) mContext.unregisterReceiver(mCityReceiver);
		mCityReceiver = null;
	}

	private class CityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "action is " + action);
			// Action string must match the filter in registerReceiver exactly; any other action is
			// only logged.
			if ("com.fenrato.fenrato.choose.city.result.action".equals(action)) {
				String city_id = intent.getStringExtra("city_id");
				String city_name = intent.getStringExtra("city_name");
				// The extras are copied into a Bundle under the same keys, and the code 111 must
				// match the case in handleMessage.
				Message msg = new Message();
				msg.what = 111;
				Bundle b = new Bundle();
				b.putString("city_id", city_id);
				b.putString("city_name", city_name);
				msg.obj = b;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 111:
			Bundle b = (Bundle) msg.obj;
			// A null bundle leaves the fields unchanged, but a broadcast that lacks an extra sets
			// that field to null.
			if (b != null) {
				city_id = b.getString("city_id");
				city_name = b.getString("city_name");
			}
			break;
		}
		// Returning false lets the Handler run its own handleMessage after this callback.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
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
			viewpager.setCurrentItem(1);
			control_navigate_state(1);
			break;
		}
	}
}
