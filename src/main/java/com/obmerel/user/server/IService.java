/*
 * Defines the calls a bound screen makes on the communication service, which SockBinder carries
 * out. Apart from addHandler and connectSock, each call builds and sends one request frame;
 * replies come back later as messages on the registered handler.
 */
package com.obmerel.user.server;

import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.handler.ServerHandler;

/**
 * 功能描述：Service与Activity的通信接口
 */
public interface IService {
	/**
	 * Must be called before connectSock, because connection results are posted through this
	 * handler.
	 */
	void addHandler(ServerHandler handler);

	/**
	 * Returns at once; SockBinder reports the result as message 6, with arg1 set to 1 on success
	 * and 0 on failure.
	 */
	void connectSock(double lon, double lat);

	void heartbeat();

	void UserVerify(double longitude, double latitude);

	void SearchWorkUid(double longitude, double latitude, String keytext);

	void UserExit(byte[] data);

	void getWorkList(double longitude, double latitude);

	void CreateOrder(OrderDataBean key);

	void ChangePriceUpdate(OrderDataBean orderdata);

	void CancelCallingOrder(OrderDataBean orderData);

	void OnceCreateOrder(OrderDataBean orderData);

	void WorkPortUpdate(double longitude, double latitude, String wuid,
			String orderid);

	/**
	 * 功能描述：通知工人售后服务
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param wuid
	 *            工人id
	 * @param orderid
	 *            订单号
	 * @param aftersate
	 *            售后信息
	 */
	void notifyWorkerAftersales(double longitude, double latitude,
			String wuid, String orderid, String aftersate);

	// 选择工人
	void SelectOrderWorker(double longitude, double latitude,
			OrderDataBean orderBean, int workerId);
}
