/*
 * Shows the user's orders on two pages, in progress and finished, inside a pager that cannot be
 * swiped, so only the two tab labels switch pages and move the underline. On creation it fetches
 * every order, sorts each one into the doing fragment's static list or the finished fragment's
 * list, and refreshes both adapters. The first in-progress order is also published as
 * OrderActivity.mOrder. updateOrderMessage refreshes one in-progress order in place from a second
 * request. Both fragments are created in initViewPager, which must run before initDate and the
 * click handlers use them.
 */
package com.obmerel.user.left;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.OrderManagerViewPagerAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.base.BaseFragment;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.OrderActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.main.fragment.FragmentDoingOrder;
import com.obmerel.user.view.main.fragment.FragmentFinishOrder;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.obmerel.user.view.uilts.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManagerActivity extends BaseActivity implements View.OnClickListener {

	// 头部
	private ImageView mBack;

	private TextView mDoing;

	private View mDoingLine;

	private TextView mFinished;

	private View mFinishedLine;

	private NoScrollViewPager mViewPager;

	/**
	 * Holds the pages in pager order: index 0 is the doing fragment and index 1 is the finished
	 * one, matching DOING and FINISHED.
	 */
	private List<BaseFragment> mList;
	private FragmentDoingOrder mFragmentDoing; // 进行中订单fragment
	private FragmentFinishOrder mFragmentFinish; // 已完成订单fragment

	private OrderManagerViewPagerAdapter mAdapter;

	// 常量控制
	private static final int DOING = 0; // 进行中
	private static final int FINISHED = 1; // 已结束

	private CustomProgressDialog mProgressDialog;

	public static boolean doing = false;
	public static boolean finish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_all_order);

		initView();

		initDate();

		mViewPager.setCurrentItem(DOING);

		setLine(View.VISIBLE, View.INVISIBLE);
	}

	private void initView() {

		initViewPager();
		mBack = (ImageView)findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		setCusTitle("我创建的订单");
		mDoing = (TextView) findViewById(R.id.activity_all_order_doing);
		mDoing.setOnClickListener(this);
		mDoingLine = findViewById(R.id.activity_all_order_doing_line);
		mFinished = (TextView) findViewById(R.id.activity_all_order_finished);
		mFinished.setOnClickListener(this);
		mFinishedLine = findViewById(R.id.activity_all_order_finished_line);
	}

	private void initViewPager() {

		mList = new ArrayList<BaseFragment>();

		mFragmentDoing = new FragmentDoingOrder();

		mFragmentFinish = new FragmentFinishOrder();

		mList.add(mFragmentDoing);

		mList.add(mFragmentFinish);

		mViewPager = (NoScrollViewPager) findViewById(R.id.activity_all_order_viewpager);

		// Turns off swiping, so the page changes only through onClick and the underlines stay in
		// step with the visible page.
		mViewPager.setCanScroll(false);

		mAdapter = new OrderManagerViewPagerAdapter(getSupportFragmentManager(), mList);

		mViewPager.setAdapter(mAdapter);
	}

	public void initDate() {

		if (mProgressDialog == null)
			mProgressDialog = new CustomProgressDialog(this);

		// Shown before the request and dismissed in onFinish, after either success or failure.
		mProgressDialog.show("正在加载");

		HttpResParams httpParams = new HttpResParams();
		httpParams.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		httpParams.put(FinalNameString.USER_TOKEN_KEY, Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		// Sends uworkerinfo "1" for the full list; updateOrderMessage sends "0" together with a
		// single order_id.
		httpParams.put("uworkerinfo", "1");
		mHttpUtil.post(HttpUnited.getUserOrders(), httpParams, new StringHttpResListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				mProgressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				ILog.d("res", content);

				// Only the first 9 characters are searched for "error", and the toast then shows
				// the first 7.
				String head = Utils.getsafesubstr(content, 0, 9);

				if (head.contains("error")) {
					Utils.showToast("数据库返回错误:" + Utils.getsafesubstr(content, 0, 7));
					return;
				}

				try {

					JSONArray iJsonArray = new JSONArray(content);
					if (iJsonArray == null) {
						Utils.showToast("网络异常，请稍后再试");
						return;
					}
					// An empty array still clears both lists below, so orders that no longer
					// exist leave the screen.
					if (0 == iJsonArray.length()) {
						Utils.showToast("暂无订单");
					}
					// Both lists are emptied before refilling so that repeated loads do not
					// duplicate orders. The doing list is static and shared through
					// FragmentDoingOrder.
					FragmentDoingOrder.getOrderList().clear();
					mFragmentFinish.mFinishList.clear();

					for (int i = 0; i < iJsonArray.length(); i++) {
						OrderDataBean tmp1 = OrderDataBean.analysisJson(iJsonArray.getJSONObject(i));

						int orderState = tmp1.getmOrderStateInt();
						int orderCancel = tmp1.getmCancelStateInt();
						// Sorting rule: any non-zero cancel state means finished. Otherwise,
						// states 0 to 5, state 7, or state 8 with isouttime 0 are in progress, and
						// state 6 or isouttime 1 is finished. For example, state 8 with isouttime
						// 1 goes to finished, and state 9 with isouttime 0 matches no branch and
						// is left out.
						if (0 != orderCancel) {
							mFragmentFinish.mFinishList.add(tmp1);
						} else if (0 <= orderState && orderState < 6 || 7 == orderState || (8 == orderState && 0 == tmp1.getIsouttime())) {
							FragmentDoingOrder.getOrderList().add(tmp1);
						} else if (6 == orderState || 1 == tmp1.getIsouttime()) {
							mFragmentFinish.mFinishList.add(tmp1);
						}

					}
					if (FragmentDoingOrder.getOrderList().size() > 0) {
						OrderActivity.mOrder = FragmentDoingOrder.getOrderList().get(0);
					}

					// Both adapters are invalidated after the lists are rebuilt so the fragments
					// redraw from the new data.
					mFragmentDoing.adapter.notifyDataSetInvalidated();
					mFragmentFinish.adapter.notifyDataSetInvalidated();

				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast("网络异常，请稍后再试");
				}

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Hands this activity to the inherited mHandler each time it becomes visible.
		mHandler.setBaseActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.base_title_back:

			toSuicide();

			break;

		case R.id.activity_all_order_doing:

			int Item1 = mViewPager.getCurrentItem();

			// Switches only when the other page is showing, so tapping the tab that is already
			// current does nothing.
			if (Item1 == FINISHED) {
 
				mViewPager.setCurrentItem(DOING);

				setLine(View.VISIBLE, View.INVISIBLE);
			}

			break;

		case R.id.activity_all_order_finished:

			int Item2 = mViewPager.getCurrentItem();

			if (Item2 == DOING) {

				mViewPager.setCurrentItem(FINISHED);

				setLine(View.INVISIBLE, View.VISIBLE);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * The first value sets the doing underline's visibility and the second sets the finished
	 * one's.
	 */
	private void setLine(int befor, int last) {

		mDoingLine.setVisibility(befor);

		mFinishedLine.setVisibility(last);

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code takes the default branch, so both lists refresh whatever screen
		// returned.
		switch (requestCode) {
		default:
			mFragmentDoing.adapter.notifyDataSetChanged();
			mFragmentFinish.adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Looks up the order with the same id in the static doing list, and sends nothing if none is
	 * found. Otherwise it posts the user, worker and order ids with uworkerinfo "0", then parses
	 * the first returned object into that same bean. The change shows after the doing adapter
	 * refreshes, and an empty reply array is ignored.
	 */
	public void updateOrderMessage(OrderDataBean keyvalue) {
		final OrderDataBean tmporder = OrderDataBean.getByOrderId(FragmentDoingOrder.getOrderList(), keyvalue.getmOrderIdInt());
		if (null != tmporder) {
			HttpResParams ajaxParams = new HttpResParams();

			ajaxParams.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
			ajaxParams.put("wuid", tmporder.getmWorkBean().getmWorkID() + "");
			ajaxParams.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			ajaxParams.put("order_id", tmporder.getmOrderId());
			ajaxParams.put("uworkerinfo", "0");
			mHttpUtil.post(HttpUnited.getUserOrders(), ajaxParams, new StringHttpResListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					Utils.showToast("网络异常，请稍后再试");
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					ILog.d("getOrderMessage-onSuccess", content);
					try {

						JSONArray iJsonArray = new JSONArray(content);
						if (iJsonArray == null) {
							Utils.showToast("数据错误");
							return;
						}
						if (0 == iJsonArray.length()) {
							return;
						}
						JSONObject iJSONObject = iJsonArray.getJSONObject(0);

						tmporder.analysisJsonOB(iJSONObject);

						mFragmentDoing.adapter.notifyDataSetChanged();

					} catch (JSONException e) {
						// A parse failure shows the first 9 characters of the reply after the
						// error text.
						Utils.showToast("数据错误" + Utils.getsafesubstr(content, 0, 9));
						e.printStackTrace();
					}
				}
			});
		}
	}
}
