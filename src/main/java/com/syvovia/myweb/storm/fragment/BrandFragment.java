/*
 * Shows a pull-to-refresh, paged, multi-column list of brands that it fetches with Volley from
 * findSuperHomePageDate.do, with an optional banner header and a category strip above the list.
 * initData sets up the list only when the network check passes, then issues the first refresh.
 * getDataFromServer builds each query from the shared requestParams map. Its response handler
 * either replaces the list (page 1) or appends the next page. When a request carried "home", the
 * category radio strip, the dropdown popup and the banner are rebuilt from the response. Picking a
 * category from the strip, the popup or the leading all title updates cateid, isAll and lastIndex,
 * then requests page 1 again.
 */
package com.syvovia.myweb.storm.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.syvovia.myweb.storm.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.storm.adapter.BrandMainListViewAdapter;
import com.syvovia.myweb.storm.adapter.HomePagePopwindowAdapter;
import com.syvovia.myweb.storm.model.Ad;
import com.syvovia.myweb.storm.model.Cate;
import com.syvovia.myweb.storm.view.AutoScrollViewPager;
import com.syvovia.myweb.storm.view.CirclePageIndicatorB;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;

/**
 * 品牌
 * 
 */
@SuppressLint("InflateParams")
public class BrandFragment extends BackHandledFragment implements View.OnClickListener, IXListViewRefreshListener,
																IXListViewLoadMore, View.OnTouchListener, PLA_AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	/** flag 用来判断同一按钮事件在多次设置时，当前执行是否应该忽略 */
	private boolean flag;
	private View mView;
	private ImageView searchImg;
	private XMultiColumnListView listView;
	private RequestQueue mQueue;
	private BrandListResponse listResponse;
	/**
	 * Page count computed from totalSize and stepSize on each successful page-1 response;
	 * onLoadMore stops once currentPage reaches it.
	 */
	private int totalpage = 1;
	/**
	 * Last page loaded; reset to 1 by a successful refresh and advanced only after a successful
	 * load-more response, so a failed load-more retries the same page.
	 */
	private int currentPage = 1;
	private BrandMainListViewAdapter listViewAdapter;
	private List<BrandMainActivity.SuperBrand> superBrands;
	private View toTopImg;
	private float lastY, curY;
	private View headView;
	public AutoScrollViewPager bannerVp;
	private AdvertImagePagerAdapter bannerAdapter;
	private List<Ad> adList;
	/**
	 * Query parameters shared by every request; keys such as home, cateid, page, uid and adsuper
	 * persist between calls, so each request also carries whatever earlier steps left in the map.
	 */
	private HashMap<String, Object> requestParams;
	private View top_select;
	private CirclePageIndicatorB mIndicator;
	private TextView top_title_all;
	private HorizontalScrollView top_hs;
	private RadioGroup top_hs_rg;
	private View top_hs_line;
	private List<Cate> cateList;
	private String[] titles;
	private int gray;
	private int red;
	private PopupWindow popupWindow;
	private ViewGroup popView;
	private GridView gv;
	private ImageView arrowImg;
	private HomePagePopwindowAdapter popwindowAdapter;
	/**
	 * True while the all title is selected; together with refreshing it decides whether "home" is
	 * sent.
	 */
	private boolean isAll = true;
	/**
	 * Empty while the all selection is active, otherwise the id of the chosen category.
	 */
	private String cateid = "";
	/**
	 * Selected category: 0 for the all title, otherwise the radio button id, which is one more
	 * than the button's child position in top_hs_rg and equals its position in the popup grid.
	 */
	private int lastIndex = 0;
	private View banner_rl;
	/**
	 * Set before a first load, pull-to-refresh or all-title click and cleared in both response
	 * callbacks; while true the spinner is skipped and "home" can be sent.
	 */
	private boolean refreshing = false;
	private View neterrorView;
	private View centerRefresh;
	/**
	 * Written by onScroll and read by onTouch to decide when the back-to-top button may appear.
	 */
	private int firstVisibleItem;
	/**
	 * Remembers whether the last banner data had ads, so the banner can be shown again when
	 * returning to the all selection.
	 */
	private boolean hasBanner;
	private ProgressBar progressbar_loading;
	private TextView emptyTip;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The queue is created before initData because initData may already enqueue the first
		// request.
		mQueue = Volley.newRequestQueue(context);
		initView(inflater);
		initData();
		return mView;
	}

	@Override
	public void onDestroyView() {
		// Stops the queue created in onCreateView when the view is torn down.
		super.onDestroyView();
		if (mQueue != null) {
			mQueue.stop();
		}
	}
	 
	@Override
	public boolean onBackPressed() {
		// Returning false leaves back handling to the caller.
		return false;
	}
	
	/**
	 * Inflates the layout and looks up views; apart from the retry button and a blocking touch
	 * listener, listeners are attached later in initData.
	 */
	private void initView(LayoutInflater inflater){
		mView  = inflater.inflate(R.layout.activity_brandmain, null);
		mView.findViewById(R.id.backImg).setVisibility(View.GONE);
		requestParams = new HashMap<String, Object>();
		// "a" is set once here and is sent with every request.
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
		// The all title is the first child of the ll layout inside the strip.
		top_title_all = (TextView) ((LinearLayout) top_select.findViewById(R.id.ll)).getChildAt(0);
		top_hs_line = top_select.findViewById(R.id.top_hs_line);
		top_hs_rg = (RadioGroup) top_select.findViewById(R.id.top_hs_rg);
		top_hs = (HorizontalScrollView) top_select.findViewById(R.id.top_hs);
		arrowImg = (ImageView) top_select.findViewById(R.id.arrowImg);
		// Swallows list touches while the network error view is showing; initData replaces this
		// listener with the fragment itself once the network is available.
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//状态是否发生错误，只要发生错误，把list的onTouch事件截获
				return neterrorView.isShown();
			}
		});
		
		emptyTip = (TextView) mView.findViewById(R.id.emptyTip);
	}
	
	/**
	 * Runs on creation and again from the centerRefresh retry; when the network check returns 0,
	 * nothing is attached and no request is made.
	 */
	private void initData() {
		((TextView)mView.findViewById(R.id.title)).setText(R.string.bottombar_brand);
		searchImg.setOnClickListener(this);
		
		//若网络可用
		if(CommonUtil.isNetworkAvailable(context) != 0){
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
			// Giving the all title id 0 routes its clicks to case 0 in onClick.
			top_title_all.setId(0);
			top_title_all.setOnClickListener(this);
			arrowImg.setOnClickListener(this);
			toTopImg.setOnClickListener(this);
			
			//首次加载数据
			refreshing = true;
			getDataFromServer(true);
		}
		
	}


	/**
	 * 与服务器进行交互获取商品数据
	 * @param refresh
	 */
	private void getDataFromServer(final boolean refresh){
		//若不是刷新，显示进度条
		if(!refreshing && refresh){
			// The spinner appears only for page-1 requests that did not come through a path that
			// sets refreshing.
			progressbar_loading.setVisibility(View.VISIBLE);
		}
		
		if(refresh){
			// Load-more stays disabled until the response measures whether the list fills the
			// screen.
			listView.disablePullLoad();
			
			// "home" is sent only for an all-selection refresh reached through a path that sets
			// refreshing; the response handler checks for this key to rebuild the strip, popup and
			// banner.
			if(isAll && refreshing){
				requestParams.put("home", 1);
			}else{
				requestParams.remove("home");
			}
				
			requestParams.put("cateid", cateid);
			requestParams.put("page", 1);
		}else{
			// Asks for the next page, but currentPage itself moves only when the response
			// succeeds.
			requestParams.put("page", currentPage + 1);
			requestParams.remove("home");
		}
	
		// requestParams is read again inside the callback, so the "home" check sees the map as it
		// is when the response arrives.
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl("findSuperHomePageDate.do",requestParams),
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (progressbar_loading.getVisibility() == View.VISIBLE) {
					progressbar_loading.setVisibility(View.GONE);
				}
				refreshing = false;
				listResponse = GsonTools.changeGsonToBean(response, BrandListResponse.class);

				// Only a "success" result changes the data; any other result shows msg as a toast.
				if("success".equals(listResponse.result)){
					if(refresh){
						int totalSize = listResponse.totalSize;
						int stepSize = listResponse.stepSize;
						currentPage = 1;
						// Example: totalSize 45, stepSize 20 gives 45/20 = 2 with remainder 5, so
						// 3 pages; totalSize 10 gives 0 and takes the 1-page branch. A stepSize of
						// 0 throws ArithmeticException here.
						if (totalSize / stepSize < 1) {
							totalpage = 1;
						} else {
							totalpage = totalSize % stepSize == 0 ? totalSize / stepSize : totalSize / stepSize + 1;
						}
						//加载头部视图数据
						if(requestParams.containsKey("home")){
							//topcate
							cateList = listResponse.cateList;
							// The strip and popup are rebuilt only when the response includes
							// cateList.
							if (cateList != null) {
								//init top
								initTopView();
								initPopupWindow();
							}
							
							//banner
							adList = listResponse.ad;
							initBanner();
							
							//若处理分类，重置了View，滚动也跟随重置
							if(lastIndex != 0){
								resetState();
							}
						}
						// No items: the empty tip replaces the list.
						if(totalSize == 0){
							emptyTip.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}else{
							
							// Clearing first makes page 1 replace the list rather than append to
							// it.
							superBrands.clear();
							fitProdData();
							
							emptyTip.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							// Returns the list to its top after new data arrives.
							smoothToPosition(0);
						}
						// Estimates the content height from the first item's measured height times
						// the item count. It adds 47 + 48 + 48 dp plus the status bar, and 115 dp
						// when the banner is shown. Example: 4 items of 200 px plus 400 px of
						// fixed parts is 1200 px, so a 1920 px screen keeps load-more off.
						if(totalSize > 0){
							View itemView = listViewAdapter.getView(0, null, listView);
							itemView.measure(0, 0);
							int itemHeight = itemView.getMeasuredHeight();
							
							int totalHeight = CommonUtil.dip2px(context, 47 + 48 + 48)+ScreenUtils.getStatusHeight(context);
							
							if(banner_rl.isShown()){
								totalHeight += CommonUtil.dip2px(context, 115);
							}
							
							totalHeight += superBrands.size()*itemHeight;
							//若数据条数不够一屏，关闭加载更多
							if(totalHeight < ScreenUtils.getScreenHeight(context)){
								listView.disablePullLoad();
							}else{
								listView.setPullLoadEnable(BrandFragment.this);
							}
						}
						
					}else{
						// Load-more success: advance the page, then append its items.
						currentPage++;
						fitProdData();
					}
				}else{
					T.showShort(context, listResponse.msg);
				}
				// Runs for both success and failure results so the pull and load-more indicators
				// always stop.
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
				// A failed refresh empties the list; a failed load-more keeps the items already
				// shown.
				if(refresh){
					superBrands.clear();
					listViewAdapter.notifyDataSetChanged();
				}
	
				stopRefreshAndLoadMore();
			}
				});
	
		mQueue.add(stringRequest);
	}
	
	/**
	 * 填充控件数据
	 */
	private void fitProdData(){
		// Appends the current response's brands if present and always notifies the adapter.
		if (listResponse.mSuperBrandList != null) {
			superBrands.addAll(listResponse.mSuperBrandList);
		}
		listViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 动态加载顶部的文字
	 */
	protected void initTopView() {
		// Rebuilds the strip from titles on every home response, replacing any earlier buttons.
		top_hs_rg.removeAllViews();
		top_hs_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the button id set below, so the button sits at child checkedId - 1.
				final RadioButton currRb = (RadioButton) group.getChildAt(checkedId - 1);
				// flag is set by the all-title click so that the next change event is ignored
				// once.
				if (flag) {
					flag = false;
					// 忽略
				} else if (CommonUtil.isNetworkAvailable(context)==0) {
					// 还原checkbox
					currRb.setChecked(false);
					T.showShortNetError(context);
				} else {
					banner_rl.setVisibility(View.GONE);
				
					currRb.setTextColor(red);
					if (lastIndex == 0) {
						top_title_all.setTextColor(gray);
					} else
						((RadioButton) group.getChildAt(lastIndex - 1)).setTextColor(gray);
					// 线的移动达到和背景一样的宽度
					int width = currRb.getWidth();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) top_hs_line.getLayoutParams();
					lp.width = width;
					top_hs_line.setLayoutParams(lp);
					//动画
					tanslateAni(checkedId);
					
					// Category index is checkedId - 1 because titles[0] holds the all entry.
					cateid = cateList.get(checkedId - 1).id;
	
					isAll = false;
					getDataFromServer(true);
				}
			}
		});
	
		if (cateList != null) {
	
			int count = cateList.size();
			// titles holds "全部" at index 0, followed by the category names. Example: 3 categories
			// give titles of length 4 and buttons with ids 1 to 3 at child positions 0 to 2.
			titles = new String[count + 1];
			for (int i = 0; i < count; i++) {
				if (i == 0) {
					titles[i] = "全部";
				}
				titles[i + 1] = cateList.get(i).name;
			}
	
			for (int i = 1; i < titles.length; i++) {
				RadioButton rb = new RadioButton(context);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.MATCH_PARENT);
				lp.leftMargin = CommonUtil.dip2px(context, 10);
				lp.rightMargin = CommonUtil.dip2px(context, 10);
				rb.setText(titles[i]);
				rb.setTextSize(15);
				rb.setGravity(Gravity.CENTER);
				// The button id equals its titles index, so it matches the popup grid position and
				// lastIndex.
				rb.setId(i);
				// A transparent button drawable hides the radio circle so only the text shows.
				rb.setButtonDrawable(android.R.color.transparent);
				rb.setPadding(0, 0, 0, 0);
				rb.setTextColor(gray);
				top_hs_rg.addView(rb, i - 1, lp);
	
			}
		}
		
		 // The strip stays hidden until the first home response builds it.
		 if(!top_select.isShown()){
				top_select.setVisibility(View.VISIBLE);
			}
	}
	
	private void setBanner(){
		// Builds a new adapter each call. With more than one ad the indicator is bound; otherwise
		// auto-scroll is stopped and swiping is disabled.
		bannerAdapter = new AdvertImagePagerAdapter(context, adList);
		bannerVp.setAdapter(bannerAdapter);
	
		if(adList.size() > 1){
			mIndicator.setViewPager(bannerVp);
			mIndicator.setVisibility(View.VISIBLE);
		}else{
			mIndicator.setVisibility(View.GONE);
			bannerVp.stopAutoScroll();
			bannerVp.setCanScroll(false);
		}
	}
	
	/**
	 * 加载banner
	 */
	private void initBanner() {
		// A null ad list hides the banner but leaves hasBanner unchanged; an empty list also
		// clears hasBanner.
		if(adList == null){
			if (banner_rl.isShown()) {
				banner_rl.setVisibility(View.GONE);
			}
		}else if(adList.size() == 0){
			hasBanner = false;
			if (banner_rl.isShown()) {
				banner_rl.setVisibility(View.GONE);
			}
		}else{
			hasBanner = true;
			if(!banner_rl.isShown()){
				banner_rl.setVisibility(View.VISIBLE);
			}
			// On the first build, multiple ads start auto-scrolling every 5000 ms.
			if(bannerAdapter == null){
				setBanner();
				//无限循环
				if(adList.size() > 1){
					bannerVp.setInterval(5000);
					bannerVp.startAutoScroll();
					// % binds before -, so the start item is Integer.MAX_VALUE / 2 minus its
					// remainder by the ad count. Example: 1073741823 is a multiple of 3, so 3 ads
					// start there, far from either end.
					bannerVp.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2% adList.size());
				}
				
			}else{
				// Later rebuilds swap in a new adapter without restarting auto-scroll.
				bannerAdapter = null;
				setBanner();
			}
			
		}
	}

	private void initPopupWindow() {

		// A new popup is made each time the strip is rebuilt.
		popView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.homepage_popwindow, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		gv = (GridView) popView.findViewById(R.id.gv);
		gv.setOnItemClickListener(this);
		
		// The adapter is created only on the first call, so it keeps the titles array from that
		// call.
		if (popwindowAdapter == null) {
			popwindowAdapter = new HomePagePopwindowAdapter(context, titles);
		}

		gv.setAdapter(popwindowAdapter);
		CommonUtil.initPopwindow(popupWindow);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the down arrow that the arrow click switched to up.
				arrowImg.setImageResource(R.drawable.homepage_top_down_arrow);
			}
		});

	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Popup positions use the same indexing as lastIndex: 0 for all, n for the nth category.
		if(CommonUtil.isNetworkAvailable(context) == 0){
			T.showShortNetError(context);
		}else{
			// Picking the current selection does nothing and leaves the popup open.
			if (position == lastIndex) {
			} else {
				popwindowAdapter.setSeclection(position);
				popwindowAdapter.notifyDataSetChanged();
				// Back to all. refreshing stays false here, so "home" is not sent and the strip
				// and banner are not rebuilt.
				if (position == 0) {
					top_title_all.setTextColor(red);
					((RadioButton) top_hs_rg.getChildAt(lastIndex - 1)).setTextColor(gray);
					top_hs.smoothScrollTo(0, 0);
					top_hs_line.clearAnimation();
					top_hs_line.setVisibility(View.GONE);
	
					lastIndex = 0;
					isAll = true;
					cateid = "";
					//若有广告，显示
					if(hasBanner){
						banner_rl.setVisibility(View.VISIBLE);
					}
					getDataFromServer(true);
				} else {
					isAll = false;
					final RadioButton currRb = (RadioButton) top_hs_rg.getChildAt(position - 1);
					currRb.setTextColor(red);
					if (lastIndex == 0) {
						top_title_all.setTextColor(gray);
					} else
						((RadioButton) top_hs_rg.getChildAt(lastIndex - 1)).setTextColor(gray);
					// Moves the underline and updates lastIndex, so the old selection must be
					// recolored before this call.
					tanslateAni(position);
					banner_rl.setVisibility(View.GONE);
					
					cateid = cateList.get(position - 1).id;
					getDataFromServer(true);
				}
				popupWindow.dismiss();
			}
		}
		
	}
	
	/**
	 * set listView to position
	 * 
	 * @param position
	 */
	private void smoothToPosition(int position) {
		// Returns to the top by hiding the back-to-top button and re-setting the adapter.
		if(toTopImg.getVisibility() == View.VISIBLE){
			toTopImg.setVisibility(View.GONE);
		}
		listView.requestFocusFromTouch();
		listView.setAdapter(listViewAdapter);
	}
	
	/**
	 * 加载最新商品数据
	 */
	@Override
	public void onRefresh() {
		// When offline, the refresh header is closed after one second.
		if(CommonUtil.isNetworkAvailable(context) == 0){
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
		}else{
			// uid and adsuper stay in requestParams, so every later request carries them too.
			requestParams.put("uid", AppApplication.uid);
			requestParams.put("adsuper", 1);
			refreshing = true;
			getDataFromServer(true);
		}
	}

	/**
	 * 加载更多商品数据
	 */
	@Override
	public void onLoadMore() {
		if(CommonUtil.isNetworkAvailable(context) == 0){
			T.showShortNetError(context);
			listView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					listView.stopLoadMore();
				}
			}, 1000);
		}else{
			// Example: with totalpage 3 and 3 pages loaded, load-more is disabled and a "no more
			// data" toast shows after one second.
			if (currentPage >= totalpage) {
				listView.disablePullLoad();
				listView.postDelayed(new Runnable() {
		
					@Override
					public void run() {
						listView.stopLoadMore();
						T.showShort(context, "没有数据了");
					}
				}, 1000);
			} else {
				getDataFromServer(false);
			}
		}
		
	}
	
	/**
	 * 停止刷新
	 */
	private void stopRefreshAndLoadMore() {
		// Stamps the refresh header with the current formatted date, then stops both indicators.
		listView.stopRefresh(CommonUtil.formatDate());
		listView.stopLoadMore();
		CommonUtil.hideView(progressbar_loading);
	}
	
	/**
	 * 动画效果
	 * 
	 * @param id
	 */
	private void tanslateAni(int id) {
		// id is the 1-based button id; selecting the same id again changes nothing.
		if(id != lastIndex){
			if(lastIndex == 0){
				top_hs_line.setVisibility(View.VISIBLE);
			}
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) top_hs_line.getLayoutParams(); 
			View curView = top_hs_rg.getChildAt(id - 1);
			rl.width = curView.getWidth();
			top_hs_line.setLayoutParams(rl);
	
			// The animation slides from the previous button's left edge, or from the first
			// button's when coming from all, to the new button's left edge.
			TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
					top_hs_rg.getChildAt(lastIndex== 0?0:lastIndex - 1).getLeft(), TranslateAnimation.ABSOLUTE, 
					curView.getLeft(), TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(400);
			// fillAfter keeps the underline at the end position after the animation.
			animation.setFillAfter(true);
	
			top_hs_line.startAnimation(animation);
			
			// Scrolls so the button's center sits mid-strip. Example: strip width 400, button left
			// 500 and width 100 give curX 550, so the strip scrolls to 350.
			int hs_rl_width = top_select.findViewById(R.id.top_fl).getWidth();
			int curX = curView.getLeft() + curView.getWidth() / 2; 
			if (curX > hs_rl_width / 2)
				top_hs.smoothScrollTo(curX - hs_rl_width / 2, 0);
			else
				top_hs.smoothScrollTo(0, 0);
	
			// lastIndex is updated only here, after the old button's position has been read.
			lastIndex = id; 
		}
	}
	
	/**
	 * 当刷新了广告条之后，重置所有滚动信息
	 */
	private void resetState() {
		// Callers must ensure lastIndex is non-zero, since the previous button is read at
		// lastIndex - 1.
		cateid = "";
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
		// The all title, whose id was set to 0 in initData.
		case 0:
			if(lastIndex!=0){
				if(CommonUtil.isNetworkAvailable(context)==0){
					T.showShortNetError(context);
				}else{
					// Sets flag because resetState unchecks a button; the refresh sends "home"
					// since isAll and refreshing are both set.
					flag = true;
					isAll = true;
					refreshing = true;
					if(hasBanner){
						banner_rl.setVisibility(View.VISIBLE);
					}
					resetState();
					progressbar_loading.setVisibility(View.VISIBLE);
					getDataFromServer(true);
				}
			}
			break;
		case R.id.toTopImg:
			if(toTopImg.getVisibility()==View.VISIBLE){
				toTopImg.setVisibility(View.GONE);
			}
			smoothToPosition(0);
			break;
		//跳转到搜索页
		case  R.id.searchImg:
			Intent intent = new Intent(context, SeachOrHistoryListActivity.class);
			intent.putExtra("fromWhich", "BrandMainActivity");
			startActivity(intent);
			break;
		case R.id.arrowImg:
	
			// The popup exists only after a home response has built the strip, so until then a
			// network error toast is shown instead.
			if(popupWindow==null){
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
			if(CommonUtil.isNetworkAvailable(context)==0){
				T.showShortNetError(context);
			}else{
				neterrorView.setVisibility(View.GONE);
				progressbar_loading.setVisibility(View.VISIBLE);
				// The retry repeats the whole initData setup and first load.
				initData();
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * 用来判断当滑动大于好多行时浮起“顶部图标”
	 */

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the spinner is showing, touches are consumed so the list cannot be dragged.
		if(progressbar_loading.getVisibility() == View.VISIBLE){
			return true;
		}else{
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				curY = event.getRawY();
				// Shows the button when the finger moves down (raw Y growing) with at least 3
				// items scrolled past; moving up hides it.
				if (firstVisibleItem >= 3 && curY - lastY > 0) {// 向下滑
					toTopImg.setVisibility(View.VISIBLE);
				} else if (curY - lastY < 0) {// 向上滑
					toTopImg.setVisibility(View.GONE);
				}
				lastY = curY;
				break;
			default:
				break;
			}
			return false;
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView paramPLA_AbsListView, int paramInt) {
	}

	@Override
	public void onScroll(PLA_AbsListView paramPLA_AbsListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem =  firstVisibleItem;
		// Hides the button whenever the first visible item is below 6, overriding onTouch.
		if(firstVisibleItem<6){
			toTopImg.setVisibility(View.GONE);
		}
	}

	/**
	 * 服务器返回的数据类型
	 */
	private class BrandListResponse{
		
		private List<Ad> ad;

		private int totalSize;
		
		private List<BrandMainActivity.SuperBrand> mSuperBrandList;

		private int stepSize;

		private String msg;

		private String result;
		//topCate
		private List<Cate> cateList;
	}
		
}
