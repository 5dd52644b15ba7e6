/*
 * In-memory bitmap cache keyed by URL or path that evicts the least recently used entries once
 * their total byte size passes the limit.
 */
package com.renvanex.cs.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache {
	// 最大缓存容量
	private static int DEFAULT_CACHE_SIZE = (int)Runtime.getRuntime().maxMemory() / 4;
	// 缓存载体
	private LruCache<String, Bitmap> cache;
	
	public ImageCache() {
		this(DEFAULT_CACHE_SIZE);
	}
	
	public ImageCache(int cacheSize) {
		cache = new LruCache<String, Bitmap>(cacheSize) {
			// 按位图字节数计算占用
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}
	public Bitmap get(String url) {
		return cache.get(url);
	}
	public Bitmap put(String url, Bitmap bitmap) {
		return cache.put(url, bitmap);
	}

}
