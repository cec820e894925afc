/*
 * Plain dialog with the default theme that shows the date-picker layout, set as content in the
 * constructor.
 */
package com.obmerel.user.dateView;

import android.app.Dialog;
import android.content.Context;

import com.obmerel.user.R;

/**
 * 时间选择器
 */
public class DateDialog extends Dialog {
    /**
     * 时间选择器的构造函数
     *
     * @param context 上下文环境
     */
    public DateDialog(Context context) {
        super(context);
        setContentView(R.layout.datedialod_item);
    }
}
