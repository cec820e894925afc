package com.obmerel.user.start;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.util.HttpUnited;

/**
 * 用户协议 / 隐私政策: shows the page chosen by the static ispri flag, which callers set before
 * starting the screen. ServerHandler keeps its current activity when this screen opens.
 */
public class UserProtocolActivity extends BaseActivity implements View.OnClickListener {

	/** true: 隐私政策 (getAgreementPri); false: 用户协议 (getAgreement) */
	public static boolean ispri = false;

	private ImageView mBack;

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		initView();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		setCusTitle(ispri ? "隐私政策" : "用户协议");
		mWebView = (WebView) findViewById(R.id.activity_user_pro_view);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Links open inside this view.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(ispri ? HttpUnited.getAgreementPri() : HttpUnited.getAgreement());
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

	/**
	 * Back closes this screen and is consumed; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
