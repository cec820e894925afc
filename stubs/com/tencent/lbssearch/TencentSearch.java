// Replacement for the Tencent place search SDK's TencentSearch (a web service we cannot have; no
// registry serves the SDK). It answers from the small place list places.txt (see PlaceList):
// a keyword search gives the places of the asked city whose name or address holds the keyword,
// reverse geocoding gives the places nearest the point and the nearest one's city. The listener
// is called on the main looper. Written from the app's calls.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TencentSearch {

	private static final int NEAR_POIS = 5;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public TencentSearch(Context context) {
	}

	public void search(SearchParam param, HttpResponseListener listener) {
		String city = param.getBoundary() == null ? null : param.getBoundary().getCity();
		String keyword = param.getKeyword() == null ? "" : param.getKeyword();
		SearchResultObject reply = new SearchResultObject();
		reply.data = new ArrayList<SearchResultObject.SearchResultData>();
		try {
			for (PlaceList.Place p : PlaceList.all()) {
				if ((city == null || p.city.startsWith(city))
						&& (p.name.contains(keyword) || p.address.contains(keyword))) {
					SearchResultObject.SearchResultData d = new SearchResultObject.SearchResultData();
					d.title = p.name;
					d.address = p.address;
					d.location = new Location().lat((float) p.lat).lng((float) p.lng);
					reply.data.add(d);
				}
			}
		} catch (IOException e) {
			fail(listener, e);
			return;
		}
		succeed(listener, reply);
	}

	public void geo2address(Geo2AddressParam param, HttpResponseListener listener) {
		Location at = param.getLocation();
		Geo2AddressResultObject reply = new Geo2AddressResultObject();
		reply.result = new Geo2AddressResultObject.ReverseAddressResult();
		reply.result.pois = new ArrayList<Geo2AddressResultObject.Poi>();
		try {
			List<PlaceList.Place> near = PlaceList.nearest(at.lat, at.lng, NEAR_POIS);
			reply.result.ad_info = new Geo2AddressResultObject.AdInfo();
			reply.result.ad_info.city = near.get(0).city;
			reply.result.ad_info.adcode = near.get(0).adcode;
			if (param.isGetPoi()) {
				for (PlaceList.Place p : near) {
					Geo2AddressResultObject.Poi poi = new Geo2AddressResultObject.Poi();
					poi.title = p.name;
					reply.result.pois.add(poi);
				}
			}
		} catch (IOException e) {
			fail(listener, e);
			return;
		}
		succeed(listener, reply);
	}

	private void succeed(final HttpResponseListener listener, final BaseObject reply) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(200, reply);
			}
		});
	}

	private void fail(final HttpResponseListener listener, final IOException e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(-1, e.getMessage(), e);
			}
		});
	}
}
