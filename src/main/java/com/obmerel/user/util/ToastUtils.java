/*
 * Shows toasts with white text and a custom background at bottom centre, and can cancel the last
 * one. show(int) depends on the application context that init stores, so init must run first;
 * showToast takes its own context and works without init. The latest toast is kept in a static
 * field so cancel can reach it.
 */
package com.obmerel.user.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.Toast;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;

/**
 * 吐司相关工具类
 */
public class ToastUtils {

    private static Toast toast;
    private static Context context;

    /**
     * Throws even when reached through reflection, so the class is used only through its static
     * methods.
     */
    private ToastUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }
    public static void init(Context mContext) {
		context = mContext.getApplicationContext();
	}

    /**
     * 显示短时间的吐司
     *
     * @param resId 资源Id
     */
    public static void show(final int resId) {
        // Throws NullPointerException if init has not run, because context is still null.
        showToast(context, context.getString(resId),Toast.LENGTH_SHORT);
    }
    /**
     * 改变toast显示的样式
     */
    public static void showToast(Context context,String massage,int duration){
	    //toast字体颜色和背景色的修改
	    //这里把字符串封装成了一个spanable
	    SpannableString ss = new SpannableString(massage);
	    //下面属性设置字体颜色为白色
	    ForegroundColorSpan colorSpan = new ForegroundColorSpan(-1);
	    // As an ARGB int, -1 is 0xFFFFFFFF: full alpha and full red, green and blue.
	    ss.setSpan(colorSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    toast = Toast.makeText(context, ss,
	                duration);
	    toast.setText(ss);
	    toast.setDuration(duration);
	    // getView returns null on newer platform versions for text toasts; those keep the system style.
	    if (toast.getView() != null)
	    toast.getView().setBackgroundResource(R.drawable.toast_frame_style);   // R.drawable.toast_frame_style是自己实现好的背景
	    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200); //底部居中，向上偏移200
		// In the background the toast is built and stored but not shown, so cancel still finds it.
		if (!BaseActivity.mIsBackground) {
			toast.show();
		}
	}

    /**
     * 取消吐司显示
     */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            // Clearing the field turns a second cancel into a no-op.
            toast = null;
        }
    }

	
	
}
