/*
 * Shows a full-screen onboarding pager of four guide images and leaves it for MapActivity.
 * onCreate calls initView, which calls initPager, which calls initDate. initDate fills mTxt, and
 * both the WelcomeAdapter and the page listener use that list. The enter text is made visible only
 * while the last page is selected. Tapping it stores false under IS_FIRST_KEY, starts MapActivity
 * and calls toSuicide().
 */
package com.obmerel.user.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.WelcomeAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements OnPageChangeListener, OnClickListener {

	private ViewPager mPager;
	private WelcomeAdapter mAdapter;
	private LinearLayout mPointsLinear;
	private TextView mIn;
	private List<ImageView> mTxt;
	private List<Integer> pictureId;

	private int lastPoint = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
		initView();
	}

	private void initView() {
		mPointsLinear = (LinearLayout) findViewById(R.id.activity_welcome_linear);
		mIn = (TextView) findViewById(R.id.activity_welcome_txt);
		mIn.setOnClickListener(this);
		initPager();
	}

	public void initPager() {
		mPager = (ViewPager) findViewById(R.id.activity_welcome_pager);
		// initDate must run before the adapter is built, because the adapter receives mTxt and
		// onPageSelected measures against it. With four drawables the last index is 3.
		initDate();
		mAdapter = new WelcomeAdapter(GuideActivity.this, mTxt);
		mPager.setAdapter(mAdapter);// 设置适配器
		mPager.setOnPageChangeListener(this);// 设置监听
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The enter button is only shown on the last page
		if (position == mTxt.size() - 1) {
			mIn.setVisibility(View.VISIBLE);
		} else {
			mIn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_welcome_txt:
			// A tap is ignored while Utils.isFastDoubleClick() returns true, so a quick second tap
			// does not start MapActivity twice.
			if (!Utils.isFastDoubleClick()) {
				// The flag is stored before MapActivity starts, so it is already saved by the time
				// the guide is left.
				Utils.putConfigBoolean(FinalNameString.IS_FIRST_KEY, false);
				startActivity(new Intent(GuideActivity.this, MapActivity.class));
				toSuicide();
			}
			break;
		default:
			break;
		}
	}

	private void initDate() {
		pictureId = new ArrayList<Integer>();
		pictureId.add(R.drawable.guide1);
		pictureId.add(R.drawable.guide2);
		pictureId.add(R.drawable.guide3);
		pictureId.add(R.drawable.guide4);
		mTxt = new ArrayList<ImageView>();
		// Each drawable gets its own ImageView in list order, so page i shows pictureId entry i as
		// its background.
		for (int i = 0; i < pictureId.size(); i++) {
			ImageView item = new ImageView(this);
			item.setBackgroundResource(pictureId.get(i));
			mTxt.add(item);
		}
	}

}
