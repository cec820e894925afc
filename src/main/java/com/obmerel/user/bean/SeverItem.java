/*
 * Describes one service type from JSON: its ID, price string, priced item strings and search
 * words. It also scores how well a search key matches it.
 */
package com.obmerel.user.bean;

import com.obmerel.user.util.FinalNameString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeverItem {
	// {"WorkId":"802","WorkPrice":"65","WorkItem":["玻璃换弹簧%W%63%seg","玻璃打蜡上光抛光%W%35%seg","AAA%W%999%seg"],"WorkSearch":["玻璃","打蜡","清洗"]}
	private String mWorkId;
	private String mPricestr;
	private List<String> mWorkItem;
	private List<String> mWorkSearch;

	public String getmPricestr() {
		return mPricestr;
	}

	public void setmPricestr(String mPricestr) {
		this.mPricestr = mPricestr;
	}

	public String getmWorkId() {
		return mWorkId;
	}

	public void setmWorkId(String mWorkId) {
		this.mWorkId = mWorkId;
	}

	public List<String> getmWorkItem() {
		return mWorkItem;
	}

	public void setmWorkItem(List<String> mWorkItem) {
		this.mWorkItem = mWorkItem;
	}

	public List<String> getmWorkSearch() {
		return mWorkSearch;
	}

	public void setmWorkSearch(List<String> mWorkSearch) {
		this.mWorkSearch = mWorkSearch;
	}

	public static SeverItem json2Object(JSONObject object) {
		// On a JSONException the partly filled item is still returned, and any list not yet set
		// stays null.
		SeverItem item = new SeverItem();
		try {
			item.setmWorkId(object.getString(FinalNameString.SEVER_WORK_ID));
			item.setmPricestr(object
					.getString(FinalNameString.SEVER_WORK_PRICE));
			List<String> workItem = new ArrayList<String>();
			JSONArray arrayItem = object
					.getJSONArray(FinalNameString.SEVER_WORK_ITEM);
			for (int i = 0; i < arrayItem.length(); i++) {
				workItem.add(arrayItem.getString(i));
			}
			item.setmWorkItem(workItem);
			List<String> workSearch = new ArrayList<String>();
			JSONArray arraySearch = object
					.getJSONArray(FinalNameString.SEVER_WORK_SEARCH);
			for (int i = 0; i < arraySearch.length(); i++) {
				workSearch.add(arraySearch.getString(i));
			}
			item.setmWorkSearch(workSearch);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	/**
	 * 获取匹配度
	 * @param key
	 * @return
	 */
	public int getItemObjectMatchV(String key) {
		for(String itemname:mWorkItem)
		{//价格项目命中
			// An empty key is contained in every string, so it scores 7 as soon as there is one
			// item.
			if(itemname.contains(key)){
				return 7;
			}
		}
		// 按第一个命中的搜索词计算匹配度
		for (String itemsearch : mWorkSearch) {
			int pos=0;
			// A word containing the key scores 6. Otherwise the word's position inside the key
			// sets the score, from 5 at position 0 down to 1 beyond position 3. For example, the
			// word "wax" sits at position 4 in the key "car wax" and scores 1.
			if (itemsearch.contains(key)) {
				return 6;
			}else{
				// indexOf gives -1 when the word is absent from the key, which matches no branch,
				// so the loop moves on to the next word.
				pos=key.indexOf(itemsearch);
				if( pos==0){
					return 5;
				}else if (pos==1) {
					return 4;
				}else if (pos==2) {
					return 3;
				}else if (pos==3) {
					return 2;
				}else if(pos>3){
					return 1;
				}
			}
		}
		// Zero means no item and no search word matched.
		return 0;
	}
}
