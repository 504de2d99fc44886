/*
 * Shows a pull-to-refresh, paged product list with a banner header, filtered by category tabs and
 * a matching category popup grid. initView builds the views and the shared requestParams map, and
 * initData then fires the category and product requests. Category responses rebuild the tabs and
 * popup. Product responses fill the banner and list. Tab selection, pull-to-refresh and load-more
 * all funnel into getDataFromServer, which reads and updates the shared cateid, currentPage and
 * totalpage and the refreshAll and firstTab flags, so these fields must stay in step with the tab
 * positions.
 */
package com.syvovia.myweb.activity.zkbl;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.adapter.HomePagePopwindowAdapter2;
import com.syvovia.myweb.adapter.ZkblProdAdapter;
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

public class ZkblActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private View neterrorView, centerRefresh, toTopImg;
	private LRecyclerView lRecyclerView;
	private LRecyclerViewAdapter lRecyclerViewAdapter;
	private AdvertImagePagerAdapter bannerAdapter;// Banner ：轮播广告
	public  AutoScrollViewPager bannerVp;
	private CirclePageIndicatorB mIndicator;
	private ZkblProdAdapter prodAdapter;
	private View headView;
	private View rl_arrow, banner_rl;
	private boolean hasBanner;
	private TabLayout tabLayout;
	private List<Ad> adList;
	private List<Cate> cateList = new ArrayList<Cate>();
	private PopupWindow popupWindow;
	private View arrow;
	private ViewGroup popView;
	private GridView gv;
	private ImageView searchImg;
	private HomePagePopwindowAdapter2 popwindowAdapter;
	private ProgressBar progressbar_loading;
	private ZkblResponse zkblResponse;
	/**
	 * Relative endpoint names; CommonUtil.getGetUrl combines each with the current requestParams
	 * to build the GET URL.
	 */
	private static String PROD_URL = "findBlList.do";
	private static String CATE_URL = "getBaoliaoCate.do";
	/**
	 * totalpage is derived from the server's totalSize at 20 items per page; currentPage counts
	 * pages already appended, so load-more asks for currentPage + 1.
	 */
	private int totalpage = 1, currentPage = 1;
	/**
	 * "0" is the id given to the "全部" entry that getCateFromServer puts first, so it selects the
	 * unfiltered list.
	 */
	private String cateid = "0";
	private boolean flag;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_zkbl);
		// One map serves both endpoints and is mutated before each product request, so any key
		// left over from the previous request is sent again unless overwritten or removed.
		requestParams = new HashMap<String, Object>();
		requestParams.put("uid", AppApplication.uid);
		// stepSize 20 must agree with the divisor 20 used when computing totalpage.
		requestParams.put("stepSize", 20);
		requestParams.put("convertUrlFlag", 1);
		requestParams.put("attr", 1);
		requestParams.put("a", 1);
		requestParams.put("adsuper", 1);
		searchImg = (ImageView) findViewById(R.id.searchImg);
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		toTopImg = findViewById(R.id.toTopImg);
		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);
		headView = inflater.inflate(R.layout.banner, null);
		bannerVp = (AutoScrollViewPager) headView.findViewById(R.id.bannerVp);
		mIndicator = (CirclePageIndicatorB) headView.findViewById(R.id.indicator);
		banner_rl = headView.findViewById(R.id.banner_rl);
		arrow = findViewById(R.id.arrow);
		rl_arrow = findViewById(R.id.rl_arrow);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		lRecyclerView = (LRecyclerView) findViewById(R.id.lRecyclerView);
		lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		prodAdapter = new ZkblProdAdapter(this);
		lRecyclerViewAdapter = new LRecyclerViewAdapter(prodAdapter);
		lRecyclerView.setAdapter(lRecyclerViewAdapter);
		// Adding the banner through the wrapper adapter lets it scroll away with the list instead
		// of staying fixed.
		lRecyclerViewAdapter.addHeaderView(headView);// 在这边直接添加头部
		setListener();
	}
	
	private void setListener() {
		centerRefresh.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		toTopImg.setOnClickListener(this);
		rl_arrow.setOnClickListener(this);
		lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lRecyclerView.getLayoutManager();
				int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
				// The to-top button appears only once the first visible position is 3 or more,
				// e.g. visible at position 5 and hidden again at position 2.
				if (firstVisibleItemPosition < 3) {
					toTopImg.setVisibility(View.GONE);
				} else {
					toTopImg.setVisibility(View.VISIBLE);
				}
			}
		});
		// 设置下拉刷新监听.
		lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					resetState();
					return;
				}
				// refreshAll makes the next successful product response rebuild the banner, and it
				// keeps the central progress bar hidden because the pull header already shows
				// progress.
				refreshAll = true;
				cateid = "0";
				if (tabLayout.getTabAt(0) != null) {
					if (tabLayout.getTabAt(0).isSelected()) {
						getDataFromServer(true);
					} else {
						// Selecting tab 0 fires onTabSelected, which sets cateid from cateList and
						// requests data itself, so no direct call is made here to avoid a second
						// request.
						tabLayout.getTabAt(0).select();
					}
				} else {
					getDataFromServer(true);
				}
				getCateFromServer();
			}
		});
		lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Skips the call while a page is already loading, so one scroll gesture cannot
				// request the same page twice.
				if (RecyclerViewStateUtils.getFooterViewState(lRecyclerView) == LoadingFooter.State.Loading) {
					return;
				}
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					resetState();
					return;
				}
				// Example: totalSize 45 gives totalpage 3; with currentPage 2, page 3 is
				// requested, and the next attempt shows TheEnd.
				if (currentPage < totalpage) {
					RecyclerViewStateUtils.setFooterViewState(ZkblActivity.this, lRecyclerView, pageSize, LoadingFooter.State.Loading, null);
					getDataFromServer(false);
				} else {
					RecyclerViewStateUtils.setFooterViewState(ZkblActivity.this, lRecyclerView, pageSize, LoadingFooter.State.TheEnd, null);
				}
			}
		});
		
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
			
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int position = tab.getPosition();
				// 设置第position为选中
				if (popwindowAdapter != null) {
					popwindowAdapter.setSeclection(position);
				}
				// initTablayout sets firstTab before re-adding the tabs; TabLayout selects the
				// first tab added to an empty layout, and this branch absorbs that selection so
				// rebuilding the tabs triggers no extra request.
				if (firstTab) {
					firstTab = false;
				} else {
					// Tab positions index cateList directly because initTablayout adds one tab per
					// entry in list order.
					cateid = cateList.get(position).id;
					getDataFromServer(true);
				}
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}
	
	/**
	 * Returns every loading indicator to idle: the pull header, the load-more footer and the
	 * central progress bar. Each success, failure and no-network path ends here.
	 */
	private void resetState() {
		lRecyclerView.refreshComplete();
		RecyclerViewStateUtils.setFooterViewState(lRecyclerView, LoadingFooter.State.Normal);
		CommonUtil.hideView(progressbar_loading);
	}
	
	@Override
	protected void initData() {
		if (!CommonUtil.isNetworkAvailable(context)) {
			return;
		}
		neterrorView.setVisibility(View.GONE);
		if (CommonUtil.isNetworkAvailable(context)) {
			getCateFromServer();
			getDataFromServer(true);
		} else {
			T.showShortNetError(context);
		}
	}
	
	private void getCateFromServer() {
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(CATE_URL, requestParams), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ZkblResponse req = GsonTools.changeGsonToBean(response, ZkblResponse.class);
				// An empty or missing category list leaves the current tabs and popup untouched.
				if (req.cateList != null && req.cateList.size() > 0) {
					cateList.clear();
					// The synthetic "全部" entry with id "0" is put at index 0, so tab 0 always
					// means no category filter.
					Cate quanbu = new Cate();
					quanbu.name = "全部";
					quanbu.id = "0";
					cateList.add(0, quanbu);
					cateList.addAll(req.cateList);
					initTablayout();
					initPopupWindow();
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
	
	private void getDataFromServer(boolean refresh) {
		// The central progress bar appears only for refreshes not started by pull-to-refresh, such
		// as a category switch.
		if (refresh && !refreshAll) {
			progressbar_loading.setVisibility(View.VISIBLE);
		}
		if (refresh) {
			// Cancelling pending "getProds" requests keeps a slower response for a previous
			// category from replacing the list after a newer refresh.
			mQueue.cancelAll("getProds");
			requestParams.put("home", 1);
			requestParams.put("cateid", cateid);
			requestParams.put("page", 1);
		} else {
			// currentPage only advances in the success callback, so after a failed load-more the
			// same page is requested again. The cateid from the last refresh is kept.
			requestParams.put("page", currentPage + 1);
			requestParams.remove("home");
		}
		
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(PROD_URL, requestParams), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				zkblResponse = GsonTools.changeGsonToBean(response, ZkblResponse.class);
				if (refresh) {
					currentPage = 1;
					// Rounds up with a minimum of one page: totalSize 0 to 19 gives 1, 40 gives 2
					// and 45 gives 3.
					if (zkblResponse.totalSize / 20 < 1) {
						totalpage = 1;
					} else {
						if (zkblResponse.totalSize % 20 == 0) {
							totalpage = zkblResponse.totalSize / 20;
						} else {
							totalpage = zkblResponse.totalSize / 20 + 1;
						}
					}
					if (refreshAll) {
						initBanner();
						refreshAll = false;
					} else {
						// On a category switch, the list jumps back to the top before the new data
						// replaces it.
						lRecyclerView.scrollToPosition(0);
					}
					prodAdapter.setDataList(zkblResponse.mlist);
				} else {
					// Appends the next page and records it as loaded only after a successful
					// response.
					currentPage++;
					prodAdapter.addAll(zkblResponse.mlist);
				}
				resetState();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.toString().contains("TimeoutError")) {
					T.showShort(context, "请求超时");
				} else {
					T.showShortNetError(context);
				}
				// Clearing refreshAll after a failed refresh stops the next category switch from
				// rebuilding the banner and from hiding its progress bar.
				if (refresh) {
					refreshAll = false;
				}
				resetState();
			}
		});
		stringRequest.setTag("getProds");
		mQueue.add(stringRequest);
	}
	
	private void initTablayout() {
		// Clears the tabs before re-adding them so repeated category loads do not duplicate tabs.
		tabLayout.removeAllTabs();
		firstTab = true;
		for (Cate cate : cateList) {
			tabLayout.addTab(tabLayout.newTab().setText(cate.name));
		}
	}
	
	private void setBanner() {
		bannerAdapter = new AdvertImagePagerAdapter(context, adList);
		bannerVp.setAdapter(bannerAdapter);
		// With a single ad, the indicator is hidden and paging and auto-scroll are turned off.
		if (adList.size() > 1) {
			mIndicator.setViewPager(bannerVp);
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mIndicator.setVisibility(View.GONE);
			bannerVp.stopAutoScroll();
			bannerVp.setCanScroll(false);// 设置不可滚动
		}
	}
	
	private void initBanner() {
		adList = zkblResponse.ad;
		// A missing ad list hides the banner but leaves hasBanner at its previous value.
		if (adList == null) {
			if (banner_rl.isShown()) {
				banner_rl.setVisibility(View.GONE);
			}
			return;
		}
		if (adList.size() == 0) {
			hasBanner = false;
			if (banner_rl.isShown()) {
				banner_rl.setVisibility(View.GONE);
			}
		} else {
			hasBanner = true;
			if (!banner_rl.isShown()) {
				banner_rl.setVisibility(View.VISIBLE);
			}
			// The start position is set only the first time. Later refreshes rebuild the adapter
			// with the new ads and, for several ads, turn paging and auto-scroll back on.
			if (bannerAdapter == null) {
				setBanner();
				if (adList.size() > 1) {
					bannerVp.setInterval(5000); // 设置滚动间隔时间后再打开
					bannerVp.startAutoScroll();
					// The start index is Integer.MAX_VALUE / 2 rounded down to a multiple of the
					// ad count; with 2 ads, 1073741823 becomes 1073741822.
					bannerVp.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % adList.size());
				}
			} else {
				bannerAdapter = null;
				setBanner();
				if (adList.size() > 1) {
					bannerVp.setCanScroll(true);
					bannerVp.setInterval(5000);
					bannerVp.startAutoScroll();
				}
			}
		}
	}
	
	private void initPopupWindow() {
		// The popup is built once. Later category loads only notify the adapter, which was given
		// the same cateList instance that getCateFromServer clears and refills.
		if (popwindowAdapter == null) {
			popView = (ViewGroup) inflater.inflate(R.layout.homepage_popwindow, null);
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			gv = (GridView) popView.findViewById(R.id.gv);
			gv.setOnItemClickListener(this);
			if (popwindowAdapter == null) {
				popwindowAdapter = new HomePagePopwindowAdapter2(context, cateList);
			}
			gv.setAdapter(popwindowAdapter);
			CommonUtil.initPopwindow(popupWindow);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					arrow.setBackgroundResource(R.drawable.homepage_top_down_arrow);
				}
			});
		} else {
			popwindowAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		popwindowAdapter.setSeclection(position);
		popwindowAdapter.notifyDataSetChanged();
		// Grid positions match tab positions, so selecting the tab fires onTabSelected, which
		// loads that category's products.
		tabLayout.getTabAt(position).select();
		popupWindow.dismiss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Auto-scroll is stopped while the screen is not in the foreground.
		bannerVp.stopAutoScroll();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Auto-scroll restarts when there is more than one ad, or when no ad list has been loaded
		// yet.
		if (adList == null || adList.size() > 1) {
			bannerVp.startAutoScroll();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		bannerVp.stopAutoScroll();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.centerRefresh:// 刷新按钮
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
				} else {
					neterrorView.setVisibility(View.GONE);
					progressbar_loading.setVisibility(View.VISIBLE);
					initData();
				}
				break;
			case R.id.rl_arrow: // 弹出分类
				// The popup exists only after a category response has arrived, so the arrow does
				// nothing before then.
				if (popupWindow == null) {
					return;
				}
				popupWindow.showAsDropDown(tabLayout);
				// The arrow points up while the popup is open; the dismiss listener set in
				// initPopupWindow turns it back down.
				arrow.setBackgroundResource(R.drawable.homepage_top_up_arrow);
				break;
			case R.id.searchImg:
				intent = new Intent(this, SeachOrHistoryListActivity.class);
				intent.putExtra("fromWhich", "ZkblActivity");
				startActivity(intent);
				break;
			case R.id.toTopImg:
				// The button is hidden at once, before the scroll listener would otherwise update
				// it after the jump.
				if (toTopImg.getVisibility() == View.VISIBLE) {
					toTopImg.setVisibility(View.GONE);
				}
				lRecyclerView.scrollToPosition(0);
				break;
		}
	}
}
