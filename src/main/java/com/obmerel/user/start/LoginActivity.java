/*
 * Logs a user in with a phone number and an SMS code. The user requests a code, which starts a
 * 60-second countdown on the button and posts an encoded request. The user then submits the
 * number, the code and an optional invitation code. A JSON reply with res 3 is copied into shared
 * strings, MapActivity.isLanding is set and the bound service may be notified; other res values
 * show a message. initView also prepares a privacy dialog whose links open UserProtocolActivity.
 * mTimer is shared between the click handler and onDestroy.
 */
package com.obmerel.user.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.server.CommService;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener {

	private EditText mPhoneNumber;
	private ImageView mBack;
	private Button mBtnLanding;
	private EditText mEditVerifi;
	private Button mBtnVerifi;
	private CustomProgressDialog mDialog;
	private EditText mEditInvit;// 邀请码
	private CountDownTimer mTimer;
	private TextView mTextLogin;
	private CustomDialog mCustomDialog;
	private TextView mAgreenmentText;
	private ImageButton mClearPhone;

	private boolean isCheck;

	public static String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing);
		initView();
	}

	public void initView() {
		mAgreenmentText = (TextView) findViewById(R.id.user_accord);
		mAgreenmentText.setOnClickListener(this);
		TextView mAgreenmentPriText = (TextView) findViewById(R.id.user_accord_pri);
		mAgreenmentPriText.setOnClickListener(this);
		mClearPhone = (ImageButton) findViewById(R.id.clearName);
		mClearPhone.setOnClickListener(this);
		mPhoneNumber = (EditText) findViewById(R.id.activity_landing_edit_phone_number);
		mPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher reads the field instead of s and trims it, so a number made only of
				// spaces still hides the clear button.
				String str = mPhoneNumber.getText().toString().trim();

				if (str.length() > 0) {
					mClearPhone.setVisibility(View.VISIBLE);
				} else {
					mClearPhone.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		setCusTitle(R.string.land);
		mBtnLanding = (Button) findViewById(R.id.activity_landing_bnt_landing);
		mBtnLanding.setOnClickListener(this);
		mEditVerifi = (EditText) findViewById(R.id.activity_login_edit_verification);
		mBtnVerifi = (Button) findViewById(R.id.activity_login_edit_verification_btn);
		mBtnVerifi.setOnClickListener(this);
		mEditInvit = (EditText) findViewById(R.id.activity_login_edit_invit);
		mCustomDialog = new CustomDialog(LoginActivity.this);
		// One listener serves all four dialog views. The two link texts pass their choice to
		// UserProtocolActivity through the static ispri field, not an Intent extra: false for the
		// user agreement and true for the privacy policy. Cancel dismisses the dialog and then
		// calls toSuicide(); ensure only dismisses it.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.custom_dialog_clicktext1:
					UserProtocolActivity.ispri = false;
					startActivity(new Intent(LoginActivity.this, UserProtocolActivity.class));
					break;
				case R.id.custom_dialog_clicktext2:
					UserProtocolActivity.ispri = true;
					startActivity(new Intent(LoginActivity.this, UserProtocolActivity.class));
					break;
				case R.id.custom_dialog_cancel:
					mCustomDialog.mBuilder.dismiss();
					toSuicide();
					break;
				case R.id.custom_dialog_ensure:
					mCustomDialog.mBuilder.dismiss();
					break;
				}
			}
		};
		mCustomDialog.setContentPrivacy("用户使用协议和隐私政策", "请您务必审慎阅读，充分理解以下“用户使用协议”和“隐私政策”各条款，如您同意，请点击同意开始接受我们的服务。", listener,
				listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearName:
			mPhoneNumber.setText("");
			break;
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.activity_login_edit_verification_btn:
			// The number is checked first, then the network. If either check fails, the break
			// leaves the button enabled and no timer is created.
			if (!Utils.isPhoneNumber(mPhoneNumber.getText().toString())) {
				Utils.showToast("手机号码有误");
				break;
			}
			if (Utils.isNetworkAvailable() == false) {
				Utils.showToast("网络连接失败");
				break;
			}
			mBtnVerifi.setEnabled(false);
			// Counts down 60000 ms in 1000 ms ticks. onTick shows whole seconds left, so 59999 ms
			// shows "59s". onFinish re-enables the button and restores its label.
			mTimer = new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					mBtnVerifi.setText(millisUntilFinished / 1000 + "s");
				}

				@Override
				public void onFinish() {
					mBtnVerifi.setEnabled(true);
					mBtnVerifi.setText("获取");
				}
			};
			// The timer starts before the request is sent, so the button stays locked for the full
			// minute even if the SMS request fails.
			mTimer.start();
			sendPhoneVerifi(mPhoneNumber.getText().toString());
			break;
		case R.id.activity_landing_bnt_landing:
			toLanding();
			break;
		case R.id.user_accord:
			UserProtocolActivity.ispri = false;
			startActivity(new Intent(this, UserProtocolActivity.class));
			break;
		case R.id.user_accord_pri:
			UserProtocolActivity.ispri = true;
			startActivity(new Intent(this, UserProtocolActivity.class));
			break;
		}
	}

	private void sendPhoneVerifi(String phone) {
		HttpResParams params = new HttpResParams();
		// Utils.entry_ver_getstr builds the payload from the phone number and fixed arguments. It
		// is posted under USER_SMS_VERIFI_KEY, together with APP_TYPE_KEY set to "1".
		String putstr = Utils.entry_ver_getstr(phone, "123456", "6788", "YOUR_VERIFY_KEY");
		ILog.d("regsms", putstr);
		params.put(FinalNameString.USER_SMS_VERIFI_KEY, putstr);
		params.put(FinalNameString.APP_TYPE_KEY, "1");
		mHttpUtil.post(HttpUnited.getSendSMS(), params, new StringHttpResListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Utils.showToast("网络异常，请稍后再试");
				ILog.d("sendPhoneVerifi-onFailure", content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.d("sendPhoneVerifi-onSuccess", content);
				// Success is judged from the text alone: it counts if the substring 0 to 9 from
				// Utils.getsafesubstr contains "ok". Otherwise the substring 6 to 15 is shown as
				// the error detail.
				if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
					Utils.showLongToast("验证码已发送，一天最多5条短信");
				} else {
					Utils.showToast("数据错误:" + Utils.getsafesubstr(content, 6, 15));
				}
			}
		});
	}

	/**
	 * Checks run in order: the number first, then the code. The code must be non-empty and at
	 * least 4 characters. Only a minimum is checked, so "123" is rejected and "12345" passes.
	 */
	private void toLanding() {
		if (!Utils.isPhoneNumber(mPhoneNumber.getText().toString())) {
			Utils.showToast("手机号码有误");
		} else if (Utils.isEmpty(mEditVerifi.getText().toString()) || mEditVerifi.getText().toString().length() < 4) {
			Utils.showToast("请填写4位验证码");
		} else {
			landing();
		}
	}

	/**
	 * 登陆
	 */
	private void landing() {
		// The progress dialog is created once and reused on later attempts. Both the failure and
		// the success callbacks dismiss it.
		if (mDialog == null) {
			mDialog = new CustomProgressDialog(LoginActivity.this);
		}
		mDialog.show("正在登录");
		HttpResParams params = new HttpResParams();
		// The payload combines the phone number, a fixed argument, the entered code, the key, the
		// device id and the invitation code, which may be empty. The channel value is read from
		// the shared string QUDAO and sent alongside it.
		String putstr = Utils.entry_res_getstr(mPhoneNumber.getText().toString(), "1234",
				mEditVerifi.getText().toString(), "YOUR_VERIFY_KEY", Utils.get_device_onlyid(getBaseContext()),
				mEditInvit.getText().toString());
		ILog.d("landing", putstr);
		params.put(FinalNameString.USER_RES_LOGIN_KEY, putstr);
		params.put(FinalNameString.QUDAO, Utils.getShareString(FinalNameString.QUDAO));
		mHttpUtil.post(HttpUnited.getLogin(), params, new StringHttpResListener() {
			@Override
			public void onStart() {
				ILog.d("StringHttpResListener", "onStart");
			}

			@Override
			public void onFinish() {
				ILog.d("StringHttpResListener", "onFinish");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ILog.d("StringHttpResListener", "onFailure");
				mDialog.dismiss();
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				mDialog.dismiss();
				ILog.d("StringHttpResListener-登录成功结果", String.valueOf(statusCode));
				// This check runs before any JSON parsing. If the first nine characters contain
				// "error", it rejects early and shows the first seven characters.
				if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
					Utils.showToast("验证失败" + Utils.getsafesubstr(content, 0, 7));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject == null) {
						Utils.showToast("验证失败" + Utils.getsafesubstr(content, 0, 97));
						return;
					}
					// The string res is converted to an integer to choose the outcome. 3 means
					// success, 15 a wrong code, 13 an expired code, 14 too many requests, and 1 or
					// 2 a generic login error. Any other value shows nothing.
					String key = jsonObject.getString("res");
					switch (Integer.valueOf(key)) {
					case 3:
						// Each getString throws JSONException if its key is missing. The catch
						// then shows login_error, but values stored before the missing key stay
						// saved.
						Utils.putShareString(FinalNameString.PHONE_KEY, mPhoneNumber.getText().toString());
						Utils.putShareString(FinalNameString.USER_ID_KEY, jsonObject.getString(FinalNameString.USER_ID_KEY));
						Utils.putShareString(FinalNameString.USER_TOKEN_KEY, jsonObject.getString(FinalNameString.USER_TOKEN_KEY));
						Utils.putShareString(FinalNameString.NAME_KEY, jsonObject.getString(FinalNameString.NAME_KEY));
						Utils.putShareString(FinalNameString.HEAD_KEY, jsonObject.getString(FinalNameString.HEAD_KEY));
						Utils.putShareString(FinalNameString.SEX_KEY, jsonObject.getString(FinalNameString.SEX_KEY));
						Utils.putShareString(FinalNameString.TO_HELP_PAY_TYPE, jsonObject.getString("jfee"));
						Utils.putShareString("joinpaytime", jsonObject.getString("joinpaytime"));
						Utils.putShareString(FinalNameString.INVIT_KEY, jsonObject.getString(FinalNameString.INVIT_KEY));
						String isrealuser = jsonObject.getString(FinalNameString.IS_AUTHENTICATION);
						Utils.putShareString(FinalNameString.IS_AUTHENTICATION, isrealuser);
						String yajin = jsonObject.getString("yajin");
						Utils.putShareString(FinalNameString.YAJIN, yajin);
						String dc_id = jsonObject.getString("dc_id");
						Utils.putShareString(FinalNameString.IS_DC_ID, dc_id);
						String invit_company = jsonObject.getString("invit_company");
						Utils.putShareString(FinalNameString.Invit_company, invit_company);
						Utils.putShareString(FinalNameString.NEW_USER_CHIT, jsonObject.getString(FinalNameString.NEW_USER_CHIT));
						Utils.showToast("验证成功");
						MapActivity.isLanding = true;
						// The service is told only when isBound is true and
						// CommService.isConnected is true. It receives MapActivity's static
						// longitude and latitude.
						if (isBound && CommService.isConnected) {
							mIService.UserVerify(MapActivity.userLocationLon, MapActivity.userLocationLat);
						}
						toSuicide();
						break;
					case 15:
						Utils.showToast("验证码错误");
						break;
					case 13:
						Utils.showToast("验证码过期");
						break;
					case 14:
						Utils.showToast("请求太频繁");
						break;
					case 1:
					case 2:
						Utils.showToast(R.string.login_error);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(R.string.login_error);
				}
			}
		});
	}

	public void goMainActivity() {
		startActivity(new Intent(LoginActivity.this, MapActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The phone field is filled only when the result is RESULT_OK and an Intent came back.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				mPhoneNumber.setText(data.getStringExtra(FinalNameString.PHONE_KEY));
			}
		}
	}

	/**
	 * 获取SIGN值
	 */
	public static String getStringPathSign(String path) {
		// split takes a regex, so the '?' is escaped to split on the literal character. The method
		// returns the text after the first '?', so "a?b=1" gives "b=1" and "a?b?c" gives "b".
		String[] c = path.split("\\?");
		ILog.e("LoginActivity", "<---------->" + c.length);
		return c[1];
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back calls toSuicide() and returns true, so the superclass never handles it. Every other
		// key goes to super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// mTimer stays null if no code was requested. Otherwise cancelling it stops onTick from
		// updating the button after the activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

}
