/*
 * Shows a modal loading dialog with a rotating icon and a text line, which can also display a
 * download percentage. show() and dismiss() act only when the dialog's state actually changes, and
 * they start or clear the rotation along with it.
 */
package com.obmerel.user.view.uilts;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;

public class CustomProgressDialog {

    public Dialog mBuilder;
    private TextView mTextView;
    private ImageView mProgressIcon;
    /**
     * The caller sets this before calling setProgress; this class never changes it.
     */
    public int mProgress;

    private Animation mRotate;

    public CustomProgressDialog(Context context) {

        mBuilder = new Dialog(context, R.style.loading_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        mBuilder.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mBuilder.setCanceledOnTouchOutside(false);
        mTextView = view.findViewById(R.id.dialog_progress_txt);
        mProgressIcon = view.findViewById(R.id.dialog_progress_image);


        mRotate = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
    }

    /**
     * Reads mProgress at call time, so 42 shows as 42%.
     */
    public void setProgress() {
        mTextView.setText("下载进度：" + mProgress + "%");
    }

    public void show(String text) {
        if (!mBuilder.isShowing()) {
            mTextView.setText(text);
            // Clearing first restarts the rotation from the beginning if an earlier run was left
            // attached.
            mProgressIcon.clearAnimation();
            mProgressIcon.startAnimation(mRotate);
            mBuilder.show();
        }
    }

    public void dismiss() {
        if (mBuilder.isShowing()) {
            mProgressIcon.clearAnimation();
            mBuilder.dismiss();
        }
    }
}
