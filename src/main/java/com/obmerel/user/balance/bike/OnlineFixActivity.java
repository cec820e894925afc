/*
 * Lets the user type a text report and posts it, with the stored user id, token and BikeBean's
 * bike number, to the need-fix URL. Before sending, it rejects empty text, text over 1450
 * characters, and a missing network. The listener shows a progress dialog in onStart and closes it
 * in onFinish. A response counts as success when its first nine characters contain "ok", after
 * which toSuicide is called.
 */
package com.obmerel.user.balance.bike;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.BikeBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;

/**
 * 需要线上维修
 */
public class OnlineFixActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBack;
	private TextView mSubmit;

	private EditText mContent;
	/**
	 * 进度条对话框
	 */
	private CustomProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_fix);

		initView();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);

		mSubmit = (TextView) findViewById(R.id.activity_onlinefix_submit);
		mSubmit.setOnClickListener(this);

		mContent = (EditText) findViewById(R.id.activity_onlinefix_edit_content);

		// 显示软键盘
		Utils.openKeyboard(mContent, OnlineFixActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;

		case R.id.activity_onlinefix_submit:
			if(Utils.isEmpty(mContent.getText().toString()))
			{
				Utils.showToast("反馈内容为空");
			}
			else if(mContent.getText().toString().length() > 1450) {
				Utils.showToast("反馈内容不能超过500个汉字");
			} else {
				if(Utils.isNetworkAvailable()) {
					toSubmitMessage();
				} else {
					Utils.showToast("请检查当前网络状态");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 提交信息
	 */
	private void toSubmitMessage() {
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("content", mContent.getText().toString());
		// dcid is the bike of the current ride.
		params.put("dcid", BikeBean.getInstance().getBikeNumber());

		this.mHttpUtil.post(HttpUnited.getReportNeedFix(),params, new StringHttpResListener() {
			@Override
			public void onStart() {
				ILog.d("onStart", "onStart");
				if(mProgressDialog == null)
				{
					// The dialog is created on the first request and reused by later ones.
					mProgressDialog = new CustomProgressDialog(OnlineFixActivity.this);
				}
				mProgressDialog.show("正在提交");
			}

			@Override
			public void onFinish() {
				ILog.d("onFinish", "onFinish");
				// The dialog is closed here rather than in onFailure or onSuccess, so both
				// outcomes depend on this callback to remove it.
				mProgressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ILog.d("onFailure", content);
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.d("onSuccess", content);
				// Only the text from index 0 up to 9 is searched, so "ok" counts only if it ends
				// by index 8. A body with "ok" starting at index 8 or later is treated as a
				// failure.
				String contentJson = Utils.getsafesubstr(content,0, 9);
				if (contentJson.contains("ok")) {
					Utils.showToast("提交成功");
					toSuicide();
				}else {
					Utils.showToast("提交失败，请稍后再试");
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back leaves through toSuicide and consumes the key, with no confirmation even if
			// text was typed.
			toSuicide();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
