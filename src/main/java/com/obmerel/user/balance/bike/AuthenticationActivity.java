/*
 * Collects an 18-character ID number and a name, then posts them with the stored user id and token
 * to the real-name authentication URL. The ID field takes input only from the embedded
 * XNumberKeyboardView, while the name field uses the system keyboard. The isVisible flag tracks
 * the custom keyboard, so back handling can hide it before leaving the screen. An intent extra
 * "task" equal to "1" swaps the header texts and, after a successful check, opens MapActivity
 * instead of CaptureActivity. A response body of exactly "ok" also stores IS_AUTHENTICATION as
 * "1".
 */
package com.obmerel.user.balance.bike;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;

public class AuthenticationActivity extends BaseActivity implements View.OnClickListener, XNumberKeyboardView.IOnKeyboardListener, View.OnFocusChangeListener {
	private LinearLayout mProcess_Ly;
	private Button mBtn;
	private ImageView mBack;
	private XNumberKeyboardView keyboardView;
	private EditText idCard, nameCard;

	private Boolean isVisible;
	private InputMethodManager imm;
	private CustomProgressDialog mProgressDialog;
	private TextView titleStart, processEnd;
   private String Taskflag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		// Taskflag is null when the intent has no "task" extra, which is why both uses test it
		// with Utils.isEmpty before comparing.
		Taskflag = getIntent().getStringExtra("task");
		initView();
		//平台续费
		if (!Utils.isEmpty(Taskflag) && Taskflag.equals("1")) {
			processEnd.setText("直接下单");
			titleStart.setText("平台费缴纳");
			processEnd.setText("永久接单");
		}
	}

	private void initView() {
		// 初始化标题
		setCusTitle(R.string.Authentication);

		mProcess_Ly = (LinearLayout) findViewById(R.id.authentication_process_ly);
		mBtn = (Button) findViewById(R.id.Authentication_btn);
		mBtn.setOnClickListener(this);
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);

		// 自定义输入框
		keyboardView = (XNumberKeyboardView) findViewById(R.id.view_keyboard);
		keyboardView.setIOnKeyboardListener(this);

		idCard = (EditText) findViewById(R.id.Authentication_idcard);
		idCard.requestFocus();
		idCard.setOnClickListener(this);
		// TYPE_NULL keeps the system input method from editing this field, so characters arrive
		// only through onInsertKeyEvent and onDeleteKeyEvent.
		idCard.setInputType(InputType.TYPE_NULL);
		nameCard = (EditText) findViewById(R.id.Authentication_name);
		nameCard.setOnFocusChangeListener(this);
		nameCard.setFilters(new InputFilter[]{filter});
		// isVisible is set true only where the code shows the custom keyboard: on a tap of the ID
		// field, or when the name field loses focus.
		isVisible = false;
		imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
		processEnd = (TextView) findViewById(R.id.process_end);
		this.titleStart = (TextView) findViewById(R.id.authentication_title_start);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			// The title back button first hides an open custom keyboard. Only a press with the
			// keyboard already hidden calls toSuicide.
			if (this.isVisible) {
				keyboardView.setVisibility(View.GONE);
				isVisible = false;
			} else {
				this.toSuicide();
			}
			break;
		case R.id.Authentication_idcard:
			// The system keyboard may still be up from the name field, so it is hidden before the
			// number keyboard is shown.
			imm.hideSoftInputFromWindow(nameCard.getWindowToken(), 0);
			keyboardView.setVisibility(View.VISIBLE);
			isVisible = true;
			break;
		case R.id.Authentication_btn:
			getRealNameAuthentication();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Follows the same rule as the title back button. Returning true consumes the key, so the
		// default back handling does not run.
		case KeyEvent.KEYCODE_BACK:
			if (this.isVisible) {
				keyboardView.setVisibility(View.GONE);
				isVisible = false;
			} else {
				this.toSuicide();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onInsertKeyEvent(String text) {
		idCard.append(text);// 设置EditText内容
	}

	@Override
	public void onDeleteKeyEvent() {
		// 删除键的回调
		int start = idCard.length() - 1;
		if (start >= 0) {
			idCard.getText().delete(start, start + 1);
		}
	}

	private InputFilter filter = new InputFilter() {
		// Returning "" drops the inserted text and null keeps it. Only input that is exactly one
		// space or one newline is dropped, so a pasted "a b" keeps its space.
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			return (source.toString().equals(" ") || source.toString().contentEquals("\n")) ? "" : null;
		}
	};

	public void getRealNameAuthentication() {
		// Any input whose length is not exactly 18 is rejected, including empty input.
		if (Utils.isEmpty(this.idCard.getText().toString()) || this.idCard.getText().toString().length() != 18) {
			Utils.showToast("请正确填写身份证号");
			return;
		}
		if (Utils.isEmpty(this.nameCard.getText().toString())) {
			Utils.showToast("姓名不能为空");
			return;
		}
		// The dialog is created only on the first submit; later submits reuse it and show it again.
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(this);
		}
		mProgressDialog.show("正在提交");
		HttpResParams params = new HttpResParams();
		// Sends "0" as uuid when no user id is stored.
		params.put("uuid",
				Utils.isEmpty(Utils.getShareString(FinalNameString.USER_ID_KEY)) ? "0" : Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("cardnum", this.idCard.getText().toString());
		params.put("realname", this.nameCard.getText().toString());

		this.mHttpUtil.post(HttpUnited.getRealNameAuthentication(), params, new StringHttpResListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// onFinish is empty here, so both outcome callbacks close the dialog themselves
				// through its mBuilder.
				mProgressDialog.mBuilder.dismiss();
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.e("实名认证", content);
				mProgressDialog.mBuilder.dismiss();
				// Only a body equal to "ok" counts as success. toSuicide is called before the flag
				// is stored and the next screen is started.
				if (content.equals("ok")) {
					Utils.showToast("身份验证成功");
					toSuicide();
					Utils.putShareString(FinalNameString.IS_AUTHENTICATION, "1");
					if (!Utils.isEmpty(Taskflag) && Taskflag.equals("1")) {
						Intent intent = new Intent(AuthenticationActivity.this, MapActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(AuthenticationActivity.this, CaptureActivity.class);
						startActivity(intent);
					}

				} else {
					// For any other body, the toast shows its text from index 7 onward, as cut by
					// Utils.getsafesubstr.
					Utils.showToast(Utils.getsafesubstr(content, 7, content.length()));
				}
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the name field gains focus, the custom keyboard is swapped for the system one. When
		// it loses focus, the number keyboard comes back and the system keyboard is hidden.
		if (hasFocus) {
			keyboardView.setVisibility(View.GONE);
			isVisible = false;
			imm.showSoftInput(nameCard, InputMethodManager.SHOW_FORCED);
		} else {
			keyboardView.setVisibility(View.VISIBLE);
			isVisible = true;
			imm.hideSoftInputFromWindow(nameCard.getWindowToken(), 0); // 隐藏键盘
		}
	}

}
