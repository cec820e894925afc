/*
 * Backs the list of matched workers on NotificationWorkerActivity and lets the user pick one of
 * them. getView inflates one of two row layouts, chosen by MapActivity.mbigsel, and a ViewHolder
 * fills the distance, price summary, badge and rating from each WorkBean. Tapping a row's select
 * button posts the choice through commitWorkerRecvOrder. An "error61" reply can open a
 * confirmation dialog whose ensure button resends with needdlg 0. A success reply stores the
 * worker on OrderActivity.mOrder and calls context.selectWorkerSuccess. The progress and
 * confirmation dialogs are adapter fields shared by every row, each created on first use.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.bean.PriceItem;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.HttpUtil;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.NotificationWorkerActivity;
import com.obmerel.user.mainview.OrderActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CircleImageView;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 匹配到的师傅列表
 */
public class NotificationWorkerAdapter extends BaseAdapter {
	private NotificationWorkerActivity context;
	private List<WorkBean> beans;
	private LayoutInflater inflater;
	/**
	 * Confirmation dialog created on the first error61 reply and reused after that; its click
	 * listener in mDialoglistner3 is rebuilt each time the dialog is shown.
	 */
	private CustomDialog mCustomDialog3;
	/**
	 * A single progress dialog for all rows, created lazily on the first submit.
	 */
	private CustomProgressDialog mDialog;
	private View.OnClickListener mDialoglistner3;
	
