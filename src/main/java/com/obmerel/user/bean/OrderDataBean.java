/*
 * Holds one service order as received from the server, plus client-side timing, after-sales and
 * coupon values, and converts it to and from org.json objects. analysisJsonOB fills the full
 * record, optionally decrypting content and address through Utils, while analysisJsonOBFriend
 * fills a flatter record that also carries the posting user's profile and the worker id.
 * getJsonStr writes a flat JSON string that analysisJsonOB can read back, including the local
 * timing keys only that parser looks for. Both constructors run initdata first, so the
 * numeric-string fields parse and getmWorkBean is non-null before any parser runs.
 */
package com.obmerel.user.bean;

import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.Utils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDataBean implements Serializable {
	/**
	 * Order fields are kept as the server's strings; the *Int getters parse them on demand and
	 * throw NumberFormatException when the stored text is not numeric.
	 */
	protected String mOrderId;
	protected String mOrderAddress;
	protected String mOrderContent;
	protected String mOrderServerNum;
	protected double mOrderPrice;
	protected String mPriceDetail;
	protected String mOrderDate;
	protected String mOrderState;
	protected String mCancelState;
	protected String mUserCancel;
	protected String mWorkCancel;
	protected String mUserComment;
	protected String mUserCommentContent;
	protected String uuid;  /*用户ID*/
	protected String p_uuid="0"; /*产品ID*/
	protected String pickcount="0";/*接单次数*/
	
	protected String u_head;/*用户头像*/
	protected String u_nickname;/*用户昵称*/
	protected long u_number;/*用户等级*/
	
	protected String wuid="0";/*工人ID*/
	
	protected double couponmoney=0;/*优惠券金额*/
	
    protected int aftersalesstate=0;/*售后客服处理状态*/
	
    protected String aftersalesdesc="";/*售后处理意见*/
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public OrderDataBean() {
		initdata();
	}
	public OrderDataBean(String orderid, String orderAdd, String orderContent,
			String orderSerNum) {
		initdata();
		this.mOrderId = orderid;
		this.mOrderAddress = orderAdd;
		this.mOrderContent = orderContent;
		this.mOrderServerNum = orderSerNum;
	}
	
	public String getWuid() {
		return wuid;
	}
	public void setWuid(String wuid) {
		this.wuid = wuid;
	}
	public String getP_uuid() {
		return p_uuid;
	}
	public void setP_uuid(String string) {
		p_uuid=string;
	}
	public String getPickcount() {
		return pickcount;
	}
	/**
	 * Empty or non-numeric text yields 0, e.g. "12" gives 12 and "abc" gives 0.
	 */
	public long getPickcountInt() {
		if(pickcount.length()>0){
			 try{ 
			 return Long.valueOf(pickcount);
		 } catch(Exception e){ 
		 }
		}
		return 0;
	}
	public void setPickcount(String pickcount) {
		this.pickcount = pickcount;
	}
	public String getU_head() {
		return u_head;
	}
	public void setU_head(String u_head) {
		this.u_head = u_head;
	}
	public String getU_nickname() {
		return u_nickname;
	}
	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}
	
	/*获取级别*/
	public long getU_number() {
		return u_number;
	}
	/**
	 * Parses the level and rescales it with integer division: "100" becomes (100+500)/12+300 =
	 * 50+300 = 350; unparsable text leaves the previous value untouched.
	 */
	public void setU_number(String u_number) {
		try{
			this.u_number = Long.parseLong(u_number);
			this.u_number=(this.u_number+500)/12+300;
         } catch(Exception e){ 
         } 
		
	}
	public int isouttime=0;  /*1 订单过期是否支付 */        
	
	public int getIsouttime() {
		return isouttime;
	}
	/**
	 * Integer.valueOf throws on empty or non-numeric text; analysisJsonOB wraps this call in its
	 * own try so a bad value only skips this field.
	 */
	public void setIsouttime(String isout) {
		this.isouttime = Integer.valueOf(isout);
	}
	
	/**
	 * Neither parser nor getJsonStr touches this field; only setHadpay changes it.
	 */
	public int hadpay=0;
	public int getHadpay() {
		return hadpay;
	}
	public void setHadpay(int hadpay) {
		this.hadpay = hadpay;
	}
	
	/*查询是否是相亲单  0:不是 1:是*/
	public int ismayfriend=0;
	
	public int getIsmayfriend() {
		return ismayfriend;
	}
	public void setIsmayfriend(int ismayfriend) {
		this.ismayfriend = ismayfriend;
	}
	
	/*订单与用户当前位置的距离*/
	public double mdistance=0;
	
	/* 订单状态转换*/
	protected double mState=0;
	public double getmStateN() {
		return mState;
	}
	public void setmStateN(double state) {
		mState=state;
	}
	
	 /* 是否是代购订单*/
	protected int mIsBuyOrder=0;
	public int getmIsBuyOrder() {
		return mIsBuyOrder;
	}
	public void setmIsBuyOrder(int isBuyOrder) {
		mIsBuyOrder=isBuyOrder;
	}
	/**
	 * Integer.parseInt throws on bad text; in analysisJsonOB that exception is not a
	 * JSONException, so it escapes the inner catch and ends the whole first parsing block.
	 */
	public void setmIsBuyOrderToString(String isBuyOrder) {
		mIsBuyOrder=Integer.parseInt(isBuyOrder);
	}
	
	/* 本地是否自动评论*/
	protected long mLocalIsAutoRecom=0;

	public long getmLocalIsAutoRecom() {
		return mLocalIsAutoRecom;
	}
	public void setmLocalIsAutoRecom(long LocalIsAutoRecom) {
		mLocalIsAutoRecom=LocalIsAutoRecom;
	}
	
	/**
	 * An empty string is treated as "0"; other non-numeric text throws NumberFormatException. The
	 * next two String setters follow the same rule.
	 */
	public void setmLocalIsAutoRecomString(String LocalIsAutoRecom) {
		mLocalIsAutoRecom=Long.valueOf(LocalIsAutoRecom.length()==0?"0":LocalIsAutoRecom);
	}
	
	/* 本地自动评论时间*/
	protected long mLocalAutoRecomSec=0;
	public long getmLocalAutoRecomSec() {
		return mLocalAutoRecomSec;
	}
	public void setmLocalAutoRecomSec(long LocalAutoRecomSec) {
		mLocalAutoRecomSec=LocalAutoRecomSec;
	}
	
	public void setmLocalAutoRecomSecString(String LocalAutoRecomSec) {
		mLocalAutoRecomSec=Long.valueOf(LocalAutoRecomSec.length()==0?"0":LocalAutoRecomSec );
	}
	
	/* 订单本地创建时间*/
	protected long mOrderLocalCreateTime=0;
	public long getmOrderLocalCreateTime() {
		return mOrderLocalCreateTime;
	}
	public void setmOrderLocalCreateTime(long OrderLocalCreateTime) {
		mOrderLocalCreateTime = OrderLocalCreateTime;
	}
	public void setmOrderLocalCreateTimeString(String LocalCreateTime) {
		mOrderLocalCreateTime = Long.valueOf(LocalCreateTime.length()==0?"0":LocalCreateTime);
	}
	
	/*订单指定时间方式*/
	protected String subscribetime;
	/**
	 * isSubScribeOrder treats types 1 and 2 as scheduled orders; the default 0 counts as not
	 * scheduled.
	 */
	protected int subscribetype;
	
	
	public String getAftersalesdesc() {
		return aftersalesdesc;
	}
	public void setAftersalesdesc(String aftersalesdesc) {
		this.aftersalesdesc = aftersalesdesc;
	}
	/* 售后 处理情況*/
	public  boolean isDoingAftersales(){
		if( aftersalesstate==1){//处理中
			return true;
		}else{
			return false;
		}
		
	}
	public  boolean isFinishAftersales(){
		if( aftersalesstate==5){//已处理完成
			return true;
		}else{
			return false;
		}
		
	}
	public int getAftersalesstate() {
		return aftersalesstate;
	}
	public void setAftersalesstate(int aftersalesstate) {
		this.aftersalesstate = aftersalesstate;
	}
	public void setAftersalesstateString(String aftersalesstate) {
		this.aftersalesstate = Integer.valueOf(aftersalesstate);
	}
	public double getCouponmoney() {
		return couponmoney;
	}
	public void setCouponmoney(double couponmoney ) {
		this.couponmoney =couponmoney;
	}
	public void setCouponmoneyString(String couponmoney ) {
		// Goes through Utils.getNumStyleIsString before Double.valueOf, the same normalisation
		// setmOrderPriceString applies to prices.
		this.couponmoney =Double.valueOf(Utils.getNumStyleIsString(couponmoney));
	}
	
	public String getSubscribetime() {
		return subscribetime;
	}
	public void setSubscribetime(String subscribetime) {
		this.subscribetime = subscribetime;
	}
	public int getSubscribetype() {
		return subscribetype;
	}
	public void setSubscribetype(int subscribetype) {
		this.subscribetype = subscribetype;
	}
	public void setSubscribetypeString(String subscribetype) {
		this.subscribetype = Integer.valueOf(subscribetype);
	}

	protected int mIsFixedPrice;
	protected double mOrderLon;
	protected double mOrderLat;
	
	public int getmIsFixedPrice() {
		return mIsFixedPrice;
	}
	public void setmIsFixedPrice(int isFixedPrice) {
		mIsFixedPrice=isFixedPrice;
	}
	public void setmIsFixedPriceString(String isFixedPrice) {
		this.mIsFixedPrice = Integer.valueOf(isFixedPrice);
	}
	public double getmOrderLon() {
		return mOrderLon;
	}
	public void setmOrderLon( double mOrderLon)
	{
		this.mOrderLon=mOrderLon;
	}
	public double getmOrderLat() {
		return mOrderLat;
	}
	public void setmOrderLat( double mOrderLat)
	{
		this.mOrderLat=mOrderLat;
	}
	/**
	 * Double.valueOf throws on empty or non-numeric text; analysisJsonOB parses both coordinates
	 * before the distance computation, which reads them through the getters.
	 */
	public void setmOrderLonString( String mOrderLon)
	{
		this.mOrderLon=Double.valueOf(mOrderLon);
	}
	public void setmOrderLatString( String mOrderLat)
	{
		this.mOrderLat=Double.valueOf(mOrderLat);
	}
	
	/**
	 * Replaced with a fresh WorkBean by initdata, so analysisJsonOB and analysisJsonOBFriend can
	 * call into it without a null check.
	 */
	protected WorkBean mWorkBean;
	protected String ldstate="0";  /*叫单状态*/
	public String getLdstate() {
		return ldstate;
	}
	public void setLdstate(String ldstate) {
		this.ldstate=ldstate;
	}
	/**
	 * Stored in whole seconds, matching the System.currentTimeMillis()/1000 used by setTaketimeCur
	 * and getLenTaketime.
	 */
	private long taketime=0;/*待支付开始时间*/
	public long getTaketime() {
		return taketime;
	}
	public void setTaketimeCur() {
		 long curtime=System.currentTimeMillis()/1000;
		  taketime=curtime;
	}
	/*距待支付开始时间已过的秒数*/
	public long getLenTaketime() {
		 // Seconds elapsed since taketime: if taketime was set 100 seconds ago this returns 100;
		 // with taketime still 0 it returns the current epoch seconds.
		 long curtime=System.currentTimeMillis()/1000;
		 return curtime-taketime;  
	}
	public void setTaketime(String taketime) {
		// The literal text "null" maps to 0, meaning no pending-payment start; any other text is
		// converted by Utils.getStringToDate.
		if(taketime.equals("null")){
			this.taketime =0;
		}
		else{
		this.taketime = Utils.getStringToDate(taketime);
		}
	}
	 
	/**
	 * Sets "0" for the id, state, cancel and comment fields, so getmOrderIdInt, getmOrderStateInt,
	 * getmCancelStateInt and getmUserComment parse to 0 on a fresh bean; the four-argument
	 * constructor calls it before assigning so its arguments are not overwritten.
	 */
	public void initdata() {
		mOrderPrice = 0;
		mPriceDetail="";
		mOrderDate = "";
		mOrderState = "0";
		mCancelState = "0";
		mUserCancel = "";
		mWorkCancel = "";
		mUserComment = "0";
		mUserCommentContent = "";
		
		mOrderId = "0";
		mOrderAddress = "";
		mOrderContent = "";
		mOrderServerNum = "";
		mWorkBean=new WorkBean();
	}

	public String getmOrderId() {
		return mOrderId;
	}
	public long getmOrderIdInt() {
		return Long.valueOf(mOrderId);
	}

	public void setmOrderId(String mOrderId) {
		this.mOrderId = mOrderId;
	}

	public String getmOrderAddress() {
		return mOrderAddress;
	}

	public void setmOrderAddress(String mOrderAddress) {
		this.mOrderAddress = mOrderAddress;
	}

	public String getmOrderContent() {
		return mOrderContent;
	}

	public void setmOrderContent(String mOrderContent) {
		this.mOrderContent = mOrderContent;
	}

	public String getmOrderServerNum() {
		return mOrderServerNum;
	}

	public void setmOrderServerNum(String mOrderServerNum) {
		this.mOrderServerNum = mOrderServerNum;
	}

	public double getmOrderPrice() {
		return mOrderPrice;
	}
	
	
	/**
	 * Returns true only for a price above 0; 0, negative values and NaN all give false.
	 */
	public boolean verifymOrderPrice(){
	    try{ 
	    	if( Double.valueOf(mOrderPrice)>0){
	    	 return true;
	    	} 
	     } catch(Exception e){ 
	        }
	    return false;
	}

	public void setmOrderPrice(double mOrderPrice) {
		// Formats the double through Utils.getNumStyle and re-parses it, so both price setters
		// store the value after the same Utils formatting.
		this.setmOrderPriceString(Utils.getNumStyle(mOrderPrice));
	}
	public String getmOrderPriceString(){
		return Double.toString(mOrderPrice);
	}
	public void setmOrderPriceString(String price){
		mOrderPrice=Double.valueOf(Utils.getNumStyleIsString(price));
	}
	
	public String getmPriceDetail() {
		return mPriceDetail;
	}
	public void setmPriceDetail(String mPriceDetail) {
		this.mPriceDetail = mPriceDetail;
	}
	public String getmOrderDate() {
		return mOrderDate;
	}
	public String getmOrderDateNoSec() {
		// A 19-character value such as yyyy-MM-dd HH:mm:ss is cut to its first 16 characters,
		// yyyy-MM-dd HH:mm; any other length is returned unchanged.
		if(mOrderDate.length()==19){
		return mOrderDate.substring(0, 16);
		}else
		{
		   return mOrderDate;	
		}
	}
	public boolean isSubScribeOrder() {
		if (subscribetype==1||subscribetype==2){
			return true;
		}
			else{
		return false;
			}
	}
	
	public void setmOrderDate(String mOrderDate) {
		this.mOrderDate = mOrderDate;
	}

	public String getmOrderState() {
		return mOrderState;
	}
	
	public int getmOrderStateInt() {
		return Integer.valueOf(mOrderState);
	}
	
	public void setmOrderState(String OrderState) {
		this.mOrderState = OrderState;
	}
	public void setmOrderStateInt(int OrderState) {
		mOrderState = Integer.toString(OrderState);
	}

	public String getmCancelState() {
		return mCancelState;
	}
	
	public int getmCancelStateInt() {
		return Integer.valueOf(mCancelState);
	}

	public void setmCancelState(String mCancelState) {
		this.mCancelState = mCancelState;
	}

	public String getmUserCancel() {
		return mUserCancel;
	}

	public void setmUserCancel(String mUserCancel) {
		this.mUserCancel = mUserCancel;
	}

	public String getmWorkCancel() {
		return mWorkCancel;
	}

	public void setmWorkCancel(String mWorkCancel) {
		this.mWorkCancel = mWorkCancel;
	}

	public int getmUserComment() {
		return Integer.valueOf(mUserComment);
	}
	/**
	 * Any non-zero rating counts as commented; non-numeric text gives false instead of throwing as
	 * getmUserComment does.
	 */
	public boolean  ismUserComment() {//用户评论状况
		boolean hsNum=false;
		try{
			hsNum=Integer.valueOf(mUserComment)==0?false:true;
	    }
		catch(Exception e)
		{}
		return hsNum;
	}

	public void setmUserComment(String mUserComment) {
		this.mUserComment = mUserComment;
	}

	public String getmUserCommentContent() {
		return mUserCommentContent;
	}
	public void setmUserCommentContent(String mUserCommentContent) {
		this.mUserCommentContent = mUserCommentContent;
	}

	public WorkBean getmWorkBean() {
		return mWorkBean;
	}

	public void setmWorkBean(WorkBean mWorkBean) {
		this.mWorkBean = mWorkBean;
	}
	/**
	 * Content and address are written as held in the fields, not re-encrypted, so this output is
	 * read back by analysisJsonOB with needdec false; any exception while building, e.g. a
	 * non-numeric mUserComment in getmUserComment, makes the method return an empty string.
	 */
	public String getJsonStr(){
		JSONObject orderdata ;
		String str="";
		try {
			orderdata = new JSONObject();
			orderdata.put("order_id",this.getmOrderId()+"");		   //订单编号
		    orderdata.put("order_content",this.getmOrderContent()+"");	   //订单内容
		    orderdata.put("order_content",this.getmOrderContent()+"");		   //订单内容

		    orderdata.put("order_address",this.getmOrderAddress()+"");	   //订单地址，可能没有
		    orderdata.put("order_price",this.getmOrderPriceString()+"");		   //订单参考价格

		    orderdata.put("price_detail",this.getmPriceDetail()+"");	   //收费详情
		    orderdata.put("order_time",this.getmOrderDate()+"");		   //创建订单时间

		    orderdata.put("order_state",this.getmOrderState()+"");		   //订单状态
		    orderdata.put("cancel_state",this.getmCancelState()+"");	   //取消订单状态

		    orderdata.put("u_cancelcause",this.getmUserCancel()+"");		   //用户取消原因
		    orderdata.put("w_cancelcause",this.getmWorkCancel()+"");	   //员工取消原因

		    orderdata.put("u_est_num",this.getmUserComment()+"");		   //用户评价星级
		    orderdata.put("isfixedprice",this.getmIsFixedPrice()+"");		   //是否是明码标价  1 明码价

		    orderdata.put("subscribetime",this.getSubscribetime()+"");		   //订单指定时间
		    orderdata.put("subscribetype",this.getSubscribetype()+"");		   //订单指定时间方式

		    orderdata.put("userlon",this.getmOrderLon()+"");
		    orderdata.put("userlat",this.getmOrderLat()+"");
		    orderdata.put("coupon_money",this.getCouponmoney()+"");
		    orderdata.put("aftersales_state",this.getAftersalesstate()+"");
		    orderdata.put("aftersales_desc",this.getAftersalesdesc()+"");

		    orderdata.put("u_est_content",this.getmUserCommentContent()+"");		   //用户评价

		    orderdata.put("localcreatetime",this.getmOrderLocalCreateTime()+"");     //订单本地创建时间
		    orderdata.put("localautorecomsec",this.getmLocalAutoRecomSec()+"");  //本地自动评论时间
		    orderdata.put("localisautorecom",this.getmLocalIsAutoRecom()+"");		   //本地是否自动评论
		    
		    orderdata.put("ldstate",this.getLdstate()+"");		   // 叫单  0 未叫或者停止  1 抢单中 
		    orderdata.put("take_order_time",this.getTaketime()+"");		   // 待支付  开始支付时间点

			 str=orderdata.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	} 

	public void analysisJsonOB(JSONObject orderInfo){
		analysisJsonOB( orderInfo, true);
	}
	/**
	 * Required keys are read in one try block: the first missing key or bad number returns at
	 * once, keeping fields already set and skipping every later block, while the optional keys
	 * after it each sit in their own try so one absent key does not stop the rest.
	 */
	public void analysisJsonOB(JSONObject orderInfo,boolean needdec){
		 
	    try
			{
	    	String key="";
	    	// The decryption key text is taken from the first 16 bytes of a fixed string copied
	    	// into a 50-byte buffer, then passed to Utils.utfToString with length 16.
	    	byte bytekey[]= new byte[50];
	    	System.arraycopy("YOUR_AES_KEY_16B".getBytes(), 0, bytekey, 0, 16);
	    	bytekey[16]=0;
	    	key=Utils.utfToString(bytekey,16);
				this.setmOrderId(orderInfo.getString("order_id"));						//订单编号
				this.setmOrderLonString(orderInfo.getString("userlon"));
				this.setmOrderLatString(orderInfo.getString("userlat"));
				try{
			 	// Only JSONException is caught here, so an absent isbuyorder or pickcount key is
			 	// skipped while the rest of the block continues.
			 	this.setmIsBuyOrderToString(orderInfo.getString("isbuyorder"));  //是否是代购订单
			 	if(this.getmIsBuyOrder()==1){
			 		this.setP_uuid(orderInfo.getString("p_uuid"));   //产品ID
			 		this.setPickcount(orderInfo.getString("pickcount"));   //接单数
			 		this.mdistance=Utils.getcomputeDistance(MapActivity.userLocationLon, MapActivity.userLocationLat, this.getmOrderLon(), this.getmOrderLat());
			 	}else{
			 		this.setPickcount(orderInfo.getString("pickcount"));   //接单数
			 	}
				}catch (JSONException e) {
				}
			String cont= orderInfo.getString("order_content");    //订单内容，加密
			String address= "";
			// Empty text leaves the field at its previous value; with needdec the decrypted result
			// is stored only when non-empty, otherwise the field keeps its previous value, and
			// without needdec the text is stored as received. Address below follows the same rule.
			if(cont.length()>0){
				if(needdec){
				 cont=Utils.decStrToStrNopad(cont, key,"YOUR_AES_IV_16BY");
				 if(cont.length()>0)
				 	{
					 this.setmOrderContent(cont);
					 }
				}else{
						this.setmOrderContent(cont);
					}
				}
			 address= orderInfo.getString("order_address");		    //订单地址，加密
			if(address.length()>0){
				if(needdec){
			    address=Utils.decStrToStrNopad(address, key,"YOUR_AES_IV_16BY");
			    if(address.length()>0)
			 	{
				  this.setmOrderAddress(address);
				    }
				}else{
						this.setmOrderAddress(address);
					}
				}
		    
		    this.setmOrderPriceString(orderInfo.getString("order_price"));	    // 订单参考价格
		    this.setmPriceDetail(orderInfo.getString("price_detail"));		    //收费详情
		    this.setmOrderDate(orderInfo.getString("order_time"));		    //创建订单时间
		    
		    this.setmOrderState(orderInfo.getString("order_state"));			//订单状态
		    this.setmCancelState(orderInfo.getString("cancel_state"));			//取消订单状态
		    this.setmUserCancel(orderInfo.getString("u_cancelcause"));		//用户取消原因
		    this.setmWorkCancel(orderInfo.getString("w_cancelcause"));			//员工取消原因

		    this.setmUserComment(orderInfo.getString("u_est_num"));			//用户评价星级
		    this.setmIsFixedPriceString(orderInfo.getString("isfixedprice"));	    //是否是明码标价  1 明码价
		   this.setSubscribetime(orderInfo.getString("subscribetime"));
		   this.setSubscribetypeString(orderInfo.getString("subscribetype"));
		 
		   this.setCouponmoneyString(orderInfo.getString("coupon_money"));	    //优惠券金额
		   this.setAftersalesstateString(orderInfo.getString("aftersales_state"));
		   
		   this.setmUserCommentContent(orderInfo.getString("u_est_content"));		// 用户评价                    
		   this.setAftersalesdesc(orderInfo.getString("aftersales_desc"));

		    }
	    catch(Exception e){
	    	return;
	    } 
	    
	    
	    try
		{
		    String cont= orderInfo.getString("isouttime");
		    this.setIsouttime(cont);
		}catch(Exception e){
		}
	    
	    /**
	     * 解析订单里面员工信息
	     */
		try {
			// Worker details fill the existing WorkBean in place rather than replacing it, and a
			// missing workerinfo key is ignored.
			JSONObject jsonObject = orderInfo.getJSONObject("workerinfo");
			if (jsonObject != null) {
				this.getmWorkBean().jsonToObject(jsonObject);
			}
		} catch (Exception e) {
		}
		
		try
		{
		    // These three keys are written by getJsonStr; parsing them from one try means a
		    // missing first key skips all three.
		    String localtime= orderInfo.getString("localcreatetime");    //订单本地创建时间
		    this.setmOrderLocalCreateTimeString(localtime);
		    
		    String localrecomsec= orderInfo.getString("localautorecomsec");    //本地自动评论时间
		    this.setmLocalAutoRecomSecString(localrecomsec);
		    
		    String localisrecom= orderInfo.getString("localisautorecom");    //本地是否自动评论
		    this.setmLocalIsAutoRecomString(localisrecom);
		}catch(Exception e){
		}
		try
		{
		    this.setLdstate(orderInfo.getString("ldstate"));
		    this.setTaketime(orderInfo.getString("take_order_time"));
		}catch(Exception e){}
	   
	}
	
	/**
	 * Every key here is required, and the first missing one or bad number returns with earlier
	 * fields already set; needdec is not used, so order_content is stored exactly as received.
	 */
	public void analysisJsonOBFriend(JSONObject orderInfo,boolean needdec){
		 
	    try
			{
	    	this.setmOrderId(orderInfo.getString("order_id"));						//订单编号
		    this.setmIsBuyOrderToString(orderInfo.getString("isbuyorder"));  //是否是代购订单
		    this.setmOrderLonString(orderInfo.getString("userlon"));
			this.setmOrderLatString(orderInfo.getString("userlat"));
			this.mdistance=Utils.getcomputeDistance(MapActivity.userLocationLon, MapActivity.userLocationLat, this.getmOrderLon(), this.getmOrderLat());
		    this.setmOrderState(orderInfo.getString("order_state"));			//订单状态
		    this.setmOrderContent(orderInfo.getString("order_content"));    //订单内容
		    this.setmOrderPriceString(orderInfo.getString("order_price"));	    // 订单参考价格
		    this.setmIsFixedPriceString(orderInfo.getString("isfixedprice"));	    //是否是明码标价  1 明码价
		    this.setmPriceDetail(orderInfo.getString("price_detail"));		    //收费详情
		    this.setmOrderDate(orderInfo.getString("order_time"));		    //创建订单时间
		    this.setSubscribetime(orderInfo.getString("subscribetime"));
		    this.setSubscribetypeString(orderInfo.getString("subscribetype"));
		    
		    this.setmIsBuyOrderToString(orderInfo.getString("isbuyorder"));  //是否是代购订单
	        this.setP_uuid(orderInfo.getString("p_uuid"));   //产品ID
	        this.setPickcount(orderInfo.getString("pickcount"));   //接单数
	        this.setU_head(orderInfo.getString("u_head"));   //用户 头像
	        this.setU_nickname(orderInfo.getString("u_nickname"));   //用户昵称
	        this.setU_number(orderInfo.getString("u_number"));   //用户等级
	        this.setUuid(orderInfo.getString("uuid"));   //用户 id 
	        
	        this.setWuid(orderInfo.getString("wuid"));//员工ID
	        // The worker id is copied both to wuid and into the WorkBean, so code reading either
	        // sees the same id.
	        this.getmWorkBean().setmWorkIDString(orderInfo.getString("wuid"));//员工ID
	        this.setLdstate(orderInfo.getString("ldstate"));
		    this.setTaketime(orderInfo.getString("take_order_time"));
		    }
	    catch(Exception e){
	    	return;
	    } 
	}
	
	/**
	 * 解析订单信息
	 * @param orderInfo
	 * @param needdec
	 * @return
	 */
	public static OrderDataBean analysisJson(JSONObject orderInfo,boolean needdec) {
		
		// Always returns a new bean, even when parsing stopped early; fields not reached keep the
		// initdata defaults.
		OrderDataBean order = new OrderDataBean();
		order.analysisJsonOB(orderInfo,needdec);
		
		return order;
	}
	public static OrderDataBean analysisJson(JSONObject orderInfo) {
		OrderDataBean order = new OrderDataBean();
		order.analysisJsonOB(orderInfo,true);
		return order;
	}
	public static OrderDataBean analysisJsonFriend(JSONObject orderInfo) {
		OrderDataBean order = new OrderDataBean();
		order.analysisJsonOBFriend(orderInfo,true);
		return order;
	}
	/**
	 * Scans in list order and returns the first order whose id parses to orderId, or null when
	 * none matches; every id in the list must be numeric, since getmOrderIdInt throws otherwise.
	 */
	public static synchronized OrderDataBean getByOrderId(List<OrderDataBean> orders,long orderId){
		OrderDataBean aOD=null;
		for(int i=0;i<orders.size();i++){
			if(orders.get(i).getmOrderIdInt()==orderId){
				aOD=orders.get(i);
				break;
			}
		}
		return aOD;
		
	}
}
