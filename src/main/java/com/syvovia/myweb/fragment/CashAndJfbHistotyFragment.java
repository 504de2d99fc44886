/*
 * Shows a paged, pull-to-refresh list of either cash or jfb records (income or expense) fetched
 * from the server with Volley. onCreateView runs initView, which reads the two flags from the
 * arguments, builds the shared request parameters and inflates the layout, then fitData, which
 * registers this fragment for refresh and load-more and starts the first load. getDataFromServer
 * sends the current page. A refresh replaces the list and recomputes totalpage, while a load-more
 * appends to it. The page and totalpage fields are shared between the list callbacks and the
 * response handlers, and the host activity is sent the balance totals on every successful
 * response.
 */
package com.syvovia.myweb.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.syvovia.myweb.activity.history.CashAndJfbHistoryActivity;
import com.syvovia.myweb.adapter.CashAndJfbListViewAdapter;
import com.syvovia.myweb.model.CashAndJfbHistory;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;

@SuppressLint("ValidFragment")
public class CashAndJfbHistotyFragment extends Fragment implements IXListViewRefreshListener,IXListViewLoadMore{
	private Context context;
	private ProgressBar progressbar_loading;
	private XMultiColumnListView listView;
	private TextView noOrderTip;
	private List<CashAndJfbHistory> mHistories;
	private CashAndJfbListViewAdapter listAdapter;
	/**
	 * isCash chooses the endpoint and which response fields are read; isIn sets the "type"
	 * parameter to 1 or 0 and picks the empty-list message.
	 */
	private boolean isCash,isIn;//是否是现金返利
	private RequestQueue requestQueue;
	private HashMap<String, Object> requestParams;
	private String methodStr;
	/**
	 * page is 1-based; totalpage is recomputed only on a successful refresh.
	 */
	private int page=1;
	private int totalpage=1;
	private View view;
	private CashAndJfbHistoryActivity parentActivity;
	
	/**
	 * Only creates the parameter map; initView reads both flags from the arguments.
	 */
	public CashAndJfbHistotyFragment(){
		requestParams=new HashMap<String, Object>();
	}

	public CashAndJfbHistotyFragment(boolean isCash,boolean isIn){
		this.isCash=isCash;
		this.isIn=isIn;
		requestParams=new HashMap<String, Object>();
		// Also kept in the arguments, from which a fragment that the system re-creates reads them.
		Bundle args=new Bundle();
		args.putBoolean("isCash",isCash);
		args.putBoolean("isIn",isIn);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initView();
		fitData();
		return view;
	}
	
	private void initView(){
		context=getActivity();
		// The flags are re-read from the arguments, so a re-created instance gets them back.
		isCash=getArguments().getBoolean("isCash");
		isIn=getArguments().getBoolean("isIn");
		if(requestQueue==null){
			requestQueue = Volley.newRequestQueue(context);
		}
		// The host must be a CashAndJfbHistoryActivity; its fitData receives the balance totals.
		parentActivity=(CashAndJfbHistoryActivity)context;
		if(isCash){
			methodStr="listWithdrawIncomeRecord.do";
		}else{
			methodStr="listJfbIncomeRecord.do";
		}
		// put replaces existing keys, so a repeated onCreateView keeps one value per key.
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		requestParams.put("type", isIn?1:0);
		mHistories=new ArrayList<CashAndJfbHistory>();
		view=LayoutInflater.from(context).inflate(R.layout.fragment_cashandjfb, null);
		listView=(XMultiColumnListView)view.findViewById(R.id.listView);
		if(listAdapter!=null){
			listAdapter=new CashAndJfbListViewAdapter(context, mHistories);
			listView.setAdapter(listAdapter);
		}
		progressbar_loading=(ProgressBar)view.findViewById(R.id.progressbar_loading);
		noOrderTip=(TextView)view.findViewById(R.id.noOrderTip);
	}

	private void fitData(){
		listView.setPullRefreshEnable(this);
		listView.setPullLoadEnable(this);
		if(isIn){
			noOrderTip.setText("没有收入记录哦~");
		}else{
			noOrderTip.setText("没有支出记录哦~");
		}
		// With no network, no request is sent and the progress bar is hidden.
		if(!CommonUtil.isNetworkAvailable(context)){
			T.showShortNetError(context);
			CommonUtil.hideView(progressbar_loading);
		}else{
			progressbar_loading.setVisibility(View.VISIBLE);
			getDataFromServer(true);
		}
	}
	
