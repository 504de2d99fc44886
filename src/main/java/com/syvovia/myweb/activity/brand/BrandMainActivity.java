/*
 * Shows a paged, pull-to-refresh list of brand deals with an ad banner header and category tabs,
 * all fed by one GET endpoint. initView builds the views and listeners, initData starts the first
 * refresh, and getDataFromServer either replaces the list (refresh) or appends the next page (load
 * more). The first refresh response also supplies the ads and the category list, which builds the
 * tabs and a grid popup offering the same categories; picking a tab or popup cell sets cateid and
 * refreshes. Fields such as refreshAll, clickAll, currentPage, totalpage and refreshSeq carry
 * state between the listeners and the response callbacks.
 */
package com.syvovia.myweb.activity.brand;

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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.adapter.BrandMainListAdapter;
import com.syvovia.myweb.adapter.HomePagePopwindowAdapter2;
import com.syvovia.myweb.model.Ad;
import com.syvovia.myweb.model.Cate;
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

public class BrandMainActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private BrandMainListAdapter listViewAdapter;
	private LRecyclerView lRecyclerView;
	private ImageView searchImg;
	/**
	 * totalpage and currentPage are 1-based; onLoadMore fetches only while currentPage is below
	 * totalpage, and each refresh response resets both.
	 */
	private int totalpage=1;// 总共页数
	private int currentPage = 1;
	private ProgressBar progressbar_loading;
	private View neterrorView;
	private View centerRefresh;
	private LRecyclerViewAdapter lRecyclerViewAdapter;
	private View toTopImg;

	public AutoScrollViewPager bannerVp;// 轮播容器
	private View banner_rl;
	private TextView emptyTip;
	private View headView;
	private CirclePageIndicatorB mIndicator;
	private View ll_cate;
	private View arrow;
	private View rl_arrow;
	private List<Ad> adList;
	private AdvertImagePagerAdapter bannerAdapter;
	private HomePagePopwindowAdapter2 popwindowAdapter;
	private TabLayout tabLayout;
	private GridView gv;
	private PopupWindow popupWindow;
	/**
	 * Category sent with each refresh; starts as the launching intent's "supercateid" extra and is
	 * then replaced by the selected tab's id, with "" for the leading all-categories tab.
	 */
	private String cateid = "";
	/**
	 * Index i matches tab i and popup grid cell i, so onTabSelected and onItemClick can use one
	 * position for all three.
	 */
	private List<Cate> cateList = new ArrayList<Cate>();
	/**
	 * Set when the user picks the first tab, so the next refresh response keeps the current banner
	 * and tabs; cleared by that response or by a request error.
	 */
	private boolean clickAll;
	private ViewGroup popView;

	private BrandListResponse listResponse;
	/**
	 * Grows on each refresh request; a load-more response compares it with the value captured when
	 * it was sent and is dropped if a refresh started since.
	 */
	private int refreshSeq;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_brandmain);
		// Params map reused by every request; entries put here stay in it for all later calls.
		requestParams = new HashMap<String, Object>();
		requestParams.put("a", 1);
		cateid = getIntent().getStringExtra("supercateid");
		searchImg = (ImageView) findViewById(R.id.searchImg);
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);

		toTopImg = findViewById(R.id.toTopImg);
		arrow = findViewById(R.id.arrow);
		rl_arrow = findViewById(R.id.rl_arrow);
		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);
		// Banner header is inflated without a parent and added to the list as a header, so it
		// scrolls with the items.
		headView = inflater.inflate(R.layout.banner, null);
		bannerVp = (AutoScrollViewPager) headView.findViewById(R.id.bannerVp);
		mIndicator = (CirclePageIndicatorB) headView.findViewById(R.id.indicator);
		banner_rl = headView.findViewById(R.id.banner_rl);
		emptyTip = (TextView) findViewById(R.id.emptyTip);
		ll_cate = findViewById(R.id.ll_cate);
		// Category bar stays hidden until initTablayout has tabs to show.
		ll_cate.setVisibility(View.GONE);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		lRecyclerView = (LRecyclerView) findViewById(R.id.lRecyclerView);

		lRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		listViewAdapter = new BrandMainListAdapter(this);
		lRecyclerViewAdapter = new LRecyclerViewAdapter(listViewAdapter);
		lRecyclerView.setAdapter(lRecyclerViewAdapter);
		lRecyclerViewAdapter.addHeaderView(headView);
		setListener();

	}

	private void setListener() {
		searchImg.setOnClickListener(this);
		rl_arrow.setOnClickListener(this);
		toTopImg.setOnClickListener(this);

		lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				LinearLayoutManager layoutManager = ((LinearLayoutManager) lRecyclerView.getLayoutManager());
				int firstPosition = layoutManager.findFirstVisibleItemPosition();
				if (firstPosition < 3) { // 前三项可见时隐藏回到顶部按钮
					toTopImg.setVisibility(View.GONE);
				} else {
					toTopImg.setVisibility(View.VISIBLE);
				}
			}
		});
		
		lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without network, resetState closes the pull header at once so it does not keep
				// spinning.
				if (!CommonUtil.isNetworkAvailable(context)){
					T.showShortNetError(context);
					resetState();
					return;
				}
				refreshAll = true;
				cid = "";
				// If tab 0 is already selected the refresh is sent here; otherwise selecting it
				// fires onTabSelected, which sends the refresh with cateid "". Before any tabs
				// exist it refreshes directly.
				if (tabLayout.getTabAt(0) != null) {
					if (tabLayout.getTabAt(0).isSelected()) {
						getDataFromServer(true);
					}else {
						tabLayout.getTabAt(0).select();
					}
				}else {
					getDataFromServer(true);
				}
			}
		});
		lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Ignores the callback while a page is still loading, so the same page is not
				// requested twice.
				LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(lRecyclerView);
				if (state == LoadingFooter.State.Loading) {
					return;
				}
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					resetState();
					return;
				}
				// Example: with currentPage 2 and totalpage 5, page 3 is requested; at 5 of 5 the
				// footer switches to no more.
				if (currentPage < totalpage) {
					RecyclerViewStateUtils.setFooterViewState(lRecyclerView, LoadingFooter.State.Loading);
					getDataFromServer(false);
				} else {
					lRecyclerView.setNoMore(true);
				}
			}
		});

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int tabPosition = tab.getPosition();
				if (popwindowAdapter != null) {
					popwindowAdapter.setSeclection(tabPosition);
				}
				// TabLayout selects the first tab added to an empty layout; initTablayout sets
				// firstTab so this automatic selection is swallowed and building the tabs sends no
				// extra request.
				if (firstTab) {
					firstTab = false;
				} else {
					// Tab 0 is the all-categories entry; choosing it sets refreshAll so no center
					// spinner shows, and clickAll so the response keeps the banner and tabs.
					if (tabPosition==0) {
						refreshAll = true;
						clickAll = true;
					}
					cateid = cateList.get(tabPosition).id;
					getDataFromServer(true);
				}

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		
	}

	@Override
	protected void initData() {
		((TextView)findViewById(R.id.title)).setText("超级满减");
		// Returning before the request leaves the error view showing, so its centerRefresh button
		// can call initData again.
		if (!CommonUtil.isNetworkAvailable(context)){
			return;
		}
		neterrorView.setVisibility(View.GONE);
		getDataFromServer(true);
	}

	private void getDataFromServer(final boolean refresh) {
		// Pull-to-refresh sets refreshAll and shows its own header, so the center spinner appears
		// only for tab-driven refreshes.
		if (!refreshAll && refresh) {
			progressbar_loading.setVisibility(View.VISIBLE);
		}
		if (refresh) {
			// Refresh asks for page 1 with home and cateid; load more asks for the next page and
			// drops home, keeping the cateid of the last refresh.
			refreshSeq++;
			requestParams.put("home", 1);
			requestParams.put("cateid", cateid);
			requestParams.put("page", 1);
		} else {
			requestParams.put("page", currentPage + 1);
			requestParams.remove("home");
		}
		final int seq = refreshSeq;
		StringRequest request = new StringRequest(
				CommonUtil.getGetUrl("findSuperHomePageDate.do", requestParams), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Refresh responses always apply; a load-more response that arrives after
						// a newer refresh began is discarded, so items from an older category are
						// not appended to the new list.
						if (!refresh && seq != refreshSeq) {
							return;
						}
						listResponse = GsonTools.changeGsonToBean(response, BrandListResponse.class);
						if ("success".equals(listResponse.result)) {
							if (refresh) {
								int totalSize = listResponse.totalSize;
								int stepSize = listResponse.stepSize;
								currentPage = 1;
								// Page count is totalSize over stepSize rounded up, with a floor
								// of 1: totalSize 45 and stepSize 10 give 4 remainder 5, so 5
								// pages; totalSize 0 or 7 gives 1 page.
								int num = totalSize / stepSize;
								if (num < 1) {
									totalpage = 1;
								} else {
									int mod = totalSize % stepSize;
									if (mod != 0) {
										num = num + 1;
									}
									totalpage = num;
								}

								// A response to a user click on the all tab only clears clickAll;
								// a pull refresh or the initial load reloads the banner and, once,
								// the categories.
								if (clickAll) {
									clickAll = false;
								}else if (refreshAll) {
									adList = listResponse.ad;
									initBanner();
									// hasInit lets the tabs and popup be built only from the first
									// response that carries categories. An entry with id "" is put
									// first, so position 0 means all categories.
									if (!hasInit && listResponse.cateList != null && listResponse.cateList.size() > 0) {
										cateList.clear();
										Cate cate = new Cate();
										cate.name = "全部";
										cate.id = "";
										cateList.add(0, cate);
										cateList.addAll(listResponse.cateList);
										initTablayout();
										initPopupWindow();
										hasInit = true;
									}
								}

								lRecyclerView.scrollToPosition(0);
								// totalSize 0 hides the whole list, banner header included, and
								// shows the empty tip instead.
								if (totalSize==0) {
									emptyTip.setVisibility(View.VISIBLE);
									lRecyclerView.setVisibility(View.GONE);
								}else {
									emptyTip.setVisibility(View.GONE);
									lRecyclerView.setVisibility(View.VISIBLE);
								}
								listViewAdapter.setDataList(listResponse.mSuperBrandList);
							} else {
								// currentPage advances only after a page arrives, so a failed load
								// more asks for the same page again.
								currentPage++;
								listViewAdapter.addAll(listResponse.mSuperBrandList);
							}
						} else {
							T.showShort(context, listResponse.msg);
						}
						// Reached on success and on a server failure, and the error listener does
						// the same, so the refresh header, footer and spinner end for each applied
						// response.
						resetState();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (clickAll) {
							clickAll = false;
						}
						// Volley's timeout error includes its class name in toString, which this
						// match uses to pick the timeout message.
						if (error.toString().contains("TimeoutError")) {
							T.showShort(context, "请求超时");
						}else {
							T.showShortNetError(context);
						}
						resetState();
					}
				});
		mQueue.add(request);
	}

	private void initTablayout() {
		// Removing all tabs and adding from index 0 keeps tab positions equal to cateList indices.
		tabLayout.removeAllTabs();
		firstTab = true;
		for (Cate cate : cateList) {
			tabLayout.addTab(tabLayout.newTab().setText(cate.name));
		}
		if (!ll_cate.isShown()) {
			ll_cate.setVisibility(View.VISIBLE);
		}
	}

	private void resetState() {
		// Clearing refreshAll here limits the flag to the one request it was set for.
		refreshAll = false;
		lRecyclerView.refreshComplete();
		RecyclerViewStateUtils.setFooterViewState(lRecyclerView, LoadingFooter.State.Normal);
		CommonUtil.hideView(progressbar_loading);
	}

	private void setBanner() {
		bannerAdapter = new AdvertImagePagerAdapter(context, adList);
		bannerVp.setAdapter(bannerAdapter);
		// More than one ad binds the indicator and enables swiping; a single ad gets no indicator,
		// no swipe and no auto-scroll.
		if (adList.size() > 1) {
			mIndicator.setViewPager(bannerVp);
			mIndicator.setVisibility(View.VISIBLE);
			bannerVp.setCanScroll(true);
		} else {
			mIndicator.setVisibility(View.GONE);
			bannerVp.stopAutoScroll();
			bannerVp.setCanScroll(false);
		}
	}

	private void initBanner() {
		// A null ad list hides the banner but leaves hasBanner unchanged, unlike an empty list.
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

			if (null == bannerAdapter) {
				setBanner();
				if (adList.size() > 1) {
					bannerVp.setInterval(5000);
					bannerVp.startAutoScroll();
					// Starts at a multiple of the ad count near the middle of the int range: with
					// 4 ads, 1073741823 % 4 is 3, giving 1073741820.
					bannerVp.setCurrentItem((Integer.MAX_VALUE / 2) - ((Integer.MAX_VALUE / 2) % (adList.size())));
				}
			} else {
				// Later refreshes rebuild the adapter for the new ads. Auto-scroll is started again
				// when several ads arrive, and setBanner stops it when one ad remains.
				bannerAdapter = null;
				setBanner();
				if (adList.size() > 1) {
					bannerVp.startAutoScroll();
				}
			}
		}

	}

	private void initPopupWindow() {
		// The popup and grid are built once; the adapter holds cateList itself, so later calls
		// only notify it of changes.
		if (popView == null) {
			popView = (ViewGroup) inflater.inflate(R.layout.homepage_popwindow, null);
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			gv = (GridView) popView.findViewById(R.id.gv);
		    gv.setOnItemClickListener(this);
			if (popwindowAdapter == null) {
				popwindowAdapter = new HomePagePopwindowAdapter2(context,cateList);
			}
			gv.setAdapter(popwindowAdapter);
			CommonUtil.initPopwindow(popupWindow);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Any dismissal turns the arrow back down; the rl_arrow click turns it up when
					// showing.
					arrow.setBackgroundResource(R.drawable.homepage_top_down_arrow);
				}
			});
		} else {
			popwindowAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Selecting the tab fires onTabSelected, which sets cateid and refreshes; picking the tab
		// already selected sends nothing because onTabReselected is empty.
		popwindowAdapter.setSeclection(position);
		popwindowAdapter.notifyDataSetChanged();
		tabLayout.getTabAt(position).select();
		popupWindow.dismiss();
	}

	@Override
	protected void onPause() {
		super.onPause();
		bannerVp.stopAutoScroll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bannerVp.startAutoScroll();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		bannerVp.stopAutoScroll();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.centerRefresh:// 网络错误时重新加载
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			neterrorView.setVisibility(View.GONE);
			progressbar_loading.setVisibility(View.VISIBLE);
			initData();
			break;
		case R.id.searchImg:// 搜索
			 Intent intent = new Intent(this, SeachOrHistoryListActivity.class);
			 intent.putExtra("fromWhich", "BrandMainActivity");
			 startActivity(intent);
			break;
		case R.id.toTopImg:
			if (toTopImg.getVisibility() == View.VISIBLE) {
				toTopImg.setVisibility(View.GONE);
			}
			lRecyclerView.scrollToPosition(0);
			break;
		case R.id.rl_arrow:
			// The popup exists only after the first response with categories, so earlier taps do
			// nothing.
			if (popupWindow == null) {
				return;
			}
			popupWindow.showAsDropDown(tabLayout);
			arrow.setBackgroundResource(R.drawable.homepage_top_up_arrow);
			break;

		default:
			break;
		}
	}

	/**
	 * Gson fills these private fields by name from the response JSON; result "success" marks a
	 * usable payload, and msg is shown otherwise.
	 */
	private class BrandListResponse {
		private String result;
		private String msg;
		private int totalSize;// 总条目数
		private int stepSize;// 步长（即每页包含的条数）
		private List<Ad> ad;
		private List<Cate> cateList;
		private List<SuperBrand> mSuperBrandList;

	}

	/**
	 * One row for BrandMainListAdapter, parsed from each mSuperBrandList entry.
	 */
	public class SuperBrand {
		public String id;
		public String cashstr;
		public String rebateunit;
		public String rebate;
		public String storename;
		public String brandlogo;
		public String title;
		public String todayhotpic;
		public int flag;
		public int finallyDay;

	}

}
