/*
 * Shows a paged list of withdrawal records or jfb records, fetched over HTTP with Volley. isCash
 * picks the endpoint and isIn picks the type parameter. onCreateView builds the view and starts
 * the first load; pull-to-refresh reloads page 1, and load-more moves to the next page and appends
 * until totalpage is reached. page, totalpage, the reused requestParams map and mHistories, which
 * the adapter also holds, are shared across requests. Each successful response also sends the
 * summary amounts to the host activity, which must be a CashAndJfbHistoryActivity.
 */
package com.syvovia.myweb.storm.fragment;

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
import com.syvovia.myweb.storm.adapter.CashAndJfbListViewAdapter;
import com.syvovia.myweb.storm.model.CashAndJfbHistory;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;

/**
 * @ClassName: CashAndJfbHistotyFragment
 */
@SuppressLint("InflateParams")
public class CashAndJfbHistotyFragment extends Fragment implements
		IXListViewRefreshListener, IXListViewLoadMore {

	private Context context;
	private XMultiColumnListView listView;
	private TextView noOrderTip;
	@SuppressWarnings("rawtypes")
	private CashAndJfbListViewAdapter listAdapter;
	private RequestQueue requestQueue;
	private ProgressBar progressbar_loading;
	private View view;
	private HashMap<String, Object> requestParams;
	/**
	 * Last page loaded. onLoadMore increments it before the request, and a failed load-more rolls
	 * it back, so a retry asks for the same page.
	 */
	private int page = 1;
	private String methodStr;
	/**
	 * Set only by a successful refresh. Starting at 1 means load-more before any refresh is
	 * treated as having no more pages.
	 */
	private int totalpage = 1;
	@SuppressWarnings("rawtypes")
	private List<CashAndJfbHistory> mHistories;
	private CashAndJfbHistoryActivity parentActivity;
	private boolean isCash;// 判断是不是提现记录
	private boolean isIn;// 判断是不是收入记录

	/**
	 * Used when the system re-creates the fragment; the flags then come from the arguments it
	 * kept.
	 */
	public CashAndJfbHistotyFragment() {
		super();
		requestParams = new HashMap<>();
	}

	public CashAndJfbHistotyFragment(boolean isCash, boolean isIn) {
		super();
		this.isCash = isCash;
		this.isIn = isIn;
		requestParams = new HashMap<>();
		// Also kept in the arguments, from which a fragment that the system re-creates reads them.
		Bundle args = new Bundle();
		args.putBoolean("isCash", isCash);
		args.putBoolean("isIn", isIn);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initView();
		fitData();
		return view;
	}

	private void initView() {
		context = this.getActivity();
		// Read from the arguments rather than the fields, so a re-created fragment gets its flags
		// back.
		isCash = getArguments().getBoolean("isCash");
		isIn = getArguments().getBoolean("isIn");
		// Created once per fragment and stopped in onDestroy.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		// The cast requires the hosting activity to be a CashAndJfbHistoryActivity.
		parentActivity = (CashAndJfbHistoryActivity) context;
		if (isCash) {
			methodStr = "listWithdrawIncomeRecord.do";
		} else {
			methodStr = "listJfbIncomeRecord.do";
		}
		// uid and code are set once here; page is added to the same map before each request.
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// 1 requests income records, 0 expense records.
		requestParams.put("type", isIn ? 1 : 0);
		mHistories = new ArrayList<>();
		view = LayoutInflater.from(context).inflate(R.layout.fragment_myorder,
				null);
		listView = (XMultiColumnListView) view.findViewById(R.id.listView);
		progressbar_loading = (ProgressBar) view
				.findViewById(R.id.progressbar_loading);
		noOrderTip = (TextView) view.findViewById(R.id.noOrderTip);
	}

	private void fitData() {
		listView.setPullRefreshEnable(this);
		listView.setPullLoadEnable(this);
		if (isIn) {
			noOrderTip.setText("没有收入记录哦~");
		} else {
			noOrderTip.setText("没有支出记录哦~");
		}
		// A result of 0 is treated as offline: an error toast is shown, the spinner is hidden and
		// no request is sent.
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			T.showShortNetError(context);
			CommonUtil.hideView(progressbar_loading);
		} else {
			progressbar_loading.setVisibility(View.VISIBLE);
			getDataFromServer(true);
		}
	}

	/*
	 * 
	 * 从服务器获取记录数据
	 */
	private void getDataFromServer(final boolean refresh) {
		if (refresh) {
			// 重置页码
			listView.setPullLoadEnable(this);
			page = 1;
		}
		requestParams.put("page", page);
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(
				methodStr, requestParams), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				CommonUtil.hideView(progressbar_loading);
				HistoryResponse listResponse = (HistoryResponse) GsonTools
						.changeGsonToBean(response, HistoryResponse.class);
				// Any result other than "success" is shown to the user as toast text.
				if ("success".equals(listResponse.result)) {
					parentActivity.fitData(isCash ? listResponse.cashback
							: listResponse.userjfb,
							isCash ? listResponse.totalCashback
									: listResponse.totaluserjfb);
					List<CashAndJfbHistory> histories = null;
					if (isCash) {
						histories = listResponse.muwrlist;
					} else {
						histories = listResponse.biUserJifenHisList;
					}
					if (refresh && histories != null) {
						int totalsize = listResponse.totalSize;
						int stepSize = listResponse.stepSize;
						// Ceiling division. For example, totalSize 25 and stepSize 10 gives 25 %
						// 10 = 5, so 2 + 1 = 3 pages; totalSize 20 gives exactly 2.
						totalpage = totalsize % stepSize == 0 ? totalsize
								/ stepSize : totalsize / stepSize + 1;
						// An empty result shows the tip and hides the list instead of clearing the
						// adapter.
						if (totalsize == 0) {
							noOrderTip.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							mHistories.clear();
							mHistories.addAll(histories);
							// The adapter is built on the first non-empty refresh; later refreshes
							// only notify it.
							if (listAdapter == null) {
								listAdapter = new CashAndJfbListViewAdapter(
										context, mHistories);
								listView.setAdapter(listAdapter);
							} else {
								listAdapter.notifyDataSetChanged();
							}
							listView.setVisibility(View.VISIBLE);
							noOrderTip.setVisibility(View.GONE);
						}
					} else {
						// Load-more responses, and refreshes whose list is null, reach this
						// branch; only a non-empty list is appended.
						if (histories != null && histories.size() > 0) {
							mHistories.addAll(histories);
							listAdapter.notifyDataSetChanged();
						}
					}
				} else {
					T.showShort(context, listResponse.result);
					if (!refresh) {
						page--;
					}
				}
				// Both indicators are stopped, whichever gesture started the request.
				stopRefreshAndLoadMore();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A timeout is recognised only by "Timeout" appearing in the error's string form.
				if (error.toString().contains("Timeout")) {
					T.showShort(context, "请求超时");
				} else {
					T.showShortNetError(context);
				}
				// As with a failed result, the page increment from onLoadMore is undone.
				if (!refresh) {
					page--;
				}
				CommonUtil.hideView(progressbar_loading);
				stopRefreshAndLoadMore();
			}
		});
		requestQueue.add(stringRequest);
	}

	@Override
	public void onRefresh() {
		// 判断是否有网络。如果没有则显示，有则刷新
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			T.showShortNetError(context);
			listView.stopRefresh(CommonUtil.formatDate());
			CommonUtil.hideView(progressbar_loading);
		} else {
			getDataFromServer(true);
		}
	}

	@Override
	public void onLoadMore() {
		// 判断是否有网络
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			T.showShortNetError(context);
			listView.stopLoadMore();
			CommonUtil.hideView(progressbar_loading);
		} else {
			// For example, page 3 with totalpage 3 disables pull-load and shows a toast instead of
			// sending a request.
			if (page >= totalpage) {
				listView.disablePullLoad();
				T.showShort(context, "没有更多数据");
				listView.stopLoadMore();
			} else {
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
		// Stops the queue so its dispatchers no longer run once the fragment is destroyed.
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	/**
	 * Gson fills this bean by field name from the JSON response. Only one list and one pair of
	 * amounts is read, depending on isCash.
	 */
	private class HistoryResponse {
		private String result;
		private String cashback;// 提现金额(可提现金额)
		private String userjfb;
		private String totalCashback;
		private String totaluserjfb;
		@SuppressWarnings("unused")
		private int totalSize;// 记录总数
		@SuppressWarnings("unused")
		private int stepSize;// 每次返回记录数
		@SuppressWarnings("rawtypes")
		private List<CashAndJfbHistory> muwrlist; // 余额 提现记录
		@SuppressWarnings("rawtypes")
		private List<CashAndJfbHistory> biUserJifenHisList;
	}

}
