/*
 * Pager adapter that reports 200000 pages over a fixed set of three views and titles. It maps each
 * position back with modulo 3, so swiping seems to go on without end.
 */
package hu.alvivia.vonatinfo2.gui.adapter.pager;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public final class InfinitePagerAdapter extends PagerTitleAdapter
{
	
	private int pageCount = 3;
	
	public InfinitePagerAdapter(String[] titleStrings, View[] views) {
		super(titleStrings, views);
	}
	
	@Override
	public CharSequence getPageTitle(int position) { return titles[position % pageCount]; }
	
	/**
	 * For example, position 100001 uses views[2], because 100001 % 3 is 2. A view still attached
	 * to a pager for another position is detached first, since a view can have only one parent.
	 */
	@Override
	public Object instantiateItem(View viewPager, int position) {
		View view = views[position % pageCount];
		
		if (view.getParent() != null) {
			((ViewPager)view.getParent()).removeView(view);
		}
		
		((ViewPager)viewPager).addView(view, 0);
		return view;
	}
	
	@Override
	public int getCount() { return 200000; }
	
	// üres: a nézetek körbe újrahasznosulnak, ezért nem távolítjuk el őket
	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) { }

	@Override
	public boolean isViewFromObject(View view, Object object) { return view == object; }
}
