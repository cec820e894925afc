/*
 * Holds one person's position, level, comment count and image number, and turns lists of these
 * beans into a lookup result and a compact JSON summary. The static helpers findbyid and
 * createJson only read the caller's list.
 */
package com.obmerel.user.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户属性bean
 * 
 */
public class PersonBean implements Serializable {
	public int getImagePath() {
		return imagePath;
	}
	/**
	 * Gives the image number as a decimal string, so the default 0 becomes "0".
	 */
	public String getImagePathToString() {
		return String.valueOf(imagePath);
	}
	public void setImagePath(int imagePath) {
		this.imagePath = imagePath;
	}
	private int imagePath = 0;// 图片路径
	private int personUid;//用户id
	private double lon;//经度
	private double lat;//纬度
	private int level;//等级
	private int comm;//评论
	
	public int getPersonUid() {
		return personUid;
	}
	public void setPersonUid(int uid) {
		this.personUid = uid;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getComm() {
		return comm;
	}
	public void setComm(int comm) {
		this.comm = comm;
	}

	
	/**
	 * 在列表中查找对应id的PersonBean
	 * @param beans
	 * @param woid
	 * @return
	 */
	public static PersonBean findbyid(List<PersonBean> beans,int woid){
		// Stays null when no element matches. A null list also ends here, because the exception
		// the loop throws is caught and printed.
		PersonBean resbean=null;
		try {
			// Linear scan that stops at the first match, so with duplicate ids the later beans are
			// never returned.
			for(PersonBean tempw:beans){
					if(tempw.getPersonUid()==woid){
						resbean=tempw;
						break;
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			}
		
		return resbean;
	}
	/**
	 * 使用 json data format:
	 * {"num":2,"uid":[1,2]}
	 * @param beans
	 * @return
	 */
	public static String createJson(List<PersonBean> beans){
		 JSONObject jsonObject=new JSONObject();
		 try {
			// num is the list size, so duplicates are counted. An empty list gives num 0 and an
			// empty uid array.
			jsonObject.put("num",beans.size());
			JSONArray jsonArray=new JSONArray();
			for (PersonBean w : beans) {
				jsonArray.put(w.getPersonUid());
			 }
			jsonObject.put("uid",jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	@Override
	public String toString()
	{
		// Labels personUid as workID and leaves out imagePath.
		return "PersonBean [workID=" + personUid + ", lon=" + lon + ", lat="
				+ lat + ", level=" + level + ", comm=" + comm + "]";

	}
}
