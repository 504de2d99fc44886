/*
 * Shows a two-column product grid with a banner carousel, a rolling notice, category tabs with a
 * matching drop-down grid, and sort buttons, all fed by Volley GET requests built from the shared
 * requestParams map. Every reload goes through refreshDataFromServer, which picks the home-page
 * endpoint when refreshAll is set (also rebuilding banner and notice and, once, the tabs and
 * popup) or the product-list endpoint otherwise, and replaces the grid's data. Pull-up paging
 * calls loadMoreDataFromServer with the same map, so category and sort carry over, and appends
 * results. Tab, popup, sort and pull-to-refresh handlers only change cid, sort and the flags
 * before calling refresh, and resetState ends each request cycle.
 */
package com.syvovia.myweb.activity.qhj;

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
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.adapter.ByOrCgfAdapter;
import com.syvovia.myweb.adapter.DataSetAdapter;
import com.syvovia.myweb.adapter.HomePagePopwindowAdapter2;
import com.syvovia.myweb.model.Cate;
import com.syvovia.myweb.model.CommonResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.AutoScrollViewPager;
import com.syvovia.myweb.view.CirclePageIndicatorB;
import com.syvovia.myweb.view.VerticalRollingTextView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Acts as its own click, grid-item and checkbox listener: onClick dispatches by view id,
 * onItemClick serves only the popup grid, and onCheckedChanged serves only the price checkbox.
 */
