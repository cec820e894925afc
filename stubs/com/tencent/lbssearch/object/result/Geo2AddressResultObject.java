// Stand-in for the Tencent place search SDK's Geo2AddressResultObject, which no registry serves:
// the places near a point and its city. Written from the app's calls.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

import java.util.List;

public class Geo2AddressResultObject extends BaseObject {

	public static class ReverseAddressResult {
		public List<Poi> pois;
		public AdInfo ad_info;
	}

	public static class Poi {
		public String title;
	}

	public static class AdInfo {
		public String adcode;
		public String city;
	}

	public ReverseAddressResult result;
}
