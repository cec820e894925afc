/*
 * Cancels the order held in the static mOrder, which is taken from OrderActivity.mOrder when it is
 * unset. The user picks one preset reason shown as a tag in a WordWrapView, types a reason, or
 * both, and the result is posted to HttpUnited.getCancelUrl(). A reply containing "ok" marks the
 * order cancelled, clears MapActivity's local order when it is the same one, notifies mIService
 * and closes with RESULT_OK. A reply containing "error61" may open XXInfoPayActivity for a fee;
 * when that returns RESULT_OK, a Timer waits three seconds and mHandler resubmits once on the main
 * thread with needpay false.
 */
package com.obmerel.user.mainview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.obmerel.user.view.uilts.WordWrapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 
 * 类名称：CancelOrderActivity
 * 
 * 描 述：订单取消页面
 */
public class CancelOrderActivity extends BaseActivity implements View.OnClickListener {

	// 返回按钮
	private ImageView mBack;
	// 取消的理由编辑框
	private EditText mEditText;
	// 确定按钮
	private Button mEnSure;
	// 放置取消理由选项的流式布局
	private WordWrapView mFlowlayout;
	// 自定义进度条
	private CustomProgressDialog mDialog;
	// 取消的理由选项
	private String[] item = { "价格太高", "计划改变", "师傅太远", "师傅想取消", "联系不上师傅",
			"师傅不能到达", "已跟师傅谈好" };

	// 用于标签式选择的文本框控件
	private TextView textview;
	// 一个专门装不定长度文本框的集合
	private List<TextView> mAllItem;
	// 标志当前选择的按钮
	private int curr = -1;

	// 传递过来的参数用于判断是取消哪一个订单
	private String mOrderId;

	/**
	 * Static, so it outlives this activity; initDate fills it only when it is null.
	 */
	public static OrderDataBean mOrder;
	private Timer mtimer;
	private TimerTask mtimerTask;

