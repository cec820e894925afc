/*
 * Sets up the shared universal image loader and loads images into ImageViews. The constructor
 * builds a configuration and initialises the library's singleton with it. downLoadImage splits a
 * URL at "?" into an address and a sign. downLoadNetImage then starts the load with options that
 * carry that sign to the ImageLoadSign downloader. A caller-supplied resource id is shown when the
 * address is missing or invalid, when the load fails, or when starting the load throws; the
 * options themselves fall back to R.drawable.timg for empty URIs and failures.
 */
package com.obmerel.user.imageLoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.obmerel.user.R;
import com.obmerel.user.util.ILog;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import universalimageloader.core.download.ImageLoadSign;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadApplication{

	private  Context context;
	private  ImageLoader imageLoader;
	public ImageLoadApplication(Context c) {
		this.context = c;
		
		// Worker threads run at NORM_PRIORITY - 2, which is 5 - 2 = 3, below normal so decoding
		// competes less with the UI. LIFO serves the newest request first. Only one size per URI
		// is kept in memory, and disk cache file names are MD5 hashes of the URI. All downloads go
		// through ImageLoadSign.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.imageDownloader(new ImageLoadSign(c))
		.build();
		// getInstance returns the library's process-wide loader, so the configuration applied here
		// is shared by every user of that class.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	    
		mDisplayImage();	
	}

	/**
	 * 图片下载控制
	 * @return
	 */
	public static DisplayImageOptions mDisplayImage() {
		// A null sign leaves extraForDownloader null, so the downloader receives no sign for
		// requests that use these options.
		return mDisplayImage(null);
	}

	/**
	 * The same options, carrying the sign that ImageLoadSign adds to this one request.
	 */
	public static DisplayImageOptions mDisplayImage(String sign) {
		// Each load waits 1000 ms before starting, is cached in memory and on disk, and is
		// downsampled by powers of two at ARGB_8888, which uses 4 bytes per pixel. new Handler()
		// binds to the calling thread's Looper, so this method must run on a thread that has one,
		// such as the main thread.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.timg)
		.showImageOnFail(R.drawable.timg)
		.resetViewBeforeLoading(false)
		.delayBeforeLoading(1000)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new SimpleBitmapDisplayer())
		.handler(new Handler())
		.extraForDownloader(sign)
		.build();
		return options;
	}
	
    public  ImageLoader getImageLoader(){
    	return imageLoader;
    }
	public void setImageLoader(ImageLoader loader){
		this.imageLoader =loader;
	}
	
	/**
	 * 拆分地址与签名后加载图片，地址无效时显示默认图片
	 * @param icon
	 * @param url
	 * @param resId
	 */
	public void downLoadImage(ImageView icon,String url,int resId){
		// Null or empty URLs skip the loader and show resId straight away.
		if(url == null || url.length() <= 0){
			icon.setImageResource(resId);
		}else{
			String[] urlpath = url.split("\\?");
			if(urlpath.length == 2 && urlpath[0].length() > 0)
			{
				ILog.e("picurl", urlpath[0]+urlpath[1]);
				downLoadNetImage(icon, urlpath[0],urlpath[1], resId);
			}
			else if(urlpath.length == 1 && urlpath[0].length() > 0)
			{
				ILog.e("picurl", urlpath[0]);
				downLoadNetImage(icon, urlpath[0],"", resId);
			}else{
				icon.setImageResource(resId);
			}
		}
	}
	
	/**
	 * 设置签名后通过图片加载器加载图片
	 * @param icon
	 * @param url
	 * @param sign
	 * @param resId
	 */
	public void downLoadNetImage(final ImageView icon,String url,String sign , final int resId) {

		// A null address shows resId only when it is positive; with resId 0 the view keeps its
		// current content.
		if (url == null) {
			if (resId > 0) {
				icon.setImageResource(resId);
			}
		} else {
			// This catch only covers exceptions thrown while the request is being started;
			// asynchronous failures arrive in onLoadingFailed instead.
			try {
				
				// The sign goes with this request's own options: ImageLoadSign reads it when the
				// delayed download runs, so later calls cannot replace it.
				imageLoader.displayImage(url, icon,
						mDisplayImage(sign.length()>0 ? sign : ""), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								ILog.e("ImageLoadingListener", "开始下载");
							}

							// As with a null address, the fallback is applied only for a positive
							// resId.
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								ILog.e("ImageLoadingListener", "下载失败");
								if (resId > 0) {
									icon.setImageResource(resId);
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ILog.e("ImageLoadingListener", "完成下载");
								// The bitmap is set explicitly here on the captured view, in
								// addition to what the configured displayer does.
								icon.setImageBitmap(loadedImage);
							}

							// Cancellation only logs and leaves the view unchanged.
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								ILog.e("ImageLoadingListener", "取消下载");
							}
						});
			} catch (Exception e) {
				if (resId > 0) {
					icon.setImageResource(resId);
				}
				ILog.e("ImageLoadingListener", "下载错误");
			}
		}
	}

}
