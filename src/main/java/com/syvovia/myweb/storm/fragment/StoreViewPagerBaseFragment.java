/*
 * An abstract fragment that loads the stores of one category from the server with Volley and shows
 * them in a pull-to-refresh grid; subclasses supply only the category id through getCateId.
 * onCreateView builds the views and the request parameters and starts a first load when a network
 * is available, while a pull-down or a tap on the retry view in the error panel starts later
 * loads. Each successful response replaces mStores and installs a new GridAdapter, and the item
 * click handler indexes into that same list. The enclosing StoreFragment decides whether to ask
 * for home ad data and receives the ads back.
 */
package com.syvovia.myweb.storm.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.activity.StoreWebActivity;
import com.syvovia.myweb.storm.adapter.GridAdapter;
import com.syvovia.myweb.storm.model.CommonResponse;
import com.syvovia.myweb.storm.model.Store;
import com.syvovia.myweb.storm.view.PullToRefreshGridView;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * tab-分类-从服务器获取数据，设置adapter
 */
public abstract class StoreViewPagerBaseFragment extends Fragment implements
		View.OnClickListener {
	private PullToRefreshGridView gp_store;

	/**
	 * Static, so every instance shares it; it holds the head of the last one created until that view is destroyed.
	 */
	public static LinearLayout head;
	private CommonResponse commonResponse;
	private View neterrorView;
	/**
	 * view
	 */
	private View view, centerRefresh;
	private HashMap<String, Object> requestParams;
	private Context context;
	/**
	 * Starts empty and is replaced by the response's storeList on success or emptied in place when
	 * the result is "0", so clicks always index the list the current adapter shows.
	 */
	private List<Store> mStores=new ArrayList<Store>();
	private ProgressBar progressbar_loading;
	private StoreFragment parentFragment;
	private RequestQueue requestQueue;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=getActivity();
		// This fragment must be nested in a StoreFragment; any other parent makes this cast fail.
		parentFragment=(StoreFragment) getParentFragment();
		view = inflater.inflate(R.layout.all_store_fragment, null);

		progressbar_loading = (ProgressBar) view
				.findViewById(R.id.progressbar_loading);
		neterrorView = (View) view.findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);

		gp_store = (PullToRefreshGridView) view.findViewById(R.id.gp_store);
		/** 下拉刷新网格的容器 **/
		head = (LinearLayout) view.findViewById(R.id.head);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The grid's own view is placed into head at full width and wrap-content height.
		head.addView(gp_store.getView(), p);
		gp_store.setonRefreshListener(new PullToRefreshGridView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getDataFromServer(true);

			}
		});

		// Built once per view creation and reused by every request; getCateId must already return
		// the right id here.
		requestParams = new HashMap<String, Object>();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("cateid",
				getCateId());
		requestParams.put("attr", 1);
		requestParams.put("convertUrlFlag", 1);
		requestParams.put("a", 1);
		requestParams.put("adsuper", 1);
		// Only loads on its own when isNetworkAvailable returns nonzero; otherwise nothing is
		// requested until a pull-down or a tap on the retry view.
		if (CommonUtil.isNetworkAvailable(context)!= 0) {
			neterrorView.setVisibility(View.GONE);
			getDataFromServer(false);
		}
		gp_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// For category "-1" the last cell opens the search/history list instead of a
				// store; with 8 stores, position 7 does this.
				if(position==mStores.size()-1&&getCateId().equals("-1")){//是最后一个更多,transfer to activity SeachOrHistoryListActivity
					Intent intent=new Intent(context,SeachOrHistoryListActivity.class);//新建Intent对象
					intent.putExtra("fromWhich", "StoreFragment");//填充附加数据
					startActivity(intent);
				}else{
				Store store=mStores.get(position);
					// Cash text, cashback and unit are joined with no separators.
					String rebateTitle = (String.valueOf(store.getCashtxt())+ store.getCashback()+ store.getUnit());
					// A store without redUrl does nothing on click.
					if (!TextUtils.isEmpty(store.redUrl)) {
						Intent intent = new Intent(getActivity(),StoreWebActivity.class);
						intent.putExtra("url", CommonUtil.replaceUidInUrl(store.redUrl));
						intent.putExtra("rebateTitle", rebateTitle);
						intent.putExtra("siteName", store.siteName);
						intent.putExtra("biglogname", store.logoname);
						intent.putExtra("tip", "使用商城客户端下单，将不能获得返利");
						intent.putExtra("id", store.id);
						// When not logged in, the intent is stored in AppApplication.intent
						// instead of being started.
						if (CommonUtil.isNoLogin(context)) {
							AppApplication.intent = intent;
						}else{
							startActivity(intent);
						}
					}
			}}
		});
		return view;
	}


	/**
	 * 从服务器得到数据
	 * 
	 * @param refresh
	 */
	private void getDataFromServer(final boolean refresh) {
		// The queue is built on first use and kept until the fragment is destroyed.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		// "home" is added when the parent has no banner or on a pull-down; it is never removed
		// from the shared map, so every later request also carries it and also forwards ads.
		if (!parentFragment.hasBanner||refresh)
			requestParams.put("home", 1);
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(
				"getStore.do", requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						CommonUtil.hideView(progressbar_loading);
						commonResponse = GsonTools.changeGsonToBean(response,
								CommonResponse.class);
						// Only "0" counts as failure; any other result, including null, is treated
						// as success.
						if (!"0".equals(commonResponse.result)) {
							// 设置Data
							mStores = commonResponse.storeList;
							// 设置adapter
							GridAdapter mGridAdapter = new GridAdapter(context,
									mStores,getCateId());
							gp_store.setAdapter(mGridAdapter);
							gp_store.setVisibility(View.VISIBLE);
							if (requestParams.containsKey("home")) {//赋值广告实体数据
								parentFragment.showOrHideAds(commonResponse.ad);
							}
						} else {
							mStores.clear();
							GridAdapter mGridAdapter = new GridAdapter(context,
									mStores, getCateId());
							gp_store.setAdapter(mGridAdapter);
						}
						// Only a load started by a pull-down needs its refresh header closed.
						if(refresh){
							gp_store.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShortNetError(context);
						// Shows the error panel, whose centerRefresh view retries.
						neterrorView.setVisibility(View.VISIBLE);
						CommonUtil.hideView(progressbar_loading);
						if (refresh) {
							gp_store.onRefreshComplete();
						}
					}
				});
		requestQueue.add(stringRequest);

	}

	protected abstract String getCateId();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.centerRefresh:
			// The retry rechecks the network first; on success it hides the panel and shows the
			// spinner before reloading.
			if (CommonUtil.isNetworkAvailable(context)== 0) {
				T.showShortNetError(context);
				
			} else {
				neterrorView.setVisibility(View.GONE);
				progressbar_loading.setVisibility(View.VISIBLE);
				getDataFromServer(false);
			}
			break;

		default:
			break;
		}

	}
	@Override
	public void onPause() {
		super.onPause();
		CommonUtil.hideView(progressbar_loading);
	}
	@Override
	public void onStop() {
		super.onStop();
		CommonUtil.hideView(progressbar_loading);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the static head only if it still points at this instance's view, so destroying an
		// older fragment leaves a newer one's head intact.
		if (view != null && head == view.findViewById(R.id.head))
			head = null;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatch and drops it, so a later getDataFromServer would build a new
		// one.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
	}
	/**
	 * The null check covers calls made before onCreateView has set the progress bar.
	 */
	public void hideProgress(){
		if(progressbar_loading!=null)
			progressbar_loading.setVisibility(View.GONE);
	}
}
