/*
 * Builds the byte frames the client sends to the server. Every frame except the heartbeat starts
 * with a 26-byte header: a 2-byte message type, the sender uid, longitude and latitude as 8-byte
 * doubles, and a 4-byte recipient uid. All header values are written little-endian through the
 * shared SocketUtils instance, and a text payload of alternating key and value lines follows the
 * header. Order builders format their payload from an OrderDataBean and pass it to the private
 * Order helper, while the other builders write the header inline.
 */
package com.obmerel.user.server;

import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.Utils;

public class ProtocolFactory {

	/**
	 * Shared converter. Every byte layout in this class depends on its little-endian order, and
	 * the matching ByteTo* methods in SocketUtils decode these layouts.
	 */
	private static SocketUtils socketUtils = SocketUtils.getInstantiation();

	//uid ，lon,lat,token;
	public static byte[] createToken(int selfuid,double longitude,double latitude,String token) {
		// Newlines are stripped from the token because the payload is split line by line, and a
		// newline inside a value would shift every later key/value pair. The client version
		// follows key r.
		String str = String.format("t\n%s\nr\n%s\n", token.replace("\n", ""), Utils.getVersion());
		int l = str.getBytes().length;
		// The size is the 26-byte header plus the payload length in bytes of the default charset,
		// not in characters, so multibyte text still fits.
		byte[] b = new byte[26+ l];
		System.arraycopy(socketUtils.ShortToByte(Protocol.Token.p_type), 0, b, 0,
				2);
		System.arraycopy(socketUtils.IntToByte(selfuid), 0, b, 2, 4);
		System.arraycopy(socketUtils.DoubleToByte(longitude), 0, b, 6, 8);
		System.arraycopy(socketUtils.DoubleToByte(latitude), 0, b, 14, 8);
		// This message has no recipient, so the recipient slot is zero.
		System.arraycopy(socketUtils.IntToByte(0), 0, b, 22, 4);
		System.arraycopy(str.getBytes(), 0, b, 26, l);
		return b;
	}

	//uid ，lon,lat
	public static byte[] createCoords(int selfuid,double longitude,double latitude) {
		// Header-only frame with a zero recipient. For example, uid 7 puts 07 00 00 00 at offsets
		// 2 to 5.
		byte[] b = new byte[26];
		System.arraycopy(socketUtils.ShortToByte(Protocol.Coords.p_type), 0, b, 0,
				2);
		System.arraycopy(socketUtils.IntToByte(selfuid), 0, b, 2, 4);
		System.arraycopy(socketUtils.DoubleToByte(longitude), 0, b, 6, 8);
		System.arraycopy(socketUtils.DoubleToByte(latitude), 0, b, 14, 8);
		System.arraycopy(socketUtils.IntToByte(0), 0, b, 22, 4);
		return b;
	}

	public static byte[] successOrder(int selfuid,double longitude,double latitude,int recvuid,String orderId) {
		// The order id follows key a and a NUL character rather than a newline.
		String str = String.format("a\0%s\n", orderId);
		int l = str.getBytes().length;
		byte[] b = new byte[26 + l];
		// The type comes from the literal 12 instead of a Protocol constant.
		System.arraycopy(socketUtils.ShortToByte((short)12), 0, b, 0, 2);
		System.arraycopy(socketUtils.IntToByte(selfuid), 0, b, 2, 4);
		System.arraycopy(socketUtils.DoubleToByte(longitude), 0, b, 6, 8);
		System.arraycopy(socketUtils.DoubleToByte(latitude), 0, b, 14, 8);
		System.arraycopy(socketUtils.IntToByte(recvuid), 0, b, 22, 4);
		// b.length-26 equals l, so the whole encoded payload is copied.
		System.arraycopy(str.getBytes(), 0, b, 26, b.length-26);
		return b;
	}

	public static byte[] selectOrderWoker(int selfuid,double longitude,double latitude,int recvuid,OrderDataBean order) {
		String str = String.format("a\n%s\n",order.getmOrderId());
		byte[] b = str.getBytes();
		// The payload carries only the order id under key a.
		return Order(Protocol.SelectOrderWorker.p_type, selfuid, longitude, latitude, recvuid, b);
	}

	public static byte[] createPlaceAnOrder(int selfuid, double longitude, double latitude,int recvuid,OrderDataBean order) {
		String subsstr;
		// Subscribe type 2 sends the subscribe time string in the s field. Any other type sends
		// the type number itself, so type 1 becomes "1".
		if(order.getSubscribetype()==2){
			subsstr= order.getSubscribetime();
		}else{
			subsstr= String.valueOf(order.getSubscribetype());
		}
		// Free-text fields have their newlines removed and pass through Utils.getsafesubstr with
		// bounds 0 and 250. The server count has newlines removed but is not clipped. Price and
		// order id are inserted as they are, and the o field carries the share string for
		// FinalNameString.Invit_company.
		String str = String.format("b\n%s\nc\n%s\nw\n%s\ns\n%s\nf\n%s\nd\n%s\na\n%s\no\n%s\n",
				Utils.getsafesubstr(order.getmOrderContent().replace("\n", ""), 0, 250),
				Utils.getsafesubstr(order.getmOrderAddress().replace("\n", ""), 0, 250),
				order.getmOrderServerNum().replace("\n", ""),
				subsstr,
				 order.getmOrderPrice(),
				Utils.getsafesubstr(order.getmPriceDetail().replace("\n", ""), 0, 250),
				order.getmOrderId(),
				Utils.getShareString(FinalNameString.Invit_company));
		byte[] b = str.getBytes();
		
		short protocoltype = Protocol.PlaceAnOrder.p_type;
		// A buy order (flag 1) keeps the same payload but is sent under the PlaceBuyorder type.
		if(order.getmIsBuyOrder()==1){
			protocoltype = Protocol.PlaceBuyorder.p_type;
		}
		return Order(protocoltype, selfuid, longitude, latitude, recvuid, b);
	}

