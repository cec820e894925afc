/*
 * Downloads an image for a view and passes the decoded bitmap to the handler's thread. There it is
 * shown and written to the memory and local caches under the uid. The download callback decodes
 * the file, wraps the view, bitmap, uid and URL in an IconBean, and sends it as message 1.
 * Progress, failure and cancellation callbacks do nothing, so the view keeps whatever it showed
 * before.
 */
package com.obmerel.user.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.tencent.download.Downloader;
import com.tencent.download.core.DownloadResult;

public class NetCacheUtils {
	private Downloader downloader;
	private LocalCacheUtils mLocalCacheUtils;
	private MemoryCacheUtils mMemoryCacheUtils;
	private IconHandler mHandler;
	public NetCacheUtils(Context context, LocalCacheUtils localCacheUtils, MemoryCacheUtils memoryCacheUtils){
		downloader = new Downloader(context, FinalNameString.QQ_DOWNLOADER, FinalNameString.QQ_APP_ID);
		mLocalCacheUtils = localCacheUtils;
		mMemoryCacheUtils = memoryCacheUtils;
		// The handler is created without a Looper argument, so it runs on the constructing thread;
		// that thread must be the UI thread for handleMessage to touch views.
		mHandler = new IconHandler();
	}
	public void getBitmapFromNet(final ImageView imageView, final String url, final String uid){
		// The request URL is the given url with "?sign=" and HttpUnited.SIGN appended; the cache
		// key stays the plain uid.
		downloader.download(url + "?sign="+HttpUnited.SIGN, new Downloader.DownloadListener(){

			@Override
			public void onDownloadSucceed(String arg0, DownloadResult arg1) {
				// Decoding happens here in the download callback, so the handler only has to set
				// and store the result.
				Bitmap bitmap = BitmapFactory.decodeFile(arg1.getPath());
				Message msg = mHandler.obtainMessage();
				IconBean bean = new IconBean();
				bean.icon = imageView;
				bean.bitmap = bitmap;
				bean.uid = uid;
				bean.path = url;
				msg.what = 1;
				msg.obj = bean;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onDownloadProgress(String arg0, long arg1, float arg2) {
			}

			@Override
			public void onDownloadFailed(String arg0, DownloadResult arg1) {
				
			}

			@Override
			public void onDownloadCanceled(String arg0) {
				
			}
			
		});
	}
	
	class IconHandler extends Handler{
		@Override
		public void handleMessage(android.os.Message msg) {
			// Only what == 1, sent by the download callback, is handled; other messages are
			// ignored.
			switch(msg.what){
			case 1:
				IconBean bean = (IconBean) msg.obj;
				// The view's tag must be a String holding the uid, set by the caller before
				// display.
				ILog.d("bean", bean.uid + "," + (String)bean.icon.getTag());
				// 仅当控件仍绑定同一用户时才显示，避免复用控件显示错图
				if(bean.uid.equals((String)bean.icon.getTag())){
					bean.icon.setImageBitmap(bean.bitmap);
				}
				// Caching happens even when the view now shows another user, so a later display
				// can still reuse the download. ImageLoader.display looks it up by the uid.
				mMemoryCacheUtils.setBitmapToMemory(bean.uid, bean.bitmap);
				mLocalCacheUtils.setBitmapToLocal(bean.uid, bean.bitmap);
				break;
			}
		};
	}
	/**
	 * Carries one finished download from the callback to the handler.
	 */
	class IconBean{
		public ImageView icon;
		public Bitmap bitmap;
		public String uid;
		public String path;
	}
}
