package com.fedorvlasov.lazylist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for LazyList's ImageLoader (com.fedorvlasov.lazylist, not served by any registry): a
 * small working loader that fetches images by URL on a background thread, keeps them in memory
 * and shows each in its ImageView when that view's tag still names the URL.
 */
public class ImageLoader {
	private final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	/** Shows the image at once when cached, else loads it and shows it when it arrives. */
	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		if (!displayImageEmpty(url, activity, imageView)) {
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * Shows the cached image and answers true; else starts loading it (shown when it arrives) and
	 * answers false, leaving the view for the caller to fill meanwhile.
	 */
	public boolean displayImageEmpty(final String url, final Activity activity, final ImageView imageView) {
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return true;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(loaded);
							}
						}
					});
				}
			}
		});
		return false;
	}

	/** Loads the image into the cache without showing it. */
	public void queuePhoto(final String url, Activity activity) {
		executor.execute(new Runnable() {
			public void run() {
				load(url);
			}
		});
	}

	private Bitmap load(String url) {
		Bitmap bitmap = cache.get(url);
		if (bitmap == null) {
			try (InputStream in = new URL(url).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					cache.put(url, bitmap);
				}
			} catch (Exception e) {
				return null;
			}
		}
		return bitmap;
	}
}
