/*
 * Opens a details page in a WebView by POSTing the stored user id and token as a form body. The
 * public static flag picks the endpoint: 1 loads bike details, and any other value loads coupon
 * details. The flag has to be set before this activity is created, because initView reads it only
 * once. The back button and the Back key both close the screen.
 */
package com.obmerel.user.left;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.Utils;

import org.apache.http.util.EncodingUtils;

/***
 * 优惠卷详细界面
 * 
 * */
public class FetchCouponWbActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView mWeb;
	private ImageView mBack;
	private String postDate1;
	/**
	 * Shared by every instance and kept until changed; it is read only in initView, so a later
	 * change does not affect a page that is already loaded.
	 */
	public static int flag = 0;
	private StringBuilder postDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fetch_coupon_wb);
		initView();
	}

	private void initView() {
		postDate = new StringBuilder();
		// Produces a body such as "uuid=U&token=T", where the token has first passed through
		// Utils.TonStrToStr.
		postDate.append("uuid=")
				.append(Utils.getShareString(FinalNameString.USER_ID_KEY))
				.append("&")
				.append("token=")
				.append(Utils.TonStrToStr(Utils
						.getShareString(FinalNameString.USER_TOKEN_KEY)));
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		mWeb = (WebView) findViewById(R.id.fetch_coupon_details_wb);
		setCusTitle(R.string.coupon_details);
		if (flag == 1) {
			// The body is trimmed and turned into bytes, and postUrl sends those bytes as the POST
			// body of the request.
			mWeb.postUrl(HttpUnited.getBikeDetails(),
					EncodingUtils.getBytes(postDate.toString().trim(), "BASE64"));
		} else {
			mWeb.postUrl(HttpUnited.getCouponDetails(),
					EncodingUtils.getBytes(postDate.toString().trim(), "BASE64"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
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
			return true;
		}
		// Only Back is consumed (it closes the screen); other keys go to the superclass.
		return super.onKeyDown(keyCode, event);
	}
}
