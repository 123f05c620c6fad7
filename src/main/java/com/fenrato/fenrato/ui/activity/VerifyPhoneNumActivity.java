/*
 * Runs a two-step phone verification. Tapping verify_text checks the number, reveals the code row,
 * asks the server to send a code and starts a 60-second countdown on that button. Tapping
 * next_text submits the typed code. On success it marks UserData as mobile-verified, stores the
 * number, opens the booking page through FindmeToDesignService with the extras it received, and
 * finishes. The fields `phone_num` and `verify_num` are set on the UI thread before each task
 * starts and are read by the tasks in the background.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.FindmeToDesignService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import org.json.JSONObject;

public class VerifyPhoneNumActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "VerifyPhoneNumActivity";
	private TextView verify_text;
	private UserJsonService mUserJsonService;
	private EditText phone_edit, verify_num_edit;
	private String verify_num;
	private String phone_num;
	private View down_ll;
	private boolean isFromAppointment;//从预约过来的
	/**
	 * A string from the extras that forWardYuyuePage passes on unchanged, together with
	 * isFromAppointment.
	 */
	private String settingsUserinfoStr;//从预约过来的
	private FindmeToDesignService mFindmeToDesignService;
	private int author_id;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.verify_phone_num);
		mUserJsonService = new UserJsonService(mActivity);
		initParams();
		initView();
	}
	
	private void initParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Defaults to false when the extra is absent.
			isFromAppointment = bundle.getBoolean("from_designer_appointment", isFromAppointment);
			settingsUserinfoStr = bundle.getString("settingsUserinfoObj");
			author_id = bundle.getInt("author_id", author_id);
		}
	}


	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("手机号验证");
		hideRightTextView();
		down_ll = findViewById(R.id.down_ll);
		// The code-entry row stays hidden, with its layout space kept, until a valid number has
		// been submitted.
		down_ll.setVisibility(View.INVISIBLE);
		verify_text = (TextView) findViewById(R.id.verify_text);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		verify_num_edit = (EditText) findViewById(R.id.verify_num_edit);
		findViewById(R.id.next_text).setOnClickListener(this);
		verify_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.verify_text://验证按钮
			verifyPhone();
			break;
		case R.id.next_text://下一步按钮
			nextVerify();
			break;
		}
	}

	/**
	 * 下一步的验证
	 */
	private void nextVerify() {
		verify_num = verify_num_edit.getText().toString();
		// Only checks that the code is non-empty; its format is left to the server.
		if (!StringUtil.checkStr(verify_num)) {
			ToastUtil.showToast(mActivity, 0, "验证码不能为空哟~", true);
		} else {//验证验证码是否OK
			new AsyCommitVerifyCode().execute();
		}
	}
	
	/**
	 * 验证手机号服务器端
	 */
	private void verifyPhone() {
		phone_num = phone_edit.getText().toString();
		if (!StringUtil.isMobileNO(phone_num)) {
			ToastUtil.showToast(mActivity, 0, "请输入正确的手机号码哟~", true);
		} else {
			// The row is shown and the countdown starts right away, whatever the send request
			// later returns.
			down_ll.setVisibility(View.VISIBLE);
			new AsySendVerifyCode().execute();
			startCountTime();//开始倒计时
		}
	}
	/**
	 * 向服务器端提交验证码
	 */
	private class AsyCommitVerifyCode extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			// Only the code is sent here; the number went with the earlier send-code request.
			return mUserJsonService.settings_user_mobile_verify(verify_num);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				String errstr = result.optString("errstr");
				JSONObject data = result.optJSONObject("data");
				if (data != null) {
					//显示验证成功，并更新用户信息
					ToastUtil.showToast(mActivity, 0, "验证成功~", true);
					// Verification state is stored as the string "1".
					UserData.mobile_auth = String.valueOf(1);
					// This is the number from the last send-code request, not the current contents
					// of phone_edit.
					UserData.userPhone = phone_num;
					// The booking page is opened before this screen finishes.
					forWardYuyuePage();
					mActivity.finish();
				} else {
					// optString yields an empty string when "errstr" is absent, so this toast can
					// be blank.
					ToastUtil.showToast(mActivity, 0, errstr + "", true);
				}
			} else {
				// A null result is reported as a poor network, unlike the send-code task, which
				// stays silent.
				ToastUtil.showToast(mActivity, R.string.POOR_NETWORK_STATUS,
						true);
			}
		}
	}
	
    /**
     * 提交验证成功后跳转到预约页面
     */
	public void forWardYuyuePage() {
    	mFindmeToDesignService = new FindmeToDesignService(mActivity);
    	mFindmeToDesignService.setParams(0, author_id);
    	//跳转到预约页面
    	mFindmeToDesignService.forWardDecratePage(isFromAppointment, settingsUserinfoStr);
	}
    
	/**
	 * 向服务器端发送验证码
	 **/
	private class AsySendVerifyCode extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			return mUserJsonService.getSettings_user_mobile_get_code(phone_num);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				String errstr = result.optString("errstr");
				JSONObject data = result.optJSONObject("data");
				if (data != null) {
					ToastUtil.showToast(mActivity, 0, "验证码已发送，请查收~", true);
				} else {
					if (StringUtil.checkStr(errstr)) {
						ToastUtil.showToast(mActivity, 0, errstr, true);
					}
				}
			}
		}
	}
	/**
	 * 开启倒计时
	 */
	private void startCountTime() {
		// 60000 ms in total with a tick every 1000 ms, which gives about 60 ticks.
		MyCount myCount = new MyCount(60000, 1000);
		myCount.start();
	}

	/**
	 * 计时
	 */
	private class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			verify_text.setText("获取验证码");
			// Makes the button usable again so another code can be requested.
			verify_text.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			LogUtil.d(TAG, "倒计时==millisUntilFinished is " + millisUntilFinished);
			// Integer division truncates; for example, 45500 ms left shows 45. Each tick also
			// keeps the button disabled while counting.
			verify_text.setText("还有" + millisUntilFinished / 1000 + "秒");
			verify_text.setClickable(false);
		}

	}


}
