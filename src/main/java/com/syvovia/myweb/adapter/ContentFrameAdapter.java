/*
 * FragmentPagerAdapter backed by two replaceable lists. setContentList and setTitleList swap in a
 * new list and notify the pager. getCount follows the fragment list only, and titles are looked up
 * by the same position.
 */
package com.syvovia.myweb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of fragments; page i shows fragment i under tab title i.
 */
public class ContentFrameAdapter extends FragmentPagerAdapter {

    private List<Fragment> contentList = new ArrayList<Fragment>();
    private List<String> titleList = new ArrayList<String>();

    public ContentFrameAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setContentList(List<Fragment> contentList) {
        this.contentList = contentList;
        notifyDataSetChanged();
    }

    public void setTitleList(List<String> titleList) {
        this.titleList = titleList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return contentList.get(position);
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There may be fewer titles than fragments; pages past the end of the title list get a
        // null title instead of an index error.
        return position < titleList.size() ? titleList.get(position) : null;
    }
}
