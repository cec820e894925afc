/*
 * Lets the user write a post of one of three kinds, attach pictures from the album or the camera,
 * and send it. Each picture is shrunk and uploaded at once. Only after a successful upload is it
 * stored, in two parallel lists: bitmaps for display and server addresses for the post. showImages
 * mirrors those lists into five slots. Submitting encrypts the text fields with Utils.encStrToStr
 * and sends the joined addresses. On an ok reply it builds a local NearbyNewsBean and inserts it
 * into the static data of the matching list fragment. The kind is read from the static flags once,
 * in onCreate.
 */
package com.obmerel.user.mainview;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.NearbyNewsAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.NearbyNewsBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布帖子: a title, a text and up to five pictures. Each picture is uploaded as soon as it is
 * chosen and its address is kept; the post then goes out with the addresses. On success the new
 * post is put at the top of the list screen it belongs to, and this screen closes.
 */
public class WriteNearbyNewsActivity extends BaseActivity implements View.OnClickListener {

	/** 0 = 社区动态, 1 = 招聘启事, 2 = 问答; set by the caller before starting this screen */
	public static int isjob = 0;
	/** true when opened by the news list's second publish button, which posts a job */
	public static boolean isjobfabu2 = false;

	/**
	 * Request codes that tell onActivityResult which source a result came from.
	 */
	private static final int REQUEST_ALBUM = 1;
	private static final int REQUEST_CAMERA = 2;

