/*
 * Shows a fixed page with a custom title and a back arrow; the arrow and the BACK key both close
 * it through toSuicide.
 */
package com.obmerel.user.balance.bike;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;

public class TakeOrdersWbActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView   mBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_orders_wb);
		
		initView();
	}
	
	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		
		setCusTitle(R.string.take_orders);
	}

	/**
	 * Only the back arrow has a handler here; clicks from any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// Only BACK is consumed; it closes the page through toSuicide instead of the default
		// finish.
		return true;
	}

}
