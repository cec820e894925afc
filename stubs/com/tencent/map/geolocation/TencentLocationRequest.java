// Stand-in for the Tencent location SDK's TencentLocationRequest, which no registry serves. Only the
// interval matters to the stand-in manager; it is read again before each report. Written from the
// app's calls.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

	public static final int REQUEST_LEVEL_POI = 4;

	private long interval = 10000;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public void setRequestLevel(int level) {
	}

	public void setAllowCache(boolean allowCache) {
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public long getInterval() {
		return interval;
	}
}
