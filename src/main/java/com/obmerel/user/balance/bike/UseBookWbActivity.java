/*
 * Loads the guide page from HttpUnited.getBikeUseBook into a WebView and blocks leaving the screen
 * until the checkbox is ticked. The title back button and the hardware Back key both run the same
 * check. Otherwise they show the use_book_toast message.
 */
package com.obmerel.user.balance.bike;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.Utils;

/**
 * 用户指南
 */
public class UseBookWbActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBack;
	private WebView mBooKWeb;
	private CheckBox mCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_book_wb);
		initView();
		initData();
	}

	/** 初始化View */
	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);

		mCheckBox = (CheckBox) findViewById(R.id.use_book_checkbook);

		mBooKWeb = (WebView) findViewById(R.id.use_book_web);

		setCusTitle(R.string.use_book_title);
	}

	private void initData() {
		// Prefers cached content and hits the network only when no cached copy exists.
		mBooKWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// An empty URL shows an error toast instead of loading.
		if (Utils.isEmpty(HttpUnited.getBikeUseBook())) {
			Utils.showToast("加载错误，请稍后再试");
		} else {
			mBooKWeb.loadUrl(HttpUnited.getBikeUseBook());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:// 返回
			// Leaving is allowed only after the user ticks the checkbox.
			if (mCheckBox.isChecked()) {
				toSuicide();
			} else {
				Utils.showToast(getResources().getString(R.string.use_book_toast));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回
			if (mCheckBox.isChecked()) {
				toSuicide();
			} else {
				Utils.showToast(getResources().getString(R.string.use_book_toast));
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Consumes Back, so it never falls through to the default finish.
		return true;
	}
}
