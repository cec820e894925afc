/*
 * Feeds a grid in which getCount follows mItems, and getView inflates item_gridview only when no
 * recycled cell is offered, keeping its views in a ViewHolder stored as the view's tag. Each call
 * sets both the text and the image, because a recycled cell still shows whatever item it held
 * before.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.Utils;

import java.util.List;

/**
 * 服务项目宫格的Adapter: each cell shows an item name and its icon from itempi at the same index,
 * either an http address loaded from the net or the name of a local icon.
 */
public class GridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mItems;
	/**
	 * Read at the same index as mItems, so it needs at least as many entries as mItems or getView
	 * throws for the later rows.
	 */
	private List<String> mItempi;

	public GridViewAdapter(Context context, List<String> items, List<String> itempi) {
		mContext = context;
		mItems = items;
		mItempi = itempi;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_gridview, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mText.setText(mItems.get(position));
		String itemurl = mItempi.get(position);
		if (Utils.getsafesubstr(itemurl, 0, 4).contains("http")) {
			MapActivity.downLoadImage(holder.mImage, itemurl, R.drawable.timg);
		} else {
			holder.mImage.setImageResource(Utils.getSeverItempiIcon(itemurl));
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView mImage;
		public TextView mText;

		public ViewHolder(View v) {
			mImage = (ImageView) v.findViewById(R.id.item_gridview_image);
			mText = (TextView) v.findViewById(R.id.item_gridview_text);
			v.setTag(this);
		}
	}
}
