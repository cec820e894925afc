/*
 * Shows the referral reward rules and details page in a WebView, loaded with a GET that carries
 * the stored user id as the uuid query parameter. The title is set in code over a shared layout,
 * and the title back button and the Back key both close the screen through toSuicide.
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

/***
 * 推荐奖励规则与明细
 * */
public class FetchRuleActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBack;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the activity_safeguard layout, which supplies the ensure_web WebView used below.
		setContentView(R.layout.activity_safeguard);
		initView();
	}

	private void initView() {
		setCusTitle("推荐奖励规则与明细");
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.ensure_web);
		// Builds the address by appending "?uuid=" and the stored id, as is, to the base from
		// getFetch; for example, base B and id 42 give "B?uuid=42".
		webView.loadUrl(new StringBuilder().append(HttpUnited.getFetch()).append("?uuid=")
				.append(Utils.getShareString(FinalNameString.USER_ID_KEY))
				.toString());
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
