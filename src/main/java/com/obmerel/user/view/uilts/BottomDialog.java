/*
 * Wraps a Dialog that shows a full-width sheet of three buttons with its own slide animation and
 * closes on an outside tap. The constructor inflates the layout, keeps the buttons and the
 * divider, and sets the window size. Callers attach one shared listener and set the button texts,
 * then call show and dismiss. setBikeText switches the sheet to a single middle button.
 */
package com.obmerel.user.view.uilts;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;

public class BottomDialog {
	private Context mContext;
	private Dialog mDialog;
	private Button mTop;
	private Button mMiddle;
	private Button mBottom;
    private View viewLine;
	
	public BottomDialog(BaseActivity context) {
		mContext = context;
		mDialog = new Dialog(context, R.style.bottomdialogstyle);
		View view = context.getLayoutInflater().inflate(R.layout.bottom_select, null);
		initView(view);
		// Width matches the parent and height wraps the buttons, so the sheet spans the screen
		// without filling it.
		mDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = mDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.bottom_show_anim);
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    lp.x = 0;
	    lp.y = context.getWindowManager().getDefaultDisplay().getHeight();
	    lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
	    lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
	    // The edited attributes apply only after being passed back to the dialog here.
	    mDialog.onWindowAttributesChanged( lp );
	    mDialog.setCanceledOnTouchOutside(true);
	}
	
	private void initView(View view) {
		mTop = (Button) view.findViewById(R.id.bottom_select_btn_top);
		mMiddle = (Button) view.findViewById(R.id.bottom_select_btn_middle);
		mBottom = (Button) view.findViewById(R.id.bottom_select_btn_bottom);
		viewLine=  view.findViewById(R.id.bottom_select_btn_view);
	}
	
	public void setOnclickListener(View.OnClickListener listener) {
		// All three buttons share one listener, so the listener must tell them apart by view id.
		mTop.setOnClickListener(listener);
		mMiddle.setOnClickListener(listener);
		mBottom.setOnClickListener(listener);
	}
	
	public void setText(String s1, String s2) {
		mTop.setText(s1);
		mMiddle.setText(s2);
	}
	
	//自行车修改添加按钮高亮 
	public void setBikeText(String s2){
		// Gives the middle button the bottom button's selector and hides the top button and the
		// divider, which leaves a single highlighted choice above the bottom button.
		mMiddle.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bottom_select_bottom_selector));
		viewLine.setVisibility(View.GONE);
		mMiddle.setText(s2);
	   mTop.setVisibility(View.GONE);
		
	   
	}
	public void show() {
		
		if (mDialog != null) {
			mDialog.show();
		}
	}
	
	public void dismiss() {
		// Dismiss is skipped when the dialog is not showing, so repeated calls are harmless.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
