package com.obmerel.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面ViewPager的Adapter: one page per fragment (the map page and the list page).
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mList;

	public MainViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
