package com.syvovia.myweb.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the pages of a ViewPager that load their data only when shown: isVisible follows the
 * pager's visibility hint, and lazyLoad runs each time the page becomes visible (the subclass
 * checks that its views are ready and that it has not loaded yet).
 */
public abstract class ViewPagerBaseFragment extends Fragment {

    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
