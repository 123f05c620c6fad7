/*
 * Shows one picture at the full given screen width, with its height scaled to keep the aspect
 * ratio, and finishes the host activity when the picture is tapped. The three-argument constructor
 * stores the data in fields and also in the arguments Bundle, with the JSON kept as a string. When
 * the fragment is rebuilt through the no-argument constructor, the fields are empty and initView
 * restores them from that Bundle.
 */
package com.fenrato.fenrato.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class XiangceImgFg extends BaseFragment {
	private static final String TAG = "XiangceImgFg";
	private JSONObject picObj;
	private RecyclingImageView xiangce_img;
	private int screenWidth, screenHeight;

	/**
	 * 第1步：重写构造参数，传入图片的数据等等
	 * 
	 * @param picObj
	 * @param screenWidth
	 * @param screenHeight
	 */
	public XiangceImgFg() {
	}

	public XiangceImgFg(JSONObject picObj, int screenWidth, int screenHeight) {
		this.picObj = picObj;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// 系统重建页面时用无参构造，图片数据从arguments中取回
		Bundle args = new Bundle();
		// String.valueOf turns a null picObj into the text "null", which new JSONObject rejects in
		// initView, so nothing is shown.
		args.putString("picObj", String.valueOf(picObj));
		args.putInt("screenWidth", screenWidth);
		args.putInt("screenHeight", screenHeight);
		setArguments(args);
	}

	/**
	 * 第2步：在initView() 方法里初始化View
	 */
	@Override
	protected void initView() {
		// A null picObj means the instance came from the no-argument constructor, so the size and
		// picture data are read back from the arguments.
		if (null == picObj) {
			screenWidth = getArguments().getInt("screenWidth");
			screenHeight = getArguments().getInt("screenHeight");
			try {
				picObj = new JSONObject(getArguments().getString("picObj"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// If parsing failed, picObj stays null and the view is left without an image or click
		// handler.
		if (null != picObj) {
			xiangce_img = (RecyclingImageView) findViewById(R.id.xiangce_img);
			ProgressBar bar = (ProgressBar) findViewById(R.id.holoCircularProgressBar);
			LogUtil.d(TAG, "XiangceImgFg==screenWidth is " + screenWidth
					+ ",screenHeight is " + screenHeight);
			String imgUrl = picObj.optString("pic_l");
			// Prefers the "pic_l" URL and falls back to "pic" when "pic_l" fails
			// StringUtil.checkStr.
			if (!StringUtil.checkStr(imgUrl)) {
				imgUrl = picObj.optString("pic");
			}
			LogUtil.d(TAG, "imgUrl is " + imgUrl);

			int pic_width = picObj.optInt("pic_width");
			int pic_height = picObj.optInt("pic_height");
			RelativeLayout.LayoutParams params;
			if (pic_width > 0 && pic_height > 0) {
				// Height is multiplied before dividing, so integer division truncates only once.
				// For example, a width of 1080 and an 800x600 picture give 1080*600/800 = 810.
				int h = screenWidth * pic_height / pic_width;
				params = new RelativeLayout.LayoutParams(screenWidth, h);
			} else {
				// A missing or non-positive size falls back to a square screenWidth by screenWidth
				// box.
				params = new RelativeLayout.LayoutParams(screenWidth,
						screenWidth);
			}
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			xiangce_img.setLayoutParams(params);
			xiangce_img.setVisibility(View.VISIBLE);
			mImgLoad.loadImg(xiangce_img, imgUrl, 0);
			xiangce_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.finish();
				}
			});
		}
	}

	/**
	 * 第3步：在setContentView() 方法里返回创建的layout
	 */
	@Override
	protected int setContentView() {
		return R.layout.browser_img_item;
	}
}
