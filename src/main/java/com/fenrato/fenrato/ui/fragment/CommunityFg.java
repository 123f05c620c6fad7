/*
 * Hosts DecoratedBarFg and DiscussionAreaFg in a FragmentTabHost whose own tab widget is hidden;
 * two TextViews in main_radio act as the tab bar instead. The field i holds the last tapped tab
 * and decides what the publish button does. A user without a token goes to login, tab 1 opens
 * PublishDiscussActivity, and otherwise AsyVerify loads the user's space detail and routes by
 * user_type. A designer gets a PopupOneWheel of their works, and the choice comes back through
 * result. onResume reacts to global banner flags by switching tabs.
 */
package com.fenrato.fenrato.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.activity.MyDecratedFormActivity;
import com.fenrato.fenrato.ui.activity.PublishDialaryActivity;
import com.fenrato.fenrato.ui.activity.PublishDiscussActivity;
import com.fenrato.fenrato.ui.view.MyAsyncTask;
import com.fenrato.fenrato.ui.view.PopupOneWheel;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 社区-装修吧、讨论区
 */
public class CommunityFg extends BaseFragment implements View.OnClickListener, PopupOneWheel.ResultListener {

	private final static String TAG = "CommunityFg";

	private FragmentTabHost mTabHost;
	/**
	 * Index order must match the addTab calls and tags: each TextView's tag is its index here, and
	 * setTab passes that index to the host.
	 */
	private int[] tabsId = { R.id.decoration_text, R.id.discussion_text };

	private String[] tags = { "zhuangxiuba", "taolunqu" };
	private TabHost.TabSpec spec;

	/**
	 * Tab last tapped through setTab, 0 until then; onClick reads it to pick the publish target.
	 * now mirrors the host's current tab through the change listener.
	 */
	private int i;
	private int now;
	private int next;

	private DesignerJsonService mDesignerJsonService;
	private View publish_text;
	private View root;
	private PopupOneWheel mPopupOneWheel;

	@Override
	protected void initView() {
		mDesignerJsonService = new DesignerJsonService(mActivity);
		initV();
	}

	@Override
	protected int setContentView() {
		return R.layout.community_top_tab;
	}

	private void initV() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(mActivity, getChildFragmentManager(), R.id.realtabcontent);

		// Indicators are empty because the widget is hidden below and the TextViews serve as the
		// visible tabs.
		mTabHost.addTab(spec = mTabHost.newTabSpec(tags[0]).setIndicator(""), DecoratedBarFg.class, null);
		mTabHost.addTab(spec = mTabHost.newTabSpec(tags[1]).setIndicator(""), DiscussionAreaFg.class, null);

