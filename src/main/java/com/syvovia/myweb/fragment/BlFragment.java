/*
 * Shows a paged list of posts with category tabs, a banner carousel and a horizontal hot-ad
 * header, all filled from two GET endpoints through the base class's Volley queue. onCreateView
 * seeds a shared parameter map and builds views and listeners, then initData fetches the
 * categories and the first page together. Pull-to-refresh, tab changes and retry clicks reload
 * page 1, while load-more asks for the next page until totalpage is reached. A refresh response
 * recomputes the page count and may rebuild the banner and header, and every product response or
 * error ends in resetState.
 */
package com.syvovia.myweb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.adapter.BlProdAdapter;
import com.syvovia.myweb.adapter.HotAdsAdapter;
import com.syvovia.myweb.model.Ad;
import com.syvovia.myweb.model.Cate;
import com.syvovia.myweb.model.ZkblResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.AutoScrollViewPager;
import com.syvovia.myweb.view.CirclePageIndicatorB;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 曝料
 * 
 */
public class BlFragment extends BackHandledFragment implements View.OnClickListener{
	
	/**
	 * Relative endpoint names; CommonUtil.getGetUrl joins each with requestParams into a GET URL
	 * at the moment a request is built.
	 */
	private static String CATE_URL="getBaoliaoCate.do",
	PROD_URL="findBlList.do";
	
	private View view,toTopImg,centerRefresh,neterrorView,ll_cate,rl_arrow;//返回顶部按钮
	private TabLayout tabLayout;//类目
	//异步请求所需参数
	private HashMap<String, Object> requestParams;
	private ZkblResponse zkblResponse;
	
	private ProgressBar progressbar_loading;
	private LRecyclerView lRecyclerView;
	private RecyclerView hotAdsRecyclerView;
	private ImageView searchImg;
	
	private BlProdAdapter prodAdapter;
	private LRecyclerViewAdapter lRecyclerViewAdapter;
	private HotAdsAdapter hotAdsAdapter;

	/**
	 * 最大页数、当前页数
	 */
	private int totalpage = 1,currentPage=1;
	private LayoutInflater inflater;
	private String cateid="0";
	private List<Cate> cateList=new ArrayList<Cate>();
	private View hotAdHeadView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Parameters shared by both endpoints; getDataFromServer rewrites page, home and cateid on
		// each call, and queued requests are not affected because each URL string is built when
		// its request is created.
		requestParams=new HashMap<String, Object>();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("stepSize", 20);
		requestParams.put("convertUrlFlag", 1);
		requestParams.put("attr", 1);
		requestParams.put("a", 1);
		requestParams.put("adsuper", 1);
		
		initView();
		setListener();
		// With no network the error view is left as laid out; initData below then shows the toast
		// and resets the loading state.
		if(CommonUtil.isNetworkAvailable(context)){
			neterrorView.setVisibility(View.GONE);
		} 
		initData();
		
