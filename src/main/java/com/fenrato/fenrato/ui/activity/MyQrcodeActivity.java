/*
 * Shows the current user's QR code with their avatar, nickname and location. AsyInitData fetches
 * the settings user info in the background, and only when a result arrives does the body become
 * visible and the images and texts get filled in.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONObject;

public class MyQrcodeActivity extends BaseActivity implements View.OnClickListener
{

	private UserJsonService mUserJsonService;
	private CircularImage head_img; //头像 
	private TextView text1 ;
	private TextView text2;
	private RecyclingImageView qcode_img ;
	private View body ;  
	private int showW ;
	
	@Override
	protected void onInit(Bundle savedInstanceState)
	{
		super.onInit(savedInstanceState);
		setContentView(R.layout.my_qrcode);
		mUserJsonService = new UserJsonService(mActivity);
		// The QR image width is the screen width minus 20 dp on each side; if dipToPixel(20) gives
		// 60 px on a 1080 px screen, showW is 960.
		showW = ScreenUtil.getWidth(mActivity)-DisplayUtil.dipToPixel(20)*2 ;
		initView();
		initData() ;
	}
	
	private void initData()
	{ 
		new AsyInitData("").execute();
	}
	

	private void initView()
	{
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("我的二维码");
		hideRightTextView();
		body = findViewById(R.id.body) ;
		// Hidden until the user info loads, so an empty layout is never shown.
		body.setVisibility(View.INVISIBLE);
		head_img = (CircularImage) findViewById(R.id.head_img) ;
		text1 = (TextView) findViewById(R.id.text1) ;
		text2 = (TextView) findViewById(R.id.text2);
		qcode_img = (RecyclingImageView) findViewById(R.id.qcode_img);
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.leftImg:
			mActivity.finish() ;
			break;
		default:
			break;
		}
	}
	
	private class AsyInitData extends MyAsyncTask
	{
		protected AsyInitData(String text)
		{
			super(text);
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			return mUserJsonService.getSettingsUserinfo() ;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// A null result leaves the body invisible.
			if(result != null)
			{
				body.setVisibility(View.VISIBLE);
				JSONObject jsonObject = (JSONObject)result;
				String qrcode = jsonObject.optString("qrcode");
				String nick = jsonObject.optString("nick");
				String face = jsonObject.optString("face");
				String location = jsonObject.optString("location");
				mImgLoad.loadImg(head_img, face, R.drawable.head_pic_default);
				// Both dimensions use showW, so the QR image is square, with a 20 dp gap above it.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(showW, showW);
				params.topMargin = DisplayUtil.dipToPixel(20);
				qcode_img.setLayoutParams(params);
				mImgLoad.loadImg(qcode_img, qrcode, R.drawable.user_home_qrcode);
				// Each text view is made visible and filled only when StringUtil.checkStr accepts
				// its value.
				if(StringUtil.checkStr(nick))
				{
					text1.setVisibility(View.VISIBLE);
					text1.setText(""+nick);
				}
				if(StringUtil.checkStr(location))
				{
					text2.setVisibility(View.VISIBLE);
					text2.setText(""+location);
				}
			}
		}
	}

}
