/*
 * Plain holder for a like button's ImageView, its label and its current status.
 */
package com.fenrato.fenrato.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 喜欢按钮的图片、文字和状态
 */
public class LikeModel {
	public ImageView like_img;
	public TextView like_text;
	public int like_status;
}
