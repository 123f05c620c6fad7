/*
 * Collects a lowest and a highest design fee and returns them to the screen that opened this one.
 * Both fields must pass StringUtil.checkStr, or a toast names the empty one. The values go back as
 * the typed strings under "pro_price_min" and "pro_price_max", with result code 13, and the screen
 * closes.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

public class RangeOfChargeActivity extends BaseActivity implements View.OnClickListener {
	private EditText edit1;
	private EditText edit2;
	private String pro_price_max;
	private String pro_price_min;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.range_of_charge);
		initView();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("设计收费标准");
		setRightTextView("确定", this);
		edit1 = (EditText) findViewById(R.id.edit1);
		edit2 = (EditText) findViewById(R.id.edit2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightText:
			//提交收费范围
			commitRangeOfCharge();
			break;

		default:
			break;
		}
	}

	private void commitRangeOfCharge() {
		// The first field is the lowest fee and the second is the highest, matching the toasts
		// below.
		pro_price_min = edit1.getText().toString();
		pro_price_max = edit2.getText().toString();
		if(!StringUtil.checkStr(pro_price_min)){
			ToastUtil.showToast(mActivity, 0, "请填写最低收费额度", true);
			return;
		}
		if(!StringUtil.checkStr(pro_price_max)){
			ToastUtil.showToast(mActivity, 0, "请填写最大收费额度", true);
			return;
		}
		backResult();
		
	}

	private void backResult() {
		Intent intent = new Intent();
		intent.putExtra("pro_price_min", pro_price_min);
		intent.putExtra("pro_price_max", pro_price_max);
		// Result code 13 is used instead of RESULT_OK, so the caller must check for 13 to read
		// these extras.
		mActivity.setResult(13,intent);
		mActivity.finish();
		
	}
}
