/*
 * Holds a recommended work type read from a JSON object, with its price and link text, and maps
 * its icon key to a drawable for a scrolling title.
 */
package com.obmerel.user.bean;

import com.obmerel.user.R;
import com.obmerel.user.view.uilts.CircleImageView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecomWork implements Serializable {
	/**
	 * url and price start as "", while id, name and itemicon start as null until set.
	 */
	private String url="",id,name,itemicon ;
	private String price="";
	 
	
	 
	

	
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getUrl() {
		return url;
	}

	 
	/**
	 * Public and never assigned in this class.
	 */
	public WorkBean wbean=null;

	public  CircleImageView iconview=null;
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 获取id
	 * 
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置id
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 获取工种名称
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置工种名称
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getItemIcon() {
		return itemicon;
	}

	public void setItemIcon(String item) {
		 itemicon = item;
	}

	public void analysisJsonRE(JSONObject jsonObject) {
		try {
			// Reads the short keys id, na, pi, price and ur in this order. A missing key stops the
			// method, leaving the fields before it updated and the rest unchanged.
			setId(jsonObject.get("id").toString());
			setName(jsonObject.get("na").toString());
			setItemIcon(jsonObject.get("pi").toString());
			setPrice(jsonObject.get("price").toString());
			setUrl(jsonObject.get("ur").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getScrollTitleIcon()
	{
		// Keys that match none of the branches fall back to recomwash. The comparison is exact and
		// case-sensitive.
		int i=R.drawable.recomwash;
		
		if(itemicon.equals("recomcar")){
			i=R.drawable.recomcar;
		}else if(itemicon.equals("recomchat")){
			i=R.drawable.recomchat;
		}else if(itemicon.equals("recomcomputer")){
			i=R.drawable.recomcomputer;
		}else if(itemicon.equals("recommotor")){
			i=R.drawable.recommotor;
		}else if(itemicon.equals("recommove")){
			i=R.drawable.recommove;
		}else if(itemicon.equals("recomwash")){
			i=R.drawable.recomwash;
		}else if(itemicon.equals("clean")){
			i=R.drawable.clean;
		}
		return i;
	}
	 
}