	// Handler的内部类
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Message 1 comes only from the timer task scheduled in onActivityResult. The handler
			// stops the timer, hides the dialog and resubmits without opening another payment
			// page.
			if (msg.what == 1) {
				if (mtimer != null) {
					mtimerTask.cancel();
					mtimer.cancel();
					mtimer = null;
				}
				mDialog.dismiss();
				sendCancelMessage(false);
			}
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel);

		// initView must come first, because initDate adds the reason tags into mFlowlayout, which
		// initView looks up.
		initView();
		initDate();

	}

	/**
	 * 
	 * 方法名称：initView 描 述：初始化控件
	 */
	private void initView() {

		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);

		setCusTitle(R.string.cancel_server);

		// 取消理由选项的流式布局
		mFlowlayout = (WordWrapView) findViewById(R.id.activity_cancel_linear);

		// 编辑框
		mEditText = (EditText) findViewById(R.id.activity_cancel_edit);

		// 确定按钮
		mEnSure = (Button) findViewById(R.id.activity_cancel_btn);
		mEnSure.setOnClickListener(this);
	}

	/**
	 * 方法名称：initDate 描 述：初始化数据
	 */
	private void initDate() {
		if (mOrder == null) {
			mOrder = OrderActivity.mOrder;
		}
		// 包裹壳，表示TextView的出现方式。
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mAllItem = new ArrayList<TextView>();
		// 循环遍历所有的取消原因
		for (int i = 0; i < item.length; i++) {
			// 实例化一个文本框
			textview = new TextView(this);
			// 文本框的点击效果
			textview.setBackgroundResource(R.drawable.cancel_text_back);
			// 文本框的字体颜色
			textview.setTextColor(getResources().getColorStateList(
					R.color.cancel_text_color));
			// 文本框显示的内容
			textview.setText(item[i]);
			// 设置文本框的标签
			textview.setTag(i);
			// 给每个文本框绑定一个点击监听
			textview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the index into both item and mAllItem. The chosen tag is disabled
					// to mark it, and the one chosen before is re-enabled. Example: tapping index
					// 1 and then index 2 re-enables 1 and disables 2.
					int num = (Integer) v.getTag();
					// 如果当前点击的按钮和标签不是同一个按钮的话
					if (curr != num) {
						// 如果之前有选择的控件item的话
						if (curr != -1) {
							// 把之前选择的变为可用
							mAllItem.get(curr).setEnabled(true);
						}
						// 将当前选择的控件item变成不可用
						mAllItem.get(num).setEnabled(false);
					}
					// 将当前的标签指向当前点击的标签
					curr = num;
				}
			});
			// 将这个文本框添加到流式布局
			mFlowlayout.addView(textview, params);
			// Views are added in the same order as item, so curr indexes both lists.
			mAllItem.add(textview);
		}

	}

	/**
	 * 
	 * 方法名称：onClick 描 述：点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.activity_cancel_btn:
			// 编辑框为空且没有选择取消理由时提示
			if (Utils.isEmpty(mEditText.getText().toString()) && curr == -1) {
				Utils.showToast("取消内容不能为空");
			} else {
				sendCancelMessage(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * needpay is true when the confirm button triggers the request, and false when the
	 * post-payment timer resubmits it.
	 */
	private void sendCancelMessage(final boolean needpay) {
		// Nothing is sent unless checkCommSrv() returns true.
		if (checkCommSrv()) {
			if (mDialog == null) {
				mDialog = new CustomProgressDialog(this);
			}
			mDialog.show("正在提交");
			// 联网验证是否取消成功

			// 添加参数
			HttpResParams params = new HttpResParams();
			params.put("uuid",
					Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token",
					Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			// 标志当前取消哪条订单
			params.put("order_id", mOrder.getmOrderId());
			// curr为-1表示没有选择取消理由
			if (curr == -1) {
				params.put("cancel_cause", mEditText.getText().toString());
			} else {
				// 判断取消原因的长度
				if (mEditText.getText().toString().length() > 0) {
					params.put("cancel_cause", item[curr] + "，"
							+ mEditText.getText().toString());
				} else {
					params.put("cancel_cause",
							item[curr] + mEditText.getText().toString());
				}
			}

			// When the worker has icons, its id goes as wuid and p_uuid is "0"; otherwise the same
			// id goes as p_uuid and wuid is "0".
			if (mOrder.getmWorkBean().getmWorkIcon().size() > 0) {
				params.put("wuid", mOrder.getmWorkBean().getmWorkIDString());
				params.put("p_uuid", "0");
			} else {
				params.put("wuid", "0");
				params.put("p_uuid", mOrder.getmWorkBean().getmWorkIDString());
			}

			params.put("canpay", "1");

			mHttpUtil.post(HttpUnited.getCancelUrl(), params,
					new StringHttpResListener() {
						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {
							// 设置按钮可点击
							mEnSure.setEnabled(true);
						}

						@Override
						public void onSuccess(int statusCode, String content) {

							mDialog.dismiss();

							if (Utils.getsafesubstr(content, 0, 3).contains("ok")) {
								if (MapActivity.localCreateOrder != null
										&& MapActivity.localCreateOrder
												.getmOrderIdInt() == mOrder
												.getmOrderIdInt()) {
									// Clears MapActivity's local order only when its numeric id
									// matches the order just cancelled.
									MapActivity.clearLocalOrder();
								}
								ILog.d("", content);
								mOrder.setmCancelState("1");
								mIService.WorkPortUpdate(
										MapActivity.mUserMoveLon,
										MapActivity.mUserMoveLat, mOrder
												.getmWorkBean().getmWorkID()
												+ "", mOrder.getmOrderId());
								Utils.showToast("取消成功");
								// -1 is RESULT_OK, so the opening screen can tell that the
								// cancellation succeeded.
								setResult(-1);
								toSuicide();
							} else {
								if (Utils.getsafesubstr(content, 0, 12)
										.contains("error61")) {
									Utils.showLongToast(Utils
											.getsaferightsubstr(content, 10, 50));
									// 需要支付的取消费用
									double cancelpaymoney = 0;
									try {
										// Reads the text Utils.getsafesubstr returns for positions
										// 0 to 3 and divides it by ten; "150" gives 15.0. If
										// parsing fails, the fee stays 0 and no payment page
										// opens.
										cancelpaymoney = Double.valueOf(Utils
												.getsafesubstr(content, 0, 3)) / 10.0;
									} catch (Exception e) {
									}
									// The fee page opens only for a positive amount on the first
									// submission. After payment, needpay is false, so this reply
									// only shows the toast.
									if (cancelpaymoney > 0 && needpay) {
										Intent intent = new Intent(
												CancelOrderActivity.this,
												XXInfoPayActivity.class);
										intent.putExtra("paymoneynum",
												cancelpaymoney);
										intent.putExtra(
												"paymoneydesc",
												Utils.getsaferightsubstr(
														content, 10, 50));
										intent.putExtra("orderid",
												mOrder.getmOrderId());
										// Request code 57 is matched in onActivityResult.
										startActivityForResult(intent, 57);
									}
								} else {
									Utils.showLongToast(Utils
											.getsaferightsubstr(content, 6, 50));
								}

							}
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							mDialog.dismiss();
							Utils.showToast("网络异常，请稍后再试");
						}

					});
		}
	}

	/**
	 * 方法名称：onKeyDown 描 述：对发生事件的监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 如果是按下返回键
		case KeyEvent.KEYCODE_BACK:
			// Back always closes the page at once, and the key is consumed.
			toSuicide();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 57:
			if (resultCode == -1) {
				// 支付返回后延时3秒再重新提交取消请求
				if (mtimer != null) {
					mtimerTask.cancel();
					mtimer.cancel();
					mtimer = null;
				}
				if (mtimer == null) {
					mtimer = new Timer();

					mtimerTask = new TimerTask() {

						@Override
						public void run() {
							Message message = new Message();
							message.what = 1;
							mHandler.sendMessage(message);
						}

					};
				}

				if (mDialog == null) {
					mDialog = new CustomProgressDialog(CancelOrderActivity.this);
				}
				mDialog.show("正在获取支付结果");
				// Fires once after 3000 ms on the timer's thread. The task only posts message 1,
				// so the resubmission runs on the main thread through mHandler.
				mtimer.schedule(mtimerTask, 3000);
			}
			break;

		default:
			break;
		}
	}
}
