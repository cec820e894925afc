package com.obmerel.user.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps recently used bitmaps in memory, keyed by uid or URL, within an eighth of the VM's
 * memory; the least recently used ones are dropped first.
 */
public class MemoryCacheUtils {
	private LruCache<String, Bitmap> mMemoryCache;

	public MemoryCacheUtils(){
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxSize){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public Bitmap getBitmapFromMemory(String key){
		return mMemoryCache.get(key);
	}

	/**
	 * A null bitmap (one that failed to decode) is not stored.
	 */
	public void setBitmapToMemory(String key, Bitmap bitmap){
		if(bitmap != null){
			mMemoryCache.put(key, bitmap);
		}
	}
}
