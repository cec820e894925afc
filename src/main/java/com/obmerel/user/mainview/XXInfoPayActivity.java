/*
 * Shows an amount and description passed in by Intent and lets the user pay it through Alipay or
 * WeChat Pay. The radio group sets PAY_STATE, and the pay button posts the user id, token, order
 * id and amount, then runs the reply through Utils.dStateSixStrstr and trims it. For Alipay that
 * string goes to PayTask on a worker thread, and the outcome comes back as a handler message that
 * upLoadRes reads. For WeChat the reply's JSON fields fill a PayReq sent to the WeChat API. The
 * static WX_FLAG and chongzhifeetmp carry the payment state and amount to a later initView, and an
 * 8-second timer closes the screen unless WX_FLAG is 2.
 */
package com.obmerel.user.mainview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.handler.ServerHandler;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class XXInfoPayActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener
{
	private ImageView mBack;
	private TextView mMoneyCount;
	/**
	 * PAY_STATE value for WeChat Pay; Alipay uses the literal 3 instead of a constant.
	 */
	public static final int WX_PAY = 2;
	public static final int WX_PAYFAIL = 3;
	private Button payButton;
	private double ischongzhifee = 0.0;
	private RadioGroup mGoup;
	/**
	 * Selected payment channel: 2 is WeChat and 3 is Alipay, and initView sets 3 as the default.
	 */
	private int PAY_STATE = 1;
	private CustomProgressDialog mProgressDialog;
	/**
	 * Single timer thread for the WeChat close-out task; onDestroy cancels it.
	 */
	private final Timer timer = new Timer();
	private TimerTask mTimerTask;
	private TextView Introductions;
	private TextView xxinfoExplain; // 支付说明
	/**
	 * Filled by the Alipay worker thread and read later by upLoadRes for its what and obj.
	 */
	private Message obtainMessage;
	/**
	 * Static, so it outlives this instance: getWxChongZhi sets 8 before handing off to WeChat,
	 * initView reacts to 1 and 9 and then resets it to 0, and MyTimerTask leaves the screen open
	 * only when it is 2.
	 */
	public static int WX_FLAG = 0;// 微信支付弹回，检查支付结果
	private String orderid = "";// 充值订单号
	/**
	 * Static copy of the amount kept across the WeChat hand-off; initView restores it when WX_FLAG
	 * is 9.
	 */
	private static double chongzhifeetmp = 0.0;
	private String chongzhidesc;// 充值描述
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acctivity_xxinfo_pay);
		initView();
	}
	
	private void initView()
	{
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		Intent intent = getIntent();
		// Defaults to 0.0 when the extra is missing, which blocks the Alipay request and makes
		// WeChat requests go out without amount fields.
		ischongzhifee = intent.getDoubleExtra("paymoneynum", 0.00);
		chongzhidesc = intent.getStringExtra("paymoneydesc");// 充值描述
		orderid = intent.getStringExtra("orderid");// 充值订单号
		// Replaced with an empty string so the order_id parameter is never null.
		if(orderid == null)
		{
			orderid = "";
		}
		// 微信支付状态
		if(WX_FLAG == 9)
		{
			this.ischongzhifee= chongzhifeetmp;
		}
		setCusTitle("支付信息服务费");
		mMoneyCount = (TextView) findViewById(R.id.xxinfo_money_number);
		Introductions = (TextView) findViewById(R.id.xxinfomoney_linearLayout1_text);
		xxinfoExplain = (TextView) findViewById(R.id.xxinfo_explain);
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		payButton = (Button) findViewById(R.id.xxinfo_money_button);
		payButton.setOnClickListener(this);
		mGoup = (RadioGroup) findViewById(R.id.xxinfomoneyactivity_pay_group);
		mGoup.setOnCheckedChangeListener(this);
		PAY_STATE = 3;// 支付宝支付方式
		// Uses the double's string form, e.g. 5.0 shows as 5.0元; both pay methods refuse to run if
		// this text is empty.
		mMoneyCount.setText(ischongzhifee + "元");
		xxinfoExplain.setText(chongzhidesc);
		if(WX_FLAG == 1)
		{
			Utils.showLongToast("支付成功");
		}
		// A WX_FLAG of 9 means the WeChat payment came back paid, so the caller gets RESULT_OK and
		// the screen closes.
		if(WX_FLAG == 9)
		{
			Utils.showLongToast("支付成功");
			setResult(RESULT_OK);
			toSuicide();
		}
		// Both statics are reset so a later opening of this screen does not reuse this result.
		WX_FLAG = 0;
		chongzhifeetmp = 0.0;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Checked ids other than the two payment buttons leave PAY_STATE unchanged.
		switch(checkedId)
		{
			case R.id.xxinfomoneyactivity_pay_wx:
			{
				PAY_STATE = 2;
				break;
			}
			case R.id.xxinfomoneyactivity_pay_ali:
			{
				PAY_STATE = 3;
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		
		switch(v.getId())
		{
			case R.id.base_title_back:
			{
				toSuicide();
				break;
			}
			case R.id.xxinfo_money_button:
			{
				// Values other than 2 and 3 match no case, so the button then does nothing.
				switch(PAY_STATE)
				{
					case WX_PAY:
					{
						getWxChongZhi();
						break;
					}
					case 3:
					{
						getAlipayChongZhi();
						break;
					}
				}
				break;
			}
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			// Back key closes the screen the same way as the title back button and consumes the
			// event.
			case KeyEvent.KEYCODE_BACK:
				toSuicide();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		// Timer.cancel discards any scheduled close-out task so it cannot fire after the screen is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * 支付宝消费接口
	 */
	public void getAlipayChongZhi()
	{
		if(Utils.isEmpty(mMoneyCount.getText().toString()))
		{
			Utils.showToast("系统出现问题");
			return;
		}
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.show("请求支付");
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", orderid);
		// Only a positive amount is sent; zero or below shows an error and no request goes out.
		if(ischongzhifee > 0.0)
		{
			params.put("chongzhi_type", "6");
			params.put("total_fee", ischongzhifee + "");
			mHttpUtil.post(HttpUnited.getAlipayChongZhi(), params, new StringHttpResListener()
			{
				@Override
				public void onStart()
				{
				}
				
				@Override
				public void onFinish()
				{
				}
				
				@Override
				public void onFailure(int statusCode, String content, Throwable error)
				{
					mProgressDialog.dismiss();
					Utils.showToast("网络异常，请稍后再试");
				}
				
				@Override
				public void onSuccess(int statusCode, String content)
				{
					ILog.e("支付宝充值",content);
					mProgressDialog.dismiss();
					// The reply is passed through Utils.dStateSixStrstr with a fixed second
					// argument, and a null result counts as an unusable reply.
					String jsonstr = Utils.dStateSixStrstr(content, "DES_KEY_PLACEHOLDER");
					jsonstr = jsonstr == null ? null : jsonstr.trim();
					if(jsonstr == null)
					{
						Utils.showToast("支付请求失败，请更新客户端版本");
					}
					else
					{
						mHandler = ServerHandler.getInstance(XXInfoPayActivity.this);
						final String payInfo = jsonstr;
						// PayTask.pay blocks while the Alipay flow runs, so it is called off the
						// main thread, and its result string returns to the handler as message 34.
						mThreadFactory.execute(new Runnable()
						{
							public void run()
							{
								PayTask alipay = new PayTask(XXInfoPayActivity.this);
								String result = alipay.pay(payInfo, true);
								obtainMessage = mHandler.obtainMessage();
								obtainMessage.what = 34;
								obtainMessage.obj = result;
								mHandler.sendMessage(obtainMessage);
							}
						});
					}
				}
				
			});
		}
		else
		{
			Utils.showToast("系统出现问题");
			return;
		}
	}
	
	/**
	 * 支付宝消费结果回调
	 */
	public void upLoadRes()
	{
		// Only what 34, the Alipay result, is handled.
		switch(obtainMessage.what)
		{
			case 34:
			{
				PayResult payResult = new PayResult((String) obtainMessage.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				
				// Status 9000 counts as success, and the screen then closes with RESULT_OK only
				// when the amount is positive.
				if(TextUtils.equals(resultStatus, "9000"))
				{
					if(ischongzhifee > 0.0)
					{
						Utils.showLongToast("支付成功");
						setResult(RESULT_OK);
						toSuicide();
					}
				}
				else
				{
					// Any other status shows the result text when it is not empty.
					if(resultInfo.length() > 0)
					{
						Utils.showToast(resultInfo);
					}
				}
				break;
			}
		}
	}
	
	public void getWxChongZhi()
	{
		// Stops when the installed WeChat reports a supported API level below this fixed
		// threshold.
		if(mApplication.mWxAPI.getWXAppSupportAPI() < 0x22000001)
		{
			Utils.showToast("请安装最新微信，保证您的支付安全");
			return;
		}
		if(Utils.isEmpty(mMoneyCount.getText().toString()))
		{
			Utils.showToast("系统出现问题");
			return;
		}
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.show("请求支付");
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", orderid);
		// Unlike Alipay, the request is still sent when the amount is not positive, only without
		// chongzhi_type and total_fee.
		if(ischongzhifee > 0.0)
		{
			params.put("chongzhi_type", "6");
			params.put("total_fee", ischongzhifee + "");
		}
		
		mHttpUtil.post(HttpUnited.getWxChongZhi(), params, new StringHttpResListener()
		{
			
			@Override
			public void onStart()
			{
				
			}
			
			@Override
			public void onFinish()
			{
				mProgressDialog.dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				mProgressDialog.dismiss();
				Utils.showToast("网络异常，请稍后再试");
				
			}
			
			@Override
			public void onSuccess(int statusCode, String content)
			{
				ILog.e("微信充值",content);
				mProgressDialog.dismiss();
				String jsonstr = Utils.dStateSixStrstr(content, "DES_KEY_PLACEHOLDER");
				jsonstr = jsonstr == null ? null : jsonstr.trim();
				PayReq request = new PayReq();
				if(jsonstr == null)
				{
					Utils.showToast("支付请求失败");
				}
				else
				{
					try
					{
						// Every field is required: a missing key throws JSONException, which shows
						// a data error instead of sending the request.
						JSONObject jsonObject = new JSONObject(jsonstr);
						request.appId = jsonObject.getString("appid");
						request.partnerId = jsonObject.getString("partnerid");
						request.prepayId = jsonObject.getString("prepayid");
						request.nonceStr = jsonObject.getString("noncestr");
						request.timeStamp = jsonObject.getString("timestamp");
						request.packageValue = jsonObject.getString("package");
						request.sign = jsonObject.getString("sign");
						mApplication.mWxAPI.registerApp(FinalNameString.WX_PAY_ID);
						// The pending state and amount are stored in the statics before sendReq so
						// they survive this screen being left.
						if(ischongzhifee > 0.0)
						{
							WX_FLAG = 8;
							chongzhifeetmp = ischongzhifee;
						}
						mApplication.mWxAPI.sendReq(request);
						StartLockWindowTimer();
						// 8秒后仍未收到支付结果则关闭页面
					}
					catch(JSONException e)
					{
						Utils.showToast("数据异常");
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void StartLockWindowTimer()
	{
		if(timer != null)
		{
			// Cancelling the previous task first keeps at most one close-out pending if the user
			// pays more than once.
			if(mTimerTask != null)
			{
				mTimerTask.cancel(); // 将原任务从队列中移除
			}
			mTimerTask = new MyTimerTask(); // 新建一个任务
			timer.schedule(mTimerTask, 8 * 1000);
		}
	}
	
	class MyTimerTask extends TimerTask
	{
		
		@Override
		public void run()
		{
			// Runs on the timer thread after 8 seconds, and any WX_FLAG except 2 closes the
			// screen.
			if(WX_FLAG != 2)
			{
				toSuicide();
			}
		}
	}
}
