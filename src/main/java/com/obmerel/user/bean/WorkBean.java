/*
 * Holds one worker's profile and fills it from server JSON. jsonToObject and analysisJsonOBwk both
 * read the same core keys and decrypt the name and number with a key built at call time through
 * Utils helpers. jsonToObject also merges locally kept values (token, recommendation value,
 * coordinates) with the JSON: it reads each key if present, otherwise writes the bean's value back
 * into the object. It then caches the text in mjsonstr, which trysettingJson fills with a minimal
 * object while still empty. getWorkItemId maps a work item name to an id through the
 * space-separated profession lists, and isHaveWorker finds a worker by id in a list.
 */
package com.obmerel.user.bean;

import com.obmerel.user.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkBean implements Serializable {

	/**
	 * Set true by both parsers when w_picture is empty; only analysisJsonOBwk resets it to false
	 * otherwise.
	 */
	public  boolean isuserw         = false;
	public  int  reGetinfocount      = 0;
	/**
	 * Empty until a full jsonToObject parse or trysettingJson writes JSON text here;
	 * trysettingJson uses the empty string as its "not yet set" test.
	 */
	public  String mjsonstr            = "";//用来快捷访问
	private int    mWorkID           = 0;

	private String mPhoneIMEI        = "";
	private String mName             = "";
	private String mIcon   ;
	private int    mLevel            ;// 等级
	private int    mSex              ;// 性别
	private int    mAge              ;// 年龄
	private int    mCommNum          ;// 评论数目
	private float  mStart            ;// 星星
	/**
	 * Stays 1 until name_identification is parsed.
	 */
	private int    mAttestation      = 1;                       // 身份证核实
	private String mPhoneNum         = "";
	/**
	 * Kept as text, defaulting to "0" when joinmoney is absent.
	 */
	private String mJoinmoney        = "0";

	private String mNickName         = "";      // 昵称
	private String mSign             = "";      // 个性签名
	private int    mOrderNum         ;      // 接单数
	private String mCompName         = "";       // 公司名称
	private int    mStatus           ;
	private int    mVIPLevel;             //vip级别
	private int    mVIPNum;
	private String mAddress          = "";
	private double mLon              = 0.0;
	private double mLat              = 0.0;

	private String  mProfessions     = ""; // 所属工种
	private String  mUnProfessions   = ""; // 所属工种
	private String  mProfessionIDs   = ""; // 所属工种项目id
	private String  mUnProfessionIDs = ""; // 所属工种项目id
	private String  mFriend          = "";
	private String  mLevelCertification = "";       // 认证
	private String  mCertification = "";            // 认证


	/**
	 * After parsing, the head icon is at index 0 and each w_picture entry follows in order.
	 */
	private List<String> mWorkIcon = new ArrayList<String>();

	private List<CommentBean> mCommList = new ArrayList<CommentBean>();

	public  String msigntext    = "";
	private int    stickerstate = 0;//贴条信息

	public String mWorkContent;
	public String mWorkSummary;
	public Double mdistance;
	public Double getMdistance() {
		return mdistance;
	}
	public void setMdistance(Double mdistance) {
		this.mdistance = mdistance;
	}
	public String getmFriend() {
		return mFriend;
	}
	public void setmFriend(String mFriend) {
		this.mFriend = mFriend;
	}
	/**
	 * Filled only by analysisJsonOBwk from p_lon and p_lat, apart from mLon and mLat.
	 */
	private double  p_mLon = 0.0;
	private double  p_mLat = 0.0;
	public double getP_mLon() {
		return p_mLon;
	}
	public void setP_mLon(double p_mLon) {
		this.p_mLon = p_mLon;
	}

	public double getP_mLat() {
		return p_mLat;
	}
	public void setP_mLat(double p_mLat) {
		this.p_mLat = p_mLat;
	}
	/**
	 * In jsonToObject a non-empty localwuidtoken replaces this value; otherwise this value is
	 * written into the JSON instead.
	 */
	protected String mWuidToken = "";
	public String getmWuidToken() {
		return mWuidToken;
	}
	public void setmWuidToken(String mWuidToken) {
		this.mWuidToken = mWuidToken;
	}
	protected int mWorkerRecomValue = 0;//工人推荐值
	public int getmWorkerRecomValue() {
		return mWorkerRecomValue;
	}
	public void setmWorkerRecomValue(int mWorkerRecomValue) {
		this.mWorkerRecomValue = mWorkerRecomValue;
	}

	/**
	 * Integer.valueOf throws NumberFormatException on non-numeric text, unlike strToInt, which
	 * falls back to 0.
	 */
	public void setmWorkerRecomValueString(String mWorkerRecomValue) {
		this.mWorkerRecomValue = Integer.valueOf(mWorkerRecomValue);
	}

	/**
	 * Created once and filled in place by initData, so the getter always hands out this same
	 * instance.
	 */
	private PriceDataBean  mPriceData = new PriceDataBean();
	public PriceDataBean getmPriceData() {
		return mPriceData;
	}


	public String getmWorkContent() {
		return mWorkContent;
	}

	public void setmWorkContent(String mWorkContent) {
		this.mWorkContent = mWorkContent;
	}

	public String getmWorkSummary() {
		return mWorkSummary;
	}

	public void setmWorkSummary(String mWorkSummary) {
		this.mWorkSummary = mWorkSummary;
	}

	public String getmProfessions() {
		return mProfessions;
	}

	public void setmProfessions(String mProfessions) {
		// A null argument throws NullPointerException from trim; trimming keeps leading spaces
		// from adding an empty first entry when getWorkItemId splits on spaces.
		this.mProfessions = mProfessions.trim();
	}

	public String getmUnProfessions() {
		return mUnProfessions;
	}

	public void setmUnProfessions(String mUnProfessions) {
		this.mUnProfessions = mUnProfessions.trim();
	}

	public String getmProfessionIDs() {
		return mProfessionIDs;
	}

	public void setmProfessionIDs(String mProfessionIDs) {
		this.mProfessionIDs = mProfessionIDs.trim();
	}
	public String getmUnProfessionIDs() {
		return mUnProfessionIDs;
	}
	public void setmUnProfessionIDs(String mUnProfessionIDs) {
		this.mUnProfessionIDs = mUnProfessionIDs.trim();
	}

	public double getmLon() {
		return mLon;
	}

	public void setmLon(double mLon) {
		this.mLon = mLon;
	}

	public double getmLat() {
		return mLat;
	}

	public void setmLat(double mLat) {
		this.mLat = mLat;
	}

	public int getmWorkID() {
		return mWorkID;
	}
	/**
	 * True only for ids strictly above 50000000; an id equal to it gives false.
	 */
	public boolean israwWorker(){
		return  mWorkID > (int)50000000;
	}
	public void setmWorkID(int mWorkID) {
		this.mWorkID = mWorkID;
	}

	public String getmWorkIDString() {
		return Integer.toString(mWorkID);
	}
	public void setmWorkIDString(String WorkID) {
		// Non-numeric text throws NumberFormatException, which in analysisJsonOBwk ends parsing
		// before any later field is read.
		this.mWorkID = Integer.valueOf(WorkID);
	}

	public String getmPhoneIMEI() {
		return mPhoneIMEI;
	}

	public void setmPhoneIMEI(String mPhoneIMEI) {
		this.mPhoneIMEI = mPhoneIMEI;
	}

	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmJoinmoney() {
		return mJoinmoney;
	}
	public void setmJoinmoney(String mJoinmoney) {
		this.mJoinmoney = mJoinmoney;
	}
	public String getmPhoneNum() {
		return mPhoneNum;
	}

	/**
	 * Needs at least 11 characters and returns positions 7 to 10, e.g. "13812345678" gives "5678";
	 * shorter numbers give "", and longer ones still give positions 7 to 10 rather than the last
	 * four.
	 */
	public String getmPhoneNumTail() {
		String retStr = "";
		if (mPhoneNum.length() > 10){
			retStr = mPhoneNum.substring(7, 11);
		}
		return retStr;
	}

	public void setmPhoneNum(String mPhoneNum) {
		this.mPhoneNum = mPhoneNum;
	}

	public int getmLevel() {
		return mLevel;
	}

	public void setmLevel(int mLevel) {
		this.mLevel = mLevel;
	}

	public String getmIcon() {
		return mIcon;
	}
	/*
	 *  获取mIcon 的 2个部分
	 *
	 */
	public String[] getmIconUrlSign() {
		try {
			// The pattern escapes '?' as a regex literal; "a?b" yields two parts, while "a?"
			// (trailing empty dropped) or "a?b?c" yield other counts and end in null. A null mIcon
			// throws inside the try, and the catch also leads to null.
			String[] posti = mIcon.split("\\?");//去掉签名
			if (posti.length == 2) {
				return posti;
			}
		}catch (Exception e){

			e.printStackTrace();
		}

		return  null;
	}
	public void setmIcon(String mIcon) {
		this.mIcon = mIcon;
	}

	public List<String> getmWorkIcon() {
		return mWorkIcon;
	}

	public void setmWorkIcon(List<String> mWorkIcon) {
		this.mWorkIcon = mWorkIcon;
	}

	public float getmStart() {
		return mStart;
	}

	public void setmStart(float mStart) {
		this.mStart = mStart;
	}
	public int getmStickerState() {
		return stickerstate;
	}

	public void setmStickerState(int sstate) {
		this.stickerstate = sstate;
	}
	public int getmCommNum() {
		return mCommNum;
	}

	public void setmCommNum(int mCommNum) {
		this.mCommNum = mCommNum;
	}

	public List<CommentBean> getmCommList() {
		return mCommList;
	}

	public void setmCommList(List<CommentBean> mCommList) {
		this.mCommList = mCommList;
	}

	public int getmAttestation() {
		return mAttestation;
	}

	public void setmAttestation(int mAttestation) {
		this.mAttestation = mAttestation;
	}

	public String getmCertification() {
		return mCertification;
	}

	public void setmCertification(String mCertification) {
		this.mCertification = mCertification;
	}

	public String getmLevelCertification() {
		return mLevelCertification;
	}

	public void setmLevelCertification(String mCertification) {
		this.mLevelCertification = mCertification;
	}

	public int getmSex() {
		return mSex;
	}

	public void setmSex(int mSex) {
		this.mSex = mSex;
	}

	public int getmAge() {
		return mAge;
	}

	public void setmAge(int mAge) {
		this.mAge = mAge;
	}

	public String getmNickName() {
		return mNickName;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getmSign() {
		return mSign;
	}

	public void setmSign(String mSign) {
		this.mSign = mSign;
	}

	public int getmVIPLevel() {
		return mVIPLevel;
	}

	public void setmVIPLevel(int mVIPLevel) {
		this.mVIPLevel = mVIPLevel;
	}

	public int getmVIPNum() {
		return mVIPNum;
	}

	public void setmVIPNum(int mVIPNum) {
		this.mVIPNum = mVIPNum;
	}

	public int getmOrderNum() {
		return mOrderNum;
	}
	public boolean verifymOrderNum(){
		try{
			// True only for a positive order count.
			if (mOrderNum > 0){
				return true;
			}
		}catch (Exception e){

		}
		return  false;
	}

	public void setmOrderNum(int mOrderNum) {
		this.mOrderNum = mOrderNum;
	}

	public String getmCompName() {
		return mCompName;
	}

	public void setmCompName(String mCompName) {
		this.mCompName = mCompName;
	}

	public int getmStatus() {
		return mStatus;
	}

	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public String getmAddress() {
		return mAddress;
	}

	public void setmAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public WorkBean() {

	}

	/**
	 * Returns true after a full parse, or early when w_picture is empty. Returns false when a
	 * JSONException comes from any getString outside the inner try blocks, since org.json throws
	 * for a missing key. Fields set before the failure keep their new values.
	 */
	public boolean jsonToObject(JSONObject jsonObject) {
		try {
			// The 16 bytes copied into key1 are shared by both decryptions below.
			byte[] d = new byte[50];
			d[0] = 0x30;
			d[1] = 0x30;
			d[2] = 0x30;
			d[3] = 0x30;
			d[4] = 0x30;
			d[5] = 0x30;
			d[6] = 0x30;
			d[7] = 0x30;
			d[8] = 0x30;
			d[9] = 0x30;
			d[10] = 0x30;
			d[11] = 0x30;
			d[12] = 0x30;
			d[13] = 0x30;
			d[14] = 0x30;
			d[15] = 0x30;
			d[16] = 0x00;
			String key1 = Utils.utfToString(d, 16);

			// strToInt turns a non-numeric uid into 0 rather than failing.
			setmWorkID(strToInt(jsonObject.getString("uid")));
			String namestr = jsonObject.getString("name");
			if (namestr.length() > 0 ){
				// Only a non-empty decrypted result replaces mName; otherwise the earlier name
				// stays.
				namestr = Utils.decStrToStrNopad(namestr, key1 , "YOUR_IV_16_BYTES");
				if (namestr.length() > 0){
					setmName(namestr);
				}
			}

			try {
				setmJoinmoney(jsonObject.getString("joinmoney"));
			} catch (Exception e) {
			}
			// 存入用户头像
			setmIcon(jsonObject.getString("head").toString());
			String phonenum = jsonObject.getString("number");
			try
			{
				// If title is missing, the throw skips summary and company; company is read only
				// when the title is non-empty.
				setmWorkContent(jsonObject.getString("title"));
				setmWorkSummary(jsonObject.getString("summary"));
				if (mWorkContent.length() > 0){
					setmCompName(jsonObject.getString("company"));
				}
			}catch (Exception e){

			}
			try {
				setmCommNum(strToInt(jsonObject.getString("est_count")));
			} catch (Exception e) {

			}
			if (phonenum.length() > 0 ){
				phonenum = Utils.decStrToStrNopad(phonenum, key1 , "YOUR_IV_16_BYTES");
				// The number is stored only when the decrypted text is longer than 5 characters.
				if (phonenum.length() > 5){
					setmPhoneNum(phonenum);
				}
			}

			setmStart(Utils.starConvert(jsonObject.getString("est_num")));
		   setmOrderNum(strToInt(jsonObject.getString("order_success_count")));
			String wpic = jsonObject.getString("w_picture");
			// This early return skips professions, price data, local values and the mjsonstr
			// cache.
			if (wpic.length() == 0 ){
				isuserw = true;
				return true;
			}else{
				try {
					String[] worpicarr  = wpic.split(",");
					if (worpicarr != null && worpicarr.length != 0){
						List<String> wIconList = new ArrayList<String>();
						// With head "h" and w_picture "a.jpg,b.jpg", the list becomes [h, a.jpg,
						// b.jpg].
						wIconList.add(mIcon);

						for (int i = 0; i < worpicarr.length; i++) {
							wIconList.add(worpicarr[i]);
						}
						setmWorkIcon(wIconList);
					}
				}catch (Exception e){

				}
				setmProfessions(jsonObject.getString("profession"));
				setmUnProfessions(jsonObject.getString("unprofession"));
				setmProfessionIDs(jsonObject.getString("profession_id"));
				setmUnProfessionIDs(jsonObject.getString("unprofession_id"));
				setmLevelCertification(jsonObject.getString("w_level_identification"));
				setmAttestation(strToInt(jsonObject.getString("name_identification")));
				setmCertification(jsonObject.getString("certificatename"));
				// companyname overwrites any company value set from the title block above.
				setmCompName(jsonObject.getString("companyname"));
				msigntext = jsonObject.getString("signtext");

				// The three price strings go to mPriceData together with this bean.
				mPriceData.initData(jsonObject.getString("pricelevel"), jsonObject.getString("pricecheck"), jsonObject.getString("pricedata"),this);


					String wuidTokenlocal = "";
					String getmWorkerRecomValue = "";
				   // If localwuidtoken is missing, the throw also skips localRecomValue, so both
				   // stay "" and both are written back below.
				   try{
					   wuidTokenlocal = jsonObject.getString("localwuidtoken");
					   getmWorkerRecomValue = jsonObject.getString("localRecomValue");
				   }catch (Exception e){

				   }


					// A stored value wins; otherwise the bean's value is put into the caller's
					// JSONObject so the cached text carries it.
					if (wuidTokenlocal != null && wuidTokenlocal.length() > 0 ) {
						mWuidToken = wuidTokenlocal;
					}else{
						jsonObject.put("localwuidtoken", mWuidToken);
					}

				if (getmWorkerRecomValue != null && getmWorkerRecomValue.length() > 0 ) {
					// A non-numeric localRecomValue throws NumberFormatException, which the outer
					// catch for JSONException does not handle, so it reaches the caller.
					setmWorkerRecomValueString(getmWorkerRecomValue);
				}else{
					jsonObject.put("localRecomValue", Integer.toString(mWorkerRecomValue));
				}

				String locallonstr = null;
				String locallatstr = null;
				try{
					locallonstr =  jsonObject.getString("locallon");
					locallatstr =  jsonObject.getString("locallat");
				}catch (Exception e){

				}


					if (locallonstr != null && locallonstr.length() > 0) {
						// Double.valueOf also throws NumberFormatException on bad text, past the
						// JSONException catch.
						mLon = Double.valueOf(locallonstr);
					}else{
						jsonObject.put("locallon", Double.toString(mLon));
					}

					if (locallatstr != null && locallatstr.length() > 0) {
						mLat = Double.valueOf(locallatstr);
					}else{
						jsonObject.put("locallat", Double.toString(mLat));
					}

				// 贴条状态
				try{
					setmStickerState(strToInt(jsonObject.getString("stickerstate")));
				}catch (Exception e){

				}


				// Cached after the write-backs above, so the text includes the local keys.
				mjsonstr =jsonObject.toString();//用来快捷访问
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * A wuid of 0 returns null without scanning; otherwise the first bean with a matching id is
	 * returned, or null if none matches.
	 */
	public static WorkBean isHaveWorker(List<WorkBean> mbeanList, int wuid) {
		if (wuid != 0) {
			int len = mbeanList.size();
			for (int i = 0; i < len; i++) {
				if (mbeanList.get(i).getmWorkID() == wuid) {
					return mbeanList.get(i);
				}
			}
		}

		return null;
	}
	public  void trysettingJson(){
		// Only builds JSON when nothing is cached yet. It uses uid, locallon and locallat, the
		// keys jsonToObject reads back, all stored as strings.
		if (mjsonstr.length() == 0){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("uid", getmWorkIDString());
				jsonObject.put("locallon", Double.toString(mLon));
				jsonObject.put("locallat", Double.toString(mLat));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mjsonstr =jsonObject.toString();
		}
	}
	//网络
	public String createPostJson() {
		// For id 42 the result holds "num": 1 and "uid": ["42"], with the id as a one-element
		// string array.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("num", 1);
			JSONArray jsonarr = new JSONArray();
			jsonarr.put(getmWorkIDString());
			jsonObject.put("uid", jsonarr);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jsonObject.toString();
	}
	/**
	 * Trims, then parses: " 12 " gives 12, while null, "" or "abc" give 0 because every exception
	 * is swallowed.
	 */
	public static int strToInt( String str)  {
		int retint = 0;
		try{
			retint = Integer.valueOf(str.trim());
		}catch (Exception e){
		}
		return retint;
	}

	/**
	 * Names and ids are paired by position after splitting on single spaces, and professions are
	 * checked before unprofessions. The first name contained in workitemname wins: with "paint
	 * tile" and ids "3 7", "tile repair" gives "7". Empty entries from double spaces are skipped
	 * but still use up an index. Returns null for an empty input or when nothing matches.
	 */
	public String getWorkItemId(String workitemname ){
		if (Utils.isEmpty(workitemname)) {
			return null;
		}
		String[] professionarr       = mProfessions .split(" ");
		String[] professionIdsarr    = mProfessionIDs.split(" ");
		String[] unprofessionarr     = mUnProfessions.split(" ");
		String[] unprofessionIdsarr  = mUnProfessionIDs.split(" ");

		for (int i = 0; i < professionarr.length && i < professionIdsarr.length; i++) {
			if (professionarr[i].length() > 0 && workitemname.contains(professionarr[i])){
				return professionIdsarr[i];
			}
		}

		for (int i = 0; i < unprofessionarr.length && i < unprofessionIdsarr.length; i++) {
			if (unprofessionarr[i].length() > 0 && workitemname.contains(unprofessionarr[i])){
				return unprofessionIdsarr[i];
			}
		}

		return null;
	}


	/**
	 * Always returns the empty string.
	 */
	public String toString() {
		return "";
	}

	/**
	 * Every path returns true, including when an exception stops parsing partway, so the result
	 * does not show whether all fields were read.
	 */
	public boolean analysisJsonOBwk(JSONObject orderInfo){
		try {
			byte[] d = new byte[50];
			d[0] = 0x30;
			d[1] = 0x30;
			d[2] = 0x30;
			d[3] = 0x30;
			d[4] = 0x30;
			d[5] = 0x30;
			d[6] = 0x30;
			d[7] = 0x30;
			d[8] = 0x30;
			d[9] = 0x30;
			d[10] = 0x30;
			d[11] = 0x30;
			d[12] = 0x30;
			d[13] = 0x30;
			d[14] = 0x30;
			d[15] = 0x30;
			d[16] = 0x00;
			String key1 = Utils.utfToString(d, 16);

			setmWorkIDString(orderInfo.getString("uid"));
			String namestr = orderInfo.getString("name");
			// The name key is read a second time here only for its length test.
			if (orderInfo.getString("name").length() > 0 ){
				namestr = Utils.decStrToStrNopad(namestr, key1 , "YOUR_IV_16_BYTES");
				if (namestr.length() > 0){
					setmName(namestr);
				}
			}
			try{
				setmJoinmoney(orderInfo.getString("joinmoney"));
			}catch (Exception e){

			}
			setmIcon(orderInfo.getString("head"));
            String phonenum = orderInfo.getString("number");
			if (phonenum.length() > 0 ){
				phonenum = Utils.decStrToStrNopad(phonenum, key1 , "YOUR_IV_16_BYTES");
				if (phonenum.length() > 5){
					setmPhoneNum(phonenum);
				}
			}
			try
			{
				mWorkContent = orderInfo.getString("title");
				mWorkSummary = orderInfo.getString("summary");
				// A non-empty title returns at once, leaving comment count, pictures, order count,
				// stars, friend and p_lon/p_lat unread.
				if (mWorkContent.length() > 0){
					setmCompName(orderInfo.getString("company"));
					return true;
				}
			}catch (Exception e){
			}
			try {
				setmCommNum(strToInt(orderInfo.getString("est_count")));
			}catch (Exception e){
			}
			try{
				setmStickerState(strToInt(orderInfo.getString("stickerstate")));
			}catch (Exception e){
			}
			String wpic = orderInfo.getString("w_picture");

			if (wpic.length() == 0 ){
				isuserw = true;
			}else{
				// Reset here, unlike jsonToObject, so reparsing a bean that now has pictures
				// clears the flag.
				isuserw = false;
				try {
					String[] worpicarr  = wpic.split(",");
					if (worpicarr != null && worpicarr.length != 0){
						List<String> wIconList = new ArrayList<String>();

						wIconList.add(mIcon);
						for (int i = 0; i < worpicarr.length; i++) {
							wIconList.add(worpicarr[i]);
						}
						setmWorkIcon(wIconList);
						// These profile fields are read only when w_picture has entries. A missing
						// key ends this inner try silently and leaves every later field here
						// unset.
						msigntext = orderInfo.getString("signtext");
						setmLevelCertification(orderInfo.getString("w_level_identification"));
						setmAttestation(strToInt(orderInfo.getString("name_identification")));
						setmCertification(orderInfo.getString("certificatename"));
						setmCompName(orderInfo.getString("companyname"));
						setmProfessions(orderInfo.getString("profession"));
						setmUnProfessions(orderInfo.getString("unprofession"));
						setmProfessionIDs(orderInfo.getString("profession_id"));
						setmUnProfessionIDs(orderInfo.getString("unprofession_id"));

						mPriceData.initData(orderInfo.getString("pricelevel"), orderInfo.getString("pricecheck"), orderInfo.getString("pricedata"),this);
					}
				}catch (Exception e){
				}
			}

			setmOrderNum(strToInt(orderInfo.getString("order_success_count")));

			setmStart(Utils.starConvert(orderInfo.getString("est_num")));

			setmFriend(orderInfo.getString("friend"));
			// An empty or bad p_lon or p_lat throws, and the outer catch returns true with the
			// remaining position fields unchanged.
			setP_mLon(Double.parseDouble(orderInfo.getString("p_lon")));
			setP_mLat(Double.parseDouble(orderInfo.getString("p_lat")));
		} catch (Exception e) {
			return  true;
		}

		return true;
	}
}