		return view;
	}

	private void initView() {
		view = inflater.inflate(R.layout.fragment_bl, null);
		searchImg=(ImageView) view.findViewById(R.id.searchImg);
		progressbar_loading=(ProgressBar) view.findViewById(R.id.progressbar_loading);
		toTopImg=view.findViewById(R.id.toTopImg);
		neterrorView=view.findViewById(R.id.neterror);
		centerRefresh=neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);
		bannerVp=(AutoScrollViewPager) view.findViewById(R.id.bannerVp);
		mIndicator=(CirclePageIndicatorB) view.findViewById(R.id.indicator);
		banner_rl=view.findViewById(R.id.banner_rl);
		rl_arrow=view.findViewById(R.id.rl_arrow);
		rl_arrow.setVisibility(View.GONE);
		ll_cate=view.findViewById(R.id.ll_cate);
		tabLayout=(TabLayout) view.findViewById(R.id.tabLayout);
		lRecyclerView=(LRecyclerView) view.findViewById(R.id.lRecyclerView);
		lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		prodAdapter=new BlProdAdapter(context);
		lRecyclerViewAdapter=new LRecyclerViewAdapter(prodAdapter);
		lRecyclerView.setAdapter(lRecyclerViewAdapter);
		
		// The hot-ad header is inflated once here and is attached to the list only by initHotsAd,
		// when the server returns hot ads.
		hotAdHeadView=inflater.inflate(R.layout.fragment_bl_head, null);
		hotAdsRecyclerView=(RecyclerView) hotAdHeadView.findViewById(R.id.hotAdsRecyclerView);
		LinearLayoutManager manager=new LinearLayoutManager(context);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		hotAdsRecyclerView.setLayoutManager(manager);
		hotAdsAdapter=new HotAdsAdapter(context);
		hotAdsRecyclerView.setAdapter(hotAdsAdapter);
	}

	private void setListener() {
		centerRefresh.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		toTopImg.setOnClickListener(this);
		rl_arrow.setOnClickListener(this);
		lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				// The back-to-top button appears once the first visible item is at position 3 or
				// later and hides again above that.
				int positon=((LinearLayoutManager)lRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				if(positon<3){
					toTopImg.setVisibility(View.GONE);
				} else{
					toTopImg.setVisibility(View.VISIBLE);
				}
			}
		});
		lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});		
		lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Ignores repeat triggers while a page is already loading, so the same page is not
				// requested again while its load is pending.
				if (RecyclerViewStateUtils.getFooterViewState(lRecyclerView) == LoadingFooter.State.Loading) {
					return;
				}
				if(!CommonUtil.isNetworkAvailable(context)){
					T.showShortNetError(context);
					resetState();
					return;
				}
				// Example: with totalpage 3 and currentPage 2 page 3 is fetched; at currentPage 3
				// the footer switches to the end state instead.
				if (currentPage < totalpage) {
					RecyclerViewStateUtils.setFooterViewState(getActivity(), lRecyclerView, pageSize, LoadingFooter.State.Loading, null);
					getDataFromServer(false);
				} else {
					RecyclerViewStateUtils.setFooterViewState(getActivity(), lRecyclerView, pageSize, LoadingFooter.State.TheEnd, null);
				}
			}
		});
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int positon=tab.getPosition();
				// initTablayout sets firstTab before tabs are added or selected, so the selection
				// TabLayout makes when the first tab is added, or when a saved category is
				// reselected, is consumed here without reloading; only later changes fetch the
				// chosen category.
				if(firstTab){
					firstTab=false;
				} else{
					cateid=cateList.get(positon).id;
					getDataFromServer(true);
				}
			}
			@Override
			public void onTabReselected(TabLayout.Tab arg0) {
			}
			@Override
			public void onTabUnselected(TabLayout.Tab arg0) {
			}
		});
	}

	/**
	 * Shared end step of every product load: stops the pull-to-refresh animation, returns the
	 * footer to normal and hides the centre progress bar.
	 */
	private void resetState() {
		lRecyclerView.refreshComplete();
		RecyclerViewStateUtils.setFooterViewState(lRecyclerView, LoadingFooter.State.Normal);
		CommonUtil.hideView(progressbar_loading);
	}
	
	/**
	 * 分页数据
	 */
	private void initData() {
		if(!CommonUtil.isNetworkAvailable(context)){
			T.showShortNetError(context);
			resetState();
			return;
		}
		neterrorView.setVisibility(View.GONE);
		if(CommonUtil.isNetworkAvailable(context)){
			// Categories and the first page are requested together, and their responses may arrive
			// in either order.
			getCateFromServer();
			getDataFromServer(true);
		} else{
			T.showShortNetError(context);
		}
	}
	
	private void getCateFromServer(){
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(CATE_URL, requestParams), new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				ZkblResponse zkBlResponse=GsonTools.changeGsonToBean(json, ZkblResponse.class);
				// A missing or empty category list keeps the current tabs; a non-empty one
				// replaces them and rebuilds the tab bar.
				if(zkBlResponse.cateList!=null && zkBlResponse.cateList.size()>0){
					cateList.clear();
					cateList.addAll(zkBlResponse.cateList);
					initTablayout();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShortNetError(context);
			}
		});
		stringRequest.setTag("getCate");
		mQueue.add(stringRequest);
	}

	private void getDataFromServer(final boolean refresh) {
		if(refresh){
			progressbar_loading.setVisibility(View.VISIBLE);
		}
		if(refresh){
			// Cancelling pending product requests keeps an older, slower response from overwriting
			// the page just asked for; home is sent only with first-page requests.
			mQueue.cancelAll("getProds");
			requestParams.put("home", 1);
			requestParams.put("cateid", cateid);
			requestParams.put("page", 1);
		} else{
			// Load-more asks for currentPage+1, but currentPage only advances when that response
			// arrives, so after a failure the same page number is requested again.
			requestParams.put("page", currentPage+1);
			requestParams.remove("home");
		}
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(PROD_URL, requestParams), new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				zkblResponse=GsonTools.changeGsonToBean(json, ZkblResponse.class);
				// A refresh response resets currentPage to 1 and replaces the list; a load-more
				// response appends and advances currentPage.
				if(refresh){
					currentPage = 1;
					// Page count at 20 items per page, rounded up: totalSize 45 gives 45/20 = 2
					// with remainder 5, so 3 pages; 40 gives exactly 2; anything below 20,
					// including 0, gives 1.
					if (zkblResponse.totalSize / 20 < 1) {
						totalpage = 1;
					} else {
						totalpage = zkblResponse.totalSize % 20 == 0 ? zkblResponse.totalSize / 20 : (zkblResponse.totalSize / 20) + 1;
					}
					// When refreshAll is false only the list is replaced and scrolled to the top;
					// the banner and hot-ad header stay as they are.
					if(refreshAll){
						initBanner();
						initHotsAd();
					} else{
						lRecyclerView.scrollToPosition(0);
					}
					prodAdapter.setDataList(zkblResponse.mlist);
				} else{//加载更多
					currentPage++;
					prodAdapter.addAll(zkblResponse.mlist);
				}
				resetState();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Timeouts are told apart by the error's text containing Volley's TimeoutError
				// class name; any other failure gets the generic network message.
				if(error.toString().contains("TimeoutError")){
					T.showShort(context, "请求超时");
				} else{
					T.showShortNetError(context);
				}
				resetState();
			}
		});
		stringRequest.setTag("getProds");
		mQueue.add(stringRequest);
	}
	
	private void initTablayout(){
		tabLayout.removeAllTabs();
		firstTab=true;
		for(Cate cate:cateList){
			tabLayout.addTab(tabLayout.newTab().setText(cate.name));
		}
		// Starts at index 1 because tab 0 is already selected by being added first; firstTab is
		// set again so this programmatic select does not trigger another fetch.
		for(int i=1;i<cateList.size();i++){
			if(cateid.equals(cateList.get(i).id)){
				firstTab=true;
				tabLayout.getTabAt(i).select();
				break;
			}
		}
		if(!ll_cate.isShown()){
			ll_cate.setVisibility(View.VISIBLE);
		}
	}
	
	private List<Ad> adList;
	private AdvertImagePagerAdapter bannerAdapter;
	public AutoScrollViewPager bannerVp; 
	private CirclePageIndicatorB mIndicator;
	private View banner_rl;
	private void setBanner(){
		bannerAdapter=new AdvertImagePagerAdapter(context, adList);
		bannerVp.setAdapter(bannerAdapter);
		// With a single ad there is nothing to rotate, so the indicator is hidden and both
		// auto-scroll and swiping are turned off.
		if(adList.size()>1){
			mIndicator.setViewPager(bannerVp);
			mIndicator.setVisibility(View.VISIBLE);
		} else{
			mIndicator.setVisibility(View.GONE);
			bannerVp.stopAutoScroll();
			bannerVp.setCanScroll(false);
		}
	}
	
	private void initHotsAd(){
		// The header is removed before being conditionally re-added, so a refresh without hot ads
		// leaves the list without it.
		lRecyclerViewAdapter.removeHeaderView();
		if(zkblResponse.hotad!=null && zkblResponse.hotad.size()>0){
			hotAdsAdapter.setDataList(zkblResponse.hotad);
			lRecyclerViewAdapter.addHeaderView(hotAdHeadView);
		}
	}
	
	private void initBanner(){
		adList=zkblResponse.ad;
		// A null ad list hides the banner and leaves hasBanner unchanged, while an empty list also
		// clears hasBanner.
		if(adList==null){
			if(banner_rl.isShown()){
				banner_rl.setVisibility(View.GONE);
			}
			return;
		}
		if(adList.size()==0){
			hasBanner=false;
			if(banner_rl.isShown()){
				banner_rl.setVisibility(View.GONE);
			}
		} else {
			hasBanner=true;
			if(!banner_rl.isShown()){
				banner_rl.setVisibility(View.VISIBLE);
			}
			if(bannerAdapter==null){
				setBanner();
				//轮播时，解决向左滑动的问题
				if(adList.size()>1){
					bannerVp.setInterval(5000);
					bannerVp.startAutoScroll();
					// Starts near the middle of a very large position range, at a multiple of the
					// list size: with 4 ads, 1073741823 % 4 = 3 gives 1073741820, leaving many
					// positions to swipe left.
					bannerVp.setCurrentItem(Integer.MAX_VALUE/2-Integer.MAX_VALUE/2%adList.size());
				} 
			} else{
				// On later refreshes a new adapter replaces the old one, and swiping is re-enabled
				// because setBanner turns it off for a single ad.
				bannerAdapter=null;
				setBanner();
				if(adList.size()>1){
					bannerVp.setCanScroll(true);
					bannerVp.setInterval(5000);
					bannerVp.startAutoScroll();
				}
			}
		}
	}
	
	
	/**
	 * 页面不可见时停止Banner自动轮播
	 */
	@Override
	public void onPause() {
		super.onPause();
		bannerVp.stopAutoScroll();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll resumes only if the last loaded banner has more than one ad.
		if(adList!=null && adList.size()>1){
			bannerVp.startAutoScroll();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		bannerVp.stopAutoScroll();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the network-error view: it stays visible while offline; otherwise it is
		// hidden and the full initial load runs again.
		case R.id.centerRefresh:// 点击重新连接按钮
			if(!CommonUtil.isNetworkAvailable(context)){
				T.showShortNetError(context);
				return;
			}
			neterrorView.setVisibility(View.GONE);
			progressbar_loading.setVisibility(View.VISIBLE);
			initData();
			break;
		case R.id.toTopImg:// 点击返回顶部标志按钮
			if(toTopImg.getVisibility()==View.VISIBLE){
				toTopImg.setVisibility(View.GONE);
			}
			lRecyclerView.scrollToPosition(0);
			break;
		case R.id.searchImg:// 搜索商品
			Intent intent=new Intent(context,SeachOrHistoryListActivity.class);
			// The search screen receives a fromWhich extra naming this page as its caller.
			intent.putExtra("fromWhich", "ZkblActivity");
			startActivity(intent);
			break;
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns false in every case; this fragment does no back handling of its own.
		return false;
	}

}
