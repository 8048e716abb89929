/*
 * Fixed pager adapter where each page is one prebuilt view, with titles read from a parallel array
 * at the same index. instantiateItem adds the page's view to the pager and returns that view as
 * the page key. destroyItem removes it again, and isViewFromObject matches pages by identity.
 */
package hu.alvivia.vonatinfo2.gui.adapter.pager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class PagerTitleAdapter extends PagerAdapter {
    final String[] titles;
    final View[] views;

    public PagerTitleAdapter(String[] titles, View[] views) {
        this.titles = titles;
        this.views = views;
    }

    @Override
    public int getCount() {
        // The page count follows the views array, so titles needs at least as many entries for
        // getPageTitle to work on every page.
        return this.views.length;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return this.titles[i];
    }

    @Override
    public Object instantiateItem(View view, int viewPager) {
        ((ViewPager) view).addView(this.views[viewPager], 0);
        return this.views[viewPager];
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object obj) {
        ((ViewPager) view).removeView((View) obj);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
