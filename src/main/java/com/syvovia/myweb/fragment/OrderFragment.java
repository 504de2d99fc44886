/*
 * Shows one tab of the user's order list and fills it from the listUserOrderNew.do endpoint.
 * onCreateView builds the view, attaches the pull-to-refresh and load-more listeners, then calls
 * lazyLoad, which the base class can also call. getDataFromServer is the single request path for
 * first load, refresh and paging, and it shares the page and totalpage counters with the load-more
 * listener. Every response, good or bad, ends in resetState, so the refresh header, the footer and
 * the spinner return to idle.
 */
package com.syvovia.myweb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.order.MyOrderListActivity;
import com.syvovia.myweb.adapter.MyOrderListAdapter;
import com.syvovia.myweb.model.MyOrder2;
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
import java.util.List;

/**
 * Order list for one status tab. `which` 0 lists all orders; 1 to 3 send status which-1. Data
 * loads lazily and once for each view, the first time the view exists and the tab is visible, then
 * pages by stepsize.
 */
public class OrderFragment extends ViewPagerBaseFragment
{
    private View view;
    private ProgressBar progressbar_loading;
    private TextView noOrderTip;
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * page is the 1-based page last requested, and totalpage comes from the first page's
     * totalSize. stepsize is the page length, sent as stepSize.
     */
    private int page=1;
    private int totalpage=1;
    private int stepsize=20;

    private Context context;
    private HashMap<String,Object> requestParams;
    private MyOrderListAdapter orderListAdapter;
    private MyOrderListActivity parentActivity;

    /**
     * isPrepared turns true once the view is built. hasLoadData turns true only after a successful
     * response, so a failed or skipped first load is tried again the next time lazyLoad passes its
     * checks.
     */
    private boolean isPrepared;
    private boolean hasLoadData;
    private int which;

    public OrderFragment()
    {
    }

    public OrderFragment(int which)
    {
        this.which=which;
        // Also kept in the arguments, from which a fragment that the system re-creates reads it.
        Bundle args=new Bundle();
        args.putInt("which",which);
        setArguments(args);
    }

    @Override
    protected void lazyLoad() {
        // isVisible is inherited and all three checks must pass. A tab made visible before its
        // view exists therefore loads when onCreateView later calls lazyLoad.
        if (!isPrepared || !isVisible || hasLoadData)
        {
            return;
        }
        fitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        initView();
        setListener();
        // A new view starts with an empty list, so it loads again.
        hasLoadData=false;
        isPrepared=true;
        lazyLoad();
        return view;
    }

    private void initView()
    {
        context=getActivity();
        // Arguments must be set, as the int constructor does. The host activity must be a
        // MyOrderListActivity, or the cast below fails.
        which=getArguments().getInt("which");
        parentActivity=((MyOrderListActivity)context);
        // The map is built once for each view; getDataFromServer later adds the page key to this
        // same map and overwrites it on each request.
        requestParams=new HashMap<String,Object>();
        requestParams.put("userid",AppApplication.uid);
        requestParams.put("code",CommonUtil.getCode(AppApplication.safe));
        requestParams.put("stepSize",stepsize);
        if(which!=0)
        {
            requestParams.put("status",which-1);
        }
        view=LayoutInflater.from(context).inflate(R.layout.fragment_myorder,null);
        progressbar_loading=(ProgressBar)view.findViewById(R.id.progressbar_loading);
        noOrderTip=(TextView)view.findViewById(R.id.noOrderTip);
        lRecyclerView=(LRecyclerView)view.findViewById(R.id.lRecyclerView);
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        orderListAdapter=new MyOrderListAdapter(context);
        lRecyclerViewAdapter=new LRecyclerViewAdapter(orderListAdapter);
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
    }

