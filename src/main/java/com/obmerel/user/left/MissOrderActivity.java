/*
 * Shows the missed-orders web page in a WebView by POSTing the user id, token and last known
 * location to HttpUnited.getMissorder(). Page scripts can call back into the activity through a
 * JavaScript bridge named "buttonlistner". Each bridge method first checks that the page currently
 * loaded is on the same host as that endpoint. Back, from the key or the title button, closes the
 * activity instead of going back in web history.
 */
package com.obmerel.user.left;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obmerel.user.R;
import com.obmerel.user.balance.bike.AntecedentMoneyActivity;
import com.obmerel.user.balance.bike.AuthenticationActivity;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.start.LoginActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import org.apache.http.util.EncodingUtils;

public class MissOrderActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView mBack;
	private WebView mWeb;
	private StringBuilder  postDate;
	private volatile String mPageUrl;
	protected CustomProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_missorder);
		initView();
	}
	
	
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initView(){
		

    	setCusTitle("错过的订单");
    	mBack = (ImageView) findViewById(R.id.base_title_back);
    	mBack.setOnClickListener(this);
		mWeb = (WebView)findViewById(R.id.missorder_web);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setAppCacheEnabled(false);
		mWeb.addJavascriptInterface(this, "buttonlistner");//注册js调用java接口
		if(mProgressDialog==null){
			mProgressDialog = new CustomProgressDialog(this);
		}
		// The dialog is dismissed only in onPageFinished. onReceivedError shows a toast but does
		// not close it.
		mProgressDialog.show("正在加载");
		mWeb.setWebViewClient(new WebViewClient() { 
	        @Override 
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	        {
	        	super.onReceivedError(view, errorCode, description, failingUrl);
	        	Utils.showToast("当前网络不可用");
	        }
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	// Recorded on every page start, redirects included, so isMissorderPage checks the
	        	// page actually showing and not the first URL posted.
	        	mPageUrl = url;
	        	super.onPageStarted(view, url, favicon);
	        }
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	mProgressDialog.dismiss();
	        	super.onPageFinished(view, url);
	        }

	    });
	
		postDate = new StringBuilder();
		// The token is passed through Utils.TonStrToStr before it goes into the form body. Other
		// callers of the endpoint would need to send the token in the same form.
		String tostr = Utils.TonStrToStr(Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		postDate.append("uuid=").append(Utils.getShareString(FinalNameString.USER_ID_KEY))
		          	.append("&token=").append(tostr)
					.append("&lon=").append(MapActivity.userLocationLon+"")
					.append("&lat=").append(MapActivity.userLocationLat+"");
		mWeb.postUrl(HttpUnited.getMissorder(), EncodingUtils.getBytes(postDate.toString().trim(), "BASE64"));
	}
	
	/**
	 * Matches hosts case-insensitively and ignores scheme, path and port. A null page URL, or an
	 * endpoint with no host, always gives false, so the bridge does nothing before the first page
	 * starts.
	 */
	private boolean isMissorderPage() {
		String page = mPageUrl;
		if (page == null) {
			return false;
		}
		String baseHost = Uri.parse(HttpUnited.getMissorder()).getHost();
		String pageHost = Uri.parse(page).getHost();
		return baseHost != null && baseHost.equalsIgnoreCase(pageHost);
	}

	@JavascriptInterface  
	public void openVerify() {
			if (!isMissorderPage()) {
			return;
		}
			// The checks run in order and only the first match acts: login when logged out, then
			// the deposit screen when TO_HELP_PAY_TYPE parses as non-zero, then authentication
			// when IS_AUTHENTICATION is 0. A user who passes all three gets no screen.
			if (!MapActivity.isLanding) {
			startActivity(new Intent(this,LoginActivity.class));
			return;
		}else  if (Double.valueOf(
				Utils.getShareString(FinalNameString.TO_HELP_PAY_TYPE))!=0) {
				Intent intenrush = new Intent(this,
						AntecedentMoneyActivity.class);
				intenrush.putExtra("task", "1");
				startActivity(intenrush);
			}
			 else if (Integer
					.valueOf(Utils.getShareString(FinalNameString.IS_AUTHENTICATION)) == 0) {
				Intent intenAU = new Intent(this,
						AuthenticationActivity.class);
				intenAU.putExtra("task", "1");
				startActivity(intenAU);
			}
	}
	@JavascriptInterface
	public void openZhuceW(String strurl) {
		if (!isMissorderPage()) {
			return;
		}
		openWebUrl(strurl);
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
	 * Back is consumed and closes the screen the same way as the title back button, so the
	 * WebView never handles back navigation. Other keys go to the default handling.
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
