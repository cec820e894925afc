/*
 * Runs the splash screen. It can first ask for agreement to the usage and privacy terms. Then it
 * polls the token-verification endpoint until a reply arrives and retries while the network is
 * down. A successful reply is unpacked into shared preferences and into static fields of
 * HttpUnited and MapActivity. Item files are refreshed on a worker thread, and a signed-in user's
 * in-progress orders are loaded. Every successful path ends in toChange, which waits one second
 * and then signals mHandler so that goActivity can open MapActivity.
 */
package com.obmerel.user.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.bean.RecomWork;
import com.obmerel.user.bean.RollAdBean;
import com.obmerel.user.bean.UpdateMessage;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Rsa;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.main.fragment.FragmentDoingOrder;
import com.obmerel.user.view.uilts.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Decription: 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {
	/**
	 * Target of goActivity. It is built by toChange and stays null until toChange has run.
	 */
	private Intent mIntent;
	private CustomDialog mCustomDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);
		ImageView flsimg = (ImageView) findViewById(R.id.activity_welcome_flashimg);

		// 协议
		if (Utils.getConfigBoolean("agreeprivacy")) {
			mCustomDialog = new CustomDialog(this);
			View.OnClickListener mListener2 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					// The two link texts open the same UserProtocolActivity and differ only in the
					// static ispri flag, which must be set before the activity starts.
					case R.id.custom_dialog_clicktext1:
						UserProtocolActivity.ispri = false;
						startActivity(new Intent(WelcomeActivity.this, UserProtocolActivity.class));
						break;
					case R.id.custom_dialog_clicktext2:
						UserProtocolActivity.ispri = true;
						startActivity(new Intent(WelcomeActivity.this, UserProtocolActivity.class));
						break;
					case R.id.custom_dialog_cancel: // 取消
						mCustomDialog.mBuilder.dismiss();
						finish();
						break;
					case R.id.custom_dialog_ensure: // 确定
						mCustomDialog.mBuilder.dismiss();
						Utils.putConfigBoolean("agreeprivacy", false);
						initdata();
						break;
					}
				}
			};
			// The same listener is passed for both click roles, so the switch on the view id is
			// what tells the buttons apart.
			mCustomDialog.setContentPrivacy("用户使用协议和隐私政策", "请您务必审慎阅读，充分理解以下“用户使用协议”和“隐私政策”各条款，如您同意，请点击同意开始接受我们的服务。",
					mListener2, mListener2);
		} else {
			initdata();
		}

	}

	private void initdata() {
		// 初始化网络
		super.initNet();
		// The runnable is created only once, so a second initdata call reuses it instead of
		// stacking another poller.
		if (timehandler3 == null) {
			timehandler3 = new Handler();
			run3 = new Runnable() {
				@Override
				public void run() {
					// The first tick, 1000 ms after initdata, fires the single tokenVer request.
					// Each later tick, every 5000 ms, only shows a "connecting" toast while that
					// request is pending. The loop stops only when cleartimer removes it.
					if (!startTokenVer) {
						startTokenVer = true;
						tokenVer();
					} else {
						Utils.showLongToast("正在连接服务器...");
					}
					timehandler3.postDelayed(run3, 5000);
				}
			};
		}
		timehandler3.postDelayed(run3, 1000);

		// 从本地读取公司信息
		String aincom = Utils.getShareString(FinalNameString.Invit_company);
		// Shows the stored inviting company's short name with the suffix "专版" under the splash
		// image.
		if (!Utils.isEmpty(aincom)) {
			TextView flstxt = (TextView) findViewById(R.id.activity_welcome_incompany);
			flstxt.setText(Utils.getshortCompanyStr(aincom) + "专版");
		}

	}

	/**
	 * Cancels both the polling loop and the retry loop and drops their references. Because of the
	 * null checks, calling it twice or before any timer exists does nothing.
	 */
	public void cleartimer() {
		if (timehandler2 != null) {
			timehandler2.removeCallbacks(run2);
			timehandler2 = null;
			run2 = null;
		}
		if (timehandler3 != null) {
			timehandler3.removeCallbacks(run3);
			timehandler3 = null;
			run3 = null;
		}
	}

	@Override
	public void finish() {
		ILog.d(toString(), "finish");
		// Stops the timers before finishing, so no queued runnable calls tokenVer on a closed
		// activity.
		cleartimer();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Filled while tokenVer parses the reply and read elsewhere through these static fields.
	 * Entries are only appended here.
	 */
	public static List<RecomWork> mRecomWork = new ArrayList<RecomWork>();
	public static List<RollAdBean> mRollBean = new ArrayList<RollAdBean>();
	protected Runnable run2;
	protected Handler timehandler2;
	/**
	 * Guards run3 so that the polling loop issues at most one tokenVer call.
	 */
	private boolean startTokenVer = false;
	protected Runnable run3;
	protected Handler timehandler3;

	/**
	 * Retry path. Three seconds after a failure it toasts a network warning. If the network is
	 * still unavailable it checks again every 5000 ms; otherwise it calls tokenVer once more.
	 */
	private void failtry() {
		if (timehandler2 == null) {
			timehandler2 = new Handler();
			run2 = new Runnable() {
				@Override
				public void run() {
					Utils.showLongToast("网络异常，请检查手机网络");
					Boolean isNet = Utils.isNetworkAvailable();
					if (!isNet) {
						timehandler2.postDelayed(this, 5000);
					} else {
						tokenVer();
					}
				}
			};
		}
		timehandler2.postDelayed(run2, 3000);
	}

	private void tokenVer() {
		HttpResParams params = new HttpResParams();
		String shareuid = Utils.getShareString(FinalNameString.USER_ID_KEY);
		// Stored empty strings are sent as null rather than as "".
		if (Utils.isEmpty(shareuid)) {
			shareuid = null;
		}
		params.put("uuid", shareuid);
		String sharetoken = Utils.getShareString(FinalNameString.USER_TOKEN_KEY);
		params.put("version", Utils.getVersion());
		if (Utils.isEmpty(sharetoken)) {
			sharetoken = null;
		}
		params.put("token", sharetoken);
		params.put("phoneid", Utils.get_device_onlyid(getBaseContext()));
		params.put("lon", Utils.getShareString(FinalNameString.MAP_LON_KEY));
		params.put("lat", Utils.getShareString(FinalNameString.MAP_LAT_KEY));
		params.put("city", Utils.getShareString(FinalNameString.MAP_CITY_KEY));
		params.put(FinalNameString.QUDAO, Utils.getShareString(FinalNameString.QUDAO));
		params.put("nblog", Utils.getShareLong("entry_nblog_count") + "");
		mHttpUtil.post(HttpUnited.getTokenVer(), params, new StringHttpResListener() {

			@Override
			public void onStart() {
				ILog.d("onStart", "onStart");
			}

			@Override
			public void onFinish() {
				ILog.d("onStart", "onFinish");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ILog.d("onFailure", content);
				failtry();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// Any reply stops both the poller and the retry loop. A later parsing exception
				// calls failtry, which creates a new retry timer.
				cleartimer();
				ILog.d("onSuccess", content);
				try {
					boolean isGetDoingOrder = false;
					// Only the first nine characters are checked. A body such as "error1002..."
					// clears the stored credentials and still proceeds to the map as a signed-out
					// user.
					if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
						Utils.putShareString(FinalNameString.USER_ID_KEY, "");
						Utils.putShareString(FinalNameString.USER_TOKEN_KEY, "");
						Utils.clearMessage();
						toChange();
						Utils.showToast("请重新登录" + Utils.getsafesubstr(content, 0, 9));
					} else {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject != null) {
							String res = jsonObject.getString("res");
							Utils.putShareString(FinalNameString.CHMONEY, jsonObject.getString("chmoney"));
							Utils.putShareString(FinalNameString.SHAREDLGTEXT, jsonObject.getString("sharetext"));
							Utils.putShareString(FinalNameString.nblogupid, jsonObject.getString("nblogupid"));
							Utils.putShareString(FinalNameString.qianshare, jsonObject.getString("qianshare"));
							Utils.putShareString(FinalNameString.wbuytip, jsonObject.getString("wbuytip"));
							//解析srvinfo
							String srvstr=Rsa.decryptByPublic(jsonObject.getString("srvinfo"));
							JSONObject srvob=new JSONObject(srvstr);
							HttpUnited.HOST=srvob.getString("phpsrv");
							HttpUnited.SERVER_IP_NUMBER=srvob.getString("comsrv");
							HttpUnited.PORT=srvob.getInt("comport");
						
							// 解析订阅类型等参数
							int subt = Integer.valueOf(jsonObject.getString("subt"));
							MapActivity.mSubScribeType = subt;
							int bigsel = Integer.valueOf(jsonObject.getString("bigsel"));
							MapActivity.mbigsel = bigsel;
							int outshi = Integer.valueOf(jsonObject.getString("outshi"));
							MapActivity.moutshi = outshi;
							// 本地解析精选推荐
							String recomWorkes = jsonObject.getString("recomwork");
							JSONArray data = new JSONArray(recomWorkes);
							for (int i = 0; i < data.length(); i++) {
								RecomWork mRecomWorkS = new RecomWork();
								mRecomWorkS.analysisJsonRE((JSONObject) data.get(i));
								mRecomWork.add(mRecomWorkS);
							}
							// An empty command-server address stops processing here, so the update
							// info, the file downloads and the user fields below are skipped.
							if (HttpUnited.SERVER_IP_NUMBER.length() < 1) {
								Utils.showToast("请更新到最新版本");
								toChange();
								return;
							}
							// upinfo is optional: if it is missing or unparseable, mUpdateMessage
							// is set to null instead of failing the whole reply.
							try {
								JSONObject jsonObject2 = jsonObject.getJSONObject("upinfo");
								ILog.e("jsonObject2", "jsonObject2");
								Utils.mUpdateMessage = UpdateMessage.getInstance(jsonObject2);
							} catch (Exception e) {
								Utils.mUpdateMessage = null;
							}
							final String numberfile = jsonObject.getString("inititemfile");
							final String serverfile = jsonObject.getString("serveritemfile");
							MapActivity.latestActId = jsonObject.getString("uactivityid");
							HttpUnited.WEB_HOST = jsonObject.getString("websrv");
							HttpUnited.ITEMFILE_BASEURL = jsonObject.getString("filebase");
							int mapzoom = Integer.valueOf(jsonObject.getString("mapzoom"));
							Utils.putShareLong(FinalNameString.MAP_ZOOM_KEY, mapzoom);
							// A res value containing "3" is treated as a signed-in session, so the
							// profile, deposit and payment settings are stored. Any other value
							// keeps only the roll ads and clears the ID, token and company.
							if (res.contains("3")) {
								Utils.putShareString(FinalNameString.NEW_USER_CHIT,
										jsonObject.getString(FinalNameString.NEW_USER_CHIT));
								Utils.putShareString(FinalNameString.USER_TOKEN_KEY, jsonObject.getString("token"));
								Utils.putShareString(FinalNameString.NAME_KEY, jsonObject.getString("name"));
								Utils.putShareString(FinalNameString.HEAD_KEY, jsonObject.getString("head"));
								Utils.putShareString(FinalNameString.SEX_KEY, jsonObject.getString("sex"));
								Utils.putShareString(FinalNameString.INVIT_KEY, jsonObject.getString("myinvit"));
								String isrealuser = jsonObject.getString("isrealuser");
								Utils.putShareString(FinalNameString.IS_AUTHENTICATION, isrealuser);
								String yajin = jsonObject.getString("yajin");
								Utils.putShareString(FinalNameString.YAJIN, yajin);
								String dc_id = jsonObject.getString("dc_id");
								Utils.putShareString(FinalNameString.IS_DC_ID, dc_id);
								// getDoingOrdersData calls toChange itself on both success and
								// failure. The flag set next stops the end of this method from
								// calling it a second time.
								getDoingOrdersData();
								isGetDoingOrder = true;
								MapActivity.isLanding = true;
								Utils.putShareString(FinalNameString.TO_HELP_PAY_TYPE, jsonObject.getString("jfee"));
								Utils.putShareString("joinpaytime", jsonObject.getString("joinpaytime"));
								Utils.putShareString("joinpaytip", jsonObject.getString("joinpaytip"));
								String orderarr = jsonObject.getString("orderarr");
								JSONArray orderarrData = new JSONArray(orderarr);
								for (int i = 0; i < orderarrData.length(); i++) {
									RollAdBean mRoll = new RollAdBean();
									mRoll.analysisJsonRE((JSONObject) orderarrData.get(i));
									mRollBean.add(mRoll);
								}
								String invit_company = jsonObject.getString("invit_company");
								Utils.putShareString(FinalNameString.Invit_company, invit_company);
							} else {
								String orderarr = jsonObject.getString("orderarr");
								JSONArray orderarrData = new JSONArray(orderarr);
								for (int i = 0; i < orderarrData.length(); i++) {
									RollAdBean mRoll = new RollAdBean();
									mRoll.analysisJsonRE((JSONObject) orderarrData.get(i));
									mRollBean.add(mRoll);
								}
								Utils.putShareString(FinalNameString.USER_ID_KEY, "");
								Utils.putShareString(FinalNameString.USER_TOKEN_KEY, "");
								Utils.putShareString(FinalNameString.Invit_company, "");
							}
							// The downloads run off the main thread. Each downloadFile gets the
							// new name and the previously stored name, which falls back to a
							// built-in default when none is stored. A new name and its flag are
							// saved only after a successful download.
							mThreadFactory.execute(new Runnable() {
								String numberfilename = numberfile;
								String serverfilename = serverfile;

								@Override
								public void run() {
									if (serverfilename != null) {
										String oldname = Utils.getShareStringConfig(FinalNameString.SERVER_ITEM);
										if (oldname.length() == 0) {
											oldname = "serveritem104.txt";
										}
										boolean b = Utils.downloadFile(serverfilename, oldname);
										if (b) {
											Utils.putShareStringConfig(FinalNameString.SERVER_ITEM, serverfilename);
											Utils.putShareBooleanConfig(FinalNameString.IS_SERVER_ITEM, b);
										}
										// The item-number file is handled inside the same null
										// check as the server-item file.
										oldname = Utils.getShareStringConfig(FinalNameString.ITEM_NUMBER);
										if (oldname.length() == 0) {
											oldname = "inititem107.txt";
										}
										b = Utils.downloadFile(numberfilename, oldname);
										if (b) {
											Utils.putShareStringConfig(FinalNameString.ITEM_NUMBER, numberfilename);
											Utils.putShareBooleanConfig(FinalNameString.IS_ITEM_NUMBER, b);
										}
									}
								}
							});
							// Signed-out replies go to the map here. Signed-in ones wait for the
							// order request.
							if (!isGetDoingOrder) {
								toChange();
							}
						} else {
							Utils.showToast("数据错误" + Utils.getsafesubstr(content, 0, 9));
							failtry();
						}
					}

				} catch (Exception e) {
					failtry();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @Description: 开始跳转
	 */
	public void toChange() {
		// Only the intent is prepared here. Starting the activity happens later in goActivity.
		mIntent = new Intent();
		mIntent.setClass(WelcomeActivity.this, MapActivity.class);
		ILog.e("进入地图界面", Utils.getConfigBoolean(FinalNameString.IS_FIRST_KEY) + "");
		setTimeWait();
	}

	/**
	 * @Description: 设置等待
	 */
	public void setTimeWait() {
		// Sleeps one second on a worker thread so the splash stays visible, then posts message 2
		// to mHandler instead of touching the UI from that thread.
		mThreadFactory.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * @Description: 跳转 开启这个界面
	 */
	public void goActivity() {
		// Relies on toChange having set mIntent first.
		startActivity(mIntent);
		toSuicide();
	}

	/**
	 * @Description: 获取正在进行中的订单
	 */
	public void getDoingOrdersData() {
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put(FinalNameString.USER_TOKEN_KEY, Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		// Asks the server for in-progress orders only, with the worker details included.
		params.put(FinalNameString.APP_ONLYDOING_KEY, "1");
		params.put("uworkerinfo", "1");
		mHttpUtil.post(HttpUnited.getUserOrders(), params, new StringHttpResListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A network failure still opens the map, with an empty in-progress list.
				toChange();
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.d("res", content);
				// An error prefix only shows a toast. Parsing still goes ahead, so a non-array
				// body falls into the JSONException branch.
				if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
					Utils.showToast("数据库返回错误:" + content);
				}
				try {
					// 解析数据
					JSONArray array = new JSONArray(content);
					if (array == null) {
						Utils.showToast("数据返回错误");
					}
					array.length();
					for (int i = 0; i < array.length(); i++) {
						OrderDataBean bean = OrderDataBean.analysisJson(array.getJSONObject(i));
						int orderState = bean.getmOrderStateInt();
						int orderCancel = bean.getmCancelStateInt();
						// 正在进行中
						if (orderCancel == 0) {
							if (orderState >= 0 && orderState < 6 || orderState == 7 || orderState == 8) {
								FragmentDoingOrder.getOrderList().add(bean);
							} else if (6 == orderState && bean.getAftersalesstate() == 1) {
								// 无优售后未处理单量
								MapActivity.aftersalescount++;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast("网络异常，请稍后再试");
				}
				// Runs after both the parse success and the JSONException branch, so the map
				// always opens once the reply arrives.
				toChange();
			}
		});
	}

}
