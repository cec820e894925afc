/*
 * Lists the user's coupons fetched from the server and, in selection mode, lets one be applied to
 * an order. The caller sets the static mOrder and selectmode before starting this screen. It reads
 * selectedcoupon back after a RESULT_OK. onCreate clears the selection and starts getCoupon, whose
 * callback refills the list shared with the adapter. A tap on an eligible coupon opens a confirm
 * dialog wired to this activity. Its ensure button runs useCoupon, which records the coupon only
 * when the server answers "ok".
 */
package com.obmerel.user.left;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.CouponAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.CouponBean;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 *
 * @ClassName CouponActivity
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * The same list instance is handed to the adapter, so it is cleared and refilled in place and
	 * then notifyDataSetChanged is called.
	 */
	private List<CouponBean> beans = new ArrayList<CouponBean>();
	private ListView list;
	private CouponAdapter adapter;
	private ImageView mBack;
	private CustomDialog mCustomDialog;
	/**
	 * The order being paid; only selection mode reads it, and useCoupon updates its coupon money.
	 */
	public static OrderDataBean mOrder;
	public static boolean selectmode;
	public static CouponBean selectedcoupon;
	/**
	 * Coupon picked in the dialog but not yet accepted; it becomes selectedcoupon only after the
	 * server replies "ok".
	 */
	private CouponBean tmpselcoupon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		// Cleared on each launch so a caller never reads a selection left from an earlier visit.
		selectedcoupon = null;
		initView();
	}

	private void initView() {
		list = (ListView) findViewById(R.id.conpon_list);
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		if(selectmode)
		  setCusTitle("请选择代金券");
		else
		  setCusTitle("我的代金券");
		getCoupon();
		initListView();
	}

	private void initListView() {
		adapter = new CouponAdapter(this, beans);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Also handles the confirm dialog's buttons, because onItemClick passes this activity as
		// both dialog listeners.
		switch (v.getId()) {
		case R.id.base_title_back:// 返回
			toSuicide();
			break;
		case R.id.custom_dialog_cancel:// 取消
			mCustomDialog.mBuilder.dismiss();
			break;
		case R.id.custom_dialog_ensure:// 确定
			useCoupon();
			break;

		}

	}

	/**
	 * 返回键监听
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

	/**
	 * 获取优惠券
	 */
	private void getCoupon() {
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		mHttpUtil.post(HttpUnited.getcoupon(), params, new StringHttpResListener() {

			@Override
			public void onStart() {
				ILog.i("onStart", "onStart");
			}

			@Override
			public void onFinish() {
				ILog.i("onFinish", "onFinish");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ILog.i("onFailure", error+"");
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.i("onSuccess", content);
				try {
					JSONArray json = new JSONArray(content);
					beans.clear();
					// An empty array hides the list and returns before notifyDataSetChanged; beans
					// is already cleared by then.
					if(json.length() == 0){
						Utils.showToast("暂无优惠券");
						list.setVisibility(View.GONE);
						return;
					}
					for(int i = 0 ;i<json.length();i++){
						CouponBean bean = new CouponBean();
						bean.analysisJsonOB((JSONObject) json.get(i));
						beans.add(bean);
					}
				} catch (JSONException e) {
					Utils.showToast("网络异常，请稍后再试");
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 使用代金券
	 */
	private void useCoupon() {
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("wuid", mOrder.getmWorkBean().getmWorkID()+"");
		params.put("orderid", mOrder.getmOrderId());
		params.put("couponid", tmpselcoupon.getmCouponId());
		mHttpUtil.post(HttpUnited.usecoupon(), params, new StringHttpResListener() {

			@Override
			public void onStart() {
				ILog.i("onStart", "onStart");
			}

			@Override
			public void onFinish() {
				ILog.i("onFinish", "onFinish");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ILog.i("onFailure", error+"");
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.i("onSuccess", content);
				// Any reply without "ok" in its first characters shows getsafesubstr(content, 7,
				// 50) as the message and keeps the dialog open.
				if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
					mCustomDialog.mBuilder.dismiss();
					// The coupon is recorded and its money copied to the order before the result
					// is set and the screen closes.
					selectedcoupon = tmpselcoupon;
					mOrder.setCouponmoney(selectedcoupon.getmCouponMoney());
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					toSuicide();
				} else {
					Utils.showToast(Utils.getsafesubstr(content, 7, 50));
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Outside selection mode taps do nothing; otherwise coupons are refused if already used,
		// expired, or if the minimum price exceeds the order, e.g. minimum 50 against an order of
		// 40.
		if(selectmode){
			CouponBean tempbean = beans.get(position);
			if(tempbean.getmUsedOrderIdToInt()>0)
				Utils.showToast("优惠卷已经使用过，不能再次使用");
			else if(tempbean.getMisOutTime().equals("1"))
				Utils.showToast("已过期，不能使用");
			else if(tempbean.getmMinPrice()>mOrder.getmOrderPrice())
				Utils.showToast("订单金额不足，不能使用");
			else{
				// The dialog is built once and reused for later taps.
				if (mCustomDialog == null) {
					mCustomDialog = new CustomDialog(this);
				}
				mCustomDialog.setContent("使用后不能更改取消\n只支持支付宝和微信支付使用", this,this);
				// Stored after the dialog opens; useCoupon reads it when ensure is pressed.
				tmpselcoupon = beans.get(position);
			}
		}

	}
}
