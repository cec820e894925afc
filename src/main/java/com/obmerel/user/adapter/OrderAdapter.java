/*
 * Shows at most five orders in recycled rows. Each row shows the order's content, address and
 * date, and, depending on the order state and whether a worker is attached, the worker's icon,
 * price, name and phone tail. The "more" link opens a dropdown popup held in one adapter field
 * shared by every row. The call icon's listener places a call only after a permission check.
 */
package com.obmerel.user.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CircleImageView;

import java.util.List;

/**
 * 订单显示
 */
public class OrderAdapter extends BaseAdapter {
	/**
	 * The most recently opened "more" popup, shared by every row.
	 */
	private PopupWindow mPopupWindow;
	private LayoutInflater mInflater;
	private BaseActivity mContext;

	private List<OrderDataBean> mOrders;

	public OrderAdapter(BaseActivity context, List<OrderDataBean> orders) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mOrders = orders;
	}

	@Override
	public int getCount() {
		// Caps the list at five rows; with 8 orders only positions 0 to 4 are requested, and an
		// empty list gives 0.
		return mOrders.size() <=5 ?  mOrders.size() : 5;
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_all_order, null);
			// The holder tags the view with itself in its constructor, so getTag returns it when
			// the row is reused.
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setDate(mOrders.get(position), position);
		return convertView;
	}

	private class ViewHolder implements View.OnClickListener {
		private CircleImageView mIcon; // 师傅头像
		private TextView mName; // 师傅姓名
		private TextView mPhone; // 师傅电话
		private TextView mWorkItem; // 工作项目
		private TextView mMoney; // 价格
		private TextView mAddress; // 订单地址
		private TextView mTime; // 用户要求的工作时间
		private TextView mMore; // 更多

		private ImageView mCall;
		private Button mButton;

		public ViewHolder(View view) {
			mIcon = (CircleImageView) view.findViewById(R.id.item_all_order_icon);
			mMore = (TextView) view.findViewById(R.id.item_all_order_more);
			mName = (TextView) view.findViewById(R.id.item_all_order_work_name);
			mPhone = (TextView) view.findViewById(R.id.item_all_order_work_phone);
			mWorkItem = (TextView) view.findViewById(R.id.item_all_order_work_item);
			mMoney = (TextView) view.findViewById(R.id.item_all_order_work_money);
			mAddress = (TextView) view.findViewById(R.id.item_all_order_work_address);
			mTime = (TextView) view.findViewById(R.id.item_all_order_work_time);
			mCall = (ImageView) view.findViewById(R.id.item_all_order_work_call);
			mButton = (Button) view.findViewById(R.id.item_all_order_work_btn);
			mButton.setOnClickListener(this);
			view.setTag(this);
		}

		/**
		 * Listeners are replaced on every bind because a recycled row may now show a different
		 * order.
		 */
		public void setDate(final OrderDataBean order, int position) {
			mMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.pop_more, null);
					// A new popup is built on every tap; the previous one stored in mPopupWindow is dismissed.
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					mPopupWindow.showAsDropDown(v);
				}
			});

			mWorkItem.setText(order.getmOrderContent());
			mAddress.setText(order.getmOrderAddress());
			mTime.setText(order.getmOrderDate());

			int state = order.getmOrderStateInt();
			// States -1 and 0 hide the icon but keep its space. States 1 to 5 show it. Any other
			// state, such as 6, leaves whatever visibility the recycled row had.
			switch (state) {
			case -1:
			case 0:
				mIcon.setVisibility(View.INVISIBLE);
				break;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				mIcon.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

			// The price appears only from state 2 upward; for example, state 2 with price "80"
			// shows "80元", and state 1 shows nothing.
			if (state >= 2) {
				mMoney.setText(String.format("%s元", order.getmOrderPrice()));
			} else {
				mMoney.setText("");
			}
			
			mAddress.setText(order.getmOrderAddress());
			mTime.setText(order.getmOrderDate());

			// Visibility is reset first because a recycled row may have hidden these views for a
			// state 6 order.
			mButton.setVisibility(View.VISIBLE);
			mPhone.setVisibility(View.VISIBLE);
			// State 6 hides the button and phone but leaves the name and icon as they were.
			if (state == 6) {
				mButton.setVisibility(View.INVISIBLE);
				mPhone.setVisibility(View.INVISIBLE);
			} else if (order.getmWorkBean() != null) {
				mName.setText(order.getmWorkBean().getmName());
				mPhone.setText("尾号:" + order.getmWorkBean().getmPhoneNumTail());
				// The call listener reads the worker's full phone number, while the row shows only
				// its tail.
				mCall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mContext.checkNeedPermission(103, true);
						if (mContext.checkNeedPermission(103, false)) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ order.getmWorkBean().getmPhoneNum()));
							mContext.startActivity(intent);
						}
					}
				});
				mCall.setVisibility(View.INVISIBLE);
				mIcon.setTag(order.getmWorkBean().getmWorkID());
				// The tag holds the worker id, and the image loader is given the worker id string.
				Utils.mImageLoader.display(mIcon, null, order.getmWorkBean().getmWorkIDString());
			} else {
				// Without a worker, the text, listener, tag and image are all cleared so the
				// recycled row shows no stale worker.
				mName.setText("");
				mPhone.setText("");
				mCall.setOnClickListener(null);
				mIcon.setTag(null);
				mIcon.setImageDrawable(null);
			}
		}

		/**
		 * The button's clicks are routed here, and this method does nothing with them.
		 */
		@Override
		public void onClick(View v) {
		}
	}
}
