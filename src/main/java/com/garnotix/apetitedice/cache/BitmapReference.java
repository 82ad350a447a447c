/*
 * Wraps a Bitmap with a manual reference count and recycles the bitmap when release brings the
 * count to zero.
 */
package com.garnotix.apetitedice.cache;

import android.graphics.Bitmap;
import android.util.Log;

public class BitmapReference {

	private static final String TAG = "BitmapReference";
	private int mReferenceCount;
	private Bitmap mBitmap;
	
	public BitmapReference(Bitmap bitmap) {
		mBitmap = bitmap;
		mReferenceCount = 1;
	}
	
	public BitmapReference(Bitmap bitmap, int refCount) {
		mBitmap = bitmap;
		mReferenceCount = refCount;
	}
	
	public void addRef() {
		mReferenceCount++;
	}
	
	public void release() {
		mReferenceCount--;
		// Only the exact step down to zero recycles; after that get returns null.
		if (mReferenceCount == 0) {
			Log.i(TAG, "Releasing bitmap");
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	public Bitmap get() {
		return mBitmap;
	}	
}
