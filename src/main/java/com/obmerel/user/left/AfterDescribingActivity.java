/*
 * Screen for entering an after-sales problem description for one order. The order is handed over
 * through the static mOrder, which must be set before the screen starts and is cleared in
 * onDestroy. Submit checks the text, then posts user id, token, order id, worker id and the text.
 * If the first nine characters of the response contain "ok", the order is marked with after-sales
 * state 1 and the text, the worker is notified through mIService, RESULT_OK is set and the screen
 * closes. Any other response is shown as a toast cut from characters 6 to 30.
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
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;

public class AfterDescribingActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mBack;
	private TextView mSubmit;//提交
	private EditText mContent;//内容
	/**
	 * Shared static input; submitting reads it, so it must be non-null for the whole life of the
	 * screen.
	 */
	public static OrderDataBean mOrder;//订单
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after_describing);
		initView();
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		
		mSubmit = (TextView) findViewById(R.id.activity_afterdescribe_submit);
		mSubmit.setOnClickListener(this);
		mContent = (EditText) findViewById(R.id.activity_afterdescribe_edit_content);
		// The keyboard opens on the description field as soon as the screen is built.
		Utils.openKeyboard(mContent, this);
		this.getIntent();
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId() ){
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.activity_afterdescribe_submit:
			// The empty check runs first. The length limit counts Java chars, so 1450 characters
			// are accepted and 1451 are rejected.
			if (Utils.isEmpty(mContent.getText().toString()) ) {
				Utils.showToast("问题描述为空");
			} else if (mContent.getText().toString().length()>1450) {
				Utils.showToast("问题描述不能超过500个汉字");
			} else 
				toSubmitAfterDescribe();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Cleared so the static field does not keep the order after this screen ends.
		mOrder = null;
		super.onDestroy();
	}
	/**
	 * @Title: toSubmitAfterDescribe 
	 * @Description: 提交售后申请
	 */
	private void toSubmitAfterDescribe() {
		// Nothing is sent when checkCommSrv() returns false.
		if (checkCommSrv() ) {
			HttpResParams params = new HttpResParams();
			params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			params.put("order_id", mOrder.getmOrderId());
			// The worker id comes from the order's work bean, so mOrder must carry one.
			params.put("wuid", mOrder.getmWorkBean().getmWorkIDString() );
			params.put("desc_text", mContent.getText().toString() );
			mHttpUtil.post(HttpUnited.getAftersales(), params, new StringHttpResListener() {
				@Override
				public void onStart() {
					ILog.d("onStart", "onStart");
				}
				@Override
				public void onFinish() {
					ILog.d("onFinish", "onFinish");
				}
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					Utils.showToast("网络异常，请稍后再试");
					ILog.d("onFailure", content);
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					ILog.d("onSuccess", content);
					// Success is judged only by "ok" appearing in the substring from 0 to 9 of the
					// raw response; the local order is updated only in that case.
					if (Utils.getsafesubstr(content, 0, 9).contains("ok") ) {
						mOrder.setAftersalesstate(1);
						mOrder.setAftersalesdesc(mContent.getText().toString());
						Utils.showToast("提交成功");
						// The worker is told the user's last map coordinates held in MapActivity's
						// static fields, and the new state is sent as a string, here "1".
						mIService.notifyWorkerAftersales(MapActivity.mUserMoveLon, MapActivity.mUserMoveLat, "" + mOrder.getmWorkBean().getmWorkID(), mOrder.getmOrderId(), "" + mOrder.getAftersalesstate());
						// The result is set before toSuicide() so it is in place when the screen
						// closes.
						setResult(RESULT_OK);
						toSuicide();
					}else{
						// The toast text is the part of the response from 6 to 30.
						Utils.showToast(Utils.getsafesubstr(content, 6, 30));
					}
				}
			});
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only Back, which finishes the screen instead of using the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
