/*
 * Shows a price breakdown passed in as a JSON string under the extra pricedetailstr. onCreate
 * parses the string into mPriceDetailList, then initView builds the list adapter on it. When the
 * string is empty, the list is hidden and a text view is shown instead. Back, from the title arrow
 * or the key, closes the screen through toSuicide.
 */
package com.obmerel.user.mainview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.PriceDetailAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.PriceItem;
import com.obmerel.user.util.Utils;

import java.util.LinkedList;

/**
 * @description:价格明细Activity
 */
public class PriceDetailActivity extends BaseActivity implements View.OnClickListener {

	private ListView PDList;
	private PriceDetailAdapter adapter;
	private LinkedList<PriceItem> mPriceDetailList;
	private String mPriceDetailJsonStr;
	private ImageView iv;
	private TextView tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent=getIntent();
		mPriceDetailJsonStr=intent.getStringExtra("pricedetailstr");
		
		mPriceDetailList = new LinkedList<PriceItem>();
		// Parsing comes before initView because the adapter is created there from this list.
		PriceItem.parseAllPriceItemJsonStr(mPriceDetailList, mPriceDetailJsonStr);
		setContentView(R.layout.activity_price_detail);
		initView();
	}
	
	/*
	 * 页面初始化
	 */
	private void initView() {
		setCusTitle("价格明细");
		iv = (ImageView)findViewById(R.id.base_title_back);
		PDList = (ListView)findViewById(R.id.priceDetail_list);
		adapter = new PriceDetailAdapter(this, mPriceDetailList);
		PDList.setAdapter(adapter);
		iv.setOnClickListener(this);
		
		tv = (TextView)findViewById(R.id.priceDetail_text);
		// Only an empty extra switches views; a string that parses to no items leaves an empty
		// list showing.
		if(Utils.isEmpty(mPriceDetailJsonStr))
		{
			tv.setVisibility(View.VISIBLE);
			PDList.setVisibility(View.GONE);
		}
	}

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
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
