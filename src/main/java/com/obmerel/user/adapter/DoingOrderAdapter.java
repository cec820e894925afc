/*
 * Shows the user's in-progress orders as rows of item_all_order, at most 50, and turns taps on
 * each row into actions. getView reuses rows through a ViewHolder kept in the row's tag, and
 * setDate picks the status text, visible buttons and price text from the order state, the
 * buy-order flag, the fixed-price flag and the subscribe type. onClick dispatches by view id to a
 * worker detail screen, a popup, a phone call, a price dialog, notification or payment screens, or
 * judgeOrderState. The two posting methods change the order on the server and, on an "ok" reply,
 * update the same OrderDataBean and call notifyDataSetChanged so the rows redraw.
 */
package com.obmerel.user.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.dateView.TotalPricesDialog;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.EstimateActivity;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.NotificationWorkerActivity;
import com.obmerel.user.mainview.OrderActivity;
import com.obmerel.user.mainview.PayActivity;
import com.obmerel.user.mainview.WorkMessageActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CircleImageView;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.obmerel.user.view.uilts.OrderMorePopWindow;

import java.util.List;

public class DoingOrderAdapter extends BaseAdapter {
	private BaseActivity mContext;
	private LayoutInflater mInflater;
	private List<OrderDataBean> mOrders;
	/**
	 * Each ViewHolder constructor assigns this, so it points at the pay button of the most
	 * recently inflated row, not at the button of any particular order.
	 */
	public Button mButtonBuyPay;
	/**
	 * Created on the first "more" tap and then shared by every row; showPop receives the tapping
	 * row's anchor view and order.
	 */
	private OrderMorePopWindow mPopupWindow;
	/**
	 * Kept as a field so the dialog's own click listener can dismiss it after confirm or cancel.
	 */
	private TotalPricesDialog priceDialog;
	/**
	 * Created lazily in onStart of a state update and reused for later updates; onFinish dismisses
	 * it.
	 */
	private CustomProgressDialog mProgressDialog;

