/*
 * Lists the PriceItem entries of a LinkedList, one recycled row per item, showing the item's name
 * with its unit price and unit, the quantity, and a total of unit price times quantity. The
 * ViewHolder reads the adapter's list directly by position each time a row is bound.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.bean.PriceItem;

import java.util.LinkedList;

/**
 * 价格详情
 */
public class PriceDetailAdapter extends BaseAdapter{

	private LinkedList<PriceItem> mPriceDetailList;
	private Context context;

	public PriceDetailAdapter(Context context,
			LinkedList<PriceItem> mList) {
		this.context=context;
		this.mPriceDetailList=mList;
	}
	@Override
	public int getCount() {
		return mPriceDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPriceDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.pricedetail_item, null);
			// The holder sets itself as the view's tag, which the else branch reads back when the
			// row is reused.
			viewHolder=new ViewHolder(convertView);

		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.setData(position);
		return convertView;
	}
	class ViewHolder{
		private TextView	mContent;
		private TextView	mNum;
		private TextView	mPrice;
		private ImageView	mIcon;
		public ViewHolder(View v){
			mContent=(TextView)v.findViewById(R.id.service_cotent);
			mNum=(TextView)v.findViewById(R.id.service_num);
			mPrice=(TextView)v.findViewById(R.id.service_price);
			mIcon=(ImageView)v.findViewById(R.id.service_icon);
			v.setTag(this);
		}
		public void setData(int position){
			// Formats as name(price元/units); for example, item "A" priced 30 per "次" reads
			// "A(30元/次)" when the price prints as 30.
			mContent.setText(mPriceDetailList.get(position).getmWorkItemName()+"("+mPriceDetailList.get(position).getmPric()+"元/"+mPriceDetailList.get(position).getmWorkUnits()+")");
			mNum.setText(mPriceDetailList.get(position).getmNum());
			// The quantity is converted with Double.valueOf before multiplying, so the total is a
			// double; price 30 with quantity 2 shows "共60.0元".
			mPrice.setText("共"+mPriceDetailList.get(position).getmPric()*Double.valueOf(mPriceDetailList.get(position).getmNum())+"元");
		}
	}
}
