/*
 * Shows a list of orders fetched from the server, plus a text view that opens MissOrderActivity.
 * getBuyOrder shows a shared progress dialog and posts the user id, token, city code and current
 * coordinates. On success it stores the first element of the returned JSON array in shared
 * preferences and refills mOrders from the remaining elements. It then builds a new TaskAdapter,
 * runs its comparison step and attaches it to the list. Network or parse failures show a toast.
 */
package com.obmerel.user.view.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.TaskAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.left.MissOrderActivity;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 窗口显示的工单列表
public class TaskFragment extends Fragment {
	private BaseActivity context;// 上下文对象
	private View view;// 当前视图
	private ListView task_listview;// 显示工单列表容器

	private List<OrderDataBean> mOrders = new ArrayList<OrderDataBean>();
	private TaskAdapter adapter;
	private TextView mTextFlush;
	private long mrefreshtime;
	private CustomProgressDialog mProgressDialog;

	/**
	 * The framework uses this no-argument constructor when it re-creates the fragment; context is
	 * then filled from getActivity in onCreateView.
	 */
	public TaskFragment() {
	}

	public TaskFragment(BaseActivity context) {
		super();
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the two-argument constructor supplied the activity, that activity is used as it is.
		if (context == null) {
			context = (BaseActivity) getActivity();
		}
		this.view = inflater.inflate(R.layout.task_fragment, container, false);
		intiView();
		return view;
	}

	/**
	 * Creates the progress dialog only once; getBuyOrder repeats the same lazy check, so the
	 * dialog exists before show is called.
	 */
	private void initDate() {
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(context);
		}
	}

	private void intiView() {
		task_listview = (ListView) view.findViewById(R.id.task_listview);
		mTextFlush = (TextView) view.findViewById(R.id.task_flush);
		// 点击查询未接订单对话框
		mTextFlush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MissOrderActivity.class);
				context.startActivity(intent);

			}
		});

	}

	public void getBuyOrder() {
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(context);
		}
		mProgressDialog.show("正在获取");
		HttpResParams maps = new HttpResParams();
		// Until MapActivity.isLanding is true, uuid is sent as "0" instead of the stored user id.
		if (!MapActivity.isLanding) {
			maps.put("uuid", "0");

		} else {

			maps.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));

		}
		/** 判断得到订单列表 */

		maps.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		maps.put("citycode", Utils.getShareString(FinalNameString.MAP_CODE));// 用户所在城市code
		// Coordinates come from MapActivity's static fields and are sent as decimal strings.
		maps.put("userlon", Double.toString(MapActivity.mUserMoveLon));
		maps.put("userlat", Double.toString(MapActivity.mUserMoveLat));
		BaseActivity.mHttpUtil.post(HttpUnited.getBuyOrder(), maps,
				new StringHttpResListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						// onFinish dismisses the dialog that getBuyOrder opened, in addition to
						// the dismiss on failure.
						mProgressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						/** 关闭这个进对话框 */
						mProgressDialog.dismiss();
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.e("帮朋友", content);
						try {
							JSONArray array = new JSONArray(content);
							// Response layout: element 0 is a string saved as "user_order_id", and
							// elements 1 onward are orders. For example, ["x", {a}, "", {b}]
							// yields two orders, because the empty element is skipped.
							String s = (String) array.get(0);
							Utils.putShareString("user_order_id", s);
							// Clearing first makes each call replace the list instead of appending
							// to the previous results.
							if (mOrders.size() > 0) {
								mOrders.clear();
							}
							for (int i = 1; i < array.length(); i++) {
								if (!array.get(i).toString().isEmpty()) {
									JSONObject temp = (JSONObject) array.get(i);
									mOrders.add(OrderDataBean
											.analysisJsonFriend(temp));
								}
							}
							mProgressDialog.show("正在比对");
							// A new adapter is built each time over the same mOrders list, and
							// compareconcatorder runs before the list view receives it.
							adapter = new TaskAdapter(context,mOrders);
							mProgressDialog.dismiss();
							adapter.compareconcatorder();
							task_listview.setAdapter(adapter);
							mProgressDialog.dismiss();
							
						} catch (JSONException e) {
							e.printStackTrace();
							// On malformed JSON the list view keeps whatever adapter it had and
							// the user sees a toast.
							Utils.showToast("数据异常，请稍后再试");
						}
					}

				});
	}

}
