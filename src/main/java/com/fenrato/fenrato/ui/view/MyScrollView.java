package com.fenrato.fenrato.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 个人空间等页面使用的ScrollView
 */
public class MyScrollView extends ScrollView {

	/**
	 * Adds nothing to ScrollView; the three constructors let layouts inflate it.
	 */
	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
