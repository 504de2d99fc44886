/*
 * Shows a product screen with a banner pager, a rolling notice line, a category tab strip mirrored
 * by a popup grid, sort buttons and a paged product grid. refreshDataFromServer always fetches
 * page 1 for the current cid and sort. When refreshAll is true it calls the home-page endpoint,
 * and the response rebuilds the banner and notice, plus the tabs and popup once. Otherwise it
 * calls the product-list endpoint and scrolls to the top. Load-more asks the list endpoint for the
 * next page and appends it. Pull-to-refresh, tab and popup choices and the sort buttons all lead
 * into refreshDataFromServer, and each request path ends in resetState, which clears refreshAll
 * and the loading indicators.
 */
package com.syvovia.myweb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.adapter.DataSetAdapter;
import com.syvovia.myweb.adapter.HomePagePopwindowAdapter2;
import com.syvovia.myweb.adapter.ProdAdapter;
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
 * Serves as its own listener for clicks, popup grid items and the price checkbox. onClick
 * dispatches by view id, so each clickable view must register this fragment in setListener.
 */
public class CjqFragment2 extends BackHandledFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    private View view;
    private TabLayout tabLayout;    // 分类导航
    private LinearLayout ll_navi;    //分类导航的布局(里面只有分类导航)
    private ImageView searchImg;
    /**
     * One map reused and changed in place by every request. Refresh puts home, cid, page=1 and
     * sort. Load-more removes home and sets page, so home stays absent after a load-more until the
     * next refresh puts it back.
     */
    private HashMap<String, Object> requestParams;
    public AutoScrollViewPager bannerVp;    //广告
    private View banner_rl;    //广告布局
    private View ll_notice;    //最新公告
    private VerticalRollingTextView notice;
    private View rl_arrow;    //箭头
    private TextView zhTv, xpTv, xlTv;    //综合,新品,销量
    private CheckBox jgCb;
    private ImageView jgArrowIv;    //价格勾选框右边的箭头
    private View arrow;
    private LayoutInflater inflater;
    private LRecyclerView lRecyclerView;
    private ProgressBar progressbar_loading;
    private AdvertImagePagerAdapter bannerAdapter;
    private CommonResponse commonResponse;
    private CommonResponse prodlistResponse;
    /**
     * True only between a user tap on the "All" tab and its response. For that response it means
     * only scroll to the top, without rebuilding the banner and tabs. Both failure paths clear it
     * so it cannot leak into a later response.
     */
    private boolean clickAll;    //是否点击了"全部"标签

    private View neterrorView;
    private View centerRefresh;
    private CirclePageIndicatorB mIndicator;    //广告导航
    private View toTopImg;
    private ImageView lineTypeIv;
    private RelativeLayout rl_lineType;
    private ProdAdapter prodAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;//封装类
    private ViewGroup popView;
    private HomePagePopwindowAdapter2 popwindowAdapter;
    private GridView gv;

    /**
     * Set from each successful refresh response. Load-more runs only while currentPage <
     * totalpage: with totalpage 3, a refresh sets currentPage to 1, two load-mores take it to 3,
     * and the next pull shows the TheEnd footer.
     */
    private int totalpage = 1;
    private int currentPage = 1;
    private PopupWindow popupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for initView and initPopupWindow, which inflate layouts after this method returns.
        this.inflater = inflater;
        // The initial cid is the empty string, the same id the synthetic "All" category gets
        // later, so the first load is unfiltered page 1.
        requestParams = new HashMap<String, Object>();
        requestParams.put("uid", AppApplication.uid);
        requestParams.put("isjiu", 12);
        requestParams.put("home", 1);
        requestParams.put("adsuper", 1);
        requestParams.put("cid", "");
        requestParams.put("page", 1);
        requestParams.put("sort", sort);

        initView();
        setListener();
        // Hides the network error view only when online. Offline it stays visible, and initData
        // then sends nothing.
        if (CommonUtil.isNetworkAvailable(context)) {
            neterrorView.setVisibility(View.GONE);
        }
        initData();
        return view;
    }

    private void initView() {
        // Inflated with a null parent and returned from onCreateView, so every later findViewById
        // runs against this view.
        view = inflater.inflate(R.layout.fragment_cjq2, null);
        searchImg = (ImageView) view.findViewById(R.id.searchImg);
        progressbar_loading = (ProgressBar) view.findViewById(R.id.progressbar_loading);
        toTopImg = view.findViewById(R.id.toTopImg);//回到顶部
        //网络连接失败
        neterrorView = view.findViewById(R.id.neterror);
        centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
        //广告
        bannerVp = (AutoScrollViewPager) view.findViewById(R.id.bannerVp);
        //广告导航
        mIndicator = (CirclePageIndicatorB) view.findViewById(R.id.indicator);
        //广告布局
        banner_rl = view.findViewById(R.id.banner_rl);
        //最新公告
        ll_notice = view.findViewById(R.id.ll_notice);
        //动态消息
        notice = (VerticalRollingTextView) view.findViewById(R.id.notice);
        //箭头
        jgArrowIv = (ImageView) view.findViewById(R.id.jgArrowIv);
        zhTv = (TextView) view.findViewById(R.id.zhTv);
        xpTv = (TextView) view.findViewById(R.id.xpTv);
        xlTv = (TextView) view.findViewById(R.id.xlTv);
        jgCb = (CheckBox) view.findViewById(R.id.jgCb);
        rl_lineType = (RelativeLayout) view.findViewById(R.id.rl_lineType);
        lineTypeIv = (ImageView) view.findViewById(R.id.lineTypeIv);
        arrow = view.findViewById(R.id.arrow);
        rl_arrow = view.findViewById(R.id.rl_arrow);

        ll_navi = (LinearLayout) view.findViewById(R.id.ll_navi);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        lRecyclerView = (LRecyclerView) view.findViewById(R.id.lRecyclerView);


        // Starts with two columns. The rl_lineType click switches the same GridLayoutManager
        // between 1 and 2 spans.
        lRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        //	1.实例化ProdAdapter
        prodAdapter = new ProdAdapter(context);
        //2.再向上封装lRecyclerViewAdapter
        lRecyclerViewAdapter = new LRecyclerViewAdapter(prodAdapter);
        //3.将lRecyclerViewAdapter放入lRecyclerView
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
    }

    private void setListener() {
        // Every click target here is handled in onClick by its view id.
        centerRefresh.setOnClickListener(this);
        searchImg.setOnClickListener(this);
        toTopImg.setOnClickListener(this);
        //点击显示分类导航(大箭头)
        rl_arrow.setOnClickListener(this);
        //点击切换单列或双列布局
        rl_lineType.setOnClickListener(this);
        zhTv.setOnClickListener(this);
        xpTv.setOnClickListener(this);
        xlTv.setOnClickListener(this);
        //点击的时候加载数据
        jgCb.setOnCheckedChangeListener(this);
        //滚动时显示或隐藏回到顶部按钮
        lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The to-top button shows once the first visible position reaches 3. Position 2
                // hides it and position 3 shows it.
                if ((((GridLayoutManager) lRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() + 0) < 3) {
                    toTopImg.setVisibility(View.GONE);
                } else {
                    toTopImg.setVisibility(View.VISIBLE);
                }
            }
        });

        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh() {
                // Offline, resetState still runs so the pull-down header stops spinning.
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    resetState();
                    return;
                }

                // With refreshAll true, the request uses the home-page endpoint and its response
                // rebuilds the banner and notice. The filter is reset to all categories with the
                // comprehensive sort.
                refreshAll = true;//如果为true则整个布局刷新;
                cid = "";//全部
                sort = "0";//分类:综合

                //还没有分类标签时直接刷新
				if (tabLayout.getTabAt(0)==null) {
					// getTabAt(0) is null until a home response has delivered categories and
					// initTablayout has run.
					refreshDataFromServer();
				}
                else{
                    // Recolors the sort buttons for sort "0", which was just set.
                    resetSortState();
                    // Selecting an already-selected tab does not call onTabSelected
                    // (onTabReselected is empty), so this case refreshes directly. Otherwise
                    // select() fires onTabSelected with position 0, and because refreshAll is
                    // already true there, clickAll becomes false and the full layout is rebuilt.
                    if (tabLayout.getTabAt(0).isSelected()) {
                        refreshDataFromServer();
                    } else {    //选中第一个标签(全部), 由标签监听刷新
                        tabLayout.getTabAt(0).select();
                    }
                }
            }
        });

        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            public void onLoadMore() {
                // Skips a second load-more while one is still in flight, so the same page is not
                // requested twice.
                if (RecyclerViewStateUtils.getFooterViewState(lRecyclerView) == LoadingFooter.State.Loading) {
                    return;
                }

                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    resetState();
                    return;
                }


                // The footer's TheEnd state stops further requests once the last page has been
                // appended.
                if (currentPage < totalpage) {
                    // loading more
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), lRecyclerView,
                            pageSize, LoadingFooter.State.Loading, null);
                    // Load-more always uses the list endpoint, even after a home-page refresh.
                    loadMoreDataFromServer("getJiuProdList.jhtml");
                } else {
                    //the end
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), lRecyclerView,
                            pageSize, LoadingFooter.State.TheEnd, null);
                }
            }
        });

        tabLayout
                .addOnTabSelectedListener(
                        new TabLayout.OnTabSelectedListener() {
                            public void onTabReselected(TabLayout.Tab
                                                                tab) {

                            }

                            public void onTabSelected(TabLayout.Tab
                                                              tab) {
                                // Keeps the popup grid highlight on the same index as the tab,
                                // since both are built from cateList in the same order.
                                int position = tab.getPosition();
                                if (popwindowAdapter != null) {
                                    popwindowAdapter.setSeclection(position);
                                }
                                // initTablayout sets firstTab before adding tabs. Adding to an
                                // empty TabLayout selects the first tab and fires this callback;
                                // the flag swallows that one call so rebuilding the tabs does not
                                // send a second request.
                                if (firstTab) {
                                    firstTab = false;
                                    return;//第一次的不调用
                                }
                                //选的是第一个标签(全部)
                                if (position == 0) {
                                    // "All" goes through the home-page endpoint. For a tab click
                                    // clickAll is set, so the response only scrolls to the top and
                                    // does not rebuild the banner or tabs.
                                    clickAll = !refreshAll;
                                    // Forces "All" onto the home-page endpoint. A user tap arrives
                                    // with refreshAll already cleared by resetState, so the line
                                    // above makes clickAll true. A pull-to-refresh arrives with
                                    // refreshAll true, so clickAll becomes false and the layout is
                                    // rebuilt.
                                    refreshAll = true;
                                }

                                // Tab positions equal cateList indices, with "All" at index 0 and
                                // id "". For that tab the request is therefore unfiltered.
                                cid = cateList.get(position).id;
                                refreshDataFromServer();
                            }

                            public void onTabUnselected(TabLayout.Tab tab) {
                            }
                        });
    }

    /**
     * Closes every request path, whether success, server error, network error or offline. Clearing
     * refreshAll here means later tab and sort requests use the list endpoint unless a
     * pull-to-refresh sets it again.
     */
    private void resetState() {
        refreshAll = false;
        lRecyclerView.refreshComplete();
        RecyclerViewStateUtils.setFooterViewState(lRecyclerView, LoadingFooter.State.Normal);
        CommonUtil.hideView(progressbar_loading);
    }

    /**
     * When offline nothing happens, and the network error view stays visible with its
     * centerRefresh retry.
     */
    private void initData() {
        if (!CommonUtil.isNetworkAvailable(context)) {
        } else {
            neterrorView.setVisibility(View.GONE);
            if (CommonUtil.isNetworkAvailable(context)) {
                refreshDataFromServer();
            } else {
                T.showShortNetError(context);
            }
        }
    }

    /**
     * 下拉刷新
     */
    private void refreshDataFromServer() {

        // Cancels any pending load-more so an older page cannot be appended after this page-1 list
        // replaces the data.
        progressbar_loading.setVisibility(View.VISIBLE);
        mQueue.cancelAll("loadMore");
        // Puts home back because loadMoreDataFromServer removes it.
        requestParams.put("home", 1);//为首页类型;
        requestParams.put("cid", cid);
        requestParams.put("page", 1);
        requestParams.put("sort", sort);

        // The same requestParams go to either endpoint. Only refreshAll picks the path.
        StringRequest request = new StringRequest(CommonUtil.getGetUrl(refreshAll ? "getJiuHomePageData.jhtml" : "getJiuProdList.jhtml", requestParams),
                new Response.Listener<String>() {
                    public void onResponse(String s) {
                        commonResponse = GsonTools.changeGsonToBean(s, CommonResponse.class);

                        // A result other than "success" leaves the list and page counters
                        // unchanged.
                        if (!"success".equals(commonResponse.result)) {
                            if (clickAll) {
                                clickAll = false;
                            }
                            T.showShortServerError(context);
                            //移动刷新类
                            resetState();
                            return;
                        }

                        // Each successful refresh restarts paging from the totalpage the server
                        // reports.
                        currentPage = 1;
                        totalpage = commonResponse.totalpage;

                        // A tap on "All" only scrolls to the top. The banner, notice and tabs from
                        // the earlier home response stay as they are.
                        if (clickAll) {//如果是点击全部的按钮
                            clickAll = false;
                            lRecyclerView.scrollToPosition(0);//滑动到最顶部
                        } else {
                            if (refreshAll) {//如果是刷新整个布局
                                initBanner();//广告
                                isShowNotice();//动态信息

                                //若未初始化且返回了分类导航
                                if (!hasInit && commonResponse.cate != null
                                        && commonResponse.cate.size() > 0) {
                                    // Prepends a synthetic "All" entry with id "" so tab and popup
                                    // positions match cateList indices. hasInit makes this run
                                    // once; later home refreshes keep the existing tabs even if
                                    // the server's categories change.
                                    cateList.clear();
                                    Cate c = new Cate();
                                    c.name = "全部";
                                    c.id = "";
                                    cateList.add(0, c);
                                    cateList.addAll(commonResponse.cate);
                                    //分类导航
                                    initTablayout();
                                    //弹出的全部分类
                                    initPopupWindow();
                                    hasInit = true;
                                }

                            } else {//如果是分类或排序筛选
                                lRecyclerView.scrollToPosition(0);//滑动到最顶部
                                move = true;
                            }
                        }

                        // Replaces the whole list, whereas load-more appends with addAll.
                        prodAdapter.setDataList(commonResponse.prod);//			将商品数据加入列表中

                        //停止刷新
                        resetState();
                    }

                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        if (clickAll) {
                            clickAll = false;
                        }
                        // Detects a timeout by looking for "TimeoutError" in the error's string
                        // form; any other failure gets the generic network toast.
                        String exceptionName = volleyError.toString();
                        if (exceptionName.contains("TimeoutError")) {
                            T.showShort(context, "请求超时");
                        } else {
                            T.showShortNetError(context);
                        }
                        resetState();
                    }
                }
        );
        // Only "loadMore" requests are cancelled in this code. This tag is not used to cancel
        // refreshes.
        request.setTag("refresh");
        mQueue.add(request);
    }

    /**
     * 添加动态数据
     */
    private void isShowNotice() {
        // A non-empty notice is split on "\n", and each line becomes one entry in the vertical
        // rolling text.
        if (commonResponse.notice == null || commonResponse.notice.length() <= 0) {
            ll_notice.setVisibility(View.GONE);
        } else {
            ll_notice.setVisibility(View.VISIBLE);
            notice.setDataSetAdapter(new DataSetAdapter<String>(Arrays.asList(commonResponse.notice.split("\n"))) {
                protected String text(String str) {
                    return str;
                }
            });
            notice.run();
        }
    }

    private void initTablayout() {
        //清空所有标签
        tabLayout.removeAllTabs();
        // Set before the tabs are added so the automatic selection of the first tab is ignored by
        // onTabSelected.
        firstTab = true;
        //根据分类列表添加标签
        for (Cate cate : cateList) {
            tabLayout.addTab(tabLayout.newTab().setText(cate.name));
        }
        //将导航隐藏的没有显示出来
        if (!ll_navi.isShown()) {
            ll_navi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上拉加载更多
     */
    private void loadMoreDataFromServer(String url) {
        // Without home, the list endpoint treats this as a plain list request.
        requestParams.remove("home");//不是首页类型;
        // Asks for the page after the last one appended. currentPage itself changes only when the
        // response succeeds.
        requestParams.put("page", currentPage + 1);  /**请求参数*/

        StringRequest loadMoreRequest = new StringRequest(CommonUtil.getGetUrl(url, requestParams), new Response.Listener<String>() {
            public void onResponse(String s) {
                prodlistResponse = GsonTools.changeGsonToBean(s, CommonResponse.class);

                if (!"success".equals(prodlistResponse.result)) {//加载更多获取数据失败
                    T.showShortServerError(context);
                    //移动刷新类
                    resetState();
                    return;
                }

                // Incremented only on success, so after a failure the next pull asks for the same
                // page again.
                currentPage++;
                prodAdapter.addAll(prodlistResponse.prod);
                resetState();
            }
        }, new Response.ErrorListener() {
            // A network error only resets the footer, with no toast, unlike the refresh path.
            public void onErrorResponse(VolleyError volleyError) {
                resetState();
            }
        });
        loadMoreRequest.setTag("loadMore");
        mQueue.add(loadMoreRequest);
    }

    private void initBanner() {
        //无图
        if (commonResponse.ad == null) {
            if (banner_rl.isShown()) {
                banner_rl.setVisibility(View.GONE);
            }
            return;
        }
        if (commonResponse.ad.size() == 0) {
            hasBanner = false;
            if (banner_rl.isShown()) {
                banner_rl.setVisibility(View.GONE);    //隐藏广告栏
            }
        } else {
            hasBanner = true;
            if (!banner_rl.isShown()) {
                banner_rl.setVisibility(View.VISIBLE);
            }
            if (bannerAdapter == null) {
                setBanner();
                // Auto-scroll runs only with more than one image. The start position lies near the
                // middle of the int range at a multiple of the ad count: with 4 ads, 1073741823 -
                // 1073741823 % 4 = 1073741820.
                if (commonResponse.ad.size() > 1) {
                    bannerVp.setInterval(5000);
                    bannerVp.startAutoScroll();
                    //得到图片调整到中间
                    bannerVp.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % commonResponse.ad.size());
                }
            } else {
                // Later refreshes always build a new adapter from the latest ads. Unlike the first
                // time, the current item is not moved back to the middle.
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
        // The adapter takes commonResponse.ad from the response being handled, so initBanner must
        // run before commonResponse is replaced.
        bannerAdapter = new AdvertImagePagerAdapter(context, commonResponse.ad);//添加广告图片
        bannerVp.setAdapter(bannerAdapter);    //广告viewpager
        if (commonResponse.ad.size() > 1) {
            // The indicator is bound and shown only when there are several images. onResume relies
            // on that visibility to decide whether to restart auto-scroll.
            mIndicator.setViewPager(bannerVp);    //将viewpaper和广告导航关联起来
            bannerVp.setCanScroll(true);
            mIndicator.setVisibility(View.VISIBLE);    //显示广告导航
        } else {
            //只有一张图
            mIndicator.setVisibility(View.GONE);
            // A single image stops auto-scroll and disables swiping, and the indicator is hidden.
            bannerVp.stopAutoScroll();
            bannerVp.setCanScroll(false);
        }
    }

    private void initPopupWindow() {
        //当点击总类导航后,显示弹出层数据
        if (popwindowAdapter == null) {

			// The popup is built on the first call. Later calls only refresh the adapter, which
			// shares cateList.
			popView = (ViewGroup) inflater.inflate(R.layout.homepage_popwindow, null);

			// Full width and content height, shown below the tab strip by the rl_arrow click.
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			gv = (GridView) popView.findViewById(R.id.gv);//homepage_popwindow.xml

            //点击的时候将对应的标签页显示出来
            gv.setOnItemClickListener(this);
            if (popwindowAdapter == null) {
                //总类的数据
                popwindowAdapter = new HomePagePopwindowAdapter2(context, cateList);
            }
            gv.setAdapter(popwindowAdapter);

            CommonUtil.initPopwindow(popupWindow);

            //当收起后, 将上箭头换成下箭头
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    // Restores the down arrow however the popup closes, which covers both an item
                    // pick and a dismissal without a pick.
                    arrow.setBackgroundResource(R.drawable.homepage_top_down_arrow);
                }
            });
        } else {
            // cateList may have changed since the adapter was created, so the grid is rebound.
            popwindowAdapter.notifyDataSetChanged();
        }
    }

    //当点击总类导航后,显示弹出层数据
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions match tab positions. Selecting the tab fires onTabSelected, which sets
        // cid and sends the request.
        popwindowAdapter.setSeclection(position);
        popwindowAdapter.notifyDataSetChanged();

        //将二级菜单收回去并且选项选择
        tabLayout.getTabAt(position).select();
        // Dismissing also triggers the listener that turns the arrow back down.
        popupWindow.dismiss();
    }

    public void onPause() {
        super.onPause();
        // Auto-scroll is stopped whenever the fragment is not in the foreground and restarted in
        // onResume.
        bannerVp.stopAutoScroll();
    }

    public void onResume() {
        super.onResume();
        // The indicator is visible only with more than one ad, so a single-image banner is not
        // restarted.
        if (mIndicator.getVisibility() == View.VISIBLE) {
            bannerVp.startAutoScroll();
        }
    }

    public void onStop() {
        super.onStop();
        bannerVp.stopAutoScroll();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.centerRefresh:    //网络连接问题
                // Retry from the error view goes through initData, which sends a full refresh of
                // the current cid and sort.
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    return;
                }
                neterrorView.setVisibility(View.GONE);
                progressbar_loading.setVisibility(View.VISIBLE);
                initData();
                break;
            case R.id.rl_arrow://当点击总类导航后,显示弹出层数据
                // The popup exists only after a home response has delivered categories, so before
                // that the arrow does nothing.
                if (null == popupWindow) {
                    return;
                }
                popupWindow.showAsDropDown(tabLayout);
                arrow.setBackgroundResource(R.drawable.homepage_top_up_arrow);//导航那小箭头
                break;
            case R.id.searchImg://搜索
                // The "fromWhich" extra tells the search activity which screen opened it.
                Intent intent = new Intent(context, SeachOrHistoryListActivity.class);
                intent.putExtra("fromWhich", "qhj");
                startActivity(intent);
                break;
            case R.id.toTopImg: // 回到顶部
                // Hidden right away instead of waiting for the scroll listener, which shows it
                // only from position 3 on.
                if (toTopImg.getVisibility() == View.VISIBLE) {
                    toTopImg.setVisibility(View.GONE);
                }
                lRecyclerView.scrollToPosition(0);
                break;
            case R.id.zhTv://综合
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    return;
                }
                // Sort codes used here: "0" comprehensive, "5" new items, "4" sales, and "2"/"3"
                // from the price checkbox. resetSortState also accepts "1" for new items.
                sort = "0";    //综合排序
                resetSortState();
                refreshDataFromServer();
                break;
            case R.id.xpTv://新品
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    return;
                }
                sort = "5";
                resetSortState();
                refreshDataFromServer();
                break;
            case R.id.xlTv://销量
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    return;
                }
                sort = "4";
                resetSortState();
                refreshDataFromServer();
                break;
            case R.id.rl_lineType:// 改变布局
                // Switches between one and two columns on the existing layout manager, without
                // creating a new one.
                GridLayoutManager layoutManager = (GridLayoutManager) lRecyclerView.getLayoutManager();
                int spanCount;
                if (layoutManager.getSpanCount() == 1) {
                    spanCount = 2;
                } else {
                    spanCount = 1;
                }
                // The icon shows the layout the next tap will switch to.
                lineTypeIv.setImageResource(spanCount == 1 ? R.drawable.cjq_item_h : R.drawable.cjq_item_v);
                // The adapter learns the new span count before the layout manager changes.
                // notifyDataSetChanged then rebinds every item in the new layout.
                prodAdapter.setSpanCount(spanCount);
                layoutManager.setSpanCount(spanCount);
                prodAdapter.notifyDataSetChanged();
                break;

            default:
                break;

        }
    }

    //如果点击的是价格
    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        // Offline, no request is sent and the button colors are left as they were.
        if (!CommonUtil.isNetworkAvailable(context)) {
            T.showShortNetError(context);
            return;
        }
        // Checked maps to "2" (price ascending) and unchecked to "3" (price descending). Each
        // toggle sends a new page-1 request.
        sort = isChecked ? "2" : "3"; //针对价格 已选中 价格升序 否则 价格降序
        resetSortState();

        refreshDataFromServer();
    }

    /**
     * 重置筛选条件按钮的颜色
     */
    private void resetSortState() {
       //如果排序为综合
        if ("0".equals(sort)) {
            // The first check stands apart from the else-if chain that follows; "0" matches none
            // of the later cases, so only this branch runs. A sort code outside these cases leaves
            // the colors unchanged.
            zhTv.setTextColor(red);
            xpTv.setTextColor(gray);
            xlTv.setTextColor(gray);
            jgCb.setTextColor(gray);
            jgArrowIv.setVisibility(View.INVISIBLE);
        }
        if ("1".equals(sort) || "5".equals(sort)) {
            zhTv.setTextColor(gray);
            xpTv.setTextColor(red);
            xlTv.setTextColor(gray);
            jgCb.setTextColor(gray);
            jgArrowIv.setVisibility(View.INVISIBLE);
        } else if ("2".equals(sort)) {
            zhTv.setTextColor(gray);
            xpTv.setTextColor(gray);
            xlTv.setTextColor(gray);
            jgCb.setTextColor(red);
            jgArrowIv.setVisibility(View.VISIBLE);
            // The arrow beside the price box is shown only for the two price sorts, pointing up
            // for "2" and down for "3".
            jgArrowIv.setImageResource(R.drawable.cjq_price_up);
        } else if ("3".equals(sort)) {
            zhTv.setTextColor(gray);
            xpTv.setTextColor(gray);
            xlTv.setTextColor(gray);
            jgCb.setTextColor(red);
            jgArrowIv.setVisibility(View.VISIBLE);
            jgArrowIv.setImageResource(R.drawable.cjq_price_down);
        } else if ("4".equals(sort)) {
            zhTv.setTextColor(gray);
            xpTv.setTextColor(gray);
            xlTv.setTextColor(red);
            jgCb.setTextColor(gray);
            jgArrowIv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so this fragment never consumes the back press.
        return false;
    }
}
