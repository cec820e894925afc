/*
 * Base for the app's fragment activities: on creation each screen registers itself with
 * BaseApplication, creates the shared statics (executor, HTTP client, service connection, image
 * loader) when they are still missing, and takes a ServerHandler. A bound CommService reaches the
 * screens through MyServiceConnection, which hands the service a handler and starts the socket
 * link. checkCommSrv and checkCommSrvLink start that link again before network actions. Runtime
 * permissions go from checkNeedPermission to onRequestPermissionsResult, or through
 * onActivityResult for installs, and onActivityResult also routes results to nested fragments.
 * Back-key exit and the mIsBackground flag set in onStart and onStop are shared by every subclass.
 */
package com.obmerel.user.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.handler.ServerHandler;
import com.obmerel.user.http.HttpUtil;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.imageLoad.ImageLoadApplication;
import com.obmerel.user.receiver.ConnectionChangeReceiver;
import com.obmerel.user.server.CommService;
import com.obmerel.user.server.IService;
import com.obmerel.user.start.WelcomeActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.ThreadFactoryUtil;
import com.obmerel.user.util.Utils;
import com.tencent.download.Downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Static, so it is shared by every screen of this type; the first onCreate to run sets it from
     * getApplication().
     */
    public static BaseApplication mApplication;
    protected static Executor mThreadFactory;
    /**
     * Per-activity handler from ServerHandler.getInstance; getSign posts message 3 to it when its
     * request finishes.
     */
    protected ServerHandler mHandler;
    public static HttpUtil mHttpUtil;
    public static IService mIService;
    /**
     * isBound turns true only after mIService has been assigned in onServiceConnected, so testing
     * it guards the mIService calls in checkCommSrv and checkCommSrvLink.
     */
    protected static boolean isBound = false;
    protected static boolean isBounding = false;
    protected static MyServiceConnection mServiceConn;
    protected static boolean isUserVerify = false;
    public static boolean mIsBackground;
    public static ImageLoader imageLoader;
    /**
     * 0 until a location request is made; checkNeedPermission sets it to 1 when it asks, and a
     * grant in onRequestPermissionsResult replaces that with the grant time in milliseconds.
     */
    public static long allowGpsTimeMillis = 0;
    protected Downloader mDownloader;
    /**
     * Time of the last Back press that showed the exit toast; it starts at 0, so the first press
     * on a screen other than WelcomeActivity only shows the toast.
     */
    protected long mExitTime;
    /**
     * Time of the last connectSock call made from onServiceConnected, used to skip reconnects that
     * come within 10 s of it.
     */
    public long reConnectTime = 0;
    protected ConnectionChangeReceiver changeReceiver;
    /**
     * Callback kept from the latest checkNeedPermission call, to be run once the permission or
     * install setting is in place; each call overwrites it, even with null.
     */
    private View.OnClickListener mPerssionOkListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen except WelcomeActivity may end the process here if no server address is
        // configured.
        if (!(this instanceof WelcomeActivity)) {
            checkServerIpExitApp();
        }
        ILog.d(toString(), "onCreate");
        if (mApplication == null) {
            // 得到Application对象
            mApplication = (BaseApplication) getApplication();
        }

        if (mThreadFactory == null) {
            mThreadFactory = ThreadFactoryUtil.getExecutorService();
        }


        // Network helpers are set up here only while the "agreeprivacy" config flag reads false;
        // otherwise mHttpUtil, mServiceConn and imageLoader stay null until initNet runs.
        if (!Utils.getConfigBoolean("agreeprivacy")) {
            initNet();
        }


        // 添加Activity到容器中
        mApplication.addActivity(this);

        mHandler = ServerHandler.getInstance(this);

    }

    /**
     * Each helper is created only if still null, so repeated calls from many screens reuse the
     * first instances; mDownloader is an instance field, so every screen that runs this builds its
     * own.
     */
    public void initNet() {
        if (mHttpUtil == null) {
            mHttpUtil = HttpUtil.getInstance();
        }
        if (mServiceConn == null) {
            mServiceConn = new MyServiceConnection();
        }

        if (mDownloader == null)
            mDownloader = new Downloader(this, FinalNameString.QQ_DOWNLOADER, FinalNameString.QQ_APP_ID);
        if (imageLoader == null) {
            ImageLoadApplication imageLoaderApp = new ImageLoadApplication(this);
            imageLoader = imageLoaderApp.getImageLoader();
        }

    }

    public void checkServerIpExitApp() {
        // Ends the process only when both the server address is empty and the "agreeprivacy" flag
        // reads false.
        if (HttpUnited.SERVER_IP_NUMBER.length() == 0 && !Utils.getConfigBoolean("agreeprivacy")) {
            ILog.e("createSock", "no SERVER_IP_NUMBER");
            Utils.showToast("程序异常");
            System.exit(0);
        }
    }

    /**
     * As an inner class, the single shared mServiceConn belongs to the screen that first created
     * it, so its callbacks read that screen's mHandler and reConnectTime, not those of whichever
     * screen is showing.
     */
    public class MyServiceConnection implements ServiceConnection {
        /**
         * Coordinates passed to connectSock; they stay 0.0 until something assigns them.
         */
        public double lon;
        public double lat;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 绑定成功
            isBounding = false;
            ILog.d("MyServiceConnection", "onServiceConnected");
            mIService = (IService) service;
            isBound = true;
            mIService.addHandler(mHandler);
            long curtime = System.currentTimeMillis();
            // Throttle: connects only if more than 10,000 ms have passed since the last connect
            // from here. reConnectTime starts at 0, so the first binding always connects; a rebind
            // 4 s after a connect is skipped, one 11 s later goes through.
            if (curtime - reConnectTime > 1000 * 10) {
                reConnectTime = System.currentTimeMillis();
                mIService.connectSock(lon, lat);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ILog.d("MyServiceConnection", "onServiceDisconnected");
            // Clears both flags so checkCommSrv and checkCommSrvLink stop calling the service
            // until it binds again; mIService itself stays assigned.
            isBounding = false;
            isBound = false;
        }

    }

    /**
     * Looks for a running process named after this package with foreground importance; a null
     * process list, or no such process, gives false.
     */
    public boolean isAppOnForeground() {
        boolean result = false;
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return result;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * Reads the raw resource with one read into a buffer sized by available(), decodes it with the
     * platform default charset and parses it as an object; the stream is closed even when parsing
     * throws.
     */
    protected JSONObject getJsonObject(int resid) throws IOException, JSONException {
        InputStream inputStream = getResources().openRawResource(resid);
        try {
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            return new JSONObject(new String(buffer));
        } finally {
            inputStream.close();
        }
    }

    /**
     * Same steps as getJsonObject, but the text must parse as a JSON array.
     */
    protected JSONArray getJSONArray(int resid) throws IOException, JSONException {
        InputStream inputStream = getResources().openRawResource(resid);
        try {
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            return new JSONArray(new String(buffer));
        } finally {
            inputStream.close();
        }
    }

    /**
     * Returns false whenever CommService reports the user as unverified, showing the toast each
     * time; a new connect starts only if the service is bound and neither connecting nor
     * connected. Returns true once the user is verified.
     */
    public boolean checkCommSrv() {
        boolean res = true;
        if (!CommService.isUserVerify) {
            if (isBound && !CommService.isConnecting && !CommService.isConnected)
                mIService.connectSock(mServiceConn.lon, mServiceConn.lat);
            Utils.showLongToast("正在连接服务器,请检查网络");
            res = false;
        }
        return res;
    }

    /**
     * Unlike checkCommSrv, ignores verification: returns false only when it actually starts a
     * reconnect, so an unbound or already connecting state still returns true.
     */
    public boolean checkCommSrvLink() {
        boolean res = true;
        if (isBound && !CommService.isConnecting && !CommService.isConnected) {
            mIService.connectSock(mServiceConn.lon, mServiceConn.lat);
            Utils.showLongToast("正在连接服务器,请检查网络");
            res = false;
        }

        return res;
    }

    /**
     * 检查需要的动态权限
     *
     * @param typeflag :101为写入读取sd卡权限
     * @param needrequest
     * @return
     */
    public boolean checkNeedPermission(int typeflag, boolean needrequest) {
        return checkNeedPermission(typeflag, needrequest, null);
    }

    /**
     * 检查需要的动态权限
     *
     * @param typeflag :101为写入读取sd卡权限
     * @param needrequest
     * @param okListener 调用者需要权限完成后,必须要执行的方法
     * @return
     */
    @SuppressLint("NewApi")
    public boolean checkNeedPermission(int typeflag, boolean needrequest, View.OnClickListener okListener) {
        // The result is false only when a permission is missing and needrequest is false, or when
        // the install settings screen was opened; while a runtime request is pending it stays
        // true. okListener runs here only below Android M and for 104; for 101, 102, 103 and 105
        // it is stored but not called by this class.
        boolean result = true;
        mPerssionOkListener = okListener;
        // Before Android M permissions are granted at install time, so the listener runs at once
        // and true is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mPerssionOkListener != null)
                mPerssionOkListener.onClick(null);
            return result;
        }
        // Codes: 101 storage, 102 location, 103 phone calls, 104 installing packages, 105 camera;
        // any other code returns true with no check.
        if (typeflag == 101) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (needrequest) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                } else {
                    result = false;
                }
            }
        } else if (typeflag == 102) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (needrequest) {
                    allowGpsTimeMillis = 1;
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 102);
                } else {
                    result = false;
                }
            }
        } else if (typeflag == 103) {

            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (needrequest) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 103);
                } else {
                    result = false;
                }
            }
        } else if (typeflag == 104) {
            // The per-app switch for installing unknown apps exists from Android O; earlier
            // versions go straight to the listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean b = getPackageManager().canRequestPackageInstalls();
                if (b) {
                    if (mPerssionOkListener != null)
                        mPerssionOkListener.onClick(null);
                } else {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    // Request code 1896 is matched in onActivityResult, which runs the stored
                    // listener when the settings screen returns RESULT_OK.
                    startActivityForResult(intent, 1896);
                    result = false;
                }
            } else {
                if (mPerssionOkListener != null)
                    mPerssionOkListener.onClick(null);
            }
        } else if (typeflag == 105) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (needrequest) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 105);
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is examined, so for the two-permission requests 101 and 102
        // a granted first entry counts as granted whatever the second says. Code 104 never arrives
        // here, because it goes through an activity result.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.showLongToast("您已允许存储权限");
                } else {
                    Utils.showLongToast("您禁止了存储权限，无法使用保存功能");
                }
                break;
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.showLongToast("您已允许打电话权限");
                } else {
                    Utils.showLongToast("您禁止了打电话权限，无法拨打电话");
                }
                break;
            case 105:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.showLongToast("您已允许摄像头权限");
                } else {
                    Utils.showLongToast("您禁止了摄像头权限，无法使用拍照功能");
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Records when location was allowed, replacing the 1 set while the request was
                    // pending; a denial leaves the 1 in place.
                    allowGpsTimeMillis = System.currentTimeMillis();
                    Utils.showLongToast("您已允许定位权限");
                } else {
                    Utils.showLongToast("没有定位权限");
                }
                break;
        }

    }

    /**
     * Fetches the image signature into HttpUnited.SIGN. mHttpUtil must already exist through
     * initNet, and onFinish posts message 3 to mHandler.
     */
    public void getSign() {
        mHttpUtil.get(HttpUnited.getImageSign(), null, new StringHttpResListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                mHandler.sendEmptyMessage(3);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Utils.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ILog.d("getSign-onSuccess", content);
                try {
                    // A reply that is not a JSON object, or that lacks the SIGN_KEY entry, throws
                    // JSONException and shows an error toast with part of the reply;
                    // HttpUnited.SIGN then keeps its previous value.
                    JSONObject json_obj = new JSONObject(content);
                    if (json_obj != null) {
                        HttpUnited.SIGN = json_obj.getString(FinalNameString.SIGN_KEY);
                    } else
                        Utils.showToast("数据库返回错误:" + Utils.getsafesubstr(content, 0, 9));
                } catch (JSONException e) {
                    Utils.showToast("数据库返回错误:" + Utils.getsafesubstr(content, 0, 9));
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Both overloads need a content view that contains base_title_txt.
     */
    protected void setCusTitle(int resid) {
        ((TextView) findViewById(R.id.base_title_txt)).setText(getResources().getString(resid));
    }

    protected void setCusTitle(String temstr) {
        ((TextView) findViewById(R.id.base_title_txt)).setText(temstr);
    }

    /**
     * Removes this screen from the registry before finishing, so a later BaseApplication.exit does
     * not finish it again.
     */
    protected void toSuicide() {
        mApplication.outActivity(this);
        this.finish();
    }

    protected void toAllSuicide() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is consumed (the method returns true for it); every other key goes on to
        // the default handling. Back on WelcomeActivity exits at once. Elsewhere, two Back presses
        // within 2000 ms are needed to finish all activities and end the process.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this instanceof WelcomeActivity) {
                    mApplication.exit();
                    System.exit(0);
                } else if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Utils.showToast(R.string.exit_toast);
                    mExitTime = System.currentTimeMillis();
                } else {
                    mApplication.exit();
                    System.exit(0);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 通过读取文件获知安装了某程序
     *
     * @param packagename
     * @return
     */
    public boolean isInstallByread(String packagename) {
        // True only when that directory exists and this process can see it.
        return new File("/data/data/" + packagename).exists();
    }

    @Override

    protected void onStart() {

        ILog.d(toString(), "onStart");

        super.onStart();

        // mIsBackground is static, so whichever onStart or onStop ran last on any screen decides
        // its value.
        if (!isAppOnForeground()) {

            ILog.i("dwy", "enter background");

            mIsBackground = true;
        } else {
            ILog.i("dwy", "foreground");

            mIsBackground = false;

        }

    }

    @Override

    protected void onResume() {

        ILog.d(toString(), "onResume");

        // Forces portrait before super.onResume on every resume, whatever the manifest declares.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();

    }

    @Override

    protected void onPause() {

        ILog.d(toString(), "onPause");

        super.onPause();

    }

    @Override

    protected void onStop() {

        ILog.d(toString(), "onStop");

        super.onStop();

        if (!isAppOnForeground()) {

            ILog.i("dwy", "enter background");

            mIsBackground = true;
        } else {
            ILog.i("dwy", "foreground");

            mIsBackground = false;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        ILog.d(toString(), "onSaveInstanceState");

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        ILog.d(toString(), "onDestroy");
        super.onDestroy();

    }

    @Override

    public void finish() {
        ILog.d(toString(), "finish");
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK with code 1896 means the install settings screen returned; the stored listener
        // then carries on with the caller's action.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1896:
                        if (mPerssionOkListener != null)
                            mPerssionOkListener.onClick(null);
                        break;
                }
                break;
        }
        // The upper 16 bits of the request code carry the fragment index + 1
        FragmentManager fm = getSupportFragmentManager();
        // Example: 0x20005 gives index 2, so fragment 1 in the list gets request code 5, and its
        // children are then handled the same way. Upper bits of 0 mean no fragment routing.
        int index = requestCode >> 16;
        if (index != 0) {
            index--;
            // An index outside the current fragment list drops the result without notice.
            if (fm.getFragments() == null || index < 0 || index >= fm.getFragments().size()) {
                return;
            }
            Fragment frag = (Fragment) fm.getFragments().get(index);
            if (frag != null)
                handleResult(frag, requestCode, resultCode, data);
        }

        return;
    }

    /**
     * Recurses through child fragment managers; the unmasked code is passed down and masked again
     * at each level, so every nested fragment sees the same low 16 bits.
     */
    private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null)
                    handleResult(f, requestCode, resultCode, data);
            }
        }

    }

    /**
     * 打开浏览器页面,并跳转到指定页面
     *
     * @param url
     */
    public void openWebUrl(String url) {
        // Hands the parsed URL to an app that handles ACTION_VIEW for its scheme.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }
}
