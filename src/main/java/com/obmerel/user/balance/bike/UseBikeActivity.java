/*
 * Drives the screen for a bike that is being ridden, from the server's open-lock answer to
 * returning the bike. getRequestOpenLock fills the shared BikeBean and the views, chooses
 * Bluetooth unlocking or a shown password by lock type, and starts two clocks: a pre-billing
 * countdown on timer and an elapsed-ride clock on timer1 that ticks through handler. The return
 * button puts the Bluetooth lock in check mode and polls BikeBean's lock state until it reports
 * locked, then goes on to a photo step or getRequestFinishBike. The static recLenR carries the
 * remaining countdown to the next instance when the user leaves by back, and onDestroy cancels
 * every timer, pending poll and Bluetooth session.
 */
package com.obmerel.user.balance.bike;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.BikeBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomDialog.DlgTag;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.obmerel.user.view.uilts.SelectNavigationPop;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用中
 * 
 */
@SuppressLint("NewApi")
public class UseBikeActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout mCheckCodeEditText;// 打开验证码的密码框
	private TextView mCurrenMoney;
	private TextView mBikeCode;
	private TextView mUseBikeAdress;
	private TextView mWarnTitle, mWarnContent;
	private TextView mCountDown;
	private TextView mPayInsurance;
	private TextView mOpenLock;// 点我开锁
	private TextView mHour;
	private TextView mMinute;
	private TextView mSecond;
	private RelativeLayout mTimLy;// 计时框
	private RelativeLayout mPassWordLy;// 密码框
	private RelativeLayout mOpenlockLy;// 开锁按钮框
	private ImageView mBack;// 返回
	/**
	 * Two-digit strings built by setTimer for the first display of the ride clock.
	 */
	private String hh, mi, se;
	/**
	 * timer runs the countdown tasks and timer1 runs the elapsed-clock ticks; onDestroy cancels
	 * both and sets them to null.
	 */
	private Timer timer = new Timer();
	private Timer timer1 = new Timer();
	/**
	 * Seconds left in the pre-billing countdown; it goes below zero while the countdown winds
	 * down.
	 */
	private int recLen = 0;
	/**
	 * Static, so it outlives this activity: set from recLen when leaving by back, read on the next
	 * refresh when above zero, and reset to 0 once the bike is returned.
	 */
	private static int recLenR = 0;
	private String dcId = "";
	private CustomProgressDialog mProgressDialog;// 请求服务器进度条圈圈
	private CustomDialog mCustomDialog;
	private Button retrurnBike;
	private TextView mGPS, mFixOnline;
	private BikeBean bikeBean;
	private BueTooth mBtLock;
	private SelectNavigationPop mSelectPop;// 导航
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice mBluetoothDevice;
	private static final String ACTION = null;
	private BikeBluetoothBroadcastReceiver myReceiver;// 广播接收类
	private boolean mScanning;
	private TextView mUseSaftBook;//使用注意事项
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_use_bike);
		// This local shadows the dcId field, which keeps its empty value; without the extra, the
		// id saved under IS_DC_ID is used instead.
		String dcId = getIntent().getStringExtra("dcId");
		if (dcId != null) {
			this.getRequestOpenLock(dcId);
		} else {
			this.getRequestOpenLock(Utils
					.getShareString(FinalNameString.IS_DC_ID));
		}
		initView();

		initData();

	}

	private void initData() {
	}

	private void initView() {
		mTimLy = (RelativeLayout) findViewById(R.id.bike_code_time_ly);// 计时控件
		mTimLy.setVisibility(View.GONE);
		mHour = (TextView) findViewById(R.id.bike_code_time_hour);
		mMinute = (TextView) findViewById(R.id.bike_code_time_minute);
		mSecond = (TextView) findViewById(R.id.bike_code_time_second);
        
		mCurrenMoney = (TextView) findViewById(R.id.bike_current_money);// 当前金额
		mWarnTitle = (TextView) findViewById(R.id.use_bike_warn);// 温馨提示
		mBikeCode = (TextView) findViewById(R.id.bike_code);// 车辆编号
		mWarnContent = (TextView) findViewById(R.id.use_bike_warn_content);// 骑行提示内容
		mOpenlockLy = (RelativeLayout) findViewById(R.id.open_lock_btn_ly);// 点我开锁
		mPassWordLy = (RelativeLayout) findViewById(R.id.bike_code_ly);// 密码控件

		mCountDown = (TextView) findViewById(R.id.count_down_text);// 开锁倒计时提示
		mOpenLock = (TextView) findViewById(R.id.open_lock_btn);
		mOpenLock.setOnClickListener(this);

		mGPS = (TextView) findViewById(R.id.use_bike_gps);// 导航
		mGPS.setOnClickListener(this);

		mUseBikeAdress = (TextView) findViewById(R.id.use_bike_adress);// 取车点
		mFixOnline = (TextView) findViewById(R.id.online_fix);
		mFixOnline.setOnClickListener(this);
		mBack = (ImageView) findViewById(R.id.base_title_back);// 返回
		mBack.setOnClickListener(this);
		mPayInsurance = (TextView) findViewById(R.id.use_bike_button);// 购买保险
		mPayInsurance.setOnClickListener(this);
		
		mUseSaftBook = (TextView) findViewById(R.id.use_saft_book);// 使用注意事项
		mUseSaftBook.setOnClickListener(this);
		

		mCheckCodeEditText = (LinearLayout) findViewById(R.id.code);// 密码输入
		retrurnBike = (Button) findViewById(R.id.stop_use_bike_button);// 结束用车
		retrurnBike.setOnClickListener(this);
		setCusTitle(R.string.start_use_bike);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true is returned) so the default finish does not run; the countdown
		// left is saved before leaving.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			recLenR = recLen;
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent it;

		switch (v.getId()) {

		case R.id.base_title_back:
			toSuicide();
			recLenR = recLen;
			break;

		case R.id.open_lock_btn:// 点我开锁

			// The progress dialog is created only if none exists yet, so repeated taps do not
			// stack dialogs; it is shown again on every tap.
			if (mProgressDialog == null) {
				mProgressDialog = new CustomProgressDialog(this);
			}
			mProgressDialog.show("正在操作");
			if (mBtLock != null) {
				mBtLock.startready(0);
			} else {
				mBtLock = null;
				mBtLock = BueTooth.getInstance();
				mBtLock.startready(0);
			}
			Utils.showLongToast("请按一下锁具上的按钮");
			break;

		case R.id.use_saft_book://使用注意事项
			Intent intentWeb = new Intent(this, UseBookWbActivity.class);
			this.startActivity(intentWeb);
			break;
		case R.id.stop_use_bike_button:// 结束用车<< 按钮

			// A fresh dialog is made on each tap, and keylistener swallows a plain back press so
			// the user cannot close it while the lock is being checked.
			mProgressDialog = new CustomProgressDialog(this);
			mProgressDialog.show("检查锁状态，请按锁上的按钮");
			mProgressDialog.mBuilder.setOnKeyListener(keylistener);
			if (mBtLock != null) {
				mBtLock.startready(1);
			} else {
				mBtLock = null;
				mBtLock = BueTooth.getInstance();
				mBtLock.startready(1);
			}
			fhand = new Handler();
			// Polls the lock state kept in the shared BikeBean: first after 6 s, then every 1.5 s
			// until it reads 2 or 1; only onDestroy removes pending polls.
			fhand.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (BikeBean.getInstance().getBllocallockstate() == 2) {
						mProgressDialog.dismiss();
						// Lock types 1 and 4 need photos before the return is sent, so the order
						// and bike data travel to the photo screen; other types finish the order
						// at once.
						if (Integer.parseInt(bikeBean.getLockType()) == 1
								|| Integer.parseInt(bikeBean.getLockType()) == 4) {
							Intent intent = new Intent(UseBikeActivity.this,
									TakekWhPhotoActivity.class);
							intent.putExtra("backtippic",
									bikeBean.getBackTippic());
							intent.putExtra("powertippic",
									bikeBean.getPowerTippic());
							intent.putExtra("bikeOrder",
									bikeBean.getBikeOrder());
							intent.putExtra("bikeNumber",
									bikeBean.getBikeNumber());
							startActivity(intent);
						} else {
							getRequestFinishBike();
						}

					} else if (BikeBean.getInstance().getBllocallockstate() == 1) {
						mProgressDialog.dismiss();
						Utils.showLongToast("还车失败，未上锁，请先上锁");
						// Resets the state to 0 so the next return attempt starts polling afresh
						// instead of failing straight away on the old value.
						BikeBean.getInstance().setBllocallockstate(0);

					} else {
						fhand.postDelayed(this, 1500);
						Utils.showLongToast("请上锁并按一下锁上的按钮");
					}
				}
			}, 6000);

			break;
		case R.id.use_bike_button:// 购买保险按钮

			mCustomDialog = new CustomDialog(this);
			mCustomDialog.tag = DlgTag.TagCustomBuyInsuranceDlg;
			String string = getResources().getString(
					R.string.insurance_dialog_content);
			string = Utils.ToDBC(string);
			mCustomDialog.setContentBuyInsurance(string, this);

			break;
		case R.id.use_bike_gps:// 导航按钮

			// The popup is built once with the pickup point known at that moment; later taps reuse
			// it.
			if (mSelectPop == null) {
				mSelectPop = new SelectNavigationPop(UseBikeActivity.this,
						Double.parseDouble(bikeBean.getPick_lat()), Double
								.parseDouble(bikeBean.getPick_lon()));
			}
			mSelectPop.showAsDropDown(mGPS);

			break;
		case R.id.online_fix:
	       Intent it1 = new Intent(this, OnlineFixActivity.class);
		 startActivity(it1);
			break;
		case R.id.custom_dialog_cancel:

			mCustomDialog.mBuilder.dismiss();
			break;

		// The dialog's tag chooses the action: the return-finished dialog leaves the screen, the
		// insurance dialog opens a web page, and any other tag, such as the error55 dialog, whose
		// tag is not set here, opens the recharge page.
		case R.id.custom_dialog_ensure:

			mCustomDialog.mBuilder.dismiss();

			if (mCustomDialog.tag == DlgTag.TagCustomOpenOrderDlg) {
				toSuicide();
				recLenR = recLen;
			} else if (mCustomDialog.tag == DlgTag.TagCustomBuyInsuranceDlg) {
				// 如果未保险，跳转至网页让充值
				Uri uri = Uri.parse("https://a.zhongan.com/p/82015719");
				it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);

			} else {// 进入个人充值页面
				Intent intent = new Intent(this, RushOfMoneyActivity.class);
				startActivity(intent);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Asks the server for the current order of bike dcId and lays out the screen from the answer;
	 * it is called again by the countdown, so each refresh reruns this whole layout.
	 */
	public void getRequestOpenLock(String dcId) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.show("正在刷新");
		bikeBean = BikeBean.getInstance();
		HttpResParams params = new HttpResParams();
		// An empty saved user id is sent as "0".
		params.put(
				"uuid",
				Utils.isEmpty(Utils.getShareString(FinalNameString.USER_ID_KEY)) ? "0"
						: Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("userlon", Double.toString(MapActivity.mUserMoveLon));
		params.put("userlat", Double.toString(MapActivity.mUserMoveLat));
		params.put("dcid", dcId);
		mHttpUtil.post(HttpUnited.getRequestOpenLock(), params,
				new StringHttpResListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						mProgressDialog.mBuilder.dismiss();
						ILog.e("开锁", content);
						if (!Utils.isEmpty(content)) {
							// Error replies are plain text whose first 7 characters hold the code,
							// e.g. "error55..." shows the rest from index 7 in a dialog, while
							// other error codes show it as a toast.
							if (Utils.getsafesubstr(content, 0, 7)
									.contains("error")) {

								if (Utils.getsafesubstr(content, 0, 7).equals(
										"error55")) {
									mCustomDialog = new CustomDialog(
											UseBikeActivity.this);
									String string = Utils.ToDBC(Utils
											.getsafesubstr(content, 7,
													content.length()));
									mCustomDialog
											.setContentBuyCapture(
													string,
													UseBikeActivity.this,
													UseBikeActivity.this);
									
								} else {
									Utils.showToast(Utils.getsafesubstr(content,
											7, content.length()));
								}
							} else {
								try {
									JSONObject json = new JSONObject(content);
									bikeBean.analysisJsonOB(json);
									mBikeCode.setText("车牌号:"
											+ bikeBean.getBikeNumber());
									mCurrenMoney.setText("当前费用￥"
											+ Utils.getNumStyleIsString(bikeBean
													.getCurFee()) + "元");
									mWarnTitle.setText(bikeBean.getTipTitle());
									mWarnContent.setText(bikeBean.getTiptext()
											.replace("<br>", "\n"));
									// A countdown saved by an earlier exit takes priority over the
									// server's delay, so leaving and reopening does not restart
									// it.
									if (recLenR > 0) {
										recLen = recLenR;
									} else {
										recLen = Integer.parseInt(bikeBean
												.getStartFeedelay());
									}
									mCountDown.setText(bikeBean
											.getStartFeedelay());
									retrurnBike
											.setText(bikeBean.getOverBtn());
									// The pickup point is shown if either coordinate is above
									// zero; otherwise address and navigation are hidden.
									if (Double
											.parseDouble(bikeBean.getPick_lat()) > 0
											|| Double
													.parseDouble(bikeBean
															.getPick_lon()) > 0) {
										// 经纬度正常
										mUseBikeAdress.setText("您的取车点:"
												+ bikeBean.getAdress());
									} else {// 经纬度异常就隐藏导航按钮和取车点
										mUseBikeAdress.setVisibility(View.GONE);
										mGPS.setVisibility(View.GONE);
									}
									// Lock type above 3 shows only the password, e.g. 5; types up
									// to 3 show the open button and start Bluetooth unlocking at
									// once.
									if (Integer
											.parseInt(bikeBean.getLockType()) > 3) {
										mOpenlockLy.setVisibility(View.GONE);
										mPassWordLy.setVisibility(View.VISIBLE);
									} else {
										mOpenlockLy.setVisibility(View.VISIBLE);
										mPassWordLy.setVisibility(View.GONE);
										mBtLock = BueTooth
												.getInstance();
										mBtLock.startready(0);
										Utils.showLongToast("请按一下锁具上的按钮");
									}

									// With billing not yet started, type 3 also gets the password
									// shown, so it has both controls.
									if (bikeBean.getIsStartfee().equals("1")) {// 已开始计费，显示计时
										mPassWordLy.setVisibility(View.GONE);
										mCountDown.setVisibility(View.GONE);
										mTimLy.setVisibility(View.VISIBLE);
									} else if (bikeBean.getIsStartfee().equals(
											"0")) {
										if (Integer.parseInt(bikeBean
												.getLockType()) >= 3) {
											mPassWordLy
													.setVisibility(View.VISIBLE);
										}
										// A new task is scheduled on every refresh and task is
										// pointed at it, so the countdown code can cancel the
										// latest one.
										if (timer != null)
											timer.schedule(task = countDown(), 1000, 1000); // timeTask
										mTimLy.setVisibility(View.GONE);
										// Only bike type "1" gets the insurance offer dialog on
										// load; the empty branch skips it for other types.
										if (!bikeBean.getBikeType().equals("1")) {// 单车2无需购买保险
										} else {
											mCustomDialog = new CustomDialog(
													UseBikeActivity.this);
											mCustomDialog.tag = DlgTag.TagCustomBuyInsuranceDlg;
											String string = getResources()
													.getString(
															R.string.insurance_dialog_content);// 保险提示内容
											string = Utils.ToDBC(string);
											mCustomDialog
													.setContentBuyInsurance(
															string,
															UseBikeActivity.this);
										}
									}
									if (bikeBean.getBikeType().equals("1")) {
										// 如果收费单车，则自由选择是否购买保险
										mPayInsurance.setClickable(true);
									} else {
										// 如果非收费单车，购买按钮不可点击
										mPayInsurance.setClickable(false);
										mPayInsurance
												.setText("已为您本次骑行购买保险");
										mPayInsurance.setTextColor(0xFF9C9C9C);
									}

									// One 40dp square box is drawn per password character, e.g. a
									// 4-digit password gives 4 boxes. Every box after the first
									// gets a left margin of 12 pixels. A refresh replaces the boxes.
									mCheckCodeEditText.removeAllViews();
									// Each character of LockPWD1 becomes its own box, in order.
									for (int i = 0; i < bikeBean.getLockPWD1()
											.length(); i++) {// 用TextView画密码框
										TextView text = new TextView(
												UseBikeActivity.this);
										text.setBackgroundResource(R.drawable.textview_left_corners);
										int dp2px = Utils.dp2px(40);
										LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
												dp2px, dp2px);
										text.setText(bikeBean.getLockPWD1()
												.subSequence(i, i + 1));
										text.setGravity(Gravity.CENTER);
										// 除第一个外设置左边距
										if (i != 0)
											params.leftMargin = 12;
										text.setLayoutParams(params);
										mCheckCodeEditText.addView(text);
									}
									// Starts the elapsed clock from the order's creation time on
									// every successful refresh.
									setTimer(mHour, mMinute, mSecond);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							Utils.showToast("数据错误");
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
						mProgressDialog.mBuilder.dismiss();
						Utils.showToast("网络异常，请稍后再试");
					}

				});

	}

	private long miss;
	private int sec, min, hour;

	/**
	 * Shows the time since the order's creation time (in seconds) and seeds sec, min and hour for
	 * the ticking handler. Example: 3725 s gives hour 3725/3600 = 1, minute 125/60 = 2, second
	 * 125%60 = 5, shown as "01", "02", "05". A creation time in the future is clamped to 0,
	 * showing 00:00:00.
	 */
	public void setTimer(final TextView mHour, final TextView mMinute,
			final TextView mSecond) {

		miss = (System.currentTimeMillis() / 1000)
				- Long.parseLong(bikeBean.getCreateTimeNum());
		if (miss < 0) {
			miss = 0;
		}
		mi = miss % 3600 / 60 > 9 ? (miss % 3600 / 60) + "" : "0"
				+ miss % 3600 / 60;
		se = miss % 3600 % 60 > 9 ? (miss % 3600 % 60) + "" : "0" + miss
				% 3600 % 60;
		hh = miss / 3600 > 9 ? (miss / 3600) + "" : "0" + miss / 3600;
		mHour.setText(hh);
		mMinute.setText(mi);
		mSecond.setText(se);
		hour = Integer.valueOf(hh);
		if (se.equals("0-1")) {
			se = "0";
		} else {
			sec = Integer.valueOf(se);
		}

		// Integer.valueOf accepts the zero-padded strings, so "02" becomes 2.
		min = Integer.valueOf(mi);

		StartLockWindowTimer();

	}

	@Override
	protected void onDestroy() {
		// Cancels both timer tasks and timers, drops pending lock polls and stops Bluetooth, so
		// nothing touches views after the activity is gone.
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		timer.cancel();
		timer = null;
		if (timer1 != null) {
			timer1.cancel();
			timer1 = null;
		}
		if (fhand != null) {
			fhand.removeCallbacksAndMessages(null);
		}
		if (mBtLock != null) {
			mBtLock.stopBL();

			mBtLock = null;
		}
		super.onDestroy();
	}

	/**
	 * Registers myReceiver for Bluetooth discovery and state broadcasts, then starts discovery;
	 * myReceiver and mBluetoothAdapter must both be set before this is called.
	 */
	public void regiest() {
		// 注册广播，接收扫描到蓝牙设备信息

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(myReceiver, filter);
		mBluetoothAdapter.startDiscovery();

	}

	private MyTimerTask mTimerTask;
	private Handler fhand;
	private Runnable frun;

	/**
	 * Runs on timer1's background thread, so it only posts message 1 and leaves view updates to
	 * handler.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage updates the
	 * views there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each tick adds a second and carries into minutes and hours. Example: 00:59:59
				// becomes sec 60, reset to 0, min 60, reset to 0 with hour 1, shown as 01:00:00.
				sec++;

				if (sec == 60) {
					sec = 0;
					min++;
					if (((String.valueOf(min))).length() > 1) {
						mMinute.setText(String.valueOf(min));
					} else {
						mMinute.setText("0" + String.valueOf(min));

					}
					if (min == 60) {
						hour++;
						min = 0;
						if ((String.valueOf(min)).length() > 1) {
							mMinute.setText(String.valueOf(min));
						} else {
							mMinute.setText("0" + String.valueOf(min));
						}
						if ((String.valueOf(hour)).length() > 1) {
							mHour.setText(String.valueOf(hour));
						} else {
							mHour.setText("0" + String.valueOf(hour));
						}
					}

				}

				
				// Values below 10 get a leading "0" so every field shows two digits.
				if ((String.valueOf(sec)).length() > 1) {
					mSecond.setText(String.valueOf(sec));
				} else {
					mSecond.setText("0" + String.valueOf(sec));
				}

				break;

			default:
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * This counts down the unlock delay once per second on the UI thread. The text never shows
	 * below 0, but recLen keeps falling. Each refresh schedules a new task: a TimerTask runs once.
	 */
	TimerTask task;

	/**
	 * Each decrement runs on the UI thread, so recLen and mCountDown change only there. Example: a
	 * delay of "60" shows 0 after 60 ticks and stops at tick 66, when recLen is -6.
	 */
	TimerTask countDown() { return new TimerTask() {
		@Override
		public void run() {

			runOnUiThread(new Runnable() { // UI thread
				@Override
				public void run() {
					recLen--;
					mCountDown.setText("" + (recLen < 0 ? 0 : recLen));
					// About six seconds after the count reaches zero, the countdown stops, the
					// notice page opens, and the order is requested again if no fee has been
					// charged yet (a refresh before billing starts counts down anew).
					if (recLen < -5) {
						task.cancel();// 停止倒计时，timer留给重新请求
						mCountDown.setVisibility(View.GONE);
						startActivity(new Intent(UseBikeActivity.this,
								UseBookWbActivity.class));
						// CurFee may be null, so it is checked before the equals call.
						if (bikeBean.getCurFee() != null && bikeBean.getCurFee().equals(
								"0")) {
							getRequestOpenLock(bikeBean.getBikeNumber());
						}
					}
				}
			});
		}
	}; }

	@Override
	protected void onStop() {
		// Clearing mBtLock makes the next open or return tap fetch the instance again through
		// getInstance.
		if (mBtLock != null) {
			mBtLock.stopBL();
			mBtLock = null;
		}
		super.onStop();
	}

	/**
	 * Consumes back events with no repeat, which covers a single press and release; a held key's
	 * repeats fall through and return false.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0)
					return true;
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * The previous tick task is cancelled first, since each refresh calls this and two live tasks
	 * would make the clock run twice as fast; after onDestroy, timer1 is null and nothing is
	 * scheduled.
	 */
	public void StartLockWindowTimer() {
		if (timer1 != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			timer1.schedule(mTimerTask, 1000, 1000);
		}
	}

	/**
	 * Sends the bike number and order id to end the ride; the progress dialog was already
	 * dismissed by the lock poll that called this.
	 */
	public void getRequestFinishBike() {
		HttpResParams params = new HttpResParams();
		params.put(
				"uuid",
				Utils.isEmpty(Utils.getShareString(FinalNameString.USER_ID_KEY)) ? "0"
						: Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("userlon", Double.toString(MapActivity.mUserMoveLon));
		params.put("userlat", Double.toString(MapActivity.mUserMoveLat));
		params.put("dcid", bikeBean.getBikeNumber());
		params.put("dc_orderid", bikeBean.getBikeOrder());

		ILog.e("经纬度", Double.toString(MapActivity.mUserMoveLon) + "________"
				+ Double.toString(MapActivity.mUserMoveLat));
		mHttpUtil.post(HttpUnited.getRequestFinishBike(), params,
				new StringHttpResListener() {

					@Override
					public void onSuccess(int statusCode, String content) {

						ILog.e("结束用车", content);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(content);
							if (jsonObject.getString("res").equals("ok")) {
								// Clears both countdown values so a later ride does not pick up
								// this one's remainder.
								UseBikeActivity.recLenR = 0;
								recLen = 0;
								String tiptext = jsonObject.getString("tiptext");// 骑行提示内容
								// Storing "0" means a later open without a dcId extra asks for
								// order "0" instead of this finished one.
								Utils.putShareString(FinalNameString.IS_DC_ID,
										"0");
								mCustomDialog = new CustomDialog(UseBikeActivity.this);
								mCustomDialog.tag = DlgTag.TagCustomOpenOrderDlg;
								mCustomDialog.mBuilder
										.setOnKeyListener(keylistener);
								// The dialog cannot be cancelled, so only its buttons, handled in
								// onClick, close it.
								mCustomDialog.mBuilder.setCancelable(false);
								mCustomDialog.setContentReturnBike(tiptext
										.replace("<br>", "\n"),
										UseBikeActivity.this);

							} else {
								Utils.showToast(Utils.getsafesubstr(content, 7,
										content.length()));
							}
						} catch (JSONException e) {
							// A reply that is not JSON is shown from index 7, in the same
							// error-text format the open request uses.
							Utils.showToast(Utils.getsafesubstr(content, 7,
									content.length()));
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
}
