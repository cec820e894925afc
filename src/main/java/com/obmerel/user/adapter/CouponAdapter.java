/*
 * Renders a user's coupons. Each row shows the expiry date, the face value, the minimum order
 * amount and a state label. getView reuses rows through a ViewHolder stored in the view tag.
 * setDate turns one CouponBean into the row's label texts, choosing the state text from the used
 * and expired flags.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.CouponBean;
import com.obmerel.user.util.Utils;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private List<CouponBean> beans;
    private BaseActivity context;
    private LayoutInflater inflater;

    public CouponAdapter(BaseActivity context, List<CouponBean> beans) {
        this.context = context;
        this.beans = beans;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return beans.size();
    }

    public Object getItem(int position) {
        return beans.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Passing parent with false takes the root's layout params from the parent without
            // attaching the row; ListView attaches it itself.
            convertView = inflater.inflate(R.layout.coupon_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setDate(beans.get(position));
        return convertView;
    }

    private class ViewHolder {
        public TextView date_limit;
        public TextView price_limit;
        public TextView price;
        public TextView couponState;

        public ViewHolder(View view) {
            date_limit = (TextView) view.findViewById(R.id.coupon_date);
            price_limit = (TextView) view.findViewById(R.id.coupon_limit);
            price = (TextView) view.findViewById(R.id.coupon_prices);
            couponState = (TextView) view.findViewById(R.id.coupon_state);
            view.setTag(this);
        }

        public void setDate(CouponBean beans) {
            // The expiry text is the trimmed date string from Utils, prefixed with the "valid
            // until" label.
            date_limit.setText("有效期至" + Utils.trimDayOfDatestring(beans.getmOutTime()));
            price.setText(beans.getmCouponMoney() + "元");
            price_limit.setText("订单金额满" + beans.getmMinPrice() + "可用");
            // A used coupon always shows "used". The expired label is checked only when the coupon
            // is not used, and only when the used-order id is 0 and the expiry flag is 1.
            if (beans.isHadUsed()) {
                couponState.setText("已使用");
            } else {
                // When neither case matches, couponState is cleared, so a recycled row does not
                // keep text from an earlier coupon.
                if (beans.getmUsedOrderIdToInt() == 0 && beans.getMisOutTimeToInt() == 1) {
                    couponState.setText("已过期");
                } else {
                    couponState.setText("");
                }
            }
        }
    }
}
