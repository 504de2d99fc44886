/*
 * Supplies a fixed category id string to the shared store view-pager base fragment.
 */
package com.syvovia.myweb.storm.fragment;

public class TravelStoreFragment extends StoreViewPagerBaseFragment {
    @Override
    protected String getCateId() {
        return "30666160";
    }
}
