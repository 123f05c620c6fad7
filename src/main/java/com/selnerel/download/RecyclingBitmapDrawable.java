package com.selnerel.download;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 记录被缓存和被显示的次数，两者都为0时回收bitmap
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	private int mCacheRefCount = 0;
	private int mDisplayRefCount = 0;
	private boolean mHasBeenDisplayed;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				mDisplayRefCount++;
				mHasBeenDisplayed = true;
			} else {
				mDisplayRefCount--;
			}
		}
		checkState();
	}

	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				mCacheRefCount++;
			} else {
				mCacheRefCount--;
			}
		}
		checkState();
	}

	private synchronized void checkState() {
		if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed
				&& getBitmap() != null && !getBitmap().isRecycled()) {
			getBitmap().recycle();
		}
	}
}
