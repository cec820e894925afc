/*
 * Shows the workers who have taken the current order, keeping the roster in the static beans list
 * that other screens also use. When getmIsBuyOrder is not 1, onCreate does one of two things: it
 * fetches missing details for workers already in beans, or it loads the whole roster. It then
 * starts a once-a-second poll of getWorkMessage and a one-shot timer that ends the wait after
 * MapActivity.moutshi hours. When getmIsBuyOrder is 1, the roster is loaded once with no timers.
 * robOrderByCommSrv adds workers as they arrive, getWorkMessage fills in one worker's details per
 * request, and querencommitWorkerRecvOrder sends a chosen worker to the server and closes the
 * screen on success.
 */
package com.obmerel.user.mainview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.NotificationWorkerAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.HttpUtil;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationWorkerActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView notificationList;
	private NotificationWorkerAdapter adapter;
	/**
	 * Static, so the roster outlives this screen; the query methods clear and refill this same
	 * list object, and every adapter built here wraps it directly.
	 */
	public static List<WorkBean> beans = new ArrayList<WorkBean>();
	private CustomProgressDialog mProgressDialog;
	/**
	 * Read at once in onCreate and initView, so it must be set before this screen starts;
	 * robOrderByCommSrv and querencommitWorkerRecvOrder use OrderActivity.mOrder instead.
	 */
	public static OrderDataBean mOrder;
	private CustomDialog mCustomDialog;
	private ImageView mBack;
	private TextView mCenterInParent;
	/**
	 * One-shot timeout timer; run2 is kept so finish and onDestroy can remove it.
	 */
	private Handler timehandler2;
	private Runnable run2;
	/**
	 * Polling timer; run3 reposts itself every second until it is removed.
	 */
	private Handler timehandler3;
	private Runnable run3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_worker);
		
		if(mOrder.getmIsBuyOrder()!=1)
		{
		// A non-empty shared list means workers were already collected, so only their missing
		// details are fetched; an empty one is loaded whole from the server.
		if(beans.size()>0){
			getWorkMessage();
		}else{
			queryCallOrderWk();
		}
		initView();
		initListView();
		
		// moutshi is a count of hours turned into milliseconds, e.g. 2 gives 2*3600*1000 =
		// 7,200,000 ms; when the timer fires, the local order is cleared and a dialog reports the
		// timeout.
		timehandler2 = new Handler();
		timehandler2.postDelayed(run2 = new Runnable() {
			@Override
			public void run() {
				/** clear local order and update UI */
				MapActivity.clearLocalOrder();
				mCustomDialog = new CustomDialog(NotificationWorkerActivity.this);
				mCustomDialog.tag = CustomDialog.DlgTag.TagCustomOrderFutureOrderDlg;
				// Passing this as the listener sends the dialog's buttons to onClick, where ensure
				// closes the screen.
				mCustomDialog.setContentOk("选择师傅超时，请重新下单",
							NotificationWorkerActivity.this, NotificationWorkerActivity.this);
				
			}
		}, MapActivity.moutshi*3600*1000);
		
		
		timehandler3 = new Handler();
		timehandler3.postDelayed(run3 = new Runnable() {
			@Override
			public void run() {
				getWorkMessage();
				// Reposting from inside run keeps the one-second loop going; the isDoingGetInfo
				// guard drops ticks while a request is still open.
				timehandler3.postDelayed(run3, 1 * 1000);
			
			}
		}, 1 * 1000);
}
		else
		{
			// initListView is not called on this path; the adapter and click listener are set only
			// once queryBuyOrderWk gets a non-empty roster.
			initView();
			if(mOrder.getmIsBuyOrder()==1){
			queryBuyOrderWk();
			}
			
		}
	}

	/*
	 * Initialize View
	 */
	private void initView() {
		notificationList = (ListView) findViewById(R.id.notification_work_list);
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		mCenterInParent = (TextView)findViewById(R.id.notification_list_work_txt);

		if(mOrder.getmIsBuyOrder()!=1){
		setCusTitle("已抢单师傅，继续后台呼叫中···");
		}
		else
		{
			setCusTitle("已抢单师傅");
		}
	}
	
	/*
	 * Initialize ListView
	 */
	private void initListView() {
		// The adapter wraps the shared beans list itself, so notifyDataSetChanged shows changes
		// made to that list.
		adapter = new NotificationWorkerAdapter(this, beans);
		notificationList.setAdapter(adapter);
		notificationList.setOnItemClickListener(this);

	}
	/**
	 * True while a detail request is open, so the poll, onStart and onActivityResult never stack
	 * requests.
	 */
	private boolean isDoingGetInfo;
	/**
	 * 获取呼叫师傅详细信息
	 */
	public synchronized void getWorkMessage() {
		if (isDoingGetInfo) {
			return;
		}
		WorkBean mgetBean = null;
		// Picks the first worker with no name that has been asked for fewer than 3 times; if none
		// qualifies it returns, so a worker the server never describes stops being requested after
		// its third try.
		for (int i = 0; i < beans.size(); i++) {
			if (Utils.isEmpty(beans.get(i).getmName())
					&& beans.get(i).reGetinfocount < 3) {
				mgetBean = beans.get(i);
				break;
			}
		}
		if (null == mgetBean) {
			return;
		}
		// Counting before sending means a failed request also uses up a try.
		mgetBean.reGetinfocount++;
		isDoingGetInfo = true;
		HttpResParams params = new HttpResParams();
		// Only this one worker is asked for per request; with the one-second poll, several
		// nameless workers are filled one after another.
		params.put("wuids",mgetBean.createPostJson());
		params.put("flag", "2");

		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		mHttpUtil.post(HttpUnited.getWorkMessage(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {

						isDoingGetInfo = false;
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Utils.showToast("网络异常，请稍后再试");

						isDoingGetInfo = false;
					}

					@Override
					public void onSuccess(int statusCode, String content) {

						isDoingGetInfo = false;
						ILog.d("res", content);
						// error10 is tested first because it also contains error; only the first 9
						// characters of the reply are examined.
						if (Utils.getsafesubstr(content, 0, 9)
								.contains("error10")) {
														Utils.showLongToast("选择师傅超时，请重新下单");
							return;
						}
						else if (Utils.getsafesubstr(content, 0, 9).contains(
								"error")) {
							Utils.showToast("数据库返回错误:" + content);
							return;
						}else{
							Utils.showLongToast("有师傅接单了，请您价格谈妥后选择师傅或继续等待其他师傅抢单");
						}

						try {
							JSONArray array = new JSONArray(content);
							if (array.length() == 0) {
								Utils.showToast("师傅信息获取失败");
								return;
							}
							JSONObject jb = null;
							int i = 0;
							// Only the first element is applied, since i stays 0; a uid not found
							// in beans ends the method before the list is refreshed.
							if (array != null && i < array.length()) {
								jb = array.getJSONObject(i);
								int wuid = WorkBean.strToInt(jb
										.getString("uid"));
								WorkBean resbean = WorkBean.isHaveWorker(
										beans, wuid);
								if (null == resbean) {
									return;
								}
								resbean.jsonToObject(jb);
							}
							// The roster is saved locally only when getmIsBuyOrder is not 1.
							if(mOrder.getmIsBuyOrder()!=1){
							OrderActivity.saveLocalRobWorker();
							}
						} catch (JSONException e) {
							Utils.showToast("网络异常，请稍后再试");
							e.printStackTrace();
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.custom_dialog_cancel:
			mCustomDialog.mBuilder.dismiss();
			break;
		case R.id.custom_dialog_ensure:
			mCustomDialog.mBuilder.dismiss();
			toSuicide();
			// With moutshi at 2, for example, the toast says the background call expires in 2
			// hours.
			Utils.showLongToast("将在后端帮您呼叫师傅，"+MapActivity.moutshi+"小时过期");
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
		// Only back is consumed; it closes the screen through toSuicide.
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 服务抢单
	 */
	public void robOrderByCommSrv(final OrderDataBean order) {
		// Ignores replies with no worker, with worker ID 0, or for an order other than
		// OrderActivity.mOrder.
		if (null == order || order.getmWorkBean() == null
				|| order.getmWorkBean().getmWorkID() == 0) {
			return;
		}
		// 判断是否同一个订单
		if (order.getmOrderIdInt() == OrderActivity.mOrder.getmOrderIdInt()) {
			// 判断是否已经抢过单,若抢过单则不再获取师傅信息
			WorkBean res = WorkBean.isHaveWorker(beans, order.getmWorkBean()
					.getmWorkID());
			if (null != res) {
				return;
			}
			order.getmWorkBean().trysettingJson();
			beans.add(order.getmWorkBean());
			// The worker is saved locally right after it is added, before its details are fetched.
			OrderActivity.saveLocalRobWorker();
			if (beans.size() > 0) {
				getWorkMessage();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Points the shared mHandler at this screen on each start, then refreshes details if any
		// workers are listed.
		mHandler.setBaseActivity(this);
		if(beans.size()>0){
			getWorkMessage();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When OrderActivity's flag is set, this screen closes as soon as it returns to the front.
		if (OrderActivity.needentryorderacandupdatemessage) {
			toSuicide();
		}
	}
	
	/**
	 * 通信服务类，当用户相应此函数时，通知界面进行刷新
	 * 
	 * @param wbean
	 *            当前选择的师傅
	 * @return 无
	 */
	public void querencommitWorkerRecvOrder(final WorkBean wbean) {
		// Nothing is sent when checkCommSrv fails; the progress dialog is created once and reused
		// on later calls.
		if (!checkCommSrv())
			return;

		if (null == mProgressDialog)
			mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.show("正在确认");
		

		HttpResParams params = new HttpResParams();
		params.put("order_id", OrderActivity.mOrder.getmOrderId());
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("wuidtoken", wbean.getmWuidToken());
		params.put("wuid", wbean.getmWorkIDString());
		params.put("p_uuid", "0");

		HttpUtil.getInstance().post(HttpUnited.SelectOrderWoker(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

						mProgressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						mProgressDialog.dismiss();
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {

						mProgressDialog.dismiss();
						ILog.d("res", content);
						if (Utils.getsafesubstr(content, 0, 9).contains(
								"error")) {
							// For an error reply, characters 7 to 30 are shown, skipping the
							// reply's first 7.
							Utils.showLongToast(Utils.getsafesubstr(content, 7,
									30));
							return;
						}

						try {
							JSONObject jojb = new JSONObject(content);
							if (jojb == null) {
								Utils.showToast("数据库返回错误:"
										+ Utils.getsafesubstr(content, 0, 9));
								return;
							}
							// The chosen worker becomes the order's worker first, so jsonToObject
							// fills that same object from the reply.
							OrderActivity.mOrder.setmWorkBean(wbean);
							
							OrderActivity.mOrder.getmWorkBean().jsonToObject(jojb);

							
						} catch (Exception e) {
							Utils.showToast("数据库返回错误:"
									+ Utils.getsafesubstr(content, 0, 9));
							return;
						}

						Utils.showLongToast("师傅已确认接单");
						// On confirmation the local order is cleared and the state set to 1 before
						// selectWorkerSuccess closes the screen.
						MapActivity.clearLocalOrder();

						OrderActivity.mOrder.setmOrderStateInt(1);
						selectWorkerSuccess();

					}
				});
	}
	
	/**
	 * 订单已确认，跳回主页面
	 * @return 无
	 */
	public void selectWorkerSuccess()
	{
		mHandler.sendEmptyMessage(17);

		toSuicide();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only workers with at least one icon open the detail screen; the worker bean goes under
		// the key mOrder with flag 2.
		if(beans.get(position).getmWorkIcon().size()>0){
			ILog.e("onItemClick", "onItemClick");
			Intent againIntent = new Intent(this, WorkMessageActivity.class);
			againIntent.putExtra("flag", "2");
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("mOrder", beans.get(position));
			againIntent.putExtras(bundle);
			startActivityForResult(againIntent, 0);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the detail screen, whatever its codes, triggers another detail fetch.
		if(beans.size()>0){
			getWorkMessage();
		}
	}
	private void sendCancelUnRecvOrder(){
		if(!checkCommSrv()) // 通信服务检测
			return;
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		// With no listed workers the wuid sent is 0; otherwise it is the worker ID of mOrder's
		// worker.
		if (beans == null|| beans.size()==0) {
			params.put("wuid", String.valueOf(0));
		} else {
			params.put("wuid", mOrder.getmWorkBean().getmWorkID() + "");
		}
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", mOrder.getmOrderId());
		params.put("cancel_cause", "放弃选择师傅");
		/** 放弃选择师傅 **/
		params.put("canpay", "2");

		mHttpUtil.post(HttpUnited.getCancelUrl(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("sendCancelUnRecvOrder", content);
						// Only a reply whose first 9 characters contain ok counts; any other reply
						// leaves the screen open without a message.
						if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
							Utils.showToast("取消成功");
							if(mIService!=null){
							mIService.CancelCallingOrder(mOrder);
							}
							setResult(RESULT_OK);
							toSuicide();
						}
					}

				});
	
	}
	@Override
	public void finish() {
		ILog.d(toString(), "finish");
		// The order lists' flag to open the order screen after a pick holds for this screen only.
		NotificationFlag = 0;
		// Removing callbacks and nulling the fields stops a pending timeout or poll from running
		// after the screen finishes; onDestroy repeats the removal for a destroy that skipped this
		// path.
		if (timehandler2 != null) {
			timehandler2.removeCallbacks(run2);
			timehandler2 = null;
			run2 = null;
		}
		// 停止每秒轮询师傅信息
		if (timehandler3 != null) {
			timehandler3.removeCallbacks(run3);
			timehandler3 = null;
			run3 = null;
		}
		super.finish();
	}
	@Override
	protected void onDestroy() {
		if (timehandler2 != null) {
			timehandler2.removeCallbacks(run2);
		}
		if (timehandler3 != null) {
			timehandler3.removeCallbacks(run3);
		}
		super.onDestroy();
	}
	public void queryBuyOrderWk(){
		
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", mOrder.getmOrderId());

		HttpUtil.getInstance().post(HttpUnited.getQueryBuyOrderWk(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.e("抢单", content+mOrder.getmOrderId());
						
						try {
							// The roster is rebuilt from scratch and a new adapter is set when the
							// reply has workers; an empty reply shows the empty-list text instead.
							if(beans.size()>0){
								beans.clear();
							}
							// A malformed reply leaves beans already cleared; the list is told
							// and a toast shown.
							JSONArray jsonarray = new JSONArray(content);
							if(jsonarray.length()>0){
							for(int i=0;i<jsonarray.length();i++){
								WorkBean worker = new WorkBean();
								worker.analysisJsonOBwk(jsonarray.getJSONObject(i));
								beans.add(worker);
							}
							
							initListView();}
							else{
								mCenterInParent.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							Utils.showToast("网络异常，请稍后再试");
						}
					}
				});
	
	}
	/**
	 * Same flow as queryBuyOrderWk but on the call-order URL; onCreate uses it when getmIsBuyOrder
	 * is not 1 and the shared list is empty.
	 */
	public void queryCallOrderWk(){
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", mOrder.getmOrderId());

		HttpUtil.getInstance().post(HttpUnited.getQueryCallOrderWk(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.e("抢单", content+mOrder.getmOrderId());
						
						try {
							if(beans.size()>0){
								beans.clear();
							}
							JSONArray jsonarray = new JSONArray(content);
							if(jsonarray.length()>0){
							for(int i=0;i<jsonarray.length();i++){
								WorkBean worker = new WorkBean();
								worker.analysisJsonOBwk(jsonarray.getJSONObject(i));
								beans.add(worker);
							}
							
							initListView();}
							else{
								mCenterInParent.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							adapter.notifyDataSetChanged();
							Utils.showToast("网络异常，请稍后再试");
						}
					}
				});
		
	}

	/**
	 * Public and static, so other screens can set it; finish resets it to 0.
	 */
	public static int NotificationFlag = 0;
}
