package com.fenrato.fenrato.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrato.fenrato.R;

import java.util.List;
import java.util.Locale;

/**
 * 定位当前城市（LocationManager + Geocoder），定位到后写入城市名控件
 */
public class GPSInfo implements LocationListener {

	private Activity mActivity;
	private LocationManager mLocationManager;
	private String curCityName = "";
	private TextView mTextView;
	// 未调用setTextView时使用界面上的city_name_text
	private boolean useDefaultView = true;

	public GPSInfo(Activity activity) {
		mActivity = activity;
		mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				Location last = mLocationManager.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
				}
				mLocationManager.requestLocationUpdates(provider, 60000, 1000, this);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public String getCurCityNAme() {
		return curCityName;
	}

	public void setTextView(TextView tv) {
		mTextView = tv;
		useDefaultView = false;
	}

	public void stopListener() {
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(final Location location) {
		new Thread() {
			@Override
			public void run() {
				String city = null;
				try {
					List<Address> list = new Geocoder(mActivity, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						city = list.get(0).getLocality();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!StringUtil.checkStr(city)) {
					return;
				}
				// 去掉末尾的"市"，便于与服务器城市名匹配
				if (city.endsWith("市")) {
					city = city.substring(0, city.length() - 1);
				}
				final String name = city;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						curCityName = name;
						TextView tv = useDefaultView ? (TextView) mActivity.findViewById(R.id.city_name_text) : mTextView;
						if (tv != null) {
							tv.setText(name);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
