/*
 * Shows a category-filtered, paged two-column product list with an ad banner header, loaded over
 * HTTP through a Volley queue. initView builds the shared request parameters and finds the views;
 * initData wires the listeners and starts two requests, one for categories and one for products.
 * The category reply builds both the scrolling radio title bar and the popup grid, and both
 * selectors change cateid and reload page 1. Pull-to-refresh, load-more, the "all" title and the
 * popup all funnel into getDataFromServer, which mutates the shared requestParams map before each
 * request. lastIndex tracks the selected title index across every selector.
 */
package com.syvovia.myweb.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.storm.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.storm.adapter.HomePagePopwindowAdapter;
import com.syvovia.myweb.storm.adapter.ZkblListViewAdapter;
import com.syvovia.myweb.storm.model.Ad;
import com.syvovia.myweb.storm.model.Cate;
import com.syvovia.myweb.storm.model.ZkblProd;
import com.syvovia.myweb.storm.model.ZkblResponse;
import com.syvovia.myweb.storm.view.AutoScrollViewPager;
import com.syvovia.myweb.storm.view.CirclePageIndicatorB;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.viewpagerindicator.PageIndicator;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;

public class ZkblActivity extends BaseActivity implements IXListViewRefreshListener, IXListViewLoadMore,
		View.OnClickListener, AdapterView.OnItemClickListener, PLA_AbsListView.OnScrollListener, View.OnTouchListener,
		PLA_AdapterView.OnItemClickListener {

	private ProgressBar progressbar_loading;

	private ImageView searchImg;

	private ImageView arrowImg;

	private ViewGroup popView;

	private PopupWindow popupWindow;

	private GridView gv;

	private HomePagePopwindowAdapter popwindowAdapter;

	/**
	 * isAll is true while the "all" category is shown; refreshing is true only between a
	 * pull-to-refresh and its response, and together they decide whether the "home" parameter (and
	 * so the banner) is requested.
	 */
	private boolean isAll = true, refreshing = false;

	private static String PROD_URL = "findBlList.do", CATE_URL = "getBaoliaoCate.do";

	private List<Cate> cateList;

	private XMultiColumnListView listView;

	private List<ZkblProd> prods;

	private ZkblListViewAdapter listViewAdapter;

	private RequestQueue mQueue;

	private View neterrorView, centerRefresh;

	/**
	 * lastIndex is the title index currently selected: 0 means "all", and k >= 1 means the radio
	 * button at child index k - 1.
	 */
	private int lastPosition = -1;

	/**
	 * totalpage is recomputed on every page-1 reply; currentPage advances only when a load-more
	 * reply succeeds, so a failed load retries the same page.
	 */
	private int totalpage = 1, currentPage = 1;

	private String cateid = "0";

	/**
	 * hasBanner remembers whether the last ad list was non-empty, so returning to "all" can show
	 * the banner again without a request.
	 */
	private boolean hasBanner, ignoreNextCheckedChange;

	private List<Ad> adList;

	private List<View> adImages;

	private AdvertImagePagerAdapter bannerAdapter;

	public AutoScrollViewPager bannerVp;

	private PageIndicator mIndicator;

	private View headView;

	private String[] titles;

	private View top_select;

	private TextView top_title_all;

	private RadioGroup top_hs_rg;

	private HorizontalScrollView top_hs;

	private View top_hs_line;

	private int lastIndex = 0;

	private int gray, red;

	private View banner_rl;

	private ImageView[] dots;

	private View toTopImg;

	private ZkblResponse zkblResponse;

	private int adnum, firstVisibleItem;

	/**
	 * lastY and curY hold raw touch Y positions between move events, used by onTouch to detect
	 * scroll direction.
	 */
	private float lastY, curY;

	@Override
	protected void initView() {
		setContentView(R.layout.zkbl);
		// This map is shared by every request; getDataFromServer later adds or removes home,
		// cateid and page, so its contents at send time depend on the last call.
		requestParams = new HashMap<String, Object>();
		requestParams.put("opsys", "apk");
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("stepSize", 20);
		requestParams.put("convertUrlFlag", 1);
		requestParams.put("attr", 1);
		gray = context.getResources().getColor(R.color.homepage_title_gray);
		red = context.getResources().getColor(R.color.homepage_title_red);
		searchImg = (ImageView) findViewById(R.id.searchImg);
		listView = (XMultiColumnListView) findViewById(R.id.listView);
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		toTopImg = findViewById(R.id.toTopImg);
		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);
		headView = inflater.inflate(R.layout.banner, null);
		bannerVp = (AutoScrollViewPager) headView.findViewById(R.id.bannerVp);
		mIndicator = (CirclePageIndicatorB) headView.findViewById(R.id.indicator);
		banner_rl = headView.findViewById(R.id.banner_rl);
		top_select = findViewById(R.id.top_select);
		top_title_all = (TextView) ((LinearLayout) top_select.findViewById(R.id.ll)).getChildAt(0);
		top_hs_line = top_select.findViewById(R.id.top_hs_line);
		top_hs_rg = (RadioGroup) top_select.findViewById(R.id.top_hs_rg);
		top_hs = (HorizontalScrollView) top_select.findViewById(R.id.top_hs);
		arrowImg = (ImageView) top_select.findViewById(R.id.arrowImg);

		// 网络错误页显示时拦截列表的触摸事件
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return neterrorView.isShown() ? true : false;
			}
		});
	}

	@Override
	protected void initData() {
		// Without a network the error page stays visible and no listeners or adapters are set; the
		// centerRefresh button calls initData again later.
		if (CommonUtil.isNetworkAvailable(this) == 0) {// 网络判断
			return;
		}
		neterrorView.setVisibility(View.GONE);
		// The banner header is added before the adapter is set.
		listView.addHeaderView(headView);
		prods = new ArrayList<ZkblProd>();
		listViewAdapter = new ZkblListViewAdapter(this, prods);
		searchImg.setOnClickListener(this);
		// 设置下拉刷新
		listView.setAdapter(listViewAdapter);
		listView.setPullRefreshEnable(this);
		listView.setPullLoadEnable(this);
		listView.setOnScrollListener(this);
		listView.setOnTouchListener(this);
		listView.setOnItemClickListener(this);
		top_title_all.setTextColor(red);
		// Id 0 routes clicks on the "all" title to case 0 in onClick; the radio buttons use ids 1
		// and up, so they never collide.
		top_title_all.setId(0);
		top_title_all.setOnClickListener(this);
		arrowImg.setOnClickListener(this);
		toTopImg.setOnClickListener(this);
		if (CommonUtil.isNetworkAvailable(context) != 0) {
			getCateFromServer();
			getDataFromServer(true);
		} else {
			T.showShortNetError(context);
		}
	}

	private void getCateFromServer() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
		}
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(CATE_URL, requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Only cateList is read from this reply; when it is null, no title bar or
						// popup is built, and the arrow button then shows a network error.
						cateList = GsonTools.changeGsonToBean(response, ZkblResponse.class).cateList;
						if (cateList != null) {
							initTopView();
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

	private void getDataFromServer(final boolean refresh) {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
		}
		if (refresh) {
			// Cancelling pending page requests keeps an older reply from appending into the list
			// after a new page 1 has been requested.
			mQueue.cancelAll("getProds");
		}
		// During a pull-to-refresh the list header shows progress, so the center spinner appears
		// only for other page-1 loads.
		if (!refreshing) {
			if (refresh) {
				progressbar_loading.setVisibility(View.VISIBLE);
			}
		}
		if (refresh) {
			// "home" is sent only for a pull-to-refresh on "all", and its presence later decides
			// whether the banner is rebuilt.
			if (isAll && refreshing) {
				requestParams.put("home", 1);
			} else {
				requestParams.remove("home");
			}
			requestParams.put("cateid", cateid);
			requestParams.put("page", 1);
		} else {
			// Load-more keeps the current cateid and asks for the next page; "home" is removed so
			// no banner data is requested.
			requestParams.put("page", currentPage + 1);
			requestParams.remove("home");
		}
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(PROD_URL, requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (progressbar_loading.getVisibility() == View.VISIBLE) {
							progressbar_loading.setVisibility(View.GONE);
						}
						refreshing = false;
						zkblResponse = GsonTools.changeGsonToBean(response, ZkblResponse.class);
						if (refresh) {
							currentPage = 1;
							prods.clear();
							// Pages of 20: totalSize 45 gives 45 / 20 = 2 with remainder 5, so 3
							// pages; totalSize 40 gives exactly 2; any totalSize below 20,
							// including 0, gives 1.
							if (zkblResponse.totalSize / 20 < 1) {
								totalpage = 1;
							} else {
								totalpage = zkblResponse.totalSize % 20 == 0 ? zkblResponse.totalSize / 20
										: zkblResponse.totalSize / 20 + 1;
							}
							fitProdData();
							// This reads the shared map as it is when the reply arrives, not as it
							// was when the request was sent.
							if (requestParams.containsKey("home")) {
								adList = zkblResponse.ad;
								initBanner();
								// A home reply brings back "all", so a still-selected category
								// title is cleared.
								if (lastIndex != 0) {
									resetState();
								}
							}
							// The position argument is not read; the call hides the to-top button
							// and sets the adapter again to bring the list back to the top.
							smoothToPosition(0);
						} else {
							currentPage++;
							fitProdData();
						}
						stopRefreshAndLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						refreshing = false;
						if (progressbar_loading.getVisibility() == View.VISIBLE) {
							progressbar_loading.setVisibility(View.GONE);
						}
						T.showShortNetError(context);
						// A failed page-1 load empties the list rather than leaving the previous
						// category's items; a failed load-more keeps what is shown.
						if (refresh) {
							prods.clear();
							listViewAdapter.notifyDataSetChanged();
						}
						stopRefreshAndLoadMore();
					}
				});
		stringRequest.setTag("getProds");
		mQueue.add(stringRequest);
	}

	/**
	 * Appends the parsed items to the adapter's list; the adapter is notified even when mlist is
	 * null so the list redraws.
	 */
	private void fitProdData() {
		if (zkblResponse.mlist != null) {
			prods.addAll(zkblResponse.mlist);
		}
		listViewAdapter.notifyDataSetChanged();
	}

	protected void initTopView() {
		/** 添加标题 */
		top_hs_rg.removeAllViews();
		// checkedId equals the title index because each button's id is its index in cateList; the
		// button sits at child index checkedId - 1.
		top_hs_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton currRb = (RadioButton) group.getChildAt(checkedId - 1);
				// The "全部" title sets ignoreNextCheckedChange just before resetState unchecks the current button.
				// That uncheck also reaches this listener, and ignoreNextCheckedChange turns that one call into a
				// no-op so it does not start a second category load.
				if (ignoreNextCheckedChange) {
					ignoreNextCheckedChange = false;
				} else {
					if (CommonUtil.isNetworkAvailable(context) == 0) {
						currRb.setChecked(false);
						T.showShortNetError(context);
						return;
					}
					banner_rl.setVisibility(View.GONE);
					currRb.setTextColor(red);
					if (lastIndex == 0) {
						top_title_all.setTextColor(gray);
					} else {
						((RadioButton) group.getChildAt(lastIndex - 1)).setTextColor(gray);
					}
					// The underline takes the new button's width before tanslateAni moves it.
					int width = currRb.getWidth();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) top_hs_line.getLayoutParams();
					lp.width = width;
					top_hs_line.setLayoutParams(lp);
					tanslateAni(checkedId);
					// cateid comes from the same cateList index as the button id.
					cateid = cateList.get(checkedId).id;
					isAll = false;
					getDataFromServer(true);
				}
			}
		});
		if (cateList != null) {
			int count = cateList.size();
			titles = new String[count];
			for (int i = 0; i < count; i++) {
				// Index 0 is always labelled "全部" whatever the server names it, and gets no radio
				// button; the "all" TextView stands in for it.
				if (i == 0) {
					titles[i] = "全部";
				} else {
					titles[i] = cateList.get(i).name;
				}
			}
			// Buttons are built for indices 1 to count - 1, each with id i at child position i -
			// 1, which the other handlers rely on when they call getChildAt(index - 1).
			for (int i = 1; i < titles.length; i++) {
				RadioButton rb = new RadioButton(context);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				lp.leftMargin = CommonUtil.dip2px(context, 10);
				lp.rightMargin = CommonUtil.dip2px(context, 10);
				rb.setText(titles[i]);
				rb.setTextSize(15);
				rb.setGravity(Gravity.CENTER);
				rb.setId(i);
				rb.setButtonDrawable(android.R.color.transparent);
				rb.setPadding(0, 0, 0, 0);
				rb.setTextColor(gray);
				top_hs_rg.addView(rb, i - 1, lp);
			}
		}

		if (!top_select.isShown()) {
			top_select.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置轮播图适配器和指示器
	 */
	private void setBanner() {
		bannerAdapter = new AdvertImagePagerAdapter(context, adList);
		bannerVp.setAdapter(bannerAdapter);
		mIndicator.setViewPager(bannerVp);
	}

	private void initBanner() {
		// A null ad list hides the banner but leaves hasBanner unchanged, while an empty list also
		// clears hasBanner.
		if (adList == null) {
			if (banner_rl.isShown()) {
				banner_rl.setVisibility(View.GONE);
			}
		} else {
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
				// Auto-scroll and the start position are set only the first time; later replies
				// just swap in a new adapter.
				if (bannerAdapter == null) {
					setBanner();
					bannerVp.setInterval(5000);
					bannerVp.startAutoScroll();
					// The start is the largest multiple of the ad count at or below
					// Integer.MAX_VALUE / 2, for example 1073741820 for 4 ads, so it sits far from
					// both ends.
					bannerVp.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % adList.size());
				} else {
					bannerAdapter = null;
					setBanner();
				}
			}
		}
	}

	private void initPopupWindow() {
		popView = (ViewGroup) inflater.inflate(R.layout.homepage_popwindow, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		gv = (GridView) popView.findViewById(R.id.gv);
		gv.setOnItemClickListener(this);
		// 初始化适配器
		if (popwindowAdapter == null) {
			popwindowAdapter = new HomePagePopwindowAdapter(context, titles);
		}
		gv.setAdapter(popwindowAdapter);
		CommonUtil.initPopwindow(popupWindow);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				arrowImg.setImageResource(R.drawable.homepage_top_down_arrow);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			T.showShortNetError(context);
			return;
		}
		// position is a title index, like lastIndex; picking the current one only leaves the popup
		// open.
		if (position == lastIndex) {
			return;
		} else {
			popwindowAdapter.setSeclection(position);
			popwindowAdapter.notifyDataSetChanged();
			// The popup selects "all" without calling resetState: it recolors, hides the underline
			// and scrolls the bar back itself, and it leaves the radio button's checked state as
			// it is.
			if (position == 0) {
				top_title_all.setTextColor(red);
				((RadioButton) top_hs_rg.getChildAt(lastIndex - 1)).setTextColor(gray);
				top_hs.smoothScrollTo(0, 0);
				top_hs_line.clearAnimation();
				top_hs_line.setVisibility(View.GONE);
				lastIndex = 0;
				isAll = true;
				cateid = "0";
				if (hasBanner) {
					banner_rl.setVisibility(View.VISIBLE);
				}
				getDataFromServer(true);
			} else {
				isAll = false;
				// Grid positions line up with radio buttons shifted by one, since the grid
				// includes "all" at position 0.
				RadioButton currRb = (RadioButton) top_hs_rg.getChildAt(position - 1);
				currRb.setTextColor(red);
				if (lastIndex == 0) {
					top_title_all.setTextColor(gray);
				} else {
					((RadioButton) top_hs_rg.getChildAt(lastIndex - 1)).setTextColor(gray);
				}
				// tanslateAni also sets lastIndex to position, so the underline and selection stay
				// in step.
				tanslateAni(position);
				banner_rl.setVisibility(View.GONE);
				cateid = cateList.get(position).id;
				getDataFromServer(true);
			}
			popupWindow.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Auto-scroll runs only while the activity is in the foreground; onResume restarts it.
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
	protected void onDestroy() {
		// Stopping the queue ends its dispatch threads so no listener runs after the activity is
		// gone.
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	private void smoothToPosition(int position) {
		if (toTopImg.getVisibility() == View.VISIBLE) {
			toTopImg.setVisibility(View.GONE);
		}
		listView.requestFocusFromTouch();
		listView.setAdapter(listViewAdapter);
	}

	@Override
	public void onRefresh() {
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			T.showShortNetError(context);
			if (progressbar_loading.getVisibility() == View.VISIBLE) {
				progressbar_loading.setVisibility(View.GONE);
			}
			// Without a network the pull header is closed after 1000 ms.
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.stopRefresh(CommonUtil.formatDate());
				}
			}, 1000);
		} else {
			// uid is read again because it may have changed since initView built the map.
			requestParams.put("uid", AppApplication.uid);
			if (cateList == null || cateList.size() == 0) {
				getCateFromServer();
			}
			// refreshing must be set before getDataFromServer so the request carries "home" on
			// "all" and skips the center spinner.
			refreshing = true;
			getDataFromServer(true);
		}
	}

	@Override
	public void onLoadMore() {
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			T.showShortNetError(context);
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.stopLoadMore();
				}
			}, 1000);
		} else {
			// With currentPage 3 and totalpage 3 no request is sent; the footer closes after 1000
			// ms with the "到底了" toast.
			if (currentPage >= totalpage) {
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.stopLoadMore();
						T.showShort(context, "到底了");
					}
				}, 1000);
				return;
			} else {
				getDataFromServer(false);
			}
		}
	}

	/**
	 * Called after every product reply, success or failure, so whichever header or footer started
	 * the load is closed.
	 */
	private void stopRefreshAndLoadMore() {
		listView.stopRefresh(CommonUtil.formatDate());
		listView.stopLoadMore();
	}

	// 顶部分类下划线的平移动画
	private void tanslateAni(int id) {
		// Ignoring a repeat index keeps the underline from animating in place and keeps lastIndex
		// unchanged.
		if (id != lastIndex) {
			// 设置宽和滑动距离
			if (lastIndex == 0) {
				top_hs_line.setVisibility(View.VISIBLE);
			}
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) top_hs_line.getLayoutParams();
			View curView = top_hs_rg.getChildAt(id - 1);
			rl.width = curView.getWidth();
			top_hs_line.setLayoutParams(rl);
			// Only X moves, from the previous button's left edge to the current one's; fillAfter
			// keeps the line at the end position after the 400 ms animation.
			TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, top_hs_rg
					.getChildAt(lastIndex == 0 ? 0 : lastIndex - 1).getLeft(), Animation.ABSOLUTE,
					curView.getLeft(), Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
			animation.setDuration(400);
			animation.setFillAfter(true);
			top_hs_line.startAnimation(animation);
			// 联动效果
			int hs_rl_width = top_select.findViewById(R.id.top_fl).getWidth();
			// Centers the chosen button when it lies past half the container: with a 400 px
			// container and a button at left 500 and width 60, curX is 530, so the bar scrolls to
			// 330.
			int curX = curView.getLeft() + curView.getWidth() / 2;
			if (curX > hs_rl_width / 2) {
				top_hs.smoothScrollTo(curX - hs_rl_width / 2, 0);
			} else {
				top_hs.smoothScrollTo(0, 0);
			}
			lastIndex = id;
		}
	}

	/**
	 * Precondition: lastIndex is at least 1, since it reads the button at child lastIndex - 1.
	 */
	private void resetState() {
		cateid = "0";
		RadioButton rb = (RadioButton) top_hs_rg.getChildAt(lastIndex - 1);
		rb.setChecked(false);
		rb.setTextColor(gray);
		top_title_all.setTextColor(red);
		top_hs_line.clearAnimation();
		top_hs_line.setVisibility(View.GONE);
		top_hs.smoothScrollTo(0, 0);
		lastIndex = 0;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case 0:
			if (lastIndex == 0) {
				return;
			}
			if (CommonUtil.isNetworkAvailable(context) == 0) {
				T.showShortNetError(context);
				return;
			}
			// ignoreNextCheckedChange must be set before resetState unchecks the button.
			ignoreNextCheckedChange = ((RadioButton) top_hs_rg.getChildAt(lastIndex - 1)).isChecked();
			isAll = true;
			if (hasBanner) {
				banner_rl.setVisibility(View.VISIBLE);
			}
			resetState();
			getDataFromServer(true);
			break;
		case R.id.toTopImg:
			if (toTopImg.getVisibility() == View.VISIBLE) {
				toTopImg.setVisibility(View.GONE);
			}
			smoothToPosition(0);
			break;
		case R.id.arrowImg:
			// The popup exists only after a category reply with a non-null list, so a missing one
			// is reported as a network error.
			if (popupWindow == null) {
				T.showShortNetError(context);
				return;
			}
			popupWindow.showAsDropDown(top_select);
			arrowImg.setImageResource(R.drawable.homepage_top_up_arrow);
			if (popwindowAdapter != null) {
				popwindowAdapter.setSeclection(lastIndex);
				popwindowAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.centerRefresh:
			if (CommonUtil.isNetworkAvailable(context) == 0) {
				T.showShortNetError(context);
				return;
			}
			neterrorView.setVisibility(View.GONE);
			progressbar_loading.setVisibility(View.VISIBLE);
			// initData reruns the whole setup, including both requests.
			initData();
			break;
		case R.id.searchImg:
			intent = new Intent(this, SeachOrHistoryListActivity.class);
			intent.putExtra("fromWhich", "ZkblActivity");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true while the center spinner shows swallows every touch, so the list cannot
		// be scrolled or pulled during a page-1 load.
		if (progressbar_loading.getVisibility() == View.VISIBLE) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			curY = event.getRawY();
			// A finger moving down (Y rising) with the third or later item at the top shows the
			// to-top button; a finger moving up hides it.
			if (firstVisibleItem >= 3 && curY - lastY > 0) {
				toTopImg.setVisibility(View.VISIBLE);
			} else if (curY - lastY < 0) {
				toTopImg.setVisibility(View.GONE);
			}
			lastY = curY;
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Saved for onTouch, which cannot see the scroll position itself; near the top the to-top
		// button is always hidden.
		this.firstVisibleItem = firstVisibleItem;
		if (firstVisibleItem < 3) {
			toTopImg.setVisibility(View.GONE);
		}
	}
}