	public static byte[] changeOrderPrice(int selfuid, double longitude, double latitude,int recvuid,OrderDataBean order) {
		String subsstr;
		if(order.getSubscribetype()==2){
			subsstr= order.getSubscribetime();
		}else{
			subsstr= String.valueOf(order.getSubscribetype());
		}
		// The payload is the same as in createPlaceAnOrder, o field included; only the message
		// type differs.
		String str = String.format("b\n%s\nc\n%s\nw\n%s\ns\n%s\nf\n%s\nd\n%s\na\n%s\no\n%s\n",
				Utils.getsafesubstr(order.getmOrderContent().replace("\n", ""), 0, 250),
				Utils.getsafesubstr(order.getmOrderAddress().replace("\n", ""), 0, 250),
				order.getmOrderServerNum().replace("\n", ""),
				subsstr,
				 order.getmOrderPrice(),
				Utils.getsafesubstr(order.getmPriceDetail().replace("\n", ""), 0, 250),
				order.getmOrderId(),
				Utils.getShareString(FinalNameString.Invit_company));
		byte[] b = str.getBytes();
		return Order(Protocol.AddShiOrderPrice.p_type, selfuid, longitude, latitude, recvuid, b);
	}
	public static byte[] cancelPlaceAnOrder(int selfuid,double longitude,double latitude,int recvuid,OrderDataBean order) {
		// The order id under key a is the whole payload.
		String str = String.format("a\n%s\n",order.getmOrderId());
		byte[] b = str.getBytes();
		return Order(Protocol.CancelCallingOrder.p_type, selfuid, longitude, latitude, recvuid, b);
	}
	public static byte[] oneceCreatePlaceAnOrder(int selfuid,double longitude,double latitude,int recvuid,OrderDataBean order) {
		String subsstr;
		if(order.getSubscribetype()==2){
			subsstr= order.getSubscribetime();
		}else{
			subsstr= String.valueOf(order.getSubscribetype());
		}
		// These are the same fields as createPlaceAnOrder without the trailing o share-string
		// pair.
		String str = String.format("b\n%s\nc\n%s\nw\n%s\ns\n%s\nf\n%s\nd\n%s\na\n%s\n",
				Utils.getsafesubstr(order.getmOrderContent().replace("\n", ""), 0, 250),
				Utils.getsafesubstr(order.getmOrderAddress().replace("\n", ""), 0, 250),
				order.getmOrderServerNum().replace("\n", ""),
				subsstr,
				 order.getmOrderPrice(),
				Utils.getsafesubstr(order.getmPriceDetail().replace("\n", ""), 0, 250),
				order.getmOrderId());
		byte[] b = str.getBytes();
		return Order(Protocol.OnceCreateOrder.p_type, selfuid, longitude, latitude, recvuid,b);
	}

	
	/**
	 * Frames any payload that is already encoded to bytes. For example, the 5-byte payload
	 * "a\n42\n" yields a 31-byte frame with the payload starting at offset 26.
	 */
	private static byte[] Order(short protocolType,int selfuid,double longitude,double latitude,int recvuid,byte[] payload){
		byte[] b = new byte[26+payload.length];
		System.arraycopy(socketUtils.ShortToByte(protocolType), 0, b, 0, 2);
		System.arraycopy(socketUtils.IntToByte(selfuid), 0, b, 2, 4);
		System.arraycopy(socketUtils.DoubleToByte(longitude), 0, b, 6, 8);
		System.arraycopy(socketUtils.DoubleToByte(latitude), 0, b, 14, 8);
		System.arraycopy(socketUtils.IntToByte(recvuid), 0, b, 22, 4);
		System.arraycopy(payload, 0, b, 26, payload.length);
		return b;
	}
	
