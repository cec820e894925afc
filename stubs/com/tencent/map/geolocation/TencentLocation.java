// Stand-in for the Tencent location SDK's TencentLocation, which no registry serves: the position
// that the stand-in TencentLocationManager reports. Written from the app's calls.
package com.tencent.map.geolocation;

import java.util.List;

public class TencentLocation {

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String cityCode;
	private final List<TencentPoi> poiList;

	TencentLocation(double latitude, double longitude, String city, String cityCode, List<TencentPoi> poiList) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.cityCode = cityCode;
		this.poiList = poiList;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public List<TencentPoi> getPoiList() {
		return poiList;
	}
}
