// Stand-in for the Tencent place search SDK's SearchResultObject, which no registry serves: the
// places a keyword search found. Written from the app's calls.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.List;

public class SearchResultObject extends BaseObject {

	public static class SearchResultData {
		public String title;
		public String address;
		public Location location;
	}

	public List<SearchResultData> data;
}
