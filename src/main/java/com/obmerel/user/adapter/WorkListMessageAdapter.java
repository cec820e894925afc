/*
 * Binds worker records to rows showing avatar, name, company or level, rating, skills, order
 * count, badge and distance. The israwWorker flag on each WorkBean switches several of those
 * fields to a simpler form: company name instead of level, hidden rating and order count, and work
 * content instead of professions. The public rawworkpos field picks the one position whose tip
 * text is shown, and its starting value of -1 shows it nowhere. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.WorkListFragment;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CircleImageView;

import java.util.List;

public class WorkListMessageAdapter extends BaseAdapter {

	private Context context;
	private List<WorkBean> list;
	private LayoutInflater inflater;

	public int rawworkpos = -1;

	public WorkListMessageAdapter(Context context, List<WorkBean> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with the parent and false applies the parent's layout params to the row
			// without attaching it, since the ListView attaches rows itself.
			convertView = inflater.inflate(R.layout.item_work_list_message, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(list.get(position), position);
		return convertView;
	}

	private class ViewHolder {
		/** 距离 */
		private TextView distance;
		private CircleImageView icon;
		private ImageView renzhengicon;
		/** 这个是护工的名字 */
		private TextView name;
		/** 护工的等级设置为星级 */
		private RatingBar level;
		private TextView workClass;
		private TextView workitem;
		private TextView orderNum;
		private TextView mstart;
		private TextView tiptext;

		public ViewHolder(View view) {
			distance = (TextView) view.findViewById(R.id.item_work_list_message_order_distance);
			icon = (CircleImageView) view.findViewById(R.id.item_work_list_message_icon);
			renzhengicon = (ImageView) view.findViewById(R.id.wl_renzhengicon_img);
			name = (TextView) view.findViewById(R.id.item_work_list_message_name);
			level = (RatingBar) view.findViewById(R.id.item_work_list_message_ratingbar);
			workClass = (TextView) view.findViewById(R.id.item_work_list_message_level);
			workitem = (TextView) view.findViewById(R.id.item_work_list_message_project);
			orderNum = (TextView) view.findViewById(R.id.item_work_list_message_order_num);
			mstart = (TextView) view.findViewById(R.id.activity_work_list_message_star_txt);
			tiptext = (TextView) view.findViewById(R.id.item_work_list_tiptext);
			view.setTag(this);
		}

		public void setData(WorkBean bean,int ipos) {
			// Checked on every bind so a recycled row hides the tip again when it moves to another
			// position.
			if(ipos == rawworkpos){
				tiptext.setVisibility(View.VISIBLE);
			}else{
				tiptext.setVisibility(View.GONE);
			}
			icon.setTag(bean.getmWorkID());
			orderNum.getTag();
			
			if(bean.israwWorker()){
				mstart.setVisibility(View.INVISIBLE);
			}else{
				mstart.setVisibility(View.VISIBLE);
				mstart.setText(String.valueOf(bean.getmStart()));
			}
			mstart.setVisibility(View.GONE);
			
			if(bean.israwWorker()){
				workClass.setText(bean.getmCompName());
			}else{
				boolean iscom = false;
				// An empty maincom never matches, so a worker whose company name is empty gets no
				// company suffix.
				if(WorkListFragment.maincom.length()>0){
					iscom = bean.getmCompName().equals(WorkListFragment.maincom);
				}
				if(iscom){
					// A matching worker shows the level certification, a middle dot and the
					// shortened company name; others show the certification alone.
					workClass.setText(new StringBuilder(String.valueOf(bean.getmLevelCertification())).append("·").append(Utils.getshortCompanyStr(WorkListFragment.maincom)).toString());
				}else{
					workClass.setText(bean.getmLevelCertification());
				}
			}
			MapActivity.downLoadImage(icon, bean.getmIcon(), R.drawable.timg);
			name.setText(bean.getmName());
			// Any join money other than the exact string "0" shows the badge; sticker state 3
			// picks vvicon90, and any other state the usual badge image.
			if(!bean.getmJoinmoney().equals("0")){
				renzhengicon.setVisibility(View.VISIBLE);
			}else{
				renzhengicon.setVisibility(View.GONE);
			}
			if(bean.getmStickerState() == 3){
				renzhengicon.setImageResource(R.drawable.vvicon90);
			}else{
				renzhengicon.setImageResource(R.drawable.renzhengicon);
			}
			
			if(bean.israwWorker()){
				level.setVisibility(View.INVISIBLE);
			}else{
				level.setVisibility(View.VISIBLE);
				// The rating bar takes getmStart directly as its star count.
				level.setRating(bean.getmStart());
			}
			
			if(bean.israwWorker()){
				workitem.setText(bean.mWorkContent);
			}else{
				workitem.setText(bean.getmProfessions());
			}
			if(bean.israwWorker()){
				orderNum.setVisibility(View.GONE);
			}else{
				// A zero order count hides the field; a count such as 12 is shown as "12单".
				if(bean.getmOrderNum() == 0){
					orderNum.setVisibility(View.GONE);
				}else{
					orderNum.setVisibility(View.VISIBLE);
					String orderNumstr = bean.getmOrderNum()==0?"0单":String.format("%d单", bean.getmOrderNum());
					orderNum.setText(orderNumstr);
				}
			}
			
			//设置距离显示
			if(bean.getmLat()>0){
				// No positive latitude means no known location, so the distance shows as "--km".
				distance.setText(Utils.getNumStyle(bean.mdistance)+"km");
			}else{
				distance.setText("--km");
			}
		}

	}
}
