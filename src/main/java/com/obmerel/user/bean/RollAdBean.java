/*
 * Carries one order shown in a rolling tab: content, price, a user number and a buy-order flag,
 * filled from a server JSON object.
 */
package com.obmerel.user.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：tab 上的滚动的订单的数据 
 * 
 * 
 */
public class RollAdBean implements Serializable {
	private String order_content ;
	private String order_price;
	private String u_number;
	private int mIsBuyOrder;  
 
	public String getOrder_content() {
		return order_content;
	}
	public void setOrder_content(String order_content) {
		this.order_content = order_content;
	}
	public String getOrder_price() {
		return order_price;
	}
	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}
	public String getU_number() {
		return u_number;
	}
	public void setU_number(String u_number) {
		this.u_number = u_number;
	}
	 public int getmIsBuyOrder() {
		return mIsBuyOrder;
	 }
	 public void setmIsBuyOrder(int mIsBuyOrder) {
		this.mIsBuyOrder = mIsBuyOrder;
	 }
	 public void setmIsBuyOrderToString(String mIsBuyOrder) {
			// Requires an integer string, because Integer.parseInt throws NumberFormatException
			// otherwise.
			this.mIsBuyOrder =Integer.parseInt(mIsBuyOrder);
		 }
	/**
	 * 分析后台获取的信息
	 * @param jsonObject
	 */
	public void analysisJsonRE(JSONObject jsonObject) {
		try {
			setOrder_content(jsonObject.get("order_content").toString());
			setOrder_price(jsonObject.get("order_price").toString());
			setU_number(jsonObject.get("u_number").toString());
			// The flag is read last. Its NumberFormatException is not a JSONException, so it
			// escapes to the caller after the other three fields are set.
			setmIsBuyOrderToString(jsonObject.getString("isbuyorder"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
