// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.ImageObject (outside SDK, not available).
// It only holds the picture of a share message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public String imagePath;
	public Bitmap bitmap;

	public void setImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
