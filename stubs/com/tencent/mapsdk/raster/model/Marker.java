// Stand-in for the Tencent raster map SDK's Marker, which no registry serves. Keeps position,
// rotation and view; a marker view is added to the map view as a child, and a click on it goes
// to the map's marker click listener. Written from the app's calls.
package com.tencent.mapsdk.raster.model;

import android.view.View;
import android.view.ViewGroup;

public class Marker {

	private final ViewGroup host;
	private final View.OnClickListener onClick;
	private LatLng position;
	private float rotation;
	private View markerView;
	private boolean draggable;

	public Marker(MarkerOptions options, ViewGroup host, View.OnClickListener onClick) {
		this.position = options.getPosition();
		this.host = host;
		this.onClick = onClick;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public void setMarkerView(View view) {
		remove();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		markerView = view;
		host.addView(view);
		view.setOnClickListener(onClick);
	}

	/** Stand-in plumbing: takes the marker view off the map (TencentMap.clearAllOverlays). */
	public void remove() {
		if (markerView != null) {
			host.removeView(markerView);
			markerView = null;
		}
	}
}
