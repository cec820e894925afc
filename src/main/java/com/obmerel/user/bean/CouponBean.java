/*
 * Holds one coupon parsed from a JSON object. The two money amounts are kept as doubles, while the
 * used order id and expiry flag stay strings and are parsed to int only when read. Amount setters
 * route through Utils number formatting before storing, and analysisJsonOB sets fields one at a
 * time in a fixed order.
 */
package com.obmerel.user.bean;

import com.obmerel.user.util.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponBean implements Serializable{

    protected String mCouponId;
    protected double  mCouponMoney;
    protected double  mMinPrice;
    protected String mOutTime;
    protected String mUsedOrderId;
    protected String mWorkitemstr;
    protected String mIsOutTime;

    public String getmCouponId() {
        return mCouponId;
    }
    public void setmCouponId(String mCouponId) {
        this.mCouponId = mCouponId;
    }
    public double getmCouponMoney() {
        return mCouponMoney;
    }
    public String getmCouponMoneyString(){
        return Double.toString(mCouponMoney);
    }
    /**
     * Formats the double with Utils.getNumStyle and hands the text to the string setter. Both
     * amount setters therefore store a value that passed through Utils.getNumStyleIsString and
     * Double.valueOf, which throws NumberFormatException if that text does not parse.
     */
    public void setmCouponMoney(double mCouponMoney) {
        setmCouponMoneyString(Utils.getNumStyle(mCouponMoney));
    }
    public void setmCouponMoneyString(String mCouponMoney) {
        this.mCouponMoney = Double.valueOf(Utils.getNumStyleIsString(mCouponMoney)) ;
    }
    public double getmMinPrice() {
        return mMinPrice;
    }
    public String getmMinPriceString(){
        return Double.toString(mMinPrice);
    }
    public void setmMinPrice(double mMinPrice) {
        setmMinPriceString(Utils.getNumStyle(mMinPrice));
    }
    public void setmMinPriceString(String mMinPrice) {
        this.mMinPrice = Double.valueOf(Utils.getNumStyleIsString(mMinPrice));
    }
    public String getmOutTime() {
        return mOutTime;
    }
    public void setmOutTime(String mOutTime) {
        this.mOutTime = mOutTime;
    }
    public String getmUsedOrderId() {
        return mUsedOrderId;
    }
    /**
     * Integer.valueOf throws NumberFormatException when mUsedOrderId is null or not a decimal
     * integer, so call this only after the field is set.
     */
    public int getmUsedOrderIdToInt(){
    	return Integer.valueOf(mUsedOrderId);
    }
    /**
     * Only an id above zero counts as used: "0" gives false, "15" gives true, and negative ids
     * give false.
     */
    public boolean isHadUsed(){
    	return (getmUsedOrderIdToInt()>0);
    }
    public void setmUsedOrderId(String mUsedOrderId) {
        this.mUsedOrderId = mUsedOrderId;
    }
    public String getmWorkitemstr() {
        return mWorkitemstr;
    }
    public void setmWorkitemstr(String mWorkitemstr) {
        this.mWorkitemstr = mWorkitemstr;
    }
    public String getMisOutTime() {
        return mIsOutTime;
    }
    public int getMisOutTimeToInt(){
    	return Integer.valueOf(mIsOutTime);
    }
    public void setmIsOutTime(String mIsOutTime) {
        this.mIsOutTime = mIsOutTime;
    }
    /**
     * Setters run in order, so a missing key throws after earlier fields have already changed,
     * leaving a partly updated coupon. A JSONException is only printed, but a
     * NumberFormatException from the money or minimum-price setter is not caught and reaches the
     * caller.
     */
    public void analysisJsonOB(JSONObject couponIofo) {
        try {
            setmCouponId(couponIofo.getString("id"));
            setmCouponMoneyString(couponIofo.getString("money"));
            setmOutTime(couponIofo.getString("outtime"));
            setmMinPriceString(couponIofo.getString("minprice"));
            setmUsedOrderId(couponIofo.getString("usedorderid"));
            setmWorkitemstr(couponIofo.getString("workitemstr"));
            setmIsOutTime(couponIofo.getString("isouttime"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
