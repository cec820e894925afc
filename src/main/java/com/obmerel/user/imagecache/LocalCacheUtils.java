package com.obmerel.user.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Keeps bitmaps as PNG files in the app's cache directory, one file per key named by the MD5 of
 * the key.
 */
public class LocalCacheUtils {
	private File mDir;

	public LocalCacheUtils(Context context){
		mDir = new File(context.getCacheDir(), "images");
	}

	/**
	 * Returns null when nothing is stored for the key or the file cannot be decoded.
	 */
	public Bitmap getBitmapFromLocal(String key){
		File file = new File(mDir, md5(key));
		if(!file.exists()){
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * A null bitmap is not stored; a failed write leaves no usable file behind.
	 */
	public void setBitmapToLocal(String key, Bitmap bitmap){
		if(bitmap == null){
			return;
		}
		mDir.mkdirs();
		File file = new File(mDir, md5(key));
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			file.delete();
		}
	}

	private static String md5(String key){
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// MD5 and UTF-8 are always present.
			throw new IllegalStateException(e);
		}
	}
}
