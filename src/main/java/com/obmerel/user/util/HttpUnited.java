/*
 * Builds server addresses by joining a base host, the fixed "/ixxd" prefix and a script path each
 * time a getter is called. Most getters use HOST; every /danche script and most /h5 pages use
 * WEB_HOST; a few return fixed absolute addresses or read a system property and ignore both. HOST,
 * WEB_HOST and the other public fields start empty or zero and are not final, so they have to be
 * assigned before the addresses are used. Every getter reads the current value on each call, so a
 * later change takes effect at once.
 */
package com.obmerel.user.util;

public class HttpUnited {
	public static String ITEMFILE_BASEURL = "";
	/**
	 * Base for every /danche script and most /h5 pages; it is set apart from HOST, so the two
	 * groups can point at different servers.
	 */
	public static String WEB_HOST = "";
	/**
	 * Base for most getters; while it is still empty, getRes() returns only
	 * "/ixxd/interface/user_register.php", a path with no server.
	 */
	public static String HOST = "";
	public static String SERVER_IP_NUMBER = "";
	public static int PORT = 0;
	public static String SIGN;
	/**
	 * Has no trailing slash, and each path joined after it starts with '/', so a HOST ending in
	 * '/' would give a doubled '//' in every result.
	 */
	private static String IXXD = "/ixxd";

	/**
	 * Every member is static, so instances hold no state.
	 */
	public HttpUnited() {
	}

	/**
	 * Fixed absolute address, so it ignores HOST and stays the same when the host changes. The
	 * system property obmerel.tokenhost can point it at another server.
	 */
	public static String getTokenVer() {
		// Reads the property on every call, so a value set after start-up applies from the next
		// call on.
		return System.getProperty("obmerel.tokenhost", "http://d.repairapp.example") + "/ixxd/interface/user_token_verify.php";
	}

	/** 用户注册 */
	public static String getRes() {
		return HOST + IXXD + "/interface/user_register.php";
	}

	/** 修改密码 */
	public static String getChangePass() {
		return HOST + IXXD + "/interface/user_change_pwd.php";
	}

	/** 发送用户的短信 */
	public static String getSendSMS() {
		// Returns the same string as requestCode().
		return HOST + IXXD + "/interface/sendsms.php";
	}

	/*** 用户登录 */
	public static String getLogin() {
		return HOST + IXXD + "/interface/user_login.php";
	}

	/** 获取城市工人信息 */
	public static String getWorkMessage() {
		return HOST + IXXD + "/interface/user_query_workers_info.php";
	}

	/** 获取图片上传签名 */
	public static String getImageSign() {
		// A different script from getUpSign() below, though both are described as fetching a
		// signature.
		return HOST + IXXD + "/interface/TencentToken.php";
	}

	/** 创建订单 */
	public static String getCreateOrder() {
		return HOST + IXXD + "/interface/user_create_order.php";
	}

	/**	获取订单信息 */
	public static String getUserOrders() {
		return HOST + IXXD + "/interface/user_query_orders.php";
	}

	/** 选择订单工人接单 */
	public static String SelectOrderWoker() {
		return HOST + IXXD + "/interface/user_commit_order_wuid.php";
	}

	/**
	 * Like every getter here it only builds the address and makes no request.
	 */
	public static String getChangeOrderState() {
		return HOST + IXXD + "/interface/user_update_order_state.php";

	}

	/** 发送验证码 */
	public static String requestCode() {
		return HOST + IXXD + "/interface/sendsms.php";
	}

	/** 取消订单 */
	public static String getCancelUrl() {
		return HOST + IXXD + "/interface/user_cancel_order.php";
	}

	/** 修改订单的总价 */
	public static String getChangePriceUrl() {
		return HOST + IXXD + "/interface/user_change_order_price.php";
	}

	/** 申请售后 */
	public static String getAftersales() {
		return HOST + IXXD + "/interface/user_request_aftersales.php";
	}

	/** 验证确收售后 */
	public static String getCheckOkAftersales() {
		return HOST + IXXD + "/interface/user_checkok_aftersales.php";
	}

	/** 投诉 */
	public static String getComplaint() {
		return HOST + IXXD + "/interface/user_complaint_order.php";
	}
	
	/** 评价工人*/
	public static String getEstimate(){
		return HOST + IXXD + "/interface/user_est_order_worker.php";
	}
	
	/** 查看评价*/
	public static String getEstimateContent(){
		return HOST + IXXD + "/interface/user_query_worker_est.php";
	}
	
	/** 微信支付*/
	public static String getPayId(){
		// Points into a payment directory beside /interface, still under HOST and /ixxd;
		// getWxChongZhi below uses the same directory.
		return HOST + IXXD + "/wxpay/example/jsapi.php";
	}
	
	/** 修改昵称*/
	public static String getUpLoadName(){
		return HOST + IXXD + "/interface/user_change_nickname.php";
	}
	
