/*
 * Shows a list of service items, with each label's text chosen from a static flag in
 * ChooseSeverActivity and the text of a given EditText. getView builds the label, and
 * ViewHolder.setData then overrides its colour and, for the first row, its text. The list is held
 * by reference: toClear empties the caller's list itself, while setList swaps in a new one, and
 * the caller must ask for a refresh afterwards.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.bean.ItemAndNum;
import com.obmerel.user.mainview.ChooseSeverActivity;
import com.obmerel.user.util.ILog;

import java.util.List;

/**
 * 需求后，显示分类服务的适配器
 * 
 * 
 */
public class NewSeverAdapter extends BaseAdapter {
	private List<ItemAndNum> mList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Read on every getView, so each redraw reflects the text at that moment.
	 */
	private EditText editText ;
	public NewSeverAdapter(Context context,List<ItemAndNum> list, EditText etNeeds) {
		this.mContext = context;
		this.mList=list;
		editText = etNeeds;
		
		mLayoutInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.item_new_sever, parent, false);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// In grid mode the plain item text is shown; otherwise the item gets the EditText contents
		// in brackets, unless the two are equal. For item "A" and input "B" the label reads
		// "A(B)".
		if (ChooseSeverActivity.ischeckGrid){
			viewHolder.textView.setText(mList.get(position).getItem());		
			ILog.e("服务内容", mList.get(position).getItem());
		}else{
			if(editText.getText().toString().equals(mList.get(position).getItem())){
				viewHolder.textView.setText(mList.get(position).getItem());
			}else viewHolder.textView.setText(mList.get(position).getItem()+"("+editText.getText().toString()+")");
		}
	    // This default colour is overridden straight away in setData for items marked iscase.
	    viewHolder.textView.setTextColor(Color.parseColor("#666666"));
	    viewHolder.setData(position);
		return convertView;
	}
	
	private class ViewHolder{
		public TextView textView;
		public ViewHolder(View view) {
			textView = (TextView) view.findViewById(R.id.item_new_sever_txt);
			view.setTag(this);
		}
		
		public void setData(int position){
			// iscase picks the highlight colour; other rows are reset to grey, so recycled rows
			// keep no old highlight.
			if (mList.get(position).iscase) {
				textView.setTextColor(Color.parseColor("#4F94CD"));
			} else {
				textView.setTextColor(Color.parseColor("#666666"));
			}
			// The first row always shows the bare item text, replacing any bracketed suffix set in
			// getView.
			if(position==0){
				textView.setText(mList.get(position).getItem());
			}
		}
	}
	
	/**
	 * Empties the list that was passed in, which the caller may also hold; no refresh is triggered
	 * here.
	 */
	public void toClear(){
		mList.clear();
	}
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
	 * show the new items.
	 */
	public void setList(List<ItemAndNum> list){
		mList=list;
	}

}
