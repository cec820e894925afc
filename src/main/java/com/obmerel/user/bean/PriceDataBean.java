/*
 * Keeps a quote for each work type as three lists that share one index: work names, work IDs and a
 * list of PriceItem for each. initData or parsePriceNetData fill the names and IDs and parse the
 * JSON string into items per ID. getPriceJsonStr rebuilds that string from the lists and caches
 * it. getPriceItemListByWorkID returns the live item list, so edits to it change the bean and
 * appear in the next rebuilt string.
 */
package com.obmerel.user.bean;

import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 工种的报价信息bean 包含报价的json数据 ，对应workbean结构的类
 * 
 * 
 */
public class PriceDataBean implements Serializable {
	private List<String> mWorkNameList = new ArrayList<String>();
	private List<String> mWorkIDList = new ArrayList<String>();
	/**
	 * Element i belongs with element i of mWorkNameList and mWorkIDList. initChildList makes one
	 * empty list per name.
	 */
	private List<LinkedList<PriceItem>> mPriceItemListList = new ArrayList<LinkedList<PriceItem>>();// 一个工种的报价细分item

	/**
	 * getmPriceJsonStr returns this as stored, while getPriceJsonStr overwrites it with a fresh
	 * build.
	 */
	private String mPriceJsonStr;// 报价数据的json格式
	private int mPriceLevel = 0; // 报价等级
	private int mPriceCheck;//是否已经被审核

	public String getmPriceJsonStr() {
		return mPriceJsonStr;
	}

	public void setmPriceJsonStr(String mPriceJsonStr) {
		this.mPriceJsonStr = mPriceJsonStr;
	}

	public List<LinkedList<PriceItem>> getmPriceItemListList() {
		return mPriceItemListList;
	}

	public List<String> getmWorkNameList() {
		return mWorkNameList;
	}

	public List<String> getmWorkIDList() {
		return mWorkIDList;
	}

	/**
	 * Replaces the reference only. The caller must supply one list per name, in the same order.
	 */
	public void setmPriceItemListList(List<LinkedList<PriceItem>> mChildLists) {
		this.mPriceItemListList = mChildLists;
	}

	public int getmPriceLevel() {
		return mPriceLevel;
	}

	public void setmPriceLevel(int mPriceLevel) {
		this.mPriceLevel = mPriceLevel;
	}
	
	

	public int getmPriceCheck() {
		return mPriceCheck;
	}

	public void setmPriceCheck(int mPriceCheck) {
		this.mPriceCheck = mPriceCheck;
	}


	public void initData(String pricelevel, String pricecheck,
			String jsonstr, WorkBean workbean) {

		initData(pricelevel, pricecheck,jsonstr, workbean.getmProfessions(),
				workbean.getmUnProfessions(), workbean.getmProfessionIDs(),
				workbean.getmUnProfessionIDs());

	}

	public void initData(String pricelevel, String pricecheck,
			String priceJsonStr, String proStr, String unproStr,
			String proIDStr, String unproIDStr) {
		// Both level and check must be integer strings, since Integer.valueOf throws on anything
		// else.
		mPriceLevel = Integer.valueOf(pricelevel);
		mPriceCheck=Integer.valueOf(pricecheck);
		mPriceJsonStr = priceJsonStr;
		mWorkNameList.clear();
		String pro = proStr;
		// Names and IDs are split on single spaces and paired by position. A name with no ID at
		// its position is dropped, and an empty piece from a double space is skipped together with
		// its ID. For example, "A  B" with "1 2 3" gives names A and B with IDs 1 and 3.
		String[] pros = pro.split(" ");
		mWorkIDList.clear();
		String proid = proIDStr;
		String[] proids = proid.split(" ");
		for (int i = 0; i < pros.length; i++) {
			if (i < proids.length) {
				if (!Utils.isEmpty(pros[i])) {
					mWorkNameList.add(pros[i]);
					mWorkIDList.add(proids[i]);
				}
			}
		}
		
		// These entries are appended after the first group, so the indexes run across both groups.
		String unpro = unproStr;
		String[] unpros = unpro.split(" ");
		String unproid = unproIDStr;
		String[] unproids = unproid.split(" ");
		for (int i = 0; i < unpros.length; i++) {
			if (i < unproids.length) {
				if (!Utils.isEmpty(unpros[i])) {
					mWorkNameList.add(unpros[i]);
					mWorkIDList.add(unproids[i]);
				}
			}
		}
		parsePriceJsonStr(mPriceJsonStr);

	}

