/*
 * Lists the user's finished or cancelled orders, at most fifty rows. Each row is bound by
 * ViewHolder.setDate, which writes the order type, status, price, content, address and time. It
 * hides the worker name, phone, call and more views and decides whether the status button is
 * active. The holder also handles clicks: the avatar opens WorkMessageActivity with the order. The
 * status button, active only while after-sales is in progress, posts a confirmation to the server.
 * On success it sets after-sales state 5 on the order, refreshes the list and notifies the worker
 * through the shared service.
 */
package com.obmerel.user.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.HttpUtil;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.WorkMessageActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CircleImageView;
import com.obmerel.user.view.uilts.OrderMorePopWindow;

import java.util.List;

public class FinishOrderAdapter extends BaseAdapter {
    private List<OrderDataBean> mOrders;

    private BaseActivity mContext;

    /**
     * All rows share one popup, created the first time the more view is clicked.
     */
    private OrderMorePopWindow mPopupWindow;

    private LayoutInflater mInflater;

    public FinishOrderAdapter(BaseActivity mContext, List<OrderDataBean> orders) {
        super();
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.mOrders = orders;
    }

    public int getCount() {
        // Caps the row count at 50; with 80 orders only positions 0 to 49 are shown, though
        // mOrders still holds all 80.
        return mOrders.size()<=50?mOrders.size():50;
    }

