/*
 * Application object created once per process: onCreate stores itself in the static mContext,
 * makes a Handler on the main looper, builds one shared image loader with loading switched on,
 * copies the app version, OS release and device model into DeviceParamsDB, and then loads the
 * saved login into UserData's static fields.
 */
package com.fenrato.fenrato;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fenrato.fenrato.constants.DeviceParamsDB;
import com.fenrato.fenrato.db.UserData;
import com.selnerel.download.ImageLoad;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 应用：共享的图片加载器、启动时读取保存的登录信息
 */
public class MyApplication extends Application {

	/** 供非主线程切回主线程使用（ToastUtil） */
	public static MyApplication mContext;

	public ImageLoad mImgLoad;

	/** 图片墙列表，在列表页和详情页之间传递 */
	private ArrayList<JSONObject> pictureWallList;

	private Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mHandler = new Handler(Looper.getMainLooper());
		mImgLoad = new ImageLoad(this);
		mImgLoad.setNeedLoad(true);

		DeviceParamsDB.appVersion = AppConfig.APP_VERSION;
		DeviceParamsDB.systemVersion = Build.VERSION.RELEASE;
		DeviceParamsDB.deviceModel = Build.MODEL;

		// 读取保存的登录信息
		new UserData(this).setUserData();
	}

	/**
	 * Posts r to the main thread from any thread; mHandler is only set in onCreate, so this can't
	 * be used before that.
	 */
	public void runOnUiThread(Runnable r) {
		mHandler.post(r);
	}

	public ArrayList<JSONObject> getPictureWallList() {
		return pictureWallList;
	}

	public void setPictureWallList(ArrayList<JSONObject> list) {
		pictureWallList = list;
	}
}