	/**
	 * The heartbeat frame is only the 2-byte type, with no uid, coordinates or payload.
	 */
	public static byte[] createHeat() {
		byte[] b = new byte[2];
		System.arraycopy(socketUtils.ShortToByte(Protocol.UserHeat.p_type), 0, b, 0,
				2);
		return b;
	}
	public static byte[] SearchWorks(int uid,double lon,double lat,String key){
		// The search key follows key k. The recipient slot is zero.
		String str = String.format("k\n%s\n", key);
		int l = str.getBytes().length;
		byte[] b = new byte[26+l];
		System.arraycopy(socketUtils.ShortToByte(Protocol.SearchWorker.p_type), 0, b, 0,
				2);
		System.arraycopy(socketUtils.IntToByte(uid), 0, b, 2, 4);
		System.arraycopy(socketUtils.DoubleToByte(lon), 0, b, 6, 8);
		System.arraycopy(socketUtils.DoubleToByte(lat), 0, b, 14, 8);
		System.arraycopy(socketUtils.IntToByte(0), 0, b, 22, 4);
		System.arraycopy(str.getBytes(), 0, b, 26, b.length-26);
		return b;
	}
	
	
	public static byte[] createUserVerify(int uid,double longitude,double latitude,int recveid,String callver) {
		// The callver string is the whole payload, with no key line before it, unlike the other
		// builders.
		byte[] jsonBytes = callver.getBytes();
		byte[] b = new byte[26+jsonBytes.length];

		System.arraycopy(socketUtils.ShortToByte(Protocol.UserVerify.p_type), 0, b, 0, 2);
		System.arraycopy(socketUtils.IntToByte(uid), 0, b, 2, 4);
		System.arraycopy(socketUtils.DoubleToByte(longitude), 0, b, 6, 8);
		System.arraycopy(socketUtils.DoubleToByte(latitude), 0, b, 14, 8);
		System.arraycopy(socketUtils.IntToByte(0), 0, b, 22, 4);
		System.arraycopy(jsonBytes, 0, b, 26, jsonBytes.length);
		return b;
	}
	
	public static byte[] createWorkList(int uid,double longitude,double latitude) {
		// The payload carries only the client version under key r.
		String str = String.format("r\n%s\n", Utils.getVersion());
		int l = str.getBytes().length;
		byte[] b = new byte[26+l];
		System.arraycopy(socketUtils.ShortToByte(Protocol.WorkList.p_type), 0, b, 0,
				2);
		System.arraycopy(socketUtils.IntToByte(uid), 0, b, 2, 4);
		System.arraycopy(socketUtils.DoubleToByte(longitude), 0, b, 6, 8);
		System.arraycopy(socketUtils.DoubleToByte(latitude), 0, b, 14, 8);
		System.arraycopy(socketUtils.IntToByte(0), 0, b, 22, 4);
		System.arraycopy(str.getBytes(), 0, b, 26, l);
		return b;
	}
	
	public static byte[] createUserExit(int selfuid,double longitude,double latitude) {
		// Header-only frame with a zero recipient, laid out like createCoords but under the
		// UserExit type.
		byte[] b = new byte[26];
		System.arraycopy(socketUtils.ShortToByte(Protocol.UserExit.p_type), 0, b, 0,
				2);
		System.arraycopy(socketUtils.IntToByte(selfuid), 0, b, 2, 4);
		System.arraycopy(socketUtils.DoubleToByte(longitude), 0, b, 6, 8);
		System.arraycopy(socketUtils.DoubleToByte(latitude), 0, b, 14, 8);
		System.arraycopy(socketUtils.IntToByte(0), 0, b, 22, 4);
		return b;
	}
	public static byte[] workPortUpdate(int userid,double longitude,double latitude,int workid,String orderid) {
		// The worker id goes in the recipient slot, and the order id goes in the payload under key
		// a.
		String str = String.format("a\n%s\n", orderid);
		int l = str.getBytes().length;
		byte[] b = new byte[26+l];
		System.arraycopy(socketUtils.ShortToByte(Protocol.WorkPortUpdate.p_type), 0, b, 0,
				2);
		System.arraycopy(socketUtils.IntToByte(userid), 0, b, 2, 4);
		System.arraycopy(socketUtils.DoubleToByte(longitude), 0, b, 6, 8);
		System.arraycopy(socketUtils.DoubleToByte(latitude), 0, b, 14, 8);
		System.arraycopy(socketUtils.IntToByte(workid), 0, b, 22, 4);
		System.arraycopy(str.getBytes(), 0, b, 26, l);
		return b;
	}
	public static byte[] notifyaftersales(int userid,double longitude,double latitude,int workid,String orderid,String aftersate) {
		// The after-sales text, with newlines stripped, goes under key h and the order id under
		// key a. The worker id is the recipient.
		String str = String.format("h\n%s\na\n%s\n", aftersate.replace("\n", ""),orderid);
		int l = str.getBytes().length;
		byte[] b = new byte[26+l];
		System.arraycopy(socketUtils.ShortToByte(Protocol.AftersalesToWorker.p_type), 0, b, 0,
				2);
		System.arraycopy(socketUtils.IntToByte(userid), 0, b, 2, 4);
		System.arraycopy(socketUtils.DoubleToByte(longitude), 0, b, 6, 8);
		System.arraycopy(socketUtils.DoubleToByte(latitude), 0, b, 14, 8);
		System.arraycopy(socketUtils.IntToByte(workid), 0, b, 22, 4);
		System.arraycopy(str.getBytes(), 0, b, 26, l);
		return b;
	}
	
}
