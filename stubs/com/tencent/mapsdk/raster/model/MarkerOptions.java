// Stand-in for the Tencent raster map SDK's MarkerOptions, which no registry serves. Written from
// the app's calls. Icon and anchor only matter to the renderer, which the stand-in has not.
package com.tencent.mapsdk.raster.model;

public class MarkerOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
