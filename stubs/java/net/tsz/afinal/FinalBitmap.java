// Working replacement of net.tsz.afinal.FinalBitmap (image loader: HTTP GET on a small thread pool, decode with
// BitmapFactory, set on the ImageView on the main thread; the load-fail image on any error; small memory cache by URL).
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

public class FinalBitmap {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private int loadfailImage;

	public static FinalBitmap create(Context context) {
		// Each call returns a new instance, so a load-fail image set on one is not seen by others;
		// afinal's create hands back one shared instance.
		return new FinalBitmap();
	}

	public void configLoadfailImage(int resId) {
		loadfailImage = resId;
	}

	public void display(ImageView imageView, String url) {
		display(imageView, url, 0, 0);
	}

	/** maxWidth/maxHeight bound the decoded size (0 = no bound). */
	public void display(final ImageView imageView, final String url, final int maxWidth, final int maxHeight) {
		if (imageView == null) {
			return;
		}
		Object oldTag = imageView.getTag();
		imageView.setTag(url);
		if (url == null || url.length() == 0) {
			showFail(imageView);
			return;
		}
		final String key = url + "@" + maxWidth + "x" + maxHeight;
		Bitmap cached = CACHE.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// A view recycled from another URL must not keep showing that picture while this one loads.
		if (oldTag != null && !url.equals(oldTag)) {
			imageView.setImageDrawable(null);
		}
		final int failImage = loadfailImage;
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, maxWidth, maxHeight);
				if (bitmap != null) {
					CACHE.put(key, bitmap);
				}
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(imageView.getTag())) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (failImage != 0) {
							imageView.setImageResource(failImage);
						}
					}
				});
			}
		});
	}

	private void showFail(ImageView imageView) {
		if (loadfailImage != 0) {
			imageView.setImageResource(loadfailImage);
		}
	}

	private static Bitmap load(String url, int maxWidth, int maxHeight) {
		URLConnection conn = null;
		try {
			conn = new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn instanceof HttpURLConnection
					&& ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			byte[] data = out.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (maxWidth > 0 && maxHeight > 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				int sample = 1;
				while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) {
					sample *= 2;
				}
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sample;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}
}
