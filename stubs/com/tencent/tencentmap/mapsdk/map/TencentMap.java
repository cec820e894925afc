// Stand-in for the Tencent raster map SDK's TencentMap, which no registry serves. Keeps the markers,
// the centre and the zoom; animateTo moves the centre and then reports onCameraChange and
// onCameraChangeFinish on the main looper. Written from the app's calls.
package com.tencent.tencentmap.mapsdk.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng center = new LatLng(0, 0);
	private int zoom;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapCameraChangeListener cameraChangeListener;

	TencentMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Marker addMarker(MarkerOptions options) {
		MarkerClick click = new MarkerClick();
		click.marker = new Marker(options, mapView, click);
		markers.add(click.marker);
		return click.marker;
	}

	public void clearAllOverlays() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	public LatLng getMapCenter() {
		return center;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public void animateTo(LatLng target) {
		// The centre jumps to the target at once, and both camera callbacks come in one posted
		// step, unlike the SDK, which moves the camera over an animation.
		center = target;
		final CameraPosition position = new CameraPosition(target);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(position);
					cameraChangeListener.onCameraChangeFinish(position);
				}
			}
		});
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	void mapClicked() {
		if (mapClickListener != null) {
			// Hands the listener the map centre, not the point that was tapped, unlike the SDK,
			// whose map click gives the touched location.
			mapClickListener.onMapClick(center);
		}
	}

	void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	private class MarkerClick implements View.OnClickListener {
		Marker marker;

		@Override
		public void onClick(View v) {
			if (markerClickListener != null) {
				markerClickListener.onMarkerClick(marker);
			}
		}
	}
}
