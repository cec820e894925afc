/*
 * Shows an unpaid order with its worker, price and coupon, and takes payment through the Alipay or
 * WeChat SDK. The order arrives through the static mOrder, which must be set before launch. aliPay
 * and requestPay first fetch signed payment data from the server and show the waiting dialog
 * mCustomDialog2; the payment result later reaches the static MyHandler. That handler, or onResume
 * once payHadSuccess is true, finishes through doPaySuccess or directPaymentToJump. Both clear
 * mMyHandler, so the success step runs at most once. The back button offers to leave, or to
 * publish the unpaid order to the reward area.
 */
package com.obmerel.user.mainview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.bean.PriceItem;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.left.CouponActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CircleImageView;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.obmerel.user.view.uilts.PayDialog;
import com.obmerel.user.view.uilts.PaySuccessyDialog;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.text.DecimalFormat;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未支付订单
 * */
public class PayActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener {

	/**
	 * Shared order model, read without a null check in initView, so callers must assign it before
	 * starting this activity; edits made here stay visible to other screens.
	 */
	public static OrderDataBean mOrder = null;
	/**
	 * Must stay 1, because MyHandler matches Alipay results with the literal case 1; WX_PAY and
	 * WX_PAYFAIL are public so code outside this class can post those message codes.
	 */
	private final static int ALI_PAY = 1 ;
	public final static int WX_PAY = 2 ;
	public final static int WX_PAYFAIL = 3 ;
	/**
	 * Chosen payment method; it starts as Alipay and only onCheckedChanged changes it.
	 */
	private int PAY_STATE = ALI_PAY;
	private RadioButton alipay,wxin;
	private ImageView mBack;
	private TextView mRightbtn;
	private RelativeLayout mTitleView;
	private RadioGroup mGroup;
	private CircleImageView mIcon;
	private ImageView mPhone;
	private TextView mDisOrder; // 取消订单
	private LinearLayout mPayLy;
	private TextView mIntroduce;
	private View line;
	private RelativeLayout mRelativeLayout;
	private final int COUPON_CODE = 2;
	private Button mPay;
	private TextView mNameAWork,mOrderContent,mWorkProfessions,mLevelNum,mOrderNum,mOrderMoney,mOrderWorkMoney;
	private RatingBar mLevel;
	private TextView mcouponentry;
	private PopupWindow mPopupMore;
	
	private CustomProgressDialog mProgressDialog;
	
	private String mtype;
	private PayDialog pay;
	private PaySuccessyDialog success;
	
	/**
	 * Non-null only while this activity is alive and its payment success has not been handled yet;
	 * onDestroy and both success paths set it back to null.
	 */
	public static MyHandler mMyHandler = null;
	/**
	 * Receives payment results on the main thread. A success counts only if the waiting dialog
	 * mCustomDialog2 was still showing, so a user who closed that dialog does not get the
	 * automatic jump here.
	 */
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		private CustomDialog mCustomDialog;
		private OnClickListener mDialoglistner;
		
		@Override
		public void handleMessage(Message msg) {
			// Dismissing the waiting dialog first records whether it was open; the same flag then
			// decides whether a success message is acted on.
			boolean ishowing = false;
			if(mCustomDialog2!=null&&mCustomDialog2.mBuilder.isShowing()==true){
				mCustomDialog2.mBuilder.dismiss();
				mCustomDialog2 = null;
				ishowing = true;
			}else{
				ishowing = false;
			}
			
			switch (msg.what) {
			case 1:
				// msg.obj is the raw result string that the background PayTask in aliPay posts
				// with a 2000 ms delay.
				PayResult payResult = new PayResult((String) msg.obj);
				// 同步返回的结果必须放置到服务端进行验证，建议商户依赖异步通知
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// The success is ignored if the waiting dialog was already gone, but
					// payHadSuccess is only set past this point.
					if(ishowing==false){
						return;
					}
					payHadSuccess = true;
					// Pay_Flag 1 (see isToPay) sends the user to the order screen; any other value
					// goes to the rating screen path in doPaySuccess.
					if(Pay_Flag == 1){
						directPaymentToJump();
					}else{
						doPaySuccess();
					}
				}
				break;
			// Unlike case 1, this toast is shown even when the waiting dialog was already closed.
			case WX_PAY:
				Utils.showToast("支付成功");
				if(ishowing==false){
					return;
				}
				payHadSuccess = true;
				if(Pay_Flag == 1){
					directPaymentToJump();
				}else{
					doPaySuccess();
				}
				break;
			case WX_PAYFAIL:
				Utils.showToast("支付失败");
				break;
			}
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyHandler = new MyHandler();
		// These extras pick the mode: islistpay and payflag 1 hide the payment options, and
		// iscreateorder adds the "more" menu and the publish-instead-of-leave dialog.
		islistpay = getIntent().getBooleanExtra("islistpay", false);
		iscreateorder = getIntent().getBooleanExtra("iscreateorder", false);
		Pay_Flag = getIntent().getIntExtra("payflag", 0);
		
