package com.obmerel.user.adapter;

import android.support.v4.app.FragmentManager;

import com.obmerel.user.base.BaseFragment;

import java.util.List;

/**
 * 主界面ViewPager的Adapter: one page per fragment, as the order manager's pager has them.
 */
public class MainViewPagerAdapter extends OrderManagerViewPagerAdapter {

	public MainViewPagerAdapter(FragmentManager fm, List<BaseFragment> list) {
		super(fm, list);
	}
}
