/*
 * Builds the store screen: a search box that opens the search activity, an ad banner that can
 * auto-scroll, and a three-tab pager of store fragments with a tab strip and an underline
 * indicator. onCreateView inflates through a themed inflater, then wires the click and the pager
 * in that order. Callers pass the ad list to showOrHideAds, which shows or hides the banner and
 * rebuilds its adapter. Banner scrolling is stopped in onPause and restarted in onResume when the
 * dot indicator is visible.
 */
package com.syvovia.myweb.storm.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.storm.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.storm.adapter.ContentFrameAdapter;
import com.syvovia.myweb.storm.model.Ad;
import com.syvovia.myweb.storm.view.AutoScrollViewPager;
import com.syvovia.myweb.storm.view.CirclePageIndicatorB;
import com.syvovia.myweb.storm.view.UnderlinePageIndicatorEx;
import com.syvovia.myweb.util.CommonUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 商城界面
 */
@SuppressLint("InflateParams")
public class StoreFragment extends BackHandledFragment implements
		View.OnClickListener {
	private View view;
	private Context context;
	/**
	 * Inflater bound to the StyledIndicators theme; initView inflates the whole layout through it.
	 */
	private LayoutInflater localInflater;

	/** TabPage的适配器 **/
	private ContentFrameAdapter mContentAdapter;

	/** 放Tab对应的Fragment的集合 **/
	private List<Fragment> mFragmentList;

	/** Tab的标题集合 **/
	private List<String> mTitleList;

	/** 承载各Tab对应的Fragment，引用自布局文件 **/
	private ViewPager mPager;
	private TabPageIndicator mTabPageIndicator;
	private UnderlinePageIndicatorEx mUnderlinePageIndicator;

	/** Banner相关控件,引用自布局文件 **/
	public AutoScrollViewPager bannerVp;
	private AdvertImagePagerAdapter bannerAdapter;
	private CirclePageIndicatorB mIndicator;

	/** 搜索框，引用自布局文件 **/
	private TextView search;

	/**
	 * 标识是否有展示广告，默认为false
	 */
	public boolean hasBanner = false;

	/** 存放Banner的容器，引用自布局文件 **/
	private View banner_rl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Wraps the activity in the StyledIndicators theme, so views inflated through the cloned
		// inflater take their styles from it.
		Context context1 = new ContextThemeWrapper(this.context,
				R.style.StyledIndicators);
		localInflater = inflater.cloneInContext(context1);
		// initView must run first, because setOnClick and fitData use the views it finds.
		initView();
		setOnClick();
		fitData();

		return view;
	}

	private void initView() {
		view = localInflater.inflate(R.layout.store_fragment, null);
		search = (TextView) view.findViewById(R.id.search);
		banner_rl = view.findViewById(R.id.banner_rl);
		bannerVp = (AutoScrollViewPager) view.findViewById(R.id.bannerVp);
		mIndicator = (CirclePageIndicatorB) view.findViewById(R.id.indicator);

		mPager = (ViewPager) view.findViewById(R.id.pager);
		// setCompoundDrawables uses the bounds exactly as set, so they are set here to draw the
		// icon 18dp square to the left of the text.
		Drawable drawable = getResources().getDrawable(R.drawable.store_search);
		drawable.setBounds(0, CommonUtil.dip2px(context, 0),
				CommonUtil.dip2px(context, 18), CommonUtil.dip2px(context, 18));
		search.setCompoundDrawables(drawable, null, null, null);
	}

	private void setOnClick() {
		search.setOnClickListener(this);
	}

	private void fitData() {
		mFragmentList = new ArrayList<Fragment>();
		String[] arrStrings = getResources().getStringArray(R.array.sections);
		// Arrays.asList gives a fixed-size list backed by the resource array.
		mTitleList = Arrays.asList(arrStrings);
		AllStoreFragment mAllStoreFragment = new AllStoreFragment();
		GPStoreFragment mGPlStoreFragment = new GPStoreFragment();
		TravelStoreFragment mTravelStoreFragment = new TravelStoreFragment();

		mFragmentList.add(mAllStoreFragment);
		mFragmentList.add(mGPlStoreFragment);
		mFragmentList.add(mTravelStoreFragment);
		// The child fragment manager makes the tab fragments belong to this fragment rather than
		// to the activity.
		mContentAdapter = new ContentFrameAdapter(getChildFragmentManager());
		mContentAdapter.setContentList(mFragmentList);
		mContentAdapter.setTitleList(mTitleList);

		// A limit of 3 with three pages keeps every tab alive off screen, so switching tabs does
		// not rebuild them.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mContentAdapter);

		mTabPageIndicator = (TabPageIndicator) view
				.findViewById(R.id.tab_indicator);
		mTabPageIndicator.setViewPager(mPager);

		mUnderlinePageIndicator = (UnderlinePageIndicatorEx) view
				.findViewById(R.id.underline_indicator);
		mUnderlinePageIndicator.setViewPager(mPager);
		// Keeps the underline always drawn instead of fading it out when the pager is idle.
		mUnderlinePageIndicator.setFades(false);
		// 监听ViewPager的滚动
		mTabPageIndicator.setOnPageChangeListener(mUnderlinePageIndicator);
	}

	/**
	 * 展示或隐藏Banner
	 * 
	 * @param adList
	 *            ：广告列表
	 */
	public void showOrHideAds(List<Ad> adList) {
		// null hides the banner but leaves hasBanner as it was, while an empty list also clears
		// hasBanner.
		if (adList == null) {
			if (banner_rl.getVisibility() != View.GONE) {
				banner_rl.setVisibility(View.GONE);
			}
			return;
		} else if (adList.size() == 0) {// 没有广告，不显示Banner，并且设置相关标示
			hasBanner = false;
			if (banner_rl.getVisibility() != View.GONE) {
				banner_rl.setVisibility(View.GONE);
			}
			return;
		} else {// 列表不为空，如果Banner没有展示则展示
			hasBanner = true;
			if (!banner_rl.isShown()) {
				banner_rl.setVisibility(View.VISIBLE);
			}

			final int adCounts = adList.size();
			if (bannerAdapter == null) {
				setBanner(adList);
				if (adCounts > 1) {// 多条广告,设置间隔5秒滚动一次
					bannerVp.setInterval(5000);
					bannerVp.startAutoScroll();
					// Starts at 1073741823 minus its remainder by adCounts, which is a multiple of
					// adCounts: for 2 ads the remainder is 1, giving 1073741822; for 3 ads the
					// remainder is 0.
					bannerVp.setCurrentItem((Integer.MAX_VALUE / 2)
							- (Integer.MAX_VALUE / 2 % adCounts));
				}
			} else {
				// Later calls replace the adapter and, for several ads, set the interval and
				// starting position again.
				bannerAdapter = null;
				setBanner(adList);
				if (adCounts > 1) {// 多条广告,设置间隔5秒滚动一次
					bannerVp.setInterval(5000);
					bannerVp.startAutoScroll();
					bannerVp.setCurrentItem((Integer.MAX_VALUE / 2)
							- (Integer.MAX_VALUE / 2 % adCounts));
				}
			}
		}

	}

	/** 设置Banner */
	private void setBanner(List<Ad> adList) {
		bannerAdapter = new AdvertImagePagerAdapter(context, adList);
		bannerVp.setAdapter(bannerAdapter);
		// Only several ads link the dot indicator and allow swiping; a single ad hides the dots
		// and stops any auto-scroll started for an earlier list.
		if (adList.size() > 1) {
			// 关联ViewPager小圆点指示器
			mIndicator.setViewPager(bannerVp);
			bannerVp.setCanScroll(true);
			mIndicator.setVisibility(View.VISIBLE);
		} else {// 只有一张广告，不显示小圆点指示器并且不滚动
			mIndicator.setVisibility(View.GONE);
			bannerVp.stopAutoScroll();
			bannerVp.setCanScroll(false);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.search:
			Intent intent = new Intent(context,
					SeachOrHistoryListActivity.class);
			// Marks the launch with this screen's name under the fromWhich extra.
			intent.putExtra("fromWhich", "StoreFragment");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns false, so this fragment does not take the back press.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// bannerVp is null until onCreateView has run.
		if (bannerVp != null) {
			bannerVp.stopAutoScroll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every adapter item must be a StoreViewPagerBaseFragment, or this cast throws; each tab's
		// progress view is hidden when this screen resumes.
		for (int i = 0; i < mContentAdapter.getCount(); i++) {
			((StoreViewPagerBaseFragment) mContentAdapter.getItem(i))
					.hideProgress();
		}
		// setBanner makes the dot indicator visible only for more than one ad, so a single ad is
		// not scrolled.
		if (bannerVp != null && mIndicator.getVisibility() == View.VISIBLE) {
			bannerVp.startAutoScroll();
		}
	}

}
