/*
 * Pages are the list's fragments in list order, and the list is held, not copied.
 * FragmentPagerAdapter calls getItem only for a page whose fragment the FragmentManager does not
 * already hold.
 */
package com.obmerel.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obmerel.user.base.BaseFragment;

import java.util.List;

/**
 * 订单管理的Adapter: one page per fragment of the list, in list order.
 */
public class OrderManagerViewPagerAdapter extends FragmentPagerAdapter {
	private List<BaseFragment> mList;

	public OrderManagerViewPagerAdapter(FragmentManager fm, List<BaseFragment> list) {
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
