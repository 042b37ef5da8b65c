/*
 * Pager adapter whose list items are themselves the page views. Each page is added to the
 * container when instantiated and removed when destroyed. The view object also serves as the page
 * key, which is matched by identity.
 */
package com.teltetra.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ImageBrowsePagerAdapter extends PagerAdapter {

    /**
     * Every element must be a View, or the casts below throw ClassCastException. The list must not
     * be null, since getCount calls size() on it.
     */
    private List items;

    public ImageBrowsePagerAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view is inserted into the container and returned as the key, so
        // isViewFromObject can match it by reference.
        container.addView((View) items.get(position), 0);
        return items.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
