/*
 * Shows a worker's price list as an expandable list. Each group is a category name from
 * getmWorkNameList, and its children are the PriceItem entries in the list at the same index of
 * getmPriceItemListList. A group row adds a "major" label when the worker's profession text
 * contains that category name. A child row shows the item name and its price per unit, and the
 * divider under a group's last item is hidden. Every call reads the WorkBean again, so the item
 * lists must have at least as many entries as there are names.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.bean.PriceItem;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;

import java.util.LinkedList;

public class MessgeWorkerExpandListAdapter extends BaseExpandableListAdapter {// 可拓展列表

    private WorkBean mBean;

    private Context mContext;

   public MessgeWorkerExpandListAdapter(Context mContext, WorkBean mBean) {
        this.mBean = mBean;
        this.mContext = mContext;
    }
    

    @Override
    public int getGroupCount() {

        // The group count comes from the name list; each group index is then also used on the
        // price-item lists.
        return mBean.getmPriceData().getmWorkNameList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the price-item list at this group's index.
        int childCount = mBean.getmPriceData().getmPriceItemListList().get(groupPosition).size();
        if (childCount == 0) {
            childCount = 0;
        }
        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's child list rather than its name.
        return mBean.getmPriceData().getmPriceItemListList().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return mBean.getmPriceData().getmPriceItemListList().get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ParentViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_pric_parent, null);
            holder = new ParentViewHolder(convertView);
        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }

        holder.setData(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        ChildViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_pric_child, null);
            holder = new ChildViewHolder(convertView);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.setData(groupPosition, childPosition);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    class ParentViewHolder {
        /**
         * 大项目 名称
         * */
        public TextView mParentItem;

        /**
         * 师傅专业
         * */
        public TextView major;

        /** Visibility of the major label as inflated from the layout. */
        private final int majorDefaultVisibility;

        public ParentViewHolder(View v) {
            mParentItem = (TextView) v.findViewById(R.id.item_pric_parent_class);
            major = (TextView) v.findViewById(R.id.item_pric_parent_major);
            // The visibility is captured at construction, before any setData changes it, so the
            // else branch can restore the layout's original state on recycled rows.
            majorDefaultVisibility = major.getVisibility();
            v.setTag(this);
        }

        public void setData(int groupPosition) {
            String worker_content = mBean.getmPriceData().getmWorkNameList().get(groupPosition);
            mParentItem.setText(worker_content);
            // The match is a plain substring test: a group named "A" is flagged as a major if the
            // profession text contains "A" anywhere. getmProfessions must not return null.
            String worker_major = mBean.getmProfessions();
            // The "major" label is shown when the worker's profession text contains the group
            // name; otherwise it is put back to its layout state.
            if (worker_major.contains(worker_content)) {
                major.setText("专业");
                major.setVisibility(View.VISIBLE);
            } else {
                major.setText("");
                major.setVisibility(majorDefaultVisibility);
            }
        }

    }

    class ChildViewHolder {
        /**
         * 某个小项目
         * */
        public TextView mChildItem;

        /**
         * 小项目价格和单位
         * */
        public TextView mPricAndUnits;

        public ImageView jiantou;

        public View line;

        public ChildViewHolder(View v) {
            mChildItem = (TextView) v.findViewById(R.id.item_pric_child_class);
            mPricAndUnits = (TextView) v.findViewById(R.id.item_pric_child_units);

            jiantou = (ImageView) v.findViewById(R.id.item_pric_child_jiantou);
            line = (View) v.findViewById(R.id.item_pric_child_line);

            v.setTag(this);
        }

        public void setData(int groupPosition, int childPosition) {
            // The arrow and the divider are reset on every bind, so a recycled row that was a last
            // child gets its divider back.
            jiantou.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
            // In a group of 3 items, childPosition 2 hides its divider. INVISIBLE keeps the row's
            // height unchanged.
            if (childPosition == mBean.getmPriceData().getmPriceItemListList().get(groupPosition).size() - 1) {
                // 不显示分割线
                line.setVisibility(View.INVISIBLE);
            }           
                PriceItem item = mBean.getmPriceData().getmPriceItemListList().get(groupPosition).get(childPosition);
                mChildItem.setText(item.getmWorkItemName());
                
                ILog.e("Data",item.getmPric() + "元/" + item.getmWorkUnits());
                
                // Without a unit, the price text is cleared even if a price exists. Otherwise it
                // reads as the formatted price followed by "元/" and the unit.
                if (Utils.isEmpty(item.getmWorkUnits())) {
                    mPricAndUnits.setText("");
                    
                } else {
                    mPricAndUnits.setText(Utils.getNumStyle(item.getmPric())+ "元/" + item.getmWorkUnits());
                }
                
        }
    }
    

}
