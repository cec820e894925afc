// Stand-in for the Tencent location SDK's TencentPoi, which no registry serves: a place near the
// reported position. Written from the app's calls.
package com.tencent.map.geolocation;

public class TencentPoi {

	private final String name;

	TencentPoi(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
