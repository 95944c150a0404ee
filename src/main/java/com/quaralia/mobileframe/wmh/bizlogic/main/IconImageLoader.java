/*
 * Loads icon bitmaps off the calling thread, with a file cache in the Icon folder under the
 * attachment storage path. loadImage queues the work on a single worker thread. That thread calls
 * downloadImage, which reads the cached file or fetches and decodes the image, and stores newly
 * fetched PNG or JPEG icons through copyImageToCard. The result goes back through a Handler to
 * ImageCallBack on the thread that called loadImage. The pool has one thread, so requests run one
 * at a time in the order they were submitted.
 */
package com.quaralia.mobileframe.wmh.bizlogic.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.quaralia.androidmobile.core.net.HttpUtil;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IconImageLoader {

	/**
	 * A single shared instance, reached through getInstance, so every caller uses the same worker
	 * thread.
	 */
	private static IconImageLoader imageLoader = new IconImageLoader();

	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);

	public static IconImageLoader getInstance() {
		return imageLoader;
	}

	public interface ImageCallBack {
		public void onImageLoader(Bitmap bitmap, String tag);
	}

	/**
	 * The Handler is built without a Looper argument, so it binds to the calling thread's Looper.
	 * Call this from a thread that has one, such as the main thread, and the callback runs there.
	 * The returned value is always null. The bitmap, which is null on failure, arrives only
	 * through the callback, together with the caller's tag.
	 */
	@SuppressLint("HandlerLeak")
	public Bitmap loadImage(final String path, final String tag, final ImageCallBack imageCallBack) {
		Bitmap bitmap = null;
		final Handler mHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				imageCallBack.onImageLoader((Bitmap) msg.obj, tag);
			}
		};
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String url = path;
				String name = url.substring(url.lastIndexOf("/"), url.length());
				Bitmap mbitmap = downloadImage(url, name);
				Message msg = mHander.obtainMessage();
				msg.obj = mbitmap;
				mHander.sendMessage(msg);
			}
		});
		return bitmap;
	}

	@SuppressLint("SdCardPath")
	private Bitmap downloadImage(String urlString, String name) {
		String savepath = ApplicationUtils.getAttachStoragePath() + "/" + "Icon/";
		File save_path = new File(savepath);
		if (PhoneHelp.ExistSDCard() && !save_path.exists()) {
			save_path.mkdirs();
		}
		String path = savepath + name;
		Bitmap bitmap = null;
		// A cached file is used instead of the network, so a new image at a URL with the same file
		// name is not fetched again while the file exists.
		if (isFileExist(path)) {
			bitmap = BitmapFactory.decodeFile(path);
		} else {
			try {
				byte[] image = HttpUtil.getHttpData(urlString);
				bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
				if (PhoneHelp.ExistSDCard() && !isFileExist(path)) {
					copyImageToCard(bitmap, name);
				}
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
		}
		return bitmap;
	}

	private void copyImageToCard(Bitmap bitmap, String name) {
		String path = ApplicationUtils.getAttachStoragePath() + "/" + "Icon/";
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		File file = new File(path, name);
		if (bitmap == null || !(name.endsWith(".png") || name.endsWith(".jpg")))
			return;// 无法按文件名保存时不写文件，以免缓存里留下空文件
		try {
			FileOutputStream out = new FileOutputStream(file);
			if (name.endsWith(".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else if (name.endsWith(".jpg")) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isFileExist(String path) {
		File f = new File(path);
		return f.exists();
	}

}
