/*
 * Runs the home map screen: it restores the last saved position and any cached order, shows a
 * Tencent map, and lets the user pick an address, a trade, a price and a time before posting an
 * order. Location fixes and camera moves both write the shared static fields mUserMoveLat/Lon,
 * userLocation* and mUserChooseStreet, which checkServiceProcess reads to bind CommService,
 * reconnect, send heartbeats and request nearby workers through mIService. A repeating Handler
 * task calls checkServiceProcess once per maintimedelay, and onResume schedules toLoadNearbyWork
 * to redraw worker markers. Order creation posts over HTTP, then hands an OrderDataBean to
 * OrderActivity or PayActivity through their static fields. onCreate must call initTitle,
 * initTools and initMap in that order, because startLocation writes to mAddrTxtTools, which
 * initTools looks up.
 */
package com.obmerel.user.mainview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.balance.bike.AntecedentMoneyActivity;
import com.obmerel.user.balance.bike.AuthenticationActivity;
import com.obmerel.user.balance.bike.BueTooth;
import com.obmerel.user.balance.bike.CaptureActivity;
import com.obmerel.user.balance.bike.UseBikeActivity;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.bean.PersonBean;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.dateView.ChangeBirthDialog;
import com.obmerel.user.dateView.TotalPricesDialog;
import com.obmerel.user.handler.ServerHandler;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.imageLoad.ImageLoadApplication;
import com.obmerel.user.left.MainMenuFragment;
import com.obmerel.user.left.OrderManagerActivity;
import com.obmerel.user.left.UserMessageActivity;
import com.obmerel.user.server.CommService;
import com.obmerel.user.start.LoginActivity;
import com.obmerel.user.start.WelcomeActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.main.UPMarqueeView;
import com.obmerel.user.view.main.fragment.FragmentDoingOrder;
import com.obmerel.user.view.main.fragment.TaskFragment;
import com.obmerel.user.view.uilts.CircleImageView;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.obmerel.user.view.uilts.CustomRadioButton;
import com.obmerel.user.view.uilts.HavePayDialog;
import com.tencent.download.Downloader;
import com.tencent.download.core.DownloadResult;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentPoi;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.Projection;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.tencent.tencentmap.mapsdk.map.UiSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The activity is its own listener for clicks, camera moves, map and marker taps, the orientation
 * sensor and location fixes, so all of these callbacks share the fields below and run on the main
 * thread.
 */
