// Stand-in for the Tencent raster map SDK's BitmapDescriptor, which no registry serves: holds the
// bitmap of a marker icon. Written from the app's calls.
package com.tencent.mapsdk.raster.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
