/*
 * Shows a paged, pull-to-refresh list of the user's orders for one status tab, fetched from
 * listUserOrderNew.do through a request queue obtained from CommonUtil. onCreateView prepares
 * views and parameters, lazyLoad fetches once the page is visible, onRefresh restarts at page 1
 * and onLoadMore appends the next page. The page size is fixed here at 20 and sent to the server.
 * The first page of each refresh also tells the hosting MyOrderListActivity2 whether to show a top
 * help text.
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
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.order.MyOrderListActivity2;
import com.syvovia.myweb.storm.adapter.MyOrderListAdapter2;
import com.syvovia.myweb.storm.model.MyOrder2;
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
 * 订单相关界面
 * 
 * 
 */
@SuppressLint("InflateParams")
public class OrderFragment extends ViewPagerBaseFragment implements
		IXListViewRefreshListener, IXListViewLoadMore {

	private View view;

	/** 上下文对象 **/
	private Context context;

	/** 当前所在的Activity对象：MyOrderListActivity2 **/
	private MyOrderListActivity2 parentActivity;

	/** 标示用户点击进入的那个按钮:从第1个按钮开始，从左至右 **/
	private int which;

	/** 请求参数 **/
	private HashMap<String, Object> requestParams;

	/** 从服务器获取到的数据集合 **/
	private List<MyOrder2> orderlist;

	/** 订单列表Adapter **/
	private MyOrderListAdapter2 listAdapter;

	/** listView，引用自布局文件 **/
	private XMultiColumnListView listView;

	/** 当前所在页 **/
	private int page = 1;

	/** 总页数 **/
	private int totalpage = 1;
	/** 每次加载的数据量 **/
	private int stepsize = 20;

	/** 订单列表为空时显示的提示文字，引用自布局文件 **/
	private TextView noOrderTip;

	/** 进度条，引用自布局文件 **/
	private ProgressBar progressbar_loading;

	/** isPrepared标志界面是否已初始化 **/
	private boolean isPrepared;

	/** hasLoadData表示是否已加载过数据 **/
	private boolean hasLoadData;

	/**
	 * Used when the system re-creates the fragment; which then comes from the restored arguments
	 * read in initView.
	 */
	public OrderFragment() {
	}

	/**
	 * 
	 * @param which
	 *            which：从第1个按钮开始，从左至右
	 */
	public OrderFragment(int which) {
		this.which = which;
		// Also kept in the arguments, from which a fragment that the system re-creates reads it.
		Bundle args = new Bundle();
		args.putInt("which", which);
		setArguments(args);
	}

	@Override
	protected void lazyLoad() {
		// Fetches at most once per view: visible, prepared and not yet loaded successfully; a
		// failed load leaves hasLoadData false, so it runs again later.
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
		isPrepared = true;

		lazyLoad();

		return view;
	}

	private void initView() {
		context = getActivity();
		which = getArguments().getInt("which");
		// The host must be MyOrderListActivity2; any other activity makes this cast throw when the
		// view is created.
		parentActivity = (MyOrderListActivity2) context;
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// Sent so the server pages by the same size that is used below to compute totalpage.
		requestParams.put("stepSize", stepsize);
		// Tab 0 is all orders and sends no status; later tabs send which - 1, e.g. tab 2 asks for
		// status 1.
		if (which != 0) {
			requestParams.put("status", which - 1);
		}
		orderlist = new ArrayList<MyOrder2>();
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

		default:
			break;
		}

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
	private void getDataFromServer(final boolean refresh) {
		if (refresh) {
			listView.setPullLoadEnable(this);
			page = 1;
		}
		requestParams.put("page", page);

		// Obtained from CommonUtil rather than created here, and nothing in this class stops it.
		RequestQueue requestQueue = CommonUtil.getSharedQueue(context);
		StringRequest stringRequest = new StringRequest(
				CommonUtil.getGetUrl("listUserOrderNew.do", requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						CommonUtil.hideView(progressbar_loading);
						OrderListResponse listResponse = GsonTools
								.changeGsonToBean(response,
										OrderListResponse.class);
						if ("success".equals(listResponse.result)) {
							hasLoadData = true;
							List<MyOrder2> orders = listResponse.orderList;
							// A refresh whose orderList is missing falls to the next branch, which
							// also ignores it, so the screen stays as it was.
							if (refresh && orders != null) {
								int totalsize = listResponse.totalSize;
								// Rounds up by the fixed page size: totalSize 41 gives 41 % 20 =
								// 1, so 2 + 1 = 3 pages; totalSize 0 gives 0 pages.
								totalpage = totalsize % stepsize == 0 ? totalsize
										/ stepsize : totalsize / stepsize + 1;
								// Emptiness is judged by the server's total, not by the size of
								// this page.
								if (totalsize == 0) {
									noOrderTip.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else {
									orderlist.clear();
									orderlist.addAll(orders);
									if (listAdapter == null) {
										listAdapter = new MyOrderListAdapter2(
												context, orderlist);
										listView.setAdapter(listAdapter);
									} else {
										listAdapter.notifyDataSetChanged();
									}
									listView.setVisibility(View.VISIBLE);
									noOrderTip.setVisibility(View.GONE);
								}

								// Only refreshes update the help text; an empty or missing tophelp
								// tells the activity to hide it.
								if (listResponse.tophelp != null
										&& listResponse.tophelp.length() > 0) {
									parentActivity.setTopHelp(true,
											listResponse.tophelp);
								} else {
									parentActivity.setTopHelp(false, null);
								}
							} else if (orders != null && orders.size() > 0) {// 获取到列表
								orderlist.addAll(orders);
								listAdapter.notifyDataSetChanged();
							}

						} else {
							// On failure the result text itself is shown to the user.
							T.showShort(context, listResponse.result);
							if (!refresh) {
								page--;
							}
						}
						stopRefreshAndLoadMore();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Matches on the error's text, so a timeout gets its own message and every
						// other error gets the generic network one.
						if (error.toString().contains("Timeout")) {
							T.showShort(context, "请求超时");
						} else {
							T.showShortNetError(context);
						}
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
			// With totalSize 0, totalpage is 0, so the first pull already stops here.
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

	private void stopRefreshAndLoadMore() {
		listView.stopRefresh(CommonUtil.formatDate());
		listView.stopLoadMore();
	}

	/** 解析订单列表 **/
	public class OrderListResponse {
		/**
		 * Filled from the response text: result decides success and is shown on failure, totalSize
		 * drives the page count and the empty state, orderList holds one page and tophelp is the
		 * text passed to the host.
		 */
		public String result;
		public int totalSize;
		public List<MyOrder2> orderList;
		public String tophelp;
	}

}