	/**
	 * Post kind fixed at creation: 1 when isjobfabu2 is set, otherwise isjob. It is sent as the
	 * isjob parameter and also picks the list that receives the new post.
	 */
	private int mJob;
	private EditText mTitle, mContent;
	private View mImageAdd;
	private View[] mImageLys;
	private ImageView[] mImages;
	/**
	 * Parallel with mPicUrls: entry i here is the bitmap shown in slot i, and entry i there is its
	 * uploaded address. Both grow only in upLoadPic's success branch and shrink together in the
	 * cancel handler, so their sizes always match.
	 */
	private List<Bitmap> mPics = new ArrayList<Bitmap>();
	private List<String> mPicUrls = new ArrayList<String>();
	/**
	 * Path of the camera's output file. takePhoto sets it before the camera starts, and
	 * onActivityResult reads it back.
	 */
	private String mImageUrl;
	private Dialog mChooseDialog;
	private CustomProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_news);
		// Example: isjobfabu2 true with isjob 0 gives 1, a job post; with both at their defaults
		// it gives 0.
		mJob = isjobfabu2 ? 1 : isjob;
		initView();
	}

	private void initView() {
		findViewById(R.id.base_title_back).setOnClickListener(this);
		// Example: kind 1 gives 发布招聘, kind 2 gives 我要提问, and any other value gives 发布动态.
		setCusTitle(mJob == 1 ? "发布招聘" : (mJob == 2 ? "我要提问" : "发布动态"));
		findViewById(R.id.activity_writenews_submit).setOnClickListener(this);
		findViewById(R.id.news_save_edit_btn).setOnClickListener(this);
		mTitle = (EditText) findViewById(R.id.activity_writenews_edit_title);
		mContent = (EditText) findViewById(R.id.activity_writenews_edit_content);
		mImageAdd = findViewById(R.id.news_imageadd);
		mImageAdd.setOnClickListener(this);
		mImageLys = new View[] { findViewById(R.id.news_image1_ly), findViewById(R.id.news_image2_ly),
				findViewById(R.id.news_image3_ly), findViewById(R.id.news_image4_ly),
				findViewById(R.id.news_image5_ly) };
		mImages = new ImageView[] { (ImageView) findViewById(R.id.news_image1),
				(ImageView) findViewById(R.id.news_image2), (ImageView) findViewById(R.id.news_image3),
				(ImageView) findViewById(R.id.news_image4), (ImageView) findViewById(R.id.news_image5) };
		int[] cancels = { R.id.news_image1_cancel, R.id.news_image2_cancel, R.id.news_image3_cancel,
				R.id.news_image4_cancel, R.id.news_image5_cancel };
		for (int i = 0; i < cancels.length; i++) {
			View cancel = findViewById(cancels[i]);
			// The tag is the slot index. showImages fills slots from 0 in list order, so slot i
			// always shows list entry i, and the same index removes the matching picture and
			// address.
			cancel.setTag(i);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					mPics.remove(index);
					mPicUrls.remove(index);
					// Redrawing shifts later pictures one slot left. Example: removing slot 1 of
					// three moves the third picture into slot 1 and hides slot 2.
					showImages();
				}
			});
		}
		// Both lists are empty here, so this hides all five slots and shows the add button.
		showImages();
	}

	/** Fills the first slots with the pictures in order; the add button shows while a slot is free. */
	private void showImages() {
		for (int i = 0; i < mImageLys.length; i++) {
			if (i < mPics.size()) {
				mImages[i].setImageBitmap(mPics.get(i));
				mImageLys[i].setVisibility(View.VISIBLE);
			} else {
				mImageLys[i].setVisibility(View.GONE);
			}
		}
		// The add button is the only way to add a picture, so hiding it once five pictures are
		// shown caps the count at five.
		mImageAdd.setVisibility(mPics.size() < mImageLys.length ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.news_save_edit_btn:
			// 收起键盘
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
			break;
		case R.id.news_imageadd:
			showChooseDialog();
			break;
		// The three buttons of the choose dialog share this listener (see showChooseDialog), so
		// their ids are handled here. Each of them closes the dialog first.
		case R.id.xuanqu:
			mChooseDialog.dismiss();
			Intent album = new Intent(Intent.ACTION_PICK);
			// ACTION_PICK over external images returns the chosen picture's content Uri in the
			// result Intent's data.
			album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(album, REQUEST_ALBUM);
			break;
		case R.id.paizhao:
			mChooseDialog.dismiss();
			takePhoto();
			break;
		case R.id.quxiao:
			mChooseDialog.dismiss();
			break;
		case R.id.activity_writenews_submit:
			// Both texts are trimmed before the check, so a whitespace-only title or text counts
			// as empty. The title is checked first, so at most one toast shows.
			String title = mTitle.getText().toString().trim();
			String content = mContent.getText().toString().trim();
			if (title.length() == 0) {
				Utils.showToast("请输入标题");
			} else if (content.length() == 0) {
				Utils.showToast("请输入内容");
			} else {
				commitNews(title, content);
			}
			break;
		default:
			break;
		}
	}

	private void showChooseDialog() {
		// The dialog is built once and reused; later calls only show it again.
		if (mChooseDialog == null) {
			mChooseDialog = new Dialog(this, R.style.bottomdialogstyle);
			View view = getLayoutInflater().inflate(R.layout.dialog_choose_vedioorpic, null);
			view.findViewById(R.id.xuanqu).setOnClickListener(this);
			view.findViewById(R.id.paizhao).setOnClickListener(this);
			view.findViewById(R.id.quxiao).setOnClickListener(this);
			mChooseDialog.setContentView(view);
			// The dialog sits at the bottom of the screen, full width and as tall as its content.
			mChooseDialog.getWindow().setGravity(Gravity.BOTTOM);
			mChooseDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mChooseDialog.setCanceledOnTouchOutside(true);
		}
		mChooseDialog.show();
	}

	/**
	 * The first call asks for the camera permission; the camera starts once it is granted. The
	 * picture is written to a cache file, whose path is kept for onActivityResult.
	 */
	private void takePhoto() {
		checkNeedPermission(105, true);
		if (checkNeedPermission(105, false)) {
			// The file is named by the current millisecond, so each shot gets a new file in the
			// app's cache directory.
			File tmpfile = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
			mImageUrl = tmpfile.getPath();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(tmpfile);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.obmerel.user.fileprovider", tmpfile);
				camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(camera, REQUEST_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or shot changes nothing.
		if (resultCode == RESULT_OK) {
			Bitmap photo = null;
			// An album result needs the returned Uri. The camera writes to mImageUrl, so its
			// Intent data is never read.
			if (requestCode == REQUEST_ALBUM && data != null) {
				photo = Utils.getBitmapFromUri(this, data.getData());
			} else if (requestCode == REQUEST_CAMERA) {
				photo = BitmapFactory.decodeFile(mImageUrl);
				// The cache file is deleted right after decoding, whether or not decoding produced
				// a bitmap.
				new File(mImageUrl).delete();
			}
			if (photo != null) {
				// Scaled so the longer side is at most 320 px before upload. Example: 4000x3000
				// becomes 320x240.
				upLoadPic(Utils.compress(photo, 320));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts one JPEG picture, Base64 text in "pic"; the reply is "ok" followed by the picture's
	 * address, or "error..." text.
	 */
	private void upLoadPic(final Bitmap photo) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The JPEG is written at quality 100; its size is held down by the 320 px shrink done
		// before this call.
		photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		// NO_WRAP keeps the Base64 text on one line, with no line breaks inside the form value.
		params.put("pic", Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
		mHttpUtil.post(HttpUnited.getNewsUpPic(), params, new StringHttpResListener() {

			@Override
			public void onStart() {
				// The single dialog from showProgress is shown when the request starts and
				// dismissed in onFinish, whatever the outcome.
				showProgress("正在上传图片");
			}

			@Override
			public void onFinish() {
				mProgressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ILog.d("upLoadPic-onFailure", content);
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.d("upLoadPic-onSuccess", content);
				// Success means "ok" appears within the first nine characters of the reply.
				if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
					mPics.add(photo);
					// The picture and its address are added together only here, which keeps the
					// lists the same length. The address is the reply after its first two
					// characters, trimmed; for example "ok X" gives "X".
					mPicUrls.add(Utils.getsafesubstr(content, 2, content.length()).trim());
					showImages();
				} else {
					// Shows up to 43 characters of the reply starting at index 7; a reply of seven
					// characters or fewer adds nothing.
					Utils.showToast("上传失败" + Utils.getsafesubstr(content, 7, 50));
				}
			}
		});
	}

	/**
	 * Sends the post. Title, text, head, nickname and address are encrypted with the same key and
	 * IV as the comments of NearbyNewsDetailActivity; picurl holds the picture addresses joined by
	 * ";". The reply is "ok" followed by the new post's id, or "error..." text.
	 */
	private void commitNews(final String title, final String content) {
		byte[] bytekeyarr = { 0x4b, 0x45, 0x59, 0x5f, 0x50, 0x4c, 0x41, 0x43, 0x45, 0x48, 0x4f, 0x4c, 0x44, 0x45, 0x52, 0x5f, 0 };
		// utfToString stops at the first 0 byte, and the length passed leaves out the last byte
		// anyway. keyStr is therefore built from the 16 bytes before it, which matches the 16 key
		// bytes encStrToStr uses.
		String keyStr = Utils.utfToString(bytekeyarr, bytekeyarr.length - 1);
		// Addresses are joined in picture order by ";", so two pictures give "A;B". With no
		// pictures this is the empty string.
		final String picurl = TextUtils.join(";", mPicUrls);
		String headstr = Utils.getShareString(FinalNameString.HEAD_KEY);
		// The head address goes without its "?" signature part, as with comments.
		String[] headstrarr = headstr.split("\\?");
		// Only a head address with exactly one "?" is cut. With no "?", or with two or more, the
		// address is sent whole.
		if (headstrarr.length == 2) {
			headstr = headstrarr[0];
		}
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("title", Utils.encStrToStr(title, keyStr, "HTTP_KEY_PLACEHOLDER"));
		params.put("text", Utils.encStrToStr(content, keyStr, "HTTP_KEY_PLACEHOLDER"));
		params.put("picurl", picurl);
		// The location values become text by string concatenation.
		params.put("lon", MapActivity.userLocationLon + "");
		params.put("lat", MapActivity.userLocationLat + "");
		params.put("u_head", Utils.encStrToStr(headstr, keyStr, "HTTP_KEY_PLACEHOLDER"));
		params.put("u_nickname", Utils.encStrToStr(Utils.getShareString(FinalNameString.NAME_KEY), keyStr, "HTTP_KEY_PLACEHOLDER"));
		// addr is the chosen city and the street joined by one space, encrypted like the other
		// text fields.
		params.put("addr", Utils.encStrToStr((MapActivity.mUserChooseCity + " " + MapActivity.userLocationStreet), keyStr, "HTTP_KEY_PLACEHOLDER"));
		params.put("u_sex", Utils.getShareString(FinalNameString.SEX_KEY));
		params.put("isjob", mJob + "");
		mHttpUtil.post(HttpUnited.getNewsCommit(), params, new StringHttpResListener() {

			@Override
			public void onStart() {
				showProgress("正在提交");
			}

			@Override
			public void onFinish() {
				mProgressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ILog.d("commitNews-onFailure", content);
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String reply) {
				// The parameter is named reply so that content, the post text captured from
				// commitNews, can still be used in the local bean below.
				ILog.d("commitNews-onSuccess", reply);
				if (Utils.getsafesubstr(reply, 0, 9).contains("ok")) {
					Utils.showLongToast("发布成功");
					try {
						NearbyNewsBean news = new NearbyNewsBean();
						// The new id is the reply from index 2 to 20, parsed as an integer; for
						// example "ok1234" gives 1234. Text that does not parse throws, and the
						// catch below skips the list update, but the screen still closes.
						news.newsid = Integer.valueOf(Utils.getsafesubstr(reply, 2, 20));
						news.setmTitle(title);
						news.setmContent(content);
						news.setmPicUrl(picurl);
						// The time shown for the local copy is this device's current time, not the
						// server's.
						news.setmTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						news.setUuid(Utils.getShareString(FinalNameString.USER_ID_KEY));
						// Unlike the value sent, the local copy keeps the full head address, and
						// addr holds only the street.
						news.setU_head(Utils.getShareString(FinalNameString.HEAD_KEY));
						news.setU_nickname(Utils.getShareString(FinalNameString.NAME_KEY));
						news.setU_sex(Utils.getShareString(FinalNameString.SEX_KEY));
						news.setAddr(MapActivity.userLocationStreet);
						news.lon = MapActivity.userLocationLon;
						news.lat = MapActivity.userLocationLat;
						// The new post goes to the top of the list it belongs to, when that list is open.
						if (mJob == 1) {
							addToList(NearbyJobNewsFragment.mNewsData, NearbyJobNewsFragment.mAdapter, news);
						} else if (mJob == 2) {
							addToList(NearbyAskNewsFragment.mNewsData, NearbyAskNewsFragment.mAdapter, news);
						} else {
							addToList(NearbyNewsFragment.mNewsData, NearbyNewsFragment.mAdapter, news);
						}
					} catch (Exception e) {
					}
					// The screen closes after any ok reply, even if building the local copy
					// failed.
					toSuicide();
				} else {
					Utils.showLongToast("发布失败，" + Utils.getsafesubstr(reply, 7, 50));
				}
			}
		});
	}

	private void addToList(List<NearbyNewsBean> list, NearbyNewsAdapter adapter, NearbyNewsBean news) {
		// A fragment's static list and adapter stay null until that screen has set them; in that
		// case nothing is added.
		if (list != null && adapter != null) {
			// Index 0 puts the newest post first.
			list.add(0, news);
			adapter.notifyDataSetChanged();
		}
	}

	private void showProgress(String text) {
		// One dialog is created lazily and then reused by every upload and by the commit.
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(this);
		}
		mProgressDialog.show(text);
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
