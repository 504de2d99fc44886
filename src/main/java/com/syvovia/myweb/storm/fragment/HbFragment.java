/*
 * Shows a paged, pull-to-refresh list of red packets for one status filter, fetched over Volley
 * from getMyHongbaoNew.do. onCreateView builds the views and request parameters, then lazyLoad
 * starts the first fetch only once the page is both visible and prepared. getDataFromServer is the
 * single fetch path: a refresh resets to page 1 and replaces the list, while onLoadMore advances
 * page and appends. The page counters, hblist and its adapter are shared between the pull
 * listeners and the Volley callbacks, and every callback ends by releasing both pull indicators.
 */
package com.syvovia.myweb.storm.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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
import com.syvovia.myweb.storm.adapter.MyHbListAdapter;
import com.syvovia.myweb.storm.model.MyHb;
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
 * 红包相关界面
 * 
 */
@SuppressLint("InflateParams")
public class HbFragment extends ViewPagerBaseFragment implements
		IXListViewRefreshListener, IXListViewLoadMore {
	private View view;

	/** 上下文对象 **/
	private Context context;

	/** 标示用户点击进入的那个按钮 **/
	private Integer which;

	/** 网络请求队列 **/
	private RequestQueue mQueue;

	/** 请求参数 **/
	private HashMap<String, Object> requestParams;

	/** 从服务器获取到的数据集合 **/
	private List<MyHb> hblist;

	/** 红包列表Adapter **/
	private MyHbListAdapter listAdapter;

	/** listView，引用自布局文件 **/
	private XMultiColumnListView listView;

	/** 当前所在页 **/
	private int page = 1;

	/** 总页数 **/
	private int totalpage = 1;

	/** 列表为空时显示的提示文字，引用自布局文件 **/
	private TextView noOrderTip;

	/** 进度条，引用自布局文件 **/
	private ProgressBar progressbar_loading;

	/** isPrepared标志界面是否已初始化 **/
	private boolean isPrepared;

	/** hasLoadData表示是否已加载过数据 **/
	private boolean hasLoadData;

	/**
	 * The system uses this constructor when it re-creates the fragment; which is then taken from
	 * the restored arguments in initView.
	 */
	public HbFragment() {
	}

	/**
	 * 
	 * @param which
	 *            which-1：全部 0：待激活 1：已发放 2：已过期
	 */
	public HbFragment(Integer which) {
		this.which = which;
		// Also kept in the arguments, from which a fragment that the system re-creates reads it.
		Bundle args = new Bundle();
		args.putInt("which", which);
		setArguments(args);
	}

	@Override
	protected void lazyLoad() {
		// Loads once per view: the page must be visible (a flag from the base class), the view
		// built, and no successful load done yet; hasLoadData is set only by a successful
		// response, so a failed first load is tried again on the next call.
		if (!isVisible || !isPrepared || hasLoadData) {
			return;
		}
		fitData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		initView();
		// A new view starts with an empty list, so it loads again.
		hasLoadData = false;
		// Set only after initView, so lazyLoad never reaches views that are not inflated yet.
		isPrepared = true;

		lazyLoad();

		return view;
	}

	@Override
	public void onDestroyView() {
		// Stops the queue that initView made for this view, so its waiting requests are not
		// dispatched once the view is gone; the next onCreateView builds a new queue.
		mQueue.stop();
		super.onDestroyView();
	}

	private void initView() {
		context = getActivity();
		// Read from the arguments rather than the constructor field, so a re-created fragment gets
		// the same filter.
		which = getArguments().getInt("which");
		mQueue = Volley.newRequestQueue(context);
		requestParams = new HashMap<String, Object>();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// -1 (all) sends no status, so the server does not filter; 0, 1 and 2 are sent as the
		// status value itself.
		if (which != -1) {
			requestParams.put("status", which);
		}
		hblist = new ArrayList<MyHb>();
		// The new list view gets an adapter of its own on the first load.
		listAdapter = null;
		view = LayoutInflater.from(context).inflate(R.layout.fragment_myorder,
				null);
		listView = (XMultiColumnListView) view.findViewById(R.id.listView);
		progressbar_loading = (ProgressBar) view
				.findViewById(R.id.progressbar_loading);
		noOrderTip = (TextView) view.findViewById(R.id.noOrderTip);
	}

	private void fitData() {
		// 为listView设置监听器
		listView.setPullRefreshEnable(this);
		listView.setPullLoadEnable(this);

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

		default:
			break;
		}

		// With no network the spinner is hidden and nothing is requested, so hasLoadData stays
		// false and a later lazyLoad tries again.
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			T.showShortNetError(context);
			CommonUtil.hideView(progressbar_loading);
		} else {
			progressbar_loading.setVisibility(View.VISIBLE);
			// 通过网络获取数据
			getDataFromServer(true);
		}
	}

	/***
	 * 
	 * @param refresh
	 *            ： 是否需要刷新界面内容
	 */
	public void getDataFromServer(final boolean refresh) {
		// A refresh turns load-more back on, since onLoadMore switches it off at the last page,
		// and restarts at page 1.
		if (refresh) {
			listView.setPullLoadEnable(this);
			page = 1;
		}
		// Overwrites the page key in the shared parameter map on each call, so the URL carries the
		// current page.
		requestParams.put("page", page);

		StringRequest stringRequest = new StringRequest(
				CommonUtil.getGetUrl("getMyHongbaoNew.do", requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						CommonUtil.hideView(progressbar_loading);
						HbListResponse listResponse = GsonTools
								.changeGsonToBean(response,
										HbListResponse.class);
						// Any result other than success counts as failure; this is the only place
						// hasLoadData is set.
						if ("success".equals(listResponse.result)) {
							hasLoadData = true;
							List<MyHb> hbs = listResponse.mlist;
							if (refresh) {
								// An empty first page shows the tip instead of the list; totalpage
								// and hblist keep their earlier values.
								if (hbs.size() == 0) {
									noOrderTip.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else {
									int totalsize = listResponse.totalSize;
									int stepsize = listResponse.stepSize;
									// Rounds up: totalSize 45 with stepSize 20 gives 45 % 20 = 5,
									// so 45 / 20 + 1 = 3 pages; totalSize 40 gives exactly 2.
									totalpage = totalsize % stepsize == 0 ? totalsize
											/ stepsize : totalsize / stepsize + 1;
									// The adapter holds this same list object, so it is cleared
									// and refilled in place rather than replaced.
									hblist.clear();
									hblist.addAll(hbs);
									// Built once per view; initView resets it to null so a
									// re-created list view gets its adapter set here.
									if (listAdapter == null) {
										listAdapter = new MyHbListAdapter(
												context, hblist);
										listView.setAdapter(listAdapter);
									} else {
										listAdapter.notifyDataSetChanged();
									}
									listView.setVisibility(View.VISIBLE);
									noOrderTip.setVisibility(View.GONE);
								}
							} else if (hbs != null && hbs.size() > 0) {// 获取到列表
								hblist.addAll(hbs);
								listAdapter.notifyDataSetChanged();
							}

						} else {
							if (listResponse.msg != null) {
								T.showShort(context, listResponse.msg);
							}
							// Undoes the increment made in onLoadMore so the next pull asks for
							// the same page again, e.g. a failed page 3 leaves page at 2.
							if (!refresh) {
								page--;
							}
						}
						stopRefreshAndLoadMore();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShortNetError(context);
						// The same rollback as for a failed result, so a network error also leaves
						// page at the last loaded page.
						if (!refresh) {
							page--;
						}
						CommonUtil.hideView(progressbar_loading);
						stopRefreshAndLoadMore();
					}
				});
		mQueue.add(stringRequest);
	}

	@Override
	public void onRefresh() {
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			T.showShortNetError(context);
			listView.stopRefresh(CommonUtil.formatDate());
			CommonUtil.hideView(progressbar_loading);
		} else {
			// 通过网络获取数据
			getDataFromServer(true);
		}
	}

	@Override
	public void onLoadMore() {
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			T.showShortNetError(context);
			listView.stopLoadMore();
			CommonUtil.hideView(progressbar_loading);
		} else {
			// After the last page loads, page equals totalpage, e.g. 3 of 3, and load-more stays
			// off until a refresh turns it on; before any successful refresh both are 1, so
			// nothing more is loaded.
			if (page >= totalpage) {
				listView.disablePullLoad();
				T.showShort(context, "没有更多数据");
				listView.stopLoadMore();
			} else {
				page++;
				// 通过网络获取数据
				getDataFromServer(false);
			}

		}
	}

	/**
	 * Runs at the end of every response and error, so whichever indicator the user pulled is
	 * released.
	 */
	private void stopRefreshAndLoadMore() {
		listView.stopRefresh(CommonUtil.formatDate());
		listView.stopLoadMore();
	}

	/** 解析红包列表 **/
	private class HbListResponse {
		/**
		 * Parsed from the response text: result decides success, msg is shown on failure,
		 * totalSize and stepSize give the page count and mlist holds one page of items.
		 */
		private String msg;
		private String result;
		private int totalSize;
		private int stepSize;
		private List<MyHb> mlist;
	}

}
