/*
 * Carries a loaded image together with its source url and the ImageView it targets.
 */
package com.fenrato.fenrato.model;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * 图片加载结果：图片、地址和要显示的控件
 */
public class BitmapObj {
	public BitmapDrawable bitmap;
	public String url;
	public ImageView img;
}
