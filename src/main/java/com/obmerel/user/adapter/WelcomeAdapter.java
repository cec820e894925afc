/*
 * Pages the given ImageViews: instantiateItem adds the view itself to the pager and returns it as
 * the page key. That is why isViewFromObject compares identity and destroyItem removes that same
 * view. A view can have only one parent, so each entry must be a distinct view that is not already
 * in a layout.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页的Adapter: one page per guide image.
 */
public class WelcomeAdapter extends PagerAdapter {
	private List<ImageView> mViews;

	public WelcomeAdapter(Context context, List<ImageView> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
