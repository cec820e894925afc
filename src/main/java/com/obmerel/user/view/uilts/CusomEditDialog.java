/*
 * Reuses the total-price dialog layout as a licence-plate entry box. The layout is inflated in
 * onCreate, then intiView hides the detail layout, the home-price text and the radio group, fills
 * the field with the value given, and opens the keyboard. Confirm and cancel both report to the
 * TotalDialogOnClickListener with the tapped view and a string; neither closes the dialog itself.
 */
package com.obmerel.user.view.uilts;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.util.Utils;

//自定义大dialog 
public class CusomEditDialog extends Dialog implements View.OnClickListener {
    //定义内部接口 
	public interface TotalDialogOnClickListener {
		/**
		 * The first argument is the tapped button view, not the dialog.
		 */
		public void onClick(View dialog, String price);
	}
	
	private TextView name;
	private EditText price;
	private BaseActivity context;
    private RadioGroup mRadioGroup;
    private RelativeLayout mLayout;//添加布局 
    
	private View view;
	private TextView price_sure;
	private TextView price_cancel;
	private TextView toHomePrice;
	private TotalDialogOnClickListener listener;
	/**
	 * Holds the value given to the constructor; cancel reports it back unchanged.
	 */
	private String s_price = "";
	public CusomEditDialog(BaseActivity context,String pricenum,
			TotalDialogOnClickListener listener) {
		super(context, R.style.bottomdialogstyle);
		this.listener = listener;
		this.context = context;
		this.s_price=pricenum;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views exist only after onCreate has run, so the fields set in intiView are null before
		// the dialog is first shown.
		view = LayoutInflater.from(context).inflate(
				R.layout.total_prices_dialog, null);
		setContentView(view);
		intiView();
	}

	private void intiView() {
		name = (TextView) view.findViewById(R.id.total_price);
		
		name.setText("车牌号");
		mLayout=(RelativeLayout) view.findViewById(R.id.total_detail_ly);//加载布局 
		mLayout.setVisibility(View.GONE);
		price = (EditText) view.findViewById(R.id.total_edittext_price);
		
		price.setHint("请输入车牌号码");
		price.setText(s_price);
		// The field takes focus before openKeyboard so that the keyboard attaches to it.
		price.requestFocus();
        Utils.openKeyboard(price, context);
		toHomePrice = (TextView) view.findViewById(R.id.to_home_price);
		toHomePrice.setVisibility(View.GONE);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.total_edittext_details_radiogroup);
		mRadioGroup.setVisibility(View.GONE);
		price_sure = (TextView) view.findViewById(R.id.total_dialog_text_sure);
		price_sure.setOnClickListener(this);
		price_cancel = (TextView) view
				.findViewById(R.id.total_dialog_text_cancle);
		price_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.total_dialog_text_sure:
			if (Utils.isEmpty(price.getText().toString())) {
				// Confirming an empty field also clears s_price. For example, if the initial value
				// was "A1" and the user clears the field and confirms, the listener gets "", and a
				// later cancel also reports "".
				s_price = "";
				if (listener != null) {
					listener.onClick(view,s_price);
				}
			} else if (listener != null) {
				listener.onClick(view, price.getText().toString());

			}
			break;
		case R.id.total_dialog_text_cancle:
			if (listener != null) {
				// Cancel ignores the edited text and reports the stored value.
				listener.onClick(view,s_price);
			}
			break;

		}
	}

}