	/** 修改性别*/
	public static String getUpLoadSex(){
		return HOST + IXXD + "/interface/user_update_sex.php";
	}
	
	/** 获取签名*/
	public static String getUpSign(){
		return HOST + IXXD + "/interface/public_picture_upsign.php";
	}
	
	/** 获取活动信息*/
	public static String getNewAct(){
		return HOST + IXXD + "/interface/user_query_activity.php";
	}

    /** 支付宝支付*/
    public static String getAliPay(){
        return HOST + IXXD + "/alipay/alipayapi.php";
    }

    /**
     * 提交回馈信息
     * */
    public static String getFeedback(){
    	return HOST + IXXD + "/interface/uw_feedback.php";
    }

    /**
     * 查询代金券信息
     * */
    public static String getcoupon(){
        return HOST + IXXD + "/interface/user_query_mycoupon.php";
    }

    /**
     * 使用代金券
     * */
    public static String usecoupon(){
        return HOST + IXXD + "/interface/user_usecoupon.php";
    }


    /**
     * 上传头像
     * */
    public static String getHeadPic(){
        return HOST + IXXD + "/interface/user_upload_headpic.php";
    }

    /** 工人注册页面*/
    public static String getixxwReg(){
        // A fixed absolute address, so unlike the other /h5 pages it ignores WEB_HOST.
        return "http://m.repairapp.example/ixxd/h5/user_reg_worker.html";
    }

  	/** 联系我们 */
    public static String getCallUs(){
        return WEB_HOST + IXXD + "/h5/user_contact.html";
    }

  	/** 客户保障 */
    public static String getEnsure(){
        return WEB_HOST + IXXD + "/h5/user_ensure.html";
    }

  	/** 用户协议 */
    public static String getAgreement(){
        return WEB_HOST + IXXD + "/h5/user_agreement.html";
    }

  	/** 隐私协议 */
    public static String getAgreementPri(){
        return WEB_HOST + IXXD + "/h5/uw_priv.html";
    }

  	/** 查询余额 */
    public static String getMoney(){
        return HOST + IXXD + "/interface/user_balance_query.php";
    }

  	/** 查询等待打款订单信息 */
    public static String getWithdraw(){
        return HOST + IXXD + "/interface/user_fetch_out.php";
    }
    

  	/** 提现 */
	public static String getFetch(){
		return WEB_HOST + IXXD +"/h5/user_fetch.php";
	}
	

  	/** 免费用车 */
	public static String getFreeBike(){
		return WEB_HOST + IXXD +"/danche/dc_get_freeche.php";
	}
	
  	/** 实名认证 */
	public static String getRealNameAuthentication(){
		return WEB_HOST + IXXD +"/danche/dc_send_identify.php";
	}
	
  	/** 手动开锁 */
	public static String  getRequestOpenLock(){
		return WEB_HOST + IXXD +"/danche/dc_request_openlock.php";
	}
	
  	/** 还车照片 */
	public static String getUPloadBikePic(){
		return WEB_HOST +IXXD+"/danche/dc_upload_backpic.php" ;
	}
	
  	/** 电池照片 */
	public static String getUPloadPowerPic(){
		return WEB_HOST+ IXXD+ "/danche/dc_upload_powerpic.php";
	}
    
    
  	/** 用车完成 */
	public static String getRequestFinishBike(){
		return WEB_HOST +IXXD+"/danche/dc_request_finish.php" ;
	}
	
  	/** 坏车反馈 */
	public static String getReportNeedFix(){
		return WEB_HOST +IXXD+ "/danche/dc_report_needfix.php";
	}
	

    /** 支付宝充值*/
    public static String getAlipayChongZhi(){
        // Uses HOST like getWxChongZhi below; the two differ only in directory and script.
        return HOST + IXXD + "/alipay/alipay_chongzhi.php";
    }
	
    /** 微信充值*/
    public static String getWxChongZhi(){
        return HOST + IXXD + "/wxpay/example/jsapi_chongzhi.php";
    }
	
    /** 电动车使用说明*/
    public static String getBikeUseBook(){
        // A fixed absolute address that also leaves out the /ixxd prefix.
        return "http://repairapp.example/balancecar.html";
    }
    
    /** 用户端 该订单是否需要求购小哥*/
    public static String getBuyOrder(){
    	return HOST + IXXD + "/interface/user_query_buyorder.php";
    }
    
    /** 用户点选求购小哥*/
    public static String getPickBuyOrder(){
    	return HOST + IXXD + "/interface/user_pick_buyorder.php";
    }
    
    /** 好评率*/
    public static String getPraise(){
        // Every /tui address in this class is a fixed string on one separate host, so changing
        // HOST or WEB_HOST does not move it.
        return "http://t.repairapp.example/ixxd/interface/tui/tuiallne.php";
    }
    
    /** 邻居邀请*/
	public static String getInivteLinju(){
        return "http://t.repairapp.example/ixxd/interface/tui/tuilinju.php";
    }
	
