/*
 * Lets the user pick a top-up amount and a payment channel, then asks the server for a signed
 * payment order and hands it to the Alipay or WeChat SDK. Two radio groups feed one listener: the
 * amount group fills PAY_MONEY and the channel group sets PAY_STATE. The pay button reads
 * PAY_STATE to choose getAlipayChongZhi or getWxChongZhi. Both paths post uuid, token and amount,
 * decrypt the reply with Utils.dStateSixStrstr, and then post a delayed message on mHandler. The
 * field obtainMessage keeps that last message, and upLoadRes reads it to report an Alipay result.
 */
package com.obmerel.user.balance.bike;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

import org.json.JSONException;
import org.json.JSONObject;

public class RushOfMoneyActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	private RadioGroup   mMoneyGroup;
	private RadioButton  mRButton1;
	private RadioButton  mRButton2;
	private RadioButton  mRButton3;
	private RadioButton  mRButton4;
	private RadioGroup   mGoup;
	private RadioButton  payAli;
	private RadioButton  payWx;
	private ImageView    mBack;
	private Button       payButton;
    /**
     * Holds WX_PAY when the WeChat option is checked and WX_PAYFAIL when the Alipay option is
     * checked; onClick uses it to choose the payment path, and any other value makes the pay
     * button do nothing.
     */
    private int          PAY_STATE = 1;
    /**
     * Amount as a decimal string, sent as total_fee; it stays empty until an amount button is
     * checked, and both payment methods stop with a toast while it is empty.
     */
    private String       PAY_MONEY = "";   
    public static final int WX_PAY = 2;  
    public static final int WX_PAYFAIL = 3;
    public static int       WX_FLAG = 0;
    /**
     * Last message posted to mHandler by either payment path, written by the Alipay worker thread
     * or by the WeChat callback; upLoadRes reads its what and obj, so it reflects the newest
     * payment attempt.
     */
    private Message         obtainMessage ;
    private CustomProgressDialog mProgressDialog ;
    private static final int ALI_PAY = 26;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rush_of_money);
		
		initView();
	}

	//初始化所有的控件
	private void initView() {
		
		mMoneyGroup = (RadioGroup) findViewById(R.id.rush_of_money_group);
		mMoneyGroup.setOnCheckedChangeListener(this);
		
		mRButton1 = (RadioButton) findViewById(R.id.rush_of_money1);
		mRButton1.setOnClickListener(this);
		
		mRButton2 = (RadioButton) findViewById(R.id.rush_of_money2);
		mRButton2.setOnClickListener(this);
		
		mRButton3 = (RadioButton) findViewById(R.id.rush_of_money3);
		mRButton3.setOnClickListener(this);
		
		mRButton4 = (RadioButton) findViewById(R.id.rush_of_money4);
		mRButton4.setOnClickListener(this);
		
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		 
		payButton = (Button) findViewById(R.id.rush_of_money_button);
		payButton.setOnClickListener(this);	
		
		mGoup = (RadioGroup) findViewById(R.id.rush_of_money_pay_group);
		mGoup.setOnCheckedChangeListener(this);
		
		payAli = (RadioButton) findViewById(R.id.rush_of_money_pay_ali);
		payWx = (RadioButton) findViewById(R.id.rush_of_money_pay_wx);
		
		setCusTitle(R.string.line_pay_btn);
		
		// Makes Alipay the default channel, so pressing pay before touching the channel group
		// takes the getAlipayChongZhi path.
		PAY_STATE = WX_PAYFAIL;
	}

	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.rush_of_money_button:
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
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// Consumes only BACK; every other key reaches the default handling.
		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rush_of_money_pay_ali:
			PAY_STATE = WX_PAYFAIL;
			break;
		case R.id.rush_of_money_pay_wx:
			PAY_STATE = WX_PAY;
			break;
		case R.id.rush_of_money1:
			PAY_MONEY = "200";
			break;
		case R.id.rush_of_money2:
			PAY_MONEY = "100";
			break;
		case R.id.rush_of_money3:
			PAY_MONEY = "50";
			break;
		case R.id.rush_of_money4:
			PAY_MONEY = "20";
			break;

		default:
			break;
		}		
	}
	
	 
	
	/**
	 * Alipay top-up. Returns without a request when checkCommSrv fails or no amount is chosen.
	 * Otherwise it shows a progress dialog and posts the order request, and the decrypted reply
	 * becomes the order string passed to PayTask.
	 */
	public void getAlipayChongZhi(){
		if (!checkCommSrv()) {
			return;
		}
		if (Utils.isEmpty(PAY_MONEY)) {
			Utils.showToast("请选择充值金额");
			return;
		}
		mProgressDialog = new CustomProgressDialog(RushOfMoneyActivity.this);
		mProgressDialog.show("请求支付");
		HttpResParams params = new HttpResParams();
		params.put("uuid",
				Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("chongzhi_type", "2");
		params.put("total_fee", PAY_MONEY);
		
		ILog.e("支付宝接口", HttpUnited.getAlipayChongZhi());
		
		mHttpUtil.post(HttpUnited.getAlipayChongZhi(), params,
				new StringHttpResListener() {					
					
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
						
						ILog.e("支付宝充值",content);
						
						mProgressDialog.dismiss();
						
						// A reply that does not decrypt (an error) gives null, caught by the check below.
						String  jsonstr = Utils.dStateSixStrstr(content, "YOUR_DES_KEY");
						if (jsonstr == null) {
							Utils.showToast("支付请求失败，请更新客户端版本");
							return;
						}
						final String payInfo = jsonstr ;
						// PayTask.pay runs on mThreadFactory rather than on the UI thread; its
						// result string travels back as an ALI_PAY message sent 2000 ms later.
						mThreadFactory.execute(new Runnable() {
							
							@Override
							public void run() {
								PayTask alipay = new PayTask(RushOfMoneyActivity.this);
								String result = alipay.pay(payInfo, true);
							     
						        obtainMessage = mHandler.obtainMessage();
						        obtainMessage.what = ALI_PAY;
						        obtainMessage.obj = result;
								mHandler.sendMessageDelayed(obtainMessage, 2000);
	 
							}
						}) ;		  
					}

					 
				});
	}
	/**
	 * Handles only an ALI_PAY message: the result string is wrapped in PayResult, and a
	 * resultStatus of "9000" shows the success toast and closes the page. Any other status, or any
	 * other what, leaves the page open with no message. It reads the obtainMessage field, so it
	 * must run after a payment path has set it.
	 */
	public void upLoadRes(){
		switch (obtainMessage.what) {
		case ALI_PAY:	
			PayResult payResult = new PayResult((String) obtainMessage.obj);
			payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                Utils.showToast("充值成功");
                toSuicide();
            } 
			break;

		default:
			break;
		}  
   }
	
	 public void getWxChongZhi(){
	        // The installed WeChat must report a supported API level of at least 0x22000001; a
	        // lower value, including a negative one, stops here before the network check.
	        int isPaySupported = mApplication.mWxAPI.getWXAppSupportAPI();
	        if(isPaySupported < 0x22000001){
	        	Utils.showToast("请安装最新微信，保证您的支付安全");
	        	return ;
	        }
			if (!checkCommSrv()) {
				return;
			}
			if (Utils.isEmpty(PAY_MONEY)) {
				Utils.showToast("请选择充值金额");
				return;
			}
			mProgressDialog = new CustomProgressDialog(RushOfMoneyActivity.this);
			mProgressDialog.show("请求支付");
			HttpResParams params = new HttpResParams();
			params.put("uuid",
					Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token",
					Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			params.put("chongzhi_type", "2");
			params.put("total_fee", PAY_MONEY);
			// Same fields as the Alipay request, plus flag "2".
			params.put("flag", "2");
			
			mHttpUtil.post(HttpUnited.getWxChongZhi(), params,
					new StringHttpResListener() {
						
						@Override
						public void onSuccess(int statusCode, String content) {			
							ILog.e("微信充值",content); 
							mProgressDialog.dismiss();
							
							String  jsonstr = Utils.dStateSixStrstr(content, "YOUR_DES_KEY");
							if (jsonstr == null) {
								Utils.showToast("支付请求失败，请更新客户端版本");
								return;
							}							
							try {
								// Every PayReq field is read with getString, so a reply missing
								// any of the seven keys throws JSONException and ends in the
								// "数据异常" toast without sending a request.
								JSONObject jsonObject = new JSONObject( jsonstr);
								
								 PayReq req = new PayReq();
			                     req.appId            = jsonObject.getString("appid");
			                     req.partnerId        = jsonObject.getString("partnerid");
			                     req.prepayId         = jsonObject.getString("prepayid");
			                     req.nonceStr         = jsonObject.getString("noncestr");
			                     req.timeStamp        = jsonObject.getString("timestamp");
			                     req.packageValue     = jsonObject.getString("package");
			                     req.sign             = jsonObject.getString("sign"); 
			                     // Sets the shared static WX_FLAG to 6 and schedules a message
			                     // with what 28 on mHandler 2000 ms later; both happen before the
			                     // app is registered and the request is sent to WeChat.
			                     WX_FLAG = 6 ;  
			                     obtainMessage = mHandler.obtainMessage();
							     obtainMessage.what = 28 ;
								 mHandler.sendMessageDelayed(obtainMessage, 2000);
			                     mApplication.mWxAPI.registerApp(FinalNameString.WX_PAY_ID);
			                     mApplication.mWxAPI.sendReq(req);			                     
								
							} catch (JSONException e) {
								Utils.showToast("数据异常");
								e.printStackTrace();
							}
						}
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onFinish() {
							// Closes the dialog here as well, so it is dismissed on every outcome
							// of the WeChat request, not only in onSuccess and onFailure.
							mProgressDialog.dismiss();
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
	 * Closes the page the same way as the back arrow and the BACK key.
	 */
	public void toReturn() {
		toSuicide();
	}
}
