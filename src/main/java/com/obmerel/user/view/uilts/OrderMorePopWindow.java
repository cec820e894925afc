/*
 * Shows a small drop-down menu with cancel-order and complain actions for one order, choosing
 * which actions appear from the order's state. showPop stores the order and toggles the window. A
 * tap copies the stored order into the target activity's static mOrder field, starts that activity
 * and closes the menu, so the order travels through shared static state rather than the Intent.
 */
package com.obmerel.user.view.uilts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.mainview.CancelOrderActivity;
import com.obmerel.user.mainview.ComplaintActivity;

/**
 * 自定义的popupwindow
 * 点击取消订单，如下单之前的，和投诉订单，如订单到付款的
 */
public class OrderMorePopWindow extends PopupWindow implements View.OnClickListener {

    private View mLayout;//popupWindow 的布局
    private Context mContext;//上下文
    private TextView mCancel;//取消订单按钮
    private TextView mComplain;//投诉按钮
    /**
     * Set by showPop each time the menu opens; onClick hands it on, so showPop must run before any
     * tap.
     */
    private OrderDataBean mOrder;

    public OrderMorePopWindow(BaseActivity context) {
        super(context);
        mContext = context;
        mLayout = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_more, null);
        mCancel = (TextView) mLayout
                .findViewById(R.id.pop_more_cancel);
        mCancel.setOnClickListener(this);
        mComplain = (TextView) mLayout
                .findViewById(R.id.pop_more_complain);
        mComplain.setOnClickListener(this);
        this.setContentView(mLayout);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable with a background drawable set lets the back key and outside touches
        // close the window.
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_more_cancel://点击取消订单按钮
                // The static field is set before startActivity so the new activity can read it
                // when it starts.
                CancelOrderActivity.mOrder = mOrder;
                Intent cancelIntent = new Intent(mContext, CancelOrderActivity.class);
                mContext.startActivity(cancelIntent);
                dismiss();
                break;
            case R.id.pop_more_complain://点击投诉按钮
                ComplaintActivity.mOrder = mOrder;
                Intent complainIntent = new Intent(mContext, ComplaintActivity.class);
                mContext.startActivity(complainIntent);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 点击当前popwindow时隐藏
     * 弹出时的状态
     *
     * @param v
     * @param order
     */
    public void showPop(View v, OrderDataBean order) {
        // Works as a toggle: a call while the menu is open closes it without reading the order.
        if (isShowing()) {
            dismiss();
        } else {
            mOrder = order;
            // order must be non-null here, or this call throws NullPointerException.
            int orderState = order.getmOrderStateInt();
            //订单状态的判断
            if (orderState < 5) {
                mCancel.setVisibility(View.VISIBLE);
            } else {
                mCancel.setVisibility(View.GONE);
            }
            if (orderState > 1 && orderState < 7) {
                mComplain.setVisibility(View.VISIBLE);
            } else {
                mComplain.setVisibility(View.GONE);
            }
            showAsDropDown(v);
        }
    }

}