	/** 用户退还押金*/
	public static String getReturnAlipay(){
		// Lives under /alipay rather than /danche, so it follows HOST while the /danche scripts
		// follow WEB_HOST.
		return HOST + IXXD + "/alipay/danche_yajin_fetch.php";
    }
	
	/** 用户退还押金查询*/
	public static String getReturnAlipayInquire(){
		return HOST + IXXD + "/alipay/danche_yajin_fetch_query.php";
    }
	
	/** 微信退还押金*/
	public static String getReturnWxpay(){
		return HOST + IXXD + "/wxpay/example/danche_yajin_fetch.php";
    }
	
	/** 微信退还押金查询*/
	public static String getReturnWxpayInquire(){	
		return HOST + IXXD + "/wxpay/example/danche_yajin_fetch_query.php";
    }
	
	/** 查询求购订单工人*/
	public static String getQueryBuyOrderWk(){
		return HOST + IXXD + "/interface/user_query_buyorderwk.php";
    }
	
	/** 查询叫单订单工人*/
	public static String getQueryCallOrderWk(){
		return HOST + IXXD + "/interface/user_query_callorderwk.php";
    }
	
	/** 查询现金 代金券收支明细*/
	public static String getCouponDetails(){
		return HOST + IXXD + "/interface/user_account_feelist.php";
    }
	
	/**  查询押金收支明细*/
	public static String getBikeDetails(){
		// Uses WEB_HOST, whereas getCouponDetails just above uses HOST, so the two lists come from
		// different servers whenever the bases differ.
		return WEB_HOST +IXXD+ "/danche/dc_account_feelist.php";
    }
	/** 单车加盟合伙人  */
	public static String getBikeJoinPartner(){
        return "http://t.repairapp.example/ixxd/interface/tui/dcjoin.php";
    }
	
	/** 城市申请合伙人  */
	public static String getCityJoinPartner(){
        return "http://t.repairapp.example/ixxd/interface/tui/cityjoin.php";
    }


    /** 本地邀请工人  */
    public static String getWorkerInvitKey(){
        // Ends with '?', so a caller appends the query directly: adding "a=1" yields
        // ".../tuiworker.php?a=1".
        return "http://t.repairapp.example/ixxd/interface/tui/tuiworker.php?";
    }

    
	/** 错过的订单 */
	public static String getMissorder() {
		// Gives the same string as HOST + IXXD + path; String.valueOf(HOST) turns a null HOST into
		// "null", which matches what '+' does.
		return new StringBuilder(String.valueOf(HOST)).append(IXXD)
				.append("/interface/uw_missorder.php").toString();
	}
		
	/** 最新价格 */
	public static String getPriceWebUrl() {
		// The trailing '?' means parameters are appended without adding a separator.
		return new StringBuilder(String.valueOf(HOST)).append(IXXD)
				.append("/interface/user_latestprice.php?").toString();
	}
	

	/** 首页邀请页面分享*/
	public static String getShareWorkerUrl(){
		return "http://t.repairapp.example/ixxd/interface/tui/worker.php";
    }
	
	/** 获取广告信息*/
	public static String getadvertworkerUrl(){
		return HOST + IXXD + "/interface/user_get_advertinfo.php";
    } 
	
	//#################################邻居头条##################################//

	/** 用户上传新闻图片 */
	public static String getNewsUpPic() {
		// The news getters below use HOST and /interface, except getShareNewsUrl, which is a fixed
		// /tui address.
		return HOST + IXXD + "/interface/user_upload_newspic.php";
	}
	
	/** 用户提交新闻 */
	public static String getNewsCommit() {
		return HOST + IXXD + "/interface/user_commit_news.php";
	}
	
	/** 查询附近新闻 */
	public static String getNearbyNews() {
		return HOST + IXXD + "/interface/user_query_news.php";
	}
	
	/** 用户评论新闻 */
	public static String getNewsCommitEst() {
		return HOST + IXXD + "/interface/user_est_news.php";
	}
	
	/** 查询附近新闻评论内容 */
	public static String getNearbyNewsEst() {
		return HOST + IXXD + "/interface/user_query_news_est.php";
	}
	
	/** 用户点赞 */
	public static String getZanNews() {
		return HOST + IXXD + "/interface/user_zan_news.php";
	}
	
	/** 用户对评论点赞 */
	public static String getZanNewsEst() {
		return HOST + IXXD + "/interface/user_zan_news_est.php";
	}
	
	/** 社区头条分享*/
	public static String getShareNewsUrl(){
        return "http://t.repairapp.example/ixxd/interface/tui/shequtoutiao.php";
    }
	
	/** 删除新闻 */
	public static String getNewsDel() {
		return HOST + IXXD + "/interface/user_del_news.php";
	}
	
	/** 查询用户操作次数 */
	public static String getOpCount() {
		return HOST + IXXD + "/interface/user_op_count.php";
	}
	
	

}