	/**
	 * Keeps the caller's list reference, not a copy, so later changes to that list appear after
	 * notifyDataSetChanged.
	 */
	public DoingOrderAdapter(BaseActivity context, List<OrderDataBean> orders) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mOrders = orders;
	}

	@Override
	public int getCount() {
		// Caps the row count, e.g. 120 orders give 50 rows, so positions from 50 upward are never
		// requested from getView.
		return mOrders.size() <= 50 ? mOrders.size() : 50;
	}

	@Override
	public Object getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hl;
		// A fresh row gets a holder that stores itself in the tag; a recycled row returns its
		// holder, which may still show another order, so setDate must reset every state-dependent
		// view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_all_order, null);
			hl = new ViewHolder(convertView);
		} else {
			hl = (ViewHolder) convertView.getTag();
		}
		hl.setDate(mOrders.get(position));
		return convertView;
	}

	/**
	 * Holds one row's views and is the click listener for the icon, "more", call and both buttons,
	 * so every click acts on the order last bound by setDate.
	 */
	private class ViewHolder implements View.OnClickListener {
		private TextView mOrderState, mOrderSubscribe, mMore, mName, mPhone,
				mWorkItem, mMoney, mAddress, mTime;
		private ImageView mCall;
		private CircleImageView mIcon;
		private OrderDataBean mOrder;
		private Button mButton, mButtonBuyPay;

		public ViewHolder(View view) {
			mOrderState = (TextView) view
					.findViewById(R.id.item_all_order_state);
			mOrderSubscribe = (TextView) view
					.findViewById(R.id.item_all_order_subscribetype);
			mIcon = (CircleImageView) view.findViewById(R.id.item_all_order_icon);
			mIcon.setOnClickListener(this);
			mMore = (TextView) view.findViewById(R.id.item_all_order_more);
			mMore.setOnClickListener(this);
			mName = (TextView) view.findViewById(R.id.item_all_order_work_name);
			mPhone = (TextView) view
					.findViewById(R.id.item_all_order_work_phone);
			mWorkItem = (TextView) view
					.findViewById(R.id.item_all_order_work_item);
			mMoney = (TextView) view
					.findViewById(R.id.item_all_order_work_money);
			mAddress = (TextView) view
					.findViewById(R.id.item_all_order_work_address);
			mTime = (TextView) view.findViewById(R.id.item_all_order_work_time);
			mCall = (ImageView) view.findViewById(R.id.item_all_order_work_call);
			mCall.setOnClickListener(this);
			mButton = (Button) view.findViewById(R.id.item_all_order_work_btn);
			mButton.setOnClickListener(this);
			mButtonBuyPay = (Button) view
					.findViewById(R.id.item_all_order_work_message);
			mButtonBuyPay.setOnClickListener(this);
			DoingOrderAdapter.this.mButtonBuyPay = mButtonBuyPay;
			view.setTag(this);
		}

		/**
		 * Hides the optional views first so a reused row keeps none of the previous order's
		 * buttons or worker fields, then sets the status and main button from the state, and
		 * afterwards the cancel override, subscribe label, content, address, time, money and
		 * worker details.
		 */
		public void setDate(OrderDataBean order) {
			mOrder = order;
			int orderState = order.getmOrderStateInt();
			mOrderState.setVisibility(View.VISIBLE);
			mButtonBuyPay.setVisibility(View.GONE);
			mName.setVisibility(View.GONE);
			mPhone.setVisibility(View.GONE);
			mCall.setVisibility(View.GONE);
			mButton.setVisibility(View.GONE);
			switch (orderState) {
			// States -1 and 0 share the waiting branch; the button shows the pick count, e.g. a
			// pickcount of 3 gives "3人已接单>".
			case -1:
			case 0:// 等待接单
				mOrderState.setText("等待师傅接单");
				mButton.setVisibility(View.VISIBLE);
				mButton.setText(mOrder.getPickcount() + "人已接单>");
				break;
			case 1:
				if (mOrder.getmIsBuyOrder() == 1) {
					if (mOrder.getmIsBuyOrder() == 1) {
						mButton.setVisibility(View.VISIBLE);
						mButton.setText("确认完工");
						mOrderState.setText("等待完工");
						mName.setVisibility(View.VISIBLE);
						mPhone.setVisibility(View.VISIBLE);
					}
				} else {
					// The label "修改价格" set here is what onClick compares against to open the price
					// dialog.
					if(order.getmIsFixedPrice() == 1){
						mButton.setVisibility(View.VISIBLE);
						mButton.setText("修改价格");
						mOrderState.setText("等待到达现场");
					}else{
					mOrderState.setText("等待师傅报价");
					}
				}
				break;
			case 2:
				if( order.getmIsFixedPrice() == 1){
					mOrderState.setText("师傅确认价格");
				}else{
					mOrderState.setText("师傅已报价，等待到达现场");
				}
				break;
			case 3:// 等待开工
				mOrderState.setText("等待开工");
				break;
			case 4:
				mOrderState.setText("师傅玩命工作中");
				mButton.setVisibility(View.VISIBLE);
				mButton.setText("确认完工");
				break;
			case 5:// 用户需要支付
				mOrderState.setText("等待支付");
				mButton.setVisibility(View.VISIBLE);
				mButton.setText("支付");
				break;
			case 6:// 交易完成
				mOrderState.setText("交易完成");
				break;

			case 7:// 等待接单
				mOrderState.setText("等待接单");
				mButton.setVisibility(View.VISIBLE);
				mButton.setText(mOrder.getPickcount() + "人已接单>");
				break;
			case 8:// 代买单，等待支付
				// The extra pay button appears only for buy orders in state 8; its click is
				// handled by the item_all_order_work_message case.
				if (order.getmIsBuyOrder() == 1) {
					mOrderState.setText("等待接单");
					mButton.setVisibility(View.VISIBLE);
					mButton.setText(mOrder.getPickcount() + "人已接单>");
					mButtonBuyPay.setVisibility(View.VISIBLE);
					mButtonBuyPay.setText("支付");
					mButtonBuyPay.setTextColor(mContext.getResources()
							.getColorStateList(R.color.activity_title_color));
					mButtonBuyPay
							.setBackgroundResource(R.drawable.selector_btn_order);
				}
				break;
			}
			// Runs after the switch, so any positive cancel state replaces the status text
			// whatever the order state.
			if (order.getmCancelStateInt() > 0) {
				mOrderState.setText("已取消");
			}
			// Subscribe type 0 shows a reward or real-time label depending on the buy flag, 1
			// shows the negotiated-time label, and anything above 1 shows the formatted subscribe
			// time; negative values leave the label unchanged.
			if (mOrder.getSubscribetype() == 0) {
				if (mOrder.getmIsBuyOrder() == 1) {
					mOrderSubscribe.setText("悬赏");
				} else {
					mOrderSubscribe.setText("实时");
				}
			} else if (mOrder.getSubscribetype() == 1) {
				mOrderSubscribe.setText("预约:协商时间");
			} else if (mOrder.getSubscribetype() > 1) {
				mOrderSubscribe.setText("预约:"
						+ Utils.getDateNoSec(mOrder.getSubscribetime()));
			}
			// Fixed-price orders show the price detail on a second line under the content.
			if (order.getmIsFixedPrice() == 1) {
				mWorkItem.setText(mOrder.getmOrderContent() + "\n"
						+ mOrder.getmPriceDetail());
			} else {
				mWorkItem.setText(mOrder.getmOrderContent());
			}
			mAddress.setText(order.getmOrderAddress());
			mTime.setText(Utils.orderDate(order.getmOrderDate()));
			
			// Non-buy orders with a negative state (-1) skip money and worker binding; mMoney
			// and mIcon are cleared instead.
			if (mOrder.getmIsBuyOrder() != 1 ) {
				if (orderState >= 0 ) {
					// Example: a fixed-price order whose content contains "【招工】" with price string
					// "200" shows "日工资200元"; when verifymOrderPrice is false the money text is
					// empty.
					if(order.getmIsFixedPrice() == 1){
						if(order.getmOrderContent().contains("【招工】")){
							mMoney.setText(order.verifymOrderPrice() ? "日工资"
									+ String.format("%s元",
											order.getmOrderPriceString()) : "");
						}else{
							mMoney.setText(order.verifymOrderPrice() ? "价钱"
									+ String.format("%s元",
											order.getmOrderPriceString()) : "");
						}
					}else{
						mMoney.setText(order.verifymOrderPrice() ? String
								.format("%s元", order.getmOrderPriceString())
								: "");
					}
					// Worker fields appear only when a worker bean exists and its phone number is
					// non-empty; the icon's tag receives the worker ID.
					if (order.getmWorkBean() != null) {
						if (order.getmWorkBean().getmPhoneNum().length() > 0) {
							mName.setVisibility(View.VISIBLE);
							if (order.getmWorkBean().getmName().length() > 0)
							mName.setText(order.getmWorkBean().getmName());
							mPhone.setVisibility(View.VISIBLE);
							mPhone.setText("尾号:"
									+ order.getmWorkBean().getmPhoneNumTail());
							mCall.setVisibility(View.VISIBLE);
							mIcon.setVisibility(View.VISIBLE);
							mIcon.setTag(order.getmWorkBean().getmWorkID());
							// Loads the worker avatar into mIcon with timg as the fallback image.
							MapActivity.downLoadImage(mIcon,order.getmWorkBean().getmIcon(),R.drawable.timg);
						}

					}
				} else {
					mMoney.setText("");
					mIcon.setTag(null);
					mIcon.setImageResource(R.drawable.timg);
				}
			}
			else {
				if (mOrder.getmIsBuyOrder() == 1) {
					// Buy orders in state 8 prefix the price with "价钱", fixed-price buy orders in
					// other states prefix "已付", and the rest show the bare amount.
					if (orderState == 8) {
						mMoney.setText(order.verifymOrderPrice() ? "价钱"
								+ String.format("%s元",
										order.getmOrderPriceString()) : "");
					} else {
						if(order.getmIsFixedPrice() == 1){
							mMoney.setText(order.verifymOrderPrice() ? "已付"
									+ String.format("%s元",
											order.getmOrderPriceString()) : "");
						}else{
						mMoney.setText(order.verifymOrderPrice() ? String
								.format("%s元", order.getmOrderPriceString())
								: "");
						}
					}
					// State 7 hides the worker fields; state 1 reads the worker bean with no null
					// check, so it relies on the order carrying a worker in that state.
					if (order.getmOrderStateInt() == 7) {
						mName.setVisibility(View.GONE);
						mPhone.setVisibility(View.GONE);
						mCall.setVisibility(View.GONE);
					} else if (order.getmOrderStateInt() == 1) {
						mName.setVisibility(View.VISIBLE);
						if (order.getmWorkBean().getmName().length() > 0)
						mName.setText(order.getmWorkBean().getmName());
						mPhone.setVisibility(View.VISIBLE);
						mCall.setVisibility(View.VISIBLE);
						mPhone.setText("尾号:"
								+ order.getmWorkBean().getmPhoneNumTail());
						mIcon.setTag(order.getmWorkBean().getmWorkID());
						MapActivity.downLoadImage(mIcon,order.getmWorkBean().getmIcon(),R.drawable.timg);
					}
				}
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_all_order_icon:
				// Buy orders open the worker detail screen only with a positive worker ID and
				// isuserw false; other orders always open it, passing flag "1", the address and
				// the serialized order under "mOrder".
				if( mOrder.getmIsBuyOrder() == 1 ){
					if(mOrder.getmWorkBean().getmWorkID() > 0){
						if(!mOrder.getmWorkBean().isuserw){
							Intent intent = new Intent(mContext,
									WorkMessageActivity.class);
							intent.putExtra("flag", "1");
							intent.putExtra("adress",mOrder.getmOrderAddress());
							Bundle bundle = new Bundle();
							bundle.putSerializable("mOrder", mOrder);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				}else{
					Intent intent = new Intent(mContext,
							WorkMessageActivity.class);
					intent.putExtra("flag", "1");
					intent.putExtra("adress",mOrder.getmOrderAddress());
					Bundle bundle = new Bundle();
					bundle.putSerializable("mOrder", mOrder);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
				break;
			case R.id.item_all_order_more:
				if (mPopupWindow == null) {
					mPopupWindow = new OrderMorePopWindow(mContext);
				}
				mPopupWindow.showPop(mMore, mOrder);
				break;
			case R.id.item_all_order_work_call:
				// 电话拨打
				mContext.checkNeedPermission(103, true);
				if (mContext.checkNeedPermission(103, false)) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + mOrder.getmWorkBean().getmPhoneNum()));
					mContext.startActivity(intent);
				}
				break;
			case R.id.item_all_order_work_btn:
				// The price dialog needs a non-buy, fixed-price order in state 1 whose button text
				// is exactly "修改价格"; the break ends the click there.
				if (mOrder.getmIsBuyOrder() != 1
						&& mOrder.getmOrderStateInt() == 1 && mOrder.getmIsFixedPrice() == 1 && mButton.getText().equals("修改价格")) {
					
					// isrecruit becomes 1 when the content carries the recruiting tag and is
					// passed to the dialog.
					int isrecruit = 0;
					if(mOrder.getmOrderContent().contains("【招工】")){
						isrecruit = 1;
					}
					priceDialog = new TotalPricesDialog(mContext,mOrder.getmOrderPriceString(),"",2,true, isrecruit,
							new TotalPricesDialog.TotalPricesDialogOnClickListener() {

								@Override
								public void onClick(View v, String prices,
										String details, int isdaywork) {
									switch (v.getId()) {
									case R.id.total_dialog_text_sure:
										// 确定
										String FixedPrice;
										if (Utils.isEmpty(prices)) {
											FixedPrice = "";
										} else {
											FixedPrice = prices;
										}
										// Example with a current price of 30: "0.5" gives the
										// below-1 toast, "30" gives the no-change toast, "25"
										// calls sendChangePrice with 25.0, and an empty entry
										// gives the zero toast; the dialog is dismissed in every
										// case.
										if (FixedPrice.length() > 0 && Double.valueOf(FixedPrice) < 1) {
											Utils.showLongToast("修改失败，价格不能小于1元");
											
										}else if(FixedPrice.length() > 0 && Double.valueOf(FixedPrice) == mOrder.getmOrderPrice()){
											Utils.showLongToast("修改失败，价格没有变化哦");
										}else if (FixedPrice.length() > 0 && Double.valueOf(FixedPrice) >= 1) {
											sendChangePrice(mOrder, Double.valueOf(FixedPrice));
										}else if(FixedPrice.length() == 0){
											Utils.showLongToast("修改失败，价格不能为0");
										}
										priceDialog.dismiss();
										break;

									case R.id.total_dialog_text_cancle:
										// 取消
										priceDialog.dismiss();
										break;
									}
								}
							});
					// Gravity is set before show, and onPrepareDialog is called after show.
					priceDialog.getWindow().setGravity(Gravity.BOTTOM);
					priceDialog.show();
					Utils.onPrepareDialog(mContext, priceDialog, 1, 0.6);
					break;
				}
				else if (mOrder.getmIsBuyOrder() != 1 && mOrder.getmOrderStateInt() == 0) {
					Intent notifica = new Intent(mContext,
							NotificationWorkerActivity.class);
					NotificationWorkerActivity.mOrder = mOrder;
					OrderActivity.mOrder = mOrder;
					NotificationWorkerActivity.NotificationFlag = 1;
					mContext.startActivity(notifica);
				}
				// Buy orders in state 7 or 8 open the notification screen and in state 1 go to
				// judgeOrderState; non-buy orders always reach judgeOrderState, which does nothing
				// for state 0.
				if (mOrder.getmIsBuyOrder() == 1) {
					if (mOrder.getmOrderStateInt() == 7
							|| mOrder.getmOrderStateInt() == 8) {
						Intent notifica = new Intent(mContext,
								NotificationWorkerActivity.class);
						NotificationWorkerActivity.mOrder = mOrder;
						OrderActivity.mOrder = mOrder;
						NotificationWorkerActivity.NotificationFlag = 1;
						mContext.startActivity(notifica);
					} else if(mOrder.getmOrderStateInt() == 1){
						judgeOrderState();
					}
					break;
				} else {
					judgeOrderState();
				}
				break;
			case R.id.item_all_order_work_message:
				// 代买支付
				if (mOrder.getmIsBuyOrder() == 1 && mOrder.getmOrderStateInt() == 8) {
					PayActivity.mOrder = mOrder;
					Intent intent = new Intent(mContext, PayActivity.class);
					intent.putExtra("islistpay", true);
					intent.putExtra("payflag", 1);
					mContext.startActivityForResult(intent, 57);
				}
				break;
			}
		}
		
		/**
		 * Posts the new price only when checkCommSrv passes; an "ok" reply stores the price
		 * locally, calls WorkPortUpdate with the user's map position and refreshes the list, while
		 * an "error" reply shows characters 7 to 50 of the reply as the message.
		 */
		private void sendChangePrice(final OrderDataBean orderBean, final double newprice){

			if (mContext.checkCommSrv()) {
				HttpResParams params = new HttpResParams();
				params.put("uuid",
						Utils.getShareString(FinalNameString.USER_ID_KEY));
				params.put("token",
						Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
				params.put("order_id", orderBean.getmOrderId());
				params.put("priceflag", "changefix");
				// The price is sent through string concatenation, e.g. 25.0 is sent as "25.0".
				params.put("order_price", newprice + "");
				params.put("wuid",orderBean.getmWorkBean().getmWorkID() + "");

				BaseActivity.mHttpUtil.post(HttpUnited.getChangePriceUrl(), params,
						new StringHttpResListener() {
							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(int statusCode, String content) {
								ILog.d("sendCancelUnRecvOrder", content);
								// Only the first nine characters of the reply are searched for
								// "ok" or "error"; a reply containing neither does nothing.
								if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
									orderBean.setmOrderPrice(newprice);
									BaseActivity.mIService.WorkPortUpdate(MapActivity.mUserMoveLon, MapActivity.mUserMoveLat,orderBean.getmWorkBean().getmWorkID() + "",orderBean.getmOrderId());
									Utils.showLongToast("修改成功");
									notifyDataSetChanged();
								} else if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
									Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));
								}
							}

							@Override
							public void onFailure(int statusCode, String content,
									Throwable error) {
								Utils.showToast("网络异常，请稍后再试");
							}

							@Override
							public void onFinish() {

							}
						});
			}
			
		}

		/**
		 * 判断订单状态决定进入哪个操作
		 */
		private void judgeOrderState() {
			// Maps the current state to an action: 1 moves to 6, 4 moves to 5, 5 opens the pay
			// screen with request code 57, 6 shows a toast and refreshes; any other state does
			// nothing.
			int orderState = mOrder.getmOrderStateInt();
			switch (orderState) {
			case 1:// 等待用户确认完工
				upDateOrderState(mOrder, 6);
				break;
			case 4:
				upDateOrderState(mOrder, 5);
				break;
			case 5:// 等待用户支付
				PayActivity.mOrder = mOrder;
				Intent intent = new Intent(mContext, PayActivity.class);
				mContext.startActivityForResult(intent, 57);
				break;
			case 6:// 确认收款
				Utils.showToast("师傅已确认收款");
				notifyDataSetChanged();
				break;
			}
		}

		/**
		 * 更改订单状态
		 * 
		 * @param state
		 *            订单状态
		 */
		private void upDateOrderState(final OrderDataBean orderBean, final int state) {
			// Nothing is posted unless checkCommSrv passes; the state is sent as text, e.g. 5 as
			// "5".
			if (mContext.checkCommSrv()) {
				HttpResParams params = new HttpResParams();
				params.put("uuid",
						Utils.getShareString(FinalNameString.USER_ID_KEY));
				params.put("wuid",orderBean.getmWorkBean().getmWorkID() + "");
				params.put("token",
						Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
				params.put("order_id", orderBean.getmOrderId());
				params.put("order_state", state + "");
				// When the worker has icons, the worker ID is sent as wuid and p_uuid is "0";
				// otherwise the ID is sent as p_uuid and wuid is "0".
				if (mOrder.getmWorkBean().getmWorkIcon().size() > 0) {
					params.put("wuid", mOrder.getmWorkBean().getmWorkIDString());
					params.put("p_uuid", "0");
				} else {
					params.put("wuid", "0");
					params.put("p_uuid", mOrder.getmWorkBean().getmWorkIDString());
				}

				BaseActivity.mHttpUtil.post(HttpUnited.getChangeOrderState(), params,
						new StringHttpResListener() {

							@Override
							public void onStart() {
								if (mProgressDialog == null) {
									mProgressDialog = new CustomProgressDialog(
											mContext);
								}
								mProgressDialog.show("正在提交");
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								ILog.e("onSuccess", content);
								// For buy orders, an "ok" reply opens the rating screen and
								// finishes the host activity; any other reply takes the toast below.
								if (orderBean.getmIsBuyOrder() == 1 && Utils.getsafesubstr(content, 0, 4).contains("ok")) {
									EstimateActivity.mOrder = orderBean;
									mContext.startActivity(new Intent(mContext,
											EstimateActivity.class));
									mContext.finish();
								} else {
									if (Utils.getsafesubstr(content, 0, 4).contains("ok")) {
										// Storing the new state lets the next setDate show it,
										// e.g. 4 becomes "5" and the row shows the pay status with
										// a "支付" button.
										orderBean.setmOrderState(state + "");
										BaseActivity.mIService.WorkPortUpdate(MapActivity.mUserMoveLon, MapActivity.mUserMoveLat,orderBean.getmWorkBean().getmWorkID() + "",orderBean.getmOrderId());
										
										notifyDataSetChanged();
									} else {
										// A non-ok reply shows the generic message followed by
										// characters 6 to 15 of the reply.
										Utils.showToast("网络异常，请稍后再试"
												+ Utils.getsafesubstr(content,
														6, 15));
									}
								}
							}

							@Override
							public void onFinish() {
								mProgressDialog.dismiss();
							}

							@Override
							public void onFailure(int statusCode, String content,
									Throwable error) {
								Utils.showToast("网络异常，请稍后再试");
							}
						});
			}
		}
	}
}
