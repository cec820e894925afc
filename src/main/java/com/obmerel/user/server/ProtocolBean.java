/*
 * Holds the fields of one protocol exchange: protocol number, own and receiver uid, coordinates
 * and an order. The getters and setters only read and write fields, and toClear resets the bean so
 * it can be reused.
 */
package com.obmerel.user.server;

import com.obmerel.user.bean.OrderDataBean;

/**
 * 功能描述：请求以及解析协议语
 *
 */
public class ProtocolBean {

	/**协议号*/
	private short protonum;
	
	/**自身uid*/
	private int selfuid;
	
	/**经度*/
	private double lon;
	
	/**纬度*/
	private double lat;
	
	/**接收对方的uid*/
	private int recvuid;
	
	/**键值*/
	private OrderDataBean orderKeyValue;

	
	public short getProtonum() {
		return protonum;
	}

	public void setProtonum(short protonum) {
		this.protonum = protonum;
	}

	public int getSelfuid() {
		return selfuid;
	}

	public void setSelfuid(int selfuid) {
		this.selfuid = selfuid;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public int getRecvuid() {
		return recvuid;
	}

	public void setRecvuid(int recvuid) {
		this.recvuid = recvuid;
	}


	public OrderDataBean getOrderKeyValue() {
		return orderKeyValue;
	}

	public void setOrderKeyValue(OrderDataBean orderKeyValue) {
		this.orderKeyValue = orderKeyValue;
	}

	@Override
	public String toString() {
		return "ProtocolBean [protonum=" + protonum + ", selfuid=" + selfuid
				+ ", lon=" + lon + ", lat=" + lat + ", recvuid=" + recvuid
				+ ", orderKeyValue=" + orderKeyValue + "]";
	}
	
	/**
	 * Resets every number field to zero and drops the order reference, so a reused bean carries no
	 * values from an earlier exchange.
	 */
	public void toClear(){
		protonum = 0;
		selfuid = 0;
		lon = 0;
		lat = 0;
		recvuid = 0;
		orderKeyValue = null;
	}

}
