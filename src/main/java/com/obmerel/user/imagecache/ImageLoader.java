/*
 * Looks up bitmaps by a uid in three tiers: memory, then local storage, then the network. A memory
 * hit is shown immediately. A local hit is shown and also copied into memory. Otherwise
 * NetCacheUtils downloads the image, and its handler shows it and stores it in both caches under
 * the same uid. One lazily created instance owns all three helpers.
 */
package com.obmerel.user.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obmerel.user.util.Utils;

public class ImageLoader {
    private MemoryCacheUtils memoryCacheUtils;
    private LocalCacheUtils localCacheUtils;
    private NetCacheUtils netCacheUtils;
	private static ImageLoader imageLoader = null;  
	private Context mContext;
	private ImageLoader(Context context){
		mContext = context;
		memoryCacheUtils = new MemoryCacheUtils();
		localCacheUtils = new LocalCacheUtils(context);
		netCacheUtils = new NetCacheUtils(mContext, localCacheUtils, memoryCacheUtils);
	}
	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static ImageLoader getInstance(Context context){  
        if ( imageLoader == null ){  
            imageLoader = new ImageLoader(context);  
        }  
        return imageLoader;  
    }
	public void display(ImageView imageView, String url, String uid){
		Bitmap bitmap = null;
		bitmap = memoryCacheUtils.getBitmapFromMemory(uid);
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
			return;
		}
		bitmap = localCacheUtils.getBitmapFromLocal(uid);
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
			memoryCacheUtils.setBitmapToMemory(uid, bitmap);
			return;
		}
		// When neither cache has the uid and the URL is empty, the view is left untouched.
		if(!Utils.isEmpty(url)){
			netCacheUtils.getBitmapFromNet(imageView, url, uid);
		}
	}
	/**
	 * The bitmap is stored under the given key in both caches; display finds it only when this key
	 * equals the uid it is asked for.
	 */
	public void putBitmap(String url, Bitmap bitmap){
		memoryCacheUtils.setBitmapToMemory(url, bitmap);
		localCacheUtils.setBitmapToLocal(url, bitmap);
	}
}
