/*
 * Shows a web page in a titled screen and lets the page's script open a worker's detail screen.
 * initData runs before initView: it reads url, title and an optional poststr from the launching
 * Intent, may append invite and phone parameters and show a share button, then fixes orurl, whose
 * host decides which links stay inside the WebView. initView then either posts poststr or loads
 * url. Page script calls entryWorkerinfo through the "buttonlistner" bridge; that method
 * transforms the id, posts it to the worker-message endpoint and hands the first returned WorkBean
 * to WorkMessageActivity through its static mBean.
 */
package com.obmerel.user.mainview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.PersonBean;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.obmerel.user.view.uilts.HavePayDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * ----uri---系统内部网页标签
 */
public class TitleWebActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView mBack;
	private WebView mWebView;
	protected CustomProgressDialog mProgressDialog;
	protected CustomProgressDialog mDialog;
	private String url;
	private String title;
	private String poststr="";
	
	private HavePayDialog selectWorkerDialog;
	
	private TextView mRightbtn;

	private String orurl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_web);
		// initData must run first: initView reads url, title and poststr, and the WebView client
		// compares link hosts against orurl, which only initData sets.
		initData();
		initView();
		Utils.hideToast();
	}

	@SuppressLint("JavascriptInterface")
	/**
	 * 初始化视图
	 */
	private void initView()
	{
		mBack=(ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		
		setCusTitle(title);
		mWebView=(WebView) findViewById(R.id.activity_act_title_web);
		if (Utils.isEmpty(url))
		{
			Utils.showToast("加载错误，请稍后再试");
		}
		else
		{
			WebSettings mywebst=mWebView.getSettings();
			mywebst.setJavaScriptEnabled(true);
			// Exposes this activity's @JavascriptInterface methods, here entryWorkerinfo, to page
			// script under the name buttonlistner.
			mWebView.addJavascriptInterface(this, "buttonlistner");
			
			mywebst.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			mWebView.setWebViewClient(new WebViewClient()
			{

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					String host = Uri.parse(url).getHost();
					// Links with no host (such as tel: URIs) or a host different from orurl's are
					// handed to another app through ACTION_VIEW; returning true keeps the WebView
					// from loading them itself, and a missing handler is only logged.
					if (host == null || !host.equalsIgnoreCase(Uri.parse(orurl).getHost()))
					{
						try
						{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
						catch (ActivityNotFoundException e)
						{
							e.printStackTrace();
						}
						return true;
					}
					if(Utils.isNetworkAvailable())
					{
						// Same-host links load here only while the network is available; otherwise
						// a toast appears and, because true is still returned, nothing loads.
						view.loadUrl(url);
					}
					else
					{
						Utils.showToast("请检查当前网络状态");
					}
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					super.onReceivedError(view, errorCode, description, failingUrl);
					Utils.showToast("当前网络不可用");
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
				}
			});
			// A non-empty poststr makes the first load a POST with the trimmed string as its body;
			// otherwise it is a plain GET of url.
			if(poststr.length()>0)
				mWebView.postUrl(url,EncodingUtils.getBytes(poststr.toString().trim(), "BASE64"));
			else
				mWebView.loadUrl(url);
		}
	}

	
	// 初始化数据
	private void initData()
	{
		Intent intent = getIntent();
		url = intent.getStringExtra("url").toString();
		title = intent.getStringExtra("title").toString();
		if(intent.getStringExtra("poststr") != null)
		{
			poststr = intent.getStringExtra("poststr").toString();	
		}
		// Only with a title that isn't the price-list title and no post body does the URL gain
		// tuiid and phonen parameters and the share button appear; the appended text starts with
		// "&", so url is expected to already carry a query string.
		if((title != null) && (!title.equals("参考价目表")) && (poststr.length() == 0))
		{
			url = url + "&tuiid=" + Utils.getShareString(FinalNameString.INVIT_KEY) + "&phonen=" + Utils.getPhoneNumber();
			mRightbtn=(TextView) findViewById(R.id.activity_title_right);
			mRightbtn.setText("有奖分享");
			mRightbtn.setVisibility(View.VISIBLE);
			mRightbtn.setOnClickListener(this);
		}
		// Set after the parameters are appended, so both the same-host check and the shared link
		// use the extended URL.
		orurl = url;
	}

	/**
	 * Invoked by page script on a WebView background thread, not the UI thread.
	 */
	@JavascriptInterface
	public void entryWorkerinfo(String workuid)
	{
		long deworkuid = Long.parseLong(workuid);
		// Integer arithmetic on the parsed id; e.g. "100" gives (500+100)/12+300 = 50+300 = 350.
		// Non-numeric text makes Long.parseLong throw NumberFormatException.
		deworkuid = (500 + deworkuid) / 12 + 300;
		
		PersonBean tempbean = new PersonBean();
		tempbean.setPersonUid((int)deworkuid);
		List<PersonBean> beanarr = new ArrayList<PersonBean>();
		beanarr.add(tempbean);
		
		HttpResParams params = new HttpResParams();
		params.put("wuids", PersonBean.createJson(beanarr));
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("flag", "30");
		mHttpUtil.post(HttpUnited.getWorkMessage(), params, new StringHttpResListener()
		{
			@Override
			public void onStart()
			{
				if (mDialog == null)
				{
					mDialog = new CustomProgressDialog(TitleWebActivity.this);
				}
				mDialog.show("正在加载数据");
			}
			
			@Override
			public void onFinish()
			{
				mDialog.dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				Utils.showToast("网络异常，请稍后再试");
			}
			
			@Override
			public void onSuccess(int statusCode, String content)
			{
				// A reply whose first nine characters contain "error" counts as a server error,
				// and the toast shows its characters 7 to 50.
				if (Utils.getsafesubstr(content, 0, 9).contains("error"))
				{
					Utils.showToast("获取数据失败" + Utils.getsafesubstr(content, 7, 50));
				}
				else
				{
					JSONArray array = null;
					try
					{
						array = new JSONArray(content);
						if (array == null || array.length() == 0)
						{
							Utils.showToast("数据库返回错误");
							return;
						}
						
						int i = 0;
						// The body ends in break, so only the first array element is used and at
						// most one WorkMessageActivity is started.
						while (array != null && i < array.length())
						{
							WorkBean wbean = new WorkBean();
							wbean.jsonToObject(array.getJSONObject(i));
							// WorkMessageActivity takes its bean from this static field, so it has
							// to be set before startActivity.
							WorkMessageActivity.mBean = wbean;
							Intent intent = new Intent(TitleWebActivity.this, WorkMessageActivity.class);
							intent.putExtra("flag", "3");
							startActivity(intent);
							break;
						}
					} catch (JSONException e)
					{
						Utils.showToast("数据库返回错误:" + Utils.getsafesubstr(content, 0, 9));
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed and calls toSuicide, so it never steps back through the WebView
			// history.
			toSuicide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy()
	{
		if (mWebView != null)
		{
			mWebView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.activity_title_right:
			selectWorkerDialog = new HavePayDialog(this, new HavePayDialog.HavePayDialogOnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					switch (view.getId())
					{
					case R.id.activity_order_cancel:
						selectWorkerDialog.dismiss();
						break;
					case R.id.activity_order_after_sale:
					case R.id.activity_order_complaint:
						selectWorkerDialog.dismiss();
						// The after_sale button passes 1 with the title in the heading and an
						// empty description; the complaint button passes 0 with the title as
						// description. Both share orurl with sha=1&fro=tweb appended.
						int idex = (view.getId() == R.id.activity_order_after_sale) ? 1 : 0;
						if (idex == 1)
						{
							mApplication.share2weixin(1, "小钉修修有奖分享" + title, "", orurl + "&sha=1&fro=tweb",
									R.drawable.xdxiuxiu_logo);
						}
						else
						{
							mApplication.share2weixin(0, "小钉修修有奖分享", title, orurl + "&sha=1&fro=tweb",
									R.drawable.xdxiuxiu_logo);
						}
						break;
					default:
						break;
					}
				}
			});
			selectWorkerDialog.setContent("微信朋友圈", "微信好友");
			break;
		}
	}
}
