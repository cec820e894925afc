/*
 * Parses an update notice from JSON into version, APK URL, tip message and level. As a side effect
 * it keeps a version stored in shared storage in step with the announced one. When the two differ,
 * the stored tip count is reset to zero.
 */
package com.obmerel.user.bean;

import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提示更新的Bean,
 * 包括apk地址，update提示信息和更新是否强制更新
 * 
 *
 */
public class UpdateMessage {
	private String mApkUrl;
	private String mMessage;
	private String mLevel;
	private String mVersion;
	
	public String getmVersion() {
		return mVersion;
	}

	public void setmVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public String getmApkUrl() {
		return mApkUrl;
	}

	public void setmApkUrl(String mApkUrl) {
		this.mApkUrl = mApkUrl;
	}

	public String getmMessage() {
		return mMessage;
	}

	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public String getmLevel() {
		return mLevel;
	}
	
	public int getmLevelint(){
		// Throws NumberFormatException if mLevel is null or is not a decimal integer string.
		return Integer.valueOf(mLevel);
	}
	public void setmLevel(String mLevel) {
		this.mLevel = mLevel;
	}
	
	public static UpdateMessage getInstance(JSONObject jsonObj) {
		UpdateMessage message=new UpdateMessage();
		try {
			message.setmVersion(jsonObj.getString(FinalNameString.NEWVER_KEY));
			message.setmApkUrl(jsonObj.getString(FinalNameString.APKURL_KEY));
			message.setmMessage(jsonObj.getString(FinalNameString.UPTIP_KEY));
			message.setmLevel(jsonObj.getString(FinalNameString.UPFLAG_KEY));
			// Reached only after all four keys parsed; an earlier JSONException skips the
			// stored-version update entirely.
			String prenewver = Utils.getShareString(FinalNameString.NEWVER_KEY);
			// True on first sight (nothing stored) or on a version change. The same version twice
			// keeps the counter: stored "2.1" and received "2.1" leave it untouched.
			if(prenewver==null||(prenewver!=null&&!prenewver.equals(message.getmVersion()))){
				Utils.putShareString(FinalNameString.NEWVER_KEY, message.getmVersion());
				Utils.putShareLong(FinalNameString.USER_UPTIPCOUNT_KEY, 0L);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

}