	public NotificationWorkerAdapter(NotificationWorkerActivity context,List<WorkBean> beans) {
		this.context=context;
		this.beans=beans;
		inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		if (beans==null) {
			return 0;
		}else{
			
			ILog.e("次数", beans.size()+"$$$$$$$$$$$$$");
			
			return beans.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			// The layout is chosen only when a new row is inflated; recycled rows keep the layout
			// they were created with, so a later change of mbigsel affects only newly inflated
			// rows.
			if(MapActivity.mbigsel==1)
			{
				convertView=inflater.inflate(R.layout.item_work_list_notification, parent, false);
			}
			else
			{
				convertView=inflater.inflate(R.layout.item_work_list_notification_old, parent, false);
			}
			holder=new ViewHolder(convertView);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Rebinds on every call because a recycled row still shows the previous worker's data.
		holder.setData(beans.get(position),position);
		return convertView;
	}

	private class ViewHolder implements View.OnClickListener{
		private CircleImageView icon;
		private RatingBar level;
		private TextView workClass;
		private TextView workitem;
		private TextView name;
		private TextView distancetxt;
		private TextView priceDetails;
		private ImageView renzhengicon;
		private Button btn;
		private TextView orderNum;
		/**
		 * mWorkerBean is the bean currently bound and is read by the select click; mDlgWorkerBean
		 * keeps the bean whose submit got error61, for the dialog buttons to use even after the
		 * row has been rebound.
		 */
		private WorkBean mWorkerBean=null;
		private WorkBean mDlgWorkerBean=null;
		public ViewHolder(View convertView) {
			icon=(CircleImageView) convertView.findViewById(R.id.item_work_list_notification_icon);
			distancetxt=(TextView) convertView.findViewById(R.id.item_work_list_distance);
			renzhengicon = (ImageView) convertView.findViewById(R.id.nl_renzhengicon_img);
			name=(TextView) convertView.findViewById(R.id.item_work_list_notification_name);
			level=(RatingBar) convertView.findViewById(R.id.item_work_list_notification_ratingbar);
			workClass=(TextView) convertView.findViewById(R.id.item_work_list_notification_level);
			workitem=(TextView) convertView.findViewById(R.id.item_work_list_notification_project);
			orderNum = (TextView) convertView.findViewById(R.id.item_work_list_notification_order_num);
			btn=(Button) convertView.findViewById(R.id.notification_select_btn);
			priceDetails = (TextView) convertView.findViewById(R.id.item_work_list_notification_price_details);
			priceDetails.setOnClickListener(this);
			btn.setOnClickListener(this);
			
			// Tags the row with this holder; getView later sets the same tag again.
			convertView.setTag(this);
		}
		
		public void setData(WorkBean bean,int position) {
			mWorkerBean=bean;
			icon.setTag(bean.getmWorkID());
			// Buy orders (getmIsBuyOrder() == 1) measure distance to the P_ coordinates, other
			// orders to mLon/mLat. A coordinate of 1 or less counts as unknown, so a worker at lon
			// 0, lat 0 shows "--km".
			if(NotificationWorkerActivity.mOrder.getmIsBuyOrder()==1)
			{
				if(mWorkerBean.getP_mLon()> 1 && mWorkerBean.getP_mLat()> 1)
					distancetxt.setText(Utils.computeDistance(NotificationWorkerActivity.mOrder.getmOrderLon(),NotificationWorkerActivity.mOrder.getmOrderLat(), mWorkerBean.getP_mLon(), mWorkerBean.getP_mLat()));
				else
					distancetxt.setText("--km"); 
			}
			else
			{
				if(mWorkerBean.getmLon()> 1 && mWorkerBean.getmLat()> 1)
					distancetxt.setText(Utils.computeDistance(NotificationWorkerActivity.mOrder.getmOrderLon(),
					NotificationWorkerActivity.mOrder.getmOrderLat(), mWorkerBean.getmLon(), mWorkerBean.getmLat()));
				else
					distancetxt.setText("--km");
			}
			
			ILog.e("师傅名字", bean.getmName()+position+"");
			// Flattens every price item of every group into one line of name+price+"元/"+units
			// followed by a space; for example an item "A" at 50 per "次" adds "A50元/次 ".
			StringBuffer buf=new StringBuffer();
			for (int i = 0; i < bean.getmPriceData().getmPriceItemListList().size(); i++) {
				for (int j = 0; j < bean.getmPriceData().getmPriceItemListList().get(i).size(); j++) {
					buf.append(bean.getmPriceData().getmPriceItemListList().get(i).get(j).getmWorkItemName()+bean.getmPriceData().getmPriceItemListList().get(i).get(j).getmPric()+"元/"+bean.getmPriceData().getmPriceItemListList().get(i).get(j).getmWorkUnits()+" ");
				}
			}
			// The badge is visible unless the join money string is exactly "0". Sticker state 3
			// selects the vvicon90 image; any other state selects renzhengicon.
			if(!bean.getmJoinmoney().equals("0"))
				renzhengicon.setVisibility(View.VISIBLE);
			else
				renzhengicon.setVisibility(View.GONE);		
			if(bean.getmStickerState()==3)
				renzhengicon.setImageResource(R.drawable.vvicon90);
			else
				renzhengicon.setImageResource(R.drawable.renzhengicon);
			// A non-empty work icon list marks a professional worker. An empty list marks an
			// ordinary user who takes jobs from the user app. commitWorkerRecvOrder uses the same
			// test to choose between wuid and p_uuid.
			if(bean.getmWorkIcon().size()>0)
			{
				name.setText(bean.getmName());
				workClass.setText("");
				workitem.setText(bean.getmProfessions());
				priceDetails.setText(buf);
				ILog.e("详情 --------", buf.toString());
			}
			else
			{
				name.setText(bean.getmName()+"•用户");
				if(!Utils.isEmpty(bean.getmFriend()) )
				{
					// The friend field is parsed as an integer; the value 1 adds the "may be a
					// friend" text.
					if(Integer.valueOf(bean.getmFriend())==1)
						workClass.setText("普通用户 已实名认证  可能是朋友");
					else
						workClass.setText("普通用户 已实名认证");
				}
					
				priceDetails.setText("在用户端接单帮忙");
			}
			
			workitem.setText(bean.getmProfessions());
			// The image, rating, order count and button tag are set only when the worker has a
			// name.
			if(!Utils.isEmpty(bean.getmName()) )
			{
				MapActivity.downLoadImage(icon, bean.getmIcon(),R.drawable.timg);
				level.setRating(bean.getmStart());
				// When the count is 0, the view is hidden; otherwise it is shown again for rows
				// that reuse it.
				if (bean.getmOrderNum() == 0) {
					orderNum.setVisibility(View.GONE);
				} else {
					orderNum.setVisibility(View.VISIBLE);
					orderNum.setText(bean.getmOrderNum() == 0 ? "0单" : String.format("%d单", bean.getmOrderNum()));
				}
				btn.setTag(position);
				btn.setOnClickListener(this);
			}
		}
		
		
		@Override
		public void onClick(View v) {
			// Only the select button's id is handled; a click on the price details view falls to
			// the default branch.
			switch (v.getId()) {

			case R.id.notification_select_btn: {
				// 选择师傅
				if(mWorkerBean!=null)
				{
					// An empty name means the worker's details have not loaded yet, so a toast is
					// shown instead of submitting.
					if(mWorkerBean.getmName().length()>0)
						commitWorkerRecvOrder(mWorkerBean,1);
					else
						Utils.showToast("正在获取师傅信息");
				}
					
			}

			default:
				break;
			}
		}
		
		/**
		 * needdlg is 1 for a first attempt from the row button and 0 for a resubmit from the
		 * confirmation dialog. Nothing happens, and no progress dialog is shown, when
		 * context.checkCommSrv() is false.
		 */
		public void commitWorkerRecvOrder(final WorkBean wbean,final int needdlg) {
			if (!context.checkCommSrv())
				return;

			if (mDialog == null) {
				mDialog = new CustomProgressDialog(context);
			}
			mDialog.show("正在提交");
			HttpResParams params = new HttpResParams();
			// The order id comes from OrderActivity.mOrder, while the distance display above reads
			// NotificationWorkerActivity.mOrder.
			params.put("order_id", OrderActivity.mOrder.getmOrderId());			
			params.put("uuid",Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token",Utils.getShareString(FinalNameString.USER_TOKEN_KEY));	
			params.put("wuidtoken", wbean.getmWuidToken());
			params.put("candlg", "1");
			params.put("needdlg", needdlg+"");
			params.put("wname", wbean.getmName());
			// A professional sends its id as wuid with p_uuid "0"; an ordinary user sends wuid "0"
			// with its id as p_uuid.
			if(wbean.getmWorkIcon().size()>0)
			{
				params.put("wuid", wbean.getmWorkIDString());
				params.put("p_uuid", "0");
			}
			else
			{
				params.put("wuid", "0");	
				params.put("p_uuid", wbean.getmWorkIDString());	
			}
			
			HttpUtil.getInstance().post(HttpUnited.SelectOrderWoker(),
					params, new StringHttpResListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {
							mDialog.dismiss();
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							mDialog.dismiss();
							Utils.showToast("网络异常，请稍后再试");
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							mDialog.dismiss();
							ILog.d("res", content);
							// The reply is classified by its first 9 characters. If they contain
							// "error", characters 7 to 30 are the message. "error61" together with
							// needdlg 1 opens the confirmation dialog; every other error is shown
							// as a long toast.
							if(Utils.getsafesubstr(content, 0, 9).contains("error"))
							{
								if(Utils.getsafesubstr(content, 0, 9).contains("error61"))
								{
									if(needdlg==1)
									{
										mDlgWorkerBean=wbean;
										ShowQuerenDlg(Utils.getsafesubstr(content, 7, 30));
									}
									else
										Utils.showLongToast(Utils.getsafesubstr(content, 7, 30));
								}
								else
									Utils.showLongToast(Utils.getsafesubstr(content, 7, 30));
							}
							else
							{
								try {
									// Any other reply is parsed as JSON and merged into the chosen
									// bean, which becomes the order's worker. A parse failure
									// shows a toast and returns before the order state changes.
									JSONObject jojb = new JSONObject(content);
									if (jojb == null) {
										Utils.showToast("数据库返回错误:"+Utils.getsafesubstr(content, 0, 9));
										return;
									}		
									OrderActivity.mOrder.setmWorkBean(wbean);
									OrderActivity.mOrder.getmWorkBean().jsonToObject(jojb);
								} catch (Exception e) {
									Utils.showToast("数据库返回错误:"+Utils.getsafesubstr(content, 0, 9));
									return;
								}
								Utils.showToast("提交订单成功");
								// After a successful pick, the local order is cleared and the
								// order state is set to 1. The service is then told the user's
								// current map position and the chosen worker's id.
								MapActivity.clearLocalOrder();
								OrderActivity.mOrder.setmOrderStateInt(1);
								MapActivity.mIService.SelectOrderWorker(MapActivity.mUserMoveLon,MapActivity.mUserMoveLat,
										OrderActivity.mOrder,wbean.getmWorkID());
								// With NotificationFlag 1, OrderActivity is also opened after
								// selectWorkerSuccess.
								if(NotificationWorkerActivity.NotificationFlag == 1){
									context.selectWorkerSuccess();
									Intent notifica = new Intent(context,OrderActivity.class);
									context.startActivity(notifica);
								}else{
									context.selectWorkerSuccess();
								}
							}
						}
					});

		}
		
		/**
		 * Shows restip in a choice dialog. Cancel only dismisses it. Ensure resubmits with needdlg
		 * 0, so a second error61 reply becomes a toast instead of reopening the dialog. btn1 calls
		 * the worker's phone.
		 */
		private void ShowQuerenDlg(String restip) {
			
			if (mCustomDialog3 == null) {
				mCustomDialog3 = new CustomDialog(context);
			}
			
			mDialoglistner3 = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.custom_dialog_cancel: {
						mCustomDialog3.mBuilder.dismiss();
						break;
					}
					case R.id.custom_dialog_ensure: {
						mCustomDialog3.mBuilder.dismiss();
						commitWorkerRecvOrder(mDlgWorkerBean,0);
						break;
					}
					
					case R.id.custom_dialog_btn1: {
						// With an empty phone number, btn1 does nothing.
						if(mDlgWorkerBean.getmPhoneNum().length()>0)
						{
							context.checkNeedPermission(103,true);
							// The call starts only when checkNeedPermission(103, false) returns
							// true.
							if(context.checkNeedPermission(103,false))
							{
								Utils.showLongToast("号码："+mDlgWorkerBean.getmPhoneNum());
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ mDlgWorkerBean.getmPhoneNum()));
								context.startActivity(intent);
							}
						}
						break;
					}
					default:
						break;
					}
				}
			};
			mCustomDialog3.setContentXuanze(restip , mDialoglistner3);
			
		}
	}

}
