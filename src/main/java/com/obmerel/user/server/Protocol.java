package com.obmerel.user.server;

/**
 * 功能描述：通信协议头
 */
public enum Protocol {
	/**心跳*/
	HeartBeat(0x01),
	
	/**用户Token刷新*/
	Token(0x02),
	
	/**用户地址刷新*/
	Coords(0x03),
	
	/**
	 * 这个协议发送订单，附近的工人都可以接收到该订单的信息和地址信息
	 * */
	PlaceAnOrder(0x04),
	
	/**
	 * 工人回复接单
	 * */
	RobAnOrder(0x05),
	
	/**
	 * 用户登录验证
	 * */
	UserVerify(0x06),
	
	/**
	 * 获取工人地图位置列表
	 * */
	WorkList(0x08),
	
	/**
	 * 用户退出
	 * */
	UserExit(0x09),
	
	/**
	 * 用户订单的状态的修改
	 */
	UserPortUpdate(0x0d),
	
	/**
	 * 工人订单的状态的修改
	 */
	WorkPortUpdate(0x0e),
	
	/**
	 * 工人上报位置
	 */
	WorkerReportLoc(0x0f),
	
	/**
	 * 用户选择维修工的协议
	 * （只用在用户类）
	 */
	SelectOrderWorker(0x12),
	
	/**
	 * 售后通知工人
	 * （只用在用户类）
	 */
	AftersalesToWorker(0x13),
	
	
	/**
	 * 自动下单
	 */
	OnceCreateOrder(0x14),
	
	/**
	 * 用户心跳
	 */
	UserHeat(0x15),
	
	/**
	 * 取消呼叫订单
	 */
	CancelCallingOrder(0x18),
	/**
	 * 商城下单
	 */
	PlaceBuyorder(0x19),
	
	/**
	 * 搜索工人列表
	 */
	SearchWorker(0x1a),
	
	/**
	 * 变更订单的价格
	 * */
	AddShiOrderPrice(0x1b),
	
	/**
	 * 维修工接单成功
	 * */
	LDReceiveOrderSuccess(0x1e);
	
	
	short p_type;
	Protocol(int p_type){
		this.p_type = (short)p_type;
	}
}
