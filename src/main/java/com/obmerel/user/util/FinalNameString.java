/*
 * Holds the constants shared across the app: string names, many ending in _KEY, a few fixed values
 * and a numeric PHONE_CODE, then numeric codes for order states, messages and update tags. The
 * fields in the first block are plain static, so any code can reassign them at run time. The later
 * blocks are static final compile-time constants, which the compiler copies into each class that
 * uses them, so changing one means recompiling those classes. Order states run from 0 (UNRECEIVE)
 * through 8 (WORK_CANCEL), with RECEIVING at -1 outside that run, and the update tags take 51 to
 * 58.
 */
package com.obmerel.user.util;

public class FinalNameString {

	// *********************配置变量**********************//

	public static String IS_DC_ID = "dc_id";

	public static String IS_AUTHENTICATION = "isrealuser";

	public static String YAJIN = "yajin";

	public static String IS_PAY_MONEY = "ispaymoney";

	/** 渠道账号 */
	public static String QUDAO = "qudao";

	public static String WX_PAY_ID = "YOUR_WX_APP_ID";

	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";

	public static String QQ_DOWNLOADER = "TestDownloader";
	public static String USER_RES_LOGIN_KEY = "registstr";
	public static String USER_SMS_VERIFI_KEY = "phonestr";
	public static String PHONE_KEY = "phone";
	public static String USER_ID_KEY = "uid";
	public static String USER_ORDERID_KEY = "order_id";
	public static String USER_TOKEN_KEY = "token";
	public static String HEAD_KEY = "head";
	public static String NAME_KEY = "name";
	public static String INVIT_KEY = "myinvit";
	public static String SEX_KEY = "sex";
	public static String CITY_KEY = "city";
	public static String ADDRESS_KEY = "address";
	public static String USER_ORDER = "order";
	public static String APP_ONLYDOING_KEY = "onlydoing";
	public static String APP_TYPE_KEY = "apptype";
	public static String APP_CONFIG_SP_KEY = "config";
	public static String UPDATE_TIME = "update_time";
	public static String IS_FIRST_KEY = "isFirst";
	public static String SERVER_IP = "ServerIP";
	/**
	 * A separate field from HttpUnited.SERVER_IP_NUMBER, which starts empty; assigning one leaves
	 * the other unchanged.
	 */
	public static String SERVER_IP_NUMBER = "203.0.113.10";
	/**
	 * Holds the same text as QQ_APP_ID, but the two are separate fields, so reassigning one does
	 * not change the other.
	 */
	public static String TENXUN_NUMBER = "YOUR_QQ_APP_ID";
	/** 物料价格表存放 */
	public static String ITEM_NUMBER = "inititem";
	/** 远程服务价格统计表 */
	public static String SERVER_PRICE = "serveritem";
	/** 远程贴膜 */
	public static String SERVER_ITEM = "serveritem";
	public static String UACTIVITYID = "uactivityid";
	public static String IS_ITEM_NUMBER = "is_inititem";
	public static String IS_SERVER_ITEM = "is_server_item";
	/** 好评提示信息存放 */
	public static String hapingtip = "hapingtip";
	public static String COMM_IP_KEY = "commIP";
	public static String COMM_PORT_KEY = "port";
	/**
	 * The only non-string field in this block; as a plain static int it is read at run time rather
	 * than copied into callers like the final codes below.
	 */
	public static int PHONE_CODE = 4;

	public static String PASS_WORD_KEY = "password";
	public static String USER_ID_TOKEN = "UserIDAndToken";
	public static String LATLNG_LON_KEY = "lon";
	public static String LATLNG_LAT_KEY = "lat";
	public static String SEVER_KEY = "sever";
	public static String SEVER_NUMBER = "severNumber";
	/**
	 * Holds the same string as USER_ID_KEY, so wherever both are used as keys they name one entry.
	 */
	public static String REQUEST_WORK = "uid";
	public static String SIGN_KEY = "sign";
	public static String WORK_LIST_KEY = "work_list";
	public static String SEVER_WORK_ID = "workid";
	public static String SEVER_WORK_ITEM = "workitem";
	public static String SEVER_WORK_SEARCH = "search";
	public static String SEVER_WORK_PRICE = "price";
	public static String NEWVER_KEY = "newver";
	public static String APKURL_KEY = "apkurl";
	public static String UPTIP_KEY = "uptip";
	public static String UPFLAG_KEY = "upflag";
	public static String USER_UPTIPCOUNT_KEY = "uptipcount";

