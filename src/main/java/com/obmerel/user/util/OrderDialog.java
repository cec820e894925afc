/*
 * A dialog that loads the order_diaog layout when built from a context alone; the constructor
 * taking a cancel listener sets no content.
 */
package com.obmerel.user.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obmerel.user.R;

/** 订单对话框 */
public class OrderDialog extends Dialog {
	protected OrderDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	protected OrderDialog(Context context) {
		super(context);
		setContentView(R.layout.order_diaog);
		initView();
	}

	private void initView(){
		
		
	}

}
