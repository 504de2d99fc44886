/*
 * Shows a paged, pull-to-refresh list of MyHb items fetched from the "getMyHongbaoNew.do"
 * endpoint, optionally filtered by the status passed in as "which". onCreateView builds the view
 * and listeners, marks the fragment prepared and calls lazyLoad, which calls fitData only when the
 * fragment is visible and no data has loaded yet. fitData sets the empty-list tip and starts the
 * first refresh. Pull-to-refresh and load-more both go through getDataFromServer, whose callbacks
 * parse the reply into HbListResponse, update the page counters and then call resetState. The
 * fields page, totalpage and hasLoadData are shared by these callbacks.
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
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.adapter.MyHbListAdapter2;
import com.syvovia.myweb.model.MyHb;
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

public class HbFragment extends ViewPagerBaseFragment{

	private RequestQueue mQueue;
	private LRecyclerView lRecyclerView;
	private TextView noOrderTip;
	/**
	 * Built once per view in initView and reused by every request; only the "page" entry changes
	 * between calls.
	 */
	private HashMap<String,Object>requestParams;
	private MyHbListAdapter2 hbListAdapter;
	private ProgressBar progressbar_loading;
	private int page=1;
	/**
	 * Set only by a successful refresh; load-more asks for another page only while page is below
	 * it.
	 */
	private int totalpage=1;
	private int pageSize=20;
	private boolean isPrepared;
	private boolean hasLoadData;
	private Context context;
	private View view;
	private LRecyclerViewAdapter lRecyclerViewAdapter;
	private Integer which;
	
	public HbFragment() {
		super();
	}

	public HbFragment(Integer which) {
		super();
		this.which = which;
		// Also kept in the arguments, from which a fragment that the system re-creates reads it.
		Bundle args = new Bundle();
		args.putInt("which", which);
		setArguments(args);
	}

	@Override
	protected void lazyLoad() {
		// The first load happens once, when visibility and a prepared view coincide; a successful
		// response sets hasLoadData so later calls do nothing.
		if(isVisible&&isPrepared&&(!hasLoadData)){
			fitData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initView();
		setListener();
		// A new view starts with an empty list, so it loads again.
		hasLoadData=false;
		isPrepared=true;
		lazyLoad();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Each new view creates its own queue in initView, so the queue is stopped when its view
		// goes away.
		mQueue.stop();
		super.onDestroyView();
	}
	private void initView(){
		context=getActivity();
		// Read back from the arguments so the value is present even when the no-argument
		// constructor was used to re-create the fragment; -1 means no status filter is sent.
		which=getArguments().getInt("which");
		mQueue= Volley.newRequestQueue(getActivity());
		requestParams=new HashMap<String, Object>();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code",CommonUtil.getCode(AppApplication.safe));
		if(which!=-1){
			requestParams.put("status",which);
		}
		view=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_myorder,null);
		progressbar_loading=(ProgressBar)view.findViewById(R.id.progressbar_loading);
		noOrderTip=(TextView)view.findViewById(R.id.noOrderTip);
		lRecyclerView=(LRecyclerView)view.findViewById(R.id.lRecyclerView);
		lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		hbListAdapter=new MyHbListAdapter2(context);
		lRecyclerViewAdapter=new LRecyclerViewAdapter(hbListAdapter);
		lRecyclerView.setAdapter(lRecyclerViewAdapter);
	}
	private void setListener(){
		lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(!CommonUtil.isNetworkAvailable(context)) {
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
				// A footer already in Loading means a page request is in flight, so a second
				// request for the next page is not started.
				if(RecyclerViewStateUtils.getFooterViewState(lRecyclerView)== LoadingFooter.State.Loading) {
					return;
				}
				if(!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					resetState();
					return;
				}
				// Example: with page 2 and totalpage 3, page 3 is requested; once page reaches 3
				// the footer switches to TheEnd instead.
				if(page<totalpage) {
					RecyclerViewStateUtils.setFooterViewState(getActivity(), lRecyclerView, pageSize, LoadingFooter.State.Loading, null);
					getDataFromServer(false);
				}else {
					RecyclerViewStateUtils.setFooterViewState(getActivity(), lRecyclerView, pageSize, LoadingFooter.State.TheEnd, null);
				}
			}
		});
	}

	/**
	 * Ends the refresh animation, returns the footer to Normal and hides the spinner; called after
	 * every response and whenever the network check fails.
	 */
	private void resetState(){
		lRecyclerView.refreshComplete();
		RecyclerViewStateUtils.setFooterViewState(lRecyclerView, LoadingFooter.State.Normal);
		CommonUtil.hideView(progressbar_loading);
	}
	
	private void fitData(){
		// Only picks the text shown for an empty list; any value other than -1 to 2 leaves the
		// layout's text.
		switch (which) {
		case -1:
			noOrderTip.setText("您还没有红包哦~");
			break;
		case 0:
			noOrderTip.setText("您还没有待激活的红包哦~");
			break;
		case 1:
			noOrderTip.setText("您还没有已发放的红包哦~");
			break;
		case 2:
			noOrderTip.setText("您还没有已过期的红包哦~");
			break;
	}
		if(!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			CommonUtil.hideView(progressbar_loading);
			return;
		}
		progressbar_loading.setVisibility(View.VISIBLE);
		getDataFromServer(true);
	}
	
	public void getDataFromServer(final boolean refresh) {
		 if(refresh){
			 page=1;
		}else{
			// The page number moves before the request is sent, so "page" always holds the page
			// being requested, and a failed request moves it back.
			page=page+1;
		}
		requestParams.put("page", page);
		StringRequest request = new StringRequest(
				CommonUtil.getGetUrl("getMyHongbaoNew.do",requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonUtil.hideView(progressbar_loading);
						HbListResponse res=GsonTools.changeGsonToBean(response,HbListResponse.class);
						if("success".equals(res.result)){
							hasLoadData=true;
								List<MyHb> list=res.mlist;
								if(refresh){
									if(list!=null){
										int total=res.totalSize;
										int stepSize=res.stepSize;
										// Rounds up to whole pages; for example totalSize 45 and
										// stepSize 20 give 45/20 = 2 with remainder 5, so 3 pages.
										totalpage=total%stepSize==0?total/stepSize:total/stepSize+1;
										// A zero total shows the tip in place of the list; the
										// adapter keeps its old data.
										if(total==0){
											noOrderTip.setVisibility(View.VISIBLE);
											lRecyclerView.setVisibility(View.GONE);
										}else {
											hbListAdapter.setDataList(list);
											lRecyclerView.setVisibility(View.VISIBLE);
											noOrderTip.setVisibility(View.GONE);
										}
									}
								}else{
									// Load-more appends; an empty page adds nothing but page still
									// stays advanced.
									if(list!=null&&list.size()>0){
										hbListAdapter.addAll(list);
									}
								}
						}else{
							if(res.msg!=null){
								T.showShort(context, res.msg);
							}
							// Moving page back on a failed load-more makes the next attempt
							// request the same page again.
							if(!refresh)
								page--;
						}
						resetState();
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error){
						T.showShortNetError(context);
						if(!refresh)
							page--;
						resetState();
					}
		});
		mQueue.add(request);
	}
	/**
	 * Filled by GsonTools from the JSON reply; result must equal "success" for the list to be
	 * used, and totalSize with stepSize drive the page count.
	 */
	private class HbListResponse{
		private String result;
		private String msg;
		private int totalSize;
		private int stepSize;
		private List<MyHb>mlist;
	}
}
