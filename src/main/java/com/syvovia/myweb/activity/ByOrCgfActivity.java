/*
 * Shows a two-column product grid for one of two modes, picked by the "baoyou" intent extra. The
 * grid has a banner header, category tabs mirrored by a dropdown grid, and three sort buttons.
 * First load, pull-to-refresh, tab changes and sort changes all call refreshDataFromServer, which
 * reads the shared cid, sort and refreshAll fields and starts again at page 1. Load-more then
 * appends later pages using the same requestParams map. Only a refreshAll request calls the
 * home-page endpoint, and its first successful reply with categories builds the tabs and popup
 * once; resetState ends each request and clears refreshAll.
 */
package com.syvovia.myweb.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.adapter.HomePagePopwindowAdapter2;
import com.syvovia.myweb.adapter.ProdAdapter;
import com.syvovia.myweb.model.Cate;
import com.syvovia.myweb.model.CommonResponse;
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

import java.util.HashMap;

/**
 * 9.9包邮、优品汇聚页面
 */
public class ByOrCgfActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener{

	/** 标题 */
	private TextView title;
	/** 搜索按钮*/
	private ImageView searchImg;
	/** loading*/
	private ProgressBar progressbar_loading;
	/** 列表上拉刷新控件 */
	private LRecyclerView lRecyclerView;
	/** 点击转到顶部布局*/
	private View toTopImg;
	/** 网络错误布局 */
	private View neterrorView,centerRefresh;
	/** 分类导航布局 */
	private LinearLayout ll_navi;
	/** 全部分类 */
	private TabLayout tabLayout;
	// lv头部布局和控件
	private View headView;// 头部布局
	/** 轮播图*/
	public AutoScrollViewPager bannerVp;
	/** 轮播图指示器*/
	private CirclePageIndicatorB mIndicator;
	/** 轮播图布局*/
	private View banner_rl;
	/**
	 * Null until the first non-empty banner arrives; initBanner uses the null check to tell the
	 * first banner load from later ones.
	 */
	private AdvertImagePagerAdapter bannerAdapter;
	
	/**
	 * Labels for the default sort and the sales sort; resetSortState paints the active one red.
	 */
	private TextView m_zhpx,m_xlyx;
	/** 价格排序*/
	private CheckBox m_jgpx;
	/** 价格排序升降箭头*/
	private ImageView m_jgpx_arrow;
	/**
	 * Underlines for the three sort options, plus the dropdown arrow and its clickable container.
	 */
	private View m_zhpx_line,m_jgpx_line,m_xlyx_line,rl_arrow,arrow;
	private RelativeLayout  m_rl_zhpx,m_rl_xlyx;
	
	/**
	 * Dropdown category grid, built lazily the first time categories arrive.
	 */
	private ViewGroup popView;
	private PopupWindow popupWindow;
	private GridView gv;
	private HomePagePopwindowAdapter2 popwindowAdapter;
	private ProdAdapter prodAdapter;
	/** 包裹商品适配器，用来添加头部布局*/
	private LRecyclerViewAdapter lRecyclerViewAdapter;

