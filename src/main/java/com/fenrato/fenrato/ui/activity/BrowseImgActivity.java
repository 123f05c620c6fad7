/*
 * Full-screen pager that shows a group of pictures passed in as a JSON array string, opening at
 * the given index. Intent extras decide whether the top and bottom bars are hidden and whether
 * paging through the pictures fetches more. When fetching is on, selecting a page near the end
 * starts AsyLoadData, which asks the designer service for the next page of photos, turns each into
 * an object under the same key the caller supplied, appends them to the shared array and pushes
 * the array to the adapter again. The inherited startReq flag stops a second request while one is
 * in flight.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;

import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.ui.adapter.BrowseImgPagerAdapter;
import com.fenrato.fenrato.ui.fragment.XiangceImgFg;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.NetworkUtil;
import com.fenrato.fenrato.utils.ScreenUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品浏览组图的页面
 */
public class BrowseImgActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "BrowseImgActivity";
	private ViewPager brows_viewpager;
	private View top_rl;
	private View bottom_rl;
	/** 是否隐藏 */
	private boolean need_hiden;
	/**
	 * Raw JSON array of image objects from the intent; each item holds its picture under the key
	 * named by pickey.
	 */
	private String jsonArrayStr ;
	private int cur_pic_index;
	private int screenWidth;
	private String pickey;
	private JSONArray array;
	private boolean need_load_more;
	private BrowseImgPagerAdapter mAdapter;

	/**
	 * Set up as an empty map in onInit.
	 */
	private HashMap<Integer, XiangceImgFg> maps;
	/**
	 * Next page number to request for this collection, taken from the intent and advanced after
	 * each non-empty response; it is this class's own field, separate from BaseActivity.page.
	 */
	private int page;
	private int col_id;
	private DesignerJsonService mDesignerJsonService;

	private int screenHeight;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.browser_img);
		screenWidth = ScreenUtil.getWidth(mActivity);
		maps = new HashMap<Integer, XiangceImgFg>();
		initParams();
		initView();
	}

	private void initParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			need_hiden = bundle.getBoolean("need_hiden");
			jsonArrayStr = bundle.getString("jsonArrayImgStr");
			cur_pic_index = bundle.getInt("cur_pic_index");
			pickey = bundle.getString("pic_key");
			need_load_more = bundle.getBoolean("need_load_more");
			page = bundle.getInt("page");
			col_id = bundle.getInt("col_id");
			LogUtil.d(TAG, "initParams()==" + "need_hiden is " + need_hiden + ",jsonArrayStr is " + jsonArrayStr
					+ ",cur_pic_index is " + cur_pic_index + ",pickey is " + pickey);
			// With no array string the method returns early, so array stays null and screenHeight
			// stays 0 for the adapter.
			if (jsonArrayStr == null || jsonArrayStr.length() <= 0) {
				return;
			}
			try {
				array = new JSONArray(jsonArrayStr);
				LogUtil.d("cur_pic_index", "initParams()==" + "array.length is " + array.length());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		screenHeight = ScreenUtil.getHeight(mActivity);
		if (!need_hiden) {
			// When the bars stay visible, the pictures get the screen height minus three times the
			// pixel size of 40 dip.
			screenHeight -= DisplayUtil.dipToPixel(40) * 3;
		}

	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.like_img).setOnClickListener(this);
		findViewById(R.id.collect_img).setOnClickListener(this);
		findViewById(R.id.share_img).setOnClickListener(this);
		findViewById(R.id.comment_img).setOnClickListener(this);
		top_rl = findViewById(R.id.top_rl);
		bottom_rl = findViewById(R.id.bottom_rl);
		brows_viewpager = (ViewPager) findViewById(R.id.brows_viewpager);
		// The adapter receives the starting index as well, before any data is set.
		mAdapter = new BrowseImgPagerAdapter(getSupportFragmentManager(), cur_pic_index);
		brows_viewpager.setAdapter(mAdapter);
		mAdapter.setWH(screenWidth, screenHeight);
		setAdapter();
		if (need_hiden) {
			top_rl.setVisibility(View.GONE);
			bottom_rl.setVisibility(View.GONE);
		}
		setOnPagechangeListener();
		// Keeps one page on each side of the current one alive.
		brows_viewpager.setOffscreenPageLimit(1);
		brows_viewpager.setCurrentItem(cur_pic_index);
	}

	private void setAdapter() {
		mAdapter.setData(array);
		mAdapter.notifyDataSetChanged();
	}

	private void setOnPagechangeListener() {
		if (need_load_more) {
			mDesignerJsonService = new DesignerJsonService(mActivity);
			brows_viewpager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					// 滑动到倒数第5个的时候加载更多
					if (1 != startReq && arg0 + 5 >= array.length()) {
						// 判断网络是否连接
						if (NetworkUtil.isConnected(mActivity)) {
							LogUtil.d("cur_pic_index", "加载更多==" + "cur_pic_index is " + arg0);
							new AsyLoadData(arg0).execute();
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 加载更多
	 */
	private class AsyLoadData extends AsyncTask<Void, Void, JSONObject> {
		int cur_index;

		AsyLoadData(int cur_index) {
			this.cur_index = cur_index;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Set on the worker thread once the request starts and cleared in onPostExecute,
			// blocking new requests from onPageSelected meanwhile.
			startReq = 1;
			return mDesignerJsonService.getDesignerDetail(String.valueOf(col_id), "photo", page);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Cleared before the response is checked, so a failed or empty result still allows the
			// next request.
			startReq = 0;
			if (result != null) {
				JSONObject collection_photos = result.optJSONObject("collection_photos");
				if (collection_photos != null) {
					JSONArray photos = collection_photos.optJSONArray("photos");
					if (photos != null && photos.length() > 0) {
						// The page advances only when the response had photos, so an empty or
						// failed response is asked for again at the same page.
						page++;
						// 拼json串，处理成原来的json格式
						for (int i = 0; i < photos.length(); i++) {
							JSONObject item = photos.optJSONObject(i);
							String pic_detail = item.optString("pic_detail");
							JSONObject item2 = new JSONObject();
							try {
								// Each new item is keyed by pickey from the intent, so appended
								// entries take the same form as those the adapter was given at
								// start.
								item2.put(pickey, pic_detail);
								array.put(item2);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						LogUtil.d("cur_pic_index", "onPostExecute()==" + "array.length is " + array.length());
						// The whole, now longer, array is handed to the adapter again and the
						// pager refreshes.
						setAdapter();
					}
				}
			}
		}
	}

}