		// now still holds its default 0 here, so the first tab opens.
		mTabHost.setCurrentTab(now);
		mTabHost.getTabWidget().setVisibility(View.GONE);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Keeps now in step with the host, so setTab can deselect the previously current
				// TextView.
				now = mTabHost.getCurrentTab();

			}

		});

		initTabState();

		publish_text = findViewById(R.id.publish_text);
		publish_text.setOnClickListener(this);
		root = findViewById(R.id.root);
	}

	/**
	 * Selects the first TextView and tags each one with its index. Each click reaches setTab
	 * through onClick's default branch.
	 */
	private void initTabState() {
		View view = findViewById(R.id.main_radio);
		for (int i = 0; i < tabsId.length; i++) {
			TextView tab = (TextView) view.findViewById(tabsId[i]);
			if (i == 0) {
				tab.setSelected(true);
			} else {
				tab.setSelected(false);
			}
			tab.setTag(i);
			tab.setOnClickListener(this);
		}
	}

	/**
	 * Example: with now 0 and tab 1 tapped, tab 1 becomes selected and white, tab 0 deselected and
	 * orange, and the host shows DiscussionAreaFg, which sets now to 1. When the tapped tab is
	 * already current, tab and tab1 are the same view, so it ends selected.
	 */
	private void setTab(View v) {
		i = (Integer) v.getTag();
		LogUtil.d(TAG, "setTab()==i is " + i + ",now is " + now);

		// Only tab 1 makes the publish button visible here; its starting visibility comes from the
		// layout.
		if (i == 1) {
			publish_text.setVisibility(View.VISIBLE);
		}

		TextView tab = (TextView) findViewById(tabsId[i]);
		TextView tab1 = (TextView) findViewById(tabsId[now]);
		if (i != now) {
			tab.setSelected(true);
			tab1.setSelected(false);
			tab.setTextColor(mActivity.getResources().getColor(R.color.white));
			tab1.setTextColor(mActivity.getResources().getColor(R.color.orange_color));
		} else {
			tab.setSelected(false);
			tab1.setSelected(true);
		}
		mTabHost.setCurrentTab(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_text:
			// Without a user token, publishing always goes to login first.
			if (!StringUtil.checkStr(UserData.userToken)) {
				IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
			} else {
				if (i == 1) {
					// 讨论区去发表
					IntentUtil.activityForward(mActivity, PublishDiscussActivity.class, null, false);
				} else {
					// 装修吧去发表
					new AsyVerify(mActivity, "").execute();
				}
			}
			break;
		default:
			setTab(v);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * @see 显示pop
	 * 
	 * @param populist
	 */
	private void popu(ArrayList<JSONObject> populist) {
		if (mPopupOneWheel == null) {
			mPopupOneWheel = new PopupOneWheel(mActivity);
		}
		mPopupOneWheel.setParams(populist);
		mPopupOneWheel.setResultListener(this);
		mPopupOneWheel.showPopupWindow(root);
	}

	/**
	 * @see 弹出窗口点击的对应回调
	 */
	@Override
	public void result(JSONObject obj) {
		if (null != obj) {

			int value = obj.optInt("value");
			String name = obj.optString("name");
			LogUtil.d(TAG, "result()==value is " + value + ",name is " + name);
			if (value > 0) {

				Bundle bundle = new Bundle();
				bundle.putInt("book_id", value);
				IntentUtil.activityForward(mActivity, PublishDialaryActivity.class, bundle, false);

			} else {

				String head_name = "";
				if (UserData.usertype == 1) {
					head_name = "创建作品画册";
				} else {
					head_name = "开启我的装修";
				}
				Bundle openDemand = new Bundle();
				openDemand.putInt("author_user_type", UserData.usertype);
				openDemand.putString("head_name", head_name);
				IntentUtil.activityForward(mActivity, MyDecratedFormActivity.class, openDemand, false);

			}
		}
	}

	/**
	 * @see 进来验证，获取个人信息并解析user_type
	 * 
	 */
	private class AsyVerify extends MyAsyncTask {

		protected AsyVerify(Context context, String title) {
			super(context, title);
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Caching is turned off so the routing uses freshly fetched user data.
			mDesignerJsonService.setNeedCach(false);
			return mDesignerJsonService.getDesignerSpaceDetail(UserData.userId);

		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d(TAG, "AsyVerify==result is " + result);
			if (result == null) {
				ToastUtil.showToast(mActivity, 0, "无法获得用户信息", true);
			} else {
				JSONObject resultObj = (JSONObject) result;

				JSONObject user_home_info = resultObj.optJSONObject("user_home_info");
				if (user_home_info != null) {
					JSONObject user_info = user_home_info.optJSONObject("user_info");
					JSONObject user_home_work_list = resultObj.optJSONObject("user_home_work_list");// 设计师
					// Any user_type other than 0 or 1 does nothing.
					int user_type = user_info.optInt("user_type");

					if (user_type == 0) {// 屋主

						// 屋主判断是否开启过我的装修

						JSONObject user_home_showhome = resultObj.optJSONObject("user_home_showhome");
						if (user_home_showhome != null) {
							JSONObject showhome = user_home_showhome.optJSONObject("showhome");
							if (showhome != null) {// 已开启me的当前装修

								int diary_book_id = showhome.optInt("diary_book_id");
								Bundle bundle = new Bundle();
								bundle.putInt("book_id", diary_book_id);
								IntentUtil.activityForward(mActivity, PublishDialaryActivity.class, bundle, false);

								return;
							}

						}

						// 屋主尚未开启me的当前装修
						Bundle openDemand = new Bundle();
						// A homeowner without a showhome gets the form with author type 0.
						openDemand.putInt("author_user_type", 0);
						IntentUtil.activityForward(mActivity, MyDecratedFormActivity.class, openDemand, false);

					} else if (user_type == 1) {// 设计师

						if (user_home_work_list != null) {

							JSONArray collections = user_home_work_list.optJSONArray("collections");

							// The first entry has value 0 for creating a work, followed by one
							// entry per work whose value is its diary_book_id; result maps the
							// chosen value back.
							ArrayList<JSONObject> populist = new ArrayList<JSONObject>();

							// 第一项
							JSONObject obj1 = new JSONObject();
							try {
								obj1.put("name", "创建新作品");
								obj1.put("value", 0);
								populist.add(obj1);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// 遍历该设计师作品列表
							for (int i = 0; i < collections.length(); i++) {
								JSONObject item = collections.optJSONObject(i);
								String title = item.optString("title");
								int id = item.optInt("diary_book_id");

								JSONObject obj = new JSONObject();
								try {
									obj.put("name", title);
									obj.put("value", id);
									populist.add(obj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// 弹出控件
							popu(populist);

						}

					}
				}

			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This flag is not cleared here; DecoratedBarFg.onResume clears it after picking its page.
		if (GlobalFlag.from_banner_to_decratedbar) {// 内容管理--美丽家banner跳转到装修吧
			mTabHost.setCurrentTab(0);
		}
		if (GlobalFlag.from_banner_to_topicbar) {// 内容管理--美丽家banner跳转到讨论区
			// Cleared at once so the jump to the discussion tab happens only one time, and routed
			// through setTab so the TextViews and the publish button update too.
			GlobalFlag.from_banner_to_topicbar = false;
			setTab(findViewById(tabsId[1]));
		}
	}
}
