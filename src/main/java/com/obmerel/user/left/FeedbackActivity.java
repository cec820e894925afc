/*
 * Collects free-text feedback, checks it, and posts it together with the stored user id, token and
 * phone number to the feedback endpoint. A click on submit runs three checks in order: the text
 * must not be empty, it must not be too long, and the network must be available. Only then does it
 * call toSubmitMessage. The HTTP listener shows a progress dialog on start and dismisses it on
 * finish. It treats a reply as success when its leading characters contain "ok", and then closes
 * the screen with toSuicide. The title back button and the hardware Back key both close the screen
 * the same way.
 */
package com.obmerel.user.left;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;

/***
 * 意见反馈
 * 
 * **/
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBack;
	private TextView mSubmit;
	private EditText mContent;
	/**
	 * Created lazily in onStart on the first submission and reused by later ones; onFinish
	 * dismisses it, so it relies on onStart having run first.
	 */
	private CustomProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		mSubmit = (TextView) findViewById(R.id.activity_feedback_submit);
		mSubmit.setOnClickListener(this);
		mContent = (EditText) findViewById(R.id.activity_feedback_edit_content);
		// Opens the soft keyboard on the input as soon as the screen is built, so the user can
		// type at once.
		Utils.openKeyboard(mContent, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.activity_feedback_submit:
			// Each failed check shows a toast and returns before any request is built.
			if (Utils.isEmpty(mContent.getText().toString())) {
				Utils.showToast("反馈内容为空");
				return;
			}
			// The limit counts Java chars: text of 1450 chars passes, while 1451 chars is
			// rejected.
			if (mContent.getText().toString().length() > 1450) {
				Utils.showToast("反馈内容不能超过500个汉字");
				return;
			}
			// Submission only proceeds when Utils reports a network; otherwise it shows a toast
			// and sends no request.
			if (Utils.isNetworkAvailable()) {
				toSubmitMessage();
			} else {
				Utils.showToast("请检查当前网络状态");
			}
			break;
		default:
			break;
		}
	}

	/*** 提交信息 **/
	private void toSubmitMessage() {
		HttpResParams params = new HttpResParams();
		// The uuid, token and phone are read from shared storage at submit time, not cached in the
		// activity.
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("text", mContent.getText().toString());
		// The type is always sent as the fixed value "1".
		params.put("type", "1");
		params.put("phone", Utils.getShareString(FinalNameString.PHONE_KEY));
		mHttpUtil.post(HttpUnited.getFeedback(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {
						ILog.d("onStart", "onStart");
						if (mProgressDialog == null) {
							mProgressDialog = new CustomProgressDialog(
									FeedbackActivity.this);
						}
						mProgressDialog.show("正在提交");
					}

					@Override
					public void onFinish() {
						ILog.d("onFinish", "onFinish");
						mProgressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ILog.d("onFailure", content);
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("onSuccess", content);
						// Only the leading slice taken by getsafesubstr from index 0 to 9 is
						// searched, so "ok" appearing later in the reply counts as failure.
						if (Utils.getsafesubstr(content, 0, 9)
								.contains("ok")) {
							Utils.showToast("提交成功");
							// Closes the screen only on success; on failure the text stays in
							// place so the user can resubmit.
							toSuicide();
						} else {
							Utils.showToast("提交失败，请稍后再试");
						}
					}

				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			return true;
		}
		// Only Back returns true (above); every other key event goes on to the superclass.
		return super.onKeyDown(keyCode, event);
	}
}
