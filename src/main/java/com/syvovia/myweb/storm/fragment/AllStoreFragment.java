/*
 * Supplies the fixed category id "-1" to StoreViewPagerBaseFragment's getCateId hook.
 */
package com.syvovia.myweb.storm.fragment;

public class AllStoreFragment extends StoreViewPagerBaseFragment {
	
	@Override
	protected String getCateId() {
		return "-1";
	}
}
