/*
 * Builds the store screen: a search entry, an ad banner and four tabbed category pages, each a
 * StoreViewPagerBaseFragment given a category id. The child pages fetch their own data. They read
 * the public hasBanner flag before a request and pass back the ad list through showOrHideAds,
 * which shows, rebuilds or hides the banner. The banner's auto-scroll stops in onPause and
 * restarts in onResume when the indicator is visible.
 */
package com.syvovia.myweb.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.adapter.ContentFrameAdapter;
import com.syvovia.myweb.model.Ad;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.view.AutoScrollViewPager;
import com.syvovia.myweb.view.CirclePageIndicatorB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoreFragment extends BackHandledFragment implements View.OnClickListener
{
    private Context context;
    private View view;
    private LayoutInflater inflater;
    public boolean hasBanner=false;
    public AutoScrollViewPager bannerVp;
    private View banner_rl;
    private CirclePageIndicatorB mIndicator;
    private TextView search;
    private ViewPager viewpager;
    private TabLayout tabLayout;


    private ContentFrameAdapter mContentAdapter;
    private List<Fragment> mFragmentList;
    private List<String> mTitleList;
    private AdvertImagePagerAdapter bannerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        context=getActivity();
        this.inflater=inflater;
        initView();
        setListener();
        fitData();
        return view;
    }

    private void initView()
    {
        view=inflater.inflate(R.layout.fragment_store,null);
        search=(TextView)view.findViewById(R.id.search);
        Drawable drawable= getResources().getDrawable(R.drawable.store_search);
        // setCompoundDrawables draws a drawable within its own bounds, so the bounds are set here
        // to an 18dp square before it is attached to the left of the search text.
        drawable.setBounds(0, CommonUtil.dip2px(context,0),CommonUtil.dip2px(context,18),CommonUtil.dip2px(context,18));
        search.setCompoundDrawables(drawable,null,null,null);
        banner_rl=view.findViewById(R.id.banner_rl);
        bannerVp=(AutoScrollViewPager)view.findViewById(R.id.bannerVp);
        mIndicator=(CirclePageIndicatorB)view.findViewById(R.id.indicator);
        viewpager=(ViewPager)view.findViewById(R.id.viewpager);
        tabLayout=(TabLayout)view.findViewById(R.id.tabLayout);
    }

    private void setListener()
    {
        search.setOnClickListener(this);
    }

    private void fitData()
    {
        mFragmentList = new ArrayList<>();
        mTitleList= Arrays.asList("推荐","团购商城","旅游出行","服饰鞋包");

        // Titles and pages pair by index, and each id is passed through as that page's category
        // id.
        mFragmentList.add(StoreViewPagerBaseFragment.getInstance("-1"));
        mFragmentList.add(StoreViewPagerBaseFragment.getInstance("30666155"));
        mFragmentList.add(StoreViewPagerBaseFragment.getInstance("30666160"));
        mFragmentList.add(StoreViewPagerBaseFragment.getInstance("1973743"));

        mContentAdapter = new ContentFrameAdapter(getChildFragmentManager());
        mContentAdapter.setContentList(mFragmentList);
        mContentAdapter.setTitleList(mTitleList);
        viewpager.setAdapter(mContentAdapter);
        // A limit of 3 with four pages keeps every page within reach of the current one. All four
        // are therefore created, each sending its own request, and none is torn down when
        // switching tabs.
        viewpager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewpager);
    }

    /**
     * A null list hides the banner but leaves hasBanner as it was. An empty list hides the banner
     * and clears hasBanner. A non-empty list sets hasBanner, shows the banner and rebuilds its
     * adapter.
     */
    public void showOrHideAds(List<Ad> ads)
    {
        if(ads==null)
        {
            if(banner_rl.getVisibility()!=View.GONE)
            {
                banner_rl.setVisibility(View.GONE);
            }
            return;
        }else if(ads.size()==0)
        {
            hasBanner=false;
            if(banner_rl.getVisibility()!=View.GONE)
            {
                banner_rl.setVisibility(View.GONE);
            }
        }else
        {
            hasBanner=true;
            if(!banner_rl.isShown())
            {
                banner_rl.setVisibility(View.VISIBLE);
            }
            int currentSize = ads.size();
            if(bannerAdapter==null)
            {
                setBanner(ads);
                // With 2 ads the remainder is 1, so the pager starts at item 1073741822, a
                // multiple of 2. With 3 ads the remainder is 0, and the start is 1073741823
                // itself.
                if(currentSize>1)
                {
                    bannerVp.setInterval(5000);
                    bannerVp.startAutoScroll();
                    // start in the middle of the looping pager, aligned to the first ad
                    bannerVp.setCurrentItem(1073741823 - (1073741823 % currentSize));
                }
            }
            else
            {
                // Later ad lists rebuild the adapter and, for several ads, restart auto-scroll
                // from the middle again.
                bannerAdapter=null;
                setBanner(ads);
                if(currentSize>1)
                {
                    bannerVp.setInterval(5000);
                    bannerVp.startAutoScroll();
                    bannerVp.setCurrentItem(1073741823 - (1073741823 % currentSize));
                }
            }
        }
    }

    private void setBanner(List<Ad> ads)
    {
        // One ad turns off swiping and auto-scroll and hides the indicator. Several ads attach the
        // indicator and allow swiping, while the caller starts auto-scroll.
        bannerAdapter=new AdvertImagePagerAdapter(context,ads);
        bannerVp.setAdapter(bannerAdapter);
        if(ads.size()>1)
        {
            mIndicator.setViewPager(bannerVp);
            bannerVp.setCanScroll(true);
            mIndicator.setVisibility(View.VISIBLE);
        }
        else
        {
            mIndicator.setVisibility(View.GONE);
            bannerVp.stopAutoScroll();
            bannerVp.setCanScroll(false);
        }
    }


    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.search:
                Intent intent=new Intent(context, SeachOrHistoryListActivity.class);
                intent.putExtra("fromWhich","StoreFragment");
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(bannerVp!=null)
            bannerVp.stopAutoScroll();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hides the spinner of each page the adapter reports. The children check their own spinner
        // for null, since a page may not have built its view yet.
        for (int i=0;i<mContentAdapter.getCount();i++)
        {
            StoreViewPagerBaseFragment fragment = (StoreViewPagerBaseFragment) mContentAdapter.getItem(i);
            fragment.hideProgress();
        }
        // setBanner shows the indicator for several ads and hides it for one, so after a banner is
        // set this resumes auto-scroll just for multi-ad lists.
        if(bannerVp!=null && mIndicator.getVisibility()==View.VISIBLE)
            bannerVp.startAutoScroll();
    }
}
