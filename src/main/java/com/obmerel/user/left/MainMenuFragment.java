/*
 * Builds the drawer menu shown inside MapActivity: it fills the profile header, wallet label and
 * VIP badge from stored preferences, and routes each menu row to its screen. onCreateView inflates
 * the layout and calls initView, which binds the views and starts a background thread that writes
 * the personal invite QR image to a file. onResume and refreshVip re-read preferences so the
 * header follows changes made on other screens. Tapping the QR image opens a three-choice dialog
 * that either shares the invite link through share2weixin or copies the QR file into the public
 * gallery.
 */
package com.obmerel.user.left;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.balance.bike.AntecedentMoneyActivity;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.base.BaseFragment;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.QRCodeUtil;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CircleImageView;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.HavePayDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.nostra13.universalimageloader.core.ImageLoader;

//抽屉的内容
public class MainMenuFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Set to true whenever the view is created and back to false once onResume starts a normal
	 * download of the head image.
	 */
	public static boolean isChangeIcon;
	/**
	 * Static so other screens can reach the header avatar, which means it points at the view of
	 * the last inflated instance.
	 */
	public static CircleImageView mIcon;
	private TextView mName;
	private TextView mPhone;
	private LinearLayout mManager, mMessage, mCoupon, mSafeguard, mWallet,
			mAbout, mJoinWorker, mEntryVip;
	private TextView mWalletText;
	private TextView praise_text;
	private View.OnClickListener mDialoglistner10;
	private ImageLoader imageLoader;
	
	private ImageView entryVipIcon;
	private TextView entryVipText;
	
	private ImageView mPraiseUser;
	private HavePayDialog selectWorkerDialog;
	private ImageView misVip;
	private View view;
	private String myinvitcode;
	private String filePathUser;
	private Bitmap logoBm;
	private CustomDialog mCustomDialog10;
	private TextView mShareText;
	private LinearLayout mShare;
	/**
	 * Created when the class loads, so every getInstance call returns this same object; the fields
	 * above only get values once Android calls onCreateView on it.
	 */
	private static MainMenuFragment instance = new MainMenuFragment();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isChangeIcon = true;
		mActivity = (MapActivity) getActivity();
		view = inflater.inflate(R.layout.fragment_menu, null);
		initView();
		return view;
	}
	public static MainMenuFragment getInstance(){
		return instance;
	}
	private void initView() {
		mWalletText = (TextView) view
				.findViewById(R.id.fragment_menu_wallet);
		
		// The unused-coupon amount is stored as text and parsed to a double. "0" shows the bare
		// wallet label, and "5" adds a second line with 5 and the unused-coupon text. An empty
		// value or a negative number leaves the layout's own text. A non-numeric value makes
		// parseDouble throw.
		if (!Utils.isEmpty(Utils
				.getShareString(FinalNameString.NEW_USER_CHIT))
				&& Double.parseDouble(Utils
						.getShareString(FinalNameString.NEW_USER_CHIT)) == 0) {
			mWalletText.setText(getResources().getString(R.string.wallet));
		} else {
			if (!Utils.isEmpty(Utils
					.getShareString(FinalNameString.NEW_USER_CHIT))
					&& Double.parseDouble(Utils
							.getShareString(FinalNameString.NEW_USER_CHIT)) > 0) {
				mWalletText.setText(getResources().getString(R.string.wallet)
						+ "\n"
						+ Utils.getShareString(FinalNameString.NEW_USER_CHIT)
						+ "元券未用");
			}
		}
		mJoinWorker = (LinearLayout) view
				.findViewById(R.id.fragment_menu_class_join_worker);
		mJoinWorker.setOnClickListener(this);
		mMessage = (LinearLayout) view
				.findViewById(R.id.fragment_menu_personal_message);
		mMessage.setOnClickListener(this);
		
		mIcon = (CircleImageView) view
				.findViewById(R.id.fragment_menu_personal_icon);
		mName = (TextView) view
				.findViewById(R.id.fragment_menu_personal_name);
		misVip = (ImageView) view.findViewById(R.id.fragment_menu_isvip);
		entryVipIcon = (ImageView) view.findViewById(R.id.fragment_menu_entry_vip_icon);
		entryVipText = (TextView) view.findViewById(R.id.fragment_menu_entry_vip_text);
		
		// Runs only after misVip and both VIP entry views are bound, because refreshVip guards on
		// misVip alone.
		refreshVip();
		mPhone = (TextView) view
				.findViewById(R.id.fragment_menu_personal_number);
		mManager = (LinearLayout) view
				.findViewById(R.id.fragment_menu_order_manager);
		mManager.setOnClickListener(this);
		mEntryVip = (LinearLayout) view
				.findViewById(R.id.fragment_menu_entry_vip);
		mEntryVip.setOnClickListener(this);
		mCoupon = (LinearLayout) view
				.findViewById(R.id.fragment_menu_class_coupon);
		mCoupon.setOnClickListener(this);
		mSafeguard = (LinearLayout) view
				.findViewById(R.id.fragment_menu_class_safeguard);
		mSafeguard.setOnClickListener(this);
		mAbout = (LinearLayout) view
				.findViewById(R.id.fragment_menu_about_us);
		mAbout.setOnClickListener(this);
		mWallet = (LinearLayout) view
				.findViewById(R.id.fragment_menu_class_wallet);
		mWallet.setOnClickListener(this);
		praise_text = (TextView) view.findViewById(R.id.praise_user_text);
		if (Utils.getShareString(FinalNameString.SHAREDLGTEXT).contains("抽奖")) {
			praise_text.setText("点击您的专属二维码分享并抽奖");
		}
		mPraiseUser = (ImageView) view.findViewById(R.id.praise_user);
		mPraiseUser.setOnClickListener(this);
		// /------菜单二维码----------
		myinvitcode = Utils.getShareString(FinalNameString.INVIT_KEY);
		// The logo is decoded once on the UI thread and then handed to the QR thread, which only
		// reads it.
		logoBm = BitmapFactory.decodeResource(getResources(),
				R.drawable.xdxiuxiu_logo);
		// This is the one path the QR is written to and read back from. Both the image view and
		// the save-to-gallery action decode this file, not an in-memory bitmap.
		filePathUser = Utils.getFileRoot(mActivity) + File.separator
				+ "qr_usershareme.jpg";
		// QR generation runs off the UI thread. The image view keeps its layout drawable until the
		// file is written, and a failed write leaves it that way.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 二维码内容
				String shareUser = HttpUnited.getPraise() + "?tuiid="
						+ myinvitcode + "&phonen=" + Utils.getPhoneNumber()
						+ "&fro=anapp";
				// -------生成二维码------

				boolean successUser = QRCodeUtil.createQRImage(shareUser, 480,
						480, logoBm, filePathUser);
				if (successUser) {
					// Views may only be touched on the UI thread, so the finished file is decoded
					// and shown from here.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							mPraiseUser.setImageBitmap(BitmapFactory
									.decodeFile(filePathUser));
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Public so other screens can redraw the badge, for example after a payment. It does nothing
	 * before initView has run.
	 */
	public void refreshVip(){
		if(misVip!=null){
			if (isVip()) {
				misVip.setImageResource(R.drawable.vip);
				entryVipIcon.setImageResource(R.drawable.vip);
				try {
					// The expiry shown is the stored pay date with its first four characters, the
					// year, raised by one and characters 4 to 9 ("-MM-dd") kept. A value shorter
					// than 10 characters or a non-numeric year throws, and the empty catch leaves
					// the previous text in place.
					String joinpaytime = Utils
							.getShareString("joinpaytime");
					long yearint = Long.valueOf(joinpaytime.substring(0, 4)) + 1;
					String outtimestr = yearint
							+ joinpaytime.substring(4, 10);
					entryVipText.setText("VIP会员有效期\n" + outtimestr);
				} catch (Exception e) {
				}
				
			} else {
				misVip.setImageResource(R.drawable.notvip);
				entryVipIcon.setImageResource(R.drawable.notvip);
				entryVipText.setText("成为VIP会员");

			}
		}
	}

	@Override
	public void onResume() {
		// While UserMessageActivity is uploading a new photo, its in-memory bitmap is shown so the
		// avatar does not fall back to the old server image.
		if (UserMessageActivity.uploading) {
			mIcon.setImageBitmap(UserMessageActivity.mphoto);
		} else {
			MapActivity.downLoadImage(mIcon,
					Utils.getShareString(FinalNameString.HEAD_KEY),
					R.drawable.timg);
			isChangeIcon = false;
		}
		String name = Utils.getShareString(FinalNameString.NAME_KEY);
		// A logged-in user with no stored name gets a prompt to pick one. A user who is not logged
		// in always gets the not-logged-in text, whatever name is stored.
		mName.setText(MapActivity.isLanding ? (Utils.isEmpty(name) ? "起个名字吧"
				: name) : "未登录");
		String phone = Utils.getShareString(FinalNameString.PHONE_KEY);
		StringBuffer bufferPhone = Utils.cutString(phone);
		mPhone.setText(bufferPhone);
		super.onResume();
	}

	/**
	 * A member is VIP when the day difference from the pay date to today is between 0 and 364, so a
	 * payment made today counts. A missing or short date is not VIP. The sign and unit of dateDiff
	 * follow Utils.dateDiff.
	 */
	private boolean isVip() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String datestr = sDateFormat.format(new java.util.Date());
		String joinpaytime = Utils
				.getShareString("joinpaytime");
		// Starts at -1 so a missing or short date fails the range check below.
		long daynumber = -1;
		if (joinpaytime.length() >= 10) {
			daynumber = Utils.dateDiff(joinpaytime.substring(0, 10), datestr,
					"yyyy-MM-dd");
		}

		if (daynumber >= 0 && daynumber < 365) {

			return true;
		} else {
			return false;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_menu_personal_message:
			// Each entry follows the same pattern. A second tap inside the window set by
			// isFastDoubleClick hits the empty branch and is ignored, so the screen is not
			// launched twice.
			if (Utils.isFastDoubleClick()) {

			} else {
				UserMessageActivity.ismenuentry = true;
				mActivity.startActivity(new Intent(mActivity,
						UserMessageActivity.class));
			}
			break;
		case R.id.fragment_menu_entry_vip:
			if (Utils.isFastDoubleClick()) {

			} else {
				Intent intent = new Intent(mActivity,
						AntecedentMoneyActivity.class);
				intent.putExtra("task", "1");
				mActivity.startActivity(intent);
			}
			break;
		case R.id.fragment_menu_order_manager:
			if (Utils.isFastDoubleClick()) {

			} else {
				mActivity.startActivity(new Intent(mActivity,
						OrderManagerActivity.class));
			}
			break;
		case R.id.fragment_menu_class_wallet:
			if (Utils.isFastDoubleClick()) {

			} else {
				mActivity.startActivity(new Intent(mActivity,
						WalletActivity.class));
			}
			break;
		case R.id.fragment_menu_class_safeguard:
			if (Utils.isFastDoubleClick()) {

			} else {
				mActivity.startActivity(new Intent(mActivity,
						SafeguardActivity.class));
			}
			break;
		case R.id.fragment_menu_class_coupon:

			if (Utils.isFastDoubleClick()) {

			} else {
				// CouponActivity keeps its selection state in static fields. They are cleared here
				// so that opening from the menu browses coupons instead of reusing an order's
				// selection mode.
				CouponActivity.selectmode = false;// 选择模式关
				CouponActivity.selectedcoupon = null;
				CouponActivity.mOrder = null;
				mActivity.startActivity(new Intent(mActivity,
						CouponActivity.class));

			}

			break;
		case R.id.fragment_menu_class_join_worker:
			if (Utils.isFastDoubleClick()) {

			} else {

				// The query string is added straight after getWorkerInvitKey with no separator.
				// The string that method returns has to end so that "tuiid=" follows correctly.
				final String url = HttpUnited.getWorkerInvitKey() + "tuiid="
						+ Utils.getShareString(FinalNameString.INVIT_KEY)
						+ "&phonen=" + Utils.getPhoneNumber();

				mActivity.openWebUrl(url);
			}
			break;
		case R.id.fragment_menu_about_us:
			if (Utils.isFastDoubleClick()) {

			} else {

				mActivity.startActivity(new Intent(mActivity,
						SettingActivity.class));
			}
			break;
		case R.id.praise_user:
			// With true, the call is made before the dialog opens; the save branch below checks
			// again with false.
			mActivity.checkNeedPermission(101, true);
			// Kept in a field so the listener can dismiss the same dialog it belongs to.
			selectWorkerDialog = new HavePayDialog(mActivity,
					new HavePayDialog.HavePayDialogOnClickListener() {
						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							case R.id.activity_order_cancel:
								selectWorkerDialog.dismiss();
								break;
							case R.id.activity_order_again:
							case R.id.activity_order_complaint:
								selectWorkerDialog.dismiss();
								// Both share buttons use this branch: activity_order_again sends
								// flag 1 and activity_order_complaint sends flag 0. The invite
								// code is read again so the link uses the current stored value.
								int flag = 0;
								if (view.getId() == R.id.activity_order_again) {
									flag = 1;
								}
								// -----分享操作---
								myinvitcode = Utils
										.getShareString(FinalNameString.INVIT_KEY);
								if (flag == 1) {
									// For flag 1 the whole message goes into the title and the
									// description is empty. The flag 0 call below splits the same
									// text into a title and a description. Both links are tagged
									// fro=anaplined, while the QR content uses fro=anapp.
									BaseActivity.mApplication
											.share2weixin(
													flag,
													"【小钉修修】 找装修维修师傅，实时上门，智能匹配师傅，推荐老板使用奖15%",
													"",
													HttpUnited.getPraise()
															+ "?tuiid="
															+ myinvitcode
															+ "&phonen="
															+ Utils.getPhoneNumber()
															+ "&fro=anaplined",
													R.drawable.xdxiuxiu_logo);
								} else {
									BaseActivity.mApplication
											.share2weixin(
													flag,
													"【小钉修修】 找装修维修师傅",
													"实时上门，智能匹配师傅，推荐老板使用奖15%",
													HttpUnited.getPraise()
															+ "?tuiid="
															+ myinvitcode
															+ "&phonen="
															+ Utils.getPhoneNumber()
															+ "&fro=anaplined",
													R.drawable.xdxiuxiu_logo);
								}

								break;
							case R.id.activity_order_after_sale:
								// 保存二维码
								selectWorkerDialog.dismiss();
								// 请求权限以保存

								if (mActivity.checkNeedPermission(101,
										false)) {
									// 保存图片在相册
									File appDir = new File(
											Environment
													.getExternalStorageDirectory(),
											"ixiuxiuw");
									// mkdir makes one level only; if it fails, opening the output
									// stream throws FileNotFoundException, the error is printed and
									// nothing is added to the gallery.
									if (!appDir.exists()) {
										appDir.mkdir();
									}
									// The name is taken from the current time in milliseconds, so
									// saving more than once keeps each copy instead of
									// overwriting.
									String fileName = System
											.currentTimeMillis() + ".jpg";
									File file = new File(appDir, fileName);
									boolean saved = false;
									try {
										FileOutputStream fos = new FileOutputStream(
												file);
										try {
											// Re-encodes the cached QR file at quality 100. If that
											// file was never written, decodeFile returns null and
											// nothing is saved. The stream is always closed.
											Bitmap qrBm = BitmapFactory
													.decodeFile(filePathUser);
											if (qrBm != null
													&& qrBm.compress(
															Bitmap.CompressFormat.JPEG,
															100, fos)) {
												fos.flush();
												saved = true;
											}
										} finally {
											fos.close();
										}
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
										saved = false;
									}
									// A failed write skips both the media-store insert and the
									// success toast.
									if (!saved) {
										break;
									}
									try {
										// Registers a copy of the file with the media store. If
										// this throws, the scan broadcast and the toast below
										// still run.
										MediaStore.Images.Media
												.insertImage(mActivity
														.getContentResolver(),
														file.getAbsolutePath(),
														fileName, null);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									// 通知图库更新
									mActivity.sendBroadcast(new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
											Uri.fromFile(new File(file
													.getPath()))));
									Utils.showToast("已保存到相册");
								}

								break;
							default:
								break;
							}
						}
					});
			// These three labels fill the dialog's buttons. Which label belongs to which button id
			// is decided inside HavePayDialog.
			selectWorkerDialog.setContent("保存到相册", "微信朋友圈", "微信好友");
			break;
		default:
			break;
		}

	}
}
