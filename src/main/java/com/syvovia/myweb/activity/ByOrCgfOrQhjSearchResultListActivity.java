/*
 * Shows the product search results for the keyword passed in the launching intent as a two-column
 * grid, fetched page by page from getJiuProdList.jhtml. initData reads the keyword and starts the
 * first reload. Pull-to-refresh, the retry button and each sort choice reload from page 1, while
 * scrolling to the end appends the next page until page reaches totalpage. The page, totalpage and
 * sort fields are shared by the listeners, the request parameters and the response handler, so a
 * sort change takes effect in the reload it triggers. Responses, request errors and the offline
 * checks in the list listeners all end in resetState, which returns the spinner, refresh header
 * and footer to idle.
 */
package com.syvovia.myweb.activity;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.adapter.ProdAdapter;
import com.syvovia.myweb.model.CommonResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;

import java.util.HashMap;
import java.util.Map;

/**
 * 即期 采购法 抢好价 搜索页面
 */
public class ByOrCgfOrQhjSearchResultListActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Keyword box. initData makes it non-focusable, so a tap reaches onClick, which closes this
     * screen instead of editing the keyword.
     */
    private TextView search;
    private LRecyclerView lRecyclerView;
    private ProdAdapter prodAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private View neterrorView;
    private View centerRefresh;
    private View toTopImg;
    private TextView no_result;
    private ProgressBar progressbar_loading;
    /**
     * Last page loaded. A reload sets it back to 1, and a successful load-more advances it by one.
     */
    private int page = 1;
    /**
     * Page count from the last successful response. onLoadMore compares page against it to choose
     * between loading and showing the end footer. Because both fields start at 1, a load-more
     * before the first response shows the end footer.
     */
    private int totalpage = 1;
    /**
     * Search keyword from the intent extra "kw", sent unchanged with every request.
     */
    private String kw;
    private String sort = "0";//0：综合排序，2价格升序，3价格降序,4销量优先

    /**
     * Sort bar views. resetSortState recolors the labels and toggles the underlines and the price
     * arrow to match sort.
     */
    private RelativeLayout m_rl_zhpx, m_rl_xlyx;
    private TextView m_zhpx, m_xlyx;
    private CheckBox m_jgpx;
    private ImageView m_jgpx_arrow;
    private View m_zhpx_line, m_jgpx_line, m_xlyx_line;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_byorcgforqhj_search_result);

        //列表
        lRecyclerView = (LRecyclerView) findViewById(R.id.lRecyclerView);
        lRecyclerView = (LRecyclerView) findViewById(R.id.lRecyclerView);
        // Two columns per row. The scroll listener casts the layout manager back to
        // GridLayoutManager, so changing this type also means changing that cast.
        lRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        prodAdapter = new ProdAdapter(context);
        // The list library wraps the product adapter. Item data goes to prodAdapter, while refresh
        // and footer state go through lRecyclerView.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(prodAdapter);
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        //search button
        search = (TextView) findViewById(R.id.search);
        Drawable drawable = getResources().getDrawable(R.drawable.store_search);
        // setCompoundDrawables draws nothing unless the bounds are set, unlike the
        // WithIntrinsicBounds variant, so the icon is sized here to 16 by 18 dp.
        drawable.setBounds(0, 0, CommonUtil.dip2px(context, 16), CommonUtil.dip2px(context, 18));
        search.setCompoundDrawables(drawable, null, null, null);
        //加载进度
        progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
        //无网络
        neterrorView = findViewById(R.id.neterror);
        centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
        // The retry button inside the offline view triggers a fresh page-1 load through onClick.
        centerRefresh.setOnClickListener(this);
        //回到顶部
        toTopImg = findViewById(R.id.toTopImg);
        //无结果
        no_result = (TextView) findViewById(R.id.no_result);
        //排序栏
        m_jgpx_arrow = (ImageView) findViewById(R.id.jgpx_arrow);
        m_zhpx = (TextView) findViewById(R.id.zhpx);
        m_xlyx = (TextView) findViewById(R.id.xlyx);
        m_jgpx = (CheckBox) findViewById(R.id.jgpx);
        m_rl_zhpx = (RelativeLayout) findViewById(R.id.rl_zhpx);
        m_rl_xlyx = (RelativeLayout) findViewById(R.id.rl_xlyx);
        m_zhpx_line = findViewById(R.id.zhpx_line);
        m_jgpx_line = findViewById(R.id.jgpx_line);
        m_xlyx_line = findViewById(R.id.xlyx_line);
    }

    @Override
    protected void initData() {
        search.setFocusable(false);
        kw = getIntent().getStringExtra("kw");
        search.setText(kw);
        setListener();
        // The first load is a reload from page 1 with the default sort "0".
        getDataFromServer(true);
    }

    /**
     * When isRefresh is true, this reloads from page 1 and replaces the list. When false, it
     * appends the next page. When offline, it sends no request and only resets the loading UI.
     */
    private void getDataFromServer(final boolean isRefresh) {
        //网络不可用
        if (!CommonUtil.isNetworkAvailable(context)) {
            T.showShortNetError(context);
            resetState();
            return;
        }
        // Hides the offline view before the request, because the network check has just passed.
        CommonUtil.hideView(neterrorView);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, CommonUtil.getPostUrl("getJiuProdList.jhtml"), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                CommonResponse commonResponse = GsonTools.changeGsonToBean(s, CommonResponse.class);
                // Only a "success" result updates totalpage and the list. Any other result hides
                // the list and shows the no-result text, and leaves page unchanged.
                if ("success".equals(commonResponse.result)) {
                    totalpage = commonResponse.totalpage;
                    if (isRefresh) {
                        // Resets the counter so the next load-more asks for page 2.
                        page = 1;
                        if (commonResponse.prod != null && commonResponse.prod.size() > 0) {
                            CommonUtil.hideView(no_result);
                            // Jumps to the top so a re-sorted or refreshed list is seen from its
                            // first item.
                            lRecyclerView.scrollToPosition(0);
                            prodAdapter.setDataList(commonResponse.prod);
                        } else {
                            // An empty reload does not clear the adapter. It only reveals the
                            // no-result text, and the list is still made visible below.
                            no_result.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // page advances only after the appended page arrives, so a failed
                        // load-more asks for the same page number again. Example: page 1 with
                        // totalpage 3 sends page 2, and success sets page to 2.
                        page++;
                        prodAdapter.addAll(commonResponse.prod);
                    }
                    lRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    //没有结果
                    no_result.setVisibility(View.VISIBLE);
                    lRecyclerView.setVisibility(View.GONE);
                }
                // Runs for both a success and a non-success result, clearing the refresh header,
                // footer and spinner.
                resetState();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                T.showShortServerError(context);
                // A request error leaves page and the list unchanged, so pulling to refresh or
                // scrolling to the end again retries.
                resetState();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("kw", kw);
                // isjiu is read from the launching intent each time the parameters are built, and
                // is passed on as is.
                paramsMap.put("isjiu", getIntent().getStringExtra("isjiu"));
                paramsMap.put("sort", sort);
                paramsMap.put("uid", AppApplication.uid);
                // A load-more asks for the page after the last one loaded; page advances only when
                // that response succeeds.
                paramsMap.put("page", isRefresh ? "1" : "" + (page + 1));
                // The shared parameters are merged last, so any key they share with the ones above
                // overrides those values.
                paramsMap.putAll(CommonUtil.commonMapParams(context));
                return paramsMap;
            }
        };
        // Queued on mQueue, which is inherited from BaseActivity. The listeners above run when the
        // request completes.
        mQueue.add(stringRequest);
    }

    /**
     * Returns the list to idle. It clears the inherited refreshAll flag, ends the pull-to-refresh
     * animation, and sets the footer back to Normal so that onLoadMore's loading guard passes
     * again. It also hides the center spinner.
     */
    private void resetState() {
        refreshAll = false;
        lRecyclerView.refreshComplete();
        RecyclerViewStateUtils.setFooterViewState(lRecyclerView, LoadingFooter.State.Normal);
        CommonUtil.hideView(progressbar_loading);
    }

    private void setListener() {
        //search
        search.setOnClickListener(this);
        //toTop
        toTopImg.setOnClickListener(this);
        //排序
        m_rl_zhpx.setOnClickListener(this);
        m_rl_xlyx.setOnClickListener(this);
        m_jgpx.setOnCheckedChangeListener(this);
        lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager gridLayoutManager = ((GridLayoutManager) lRecyclerView.getLayoutManager());
                // The back-to-top button is hidden while the first visible position is below 3.
                // Example: position 2 hides it and position 3 shows it.
                if (gridLayoutManager.findFirstVisibleItemPosition() < 3) {
                    toTopImg.setVisibility(View.GONE);
                } else {
                    toTopImg.setVisibility(View.VISIBLE);
                }
            }
        });
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                //网络不可用
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    resetState();
                    return;
                }
                getDataFromServer(true);
            }
        });
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skips while a load-more is in flight, so repeated end-of-list scrolls don't send
                // duplicate requests for the same page.
                if (RecyclerViewStateUtils.getFooterViewState(lRecyclerView) == LoadingFooter.State.Loading) {
                    return;
                }
                //网络不可用
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    resetState();
                    return;
                }
                // Example: page 3 with totalpage 3 shows the end footer and sends nothing.
                if (page < totalpage) {
                    //loading more
                    RecyclerViewStateUtils.setFooterViewState(ByOrCgfOrQhjSearchResultListActivity.this,
                            lRecyclerView, pageSize, LoadingFooter.State.Loading, null);
                    getDataFromServer(false);
                } else {
                    //the end
                    RecyclerViewStateUtils.setFooterViewState(ByOrCgfOrQhjSearchResultListActivity.this,
                            lRecyclerView, pageSize, LoadingFooter.State.TheEnd, null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                // The keyword box acts as a back button. Closing this screen returns to the one
                // that launched the search, where the keyword can be edited.
                finish();
                break;
            case R.id.toTopImg:
                if (toTopImg.getVisibility() == View.VISIBLE) {
                    toTopImg.setVisibility(View.GONE);
                }
                lRecyclerView.scrollToPosition(0);
                break;
            case R.id.centerRefresh:
                // Shows the center spinner for the retry. resetState hides it when the load ends.
                progressbar_loading.setVisibility(View.VISIBLE);
                getDataFromServer(true);
                break;

            case R.id.rl_zhpx:
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    return;
                }
                // Each sort tap reloads from page 1, even when that sort is already selected.
                sort = "0";
                resetSortState();
                getDataFromServer(true);
                break;
            case R.id.rl_xlyx:
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                    return;
                }
                sort = "4";
                resetSortState();
                getDataFromServer(true);
                break;
        }
    }

    /**
     * 切换价格升序/降序，网络不可用时不处理
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When offline, sort is left as it was and no request is sent.
        if (!CommonUtil.isNetworkAvailable(context)) {
            T.showShortNetError(context);
            return;
        }
        // Checked means ascending price ("2") and unchecked means descending ("3"). Both reload
        // from page 1.
        if (isChecked) {
            sort = "2";
        } else {
            sort = "3";
        }
        resetSortState();
        getDataFromServer(true);
    }

    /**
     * 按当前排序重置排序栏状态
     */
    private void resetSortState() {
        // Exactly one label is red and one underline is visible for each known sort value. The
        // arrow shows only for the two price sorts, pointing up for ascending and down for
        // descending. Any other sort value leaves the bar as it was.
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
