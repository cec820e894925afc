/*
 * Feeds a list of orders to rows that show the customer's avatar, content, price, distance and an
 * action button whose text and clickability come from a state code in each order. The constructor
 * loads the phone contacts into phonelist and builds a permission dialog when none are found.
 * compareconcatorder uses those contacts to mark orders from known people, derives each order's
 * state from its applicant and worker ids and the locally stored order ids, and sorts the list in
 * place, so it has to run before rows are drawn for the button states to apply. Whole-row clicks
 * are disabled; only the help button and the call icon react.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.balance.bike.AntecedentMoneyActivity;
import com.obmerel.user.balance.bike.AuthenticationActivity;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.bean.PhoneInfo;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.HttpUtil;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CircleImageView;
import com.obmerel.user.view.uilts.CustomDialog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * TaskFragment_listview的adapter
 */
public class TaskAdapter extends BaseAdapter{
	
	/**
	 * Kept as BaseActivity since rows call its openWebUrl and checkNeedPermission; it also starts
	 * the activities from zhimaAuthentication and the call intent.
	 */
	private BaseActivity context;
	private List<OrderDataBean> mOrders;
	private LayoutInflater mInflater;
	private List<PhoneInfo> phonelist;
	
	public TaskAdapter(BaseActivity context,List<OrderDataBean> mOrders){
		this.context = context;
		this.mOrders = mOrders;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(phonelist != null){
		    if(phonelist.size() == 0){
			    phonelist = Utils.getAllPhoneContacts(context);
		    }else{
			    Utils.showToast("通讯录只加载一次");
		    }
		}else{
			phonelist = Utils.getAllPhoneContacts(context);
		}
		
		// An empty contact list, as when contact access is not granted, leads to a dialog
		// explaining the permission; its button only dismisses it.
		if(phonelist.size() == 0){
			mCustomDialog = new CustomDialog(context);
			mCustomDialog.setContentContactPermissions("您尚未打开通讯录权限\n打开后可查看朋友的订单\n（仅用于本地比较，不会上传）", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCustomDialog.mBuilder.dismiss();
				}
			});
		}
	}
	
	@Override
	public int getCount() {
		return mOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	//dialog
	private CustomDialog mCustomDialog;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = (View) mInflater.inflate(R.layout.task_fragment_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setDate(mOrders.get(position), position);
		return convertView; 
	}

	public void compareconcatorder() {
		for (int i = 0; i < mOrders.size(); i++) {
			for (int j = 0; j < phonelist.size(); j++) {
				// Every contact whose number equals the order's u_number marks the order as a
				// friend and replaces its nickname with the contact's name, so with several
				// matching contacts the last one's name stays.
				if ((phonelist.get(j)).getNumber() == (mOrders.get(i)).getU_number()) {
					mOrders.get(i).setIsmayfriend(1);
					mOrders.get(i).setU_nickname((phonelist.get(j)).getName());
				}
			}
		}
		for (int i = 0; i < mOrders.size(); i++) {
			// Each branch parses p_uuid and the stored user id as doubles, so a non-numeric value
			// throws NumberFormatException and stops the loop partway.
			if (Double.parseDouble(mOrders.get(i).getP_uuid()) > 0 // 订单已申请
					&& Utils.getShareString("user_order_id").contains(mOrders.get(i).getmOrderId()) //订单在助手申请中
					&& Double.parseDouble(mOrders.get(i).getP_uuid()) == Double.parseDouble(Utils.getShareString(FinalNameString.USER_ID_KEY))// 订单申请与助手相同
					) {
				mOrders.get(i).setmStateN(-3.0); // 自己已接单
			} else if (Double.parseDouble(mOrders.get(i).getP_uuid()) > 0 // 订单已申请
					&& Utils.getShareString("user_order_id").contains(mOrders.get(i).getmOrderId()) //订单在助手申请中
					&& Double.parseDouble(mOrders.get(i).getP_uuid()) != Double.parseDouble(Utils.getShareString(FinalNameString.USER_ID_KEY)) // 订单申请与助手不同
					|| Utils.getShareString("user_order_id").contains(mOrders.get(i).getmOrderId()) //订单在助手申请中
					&& Double.valueOf(mOrders.get(i).getWuid()) > 0// 已经接单
					) {
				// Because && binds tighter than ||, the condition above reads as (applied, stored
				// locally, applicant is not this user) or (stored locally and wuid above 0). For
				// example, a stored order with p_uuid 0 and wuid 5 lands here as -1, while the
				// same order with wuid 0 falls through to -2.
				mOrders.get(i).setmStateN(-1.0); //别人在申请中
			} else if (Utils.getShareString("user_order_id").contains(mOrders.get(i).getmOrderId())) {
				mOrders.get(i).setmStateN(-2.0); //自己申请中
			} else if (Double.parseDouble(mOrders.get(i).getP_uuid()) > 0 // 订单已申请
					|| Double.valueOf(mOrders.get(i).getWuid()) > 0// 已经接单
					) {
				// Orders not stored locally but with an applicant or a worker show as taken; only
				// orders with neither get 0.
				mOrders.get(i).setmStateN(1.0); //订单已经被其他人申请了，不可接单显示其他人在申请中
			} else {
				mOrders.get(i).setmStateN(0.0); // 正常情况
			}
		}

		// 对结果进行排序
		class Sortorder implements Comparator {
			/**
			 * Orders by mStateN ascending, so -3 (accepted by this user) comes first and 1 (taken)
			 * last; within one state, friends (higher ismayfriend) come first, then smaller
			 * mdistance. For example, two state 0 orders, a friend at 3 km and a stranger at 1 km,
			 * put the friend first.
			 */
			public int compare(Object p1, Object p2) {
				int t = 1;
				OrderDataBean s1 = (OrderDataBean) p1;
				OrderDataBean s2 = (OrderDataBean) p2;
				if (!(s1.getmStateN() > s2.getmStateN())) {
					if (s1.getmStateN() == s2.getmStateN()) {
						if (s1.getIsmayfriend() > s2.getIsmayfriend()) {
							t = -1;
						} else if (s1.getIsmayfriend() == s2.getIsmayfriend()) {
							// When s1 is farther away, t keeps its starting value 1 and s2 goes
							// first.
							if (!(s1.mdistance > s2.mdistance)) {
								if (s1.mdistance == s2.mdistance) {
									t = 0;
								} else {
									t = -1;
								}
							}
						} else {
							t = 1;
						}
					} else {
						t = -1;
					}
				} else {
					t = 1;
				}

				return t;
			}
		}
		// Sorts in place the same list that getView and getItem read from.
		Collections.sort(mOrders, new Sortorder());
	}

	public void zhimaAuthentication() {
		// Integer.valueOf throws on a stored value that is not an integer. Pay type 0 opens
		// AntecedentMoneyActivity; any other type opens AuthenticationActivity only while
		// IS_AUTHENTICATION is not 1, and otherwise nothing starts. Both intents carry task set to
		// "1".
		if (Integer.valueOf(Utils.getShareString(FinalNameString.TO_HELP_PAY_TYPE)) == 0) {
			Intent intent = new Intent(context, AntecedentMoneyActivity.class);
			intent.putExtra("task", "1");
			context.startActivity(intent);
		} else {
			if (Integer.valueOf(Utils.getShareString(FinalNameString.IS_AUTHENTICATION)) != 1) {
				Intent intent = new Intent(context, AuthenticationActivity.class);
				intent.putExtra("task", "1");
				context.startActivity(intent);
			}
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position keeps whole rows from being selected or clicked; the
		// help button and call icon still get clicks through the listeners set in ViewHolder.
		return false;
	}

	private class ViewHolder implements View.OnClickListener {
		private CircleImageView mIcon;
		private TextView IsFriend;
		private TextView mTaskName;
		private TextView mContentDetails;
		private TextView mContent;
		private TextView mTaskDistance;
		private TextView mMoney;
		private TextView mHelp;
		private ImageView mCall;
		/**
		 * Updated on every bind so the call handler reads the number of the order the recycled row
		 * currently shows.
		 */
		private int position;

		public ViewHolder(View convertView) {
			mIcon = (CircleImageView) convertView.findViewById(R.id.task_icon);
			IsFriend = (TextView) convertView.findViewById(R.id.task_is_friend);// 关系
			mTaskName = (TextView) convertView.findViewById(R.id.task_friend_name);//朋友名字
			mContentDetails = (TextView) convertView.findViewById(R.id.task_content_details);// 金额的内容
			mContent = (TextView) convertView.findViewById(R.id.task_content);//报修的问题的地址等
			mTaskDistance = (TextView) convertView.findViewById(R.id.task_distance);//距离文本
			mMoney = (TextView) convertView.findViewById(R.id.task_money);// 价钱
			mHelp = (TextView) convertView.findViewById(R.id.task_help);
			mHelp.setOnClickListener(this);
			mCall = (ImageView) convertView.findViewById(R.id.task_is_friend_call);// 打电话
			mCall.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.task_help:
				// The invite page address is the worker invite base followed by tuiid from the
				// stored invite key and phonen from the device phone number.
				context.openWebUrl(HttpUnited.getWorkerInvitKey()+"tuiid="+ Utils.getShareString(FinalNameString.INVIT_KEY)+"&phonen="+Utils.getPhoneNumber());
				break;
			case R.id.task_is_friend_call:
				/**
				 * 获取拨打电话的权限
				 */
				context.checkNeedPermission(103, true);
				// checkNeedPermission is called first with true and then with false; the call
				// intent starts only when the second call returns true.
				if(context.checkNeedPermission(103, false)){
				// The string action is ACTION_CALL, which places the call directly rather than
				// opening the dialer.
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mOrders.get(position).getU_number()));
				ILog.e("电话号码", mOrders.get(position).getU_number()+"");
				context.startActivity(intent);
				}
				break;
			}
		}

		public void setDate(OrderDataBean order, int position) {
			this.position = position;
			//设置初始状态
			mHelp.setText("去接单>");
			// Every bind first restores the default button and hides the call icon, because a
			// recycled row may still show a previous order's state.
			mHelp.setClickable(true);
			mHelp.setTextColor(Color.parseColor("#24b6ee"));
			mCall.setVisibility(View.GONE);
			
			// 加载图片
			MapActivity.downLoadImage(mIcon, order.getU_head(), R.drawable.timg);
			//设置内容
			mContent.setText(order.getmOrderContent());
			mTaskName.setText(order.getU_nickname());
			//设置金额
			if (order.getmOrderStateInt() == 8) {
				// Order state 8 labels the amount as a price; any other state labels it as already
				// paid.
				mMoney.setText("价钱" + String.format("%s元", order.getmOrderPriceString()));
			} else {
				mMoney.setText("已付" + String.format("%s元", order.getmOrderPriceString()));
			}
			mContentDetails.setText(order.getmPriceDetail().toString().trim());
			
			//设置好友关系
			if(order.getIsmayfriend() != 0){
				IsFriend.setText("");
			}else{
				IsFriend.setText("");
			}
			
			//设置距离
			if (order.getmOrderLat() > 0) {
				// A latitude of 0 or below is treated as no location, so the distance shows as
				// "--km".
				mTaskDistance.setText(Utils.getNumStyle(order.mdistance) + "km");
			} else {
				mTaskDistance.setText("--km");
			}
			
			// 如果该订单已经被申请或者接受，则就将按钮设置为无效并改变按钮文字描述
			if (order.getmStateN() == -2) { //自己申请中
				// State -2 marks this user's own pending application, so the button reads applied
				// and stops taking clicks.
				mHelp.setText("已申请");
				mHelp.setClickable(false);
			}
			// States -1 and 1 both show taken in grey; -3 below shows accepted in orange and
			// reveals the call icon; state 0 keeps the defaults set above.
			if (order.getmStateN() == -1 || order.getmStateN() == 1) {//别人在申请中
				mHelp.setText("已被抢");
				mHelp.setClickable(false);
				mHelp.setTextColor(Color.parseColor("#999999"));
			}
			if (order.getmStateN() == -3) { 
				mHelp.setTextColor(Color.parseColor("#ff7f2a"));
			    mHelp.setText("已接单");
			    mHelp.setClickable(false);
			    mCall.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 用户申请
		 */
		public void userReceiveOrder(final int position) {
			// Sends this user's id and token, the order id, the friend flag and the current map
			// location to the pick-order endpoint.
			HttpResParams params = new HttpResParams();
			params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			params.put("order_id", mOrders.get(position).getmOrderId());
			//是否是好友
			params.put("ismayfriend", mOrders.get(position).ismayfriend+"");
			params.put("p_lon", MapActivity.userLocationLon+"");
			params.put("p_lat", MapActivity.userLocationLat+"");
			HttpUtil.getInstance().post(HttpUnited.getPickBuyOrder(), params, new StringHttpResListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
				}
				@Override
				public void onFailure(int statusCode, String content,Throwable error) {
					Utils.showToast("网络异常，请稍后再试");
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					if(!Utils.isEmpty(content)){
						// A reply counts as success when its first nine characters contain "ok";
						// otherwise the text from index 7 onward is shown as a long toast.
						if(Utils.getsafesubstr(content, 0, 9).contains("ok")){
							//设置申请按钮样式
							mHelp.setText("已申请");
							// Storing -2 in the order keeps the row showing applied when it is
							// bound again, since setDate rebuilds the button from mStateN.
							mOrders.get(position).setmStateN(-2.0);
							mHelp.setClickable(false);
							
							// Reuses the adapter's mCustomDialog field; the ensure button
							// dismisses it and other views inside the dialog ignore clicks.
							mCustomDialog = new CustomDialog(context);
							mCustomDialog.setContentPickOrder("申请成功，需要等待对方确认", new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.custom_dialog_ensure:
										mCustomDialog.mBuilder.dismiss();
										break;

									default:
										break;
									}
								}
							});							
						}else{
							Utils.showLongToast(Utils.getsafesubstr(content, 7, content.length()));
						}
					}
				}
			});
		}
	}
}
