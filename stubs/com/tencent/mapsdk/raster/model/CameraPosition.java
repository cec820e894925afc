// Stand-in for the Tencent raster map SDK's CameraPosition, which no registry serves: the camera
// target that TencentMap hands to its camera-change listener. Written from the app's calls.
package com.tencent.mapsdk.raster.model;

public class CameraPosition {

	private final LatLng target;

	public CameraPosition(LatLng target) {
		this.target = target;
	}

	public LatLng getTarget() {
		return target;
	}
}
