package com.obmerel.user.bean;

import org.json.JSONObject;

/**
 * 
 * 描述：最新活动的一条数据
 * 
 */
public class NewActBean {
	private String mTime = "";
	private String mTitle = "";
	private String mContent = "";
	private String mPicUrl = "";
	private String mInUrl = "";

	/**
	 * Reads one activity; time, title and content are required, picurl (picture) and inurl
	 * (detail page) may be empty or missing. Returns null for an item it cannot read.
	 */
	public static NewActBean getDataFormJson(JSONObject object) {
		NewActBean bean = null;
		try {
			bean = new NewActBean();
			bean.mTime = object.getString("time");
			bean.mTitle = object.getString("title");
			bean.mContent = object.getString("content");
			bean.mPicUrl = object.optString("picurl");
			bean.mInUrl = object.optString("inurl");
		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}

	public String getmTime() {
		return mTime;
	}

	public String getmTitle() {
		return mTitle;
	}

	public String getmContent() {
		return mContent;
	}

	public String getmPicUrl() {
		return mPicUrl;
	}

	public String getmInUrl() {
		return mInUrl;
	}
}
