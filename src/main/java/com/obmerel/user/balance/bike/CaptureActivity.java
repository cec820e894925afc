package com.obmerel.user.balance.bike;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;

/**
 * 扫码用车: reads the bike's QR code from the camera preview. The first code read is the bike
 * number, which goes to UseBikeActivity as the "dcId" extra; this screen then closes.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private SurfaceHolder mHolder;
	private boolean hasSurface = false;
	private Camera mCamera;
	private int mWidth, mHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		setCusTitle("扫码用车");
		findViewById(R.id.base_title_back).setOnClickListener(this);
		mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		mHolder.addCallback(this);
		checkNeedPermission(105, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the permission request, the surface already exists.
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	private void openCamera() {
		if (mCamera != null || !checkNeedPermission(105, false)) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setDisplayOrientation(90);
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			mWidth = size.width;
			mHeight = size.height;
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			ILog.e("openCamera", e.getMessage());
			closeCamera();
			Utils.showToast("无法打开摄像头");
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Each preview frame (NV21: its luminance plane comes first) is searched for a QR code; a frame
	 * without a readable code is dropped and the next one tried.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mWidth, mHeight, 0, 0, mWidth,
				mHeight, false);
		String dcId;
		try {
			dcId = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return;
		}
		ILog.d("onPreviewFrame", dcId);
		closeCamera();
		Intent intent = new Intent(this, UseBikeActivity.class);
		intent.putExtra("dcId", dcId);
		startActivity(intent);
		toSuicide();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		default:
			break;
		}
	}

	/**
	 * Back closes this screen and is consumed; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
