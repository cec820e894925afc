/*
 * Shows a title-less prompt that asks whether to leave payment, with a single acknowledge button,
 * and does not close on an outside touch. Tapping the button only calls the registered
 * OnPayDialogDisMissListener; the dialog does not close itself, so the listener must dismiss it.
 */
package com.obmerel.user.view.uilts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obmerel.user.R;

/**
 * 支付页面中未支付成功的退出提示框
 *
 */
public class PayDialog extends Dialog implements View.OnClickListener {

    private TextView message;
    private TextView know;

    public PayDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // An empty BitmapDrawable draws nothing, so the layout's own background shows without the
        // default dialog frame.
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        setContentView(R.layout.pay_dialog);
        init();
    }

    private void init() {
        message = (TextView) this.findViewById(R.id.pay_state);
        know = (TextView) this.findViewById(R.id.pay_dialog_know);
        message.setText("亲 退出支付吗？");
        know.setText("知道了");
        know.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.pay_dialog_know:
                // With no listener set, the tap does nothing and the dialog stays open.
                if (onPayDialogDisMissListener != null) {
                    onPayDialogDisMissListener.onclick();
                }
                break;
            default:
                break;
        }
    }

    private OnPayDialogDisMissListener onPayDialogDisMissListener;

    public OnPayDialogDisMissListener getOnPayDialogDisMissListener() {
        return onPayDialogDisMissListener;
    }

    public void setOnPayDialogDisMissListener(OnPayDialogDisMissListener onPayDialogDisMissListener) {
        this.onPayDialogDisMissListener = onPayDialogDisMissListener;
    }

    public interface OnPayDialogDisMissListener {
        // 点击对话框按钮的回调事件
        void onclick();
    }
}
