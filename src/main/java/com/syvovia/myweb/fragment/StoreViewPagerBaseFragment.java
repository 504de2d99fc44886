/*
 * Shows one store category as a three-column grid loaded from getStore.do, keyed by the cateId
 * argument set through getInstance. It loads when its view is built if a network is present, again
 * on pull-to-refresh, and from the net-error view's center refresh button; there is no paging.
 * Before each request it reads the parent StoreFragment's hasBanner flag, and for requests marked
 * home it hands the reply's ads back to that parent.
 */
package com.syvovia.myweb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.adapter.StoreBaseAdapter;
import com.syvovia.myweb.model.CommonResponse;
import com.syvovia.myweb.model.Store;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreViewPagerBaseFragment extends Fragment implements View.OnClickListener
{
    private View view;
    private StoreFragment parentFragment;
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private ProgressBar progressbar_loading;
    private View neterrorView;
    private View centerRefresh;

    private CommonResponse commonResponse;
    private List<Store> mStores=new ArrayList<>();
    private Context context;
    private String cateId;
    private HashMap<String,Object> requestParams;
    private StoreBaseAdapter storeBaseAdapter;
    /**
     * Passes the category id through arguments so it survives re-creation; onCreateView reads it
     * back.
     */
    public static StoreViewPagerBaseFragment getInstance(String cateId)
    {
        Bundle args = new Bundle();
        args.putString("cateId",cateId);
        StoreViewPagerBaseFragment fragment = new StoreViewPagerBaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without arguments, cateId stays null and is sent as it is.
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            cateId=arguments.getString("cateId");
        }


        requestParams=new HashMap<>();
        requestParams.put("uid",AppApplication.uid);
        requestParams.put("cateid",cateId);
        requestParams.put("attr",1);
        requestParams.put("convertUrlFlag",1);
        requestParams.put("a",1);
        requestParams.put("adsuper",1);

        context=getActivity();
        // Pages made by getInstance must be children of a StoreFragment, or this cast fails.
        parentFragment=(StoreFragment)getParentFragment();
        view=inflater.inflate(R.layout.fragment_store_base,null);
        initView();
        setListener();

        // Without a network no request is sent. The net-error view keeps its layout state, and its
        // center refresh button can start the load later.
        if(CommonUtil.isNetworkAvailable(context))
        {
            neterrorView.setVisibility(View.GONE);
            getDataFromServer();
        }

        return view;
    }

    private void initView()
    {
        progressbar_loading=(ProgressBar)view.findViewById(R.id.progressbar_loading);
        neterrorView=view.findViewById(R.id.neterror);
        centerRefresh=neterrorView.findViewById(R.id.centerRefresh);
        centerRefresh.setOnClickListener(this);

        lRecyclerView=(LRecyclerView)view.findViewById(R.id.lRecyclerView);
        lRecyclerView.setLayoutManager(new GridLayoutManager(context,3));
        storeBaseAdapter = new StoreBaseAdapter(context,cateId);
        lRecyclerViewAdapter=new LRecyclerViewAdapter(storeBaseAdapter);
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Each request replaces the whole list, so load-more stays off.
        lRecyclerView.setLoadMoreEnabled(false);
    }

    private void setListener()
    {
        lRecyclerView.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getDataFromServer();
            }
        });
    }

    private void getDataFromServer()
    {
        RequestQueue queue = CommonUtil.getSharedQueue(context);
        // While the parent has no banner, the home flag is added. It is never removed from this
        // map, so every later refresh of this page also sends it and keeps updating the parent's
        // ads.
        if(!parentFragment.hasBanner)
        {
            requestParams.put("home",1);
        }
        queue.add(new StringRequest(CommonUtil.getGetUrl("getStore.do", requestParams), new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                CommonUtil.hideView(progressbar_loading);
                commonResponse = GsonTools.changeGsonToBean(response, CommonResponse.class);
                // Only a result of "0" is treated as a server error; any other result replaces the
                // grid with storeList.
                if("0".equals(commonResponse.result))
                {
                    T.showShortServerError(context);
                }else
                {
                    mStores=commonResponse.storeList;
                    storeBaseAdapter.setDataList(mStores);
                    lRecyclerView.setVisibility(View.VISIBLE);

                    // Only home requests pass ads up, so a page whose requests all ran after
                    // another page set hasBanner never touches the banner.
                    if(requestParams.containsKey("home"))
                    {
                        parentFragment.showOrHideAds(commonResponse.ad);
                    }
                }
                resetState();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                T.showShortNetError(context);
                // A failed request shows the net-error view, whose center refresh button retries
                // the load.
                neterrorView.setVisibility(View.VISIBLE);
                resetState();
            }
        }));
    }

    private void resetState()
    {
        lRecyclerView.refreshComplete();
        CommonUtil.hideView(progressbar_loading);
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.centerRefresh:
                if(!CommonUtil.isNetworkAvailable(context))
                {
                    T.showShortNetError(context);
                }
                else
                {
                    neterrorView.setVisibility(View.GONE);
                    progressbar_loading.setVisibility(View.VISIBLE);
                    getDataFromServer();
                }
                break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        CommonUtil.hideView(progressbar_loading);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        CommonUtil.hideView(progressbar_loading);
    }

    /**
     * Called by the parent's onResume, possibly before this page has built its view, hence the
     * null check.
     */
    public void hideProgress()
    {
        if (progressbar_loading!=null)
        {
            progressbar_loading.setVisibility(View.GONE);
        }
    }
}
