package com.obmerel.user.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.mainview.PayActivity;
import com.obmerel.user.mainview.XXInfoPayActivity;

/**
 * 微信支付结果: WeChat opens this screen when it returns from a payment. No payment goes through
 * WeChat here, so the result is always "not paid": the waiting pay screen is told so
 * (PayActivity shows 支付失败; XXInfoPayActivity, whose WX_FLAG 8 marks a payment in flight, gets 2
 * and stays open) and this screen says it. A plain Activity, so the current screen
 * of ServerHandler stays the one that started the payment.
 */
public class WXPayEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		((TextView) findViewById(R.id.wxpay_callback_txt)).setText("支付未完成");
		if (PayActivity.mMyHandler != null) {
			PayActivity.mMyHandler.sendEmptyMessage(PayActivity.WX_PAYFAIL);
		}
		if (XXInfoPayActivity.WX_FLAG == 8) {
			XXInfoPayActivity.WX_FLAG = 2;
		}
	}
}
