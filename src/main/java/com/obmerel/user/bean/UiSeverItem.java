/*
 * Holds one home-screen service entry built from a JSON object: a title, an icon key, and two
 * parallel string lists read from the "item" and "itempi" arrays. getInstacne fills every field
 * except mIconpi. getIconDrawalbeId later turns the stored icon key into a drawable resource id.
 * Parsing and icon lookup share only mIconname, so an entry whose parse failed still shows the
 * fallback icon.
 */
package com.obmerel.user.bean;

import com.obmerel.user.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页服务项目
 * 
 *
 */
public class UiSeverItem {
	private String mIconname="";
	private String mTitle="";
	/**
	 * Kept index-aligned with mItem by getInstacne: entry i here belongs to entry i of mItem.
	 */
	private List<String>itempi=new ArrayList<String>(); 
	private String mIconpi="";
	public String getmIconpi() {
		return mIconpi;
	}

	public void setmIconpi(String mIconpi) {
		this.mIconpi = mIconpi;
	}

	public List<String> getItempi() {
		return itempi;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes the caller makes show
	 * through getItempi.
	 */
	public void setItempi(List<String> itempi) {
		this.itempi = itempi;
	}

	private List<String>mItem=new ArrayList<String>(); 

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmIconname() {
		return mIconname;
	}

	public void setmIconname(String mIconname) {
		this.mIconname = mIconname;
	}

	public List<String> getmItem() {
		return mItem;
	}

	public void setmItem(List<String> mItem) {
		this.mItem = mItem;
	}

	/**
	 * The loop is bounded by the "item" array, so extra "itempi" entries are dropped, and a
	 * shorter "itempi" array throws at its first missing index. Any JSONException keeps only the
	 * fields set so far. For example, a missing "itempi" keeps the title, but both lists stay
	 * empty and the icon key stays "", because the icon is read last.
	 */
	public static UiSeverItem getInstacne(JSONObject jsonObject) {
		UiSeverItem item=new UiSeverItem();
		try {
			item.setmTitle(jsonObject.getString("title"));
			JSONArray jsonitem=jsonObject.getJSONArray("item");
			JSONArray jsonitempi=jsonObject.getJSONArray("itempi");
			List<String>mItem=new ArrayList<String>();
			List<String>mItempi=new ArrayList<String>();
			for(int i=0;i<jsonitem.length();i++){
				mItem.add(jsonitem.getString(i));
				mItempi.add(jsonitempi.getString(i));
			}
			item.setmItem(mItem);
			item.setItempi(mItempi);
			item.setmIconname(jsonObject.getString("icon"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return item;
	}
	/**
	 * Keys with no match, including the empty default, fall back to appliance; e.g. "recomwash"
	 * gives R.drawable.recomwash and "xyz" gives R.drawable.appliance.
	 */
	public int getIconDrawalbeId(){
		int icon =R.drawable.appliance;
		//家电
		if(mIconname.equals("appliance")){
			icon=R.drawable.appliance;
		}else if(mIconname.equals("baojie")){
			icon=R.drawable.baojie;
		}else if(mIconname.equals("brush_tool")){
			icon=R.drawable.brush_tool;
		}else if(mIconname.equals("car")){
			icon=R.drawable.car;
		}else if(mIconname.equals("company")){
			icon=R.drawable.company;
		}else if(mIconname.equals("dian")){
			icon=R.drawable.dian;
		}else if(mIconname.equals("kitchen")){
			icon=R.drawable.kitchen;
		}else if(mIconname.equals("doors")){
			icon=R.drawable.doors;
		}else if(mIconname.equals("water_pipe")){
			icon=R.drawable.water_pipe;
		}else if(mIconname.equals("water_faucet")){
			icon=R.drawable.water_faucet;
		}else if(mIconname.equals("hot")){
			icon=R.drawable.hot;
		}else if(mIconname.equals("dayinji")){
			icon=R.drawable.dayinji;
		}else if(mIconname.equals("recomcar")){
			icon=R.drawable.recomcar;
		}else if(mIconname.equals("recomchat")){
			icon=R.drawable.recomchat;
		}else if(mIconname.equals("recomcomputer")){
			icon=R.drawable.recomcomputer;
		}else if(mIconname.equals("recommotor")){
			icon=R.drawable.recommotor;
		}else if(mIconname.equals("recommove")){
			icon=R.drawable.recommove;
		}else if(mIconname.equals("recomwash")){
			icon=R.drawable.recomwash;
		}else if(mIconname.equals("clean")){
			icon=R.drawable.clean;
		}
		return icon;
	}
}
