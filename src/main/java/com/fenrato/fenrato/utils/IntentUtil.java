package com.fenrato.fenrato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.activity.DesignerSpaceActivity;
import com.fenrato.fenrato.ui.activity.HouseownerSpaceActivity;
import com.fenrato.fenrato.ui.activity.WorkerSpaceActivity;

/**
 * 界面跳转工具类
 */
public class IntentUtil {

	/** 跳转界面；isFinish为true时关闭当前Activity */
	public static void activityForward(Context ctx, Class<?> cls, Bundle b, boolean isFinish) {
		Intent intent = new Intent(ctx, cls);
		if (b != null) {
			intent.putExtras(b);
		}
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
		if (isFinish && ctx instanceof Activity) {
			((Activity) ctx).finish();
		}
	}

	/** 启动服务 */
	public static void serviceForward(Context ctx, Class<?> cls, Bundle b, boolean isFinish) {
		Intent intent = new Intent(ctx, cls);
		if (b != null) {
			intent.putExtras(b);
		}
		ctx.startService(intent);
		if (isFinish && ctx instanceof Activity) {
			((Activity) ctx).finish();
		}
	}

	/** 按作者类型进入个人空间：0业主 1设计师 2工人 */
	public static void forwardWitchSpaceActivity(Context ctx, int author_type, int author_id) {
		Bundle b = new Bundle();
		b.putInt("author_id", author_id);
		if (author_type == 0) {
			activityForward(ctx, HouseownerSpaceActivity.class, b, false);
		} else if (author_type == 1) {
			activityForward(ctx, DesignerSpaceActivity.class, b, false);
		} else if (author_type == 2) {
			activityForward(ctx, WorkerSpaceActivity.class, b, false);
		}
	}

	/** 进入相册详情 */
	public static void forwardWitchDetailActivity(Context ctx, int author_type, int col_id) {
		Bundle b = new Bundle();
		b.putInt("col_id", col_id);
		activityForward(ctx, AlbumColDetailActivity.class, b, false);
	}
}