	/**
	 * 根据workid获得对应的报价的list集合
	 * 
	 * @param workid
	 * @return
	 */
	public LinkedList<PriceItem> getPriceItemListByWorkID(String workid) {

		// IDs are compared as numbers, so a stored "07" matches "7". The first matching index
		// wins.
		int workID = Integer.valueOf(workid);
		for (int i = 0; i < mWorkIDList.size(); i++) {
			int mworkid = Integer.valueOf(mWorkIDList.get(i));
			if (workID == mworkid) {

				return mPriceItemListList.get(i);
			}
		}

		return null;
	}

	private void initChildList() {
		mPriceItemListList.clear();
		for (int i = 0; i < mWorkNameList.size(); i++) {
			LinkedList<PriceItem> linke = new LinkedList<PriceItem>();
			mPriceItemListList.add(linke);
		}
	}

	private void parsePriceJsonStr(String pricedata) {
		try {

			// The item lists are rebuilt first, so an empty string leaves one empty list per work
			// type.
			initChildList();
			// Expects an array of objects with name, workid and an item array whose objects hold
			// WorkItem, WorkUnits and Pric.
			if (pricedata.length() > 0) {
				JSONArray workarr = new JSONArray(pricedata);
				for (int j = 0; j < workarr.length(); j++) {
					JSONObject workprice = (JSONObject) workarr.get(j);
					String workname = workprice.getString("name");
					String s = workprice.getString("workid");
					if(!Utils.isEmpty(s)&&!Utils.isEmpty(workname)){
					int workID = Integer.valueOf(workprice.getString("workid"));
					JSONArray workpriceitem = (JSONArray) workprice
							.get("item");
					// Items go to the first index with the same ID. A work entry whose ID is not
					// in the list is ignored, and two entries with one ID both add to the same
					// list.
					for (int i = 0; i < mWorkIDList.size(); i++) {
						int mworkid = Integer.valueOf(mWorkIDList.get(i));
						if (mworkid == workID) {
							for (int k = 0; k < workpriceitem.length(); k++) {
								JSONObject itemob = (JSONObject) workpriceitem
										.get(k);
								PriceItem priceitem = new PriceItem();
								priceitem.setmWorkItemName(itemob
										.getString("WorkItem"));
								priceitem.setmWorkUnits(itemob
										.getString("WorkUnits"));
								priceitem.setmPric(itemob.getDouble("Pric"));
								mPriceItemListList.get(i).add(priceitem);
							}
							break;
						}
					}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void parsePriceNetData(String netdata) {
		String pricedata="";
		if (netdata != null) {
			try {
			JSONArray jsonArray = new JSONArray(netdata);
			ILog.e("getPrice", netdata);
			// An empty array, like a null argument, changes nothing.
			if(jsonArray.length() > 0){
				JSONObject priceob = jsonArray.getJSONObject(0);
			
						// Level and check are written before pricedata is read, so a missing
						// pricedata key can still leave them changed.
						mPriceLevel = priceob.getInt("pricelevel");
						mPriceCheck=priceob.getInt("pricecheck");
				pricedata = priceob.getString("pricedata");
			}else{
				return ;
			}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			// After a JSON error the stored string and the old item lists stay in place.
			setPriceJsonStr(pricedata);
		}
	}

	
	public String getPriceJsonStr() {
		try {
			JSONArray root = new JSONArray();
			// Entries with an empty name or ID are skipped. The Num workload is not written; only
			// the fields that parsePriceJsonStr reads back are.
			for (int i = 0; i < mWorkNameList.size(); i++) {
				if(Utils.isEmpty(mWorkNameList.get(i)))
					continue;
				if(Utils.isEmpty(mWorkIDList.get(i)))
					continue;
				JSONObject workprice = new JSONObject();
				workprice.put("name", mWorkNameList.get(i));
				workprice.put("workid", mWorkIDList.get(i));
				JSONArray array = new JSONArray();
				// Needs an item list at every name index. If one is missing, the exception is
				// caught, "" is returned and the cached string keeps its old value.
				int count = mPriceItemListList.get(i).size();
				for (int j = 0; j < count; j++) {
					JSONObject item = new JSONObject();
					item.put("WorkItem", mPriceItemListList.get(i).get(j)
							.getmWorkItemName());
					item.put("WorkUnits", mPriceItemListList.get(i).get(j)
							.getmWorkUnits());
					item.put("Pric", mPriceItemListList.get(i).get(j).getmPric());
					array.put(item);
				}
				workprice.put("item", array);
				root.put(workprice);
			}
			mPriceJsonStr = root.toString();
			return mPriceJsonStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Stores the string and rebuilds the item lists from it, so the lists match the stored string.
	 */
	private void setPriceJsonStr(String jsonstr) {
		mPriceJsonStr = jsonstr;
		parsePriceJsonStr(jsonstr);
	}

}
