/*
 * Adds nothing to MyBaseAdapter beyond a constructor that passes the context on.
 */
package com.fenrato.fenrato.ui.adapter;

import android.content.Context;

public class MoreInspirationPicAlbumAdapter extends MyBaseAdapter {

	public MoreInspirationPicAlbumAdapter(Context con) {
		super(con);
	}

}
