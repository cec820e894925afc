/*
 * Lets the user file a complaint about an order by picking one reason from the str_complaint
 * string array, typing free text, or both, and posts it to the complaint endpoint. onCreate puts
 * the order into the static mOrder before the views are built. onItemClick keeps a single choice
 * in index and the isChoose flags, and sendComplaint reads both to build the request. The screen
 * closes on Back, on the title back button, or after the server accepts the complaint.
 */
package com.obmerel.user.mainview;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.ComplaintAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.main.fragment.FragmentFinishOrder;
import com.obmerel.user.view.uilts.MyListView;

public class ComplaintActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView mBack;
	private MyListView mListView;
	private ComplaintAdapter mComplaintAdapter;
	private Button mSend;
	private EditText mEditText;
	private String[] mDate;
	private View mItemView;
	private int index = -1;
	private boolean[] isChoose;
	/**
	 * Static, so it outlives one screen: an order left by an earlier launch is reused when flag
	 * isn't 5, and sendComplaint needs it non-null.
	 */
	public static OrderDataBean mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		int flag = getIntent().getIntExtra("flag", -1);
		// Flag 5 takes the order from OrderActivity. Any other value, including the -1 default for
		// a missing extra, keeps the current static order and falls back to FragmentFinishOrder's
		// order only when it is null.
		if (5 == flag) {
			mOrder = OrderActivity.mOrder;
		} else {
			if (null == mOrder) {
				mOrder = FragmentFinishOrder.orderManagerBean;
			}
		}
		initView();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		setCusTitle(R.string.complaint);

		mEditText = (EditText) findViewById(R.id.activity_complaint_edit);
		mSend = (Button) findViewById(R.id.activity_complaint_send);
		mSend.setOnClickListener(this);
		initList();
	}

	private void initList() {
		mDate = this.getResources().getStringArray(R.array.str_complaint);
		// One flag per reason, the same length as mDate. The array is handed to the adapter, so
		// onItemClick's changes show up when the list redraws.
		isChoose = new boolean[mDate.length];
		for (int i = 0; i < mDate.length; i++) {
			isChoose[i] = false;
		}

		mListView = (MyListView) findViewById(R.id.activity_complaint_listview);
		mComplaintAdapter = new ComplaintAdapter(this, mDate, isChoose);
		mListView.setAdapter(mComplaintAdapter);
		mListView.setOnItemClickListener(this);
		mEditText = (EditText) findViewById(R.id.activity_complaint_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.activity_complaint_send:
			sendComplaint();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Single choice: the previous flag is cleared before the new one is set, so at most one
		// entry is true. index stays -1 until the first tap.
		if (-1 != index) {
			isChoose[index] = false;
		}
		isChoose[position] = true;
		index = position;
		mComplaintAdapter.notifyDataSetInvalidated();
	}

	private void sendComplaint() {
		// Sending needs a chosen reason or some typed text. With neither, only a toast appears and
		// no request is made.
		if (-1 == index && Utils.isEmpty(mEditText.getText().toString())) {
			Utils.showToast("选择投诉条目或填写投诉原因");
		} else {
			HttpResParams params = new HttpResParams();
			params.put("uuid",
					Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token",
					Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			params.put("order_id", mOrder.getmOrderId());
			// Sends the text alone when nothing is picked, otherwise the reason followed by the
			// text. For example, index 1 with typed "x" sends mDate[1] + "x", because + binds
			// tighter than ?:.
			params.put(
					"complaint_str",
					-1 == index ? mEditText.getText().toString() : mDate[index]
							+ mEditText.getText().toString());
			// A non-empty work icon list sends the worker's id as wuid with p_uuid "0". Otherwise
			// the same id goes as p_uuid and wuid is "0".
			if (mOrder.getmWorkBean().getmWorkIcon().size() > 0) {
				params.put("wuid", mOrder.getmWorkBean().getmWorkIDString());
				params.put("p_uuid", "0");
			} else {
				params.put("wuid", "0");
				params.put("p_uuid", mOrder.getmWorkBean().getmWorkIDString());
			}
			mHttpUtil.post(HttpUnited.getComplaint(), params,
					new StringHttpResListener() {

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							ILog.d("sendComplaint-onFailure", content);
							Utils.showToast("网络异常，请稍后再试");
						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(int statusCode, String content) {
							ILog.d("sendComplaint-onSuccess", content);
							// Success is judged only by whether the snippet Utils.getsafesubstr
							// takes from positions 0 to 9 contains "ok". Any other reply shows the
							// failure toast and leaves the screen open.
							if (Utils.getsafesubstr(content, 0, 9)
									.contains("ok")) {
								Utils.showToast("投诉成功，等待处理");
								toSuicide();
							} else {
								Utils.showToast("投诉失败");
							}
						}
					});
		}
	}

	/**
	 * Returns true only for Back, which closes the screen; other keys go to super.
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
