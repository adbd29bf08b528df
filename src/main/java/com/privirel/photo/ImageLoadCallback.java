/*
 * Callback that receives a loaded bitmap along with the ImageView it was loaded for.
 */
package com.privirel.photo;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadCallback {
	public void onBitmapLoaded(ImageView iv, Bitmap bitmap);
}
