/*
 * Keeps one TCP connection from the user app to the server at HttpUnited's address and port. It
 * sends request frames built by ProtocolFactory and turns server frames into ServerHandler
 * messages. A bound client gets a SockBinder, registers its handler with addHandler, then calls
 * connectSock; that opens the socket on the executor, starts ServiceListenerThread and sends the
 * login request. Outgoing frames go through sendRequest, and the listener thread splits incoming
 * bytes into frames ended by "\r\r" and dispatches each by type. The public static flags hold the
 * connection state for the whole process, and closeSock resets all three.
 */
package com.obmerel.user.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.bean.PersonBean;
import com.obmerel.user.handler.ServerHandler;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.WorkListFragment;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.ThreadFactoryUtil;
import com.obmerel.user.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 功能描述：通信服务
 */
public class CommService extends Service {

	/**
	 * Byte 4 of a nearby or search list reply must equal this before any worker records are
	 * parsed.
	 */
	private final static int WORK_LIST_TYPE = 0x6e;// 附近工人列表
	/**
	 * A frame whose byte 0 equals this answers one of our requests, and byte 1 then names the
	 * protocol it answers.
	 */
	private final static int RETURN_TYPE = 0x70;// 返回结果
	/**
	 * Key byte that must precede a result value; getRes and getResValue ignore byte 3 unless byte
	 * 2 equals this.
	 */
	private final static int RESULT_TYPE = 0x72;
	/**
	 * True from the start of connectSock until its background task finishes, whatever the outcome.
	 */
	public static boolean isConnecting = false;// 连接状态
	public static boolean isConnected = false;// 连接状态
	/**
	 * Set when the server accepts the login; cleared by closeSock or by a refused login.
	 */
	public static boolean isUserVerify = false;

