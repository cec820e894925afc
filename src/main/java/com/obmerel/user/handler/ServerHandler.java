/*
 * Routes messages posted to one shared Handler instance to whichever screen is current, using
 * msg.what as the code and arg1 or obj as the payload. getInstance creates the instance on first
 * use and afterwards points the static mBaseActivity at the caller. setBaseActivity also keeps
 * static references to the order, map, pay and notification screens, so some messages still reach
 * them when they are not in front. Most cases act only if mBaseActivity has the expected type, and
 * otherwise drop the message. ldquerenOrder handles the order-confirmation push and moves the
 * confirmed order into OrderActivity's shared state.
 */
package com.obmerel.user.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obmerel.user.balance.bike.AntecedentMoneyActivity;
import com.obmerel.user.balance.bike.RushOfMoneyActivity;
import com.obmerel.user.balance.bike.TakePhotoBikeActivity;
import com.obmerel.user.balance.bike.TakekWhPhotoActivity;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.left.MainMenuFragment;
import com.obmerel.user.left.OrderManagerActivity;
import com.obmerel.user.left.SettingActivity;
import com.obmerel.user.left.UserMessageActivity;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.NotificationWorkerActivity;
import com.obmerel.user.mainview.OrderActivity;
import com.obmerel.user.mainview.PayActivity;
import com.obmerel.user.mainview.WorkMessageActivity;
import com.obmerel.user.mainview.XXInfoPayActivity;
import com.obmerel.user.server.CommService;
import com.obmerel.user.start.LoginActivity;
import com.obmerel.user.start.UserProtocolActivity;
import com.obmerel.user.start.WelcomeActivity;
import com.obmerel.user.util.Utils;

public class ServerHandler extends Handler {
	/**
	 * Created once by getInstance, which is synchronized, so concurrent first calls cannot build
	 * two instances.
	 */
	private static ServerHandler mHandler;
	/*
	 * 返回结果
	 */
	public static final short RESULT_FAIL = 0;
	public static final short RESULT_SUCCESS = 1;
	/**
	 * RESULT_SUCCESS and UPDATE_MESSAGE_KEY share the value 1 and handleMessage only has a case
	 * for UPDATE_MESSAGE_KEY; a new code must avoid every value already used as a case label,
	 * including the bare 20, 30, 31 and 50, because duplicate labels do not compile.
	 */
	public static final short UPDATE_MESSAGE_KEY = 1;
	public static final short FLASH_WAIT_THREAD = 2;
	public static final short DOWNLOAD_SIGN = 3;
	public static final short APK_RES = 4;
	public static final short APK_PROESS = 5;
	public static final short SOCKET_CONNECT = 6;
	public static final short USER_VERIFY = 7;
	public static final short WORK_LIST = 8;
	public static final short TIMER_TASK = 9;
	public static final short USER_POR_UPDATE = 11;
	public static final short USER_QUEREN_UPDATE = 35;//用户确认接单推送信息更新
	public static final short UPLOAD_HEAD_RES = 12;
	public static final short UPLOAD_HEAD = 13;
	public static final short USER_REFRESH_UPDATE=23;
	public static final short ROB_ORDER = 14;
	public static final short RECEIVE_LOCATION = 15;
	public static final short CAPACITY_SEND_ORDERS = 16;
	public static final short SELECTWORKERSUCC=17;
	public static final short SELECTWORKER_COMM_ERROR = 18;
	public static final short WORKER_OFFLINE_ERROR = 19;
	public static final short UPLOAD_BIKE_RES = 24;
	public static final short UPLOAD_BIKE_DIAN = 25;
	public static final short USER_CREATEORDER_RES = 21;
	public static final short ALI_PAY = 26;
	public static final short ANTECEDENT_ALI_PAY = 27;
	public static final short RUSHMONEY_WX = 28;
	public static final short xxinfo_ALI_PAY = 34;
	public static final short SEARCH_WORK_LIST=29;
	public static final short ANTECEDENT_REFRESHVIP=46;
	/**
	 * These static references outlive screen switches; setBaseActivity sets and clears them, and
	 * getInstance never touches them.
	 */
	public static OrderActivity mOrderActivity;
	public static MapActivity mMapActivity;
	public static PayActivity mpayActivity;
	public static NotificationWorkerActivity mnotifiActivity;
	public static BaseActivity mBaseActivity;
	private ServerHandler(BaseActivity mActivity) {
		mBaseActivity = mActivity;
	}

