/*
 * Shows a screen of products fetched from the server in a two-column grid, split into three
 * sections, under a top image inside a NestedScrollView. The fetch rebuilds dataList as three
 * String header markers, each followed by that section's products, and hands it to
 * GoodProdsAdapter. Two copies of the three-tab bar exist: one scrolls with the content and one is
 * pinned, shown once the top image scrolls away. Both are kept in sync through index and
 * resetTitleState. Scrolling updates index from section positions, tapping a tab scrolls to its
 * section, and pull-to-refresh repeats the fetch.
 */
package com.syvovia.myweb.activity;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.adapter.GoodProdsAdapter;
import com.syvovia.myweb.model.GoodProdsResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 热卖好货
 */
public class GoodProdsActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
    private View neterrorView;
    private View centerRefresh;
    private PullToRefreshView refresh_view;
    private ProgressBar progressbar_loading;
    private NestedScrollView scrollView;
    private TextView pin99Tv, pin199v, pin299Tv;
    private View pinNavi, scrollNavi;
    private ImageView topIv;
    private RecyclerView lRecyclerView;
    private TextView scroll99Tv, scroll199v, scroll299Tv;
    private GoodProdsAdapter prodAdapter;
    private List<Object> dataList = new ArrayList<>(); //需要显示的元素，分组标题为String
    /**
     * Selected tab, 1 to 3. Written by the scroll listener and the tab clicks, read by
     * resetTitleState; it starts at 1 to match the tabs pre-selected in initView.
     */
    private int index = 1;
    //顶部图片高度
    private int topImgHeight;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_goodprods);

        ((TextView) findViewById(R.id.title)).setText("热卖好货");

        // Pixel height of the top image, which offsets the grid inside the scroll view. It is
        // added to a child's top both for the scroll thresholds and for the tab scroll targets.
        topImgHeight = CommonUtil.dip2px(context, 175);
        // The same uid and code parameters are reused for the first load and for every refresh.
        requestParams = new HashMap<>();
        requestParams.put("uid", AppApplication.uid);
        requestParams.put("code", CommonUtil.getCode(AppApplication.safe));

        progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);

        neterrorView = findViewById(R.id.neterror);
        centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
        refresh_view = (PullToRefreshView) findViewById(R.id.refresh_view);
        refresh_view.setOnHeaderRefreshListener(this);
        // Only the header pull is enabled, so the list is never extended by pulling at the bottom.
        refresh_view.setmCanRefreshFoot(false);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        lRecyclerView = (RecyclerView) findViewById(R.id.lRecyclerView);
        // With nested scrolling off, the outer NestedScrollView does the scrolling, and its
        // listener below drives the pinned bar and the tab highlight.
        lRecyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager manager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // A String entry is a section header and fills both columns, while each product
                // takes one. For example ["9", a, b, "19", c] gives a full-width header row, then
                // a and b side by side. The size check returns 1 for positions past dataList.
                if (dataList.size() > position && dataList.get(position) instanceof String) {
                    return 2;
                }
                return 1;

            }
        });
        lRecyclerView.setLayoutManager(manager);
        prodAdapter = new GoodProdsAdapter(this);
        lRecyclerView.setAdapter(prodAdapter);
        pinNavi = findViewById(R.id.pinNavi);
        pin99Tv = (TextView) pinNavi.findViewById(R.id.navi99Tv);
        pin99Tv.setSelected(true);
        pin199v = (TextView) pinNavi.findViewById(R.id.navi199Tv);
        pin299Tv = (TextView) pinNavi.findViewById(R.id.navi299Tv);
        topIv = (ImageView) findViewById(R.id.topIv);
        scrollNavi = findViewById(R.id.scrollNavi);
        scroll99Tv = (TextView) scrollNavi.findViewById(R.id.navi99Tv);
        scroll99Tv.setSelected(true);
        scroll199v = (TextView) scrollNavi.findViewById(R.id.navi199Tv);
        scroll299Tv = (TextView) scrollNavi.findViewById(R.id.navi299Tv);

        setListener();
    }

    private void setListener() {
        centerRefresh.setOnClickListener(this);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //pinNavi显示隐藏
                if (scrollY > topImgHeight) {
                    pinNavi.setVisibility(View.VISIBLE);
                } else {
                    pinNavi.setVisibility(View.GONE);
                }

                if (dataList != null && !dataList.isEmpty()) {
                    //index切换
                    if (scrollY < topImgHeight + lRecyclerView.getChildAt(dataList.indexOf("19")).getTop()) {
                        // Redraws the tabs only when the section actually changes, not on every
                        // scroll event.
                        if (index != 1) {
                            index = 1;
                            resetTitleState();
                        }
                    } else if (scrollY < topImgHeight + lRecyclerView.getChildAt(dataList.indexOf("29")).getTop()) {
                        if (index != 2) {
                            index = 2;
                            resetTitleState();
                        }
                    } else {
                        if (index != 3) {
                            index = 3;
                            resetTitleState();
                        }
                    }
                }
            }
        });
        pin99Tv.setOnClickListener(this);
        pin199v.setOnClickListener(this);
        pin299Tv.setOnClickListener(this);
        scroll99Tv.setOnClickListener(this);
        scroll199v.setOnClickListener(this);
        scroll299Tv.setOnClickListener(this);
    }

    /**
     * Ends both loading indicators, the centre progress bar and the pull header. It is called
     * after success, failure and an offline refresh.
     */
    private void resetState() {
        CommonUtil.hideView(progressbar_loading);
        refresh_view.onHeaderRefreshComplete();
    }

    @Override
    protected void initData() {
        // When offline this returns before anything else, leaving the network error view as it
        // was.
        if (!CommonUtil.isNetworkAvailable(this)) {
            return;
        }
        neterrorView.setVisibility(View.GONE);

        if (CommonUtil.isNetworkAvailable(context)) {
            getDataFromServer();
        } else {
            T.showShortNetError(context);
        }
    }

    private void getDataFromServer() {
        if (!CommonUtil.isNetworkAvailable(context)) {
            T.showShortNetError(context);
        } else {
            neterrorView.setVisibility(View.GONE);
            progressbar_loading.setVisibility(View.VISIBLE);
        }
        // Re-applies the current index to both tab bars before the request goes out.
        resetTitleState();

        StringRequest request = new StringRequest(CommonUtil.getGetUrl("goodProds.jhtml", requestParams), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GoodProdsResponse goodProdsResponse = GsonTools.changeGsonToBean(response, GoodProdsResponse.class);
                // Any result other than "success" leaves dataList and the adapter unchanged, but
                // still clears the loading indicators.
                if ("success".equals(goodProdsResponse.result)) {
                    ImageUtil.myDefaultImageLoader(goodProdsResponse.toppicture, topIv);
                    // Rebuilds from scratch. Each header is added even when its list is null or
                    // empty, so after a successful load indexOf finds all three markers.
                    dataList.clear();
                    dataList.add("9");
                    if (goodProdsResponse._9clist != null && goodProdsResponse._9clist.size() > 0) {
                        dataList.addAll(goodProdsResponse._9clist);
                    }
                    dataList.add("19");
                    if (goodProdsResponse._19clist != null && goodProdsResponse._19clist.size() > 0) {
                        dataList.addAll(goodProdsResponse._19clist);
                    }
                    dataList.add("29");
                    if (goodProdsResponse._29clist != null && goodProdsResponse._29clist.size() > 0) {
                        dataList.addAll(goodProdsResponse._29clist);
                    }

                    // The adapter receives this same list instance that the span lookup and the
                    // scroll logic read.
                    prodAdapter.setDataList(dataList);
                }
                resetState();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout is recognised only by its text in error.toString() and gets its own
                // message; every other failure shows the generic network error.
                if(error.toString().contains("TimeoutError")){
                    T.showShort(context,"请求超时");
                } else {
                    T.showShortNetError(context);
                }
                resetState();
            }
        });
        // Tags the request as "refresh" so the Volley queue can cancel it by that tag.
        request.setTag("refresh");
        mQueue.add(request);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // When offline the header still has to be closed, otherwise the pull indicator would stay
        // open.
        if (!CommonUtil.isNetworkAvailable(context)) {
            T.showShortNetError(context);
            resetState();
        } else {
            getDataFromServer();
        }
    }

    @Override
    public void onClick(View view) {
        View child;
        switch (view.getId()) {
            // Retry button inside the network error view. It hides the error view, shows the
            // progress bar and reruns initData.
            case R.id.centerRefresh:
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                } else {
                    neterrorView.setVisibility(View.GONE);
                    progressbar_loading.setVisibility(View.VISIBLE);
                    initData();
                }
                break;
            case R.id.navi99Tv:
                // Sets the tab, then scrolls so the section's header sits at the top. Before data
                // loads, indexOf returns -1, getChildAt gives null and no scroll happens.
                index = 1;
                resetTitleState();
                child = lRecyclerView.getChildAt(dataList.indexOf("9"));
                if (child != null) {
                    scrollView.scrollTo(0, topImgHeight + child.getTop());
                }
                break;
            // Same as the first tab, using the "19" header.
            case R.id.navi199Tv:
                index = 2;
                resetTitleState();
                child = lRecyclerView.getChildAt(dataList.indexOf("19"));
                if (child != null) {
                    scrollView.scrollTo(0, topImgHeight + child.getTop());
                }
                break;
            // Same as the first tab, using the "29" header.
            case R.id.navi299Tv:
                index = 3;
                resetTitleState();
                child = lRecyclerView.getChildAt(dataList.indexOf("29"));
                if (child != null) {
                    scrollView.scrollTo(0, topImgHeight + child.getTop());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the same tab selected in both the pinned and the in-content bars. Any index outside 1
     * to 3 leaves both unchanged.
     */
    private void resetTitleState() {
        switch (index) {
            case 1:
                pin99Tv.setSelected(true);
                pin199v.setSelected(false);
                pin299Tv.setSelected(false);
                scroll99Tv.setSelected(true);
                scroll199v.setSelected(false);
                scroll299Tv.setSelected(false);

                break;
            case 2:
                pin99Tv.setSelected(false);
                pin199v.setSelected(true);
                pin299Tv.setSelected(false);

                scroll99Tv.setSelected(false);
                scroll199v.setSelected(true);
                scroll299Tv.setSelected(false);
                break;
            case 3:
                pin99Tv.setSelected(false);
                pin199v.setSelected(false);
                pin299Tv.setSelected(true);

                scroll99Tv.setSelected(false);
                scroll199v.setSelected(false);
                scroll299Tv.setSelected(true);
                break;
            default:
                break;
        }
    }

}
