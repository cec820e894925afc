package universalimageloader.core.download;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image downloader that adds the request's sign ("?"+sign, or "&"+sign after an existing query) to each network request, so the cache key
 * stays the plain address. The sign comes with each displayImage call's options (extraForDownloader).
 */
public class ImageLoadSign extends BaseImageDownloader {

	public ImageLoadSign(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		String sign = (String) extra;
		return super.getStreamFromNetwork(sign != null && sign.length() > 0 ? imageUri + (imageUri.indexOf('?') >= 0 ? "&" : "?") + sign : imageUri, extra);
	}
}
