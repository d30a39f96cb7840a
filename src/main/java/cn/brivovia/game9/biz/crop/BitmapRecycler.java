/*
 * Callback that frees the pixel memory of each bitmap it is handed, then asks the VM to collect
 * garbage.
 */
package cn.brivovia.game9.biz.crop;

import android.graphics.Bitmap;

class BitmapRecycler implements BitmapCallback {
	final CropImageActivity activity;

	BitmapRecycler(CropImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBitmap(Bitmap data) {

		data.recycle();
		System.gc();
	}
}
