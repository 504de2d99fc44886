/*
 * Shows a paged, pull-to-refresh list of discounted brands fetched from findSuperHomePageDate.do,
 * optionally filtered by category tabs built from the first response. initView builds the views
 * and wraps the list adapter in an LRecyclerViewAdapter, setListener wires the scroll, refresh,
 * load-more and tab callbacks, and initData starts the first full fetch. Every fetch goes through
 * getDataFromServer, which either replaces the list and recomputes the page count or appends the
 * next page. The flags refreshAll, clickAll, firstTab and hasInit coordinate refreshes started by
 * tabs, so tabs are built once and selecting a tab does not cause a double request. resetState
 * closes every request, whether it succeeds or fails.
 */
package com.syvovia.myweb.activity.brand;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.adapter.BrandSuperDiscountListAdapter;
import com.syvovia.myweb.model.Ad;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.model.Cate;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandSuperDiscountActivity extends BaseActivity implements View.OnClickListener {

	private ProgressBar progressbar_loading;
	private ImageView searchImg;
	private View toTopImg;
	private View neterrorView;
	private View centerRefresh;
	private TextView emptyTip;
	private View ll_cate;
	private TabLayout tabLayout;
	private LRecyclerView lRecyclerView;
	private BrandSuperDiscountListAdapter brandSuperDiscountListAdapter;
	private LRecyclerViewAdapter lRecyclerViewAdapter;
	private BrandSuperDiscountListResponse listResponse;
	/**
	 * Page count recomputed on each refresh response; load-more stops once currentPage reaches it.
	 */
	private int totalpage=1;
	private int currentPage=1;
	/**
	 * Category sent with every refresh; it starts from the "supercateid" intent extra and is
	 * replaced by the id of whichever tab is selected.
	 */
	private String cateid="";//分类id
	/**
	 * Set when the first tab is chosen so the next response skips rebuilding the tabs; that
	 * response or an error clears it.
	 */
	private boolean clickAll;
	/**
	 * Backing list for the tabs: index i holds the category for tab i, with a synthetic first
	 * entry whose id is empty.
	 */
	private List<Cate> cateList = new ArrayList<Cate>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_brand_super_discount);
		requestParams = new HashMap<String, Object>();
		requestParams.put("a", 1);
		cateid = getIntent().getStringExtra("supercateid");
		searchImg = (ImageView) findViewById(R.id.searchImg);
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		toTopImg = findViewById(R.id.toTopImg);
		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);
		emptyTip = (TextView) findViewById(R.id.emptyTip);
		ll_cate=findViewById(R.id.ll_cate);
		// The category bar stays hidden until initTablayout has tabs to show.
		ll_cate.setVisibility(View.GONE);
		findViewById(R.id.rl_arrow).setVisibility(View.GONE);
		tabLayout=(TabLayout) findViewById(R.id.tabLayout);
		lRecyclerView = (LRecyclerView) findViewById(R.id.lRecyclerView);
		lRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		brandSuperDiscountListAdapter = new BrandSuperDiscountListAdapter(this);
		lRecyclerViewAdapter = new LRecyclerViewAdapter(brandSuperDiscountListAdapter);
		lRecyclerView.setAdapter(lRecyclerViewAdapter);
		setListener();
	}

	private void setListener() {
		searchImg.setOnClickListener(this);
		toTopImg.setOnClickListener(this);
		lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// The back-to-top button appears only once the first visible position is 3 or
				// more.
				if (((LinearLayoutManager) lRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() < 3) {
					toTopImg.setVisibility(View.GONE);
				} else {
					toTopImg.setVisibility(View.VISIBLE);
				}
			}
		});
		// 监听刷新
		lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					// Ends the pull animation even though no request is sent.
					resetState();
					return;
				}

				refreshAll = true;
				cid="";
				// If the first tab is already selected, selecting it again would not fire
				// onTabSelected, so the fetch is made directly; otherwise selecting it triggers
				// the fetch through the tab listener with the first tab's empty category id.
				if(tabLayout.getTabAt(0)!=null){
					if(tabLayout.getTabAt(0).isSelected()){
						getDataFromServer(true);
					}else{
						tabLayout.getTabAt(0).select();
					}
				}else{
					getDataFromServer(true);
				}
			}
		});

		// 监听加载更多
		lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Ignores repeated load-more callbacks while a page request is still in flight.
				if (RecyclerViewStateUtils.getFooterViewState(lRecyclerView) == LoadingFooter.State.Loading) {
					return;
				}
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					resetState();
					return;
				}
				// For example, with totalpage 3 the first two callbacks request pages 2 and 3, and
				// the third shows the no-more footer.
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
				int selectPos=tab.getPosition();
				// Adding the first tab in initTablayout selects it automatically; firstTab
				// swallows that selection so it does not start a second request.
				if(firstTab){
					firstTab=false;
				}else{
					if(selectPos==0){
						refreshAll=true;
						clickAll=true;
					}
					cateid=cateList.get(selectPos).id;
					getDataFromServer(true);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		});
	}

	@Override
	protected void initData() {
		((TextView) findViewById(R.id.title)).setText("超级满减");
		if (!CommonUtil.isNetworkAvailable(context)) {
			return;
		}
		neterrorView.setVisibility(View.GONE);
		getDataFromServer(true);
	}

	private void getDataFromServer(final boolean refresh) {
		// During a pull refresh the header already shows progress, so the central spinner is shown
		// only for other refreshes.
		if (!refreshAll) {
			if(refresh){
				progressbar_loading.setVisibility(View.VISIBLE);
			}
		}
		// A refresh always asks for page 1 with the current category; a load-more asks for the
		// next page and drops the home flag, keeping whichever cateid the last refresh put.
		if(refresh){
			requestParams.put("home", 1);
			requestParams.put("cateid",cateid);
			requestParams.put("page", 1);
		}else{
			requestParams.put("page", currentPage+1);
			requestParams.remove("home");
		}
		StringRequest request = new StringRequest(CommonUtil.getGetUrl(
				"findSuperHomePageDate.do", requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						listResponse = GsonTools.changeGsonToBean(response,
								BrandSuperDiscountListResponse.class);
						if ("success".equals(listResponse.result)) {
							if(refresh){
								int totalCount=listResponse.totalSize;
								// Page count is the ceiling of totalSize / stepSize, with a
								// minimum of one: 25 items at 10 per page give 2 full pages plus a
								// remainder of 5, so 3; 5 items give 0 pages, so 1.
								int step=listResponse.stepSize;
								currentPage=1;
								int pages=totalCount/step;
								if(pages<1){
									totalpage=1;
								}else{
									int addPage=totalCount%step;
									totalpage=addPage!=0?pages+1:pages;
								}
								
								// A response to a first-tab click leaves the existing tabs alone;
								// only a refresh made before tabs exist builds them, with an
								// empty-id first entry followed by the server's categories.
								if(clickAll){
									clickAll=false;
								}else if(refreshAll){
									if(!hasInit&&listResponse.cateList!=null&&listResponse.cateList.size()>0){
										cateList.clear();
										Cate cate=new Cate();
										cate.name="推荐";
										cate.id="";
										cateList.add(0,cate);
										cateList.addAll(listResponse.cateList);
										initTablayout();
										hasInit=true;
									}
								}
								lRecyclerView.scrollToPosition(0);
								// With no items, the list is swapped for the empty tip.
								if(totalCount==0){
									emptyTip.setVisibility(View.VISIBLE);
									lRecyclerView.setVisibility(View.GONE);
								}else{
									emptyTip.setVisibility(View.GONE);
									lRecyclerView.setVisibility(View.VISIBLE);
								}
								brandSuperDiscountListAdapter.setDataList(listResponse.mSuperBrandList);
							}else{
								// Only a successful load-more advances the page, so a failed one
								// is retried from the same page.
								currentPage++;
								brandSuperDiscountListAdapter.addAll(listResponse.mSuperBrandList);
							}
						} else {
							T.showShort(context, listResponse.msg);
						}
						// Runs after both success and a non-success result, so the refresh header,
						// footer and spinner are always reset.
						resetState();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Clears clickAll so a failed first-tab request does not make the next
						// response skip tab building.
						if(clickAll){
							clickAll=false;
						}
						if (error.toString().contains("TimeoutError")) {
							T.showShort(context, "请求超时");
						} else {
							T.showShortNetError(context);
						}
						resetState();
					}
				});
		mQueue.add(request);
	}

	private void initTablayout(){
		// firstTab is raised before adding tabs because the first added tab is selected
		// automatically.
		tabLayout.removeAllTabs();
		firstTab=true;
		for(Cate cate:cateList){
			tabLayout.addTab(tabLayout.newTab().setText(cate.name));
		}
		if(!ll_cate.isShown()){
			ll_cate.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Gson fills these fields by matching JSON keys to field names.
	 */
	private class BrandSuperDiscountListResponse {
		private String result;
		private String msg;
		private int totalSize;
		private int stepSize;
		private List<Cate> cateList;
		private List<SuperBrand> mSuperBrandList;
		private List<Ad> ad;
	}

	public class SuperBrand {
		public String id;		//品牌id
		public String brandlogo;//品牌logo
		public String title;		//子标题
		public String storename;//商家店铺
		public String finallyDay;
		public String flag;//标识
		public String cashstr;
		public String rebate ;
		public String rebateunit;//单位
		public String starttime;
		public String todayhotpic ;
		public String hascoupon;
		public List<BrandProd> bradprodList;//优惠商品
	}
	
	private void resetState() {
		// Clearing refreshAll here lets later refreshes show the central spinner again.
		refreshAll=false;
		lRecyclerView.refreshComplete();
		RecyclerViewStateUtils.setFooterViewState(lRecyclerView, LoadingFooter.State.Normal);
		CommonUtil.hideView(progressbar_loading);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchImg:
			Intent intent=new Intent(this, SeachOrHistoryListActivity.class);
			intent.putExtra("fromWhich", "BrandMainActivity");
			startActivity(intent);
			break;
		case R.id.toTopImg:
			if (toTopImg.getVisibility() == View.VISIBLE) {
				toTopImg.setVisibility(View.GONE);
			}
			lRecyclerView.scrollToPosition(0);
			break;
		// Retry from the network error view: rechecks connectivity, then reruns the initial fetch.
		case R.id.centerRefresh:
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			neterrorView.setVisibility(View.GONE);
			progressbar_loading.setVisibility(View.VISIBLE);
			initData();
			break;
		}
	}
}
