/*
 * Shows the featured_subject layout on top of BaseActivity's setup and adds no views, data or
 * listeners.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;

import com.fenrato.fenrato.R;

/**
 * 更多美丽灵感专辑列表
 */
public class PictureAlbumListActivity extends BaseActivity {

	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.featured_subject);
		
		
		
	}
}