	/** 获取首页数据的结果 */
	private CommonResponse commonResponse;
	/** 刷新产品列表的结果 */
	private CommonResponse prodlistResponse;
	/**
	 * Paging bounds: every successful refresh resets currentPage to 1 and takes totalpage from the
	 * reply; load-more runs only while currentPage is less than totalpage.
	 */
	private int totalpage = 1;
	private int currentPage  = 1;
	/**
	 * Set when the "全部" tab is chosen, so the next successful refresh scrolls back to the banner
	 * instead of rebuilding it; every response path clears it.
	 */
	private boolean clickAll;
	/** true为9.9包邮，false为优品汇聚 */
	private boolean baoyou = true;
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_by_or_cgf);
		
		// These parameters persist across requests; refresh and load-more each overwrite or remove
		// only the keys they need.
		requestParams = new HashMap<String, Object>();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("home", 1);
		requestParams.put("page", 1);
		requestParams.put("a", 1);
		requestParams.put("adsuper", 1);
		// The extra defaults to true, so an intent without it opens the 9.9 mode and sends isjiu
		// 5.
		if(getIntent().getBooleanExtra("baoyou", true)){
			baoyou = true;
			requestParams.put("isjiu", 5);
		}else{
			baoyou = false;
			requestParams.put("isjiu", 4);
		}
		
		
		title = (TextView) findViewById(R.id.title);
		searchImg = (ImageView) findViewById(R.id.searchImg);
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		toTopImg = findViewById(R.id.toTopImg);
		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);

		// ListView头布局
		headView = inflater.inflate(R.layout.banner, null);
		bannerVp = (AutoScrollViewPager) headView.findViewById(R.id.bannerVp);
		mIndicator = (CirclePageIndicatorB) headView.findViewById(R.id.indicator);
		banner_rl = headView.findViewById(R.id.banner_rl);
		
		m_jgpx_arrow = (ImageView) findViewById(R.id.jgpx_arrow);
		m_zhpx = (TextView) findViewById(R.id.zhpx);
		m_xlyx = (TextView) findViewById(R.id.xlyx);
		m_jgpx = (CheckBox) findViewById(R.id.jgpx);
		m_rl_zhpx = (RelativeLayout) findViewById(R.id.rl_zhpx);
		m_rl_xlyx = (RelativeLayout) findViewById(R.id.rl_xlyx);
		m_zhpx_line = findViewById(R.id.zhpx_line);
		m_jgpx_line = findViewById(R.id.jgpx_line);
		m_xlyx_line = findViewById(R.id.xlyx_line);
		arrow = findViewById(R.id.arrow);
		rl_arrow = findViewById(R.id.rl_arrow);

		
		ll_navi = (LinearLayout) findViewById(R.id.ll_navi);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		lRecyclerView = (LRecyclerView) findViewById(R.id.lRecyclerView);
		//设置网格布局
        lRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        prodAdapter = new ProdAdapter(this);
		lRecyclerViewAdapter = new LRecyclerViewAdapter(prodAdapter);
		lRecyclerView.setAdapter(lRecyclerViewAdapter);
		// 添加轮播图头部
		lRecyclerViewAdapter.addHeaderView(headView);
		
		// Listeners are attached last because they reference the adapter and the views found
		// above.
		setListener();
	}
	
	/**
	 * 初始化控件事件监听器
	 */
	private void setListener(){
		centerRefresh.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		toTopImg.setOnClickListener(this);
		rl_arrow.setOnClickListener(this);
		m_rl_zhpx.setOnClickListener(this);
		m_rl_xlyx.setOnClickListener(this);
		m_jgpx.setOnCheckedChangeListener(this);
		//列表的滑动事件
		lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// 设置是否显示回到顶部布局
				GridLayoutManager gridLayoutManager = (GridLayoutManager) lRecyclerView.getLayoutManager();
				int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
				// Shows the back-to-top button once the first visible adapter position reaches 3
				// or more.
				if (firstVisibleItemPosition < 3) {
					toTopImg.setVisibility(View.GONE);
				} else {
					toTopImg.setVisibility(View.VISIBLE);
				}
			}
		});
		
		lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a network the pull-to-refresh header is closed through resetState so it
				// does not stay spinning.
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					resetState();
					return;
				}
				// 刷新全部
				refreshAll = true;
				//默认刷新全部
				cid = "";
				sort = "0";
				// With tabs present, the sort buttons are reset to the default look before
				// loading. If "全部" is not selected, selecting it lets the tab listener start the
				// refresh, and that path also sets clickAll, so the reply scrolls to the top
				// instead of reloading the banner.
				if (tabLayout.getTabAt(0) != null) {
					resetSortState();
					if (tabLayout.getTabAt(0).isSelected()) {
						refreshDataFromServer();
					} else {
						tabLayout.getTabAt(0).select();
					}
				} else {
					// Before the first home-page reply there are no tabs, so the refresh is issued
					// directly.
					refreshDataFromServer();
				}
			}
		});
		
		lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Skips a second load-more while a page request is still running.
				if (RecyclerViewStateUtils.getFooterViewState(lRecyclerView) == LoadingFooter.State.Loading) {
					return;
				}
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					resetState();
					return;
				}
				//当前页小于总页数，则可以加载更多
				if (currentPage  < totalpage) {
					RecyclerViewStateUtils.setFooterViewState(ByOrCgfActivity.this, lRecyclerView, pageSize, LoadingFooter.State.Loading, null);
					//加载更多商品
					loadMoreDataFromServer("getJiuProdList.jhtml");
				} else {
					RecyclerViewStateUtils.setFooterViewState(ByOrCgfActivity.this, lRecyclerView, pageSize, LoadingFooter.State.TheEnd, null);
				}
			}
		});
		
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int index = tab.getPosition();
				// Keeps the dropdown grid highlight on the same index as the tab.
				if(popwindowAdapter!=null){
					popwindowAdapter.setSeclection(index);
				}
				// initTablayout sets firstTab, and adding the first tab to an empty TabLayout
				// selects it automatically; this flag swallows that selection so it does not
				// trigger a second request.
				if (firstTab) {
					//初始化Tab后的首次选中，不需要刷新数据
					firstTab = false;
				} else {
					//否则刷新数据
					if (index == 0) {
						//如果点击全部，定位幻灯片
						refreshAll = true;
						clickAll = true;
					}
					// Tab index matches cateList index because the tabs are built from cateList in
					// order; index 0 is "全部" with an empty id.
					cid = cateList.get(index).id;
					refreshDataFromServer();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}
		});
	}
	
	/**
	 * Ends a request on every path: clears refreshAll so later requests use the product-list
	 * endpoint, closes the refresh header, resets the footer and hides the spinner.
	 */
	private void resetState(){
		refreshAll = false;
		lRecyclerView.refreshComplete();
		RecyclerViewStateUtils.setFooterViewState(lRecyclerView, LoadingFooter.State.Normal);
		CommonUtil.hideView(progressbar_loading);
	}
	

	@Override
	protected void initData() {
		title.setText(baoyou?"9.9包邮":"优品汇聚");
		// Without a network nothing is requested and the network-error layout stays as inflated;
		// its centerRefresh button calls this method again.
		if (!CommonUtil.isNetworkAvailable(this)) {
			return;
		}
		neterrorView.setVisibility(View.GONE);
		refreshDataFromServer();
	}
	
	/**
	 * 刷新数据，刷新全部时用接口getJiuHomePageData.jhtml，否则用getJiuProdList.jhtml
	 */
	private void refreshDataFromServer() {
		// A page that is still loading belongs to the previous category or sort, so it is dropped.
		mQueue.cancelAll("loadMore");
		// A pull-to-refresh already shows its own header, so the center spinner is used only for
		// other refreshes.
		if (!refreshAll) {
			progressbar_loading.setVisibility(View.VISIBLE);
		}
		
		// "home" is put back because load-more removes it, and the page is reset to 1.
		requestParams.put("home", 1);
		requestParams.put("cid", cid);
		requestParams.put("page", 1);
		requestParams.put("sort", sort);
		
		StringRequest request = new StringRequest(CommonUtil.getGetUrl(refreshAll ? "getJiuHomePageData.jhtml" : "getJiuProdList.jhtml", requestParams), new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				commonResponse = GsonTools.changeGsonToBean(response, CommonResponse.class);
				// Any result other than "success" shows a server error and keeps the current list.
				if ("success".equals(commonResponse.result)) {
					//无是否刷新，都设置总页数和当前页
					currentPage  = 1;
					totalpage = commonResponse.totalpage;
					// Three outcomes: after "全部" only scroll to the banner; on a full refresh
					// reload the banner and, first time only, the tabs; otherwise scroll to the
					// top and set move.
					if (clickAll) {
						//点击全部，定位幻灯片
						clickAll = false;
						lRecyclerView.scrollToPosition(0);
					} else if (refreshAll) {
						// 如果是刷新全部，则刷新幻灯片和菜单
						initBanner();
						// Tabs and popup are built once; later full refreshes keep the existing
						// categories even if the server sends new ones.
						if (!hasInit && commonResponse.cate != null && commonResponse.cate.size() > 0) {
							// 没有初始化，则初始化Tablayout和PopupWindow
							cateList.clear();
							// A "全部" entry with an empty id is prepended, so tab 0 requests every
							// category.
							Cate cate = new Cate();
							cate.name = "全部";
							cate.id = "";
							cateList.add(0, cate);
							cateList.addAll(commonResponse.cate);
							initTablayout();
							initPopupWindow();
							hasInit = true;
						}
					} else {
						//回到顶部，并设置移动状态为true
						lRecyclerView.scrollToPosition(0);
						move = true;
					}
					//为列表设置数据
					prodAdapter.setDataList(commonResponse.prod);
				} else {
					if (clickAll) {
						//点击全部，但是刷新不成功，不滑到幻灯片
						clickAll = false;
					}
					T.showShortServerError(context);
				}
				resetState();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				//点击全部，但是刷新不成功，不滑到幻灯片
				if (clickAll) {
					clickAll = false;
				}
				// A Volley timeout is reported separately from other network errors.
				if (error.toString().contains("TimeoutError")) {
					T.showShort(context, "请求超时");
				} else {
					T.showShortNetError(context);
				}
				resetState();
			}
		});
		// Tagged so the tag can be used to identify or cancel this request.
		request.setTag("refresh");
		mQueue.add(request);
	}

	/**
	 * 初始化TabLayout
	 */
	private void initTablayout() {
		//移除Tabs
		tabLayout.removeAllTabs();
		// Set before adding tabs so the automatic selection of the first tab is ignored by the
		// listener.
		firstTab = true;
		for (Cate cate : cateList) {
			tabLayout.addTab(tabLayout.newTab().setText(cate.name));
		}
		// The navigation row is shown only once categories exist.
		if (!ll_navi.isShown()) {
			ll_navi.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 加载更多数据
	 * @param url 加载商品列表的接口
	 */
	private void loadMoreDataFromServer(String url) {
		// Load-more requests go without "home" and ask for the next page, for example page 2 when
		// currentPage is 1.
		requestParams.remove("home");
		requestParams.put("page", currentPage +1);
		
		StringRequest request = new StringRequest(CommonUtil.getGetUrl(url, requestParams), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Kept separate from commonResponse so the banner data read by initBanner and
				// onResume is not overwritten.
				prodlistResponse = GsonTools.changeGsonToBean(response, CommonResponse.class);
				// currentPage advances only on success, so a failed page is requested again on the
				// next load-more.
				if ("success".equals(prodlistResponse.result)) {
					//当前页+1
					currentPage  = currentPage +1;
					//直接添加数据
					prodAdapter.addAll(prodlistResponse.prod);
				} else {
					T.showShortServerError(context);
				}
				resetState();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors only reset the footer; no message is shown.
				resetState();
			}
		});
		// refreshDataFromServer cancels requests with this tag.
		request.setTag("loadMore");
		mQueue.add(request);
	}
	
	/**
	 * 初始化幻灯片
	 */
	private void initBanner() {
		// A missing ad list hides the banner but leaves hasBanner unchanged; an empty list also
		// clears hasBanner.
		if (commonResponse.ad == null) {
			if (banner_rl.isShown()) {
				banner_rl.setVisibility(View.GONE);
			}
			return;
		}
		if (commonResponse.ad.size() == 0) {
			hasBanner = false;
			if (banner_rl.isShown()) {
				banner_rl.setVisibility(View.GONE);
			}
		} else {
			hasBanner = true;
			if (!banner_rl.isShown()) {
				banner_rl.setVisibility(View.VISIBLE);
			}
			// The start position is set only for the first adapter. Later refreshes replace the
			// adapter and turn auto-scroll back on when there is more than one ad.
			if (bannerAdapter == null) {
				setBanner();
				if (commonResponse.ad.size() > 1) {
					bannerVp.setInterval(5000);
					bannerVp.startAutoScroll();
					// Starts on a multiple of the ad count near Integer.MAX_VALUE/2. Example with
					// 3 ads: 1073741823 % 3 is 0, so the start is 1073741823; with 2 ads the
					// remainder is 1, giving 1073741822.
					bannerVp.setCurrentItem(Integer.MAX_VALUE/2 - (Integer.MAX_VALUE/2) % commonResponse.ad.size());
				}
			} else {
				// A new adapter is always built from the latest ad list; the current position is
				// kept.
				bannerAdapter = null;
				setBanner();
				if (commonResponse.ad.size() > 1) {
					bannerVp.setInterval(5000);
					bannerVp.startAutoScroll();
				}
			}
		}
	}
	
	private void setBanner() {
		bannerAdapter = new AdvertImagePagerAdapter(context, commonResponse.ad);
		bannerVp.setAdapter(bannerAdapter);
		// With one ad the indicator is hidden, auto-scroll is stopped and swiping is disabled;
		// with more, the indicator is bound to the pager.
		if (commonResponse.ad.size() > 1) {
			mIndicator.setViewPager(bannerVp);
			mIndicator.setVisibility(View.VISIBLE);
			bannerVp.setCanScroll(true);
		} else {
			mIndicator.setVisibility(View.GONE);
			bannerVp.stopAutoScroll();
			bannerVp.setCanScroll(false);
		}
	}
	
	/** 初始化popupwindow*/
	private void initPopupWindow(){
		// The popup and its adapter are built once and share cateList with the tabs, so grid
		// positions equal tab positions.
		if(popwindowAdapter==null){
			popView = (ViewGroup) inflater.inflate(R.layout.homepage_popwindow, null);
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			gv = (GridView) popView.findViewById(R.id.gv);
			gv.setOnItemClickListener(this);
			if(popwindowAdapter==null){
				popwindowAdapter = new HomePagePopwindowAdapter2(context, cateList);
			}
			gv.setAdapter(popwindowAdapter);
			CommonUtil.initPopwindow(popupWindow);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Restores the down arrow however the popup closes.
					arrow.setBackgroundResource(R.drawable.homepage_top_down_arrow);
				}
			});
		}else{
			popwindowAdapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popwindowAdapter.setSeclection(position);
		popwindowAdapter.notifyDataSetChanged();
		// Selecting the tab routes the change through onTabSelected, which loads the category;
		// choosing the tab that is already selected only closes the popup, because reselection
		// does nothing.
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
		// Auto-scroll resumes only with more than one ad, matching setBanner.
		if(commonResponse!=null && commonResponse.ad!=null && commonResponse.ad.size()>1){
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
		switch (v.getId()) {
			case R.id.searchImg:
				Intent intent = new Intent(this, SeachOrHistoryListActivity.class);
				intent.putExtra("fromWhich", baoyou?"baoyou":"cgf");//包邮还是cgf
				startActivity(intent);
				break;
			case R.id.centerRefresh:
				if(!CommonUtil.isNetworkAvailable(context)){
					T.showShortNetError(context);
					return;
				}
				neterrorView.setVisibility(View.GONE);
				progressbar_loading.setVisibility(View.VISIBLE);
				// initData checks the network again and hides the error layout before refreshing.
				initData();
				break;
			case R.id.rl_arrow:
				// The popup exists only after the first home-page reply that includes categories.
				if(popupWindow==null){
					return;
				}
				popupWindow.showAsDropDown(tabLayout);
				arrow.setBackgroundResource(R.drawable.homepage_top_up_arrow);
				break;
			case R.id.rl_xlyx:
				//销量优先
				if(!CommonUtil.isNetworkAvailable(context)){
					T.showShortNetError(context);
					return;
				}
				// The sort change keeps the current cid, so it applies inside the selected
				// category.
				sort = "4";
				resetSortState();
				refreshDataFromServer();
				break;
			case R.id.rl_zhpx:
				//综合排序
				if(!CommonUtil.isNetworkAvailable(context)){
					T.showShortNetError(context);
					return;
				}
				sort = "0";
				resetSortState();
				refreshDataFromServer();
				break;
			case R.id.toTopImg://点击转到顶部
				// Hides the button right away instead of waiting for the scroll listener.
				if (toTopImg.getVisibility() == View.VISIBLE) {
					toTopImg.setVisibility(View.GONE);
				}
				lRecyclerView.scrollToPosition(0);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!CommonUtil.isNetworkAvailable(context)){
			T.showShortNetError(context);
			return;
		}
		// A checked price box sorts with "2" and shows the up arrow; unchecked uses "3" with the
		// down arrow.
		if (isChecked) {
			sort = "2";
		} else {
			sort = "3";
		}
		resetSortState();
		refreshDataFromServer();
	}
	
	/**
	 * 根据当前排序重置排序按钮状态
	 */
	private void resetSortState() {
		//重置排序
		if ("0".equals(sort)) {
			m_zhpx.setTextColor(red);
			m_jgpx.setTextColor(gray);
			m_xlyx.setTextColor(gray);
			m_zhpx_line.setVisibility(View.VISIBLE);
			m_jgpx_line.setVisibility(View.INVISIBLE);
			m_jgpx_arrow.setVisibility(View.INVISIBLE);
			m_xlyx_line.setVisibility(View.INVISIBLE);
		} else if ("2".equals(sort)) {
			m_zhpx.setTextColor(gray);
			m_jgpx.setTextColor(red);
			m_xlyx.setTextColor(gray);
			m_zhpx_line.setVisibility(View.INVISIBLE);
			m_jgpx_line.setVisibility(View.VISIBLE);
			m_jgpx_arrow.setVisibility(View.VISIBLE);
			m_jgpx_arrow.setImageResource(R.drawable.arrow_up);
			m_xlyx_line.setVisibility(View.INVISIBLE);
		} else if ("3".equals(sort)) {
			m_zhpx.setTextColor(gray);
			m_jgpx.setTextColor(red);
			m_xlyx.setTextColor(gray);
			m_zhpx_line.setVisibility(View.INVISIBLE);
			m_jgpx_line.setVisibility(View.VISIBLE);
			m_jgpx_arrow.setVisibility(View.VISIBLE);
			m_jgpx_arrow.setImageResource(R.drawable.arrow_down);
			m_xlyx_line.setVisibility(View.INVISIBLE);
		} else if ("4".equals(sort)) {
			m_zhpx.setTextColor(gray);
			m_jgpx.setTextColor(gray);
			m_xlyx.setTextColor(red);
			m_zhpx_line.setVisibility(View.INVISIBLE);
			m_jgpx_line.setVisibility(View.INVISIBLE);
			m_jgpx_arrow.setVisibility(View.INVISIBLE);
			m_xlyx_line.setVisibility(View.VISIBLE);
		}
	}
}
