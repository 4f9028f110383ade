package com.talmeria.club;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pager of the hot-club header: each page is one of the views built by the recommendation
 * fragment (three or four clubs a page). refresh hands over the rebuilt pages.
 */
public class HotClubAdapterNew extends PagerAdapter {
	private List<View> views;

	public HotClubAdapterNew(List<View> views) {
		this.views = views;
	}

	public void refresh(List<View> views) {
		this.views = views;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View page = views.get(position);
		if (page.getParent() == null) {
			((ViewPager) container).addView(page);
		}
		return page;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/** The same page views are handed back on refresh, so every page is bound again. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
