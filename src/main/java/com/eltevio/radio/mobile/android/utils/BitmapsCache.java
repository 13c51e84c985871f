package com.eltevio.radio.mobile.android.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.eltevio.radio.mobile.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide URI-to-bitmap map used in front of Universal Image Loader, shared by the main thread
 * and loading threads. This class never removes entries.
 */
public class BitmapsCache {

	private final static Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final static DisplayImageOptions displayImageOptions;
	private final static ImageLoadingListener imageLoadingListener;

	static {
		// The loader's memory cache is off because the map above holds the bitmaps; its disk cache
		// stays on. The headphone image is shown while loading, for an empty URI and on failure.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_headphone)
				.showImageForEmptyUri(R.drawable.img_headphone).showImageOnFail(R.drawable.img_headphone)
				.cacheInMemory(false).cacheOnDisk(true).build();

		imageLoadingListener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);

				// Adds the bitmap to the map when an async load finishes, so later calls skip the
				// loader.
				bitmapCache.put(imageUri, loadedImage);
			}
		};
	}

	public static void displayImageInView(String uri, ImageView imageView) {
		if (bitmapCache.containsKey(uri)) {
			// If the bitmap is in the cache, use it
			imageView.setImageBitmap(bitmapCache.get(uri));
		} else {
			// Otherwise load the bitmap in the cache using the ImageLoader
			ImageAware imageAware = new ImageViewAware(imageView, false);

			ImageLoader.getInstance().displayImage(uri, imageAware,
					displayImageOptions, imageLoadingListener);
		}
	}

	public static Bitmap getBitmap(String uri) {
		return bitmapCache.get(uri);
	}

	/**
	 * Blocks until the image is loaded, so do not call it on the main thread.
	 */
	public static void loadBitmap(String uri) {
		if (!bitmapCache.containsKey(uri)) {
			// If the bitmap is not in the cache, then load it; a failed load leaves it out, so
			// the next call tries again.
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri,
					displayImageOptions);
			if (bitmap != null) {
				bitmapCache.put(uri, bitmap);
			}
		}
	}
}
