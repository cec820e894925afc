/*
 * Collects a payment for either a yearly VIP fee or a deposit (optionally with a top-up), chosen
 * by the "task" intent extra, through Alipay or WeChat Pay. onCreate and initView fill the amount
 * and texts from that extra and shared preferences, and the radio group sets PAY_STATE, which the
 * pay button reads to pick the Alipay or WeChat request. Both requests post the user's id, token,
 * charge type and fee, then decode the server reply with Utils.dStateSixStrstr. The Alipay order
 * is paid on a worker thread and its result returned through mHandler for upLoadRes, which records
 * success in shared preferences. The WeChat order is handed to the WeChat API, and a timer then
 * calls toSuicide after eight seconds.
 */
package com.obmerel.user.balance.bike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.PayResult;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AntecedentMoneyActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	private TextView mMoneyCount,antecedentExplain,Introductions,IntroductionsRight;
	private ImageView mBack;
	private Button payButton;
	private RadioGroup mGoup;
	private RadioButton payWx,payAli;
	private CustomProgressDialog mProgressDialog;
	private TextView progressStrat,processEnd;
	/**
	 * Payment method read by onClick: 2 (WX_PAY) sends a WeChat order, 3 (WX_PAYFAIL) an Alipay
	 * order, and any other value does nothing. The initial 1 is replaced with 3 by initView.
	 */
	private int PAY_STATE = 1;
	/**
	 * Static, so it outlives this activity. It is set just before the WeChat request is sent: 7
	 * for the VIP fee, 6 for deposit-only, and 5 for any other task.
	 */
	public static int WX_FLAG = 0;
	/**
	 * Copy of the "task" extra: "1" VIP fee, "2" deposit plus top-up, "3" deposit only. It drives
	 * the displayed amount, the charge type and the fee.
	 */
	private String Taskflag;
	/**
	 * Written on the Alipay worker thread and read later by upLoadRes, so it carries the pay
	 * result between threads.
	 */
	private Message obtainMessage;
	private TimerTask mTimerTask;
	/**
	 * A single timer, reused by StartLockWindowTimer for the delayed toSuicide call.
	 */
	private final Timer timer = new Timer();
	
	public static final int WX_PAY = 2;
	public static final int WX_PAYFAIL = 3;
	/**
	 * Message code the Alipay worker attaches to its result; upLoadRes handles only this code.
	 */
	private static final int ANTECEDENT_ALI_PAY = 27;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_antecedent_money);
		Intent intent = getIntent();
		Taskflag = intent.getStringExtra("task");
		initView();
		// For the VIP task, this replaces the amount initView read from preferences with a fixed
		// 198 and rewrites the texts. initView must run first because it binds these views.
		if(!Utils.isEmpty(Taskflag)&&Taskflag.equals("1")){
			processEnd.setText("永久接单");
			mMoneyCount.setText("198元");
			setCusTitle("成为VIP会员");
			Introductions.setText("VIP会员费/年");
			IntroductionsRight.setVisibility(View.GONE);
			final String joinpaytip = Utils.getShareString("joinpaytip");
			final String ordertype = intent.getStringExtra("ordertype");
			antecedentExplain.setText("非会员每天仅可招工一次\n\nVIP会员权益：\n1.不限招工次数\n"+joinpaytip);
			// ordertype picks which limit the text describes. A missing extra, or any value other
			// than "1", "2" or "3", keeps the text set just above.
			if(ordertype!=null&&ordertype.equals("1")){
				antecedentExplain.setText("非会员每天仅可招工一次\n\nVIP会员权益：\n1.不限招工次数\n"+joinpaytip);
			}else if(ordertype!=null&&ordertype.equals("2")){
				antecedentExplain.setText("非会员每天仅可呼叫师傅2次\n\nVIP会员权益：\n1.不限呼叫师傅次数\n"+joinpaytip);
			}else if(ordertype!=null&&ordertype.equals("3")){
				antecedentExplain.setText("非会员每天仅可悬赏发布2次\n\nVIP会员权益：\n1.不限悬赏发布次数\n"+joinpaytip);
			}
			
			payButton.setText("支付年VIP会员费");
			progressStrat.setText("年VIP会员费缴纳");
		}
	}

	private void initView() {
		processEnd = (TextView) findViewById(R.id.authentication_process_end);
		mMoneyCount = (TextView) findViewById(R.id.antecedent_money_number);
		// Amount text depends on the task. With YAJIN stored as 99 and CHMONEY as 100, task "2"
		// shows "99元+100元充值". A missing or unknown task shows 0元.
		if(!Utils.isEmpty(Taskflag)&&Taskflag.equals("1")){
			mMoneyCount.setText(Utils.getShareString(FinalNameString.TO_HELP_PAY_TYPE)+"元");
		}else if(!Utils.isEmpty(Taskflag)&&Taskflag.equals("2")){
			mMoneyCount.setText(Utils.getShareString(FinalNameString.YAJIN)+"元+"+Utils.getShareString(FinalNameString.CHMONEY)+"元充值");
		}else if (!Utils.isEmpty(Taskflag)&&Taskflag.equals("3")) {//不包括充值赠送  
			mMoneyCount.setText(Utils.getShareString(FinalNameString.YAJIN)+"元");
		}else{
			mMoneyCount.setText("0元");
		}
		Introductions = (TextView) findViewById(R.id.antecedentmoney_linearLayout1_text);
		IntroductionsRight = (TextView) findViewById(R.id.antecedentmoney_linearLayout1_text_i);
		antecedentExplain = (TextView) findViewById(R.id.antecedent_explain);
		progressStrat = (TextView) findViewById(R.id.antecedentmoney_progress_start);
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		payButton = (Button) findViewById(R.id.antecedent_money_button);
		payButton.setOnClickListener(this);
		mGoup = (RadioGroup) findViewById(R.id.antecedentmoneyactivity_pay_group);
		mGoup.setOnCheckedChangeListener(this);
		payAli = (RadioButton) findViewById(R.id.antecedentmoneyactivity_pay_ali);
		payWx = (RadioButton) findViewById(R.id.antecedentmoneyactivity_pay_wx);
		setCusTitle(R.string.antecedent_money);
		// Starts on the Alipay path, so a click works before any radio button is checked.
		PAY_STATE = 3;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.antecedent_money_button:
			// 3 is what onCheckedChanged sets for the Alipay button, so it routes to
			// getAlipayChongZhi despite the constant's name.
			switch (PAY_STATE) {
			case WX_PAY:
				getWxChongZhi();			
				break;
			case WX_PAYFAIL:
				getAlipayChongZhi();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls toSuicide and returns true, so the default back handling does not
		// also run; other keys go to the base class.
		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_BACK:
			toSuicide();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.antecedentmoneyactivity_pay_ali:
			PAY_STATE = 3;
			break;
		case R.id.antecedentmoneyactivity_pay_wx:
			PAY_STATE = 2;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests a signed Alipay order from the server and pays it. Nothing is sent unless
	 * checkCommSrv returns true and the amount text is non-empty.
	 */
	public void getAlipayChongZhi(){
		if (checkCommSrv()) {
			if (Utils.isEmpty(mMoneyCount.getText().toString())) {
				Utils.showToast("系统出现问题");
			}else{
				mProgressDialog = new CustomProgressDialog(this);
				mProgressDialog.show("请求支付");
				HttpResParams params = new HttpResParams();
				params.put("uuid",Utils.getShareString(FinalNameString.USER_ID_KEY));
				params.put("token",Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
				// Charge type 3 is sent for the VIP task and 1 for every other task.
				if(Taskflag.equals("1")){
					params.put("chongzhi_type","3");
				}else{
					params.put("chongzhi_type","1");
				}
				// The fee follows Taskflag. Task "2" adds the two stored amounts as integers ("99"
				// and "100" give "199"), so both must parse as whole numbers or Integer.valueOf
				// throws. An unknown task sends nothing.
				if(!Utils.isEmpty(Taskflag)&&Taskflag.equals("1")){
					params.put("total_fee", "198");
				}else if(!Utils.isEmpty(Taskflag)&&Taskflag.equals("2")){
					params.put("total_fee",String.valueOf(Integer.valueOf(Utils.getShareString(FinalNameString.YAJIN))+Integer.valueOf(Utils.getShareString(FinalNameString.CHMONEY))));
				}else if (!Utils.isEmpty(Taskflag)&&Taskflag.equals("3")) {
					params.put("total_fee",Utils.getShareString(FinalNameString.YAJIN));
				}else{
					return;
				}
				ILog.e("支付宝接口", HttpUnited.getAlipayChongZhi());
				mHttpUtil.post(HttpUnited.getAlipayChongZhi(),params, new StringHttpResListener() {
					@Override
					public void onStart() {
					}
					@Override
					public void onFinish() {
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						mProgressDialog.dismiss();	
						Utils.showToast("网络异常，请稍后再试");
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.e("支付宝充值", content);
						mProgressDialog.dismiss();	
						// A reply whose first nine characters contain "error" is treated as a
						// server message, and characters 6 to 50 are shown. Anything else is
						// decoded as the payment order.
						if (Utils.getsafesubstr(content, 0, 9).contains(
								"error")) {
							Utils.showToast(Utils.getsafesubstr(content, 6, 50));
						} else {
							String jsonstr = Utils.dStateSixStrstr(content,
									"YOUR_DECRYPT_KEY");
							if (jsonstr == null) {
								Utils.showToast("支付请求失败，请更新客户端版本");
							}else{
								final String payInfo = jsonstr.trim();
								// PayTask.pay blocks until the Alipay flow ends, so it runs on
								// mThreadFactory. The result goes back through mHandler with code
								// ANTECEDENT_ALI_PAY.
								mThreadFactory.execute(new Runnable() {									
									@Override
									public void run() {
										PayTask alipay = new PayTask(AntecedentMoneyActivity.this);
										String result = alipay.pay(payInfo, true);
										obtainMessage = mHandler.obtainMessage();
										obtainMessage.what = ANTECEDENT_ALI_PAY;
										obtainMessage.obj = result;
										mHandler.sendMessage(obtainMessage);
									}
								});	
							}							
						}
					}
				
				});
			}
		}	
	}
	
	/**
	 * Handles the Alipay result stored in obtainMessage, so it must run only after the worker
	 * thread has set that field. A status of "9000" counts as paid.
	 */
	public void upLoadRes() {
		switch (obtainMessage.what) {
		case ANTECEDENT_ALI_PAY:
			
			PayResult payResult = new PayResult((String) obtainMessage.obj);
			// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
			payResult.getResult();
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
			if (TextUtils.equals(resultStatus, "9000")) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(46);
				}
				// After success, a VIP payment stores today's date as yyyy-MM-dd under
				// joinpaytime. Any other task sets YAJIN to "1", replacing the stored amount that
				// initView and the fee code read.
				Utils.showToast("支付成功");
				toSuicide();
				//缴纳会员费时候--成功的回调 
				if(!Utils.isEmpty(Taskflag)&&Taskflag.equals("1")){
					//自行获取系统的时间
					SimpleDateFormat sDateFormat   =   new  SimpleDateFormat("yyyy-MM-dd"); 
					//格式化成可以存储的格式--然后存储在本地使用
					String     datestr = sDateFormat.format(new  Date());	
					Utils.putShareString("joinpaytime", datestr);		
				}else{
					//缴纳押金成功--押金状态存为已缴纳
					Utils.putShareString(FinalNameString.YAJIN, "1");
				}
				
			}
			break;
		}
	}
	
	
	/**
	 * Builds the same order request as getAlipayChongZhi, plus flag "2". It runs only when the
	 * installed WeChat reports an API level at or above 0x22000001. The decoded reply is a JSON
	 * object whose fields fill a PayReq.
	 */
	public void getWxChongZhi() {
		if (mApplication.mWxAPI.getWXAppSupportAPI() < 0x22000001) {
			Utils.showToast("请安装最新微信，保证您的支付安全");
		} else {
			if (checkCommSrv()) {
				if (Utils.isEmpty(mMoneyCount.getText().toString())) {
					Utils.showToast("系统出现问题");
				} else {
					mProgressDialog = new CustomProgressDialog(this);
					mProgressDialog.show("请求支付");
					HttpResParams params = new HttpResParams();
					params.put("uuid",Utils.getShareString(FinalNameString.USER_ID_KEY));
					params.put("token",Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
					if(Taskflag.equals("1")){
						params.put("chongzhi_type","3");
					}else{
						params.put("chongzhi_type","1");
					}
					params.put("flag","2");
					if(!Utils.isEmpty(Taskflag)&&Taskflag.equals("1")){
						params.put("total_fee", "198");
					}else if(!Utils.isEmpty(Taskflag)&&Taskflag.equals("2")){
						params.put("total_fee",String.valueOf(Integer.valueOf(Utils.getShareString(FinalNameString.YAJIN))+Integer.valueOf(Utils.getShareString(FinalNameString.CHMONEY))));
					}else if (!Utils.isEmpty(Taskflag)&&Taskflag.equals("3")) {
						params.put("total_fee",Utils.getShareString(FinalNameString.YAJIN));
					}else{
						return;
					}
					mHttpUtil.post(HttpUnited.getWxChongZhi(),params,new StringHttpResListener() {
						@Override
						public void onStart() {
						}
						@Override
						public void onFinish() {
							// Runs in addition to the success and failure callbacks, which dismiss
							// the dialog themselves.
							mProgressDialog.dismiss();
						}
						@Override
						public void onFailure(int statusCode,
								String content, Throwable error) {
							mProgressDialog.dismiss();
							Utils.showToast("网络异常，请稍后再试");
						}
						@Override
						public void onSuccess(int statusCode, String content) {
							ILog.e("微信充值", content);
							mProgressDialog.dismiss();
							if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
								Utils.showToast(Utils.getsafesubstr(content, 6, 50));
							} else {
								String jsonstr = Utils.dStateSixStrstr(content,"YOUR_DECRYPT_KEY");
								if (jsonstr == null) {
									Utils.showToast("支付请求失败，请更新客户端版本");									
								} else {
									try {
										// getString throws JSONException on any missing key;
										// control then goes to the catch and no request is sent.
										JSONObject jsonObject = new JSONObject(jsonstr.trim());
										PayReq req = new PayReq();
										req.appId = jsonObject.getString("appid");
										req.partnerId = jsonObject.getString("partnerid");
										req.prepayId = jsonObject.getString("prepayid");
										req.nonceStr = jsonObject.getString("noncestr");
										req.timeStamp = jsonObject.getString("timestamp");
										req.packageValue = jsonObject.getString("package");
										req.sign = jsonObject.getString("sign");											
										// Registers the app id and records the task in WX_FLAG
										// before sending, then starts the eight-second timer.
										mApplication.mWxAPI.registerApp(FinalNameString.WX_PAY_ID);	
										if(!Utils.isEmpty(Taskflag)&&Taskflag.equals("1")){
											WX_FLAG = 7;
										}else if (!Utils.isEmpty(Taskflag)&&Taskflag.equals("3")) {
											WX_FLAG = 6;
										}else{
											WX_FLAG = 5;
										}
										mApplication.mWxAPI.sendReq(req);
										StartLockWindowTimer();
									} catch (JSONException e) {
										Utils.showToast("数据异常");
										e.printStackTrace();
									}
								}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Cancels any pending task before scheduling a new one, so repeated calls leave a single
	 * toSuicide due 8000 ms after the latest call.
	 */
	public void StartLockWindowTimer() {
		if (timer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			timer.schedule(mTimerTask, 8000);
		}
	}
	/**
	 * Runs on the Timer's own background thread, not on the main thread.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {
			toSuicide();
		}
	}

}
