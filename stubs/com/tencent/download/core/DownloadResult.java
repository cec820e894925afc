// Stand-in for the Tencent Downloader's DownloadResult (com.tencent.download), which no registry
// serves: where the downloaded file lies. Written from the app's calls.
package com.tencent.download.core;

public class DownloadResult {

	private final String path;

	public DownloadResult(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
