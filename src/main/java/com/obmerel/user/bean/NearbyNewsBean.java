/*
 * Builds a NearbyNewsBean from one JSON object and sorts lists of them by distance, then id. Title
 * and content text pass through Utils.decStrToStrNopad before being stored. Distance is not read
 * from JSON: setdistance must be called on each item before sortbydistanceandid. Otherwise every
 * item keeps distance 0, and the list is ordered by newsid alone.
 */
package com.obmerel.user.bean;

import com.obmerel.user.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class NearbyNewsBean {
	private String mTitle = "";
	private String mPicUrl = "";
	private String mTime = "";
	private String mContent = "";
    protected String uuid = "";
    protected String u_head = "";
    protected String u_nickname = "";
    protected String u_sex = "";
    protected String addr = "";
    /**
     * These counts and the id are parsed from JSON strings; newsid comes from the "id" key.
     */
    public int zannum = 0;
    public int estnum = 0;
    public int newsid = 0;
    public double lon = 0;
    public double lat = 0;
    public int distance = 0;
    
    /**
     * Takes the value Utils.getcomputeDistance returns for the given point and this item's lon and
     * lat, divides it by 10 and truncates it through the int cast: 1234.9 gives 123. It reads
     * this.lon and this.lat, so call it after getDataFormJson has filled them.
     */
    public void setdistance(double sellon,double sellat){
    	distance = (int) (Utils.getcomputeDistance(sellon, sellat, this.lon,this.lat)/(10.0));
    }

	/**
	 * Returns null instead of throwing when any call inside the try fails. Causes include a
	 * missing key, a non-numeric zannum, estnum, id, lon or lat, or an exception from Utils.
	 * Callers must null-check the result.
	 */
	public static NearbyNewsBean getDataFormJson(JSONObject object) {
		NearbyNewsBean meitu = null;
		// 16-byte key, NUL-terminated
	   	byte[] pakkey = new byte[50];
	   	pakkey[0] = 48;pakkey[1] = 48;pakkey[2] = 48;pakkey[3] = 48;pakkey[4] = 48;
	   	pakkey[5] = 48;pakkey[6] = 48;pakkey[7] = 48;pakkey[8] = 48;pakkey[9] = 48;
	   	pakkey[10] = 48;pakkey[11] = 48;pakkey[12] = 48;pakkey[13] = 48;pakkey[14] = 48;
	   	pakkey[15] = 48;pakkey[16] = 0;
		// strpak is built outside the try from the first 16 bytes of pakkey. It is used with the
		// same fixed string for both title and content.
		String strpak =  Utils.utfToString(pakkey,16);		
		try {
			meitu = new NearbyNewsBean();
			meitu.setmTime(object.getString("time"));
			String titlecont = object.getString("title");
			// The title is processed only when the raw text is non-empty and stored only when the
			// result is non-empty; otherwise mTitle keeps its empty default. Content below follows
			// the same rule.
			if(titlecont.length()>0){
				titlecont = Utils.decStrToStrNopad(titlecont,strpak,"gt6vUXbxrC6D4z8h");
				if(titlecont.length()>0){
				   meitu.setmTitle(titlecont);
				}					
			}
			String cont = object.getString("content_text");
			if(cont.length()>0){
				cont = Utils.decStrToStrNopad(cont,strpak,"gt6vUXbxrC6D4z8h");
				if(cont.length()>0){
				   meitu.setmContent(cont);
				}					
			}
	        meitu.setAddr(object.getString("addr"));
	        meitu.setUuid(object.getString("uuid"));
	        meitu.setU_head(object.getString("u_head"));
	        meitu.setU_nickname(object.getString("u_nickname"));
	        meitu.setU_sex(object.getString("u_sex"));
	        meitu.zannum = Integer.valueOf(object.getString("zannum"));
	        meitu.estnum = Integer.valueOf(object.getString("estnum"));
	        meitu.newsid = Integer.valueOf(object.getString("id"));
	        meitu.lon = Double.valueOf(object.getString("lon"));
	        meitu.lat = Double.valueOf(object.getString("lat"));
			meitu.setmPicUrl(object.getString("picurl"));
			
		} catch (Exception e) {
			meitu = null;
		}
		return meitu;
	}

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTime) {
		this.mTitle = mTime;
	}

	public String getmPicUrl() {
		return mPicUrl;
	}

	public void setmPicUrl(String mPicUrl) {
		this.mPicUrl = mPicUrl;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getU_sex() {
        return u_sex;
    }

    public void setU_sex(String u_sex) {
        this.u_sex = u_sex;
    }
    //按距离远近从小到大排序，距离相同按id从小到大
    public static void sortbydistanceandid(List<NearbyNewsBean> anewsarr){
    	// Orders by distance ascending, then newsid ascending, and returns 0 only when both match.
    	// For example, (distance 5, id 9) sorts before (5, 12), which sorts before (7, 1).
    	class SortNews implements Comparator {
    		public int compare(Object object1, Object object2) {
    			int iret = -1;
    			NearbyNewsBean s1 = (NearbyNewsBean) object1;
    			NearbyNewsBean s2 = (NearbyNewsBean) object2;
    			if(s1.distance<s2.distance){
    				iret = -1;
    			}else if(s1.distance>s2.distance){
    				iret = 1;
    			}else{
    				if(s1.newsid<s2.newsid){
    					iret = -1;
    				}else if(s1.newsid>s2.newsid){
    					iret = 1;
    				}else{
    					iret = 0;
    				}
    			}
    			return iret;
    		}
    	}
    	// Sorts the caller's list in place; Collections.sort is stable, so items equal in both
    	// distance and newsid keep their input order.
    	Collections.sort(anewsarr, new SortNews());
    }
}
