/*
 * Shows and edits the signed-in user's profile: avatar, name, sex and a masked phone number, all
 * read from shared preferences through Utils, plus logout. One reusable BottomDialog serves as
 * both the sex picker and the avatar-source picker, and mDialogType tells onClick what its top and
 * middle buttons mean. Picked or captured images return through onActivityResult with request code
 * 1. They are compressed and uploaded on mThreadFactory by UpLoadIcon, which reports through
 * handler message 13, and upLoadRes takes the boolean outcome. The bitmap and the uploading flag
 * are static, so a later instance of this screen shows the uploaded bitmap instead of downloading
 * the avatar again.
 */
package com.obmerel.user.left;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.BottomDialog;
import com.obmerel.user.view.uilts.CircleImageView;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 编辑用户个人信息
 *
 */

public class UserMessageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView    mBack;                          //返回键
    /**
     * Static, so upLoadRes updates whichever view the most recent instance bound in initView.
     */
    private static CircleImageView mIcon;                         //头像
    private TextView     mName;                          //姓氏
    private TextView     mSex;                           //姓别
    private TextView     mPhone;                         //电话号码
    private LinearLayout mLayoutIcon;                    //头像的layout
    private LinearLayout mLayoutName;                    //名字的layout
    private LinearLayout mLayoutSex;
    private LinearLayout mLayoutPhone;
    private LinearLayout mLayoutLogout;                  //退出登录
    private CustomProgressDialog mDialog;
    private BottomDialog mBottomDialog;                  //底部的Dialog
    /**
     * Holds SEX_TYPE or PHOTO_TYPE, set by createDialog just before the BottomDialog is shown.
     */
    private int          mDialogType;                    //Dialog的类型，主要是性别和照片上传的dialog的一般使用
    private int          SEX_TYPE = 1;
    private int          PHOTO_TYPE = 2;
    /**
     * The compressed bitmap from the last pick; static so it survives this activity and can be
     * shown again when uploading is true.
     */
    public static Bitmap mphoto;                          //返回的图片
    public static String mLocalIcon;                      //本地图库条件使用
    private static final int IMAGE_REQUEST_CODE = 1;
    /**
     * Filesystem path of the temporary jpg; it is kept as a plain path even when a content URI is
     * handed to the camera, so it can be decoded and deleted later.
     */
    private String       mImageUrl;
    /**
     * Once upLoadRes sets it, nothing in this class clears it, so every later instance shows
     * mphoto instead of loading HEAD_KEY.
     */
    public  static boolean uploading = false;              //头像已上传
    /**
     * Not set in this class; when true, upLoadRes also pushes the new bitmap into the
     * MainMenuFragment and MapActivity icons.
     */
    public static boolean ismenuentry = false;            //通过menu进入的
    private CustomDialog mCustomDialog10;
    private View.OnClickListener mDialoglistner10;         //退出的dialo的按钮的点击事件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);
        initView();              //初始化控件
        initDate();              //初始化数据
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 从昵称页返回后，头像上传结果(消息13)仍交给本页
        mHandler.setBaseActivity(this);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.base_title_back);
        mBack.setOnClickListener(this);
        setCusTitle(R.string.user_message_change);

        mLayoutIcon = (LinearLayout) findViewById(R.id.activity_user_message_layout_icon);
        mLayoutIcon.setOnClickListener(this);
        mIcon = (CircleImageView) findViewById(R.id.activity_user_message_icon);   //头像
        // After a successful upload this uses the in-memory bitmap; otherwise it loads the stored
        // HEAD_KEY avatar, with timg as the fallback drawable.
        if(uploading){
            mIcon.setImageBitmap(mphoto);
        }else{
        MapActivity.downLoadImage(mIcon,Utils.getShareString(FinalNameString.HEAD_KEY),R.drawable.timg);
        }
        mLayoutName = (LinearLayout) findViewById(R.id.activity_user_message_layout_name);
        mLayoutName.setOnClickListener(this);
        mName = (TextView) findViewById(R.id.activity_user_message_name);

        mLayoutSex = (LinearLayout) findViewById(R.id.activity_user_message_layout_sex);
        mLayoutSex.setOnClickListener(this);
        mSex = (TextView) findViewById(R.id.activity_user_message_sex);

        mLayoutPhone = (LinearLayout) findViewById(R.id.activity_user_message_layout_phone);
        mLayoutPhone.setOnClickListener(this);
        mPhone = (TextView) findViewById(R.id.activity_user_message_phone);

        mLayoutLogout = (LinearLayout) findViewById(R.id.activity_user_message_layout_logout);
        mLayoutLogout.setOnClickListener(this);
    }

    private void initDate() {
        /**
         * 加载用户的本地信息
         */
        String name = Utils.getShareString(FinalNameString.NAME_KEY);       //用户name
        // An empty stored name shows the placeholder prompt instead of a blank field.
        mName.setText(Utils.isEmpty(name)? (name = "起个名字吧"):name);

        String sex = Utils.getShareString(FinalNameString.SEX_KEY);         //用户性别
        // Only "1" and "2" are known codes; any other value, including an empty string, shows the
        // prompt to set it.
        mSex.setText(sex.equals("2") ? "女" : sex.equals("1") ? "男" : "点击设置");

        StringBuffer phone = new StringBuffer(Utils.getShareString(FinalNameString.PHONE_KEY));
        // Characters 3 to 6 are masked, so 13812345678 becomes 138****5678. A shorter value such
        // as 12345 becomes 123****, because StringBuffer.replace clamps the end; fewer than three
        // characters makes replace throw.
        phone = phone.replace(3, 7, "****");
        mPhone.setText(phone);   //用户电话号码
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_back:
                toSuicide();
                break;
            case R.id.activity_user_message_layout_icon:   //头像点击事件
                createDialog(PHOTO_TYPE);
                break;
            case R.id.activity_user_message_layout_name:   //姓名点击事件,这里进去名字就行
                if (!Utils.isFastDoubleClick()) {   //快速点击控制
                    Intent nameIntent = new Intent(this,NameActivity.class);
                    // Request code 3 is handled in onActivityResult, which puts the returned name
                    // into mName.
                    startActivityForResult(nameIntent,3);
                }
                break;
            case R.id.activity_user_message_layout_sex:
                createDialog(SEX_TYPE);
                break;
            case R.id.activity_user_message_layout_logout:     //退出登录事件
                mCustomDialog10 = new CustomDialog(this);
                mDialoglistner10 = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.custom_dialog_cancel:
                                mCustomDialog10.mBuilder.dismiss();
                                break;
                            case R.id.custom_dialog_ensure:    //退出登录
                                // Logout clears the stored phone, user id, token and avatar keys,
                                // then ends the application.
                                MapActivity.isLanding = false;    //这里退出操作啊
                                Utils.putShareString(FinalNameString.PHONE_KEY,"");    //登出，清除用户登录信息
                                Utils.putShareString(FinalNameString.USER_ID_KEY,"");
                                Utils.putShareString(FinalNameString.USER_TOKEN_KEY,"");
                                Utils.putShareString(FinalNameString.HEAD_KEY,"");
                                mApplication.exit();
                                // System.exit ends the process, so no code after this in the
                                // handler runs.
                                System.exit(0);     //当前应用退出，
                                break;
                        }
                    }
                };
                mCustomDialog10.setLogout("确定退出登录吗？",mDialoglistner10,mDialoglistner10);
                break;
            case R.id.bottom_select_btn_top:  //top按钮时，是男   图库
                mBottomDialog.dismiss();
                // The progress dialog must exist before upLoadSex, because its onStart callback
                // calls mDialog.show.
                if(SEX_TYPE == mDialogType){ //这里mDialog业务一直保持加载状态，就不必重新加载了
                    if(mDialog == null){
                        mDialog = new CustomProgressDialog(this);
                    }
                    upLoadSex("1");
                }else if(PHOTO_TYPE == mDialogType){
                    selphotos();
                }

                break;
            case R.id.bottom_select_btn_middle:
                mBottomDialog.dismiss();
                if(SEX_TYPE == mDialogType){ //这里mDialog业务一直保持加载状态，就不必重新加载了
                    if(mDialog == null){
                        mDialog = new CustomProgressDialog(this);
                    }
                    upLoadSex("2");
                }else if(PHOTO_TYPE == mDialogType){
                    // The middle button means 女 for the sex dialog and 拍照 for the photo dialog,
                    // mirroring the top button above.
                    takePhoto();
                }

                break;
            case R.id.bottom_select_btn_bottom: //取消事件
                mBottomDialog.dismiss();
                break;
        }
    }

    private void takePhoto() {
        checkNeedPermission(105, true);
        // The first call passes true, and the camera is opened only when the call with false
        // returns true.
        if (checkNeedPermission(105, false)) {//这里首先进入相机权限
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String adir = null ;
            try{
                // The external cache is used only when storage is mounted; getExternalCacheDir can
                // still return null, and the resulting exception is swallowed so the internal
                // cache is used instead.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    adir = getExternalCacheDir().getAbsolutePath();
            }catch(Exception e){

            }

            if (adir == null){
                adir = getCacheDir().getAbsolutePath();
            }

            // The file name is the current time in milliseconds, which gives each capture its own
            // jpg, for example 1700000000000.jpg.
            File tmpfile = new File(adir, System.currentTimeMillis() + ".jpg");

            Uri imageUri = Uri.fromFile(tmpfile);//创建URi路径
            mImageUrl = imageUri.getPath();
            // From Android N on, the camera app receives a FileProvider content URI with read and
            // write grants, while mImageUrl still holds the real path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.obmerel.user.fileprovider", tmpfile);
                openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, IMAGE_REQUEST_CODE);   //相机之后的时间接收在onActivityResult中
        }
    }

    private void selphotos() {//处理图库
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
        String adir = null ;
        try{
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                adir = getExternalCacheDir().getAbsolutePath();
        }catch(Exception e){

        }

        if (adir == null){
            adir = getCacheDir().getAbsolutePath();
        }

        File tmpfile = new File(adir, System.currentTimeMillis() + ".jpg");
        Uri imageUri  = Uri.fromFile(tmpfile);//创建URi路径
        // A temp path is recorded even though the picker returns its own URI in data; this gives
        // the later delete step a path, which it skips when no such file exists.
        mImageUrl = imageUri.getPath();
        // Restricts the picker to images in external media storage.
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(openAlbumIntent, IMAGE_REQUEST_CODE);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                toSuicide();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is processed when it was not cancelled or when it still carries data.
        if(RESULT_CANCELED != resultCode || data != null){
            switch (requestCode){
                case 1:                 //获取相册或拍照的结果
                    if(null != data){
                        // The gallery returns a content URI in data. The camera, which was given
                        // EXTRA_OUTPUT, may return null data, so the photo is then decoded from
                        // mImageUrl.
                        mphoto = Utils.getBitmapFromUri(this,data.getData());
                    }else{
                        ILog.d("mImageUrl",mImageUrl);
                        mphoto = BitmapFactory.decodeFile(mImageUrl);
                    }

                    if(mDialog == null){
                        mDialog = new CustomProgressDialog(this);
                    }
                    mDialog.show("正在上传图片");

                    // The bitmap is reduced by Utils.compress before the upload task gets it, and
                    // the stored static mphoto is this reduced version.
                    mphoto = Utils.compress(mphoto,320);
                    mThreadFactory.execute(new UpLoadIcon(mphoto));
                    // Deletes the camera's temp file once it has been decoded into memory; after a
                    // gallery pick, the recorded path usually does not exist and nothing is
                    // removed.
                    File file = new File(mImageUrl);
                    if(file.exists() && file.isFile()){
                        file.delete();    //临时文件的删除时间，我们选择在这里删除。
                    }
                    break;
                case 3:                           //这里是修改name的结果
                    // Reads the new name that NameActivity returned under NAME_KEY.
                    mName.setText(data.getStringExtra(FinalNameString.NAME_KEY));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void upLoadRes(boolean res) {
        if (res) {                     //上传成功
            // The dialog is dismissed on both outcomes; it was shown in onActivityResult before
            // the upload started.
            this.mDialog.dismiss();
            Utils.showToast("上传成功");

            // Setting this static flag makes future instances show mphoto rather than downloading
            // the stored avatar.
            uploading = true;
            mIcon.setImageBitmap(mphoto);

            if(ismenuentry){
                // Writes directly to the static icon views of the menu and map screens, so they
                // show the new avatar without reloading.
                MainMenuFragment.mIcon.setImageBitmap(mphoto);
                MapActivity.mIcon.setImageBitmap(mphoto);
            }

        } else {
            this.mDialog.dismiss();
            Utils.showToast("上传失败");
        }

    }


    /**
     * 创建底部对话框，用于选择性别或头像来源
     */
    private void createDialog(int type) {
        mDialogType = type;
        // The BottomDialog is built once with this activity as its listener; later calls only
        // relabel and show it.
        if (null == mBottomDialog) {              //单例dialog
            mBottomDialog = new BottomDialog(this);
            mBottomDialog.setOnclickListener(this);
        }

        // The top and middle button labels are set per type, so onClick must read mDialogType
        // rather than the labels.
        if(SEX_TYPE == type){
            mBottomDialog.setText("男", "女");
        }else if(PHOTO_TYPE == type){
            mBottomDialog.setText("图库", "拍照");
        }

        mBottomDialog.show();
    }

    /**
     * 上传或者修改用户性别
     * @param sex
     */
    private void upLoadSex(final String sex){
        HttpResParams params = new HttpResParams();
        params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
        params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        params.put(FinalNameString.SEX_KEY,sex);
        // The request carries uuid and token from preferences plus the chosen sex code; the
        // progress dialog opens in onStart and closes in onFinish.
        mHttpUtil.post(HttpUnited.getUpLoadSex(),params,new StringHttpResListener() {
            @Override
            public void onStart() {
                mDialog.show("正在上传");
            }

            @Override
            public void onFinish() {
                mDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Utils.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Success is judged by "ok" appearing in the part of the response that
                // Utils.getsafesubstr returns for the range 0 to 9.
                String resStr = Utils.getsafesubstr(content,0,9);
                if(resStr.contains("ok")){
                    Utils.showToast("更改成功");
                    // Only "1" or "2" are ever passed here, so anything other than "2" shows 男.
                    // The preference is updated only after the server accepts the change.
                    mSex.setText(sex.equals("2")?"女":"男");
                    Utils.putShareString(FinalNameString.SEX_KEY,sex);
                }else{
                    Utils.showToast("更改失败");
                }
            }
        });
    }

    /**
     * 上传头像到服务器
     *
     */
    class UpLoadIcon implements Runnable {
        /**
         * The compressed bitmap handed over from onActivityResult; the task runs on
         * mThreadFactory, off the main thread.
         */
        private Bitmap bitmap;

        public UpLoadIcon(Bitmap photo) {
            this.bitmap = photo;
        }

        @Override
        public void run() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A null bitmap, for example an undecodable image, ends the task with a failure
            // message, so the upload progress dialog is dismissed.
            if (bitmap == null || baos == null) {
                mHandler.obtainMessage(13, 0, 0).sendToTarget();
                return;
            }
            // Encodes as JPEG at quality 100 into memory, so the upload size depends on the
            // earlier Utils.compress step.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);   //压缩为byte数组
            String tokenstr = Utils.getShareString(FinalNameString.USER_TOKEN_KEY);
            // The stored token is passed through Utils.TonStrToStr before upload; upLoadSex sends
            // the raw stored token instead.
            tokenstr = Utils.TonStrToStr(tokenstr);
            String upImageRes = Utils.upLoadImageHead(baos.toByteArray(),         //上传头像
                    Utils.getShareString(FinalNameString.USER_ID_KEY), tokenstr);
            Message message = mHandler.obtainMessage();                         //封装到handle中  13 上传头像
            message.what = 13;
            // arg1 is 1 when "ok" appears in the checked part of the response, and 0 otherwise,
            // including an empty reply.
            if (Utils.getsafesubstr(upImageRes, 0, 9).contains("ok")) {
                message.arg1 = 1;
            } else {
                message.arg1 = 0;
            }
            // The result goes back to the main thread as message 13.
            mHandler.sendMessage(message);
        }
    }
}
