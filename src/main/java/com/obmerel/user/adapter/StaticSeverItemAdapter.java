/*
 * Binds each service category to a row that shows its title and icon, a grid of its item strings
 * and the same strings again as clickable chips inside an ItemContainer. Tapping an entry in
 * either place writes that string into the EditText given to the constructor and moves the cursor
 * to its end; grid taps also set the static ChooseSeverActivity.ischeckGrid flag to true. Rows are
 * recycled through a ViewHolder kept in the row's tag, and each row reads its category by position
 * from the titles list, which may be null.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.bean.UiSeverItem;
import com.obmerel.user.mainview.ChooseSeverActivity;
import com.obmerel.user.view.uilts.ItemContainer;

import java.util.List;

import org.json.JSONObject;

/** 
 *  类名称：StaticSeverItemAdapter
 *  类功能：选择服务_浏览模式_adapter
 *  
 */
public class StaticSeverItemAdapter extends BaseAdapter {
	private List<UiSeverItem> titles;
	private LayoutInflater mInflater;
	private Context mContext;
	private JSONObject mJsonObject;
	private int txtColor;
	/**
	 * One shared WRAP_CONTENT layout params object is reused for every chip added to every row.
	 */
	private static ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	private EditText editText;

	/**
	 * @param context
	 * @param titles 服務集合
	 * @param json
	 * @param editText
	 */
	public StaticSeverItemAdapter(Context context, List<UiSeverItem> titles, JSONObject json , EditText editText) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.titles = titles;
		this.mJsonObject = json;
		this.editText = editText;
		// Resolved once here, so each chip built in setText gets the same text color without
		// another resource lookup.
		txtColor = context.getResources().getColor(R.color.activity_title_color);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return titles == null ? 0 : titles.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_init_severitem, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setData(position);
		return convertView;
	}

	private class ViewHolder {
		public ItemContainer linearLayout;
		public ImageView mIcon;
		public TextView textView;
		public GridView gridview;
		
		public ViewHolder(View view) {
			textView = (TextView) view.findViewById(R.id.item_init_severitem_title);
			linearLayout = (ItemContainer) view.findViewById(R.id.item_init_severitem_sever_item);
			mIcon = (ImageView) view.findViewById(R.id.item_sever_class_child_icons);
			gridview = (GridView) view.findViewById(R.id.gridview);
			view.setTag(this);
		}

		public void setData(int position) {
			UiSeverItem bean = titles.get(position);
			textView.setText(bean.getmTitle());
			mIcon.setImageDrawable(mContext.getResources().getDrawable(bean.getIconDrawalbeId()));
			// Needed because a recycled row still holds the chips of the category it showed
			// before; without clearing, chips from both categories would pile up in one row.
			linearLayout.removeAllViews();
			final List<String> mItems = bean.getmItem();
			// A new GridViewAdapter and click listener are set on every bind, so a recycled row's
			// grid always shows and reports the current category's items.
			gridview.setAdapter(new GridViewAdapter(mContext,mItems,bean.getItempi()));
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ChooseSeverActivity.ischeckGrid = true;
					// This position is the grid cell index and shadows the row position; it picks
					// from the mItems of the category captured for this bind.
					editText.setText(mItems.get((int)position));
					editText.setSelection(editText.getText().length());
				}
					
			});
			for (int i = 0; i < mItems.size(); i++) {
				String string = mItems.get(i);
				linearLayout.addView(setText(string), params);
			}

		}

		private TextView setText(final String string) {
			TextView item = new TextView(mContext);
			item.setText(string);
			item.setTextColor(txtColor);
			item.setBackgroundResource(R.drawable.server_item_blue);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.setText(string);
					editText.setSelection(editText.getText().length());
				}
			});
			return item;
		}
	}
}
