// Stand-in for the Tencent raster map SDK's UiSettings, which no registry serves. The stand-in map
// shows no scale or animation, so the settings change nothing. Written from the app's calls.
package com.tencent.tencentmap.mapsdk.map;

public class UiSettings {

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setAnimationEnabled(boolean enabled) {
	}
}