	/**
	 * Besides the current screen, it records the screen by type and clears one other reference.
	 * OrderActivity clears the notification screen and MapActivity clears the order screen.
	 * NotificationWorkerActivity and any unlisted type clear the pay screen, while PayActivity
	 * clears nothing.
	 */
	public void setBaseActivity(BaseActivity mActivity) {
		mBaseActivity = mActivity;
		if (mActivity instanceof OrderActivity) {
			mOrderActivity = (OrderActivity) mActivity;
			mnotifiActivity = null;
		} else if (mActivity instanceof MapActivity) {
			mMapActivity = (MapActivity) mActivity;
			mOrderActivity = null;
		} else if (mActivity instanceof PayActivity) {
			mpayActivity = (PayActivity) mActivity;
		} else if (mActivity instanceof NotificationWorkerActivity) {
			mnotifiActivity = (NotificationWorkerActivity) mActivity;
			mpayActivity = null;
		} else
			mpayActivity = null;
	}

	/**
	 * Later calls retarget mBaseActivity to the caller, except that a UserProtocolActivity is
	 * ignored so messages keep going to the screen behind it.
	 */
	public static synchronized ServerHandler getInstance(BaseActivity mActivity) {
		if (mHandler == null) {
			mHandler = new ServerHandler(mActivity);
		} else if (!(mActivity instanceof UserProtocolActivity))
			mBaseActivity = mActivity;
		return mHandler;
	}
	public void ldquerenOrder(OrderDataBean mOrder) {
		// Ignores the push when there is no order, no worker bean, or a worker id of 0.
		if(null==mOrder||null==mOrder.getmWorkBean()||mOrder.getmWorkBean().getmWorkID()==0){
			return;
		}
    	// If the order screen is in front and showing this order id, it clears the map's local
    	// order, marks the shared order state 1 and refreshes in place.
    	if (mBaseActivity instanceof OrderActivity) {
    		if (mOrder.getmOrderIdInt() == OrderActivity.mOrder
					.getmOrderIdInt()){
    			MapActivity.clearLocalOrder();
    			OrderActivity.mOrder.setmOrderStateInt(1);
    			((OrderActivity)mBaseActivity).updateOrderMessage(mOrder, true);
    		}
		} else if (mOrderActivity != null) {
			// If an order screen exists behind the current one, the same order is marked state 1,
			// the flag is set for OrderActivity to refresh when entered, and the current screen is
			// finished.
			if (mOrder.getmOrderIdInt() == OrderActivity.mOrder
					.getmOrderIdInt()){
				MapActivity.clearLocalOrder();
				OrderActivity.mOrder.setmOrderStateInt(1);
				OrderActivity.needentryorderacandupdatemessage=true;
				mBaseActivity.finish();
			}
		}else if (mOrderActivity == null) {
			// With no order screen, the incoming order is marked state 1. The map screen in front
			// opens OrderActivity with this order, while a map screen behind only stores the order
			// and the flag.
			mOrder.setmOrderStateInt(1);
			MapActivity.clearLocalOrder();
			if (mBaseActivity instanceof MapActivity) {
				OrderActivity.mOrder = mOrder;
				OrderActivity.needentryorderacandupdatemessage=true;
				mBaseActivity.startActivity(new Intent(mBaseActivity,
						OrderActivity.class));
			} else if (mMapActivity != null) {
				OrderActivity.mOrder = mOrder;
				OrderActivity.needentryorderacandupdatemessage=true;
			}
		}
    }
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case RESULT_FAIL:{
			// Code 0 lets the welcome or login screen move on; an arg1 of 1 also shows a toast
			// saying the communication server connected.
			if (mBaseActivity instanceof WelcomeActivity) {
				((WelcomeActivity) mBaseActivity).goActivity();
			} else if (mBaseActivity instanceof LoginActivity) {
				((LoginActivity) mBaseActivity).goMainActivity();
			}
			if (msg.arg1 == 1) {
				Utils.showToast("通信服务器连接成功");
				boolean isMapActivity = mBaseActivity instanceof MapActivity;
			} else {
				boolean isMapActivity = mBaseActivity instanceof MapActivity;
			}

			break;

		}
		case UPDATE_MESSAGE_KEY:{
			// The welcome screen fetches its sign, and the settings screen compares versions.
			if(mBaseActivity instanceof WelcomeActivity){
				mBaseActivity.getSign();
			}else if (mBaseActivity instanceof SettingActivity) {
				((SettingActivity) mBaseActivity).compareVersion();
			}
			break;
		}
		case FLASH_WAIT_THREAD:{
			if(mBaseActivity instanceof WelcomeActivity){
				((WelcomeActivity) mBaseActivity).goActivity();
			}
		}
		case APK_RES:{
			if (mBaseActivity instanceof MapActivity) {
				((MapActivity) mBaseActivity).updateResult();
			} else if (mBaseActivity instanceof SettingActivity) {
					((SettingActivity) mBaseActivity).updateResult();
			}
			break;
		}
		case DOWNLOAD_SIGN:{
			if(mBaseActivity instanceof WelcomeActivity){
				((WelcomeActivity) mBaseActivity).toChange();
			}
			break;
		}
		case APK_PROESS:{
			if (mBaseActivity instanceof MapActivity) {
				((MapActivity) mBaseActivity).updateProess();
			} else if (mBaseActivity instanceof SettingActivity) {
				((SettingActivity) mBaseActivity).updateProess();
			}
			break;
		}
		case SOCKET_CONNECT:{
			if (mBaseActivity instanceof MapActivity) {
				if (msg.arg1 == 1) {
					boolean isUserVerify = CommService.isUserVerify;
				}
			}
			break;
		}
		case USER_VERIFY:{
			if (mBaseActivity instanceof MapActivity) {
				if (msg.arg1 == 1) {
					boolean isUserVerify = CommService.isUserVerify;
				}
			}
			break;
		}
		case WORK_LIST:{
			if (mBaseActivity instanceof MapActivity) {
				((MapActivity)mBaseActivity).toLoadNearbyWork();
			}
			break;
		}
		case TIMER_TASK:{
			if (mBaseActivity instanceof OrderActivity) {
				((OrderActivity) mBaseActivity).setTimer();
			}
			break;
		}
		case USER_POR_UPDATE:{
			// The order-progress push refreshes the front screen when it is the order, pay or
			// order-manager screen; the order screen gets false as its second argument, unlike the
			// confirmation path.
			if (mBaseActivity instanceof OrderActivity) {
				((OrderActivity) mBaseActivity).updateOrderMessage(
						(OrderDataBean) msg.obj, false);
			}else if (mBaseActivity instanceof PayActivity) {
				((PayActivity) mBaseActivity).updateOrderMessage(
						(OrderDataBean) msg.obj);
			}
			if (mBaseActivity instanceof OrderManagerActivity) {
				((OrderManagerActivity) mBaseActivity).updateOrderMessage(
						(OrderDataBean) msg.obj);
			}
			// An order screen behind the front one is flagged so it refreshes its message later.
			if (mOrderActivity != null) {
				OrderActivity.needupdatemessage = true;
			}
			break;
		}
		case USER_QUEREN_UPDATE:{
			ldquerenOrder((OrderDataBean) msg.obj);
			break;
		}
		case UPLOAD_HEAD:{
			if(mBaseActivity instanceof UserMessageActivity){
				// arg1 of 1 means the upload succeeded and any other value means it failed; the
				// two bike upload cases below use the same rule.
				if(msg.arg1 == 1){
					((UserMessageActivity)mBaseActivity).upLoadRes(true);
				}else
					((UserMessageActivity)mBaseActivity).upLoadRes(false);
			}
			break;
		}
		case ROB_ORDER:{
			// The order is delivered to the first match in this order: order screen in front,
			// notification screen in front, stored notification screen, stored order screen, and
			// lastly the stored map screen.
			if(mBaseActivity instanceof OrderActivity)
				((OrderActivity)mBaseActivity).robOrderByCommSrv((OrderDataBean)msg.obj);
			else if(mBaseActivity instanceof NotificationWorkerActivity)
				((NotificationWorkerActivity)mBaseActivity).robOrderByCommSrv((OrderDataBean)msg.obj);
			else if(mnotifiActivity!=null)
				mnotifiActivity.robOrderByCommSrv((OrderDataBean)msg.obj);
			else if(mOrderActivity!=null)
				mOrderActivity.robOrderByCommSrv((OrderDataBean)msg.obj);
			else 
				mMapActivity.robOrderByCommSrv((OrderDataBean)msg.obj);
			break;
		}
		case SELECTWORKERSUCC:{
			// Uses the stored order screen, so the success reaches it even when another screen is
			// in front.
			if(null!=mOrderActivity){
				mOrderActivity.selectWokerSuccess();
			}
			break;
		}
		case WORKER_OFFLINE_ERROR:{
			// The toast tells the user the worker is offline and to phone the worker directly; it
			// shows whatever screen is current.
			Utils.showLongToast("师傅不在线，请您直接拨打师傅电话联系");
			break;
		}
		case 20:{
			if(mBaseActivity instanceof WelcomeActivity){
				((WelcomeActivity) mBaseActivity).goActivity();
			}
			break;
		}
		case RECEIVE_LOCATION:{
			if(mBaseActivity instanceof OrderActivity)
				((OrderActivity)mBaseActivity).receiveLocation((OrderDataBean)msg.obj);
			break;
		}
		case SELECTWORKER_COMM_ERROR:{
			if(mBaseActivity instanceof OrderActivity)
				((OrderActivity)mBaseActivity).selectWokerCommError(msg.arg1);
			break;
		}
		case USER_REFRESH_UPDATE:{
			if(mBaseActivity instanceof OrderActivity)
				((OrderActivity)mBaseActivity).updateOrderMessage(null, false);
			break;
		}
		case UPLOAD_BIKE_DIAN:{
			if(mBaseActivity instanceof TakekWhPhotoActivity){
				if(msg.arg1 == 1){
					((TakekWhPhotoActivity)mBaseActivity).upLoadRes(true);
				}else
					((TakekWhPhotoActivity)mBaseActivity).upLoadRes(false);
			}
			break;
		}
		case UPLOAD_BIKE_RES:{
			if(mBaseActivity instanceof TakePhotoBikeActivity){
				if(msg.arg1 == 1){
					((TakePhotoBikeActivity)mBaseActivity).upLoadRes(true);
				}else
					((TakePhotoBikeActivity)mBaseActivity).upLoadRes(false);
			}
			break;
		}
		case USER_CREATEORDER_RES:{
			// Only an arg1 of -5 is acted on, and only on the order screen; other results are
			// dropped.
			if(msg.arg1==-5)
				if(mBaseActivity instanceof OrderActivity){
					((OrderActivity)mBaseActivity).noPersonError(msg.arg1);
			}
			break;
		}
		case ALI_PAY:{
			if(mBaseActivity instanceof RushOfMoneyActivity){
				((RushOfMoneyActivity)mBaseActivity).upLoadRes();
			}
			break;
		}
		case RUSHMONEY_WX:{
			if(mBaseActivity instanceof RushOfMoneyActivity){
				((RushOfMoneyActivity)mBaseActivity).toReturn();
			}
			break;
		}
		case xxinfo_ALI_PAY:{
			if(mBaseActivity instanceof XXInfoPayActivity){
				((XXInfoPayActivity)mBaseActivity).upLoadRes();
			}
			break;
		}
		case ANTECEDENT_ALI_PAY:{
			if(mBaseActivity instanceof AntecedentMoneyActivity){
				((AntecedentMoneyActivity)mBaseActivity).upLoadRes();
			}
			break;
		}		
		case ANTECEDENT_REFRESHVIP:{
			// VIP status is refreshed on both the stored map screen and the menu fragment, each
			// only if it exists.
			if(null!=mMapActivity){
				mMapActivity.refreshVip();
			}
			if(MainMenuFragment.getInstance()!=null){
				MainMenuFragment.getInstance().refreshVip();
			}
			break;
		}
		case SEARCH_WORK_LIST:{
			if (mBaseActivity instanceof MapActivity) {
				MapActivity mapacty=(MapActivity)mBaseActivity;
				// Tab 1 (the worker list) reloads the work list fragment; the map tab opens the latest prices.
				if(mapacty.currentCheckedId ==1){
					if(mapacty.mWorkListFragment!=null){
						mapacty.mWorkListFragment.toLoadRefreshWork();
					}
				}else{
					((MapActivity) mBaseActivity).toLoadRefreshLatestPrice();
				}
			}
			break;
		}
		case 50: {
			boolean isWorkMessageActivity = mBaseActivity instanceof WorkMessageActivity;
			break;
		}	
		case 30:{
			if (msg.arg1 != 1 && msg.arg1 == 0) {
				((WelcomeActivity)mBaseActivity).getSign();
			}
			break;
		}
		case 31:{
			((WelcomeActivity)mBaseActivity).toChange();
			break;
		}
		default:
			break;
		}
	}
}
