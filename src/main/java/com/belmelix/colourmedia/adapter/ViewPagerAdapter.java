/*
 * Each page made by createItemView is added to the pager when it is instantiated and removed when
 * it is destroyed; the page view itself is the key object, so isViewFromObject compares the two by
 * identity.
 */
package com.belmelix.colourmedia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager whose pages are plain views made by createItemView.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    protected abstract View createItemView(ViewGroup container, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createItemView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
