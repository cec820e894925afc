/*
 * Holds one app-wide BikeBean, reached through getInstance, whose string fields describe a bike
 * rental as read from a JSON object. analysisJsonOB fills all eighteen string fields from fixed
 * keys in one pass. The two int fields, lock state and power percent, change only through their
 * own setters. Every caller shares the same instance, so a value written anywhere is what every
 * other reader sees until the next write or parse.
 */
package com.obmerel.user.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BikeBean implements Serializable {
    private  String backTippic; //返回时弹框图片
    private String powerTippic; //返单车电量过低时弹框
    private String overBtn; //结束租车按钮文字
    private String tiptext;
    private String tipTitle;
    private String pick_lat; //纬度
    private String pick_lon; //经度
    private String adress; //地址
    private String startFeedelay;//租车费和骑行超过免费时长
    private String curFee; //金额
    private String locknum; //开锁序列码
    private String isStartfee; //现在是否开始计费 1已经开始
    private String createTimeNum; //开始时间的时间戳
    private String bikeNumber;//车编号
    private String lockPWD;//开锁密码
    private String bikeOrder;//订单号码
    private String bikeType;//车类型
    private String lockType;//锁类型

    /**
     * This field and bllocalpowerpercent are not touched by analysisJsonOB, so they start at 0 and
     * keep whatever their setters last stored across later parses.
     */
    private int bllocallockstate;

    public int getBllocalpowerpercent() {
        return bllocalpowerpercent;
    }

    public void setBllocalpowerpercent(int bllocalpowerpercent) {
        this.bllocalpowerpercent = bllocalpowerpercent;
    }

    private int bllocalpowerpercent;
    public int getBllocallockstate() {
        return bllocallockstate;
    }

    public void setBllocallockstate(int bllocallockstate) {
        this.bllocallockstate = bllocallockstate;
    }


    /**
     * The constructor is private, so getInstance is the only way to get an object.
     */
    private BikeBean(){

    }
    /**
     * volatile so that a thread reading a non-null singleton outside the lock also sees the fully
     * constructed object.
     */
    private volatile static BikeBean singleton;
    /**
     * Double-checked locking: the unlocked null test skips synchronization once the object exists.
     * The second test inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static  BikeBean getInstance() {
        if (singleton == null) {
            synchronized (BikeBean.class) {
                if (singleton == null) {
                    singleton = new BikeBean();

                }
            }
        }
        return singleton;
    }

    public String getBikeNumber() {
        return bikeNumber;
    }

    public void setBikeNumber(String bikeNumber) {
        this.bikeNumber = bikeNumber;
    }

    public String getBikeOrder() {
        return bikeOrder;
    }

    public String getLocknum() {
        return locknum;
    }

    public void setLocknum(String locknum) {
        this.locknum = locknum;
    }

    public void setBikeOrder(String bikeOrder) {
        this.bikeOrder = bikeOrder;
    }

    public String getBikeType() {
        return bikeType;
    }

    public void setBikeType(String bikeType) {
        this.bikeType = bikeType;
    }

    public String getLockType() {
        return lockType;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    public String getLockPWD() {
        return lockPWD;
    }

    /**
     * Subtracts 500 from the stored lock password, then integer-divides by 123. So "1730" gives
     * (1730-500)/123 = 10, and "1800" also gives 1300/123 = 10 because the remainder is dropped.
     * Integer.parseInt throws NumberFormatException if lockPWD is null or not a decimal integer,
     * and inputs below 500 give zero or negative results.
     */
    public int getLockPWD1Int(){
        return (Integer.parseInt(lockPWD)-500)/123;
    }

    /**
     * Returns the same value as getLockPWD1Int as decimal text, so it throws the same
     * NumberFormatException on a bad password.
     */
    public String getLockPWD1(){
        return String.valueOf(getLockPWD1Int());
    }

    public void setLockPWD(String lockPWD) {
        this.lockPWD = lockPWD;
    }

    public String getCreateTimeNum() {
        return createTimeNum;
    }

    public void setCreateTimeNum(String createTimeNum) {
        this.createTimeNum = createTimeNum;
    }

    public String getIsStartfee() {
        return isStartfee;
    }

    public void setIsStartfee(String isStartfee) {
        this.isStartfee = isStartfee;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getStartFeedelay() {
        return startFeedelay;
    }

    public void setStartFeedelay(String startFeedelay) {
        this.startFeedelay = startFeedelay;
    }

    public String getCurFee() {
        return curFee;
    }

    public void setCurFee(String curFee) {
        this.curFee = curFee;
    }

    public String getPick_lon() {
        return pick_lon;
    }

    public void setPick_lon(String pick_lon) {
        this.pick_lon = pick_lon;
    }

    public String getPick_lat() {
        return pick_lat;
    }

    public void setPick_lat(String pick_lat) {
        this.pick_lat = pick_lat;
    }

    public String getTipTitle() {
        return tipTitle;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public String getTiptext() {
        return tiptext;
    }

    public void setTiptext(String tiptext) {
        this.tiptext = tiptext;
    }

    public String getOverBtn() {
        return overBtn;
    }

    public void setOverBtn(String overBtn) {
        this.overBtn = overBtn;
    }

    public String getBackTippic() {
        return backTippic;
    }

    public void setBackTippic(String backTippic) {
        this.backTippic = backTippic;
    }

    public String getPowerTippic() {
        return powerTippic;
    }

    public void setPowerTippic(String powerTippic) {
        this.powerTippic = powerTippic;
    }

    /**
     * Maps keys to fields that don't share their name: pick_adr fills the address, dcid the bike
     * number, dc_orderid the order, dctype the bike type and lockpass the lock password.
     */
    public void analysisJsonOB(JSONObject couponIofo) {
        try {
            String[] keys = {"backtippic", "powertippic", "overbtn", "tiptext", "tiptitle", "pick_adr",
                    "pick_lat", "pick_lon", "dcid", "startfeedelay", "dc_orderid", "dctype",
                    "createtimenum", "curfee", "isstartfee", "lockpass", "locktype", "locknum"};
            // Every key is read once before any setter runs. getString throws JSONException when a
            // key is absent, so a missing key aborts here and the shared instance keeps all its
            // earlier values rather than a mix of old and new.
            for (String key : keys) {
                couponIofo.getString(key);
            }
            setBackTippic(couponIofo.getString("backtippic"));
            setPowerTippic(couponIofo.getString("powertippic"));
            setOverBtn(couponIofo.getString("overbtn"));
            setTiptext(couponIofo.getString("tiptext"));
            setTipTitle(couponIofo.getString("tiptitle"));
            setAdress(couponIofo.getString("pick_adr"));
            setPick_lat(couponIofo.getString("pick_lat"));
            setPick_lon(couponIofo.getString("pick_lon"));
            setBikeNumber(couponIofo.getString("dcid"));
            setStartFeedelay(couponIofo.getString("startfeedelay"));
            setBikeOrder(couponIofo.getString("dc_orderid"));
            setBikeType(couponIofo.getString("dctype"));
            setCreateTimeNum(couponIofo.getString("createtimenum"));
            setCurFee(couponIofo.getString("curfee"));
            setIsStartfee(couponIofo.getString("isstartfee"));
            setLockPWD(couponIofo.getString("lockpass"));
            setLockType(couponIofo.getString("locktype"));
            setLocknum(couponIofo.getString("locknum"));

        } catch (JSONException e) {
            // A failure is only printed, so the caller cannot tell a rejected object from a
            // successful parse.
            e.printStackTrace();
        }
    }
}
