/*
 * Supplies a fixed category id to the shared store pager fragment.
 */
package com.syvovia.myweb.storm.fragment;

public class GPStoreFragment extends StoreViewPagerBaseFragment {
	@Override
	protected String getCateId() {
		return "30666155";
	}
}
