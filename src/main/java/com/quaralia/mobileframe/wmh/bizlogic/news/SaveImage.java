/*
 * Loads a bitmap for a URL on a background thread and hands it to a callback on the thread that
 * called loadImage. loadImage posts the work; downloadImage reads the file from the save directory
 * when it exists and otherwise downloads it; copyImageToCard then writes the download back as a
 * PNG or JPEG. One shared instance with a one-thread pool serves every caller, so requests run one
 * at a time in submission order.
 */
package com.quaralia.mobileframe.wmh.bizlogic.news;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.quaralia.androidmobile.core.net.HttpUtil;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 
 * 图片缓存（SD卡与网络）
 * 
 */
public class SaveImage
{
	/**
	 * 自定义延迟图片加载回调接口
	 */
	public interface SaveImageCallBack
	{
		void onImageLoader(Bitmap bitmap, String path);
	}

	/** 默认延迟加载图片设置一个固定大小的线程池 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);

	/**
	 * Created eagerly, so every caller of getInstance shares this object and its single pool
	 * thread.
	 */
	private static SaveImage imageLoader = new SaveImage();

	/**
	 * 获取实例对象
	 * 
	 * @Title: getInstance
	 */
	public static SaveImage getInstance()
	{
		return imageLoader;
	}

	/**
	 * 先从SD卡里面查找，如果没有则从服务器下载，结果通过回调返回
	 * 
	 * @param path 图片地址
	 * @param tag 保存目录
	 * @param imageCallBack
	 * @return 始终为null
	 */
	public Bitmap loadImage(final String path, final String tag, final SaveImageCallBack imageCallBack)
	{
		// Stays null: the bitmap only ever arrives through the callback.
		Bitmap bitmap = null;

		// A no-argument Handler binds to the calling thread's Looper, so loadImage must be called
		// from a thread that has one, such as the main thread.
		final Handler mHander = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// The second argument is the save directory passed as tag. msg.obj is null when
				// decoding or downloading failed.
				imageCallBack.onImageLoader((Bitmap) msg.obj, tag);
			}
		};
		mImageThreadPool.execute(new Runnable()
		{

			@Override
			public void run()
			{

				String url = path;
				String name = url.substring(url.lastIndexOf("/"), url.length());
				Bitmap mbitmap = downloadImage(url, tag, name);
				Message msg = mHander.obtainMessage();
				msg.obj = mbitmap;
				mHander.sendMessage(msg);
			}
		});

		return bitmap;
	}

	/**
	 * 先从SD卡缓存取,没有再去网上拿
	 */
	private Bitmap downloadImage(final String urlString, final String savepath, final String name)
	{
		Bitmap bitmap;
		File save_path = new File(savepath);
		// 有SD卡时创建保存目录
		if (PhoneHelp.ExistSDCard())
		{
			if (!save_path.exists())
			{
				save_path.mkdirs();
			}

		}
		// With savepath "/sdcard/img" and name "/b.png", this is "/sdcard/img/b.png".
		// copyImageToCard writes to the same file through File(parent, child).
		String path = savepath + name;
		// A file that exists but is not a decodable image makes decodeFile return null rather than
		// trigger a download.
		if (isFileExist(path))
		{

			bitmap = BitmapFactory.decodeFile(path);

		}
		else
		{
			// 如果sdcard没有，则去网上拿
			try
			{
				byte[] image = HttpUtil.getHttpData(urlString);
				bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);

				// The cache is written only when external storage is present and no file has
				// appeared at the path in the meantime.
				if (PhoneHelp.ExistSDCard())
				{
					if (!isFileExist(path))
					{
						copyImageToCard(bitmap, savepath, name);
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any network or decode failure reaches the callback as null.
				bitmap = null;
			}

		}
		return bitmap;
	}

	private void copyImageToCard(Bitmap bitmap, String savepath, String name)
	{
		String path = savepath;
		File dirFile = new File(path);
		if (!dirFile.exists())
		{
			dirFile.mkdirs();
		}

		File file = new File(path, name);
		if (bitmap == null || !(name.endsWith(".png") || name.endsWith(".jpg")))
		{
			// 无法按文件名保存时不写文件，以免缓存里留下空文件
			return;
		}
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			if (name.endsWith(".png"))
			{
				// PNG is lossless, so the quality argument is ignored. For JPEG, 100 is the
				// highest quality.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			else if (name.endsWith(".jpg"))
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.flush();
			out.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 检测文件是否存在
	 * @param path 文件路径加文件名
	 * @return
	 */
	public static boolean isFileExist(String path)
	{
		File f = new File(path);
		// exists() is also true for a directory, so a directory at this path counts as a cached
		// file.
		return f.exists();
	}

}
