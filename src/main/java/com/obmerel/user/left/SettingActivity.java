/*
 * Runs the settings screen: it shows the installed version, opens the contact, feedback, about and
 * city-partner pages, and handles an in-app update. Tapping the version row compares the version
 * held in Utils.mUpdateMessage with the installed one. If they differ, it shows a CustomDialog
 * whose cancel and confirm buttons come back into this activity's onClick. Confirming starts a
 * download through mDownloader; its callbacks store the result in mNewApkPath and post handler
 * messages 4 and 5. updateResult then checks the downloaded archive's package name and signatures
 * against the installed app before starting the system installer.
 */
package com.obmerel.user.left;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.tencent.download.Downloader;
import com.tencent.download.core.DownloadResult;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

/**
 * 设置
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView       mBack;                            //返回键
    private View            mVersions;                        //版本更新
    private TextView        mVersionsTxt;                     //版本更新提示语
    private View            mCallUser;                        //联系我们
    private View            mFeedBack;                        //问题反馈
    private View            mAboutUs;                         //about u
    private MainMenuFragment mLeft;                           //左边菜单
    /**
     * Created anew each time an update is offered; the cancel and confirm branches of onClick
     * dismiss its mBuilder, so those branches need showVersionMessage to have run first.
     */
    private CustomDialog    mDownLoad;                        //版本更新下载的对话框
    /**
     * Created lazily on the first confirm and then reused; the download progress callback writes
     * its mProgress field directly.
     */
    private CustomProgressDialog mDialog;                     //下载进度对话框
    /**
     * Written by the download callbacks: the file path on success, and null on failure or cancel;
     * updateResult treats null or empty as a failed download.
     */
    private String          mNewApkPath;                      //新apk的路径
    private LinearLayout    mCityPartner;                     //城市合伙人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();              //初始化控件
        initDate();              //初始化数据
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.base_title_back);
        mBack.setOnClickListener(this);
        setCusTitle(R.string.setting);

        mVersions = findViewById(R.id.activity_setting_versions);
        mVersions.setOnClickListener(this);
        mVersionsTxt = (TextView) findViewById(R.id.activity_setting_vertxt);

        mCallUser = findViewById(R.id.activity_setting_callus);
        mCallUser.setOnClickListener(this);

        mFeedBack = findViewById(R.id.activity_setting_feedback);
        mFeedBack.setOnClickListener(this);

        mAboutUs = findViewById(R.id.activity_setting_about);
        mAboutUs.setOnClickListener(this);

        mCityPartner = (LinearLayout)findViewById(R.id.fragment_menu_class_city_partner);
        mCityPartner.setOnClickListener(this);
    }

    private void initDate() {
        mVersionsTxt.setText(Utils.getVersion());    //当前版本
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_back:
                toSuicide();
                break;
            case R.id.activity_setting_versions:

                // compareVersion makes no request of its own, it only reads Utils.mUpdateMessage,
                // so the network check here only gates the later download.
                if (Utils.isNetworkAvailable()) {
                    compareVersion();
                } else {
                    Utils.showToast("网络连接失败");      //网络无连接，提示
                }
                break;
            case R.id.activity_setting_callus:      //联系我们
                if (!Utils.isFastDoubleClick()) {   //快速点击控制
                    startActivity(new Intent(this,CallUsActivity.class));
                }
                break;
            case R.id.activity_setting_feedback: //问题反馈页面
                if (!Utils.isFastDoubleClick()) {
                    startActivity(new Intent(this,FeedbackActivity.class));
                }
                break;
            case R.id.activity_setting_about:    //about activity
                if (!Utils.isFastDoubleClick()) {
                    startActivity(new Intent(this,AboutActivity.class));
                }
                break;
            case R.id.fragment_menu_class_city_partner:    //城市合伙人
                if(!Utils.isFastDoubleClick()){
                    // Opens the partner address from HttpUnited through ACTION_VIEW, so the system
                    // picks which app shows it.
                    Uri uri = Uri.parse(HttpUnited.getCityJoinPartner());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }

                break;
            // These two ids belong to the update CustomDialog; showVersionMessage registers this
            // activity as that dialog's listener, so its clicks land in this switch.
            case R.id.custom_dialog_cancel:    //取消更新版本
                mDownLoad.mBuilder.dismiss();
                break;
            case R.id.custom_dialog_ensure:    //更新版本
                mDownLoad.mBuilder.dismiss();
                if (mDialog == null) {
                    mDialog = new CustomProgressDialog(this);
                }
                mDialog.show("下载新版本");
                // The download URL is read again from Utils.mUpdateMessage at confirm time, the
                // same object compareVersion checked.
                downLoadAPK(Utils.mUpdateMessage.getmApkUrl());   //下载
                break;
        }
    }

    /**
     * 比较当前的版本号和网络中的版本号
     */
    public void compareVersion() {
        // Any difference counts, not only a newer remote version: installed 1.3 against remote 1.2
        // also opens the dialog. A null mUpdateMessage falls through to the up-to-date toast.
        if (Utils.mUpdateMessage != null && !Utils.mUpdateMessage.getmVersion().equals(Utils.getVersion())) {
            showVersionMessage();         //展示更新消息的dialog
        } else {
            Utils.showToast("当前已是最新版本");
        }
    }

    private void showVersionMessage() {
        mDownLoad = new CustomDialog(this);
        // The activity is passed as both click listeners, so cancel and confirm are told apart by
        // view id in onClick.
        mDownLoad.setUpdate(Utils.mUpdateMessage.getmVersion(), Utils.mUpdateMessage.getmMessage(), this, this);
    }

    private void downLoadAPK(String url) {
        // The callbacks only store state and post handler messages; success and failure both post
        // 4 and differ only in mNewApkPath.
        mDownloader.download(url, new Downloader.DownloadListener() {       //存在界面销毁后，下载的问题
            @Override
            public void onDownloadSucceed(String url, DownloadResult result) {
                mNewApkPath = result.getPath();
                mHandler.sendEmptyMessage(4);
            }

            @Override
            public void onDownloadProgress(String url, long sofar, float progress) {
                // Progress is a fraction; it is scaled to a whole percent and reported only on
                // multiples of five. For example, 0.37 gives 37, which is skipped, and 0.40 gives
                // 40, which is sent as message 5.
                if ((int) (progress * 100) % 5 == 0) {
                    mDialog.mProgress = (int) (progress * 100);
                    mHandler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onDownloadFailed(String url, DownloadResult result) {
                // Same message as success; the null path is what makes updateResult report
                // failure.
                mNewApkPath = null;
                mHandler.sendEmptyMessage(4);
            }

            @Override
            public void onDownloadCanceled(String url) {
                // A cancel clears the path but posts no message.
                mNewApkPath = null;
            }
        });
    }

    public void updateProess() {
        // onDownloadProgress writes mDialog.mProgress before posting message 5, which is why this
        // call takes no argument.
        mDialog.setProgress();    //刷新进度条
    }

    /**
     * 下载结果
     */
    public void updateResult() {
        // mDialog exists only after a confirm click created it, hence the null check.
        if (mDialog != null) {
            mDialog.dismiss();       //先挂掉进度条
        }
        // A file is installed only if it exists as a path and passes the package-name and
        // signature check; either failing gives the same toast.
        if (Utils.isEmpty(mNewApkPath) || !isSignedAsInstalled(mNewApkPath)) {
            Utils.showToast("下载失败");
        } else {    //下载成功后，直接安装
            Utils.showToast("下载成功，正在安装");
            // Records the current time in epoch milliseconds under UPDATE_TIME once a valid
            // package is in hand.
            Utils.putShareLongConfig(FinalNameString.UPDATE_TIME, new Date().getTime());    //更新下载时间
            // The installer starts inside the listener handed to checkNeedPermission with request
            // code 104, not directly here.
            checkNeedPermission(104, true, new View.OnClickListener() {  //6.0安装权限
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uridata = Uri.fromFile(new File(mNewApkPath));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uridata = FileProvider.getUriForFile(getApplicationContext(), "com.obmerel.user.fileprovider", new File(mNewApkPath));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    // This MIME type is the standard one for Android packages and routes the
                    // intent to the package installer.
                    intent.setDataAndType(uridata, "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * 检查下载的apk包名和签名是否与当前应用一致
     */
    private boolean isSignedAsInstalled(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            // A null archive, meaning the file could not be parsed, a missing signature list or a
            // different package name all reject the file before any signature comparison.
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signatures element by element in order, so both count and
            // order must match the installed app.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware Back key takes the same exit path as the title-bar back button.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                toSuicide();
                return true;
        }
        // Only Back is consumed; every other key press goes on to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
