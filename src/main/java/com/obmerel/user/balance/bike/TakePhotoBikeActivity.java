/*
 * Photographs the parked bike, uploads the picture, then asks the server to end the ride. The
 * start intent supplies a reference picture url, the bike number and the order id. The button
 * opens a warning CustomDialog whose confirm click, routed back to onClick, launches the camera
 * with a FileProvider output file. onActivityResult decodes that file, runs UpLoadIcon on
 * mThreadFactory and shows a progress dialog; the upload reports to mHandler, and upLoadRes(true)
 * calls getRequestFinishBike. A successful finish reply re-tags the dialog so the next confirm
 * click opens MapActivity instead of the camera.
 */
package com.obmerel.user.balance.bike;

import android.content.DialogInterface;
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
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.imageLoad.ImageLoadApplication;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotoBikeActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView    mBack;
	private ImageView    mTakeImage;
	private Button       mBtn;	
	private CustomDialog mCustomDialog;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Name of the camera output file in the cache directory; it is empty when hasSdcard is false.
	 * It is set just before the camera starts, saved in onSaveInstanceState and restored in
	 * onCreate, so onActivityResult can still find the file if the page was recreated while the
	 * camera was open.
	 */
	private String IMAGE_FILE_NAME = "";// 照相后保存的名字
	public static Bitmap  mPhoto;
	private CustomProgressDialog mDialog ;
	/**
	 * True from the moment an upload is started until upLoadRes runs; onResume leaves the progress
	 * dialog open while it is set.
	 */
	private boolean mUploadPending = false;
	 
	private String   bikePath = "";
	private String   bikeOrder ;
	private String   bikeNumber ;
	public  static boolean uploading = false ;
	
	private CustomProgressDialog mProgressDialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			IMAGE_FILE_NAME = savedInstanceState.getString("imageFileName", "");
		}
		setContentView(R.layout.activity_take_photo_bike);
		
		initView();
	}
	
	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		
		mTakeImage = (ImageView) findViewById(R.id.takephoto_bike_image);
		mTakeImage.setOnClickListener(this);
		
		mBtn = (Button) findViewById(R.id.takephoto_bike_btn);
		mBtn.setOnClickListener(this);
		
		setCusTitle(getResources().getString(R.string.takek_bike_photo));
		
		// The three extras are read without checks; bikeNumber and bikeOrder are later sent both
		// with the photo and in the finish request.
		Intent intent =getIntent();
		bikePath    = intent.getStringExtra("backtippic");
		bikeOrder   = intent.getStringExtra("bikeOrder");
		bikeNumber  = intent.getStringExtra("bikeNumber");
		
		ImageLoadApplication  imageLoaderApp = new ImageLoadApplication(this);
	    imageLoaderApp.downLoadNetImage(mTakeImage,
                        		        bikePath, 
                        		        "",
                        		        0 );	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.takephoto_bike_btn://拍照
			mCustomDialog = new CustomDialog(this);
			mCustomDialog.setContent("请正确锁车,否则造成丢失,可能需要您协助调查",this,TakePhotoBikeActivity.this);
			break;
		// These ids belong to the CustomDialog buttons; they arrive here because this activity was
		// passed to the dialog in setContent.
		case R.id.custom_dialog_cancel:
			mCustomDialog.mBuilder.dismiss();
			break;
		case R.id.custom_dialog_ensure:
			ILog.e("111111", "拍照");
			mCustomDialog.mBuilder.dismiss();
			// The tag is set to TagCustomOpenOrderDlg only after a successful finish reply, so
			// before that a confirm click takes the camera branch.
			if (mCustomDialog.tag == CustomDialog.DlgTag.TagCustomOpenOrderDlg) {
				Intent intent = new Intent(this,MapActivity.class);
				startActivity(intent);
			} else {
				/*
				 * 照相
				 */
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (Utils.hasSdcard()) {
					IMAGE_FILE_NAME = System.currentTimeMillis()
							+ ".jpg";
					// Prefers the external cache directory when storage is mounted, and falls back
					// to the internal cache if that is unavailable or throws; onActivityResult
					// repeats the same choice, so both build the same path.
					String adir = null;
					try {
						if ("mounted".equals(Environment.getExternalStorageState())) {
							adir = getExternalCacheDir().getAbsolutePath();
						}
					} catch (Exception e) {
					}
					if (adir == null) {
						adir = getCacheDir().getAbsolutePath();
					}
					File tmpfile =new File(adir, IMAGE_FILE_NAME) ;
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							FileProvider.getUriForFile(this, "com.obmerel.user.fileprovider", tmpfile));
					intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					ILog.e("filepath", tmpfile.getAbsolutePath());
				} else {
					IMAGE_FILE_NAME = "";
				}
				// Without an sdcard no output file is set, so the result relies on the thumbnail
				// in the returned intent.
				startActivityForResult(intentFromCapture,
						CAMERA_REQUEST_CODE);
			} 
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Proceeds unless the camera was cancelled and returned no intent; a cancelled capture
        // that still carries data goes on.
        if (resultCode != RESULT_CANCELED || data != null) {
            switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                String adir = null ;
                try {
                    if ("mounted".equals(Environment.getExternalStorageState())) {
                        adir = getExternalCacheDir().getAbsolutePath();
                    }
                } catch (Exception e) {
                }
                if (adir == null) {
                    adir = getCacheDir().getAbsolutePath();
                }
                File tempFile = new File(adir, IMAGE_FILE_NAME);
                Uri imageUri = Uri.fromFile(tempFile);
                // The full-size file written by the camera is tried first; if it does not decode,
                // the thumbnail Bitmap from the result extras is used.
                mPhoto = BitmapFactory.decodeFile(imageUri.getPath());
                if (mPhoto == null && data != null && data.getExtras() != null) {
                    mPhoto = (Bitmap) data.getExtras().get("data");
                }
                // The bitmap is passed through Utils.compress with 320 before upload. If no bitmap
                // is obtained, no upload starts but the progress dialog below is still shown, and
                // onResume then dismisses it because mUploadPending stays false.
                mPhoto = Utils.compress(mPhoto,320);
                    
                if(mPhoto != null){
                	 mUploadPending = true;
                	 mThreadFactory.execute(new TakePhotoBikeActivity.UpLoadIcon(mPhoto));
                }
                
                if(mDialog == null){
    	        	mDialog = new CustomProgressDialog(TakePhotoBikeActivity.this);
    	        }
                mDialog.show("正在上传");

                
                break;

            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Runs on the thread pool. It encodes the bitmap as a quality-100 JPEG, uploads it in the same
	 * thread together with the user id, converted token, bike number and order id, and reports the
	 * outcome to mHandler as what 24.
	 */
	class UpLoadIcon implements Runnable {
        private Bitmap  bitmap ;
        public UpLoadIcon(Bitmap photo) {
        	bitmap = photo;
        }

        @Override
        public void run() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
       		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
       			
       		String tokenstr    = Utils.getShareString(FinalNameString.USER_TOKEN_KEY);
       	    tokenstr = Utils.TonStrToStr(tokenstr);
       	    String upImageRes = Utils.upLoadImageBike(HttpUnited.getUPloadBikePic(), 
                       				      baos.toByteArray(), 
                       				      Utils.getShareString(FinalNameString.USER_ID_KEY),
                       				      tokenstr, 
                       				      bikeNumber,
                       				      bikeOrder);     
       			
       		Message obtainMessage = mHandler.obtainMessage();
       		obtainMessage.what = 24;
       			
       		// Only the first nine characters of the reply are checked for "ok"; arg1 1 means
       		// success and 0 means failure.
       		if(Utils.getsafesubstr(upImageRes, 0, 9).contains("ok")){
       			obtainMessage.arg1 = 1 ;
       				
       		}else{
       			obtainMessage.arg1 = 0 ;
       		}
       		mHandler.sendMessage(obtainMessage);
            }
     }
	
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
	
	/**
	 * Clears mUploadPending and closes the progress dialog on both outcomes; on success it sets
	 * the static uploading flag and sends the finish-ride request at once.
	 */
	public void upLoadRes(boolean res){
		mUploadPending = false;
		if(res){
			mDialog.dismiss();
			Utils.showToast("上传成功");
			uploading = true ;
			getRequestFinishBike() ;
		}else{
			mDialog.dismiss();
			Utils.showToast("上传失败");
		}
	}
	
	/*
	 * 结束用车
	 */
	public void getRequestFinishBike(){
	       	  
	        HttpResParams params = new HttpResParams();
			// An empty stored user id is sent as "0"; the position comes from the static
			// mUserMoveLon and mUserMoveLat of MapActivity.
			params.put("uuid",Utils.isEmpty(Utils.getShareString(FinalNameString.USER_ID_KEY))?"0":Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token",Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			params.put("userlon",Double.toString(MapActivity.mUserMoveLon));
			params.put("userlat",Double.toString(MapActivity.mUserMoveLat));
			params.put("dcid",bikeNumber);	
			params.put("dc_orderid",bikeOrder);	
			
			ILog.e("经纬度", Double.toString(MapActivity.mUserMoveLon)+"________"+Double.toString(MapActivity.mUserMoveLat));
		    		 		    
		    mHttpUtil.post(HttpUnited.getRequestFinishBike(), params, new StringHttpResListener() {	
				
				@Override
				public void onSuccess(int statusCode, String content) {
					ILog.e("结束用车", content);
					JSONObject jsonObject ;
					try {
						 jsonObject = new JSONObject(content);
						 // On res "ok" the stored IS_DC_ID is reset to "0", and a dialog opens
						 // showing tiptext with each <br> turned into a line break. The dialog
						 // cannot be cancelled or closed with BACK, and its confirm button then
						 // opens MapActivity.
						 if(jsonObject.getString("res").equals("ok")){
	    	        		
	    	        		String tiptext = jsonObject.getString("tiptext");
	    	        		
	    	        		/*
	    	        		 * 更改了不是DC_ID标示
	    	        		 */
	    	        		Utils.putShareString(FinalNameString.IS_DC_ID, "0");
	    	        		  
	    	        		mCustomDialog = new CustomDialog(TakePhotoBikeActivity.this);
	    	        		mCustomDialog.tag = CustomDialog.DlgTag.TagCustomOpenOrderDlg;
	    	        		mCustomDialog.mBuilder.setOnKeyListener(keylistener);
	    	        		mCustomDialog.mBuilder.setCancelable(false);
	    	        		mCustomDialog.setContentReturnBike(tiptext.replace("<br>", "\n"),TakePhotoBikeActivity.this);
	    	        	}else{
	    	        		// Both a non-ok res and unparsable JSON show the reply from index 7 to
	    	        		// its end.
	    	        		Utils.showToast(Utils.getsafesubstr(content, 7, content.length()));
	    	        	}
					} catch (JSONException e) {
						Utils.showToast(Utils.getsafesubstr(content, 7, content.length()));
						e.printStackTrace();
					}
	    	    		
				}
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onFinish() {
					 
				}
				
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					Utils.showToast("网络异常，请稍后再试");
				}
			});
	 
	    	 
	   
	      
	}
	
	DialogInterface.OnKeyListener keylistener1;
	 
	
	 
	
	/**
	 * Android delivers onActivityResult before onResume, so an upload started there has already
	 * set mUploadPending when this check runs.
	 */
	@Override
	protected void onResume() {
		// Hides a progress dialog left showing when returning from the camera when no upload was
		// started.
		if(mDialog != null && !mUploadPending){
			mDialog.dismiss();
		}		 
		super.onResume();
	}
	 
	
	/**
	 * Swallows the first BACK event (repeat count 0) on the finish dialog; other keys and repeated
	 * events return false and go to the default handling.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener(){

		 @Override
		 public boolean onKey(DialogInterface dialog, int keyCode,
		  KeyEvent event) {
		  if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){   
		   return true;   
		  }else{   
		   return false; //默认返回 false
		   }
		 }};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageFileName", IMAGE_FILE_NAME);
	}
}
