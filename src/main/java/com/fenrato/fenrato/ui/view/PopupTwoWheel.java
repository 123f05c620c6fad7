/*
 * Bottom-sheet picker with two linked wheels. The first lists the strings given to setParams, and
 * the second lists the JSON array that the map holds for the first wheel's current string. Moving
 * wheel 1 reloads wheel 2 and selects its first row, and each wheel 2 selection stores that row's
 * "name" and "value". The done button passes both names, the value as an id, and the type from
 * setType to the ResultListener.
 */
package com.fenrato.fenrato.ui.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 两层滚轮类
 */
public class PopupTwoWheel implements OnClickListener, OnWheelChangedListener {
	private static final String TAG = "PopupTwoWheel";
	PopupWindow poup;
	private WheelView wheelView1;
	private WheelView wheelView2;
	private ArrayWheelAdapter mArrayWheelAdapter1;
	private ArrayWheelAdapter mArrayWheelAdapter2;

	private LayoutInflater mInflater;

	private String[] mItem1;
	/**
	 * Keys must match entries of mItem1. Each array holds objects read for "name" and "value".
	 */
	private Map<String, JSONArray> mItem2;
 

	private ResultListener mResultListener;
	private Activity mActivity;

	/**
	 * Set by updateWheel2 from wheel 1's current row. getTextResult uses it to look up wheel 2's
	 * array.
	 */
	private String curWheel1ItemName;
	private String curWheel2ItemName;
    private String curWheel2ItemName_id;
 

	private int type;

	public PopupTwoWheel(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
	}

	public void setResultListener(ResultListener l) {
		this.mResultListener = l;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setParams(String[] mItem1,
			 Map<String, JSONArray> mItem2) {
		this.mItem1 = mItem1;
		this.mItem2 = mItem2;
	}

	public void showPopupWindow(View root) {
		if (poup == null) {
			poup = initPopuptWindow();
		}
		poup.setWidth(LayoutParams.MATCH_PARENT);
		poup.setHeight(LayoutParams.WRAP_CONTENT);
		poup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		bindViewData();

		new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (poup.isShowing()) {
					poup.dismiss();
				}
			}
		};

	}

	/**
	 * 绑定数据
	 */
	private void bindViewData() {
		// This adapter goes to wheel 1. The field is then replaced in updateWheel2 by wheel 2's
		// own adapter.
		mArrayWheelAdapter2 = new ArrayWheelAdapter<String>(mActivity,
				mItem1);
		mArrayWheelAdapter2.setItemResource(R.layout.wheel_textview_item);
		mArrayWheelAdapter2.setItemTextResource(R.id.wheel_name);
		wheelView1.setViewAdapter(mArrayWheelAdapter2);
		wheelView1.addChangingListener(this);
		wheelView2.addChangingListener(this);
		wheelView1.setVisibleItems(5);
		wheelView2.setVisibleItems(5);
		// Wheel 1 is reset before updateWheel2 reads its current row, so wheel 2 is loaded for the
		// first string.
		wheelView1.setCurrentItem(0);
		wheelView2.setCurrentItem(0);
		updateWheel2();
	}

	private PopupWindow initPopuptWindow() {
		View popupWindow_view = LayoutInflater.from(mActivity).inflate(
				R.layout.two_wheelview, null);
		popupWindow_view.findViewById(R.id.left_wheel_img).setOnClickListener(
				this);
		popupWindow_view.findViewById(R.id.right_wheel_img)
				.setOnClickListener(this);
		wheelView1 = (WheelView) popupWindow_view
				.findViewById(R.id.wheelView1);
		wheelView2 = (WheelView) popupWindow_view
				.findViewById(R.id.wheelView2);
		wheelView1.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelView1.setWheelForeground(R.drawable.wheel_val_holo);
		wheelView1.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);
		wheelView2.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelView2.setWheelForeground(R.drawable.wheel_val_holo);
		wheelView2.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);
		// 外层布局
		PopupWindow popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		return popupWindow;
	}

	@SuppressWarnings("unused")
	private void dissPoup(PopupWindow poup) {
		if (poup != null && poup.isShowing()) {
			poup.dismiss();
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.left_wheel_img) {

		} else if (v.getId() == R.id.right_wheel_img) // 完成
		{
			{
				if (mResultListener != null) {
					// If no usable wheel 2 name is stored yet, as judged by StringUtil.checkStr,
					// the first row of wheel 2 is loaded so the result has a default.
					if (!StringUtil.checkStr(curWheel2ItemName)  ) {
						getTextResult(0);
					} 
					mResultListener.result(curWheel1ItemName, curWheel2ItemName, curWheel2ItemName_id ,
							type);
				}
			}
		}
		poup.dismiss();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
 
		if (wheel == wheelView1) {
			updateWheel2();
			wheelView2.setCurrentItem(0);
			// Stores row 0 of the new list right away, so the two names stay paired even if wheel
			// 2 is not moved again.
			getTextResult(0);
		} else if (wheel == wheelView2) {
			getTextResult(newValue);
		}

	}

	private void getTextResult(int x) {
		// A null or empty map leaves the stored name and id unchanged, as does an x with no object
		// at that index.
		if (mItem2 != null && mItem2.size() > 0) {
			JSONArray item2JSONArray = mItem2.get(curWheel1ItemName);
			JSONObject obj = item2JSONArray.optJSONObject(x);
			if (obj != null) {
				curWheel2ItemName = obj.optString("name");
                curWheel2ItemName_id=obj.optString("value");
			}
		}
	}

	/**
	 * 按第一个滚轮的当前项刷新第二个滚轮
	 */
	private void updateWheel2() {
		// Example: with mItem1 {"A","B"} and wheel 1 on row 1, the array stored under "B" fills
		// wheel 2.
		curWheel1ItemName = mItem1[wheelView1.getCurrentItem()];
		JSONArray item2JSONArray = mItem2.get(curWheel1ItemName);

		String[] item2Array = JSONUtil.JsonarryToStringArray(item2JSONArray);
		mArrayWheelAdapter2 = new ArrayWheelAdapter<String>(mActivity,
				item2Array);
		mArrayWheelAdapter2.setItemResource(R.layout.wheel_textview_item);
		mArrayWheelAdapter2.setItemTextResource(R.id.wheel_name);
		wheelView2.setViewAdapter(mArrayWheelAdapter2);
	}

	/**
	 * item2_id carries the "value" string of the chosen wheel 2 object, and type is passed back
	 * unchanged from setType.
	 */
	public interface ResultListener {
		public void result(String item1, String item2,String item2_id, int type);
	}
}
