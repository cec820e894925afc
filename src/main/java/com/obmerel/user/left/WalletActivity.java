/*
 * Shows the user's wallet and runs the deposit refund flow. On create and on each resume it posts
 * the stored user id and token for the balance, copies the JSON reply into the shared WalletBean
 * singleton and fills the balance, claim and deposit views from it. The deposit button acts on
 * WalletBean's yajinstate: 0 opens deposit payment, positive values open a confirm dialog whose
 * ensure button starts a WeChat (1) or Alipay (2) refund, and -1/-2 query that refund's status.
 * After a refund request succeeds, a MyTimerTask on timer1 ticks each second and the Handler runs
 * the status inquiry when recLen reaches zero.
 */
package com.obmerel.user.left;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.balance.bike.AntecedentMoneyActivity;
import com.obmerel.user.balance.bike.RushOfMoneyActivity;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.WalletBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mBack;
	private boolean isLoadMore = false;
	private boolean isRefresh;
	private TextView balances;
	private TextView confirm;
	private TextView fetchRule;
	private View.OnClickListener mDialoglistner10;
	private String myinvitcode;
	private CustomDialog mCustomDialog;
	private CustomDialog mCustomDialog10;
	private CustomProgressDialog mDialog;
	private TextView mFetchresult;
	private TextView fetchCoupon;
	private TextView fetchCouponDetails;
	private TextView mWalletCode;
	private TextView mReturnOfMoney;
	private TextView mBikeMoney;
	private TextView mRushOfMoney;
	/**
	 * Shared singleton holding the last balance reply; onClick and MyTimerTask both read
	 * yajinstate from it, so whatever was stored last decides which deposit action runs.
	 */
	private WalletBean walletBean;
	private RelativeLayout bikeWallet;
	private RelativeLayout xiuWallet;
	private TextView fetchbikeDetails;
	/**
	 * The countdown task now scheduled on timer1; StartLockWindowTimer replaces it and the handler
	 * cancels it when the countdown ends.
	 */
	private MyTimerTask mTimerTask;
	private View mViewLine;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wallet);
		initView();
		// Must run after initView, which assigns bikeWallet and mViewLine; called earlier, those
		// fields are still null.
		hintBikeWallet();
		getMoneyMessage();
	}

	public void back(View v){
		toSuicide();
	}
	private void initView() {
		setCusTitle("钱包");
		myinvitcode = Utils.getShareString(FinalNameString.INVIT_KEY);
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		mRushOfMoney = (TextView) findViewById(R.id.wallet_rush_money_text);
		mRushOfMoney.setOnClickListener(this);
		balances = (TextView) findViewById(R.id.tv_wallet_number);
		confirm = (TextView) findViewById(R.id.confirm_text);
		fetchRule = (TextView) findViewById(R.id.fetch_rule);
		mFetchresult = (TextView) findViewById(R.id.confirm_fetchresult);
		fetchCoupon = (TextView) findViewById(R.id.fetch_coupon);
		fetchCouponDetails = (TextView) findViewById(R.id.fetch_coupon_details);
		mWalletCode = (TextView) findViewById(R.id.my_wallet_code);
		fetchCouponDetails.setOnClickListener(this);
		fetchCoupon.setOnClickListener(this);
		mFetchresult.setOnClickListener(this);
		confirm.setOnClickListener(this);
		balances.setOnClickListener(this);
		fetchRule.setOnClickListener(this);
		// The claim button stays disabled until a balance reply arrives with fetchflag 1.
		confirm.setEnabled(false);
		mReturnOfMoney = (TextView) findViewById(R.id.wallet_bike_return_money);
		mReturnOfMoney.setOnClickListener(this);
		mBikeMoney = (TextView) findViewById(R.id.wallet_bike_money);
		walletBean = WalletBean.getInstance();
		bikeWallet = (RelativeLayout) findViewById(R.id.wallet_bike_ly);
		mViewLine = findViewById(R.id.wallet_bike_line);
		xiuWallet = (RelativeLayout) findViewById(R.id.wallet_xiuxiu_ly);
		fetchbikeDetails = (TextView) findViewById(R.id.fetch_bike_details);
		fetchbikeDetails.setOnClickListener(this);
		myinvitcode = Utils.getShareString(FinalNameString.INVIT_KEY);
		
	}

	/**获取余额*/
	private void getMoneyMessage() {
		// Every request in this activity sends the same two values, the user id and token read
		// from shared storage.
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		mHttpUtil.post(HttpUnited.getMoney(), params,new StringHttpResListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				
				ILog.e("onSuccess", content);
				// A body whose substring from 0 to 9 contains "error" only shows a toast and
				// changes nothing; any other body is parsed only when the status is 200.
				if(Utils.getsafesubstr(content,0,9).contains("error")){
					Utils.showToast("错误订单数据");
				}else if(statusCode==200){
					JSONObject jsonArray;
					try {
						jsonArray = new JSONObject(content);
						// All keys are read with getString before any setter runs, so one missing
						// key throws JSONException, leaves WalletBean untouched and ends in the
						// network-error toast.
						String balance = jsonArray.getString("balance");
						String fetchstate = jsonArray.getString("fetchstate");
						String fetchflag = jsonArray.getString("fetchflag");
						String fetchbtnstr = jsonArray.getString("fetchbtnstr");
						String fetchnum = jsonArray.getString("fetchnum");
						String fetchtip = jsonArray.getString("fetchtip");
						String fetcheststr = jsonArray.getString("fetcheststr");
						String fetchresult = jsonArray.getString("fetchresult");
						String param = jsonArray.getString("param");
						String cardtype = jsonArray.getString("cardtype");
						String yajin = jsonArray.getString("yajin");
						String yajinstate = jsonArray.getString("yajinstate");
						String danchebalance = jsonArray.getString("danchebalance");
						walletBean.setCardtype(cardtype);
						walletBean.setBalance(balance);
						walletBean.setFetchstate(fetchstate);
						walletBean.setFetchflag(fetchflag);
						walletBean.setFetchbtnstr(fetchbtnstr);
						walletBean.setFetchnum(fetchnum);
						walletBean.setFetchtip(fetchtip);
						walletBean.setFetcheststr(fetcheststr);
						walletBean.setParam(param);
						walletBean.setFetchresult(fetchresult);
						mFetchresult.setText(fetchresult);
						walletBean.setDanchebalance(danchebalance);
						walletBean.setYajin(yajin);
						walletBean.setYajinstate(yajinstate);
						
						// The balance must parse as a number; a NumberFormatException here is not
						// a JSONException and is not caught below.
						Double mBalance = Double.parseDouble(balance);
						
						balances.setText(Utils.getNumStyle(mBalance)+"元");
						mBikeMoney.setText(Utils.getNumStyleIsString(danchebalance)+"元");
						// The text set from fetchresult above is replaced here either way: an
						// empty fetchresult falls back to fetchtip.
						if(fetchresult.length()==0){
							mFetchresult.setText(fetchtip);
						}else{
							mFetchresult.setText(fetchresult);
						}if(Double.valueOf(yajin)==0){
							mReturnOfMoney.setText("押金缴纳");
						}else{
							mReturnOfMoney.setText("押金退款"+yajin+"元");
						}
						// Only flags 0 and 1 are handled; any other value leaves the button's
						// enabled state and text as they were.
						switch (Integer.valueOf(fetchflag)) {
						case 0:
							 confirm.setEnabled(false);
							 confirm.setText(fetchbtnstr);
							break;
						case 1:
							 confirm.setEnabled(true);
							 confirm.setText(fetchbtnstr);
							break;
						}

					} catch (JSONException e) {
						ILog.e("error",statusCode+"");
						e.printStackTrace();
						Utils.showToast("网络异常，请稍后再试");
					}
					
				}
			}
			
			@Override
			public void onStart() {
				ILog.e("getMoneyMessage","开始访问");
			}
			
			@Override
			public void onFinish() {
				ILog.e("getMoneyMessage","访问完成");
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ILog.e("getMoneyMessage","访问失败"+statusCode+"---"+content);
				Utils.showToast("网络异常，请稍后再试");
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm_text) {
			Intent intent = new Intent(WalletActivity.this, ConfirmKitActivity.class);
			// Request code 0; onActivityResult calls toSuicide for any request and result code, so
			// coming back from this screen always ends in toSuicide.
			startActivityForResult(intent, 0);

		}else if(v.getId()==R.id.fetch_rule){//领取规则
			Intent intent=new Intent(WalletActivity.this,FetchRuleActivity.class);
			startActivity(intent);
		}else if(v.getId()==R.id.base_title_back){
			toSuicide();
		}else if (v.getId() == R.id.fetch_coupon) {//领取优惠券
			// Ignores a second tap that follows too quickly, so the coupon screen is not started
			// twice.
			if (Utils.isFastDoubleClick()) {return;}
			// These static fields on CouponActivity are cleared before launch so no selection,
			// coupon or order left over from an earlier use carries into this one.
			CouponActivity.selectmode=false;
			CouponActivity.selectedcoupon=null;
			CouponActivity.mOrder = null;
			startActivity(new Intent(WalletActivity.this,CouponActivity.class));

		}else if(v.getId()==R.id.wallet_rush_money_text){//抢红包
			Intent intentRush = new Intent(this,RushOfMoneyActivity.class);
			this.startActivity(intentRush);
		}else if(v.getId()==R.id.wallet_bike_return_money){//退还押金
			// yajinstate is parsed again in each branch; a non-integer value throws
			// NumberFormatException, and values below -2 match no branch and do nothing.
			if(Integer.valueOf(walletBean.getYajinstate())==0){//缴纳押金
				Intent intentyaJin=new Intent(WalletActivity.this,AntecedentMoneyActivity.class);
				intentyaJin.putExtra("task", "3");
				startActivity(intentyaJin);
			}else if(Integer.valueOf(walletBean.getYajinstate())>0) {//退押金
				if (mCustomDialog == null) {
					mCustomDialog = new CustomDialog(this);
				}
				// The activity itself is passed as listener, and the dialog's cancel and ensure
				// ids are handled further down in this same onClick.
				mCustomDialog.setContentReturnMoney("押金退还时间为0-7个工作日,在此期间您的帐号无法用车。是否依然退押金？", this,this);
			}else if(Integer.valueOf(walletBean.getYajinstate())==-1){//微信退款中查询
				 returnWXYajinInquire();
			}else if(Integer.valueOf(walletBean.getYajinstate())==-2){//支付宝退款中查询
				 returnApliYajinInquire();
			}
			
		}else if(v.getId()==R.id.custom_dialog_cancel){//取消
			if(mCustomDialog!=null){
				if(mCustomDialog.mBuilder.isShowing()){
					mCustomDialog.mBuilder.dismiss();
				}
			}
		}else if(v.getId()==R.id.custom_dialog_ensure){//确定
			if(mCustomDialog!=null){
				if(mCustomDialog.mBuilder.isShowing()){
					mCustomDialog.mBuilder.dismiss();
				}
			}
			// The dialog is dismissed first; only states 1 and 2 then start a refund, and other
			// positive states end with the dialog closed.
			if(Integer.valueOf(walletBean.getYajinstate())==1){//微信退款
				returnWXYajin();
			}else if(Integer.valueOf(walletBean.getYajinstate())==2){//支付宝退款
				returnApliYajin();
			}else if(Integer.valueOf(walletBean.getYajinstate())==0){//退款成功
				mReturnOfMoney.setText("押金缴纳");
			}else if(Integer.valueOf(walletBean.getYajinstate())==-1){//微信退款中
				Utils.showToast("微信退款中");
				mReturnOfMoney.setText("微信退款中");
				returnWXYajinInquire();
			}else if(Integer.valueOf(walletBean.getYajinstate())==-2){//支付宝退款中
				Utils.showToast("支付宝退款中");
				mReturnOfMoney.setText("支付宝退款中");
				returnApliYajinInquire();
			}
		}else if(v.getId()==R.id.fetch_coupon_details){//优惠券
			// The same screen serves both details views; the static flag, set before launch, picks
			// coupon details (0) or bike membership details (1).
			FetchCouponWbActivity.flag=0;
			Intent intentDetails = new Intent(this,FetchCouponWbActivity.class);
			this.startActivity(intentDetails);
		}else if(v.getId()==R.id.fetch_bike_details){//单车会员
			FetchCouponWbActivity.flag=1;
			Intent intentDetails = new Intent(this,FetchCouponWbActivity.class);
			this.startActivity(intentDetails);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		toSuicide();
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
		// Returning true consumes the back key so the default back handling does not also run
		// after toSuicide.
		return true;
	}

	@Override
	protected void onResume() {
		getMoneyMessage();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops any pending countdown; timer1 is then null, which StartLockWindowTimer checks
		// before scheduling.
		timer1.cancel();
		timer1 = null;
		super.onDestroy();
	}
	/**微信退押金*/
	public void returnWXYajin() {
		// The progress dialog is created only when first needed; later calls reuse it and show it
		// again.
		if (mDialog == null) {
			mDialog = new CustomProgressDialog(this);
		}
		// The dialog stays up across a successful request and is dismissed by the status inquiry's
		// callbacks when the countdown ends.
		mDialog.show("等待处理");
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		mHttpUtil.post(HttpUnited.getReturnWxpay(), params,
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
						mDialog.dismiss();
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// "ok" moves the state to -1 (WeChat refund pending) both in WalletBean
						// and in shared storage, then starts the countdown that leads to
						// returnWXYajinInquire; an error body shows the text from index 7 onward.
						if (!Utils.isEmpty(content) && content.equals("ok")) {
							mDialog.show("等待处理");
							mReturnOfMoney.setText("押金退款中");
							walletBean.setYajinstate("-1");//微信退款中 查询接口
							Utils.putShareString(FinalNameString.YAJIN,"-1");
							StartLockWindowTimer();
						} else if (Utils.getsafesubstr(content, 0, 9).contains("error")){
							mDialog.dismiss();
							Utils.showToast(Utils.getsafesubstr(content, 7, content.length()));
						}
					}
				});

	}
	/**支付宝退押金*/
	public void returnApliYajin() {
		if (mDialog == null) {
			mDialog = new CustomProgressDialog(this);
		}
		mDialog.show("等待处理");
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		// Same flow as the WeChat refund, but a reply of "ok" sets state -2 so the countdown leads
		// to returnApliYajinInquire.
		mHttpUtil.post(HttpUnited.getReturnAlipay(), params, new StringHttpResListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				mDialog.dismiss();
				Utils.showToast("网络异常，请稍后再试");
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				if (!Utils.isEmpty(content) && content.equals("ok")) {
					mDialog.show("等待处理");
					walletBean.setYajinstate("-2");//支付宝退款中
					mReturnOfMoney.setText("押金退款中");
					Utils.putShareString(FinalNameString.YAJIN,"-2");
					StartLockWindowTimer();
				} else if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
					mDialog.dismiss();
					Utils.showToast(Utils.getsafesubstr(content, 7, content.length()));
				}
			}
		});

	}
	/**支付宝退押金状态查询*/
	public void returnApliYajinInquire() {
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		// Can run from onClick before any refund has created mDialog, which is why every callback
		// null-checks it before dismissing.
		mHttpUtil.post(HttpUnited.getReturnAlipayInquire(), params,
				new StringHttpResListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						if(mDialog!=null){
							mDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if(mDialog!=null){
							mDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						if(mDialog!=null){
							mDialog.dismiss();
						}
							if (!Utils.isEmpty(content)) {
								// Only "ok" finishes the refund: state 0 in WalletBean, "299"
								// written under YAJIN and the label back to pay deposit; any other
								// reply leaves state -2 and starts no new countdown.
								if (content.equals("ok")){
									mReturnOfMoney.setText("押金缴纳");
									walletBean.setYajinstate("0");
									Utils.putShareString(FinalNameString.YAJIN,"299");
									Utils.showToast("退款成功");
									
								} 
							}
							
					}
				});

	}
	
	 /**
	  * A TimerTask cannot be scheduled again once cancelled, so the old task is cancelled and a
	  * new one made, keeping one countdown at a time; first tick after 1 s, then every 1 s.
	  */
	 public void StartLockWindowTimer(){
	        if(timer1!=null) {
					if (mTimerTask!=null) {
						mTimerTask.cancel();
					}
					mTimerTask=new MyTimerTask();
					recLen = 10;
					timer1.schedule(mTimerTask, 1000, 1000);
	        }
	    }
	 /**微信退押金状态查询*/
		public void returnWXYajinInquire() {
			HttpResParams params = new HttpResParams();
			params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			// Mirrors the Alipay inquiry: dialog dismissed in every callback, and only an "ok"
			// reply sets state 0 and writes "299" under YAJIN.
			mHttpUtil.post(HttpUnited.getReturnWxpayInquire(), params,
					new StringHttpResListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
							if(mDialog!=null){
								mDialog.dismiss();
							}
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							if(mDialog!=null){
								mDialog.dismiss();
							}
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							if(mDialog!=null){
								mDialog.dismiss();
							}
							if (!Utils.isEmpty(content)) {
								if (content.equals("ok")){
									  Utils.putShareString(FinalNameString.YAJIN,"299");
									mReturnOfMoney.setText("押金缴纳");
									walletBean.setYajinstate("0");
									Utils.showToast("退款成功");
								} 
							}
						}
					});

		}
		
		 /**
		  * Counts down one per tick, so the inquiry fires on the 10th tick, about 10 seconds after
		  * the timer starts. It is reset each time the timer starts.
		  */
		 private int recLen = 10;
		 /**
		  * One Timer for the activity's lifetime; its background thread runs MyTimerTask, which is
		  * why views are touched only via the handler.
		  */
		 private Timer timer1 = new Timer();
		    /** Ticks once a second; the handler queries the refund status after recLen ticks. */
		    class MyTimerTask extends TimerTask {

		        @Override
		        public void run() {
		            // If the state is neither -1 nor -2, the task cancels itself and sends no
		            // message.
		            Message message = new Message();
		            // The what code tells the handler which inquiry to run: 2 for WeChat (state
		            // -1), 1 for Alipay (state -2).
		            if (Integer.valueOf(walletBean.getYajinstate())==-1) {
		                message.what = 2;
		            }else if(Integer.valueOf(walletBean.getYajinstate())==-2) {
		                message.what = 1;
		            }else {
		                cancel();
		                return;
		            }
		            handler.sendMessage(message);
		        }
		    }

		   /**
		    * Created as a field on the main thread with no explicit Looper, so handleMessage runs
		    * on the UI thread and can update views and start requests.
		    */
		   Handler handler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		            switch (msg.what) {
		                case 1:
		                    recLen--;
		                    if (recLen == 0) {
		                        // Stops the task, so the ticks end once the inquiry is sent; the
		                        // Timer stays usable for a later countdown.
		                        mTimerTask.cancel();
		                        returnApliYajinInquire();
		                    }
		                    break;
		                // WeChat counterpart of case 1: the tenth message cancels the task and
		                // queries the WeChat refund status.
		                case 2:
		                    recLen--;
		                    if (recLen == 0) {
		                        mTimerTask.cancel();
		                        returnWXYajinInquire();
		                    }
		            }
		        }
		    };
		
		    /**
		     * Hides the bike wallet row and its divider and renames the fixed title; relies on
		     * views found in initView.
		     */
		    public void hintBikeWallet(){
		    	bikeWallet.setVisibility(View.GONE);
				mViewLine.setVisibility(View.GONE);
				TextView title = (TextView) findViewById(R.id.wallet_fix_title);
				title.setText("账户余额");
		    }
}
