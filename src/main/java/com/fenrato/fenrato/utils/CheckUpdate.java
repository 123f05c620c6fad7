package com.fenrato.fenrato.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenrato.fenrato.AppConfig;
import com.fenrato.fenrato.constants.FileDir;
import com.fenrato.fenrato.net.service.UserJsonService;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新：服务器版本(data.check_global_android.ver)比本地新时提示下载(url)并安装
 */
public class CheckUpdate {

	private Activity mActivity;
	// 已是最新版本时是否提示
	private boolean isShowLatest = true;

	public CheckUpdate(Activity activity) {
		mActivity = activity;
	}

	public void setIsShowLatest(boolean isShowLatest) {
		this.isShowLatest = isShowLatest;
	}

	public void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				// Runs on a worker thread. The dialog and toasts are posted back to the UI thread.
				JSONObject obj = new UserJsonService(mActivity).check_global_android(AppConfig.APP_VERSION);
				JSONObject data = obj == null ? null : obj.optJSONObject("data");
				final JSONObject info = data == null ? null : data.optJSONObject("check_global_android");
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (info != null && isNewer(info.optString("ver"), AppConfig.APP_VERSION)) {
							showUpdateDialog(info);
						} else if (isShowLatest) {
							// A missing answer reads as a failed check. Both toasts appear only
							// when isShowLatest is set.
							ToastUtil.showToast(mActivity, 0, info == null ? "检查更新失败" : "已经是最新版本", false);
						}
					}
				});
			}
		}.start();
	}

	private void showUpdateDialog(final JSONObject info) {
		new AlertDialog.Builder(mActivity)
				.setTitle("发现新版本 " + info.optString("ver"))
				.setMessage(info.optString("desc"))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(info.optString("url"));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void download(final String url) {
		ToastUtil.showToast(mActivity, 0, "开始下载", false);
		new Thread() {
			@Override
			public void run() {
				// The same local file is overwritten on every download.
				final File file = new File(FileDir.APP_LOCAL_PATH_DIR, FileDir.APP_LOCAL_FILE_NAME);
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(AppConfig.CONNECT_TIME_OUT);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					conn.disconnect();
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!success) {
							ToastUtil.showToast(mActivity, 0, "下载失败", false);
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Hands the file to the package installer. This is reached only when the
						// whole body was copied without an exception.
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.startActivity(intent);
					}
				});
			}
		}.start();
	}

	// 按"."分段比较数字版本号
	private static boolean isNewer(String server, String local) {
		String[] a = server.split("\\.");
		String[] b = local.split("\\.");
		// Missing segments count as 0 and the first differing segment decides. "1.10" beats "1.9";
		// "1.2" equals "1.2.0", so no update is offered.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	/**
	 * Non-numeric segments count as 0, so "2b" becomes 0.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
