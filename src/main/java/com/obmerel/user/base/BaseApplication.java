/*
 * Process-wide setup plus a registry of live BaseActivity screens. onCreate installs the crash
 * handler, gives Utils the context, reads the "TencentMapSDK" meta-data value into the AppInfo
 * singleton and registers the WeChat API. Screens join through addActivity and leave through
 * outActivity, and exit finishes each screen in the registry. share2weixin sends a web-page share
 * through the registered WeChat API.
 */
package com.obmerel.user.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.obmerel.user.crashException.CrashHandler;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {

    /**
     * Static and kept in insertion order, so the last entry is the most recently created screen;
     * finish in BaseActivity does not remove an entry, only outActivity does.
     */
    private static List<BaseActivity> mManagerActivity = new LinkedList<BaseActivity>();// 容器，管理退出activity
    public IWXAPI mWxAPI;
    public com.obmerel.user.base.BaseApplication.AppInfo appInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        initCrash();
        Utils.setContext(this);
        Utils.getAppMetaData(this,
                "UMENG_CHANNEL");
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // Once we have the ApplicationInfo, we can grab the Bundle that is
            // found within the metaData field.
            Bundle bundle = info.metaData;
            String gpsidkey = bundle.getString("TencentMapSDK");

            appInfo = AppInfo.getAppInfo(gpsidkey);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be found, the error is only logged and appInfo stays
            // null.
            e.printStackTrace();
        }


        mWxAPI = WXAPIFactory.createWXAPI(this, FinalNameString.WX_PAY_ID, false);
        mWxAPI.registerApp(FinalNameString.WX_PAY_ID);
    }

    private void initCrash() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }


    /**
     * 获取当前Activity（栈中最后一个压入的）
     */
    public BaseActivity curActivity() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return mManagerActivity.get(mManagerActivity.size() - 1);

    }

    /**
     * 添加Activity到容器中
     *
     * @param activity
     */
    public boolean addActivity(BaseActivity activity) {
        return mManagerActivity.add(activity);
    }

    /**
     * 移除Activity从到容器中
     *
     * @param activity
     */
    public boolean outActivity(BaseActivity activity) {
        // Removes only the first matching entry, so an activity added twice stays listed once.
        return mManagerActivity.remove(activity);
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exit() {
        // Entries are not removed here, so a second call finishes the same activities again.
        for (BaseActivity activity : mManagerActivity) {
            activity.finish();
        }
    }

    /**
     * 分享界面到微信
     *
     * @param flag
     * @param icon_resid
     */
    public void share2weixin(int flag, String stitle, String sdesc, String weburl, int icon_resid) {
        // Without WeChat installed, the shared_pengyouquan flag is stored as true and nothing is
        // sent.
        if (!mWxAPI.isWXAppInstalled()) {
            Utils.putShareBoolean(FinalNameString.shared_pengyouquan,true);
            Utils.showToast("您还未安装微信客户端");

        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = weburl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = stitle;
            msg.description = sdesc;
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), icon_resid);
            msg.thumbData = Utils.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = Utils.buildTransaction("webpage");
            req.message = msg;
            // The caller's flag becomes the WeChat scene value of the request.
            req.scene = flag;
            mWxAPI.sendReq(req);
        }
    }


    /**
     * Singleton: the first key passed to getAppInfo is kept and later keys are ignored; getAppkey
     * needs getAppInfo to have run first, or it throws NullPointerException.
     */
    public static class AppInfo {
        private static AppInfo appInfo;
        private final String USER_KEY;

        private AppInfo(String key) {
            USER_KEY = key;
        }

        public static AppInfo getAppInfo(String key) {
            if (appInfo == null) {
                appInfo = new AppInfo(key);
            }
            return appInfo;
        }

        public static String getAppkey() {
            return appInfo.USER_KEY;
        }
    }


}
