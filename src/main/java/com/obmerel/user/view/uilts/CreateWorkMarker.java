/*
 * Stores a list of work beans and a message view, and creates an empty map from each WorkBean to a
 * map coordinate. createMap walks the stored list.
 */
package com.obmerel.user.view.uilts;

import android.view.View;

import com.obmerel.user.bean.WorkBean;
import com.tencent.mapsdk.raster.model.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateWorkMarker {
	private List<WorkBean> mList;
	private Map<WorkBean, LatLng> mMap;
	private View mWorkMessage;
	
	public CreateWorkMarker(List<WorkBean> list, View workmessage) {
		// The list is kept as passed, not copied, so later changes by the caller show up when
		// createMap walks it.
		mList = list;
		mWorkMessage = workmessage;
		mMap = new HashMap<WorkBean, LatLng>();
	}
	
	public void createMap() {
		for (WorkBean bean: mList) {
		}
	}
}