	private void getDataFromServer(final boolean refresh) {
    	if(refresh){
    		// A refresh re-enables pull loading, which onLoadMore turns off once the last page is
    		// reached.
    		listView.setPullLoadEnable(this);
    		page=1;
    	}
		// The page goes into the same shared map, overwriting the previous page number.
		requestParams.put("page", page);
		StringRequest request = new StringRequest(CommonUtil.getGetUrl(methodStr, requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonUtil.hideView(progressbar_loading);
						HistoryResponse data = GsonTools.changeGsonToBean(
								response, HistoryResponse.class);
						if ("success".equals(data.result)) {
							parentActivity.fitData(isCash?data.cashback:data.userjfb,isCash?data.totalCashback:data.totaluserjfb);
							List<CashAndJfbHistory> histories=isCash?data.muwrlist:data.biUserJifenHisList;
							if(refresh&&histories!=null){//刷新
								int totalCount=data.totalSize;
								int step=data.stepSize;
								// This is ceiling division. For example, totalSize 25 with
								// stepSize 10 gives 25/10+1 = 3 pages, and 20 gives exactly 2.
								totalpage=totalCount%step==0?totalCount/step:totalCount/step+1;
								// A total of zero hides the list and shows the empty tip instead.
								if(totalCount==0){
									noOrderTip.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}else{
									mHistories.clear();
									mHistories.addAll(histories);
									// The adapter is created on the first non-empty refresh and
									// only notified after that.
									if(listAdapter==null){
										listAdapter=new CashAndJfbListViewAdapter(context, mHistories);
										listView.setAdapter(listAdapter);
									}else{
										listAdapter.notifyDataSetChanged();
									}
									listView.setVisibility(View.VISIBLE);
									noOrderTip.setVisibility(View.GONE);
								}
							}else{//加载更多
								// Load-more results are appended. A refresh whose list is null
								// also ends here and adds nothing.
								if(histories!=null&&histories.size()>0){
									mHistories.addAll(histories);
									listAdapter.notifyDataSetChanged();
								}
							}
						} else {
							// The server's result text is shown. A failed load-more undoes the
							// page increment made in onLoadMore.
							T.showShort(context,data.result);
							if(!refresh){
								page--;
							}
						}
						// Both indicators are stopped, because the response may answer either a
						// refresh or a load-more.
						stopRefreshAndLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A timeout is recognised only by the word "Timeout" in the error's string
						// form.
						if(error.toString().contains("Timeout")){
							T.showShort(context,"请求超时");
						}else{
							T.showShortNetError(context);
						}
						if(!refresh){
							page--;
						}
						CommonUtil.hideView(progressbar_loading);
						stopRefreshAndLoadMore();
					}
				});
		requestQueue.add(request);
    }
	
	@Override
	public void onRefresh() {
		if(!CommonUtil.isNetworkAvailable(context)){
			T.showShortNetError(context);
			listView.stopRefresh(CommonUtil.formatDate());
			CommonUtil.hideView(progressbar_loading);
		}else{
			getDataFromServer(true);
		}
	}
	
	@Override
	public void onLoadMore() {
		if(!CommonUtil.isNetworkAvailable(context)){
			T.showShortNetError(context);
			listView.stopLoadMore();
			CommonUtil.hideView(progressbar_loading);
		}else{
			// When the last page is already loaded, pull loading is disabled until the next
			// refresh turns it on again.
			if(page>=totalpage){// 数据全部加载完毕
				listView.disablePullLoad();
				T.showShort(context,"没有更多数据");
				listView.stopLoadMore();
            } else{
            	// page is raised before the request, and both failure paths roll it back.
            	page++;
    			getDataFromServer(false);
            }
		}
	}
	
    private void stopRefreshAndLoadMore() {
		listView.stopRefresh(CommonUtil.formatDate());
		listView.stopLoadMore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(requestQueue!=null){
			// Stopping the queue halts its dispatchers when the fragment is destroyed.
			requestQueue.stop();
		}
	}



    /**
     * Gson target, so field names must match the JSON keys. Cash mode reads cashback,
     * totalCashback and muwrlist, and jfb mode reads userjfb, totaluserjfb and biUserJifenHisList.
     * totalSize and stepSize drive the paging.
     */
    private class HistoryResponse{
    	private String userjfb;
    	private String totaluserjfb;
    	private int stepSize;
    	private List<CashAndJfbHistory> biUserJifenHisList;
    	private String result;
    	private String cashback;
    	private List<CashAndJfbHistory> muwrlist;
    	private String totalCashback;
    	private int totalSize;
    }
}