		// The content view is set before initView, because every findViewById there needs the
		// inflated layout.
		setContentView(R.layout.activity_pay);
		cancelpaymoney = getIntent().getIntExtra("cancelpaymoney", 0);
		initView();
		// hiddenLayout runs after initView, because it uses views that initView looks up.
		if(Pay_Flag==1||islistpay == true){
			hiddenLayout();
			mtype = getIntent().getStringExtra("mtype");
		}
		initDate();
		showIcon();
	}

	/**
	 * Binds the views and click listeners. iscreateorder must already be read from the intent,
	 * because it decides whether the right title button is shown.
	 */
	private void initView() {
		mPayLy = (LinearLayout) findViewById(R.id.activity_pay_ly);
		mIntroduce = (TextView) findViewById(R.id.activity_pay_introduce);
		line = findViewById(R.id.pay_line);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.pay_worker_details);
		mRelativeLayout.setOnClickListener(this);
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		setCusTitle(R.string.pay_title);
		
		mTitleView = (RelativeLayout) findViewById(R.id.base_title_ly);
		mRightbtn = (TextView) findViewById(R.id.activity_title_right);
		if(iscreateorder== true){
			mRightbtn.setOnClickListener(this);
			mRightbtn.setVisibility(View.VISIBLE);
			mRightbtn.setText("更多");
		}
		mIcon = (CircleImageView) findViewById(R.id.activity_pay_icon);
		mIcon.setOnClickListener(this);
		mNameAWork = (TextView) findViewById(R.id.activity_pay_name_work);
		mWorkProfessions = (TextView) findViewById(R.id.activity_pay_work_class);
		mLevel = (RatingBar) findViewById(R.id.activity_estimate_star_level);
		mLevelNum = (TextView) findViewById(R.id.activity_pay_star_txt);
		mOrderNum = (TextView) findViewById(R.id.activity_pay_order_num);
		mPhone = (ImageView) findViewById(R.id.activity_pay_call);
		mPhone.setOnClickListener(this);
		mOrderContent = (TextView) findViewById(R.id.activity_pay_order_content);
		mOrderMoney = (TextView) findViewById(R.id.activity_pay_order_money);
		mOrderWorkMoney = (TextView) findViewById(R.id.activity_pay_order_work_money);
		mPay = (Button) findViewById(R.id.activity_pay_topay);
		mPay.setOnClickListener(this);
		mGroup = (RadioGroup) findViewById(R.id.activity_pay_group);
		mGroup.setOnCheckedChangeListener(this);
		alipay = (RadioButton) findViewById(R.id.activity_pay_ali);
		
		mcouponentry = (TextView) findViewById(R.id.activity_pay_coupon);
		// Once a coupon has been applied, the coupon entry is disabled and given no listener, so a
		// second coupon cannot be chosen.
		if(mOrder.getCouponmoney()>0){
			mcouponentry.setEnabled(false);
			mcouponentry.setText("已使用代金券减免"+mOrder.getCouponmoney()+"元");
		}else{
			mcouponentry.setOnClickListener(this);
		}
	}
	private boolean iscreateorder = false;
	
	private int cancelpaymoney = 0;
	

	/**
	 * Fills the order card from mOrder and its WorkBean. The rating bar and its text both come
	 * from getmStart.
	 */
	private void initDate() {
		WorkBean mBean = mOrder.getmWorkBean();
		mNameAWork.setText(String.format("%s·%s", mBean.getmName(),mBean.getmLevelCertification()));
		mOrderContent.setText(mOrder.getmOrderContent());
		mWorkProfessions.setText(mBean.getmProfessions());
		mLevel.setRating((float) (mBean.getmStart()));
		mLevelNum.setText(mBean.getmStart()+"");
		mOrderNum.setText(mBean.getmOrderNum()==0?"0单":mBean.getmOrderNum()+"单");
		// For fixed prices the label depends on the order: a buy order shows the bare price,
		// content containing 【招工】 shows a daily wage, and anything else gets a price prefix.
		if(mOrder.getmIsFixedPrice()==1){
			if(mOrder.getmIsBuyOrder()==1){
				mOrderMoney.setText(mOrder.getmOrderPrice()+"元");
			}
			else if(mOrder.getmOrderContent().contains("【招工】")){
				mOrderMoney.setText("日工资"+mOrder.getmOrderPrice()+"元");
			}else{
				mOrderMoney.setText("价钱"+mOrder.getmOrderPrice()+"元");
			}
		}else{
			mOrderMoney.setText(mOrder.getmOrderPrice()+"元");
		}
		
		// Price details are parsed into PriceItem lines, one per line, only for orders that are
		// not fixed-price; fixed-price orders show the raw detail string.
		LinkedList<PriceItem> pricedlist = new LinkedList<PriceItem>();
		PriceItem.parseAllPriceItemJsonStr(pricedlist, mOrder.getmPriceDetail());
		String showstr = "";
		if(mOrder.getmIsFixedPrice()!=1){
			for(int i=0;i<pricedlist.size();i++){
				showstr += pricedlist.get(i).toShow();
				showstr += "\n";
			}
			mOrderWorkMoney.setText(showstr);
		}
		else if(Pay_Flag == 1){
			mOrderWorkMoney.setText(mOrder.getmPriceDetail());
		}else{
			mOrderWorkMoney.setText(mOrder.getmPriceDetail());
		}
		
		// The button shows the amount after the coupon, e.g. price 100 with coupon 20 gives
		// "确认支付80.00元".
		mPay.setText("确认支付"+df.format(mOrder.getmOrderPrice()-mOrder.getCouponmoney())+"元");
	}
	/**
	 * Always two decimals and at least one integer digit, so 0.5 prints as "0.50".
	 */
	DecimalFormat df = new DecimalFormat("######0.00");   
	private boolean islistpay = false;
	private int Pay_Flag = 0;
	private void showIcon() {
		MapActivity.downLoadImage(mIcon, mOrder.getmWorkBean().getmIcon(),
				R.drawable.timg);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			showDialog();
			break;
		case R.id.activity_pay_icon:
			WorkMessageActivity.mBean = mOrder.getmWorkBean();
			Intent intentWorkMessage2 = new Intent(this, WorkMessageActivity.class);
			startActivity(intentWorkMessage2);
			break;
		case R.id.pay_worker_details:
			WorkMessageActivity.mBean = mOrder.getmWorkBean();
			Intent intentWorkMessage1 = new Intent(this, WorkMessageActivity.class);
			startActivity(intentWorkMessage1);
			break;
		case R.id.activity_pay_call:
			String num_phone = mOrder.getmWorkBean().getmPhoneNum();
			takePhone(num_phone);
			break;
		// Hands the selection mode and the order to CouponActivity through its static fields; the
		// chosen coupon comes back in onActivityResult under COUPON_CODE.
		case R.id.activity_pay_coupon: //代金券
			CouponActivity.selectmode = true;
			CouponActivity.selectedcoupon = null;
			CouponActivity.mOrder = mOrder;
			Intent addressIntent = new Intent(this, CouponActivity.class);
			startActivityForResult(addressIntent, COUPON_CODE);
			break;
		// The server call inside each pay method must succeed before any SDK payment starts.
		case R.id.activity_pay_topay://支付
			if(PAY_STATE==ALI_PAY){
				// 去调 服务端 获取签名的数据
				aliPay();
			}else if(PAY_STATE==WX_PAY){
				ILog.d("test", "微信支付1");
				requestPay();
				ILog.d("test", "微信支付2");
			}
			break;
		case R.id.activity_title_right: // 更多
			 // The popup is built once and reused. Only the cancel entry stays visible, and each
			 // tap toggles it open or closed.
			 if(mPopupMore==null){
				 View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_more, null);
				 mDisOrder = (TextView) view.findViewById(R.id.item_more_dis_order);
				 mDisOrder.setOnClickListener(this);
				 TextView mComplaint = (TextView) view.findViewById(R.id.item_more_complaint_order);
				 mComplaint.setVisibility(View.GONE);
				 TextView mHelp = (TextView) view.findViewById(R.id.item_more_help_order);
				 mHelp.setVisibility(View.GONE);
				 //只要取消订单
				 mPopupMore = Utils.getMore(view);
			 }
			 if(mPopupMore.isShowing()){
				 mPopupMore.dismiss();
			 }else{
				 // Lines up the popup's right edge with the title bar's right edge, e.g. title
				 // 1080 px and popup 300 px gives an x offset of 780.
				 int xPos = -mPopupMore.getWidth() + mTitleView.getWidth();
				 mPopupMore.showAsDropDown(mTitleView, xPos, 0);
			 }
			break;
		case R.id.custom_dialog_cancel:
			mCustomDialog1.mBuilder.dismiss();
			break;
		// Confirming the leave dialog publishes the order only in create-order mode; list-payment
		// mode and the default case simply close the screen.
		case R.id.custom_dialog_ensure:
			mCustomDialog1.mBuilder.dismiss();
			if(islistpay == true){
				toSuicide();
			}else if(iscreateorder==true){
				publishbuyorder();
			}else{
				toSuicide();
			}
			break;
		case R.id.item_more_dis_order://取消订单
			// Cancellation is sent only for orders in state 0; in other states the tap does
			// nothing.
			if(mOrder.getmOrderStateInt()==0){
				sendCancelUnRecvOrder();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Posts the cancel request with wuid 0 and a fixed cancel reason. The screen closes only when
	 * "ok" appears in the first 9 characters of the reply.
	 */
	private void sendCancelUnRecvOrder() {
		if(checkCommSrv()==false ){
			return;
		}
		
		HttpResParams params = new HttpResParams();
		params.put("wuid", String.valueOf(0));
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", mOrder.getmOrderId());
		params.put("cancel_cause", "暂时不需要了");
		mHttpUtil.post(HttpUnited.getCancelUrl(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("sendCancelUnRecvOrder", content);
						String substr = Utils.getsafesubstr(content, 0, 9);
						if(substr.contains("ok")){
							Utils.showToast("取消成功");
							toSuicide();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Utils.showToast("网络异常，请稍后再试");
					}
				});
	}

	/**
	 * Sets the order to state 8 on the server, then mirrors that state locally. On success it
	 * registers the order through mIService, opens OrderActivity with it and closes this screen.
	 */
	private void publishbuyorder() {
		if(checkCommSrv()==false ){
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(this);
		}
		mProgressDialog.show("正在发布");
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("wuid", String.valueOf(0));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", mOrder.getmOrderId());
		params.put("order_state", String.valueOf(8));
		mHttpUtil.post(HttpUnited.getChangeOrderState(),
				params, new StringHttpResListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						mProgressDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						mProgressDialog.dismiss();
						// Success is judged from the first 4 characters; on failure, characters 6
						// to 50 of the reply are shown as the message.
						String substr = Utils.getsafesubstr(content, 0, 4);
						if (substr.contains("ok")) {
							mOrder.setmOrderStateInt(8);
							mIService.CreateOrder(mOrder);
							OrderActivity.mOrder = mOrder;
							startActivity(new Intent(PayActivity.this, OrderActivity.class));  
							toSuicide();
							Utils.showLongToast("已帮您发布到了【师傅端APP】的悬赏订单区");
						} else {
							Utils.showToast(Utils.getsafesubstr(content, 6, 50));
						}
					}
					

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						mProgressDialog.dismiss();
						Utils.showToast("网络异常，请稍后再试");
					}
				});
	}

	/**
	 * 电话
	 */
	private void takePhone(final String num_Phone) {
		// Asks for confirmation before dialing the worker's number.
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("警告");
		builder.setPositiveButton("允许",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_DIAL only fills in the number in a dialer. The resolveActivity
						// check skips startActivity when no app can handle it, which would
						// otherwise throw.
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + num_Phone));
						// 如果这个intent系统可以处理的话，就进行处理
						if (intent.resolveActivity(getPackageManager()) != null) {
							startActivity(intent);
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled coupon screen or missing data leaves the order unchanged.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case COUPON_CODE:
				// Reads the coupon from CouponActivity's static field rather than from the result
				// intent; the pay button is updated only for amounts above 0.
				mOrder.setCouponmoney(CouponActivity.selectedcoupon.getmCouponMoney());
				if(mOrder.getCouponmoney()>0){
					mcouponentry.setEnabled(false);
					mcouponentry.setText("已使用代金券减免"+mOrder.getCouponmoney()+"元");
					
					mPay.setText("确认支付"+df.format(mOrder.getmOrderPrice()-mOrder.getCouponmoney())+"元");
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Refreshes mOrder from the server. A non-null order with a different id is ignored, while
	 * null always triggers the refresh. Reaching state 6 only sets payHadSuccess; the jump happens
	 * at the next onResume through doPaySuccess.
	 */
	public void updateOrderMessage(OrderDataBean keyvalue) {
		if((keyvalue!=null&&keyvalue.getmOrderIdInt()!=mOrder.getmOrderIdInt())){
			return ;
		}
		if(mOrder!=null){
			HttpResParams params = new HttpResParams();
			params.put("uuid",
					Utils.getShareString(FinalNameString.USER_ID_KEY));
			// In direct-payment mode (Pay_Flag 1) the worker id is sent as "0".
			params.put("wuid", isToPay()==true?"0":(mOrder.getmWorkBean().getmWorkID()+""));
			params.put("token",
					Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			params.put("order_id", mOrder.getmOrderId());
			
			params.put("uworkerinfo", "0");
			mHttpUtil.post(HttpUnited.getUserOrders(),
					params, new StringHttpResListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							ILog.d("getOrderMessage-onSuccess", content);
							
							try {
								JSONArray array = new JSONArray(content);
								if (array == null) {
									Utils.showToast("数据错误");
								} else if (array.length() != 0) {
									// Only the first element of the returned array is merged into
									// mOrder; an empty array changes nothing.
									JSONObject jsonObject = array.getJSONObject(0);
									mOrder.analysisJsonOB(jsonObject);
									if(mOrder.getmOrderStateInt()==6){
										payHadSuccess = true;
									}
								}
							} catch (JSONException e) {
								Utils.showToast("数据错误"+Utils.getsafesubstr(content, 0, 9));
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							Utils.showToast("网络异常，请稍后再试");
						}
					});
		}
	}
	
	private void requestPay(){
		// Stops early when the installed WeChat reports an SDK level below this threshold.
		if (mApplication.mWxAPI.getWXAppSupportAPI() < 0x22000001) {
			Utils.showToast("请安装最新微信，保证您的支付安全");
			return;
		}
		if (checkCommSrv() == false) {
			return;
		}
		// Clears any earlier success and records 1 for WeChat in payrestype, so a stale flag
		// cannot trigger doPaySuccess.
		payHadSuccess = false;
		payrestype = 1;
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.show("请求支付");
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put(FinalNameString.USER_TOKEN_KEY,
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("wuid", isToPay()==true?"0":(mOrder.getmWorkBean().getmWorkID()+""));
		params.put("order_id", mOrder.getmOrderId());
		params.put("flag", "2");
		mHttpUtil.post(HttpUnited.getPayId(),
				params, new StringHttpResListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						mProgressDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("onSuccess", content);
						mProgressDialog.dismiss();
						String substr = Utils.getsafesubstr(content, 0, 9);
						// A reply that starts with "error" is a failure; "error3" gets its own
						// message, and other codes show characters 6 to 15 of the reply.
						if (substr.contains("error")) {
							String errcode = Utils.getsafesubstr(content, 0, 9);
							if(errcode.equals("error3")){
								Utils.showToast("师傅已确认收到现金");
							}else{
								Utils.showToast("支付请求失败"
										+ Utils.getsafesubstr(content, 6, 15));
							}
						} else {
							try {
								// The reply is turned into the JSON payment parameters by
								// Utils.dStateSixStrstr; null means the format was not understood.
								String jsonstr = Utils.dStateSixStrstr(content,
										"PAY_RESPONSE_KEY_PLACEHOLDER");
								if(jsonstr==null){
									Utils.showToast("支付请求失败，请更新客户端版本");
									return;
								}
								jsonstr = jsonstr.trim();
								
								// The waiting dialog is created only if none is open. Its listener
								// clears mCustomDialog2, which tells MyHandler that the user
								// closed it.
								if (mCustomDialog2 == null) {
									mCustomDialog2 = new CustomDialog(PayActivity.this);
									mDialoglistner2 = new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											mCustomDialog2.mBuilder.dismiss();
											mCustomDialog2 = null;
										}
									};
								}
								mCustomDialog2.setContentCancel("正在调起支付，请稍后...\n\n支付完成后请在微信中点击完成\n你也可以在【我的订单】中查看支付状态", mDialoglistner2, mDialoglistner2);
								
								JSONObject jsonObject = new JSONObject(
										jsonstr);
								// Each signed field is copied from the server JSON; if any key is
								// missing, getString throws and the "数据异常" toast is shown.
								PayReq req = new PayReq();
								req.appId = jsonObject.getString("appid");
								req.partnerId = jsonObject
										.getString("partnerid");
								req.prepayId = jsonObject
										.getString("prepayid");
								req.nonceStr = jsonObject
										.getString("noncestr");
								req.timeStamp = jsonObject
										.getString("timestamp");
								req.packageValue = jsonObject
										.getString("package");
								req.sign = jsonObject.getString("sign");
								mApplication.mWxAPI.registerApp(
										FinalNameString.WX_PAY_ID);
								// Only sends the request to WeChat; the outcome is expected back
								// as a WX_PAY or WX_PAYFAIL message on mMyHandler.
								mApplication.mWxAPI.sendReq(req);
							} catch (JSONException e) {
								Utils.showToast("数据异常");
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						mProgressDialog.dismiss();
						Utils.showToast("网络异常，请稍后再试");
					}
				});
	}
	
	
	
	/**
	 * Follows the same server-then-SDK order as requestPay, records 2 in payrestype, and always
	 * sends the real worker id.
	 */
	public void aliPay(){
		if (checkCommSrv() == false) {
			return;
		}
		payHadSuccess = false;
		payrestype = 2;
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.show("请求支付");
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put(FinalNameString.USER_TOKEN_KEY,
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("wuid", mOrder.getmWorkBean().getmWorkID()+"");
		params.put("order_id", mOrder.getmOrderId());
		mHttpUtil.post(HttpUnited.getAliPay(),
				params, new StringHttpResListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						mProgressDialog.dismiss();
						ILog.d("onSuccess", content);
						String substr = Utils.getsafesubstr(content, 0, 9);
						if (substr.contains("error")) {
							String errcode = Utils.getsafesubstr(content, 0, 9);
							if(errcode.equals("error3")){
								Utils.showToast("师傅已确认收到现金");
							}else{
								Utils.showToast("支付请求失败"
										+ Utils.getsafesubstr(content, 0, 9));
							}
						} else {
							// 完整的符合支付宝参数规范的订单信息
							 final String payInfo = Utils.dStateSixStrstr(content,
 										"PAY_RESPONSE_KEY_PLACEHOLDER");
							 if(payInfo==null){
								 Utils.showToast("支付请求失败，请更新客户端版本");
								 return;
							 }
						    
							 if (mCustomDialog2 == null) {
									mCustomDialog2 = new CustomDialog(PayActivity.this);
									mDialoglistner2 = new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											mCustomDialog2.mBuilder.dismiss();
											mCustomDialog2 = null;
										}
									};
								}
								mCustomDialog2.setContentCancel("正在支付，请稍后...\n\n支付完成后请在支付宝中点击完成\n你也可以在【我的订单】中查看支付状态", mDialoglistner2, mDialoglistner2);
							 
							 // PayTask.pay blocks until the Alipay flow ends, so it runs on the
							 // thread pool and not on the main thread.
							 mThreadFactory.execute(new Runnable() {
									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(PayActivity.this);
										// 调用支付接口，获取支付结果
										 String result = alipay.pay(payInfo.trim(),true);
										 Message msg = new Message();
										 msg.what = ALI_PAY;
										 msg.obj = result;
										 // If the activity was destroyed or success was already
										 // handled while paying, the result is dropped.
										 if(mMyHandler==null){
											 return;
										 }
										 // The 2000 ms delay gives this screen time to return to
										 // the foreground before MyHandler dismisses the dialog
										 // and navigates.
										 mMyHandler.sendMessageDelayed(msg, 2000);
									}
								});
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						mProgressDialog.dismiss();
						Utils.showToast("网络异常，请稍后再试");
					}
				});
						
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mHandler.setBaseActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Finishes a success recorded while the screen was in the background, e.g. by
		// updateOrderMessage; it does nothing while payHadSuccess is false.
		doPaySuccess();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static handler makes late Alipay results and both success paths return
		// early.
		mMyHandler = null;
	}
	/**
	 * Set by MyHandler or by a server refresh, and cleared before each new payment; with
	 * mMyHandler it gates the success paths.
	 */
	private boolean payHadSuccess = false;
	/**
	 * 1 for WeChat and 2 for Alipay, set when a payment request starts.
	 */
	private int payrestype = 0;
	/**
	 * Runs once: it needs a live handler and a recorded success, then nulls the handler. An order
	 * in state 8 (published as a reward) moves to 7; any other order moves to 6, and the rating
	 * screen opens after the worker update.
	 */
	public void doPaySuccess() {
		if(mMyHandler==null||payHadSuccess==false){
			return;
		}
		if(mCustomDialog2!=null&&mCustomDialog2.mBuilder.isShowing()==true){
			mCustomDialog2.mBuilder.dismiss();
			mCustomDialog2 = null;
		}
		mMyHandler = null;
		if(mOrder.getmOrderStateInt()==8){
			mOrder.setmOrderStateInt(7);
		}else{
			mOrder.setmOrderStateInt(6);
			mIService.WorkPortUpdate(MapActivity.mUserMoveLon, MapActivity.mUserMoveLat, mOrder.getmWorkBean().getmWorkID()+"", mOrder.getmOrderId());
			EstimateActivity.mOrder = mOrder;
			startActivity(new Intent(this, EstimateActivity.class));
		}
		toSuicide();
	}
	private View.OnClickListener mDialoglistner;
	private CustomDialog mCustomDialog;
	private CustomDialog mCustomDialog1;
	private CustomDialog mCustomDialog2;
	private View.OnClickListener mDialoglistner2;

	/**
	 * The back key is consumed and shows the leave dialog; every other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showDialog();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Reuses one dialog, and this activity handles its cancel and ensure buttons in onClick.
	 */
	private void showDialog() {
		if (mCustomDialog1 == null) {
			mCustomDialog1 = new CustomDialog(this);
		}
		if(iscreateorder==true){
			mCustomDialog1.setContentPubli("未支付也可发布， 是否发布此订单到悬赏订单？", this, this);
		}else{
			mCustomDialog1.setContent("订单支付未完成,您确定要离开吗", this, this);
		}
		
	}

	

	/**
	 * Only the Alipay and WeChat buttons change the method; other ids leave PAY_STATE unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.activity_pay_ali:
			PAY_STATE = ALI_PAY;
			break;
		case R.id.activity_pay_wx:
			PAY_STATE = WX_PAY;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces the payment method options with the introduction text in list and direct-payment
	 * modes.
	 */
	public void hiddenLayout(){
		mPayLy.setVisibility(View.GONE);
		mIntroduce.setVisibility(View.VISIBLE);
		line.setVisibility(View.GONE);
	}
	/**
	 * Success path for direct payment: it runs once like doPaySuccess, always sets state 7, and
	 * opens OrderActivity instead of the rating screen.
	 */
	public void directPaymentToJump() {
		if(mMyHandler==null||payHadSuccess==false){
			return;
		}
		mMyHandler = null;
		mOrder.setmOrderStateInt(7);
		mIService.CreateOrder(mOrder);
		OrderActivity.mOrder = mOrder;
		startActivity(new Intent(this, OrderActivity.class));
		toSuicide();
	}
	
	/**
	 * Direct-payment mode, in which requests send wuid "0" and a successful payment jumps to the
	 * order screen.
	 */
	public boolean isToPay(){
		return Pay_Flag == 1;
	}
}
