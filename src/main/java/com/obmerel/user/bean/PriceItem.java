/*
 * Represents one priced line of a work-type quote: item name, unit, unit price, and a workload
 * kept as a string. The static helpers work on a LinkedList of these items. They total price times
 * workload, find a repeated name, merge a repeated line into its workload, and convert the list to
 * and from a JSON array. Unlike the quote JSON in PriceDataBean, this array carries Num.
 */
package com.obmerel.user.bean;

import com.obmerel.user.util.Utils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：报价项目
 * 
 * 作 用：工种的 某项报价
 */
public class PriceItem implements Serializable {
	private String mWorkItemName;//报价项目名称
	private String mWorkUnits;//项目的单位
	private double mPric=0.0;//价格
	/**
	 * Numeric text that countAllPriceDetailItemTotalInt and toShow parse with Double.valueOf.
	 */
	private String mNum="0";//工作量

	
	public String getmNum() {
		return mNum;
	}

	public void setmNum(String mNum) {
		this.mNum = mNum;
	}
	public void setmNumString(double d) {
		// No grouping and up to eleven fraction digits, with trailing zeros dropped, so 3.0
		// becomes "3" and 2.50 becomes "2.5".
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
		mNum = decimalFormat.format(d);
	}
	
	public String getmWorkItemName() {
		return mWorkItemName;
	}

	public void setmWorkItemName(String mWorkItem) {
		
		String dest = Utils.replaceBlank(mWorkItem);
		  
		  // A name that is empty after Utils.replaceBlank is ignored and the previous name stays.
		  // Otherwise the argument is stored as given, not the replaced text.
		  if(dest.length()>0)
			  this.mWorkItemName = mWorkItem;
	}

	public String getmWorkUnits() {
		return mWorkUnits;
	}

	public void setmWorkUnits(String mWorkUnits) {
		this.mWorkUnits = mWorkUnits;
	}

	public double getmPric() {
		return mPric;
	}

	public void setmPric(double mPric) {
		// The value is normalized through Utils.getNumStyle before it is stored.
		setmPric(Utils.getNumStyle(mPric));
		}

	public void setmPric(String mPric) {
		try {
			this.mPric = Double
				.parseDouble(Utils.getNumStyleIsString(mPric));
		} catch (Exception e) {
			// Any failure, including text that is not a number, stores 0.0.
			this.mPric =0.0;
		}
	}
	
	public String getPricItem(){
		return new StringBuilder().append(mWorkItemName).append("-")
				.append(mWorkUnits).append("-").append(mPric).toString();
	}
	public String toShow(){
		// The total part is appended only when the workload is above zero.
		return new StringBuilder()
		.append(getmWorkItemName()).append("( ")
				.append(getmPric()).append("元/")
				.append(getmWorkUnits()).append(")  ")
				.append(Double.valueOf(getmNum()) > 0 ? "共"
						+ getmNum() + getmWorkUnits() : "").toString();
	}
	/**
	 * 计算出报价 的所有item的总价格
	 * @param mPriceDetailList
	 * @return
	 */
	public static int countAllPriceDetailItemTotalInt( LinkedList<PriceItem> mPriceDetailList){
		double total=0;
		for(int i=0;i<mPriceDetailList.size();i++ ){
			double getmPric = mPriceDetailList.get(i).getmPric()	;
			// The fraction is cut off only at the end, e.g. 2.5×1 plus 2.5×1
			// gives 5.
			total=getmPric*Double.valueOf(mPriceDetailList.get(i).getmNum())+total;
		}
		return (int)total;
	}
	/**
	 * 检查名称相同的项目真
	 * @return
	 */
	public static boolean checkRepeatPriceItemName( LinkedList<PriceItem> mPriceDetailList,String pricename){
		if(pricename.length()==0)
			return false;
		for(int i=0;i<mPriceDetailList.size() ;i++){
			if(mPriceDetailList.get(i).getmWorkItemName().equals(pricename)){
				return true;
			}
		}
		return false;
	}
	
	public static boolean addNumToRepeatPriceDetailItem( LinkedList<PriceItem> mPriceDetailList,String pricename,double price,String priceunit,double num){
		if(pricename.length()==0)
			return false;
		for(int i=0;i<mPriceDetailList.size() ;i++){
			if(mPriceDetailList.get(i).getmWorkItemName().equals(pricename)){
				// The price must match exactly as a double, and the unit must be equal. A line
				// with the same name but another price or unit is passed over, and the search goes
				// on.
				if(mPriceDetailList.get(i).getmPric()==price&&mPriceDetailList.get(i).getmWorkUnits().equals(priceunit)){
				double oldNum;
				try {
					oldNum = Double.valueOf(mPriceDetailList.get(i).getmNum());
				} catch (Exception e) {
					oldNum = 0.0;
				}
				// Adds to the workload, so "2" plus 1.5 becomes "3.5". A workload that does not
				// parse counts as 0.
				mPriceDetailList.get(i).setmNumString(oldNum + num);
				return true;
				}
			}
		}
		return false;
	}
	/**
	 * 吧所有item 的详细信息生成一个json
	 * @param mPriceDetailList
	 * @return
	 */
   public static String  getAllPriceDetailItemJsonStr(LinkedList<PriceItem> mPriceDetailList){
	   try {
	   	JSONArray array = new JSONArray();
			for (int j = 0; j < mPriceDetailList.size(); j++) {
				JSONObject item = new JSONObject();
				item.put("WorkItem", mPriceDetailList.get(j)
						.getmWorkItemName());
				item.put("WorkUnits", mPriceDetailList.get(j)
						.getmWorkUnits());
				item.put("Pric", mPriceDetailList.get(j).getmPric());
				item.put("Num", mPriceDetailList.get(j).getmNum());
				array.put(item);
				
			}
		return array.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	return "";
   }
   /**
    * 将输入的json 详细报价数据item传会到详细报价list中
    * @param detaillist
    * @param mPriceDetailJsonStr
    */
	public static boolean parseAllPriceItemJsonStr(LinkedList<PriceItem> detaillist,String mPriceDetailJsonStr) {   
		try {

			// An empty string returns false and leaves the list as it was. Otherwise the list is
			// cleared first, so a JSON error partway leaves only the items read so far.
			if (mPriceDetailJsonStr.length() > 0) {
				detaillist.clear();
				JSONArray pricedetailitemarr = new JSONArray(mPriceDetailJsonStr);
				for (int k = 0; k < pricedetailitemarr.length(); k++) {
					JSONObject itemob = (JSONObject) pricedetailitemarr.get(k);
					PriceItem priceitem = new PriceItem();
					priceitem.setmWorkItemName(itemob.getString("WorkItem"));
					priceitem.setmWorkUnits(itemob.getString("WorkUnits"));
					priceitem.setmPric(itemob.getDouble("Pric"));
					// getAllPriceDetailItemJsonStr writes Num as a string, and org.json's
					// getDouble also reads numeric strings, so the two methods round-trip.
					priceitem.setmNumString(itemob.getDouble("Num"));
					detaillist.add(priceitem);
				}
				return true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
