/*
 * Shows one placed order, held in the static mOrder, on a map screen: first while the app calls
 * workers, then as the accepted order moves through its numbered states. While the order waits, a
 * one-second Timer posts message 9 to mHandler as the countdown tick. Workers who grab the order
 * come in through robOrderByCommSrv into the shared NotificationWorkerActivity.beans list, which
 * saveLocalRobWorker persists. From there a worker is either picked automatically
 * (wantSelectOneWorker, then commitWorkerRecvOrder) or offered on NotificationWorkerActivity.
 * Server replies re-read the order and refreshViewData redraws the info panel. Three
 * Handler/Runnable pairs, for the auto pick, the expiry notice and the delayed order pin, stay
 * pending until clearTimeHandle removes them on finish and destroy.
 */
package com.obmerel.user.mainview;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.bean.PersonBean;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.dateView.TotalPricesDialog;
import com.obmerel.user.handler.ServerHandler;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.HttpUtil;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CircleImageView;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.obmerel.user.view.uilts.HavePayDialog;
import com.obmerel.user.view.uilts.SelectNavigationPop;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener,
		TencentMap.OnMarkerClickListener {

	private MapView mMap;
	private TencentMap tencentMap;
	private LinearLayout mLayout;
	private TextView mDistance;
	private ImageView mPhone;
	private TextView mComplaint;
	/**
	 * Static auto-pick settings read in onCreate: when misAutoRecom is set and mAutoRecomSecs is
	 * positive, run1 calls wantSelectOneWorker(true) after mAutoRecomSecs + 2 seconds. The same
	 * seconds value is also the wait threshold for picks started by grab events.
	 */
	public static int mAutoRecomSecs = 0;
	public static boolean misAutoRecom = false;
	private TextView mOrderTimer;
	private CircleImageView mIcon;
	private TextView mName;
	private RatingBar mLevel;
	private TextView mLevelTxt;
	private TextView mPhoneNum;
	private TextView mWorkProfessions;
	private TextView mOrderNum;
	private TextView mOrderAddress;
	private TextView mOrderContent;
	private LinearLayout mNewLinear;
	private TextView mOrderMoney;
	private BitmapDescriptor mWorkView;
	private BitmapDescriptor mOnCallLocation;
	private Button mOrderState;

	private TextView mHelp;
	private TextView mDisOrder;
	private TextView mChangepriceOrder;

	/**
	 * Public static flags that are consumed and reset to false by onResume. The first forces a
	 * refresh with confirmation (isqueren true); the second forces a plain refresh even inside the
	 * 15-second throttle.
	 */
	public static boolean needentryorderacandupdatemessage = false;
	public static boolean needupdatemessage = false;
	private LinearLayout messageLy;
	private TextView mOrderPriceDetail;
	private View mLinearBeforCall;
	private ImageView mBack;
	private TextView mTitle;
	private LinearLayout marker_ly;
	private TextView mOnCallText;
	private TextView mOnCallTimer;
	/**
	 * Static tick counter that setTimer increments once per second. It drives the "notified N
	 * workers" text and the tips at ticks 90 and 360. Nothing in this class resets it to zero;
	 * sendAddShiPrice sets it back to 1.
	 */
	public static int mOnCallCount = 0;
	private TextView mOnCallAddShiText;
	private TextView mOnCallItemWindow;
	private TextView mMore;
	private PopupWindow mPopupMore;
	private View mTitleView;
	private Marker mOnCallMarker;
	private TextView mNavi;
	private SelectNavigationPop mSelectPop;
	private TimerTask mTask2;
	private Timer mTimer2;
	private Timer mTimer;
	private TimerTask mTask;
	private TotalPricesDialog priceDialog;
	private CustomDialog mCustomDialog;
	private CustomDialog mCustomDialog7;
	private CustomDialog mCustomDialog8;
	private CustomDialog mCustomDialog9;
	private View.OnClickListener mDialoglistner7;
	private HavePayDialog selectWorkerDialog;
	private CustomProgressDialog mProgressDialog;
	private TextView addMessage;
	private View mOnCall;

	/**
	 * The only two values STATE takes here. initSuccessOrder switches it to
	 * SUCCESS_RECEIVING_ORDER once the order state is above 0, and the more-popup reads it to
	 * decide whether complaint is offered.
	 */
	private int WAIT_RECEIVING_ORDER = 1;
	private int SUCCESS_RECEIVING_ORDER = 2;

	private int STATE;
	/**
	 * Seconds left on the calling countdown. onCreate overwrites the 7200 with MapActivity.moutshi
	 * * 3600, and setTimer decrements it, never below 0.
	 */
	private int miss = 7200; // 单位秒

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. A BuyPAY_CODE result
	 * refreshes the panel whatever the result code; the others act only on RESULT_OK.
	 */
	private final int CANCEL_CODE = 1;
	private final int COMPLAINT_CODE = 2;
	private final int PAY_CODE = 3;
	private final int BuyPAY_CODE = 5;
	private final int NOTICATE_CODE = 40;

	/**
	 * Set by changeOrderMessage from the current order state, and to 6 in refreshViewData's
	 * state-4 case for buy orders.
	 */
	private int getmState;
	/**
	 * Order state whose status lines were last added to mNewLinear. It starts at -1, so the first
	 * refresh always adds the lines for the current state.
	 */
	private int mShownState = -1;
	/**
	 * Static order shared with other screens, which get it through their own static mOrder fields.
	 * It must be set before this activity starts, because onCreate dereferences it at once.
	 */
	public static OrderDataBean mOrder;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Time this screen was created. wantSelectOneWorker measures its elapsed seconds from here.
	 */
	public static long timeStartTimeMillis;

	/**
	 * Removes each pending runnable and nulls both the handler and the runnable. A second call, or
	 * a later cancel in wantSelectOneWorker, then finds null and does nothing.
	 */
	private void clearTimeHandle() {
		if (timehandler3 != null) {
			timehandler3.removeCallbacks(run3);
			timehandler3 = null;
			run3 = null;
		}
		if (timehandler2 != null) {
			timehandler2.removeCallbacks(run2);
			timehandler2 = null;
			run2 = null;
		}
		if (timehandler1 != null) {
			timehandler1.removeCallbacks(run1);
			timehandler1 = null;
			run1 = null;
		}
	}

	@Override
	public void finish() {
		ILog.d(toString(), "finish");
		clearTimeHandle();
		// Stops the countdown and drops its queued ticks, so none reaches setTimer() after finish.
		if (mTimer != null) {
			// mTimer stays non-null here, so onDestroy still reaches its own cleanup of mTask and
			// mTimer.
			mTimer.cancel();
		}
		mHandler.removeMessages(9);
		super.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHandler.setBaseActivity(this);
	}

	/**
	 * Time of the last refresh triggered by resume. It starts at 0, so the first onResume after
	 * creation sees a delta of many years of seconds and passes the 15-second throttle.
	 */
	private long uptimeresumeTimeMillis = 0;

	@Override
	protected void onResume() {
		// The lock is not reference counted (see onCreate), so acquiring it again here while
		// onCreate's acquire still holds it keeps a single lock.
		wakeLock.acquire();
		super.onResume();
		boolean needup = false;
		boolean needqueren = false;
		// Seconds since the last resume-triggered refresh. For example, resuming 10 seconds after
		// a refresh gives 10, which blocks the first two branches.
		long deltatimes = (System.currentTimeMillis() - uptimeresumeTimeMillis) / 1000;
		// Buy orders restart the throttle even when they are not in state 7 or 8, but only those
		// two states request a refresh, and never with confirmation.
		if (deltatimes > 15 && mOrder != null
				&& mOrder.getmIsBuyOrder() == 1) {
			uptimeresumeTimeMillis = System.currentTimeMillis();
			if (mOrder.getmOrderStateInt()==8 || mOrder.getmOrderStateInt()==7  ) {
				needup = true;
				needqueren = false;
			}
		} else if (deltatimes > 15 && mOrder != null
				&& mOrder.getmIsBuyOrder() == 0 && mOrder.getmOrderStateInt() > 0) {
			uptimeresumeTimeMillis = System.currentTimeMillis();
			needup = true;
			needqueren = needentryorderacandupdatemessage;
		} else if (mOrder != null && needupdatemessage) {
			needupdatemessage = false;
			needup = true;
			needqueren = needentryorderacandupdatemessage;
		}
		// This flag wins over the throttle: it always requests a refresh with confirmation, even 1
		// second after the last one.
		if (needentryorderacandupdatemessage) {
			needentryorderacandupdatemessage = false;
			needup = true;
			needqueren = true;
		}
		if (mOrder != null && needup) {
			updateOrderMessage(mOrder, needqueren);
		}
	}

	@Override
	protected void onPause() {
		// With reference counting off, this single release drops the lock however many times it
		// was acquired.
		wakeLock.release();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pending runnables are removed before tencentMap and mMap are nulled, so run3 cannot
		// reach the map afterwards.
		clearTimeHandle();
		if (mPopupMore != null && mPopupMore.isShowing()) {
			mPopupMore.dismiss();
		}
		tencentMap = null;
		// Both descriptors are built once in initWorkIconData. Their bitmaps are recycled only
		// here, at the end of the screen's life.
		if (mWorkView != null) {
			mWorkView.getBitmap().recycle();
		}
		if (mOnCallLocation != null) {
			mOnCallLocation.getBitmap().recycle();
		}
		mMap.onDestroy();
		mMap = null;

		// initSuccessOrder may already have cancelled and nulled mTask and mTimer for an accepted
		// order; the null check skips them then.
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
			mTimer.cancel();
			mTimer = null;
			miss = 0;
		}

		if (wakeLock != null) {
			wakeLock.release();
		}
		super.onDestroy();
	}

	/**
	 * Call order matters. initView must run before initWorkMessage, because immediateOrder at its
	 * end uses mTitle and messageLy. initMap must run before initWorkIconData, which needs
	 * tencentMap. initWorkIconData inflates marker_ly and mOnCallAddShiText, which
	 * initSuccessOrder and the lines below use.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expiry in seconds; for example moutshi 2 gives 7200.
		miss = MapActivity.moutshi * 3600;
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		// Turning reference counting off makes every acquire/release pair across onCreate,
		// onResume, onPause and onDestroy act on one lock rather than stacking.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		timeStartTimeMillis = System.currentTimeMillis();
		setContentView(R.layout.activity_order);
		// Starts the grabber list empty for this order, before any grab events or restored entries
		// are added.
		NotificationWorkerActivity.beans.clear();
		STATE = WAIT_RECEIVING_ORDER;
		initView();
		initWorkMessage();
		initMap();
		initWorkIconData();
		initSuccessOrder();
		// A waiting order shows the calling bubble on the map pin. Its raise-price link appears
		// only for fixed-price orders, matching the guard in onClick.
		if (mOrder.getmOrderStateInt() == 0) { // 在等待状态
			this.marker_ly.setVisibility(View.VISIBLE);
			if (mOrder.getmIsFixedPrice()==1) {
				this.mOnCallAddShiText.setVisibility(View.VISIBLE);
			}else{
				this.mOnCallAddShiText.setVisibility(View.GONE);
			}
		}

		// Example: with mAutoRecomSecs 30, run1 fires after 32 seconds. It passes istimerun true,
		// so a single grabber is enough to pick.
		if (misAutoRecom && mAutoRecomSecs > 0) { // 自动分配
			timehandler1 = new Handler();
			timehandler1.postDelayed(run1 = new Runnable() {
				@Override
				public void run() {
					wantSelectOneWorker(true);
				}
			}, (mAutoRecomSecs + 2) * 1000);
		}

		// After moutshi hours this clears the locally saved order. If nobody has accepted yet, it
		// shows a dialog whose OK closes the screen through the TagCustomOrderFutureOrderDlg
		// branch of onClick.
		timehandler2 = new Handler();
		timehandler2.postDelayed(run2 = new Runnable() {
			@Override
			public void run() {
				MapActivity.clearLocalOrder();
				if (mOrder.getmOrderStateInt() == 0 
						&& OrderActivity.this != null) { // 超时仍无人接单
					mCustomDialog = new CustomDialog(OrderActivity.this);
					mCustomDialog.tag = CustomDialog.DlgTag.TagCustomOrderFutureOrderDlg;
					mCustomDialog.setContentOk("无人接单时您可悬赏发布下单",
							OrderActivity.this, OrderActivity.this);
				}
			}
		}, (MapActivity.moutshi * 3600 * 1000));

		NotificationWorkerActivity.beans.clear();
		// 刚创建的订单
		if (mOrder.getmOrderStateInt() == 0 && mOrder == MapActivity.localCreateOrder) {
			// Only the order created locally just now restores grabbers saved by
			// saveLocalRobWorker. The reference comparison skips this for any other order, and
			// nulling localCreateOrder keeps it from happening twice.
			MapActivity.localCreateOrder=null;
			// Entries are read by index up to the stored count. An entry that fails to parse, or
			// whose worker id is not positive, is skipped silently.
			long robnum = Utils.getShareLong("localrobworkernum");
			for (int j = 0; j < robnum; j++) {
				WorkBean tmpbean = new WorkBean();
				String workbeanjsonstr = Utils.getShareString("localrobworker"
						+ j);
				try {
					JSONObject jsonObject = new JSONObject(workbeanjsonstr);
					if (jsonObject != null) {
						tmpbean.jsonToObject(jsonObject);
						if (tmpbean.getmWorkID() > 0) {
							NotificationWorkerActivity.beans.add(tmpbean);
						}
					}
				} catch (Exception e) {
				}
			}
			if (!misAutoRecom && NotificationWorkerActivity.beans.size() > 0) {
				// 需要手动选择
				NotificationWorkerActivity.mOrder = mOrder;
				// Manual mode opens the picker only when at least one grabber was restored.
				startActivity(new Intent(this, NotificationWorkerActivity.class));
			}
		}
		if (mOrder.getmOrderStateInt() == 0) {
			ServerHandler.mMapActivity.discalltip(true);
			// The waiting title wraps the result of Utils.getshortCompanyStr applied to the order
			// content.
			mTitle.setText("正在呼叫["+Utils.getshortCompanyStr(mOrder.getmOrderContent())+"]师傅");
		}
	}
	
	/**
	 * Persists at most the first 20 grabbers under indexed keys, together with their count. For
	 * example, 25 beans store a count of 20 and keys 0 to 19. Keys left from an earlier, larger
	 * save stay in storage but are never read, because the count bounds the loop in onCreate.
	 */
	public static void saveLocalRobWorker(){
		long robnum = NotificationWorkerActivity.beans.size();
		if (robnum>20) {
			robnum=20;
		}
		Utils.putShareLong("localrobworkernum", robnum);
		for (int j = 0; j < robnum; j++) {
			Utils.putShareString("localrobworker" + j,
					NotificationWorkerActivity.beans.get(j).mjsonstr);
		}
	}
	
	private void refreshDistanceInfo() {
		ILog.e("距离",
				new StringBuilder().append(mOrder.getmWorkBean().getmLon())
						.toString());
		// A longitude of 0 or less is treated as an unknown worker location and shows the
		// placeholder instead of a computed distance.
		if (mOrder.getmWorkBean().getmLon() > 0) {
			mDistance.setText("距离"
					+ Utils.computeDistance(MapActivity.userLocationLon,
							MapActivity.userLocationLat, mOrder.getmWorkBean()
									.getmLon(), mOrder.getmWorkBean()
									.getmLat()));
		} else {
			mDistance.setText("距离--km");
		}
	}

	private void initSuccessOrder() {
		// Does nothing for a waiting order. It is called once from onCreate and again from
		// selectWokerSuccess after a worker is committed.
		if (mOrder.getmOrderStateInt() > 0) {
			mLayout.setVisibility(View.VISIBLE);
			STATE = SUCCESS_RECEIVING_ORDER;
			// In onCreate, initWorkIconData has already started the countdown by now, so for an
			// order that is already accepted the Timer is started and then cancelled here.
			// Afterwards mTimer is null.
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
				mTimer.cancel();
				mTimer = null;
				miss = 0;
			}
			// Hides the calling bubble and its raise-price link, which only make sense while
			// waiting.
			this.marker_ly.setVisibility(View.GONE);
			this.mOnCallAddShiText.setVisibility(View.GONE);
			mPhoneNum.setText("尾号:"
					+ mOrder.getmWorkBean().getmPhoneNumTail());
			mOrderAddress.setText(mOrder.getmOrderAddress());
			mOrderContent.setText(mOrder.getmOrderContent());
			refreshDistanceInfo();
			refreshViewData();
		}
	}

	/**
	 * Binds the title bar and the worker-info row; the row's clicks open the worker details in
	 * onClick.
	 */
	private void initView() {
		mTitleView = findViewById(R.id.fragment_content_title);
		mBack = (ImageView) findViewById(R.id.activity_order_back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.activity_order_title);
		mMore = (TextView) findViewById(R.id.activity_order_more);
		mMore.setOnClickListener(this);

		messageLy = (LinearLayout) findViewById(R.id.fragment_call_work_message_ly);
		messageLy.setOnClickListener(this);
	}

	private void initWorkMessage() {
		mLayout = (LinearLayout) findViewById(R.id.item_call_work_linear);
		// The panel stays invisible until initSuccessOrder shows it for an accepted order.
		mLayout.setVisibility(View.INVISIBLE);
		// Returning true marks every touch on the panel as handled.
		mLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mIcon = (CircleImageView) findViewById(R.id.fragment_call_work_message_icon);
		mName = (TextView) findViewById(R.id.fragment_call_work_message_name);
		mLevel = (RatingBar) findViewById(R.id.fragment_call_work_message_start);
		mLevelTxt = (TextView) findViewById(R.id.fragment_call_work_message_start_txt);
		mPhoneNum = (TextView) findViewById(R.id.fragment_call_work_message_phone);
		mWorkProfessions = (TextView) findViewById(R.id.fragment_call_work_message_level);
		mOrderNum = (TextView) findViewById(R.id.fragment_call_work_message_ordernum);
		mDistance = (TextView) findViewById(R.id.fragment_call_work_message_distance);
		mPhone = (ImageView) findViewById(R.id.fragment_call_work_message_call);
		mPhone.setOnClickListener(this);

		mOrderTimer = (TextView) findViewById(R.id.fragment_call_work_message_order_time);
		mOrderAddress = (TextView) findViewById(R.id.fragment_call_work_message_order_address);

		mOrderContent = (TextView) findViewById(R.id.fragment_call_work_message_order_content);
		mOrderMoney = (TextView) findViewById(R.id.fragment_call_work_message_order_money);
		mOrderState = (Button) findViewById(R.id.fragment_call_work_message_order_state);
		mOrderState.setOnClickListener(this);
		mNewLinear = (LinearLayout) findViewById(R.id.fragment_call_work_message_add_message);
		mLinearBeforCall = (View) findViewById(R.id.item_befor_call_view);

		mNavi = (TextView) findViewById(R.id.fragment_call_work_message_navi);
		mNavi.setOnClickListener(this);
		mOrderPriceDetail = (TextView) findViewById(R.id.fragment_call_work_message_order_pricedetail);
		mOrderPriceDetail.setOnClickListener(this);
		addMessage = (TextView) findViewById(R.id.fragment_call_work_message_add_message_title);

		// Must stay last: immediateOrder reads views bound above and in initView.
		immediateOrder();
	}

	/**
	 * The zoom of 17 set here is replaced by setZoom(14) at the end of initWorkIconData.
	 */
	private void initMap() {
		mMap = (MapView) findViewById(R.id.activity_order_mapview);
		tencentMap = mMap.getMap();
		tencentMap.setZoom(17);
		mMap.getUiSettings().setScaleControlsEnabled(false);
		hintMapLogo();
	}

	/**
	 * Adds the order-location pin, drawn with the inflated mOnCall bubble view, only when the
	 * order latitude is positive. Any exception from the map is swallowed, which can leave
	 * mOnCallMarker null. It runs from run3 one second after init if no pin exists yet, and again
	 * from refreshWorkerLocationView after overlays are cleared.
	 */
	private void reloadTudingIcon() {
		if (mOrder.getmOrderLat() > 0) {
			LatLng latLng = new LatLng(mOrder.getmOrderLat(),
					mOrder.getmOrderLon());
			MarkerOptions options = new MarkerOptions().position(latLng);
			try {
				mOnCallMarker = tencentMap.addMarker(options);
				mOnCallMarker.setMarkerView(mOnCall);
				mOnCallMarker.setDraggable(false);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Draws markers with the shared map_ren icon: one per nearby worker while waiting, otherwise a
	 * single marker at the assigned worker when its latitude is positive. It also inflates the
	 * calling bubble once, starts the countdown only for ordinary orders, and moves the camera.
	 */
	private void initWorkIconData() {
		List<PersonBean> mNearbyWorkLists = MapActivity.mNearbyWorkLists;
		if (mWorkView == null) {
			mWorkView = BitmapDescriptorFactory
					.fromResource(R.drawable.map_ren);
		}
		if (mOrder.getmOrderStateInt() == 0) { // 在等待状态
			if (mNearbyWorkLists.size() > 0) {
				for (int i = 0; i < mNearbyWorkLists.size(); i++) {
					PersonBean bean = mNearbyWorkLists.get(i);
					LatLng latLng = new LatLng(mNearbyWorkLists.get(i)
							.getLat(), mNearbyWorkLists.get(i).getLon());
					MarkerOptions options = new MarkerOptions().position(latLng).icon(
							mWorkView);
					tencentMap.addMarker(options);
				}
			}
		} else {
			if (mOrder.getmWorkBean().getmLat() > 0) {
				LatLng latLng = new LatLng(mOrder.getmWorkBean().getmLat(),
						mOrder.getmWorkBean().getmLon());
				MarkerOptions options = new MarkerOptions().position(latLng).icon(
						mWorkView);
				tencentMap.addMarker(options);
			}
		}

		// The bubble views are looked up once here; setTimer, sendAddShiPrice and onCreate update
		// them later.
		if (mOnCallLocation == null) { // 正在定位界面
			mOnCallLocation = BitmapDescriptorFactory
					.fromResource(R.drawable.map_tuding);
			mOnCall = LayoutInflater.from(mApplication).inflate(
					R.layout.item_on_call, null);

			marker_ly = (LinearLayout) mOnCall
					.findViewById(R.id.item_on_call_ly);

			mOnCallTimer = (TextView) mOnCall
					.findViewById(R.id.item_on_call_time);
			mOnCallText = (TextView) mOnCall
					.findViewById(R.id.item_on_call_text);

			mOnCallAddShiText = (TextView) mOnCall.findViewById(R.id.message_add_priceshi);
			mOnCallAddShiText.setOnClickListener(this);
		}

		tencentMap.setOnMarkerClickListener(this);
		// A Timer is created only when none exists. onDestroy and initSuccessOrder cancel and null
		// it.
		if (mTimer == null) {
			mTimer = new Timer();
		}

		// Each run posts message 9 to mHandler. Scheduled at period 1000 ms with no delay, the
		// first tick is immediate.
		mTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(9);
			}
		};

		if (mOrder.getmIsBuyOrder() == 0) {
			mTimer.schedule(mTask, 0, 1000);
		} else {
			mOrder.getmIsBuyOrder();
		}

		if (mOrder.getmOrderStateInt() == 0) { // 在等待状态
			tencentMap.animateTo(new LatLng(mOrder.getmOrderLat(), mOrder
					.getmOrderLon()));
		} else {
			// The camera goes 0.02 degrees of latitude north of the worker; for example, a worker
			// at 30.00 centres the view at 30.02. With no known worker location it centres on the
			// order.
			if (mOrder.getmWorkBean().getmLat() > 0) {
				tencentMap.animateTo(new LatLng(mOrder.getmWorkBean()
						.getmLat() + 0.02, mOrder.getmWorkBean().getmLon()));
			} else {
				tencentMap.animateTo(new LatLng(mOrder.getmOrderLat(),
						mOrder.getmOrderLon()));
			}
		}

		tencentMap.setZoom(14);
		// The pin is added one second later, and only if nothing has set mOnCallMarker by then.
		timehandler3 = new Handler();
		timehandler3.postDelayed(
				run3 = new Runnable() {
					public void run() {
						if (mOnCallMarker == null) { // 标记尚未添加
							reloadTudingIcon();
						}
					}
				}, 1 * 1000);
	}

	/**
	 * Relies on the MapView's child at index 1. If that child is missing or is another view type,
	 * nothing is hidden.
	 */
	private void hintMapLogo() {
		// 取地图控件的第二个子view
		View child = mMap.getChildAt(1);
		// 当前子view不为空，且为ImageView类型或ZoomControls类型时
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			// 设置子view不可见
			child.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs once per tick. It decrements miss, writes mm:ss into the bubble and updates the
	 * notified-workers text. It then shows one-off tips while no worker has grabbed the order.
	 */
	public void setTimer() {
		String mm;
		String ss;
		miss--;
		if (miss < 0) {
			miss = 0;
		}
		// The minutes count the whole hours too. For example, 3725 seconds displays as 62:05.
		mm = miss / 60 > 9 ? miss / 60 + "" :
			"0" + miss / 60;
		// miss % 3600 % 60 equals miss % 60; values below 10 get a leading zero, so 5 becomes
		// "05".
		ss = miss % 3600 % 60 > 9 ? miss % 3600 % 60 + "" :
			"0" + miss % 3600 % 60;
		mOnCallTimer.setText(mm + ":" + ss);
		// The notified-workers text stops changing once the count reaches the nearby-worker count
		// plus 5. For example, with 3 nearby workers it updates for counts 0 to 7 and then freezes
		// at 7.
		int wcount = MapActivity.mNearbyWorkLists.size() + 5;
		if (mOnCallCount < wcount) {
			if (mOrder.getmIsFixedPrice() == 1) {
				mOnCallText.setText("价钱" + (int) mOrder.getmOrderPrice() + "元,已通知"
						+ mOnCallCount + "个师傅");
			} else {
				mOnCallText.setText("已为您通知" + mOnCallCount + "个师傅");
			}
		}
		mOnCallCount++;
		
		// Each tip is tied to an exact tick count, so it shows once per time the counter passes
		// that value. Ticks 360 and 90 are about six minutes and ninety seconds in. Because
		// sendAddShiPrice resets the counter to 1, the raise-price tip can appear again after a
		// raise.
		if (NotificationWorkerActivity.beans.size() == 0) {
			if (mOnCallCount==360) {
				mCustomDialog8 = new CustomDialog(this);
				View.OnClickListener DialogListener8 = new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mCustomDialog8.mBuilder.dismiss();
					}
				};
				mCustomDialog8.tag=CustomDialog.DlgTag.TagCustomOrderTipBuyDlg;
				mCustomDialog8.setContentKnow("若无人接单您可返回发悬赏订单",DialogListener8,DialogListener8);
			}//收费订单还可以 继续加价
			else if (mOnCallCount==90 && mOrder.getmIsFixedPrice()==1) {
				mCustomDialog9 = new CustomDialog(this);
				View.OnClickListener DialogListener9 = new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mCustomDialog9.mBuilder.dismiss();
					}
				};
				mCustomDialog9.tag=CustomDialog.DlgTag.TagCustomOrderTipUpPriceDlg;
				mCustomDialog9.setContentKnow("若无人接单您可尝试继续加价",DialogListener9,DialogListener9);
			}
		}
	}

	/**
	 * Handles a grab event for any order. It ignores a null order, a missing worker or worker id
	 * 0, and events for a different order id. A worker already in the list, matched by id through
	 * WorkBean.isHaveWorker, is not added twice.
	 */
	public void robOrderByCommSrv(OrderDataBean order) {
		if (order == null || order.getmWorkBean() == null
				|| order.getmWorkBean().getmWorkID() == 0) {
			return;
		}

		if (order.getmOrderIdInt() == mOrder.getmOrderIdInt()) { // 抢单了
			WorkBean res = WorkBean.isHaveWorker(
					NotificationWorkerActivity.beans, order.getmWorkBean()
							.getmWorkID());
			if (res==null) {
				// trysettingJson runs before saving, so saveLocalRobWorker can store this worker's
				// mjsonstr.
				order.getmWorkBean().trysettingJson();
				NotificationWorkerActivity.beans.add(order.getmWorkBean());
				saveLocalRobWorker();
				if (misAutoRecom) {
					wantSelectOneWorker(false);
				} else {
					// In manual mode the picker is opened only when ServerHandler.mBaseActivity
					// points at this screen.
					if (ServerHandler.mBaseActivity==this) {
						// 需要手动选择
						NotificationWorkerActivity.mOrder = mOrder;
						Intent intentNotication = new Intent(this,
								NotificationWorkerActivity.class);
						startActivity(intentNotication);
					}
				}
			}
		}
	}

	/**
	 * Delayed jobs: pair 1 is the auto pick, pair 2 the expiry notice, pair 3 the pin retry. Each
	 * is set up in onCreate or initWorkIconData and removed by clearTimeHandle.
	 */
	Runnable run1;
	Handler timehandler1;
	Runnable run2;
	Handler timehandler2;
	Runnable run3;
	Handler timehandler3;

	/**
	 * Returns true at once when the order already has a worker. Otherwise it returns false, even
	 * when it starts a commit. It picks when there are more than 4 grabbers, when called by the
	 * timer with at least one grabber, or on a grab event with at least one grabber once
	 * mAutoRecomSecs seconds have passed since creation.
	 */
	public boolean wantSelectOneWorker(boolean istimerun) {
		if (mOrder.getmWorkBean().getmWorkID() != 0) {
			return true;
		}

		long deltatimes = (System.currentTimeMillis() - timeStartTimeMillis) / 1000;
		int recomv = 0;
		WorkBean worker = null;
		List<WorkBean> tmparr = NotificationWorkerActivity.beans;
		if (tmparr.size() > 4 || (istimerun && tmparr.size()>0) 
				|| (!istimerun && tmparr.size() > 0 && deltatimes > mAutoRecomSecs)) {
			// Walks from the end with <=, so among equal recommendation values the lowest index
			// wins. Example: values [5, 7, 7] pick index 1. recomv starts at 0, so a worker is
			// chosen only if its value is at least 0.
			for (int i = tmparr.size() - 1; i >= 0; i--) {
				if (recomv <= tmparr.get(i).getmWorkerRecomValue()) {
					recomv = tmparr.get(i).getmWorkerRecomValue();
					worker = tmparr.get(i);
				}
			}
			if (worker != null) {
				// A worker has been chosen, so the expiry notice is cancelled.
				if (timehandler2 != null) {
					timehandler2.removeCallbacks(run2);
					timehandler2 = null;
					run2 = null;
				}
				// 自动选择了人
				mOrder.setmWorkBean(worker);
				// The worker is set on the order before the request. Repeated calls then return
				// true at the top until releaseAutoPick clears it on failure.
				commitWorkerRecvOrder(worker, false);
			}
		}
		return false;
	}

	/**
	 * Detaches the worker set by an automatic pick that was not committed, so a later pick can run.
	 */
	private void releaseAutoPick(boolean isqueren) {
		// A confirmation (isqueren true) keeps the worker the server already assigned. Only an
		// automatic pick is undone, by putting an empty WorkBean on the order.
		if (!isqueren && mOrder != null) {
			mOrder.setmWorkBean(new WorkBean());
		}
	}

	/**
	 * Posts the chosen worker for this order, with the user's id and token and the worker's token.
	 * isqueren false marks an automatic pick: a failure undoes the pick, and success also notifies
	 * mIService. isqueren true is a confirmation.
	 */
	public void commitWorkerRecvOrder(final WorkBean wbean, final boolean isqueren) {
		if (!checkCommSrv()) {
			releaseAutoPick(isqueren);
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(this);
		}
		mProgressDialog.show("师傅接单");

		HttpResParams params = new HttpResParams();
		params.put("wuid", wbean.getmWorkIDString());
		params.put("order_id", mOrder.getmOrderId());
		params.put("uuid",
				Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("wuidtoken", wbean.getmWuidToken());
		params.put("p_uuid", "0");

		HttpUtil.getInstance().post(HttpUnited.SelectOrderWoker(), params,
				new StringHttpResListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						mProgressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						mProgressDialog.dismiss();
						releaseAutoPick(isqueren);
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("res", content);
						// The reply's first 9 characters are checked for "error10" before the
						// general "error" test, because "error" is also contained in "error10".
						if (Utils.getsafesubstr(content, 0, 9).contains(
								"error10")) { // 选择对象超时
							releaseAutoPick(isqueren);
							Utils.showLongToast("等待超时，请重新下单");
						} else if (Utils.getsafesubstr(content, 0, 9).contains(
								"error")) {
							releaseAutoPick(isqueren);
							Utils.showToast("数据库返回错误:" + content);
						} else {
							try {
								JSONObject jojb = new JSONObject(content);
								if (jojb == null) {
									Utils.showToast("数据库返回错误");
									return;
								} else {
									// The chosen worker becomes the order's worker, and the
									// reply's fields are then merged into it.
									mOrder.setmWorkBean(wbean);
									mOrder.getmWorkBean().jsonToObject(jojb);
								}
							} catch (Exception e) {
								releaseAutoPick(isqueren);
								Utils.showToast("数据库返回错误");
								return;
							}

							// State 1 is set before selectWokerSuccess, so initSuccessOrder's
							// state check passes and shows the accepted-order panel.
							mOrder.setmOrderStateInt(1);
							if (!isqueren) {
								mIService.SelectOrderWorker(
										MapActivity.mUserMoveLon,
										MapActivity.mUserMoveLat, mOrder,
										wbean.getmWorkID());
							}
							MapActivity.clearLocalOrder();
							selectWokerSuccess();
							if (isqueren) {
								Utils.showLongToast("师傅已经确认接单");
							} else {
								Utils.showLongToast("智能匹配了一个师傅师傅");
							}
						}
					}

				});
	}

	/**
	 * Needs a worker id and latitude above 0. Clearing all overlays also removes the nearby-worker
	 * markers and the pin, so the worker marker and the pin are added back before the camera moves
	 * to the 0.02-degree offset.
	 */
	public void refreshWorkerLocationView() {
		if (mOrder.getmWorkBean().getmWorkID() > 0
				&& mOrder.getmWorkBean().getmLat() > 0) {
			LatLng latLng = new LatLng(mOrder.getmWorkBean().getmLat(),
					mOrder.getmWorkBean().getmLon());
			MarkerOptions options = new MarkerOptions().position(latLng).icon(mWorkView);
			tencentMap.clearAllOverlays();
			tencentMap.addMarker(options);
			reloadTudingIcon();
			tencentMap.animateTo(new LatLng(mOrder.getmWorkBean()
					.getmLat() + 0.02, mOrder.getmWorkBean().getmLon()));
		}
	}

	public void noPersonError(int error) {
	}

	public void selectWokerCommError(int error) {
		// Only error code -1 produces a message; every other code is ignored.
		if (error == -1) {
			Utils.showLongToast("师傅不在线，请打电话联系师傅");
		}
	}

	public void selectWokerSuccess() {
		initSuccessOrder();
		refreshWorkerLocationView();
	}

	/**
	 * Updates apply only when the reported worker id equals the order's current worker id. Only
	 * latitude and longitude are copied, and then the distance text and map are redrawn.
	 */
	public void receiveLocation(OrderDataBean order) {
		if (order.getmWorkBean().getmWorkID() == mOrder.getmWorkBean()
				.getmWorkID()) {
			mOrder.getmWorkBean().setmLat(order.getmWorkBean().getmLat());
			mOrder.getmWorkBean().setmLon(order.getmWorkBean().getmLon());

			refreshDistanceInfo();
			refreshWorkerLocationView();
		}
	}

	public void updateOrderMessage(final OrderDataBean keyvalue,
			final boolean isqueren) {
		// A null keyvalue means the current order; a non-null one for a different order id is
		// ignored.
		if (keyvalue != null) {
			if (keyvalue.getmOrderIdInt() != mOrder.getmOrderIdInt()) {
				return;
			}
		}
		if (mOrder == null) {
			return;
		}

		HttpResParams params = new HttpResParams();

		params.put("uuid",
				Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("wuid", String.valueOf(mOrder.getmWorkBean()
				.getmWorkID()));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", mOrder.getmOrderId());
		// uworkerinfo "1" is sent with every refresh request for the current order.
		params.put("uworkerinfo", "1");

		mHttpUtil.post(HttpUnited.getUserOrders(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					public void onFailure(int statusCode, String content,
							Throwable error) {
						Utils.showToast("网络异常，请稍后再试");
					}

					public void onSuccess(int statusCode, String content) {
						ILog.d("getOrderMessage-onSuccess", content);
						try {
							JSONArray array = new JSONArray(content);
							if (array == null) {
								Utils.showToast("数据错误");
								return;
							}
							// An empty array leaves the order and screen unchanged. Otherwise only
							// the first element is parsed into mOrder.
							if (array.length() == 0) {
								return;
							} else {
								JSONObject jsonObject = array.getJSONObject(0);
								mOrder.analysisJsonOB(jsonObject);
								// A cancelled order shows a dialog whose OK closes the screen.
								// Confirmation runs selectWokerSuccess only when the order is not
								// cancelled, but the panel is redrawn in both cases.
								if (mOrder.getmCancelStateInt() > 0) {
									mCustomDialog = new CustomDialog(
											OrderActivity.this);
									mCustomDialog.tag = CustomDialog.DlgTag.TagCustomOrderWorkerHadCancelDlg;
									mCustomDialog
											.setContentOk("师傅已经取消了订单",
													OrderActivity.this,
													OrderActivity.this);
								} else if (isqueren) {
									selectWokerSuccess();
								}

								refreshViewData();
							}
						} catch (JSONException e) {
							Utils.showToast("数据错误"
									+ Utils.getsafesubstr(content, 0, 9));
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Redraws the panel from mOrder: worker details, time, the status lines for a newly reached
	 * state, then the price text and action button, which depend on buy and fixed-price flags.
	 */
	private void refreshViewData() {
		getWorkIcon(mOrder.getmWorkBean().getmIcon());

		mName.setText(mOrder.getmWorkBean().getmName() + "·"
				+ mOrder.getmWorkBean().getmLevelCertification());
		mLevel.setRating(mOrder.getmWorkBean().getmStart());
		mLevelTxt
				.setText(new StringBuilder().append(mOrder.getmWorkBean().getmStart())
						.toString());
		// An empty phone tail hides both the tail text and the call button.
		if (mOrder.getmWorkBean().getmPhoneNumTail().length() > 0) {
			mPhoneNum.setText("尾号:"
					+ mOrder.getmWorkBean().getmPhoneNumTail());
			mPhoneNum.setVisibility(View.VISIBLE);
			mPhone.setVisibility(View.VISIBLE);
		} else {
			mPhoneNum.setVisibility(View.GONE);
			mPhone.setVisibility(View.GONE);
		}
		ILog.e("尾号", mOrder.getmWorkBean().getmPhoneNumTail());
		mWorkProfessions.setText(mOrder.getmWorkBean().getmProfessions());
		mOrderNum
				.setText(mOrder.getmWorkBean().getmOrderNum() > 0 ? String
						.format("%d单", mOrder.getmWorkBean().getmOrderNum())
						: "0单");
		// A booked order shows either the negotiated-time text (subscribe type 1) or its booked
		// time without seconds, in orange.
		if (mOrder.isSubScribeOrder()) {
			mOrderTimer.setText("预约:"
					+ (mOrder.getSubscribetype() == 1 ? "协商时间" : Utils
							.getDateNoSec(mOrder.getSubscribetime().trim())));
			mOrderTimer.setTextColor(Color.parseColor("#ff8b3f"));
		} else {
			mOrderTimer.setTextColor(getResources().getColor(R.color.txt_gray));
			mOrderTimer.setText(mOrder.getmOrderDateNoSec());
		}

		// The status lines are inserted at the top, so the newest appears first. A state's lines
		// are added once, when the order is first shown in it; a refresh in the same state adds none.
		switch (mShownState == mOrder.getmOrderStateInt() ? -1 : (mShownState = mOrder.getmOrderStateInt())) {
		// State 1 on a buy order appends its line at the end, not at index 0, and shows the
		// confirm button.
		case 1:
			if (mOrder.getmIsBuyOrder() == 1) {
				mOrderState.setVisibility(View.VISIBLE);
				mOrderState
						.setText("确认完工");
				mOrderPriceDetail.setVisibility(View.GONE);
				mNewLinear.addView(addNewMessage("已选择接单人员"));
				mTitle.setText("等待到达");
				messageLy.setVisibility(View.VISIBLE);
			} else {
				mTitle.setText("等待到达");
			}
			break;
		case 2:
			mNewLinear.addView(addNewMessage("师傅确认订单金额"), 0);
			break;
		case 3:
			mTitle.setText("等待开工");
			mNewLinear.addView(addNewMessage("师傅到达现场"), 0);
			// The price text is rewritten only after this switch. Here it still holds the previous
			// refresh's text, so this compares the new price with the old one shown.
			if (mOrder.getmOrderPrice() != Utils.stringToDouble((mOrderMoney
					.getText().toString()))) {
				mNewLinear.addView(addNewMessage("师傅修改订单金额"), 0);
			}
			break;
		case 4:
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("等待完成");
			mNewLinear.addView(addNewMessage("师傅开始工作"), 0);
			mOrderState.setVisibility(View.VISIBLE);
			mOrderState.setText("确认完工");
			if (mOrder.getmIsBuyOrder() == 1)
				getmState = 6;
			break;
		case 5:
			// Runs changeOrderMessage, which for state 5 opens payment and closes this screen.
			changeOrderMessage();
			break;
		case 6:
			mTitle.setText("已线下付款");
			mOrderState.setText("已付款");
			// OK on this dialog closes the screen through the TagCustomOrderFinishDlg branch of
			// onClick.
			mCustomDialog = new CustomDialog(this);
			mCustomDialog.tag = CustomDialog.DlgTag.TagCustomOrderFinishDlg;
			mCustomDialog.setContentOk("师傅已确认收款，订单交易成功", this, this);
			break;
		default:
			break;
		}
		if (mOrder.getmIsBuyOrder() == 0) {
			if (mOrder.getmIsFixedPrice() == 1) { // 收费
				// Orders whose content carries the recruit tag show the amount as a daily wage.
				if (mOrder.getmOrderContent().contains("【招工】")) {
					mOrderMoney.setText("日工资" + mOrder.getmOrderPrice() + "元");
				} else {
					mOrderMoney.setText("价钱" + mOrder.getmOrderPrice() + "元");
				}
				mOrderPriceDetail.setVisibility(View.INVISIBLE);
				mOrderContent.setText(mOrder.getmOrderContent() + "\n"
						+ mOrder.getmPriceDetail());
				mOrderContent.setWidth(getResources().getDisplayMetrics().widthPixels / 2);
				// Fixed-price orders offer "modify price" only in state 1. In later states the
				// button is hidden only while it still carries that label, so other labels such as
				// confirm completion stay visible.
				if (mOrder.getmOrderStateInt() == 1) {
					mOrderState.setText("修改价格");
					mOrderState.setVisibility(View.VISIBLE);
				} else if (mOrder.getmOrderStateInt() > 1) {
					if (mOrderState.getText().equals("修改价格")) {
						mOrderState.setVisibility(View.GONE);
					}
				}
			} else { // 不收费用户不能加价
				// Unpriced orders show "awaiting quote" in state 1, and show a price later only
				// once it is positive.
				if (mOrder.getmOrderStateInt() == 1) {
					mOrderMoney.setText("待报价");
				} else {
					if(mOrder.getmOrderPrice()>0)
						mOrderMoney.setText(mOrder.getmOrderPrice() + "元");
				}
				if (mOrder.getmPriceDetail().length() > 0) {
					mOrderPriceDetail.setVisibility(View.VISIBLE);
				}else{
					mOrderPriceDetail.setVisibility(View.INVISIBLE);
				}
				mOrderContent.setText(mOrder.getmOrderContent());
			}
		}else if (mOrder.getmIsBuyOrder() == 1) {
			// State 8 is an unpaid buy order and shows the pay button; state 7 hides the button.
			// Any other buy state shows the amount as paid.
			if (mOrder.getmOrderStateInt() == 8) {
				mOrderMoney.setText("价钱" + mOrder.getmOrderPrice()+"元");
				mOrderState.setText("支付");
				mOrderState.setVisibility(View.VISIBLE);
			} else {
				mOrderMoney.setText("已付" + mOrder.getmOrderPrice()+"元");
				if (mOrder.getmOrderStateInt() == 7) {
					mOrderState.setVisibility(View.GONE);
				}
			}
			mOrderContent.setText(mOrder.getmOrderContent()+"\n"+mOrder.getmPriceDetail());
			mOrderContent.setWidth(getResources().getDisplayMetrics().widthPixels / 2);
			if (mOrder.getmOrderStateInt() == 8 || mOrder.getmOrderStateInt() == 7) {
				mOrderPriceDetail.setText(new StringBuilder(String.valueOf(mOrder.getPickcount())).append("人已接单 >").toString());
			}
		}
	}

	/**
	 * Builds a fresh status line each time. Its left margin comes from R.dimen.title_margin_Top,
	 * with a 5-pixel bottom margin.
	 */
	private View addNewMessage(String message) {
		Resources resources = getResources();
		TextView textView = new TextView(this);
		textView.setText(message);
		textView.setTextSize(14);
		textView.setTextColor(Color.parseColor("#252525"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(
				(int) (resources.getDimension(R.dimen.title_margin_Top)), 0, 0,
				5);
		textView.setLayoutParams(params);
		return textView;
	}

	private void changeOrderMessage() {
		// Maps the current state to the next one: 1 goes to 6 and 4 goes to 5. State 5 only opens
		// payment; the order stays unpaid until it is paid there.
		getmState = mOrder.getmOrderStateInt();
		// Called from the state button and from refreshViewData's state-5 case. PayActivity reads
		// the shared order through its own static field, so this screen can close right after
		// starting it.
		switch (getmState) {
		case 5:
			PayActivity.mOrder = mOrder;
			startActivity(new Intent(this, PayActivity.class));
			toSuicide();
			break;
		case 1:
			changeOrderState(6);
			break;
		case 4:
			changeOrderState(5);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the new state for the order and shows progress until the reply. On success, ordinary
	 * orders need "ok" in the reply's first 4 characters; buy orders open the rating screen on any
	 * successful reply.
	 */
	private void changeOrderState(final int orderState) {
		if (!checkCommSrv()) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(this);
		}
		mProgressDialog.show("提交状态");
		HttpResParams params = new HttpResParams();
		params.put("uuid",
				Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("wuid", String.valueOf(mOrder.getmWorkBean().getmWorkID()));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", mOrder.getmOrderId());
		params.put("order_state", "" + orderState);
		// A worker with icons is sent as wuid with p_uuid "0". Otherwise wuid is "0" and the
		// worker id goes in p_uuid.
		if (mOrder.getmWorkBean().getmWorkIcon().size() > 0) {
			params.put("wuid", mOrder.getmWorkBean().getmWorkIDString());
			params.put("p_uuid", "0");
		} else {
			params.put("wuid", "0");
			params.put("p_uuid", mOrder.getmWorkBean().getmWorkIDString());
		}
		mHttpUtil.post(
				HttpUnited.getChangeOrderState(),
				params, new StringHttpResListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						mProgressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						mProgressDialog.dismiss();
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						mProgressDialog.dismiss();
						ILog.d("changeOrderState-onSuccess", content);
						if (mOrder.getmIsBuyOrder() != 1) {
							if (Utils.getsafesubstr(content, 0, 4)
									.contains("ok")) {
								// The local state changes only after the server answers "ok", and
								// the button becomes "pay" for the next step.
								mOrder.setmOrderStateInt(orderState);
								if (mIService != null) {
									mIService.WorkPortUpdate(
											MapActivity.mUserMoveLon,
											MapActivity.mUserMoveLat, String.valueOf(mOrder
													.getmWorkBean()
													.getmWorkID()),
											mOrder.getmOrderId());
								}
								mOrderState.setText("支付");// 支付
							} else {
								ILog.e("呼叫支付", content);
							}
						} else if (mOrder.getmIsBuyOrder() == 1) {
							EstimateActivity.mOrder = mOrder;
							startActivity(new Intent(OrderActivity.this,
									EstimateActivity.class));
							toSuicide();
						}
					}
				});
	}

	private void getWorkIcon(String iconurl) {
		// Hands the image view, URL and R.drawable.timg to MapActivity.downLoadImage.
		MapActivity.downLoadImage(mIcon, iconurl, R.drawable.timg);
	}

	/**
	 * Cancels an order nobody has accepted, giving "no worker accepted" as the cause. It runs only
	 * from the cancel-confirm dialog while the order state is 0.
	 */
	private void sendCancelUnRecvOrder() {
		if (!checkCommSrv()) {
			return;
		}
		HttpResParams params = new HttpResParams();
		if (mOrder.getmWorkBean() == null
				|| "".equals(mOrder.getmWorkBean())) {
			params.put("wuid", String.valueOf(0));
		} else {
			params.put("wuid", String.valueOf(mOrder.getmWorkBean()
					.getmWorkID()));
		}
		params.put("uuid",
				Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", mOrder.getmOrderId());
		params.put("cancel_cause", "没有师傅接单");
		params.put("canpay", "2");
		mHttpUtil.post(
				HttpUnited.getCancelUrl(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("sendCancelUnRecvOrder", content);
						// On "ok" in the first 9 characters it clears the local order and tells
						// mIService before nulling the static order, so the service still receives
						// it. The screen then closes.
						if (Utils.getsafesubstr(content, 0, 9)
								.contains("ok")) {
							MapActivity.clearLocalOrder();
							Utils.showLongToast(Utils.getsafesubstr(
									content, 2, 50));
							if (mIService != null) {
								mIService.CancelCallingOrder(mOrder);
							}
							mOrder = null;
							toSuicide();
						} else {
							// 取消失败 cancel_failure
							Utils.showLongToast(Utils.getsafesubstr(
									content, 6, 50));
						}
					}
				});
	}
	
	// 加价10元
	private void sendAddShiPrice() {
		// On "ok" the local price rises by exactly 10; for example 50 becomes 60. The notified
		// count restarts at 1 and the bubble text is rewritten at once, without waiting for the
		// next tick.
		if (!checkCommSrv()) {
			return;
		}
		HttpResParams params = new HttpResParams();
		params.put("uuid",
				Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", mOrder.getmOrderId());

		params.put("priceflag", "addshi");
		mHttpUtil.post(
				HttpUnited.getChangePriceUrl(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("sendCancelUnRecvOrder", content);
						if (Utils.getsafesubstr(content, 0, 9)
								.contains("ok")) {
							mOrder.setmOrderPrice(mOrder.getmOrderPrice()+10);
							if (mIService != null) {
								mIService.ChangePriceUpdate(mOrder);
							}
							Utils.showLongToast("加价成功，正在为您推送新价格");
							mOnCallCount=1;
							mOnCallText.setText("价钱" + (int) mOrder.getmOrderPrice() + "元,已通知"
									+ mOnCallCount + "个师傅");
						} else {
							if (Utils.getsafesubstr(content, 0, 9)
									.contains("error")) {
								Utils.showLongToast(Utils
										.getsafesubstr(content, 7, 50));
							}
						}
					}
				});
	}

	/**
	 * One dispatcher for this screen's views, the more-popup, the map bubble and the CustomDialog
	 * buttons, since this activity is passed as their listener. Dialog OK clicks are routed by the
	 * tag of the most recent mCustomDialog.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_order_back:
			// Every branch closes the screen, whatever the order state.
			if (mOrder.getmIsBuyOrder() == 1) {
				toSuicide();
			} else {
				if (mOrder.getmOrderStateInt() == 0) {
					toSuicide();
				} else if (mOrder.getmOrderStateInt() > 0) {
					toSuicide();
				}
			}
			break;
		case R.id.activity_order_more:
			// The popup and its items are built once. Visibility is then recomputed on each open:
			// change price is hidden first and shown only for buy orders in state 8.
			if (mPopupMore == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = layoutInflater.inflate(R.layout.item_more, null);
				mDisOrder = (TextView) view
						.findViewById(R.id.item_more_dis_order);
				mDisOrder.setOnClickListener(this);
				mChangepriceOrder = (TextView) view
						.findViewById(R.id.item_more_changeprice_order);
				mChangepriceOrder.setOnClickListener(this);
				mComplaint = (TextView) view
						.findViewById(R.id.item_more_complaint_order);
				mComplaint.setOnClickListener(this);
				mHelp = (TextView) view.findViewById(R.id.item_more_help_order);
				mHelp.setOnClickListener(this);
				mPopupMore = Utils.getMore(view);
			}
			mChangepriceOrder.setVisibility(View.GONE);
			if (mOrder.getmIsBuyOrder() == 0) {
				// For ordinary orders complaint is hidden while waiting and shown once a worker
				// has accepted.
				if (STATE == WAIT_RECEIVING_ORDER) {
					mComplaint.setVisibility(View.GONE);
				} else if (STATE == SUCCESS_RECEIVING_ORDER) {
					mComplaint.setVisibility(View.VISIBLE);
				} else if (mOrder.getmOrderStateInt() == 5
						|| mOrder.getmOrderStateInt() == 6) {
					mDisOrder.setVisibility(View.GONE);
				}
			} else if (mOrder.getmIsBuyOrder() == 1) {
				mHelp.setVisibility(View.VISIBLE);
				mComplaint.setVisibility(View.GONE);
				if (mOrder.getmOrderStateInt() == 1) {
					mComplaint.setVisibility(View.VISIBLE);
					mComplaint.setText("投诉");
				}
				if (mOrder.getmOrderStateInt() == 8)
					mChangepriceOrder.setVisibility(View.VISIBLE);
			}
			if (mPopupMore.isShowing()) {
				mPopupMore.dismiss();
			} else {
				// Aligns the popup's right edge with the title bar's. For example, a popup 300
				// wide under a 1080-wide title gives an x offset of 780.
				int xPos = -mPopupMore.getWidth() + mTitleView.getWidth();// 大于0:向X轴向右偏移个像素，小于0:向X轴向左偏移个像素
				mPopupMore.showAsDropDown(mTitleView, xPos, 0);
			}
			break;
		case R.id.custom_dialog_cancel:
			if (mCustomDialog != null && mCustomDialog.mBuilder.isShowing()) {
				mCustomDialog.mBuilder.dismiss();
			}
			break;
		case R.id.custom_dialog_ensure:

			if (mCustomDialog != null && mCustomDialog.mBuilder.isShowing()) {
				mCustomDialog.mBuilder.dismiss();
			}
			// WorkerHadCancel, CancelBack, Back, Finish and FutureOrder all close the screen.
			// Cancel sends the cancel request only while the order is still waiting, and NoPerson
			// shares an invitation built from the order content.
			if (mCustomDialog.tag == CustomDialog.DlgTag.TagCustomOrderWorkerHadCancelDlg) {
				toSuicide();

			} else if (mCustomDialog.tag == CustomDialog.DlgTag.TagCustomOrderCancelDlg) {
				if (mOrder.getmOrderStateInt() == 0) {
					sendCancelUnRecvOrder();
				}
			} else if (mCustomDialog.tag == CustomDialog.DlgTag.TagCustomOrderCancelBackDlg) {
				toSuicide();
				Utils.showLongToast("将在后端帮您呼叫师傅，" + MapActivity.moutshi+"小时过期");
			} else if (mCustomDialog.tag == CustomDialog.DlgTag.TagCustomOrderBackDlg) {
				Utils.showLongToast("在左侧菜单【我的订单】中查看订单状态");
				toSuicide();//一律退出
			}else if (mCustomDialog.tag == CustomDialog.DlgTag.TagCustomOrderFinishDlg) {
				toSuicide();
			} else if (mCustomDialog.tag == CustomDialog.DlgTag.TagCustomOrderFutureOrderDlg){
				toSuicide();
			} else if (mCustomDialog.tag == CustomDialog.DlgTag.TagCustomOrderNoPersonDlg){
				mApplication.
				share2weixin(1,
						"悬赏,我需要" + mOrder.getmOrderContent() + "，快来抢单赚钱吧", "",
						HttpUnited.getWorkerInvitKey() + "tuiid="
								+ Utils.getShareString(FinalNameString.INVIT_KEY)
								+ "&phonen=" + Utils.getPhoneNumber() + "&fro="
								+ "ors", R.drawable.xdxiuxiu_logo);
			}
			break;
		case R.id.fragment_call_work_message_ly:
			// Worker details open only when the worker has icons. The WorkBean is passed as a
			// Serializable extra under "mOrder", with flag "2".
			if (mOrder.getmWorkBean().getmWorkIcon().size() > 0) {
				Intent intenta = new Intent();
				intenta.putExtra("flag", "2");
				Bundle bundle = new Bundle();
				bundle.putSerializable("mOrder", mOrder.getmWorkBean());
				intenta.putExtras(bundle);
				intenta.setClass(this, WorkMessageActivity.class);
				startActivity(intenta);
			}
			break;
		case R.id.fragment_call_work_message_navi:
			// The popup is created once with the worker coordinates at that moment and reused
			// afterwards.
			if (mSelectPop == null) {
				mSelectPop = new SelectNavigationPop(this,
						mOrder.getmWorkBean().getmLat(), mOrder
								.getmWorkBean().getmLon());
			}
			mSelectPop.showAsDropDown(mNavi);
			break;
		case R.id.fragment_call_work_message_call:
			checkNeedPermission(103, true);
			// Dialing is skipped when the permission check for request 103 reports false.
			if (!checkNeedPermission(103, false)) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ mOrder.getmWorkBean().getmPhoneNum()));
			startActivity(intent);
			break;
		case R.id.fragment_call_work_message_order_pricedetail:
			// Buy orders open the grabber list; other orders open the text of their price details.
			if (mOrder.getmIsBuyOrder() == 1) {
				Intent notifica = new Intent(this,
						NotificationWorkerActivity.class);
				NotificationWorkerActivity.mOrder = mOrder;
				startActivity(notifica);
			} else {
				Intent detintent = new Intent(this,
						PriceDetailActivity.class);
				detintent.putExtra("pricedetailstr",
						mOrder.getmPriceDetail());
				startActivity(detintent);
			}
			break;
			
		case R.id.fragment_call_work_message_order_state:
			// Three paths: the price dialog for an accepted fixed-price order whose button says
			// "modify price", payment for result when in state 8, and otherwise
			// changeOrderMessage.
			if (mOrder.getmIsBuyOrder() != 1
					&& mOrder.getmOrderStateInt() == 1
					&& mOrder.getmIsFixedPrice()==1
					&& mOrderState.getText()=="修改价格") {
				// 固定价格显示
				boolean recruitflag = false;
				if (mOrder.getmOrderContent().contains("【招工】")) {
					recruitflag = true;
				}
				priceDialog = new TotalPricesDialog(this,
						mOrder.getmOrderPriceString(), "", 2, true,
						recruitflag ? 1 : 0,
						new TotalPricesDialog.TotalPricesDialogOnClickListener() {
							@Override
							public void onClick(View view, String s_price,
									String s_details, int type) {
								switch (view.getId()) {
								case R.id.total_dialog_text_cancle:
									priceDialog.dismiss();
									break;
								case R.id.total_dialog_text_sure:
									String FixedPrice = Utils
											.isEmpty(s_price) ? "" : s_price;
									// Validation: "0.5" is rejected as below 1, the current price
									// is rejected as unchanged, 1 or more is sent, and empty input
									// is rejected. The dialog is dismissed in every case.
									if (FixedPrice.length() > 0 && Double.valueOf(FixedPrice) < 1) {

										Utils.showLongToast("修改失败，价格不能小于1元");
									} else if (FixedPrice.length() > 0 && Double.valueOf(FixedPrice) == mOrder
											.getmOrderPrice()) {

										Utils.showLongToast("修改失败，价格没有变化哦");
									} else if (FixedPrice.length() > 0 && Double.valueOf(FixedPrice) >= 1) {
										sendChangePrice(mOrder,
												Double.valueOf(FixedPrice));
									} else if (FixedPrice.length() == 0) {

										Utils.showLongToast("修改失败，价格不能为0");
									}
									priceDialog.dismiss();
									break;

								default:
									break;
								}
							}
						});
				priceDialog.getWindow().setGravity(Gravity.BOTTOM);
				priceDialog.show();
				Utils.onPrepareDialog(this, priceDialog, 1.0, 0.6);
				break;
			} else if (mOrder.getmOrderStateInt() == 8) {
				PayActivity.mOrder = mOrder;
				Intent intent5 = new Intent(this, PayActivity.class);
				intent5.putExtra("islistpay", true);
				startActivityForResult(intent5, BuyPAY_CODE);
			} else {
				changeOrderMessage();
			}
			break;
			
		case R.id.item_more_help_order:// 需求求助师傅
			// Opens a dialog with two share choices built from the order content and price
			// details; the after-sale button uses share mode 1 and the complaint button mode 0.
			selectWorkerDialog = new HavePayDialog(OrderActivity.this,
					new HavePayDialog.HavePayDialogOnClickListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.activity_order_complaint:
					case R.id.activity_order_after_sale:
						selectWorkerDialog.dismiss();
						int flag = R.id.activity_order_after_sale == view.getId() ? 1 : 0;
						if (flag == 1) {
							mApplication.share2weixin(
									1,
									"招工：我需要"+mOrder.getmOrderContent()+"，"
											+ mOrder.getmPriceDetail(), "",
									HttpUnited.getWorkerInvitKey() + "tuiid="
											+ Utils.getShareString(FinalNameString.INVIT_KEY)
											+ "&phonen=" + Utils.getPhoneNumber()
											+ "&fro=xsbw", R.drawable.xdxiuxiu_logo);
						} else {
							mApplication.share2weixin(0,"招工","招工：我需要"+mOrder.getmOrderContent()+"，"
									+ mOrder.getmPriceDetail(), HttpUnited.getWorkerInvitKey() + "tuiid="
											+ Utils.getShareString(FinalNameString.INVIT_KEY)
											+ "&phonen=" + Utils.getPhoneNumber() + "&fro=xsbw",R.drawable.xdxiuxiu_logo);
						}
						break;
					case R.id.activity_order_cancel:
						selectWorkerDialog.dismiss();
						break;
					}
				}
			});
			selectWorkerDialog.setContent("微信朋友圈", "微信好友");
			break;
		case R.id.item_more_changeprice_order:
			// Same price dialog and validation as the state button, but reachable from the popup,
			// which shows it only for buy orders in state 8. It also closes the popup.
			boolean recruitflag = false;
			if (mOrder.getmOrderContent().contains("【招工】")) {
				recruitflag = true;
			}
			priceDialog = new TotalPricesDialog(this,
					mOrder.getmOrderPriceString(), "", 2, true,
					recruitflag ? 1 : 0,
					new TotalPricesDialog.TotalPricesDialogOnClickListener() {
						@Override
						public void onClick(View view, String s_price,
								String s_details, int type) {
							switch (view.getId()) {
							case R.id.total_dialog_text_cancle:
								priceDialog.dismiss();
								break;
							case R.id.total_dialog_text_sure:
								String FixedPrice = Utils
										.isEmpty(s_price) ? "" : s_price;
								if (FixedPrice.length() > 0 && Double.valueOf(FixedPrice) < 1) {

									Utils.showLongToast("修改失败，价格不能小于1元");
								} else if (FixedPrice.length() > 0 && Double.valueOf(FixedPrice) == mOrder
										.getmOrderPrice()) {

									Utils.showLongToast("修改失败，价格没有变化哦");
								} else if (FixedPrice.length() > 0 && Double.valueOf(FixedPrice) >= 1) {
									sendChangePrice(mOrder,
											Double.valueOf(FixedPrice));
								} else if (FixedPrice.length() == 0) {

									Utils.showLongToast("修改失败，价格不能为0");
								}
								priceDialog.dismiss();
								break;

							default:
								break;
							}
						}
					});
			priceDialog.getWindow().setGravity(Gravity.BOTTOM);
			priceDialog.show();
			Utils.onPrepareDialog(this, priceDialog, 1.0, 0.6);
			if (mPopupMore.isShowing()) {
				mPopupMore.dismiss();
			}
			break;
		case R.id.item_more_dis_order:
			// A waiting order asks for confirmation and breaks before the popup dismissal, so the
			// popup stays open. An accepted order goes to the cancel screen, whose RESULT_OK
			// closes this screen.
			if (mOrder.getmOrderStateInt() == 0) {
				mCustomDialog = new CustomDialog(this);
				mCustomDialog.tag = CustomDialog.DlgTag.TagCustomOrderCancelDlg;
				mCustomDialog.setContent("您确定要取消此订单吗？", this, this);
				break;
			} else {
				CancelOrderActivity.mOrder = mOrder;
				Intent intentCancel = new Intent(this,
						CancelOrderActivity.class);
				startActivityForResult(intentCancel, CANCEL_CODE);
			}
			if (mPopupMore.isShowing()) {
				mPopupMore.dismiss();
			}
			break;
		case R.id.item_more_complaint_order:
			// ComplaintActivity reads the shared order from its own static field before starting.
			ComplaintActivity.mOrder = mOrder;
			Intent intentComplaint = new Intent(this,
					ComplaintActivity.class);
			startActivityForResult(intentComplaint, COMPLAINT_CODE);
			if (mPopupMore.isShowing()) {
				mPopupMore.dismiss();
			}
			break;
		
		case R.id.message_add_priceshi:
			//不收费订单不能加价
			if (mOrder.getmIsFixedPrice()==1)
				sendAddShiPrice();
			break;
		}
	}

	/**
	 * Sends the new fixed price with the worker id. On "ok" it updates the given order, notifies
	 * mIService for ordinary orders and redraws. An error reply shows a substring of the reply.
	 */
	private void sendChangePrice(final OrderDataBean aorderBean,final double newprice) {
		if (!checkCommSrv()) {
			return;
		}
		HttpResParams params = new HttpResParams();
		params.put("uuid",
				Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", aorderBean.getmOrderId());

		params.put("priceflag", "changefix");
		params.put("order_price", ""+newprice);
		params.put("wuid", ""+aorderBean.getmWorkBean().getmWorkID());
		mHttpUtil.post(
				HttpUnited.getChangePriceUrl(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("sendCancelUnRecvOrder", content);
						if (Utils.getsafesubstr(content, 0, 9)
								.contains("ok")) {
							aorderBean.setmOrderPrice(newprice);
							if (aorderBean.getmIsBuyOrder() != 1) {
								mIService.WorkPortUpdate(
										MapActivity.mUserMoveLon,
										MapActivity.mUserMoveLat, new StringBuilder()
										.append(aorderBean.getmWorkBean().getmWorkID()).toString(),
										aorderBean.getmOrderId());
							}
							Utils.showLongToast("修改成功");
							refreshViewData();
						} else {
							if (Utils.getsafesubstr(content, 0, 9)
									.contains("error")) {
								Utils.showLongToast(Utils
										.getsafesubstr(content, 7, 50));
							}
						}
					}
				});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A BuyPAY_CODE result refreshes the panel whatever the result code. Cancel and NOTICATE
		// results close the screen only on RESULT_OK.
		if (requestCode == BuyPAY_CODE) {
			refreshViewData();
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CANCEL_CODE:
				if (resultCode == RESULT_OK) {
					ILog.d("onActivityResult", "onActivityResult");
					toSuicide();
				}
				break;
			case NOTICATE_CODE:
				toSuicide();
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Every branch closes the screen, whatever the order state.
			if (mOrder.getmIsBuyOrder() == 1) {
				toSuicide();
			} else {
				if (mOrder.getmOrderStateInt() == 0) {
					toSuicide();
				} else if (mOrder.getmOrderStateInt() > 0) {
					toSuicide();
				}
			}
			return true;
		}
		// Only back is consumed, and back always closes this screen.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true reports every marker click as handled.
		return true;
	}
	
	/**
	 * Applies only to buy orders: it hides the worker row and state button and shows how many have
	 * picked the order. The three status lines are appended, so they read top to bottom in the
	 * order added. A pick count of exactly "0" offers to post the order for sharing.
	 */
	public void immediateOrder() {
		if (mOrder.getmIsBuyOrder() == 1) {
			messageLy.setVisibility(View.GONE);
			mTitle.setText("等待接单");
			mOrderState.setVisibility(View.GONE);
			mOrderMoney.setVisibility(View.VISIBLE);
			mOrderPriceDetail.setVisibility(View.VISIBLE);
			mOrderPriceDetail.setText(new StringBuilder(String.valueOf(mOrder.getPickcount())).append("人已接单 >").toString());
			addMessage.setVisibility(View.GONE);
			mNewLinear.addView(addNewMessage("点击更多分享"));
			mNewLinear.addView(addNewMessage("等待专业师傅接单"));
			mNewLinear.addView(addNewMessage("创建订单成功"));
			if (mOrder.getPickcount().equals("0")) {
				mCustomDialog7 = new CustomDialog(this);
				mDialoglistner7 = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.custom_dialog_ensure:
							mCustomDialog7.mBuilder.dismiss();
							mApplication.share2weixin(1,
									"招工：我需要"+mOrder.getmOrderContent()+"，"+mOrder.getmPriceDetail(), "",
									HttpUnited.getWorkerInvitKey() + "tuiid="
											+ Utils.getShareString(FinalNameString.INVIT_KEY)
											+ "&phonen=" + Utils.getPhoneNumber() + "&fro="
											+ "xsor", R.drawable.xdxiuxiu_logo);
							break;
						case R.id.custom_dialog_cancel:
							mCustomDialog7.mBuilder.dismiss();
							break;
						}
					}
				};
				mCustomDialog7.setContentFri("发布到朋友圈", mDialoglistner7, mDialoglistner7);
			}
		}
	}
}
