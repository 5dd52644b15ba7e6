package com.renvanex.cs.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	// 异步加载图片的线程池
	private ExecutorService mImageThreadPool;
	// 缓存
	private ImageCache mImageCache;
	// 单例
	private static volatile ImageLoader instance = null;
	// UI线程Handler
	private Handler mHandler;

	/**
	 * Double-checked lazy creation on a volatile field.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	private ImageLoader() {
		mHandler = new Handler(Looper.getMainLooper());
		mImageCache = new ImageCache();
		int cores = Runtime.getRuntime().availableProcessors();
		// The pool has one thread per available core.
		mImageThreadPool = Executors.newFixedThreadPool(cores);
	}
	
	public void load(final ImageView iv, final String path) {
		// The tag records the most recent path asked for, set on the caller's (main) thread, so
		// that a slower earlier load for a reused view is not shown over it.
		iv.setTag(path);
		mImageThreadPool.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = mImageCache.get(path);
				if (bitmap == null) {
					// Decoded as a 240x320 thumbnail. A failed decode leaves the view unchanged
					// and caches nothing.
					bitmap = BitmapUtil.getImageThumbnail(path, 240, 320);
					if (bitmap != null) {
						mImageCache.put(path, bitmap);
						loadImageUIThread(iv, path, bitmap);
					}
				} else {
					loadImageUIThread(iv, path, bitmap);
				}			
			}
		});
	}

	private void loadImageUIThread(final ImageView imageView, final String path, final Bitmap bitmap) {
		// ImageView may only be touched on the main thread, where the tag is also checked.
		mHandler.post(new Runnable() {
			public void run() {
				if (path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
	
}
