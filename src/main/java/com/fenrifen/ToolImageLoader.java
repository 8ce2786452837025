/*
 * Loads images by URL on worker threads and keeps each successful drawable in a per-instance map
 * keyed by URL. A hit returns the drawable at once. A miss returns null and reports later through
 * ImageCallback on the calling thread, which needs a Looper.
 */
package com.fenrifen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class ToolImageLoader {
	private HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();

	// the drawable already cached for imageUrl, else null; then loads it off the main thread for the callback
	public Drawable loadDrawable(final String uuid, final String imageUrl, final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			return imageCache.get(imageUrl);
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				Drawable drawable = (Drawable) message.obj;
				// Failures are not cached, so a later call for the same URL tries again; the
				// callback still fires, with a null drawable.
				if (drawable != null) {
					imageCache.put(imageUrl, drawable);
				}
				imageCallback.imageLoaded(uuid, drawable, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				Bitmap bitmap = ToolHelper.returnBitMap(imageUrl);
				Drawable drawable = bitmap == null ? null : new BitmapDrawable(bitmap);
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(String uuid, Drawable imageDrawable, String imageUrl);
	}

}
