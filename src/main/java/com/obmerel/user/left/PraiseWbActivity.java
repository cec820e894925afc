/*
 * Shows the web page at HttpUnited.getPraise() with caching off and JavaScript on, and opens a
 * two-option dialog when the title text is tapped. The back arrow and the Back key both close the
 * screen.
 */
package com.obmerel.user.left;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.HavePayDialog;

public class PraiseWbActivity extends BaseActivity implements View.OnClickListener{
	
	// 头部
	private ImageView mBack;
	
	private WebView webView;
	
	private TextView mView;
	
	private String phone;
	
	private HavePayDialog selectWorkerDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_praise_wb);
		initView();
		initData();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.ensure_web);
		mView = (TextView) findViewById(R.id.praise_title_txt);
		mView.setOnClickListener(this);
	}

	private void initData() {
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存
		// JavaScript is enabled and the page (with the user's invite code) loaded only when this
		// check passes; otherwise a toast is shown and the view stays empty.
		String url = HttpUnited.getPraise()+
				"?tuiid="+Utils.getShareString(FinalNameString.INVIT_KEY)+
				"&phonen="+Utils.getPhoneNumber();
		if(Utils.isEmpty(url)){
			Utils.showToast("加载错误，请稍后再试");
		}else{
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.praise_title_txt:
			// A new dialog is built on each tap and kept in a field so that its own listener can
			// dismiss it. Each of its three handled buttons closes it and triggers nothing else.
			selectWorkerDialog = new HavePayDialog(this,new HavePayDialog.HavePayDialogOnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					switch(view.getId()){
					case R.id.activity_order_cancel:
						
						selectWorkerDialog.dismiss();
						
						break;
					case R.id.activity_order_after_sale:
					case R.id.activity_order_complaint:
						
						selectWorkerDialog.dismiss();
						
						if(view.getId()==R.id.activity_order_after_sale){

						}
						break;
					default:
						break;
					}
				} 
			});
			
			// Hands the dialog its two option texts.
			selectWorkerDialog.setContent("微信朋友圈", "微信好友");
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only for Back, which closes the screen; other keys go on to super.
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
}