public class MapActivity extends BaseActivity implements View.OnClickListener,
		TencentMap.OnMapCameraChangeListener, TencentMap.OnMapClickListener,
		SensorEventListener, TencentLocationListener, TencentMap.OnMarkerClickListener {
	/**
	 * Set true in onCreate; onResume reloads the head icon only while it is true, then clears it.
	 */
	public static boolean isChangeIcon;
	/**
	 * Order restored from the shared "createorder" string. It is dropped once it is older than
	 * moutshi hours, and clearLocalOrder resets it. onResume opens OrderActivity for it on every
	 * resume while it is set.
	 */
	public static OrderDataBean localCreateOrder;
	/**
	 * These three views are static so that onTouch, onKeyDown and the icon click can open and
	 * close the left drawer.
	 */
	public static DrawerLayout mDrawerLayout;
	public static CircleImageView mIcon;
	public static FrameLayout mLeftLayout;
	// 用户选择地址的经纬度
	public static double mUserMoveLat;
	public static double mUserMoveLon;
	public static double pointJ, pointW;
	/**
	 * Built in onCreate with two entries, and initView sizes each tab button from this array's
	 * length.
	 */
	public static String[] tabTitle;
	/**
	 * Last accepted location fix, or the restored saved position; loactionResetCurPosition moves
	 * the map back here.
	 */
	public static double userLocationLat, userLocationLon;
	// 选择城市的名称
	public static String mUserChooseCity = "";
	/**
	 * Street shown in mAddrTxtTools and sent as order_address. Every order button refuses to
	 * continue while it is empty.
	 */
	public static String mUserChooseStreet = "";
	/**
	 * Worker list that toLoadNearbyWork draws as markers. Its size decides between showing the
	 * worker count and showing the invite prompt.
	 */
	public static List<PersonBean> mNearbyWorkLists = new ArrayList<PersonBean>();
	/**
	 * 0 means immediate, 1 means a negotiated time and 2 means a chosen time held in
	 * mSubScribeTime. Only values above zero add subscribetime and subscribetype to the order
	 * request.
	 */
	public static int mSubScribeType = 0;
	public static int mbigsel = 0;
	/**
	 * Hours a locally cached order stays valid. With 2, the limit is 2 * 60 * 60 * 1000 =
	 * 7,200,000 ms.
	 */
	public static int moutshi = 2;
	/**
	 * Compared with the stored UACTIVITYID to decide whether the red dot on the activity button
	 * shows.
	 */
	public static String latestActId = "";
	/**
	 * Position of the last worker-list request. sendRequestNearbyWork compares against it and
	 * skips moves of 0.001 degrees or less.
	 */
	public static double mLatestWorkerLat = 0, mLatestWorkerLon = 0;
	public static String userLocationStreet = "";
	/**
	 * Start time of this screen. Address prompts stay quiet for the first 20,000 ms after it.
	 */
	public static long startAppTimeMillis = 0;
	/**
	 * Gates every order and bike button; while false, those buttons open LoginActivity instead.
	 */
	public static boolean isLanding = false;
	/**
	 * A value above zero shows the after-sales dialog in onCreate, which takes precedence over
	 * update and share prompts.
	 */
	public static int aftersalescount = 0;
	private JSONArray bikeContent;
	private ImageView btn;
	private LatLng centerLatLng;
	private String detailstr;
	private ChangeBirthDialog dialog;
	private LinearLayout fixedprice;
	private FragmentManager fragManger;
	private long hadResetAdresstime;
	private RelativeLayout hint_ly;
	private CircleImageView image;
	private int indicatorWidth;
	private boolean isCentre;
	private boolean isLocSaved;
	private boolean isLocationIconShow;
	private ImageView isvipImage;
	private ImageView iv_nav_indicator;
	private TencentLocationManager locationManager;
	private TencentLocationRequest locationRequest;
	private ImageView mActivityTxtTools;
	private TextView mAddrTxtTools;
	private ImageView mBackLocationTools;
	private BueTooth mBtLock;
	private Button mCallWorkBtnTools;
	private CustomDialog mCustomDialog, mCustomDialog1, mCustomDialog10, mCustomDialog3, mCustomDialog7, mCustomDialogGps;
	private View.OnClickListener mDialoglistner10, mDialoglistner3, mDialoglistner7;
	private boolean mEntryChooseAddr;
	private HorizontalScrollView mHsv;
	private LayoutInflater mInflater;
	private TextView mJoinPartner;
	private MainMenuFragment mLeft;
	private LinearLayout mLinearBeforCall;
	private ScaleAnimation mLinearBeforCallAnim;
	private View mLinesBelowadress;
	private View mLinesImage;
	private ImageView mLocationIcon;
	private TranslateAnimation mLocationIconAnim;
	private CustomDialog mLocationTipCustomDialog;
	private RelativeLayout mMapToolsRelativelayout;
	private MapView mMapView;
	private TextView mNearbyAdress;
	protected NearbyAskNewsFragment mNearbyAskNewsFragment;
	protected NearbyJobNewsFragment mNearbyJobNewsFragment;
	protected NearbyNewsFragment mNearbyNewsFragment;
	private TextView mNearbyWork;
	private String mNewApkPath;
	private OrderDataBean mOrderBean;
	private CustomProgressDialog mProgressDialog;
	private TextView mServerTxtTools;
	private TaskFragment mTaskOffer;
	private ImageView mTitleImage;
	private TextView mTitleText;
	private HorizontalScrollView mTitle_hsv;
	private TextView mTypePrice;
	public WorkListFragment mWorkListFragment;
	private BitmapDescriptor mWorkView;
	private RelativeLayout map_ly;
	/**
	 * Zoom restored from preferences; onCreate replaces any value under 5 with 14.
	 */
	private int mapzoom;
	private LinearLayout mbtnLy;
	private TextView mcallordertipview;
	private Button mmediateRecruitlyBtn;
	private Button mmediatelyBtn;
	private Marker myLocation;
	private String myinvitcode;
	private CustomRadioButton nblogRB;
	private Sensor oritationSensor;
	private TencentPoi poi;
	private String prestreet, precity;
	private double prelat, prelon;
	private TotalPricesDialog priceDialog;
	private Projection projection;
	private RadioGroup radioGroup;
	/**
	 * Time of the last heartbeat. checkServiceProcess sends the next one only after 5000 ms.
	 */
	private long reHeatTime;
	private ImageView redDot;
	private RadioGroup rg_nav_content;
	private RelativeLayout rl_nav;
	private Runnable run3, run4;
	private RelativeLayout selectWorker;
	private HavePayDialog selectWorkerDialog;
	private SensorManager sensorManager;
	private TextView show_detailsprice, show_fixedprice, show_subscribe;
	private RelativeLayout subscribe;
	private TextView sureDate, sureWorker;
	private RadioGroup tabTitleRadios;
	private int tabTitleWidth;
	private TencentMap tencentMap;
	private TencentSearch tencentSearch;
	private Handler timehandler3, timehandler4;
	private RelativeLayout total_ly;
	private TextView tx_more;
	private UPMarqueeView upView;
	private List<String> upViewData;
	public String userLocationCity;
	// 用户选择服务的类型
	private String mUserChooseServer = "";
	private String mUserChooserServerNum = "";
	private final int ADDRESS_CODE = 1;
	private final int SEVER_CODE = 2;
	/**
	 * Starts true and is set again by checkGetPerson. The next connected pass through
	 * checkServiceProcess clears it and forces one nearby-worker request.
	 */
	private boolean isNeedGetPerson = true;
	/**
	 * One-shot flag. toLoadNearbyWork redraws markers only when it is set and clears it at once,
	 * so the caller must set it before each redraw.
	 */
	private boolean needLoadNearbyWork = true;
	/**
	 * Limits toLoadNearbyWork to re-arming isNeedGetPerson once when the worker list comes back
	 * empty.
	 */
	private int starttryGetPersonwhenNoPerson = 0;
	private String mFixedPrice = "", mFixedPriceDetail = "",
			mSubScribeTime = "";
	private boolean isTimeSelected = false, isCallRecruit = false, isExpand = false;
	private String flag = "1";
	public String userLocationCityCode = "";
	/**
	 * Period of run3 in ms. It starts at 1000 and becomes 5000 once a nearby-worker request goes
	 * out over a connected service.
	 */
	private long maintimedelay = 1000;
	/**
	 * Counts the 4-second address retries in checkServiceProcess. At 5 the street branch runs even
	 * with an empty street. onActivityResult sets it to 4, so one more retry reaches that limit.
	 */
	private int hadResetAdresscount = 0;
	/**
	 * Result of requestLocationUpdates. It stays -1 until a call returns 0; any other value lets
	 * run3 try again.
	 */
	private int mLocationError = -1;
	/**
	 * Last checkedId seen by the tab listener. toLoadNearbyWork refreshes the work list fragment
	 * only when this equals 1.
	 */
	public int currentCheckedId = 2;
	private int currentIndicatorLeft = 0;
	private List<View> upChildView = new ArrayList<View>();
	private int mtype = 1;
	/**
	 * run3 opens the cached order when this is 1, then keeps incrementing it, so the open is
	 * attempted on one tick only.
	 */
	private int OpenLocalOrder = 0;
	/**
	 * Incremented by each run3 tick. Location retries stop after 5 ticks, and the 5000 ms interval
	 * switch waits until after 10 ticks.
	 */
	protected int tryloccount = 0;
	private String weixinsharedlgtext = "";
	/**
	 * The last fix that carried both a street and a city. onLocationChanged fills empty street,
	 * city and code fields from here and measures drift from this point.
	 */
	private double cachelon = 0, cachelat = 0;
	private String cachestreet = "", cachecity = "", cachecitycode = "";
	/**
	 * Stays null until getAdvertWorkInfoOnce runs. That method assigns it before posting, so the
	 * request is made at most once.
	 */
	private List<WorkBean> advertbeans = null;
	/**
	 * Set when toLoadNearbyWork draws at least one worker. After that, run3 and onLocationChanged
	 * stop asking for new location updates.
	 */
	private boolean hadLoadNearbyWork = false;

	/**
	 * Startup work runs in this order: restore the cached order and the saved position, inflate
	 * the layout, choose which startup dialog to show, build the views and the map, then start the
	 * run3 timer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabTitle = new String[2];
		tabTitle[0] = "附近师傅";
		tabTitle[1] = "实时呼叫";
		// The address retry timer and startAppTimeMillis share the same starting instant.
		hadResetAdresstime = System.currentTimeMillis();
		startAppTimeMillis = hadResetAdresstime;
		// A restored order survives only with a positive id, non-empty content and an age under
		// moutshi hours. For example, an order created 3 hours ago gives 10,800,000 ms, which
		// exceeds 7,200,000, so it is set to null.
		String localorderstr = Utils.getShareString("createorder");
		if (localorderstr.length() > 0) {
			try {
				JSONObject jsobj = new JSONObject(localorderstr);
				localCreateOrder = OrderDataBean.analysisJson(jsobj, false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (localCreateOrder != null && localCreateOrder.getmOrderIdInt() > 0
					&& localCreateOrder.getmOrderContent().length() > 0) {
				if (System.currentTimeMillis() - localCreateOrder.getmOrderLocalCreateTime() > moutshi * 60 * 60 * 1000) {
					localCreateOrder = null;
				}
			} else {
				localCreateOrder = null;
			}
		}
		// prelon and prelat are parsed only when both strings are non-empty; parse errors are
		// swallowed and leave them at 0.
		prestreet = Utils.getShareString(FinalNameString.MAP_STREET_KEY);
		precity = Utils.getShareString(FinalNameString.MAP_CITY_KEY);
		String lonstr = Utils.getShareString(FinalNameString.MAP_LON_KEY);
		String latstr = Utils.getShareString(FinalNameString.MAP_LAT_KEY);
		try {
			if (lonstr.length() > 0 && latstr.length() > 0) {
				prelon = Double.valueOf(lonstr);
				prelat = Double.valueOf(latstr);
			}
		} catch (Exception e1) {
		}
		setContentView(R.layout.activity_main);
		isChangeIcon = true;
		mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_main_drag);
		mLeftLayout = (FrameLayout) findViewById(R.id.activity_main_left);
		fragManger = getSupportFragmentManager();
		fragManger.findFragmentById(R.id.fragment_content_frame);
		Intent intent = getIntent();
		// When the intent's "againIntent" extra is "5", the left drawer is closed on arrival.
		flag = intent.getStringExtra("againIntent");
		if ("5".equals(flag)) {
			mDrawerLayout.closeDrawer(mLeftLayout);
		}
		// On every touch, the drawer is locked closed unless it is already open, so a swipe cannot
		// open it; only the head icon click does.
		mDrawerLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mDrawerLayout.isDrawerOpen(mLeftLayout)) {
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				} else {
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
				return false;
			}
		});
		// (int)(Math.random() * 10) gives 0 to 9, so the GPS prompt appears on about one launch in
		// ten, and only when GPS is off and no cached order exists.
		if (localCreateOrder == null && !Utils.isGpsEnabled() && (int) (Math.random() * 10) == 5) {
			mCustomDialogGps = new CustomDialog(this);
			mCustomDialogGps.tag = CustomDialog.DlgTag.TagCustomOpenGPSDlg;
			mCustomDialogGps.setContentOpenGPS("打开GPS开关定位更准确", this, this);
		}
		// A cached order that also appears in the in-progress list is cleared and the in-progress
		// dialog is shown. A cached order alone sets OpenLocalOrder so run3 opens it. Any other
		// in-progress order also gets the dialog.
		if (localCreateOrder != null && FragmentDoingOrder.getOrderList().size() > 0
				&& OrderDataBean.getByOrderId(FragmentDoingOrder.getOrderList(), localCreateOrder.getmOrderIdInt()) != null) {
			clearLocalOrder();
			mCustomDialog1 = new CustomDialog(this);
			mCustomDialog1.tag = CustomDialog.DlgTag.TagCustomOpenOrderDlg;
			mCustomDialog1.setOpenOrder("您有尚未完工的订单\n是否继续？", this, this);
		} else if (localCreateOrder != null) {
			OpenLocalOrder = 1;
		} else if (FragmentDoingOrder.getOrderList().size() > 0) {
			mCustomDialog1 = new CustomDialog(this);
			mCustomDialog1.tag = CustomDialog.DlgTag.TagCustomOpenOrderDlg;
			mCustomDialog1.setOpenOrder("您有尚未完工的订单\n是否继续？", this, this);
		}
		// Only one startup prompt is built, in this priority: after-sales first, then the update
		// notice, otherwise the share invitation.
		if (aftersalescount > 0) {
			mCustomDialog = new CustomDialog(this);
			mCustomDialog.tag = CustomDialog.DlgTag.TagCustomAftersalesOrderDlg;
			mCustomDialog.setContentOk("售后申请需要您确认完成\n在【我的订单->已完成】中确认", this, this);
		} else if (Utils.mUpdateMessage != null) {
			// Level 2 passes null as the first listener; in onClick, cancelling this dialog exits
			// the app. Level 1 shows when the stored count mod 10 is under 2, so on counts 0, 1,
			// 10, 11, 20 and so on.
			if (Utils.mUpdateMessage.getmLevelint() == 2) {
				mCustomDialog = new CustomDialog(this);
				mCustomDialog.tag = CustomDialog.DlgTag.TagCustomUpdateDlg;
				mCustomDialog.setUpdate(Utils.mUpdateMessage.getmVersion(), Utils.mUpdateMessage.getmMessage(), null, this);
			} else if (Utils.mUpdateMessage.getmLevelint() == 1) {
				long tipcount = Utils.getShareLong(FinalNameString.USER_UPTIPCOUNT_KEY);
				Utils.putShareLong(FinalNameString.USER_UPTIPCOUNT_KEY, tipcount + 1);
				if (tipcount % 10 < 2) {
					mCustomDialog = new CustomDialog(this);
					mCustomDialog.tag = CustomDialog.DlgTag.TagCustomUpdateDlg;
					mCustomDialog.setUpdate(Utils.mUpdateMessage.getmVersion(), Utils.mUpdateMessage.getmMessage(), this, this);
				}
			}
		} else {
			// The share invitation shows only while the user has not shared, the stored text is
			// non-empty and the counter is 0 or 1, so at most on two launches.
			weixinsharedlgtext = Utils.getShareString(FinalNameString.SHAREDLGTEXT);
			myinvitcode = Utils.getShareString(FinalNameString.INVIT_KEY);
			boolean shared = Utils.getShareBoolean(FinalNameString.shared_pengyouquan);
			long tipcount = Utils.getShareLong(FinalNameString.shared_pengyouquan_tipcount);
			Utils.putShareLong(FinalNameString.shared_pengyouquan_tipcount, tipcount + 1);
			if (!shared && !"".equals(weixinsharedlgtext) && tipcount < 2) {
				mCustomDialog10 = new CustomDialog(this);
				mDialoglistner10 = new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.custom_dialog_cancel:
							mCustomDialog10.mBuilder.dismiss();
							break;
						case R.id.custom_dialog_ensure:
							mCustomDialog10.mBuilder.dismiss();
							// When the first 60 characters of the stored text contain the literal
							// checked here, the first title and the "fro" value are used;
							// otherwise the second pair is shared.
							if (Utils.getsafesubstr(weixinsharedlgtext, 0, 60).contains("iPhone")) {
								mApplication.share2weixin(1,
										"【小钉修修】找装修维修师傅,分享抽iPhoneX,实时上门，智能匹配师傅，推荐老板使用奖15%",
										"",
										HttpUnited.getPraise() + "?tuiid=" + myinvitcode + "&phonen="
												+ Utils.getPhoneNumber() + "&fro=anaplin",
										R.drawable.xdxiuxiu_logo);
								break;
							}
							mApplication.share2weixin(1,
									"【小钉修修】找装修维修师傅,实时上门，智能匹配师傅，推荐老板使用奖15%",
									"",
									HttpUnited.getPraise() + "?tuiid=" + myinvitcode + "&phonen="
											+ Utils.getPhoneNumber() + "&fro=napline",
									R.drawable.xdxiuxiu_logo);
							break;
						default:
							break;
						}
					}
				};
				mCustomDialog10.setContentShare(weixinsharedlgtext, mDialoglistner10, mDialoglistner10);
			}
		}
		// A saved zoom under 5 counts as missing, which includes 0 from an absent key; 14 is then
		// used.
		mapzoom = (int) Utils.getShareLong(FinalNameString.MAP_ZOOM_KEY);
		if (mapzoom < 5) {
			mapzoom = 14;
		}
		initTitle();
		initTools();
		initMap();
		initUpData();
		initUpView();
		// run3 retries location setup while it has failed, for up to 5 ticks and only until
		// workers are drawn. It then calls checkServiceProcess with zeros so the previous position
		// is reused, and reschedules itself before handling OpenLocalOrder.
		timehandler3 = new Handler();
		// 定时检查定位、服务连接以及未完成的本地订单
		run3 = new Runnable() {

			@Override
			public void run() {
				if (mLocationError != 0 && tryloccount < 5 && !hadLoadNearbyWork) {
					tryLocationUpdate();
				}
				tryloccount++;
				checkServiceProcess(0, 0, "", "");
				timehandler3.postDelayed(this, maintimedelay);
				if (OpenLocalOrder >= 1) {
					// The cached order opens only when the message handler's current activity is
					// this one. OpenLocalOrder still increments otherwise, so a missed tick is not
					// retried.
					if (OpenLocalOrder == 1 && localCreateOrder != null
							&& ServerHandler.mBaseActivity == MapActivity.this) {
						Utils.showLongToast("正在获取上次呼叫抢单师傅，稍等十秒");
						OrderActivity.mOrder = localCreateOrder;
						OrderActivity.mAutoRecomSecs = (int) localCreateOrder.getmLocalAutoRecomSec();
						OrderActivity.misAutoRecom = localCreateOrder.getmLocalIsAutoRecom() == 1;
						startActivity(new Intent(MapActivity.this, OrderActivity.class));
					}
					OpenLocalOrder++;
				}
			}
		};
		timehandler3.postDelayed(run3, 1000);
		// A stored company name replaces the logo with a text title built from the shortened name.
		String aincom = Utils.getShareString(FinalNameString.Invit_company);
		if (!Utils.isEmpty(aincom)) {
			ImageView logotitle = (ImageView) findViewById(R.id.fragment_content_logo);
			logotitle.setVisibility(View.GONE);
			((TextView) findViewById(R.id.base_title_txt)).setVisibility(View.VISIBLE);
			setCusTitle(Utils.getshortCompanyStr(aincom) + "专版");
		}
		// run4 only redraws nearby workers; onResume posts it 500 ms after each resume, and
		// onDestroy removes it.
		timehandler4 = new Handler();
		run4 = new Runnable() {

			@Override
			public void run() {
				toLoadNearbyWork();
			}
		};
	}

	/**
	 * Calls requestLocationUpdates again only while the last attempt failed. A return of 0 means
	 * success; a non-zero value or an exception keeps the error non-zero, so run3 tries again on
	 * its next tick.
	 */
	private void tryLocationUpdate() {
		if (mLocationError != 0) {
			try {
				mLocationError = locationManager.requestLocationUpdates(locationRequest, this);
				if (mLocationError != 0) {
					Utils.showLongToast("定位初始化失败，请检查手机信号");
				}
			} catch (Exception e) {
				mLocationError = -1;
				Utils.showLongToast("定位初始化失败，请检查手机信号");
			}
		}
	}

	/**
	 * Counts the days from the first 10 characters of "joinpaytime" to today. The result is VIP
	 * when the count is from 0 to 364: 364 days gives true, 365 gives false. A stored value
	 * shorter than 10 characters leaves -1, which gives false.
	 */
	private boolean isVip() {
		boolean re = false;
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		String datestr=sDateFormat.format(new java.util.Date());
		String joinpaytime = Utils.getShareString("joinpaytime");
		long daynumber=-1;
		if(joinpaytime.length()>=10)daynumber=Utils.dateDiff(joinpaytime.substring(0,10), datestr, "yyyy-MM-dd");
		if (daynumber<0){}else{
		if(daynumber<365)re=true;}
		return re;
	}

	/**
	 * Shows the VIP or non-VIP badge from isVip; refreshVip later repeats the same choice.
	 */
	private void initTitle() {
		mIcon = (CircleImageView) findViewById(R.id.fragment_content_icon);
		mIcon.setImageResource(R.drawable.timg);
		mIcon.setOnClickListener(this);
		isvipImage = (ImageView) findViewById(R.id.fragment_content_isvip);
		if (isVip()) {
			isvipImage.setImageResource(R.drawable.vip);
		} else {
			isvipImage.setImageResource(R.drawable.notvip);
		}
		mcallordertipview = (TextView) findViewById(R.id.callordertipview);
		mcallordertipview.setOnClickListener(this);
	}

	/**
	 * The null check lets this run before initTitle has looked up the view.
	 */
	public void discalltip(boolean dis) {
		if (mcallordertipview != null) {
			if (dis == true) {
				mcallordertipview.setVisibility(View.VISIBLE);
			} else {
				mcallordertipview.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化报价视图数据
	 */
	private void initUpData() {
		// Copies each WelcomeActivity.mRollBean order text in order, so index i here matches index
		// i in mRollBean when setUpView reads prices.
		upViewData = new ArrayList<String>();
		for (int i = 0; i < WelcomeActivity.mRollBean.size(); i++) {
			upViewData.add(WelcomeActivity.mRollBean.get(i)
					.getOrder_content());
		}

	}
	/**
	 * 初始化报价视图
	 */
	private void setUpView() {
		// One row per entry. Double.valueOf parses the price, and a price of 0 shows a fixed label
		// instead of an amount. Entries whose text contains the 【招工】 tag get a different name
		// prefix before the user number.
		for (int i = 0; i < upViewData.size(); i++) {
			LinearLayout moreView = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.item_view, null);
			TextView tv1 = (TextView) moreView.findViewById(R.id.tv1);
			TextView name = (TextView) moreView.findViewById(R.id.tv1_name);
			View rl = moreView.findViewById(R.id.rl);
			rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// isFastDoubleClick guards against opening the browser twice; the URL carries
					// the invite key and the phone number.
					if (!Utils.isFastDoubleClick()) {
						Uri uri = Uri.parse(HttpUnited
								.getWorkerInvitKey()
								+ "tuiid="
								+ Utils.getShareString(FinalNameString.INVIT_KEY)
								+ "&phonen=" + Utils.getPhoneNumber());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				}

			});
			if (Double.valueOf(WelcomeActivity.mRollBean.get(i)
					.getOrder_price()) == 0) {
				tv1.setText(upViewData.get(i).toString() + "    " + "实时呼叫");
			} else {
				tv1.setText(upViewData.get(i).toString() + "    "
						+ WelcomeActivity.mRollBean.get(i).getOrder_price() + "元");
			}
			if (upViewData.get(i).toString().contains("【招工】")) {
				name.setText("老板1**" + WelcomeActivity.mRollBean.get(i).getU_number());
			} else {
				name.setText("用户1**" + WelcomeActivity.mRollBean.get(i).getU_number());

			}
			upChildView.add(moreView);
		}
	}

	/**
	 * upView must already be set by initTools, and setUpView must fill upChildView before setViews
	 * is called.
	 */
	private void initUpView() {
		// 设置子View
		setUpView();

		// 添加子View
		upView.setViews(upChildView);

		/** 每个子View的点击事件 */
		upView.setOnItemClickListener(new UPMarqueeView.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				Utils.showLongToast("你点击了第几个items" + position);
			}
		});
	}

	/**
	 * 初始化工具
	 */
	private void initTools() {
	
		// Looks up the tool bar, order buttons and tab containers, then calls initView. Views that
		// initView and the tab listener use, such as iv_nav_indicator and tabTitleRadios, must be
		// assigned before that call.
		mJoinPartner = (TextView) findViewById(R.id.bike_join_partner);
		mJoinPartner.setOnClickListener(this);
		mTypePrice = (TextView) findViewById(R.id.fragment_map_tools_type_price);
		upView = (UPMarqueeView) findViewById(R.id.upview);
		mmediatelyBtn = (Button) findViewById(R.id.mmediately);
		mmediatelyBtn.setOnClickListener(this);
		mmediateRecruitlyBtn = (Button) findViewById(R.id.mmediately_recruit);
		mmediateRecruitlyBtn.setOnClickListener(this);
		mLinesImage = findViewById(R.id.fragment_map_tools_addr_linesview);
		
		mLinesBelowadress = findViewById(R.id.map_order_line);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		mHsv = (HorizontalScrollView) findViewById(R.id.mHsv);
		mTitle_hsv = (HorizontalScrollView) findViewById(R.id.map_title_sort);
		tabTitleRadios = (RadioGroup) findViewById(R.id.map_title_sort_text);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);

		
		sureDate = (TextView) findViewById(R.id.map_select_sure_date);
		// mSubScribeType is static, so it carries over from an earlier instance. Type 2 leaves the
		// layout's default label unchanged.
		if (mSubScribeType == 0) {
			sureDate.setText("立即");
			mSubScribeTime = "";
		} else if (mSubScribeType == 1) {
			sureDate.setText("协商时间");
			mSubScribeTime = "";
		}
		selectWorker = (RelativeLayout) findViewById(R.id.map_select_worker);
		sureWorker = (TextView) findViewById(R.id.map_select_sure_worker);

		// <!--选择价格 -->
		selectWorker.setOnClickListener(this);
		total_ly = (RelativeLayout) findViewById(R.id.fragment_map_tools_addr_type);

		// 最外的层的控件的触摸时间监听
		total_ly.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		hint_ly = (RelativeLayout) findViewById(R.id.hint_ly);
		tx_more = (TextView) findViewById(R.id.fragment_map_tools_more);
		tx_more.setOnClickListener(this);
		show_fixedprice = (TextView) findViewById(R.id.fragment_map_tools_price);
		show_detailsprice = (TextView) findViewById(R.id.orders_details);
		fixedprice = (LinearLayout) findViewById(R.id.fragment_map_tools_show_totallinear);
		fixedprice.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.fragment_map_tools_radiogroup);
		subscribe = (RelativeLayout) findViewById(R.id.map_select_date);
		subscribe.setOnClickListener(this);
		mActivityTxtTools = (ImageView) findViewById(R.id.fragment_map_tools_activity);
		mActivityTxtTools.setOnClickListener(this);
		mBackLocationTools = (ImageView) findViewById(R.id.fragment_map_tools_locte);
		// mBackLocationTools and btn in initMap look up the same view id, and initMap sets this
		// activity as its listener again.
		if (mBackLocationTools != null) {
			mBackLocationTools.setOnClickListener(this);
		}
		mAddrTxtTools = (TextView) findViewById(R.id.fragment_map_tools_addr);
		mAddrTxtTools.setOnClickListener(this);
		mServerTxtTools = (TextView) findViewById(R.id.fragment_map_tools_type);
		mCallWorkBtnTools = (Button) findViewById(R.id.fragment_map_tools_call);
		mCallWorkBtnTools.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new WorkerCheckedChangeListener());
		redDot = (ImageView) findViewById(R.id.rb_newscenter_cricle);

		map_ly = (RelativeLayout) findViewById(R.id.replace_map_ly);
		mMapToolsRelativelayout = (RelativeLayout) findViewById(R.id.fragment_map_tools_service_ly);
		mMapToolsRelativelayout.setOnClickListener(this);

		// The red dot shows only when both ids are non-empty and differ. Clicking the activity
		// button stores the latest id, which hides it from then on.
		String oldactid = Utils.getShareStringConfig(FinalNameString.UACTIVITYID);
		if (MapActivity.latestActId.length() > 0
				&& oldactid.length() > 0
				&& !MapActivity.latestActId.equals(oldactid)) {
			redDot.setVisibility(View.VISIBLE);
		} else {
			redDot.setVisibility(View.INVISIBLE);
		}
		initView();
	}

	/**
	 * Removes, each in its own transaction, whichever of mTaskOffer, mWorkListFragment,
	 * mNearbyNewsFragment and mNearbyJobNewsFragment exist, and nulls them so the next tab starts
	 * with an empty container.
	 */
	private void clearCurrentFragment() {
		if (mTaskOffer != null) {
			fragManger.beginTransaction().remove(mTaskOffer).commit();
			mTaskOffer = null;
		}
		if (mWorkListFragment != null) {
			fragManger.beginTransaction().remove(mWorkListFragment).commit();
			mWorkListFragment = null;
		}
		if (mNearbyNewsFragment != null) {
			fragManger.beginTransaction().remove(mNearbyNewsFragment).commit();
			mNearbyNewsFragment = null;
		}
		if (mNearbyJobNewsFragment != null) {
			fragManger.beginTransaction().remove(mNearbyJobNewsFragment).commit();
			mNearbyJobNewsFragment = null;
		}
	}

	/**
	 * The indicator is always a quarter of the screen width. With at most four titles, each tab
	 * button gets width / length. For example, 1080 px gives an indicator of 270 and tab buttons
	 * of 540; 720 px gives 180 and 360.
	 */
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if ((dm.widthPixels / 4) < 270 && tabTitle.length > 4) {
			indicatorWidth = dm.widthPixels / 4;
			tabTitleWidth = (int) dm.widthPixels / 4;
			ILog.e("屏幕宽分辨吕", indicatorWidth + "");
		} else if ((dm.widthPixels / 4) < 270 && tabTitle.length <= 4) {
			indicatorWidth = dm.widthPixels / 4;
			tabTitleWidth = (int) dm.widthPixels / tabTitle.length;
		} else if ((dm.widthPixels / 4) >= 270 && tabTitle.length > 4) {
			indicatorWidth = dm.widthPixels / 4;
			tabTitleWidth = (int) dm.widthPixels / 5;
		} else if ((dm.widthPixels / 4) >= 270 && tabTitle.length <= 4) {
			indicatorWidth = dm.widthPixels / 4;
			tabTitleWidth = (int) dm.widthPixels / tabTitle.length;
		}
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
				.getLayoutParams();// 获取布局参数
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);

		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);// 加载布局的服务
		initNavigationHSV();

		// These preference values decide whether the tab at index 2 shows a "new" mark: it shows
		// on the first entry or when the stored id differs from the latest one.
		long entrycount = Utils.getShareLong("entry_nblog_count");
		String entryupid = Utils.getShareString("entry_nblog_upid");
		String nblogupid = Utils.getShareString(FinalNameString.nblogupid);
		tabTitleRadios.removeAllViews();// 移除所有视图
		for (int j = 0; j < tabTitle.length; j++) {
			CustomRadioButton rb = (CustomRadioButton) mInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			rb.setLayoutParams(new MapView.LayoutParams(tabTitleWidth,
					MapView.LayoutParams.MATCH_PARENT));
			rb.setText(tabTitle[j]);
			rb.setTextColor(getResources().getColorStateList(R.drawable.title_check_textcolor));// 使颜色有选中和没选中的效果
			if (j == 2) {
				nblogRB = rb;
				if (entrycount == 0 || !entryupid.equals(nblogupid)) {
					rb.setHadNew(true);
				}
			}
			tabTitleRadios.addView(rb);
			// The second tab is checked before the listener is attached, so this initial check
			// triggers no switch.
			if (j == 1) {
				tabTitleRadios.check(rb.getId());
			}
		}

		tabTitleRadios
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId 2 restores the map view and tool panel, re-centres the map
						// when there is no saved longitude or else redraws workers, and removes
						// any content fragment. In the other branch, each case swaps in one
						// fragment after clearing the old one.
						currentCheckedId = checkedId;
						if (checkedId == 2) {
							map_ly.setVisibility(View.VISIBLE);
							if (WelcomeActivity.mRecomWork.size() == 0) {
								mHsv.setVisibility(View.GONE);
							} else {
								mHsv.setVisibility(View.VISIBLE);
							}
							mbtnLy.setVisibility(View.VISIBLE);
							total_ly.setVisibility(View.VISIBLE);
							upView.setVisibility(View.VISIBLE);
							mActivityTxtTools.setVisibility(View.VISIBLE);
							mJoinPartner.setVisibility(View.GONE);
							if (prelon == 0) {
								loactionResetCurPosition();
							} else {
								needLoadNearbyWork = true;
								toLoadNearbyWork();
							}
							clearCurrentFragment();
						} else {
							switch (checkedId) {
								case 1:
									map_ly.setVisibility(View.GONE);
									mHsv.setVisibility(View.GONE);
									needLoadNearbyWork = true;
									toLoadNearbyWork();
									clearCurrentFragment();
									mWorkListFragment = new WorkListFragment(MapActivity.this);
									fragManger.beginTransaction().add(R.id.fragment_content_frame, mWorkListFragment).commit();
									break;
								case 2:
									long entrycount = Utils.getShareLong("entry_nblog_count");
									Utils.putShareLong("entry_nblog_count", entrycount + 1);
									String nblogupid = Utils.getShareString(FinalNameString.nblogupid);
									if (!nblogupid.contains("-")) {
										Utils.putShareString("entry_nblog_upid", nblogupid);
									}
									nblogRB.setHadNew(false);
									map_ly.setVisibility(View.GONE);
									mHsv.setVisibility(View.GONE);
									clearCurrentFragment();
									mNearbyNewsFragment = new NearbyNewsFragment(MapActivity.this);
									fragManger.beginTransaction().add(R.id.fragment_content_frame, mNearbyNewsFragment).commit();
									break;
								case 3:
									map_ly.setVisibility(View.GONE);
									mHsv.setVisibility(View.GONE);
									clearCurrentFragment();
									mNearbyAskNewsFragment = new NearbyAskNewsFragment(MapActivity.this);
									fragManger.beginTransaction().add(R.id.fragment_content_frame, mNearbyAskNewsFragment).commit();
									break;
								default:
									break;
							}
						}
					}
				});
	}

	/**
	 * 底部导航条的列表数据，加载数据,并对RadioGroup增加条目
	 */
	private void initNavigationHSV() {
		// Each item's view id is set to its list index i, and the click handler reads getId back
		// as that index. Items with a wbean open WorkMessageActivity; the rest open
		// TitleWebActivity with the item URL plus position, user id and the transformed token.
		rg_nav_content.removeAllViews();
		for (int i = 0; i < WelcomeActivity.mRecomWork.size(); i++) {
			final RelativeLayout navradioly = (RelativeLayout) mInflater.inflate(
					R.layout.nav_radioview, null);
			navradioly.setId(i);
			navradioly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int navid=v.getId();
					if (WelcomeActivity.mRecomWork.get(navid).wbean != null) {
						WorkMessageActivity.mBean = WelcomeActivity.mRecomWork.get(navid).wbean;
						Intent intent = new Intent(MapActivity.this,
								WorkMessageActivity.class);
						intent.putExtra("flag", "3");
						startActivityForResult(intent, 0);
					} else {
						Intent intentTitle = new Intent(MapActivity.this,
								TitleWebActivity.class);
						intentTitle.putExtra("url", WelcomeActivity.mRecomWork.get(navid).getUrl()
								.toString()+ "&lon="
								+ mUserMoveLon + "&lat="
								+ mUserMoveLat + "&srid="
								+ Utils.getShareString(FinalNameString.USER_ID_KEY) + "&scrn="
								+ Utils.TonStrToStr(Utils.getShareString(FinalNameString.USER_TOKEN_KEY)) +
								"&canin=1");
						intentTitle.putExtra("title", WelcomeActivity.mRecomWork.get(navid).getName().toString());
						startActivity(intentTitle);
					}
				}
			});
			final NavRadioViewHolder navviewHolder = new NavRadioViewHolder(navradioly);
			navviewHolder.setData(WelcomeActivity.mRecomWork.get(i).getName(), WelcomeActivity.mRecomWork.get(i).getItemIcon());
			rg_nav_content.addView(navradioly);
		}
		// getAdvertWorkInfoOnce calls this again after replacing entries, so the bar is rebuilt
		// from the current mRecomWork list.
		if (WelcomeActivity.mRecomWork.size() == 0) {
			mHsv.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets up map controls and listeners before startLocation, because startLocation moves the map
	 * and begins delivering location callbacks.
	 */
	private void initMap() {
		mbtnLy = (LinearLayout) findViewById(R.id.fragment_map_tools_call_ly);
		btn = (ImageView) findViewById(R.id.fragment_map_tools_locte);
		btn.setOnClickListener(this);
		mLocationIcon = (ImageView) findViewById(R.id.map_imageview);
		mLinearBeforCall = (LinearLayout) findViewById(R.id.item_befor_call_view);
		mNearbyWork = (TextView) findViewById(R.id.item_befor_call_work_num);
		mNearbyAdress = (TextView) findViewById(R.id.item_befor_call_view_adress);
		mNearbyAdress.setOnClickListener(this);
		mNearbyWork.setText("正在获取位置");
		mMapView = (MapView) findViewById(R.id.fragment_content_mapview);
		tencentMap = mMapView.getMap();
		tencentSearch = new TencentSearch(this);
		UiSettings uiSettings = mMapView.getUiSettings();
		uiSettings.setScaleControlsEnabled(false);
		uiSettings.setAnimationEnabled(false);
		tencentMap.setOnMapCameraChangeListener(this);
		tencentMap.setOnMapClickListener(this);
		tencentMap.setOnMarkerClickListener(this);
		// 获取上一次使用app的经度，纬度地址
		startLocation();
	}

	/**
	 * With no saved longitude, a prompt appears: cancel opens the address chooser once, guarded by
	 * mEntryChooseAddr, and ensure asks for permission 102. In both cases mLocationTipCustomDialog
	 * becomes null, which loactionResetCurPosition checks.
	 */
	private void startLocation() {
	
		String lonstr = Utils.getShareString(FinalNameString.MAP_LON_KEY);
		if (lonstr.length() == 0) {
			mLocationTipCustomDialog = new CustomDialog(this);
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.custom_dialog_cancel:
							mLocationTipCustomDialog.mBuilder.dismiss();
							if (!mEntryChooseAddr) {
								mEntryChooseAddr = true;
								Intent addressIntent = new Intent(
										MapActivity.this,
										ChooseAddrActivity.class);
								addressIntent.putExtra(FinalNameString.ADDRESS_KEY,
										mUserChooseStreet);
								addressIntent.putExtra(FinalNameString.CITY_KEY,
										mUserChooseCity);
								startActivityForResult(addressIntent, ADDRESS_CODE);
							}
							mLocationTipCustomDialog = null;
							break;
						case R.id.custom_dialog_ensure:
							mLocationTipCustomDialog.mBuilder.dismiss();
							// 检查权限
							checkNeedPermission(102, true);
							mLocationTipCustomDialog = null;
							break;
						default:
							break;
					}
				}
			};
			mLocationTipCustomDialog
					.setContent(
							"需要您的位置来获取附近的师傅列表，确定授权位置吗？",
							listener, listener);
		}
		// The restored position is copied into every shared location field only when both
		// coordinates are above zero; the map then moves there at the saved zoom.
		userLocationLon = prelon;
		userLocationLat = prelat;
		userLocationStreet = prestreet;
		userLocationCity = precity;
		if (userLocationLon > 0 && userLocationLat > 0) {
			centerLatLng = new LatLng(userLocationLat, userLocationLon);
			pointJ = userLocationLat;
			pointW = userLocationLon;
			mUserChooseCity=userLocationCity;
			mUserChooseStreet=userLocationStreet;
			mUserMoveLat=userLocationLat;
			mUserMoveLon=userLocationLon;
			
			mAddrTxtTools.setText(mUserChooseStreet);
			tencentMap.setZoom(mapzoom);
			tencentMap.animateTo(new LatLng(userLocationLat, userLocationLon));
			tencentMap.getMapCenter();
		}

		// Requests POI-level fixes that may come from cache, once per second at first.
		// checkServiceProcess later raises the interval to 5000 ms.
		locationManager = TencentLocationManager.getInstance(getApplicationContext());
		locationRequest = TencentLocationRequest.create();
		locationRequest.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_POI);
		locationRequest.setAllowCache(true);
		locationRequest.setInterval(1 * 1000);

		tryLocationUpdate();
		// 获取传感器管理服务
		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		// 方向传感器
		oritationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// The orientation sensor feeds onSensorChanged, which rotates the position marker.
		sensorManager.registerListener(this, oritationSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void toLanding() {
		Intent toIntent = new Intent(this, LoginActivity.class);
		startActivity(toIntent);
	}

	/**
	 * Maps the picked text to a scheduling type. The first fixed label gives 0, the second gives
	 * 1, and any other non-empty text gives 2 with ":00" appended, so "... 14:30" becomes "...
	 * 14:30:00". Empty text falls back to 0. With needcall, confirming goes straight to
	 * createOrder.
	 */
	private void opendatedlg(final boolean needcall) {
		dialog = new ChangeBirthDialog(this,
				new com.obmerel.user.dateView.ChangeBirthDialog.DialogOnClickListener() {

					@Override
					public void onClick(View view, String seltime) {
						switch (view.getId()) {
							case R.id.date_dialog_text_sure:
								isTimeSelected = true;
								sureDate.setText(seltime);
								if(seltime.equals("立即")){
									mSubScribeType = 0;
									mSubScribeTime="";
								}else{
									if(seltime.equals("协商时间")){
										mSubScribeType = 1;
										mSubScribeTime="";
									}else{
										if(seltime.length()>0){
											mSubScribeType = 2;
											seltime=seltime+":00";
											mSubScribeTime=seltime;
										}else{
											mSubScribeType = 0;
											mSubScribeTime="";
										}
									}
								}
								ILog.e("ChangeBirthDialog", seltime);
								dialog.dismiss();
								if(needcall)createOrder(mUserMoveLon, mUserMoveLat);
								break;
							case R.id.date_dialog_text_cancle:
								dialog.dismiss();
								break;
							default:
								break;
						}
					}
				});

		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		Utils.onPrepareDialog(MapActivity.this, dialog, 1.0, 0.6);
	}

	/**
	 * Dialog buttons from several CustomDialogs share the ids custom_dialog_cancel and
	 * custom_dialog_ensure, so the handler checks mCustomDialog, then mCustomDialog1, then
	 * mCustomDialogGps, and acts on the first one showing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.custom_dialog_cancel:
				ILog.e("点击事件", "qqqqqq");
				if(mCustomDialog!=null&&mCustomDialog.mBuilder.isShowing()){
					// Cancelling a level 2 update calls mApplication.exit and System.exit, so the
					// app cannot be used without updating.
					if (mCustomDialog.tag ==  CustomDialog.DlgTag.TagCustomUpdateDlg) {
						mCustomDialog.mBuilder.dismiss();
						if (Utils.mUpdateMessage.getmLevelint() == 2) {
							mApplication.exit();
							System.exit(0);
						}
					}
				}else{
					if(mCustomDialog1!=null&&mCustomDialog1.mBuilder.isShowing()){
						mCustomDialog1.mBuilder.dismiss();
					}else{
						if(mCustomDialogGps!=null&&mCustomDialogGps.mBuilder.isShowing()){
							if (mCustomDialogGps.tag ==  CustomDialog.DlgTag.TagCustomOpenGPSDlg) {
								mCustomDialogGps.mBuilder.dismiss();
							}
						}
					}
					
				}
				
				break;
			case R.id.custom_dialog_ensure:
				if(mCustomDialog!=null&&mCustomDialog.mBuilder.isShowing()){
					mCustomDialog.mBuilder.dismiss();
					// Confirming an update shows a progress dialog and starts downLoadAPK.
					// Progress and the result then come back through mHandler messages 5 and 4.
					if (mCustomDialog.tag ==  CustomDialog.DlgTag.TagCustomUpdateDlg) {
						if (mProgressDialog == null)
							mProgressDialog = new CustomProgressDialog(this);
						mProgressDialog.show("下载新版本");
						downLoadAPK(Utils.mUpdateMessage.getmApkUrl());
					}
				}else{
					if(mCustomDialog1!=null&&mCustomDialog1.mBuilder.isShowing()){
						mCustomDialog1.mBuilder.dismiss();
						if (mCustomDialog1.tag ==  CustomDialog.DlgTag.TagCustomOpenOrderDlg) {
							// With more than one in-progress order, the order manager opens; with
							// exactly one, OrderActivity opens on it; with none, nothing happens.
							if (FragmentDoingOrder.getOrderList().size() > 1){
								startActivity(new Intent(MapActivity.this,
										OrderManagerActivity.class));
							}
							else if (FragmentDoingOrder.getOrderList().size() == 1) {
								OrderActivity.mOrder = (OrderDataBean) FragmentDoingOrder
										.getOrderList().get(0);
								startActivity(new Intent(MapActivity.this,
										OrderActivity.class));
							}
						}else{
							if (mCustomDialog1.tag ==  CustomDialog.DlgTag.TagCustomOpenLocalOrderDlg) {
								if (localCreateOrder != null) {
									OrderActivity.mOrder = localCreateOrder;
									OrderActivity.mAutoRecomSecs= (int) localCreateOrder.getmLocalAutoRecomSec();
									OrderActivity.misAutoRecom= (localCreateOrder.getmLocalIsAutoRecom()==1);
									startActivity(new Intent(MapActivity.this,OrderActivity.class));
								}
							}
						}
					}else{
						if(mCustomDialogGps!=null&&mCustomDialogGps.mBuilder.isShowing()){
							if (mCustomDialogGps.tag ==  CustomDialog.DlgTag.TagCustomOpenGPSDlg) {
								mCustomDialogGps.mBuilder.dismiss();
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(intent, 0);
							}
						}
					}
				}
				
				break;
			// Before login, the icon opens LoginActivity. After login, it builds the menu fragment
			// on first use and opens the drawer.
			case R.id.fragment_content_icon:
				if (!isLanding) {
					toLanding();
				} else {
					if (mLeft == null) {
						mLeft = MainMenuFragment.getInstance();
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.activity_main_left, mLeft).commit();
					}
					mDrawerLayout.openDrawer(mLeftLayout);
				}
				break;

			case R.id.fragment_map_tools_activity:
				if (MapActivity.latestActId.length() > 0) {
					redDot.setVisibility(View.INVISIBLE);
					Utils.putShareStringConfig(FinalNameString.UACTIVITYID,
							MapActivity.latestActId);
				}
				startActivity(new Intent(this, NewActActivity.class));
				break;
			// Acts only while this activity is the handler's current one and the current order is
			// neither cancelled nor past state 0. It then caches that order as localCreateOrder
			// before routing like the in-progress dialog.
			case R.id.callordertipview:
				if(ServerHandler.mBaseActivity==this&&OrderActivity.mOrder!=null&&OrderActivity.mOrder.getmCancelStateInt()==0&&OrderActivity.mOrder.getmOrderStateInt()==0){
					MapActivity.localCreateOrder=OrderActivity.mOrder;
					if (FragmentDoingOrder.getOrderList().size() > 1){
						startActivity(new Intent(MapActivity.this,
								OrderManagerActivity.class));
					}
					else if (FragmentDoingOrder.getOrderList().size() == 1) {
						OrderActivity.mOrder = (OrderDataBean) FragmentDoingOrder
								.getOrderList().get(0);
						startActivity(new Intent(MapActivity.this,
								OrderActivity.class));
					}
				}
	
				break;
			// Replaces the click listener with one that only re-centres, so later taps skip this
			// case and leave isCentre alone.
			case R.id.fragment_map_tools_locte:
				if (mBackLocationTools != null) {
					mBackLocationTools.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loactionResetCurPosition();
						}
					});

				}
				loactionResetCurPosition();
				isCentre = true;
				break;
			case R.id.fragment_map_tools_addr:
				Intent addressIntent = new Intent(this, ChooseAddrActivity.class);
				addressIntent.putExtra(FinalNameString.ADDRESS_KEY,
						mUserChooseStreet);
				addressIntent.putExtra(FinalNameString.CITY_KEY, mUserChooseCity);
				startActivityForResult(addressIntent, ADDRESS_CODE);
				break;
			case R.id.fragment_map_tools_service_ly:
				Intent severIntent = new Intent(this, ChooseSeverActivity.class);
				startActivityForResult(severIntent, SEVER_CODE);
				break;
			// Price dialog without ordering. An empty price clears mFixedPrice and shows the "--"
			// label; the detail text is kept even on cancel.
			case R.id.map_select_worker:
				priceDialog = new TotalPricesDialog(MapActivity.this,mFixedPrice,mFixedPriceDetail,mtype,false,0,
						new com.obmerel.user.dateView.TotalPricesDialog.TotalPricesDialogOnClickListener() {
					@Override
					public void onClick(View view, String s_price, String s_details,int type) {
						switch (view.getId()) {
							case R.id.total_dialog_text_sure:
								if (Utils.isEmpty(s_price)) {
									mFixedPrice = "";
									mFixedPriceDetail = s_details;
								} else {
									mFixedPrice = s_price;
								}
								mFixedPriceDetail=s_details;
								if (mFixedPrice.length()==0) {
									sureWorker.setText("--元");
								} else {
									sureWorker.setText(Utils.getNumStyleIsString(s_price) + "元");
								}
								mtype = type;
								show_detailsprice.setText(s_details);
								priceDialog.dismiss();
								break;
							case R.id.total_dialog_text_cancle:
								mFixedPriceDetail=s_details;
								priceDialog.dismiss();
								break;
							default:
								break;
						}
					}
				});
				priceDialog.getWindow().setGravity(Gravity.BOTTOM);
				priceDialog.show();
				Utils.onPrepareDialog(MapActivity.this, priceDialog, 1.0, 0.6);

				break;
			// Same time parsing as opendatedlg, but confirming only records the choice and does
			// not create an order.
			case R.id.map_select_date:
				dialog = new ChangeBirthDialog(this,
						new com.obmerel.user.dateView.ChangeBirthDialog.DialogOnClickListener() {

							@Override
							public void onClick(View view, String seltime) {
								switch (view.getId()) {
									case R.id.date_dialog_text_sure:
										isTimeSelected = true;
										sureDate.setText(seltime);
										if(seltime.equals("立即")){
											mSubScribeType = 0;
											mSubScribeTime="";
										}else{
											if(seltime.equals("协商时间")){
												mSubScribeType = 1;
												mSubScribeTime="";
											}else{
												if(seltime.length()>0){
													mSubScribeType = 2;
													seltime=seltime+":00";
													mSubScribeTime=seltime;
												}else{
													mSubScribeType = 0;
													mSubScribeTime="";
												}
											}
										}
										ILog.e("ChangeBirthDialog", seltime);
										dialog.dismiss();
										break;
									case R.id.date_dialog_text_cancle:
										dialog.dismiss();
										break;
									default:
										break;
								}
							}
						});

				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				Utils.onPrepareDialog(MapActivity.this, dialog, 1.0, 0.6);
				break;
			// While the text differs from the price-list label, each tap toggles hint_ly. When the
			// text equals that label and the service link is up, it asks mIService for workers,
			// passing the service number with a fixed prefix.
			case R.id.fragment_map_tools_more:
				if (isExpand) {
					if(!tx_more.getText().equals("价目表〉")){
						tx_more.setText("···");
						isExpand = false;
						hint_ly.setVisibility(View.GONE);
					}
				} else {
					if(!tx_more.getText().equals("价目表〉")){
					tx_more.setText("···");
					isExpand = true;
					hint_ly.setVisibility(View.VISIBLE);
					}
				}
				if (tx_more.getText().equals("价目表〉")&&checkCommSrvLink()) {
					Utils.showToast("正在加载...");
					mIService.SearchWorkUid(mUserMoveLon, mUserMoveLat, "123456"+mUserChooserServerNum);
				}
				break;
			// Posts a recruitment order. It needs a street and a service, and the price dialog
			// refuses an empty wage. Confirming forces scheduling type 1 with no time before
			// createOrder.
			case R.id.mmediately_recruit:
				if (!isLanding) {
					toLanding();
				} else {
					if (v.getId() == R.id.mmediately_recruit) {
						isCallRecruit = true;
					} else {
						isCallRecruit = false;
					}
					if (Utils.isEmpty(mUserChooseStreet)) {
						Utils.showToast("未获取到地址，请移动地图选择");
					} else {
						if (Utils.isEmpty(mUserChooseServer)) {
							Utils.showToast("请选择或搜索工种");
							Intent severIntentx = new Intent(this,
									ChooseSeverActivity.class);
							startActivityForResult(severIntentx, SEVER_CODE);
						} else {
							priceDialog = new TotalPricesDialog(this, mFixedPrice, mFixedPriceDetail, mtype,false,1,
									new com.obmerel.user.dateView.TotalPricesDialog.TotalPricesDialogOnClickListener() {
								@Override
								public void onClick(View view, String s_price, String s_details,int type) {
									switch (view.getId()) {
										case R.id.total_dialog_text_sure:
											if (Utils.isEmpty(s_price)) {
												mFixedPrice = "";
												mFixedPriceDetail = s_details;
												Utils.showLongToast("请填写工资");
											} else {
												mFixedPrice = s_price;
												mFixedPriceDetail = s_details;
												if (mFixedPrice.length() == 0) {
													sureWorker.setText("--元");
												} else {
													sureWorker.setText(s_price + "元");
												}
												mtype = type;
												show_detailsprice.setText(s_details);
												priceDialog.dismiss();
												mSubScribeType = 1;
												mSubScribeTime = "";
												createOrder(mUserMoveLon, mUserMoveLat);
											}
											break;
										case R.id.total_dialog_text_cancle:
											mFixedPriceDetail = s_details;
											priceDialog.dismiss();
											break;
										default:
											break;
									}
								}
							});
							priceDialog.getWindow().setGravity(Gravity.BOTTOM);
							priceDialog.show();
							Utils.onPrepareDialog(MapActivity.this, priceDialog, 1.0, 0.6);
						}
					}
				}
				break;
			// Prepaid order path: it needs a street, a service and a non-empty price, then calls
			// createOrderToPay instead of createOrder.
			case R.id.mmediately:
				if (!isLanding) {
					toLanding();
				} else {
					/**
					 * 判断所有参数是否填写完毕
					 */
					if (Utils.isEmpty(mUserChooseStreet)) {
						Utils.showToast("未获取到地址，请移动地图选择");
					} else {
						if (Utils.isEmpty(mUserChooseServer)) {
							Utils.showToast("请选择或搜索工种");
							Intent severIntentx = new Intent(this,ChooseSeverActivity.class);
							startActivityForResult(severIntentx, SEVER_CODE);
						} else {
							priceDialog = new TotalPricesDialog(
									this,mFixedPrice,mFixedPriceDetail,mtype,false,0,	new com.obmerel.user.dateView.TotalPricesDialog.TotalPricesDialogOnClickListener() {
									@Override
									public void onClick(View view,
											String s_price,String s_details,int type) {
										switch (view.getId()) {
										case R.id.total_dialog_text_sure:
											if (Utils.isEmpty(s_price)) {
												mFixedPrice = "";
												mFixedPriceDetail = s_details;
												Utils.showLongToast("请填写价格");
											} else {
												mFixedPrice = s_price;
												mFixedPriceDetail = s_details;
												if (mFixedPrice.length() == 0) {
													sureWorker.setText("--元");
												} else {
													sureWorker.setText(s_price + "元");
												}
												mtype = type;
												show_detailsprice.setText(s_details);
												priceDialog.dismiss();
												createOrderToPay(mUserMoveLon, mUserMoveLat);
											}
											break;
										case R.id.total_dialog_text_cancle:
											mFixedPriceDetail = s_details;
											priceDialog.dismiss();
											break;
										default:
						
											break;
										}
									}
								});
							priceDialog.getWindow().setGravity(Gravity.BOTTOM);
							priceDialog.show();
							Utils.onPrepareDialog(MapActivity.this,priceDialog, 1.0, 0.6);
						}
					}
				}

				break;
			// A cached order younger than moutshi hours first needs confirmation, which clears it
			// and creates the new order. Without one, the first order opens the time picker, whose
			// confirm creates the order; later orders skip it.
			case R.id.fragment_map_tools_call:
				if (!isLanding) {
					toLanding();
				} else {
					if (v.getId() == R.id.mmediately_recruit) {
						isCallRecruit = true;
					} else {
						isCallRecruit = false;
					}
					if (Utils.isEmpty(mUserChooseStreet)) {
						Utils.showToast("未获取到地址，请移动地图选择");
					} else {
						if (Utils.isEmpty(mUserChooseServer)) {
							Utils.showToast("请选择或搜索工种");
							Intent severIntentx = new Intent(this,ChooseSeverActivity.class);
							startActivityForResult(severIntentx, SEVER_CODE);
						} else {
							if(localCreateOrder!=null&&((System.currentTimeMillis()-localCreateOrder.getmOrderLocalCreateTime())<moutshi*60*60*1000)){
								
								mCustomDialog7 = new CustomDialog(this);
								mDialoglistner7 = new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										switch (v.getId()) {

										case R.id.custom_dialog_cancel:
											mCustomDialog7.mBuilder.dismiss();
											break;
										case R.id.custom_dialog_ensure:
										
											mCustomDialog7.mBuilder.dismiss();
											MapActivity.clearLocalOrder();
											createOrder(mUserMoveLon, mUserMoveLat);
											break;
										default:
											break;
										}
									}
								};
								mCustomDialog7.setContent("您有正在后端呼叫中的订单，将停止后端呼叫订单，确定继续吗？", mDialoglistner7, mDialoglistner7);
								
							}else{
							if (!isTimeSelected) {
								opendatedlg(true);
							} else {
								createOrder(mUserMoveLon, mUserMoveLat);
							}
							}
						}
					}
				}
				break;
			// Needs Bluetooth LE. YAJIN "1" routes by IS_AUTHENTICATION and IS_DC_ID to
			// authentication, QR capture or UseBikeActivity; -1 and -2 show refund notices; any
			// other value opens the deposit screen with task "2".
			case R.id.use_balance_bike:
				if (!isLanding) {
					toLanding();
				} else {
					if (!getPackageManager().
							hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			        {
			            Utils.showLongToast("设备不支持蓝牙4.0");
			            break;
			        }
					if (Integer.valueOf(Utils.getShareString(FinalNameString.YAJIN)) == 1) {
						// 进入认证物理认证界面
						if (Integer.valueOf(Utils.getShareString(FinalNameString.IS_AUTHENTICATION)) == 0) {
							Intent intent = new Intent(this,
									AuthenticationActivity.class);
							startActivity(intent);
						} else if (Integer.valueOf(Utils.getShareString(FinalNameString.IS_AUTHENTICATION)) == 1) {
							if (Integer.valueOf(Utils.getShareString(FinalNameString.IS_DC_ID)) == 0) {
								Intent intent = new Intent(this,
										CaptureActivity.class);
								startActivity(intent);
							} else {
								
								Intent intent = new Intent(this,
										UseBikeActivity.class);
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(this,
									AuthenticationActivity.class);
							startActivity(intent);
						}
					} else if (Integer.valueOf(Utils.getShareString(FinalNameString.YAJIN)) == -1) {
						Utils.showToast("微信押金退款中(不能使用平衡车)");
					} else if (Integer.valueOf(Utils.getShareString(FinalNameString.YAJIN)) == -2) {
						Utils.showToast("支付宝押金退款中(不能使用平衡车");
					} else {
						Intent intent = new Intent(this, AntecedentMoneyActivity.class);
						intent.putExtra("task", "2");
						startActivity(intent);
					}
				}
				
				break;
			case R.id.bike_join_partner:
				if(!Utils.isFastDoubleClick()){
				  Uri uri = Uri.parse(HttpUnited.getBikeJoinPartner());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
				
				break;
			default:
				break;
		}
	}

	/**
	 * Joins each worker as "uid_distance_0_", with distance to the chosen point formatted to one
	 * decimal. Workers 12 at 1.234 and 34 at 0.5 give "12_1.2_0_34_0.5_0_". The result goes into
	 * the price page URL with position, service and user parameters.
	 */
	public void toLoadRefreshLatestPrice() {
		String swuids="";
		List<PersonBean> Workbeans = WorkListFragment.mSearchWorkLists;
		DecimalFormat format = new DecimalFormat("0.0");
		for(PersonBean personBean:Workbeans) {
			String size = format.format(Utils
					.getcomputeDistance(mUserMoveLon, mUserMoveLat,
							personBean.getLon(), personBean.getLat()));
			swuids=swuids+personBean.getPersonUid()+"_"+size+"_"+0+"_";
		}
		Intent intentTitle = new Intent(
                MapActivity.this, TitleWebActivity.class);
		intentTitle.putExtra("url",HttpUnited.getPriceWebUrl()+"wuids=" + swuids + "&lon="
                + mUserMoveLon + "&lat="+ mUserMoveLat + "&itemid="+
                mUserChooserServerNum + "&canin=1" +
                "&itemname=" + mUserChooseServer+"&usid="+Utils.getShareString(FinalNameString.USER_ID_KEY)+"&scrn="+
                Utils.TonStrToStr(Utils.getShareString(FinalNameString.USER_TOKEN_KEY)));
		intentTitle.putExtra("title", "参考价目表");
		startActivity(intentTitle);
	}

	/**
	 * Also refreshes the drawer menu when it has been created.
	 */
	public void refreshVip() {
		if (isvipImage != null) {
			if (isVip()) {
				isvipImage.setImageResource(R.drawable.vip);
			} else {
				isvipImage.setImageResource(R.drawable.notvip);
			}
		}
		if (mLeft!=null) {
			mLeft.refreshVip();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without RESULT_OK or data are passed to super unchanged.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case ADDRESS_CODE:
				// Missing coordinate extras default to 0. The chosen street and coordinates become
				// the new user location and are saved, although the city is not saved here.
				// hadResetAdresscount = 4 lets the next address retry end the retry loop.
				mUserChooseStreet = data
						.getStringExtra(FinalNameString.ADDRESS_KEY);
				mAddrTxtTools.setText(mUserChooseStreet);
				mUserMoveLat = data.getDoubleExtra(
						FinalNameString.LATLNG_LAT_KEY, 0);
				mUserMoveLon = data.getDoubleExtra(
						FinalNameString.LATLNG_LON_KEY, 0);
				mEntryChooseAddr = false;
				// 进行地图定位
				tencentMap.animateTo(new LatLng(mUserMoveLat, mUserMoveLon));
				isCentre = false;
				hadResetAdresscount = 4;
				userLocationLat=mUserMoveLat;
 				userLocationLon=mUserMoveLon;
				Utils.putShareString(FinalNameString.MAP_LON_KEY,
						userLocationLon + "");
				Utils.putShareString(FinalNameString.MAP_LAT_KEY,
						userLocationLat + "");
				Utils.putShareString(FinalNameString.MAP_STREET_KEY,
						mUserChooseStreet);
				checkGetPerson();
				break;
			case SEVER_CODE:
				// Stores the service name and number used by every order request, and hides the
				// marquee once a service is chosen.
				mUserChooseServer = data
						.getStringExtra(FinalNameString.SEVER_KEY);
				mServerTxtTools
						.setText(Utils.isEmpty(mUserChooseServer) ? getResources()
								.getString(R.string.server_class)
								: mUserChooseServer);
				mUserChooserServerNum = data
						.getStringExtra(FinalNameString.SEVER_NUMBER);
				ChooseSeverActivity.ischeckGrid = false;
				upView.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Success stores the APK path and failure clears it; both then send message 4. Progress sends
	 * message 5 only when the integer percent is a multiple of 5: 0.4537 gives 45 and sends, 0.46
	 * gives 46 and does not. Cancel only clears the path.
	 */
	private void downLoadAPK(String url) {
		mDownloader.download(url, new Downloader.DownloadListener() {

			@Override
			public void onDownloadSucceed(String url, DownloadResult result) {
				mNewApkPath = result.getPath();
				mHandler.sendEmptyMessage(4);
			}

			@Override
			public void onDownloadProgress(String url, long downloadedSize,
										   float progress) {
				if (((int) (progress * 100)) % 5 == 0) {
					mProgressDialog.mProgress = (int) (progress * 100);
					mHandler.sendEmptyMessage(5);
				}
			}

			@Override
			public void onDownloadFailed(String url, DownloadResult result) {
				mNewApkPath = null;
				mHandler.sendEmptyMessage(4);
			}

			@Override
			public void onDownloadCanceled(String url) {
				mNewApkPath = null;
			}
		});
	}

	public void updateProess() {
		mProgressDialog.setProgress();
	}

	/**
	 * An empty path means the download failed. Otherwise the update time is stored and permission
	 * 104 is requested before the installer intent runs.
	 */
	public void updateResult() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		if (Utils.isEmpty(mNewApkPath)) {
			Utils.showToast("下载失败");
		} else {
			Utils.showToast("下载成功，正在安装");

			long currentTime = new Date().getTime();
			Utils.putShareLongConfig(FinalNameString.UPDATE_TIME, currentTime);
			checkNeedPermission(104, true,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uridata = Uri.fromFile(new File(mNewApkPath));
							// From API 24, file URIs cannot be passed to other apps, so a
							// FileProvider content URI with read and write grant flags is used
							// instead.
							if (Build.VERSION.SDK_INT >= 24) {
								uridata = FileProvider.getUriForFile(getApplicationContext(), "com.obmerel.user.fileprovider", new File(mNewApkPath));
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							}
							intent.setDataAndType(uridata,"application/vnd.android.package-archive");

							startActivity(intent);
						}
					});
		}
	}

	/**
	 * 请求附近师傅
	 */
	public void sendRequestNearbyWork(boolean must) {
		// Sends only when the point moved more than 0.001 degrees on an axis, or when must is set.
		// Moving latitude by 0.0008 with longitude unchanged is skipped. A zero coordinate is also
		// skipped, and each sent position is recorded for the next comparison.
		double deltalon=Math.abs(mUserMoveLon-mLatestWorkerLon);
		double deltalat=Math.abs(mUserMoveLat-mLatestWorkerLat);
		if (deltalon > 0.001 || deltalat > 0.001 || must) {
			if (!(mUserMoveLat == 0 || mUserMoveLon == 0)) {
				needLoadNearbyWork=true;
				ILog.d("sendRequestNearbyWork", "==========");
				mNearbyWork.setText("正在寻找师傅");
				mLatestWorkerLat = mUserMoveLat;
				mLatestWorkerLon = mUserMoveLon;
				mIService.getWorkList(mUserMoveLon, mUserMoveLat);
			}
		}
	}

	/**
	 * 在地图上显示附近的师傅
	 */
	public void toLoadNearbyWork() {
		// Clears all overlays, including the position marker, so myLocation is nulled for
		// checkServiceProcess to re-add. The shown count is the list size times 6: 10 workers
		// display 60, and 60 or more add the "more than" suffix. An empty list switches the
		// address button to a share-invite prompt.
		if (needLoadNearbyWork) {
			needLoadNearbyWork = false;
			if (mUserMoveLat > 0 && mNearbyWorkLists.size() == 0 && starttryGetPersonwhenNoPerson < 1) {
				starttryGetPersonwhenNoPerson++;
				isNeedGetPerson = true;
			}
			tencentMap.clearAllOverlays();
			myLocation = null;
			mWorkView = BitmapDescriptorFactory.fromResource(R.drawable.map_ren);
			if (mNearbyWorkLists.size() != 0) {
				for (int i = 0; i < mNearbyWorkLists.size(); i++) {
					mNearbyWorkLists.get(i);
					LatLng latLng = new LatLng(mNearbyWorkLists.get(i).getLat(), mNearbyWorkLists.get(i).getLon());
					MarkerOptions options = new MarkerOptions().position(latLng).icon(mWorkView);
					tencentMap.addMarker(options);
				}
				int nearbyWorkNum = mNearbyWorkLists.size();
				ILog.e("test", nearbyWorkNum + "");
				mNearbyWork.setText(nearbyWorkNum >= 60 ? (nearbyWorkNum * 6) + "多个"
						: (nearbyWorkNum * 6) + "个");
				mNearbyAdress.setText("我的位置");
				mNearbyAdress.setEnabled(false);
				if (currentCheckedId == 1 && mWorkListFragment != null) {
					mWorkListFragment.toLoadRefreshWork();
				}
				hadLoadNearbyWork = true;
				return;
			}
			mNearbyAdress.setEnabled(true);
			mNearbyWork.setText("附近暂无师傅");
			mNearbyAdress.setText("加盟接单");
			mNearbyAdress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Utils.isFastDoubleClick()) {
						selectWorkerDialog = new HavePayDialog(MapActivity.this,
								new HavePayDialog.HavePayDialogOnClickListener() {

									@Override
									public void onClick(View view) {
										switch (view.getId()) {
										case R.id.activity_order_after_sale:
										case R.id.activity_order_complaint:
											selectWorkerDialog.dismiss();
											int scene = view.getId() == R.id.activity_order_after_sale ? 1 : 0;
											mApplication.share2weixin(scene,
													"【小钉修修】找装修维修师傅",
													"实时上门，智能匹配师傅，推荐老板使用奖15%",
													HttpUnited.getWorkerInvitKey() + "tuiid="
															+ Utils.getShareString(FinalNameString.INVIT_KEY)
															+ "&phonen=" + Utils.getPhoneNumber() + "&fro=wur",
													R.drawable.xdxiuxiu_logo);
											break;
										case R.id.activity_order_cancel:
											selectWorkerDialog.dismiss();
											break;
										default:
											break;
										}
									}
								});
						selectWorkerDialog.setContent("微信朋友圈", "微信好友");
					}
				}
			});
		}
	}

	/**
	 * Returns true when either the service or the street is missing.
	 */
	private boolean orderVer() {
		if (Utils.isEmpty(mUserChooseServer)
				|| Utils.isEmpty(mUserChooseStreet)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each day can redirect to the deposit screen instead of posting. This happens when today
	 * matches the stored date, the day count since joinpaytime is at least 365 and the counter is
	 * high enough: 1 for recruitment, 2 for normal calls. For example, 400 days and a stored count
	 * of 2 on today's date redirects with ordertype "2".
	 */
	@SuppressLint("SimpleDateFormat")
	private void createOrder(final double longitude, final double latitude) {
		if (checkCommSrv()) {
			if (isCallRecruit) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				String datestr=sDateFormat.format(new java.util.Date());
				String joinpaytime = Utils.getShareString("joinpaytime");
				String callrecruitdate = Utils.getShareString("callrecruitdate");
				long callrecruitcount = Utils.getShareLong("callrecruitcount");
				long daynumber=0;
				if(joinpaytime.length()>=10)daynumber=Utils.dateDiff(joinpaytime.substring(0,10), datestr, "yyyy-MM-dd");
				if(datestr.equals(callrecruitdate)&&callrecruitcount>=1&&daynumber>=365){
					Intent intent = new Intent(this, AntecedentMoneyActivity.class);
					intent.putExtra("task", "1");
					intent.putExtra("ordertype", "1");
					startActivity(intent);
					return;
				}else{
					Utils.putShareString("callrecruitdate", datestr);
					Utils.putShareLong("callrecruitcount", callrecruitcount + 1);	
				}
				
			}else{
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				String datestr=sDateFormat.format(new java.util.Date());
				String joinpaytime = Utils.getShareString("joinpaytime");
				String callrecruitdate = Utils.getShareString("callrecruitdate");
				long callworkercount = Utils.getShareLong("callworkercount");
				long daynumber=0;
				if(joinpaytime.length()>=10)daynumber=Utils.dateDiff(joinpaytime.substring(0,10), datestr, "yyyy-MM-dd");
				if(datestr.equals(callrecruitdate)&&callworkercount>=2&&daynumber>=365){
					Intent intent = new Intent(this, AntecedentMoneyActivity.class);
					intent.putExtra("task", "1");
					intent.putExtra("ordertype","2");
					startActivity(intent);
					return;
				}else{
					Utils.putShareString("callrecruitdate", datestr);
					Utils.putShareLong("callworkercount", callworkercount + 1);	
				}
			}
		
			if (mProgressDialog == null)
				mProgressDialog = new CustomProgressDialog(this);
			// A visible progress dialog means a request is already in flight, so a second tap
			// posts nothing.
			if (!mProgressDialog.mBuilder.isShowing()) {
				mProgressDialog.show("创建订单");

				HttpResParams params = new HttpResParams();
				params.put("uuid",
						Utils.getShareString(FinalNameString.USER_ID_KEY));
				params.put("token",
						Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
				if (isCallRecruit) {
					params.put("order_content", "【招工】" + mUserChooseServer);
				} else {
					params.put("order_content", mUserChooseServer);
				}
				params.put("order_address", mUserChooseStreet);
				params.put("work_itemid", mUserChooserServerNum);
				params.put("buyorder", "0");
				params.put("userlon", Double.toString(longitude));
				params.put("userlat", Double.toString(latitude));
				// The price is sent only when it parses above zero, and its detail only when
				// non-empty.
				if (mFixedPrice.length()>0&&Double.valueOf(mFixedPrice)>0) {
					params.put("order_price", mFixedPrice);
					if (mFixedPriceDetail.length() > 0){
						params.put("order_pricedetail",mFixedPriceDetail);
					}
				}
				if (mSubScribeType > 0) {
					params.put("subscribetime", mSubScribeTime);
					params.put("subscribetype", Integer.toString(mSubScribeType));
				}

				params.put("version", Utils.getVersion());
				params.put(FinalNameString.QUDAO, Utils.getShareString(FinalNameString.QUDAO));
				mHttpUtil.post(HttpUnited.getCreateOrder(), params,new StringHttpResListener() {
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
						ILog.e("onSuccess",content);
						// A reply whose first 9 characters contain "error" is a failure, and
						// characters 6 to 50 become the toast text.
						if (Utils.getsafesubstr(content, 0, 9)
								.contains("error")) {
							Utils.showLongToast("下单失败:"
									+ Utils.getsafesubstr(content, 6, 50));
						} else {
							try {
								JSONObject ob = new JSONObject(content);
								if (ob != null) {
									// Any missing key or bad number throws into the catch, which
									// shows the reply prefix. Only a positive order_id builds the
									// bean, stamps it with local creation time and auto-recommend
									// settings, and calls sendOrder.
									OrderActivity.misAutoRecom= (Integer.valueOf(ob.getString("isautorecom")) == 1);
									OrderActivity.mAutoRecomSecs= Integer.valueOf(ob.getString("autorecomsecs"));
									int order_id = Integer.valueOf(ob
											.getString("order_id"));
									if (order_id > 0) {
									
										mOrderBean = new OrderDataBean(
												ob.getString("order_id"),
												mUserChooseStreet,isCallRecruit?"【招工】"+mUserChooseServer:mUserChooseServer, mUserChooserServerNum);
										mOrderBean.setmOrderLon(longitude);
										mOrderBean.setmOrderLat(latitude);
										
										if (mFixedPrice.length() > 0&&Double.valueOf(mFixedPrice)>0) {
											mOrderBean.setmOrderPriceString(mFixedPrice);
											mOrderBean.setmPriceDetail(mFixedPriceDetail);
											mOrderBean.setmIsFixedPrice(1);
										}
										SimpleDateFormat sdf = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm");
										mOrderBean.setmOrderDate(sdf.format(Calendar
												.getInstance().getTime()));

										mOrderBean.setSubscribetype(mSubScribeType);
										mOrderBean.setSubscribetime(mSubScribeTime);
										mOrderBean.setmOrderLocalCreateTime(System.currentTimeMillis());
										mOrderBean.setmLocalAutoRecomSec(OrderActivity.mAutoRecomSecs);
										mOrderBean.setmLocalIsAutoRecom(OrderActivity.misAutoRecom?1:0);
										String resjsonstr=mOrderBean.getJsonStr();
										ILog.e("getJsonStr","============"+resjsonstr);
										sendOrder();
									}
								} else {
									Utils.showToast("数据库返回错误");
								}
							} catch (Exception e) {
								Utils.showToast("数据库返回错误:"+ Utils.getsafesubstr(content, 0, 9));
								e.printStackTrace();
							}

						}
					}
				});
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void createOrderToPay(final double longitude, final double latitude) {
		// Same daily limit as createOrder, but it uses "buyordercount" with a threshold of 2 and
		// ordertype "3". The request marks buyorder "1" and adds citycode from the last reverse
		// geocode.
		if (checkCommSrv()) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				String datestr=sDateFormat.format(new java.util.Date());
				String joinpaytime = Utils.getShareString("joinpaytime");
				String callrecruitdate = Utils.getShareString("callrecruitdate");
				long buyordercount = Utils.getShareLong("buyordercount");
				long daynumber=0;
				if(joinpaytime.length()>=10)daynumber=Utils.dateDiff(joinpaytime.substring(0,10), datestr, "yyyy-MM-dd");
				if(datestr.equals(callrecruitdate)&&buyordercount>=2&&daynumber>=365){
					Intent intent = new Intent(this, AntecedentMoneyActivity.class);
					intent.putExtra("task", "1");
					intent.putExtra("ordertype", "3");
					startActivity(intent);
				}else{
					Utils.putShareString("callrecruitdate", datestr);
					Utils.putShareLong("buyordercount", buyordercount + 1);	
				
			if (mProgressDialog == null)
				mProgressDialog = new CustomProgressDialog(this);
			if (!mProgressDialog.mBuilder.isShowing()) {
				mProgressDialog.show("创建订单");

				HttpResParams params = new HttpResParams();
				params.put("uuid",
						Utils.getShareString(FinalNameString.USER_ID_KEY));
				params.put("token",
						Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
				params.put("order_content", mUserChooseServer);
				params.put("buyorder", "1");
				params.put("citycode", userLocationCityCode);
				params.put("order_address", mUserChooseStreet);
				params.put("work_itemid", mUserChooserServerNum);
				params.put("userlon", Double.toString(longitude));
				params.put("userlat", Double.toString(latitude));
				params.put("version", Utils.getVersion());
				params.put(FinalNameString.QUDAO, Utils.getShareString(FinalNameString.QUDAO));
				detailstr="";
				if (mFixedPrice.length() > 0&&Double.valueOf(mFixedPrice)>0) {
					params.put("order_price", mFixedPrice);
					if (mFixedPriceDetail.length() > 0){
						if(mtype ==1){
							detailstr=mFixedPriceDetail;
						}else{
							detailstr=mFixedPriceDetail;
						}
					}
					params.put("order_pricedetail", detailstr);
				}
				if (mSubScribeType > 0) {
					params.put("subscribetime", mSubScribeTime);
					params.put("subscribetype", Integer.toString(mSubScribeType));
				}
				mHttpUtil.post(HttpUnited.getCreateOrder(), params,
						new StringHttpResListener() {
							@Override
							public void onStart() {
							}
							@Override
							public void onFinish() {
								mProgressDialog.dismiss();
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								mProgressDialog.dismiss();
								Utils.showToast("网络异常，请稍后再试");
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								mProgressDialog.dismiss();
								ILog.e("onSuccess",content);
								if (Utils.getsafesubstr(content, 0, 9)
										.contains("error")) {
									
									Utils.showToast("下单失败:"
											+ Utils.getsafesubstr(content, 6, 15));
								} else {
									try {
										JSONObject ob = new JSONObject(content);
										if (ob != null) {
											// Prepaid orders always turn auto-recommend off. The
											// reply's "hadpay" value decides in sendOrderToPay
											// whether payment is still needed.
											OrderActivity.misAutoRecom = false;
											OrderActivity.mAutoRecomSecs = Integer
													.valueOf(ob.getString("autorecomsecs"));
											int order_id = Integer.valueOf(ob
													.getString("order_id"));
											int hadpay=Integer.valueOf(ob
													.getString("hadpay"));
											if (order_id > 0) {
											
												mOrderBean = new OrderDataBean(
														ob.getString("order_id"),
														mUserChooseStreet,mUserChooseServer, mUserChooserServerNum);
												mOrderBean.setmOrderLon(longitude);
												mOrderBean.setmOrderLat(latitude);
												
												if (mFixedPrice.length() > 0&&Double.valueOf(mFixedPrice)>0) {
													mOrderBean.setmPriceDetail(mFixedPrice);
													mOrderBean.setmOrderPriceString(mFixedPrice);
													mOrderBean.setmPriceDetail(detailstr);
													mOrderBean.setmIsFixedPrice(1);
												}
												SimpleDateFormat sdf = new SimpleDateFormat(
														"yyyy-MM-dd HH:mm");
												mOrderBean.setmOrderDate(sdf.format(Calendar
														.getInstance().getTime()));

												mOrderBean.setSubscribetype(mSubScribeType);
												mOrderBean.setSubscribetime(mSubScribeTime);
												mOrderBean.setmIsBuyOrder(1);
												mOrderBean.setHadpay(hadpay);
												mOrderBean.setmOrderLocalCreateTime(System.currentTimeMillis());
												mOrderBean.setmLocalAutoRecomSec(OrderActivity.mAutoRecomSecs);
												mOrderBean.setmLocalIsAutoRecom(OrderActivity.misAutoRecom?1:0);
												String resjsonstr=mOrderBean.getJsonStr();
												ILog.e("getJsonStr","============"+resjsonstr);
												sendOrderToPay();
											}
										} else {
											Utils.showToast("数据库返回错误");
										}
									} catch (Exception e) {
										Utils.showToast("数据库返回错误:"
												+ Utils.getsafesubstr(content, 0, 9));
										e.printStackTrace();
									}

								}
							}
						});
			}
				}
		}
	}

	/**
	 * Empties the stored order and the stored worker count and nulls the static, so onResume and
	 * run3 stop reopening it.
	 */
	public static void clearLocalOrder(){
		Utils.putShareString("createorder", "");
		Utils.putShareLong("localrobworkernum",0);
		localCreateOrder=null;
	}
	/**
	 * Hands the order to the service and OrderActivity only after CommService.isUserVerify. Either
	 * way the progress dialog is dismissed.
	 */
	private void sendOrder() {
		 if(CommService.isUserVerify){
				mIService.CreateOrder(mOrderBean);
				OrderActivity.mOrder = mOrderBean;
				OrderActivity.mOnCallCount=0;
				Intent intent = new Intent(this, OrderActivity.class);
				startActivity(intent);
		 }else{
			 Utils.showToast("没有连接通讯服务器");
		 }
		 mProgressDialog.dismiss();
	}
	
	/**
	 * hadpay 1 marks the order state 7 and opens OrderActivity. Otherwise PayActivity gets the
	 * order with payflag 1, the price type and a create flag.
	 */
	private void sendOrderToPay() {
		if(CommService.isUserVerify){
			   	if(mOrderBean.getHadpay()==1){
			   		OrderActivity.mOrder = mOrderBean;
					OrderActivity.mOrder.setmOrderStateInt(7);
					OrderActivity.mOnCallCount=0;
					mIService.CreateOrder(mOrderBean);
					Intent intent = new Intent(this, OrderActivity.class);
					startActivity(intent);
			   	}else{
				PayActivity.mOrder=mOrderBean;
				Intent intent = new Intent(this, PayActivity.class);
				intent.putExtra("payflag", 1);
				intent.putExtra("mtype", String.valueOf(mtype));
				intent.putExtra("iscreateorder", true);
				startActivity(intent);
			   	}
		}else{
			Utils.showToast("没有连接通讯服务器");
		}
		mProgressDialog.dismiss();
	}

	/**
	 * Back closes an open drawer instead of leaving. Back is always reported as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mDrawerLayout.isDrawerOpen(mLeftLayout)) {
				mDrawerLayout.closeDrawer(mLeftLayout);
			} else {
				super.onKeyDown(keyCode, event);
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Shows the calling tip when robbed-worker beans exist and the current order is active,
	 * meaning not cancelled and in state 0.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mHandler.setBaseActivity(this);
		if (NotificationWorkerActivity.beans != null && mcallordertipview != null && OrderActivity.mOrder != null 
				&& OrderActivity.mOrder.getmCancelStateInt() == 0
				&& OrderActivity.mOrder.getmOrderStateInt() == 0) {
			mcallordertipview.setText("   正在呼叫附近师傅···>>");
			discalltip(true);
		} else {
			discalltip(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both the map view and the message handler must be told the activity is in front again.
		mMapView.onResume();
		mHandler.setBaseActivity(this);
		if (isChangeIcon) {
			String aurl = Utils.getShareString(FinalNameString.HEAD_KEY);
			// While a new photo is uploading, the local bitmap is shown instead of downloading the
			// stored head URL.
			if (UserMessageActivity.uploading) {
				mIcon.setImageBitmap(UserMessageActivity.mphoto);
			} else {
				MapActivity.downLoadImage(mIcon, aurl, R.drawable.timg);
				isChangeIcon = false;
			}
			isChangeIcon = false;
		}
		if (timehandler4 != null) {

			timehandler4.postDelayed(run4, 500);
		}
		// Each resume reopens OrderActivity for a cached order, so returning here loops back until
		// clearLocalOrder runs.
		if (localCreateOrder != null) {
			Utils.showLongToast("正在获取上次呼叫抢单师傅，稍等十秒");
			OrderActivity.mOrder = localCreateOrder;
			OrderActivity.mAutoRecomSecs = (int) localCreateOrder
					.getmLocalAutoRecomSec();
			OrderActivity.misAutoRecom = localCreateOrder.getmLocalIsAutoRecom() == 1;
			Intent intent = new Intent(MapActivity.this, OrderActivity.class);
			startActivity(intent);
		}
		// The flag is cleared first and set again only when an order exists, so OrderActivity sees
		// it still set on that launch.
		if (OrderActivity.needentryorderacandupdatemessage) {
			OrderActivity.needentryorderacandupdatemessage = false;
			if (OrderActivity.mOrder != null) {
				OrderActivity.needentryorderacandupdatemessage = true;
				Intent startIntent = new Intent(this, OrderActivity.class);
				startActivity(startIntent);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops both timers, recycles the marker bitmap, stops location and sensor callbacks,
		// destroys the map and unbinds the service, so no callback reaches a destroyed view.
		if (timehandler3 != null) {
			timehandler3.removeCallbacks(run3);
		}
		if (timehandler4 != null) {
			timehandler4.removeCallbacks(run4);
		}
		if (mWorkView != null) {
			mWorkView.getBitmap().recycle();
		}
		locationManager.removeUpdates(this);
		sensorManager.unregisterListener(this);
		mMapView.onDestroy();
		mMapView = null;
		if (isBound) {
			unbindService(mServiceConn);
			isBound = false;
		}
		super.onDestroy();
	}

	/**
	 * Splits on "?". "a/b.png?x=1" loads "a/b.png" with sign "x=1", a URL without "?" loads with
	 * an empty sign, and more than one "?" falls back to the default image.
	 */
	public static void downLoadImage(final ImageView aicon,String url,final int resId) {
		if(url!=null&&url.length()>0){
			 String urlpath[] = url.split("\\?");
			 if (urlpath.length == 2 && urlpath[0].length() > 0) {
				 ILog.e("picurl", urlpath[0]+urlpath[1]);
				 downLoadNetImage(aicon, urlpath[0],urlpath[1],resId);
			 }else{
				 if (urlpath.length == 1 && urlpath[0].length() > 0) {
					 ILog.e("picurl", urlpath[0]);
					 downLoadNetImage(aicon, urlpath[0],"",resId);
				 }else{
					 aicon.setImageResource(resId);
				 }
			 }
		 }else{
			 aicon.setImageResource(resId);
		 }
	}
	/**
	 * The sign is passed to ImageLoadApplication.mDisplayImage. A load failure or a thrown
	 * exception shows the default resource.
	 */
	public static void downLoadNetImage(final ImageView aicon,String url,String sign,final int resId) {
		if(url==null){
			aicon.setImageResource(resId);
		}else{
			  try {
				  imageLoader.displayImage(url, aicon,
						  ImageLoadApplication.mDisplayImage(sign), new ImageLoadingListener() {

							  @Override
							  public void onLoadingStarted(String imageUri, View view) {
								  ILog.e("ImageLoadingListener", "开始下载");
							  }

							  @Override
							  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								  ILog.e("ImageLoadingListener", "下载失败");
								  aicon.setImageResource(resId);
							  }

							  @Override
							  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								  ILog.e("ImageLoadingListener", "完成下载");
								  aicon.setImageBitmap(loadedImage);
							  }

							  @Override
							  public void onLoadingCancelled(String imageUri, View view) {
								  ILog.e("ImageLoadingListener", "取消下载");
							  }
						  });
			  } catch (Exception e) {
				  aicon.setImageResource(resId);
				  ILog.e("ImageLoadingListener", "下载错误");
			  }
		}
		
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
	}

	/**
	 * Reverse geocodes the point with POIs requested, sending the coordinates as floats. On
	 * success the first POI title becomes the chosen street, and the area code is saved; errors
	 * are ignored.
	 */
	public void getStreet(final LatLng point) {
		Geo2AddressParam param = new Geo2AddressParam().location(new Location()
				.lat((float) point.getLatitude()).lng((float) point.getLongitude()));
		param.get_poi(true);
		tencentSearch.geo2address(param, new HttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, BaseObject object) {
				Geo2AddressResultObject oj = (Geo2AddressResultObject) object;
				if (oj.result != null) {
					try {
						if (oj.result.pois.size() > 0) {
							mUserChooseStreet = oj.result.pois.get(0).title;
						}
						userLocationCityCode=oj.result.ad_info.adcode;
						Utils.putShareString(FinalNameString.MAP_CODE, userLocationCityCode);
						mUserChooseCity = oj.result.ad_info.city;
						mAddrTxtTools.setText(mUserChooseStreet);
					} catch (Exception e) {

					}

				}
			}

			@Override
			public void onFailure(int statusCode, String message, Throwable error) {

			}

		});
	}

	/**
	 * Opens the address chooser only when there is no location, no chooser open and no permission
	 * prompt pending. It then copies the user location into the chosen fields and re-centres. With
	 * no street, it shows "loading" within 20 s of allowGpsTimeMillis and a "no address" hint
	 * after that. When allowGpsTimeMillis is 0 and the app started 25 s ago, it also shows a
	 * permission toast.
	 */
	public void loactionResetCurPosition() {
		if (mUserMoveLat == 0 && !mEntryChooseAddr&&mLocationTipCustomDialog==null) {
			mEntryChooseAddr = true;
			Intent addressIntent = new Intent(MapActivity.this,ChooseAddrActivity.class);
			addressIntent.putExtra(FinalNameString.ADDRESS_KEY,mUserChooseStreet);
			addressIntent.putExtra(FinalNameString.CITY_KEY,mUserChooseCity);
			startActivityForResult(addressIntent, ADDRESS_CODE);
		}
				mUserChooseCity = userLocationCity;
				mUserChooseStreet = userLocationStreet;
			if (mUserChooseStreet.length() == 0) {
				long currenttimemill=System.currentTimeMillis();
	       		if(allowGpsTimeMillis>1&&((currenttimemill-allowGpsTimeMillis)>20000)){
	       			mAddrTxtTools.setText("没有地址，点击选择或点⊙按钮获取");
	       		}else{
	       			if(allowGpsTimeMillis>1&&((currenttimemill-allowGpsTimeMillis)<=20000)){
	       				mAddrTxtTools.setText("正在获取地址");	
	       			}else{
	       				if((allowGpsTimeMillis==1&&((currenttimemill-allowGpsTimeMillis)<=20000))||((currenttimemill-startAppTimeMillis)<=20000)){
	           			}else{
	           				mAddrTxtTools.setText("没有地址，点击选择或点⊙按钮获取");
	                   		Utils.showLongToast("您可能没有打开定位权限");
	           			}
	           			
	       			}	
	       		}
			} else {
				mAddrTxtTools.setText(mUserChooseStreet);
			}
			tencentMap.animateTo(new LatLng(userLocationLat, userLocationLon));
			tencentMap.setZoom(mapzoom);
			tencentMap.getMapCenter();
			
			isCentre = true;
			mUserMoveLat = userLocationLat;
			mUserMoveLon = userLocationLon;

		checkGetPerson();
	}

	/**
	 * Accepts a grabbing worker only for the current order, with a non-zero worker id, and only
	 * when that worker is not already in NotificationWorkerActivity.beans. It then saves the
	 * worker, re-reads the cached order with the moutshi-hour rule and opens OrderActivity when
	 * this activity is in front.
	 */
	public void robOrderByCommSrv(OrderDataBean order) {
		if (order != null && order.getmWorkBean() != null && order.getmWorkBean().getmWorkID() != 0
				&& OrderActivity.mOrder != null && order.getmOrderIdInt() == OrderActivity.mOrder.getmOrderIdInt()) {
			WorkBean res = WorkBean.isHaveWorker(NotificationWorkerActivity.beans, order.getmWorkBean().getmWorkID());
			if (res == null) {
				order.getmWorkBean().trysettingJson();
				NotificationWorkerActivity.beans.add(order.getmWorkBean());
				OrderActivity.saveLocalRobWorker();
				if (NotificationWorkerActivity.beans != null && mcallordertipview != null
						&& OrderActivity.mOrder != null) {
					mcallordertipview.setText("   正在呼叫附近师傅···>>");
					discalltip(true);
				}
				String localorderstr = Utils.getShareString("createorder");
				if (localorderstr.length() > 0) {
					try {
						localCreateOrder = OrderDataBean.analysisJson(new JSONObject(localorderstr), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (localCreateOrder != null && localCreateOrder.getmOrderIdInt() > 0
							&& localCreateOrder.getmOrderContent().length() > 0) {
						if (System.currentTimeMillis() - localCreateOrder.getmOrderLocalCreateTime()
								> moutshi * 60 * 60 * 1000) {
							localCreateOrder = null;
						}
					} else {
						localCreateOrder = null;
					}
				}
				if (ServerHandler.mBaseActivity == this && localCreateOrder != null) {
					Utils.showLongToast("有师傅接单了，请您价格谈妥后选择师傅或继续等待其他师傅抢单");
					OrderActivity.mOrder = localCreateOrder;
					OrderActivity.mAutoRecomSecs = (int) localCreateOrder.getmLocalAutoRecomSec();
					OrderActivity.misAutoRecom = localCreateOrder.getmLocalIsAutoRecom() == 1;
					startActivity(new Intent(this, OrderActivity.class));
				}
			}
		}
	}

	/**
	 * 处理定位结果：保存位置、连接通讯服务并请求附近师傅
	 */
	public void checkServiceProcess(double loclon, double loclat, String loccity, String locstreet) {
		// Zero coordinates mean no new fix, so the previous position is reused.
		if (loclat == 0 && loclon == 0) {
			// 没有新的定位结果时使用上一次的位置
			loclat = prelat;
			// This branch leaves the saved position untouched. Only a real fix updates prelat and
			// prelon below.
			loclon = prelon;
			loccity = precity;
			locstreet = prestreet;
		} else {
			// After more than 10 run3 ticks, the location interval drops from every second to
			// every 5 seconds.
			if (locationRequest.getInterval() != 5000 && tryloccount > 10) {
				locationRequest.setInterval(5000);
			}
			prelat = loclat;
			prelon = loclon;
			// An empty city or street in a new fix keeps the previous value, so a fix without a
			// POI does not blank the address.
			if (loccity.length() > 0) {
				precity = loccity;
			} else if (precity.length() > 0) {
				loccity = precity;
			}
			if (locstreet.length() > 0) {
				prestreet = locstreet;
			} else if (prestreet.length() > 0) {
				locstreet = prestreet;
			}
			prestreet = locstreet;
			// The first fix with a city is saved to preferences once per instance and re-centres
			// the map on it.
			if (!isLocSaved && loccity.length() > 0) {
				if (locationRequest.getInterval() != 5000) {
					locationRequest.setInterval(5000);
				}
				isLocSaved = true;
				Utils.putShareString(FinalNameString.MAP_LON_KEY, prelon + "");
				Utils.putShareString(FinalNameString.MAP_LAT_KEY, prelat + "");
				Utils.putShareString(FinalNameString.MAP_STREET_KEY, prestreet);
				Utils.putShareString(FinalNameString.MAP_CITY_KEY, precity);
				userLocationLat = prelat;
				userLocationLon = prelon;
				userLocationCity = precity;
				userLocationStreet = prestreet;
				loactionResetCurPosition();
			}
		}
		if (loclat != 0 && loclon != 0) {
			centerLatLng = new LatLng(loclat, loclon);
			pointJ = loclat;
			pointW = loclon;
			if (!isLocationIconShow) {
				mLocationIcon.setVisibility(View.VISIBLE);
				mLinearBeforCall.setVisibility(View.VISIBLE);
				mNearbyWork.setVisibility(View.VISIBLE);
				isLocationIconShow = true;
			}
			userLocationLat = loclat;
			userLocationLon = loclon;
			userLocationCity = loccity;
			userLocationStreet = locstreet;
			ILog.e("aaaaaaaaaaaaaa", "8");
			// Service steps run in a chain. The service is bound when neither bound nor binding,
			// and the position goes into mServiceConn. Once bound but not connected, it reconnects
			// at most every 10,000 ms. When connected with a pending request, it slows the timer
			// and fetches workers; when connected otherwise, it sends a heartbeat at most every
			// 5000 ms.
			if (!isBound && !isBounding) {
				isBounding = true;
				Intent intent = new Intent(this, CommService.class);
				mServiceConn.lon = userLocationLon;
				mServiceConn.lat = userLocationLat;
				bindService(intent, mServiceConn, BIND_AUTO_CREATE);
			} else if (isBound && !CommService.isConnecting && !CommService.isConnected) {
				long curtime = System.currentTimeMillis();
				if (curtime - reConnectTime > 10000) {
					reConnectTime = System.currentTimeMillis();
					checkServerIpExitApp();
					mIService.connectSock(userLocationLon, userLocationLat);
				}
			} else if (CommService.isConnected && isNeedGetPerson) {
				maintimedelay = 5000;
				locationRequest.setInterval(5000);
				mUserMoveLat = loclat;
				mUserMoveLon = loclon;
				if (isNeedGetPerson) {
					isNeedGetPerson = false;
					sendRequestNearbyWork(true);
				} else {
					sendRequestNearbyWork(false);
				}
			} else if (CommService.isConnected) {
				long curtime = System.currentTimeMillis();
				if (curtime - reHeatTime > 5000) {
					reHeatTime = System.currentTimeMillis();
					mIService.heartbeat();
				}
			}
			// The position marker is created once, and after toLoadNearbyWork clears overlays,
			// then moved to each new fix.
			if (myLocation == null) {
				myLocation = tencentMap.addMarker(new MarkerOptions().position(centerLatLng)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.navigation)).anchor(0.5f, 0.5f));
			}
			myLocation.setPosition(centerLatLng);
		}
		// && binds tighter than ||. The address is filled when a street is known, or after five
		// retries even without one. Otherwise loactionResetCurPosition runs again every 4000 ms,
		// raising hadResetAdresscount each time.
		if (userLocationStreet != null && userLocationStreet.length() != 0 || hadResetAdresscount >= 5) {
			if (mUserChooseStreet == null || mUserChooseStreet.length() == 0) {
				String oldstreet = mUserChooseStreet;
				mUserChooseCity = userLocationCity;
				mUserChooseStreet = userLocationStreet;
				if (oldstreet != mUserChooseStreet && mAddrTxtTools != null && mUserChooseStreet != null) {
					if (mUserChooseStreet.length() == 0) {
						long currenttimemill = System.currentTimeMillis();
						if (allowGpsTimeMillis > 1 && currenttimemill - allowGpsTimeMillis > 20000) {
							mAddrTxtTools.setText("没有地址，点击选择或点⊙按钮获取");
						} else if (allowGpsTimeMillis > 1 && currenttimemill - allowGpsTimeMillis <= 20000) {
							mAddrTxtTools.setText("正在获取地址");
						} else if ((allowGpsTimeMillis != 1 || currenttimemill - allowGpsTimeMillis > 20000)
								&& currenttimemill - startAppTimeMillis > 20000) {
							mAddrTxtTools.setText("没有地址，点击选择或点⊙按钮获取");
						}
					} else {
						mAddrTxtTools.setText(mUserChooseStreet);
					}
				}
			}
		} else {
			long curtime = System.currentTimeMillis();
			if (curtime - hadResetAdresstime > 4000) {
				hadResetAdresscount++;
				hadResetAdresstime = curtime;
				loactionResetCurPosition();
			}
		}
		// The advert request is tried on each pass until precity is known.
		if (advertbeans == null) {
			getAdvertWorkInfoOnce();
		}
	}

	@Override
	public void onLocationChanged(TencentLocation alocation, int error,String reason) {
		// A fix with both street and city refreshes the cache and the saved area code. Without
		// them, a fix more than 0.002 degrees from the cached point requests POI-level updates
		// again, as long as no workers are drawn yet. For example, moving 0.003 in latitude
		// triggers a request; moving 0.001 does not.
		double loclat=alocation.getLatitude();
		double loclon=alocation.getLongitude();
		String loccity=alocation.getCity();
		String loccitycode=alocation.getCityCode();
		String locstreet="";
		if(alocation.getPoiList().size()>0)locstreet=((TencentPoi) alocation.getPoiList().
			get(0)).getName();
    	if(locstreet.length()>0&&loccity.length()>0){
    		cachestreet=locstreet;
    		cachecity=loccity;
    		cachecitycode=loccitycode;
    		cachelon=loclon;
    		cachelat=loclat;
    		Utils.putShareString(FinalNameString.MAP_CODE, loccitycode);
    	}else{
            if(((loclon-cachelon<0.002)&&(loclon-cachelon>-0.002))&&((loclat-cachelat<0.002)&&(loclat-cachelat>-0.002))){}else{
            	if(!hadLoadNearbyWork){
            		locationRequest.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_POI);
            		mLocationError = locationManager.requestLocationUpdates(locationRequest, this);
            	}
            }
            
    	}
    	// Empty parts are filled from the cache before checkServiceProcess, so it receives the
    	// last known street and city with the new coordinates.
    	if(locstreet.length()==0)locstreet=cachestreet;
    	if(loccity.length()==0)loccity=cachecity;
    	if(loccitycode.length()==0)loccitycode=cachecitycode;
    	ILog.d("location", alocation.getLatitude()+"-----"+alocation.getLongitude());
       checkServiceProcess(loclon, loclat, loccity, locstreet);
	}

	/**
	 * When connected, it requests workers at once. Otherwise it starts a connect or a bind, and
	 * sets isNeedGetPerson so the next connected checkServiceProcess pass makes the request.
	 */
	public void checkGetPerson() {
		if (isBound && CommService.isConnected) {
			sendRequestNearbyWork(true);
		} else {
			if (isBound||isBounding) {
				if (!CommService.isConnecting && mIService != null) {
					mIService.connectSock(mUserMoveLon, mUserMoveLat);
				}
			} else {
				isBounding = true;
				Intent intent = new Intent(this, CommService.class);
				mServiceConn.lon = mUserMoveLon;
				mServiceConn.lat = mUserMoveLat;
				bindService(intent, mServiceConn, BIND_AUTO_CREATE);
			}
			isNeedGetPerson = true;
			mNearbyWork.setText("连接服务器");
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		ILog.e("onCameraChange", "可视范围改变");
		LatLng lng = position.getTarget();// 取得中心点的经纬度
		getStreet(lng);

		mLinearBeforCall.setVisibility(View.INVISIBLE);
		mAddrTxtTools
				.setText(getResources().getString(R.string.get_address));
		if (mLocationIconAnim == null) {
			mLocationIconAnim = Utils.createTAnim();
			mLinearBeforCallAnim = Utils.createSAnim();
		}
		mLocationIcon.clearAnimation();
		mLinearBeforCall.clearAnimation();
	}
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		ILog.e("onCameraChangeFinish", "==========");
		mLinearBeforCall.setVisibility(View.VISIBLE);
		LatLng lng = position.getTarget();// 取得中心点的经纬度
		mUserMoveLat =lng.getLatitude();
		mUserMoveLon =lng.getLongitude();
		getStreet(lng);
		checkGetPerson();
		if (mLocationIconAnim != null) {
			mLocationIcon.startAnimation(mLocationIconAnim);
			mLinearBeforCall.startAnimation(mLinearBeforCallAnim);
			
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * For the orientation sensor, values[0] is the azimuth in degrees, which turns the position
	 * marker.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (myLocation != null) {
			myLocation.setRotation(event.values[0]);
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {

	}

	/**
	 * Blocking GET with 5000 ms connect and read timeouts, so it must run off the main thread. Any
	 * response other than 200, or an I/O error, returns null.
	 */
	public Bitmap getInternetPicture(String UrlPath) {
		Bitmap bm = null;
		HttpURLConnection connection = null;
		try {
			URL uri = new URL(UrlPath);
			connection = (HttpURLConnection) uri
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(5000);
			connection.setConnectTimeout(5000);
			connection.connect();
			if (connection.getResponseCode() == 200) {
				InputStream is = connection.getInputStream();
				try {
					bm = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
				ILog.i("", "网络请求成功");
			} else {
				ILog.v("tag", "网络请求失败");
				bm = null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bm;
	}

	/**
	 * Returning true consumes marker taps, so the map does not run its default marker handling.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return true;
	}

	public void getQuestion() {
	}

	public void toLoadNearbyBike() {
	}

	/**
	 * 加载广告师傅
	 */
	public void getAdvertWorkInfoOnce() {
				// Needs a known city. advertbeans is assigned before posting, so even a failed
				// request is not retried. Saved preferences supply the position and city. Parsed
				// workers replace the first entries of mRecomWork, up to the smaller of the two
				// sizes: 3 slots and 5 adverts replace 3. The bottom bar is then rebuilt.
				if (precity != null && precity.length() > 0
						&& advertbeans == null) {
					advertbeans = new ArrayList<WorkBean>();
					HttpResParams params = new HttpResParams();
					params.put("uuid",
							Utils.getShareString(FinalNameString.USER_ID_KEY));
					params.put("token",
							Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
					params.put("version", Utils.getVersion());
					params.put("platform", "android");
					params.put("product", "appu");
					params.put("lon",
							Utils.getShareString(FinalNameString.MAP_LON_KEY));
					params.put("lat",
							Utils.getShareString(FinalNameString.MAP_LAT_KEY));
					params.put("city",
							Utils.getShareString(FinalNameString.MAP_CITY_KEY));
					mHttpUtil.post(HttpUnited.getadvertworkerUrl(), params,
							new StringHttpResListener() {
								@Override
								public void onStart() {
								}
								@Override
								public void onFinish() {
								}

								@Override
								public void onFailure(int statusCode,
										String content, Throwable error) {
								}
								@Override
								public void onSuccess(int statusCode,
										String content) {
									if (Utils.getsafesubstr(content, 0, 9)
											.contains("error")) {

									} else {
										try {
											JSONArray array = new JSONArray(content);
											if (array != null && array.length()!=0 ) {
												for (int i = 0; array != null
														&& i < array.length(); i++) {
													WorkBean wbean= new WorkBean();
													wbean.jsonToObject(array.getJSONObject(i));
													advertbeans.add(wbean);
												}
												for(int i=0;i<WelcomeActivity.mRecomWork.size()&&i<advertbeans.size();i++){
													WelcomeActivity.mRecomWork.get(i).wbean=advertbeans.get(i);
													WelcomeActivity.mRecomWork.get(i).setName(advertbeans.get(i).getmName());
													WelcomeActivity.mRecomWork.get(i).setItemIcon(advertbeans.get(i).getmIcon());
												}
												if(advertbeans.size()>0){
													initNavigationHSV();
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								}
							});
			}
	}

	/**
	 * Callback type whose onFinish receives a radio button and an image view.
	 */
	public abstract class ImageDownResListener {
		public abstract void onFinish(RadioButton rbsex, ImageView aicon);
	}

	/**
	 * Holds one bottom-bar item's text and icon, and stores itself as the view's tag.
	 */
	private class NavRadioViewHolder {
		public TextView textView;
		public CircleImageView mIcon;

		public NavRadioViewHolder(View view) {
			textView = (TextView) view.findViewById(R.id.item_nav_radio_view_text);
			mIcon = (CircleImageView) view.findViewById(R.id.item_nav_radio_icon);
			view.setTag(this);
		}

		/**
		 * Icons starting with "http" load through downLoadImage; other values map to a local
		 * resource through Utils.getSeverItempiIcon. A null icon keeps the layout default.
		 */
		public void setData(String name, String itemurl) {
			textView.setText(name);
			if (itemurl != null) {
				if (Utils.getsafesubstr(itemurl, 0, 4).contains("http")) {
					MapActivity.downLoadImage(mIcon, itemurl, R.drawable.timg);
				} else {
					mIcon.setImageResource(Utils.getSeverItempiIcon(itemurl));
				}
			}
		}
	}

    public class WorkerCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup rg, int checkedId) {
            switch (checkedId) {
                default:
                    break;
            }
        }
    }
}
