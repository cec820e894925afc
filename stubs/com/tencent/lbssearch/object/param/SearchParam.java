// Stand-in for the Tencent place search SDK's SearchParam, which no registry serves: a keyword
// search within a city. Written from the app's calls.
package com.tencent.lbssearch.object.param;

public class SearchParam {

	public static class Region {
		private String city;

		public Region poi(String city) {
			this.city = city;
			return this;
		}

		public String getCity() {
			return city;
		}
	}

	private String keyword;
	private Region boundary;

	public SearchParam keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SearchParam boundary(Region boundary) {
		this.boundary = boundary;
		return this;
	}

	public String getKeyword() {
		return keyword;
	}

	public Region getBoundary() {
		return boundary;
	}
}