    private void setListener()
    {
        lRecyclerView.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Without a network, resetState closes the pull-to-refresh header at once instead
                // of leaving it waiting for a response.
                if(!CommonUtil.isNetworkAvailable(context))
                {
                    T.showShortNetError(context);
                    resetState();
                    return;
                }
                getDataFromServer(true);
            }
        });

        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(lRecyclerView);
                // A footer already in Loading means a page request is in flight, so a second
                // scroll to the end sends nothing.
                if(state == LoadingFooter.State.Loading)
                {
                    return;
                }

                if(!CommonUtil.isNetworkAvailable(context))
                {
                    T.showShortNetError(context);
                    resetState();
                    return;
                }

                // With totalSize 45 and stepsize 20, totalpage is 3: pages 2 and 3 load, then the
                // footer shows the end. A totalSize of 0 gives totalpage 0, so the end state shows
                // at once.
                if(page<totalpage)
                {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), lRecyclerView, stepsize, LoadingFooter.State.Loading, null);
                    getDataFromServer(false);
                }
                else
                {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), lRecyclerView, stepsize, LoadingFooter.State.TheEnd, null);
                }
            }
        });
    }

    /**
     * Sets the empty-list tip for tabs 0 to 3 before loading; any other value of which leaves the
     * layout's text. Without a network it hides the spinner and returns without loading, which
     * leaves hasLoadData false.
     */
    private void fitData()
    {
        switch(which)
        {
            case 0:
                noOrderTip.setText("您还没有订单哦~");
                break;
            case 1:
                noOrderTip.setText("您还没有待审核的订单哦~");
                break;
            case 2:
                noOrderTip.setText("您还没有已确认的订单哦~");
                break;
            case 3:
                noOrderTip.setText("您还没有已取消的订单哦~");
                break;
        }

        if(!CommonUtil.isNetworkAvailable(context))
        {
            T.showShortNetError(context);
            CommonUtil.hideView(progressbar_loading);
            return;
        }
        progressbar_loading.setVisibility(View.VISIBLE);
        getDataFromServer(true);
    }

    /**
     * Returns the refresh header, the load-more footer and the spinner to idle. It is called after
     * every response and whenever a network check fails.
     */
    private void resetState()
    {
        lRecyclerView.refreshComplete();
        RecyclerViewStateUtils.setFooterViewState(lRecyclerView, LoadingFooter.State.Normal);
        CommonUtil.hideView(progressbar_loading);
    }

    /**
     * A refresh restarts at page 1. Otherwise the counter moves ahead before the request and moves
     * back on failure, so the next load-more asks for the same page again.
     */
    private void getDataFromServer(final boolean refresh)
    {
        if(refresh)
            page=1;
        else
            page++;
        requestParams.put("page",page);
        RequestQueue queue = CommonUtil.getSharedQueue(context);
        queue.add(new StringRequest(CommonUtil.getGetUrl("listUserOrderNew.do",requestParams), new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                CommonUtil.hideView(progressbar_loading);

                OrderListResponse orderListResponse = GsonTools.changeGsonToBean(response, OrderListResponse.class);
                if("success".equals(orderListResponse.result))
                {
                    // Only a success response marks the tab as loaded, so lazyLoad won't reload it
                    // for this view.
                    hasLoadData=true;
                    List<MyOrder2> orderList = orderListResponse.orderList;
                    // A refresh replaces the list and recomputes totalpage, while a later page is
                    // appended. A refresh whose orderList is null changes neither the list nor the
                    // counts.
                    if(refresh && orderList!=null)
                    {
                        int orderNum=orderListResponse.totalSize;
                        // This is the ceiling of orderNum divided by stepsize: 40 orders give 2
                        // pages and 41 give 3.
                        totalpage=orderNum%stepsize==0? orderNum/stepsize:orderNum/stepsize+1;
                        if(orderNum==0)
                        {
                            noOrderTip.setVisibility(View.VISIBLE);
                            lRecyclerView.setVisibility(View.GONE);
                        }
                        else
                        {
                            orderListAdapter.setDataList(orderList);
                            lRecyclerView.setVisibility(View.VISIBLE);
                            noOrderTip.setVisibility(View.GONE);
                        }

                        //fill tip
                        if(orderListResponse.tophelp!=null&&orderListResponse.tophelp.length()>0)
                        {
                            // Each refresh of this tab passes its tophelp to the host activity;
                            // null or empty text passes false and null instead.
                            parentActivity.setTopHelp(true,orderListResponse.tophelp);
                        }else
                        {
                            parentActivity.setTopHelp(false,null);
                        }
                    }
                    else
                    {
                        // Appends only a non-empty page; an empty or null page leaves page
                        // advanced.
                        if(orderList!=null&&orderList.size()>0)
                        {
                            orderListAdapter.addAll(orderList);
                        }
                    }
                }
                else
                {
                    // Any result other than success is shown as toast text, and a failed later
                    // page gives back its page number.
                    T.showShort(context,orderListResponse.result);
                    if(!refresh)
                        page--;
                }
                resetState();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Volley's TimeoutError has Timeout in its class name, which toString includes.
                // Timeouts therefore get their own message, and other errors get the generic
                // network one.
                if(error.toString().contains("Timeout"))
                {
                    T.showShort(context,"请求超时");
                }else
                {
                    T.showShortNetError(context);
                }
                if(!refresh)
                    page--;
                resetState();
            }
        }));
    }

    /**
     * Shape of the listUserOrderNew.do reply read by getDataFromServer: the result, totalSize for
     * paging, optional tophelp text and one page of orders.
     */
    public class OrderListResponse
    {
        public String result;
        public int totalSize;
        public String tophelp;
        public List<MyOrder2> orderList;
    }
}
