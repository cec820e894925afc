/*
 * Shows the picture found at the "powertippic" URL, and after the user accepts a warning dialog it
 * launches the camera to write a JPEG into the app cache through a FileProvider URI.
 * onActivityResult rebuilds the same file path, decodes the shot (or the returned thumbnail),
 * compresses it and hands it to UpLoadIcon on mThreadFactory. The worker posts a message with what
 * 25 to mHandler, with arg1 set to 1 or 0, and upLoadRes turns the outcome into a toast. On
 * success upLoadRes also opens TakePhotoBikeActivity, passing on the back-photo path, order and
 * bike number. The file name is kept across recreation so the result step can find the file.
 */
package com.obmerel.user.balance.bike;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.imageLoad.ImageLoadApplication;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 拍功率界面
 * 
 */
public class TakekWhPhotoActivity extends BaseActivity implements
		View.OnClickListener {
	private CustomDialog mCustomDialog;
	private CustomProgressDialog mDialog;
	private String bikeOrder;
	private String dianPath;
	private String bikePath;
	private String bikeNumber;
	// 拍照
	private Button mBtn;
	private ImageView mBack;
	private ImageView mTakeImage;

	/**
	 * Timestamp name of the camera output file. It is left empty when no storage card is found, so
	 * the result step then points at the cache directory itself, decoding fails and only the
	 * returned thumbnail can be used.
	 */
	private String IMAGE_FILE_NAME = "";
	private static final int CAMERA_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the name saved in onSaveInstanceState, because the activity may be recreated
		// while the camera app is in front and the result step needs the same name.
		if (savedInstanceState != null) {
			IMAGE_FILE_NAME = savedInstanceState.getString("imageFileName", "");
		}
		setContentView(R.layout.activity_takek_wh_photo);
		initView();
		Intent dianIt = getIntent();
		dianPath = dianIt.getStringExtra("powertippic");
		bikePath = dianIt.getStringExtra("backtippic");
		bikeOrder = dianIt.getStringExtra("bikeOrder");
		bikeNumber = dianIt.getStringExtra("bikeNumber");

		ImageLoadApplication imageLoader = new ImageLoadApplication(
				TakekWhPhotoActivity.this);
		imageLoader.downLoadNetImage(mTakeImage, dianPath, "", 0);
	}

	/** 初始化view */
	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);

		mTakeImage = (ImageView) findViewById(R.id.takephoto_electricity_bike_image);
		mTakeImage.setOnClickListener(this);

		mBtn = (Button) findViewById(R.id.takephoto_electricity_bike_btn);
		mBtn.setOnClickListener(this);

		setCusTitle(getResources().getString(R.string.takek_wh_photo));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:// 返回
			toSuicide();
			break;
		case R.id.takephoto_electricity_bike_btn:// 拍照
			// The dialog gets this activity as its listener, so its cancel and ensure buttons come
			// back into this same switch.
			mCustomDialog = new CustomDialog(this);
			mCustomDialog
					.setContent("请正确锁车,否则造成丢失,可能需要您协助调查", this, this);
			break;
		case R.id.custom_dialog_cancel:// 取消
			mCustomDialog.mBuilder.dismiss();
			break;
		case R.id.custom_dialog_ensure:// 确定
			ILog.e("111111", "拍照");

			mCustomDialog.mBuilder.dismiss();

			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储
			if (Utils.hasSdcard()) {
				IMAGE_FILE_NAME = System.currentTimeMillis() + ".jpg";
				String path = null;
				try {
					// External cache if mounted, else internal cache. onActivityResult repeats
					// exactly this choice, so both must change together or the written file is not
					// found.
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						path = getExternalCacheDir().getAbsolutePath();
					}
				} catch (Exception e) {
				}
				if (path == null)
					path = getCacheDir().getAbsolutePath();
				File tmpfile = new File(path, IMAGE_FILE_NAME);

				// The grant flags let the camera app write to the content URI built for the
				// FileProvider authority.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						FileProvider.getUriForFile(this, "com.obmerel.user.fileprovider", tmpfile));
				intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				ILog.e("filepath", tmpfile.getAbsolutePath());
			} else {
				IMAGE_FILE_NAME = "";
			}
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	public static Bitmap mPhoto;
	public static boolean uploading = false;
	private boolean mUploadRunning = false;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Skips only a cancelled result (code 0) that carries no data.
		if ((resultCode != 0) || (data != null)) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				String path = null;
				try {
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						path = getExternalCacheDir().getAbsolutePath();
					}
				} catch (Exception e) {
				}
				if (path == null)
					path = getCacheDir().getAbsolutePath();
				File tempFile = new File(path, IMAGE_FILE_NAME);
				Uri photouri = Uri.fromFile(tempFile);

				// Tries the full-size file first. The "data" extra thumbnail is the fallback when
				// the file is missing or unreadable.
				mPhoto = BitmapFactory.decodeFile(photouri.getPath());
				if (mPhoto == null && data != null && data.getExtras() != null) {
					Object thumb = data.getExtras().get("data");
					if (thumb instanceof Bitmap) {
						mPhoto = (Bitmap) thumb;
					}
				}
				mPhoto = Utils.compress(mPhoto, 320);

				// 提交接口
				if (mDialog == null) {
					mDialog = new CustomProgressDialog(this);
				}
				mDialog.show("正在上传");
				// With no bitmap no upload starts, and the shown dialog is closed later by
				// onResume, which runs after this method.
				if (mPhoto != null) {
					// Set before the worker starts so that onResume does not dismiss the progress
					// dialog mid-upload.
					mUploadRunning = true;
					mThreadFactory.execute(new UpLoadIcon(mPhoto));
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs off the UI thread and reports only through mHandler, never touching views directly.
	 */
	class UpLoadIcon implements Runnable {
		private Bitmap bitmap;

		public UpLoadIcon(Bitmap bmp) {
			this.bitmap = bmp;
		}

		@Override
		public void run() {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			String tokenstr = Utils
					.getShareString(FinalNameString.USER_TOKEN_KEY);
			tokenstr = Utils.TonStrToStr(tokenstr);
			// Sends the JPEG bytes with the stored user id, the converted token, the bike number
			// and the order.
			String upImageRes = Utils.upLoadImageBike(
					HttpUnited.getUPloadPowerPic(), baos.toByteArray(),
					Utils.getShareString(FinalNameString.USER_ID_KEY),
					tokenstr, bikeNumber, bikeOrder);
			Message message = mHandler.obtainMessage();
			message.what = 25;
			// Success means "ok" appears within the first nine characters of the response.
			if (Utils.getsafesubstr(upImageRes, 0, 9).contains("ok")) {
				message.arg1 = 1;
			} else {
				message.arg1 = 0;
			}
			mHandler.sendMessage(message);
		}

	}

	/**
	 * Clears the running flag first, so the next onResume may dismiss the dialog again. On success
	 * it also sets the static uploading flag.
	 */
	public void upLoadRes(boolean success) {
		mUploadRunning = false;
		if (success) {
			mDialog.dismiss();
			Utils.showToast("上传成功");
			uploading = true;

			Intent intnormal = new Intent(TakekWhPhotoActivity.this,
					TakePhotoBikeActivity.class);
			intnormal.putExtra("backtippic", bikePath);
			intnormal.putExtra("bikeOrder", bikeOrder);
			intnormal.putExtra("bikeNumber", bikeNumber);
			startActivity(intnormal);

		} else {
			mDialog.dismiss();
			Utils.showToast("上传失败");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回
			toSuicide();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Back is consumed here; other keys go to the default handling.
		return true;
	}

	@Override
	protected void onResume() {
		// Also closes a dialog left open when returning from the next screen or after a failed
		// decode.
		if (mDialog != null && !mUploadRunning) {
			mDialog.dismiss();
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageFileName", IMAGE_FILE_NAME);
	}
}
