/*
 * Contact-us screen that shows the page from HttpUnited.getCallUs() in a WebView with caching
 * turned off. When that address is empty, a toast is shown and nothing is loaded. The back arrow
 * and the Back key both close the screen through toSuicide().
 */
package com.obmerel.user.left;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;

/**
 * @ClassName: CallUsActivity
 * @Description: 联系我们
 */
public class CallUsActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mBack;
	private WebView mWebView;
	private CustomProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callus);
		initView();
		initData();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		// The title is a literal string here, not a string resource.
		setCusTitle("联系我们");
		mWebView = (WebView) findViewById(R.id.activity_callus_web);
	}
	private void initData() {
		// Set before loadUrl so the first load already bypasses the cache and always fetches the
		// page from the network.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存

		// The address is read once for the empty check and again for loading.
		if (Utils.isEmpty(HttpUnited.getCallUs() ) ) {
			Utils.showToast("加载错误，请稍后再试");
		} else {
			mWebView.loadUrl(HttpUnited.getCallUs());
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and does not step back through the web view's history.
		// Only Back is consumed; other keys go to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId() ){
		// Only the title's back arrow has a listener here.
		case R.id.base_title_back:
			toSuicide();
			break;
		}
	}

}
