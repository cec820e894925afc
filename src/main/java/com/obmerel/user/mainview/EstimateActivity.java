/*
 * Rates the worker of a finished order. It shows the worker's photo, name, star level and order
 * count, and lets the user choose 1 to 5 stars, one quick tag from the item row matching those
 * stars, and optional text, then posts the rating. The static mOrder must be set before launch,
 * because initView reads it straight away. initDate creates six tag TextViews once, and
 * onRatingChanged relabels them; star_index and item_index record the shown row and the picked tag
 * for sendEstimate. Leaving before a successful post goes through a confirmation dialog, and a
 * five-star success may first show a store-review prompt.
 */
package com.obmerel.user.mainview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CircleImageView;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.obmerel.user.view.uilts.WordWrapView;

import java.util.ArrayList;
import java.util.List;

public class EstimateActivity extends BaseActivity implements View.OnClickListener,
		RatingBar.OnRatingBarChangeListener {
	private ImageView mBack;
	private CircleImageView mIcon;
	private TextView mNameAWork, mWorkProfessions, mLevelNum, mOrderNum;
	private RatingBar mLevel, mBig;
	private EditText mOther;
	private WordWrapView mLinear;
	private ArrayList<String> list = new ArrayList<String>();
	private Button mSend;
	private String position;
	private ViewGroup.LayoutParams params;
	private List<TextView> mList;
	private ImageView mPhone;
	public static OrderDataBean mOrder;
	/**
	 * Quick tags per star count: row 0 serves one star (and zero), row 4 serves five stars. No row
	 * has more than six entries, matching the six TextViews made in initDate.
	 */
	private String item[][] = { { "态度较差", "质量较差", "很不专业", "速度太慢", "不规范", "卫生不好" },
			{ "态度不好", "质量不好", "速度较慢", "不专业", "不规范", }, { "态度一般", "质量一般", "速度一般", "专业性不高", "没有规范" },
			{ "态度较好", "质量较好", "速度较快", "很专业" },
			{ "态度非常好", "质量一流", "速度一流", "非常专业", "上门超快" } };
	/**
	 * Row of item currently shown, -1 until initDate runs. item_index is the picked tag within
	 * that row, or -1 for none.
	 */
	private int star_index = -1;
	private int item_index = -1;
	private boolean isComment = false; // 是否评论中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estimate);
		initView();
		initDate();
		showIcon();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		setCusTitle(R.string.estimate);

		mIcon = (CircleImageView) findViewById(R.id.activity_estimate_icon);
		mIcon.setOnClickListener(this);

		mNameAWork = (TextView) findViewById(R.id.activity_estimate_name_work);
		mWorkProfessions = (TextView) findViewById(R.id.activity_estimate_work_class);

		mLevel = (RatingBar) findViewById(R.id.activity_estimate_star_level);
		ILog.i("level", mOrder.getmWorkBean().getmLevel() + "");
		mLevel.setRating(mOrder.getmWorkBean().getmStart());
		mLevelNum = (TextView) findViewById(R.id.activity_estimate_star_txt);
		mLevelNum.setText(mOrder.getmWorkBean().getmStart() + "");
		mOrderNum = (TextView) findViewById(R.id.activity_estimate_order_num);
		// A count of 0 shows a no-orders text instead of "0单".
		if (0 == mOrder.getmWorkBean().getmOrderNum()) {
			mOrderNum.setText("暂无订单");
		} else {
			mOrderNum.setText(mOrder.getmWorkBean().getmOrderNum() + "单");
		}

		mPhone = (ImageView) findViewById(R.id.activity_estimate_call);
		mPhone.setOnClickListener(this);
		// The call button is hidden when the worker's phone number is empty.
		if (0 == mOrder.getmWorkBean().getmPhoneNum().length()) {
			mPhone.setVisibility(View.GONE);
		}
		mBig = (RatingBar) findViewById(R.id.activity_estimate_big_star);
		mBig.setOnRatingBarChangeListener(this);

		mLinear = (WordWrapView) findViewById(R.id.activity_estimate_linear);

		mOther = (EditText) findViewById(R.id.activity_estimate_edit);

		mSend = (Button) findViewById(R.id.activity_estimate_ensure);
		mSend.setOnClickListener(this);
	}

	private void initDate() {
		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mList = new ArrayList<TextView>();
		// The six tag views are built only here. onRatingChanged changes just their text and
		// visibility, and each view's tag holds its position in mList for the click handler.
		for (int i = 0; i < 6; i++) {
			TextView textview = new TextView(this);
			textview.setBackgroundResource(R.drawable.cancel_text_back);
			textview.setTextColor(getResources().getColorStateList(
					R.color.cancel_text_color));
			textview.setTag(i);
			textview.setVisibility(View.INVISIBLE);
			textview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tmpindex = (Integer) v.getTag();
					// Single choice shown by disabling: the picked tag is disabled and the
					// previously picked one re-enabled. Tapping the current tag again changes
					// nothing.
					if (-1 == item_index) {
						mList.get(tmpindex).setEnabled(false);
					} else {
						if (item_index != tmpindex) {
							mList.get(item_index).setEnabled(true);
							mList.get(tmpindex).setEnabled(false);
						}
					}
					item_index = tmpindex;
				}
			});
			mLinear.addView(textview, params);
			mList.add(textview);
		}
		// Starts at five stars. star_index and item_index are set here directly, so the five-star
		// tags show whether or not the rating listener already fired.
		mBig.setRating(5);
		star_index = 4;
		item_index = -1;
		for (int i = 0; i < item[star_index].length; i++) {
			mList.get(i).setText(item[star_index][i]);
			mList.get(i).setVisibility(View.VISIBLE);
		}
		// A non-empty work icon list is treated as a worker with a profession; otherwise a
		// plain-user label is shown.
		if (mOrder.getmWorkBean().getmWorkIcon().size() > 0) {
			mWorkProfessions.setText(mOrder.getmWorkBean().getmProfessions());
		} else {
			mWorkProfessions.setText("普通用户");
		}
		mNameAWork.setText(mOrder.getmWorkBean().getmName() + "."
				+ mOrder.getmWorkBean().getmLevelCertification());
	}

	/**
	 * 显示服务人员的头像
	 */
	private void showIcon() {
		MapActivity.downLoadImage(mIcon, mOrder.getmWorkBean().getmIcon(),
				R.drawable.timg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			showDiaLog();
			break;
		case R.id.activity_estimate_icon:
			// Opens the detail screen only when the work icon list is non-empty, passing the bean
			// through WorkMessageActivity's static field.
			if (mOrder.getmWorkBean().getmWorkIcon().size() > 0) {
				WorkMessageActivity.mBean = mOrder.getmWorkBean();
				startActivity(new Intent(EstimateActivity.this,
						WorkMessageActivity.class));
			}
			break;
		case R.id.activity_estimate_call:
			takePhone(mOrder.getmWorkBean().getmPhoneNum());
			break;
		case R.id.activity_estimate_ensure:
			sendEstimate();
			break;
		// The two custom_dialog ids come from the leave-confirmation dialog, which showDiaLog
		// wires to this listener. Ensure closes the screen; cancel keeps the user here.
		case R.id.custom_dialog_cancel:
			mCustomDialog.mBuilder.dismiss();// 关闭对话框
			break;
		case R.id.custom_dialog_ensure:
			mCustomDialog.mBuilder.dismiss();// 关闭对话框
			toSuicide();
			break;
		default:
			break;
		}
	}

	/**
	 * Back always asks for confirmation instead of closing; other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showDiaLog();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private CustomDialog mCustomDialog;

	/**
	 * 显示对话框
	 */
	private void showDiaLog() {
		// The dialog object is created once and reused, and each Back press calls setContent on it
		// again.
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(EstimateActivity.this);
		}
		mCustomDialog.setContent("评论还未完成,您确定要离开吗", EstimateActivity.this,
				EstimateActivity.this);
	}

	private CustomProgressDialog mProgressDialog;

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		ILog.d("onRatingChanged", ratingBar + "," + rating + "," + fromUser);
		// Converts stars to a row of item: 3.0 becomes row 2, while 0 stays 0, so an empty bar
		// uses the one-star row. When the row changes, the tag choice is cleared and the views are
		// relabelled.
		if (0 != rating) {
			rating -= 1;
		}
		if (rating != star_index) {
			star_index = (int) rating;
			item_index = -1;
			clearTextItem();
			for (int i = 0; i < item[star_index].length; i++) {
				mList.get(i).setText(item[star_index][i]);
				mList.get(i).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Resets all six views, so rows with fewer tags leave the extra views invisible.
	 */
	private void clearTextItem() {
		for (TextView mtxt : mList) {
			mtxt.setEnabled(true);
			mtxt.setText("");
			mtxt.setVisibility(View.INVISIBLE);
		}
	}

	private void sendEstimate() {
		String item_str = "";
		// The star count is truncated to int, and 0 stars blocks sending.
		final int estnum = (int) mBig.getRating();
		if (0 == estnum) {
			Utils.showToast("请完善评价内容");
		} else {
			// The tag text is used only when both indices are in range, so with no tag picked just
			// the typed text is sent.
			if (star_index >= 0 && star_index < item.length && item_index >= 0
					&& item_index < item[star_index].length) {
				item_str = item[star_index][item_index];
			}
			mProgressDialog = new CustomProgressDialog(this);
			mProgressDialog.show("正在提交");
			HttpResParams params = new HttpResParams();
			params.put("wuid", mOrder.getmWorkBean().getmWorkID() + "");
			params.put("uuid",
					Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token",
					Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			params.put("order_id", mOrder.getmOrderId());
			// 选中的条目加上输入的评论
			final String eststr = item_str + mOther.getText().toString();
			params.put("est_str", eststr);
			params.put("est_num", estnum + "");
			// Same rule as the complaint screen: a non-empty work icon list sends the worker id as
			// wuid with p_uuid "0"; otherwise the id goes as p_uuid.
			if (mOrder.getmWorkBean().getmWorkIcon().size() > 0) {
				params.put("wuid", mOrder.getmWorkBean().getmWorkIDString());
				params.put("p_uuid", "0");
			} else {
				params.put("wuid", "0");
				params.put("p_uuid", mOrder.getmWorkBean().getmWorkIDString());
			}
			mHttpUtil.post(HttpUnited.getEstimate(), params,
					new StringHttpResListener() {

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							mProgressDialog.dismiss();
							ILog.d("sendEstimate-onFailure", content);
							Utils.showToast("网络异常，请稍后再试");
						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(int statusCode, String content) {
							ILog.d("sendEstimate-onSuccess", content);
							mProgressDialog.dismiss();
							if (Utils.getsafesubstr(content, 0, 9)
									.contains("ok")) {
								// The static order bean is updated locally, so code holding it
								// sees the new rating and text.
								mOrder.setmUserComment(estnum + "");
								mOrder.setmUserCommentContent(eststr);
								Utils.showToast("评价成功");
								// The review prompt appears only after a five-star rating and at
								// most once per screen. The stored hapingtip counter, read as 0
								// when missing or not a number, is raised and the prompt shown
								// while it is below 5. For example, "2" becomes "3" and the prompt
								// shows; at "5" the screen just closes.
								if (star_index >= 4
										&& null == mCustomDialog8) {
									int hatipcount = 0;
									try {
										hatipcount = Integer
												.valueOf(Utils.getShareString(FinalNameString.hapingtip));
									} catch (Exception e) {
									}
									if (hatipcount < 5) {
										Utils.putShareString(FinalNameString.hapingtip,
												(hatipcount + 1) + "");
										reputab();
									}
								}
								// Without the prompt the screen closes here, so the rating can't be sent twice.
								if (null == mCustomDialog8) {
									toSuicide();
								}
							} else {
								// The failure toast appends the snippet Utils.getsafesubstr takes
								// from positions 6 to 15 of the reply.
								Utils.showToast("评价失败"
										+ Utils.getsafesubstr(content, 6, 15));
							}
						}
					});
		}
	}

	private CustomDialog mCustomDialog8 = null;
	private View.OnClickListener mDialoglistner8 = null;

	/**
	 * Builds the prompt only once. Both buttons dismiss it and close the screen. Ensure also tries
	 * to open the app's store page, and any exception from startActivity, such as no app handling
	 * the market URI, is caught and printed.
	 */
	private void reputab() {
		if (null == mCustomDialog8) {
			mCustomDialog8 = new CustomDialog(this);
			mDialoglistner8 = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.custom_dialog_cancel:
						mCustomDialog8.mBuilder.dismiss();
						toSuicide();
						break;
					case R.id.custom_dialog_ensure:
						mCustomDialog8.mBuilder.dismiss();
						toSuicide();
						try {
							String mAddress = "market://details?id=com.obmerel.user";
							Intent marketIntent = new Intent(
									"android.intent.action.VIEW");
							marketIntent.setData(Uri.parse(mAddress));
							startActivity(marketIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				}
			};
			mCustomDialog8.setContentOk("给APP一个好评吧，臣妾跪谢了！", mDialoglistner8,
					mDialoglistner8);
		}
	}

	/**
	 * 访问电话
	 * 
	 * @param num_Phone
	 */
	private void takePhone(final String num_Phone) {

		// Asks before dialling. The positive button opens the dialer with a tel: URI rather than
		// placing the call, and does nothing when no app handles the dial intent.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("警告");
		builder.setPositiveButton("允许",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 用intent启动拨打电话
						Intent intent = new Intent(
								"android.intent.action.DIAL");
						intent.setData(Uri.parse("tel:" + num_Phone));
						if (intent.resolveActivity(EstimateActivity.this
								.getPackageManager()) != null) {
							EstimateActivity.this.startActivity(intent);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});
		builder.show();

	}

}