	private Socket mClientSock;
	private OutputStream mSockOut = null;
	private InputStream mSockIn = null;
	private ServiceListenerThread listenerThread;
	private Executor mExecutorService = null;
	private ServerHandler mHandler;
	private SocketUtils socketUtils;
	/**
	 * Counts connectSock calls; an accepted login posts message 23 only when this is above 1.
	 */
	public int connectCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		mExecutorService = ThreadFactoryUtil.getExecutorService();
		socketUtils = SocketUtils.getInstantiation();
	}

	@Override
	public IBinder onBind(Intent intent) {
		ILog.d("CommService", "onBind");
		return new SockBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		ILog.d("CommService", "onUnbind");
		if (CommService.isConnected) {// 已连接
			try {
				closeSock();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setHandler(ServerHandler handler) {
		mHandler = handler;
	}

	/**
	 * Connects synchronously, so it runs on the executor; on a connect error it returns false and
	 * leaves the streams unset. With no server address configured it ends the whole process.
	 */
	private boolean createSock() {

		boolean rt = false;
		mClientSock = new Socket();
		if (HttpUnited.SERVER_IP_NUMBER.length() == 0) {

			ILog.e("createSock", "no SERVER_IP_NUMBER");
			System.exit(0);

		}
		SocketAddress address = new InetSocketAddress(
				HttpUnited.SERVER_IP_NUMBER, HttpUnited.PORT);

		try {
			mClientSock.connect(address);
			mSockOut = mClientSock.getOutputStream();
			mSockIn = mClientSock.getInputStream();
			rt = true;
		} catch (SocketException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}

		return rt;
	}

	/**
	 * Closes input, output and socket in that order, skipping null ones; if a close throws, the
	 * later closes and flag resets do not run. Clearing isConnected makes the listener loop stop
	 * at its next check.
	 */
	protected void closeSock() throws IOException {
		if (mSockIn != null) {
			mSockIn.close();
		}
		if (mSockOut != null) {
			mSockOut.close();
		}
		if (mClientSock != null) {
			mClientSock.close();
		}
		isConnecting = false;
		isConnected = false;
		isUserVerify = false;
	}

	/**
	 * Unless connected with an open output side, the frame is only logged and dropped. Otherwise
	 * it is written on the executor, and a failed write closes the socket and posts what 0, arg1
	 * 2.
	 */
	private void sendRequest(final byte[] bytes) {
		if (isConnected) {
			if (mClientSock != null) {
				if (!mClientSock.isOutputShutdown()) {
					mExecutorService.execute(new Runnable() {

						@Override
						public void run() {
							try {
								ILog.e("sendRequest", "lenght:" + bytes.length);
								mSockOut.write(bytes);
								mSockOut.flush();
							} catch (IOException e) {
								e.printStackTrace();
								try {
									closeSock();
								} catch (Exception ex) {
								}

								mHandler.sendMessage(obtainMessageRes(0, 2));
								ILog.e("sendRequest", "IOException:"
										+ bytes.length);
							}
						}
					});
				} else {
					ILog.e("sendRequest", "Shutdown" + bytes.length);
				}
			} else {
				ILog.e("sendRequest", "ClientSock null" + bytes.length);
			}
		} else {
			ILog.e("sendRequest", "notConnected" + bytes.length);
		}
	}

	private Message obtainMessage(int pro) {
		Message msg;
		if (mHandler != null) {
			msg = mHandler.obtainMessage(pro);
		} else {
			msg = Message.obtain();
			if (msg != null) {
				msg.what = pro;
			}
		}
		return msg;
	}

	/**
	 * Puts the code in what and the result in arg1, the form used for connect results, send
	 * failures and server result codes.
	 */
	private Message obtainMessageRes(int pro, int res) {
		Message msg;
		if (mHandler != null) {
			msg = mHandler.obtainMessage();
		} else {
			msg = Message.obtain();

		}
		msg.what = pro;
		msg.arg1 = res;
		return msg;
	}

	/**
	 * Carries the parsed worker list in obj; a handler-made message already has its target set.
	 */
	private Message obtainMessageWorkList(int pro, List<PersonBean> objs) {
		Message msg;
		if (mHandler != null) {
			msg = mHandler.obtainMessage(pro);
			msg.obj = objs;
		} else {
			msg = Message.obtain();
			if (msg != null) {
				msg.what = pro;
				msg.obj = objs;
			}
		}
		return msg;
	}

	/**
	 * Same as above but carries one parsed order.
	 */
	private Message obtainMessageReceiveOrder(int pro, OrderDataBean objs) {
		Message msg;
		if (mHandler != null) {
			msg = mHandler.obtainMessage(pro);
			msg.obj = objs;
		} else {
			msg = Message.obtain();
			if (msg != null) {
				msg.what = pro;
				msg.obj = objs;
			}
		}
		return msg;
	}

	private String createUserField() {

		String token = Utils.getShareString(FinalNameString.USER_TOKEN_KEY);
		// The stored token goes through Utils.TonStrToStr only when it is non-empty.
		if (Utils.isEmpty(token)) {
			token = "";
		} else {
			token = Utils.TonStrToStr(token);
		}

		String phone = Utils.getShareString(FinalNameString.PHONE_KEY);
		if (Utils.isEmpty(phone)) {
			phone = "";
		}

		// With no token and phone "123" this gives "t\n\np\n123\n".
		return "t\n" + token + "\np\n" + phone + "\n";
	}

	/**
	 * Loops while isConnected, reading into a fixed buffer and passing each complete frame to
	 * processProData. A read error, end of stream or shut input closes the socket and ends the
	 * thread.
	 */
	private class ServiceListenerThread extends Thread {

		private byte[] receiveDatabuf = new byte[2048];
		/**
		 * First holds the bytes of one read, then is replaced by each frame in turn before
		 * processProData reads it.
		 */
		private byte[] receiveData = null;
		private int lenght = 0;
		/** The start of a frame whose "\r\r" end has not been read yet. */
		private String rest = "";

		/**
		 * True only when the key is RESULT_TYPE and the value is exactly 1; every other value,
		 * negative codes included, counts as failure.
		 */
		private boolean getRes(byte p_key, byte p_value) {
			boolean result = false;
			if (RESULT_TYPE == p_key) {
				if (p_value == 1) {
					result = true;
				}

			}
			return result;
		}

		/**
		 * Returns the value byte as a signed int, so byte 0xFA becomes -6; returns -1 when the key
		 * is not RESULT_TYPE.
		 */
		private int getResValue(byte p_key, byte p_value) {
			int result = -1;
			if (RESULT_TYPE == p_key) {
				result = p_value;
			}
			return result;
		}

		/**
		 * Dispatches on byte 1, the request being answered; bytes 2 and 3 hold the result key and
		 * value.
		 */
		private void processProReturnData() {
			int resvs = -1;// 返回结果
			switch (receiveData[1]) {
			case 0x00:
				if (getRes(receiveData[2], receiveData[3])) {// 地址上传成功
					// If the map screen's isLanding flag is set and no login has been accepted
					// yet, this sends UserVerify again with the map's stored coordinates.
					if (MapActivity.isLanding) {// 已经在登录的情况下
						if (!isUserVerify) {
							MapActivity.mIService.UserVerify(
									MapActivity.mUserMoveLon,
									MapActivity.mUserMoveLat);

						}
					}

				}
				break;
			case 0x06:// 登录
				if (getRes(receiveData[2], receiveData[3])) {
					isUserVerify = true;
					// Message 23 is posted only after a second or later connectSock call.
					if (CommService.this.connectCount > 1) {
						CommService.this.mHandler.sendEmptyMessage(23);
					}

				} else {
					// A refused login calls Utils.clearMessage, exits the application and then
					// ends the process.
					Utils.clearMessage();
					isUserVerify = false;
					// 强制退出应用
					BaseActivity.mApplication.exit();
					System.exit(0);
				}
				break;
			case 0x12:// 选择工人
				resvs = getResValue(receiveData[2], receiveData[3]);// 获取返回结果
				// Zero and negative results are posted as message 18 with the value in arg1;
				// positive ones are dropped.
				if (resvs <= 0) {
					mHandler.sendMessage(obtainMessageRes(18, resvs));
				}
				break;
			case 0x14:
				resvs = getResValue(receiveData[2], receiveData[3]);// 获取返回结果
				// Only the result -6 is passed on, as message 19.
				if (resvs == -6) {
					mHandler.sendMessage(obtainMessageRes(19, resvs));
				}
				break;
			case 0x08:// 获取附近工人列表
			case 0x1a:// 搜索工人列表
				if (getRes(receiveData[2], receiveData[3])
						&& receiveData[4] == WORK_LIST_TYPE) {
					ArrayList<PersonBean> tmparray = new ArrayList<PersonBean>();
					// The count is a signed byte, so a count byte above 0x7F reads as negative and
					// goes to the empty-list branch.
					int numcount = receiveData[5];
					if (numcount > 0) {
						ILog.d("getWorkList", "num:" + numcount);
						ILog.d("-----data-----", receiveData.toString());

						for (int i = 0; i < numcount; i++) {
							// A record holds a 4-byte uid, 8-byte longitude, 8-byte latitude, a
							// level byte and a comm byte. For i = 1 seek is 28: lon at 32, lat at
							// 40, level at 48 and comm at 49.
							int seek = 6 + i * 22;
							PersonBean rdata = new PersonBean();
							rdata.setPersonUid(socketUtils.ByteToInt(
									receiveData, seek));
							rdata.setLon(socketUtils.ByteToDouble(receiveData,
									seek + 4));
							rdata.setLat(socketUtils.ByteToDouble(receiveData,
									seek + 12));
							rdata.setLevel(receiveData[seek + 20]);
							rdata.setComm(receiveData[seek + 21]);
							ILog.d("PersonBean", rdata.toString());
							tmparray.add(rdata);
						}
						if (receiveData[1] == 0x1a) {
							// 搜索
							WorkListFragment.mSearchWorkLists = tmparray;
							mHandler.sendEmptyMessage(29);
						} else {
							MapActivity.mNearbyWorkLists = tmparray;
							mHandler.sendEmptyMessage(8);
						}

					} else {
						// An empty reply still replaces the stored list with an empty one and
						// posts the same message.
						if (receiveData[1] == 0x1a) {
							// 搜索
							WorkListFragment.mSearchWorkLists = tmparray;
							mHandler.sendEmptyMessage(29);
						} else {
							MapActivity.mNearbyWorkLists = tmparray;
							mHandler.sendEmptyMessage(8);
						}

						ILog.d("getWorkList", "num:" + numcount);
					}
				}

				break;
			case 0x04:// 发单

				resvs = getResValue(receiveData[2], receiveData[3]);// 获取返回结果
				// Negative results are posted as message 21; zero and positive ones are dropped.
				if (resvs < 0) {
					mHandler.sendMessage(obtainMessageRes(21, resvs));
				}
				break;
			default:
				break;
			}

		}

		/**
		 * Replies are recognised by byte 0 alone. Any other frame has its first two bytes read as
		 * a short and compared with the Protocol numbers, and frames that match none are ignored.
		 */
		private void processProData() {
			if (receiveData[0] == RETURN_TYPE) {
				processProReturnData();
			} else if (Protocol.WorkerReportLoc.p_type == socketUtils
					.ByteToShort(receiveData, 0)) {

				// 接收工人上报的位置
				mHandler.sendMessage(obtainMessageReceiveOrder(15, socketUtils
						.ResolveWorkerLocation(receiveData)));
			} else if (Protocol.RobAnOrder.p_type == socketUtils
					.ByteToShort(receiveData, 0)) {
				// Order frames are parsed by SocketUtils.ResolveOrderData and posted as message
				// 14, 11 or 35, depending on type.
				mHandler.sendMessage(obtainMessageReceiveOrder(14, socketUtils
						.ResolveOrderData(receiveData)));

			} else if (Protocol.UserPortUpdate.p_type == socketUtils
					.ByteToShort(receiveData, 0)) {
				ILog.d("USER_POR_UPDATE", "============USER_POR_UPDATE================");
				mHandler.sendMessage(obtainMessageReceiveOrder(11,
						socketUtils.ResolveOrderData(receiveData)));
			} else if (Protocol.LDReceiveOrderSuccess.p_type == socketUtils
					.ByteToShort(receiveData, 0)) {
				ILog.d("USER_POR_UPDATE",
						"============USER_POR_UPDATE================");
				mHandler.sendMessage(obtainMessageReceiveOrder(35,
						socketUtils.ResolveOrderData(receiveData)));
			}

		}

		@Override
		public void run() {

			while (isConnected) {
				if (!mClientSock.isClosed() && mClientSock.isConnected()) {
					if (!mClientSock.isInputShutdown()) {

						// The buffer is cleared before each read so no bytes from an earlier read
						// remain.
						Arrays.fill(receiveDatabuf, (byte) 0);
						lenght = 0;
						try {
							lenght = mSockIn.read(receiveDatabuf);
						} catch (Exception e1) {
							e1.printStackTrace();
							// 连接中断
							try {
								closeSock();
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						}
						// read returns -1 at end of stream, which closes the socket and ends the
						// thread.
						if (lenght <= 0) {
							try {
								closeSock();
							} catch (IOException e) {
								e.printStackTrace();

							}
							break;
						} else if (lenght <= 2048) {
							receiveData = Arrays.copyOf(receiveDatabuf, lenght);
							// 拆包解包
							ILog.d("ServerListenThread", "lenght:" + lenght);
							// ISO-8859-1 maps each byte to one char and back, so binary fields
							// come through the String split unchanged.
							try {
								// Each frame ends with "\r\r"; what follows the last one waits
								// for the next read.
								String recvdata = rest + new String(receiveData, 0,
										receiveData.length, "ISO-8859-1");
								// Only text up to the last "\r\r" is processed now, and the tail
								// is kept in rest. For "AB\r\rCD", end is 4, rest is "CD" and
								// recvdata is "AB\r\r"; with no terminator end is 0 and everything
								// waits in rest.
								int end = recvdata.lastIndexOf("\r\r");
								end = end < 0 ? 0 : end + 2;
								rest = recvdata.substring(end);
								recvdata = recvdata.substring(0, end);
								// Pieces under 4 bytes are skipped because the reply handlers read
								// bytes 0 to 3.
								if (recvdata.length() > 4) {
									String[] prodatas = recvdata.split("\r\r");
									for (String string : prodatas) {
										if (string.length() >= 4) {
											receiveData = string
													.getBytes("ISO-8859-1");
											processProData();
										}
									}
								}

							} catch (Exception e) {
								// A parse error is logged and the loop continues; frames after the
								// failing one in the same read are lost.
								e.printStackTrace();
							}
						} else {
							try {
								closeSock();
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						}
					} else {
						// Shut input closes the socket and ends the thread, like end of stream.
						try {
							closeSock();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					}

				}

			}

		}

	}

	/**
	 * 功能描述：Service与Activity的通信IBinder对象
	 */
	public class SockBinder extends Binder implements IService {

		/**
		 * Set only by UserVerify from the stored user id; every other request sends whatever it
		 * holds, which is 0 before the first UserVerify.
		 */
		private int userId = 0;

		@Override
		public void addHandler(ServerHandler handler) {
			CommService.this.setHandler(handler);
		}

		@Override
		public void connectSock(final double lon, final double lat) {
			isConnecting = true;
			// Counted before the task runs, so a call that finds the socket already open is still
			// counted.
			connectCount = connectCount + 1;
			mExecutorService.execute(new Runnable() {

				@Override
				public void run() {
					// An existing connection is reported as success (message 6, arg1 1) without
					// opening a new socket.
					if (!isConnected) {
						if (createSock()) {// 创建套接字
							isConnected = true;
							// 创建Socket流成功
							listenerThread = new ServiceListenerThread();
							listenerThread.start(); // 启动服务器侦听线程

							try {

								// If this throws, for example on a non-numeric stored user id, the
								// error is swallowed and the success message below is never
								// posted.
								UserVerify(lon, lat);// 登录
								mHandler.sendMessage(obtainMessageRes(6, 1));

								ILog.d("startConnService()", "连接成功");
							} catch (Exception e) {

							}

						} else {// 创建socket套接字失败
							isConnected = false;
							mHandler.sendMessage(obtainMessageRes(6, 0));
							ILog.d("startConnService()", "连接失败");
						}
					} else {
						mHandler.sendMessage(obtainMessageRes(6, 1));
						ILog.d("startConnService()", "已经连接");
					}
					// Cleared on every path, including connect failure.
					isConnecting = false;
				}
			});

		}

		@Override
		public void heartbeat() {
			sendRequest(ProtocolFactory.createHeat());
		}

		@Override
		public void UserVerify(double longitude, double latitude) {

			userId = 0;
			// Integer.valueOf throws NumberFormatException when the stored id is missing or not
			// numeric.
			userId = Integer
					.valueOf(Utils.getShareString(FinalNameString.USER_ID_KEY));

			byte[] key = ProtocolFactory.createUserVerify(userId, longitude,
					latitude, 0, createUserField());
			sendRequest(key);
		}

		@Override
		public void SearchWorkUid(double longitude, double latitude,
				String keytext) {
			byte[] key = ProtocolFactory.SearchWorks(userId, longitude,
					latitude, keytext);
			sendRequest(key);
		}

		@Override
		public void UserExit(byte[] data) {
			sendRequest(data);
		}

		@Override
		public void getWorkList(double longitude, double latitude) {

			byte[] worklist = ProtocolFactory.createWorkList(userId, longitude,
					latitude);
			sendRequest(worklist);
		}

		@Override
		public void CreateOrder(OrderDataBean order) {
			byte[] key = ProtocolFactory.createPlaceAnOrder(userId,
					order.getmOrderLon(), order.getmOrderLat(), 0, order);

			sendRequest(key);
		}

		@Override
		public void ChangePriceUpdate(OrderDataBean order) {
			byte[] key = ProtocolFactory.changeOrderPrice(userId,
					order.getmOrderLon(), order.getmOrderLat(), 0, order);
			sendRequest(key);
		}

		@Override
		public void CancelCallingOrder(OrderDataBean order) {
			byte[] key = ProtocolFactory.cancelPlaceAnOrder(userId,
					order.getmOrderLon(), order.getmOrderLat(), 0, order);
			sendRequest(key);
		}

		@Override
		public void OnceCreateOrder(OrderDataBean order) {

			// Needs order.getmWorkBean() to be set, since the worker id is read from it.
			byte[] key = ProtocolFactory.oneceCreatePlaceAnOrder(userId,
					order.getmOrderLon(), order.getmOrderLat(), order
							.getmWorkBean().getmWorkID(), order);
			sendRequest(key);
		}

		@Override
		public void WorkPortUpdate(double longitude, double latitude,
				String wuid, String orderid) {

			// Integer.valueOf throws NumberFormatException if wuid is not numeric.
			byte[] key = ProtocolFactory.workPortUpdate(userId, longitude,
					latitude, Integer.valueOf(wuid), orderid);
			sendRequest(key);
		}

		@Override
		public void notifyWorkerAftersales(double longitude, double latitude,
				String wuid, String orderid, String aftersate) {
			byte[] key = ProtocolFactory.notifyaftersales(userId, longitude,
					latitude, Integer.valueOf(wuid), orderid, aftersate);
			sendRequest(key);
		}

		@Override
		public void SelectOrderWorker(double longitude, double latitude,
				OrderDataBean orderBean, int workerId) {
			byte[] key = ProtocolFactory.selectOrderWoker(userId, longitude,
					latitude, workerId, orderBean);
			sendRequest(key);
		}

	}
}