	public static String MAP_ZOOM_KEY = "mapzoom";
	public static String MAP_LON_KEY = "maplon";
	public static String MAP_LAT_KEY = "maplat";
	public static String MAP_STREET_KEY = "mapstreet";
	public static String MAP_CITY_KEY = "mapcity";
	public static String TO_HELP_PAY_TYPE = "jfee";

	/** 首页滚动广告content长度判断 */
	public static String ROLL_AD = "orderarr";
	public static String MAP_CODE = "citycode";
	public static String CHMONEY = "chmoney";
	/** 用户邀请城市合伙人统计 */
	public static String Invit_company = "invit_company";
	/** 新用户红包，用于显示代金券数量 */
	public static String NEW_USER_CHIT = "coupontotal";
	/** 朋友圈提示读取的Key */
	public static String shared_pengyouquan = "pengyouquan";
	/** 朋友圈分享成功记录数 */
	public static String shared_pengyouquan_tipcount = "pengyouquantipcount";
	public static String SHAREDLGTEXT = "sharedlgtext";
	public static String nblogupid = "nblogupid";
	/** 分享成功后请求获取代金券返回后的提示内容 */
	public static String qianshare = "qianshare";
	/** 微商名片提示下次登录时不再提示 */
	public static String wbuytip = "wbuytip";
	
	
	// ******************************订单状态********************************//
	/** 未接单 */
	public static final short UNRECEIVE = 0;
	/** 工人已接单 */
	public static final short RECEIVED = 1;
	/** 询价 */
	public static final short PRICE_VERIFY = 2;
	/** 客户确认到店 */
	public static final short ARRIVE = 3;
	/** 工人开始施工 */
	public static final short START_WORK = 4;
	/** 工人完工 */
	public static final short FINISH_WORK = 5;
	/** 已支付完款项 */
	public static final short HAS_PAY = 6;
	/** 已取消单子 */
	public static final short USER_CANCEL = 7;
	/** 已工人取消单子 */
	public static final short WORK_CANCEL = 8;
	/** 正在接单 */
	public static final short RECEIVING = -1;
	// **************************end************************************//

	// ***************************消息code*************************************//
	public static final int SOCK_CONN = 0;
	/**
	 * SOCK_CONN, SUCCESS and FAIL take 0, 1 and 2, and the next group restarts at 1, so values
	 * repeat across groups.
	 */
	public static final int SUCCESS = 1;
	public static final int FAIL = 2;
	/**
	 * Equals SUCCESS, just as SEVERCODE equals FAIL; a single switch cannot list both names of
	 * such a pair as case labels, because duplicate constant labels do not compile.
	 */
	public static final int ADDRESSCODE = 1;
	public static final int SEVERCODE = 2;
	public static final int NAME_CODE = 3;
	/**
	 * 31 to 33 follow UPDATE_MESSAGE_KEY (30) in sequence.
	 */
	public static final int SIGN_RESULT = 31;
	public static final int APK_PRO = 32;
	public static final int APK_RESULT = 33;
	public static final int UPDATE_ORDER_SUCCESS_ICON = 40;

	public static final int TIMER_TASK = 11;

	public static final int UPDATE_MESSAGE_KEY = 30;
	public static final int FLASH_THREAD = 20;

	/**
	 * These int codes share values with the short order states, for example USER_VERIFY == HAS_PAY
	 * is true after widening, so the two sets are told apart only by where they are used.
	 */
	public static final int USER_VERIFY = 6;
	public static final int WORK_LIST = 8;
	/**
	 * Sits just below the update tags, which run from 51 to 58.
	 */
	public static final int REFRESH_VIEW = 50;
	public static final int USER_POR_UPDATE = 13;
	public static final int ROB_ORDER = 5;
	/**
	 * A String, unlike the int codes around it; the text "1" and the int 1 of SUCCESS are
	 * unrelated values.
	 */
	public static final String APP_TYPE_USER = "1";

	// **************************end********************************************//

	// **************************TAG****************************//
	public static final String PAY_RES = "pay_res";

	/**
	 * Declared short, so it widens to int with no cast wherever an int is expected, while storing
	 * an int into a short needs one.
	 */
	public static final short UPDATE_MONEY = 51;
	public static final short UPDATE_ARRIVE = 52;
	public static final short UPDATE_START_WORK = 53;
	public static final short UPDATE_WORK_OVER = 54;
	/** 更新订单支付状态 */
	public static final short UPDATE_PAY = 55;
	/** 用户收到获取单据地址 */
	public static final short UPDATE_RECEIPT = 56;
	/** 工人发起支付请求，用户收到 */
	public static final short PAY_REQUEST = 57;
	/** 用户收到，工人向用户发起的售后请求 */
	public static final short AFTERSALES_REQUEST = 58;
	// **************************TAG****************************//
}
