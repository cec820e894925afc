/*
 * Uses the same pay_dialog layout and window setup as the exit prompt, relabeled to report a
 * successful payment with a confirm button. The button tap is forwarded to OnDialogDisMissListener
 * if one is set, and nothing else happens, so closing the dialog is left to that listener.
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
 * 支付页面支付成功的提示框
 *
 */
public class PaySuccessyDialog extends Dialog implements View.OnClickListener {

    private TextView message;
    private TextView know;

    public PaySuccessyDialog(Context context) {
        super(context);
        // Must come before setContentView, otherwise the platform throws when the feature is
        // requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // The empty BitmapDrawable removes the default window background, leaving only the
        // layout's own background visible.
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        setContentView(R.layout.pay_dialog);
        init();
    }

    private void init() {
        message = (TextView) this.findViewById(R.id.pay_state);
        know = (TextView) this.findViewById(R.id.pay_dialog_know);
        message.setText("支付成功！");
        know.setText("确定");
        know.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.pay_dialog_know:
                // With no listener set, the tap has no effect and the dialog stays open.
                if (onDialogDisMissListener != null) {
                    onDialogDisMissListener.onclick();
                }
                break;
            default:
                break;
        }
    }

    private OnDialogDisMissListener onDialogDisMissListener;

    public OnDialogDisMissListener getOnDialogDisMissListener() {
        return onDialogDisMissListener;
    }

    public void setOnDialogDisMissListener(OnDialogDisMissListener onDialogDisMissListener) {
        this.onDialogDisMissListener = onDialogDisMissListener;
    }

    public interface OnDialogDisMissListener {
        // 点击对话框按钮的回调事件
        void onclick();
    }
}
