package universalimageloader.core.download;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image downloader that adds the current sign ("?"+SIGN, or "&"+SIGN after an existing query) to each network request, so the cache key
 * stays the plain address. The sign is one global value set before each displayImage.
 */
public class ImageLoadSign extends BaseImageDownloader {

	private static String SIGN = "";

	public ImageLoadSign(Context context) {
		super(context);
	}

	public static void setSIGN(String sign) {
		SIGN = sign;
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		String sign = SIGN;
		return super.getStreamFromNetwork(sign != null && sign.length() > 0 ? imageUri + (imageUri.indexOf('?') >= 0 ? "&" : "?") + sign : imageUri, extra);
	}
}