public class QhjActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView searchImg;
    private View neterrorView;
    private View centerRefresh;
    private ProgressBar progressbar_loading;//中间的进度条
    private LRecyclerView lRecyclerView;
    private View headView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private ByOrCgfAdapter prodAdapter;//商品适配器
    private View toTopImg;



    /**
     * Holds only the latest load-more response; commonResponse below holds the latest refresh
     * response, which initBanner, setBanner and isShowNotice read, so those must run only after it
     * is assigned.
     */
    private CommonResponse prodlistResponse;
    /**
     * Both start at 1, so a load-more before any refresh has succeeded finds 1 < 1 false and shows
     * the end footer; currentPage returns to 1 on each successful refresh and rises only when a
     * next page arrives.
     */
    private int totalpage = 1;
    private int currentPage = 1;

    /**
     * banner
     */
    public AutoScrollViewPager bannerVp;
    private CirclePageIndicatorB mIndicator;
    private View banner_rl;
    private AdvertImagePagerAdapter bannerAdapter;//广告适配器
    /**
     * 顶部tablayout
     */
    private ViewGroup popView;
    private View arrow;
    private HomePagePopwindowAdapter2 popwindowAdapter;
    private GridView gv;
    private PopupWindow popupWindow;
    private LinearLayout ll_navi;
    private TabLayout tabLayout;

    /**
     * 公告
     */
    private View ll_notice;
    private VerticalRollingTextView notice;

    /**
     * 排序控件
     */
    private TextView m_zhpx;
    private TextView m_xlyx;
    private CheckBox m_jgpx;
    private View m_zhpx_line;
    private View m_jgpx_line;
    private View m_xlyx_line;
    private RelativeLayout m_rl_zhpx;
    private RelativeLayout m_rl_xlyx;
    private ImageView m_jgpx_arrow;
    private View rl_arrow;
    /**
     * Set when tab 0 is selected and cleared by whichever callback of the next refresh runs; while
     * set, a successful response only scrolls to the top and skips the banner, notice and category
     * rebuild even though refreshAll is also true.
     */
    private boolean clickAll;
    private CommonResponse commonResponse;

    /**
     * Never reassigned here, so the search screen always receives "baoyou".
     */
    private boolean baoyou = true;

    @Override
    protected void initView() {
        setContentView(R.layout.fragment_cjq);
        // Refresh and load-more both modify this same map, so every key put here goes with every
        // later request unless overwritten or removed.
        requestParams = new HashMap<String, Object>();
        requestParams.put("uid", AppApplication.uid);
        requestParams.put("home", 1);
        requestParams.put("page", 1);
        requestParams.put("a", 1);
        requestParams.put("adsuper", 1);
        requestParams.put("isjiu", 12);

        searchImg = (ImageView) findViewById(R.id.searchImg);
        progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
        toTopImg = findViewById(R.id.toTopImg);

        neterrorView = findViewById(R.id.neterror);
        centerRefresh = neterrorView.findViewById(R.id.centerRefresh);

        bannerVp = (AutoScrollViewPager) findViewById(R.id.bannerVp);
        mIndicator = (CirclePageIndicatorB) findViewById(R.id.indicator);
        banner_rl = findViewById(R.id.banner_rl);
        ll_notice = findViewById(R.id.ll_notice);
        notice = (VerticalRollingTextView) findViewById(R.id.notice);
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
        // The LRecyclerViewAdapter wrapper lets LRecyclerView place its refresh header and
        // load-more footer around prodAdapter's items.
        lRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        prodAdapter = new ByOrCgfAdapter(this,false);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(prodAdapter);
        lRecyclerView.setAdapter(lRecyclerViewAdapter);

        // Runs after every lookup above, since setListener dereferences each of these views.
        setListener();
    }

    private void setListener() {
        centerRefresh.setOnClickListener(this);
        searchImg.setOnClickListener(this);
        toTopImg.setOnClickListener(this);
        rl_arrow.setOnClickListener(this);
        m_rl_zhpx.setOnClickListener(this);
        m_rl_xlyx.setOnClickListener(this);
        m_jgpx.setOnCheckedChangeListener(this);
        lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Checked on every scroll event: a top position of 2 hides the button, 3 or more
                // shows it.
                int topItemPos = ((GridLayoutManager) lRecyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();
                if (topItemPos < 3) {//向上滑到第三个的时候
                    toTopImg.setVisibility(View.GONE);
                } else {
                    toTopImg.setVisibility(View.VISIBLE);
                }
            }
        });
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, resetState stops the spinner that the pull gesture started.
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    resetState();
                } else {
                    // A pull refresh restores the defaults: home-page endpoint, cid "", sort "0",
                    // with the sort indicators updated before any request.
                    refreshAll = true;
                    cid = "";
                    sort = "0";
                    //复原
                    if (tabLayout.getTabAt(0) != null) {
                        // 刷新之前复原所有state
                        resetSortState();
                        // Selecting an already-selected tab fires onTabReselected, not
                        // onTabSelected, so the request is sent directly; otherwise selecting tab
                        // 0 fires onTabSelected, which sends it with clickAll set, so that
                        // response scrolls to the top instead of rebuilding banner and notice.
                        if (tabLayout.getTabAt(0).isSelected()) {
                            refreshDataFromServer();
                        } else {
                            tabLayout.getTabAt(0).select();
                        }
                    } else {
                        // No tabs exist yet because no categories have arrived, so the request is
                        // sent directly.
                        refreshDataFromServer();
                    }
                }
            }
        });
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Ignores the trigger while a page is already loading, so the same page is not
                // requested twice.
                if (RecyclerViewStateUtils
                        .getFooterViewState(lRecyclerView) == LoadingFooter.State.Loading) {
                    return;
                }
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    resetState();
                    return;
                }
                // Example: with totalpage 3, successive pulls fetch pages 2 and 3; once
                // currentPage is 3 the footer switches to TheEnd.
                if (currentPage < totalpage) {
                    // loading more
                    RecyclerViewStateUtils.setFooterViewState(QhjActivity.this, lRecyclerView, pageSize, LoadingFooter.State.Loading, null);
                    // Paging always uses the product-list endpoint, whatever refreshAll holds.
                    loadMoreDataFromServer("getJiuProdList.jhtml");
                } else {
                    //the end
                    RecyclerViewStateUtils.setFooterViewState(QhjActivity.this, lRecyclerView, pageSize, LoadingFooter.State.TheEnd, null);
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (popwindowAdapter != null) {
                    // Keeps the popup grid's highlight in step with the tab, whether the change
                    // came from the tab strip or from the popup.
                    popwindowAdapter.setSeclection(position);
                }
                // initTablayout sets firstTab before adding tabs; adding the first tab to an empty
                // TabLayout selects it, and this swallows that automatic selection so building the
                // tabs sends no second request.
                if (firstTab) {//初始就会走这一步的
                    firstTab = false;
                    return;
                }
                // Tab 0 is the prepended entry, so choosing it goes through the home-page
                // endpoint.
                if (position == 0) {
                    refreshAll = true;
                    clickAll = true;//直接把其当成刷新全部
                }
                // Tab positions index cateList directly because initTablayout adds one tab per
                // entry in order; sort is left as it is, so the current sort applies within the
                // new category.
                cid = cateList.get(position).id;
                refreshDataFromServer();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    //重置下拉刷新的状态
    private void resetState() {
        // Every response and error path ends here, so refreshAll only covers the one request it
        // was set for.
        refreshAll = false;
        lRecyclerView.refreshComplete();
        // Returning the footer to Normal lets onLoadMore's Loading guard pass the next page
        // request.
        RecyclerViewStateUtils.setFooterViewState(lRecyclerView, LoadingFooter.State.Normal);
        CommonUtil.hideView(progressbar_loading);
    }

    //******************************************************网络请求******************************************************
    //先刷新  再顺便初始化tab和pw  那个接口会有banner和cate
    @Override
    protected void initData() {
        if (!CommonUtil.isNetworkAvailable(this)) {
            return;
        }
        // Hides the error view before loading.
        neterrorView.setVisibility(View.GONE);

        if (CommonUtil.isNetworkAvailable(context)) {
            // The endpoint used depends on refreshAll's value at this point.
            refreshDataFromServer();
        } else {
            T.showShortNetError(context);
        }

    }

    private void refreshDataFromServer() {
        // A pull refresh already shows the list's own header spinner, so the centre bar is shown
        // only for other reloads.
        if (!refreshAll) {
            progressbar_loading.setVisibility(View.VISIBLE);
        }
        // Drops any pending page request so an older next page cannot be appended after the list
        // is replaced with page 1.
        mQueue.cancelAll("loadMore");
        /**
         * 0 综合排序 2价格升序 3价格降序
         */
        requestParams.put("home", 1);
        requestParams.put("cid", cid);
        requestParams.put("page", 1);
        requestParams.put("sort", sort);
        // Only this home-page response is read for ad, notice and cate below.
        String url = refreshAll ? "getJiuHomePageData.jhtml" : "getJiuProdList.jhtml";
        StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(url, requestParams), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                commonResponse = GsonTools.changeGsonToBean(response, CommonResponse.class);
                if ("success".equals(commonResponse.result)) {
                    currentPage = 1;
                    // totalpage is updated only here, so paging limits always come from the latest
                    // successful refresh.
                    totalpage =commonResponse.totalpage;
                    // Branch order matters: clickAll is checked before refreshAll, so a tab-0
                    // selection never rebuilds the banner even with refreshAll set.
                    if (clickAll) {//点击的是全部，那回来直接滑到列表
                        clickAll =false;
                        lRecyclerView.scrollToPosition(0);
                    }else if (refreshAll) {//如果是初始化和刷新的话,盒子的位置复原
                        initBanner();
                        isShowNotice();
                        //未初始化的话就解析初始化
                        if (!hasInit && commonResponse.cate != null && commonResponse.cate.size()>0) {
                            cateList.clear();
                            Cate cate = new Cate();
                            cate.name = "全部";
                            cate.id = "";
                            cateList.add(0, cate);
                            cateList.addAll(commonResponse.cate);
                            // cateList is filled before both calls, so tabs and popup cells share
                            // the same order and positions.
                            initTablayout();
                            initPopupWindow();
                            hasInit = true;
                        }
                    } else {//不是刷新,那直接显示列表
                        lRecyclerView.scrollToPosition(0);
                        move =true;
                    }
                    // Every success branch replaces, rather than appends to, the grid's data.
                    prodAdapter.setDataList(commonResponse.prod);
                } else {
                    if (clickAll) {//点击的是全部，那回来直接滑到列表
                        clickAll =false;
                    }
                    // On failure the grid keeps its previous items.
                    T.showShortServerError(context);
                }

                resetState();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (clickAll) {//点击的是全部，那回来直接滑到列表
                    clickAll =false;
                }
                // Tells timeouts apart from other failures by the error's string form.
                if (error.toString().contains("TimeoutError")) {
                    T.showShort(context,"请求超时");
                }else {
                    T.showShortNetError(context);
                }
                resetState();
            }
        });
        // Tags the request in the queue; only "loadMore" requests are cancelled in this file.
        stringRequest.setTag("refresh");
        mQueue.add(stringRequest);
    }

    //根据公告数据是否为空决定其是否显示
    private void isShowNotice() {
        // Each newline-separated line becomes one rolling entry, e.g. "a\nb" rolls two entries; a
        // null or empty notice hides the bar.
        if (commonResponse.notice != null && commonResponse.notice.length() > 0) {
            ll_notice.setVisibility(View.VISIBLE);
            notice.setDataSetAdapter(new DataSetAdapter<String>(Arrays.asList(commonResponse.notice.split("\n"))) {
                @Override
                protected String text(String o) {
                    return o;
                }
            });
            // Rolling starts only after the adapter is set.
            notice.run();
        } else {
            ll_notice.setVisibility(View.GONE);
        }
    }

    /**
     * 顶部分类
     */
    private void initTablayout() {
        // Clears old tabs so the strip matches cateList; firstTab must be true before the first
        // addTab, because that add triggers selection.
        tabLayout.removeAllTabs();
        firstTab = true;
        for (Cate cate : cateList) {
            tabLayout.addTab(tabLayout.newTab().setText(cate.name));
        }
        // The navigation bar appears only once categories exist.
        if (!ll_navi.isShown()) {
            ll_navi.setVisibility(View.VISIBLE);
        }
    }

    private void loadMoreDataFromServer(String url) {
        // Removing "home" changes the shared map; refreshDataFromServer puts it back. cid and sort
        // stay as the last refresh set them.
        requestParams.remove("home");
        // Requests the page after the current one, e.g. currentPage 2 asks for 3; currentPage
        // advances only on success, so a failed page is requested again on the next pull.
        requestParams.put("page", currentPage + 1);
        StringRequest request = new StringRequest(CommonUtil.getGetUrl(url, requestParams), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                prodlistResponse = GsonTools.changeGsonToBean(response, CommonResponse.class);
                if ("success".equals(prodlistResponse.result)) {
                    currentPage += 1;
                    // Appends to the existing items instead of replacing them.
                    prodAdapter.addAll(prodlistResponse.prod);
                } else {
                    T.showShortServerError(context);
                }
                resetState();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors here only reset the list state, with no toast.
                resetState();
            }
        });
        request.setTag("loadMore");
        mQueue.add(request);
    }

    /**
     * 轮播图
     */
    private void initBanner() {
        // A null ad list hides the banner and returns without changing hasBanner or the adapter.
        if (commonResponse.ad == null) {
            if (banner_rl.isShown()) banner_rl.setVisibility(View.GONE);
            return;
        }
        if (commonResponse.ad.size() == 0) {
            hasBanner = false;
            if (banner_rl.isShown()) banner_rl.setVisibility(View.GONE);
        } else {
            hasBanner = true;
            if (!banner_rl.isShown()) banner_rl.setVisibility(View.VISIBLE);
            if (bannerAdapter == null) {
                setBanner();
                // The start position is set only when the adapter is first created with more than
                // one ad. Later data changes replace the adapter and turn paging and auto-scroll
                // back on when there is more than one ad.
                if (commonResponse.ad.size() > 1) {
                    bannerVp.setInterval(5000);
                    bannerVp.startAutoScroll();
                    // The result is always a multiple of the ad count: with 4 ads, 1073741823 % 4
                    // = 3 gives 1073741820; with 3 ads the remainder is 0, giving 1073741823.
                    bannerVp.setCurrentItem(1073741823 - 1073741823 % commonResponse.ad.size());
                }
            } else {//轮播图有数据变化时
                // setBanner creates a new adapter at once, so the field is not left null after
                // this branch.
                bannerAdapter = null;
                setBanner();
                if (commonResponse.ad.size() > 1) {
                    // Turns swiping back on, since setBanner turns it off whenever an earlier list
                    // had a single ad.
                    bannerVp.setCanScroll(true);
                    bannerVp.setInterval(5000);
                    bannerVp.startAutoScroll();
                }
            }
        }
    }

    private void setBanner() {
        // Built from commonResponse.ad; both callers reach this only with a non-empty ad list.
        bannerAdapter = new AdvertImagePagerAdapter(context, commonResponse.ad);
        bannerVp.setAdapter(bannerAdapter);
        if (commonResponse.ad.size() > 1) {
            // The indicator is bound and shown only when there is more than one page.
            mIndicator.setViewPager(bannerVp);
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setVisibility(View.GONE);
            bannerVp.stopAutoScroll();
            //会出现只有1个图的时候 bannerVp出现这种一直不滑动并且不自动滑动的情况
            bannerVp.setCanScroll(false);
        }
    }

    /**
     * 顶部分类的弹框
     */
    private void initPopupWindow() {
        // Popup and grid are created on the first call only; later calls just notify the existing
        // adapter.
        if (popwindowAdapter == null) {
            //pw的布局
            popView = (ViewGroup) inflater.inflate(R.layout.homepage_popwindow, null);
            // Full width, with height wrapping the grid.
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
                    // The arrow reverts to pointing down however the popup closes, including the
                    // dismiss in onItemClick.
                    arrow.setBackgroundResource(R.drawable.homepage_top_down_arrow);
                }
            });
        } else {
            popwindowAdapter.notifyDataSetChanged();
        }
    }

    //弹窗的按钮
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions equal tab positions since both come from cateList; selecting the tab
        // fires onTabSelected, which loads that category. Picking the already-selected category
        // fires only onTabReselected, so the popup just closes.
        popwindowAdapter.setSeclection(position);
        popwindowAdapter.notifyDataSetChanged();
        tabLayout.getTabAt(position).select();
        popupWindow.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Auto-scroll stops while the screen is not in the foreground; onResume restarts it.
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
        // Stops auto-scroll again on onStop as well as onPause.
        bannerVp.stopAutoScroll();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.centerRefresh:
                // Retry button inside the network error view.
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                } else {
                    neterrorView.setVisibility(View.GONE);
                    progressbar_loading.setVisibility(View.VISIBLE);
                    initData();
                }
                break;
            case R.id.rl_arrow:
                // The popup exists only after categories arrive; before that, tapping does
                // nothing.
                if (popupWindow == null) return;
                popupWindow.showAsDropDown(tabLayout);
                arrow.setBackgroundResource(R.drawable.homepage_top_up_arrow);
                break;
            case R.id.rl_xlyx:
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    return;
                }
                // Each sort button sets sort, updates the indicators, then reloads with the
                // current cid.
                sort = "4";
                resetSortState();
                refreshDataFromServer();
                break;
            case R.id.rl_zhpx:
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    return;
                }
                sort = "0";
                resetSortState();
                refreshDataFromServer();
                break;
            case R.id.searchImg:
                Intent intent = new Intent(this, SeachOrHistoryListActivity.class);
                intent.putExtra("fromWhich",baoyou ? "baoyou": "cgf");
                startActivity(intent);
                break;
            case R.id.toTopImg:
                if (toTopImg.getVisibility() == View.VISIBLE) {
                    toTopImg.setVisibility(View.GONE);
                }
                // Scrolls to the top whether or not the button was visible.
                lRecyclerView.scrollToPosition(0);
                break;
        }
    }

    //价格排序的checkbox
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!CommonUtil.isNetworkAvailable(context)) {
            T.showShortNetError(context);
            return;
        }
        // Checked means sort "2" with the up arrow, unchecked means "3" with the down arrow;
        // either change reloads with the current cid.
        if (isChecked) {
            sort = "2";
        } else {
            sort = "3";
        }
        resetSortState();
        refreshDataFromServer();
    }

    /**
     * 复原各种排序下 各个控件的状态
     */
    private void resetSortState() {
        // Exactly one label turns red and one underline shows per known sort value, and the price
        // arrow is visible only for "2" and "3"; any other value leaves every widget unchanged.
        if ("0".equals(sort)) {
            m_zhpx.setTextColor(red);
            m_jgpx.setTextColor(gray);
            m_xlyx.setTextColor(gray);
            m_zhpx_line.setVisibility(View.VISIBLE);
            m_jgpx_line.setVisibility(View.INVISIBLE);
            m_jgpx_arrow.setVisibility(View.INVISIBLE);
            m_xlyx_line.setVisibility(View.INVISIBLE);
        } else if ("2".equals(sort)) {//在接口调用前已经被改变了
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
