package com.obmerel.user.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseApplication;
import com.obmerel.user.mainview.PayActivity;
import com.obmerel.user.mainview.XXInfoPayActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果: WeChat opens this screen when it returns from a payment, with its answer, which
 * mWxAPI.handleIntent hands to onResp. errCode 0 is paid, any other value not paid: the waiting pay
 * screen is told so (PayActivity gets WX_PAY or WX_PAYFAIL; XXInfoPayActivity, whose WX_FLAG 8 marks
 * a payment in flight, gets 9 or 2) and this screen says it. A plain Activity, so the current
 * screen of ServerHandler stays the one that started the payment.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		((BaseApplication) getApplication()).mWxAPI.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		boolean paid = resp.errCode == 0;
		((TextView) findViewById(R.id.wxpay_callback_txt)).setText(paid ? "支付成功" : "支付未完成");
		if (PayActivity.mMyHandler != null) {
			PayActivity.mMyHandler.sendEmptyMessage(paid ? PayActivity.WX_PAY : PayActivity.WX_PAYFAIL);
		}
		if (XXInfoPayActivity.WX_FLAG == 8) {
			XXInfoPayActivity.WX_FLAG = paid ? 9 : 2;
		}
	}
}
