/*
 * Shows a paged, pull-to-refresh list of brand entries loaded over Volley, with a rotating ad
 * banner as the list header and a category bar whose radio buttons mirror a grid popup.
 * onCreateView builds the views and calls initData, which starts the first refresh.
 * getDataFromServer builds query parameters from shared fields (cateid, isAll, refreshing,
 * currentPage); its reply fills superBrands and recomputes the page count, and a reply asked for
 * with the home flag also rebuilds the categories and the banner. Choosing a category in the bar
 * or the popup updates lastIndex, the text colors, the underline and cateid, then refreshes;
 * lastIndex 0 stands for the "all" title. Touch and scroll callbacks show or hide the back-to-top
 * button.
 */
package com.syvovia.myweb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.activity.brand.BrandMainActivity;
import com.syvovia.myweb.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.adapter.BrandMainListViewAdapter;
import com.syvovia.myweb.adapter.HomePagePopwindowAdapter;
import com.syvovia.myweb.model.Ad;
import com.syvovia.myweb.model.Cate;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.AutoScrollViewPager;
import com.syvovia.myweb.view.CirclePageIndicatorB;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;

public class BrandFragment extends BackHandledFragment implements View.OnClickListener, IXListViewRefreshListener,
		IXListViewLoadMore, View.OnTouchListener, AdapterView.OnItemClickListener, PLA_AbsListView.OnScrollListener {
	/**
	 * True while the "all" category is selected; together with refreshing it decides whether a
	 * refresh request carries the home key.
	 */
	private boolean isAll = true;
	/**
	 * Set only by a home reply: true when it has at least one ad. Used to show the banner again
	 * when the user returns to "all".
	 */
	private boolean hasBanner;
	/**
	 * One query map reused by every request; keys are put or removed per request, so values put
	 * once (a, uid, adsuper) are sent with all later requests.
	 */
	private HashMap<String, Object> requestParams;
	private View headView;
	private View banner_rl;
	public AutoScrollViewPager bannerVp;
	private CirclePageIndicatorB mIndicator;
	private AdvertImagePagerAdapter bannerAdapter;
	private GridView gv;
	private HomePagePopwindowAdapter popwindowAdapter;
	private BrandMainListViewAdapter listViewAdapter;
	private PopupWindow popupWindow;
	private ViewGroup popView;
	private RequestQueue mQueue;
	private List<Ad> adList;
	private List<Cate> cateList;
	private List<BrandMainActivity.SuperBrand> superBrands;
	/**
	 * Selected category position: 0 is the "all" title, n of 1 or more is radio button child n-1
	 * with id n, and also grid position n in the popup.
	 */
	private int lastIndex = 0;

	private BrandListResponse listResponse;
	private boolean ignoreNextCheck;
	private String[] titles;
	private int gray, red;
	private ImageView searchImg, arrowImg;
	private TextView emptyTip, top_title_all;
	private HorizontalScrollView top_hs;
	private XMultiColumnListView listView;
	private ProgressBar progressbar_loading;
	private View neterrorView;
	private View top_hs_line, top_select, toTopImg, centerRefresh;
	private RadioGroup top_hs_rg;
	private View mView;
	/**
	 * Set before explicit refreshes and cleared by either callback; while true getDataFromServer
	 * skips showing the progress bar, and with isAll it asks for home data.
	 */
	private boolean refreshing = false;
	/**
	 * totalpage comes from the last refresh reply and currentPage is the last page loaded;
	 * onLoadMore stops once currentPage reaches totalpage.
	 */
	private int totalpage = 1, currentPage = 1;

	/**
	 * Empty string means all categories; sent as the cateid parameter on every refresh.
	 */
	private String cateid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// One queue per created view, stopped again in onDestroyView.
		mQueue = Volley.newRequestQueue(context);
		initView(inflater);
		initData();
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	private void initView(LayoutInflater inflater) {
		mView = inflater.inflate(R.layout.activity_brandmain, null);
		mView.findViewById(R.id.backImg).setVisibility(View.GONE);

		requestParams = new HashMap<String, Object>();
		// Put once here and never removed, so every request sends it.
		requestParams.put("a", 1);

		gray = context.getResources().getColor(R.color.homepage_title_gray);
		red = context.getResources().getColor(R.color.homepage_title_red);

		searchImg = (ImageView) mView.findViewById(R.id.searchImg);
		listView = (XMultiColumnListView) mView.findViewById(R.id.listView);
		progressbar_loading = (ProgressBar) mView.findViewById(R.id.progressbar_loading);
		toTopImg = mView.findViewById(R.id.toTopImg);
		neterrorView = mView.findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);
		headView = inflater.inflate(R.layout.banner, null);
		bannerVp = (AutoScrollViewPager) headView.findViewById(R.id.bannerVp);
		mIndicator = (CirclePageIndicatorB) headView.findViewById(R.id.indicator);
		banner_rl = headView.findViewById(R.id.banner_rl);

		top_select = mView.findViewById(R.id.top_select);
		// The first child of the ll layout acts as the "all" title; initData later gives it id 0
		// so onClick's case 0 handles it.
		top_title_all = (TextView) ((LinearLayout) top_select.findViewById(R.id.ll)).getChildAt(0);
		top_hs_line = top_select.findViewById(R.id.top_hs_line);
		top_hs_rg = (RadioGroup) top_select.findViewById(R.id.top_hs_rg);
		top_hs = (HorizontalScrollView) top_select.findViewById(R.id.top_hs);
		arrowImg = (ImageView) top_select.findViewById(R.id.arrowImg);

		// Only swallows touches while the network error view shows; initData replaces this
		// listener with the fragment itself when the network is up.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (neterrorView.isShown()) {
					return true;
				}
				return false;
			}
		});

		emptyTip = (TextView) mView.findViewById(R.id.emptyTip);
	}

	private void initData() {
		((TextView) mView.findViewById(R.id.title)).setText(R.string.bottombar_brand);
		searchImg.setOnClickListener(this);
		// Offline, initData returns before attaching the adapter and leaves neterrorView visible;
		// the centerRefresh button runs initData again.
		if (!CommonUtil.isNetworkAvailable(context)) {
			return;
		}
		neterrorView.setVisibility(View.GONE);
		listView.addHeaderView(headView);
		superBrands = new ArrayList<BrandMainActivity.SuperBrand>();
		listViewAdapter = new BrandMainListViewAdapter(context, superBrands);
		listView.setAdapter(listViewAdapter);
		listView.setPullRefreshEnable(this);
		listView.setPullLoadEnable(this);
		listView.setOnScrollListener(this);
		listView.setOnTouchListener(this);
		top_title_all.setTextColor(red);
		// Id 0 ties this title to case 0 in onClick and matches lastIndex 0, since the radio
		// buttons get ids from 1 upward.
		top_title_all.setId(0);
		top_title_all.setOnClickListener(this);
		arrowImg.setOnClickListener(this);
		toTopImg.setOnClickListener(this);
		// With refreshing true and isAll still true, the first request carries the home key and so
		// loads categories and ads.
		refreshing = true;
		getDataFromServer(true);
	}
	/**
	 * A refresh (refresh true) asks for page 1 of the current cateid; a load-more asks for
	 * currentPage + 1 without the home key. Example: after a refresh currentPage is 1, load-more
	 * sends page 2, and its success raises currentPage to 2.
	 */
	private void getDataFromServer(final boolean refresh) {
		if (!refreshing) {
			if (refresh) {
				progressbar_loading.setVisibility(View.VISIBLE);
			}
		}
		if (refresh) {
			// Load-more stays off during a refresh; a successful reply turns it back on only when
			// the content is taller than the screen.
			listView.disablePullLoad();
			if (isAll&&refreshing) {
				requestParams.put("home", 1);
			} else {
				requestParams.remove("home");
			}
			requestParams.put("cateid", cateid);
			requestParams.put("page", 1);
		} else {
			requestParams.put("page", currentPage + 1);
			requestParams.remove("home");
		}
		final boolean home = requestParams.containsKey("home");
		StringRequest req = new StringRequest(CommonUtil.getGetUrl("findSuperHomePageDate.do", requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (progressbar_loading.getVisibility() == View.VISIBLE) {
							progressbar_loading.setVisibility(View.GONE);
						}
						refreshing = false;
						// Gson fills BrandListResponse by field name from the reply text.
						listResponse = GsonTools.changeGsonToBean(response, BrandListResponse.class);
						if ("success".equals(listResponse.result)) {
							if (refresh) {
								int size = listResponse.totalSize;
								int pageSize = listResponse.stepSize;
								currentPage = 1;
								// Page count is totalSize divided by stepSize, rounded up, at
								// least 1: 45 and 20 give 2 then 3; 40 and 20 stay 2; 5 and 20
								// give 0, so totalpage is 1.
								int mtotalpage = size / pageSize;
								if (mtotalpage < 1) {
									totalpage = 1;
								} else {
									if (size % pageSize != 0) {
										mtotalpage++;
									}
									totalpage = mtotalpage;
								}
								// Uses the "home" flag captured when this request was built, so a
								// newer request does not change how this reply is handled.
								if(home){
									cateList=listResponse.cateList;
									if(cateList!=null){
										// initTopView runs first because initPopupWindow hands its
										// titles array to the grid adapter.
										initTopView();
										initPopupWindow();
									}
									adList=listResponse.ad;
									initBanner();
									// A home reply puts the bar back on "all" when a category
									// button was selected.
									if (lastIndex != 0) {
										resetState();
									}
								}
								// A size of zero hides the list and shows emptyTip instead.
								if (size == 0) {
									emptyTip.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else {
									superBrands.clear();
									fitProdData();
									emptyTip.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									// Setting the adapter again inside smoothToPosition brings the
									// refreshed list back to its start.
									smoothToPosition(0);
								}
								
								// Estimates content height from the first row's measured height
								// times the entry count, plus 143dp of title area, the status bar
								// and 115dp of banner when shown. Example: 286px title, 50px
								// status bar and two 400px rows make 1136px; on a 1920px screen
								// load-more is disabled.
								if (size > 0) {
									View view = listViewAdapter.getView(0, null, listView);
									view.measure(0, 0);
									int hcell = view.getMeasuredHeight();
									int titleH = CommonUtil.dip2px(context, 143);
									int listy = titleH + ScreenUtils.getStatusHeight(context);
									// 有轮播图的情况
									if (banner_rl.isShown()) {
										listy += CommonUtil.dip2px(context, 115);
									}
									listy += superBrands.size() * hcell;
									if (listy < ScreenUtils.getScreenHeight(context)) {
										listView.disablePullLoad();
									} else {
										listView.setPullLoadEnable(BrandFragment.this);
									}
								}
							} else {
								// Load-more success counts the page before appending its entries.
								currentPage++;
								fitProdData();
							}
						} else {
							// A result other than "success" only shows the reply's msg text.
							T.showShort(context, listResponse.msg);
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
						// A failed refresh empties the list; a failed load-more keeps the pages
						// already shown.
						if (refresh) {
							superBrands.clear();
							listViewAdapter.notifyDataSetChanged();
						}
						stopRefreshAndLoadMore();
					}
				});
		mQueue.add(req);
	}

	private void fitProdData() {
		// A null page list adds nothing, but the adapter is still notified.
		if (listResponse.mSuperBrandList != null) {
			superBrands.addAll(listResponse.mSuperBrandList);
		}
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the radio buttons from cateList: titles[0] is the fixed "all" text and titles[n] is
	 * the name of cateList[n-1]; button n gets id n at child index n-1. Example: 3 categories give
	 * a titles array of 4 and buttons with ids 1 to 3.
	 */
	protected void initTopView() {
		top_hs_rg.removeAllViews();
		top_hs_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids start at 1, so id minus 1 is both the child index and the cateList index.
				int index=checkedId-1;
				RadioButton rb = (RadioButton) group.getChildAt(index);
				// onClick case 0 sets ignoreNextCheck before resetState unchecks the previous button. The
				// check change that this fires is swallowed here, so it doesn't start a second
				// category load.
				if (ignoreNextCheck) {
					ignoreNextCheck = false;
					return;
				}
				if (!CommonUtil.isNetworkAvailable(context)) {
					// Offline, the clicked button is unchecked again and no request is made.
					rb.setChecked(false);
					T.showShortNetError(context);
					return;
				}
				banner_rl.setVisibility(View.GONE);

				rb.setTextColor(red);
				if (lastIndex == 0) {
					top_title_all.setTextColor(gray);
				} else {
					RadioButton rb_last = (RadioButton) group.getChildAt(lastIndex - 1);
					rb_last.setTextColor(gray);
				}
				// The underline takes the selected button's width before it is moved.
				int width = rb.getWidth();
				RelativeLayout.LayoutParams linep = (RelativeLayout.LayoutParams) top_hs_line.getLayoutParams();
				linep.width = width;
				top_hs_line.setLayoutParams(linep);
				tanslateAni(checkedId);
				cateid = cateList.get(index).id;
				isAll = false;
				getDataFromServer(true);
			}
		});
		if (cateList != null) {
			int cateNum = cateList.size();
			titles = new String[cateNum + 1];
			for (int i = 0; i < cateNum; i++) {
				if (i == 0) {
					titles[i] = "\u5168\u90e8";
				}
				titles[i + 1] = cateList.get(i).name;
			}

			for (int i = 1; i < titles.length; i++) {
				RadioButton rb = new RadioButton(context);
				// A height of -1 is MATCH_PARENT, so each button fills the bar's height.
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, -1);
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
	 * Each call makes a new adapter for adList. Several ads get the indicator and swiping; a
	 * single ad stops auto-scroll and swiping.
	 */
	private void setBanner() {
		bannerAdapter = new AdvertImagePagerAdapter(context, adList);
		bannerVp.setAdapter(bannerAdapter);
		if (adList.size() > 1) {
			mIndicator.setViewPager(bannerVp);
			bannerVp.setCanScroll(true);
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mIndicator.setVisibility(View.GONE);
			bannerVp.stopAutoScroll();
			bannerVp.setCanScroll(false);
		}
	}

	private void initBanner() {
		// A null ad list hides the banner and leaves hasBanner unchanged.
		if(adList==null){
			if(banner_rl.isShown()){
				banner_rl.setVisibility(View.GONE);
			}
		}else{
			if(adList.size()==0){
				hasBanner=false;
				if(banner_rl.isShown()){
					banner_rl.setVisibility(View.GONE);
				}
			}else{
				hasBanner=true;
				if(!banner_rl.isShown()){
					banner_rl.setVisibility(View.VISIBLE);
				}
				if (bannerAdapter == null) {
					setBanner();
					if (adList.size() > 1) {
						bannerVp.setInterval(5000);
						bannerVp.startAutoScroll();
						// Starts near the middle of the int range at a multiple of the ad count,
						// leaving room to swipe either way. Example: for 3 ads, Integer.MAX_VALUE
						// / 2 is 1073741823, which is already divisible by 3, so that is the
						// start.
						bannerVp.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % adList.size());
					}
				} else {
					// An existing banner gets a new adapter for the new ad list, and auto-scroll
					// is started again for several ads.
					bannerAdapter = null;
					setBanner();
					if (adList.size() > 1) {
						bannerVp.setInterval(5000);
						bannerVp.startAutoScroll();
					}
				}
			}
		}
	}
	/**
	 * 初始化分类选择的popupwindow弹出框
	 */
	private void initPopupWindow() {
		// Rebuilt on every home reply with categories; the grid shows the same titles array as the
		// radio bar, so grid position n matches lastIndex n.
		popView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.homepage_popwindow, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		gv = (GridView) popView.findViewById(R.id.gv);
		gv.setOnItemClickListener(this);
		popwindowAdapter = new HomePagePopwindowAdapter(context, titles);
		gv.setAdapter(popwindowAdapter);
		CommonUtil.initPopwindow(popupWindow);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Closing the popup by any path restores the down arrow.
				arrowImg.setImageResource(R.drawable.homepage_top_down_arrow);
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			return;
		}
		if (position == lastIndex) {
			return;
		}
		popwindowAdapter.setSeclection(position);
		popwindowAdapter.notifyDataSetChanged();
		if (position == 0) {
			top_title_all.setTextColor(red);
			// lastIndex is at least 1 here, since the equal-position case returned above.
			RadioButton rb_last = (RadioButton) top_hs_rg.getChildAt(lastIndex - 1);
			rb_last.setTextColor(gray);
			top_hs.smoothScrollTo(0, 0);
			top_hs_line.clearAnimation();
			top_hs_line.setVisibility(View.GONE);
			lastIndex = 0;
			isAll = true;
			cateid = "";
			if (hasBanner) {
				banner_rl.setVisibility(View.VISIBLE);
			}
			getDataFromServer(true);
		} else {
			isAll = false;
			RadioButton rb = (RadioButton) top_hs_rg.getChildAt(position - 1);
			rb.setTextColor(red);
			if (lastIndex == 0) {
				top_title_all.setTextColor(gray);
			} else {
				RadioButton rb_last = (RadioButton) top_hs_rg.getChildAt(lastIndex - 1);
				rb_last.setTextColor(gray);
			}
			// tanslateAni also records position as the new lastIndex.
			tanslateAni(position);
			banner_rl.setVisibility(View.GONE);
			cateid = cateList.get(position - 1).id;
			getDataFromServer(true);
		}
		popupWindow.dismiss();
	}
	
	private int firstVisibleItem;
	private float lastY, curY;

	private void smoothToPosition(final int position) {
		// Hides the back-to-top button, then setting the adapter again returns the list to its
		// start.
		if (toTopImg.getVisibility() == View.VISIBLE) {
			toTopImg.setVisibility(View.GONE);
		}
		listView.requestFocusFromTouch();
		listView.setAdapter(listViewAdapter);
	}

	@Override
	public void onRefresh() {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			if (progressbar_loading.getVisibility() == View.VISIBLE) {
				progressbar_loading.setVisibility(View.GONE);
			}
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.stopRefresh(CommonUtil.formatDate());
				}
			}, 1000);
			return;
		}
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("adsuper", 1);
		refreshing = true;
		getDataFromServer(true);
	}
	@Override
	public void onLoadMore() {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.stopLoadMore();
				}
			}, 1000);
			return;
		}
		if (currentPage >= totalpage) {
			listView.disablePullLoad();
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.stopLoadMore();
					T.showShort(context, "\u6ca1\u6709\u6570\u636e\u4e86");
				}
			}, 1000);
			return;
		}
		getDataFromServer(false);
	}

	/**
	 * Ends both pull indicators and hides the progress bar after every reply, whether it succeeded
	 * or failed.
	 */
	private void stopRefreshAndLoadMore() {
		listView.stopRefresh(CommonUtil.formatDate());
		listView.stopLoadMore();
		CommonUtil.hideView(progressbar_loading);
	}
	/**
	 * 切换分类下划线的移动动画
	 */
	private void tanslateAni(int toposition) {
		// Reselecting the current position does nothing, so the underline isn't animated again.
		if (toposition == lastIndex) {
			return;
		}
		if (lastIndex == 0) {
			top_hs_line.setVisibility(View.VISIBLE);
		}
		RelativeLayout.LayoutParams linep = (RelativeLayout.LayoutParams) top_hs_line.getLayoutParams();
		int toWidth = top_hs_rg.getChildAt(toposition - 1).getWidth();
		linep.width = toWidth;
		top_hs_line.setLayoutParams(linep);

		// From "all" the underline starts at the first button's left edge, since the "all" title
		// is not in the radio group.
		int fromP = lastIndex == 0 ? 0 : lastIndex - 1;
		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, top_hs_rg.getChildAt(fromP).getLeft(),
				Animation.ABSOLUTE, top_hs_rg.getChildAt(toposition - 1).getLeft(), Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		animation.setDuration(400);
		animation.setFillAfter(true);
		top_hs_line.startAnimation(animation);

		// Centers the chosen button in the bar when it can. Example: a 720px container and a
		// button at left 900 with width 100 give a center of 950, beyond 360, so the bar scrolls
		// to 590.
		int hsTotalWidth = top_select.findViewById(R.id.top_fl).getWidth();
		int left = top_hs_rg.getChildAt(toposition - 1).getLeft()
				+ top_hs_rg.getChildAt(toposition - 1).getWidth() / 2;
		if (left > hsTotalWidth / 2) {
			top_hs.smoothScrollTo(left - hsTotalWidth / 2, 0);
		} else {
			top_hs.smoothScrollTo(0, 0);
		}
		// Updated last because fromP above needs the previous value.
		lastIndex = toposition;
	}
	/**
	 * 恢复到“全部”分类的选中状态
	 */
	private void resetState() {
		cateid = "";
		// Both callers reach this only with lastIndex of 1 or more, so the child index is valid.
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
		switch (v.getId()) {
		case R.id.arrowImg:
			// The popup exists only after a home reply with categories, so before that a network
			// error is shown.
			if (popupWindow == null) {
				T.showShortNetError(context);
				return;
			}
			popupWindow.showAsDropDown(top_select);
			arrowImg.setImageResource(R.drawable.homepage_top_up_arrow);
			if (popwindowAdapter != null) {
				// Marks the current category in the grid each time the popup opens.
				popwindowAdapter.setSeclection(lastIndex);
				popwindowAdapter.notifyDataSetChanged();
			}
			break;
		case 0:
			// Already on "all": no request.
			if (lastIndex == 0) {
				return;
			}
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			ignoreNextCheck=true;
			isAll = true;
			// refreshing true makes getDataFromServer send the home key while isAll is true.
			refreshing=true;
			if (hasBanner) {
				banner_rl.setVisibility(View.VISIBLE);
			}
			resetState();
			progressbar_loading.setVisibility(View.VISIBLE);
			getDataFromServer(true);
			break;
		case R.id.searchImg:
			Intent intent = new Intent(context, SeachOrHistoryListActivity.class);
			intent.putExtra("fromWhich", "BrandMainActivity");
			startActivity(intent);
			break;
		case R.id.toTopImg:
			if (toTopImg.getVisibility() == View.VISIBLE) {
				toTopImg.setVisibility(View.GONE);
			}
			smoothToPosition(0);
			break;
		case R.id.centerRefresh:
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			// Runs the whole start-up again, including adding the header and attaching the
			// adapter.
			neterrorView.setVisibility(View.GONE);
			progressbar_loading.setVisibility(View.VISIBLE);
			initData();
			break;
		}
	}
	/**
	 * Gson target for the reply; field names must match the reply's keys. result must equal
	 * "success", totalSize and stepSize drive the page count, and ad and cateList are read only on
	 * home replies.
	 */
	private class BrandListResponse {
		private String result;
		private String msg;
		private int totalSize;
		private int stepSize;
		private List<BrandMainActivity.SuperBrand> mSuperBrandList;
		private List<Ad> ad;
		private List<Cate> cateList;
	}
	@Override
	public boolean onBackPressed() {
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (progressbar_loading.getVisibility() == View.VISIBLE) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			curY = event.getRawY();
			if (firstVisibleItem >= 3 && (curY - lastY) > 0) {
				toTopImg.setVisibility(View.VISIBLE);
			} else if ((curY - lastY) < 0) {
				toTopImg.setVisibility(View.GONE);
			}
			lastY = curY;
			break;
		}
		return false;
	}
	/**
	 * 记录当前第一项的下标
	 */
	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for onTouch, which shows the back-to-top button only from item 3 on.
		this.firstVisibleItem = firstVisibleItem;
		// Near the top (first visible item below 6) the back-to-top button is hidden while
		// scrolling.
		if (firstVisibleItem < 6) {
			toTopImg.setVisibility(View.GONE);
		}
	}
	/**
	 * Required by PLA_AbsListView.OnScrollListener; scroll state changes need no handling here.
	 */
	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
	}
}
