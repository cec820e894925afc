/*
 * Shows the service-guarantee page from HttpUnited.getEnsure() in a WebView with JavaScript off
 * and caching disabled, and keeps link navigation inside the view. A progress dialog covers each
 * page load, and the WebView is destroyed together with the activity.
 */
package com.obmerel.user.left;

import android.graphics.Bitmap;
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
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;

public class SafeguardActivity extends BaseActivity implements View.OnClickListener{
	
	private CustomProgressDialog mProgressDialog;
	
	private ImageView mBack;
	
	private WebView mWebView;
	
	private void initView() {
		setCusTitle("服务保障");
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.ensure_web);
		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // An empty address shows a toast and leaves the view blank, with no client attached.
        if(Utils.isEmpty(HttpUnited.getEnsure())){
        	Utils.showToast("加载错误，请稍后再试");
        }else{
        	mWebView.loadUrl(HttpUnited.getEnsure());
    		mWebView.setWebViewClient(new WebViewClient(){
    			@Override
    			public boolean shouldOverrideUrlLoading(WebView view, String url) {
    				// Links load in this view only when the network is available; otherwise a
    				// toast is shown. Returning true in both cases stops the WebView from handling
    				// the URL itself.
    				if(Utils.isNetworkAvailable()){
    					view.loadUrl(url);
    				}else{
    					Utils.showToast("请检查当前网络状态");
    				}
    				return true;
    			}
    			@Override
    			public void onReceivedError(WebView view, int errorCode,
    					String description, String failingUrl) {
    				super.onReceivedError(view, errorCode, description, failingUrl);
    				Utils.showToast("当前网络不可用");
    			}
    			@Override
    			public void onPageStarted(WebView view, String url,
    					Bitmap favicon) {
    				// Created lazily on the first page start and reused for later pages.
    				if (mProgressDialog == null)
    					mProgressDialog = new CustomProgressDialog(SafeguardActivity.this);
    				mProgressDialog.show("正在加载");
    				super.onPageStarted(view, url, favicon);
    			}
    			@Override
    			public void onPageFinished(WebView view, String url) {
    				// Dismisses the dialog that onPageStarted showed for this load.
    				mProgressDialog.dismiss();
    				super.onPageFinished(view, url);
    			}
    		});
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safeguard);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.base_title_back:
			toSuicide();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only for Back, which closes the activity; other keys go to super.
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
	
	/**
	 * Destroys the WebView before super.onDestroy so its resources are released during teardown.
	 * The null check covers the case where initView has not set the field.
	 */
	@Override
	protected void onDestroy() {
		if(mWebView!=null){
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
