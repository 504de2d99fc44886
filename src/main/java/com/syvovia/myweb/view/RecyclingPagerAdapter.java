package com.syvovia.myweb.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * PagerAdapter whose pages are plain views from getView. A page that the pager drops is kept and
 * handed back to getView as its convertView for the next page, so a banner of any length needs
 * only a few views.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final Deque<View> recycled = new ArrayDeque<View>();

    public abstract View getView(int position, View view, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, recycled.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycled.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
