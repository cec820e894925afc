// Stand-in for the Tencent raster map SDK's MapView (com.tencent.tencentmap.mapsdk.map), which no
// registry serves. A plain FrameLayout that draws no map; it holds the TencentMap (markers, centre,
// zoom) and its UiSettings. A click on it goes to the map click listener with the centre.
// Written from the app's calls and layouts.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;

public class MapView extends FrameLayout {

	private final TencentMap map;
	private final UiSettings uiSettings = new UiSettings();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		BitmapDescriptorFactory.setContext(context.getApplicationContext());
		map = new TencentMap(this);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.mapClicked();
			}
		});
	}

	public TencentMap getMap() {
		return map;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.stop();
	}
}
