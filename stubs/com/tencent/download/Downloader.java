// Replacement for the Tencent Downloader SDK (com.tencent.download), which no registry serves.
// download GETs the URL with HttpURLConnection on a background thread into the context's cache
// dir, in a file named after the URL's last path segment, and reports progress, success or
// failure to the listener on that thread. Written from the app's calls.
package com.tencent.download;

import android.content.Context;
import android.net.Uri;

import com.tencent.download.core.DownloadResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

	public interface DownloadListener {
		void onDownloadSucceed(String url, DownloadResult result);

		void onDownloadProgress(String url, long downloadedSize, float progress);

		void onDownloadFailed(String url, DownloadResult result);

		void onDownloadCanceled(String url);
	}

	private final Context context;

	public Downloader(Context context, String name, String appId) {
		this.context = context.getApplicationContext();
	}

	public void download(final String url, final DownloadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String name = Uri.parse(url).getLastPathSegment();
				File file = new File(context.getCacheDir(), name == null ? "download" : name);
				try {
					fetch(url, file, listener);
					listener.onDownloadSucceed(url, new DownloadResult(file.getPath()));
				} catch (IOException e) {
					listener.onDownloadFailed(url, new DownloadResult(file.getPath()));
				}
			}
		}).start();
	}

	private static void fetch(String url, File file, DownloadListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int percent = -1, n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0 && (int) (done * 100 / total) != percent) {
						percent = (int) (done * 100 / total);
						listener.onDownloadProgress(url, done, (float) done / total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
