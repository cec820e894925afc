/*
 * Fills a grid of service categories in which the cell count comes from mIcons, while the type and
 * sub-type texts come from the two arrays at the same index, so both arrays need at least
 * mIcons.size() entries. getView inflates item_sever_class only when no recycled cell is offered,
 * and its ViewHolder, stored as the tag, keeps the three views for reuse. Every field is set on
 * each call, so a recycled cell keeps none of its old content.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;

import java.util.List;

/**
 * 服务分类的Adapter: one cell per icon, showing the icon with the category and its sub-types
 * taken from the two arrays at the same index.
 */
public class SeverClassAdapter extends BaseAdapter {
	private Context mContext;
	private List<Drawable> mIcons;
	private String[] mTypes;
	private String[] mChildTypes;

	public SeverClassAdapter(Context context, List<Drawable> icons, String[] types, String[] childTypes) {
		mContext = context;
		mIcons = icons;
		mTypes = types;
		mChildTypes = childTypes;
	}

	@Override
	public int getCount() {
		return mIcons.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the category name, not the icon that getCount counts.
		return mTypes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_sever_class, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mIcon.setImageDrawable(mIcons.get(position));
		holder.mType.setText(mTypes[position]);
		holder.mChildType.setText(mChildTypes[position]);
		return convertView;
	}

	class ViewHolder {
		public TextView mType;
		public TextView mChildType;
		public ImageView mIcon;

		public ViewHolder(View v) {
			mType = (TextView) v.findViewById(R.id.item_sever_class_type);
			mChildType = (TextView) v.findViewById(R.id.item_sever_class_child_type);
			mIcon = (ImageView) v.findViewById(R.id.item_sever_class_child_icon);
			// Tagging here is what lets getView find the holder again on a recycled view.
			v.setTag(this);
		}
	}
}
