package com.obmerel.user.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters. A null value is not sent; a key put twice keeps the last value.
 */
public class HttpResParams {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	private List<NameValuePair> getPairs() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/** "?"-prefixed URL-encoded query, or "" when empty */
	public String getParamString() {
		if (params.isEmpty()) {
			return "";
		}
		return "?" + URLEncodedUtils.format(getPairs(), UTF8);
	}

	/** UTF-8 form body for POST */
	public HttpEntity getEntity() {
		return new UrlEncodedFormEntity(getPairs(), UTF8);
	}
}
