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
	private static ImageLoader instance = null;
	// UI线程Handler
	private Handler mHandler;

	/**
	 * Double-checked lazy creation. The field is not volatile.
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
		mImageThreadPool.execute(new Runnable() {
			public void run() {
				// The tag records the most recent path asked for, so that a slower earlier load
				// for a reused view is not shown over it.
				iv.setTag(path);
				Bitmap bitmap = mImageCache.get(path);
				if (bitmap == null) {
					// Decoded as a 240x320 thumbnail. A failed decode leaves the view unchanged
					// and caches nothing.
					bitmap = BitmapUtil.getImageThumbnail(path, 240, 320);
					if (bitmap != null) {
						mImageCache.put(path, bitmap);
						if (iv.getTag().equals(path)) {
							loadImageUIThread(iv, bitmap);
						}
					}
				} else {
					loadImageUIThread(iv, bitmap);
				}			
			}
		});
	}

	private void loadImageUIThread(final ImageView imageView, final Bitmap bitmap) {
		// ImageView may only be touched on the main thread.
		mHandler.post(new Runnable() {
			public void run() {
				imageView.setImageBitmap(bitmap);
			}
		});
	}
	
}
