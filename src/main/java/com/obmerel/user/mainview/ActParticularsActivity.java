/*
 * Shows an activity page in a WebView, using the URL, title and subtitle taken from the launching
 * Intent. The first load, and every later link on the same host as that URL, gets a source marker,
 * the invite code, the phone number and the map position from MapActivity appended; links to other
 * hosts load unchanged. The title bar's right button sends a user whose MapActivity.isLanding is
 * false to LoginActivity, and otherwise builds a HavePayDialog whose two buttons pass a shareable
 * link to MapActivity.mApplication.share2weixin. Page scripts can call entryWorkerinfo, which
 * posts a worker lookup and opens WorkMessageActivity with the first record returned.
 */
package com.obmerel.user.mainview;

import android.content.Intent;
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
import com.obmerel.user.start.LoginActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.obmerel.user.view.uilts.HavePayDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ActParticularsActivity extends BaseActivity implements
		View.OnClickListener {

	// 返回键控件
	private ImageView mBack;

	// 标题栏右侧按钮
	private TextView mRightBtn;

	// 加载WEB控件
	private WebView mWebView;

	// 传过来的URL
	private String url = "";

	// 传过来的标题
	private String title = "";

	// 传过来的副标题
	private String content = "";

	// 自定义进度条
	protected CustomProgressDialog mDialog;

	// 分享页面
	private HavePayDialog selectWorkerDialog;

	// 附加在URL后面的位置参数
	private String mParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_par);

		// initData must run before initView, because initView reads url to decide whether anything
		// is loaded.
		initData();

		initView();
	}

	/**
	 * 方法名称：initData 描 述：通过Intent的到上一个清单页面传过来的标题和URL
	 */
	private void initData() {
		// 得到意图关联上一个页面
		Intent intent = getIntent();
		// All three extras are required: getStringExtra returns null for a missing key, and
		// calling toString on it throws NullPointerException.
		url = intent.getStringExtra("url").toString();
		title = intent.getStringExtra("title").toString();
		content = intent.getStringExtra("content").toString();
	}

	/**
	 * 方法名称：initView 描 述：初始化控件
	 */
	private void initView() {
		// 返回键控件和后面的进行关联并添加点击监听
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		// 设置标题和右侧分享按钮
		setCusTitle("活动详情");
		mRightBtn = (TextView) findViewById(R.id.activity_title_right);
		mRightBtn.setText("有奖分享");
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(this);
		// WebView控件关联布局
		mWebView = (WebView) findViewById(R.id.activity_act_par_web);
		// With an empty URL the page stays blank, and neither the script bridge nor the link
		// handler is set up.
		if (Utils.isEmpty(url)) {
			Utils.showToast("加载错误，请稍后再试");
		} else {

			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Exposes this activity's @JavascriptInterface methods, here only entryWorkerinfo, to
			// page scripts under the name "buttonlistner".
			mWebView.addJavascriptInterface(this, "buttonlistner");
			// 拼接来源参数
			String aurl = url;
			if (aurl.length() > 10 && aurl.contains("?")) {
				aurl += "&fro=tongzhit";
			} else {
				aurl += "?fro=tongzhit";
			}
			// Built once from the position at this moment, and reused unchanged for in-page links
			// and for shared links. It starts with "&" because both branches above already open a
			// query string.
			mParam = "&lon=" + MapActivity.mUserMoveLon + "&lat="
					+ MapActivity.mUserMoveLat + "&canin=1";
			mWebView.loadUrl(aurl + "&tuiid="
					+ Utils.getShareString(FinalNameString.INVIT_KEY)
					+ "&phonen=" + Utils.getPhoneNumber() + mParam);
			// 当点击url进行加载页面的时候
			mWebView.setWebViewClient(new WebViewClient() {
				// Returning true means this client has handled the navigation, and the rebuilt
				// address is loaded instead, with a different marker. Returning false for foreign
				// hosts lets the WebView load them itself.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 非活动页面所在站点的链接按原样加载，不附加用户参数
					if (!isActivityHost(url)) {
						return false;
					}
					// 拼接来源参数
					String aurl = url;
					if (aurl.length() > 10
							&& aurl.contains("?")) {
						aurl += "&fro=tongzhiwt";
					} else {
						aurl += "?fro=tongzhiwt";
					}
					view.loadUrl(aurl + "&tuiid="
							+ Utils.getShareString(FinalNameString.INVIT_KEY)
							+ "&phonen=" + Utils.getPhoneNumber() + mParam);
					return true;
				}
			});
		}
	}

	/**
	 * 判断链接是否与活动页面属于同一站点
	 */
	private boolean isActivityHost(String link) {
		if (link == null) {
			return false;
		}
		// Hosts are compared ignoring case. If the intent URL has no host, baseHost is null and
		// every link counts as foreign; a link without a host makes equalsIgnoreCase(null) return
		// false.
		String baseHost = Uri.parse(url).getHost();
		String linkHost = Uri.parse(link).getHost();
		return baseHost != null && baseHost.equalsIgnoreCase(linkHost);
	}

	/**
	 * 方法名称：onClick 描 述：控件的点击的焦点监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			// 关闭页面
			toSuicide();
			break;
		case R.id.activity_title_right:
			if (!MapActivity.isLanding) {
				startActivity(new Intent(ActParticularsActivity.this,
						LoginActivity.class));
			} else {
				// 每次新建分享页面（按返回键关闭的分享页面不会清空该字段）
				selectWorkerDialog = null;
				// The field was reset just above, so a new dialog and listener are built on every
				// tap.
				if (selectWorkerDialog == null) {
					selectWorkerDialog = new HavePayDialog(
							ActParticularsActivity.this,
							new HavePayDialog.HavePayDialogOnClickListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.activity_order_after_sale:
									case R.id.activity_order_complaint:
										selectWorkerDialog.dismiss();
										selectWorkerDialog = null;
										String surl = url;
										if (surl.length() > 10
												&& surl.contains("?")) {
											surl += "&fro=tongzhi";
										} else {
											surl += "?fro=tongzhi";
										}
										// 1表示分享到朋友圈，0表示分享给好友
										int mTemp = 0;
										if (v.getId() == R.id.activity_order_after_sale) {
											mTemp = 1;
										}
										// The shared link uses the intent URL with the marker
										// "tongzhi", the same user and position parameters as the
										// page, and "&sha=1". The title and subtitle come from the
										// Intent.
										MapActivity.mApplication
												.share2weixin(
														mTemp,
														title,
														content,
														surl
																+ "&tuiid="
																+ Utils.getShareString(FinalNameString.INVIT_KEY)
																+ "&phonen="
																+ Utils.getPhoneNumber()
																+ mParam
																+ "&sha=1",
														R.drawable.xdxiuxiu_logo);
										break;
									case R.id.activity_order_cancel:
										selectWorkerDialog.dismiss();
										selectWorkerDialog = null;
										break;
									default:
										break;
									}
								}
							});
					// Labels the dialog's two share buttons, matching the two case values handled
					// in the listener above.
					selectWorkerDialog.setContent("微信朋友圈", "微信好友");
				}
				break;
			}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 如果按下返回键 返回上一网页或退出本页面
		case KeyEvent.KEYCODE_BACK:
			// Back first steps through the WebView's history and closes the page only when there
			// is no earlier page. Returning true consumes the key either way.
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				// 关闭页面
				toSuicide();
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// 销毁WebView
		if (mWebView != null) {
			// Releases the WebView's resources before the base class tears down the activity.
			mWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 
	 * 方法名称：entryWorkerinfo 描 述：供js调用，获取师傅信息并打开师傅详情页面
	 */
	@JavascriptInterface
	public void entryWorkerinfo(String workuid) {

		// Long.parseLong throws NumberFormatException for null or non-numeric input, so the script
		// must pass a decimal number.
		long deworkuid = Long.parseLong(workuid);

		// Integer arithmetic. Example: "100" gives (500 + 100) / 12 + 300 = 50 + 300 = 350, which
		// is cast to int and sent as the only uid in wuids.
		deworkuid = (500 + deworkuid) / 12 + 300;

		PersonBean tempbean = new PersonBean();
		tempbean.setPersonUid((int) deworkuid);
		List<PersonBean> beanarr = new ArrayList<PersonBean>();
		beanarr.add(tempbean);

		// 创建HTTP参数
		HttpResParams params = new HttpResParams();
		// 添加参数
		params.put("wuids", PersonBean.createJson(beanarr));
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		// 使用POST方式发送HTTP请求
		mHttpUtil.post(HttpUnited.getWorkMessage(), params,
				new StringHttpResListener() {
					@Override
					public void onStart() {
						// The progress dialog is created on the first request and reused
						// afterwards.
						if (mDialog == null) {
							mDialog = new CustomProgressDialog(
									ActParticularsActivity.this);
						}
						mDialog.show("正在加载数据");
					}

					@Override
					public void onFinish() {
						mDialog.dismiss();
						// 设置加载框不可见
					}

					@Override
					public void onSuccess(int statusCode, String content) {

						// A reply whose first characters contain "error" counts as a server error,
						// and the text from position 7 on is shown in the toast.
						if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
							Utils.showToast("获取数据失败"
									+ Utils.getsafesubstr(content, 7, 50));
						} else {

							try {
								JSONArray array = new JSONArray(content);
								// The loop breaks after its first pass, so only element 0 is used
								// even when several workers are returned.
								if (array != null && array.length() != 0) {
									// 只取第一个Json对象打开师傅详情
									for (int i = 0; array != null
											&& i < array.length(); i++) {
										WorkBean wbean = new WorkBean();
										wbean.jsonToObject(array
												.getJSONObject(i));
										// The worker reaches WorkMessageActivity through its
										// static mBean field rather than through the Intent,
										// together with the flag "3".
										WorkMessageActivity.mBean = wbean;
										Intent intent = new Intent(
												ActParticularsActivity.this,
												WorkMessageActivity.class);
										intent.putExtra("flag", "3");
										startActivity(intent);
										break;
									}

								} else {
									Utils.showToast("数据库返回错误");
								}
							} catch (JSONException e) {
								Utils.showToast("数据库返回错误:"
										+ Utils.getsafesubstr(content, 0, 9));
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {

						Utils.showToast("网络异常，请稍后再试");
					}

				});
	}
}
