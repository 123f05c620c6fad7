package com.selnerel.download;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕尺寸工具类
 */
public class DisplayUtil {

	public static int dipToPixel(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** {宽, 高}，单位像素 */
	public static int[] getDeviceWidthHeight() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 标题栏适配：无需调整 */
	public static void adapterHeadLayout(View headLayout) {
	}
}
