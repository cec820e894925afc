// Stand-in for the Tencent raster map SDK's BitmapDescriptorFactory, which no registry serves.
// fromResource decodes the drawable with the application context that the stand-in MapView
// hands over when it is created. Written from the app's calls.
package com.tencent.mapsdk.raster.model;

import android.content.Context;
import android.graphics.BitmapFactory;

public class BitmapDescriptorFactory {

	private static Context context;

	/** Stand-in plumbing: MapView passes its application context here. */
	public static void setContext(Context appContext) {
		context = appContext;
	}

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resId));
	}
}