    public Object getItem(int position) {
        return mOrders.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // Inflating with a null root drops the layout_ attributes of the item's root view.
            convertView = mInflater.inflate(R.layout.item_all_order, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setDate(mOrders.get(position));

        return convertView;
    }

    private class ViewHolder implements View.OnClickListener {
        //订单类型
        private TextView mOrderSubscribe;
        /**
         * 订单状态
         * */
        private TextView mOrderState;
        /**
         * 师傅头像
         * */
        private CircleImageView mIcon;

        /**
         * 工人名
         * */
        private TextView mName;

        private TextView mPhone;
        
        private TextView cancleBtn;
        
        /**
         * 工作内容
         * */
        private TextView mWorkItem;


        /**
         * 订单金额
         * */
        private TextView mMoney;

        /**
         * 订单地址
         * */
        private TextView mAddress;

        /**
         * 订单时间
         * */
        private TextView mTime;

        private ImageView arrows;
        private ImageView mCall;

        /**
         * This is set on every bind, so click handlers act on the order the row currently shows,
         * not on the one it was first created for.
         */
        private OrderDataBean mOrder;

        private TextView mMore;

        public ViewHolder(View v) {

            mOrderSubscribe=(TextView) v.findViewById(R.id.item_all_order_subscribetype);
            
            // The view with the work_message id serves as the status action button; onClick
            // dispatches on that id.
            cancleBtn=(TextView) v.findViewById(R.id.item_all_order_work_message);
            mOrderState = (TextView) v.findViewById(R.id.item_all_order_state);

            mIcon = (CircleImageView) v.findViewById(R.id.item_all_order_icon);
            mIcon.setOnClickListener(this);

            mMore = (TextView) v.findViewById(R.id.item_all_order_more);
            mMore.setOnClickListener(this);
            mName = (TextView) v.findViewById(R.id.item_all_order_work_name);
            mPhone = (TextView) v.findViewById(R.id.item_all_order_work_phone);

            mWorkItem = (TextView) v.findViewById(R.id.item_all_order_work_item);

            mMoney = (TextView) v.findViewById(R.id.item_all_order_work_money);

            mAddress = (TextView) v.findViewById(R.id.item_all_order_work_address);

            mTime = (TextView) v.findViewById(R.id.item_all_order_work_time);

            mCall = (ImageView) v.findViewById(R.id.item_all_order_work_call);

            TextView contact = (TextView) v.findViewById(R.id.item_all_order_work_btn);
            // The contact button is hidden once, when the row is created; setDate never shows it
            // again.
            contact.setVisibility(View.GONE);
            
            v.setTag(this);
        }

        public void setDate(OrderDataBean order) {
            mOrder = order;

            mName.setVisibility(View.GONE);
            mPhone.setVisibility(View.GONE);
            mCall.setVisibility(View.GONE);
            

            if (order.getmWorkBean().getmWorkIcon().size()>0) {
                mIcon.setFocusable(false);
            }else{
                mIcon.setFocusable(true);
            }
            // Loads the worker's avatar into the circle view, with timg as the placeholder image.
            MapActivity.downLoadImage(mIcon, order.getmWorkBean().getmIcon(), R.drawable.timg);
            
            mMore.setVisibility(View.GONE);

            int cancelstate=order.getmCancelStateInt();
            
            // Resets the button's background, listener, colour and visibility on every bind.
            // Without this, a recycled row could keep the clickable after-sales button from an
            // earlier order. Only the after-sales-in-progress branch below turns it back on.
            cancleBtn.setBackgroundResource(0);
            cancleBtn.setOnClickListener(null);
            cancleBtn.setTextColor(mContext.getResources().getColorStateList(R.color.orangeText));
            cancleBtn.setVisibility(View.VISIBLE);
			// Subscribe type 0 is an immediate order, labelled as a reward order when mIsBuyOrder
			// is 1. Type 1 is a negotiated-time booking. Types above 1 show the booked time
			// without seconds.
			if (mOrder.getSubscribetype() == 0) {// 立即下单
				if (mOrder.getmIsBuyOrder() == 1) {// 悬赏
					mOrderSubscribe.setText("悬赏订单");
				} else {
					mOrderSubscribe.setText("实时订单");
				}
			} else if (mOrder.getSubscribetype() == 1) {// 协商订单
				mOrderSubscribe.setText("预约:协商时间");
			} else if (mOrder.getSubscribetype() > 1) {// 预约订单
				mOrderSubscribe.setText("预约:"+Utils.getDateNoSec(mOrder.getSubscribetime()));
			}
			
            // The cancel state picks the status text. For 0 (not cancelled), the checks run in
            // order: after-sales in progress, then after-sales finished, then commented, then not
            // yet rated. Only the first of these makes the button clickable. States 1 and 2 are
            // cancellation by the user and by the worker.
            switch (cancelstate) {
			case 0:
				if (mOrder.isDoingAftersales()) {
					mOrderState.setText("售后处理中");
					cancleBtn.setText("确认售后完成");
					cancleBtn.setTextColor(mContext.getResources()
							.getColorStateList(R.color.txt_black));
					cancleBtn.setBackgroundResource(R.drawable.selector_btn_order);
					cancleBtn.setOnClickListener(this);
				} else if (mOrder.isFinishAftersales()) {
					mOrderState.setText("售后处理完成");
					cancleBtn.setText("");
				} else if (mOrder.ismUserComment()) {
					mOrderState.setText("已评论");
					cancleBtn.setText("");
				} else {
					mOrderState.setText("尚未评价");
					cancleBtn.setText("");
					
				}
				
				// Fixed-price orders that are not reward orders get a prefix. Content containing
				// 【招工】 with a price of 200 shows "日工资200元"; other content shows "价钱200元". All
				// other orders show the bare price.
				if (order.getmIsFixedPrice() == 1) {// 一口价
					if (mOrder.getmIsBuyOrder() == 1) {
						mMoney.setText(order.getmOrderPrice() + "元      ");
					} else {
						if (order.getmOrderContent().contains("【招工】")) {
							mMoney.setText("日工资"+ order.getmOrderPrice() + "元      ");
						} else {
							mMoney.setText("价钱" + order.getmOrderPrice()+ "元      ");
						}
					}
				} else {
					mMoney.setText(order.getmOrderPrice() + "元      ");
				}
				break;
			case 1:
				mOrderState.setText("已取消");
				cancleBtn.setText("");
				mMoney.setText(order.getmOrderPrice() + "元      ");

				break;
			case 2:
				mOrderState.setText("师傅已取消");
				cancleBtn.setText("");
				mMoney.setText(order.getmOrderPrice() + "元      ");

				break;
			}

            // Fixed-price orders add the price detail on a second line under the order content.
            if (order.getmIsFixedPrice()==1) {
                mWorkItem.setText(mOrder.getmOrderContent() + "\n"
                        + mOrder.getmPriceDetail());
            }else{
                mWorkItem.setText(mOrder.getmOrderContent());
            }
            
            mAddress.setText(mOrder.getmOrderAddress());

            mTime.setText(mOrder.getmOrderDate());

        }
        
       
        /**
         * @Desctiption 提交用户已经结束售后状态
         */
        private void toSubmitAfterStateOk() {
            HttpResParams params = new HttpResParams();
            // Captures the order now, because the holder may be rebound to another row's order
            // before the server replies; the callback must update the order that was clicked.
            final OrderDataBean order = mOrder;
            // The user id and token come from shared preferences and are sent with the order id
            // and worker id.
            params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
            params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
            params.put("order_id", mOrder.getmOrderId());
            params.put("wuid", mOrder.getmWorkBean().getmWorkIDString());
            
            
            HttpUtil.getInstance().post(HttpUnited.getCheckOkAftersales(), params, new StringHttpResListener() {
                @Override
                public void onStart() {
                    ILog.d("onStart", "onStart");
                }

                @Override
                public void onFinish() {
                    ILog.d("onFinish", "onFinish");
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    Utils.showToast("网络异常，请稍后再试");
                    ILog.d("onFailure", content);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    ILog.d("onSuccess", content);
                    // Success means "ok" appears in the first 9 characters of the reply. Any other
                    // reply shows characters 6 to 30 of it as the error toast.
                    if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
                        // The order object is changed in place, and notifyDataSetChanged rebinds
                        // the rows so the new after-sales state is drawn.
                        order.setAftersalesstate(5);
                        FinishOrderAdapter.this.notifyDataSetChanged();
                        
                        // Tells the worker about the change, sending the user's last map position,
                        // the worker id and order id, and the new state as strings.
                        BaseActivity.mIService.notifyWorkerAftersales(MapActivity.mUserMoveLon, MapActivity.mUserMoveLat, ""+order.getmWorkBean().getmWorkID(), order.getmOrderId(), ""+order.getAftersalesstate());
                        Utils.showToast("提交成功");
                    }else{
                        Utils.showToast(Utils.getsafesubstr(content, 6, 30));
                    }
                    
                }
            });

        }

        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.item_all_order_more:
                if (mPopupWindow == null) {
                    mPopupWindow = new OrderMorePopWindow(mContext);
                }
                mPopupWindow.showPop(mMore, mOrder);
                break;
            case R.id.item_all_order_work_message:
                // The after-sales state is checked again on click, so a row that has since changed
                // state does not post again.
                if (mOrder.isDoingAftersales()) {//确认售后完成
                    //发接口
                    toSubmitAfterStateOk();
                }
                break;
            //师傅信息
            case R.id.item_all_order_icon://查看师傅信息
                // For reward orders, the worker page opens only when a worker id above 0 has been
                // set and isuserw is false. For other orders it always opens. Both paths pass flag
                // "1", the address and the serialized order.
                if (mOrder.getmIsBuyOrder() == 1) {
                    // 拿到抢单师傅
                    if (mOrder.getmWorkBean().getmWorkID() > 0 && !mOrder.getmWorkBean().isuserw) {
                        Intent intent = new Intent(mContext, WorkMessageActivity.class);
                        intent.putExtra("flag", "1");
                        intent.putExtra("adress", mOrder.getmOrderAddress());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("mOrder", mOrder );
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                } else {
                    ILog.e("是否点击头像", "点击");
                    // 拿到应单师傅
                    Intent intent = new Intent(mContext, WorkMessageActivity.class);
                    intent.putExtra("flag", "1");
                    intent.putExtra("adress", mOrder.getmOrderAddress());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mOrder", mOrder );
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
                break;
            }
        }
    }

}
