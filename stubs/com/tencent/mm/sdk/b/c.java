// Stand-in for the WeChat SDK's bitmap helper, shipped under the shortened name com.tencent.mm.sdk.b.c
// (outside SDK, not available).
package com.tencent.mm.sdk.b;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class c {

	/** PNG bytes of the bitmap; the bitmap is recycled afterwards when asked. */
	public static byte[] a(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
