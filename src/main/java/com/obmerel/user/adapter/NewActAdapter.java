/*
 * Fills recycled activity-news rows with a time, title, optional picture, content and an indicator
 * icon. getView inflates item_newact once per row and reuses the ViewHolder kept in the view tag.
 * setData then rebinds every view from the bean at that position.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.bean.NewActBean;
import com.obmerel.user.imageLoad.ImageLoadApplication;
import com.obmerel.user.util.Utils;

import java.util.List;

/**
 * 活动，最新消息的Adapter
 *
 */
public class NewActAdapter extends BaseAdapter {
	/**
	 * Held by reference; the adapter never copies or changes it.
	 */
	private List<NewActBean> mList;
	private Context mContext;
	ImageLoadApplication imageLoaderApp;

	public NewActAdapter(List<NewActBean> list, Context context) {
		mList = list;
		mContext = context;
		imageLoaderApp = new ImageLoadApplication(context);
	}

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
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (rowView == null) {
			rowView = View.inflate(mContext, R.layout.item_newact, null);
			mViewHolder = new ViewHolder(rowView);
		} else {
			mViewHolder = (ViewHolder) rowView.getTag();
		}
		mViewHolder.setData(position);
		return rowView;
	}

	class ViewHolder {
		public ImageView mIn;
		public TextView mTime;
		public TextView mTitle;
		public ImageView mView;
		public TextView mContent;

		public ViewHolder(View v) {
			mTime = (TextView) v.findViewById(R.id.item_newact_time);
			mTitle = (TextView) v.findViewById(R.id.item_newact_title);
			mView = (ImageView) v.findViewById(R.id.item_newact_image);
			mContent = (TextView) v.findViewById(R.id.item_newact_content);
			mIn=(ImageView) v.findViewById(R.id.item_newact_in);
			v.setTag(this);
		}

		@SuppressWarnings("deprecation")
		public void setData(int position) {
			NewActBean bean = mList.get(position);
			mTime.setText(bean.getmTime());
			mTitle.setText(bean.getmTitle());
			
			// With no picture URL, the image is hidden and its bitmap cleared, so a recycled row
			// does not keep showing the previous entry's picture.
			if (Utils.isEmpty(bean.getmPicUrl())) {
				mView.setVisibility(View.GONE);
				mView.setImageBitmap(null);
			} else {
				imageLoaderApp.downLoadNetImage(mView, bean.getmPicUrl(), "", 0);
				mView.setVisibility(View.VISIBLE);
			}
			mContent.setText(bean.getmContent());
			// The indicator is shown only when the bean has a non-empty in-URL; the URL itself is
			// not used here.
			if(Utils.isEmpty(bean.getmInUrl())){
				mIn.setVisibility(View.GONE);
			}else{
				mIn.setVisibility(View.VISIBLE);
			}
		}

	}

}
